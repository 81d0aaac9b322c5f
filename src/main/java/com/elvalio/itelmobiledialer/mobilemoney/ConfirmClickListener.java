/*
 * Handles the confirm button on the transfer confirmation page. When the shared session is
 * connected it opens the password dialog with an empty field, no error text and the normal
 * background. Otherwise it shows a not-connected alert that finishes on OK.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import static com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity.session;

final class ConfirmClickListener implements View.OnClickListener {
    final MoneyTransferConfirmationFragment fragment;


    ConfirmClickListener(MoneyTransferConfirmationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (session.isConnected()) {
            fragment.passwordDialog.show();
            // The field, error text and background are reset on every open, so a wrong earlier
            // attempt leaves no message or red background behind.
            fragment.passwordField.setText("");
            fragment.errorMessageView.setText("");
            fragment.passwordField.setBackgroundResource(R.drawable.edit_text_background);
        } else {
            MoneyTransferConfirmationFragment.showAlert(fragment,
                    fragment.getString(R.string.not_connected_to_server), true);
        }
    }
}
