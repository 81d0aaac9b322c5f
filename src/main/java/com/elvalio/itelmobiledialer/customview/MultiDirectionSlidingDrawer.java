/*
 * Lays out a handle child and a content child by shown, the number of content pixels in view. A
 * drag starts only with a DOWN that lands on the handle. onTouchEvent turns the finger's travel
 * into pixels pulled in the opening direction and moves the children once the travel passes the
 * touch slop. On release the drawer settles open when more than half of the content shows, and a
 * tap without movement toggles it. Whenever no drag is running, onLayout snaps shown to 0 or to
 * the full length. setOpened tells both listeners of each real change of state.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

/**
 * A drawer that opens in any of four directions. The layout names its handle and content children
 * and the direction (attrs.xml). A tap on the handle toggles it; dragging the handle moves the
 * content, which settles open or closed by how far it was pulled. Both listeners set are told of
 * every opening and closing.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {
	// the direction values of attrs.xml
	private static final int TOP_TO_BOTTOM = 0, BOTTOM_TO_TOP = 1, LEFT_TO_RIGHT = 2;

	/**
	 * A missing attribute leaves 0, and onFinishInflate then throws because no child is found.
	 */
	private final int handleId;
	private final int contentId;
	private final int direction;
	private final int touchSlop;
	private View handle;
	private View content;
	private boolean opened;
	/**
	 * True from a DOWN on the handle until UP or CANCEL; only then does the drawer take touch
	 * events.
	 */
	private boolean dragging;
	/**
	 * Once the travel passes the slop it stays true for the rest of the gesture, so returning near
	 * the start does not count as a tap.
	 */
	private boolean moved;
	// How many pixels of the content show: 0 closed, its full length open
	private int shown;
	/**
	 * Saved at DOWN, together with downPos, so a drag moves the content relative to where it was
	 * when the finger went down.
	 */
	private int downShown;
	private float downPos;
	private DtmfPadStateListener openListener;
	private DtmfPadStateListener closeListener;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer);
		handleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		contentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		// Any value above LEFT_TO_RIGHT is laid out by onLayout's last branch, with the content to
		// the right of the handle.
		direction = a.getInt(R.styleable.MultiDirectionSlidingDrawer_direction, BOTTOM_TO_TOP);
		a.recycle();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handle = findViewById(handleId);
		content = findViewById(contentId);
		if (handle == null || content == null) {
			throw new IllegalArgumentException("the drawer's handle and content must name its children");
		}
	}

	private boolean vertical() {
		// Values 0 and 1 travel up or down; all others travel sideways.
		return direction < LEFT_TO_RIGHT;
	}

	// The content's length along the direction of travel
	private int length() {
		return vertical() ? content.getMeasuredHeight() : content.getMeasuredWidth();
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int width = MeasureSpec.getSize(widthSpec);
		int height = MeasureSpec.getSize(heightSpec);
		measureChild(handle, widthSpec, heightSpec);
		// The content gets the room the handle leaves
		if (vertical()) {
			// Example: height 800 and a 60-pixel handle give the content 740, with the original
			// spec mode kept.
			heightSpec = MeasureSpec.makeMeasureSpec(height - handle.getMeasuredHeight(), MeasureSpec.getMode(heightSpec));
		} else {
			widthSpec = MeasureSpec.makeMeasureSpec(width - handle.getMeasuredWidth(), MeasureSpec.getMode(widthSpec));
		}
		measureChild(content, widthSpec, heightSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (!dragging) {
			// After setOpened's requestLayout this puts the children at their final spot; during a
			// drag, shown follows the finger instead.
			shown = opened ? length() : 0;
		}
		int width = r - l, height = b - t;
		int hw = handle.getMeasuredWidth(), hh = handle.getMeasuredHeight();
		int cw = content.getMeasuredWidth(), ch = content.getMeasuredHeight();
		// Closed, the handle lies on the edge the content comes from and the content beyond it
		int hx = (width - hw) / 2, hy = (height - hh) / 2, cx = (width - cw) / 2, cy = (height - ch) / 2;
		if (direction == TOP_TO_BOTTOM) {
			// At shown 0 the handle sits at the top and the content lies above it, out of view; at
			// full length the content fills the space from 0 down to the handle.
			hy = shown;
			cy = shown - ch;
		} else if (direction == BOTTOM_TO_TOP) {
			// Example: height 800, handle 60, content 740. At shown 0, hy is 740 and cy is 800
			// (content below the view); at shown 740, hy is 0 and cy is 60.
			hy = height - hh - shown;
			cy = hy + hh;
		} else if (direction == LEFT_TO_RIGHT) {
			hx = shown;
			cx = shown - cw;
		} else {
			hx = width - hw - shown;
			cx = hx + hw;
		}
		handle.layout(hx, hy, hx + hw, hy + hh);
		content.layout(cx, cy, cx + cw, cy + ch);
	}

	private float position(MotionEvent event) {
		return vertical() ? event.getY() : event.getX();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_DOWN) {
			// Outside a drag, moves and ups go to the children, so their taps still work.
			return dragging;
		}
		Rect hit = new Rect();
		handle.getHitRect(hit);
		// The handle's hit rect is in this view's coordinates, so this hits wherever the handle
		// currently sits.
		dragging = hit.contains((int) event.getX(), (int) event.getY());
		moved = false;
		downPos = position(event);
		downShown = shown;
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!dragging) {
			return false;
		}
		int pulled = (int) (position(event) - downPos);
		// Negated so a positive value always means opening. Example for bottom-to-top: the finger
		// goes from y 700 to 600, -100 becomes 100, and 100 more pixels show.
		if (direction == BOTTOM_TO_TOP || direction > LEFT_TO_RIGHT) {
			pulled = -pulled;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_MOVE) {
			moved |= Math.abs(pulled) > touchSlop;
			if (moved) {
				// Kept between 0 and the content length. Example: downShown 0, pulled 900, length
				// 740 gives 740.
				shown = Math.max(0, Math.min(length(), downShown + pulled));
				requestLayout();
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			dragging = false;
			if (moved) {
				// More than half shown settles open. Example with length 740: shown 371 gives 742
				// > 740 and opens, while 370 gives 740 and closes.
				setOpened(shown * 2 > length());
			} else if (action == MotionEvent.ACTION_UP) {
				// A CANCEL without movement leaves the drawer as it was.
				setOpened(!opened);
			}
		}
		return true;
	}

	private void setOpened(boolean open) {
		// The layout is requested before the equality check, so a drag that settles back into the
		// same state still snaps to 0 or full length.
		requestLayout();
		if (open == opened) {
			return;
		}
		opened = open;
		// Both listeners hear the same event, so a listener set as both is told twice.
		for (DtmfPadStateListener listener : new DtmfPadStateListener[] { openListener, closeListener }) {
			if (listener != null && open) {
				listener.onPadOpened();
			} else if (listener != null) {
				listener.onPadClosed();
			}
		}
	}

	public void open() {
		setOpened(true);
	}

	public void close() {
		setOpened(false);
	}

	public boolean isOpened() {
		return opened;
	}

	public void setOnDrawerOpenListener(DtmfPadStateListener listener) {
		openListener = listener;
	}

	public void setOnDrawerCloseListener(DtmfPadStateListener listener) {
		closeListener = listener;
	}
}
