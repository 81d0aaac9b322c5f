/*
 * Click handler that starts a country load on a MobileTopUpActivity. It refuses with a toast until
 * country data is present. Otherwise it moves the screen to stage 1, shows the result and progress
 * views, runs a CountryLoadTask and locks the country spinner.
 */
package com.elvalio.itelmobiledialer.topup;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class CountryLoadClickListener implements View.OnClickListener {
	CountryLoadClickListener(final MobileTopUpActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(final View view) {
		// A null countryData and one with no items both count as not loaded; the null check must
		// come first so items is never read on null.
		if (activity.session.countryData == null || activity.session.countryData.items.size() == 0) {
			Toast toast = Toast.makeText(activity, R.string.country_not_loaded_please_restart, Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		activity.stage = 1;
		activity.operatorSpinner.requestFocus();
		
		// The loading view is swapped for the result and progress views.
		activity.loadingView.setVisibility(View.GONE);
		activity.resultView.setVisibility(View.VISIBLE);
		activity.progressView.setVisibility(View.VISIBLE);
		CountryLoadTask task = new CountryLoadTask(this);
		task.execute("");
		
		//De-Activate the country select spinner
		activity.countrySpinner.setEnabled(false);
	}
	final MobileTopUpActivity activity;
}
