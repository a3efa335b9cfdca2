/*
 * Keeps device, screen and app-version facts in public static fields, and offers call-state,
 * memory, storage and network lookups through Android system services on BaseApplication's
 * context. The static block fills SDK and deviceInfo when the class loads. loadSystemInfo must run
 * before the screen fields, density, deviceId and version fields hold real values, and before dp
 * or px is used. The time helpers use Locale.CHINA and return "" or 0 on failure.
 */
package com.framework.system;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.WindowManager;

import com.framework.context.BaseApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SysInfo {
	public static int screenWidth; 	// 屏幕宽
	public static int screenHeight; 	// 屏高
	public static int dialogWidth; 	// 对话框宽
	public static int dialogHeight; 	// 对话框高
	public static float density; 		// 屏幕密度
	public static float screenSize;
	/**
	 * Captured once at class load, whether or not storage is mounted at that moment.
	 */
	public static final String sysPath = Environment.getExternalStorageDirectory().toString();
	public static String deviceId; 	// 设备ID
	public static int SDK; 				// SDK版本号
	public static String deviceInfo;
	public static String crashPath;
	public static String versionName;
	/**
	 * Stays 0 when the package lookup in loadSystemInfo fails.
	 */
	public static int versionCode = 0;

	static {
		SDK = Build.VERSION.SDK_INT;
		// Model, brand and SDK level, joined by commas.
		deviceInfo = Build.MODEL + "," + Build.BRAND + "," + SDK;
	}

	public SysInfo() {
	}

	public static int getCallState() {
		TelephonyManager tm = (TelephonyManager) BaseApplication.getContext().getSystemService(
				Context.TELEPHONY_SERVICE);

		// Returns one of TelephonyManager's CALL_STATE_ constants.
		return tm.getCallState();
	}

	public static String getMemorySize() {
		ActivityManager am = (ActivityManager) BaseApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);

		// Available memory as a human-readable size string, formatted by Formatter.formatFileSize.
		return Formatter.formatFileSize(BaseApplication.getContext(), info.availMem);
	}

	public static boolean isLowMemory() {
		ActivityManager am = (ActivityManager) BaseApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);

		return info.lowMemory;
	}

	/**
	 * 获取sdcard路径
	 * @return
	 */
	public static String getSdcardPath() {
		File sdir = null;
		String sdStatus = Environment.getExternalStorageState();
		// Requires storage that is both mounted and writable. Otherwise this returns null.
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)  && Environment.getExternalStorageDirectory().canWrite()) {
			sdir = Environment.getExternalStorageDirectory();
		}

		return sdir == null ? null : sdir.getPath();
	}

	/**
	 * 判断网络是否可用
	 *
	 * @return
	 */
	public static boolean isNetAvailable() {

		ConnectivityManager connmanager = (ConnectivityManager) BaseApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connmanager != null) {
			NetworkInfo activeNetwork = connmanager.getActiveNetworkInfo();
			// True only for an active network that reports itself connected.
			if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}

		return false;

	}

	public static void loadSystemInfo() {
		TelephonyManager tm = (TelephonyManager) BaseApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();

		WindowManager wm = (WindowManager) BaseApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		// Dialogs get 85% of the screen size, truncated: a width of 1080 gives 918.
		dialogWidth = (int) (screenWidth * 0.85f);
		dialogHeight = (int) (screenHeight * 0.85f);
		density = BaseApplication.getContext().getResources().getDisplayMetrics().density;
		// The pixel diagonal divided by density and then by 160. For 1080x1920 at density 3:
		// sqrt(4852800) is about 2202.9, divided by 3 is 734.3, divided by 160 is about 4.59.
		screenSize = (float) Math.sqrt(screenWidth * screenWidth + screenHeight * screenHeight) / density / 160f;

		// 版本信息
		PackageManager pm = BaseApplication.getContext().getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(BaseApplication.getContext().getPackageName(), 0);
			versionCode = packageInfo.versionCode;
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logs.e("无法获取版本信息");
		}

	}

	public static void setCrashPath(String path) {
		crashPath = path;
	}

	public static int dp(int px){
		// Multiplies by density and rounds half up. At density 1.5, 11 gives (int)(16.5 + 0.5) =
		// 17. Before loadSystemInfo, density is 0 and the result is 0.
		return (int) (px * density + 0.5f);
	}

	public static int px(int dp){
		// Divides by density and rounds half up. At density 1.5, 10 gives (int)(6.67 + 0.5) = 7.
		// With density still 0, the float division gives Infinity, which casts to
		// Integer.MAX_VALUE.
		return (int) (dp / density + 0.5f);
	}

	/**
	 * 检查SD卡状态
	 * @return 可用true，不可用false
	 */
	public static boolean canRWSD(){
		// Checks only that storage is mounted. Unlike getSdcardPath, it does not test writability.
		return Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);
	}


	/**
	 * 获取格式化时间<br/>
	 * 如果formatString为空，默认为yyyyMMddHHmmss
	 * @param formatString 时间格式
	 * @return
	 */
	public static String getCurrentTime(String formatString) {
		String time = "";
		try {
			long timeMillis = System.currentTimeMillis();
			String format = "";
			// A null or empty pattern falls back to the 14-character DBFormat layout.
			if(formatString == null || "".equals(formatString)){
				format = "yyyyMMddHHmmss";
			}else{
				format = formatString;
			}
			SimpleDateFormat sdf = new SimpleDateFormat(format,Locale.CHINA);
			time = sdf.format(new Date(timeMillis));
		} catch (Exception e) {
		}
		return time;
	}

	/***
	 * @param time 需要转换的日期字符串
	 * @param formatString 日期字符串的格式
	 * @return 返回long类型的毫秒数
	 */
	public static long getFormatTime(String time ,String formatString){
		long mills = 0;
		// Null, empty or "0" input returns 0 without parsing.
		if(!TextUtils.isEmpty(time) && !"0".equals(time)){
			try {
				StringBuilder timeBuilder = new StringBuilder(time);
				// Right-pads a copy of time with zeros to 14 characters. An 8-digit value gets six
				// zeros, so the hours, minutes and seconds parse as 00.
				if(time.length() < 14){
					for(int i = 0;i < 14 - time.length();i++){
						timeBuilder.append("0");
					}
				}
				String format = "";
				if(formatString == null || "".equals(formatString)){
					format = "yyyy-MM-dd";
				}else{
					format = formatString;
				}
				SimpleDateFormat sdf =new SimpleDateFormat(format,Locale.CHINA);
				// The padded copy is used only when time is shorter than the pattern text. A parse
				// failure leaves mills at 0.
				mills=sdf.parse(time.length() < format.length() ? timeBuilder.toString() : time).getTime();
			} catch (Exception e) {


			}
		}
		return mills;
	}
}
