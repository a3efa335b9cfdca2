/*
 * Screen that shows the app's version, formatted from a string resource with SysInfo.versionName,
 * and closes itself when its back button is pressed.
 */
package com.dy.hotel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dy.hotel.R;
import com.framework.context.inject.ViewInject;
import com.framework.system.SysInfo;

/**
 * 关于：应用名称与版本
 */
public class AboutBanBenActivity extends DActivity implements View.OnClickListener {

	/**
	 * onCreate uses these fields right after setContentView, so they must already be bound by the
	 * ViewInject mechanism at that point.
	 */
	@ViewInject
	private TextView txt_about_version;
	@ViewInject
	private ImageButton btn_about_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about);
		txt_about_version.setText(getString(R.string.about_version, SysInfo.versionName));
		btn_about_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back button registers this listener; any other id falls through to the empty
		// default.
		switch (v.getId()) {
		case R.id.btn_about_back:
			finish();
			break;
		default:
			break;
		}
	}
}
