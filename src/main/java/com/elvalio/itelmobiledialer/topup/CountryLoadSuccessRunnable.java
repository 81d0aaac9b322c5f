/*
 * Runs once the country load task has connected. It reads the country selected in the top-up
 * screen's spinner and sends the OPERATORS request with the session id and that country's code.
 */
package com.elvalio.itelmobiledialer.topup;

/**
 * Posted by CountryLoadTask once connected: asks for the chosen country's operators and services.
 */
final class CountryLoadSuccessRunnable implements Runnable {
	CountryLoadSuccessRunnable(final CountryLoadTask loadTask) {
		this.loadTask = loadTask;
	}
	@Override
	public final void run() {
		MobileTopUpActivity activity = loadTask.clickListener.activity;
		TopUpOperator country = (TopUpOperator) activity.countrySpinner.getSelectedItem();
		TopUpRequest.send(activity.session.getSessionId(), country.getCode(), TopUpSession.DELIMITER);
	}
	final CountryLoadTask loadTask;
}
