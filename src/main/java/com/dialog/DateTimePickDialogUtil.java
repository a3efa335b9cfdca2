/*
 * Shows a dialog with a date picker and a 24-hour time picker, preset from the stored "yyyy-MM-dd
 * HH:mm" text or the current time, and on confirm writes the chosen minute back into the given
 * EditText in that same pattern. The constructor only keeps the activity and the initial text.
 * Each dateTimePicKDialog call inflates a new view, builds the dialog, shows it and returns it
 * already on screen.
 */
package com.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.dy.hotel.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框，选定后以 yyyy-MM-dd HH:mm 写入输入框
 */
public class DateTimePickDialogUtil {

	private static final String PATTERN = "yyyy-MM-dd HH:mm";
	private Activity activity;
	private String initDateTime;

	/**
	 * @param initDateTime
	 *            初始时间（yyyy-MM-dd HH:mm），为null时取当前时间
	 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public AlertDialog dateTimePicKDialog(final EditText inputDate) {
		View view = LayoutInflater.from(activity).inflate(
				R.layout.datetime_dialog, null);
		final DatePicker datePicker = (DatePicker) view
				.findViewById(R.id.dialogDatePicker);
		final TimePicker timePicker = (TimePicker) view
				.findViewById(R.id.dialogTimePicker);
		// One formatter is used both to parse the initial text and, captured by the confirm
		// listener, to format the result, so input and output follow the same pattern.
		final SimpleDateFormat sdf = new SimpleDateFormat(PATTERN,
				Locale.getDefault());
		Calendar c = Calendar.getInstance();
		if (initDateTime != null) {
			try {
				// An unparseable initial text is only logged; c then keeps the current time, so
				// the pickers still get a valid preset.
				c.setTime(sdf.parse(initDateTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Calendar.MONTH and DatePicker's month are both zero-based, so the value passes through
		// without adjustment.
		datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle("选择时间")
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// picked starts from now, so its seconds and milliseconds are arbitrary;
						// the pattern drops them when formatting.
						Calendar picked = Calendar.getInstance();
						picked.set(datePicker.getYear(), datePicker.getMonth(),
								datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute());
						inputDate.setText(sdf.format(picked.getTime()));
					}
				}).setNegativeButton("取消", null).show();
		return dialog;
	}
}
