package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class CallerNameTask
    implements Runnable
{
  
    final String number;
    final CallLogHolder holder;
    final CallLogAdapter adapter;

    CallerNameTask(CallLogAdapter callloghelper, String s, CallLogHolder callloghelper1)
    {
      super();
      adapter = callloghelper;
      number = s;
      holder = callloghelper1;
    }

    @Override
    public final void run()
    {
        String s = null;
        // containsKey, not a null check, because a number with no contact is cached as null and
        // must not be queried again.
        if(!adapter.nameCache.containsKey(number))
        {
            s = ContactUtils.getContactName( adapter.fragment.getActivity(), number);
            adapter.nameCache.put(number, s);
        } else
        {
            s = (String)adapter.nameCache.get(number);
        }
        // Null or empty names show the number on the name line and R.string.unknown on the number
        // line.
        if(s == null || s.equals(""))
        {
            holder.nameText.setText(number);
            holder.numberText.setText( adapter.fragment.getString(R.string.unknown));
        } else
        {
            holder.nameText.setText(s);
            holder.numberText.setText(number);
        }
    }

}
