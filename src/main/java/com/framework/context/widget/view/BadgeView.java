/*
 * TextView used as a small badge with white bold text on a rounded, red-by-default background.
 * Inflated from a layout it only styles itself. Built around a target view, it puts a FrameLayout
 * in the target's slot with the target's index and layout params, moves the target into it and
 * adds itself at the top-right corner, hidden until show() is called. setBadgeBackgroundColor
 * recolours the single GradientDrawable this view keeps.
 */
package com.framework.context.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标: new BadgeView(context, target)把target包进一个FrameLayout, 在其右上角显示角标(先隐藏, show()显示);
 * 也可以直接写在布局里
 */
public class BadgeView extends TextView {
	private GradientDrawable background = new GradientDrawable();

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BadgeView(Context context, View target) {
		super(context);
		init();
		// The target must already be attached to a ViewGroup parent; otherwise getParent() is null
		// and the next lines throw.
		setVisibility(View.GONE);
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		// The index and params are read before the removal, so the container takes the target's
		// exact position and size among its siblings.
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, params);
		container.addView(target);
		container.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	private void init() {
		int padding = dip(4);
		// 4dp plus 1dp gives 5dp of horizontal padding on each side and none vertically; at
		// density 2.0 that is 8 + 2 = 10 px.
		setPadding(padding + dip(1), 0, padding + dip(1), 0);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		// An 8dp corner radius rounds the ends, making a short badge look like a pill or a circle.
		background.setCornerRadius(dip(8));
		setBadgeBackgroundColor(Color.RED);
	}

	public void setBadgeBackgroundColor(int color) {
		background.setColor(color);
		// The same drawable object is set again after its colour changes, so each call reuses one
		// background instead of creating a new one.
		setBackgroundDrawable(background);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private int dip(int dip) {
		// The cast truncates: 1dp at density 1.5 is 1.5, which becomes 1 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
	}
}
