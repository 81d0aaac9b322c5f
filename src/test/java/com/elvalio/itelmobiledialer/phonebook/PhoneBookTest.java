/*
 * Robolectric tests that drive the phone book tab inside RootActivity. setUp resets the shared SIP
 * provider and broadcast manager, starts VoipServer, registers ContactsProvider, stores one
 * presence and a login, then selects the "phonebook" tab and keeps its PhoneBookContainerActivity.
 * The helpers list, row and rows find a pager page's ListFragment by the tag FragmentPagerAdapter
 * gives it ("android:switcher:" + pager id + ":" + page) and build fresh row views through its
 * adapter. open taps a row and returns the view of the fragment tagged "showDetailsFragment".
 * Lists and presence fill in off the main thread, so waitFor alternates idling the main looper
 * with sleeping until its condition holds.
 */
package com.elvalio.itelmobiledialer.phonebook;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.ImsDatabaseHelper;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.ContactsProvider;
import standin.SipUser;
import standin.VoipServer;

/** The phone book tab: its pages, a contact's details, the star and edit, a number's options. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {
	/**
	 * The tab host's activity, used to switch tabs and to check which tab is current once Back
	 * leaves the phone book.
	 */
	private RootActivity root;
	/**
	 * The phone book tab's embedded activity; every lookup of pages, tabs and the details fragment
	 * goes through its views and its support fragment manager.
	 */
	private PhoneBookContainerActivity activity;

	@Before
	public void setUp() throws Exception {
		// the provider and the broadcast manager outlive a test: end its call, drop its screens' receivers
		if (SIPProvider.getInstance() != null) {
			SIPProvider.getInstance().reject();
		}
		// With the cached instance nulled, the next getInstance builds a new, empty manager.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		VoipServer.start();
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		Context app = RuntimeEnvironment.getApplication();
		// Stored before any screen reads it, so the subscribed-numbers page shows this number's
		// status message in its detail line.
		ImsDatabaseHelper.getInstance(app).updatePresence("60123456702", "Bob Lim", 2, "in a meeting");
		// The login must be committed before RootActivity is built, because the dialer reads it at
		// start to register.
		app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("username", "60111111111").putString("password", "secret-me").commit();
		root = Robolectric.buildActivity(RootActivity.class).setup().get();
		root.getTabHost().setCurrentTabByTag("phonebook");
		// The cast holds only while the "phonebook" tab hosts a PhoneBookContainerActivity.
		activity = (PhoneBookContainerActivity) root.getLocalActivityManager().getActivity("phonebook");
	}

	@Test
	public void pagesListThePhoneBookAndTabsFollowThePager() throws Exception {
		// Three pages: page 0 is favourites, page 1 the subscribed numbers, page 2 all contacts,
		// as the tab clicks below show.
		assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
		assertEquals("[Alice Tan, Chandra Devi]", rows(0).toString());
		tab(R.id.all_tab).performClick();
		assertEquals("[Alice Tan, Bob Lim, Chandra Devi, Daniel Wong]", rows(2).toString());
		// The selected tab's text turns white and the others stay black.
		assertEquals(activity.getResources().getColor(R.color.white), tab(R.id.all_tab).getCurrentTextColor());
		assertEquals(activity.getResources().getColor(R.color.black), tab(R.id.favourites_tab).getCurrentTextColor());
		// Alice has a photo, not the placeholder
		assertTrue(shadowOf(((ImageView) row(2, 0).findViewById(R.id.item_image)).getDrawable()).getCreatedFromResId() != R.drawable.pic_phonebook_no_image);
		tab(R.id.subscribed_numbers_tab).performClick();
		assertEquals("[Bob Lim]", rows(1).toString());
		// The detail line is the number, two spaces, then the presence message stored in setUp.
		assertEquals("60123456702  in a meeting", ((TextView) row(1, 0).findViewById(R.id.item_detail)).getText().toString());
		// a presence that comes while the page shows
		new SipUser("60123456702", "secret-bob").publish("away", "back at two");
		ListView im = list(1);
		// A new row is built on each poll, because a row view made earlier keeps its old text.
		waitFor(() -> ((TextView) im.getAdapter().getView(0, null, im).findViewById(R.id.item_detail)).getText().toString().endsWith("back at two"));
	}

	@Test
	public void tappingAContactShowsItsPhotoNameAndNumbers() throws Exception {
		tab(R.id.all_tab).performClick();
		// Page 2, row 0: the first contact on the all-contacts page.
		View details = open(2, 0);
		assertEquals("Alice Tan", ((TextView) details.findViewById(R.id.display_name)).getText().toString());
		ListView numbers = (ListView) details.findViewById(R.id.phoneno);
		assertEquals(2, numbers.getCount());
		// The numbers adapter holds plain strings; position 1 is the contact's second number.
		assertEquals("0387650001", numbers.getItemAtPosition(1));
		ImageView photo = (ImageView) details.findViewById(R.id.contact_image);
		assertTrue(shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.pic_phonebook_no_image);
		// Taken before the drag so it can be compared with the layout height afterwards.
		int height = photo.getHeight();
		// pulling the photo down shows more of it
		View scroll = details.findViewById(R.id.scrollView);
		long now = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 20, 0));
		// Six moves, at y = 60, 100, … 260, each further below the down at y = 20.
		for (int y = 60; y < 300; y += 40) {
			scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		assertTrue(photo.getLayoutParams().height > height);
	}

	@Test
	public void theStarFlipsTheFavouriteAndEditOpensTheEditor() throws Exception {
		tab(R.id.all_tab).performClick();
		// Row 1 of the all-contacts page is the contact with id "2" in ContactsProvider.
		View details = open(2, 1);
		// One click turns a non-favourite into a favourite, and the button's background switches
		// to btn_star_big_on.
		details.findViewById(R.id.fav).performClick();
		assertTrue(ContactUtils.isFavourite(activity, "2"));
		assertEquals(android.R.drawable.btn_star_big_on, shadowOf(details.findViewById(R.id.fav).getBackground()).getCreatedFromResId());
		details.findViewById(R.id.edit).performClick();
		// The edit intent must be taken now, because started() pops each intent from the
		// application's queue once.
		Intent edit = started();
		assertEquals(Intent.ACTION_EDIT + " content://com.android.contacts/contacts/2", edit.getAction() + " " + edit.getData());
		// Back closes the details so the favourites tab can be used.
		activity.onBackPressed();
		tab(R.id.favourites_tab).performClick();
		ListView favourites = list(0);
		// The favourites page reloads asynchronously; its count goes from two to three once the
		// new favourite arrives.
		waitFor(() -> favourites.getCount() == 3);
		assertEquals("[Alice Tan, Bob Lim, Chandra Devi]", rows(0).toString());
	}

	@Test
	public void aNumbersCallSmsAndImReachTheDialerAndBackStepsOutToIt() throws Exception {
		// Registration must finish before the number options hand anything to the dialer.
		waitFor(() -> SIPProvider.registered);
		View details = open(0, 0);
		ListView numbers = (ListView) details.findViewById(R.id.phoneno);
		View options = details.findViewById(R.id.show_options_layout);
		// Number 0, call option: the dialer gets "from_dialer" = "outgoing" and the number as
		// extras.
		Intent call = choose(numbers, 0, R.id.call_button);
		assertEquals("outgoing 60123456701", call.getStringExtra("from_dialer") + " " + call.getStringExtra("number"));
		// Choosing any option hides the options again.
		assertEquals(View.GONE, options.getVisibility());
		assertEquals("smsto:0387650001", choose(numbers, 1, R.id.sms_button).getDataString());
		assertEquals("60123456701", choose(numbers, 0, R.id.ims_button).getStringExtra("number"));
		// Back closes the options, then the details, then shows the dialer
		numbers.getAdapter().getView(1, null, numbers).performClick();
		activity.onBackPressed();
		assertEquals(View.GONE, options.getVisibility());
		activity.onBackPressed();
		idle();
		// findFragmentByTag gives null once the second Back and idle have removed the details.
		assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("showDetailsFragment"));
		activity.onBackPressed();
		// With no details left, Back switches RootActivity's tab host to the dialer.
		assertEquals("dialer", root.getTabHost().getCurrentTabTag());
	}

	@Test
	public void outsideTheTabTheDetailsOpenFullScreenWhereDraggingRevealsThePhoto() throws Exception {
		// A bare FragmentActivity hosts ContactsFragment outside the tab container, so a click
		// starts ShowDetailsActivity instead of adding a fragment.
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		final ContactsFragment contacts = new ContactsFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, contacts).commit();
		waitFor(() -> contacts.getListView().getCount() > 0);
		contacts.getListView().performItemClick(null, 0, 1);
		// Robolectric only records the start, so the details screen is built from the recorded
		// intent.
		ShowDetailsActivity details = Robolectric.buildActivity(ShowDetailsActivity.class, started()).setup().get();
		assertEquals("Alice Tan", ((TextView) details.findViewById(R.id.display_name)).getText().toString());
		ImageView photo = (ImageView) details.findViewById(R.id.contact_image);
		// Here the drag must grow the drawable's intrinsic height, not the layout height that is
		// checked inside the tab.
		int height = photo.getDrawable().getIntrinsicHeight();
		long now = SystemClock.uptimeMillis();
		details.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 100, 0));
		details.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 50, 200, 0));
		assertTrue(photo.getDrawable().getIntrinsicHeight() > height);
		// Back closes a number's options first; a choice closes the screen
		details.phoneList.getAdapter().getView(0, null, details.phoneList).performClick();
		details.onBackPressed();
		// The first Back only closes the options that are open.
		assertTrue(!details.isFinishing());
		details.phoneList.getAdapter().getView(0, null, details.phoneList).performClick();
		details.findViewById(R.id.sms_button).performClick();
		assertTrue(details.isFinishing());
	}

	/** Taps a number, then one of its options; gives what the dialer started. */
	private static Intent choose(ListView numbers, int position, int option) {
		// Tapping a fresh row view for the position opens that number's options.
		numbers.getAdapter().getView(position, null, numbers).performClick();
		((View) numbers.getParent().getParent()).findViewById(option).performClick();
		idle();
		return started();
	}

	private static Intent started() {
		// getNextStartedActivity removes the intent it returns, or gives null when nothing was
		// started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private View open(int page, int position) throws Exception {
		ListView list = list(page);
		// It passes the row view, the position and the adapter's item id, as a real tap would.
		list.performItemClick(row(page, position), position, list.getItemIdAtPosition(position));
		idle();
		// With no details fragment showing, findFragmentByTag gives null and this call throws,
		// failing the test.
		return activity.getSupportFragmentManager().findFragmentByTag("showDetailsFragment").getView();
	}

	private TextView tab(int id) {
		return (TextView) activity.findViewById(id);
	}

	private ListView list(int page) throws Exception {
		// A one-element array lets the lambda hand back the fragment it found, since captured
		// locals must be effectively final.
		ListFragment[] fragment = new ListFragment[1];
		// The loop waits until the page fragment exists in the container fragment's child manager
		// and its adapter has rows, so an empty page times out.
		waitFor(() -> (fragment[0] = (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
				.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page)) != null
				&& fragment[0].getListAdapter().getCount() > 0);
		return fragment[0].getListView();
	}

	private View row(int page, int position) throws Exception {
		ListView list = list(page);
		// A null convertView makes the adapter inflate a new row that shows the current data.
		return list.getAdapter().getView(position, null, list);
	}

	private List<String> rows(int page) throws Exception {
		List<String> names = new ArrayList<String>();
		// list(page) runs again on each round, waiting again and rereading the count.
		for (int i = 0; i < list(page).getCount(); i++) {
			names.add(((TextView) row(page, i).findViewById(R.id.item_name)).getText().toString());
		}
		return names;
	}

	private static void idle() {
		// idle runs every task due now without moving the looper clock.
		shadowOf(getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier done) throws Exception {
		// At most 300 rounds, each 10 ms of looper time plus a 10 ms sleep, so about three seconds
		// of real time pass before the final check.
		for (int i = 0; i < 300; i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		// After the last round the condition is checked once more, and the assert reports a
		// timeout as a failure.
		assertTrue(done.getAsBoolean());
	}
}
