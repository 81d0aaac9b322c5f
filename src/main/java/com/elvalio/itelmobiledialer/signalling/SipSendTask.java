/*
 * Sends one prepared datagram to the given address over the provider's shared SIP socket when run,
 * and logs a failed send instead of throwing it.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketAddress;

final class SipSendTask implements Runnable
{
	final byte[] data;
	final SocketAddress to;

	SipSendTask(byte[] data, SocketAddress to)
	{
		this.data = data;
		this.to = to;
	}

	@Override
	public final void run()
	{
		try
		{
			SIPProvider.sipSocket.send(new DatagramPacket(data, data.length, to));
		}
		catch (IOException e)
		{
			Log.e("MobileDialer", "SIP send: ", e);
		}
	}
}
