/*
 * Draws a grey L-shaped axis: a vertical line at x=2 whose height comes from 150 dp, a horizontal
 * line along its bottom across the display width, and five short ticks on the vertical line.
 */
package com.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.util.HelpTools;

public class AxisView extends View {

	private float y_Axis=0;
	private float x_Axis=0;
	private final int ratings=5;
	private final int spacing=1000;
	
	public AxisView(Context context)
	{
		super(context);
		initView();
	}
	
	public AxisView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}
	
	public AxisView(Context context, AttributeSet attrs,int defStyle)
	{
		super(context, attrs, defStyle);
		initView();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		Paint p=new Paint();
		p.setColor(0xFF767676);
		
		//y轴
		canvas.drawLine(2, 0, 2, y_Axis, p);//画线
		//x轴
		canvas.drawLine(2, y_Axis, x_Axis,y_Axis, p);//画线
		
		// Ticks start at the top and step by a fifth of the height; with y_Axis of 300 px they
		// fall at 0, 60, 120, 180 and 240, and none is drawn at the bottom.
		float currentPosition=0;
		for(int i=0;i<ratings;i++)
		{
			canvas.drawLine(0,  currentPosition, 4, currentPosition, p);//画线
			currentPosition+=(y_Axis/ratings);
		}


	}
	
	/**
	 * Sizes are fixed once at construction from the display, not from the view's measured size.
	 */
	private void initView(){
		y_Axis=HelpTools.Dp2Px(getContext(), 150);
		x_Axis=getResources().getDisplayMetrics().widthPixels;
	}
	
}
