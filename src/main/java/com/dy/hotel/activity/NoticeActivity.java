/*
 * Lists notices kept in the local database, lets the user mark them read or delete them, and opens
 * a detail screen when one is tapped. New notices are fetched from the server (GETNOTICE) on start
 * when the stored count is positive, and whenever a "com.solsaza.NoticeOperator" broadcast carries
 * a positive count. Each response is written to the database, the stored count is reset to "0",
 * and NoticeAdapter reloads from the database. Notices whose sender and unit are both "android_wx"
 * are treated as booking notices. Their content is parsed into an OrderNotice, and tapping one
 * requests the order by id, whose OrderList response opens OrderInfoActivity. Every list change
 * goes through the database first and then adapter.update().
 */
package com.dy.hotel.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dy.hotel.R;
import com.dy.hotel.base.App;
import com.dy.hotel.service.dao.Share;
import com.dy.hotel.service.entity.Methods;
import com.dy.hotel.service.entity.Notice;
import com.dy.hotel.service.entity.OrderList;
import com.dy.hotel.service.entity.OrderNotice;
import com.dy.hotel.service.util.StringUtils;
import com.dy.hotel.service.util.TimeUtils;
import com.framework.context.inject.ViewInject;
import com.framework.context.widget.MToast;
import com.framework.context.widget.view.BadgeView;

import java.util.Collections;
import java.util.List;

public class NoticeActivity extends DActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	@ViewInject
	private ListView listviewNotice;					// 消息列表
	@ViewInject
	private ImageButton btn_notice_cancel;				// 取消按钮
	
	private NoticeAdapter adapter;						// 通知适配器
	private ArrayAdapter<String> operateAdapter;		// 消息操作选项适配器
	private NoticeReceiver receiver;					// 通知广播接收器
	private String[] opers = { "标记已读", "删除通知" };	// 操作列表
	/**
	 * Request code used when opening ContentActivity for an ordinary notice.
	 */
	private static final int receipt = 0x10;			// 公告点击请求码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_notice);
		
		// The count is stored as a string and parsed as an int; only a non-empty, positive value
		// triggers a fetch.
		String count = Share.getString("notice.count");
		if (!TextUtils.isEmpty(count) && Integer.parseInt(count) > 0)
			requestWeb(Methods.GETNOTICE, null);
		
		adapter = new NoticeAdapter();
		operateAdapter = new ArrayAdapter<String>(this, R.layout.item_choice, opers);
		listviewNotice.setAdapter(adapter);
		
		btn_notice_cancel.setOnClickListener(this);
		listviewNotice.setOnItemClickListener(this);
		listviewNotice.setOnItemLongClickListener(this);
		
		receiver = new NoticeReceiver();
		// Registered here and unregistered in onDestroy, so the receiver listens for the
		// activity's whole lifetime.
		registerReceiver(receiver, new IntentFilter("com.solsaza.NoticeOperator"));
		
		// Clears the status-bar notification with id 0 once the notice list is open.
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(0);
	}

	@Override
	protected void onWebResponse(boolean ok, Methods method, Bundle bundle) {
		if (ok) {
			switch (method) {
			case GETNOTICE:
				// The fetched notices are merged into the database, which the adapter then reads
				// back.
				App.getDatabase().updateList((List) bundle.getSerializable("result"));
				Share.save("notice.count", "0");
				adapter.update();
				break;

			// Only the first order in the result is opened; a null or empty result is reported to
			// the user as a cancelled order.
			case OrderList:
				List<OrderList> order = (List<OrderList>) bundle.getSerializable("result");
				if (order != null && order.size() > 0) {
					Intent intent = new Intent(NoticeActivity.this,OrderInfoActivity.class);
					intent.putExtra("orders", order.get(0));
					intent.putExtra("notice", "notice");
					startActivity(intent);
				} else
					Toast.makeText(this,"该订单已经被取消!",Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		} else {
			MToast.show(bundle.getString("error"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from the database so changes made while another screen was in front are shown.
		adapter.update();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_notice_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		String userName = adapter.getItem(position).getFsr();
		String userUnit = adapter.getItem(position).getUserunit();
		String content = adapter.getItem(position).getNr();
		
		// The tapped notice is marked read in the database before deciding which screen to open.
		App.getDatabase().update(adapter.getItem(position).setReaded(true));
		adapter.update();
		
		// Booking notice: the order id parsed from the content is looked up on the server, and the
		// result is handled in onWebResponse.
		if ("android_wx".equals(userName) && "android_wx".equals(userUnit) && content != null) {
			
			OrderNotice on = StringUtils.getOrderNotice(content);
			if(on !=null){
				String orderNo = on.getId();
				if (orderNo != null) {
					requestWeb(Methods.OrderList, new OrderList().setId(orderNo));
				}
			}
		} else {
			startActivityForResult(new Intent(this, ContentActivity.class).putExtra("notice", adapter.getItem(position)), receipt);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// Long press opens a list dialog whose choices follow opers: index 0 marks the notice
		// read, index 1 deletes it.
		new SweetAlertDialog(this, SweetAlertDialog.LIST_TYPE).setTitleText("通知操作").setChoiceAdapter(operateAdapter, new SweetAlertDialog.OnSweetItemClickListener() {
			@Override
			public void onItemClick(SweetAlertDialog sweetAlertDialog, int which) {
				sweetAlertDialog.dismiss();
				switch (which) {
				case 0:
					App.getDatabase().update(adapter.getItem(position).setReaded(true));
					adapter.update();
					break;
				
				case 1:
					// Unread notices need confirmation before deletion; read ones are deleted at
					// once.
					if (!adapter.getItem(position).getReaded()) {
						showDialog("删除通知", "确定删除未读通知？", new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
								adapter.delete(position);
							}
						});
					} else
						adapter.delete(position);
					break;
				default:
					break;
				}
			}
		}).show();
		return true;
	}

	private class NoticeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra defaults to 0, so no fetch is made.
			int count = intent.getIntExtra("count", 0);
			if (count > 0)
				requestWeb(Methods.GETNOTICE, null, false);
			NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	        nm.cancel(0);
		}
	}

	private class NoticeAdapter extends BaseAdapter {
		private List<Notice> notices;

		/**
		 * The first load is not sorted here; the update() call in onResume sorts it.
		 */
		public NoticeAdapter() {
			if (notices == null)
				notices = App.getDatabase().select(Notice.class);
			else {
				notices.clear();
				notices = App.getDatabase().select(Notice.class);
				Collections.sort(notices);
			}
		}

		/**
		 * Reuses the existing list object, clearing and refilling it, then sorts by Notice's
		 * natural order and redraws the ListView.
		 */
		public void update() {
			if (notices == null)
				notices = App.getDatabase().select(Notice.class);
			else {
				notices.clear();
				notices.addAll(App.getDatabase().select(Notice.class));
			}
			Collections.sort(notices);
			notifyDataSetChanged();
		}

		/**
		 * Deletes from the database by the item at position, then reloads the whole list.
		 */
		public void delete(int position) {
			App.getDatabase().delete(getItem(position));
			this.update();
		}

		@Override
		public int getCount() {
			return notices == null ? 0 : notices.size();
		}

		@Override
		public Notice getItem(int position) {
			return notices.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Items have no stable id; the position is used.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Standard holder pattern: views are looked up once per inflated row and cached in its
			// tag.
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_notice, parent, false);

				vh = new ViewHolder();
				vh.itemNoticeTitle = (TextView) convertView.findViewById(R.id.itemNoticeTitle);
				vh.itemNoticeTime = (TextView) convertView.findViewById(R.id.itemNoticeTime);
				vh.itemNoticeSender = (TextView) convertView.findViewById(R.id.itemNoticeSender);
				vh.itemNoticeContent = (TextView) convertView.findViewById(R.id.itemNoticeContent);
				vh.itemNoticeTitle.getPaint().setFakeBoldText(true);
				vh.itemNoticeBadge = (BadgeView) convertView.findViewById(R.id.itemNoticeBadge);
				vh.itemNoticeApp = (ImageView) convertView.findViewById(R.id.itemNoticeApp);
				vh.itemNoticeHz = (ImageView) convertView.findViewById(R.id.itemNoticeHz);
				vh.orderFlag = (ImageView) convertView.findViewById(R.id.order_flag);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			String userName = getItem(position).getFsr();
			String userUnit = getItem(position).getUserunit();
			String content = getItem(position).getNr();
			
			// The app icon shows when the notice has hasapp set.
			if (getItem(position).getHasapp()) {
				vh.itemNoticeApp.setVisibility(View.VISIBLE);
			} else {
				vh.itemNoticeApp.setVisibility(View.GONE);
			}
			// The hz icon is shown only when hzflag is false, the reverse of the app icon.
			if (getItem(position).getHzflag()) {
				vh.itemNoticeHz.setVisibility(View.GONE);
			} else {
				vh.itemNoticeHz.setVisibility(View.VISIBLE);
			}
			// The badge marks unread notices.
			if (!getItem(position).getReaded()) {
				vh.itemNoticeBadge.setVisibility(View.VISIBLE);
			} else {
				vh.itemNoticeBadge.setVisibility(View.GONE);
			}
			// Booking notices get a fixed title and sender, and their text is built from the
			// parsed name; without a name the text is blank.
			if ("android_wx".equals(userName) && "android_wx".equals(userUnit) && content != null) {
				OrderNotice on = StringUtils.getOrderNotice(content);
				vh.orderFlag.setVisibility(View.VISIBLE);
				vh.itemNoticeTitle.setText("预定通知");
				// The first 14 characters of rq are parsed with the 14-character pattern
				// yyyyMMddHHmmss, so rq must be at least that long.
				vh.itemNoticeTime.setText(TimeUtils.rawToFormat(getItem(position).getRq().substring(0, 14),"yyyyMMddHHmmss", TimeUtils.DEFAULT_PATTERN));
				vh.itemNoticeSender.setText("系统");
				if(on != null && on.getName()!=null){
					vh.itemNoticeContent.setText(on.getName()+"先生/女士预订了房间");
				}else{
					vh.itemNoticeContent.setText("");
				}
			} else {
				vh.orderFlag.setVisibility(View.GONE);
				vh.itemNoticeTitle.setText(getItem(position).getBt());
				vh.itemNoticeTime.setText(TimeUtils.rawToFormat(getItem(position).getRq().substring(0, 14),"yyyyMMddHHmmss", TimeUtils.DEFAULT_PATTERN));
				vh.itemNoticeSender.setText(getItem(position).getFsr());
				// Ordinary notice content is rendered as HTML.
				vh.itemNoticeContent.setText(Html.fromHtml(getItem(position).getNr()));
			}
			return convertView;
		}
	}

	/**
	 * Caches the row's child views so getView avoids repeated findViewById calls.
	 */
	private class ViewHolder {
		TextView itemNoticeTitle;
		TextView itemNoticeTime;
		TextView itemNoticeSender;
		TextView itemNoticeContent;
		ImageView itemNoticeApp;

		ImageView itemNoticeHz;
		ImageView orderFlag;
		BadgeView itemNoticeBadge;
	}
}
