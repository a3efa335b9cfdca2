/*
 * Lays children out on a grid with a fixed column count and gathers their text into a plain object
 * after checking it. onMeasure makes two passes. The first sizes each child to a share of the
 * width, records each row's tallest height and largest baseline, and reserves in noView the cells
 * under children that span several rows. The second stretches those children to the summed heights
 * of their rows. onLayout walks the same grid using those arrays, so it needs onMeasure to have
 * run first.
 */
package com.framework.context.widget.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.framework.R;
import com.framework.service.CheckValue;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class FormLayout extends ViewGroup
{

	/**
	 * Number of grid columns, 1 when the attribute is absent; a cell is the width divided by it.
	 */
	private int column;
	/**
	 * Bit flags for LayoutParams.cases, tested by setValue in this order; e.g. cases 17 asks for a
	 * non-empty value of exactly eleven digits.
	 */
	private static final int notNull = 1 << 0;
	private static final int number = 1 << 1;
	private static final int mail = 1 << 2;
	private static final int idCard = 1 << 3;
	private static final int phone = 1 << 4;
	// grid cells already covered by children spanning several rows
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Boolean> noView = new HashMap<Integer, Boolean>();
	/**
	 * Per-row tallest height and largest baseline, indexed by row; onLayout reads them for row
	 * tops and baseline offsets.
	 */
	int[] maxHeightInLine;
	int[] maxBaseInLine;

	public FormLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormLayout);
		column = a.getInteger(R.styleable.FormLayout_column, 1);
		a.recycle();
	}

	/**
	 * Places children in order, tracking the row (index) and the cell within it (steackIndex);
	 * gridT grows by each finished row's height and gridL by child widths.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int count = getChildCount();
		int gridL = 0;
		int gridT = 0;
		int gridB = 0;
		int gridR = 0;
		int steackIndex = 0;
		int index = 0;
		for (int i = 0; i < count; i++)
		{
			View view = getChildAt(i);
			LayoutParams params = (LayoutParams) view.getLayoutParams();
			int rowSpan = 1;
			if (params.rowSpan > 1)
				rowSpan = params.rowSpan;
			if (steackIndex == 0)
			{
				gridT += (index == 0 ? getPaddingTop() : maxHeightInLine[index - 1]);
				gridL = 0;
			}
			// Cells reserved by a taller child above are skipped, each moving right by the current
			// child's width and wrapping to the next row at the last column.
			while (noView.containsKey(column * index + steackIndex))
			{
				steackIndex++;
				gridL += view.getMeasuredWidth();
				if (steackIndex >= column)
				{
					index++;
					steackIndex = 0;
					gridT += (index == 0 ? 0 : maxHeightInLine[index - 1]);
					gridL = 0;
				}
			}
			int num = params.occupy;
			// A negative occupy leaves that many empty cells before the child: occupy -1 with a
			// 300 px single-cell child moves it 300 px right. A positive one leaves them after it.
			if (num < 0)
			{
				gridL += (view.getMeasuredWidth() / rowSpan) * -params.occupy;
				steackIndex += -num;
			}
			gridR = gridL + view.getMeasuredWidth();
			gridB = gridT + view.getMeasuredHeight();
			// A child with a baseline moves down to match the row's largest baseline: row baseline
			// 40 and child baseline 30 place it 10 px lower.
			if (view.getBaseline() > 0)
			{
				view.layout(gridL, gridT + (maxBaseInLine[index] - view.getBaseline()), gridR, gridB + (maxBaseInLine[index] - view.getBaseline()));
			} else
				view.layout(gridL, gridT, gridR, gridB);
			if (num > 0)
			{
				gridL += (view.getMeasuredWidth() / rowSpan) * params.occupy;
				steackIndex += num;
			}
			if (rowSpan == 1)
			{
				gridL += view.getMeasuredWidth();
				steackIndex++;
			} else
			{
				gridL += view.getMeasuredWidth();
				steackIndex += rowSpan;
			}
			if (steackIndex >= column)
			{
				index++;
				steackIndex = 0;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Reservations are rebuilt on each measure, and onLayout reuses them.
		noView.clear();
		int count = getChildCount();
		int totalHeight = 0;
		int mWidth = MeasureSpec.getSize(widthMeasureSpec);
		maxHeightInLine = new int[count + 1];
		maxBaseInLine = new int[count + 1];
		int columnStaged = 0;
		int maxHeightColumnRowSpan1 = 0;
		int maxBaseColumnRowSpan1 = 0;
		int index = 0;
		for (int i = 0; i < count; i++)
		{
			View view = getChildAt(i);
			LayoutParams params = (LayoutParams) view.getLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			int rowSpan = params.rowSpan;
			int colSpan = params.colSpan;
			int occupy = params.occupy;
			while (noView.containsKey(column * index + columnStaged))
			{
				columnStaged++;
				if (columnStaged >= column)
				{
					index++;
					columnStaged = 0;
					maxHeightColumnRowSpan1 = 0;
					maxBaseColumnRowSpan1 = 0;
				}
			}
			// A child spanning colSpan rows reserves the cells below it across its rowSpan
			// columns; with 3 columns, a child at row 0, column 1 with colSpan 2 reserves key
			// 1*3+1 = 4.
			if (colSpan > 1)
			{
				for (int l = 1; l <= rowSpan; l++)
				{
					for (int k = 1; k < colSpan; k++)
					{
						noView.put((index + k) * column + columnStaged + (l - 1), true);
					}
				}
			}
			// Width is a column share times rowSpan: width 1000, 3 columns and rowSpan 2 give
			// 1000/3 = 333, times 2 = 666 px. A positive height is used exactly, otherwise the
			// parent's height spec.
			measureChildWithMargins(view, params.width == LayoutParams.WRAP_CONTENT ? widthMeasureSpec : MeasureSpec.makeMeasureSpec(mWidth / column * rowSpan, MeasureSpec.EXACTLY), 0, params.height > 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY) : heightMeasureSpec, 0);
			if (rowSpan <= 1)
				columnStaged++;
			else
			{
				columnStaged += rowSpan;
			}
			if (occupy > 0)
				columnStaged += occupy;
			// Only single-row children set a row's height and baseline, so a spanning child does
			// not stretch its first row.
			if (colSpan == 1)
			{
				maxHeightColumnRowSpan1 = Math.max(maxHeightColumnRowSpan1, view.getMeasuredHeight());
				maxBaseColumnRowSpan1 = Math.max(maxBaseColumnRowSpan1, view.getBaseline());
			}
			maxHeightInLine[index] = maxHeightColumnRowSpan1;
			maxBaseInLine[index] = maxBaseColumnRowSpan1;
			if (columnStaged >= column)
			{
				index++;
				columnStaged = 0;
				maxHeightColumnRowSpan1 = 0;
				maxBaseColumnRowSpan1 = 0;
			}
		}
		index = 0;
		columnStaged = 0;
		// The second pass repeats the same walk; each multi-row child is remeasured to the summed
		// heights of its rows, or with the parent's spec when they sum to 0.
		for (int i = 0; i < count; i++)
		{
			View view = getChildAt(i);
			LayoutParams params = (LayoutParams) view.getLayoutParams();
			int rowSpan = params.rowSpan;
			int colSpan = params.colSpan;
			int height = 0;
			while (noView.containsKey(column * index + columnStaged))
			{
				columnStaged++;
				if (columnStaged >= column)
				{
					index++;
					columnStaged = 0;
				}
			}
			if (colSpan > 1)
			{
				for (int k = 0; k < colSpan; k++)
				{
					if (index + k < maxHeightInLine.length)
						height += maxHeightInLine[index + k];
				}
				if (height == 0)
				{
					measureChildWithMargins(view, params.width == LayoutParams.WRAP_CONTENT ? widthMeasureSpec : MeasureSpec.makeMeasureSpec(mWidth / column * rowSpan, MeasureSpec.EXACTLY), 0, heightMeasureSpec, 0);
				} else
				{
					params.height = LayoutParams.MATCH_PARENT;
					measureChildWithMargins(view, MeasureSpec.makeMeasureSpec(mWidth / column * rowSpan, MeasureSpec.EXACTLY), 0, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0);
				}
			}
			if (rowSpan <= 1)
				columnStaged++;
			else
			{
				columnStaged += rowSpan;
			}
			if (params.occupy > 0)
				columnStaged += params.occupy;
			if (columnStaged >= column)
			{
				index++;
				columnStaged = 0;
			}
		}
		// Total height is the sum of row heights; unused slots stay 0.
		for (int i = 0; i < maxHeightInLine.length; i++)
		{
			totalHeight += maxHeightInLine[i];
		}
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getPaddingTop() + totalHeight + getPaddingBottom());
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs)
	{
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p)
	{
		return new LayoutParams(p);
	}

	public static class LayoutParams extends MarginLayoutParams
	{

		/**
		 * 横向占几列
		 */
		public int rowSpan;
		/**
		 * 纵向占几行
		 */
		public int colSpan;
		/**
		 * 占多列，可以为负值，负值就是向左挤到面前，正值就是向后排，
		 */
		public int occupy;

		public int cases;
		public int minLength;
		public String errorMessage;

		public LayoutParams(ViewGroup.LayoutParams source)
		{
			super(source);
		}

		public LayoutParams(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormLayout_Layout);
			rowSpan = a.getInteger(R.styleable.FormLayout_Layout_layout_rowspan, 1);
			colSpan = a.getInteger(R.styleable.FormLayout_Layout_layout_colspan, 1);
			cases = a.getInteger(R.styleable.FormLayout_Layout_layout_check, 0);
			minLength = a.getInteger(R.styleable.FormLayout_Layout_layout_minLength, 0);
			errorMessage = a.getString(R.styleable.FormLayout_Layout_layout_errorMessage);
			occupy = a.getInteger(R.styleable.FormLayout_Layout_layout_occupy, 0);
			a.recycle();
		}
	}

	/**
	 * Creates the result with its no-argument constructor, then checks each direct child in order;
	 * the first failure throws a CheckValue and no result is returned.
	 */
	public <T> T collection(Class<T> type) throws Exception
	{
		int count = getChildCount();
		T result = type.newInstance();
		for (int i = 0; i < count; i++)
		{
			View view = getChildAt(i);
			setValue(result, view);
		}
		return result;
	}

	private <T> void setValue(T result, View view) throws Exception
	{
		LayoutParams lp = (LayoutParams) view.getLayoutParams();
		int cases = lp.cases;
		String value = null;
		CheckValue error = new CheckValue();
		// Only TextView, subclasses included, and Spinner children are accepted; a Spinner with no
		// selection yields null.
		if (view instanceof TextView)
		{
			value = ((TextView) view).getText().toString();
		} else if (view instanceof Spinner)
		{
			 value = ((Spinner)view).getSelectedItem() == null ? null : ((Spinner)view).getSelectedItem().toString();
		} else
		{
			error.setMessage("控件不支持");
			throw error;
		}
		// Each check throws on the first failure; the child's errorMessage, when present, replaces
		// the built-in text.
		if ((cases & notNull) != 0)
		{
			if (TextUtils.isEmpty(value))
			{
				if (!TextUtils.isEmpty(lp.errorMessage))
				{
					error.setMessage(lp.errorMessage);
				} else
				{
					error.setMessage("请将信息填全");
				}
				throw error;
			}
		}
		if ((cases & number) != 0)
		{
			if (!CheckValue.match(value, "[0-9]*"))
			{
				if (!TextUtils.isEmpty(lp.errorMessage))
				{
					error.setMessage(lp.errorMessage);
				} else
				{
					error.setMessage("信息填写有误");
				}
				throw error;
			}
		}
		if ((cases & mail) != 0)
		{
			if (!CheckValue.match(value, "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"))
			{
				if (!TextUtils.isEmpty(lp.errorMessage))
				{
					error.setMessage(lp.errorMessage);
				} else
				{
					error.setMessage("邮箱格式有误");
				}
				throw error;
			}
		}
		if ((cases & idCard) != 0)
		{
			// Accepts a 15-digit form, or an 18-digit form whose last character may be X or x.
			if (!CheckValue.match(value, "^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$|^[1-9]\\d{9}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}[0-9Xx]$"))
			{
				if (!TextUtils.isEmpty(lp.errorMessage))
				{
					error.setMessage(lp.errorMessage);
				} else
				{
					error.setMessage("身份证格式有误");
				}
				throw error;
			}
		}
		if ((cases & phone) != 0)
		{
			if (!CheckValue.match(value, "^\\d{11}$"))
			{
				if (!TextUtils.isEmpty(lp.errorMessage))
				{
					error.setMessage(lp.errorMessage);
				} else
				{
					error.setMessage("手机号格式有误");
				}
				throw error;
			}
		}
		// 填入与控件id同名的属性
		if (view.getId() != View.NO_ID)
		{
			try
			{
				// The field is found by the id's resource entry name on the result's own class
				// only, since getDeclaredField skips superclasses. It receives a string, so it
				// must be a String field; a child without a matching field is skipped.
				Field field = result.getClass().getDeclaredField(getResources().getResourceEntryName(view.getId()));
				field.setAccessible(true);
				field.set(result, value);
			} catch (NoSuchFieldException e)
			{
			}
		}
	}

}
