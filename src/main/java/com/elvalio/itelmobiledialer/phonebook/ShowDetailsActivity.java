/*
 * Full-screen contact details page driven by intent extras: it shows the name, a phone list, a
 * favourite star and a header photo. The photo is scaled to the screen width and cropped equally
 * top and bottom to a 160dp band. Dragging downwards trims less and reveals more of the photo, and
 * releasing restores the resting crop. The call, SMS and IMS buttons send a local broadcast
 * carrying the digit-only number and then close the activity. A dialpad receiver stays registered
 * from onCreate to onDestroy.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.ForegroundTracker;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class ShowDetailsActivity extends Activity implements GestureDetector.OnGestureListener, View.OnClickListener {

    ListView phoneList;

    private Handler handler;

    private ImageButton favButton = null;

    private String contactName = null;
    private String lookupKey = null;
    Long contactId = null;

    /**
     * Package-visible; onClick strips it to digits before it is broadcast.
     */
    String phoneNumber = "";

    /**
     * Overlay holding the call, SMS and IMS buttons; it starts hidden and Back hides it again
     * before leaving.
     */
    LinearLayout optionsLayout = null;

    private LinearLayout detailsLayout = null;

    private ImageButton callButton = null;

    private ImageButton smsButton = null;

    private ImageButton imsButton = null;

    private ImageView contactImage;

    /**
     * After onCreate this holds the photo scaled to screen width, and every crop is cut from it.
     */
    private Bitmap originalBitmap = null;

    /**
     * The resting centre crop; onTouchEvent puts it back when a drag ends.
     */
    private Bitmap croppedBitmap = null;

    private float screenWidth;

    private float screenHeight;

    /**
     * Height in pixels of the scaled photo, used to recompute the resting offset.
     */
    private float scaledHeight;

    /**
     * Rows cut from the top, and the same number from the bottom, of originalBitmap.
     */
    private int scrollOffset;

    /**
     * Set by onScroll and cleared on the next ACTION_UP, so the resting crop is restored only
     * after a drag.
     */
    private boolean scrolling = false;

    private GestureDetector gestureDetector;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.phonebook_show_details);

        handler = new Handler(this.getMainLooper());

        contactName = getIntent().getStringExtra("name");
        // Defaults to -1 when the extra is missing; the id is passed to ContactUtils as a string
        // built with "" + contactId.
        contactId = getIntent().getLongExtra("_id", -1);
        lookupKey = getIntent().getStringExtra("lookup");

        optionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);
        callButton = (ImageButton) optionsLayout.findViewById(R.id.call_button);
        callButton.setOnClickListener(this);
        smsButton = (ImageButton) optionsLayout.findViewById(R.id.sms_button);
        smsButton.setOnClickListener(this);
        imsButton = (ImageButton) optionsLayout.findViewById(R.id.ims_button);
        imsButton.setOnClickListener(this);
        optionsLayout.setVisibility(View.GONE);
        
        detailsLayout = (LinearLayout) findViewById(R.id.show_details);

        // Registration here is matched by the unregister call in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

        favButton = (ImageButton) findViewById(R.id.fav);

        favButton.setOnClickListener(new ActivityFavouriteListener(this));


        updateFavouriteIcon();
        ArrayList phones = ContactUtils.getPhoneList(ShowDetailsActivity.this, "" + contactId);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        // Display.getSize exists from HONEYCOMB_MR2 on; older releases fall back to getWidth and
        // getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }

        gestureDetector = new GestureDetector(this, this);

        contactImage = (ImageView) findViewById(R.id.contact_image);
        // 160dp is the same band height that the crop below aims for.
        contactImage.setMinimumHeight((int) dpToPx(160, this));


        BufferedInputStream bis = null;
        Uri photo = ContactUtils.getPhotoUri(this, contactId);

        // No photo URI means the placeholder drawable is used.
        if (photo == null) {
            originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_phonebook_no_image);
        } else {
            try {
                // If opening fails, bis stays null, decodeStream returns null and the null check
                // below swaps in the placeholder.
                bis = new BufferedInputStream(getContentResolver().openInputStream(photo));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            originalBitmap = BitmapFactory.decodeStream(bis);
            try {
                if (bis != null) bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (originalBitmap == null) {
                // if for some reason originalBitmap is null
                originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_phonebook_no_image);
            }
        }


        float bitmapScaleRatio = 1.0f;
        // Only narrower images are enlarged: a 360px-wide, 300px-high photo on a 1080px screen
        // gets ratio 3 and a scaled height of 900px, while wider images keep ratio 1.
        bitmapScaleRatio = (originalBitmap.getWidth() < screenWidth) ? (screenWidth / originalBitmap.getWidth()) : 1.0f;
        scaledHeight = originalBitmap.getHeight() * bitmapScaleRatio;

        // Width is always forced to the screen width, so a wider image is narrowed while its
        // height stays as computed.
        originalBitmap = Bitmap.createScaledBitmap(originalBitmap, (int) screenWidth, (int) scaledHeight, false);

        // Crop equally from top and bottom so the 160dp view shows the middle of the image
        scrollOffset = (int) ((scaledHeight - dpToPx(160, this)) / 2f);

        // Images shorter than the view are not cropped
        scrollOffset = (scrollOffset > 0) ? scrollOffset : 0;

        // At 480dpi the band is 480px, so a 900px-high image gets offset (900 - 480) / 2 = 210 and
        // a crop 900 - 420 = 480px high.
        croppedBitmap = Bitmap.createBitmap(originalBitmap, 0, scrollOffset, originalBitmap.getWidth(),
                originalBitmap.getHeight() - (scrollOffset * 2));

        contactImage.setImageBitmap(croppedBitmap);


        TextView displayName = (TextView) findViewById(R.id.display_name);

        phoneList = (ListView) findViewById(R.id.phoneno);

        displayName.setText(contactName);

        phoneList.setAdapter(new ActivityPhoneAdapter(this, ShowDetailsActivity.this, phones));


    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Stop tracking current activity as app is no longer in the foreground
        ForegroundTracker.activityPaused();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Track current activity as in app foreground
        ForegroundTracker.activityResumed();
    }

    /**
     * Package-visible; any exception from the favourite lookup is logged and the star then shows
     * as not favourite.
     */
    final void updateFavouriteIcon() {
        boolean isFavourite = false;
        try {
            isFavourite = ContactUtils.isFavourite(this, "" + contactId);
        } catch (Exception e) {
            Log.e("ShowDetailsActivity", "Could not load favourite data. cause (" + e.getMessage() + ")");
        }
        if (isFavourite) {
            favButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
        } else {
            favButton.setBackgroundResource(android.R.drawable.btn_star_big_off);
        }
    }

    @Override
    protected void onDestroy() {

        LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While the options overlay is open, Back closes it and makes the phone list clickable
        // again instead of leaving.
        if (optionsLayout.getVisibility() == View.VISIBLE) {
            optionsLayout.setVisibility(View.GONE);
            phoneList.setClickable(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Every non-digit, including a leading plus, is removed: "+60 12-345" becomes "6012345".
        phoneNumber = phoneNumber.replaceAll("\\D", "");

        switch (id) {
            case R.id.call_button:
                // Each action button broadcasts its own extra key and then finishes this activity.
                sendIntent("startcall", phoneNumber);
                finish();
                Log.d("Call", phoneNumber);
                break;

            case R.id.sms_button:
                sendIntent("startsms", phoneNumber);
                finish();
                Log.d("Call", phoneNumber);
                break;

            case R.id.ims_button:
                sendIntent("startims", phoneNumber);
                finish();
                Log.d("Call", phoneNumber);
                break;

            default:
                break;
        }
    }

    private void sendIntent(String key, String value) {
        // LocalBroadcastManager delivers only inside this process; the extra key tells the
        // receiver which action to start.
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    /**
     * Created with the field, before onCreate registers it, and holds a reference to this
     * activity.
     */
    private final BroadcastReceiver dialpadReceiver = new ActivityDialpadReceiver(this);


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            Log.d("Debug", "on Up");
            if (scrolling) {
                scrolling = false;
                // Resets the offset to the resting centre value so the next drag starts from the
                // band shown by croppedBitmap.
                scrollOffset = (int) ((scaledHeight - dpToPx(160, this)) / 2f);
                contactImage.setImageBitmap(croppedBitmap);
            }
        }
        // Every event, including ACTION_UP, goes to the gesture detector, which drives onScroll.
        return gestureDetector.onTouchEvent(event);
    }


    @Override
    public boolean onDown(MotionEvent e) {

        // Returning true reports the down event as handled.
        return true;
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        return true;
    }


    @Override
    public void onLongPress(MotionEvent e) {

    }


    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        scrolling = true;
        // Each scroll callback moves the crop by 5dp, that is 15px at 480dpi.
        int scrollspeed = (int) dpToPx(5, this);

        // Dragging downwards reveals more of the image
        if (distanceY < 0) {
            // The offset shrinks only while a full step remains, so it never goes below zero: from
            // 210 at 15px steps it reaches 0 after 14 callbacks.
            if (scrollOffset >= scrollspeed) {
                scrollOffset -= scrollspeed;
                // Cuts the same amount from top and bottom, so each step makes the shown slice 2 *
                // scrollspeed taller; upward drags change nothing.
                Bitmap slice = Bitmap.createBitmap(originalBitmap, 0, scrollOffset, originalBitmap.getWidth(),
                        originalBitmap.getHeight() - (scrollOffset * 2));
                contactImage.setImageBitmap(slice);
            }
        }

        return true;
    }


    @Override
    public void onShowPress(MotionEvent e) {

    }


    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        return true;
    }

    private static float dpToPx(float dp, Context context) {
        // Scales by densityDpi against the 160dpi baseline: 160dp at 480dpi gives 480px, and any
        // result below 1 is raised to 1.
        float px = dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return (px < 1) ? 1 : px;
    }

}
