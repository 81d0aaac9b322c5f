/*
 * Builds the app's tab host and routes numbers picked in other tabs into the dialer tab. Each tab
 * hosts an activity started from an intent and is known by a tag. The "dialer" tag is also used to
 * look up the running dialer activity through the local activity manager, so the methods that call
 * into it depend on that tab. On a launch with no stored username, a sign-up screen is started on
 * top.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TabHost;

import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.ims.IMSFragmentActivity;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookContainerActivity;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

/** The launcher: a tab host whose tabs are the app's main screens, the dialer first. */
public class RootActivity extends TabActivity
{
	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root);
		tabHost = getTabHost();
		// one line a tab, in the order they show
		addTab("dialer", R.string.tab_dialer, ITelMobileDialerGUI.class);
		addTab("calllog", R.string.tab_calllog, CallLogActivity.class);
		addTab("phonebook", R.string.tab_phonebook, PhoneBookContainerActivity.class);
		// The messages tab is added only when this resource flag is set, so the later tabs shift
		// by one when it is off.
		if (getResources().getBoolean(R.bool.feature_im))
			addTab("messages", R.string.tab_messages, IMSFragmentActivity.class);
		addTab("more", R.string.tab_more, MorePageActivity.class);
		// with no account stored the app opens sign-up
		if (!getSharedPreferences("MobileDialer", MODE_PRIVATE).contains("username"))
			startActivity(new Intent(this, getResources().getBoolean(R.bool.feature_signup_reads_sms) ? SignupActivity.class : SignupActivityWithSMS.class));
	}

	/**
	 * The tab's content is an intent for the screen class, and the tab host starts and keeps that
	 * activity.
	 */
	private void addTab(String tag, int label, Class screen)
	{
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(label)).setContent(new Intent(this, screen)));
	}

	public void showDialer()
	{
		tabHost.setCurrentTabByTag("dialer");
		// an open details screen steps back
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.elvalio.dialer.dialpad_intent_filter"));
	}

	/** A number picked in another tab goes into the dialer's number field. */
	public void onNumberSelected(String number)
	{
		// Switching to the dialer tab first makes the tab host start its activity if needed, so
		// getActivity finds it.
		showDialer();
		((ITelMobileDialerGUI) getLocalActivityManager().getActivity("dialer")).setNumber(number);
	}

	/** A number picked on the access-number page is called through the access number at once. */
	public void dialNumber(String number)
	{
		// Fills the number field and shows the dialer before callThrough places the call.
		onNumberSelected(number);
		((ITelMobileDialerGUI) getLocalActivityManager().getActivity("dialer")).callThrough(number);
	}

	/** Back in another tab returns to the dialer; in the dialer it leaves. */
	public void onBackKeyPressed()
	{
		// Back in any tab other than the dialer, including messages or more, returns to the dialer
		// instead of closing.
		if ("dialer".equals(tabHost.getCurrentTabTag()))
			finish();
		else
			showDialer();
	}
}
