/*
 * Fills one call log row's name and number fields for a phone number. It checks the adapter's
 * nameCache before asking ContactUtils and stores the fetched result whatever it is. With no name
 * (null or empty), the number moves to the name line and the second line shows the unknown string.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class ContactNameLoader implements Runnable {
    final VoipCallLogAdapter adapter;
    final CallLogViewHolder holder;
    final String number;

    ContactNameLoader(VoipCallLogAdapter adapter, String number, CallLogViewHolder holder) {
        this.adapter = adapter;
        this.number = number;
        this.holder = holder;
    }

    public final void run() {
        String name;
        if (!this.adapter.nameCache.containsKey(this.number)) {
            name = ContactUtils.getContactName(this.adapter.fragment.getActivity(), this.number);
            this.adapter.nameCache.put(this.number, name);
        } else {
            name = (String) this.adapter.nameCache.get(this.number);
        }
        if (name == null || name.equals("")) {
            this.holder.nameText.setText(this.number);
            this.holder.numberText.setText(this.adapter.fragment.getString(R.string.unknown));
            return;
        }
        this.holder.nameText.setText(name);
        this.holder.numberText.setText(this.number);
    }
}
