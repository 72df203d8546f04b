/*
 * Binds a list of shop comments to rows that show the comment text, its time and a star rating.
 * Rows are recycled through a holder stored as the view's tag, so the view lookups run only once
 * per inflated row. The single-argument constructor leaves the list null, which the count reports
 * as zero rows.
 */
package com.ralvario.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralvario.android.cxd.R;
import com.ralvario.modle.Contents;
import com.ralvario.utils.imagefetcher.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

public class ShopCommentListAdapter extends BaseAdapter {

	private List<Contents> commentList;

	private LayoutInflater inflater;

	private ImageFetcher imageFetcher;

	private Context context;

	public ShopCommentListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public ShopCommentListAdapter(Context context, ArrayList<Contents> comments) {
		this.commentList = comments;
		inflater = LayoutInflater.from(context);
		this.context = context;
		notifyDataSetInvalidated();

	}

	public ShopCommentListAdapter(Context context, ArrayList<Contents> comments, ImageFetcher imageFetcher) {
		this.commentList = comments;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.imageFetcher = imageFetcher;
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return commentList == null ? 0 : commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// Only a freshly inflated row gets a new holder. Recycled rows were built by this same
		// method and already carry one in their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shop_comment_row, null);
			viewHolder = new ViewHolder();
			viewHolder.contents = (TextView) convertView.findViewById(R.id.contents);
			viewHolder.date = (TextView) convertView.findViewById(R.id.date);
			viewHolder.content_star = (RatingBar) convertView.findViewById(R.id.content_star);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Contents item = commentList.get(position);

		// The star value goes through Float.valueOf before it reaches the rating bar. Every field
		// is set on each call, so a recycled row shows nothing from its previous item.
		viewHolder.content_star.setRating(Float.valueOf(item.getCommentStar()));
		viewHolder.contents.setText(item.getCommentContent());
		viewHolder.date.setText(item.getTime());

		return convertView;
	}

	static class ViewHolder {
		private TextView contents, date;

		private RatingBar content_star;

	}

}
