/*
 * Supplies a grid of four share options, one image button per drawable in icons. Each button is
 * wired to a ShareOptionClickListener that receives this adapter and the option's position. A new
 * item view is inflated on every getView call, and every item reports id 0.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

/**
 * An adapter for showing the multimedia options that can be shared
 * with the other party
 */
final class MultimediaShareAdapter extends BaseAdapter {
	final MultimediaShareFragment fragment;
	public MultimediaShareAdapter(MultimediaShareFragment fragment, Context context) {
		super();
		this.fragment = fragment;
		this.context = context;
		
	}

	@Override
	public final int getCount() {
	    return icons.length;
	}

	@Override
	public final Object getItem(int position) {
	    return icons[position];
	}

	@Override
	public final long getItemId(int position) {
	    return 0;
	}

	/**
	 * The length of this array is the item count, and its order fixes each button's position.
	 */
	public Integer[] icons = { R.drawable.device_access_camera,
	            R.drawable.device_access_video, R.drawable.ic_content_picture,
	            R.drawable.collections_collection, };

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
	    View view = LayoutInflater.from(context).inflate(
	                    R.layout.multimedia_sharing_grid_item, parent, false);

	    ImageButton button = (ImageButton) view
	                    .findViewById(R.id.sharing_icon);


	    button.setImageResource(icons[position]);

	    button.setOnClickListener(new ShareOptionClickListener(this, position));
	    
	    return view;
	}

	private Context context;

}
