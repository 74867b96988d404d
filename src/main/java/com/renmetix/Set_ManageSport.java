/*
 * Sets a watch's daily step target, using three preset rows for 1000, 2000 or a custom count
 * entered in a dialog. The current target is fetched on create. Star icons in the matching row are
 * lit to show it, and the custom dialog is prefilled with it. sendData posts a new target and, on
 * success, fetches the target again, so the stars always reflect what the server returns. Both
 * requests identify the watch by the stored "currentWatchId".
 */
package com.renmetix;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.prisavel.quanquancheng.R;

import com.bean.CommenBean;
import com.common.BaseActivity;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.main.MyApp;
import com.util.HelpTools;
import com.util.ParmsJson;
import com.widget.MyDialog;

import java.util.ArrayList;

import task.GetDataByPostTask;

public class Set_ManageSport extends BaseActivity implements
		View.OnClickListener {
	private ImageView img_one_0, img_two_1, img_two_2, img_three_0, img_three_1,
			img_three_2;
	/**
	 * Starts at 3000 until the server reports the real target; it is used to prefill the custom
	 * dialog.
	 */
	private int currentStep = 3000;

	@Override
	public Object getChildView() {
		return R.layout.set_manage_sport;
	}

	/**
	 * Order matters: index 0 is row one, indices 1–2 row two, and 3–5 row three, as
	 * setImageBackground addresses them by index.
	 */
	private ArrayList<ImageView> images = new ArrayList<ImageView>();
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		text_center.setText("运动量管理");

		findViewById(R.id.layout_one).setOnClickListener(this);
		findViewById(R.id.layout_two).setOnClickListener(this);
		findViewById(R.id.layout_three).setOnClickListener(this);

		img_one_0 = (ImageView) findViewById(R.id.img_one_0);
		img_two_1 = (ImageView) findViewById(R.id.img_two_0);
		img_two_2 = (ImageView) findViewById(R.id.img_two_1);
		img_three_0 = (ImageView) findViewById(R.id.img_three_0);
		img_three_1 = (ImageView) findViewById(R.id.img_three_1);
		img_three_2 = (ImageView) findViewById(R.id.img_three_2);

		images.add(img_one_0);
		images.add(img_two_1);
		images.add(img_two_2);
		images.add(img_three_0);
		images.add(img_three_1);
		images.add(img_three_2);
		// Fetching the target on create lights the stars for the stored value.
		getCurrentTarget();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_two:
			sendData("2000");
			break;
		case R.id.layout_one:
			sendData("1000");
			break;
		case R.id.layout_three:
			creatDialog();
			break;
		default:
			break;
		}
	}

	private void creatDialog() {
		final MyDialog dialog = new MyDialog(this, R.layout.dialog_one_edit);
		TextView tbt_left = (TextView) dialog.getView().findViewById(
				R.id.tbt_left);
		// The dialog layout's edit_phone field is used here to hold the step count.
		final EditText edit_step = (EditText) dialog.getView().findViewById(
				R.id.edit_phone);
		((TextView) dialog.getView().findViewById(R.id.text_title))
				.setText("运动量步数设置");
		dialog.setCancelButton(R.id.tbt_right);
		edit_step.setText(String.valueOf(currentStep));
		edit_step.setHint("请输入步数");
		tbt_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an empty field is rejected; otherwise the text is sent as typed.
				if (TextUtils.isEmpty(edit_step.getText())) {
					HelpTools.ShowByStr(Set_ManageSport.this, "请输入步数！");
				} else {
					dialog.dismiss();
					sendData(String.valueOf(edit_step.getText()));
				}
			}
		});
		dialog.showDialog();
	}

	private void sendData(String step) {
		// The first entry is the endpoint URL, and each later entry is a "key,value" pair for the
		// POST task.
		String[] params = new String[] {
				HelpTools.getUrl("configController/setFootSteps"),
				"resId," + HelpTools.getXml("currentWatchId"),
				"footsteps," + step,
				"clientId,"
						+ PushManager.getInstance().getClientid(this),
				"appType," + 1 };
		GetDataByPostTask get = new GetDataByPostTask(
				new task.Callback<Pair<String, String>>() {

					@Override
					public void onFinish(Pair<String, String> t) {
						CommenBean bean = ParmsJson
								.stringToGson(
										t.second,
										new TypeToken<CommenBean>() {
										}.getType());
						// A retCode of 0 means success, and the target is then re-read from the
						// server rather than set locally.
						if (bean != null && bean.getRetCode() == 0) {
							getCurrentTarget();
							HelpTools.ShowByStr(Set_ManageSport.this,
									bean.getRetMsg());
						} else {
							HelpTools.ShowByStr(Set_ManageSport.this,
									"运动量设置失败！");
						}
					}
				}, this);
		get.execute(params);
	}

	/**
	 * Resets all six stars to the unlit image, then lights one row; any value other than 1000 or
	 * 2000, such as a custom 5000, lights the third row.
	 */
	private void setImageBackground(int footSteps) {
		for (int i = 0; i < images.size(); i++) {
			images.get(i).setImageResource(R.drawable.img_has_star_2);
		}
		if (footSteps == 1000) {
			images.get(0).setImageResource(R.drawable.img_has_star);
		} else if (footSteps == 2000) {
			images.get(1).setImageResource(R.drawable.img_has_star);
			images.get(2).setImageResource(R.drawable.img_has_star);
		} else {
			images.get(3).setImageResource(R.drawable.img_has_star);
			images.get(4).setImageResource(R.drawable.img_has_star);
			images.get(5).setImageResource(R.drawable.img_has_star);
		}
	}

	private void getCurrentTarget() {
		String[] params = new String[] {
				HelpTools
						.getUrl("interactiveController/getTodayTargetWatchFootSteps"),
				"resId," + HelpTools.getXml("currentWatchId"),
				"clientId,"
						+ PushManager.getInstance().getClientid(MyApp.getMg()),
				"appType," + 1 };

		GetDataByPostTask get = new GetDataByPostTask(
				new task.Callback<Pair<String, String>>() {

					@Override
					public void onFinish(Pair<String, String> t) {
						CommenBean bean = ParmsJson
								.stringToGson(
										t.second,
										new TypeToken<CommenBean>() {
										}.getType());
						if (bean != null) {
							// For example, a target of 2000 lights the stars at indices 1 and 2;
							// without a parsed bean, the stars and currentStep stay as they were.
							currentStep = bean.getTargetFootStep();
							setImageBackground(currentStep);
						}
					}
				}, this);
		get.execute(params);
	}
}
