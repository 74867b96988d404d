/*
 * Shows a device's profile (name, birthday, sex, grade, phone number and location upload interval)
 * and lets the user edit each field and the avatar. The device is identified by the "resId" value
 * in the start bundle. BabyInfoTask reports the profile through OnFinishData with the "babyInfo"
 * tag, which fills the views, caches the bean and wires one edit dialog per row. The dialogs
 * report edits back through OnFinishData with "update…" tags, which refresh both the view and the
 * cached bean. Picked or captured images go to a crop activity, and the cropped bitmap is saved as
 * resId.jpg and reloaded into img_head.
 */
package com.renmetix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prisavel.quanquancheng.R;

import com.bean.CommenBean;
import com.common.BaseActivity;
import com.task.data.BabyInfoTask;
import com.task.data.OnfinishDataListener;
import com.util.HelpTools;
import com.util.MyConfig;
import com.widget.CircleImageView;
import com.widget.DialogChangeGrade;
import com.widget.DialogChangeName;
import com.widget.DialogChangePhone;
import com.widget.DialogChangeSex;
import com.widget.DialogChangeUpdateTime;
import com.widget.DialogSelectBirthday;
import com.widget.DialogSelectHeadWay;

import java.io.File;

import util.OnlyYouHelpMe;

public class Set_MageEquipment_Details extends BaseActivity implements
		OnfinishDataListener {
	/**
	 * Avatar view, reloaded from the saved image on every resume and after each crop.
	 */
	public CircleImageView img_head;
	TextView text_babyName, text_birthday, text_sex, text_grade, text_phone,
			text_updateFrequency;
	/**
	 * Null until the "babyInfo" result arrives, which is why every update branch checks it before
	 * writing.
	 */
	CommenBean bean;

	@Override
	public Object getChildView() {
		return R.layout.set_mage_details;
	}

	/**
	 * Request codes that onActivityResult switches on: 0 for a picked image, 1 for a camera
	 * capture and 200 for the crop this class starts.
	 */
	private final int IMAGE_REQUEST_CODE = 0;
	private final int CAMERA_REQUEST_CODE = 1;
	private final int RESULT_CROP_CODE = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		text_center.setText("设备管理");
		initView();
		// The "babyInfo" tag is what OnFinishData matches to fill the views.
		new BabyInfoTask(this, this).start("babyInfo",
				rootBundle.getString("resId"));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume shows an avatar saved while another screen was open; a null
		// bitmap leaves the current image in place.
		Bitmap bm = HelpTools.getBitmapByResId(rootBundle.getString("resId"));
		if (bm != null) {
			img_head.setImageBitmap(bm);
		}
	}

	private void initView() {
		img_head = (CircleImageView) findViewById(R.id.img_head);
		text_babyName = (TextView) findViewById(R.id.text_babyName);
		text_birthday = (TextView) findViewById(R.id.text_birthday);
		text_sex = (TextView) findViewById(R.id.text_sex);
		text_grade = (TextView) findViewById(R.id.text_grade);
		text_phone = (TextView) findViewById(R.id.text_phone);
		text_updateFrequency = (TextView) findViewById(R.id.text_updateFrequency);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				if (HelpTools.hasSdcard()) {
					// For a camera result the photo is expected at the external storage root under
					// resId.jpg, so that file is what gets cropped.
					File tempFile = new File(Environment
							.getExternalStorageDirectory()
							+ java.io.File.separator
							+ rootBundle.getString("resId") + ".jpg");
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！",Toast.LENGTH_LONG)
							.show();
				}
				break;
			case RESULT_CROP_CODE:
				// The cropped image arrives in the intent extras because startPhotoZoom sets
				// return-data to true.
				getImageToView(data);
				break;
			}
		}
	}

	/**
	 * 裁剪图片方法实现
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setData(uri);
		intent.setType("image/*");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// 是否保留比例
		intent.putExtra("scale", true);
		// 设置是否启用人脸识别
		intent.putExtra("noFaceDetection", true);
		// 剪裁的是Bitmap 设置为true的话就是剪裁完返回Bitmap
		intent.putExtra("return-data", true);
		// 设置输出的格式
		intent.putExtra("outputFormat", "jpg");
		// The crop result comes back with RESULT_CROP_CODE, so onActivityResult hands it to
		// getImageToView.
		startActivityForResult(intent, RESULT_CROP_CODE);
	}

	/**
	 * Reads the cropped bitmap from the "data" extra, deletes any existing resId.jpg under
	 * MyConfig.path, saves the new bitmap under that name, and then shows the image freshly loaded
	 * by resId; a missing extra or bitmap does nothing.
	 */
	private void getImageToView(Intent data) {
		String imgName = rootBundle.getString("resId") + ".jpg";
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (photo != null) {
				File picture = new File(MyConfig.path, imgName);
				if (picture.exists()) {
					picture.delete();
				}
				OnlyYouHelpMe.saveImege(imgName, photo);
				// The bitmap is recycled after saving and must not be used again; the view shows
				// the separately loaded copy instead.
				photo.recycle();
				Bitmap bm = HelpTools.getBitmapByResId(rootBundle
						.getString("resId"));
				if (bm != null) {
					img_head.setImageBitmap(bm);
				}
			}
		}
	}

	// 手表号码,头像信息,幼儿姓名,幼儿等级,性别,出生年月日,上传频率,手机号码
	@Override
	public void OnFinishData(String tag, Object beanData) {
		if ("babyInfo".equals(tag)) {
			bean = (CommenBean) beanData;
			// Setting resId on the bean lets the dialogs that receive it know which device to
			// change.
			bean.setResId(rootBundle.getString("resId"));
			text_babyName.setText(bean.getName());
			text_birthday.setText(bean.getBirthday());
			// Sex 0 is shown as male, and any other value as female.
			text_sex.setText(bean.getSex() == 0 ? "男" : "女");
			text_grade.setText(HelpTools.getGradeInfo(this,bean.getGrade()));
			text_phone.setText(bean.getSubsNumber());
			text_updateFrequency.setText(String.valueOf(bean
					.getLocateInterval()) + "分钟");

			// Row click listeners are registered only here, so the rows respond only after the
			// profile has loaded, and every dialog edits the same cached bean.
			findViewById(R.id.layout_changeHead).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							new DialogSelectHeadWay(
									Set_MageEquipment_Details.this)
									.createDialog(bean);
						}
					});
			findViewById(R.id.layout_babyName).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							new DialogChangeName(
									Set_MageEquipment_Details.this)
									.createDialog(bean);
						}
					});

			findViewById(R.id.layout_birthday).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new DialogSelectBirthday(
									Set_MageEquipment_Details.this)
									.createDialog(bean);
						}
					});
			findViewById(R.id.layout_sex).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new DialogChangeSex(
									Set_MageEquipment_Details.this)
									.createDialog(bean);
						}
					});
			findViewById(R.id.layout_grade).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new DialogChangeGrade(
									Set_MageEquipment_Details.this)
									.createDialog(bean);
						}
					});
			findViewById(R.id.layout_phone).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only the main (guardian) account may change the watch number; other
							// accounts get a message instead.
							if (HelpTools.checkCurrentIsMainNumber()) {
								new DialogChangePhone(
										Set_MageEquipment_Details.this)
										.createDialog(bean);
							} else {
								HelpTools
										.ShowByStr(
												Set_MageEquipment_Details.this,
												"仅有监护人账号才可以设置手表号码！");
							}
						}
					});
			findViewById(R.id.layout_updateFrequency).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new DialogChangeUpdateTime(
									Set_MageEquipment_Details.this)
									.createDialog(bean);
						}
					});
		} else if ("updateName".equals(tag)) {
			// Each update tag carries the new value from a dialog; the view is refreshed even when
			// the bean has not loaded yet.
			text_babyName.setText(String.valueOf(beanData));
			if (bean != null) {
				bean.setName(String.valueOf(beanData));
			}
		} else if ("updateBirthday".equals(tag)) {
			text_birthday.setText(String.valueOf(beanData));
			if (bean != null) {
				bean.setBirthday(String.valueOf(beanData));
			}
		} else if ("updateSex".equals(tag)) {
			// The value is parsed from its string form, so a non-numeric value throws
			// NumberFormatException.
			int sex = Integer.valueOf(String.valueOf(beanData));
			text_sex.setText(sex == 0 ? "男" : "女");
			if (bean != null) {
				bean.setSex(sex);
			}
		} else if ("updateGrade".equals(tag)) {
			int grade =  Integer.valueOf(String.valueOf(beanData));
			text_grade.setText(HelpTools.getGradeInfo(this,grade));
			if (bean != null) {
				bean.setGrade(grade);
			}
		} else if ("updatePhone".equals(tag)) {
			String phone =  String.valueOf(beanData);
			text_phone.setText(phone);
			if (bean != null) {
				bean.setSubsNumber(phone);
			}
		} else if ("updateTime".equals(tag)) {
			int time = Integer.valueOf(String.valueOf(beanData));
			// For example, an interval of 5 is shown as "5分钟".
			text_updateFrequency.setText(String.valueOf(time) + "分钟");
			if (bean != null) {
				bean.setLocateInterval(time);
			}
		}
	}
}
