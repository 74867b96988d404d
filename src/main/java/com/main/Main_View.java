/*
 * Abstract home-screen activity that hosts a map, a title bar with a settings button, three
 * checkbox menu buttons, and a repeating check of the watch Bluetooth link. onCreate wires the
 * views and calls init, which sets up the map and menu listeners and registers a shared
 * "setUnCheckRg" handler in MyApp. It then calls the subclass's onDataModel and starts
 * handlerBlueTooth, which re-posts itself every 2000 ms. Public static fields (mainInstance,
 * isCurrentView, isHasData, blueToothState) expose screen and link state, and the lifecycle
 * callbacks forward to the MapView and reset these fields. Turning the watch Bluetooth on or off
 * posts to "configController/setBlueTooth", and isHasCloseWatchBlue links the poll, that server
 * call and the phone's Bluetooth settings screen.
 */
package com.main;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.prisavel.quanquancheng.R;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bean.CommenBean;
import com.common.BaseActivity;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.renmetix.Setting;
import com.task.receive.HomeWatcherReceiver;
import com.update.UpdateNewApk;
import com.util.HelpTools;
import com.util.ParmsJson;
import com.util.PlaySound;
import com.util.ShowFence;
import com.widget.CircleImageView;
import com.widget.DialogAddWatch;
import com.widget.DialogNotice;
import com.widget.MenuOne;
import com.widget.MenuTwo;
import com.widget.MyDialog;

import task.GetDataByPostTask;

import util.OnlyTools;

/**
 * Subclasses supply onDataModel, which runs only after the views, map and menus are ready.
 */
public abstract class Main_View extends BaseActivity implements LocationSource,
	AMapLocationListener, OnClickListener {
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this instance, so a
	 * newer instance's reference survives an older one's destruction.
	 */
	public static Main_View mainInstance = null;
	/**
	 * True between onResume and onPause.
	 */
	public static Boolean isCurrentView = false;
	/**
	 * This class only ever writes false here, in onDestroy and on the first back press.
	 */
	public static Boolean isHasData = false;
	/**
	 * The poll sets this to 1 while connected and back to 0 after a drop or a successful close.
	 */
	public static int blueToothState = 0;// 是否连接手表蓝牙，0表示未开启，1表示已开启（此蓝牙不同于手机自带的蓝牙设置）
	// 我的地图相关
	public AMap aMap;// 地图类
	private MapView mapView; // 地图控件
	/**
	 * Reused by createDialog so that a second alarm dialog is not stacked over one already
	 * showing.
	 */
	protected MyDialog dialogNotice = null;

	/**
	 * Assigned in activate and nulled in deactivate; location fixes are forwarded only while it is
	 * set.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Created lazily in activate, then destroyed and nulled in deactivate so the next activate
	 * builds a fresh one.
	 */
	private LocationManagerProxy mAMapLocationManager;

	public MarkerOptions markerOptions;
	public Marker marker;

	// 我的视图属性
	public DialogAddWatch addView;
	public CircleImageView img_head;
	public TextView text_babyName, text_info;

	// 我的菜单设置
	private MenuOne menuOne;
	private MenuTwo menuTwo;
	/**
	 * Null-checked on every map touch before its info windows are hidden.
	 */
	public ShowFence bFence;

	public Object getChildView() {
		return R.layout.home_main;
	}

	@Override
	protected void onCreate(Bundle mBundle) {
		super.onCreate(mBundle);
		mainInstance = this;
		// The push SDK is initialized only when no client id exists yet; that client id is sent
		// with every setBlueTooth request.
		if (PushManager.getInstance().getClientid(this) == null) {
			PushManager.getInstance().initialize(this.getApplicationContext());
		}
		OnlyTools.creatFilePath(this);
		new UpdateNewApk(this).checkNewVersion(false);

		// Replaces the centred title text with the home_header layout.
		layout_title.removeView(text_center);
		layout_title.addView(LayoutInflater.from(this).inflate(
				R.layout.home_header, null));

		// Makes the right title button a 30 dp square with an 8 dp right margin.
		int magDp = HelpTools.Dp2Px(this, 30);
		android.widget.LinearLayout.LayoutParams lp_text_right = new android.widget.LinearLayout.LayoutParams(
				magDp, magDp);
		lp_text_right.rightMargin = HelpTools.Dp2Px(this, 8);
		text_right.setLayoutParams(lp_text_right);
		text_right.setBackgroundResource(R.drawable.bt_menu);
		text_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				startActivity(new Intent(Main_View.this, Setting.class));
			}
		});

		text_babyName = (TextView) findViewById(R.id.text_babyName);
		text_info = (TextView) findViewById(R.id.text_info);
		img_head = (CircleImageView) findViewById(R.id.img_head);
		mapView = (MapView) findViewById(R.id.map);
		// The MapView must receive the saved bundle before init calls getMap.
		mapView.onCreate(mBundle);

		// init must run before onDataModel so that aMap and the menus exist; the Bluetooth poll
		// starts last.
		init();
		onDataModel();
		handlerBlueTooth.sendEmptyMessage(1);

	}

	private void init() {
		text_left.setVisibility(View.INVISIBLE);

		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		findViewById(R.id.menu0).setOnClickListener(this);
		findViewById(R.id.menu1).setOnClickListener(this);
		findViewById(R.id.menu2).setOnClickListener(this);

		menuOne = ((MenuOne) findViewById(R.id.layout_menu_one));
		menuTwo = ((MenuTwo) findViewById(R.id.layout_menu_two));

		// Lets other screens clear all three menu checkboxes; MyApp.setHandler replaces any
		// handler left under this key by an earlier instance.
		MyApp.getMg().setHandler("setUnCheckRg", new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				setUnCheckRg(-1);
			}
		});

		findViewById(R.id.img_help).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						new DialogNotice(Main_View.this) {
							public void setParams(String title, String content,
									String positiveContent, String negative) {
																super.setParams(
																		"帮助提醒：",
																		"\t\t宝贝头像所在位置就是宝贝当前所处的位置，您可点击头像查看具体的位置信息。如您的宝贝当前处于室外环境，手表将会采用卫星定位技术，定位位置与实际位置基本不会有偏差；如您的宝贝当前处于室内环境，手表采用的基站+wifi定位技术将会有20-80米的偏差范围。",
																		"我知道了",
																		null);
												}
											// The help dialog has only a confirm button, so the
											// click needs no action.
											public void onclick(Boolean isPositive) {

												}
										}.show();

									}
								});
	}

	abstract void onDataModel();

	private void setUpMap() {
		// Makes this activity the map's location source, so the map drives activate and
		// deactivate.
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		// 关闭定位图层
		aMap.setMyLocationEnabled(false);
		// 设置定位类型
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		// Any touch on the map hides the marker's info window and all fence info windows.
		aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent event) {
				if (marker != null && marker.isInfoWindowShown())
					marker.hideInfoWindow();
				if (bFence != null)
					bFence.hideAllInfoWin();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		isCurrentView = true;
		// Registers a fresh receiver on every resume; onPause unregisters it.
		registerHomeKeyReceiver(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops location updates while the screen is not visible.
		deactivate();

		if (menuOne != null)
			menuOne.setVisibility(View.GONE);
		if (menuTwo != null)
			menuTwo.setVisibility(View.GONE);
		// Leaves no menu checkbox checked when the user returns.
		setUnCheckRg(-1);
		isCurrentView = false;
		unregisterHomeKeyReceiver(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		isHasData = false;
		if (mainInstance == this)
			mainInstance = null;
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * The platform LocationListener callbacks are empty; only AMapLocation fixes are used.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mListener != null && amapLocation != null) {
			// Error code 0 is forwarded to the map; any other code is only logged.
			if (amapLocation.getAMapException().getErrorCode() == 0) {

				mListener.onLocationChanged(amapLocation);
			} else {
				Log.e("AmapErr", "Location ERR:"
						+ amapLocation.getAMapException().getErrorCode());
			}
		}
	}

	public void changeCamera(CameraUpdate update) {
		// Animates over 1000 ms with no completion callback.
		aMap.animateCamera(update, 1000, null);
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);

		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			// Updates are removed before the proxy is destroyed.
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onClick(View v) {
		// Any open menu is closed first, so tapping one menu button closes the other menu.
		hideMenu();
		// A CheckBox toggles before its click listener runs, so isChecked is the new state; a tap
		// that unchecks does nothing beyond hideMenu.
		boolean isCheck = ((CheckBox) v).isChecked();
		if (isCheck) {
			switch (v.getId()) {
			case R.id.menu0:
				// Shows the menu only when it is fully GONE, and unchecks the other two buttons
				// while leaving this one checked.
				if (menuOne.getVisibility() == View.GONE) {
					setUnCheckRg(v.getId());
					menuOne.showMenu();
				}
				break;
			case R.id.menu1:
				if (menuTwo.getVisibility() == View.GONE) {
					setUnCheckRg(v.getId());
					menuTwo.showMenu();
				}
				break;
			case R.id.menu2:
				// A result of 1 offers to disconnect; any other value explains the feature and
				// offers to enable it.
				if (HelpTools.checkIsConnectBlueTooth() == 1)
					CreateDialogHasBlueTooth();
				else {
					new DialogNotice(Main_View.this) {

						public void setParams(String title, String content,
								String positiveContent, String negative) {

							super.setParams(
									"温馨提示：",
									"\t\t当您与孩子一同出行，在公园、商场等公共场所，通过蓝牙连接开启近身防丢功能后，当孩子与您超出安全距离，手机及手表均会立刻发出警报提示。",
									"开启", "取消");
						}

						public void onclick(Boolean isPositive) {
							if (isPositive) {
								openBlueTooth();
							}

						}
					}.show();

				}
				// menu2 behaves as a push button: once its dialog is up, all three checkboxes are
				// cleared.
				setUnCheckRg(-1);
				break;
			default:
				break;
			}
		}

	}

	// 隐藏菜单
	public void hideMenu() {
		if (menuOne != null && menuOne.getVisibility() == View.VISIBLE)
			menuOne.closeMenu();
		if (menuTwo != null && menuTwo.getVisibility() == View.VISIBLE)
			menuTwo.closeMenu();
	}

	// 全部设置为uncheck状态，当前选择的设置
	public void setUnCheckRg(int id) {
		// For example, id menu1 unchecks menu0 and menu2 and leaves menu1 as it is; -1 or any
		// unknown id unchecks all three.
		if (id == R.id.menu0) {
			((CheckBox) findViewById(R.id.menu1)).setChecked(false);
			((CheckBox) findViewById(R.id.menu2)).setChecked(false);
		} else if (id == R.id.menu1) {
			((CheckBox) findViewById(R.id.menu0)).setChecked(false);
			((CheckBox) findViewById(R.id.menu2)).setChecked(false);
		} else if (id == R.id.menu2) {
			((CheckBox) findViewById(R.id.menu0)).setChecked(false);
			((CheckBox) findViewById(R.id.menu1)).setChecked(false);
		} else {
			((CheckBox) findViewById(R.id.menu0)).setChecked(false);
			((CheckBox) findViewById(R.id.menu1)).setChecked(false);
			((CheckBox) findViewById(R.id.menu2)).setChecked(false);
		}
	}

	// 当已经连接蓝牙的时候点击按钮弹框
	public void CreateDialogHasBlueTooth() {
		new DialogNotice(Main_View.this) {
			public void setParams(String title, String content,
					String positiveContent, String negative) {
				super.setParams("提示：", "当前已经连接手表蓝牙，是否退出当前连接？", "退出",
						"取消");
			}
			public void onclick(Boolean isPositive) {
				if (isPositive) {
					closeBlueTooth();
				}
			}
		}.show();

	}

	private void closeBlueTooth() {
		// The first element is the URL and each later one is a "name,value" pair; it differs from
		// openBlueTooth only in sending type 0 instead of 1.
		String[] parmars = {
				HelpTools.getUrl("configController/setBlueTooth"),
				"resId," + HelpTools.getXml("currentWatchId"), "type,0",
				"clientId," + PushManager.getInstance().getClientid(this),
				"appType," + 1 };
		new GetDataByPostTask(
				new task.Callback<Pair<String, String>>() {

					@Override
					public void onFinish(Pair<String, String> t) {

						CommenBean bean = ParmsJson.stringToGson(
								t.second, new TypeToken<CommenBean>() {
								}.getType());
						// Only retCode 0 counts. On success the phone adapter is disabled and
						// isHasCloseWatchBlue is set so the poll does not request a close again;
						// on a null or failed result nothing is shown.
						if (bean != null && bean.getRetCode() == 0) {
							HelpTools.ShowByStr(Main_View.this, "手表蓝牙已正常断开！");
							BluetoothAdapter.getDefaultAdapter().disable();
							blueToothState = 0;
							isHasCloseWatchBlue = true;
						}

					}
				}, this).execute(parmars);
	}

	private void openBlueTooth() {
		String[] parmars = {
				HelpTools.getUrl("configController/setBlueTooth"),
				"resId," + HelpTools.getXml("currentWatchId"), "type,1",
				"clientId," + PushManager.getInstance().getClientid(this),
				"appType," + 1 };
		new GetDataByPostTask(
				new task.Callback<Pair<String, String>>() {
					@Override
					public void onFinish(Pair<String, String> t) {

						CommenBean bean = ParmsJson.stringToGson(
								t.second, new TypeToken<CommenBean>() {
								}.getType());
						// A null bean shows a failure toast. retCode 0 opens the system Bluetooth
						// settings with request code 1, which onActivityResult handles. Any other
						// code shows the server's message.
						if (bean == null) {
							HelpTools.ShowByStr(Main_View.this, "手表蓝牙设置失败");
						} else if (bean.getRetCode() == 0) {
							startActivityForResult(new Intent(
									Settings.ACTION_BLUETOOTH_SETTINGS), 1);
							HelpTools.ShowByStr(Main_View.this, "手表蓝牙已经打开，等待适配···");
							// 确定蓝牙已经开启后再打开手机的蓝牙设置界面
						} else {
							HelpTools.ShowByStr(Main_View.this, bean
									.getRetMsg());
						}
					}
				}, this).execute(parmars);
	}

	// 手机蓝牙设置界面后续监听
	Handler handlerBlueTooth = new Handler() {
		// Runs every 2000 ms. If a connection was seen earlier (flag false) and the phone adapter
		// is now off, it asks the server to close the watch Bluetooth. It then reads the link:
		// connected sets state 1; a drop from state 1 plays the alarm once and resets to 0. For
		// example, with state 1, a poll that reads not connected sounds the alarm and sets 0, and
		// later polls only log.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (!isHasCloseWatchBlue) {
				// 当曾经监听到蓝牙打开，而此时监听到蓝牙关闭，则关闭手表蓝牙
				if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
					closeBlueTooth();
					isHasCloseWatchBlue = true;
				}
			}
			if (handlerBlueTooth != null) {
				if (HelpTools.checkIsConnectBlueTooth() == 1) {
					isHasCloseWatchBlue = false;
					blueToothState = 1;
					Log.d("blueTooth", "蓝牙已经处于连接状态");
				} else {
					if (blueToothState == 1
							&& HelpTools.checkIsConnectBlueTooth() != 1) {
						PlaySound.getIntence().play();
						HelpTools.ShowByStr(Main_View.this, "紧急通告，当前蓝牙断掉了···");
						blueToothState = 0;
						Log.d("blueTooth", "，蓝牙断开了···");
					} else {
						if (blueToothState == 0) {
							Log.d("blueTooth", "蓝牙未开启，正常检测中···");
						}
					}
				}

				// Re-posting here is what keeps the check looping.
				handlerBlueTooth.sendEmptyMessageDelayed(1, 2000);
			}
		};
	};
	// 手机蓝牙的监听标动值
	private Boolean isHasCloseWatchBlue = true;

	/**
	 * Request code 1 is the return from the settings screen opened by openBlueTooth; if the phone
	 * adapter is still off, the watch Bluetooth is closed again.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 监听手机蓝牙设置界面是否打开
		if (requestCode == 1) {
			// 检查手机是否开启蓝牙
			if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
				closeBlueTooth();
				isHasCloseWatchBlue = true;
			}
		}

	}

	// 监听系统的按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. A second press within 2000 ms of the first sends the user to
		// the home screen instead of finishing; other keys go to the default handling.
		boolean isHasDispathKeyEvent = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.isExit) {
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);
			} else {
				this.isExit = true;
				isHasData = false;
				// The "press again" toast appears only when MyApp's first-app flag is true.
				if (MyApp.getMg().getIsFirstApp()) {
					HelpTools.ShowByStr(Main_View.this, "再按一次程序进入后台!");
				}
				
				// With no saved login number or watch id, the first back press finishes this
				// screen.
				if(HelpTools.getXml("loginNumber") == null || HelpTools.getXml("currentWatchId") == null){
					finish();
				}
				// mHandler clears isExit after 2000 ms, which ends the double-press window.
				mHandler.sendEmptyMessageDelayed(0, 2000);
				isHasDispathKeyEvent = true;
			}
		} else {
			isHasDispathKeyEvent = super.onKeyDown(keyCode, event);
		}
		return isHasDispathKeyEvent;
	}

	/**
	 * True only during the 2000 ms window after a first back press.
	 */
	private boolean isExit = false;

	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Main_View.this.isExit = false;
		}
	};

	/**
	 * Builds the alarm dialog only when none is showing; its button dismisses the dialog and stops
	 * the sound that the poll starts on a drop.
	 */
	public void createDialog() {
		if (dialogNotice == null || !dialogNotice.isShow()) {
			dialogNotice = new MyDialog(Main_View.this, R.layout.dialog_exit);
			// Hides the right button, leaving a single acknowledge button.
			dialogNotice.getView().findViewById(R.id.tbt_right).setVisibility(
					View.GONE);
			TextView text_title = (TextView) dialogNotice.getView()
					.findViewById(R.id.text_title);
			TextView text_notice = (TextView) dialogNotice.getView()
					.findViewById(R.id.text_notice);
			text_notice.setText("点击按钮停止警报声音！");
			TextView tbt_left = (TextView) dialogNotice.getView()
					.findViewById(R.id.tbt_left);
			text_title.setText("提醒：");
			tbt_left.setText("我知道了");
			tbt_left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogNotice.dismiss();
					PlaySound.getIntence().stop();
				}
			});

			// 显示dialog
			dialogNotice.showDialog();
		}
	}

	// home键的监听
	private static HomeWatcherReceiver mHomeKeyReceiver = null;

	/**
	 * Each call overwrites the static field with a new receiver for ACTION_CLOSE_SYSTEM_DIALOGS,
	 * which the system sends when, for example, the home key is pressed.
	 */
	private static void registerHomeKeyReceiver(Context context) {
		mHomeKeyReceiver = new HomeWatcherReceiver();
		final IntentFilter homeFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

		context.registerReceiver(mHomeKeyReceiver, homeFilter);
	}

	private static void unregisterHomeKeyReceiver(Context context) {
		// Unregisters the most recently registered receiver; the field keeps its reference
		// afterwards.
		if (null != mHomeKeyReceiver) {
			context.unregisterReceiver(mHomeKeyReceiver);
		}
	}
}
