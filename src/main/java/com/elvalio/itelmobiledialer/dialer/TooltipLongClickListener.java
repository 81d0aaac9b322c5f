/*
 * On a long press, builds a popup with copy, paste and select-all buttons for ITelMobileDialerGUI
 * and shows it over the pressed view. The popup and its three buttons are stored in the GUI's
 * fields. Each button gets a click listener built around this listener, which gives it access to
 * the same GUI. Returning true consumes the long press.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class TooltipLongClickListener implements OnLongClickListener {
	final ITelMobileDialerGUI gui;

	TooltipLongClickListener(ITelMobileDialerGUI gui) {
		this.gui = gui;
	}

	@Override
	public final boolean onLongClick(View v) {
		this.gui.tooltipPopup = new PopupWindow(
				this.gui.getApplicationContext());
		LayoutInflater layoutInflater = (LayoutInflater) this.gui
				.getApplicationContext().getSystemService(
						Activity.LAYOUT_INFLATER_SERVICE);
		View popUpView = layoutInflater.inflate(R.layout.tooltip_layout,
				null);

		this.gui.tooltipPopup.setHeight(LayoutParams.WRAP_CONTENT);
		this.gui.tooltipPopup.setWidth(LayoutParams.WRAP_CONTENT);
		this.gui.tooltipPopup.setFocusable(true);
		this.gui.tooltipPopup.setContentView(popUpView);
		// A background drawable is set so the focusable popup can be dismissed by touching outside
		// it, which PopupWindow does not do without a background on older platforms.
		this.gui.tooltipPopup.setBackgroundDrawable(new BitmapDrawable());

		int viewLoc[] = new int[2];
		v.getLocationOnScreen(viewLoc);

		Rect anchor = new Rect(viewLoc[0], viewLoc[1], viewLoc[0]
				+ v.getWidth(), viewLoc[1] + v.getHeight());

		// Measuring with UNSPECIFIED specs gives the popup's natural size before it is shown, and
		// the position math below depends on that size.
		popUpView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int popUpHeight = popUpView.getMeasuredHeight();
		int popUpWidth = popUpView.getMeasuredWidth();

		// Centered horizontally on the view, just below its vertical middle
		int posX = anchor.centerX() - popUpWidth / 2;
		// For a view from y=100 to y=180, posY is 180 - (40 - 20) = 160, which is 20 pixels below
		// the view's centre at 140.
		int posY = anchor.bottom
				- (anchor.height() / 2 - 20);

		this.gui.tooltipPopup.showAtLocation(v, Gravity.NO_GRAVITY, posX,
				posY);

		this.gui.copyButton = (Button) popUpView
				.findViewById(R.id.copy_button);
		this.gui.copyButton
				.setOnClickListener(new TooltipCopyClickListener(this));

		this.gui.pasteButton = (Button) popUpView
				.findViewById(R.id.paste_button);
		this.gui.pasteButton
				.setOnClickListener(new TooltipPasteClickListener(this));

		this.gui.selectAllButton = (Button) popUpView
				.findViewById(R.id.select_all_button);
		this.gui.selectAllButton
				.setOnClickListener(new TooltipSelectAllClickListener(this));
		return true;
	}
}
