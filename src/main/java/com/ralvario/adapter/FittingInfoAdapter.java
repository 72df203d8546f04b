/*
 * Fills list rows for fitting items with an image, brand and name, a store count, a minimum price,
 * and a grid of tag icons and text labels. getView reuses or builds the row's ViewHolder, sets the
 * price text and hands the image URL to the async loader. It then rebuilds the grid from the
 * item's tag string. Icons are resolved from drawable names by getId, which uses reflection on
 * R.drawable. The holder and the split tag arrays are fields that each getView call overwrites, so
 * their values belong only to the row bound most recently.
 */
package com.ralvario.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.modle.FittingInfo;
import com.ralvario.utils.AsyncImageLoader;
import com.ralvario.views.FixGridLayout;

import java.lang.reflect.Field;
import java.util.List;

/*
 * 配件信息列表适配器
 */
public class FittingInfoAdapter extends ArrayAdapter<FittingInfo> {

	public FittingInfo fittingInfo;
	String[] tag_array;
	String[] imageNames;
	String[] labelTexts;
	int tag1 = 0;
	int lineCount = 0;
	int textViewLineCount = 0;
	/**
	 * This points to the holder of the row bound most recently, not to any fixed row.
	 */
	ViewHolder vh = null;
	Context context;
	private AsyncImageLoader asyncImageLoader;
	private ListView mListView;

	public FittingInfoAdapter(Context context, List<FittingInfo> fittingInfos,
			ListView listview) {
		// The superclass receives the row layout, the title TextView id and the item list, so
		// getItem and getCount come from ArrayAdapter.
		super(context, R.layout.item_fitting_info, R.id.item_title, fittingInfos);

		this.context = context;
		this.fittingInfo = new FittingInfo();

		this.mListView = listview;

		asyncImageLoader = new AsyncImageLoader();		
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_fitting_info, null);
			vh = new ViewHolder();
			vh.imageView = (ImageView) convertView
					.findViewById(R.id.item_image);
			vh.tvMinPrce = (TextView) convertView
					.findViewById(R.id.item_min_price);
			vh.tvStoresCount = (TextView) convertView
					.findViewById(R.id.stores_number);
			vh.tvTitle = (TextView) convertView.findViewById(R.id.item_title);
			vh.price_base = (TextView) convertView
					.findViewById(R.id.price_base);
			vh.syntax_rmb = (TextView) convertView
					.findViewById(R.id.syntax_rmb);
			vh.fixGridLayout = (FixGridLayout) convertView
					.findViewById(R.id.recommend_view2);

			convertView.setTag(vh);
		} else {
			// A recycled view with no ViewHolder tag is discarded, and a fresh row is built the
			// same way as in the new-row branch.
			if (convertView.getTag() != null)
				vh = (ViewHolder) convertView.getTag();
			else {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.item_fitting_info, null);
				vh = new ViewHolder();
				vh.imageView = (ImageView) convertView
						.findViewById(R.id.item_image);
				vh.tvMinPrce = (TextView) convertView
						.findViewById(R.id.item_min_price);
				vh.tvStoresCount = (TextView) convertView
						.findViewById(R.id.stores_number);
				vh.tvTitle = (TextView) convertView
						.findViewById(R.id.item_title);
				vh.price_base = (TextView) convertView
						.findViewById(R.id.price_base);
				vh.syntax_rmb = (TextView) convertView
						.findViewById(R.id.syntax_rmb);
				vh.fixGridLayout = (FixGridLayout) convertView
						.findViewById(R.id.recommend_view2);

				convertView.setTag(vh);
			}
		}
		FittingInfo item = getItem(position);

		// An empty, "0" or "0.0" minimum price shows the negotiable text and hides the price
		// prefix and currency labels. Any other value, including "0.00", is formatted by the
		// application's killPrice.
		if (item.fittingMinPrice.equals("") || item.fittingMinPrice.equals("0")
				|| item.fittingMinPrice.equals("0.0")) {
			vh.price_base.setVisibility(View.INVISIBLE);
			vh.syntax_rmb.setVisibility(View.INVISIBLE);
			vh.tvMinPrce.setText(context.getResources().getText(
					R.string.negotiable));
		} else {
			String killPrice = ((MyApplication) context.getApplicationContext())
					.killPrice(item.fittingMinPrice);
			Log.v("0726", "killPrice result:  " + killPrice);
			// Both labels are made visible again because a recycled row may have hidden them for a
			// negotiable item.
			vh.price_base.setVisibility(View.VISIBLE);
			vh.syntax_rmb.setVisibility(View.VISIBLE);

			vh.tvMinPrce.setText(String.valueOf(killPrice));
		}

		vh.tvStoresCount.setText(item.storesCount);
		vh.tvTitle.setText(item.brandName + "  " + item.fittingName);
		vh.tvTitle.invalidate();
		asyncImageLoader.loadBitmap(item.fittingimageUrl, vh.imageView);// 网络请求图片

		/* 需要对fixgrideLayout进行更新 */
		vh.fixGridLayout.removeAllViews();
		// The grid is cleared first because a recycled row still holds the previous item's icons
		// and labels. The tag has the form "icons|labels", with both parts comma-separated, so
		// "hot,new|fast,cheap" gives the icons hot and new and the labels fast and cheap. An empty
		// tag gives no parts and leaves the grid empty.
		String str = item.tag;
		if (str.length() > 0) {
			tag_array = str.split("\\|"); // 用|分割字符串
		} else {
			tag_array = new String[0];
		}
		Log.i("tag_array", "tag_array=" + tag_array.length);
		// A single part holds only icon names and the label step is skipped. With two parts, the
		// second part supplies the label texts.
		if (tag_array.length > 0) {
			if (tag_array.length == 1 && !tag_array[0].equals("")) {
				imageNames = tag_array[0].split(",");
			}
			if (tag_array.length == 2 && !tag_array[0].equals("")) {
				imageNames = tag_array[0].split(",");
			}
			if (tag_array.length == 2) {
				if (!tag_array[0].equals("")) {
					imageNames = tag_array[0].split(",");
				}
				if (!tag_array[1].equals("")) {
					labelTexts = tag_array[1].split(",");
				}
			}
			// 对id与性能数据进行处理
			if (!tag_array[0].equals("")) {
				// Each name becomes an ImageView showing the drawable that getId finds; a name
				// with no matching drawable gets id 0.
				for (int i = 0; i < imageNames.length; i++) {

					ImageView imgV = new ImageView(context);
					imgV.setPadding(0, 0, 0, 0);
					imgV.setImageResource(getId(imageNames[i])); // 通过资源字符串获取
																// 资源ID
					vh.fixGridLayout.addView(imgV); // 向fixGridLayout中添加图片
				}
			}
			// 对参数的处理
			if (tag_array.length > 1) {
				for (int i = 0; i < labelTexts.length; i++) {

					TextView labelView = new TextView(context);
					// The background follows the label's length: 3 characters use tag_blue_3, 4
					// use tag_blue_5, and any other length keeps tag_blue1.
					labelView.setBackgroundResource(R.drawable.tag_blue1); // 添加性能标签背景
																	// 1
					// 为处理不同长度的数据
					if (labelTexts[i].length() == 3) {
						labelView.setBackgroundResource(R.drawable.tag_blue_3); // 添加性能标签背景
																			// 3
					} else if (labelTexts[i].length() == 4) {
						labelView.setBackgroundResource(R.drawable.tag_blue_5); // 添加性能标签背景
																			// 5
					}

					labelView.setPadding(context.getResources()
							.getDimensionPixelSize(R.dimen.show_iamge_left),
							context.getResources().getDimensionPixelSize(
									R.dimen.show_iamge_top2),
							context.getResources().getDimensionPixelSize(
									R.dimen.show_iamge_right),
							context.getResources().getDimensionPixelSize(
									R.dimen.show_iamge_bottom));
					labelView.setText(labelTexts[i]);
					labelView.setTextColor(context.getResources().getColor(
							R.color.white));
					// A size of 11 is in scaled pixels, the unit that setTextSize uses by default.
					labelView.setTextSize(11);

					vh.fixGridLayout.addView(labelView);

				}
			}

		}

		return convertView;
	}

	/**
	 * Caches one row's views so that a recycled row avoids calling findViewById again.
	 */
	public static class ViewHolder {

		ImageView imageView;
		ImageView tiret_front_imageview;
		ImageView tire_back_imageview;

		TextView tvTitle;
		TextView tvStoresCount;
		TextView tvMinPrce;
		TextView price_base;
		TextView syntax_rmb;
		FixGridLayout fixGridLayout;

	}

	/*
	 * 根据字符串资源获取其drawable ID
	 */
	public int getId(String variableName) {
		// Looks up a static field named variableName in R.drawable and reads its int value as the
		// drawable id. Any lookup failure is printed and leaves the result at 0, so
		// getId("missing") returns 0.
		int identifier = 0;
		try {
			Field field = R.drawable.class.getDeclaredField(variableName);
			identifier = field.getInt(null);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return identifier;
	}

}
