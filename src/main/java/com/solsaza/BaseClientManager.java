/*
 * Base service for a push client: it watches connectivity broadcasts and owns a heartbeat timer
 * whose ticks call breat(). Subclasses implement breat() and netChanged(), and they report each
 * incoming message through readMessage() so the timer skips its next beat. The timer runs only
 * after startHeartBreating() is called.
 */
package com.solsaza;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 心跳<br>
 * 初始化之前需要调用activity.statService
 * 
 * 
 */
public abstract class BaseClientManager extends Service {
	private ConnectivityManager connectivityManager;
	private NetworkInfo networkInfo;
	private HeartBreating breating = new HeartBreating(new HeartBreating.BreatListener() {
		@Override
		public void breating() {
			breat();
		}
	});

	protected abstract void breat();

	protected abstract void netChanged(boolean close);

	/**
	 * Overrides must call this method, or every wait period ends in a heartbeat even while
	 * messages keep arriving.
	 */
	protected void readMessage(String content) {
		breating.received();
	}

	@Override
	public void onCreate() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		receiver = new NetReceiver();
		registerReceiver(receiver, mFilter);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		breating.stop();
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private class NetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				networkInfo = connectivityManager.getActiveNetworkInfo();
				// When there is no active network, or it is unavailable, this is reported as
				// netChanged(true).
				if (networkInfo != null && networkInfo.isAvailable()) {
					netChanged(false);
				} else {
					netChanged(true);
				}
			}
		}
	}

	private NetReceiver receiver;

	public void startHeartBreating() {
		breating.start();
	}

}
