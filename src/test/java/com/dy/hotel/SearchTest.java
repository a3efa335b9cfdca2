/*
 * Drives the guest search under Robolectric against the desk that GuestDesk prepares. setUp opens
 * the desk, checks 张三 into room 101 with GuestDesk.ID1 and builds a fresh SearchActivity. Each
 * test fills that screen's fields and clicks submit, then follows the started intents by hand.
 * submit() polls until SearchActivity has started the next screen and builds SearchListActivity
 * from that intent. The two text() helpers read a TextView from a list row or from a whole screen.
 * The tests check rows, the empty text, the refusal toasts, and the extras passed on to
 * PassengerActivity.
 */
package com.dy.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.hotel.activity.MainActivity;
import com.dy.hotel.activity.PassengerActivity;
import com.dy.hotel.activity.SearchActivity;
import com.dy.hotel.activity.SearchListActivity;
import com.idcard.GlobalData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Search guests, SearchActivity → SearchListActivity → PassengerActivity. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * Rebuilt in setUp for every test, so field values and the intent queue from one test never
	 * reach another; submit() reads it too.
	 */
	private SearchActivity search;

	@Before
	public void setUp() {
		GuestDesk.open();
		GuestDesk.checkIn("101", "张三", GuestDesk.ID1, null, 0);
		search = Robolectric.setupActivity(SearchActivity.class);
	}

	/** A room number lists the guests staying there; a match opens that guest's stay. */
	@Test
	public void searchListsMatchesAndOpensTheStay() {
		// The search is submitted only after MainActivity has filled GlobalData.roomList with both
		// rooms.
		Robolectric.setupActivity(MainActivity.class);
		TestSupport.waitFor(() -> GlobalData.roomList.size() == 2);
		((EditText) search.findViewById(R.id.edit_search_num)).setText("101");
		// Only 张三 stays in 101, so exactly one row is expected.
		SearchListActivity list = submit();
		ListView rows = list.findViewById(R.id.listviewSearch);
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("101", text(row, R.id.itemSearchNum));
		assertEquals("张三", text(row, R.id.itemSearchName));
		assertEquals("男", text(row, R.id.itemSearchSex));
		// With at least one row, the empty-list text stays hidden.
		assertEquals(View.GONE, list.findViewById(R.id.text_searchlist_empty).getVisibility());

		// Position 0 and id 0 fire the list's item listener as a tap would, and the started intent
		// is then taken from the list screen's shadow.
		rows.performItemClick(row, 0, 0);
		Intent stay = shadowOf(list).getNextStartedActivity();
		assertEquals(PassengerActivity.class.getName(), stay.getComponent().getClassName());
		assertEquals("20000", stay.getStringExtra("unitPrice"));
		// PassengerActivity is built from that same intent, so it reads the extras the way the app
		// would, and its name and ID fields show the chosen guest.
		PassengerActivity pax = Robolectric.buildActivity(PassengerActivity.class, stay).setup().get();
		assertEquals("张三", text(pax, R.id.editPaxName));
		assertEquals(GuestDesk.ID1, text(pax, R.id.editPaxId));
	}

	/** Nothing entered and a bad ID number are refused before anything is sent. */
	@Test
	public void refusesNothingEnteredAndBadIdNumber() {
		// With every field blank, submit only toasts and starts nothing.
		search.findViewById(R.id.btn_search_submit).performClick();
		assertEquals("请至少输入一项查询条件", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.edit_search_id)).setText("110105199001010011");
		// An 18-character ID that the screen rejects gives a different toast. The assertNull below
		// covers both clicks, because neither started an activity.
		search.findViewById(R.id.btn_search_submit).performClick();
		assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	/** The sex picked (sent as its code) and the ID number must both match; no match shows the empty text. */
	@Test
	public void sexAndIdNumberMatchOrShowEmptyText() {
		// A second guest is added so the ID search has to pick one stay out of two.
		GuestDesk.checkIn("102", "李四", GuestDesk.ID3, null, 0);
		((EditText) search.findViewById(R.id.edit_search_id)).setText(GuestDesk.ID3);
		// Tapping the sex text opens an AlertDialog. Item 0 sets the text to 男, which matches 李四,
		// so the search finds that row.
		search.findViewById(R.id.text_search_sex).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		assertEquals("男", text(search, R.id.text_search_sex));
		ListView rows = submit().findViewById(R.id.listviewSearch);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("李四", text(rows.getAdapter().getView(0, null, rows), R.id.itemSearchName));

		// Item 1 picks the other sex with the same ID number. Nothing matches, so the list gets no
		// adapter and the empty text is shown.
		search.findViewById(R.id.text_search_sex).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		SearchListActivity none = submit();
		assertEquals(View.VISIBLE, none.findViewById(R.id.text_searchlist_empty).getVisibility());
		assertNull(((ListView) none.findViewById(R.id.listviewSearch)).getAdapter());
	}

	/**
	 * The started intent is kept in a one-element array, because a lambda cannot assign a local
	 * variable. getNextStartedActivity also removes the intent from the queue, so the one it
	 * returns has to be kept. setup() takes the list screen through create, start and resume
	 * before the tests read it.
	 */
	private SearchListActivity submit() {
		search.findViewById(R.id.btn_search_submit).performClick();
		Intent[] next = new Intent[1];
		TestSupport.waitFor(() -> (next[0] = shadowOf(search).getNextStartedActivity()) != null);
		assertEquals(SearchListActivity.class.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(SearchListActivity.class, next[0]).setup().get();
	}

	/**
	 * Separate overloads for a View and an Activity; both cast the found view to TextView and
	 * return its text as a String.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
