/*
 * Shows a loading dialog in one of two forms: a spinning image with an optional message, or a
 * progress bar with a text readout. The type given to the constructor picks the form, and the
 * one-argument constructor leaves it 0, the spinner. Values such as max and message are stored
 * first and read when setContent builds the view. Once the bar exists, setMax and setProgress also
 * push values straight into it.
 */
package com.framework.context.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.framework.R;

public class LoadingDialog extends BaseDialog
{

	private String message;

	private TextView progressBarText;
	private int max;
	private ProgressBar progressBar;
	private int rate;

	private int type;

	/**
	 * Values for type: 0 builds the spinner, 1 shows progress as "rate/max", 2 as a whole
	 * percentage; setContent treats any non-zero value as a progress bar.
	 */
	public static final int NormalLoaing   = 0x000000;
	public static final int ProcessBarLoading   = 0x000001;
	public static final int ProcessBarLoadingRate   = 0x000002;

	public LoadingDialog setMax(int max)
	{
		this.max=max;
		// the progress bar only exists once the content view has been created
		if(progressBar!=null)
			progressBar.setMax(max);
		return this;
	}

	/**
	 * Stores rate even before the view exists, so the first text built by
	 * createProgressLoadingView uses it; after that it refreshes text and bar. For type 2 the
	 * fraction is truncated: rate 3 and max 8 give 0.375*100 = 37.5, shown as "37%".
	 */
	public void setProgress(int rate)
	{
		this.rate=rate;
		if(progressBarText!=null&&progressBar!=null)
		{
			if(type==ProcessBarLoading)
				progressBarText.setText(rate+"/"+max);
			else if(type==ProcessBarLoadingRate)
				progressBarText.setText((int)(((double)rate/(double)max)*100)+"%");
			progressBar.setProgress(rate);
		}
	}

	public LoadingDialog(Context context)
	{
		super(context);
	}

	public LoadingDialog(Context context, int type)
	{
		super(context);
		this.type = type;
	}


	public LoadingDialog setTitle(String title)
	{
		super.setDTitle(title);
		return this;
	}

	public LoadingDialog setMessage(String message)
	{
		this.message = message;
		return this;
	}

	@Override
	void setContent(Context context, FrameLayout parent)
	{
		if(type==NormalLoaing)
			createNormalLoadingView(parent,context);
		else
			createProgressLoadingView(parent,context);
	}
	
	private void createNormalLoadingView(FrameLayout parent,Context context)
	{
		View layout = LayoutInflater.from(context).inflate(R.layout.framework_dialog_loading, null);
		ImageView imageView = (ImageView) layout.findViewById(R.id.loadingImage);
		// Turns the image a full circle about its centre every 1000 ms at an even speed,
		// restarting forever.
		RotateAnimation ani = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ani.setDuration(1000);
		ani.setRepeatMode(RotateAnimation.RESTART);
		ani.setRepeatCount(RotateAnimation.INFINITE);
		ani.setInterpolator(context, android.R.anim.linear_interpolator);
		imageView.setAnimation(ani);
		TextView textView = (TextView) layout.findViewById(R.id.loadingMessage);
		// The message is only read here, so it must be set before the view is built to appear.
		if (!TextUtils.isEmpty(message))
		{
			textView.setText(message);
			textView.setVisibility(View.VISIBLE);
		}
		parent.addView(layout);
		super.showCancleButton = false;
	}

	private void createProgressLoadingView(FrameLayout parent, Context context)
	{
		View layout = LayoutInflater.from(context).inflate(R.layout.framework_dialog_process_loading, null);
		progressBar = (ProgressBar) layout.findViewById(R.id.processLoading);
		// Applies a max set before the view existed; the bar itself starts empty whatever rate
		// holds.
		progressBar.setMax(max);
		progressBar.setProgress(0);
		progressBarText = (TextView) layout.findViewById(R.id.rate);
		if(type==ProcessBarLoading)
			progressBarText.setText(rate+"/"+max);
		else 
		progressBarText.setText((int)(((double)rate/(double)max)*100)+"%");
		parent.addView(layout);
		super.showCancleButton = false;
	}
	
	public LoadingDialog setPositive(String title, Positive listener)
	{
		super.setDListener(title,listener);	
		return this;
	}

	public LoadingDialog setNative(String title, View.OnClickListener listener)
	{
		super.setDCancelListener(title,listener);
		return this;
	}
}
