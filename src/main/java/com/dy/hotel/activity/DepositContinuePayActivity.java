/*
 * Handles topping up a guest's room deposit. It reads the check-in date, paid deposit, room price
 * and passenger from the Intent, then shows the days stayed and the remaining balance. When the
 * balance is negative, it prefills the amount owed. The cash and WeChat buttons send a Deposit
 * request, and depositFlag records which one was pressed so onWebResponse can branch. Cash ends
 * the screen at once, while WeChat goes through QRActivity and returns via onActivityResult. Both
 * success paths return RESULT_OK and store the amount under "continuePay".
 */
package com.dy.hotel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.hotel.R;
import com.dy.hotel.service.entity.CheckOutPayBack;
import com.dy.hotel.service.entity.Methods;
import com.dy.hotel.service.entity.Passenger;
import com.dy.hotel.service.entity.PassengerDeposit;
import com.dy.hotel.service.util.PreferenceUtils;
import com.dy.hotel.service.util.StringUtils;
import com.framework.context.inject.ViewInject;
import com.framework.context.widget.MToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 续交定金页面
 */
public class DepositContinuePayActivity extends DActivity {

	/**
	 * Request code for starting QRActivity; onActivityResult matches on it to pick up the WeChat
	 * payment outcome.
	 */
	private static final int CONTINUE_WX = 33; // 续交定金微信支付
	@ViewInject
	private TextView txtDepositCheckIn;// 入住日期
	@ViewInject
	private TextView txtDepositPayed;// 已交定金
	@ViewInject
	private TextView txtInDays;// 入住天数
	@ViewInject
	private TextView txtDepositBalance;// 结算定金
	@ViewInject
	private EditText edtContinuePay;// 续交金额
	@ViewInject
	private ImageButton btnDepositback;
	@ViewInject
	private Button btnDepositCashPay; // 现金支付
	@ViewInject
	private Button btnDepositWxPay; // 微信支付
	private String checkInTime;// 入住时间
	private String deposit;// 已交定金
	private Passenger pax;
	private String unitPrice;//房间价格
	/**
	 * Set to true by the WeChat button and false by the cash button, then reset in onWebResponse
	 * so the next reply defaults to the cash path.
	 */
	private boolean depositFlag = false;//续交定金微信支付标示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_deposit_continue);
		init();
	}

	private void init() {
		// The caller must supply "checkIn" as yyyy-MM-dd, "deposit", "unitPrice" as an integer
		// string and the "pax" passenger, because all of them are parsed or shown below.
		checkInTime = getIntent().getStringExtra("checkIn");
		deposit = getIntent().getStringExtra("deposit");
		unitPrice = getIntent().getStringExtra("unitPrice");
		pax = (Passenger) getIntent().getSerializableExtra("pax");
		txtDepositCheckIn.setText(checkInTime);
		txtDepositPayed.setText(deposit);
		// Today's date uses the same pattern as checkIn so getDays can parse both strings alike.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String currentTime = sDateFormat.format(new Date());
		String inDays = getDays(checkInTime, currentTime);
		txtInDays.setText(inDays);
		// Shows the balance, which is the paid deposit minus days stayed times the room price.
		txtDepositBalance.setText(StringUtils.formatPrice(calculateBalance(
				Integer.parseInt(inDays), deposit,
				StringUtils.formatPrice(Integer.parseInt(unitPrice))))
				+ "");
		// Only a negative balance, meaning money is owed, prefills the amount field; otherwise the
		// user must type the amount.
		if(calculateBalance(Integer.parseInt(inDays), deposit,
				StringUtils.formatPrice(Integer.parseInt(unitPrice)))<0){//欠费
			String balanceText = calculateBalance(Integer.parseInt(inDays),
					deposit,
					StringUtils.formatPrice(Integer.parseInt(unitPrice)))
					+ "";
			// Drops the leading minus sign, so "-150" becomes "150" before formatting, and the
			// field shows a positive amount to pay.
			if(balanceText.length()>=2){
				edtContinuePay.setText( (StringUtils.formatPrice(Integer
						.parseInt(balanceText.substring(1, balanceText.length()))))
						+ "");
			}else{
				edtContinuePay.setText( (StringUtils.formatPrice(Integer
						.parseInt(balanceText)))
						+ "");
			}
		}
		btnDepositback.setOnClickListener(listener);
		btnDepositCashPay.setOnClickListener(listener);
		btnDepositWxPay.setOnClickListener(listener);
	}

	// 结算定金
	private int calculateBalance(int inDays, String money, String unitPrice) {
		// Both amounts pass through formatMoney and have the dot removed so they parse as whole
		// ints. For example, hadPay 30000 with price 10000 over 2 days gives 30000 - 20000 =
		// 10000.
		int price = Integer.parseInt(StringUtils.formatMoney(unitPrice)
				.replace(".", ""));
		int hadPay = Integer.parseInt(StringUtils.formatMoney(money).replace(
				".", ""));
		int balance = hadPay - inDays * price;
		return Integer.parseInt(StringUtils.formatPrice(balance).replace(".",
				""));
	}

	// 入住天数
	private String getDays(String checkIn, String current) {
		// On a ParseException inDays stays 0. A count of 0, such as checking in today, is reported
		// as "1" so at least one day is charged, while 3 stays "3".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date outD = null;
		int inDays = 0;
		try {
			outD = sdf.parse(checkIn);
			Date currentD = sdf.parse(current);
			inDays = StringUtils.daysBetween(outD, currentD);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String total = "";
		if (inDays == 0) {
			total = 1 + "";
		} else {
			total = inDays + "";
		}
		return total;
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The amount is read before the switch so both pay cases can reject an empty field
			// with the same message.
			String money = edtContinuePay.getText().toString().trim();
			switch (v.getId()) {
			case R.id.btnDepositback:
				DepositContinuePayActivity.this.onBackPressed();
				break;
			case R.id.btnDepositCashPay:// 现金确定
				depositFlag = false ;
				if (money == null || "".equals(money)) {
					MToast.show("请填写续交金额!");
					break;
				}
				PassengerDeposit pd = new PassengerDeposit();
				// Without a "pax" extra no request is sent and the tap has no visible effect.
				if (pax != null) {
					pd.setPassengerId(pax.getId());
					// The amount is sent in the same dot-free form that calculateBalance works
					// with.
					pd.setMoney(StringUtils.formatMoney(
							edtContinuePay.getText().toString().trim()).replace(".", ""));
					pd.setRoomno(pax.getRoomno());
					pd.setCheckNum("0");
					// payType "1" is sent for cash and "0" for WeChat; the rest of the request is
					// identical.
					pd.setPayType(1 + "");
					requestWeb(Methods.Deposit, pd);
				}
				break;
			case R.id.btnDepositWxPay:// 微信确定
				depositFlag = true ;
				if (money == null || "".equals(money)) {
					MToast.show("请填写续交金额!");
					break;
				}
				PassengerDeposit pdw = new PassengerDeposit();
				if (pax != null) {
					pdw.setPassengerId(pax.getId());
					pdw.setMoney(StringUtils.formatMoney(
							edtContinuePay.getText().toString().trim()).replace(".", ""));
					pdw.setRoomno(pax.getRoomno());
					pdw.setCheckNum("0");
					pdw.setPayType(0 + "");
					requestWeb(Methods.Deposit, pdw);
				}
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onWebResponse(boolean ok, Methods method, Bundle data) {
		// Only successful Deposit replies are handled; on failure the screen stays open with no
		// message.
		if (ok) {
			switch (method) {
			case Deposit:
				String continuePay = edtContinuePay.getText().toString().trim();
				String value = data.getString("returnValue");
				if(depositFlag){//微信
					depositFlag = false ;
					if(value !=null){
					// A parsed CheckOutPayBack opens QRActivity with the passenger and a "Deposit"
					// marker, and its result returns under CONTINUE_WX.
					CheckOutPayBack cpb = StringUtils.getCheckOutPayBack(value);
					if(cpb !=null){
						Intent intent = new Intent(this, QRActivity.class);
						intent.putExtra("cpb", cpb);
						intent.putExtra("passenger", pax);
						intent.putExtra("fromDeposit", "Deposit");
						startActivityForResult(intent, CONTINUE_WX);
					}else{
						// When parsing yields null, the reply text from index 6 onward is shown as
						// a toast.
						Toast.makeText(this, value.substring(6), Toast.LENGTH_SHORT).show();
					}
				}
				}else{//现金
					// Cash needs no further step, so the result is returned and the amount saved
					// at once.
					Intent intent = new Intent();
					intent.putExtra("isSuccess", "success");
					intent.putExtra("from", "cash");
					setResult(RESULT_OK, intent);
					PreferenceUtils.setString(this, "continuePay", continuePay);
					finish();
				}
		}
	}
}
/**
 * Only RESULT_OK replies from QRActivity are acted on. A "success" outcome returns "WX" to the
 * caller and saves the amount, anything else shows a failure toast, and the screen closes in both
 * cases.
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	if(resultCode == RESULT_OK){
	switch(requestCode){
	case CONTINUE_WX:
		String continuePay = edtContinuePay.getText().toString().trim();
		String isSuccess = data.getStringExtra("isSuccess");
		if("success".equals(isSuccess)){
			Intent intent = new Intent();
			intent.putExtra("from", "WX");
			intent.putExtra("isSuccess", "success");
			setResult(RESULT_OK, intent);
			PreferenceUtils.setString(this, "continuePay", continuePay);
		}else{
			MToast.show("支付失败!");
		}
		finish();
		break;
	}}
	
}
}
