/*
 * Shows a list of items in a dialog and reports the user's choice. Items come either one at a
 * time, each with its own Positive callback, which forces no-check mode, or as a whole list with
 * one SelectListener that takes priority. setContent builds the ListView, applies the choice mode,
 * attaches the adapter and pre-checks positions from initData. In multi-choice mode it also
 * registers a Positive through setDListener that reports every checked row. Otherwise a tap
 * reports one position, copies the item's text to a bound TextView and dismisses the dialog.
 */
package com.framework.context.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.R;

import java.util.ArrayList;
import java.util.List;

public class SelectDialog<T> extends BaseDialog
{
	private Context context;
	private int choiceMode;

	private List<T> items = new ArrayList<T>();

	/**
	 * Callbacks from setItem, looked up by the tapped position, so index i belongs to item i.
	 */
	private List<Positive> listeners = new ArrayList<Positive>();

	private ListView listView;
	private SelectAdapter adapter;
	/**
	 * Positions to check when the list is built; stored by initData and applied in initListView.
	 */
	private int[] positions;
	private SelectListener selectListener;
	private Selected selected = new Selected();
	private List<T> searchTemp = new ArrayList<T>();
	private TextView bindedTextView;

	public SelectDialog(Context context)
	{
		super(context);
		this.context = context;
	}

	public SelectDialog(Context context, int choiceMode)
	{
		super(context);
		this.context = context;
		this.choiceMode = choiceMode;
	}

	public SelectDialog<T> setTitle(String title)
	{
		setDTitle(title);
		return this;
	}

	public SelectDialog<T> setItem(T name, Positive listener)
	{
		items.add(name);
		listeners.add(listener);
		choiceMode = ListView.CHOICE_MODE_NONE;
		return this;
	}

	/**
	 * Keeps the given list object itself and repoints the adapter at it; the listener then handles
	 * every tap.
	 */
	public SelectDialog<T> setItemList(List<T> list, SelectListener selectListener)
	{
		this.selectListener = selectListener;
		this.items = list;
		setDAdapter();
		return this;
	}

	@Override
	void setContent(Context context, FrameLayout parent)
	{
		// The choice mode is applied before initListView so that pre-checking works in that mode.
		listView = (ListView) LayoutInflater.from(context).inflate(R.layout.framework_dialog_select, null);
		listView.setChoiceMode(choiceMode);
		setDAdapter();
		initListView();
		parent.addView(listView);
		initListener();
	}

	private void initListener()
	{
		if (choiceMode == ListView.CHOICE_MODE_MULTIPLE)
		{
			setDListener(new Positive()
			{
				@Override
				public void onClick(int position, View view)
				{
					if (selectListener != null)
					{
						// Checked ids equal row positions because the adapter reports stable ids
						// and returns the position as id.
						long[] positions = listView.getCheckedItemIds();
						selected = new Selected();
						for (int i = 0; i < positions.length; i++)
						{
							selected.setPosition((int) positions[i]);
						}
						selectListener.selected(selected);
					}
				}
			});
		}

	}

	private void setDAdapter()
	{
		if (adapter == null)
		{
			adapter = new SelectAdapter();
		}
		adapter.itemsList = items;
		adapter.notifyDataSetChanged();
	}

	private void initListView()
	{
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A SelectListener wins; per-item Positive callbacks run only when none is set.
				if (selectListener != null)
				{
					selected = new Selected();
					if (choiceMode == ListView.CHOICE_MODE_SINGLE)
					{
						selected.setPosition(listView.getCheckedItemPosition());
						selectListener.selected(selected);
					} else if (choiceMode == ListView.CHOICE_MODE_NONE)
					{
						selected.setPosition(position);
						selectListener.selected(selected);
					}
				} else
				{
					if (listeners.size() > 0)
					{
						listeners.get(position).onClick(position, null);
					}
				}
				// Multi-choice stays open; other modes close after one tap, first writing the
				// item's toString into the bound TextView.
				if (choiceMode != ListView.CHOICE_MODE_MULTIPLE)
				{
					if (bindedTextView != null)
						bindedTextView.setText(items.get(position).toString());
					dismiss();
				}
			}
		});
		// In CHOICE_MODE_NONE ListView ignores setItemChecked, so these only show in single or
		// multiple mode.
		if (positions != null)
		{
			for (int i = 0; i < positions.length; i++)
			{
				listView.setItemChecked(positions[i], true);
			}
		}
	}

	public SelectDialog<T> initData(int... positions)
	{
		this.positions = positions;
		return this;
	}

	private class SelectAdapter extends BaseAdapter
	{
		public List<T> itemsList;

		@Override
		public boolean hasStableIds()
		{
			return true;
		}

		@Override
		public int getCount()
		{
			return itemsList == null ? 0 : itemsList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return itemsList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses a recycled row when given, else inflates one; the check mark is set every
			// time because it depends on choiceMode.
			View view = null;
			if (convertView == null)
			{
				view = (CheckedTextView) LayoutInflater.from(context).inflate(R.layout.framework_dialog_select_item, null);
			} else
			{
				view = convertView;
			}
			setSelectDrawable(view);
			((CheckedTextView) view).setText(itemsList.get(position).toString());
			return view;
		}

		private void setSelectDrawable(View view)
		{
			// CHOICE_MODE_NONE matches no case, so the row keeps the layout's own check mark.
			switch (choiceMode)
			{
			case ListView.CHOICE_MODE_SINGLE:
				((CheckedTextView) view).setCheckMarkDrawable(R.drawable.framework_dialog_select_single);
				break;
			case ListView.CHOICE_MODE_MULTIPLE:
				((CheckedTextView) view).setCheckMarkDrawable(R.drawable.framework_dialog_select_multi);
				break;
			}
		}

	}

	public static interface SelectListener
	{
		public void selected(Selected selected);
	}

	public void BindView(TextView bindedTextView)
	{
		this.bindedTextView = bindedTextView;
	}
}
