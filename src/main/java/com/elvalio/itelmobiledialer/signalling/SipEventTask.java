/*
 * Carries one SIP event, with its number and message, to be run later. When it runs, it hands them
 * to the provider's listener if one is set at that moment.
 */
package com.elvalio.itelmobiledialer.signalling;

final class SipEventTask implements Runnable
{
	final SIPProvider provider;
	final String event;
	final String number;
	final SipMessage message;

	SipEventTask(SIPProvider provider, String event, String number, SipMessage message)
	{
		this.provider = provider;
		this.event = event;
		this.number = number;
		this.message = message;
	}

	@Override
	public final void run()
	{
		// The listener is read once into a local, so the null check and the call see the same
		// listener.
		SIPProvider.Listener listener = provider.listener;
		if (listener != null)
			listener.onSipEvent(event, number, message);
	}
}
