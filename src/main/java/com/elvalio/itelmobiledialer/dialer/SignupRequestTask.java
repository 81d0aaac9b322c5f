/*
 * Runs one sign-up exchange with the host and port named in resources on a background thread, then
 * hands the answer back on the main thread. doInBackground sends the request type given to execute
 * with the number and PIN fixed at construction, for example "pin 0123 4567\n", and reads one
 * reply line. Any I/O error becomes "failed". onPostExecute signs the dialer in on "success"
 * before broadcasting the reply as requesttype, so the sign-up screen hears of the result only
 * after sign-in has started.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

/**
 * A sign-up request (signup, pin, pinverification) to the sign-in service of settings.xml: one line
 * "TYPE NUMBER PIN" over TCP, answered by one line, the reply the sign-up screen takes
 * (signupintent: sms_ack, pin_received, success, failed). A verified account registers.
 */
final class SignupRequestTask extends AsyncTask<String, Void, String>
{
	final ITelMobileDialerGUI activity;
	final String number;
	final String pin;

	SignupRequestTask(ITelMobileDialerGUI activity, String number, String pin)
	{
		this.activity = activity;
		this.number = number;
		this.pin = pin;
	}

	@Override
	protected final String doInBackground(String... type)
	{
		// Try-with-resources closes the socket on every path, including an exception.
		try (Socket socket = new Socket(activity.getString(R.string.signup_server_host), activity.getResources().getInteger(R.integer.signup_server_port)))
		{
			socket.getOutputStream().write((type[0] + " " + number + " " + pin + "\n").getBytes("UTF-8"));
			String reply = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
			// If the server closes the connection before sending a line, readLine returns null;
			// mapping that to failed means onPostExecute never gets null.
			return reply == null ? "failed" : reply;
		}
		catch (IOException e)
		{
			Log.e("MobileDialer", "sign-up: ", e);
			return "failed";
		}
	}

	@Override
	protected final void onPostExecute(String reply)
	{
		if (reply.equals("success"))
			activity.signIn(number, pin);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.signupintent").putExtra("requesttype", reply));
	}
}
