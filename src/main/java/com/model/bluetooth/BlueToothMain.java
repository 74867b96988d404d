/*
 * Lists Bluetooth devices for pairing with a watch and opens a socket to the one the user taps.
 * Bonded devices are loaded at creation. Discovery broadcasts then add unbonded ones to
 * bluetoothDevices, and every broadcast rebuilds the list adapter. A tap stops discovery, drops
 * any earlier socket and pending task, marks the row through currentPosition and hands the device
 * to BlueToothTask, whose callback stores the socket in mmSocket and clears the mark. onResume
 * sends the switch state to the server when the adapter is on, and onDestroy closes the socket,
 * detaches the pending task's callback and unregisters the receiver.
 */
package com.model.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.prisavel.quanquancheng.R;

import com.bean.CommenBean;
import com.common.BaseActivity;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.util.HelpTools;
import com.util.ParmsJson;
import com.widget.DialogNotice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import task.Callback;
import task.GetDataByPostTask;
import task.MyCloseable;

/**
 * 手机与手表蓝牙相关操作
 */
public class BlueToothMain extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * List rows in insertion order. addDevice drops an earlier entry with the same address before
	 * appending, so a device found again moves to the end of the list.
	 */
	private List<BluetoothDevice> bluetoothDevices = new ArrayList<BluetoothDevice>();

	private ListView list_devices;

	private BluetoothAdapter bluetoothAdapter;

	private BluetoothDevice mDevice;
	
	/**
	 * Socket from the last finished BlueToothTask. It may be closed or null after a failed
	 * attempt, and rows compare its remote address to decide whether to show the connected state.
	 */
	private BluetoothSocket mmSocket;

	/**
	 * Row whose connection is in progress, or -1 when none. It is set before the task starts and
	 * reset to -1 in the task callback.
	 */
	private int currentPosition = -1;// 标记目前点中的位置

	/**
	 * Pending connection task. Its close() clears the task's callback, so a late result is no
	 * longer delivered to this activity.
	 */
	private MyCloseable closeable;

	@Override
	public Object getChildView() {
		return R.layout.bluetooth_main;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		text_center.setText("与手表蓝牙匹配");
		list_devices = (ListView) findViewById(R.id.list_devices);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		// Added without notifying because list_devices has no adapter until loadAdapter runs
		// below.
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				addDevice(device,false);
			}
		}
		
		connectOnListener();
		loadAdapter();
		// 注册监听
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// Unregistered in onDestroy; every received action ends in a full adapter rebuild.
		registerReceiver(receiver, intentFilter);

		findViewById(R.id.img_refresh).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startSearch();
					}
				});
	}

	private void loadAdapter() {
		// A new adapter is installed on each call instead of notifying the old one. Any change to
		// currentPosition, mmSocket or bond state therefore shows up by redrawing every row.
		list_devices.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(
							BlueToothMain.this).inflate(
							R.layout.item_safearea, null);
				}
				BluetoothDevice current = bluetoothDevices.get(position);
				TextView text_one = (TextView) convertView
						.findViewById(R.id.text_one);
				TextView text_two = (TextView) convertView
						.findViewById(R.id.text_two);
				TextView text_three = (TextView) convertView
						.findViewById(R.id.text_three);
				text_one.setText("名称：" + current.getName());
				text_two.setText("地址：" + current.getAddress());
				// True only when mmSocket is connected and its remote address equals this row's
				// address.
				Boolean isSameDevice = false; 
				if (mmSocket != null && mmSocket.isConnected()) {
					BluetoothDevice remote = mmSocket.getRemoteDevice();
					if(current.getAddress().equals(remote.getAddress())){
						isSameDevice =true;
					}else{
						isSameDevice = false;
					}
				}
				// Status order: a bonding device or the tapped row shows connecting; bonded with a
				// matching socket shows connected; other bonded or unbonded rows show not
				// connected. Example: row 2 is bonded and tapped, so currentPosition is 2 and the
				// row shows connecting until the callback resets it.
				if ((BluetoothDevice.BOND_BONDING == current
						.getBondState())
						|| currentPosition == position) {

					text_three.setText("正在连接···");
				} else if ((BluetoothDevice.BOND_BONDED == current
						.getBondState()) && isSameDevice) {

					text_three.setText("已连接");
				} else if ((BluetoothDevice.BOND_NONE == current
						.getBondState())
						|| (BluetoothDevice.BOND_BONDED == current
								.getBondState())) {

					text_three.setText("未连接");
				}
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return bluetoothDevices.size();
			}
		});
		list_devices.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// Discovery is cancelled before connecting, because an ongoing scan slows RFCOMM
		// connection attempts.
		stopSearch();
		mDevice = bluetoothDevices.get(position);
		// When the helper returns 1, the tap only stops discovery and starts no new connection.
		if(HelpTools.checkIsConnectBlueTooth() != 1){
			if (closeable != null) {
				closeable.close();
			}
			// The earlier connection is closed before a new one replaces it.
			closeBlueTooth();
			// Set before the rebuild so the tapped row shows connecting while the task runs.
			currentPosition = position;
			loadAdapter();
			closeable = (MyCloseable) new BlueToothTask(new Callback<Pair<String,BluetoothSocket>>() {

				@Override
				public void onFinish(Pair<String, BluetoothSocket> t) {
					// The socket is stored even when the connect failed. It is then not connected,
					// so the row falls back to not connected.
					mmSocket = t.second;
					currentPosition = -1;
					if (t.second != null && t.second.isConnected()) {
						System.out.println("蓝牙连接成功");
					}else{
						System.out.println("蓝牙连接失败");
					}
					loadAdapter();
				}
			}, mDevice).execute("");
		}
	}

	/**
	 * 开始检索
	 */
	private void startSearch() {
		// With the adapter off, the enable dialog is shown instead of scanning.
		if (!bluetoothAdapter.isEnabled()) {
			stopSearch();
			creatOpenDialog();
		} else {
			// 如果正在检索，则停止这次检索
			if (bluetoothAdapter.isDiscovering()) {
				bluetoothAdapter.cancelDiscovery();
			}
			bluetoothAdapter.startDiscovery();
			// The refresh button is swapped for a progress view until ACTION_DISCOVERY_FINISHED
			// calls stopSearch.
			findViewById(R.id.img_refresh).setVisibility(View.GONE);
			findViewById(R.id.pro_notice).setVisibility(View.VISIBLE);
		}
	}

	private void stopSearch() {
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}
		findViewById(R.id.img_refresh).setVisibility(View.VISIBLE);
		findViewById(R.id.pro_notice).setVisibility(View.GONE);
	}

	/**
	 * 添加设备
	 * 
	 * @param device
	 */
	private void addDevice(BluetoothDevice device,Boolean isRefresh) {
		// A null device is ignored.
		if (device != null) {
			for (int i = 0; i < bluetoothDevices.size(); i++) {
				if (bluetoothDevices.get(i).getAddress()
						.equals(device.getAddress())) {
					bluetoothDevices.remove(i);
				}
			}
			bluetoothDevices.add(device);
			// isRefresh is false only during initView, before the adapter exists.
			if(isRefresh){
				((BaseAdapter) (list_devices.getAdapter())).notifyDataSetChanged();
			}
		}
	}

	// 蓝牙广播接收
	public final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 得到BroadcastReceiver传回来的信息
			String action = intent.getAction();
			System.out.println("接收到动作返回" + action);

			// 向adapter添加未配对的设备
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bonded devices were already listed from getBondedDevices in initView, so only
				// unbonded ones are added here.
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					addDevice(device,true);
				}

			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				stopSearch();
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				HelpTools.ShowByStr(context, "蓝牙连接断开");
			}
			// Runs for every action, including bond-state changes that have no branch above, so
			// rows re-read getBondState.
			loadAdapter();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Runs on each return to the foreground, including after the enable request. When
		// Bluetooth is on, it reports type 1 to the server and restarts discovery.
		if (bluetoothAdapter.isEnabled()) {
			openBlueTooth();
			startSearch();
		} else {
			creatOpenDialog();
			stopSearch();
		}
	}

	/**
	 * 创建提示打开手机蓝牙的对话框
	 */
	private void creatOpenDialog() {
		new DialogNotice(this) {

			@Override
			public void setParams(String title, String content,
					String positiveContent, String negative) {
				// The passed arguments are ignored and fixed texts are always used.
				super.setParams("提示：",
						"该功能需要您打开手机蓝牙和手表蓝牙，是否打开？", "打开",
						"取消");
			}

			@Override
			public void onclick(Boolean isPositive) {

				if (!isPositive) {
					// Declining closes the whole screen.
					finish();
				} else {
					Intent enabler = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivity(enabler);
					// The server report is sent right after launching the enable request, before
					// the user answers it.
					openBlueTooth();
				}
			}
		}.show();
	}

	@Override
	protected void onDestroy(){
		stopSearch();
		closeBlueTooth();
		if(closeable != null){
			closeable.close();
		}
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	/**
	 * 将蓝牙开关的状态发送到服务器
	 */
	private void openBlueTooth() {
		// After the URL, each parameter is a "key,value" string; type is always 1.
		String[] params = new String[] {
				HelpTools.getUrl("configController/setBlueTooth"),
				"resId," + HelpTools.getXml("currentWatchId")
						,"type,1","clientId,"+PushManager.getInstance().getClientid(this),"appType,1"
				};
		new GetDataByPostTask(new Callback<Pair<String,String>>() {

			@Override
			public void onFinish(Pair<String, String> t) {
				CommenBean bean = ParmsJson.stringToGson(t.second, new TypeToken<CommenBean>() {
				}.getType());
				// A null bean means the response could not be parsed into CommenBean.
				if (bean == null) {
					HelpTools.ShowByStr(BlueToothMain.this, "手表蓝牙设置失败");
				} else {
					HelpTools.ShowByStr(BlueToothMain.this, bean.getRetMsg());
				}
			}
		},this).execute(params);
	}

	private void closeBlueTooth(){
		if (mmSocket != null) {
			try {
				// A close failure is only logged; mmSocket keeps its reference.
				mmSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/*
	 * 检查A2DP、耳机、健康设备的连接状态，
	 * 有已连接的类型时获取对应代理并打印已连接设备的名字
	 */
	private void connectOnListener(){
		// Only the first connected profile in the order A2DP, headset, health is queried.
		int a2dp = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
		int headset = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
		int health = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH);
		int index = -1;
		if (a2dp == BluetoothAdapter.STATE_CONNECTED) {
			index = BluetoothProfile.A2DP;
		} else if (headset == BluetoothAdapter.STATE_CONNECTED) {
			index = BluetoothProfile.HEADSET;
		} else if (health == BluetoothAdapter.STATE_CONNECTED) {
			index = BluetoothProfile.HEALTH;
		} 
		
		if(index != -1){
			 bluetoothAdapter.getProfileProxy(BlueToothMain.this, new BluetoothProfile.ServiceListener() {

			            @Override
			            public void onServiceDisconnected(int profile) {

			            }

			            @Override
			            public void onServiceConnected(int profile, BluetoothProfile proxy) {

			                //返回已链接设备的集合
			                List<BluetoothDevice> mDevices = proxy.getConnectedDevices();
			                if (mDevices != null && mDevices.size() > 0) {
			                	for(BluetoothDevice mDevice : mDevices){
				                    //打印已链接设备的名字
				                    Log.i("W", "设备名字为:" + mDevice.getName());
			                	}
			                }else {
			                    Log.i("W", "设备为空 is null");
			                }
			                // The proxy is released right after its connected devices are logged.
			                bluetoothAdapter.closeProfileProxy(profile, proxy);
			            }
			        }, index);
		}
	}
	
}
