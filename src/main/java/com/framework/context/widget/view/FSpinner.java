/*
 * Spinner whose items come either from android:entries or from a supplied list, backed by an
 * ArrayAdapter over a copy of those items. getText, setText and get translate between the selected
 * position and the items list, matching by toString.
 */
package com.framework.context.widget.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.framework.system.Logs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FSpinner<T> extends Spinner {
	private Context				context;
	private List<T>				items;
	private ArrayAdapter<T>		adapter;
	private static final String	nameSpace	= "http://schemas.android.com/apk/res/android";

	public FSpinner(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		int entriesId = attrs.getAttributeResourceValue(nameSpace, "entries", 0);
		if (entriesId > 0){
			try {
				// A missing or unreadable array is swallowed, leaving items null and no adapter
				// set.
				items = (List<T>) Arrays.asList(getResources().getStringArray(entriesId));
				init(context);
			} catch (Exception e) {
			}
		}
	}

	public FSpinner(Context context, List<T> items) {
		super(context);
		this.context = context;
		this.items = items;
		init(context);
	}
	
	public void setList(List<T>items){
		this.items = items;
		// A null or empty list still replaces items but leaves the adapter's entries as they were.
		if(this.items!=null&&this.items.size()>0){
			init(context);
		}
	}

	private void init(Context context) {
		if (adapter != null) {
			adapter.clear();
			for (T t : items) {
				adapter.add(t);
			}
			adapter.notifyDataSetChanged();
		} else {
			// The adapter holds its own copy, so clear() and add() on a rebuild never alter items.
			adapter = new ArrayAdapter<T>(context, android.R.layout.simple_spinner_item, new ArrayList<T>(items));
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Notification is off, so a rebuild fires one notifyDataSetChanged instead of one per
			// add.
			adapter.setNotifyOnChange(false);
			setAdapter(adapter);
		}
	}

	public String getText() {
		String temp = "";
		if (items!=null&&getSelectedItemPosition() >= 0&&items.size() > getSelectedItemPosition()) {
			temp = items.get(getSelectedItemPosition()).toString();
		} else if (items!=null&&items.size() > 0) {
			Logs.e(" FSpinner------数据异常");
			temp = items.get(0).toString();
		}

		return temp;
	}

	public void setText(String value) {
		if (!TextUtils.isEmpty(value)) {
			for (int i = 0; i < items.size(); i++) {
				T t = items.get(i);
				if (t.toString().equals(value.toString())) {
					setSelection(i);
					return;
				}
			}
			Logs.e("FSpinner------数据异常");
			Logs.e(items);
			Logs.e("VALUE" + value);
			setSelection(0);
		}
	}

	public T get() {
		return getSelectedItemPosition() < 0 ? null : items.get(getSelectedItemPosition());
	}
}
