/*
 * The same system contact picker as for the account number, but under request code 12323, which
 * lets the fragment tell this pick apart from 12321.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

final class NotificationContactPickerClickListener implements View.OnClickListener {
    final MoneyTransferInputFragment fragment;

    NotificationContactPickerClickListener(MoneyTransferInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 12323);
    }
}
