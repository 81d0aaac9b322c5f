/*
 * Fragment form of the contact details page, bound from its arguments or, failing those, from a
 * bundle saved under "dataKey". Without either, the layout stays unbound and the static
 * noContactData flag is set. showContact rebinds the existing views to another contact in place
 * and sets the static dataUpdated flag. The call, SMS and IMS buttons send a local broadcast with
 * the digit-only number and then only hide the options overlay. The dialpad receiver is registered
 * in onCreateView and unregistered in onDestroy.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.ParallaxScrollView;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.ForegroundTracker;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.util.ArrayList;

public class ShowDetailsFragment extends Fragment implements View.OnClickListener {

    private Handler handler;
    private ImageButton favButton = null;
    private ImageButton editButton = null;
    private String contactName = null;
    Long contactId = null;
    /**
     * Package-visible; onClick strips it to digits before it is broadcast.
     */
    String phoneNumber = "";
    private LinearLayout optionsLayout = null;
    private ImageButton callButton = null;
    private ImageButton smsButton = null;
    private ImageButton imsButton = null;

    /**
     * Found in onCreateView when data exists, or lazily by loadPhoto; it is given the contact
     * image for its parallax effect.
     */
    ParallaxScrollView scrollView;

    private ImageView contactImage;

    private TextView nameView;

    private ListView phoneList;

    private Bitmap photoBitmap = null;

    /**
     * Bundle of the contact now shown; onSaveInstanceState stores it under "dataKey" so a
     * recreated fragment without arguments can rebind.
     */
    private Bundle arguments;

    /**
     * Static, so shared by every instance; set to true by showContact.
     */
    public static boolean dataUpdated = false;

    /**
     * Static and shared by all instances; recomputed on each onCreateView.
     */
    public static boolean noContactData;

    private View rootView;

    @Override
    public final void onStop() {
        super.onStop();
    }

    @SuppressLint("NewApi")
	@Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.phonebook_show_details, container, false);

        Bundle contactData = null;
        // Arguments take priority; the saved bundle is used only when no arguments were set.
        if (getArguments() != null) {
            contactData = getArguments();
        } else if (savedInstanceState != null) {
            contactData = savedInstanceState.getBundle("dataKey");
        }
        noContactData = (contactData == null);

        if (!noContactData) {
            arguments = contactData;
            contactName = arguments.getString("name");
            // Defaults to -1 when the bundle has no "_id".
            contactId = arguments.getLong("_id", -1);
        }

        handler = new Handler(getActivity().getMainLooper());

        optionsLayout = (LinearLayout) rootView.findViewById(R.id.show_options_layout);
        callButton = (ImageButton) optionsLayout.findViewById(R.id.call_button);
        callButton.setOnClickListener(this);
        smsButton = (ImageButton) optionsLayout.findViewById(R.id.sms_button);
        smsButton.setOnClickListener(this);
        imsButton = (ImageButton) optionsLayout.findViewById(R.id.ims_button);
        imsButton.setOnClickListener(this);
        optionsLayout.setVisibility(View.GONE);
        // Must stay paired with the unregister call in onDestroy(), or the receiver outlives the fragment.
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(dialpadReceiver,
                new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

        nameView = (TextView) rootView.findViewById(R.id.display_name);
        phoneList = (ListView) rootView.findViewById(R.id.phoneno);

        favButton = (ImageButton) rootView.findViewById(R.id.fav);
        editButton = (ImageButton) rootView.findViewById(R.id.edit);
        favButton.setOnClickListener(new FragmentFavouriteListener(this));
        editButton.setOnClickListener(new FragmentEditListener(this));

        contactImage = (ImageView) rootView.findViewById(R.id.contact_image);

        // Without contact data, the photo, star, name and phone list keep their layout defaults.
        if (!noContactData) {
            scrollView = (ParallaxScrollView) rootView.findViewById(R.id.scrollView);

            loadPhoto();
        }

        if (!noContactData) {
            updateFavouriteIcon();
            ArrayList phones = ContactUtils.getPhoneList(getActivity(), "" + contactId);

            nameView.setText(contactName);

            phoneList.setAdapter(new FragmentPhoneAdapter(this, getActivity(), phones));
        }


        return rootView;
    }

    /**
     * Reads the current contactId, so showContact calls it only after updating the id; any lookup
     * exception is logged and treated as not favourite.
     */
    final void updateFavouriteIcon() {
        boolean isFavourite = false;
        try {
            isFavourite = ContactUtils.isFavourite(getActivity(), "" + contactId);
        } catch (Exception e) {
            Log.e("ShowDetailsActivity", "Could not load favourite data. cause ("
                    + e.getMessage() + ")");
        }
        if (isFavourite) {
            favButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
        } else {
            favButton.setBackgroundResource(android.R.drawable.btn_star_big_off);
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Every non-digit is removed before the number is sent, for example "+60 12-345" becomes
        // "6012345".
        phoneNumber = phoneNumber.replaceAll("\\D", "");

        switch (id) {

            case R.id.call_button:
                sendIntent("startcall", phoneNumber);
                Log.d("Call", phoneNumber);
                break;

            case R.id.sms_button:
                sendIntent("startsms", phoneNumber);
                Log.d("Call", phoneNumber);
                break;

            case R.id.ims_button:
                sendIntent("startims", phoneNumber);
                Log.d("Call", phoneNumber);
                break;

            default:
                break;
        }

        // Runs after any click, including unknown ids; the fragment stays on screen because it
        // shares its activity with the list.
        optionsLayout.setVisibility(View.GONE);

    }

    private void sendIntent(String key, String value) {
        // The extra key tells the in-process receiver whether to start a call, an SMS or an IMS.
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(this.getActivity()).sendBroadcast(intent);

    }

    @Override
    public final void onDestroy() {
        // Pairs with the registration in onCreateView.
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(dialpadReceiver);
        super.onDestroy();
    }


    @Override
    public final void onResume() {
        super.onResume();
        // Track current activity as in app foreground
        ForegroundTracker.activityResumed();
    }


    /**
     * Created with the field, so it exists before onCreateView registers it.
     */
    private final BroadcastReceiver dialpadReceiver = new FragmentDialpadReceiver(this);

    public void onCall(View v) {
    }

    public void onSMS(View v) {
    }

    public void onChat(View v) {
    }

    private void loadPhoto() {

        // Releases after ICE_CREAM_SANDWICH use loadPhoto; older ones use loadPhotoLegacy.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            photoBitmap = ContactUtils.loadPhoto(getActivity(), contactId);
        else
            photoBitmap = ContactUtils.loadPhotoLegacy(getActivity(), contactId);

        // Only a successfully loaded photo replaces what the image view currently shows.
        if (photoBitmap != null) {
            contactImage.setImageBitmap(photoBitmap);
        }

        // When there was no data in onCreateView, scrollView was never looked up, so a later
        // showContact finds it here.
        if (scrollView == null) {
            scrollView = (ParallaxScrollView) rootView.findViewById(R.id.scrollView);
        }

        scrollView.setParallaxImage(contactImage);

    }

    /**
     * Needs the views created in onCreateView, so it must run after that; it rebinds the name,
     * star, phone list and photo to the new bundle.
     */
    public final void showContact(Bundle values) {
        dataUpdated = true;
        arguments = values;
        contactName = values.getString("name");
        contactId = values.getLong("_id", -1);
        updateFavouriteIcon();
        ArrayList phones = ContactUtils.getPhoneList(getActivity(), "" + contactId);
        nameView.setText(contactName);
        phoneList.setAdapter(new FragmentPhoneAdapter(this, getActivity(), phones));
        loadPhoto();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved until a contact has been bound, so an empty fragment restores as empty.
        if (arguments != null) {
            outState.putBundle("dataKey", arguments);
        }
    }

}
