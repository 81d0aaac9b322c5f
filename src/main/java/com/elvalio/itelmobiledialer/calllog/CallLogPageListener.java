/*
 * Keeps the call-log activity's three tabs in step with its ViewPager. When a page is selected,
 * its tab gets the selected background and white text, and the other two get plain backgrounds and
 * black text. When the scroll state changes, it calls exitEditMode or exitSelectionMode on one of
 * the activity's fragments.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.view.ViewPager;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class CallLogPageListener
    implements ViewPager.OnPageChangeListener
{
  
    /**
     * The activity whose tab views and fragment fields are read directly.
     */
    final CallLogActivity activity;

    CallLogPageListener(CallLogActivity activity)
    {
      super();
      this.activity = activity;
    }

    /**
     * ViewPager passes a scroll state constant here: SCROLL_STATE_IDLE is 0, SCROLL_STATE_DRAGGING
     * 1 and SCROLL_STATE_SETTLING 2.
     */
    @Override
    public final void onPageScrollStateChanged(int i)
    {
        // Page 0 clears edit mode on the call log fragment if there is one, otherwise on the
        // VoIP fragment. Pages 1 and 2 need their fragments non-null. Any other value does
        // nothing.
        if(i == 0)
        {
            if(activity.allFragment != null)
                activity.allFragment.exitEditMode();
            else
                activity.voipFragment.exitEditMode();
        } else
        if(i == 1)
        {
            // voipFragment must be non-null here, or this throws NullPointerException.
            activity.voipFragment.exitEditMode();
        } else
        if(i == 2)
            activity.callThroughFragment.exitSelectionMode();
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public final void onPageSelected(int position)
    {
        // Positions 0 to 2 each mark exactly one tab as selected. Any other position leaves the
        // tabs as they were.
        switch(position)
        {
        case 0:
            activity.tabLeft.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
            activity.tabMiddle.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
            activity.tabRight.setBackgroundResource(R.drawable.viewpager_tab_background_right);
            activity.tabLeft.setTextColor(activity.getResources().getColor(R.color.white));
            activity.tabMiddle.setTextColor(activity.getResources().getColor(R.color.black));
            activity.tabRight.setTextColor(activity.getResources().getColor(R.color.black));
            break;

        case 1:
            activity.tabLeft.setBackgroundResource(R.drawable.viewpager_tab_background_left);
            activity.tabMiddle.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
            activity.tabRight.setBackgroundResource(R.drawable.viewpager_tab_background_right);
            activity.tabLeft.setTextColor(activity.getResources().getColor(R.color.black));
            activity.tabMiddle.setTextColor(activity.getResources().getColor(R.color.white));
            activity.tabRight.setTextColor(activity.getResources().getColor(R.color.black));
            break;

        case 2:
            activity.tabLeft.setBackgroundResource(R.drawable.viewpager_tab_background_left);
            activity.tabMiddle.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
            
            activity.tabRight.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);
            activity.tabLeft.setTextColor(activity.getResources().getColor(R.color.black));
            activity.tabMiddle.setTextColor(activity.getResources().getColor(R.color.black));
            activity.tabRight.setTextColor(activity.getResources().getColor(R.color.white));
            break;

        default:
            break;
        }
    }
}
