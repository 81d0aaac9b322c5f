package com.elvalio.itelmobiledialer.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The call screens' keypad drawer: a tap on the handle, open() and close() reach both listeners. */
@RunWith(RobolectricTestRunner.class)
public class MultiDirectionSlidingDrawerTest {

	@Test
	public void eachOpeningAndClosingReachesBothListeners() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		MultiDirectionSlidingDrawer drawer = new MultiDirectionSlidingDrawer(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.handle, "@android:id/icon").addAttribute(R.attr.content, "@android:id/content")
				.addAttribute(R.attr.direction, "bottomToTop").build());
		View handle = new View(activity);
		handle.setId(android.R.id.icon);
		View content = new View(activity);
		content.setId(android.R.id.content);
		drawer.addView(handle, 50, 50);
		drawer.addView(content);
		drawer.onFinishInflate();
		layOut(drawer);
		assertEquals(750, handle.getTop());

		final StringBuilder events = new StringBuilder();
		// named as the call screen's and the video call screen's listeners name them
		drawer.setOnDrawerCloseListener(new DtmfPadVisibilityListener() {
			@Override
			public void onDrawerOpened() {
				events.append("opened ");
			}
		});
		drawer.setOnDrawerOpenListener(new DtmfPadStateListener() {
			@Override
			public void onPadClosed() {
				events.append("closed ");
			}
		});

		long now = SystemClock.uptimeMillis();
		drawer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 770, 0));
		drawer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 770, 0));
		assertTrue(drawer.isOpened());
		layOut(drawer);
		assertEquals(0, handle.getTop());
		drawer.open();
		drawer.close();
		drawer.close();
		assertEquals("opened closed ", events.toString());
	}

	private static void layOut(View drawer) {
		drawer.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		drawer.layout(0, 0, 400, 800);
	}
}
