/*
 * Hosts the call log screen as a ViewPager of fragments. onCreate always adds the all-calls page.
 * It adds the VoIP and call-through pages only when SIPProvider reports both VOIP and CALLTHROUGH,
 * so the pager holds one page or three. With one page a plain title is shown and the tabs stay
 * hidden; with three, the tabs appear with the left one selected and a page listener follows
 * swipes. The delete button forwards to the current page's fragment to enter or leave its edit or
 * selection mode.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.util.ArrayList;

public class CallLogActivity extends FragmentActivity implements View.OnClickListener {

	TextView tabLeft;
	TextView tabMiddle;
	TextView tabRight;
	private Button deleteButton;
	private ViewPager viewPager;
	private android.support.v4.app.FragmentPagerAdapter pagerAdapter;
	VoipCallLogFragment voipFragment = null;
	CallLogListFragment callThroughFragment = null;
	CallLogFragment allFragment = null;
	/**
	 * Page order follows insertion order (0 all, 1 VoIP, 2 call-through), matching the indices
	 * used in onClick.
	 */
	ArrayList fragments = new ArrayList();

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.calllog_activity_layout);

		tabLeft = (TextView) findViewById(R.id.all_tab);
		tabMiddle = (TextView) findViewById(R.id.voip_call_tab);
		tabRight = (TextView) findViewById(R.id.access_number_tab);
		deleteButton = (Button) findViewById(R.id.delete_call_log);
		deleteButton.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.viewPager);

		allFragment = new CallLogFragment();
		fragments.add(allFragment);

		// Both checks use the same condition, so either both extra pages are added or neither.
		if (SIPProvider.getInstance().VOIP && SIPProvider.getInstance().CALLTHROUGH) {
			voipFragment = new VoipCallLogFragment();
			fragments.add(voipFragment);
		}
		if (SIPProvider.getInstance().VOIP && SIPProvider.getInstance().CALLTHROUGH) {
			callThroughFragment = new CallLogListFragment();
			fragments.add(callThroughFragment);
		}

		pagerAdapter = new CallLogPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);

		if (fragments.size() == 1) {
			findViewById(R.id.call_history).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.calllog_tabs).setVisibility(View.VISIBLE);
			tabLeft.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
			tabLeft.setTextColor(getResources().getColor(R.color.white));
		}

		// Without both flags, the tabs are hidden again.
		if (SIPProvider.getInstance().VOIP && SIPProvider.getInstance().CALLTHROUGH)
			viewPager.setOnPageChangeListener(new CallLogPageListener(this));
		else {
			findViewById(R.id.calllog_tabs).setVisibility(View.GONE);
		}
	}

	protected void onResume() {
		// ActivityTracker is told before super.onResume runs.
		ActivityTracker.getInstance(this).onActivityResumed();
		super.onResume();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.all_tab:
			viewPager.setCurrentItem(0);
			break;

		case R.id.voip_call_tab:
			viewPager.setCurrentItem(1);
			break;

		case R.id.access_number_tab:
			viewPager.setCurrentItem(2);
			break;

		case R.id.delete_call_log:
			// Page 1 is VoIP; any higher page is call-through, which uses selection mode instead
			// of edit mode.
			int currentPage = viewPager.getCurrentItem();
			if (currentPage == 0) {
				if (allFragment != null)
					allFragment.toggleEditMode();
				else
					voipFragment.toggleEditMode();
			} else if (currentPage == 1) {
				voipFragment.toggleEditMode();
			} else {
				callThroughFragment.toggleSelectionMode();
			}
			break;

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handed to the parent, which must be a RootActivity.
		// All other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((RootActivity) getParent()).onBackKeyPressed();
			return true;
		}
		return false;
	}
}
