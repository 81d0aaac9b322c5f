/*
 * Paste action of the tooltip on the dialer's number field: inserts the first clipboard item,
 * turned into text, into the field. The popup closes even when the clipboard is empty.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

final class TooltipPasteClickListener implements View.OnClickListener
{
	final TooltipLongClickListener listener;

	TooltipPasteClickListener(TooltipLongClickListener listener)
	{
		this.listener = listener;
	}

	// Puts the clipboard's text in place of the selection, or at the cursor
	@Override
	public final void onClick(View v)
	{
		EditText field = listener.gui.numberField;
		ClipData clip = ((ClipboardManager) listener.gui.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
		if (clip != null && clip.getItemCount() > 0)
		{
			// The start is clamped at 0, so a field with no cursor (-1) pastes at the front. The
			// end is never below the start, so with no selection the text is inserted and nothing
			// is replaced.
			int start = Math.max(0, Math.min(field.getSelectionStart(), field.getSelectionEnd()));
			int end = Math.max(field.getSelectionStart(), field.getSelectionEnd());
			field.getText().replace(start, Math.max(start, end), clip.getItemAt(0).coerceToText(listener.gui));
		}
		listener.gui.tooltipPopup.dismiss();
	}
}
