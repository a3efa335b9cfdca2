/*
 * Dialog that shows either a DatePicker or a 24-hour TimePicker and, when the positive button is
 * pressed, packs the chosen value into a Times object. The type fixed at construction decides
 * which picker exists, which one setContent adds, and which fields come from the picker rather
 * than from the Calendar captured at construction. The result goes to a bound TextView as text or,
 * otherwise, to the onDateSeter listener.
 */
package com.framework.context.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.framework.system.SysInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateDialog extends BaseDialog {

	/**
	 * 显示日期,
	 */
	public static final int DATE_PICK = 0;
	/**
	 * 显示时间
	 */
	public static final int TIME_PICK = 1;
	

	public static final String DEFAULT_TIME_FORMAT = "HH:mm:ss";
	public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";

	private static final String DATE_TITLE = "请选择时间";
	
	private DatePicker dp;
	private TimePicker tp;

	/**
	 * Stays DATE_PICK unless the two-argument constructor sets another value.
	 */
	private int type = DATE_PICK;
	
	/**
	 * Captured when the dialog is constructed; it supplies the fields the picker does not, such as
	 * seconds.
	 */
	private Calendar cal;
	
	private onDateSeter dateSeter;
	
	private View textView;
	
	/**
	 * A single instance that every confirmation overwrites, so a listener keeping a reference to
	 * it also sees later selections.
	 */
	private Times time = new Times();
	
    public class Times{
    	private int year;
    	private int month;
    	private int day;
    	private int hour;
    	private int minute;
    	private int second;
    	/**
    	 * Epoch milliseconds derived in setTime; every formatting method works from this value
    	 * rather than from the separate fields.
    	 */
    	private long mills;
    	
    	public int getYear() {
			return year;
		}
		public int getMonth() {
			return month;
		}
		public int getDay() {
			return day;
		}
		public int getHour() {
			return hour;
		}
		public int getMinute() {
			return minute;
		}
		public long getMills() {
			return mills;
		}
		public int getSecond() {
			return second;
		}
		/**
		 * 将时间转化为标准时间格式
		 * @return
		 */
		public String getStandardTime(){
			// Produces 12 digits: a four-digit year, then two digits each for month, day, 24-hour
			// hour and minute.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
			return sdf.format(new Date(mills));
		}
		/**
		 * <p>将默认时间转化为String
		 * 包括时间,日期
		 * @return
		 */
		public String getTimeStr(){
			SimpleDateFormat sdf = null;
			// Reads the outer dialog's type; any type other than TIME_PICK uses the date pattern.
			switch (type) {
			case TIME_PICK:
				sdf = new SimpleDateFormat(DEFAULT_TIME_FORMAT, Locale.CHINA);
				break;
			default:
				sdf = new SimpleDateFormat(DEFAULT_DATE_FORMAT, Locale.CHINA);
				break;
			}
			return sdf.format(new Date(mills));
		}
		/**
		 * 按指定格式将时间转化为String
		 * @param format
		 */
		public String getTimeStr(String format){
			String timstr = "";
			// A null or empty format falls back to the type's default pattern.
			if(TextUtils.isEmpty(format)){
				timstr = getTimeStr();
			}else{
				SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
				try{
					// Formatting failures give an empty string.
					timstr = sdf.format(new Date(mills));
				}catch(Exception e){
					timstr = "";
				}
			}
			return timstr;
		}
		private void setTime(int year,int month,int day,int hour,int minute,int second) {
			this.year = year;
			// month is zero-based, as it comes from DatePicker and Calendar, and getMonth returns
			// it unchanged.
			this.month = month;
			this.day = day;
			this.hour = hour;
			this.minute = minute;
			this.second = second;
			
			// Built in the default time zone, so mills depends on the device's zone.
			Calendar cal = new GregorianCalendar(year, month, day, hour, minute, second);
			this.mills = cal.getTimeInMillis();
		}
	}
	
	
	/**
	 * 默认日期选择器
	 * @param context
	 */
	public DateDialog(Context context) {
		super(context);
		cal = Calendar.getInstance();
		// This constructor always builds a date picker: type stays DATE_PICK and tp is never
		// created.
		dp = new DatePicker(context);
		if(SysInfo.SDK >= 11)
		{
			/*SDK 版本高 11 才有这个设置*/
			dp.setCalendarViewShown(false);
		}
	}
	
	 /**
     * 将Date选择框和View绑定
     * @param timeView
     * @return this
     */
    public DateDialog bindView(View timeView){
        this.textView = timeView;
        return this;
    }

	/**
	 * 
	 * @param context
	 * @param type DATE_PICK(0)--选择日期, TIME_PICK(1)--选择时间
	 */
	public DateDialog(Context context, int type) {
		super(context);
		this.type = type;
		cal = Calendar.getInstance();
		
		switch (type) {
		case TIME_PICK:
			tp = new TimePicker(context);
			// Uses 24-hour mode, preset to the current hour and minute.
			tp.setIs24HourView(true);
			tp.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
			tp.setCurrentMinute(cal.get(Calendar.MINUTE));
			break;
		case DATE_PICK:
			dp = new DatePicker(context);
			if(SysInfo.SDK >= 11)
			{
				/*SDK 版本高 11 才有这个设置*/
				dp.setCalendarViewShown(false);
			}
			break;
		default:
			// Unknown types fall back to a date picker, matching the default branches in
			// setContent and getTimeStr.
			dp = new DatePicker(context);
			break;
		}
	}
	
	@Override
	public void show() {
		// The title is set on every show, but only the value at the first show takes effect, since
		// BaseDialog builds the view once.
		setDTitle(DATE_TITLE);
		super.show();
	}

	public DateDialog setOnDateSeter(onDateSeter listener){
		dateSeter = listener;
		return this;
	}
	
	@Override
	void setContent(Context context, FrameLayout container) {
		// setContent runs during BaseDialog's first show, before its buttons are configured, so
		// registering the listener here is what makes the positive button appear.
		setDListener(new Positive() {
			@Override
			public void onClick(int which, View view) {
				switch (type) {
				case TIME_PICK:
					// Time mode keeps the construction-time date and seconds and takes hour and
					// minute from the picker.
					time.setTime(cal.get(Calendar.YEAR), 
							cal.get(Calendar.MONTH), cal.get(Calendar.DATE), tp.getCurrentHour(), 
							tp.getCurrentMinute(), cal.get(Calendar.SECOND));
					break;
				case DATE_PICK:
					// Date mode takes year, month and day from the picker and the time of day from
					// construction.
					time.setTime(dp.getYear(), 
							dp.getMonth(), dp.getDayOfMonth(), cal.get(Calendar.HOUR_OF_DAY),
							cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
					break;
				default:
					time.setTime(dp.getYear(), 
							dp.getMonth(), dp.getDayOfMonth(), cal.get(Calendar.HOUR_OF_DAY),
							cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
				}
				// A bound TextView receives the text, and dateSeter is then not called; any other
				// bound view, or none, sends the result to dateSeter.
				if(textView!=null&&textView instanceof TextView){
					((TextView)textView).setText(time.getTimeStr());
				}else if(dateSeter!=null)dateSeter.onDateSet(time);
			}
		});
		switch (type) {
		case TIME_PICK:
			container.addView(tp);
			break;
		case DATE_PICK:
		default:
			// DATE_PICK and unknown types share the date picker.
			container.addView(dp);
			break;
		}
	}

	

	public interface onDateSeter{
		void onDateSet(Times times);
	}
}
