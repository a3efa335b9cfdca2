/*
 * Runs a hotel guest screen in two modes picked by the "type" extra: checking in a new guest from
 * an ID-card scan, or viewing an already checked-in guest. In check-in mode the camera activity
 * fills the form through its static cardInfo, checkInput validates the fields and passes them
 * through StringUtils.jiami, and the server replies arrive in onWebResponse, which may chain a
 * Deposit request and then open a QR screen. In view mode the guest from GlobalData.passenger is
 * shown read-only, with buttons for room change, checkout, settlement and extra deposit. The
 * static recognition engine is initialised in onCreate and released in onDestroy.
 */
package com.dy.hotel.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dy.hotel.R;
import com.dy.hotel.base.App;
import com.dy.hotel.service.entity.CheckOutPayBack;
import com.dy.hotel.service.entity.Dict;
import com.dy.hotel.service.entity.Methods;
import com.dy.hotel.service.entity.Passenger;
import com.dy.hotel.service.entity.PassengerDeposit;
import com.dy.hotel.service.util.PreferenceUtils;
import com.dy.hotel.service.util.StringUtils;
import com.dy.hotel.service.util.TimeUtils;
import com.example.test.IDCardHolderCameraActivity;
import com.framework.context.inject.ViewInject;
import com.framework.context.widget.MToast;
import com.framework.context.widget.dialog.SelectDialog;
import com.framework.context.widget.dialog.Selected;
import com.framework.system.Validate;
import com.idcard.Demo;
import com.idcard.GlobalData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PassengerActivity extends DActivity implements View.OnClickListener {
	@ViewInject
	private ImageButton btnPaxCamera, btnPaxCancel;
	@ViewInject
	private Button btnPaxChange, btnPaxIn, btnPaxOut, btnPaxMoney;
	@ViewInject
	private EditText editPaxAddress, editPaxId, editPaxName, edtPaxleavetime,
			edtPaxMoney;
	@ViewInject
	private ImageView imgPaxCamera, imgPaxIdcard, btnContinuePay;
	@ViewInject
	private ScrollView layoutPaxInfo;
	@ViewInject
	private TableRow rowPaxCard, tab_days, tab_Deposit;
	@ViewInject
	private TextView txtPaxBirth, txtPaxIntime, txtPaxNation, txtPaxNum,
			txtPaxSex, txtPaxTitle;
	private Passenger pax;
	private String unitPrice;
	private String middle;
	private String fromMoney;
	/**
	 * Shared by every instance of this screen, so onCreate's init and onDestroy's release act on
	 * the same engine object.
	 */
	public static Demo engineDemo = new Demo();
	public static final int TYPE_IN = 0, TYPE_CHANGE = 1;
	/**
	 * bootret holds the initengine result; the camera click accepts only 1, so the default 0 also
	 * blocks the camera.
	 */
	private int type, bootret = 0;
	private String position;
	private static final int CAMERA_REQUEST = 0x10; // 摄像头请求
	private static final int CHANGE_REQUEST = 0x11;// 房间变更请求
	private static final int CONTINUE_PAY = 0x20;// 续交押金请求

	private static final String CHECKIN_OK = "入住成功";// 入住成功
	private static final String CHECKOUT_OK = "退宿成功";// 退宿成功
	private static final String CHANGE_OK = "入住成功";// 房间变更成功
	private static final String COMPLETE_ERROR = "请完善入住信息";// 请完善入住信息
	private static final String IDCARD_ERROR = "请输入正确的身份证号";// 请输入正确的身份证号
	private static final String NATION_ERROR = "请输入正确的民族";// 请输入正确的民族

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_passenger);
		/** 引擎初始化 */
		bootret = engineDemo.initengine(PassengerActivity.this);
		PassengerActivity.this.setTitle("SDK调用测试 版本"
				+ engineDemo.GetEngineVersion());
		// 设置返回人像信息
		Demo.SetParam(GlobalData.T_SET_HEADIMG, 1);
		// A missing "type" extra falls back to TYPE_IN, so the check-in layout is the default.
		type = getIntent().getIntExtra("type", TYPE_IN);
		if (type == TYPE_IN) {
			pax = new Passenger();
			txtPaxTitle.setText("拍照入住");
			txtPaxNum.setText(getIntent().getStringExtra("room"));
			btnPaxIn.setVisibility(View.VISIBLE);
			btnContinuePay.setVisibility(View.GONE);
			// Only in check-in mode is the deposit field editable, so only here is it reformatted
			// on focus loss.
			textChange(edtPaxMoney);
			btnPaxIn.setOnClickListener(this);
			txtPaxNation.setOnClickListener(this);
			txtPaxIntime.setOnClickListener(this);
			btnPaxCamera.setOnClickListener(this);
			imgPaxCamera.setOnClickListener(this);
			txtPaxSex.setOnClickListener(this);
			txtPaxBirth.setOnClickListener(this);
			imgPaxIdcard.setOnClickListener(this);
		} else {
			// 已入住旅客
			pax = GlobalData.passenger;
			unitPrice = getIntent().getStringExtra("unitPrice");
			position = getIntent().getStringExtra("position");
			// init must run after pax is assigned, because it reads every field from it.
			init();
			imgPaxCamera.setVisibility(View.GONE);
			layoutPaxInfo.setVisibility(View.VISIBLE);
			rowPaxCard.setVisibility(View.GONE);
			tab_days.setVisibility(View.GONE);
			btnPaxIn.setVisibility(View.GONE);
			btnPaxChange.setVisibility(View.VISIBLE);
			btnPaxOut.setVisibility(View.VISIBLE);
			btnPaxMoney.setVisibility(View.VISIBLE);
			edtPaxMoney.setFocusable(false);
			edtPaxMoney.setEnabled(false);
			btnPaxChange.setOnClickListener(this);
			btnPaxOut.setOnClickListener(this);
			btnPaxMoney.setOnClickListener(this);
			btnContinuePay.setOnClickListener(this);
		}
		// Cancel is wired in both modes; every other listener depends on the mode.
		btnPaxCancel.setOnClickListener(this);
	}

	private void textChange(final EditText edt) {
		edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Reformatting happens only when focus leaves the field, so the text typed while
				// editing is left as is.
				if (!hasFocus) {
					String money = StringUtils.formatMoney(edt.getText()
							.toString().trim());
					edt.setText(money);
				}
			}
		});
	}

	/**
	 * Fills the read-only view from pax: the sex and nation codes are shown by their dictionary
	 * names, or by the raw code when no entry matches.
	 */
	private void init() {
		editPaxName.setFocusable(false);
		editPaxId.setFocusable(false);
		editPaxName.setFocusable(false);
		editPaxAddress.setFocusable(false);
		txtPaxTitle.setText("入住信息");
		txtPaxNum.setText(pax.getRoomno());
		txtPaxIntime.setText(TimeUtils.rawToFormat(pax.getIntime(), ""));
		editPaxName.setText(pax.getName());
		Dict sex = Dict.getDictByCode(pax.getSex(), "sex");
		txtPaxSex.setText(sex == null ? pax.getSex() : sex.getCalled());
		Dict nation = Dict.getDictByCode(pax.getNation(), "nation");
		txtPaxNation.setText(nation == null ? pax.getNation() : nation.getCalled());
		txtPaxBirth.setText(TimeUtils.rawToFormat(pax.getBirthdate(),
				"yyyyMMdd", "yyyy-MM-dd"));
		editPaxId.setText(pax.getIdcode());
		editPaxAddress.setText(pax.getAddress());
		// middle keeps the current deposit as display text; the continue-pay result adds to it.
		middle = StringUtils.fenToYuan(pax.getMoney());
		edtPaxMoney.setText(middle);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPaxCancel:
			finish();
			break;
		case R.id.btnPaxCamera:// 拍照
		case R.id.imgPaxCamera:
			// Check-in mode only: an initengine result of 100 shows the expired toast, and any
			// other value but 1 shows the init-failure toast, so only a result of 1 opens the
			// camera.
			if (bootret == 100) {
				Toast.makeText(getApplicationContext(), "引擎过期！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (bootret != 1) {
				Toast.makeText(getApplicationContext(), "引擎初始化失败！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			startActivityForResult(
					new Intent(PassengerActivity.this, IDCardHolderCameraActivity.class),
					CAMERA_REQUEST);
			break;
		case R.id.txtPaxSex:// 性别
			SelectDialog<Dict> sexDialog = new SelectDialog<Dict>(this, ListView.CHOICE_MODE_SINGLE);
			final List<Dict> sexList = Dict.getDicts("sex");
			sexDialog.setTitle("性别");
			sexDialog.setItemList(sexList, new SelectDialog.SelectListener() {
				@Override
				public void selected(Selected selected) {
					// Only the first character of the chosen dictionary name is shown.
					txtPaxSex.setText(sexList.get(selected.getPosition())
							.getCalled().substring(0, 1));
				}
			});
			sexDialog.show();
			break;
		case R.id.txtPaxNation:// 民族
			SelectDialog<Dict> dialog = new SelectDialog<Dict>(this, ListView.CHOICE_MODE_SINGLE);
			final List<Dict> list = Dict.getDicts("nation");
			dialog.setTitle("民族");
			dialog.setItemList(list, new SelectDialog.SelectListener() {
				@Override
				public void selected(Selected selected) {
					txtPaxNation.setText(list.get(selected.getPosition())
							.getCalled());
				}
			});
			dialog.show();
			break;
		case R.id.txtPaxBirth:// 出生日期
			// The current label seeds the picker; an empty label or one that doesn't parse as
			// "yyyy年MM月dd日" starts the picker at today.
			String t = txtPaxBirth.getText().toString();
			Calendar c = Calendar.getInstance();
			int year, month, day;
			if (TextUtils.isEmpty(t)) {
				c.setTime(new Date()); // 取当前时间
				year = c.get(Calendar.YEAR); // 获取年
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日",
						Locale.CHINA);
				Date dd;
				try {
					dd = sdf.parse(t);
				} catch (ParseException e) {
					dd = new Date(); // 取当前时间
				}
				c.setTime(dd);
				year = c.get(Calendar.YEAR); // 获取年
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			}
			DatePickerDialog datePicker = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// The picker's month is zero-based, so one is added and both month and
							// day are zero-padded: year 1990, monthOfYear 2, day 5 gives
							// "1990年03月05日", the form that the parse above and checkInput expect.
							txtPaxBirth.setText(year
									+ "年"
									+ (monthOfYear + 1 < 10 ? "0"
											+ (monthOfYear + 1)
											: (monthOfYear + 1)) + "月"
									+ (dayOfMonth < 10 ? "0" + dayOfMonth
											: dayOfMonth) + "日");
						}
					}, year, month, day);
			datePicker.show();
			break;
		case R.id.txtPaxIntime:// 入住时间
			// Tapping the check-in time sets it to the current time instead of opening a picker.
			txtPaxIntime.setText(TimeUtils.getCurrentTime(null));
			break;

		case R.id.btnContinuePay:
			Intent intent = new Intent(PassengerActivity.this,
					DepositContinuePayActivity.class);
			// The result comes back through onActivityResult under CONTINUE_PAY, where the new
			// amount is added to middle.
			intent.putExtra("checkIn", txtPaxIntime.getText().toString());
			intent.putExtra("deposit", edtPaxMoney.getText().toString());
			intent.putExtra("pax", pax);
			intent.putExtra("unitPrice", unitPrice);
			startActivityForResult(intent, CONTINUE_PAY);
			break;
		case R.id.imgPaxIdcard:
			Intent i = new Intent(this, ImageActivity.class);
			// The tag holds the image path stored on camera return; the view is only made visible
			// when a head image exists.
			i.putExtra("path", imgPaxIdcard.getTag().toString());
			startActivity(i);
			break;
		case R.id.btnPaxChange:
			i = new Intent(this, MainActivity.class);
			// String id:变更旅客id，String room:变更房间，int flag:变更或预定标识
			i.putExtra("id", pax.getId());
			i.putExtra("room", txtPaxNum.getText().toString());
			i.putExtra("flag", MainActivity.CHANGE_FLAG);
			// NO_HISTORY keeps the room chooser off the back stack; its RESULT_OK is handled under
			// CHANGE_REQUEST.
			i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivityForResult(i, CHANGE_REQUEST);
			break;
		case R.id.btnPaxMoney:// 结算退房
			i = new Intent(this, CheckOutActivity.class);
			i.putExtra("unitPrice", unitPrice);
			i.putExtra("position", position);
			i.putExtra("passenger", pax);
			startActivity(i);
			// This screen is closed right after settlement opens, so backing out of settlement
			// skips it.
			finish();
			break;
		case R.id.btnPaxIn:
			if (checkInput()) {
				// checkInput has already written the jiami-processed values into pax, so the
				// request sends that object.
				requestWeb(Methods.CHECKIN_P, pax);
			}
			break;
		case R.id.btnPaxOut:
			showDialog("退房", "是否确认退房？", new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.dismiss();
					// The checkout request carries only the guest id and the current time as
					// yyyyMMddHHmm, not the full record.
					requestWeb(Methods.CHECKOUT, new Passenger().setId(pax.getId())
							.setOuttime(
									TimeUtils.getCurrentTime("yyyyMMddHHmm")));
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	protected void onWebResponse(boolean responseOk, Methods method, Bundle data) {
		if (responseOk) {
			switch (method) {
			case CHECKIN:
			case CHECKIN_P:
				// The deposit text is formatted and then its dot removed to make an integer: with
				// a formatted value such as "12.50" this gives 1250.
				String money = StringUtils
						.formatMoney(edtPaxMoney.getText().toString().trim())
						.replace(".", "");
				if (Integer.parseInt(money) > 0) {
					String retId = data.getString("returnValue");
					String num = edtPaxleavetime.getText().toString().trim();
					PassengerDeposit pd = new PassengerDeposit();
					// With a positive deposit and a returned guest id, a Deposit request is
					// chained and the method returns, so navigation waits for that reply.
					if (retId != null) {
						pd.setPassengerId(retId);
						pd.setMoney(money);
						pd.setRoomno(getIntent().getStringExtra("room"));
						pd.setCheckNum(num);
						requestWeb(Methods.Deposit, pd);
						return;
					}
					// When no id comes back, the toast says the deposit was not sent and flow
					// falls to the MainActivity restart below.
					MToast.show(CHECKIN_OK + "，押金未提交");
				} else {
					MToast.show(CHECKIN_OK);
					// After a zero-deposit check-in, finish still lets the MainActivity restart
					// below run.
					finish();
				}
				break;
			case CHECKOUT:
				MToast.show(CHECKOUT_OK);
				finish();
				break;
			case Deposit:
				String value = data.getString("returnValue");
				if(value!=null){
					 // A parsed payment reply opens the QR screen with the guest; return skips the
					 // MainActivity restart.
					 CheckOutPayBack cpb = StringUtils.getCheckOutPayBack(value);
					if (cpb != null) {
						Intent intent = new Intent(PassengerActivity.this, QRActivity.class);
						intent.putExtra("cpb", cpb);
						intent.putExtra("passenger", pax);
						startActivity(intent);
						finish();
						return;
					} else {
						// A reply that doesn't parse is shown from its seventh character on, and
						// control falls through default to the restart below.
						Toast.makeText(PassengerActivity.this, value.substring(6), Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(PassengerActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
					finish();
				}
			default:
				break;
			}
			// Every success path that gets here clears the stack back to MainActivity.
			Intent i = new Intent(PassengerActivity.this, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else {
			MToast.show(data.getString("error"));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; cancelled or other result codes change nothing.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case CAMERA_REQUEST:
				// The placeholder image is swapped for the info form on the first successful scan.
				if (imgPaxCamera.getVisibility() == View.VISIBLE) {
					imgPaxCamera.setVisibility(View.GONE);
				}
				if (layoutPaxInfo.getVisibility() == View.GONE) {
					layoutPaxInfo.setVisibility(View.VISIBLE);
				}
				// All values come from the camera activity's static cardInfo, which must be filled
				// before it returns RESULT_OK.
				Bitmap bitmap = IDCardHolderCameraActivity.cardInfo.getHeadBit();
				editPaxName.setText(IDCardHolderCameraActivity.cardInfo.getName());
				txtPaxSex.setText(IDCardHolderCameraActivity.cardInfo.getSex());
				txtPaxNation.setText(IDCardHolderCameraActivity.cardInfo.getFolk());
				txtPaxBirth.setText(IDCardHolderCameraActivity.cardInfo.getBirthDay());
				editPaxAddress.setText(IDCardHolderCameraActivity.cardInfo.getAddress());
				editPaxId.setText(IDCardHolderCameraActivity.cardInfo.getCardNum());
				txtPaxIntime.setText(TimeUtils.getCurrentTime(null));
				if (bitmap != null) {
					imgPaxIdcard.setVisibility(View.VISIBLE);
					imgPaxIdcard.setImageBitmap(bitmap);
					imgPaxIdcard.setTag(IDCardHolderCameraActivity.cardInfo.getImagePath());
				} else {
					// INVISIBLE rather than GONE keeps the row's space when the scan gives no head
					// image.
					imgPaxIdcard.setVisibility(View.INVISIBLE);
				}
				break;
			// 房间变更返回
			case CHANGE_REQUEST:
				Intent i = new Intent(this, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				break;
			case CONTINUE_PAY:
				// The added amount is read from the "continuePay" preference, not from the result
				// intent; the intent supplies only the payment channel and the outcome.
				String getMoney = PreferenceUtils.getString(
						PassengerActivity.this, "continuePay");
				String from = data.getStringExtra("from");
				String isSuccess = data.getStringExtra("isSuccess");
				
				// The cash and WX branches run the same steps, so a change to one must be made to
				// the other.
				if ("cash".equals(from) && "success".equals(isSuccess)) {
					if(!"".equals(getMoney)&&getMoney.length()>0){
						// Both amounts become integers as above: a preference of "100" that
						// formats as "100.00" gives 10000, and a middle of "50.00" gives 5000, so
						// total is 15000, which is stored on GlobalData.passenger and shown via
						// formatPrice.
						int getValue = Integer.parseInt(StringUtils
								.formatMoney(getMoney).replace(".", ""));
						int fromValue = Integer.parseInt(StringUtils
								.formatMoney(middle).replace(".", ""));
						int total = getValue + fromValue;
						fromMoney = String.valueOf(total);
						middle = StringUtils.fenToYuan(String.valueOf(total));
						GlobalData.passenger.setMoney(fromMoney);
						edtPaxMoney.setText(StringUtils.formatPrice(total));
					}
				} else if ("WX".equals(from) && "success".equals(isSuccess)) {
					if(!"".equals(getMoney)&&getMoney.length()>0){
						int getValue = Integer.parseInt(StringUtils
								.formatMoney(getMoney).replace(".", ""));
						int fromValue = Integer.parseInt(StringUtils
								.formatMoney(middle).replace(".", ""));
						int total = getValue + fromValue;
						fromMoney = String.valueOf(total);
						middle = StringUtils.fenToYuan(String.valueOf(total));
						GlobalData.passenger.setMoney(fromMoney);
						edtPaxMoney.setText(StringUtils.formatPrice(total));
					}
				}
				break;
			default:
				break;
			}
			break;
		}
	}

	/**
	 * Returns true only when every field passes; pax is written only after all checks succeed, so
	 * a failed check leaves it unchanged.
	 */
	private boolean checkInput() {
		boolean ok = false;
		String roomNo = txtPaxNum.getText().toString().trim(),
				time = TimeUtils.getUnfotmattedTime(txtPaxIntime.getText()
						.toString().trim(), "", ""), name = editPaxName
						.getText().toString().trim(), sex, nation, birth, idname = "11", idCode, address;
		sex = StringUtils.isNull(txtPaxSex.getText().toString()) ? "" : Dict
				.getDictByCalled(txtPaxSex.getText().toString(), "sex")
				.getCode();
		Dict queryDict = Dict.getDictByCalled(txtPaxNation.getText().toString(), "nation");
		// The nation check runs before the general completeness check, so a nation that matches no
		// dictionary entry shows this message first.
		if (queryDict == null) {
			MToast.show("请输入正确的民族");
			return ok;
		}
		nation = StringUtils.isNull(txtPaxNation.getText().toString()) ? ""
				: queryDict
						.getCode();
		// The birth label must be in the picker's "yyyy年MM月dd日" form to convert to yyyyMMdd.
		birth = TimeUtils.getUnfotmattedTime(txtPaxBirth.getText().toString(), "yyyy年MM月dd日", "yyyyMMdd");
		// Upper-casing makes a lower-case trailing letter in the ID number match before
		// validation.
		idCode = editPaxId.getText().toString()
				.toUpperCase(Locale.getDefault());
		address = editPaxAddress.getText().toString().trim();
		if (StringUtils.isNull(roomNo) || StringUtils.isNull(time)
				|| StringUtils.isNull(name) || StringUtils.isNull(sex)
				|| StringUtils.isNull(nation) || StringUtils.isNull(birth)
				|| StringUtils.isNull(idname) || StringUtils.isNull(idCode)
				|| StringUtils.isNull(address)) {
			MToast.show(COMPLETE_ERROR);
			return ok;
		}
		Validate validator = new Validate();
		if (!validator.IDCardValidate(idCode)) {
			MToast.show(IDCARD_ERROR);
			return ok;
		}

		// Each field is passed through StringUtils.jiami with App.publicKey before it is stored on
		// pax.
		pax.setRoomno(StringUtils.jiami(roomNo, App.publicKey));
		pax.setIntime(StringUtils.jiami(time, App.publicKey));
		pax.setName(StringUtils.jiami(name, App.publicKey));
		pax.setSex(StringUtils.jiami(sex, App.publicKey));
		pax.setNation(StringUtils.jiami(nation, App.publicKey));
		pax.setBirthdate(StringUtils.jiami(birth, App.publicKey));
		pax.setIdname(StringUtils.jiami(idname, App.publicKey));
		pax.setIdcode(StringUtils.jiami(idCode, App.publicKey));
		pax.setAddress(StringUtils.jiami(address, App.publicKey));
		// The photo comes from the last camera scan's static cardInfo, so a scan must have
		// happened first.
		pax.setPicture(Base64.encodeToString(IDCardHolderCameraActivity.cardInfo.getHeadImgJpg(),
				Base64.NO_WRAP));
		ok = true;
		return ok;
	}

	@Override
	protected void onDestroy() {
		/** 释放图像 */
		Demo.FreeImage();
		/** 引擎释放 */
		if (engineDemo.uinitengine() != 1) {
			Toast.makeText(this, "引擎释放失败",
					Toast.LENGTH_SHORT).show();
		}
		super.onDestroy();
	}

}
