/*
 * Application subclass that installs a crash handler at startup, publishes itself as a static
 * singleton and copies the config path into ConfigManager. Screens use it as a shared registry of
 * Handlers keyed by string, an activity list and a first-app flag. It also stores the last
 * position as two numbers joined by "&".
 */
package com.main;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import com.task.data.CrashHandler;
import com.util.HelpTools;
import com.util.MyConfig;

import java.util.ArrayList;
import java.util.HashMap;

import util.ConfigManager;

// 系统配置相关
public class MyApp extends Application {
	/**
	 * Set in onCreate, so getMg returns null before the application starts.
	 */
	private static MyApp mg;
	private ArrayList<Activity> mList = new ArrayList<Activity>();
	private HashMap<String, Handler> HD = new HashMap<String, Handler>();
	/**
	 * Read by Main_View to decide whether the back-press toast is shown.
	 */
	private Boolean isFirstApp = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler catchHandler = CrashHandler.getInstance();
		catchHandler.init(getApplicationContext());
		
		setMg(this);
		ConfigManager.path = MyConfig.path;
	}
	
    public static MyApp getMg() {
        return mg;
    }

    public static void setMg(MyApp app) {
        MyApp.mg = app;
    }

	public HashMap<String, Handler> getHD() {
		return HD;
	}

	public void setHD(HashMap<String, Handler> hD) {
		HD = hD;
	}
	// 保存不同页面设置的handler，key为指定标识
	public void setHandler(String handleIndex, Handler mHandle) {
		// Each key maps to the handler registered most recently under it.
		if (getHD().containsKey(handleIndex)) {
			getHD().remove(handleIndex);
		}
		getHD().put(handleIndex, mHandle);
	}

	public Handler getHandler(String handleIndex) {
		return getHD().get(handleIndex);
	}

	public void removeHandler(String handleIndex) {
		if (HD.containsKey(handleIndex)) {
			HD.remove(handleIndex);
		}
	}

	public ArrayList<Activity> getmList() {
		return mList;
	}

	public void addActivity(Activity activity) {
		// Recreates the list if setHD-style replacement ever left it null.
		if (mList == null)
			mList = new ArrayList<Activity>();
		this.mList.add(activity);
	}
	public double[] getCurrentPosition() {
		// Falls back to {0,0} when nothing is stored or the value has no "&".
		double[] currentPosition = {0,0};
		String temp = HelpTools.getXml("lastPosition");
		if(temp!=null&&temp.contains("&")){
			// For example, "1.5&2.5" gives {1.5, 2.5}; only the first two parts are read, and a
			// non-numeric part throws NumberFormatException.
			String[] tempPosision = temp.split("&");
			currentPosition[0] =Double.valueOf(tempPosision[0]);
			currentPosition[1] =Double.valueOf(tempPosision[1]);
		}
		return currentPosition;
	}
	public void setCurrentPosition(double[] currentPosition) {
		// Writes the same "a&b" format that getCurrentPosition parses.
		HelpTools.insertXml("lastPosition", currentPosition[0]+"&"+currentPosition[1]);
	}

	public Boolean getIsFirstApp() {
		return isFirstApp;
	}

	public void setIsFirstApp(Boolean isFirstApp) {
		this.isFirstApp = isFirstApp;
	}
}
