/*
 * Sets one call log row's photo for a phone number. It checks the adapter's photoCache before
 * asking ContactUtils, and calls photoCache.put with the fetched bitmap even when it is null.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class ContactPhotoLoader implements Runnable {
    final VoipCallLogAdapter adapter;
    final CallLogViewHolder holder;
    final String number;

    ContactPhotoLoader(VoipCallLogAdapter adapter, String number, CallLogViewHolder holder) {
        this.adapter = adapter;
        this.number = number;
        this.holder = holder;
    }

    public final void run() {
        Bitmap bitmap;
        if (!this.adapter.photoCache.containsKey(this.number)) {
            bitmap = ContactUtils.getContactPhoto(this.adapter.fragment.getActivity(), this.number);
            this.adapter.photoCache.put(this.number, bitmap);
        } else {
            bitmap = (Bitmap) this.adapter.photoCache.get(this.number);
        }
        // Whether fetched or cached, a null bitmap falls back to the no-image placeholder
        // drawable.
        if (bitmap == null) {
            this.holder.photoView.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            this.holder.photoView.setImageBitmap(bitmap);
        }
    }
}
