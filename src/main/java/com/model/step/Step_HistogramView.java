/*
 * Draws one vertical bar whose height is a day's step count as a share of 5000 steps over a fixed
 * 150dp height, growing upward over successive frames. setParams resets the animation and computes
 * the target height, and the caller then invalidates. Each onDraw raises the drawn height by a
 * twentieth of the target and requests another frame. Once the drawn height passes the target, it
 * draws the full gradient bar with the count above it.
 */
package com.model.step;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.util.HelpTools;

public class Step_HistogramView extends View {

	/**
	 * Step count that fills the full 150dp height.
	 */
	private final int totalStep = 5000; // 总步数为5000
	private final float topHeight = HelpTools.Dp2Px(getContext(), 150); // 总高度为150dp
	private float realHight = 0; // 实际占比高度
	private final int viewWidth = HelpTools.Dp2Px(getContext(), 20); // 宽度20dp
	private float currentDrawHeight = 0; // 当前绘制高度

	private int finishStep = 0; // 当天步数

	public Step_HistogramView(Context context) {
		super(context);
	}

	public Step_HistogramView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Step_HistogramView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setParams(int finishStep) {
		retSet();
		this.finishStep = finishStep;

		// For example, 2500 steps gives 2500 / 5000 * 150dp = 75dp.
		realHight = finishStep / (float) totalStep * topHeight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawHistogram(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is taken from the incoming spec value as given; height is fixed at 150dp whatever
		// the parent allows.
		setMeasuredDimension(widthMeasureSpec, (int) topHeight);
	}

	private void drawHistogram(Canvas canvas) {
		Paint p = new Paint();
		p.setColor(Color.parseColor("#ff5400"));
		p.setStyle(Paint.Style.FILL);

		// Each frame adds a twentieth of the target, so a nonzero bar reaches full height after
		// about 20 frames.
		currentDrawHeight += (realHight / 20);

		// A zero target must skip the animation, because adding zero would never pass it and the
		// view would redraw forever; the final state draws the bar at full height with the step
		// count 10px above its top.
		if (realHight == 0 || currentDrawHeight > realHight) {
			Shader mShader = new LinearGradient(0, topHeight - realHight, viewWidth, topHeight, new int[] {
					Color.parseColor("#ffc2a3"), Color.parseColor("#ff5400") }, null, Shader.TileMode.REPEAT);
			p.setShader(mShader);
			canvas.drawRect(0, topHeight - realHight, viewWidth, topHeight, p);

			Paint p_text = new Paint();
			p_text.setTextSize(HelpTools.sp2px(getContext(), 12));
			p_text.setColor(Color.parseColor("#767676"));
			canvas.drawText(String.valueOf(finishStep), 0, topHeight - realHight - 10, p_text);
		} else {
			// 动画过程中逐步增加柱高，并继续重绘
			Shader mShader = new LinearGradient(0, topHeight - currentDrawHeight, viewWidth, topHeight, new int[] {
					Color.parseColor("#ffc2a3"), Color.parseColor("#ff5400") }, null, Shader.TileMode.REPEAT);
			p.setShader(mShader);
			canvas.drawRect(0, topHeight - currentDrawHeight, viewWidth, topHeight, p);

			// Requesting another frame drives the growth; it stops only when the branch above is
			// taken.
			invalidate();
		}
	}

	// setParams resets, so the next data animates from the bottom again and later redraws keep the
	// grown bar.
	public void retSet() {
		realHight = 0;
		currentDrawHeight = 0;
	}
}
