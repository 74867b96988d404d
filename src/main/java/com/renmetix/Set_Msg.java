/*
 * Lists locally stored messages, plays a message's voice recording, opens most other message types
 * on a map screen, and deletes messages one at a time or in batches. The activity switches between
 * a normal mode (singleChoiceMode) and a batch-selection mode (multChoiceMode). Both modes clear
 * playingPosition, and both pass through readData, which reloads beans from DataBaseMine and
 * rebuilds the adapter and click listeners according to the ListView's current choice mode.
 * Playback state is shared by player, animaition and playingPosition, and getView reads that state
 * to decide which row's speaker animation runs.
 */
package com.renmetix;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.prisavel.quanquancheng.R;

import com.bean.ReceiveMsgBean;
import com.common.BaseActivity;
import com.util.DataBaseMine;
import com.util.HelpTools;
import com.util.PlaySound;
import com.widget.DialogNotice;

import java.io.IOException;
import java.util.ArrayList;

public class Set_Msg extends BaseActivity implements OnClickListener {

	@Override
	public Object getChildView() {
		return R.layout.set_msg;
	}

	/**
	 * Speaker animation of the row last started by playVoice; the item click handler and the
	 * completion listener stop it and rest it on frame 4.
	 */
	private AnimationDrawable animaition;
	/**
	 * -1 means nothing is playing; getView compares this with each row's position to start or stop
	 * that row's animation, so it is reset whenever the rows or the mode are rebuilt.
	 */
	private int playingPosition = -1; // 存储正在播放中的子项的position
	/**
	 * Created on first playback, returned to idle with reset() between clips so it can be reused,
	 * and released in onDestroy.
	 */
	private MediaPlayer player;
	private Boolean selectState = false;
	/**
	 * Adapter, click handlers and deletes all index this list by ListView position, so the two
	 * must stay aligned; readData replaces it.
	 */
	ArrayList<ReceiveMsgBean> beans;
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cast requires text_right's parent to be a LinearLayout; both side labels get a fixed
		// 100dp width, converted to pixels by HelpTools.Dp2Px.
		LayoutParams lp = (LayoutParams) text_right.getLayoutParams();
		lp.width = HelpTools.Dp2Px(this, 100);
		lp.rightMargin = HelpTools.Dp2Px(this, 10);
		text_right.setLayoutParams(lp);
		text_right.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		LayoutParams lp2 = (LayoutParams) text_left.getLayoutParams();
		lp2.width = HelpTools.Dp2Px(this, 100);
		text_left.setLayoutParams(lp2);
		text_left.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		text_center.setText("消息中心");

		findViewById(R.id.layout_selectAll).setOnClickListener(this);

		listView = (ListView) findViewById(R.id.list);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		// Passing false skips loading here; onResume, which follows onCreate, calls readData to
		// fill the list.
		singleChoiceMode(false);
	}

	/**
	 * 单选模式
	 */
	private void singleChoiceMode(Boolean isNeedData) {
		playingPosition = -1;
		text_right.setText("选择");
		text_right.setOnClickListener(this);
		findViewById(R.id.layout_selectAll).setVisibility(View.GONE);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

		text_left.setText(null);
		Drawable drawable = getResources().getDrawable(R.drawable.base_arrow);
		text_left.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
				null);
		text_left.setPadding(0, 0, 0, 0);
		text_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// True when returning from batch mode, so the list is rebuilt with the normal-mode
		// listeners.
		if (isNeedData) {
			readData();
		}

	}

	/**
	 * 批量选择模式
	 */
	private void multChoiceMode() {
		playingPosition = -1;

		// The counter starts at 0 because choices are cleared below; once the label is no longer
		// "选择", a tap on text_right goes to createDialog instead of entering this mode.
		text_right.setText("删除(0)");

		text_left.setText("取消");
		text_left.setCompoundDrawablesWithIntrinsicBounds(
				new ColorDrawable(), null, null, null);
		text_left.setPadding(HelpTools.Dp2Px(this, 10), 0, 0, 0);
		text_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				singleChoiceMode(true);
			}
		});

		findViewById(R.id.layout_selectAll).setVisibility(View.VISIBLE);
		TextView text_selectAll = (TextView) findViewById(R.id.text_selectAll);
		text_selectAll.setText("全选");
		CheckBox checkSelect = (CheckBox) findViewById(R.id.chekc_select);
		checkSelect.setChecked(false);

		// The choice mode must be set before readData, because readData reads getChoiceMode to
		// pick which listeners to install.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.clearChoices();
		readData();
	}

	/**
	 * 获取本地的消息数据
	 */
	private void readData() {
		Boolean isSingleSelect = true;
		if (listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
			isSingleSelect = false;
		}
		// The database is opened and closed on each load; a null result becomes an empty list, so
		// getCount returns 0 rather than failing.
		DataBaseMine dataMine = new DataBaseMine(this);
		beans = dataMine.getMsgData();
		dataMine.close();
		if (beans == null) {
			beans = new ArrayList<ReceiveMsgBean>();
		}
		listView.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled views keep the visibility settings from their previous row, so
				// img_speaker is hidden first and each known action sets layout_top and
				// layout_bottom itself.
				if (convertView == null) {
					convertView = LayoutInflater.from(Set_Msg.this).inflate(
							R.layout.item_msg, null);
				}
				ReceiveMsgBean bean = beans.get(position);
				LinearLayout layout_top_circle = (LinearLayout) convertView
						.findViewById(R.id.layout_top_circle);
				TextView text_one = (TextView) convertView
						.findViewById(R.id.text_one);
				TextView text_time = (TextView) convertView
						.findViewById(R.id.text_time);
				TextView text_left = (TextView) convertView
						.findViewById(R.id.text_left);
				TextView text_right = (TextView) convertView
						.findViewById(R.id.text_right);
				TextView text_info = (TextView) convertView
						.findViewById(R.id.text_info);
				ImageView img_speaker = (ImageView) convertView
						.findViewById(R.id.img_speaker);
				// The cast requires the item_msg speaker image to have an animation drawable as
				// its background.
				AnimationDrawable animaition = (AnimationDrawable) img_speaker.getBackground();
				img_speaker.setVisibility(View.GONE);
				text_time.setText(bean.getRecordTime());
				if ("downloadRecordVoice".equals(bean.getAction())) {
					convertView.findViewById(R.id.layout_top).setVisibility(
							View.VISIBLE);
					convertView.findViewById(R.id.layout_bottom)
							.setVisibility(View.VISIBLE);
					layout_top_circle
							.setBackgroundResource(R.drawable.bg_top_circle_location);
					img_speaker.setVisibility(View.VISIBLE);
					// For example, with playingPosition 3, redrawing row 3 restarts its animation,
					// while every other recording row is stopped on frame 4.
					if (playingPosition == position) {
						animaition.start();// 开启播放动画
					} else {
						animaition.stop();
						animaition.selectDrawable(4);
					}
					text_one.setText("【录音信息提醒】");
					text_info.setText("点击播放    [" + bean.getName() + "]  的录音");
					text_left.setText("录音位置：");
					text_right.setText(bean.getAddressInfo());
				} else if ("fenceAlarm".equals(bean.getAction())) {
					convertView
							.findViewById(R.id.layout_top)
							.setVisibility(View.GONE);
					convertView.findViewById(R.id.layout_bottom)
							.setVisibility(View.VISIBLE);
					layout_top_circle
							.setBackgroundResource(R.drawable.bg_top_circle_sos);
					text_one.setText("【围栏信息提醒】");
					text_left.setText("信息内容：");
					text_right.setText(bean.getMsg());
				} else if ("sosAlarm".equals(bean.getAction())) {
					convertView.findViewById(R.id.layout_top).setVisibility(
							View.VISIBLE);
					convertView.findViewById(R.id.layout_bottom).setVisibility(
							View.GONE);
					layout_top_circle
							.setBackgroundResource(R.drawable.bg_top_circle_sos);
					text_one.setText("【SOS信息提醒】");
					text_info.setText(bean.getMsg());
				} else if ("lowBatteryWarn".equals(bean.getAction())) {
					layout_top_circle
							.setBackgroundResource(R.drawable.bg_top_circle_lowpower);
					convertView
							.findViewById(R.id.layout_top)
							.setVisibility(View.GONE);
					convertView.findViewById(R.id.layout_bottom)
							.setVisibility(View.VISIBLE);
					text_one.setText("【低电量提醒】");
					text_left.setText("信息内容：");
					text_right.setText("您的宝贝要充电啦！");
				} else if ("blueToothDisconnect".equals(bean.getAction())) {
					layout_top_circle
							.setBackgroundResource(R.drawable.bg_top_circle_location);
					convertView
							.findViewById(R.id.layout_top)
							.setVisibility(View.GONE);
					convertView.findViewById(R.id.layout_bottom)
							.setVisibility(View.VISIBLE);
					text_one.setText("【近身防丢提醒】");
					text_left.setText("信息内容：");
					text_right.setText(bean.getMsg());
				}
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				// Both getItemId and getItem return constants; the handlers read beans by position
				// directly instead.
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return beans.size();
			}
		});
		if (isSingleSelect) {
			listView.setOnItemLongClickListener(new OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						final int position, long id) {
					// setParams ignores its arguments and always shows fixed delete-confirmation
					// texts.
					new DialogNotice(Set_Msg.this) {

						@Override
						public void setParams(String title, String content,
								String positiveContent, String negative) {
							super.setParams("删除提醒", "确认要删除该条消息吗？", "确定",
									"取消");
						}

						@Override
						public void onclick(Boolean isPositive) {
							if (isPositive) {
								DataBaseMine dataMine = new DataBaseMine(
										Set_Msg.this);
								// The row is deleted from the database first, then removed from
								// beans at the same position, so the refreshed list matches the
								// stored data.
								dataMine.deleteOneMsg(beans.get(position)
										.getId());
								dataMine.close();
								beans.remove(position);
								((BaseAdapter) listView.getAdapter())
										.notifyDataSetChanged();
							}
						}
					}.show();
					return true;
				}
			});
			// 单击录音项播放录音，其他项（近身防丢除外）跳到地图页
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					String action = beans.get(position).getAction();
					if (action.equals("downloadRecordVoice")) {
						// Any running row animation is stopped before the tap is handled, whether
						// it toggles the current clip off or starts a new one.
						if (animaition != null && animaition.isRunning()) {
							animaition.stop();
							animaition.selectDrawable(4);
						}
						// 点击当前项停止播放录音
						if (player != null
								&& (player.isPlaying() || player.isLooping())) {
							player.stop();
							player.reset();

							// Tapping the row that is playing only stops it; for example, with row
							// 2 playing, a tap on row 5 stops that clip, and because 2 ≠ 5 it
							// falls through and plays row 5.
							if (playingPosition == position) {
								playingPosition = -1;
								return;
							}
						}
						playVoice(beans.get(position).getUrl(), position);// 播放录音
					} else if ("blueToothDisconnect".equals(action)) {
						return;
					} else {
						Intent intent = new Intent(Set_Msg.this,
								Set_Msg_EnterMap.class);
						Bundle bundle = new Bundle();
						// The whole bean goes to Set_Msg_EnterMap as a Serializable under the key
						// "msgBean".
						bundle.putSerializable("msgBean", beans.get(position));
						startActivity(intent.putExtras(bundle));
					}
				}
			});
		} else {
			// In batch mode the ListView toggles each row's checked state itself, so this listener
			// only refreshes the count in text_right.
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					text_right.setText("删除("
							+ listView.getCheckedItemCount() + ")");
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here also refreshes the list after returning from the map page.
		readData();
		PlaySound.getIntence().stop();

	}

	/**
	 * 录音播放
	 */
	private void playVoice(String url, int position) {
		// A null path means there is no local file for the URL, which leads to the toast in the
		// else branch.
		String newPathString = HelpTools.getVoicePath(url);
		if (null != newPathString) {
			try {
				// For a row that is off screen, this returns a freshly built view whose animation
				// is never displayed.
				View v = getViewByPosition(position);
				ImageView img_speaker = (ImageView) v
						.findViewById(R.id.img_speaker);
				animaition = (AnimationDrawable) img_speaker.getBackground();
				animaition.setOneShot(false);
				if (animaition.isRunning()) {
					animaition.stop();
					animaition.selectDrawable(4);
				}
				if (player == null) {
					player = new MediaPlayer();
				} else {
					// If a clip is still playing, this call only stops it and returns, acting as a
					// toggle instead of starting a new clip.
					if (player.isPlaying() || player.isLooping()) {
						player.stop();
						player.reset();
						playingPosition = -1;
						return;
					}
				}
				// prepare() runs synchronously and requires the idle state, which a new player or
				// the earlier reset() provides.
				player.setDataSource(newPathString);
				player.prepare();
				player.start();
				animaition.start();// 开启播放动画
				playingPosition = position;
				// On completion the player returns to idle and the playing index clears, so a
				// later tap starts playback afresh.
				player.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						Log.d("State", "mediaPlayer stop");
						player.reset();
						animaition.stop();
						animaition.selectDrawable(4);
						playingPosition = -1;
					}
				});

			} catch (IllegalArgumentException e) {
				Log.d("IllegalArgumentException", e.toString());
				playingPosition = -1;
			} catch (SecurityException e) {
				Log.d("SecurityException", e.toString());
				playingPosition = -1;
			} catch (IllegalStateException e) {
				Log.d("IllegalStateException", e.toString());
				// reset() returns the player to idle so the next setDataSource call can succeed.
				player.reset();
				playingPosition = -1;
			} catch (IOException e) {
				Log.d("IOException", e.toString());
				// Back to idle, so the next clip can be set.
				player.reset();
				playingPosition = -1;
			}
		} else {
			HelpTools.ShowByStr(this, "录音文件不存在或者已被删除");
			playingPosition = -1;
		}
	}

	/**
	 * 获取指定pos上的View
	 */
	private View getViewByPosition(int pos) {
		// Visible children are indexed from the first visible position; for example, with first 10
		// and 6 children, the last is 15, pos 12 maps to child 2, and pos 20 is built from the
		// adapter.
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition
				+ listView.getChildCount() - 1;
		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return listView.getAdapter().getView(pos, null, listView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}

	@Override
	protected void onDestroy() {
		// The player is stopped only if it is active, but it is always released.
		if (player != null) {
			if (player.isPlaying() || player.isLooping()) {
				player.stop();
			}
			player.release();
		}
		super.onDestroy();
	}

	/**
	 * No field holds the mode; the labels of text_right ("选择" or "删除(n)") and text_left ("取消" in
	 * batch mode) encode it, so changing those texts changes behavior.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_right:
			if ("选择".equals(String.valueOf(text_right.getText()))) {
				multChoiceMode();
			} else {
				createDialog();
			}
			break;
		case R.id.layout_selectAll:
			TextView text_selectAll = (TextView) findViewById(R.id.text_selectAll);
			CheckBox checkSelect = (CheckBox) findViewById(R.id.chekc_select);

			// All choices are cleared and then every row is set to the same state; for example,
			// select-all on 7 rows makes the label read 删除(7).
			listView.clearChoices();

			if ("全选".equals(String.valueOf(text_selectAll.getText()))) {
				text_selectAll.setText("取消全选");
				selectState = true;
			} else {
				text_selectAll.setText("全选");
				selectState = false;
			}
			checkSelect.setChecked(selectState);

			for (int i = 0; i < listView.getAdapter().getCount(); i++) {
				listView.setItemChecked(i, selectState);
			}
			text_right.setText("删除(" + listView.getCheckedItemCount() + ")");

			break;
		default:
			break;
		}

	}

	/**
	 * HardWareKey
	 */
	@Override
	public void onBackPressed() {
		// text_left reads "取消" only in batch mode, so Back leaves batch mode instead of closing
		// the activity.
		if ("取消".equals(String.valueOf(text_left.getText()))) {
			singleChoiceMode(true);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 创建删除消息对话框
	 */
	private void createDialog() {
		// With nothing checked, only a toast appears and no dialog opens.
		if (listView.getCheckedItemCount() <= 0) {
			HelpTools.ShowByStr(this, "至少选择一条消息!");
		} else {
			new DialogNotice(this) {

				@Override
				public void setParams(String title, String content,
						String positiveContent, String negative) {
					super.setParams("删除提醒",
							"确认要删除" + listView.getCheckedItemCount() + "条消息吗？",
							"确认", "取消");
				}

				@Override
				public void onclick(Boolean isPositive) {
					if (isPositive) {
						DataBaseMine dataMine = new DataBaseMine(Set_Msg.this);
						// beans is not changed inside the loop, so the checked positions stay
						// aligned with their ids; singleChoiceMode(true) then reloads the
						// remaining rows from the database.
						for (int i = 0; i < listView.getCount(); i++) {
							if (listView.isItemChecked(i)) {
								dataMine.deleteOneMsg(beans.get(i).getId());
							}
						}
						dataMine.close();
						listView.clearChoices();
						singleChoiceMode(true);
					}
				}
			}.show();
		}
	}

}
