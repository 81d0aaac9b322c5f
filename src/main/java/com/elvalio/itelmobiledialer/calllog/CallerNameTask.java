/*
 * Fills a call-log row's name and number text from the contact matching a phone number.
 * CallLogAdapter.bindView posts this task to the fragment's handler. Each lookup result is kept in
 * the adapter's nameCache by number.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class CallerNameTask
    implements Runnable
{
  
    final String number;
    final CallLogHolder holder;
    final CallLogAdapter adapter;

    CallerNameTask(CallLogAdapter adapter, String number, CallLogHolder holder)
    {
      super();
      this.adapter = adapter;
      this.number = number;
      this.holder = holder;
    }

    @Override
    public final void run()
    {
        String name = null;
        // Testing containsKey means a cached null still counts as a hit, so an unmatched number is
        // not queried again.
        if(!adapter.nameCache.containsKey(number))
        {
            name = ContactUtils.getContactName( adapter.fragment.getActivity(), number);
            adapter.nameCache.put(number, name);
        } else
        {
            name = (String)adapter.nameCache.get(number);
        }
        // With no name, the number goes in the name field and the unknown label goes in the number
        // field.
        if(name == null || name.equals(""))
        {
            holder.nameText.setText(number);
            holder.numberText.setText( adapter.fragment.getString(R.string.unknown));
        } else
        {
            holder.nameText.setText(name);
            holder.numberText.setText(number);
        }
    }

}
