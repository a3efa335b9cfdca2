/*
 * Drives the login, registration, administrator preference, room board, update offer and about
 * screens under Robolectric. Each test builds real activities, types into their fields and clicks,
 * then waits with TestSupport.waitFor for the background service calls before checking what they
 * leave behind. That includes toasts, started intents, the static fields of App, SoapOperator and
 * NotifyService, values kept by Share, and the dictionaries stored in SQLite. Accounts are
 * registered through HotelService under names made unique with System.nanoTime, so tests never
 * depend on each other's users.
 */
package com.dy.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dy.hotel.activity.AboutBanBenActivity;
import com.dy.hotel.activity.AddActivity;
import com.dy.hotel.activity.AdminActivity;
import com.dy.hotel.activity.LoginActivity;
import com.dy.hotel.activity.MainActivity;
import com.dy.hotel.activity.RegisterActivity;
import com.dy.hotel.base.App;
import com.dy.hotel.service.HotelService;
import com.dy.hotel.service.dao.Share;
import com.dy.hotel.service.entity.Dict;
import com.dy.hotel.service.entity.Methods;
import com.dy.hotel.service.entity.Room;
import com.dy.hotel.service.entity.User;
import com.dy.hotel.service.util.SoapOperator;
import com.dy.hotel.service.util.XMLParser;
import com.idcard.GlobalData;
import com.solsaza.NotifyService;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.HotelBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Log in, register, administrator settings, room board, update, about. */
@RunWith(RobolectricTestRunner.class)
public class LoginBoardTest {

	@Before
	public void setUp() {
		// Runs before every test; answersReadAndFailedCallsReported calls it again at its end,
		// after it has moved SoapOperator.endPoint to a dead port.
		TestSupport.backend();
	}

	/** LOGIN; the sex, nation and room-type dictionaries land in SQLite, name and password are kept, the board opens in flag 3. */
	@Test
	public void loginFetchesDictionariesAndOpensBoard() {
		// The account only exists on the backend; register() also stores its name under
		// "user.name".
		String name = register();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.editLoginUsername, name);
		type(login, R.id.editLoginPassword, "pw");
		login.findViewById(R.id.login).performClick();
		// Login runs off the main thread and the activity finishes only on success, so waiting for
		// isFinishing puts every assertion below after the answer and the dictionary fetch.
		TestSupport.waitFor(login::isFinishing);
		Intent board = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), board.getComponent().getClassName());
		assertEquals(MainActivity.LOGIN_FLAG, board.getIntExtra("flag", 0));
		assertEquals(name, App.user.getUsername());
		assertEquals(name, Share.getString("user.name"));
		// The password is kept under "abc.abc", beside the name under "user.name".
		assertEquals("pw", Share.getString("abc.abc"));
		assertEquals("男", Dict.getDictByCode("1", Dict.SEX).getCalled());
		assertEquals("汉族", Dict.getDictByCode("01", Dict.NATION).getCalled());
		// Six room types arrive; code "8" is the one given to room 103 in
		// boardShowsRoomsAndRefreshes.
		assertEquals(6, Dict.getDicts(Dict.ROOMTYPE).size());
		assertEquals("roomsuite", Dict.getDictByCode("8", Dict.ROOMTYPE).getIcon());
	}

	/** Empty fields are refused before anything is sent; a wrong password shows the server's error. */
	@Test
	public void loginRefusals() {
		String name = register();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.editLoginUsername, name);
		// Only the name is filled, so the check fails on the screen itself.
		login.findViewById(R.id.login).performClick();
		assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
		// No dialog has been shown at all, which is how the test sees that no request was started.
		assertNull(ShadowDialog.getLatestDialog());
		type(login, R.id.editLoginPassword, "wrong");
		login.findViewById(R.id.login).performClick();
		// The wrong password passes the local check, so the toast can only come back from the
		// server, asynchronously.
		TestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// register() cleared App.user, and a refused login leaves it unset.
		assertNull(App.user);
		assertFalse(login.isFinishing());
	}

	/** The login screen's register button opens the form; a complete form registers an account that can log in. */
	@Test
	public void registerAccount() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.register).performClick();
		// Robolectric records the started intent but launches nothing, so the register screen is
		// built from that intent.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		String name = "r" + System.nanoTime();
		// The ID number passes the local check; the one in the third case of registerRefusals
		// differs only in its last, check character.
		fillRegister(reg, name, "pw1", "pw1", "11010519491231002X");
		reg.findViewById(R.id.btnRegisterSubmit).performClick();
		TestSupport.waitFor(reg::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// The account is proven by logging in straight through the service layer, which reads its
		// credentials from App.user.
		App.user = new User().setUsername(name).setUserpwd("pw1");
		assertTrue(HotelService.startService(Methods.LOGIN, null).getBoolean("requestOk"));
	}

	/** An incomplete form, different passwords and a bad ID number are refused; a taken name shows the server's error. */
	@Test
	public void registerRefusals() {
		String taken = register();
		RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
		// Each row holds the name, password, repeated password and ID number, followed by the
		// expected toast; every name is fresh, so a later login can show that nothing was
		// registered.
		String[][] cases = { { "x" + System.nanoTime(), "a", "a", "", "请完善注册信息" },
				{ "x" + System.nanoTime(), "a", "b", "11010519491231002X", "再次输入密码不一致" },
				{ "x" + System.nanoTime(), "a", "a", "110105194912310021", "身份证输入错误" } };
		for (String[] c : cases) {
			fillRegister(reg, c[0], c[1], c[2], c[3]);
			reg.findViewById(R.id.btnRegisterSubmit).performClick();
			// These refusals are shown at once, without waiting, because they come from the screen
			// itself.
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
			App.user = new User().setUsername(c[0]).setUserpwd("a");
			// Logging in with the name tried in this case must fail with "用户名不存在", showing that
			// the refused form never reached the server.
			assertEquals("用户名不存在", HotelService.startService(Methods.LOGIN, null).getString("error"));
			// Cleared so the next case, and the form's own submit, do not run with a user set by
			// the check above.
			App.user = null;
		}
		// A valid form with a name that register() has already taken, so only the server can
		// refuse it.
		fillRegister(reg, taken, "a", "a", "11010519491231002X");
		reg.findViewById(R.id.btnRegisterSubmit).performClick();
		TestSupport.waitFor(() -> "用户名已被注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());
	}

	/** The server and push addresses are kept as preferences, applied at once and again at the next start. */
	@Test
	public void adminSettingsApplyNowAndAtStart() {
		// The endpoint that setUp pointed the app at; the preference screen must show it as the
		// current text.
		String endPoint = SoapOperator.endPoint;
		// A known value, so the change below is visible.
		NotifyService.N_IP = "localhost";
		AdminActivity admin = Robolectric.setupActivity(AdminActivity.class);
		EditTextPreference weburl = (EditTextPreference) admin.findPreference("weburl");
		EditTextPreference noticeip = (EditTextPreference) admin.findPreference("noticeip");
		assertEquals(endPoint, weburl.getText());
		// For example, ".../MobileService" becomes ".../moved/MobileService".
		String moved = endPoint.replace("/MobileService", "/moved/MobileService");
		// Edited through the preference's own dialog, so the app's change handling runs as it does
		// for a user.
		edit(weburl, moved);
		edit(noticeip, "127.0.0.1");
		assertEquals(moved, SoapOperator.endPoint);
		assertEquals("127.0.0.1", NotifyService.N_IP);
		assertEquals(moved, PreferenceManager.getDefaultSharedPreferences(admin).getString("weburl", null));

		// Both statics are reset, so the values checked next can only come back from the stored
		// preferences.
		SoapOperator.endPoint = endPoint;
		NotifyService.N_IP = "localhost";
		// Re-runs Application.onCreate, as at the next start of the app.
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals(moved, SoapOperator.endPoint);
		assertEquals("127.0.0.1", NotifyService.N_IP);
	}

	/** The rooms in a grid with number, type icon, guest badge and backgrounds; the server key; pull to refresh; no update offered, no dialog. */
	@Test
	public void boardShowsRoomsAndRefreshes() throws Exception {
		GuestDesk.open();
		// Room 101 gets one checked-in guest and room 102 a booking; these set the badge and
		// backgrounds asserted below.
		GuestDesk.checkIn("101", "张三", GuestDesk.ID1, null, 0);
		GuestDesk.book("102", "李四", "13800000000");
		// Cleared, so the wait can only end once the board has fetched the key again.
		App.publicKey = null;
		MainActivity board = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("flag", MainActivity.LOGIN_FLAG)).setup().get();
		GridView grid = board.findViewById(R.id.grid_main_room);
		TestSupport.waitFor(() -> grid.getAdapter() != null && App.publicKey != null);
		assertTrue(App.publicKey.startsWith("<RSAKeyValue>"));
		assertEquals(View.GONE, board.findViewById(R.id.txt_main_empty).getVisibility());
		assertEquals(2, GlobalData.roomList.size());

		// Item views are taken straight from the adapter; position 0 is room 101 and position 1 is
		// room 102.
		View occupied = grid.getAdapter().getView(0, null, grid);
		TextView number = occupied.findViewById(R.id.text_item_room);
		assertEquals("101", number.getText().toString());
		// Index 1 of getCompoundDrawables is the top drawable: the room-type icon above the
		// number.
		assertEquals(R.drawable.room1, shadowOf(number.getCompoundDrawables()[1]).getCreatedFromResId());
		assertEquals(R.drawable.live_background, shadowOf(occupied.getBackground()).getCreatedFromResId());
		// The badge shows the number of guests, here the one checked in.
		assertEquals("1", badge(number).getText().toString());
		assertEquals(View.VISIBLE, badge(number).getVisibility());
		View booked = grid.getAdapter().getView(1, null, grid);
		assertEquals(R.drawable.free_background, shadowOf(booked.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.unaudit_nopeople_background,
				shadowOf(booked.findViewById(R.id.text_item_room).getBackground()).getCreatedFromResId());

		// Room 103 is added on the backend only, so the count of 3 proves the pull to refresh
		// fetched it again.
		HotelService.startService(Methods.ADDROOM, Collections.singletonList(new Room().setRoomno("103").setRoomtype("8")));
		board.onRefresh();
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 3);
		// The backend set up before each test offers no update, unlike the one started in
		// updateDownloadsAndOpensInstall, so no dialog appears.
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** The empty text; the unread notices' badge; the settings popup opens add room and about, and exits; back goes home. */
	@Test
	public void boardSettingsPopupAndBack() {
		// No GuestDesk rooms are set up here, so the board stays empty and shows its empty text.
		TestSupport.login();
		// The unread count the board's notice badge reads.
		Share.save("notice.count", "2");
		MainActivity board = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("flag", MainActivity.LOGIN_FLAG)).setup().get();
		TestSupport.waitFor(() -> ((GridView) board.findViewById(R.id.grid_main_room)).getAdapter() != null);
		assertEquals(View.VISIBLE, board.findViewById(R.id.txt_main_empty).getVisibility());
		TextView notices = badge(board.findViewById(R.id.btn_main_notice));
		assertEquals("2", notices.getText().toString());
		assertEquals(View.VISIBLE, notices.getVisibility());

		// Each popup entry starts its screen; fromPopup also checks that the popup opens and then
		// closes.
		assertEquals(AddActivity.class.getName(), fromPopup(board, R.id.add_setting).getComponent().getClassName());
		assertEquals(AboutBanBenActivity.class.getName(), fromPopup(board, R.id.about_setting).getComponent().getClassName());
		// A home activity is registered so that the intent sent by the back key resolves to a
		// component.
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "launcher";
		home.activityInfo.name = "launcher.Home";
		shadowOf(board.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		// Back sends the app home instead of finishing it.
		board.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("launcher.Home", shadowOf(board).getNextStartedActivity().getComponent().getClassName());
		assertFalse(board.isFinishing());
		// The exit entry starts nothing; it asks for confirmation, and confirming finishes the
		// board.
		fromPopup(board, R.id.cancle_setting);
		ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm).performClick();
		assertTrue(board.isFinishing());
	}

	/** With an update offered, the login board asks; yes downloads the file and opens it for install. */
	@Test
	public void updateDownloadsAndOpensInstall() throws Exception {
		File apk = File.createTempFile("hotel", ".apk");
		// Four bytes, the zip signature "PK\3\4", stand in as the downloaded package; their count
		// is checked at the end.
		Files.write(apk.toPath(), new byte[] { 'P', 'K', 3, 4 });
		// A second backend that offers this file as an update.
		HotelBackend offering = HotelBackend.start(0, 0, apk);
		try {
			// Set before register(), so the account is created on the offering backend and the
			// board logs in there.
			SoapOperator.endPoint = "http://127.0.0.1:" + offering.httpPort() + HotelBackend.PATH;
			App.user = new User().setUsername(register()).setUserpwd("pw");
			MainActivity board = Robolectric.buildActivity(MainActivity.class,
					new Intent().putExtra("flag", MainActivity.LOGIN_FLAG)).setup().get();
			// The update question comes after the board's login answer, so the test waits for it.
			TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
			ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm).performClick();
			// The install intent is started from the application context, so it is read from the
			// application's shadow, not the board's.
			ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
			TestSupport.waitFor(() -> app.peekNextStartedActivity() != null);
			Intent install = app.getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The saved file is named after app_name followed by "Ver1.1.apk".
			assertEquals(board.getString(R.string.app_name) + "Ver1.1.apk", install.getData().getLastPathSegment());
			assertEquals(4, new File(install.getData().getPath()).length());
		} finally {
			// Stopped even on failure; the next test's setUp points the endpoint back at the usual
			// backend.
			offering.stop();
		}
	}

	/** Answers: rows of plain values and tags the entity lacks are read; a failed call is not answered by the one before. */
	@Test
	@SuppressWarnings("unchecked")
	public void answersReadAndFailedCallsReported() {
		String ok = "<Response error=\"OK\"><Resultset><Row>";
		// Rows holding a bare value become a list of that type, here 7 and 8.
		assertEquals(Arrays.asList(7, 8), XMLParser.getObjectFromXML(ok + "7</Row><Row>8</Row></Resultset></Response>",
				Integer.class).getSerializable("result"));
		// The row carries a floor tag beside roomno; reading it must not stop roomno from being
		// filled.
		Bundle rooms = XMLParser.getObjectFromXML(ok + "<roomno>101</roomno><floor>1</floor></Row></Resultset></Response>",
				Room.class);
		assertEquals("101", ((List<Room>) rooms.getSerializable("result")).get(0).getRoomno());

		SoapOperator soap = new SoapOperator();
		// A call that succeeds first, so the next one could be confused with its answer.
		assertTrue(soap.post(Methods.SEXDICT, null, Dict.class).getBoolean("requestOk"));
		SoapOperator.endPoint = "http://127.0.0.1:1/";
		// Port 1 on the loopback is expected to refuse the connection; the second call must report
		// a failure of its own instead of reusing the first answer.
		assertFalse(soap.post(Methods.NATIONDICT, null, Dict.class).getBoolean("requestOk"));
		// Points the app back at the usual backend, as setUp does.
		TestSupport.backend();
	}

	/** The app's name and version. */
	@Test
	public void aboutShowsNameAndVersion() {
		AboutBanBenActivity about = Robolectric.setupActivity(AboutBanBenActivity.class);
		assertEquals("版本：1.0", ((TextView) about.findViewById(R.id.txt_about_version)).getText().toString());
		about.findViewById(R.id.btn_about_back).performClick();
		assertTrue(about.isFinishing());
	}

	/** a fresh account, registered through the app's service layer (password "pw"); its name is also kept as the login name */
	private static String register() {
		String name = "u" + System.nanoTime();
		User user = new User().setUsername(name).setUserpwd("pw");
		// Cleared before registering, and left null for the tests that check App.user afterwards.
		App.user = null;
		assertTrue(HotelService.startService(Methods.REGISTER, Collections.singletonList(user)).getBoolean("requestOk"));
		// Saved as the login name, in the same place the app keeps the name after a login.
		Share.save("user.name", name);
		return name;
	}

	/**
	 * Sets the text directly, without key events.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Name, phone and code are fixed; only the fields that the checks depend on vary between
	 * calls.
	 */
	private static void fillRegister(RegisterActivity reg, String name, String pw, String again, String id) {
		type(reg, R.id.editRegisterUsername, name);
		type(reg, R.id.editRegisterPassword, pw);
		type(reg, R.id.editRegisterAgain, again);
		type(reg, R.id.editRegisterName, "王五");
		type(reg, R.id.editRegisterPhone, "13800000000");
		type(reg, R.id.editRegisterId, id);
		type(reg, R.id.editRegisterCode, "H1");
	}

	/** as the user edits a preference: its dialog, new text, OK */
	private static void edit(EditTextPreference pref, String text) {
		// onClick is protected, so it is called by reflection; it opens the preference's dialog as
		// a tap would.
		ReflectionHelpers.callInstanceMethod(pref, "onClick");
		pref.getEditText().setText(text);
		((AlertDialog) pref.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending work, so whatever the click posted has taken effect
		// before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the badge that BadgeView put over its target */
	private static TextView badge(View target) {
		// The badge is read as the second child of the target's parent.
		return (TextView) ((ViewGroup) target.getParent()).getChildAt(1);
	}

	/** opens the settings popup, clicks one of its entries; the activity that started, if any */
	private static Intent fromPopup(MainActivity board, int entry) {
		board.findViewById(R.id.btn_main_setting).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(entry).performClick();
		// Clicking an entry must also dismiss the popup.
		assertFalse(pop.isShowing());
		// Null when the entry started no activity, as with the exit entry.
		return shadowOf(board).getNextStartedActivity();
	}
}
