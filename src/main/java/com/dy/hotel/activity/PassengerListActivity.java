/*
 * Shows the guests registered in one room and that room's reservation orders, in two grids.
 * onCreate reads the room number and sends a SEARCH request; a successful response fills the guest
 * grid and then sends an OrderList request, so the orders load only after the guest search
 * succeeds. Tapping an order opens OrderInfoActivity with request code 0, and its "orderPosition"
 * result either reloads the orders or removes one row. A receiver that is registered in initView
 * and unregistered in onDestroy removes a guest row when a check-out broadcast carries that row's
 * index.
 */
package com.dy.hotel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.hotel.R;
import com.dy.hotel.service.entity.Dict;
import com.dy.hotel.service.entity.Methods;
import com.dy.hotel.service.entity.OrderList;
import com.dy.hotel.service.entity.Passenger;
import com.dy.hotel.service.entity.Room;
import com.dy.hotel.service.util.MyGridView;
import com.dy.hotel.service.util.TimeUtils;
import com.framework.context.inject.ViewInject;
import com.framework.context.widget.MToast;
import com.idcard.GlobalData;

import java.util.List;

/**
 * 房主登记列表页
 */
public class PassengerListActivity extends DActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Broadcast action for check-outs; its "position" extra must be a guest row index.
	 */
	private String RECEIVER_FLAG = "com.DyHotrl.checkout";
	private CheckOutReceiver checkOutReceiver;

	/**
	 * The injected fields are used in initView without findViewById, so they must already be set
	 * when it runs.
	 */
	@ViewInject
	private TextView textRoomTitle;

	@ViewInject
	private MyGridView gridPassenger;

	@ViewInject
	private MyGridView grideOrder;

	private LinearLayout passengerLayout;
	private LinearLayout orderLayout;

	@ViewInject
	private ImageButton btnListCancel, btnListAdd;

	private PassengerAdapter adapter;
	private String roomNo;// 房号
	private String inSide;
	private String stat;
	private OrderAdapter orderAdapter;
	/**
	 * Never shown here; it is only passed on to PassengerActivity as "unitPrice".
	 */
	private String unitPrice;// 单价

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_passenger_list);
		initView();
		// Without a room extra no request is sent and both grids stay without an adapter.
		if (roomNo != null) {
			requestWeb(Methods.SEARCH, new Room().setRoomno(roomNo));
		}
	}

	private void initView() {
		checkOutReceiver = new CheckOutReceiver();
		registerReceiver(checkOutReceiver, new IntentFilter(RECEIVER_FLAG));

		roomNo = this.getIntent().getStringExtra("room");
		stat = this.getIntent().getStringExtra("stat");
		inSide = this.getIntent().getStringExtra("inSide");
		unitPrice = this.getIntent().getStringExtra("price");
		textRoomTitle.setText(roomNo);

		grideOrder = (MyGridView) findViewById(R.id.gridOrder);
		orderLayout = (LinearLayout) findViewById(R.id.order_layout);
		passengerLayout = (LinearLayout) findViewById(R.id.passenger_layout);

		gridPassenger.setOnItemClickListener(this);
		grideOrder.setOnItemClickListener(this);
		btnListCancel.setOnClickListener(this);
		btnListAdd.setOnClickListener(this);
		adapter = new PassengerAdapter();
		orderAdapter = new OrderAdapter();

	}

	@Override
	protected void onWebResponse(boolean responseOk, Methods method, Bundle data) {
		super.onWebResponse(responseOk, method, data);
		if (responseOk) {
			switch (method) {
			case SEARCH:
				// A new result replaces the whole list; a null result leaves the section's
				// visibility as it was, and an empty one hides it.
				adapter.paxs = (List<Passenger>) data.getSerializable("result");
				if (adapter.paxs != null) {
					if (adapter.paxs.size() == 0) {
						passengerLayout.setVisibility(View.GONE);
					} else {
						passengerLayout.setVisibility(View.VISIBLE);
						adapter.update();

					}
				}
				// The order request follows the guest search even when the search returned no
				// guests.
				requestWeb(Methods.OrderList, new OrderList().setRoomno(roomNo));
				break;
			case OrderList:
				orderAdapter.orders = (List<OrderList>) data
						.getSerializable("result");

				if (orderAdapter.orders != null) {
					if (orderAdapter.orders.size() == 0) {
						orderLayout.setVisibility(View.GONE);
					} else {
						orderLayout.setVisibility(View.VISIBLE);
						orderAdapter.update();

					}
				}
				break;

			}
		} else {
			// On failure the chain stops here, so the orders are not requested.
			MToast.show(data.getString("error"));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without data is ignored, which covers leaving OrderInfoActivity by the back
		// button.
		if (data != null) {
			String orderPosition = data.getStringExtra("orderPosition");
			switch (requestCode) {
			// 处理预约订单
			case 0:
				if (orderPosition != null) {
					// Any other value is the row index OrderInfoActivity sent back after a
					// refusal; it is parsed and that row is removed locally with no reload.
					if ("Accept".equals(orderPosition)) {
						requestWeb(Methods.OrderList,
								new OrderList().setRoomno(roomNo));
					} else {

						orderAdapter.reMove(Integer.parseInt(orderPosition));
						if (orderAdapter.orders != null) {
							if (orderAdapter.orders.size() == 0) {
								orderLayout.setVisibility(View.GONE);
							} else {
								orderLayout.setVisibility(View.VISIBLE);
							}
						}

					}
				}
				break;

			default:
				break;
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 登记信息
		Intent i = new Intent(this, PassengerActivity.class);
		// The guest goes to PassengerActivity through the static GlobalData.passenger instead of
		// the intent; position is read from the guest adapter and sent as a string.
		GlobalData.passenger = adapter.getItem(position);
		i.putExtra("unitPrice", unitPrice);
		i.putExtra("position", String.valueOf(position));
		i.putExtra("type", PassengerActivity.TYPE_CHANGE);
		this.startActivity(i);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnListCancel:
			onBackPressed();
			break;

		case R.id.btnListAdd:
			// 登记信息
			Intent i = new Intent(this, PassengerActivity.class);
			i.putExtra("room", roomNo);
			i.putExtra("type", PassengerActivity.TYPE_IN);
			this.startActivity(i);
			break;

		}

	}

	/**
	 * Order list for the room; orders is replaced by each OrderList response and may be null,
	 * which getCount reports as 0.
	 */
	private class OrderAdapter extends BaseAdapter {
		public List<OrderList> orders;

		/**
		 * The first call attaches the adapter to the grid, and later calls only refresh it;
		 * PassengerAdapter.update follows the same pattern.
		 */
		public void update() {
			if (grideOrder.getAdapter() == null) {
				grideOrder.setAdapter(orderAdapter);
			} else {
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return orders == null ? 0 : orders.size();
		}

		/**
		 * Does nothing before the grid has an adapter, so an index that arrives before the first
		 * load is dropped.
		 */
		private void reMove(int position) {
			if (grideOrder.getAdapter() != null) {
				orders.remove(orders.get(position));
				update();
			}
		}

		@Override
		public OrderList getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder2 vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_list_order, parent, false);
				vh = new ViewHolder2();
				vh.itemOrderName = (TextView) convertView
						.findViewById(R.id.item_orderPassengerName);
				vh.itemOrderSex = (TextView) convertView
						.findViewById(R.id.item_orderPassengerTel);
				vh.itemOrderTime = (TextView) convertView
						.findViewById(R.id.item_orderPassengerTime);
				vh.markView = (ImageView) convertView
						.findViewById(R.id.item_orderConfirmed);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder2) convertView.getTag();
			}

			// Flag "1" marks a confirmed order with the check image.
			if ("1".equals(orderAdapter.getItem(position).getFlag())) {
				vh.markView.setVisibility(View.VISIBLE);
			} else {
				vh.markView.setVisibility(View.GONE);
			}
			vh.itemOrderName.setText(this.getItem(position).getCheckname());
			vh.itemOrderSex.setText(this.getItem(position).getPhone());
			vh.itemOrderTime.setText(this.getItem(position).getCheckintime());
			// Each bind installs a fresh listener that captures this row's position, so a recycled
			// view always opens the order it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PassengerListActivity.this,
							OrderInfoActivity.class);
					intent.putExtra("orders", orderAdapter.getItem(position));
					// The index goes as a string because OrderInfoActivity passes it back
					// unchanged in its refusal result.
					intent.putExtra("orderPosition", String.valueOf(position));
					PassengerListActivity.this.startActivityForResult(intent, 0);
				}
			});
			return convertView;
		}
	}

	private class PassengerAdapter extends BaseAdapter {
		public List<Passenger> paxs;

		public void update() {
			if (gridPassenger.getAdapter() == null) {
				gridPassenger.setAdapter(adapter);
			} else {
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return paxs == null ? 0 : paxs.size();
		}

		private void reMove(int position) {
			if (gridPassenger.getAdapter() != null) {
				paxs.remove(paxs.get(position));
				update();
			}
		}

		@Override
		public Passenger getItem(int position) {
			return paxs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_list_passenger, parent, false);
				vh = new ViewHolder();
				vh.itemPassengerName = (TextView) convertView
						.findViewById(R.id.itemPassengerName);
				vh.itemPassengerSex = (TextView) convertView
						.findViewById(R.id.itemPassengerSex);
				vh.itemPassengerTime = (TextView) convertView
						.findViewById(R.id.itemPassengerTime);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			vh.itemPassengerName.setText(this.getItem(position).getName());

			// The raw sex code is shown when the "sex" dictionary has no entry for it.
			Dict sex = Dict.getDictByCode(getItem(position).getSex(), "sex");
			vh.itemPassengerSex
					.setText(sex == null ? getItem(position).getSex() : sex
							.toString());

			// The check-in time is reformatted to a date only, with no time of day.
			vh.itemPassengerTime.setText(TimeUtils.rawToFormat(
					this.getItem(position).getIntime(), "yyyy-MM-dd"));
			return convertView;
		}
	}

	/**
	 * Caches the row's views in the convertView tag so that recycled rows skip findViewById;
	 * ViewHolder2 does the same for order rows.
	 */
	private class ViewHolder {
		TextView itemPassengerName;
		TextView itemPassengerSex;
		TextView itemPassengerTime;
	}

	private class ViewHolder2 {
		TextView itemOrderName;
		TextView itemOrderSex;
		ImageView markView;
		TextView itemOrderTime;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is created in initView, so it can be null only if initView never ran.
		if (checkOutReceiver != null) {
			unregisterReceiver(checkOutReceiver);
		}

	}

	private class CheckOutReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String position = intent.getStringExtra("position");
			// Missing, empty or non-numeric positions are ignored, and the bounds check below
			// ensures reMove only gets an index inside the current guest list.
			if (position != null && !"".equals(position)) {
				int index;
				try {
					index = Integer.parseInt(position);
				} catch (NumberFormatException e) {
					return;
				}
				if (index >= 0 && index < adapter.getCount()) {
					adapter.reMove(index);
				}
			}

		}

	}
}
