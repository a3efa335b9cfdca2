/*
 * Guest search screen: the user fills in room number, name and ID number, and picks a sex from the
 * "sex" dictionary. The submit button sends these as one SearchInfo with Methods.SEARCH, but only
 * after checkInput accepts them and copies them into the info object created in onCreate. A
 * successful SEARCH response is passed on as the "data" extra to SearchListActivity. A failed one
 * shows its "error" string as a toast.
 */
package com.dy.hotel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dy.hotel.R;
import com.dy.hotel.service.entity.Dict;
import com.dy.hotel.service.entity.Methods;
import com.dy.hotel.service.entity.SearchInfo;
import com.dy.hotel.service.util.StringUtils;
import com.framework.context.inject.ViewInject;
import com.framework.context.widget.MToast;
import com.framework.system.Validate;

import java.util.List;

/** 
 * 查询界面实现
 */
public class SearchActivity extends DActivity implements View.OnClickListener
{
	private static final String ALLNULL_ERROR = "请至少输入一项查询条件";
	private static final String IDCARD_ERROR = "请输入正确的身份证号";
	@ViewInject
	private EditText edit_search_num, edit_search_name, edit_search_id;
	@ViewInject
	private TextView text_search_sex;
	@ViewInject
	private Button btn_search_cancel;
	@ViewInject
	private ImageButton btn_search_submit;
	/**
	 * Single query object built once in onCreate and reused for every submission; checkInput
	 * overwrites all four of its fields before each request.
	 */
	private SearchInfo info;
	private List<Dict> dicts;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search);
		info = new SearchInfo();
		btn_search_cancel.setOnClickListener(this);
		btn_search_submit.setOnClickListener(this);
		text_search_sex.setOnClickListener(this);
		// Loaded once; the dialog's which index points straight into this list.
		dicts = Dict.getDicts("sex");
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_search_cancel:
			finish();
			break;
		case R.id.btn_search_submit:
			if (checkInput()) requestWeb(Methods.SEARCH, info);
			break;
		case R.id.text_search_sex:
			// Preselects index 0. Choosing an entry writes that Dict's toString text to the label,
			// and checkInput later maps this text back to a code through getDictByCalled.
			new AlertDialog.Builder(this).setTitle("请选择").setSingleChoiceItems(new ArrayAdapter<Dict>(SearchActivity.this,
					android.R.layout.simple_dropdown_item_1line,
					dicts), 0, new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					text_search_sex.setText(dicts.get(which).toString());
					dialog.dismiss();
				}
			}).show();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onWebResponse(boolean responseOk, Methods method, Bundle data)
	{
		if (responseOk)
		{
			switch (method)
			{
			case SEARCH:
				Intent i = new Intent(this, SearchListActivity.class);
				// The result is forwarded unchanged; SearchListActivity casts it to a List of
				// Passenger.
				i.putExtra("data", data.getSerializable("result"));
				startActivity(i);
				break;

			default:
				break;
			}
		}
		else
		{
			MToast.show(data.getString("error"));
		}
	}

	/**
	 * 检查输入项<br>
	 * 收集查询条件<br>
	 * 
	 * @return true接受， false拒绝
	 */
	private boolean checkInput()
	{
		boolean result = false;
		String roomNo = edit_search_num.getText().toString().trim();
		String name = edit_search_name.getText().toString().trim();
		String idCode = edit_search_id.getText().toString().trim();
		String sex = "";
		// An untouched sex label gives an empty code, so sex counts as not given in the all-empty
		// check below.
		if (!StringUtils.isNull(text_search_sex.getText().toString()))
		{
			sex = Dict.getDictByCalled(text_search_sex.getText().toString(), "sex").getCode();
		}

		if (StringUtils.isNull(roomNo) && StringUtils.isNull(name) && StringUtils.isNull(idCode) && StringUtils.isNull(sex))
		{
			MToast.show(ALLNULL_ERROR);
			return false;
		}
		// Reached whenever at least one field is given, so the ID check also runs when the ID
		// field itself is empty.
		Validate val = new Validate();
		if (!val.IDCardValidate(idCode))
		{
			MToast.show(IDCARD_ERROR);
			return false;
		}
		// Only reached after both checks pass, so rejected input leaves info as it was.
		info.setName(name);
		info.setRoomno(roomNo);
		info.setIdcode(idCode);
		info.setSex(sex);
		return true;
	}

}
