/*
 * Checks the statistics screen and the bill screens against the desk that GuestDesk.open()
 * prepares before each test. The statistics test switches between the day, week and month tabs,
 * waiting each time until the row count changes. It checks the newest row with assertRow, then
 * closes the screen and requires its private executor "es" to terminate. The bills test books a
 * deposit at check-in and a refund through HotelService with Methods.ReturnMoney. It then reads
 * BillActivity for room 101, opens one bill in BillDetailActivity, and builds BillActivity for
 * room 102, which has no bills. TestSupport.waitFor covers every answer that arrives later.
 */
package com.dy.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.hotel.activity.BillActivity;
import com.dy.hotel.activity.BillDetailActivity;
import com.dy.hotel.activity.StatisticsActivity;
import com.dy.hotel.service.HotelService;
import com.dy.hotel.service.entity.CheckOutPay;
import com.dy.hotel.service.entity.Methods;
import com.dy.hotel.service.entity.Passenger;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Occupancy statistics; a room's bills and a bill's lines. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsBillsTest {
	@Before
	public void setUp() {
		GuestDesk.open();
	}

	/** Day, week and month rows computed from the rooms (101, 102) and the stays (one guest in 101); closed, the screen's request threads end. */
	@Test
	public void statisticsShowDayWeekAndMonth() throws Exception {
		// One guest in 101 out of rooms 101 and 102 gives the figures assertRow expects: 1
		// occupied, 1 free, 1 / 2 = 50%.
		GuestDesk.checkIn("101", "张三", GuestDesk.ID1, null, 0);
		ActivityController<StatisticsActivity> screen = Robolectric.buildActivity(StatisticsActivity.class).setup();
		StatisticsActivity stats = screen.get();
		ListView rows = stats.findViewById(R.id.statistics_data);
		// The adapter is only set once the answer is in, so its presence is the signal that
		// loading has finished.
		TestSupport.waitFor(() -> rows.getAdapter() != null);
		// The day view shows 7 rows, the week view 4 and the month view 6. Each wait below polls
		// for the new count, because a tab click reloads in the background.
		assertEquals(7, rows.getAdapter().getCount());
		assertRow(rows, LocalDate.now().toString());

		stats.findViewById(R.id.statistic_week).performClick();
		TestSupport.waitFor(() -> rows.getAdapter().getCount() == 4);
		// The selected tab's background turns white.
		assertEquals(Color.WHITE, ((ColorDrawable) stats.findViewById(R.id.statistic_week).getBackground()).getColor());
		// A week row's date starts with this week's Monday in MM-dd form, followed by "~".
		assertRow(rows, LocalDate.now().with(DayOfWeek.MONDAY).format(DateTimeFormatter.ofPattern("MM-dd")) + "~");

		stats.findViewById(R.id.statistic_month).performClick();
		TestSupport.waitFor(() -> rows.getAdapter().getCount() == 6);
		assertRow(rows, YearMonth.now().toString());
		// awaitTermination returns false if the executor was never shut down, so it only passes
		// when destroy() shuts down "es" and its tasks end within 5 seconds.
		screen.pause().stop().destroy();
		assertTrue(((ExecutorService) ReflectionHelpers.getField(stats, "es")).awaitTermination(5, TimeUnit.SECONDS));
	}

	/** A room's bills by type, newest first, with totals; a bill opens its lines; no bills, no list. */
	@Test
	public void billsListByTypeAndOpenTheirLines() {
		// Amounts are whole cents: the deposit of 30000 is shown as ￥300.00, and the room fee of
		// 20000 as 200.00.
		Passenger guest = GuestDesk.checkIn("101", "张三", GuestDesk.ID1, null, 30000);
		// The passenger id ties the refund to this guest. The total is 20000 + 1500 = 21500, and
		// money is 21500 − 30000 = −8500, which the row shows as ￥85.00 without a sign.
		CheckOutPay refund = new CheckOutPay().setPassengerId(guest.getId());
		refund.setRoomno("101");
		refund.setPayType("1");
		refund.setRoomFee("20000");
		refund.setCheckNum("1");
		refund.setFoodFee("1500");
		refund.setTotal("21500");
		refund.setMoney("-8500");
		// The refund is sent through HotelService directly, with no screen involved.
		HotelService.startService(Methods.ReturnMoney, Collections.singletonList(refund));

		BillActivity bills = Robolectric.buildActivity(BillActivity.class,
				new Intent().putExtra("roomNo", "101")).setup().get();
		ListView list = bills.findViewById(R.id.bill_listview);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// The list is newest first, so the refund is row 0 and the deposit is row 1.
		assertEquals(2, list.getAdapter().getCount());
		View refundRow = list.getAdapter().getView(0, null, list), depositRow = list.getAdapter().getView(1, null, list);
		assertEquals("张三-退押金", text(refundRow, R.id.txtBill_mainMessage));
		assertEquals("￥85.00", text(refundRow, R.id.txtBillTotal));
		// Pay type "1" is displayed as 现金.
		assertEquals("现金", text(refundRow, R.id.bill_payType));
		// The icon is identified by the drawable resource it was created from.
		assertEquals(R.drawable.img_returnmoney, shadowOf(refundRow.findViewById(R.id.billImg).getBackground()).getCreatedFromResId());
		assertEquals("张三-押金", text(depositRow, R.id.txtBill_mainMessage));
		assertEquals("￥300.00", text(depositRow, R.id.txtBillTotal));
		assertEquals(R.drawable.img_deposit, shadowOf(depositRow.findViewById(R.id.billImg).getBackground()).getCreatedFromResId());

		// Tapping a row starts BillDetailActivity. Its intent comes from the bills screen's shadow
		// and is used to build the detail screen.
		refundRow.performClick();
		BillDetailActivity detail = Robolectric.buildActivity(BillDetailActivity.class,
				shadowOf(bills).getNextStartedActivity()).setup().get();
		ListView lines = detail.findViewById(R.id.billDetailList);
		TestSupport.waitFor(() -> lines.getAdapter() != null);
		// The refund bill has four lines: the room fee first (200.00 × 1 = 200.00) and the 退押金
		// line last.
		assertEquals(4, lines.getAdapter().getCount());
		View room = lines.getAdapter().getView(0, null, lines);
		assertEquals("房费", text(room, R.id.billDetail_name));
		assertEquals("200.00", text(room, R.id.billDetail_unitPrice));
		assertEquals("1", text(room, R.id.billDetail_num));
		assertEquals("200.00", text(room, R.id.billDetail_totalPrice));
		assertEquals("退押金", text(lines.getAdapter().getView(3, null, lines), R.id.billDetail_name));

		// Room 102 has no bills, so the screen only toasts 暂无数据 and never sets an adapter.
		BillActivity none = Robolectric.buildActivity(BillActivity.class,
				new Intent().putExtra("roomNo", "102")).setup().get();
		TestSupport.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, ((ListView) none.findViewById(R.id.bill_listview)).getAdapter());
	}

	/** the newest row: 2 rooms, 1 occupied, 1 free, 1 new guest, 50% */
	private static void assertRow(ListView rows, String datePrefix) {
		// Only row 0 is checked, and its date only by prefix, because the full date text may carry
		// more after it.
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals(datePrefix, text(row, R.id.statistic_item_date).substring(0, datePrefix.length()));
		assertEquals("2", text(row, R.id.statistic_item_total));
		assertEquals("1", text(row, R.id.statistic_item_roomIn));
		assertEquals("1", text(row, R.id.statistic_item_roomNull));
		assertEquals("1", text(row, R.id.statistic_item_todayCheckInNum));
		assertEquals("50%", text(row, R.id.statistic_item_roomRate));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
