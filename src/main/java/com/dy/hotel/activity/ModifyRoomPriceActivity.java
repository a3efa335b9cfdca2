/*
 * Lets the user enter a new unit price for the room type passed in the intent, and sends it to the
 * server through requestWeb with Methods.MODIFYPRICE. When the base class reports a successful
 * response in onWebResponse, the same price is written into each matching entry of
 * GlobalData.roomList, and the activity finishes with RESULT_OK. On failure it shows the server's
 * error and finishes without a result. The stored price is read from the edit box again when the
 * response arrives, not kept from the submit click.
 */
package com.dy.hotel.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dy.hotel.R;
import com.dy.hotel.service.entity.Methods;
import com.dy.hotel.service.entity.Room;
import com.dy.hotel.service.util.StringUtils;
import com.framework.context.inject.ViewInject;
import com.framework.context.widget.MToast;
import com.idcard.GlobalData;

public class ModifyRoomPriceActivity extends DActivity implements View.OnClickListener{
	@ViewInject
	private EditText edt_modifyPrice;//价格编辑框
	@ViewInject
	private Button btn_modifySubmit;
	@ViewInject
	private ImageButton btnmodifyPriceBack;
	@ViewInject
	private TextView txt_modifyPrice_title;
	private String roomType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题栏
		setContentView(R.layout.act_modifyroomprice);
		init();
	}
	private void init() {
		roomType = this.getIntent().getStringExtra("roomType");
		String title = this.getIntent().getStringExtra("title");
		// Without a "title" extra, only the generic heading is shown.
		if(title!=null){
			txt_modifyPrice_title.setText(title+"房价修改");	
		}else{
			txt_modifyPrice_title.setText("房价修改");
		}
		
		btnmodifyPriceBack.setOnClickListener(this);
		btn_modifySubmit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnmodifyPriceBack://返回
			onBackPressed();
			break;
		case R.id.btn_modifySubmit://提交修改
			String price = edt_modifyPrice.getText().toString().trim();
			// The entered text goes through StringUtils.formatMoney, then every dot is removed, so
			// the unit price sent has no decimal separator.
			requestWeb(Methods.MODIFYPRICE, new Room().setRoomtype(roomType).setUnitprice(StringUtils.formatMoney(price).replace(".", "")));
			
			break;
		default:
			break;
		}
	}
	@Override
	protected void onWebResponse(boolean ok, Methods methods, Bundle response) {
		super.onWebResponse(ok, methods, response);
		if(ok){
			switch (methods) {
			case MODIFYPRICE:
				String price = edt_modifyPrice.getText().toString().trim();
				// All rooms whose type equals roomType are updated, not just the first one, using
				// the same formatting as the request.
				for (int i = 0; i < GlobalData.roomList.size(); i++) {
					if(GlobalData.roomList.get(i).getRoomtype().equals(roomType)){
						GlobalData.roomList.get(i).setUnitprice(StringUtils.formatMoney(price).replace(".", ""));
					}
				}
				setResult(RESULT_OK);//设置结果
				finish();//关闭
				break;
			default:
				break;
			}
		}else{
			MToast.show(response.getString("error"));
			finish();
		}
	}
}
