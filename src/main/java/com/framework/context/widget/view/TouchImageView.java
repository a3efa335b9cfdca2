/*
 * ImageView that zooms with a two-finger pinch. It starts as FIT_CENTER; on the first pinch it
 * copies the fitted image matrix and switches to MATRIX, so zooming starts from what is on screen.
 * Each scale event multiplies the running zoom, clamps it to between 1 and MAX_SCALE, and
 * post-scales the matrix about the gesture's focus point. scale holds the total zoom relative to
 * the fitted view and matrix holds the transform drawn.
 */
package com.framework.context.widget.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 双指缩放的ImageView: 从适应大小(1倍)起, 最大放大到MAX_SCALE倍
 */
public class TouchImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private float scale = 1f;
	private Matrix matrix = new Matrix();
	private ScaleGestureDetector detector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector d) {
				// Only the first gesture copies the matrix; later gestures continue from the
				// matrix already built.
				if (getScaleType() != ScaleType.MATRIX) {
					// 从当前适应大小的显示开始缩放
					matrix.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// Clamp example: with scale 3.5 and a factor of 1.5, 5.25 becomes 4, so the matrix
				// grows by 4 / 3.5, about 1.14, and the total never passes 4.
				float target = Math.max(1f, Math.min(MAX_SCALE, scale * d.getScaleFactor()));
				// Scaling by target / scale applies only the change from the current zoom; at
				// either limit the ratio is 1, so the image stays put.
				matrix.postScale(target / scale, target / scale, d.getFocusX(), d.getFocusY());
				scale = target;
				setImageMatrix(matrix);
				return true;
			}
		});
		setScaleType(ScaleType.FIT_CENTER);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch is fed to the detector and consumed, so the view gets the whole gesture and
		// nothing else reacts to its touches.
		detector.onTouchEvent(event);
		return true;
	}
}
