/*
 * Shows a first-run guide of three full-screen images in a ViewPager, built entirely in code with
 * no layout file. A row of dots at the bottom follows the page: onPageSelected passes the position
 * to setCurrentDot, which swaps the enabled state of the old dot and the new one. The last page
 * carries a button that stores isFirstIn as false in the first_pref preferences, starts
 * LoginPutNumber and finishes this activity. initViews must run before initDots, because the dots
 * are counted from views and added to relative.
 */
package com.valvatec;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.prisavel.quanquancheng.R;

import com.login.LoginPutNumber;
import com.util.HelpTools;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements OnPageChangeListener{

	private ViewPager vp;
	private ViewPagerAdapter vpAdapter;
	private List<View> views;
	private RelativeLayout relative;// 应用程序布局
	
	// 引导图片资源 
    private int[] imageRes = {R.drawable.guide_1,R.drawable.guide_2,R.drawable.guide_3};
    
    // 底部小点图片 
    private ImageView[] dots; 
    
    // 记录当前选中位置 
    private int currentIndex;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initViews();
		initDots();
	}

	/**
	 * Preferences file written by the last-page button, under the key isFirstIn.
	 */
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	
	/**
	 * 初始化视图
	 */
	private void initViews(){
		
		// 定义ViewPager布局
		relative = new RelativeLayout(this);
		// The root fills the window with a white background. The pager and later the dots row are
		// stacked inside it, and the dots draw on top because they are added last.
		RelativeLayout.LayoutParams relative_lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		relative.setLayoutParams(relative_lp);
		relative.setBackgroundColor(Color.parseColor("#ffffff"));
		
		setContentView(relative);
		
		// 实例化ViewPager
		vp = new ViewPager(this);
		RelativeLayout.LayoutParams viewPager_lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		vp.setLayoutParams(viewPager_lp);
		relative.addView(vp);
		
		// 实例化ArrayList对象 
		 views = new ArrayList<View>();
		 // One page per entry of imageRes, so adding a drawable there adds both a page and a dot.
		 // The button goes only on the page at index length-1, which is index 2 here.
		 int length = imageRes.length;
		 for(int i=0;i<length;i++){
			 
			RelativeLayout contaner = new RelativeLayout(this); 
			RelativeLayout.LayoutParams contaner_lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			contaner.setLayoutParams(contaner_lp);
			
			ImageView img = new ImageView(this);
			img.setAdjustViewBounds(true);
			img.setScaleType(ScaleType.CENTER_CROP);
			// The drawable is set as the background, which stretches to the view's size;
			// setScaleType and setAdjustViewBounds act on the image content, which is never set
			// here.
			img.setBackgroundResource(imageRes[i]);
			RelativeLayout.LayoutParams img_lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			img.setLayoutParams(img_lp);
			img_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			img.setLayoutParams(img_lp);
			contaner.addView(img);
			
			// 在最后一个图片上显示按钮 
			if(i == length-1){ 
				ImageView button = new ImageView(this); 
				RelativeLayout.LayoutParams button_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				// A 90dp bottom margin keeps the button above the dots row, which sits 50dp from
				// the bottom.
				button_lp.bottomMargin = HelpTools.Dp2Px(this, 90);
				button_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				button_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				button.setLayoutParams(button_lp);
				button.setBackgroundResource(R.drawable.guid_butten_unpress);
				contaner.addView(button);
				
				button.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// commit writes the flag synchronously, before the login screen is
						// started.
						SharedPreferences preferences=getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
				        preferences.edit().putBoolean("isFirstIn", false).commit();

						Intent intent = new Intent(GuideActivity.this,LoginPutNumber.class);
						startActivity(intent);
				        // Finishing removes the guide from the back stack, so Back on the login
				        // screen does not return here.
				        finish();
					}
				});
			}
			views.add(contaner);
		 }
		
		//初始化Adapter 
		vpAdapter = new ViewPagerAdapter(views); 
		vp.setAdapter(vpAdapter);
		
		// 绑定回调 
		vp.setOnPageChangeListener(this); 
	}	
	
	/** 
     * 初始化底部小点 
     */ 
	private void initDots(){
	    LinearLayout linear = new LinearLayout(this);
	    linear.setOrientation(LinearLayout.HORIZONTAL);
	    RelativeLayout.LayoutParams linear_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	    linear_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    linear_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    linear_lp.bottomMargin = HelpTools.Dp2Px(this,50);
	    linear.setLayoutParams(linear_lp);
	    
	    // Selection is shown through the enabled state: every dot starts enabled, and the current
	    // page's dot is disabled.
	    dots = new ImageView[views.size()]; 
	    // 循环取得小点图片 
	    for (int i = 0; i < views.size(); i++) { 
	    	ImageView img = new ImageView(this);
	    	// The 15dp padding on all sides spaces the dots apart and enlarges the view around
	    	// each dot.
	    	int pa = HelpTools.Dp2Px(this,15);
	    	img.setPadding(pa, pa, pa, pa);
		    img.setImageResource(R.drawable.dot);
		    LinearLayout.LayoutParams img_lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		    img.setLayoutParams(img_lp);
		    dots[i] = img;
		    dots[i].setEnabled(true);// 都设为未选中状态 
		    linear.addView(img);
	    }      
	    relative.addView(linear);
	    // Starts at 0 to match the pager, which shows its first page after setAdapter.
	    currentIndex = 0; 
	    dots[currentIndex].setEnabled(false);// 设置为选中状态 
	} 
    
	/**
     * 设置当前页的小点图 
     */ 
	private void setCurrentDot(int position) { 
		// Ignores positions outside 0 to views.size()-1 and the page already marked. With three
		// pages, moving from 0 to 2 disables dot 2, re-enables dot 0 and sets currentIndex to 2.
		if (position < 0 || position > views.size() - 1 || currentIndex == position) { 
			return; 
		} 
       
       dots[position].setEnabled(false); 
       dots[currentIndex].setEnabled(true); 
       currentIndex = position; 
   } 
       
	/**
	 * Required by OnPageChangeListener; the dots change only in onPageSelected, so scroll progress
	 * is ignored.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		  // 设置底部小点选中状态 
        setCurrentDot(position); 
	}
	
}
