/*
 * Stand-in for cn.pedant.SweetAlert.SweetAlertDialog, the modified copy of the sweet-alert-dialog library
 * that the app was built with (the served cn.pedant.sweetalert library lacks its list dialog of type 7 with
 * setChoiceAdapter and OnSweetItemClickListener). A plain android.app.Dialog on the layout sweet_alert_dialog
 * with only the members the app calls: a progress dialog, a question dialog (title, content, cancel and
 * confirm buttons) and a list dialog whose item clicks go to an OnSweetItemClickListener. No animations:
 * dismissWithAnimation dismisses.
 */
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.hotel.R;

public class SweetAlertDialog extends Dialog implements View.OnClickListener {
	public static final int WARNING_TYPE = 3;
	public static final int PROGRESS_TYPE = 5;
	/** the list dialog of the modified copy */
	public static final int LIST_TYPE = 7;

	private int type;
	private String titleText, contentText, cancelText, confirmText;
	private boolean showCancel;
	private TextView title, content;
	private Button cancel, confirm;
	private ListView list;
	private ListAdapter choiceAdapter;
	private OnSweetClickListener confirmListener;
	private OnSweetItemClickListener itemListener;

	public interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}

	public interface OnSweetItemClickListener {
		void onItemClick(SweetAlertDialog sweetAlertDialog, int position);
	}

	public SweetAlertDialog(Context context, int alertType) {
		super(context);
		type = alertType;
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sweet_alert_dialog);
		title = (TextView) findViewById(R.id.sweet_title);
		content = (TextView) findViewById(R.id.sweet_content);
		cancel = (Button) findViewById(R.id.sweet_cancel);
		confirm = (Button) findViewById(R.id.sweet_confirm);
		list = (ListView) findViewById(R.id.sweet_list);
		findViewById(R.id.sweet_progress).setVisibility(type == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (itemListener != null) {
					itemListener.onItemClick(SweetAlertDialog.this, position);
				}
			}
		});
		setTitleText(titleText);
		setContentText(contentText);
		setCancelText(cancelText);
		setConfirmText(confirmText);
		showCancelButton(showCancel);
		setChoiceAdapter(choiceAdapter, itemListener);
	}

	public SweetAlertDialog setTitleText(String text) {
		titleText = text;
		if (title != null) {
			title.setText(text);
			title.setVisibility(text == null ? View.GONE : View.VISIBLE);
		}
		return this;
	}

	public SweetAlertDialog setContentText(String text) {
		contentText = text;
		if (content != null) {
			content.setText(text);
			content.setVisibility(text == null ? View.GONE : View.VISIBLE);
		}
		return this;
	}

	public SweetAlertDialog setCancelText(String text) {
		cancelText = text;
		if (cancel != null && text != null) {
			cancel.setText(text);
		}
		return this;
	}

	public SweetAlertDialog setConfirmText(String text) {
		confirmText = text;
		if (confirm != null) {
			if (text != null) {
				confirm.setText(text);
			}
			// the progress dialog has no buttons, the list dialog its confirm button only when named
			confirm.setVisibility(type == PROGRESS_TYPE || (type == LIST_TYPE && text == null) ? View.GONE : View.VISIBLE);
		}
		return this;
	}

	public SweetAlertDialog showCancelButton(boolean show) {
		showCancel = show;
		if (cancel != null) {
			cancel.setVisibility(show ? View.VISIBLE : View.GONE);
		}
		return this;
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		confirmListener = listener;
		return this;
	}

	public SweetAlertDialog setChoiceAdapter(ListAdapter adapter, OnSweetItemClickListener listener) {
		choiceAdapter = adapter;
		itemListener = listener;
		if (list != null) {
			list.setAdapter(adapter);
			list.setVisibility(adapter == null ? View.GONE : View.VISIBLE);
		}
		return this;
	}

	public void dismissWithAnimation() {
		dismiss();
	}

	@Override
	public void onClick(View v) {
		if (v == confirm && confirmListener != null) {
			confirmListener.onClick(this);
		} else {
			dismissWithAnimation();
		}
	}
}
