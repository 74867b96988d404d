/*
 * Drives the main map screen's data: it registers named handlers with MyApp.getMg() that redraw
 * the child's marker, reload fences or the watch list, and sends every task result back through
 * OnFinishData, which branches on the tag string. On each resume it requests the watch list if
 * isHasData is false, checks the login number, then redraws the marker and watch info. A usable
 * watch list leads to requestInfoData, which asks the main-number question first and only then
 * starts the location, baby info, watch info and fence tasks. The fields isHasData, addView,
 * bFence, marker and markerOptions are shared by these paths.
 */
package com.main;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.tordevio.R;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bean.CommenBean;
import com.bean.FenceBean;
import com.bean.ReceiveMsgBean;
import com.bean.SafeAreaBean;
import com.bean.WatchListBean;
import com.google.gson.reflect.TypeToken;
import com.task.data.BabyInfoTask;
import com.task.data.IsMainNumberTask;
import com.task.data.LocationTask;
import com.task.data.OnfinishDataListener;
import com.task.data.SafeAreaTask;
import com.task.data.VerifyUserTask;
import com.task.data.WatchInfoTask;
import com.task.data.WatchListTask;
import com.task.receive.PushReceiver;
import com.util.HelpTools;
import com.util.ParmsJson;
import com.util.PlaySound;
import com.util.ShowFence;
import com.widget.DialogAddWatch;
import com.widget.DialogSelectBaby;

public class Main_DataModel extends Main_View implements OnfinishDataListener {

	@Override
	public void onDataModel() {

		// With a bound device the spinner opens baby selection; without one it offers the
		// add-watch dialog instead.
		findViewById(R.id.layout_spinner).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (HelpTools.checkIsHasDevice(true)) {
							new DialogSelectBaby(Main_DataModel.this)
									.createDialog();
						} else {
							// A new add-watch dialog is built only when none exists or the last
							// one is no longer showing, so repeated taps never stack dialogs.
							if (addView == null
									|| !addView.dialog.dg.isShowing()) {
								addView = new DialogAddWatch(
										Main_DataModel.this);
								addView.show();
							}
						}
					}

				});

		MyApp.getMg().setHandler("newVoiceData", new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				moveTargetPosition();
			};
		});
		MyApp.getMg().setHandler("babyLocation", new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				moveTargetPosition();
			};
		});

		MyApp.getMg().setHandler("updateFence", new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				new SafeAreaTask(Main_DataModel.this, Main_DataModel.this)
						.start("fenceList",
								HelpTools.getXml("currentWatchId"));
			};
		});

		// isHasData is cleared before the list request so the allWatchList branch of OnFinishData
		// decides it again for the newly selected baby.
		MyApp.getMg().setHandler("updateSelectBaby", new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				isHasData = false;
				new WatchListTask(Main_DataModel.this, Main_DataModel.this)
						.start("allWatchList", true);
				moveTargetPosition();
			};
		});
		
		// The bluetooth, SOS and fence alarm keys all lead to the same createDialog call.
		MyApp.getMg().setHandler("noticeBlueTooth", new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				createDialog();
			};
		});
		
		MyApp.getMg().setHandler("sosAlarm", new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				createDialog();
			};
		});
		
		MyApp.getMg().setHandler("fenceAlarm", new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				createDialog();
			};
		});
	}

	/**
	 * The four follow-up tasks start only after IsMainNumberTask returns a non-null bean, and
	 * isMainNumber is stored before any of them starts; a null bean shows a network error and
	 * starts nothing.
	 */
	private void requestInfoData() {
		new IsMainNumberTask(this, new OnfinishDataListener() {	
			@Override
			public void OnFinishData(String tag, Object beanData) {
				CommenBean bean = (CommenBean)beanData;
				if(bean==null){
					HelpTools.ShowByStr(Main_DataModel.this, "网络问题，请稍后再试！");
				}else{
					HelpTools.insertXml("isMainNumber", bean.getIsWatchGuardian());
					new LocationTask(Main_DataModel.this, Main_DataModel.this).start("babyLocation", true);
					new BabyInfoTask(Main_DataModel.this, Main_DataModel.this)
						.start("babyInfo", HelpTools.getXml("currentWatchId"));
					new WatchInfoTask(Main_DataModel.this, Main_DataModel.this).start(
							"currentWatchInfo", true,
							HelpTools.getXml("currentWatchId"));
					new SafeAreaTask(Main_DataModel.this, Main_DataModel.this).start(
							"fenceList",
							HelpTools.getXml("currentWatchId"));
				}
			}
		}).start("", HelpTools.getXml("currentWatchId"));

	}

	@Override
	public void OnFinishData(String tag, Object beanData) {
		// A null result resets isHasData only while checkNet() is true. A result counts as usable
		// only with retCode 0 and a non-empty list; retCode 0 with an empty list still clears the
		// user info and prompts to add a watch.
		if ("allWatchList".equals(tag)) {
			WatchListBean bean = (WatchListBean) beanData;
			if (bean == null) {
				if (checkNet())
					isHasData = false;
			} else {
				if (bean.getRetCode() == 0
						&& bean.getRelateRes().size() != 0) {
					HelpTools.insertXml("IsHasDevice", "2");
					// isHasData is set only while the app is in the foreground, so a background
					// result leaves the next onResume to fetch the list again.
					if (HelpTools.isAppOnForeground()) {
						isHasData = true;
					}

					requestInfoData();
				} else {
					isHasData = false;
					HelpTools.clearUserInfo();
					if (addView == null || !addView.dialog.dg.isShowing()) {
						addView = new DialogAddWatch(
								Main_DataModel.this);
						addView.show();
					}
				}
			}
		} else if ("babyLocation".equals(tag)) {
			// Only the server message is shown here; this branch does not move the marker.
			CommenBean bean = (CommenBean) beanData;
			if (bean != null) {

				HelpTools.ShowByStr(Main_DataModel.this, bean.getRetMsg());
			}
		} else if ("currentWatchInfo".equals(tag)) {
			// beanData is ignored; updateWatchInfo reads the stored currentWatchInfo value
			// instead.
			updateWatchInfo();
		} else if ("fenceList".equals(tag)) {
			// A null result keeps the existing fences; otherwise the old markers are removed
			// before bFence is replaced, so the overlays never pile up.
			SafeAreaBean b = (SafeAreaBean) beanData;
			if (b != null) {
				if (bFence != null) {
					bFence.removeAllMarkers();
				}
				bFence = new ShowFence(aMap);
				bFence.setFenceBeans(b.getFenceList());
				bFence.showFenceList();
			}
		} else if ("isExistCurrentPhone".equals(tag)) {
			CommenBean bean = (CommenBean) beanData;
			if (bean != null) {
				// retCode 0 sends the user back to login; any other code refreshes the list under
				// the tag updateWatchList, which no branch here handles.
				if (bean.getRetCode() == 0) {
					HelpTools.ShowByStr(Main_DataModel.this, "您的手机号已经被解绑，需要联系监护人重新绑定！");
					HelpTools.skipLogin(this);
				}else{
					new WatchListTask(Main_DataModel.this, Main_DataModel.this)
					.start("updateWatchList", true);
				}
			}
		}

	}

	/**
	 * change the target position marker
	 */
	private void moveTargetPosition() {
		// Without network the head image and marker are left as they are.
		if (!checkNet())
			return;
		Bitmap bm = HelpTools.getBitmapByResId(HelpTools.getXml("currentWatchId"));
		if (bm != null)
			img_head.setImageBitmap(bm);
		else
			img_head.setImageResource(cn.com.prisavel.quanquancheng.R.drawable.default_head);

		final ReceiveMsgBean bean = HelpTools.getLastBean();
		// A latitude or longitude of 0 or below counts as no position: for example (0, 116.4)
		// returns here with the old marker untouched.
		if (bean.getLatitude() <= 0 || bean.getLongitude() <= 0)
			return;
		// One MarkerOptions is reused, and its icon and position are overwritten on every call.
		if (markerOptions == null)
			markerOptions = new MarkerOptions();
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(HelpTools
				.getRoundedCornerBitmap(this, HelpTools.getXml("currentWatchId"))));
		LatLng latLng = new LatLng(bean.getLatitude(), bean.getLongitude());
		markerOptions.position(latLng);
		markerOptions.title("");

		// The adapter is replaced on each call and captures the current bean. A marker with no
		// object gets the child's address, name and record time; a marker carrying a FenceBean
		// gets the fence's details.
		aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker m) {
				View bigView = LayoutInflater.from(Main_DataModel.this)
						.inflate(cn.com.prisavel.quanquancheng.R.layout.marker_babinfo, null);
				TextView text_address = (TextView) bigView
						.findViewById(cn.com.prisavel.quanquancheng.R.id.text_address);
				TextView text_time = (TextView) bigView
						.findViewById(cn.com.prisavel.quanquancheng.R.id.text_time);
				TextView text_name = (TextView) bigView
						.findViewById(cn.com.prisavel.quanquancheng.R.id.text_name);

				if (m.getObject() == null) {
					HelpTools.showAddress(Main_DataModel.this,
							bean.getLatitude(), bean.getLongitude(),
							text_address);
					text_name.setText("宝贝："
							+ HelpTools.getXml("currentWatchName"));
					text_time.setText(bean.getRecordTime());
				} else {
					FenceBean fenceBean = (FenceBean) m.getObject();
					HelpTools.showAddress(Main_DataModel.this,
							fenceBean.getLatitude(), fenceBean.getLongitude(),
							text_address);
					text_name.setText("围栏名称：" + fenceBean.getFenceName());
					// A state of 0 shows the disabled label; any other value shows the enabled
					// one.
					text_time.setText("状态："
							+ (fenceBean.getState() == 0 ? "未启用" : "已启用"));
				}
				return bigView;
			}

			@Override
			public View getInfoContents(Marker m) {
				// Returning null here is fine because getInfoWindow already supplies the whole
				// window view.
				return null;
			}
		});
		aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker m) {
				m.hideInfoWindow();
			}
		});

		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng point) {
				if (bFence != null)
					bFence.hideAllInfoWin();
			}
		});
		// The previous marker is removed first, so only one child marker is on the map.
		if (marker != null)
			marker.remove();
		marker = aMap.addMarker(markerOptions);

		// Centers on the child at zoom 18, with tilt 0 and bearing 0.
		changeCamera(CameraUpdateFactory
				.newCameraPosition(new CameraPosition(latLng, 18, 0, 0)));
		// The info window opens by itself only when PushReceiver.isHasVoice is set.
		if (PushReceiver.isHasVoice)
			marker.showInfoWindow();
	}

	private void updateWatchInfo() {
		// A null parse result shows the placeholder text and leaves the name and head image
		// unchanged.
		CommenBean bind = ParmsJson
				.stringToGson(HelpTools.getXml("currentWatchInfo"),
						new TypeToken<CommenBean>() {
						}.getType());
		if (bind != null) {
			text_info.setText("电量:"
					+ HelpTools.getBatteryInfo(this, bind.getBattery()) + " "
					+ "运动量:" + bind.getFootsteps() + "步");
			Bitmap bm = HelpTools.getBitmapByResId(HelpTools.getXml("currentWatchId"));
			if (bm != null) {
				img_head.setImageBitmap(bm);
			}
			String state = null;
			// An online value of 1 gives the online suffix and any other value the power-off
			// suffix; an empty stored name blanks the label without a suffix.
			if (bind.getIsOnline() == 1) {
				state = "(在线)";
			} else {
				state = "(关机)";
			}
			String name = HelpTools.getXml("currentWatchName");
			text_babyName.setText(TextUtils.isEmpty(name) ? "" : name + state);
		} else {
			text_info.setText("当前暂无信息");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!isHasData && checkNet()) {
			new WatchListTask(this, this).start("allWatchList",
					true);
		}

		// Unlike the list request, the phone check runs on every resume whether data exists or
		// not.
		new VerifyUserTask(this, this).start("isExistCurrentPhone", HelpTools.getXml("loginNumber"));

		moveTargetPosition();
		updateWatchInfo();
		// Any sound still playing is stopped once the screen is back in front.
		PlaySound.getIntence().stop();
	}

	@Override
	protected void onDestroy() {
		// The bluetooth handler reference is dropped before the superclass teardown.
		handlerBlueTooth = null;
		super.onDestroy();
	}

}
