/*
 * Runs once the operator load task has connected. It reads the selected operator and service and
 * the typed number, and sends the PRICE request with the session id.
 */
package com.elvalio.itelmobiledialer.topup;

/**
 * Posted by OperatorLoadTask once connected: asks the price of the chosen operator's service for
 * the number entered.
 */
final class OperatorLoadSuccessRunnable implements Runnable {
	OperatorLoadSuccessRunnable(final OperatorLoadTask loadTask) {
		this.loadTask = loadTask;
	}
	@Override
	public final void run() {
		MobileTopUpActivity activity = loadTask.clickListener.activity;
		TopUpOperator operator = (TopUpOperator) activity.operatorSpinner.getSelectedItem();
		TopUpOperator service = (TopUpOperator) activity.serviceSpinner.getSelectedItem();
		// Both spinners must hold TopUpOperator items for the casts above. The number goes out as
		// typed.
		TopUpRequest.send(activity.session.getSessionId(), operator.getCode(), activity.mobileInput.getText().toString(), service.getCode(), TopUpSession.DELIMITER);
	}
	final OperatorLoadTask loadTask;
}
