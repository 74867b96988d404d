/*
 * A pop-up menu anchored to the bottom, with two entries: one refreshes the location and online
 * state of the current watch, the other opens the history map. Every tap, including one on the
 * menu's own backdrop, closes the menu and sends message 1 to the "setUnCheckRg" handler. showMenu
 * and closeMenu swing the panel about its bottom centre over 500 ms, so the menu appears to unfold
 * and fold away.
 */
package com.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.prisavel.quanquancheng.R;

import com.main.HistoryMap;
import com.main.Main_DataModel;
import com.main.MyApp;
import com.task.data.LocationTask;
import com.task.data.OnfinishDataListener;
import com.task.data.WatchInfoTask;
import com.util.HelpTools;

import util.OnlyTools;

// 菜单：设备上线，历史轨迹
public class MenuOne extends RelativeLayout {

	public MenuOne(final Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	RotateAnimation anim_rotate;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		int screenWidth = OnlyTools.getScreenInfo(getContext(), 0);
		int paddingLeftAndRight = HelpTools.Dp2Px(getContext(), 40);
		// Half of the getScreenInfo value after removing 40 dp of padding; e.g. 1080 px with a 120
		// px Dp2Px result gives 480.
		int REDIUS = (screenWidth - paddingLeftAndRight) / 2;
		LinearLayout layout_menuContent = (LinearLayout) findViewById(R.id.layout_menuOne);

		// The content height is REDIUS/1.4 truncated to int, e.g. 480 gives 342.
		LayoutParams lP = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (REDIUS / 1.4));
		lP.addRule(ALIGN_PARENT_BOTTOM);
		layout_menuContent.setGravity(Gravity.CENTER_VERTICAL);
		layout_menuContent.setLayoutParams(lP);

		findViewById(R.id.layout_OnLineLocation).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						closeMenu();
						// The context must implement both Main_DataModel and OnfinishDataListener,
						// otherwise these casts throw ClassCastException.
						new LocationTask(getContext(),
								(Main_DataModel) getContext()).start(
								"babyLocation", true);

						// 获取设备是否在线
						new WatchInfoTask(getContext(),
								(OnfinishDataListener) getContext()).start(
								"currentWatchInfo", true,
								HelpTools.getXml("currentWatchId"));

						MyApp.getMg().getHandler("setUnCheckRg")
								.sendEmptyMessage(1);
					}
				});

		findViewById(R.id.layout_historyActivity).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						closeMenu();
						MyApp.getMg().getHandler("setUnCheckRg")
								.sendEmptyMessage(1);
						getContext().startActivity(
								new Intent(getContext(), HistoryMap.class));
					}
				});

		// Taps that miss both entries land on the menu view itself and only close it.
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMenu();
				MyApp.getMg().getHandler("setUnCheckRg")
						.sendEmptyMessage(1);
			}
		});
	}

	public void showMenu() {
		// clearAnimation drops any animation still attached before a new one is set.
		clearAnimation();
		// The pivot is the horizontal centre of the bottom edge; going from -180 to 0 swings the
		// panel up into place.
		anim_rotate = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF,
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 1.0f);
		anim_rotate.setDuration(500);
		this.setAnimation(anim_rotate);
		anim_rotate.startNow();
		// Made visible at once, so the rotation is seen from its start.
		this.setVisibility(View.VISIBLE);
	}

	public void closeMenu() {
		clearAnimation();
		anim_rotate = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF,
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 1.0f);
		anim_rotate.setDuration(500);
		this.setAnimation(anim_rotate);
		anim_rotate.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hidden only when the rotation ends, so the panel is seen turning away first.
				setVisibility(View.GONE);
			}
		});
		anim_rotate.startNow();
	}

}
