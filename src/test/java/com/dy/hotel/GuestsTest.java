/*
 * Robolectric tests that run the app's real screens against a live backend, which GuestDesk.open
 * prepares before each test: a new account, rooms 101 and 102 and the server key. They cover the
 * room's guest and booking list, check-in fed by a simulated card reading, a guest's room change
 * through the main board followed by check-out, and the ID card camera screen on a shadow Camera.
 * Server-side results are checked through GuestDesk's service calls rather than the UI alone.
 * giveCard stands in for the camera screen by filling its shared cardInfo and delivering an
 * activity result, pick and find tap entries in the latest picker dialog, and take presses the
 * shutter and fires the autofocus callback.
 */
package com.dy.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.hotel.activity.ImageActivity;
import com.dy.hotel.activity.MainActivity;
import com.dy.hotel.activity.OrderInfoActivity;
import com.dy.hotel.activity.PassengerActivity;
import com.dy.hotel.activity.PassengerListActivity;
import com.dy.hotel.activity.QRActivity;
import com.dy.hotel.service.entity.CheckOutPayBack;
import com.dy.hotel.service.entity.OrderList;
import com.dy.hotel.service.entity.Passenger;
import com.dy.hotel.service.entity.Room;
import com.dy.photocatch.CardInfo;
import com.example.test.IDCardHolderCameraActivity;
import com.example.test.IDCardHolderTool;
import com.idcard.GlobalData;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A room's guests and bookings, check-in by ID photo, the ID-card camera, a guest's stay. */
@RunWith(RobolectricTestRunner.class)
public class GuestsTest {
	/**
	 * The request code giveCard passes to onActivityResult, as if the form were returning from the
	 * camera screen.
	 */
	private static final int CAMERA_REQUEST = 0x10;

	@Before
	public void setUp() {
		// A new user, named with nanoTime, for every test, so no test sees another test's rooms,
		// guests or bookings.
		GuestDesk.open();
	}

	/** The room's guests (SEARCH) and bookings (OrderList); tap opens a guest or a booking; add opens check-in. */
	@Test
	public void roomListShowsGuestsAndBookings() throws Exception {
		// null intime means check in now, and a deposit of 0 skips the Deposit call, so the guest
		// has no deposit.
		GuestDesk.checkIn("101", "张三", GuestDesk.ID1, null, 0);
		// The booking goes through the backend's booking form, not the app, as a booking channel
		// would send it.
		GuestDesk.book("101", "李四", "13800000000");
		// price is in fen; the list passes it on to the stay screen as unitPrice, which is checked
		// below.
		PassengerListActivity list = Robolectric.buildActivity(PassengerListActivity.class,
				new Intent().putExtra("room", "101").putExtra("stat", "1").putExtra("inSide", "1")
						.putExtra("price", "20000")).setup().get();
		GridView guests = list.findViewById(R.id.gridPassenger), orders = list.findViewById(R.id.gridOrder);
		// This waits only for the booking grid's adapter; the guest grid is read right after, so
		// it must be filled by then as well.
		TestSupport.waitFor(() -> orders.getAdapter() != null);
		assertEquals(View.VISIBLE, list.findViewById(R.id.passenger_layout).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.order_layout).getVisibility());
		assertEquals(1, guests.getAdapter().getCount());
		View guest = guests.getAdapter().getView(0, null, guests);
		assertEquals("张三", text(guest, R.id.itemPassengerName));
		// GuestDesk.checkIn stored sex code "1", which the row must show as 男.
		assertEquals("男", text(guest, R.id.itemPassengerSex));
		assertEquals(1, orders.getAdapter().getCount());
		View order = orders.getAdapter().getView(0, null, orders);
		assertEquals("李四", text(order, R.id.item_orderPassengerName));
		assertEquals("13800000000", text(order, R.id.item_orderPassengerTel));

		// Tapping a guest must start the stay screen with type 1 and leave that guest in
		// GlobalData.passenger.
		guests.performItemClick(guest, 0, 0);
		Intent stay = shadowOf(list).getNextStartedActivity();
		assertEquals(PassengerActivity.class.getName(), stay.getComponent().getClassName());
		assertEquals(1, stay.getIntExtra("type", 0));
		assertEquals("20000", stay.getStringExtra("unitPrice"));
		assertEquals("张三", GlobalData.passenger.getName());
		// The booking opens from a click on the row view itself, and the started intent carries
		// that row's OrderList under "orders".
		order.performClick();
		Intent booking = shadowOf(list).getNextStartedActivity();
		assertEquals(OrderInfoActivity.class.getName(), booking.getComponent().getClassName());
		assertEquals("李四", ((OrderList) booking.getSerializableExtra("orders")).getCheckname());
		// The add button starts a fresh check-in with type 0 for the same room.
		list.findViewById(R.id.btnListAdd).performClick();
		Intent add = shadowOf(list).getNextStartedActivity();
		assertEquals(0, add.getIntExtra("type", 1));
		assertEquals("101", add.getStringExtra("room"));
	}

	/** Behind the expiry check, the card read fills the form; CHECKIN_P stores the guest; the deposit goes to scan payment; the ID photo opens large. */
	@Test
	public void checkInByIdPhoto() throws Exception {
		// An empty check-in form (type 0) for room 101.
		PassengerActivity pax = checkInForm();
		// giveCard simulates returning from the camera, after which the form copies name, sex,
		// nation and birth date out of cardInfo.
		giveCard(pax, "王五", GuestDesk.ID1);
		assertEquals("王五", text(pax, R.id.editPaxName));
		assertEquals("男", text(pax, R.id.txtPaxSex));
		assertEquals("汉族", text(pax, R.id.txtPaxNation));
		assertEquals("1990年01月01日", text(pax, R.id.txtPaxBirth));
		assertEquals(View.VISIBLE, pax.findViewById(R.id.layoutPaxInfo).getVisibility());
		// The nation opens a picker; choosing 回族 changes the text, and the stored code is checked
		// below as "03".
		pax.findViewById(R.id.txtPaxNation).performClick();
		pick("回族");
		assertEquals("回族", text(pax, R.id.txtPaxNation));
		ImageView photo = pax.findViewById(R.id.imgPaxIdcard);
		assertEquals(View.VISIBLE, photo.getVisibility());

		// the ID photo large: ImageActivity on the head photo saved at cardInfo's image path (Robolectric's
		// legacy graphics cannot decode a file into an ImageView at SDK 35, so ImageActivity is not started here)
		photo.performClick();
		// Only the intent is checked: it must point at the same file giveCard saved for cardInfo.
		Intent large = shadowOf(pax).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), large.getComponent().getClassName());
		assertEquals(IDCardHolderCameraActivity.cardInfo.getImagePath(), large.getStringExtra("path"));
		// The file at that path decodes, showing a real JPEG is there.
		assertNotNull(BitmapFactory.decodeFile(large.getStringExtra("path")));

		((TextView) pax.findViewById(R.id.edtPaxMoney)).setText("100.00");
		// 100.00 was entered as the deposit; the check-in request runs in the background, so the
		// test waits until the payment screen is started.
		pax.findViewById(R.id.btnPaxIn).performClick();
		TestSupport.waitFor(() -> shadowOf(pax).peekNextStartedActivity() != null);
		Intent qr = shadowOf(pax).getNextStartedActivity();
		assertEquals(QRActivity.class.getName(), qr.getComponent().getClassName());
		// The scan payment result handed to QRActivity must hold a payment URL with an order id.
		assertTrue(((CheckOutPayBack) qr.getSerializableExtra("cpb")).getUrl().contains("/pay?orderId="));
		// what went out was encrypted with the server's key; the backend decrypted it
		assertNotEquals("王五", ((Passenger) qr.getSerializableExtra("passenger")).getName());
		// Read back from the backend: the fields arrive as entered, apart from the nation changed
		// above.
		Passenger stored = GuestDesk.guest("101", "王五");
		assertEquals(GuestDesk.ID1, stored.getIdcode());
		assertEquals("1", stored.getSex());
		assertEquals("03", stored.getNation());
		assertEquals("19900101", stored.getBirthdate());
		// money is still "0": the 100.00 entered went to the scan payment, not to a recorded
		// deposit.
		assertEquals("0", stored.getMoney());
		// The head photo was uploaded with the guest.
		assertFalse(stored.getPicture().isEmpty());
		// The form closes once it has handed off to the payment screen.
		assertTrue(pax.isFinishing());
	}

	/** The engine's expiry refuses the camera; an incomplete form and a bad ID number are refused. */
	@Test
	public void checkInRefusals() {
		PassengerActivity pax = checkInForm();
		// The engine has expired in this environment, so the camera button must only show the
		// toast and start nothing.
		pax.findViewById(R.id.btnPaxCamera).performClick();
		assertEquals("引擎过期！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pax).getNextStartedActivity());

		// This number differs from ID1 only in its last character, 1 instead of the check
		// character 0, so it fails the mod-11 check.
		giveCard(pax, "王五", "110105199001010011");
		pax.findViewById(R.id.btnPaxIn).performClick();
		assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
		// A valid ID with an empty name must be refused as incomplete rather than as a bad ID.
		giveCard(pax, "", GuestDesk.ID1);
		pax.findViewById(R.id.btnPaxIn).performClick();
		assertEquals("请完善入住信息", ShadowToast.getTextOfLatestToast());
		// Running the main looper's pending work first makes sure no delayed step finishes the
		// form or stores the guest after the refusals.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pax.isFinishing());
		assertTrue(GuestDesk.guests("101").isEmpty());
	}

	/** The guest and deposit shown; change room through the board in flag 2; check out. */
	@Test
	public void guestStayChangesRoomAndChecksOut() {
		// A deposit of 30000 fen is expected back on screen as "300.00".
		GlobalData.passenger = GuestDesk.checkIn("101", "赵六", GuestDesk.ID2, null, 30000);
		// type 1 opens the existing guest from GlobalData.passenger rather than a new check-in.
		PassengerActivity pax = Robolectric.buildActivity(PassengerActivity.class, new Intent()
				.putExtra("type", 1).putExtra("unitPrice", "20000").putExtra("position", "0")).setup().get();
		assertEquals("赵六", text(pax, R.id.editPaxName));
		assertEquals(GuestDesk.ID2, text(pax, R.id.editPaxId));
		assertEquals("男", text(pax, R.id.txtPaxSex));
		assertEquals("汉族", text(pax, R.id.txtPaxNation));
		assertEquals("300.00", text(pax, R.id.edtPaxMoney));

		pax.findViewById(R.id.btnPaxChange).performClick();
		// The room change asks the board for a result; the test builds MainActivity from that same
		// intent to play the board.
		Intent change = shadowOf(pax).getNextStartedActivityForResult().intent;
		assertEquals(MainActivity.class.getName(), change.getComponent().getClassName());
		MainActivity board = Robolectric.buildActivity(MainActivity.class, change).setup().get();
		GridView rooms = board.findViewById(R.id.grid_main_room);
		// Wait until both rooms are loaded; their order in the grid is not fixed, so the index of
		// 102 is looked up.
		TestSupport.waitFor(() -> rooms.getAdapter() != null && rooms.getAdapter().getCount() == 2);
		int to = "102".equals(((Room) rooms.getAdapter().getItem(0)).getRoomno()) ? 0 : 1;
		rooms.performItemClick(rooms.getAdapter().getView(to, null, rooms), to, to);
		// Confirming the move must make the board finish with RESULT_OK once the server has moved
		// the guest to 102.
		ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm).performClick();
		TestSupport.waitFor(board::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(board).getResultCode());
		assertEquals("赵六", GuestDesk.guests("102").get(0).getName());
		// Feeding RESULT_OK back to the stay screen must make it start MainActivity again.
		shadowOf(pax).receiveResult(change, Activity.RESULT_OK, null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(pax).getNextStartedActivity().getComponent().getClassName());

		// Check-out asks for confirmation, then the screen finishes with a toast and room 102 is
		// left empty.
		pax.findViewById(R.id.btnPaxOut).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm).performClick();
		TestSupport.waitFor(pax::isFinishing);
		assertEquals("退宿成功", ShadowToast.getTextOfLatestToast());
		assertTrue(GuestDesk.guests("102").isEmpty());
	}

	/** Preview, take, retake, confirm into OCR (the expired engine reads nothing), flash on and off, document type. */
	@Test
	public void cameraTakesRetakesConfirmsAndSwitchesFlash() {
		IDCardHolderCameraActivity cam = Robolectric.buildActivity(IDCardHolderCameraActivity.class).setup().get();
		SurfaceHolder holder = ((SurfaceView) cam.findViewById(R.id.holder_camera_surfaceViwe)).getHolder();
		// Robolectric creates no real surface, so the surface callbacks are called by hand with a
		// 1280 by 960 size.
		cam.surfaceCreated(holder);
		cam.surfaceChanged(holder, PixelFormat.RGBA_8888, 1280, 960);
		// The screen keeps its open camera in the static IDCardHolderTool.mCamera, whose shadow
		// reports the preview state.
		Camera camera = IDCardHolderTool.mCamera;
		assertTrue(shadowOf(camera).isPreviewing());

		cam.findViewById(R.id.holder_camera_light_on).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());
		assertEquals("关闪光灯", text(cam, R.id.holder_camera_light_on_off_text));
		cam.findViewById(R.id.holder_camera_light_off).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

		assertTrue(cam.findViewById(R.id.holder_camera_set).isEnabled());
		// Choosing entry 17 in the document type dialog and confirming must store 1000 as MainID;
		// idling runs the work queued by the click.
		cam.findViewById(R.id.holder_camera_set).performClick();
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		types.getListView().performItemClick(null, 17, 17);
		types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1000, cam.getSharedPreferences("IDCardHolderCamera", 0).getInt("MainID", 0));

		// After a shot the confirm button shows, the reset button reads 重拍 and the preview stops.
		take(cam, camera);
		assertEquals(View.VISIBLE, cam.findViewById(R.id.holder_camera_confirm).getVisibility());
		assertEquals("重拍", text(cam, R.id.holder_camera_reset_back_text));
		assertFalse(shadowOf(camera).isPreviewing());
		// Retake restarts the preview and brings back the shutter button.
		cam.findViewById(R.id.holder_camera_reset).performClick();
		assertEquals(View.VISIBLE, cam.findViewById(R.id.holder_camera_takepic).getVisibility());
		assertTrue(shadowOf(camera).isPreviewing());

		take(cam, camera);
		// A stale name is planted so that a null name afterwards proves cardInfo was cleared even
		// though the engine reads nothing.
		IDCardHolderCameraActivity.cardInfo.setName("旧的");
		cam.findViewById(R.id.holder_camera_confirm).performClick();
		assertEquals(View.VISIBLE, cam.findViewById(R.id.messageLoading).getVisibility());
		// Advancing the main looper clock by 10 ms lets the delayed work queued by confirm run and
		// hide the loading and disable overlays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertEquals(View.GONE, cam.findViewById(R.id.messageLoading).getVisibility());
		assertEquals(View.GONE, cam.findViewById(R.id.disableLayout).getVisibility());
		assertNull(IDCardHolderCameraActivity.cardInfo.getName());
		assertFalse(cam.isFinishing());
	}

	/** The stored capture sizes are set; leaving lets the camera go and drops the photo under review; back, the preview runs. */
	@Test
	public void cameraLetsGoWhenLeftAndComesBack() {
		// Capture sizes saved beforehand must be applied to the camera: the preview width and
		// picture height are checked below.
		RuntimeEnvironment.getApplication().getSharedPreferences("HolderCameraActivity", 0).edit().putInt("preWidth", 1280)
				.putInt("preHeight", 960).putInt("picWidth", 1600).putInt("picHeight", 1200).commit();
		ActivityController<IDCardHolderCameraActivity> controller = Robolectric.buildActivity(IDCardHolderCameraActivity.class).setup();
		IDCardHolderCameraActivity cam = controller.get();
		SurfaceHolder holder = ((SurfaceView) cam.findViewById(R.id.holder_camera_surfaceViwe)).getHolder();
		cam.surfaceCreated(holder);
		cam.surfaceChanged(holder, PixelFormat.RGBA_8888, 1280, 960);
		Camera camera = IDCardHolderTool.mCamera;
		assertEquals(1280, camera.getParameters().getPreviewSize().width);
		assertEquals(1200, camera.getParameters().getPictureSize().height);
		cam.findViewById(R.id.holder_camera_light_on).performClick();
		// Flash on and a photo under review, so the test can check what survives leaving and
		// coming back.
		take(cam, camera);

		// Pausing, stopping and destroying the surface must release the camera.
		controller.pause().stop();
		cam.surfaceDestroyed(holder);
		assertTrue(shadowOf(camera).isReleased());
		// After returning, a new camera is in IDCardHolderTool.mCamera; it must preview with flash
		// still on while the earlier photo is gone from the image view.
		controller.restart().start().resume();
		cam.surfaceCreated(holder);
		cam.surfaceChanged(holder, PixelFormat.RGBA_8888, 1280, 960);
		assertTrue(shadowOf(IDCardHolderTool.mCamera).isPreviewing());
		assertEquals(Camera.Parameters.FLASH_MODE_ON, IDCardHolderTool.mCamera.getParameters().getFlashMode());
		assertNull(((ImageView) cam.findViewById(R.id.holder_camera_imageview)).getDrawable());
	}

	private static void take(IDCardHolderCameraActivity cam, Camera camera) {
		// The click only starts autofocus; the picture is taken once the shadow reports a
		// successful focus.
		cam.findViewById(R.id.holder_camera_takepic).performClick();
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
	}

	/** picks an item of the latest picker (SelectDialog) as the user taps it */
	private static void pick(String called) {
		// The dialog's ListView is found by type in its decor view, and items are matched by their
		// toString text.
		ListView items = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < items.getCount(); i++) {
			if (called.equals(items.getItemAtPosition(i).toString())) {
				// performItemClick with the row's own view, as a tap by the user would deliver it.
				items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
				return;
			}
		}
		throw new AssertionError(called + " not offered");
	}

	private static <V extends View> V find(View view, Class<V> type) {
		// Depth-first search that returns the first match, checking a view before its children, or
		// null when there is none.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			V found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static PassengerActivity checkInForm() {
		// type 0 opens a fresh check-in for room 101.
		return Robolectric.buildActivity(PassengerActivity.class,
				new Intent().putExtra("room", "101").putExtra("type", 0)).setup().get();
	}

	/** what the camera screen leaves after reading a card: cardInfo filled, the head photo saved at its image path */
	private static void giveCard(PassengerActivity pax, String name, String idcode) {
		// cardInfo is static and shared with the camera screen, so each call overwrites the values
		// left by the previous one.
		CardInfo card = IDCardHolderCameraActivity.cardInfo;
		card.setName(name);
		card.setSex("男");
		card.setFolk("汉族");
		card.setBirthDay("1990年01月01日");
		card.setAddress("北京市东城区东华门大街1号");
		card.setCardNum(idcode);
		// A plain grey 102 by 126 bitmap is enough to stand as the head photo.
		Bitmap head = Bitmap.createBitmap(102, 126, Bitmap.Config.ARGB_8888);
		head.eraseColor(Color.GRAY);
		card.setHeadBit(head);
		// The same file in the cache directory is rewritten on each call, as a JPEG at quality 20.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IDCardHolderCamera.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			head.compress(Bitmap.CompressFormat.JPEG, 20, out);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		card.setImagePath(file.getPath());
		// No data intent: the form reads everything from cardInfo.
		shadowOf(pax).callOnActivityResult(CAMERA_REQUEST, Activity.RESULT_OK, null);
	}

	private static String text(Activity activity, int id) {
		// Casts to TextView, so the id must belong to a TextView or a subclass such as EditText.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
