/*
 * Base activity that runs web service calls on a pool of three worker threads and hands each
 * result back through a Handler to onWebResponse, which subclasses override. The requestWeb
 * overloads wrap a single object into a one-element list and show a progress dialog unless told
 * not to. The dialog and its flag are one pair per activity, not per request: each call overwrites
 * them and the handler reads the latest values. The pool is created in onCreate and shut down in
 * onDestroy, so requests must be made between the two.
 */
package com.dy.hotel.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener;

import com.dy.hotel.service.HotelService;
import com.dy.hotel.service.entity.Methods;
import com.framework.context.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * @说明 自定义 Activity 作为基类使用
 */
public class DActivity extends BaseActivity
{

	/**
	 * Created in onCreate; requestWeb before that has no pool to submit to.
	 */
	private ExecutorService es;
	/**
	 * Progress dialog of the latest request that asked for one.
	 */
	private SweetAlertDialog dialog;
	/**
	 * Whether the latest request asked for a progress dialog; read by the handler when any
	 * response arrives.
	 */
	private boolean showDialog;

	/**
	 * Built while the activity is constructed, so handleMessage runs on that thread's looper,
	 * which lets onWebResponse touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			// 数据展示前判断 dialog 显示状态
			if (showDialog && dialog != null && !dialog.isShowing())
			{
				// A progress dialog that was shown but is no longer showing makes the response be
				// dropped without reaching onWebResponse.
				return;
			}
			if (showDialog && dialog != null)
			{
				dialog.dismissWithAnimation();
			}
			Bundle bundle = msg.getData();
			// A bundle without "requestOk" counts as success.
			onWebResponse(bundle.getBoolean("requestOk", true), (Methods) bundle.getSerializable("method"), bundle);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 线程池，用于 web 服务请求
		es = Executors.newFixedThreadPool(3);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// 已提交的请求仍执行完并返回结果，空闲线程随之结束
		es.shutdown();
	}

	@Override
	public void setContentView(int layoutResID, int titleLayoutResID)
	{
		super.setContentView(layoutResID, titleLayoutResID);
	}

	/**
	 * 
	 * 请求服务
	 * 
	 * @param enums
	 * @param obj
	 */
	protected <T, E> void requestWeb(Methods enums, List<T> obj, boolean showDialog)
	{
		// This overwrites the flag and dialog that responses still in flight will be checked
		// against.
		this.showDialog = showDialog;
		if (showDialog)
		{
			dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
			dialog.setTitleText("数据加载中...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		// Once onDestroy has shut the pool down, execute rejects new tasks.
		es.execute(new Runner<T>(enums, obj));
	}

	/**
	 * 
	 * 请求服务
	 * 
	 * @param enums
	 * @param obj
	 */
	protected <T, E> void requestWeb(Methods enums, List<T> obj)
	{
		// Shows the progress dialog by default.
		requestWeb(enums, obj, true);
	}

	/**
	 * 
	 * 请求服务
	 * 
	 * @param enums
	 * @param obj
	 */
	protected <T, E> void requestWeb(Methods enums, T obj)
	{
		// Wraps the single object so every call goes through the list form.
		List<T> list = new ArrayList<T>();
		list.add(obj);
		requestWeb(enums, list);
	}

	/**
	 * 
	 * 请求服务
	 * 
	 * @param enums
	 * @param obj
	 */
	protected <T, E> void requestWeb(Methods enums, T obj, boolean showDialog)
	{
		List<T> list = new ArrayList<T>();
		list.add(obj);
		requestWeb(enums, list, showDialog);
	}

	/**
	 * 
	 * 请求服务后响应
	 * 
	 */
	protected void onWebResponse(boolean requestOk, Methods method, Bundle bundle)
	{

	}

	/**
	 * Worker task that calls the service off the UI thread and posts the result back.
	 */
	private class Runner<T> implements Runnable
	{
		private Methods method;
		private List<T> list;

		public Runner(Methods method, List<T> list)
		{
			this.method = method;
			this.list = list;
		}

		@Override
		public void run()
		{
			// The service's bundle is reused as the message data; the method is added so
			// onWebResponse can tell requests apart.
			Bundle bundle = HotelService.startService(method, list);
			bundle.putSerializable("method", method);
			Message msg = handler.obtainMessage();
			msg.setData(bundle);
			handler.sendMessage(msg);
		}

	}

	/**
	 * 
	 * 显示询问对话框
	 * 
	 */
	protected void showDialog(String title, String content, OnSweetClickListener onConfirm)
	{
		// This local dialog shadows the field, so a confirmation dialog never affects the
		// handler's progress-dialog check.
		SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
		dialog.setTitleText(title);
		dialog.setContentText(content);
		dialog.setCancelText("取消");
		dialog.setConfirmText("确定");
		dialog.showCancelButton(true);
		dialog.setConfirmClickListener(onConfirm);
		dialog.show();
	}

}
