/*
 * Preference screen for two server addresses: the web service endpoint and the notification IP. On
 * creation each empty preference is filled from the current static value in SoapOperator or
 * NotifyService. Later edits are written straight back to those statics, so code that reads them
 * afterwards sees the new value.
 */
package com.dy.hotel.activity;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.TextUtils;

import com.dy.hotel.R;
import com.dy.hotel.service.util.SoapOperator;
import com.solsaza.NotifyService;

/**
 * 后台管理界面
 */
public class AdminActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener
{

	EditTextPreference weburl;

	EditTextPreference noticeip;

	public static final String user = "97,0,100,0,109,0,105,0,110,0";

	public static final String pw = "100,0,121,0,110,0,101,0,50,0,48,0,49,0,52,0";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_admin);
		weburl = (EditTextPreference) findPreference("weburl");
		noticeip = (EditTextPreference) findPreference("noticeip");
		// Filling only when empty keeps a value the user has already saved.
		if (TextUtils.isEmpty(weburl.getText()))
		{
			weburl.setText(SoapOperator.endPoint);
		}
		if (TextUtils.isEmpty(noticeip.getText()))
		{
			noticeip.setText(NotifyService.N_IP);
		}
		weburl.setOnPreferenceChangeListener(this);
		noticeip.setOnPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		// Returning true lets the preference store the new text; a change to any other preference
		// is refused.
		boolean flag = true;
		if (preference.equals(weburl))
		{
			SoapOperator.endPoint = newValue.toString();
		} else if (preference.equals(noticeip))
		{
			NotifyService.N_IP = newValue.toString();
		} else
		{
			flag = false;
		}
		return flag;
	}
}
