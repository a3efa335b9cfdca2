/*
 * Fetches the current notice count on a single background thread. When the count is non-zero, it
 * stores it, posts a system notification and broadcasts it. Each start() call queues one fetch, so
 * fetches run one after another.
 */
package com.solsaza;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dy.hotel.R;
import com.dy.hotel.activity.MainActivity;
import com.dy.hotel.activity.NoticeActivity;
import com.dy.hotel.service.HotelService;
import com.dy.hotel.service.dao.Share;
import com.dy.hotel.service.entity.Methods;
import com.dy.hotel.service.entity.Notice;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NoticeOperator {
	private static final String FLAG = "com.solsaza.NoticeOperator";
	private ExecutorService es;
	public static final int N_ID = 0;
	private NotificationManager nm;
	private Context mContext;
	private NoticeRunner noticeRunner;

	public NoticeOperator(Context context) {
		this.mContext = context;
		es = Executors.newSingleThreadExecutor();
		nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		noticeRunner = new NoticeRunner();
	}

	private class NoticeRunner implements Runnable {
		@Override
		public void run() {
			Bundle bundle = HotelService.startService(Methods.NOTICECOUNT, null);
			// Nothing happens unless the bundle reports requestOk and the first list entry has a
			// non-zero count. Only that first entry's count is used.
			if (bundle.getBoolean("requestOk")) {
				List<Notice> list = (List<Notice>) bundle.getSerializable("result");
				if (list.size() != 0 && list.get(0).getCount() != 0) {
					Share.save("notice.count", list.get(0).getCount() + "");
					showNotification(list.get(0).getCount());
					// Receivers can listen for the action string FLAG and read the count from the
					// count extra.
					mContext.sendBroadcast(new Intent(FLAG).putExtra("count", list.get(0).getCount()));
				}
			}

		}
	}

	public void start() {
		es.execute(noticeRunner);
	}

	@SuppressWarnings("deprecation")
	private void showNotification(int count) {
        Notification notification = new Notification.Builder(mContext)
		.setContentIntent(PendingIntent.getActivities(mContext, 0, getIntentStack(mContext), PendingIntent.FLAG_CANCEL_CURRENT))
		.setAutoCancel(true)
		.setDefaults(Notification.DEFAULT_ALL)
		.setSmallIcon(R.drawable.logo)
		.setTicker("收到" + count + "条最新通知")
		.setContentTitle("旅业最新通知")
		.setContentText("收到" + count + "条最新通知").build();

		// The fixed id N_ID makes each new notification replace the previous one.
		nm.notify(N_ID, notification);
	}

	private Intent[] getIntentStack(Context context) {
		// Tapping the notification restarts the task at MainActivity and opens NoticeActivity on
		// top of it, so Back leads to the main screen. FLAG_CANCEL_CURRENT replaces any earlier
		// pending intent.
		return new Intent[] { Intent.makeRestartActivityTask(
				new ComponentName(context, MainActivity.class))
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP),
				new Intent(context, NoticeActivity.class) };
	}

}
