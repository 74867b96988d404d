package com.wheel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Adapter of a WheelView: one row per index, made from the item layout with the text of
 * getItemText(index) put into its text view.
 */
public abstract class AbstractWheelTextAdapter {

	protected Context context;
	protected int itemResourceId;
	protected int itemTextResourceId;

	/**
	 * itemTextResource 0 means the item layout's root is the TextView itself.
	 */
	protected AbstractWheelTextAdapter(Context context, int itemResource,
			int itemTextResource) {
		this.context = context;
		itemResourceId = itemResource;
		itemTextResourceId = itemTextResource;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	public View getItem(int index, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(itemResourceId,
					parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(itemTextResourceId);
		textView.setText(getItemText(index));
		return convertView;
	}
}
