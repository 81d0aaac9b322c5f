/*
 * Opens the More tab of a started RootActivity and clicks each grid item in turn, matching the
 * started activity's class against a fixed list. It then checks the About and Rate screens after a
 * registration.
 */
package com.elvalio.itelmobiledialer.dialer;

import static com.elvalio.itelmobiledialer.dialer.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.ims.IMSFragmentActivity;
import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.itelmobiledialer.topup.MobileTopUpActivity;
import com.elvalio.itelmobiledialer.topup.TopUpLogReportActivity;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The More tab's grid, and the About and Rate screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MorePageTest {
	@Test
	public void eachItemOpensItsScreen() throws Exception {
		RootActivity root = start("secret-me");
		root.getTabHost().setCurrentTabByTag("more");
		GridView grid = (GridView) root.getLocalActivityManager().getActivity("more").findViewById(R.id.more_grid);
		// populateItems creates the item views so that getChildAt returns them; the count check
		// below fails if an item is added or removed.
		shadowOf(grid).populateItems();
		Class[] screens = { MobileTopUpActivity.class, TopUpLogReportActivity.class, MoneyTransferActivity.class, InviteFriendsActivity.class,
				IMSFragmentActivity.class, AboutActivity.class, RateActivity.class };
		assertEquals(screens.length, grid.getCount());
		for (int i = 0; i < screens.length; i++) {
			grid.getChildAt(i).findViewById(R.id.menu_icon).performClick();
			// One started intent is consumed per click, so item i must open screens[i].
			assertEquals(screens[i].getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aboutShowsTheRegisteredAccountAndRateTheDialersRate() throws Exception {
		// Registering first is what makes About show the account and the registered status
		// drawable.
		registeredDialer();
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		// Idling the looper runs any pending work before the info text is read.
		shadowOf(about.getMainLooper()).idle();
		assertEquals("iTel Mobile Dialer 1.0\nAccount: " + ME, text(about, R.id.info));
		assertEquals(R.drawable.status_registered,
				shadowOf(((ImageView) about.findViewById(R.id.registration_status)).getBackground()).getCreatedFromResId());
		RateActivity rate = Robolectric.setupActivity(RateActivity.class);
		((EditText) rate.findViewById(R.id.rate_number)).setText("6012555");
		// onRateClick is called directly with a null view; the answer is awaited rather than read
		// at once.
		rate.onRateClick(null);
		// as the dialer shows it: 6012 costs 0.050 a minute; the account's 10.00 buys 200 minutes
		waitFor(() -> text(rate, R.id.info).equals("Rate: USD 0.050/min\nDuration: 200 min"));
	}
}
