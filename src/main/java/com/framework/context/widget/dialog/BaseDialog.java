/*
 * Dialog with a fixed frame: an optional title, a content area filled by the subclass, and
 * positive and cancel buttons with dividers. The view is built once, lazily, on the first show,
 * from whatever title, texts and listeners are set at that moment; later changes to those fields
 * are not applied. Subclasses only supply the content, and they must live in this package because
 * setContent is package-private.
 */
package com.framework.context.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.R;

/**
 * 有固定风格的Dialog
 * 
 */
public abstract class BaseDialog extends Dialog {

	private TextView positiveButton;
	private TextView cancelButton;
	private View bottomDriver;
	private boolean bottomDriverHidden;
	private String title;
	private Positive listener;

	/**
	 * Stays false until a positive listener is set, while the cancel button is shown by default.
	 */
	protected boolean showPositiveButton;
	protected boolean showCancleButton=true;
	private String positiveButtonText = "确定";
	private String cancelButtonText = "取消";
	private View.OnClickListener cancelListener;
	private View dialogLayout;

	protected BaseDialog(Context context) {
		super(context, R.style.WidgetDialogTheme);

	}

	private boolean hasCreated;

	@Override
	public void show() {
		// hasCreated stops setContentView and the subclass's setContent from running again on
		// later shows.
		if (!hasCreated) {
			// Width comes from DStyle.dialogWidth; height wraps the content.
			setContentView(initView(this.getContext()), new LinearLayout.LayoutParams(
					DStyle.dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
			hasCreated = true;
		}
		super.show();
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	protected void setDTitle(String title) {
		this.title = title;
	}

	/**
	 * 设置确定键的监听事件
	 * 
	 * @param listener
	 */
	protected void setDListener(String text, Positive listener) {

		this.listener = listener;
		this.positiveButtonText = text;
		this.showPositiveButton=true;
	}

	/**
	 * 设置确定键的监听事件
	 * 
	 * @param listener
	 */
	protected void setDListener(Positive listener) {

		// Keeps the current positive text, which is the default unless an earlier call changed it.
		this.listener = listener;
		this.showPositiveButton=true;
	}
	
	/**
	 * 设置取消键的监听事件
	 * 
	 * @param listener
	 */
	protected void setDCancelListener(String text, View.OnClickListener listener) {
		this.cancelListener = listener;
		this.cancelButtonText = text;
		this.showCancleButton=true;
	}

	private View initView(Context context) {
		dialogLayout = LayoutInflater.from(context).inflate(
				R.layout.framework_dialog, null);
		// Buttons and divider are looked up before setContent runs, so a subclass can reach them
		// from there.
		bottomDriver=dialogLayout.findViewById(R.id.bottomDriver);
		cancelButton=(TextView)dialogLayout.findViewById(R.id.cancel);
			positiveButton=(TextView)dialogLayout.findViewById(R.id.positive);
		setContent(context, (FrameLayout) dialogLayout.findViewById(R.id.content));
		if (!TextUtils.isEmpty(title)) {
			TextView textView = (TextView) dialogLayout.findViewById(R.id.title);
			textView.setVisibility(View.VISIBLE);
			textView.setText(title);
			dialogLayout.findViewById(R.id.titleDriver).setVisibility(View.VISIBLE);
		}
		showCancelButton();
		showPositiveButton();
		// The bottom divider is visible whenever at least one button is, unless setContent hid it.
		if(bottomDriverHidden||(!showPositiveButton&&!showCancleButton)){
			bottomDriver.setVisibility(View.GONE);
		}else{
			bottomDriver.setVisibility(View.VISIBLE);
		}
		return dialogLayout;
	}

	private void showPositiveButton() {
		if (showPositiveButton) {
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton.setText(positiveButtonText);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is always 0 for this button; the dialog is dismissed after the
					// listener runs, or directly when there is none.
					if (listener != null)
						listener.onClick(0, v);
					BaseDialog.this.dismiss();
				}
			});
			dialogLayout.findViewById(R.id.positiveDriver).setVisibility(View.VISIBLE);
		}
	}

	private void showCancelButton() {

			if (showCancleButton) {
				cancelButton.setVisibility(View.VISIBLE);
				cancelButton.setText(cancelButtonText);
				// A custom cancel listener replaces the default dismiss, so it must dismiss the
				// dialog itself if that is wanted.
				if(cancelListener!=null)
					cancelButton.setOnClickListener(cancelListener);
				else
					cancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							BaseDialog.this.dismiss();
						}
					});
			}

	}

	abstract void setContent(Context context, FrameLayout container);

	protected View getPositiveButton() {
		return positiveButton;
	}

	protected void hideBottomDriver() {
		// Works only once initView has assigned bottomDriver; before that it throws
		// NullPointerException.
		bottomDriver.setVisibility(View.GONE);
		bottomDriverHidden = true;
	}
}
