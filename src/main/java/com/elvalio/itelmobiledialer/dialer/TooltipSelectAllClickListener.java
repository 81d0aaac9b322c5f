/*
 * Select-all action of the tooltip on the number field, reaching the dialer's field through the
 * long-click listener that built the tooltip.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

final class TooltipSelectAllClickListener implements View.OnClickListener
{
	final TooltipLongClickListener listener;

	TooltipSelectAllClickListener(TooltipLongClickListener listener)
	{
		this.listener = listener;
	}

	// The tooltip stays, so copy can follow
	@Override
	public final void onClick(View v)
	{
		listener.gui.numberField.selectAll();
	}
}
