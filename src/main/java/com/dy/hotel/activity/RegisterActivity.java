/*
 * Registration form. Submitting runs checkInput, which checks the seven fields and only then
 * copies them into the single User this activity holds; after that a REGISTER request is sent. The
 * response either shows a success toast and closes the screen or shows the server's "error" text.
 * The injected views are used right after setContentView in onCreate, so they must already be
 * bound by then.
 */
package com.dy.hotel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dy.hotel.R;
import com.dy.hotel.service.entity.Methods;
import com.dy.hotel.service.entity.User;
import com.dy.hotel.service.util.StringUtils;
import com.framework.context.inject.ViewInject;
import com.framework.context.widget.MToast;
import com.framework.system.Validate;

public class RegisterActivity extends DActivity implements View.OnClickListener {

	@ViewInject
	private EditText editRegisterUsername, editRegisterPassword,
			editRegisterAgain, editRegisterName, editRegisterPhone,
			editRegisterId, editRegisterCode;
	@ViewInject
	private ImageButton btnRegisterCancel;
	@ViewInject
	private Button btnRegisterSubmit;

	/**
	 * Created once in onCreate and reused for every submit; checkInput overwrites its fields each
	 * time.
	 */
	private User user;
	private String username, password, name, phone, idCard, hotelCode;
	private static final String AGAIN_ERROR = "再次输入密码不一致";
	private static final String COMPLETE_ERROR = "请完善注册信息";
	private static final String ID_ERROR = "身份证输入错误";
	private static final String REGISTER_OK = "注册成功";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_register);

		user = new User();

		btnRegisterSubmit.setOnClickListener(this);
		btnRegisterCancel.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnRegisterCancel:
			finish();
			break;

		case R.id.btnRegisterSubmit:
			if (checkInput()) {
				// Sent only after checkInput passes, so the user always holds the values from this
				// tap.
				requestWeb(Methods.REGISTER, user);
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onWebResponse(boolean responseOk, Methods method, Bundle data) {
		super.onWebResponse(responseOk, method, data);
		switch (method) {
		case REGISTER:
			if (responseOk) {
				MToast.show(REGISTER_OK);
				finish();
			} else {
				// On failure, the message comes from the "error" string in the response bundle.
				MToast.show(data.getString("error"));
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Checks run in order: every field filled, then the two passwords equal, then ID validation.
	 * The first failure shows its toast and returns false without touching user.
	 */
	private boolean checkInput() {
		username = editRegisterUsername.getText().toString().trim();
		// The password and its repeat are not trimmed, so spaces count: "abc " and "abc" do not
		// match.
		password = editRegisterPassword.getText().toString();
		String again = editRegisterAgain.getText().toString();
		name = editRegisterName.getText().toString().trim();
		phone = editRegisterPhone.getText().toString().trim();
		idCard = editRegisterId.getText().toString().trim();
		hotelCode = editRegisterCode.getText().toString().trim();

		// Any single field that StringUtils.isNull judges empty rejects the whole form with one
		// generic message.
		if (StringUtils.isNull(username) || StringUtils.isNull(password)
				|| StringUtils.isNull(again) || StringUtils.isNull(name)
				|| StringUtils.isNull(phone) || StringUtils.isNull(idCard)
				|| StringUtils.isNull(hotelCode)) {
			MToast.show(COMPLETE_ERROR);
			return false;
		}
		if (!password.equals(again)) {
			MToast.show(AGAIN_ERROR);
			return false;
		}

		Validate val = new Validate();
		if (!val.IDCardValidate(idCard)) {
			MToast.show(ID_ERROR);
			return false;
		}
		user.setUsername(username);
		user.setUserpwd(password);
		user.setUserxm(name);
		user.setUsermobile(phone);
		user.setSfzh(idCard);
		user.setCode(hotelCode);

		return true;

	}
}
