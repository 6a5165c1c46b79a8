/*
 * Adapter that turns a list of ChargeItem into grid cells, each a plain TextView holding the
 * item's label. The list is read on every call and never copied, so changes to it show after the
 * grid refreshes.
 */
package com.selrovan.pay.mobile.appchinasecservice.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrovan.pay.mobile.appchinasecservice.activity.bean.ChargeItem;

import java.util.List;

/**
 * The charge grid's cells: one label each.
 */
public class ChargeOptionAdapter extends BaseAdapter {
	private final Context context;
	private final List<ChargeItem> items;

	public ChargeOptionAdapter(Context context, List<ChargeItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are stable only while the list order stays the
		// same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is a TextView; anything else, or null, gets a
		// fresh TextView.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		view.setText(items.get(position).label);
		return view;
	}
}
