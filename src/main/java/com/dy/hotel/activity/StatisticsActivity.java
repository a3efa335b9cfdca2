/*
 * Occupancy statistics screen with day, week and month tabs. Each tab fetches a list of RoomRate
 * rows through requestWeb with Methods.RoomRate, RoomRateWeek or RoomRateMonth. init requests the
 * day figures as soon as the layout is set. A tab click requests its own method, paints the chosen
 * tab white and paints the other two #EBF1F7. onWebResponse handles all three methods alike: it
 * points the shared list at the returned "result" and binds a fresh RoomRateAdapter to the
 * ListView.
 */
package com.dy.hotel.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.hotel.R;
import com.dy.hotel.service.entity.Methods;
import com.dy.hotel.service.entity.RoomRate;
import com.framework.context.inject.ViewInject;
import com.framework.context.widget.MToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计数据
 * 
 */
public class StatisticsActivity extends DActivity {
	/**
	 * Replaced on every successful response; the ListView always shows the latest one.
	 */
	private RoomRateAdapter adapter;
	@ViewInject
	private ImageButton btnstatisticBack;
	@ViewInject
	private TextView statistic_day;
	@ViewInject
	private TextView statistic_week;
	@ViewInject
	private TextView statistic_month;
	@ViewInject
	private ListView statistics_data;

	/**
	 * Starts empty. After each successful response it refers to the rows currently bound to the
	 * ListView.
	 */
	private List<RoomRate> list = new ArrayList<RoomRate>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_statistics);
		init();
	}

	/**
	 * 初始化各控件，注册监听
	 */
	private void init() {
		// Loads the day statistics before any tab is tapped, using the same request the day tab
		// sends.
		requestWeb(Methods.RoomRate, null, true);
		btnstatisticBack.setOnClickListener(listener);
		statistic_day.setOnClickListener(listener);
		statistic_week.setOnClickListener(listener);
		statistic_month.setOnClickListener(listener);
	}

	/**
	 * Shared by the back button and the three tabs, and dispatched on the clicked view's id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnstatisticBack:
				onBackPressed();
				break;
			case R.id.statistic_day:
				requestWeb(Methods.RoomRate, null, true);
				// The highlight changes right after the request is issued. If that response fails,
				// the newly chosen tab is highlighted while the rows of the previous period stay.
				statistic_day.setBackgroundColor(Color.parseColor("#FFFFFF"));// 白色
				statistic_week.setBackgroundColor(Color.parseColor("#EBF1F7"));
				statistic_month.setBackgroundColor(Color.parseColor("#EBF1F7"));
				break;
			case R.id.statistic_week:
				requestWeb(Methods.RoomRateWeek, null, true);
				statistic_day.setBackgroundColor(Color.parseColor("#EBF1F7"));
				statistic_week.setBackgroundColor(Color.parseColor("#FFFFFF"));// 白色
				statistic_month.setBackgroundColor(Color.parseColor("#EBF1F7"));
				break;
			case R.id.statistic_month:
				requestWeb(Methods.RoomRateMonth, null, true);
				statistic_day.setBackgroundColor(Color.parseColor("#EBF1F7"));
				statistic_week.setBackgroundColor(Color.parseColor("#EBF1F7"));
				statistic_month.setBackgroundColor(Color.parseColor("#FFFFFF"));// 白色
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 网络返回
	 */
	@Override
	protected void onWebResponse(boolean responseOk, Methods method, Bundle data) {
		// The base handler runs first; this screen then adds its own list handling.
		super.onWebResponse(responseOk, method, data);
		if (responseOk) {
			switch (method) {
			case RoomRate:
				// All three periods use the same steps: clear the old rows, point list at the
				// response's "result", and bind a new adapter so the ListView redraws from it.
				list.removeAll(list);
				list = (List<RoomRate>) data.getSerializable("result");
				adapter = new RoomRateAdapter(list);
				statistics_data.setAdapter(adapter);
				break;
			case RoomRateWeek:
				list.removeAll(list);
				list = (List<RoomRate>) data.getSerializable("result");
				adapter = new RoomRateAdapter(list);
				statistics_data.setAdapter(adapter);
				break;
			case RoomRateMonth:
				list.removeAll(list);
				list = (List<RoomRate>) data.getSerializable("result");
				adapter = new RoomRateAdapter(list);
				statistics_data.setAdapter(adapter);
				break;

			default:
				break;
			}
		} else {
			// On failure the bound rows are left untouched and only the "error" text is shown.
			MToast.show(data.getString("error"));
		}
	}

	/**
	 * 数据控制器
	 */
	class RoomRateAdapter extends BaseAdapter {
		/**
		 * Holds the very list passed to the constructor, with no copy made, which is the
		 * activity's list at the time of binding.
		 */
		List<RoomRate> roomRates;

		public RoomRateAdapter(List<RoomRate> list) {
			this.roomRates = list;
		}

		@Override
		public int getCount() {
			// A response without a "result" entry yields a null list here, which shows as an empty
			// ListView instead of throwing.
			return roomRates == null ? 0 : roomRates.size();
		}

		@Override
		public RoomRate getItem(int position) {
			return roomRates.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// New rows inflate the item layout and cache their six TextViews in a ViewHolder tag;
			// recycled rows reuse that holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.act_statistics_item, parent, false);
				vh = new ViewHolder();
				vh.txtDate = (TextView) convertView
						.findViewById(R.id.statistic_item_date);
				vh.txtTotal = (TextView) convertView
						.findViewById(R.id.statistic_item_total);
				vh.txtCheckInNum = (TextView) convertView
						.findViewById(R.id.statistic_item_roomIn);
				vh.txtNullNum = (TextView) convertView
						.findViewById(R.id.statistic_item_roomNull);
				vh.txtnewCk = (TextView) convertView
						.findViewById(R.id.statistic_item_todayCheckInNum);
				vh.txtRate = (TextView) convertView
						.findViewById(R.id.statistic_item_roomRate);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.txtDate.setText(getItem(position).getDate());
			vh.txtTotal.setText(getItem(position).getTotalpeople());
			vh.txtCheckInNum.setText(getItem(position).getCheckinnum());
			vh.txtNullNum.setText(getItem(position).getNullnum());
			vh.txtnewCk.setText(getItem(position).getNewcheckin());
			// The rate value is shown as received with a percent sign appended, so 85 becomes
			// "85%".
			vh.txtRate.setText(getItem(position).getCheckinrate() + "%");
			return convertView;
		}

	}

	private class ViewHolder {
		TextView txtDate, txtTotal, txtCheckInNum, txtNullNum, txtnewCk,
				txtRate;
	}
}
