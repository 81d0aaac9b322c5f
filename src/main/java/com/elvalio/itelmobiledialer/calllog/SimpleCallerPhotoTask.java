/*
 * Sets a CallLogSimpleAdapter row's contact image from the photo matching a phone number. The task
 * is posted from bindView to the fragment's handler, and each result, null included, is cached in
 * the adapter's photoCache.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class SimpleCallerPhotoTask implements Runnable {
    
    final String number;
    final SimpleCallLogHolder holder;
    final CallLogSimpleAdapter adapter;

    SimpleCallerPhotoTask(CallLogSimpleAdapter adapter, String number, SimpleCallLogHolder holder)
    {
      super();
      this.adapter = adapter;
      this.number = number;
      this.holder = holder;
    }

    @Override
    public final void run()
    {
      Bitmap bitmap;
      // Testing containsKey lets a cached null count as found, skipping a new query.
      if(!adapter.photoCache.containsKey(number))
      {
          bitmap = ContactUtils.getContactPhoto( adapter.fragment.getActivity(), number);
        adapter.photoCache.put(number, bitmap);
      } else
      {
        bitmap = (Bitmap)adapter.photoCache.get(number);
      }
      // A missing photo shows the placeholder drawable.
      if(bitmap == null)
        holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image); else
      {
        holder.contactImage.setImageBitmap(bitmap);
      }
    }
}
