/*
 * Exercises the room management screens under Robolectric: adding single rooms and batches,
 * viewing, modifying and deleting a room from the main board, and pricing by room type. Each
 * outcome is checked against the list the backend returns for Methods.GETROOMS. Board actions go
 * through the settings popup or the grid's long-press listener, followed by the list dialog that
 * opens next. The AddActivity started from there is rebuilt from the recorded intent. After a
 * submit, submitted() replays RESULT_OK into the board and waits until the grid shows the same
 * rooms as the backend, in the same order.
 */
package com.dy.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dialog.UpdateAllRoomPriceDialog;
import com.dy.hotel.activity.AddActivity;
import com.dy.hotel.activity.MainActivity;
import com.dy.hotel.activity.ModifyRoomPriceActivity;
import com.dy.hotel.activity.RoomTypeActivity;
import com.dy.hotel.service.HotelService;
import com.dy.hotel.service.entity.Methods;
import com.dy.hotel.service.entity.Room;
import com.idcard.GlobalData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Add rooms, a room's details, modification and deletion, room prices by type; UpdateAllRoomPriceDialog. */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

	/** From the board's settings, one room, then a batch of 11 numbers; both appear on the board. */
	@Test
	public void addOneRoomAndBatch() {
		// The final count of 12 is the one added room plus 301 to 311 inclusive, so this test
		// starts from a board with no rooms.
		TestSupport.login();
		MainActivity board = board();
		AddActivity add = addFromBoard(board);
		assertEquals("添加房间", text(add, R.id.textRoomTitle));
		type(add, R.id.editRoomNum, "201");
		type(add, R.id.editRoomBed, "2");
		type(add, R.id.editRoomPhone, "8201");
		// Type list position 1 stores roomtype "2", and position 4, used for the batch, stores
		// "8".
		pickType(add, R.id.textRoomType, 1);
		assertEquals("双人房", text(add, R.id.textRoomType));
		submitted(board, add);

		add = addFromBoard(board);
		((CheckBox) add.findViewById(R.id.checkRoomForm)).setChecked(true);
		// Begin and end are both included, so 301 to 311 adds eleven rooms.
		type(add, R.id.editRoomBegin, "301");
		type(add, R.id.editRoomEnd, "311");
		pickType(add, R.id.textRoomBatchType, 4);
		submitted(board, add);
		// The backend order puts 201 first and 311 last.
		List<Room> rooms = rooms();
		assertEquals(12, rooms.size());
		assertEquals("201", rooms.get(0).getRoomno());
		assertEquals("2", rooms.get(0).getRoomtype());
		assertEquals("8201", rooms.get(0).getRoomtel());
		assertEquals("311", rooms.get(11).getRoomno());
		assertEquals("8", rooms.get(11).getRoomtype());
	}

	/** Long press on the board: details read-only, modify sends UPDATEROOM, delete of an empty room DELROOM. */
	@Test
	public void roomDetailsModifyDelete() {
		// As the assertions show, the board here holds rooms 101 and 102, at grid positions 0 and
		// 1.
		GuestDesk.open();
		MainActivity board = board();
		// Operation 2 opens the details form for 102 with its fields disabled and the submit
		// button hidden.
		AddActivity info = fromLongPress(board, 1, 2);
		assertEquals("房间详情", text(info, R.id.textRoomTitle));
		assertEquals("102", text(info, R.id.editRoomNum));
		assertEquals("单人房", text(info, R.id.textRoomType));
		assertFalse(info.findViewById(R.id.editRoomBed).isEnabled());
		assertFalse(info.findViewById(R.id.editRoomPhone).isEnabled());
		assertFalse(info.findViewById(R.id.btnRoomSubmit).isShown());

		// Operation 0 opens the modify form: the room number is locked, while bed count, phone and
		// type can change.
		AddActivity modify = fromLongPress(board, 1, 0);
		assertEquals("修改房间", text(modify, R.id.textRoomTitle));
		assertFalse(modify.findViewById(R.id.editRoomNum).isEnabled());
		type(modify, R.id.editRoomBed, "3");
		type(modify, R.id.editRoomPhone, "8102");
		pickType(modify, R.id.textRoomType, 4);
		submitted(board, modify);
		Room changed = rooms().get(1);
		assertEquals("3", changed.getBednum());
		assertEquals("8102", changed.getRoomtel());
		assertEquals("8", changed.getRoomtype());

		// Operation 1 deletes the empty room 102 after its confirm button, leaving one tile, room
		// 101.
		longPress(board, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm).performClick();
		GridView grid = board.findViewById(R.id.grid_main_room);
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals("成功删除房间", ShadowToast.getTextOfLatestToast());
		assertEquals("101", rooms().get(0).getRoomno());
	}

	/** Incomplete form, existing number, reversed and too wide ranges refused; an occupied room is not deleted. */
	@Test
	public void roomRefusals() {
		GuestDesk.open();
		// With a guest in 101, its delete is refused with a toast and the room stays.
		GuestDesk.checkIn("101", "张三", GuestDesk.ID1, null, 0);
		MainActivity board = board();
		longPress(board, 0, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm).performClick();
		assertEquals("入住旅客退宿后才能删除该房间！", ShadowToast.getTextOfLatestToast());

		// The form has no room type yet, so the first submit is refused. Once a type is picked,
		// number 101 collides with an existing room.
		AddActivity add = addFromBoard(board);
		type(add, R.id.editRoomNum, "103");
		type(add, R.id.editRoomBed, "1");
		type(add, R.id.editRoomPhone, "1");
		refused(add, "请完善房间信息");
		pickType(add, R.id.textRoomType, 0);
		type(add, R.id.editRoomNum, "101");
		refused(add, "房间已存在");
		((CheckBox) add.findViewById(R.id.checkRoomForm)).setChecked(true);
		// 100 to 105 overlaps 101 and 102, 110 to 105 is reversed, and 110 to 121 exceeds the
		// batch limit. Each is refused in turn and nothing is added.
		pickType(add, R.id.textRoomBatchType, 0);
		String[][] ranges = { { "100", "105", "房间已存在" }, { "110", "105", "房号大小错误" },
				{ "110", "121", "批量最多添加10个房间" } };
		for (String[] r : ranges) {
			type(add, R.id.editRoomBegin, r[0]);
			type(add, R.id.editRoomEnd, r[1]);
			refused(add, r[2]);
		}
		assertEquals(2, rooms().size());
	}

	/** One tile per room type present with icon, name and price; a new price reaches every room of the type. */
	@Test
	public void roomPricesByType() {
		GuestDesk.open();
		// Two type-2 rooms go straight to the service, so the type screen shows two tiles. After
		// the board loads, the global room list holds all four rooms.
		HotelService.startService(Methods.ADDROOM, Arrays.asList(new Room().setRoomno("201").setRoomtype("2"),
				new Room().setRoomno("202").setRoomtype("2")));
		board();
		RoomTypeActivity types = Robolectric.setupActivity(RoomTypeActivity.class);
		GridView grid = types.findViewById(R.id.grid_type_room);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(4, GlobalData.roomList.size());
		TextView single = grid.getAdapter().getView(0, null, grid).findViewById(R.id.text_item_roomtype);
		assertEquals("单人房", single.getText().toString());
		// The icon is the top compound drawable, index 1.
		assertEquals(R.drawable.room1, shadowOf(single.getCompoundDrawables()[1]).getCreatedFromResId());
		android.view.View tile = grid.getAdapter().getView(1, null, grid);
		// The new type-2 rooms carry no price, so their tile shows ￥0.00.
		assertEquals("￥0.00", ((TextView) tile.findViewById(R.id.text_roomType_price)).getText().toString());

		// 150.5 is stored as 15050 for every type-2 room and shows as ￥150.50 once the result is
		// replayed, while the other rooms keep 20000.
		tile.performClick();
		Intent intent = shadowOf(types).getNextStartedActivityForResult().intent;
		ModifyRoomPriceActivity price = Robolectric.buildActivity(ModifyRoomPriceActivity.class, intent).setup().get();
		assertEquals("双人房房价修改", text(price, R.id.txt_modifyPrice_title));
		type(price, R.id.edt_modifyPrice, "150.5");
		price.findViewById(R.id.btn_modifySubmit).performClick();
		TestSupport.waitFor(price::isFinishing);
		shadowOf(types).receiveResult(intent, shadowOf(price).getResultCode(), null);
		tile = grid.getAdapter().getView(1, null, grid);
		assertEquals("￥150.50", ((TextView) tile.findViewById(R.id.text_roomType_price)).getText().toString());
		for (Room r : rooms()) {
			assertEquals("2".equals(r.getRoomtype()) ? "15050" : "20000", r.getUnitprice());
		}
	}

	/** A room is known by its number, whatever its case or type, in hash sets too. */
	@Test
	public void roomsEqualByNumberInHashSets() {
		// a1 and A1 with different types collapse into one set entry.
		assertEquals(1, new HashSet<Room>(Arrays.asList(new Room().setRoomno("a1").setRoomtype("1"),
				new Room().setRoomno("A1").setRoomtype("2"))).size());
	}

	/** UpdateAllRoomPriceDialog asks about every room of the type; yes answers "0", no "1". */
	@Test
	public void updateAllRoomPriceDialogAnswers() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		List<String> answers = new ArrayList<String>();
		// Each click closes the dialog, so a fresh one is built for each button. Sure answers "0"
		// and cancel "1", in that order.
		for (int button : new int[] { R.id.btnUpdateSure, R.id.btnUpdateCancel }) {
			UpdateAllRoomPriceDialog dialog = new UpdateAllRoomPriceDialog(activity, "双人房", "150.50");
			dialog.setDiassListenner(answers::add);
			assertEquals("是否将所有的双人房的单价都修改为150.50元?",
					((TextView) dialog.findViewById(R.id.updateRoomPrice_detail)).getText().toString());
			dialog.findViewById(button).performClick();
			assertFalse(dialog.isShowing());
		}
		assertEquals(Arrays.asList("0", "1"), answers);
	}

	/** the board as the app opens it, its rooms loaded */
	private static MainActivity board() {
		MainActivity board = Robolectric.setupActivity(MainActivity.class);
		// The grid's adapter is set only after the rooms finish loading in the background.
		TestSupport.waitFor(() -> ((GridView) board.findViewById(R.id.grid_main_room)).getAdapter() != null);
		return board;
	}

	/** the rooms as the backend has them, in the board's order */
	@SuppressWarnings("unchecked")
	private static List<Room> rooms() {
		// GETROOMS returns a Bundle whose "result" entry is the room list.
		return (List<Room>) HotelService.startService(Methods.GETROOMS, null).getSerializable("result");
	}

	private static AddActivity addFromBoard(MainActivity board) {
		// The add item lives in the settings popup, found as the application's latest popup
		// window.
		board.findViewById(R.id.btn_main_setting).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.add_setting).performClick();
		return Robolectric.buildActivity(AddActivity.class, shadowOf(board).getNextStartedActivity()).setup().get();
	}

	/** long press on the board's room, then the operation (0 modify, 1 delete, 2 details) */
	private static void longPress(MainActivity board, int room, int operation) {
		GridView grid = board.findViewById(R.id.grid_main_room);
		// The listener is called directly with a null view; the room index serves as both position
		// and id.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, room, room);
		choose(operation);
	}

	private static AddActivity fromLongPress(MainActivity board, int room, int operation) {
		longPress(board, room, operation);
		return Robolectric.buildActivity(AddActivity.class, shadowOf(board).getNextStartedActivity()).setup().get();
	}

	/** clicks an item of the latest list dialog */
	private static void choose(int position) {
		// The click passes the adapter's own view for that row, as a real tap would.
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.sweet_list);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static void pickType(AddActivity add, int field, int position) {
		add.findViewById(field).performClick();
		choose(position);
	}

	/** submits the form; it closes with RESULT_OK and the board, given the result, shows the rooms again */
	private static void submitted(MainActivity board, AddActivity add) {
		// Submitting must finish the form with RESULT_OK. The test then replays that result into
		// the board and waits for the grid to catch up with the backend.
		add.findViewById(R.id.btnRoomSubmit).performClick();
		TestSupport.waitFor(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		shadowOf(board).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
		GridView grid = board.findViewById(R.id.grid_main_room);
		// Both sides are compared as List toString output, so order and each room's toString must
		// match.
		TestSupport.waitFor(() -> shown(grid).equals(rooms().toString()));
	}

	private static String shown(GridView grid) {
		// Items are gathered into a List so that its toString formats them exactly as rooms()
		// does.
		List<Object> rooms = new ArrayList<Object>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			rooms.add(grid.getAdapter().getItem(i));
		}
		return rooms.toString();
	}

	private static void refused(AddActivity add, String error) {
		// A refused submit shows the given toast and leaves the form open for the next attempt.
		add.findViewById(R.id.btnRoomSubmit).performClick();
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
