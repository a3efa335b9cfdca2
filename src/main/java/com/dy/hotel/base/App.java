/*
 * Application subclass: after the base setup it reads the server addresses saved in preferences,
 * keeping the built-in defaults when none are saved. It also points XmlParser at the entity
 * package and loads system info. It provides DataBase as the app's database helper. The static
 * user and publicKey fields are shared by all code that reads them.
 */
package com.dy.hotel.base;

import android.preference.PreferenceManager;

import com.dy.hotel.service.dao.DataBase;
import com.dy.hotel.service.entity.User;
import com.dy.hotel.service.util.SoapOperator;
import com.framework.context.BaseApplication;
import com.framework.service.database.BaseSQLiteOpenHelper;
import com.framework.service.network.parser.XmlParser;
import com.framework.system.SysInfo;
import com.solsaza.NotifyService;

public class App extends BaseApplication
{
	public static User	user;

	public static String	publicKey;

	public void onCreate()
	{
		super.onCreate();
		initData();
	}

	@Override
	protected void initFramework(FrameworkArgs args)
	{
		args.entityPackage = "com.dy.hotel.service.entity";
	}

	@Override
	protected BaseSQLiteOpenHelper createDatabase()
	{
		return new DataBase(this);
	}

	/**
	 * Values saved under weburl and noticeip win. When a key is absent, the current static value
	 * is passed back as the default and so stays unchanged.
	 */
	private void initData()
	{
		// 获取soap服务器地址
		SoapOperator.endPoint = PreferenceManager.getDefaultSharedPreferences(this).getString("weburl", SoapOperator.endPoint);
		// 获取通知服务器地址
		NotifyService.N_IP = PreferenceManager.getDefaultSharedPreferences(this).getString("noticeip", NotifyService.N_IP);

		XmlParser.entityPackage = "com.dy.hotel.service.entity";
		SysInfo.loadSystemInfo();
	}

}
