package com.elvalio.itelmobiledialer.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.ImsDatabaseHelper;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.ContactsProvider;
import standin.VoipServer;

/** The call log tab's jobs, on the rows the dialer core stores (types 0 out, 1 in, 2 missed, 3 call-through). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class CallLogTest {
	private static final long DAY = 86400000L;
	private final ImsDatabaseHelper db = ImsDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
	private final long now = System.currentTimeMillis();

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		db.deleteAllCallLogs();
		SIPProvider.getInstance(RuntimeEnvironment.getApplication());
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static CallLogActivity start() {
		return Robolectric.buildActivity(CallLogActivity.class).setup().get();
	}

	private static ListView shown(ListView list, int rows) throws InterruptedException {
		waitFor(() -> list.getChildCount() == rows);
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int resId(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void listsCallsNewestFirstWithDayHeadersContactsTypesAndDurations() throws Exception {
		db.insertCallLog("555", 5, 2, now - 3 * DAY);
		db.insertCallLog("+60123456701", 3725, 1, now - DAY);
		db.insertCallLog("60199999999", 65, 3, now - 60000);
		db.insertCallLog("60123456702", 65, 0, now);
		ListView list = shown(start().allFragment.listView, 4);
		String[][] want = { { "Today", "Bob Lim", "60123456702", "01:05" }, { null, "60199999999", "Unknown", "1m 5s" },
				{ "Yesterday", "Alice Tan", "+60123456701", "1:02:05" },
				{ new java.text.SimpleDateFormat("dd, MMM yyyy").format(now - 3 * DAY), "555", "Unknown", "00:05" } };
		int[] icons = { android.R.drawable.sym_call_outgoing, R.drawable.outgoing_callthrough, android.R.drawable.sym_call_incoming,
				android.R.drawable.sym_call_missed };
		for (int i = 0; i < 4; i++) {
			View row = list.getChildAt(i);
			assertEquals(want[i][0] == null ? View.GONE : View.VISIBLE, row.findViewById(R.id.header_spec).getVisibility());
			if (want[i][0] != null)
				assertEquals(want[i][0], text(row, R.id.header));
			assertEquals(want[i][1], text(row, R.id.pcl_name));
			assertEquals(want[i][2], text(row, R.id.pcl_number));
			assertEquals(want[i][3], text(row, R.id.pcl_duration));
			assertEquals(icons[i], resId(row.findViewById(R.id.pcl_type)));
		}
		// Alice's photo from the phone book; the others the placeholder
		assertTrue(((ImageView) list.getChildAt(2).findViewById(R.id.contact_image)).getDrawable() instanceof BitmapDrawable);
		assertEquals(R.drawable.pic_phonebook_no_image,
				shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.contact_image)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aTapHandsTheNumberToTheDialerOrDialsItAndBackShowsTheDialer() throws Exception {
		VoipServer.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("username", "60111111111")
				.putString("password", "secret-me").commit();
		db.insertCallLog("60123456702", 5, 3, now);
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		waitFor(() -> SIPProvider.registered);
		TabHost tabs = root.getTabHost();
		tabs.setCurrentTabByTag("calllog");
		shadowOf(Looper.getMainLooper()).idle(); // the pager makes its pages on its first layout
		CallLogActivity log = (CallLogActivity) root.getLocalActivityManager().getActivity("calllog");
		shown(log.allFragment.listView, 1).getChildAt(0).findViewById(R.id.log_item).performClick();
		assertEquals("dialer", tabs.getCurrentTabTag());
		assertEquals("60123456702", ((TextView) root.getLocalActivityManager().getActivity("dialer").findViewById(R.id.number_field)).getText().toString());
		tabs.setCurrentTabByTag("calllog");
		assertTrue(log.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertEquals("dialer", tabs.getCurrentTabTag());
		tabs.setCurrentTabByTag("calllog");
		log.tabRight.performClick();
		shown(log.callThroughFragment.listView, 1).getChildAt(0).findViewById(R.id.log_item).performClick();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertTrue(call.getData().toString().endsWith("60123456702"));
	}

	@Test
	public void loadsPagesOf50AsTheLastRowShows() throws Exception {
		for (int i = 0; i < 60; i++)
			db.insertCallLog("600" + i, i, i % 3, now - i * 1000L);
		CallLogActivity a = start();
		ListView list = a.allFragment.listView;
		waitFor(() -> list.getCount() == 50);
		assertEquals("6000", text(list.getChildAt(0), R.id.pcl_name));
		list.setSelection(49);
		waitFor(() -> list.getCount() == 60);
		list.setSelection(59);
		waitFor(() -> a.allFragment.noMoreData);
		assertEquals("60059", text(list.getChildAt(list.getChildCount() - 1), R.id.pcl_name));
	}

	@Test
	public void threePagesWithTabsThatFollowThePagerOrOnePageWithTheTitle() throws Exception {
		CallLogActivity a = start();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.calllog_tabs).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.call_history).getVisibility());
		a.tabRight.performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(R.drawable.viewpager_tab_background_right_selected, resId(a.tabRight));
		assertEquals(R.drawable.viewpager_tab_background_left, resId(a.tabLeft));
		pager.setCurrentItem(1);
		assertEquals(R.drawable.viewpager_tab_background_middle_selected, resId(a.tabMiddle));

		SIPProvider sip = SIPProvider.getInstance();
		ReflectionHelpers.setField(sip, "CALLTHROUGH", false);
		try {
			a = start();
		} finally {
			ReflectionHelpers.setField(sip, "CALLTHROUGH", true);
		}
		assertEquals(1, ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.calllog_tabs).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.call_history).getVisibility());
	}

	@Test
	public void deleteButtonEditsThePageShownAndTheActionDeletesTheTickedRows() throws Exception {
		db.insertCallLog("111", 1, 0, now - 2000);
		db.insertCallLog("222", 2, 1, now - 1000);
		db.insertCallLog("333", 3, 2, now);
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		root.getTabHost().setCurrentTabByTag("calllog");
		shadowOf(Looper.getMainLooper()).idle();
		CallLogActivity a = (CallLogActivity) root.getLocalActivityManager().getActivity("calllog");
		shown(a.allFragment.listView, 3);
		// the tab left for a call-through, which is logged meanwhile, and entered again
		root.dialNumber("444");
		root.getTabHost().setCurrentTabByTag("calllog");
		shown(a.allFragment.listView, 4);
		a.tabMiddle.performClick();
		VoipCallLogFragment voip = a.voipFragment;
		ListView list = shown(voip.listView, 3);
		a.findViewById(R.id.delete_call_log).performClick();
		assertTrue(voip.editMode);
		assertFalse(a.allFragment.editMode);
		list.getChildAt(0).findViewById(R.id.item_select).performClick();
		list.getChildAt(2).findViewById(R.id.log_item).performClick(); // a tap ticks in edit mode
		voip.getView().findViewById(R.id.take_action).performClick();
		assertFalse(voip.editMode);
		waitFor(() -> list.getCount() == 1 && a.allFragment.listView.getCount() == 2);
		assertEquals("222", text(shown(list, 1).getChildAt(0), R.id.pcl_name));
	}

	@Test
	public void selectAllDeletesEveryCallAndTheContextMenuDeletesOne() throws Exception {
		for (int i = 0; i < 60; i++)
			db.insertCallLog("600" + i, i, 3, now - i * 1000L);
		CallLogActivity a = start();
		a.tabRight.performClick();
		CallLogListFragment page = a.callThroughFragment;
		ListView list = page.listView;
		waitFor(() -> list.getCount() == 50);
		list.getChildAt(1).findViewById(R.id.log_item).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu.getListView()).performItemClick(0);
		waitFor(() -> "6002".equals(text(list.getChildAt(1), R.id.pcl_name)));
		a.findViewById(R.id.delete_call_log).performClick();
		assertTrue(page.selectionMode);
		page.selectAllBox.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((android.widget.CheckBox) list.getChildAt(3).findViewById(R.id.item_select)).isChecked());
		page.getView().findViewById(R.id.take_action).performClick();
		waitFor(() -> list.getCount() == 0);
	}

	@Test
	public void leavingThePageLeavesEditModeAndAnEmptyPageHasNone() throws Exception {
		db.insertCallLog("111", 1, 0, now);
		CallLogActivity a = start();
		shown(a.allFragment.listView, 1);
		View delete = a.findViewById(R.id.delete_call_log);
		delete.performClick();
		assertTrue(a.allFragment.editMode);
		a.tabMiddle.performClick();
		for (int i = 0; i < 3; i++) { // the frames' draws, which the host leaves out, end the pager's scroll
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			((ViewPager) a.findViewById(R.id.viewPager)).computeScroll();
		}
		assertFalse(a.allFragment.editMode);
		delete.performClick();
		assertTrue(a.voipFragment.editMode);
		a.tabRight.performClick();
		assertFalse(a.voipFragment.editMode);
		assertEquals(android.R.drawable.ic_menu_delete, resId(delete));
		waitFor(() -> a.callThroughFragment.cursor != null);
		delete.performClick();
		assertFalse(a.callThroughFragment.selectionMode);
	}
}
