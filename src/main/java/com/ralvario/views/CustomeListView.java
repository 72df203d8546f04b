/*
 * ListView that owns a CustomeAdapter built from a string array and keeps its highlighted row in
 * step with clicks. Its own item-click listener first moves the highlight, then forwards the click
 * to the listener given to setMyItemClickListener.
 */
package com.ralvario.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class CustomeListView extends ListView {

	private CustomeAdapter mAdapter;
	private OnItemClickListener myListener;

	public CustomeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Replacing this through setOnItemClickListener drops the highlight handling; callers
		// should pass their listener to setMyItemClickListener instead.
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				setSelection(position);
				if (myListener != null) {
					myListener.onItemClick(parent, view, position, id);
				}

			}
		});
	}

	public void setSource(String[] sourceString) {
		mAdapter = new CustomeAdapter(getContext(), sourceString);
		setAdapter(mAdapter);
	}

	/**
	 * Overrides ListView.setSelection to move the adapter's highlight rather than scroll. Before
	 * setSource has been called it does nothing.
	 */
	@Override
	public void setSelection(int selection) {
		if (mAdapter != null) {
			mAdapter.setSelection(selection);
		}
	}

	/**
	 * Must be called after setSource; with no adapter it throws a NullPointerException with a
	 * message.
	 */
	public void setCheckedBGRes(int resId) {
		if (mAdapter == null) {
			throw new NullPointerException(
					"Adapter is null, please set it correctly");
		}
		mAdapter.setCheckedBGRes(resId);
	}

	/**
	 * Without an earlier setSource, mAdapter is null and this call throws.
	 */
	public void setMyListSelecor(int resId) {
		mAdapter.setMyListSelecor(resId);
	}

	public void setMyItemClickListener(OnItemClickListener l) {
		myListener = l;
	}

}
