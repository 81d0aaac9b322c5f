/*
 * Copy action of the tooltip on the dialer's number field: puts text from that field on the
 * clipboard under the label "number", then closes the tooltip popup kept by the dialer.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

final class TooltipCopyClickListener implements View.OnClickListener
{
	final TooltipLongClickListener listener;

	TooltipCopyClickListener(TooltipLongClickListener listener)
	{
		this.listener = listener;
	}

	// Copies the selected digits, or the whole number when none are selected
	@Override
	public final void onClick(View v)
	{
		EditText field = listener.gui.numberField;
		// The selection ends can come in either order, so min and max put them in order. For
		// example, a selection from 5 back to 2 copies characters 2 to 4. With no selection the
		// ends are equal or -1, and the whole field is copied.
		int start = Math.min(field.getSelectionStart(), field.getSelectionEnd()), end = Math.max(field.getSelectionStart(), field.getSelectionEnd());
		CharSequence text = start >= 0 && start < end ? field.getText().subSequence(start, end) : field.getText();
		((ClipboardManager) listener.gui.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("number", text.toString()));
		listener.gui.tooltipPopup.dismiss();
	}
}
