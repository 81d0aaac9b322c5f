/*
 * Shows the About screen. Each resume reads the app version and the stored account name, then
 * posts two runnables that fill in the info text and the registration-status image. statusImage is
 * static so the Rate screen can pick the same image.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

/** About: the app's version and the account, beside the image of its registration status. */
public final class AboutActivity extends Activity {
	final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String version;
		try {
			// versionName is read again on every resume; if the package lookup fails, the version
			// goes into about_info as an empty string.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "";
		}
		String account = getSharedPreferences("MobileDialer", MODE_PRIVATE).getString("username", getString(R.string.no_account));
		handler.post(new AboutInfoRunnable(this, getString(R.string.about_info, version, account)));
		handler.post(new AboutStatusRunnable(this, statusImage()));
	}

	/** The registration status as About and Rate show it. */
	static int statusImage() {
		return SIPProvider.registered ? R.drawable.status_registered : R.drawable.status_unregistered;
	}
}
