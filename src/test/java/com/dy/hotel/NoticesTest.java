/*
 * Tests notices, UDP push and bookings against the backend that GuestDesk.open() prepares before
 * each test. Notices are posted over HTTP as multipart forms to the backend's /notice address;
 * NoticeOperator stores the unread count in Share, and NoticeActivity fetches and lists the
 * notices. The static database is cleared in setUp. Every NoticeActivity built through noticeList,
 * and the NotifyService run by startPush, is kept in a field so that tearDown can destroy it. Push
 * tests post until the backend answers "pushed", then check the notification, the board's badge,
 * the heartbeat's re-login and the address the push logs in to. Booking tests open
 * OrderInfoActivity from a booking notice and poll the backend for the result.
 */
package com.dy.hotel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.hotel.activity.ContentActivity;
import com.dy.hotel.activity.MainActivity;
import com.dy.hotel.activity.NoticeActivity;
import com.dy.hotel.activity.OrderInfoActivity;
import com.dy.hotel.base.App;
import com.dy.hotel.service.HotelService;
import com.dy.hotel.service.dao.Share;
import com.dy.hotel.service.entity.Methods;
import com.dy.hotel.service.entity.Notice;
import com.dy.hotel.service.entity.OrderList;
import com.dy.hotel.service.entity.Room;
import com.solsaza.NotifcationArgs;
import com.solsaza.NotifcationClientManager;
import com.solsaza.NoticeOperator;
import com.solsaza.NotifyService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Notices (NoticeActivity, ContentActivity), push (NotifyService, NoticeOperator) and bookings
 * (OrderInfoActivity). Notices and bookings are entered on the backend's form, as the outside systems do.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
	/**
	 * The attachment's bytes, compared with the downloaded file in attachmentDownloadsThenOpens.
	 */
	private static final byte[] FILE = "fire check list".getBytes(StandardCharsets.UTF_8);
	/**
	 * Set only by startPush; it stays null in tests that never start the push.
	 */
	private ServiceController<NotifyService> push;
	/**
	 * Filled by noticeList, so tearDown can destroy every list opened in a test.
	 */
	private final List<ActivityController<NoticeActivity>> lists = new ArrayList<>();

	@Before
	public void setUp() {
		// Opens the desk before each test; bookingNoticeOpensBookingAcceptedOrRefused expects two
		// rooms on the board after it.
		GuestDesk.open();
		// the app's database is static: it outlives each test's App, and with it the notices stored before
		App.getDatabase().clearDate(Notice.class);
	}

	@After
	public void tearDown() {
		// no receiver of a list may outlive its test: a late push would fetch the next test's notices
		for (ActivityController<NoticeActivity> list : lists) {
			// Taken through pause and stop to destroy, as an activity leaves the screen.
			list.pause().stop().destroy();
		}
		if (push != null) {
			push.destroy();
		}
	}

	/** Fetched when the count says so; unread, attachment and receipt marks; the detail sends the receipt. */
	@Test
	public void noticesListedWithMarksAndDetailSendsReceipt() {
		// The bold markup in the body must be stripped in the row and in the detail.
		post("消防检查", "请<b>本周</b>完成", FILE);
		ActivityController<NoticeActivity> controller = openNotices(1);
		NoticeActivity notices = controller.get();
		ListView list = notices.findViewById(R.id.listviewNotice);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("消防检查", text(row, R.id.itemNoticeTitle));
		assertEquals("公安局", text(row, R.id.itemNoticeSender));
		assertEquals("请本周完成", text(row, R.id.itemNoticeContent));
		// The badge marks a notice as unread, itemNoticeApp marks an attachment, and itemNoticeHz
		// marks a receipt still owed; order_flag is left for booking notices.
		assertEquals(View.VISIBLE, row.findViewById(R.id.itemNoticeBadge).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.itemNoticeApp).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.itemNoticeHz).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.order_flag).getVisibility());
		// Fetching the notices sets the stored unread count back to "0".
		assertEquals("0", Share.getString("notice.count"));

		list.performItemClick(row, 0, 0);
		// The detail is started for a result; it is built from that recorded intent.
		ContentActivity content = Robolectric.buildActivity(ContentActivity.class,
				shadowOf(notices).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("消防检查", text(content, R.id.txtContentTitle));
		assertEquals("请本周完成", text(content, R.id.txtContentDetail));
		// The receipt is sent in the background; its flag in the database shows that it was sent.
		TestSupport.waitFor(() -> App.getDatabase().select(Notice.class).get(0).getHzflag());
		// Pause and resume make the list read its notices again, so the cleared marks show in the
		// new row view.
		controller.pause().resume();
		row = list.getAdapter().getView(0, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.itemNoticeBadge).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.itemNoticeHz).getVisibility());
	}

	/** Marking read clears the unread mark; deleting a read notice is done at once, an unread one asks first. */
	@Test
	public void marksReadAndDeletes() {
		post("一号通知", "甲", null);
		post("二号通知", "乙", null);
		ListView list = openNotices(2).get().findViewById(R.id.listviewNotice);
		// The newer notice comes first.
		assertEquals("二号通知", text(list.getAdapter().getView(0, null, list), R.id.itemNoticeTitle));

		// Mark read on the top row; choose always acts on row 0.
		choose(list, 0);
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.itemNoticeBadge).getVisibility());
		// Delete, on the notice that has just been read: no question, the row goes at once.
		choose(list, 1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("一号通知", text(list.getAdapter().getView(0, null, list), R.id.itemNoticeTitle));

		// Deleting the remaining, unread notice asks first; the row stays until the question is
		// confirmed.
		choose(list, 1);
		assertEquals("确定删除未读通知？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.sweet_content));
		assertEquals(1, list.getAdapter().getCount());
		ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(App.getDatabase().select(Notice.class).isEmpty());
	}

	/** The attachment is downloaded when asked, stored, then opened. */
	@Test
	public void attachmentDownloadsThenOpens() throws Exception {
		post("检查表", "见附件", FILE);
		NoticeActivity notices = openNotices(1).get();
		ListView list = notices.findViewById(R.id.listviewNotice);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ContentActivity content = Robolectric.buildActivity(ContentActivity.class,
				shadowOf(notices).getNextStartedActivityForResult().intent).setup().get();
		TextView download = content.findViewById(R.id.txtContentDownload);
		// The attachment name is the filename sent by post().
		assertEquals("form.txt", text(content, R.id.txtContentFilename));
		assertEquals("下载", download.getText().toString());

		// Downloading asks first; the label turns to "打开" once the file is stored.
		content.findViewById(R.id.layoutContentApp).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm).performClick();
		TestSupport.waitFor(() -> "打开".equals(download.getText().toString()));
		// The stored path is read back from the notice in the database.
		File file = new File(App.getDatabase().select(Notice.class).get(0).getFilepath());
		assertArrayEquals(FILE, Files.readAllBytes(file.toPath()));

		// With the file stored, the same click opens it with ACTION_VIEW instead of downloading.
		content.findViewById(R.id.layoutContentApp).performClick();
		Intent open = shadowOf(content).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(file), open.getData());
	}

	/**
	 * The board starts NotifyService, which logs in over UDP; a pushed notice makes it ask the count,
	 * show a notification and update the board's badge; the notification opens the notice list.
	 */
	@Test
	public void pushShowsNotificationAndBadge() {
		// Building the board starts NotifyService; startPush runs it from that recorded intent.
		MainActivity board = Robolectric.buildActivity(MainActivity.class).setup().get();
		startPush();
		int posted = postUntilPushed();
		NotificationManager nm = (NotificationManager) board.getSystemService(Context.NOTIFICATION_SERVICE);
		// The badge is read as the second child of the notice button's parent, as in
		// LoginBoardTest.
		TextView badge = (TextView) ((ViewGroup) board.findViewById(R.id.btn_main_notice).getParent()).getChildAt(1);
		TestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE);
		// The badge shows the count of posted notices, including the ones sent before the push
		// arrived.
		assertEquals(String.valueOf(posted), badge.getText().toString());
		Notification notification = shadowOf(nm).getNotification(NoticeOperator.N_ID);
		assertEquals("收到" + posted + "条最新通知", shadowOf(notification).getContentText().toString());

		// The notification holds two intents: the board first, then the notice list.
		Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
		assertEquals(MainActivity.class.getName(), opens[0].getComponent().getClassName());
		ListView list = noticeList(opens[1]).get().findViewById(R.id.listviewNotice);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == posted);
		// Opening the list clears the notification.
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	/** The heartbeat takes the push address back: after another login from elsewhere, the pushes reach the app again. */
	@Test
	public void heartbeatKeepsTheAppReachable() throws Exception {
		// The board only has to start NotifyService here; startPush takes that intent.
		Robolectric.buildActivity(MainActivity.class).setup();
		startPush();
		ListView list = noticeList(new Intent()).get().findViewById(R.id.listviewNotice);
		int posted = postUntilPushed();
		TestSupport.waitFor(() -> list.getAdapter().getCount() == posted);
		try (DatagramSocket elsewhere = new DatagramSocket()) {
			// The same kind of login as the app's, sent from another socket, so the backend pushes
			// there instead of to the app.
			byte[] login = ("U:" + GuestDesk.user + "\n\rR:LOGIN\n\r").getBytes(StandardCharsets.UTF_8);
			elsewhere.send(new DatagramPacket(login, login.length, InetAddress.getLoopbackAddress(), 4567));
			// breat is private to NotifcationClientManager, so it is called by reflection on the
			// running service.
			Method breat = NotifcationClientManager.class.getDeclaredMethod("breat");
			breat.setAccessible(true);
			breat.invoke(push.get());
			// posts again while the push still goes elsewhere (the heartbeat not yet counted); never: no heartbeat
			elsewhere.setSoTimeout(1000);
			// Keeps posting while pushes still reach the other socket; each post adds to total,
			// and more than nine extra posts fail the test.
			int total = posted;
			do {
				post("心跳后", "到达", null);
				assertTrue(++total < posted + 10);
			} while (received(elsewhere));
			int all = total;
			// Every notice, the ones pushed elsewhere included, must reach the list once the push
			// comes back to the app.
			TestSupport.waitFor(() -> list.getAdapter().getCount() == all);
		}
	}

	/** The push logs in at the address and port it is started with. */
	@Test
	public void pushGoesToTheGivenAddress() throws Exception {
		// Port 0 takes a free port; the receive waits up to five seconds.
		try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			server.setSoTimeout(5000);
			// Starts the service with this socket's address and port; startPush then runs it from
			// that started intent.
			NotifyService.startService(RuntimeEnvironment.getApplication(), "com.solsaza.NotifyService",
					new NotifcationArgs("NoticeServe", GuestDesk.user, "127.0.0.1", server.getLocalPort()));
			startPush();
			DatagramPacket login = new DatagramPacket(new byte[100], 100);
			server.receive(login);
			// Only the first packet is read; it must be the login.
			assertTrue(new String(login.getData(), 0, login.getLength(), StandardCharsets.UTF_8).contains("R:LOGIN"));
		}
	}

	/**
	 * True when a datagram arrives before the socket's timeout, false on the timeout; other IO
	 * errors are thrown.
	 */
	private static boolean received(DatagramSocket socket) throws IOException {
		try {
			socket.receive(new DatagramPacket(new byte[100], 100));
			return true;
		} catch (SocketTimeoutException e) {
			return false;
		}
	}

	/** A booking notice opens the booking; accepting and refusing reach the backend; the board refreshes. */
	@Test
	public void bookingNoticeOpensBookingAcceptedOrRefused() throws Exception {
		MainActivity board = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView rooms = board.findViewById(R.id.grid_main_room);
		// The two rooms that GuestDesk.open() sets up; the waits below read their stat through
		// this adapter.
		TestSupport.waitFor(() -> rooms.getAdapter() != null && rooms.getAdapter().getCount() == 2);
		GuestDesk.book("101", "李四", "13800000000");
		GuestDesk.book("102", "王五", "13900000000");
		// Each booking produces one notice; the newer one, for 102, is row 0.
		NoticeActivity notices = openNotices(2).get();
		ListView list = notices.findViewById(R.id.listviewNotice);
		// Row 1 holds the booking for 101.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("预定通知", text(row, R.id.itemNoticeTitle));
		assertEquals("系统", text(row, R.id.itemNoticeSender));
		assertEquals("李四先生/女士预订了房间", text(row, R.id.itemNoticeContent));
		assertEquals(View.VISIBLE, row.findViewById(R.id.order_flag).getVisibility());

		OrderInfoActivity order = openBooking(notices, list, 1);
		assertEquals("101", text(order, R.id.orderroomNo));
		assertEquals("李四", text(order, R.id.orderPassengeName));
		assertEquals("未确认", text(order, R.id.orderStat));
		assertEquals("200.00", text(order, R.id.orderPrice));
		String id = text(order, R.id.orderNum);
		order.findViewById(R.id.btnAccept).performClick();
		// Accepting closes the booking screen at once; the backend is then polled for the change.
		assertTrue(order.isFinishing());
		// The booking must reach flag "1" on the backend, and room 101's stat must turn to "0".
		awaitBooking(id, "1");
		TestSupport.waitFor(() -> "0".equals(((Room) rooms.getAdapter().getItem(0)).getStat()));

		order = openBooking(notices, list, 0);
		id = text(order, R.id.orderNum);
		order.findViewById(R.id.btnRefuse).performClick();
		// Refusing removes the booking from the backend, and room 102's stat must turn to "-1".
		awaitBooking(id, null);
		TestSupport.waitFor(() -> "-1".equals(((Room) rooms.getAdapter().getItem(1)).getStat()));
	}

	private static OrderInfoActivity openBooking(NoticeActivity notices, ListView list, int position) {
		// The click starts the booking screen only after a background step, so the next started
		// activity is polled.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Intent[] next = new Intent[1];
		// A one-element array lets the lambda hand the intent out.
		TestSupport.waitFor(() -> (next[0] = shadowOf(notices).getNextStartedActivity()) != null);
		assertEquals(OrderInfoActivity.class.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(OrderInfoActivity.class, next[0]).setup().get();
	}

	/** waits, without running the app's main looper, until the backend holds the booking with that flag (null: gone) */
	@SuppressWarnings("unchecked")
	private static void awaitBooking(String id, String flag) throws InterruptedException {
		// A deadline of fifteen seconds for the backend to reach the expected state.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			List<OrderList> found = (List<OrderList>) HotelService.startService(Methods.OrderList,
					Collections.singletonList(new OrderList().setId(id))).getSerializable("result");
			// With null, success means no booking with that id is found; otherwise the first match
			// must carry the flag.
			if (flag == null ? found.isEmpty() : !found.isEmpty() && flag.equals(found.get(0).getFlag())) {
				return;
			}
			assertTrue("booking " + id + " not " + flag, System.currentTimeMillis() < end);
			// Polls every 20 ms; only the backend is read, so the app's main looper never runs in
			// between.
			Thread.sleep(20);
		}
	}

	/**
	 * learns the count as NotifyService does on a push (NoticeOperator, done once it has broadcast it), then
	 * opens the list, which fetches them
	 */
	private ActivityController<NoticeActivity> openNotices(int count) {
		new NoticeOperator(RuntimeEnvironment.getApplication()).start();
		// NoticeOperator runs on its own thread; its broadcast shows that the count has been
		// stored.
		TestSupport.waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		assertEquals(String.valueOf(count), Share.getString("notice.count"));
		ActivityController<NoticeActivity> controller = noticeList(new Intent());
		ListView list = controller.get().findViewById(R.id.listviewNotice);
		// The list fetches in the background; waiting for the exact count ensures every notice has
		// arrived.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == count);
		return controller;
	}

	private ActivityController<NoticeActivity> noticeList(Intent intent) {
		// Every list goes through here, so tearDown can reach all of them.
		ActivityController<NoticeActivity> list = Robolectric.buildActivity(NoticeActivity.class, intent).setup();
		lists.add(list);
		return list;
	}

	/** long press on a notice, then an operation: 0 mark read, 1 delete */
	private static void choose(ListView list, int operation) {
		// Long-presses row 0 only; the dialog that opens lists the operations.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.sweet_list);
		choices.performItemClick(choices.getAdapter().getView(operation, null, choices), operation, operation);
	}

	/** runs NotifyService with the intent the board started it by (the action resolves to it in the manifest) */
	private void startPush() {
		// The service that the board started; the package manager must resolve its intent to
		// NotifyService.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(NotifyService.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveService(started, 0).serviceInfo.name);
		// Creates the service and delivers that intent with flags 0 and start id 1.
		push = Robolectric.buildService(NotifyService.class, started).create().startCommand(0, 1);
	}

	/** posts notices until the backend pushes one (the app's UDP login has arrived); how many were posted */
	private static int postUntilPushed() {
		// A one-element array lets the lambda count the posts.
		int[] posted = { 0 };
		// Each title is numbered, for example "停电通知1", then "停电通知2"; posting stops at the first
		// answer that begins with "pushed".
		TestSupport.waitFor(() -> post("停电通知" + ++posted[0], "明日停电", null).startsWith("pushed"));
		return posted[0];
	}

	/** a notice entered on the backend's form (multipart, with an optional attachment form.txt); its answer */
	private static String post(String bt, String nr, byte[] file) {
		try {
			// A boundary made unique with System.nanoTime, so it does not occur in the fields or
			// the file.
			String boundary = "----notice" + System.nanoTime();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The user is the desk's; the sender and unit names are fixed for every notice.
			String[][] fields = { { "user", GuestDesk.user }, { "bt", bt }, { "nr", nr }, { "fsr", "公安局" },
					{ "userunit", "治安管理支队" } };
			for (String[] f : fields) {
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1]
						+ "\r\n").getBytes(StandardCharsets.UTF_8));
			}
			// Added only when an attachment is given, always under the name form.txt as
			// text/plain.
			if (file != null) {
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"form.txt\"\r\n"
						+ "Content-Type: text/plain\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				body.write(file);
				body.write("\r\n".getBytes(StandardCharsets.UTF_8));
			}
			// The final boundary, ending with "--", closes the form.
			body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			// TestSupport.backend() supplies the backend's base address; /notice is its form.
			HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.backend() + "/notice").openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			try (OutputStream os = c.getOutputStream()) {
				body.writeTo(os);
			}
			// Anything but 200 fails the test before the answer is read.
			assertEquals(200, c.getResponseCode());
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// IO failures become assertion errors, so callers and lambdas need no checked
			// exceptions.
			throw new AssertionError(e);
		}
	}

	/**
	 * Reads the text of a view within a row or a dialog.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * The same for a view found in an activity.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
