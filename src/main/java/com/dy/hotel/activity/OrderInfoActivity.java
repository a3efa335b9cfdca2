/*
 * Shows the details of one reservation order, taken from the launching intent's "orders" extra,
 * and lets the user confirm or refuse it with a ConfirmOrder web request whose command is "0" or
 * "1". init must run before showMessage: it binds the views, reads the extras and caches the
 * order's flag in statNo, which showMessage then reuses for the status text. When the "notice"
 * extra equals "notice", the outcome is announced by broadcasting the action in Flag. Otherwise it
 * goes back to the caller through setResult with an "orderPosition" extra.
 */
package com.dy.hotel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dy.hotel.R;
import com.dy.hotel.service.entity.ConfirmOrder;
import com.dy.hotel.service.entity.Methods;
import com.dy.hotel.service.entity.OrderList;
import com.dy.hotel.service.util.StringUtils;

/**
 * 预订单详情显示
 */
public class OrderInfoActivity extends DActivity {
	/**
	 * Copy of the order's flag ("1" means confirmed), set in init only when an order was passed
	 * and read again by showMessage.
	 */
	private String statNo;
	private OrderList orders;
	private String fromNotice;

	/**
	 * Broadcast action sent after accepting or refusing when the screen was opened from a notice.
	 */
	private String Flag="com.dy.hotel.aboutOrder";
	
	private TextView orderNo;// 订单号
	private TextView roomNo;// 房号
	private TextView checkInTime;// 入住时间
	private TextView checkOutTime;// 离店时间

	private TextView orderStat;// 订单状态
	private TextView orderTime;// 订单生成时间

	private TextView passengeName;// 预订人姓名
	private TextView passengeTel;// 预订人电话
	private TextView passengePrice;// 预期总价
	private Button accept;// 确认订单
	private Button refuse;// 取消订单
	private ImageButton back;

	/**
	 * Row index, as a string, that the caller passed in; it is returned unchanged on refusal so
	 * the caller can drop that row.
	 */
	private String position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order_info);
		init();
		showMessage();
	}

	private void init() {

		orderNo = (TextView) findViewById(R.id.orderNum);
		roomNo = (TextView) findViewById(R.id.orderroomNo);
		checkInTime = (TextView) findViewById(R.id.orderCheckInTime);
		checkOutTime = (TextView) findViewById(R.id.orderCheckOutTime);
		orderStat = (TextView) findViewById(R.id.orderStat);
		orderTime = (TextView) findViewById(R.id.orderTime);
		passengeName = (TextView) findViewById(R.id.orderPassengeName);
		passengeTel = (TextView) findViewById(R.id.orderPassengeTel);
		passengePrice = (TextView) findViewById(R.id.orderPrice);
		accept = (Button) findViewById(R.id.btnAccept);
		refuse = (Button) findViewById(R.id.btnRefuse);
		back = (ImageButton) findViewById(R.id.btnCancel);

		// Any of these extras may be missing; with no order the fields keep their layout text and
		// accept or refuse do nothing.
		orders = (OrderList) this.getIntent().getSerializableExtra("orders");
		fromNotice=this.getIntent().getStringExtra("notice");
		position = this.getIntent().getStringExtra("orderPosition");
		// 订单状态位:0 未确认，1 已确认
		if (orders != null) {
			statNo = orders.getFlag();
			// A confirmed order cannot be acted on again, so both action buttons are removed from
			// the layout.
			if ("1".equals(statNo)) {
				refuse.setVisibility(View.GONE);
				accept.setVisibility(View.GONE);
			}
		}

		accept.setOnClickListener(listener);
		refuse.setOnClickListener(listener);
		back.setOnClickListener(listener);
	}

	private void showMessage() {

		if (orders != null) {
			orderNo.setText(orders.getId());
			roomNo.setText(orders.getRoomno());
			checkInTime.setText(orders.getCheckintime());
			checkOutTime.setText(orders.getCheckouttime());
			String statMessage;
			if ("1".equals(statNo)) {
				statMessage = "已确认";
			} else {
				statMessage = "未确认";
			}
			orderStat.setText(statMessage);

			String time = orders.getOrdertime();
			// Only the first 16 characters are shown, so a 19-character time keeps its first 16
			// and loses the last 3; a value shorter than 16 leaves the view unchanged.
			if (time.length() >= 16) {
				orderTime.setText(time.substring(0, 16));
			}
			passengeName.setText(orders.getCheckname());
			passengeTel.setText(orders.getPhone());

			// 预约价格
			passengePrice.setText(StringUtils.formatPrice(Integer
					.parseInt(orders.getPrice())));

		}
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// From a notice the screen simply finishes; otherwise it goes through onBackPressed,
			// which is also the path when no order was passed.
			case R.id.btnCancel:
				if(orders!=null){
					if(fromNotice!=null&&"notice".equals(fromNotice)){
						finish();
					}else{
						onBackPressed();
					}
				}else{
					onBackPressed();
				}
				break;
			case R.id.btnAccept:
				if(orders!=null){
					if(fromNotice!=null&&"notice".equals(fromNotice)){
						// The request is sent and the screen finishes at once, without waiting for
						// the web response.
						requestWeb(Methods.ConfirmOrder, new ConfirmOrder()
								.setId(orders.getId())
								.setCommand("0"));
						
						Intent intent=new Intent();
						intent.setAction(Flag);
						sendBroadcast(intent);
						finish();
					}else{
						requestWeb(Methods.ConfirmOrder, new ConfirmOrder()
						.setId(orders.getId())
						.setCommand("0"));
				
						// "Accept" tells the caller to reload its whole order list rather than
						// remove a row, since the order stays but its flag changes.
						Intent i = new Intent();
						i.putExtra("orderPosition", "Accept");
						setResult(0, i);
						finish();
					}
					
				}
				break;
			case R.id.btnRefuse:
				if(orders!=null){
					if(fromNotice!=null&&"notice".equals(fromNotice)){
						// Command "1" refuses the order; any listener for the Flag broadcast is
						// told the same way as for an accept.
						requestWeb(Methods.ConfirmOrder, new ConfirmOrder()
								.setId(orders.getId())
								.setCommand("1"));
						Intent intent=new Intent();
						intent.setAction(Flag);
						sendBroadcast(intent);
						finish();
					}else{
						requestWeb(Methods.ConfirmOrder, new ConfirmOrder()
						.setId(orders.getId())
						.setCommand("1"));
						// The caller receives its own row index back and removes that order from
						// its list.
						Intent i = new Intent();
						i.putExtra("orderPosition", position);
						setResult(0, i);
						finish();
					}
					
				}
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
