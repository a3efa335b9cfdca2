/*
 * Runs the subclass's request() on a shared pool of worker threads and passes its result or error
 * to response() on the handler's thread, with an optional loading dialog shown in between.
 * connect() shows the dialog, creates the static pool on first use and submits a Connect task.
 * After request() returns, the task asks the application's activity manager whether the activity
 * keyed by the context's string form has finished. If it has, the result is dropped and response()
 * is not called.
 */
package com.framework.service.network;

import android.content.Context;
import android.os.Handler;

import com.framework.context.BaseApplication;
import com.framework.context.widget.dialog.LoadingDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 启动一个异步线程去向服务端请求数据
 */
public abstract class ConnectHelper {
	public static final String LoadindMessage = "正在加载信息...";
	/**
	 * Static and shared by all helpers, so at most five requests run at once and any further ones
	 * queue.
	 */
	private static ExecutorService pool;
	private static final int MaxThread = 5;
	private Context context;
	/**
	 * A Handler built with no arguments uses the Looper of the thread that constructs the helper,
	 * so response() runs on that thread.
	 */
	private Handler handler = new Handler();
	private LoadingDialog dialog;
	/**
	 * Once connectWithOutDialog clears it, later connect() calls on this instance show no dialog
	 * either.
	 */
	private boolean needDialog = true;
	private String currentActivityId;

	/**
	 * 调用连接之前,一定要调用此构造
	 * 
	 * @param context
	 */
	public ConnectHelper(Context context) {
		this.context = context;
		currentActivityId = context.toString();
	}

	public ConnectHelper(Context context, Handler handler) {
		this.handler = handler;
		this.context = context;
		currentActivityId = context.toString();
	}

	/**
	 * 在异步结束后想子类返回一个结果集 子类通过此类，得到连接对象的结果集，并对结果集进行处理
	 * 
	 * @param result 具体结果集的类型，如String,Bitmap...
	 * @param messageException 结果集产生错误时候的异常信息
	 */
	public abstract void response(Object result, ResultException messageException);

	/**
	 * 进行请求数据模块，并把得到的结果返回
	 * 
	 * @return 结果集
	 * @throws ResultException 结果集出错的异常信息，可以返回详细的一些信息，也可以不返回
	 */
	public abstract Object request() throws ResultException;

	public class Connect implements Runnable {
		private Object result;
		private ResultException exception;

		@Override
		public void run() {
			try {
				result = request();
			} catch (ResultException e) {
				exception = e;
			} catch (RuntimeException e) {
				// Runtime failures are wrapped so response() still receives an error rather than
				// the worker thread ending without a callback.
				exception = new ResultException(e);
			}
			if (BaseApplication.getApplication().getActivityManager().activityIsFinished(currentActivityId)) {
				if (needDialog) {
					dialog.dismiss();
				}
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (needDialog) {
							dialog.dismiss();
						}
						response(result, exception);
					}
				});
			}
		}
	};

	/**
	 * 启动一个异步线程，进行请求
	 */
	public void connect() {
		if (needDialog) {
			dialog = new LoadingDialog(context).setMessage(LoadindMessage);
			dialog.show();
		}
		if (pool == null) {
			pool = Executors.newFixedThreadPool(MaxThread);
		}
		pool.execute(new Connect());
	}

	/**
	 * 连接过程中不显示对话框
	 */
	public void connectWithOutDialog() {
		needDialog = false;
		connect();
	}
}
