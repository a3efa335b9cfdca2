/*
 * Shows one grid cell per distinct room type in GlobalData.roomList. Each cell uses the room
 * type's name and icon from the "roomType" dictionary and the unit price of the first room of that
 * type. Tapping a cell opens ModifyRoomPriceActivity with request code 0x602. A RESULT_OK reply
 * re-runs adapter.update on the same de-duplicated list.
 */
package com.dy.hotel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.hotel.R;
import com.dy.hotel.service.entity.Dict;
import com.dy.hotel.service.entity.Room;
import com.dy.hotel.service.util.StringUtils;
import com.framework.context.inject.ViewInject;
import com.framework.context.widget.view.BadgeView;
import com.idcard.GlobalData;

import java.util.ArrayList;
import java.util.List;

public class RoomTypeActivity extends DActivity implements View.OnClickListener {

	@ViewInject
	private GridView grid_type_room;
	@ViewInject
	private TextView txt_roomType_empty;
	@ViewInject
	private ImageButton btnRoomTypeBack;

	private RoomTypeAdapter adapter;
	private List<Dict> dictList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_roomtype);
		init();
	}

	private void init() {
		dictList = Dict.getDicts("roomType");
		// Works on a shallow copy, so removing entries below leaves GlobalData.roomList itself
		// unchanged.
		List<Room> rooms = new ArrayList<Room>(GlobalData.roomList);
		// Keeps the earliest room of each type. Trace with types [A,B,A,C,B]: i=0 removes index 2,
		// giving [A,B,C,B]; i=1 removes index 3, giving [A,B,C]; i=2 then fails the check against
		// size-1. Walking j downward keeps the unvisited indices valid after each removal.
		for (int i = 0; i < rooms.size() - 1; i++) {
			for (int j = rooms.size() - 1; j > i; j--) {
				if (rooms.get(j).getRoomtype()
						.equals(rooms.get(i)
								.getRoomtype())) {
					rooms.remove(j);
				}
			}
		}
		adapter = new RoomTypeAdapter();
		adapter.rooms = rooms;
		adapter.update();
		btnRoomTypeBack.setOnClickListener(this);
	}

	private class RoomTypeAdapter extends BaseAdapter {
		public List<Room> rooms;

		@Override
		public int getCount() {
			return rooms == null ? 0 : rooms.size();
		}

		/**
		 * The first call attaches the adapter to the grid and later calls only notify it. Both
		 * paths then show the empty-text view exactly when there are no rooms.
		 */
		public void update() {
			if (grid_type_room.getAdapter() == null) {
				grid_type_room.setAdapter(adapter);
			} else {
				notifyDataSetChanged();
			}
			if (getCount() == 0) {
				txt_roomType_empty.setVisibility(View.VISIBLE);
			} else {
				txt_roomType_empty.setVisibility(View.GONE);
			}

		}

		@Override
		public Room getItem(int position) {
			return rooms.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder vh;
			// Child views and badge styling are set up only when a cell is inflated; recycled
			// cells reuse them through the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_roomtype, parent, false);
				vh = new ViewHolder();

				vh.text_item_roomtype = (TextView) convertView
						.findViewById(R.id.text_item_roomtype);
				vh.text_roomType_price = (TextView) convertView
						.findViewById(R.id.text_roomType_price);
				vh.layout = (LinearLayout) convertView
						.findViewById(R.id.out_layout);
				vh.bd = new BadgeView(parent.getContext(),
						vh.text_item_roomtype);
				vh.bd.setBadgeBackgroundColor(getResources().getColor(
						R.color.orange));
				vh.bd.setTextSize(16f);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// A final copy lets the click listener below capture the holder.
			final ViewHolder holder = vh;

			holder.layout.setBackgroundResource(R.drawable.free_background);
			// The room type is mapped to an index in dictList, and that entry's icon name to a
			// drawable id, which is drawn above the text.
			holder.text_item_roomtype
					.setCompoundDrawablesWithIntrinsicBounds(
							0,
							StringUtils.getIconId(dictList.get(StringUtils
									.getRoomtypeIndex(
											getItem(position).getRoomtype(),
											dictList)).getIcon()), 0, 0);

			String price = getItem(position).getUnitprice();
			// A price of "-1" is shown as zero. Any other text must parse as an integer, or
			// parseInt throws.
			if ("-1".equals(price)) {
				price = "0";
			}
			holder.text_roomType_price.setText("￥"
					+ StringUtils.formatPrice(Integer.parseInt(price)));

			holder.text_item_roomtype
					.setText(getRoomtypeName(getItem(position).getRoomtype()));

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(RoomTypeActivity.this,
							ModifyRoomPriceActivity.class);
					intent.putExtra("title", holder.text_item_roomtype.getText()
							.toString().trim());
					intent.putExtra("roomType",
							getItem(position)
									.getRoomtype());
					// The request code must match the 0x602 case in onActivityResult for the grid
					// to refresh.
					startActivityForResult(intent, 0x602);
				}
			});

			return convertView;
		}

		private class ViewHolder {
			TextView text_item_roomtype, text_roomType_price;
			BadgeView bd;
			LinearLayout layout;
		}

	}

	/**
	 * Linear search of the dictionary by code; returns an empty string when no entry matches.
	 */
	private String getRoomtypeName(String code) {
		for (int i = 0; i < dictList.size(); i++) {
			if (code.equals(dictList.get(i).getCode())) {
				return dictList.get(i).getCalled();
			}
		}
		return "";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRoomTypeBack:
			onBackPressed();
			break;
		}
	}

	/**
	 * Only a RESULT_OK reply to request 0x602 refreshes the grid; every other combination is
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 0x602:
				adapter.update();
				break;
			}
			break;
		}
	}

}
