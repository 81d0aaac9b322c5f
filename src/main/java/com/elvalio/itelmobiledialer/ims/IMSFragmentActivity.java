/*
 * Three-page message screen: two IMSHistoryFragment lists and a StatusChangeFragment in a
 * ViewPager, switched by tab views. TabPageChangeListener shows or hides the edit button, which
 * toggles edit mode on the list of the current page. Both lists reload through their loaders on
 * resume and whenever a messageintent broadcast arrives.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.phonebook.TabPagerAdapter;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.util.Arrays;

/**
 * The messages tab: all conversations, the group conversations and the status page behind the
 * left, middle and right tabs, with the edit button of the two lists.
 */
public class IMSFragmentActivity extends FragmentActivity implements View.OnClickListener {
	IMSHistoryFragment firstTabFragment;
	IMSHistoryFragment secondTabFragment;
	TextView leftTab;
	TextView middleTab;
	TextView rightTab;
	private ViewPager pager;
	/**
	 * One instance for the activity's whole life, so onDestroy unregisters exactly what onCreate
	 * registered.
	 */
	private final BroadcastReceiver messageReceiver = new ConversationsReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ims_fragment_activity);
		leftTab = (TextView) findViewById(R.id.left_tab);
		middleTab = (TextView) findViewById(R.id.middle_tab);
		rightTab = (TextView) findViewById(R.id.right_tab);
		firstTabFragment = new IMSHistoryFragment();
		secondTabFragment = new IMSHistoryFragment();
		// the middle page lists groups only
		secondTabFragment.setArguments(new Bundle());
		pager = (ViewPager) findViewById(R.id.ims_pager);
		// Page order 0, 1, 2 matches the left, middle and right tabs in onClick.
		pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(),
				Arrays.asList(firstTabFragment, secondTabFragment, new StatusChangeFragment())));
		pager.setOnPageChangeListener(new TabPageChangeListener(this));
		// The launching intent may choose the first page through "page"; without it the
		// all-conversations list opens.
		pager.setCurrentItem(getIntent().getIntExtra("page", 0));
		// Local broadcasts stay inside this process; the receiver stays registered until
		// onDestroy, including while the activity is paused.
		LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,
				new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// read chats and new messages show when coming back from a chat
		reloadConversations();
	}

	@Override
	protected void onDestroy() {
		// Without this the broadcast manager would keep the receiver, and through it this
		// activity, alive after destruction.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		if (view == leftTab || view == middleTab || view == rightTab) {
			// Left, middle and right map to pages 0, 1 and 2. The edit button toggles the
			// all-conversations list on page 0 and the groups list otherwise; onRightTabSelected
			// hides it on page 2.
			pager.setCurrentItem(view == leftTab ? 0 : view == middleTab ? 1 : 2);
		} else if (view.getId() == R.id.delete_ims_log) {
			(pager.getCurrentItem() == 0 ? firstTabFragment : secondTabFragment).toggleEditMode();
		}
	}

	void onLeftOrMiddleTabSelected() {
		findViewById(R.id.delete_ims_log).setVisibility(View.VISIBLE);
	}

	void onRightTabSelected() {
		findViewById(R.id.delete_ims_log).setVisibility(View.GONE);
	}

	/** Reloads both lists; also when messages come or go. */
	void reloadConversations() {
		// A fragment whose historyAdapter is still null has not built its list yet and is skipped;
		// restarting loader 0 with the fragment as callbacks reruns its query.
		for (IMSHistoryFragment fragment : new IMSHistoryFragment[] { firstTabFragment, secondTabFragment }) {
			if (fragment.historyAdapter != null) {
				fragment.getLoaderManager().restartLoader(0, null, fragment);
			}
		}
	}
}
