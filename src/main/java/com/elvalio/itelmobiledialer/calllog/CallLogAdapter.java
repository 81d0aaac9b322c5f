/*
 * Binds call-log cursor rows into list rows for CallLogFragment, groups them under day headers and
 * pulls in more rows as the list nears its end. newView inflates a row and stores a CallLogHolder
 * in its tag. bindView reads that holder back, fills it from the date, number, duration, type and
 * _id columns, and posts name and photo lookups to the fragment's handler. The adapter and the
 * fragment share state both ways: bindView writes the fragment's saved scroll position and reads
 * its edit mode, selected ids, itemCount and noMoreData flag.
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

final class CallLogAdapter extends android.support.v4.widget.CursorAdapter {
    
    /**
     * Phone number to the contact name CallerNameTask found for it, kept for the life of the
     * adapter.
     */
    HashMap nameCache;
    /**
     * Phone number to the contact photo Bitmap CallerPhotoTask found for it, filled the same way
     * as nameCache.
     */
    HashMap photoCache;
    final CallLogFragment fragment;

    public CallLogAdapter( CallLogFragment fragment )
    {
        super( fragment.getActivity(), null, false);
        nameCache = new HashMap();
        photoCache = new HashMap();
        this.fragment = fragment;
    }

    /**
     * Formats this row's date and the previous row's date as day strings and returns true when
     * they differ. At position 0, moveToPosition(-1) fails, previousDate stays empty, and the row
     * gets a header. A row at 09:00 that follows a row at 22:00 of the day before also gets one.
     */
    private static boolean isDateHeaderNeeded(Cursor cursor)
    {
        int position = cursor.getPosition();
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd, MMM yyyy");
        String date = dayFormat.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
        String previousDate = "";
        if (cursor.moveToPosition(position - 1))
            previousDate = dayFormat.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
        // Moves back to the row being bound, because bindView keeps reading columns from this
        // cursor.
        cursor.moveToPosition(position);
        return previousDate.equalsIgnoreCase("") || !date.equalsIgnoreCase(previousDate);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor)
    {
        if( cursor != null ) {
            CallLogHolder holder = (CallLogHolder)view.getTag();
            holder.showHeader = isDateHeaderNeeded(cursor);
            // Records the scroll position on every bind, so that onLoadFinished can restore it
            // with setSelectionFromTop once the next page arrives.
            fragment.savedFirstVisible = fragment.listView.getFirstVisiblePosition();
            View firstChild = fragment.listView.getChildAt(0);
            fragment.savedTop = firstChild != null ? firstChild.getTop() : 0;
            if(fragment.editMode)
                holder.selectBox.setVisibility(View.VISIBLE); else
            {
                holder.selectBox.setVisibility(View.GONE);
                holder.selectBox.setChecked(false);
            }
            // Binding the last of the fragment's itemCount rows restarts loader 0 unless the
            // previous load added nothing. For an itemCount of 50 this fires on row 49.
            if(cursor.getPosition() == fragment.itemCount - 1 && !fragment.noMoreData) {
                fragment.getLoaderManager().restartLoader(0, null, fragment);
            }

            if(holder.showHeader)
            {
                holder.headerLayout.setVisibility(View.VISIBLE);
                SimpleDateFormat dayFormat = new SimpleDateFormat("dd, MMM yyyy");
                String date = dayFormat.format(new Date(cursor.getLong(cursor.getColumnIndex("date"))));
                // Compares day strings for the row, for now and for now minus one day, and swaps
                // in the today or yesterday label. Any other day keeps its formatted date.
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
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            long time = cursor.getLong(cursor.getColumnIndex("date"));
            holder.id = cursor.getLong(cursor.getColumnIndex("_id"));
            // Set in both directions because a recycled view may still show another row's check
            // state.
            if(fragment.selectedIds.contains(holder.id))
                holder.selectBox.setChecked(true); else
                holder.selectBox.setChecked(false);
            // The time only, in the default locale.
            holder.timeText.setText(java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT).format(new Date(time)));
            // Type 1 gets the incoming icon, 0 outgoing, 2 missed and 3 the call-through drawable.
            // Any other value leaves the background as it was.
            if(type == 1)
                holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_incoming); else
            if(type == 0)
                holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_outgoing); else
            if(type == 2)
                holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_missed); else
            if(type == 3)
                holder.typeIcon.setBackgroundResource(R.drawable.outgoing_callthrough);
            // The lookups run later, when the handler runs them, and they write into this holder.
            fragment.handler.post(new CallerNameTask(this, number, holder));
            fragment.handler.post(new CallerPhotoTask(this, number, holder));
            // The duration column must hold a decimal integer string, or Long.parseLong throws
            // NumberFormatException.
            if(type == 3)
                holder.durationText.setText(ImageFileUtils.formatCallThroughDuration(Long.parseLong(duration)).toString()); else
                holder.durationText.setText(ImageFileUtils.formatDuration(Long.parseLong(duration)).toString());
            // The listeners are made new on each bind, so the click listener holds this row's
            // number and holder.
            holder.itemLayout.setOnClickListener(new CallLogItemClickListener(this, number, holder));
            holder.itemLayout.setOnLongClickListener(new CallLogItemLongClickListener(this));
            holder.selectBox.setOnCheckedChangeListener(new CallLogCheckedChangeListener(this));
        }
    }
    
    /**
     * Returning false makes ListView ask isEnabled for each position.
     */
    @Override
    public boolean areAllItemsEnabled()
    {
      return false;
    }


    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup viewgroup)
    {
        CallLogHolder holder = new CallLogHolder();
        android.view.LayoutInflater layoutinflater = fragment.getLayoutInflater(CallLogFragment.savedState);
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
        // bindView reads this tag back, so each inflated row looks up its views only once.
        view.setTag(holder);
        return view;
    }
}
