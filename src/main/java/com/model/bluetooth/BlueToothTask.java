/*
 * Pairs with and connects to one Bluetooth device off the main thread, then hands the device
 * address and socket to a callback on the main thread. An unbonded device gets createBond invoked
 * through reflection, and the connect follows at once. Bonded or bonding devices connect directly.
 * On any exception the socket is closed but still returned, or null if it was never created. After
 * close() clears the callback, onPostExecute closes a connected socket itself.
 */
package com.model.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.UUID;

import task.Callback;
import task.MyCloseable;

/**
 * 在后台与蓝牙设备配对并建立socket连接
 */
public class BlueToothTask extends AsyncTask<String, String, Pair<String,BluetoothSocket>> implements MyCloseable {

	private int current = 0;

	private BluetoothSocket mmSocket;

	private BluetoothDevice mmDevice;
	
	private Callback<Pair<String,BluetoothSocket>> callback;

	public BlueToothTask(Callback<Pair<String,BluetoothSocket>> callback,BluetoothDevice mmDevice){
		this.callback = callback;
		this.mmDevice = mmDevice;
	}
	
	@Override
	protected Pair<String,BluetoothSocket> doInBackground(String... url) {
		// The address travels with the socket, so the receiver can tell which device the result
		// belongs to.
		return Pair.create(mmDevice.getAddress(), sendData(url));
	}

	public BluetoothSocket sendData(String... url) {
		BluetoothSocket tmp = null;
		try {
			
			// The bond request does not wait for pairing to finish before the socket is created
			// and connected.
			if (mmDevice.getBondState()==BluetoothDevice.BOND_NONE) {    
                Method creMethod =BluetoothDevice.class.getMethod("createBond");    
                Log.e("TAG", "开始配对");    
                creMethod.invoke(mmDevice);    

					tmp = mmDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001105-0000-1000-8000-00805f9b34fb"));  
					mmSocket = tmp;
					mmSocket.connect();
					System.out.println("一次socket成功");
            }
			else{
				tmp = mmDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001105-0000-1000-8000-00805f9b34fb"));    
				mmSocket = tmp;
				mmSocket.connect();
				// The streams are fetched but not kept.
				mmSocket.getInputStream();  
				mmSocket.getOutputStream();
				System.out.println("二次socket成功");
			}
			
		
		} catch (Exception e) {
			System.out.println("蓝牙连接异常"+e);
			// A socket that failed to connect is of no further use.
			if (mmSocket != null) {
				try {
					mmSocket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			// The caller gets this closed socket, or null if socket creation threw; either way
			// isConnected() is false.
			return mmSocket;
		}
		return mmSocket;
	}

	@Override
	protected void onPostExecute(Pair<String,BluetoothSocket> result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.onFinish(result);
		}else{
			// With no callback left to take the socket, a connected socket is closed here rather
			// than left open.
			if (mmSocket != null && mmSocket.isConnected()) {
				try {
					mmSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} 
		}
	}

	@Override
	public void close() {
		callback = null;
	}
}
