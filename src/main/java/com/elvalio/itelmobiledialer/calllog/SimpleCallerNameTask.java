/*
 * Fills a row of CallLogSimpleAdapter with the contact name matching a phone number and shows the
 * number beside it. The task is posted from bindView to the fragment's handler, and each result is
 * cached in the adapter's nameCache.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class SimpleCallerNameTask implements Runnable {
    
    final String number;
    final SimpleCallLogHolder holder;
    final CallLogSimpleAdapter adapter;

    SimpleCallerNameTask(CallLogSimpleAdapter adapter, String number, SimpleCallLogHolder holder)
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
        // Testing containsKey means a number whose lookup gave null is not queried again.
        if(!adapter.nameCache.containsKey(number))
        {
            name = ContactUtils.getContactName(adapter.fragment.getActivity(), number);
            adapter.nameCache.put(number, name);
        } else
        {
            name = (String)adapter.nameCache.get(number);
        }
        // With a null or empty name, the number takes the name field and the unknown label takes
        // the number field.
        if(name == null || name.equals(""))
        {
            holder.nameText.setText(number);
            holder.numberText.setText(adapter.fragment.getString(R.string.unknown));
        } else
        {
            holder.nameText.setText(name);
            holder.numberText.setText(number);
        }
    }

}
