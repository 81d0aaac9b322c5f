/*
 * Drives MoneyTransferActivity against MoneyTransferServer. Each test opens the activity, moves to
 * the input page, fills the fields and submits. Then it reads either the confirmation page or the
 * newest alert. setUp resets the app's static flags, dialogs and session, since they outlive one
 * test's activity, and tearDown takes down the controller that open made. until runs main-thread
 * tasks one at a time, sleeping only when the looper is idle. That way the test sees each
 * intermediate screen before later tasks replace it.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.ImsDatabaseHelper;
import com.elvalio.itelmobiledialer.database.MoneyTransferLogEntry;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.ContactsProvider;
import standin.MoneyTransferServer;

/** The three jobs against the money-transfer stand-in, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTransferJobsTest {
	/**
	 * Set by open; tearDown uses it, so every test must call open.
	 */
	ActivityController<MoneyTransferActivity> controller;
	MoneyTransferActivity activity;
	ImsDatabaseHelper db;

	@Before
	public void setUp() throws Exception {
		MoneyTransferServer.start();
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		// "secret-me" is the password the server accepts; the wrong-account test replaces it with
		// "0000".
		account("secret-me");
		db = ImsDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		// the app's statics outlive a test's host
		MoneyTransferActivity.historyLoaded = MoneyTransferInputFragment.dataLoaded = false;
		SessionState.loadingDialog = SessionState.progressDialog = MoneyTransferConfirmationFragment.progressDialog = null;
		if (MoneyTransferActivity.session != null) {
			// A session left from a previous test is disconnected so its replies cannot reach this
			// test's pages.
			MoneyTransferActivity.session.disconnect();
		}
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	void account(String password) {
		RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit()
				.putString("username", "60111111111").putString("password", password).commit();
	}

	// one task at a time: the test acts as soon as the screen shows what it waits for
	void until(BooleanSupplier condition) throws InterruptedException {
		// The counter advances only on idle sleeps, so a busy main thread never times out; 250
		// idle rounds give about 5 s.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); ) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(20);
				i++;
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		// After the loop, this assertion reports a timeout if the condition still fails.
		assertTrue(condition.getAsBoolean());
	}

	Fragment page() {
		// Pages replace each other in android.R.id.content, so the page shown is the fragment
		// there.
		return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	void open() {
		controller = Robolectric.buildActivity(MoneyTransferActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MoneyTransferActivity.class)).setup();
		activity = controller.get();
	}

	int icon(ListView list, int position) {
		LogItemHolder row = (LogItemHolder) list.getAdapter().getView(position, null, list).getTag();
		// The row's icon is checked by the resource its background was made from.
		return shadowOf(row.typeIcon.getBackground()).getCreatedFromResId();
	}

	MoneyTransferInputFragment input() throws Exception {
		open();
		return newTransfer();
	}

	MoneyTransferInputFragment newTransfer() throws Exception {
		activity.findViewById(R.id.new_money_transfer).performClick();
		until(() -> page() instanceof MoneyTransferInputFragment);
		MoneyTransferInputFragment input = (MoneyTransferInputFragment) page();
		// The spinner fills only after the bank data arrives.
		until(() -> input.accountTypeSpinner.getCount() > 0);
		return input;
	}

	/** Submits the input; the alert shown after, if any. */
	String submit(MoneyTransferInputFragment input, String account, String amount, String notify) throws Exception {
		// The previous dialog is kept so a new alert can be told apart by identity.
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		input.transactionNumberField.setText(account);
		input.amountField.setText(amount);
		input.notificationNumberField.setText(notify);
		activity.findViewById(R.id.submit_button).performClick();
		// Progress dialogs shown while the server is asked are passed over; only a confirmation
		// page or a new plain alert ends the wait.
		until(() -> page() instanceof MoneyTransferConfirmationFragment || ShadowAlertDialog.getLatestAlertDialog() != last
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		// null means the input was accepted and the confirmation page shows.
		return page() instanceof MoneyTransferConfirmationFragment ? null : message();
	}

	String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns "" when no dialog has been shown.
		return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
	}

	void password(String password) {
		MoneyTransferConfirmationFragment confirmation = (MoneyTransferConfirmationFragment) page();
		confirmation.passwordField.setText(password);
		confirmation.passwordDialog.findViewById(R.id.ok_button).performClick();
	}

	@Test
	public void logListsTransfersAndReloadAsksPendingStatus() throws Exception {
		// A log entry with status 2, which opening checks with the server.
		db.insertMoneyTransferLog(new MoneyTransferLogEntry(1001, "8801711000000", "500", 2, System.currentTimeMillis()));
		open();
		ListView list = activity.findViewById(R.id.money_transfer_history);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// opening checks the pending transfer: the server has done it
		until(() -> icon(list, 1) == R.drawable.ic_mtu_success);
		db.insertMoneyTransferLog(new MoneyTransferLogEntry(1002, "8801711000000", "700", 2, System.currentTimeMillis()));
		activity.findViewById(R.id.reload_pending_transaction).performClick();
		// After reload the list holds three rows, and row 1 takes the failure icon from the
		// server's answer.
		until(() -> list.getAdapter().getCount() == 3 && icon(list, 1) == R.drawable.ic_mtu_failure);
		// A new transfer can still be started from the log page after a reload.
		newTransfer();
	}

	@Test
	public void inputLoadsBankDataPicksContactsAndOpensConfirmation() throws Exception {
		MoneyTransferInputFragment input = input();
		// Defaults come from the bank data: the first country, and for it two transaction types
		// and Savings.
		assertEquals("Bangladesh - Sonali Bank", input.countrySpinner.getSelectedItem());
		assertEquals(2, input.transactionTypeSpinner.getCount());
		assertEquals("Savings", input.accountTypeSpinner.getSelectedItem());
		input.transactionTypeSpinner.setSelection(1);
		// a refused amount's reply comes after every reply asked before it
		assertEquals(activity.getString(R.string.amount_is_too_low), submit(input, "8801711000000", "100", ""));
		activity.findViewById(R.id.contact_picker).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/2")));
		// Contact 2 in ContactsProvider resolves to BOB's number, which fills the account field.
		assertEquals("60123456702", input.transactionNumberField.getText().toString());
		// null: this amount is accepted and the confirmation page opens.
		assertEquals(null, submit(input, "8801711000000", "1000", ""));
		assertEquals("Mobile wallet", text(R.id.transaction_type));
		assertEquals("Personal", text(R.id.account_type));
	}

	@Test
	public void confirmationAsksPasswordThenTransfersAndLogsIt() throws Exception {
		MoneyTransferInputFragment input = input();
		input.accountTypeSpinner.setSelection(1);
		// a moment for the page to lay out: the account type picked stands
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		submit(input, "8801711000000", "1000", "60123456702");
		assertEquals("Current", text(R.id.account_type));
		assertEquals("1000", text(R.id.amount));
		assertEquals("Amount (BDT)", text(R.id.amount_label));
		assertEquals("Bangladesh - Sonali Bank", text(R.id.country_name));
		assertEquals("42.20 MYR", text(R.id.total_cost));
		assertEquals("0.20 MYR", text(R.id.sms_cost));
		activity.findViewById(R.id.confirm_button).performClick();
		password("wrong");
		MoneyTransferConfirmationFragment confirmation = (MoneyTransferConfirmationFragment) page();
		// A wrong password shows its error on the page instead of sending the transfer.
		assertEquals(activity.getString(R.string.password_is_not_correct), confirmation.errorMessageView.getText().toString());
		password("secret-me");
		// The transfer's id sits between "Transfer" and the amount, so only the start and end of
		// the message are checked.
		until(() -> message().startsWith("Transfer 50"));
		assertTrue(message(), message().endsWith(" of 1000 BDT to 8801711000000 is done."));
		Cursor log = db.getMoneyTransferLogs();
		assertTrue(log.moveToFirst());
		assertEquals("8801711000000", log.getString(log.getColumnIndex("number")));
		// The done transfer is logged with status 1.
		assertEquals(1, log.getInt(log.getColumnIndex("status")));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> page() instanceof MoneyTransferLogFragment);
	}

	@Test
	public void inputRefusalsAndServerCodes() throws Exception {
		MoneyTransferInputFragment input = input();
		// The first four refusals come from checks on the input itself.
		assertEquals(activity.getString(R.string.give_account_number), submit(input, "", "1000", ""));
		assertEquals(activity.getString(R.string.give_amount), submit(input, "8801711000000", "", ""));
		assertEquals(activity.getString(R.string.zero_amount_alert), submit(input, "8801711000000", "0.00", ""));
		assertEquals(activity.getString(R.string.invalid_amount), submit(input, "8801711000000", "1.2.3", ""));
		// the server's codes: -10 invalid, -8 too low, -9 too high, -2 low balance
		assertEquals(activity.getString(R.string.invalid_amount), submit(input, "8801711000000", "-5", ""));
		assertEquals(activity.getString(R.string.amount_is_too_low), submit(input, "8801711000000", "100", ""));
		assertEquals(activity.getString(R.string.amount_is_too_high), submit(input, "8801711000000", "200000", ""));
		assertEquals(activity.getString(R.string.low_balance), submit(input, "8801711000000", "50000", ""));
	}

	@Test
	public void wrongAccountIsRefusedAndNoTransactionTypeBlocksSubmit() throws Exception {
		account("0000");
		open();
		activity.findViewById(R.id.new_money_transfer).performClick();
		// The server refuses "0000", and the new transfer shows that refusal as an alert.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && message().equals("Wrong user name or password."));
		// With no transaction types loaded, submitting is refused as not available.
		assertEquals(activity.getString(R.string.not_available), submit((MoneyTransferInputFragment) page(), "8801711000000", "1000", ""));
	}

	@Test
	public void unfinishedTransferAfterADoneOneSaysStillProcessingAfter60s() throws Exception {
		// A first transfer that the server completes.
		submit(input(), "8801711000000", "2500", "");
		activity.findViewById(R.id.confirm_button).performClick();
		password("secret-me");
		until(() -> message().endsWith(" is done."));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> page() instanceof MoneyTransferLogFragment);
		// within the first transfer's 60 s: its timeout must not reach the second's page
		MoneyTransferInputFragment input = newTransfer();
		input.countrySpinner.setSelection(1);
		until(() -> "Savings".equals(input.accountTypeSpinner.getSelectedItem()) && input.transactionTypeSpinner.getCount() == 1);
		// This one stays pending on the server.
		submit(input, "1234567890", "750000", "");
		activity.findViewById(R.id.confirm_button).performClick();
		password("secret-me");
		// One pending id shows the second transfer is logged and awaiting an answer.
		until(() -> db.getPendingMoneyTransferIds().length == 1);
		// Sixty seconds of looper time pass, so only this transfer's timeout message should show.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(activity.getString(R.string.your_transaction_is_processing_check_status_later), message());
	}
}
