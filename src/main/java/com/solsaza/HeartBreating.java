/*
 * Calls a listener after each 59-second wait, unless received() was called during that wait. The
 * wait runs on one background thread that start() creates once and stop() ends.
 */
package com.solsaza;

import com.framework.system.Logs;

/**
 * 心跳<br>
 * 
 * 
 */
public class HeartBreating {
	private boolean stop;
	private BreatListener listener;
	private long runTime = System.currentTimeMillis();
	private static String WAIT = "WAIT";
	private Thread currentThread;

	public HeartBreating(BreatListener listener) {
		this.listener = listener;
	}

	public void received() {
		runTime = System.currentTimeMillis();
	}

	class Timer implements Runnable {
		@Override
		public void run() {
			while (!stop) {
				synchronized (WAIT) {
					/** 开始等待要求的时间 **/
					try {
						WAIT.wait(Min);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// received() moves runTime forward. If a message arrives 30 seconds into a wait,
				// only 29 seconds have elapsed when the wait ends, so this beat is skipped.
				if (System.currentTimeMillis() - runTime >= Min) {
					// 计算这个时间是否比预计运行时间大，如果大，则执行
					BreatListener breatListener = listener;
					if (breatListener != null) {
						Logs.e("breating");
						breatListener.breating();
					}
				}
				runTime = System.currentTimeMillis();
			}
		}
	}

	public void start() {
		if (timer == null) {
			timer = new Timer();
			currentThread = new Thread(timer);
			currentThread.start();
		}
	}

	public void stop() {
		// The thread sees the flag only after its current wait ends, up to 59 seconds later;
		// clearing the listener stops any beat in that gap.
		stop = true;
		listener = null;
	}

	private Timer timer;

	public interface BreatListener {
		void breating();
	}

	// 中间的间隔为59秒
	public static final int Min = 59000;
}
