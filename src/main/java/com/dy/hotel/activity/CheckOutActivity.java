/*
 * Runs the checkout screen for one guest. It fills room, name, amount already paid and check-in
 * time from the launching intent, and recomputes total and balance in cents whenever the food fee,
 * room price or checkout time changes. A pay button builds a CheckOutPay and sends it through
 * requestWeb. Cash always sends CheckOutPay. The scan button sends ReturnMoney for a negative
 * balance and CheckOutPay for a positive one. payFlag, set by the button before the request, tells
 * onWebResponse whether a CheckOutPay reply opens QRActivity or only broadcasts RECEIVER_FLAG with
 * the list position.
 */
package com.dy.hotel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dialog.DateTimePickDialogUtil;
import com.dy.hotel.R;
import com.dy.hotel.service.entity.CheckOutPay;
import com.dy.hotel.service.entity.CheckOutPayBack;
import com.dy.hotel.service.entity.Methods;
import com.dy.hotel.service.entity.Passenger;
import com.dy.hotel.service.util.StringUtils;
import com.dy.hotel.service.util.TimeUtils;
import com.framework.context.inject.ViewInject;
import com.framework.context.widget.MToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CheckOutActivity extends DActivity {
	/**
	 * Both messages are shown through MToast, one after a refund succeeds and one when a time
	 * string fails to parse.
	 */
	private static final String CHECKOUT_OK = "支付成功";
	private static final String TIME_ERROR = "入住或退房时间有误";
	// 显示房间号
	@ViewInject
	private TextView txtCheckOutRoomNo;
	// 显示住户名字
	@ViewInject
	private TextView txtCheckOutName;

	@ViewInject
	private Button btncheckPay;
	
	@ViewInject
	private Button btnCashcheckPay;

	// 显示住房费用
	@ViewInject
	private EditText edtCheckOutRoomPrice;

	// 显示已支付费用
	@ViewInject
	private TextView textCheckOutPayed;

	// 入住时间
	@ViewInject
	private TextView textCheckInTime;

	// 退房时间
	@ViewInject
	private EditText textCheckOutTime;
	// 餐费
	@ViewInject
	private EditText editCheckOutFood;

	// 总计
	@ViewInject
	private EditText textCheckOutTotal;
	// 待支付
	@ViewInject
	private EditText textCheckOutPaied_In;

	@ViewInject
	private ImageButton btnCheckOutCancel;

	private String unitPrice;
	private String position;
	private String payed;
	private String food;
	private String room;
	private String day;
	private String difference;
	private String checkin;
	private String checkout;

	private String total;
	private Passenger passenger;
	private CheckOutPay cop;

	private String foodFee;
	private String roomFee;
	/**
	 * Set to true only by the scan button. It is read and cleared in onWebResponse to choose
	 * between the QR path and the broadcast path.
	 */
	private boolean payFlag = false;
	
	/**
	 * Action of the broadcast sent after a successful cash checkout or refund, carrying the
	 * position taken from the intent.
	 */
	private String RECEIVER_FLAG = "com.DyHotrl.checkout";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_checkout);
		init();
	}

	private void init() {
		// unitPrice is parsed as an int for display at the next step. position is never read here
		// and is only forwarded in intents.
		unitPrice = getIntent().getStringExtra("unitPrice");
		position = getIntent().getStringExtra("position");
		
		passenger = (Passenger) getIntent().getSerializableExtra("passenger");
		if (passenger != null) {
			txtCheckOutRoomNo.setText(passenger.getRoomno());
			txtCheckOutName.setText(passenger.getName());
			// The passenger's money is converted from fen to yuan for display. The watchers later
			// turn it back into cents.
			textCheckOutPayed.setText(StringUtils.fenToYuan(passenger.getMoney()));
			textCheckInTime.setText(TimeUtils.rawToFormat(passenger.getIntime(), ""));
		}
		if (unitPrice != null) {
			edtCheckOutRoomPrice.setText(StringUtils.formatPrice(Integer
					.parseInt(unitPrice)));
		} else {
			edtCheckOutRoomPrice.setText("");
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// This text is set before any watcher is attached, so it does not trigger a recalculation
		// by itself.
		textCheckOutTime.setText(df.format(new Date()));// new
		// Date()为获取当前系统时间，也可使用当前时间戳
		calculateMoney(editCheckOutFood);
		calculateMoney(textCheckOutTime);
        calculateMoney(edtCheckOutRoomPrice);
        
		textFocusChange(editCheckOutFood);
		textFocusChange(edtCheckOutRoomPrice);
		btnCheckOutCancel.setOnClickListener(listener);
		btncheckPay.setOnClickListener(listener);
		textCheckOutTime.setOnClickListener(listener);
		btnCashcheckPay.setOnClickListener(listener);
	}

	private void calculateMoney(final EditText edt) {

		edt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Amounts become cents by formatting and removing the decimal point. For example,
				// a formatted "12.50" becomes the integer 1250.
				food = editCheckOutFood.getText().toString().trim();
				room=StringUtils.formatMoney(edtCheckOutRoomPrice.getText().toString().trim());
			    payed = textCheckOutPayed.getText().toString().trim();
			    
				int payMoney = Integer.parseInt(StringUtils.formatMoney(payed)
						.replace(".", ""));
				String checkin;
				String checkout;
				// An empty time becomes "0". That fails to parse in getDays, which then returns
				// null, and calculate yields 0.
				if (textCheckInTime.getText().toString().length() == 0) {
					checkin = "0";
				} else {
					checkin = textCheckInTime.getText().toString();
				}
				if (textCheckOutTime.getText().toString().length() == 0) {
					checkout = "0";
				} else {
					checkout = textCheckOutTime.getText().toString();
				}
				day = getDays(checkin, checkout);
				int totalPrice = calculate(food, room, day);
				textCheckOutTotal.setText(StringUtils.formatPrice(totalPrice));
				// The balance is total minus already paid. A negative value means money is owed
				// back to the guest.
				if (payed != null) {
					textCheckOutPaied_In.setText(StringUtils
							.formatPrice(totalPrice - payMoney));
				} else {
					textCheckOutPaied_In
							.setText(totalPrice + "");
				}
			}
		});
	}

	/**
	 * Returns 0 if any argument is null and treats empty strings as zero. Adding 0.5 before the
	 * int cast rounds to the nearest cent: food 3000, room 18800 and days "1.5" give 3000 + 28200
	 * + 0.5, which becomes 31200.
	 */
	private int calculate(String foodPrice, String roomPrice, String days) {
		int totalPrice = 0;
		if (foodPrice != null && roomPrice != null && days != null) {
			double day = Double.parseDouble(days.length() == 0 ? "0" : days);
			int food = Integer.parseInt(StringUtils.formatMoney(
					foodPrice.length() == 0 ? "0" : foodPrice)
					.replace(".", ""));
			int room = Integer.parseInt(StringUtils.formatMoney(
					roomPrice.length() == 0 ? "0" : roomPrice)
					.replace(".", ""));
			totalPrice = (int) (food + (room * day) + 0.5);
		}
		return totalPrice;
	}

	// 根据入住和退房时间计算入住天数，退房时间超过12点多算半天
	private String getDays(String date1, String date2) {
		// Only the date part is parsed, so the count of whole days ignores the clock time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d1 = null;
		Date d2 = null;
		int days = 0;
		try {
			d1 = sdf.parse(date1);
			d2 = sdf.parse(date2);
			days = StringUtils.daysBetween(d1, d2);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
		String sDays = null;
		// The hour is read from characters 11 to 13 of the checkout string, which is the HH field
		// of yyyy-MM-dd HH:mm. For example, with 2 days between the dates, a checkout at 14:05
		// gives "2.5", while 12:30 gives "2" because 12 is not greater than 12. A checkout on the
		// check-in date always counts as "1".
		int hour = Integer.parseInt(date2.substring(11, 13));
		if (days == 0) {
			sDays = "1";
		} else {
			if (hour > 12) {
				sDays = (days + 0.5) + "";
			} else {
				sDays = days + "";
			}
		}
		return sDays;
	}

	/**
	 * When the field loses focus, its text is replaced by the formatted amount, or by "0.00" if
	 * the formatter returns null or an empty string.
	 */
	private void textFocusChange(final EditText edt) {
		edt.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
				
					String money = StringUtils.formatMoney(edt.getText()
							.toString().trim());
					if (money != null && !"".equals(money)) {
						edt.setText(money);
					} else {
						edt.setText("0.00");
					}
				}
			}
		});

	}

	/**
	 * Every click, including cancel and the time field, first recomputes total and balance from
	 * the current fields. A request therefore carries fresh values.
	 */
	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
			SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		    foodFee = editCheckOutFood.getText().toString().trim();
		    roomFee = edtCheckOutRoomPrice.getText().toString().trim();
		    payed = textCheckOutPayed.getText().toString().trim();
			checkin = textCheckInTime.getText().toString();
			checkout = textCheckOutTime.getText().toString();

			int payMoney = Integer.parseInt(StringUtils.formatMoney(payed)
					.replace(".", ""));

			day = getDays(checkin, checkout);
			int totalPrice = calculate(foodFee, roomFee, day);

			textCheckOutTotal.setText(StringUtils.formatPrice(totalPrice));
			if (payed != null) {
				textCheckOutPaied_In.setText(StringUtils
						.formatPrice(totalPrice - payMoney));
			} else {
				textCheckOutPaied_In
						.setText(totalPrice + "");
			}
		
			total = textCheckOutTotal.getText().toString().trim();

 			difference = textCheckOutPaied_In.getText().toString().trim();
			// The sign of this cent value decides which branch the scan button takes.
			int difValue = Integer.parseInt(StringUtils.formatMoney(difference)
					.replace(".", ""));

			switch (v.getId()) {
			// 取消按钮
			case R.id.btnCheckOutCancel:
				onBackPressed();
				break;
             // 退房时间
			case R.id.textCheckOutTime:
				// The dialog writes the chosen time into textCheckOutTime. The watcher on that
				// field then recalculates.
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						CheckOutActivity.this, null);
				dateTimePicKDialog.dateTimePicKDialog(textCheckOutTime);
				break;
			// 现金支付按钮
			case R.id.btnCashcheckPay:
				payFlag = false;
				// Fills blank fields with "0.00" for display.
				checkInput(editCheckOutFood);
				checkInput(edtCheckOutRoomPrice);
				cop = new CheckOutPay();
				if (passenger != null && difference != null) {
					
					cop.setPassengerId(passenger.getId());
					cop.setRoomno(passenger.getRoomno());
					// Fees, total and balance are sent as cent strings. Both times are converted
					// from the display format to yyyyMMddHHmm.
					cop.setFoodFee(StringUtils.formatMoney(foodFee).replace(".", ""));
					cop.setCheckNum(day);
					cop.setRoomFee(StringUtils.formatMoney(roomFee).replace(".", ""));
					cop.setTotal(StringUtils.formatMoney(total).replace(".", ""));
					cop.setMoney(StringUtils.formatMoney(difference).replace(".", ""));
					// "1" marks a cash payment. payFlag is false, so the reply only broadcasts.
					cop.setPayType("1");
					try {
						cop.setCheckin(df.format(df2.parse(checkin)));
						cop.setCheckout(df.format(df2.parse(checkout)));
					} catch (ParseException e) {
						e.printStackTrace();
						// break leaves the switch without sending a request.
						MToast.show(TIME_ERROR);
						break;
					}
					requestWeb(Methods.CheckOutPay, cop);
					
				}
				break;
			// 扫码支付
			case R.id.btncheckPay:
				payFlag = true;
				checkInput(editCheckOutFood);
				checkInput(edtCheckOutRoomPrice);
				cop = new CheckOutPay();
				// With nothing left to pay, the scan button is disabled and the user is directed
				// to cash.
				if (difValue == 0) {
					btncheckPay.setClickable(false);
					MToast.show("请点击现金下支付！");
				} else if (difValue < 0) {
					if (passenger != null && difference != null) {
						
						cop.setPassengerId(passenger.getId());
						cop.setRoomno(passenger.getRoomno());
						cop.setFoodFee(StringUtils.formatMoney(foodFee).replace(".", ""));
						cop.setCheckNum(day);
						cop.setRoomFee(StringUtils.formatMoney(roomFee).replace(".", ""));
						cop.setTotal(StringUtils.formatMoney(total).replace(".", ""));
						cop.setMoney(StringUtils.formatMoney(difference).replace(".", ""));
						cop.setPayType("0");
						try {
							cop.setCheckin(df.format(df2.parse(checkin)));
							cop.setCheckout(df.format(df2.parse(checkout)));
						} catch (ParseException e) {
							e.printStackTrace();
							MToast.show(TIME_ERROR);
							break;
						}
						try {
							requestWeb(Methods.ReturnMoney, cop);
						} catch (Exception e) {
							e.printStackTrace();
							MToast.show("请求超时,请重试!");
						}

					}
				} else {
					// A positive balance sends CheckOutPay with payFlag true, so the reply opens
					// the QR screen.
					if (passenger != null && difference != null) {
						
						cop.setPassengerId(passenger.getId());
						cop.setRoomno(passenger.getRoomno());
						cop.setFoodFee(StringUtils.formatMoney(foodFee).replace(".", ""));
						cop.setCheckNum(day);
						cop.setRoomFee(StringUtils.formatMoney(roomFee).replace(".", ""));
						cop.setTotal(StringUtils.formatMoney(total).replace(".", ""));
						cop.setMoney(StringUtils.formatMoney(difference).replace(".", ""));
						cop.setPayType("0");
						try {
							cop.setCheckin(df.format(df2.parse(checkin)));
							cop.setCheckout(df.format(df2.parse(checkout)));
						} catch (ParseException e) {
							e.printStackTrace();
							MToast.show(TIME_ERROR);
							break;
						}
						requestWeb(Methods.CheckOutPay, cop);
					}
				}
				break;
			}

		}


	};

    // 验证输入框是否为空 如果为空则显示0.00
	private void checkInput(EditText ed) {
		// Fills a blank field with "0.00".
		if (ed.getText().toString().trim() == null
				|| "".equals(ed.getText().toString().trim())) {
			ed.setText("0.00");
		}
	}

	@Override
	protected void onWebResponse(boolean responseOk, Methods method,
			Bundle data) {
		if (responseOk) {
			switch (method) {
			case CheckOutPay:
				try {
					
				
				// Scan path: the returnValue is parsed into a CheckOutPayBack, which is passed to
				// QRActivity together with the passenger and position.
				if (payFlag) {
                    payFlag = false;
					// 把result转换成实体类
					String value = data.getString("returnValue");
					if (value != null) {
						CheckOutPayBack cpb = StringUtils
								.getCheckOutPayBack(value);
						if (cpb != null) {
							Intent intent = new Intent(CheckOutActivity.this,
									QRActivity.class);
							intent.putExtra("cpb", cpb);
							intent.putExtra("passenger", passenger);
							intent.putExtra("position", position);
							intent.putExtra("fromCheckOut", "checkOut");
							startActivity(intent);
							finish();
							break;
						} else {
							// Shows the returnValue after its first six characters. The break
							// skips finish() below, so this screen stays open.
							Toast.makeText(CheckOutActivity.this, value.substring(6),
									Toast.LENGTH_SHORT).show();
							break;
						}
					} 
				}
				else {

					// Cash path: a broadcast is sent only when the error string contains "ok" in
					// any case.
					if (data.getString("error").toLowerCase().contains("ok")) {
						Intent  intent = new Intent();
						intent.setAction(RECEIVER_FLAG);
						intent.putExtra("position", position);

						sendBroadcast(intent);

					}
				}
				} catch (Exception e) {
					// Any exception in handling the reply, such as a missing "error" value, ends
					// here with a failure toast.
					e.printStackTrace();
					Toast.makeText(CheckOutActivity.this, "请求失败",
							Toast.LENGTH_SHORT).show();
				}
				// Reached unless one of the QR-path breaks above has already left the switch.
				finish();
				break;
			case ReturnMoney:
				// A refund succeeds when the value starts with "error=ok". Otherwise, a value
				// longer than six characters has everything after its first six shown as the
				// message.
				if (data.getString("returnValue")!=null) {
					if (data.getString("returnValue").toLowerCase()
							.startsWith("error=ok")) {

						Intent  intent = new Intent();
						intent.setAction(RECEIVER_FLAG);
						intent.putExtra("position", position);
						sendBroadcast(intent);
						MToast.show(CHECKOUT_OK);
					} else if (data.getString("returnValue").length() > 6) {

						MToast.show(data.getString("returnValue")
								.substring(6));
					} else {
						MToast.show("退款失败");
					}

					}
				
				// The screen closes after any ReturnMoney reply once responseOk is true, whether
				// the refund succeeded or not.
				finish();
				break;
			}
		}
	}

}
