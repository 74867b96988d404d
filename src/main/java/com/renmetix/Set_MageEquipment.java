/*
 * Lists the watches linked to the account and lets the user open one, add one through a dialog, or
 * delete one after confirming. Each onResume reloads the list through WatchListTask, whose result
 * arrives in OnFinishData. A tag of "change" there notifies the "updateSelectBaby" handler. A
 * delete posts to delRelateWatch and, on success, reloads the list; if the deleted watch was the
 * current one, stored user info is cleared first. Leaving the screen triggers a baby-info refresh
 * for the current watch.
 */
package com.renmetix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.prisavel.quanquancheng.R;

import com.bean.CommenBean;
import com.bean.WatchListBean;
import com.common.BaseActivity;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.main.MyApp;
import com.task.data.BabyInfoTask;
import com.task.data.OnfinishDataListener;
import com.task.data.WatchListTask;
import com.util.HelpTools;
import com.util.ParmsJson;
import com.widget.CircleImageView;
import com.widget.DialogAddWatch;
import com.widget.MyDialog;

import java.util.ArrayList;

import task.GetDataByPostTask;

public class Set_MageEquipment extends BaseActivity implements
		OnfinishDataListener {

	ListView listView;

	@Override
	public Object getChildView() {
		// The list is built in code rather than from a layout, with 20dp side margins and 10dp top
		// and bottom margins.
		listView = new ListView(this);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.leftMargin = HelpTools.Dp2Px(this, 20);
		lp.topMargin = HelpTools.Dp2Px(this, 10);
		lp.bottomMargin = HelpTools.Dp2Px(this, 10);
		lp.rightMargin = HelpTools.Dp2Px(this, 20);

		listView.setLayoutParams(lp);
		// Clearing the divider drawable and then setting a 10dp divider height leaves a
		// transparent 10dp gap between rows.
		listView.setDivider(null);
		listView.setBackgroundColor(Color.TRANSPARENT);
		listView.setCacheColorHint(Color.TRANSPARENT);
		// An empty drawable as the selector hides the press highlight.
		listView.setSelector(new ColorDrawable());
		listView.setDividerHeight(HelpTools.Dp2Px(this, 10));

		return listView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		text_center.setText("设备管理");
		text_right.setBackgroundResource(R.drawable.bt_add);
		text_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				DialogAddWatch addView = new DialogAddWatch(Set_MageEquipment.this);
				addView.show();
			}
		});
	}

	
	/**
	 * 获取家庭关联手表列表
	 */
	private void getWatchList(String isChangeBaby) {
		WatchListTask listTask = new WatchListTask(this, this);
		// Callers pass "change" or "unChange". OnFinishData acts only on "change".
		listTask.start(isChangeBaby, true);
	}

	@Override
	public void OnFinishData(String tag, Object beanData) {

		WatchListBean bean = (WatchListBean) beanData;

		// A null bean or a null list is reported as a load failure.
		if (bean != null && bean.getRelateRes() != null) {
			loadAdapter(bean.getRelateRes());

			if (tag.equals("change")) {
				
				MyApp.getMg().getHandler("updateSelectBaby").sendEmptyMessage(1);
			}
			
			// A success code with zero linked watches means nothing remains, so stored user info
			// is cleared.
			if (bean.getRetCode() == 0 && bean.getRelateRes().size() == 0) {
				HelpTools.clearUserInfo();
			}
		} else {
			HelpTools.ShowByStr(this, "获取失败，请稍后重试！");
		}
	}

	private void loadAdapter(final ArrayList<WatchListBean.RelateReBean> beans) {

		listView.setAdapter(new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// A new row is inflated on every call, and convertView is ignored.
				View view = LayoutInflater.from(Set_MageEquipment.this).inflate(
						R.layout.item_equipment, null);
				WatchListBean.RelateReBean bean = beans.get(position);
				CircleImageView img_head = (CircleImageView) view
						.findViewById(R.id.img_head);
				TextView text_babyName = (TextView) view
						.findViewById(R.id.text_babyName);
				
				text_babyName.setText(bean.getName());
				// The avatar is replaced only when a bitmap exists for the watch's resId.
				// Otherwise the layout's default image stays.
				Bitmap bm=HelpTools.getBitmapByResId(beans.get(position).getResId());
				if(bm!=null){
					img_head.setImageBitmap(bm);
				}
				return view;
			}

			@Override
			public long getItemId(int position) {
				// Both stubs are unused here, because the listeners read beans by position
				// directly.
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

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// The details screen receives only the watch's resId.
				bundle.putString("resId", beans.get(position).getResId());
				startActivity(new Intent(Set_MageEquipment.this,
						Set_MageEquipment_Details.class).putExtras(bundle));
			}
		});

		// 设置管理项的删除
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {

				final MyDialog dialog = new MyDialog(Set_MageEquipment.this,
						R.layout.dialog_exit);
				// tbt_right dismisses the dialog, and tbt_left confirms the delete.
				dialog.setCancelButton(R.id.tbt_right);
				TextView text_title = (TextView) dialog.getView()
						.findViewById(R.id.text_title);
				TextView text_notice = (TextView) dialog.getView()
						.findViewById(R.id.text_notice);
				TextView tbt_left = (TextView) dialog.getView().findViewById(
						R.id.tbt_left);
				text_title.setText("删除提示：");
				text_notice.setText("确认要删除该设备吗？");
				tbt_left.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						deleteDevice(beans.get(position).getResId());
					}
				});
				dialog.showDialog();
				// Returning true consumes the long press, so the item click does not also open
				// details.
				return true;
			}
		});
	}

	// 删除设备
	private void deleteDevice(final String resId) {
		// The first element is the endpoint URL, and each later element is a "key,value" string.
		String[] params = {
				HelpTools.getUrl("baseController/delRelateWatch"),
				"loginName," + HelpTools.getXml("loginNumber"),
				"resId," + resId,
				"appType,1",
				"clientId,"
						+ PushManager.getInstance().getClientid(MyApp.getMg())
		};

		new GetDataByPostTask(new task.Callback<Pair<String, String>>() {

			@Override
			public void onFinish(Pair<String, String> t) {

				// The response body is taken from the pair's second value.
				CommenBean bean = ParmsJson.stringToGson(t.second,new TypeToken<CommenBean>() {}.getType());
				if (bean != null) {
					// The list is reloaded only on a success code, but the server's message is
					// shown in every case.
					if (bean.getRetCode() == 0) {
						// 执行删除完毕后，需要重置获取关联手表列表
						if (resId.equals(HelpTools.getXml("currentWatchId"))) {

							HelpTools.clearUserInfo(); // 清除保存的用户信息
							getWatchList("change");
						} else {
							getWatchList("unChange");
						}
					}
					HelpTools.ShowByStr(Set_MageEquipment.this, bean.getRetMsg());
				}
			}

		}, this).execute(params);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume means changes made in the details or add screens appear on
		// return.
		getWatchList("unChange");
	}

	@Override
	protected void onDestroy() {
		// 刷新当前手表的宝贝信息
		new BabyInfoTask(MyApp.getMg(), null).start("babyInfo",
				HelpTools.getXml("currentWatchId"));
		// The baby-info refresh is started before super.onDestroy, using MyApp.getMg() rather than
		// this activity.
		super.onDestroy();
	}
}
