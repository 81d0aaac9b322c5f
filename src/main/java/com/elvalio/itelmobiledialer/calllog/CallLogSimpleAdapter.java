/*
 * Binds call-log rows into list rows for CallLogListFragment, with the same day headers and
 * end-of-list paging as CallLogAdapter. Every row shows the call-through icon and the call-through
 * duration format, whatever its type column holds. newView stores a SimpleCallLogHolder in each
 * row's tag, and bindView fills it and posts SimpleCallerNameTask and SimpleCallerPhotoTask to the
 * fragment's handler. bindView writes the fragment's savedPosition and savedOffset and reads its
 * selectionMode, selectedIds, currentCount and noMoreData.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.ImageFileUtils;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class CallLogSimpleAdapter extends android.support.v4.widget.CursorAdapter {
    
    /**
     * Phone number to the name SimpleCallerNameTask found, kept for the adapter's life.
     */
    HashMap nameCache;
    /**
     * Phone number to the photo Bitmap SimpleCallerPhotoTask found, filled like nameCache.
     */
    HashMap photoCache;
    final CallLogListFragment fragment;

    public CallLogSimpleAdapter( CallLogListFragment fragment )
    {
        super( fragment.getActivity(), null, false);
        nameCache = new HashMap();
        photoCache = new HashMap();
        this.fragment = fragment;
    }

    /**
     * Returns true when this row's day string differs from the previous row's, or when there is no
     * previous row, as at position 0 where moveToPosition(-1) fails.
     */
    private static boolean isDateHeaderNeeded(Cursor cursor)
    {
        int position = cursor.getPosition();
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd, MMM yyyy");
        String date = dayFormat.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
        String previousDate = "";
        if (cursor.moveToPosition(position - 1))
            previousDate = dayFormat.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
        // Moves back to the row being bound, because bindView keeps reading from this cursor.
        cursor.moveToPosition(position);
        return previousDate.equalsIgnoreCase("") || !date.equalsIgnoreCase(previousDate);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor)
    {
        if( cursor != null ) {
            SimpleCallLogHolder holder = (SimpleCallLogHolder)view.getTag();
            holder.showHeader = isDateHeaderNeeded(cursor);
            // Saved on every bind so the fragment can restore the scroll position after the next
            // page loads.
            fragment.savedPosition = fragment.listView.getFirstVisiblePosition();
            View firstChild = fragment.listView.getChildAt(0);
            fragment.savedOffset = firstChild != null ? firstChild.getTop() : 0;
            if(fragment.selectionMode)
                holder.selectBox.setVisibility(View.VISIBLE); else
            {
                holder.selectBox.setVisibility(View.GONE);
                holder.selectBox.setChecked(false);
            }
            // With a currentCount of 50, binding row 49 restarts loader 0, unless noMoreData is
            // set.
            if(cursor.getPosition() == fragment.currentCount - 1 && !fragment.noMoreData)
                fragment.getLoaderManager().restartLoader(0, null, fragment);
            if(holder.showHeader)
            {
                holder.headerLayout.setVisibility(View.VISIBLE);
                SimpleDateFormat dayFormat = new SimpleDateFormat("dd, MMM yyyy");
                String date = dayFormat.format(new Date(cursor.getLong(cursor.getColumnIndex("date"))));
                // A row from 23:30 yesterday formats like now minus one day, so it reads as
                // yesterday.
                if(date.equals(dayFormat.format(new Date())))
                    date = fragment.getString(R.string.today); else
                if(date.equals(dayFormat.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS))))
                    date = fragment.getString(R.string.yesterday);
                holder.headerText.setText(date);
            } else
            {
                holder.headerLayout.setVisibility(View.GONE);
            }
            String number = cursor.getString(cursor.getColumnIndex("number"));
            String duration = cursor.getString(cursor.getColumnIndex("duration"));
            cursor.getInt(cursor.getColumnIndex("type"));
            long time = cursor.getLong(cursor.getColumnIndex("date"));
            holder.id = cursor.getLong(cursor.getColumnIndex("_id"));
            // Set both ways because a recycled view may carry another row's check state.
            if(fragment.selectedIds.contains(holder.id))
                holder.selectBox.setChecked(true); else
                holder.selectBox.setChecked(false);
            // The time only, in the default locale.
            holder.timeText.setText(java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT).format(new Date(time)));
            // The icon is fixed and does not depend on the row's type.
            holder.typeIcon.setBackgroundResource(R.drawable.outgoing_callthrough);
            // The lookups run later on the handler and write into this holder.
            fragment.handler.post(new SimpleCallerNameTask(this, number, holder));
            fragment.handler.post(new SimpleCallerPhotoTask(this, number, holder));
            // The duration must be a decimal integer string, or Long.parseLong throws.
            holder.durationText.setText(ImageFileUtils.formatCallThroughDuration(Long.parseLong(duration)).toString());
            // New listeners on each bind capture this row's number and holder.
            holder.itemLayout.setOnClickListener(new SimpleCallLogItemClickListener(this, number, holder));
            holder.itemLayout.setOnLongClickListener(new SimpleCallLogItemLongClickListener(this));
            holder.selectBox.setOnCheckedChangeListener(new SimpleCallLogCheckedChangeListener(this));
        }
    }
    
    @Override
    public boolean areAllItemsEnabled()
    {
      return false;
    }


    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup viewgroup)
    {
        SimpleCallLogHolder holder = new SimpleCallLogHolder();
        android.view.LayoutInflater layoutinflater = fragment.getLayoutInflater(CallLogListFragment.savedState);
        View view = layoutinflater.inflate(R.layout.calllog_items, null);
        holder.selectBox = (CheckBox)view.findViewById(R.id.item_select);
        holder.itemLayout = (LinearLayout)view.findViewById(R.id.log_item);
        holder.showHeader = isDateHeaderNeeded(cursor);
        holder.headerText = (TextView)view.findViewById(R.id.header);
        holder.nameText = (TextView)view.findViewById(R.id.pcl_name);
        holder.typeIcon = (ImageView)view.findViewById(R.id.pcl_type);
        holder.numberText = (TextView)view.findViewById(R.id.pcl_number);
        holder.timeText = (TextView)view.findViewById(R.id.pcl_time);
        holder.contactImage = (ImageView)view.findViewById(R.id.contact_image);
        holder.headerLayout = (LinearLayout)view.findViewById(R.id.header_spec);
        holder.durationText = (TextView)view.findViewById(R.id.pcl_duration);
        // bindView reads this holder back instead of looking the views up again.
        view.setTag(holder);
        return view;
    }
}
