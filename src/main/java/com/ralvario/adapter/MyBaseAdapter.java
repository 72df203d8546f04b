/*
 * An abstract BaseAdapter whose only constructor is private and ignores its arguments, so only
 * classes nested in it could extend it.
 */
package com.ralvario.adapter;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ralvario.modle.MaintanceShopItem;

import java.util.ArrayList;

public abstract class MyBaseAdapter extends BaseAdapter{

	private MyBaseAdapter(Context context,
			ArrayList<MaintanceShopItem> shopItemList, ListView listview) {
	}

}
