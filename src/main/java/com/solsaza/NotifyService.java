/*
 * Concrete push service. On the first successful start command, it takes the user name, token,
 * server ip and port from the intent, falls back to saved values, and starts the UDP client. Each
 * message from the server other than an acknowledgment triggers a notice-count fetch through
 * NoticeOperator. The static startService() builds the intent that carries these settings.
 */
package com.solsaza;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.dy.hotel.service.dao.Share;
import com.framework.system.Logs;

import java.io.IOException;

public class NotifyService extends NotifcationClientManager {
	public static String N_IP = "203.0.113.10";
	private boolean started;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private NoticeOperator noticeOperator;

	@Override
	public void onCreate() {
		super.onCreate();
		noticeOperator = new NoticeOperator(this);
	}

	@Override
	public void onDestroy() {
		try {
			close();
			Logs.e("notifcation closed");
		} catch (IOException e) {
			Logs.e("close notifcation error");
			e.printStackTrace();
		}
		super.onDestroy();
	}

 
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startPush(intent);
		// The base implementation normally returns START_STICKY, so the system may restart the
		// service with a null intent. The null checks in startPush fall back to saved values in
		// that case.
		return super.onStartCommand(intent, flags, startId);
	}

	private void startPush(Intent intent) {
		// started is set only after start() succeeds, so when a start command fails validation a
		// later one can try again.
		if(!started){
			String token = "", userName = "", ip = "";
			int port = 0;
			if (intent != null) {
				token = intent.getStringExtra(NotifcationArgs.Token);
				ip = intent.getStringExtra(NotifcationArgs.Ip);
				port = intent.getIntExtra(NotifcationArgs.Port, 0);
				userName = intent.getStringExtra(NotifcationArgs.UserName);
			}
			// Each non-empty extra is saved under its push. key, and an empty one is replaced by
			// the saved value. This way the last settings given survive a restart.
			if(TextUtils.isEmpty(userName)){
				userName = Share.getString(NotifcationArgs.Push+NotifcationArgs.UserName);
			}else{
				Share.save(NotifcationArgs.Push+NotifcationArgs.UserName, userName);
			}
			if(TextUtils.isEmpty(token)){
				token = Share.getString(NotifcationArgs.Push+NotifcationArgs.Token);
			}else{
				Share.save(NotifcationArgs.Push+NotifcationArgs.Token, token);
			}
			if(TextUtils.isEmpty(ip)){
				ip = Share.getString(NotifcationArgs.Push+NotifcationArgs.Ip);
			}else{
				Share.save(NotifcationArgs.Push+NotifcationArgs.Ip, ip);
			}
			if (port == 0) {
				// port
				String portS = Share.getString(NotifcationArgs.Push+NotifcationArgs.Port);
				try {
					// A saved value such as " 8000" becomes 8000. A missing or non-numeric value
					// leaves port at 0, which start() then rejects.
					port = Integer.parseInt(portS.trim());
				} catch (Exception e) {
				}
			}
			else{
				Share.save(NotifcationArgs.Push+NotifcationArgs.Port, port+"");
			}
			try {
				start(userName, token, ip, port,
						intent != null ? intent.getIntExtra(NotifcationArgs.DefaultBreatTime, 0) : 0,
						intent != null ? intent.getIntExtra(NotifcationArgs.NoResponseBreatTime, 0) : 0,
						intent != null && intent.getBooleanExtra(NotifcationArgs.WakesUp, false));
				started = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void response(DataProtocol request, String content) {
		noticeOperator.start();
	}
	/**
	 * 
	 * @param context
	 * @param service
	 * @param args
	 *            void
	 */
	public static void startService(Context context, String service,
			NotifcationArgs args) {
		Intent intent = new Intent();
		// The action string selects which service the intent starts, and each setting becomes an
		// extra under its NotifcationArgs key.
		intent.setAction(service);
		intent.putExtra(NotifcationArgs.UserName, args.getUserName());
		intent.putExtra(NotifcationArgs.Token, args.getToken());
		intent.putExtra(NotifcationArgs.Ip, args.getIp());
		intent.putExtra(NotifcationArgs.Port, args.getPort());
		intent.putExtra(NotifcationArgs.DefaultBreatTime,
				args.getDefaultBreatTime());
		intent.putExtra(NotifcationArgs.NoResponseBreatTime,
				args.getNoResponseBreatTime());
		intent.putExtra(NotifcationArgs.WakesUp, args.isWakesUp());
		context.startService(intent);
	}

}
