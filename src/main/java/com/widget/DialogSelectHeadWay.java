package com.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import cn.com.prisavel.quanquancheng.R;

import com.bean.CommenBean;
import com.util.HelpTools;

import java.io.File;

/**
 * Head picture source: the camera (request code 1, the shot written to <external storage>/
 * <resId>.jpg) or the gallery (request code 0). The Context must be the Activity that reads the
 * results.
 */
public class DialogSelectHeadWay {

	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	public MyDialog dialog;
	Context mContext;

	public DialogSelectHeadWay(Context mContext) {
		this.mContext = mContext;
	}

	public void createDialog(final CommenBean tempBean) {
		dialog = new MyDialog(mContext, R.layout.dialog_selectheadway);
		dialog.setCancelButton(R.id.tbt_cancel);
		dialog.getView().findViewById(R.id.text_one)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// Without a card the camera keeps the shot, and the result only shows the
						// no-card message.
						if (HelpTools.hasSdcard()) {
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
									.fromFile(new File(Environment
											.getExternalStorageDirectory(),
											tempBean.getResId() + ".jpg")));
						}
						((Activity) mContext).startActivityForResult(intent,
								CAMERA_REQUEST_CODE);
					}
				});
		dialog.getView().findViewById(R.id.text_two)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						((Activity) mContext).startActivityForResult(intent,
								IMAGE_REQUEST_CODE);
					}
				});
		dialog.showDialog();
	}
}
