package com.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A wheel of the adapter's rows: visibleItems rows with the current item in the middle. Dragging
 * moves the current item one row per row height, and a tap on a row above or below makes that row
 * current.
 */
public class WheelView extends LinearLayout {

	public interface OnWheelChangedListener {
		void onChanged(WheelView wheel, int oldValue, int newValue);
	}

	private AbstractWheelTextAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private Drawable centerDrawable;
	private int[] shadowColors = new int[] { 0xFF111111, 0x00AAAAAA, 0x00AAAAAA };
	private OnWheelChangedListener changedListener;

	private float lastY;
	private boolean isMoved;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		int count = viewAdapter.getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(count - 1, 0);
		}
		buildRows();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		buildRows();
	}

	/**
	 * An index outside the adapter's range is moved to the nearest end.
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			buildRows();
			if (changedListener != null) {
				changedListener.onChanged(this, old, currentItem);
			}
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setOnWheelChangedListener(OnWheelChangedListener listener) {
		changedListener = listener;
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	/**
	 * The drawable is drawn over the middle row.
	 */
	public void setWheelForeground(int resource) {
		centerDrawable = getContext().getResources().getDrawable(resource);
		invalidate();
	}

	/**
	 * Colours of the shadows over the rows above and below the middle one, from the edge inwards.
	 */
	public void setShadowColor(int start, int middle, int end) {
		shadowColors = new int[] { start, middle, end };
		invalidate();
	}

	/**
	 * Rows before the first or after the last item are kept invisible, so every row has the same
	 * height. The row views are reused, so their size holds while the wheel turns.
	 */
	private void buildRows() {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			removeAllViews();
			return;
		}
		if (getChildCount() != visibleItems) {
			removeAllViews();
		}
		int first = currentItem - visibleItems / 2;
		for (int k = 0; k < visibleItems; k++) {
			int i = first + k;
			boolean isItem = i >= 0 && i < viewAdapter.getItemsCount();
			View old = getChildAt(k);
			View row = viewAdapter.getItem(isItem ? i : 0, old, this);
			row.setVisibility(isItem ? View.VISIBLE : View.INVISIBLE);
			if (old == null) {
				addView(row);
			}
		}
	}

	private int getRowHeight() {
		return getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int rowHeight = getRowHeight();
		if (rowHeight == 0) {
			return;
		}
		int top = getChildAt(visibleItems / 2).getTop();
		GradientDrawable topShadow = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
		topShadow.setBounds(0, 0, getWidth(), top);
		topShadow.draw(canvas);
		GradientDrawable bottomShadow = new GradientDrawable(
				GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
		bottomShadow.setBounds(0, top + rowHeight, getWidth(), getHeight());
		bottomShadow.draw(canvas);
		if (centerDrawable != null) {
			centerDrawable.setBounds(0, top, getWidth(), top + rowHeight);
			centerDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int rowHeight = getRowHeight();
		if (!isEnabled() || rowHeight == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			isMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging down brings the earlier items into the middle.
			int steps = (int) ((event.getY() - lastY) / rowHeight);
			if (steps != 0) {
				isMoved = true;
				lastY += steps * rowHeight;
				setCurrentItem(currentItem - steps);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!isMoved) {
				int row = (int) Math.floor((event.getY() - getChildAt(0)
						.getTop()) / rowHeight);
				if (row >= 0 && row < visibleItems) {
					setCurrentItem(currentItem - visibleItems / 2 + row);
				}
			}
			break;
		}
		return true;
	}
}
