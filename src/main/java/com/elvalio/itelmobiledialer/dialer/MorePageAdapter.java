/*
 * Supplies MorePageItem entries to MorePageActivity's list view, each shown as a square cell of
 * the activity's itemSize with an icon and a title. Cells are recycled through a
 * MorePageViewHolder kept in the view tag. Taps on the icon go to a MorePageItemClickListener
 * built around this adapter.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.util.ArrayList;

final class MorePageAdapter extends BaseAdapter {
	
	final MorePageActivity activity;
	/**
	 * This is a raw list, and every element must be a MorePageItem because getEntry casts without
	 * checking.
	 */
	private ArrayList items;

    public MorePageAdapter(final MorePageActivity activity, final ArrayList items) {
    	this.activity = activity;
        this.items = items;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.getEntry(position);
    }

    private MorePageItem getEntry(int position) {
        return (MorePageItem) this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        MorePageViewHolder viewHolder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.morepage_item_layout, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(activity.itemSize, activity.itemSize));
            viewHolder = new MorePageViewHolder((byte) 0);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.menu_icon_text);
            viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.menu_icon);
            
            // The icon takes the cell size minus half of it, rounded down by integer division, so
            // an itemSize of 101 gives 101 - 50 = 51 pixels.
            int imageSize = this.activity.itemSize - (this.activity.itemSize / 2);
            viewHolder.iconImage.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MorePageViewHolder) convertView.getTag();
        }
        viewHolder.iconImage.setImageResource(this.getEntry(position).iconResource);
        viewHolder.titleText.setText(this.getEntry(position).title);
        // Icon, title and action are set again on every call, because a recycled view still holds
        // the values of the position it last showed.
        viewHolder.action = this.getEntry(position).action;
        viewHolder.iconImage.setOnClickListener(new MorePageItemClickListener(this));
        return convertView;
    }
}
