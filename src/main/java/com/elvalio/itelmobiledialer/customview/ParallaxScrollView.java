/*
 * Stretches the ImageView given to setParallaxImage by raising its layout height while
 * touch-driven over-scroll happens at the top. baseHeight is captured from the view at the first
 * stretch. The height stays between baseHeight and the height that shows the whole picture at the
 * view's width. UP or CANCEL puts baseHeight back.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * A scroll view whose photo at the top grows while the user pulls down past the top, showing more
 * of the picture (up to all of it at the view's width), and springs back on release.
 */
public class ParallaxScrollView extends ScrollView {
	private ImageView image;
	private int baseHeight;

	public ParallaxScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParallaxImage(ImageView image) {
		this.image = image;
		// Reset so the new image's own height is captured at its first stretch.
		baseHeight = 0;
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// Only finger-driven over-scroll at the very top stretches the photo; flings and scrolling
		// further down are left to ScrollView.
		if (image != null && isTouchEvent && scrollY == 0) {
			if (baseHeight == 0) {
				baseHeight = image.getHeight();
			}
			// A positive layout height means the photo is already stretched; otherwise, such as
			// with wrap or match values, the captured base is used.
			int height = image.getLayoutParams().height > 0 ? image.getLayoutParams().height : baseHeight;
			// Pulling down (deltaY < 0) stretches the photo, pushing back up shrinks it first
			int grown = Math.max(baseHeight, Math.min(fullHeight(), height - deltaY / 2));
			// At base height a push up is passed on to ScrollView; returning true consumes the
			// over-scroll while the photo changes.
			if (grown != height && (deltaY < 0 || height > baseHeight)) {
				image.getLayoutParams().height = grown;
				image.requestLayout();
				return true;
			}
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, maxOverScrollY, isTouchEvent);
	}

	// The height that shows the whole photo at the view's width
	private int fullHeight() {
		Drawable photo = image.getDrawable();
		if (photo == null || photo.getIntrinsicWidth() <= 0) {
			return baseHeight;
		}
		// Example: view width 1080 and a photo of 800 by 600 give 1080 * 600 / 800 = 810; the
		// result is never below baseHeight.
		return Math.max(baseHeight, image.getWidth() * photo.getIntrinsicHeight() / photo.getIntrinsicWidth());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// baseHeight is above 0 only after a stretch has happened, so plain scrolling never resets
		// the height.
		if (image != null && baseHeight > 0 && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			image.getLayoutParams().height = baseHeight;
			image.requestLayout();
		}
		return super.onTouchEvent(event);
	}
}
