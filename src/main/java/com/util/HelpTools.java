/*
 * Static helpers for a watch-tracking app: they wrap one private SharedPreferences file as string
 * key/value storage, map numeric codes to resource strings, convert units, prepare avatar bitmaps,
 * build server URLs and local file paths, and check network, Bluetooth and foreground state. The
 * key constants below name the stored entries, and insertXml and getXml open the preferences
 * lazily through the app singleton. updateResId, checkIsHasDevice and clearUserInfo share the
 * IsHasDevice entry, where "2" marks a watch as present and "1" marks none.
 */
package com.util;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prisavel.quanquancheng.R;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bean.ReceiveMsgBean;
import com.login.LoginPutNumber;
import com.main.MyApp;

import java.io.File;
import java.net.URL;
import java.util.List;

import util.OnlyYouHelpMe;
import util.PicHelp;

public class HelpTools {
	/**
	 * Opened on first use by insertXml, getXml or skipLogin and reused after that, so changing
	 * LOCALDATAFILENAME once it is set has no effect.
	 */
	public static SharedPreferences acess;
	public static String LOCALDATAFILENAME = "localDataName";
	public static final String LoginNumber = "loginNumber";
	public static final String CurrentWatchId = "currentWatchId";
	public static final String CurrentPhoneNumber = "currentPhoneNumber";
	public static final String isMainNumber = "isMainNumber";// 是否是主号码
	public static final String CurrentPositionTime = "currentPositionTime";
	public static final String AllWatchList = "allWatchList";
	public static final String CurrentPosition = "lastPosition";
	public static final String CurrentWatchName = "currentWatchName";
	public static final String CurrentWatchInfo = "currentWatchInfo";
	public static final String CurrentAction = "currentAction";
	public static final String CurrentUrl = "currentUrl";
	public static final String IsHasDevice = "IsHasDevice";// 是否有手表，"1"表示没有
	public static final String LastRequestCodeTime="lastRequestCodeTime";
	public static final String CurrentSosNumber="currentSosNumber";

	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		// Only a fully mounted card counts; read-only and all other states give false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	public static Boolean checkIsNet() {
		if (!OnlyYouHelpMe.isNetworkConnected(MyApp.getMg())) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * 根据資源id显示Toast
	 **/
	public static void ShowById(Context context, int strId) {
		Toast.makeText(context, context.getResources().getString(strId),
				Toast.LENGTH_SHORT).show();
	}

	public static void ShowByStr(Context context, String str) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * The tag is read as a regular expression, so characters such as "|" or "." must be escaped;
	 * null or empty input gives null rather than an empty array.
	 */
	public static String[] strToArray(String str, String tag) {
		if (TextUtils.isEmpty(str))
			return null;
		return str.split(tag);
	}

	// 存储数据
	public static void insertXml(String ketName, String value) {
		if (acess == null) {
			acess = MyApp.getMg().getSharedPreferences(LOCALDATAFILENAME,
					Context.MODE_PRIVATE);
		}
		// putString with a null value removes the key, which clearUserInfo relies on to drop
		// entries.
		acess.edit().putString(ketName, value).commit();
	}

	// 获取数据
	public static String getXml(String ketName) {
		if (acess == null) {
			acess = MyApp.getMg().getSharedPreferences(LOCALDATAFILENAME,
					Context.MODE_PRIVATE);
		}
		// A missing key gives null, not an empty string.
		return acess.getString(ketName, null);
	}

	// dp和px转换
	public static int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
		// plus 0.5 gives 5.
		return (int) (dp * scale + 0.5f);
	}
	
	public static int sp2px(Context context, float spValue) { 
	final float fontScale = context.getResources().getDisplayMetrics().scaledDensity; 
	return (int) (spValue * fontScale + 0.5f); 
}

	public static String getBatteryInfo(Context mContext, int code) {
		String resStr = "";
		// Codes 0 to 8 index the batteryInfo array, so it needs at least nine entries; any other
		// code gets a fixed fallback text.
		if (code > 8 || code < 0) {
			resStr = "电池状态异常";
		} else {
			String[] stringArray = mContext.getResources().getStringArray(
					R.array.batteryInfo);
			resStr = stringArray[code];
		}
		return resStr;
	}
	
	
	public static String getIdentityInfo(Context mContext, int code) {
		String resStr = "";
		// Codes 0 to 5 index identityArray; any other code gets a fixed fallback text.
		if (code > 5 || code < 0) {
			resStr = "异常身份";
		} else {
			String[] stringArray = mContext.getResources().getStringArray(
					R.array.identityArray);
			resStr = stringArray[code];
		}
		return resStr;
	}
	

	public static String getGradeInfo(Context mContext, int code) {
		String resStr = "";
		// Codes 0 to 13 index gradeInfo; any other code gets a fixed fallback text.
		if (code > 13 || code < 0) {
			resStr = "电池状态异常";
		} else {
			String[] stringArray = mContext.getResources().getStringArray(
					R.array.gradeInfo);
			resStr = stringArray[code];
		}
		return resStr;
	}
	
	
	
	
	
	// 根据返回的resid取出头像的bitmap
	public static Bitmap getBitmapByResId(String resId) {
		Bitmap bm = null;
		// Null, empty or shorter-than-five ids use the bundled default head image instead of a
		// file.
		if (!TextUtils.isEmpty(resId)
				&& resId.length() >= 5) {
			bm = OnlyYouHelpMe.revitionImageSize(resId + ".jpg", 90000);
		} else {
			bm = PicHelp.getInstance().drawable2Bitmap(
					MyApp.getMg().getResources()
							.getDrawable(R.drawable.default_head));
		}
		return bm;
	}

	

	public static String getVoicePath(String url) {
		String resPath=null;
		// Null, empty or shorter-than-ten input gives null.
		if (TextUtils.isEmpty(url)||url.length()<10)
			return resPath;
		try {
			URL url1=new URL(url);
			File f=new File(url1.getFile());
			// Only the last path segment is kept, so a URL ending in /voice/a.amr maps to
			// MyConfig.path + "a.amr"; a malformed URL throws and leaves null.
			resPath=MyConfig.path+f.getName();
		} catch (Exception e) {
		}
		return resPath;
	}
	
	
	/**
	 * 取出模拟步数的开始和结束日期
	 **/
	public static String[] getStepDate(String demoDate) {
		String[] res = null;
		if (TextUtils.isEmpty(demoDate) || !demoDate.contains("#")) {
			return res;
		}
		// Limit -1 keeps trailing empty parts, so temp[1] exists even for input ending in "#";
		// anything after a second "#" is dropped.
		String[] temp = demoDate.split("#", -1);
		res = new String[2];
		res[0] = temp[0];
		res[1] = temp[1];
		// An end part longer than four characters is shortened: "aaaa-bb-cc" becomes "aaaa.bb.cc",
		// then "bb.cc" after dropping the first five characters.
		if (temp[1].length() > 4) {
			res[1] = res[1].replace("-", ".");
			res[1] = res[1].substring(5, res[1].length());
		}
		return res;
	}
	
	
	
	/**
	 * 获取圆形图片
	 * */
	public static  Bitmap getRoundedCornerBitmap(Context mContext,String id) {
		// The second argument is the pixel area of a 50dp square; a failed load falls back to the
		// default head image.
		Bitmap bitmap = OnlyYouHelpMe.revitionImageSize(id+ ".jpg",
				HelpTools.Dp2Px(mContext, 50)*HelpTools.Dp2Px(mContext, 50));
		if(bitmap==null){
			bitmap = PicHelp.getInstance()
					.drawable2Bitmap(mContext.getResources().getDrawable(R.drawable.default_head));
		}
		// The output keeps the source size, so pixels outside the centred square stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		int x = bitmap.getWidth();
		int y = bitmap.getHeight();
		int x1 = 0, y1 = 0, side;
		// side is the shorter edge of the picture; the square of that side is centred on it.
		if (x <= y) {
			side = x;
			y1 = (y - side) / 2;
		} else {
			side = y;
			// For a 120x80 image side is 80 and x1 is 20, giving the square (20, 0, 100, 80).
			x1 = (x - side) / 2;
		}
		final Rect rect = new Rect(x1, y1, x1 + side, y1 + side);
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		// The radius is side times √2/2, so side 80 gives 56, more than half the side, which
		// rounds the square into a circle.
		int line = (int) (Math.sqrt(side * side * 2.0) / 2.0);

		canvas.drawRoundRect(rectF, line, line, paint);

		// SRC_IN keeps the bitmap's pixels only where the circle was just drawn; using the same
		// rect as source and destination copies the square without scaling.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
	
	public static Boolean checkIsHasDevice(Boolean isPostDialog) {
		Boolean res=false;
		String code = HelpTools.getXml(HelpTools.IsHasDevice);
		// True only when a non-empty value other than "1" is stored, so an entry that was never
		// written also counts as no watch.
		if(!TextUtils.isEmpty(code)&&!"1".equals(code)){
			res=true;
		}
		return res;
	}
	
	
	
	/**
	 * 获取最新的回复表信息
	 * */
	public static ReceiveMsgBean getLastBean(){
		ReceiveMsgBean rb = new ReceiveMsgBean();
		// Latitude and longitude come from indexes 0 and 1 of the app's current position; the
		// other fields are the last values saved in preferences.
		rb.setLatitude(MyApp.getMg().getCurrentPosition()[0]);
		rb.setLongitude(MyApp.getMg().getCurrentPosition()[1]);
		rb.setResId(HelpTools.getXml(CurrentWatchId));
		rb.setRecordTime(HelpTools.getXml(CurrentPositionTime));
		rb.setAction(HelpTools.getXml(CurrentAction));
		rb.setUrl(HelpTools.getXml(CurrentUrl));
		return rb;
	}
	
	
	
	/**
	 * 检测有没有蓝牙连接，有则返回1，没有或不支持蓝牙则返回-1，蓝牙未开启则返回2；
	 **/
	public static int checkIsConnectBlueTooth(){
		int isBlueCon=-1;
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter(); 
		if(ba==null){
			isBlueCon=-1;
		}else if(ba.isEnabled()){
			int haveA2D=ba.getProfileConnectionState(BluetoothProfile.A2DP);
			int headSet=ba.getProfileConnectionState(BluetoothProfile.HEADSET);
			int health=ba.getProfileConnectionState(BluetoothProfile.HEALTH);
			int connectedState=-1;
			// A2DP is checked first, then headset, then health; any one of them connected gives 1.
			if(haveA2D==BluetoothProfile.STATE_CONNECTED){
			 connectedState=haveA2D;
			}else if(headSet==BluetoothProfile.STATE_CONNECTED){
				connectedState=headSet;
			}else if(health==BluetoothProfile.STATE_CONNECTED){
				connectedState=health;
			}
			if(connectedState!=-1){
				isBlueCon=1;
			}else{
				isBlueCon=-1;
			}
		}else{
			isBlueCon=2;
		}
		return isBlueCon;
	}
	
	
	/**
	 * 在额定长度后插入换行
	 * **/
	public static String fromatStr(String addressName){
		 // Only text longer than 17 characters changes, and only one break is added: a
		 // 20-character address becomes 17 characters, a newline, then the last 3.
		 if(!TextUtils.isEmpty(addressName)&&addressName.length()>17){
			 StringBuffer wrapped = new StringBuffer();
				for(int ii = 0; ii<addressName.length();ii++){
					if(ii==17){
						wrapped.append("\n");
					}
					wrapped.append(addressName.charAt(ii));
			}
		        addressName=	wrapped.toString();
		 }
		 return addressName;
	}
	
	
	/**
	 * 按经纬度算位置
	 * **/
	public static void showAddress(Context mcontext,double lat,double lng, final TextView text_address){
		GeocodeSearch geocoderSearch = new GeocodeSearch(mcontext);
		geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener(){
		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			// A null result or address leaves the TextView unchanged.
			if(result!=null&&result.getRegeocodeAddress()!=null&&result.getRegeocodeAddress().getFormatAddress()!=null){
				 String addressName = result.getRegeocodeAddress().getFormatAddress();
				 text_address.setText(fromatStr(addressName));
			}
		}

		@Override
		public void onGeocodeSearched(GeocodeResult result, int rCode) {}
    });
		LatLonPoint point = new LatLonPoint(lat,lng);
		RegeocodeQuery m_rQuery = new RegeocodeQuery(point,100,GeocodeSearch.AMAP);
		// The lookup is asynchronous with a search radius of 100 and AMAP coordinates; the
		// listener above fills the TextView when the reply arrives.
		geocoderSearch.getFromLocationAsyn(m_rQuery);
		
	}
	

   /**
    * 更新表id
    **/
   public static void updateResId(String resId,Boolean isForceUpdate){
	   if(!TextUtils.isEmpty(resId)){
		   // Any non-empty id marks a watch as present, even when the stored id is kept.
		   insertXml(IsHasDevice, "2");//当前存在手表
	   // The stored id is replaced only when none is stored or the caller forces it, and only then
	   // is message 1 sent to the handler registered as "updateSelectBaby".
	   if(TextUtils.isEmpty(getXml(CurrentWatchId))||isForceUpdate){//表id为空的情况
		   insertXml(CurrentWatchId, resId);
				MyApp.getMg().getHandler("updateSelectBaby").sendEmptyMessage(1);
		   }
	   }
   }
   
   
   
	/** 检测当前的号码是否是主号码 **/
	public static Boolean checkCurrentIsMainNumber() {
		Boolean res = false;
		String mainNumber = HelpTools.getXml(isMainNumber);
		// Only the exact string "true" counts; a missing or any other value gives false.
		if ("true".equals(mainNumber)) {
			res = true;
		}
		return res;
	}
	
	
	/**
	 * 清空用户数据
	 * */
	public static void clearUserInfo(){
		// Removes the watch and phone entries but keeps LoginNumber, isMainNumber and the other
		// keys, unlike skipLogin, which clears the whole file.
		insertXml(IsHasDevice, "1");
		insertXml(AllWatchList,null);
		insertXml(CurrentPhoneNumber,null);
		insertXml(CurrentPosition,null);
		insertXml(CurrentWatchId,null);
		insertXml(CurrentWatchName,null);
		insertXml(CurrentWatchInfo,null);
	}
	
	/**
	 * 登陆页面跳转
	 * */
	public static void skipLogin(Context mContext){
		// Finishes every non-null activity in the app's list before the login screen starts.
		for(int i = 0;i<MyApp.getMg().getmList().size();i++){
			if(MyApp.getMg().getmList().get(i)==null){
				//doNothing...
			}else{
				MyApp.getMg().getmList().get(i).finish();
			}
		}
		if (acess == null) {
			acess = MyApp.getMg().getSharedPreferences(LOCALDATAFILENAME,
					Context.MODE_PRIVATE);
		}
		// Clears every stored entry, the login number included.
		acess.edit().clear().commit();
		mContext.startActivity(new Intent(mContext, LoginPutNumber.class));
	}

   
	/**
	 * 判断进程是否在前台
	 */
	public static boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) MyApp.getMg()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = MyApp.getMg().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// Only a process named exactly as the package and with foreground importance counts; a
			// null process list gives false.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
	
	public static String getUrl(String url){
		if(TextUtils.isEmpty(url)){
			return null;
		}
		// The result is SERVICE followed by url unchanged, so "a/b" gives SERVICE + "a/b"; null or
		// empty input gives null.
		StringBuilder s = new StringBuilder(MyConfig.SERVICE);
		StringBuilder s1 = new StringBuilder(url);
		for(int y =0;y<url.length();y++){
			s.append(s1.charAt(y));
		}
		return s.toString();
	}

}
