/*
 * After each edit of the number field, passes the field's whole current text to the dialer's
 * queryRate; the other two callbacks do nothing.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.text.Editable;
import android.text.TextWatcher;

final class RateTextWatcher implements TextWatcher
{
	final ITelMobileDialerGUI activity;

	RateTextWatcher(ITelMobileDialerGUI activity)
	{
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable s)
	{
		activity.queryRate(s.toString());
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
}
