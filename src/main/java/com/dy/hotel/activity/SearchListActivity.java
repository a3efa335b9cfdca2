/*
 * Lists the passengers returned by a search, read from the "data" intent extra, one row per
 * Passenger with room number, name, sex label and check-in date. An empty or absent list only
 * shows the empty-state text and wires up no adapter or item clicks. Tapping a row stores that
 * passenger in GlobalData.passenger and opens PassengerActivity in TYPE_CHANGE mode. The room's
 * unit price is added to the intent when the room is found in GlobalData.roomList.
 */
package com.dy.hotel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.hotel.R;
import com.dy.hotel.service.entity.Dict;
import com.dy.hotel.service.entity.Passenger;
import com.dy.hotel.service.entity.Room;
import com.dy.hotel.service.util.TimeUtils;
import com.framework.context.inject.ViewInject;
import com.idcard.GlobalData;

import java.util.List;

public class SearchListActivity extends DActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	@ViewInject
	private ListView listviewSearch;
	@ViewInject
	private Button btn_searchlist_cancel;
	@ViewInject
	private TextView text_searchlist_empty;
	private SearchAdapter adapter;
	private List<Passenger> paxs;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_list_search);
		paxs = (List<Passenger>) getIntent().getSerializableExtra("data");
		// The adapter and the item-click listener are both set only in the non-empty branch, so
		// onItemClick never runs with a null adapter.
		if (paxs == null || paxs.size() == 0)
		{
			text_searchlist_empty.setVisibility(View.VISIBLE);
		}else{
			adapter = new SearchAdapter();
			listviewSearch.setAdapter(adapter);
			listviewSearch.setOnItemClickListener(this);
		}
		btn_searchlist_cancel.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent i = new Intent(this, PassengerActivity.class);
		i.putExtra("type", PassengerActivity.TYPE_CHANGE);
		// The passenger is handed over through the shared GlobalData field rather than the intent,
		// and must be set before PassengerActivity starts.
		GlobalData.passenger = adapter.getItem(position);
		// 房间单价（续交押金、结账时用）取自房间列表
		int room = GlobalData.roomList.indexOf(new Room().setRoomno(GlobalData.passenger.getRoomno()));
		// indexOf compares with equals, so the probe Room carrying only the passenger's room
		// number finds an entry only if Room's equals accepts it. On -1, unitPrice is simply not
		// put in the intent.
		if (room >= 0) i.putExtra("unitPrice", GlobalData.roomList.get(room).getUnitprice());
		startActivity(i);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_searchlist_cancel:
			finish();
			break;

		default:
			break;
		}
	}

	private class SearchAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			// Null-guarded even though the adapter is created only when paxs is non-empty.
			return paxs == null ? 0 : paxs.size();
		}

		@Override
		public Passenger getItem(int position)
		{
			return paxs.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder vh ;
			// A new row inflates its layout and caches its four TextViews in a ViewHolder stored
			// as the tag. Recycled rows reuse that holder instead of looking the views up again.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(SearchListActivity.this).inflate(R.layout.item_list_search, parent, false);
				vh = new ViewHolder();
				vh.itemSearchNum = (TextView) convertView.findViewById(R.id.itemSearchNum);
				vh.itemSearchName = (TextView) convertView.findViewById(R.id.itemSearchName);
				vh.itemSearchSex = (TextView) convertView.findViewById(R.id.itemSearchSex);
				vh.itemSearchTime = (TextView) convertView.findViewById(R.id.itemSearchTime);
				convertView.setTag(vh);
			}
			else vh = (ViewHolder) convertView.getTag();
			vh.itemSearchNum.setText(getItem(position).getRoomno());
			vh.itemSearchName.setText(getItem(position).getName());
			Dict sex = Dict.getDictByCode(getItem(position).getSex(), "sex");
			// When the stored code has no entry in the "sex" dictionary, the raw code is shown
			// instead of a label.
			vh.itemSearchSex.setText(sex == null ? getItem(position).getSex() : sex.getCalled());
			// Only the date part of the check-in time is shown, in yyyy-MM-dd form.
			vh.itemSearchTime.setText(TimeUtils.rawToFormat(getItem(position).getIntime(), "yyyy-MM-dd"));
			return convertView;
		}

	}
	private class ViewHolder
	{
		TextView itemSearchNum, itemSearchName, itemSearchSex, itemSearchTime;
	}
}
