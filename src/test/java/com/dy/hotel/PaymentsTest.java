/*
 * Drives the deposit top-up, QR scan payment and checkout screens under Robolectric, and checks
 * both what they show and what ends up in the guest and bill records that GuestDesk reads back.
 * Each test creates a guest through GuestDesk.checkIn and opens a screen with the extras the app
 * would pass. It clicks buttons, then hands each finished activity's result code and intent back
 * to its caller with receiveResult, because Robolectric only records started activities and never
 * runs them. Amounts go in as cent strings such as "10000" and show as two-decimal text such as
 * "100.00". Background work is awaited with TestSupport.waitFor, and timed polling is moved on by
 * idling the main looper.
 */
package com.dy.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dialog.ContinuePayDialog;
import com.dy.hotel.activity.CheckOutActivity;
import com.dy.hotel.activity.DepositContinuePayActivity;
import com.dy.hotel.activity.PassengerActivity;
import com.dy.hotel.activity.PassengerListActivity;
import com.dy.hotel.activity.QRActivity;
import com.dy.hotel.service.entity.Bill;
import com.dy.hotel.service.entity.CheckOutPayBack;
import com.dy.hotel.service.entity.Passenger;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.idcard.GlobalData;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.HotelBackend;

/** More deposit, scan payment, settle and check out, the small dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
	/**
	 * RAW is the form of a check-in time handed to GuestDesk.checkIn. SHOWN is the form the
	 * checkout screen displays and accepts in its time fields.
	 */
	private static final DateTimeFormatter RAW = DateTimeFormatter.ofPattern("yyyyMMddHHmm"),
			SHOWN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	@Before
	public void setUp() {
		// Every test starts from GuestDesk.open(); the room numbers 101 and 102 used below rely on
		// that setup.
		GuestDesk.open();
	}

	@After
	public void tearDown() {
		// billing is a static hook, so a stub left by the scan test would reach later tests;
		// resetting it to always answer false restores the unpaid default.
		HotelBackend.billing = orderId -> false;
	}

	/** Cash top-up (Deposit payType 1) returns to the guest with the new deposit total. */
	@Test
	public void cashTopUpReturnsToGuestWithNewTotal() {
		// A deposit of 10000 against a unit price of 20000 for one day: the top-up screen shows
		// 100.00 paid and 200.00 due, so the balance is 100.00 - 200.00 = -100.00 and the proposed
		// top-up is the 100.00 shortfall.
		PassengerActivity pax = stay(GuestDesk.checkIn("101", "钱七", GuestDesk.ID1, null, 10000));
		pax.findViewById(R.id.btnContinuePay).performClick();
		// The same intent builds the top-up activity here and later serves as the request key when
		// its result is replayed into the guest screen.
		Intent topUp = shadowOf(pax).getNextStartedActivityForResult().intent;
		DepositContinuePayActivity dep = Robolectric.buildActivity(DepositContinuePayActivity.class, topUp).setup().get();
		assertEquals("100.00", text(dep, R.id.txtDepositPayed));
		assertEquals("1", text(dep, R.id.txtInDays));
		assertEquals("-100.00", text(dep, R.id.txtDepositBalance));
		assertEquals("100.00", text(dep, R.id.edtContinuePay));

		((EditText) dep.findViewById(R.id.edtContinuePay)).setText("50");
		// Cash of 50 on top of 100.00 gives 150.00 on the guest screen and 15000 stored, with a
		// deposit bill first in the room's bills.
		dep.findViewById(R.id.btnDepositCashPay).performClick();
		TestSupport.waitFor(dep::isFinishing);
		shadowOf(pax).receiveResult(topUp, shadowOf(dep).getResultCode(), shadowOf(dep).getResultIntent());
		assertEquals("150.00", text(pax, R.id.edtPaxMoney));
		assertEquals("15000", GuestDesk.guest("101", "钱七").getMoney());
		Bill bill = GuestDesk.bills("101").get(0);
		assertEquals("押金", bill.getBilltype());
	}

	/** A WeChat top-up shows the pay URL's QR code, polls CheckBill every 5 s while unpaid, reports back when paid. */
	@Test
	public void wechatTopUpPaysByScan() throws Exception {
		// The stub counts every CheckBill query and reports paid only once the flag is set, so the
		// order can be held unpaid across one poll.
		AtomicBoolean paid = new AtomicBoolean();
		AtomicInteger asked = new AtomicInteger();
		HotelBackend.billing = orderId -> {
			asked.incrementAndGet();
			return paid.get();
		};
		PassengerActivity pax = stay(GuestDesk.checkIn("101", "钱七", GuestDesk.ID1, null, 10000));
		pax.findViewById(R.id.btnContinuePay).performClick();
		Intent topUp = shadowOf(pax).getNextStartedActivityForResult().intent;
		DepositContinuePayActivity dep = Robolectric.buildActivity(DepositContinuePayActivity.class, topUp).setup().get();
		((EditText) dep.findViewById(R.id.edtContinuePay)).setText("80.00");
		dep.findViewById(R.id.btnDepositWxPay).performClick();
		// The WeChat tap does its backend work before it starts the QR screen, so the test waits
		// until a started intent is recorded.
		TestSupport.waitFor(() -> shadowOf(dep).peekNextStartedActivityForResult() != null);
		Intent scan = shadowOf(dep).getNextStartedActivityForResult().intent;

		QRActivity qr = Robolectric.buildActivity(QRActivity.class, scan).setup().get();
		// The picture on the QR screen must decode to exactly the pay URL carried in the cpb
		// extra.
		assertEquals(((CheckOutPayBack) scan.getSerializableExtra("cpb")).getUrl(), decode(qr));
		// The first check runs when the QR screen opens. Idling the main looper five seconds
		// releases the next poll, so the count reaches 2 while the screen stays open and the
		// deposit is still 10000.
		TestSupport.waitFor(() -> asked.get() == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		TestSupport.waitFor(() -> asked.get() == 2);
		assertFalse(qr.isFinishing());
		assertEquals("10000", GuestDesk.guest("101", "钱七").getMoney());

		// With the stub now answering paid, the next poll after five seconds closes the QR screen
		// and shows the success toast.
		paid.set(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		TestSupport.waitFor(qr::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// Results go back by hand in two hops, QR to top-up and then top-up to guest screen. The
		// top-up screen finishes as soon as the QR result arrives, and 100.00 + 80.00 gives
		// 180.00.
		shadowOf(dep).receiveResult(scan, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
		assertTrue(dep.isFinishing());
		shadowOf(pax).receiveResult(topUp, shadowOf(dep).getResultCode(), shadowOf(dep).getResultIntent());
		assertEquals("180.00", text(pax, R.id.edtPaxMoney));
		assertEquals("18000", GuestDesk.guest("101", "钱七").getMoney());
	}

	/** An empty top-up amount is refused; a refused WeChat tap leaves a later top-up in cash. */
	@Test
	public void emptyTopUpIsRefused() {
		// A deposit of 50000 already covers one day at 20000, so no top-up is proposed and the
		// amount field starts empty.
		PassengerActivity pax = stay(GuestDesk.checkIn("101", "钱七", GuestDesk.ID1, null, 50000));
		pax.findViewById(R.id.btnContinuePay).performClick();
		DepositContinuePayActivity dep = Robolectric.buildActivity(DepositContinuePayActivity.class,
				shadowOf(pax).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("", text(dep, R.id.edtContinuePay));
		dep.findViewById(R.id.btnDepositCashPay).performClick();
		// Both payment buttons check the amount first and show the same toast.
		assertEquals("请填写续交金额!", ShadowToast.getTextOfLatestToast());
		dep.findViewById(R.id.btnDepositWxPay).performClick();
		assertEquals("请填写续交金额!", ShadowToast.getTextOfLatestToast());
		// Draining posted main-thread work first means a late finish would show up in the
		// assertions that follow.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dep.isFinishing());
		assertEquals("50000", GuestDesk.guest("101", "钱七").getMoney());
		((EditText) dep.findViewById(R.id.edtContinuePay)).setText("50");
		dep.findViewById(R.id.btnDepositCashPay).performClick();
		TestSupport.waitFor(dep::isFinishing);
		// The cash path starts no other screen, unlike the WeChat path that starts the QR screen.
		assertNull(shadowOf(dep).getNextStartedActivityForResult());
	}

	/** From the guest's stay, room price x days + food - paid; cash settles, the stay ends, the bill shows and the guest leaves the room's list. */
	@Test
	public void cashSettlementEndsStay() {
		// A check-in at the start of today is charged one day at the unit price.
		LocalDateTime in = LocalDate.now().atStartOfDay();
		Passenger guest = GuestDesk.checkIn("101", "孙八", GuestDesk.ID1, in.format(RAW), 10000);
		// The room's guest list is opened first so the test can later watch it drop the guest once
		// checkout ends the stay.
		PassengerListActivity list = Robolectric.buildActivity(PassengerListActivity.class,
				new Intent().putExtra("room", "101").putExtra("price", "20000")).setup().get();
		GridView guests = list.findViewById(R.id.gridPassenger);
		TestSupport.waitFor(() -> guests.getAdapter() != null && guests.getAdapter().getCount() == 1);

		PassengerActivity pax = stay(guest);
		// The settle button closes the guest screen and starts the checkout screen, whose recorded
		// intent is replayed here.
		pax.findViewById(R.id.btnPaxMoney).performClick();
		assertTrue(pax.isFinishing());
		CheckOutActivity co = Robolectric.buildActivity(CheckOutActivity.class, shadowOf(pax).getNextStartedActivity()).setup().get();
		assertEquals("100.00", text(co, R.id.textCheckOutPayed));
		assertEquals(in.format(SHOWN), text(co, R.id.textCheckInTime));
		assertEquals("200.00", text(co, R.id.edtCheckOutRoomPrice));
		// One day at 200.00 against 100.00 paid gives a total of 200.00 and 100.00 still to pay;
		// the stored bill keeps the total in cents, 20000.
		co.findViewById(R.id.btnCashcheckPay).performClick();
		assertEquals("200.00", text(co, R.id.textCheckOutTotal));
		assertEquals("100.00", text(co, R.id.textCheckOutPaied_In));
		TestSupport.waitFor(co::isFinishing);
		assertTrue(GuestDesk.guests("101").isEmpty());
		Bill bill = GuestDesk.bills("101").get(0);
		assertEquals("退宿", bill.getBilltype());
		assertEquals("20000", bill.getTotalprice());
		// The list opened earlier refreshes by itself to zero guests without being reopened.
		TestSupport.waitFor(() -> guests.getAdapter().getCount() == 0);
	}

	/** Half a day more after noon; a negative difference refunds (ReturnMoney); a positive one goes to scan payment. */
	@Test
	public void settlementRules() {
		// The guest checked in two days ago at 10:00 with 1000.00 paid. Leaving at 15:00 on the
		// second day adds half a day after noon: 2.5 x 200.00 = 500.00, so the difference is
		// -500.00. The scan button then refunds 50000 as a deposit-return bill instead of opening
		// a QR screen.
		LocalDateTime in = LocalDateTime.now().minusDays(2).withHour(10).withMinute(0);
		Passenger rich = GuestDesk.checkIn("101", "周九", GuestDesk.ID1, in.format(RAW), 100000);
		CheckOutActivity co = checkOut(rich);
		((EditText) co.findViewById(R.id.textCheckOutTime)).setText(in.plusDays(2).withHour(15).format(SHOWN));
		assertEquals("500.00", text(co, R.id.textCheckOutTotal));
		assertEquals("-500.00", text(co, R.id.textCheckOutPaied_In));
		co.findViewById(R.id.btncheckPay).performClick();
		TestSupport.waitFor(co::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(GuestDesk.guests("101").isEmpty());
		Bill refund = GuestDesk.bills("101").get(0);
		assertEquals("退押金", refund.getBilltype());
		assertEquals("50000", refund.getTotalprice());

		// The second guest pays 100.00 and leaves at exactly 12:00, which adds no half day: 2 x
		// 200.00 = 400.00, leaving 300.00 owed. The checkout screen then starts QRActivity tagged
		// checkOut, and the guest stays in room 102 until paid.
		Passenger poor = GuestDesk.checkIn("102", "吴十", GuestDesk.ID2, in.format(RAW), 10000);
		CheckOutActivity owing = checkOut(poor);
		((EditText) owing.findViewById(R.id.textCheckOutTime)).setText(in.plusDays(2).withHour(12).format(SHOWN));
		owing.findViewById(R.id.btncheckPay).performClick();
		assertEquals("400.00", text(owing, R.id.textCheckOutTotal));
		TestSupport.waitFor(owing::isFinishing);
		Intent scan = shadowOf(owing).getNextStartedActivity();
		assertEquals(QRActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals("checkOut", scan.getStringExtra("fromCheckOut"));
		assertEquals(1, GuestDesk.guests("102").size());
	}

	/** Cash after a scan tap on no difference settles as cash; with no check-in or checkout time nothing is paid. */
	@Test
	public void settlementCashAndMissingTimes() {
		// 20000 paid against one day at 20000 leaves no difference. The scan tap only shows a
		// toast, and cash then finishes without starting a QR screen.
		CheckOutActivity even = checkOut(GuestDesk.checkIn("101", "冯二", GuestDesk.ID1, null, 20000));
		even.findViewById(R.id.btncheckPay).performClick();
		assertEquals("请点击现金下支付！", ShadowToast.getTextOfLatestToast());
		even.findViewById(R.id.btnCashcheckPay).performClick();
		TestSupport.waitFor(even::isFinishing);
		assertNull(shadowOf(even).getNextStartedActivity());

		Passenger guest = GuestDesk.checkIn("102", "陈三", GuestDesk.ID2, null, 10000);
		// An empty check-in time is refused by the cash button. With the checkout time cleared as
		// well, the scan button does nothing at all.
		guest.setIntime("");
		CheckOutActivity co = checkOut(guest);
		co.findViewById(R.id.btnCashcheckPay).performClick();
		assertEquals("入住或退房时间有误", ShadowToast.getTextOfLatestToast());
		((EditText) co.findViewById(R.id.textCheckOutTime)).setText("");
		co.findViewById(R.id.btncheckPay).performClick();
		// Posted work is drained so that a delayed finish or checkout would still be caught.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(co.isFinishing());
		assertEquals(1, GuestDesk.guests("102").size());
	}

	/** ContinuePayDialog refuses an empty amount and hands a given one on; DateTimePickDialogUtil writes the chosen time. */
	@Test
	public void smallDialogs() {
		// The checkout screen of a guest with no deposit only serves as the host activity for both
		// dialogs.
		CheckOutActivity co = checkOut(GuestDesk.checkIn("101", "郑一", GuestDesk.ID1, null, 0));
		String[] handed = new String[1];
		ContinuePayDialog pay = new ContinuePayDialog(co);
		// The listener receives the typed amount as text. An empty field shows a toast and keeps
		// the dialog open.
		pay.setDiassListenner(money -> handed[0] = money);
		pay.findViewById(R.id.btnContinueSure).performClick();
		assertEquals("请输入押金金额!", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isShowing());
		((EditText) pay.findViewById(R.id.continue_pay_money)).setText("88.00");
		pay.findViewById(R.id.btnContinueSure).performClick();
		assertEquals("88.00", handed[0]);
		assertFalse(pay.isShowing());

		// Tapping the checkout time field opens the date and time picker as the latest
		// AlertDialog. DatePicker months count from zero, so month index 4 shows as 05.
		co.findViewById(R.id.textCheckOutTime).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) picker.findViewById(R.id.dialogDatePicker)).updateDate(2031, 4, 6);
		TimePicker time = picker.findViewById(R.id.dialogTimePicker);
		time.setHour(14);
		time.setMinute(5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The picker's confirm writes the field through posted work, which this idle runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2031-05-06 14:05", text(co, R.id.textCheckOutTime));
	}

	/**
	 * The guest reaches the guest screen through the static GlobalData.passenger, while the intent
	 * carries only type 1, a unit price of 20000 and position "0".
	 */
	private static PassengerActivity stay(Passenger guest) {
		GlobalData.passenger = guest;
		return Robolectric.buildActivity(PassengerActivity.class, new Intent().putExtra("type", 1)
				.putExtra("unitPrice", "20000").putExtra("position", "0")).setup().get();
	}

	/**
	 * Unlike stay, the guest travels in the intent's passenger extra, with the same unit price and
	 * position.
	 */
	private static CheckOutActivity checkOut(Passenger guest) {
		return Robolectric.buildActivity(CheckOutActivity.class, new Intent().putExtra("passenger", guest)
				.putExtra("unitPrice", "20000").putExtra("position", "0")).setup().get();
	}

	/**
	 * The QR image's pixels run through ZXing's luminance source, binarizer and reader. The reader
	 * throws when it finds no code, which fails the test.
	 */
	private static String decode(QRActivity qr) throws Exception {
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_image)).getDrawable()).getBitmap();
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
				.getText();
	}

	/**
	 * Works for any TextView, EditText included, returning its content as a plain string.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
