/*
 * Robolectric tests that build the framework's widgets on a plain Activity and drive them as a
 * user would. They click buttons, set picker and text values, measure and lay out, draw onto a
 * recording Canvas and feed in synthetic touch events, then assert on the views and on what
 * callbacks received. The private helpers each serve one test: cell and assertCheckFails serve the
 * form test, and pinch and scaleOf serve the zoom test. The nested classes are fixtures that give
 * FormLayout.collection and view injection something to fill.
 */
package com.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.framework.context.ActivityManager;
import com.framework.context.BaseActivity;
import com.framework.context.BaseApplication;
import com.framework.context.BaseFragment;
import com.framework.context.inject.Injector;
import com.framework.context.inject.ViewInject;
import com.framework.context.widget.dialog.ConfirmDialog;
import com.framework.context.widget.dialog.CustomDialog;
import com.framework.context.widget.dialog.DateDialog;
import com.framework.context.widget.dialog.LoadingDialog;
import com.framework.context.widget.dialog.SelectDialog;
import com.framework.context.widget.dialog.Selected;
import com.framework.context.widget.layout.FormLayout;
import com.framework.context.widget.view.BadgeView;
import com.framework.context.widget.view.CalendarView;
import com.framework.context.widget.view.FSpinner;
import com.framework.context.widget.view.TouchImageView;
import com.framework.service.CheckValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;

/** The framework's widgets: dialogs, FormLayout, FSpinner, CalendarView, BadgeView, TouchImageView, injection. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	/**
	 * JUnit 4 makes a new instance for each test method, so each test gets its own Activity,
	 * already taken through create, start and resume by setupActivity.
	 */
	private final Activity activity = Robolectric.setupActivity(Activity.class);

	@Test
	public void dialogsShowAndHandBackWhatWasPickedOrTyped() {
		// One-element arrays let the lambdas hand results out, since captured locals must be
		// effectively final; starting at -1 shows that the listener really ran.
		int[] which = { -1 };
		ConfirmDialog confirm = new ConfirmDialog(activity).setTitle("删除").setMessage("确定删除?").setListener((w, v) -> which[0] = w);
		confirm.show();
		assertEquals("删除", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
		assertEquals("确定删除?", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
		// The test expects a click on the positive button to pass 0 as the listener's first
		// argument and to dismiss the dialog.
		confirm.findViewById(R.id.positive).performClick();
		assertEquals(0, which[0]);
		assertFalse(confirm.isShowing());

		Selected[] picked = { null };
		SelectDialog<String> select = new SelectDialog<String>(activity).setTitle("性别").setItemList(Arrays.asList("男", "女"), s -> picked[0] = s);
		TextView sex = new TextView(activity);
		// BindView is expected to copy the picked item's text into sex, which is checked below.
		select.BindView(sex);
		select.show();
		// The test assumes the dialog's ListView is the first child of its content container.
		ListView list = (ListView) ((ViewGroup) select.findViewById(R.id.content)).getChildAt(0);
		assertEquals("女", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
		// performItemClick(view, position, id): position 1 is the second item.
		list.performItemClick(null, 1, 1);
		assertEquals(1, picked[0].getPosition());
		assertEquals("女", sex.getText().toString());
		assertFalse(select.isShowing());
		// The ListView reference taken before is reused, so the test expects the dialog to keep
		// the same list and only swap in the three new items.
		select.setItemList(Arrays.asList("男", "女", "未知"), s -> picked[0] = s);
		select.show();
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals(0, picked[0].getPosition());

		EditText amount = new EditText(activity);
		String[] typed = { null };
		// The listener reads the wrapped EditText itself, so it sees the text as it is at click
		// time.
		CustomDialog custom = new CustomDialog(activity, amount).setTitle("金额").setListener((w, v) -> typed[0] = amount.getText().toString());
		custom.show();
		amount.setText("300");
		custom.findViewById(R.id.positive).performClick();
		assertEquals("300", typed[0]);

		TextView field = new TextView(activity);
		DateDialog date = new DateDialog(activity).bindView(field);
		date.show();
		((DatePicker) ((ViewGroup) date.findViewById(R.id.content)).getChildAt(0)).updateDate(2016, 2, 15);
		date.findViewById(R.id.positive).performClick();
		assertEquals("2016-03-15", field.getText().toString());
		// In TIME_PICK mode the content holds a TimePicker; seconds are not set, so only the
		// "14:30:" prefix is checked, and the assert message shows the actual text on failure.
		DateDialog time = new DateDialog(activity, DateDialog.TIME_PICK).bindView(field);
		time.show();
		TimePicker clock = (TimePicker) ((ViewGroup) time.findViewById(R.id.content)).getChildAt(0);
		clock.setHour(14);
		clock.setMinute(30);
		time.findViewById(R.id.positive).performClick();
		assertTrue(field.getText().toString(), field.getText().toString().startsWith("14:30:"));

		LoadingDialog loading = new LoadingDialog(activity).setMessage("正在加载信息...");
		loading.show();
		assertTrue(loading.isShowing());
		assertEquals("正在加载信息...", ((TextView) loading.findViewById(R.id.loadingMessage)).getText().toString());
		// With only a message set, the cancel view is expected to stay GONE.
		assertEquals(View.GONE, loading.findViewById(R.id.cancel).getVisibility());
	}

	/**
	 * Target of form.collection: the test expects each field to get the value of the cell whose id
	 * matches its name, R.id.title and R.id.rate.
	 */
	public static class Guest {
		String title;
		String rate;
	}

	/**
	 * Builds the params through form.generateLayoutParams so that FormLayout reads its own
	 * layout_check and layout_errorMessage attributes. layout_width and layout_height are supplied
	 * because inflated ViewGroup.LayoutParams require them. A null check or message leaves that
	 * attribute out.
	 */
	private View cell(FormLayout form, View view, int id, String check, String errorMessage) {
		AttributeSetBuilder attrs = Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.layout_width, "wrap_content")
				.addAttribute(android.R.attr.layout_height, "wrap_content");
		if (check != null)
			attrs.addAttribute(R.attr.layout_check, check);
		if (errorMessage != null)
			attrs.addAttribute(R.attr.layout_errorMessage, errorMessage);
		view.setId(id);
		form.addView(view, form.generateLayoutParams(attrs.build()));
		return view;
	}

	@Test
	public void formLayoutLaysOutItsCellsAndCollectsTheCheckedFields() throws Exception {
		// Two columns: labels go in the first, fields in the second.
		FormLayout form = new FormLayout(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.column, "2").build());
		TextView nameLabel = (TextView) cell(form, new TextView(activity), View.NO_ID, null, null);
		nameLabel.setText("姓名");
		EditText name = (EditText) cell(form, new EditText(activity), R.id.title, "notNull", "请输入姓名");
		// An empty label cell takes the first column of row two, which pushes days into the second
		// column.
		cell(form, new TextView(activity), View.NO_ID, null, null);
		EditText days = (EditText) cell(form, new EditText(activity), R.id.rate, "notNull|number", null);
		((TextView) cell(form, new TextView(activity), View.NO_ID, "idCard", null)).setText("11010519491231002X");
		// The width is fixed at 400 and the height is left to the form. Two columns of 400 / 2 =
		// 200 give the expected left edge of 200 for both fields.
		form.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		form.layout(0, 0, 400, form.getMeasuredHeight());
		assertEquals(200, name.getLeft());
		assertEquals(200, days.getLeft());
		assertTrue(days.getTop() >= name.getBottom());

		// name is still empty, so its notNull check fails first and carries that cell's own
		// errorMessage.
		assertCheckFails(form, "请输入姓名");
		name.setText("张三");
		days.setText("3天");
		// "3天" fails the number check on days; that cell has no errorMessage, so the test expects
		// the default text.
		assertCheckFails(form, "信息填写有误");
		days.setText("3");
		Guest guest = form.collection(Guest.class);
		assertEquals("张三", guest.title);
		assertEquals("3", guest.rate);
	}

	/**
	 * Passes only if collection throws CheckValue with exactly this message.
	 */
	private static void assertCheckFails(FormLayout form, String message) throws Exception {
		try {
			form.collection(Guest.class);
			fail("collected");
		} catch (CheckValue e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void fSpinnerListsAndSelects() {
		// A mutable copy, because an item is added after the spinner is built; setList is then
		// expected to make all three items count.
		List<String> rooms = new ArrayList<>(Arrays.asList("101", "102"));
		FSpinner<String> spinner = new FSpinner<>(activity, rooms);
		rooms.add("103");
		spinner.setList(rooms);
		assertEquals(3, spinner.getCount());
		// setText is expected to select the matching item, so get returns the item and getText
		// returns its text; an empty spinner's text is "".
		spinner.setText("103");
		assertEquals("103", spinner.get());
		assertEquals("103", spinner.getText());
		assertEquals("", new FSpinner<>(activity, new ArrayList<String>()).getText());
	}

	@Test
	public void calendarViewDrawsTheWeekAndItsGrid() {
		CalendarView calendar = new CalendarView(activity, null);
		calendar.layout(0, 0, 700, 700);
		List<String> texts = new ArrayList<>();
		int[] lines = { 0 };
		// The anonymous Canvas records drawText and drawLine calls instead of drawing; all other
		// drawing still reaches the bitmap. The test expects the seven Monday-first headers to be
		// the only text drawn.
		calendar.draw(new Canvas(Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}

			@Override
			public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
				lines[0]++;
			}
		});
		assertEquals(Arrays.asList("周一", "周二", "周三", "周四", "周五", "周六", "周日"), texts);
		assertEquals(15, lines[0]);
	}

	@Test
	public void badgeViewShowsOverItsTarget() {
		// The target sits at index 1 after a sibling, and the row becomes the content view so the
		// target is attached.
		LinearLayout row = new LinearLayout(activity);
		Button target = new Button(activity);
		row.addView(new TextView(activity));
		row.addView(target);
		activity.setContentView(row);
		BadgeView badge = new BadgeView(activity, target);
		badge.setText("3");
		assertEquals(View.GONE, badge.getVisibility());
		badge.show();
		// After show, the target's parent is expected to be a FrameLayout that takes the target's
		// old slot in row and also holds the badge.
		FrameLayout frame = (FrameLayout) target.getParent();
		assertSame(frame, row.getChildAt(1));
		assertSame(frame, badge.getParent());
		assertEquals(View.VISIBLE, badge.getVisibility());
		badge.hide();
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void touchImageViewZoomsWithAPinch() {
		// A 200×100 bitmap in a 400×400 view; fit is the horizontal scale after layout, before any
		// touch.
		TouchImageView image = new TouchImageView(activity, null);
		image.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		image.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		image.layout(0, 0, 400, 400);
		float fit = scaleOf(image);
		long t = SystemClock.uptimeMillis();
		image.onTouchEvent(pinch(t, MotionEvent.ACTION_DOWN, 1, 150, 250));
		// The pointer index is shifted into the action, so this marks pointer 1 going down.
		image.onTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 150, 250));
		// Each step moves the fingers 20 apart on each side. At i = 5 they are at 50 and 350, 300
		// apart instead of 100, so the asserted 1.5× growth leaves room.
		for (int i = 1; i <= 5; i++)
			image.onTouchEvent(pinch(t + i * 10, MotionEvent.ACTION_MOVE, 2, 150 - i * 20, 250 + i * 20));
		assertTrue(scaleOf(image) > fit * 1.5f);
	}

	/**
	 * Pointer 0 sits at x0 and pointer 1 at x1, both at y 200, so the finger distance is purely
	 * horizontal; the remaining obtain arguments are neutral zeros and precisions of 1.
	 */
	private static MotionEvent pinch(long time, int action, int pointers, float x0, float x1) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? x0 : x1;
			coords[i].y = 200;
		}
		return MotionEvent.obtain(time, time, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * MSCALE_X of the image matrix is the horizontal zoom factor.
	 */
	private static float scaleOf(TouchImageView image) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Its title field gets no id; the test only expects it to be filled once onCreate has set the
	 * framework_dialog layout.
	 */
	public static class Host extends BaseActivity {
		@ViewInject
		TextView title;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.framework_dialog);
			// commitNow adds the fragment at once, so it exists when setupActivity returns.
			getSupportFragmentManager().beginTransaction().add(R.id.content, new Part()).commitNow();
		}
	}

	/**
	 * Expects its message field to be the same view the host finds under R.id.message.
	 */
	public static class Part extends BaseFragment {
		@ViewInject
		TextView message;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return getView(inflater, R.layout.framework_dialog_confirm, container);
		}
	}

	@Test
	public void baseActivityAndBaseFragmentInjectTheirViews() {
		Host host = Robolectric.setupActivity(Host.class);
		assertNotNull(host.title);
		assertSame(host.findViewById(R.id.message), ((Part) host.getSupportFragmentManager().findFragmentById(R.id.content)).message);

		// Manual injection: bar carries id content and holds a child with id message, and screen
		// looks views up through bar.
		Bar bar = new Bar(activity);
		bar.setId(R.id.content);
		bar.addView(new TextView(activity));
		bar.getChildAt(0).setId(R.id.message);
		Screen screen = new Screen();
		screen.root = bar;
		Injector.getInjector().initInject(screen, Object.class, false);
		assertSame(bar.getChildAt(0), screen.bar.message);
	}

	/**
	 * InjectIF's findViewById is met by the one FrameLayout inherits from View.
	 */
	public static class Bar extends FrameLayout implements Injector.InjectIF {
		@ViewInject
		TextView message;

		public Bar(Context context) {
			super(context);
		}
	}

	/**
	 * Not a View; it meets InjectIF by delegating findViewById to root.
	 */
	public static class Screen implements Injector.InjectIF {
		/**
		 * The explicit id finds bar, and deepInject makes the test expect bar's own annotated
		 * fields to be filled as well.
		 */
		@ViewInject(value = R.id.content, deepInject = true)
		Bar bar;
		/**
		 * Must be set before initInject runs, or findViewById throws a NullPointerException.
		 */
		View root;

		@Override
		public <T extends View> T findViewById(int id) {
			return root.findViewById(id);
		}
	}

	@Test
	public void activityManagerForgetsFinishedAndDestroyedActivities() {
		// The test expects BaseActivity instances to register with this manager, keyed by
		// toString.
		ActivityManager manager = BaseApplication.getApplication().getActivityManager();
		BaseActivity first = Robolectric.setupActivity(BaseActivity.class);
		// Created and then destroyed, so the manager should report it finished and keep first as
		// the current activity.
		BaseActivity second = Robolectric.buildActivity(BaseActivity.class).setup().destroy().get();
		assertTrue(manager.activityIsFinished(second.toString()));
		assertSame(first, manager.getCurrentActivity());
		manager.finishActivity(first.toString());
		assertTrue(manager.activityIsFinished(first.toString()));
	}
}
