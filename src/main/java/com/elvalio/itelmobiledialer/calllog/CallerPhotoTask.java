/*
 * Sets a call-log row's contact image from the photo matching a phone number.
 * CallLogAdapter.bindView posts this task to the fragment's handler. Each lookup result, null
 * included, is kept in the adapter's photoCache by number.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class CallerPhotoTask
    implements Runnable
{
  
    final String number;
    final CallLogHolder holder;
    final CallLogAdapter adapter;

    CallerPhotoTask(CallLogAdapter adapter, String number, CallLogHolder holder)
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
      // Testing containsKey lets a cached null skip a repeat query.
      if(!adapter.photoCache.containsKey(number))
      {
          bitmap = ContactUtils.getContactPhoto( adapter.fragment.getActivity(), number);
        adapter.photoCache.put(number, bitmap);
      } else
      {
        bitmap = (Bitmap)adapter.photoCache.get(number);
      }
      // When there is no photo, the placeholder drawable is shown.
      if(bitmap == null)
        holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image); else
      {
        holder.contactImage.setImageBitmap(bitmap);
      }
    }
}
