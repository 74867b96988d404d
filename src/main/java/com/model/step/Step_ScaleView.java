/*
 * Draws a circular progress dial sized from the screen width: a pale outer disc, a slice sweeping
 * clockwise from the top for the share of the daily target reached, and an inner disc covering the
 * slice's centre so it shows as a ring. While either value is still -1, only the outer disc is
 * drawn. After setParams, each frame widens the slice by 2 degrees and requests another redraw
 * until the target angle is reached.
 */
package com.model.step;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.util.HelpTools;

public class Step_ScaleView extends View {

	private int screenWidth;
	private int bigCircleRadius; // 外圆半径：屏幕宽度的1/3.5
	private int smallCircleRadius;
	private float[] circleCenter;

	private int finishStep = -1;// 已完成的步数
	private int todayTarget = -1;// 目标步数

	private float currentDrawCount = 0; // 当前绘制进度

	public Step_ScaleView(Context context) {
		super(context);
		initView();
	}

	public Step_ScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public Step_ScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is the outer diameter; width is taken from the spec value as given.
		setMeasuredDimension(widthMeasureSpec, bigCircleRadius * 2);
	}

	private void initView() {
		// 获得屏幕宽度
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		// For example, a 1080px-wide screen gives 1080 / 3.5 = 308.57, truncated to 308px, so the
		// view is 616px tall.
		bigCircleRadius = (int) (screenWidth / 3.5);
		// The inner disc is 20dp smaller in radius, leaving a 20dp band where the slice shows.
		smallCircleRadius = bigCircleRadius - HelpTools.Dp2Px(getContext(), 20);

		// The centre sits at the screen's horizontal midpoint, not the view's measured width, and
		// one radius down from the top.
		circleCenter = new float[] { screenWidth / 2, bigCircleRadius };
	}

	public void setParams(int finishStep, int todayTarget) {
		retSet();
		this.finishStep = finishStep;
		this.todayTarget = todayTarget;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawBigCircle(canvas);

		// A -1 in either value means no data has been set yet, so the slice and inner disc are
		// left out.
		if (finishStep == -1 | todayTarget == -1) {

		} else {
			drawMiddleCircle(canvas);
			drawSmallCircle(canvas);
		}
	}

	// 绘制最外圆，即总步数赋给的圆
	private void drawBigCircle(Canvas canvas) {
		Paint p = new Paint();
		p.setColor(Color.parseColor("#ffddcc"));
		p.setAntiAlias(true);// 防止边缘的锯齿
		canvas.drawCircle(circleCenter[0], circleCenter[1], bigCircleRadius, p);
	}

	// 绘制大圆，即当前步数赋给的圆
	private void drawMiddleCircle(Canvas canvas) {
		Paint p = new Paint();
		p.setColor(Color.parseColor("#ffc2a3"));
		p.setStyle(Paint.Style.FILL);

		// Uses the outer circle's bounds so the slice has the same radius as the outer disc.
		RectF oval1 = new RectF(screenWidth / 2 - bigCircleRadius, 0, screenWidth / 2 + bigCircleRadius,
				bigCircleRadius * 2);

		// For example, 3000 of 6000 steps gives 180 degrees; the fraction is truncated to a whole
		// degree, and a reached (or zero) target gives the full 360.
		int degree = (int) Math.min(360, (double) finishStep / todayTarget * 360);

		// Advances the sweep 2 degrees per frame, so a 180-degree target takes about 90 frames.
		currentDrawCount += 2;
		if (currentDrawCount < degree) {
			// The arc starts at -90 degrees, which is straight up, and sweeps clockwise.
			canvas.drawArc(oval1, -90, currentDrawCount, true, p);

			invalidate();
		} else if (finishStep != 0 && degree == 0) {
			// A nonzero count too small to reach one whole degree still gets a 5-degree sliver;
			// for example, 10 of 6000 steps is 0.6 degrees, which truncates to 0.
			canvas.drawArc(oval1, -90, 5, true, p);
		} else {
			// This is the final state: it draws the exact angle without calling invalidate, which
			// ends the animation.
			canvas.drawArc(oval1, -90, degree, true, p);
		}
	}

	// 绘制小圆位于最中心，即总步数
	private void drawSmallCircle(Canvas canvas) {
		Paint p = new Paint();
		p.setColor(Color.parseColor("#F2F1EC"));
		p.setAntiAlias(true);// 防止边缘的锯齿
		canvas.drawCircle(circleCenter[0], circleCenter[1], smallCircleRadius, p);
	}

	/**
	 * Restores the -1 markers and zeroes the sweep; setParams calls it so new data animates from the
	 * start, and later redraws keep the finished ring.
	 */
	private void retSet() {
		finishStep = -1;
		todayTarget = -1;
		currentDrawCount = 0;
	}

}
