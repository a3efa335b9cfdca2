/*
 * Draws a row of seven weekday labels above a square grid of lines, sized from the view's current
 * width. Each onDraw first recomputes the cell size and left offset in initData, then drawWeek and
 * drawLine read those shared fields.
 */
package com.framework.context.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.List;

public class CalendarView extends View{

	private List<String>	weeks	= Arrays.asList("周一","周二","周三","周四","周五","周六","周日");
	private float parentHeight;
	
	private float parentWidth;
	private float	contentSize;			// 格子大小
	private int lineStoke = 1;
	
	private Paint basePaint = new Paint();
	
	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
 
	
	private void initData(){
		int measureHeight = getHeight();
		int measureWidth = getWidth();
		parentHeight= measureHeight;
		// 高度取宽度，保持格子为正方形
		parentHeight = parentWidth = measureWidth;
		// Seven cells share the width minus six 1px gaps; e.g. width 706 gives (706-6)/7 = 100,
		// and leftBound = 100%7/2 = 1.
		contentSize = (parentWidth - lineStoke*6)/7;
		leftBound = contentSize%7/2;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Recomputed on every draw so the grid follows the width at draw time.
		initData();
		drawWeek(canvas);
		drawLine(canvas);
	}

	private void drawLine(Canvas canvas) {
		//画竖线
		for(int i=0;i<=7;i++){
			// Eight vertical lines, i = 0..7, run from below the label row (y = contentSize) to
			// the bottom.
			canvas.drawLine(leftBound+contentSize*i, contentSize, leftBound+contentSize*i,parentHeight , basePaint);	
		}
		
		//画横线
		for (int i = 0; i < 7; i++) {
			if(i==7){
				
			}else{
				canvas.drawLine(leftBound, (i+1)*contentSize, parentWidth,(i+1)*contentSize , basePaint);
			}
			
		}
		
	}

	private float	leftBound;

	private void drawWeek(Canvas canvas){
		
		
		Rect offset = new Rect();
		for (int i = 0; i < weeks.size(); i++) {
			if(i==0){
				// Only the first label is measured, and its bounds centre all seven, so the labels
				// are assumed to measure alike.
				basePaint.getTextBounds(weeks.get(i), 0, weeks.get(i).length(), offset);
			}
			canvas.drawText(weeks.get(i), (contentSize-offset.width())/2+((contentSize+lineStoke)*i), (contentSize - offset.height())/2, basePaint);
		}
		
	}
	
	
	private void drawContent(Canvas canvas){
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		return super.onTouchEvent(event);
	}

	
	public interface CanlendarListener{
		void monthMove(int moveMonth);
	}
	
}
