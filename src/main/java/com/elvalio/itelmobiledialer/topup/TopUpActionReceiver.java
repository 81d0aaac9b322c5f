/*
 * Broadcast receiver tied to one MobileTopUpActivity that routes top-up actions by name. Loaded
 * country and operator lists are handed to the activity. An amount reply either opens
 * ConfirmTopUpActivity with the current selections or toasts the server's message. A failed login
 * closes the activity. Every action first dismisses the shared progress dialog.
 */
package com.elvalio.itelmobiledialer.topup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class TopUpActionReceiver extends BroadcastReceiver {
	TopUpActionReceiver(final MobileTopUpActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		Log.d("MobileTopUpActivity", "BroadcastReceived for action  : " + intent.getAction());
		
		TopUpSession.progressDialog.dismiss();
		if (intent.getAction().equals("com.elvalio.itelmobiledialer.topup.TOP_UP_COUNTRY_LIST")) {
			activity.onCountryListLoaded();
		}
		else if (intent.getAction().equals("com.elvalio.itelmobiledialer.topup.TOP_UP_OPERATOR_LIST")) {
			activity.onOperatorListLoaded();
		}
		else if (intent.getAction().equals("com.elvalio.itelmobiledialer.topup.TOP_UP_AMOUNT")) {
			// Status "0" is the only value that opens the confirmation screen; session response
			// and operatorData must already be set.
			if (activity.session.response.status.equals("0")) {
				Intent confirmIntent = new Intent(activity, ConfirmTopUpActivity.class);
				confirmIntent.putExtra("mobile", activity.mobileInput.getText().toString());
				confirmIntent.putExtra("country_index", activity.countrySpinner.getSelectedItemPosition());
				// The operator index is found by matching names, not by spinner position: items A,
				// B, C with B selected give 1; with no match it ends equal to the list size.
				int operatorIndex = 0;
				for (Object item : activity.session.operatorData.items) {
					if (((TopUpOperator) item).getName().equals(activity.operatorSpinner.getSelectedItem().toString())) {
						break;
					}
					operatorIndex ++;
				}
				confirmIntent.putExtra("opeartor_index", operatorIndex);
				confirmIntent.putExtra("service_index", activity.serviceSpinner.getSelectedItemPosition());
				// The confirmation's result returns to this activity under request code 12322.
				activity.startActivityForResult(confirmIntent, 12322);
			}
			else {
				Toast toast = Toast.makeText(activity, activity.session.response.message, Toast.LENGTH_LONG);
				toast.show();
			}
			
		}
		else if (intent.getAction().equals("com.elvalio.itelmobiledialer.topup.LOGIN_FAILED")) {
			Log.v("MobileTopUpActivity", "Login failed");
			/*Display error message*/
			Toast toast = Toast.makeText(context.getApplicationContext(), R.string.login_failed, Toast.LENGTH_LONG);
			toast.show();
			
			activity.finish();
		}
	}
	final MobileTopUpActivity activity;
	
}
