/*
 * Shows the hotel's rooms in a grid loaded from the server, and reloads them on pull-to-refresh,
 * on an order broadcast, on restart and when a child screen returns RESULT_OK. The launch flag
 * read in init sets the mode. Login mode also checks for an update and fetches a server public
 * key, then falls through to normal mode, which wires up the notice badge, the settings popup and
 * the long-press room menu. Change mode hides those controls and turns a tap into a room-change
 * request. Each server call here goes through requestWeb, and onWebResponse switches on the method
 * to fill the adapter, update GlobalData.roomList or close the screen.
 */
package com.dy.hotel.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dy.hotel.R;
import com.dy.hotel.base.App;
import com.dy.hotel.service.dao.Share;
import com.dy.hotel.service.entity.Methods;
import com.dy.hotel.service.entity.Passenger;
import com.dy.hotel.service.entity.Room;
import com.dy.hotel.service.entity.Update;
import com.framework.context.inject.ViewInject;
import com.framework.context.widget.MToast;
import com.framework.context.widget.view.BadgeView;
import com.framework.service.Updater;
import com.framework.system.Logs;
import com.framework.system.SysInfo;
import com.idcard.GlobalData;
import com.solsaza.NotifcationArgs;
import com.solsaza.NotifyService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 房间信息
 *
 */
public class MainActivity extends DActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	@ViewInject
	private GridView grid_main_room;
	@ViewInject
	private SwipeRefreshLayout swipe_main_room;
	@ViewInject
	private ImageButton btn_main_notice, btn_main_setting;
	@ViewInject
	private TextView txt_main_empty, txt_main_title;
	private Intent intent;
	private RoomAdapter adapter;
	private BadgeView badge;
	private NoticeReceiver receiver;
	private OrderReceiver orderReceiver;
	/**
	 * The order matters: the index of the chosen entry is matched in onItemLongClick, where 0
	 * modifies, 1 deletes and 2 shows details.
	 */
	private String[] operateArrs = { "修改房间", "删除房间", "房间详情" };
	private PopupWindow settingWindow;
	private ArrayAdapter<String> operateAdapter;
	/**
	 * Set once in init from the "flag" extra, defaulting to NORMAL_FLAG; onResume, onItemClick and
	 * onKeyDown all branch on it.
	 */
	private int flag;
	public static final int NORMAL_FLAG = 0x01, CHANGE_FLAG = 0x02,
			LOGIN_FLAG = 0x03;
	private static final String CHANGE_OK = "成功换房";
	private static final String DELETE_OK = "成功删除房间";
	/**
	 * Only onRefresh sets this to true; RoomAdapter.update plays the layout animation once and
	 * clears it, so reloads from other sources do not animate.
	 */
	private boolean animo = false;
	/**
	 * Overwritten by getView for every row bound, so it holds the stat of the most recently drawn
	 * room.
	 */
	private String statNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// permitAll lets the main thread do disk and network work without StrictMode penalties.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// App.user must already be set, because getUsername is called on it here.
		NotifyService.startService(this, "com.solsaza.NotifyService",
				new NotifcationArgs("NoticeServe", App.user.getUsername(),
						NotifyService.N_IP, 4567));
		setContentView(R.layout.act_main);
		init();
	}

	private void init() {
		swipe_main_room.setColorSchemeResources(R.color.green, R.color.purple,
				R.color.blue, R.color.orange);
		swipe_main_room.setOnRefreshListener(this);
		// The spinner is shown before the first GETROOMS request, and onWebResponse clears it
		// whether the request succeeds or fails.
		swipe_main_room.setRefreshing(true);
		/* 一进来就请求数据 */
		requestWeb(Methods.GETROOMS, null, false);
		adapter = new RoomAdapter();
		/* 长按item时的操作列表 */
		operateAdapter = new ArrayAdapter<String>(this, R.layout.item_choice,
				operateArrs);
		grid_main_room.setOnItemClickListener(this);
		/* 订房使用的广播，刷新数据 */
		orderReceiver = new OrderReceiver();
		registerReceiver(orderReceiver, new IntentFilter("com.dy.hotel.aboutOrder"));
		/*
		 * MainActivity作为多个Activity启动使用，不同的Activity有不同的功能，使用flag进行区分
		 */
		switch (flag = getIntent().getIntExtra("flag", NORMAL_FLAG)) {
		case LOGIN_FLAG:// 登陆时检查更新，之后与默认相同
			requestWeb(Methods.UPDATE, new Update(), false);
			/* 服务器公钥，入住时加密旅客信息 */
			requestWeb(Methods.getPublicKey, null, false);
		case NORMAL_FLAG:// 默认
			/* 小圆点通知 */
			receiver = new NoticeReceiver();
			registerReceiver(receiver, new IntentFilter(
					"com.solsaza.NoticeOperator"));
			// The badge exists only in normal and login modes; onResume is guarded by the flag,
			// and NoticeReceiver is registered only here, so neither touches a null badge.
			badge = new BadgeView(this, btn_main_notice);
			badge.setTextSize(12);
			btn_main_notice.setOnClickListener(this);
			btn_main_setting.setOnClickListener(this);
			/* 长按gv的item,可供修改或者删除房间使用 */
			grid_main_room.setOnItemLongClickListener(this);
			break;
		// Change mode expects the extras "room" (the guest's current room number) and "id", which
		// onItemClick reads; it registers no long-click listener and no notice receiver.
		case CHANGE_FLAG:// 换房使用，需要隐藏掉无关的控件
			txt_main_title.setText("请选择换房房间");
			btn_main_notice.setVisibility(View.GONE);
			btn_main_setting.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (flag == NORMAL_FLAG || flag == LOGIN_FLAG) {
			// The stored count must be a decimal integer string; "3" shows a badge reading 3, "0"
			// hides it, and an empty or missing value leaves the badge as it is.
			String c = Share.getString("notice.count");
			if (!TextUtils.isEmpty(c)) {
				int count = Integer.parseInt(c);
				if (count > 0) {
					badge.setText(count + "");
					badge.show();
				} else {
					badge.hide();
				}
			}

		}
	}

	@Override
	public void onRefresh() {
		animo = true;
		requestWeb(Methods.GETROOMS, null, false);
	}

	@Override
	// 众多操作中，选择小众的进行判断
	protected void onWebResponse(boolean responseOk, Methods method,
			Bundle data) {
		super.onWebResponse(responseOk, method, data);
		// Cleared for every response before the method is examined, so a failed reload also stops
		// the spinner.
		swipe_main_room.setRefreshing(false);
		if (responseOk) {
			switch (method) {
			/* 获取房间列表 */
			case GETROOMS:
				swipe_main_room.setRefreshing(false);
				// A null result leaves adapter.rooms null, so getCount gives 0, while GlobalData
				// gets an empty list; otherwise GlobalData gets its own copy of the list.
				adapter.rooms = (List<Room>) data.getSerializable("result");
				GlobalData.roomList = adapter.rooms == null ? new ArrayList<Room>() : new ArrayList<Room>(adapter.rooms);
				adapter.update();
				break;

			/* 删除房间 */
			case DELROOM:
				MToast.show(DELETE_OK);
				// After a deletion the spinner is shown again and the whole list is reloaded.
				swipe_main_room.setRefreshing(true);
				/* 删掉房间后直接重新获取房间信息 */
				requestWeb(Methods.GETROOMS, null, false);
				break;
			/* 版本更新 */
			case UPDATE:
				final List<Update> list = (List<Update>) data
						.getSerializable("result");
				// A non-empty result means an update is available; only the first entry's URL is
				// used.
				if (null != list && list.size() > 0) {
					showDialog("版本更新", "检测到新的版本，是否更新？",
							new SweetAlertDialog.OnSweetClickListener() {

								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismissWithAnimation();
									// The APK name comes from the text after the first 'r' in
									// versionName, plus 0.1. For example, "Ver1.3" gives 1.3 + 0.1
									// = 1.4000001, which is formatted as "1.4", so the file is
									// app_name + "Ver1.4.apk".
									float ver = Float.parseFloat(SysInfo.versionName
											.substring(SysInfo.versionName.indexOf("r") + 1));
									ver = ver + 0.1f;
									Updater.newInstance().update(
											getApplicationContext(), list.get(0).getUrl(),
											getString(R.string.app_name) + "Ver"
													+ String.format("%.1f", ver) + ".apk");
								}
							});
				}
				break;
			case getPublicKey:
				// This response carries its value under "returnValue", not "result".
				App.publicKey = (String) data
						.getSerializable("returnValue");
				break;
			/* 换房 */
			case CHANGE:
				MToast.show(CHANGE_OK);
				// Returns RESULT_OK to whichever screen started this one in change mode, and then
				// closes this one.
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		} else {
			swipe_main_room.setRefreshing(false);
			MToast.show(data.getString("error"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_main_notice:
			// Only the on-screen badge is hidden here; onResume reads notice.count again when this
			// screen returns.
			badge.hide();
			intent = new Intent(MainActivity.this, NoticeActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_main_setting:
			showSettingWindow();
			break;
		case R.id.add_setting:
			settingWindow.dismiss();
			intent = new Intent(MainActivity.this, AddActivity.class);
			intent.putExtra("flag", AddActivity.ADD_FLAG);
			// Passes the current list as a Serializable, and request code 1 triggers a reload in
			// onActivityResult. The local variable declared under about_setting shadows the field
			// intent.
			intent.putExtra("rooms", (Serializable) adapter.rooms);
			startActivityForResult(intent, 1);
			break;
		case R.id.about_setting:
			settingWindow.dismiss();
			Intent intent = new Intent(this, AboutBanBenActivity.class);
			startActivity(intent);
			break;
		case R.id.cancle_setting:
			settingWindow.dismiss();
			showDialog("退出", "是否退出程序？", new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.dismiss();
					// Stops the service using the same action string that onCreate used to start
					// it.
					stopService(new Intent("com.solsaza.NotifyService"));
					finish();
				}
			});
			break;
		default:
			break;
		}
	}

	// flag不同，item的单击事件也不同
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (flag) {
		// 登陆时与默认一样
		case NORMAL_FLAG:
		case LOGIN_FLAG:
			// 无人入住且状态为-1时打开PassengerActivity，否则打开房客列表
			if ("0".equals(adapter.rooms.get(position).getInside())
					&& "-1".equals(adapter.rooms.get(position).getStat())) {
				Intent intent2 = new Intent(MainActivity.this,
						PassengerActivity.class);
				intent2.putExtra("room", adapter.rooms.get(position)
						.getRoomno());
				startActivity(intent2);
			} else {
				Intent intent = new Intent(MainActivity.this,PassengerListActivity.class);
				intent.putExtra("inSide", adapter.rooms.get(position).getInside());
				intent.putExtra("room", adapter.rooms.get(position).getRoomno());
				intent.putExtra("stat", adapter.rooms.get(position).getStat());
				intent.putExtra("price", adapter.rooms.get(position).getUnitprice());
				startActivity(intent);
			}
			break;
		// 换房
		case CHANGE_FLAG:
			final String no = ((Room) parent.getItemAtPosition(position))
					.getRoomno();
			// Compares room numbers ignoring case, and refuses the guest's current room.
			if (no.equalsIgnoreCase(getIntent().getStringExtra("room"))) {
				MToast.show("请选择非入住房间的其他房间");
				return;
			}
			showDialog("换房", "是否确定换到此房间?", new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.dismiss();
					// The response to this request reaches the CHANGE case in onWebResponse, which
					// returns the result and closes this screen.
					requestWeb(Methods.CHANGE,
							new Passenger().setId(
									getIntent().getStringExtra("id"))
									.setRoomno(no));
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// The listener is only registered in normal and login modes; returning true consumes the
		// long press, so no click follows it.
		new SweetAlertDialog(this, SweetAlertDialog.LIST_TYPE)
				.setTitleText(adapter.rooms.get(position).getRoomno())
				.setChoiceAdapter(operateAdapter, new SweetAlertDialog.OnSweetItemClickListener() {
					@Override
					public void onItemClick(SweetAlertDialog sweetAlertDialog, int which) {
						sweetAlertDialog.dismiss();
						switch (which) {
						//修改房间
						case 0:
							intent = new Intent(MainActivity.this, AddActivity.class);
							intent.putExtra("flag", AddActivity.UPDATE_FLAG);
							intent.putExtra("room", adapter.getItem(position));
							// Request code 3 reloads the rooms on RESULT_OK, whereas the details
							// screen is started without expecting a result.
							startActivityForResult(intent, 3);
							break;
						//删除房间
						case 1:
							showDialog("删除房间", "确定删除房间？", new SweetAlertDialog.OnSweetClickListener() {

								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
									// Deletion goes ahead only when inside parses to 0; if parsing
									// throws, count stays 0 and the room is deleted by its xh.
									int count = 0;
									try {
										count = Integer.parseInt(adapter.getItem(position).getInside());
									} catch (Exception e) {
										e.printStackTrace();
									}
									if (count != 0) {
										MToast.show("入住旅客退宿后才能删除该房间！");
									} else {
										requestWeb(Methods.DELROOM, new Room(adapter.getItem(position).getXh()));
									}
								}
							});
							break;
						//房间详情
						case 2:
							intent = new Intent(MainActivity.this, AddActivity.class);
							intent.putExtra("flag", AddActivity.INFO_FLAG);
							intent.putExtra("room", adapter.getItem(position));
							startActivity(intent);
							break;

						default:
							break;
						}
					}
				}).show();
		return true;
	}

	/*
	 * 短按退出键执行程序在后台
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logs.e(keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			showSettingWindow();
			return true;
		case KeyEvent.KEYCODE_BACK:
			// In normal and login modes, Back launches the home screen's activity and returns
			// true, so this activity is not finished. In change mode the case falls through to
			// default and super handles Back as usual.
			if (flag == NORMAL_FLAG || flag == LOGIN_FLAG) {
				PackageManager pm = getPackageManager();
				ResolveInfo homeInfo = pm.resolveActivity(
						new Intent(Intent.ACTION_MAIN)
								.addCategory(Intent.CATEGORY_HOME), 0);
				ActivityInfo ai = homeInfo.activityInfo;
				Intent startIntent = new Intent(Intent.ACTION_MAIN);
				startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				startIntent.setComponent(new ComponentName(ai.packageName,
						ai.name));
				startActivity(startIntent);
				return true;
			}
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Codes 1 (add) and 3 (modify) reload the rooms only on RESULT_OK; other codes are
		// ignored.
		switch (requestCode) {
		case 3:
		case 1:
			if (resultCode == RESULT_OK) {
				requestWeb(Methods.GETROOMS, null, false);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// receiver stays null in change mode, because only normal and login modes register it;
		// orderReceiver is registered in every mode.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (orderReceiver != null) {
			unregisterReceiver(orderReceiver);
		}
	}

	/* 显示设置窗口 */
	private void showSettingWindow() {
		// The popup is built once and reused; its three buttons route to onClick, and each button
		// dismisses the popup before acting.
		if (settingWindow == null) {
			View content = LayoutInflater.from(this).inflate(
					R.layout.setting_pop, null, false);
			settingWindow = new PopupWindow(content,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			settingWindow.setBackgroundDrawable(new ColorDrawable(
					getResources().getColor(R.color.pop_color)));
			settingWindow.setOutsideTouchable(true);
			settingWindow.setFocusable(true);
			content.findViewById(R.id.add_setting).setOnClickListener(this);
			content.findViewById(R.id.cancle_setting).setOnClickListener(this);
			content.findViewById(R.id.about_setting).setOnClickListener(this);
		}
		// Tapping the setting button or the menu key toggles the popup.
		if (settingWindow.isShowing()) {
			settingWindow.dismiss();
		} else {
			settingWindow.showAsDropDown(btn_main_setting);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the rooms every time the activity comes back from the stopped state.
		requestWeb(Methods.GETROOMS, null, false);
	}

	/* 订房使用的广播 */
	private class OrderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with this action triggers a reload, whatever extras it carries.
			requestWeb(Methods.GETROOMS, null, false);
		}
	}

	/* 来通知广播 */
	private class NoticeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing count defaults to 0, which hides the badge.
			int count = intent.getIntExtra("count", 0);
			if (count > 0) {
				badge.setText(count + "");
				badge.show();
			} else {
				badge.hide();
			}
		}
	}

	private class RoomAdapter extends BaseAdapter {
		/**
		 * Assigned directly by onWebResponse; null is treated as an empty grid.
		 */
		public List<Room> rooms;

		@Override
		public int getCount() {
			return rooms == null ? 0 : rooms.size();
		}

		public void update() {
			// The first call attaches the adapter to the grid, and later calls notify it of
			// changes. The empty-list text is shown whenever getCount is 0.
			if (grid_main_room.getAdapter() == null) {
				grid_main_room.setAdapter(adapter);
			} else {
				notifyDataSetChanged();
				if (animo) {
					grid_main_room.startLayoutAnimation();
					animo = false;
				}
			}
			if (getCount() == 0) {
				txt_main_empty.setVisibility(View.VISIBLE);
			} else {
				txt_main_empty.setVisibility(View.GONE);
			}
		}

		@Override
		public Room getItem(int position) {
			return rooms.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated once and its holder is stored in the tag, so a recycled view skips
			// the findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_room, parent, false);
				holder = new ViewHolder();
				holder.text_item_room = (TextView) convertView.findViewById(R.id.text_item_room);
				holder.layout =  (LinearLayout) convertView.findViewById(R.id.out_layout);
				holder.bd = new BadgeView(parent.getContext(),
						holder.text_item_room);
				holder.bd
						.setBadgeBackgroundColor(getResources().getColor(
								R.color.orange));
				holder.bd.setTextSize(16);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The badge shows the inside count string as it is.
			holder.bd.setText(getItem(position).getInside());
			holder.text_item_room.setText(getItem(position).getRoomno());
			// roomtype is parsed as an int and mapped through Room.Type to the drawable shown
			// above the room number.
			int typeId = Integer.parseInt(getItem(position).getRoomtype());
			/* 按房间类型设置房间上方的图标 */
			holder.text_item_room.setCompoundDrawablesWithIntrinsicBounds(0, Room.Type.getType(typeId).getResource(), 0, 0);
			/* 设置房间的背景样式，是空闲还是有房客 */
			if (Integer.parseInt(getItem(position).getInside()) == 0) {
				holder.bd.hide();
				holder.layout.setBackgroundResource(R.drawable.free_background);
			} else {
				holder.bd.show();
				holder.layout.setBackgroundResource(R.drawable.live_background);
			}
			
			statNo = getItem(position).getStat();
			// 先清除复用视图上原有的背景
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// A recycled view keeps the stat background of the row it showed before, so it is
				// cleared first. API 16 and later use setBackground; older versions use
				// setBackgroundDrawable.
				holder.text_item_room.setBackground(null);
			} else {
				holder.text_item_room.setBackgroundDrawable(null);
			}
			// 有状态时按审核状态设置背景
			if (statNo != null) {
				// 房间状态为已审核
				if (Integer.parseInt(getItem(position).getStat()) == 0) {
					// 待开房
					if (Integer.parseInt(getItem(position).getInside()) == 0) {
						holder.bd.show();
						holder.text_item_room
								.setBackgroundResource(R.drawable.audited_nopeople_background);
					} else {
						// 待退房
						holder.bd.show();
						holder.text_item_room
								.setBackgroundResource(R.drawable.audited_inpeople_background);
					}
				}
				// 表示房间待审核
				if (Integer.parseInt(getItem(position).getStat()) > 0) {
					// 待审核开房
					if (Integer.parseInt(getItem(position).getInside()) == 0) {
						holder.bd.show();
						holder.text_item_room
								.setBackgroundResource(R.drawable.unaudit_nopeople_background);
					} else {
						// 待审核退房
						holder.bd.show();
						holder.text_item_room
								.setBackgroundResource(R.drawable.unaudit_inpeople_background);
					}
				}
			}
			
			return convertView;
		}
	}
	
	private class ViewHolder {
		TextView text_item_room;
		TextView text_item_room_price; // 房间的价钱
		BadgeView bd;
		LinearLayout layout;
	}

}
