/*
 * Builds the rows of the money transfer log list from a cursor, on top of CursorListAdapter, which
 * holds the headers map and the per-position offsets. Type 0 rows are transfers. The adapter maps
 * the list position to a cursor row, looks up the contact name and photo for the number, and shows
 * the time, amount and a status icon. Any other type is a header row showing the text stored for
 * that position. Each inflated view keeps a LogItemHolder as its tag, so recycled views skip
 * repeated findViewById calls.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.topup.CursorListAdapter;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.text.DateFormat;
import java.util.Date;

final class MoneyTransferLogAdapter extends CursorListAdapter {
    final MoneyTransferLogFragment fragment;


    public MoneyTransferLogAdapter(MoneyTransferLogFragment fragment, Cursor cursor,
                                   String dateColumn) {
        super(cursor, dateColumn);
        this.fragment = fragment;
    }

    @Override
    public final View getView(int pos, View inView, ViewGroup parent) {

        final int type = getItemViewType(pos);
        final LogItemHolder holder;

        // With an empty cursor, inView is returned unchanged, which is null when no view is
        // recycled.
        if (cursor.getCount() > 0) {
            switch (type) {
                case 0:
                    if (inView == null) {
                        inView = fragment.getActivity().getLayoutInflater().
                                inflate(R.layout.money_transfer_log_items, null);
                        holder = new LogItemHolder();
                        holder.viewType = type;
                        holder.nameView = (TextView) inView.findViewById(R.id.pcl_name);
                        holder.typeIcon = (ImageView) inView.findViewById(R.id.pcl_type);
                        holder.numberView = (TextView) inView.findViewById(R.id.pcl_number);
                        holder.timeView = (TextView) inView.findViewById(R.id.pcl_time);
                        holder.contactImage = (ImageView) inView.findViewById(R.id.contact_image);
                        holder.amountView = (TextView) inView.findViewById(R.id.pcl_duration);

                        inView.setTag(holder);
                    } else {
                        holder = (LogItemHolder) inView.getTag();

                        // A recycled holder made for another row type has its type and view
                        // references refreshed from inView.
                        if (holder.viewType != type) {
                            holder.viewType = type;
                            holder.nameView = (TextView) inView.findViewById(R.id.pcl_name);
                            holder.typeIcon = (ImageView) inView.findViewById(R.id.pcl_type);
                            holder.numberView = (TextView) inView.findViewById(R.id.pcl_number);
                            holder.timeView = (TextView) inView.findViewById(R.id.pcl_time);
                            holder.contactImage = (ImageView) inView.findViewById(R.id.contact_image);
                            holder.amountView = (TextView) inView.findViewById(R.id.pcl_duration);
                        }
                    }

                    // The offset stored for pos is subtracted to reach the cursor row; for
                    // example, an offset of 1 at list position 3 moves the cursor to row 2.
                    cursor.moveToPosition(pos - ((Integer) offsets.get(pos)).intValue());

                    String number = cursor.getString(cursor.getColumnIndex("number"));
                    String amount = cursor.getString(cursor.getColumnIndex("amount"));
                    int status = cursor.getInt(cursor.getColumnIndex("status"));
                    long date = cursor.getLong(cursor.getColumnIndex("date"));

                    String name = ContactUtils.getContactName(fragment.getActivity(), number);

                    // When no contact name is found, the number takes the name slot and the number
                    // line shows the unknown string.
                    if (name == null || name.equals("")) {
                        holder.nameView.setText(number);
                        holder.numberView.setText(R.string.unknown);
                    } else {
                        holder.nameView.setText(name);
                        holder.numberView.setText(number);
                    }
                    // Only the time of day is shown, in the locale's short style; the row never
                    // shows the date.
                    holder.timeView.setText(DateFormat.getTimeInstance(DateFormat.SHORT).
                            format(new Date(date)));

                    // Status 1 shows the success icon, 0 the failure icon, and any other value the
                    // pending icon.
                    if(status == 1) {
                        holder.typeIcon.setBackgroundResource(R.drawable.ic_mtu_success);
                    } else if(status == 0) {
                        holder.typeIcon.setBackgroundResource(R.drawable.ic_mtu_failure);
                    } else {
                        holder.typeIcon.setBackgroundResource(R.drawable.ic_mtu_pending);
                    }

                    Uri img = ContactUtils.getContactPhotoUri(fragment.getActivity(), number);

                    // With no contact photo URI the phonebook placeholder image is used.
                    if (img == null) {
                        holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
                    } else {
                        holder.contactImage.setImageURI(img);
                    }

                    holder.amountView.setText(fragment.getString(R.string.amount)
                            + ": " + amount);

                    // The transaction id is kept on the holder, so it can be read back from the
                    // row's tag.
                    holder.transactionId = cursor.getLong(cursor.getColumnIndex("transactionid"));
                    break;
                default:
                    if (inView == null) {
                        inView = fragment.getActivity().getLayoutInflater().inflate(R.layout.money_transfer_log_header, null);
                        holder = new LogItemHolder();
                        holder.viewType = type;
                        holder.timeView = (TextView) inView.findViewById(R.id.pcl_header);
                        inView.setTag(holder);
                    } else {
                        holder = (LogItemHolder) inView.getTag();

                        if (holder.viewType != type) {
                            holder.viewType = type;
                            holder.timeView = (TextView) inView.findViewById(R.id.pcl_header);
                        }
                    }

                    // Header rows take their text from the headers map, keyed by list position.
                    holder.timeView.setText((CharSequence) headers.get(pos));
                    break;
            }
        }

        return inView;
    }
}
