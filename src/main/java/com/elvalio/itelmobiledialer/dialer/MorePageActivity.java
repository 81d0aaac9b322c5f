/*
 * Builds the More grid. onCreate sizes each cell as a third of the screen width, adds one item per
 * screen in display order and hands the list to MorePageAdapter. add returns the item's intent, so
 * a caller can put extras on it after the item is listed.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.elvalio.itelmobiledialer.ims.IMSFragmentActivity;
import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.itelmobiledialer.topup.MobileTopUpActivity;
import com.elvalio.itelmobiledialer.topup.TopUpLogReportActivity;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.util.ArrayList;

/** The More tab: a grid of the app's other screens, three to a row. */
public final class MorePageActivity extends Activity {
	/** An item's width and height. */
	int itemSize;
	private final ArrayList items = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.morepage);
		// Integer division: a screen 1080 pixels wide gives items of 360 pixels.
		itemSize = getResources().getDisplayMetrics().widthPixels / 3;
		add(R.string.more_topup, R.drawable.more_topup, MobileTopUpActivity.class);
		add(R.string.more_topup_log, R.drawable.more_topup_log, TopUpLogReportActivity.class);
		add(R.string.more_money_transfer, R.drawable.more_money_transfer, MoneyTransferActivity.class);
		add(R.string.more_invite, R.drawable.more_invite, InviteFriendsActivity.class);
		// the status page is the messages screen's right page
		add(R.string.more_status, R.drawable.more_status, IMSFragmentActivity.class).putExtra("page", 2);
		add(R.string.more_about, R.drawable.more_about, AboutActivity.class);
		add(R.string.more_rate, R.drawable.more_rate, RateActivity.class);
		((GridView) findViewById(R.id.more_grid)).setAdapter(new MorePageAdapter(this, items));
	}

	private Intent add(int title, int icon, Class screen) {
		Intent intent = new Intent(this, screen);
		// The item keeps this same intent object, so extras added to the returned intent reach the
		// screen that opens.
		items.add(new MorePageItem(getString(title), icon, intent));
		return intent;
	}
}
