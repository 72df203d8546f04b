/*
 * Binds a list of Contents comments to list rows, where each row shows the comment text, its time
 * and its star rating. A row is inflated once and its views are cached in a ViewHolder stored as
 * the row's tag, so a recycled row skips the lookups.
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

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {

	private LayoutInflater inflater;// 由构造函数传入
	private ArrayList<Contents> commentList;

	/**
	 * The list stays null here, so getCount reports zero rows.
	 */
	public CommentAdapter(Context context) {
		inflater = LayoutInflater.from(context);

	}

	public CommentAdapter(Context context, ArrayList<Contents> comments) {
		this.commentList = comments;
		this.inflater = LayoutInflater.from(context);

		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return commentList == null ? 0 : commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The row's position also serves as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled row already carries its ViewHolder as its tag, so only a new row is inflated
		// and searched.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.comment_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.contents = (TextView) convertView.findViewById(R.id.contents);
			viewHolder.date = (TextView) convertView.findViewById(R.id.date);
			viewHolder.content_star = (RatingBar) convertView.findViewById(R.id.content_star);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Contents item = commentList.get(position);
		// The star value is a string parsed to a float, so "3.5" shows three and a half stars and
		// a non-numeric string makes Float.valueOf throw.
		viewHolder.content_star.setRating(Float.valueOf(item.getCommentStar()));
		viewHolder.contents.setText(item.getCommentContent());  
		viewHolder.date.setText(item.getTime()); 
		return convertView;
	}

	

	static class ViewHolder {

		private TextView contents;
		private TextView date;
		private RatingBar content_star;
		
	}

}
