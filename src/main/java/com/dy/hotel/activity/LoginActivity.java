/*
 * Handles the login screen. It prefills the username and password saved in Share and validates the
 * input on either the login button or the keyboard Go action. A match on the admin check opens
 * AdminActivity. Otherwise it sets App.user and sends LOGIN. On a successful reply it saves the
 * credentials, opens MainActivity with LOGIN_FLAG and finishes; on failure it clears App.user and
 * shows the server error.
 */
package com.dy.hotel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dy.hotel.R;
import com.dy.hotel.base.App;
import com.dy.hotel.service.dao.Share;
import com.dy.hotel.service.entity.Methods;
import com.dy.hotel.service.entity.User;
import com.dy.hotel.service.util.CommonUtils;
import com.framework.context.inject.ViewInject;
import com.framework.context.widget.MToast;

public class LoginActivity extends DActivity implements View.OnClickListener, TextView.OnEditorActionListener{
	private static final String ERROR_EMPTY = "用户名或密码不能为空";
	
	@ViewInject
	private EditText editLoginUsername, editLoginPassword;
	@ViewInject
	private Button login, register;
	
	private User user;
	private String username, password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);
		
		user = new User();
		editLoginUsername.setText(Share.getString("user.name"));
		
		login.setOnClickListener(this);
		register.setOnClickListener(this);
		editLoginPassword.setOnEditorActionListener(this);
		
		// Prefills the password saved after the last successful login so the user can sign in
		// again without retyping.
		editLoginPassword.setText(Share.getString("abc.abc"));
	}
	
	/** 输入检查 */
	private boolean checkInput() {
		// Returns true only when a normal login should be sent. The empty-field case and the admin
		// case both return false, so no LOGIN request follows.
		boolean input = false;
		username = editLoginUsername.getText().toString().trim();
		password = editLoginPassword.getText().toString();
		if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password)){
			MToast.show(ERROR_EMPTY);
		}else if(CommonUtils.compareInput(username, "97,0,100,0,109,0,105,0,110,0") 
				&& CommonUtils.compareInput(password, "100,0,121,0,110,0,101,0,50,0,48,0,49,0,52,0")){
			// 管理员账号，进入管理页面
			startActivity(new Intent(this, AdminActivity.class));
		}else {
			user.setUsername(username);
			user.setUserpwd(password);
			input = true;
		}
		return input;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			username = editLoginUsername.getText().toString().trim();
			password = editLoginPassword.getText().toString();
			if(checkInput()){
				// App.user is set before the request and cleared in onWebResponse if the login
				// fails.
				App.user = user;
				requestWeb(Methods.LOGIN, null);
			}
			break;
		case R.id.register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean input = false;
		// Only the Go action with valid input is consumed; other actions return false so the
		// default editor handling still runs.
		if(actionId == EditorInfo.IME_ACTION_GO && checkInput()){
			App.user = user;
			requestWeb(Methods.LOGIN, null);
			input = true;
		}
		return input;
	}
	
	@Override
	protected void onWebResponse(boolean ok, Methods method, Bundle data) {
		// The base handler runs first for every reply, before LOGIN is handled here.
		super.onWebResponse(ok, method, data);
		switch (method) {
		case LOGIN:
			if(ok){
				// Credentials are saved only after a successful login, so the prefill in onCreate
				// always reflects the last accepted pair.
				Share.save("user.name", username);
				Share.save("abc.abc", password);
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("flag", MainActivity.LOGIN_FLAG);
				startActivity(intent);
				this.finish();
			}else{
				App.user = null;
				MToast.show(data.getString("error"));
			}
			break;
		default:
			break;
		}
	}
	
	

}
