/*
 * Shows the multimedia share options as a grid backed by MultimediaShareAdapter, and on attach
 * keeps the host activity as its OnOptionClickedListener. An activity that does not implement that
 * interface makes attach fail with a ClassCastException whose message is built from the fragment
 * manager.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

public final class MultimediaShareFragment extends Fragment {
	OnOptionClickedListener optionListener;

	public MultimediaShareFragment() {
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(
				R.layout.fragment_multimedia_share, container, false);

		final GridView gridview = (GridView) rootView
				.findViewById(R.id.multimedia_share_grid_view);
		gridview.setAdapter(new MultimediaShareAdapter(MultimediaShareFragment.this, getActivity()));

		return rootView;
	}

	@Override
	public final void onAttach(final Activity activity) {
		super.onAttach(activity);

		try {
			// onAttach runs before onCreateView, so this is set before the grid and its handlers
			// exist.
			optionListener = (OnOptionClickedListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(getFragmentManager().toString()
					+ " must implement OnOptionClickedListener");
		}

	}

	@Override
    public final void onStart() {
        super.onStart();
    }

	
}
