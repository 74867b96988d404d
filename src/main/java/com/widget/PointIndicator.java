/*
 * A row of page dots: setCount rebuilds one ImageView per page, and setSelection highlights the
 * dot for a position taken modulo the count.
 */
package com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.prisavel.quanquancheng.R;

public class PointIndicator extends LinearLayout {

	public PointIndicator(Context context) {
		super(context);
	}

	public PointIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCount(int count) {
		removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView pointView = new ImageView(getContext());
			pointView.setBackgroundResource(R.drawable.point_adv_roll2);
			LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 0);
			lp.setMargins(0, 0, 10, 0);
			pointView.setLayoutParams(lp);
			// setSelection matches on this id, so each dot's id equals its index.
			pointView.setId(i);
			addView(pointView);
		}
	}

	public void setSelection(int position) {
		int count = this.getChildCount();
		if( count > 0 ){
			// With 4 dots, position 6 selects dot 2; a negative position gives a negative
			// remainder and leaves every dot unhighlighted.
			int selected = position % count;
			for (int i = 0; i < this.getChildCount(); i++) {
				ImageView point = (ImageView) this.getChildAt(i);
				if (point.getId() == selected) {
					// point_adv_roll2 marks the selected dot, and setCount starts every dot with
					// it until setSelection runs.
					point.setBackgroundResource(R.drawable.point_adv_roll2);
				} else {
					point.setBackgroundResource(R.drawable.point_adv_roll);
				}
			}
		}
	}
}
