package com.elvalio.itelmobiledialer.phonebook;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.ImsDatabaseHelper;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The phone book tab: its pages, a contact's details, the star and edit, a number's options. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {
	private PhoneBookContainerActivity activity;

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(standin.ContactsProvider.class, ContactsContract.AUTHORITY);
		ImsDatabaseHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).updatePresence("60123456702", "Bob Lim", 2, "in a meeting");
		activity = Robolectric.buildActivity(PhoneBookContainerActivity.class).setup().get();
	}

	@Test
	public void pagesListThePhoneBookAndTabsFollowThePager() throws Exception {
		assertEquals(3, pager().getAdapter().getCount());
		assertEquals("[Alice Tan, Chandra Devi]", rows(0).toString());
		tab(R.id.all_tab).performClick();
		assertEquals(2, pager().getCurrentItem());
		assertEquals("[Alice Tan, Bob Lim, Chandra Devi, Daniel Wong]", rows(2).toString());
		assertEquals(activity.getResources().getColor(R.color.white), tab(R.id.all_tab).getCurrentTextColor());
		assertEquals(activity.getResources().getColor(R.color.black), tab(R.id.favourites_tab).getCurrentTextColor());
		// Alice has a photo, Bob the placeholder
		assertTrue(shadowOf(((ImageView) row(2, 0).findViewById(R.id.item_image)).getDrawable()).getCreatedFromResId() != R.drawable.pic_phonebook_no_image);
		tab(R.id.subscribed_numbers_tab).performClick();
		assertEquals("[Bob Lim]", rows(1).toString());
		assertEquals("60123456702  in a meeting", ((TextView) row(1, 0).findViewById(R.id.item_detail)).getText().toString());
	}

	@Test
	public void tappingAContactShowsItsPhotoNameAndNumbers() throws Exception {
		tab(R.id.all_tab).performClick();
		View details = open(2, 0);
		assertEquals("Alice Tan", ((TextView) details.findViewById(R.id.display_name)).getText().toString());
		ListView numbers = (ListView) details.findViewById(R.id.phoneno);
		assertEquals(2, numbers.getCount());
		assertEquals("0387650001", numbers.getItemAtPosition(1));
		ImageView photo = (ImageView) details.findViewById(R.id.contact_image);
		assertTrue(shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.pic_phonebook_no_image);
		int height = photo.getHeight();
		// pulling the photo down shows more of it
		View scroll = details.findViewById(R.id.scrollView);
		long now = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 20, 0));
		for (int y = 60; y < 300; y += 40) {
			scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		assertTrue(photo.getLayoutParams().height > height);
	}

	@Test
	public void theStarFlipsTheFavouriteAndEditOpensTheEditor() throws Exception {
		tab(R.id.all_tab).performClick();
		View details = open(2, 1);
		details.findViewById(R.id.fav).performClick();
		assertTrue(ContactUtils.isFavourite(activity, "2"));
		assertEquals(android.R.drawable.btn_star_big_on, shadowOf(details.findViewById(R.id.fav).getBackground()).getCreatedFromResId());
		details.findViewById(R.id.edit).performClick();
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals("content://com.android.contacts/contacts/2", edit.getDataString());
		activity.onBackPressed();
		final ListView favourites = list(0);
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return favourites.getCount() == 3;
			}
		});
		assertEquals("[Alice Tan, Bob Lim, Chandra Devi]", rows(0).toString());
	}

	@Test
	public void aNumbersOptionsSendItsCommandAndBackClosesThemFirst() throws Exception {
		final List<String> sent = new ArrayList<String>();
		LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				sent.add(intent.getStringExtra("startcall"));
			}
		}, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
		View details = open(0, 0);
		ListView numbers = (ListView) details.findViewById(R.id.phoneno);
		View options = details.findViewById(R.id.show_options_layout);
		numbers.getAdapter().getView(0, null, numbers).performClick();
		assertEquals(View.VISIBLE, options.getVisibility());
		details.findViewById(R.id.call_button).performClick();
		idle();
		assertEquals("[60123456701]", sent.toString());
		assertEquals(View.GONE, options.getVisibility());
		numbers.getAdapter().getView(1, null, numbers).performClick();
		activity.onBackPressed();
		assertEquals(View.GONE, options.getVisibility());
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("showDetailsFragment") != null);
		activity.onBackPressed();
		idle();
		assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("showDetailsFragment"));
	}

	@Test
	public void outsideTheTabTheDetailsOpenFullScreenWhereDraggingRevealsThePhoto() throws Exception {
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		final ContactsFragment contacts = new ContactsFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, contacts).commit();
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return contacts.getListView().getCount() > 0;
			}
		});
		contacts.getListView().performItemClick(null, 0, 1);
		Intent intent = shadowOf(host).getNextStartedActivity();
		ShowDetailsActivity details = Robolectric.buildActivity(ShowDetailsActivity.class, intent).setup().get();
		assertEquals("Alice Tan", ((TextView) details.findViewById(R.id.display_name)).getText().toString());
		ImageView photo = (ImageView) details.findViewById(R.id.contact_image);
		int height = photo.getDrawable().getIntrinsicHeight();
		long now = SystemClock.uptimeMillis();
		details.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 100, 0));
		details.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 50, 200, 0));
		assertTrue(photo.getDrawable().getIntrinsicHeight() > height);
		// Back closes a number's options first; a choice closes the screen
		details.phoneList.getAdapter().getView(0, null, details.phoneList).performClick();
		details.onBackPressed();
		assertTrue(!details.isFinishing());
		details.phoneList.getAdapter().getView(0, null, details.phoneList).performClick();
		details.findViewById(R.id.sms_button).performClick();
		assertTrue(details.isFinishing());
	}

	private View open(int page, int position) throws Exception {
		ListView list = list(page);
		list.performItemClick(row(page, position), position, list.getItemIdAtPosition(position));
		idle();
		return activity.getSupportFragmentManager().findFragmentByTag("showDetailsFragment").getView();
	}

	private ViewPager pager() {
		return (ViewPager) activity.findViewById(R.id.viewPager);
	}

	private TextView tab(int id) {
		return (TextView) activity.findViewById(id);
	}

	private ListView list(final int page) throws Exception {
		idle();
		Fragment book = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		final ListFragment fragment = (ListFragment) book.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page);
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return fragment.getListAdapter().getCount() > 0;
			}
		});
		return fragment.getListView();
	}

	private View row(int page, int position) throws Exception {
		ListView list = list(page);
		return list.getAdapter().getView(position, null, list);
	}

	private List<String> rows(int page) throws Exception {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list(page).getCount(); i++) {
			names.add(((TextView) row(page, i).findViewById(R.id.item_name)).getText().toString());
		}
		return names;
	}

	static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		idle();
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
