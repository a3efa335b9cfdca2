/*
 * Shows a QR code built from the URL of the CheckOutPayBack passed in the intent, then polls the
 * server with a CheckBill request for that order every TIME milliseconds, driven by message 1 on
 * the handler. When a response reports status "1", it either sets a result for a deposit caller or
 * sends a broadcast carrying the position for a checkout caller, then shows a toast and finishes.
 * The shared flag controls the polling: success, the cancel button and onDestroy all clear it, so
 * the handler stops queuing new polls.
 */
package com.dy.hotel.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.dy.hotel.R;
import com.dy.hotel.service.entity.CheckBill;
import com.dy.hotel.service.entity.CheckOutPayBack;
import com.dy.hotel.service.entity.Methods;
import com.dy.qr.QRUtils;
import com.framework.context.widget.MToast;

import java.util.List;

/**
 * 二维码界面
 */
public class QRActivity extends DActivity {

	private ImageView image;
	private CheckOutPayBack cpBack;
	private ImageButton back;
	private static final String CHECKOUT_OK = "支付成功";
	private static final String CHECKOUT_FAILD = "支付失败";
	private boolean flag = true;
	private long TIME = 5000;
	private String RECEIVER_FLAG = "com.DyHotrl.checkout";
	private String position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrpay);
		initViews();

	}

	private void initViews() {

		cpBack = (CheckOutPayBack) getIntent().getSerializableExtra("cpb");
		position = getIntent().getStringExtra("position");
		image = (ImageView) findViewById(R.id.qr_image);
		back = (ImageButton) findViewById(R.id.btnQRCancel);
		back.setOnClickListener(listener);
		// 获得界面宽度
		DisplayMetrics outMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// For example, a 1080-pixel-wide screen gives 1080*8/11 = 785 px with integer division.
		// The same value sizes both the square view and the bitmap, so the code fills the view
		// without scaling.
		final int w = outMetrics.widthPixels * 8 / 11;
		// 动态设置图片的大小
		ViewGroup.LayoutParams layoutParams = image
				.getLayoutParams();
		layoutParams.width = w;
		layoutParams.height = w;
		image.setLayoutParams(layoutParams);
		if (cpBack != null) {
			// This is called from onCreate on the main thread, so runOnUiThread runs the Runnable
			// at once rather than later.
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						Bitmap bitmap = QRUtils.encodeToQRWidth(
								cpBack.getUrl(), w);
						image.setImageBitmap(bitmap);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(QRActivity.this, "生成二维码失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
			// The first poll goes out immediately; after that the handler re-queues itself.
			handler.sendEmptyMessage(1);
		}

	}

	@Override
	protected void onWebResponse(boolean responseOk, Methods method, Bundle data) {
		if (responseOk) {
			switch (method) {
			case CheckBill:
				List<CheckBill> cbList = (List<CheckBill>) data
						.getSerializable("result");

				String fromDeposit = getIntent()
						.getStringExtra("fromDeposit");
				String fromCheckOut = getIntent().getStringExtra("fromCheckOut");

				if (cbList != null && cbList.size() > 0) {
					CheckBill cb = cbList.get(0);
					// Clearing flag makes this branch run at most once, even if another CheckBill
					// response arrives after success.
					if ("1".equals(cb.getStatus()) && flag) {
						flag = false;
						// Drops a poll that is already queued, so no further request is sent.
						handler.removeMessages(1);
						// The two extras are checked independently; if neither matches, the
						// activity only shows the toast and finishes.
						if ("Deposit".equals(fromDeposit)) {

							Intent intent = new Intent();
							// 标志成功,
							intent.putExtra("from", "WX");
							intent.putExtra("isSuccess", "success");
							setResult(RESULT_OK, intent);
						}
						if ("checkOut".equals(fromCheckOut)) {
							Intent intent = new Intent();
							intent.setAction(RECEIVER_FLAG);
							intent.putExtra("position", position);
							sendBroadcast(intent);
						}
						MToast.show(CHECKOUT_OK);
						QRActivity.this.finish();
					}
				}

				break;
			default:
				break;
			}
		}
	}

	Handler handler = new Handler() {
		// Each message 1 sends one CheckBill request and then schedules a new Message after TIME
		// while flag is true. A fresh instance is needed because the handled one is recycled after
		// dispatch.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Message msg1 = new Message();
				msg1.what = 1;
				if (cpBack != null) {
					requestWeb(Methods.CheckBill,
							new CheckBill().setOrderId(cpBack.getOrderId()),
							false);
				}
				if (flag) {
					handler.sendMessageDelayed(msg1, TIME);
				}

			}
		};
	};
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnQRCancel:
				flag = false;
				QRActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Leaving by the back key does not go through the cancel listener, so polling is stopped here
	 * as well.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		flag = false;
		handler.removeMessages(1);
	}

}
