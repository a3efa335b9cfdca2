/*
 * Abstract Application that bootstraps the framework once in onCreate. It publishes itself
 * statically, loads SysInfo, creates the Injector, lets the subclass fill FrameworkArgs, and then
 * creates the database and the ActivityManager. The static getters getApplication, getContext and
 * getDatabase return null or fail until that has run.
 */
package com.framework.context;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.framework.context.inject.Injector;
import com.framework.service.database.BaseSQLiteOpenHelper;
import com.framework.system.SysInfo;

public abstract class BaseApplication extends Application{

	private static BaseApplication application;
	/**
	 * Filled in by the subclass in initFramework; entityPackage is its only setting.
	 */
	private FrameworkArgs args = new FrameworkArgs();
	/**
	 * 当前需要传入的参数(方便传入参)数
	 *
	 */
	public class FrameworkArgs{
		public String entityPackage;
	}
	protected abstract void initFramework(FrameworkArgs args) ;

	/**
	 * 获得框架所需要的参数
	 * @return
	 */
	public FrameworkArgs getArgs(){
		return args;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}
	
	/**
	 * @return 获得BaseApplication,用户需要继承自己的BaseApplication一般需要强制转换
	 */
	public static BaseApplication getApplication(){
		return application;
	}

	/**
	 * 该方法只在BaseApplication初始化时候调用
	 */
	private void init() {
		// Assigned first so that everything called below can already use getApplication and
		// getContext.
		application = this;
        SysInfo.loadSystemInfo();
		Injector.initInjector(application.getApplicationContext());
		// Runs after SysInfo and the Injector are ready and before the database is created, so
		// createDatabase can rely on the filled args.
		initFramework(args);

		// database is static, so createDatabase runs only the first time any instance initialises.
		if(database == null ){
			database = createDatabase();
		}
		if (activityManager == null) {
			activityManager = ActivityManager.getInstance();
			activityManager.init();
		}

	}


	/**
	 * application提供context默认父类
	 * @return
	 */
	public static Context getContext(){
		// Throws NullPointerException if called before onCreate has set application.
		return application.getApplicationContext();
	}

	private static BaseSQLiteOpenHelper database;
	
	//数据库方法
	protected abstract BaseSQLiteOpenHelper createDatabase();
	
	/**
	 * 获得数据库实例
	 * @return
	 */
	public static BaseSQLiteOpenHelper getDatabase(){
		return database;
	}

	private ActivityManager activityManager;
	
	public ActivityManager getActivityManager(){
		return this.activityManager;
	}
	
	
	
	/**
	 * 获取手机唯一标示符
	 * @return DeviceId
	 */
	public String getDeviceId_2(){
		TelephonyManager tm = (TelephonyManager) getSystemService(
				Context.TELEPHONY_SERVICE);
		// Returns null when the telephony service is not available.
		if(tm!=null){
			return tm.getDeviceId();
		}
		return null;
	}
	
	/**
	 * 读取版本信息
	 * @return
	 */
	public String getVersionName() {
		String pkName = getPackageName();
		// Stays an empty string when the package lookup fails.
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(pkName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}
	
	/**
	 * 获取软件的Version Code
	 * @return
	 */
	public int getVersionCode() {
		// Stays 0 when the package lookup fails.
		int versionCode = 0;
		String pkName = getPackageName();
		try {
			versionCode = getPackageManager().getPackageInfo(pkName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}
}
