/*
 * List adapter for the top-up log that mixes row views with header views, where view type 0 is a
 * log row and any other type a header. Rows read number, amount, status, date and id from the
 * cursor and fill a LogItemViewHolder kept as the view's tag. Headers take their text from the
 * headers lookup by list position. changeCursor swaps the data, grouping on the date column, and
 * refreshes the list.
 */
package com.elvalio.itelmobiledialer.topup;

import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.text.DateFormat;
import java.util.Date;

final class TopUpLogAdapter extends CursorListAdapter {
	
    /**
     * Starts with a null cursor; data arrives through changeCursor.
     */
    public TopUpLogAdapter(TopUpLogReportActivity activity, String dateColumn) {
		super(null, dateColumn);	
		this.activity = activity;
	}
	@Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        final int viewType = getItemViewType(position);
        
        // With an empty cursor the given view is returned untouched, which is null when nothing
        // was recycled.
        if (cursor.getCount() > 0) {
        	
			if(viewType == 0){//layout for item row
				if (v == null) {
					LayoutInflater inflater = activity.getLayoutInflater();
					v = inflater.inflate(R.layout.mtu_log_items, null);
		
					LogItemViewHolder holder = new LogItemViewHolder();
					holder.viewType = viewType;
					holder.nameView = (TextView) v.findViewById(R.id.pcl_name);
					holder.typeIcon = (ImageView) v.findViewById(R.id.pcl_type);
					holder.numberView = (TextView) v.findViewById(R.id.pcl_number);
					holder.textView = (TextView) v.findViewById(R.id.pcl_time);
					holder.contactImage = (ImageView) v.findViewById(R.id.contact_image);
					holder.amountView = (TextView) v.findViewById(R.id.pcl_duration);
					v.setTag(holder);
				} 
				else {
					LogItemViewHolder holder = (LogItemViewHolder) v.getTag();
					if(holder.viewType != viewType) { // recycled view is of different type
					
						holder.viewType = viewType;
						holder.nameView = (TextView) v.findViewById(R.id.pcl_name);
						holder.typeIcon = (ImageView) v.findViewById(R.id.pcl_type);
						holder.numberView = (TextView) v.findViewById(R.id.pcl_number);
						holder.textView = (TextView) v.findViewById(R.id.pcl_time);
						holder.contactImage = (ImageView) v.findViewById(R.id.contact_image);
						holder.amountView = (TextView) v.findViewById(R.id.pcl_duration);
					}
				}
				// List positions count header rows, so the offset stored for this position is
				// subtracted to reach the cursor row: position 5 with offset 2 reads cursor row 3.
				cursor.moveToPosition(position - (Integer) offsets.get(position));
			
			
	            // Set the name or number
				String number = cursor.getString(cursor.getColumnIndex("number"));
				String amount = cursor.getString(cursor.getColumnIndex("amount"));
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				long time = cursor.getLong(cursor.getColumnIndex("date"));
				
				LogItemViewHolder holder = (LogItemViewHolder) v.getTag();
				
				
				String name = ContactUtils.getContactName(activity, number);
				// When no contact name is found, the number takes the name slot and the number
				// slot shows unknown.
				if(name == null || name.equals(""))
				{
					holder.nameView.setText(number);
					holder.numberView.setText(R.string.unknown);
				}
				else
				{
					holder.nameView.setText(name);
					holder.numberView.setText(number);
				}
				
				
				// Only the time of day is shown, in the default locale's short time style.
				holder.textView.setText( DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time)));
			
				// Status 1 shows success, 0 failure, and any other value pending.
				if (status == 1) {
					holder.typeIcon.setBackgroundResource(R.drawable.ic_mtu_success);
				} 
				else if(status == 0) {
					holder.typeIcon.setBackgroundResource(R.drawable.ic_mtu_failure);
				}
				else {
					holder.typeIcon.setBackgroundResource(R.drawable.ic_mtu_pending);
				}
				
				//Setting contact image
				Uri uri = ContactUtils.getContactPhotoUri(activity, number);
				
				// A contact without a photo falls back to the placeholder image.
				if(uri == null)
					holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
				else
					holder.contactImage.setImageURI(uri);
			
				holder.amountView.setText(activity.getString(R.string.amount) + amount);

				// The row's database id is kept on the holder so the view carries it.
				holder.id = cursor.getLong(cursor.getColumnIndex("_id"));

			}
			else{ //header layout
				if (v == null) {
					LayoutInflater inflater = activity.getLayoutInflater();
					v = inflater.inflate(R.layout.mtu_log_header, null);
					LogItemViewHolder holder = new LogItemViewHolder();
					holder.viewType = viewType;
					holder.textView = (TextView) v.findViewById(R.id.pcl_header);
					v.setTag(holder);
				} else {
					LogItemViewHolder holder = (LogItemViewHolder) v.getTag();
					if(holder.viewType != viewType) { // recycled view is of different type
						holder.viewType = viewType;
						holder.textView = (TextView) v.findViewById(R.id.pcl_header);
					}			
				}  
        	
				//Getting and setting header text             
				CharSequence headerText = (CharSequence) headers.get( position );
				LogItemViewHolder holder = (LogItemViewHolder) v.getTag();
				holder.textView.setText(headerText);
        		
        	}
        }
        
        return v;
	}
	final TopUpLogReportActivity activity;
	/**
	 * Rebinding always groups on the "date" column, whatever column the constructor was given,
	 * then notifies the list to redraw.
	 */
	public final void changeCursor(final Cursor newCursor) {
		super.changeCursor(newCursor, "date");
		notifyDataSetChanged();
	}

}
