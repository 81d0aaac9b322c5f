/*
 * Builds one horizontal row of image buttons, one for each entry of the shared emoticon list, each
 * tagged with its list index. A tap sends that index to the hosting activity. The activity must
 * implement OnEmoticonSelectedListener, or the cast in onClick throws.
 */
package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.elvalio.itelmobiledialer.util.Emoticon;
import com.elvalio.itelmobiledialer.util.EmoticonUtils;

/** A row of the emoticons; the chosen one's index goes to the activity. */
public final class EmoticonPadFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout pad = new LinearLayout(getActivity());
		for (int i = 0; i < EmoticonUtils.emoticons.size(); i++) {
			Emoticon emoticon = (Emoticon) EmoticonUtils.emoticons.get(i);
			ImageButton button = new ImageButton(getActivity());
			button.setImageResource(emoticon.imageResource);
			button.setContentDescription(emoticon.text);
			// The index is stored rather than the emoticon, so the activity must read the same
			// list in the same order.
			button.setTag(i);
			button.setOnClickListener(this);
			// Width 0 with weight 1 gives every button an equal share of the row.
			pad.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		return pad;
	}

	@Override
	public final void onClick(View view) {
		((OnEmoticonSelectedListener) getActivity()).insertEmoticon((Integer) view.getTag());
	}
}
