/*
 * Binds shop products to rows showing name, price, comment count and a picture. The price text
 * comes from the application object's killPrice, so the context's application must be
 * MyApplication. Pictures load through the image fetcher only when one was passed to the
 * three-argument constructor; the other constructors leave it null and no image is requested. Rows
 * are recycled through a holder kept in the view's tag.
 */
package com.ralvario.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.modle.ProductItem;
import com.ralvario.utils.AsyncImageLoader;
import com.ralvario.utils.imagefetcher.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

public class ShopProductListAdapter extends BaseAdapter {

	private List<ProductItem> shopProduct;

	private LayoutInflater inflater;

	private ImageFetcher imageFetcher;

	private AsyncImageLoader asyncImageLoader;

	private Context context;

	public ShopProductListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public ShopProductListAdapter(Context context, ArrayList<ProductItem> product) {
		this.shopProduct = product;
		inflater = LayoutInflater.from(context);
		this.context = context;
		notifyDataSetInvalidated();

	}

	public ShopProductListAdapter(Context context, ArrayList<ProductItem> product, ImageFetcher imageFetcher) {
		this.shopProduct = product;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.imageFetcher = imageFetcher;
		this.asyncImageLoader = new AsyncImageLoader();
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return shopProduct == null ? 0 : shopProduct.size();
	}

	@Override
	public Object getItem(int position) {
		return shopProduct.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shop_product_row, null);
			viewHolder = new ViewHolder();
			viewHolder.shop_product_name = (TextView) convertView.findViewById(R.id.shop_product_name);
			viewHolder.shop_product_price = (TextView) convertView.findViewById(R.id.shop_product_price);
			viewHolder.shop_product_commentnum = (TextView) convertView.findViewById(R.id.shop_product_commentnum);
			viewHolder.shop_product_image = (ImageView) convertView.findViewById(R.id.shop_product_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The item is read directly from shopProduct by position, the same way getItem reads it. A
		// null list is never reached here because getCount returns zero for it.
		ProductItem item = shopProduct.get(position);
		viewHolder.shop_product_name.setText(item.getName());
		// getApplicationContext is cast to MyApplication; any other Application type throws
		// ClassCastException at this point.
		viewHolder.shop_product_price.setText(((MyApplication) context.getApplicationContext()).killPrice(item.getPrice()));
		viewHolder.shop_product_commentnum.setText(item.getCommentNum());
		// The image view is tagged with the URL on every bind, whether or not a fetcher exists, so
		// it always carries the URL of the product it currently shows.
		viewHolder.shop_product_image.setTag(item.getImgUrl());

		if (imageFetcher != null) {
			imageFetcher.loadImage(item.getImgUrl(), viewHolder.shop_product_image);
		}

		return convertView;
	}

	public class ViewHolder {
		private TextView shop_product_name, shop_product_price, shop_product_commentnum;

		private ImageView shop_product_image;

	}

}
