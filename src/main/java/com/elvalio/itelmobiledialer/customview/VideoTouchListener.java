/*
 * Drags the local preview SurfaceView inside its RelativeLayout and toggles its size on a tap.
 * DOWN records the raw pointer position and the preview's position, and MOVE past the touch slop
 * offsets the preview from there. An UP without movement asks the activity to enlarge or shrink
 * the preview, depending on its previewSize.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

/** The local preview can be dragged about the call screen; a tap makes it larger or smaller. */
public class VideoTouchListener implements View.OnTouchListener {
	private final VideoCallFrameActivity activity;
	private final SurfaceView preview;
	private final RelativeLayout layout;
	private final int touchSlop;
	private float downX, downY, startX, startY;
	private boolean moved;

	public VideoTouchListener(Context context, VideoCallFrameActivity activity, SurfaceView preview, RelativeLayout layout) {
		this.activity = activity;
		this.preview = preview;
		this.layout = layout;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Computed before the switch; on DOWN these hold values from the last gesture but are not
		// used.
		float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates, so moving the view under the finger does not shift the
			// reference point.
			downX = event.getRawX();
			downY = event.getRawY();
			startX = preview.getX();
			startY = preview.getY();
			moved = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			moved |= Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop;
			if (moved) {
				// kept inside the screen
				preview.setX(Math.max(0, Math.min(layout.getWidth() - preview.getWidth(), startX + dx)));
				preview.setY(Math.max(0, Math.min(layout.getHeight() - preview.getHeight(), startY + dy)));
			}
			return true;
		case MotionEvent.ACTION_UP:
			// Only a tap changes the size; "SMALL".equals also copes with a null previewSize,
			// which leads to shrinkPreview.
			if (!moved && "SMALL".equals(activity.previewSize)) {
				activity.enlargePreview();
			} else if (!moved) {
				activity.shrinkPreview();
			}
			return true;
		default:
			// Other actions, such as a second pointer, are not consumed.
			return false;
		}
	}
}
