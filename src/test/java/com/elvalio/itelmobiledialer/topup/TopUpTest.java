/*
 * Robolectric tests for mobile top-up against TopUpServer. MobileTopUpActivity logs in, loads
 * countries, then one country's operators and a price, and then starts ConfirmTopUpActivity for a
 * result. ConfirmTopUpActivity submits the top-up and records it in ImsDatabaseHelper's log, which
 * TopUpLogReportActivity lists and refreshes. setUp starts the server and commits a login before
 * any screen reads it. Every screen is built through start(), which records its controller so
 * tearDown can destroy it. Server replies come back off the main thread, so waitFor sleeps, then
 * idles the main looper, until its condition holds.
 */
package com.elvalio.itelmobiledialer.topup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.ImsDatabaseHelper;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.TopUpServer;

/** The top-up jobs against the top-up server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TopUpTest {
	/**
	 * The application context whose preferences, strings and database the screens share.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** Screens started here, destroyed after each test so their receivers leave the shared broadcast manager. */
	private static final List<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		TopUpServer.start();
		// A valid login by default; a test that needs a refusal overwrites it before starting a
		// screen.
		login("60111111111", "secret-me");
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : started) {
			c.destroy();
		}
		started.clear();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() runs the lifecycle up to resumed, so the screen's first server request is
		// already under way.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		started.add(c);
		return c.get();
	}

	private void login(String user, String password) {
		// commit() writes synchronously, so the values are in place before the next screen is
		// built.
		app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("username", user).putString("password", password).commit();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 250 rounds of a 20 ms sleep, about five seconds; the condition is checked first,
		// so one that already holds returns at once.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			// Idling after each sleep runs the callbacks that worker threads posted in the
			// meantime.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static void waitForToast(String text) throws InterruptedException {
		// Only the latest toast counts; a matching toast that a later one replaced doesn't satisfy
		// the wait.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static MobileTopUpActivity openTopUp() throws InterruptedException {
		MobileTopUpActivity a = start(MobileTopUpActivity.class, null);
		// The country spinner stays empty until login and the country list have come back.
		waitFor(() -> a.countrySpinner.getCount() > 0);
		return a;
	}

	/** Loads the operators of the first country and asks the price of a service for a number. */
	private static void askPrice(MobileTopUpActivity a, int operator, int service, String mobile) throws InterruptedException {
		// load_country asks for the operators of the selected country, index 0 by default.
		a.findViewById(R.id.load_country).performClick();
		waitFor(() -> a.operatorSpinner.getCount() > 0);
		a.operatorSpinner.setSelection(operator);
		a.serviceSpinner.setSelection(service);
		a.mobileInput.setText(mobile);
		// load_amount checks the number and then asks for the price; a priced reply makes the
		// screen start the confirmation for a result.
		a.findViewById(R.id.load_amount).performClick();
	}

	/** Prices and confirms a top-up; returns the confirmation screen once its result shows. */
	private ConfirmTopUpActivity topUp(int operator, int service, String mobile) throws InterruptedException {
		MobileTopUpActivity a = openTopUp();
		askPrice(a, operator, service, mobile);
		// peek leaves the intent in place so the next line can take it.
		waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		Intent confirm = shadowOf(a).getNextStartedActivityForResult().intent;
		// Robolectric only records the start, so the confirmation screen is built from the
		// recorded intent.
		ConfirmTopUpActivity c = start(ConfirmTopUpActivity.class, confirm);
		c.findViewById(R.id.topup_confirm).performClick();
		// The info text fills once the server has answered the submission.
		waitFor(() -> ((TextView) c.findViewById(R.id.info)).length() > 0);
		return c;
	}

	private static int iconOf(View v) {
		// The resource the background was loaded from, used to compare status icons.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void openingFillsTheCountries() throws Exception {
		MobileTopUpActivity a = openTopUp();
		assertEquals("Malaysia", a.countrySpinner.getItemAtPosition(0).toString());
		assertEquals("Indonesia", a.countrySpinner.getItemAtPosition(1).toString());
	}

	@Test
	public void aRefusedLoginOrNoServerClosesTheScreen() throws Exception {
		// The server refuses this password; the screen shows login_failed and finishes.
		login("60111111111", "wrong");
		MobileTopUpActivity a = start(MobileTopUpActivity.class, null);
		waitForToast(app.getString(R.string.login_failed));
		assertTrue(a.isFinishing());

		// With the server down, the connection fails and a different toast shows; finally restarts
		// the server even if an assert fails.
		TopUpServer.stop();
		try {
			MobileTopUpActivity b = start(MobileTopUpActivity.class, null);
			waitForToast(app.getString(R.string.not_connected_to_server));
			assertTrue(b.isFinishing());
		} finally {
			TopUpServer.start();
		}
	}

	@Test
	public void loadFillsOperatorsAndAPricedServiceOpensTheConfirmation() throws Exception {
		MobileTopUpActivity a = openTopUp();
		askPrice(a, 1, 1, "60131234567");
		assertEquals("Celcom", a.operatorSpinner.getSelectedItem().toString());
		// Operator index 1 offers three services.
		assertEquals(3, a.serviceSpinner.getCount());
		waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		Intent confirm = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ConfirmTopUpActivity.class.getName(), confirm.getComponent().getClassName());
		assertEquals("60131234567", confirm.getStringExtra("mobile"));
		assertEquals(0, confirm.getIntExtra("country_index", -1));
		assertEquals(1, confirm.getIntExtra("opeartor_index", -1));
		assertEquals(1, confirm.getIntExtra("service_index", -1));
	}

	@Test
	public void emptyOrInvalidNumbersAreRefusedAndAServerRefusalIsShown() throws Exception {
		MobileTopUpActivity a = openTopUp();
		// An empty number gets the topup_enter_mobile toast.
		askPrice(a, 0, 0, "");
		assertEquals(app.getString(R.string.topup_enter_mobile), ShadowToast.getTextOfLatestToast());
		for (String wrong : new String[] {"6012-1234567", "601234", "+6012345678901234"}) {
			a.mobileInput.setText(wrong);
			// validateInput alone refuses each of these, with the topup_invalid_mobile toast.
			assertTrue(!a.validateInput());
			assertEquals(app.getString(R.string.topup_invalid_mobile), ShadowToast.getTextOfLatestToast());
		}
		// a valid number of another operator: the server's message shows, nothing opens
		a.mobileInput.setText("+60131234567");
		a.findViewById(R.id.load_amount).performClick();
		waitForToast("+60131234567 is not a Maxis number");
		assertEquals(null, shadowOf(a).peekNextStartedActivityForResult());
	}

	@Test
	public void confirmingSubmitsShowsTheResultAndStoresIt() throws Exception {
		ConfirmTopUpActivity c = topUp(0, 0, "60121234567");
		assertTrue(((TextView) c.findViewById(R.id.info)).getText().toString().endsWith("done"));
		assertEquals(R.drawable.ic_mtu_success, iconOf(c.findViewById(R.id.registration_status)));
		// RESULT_OK is what MobileTopUpActivity gets back.
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		Cursor log = ImsDatabaseHelper.getInstance(app).getTopUpLog();
		assertTrue(log.moveToFirst());
		assertEquals("60121234567", log.getString(log.getColumnIndex("number")));
		assertEquals("10.00", log.getString(log.getColumnIndex("amount")));
		// Status 1 goes with the success icon; the status-0 entry in the next test shows the
		// failure icon.
		assertEquals(1, log.getInt(log.getColumnIndex("status")));
		log.close();
	}

	@Test
	public void theLogGroupsByDateAndRefreshUpdatesThePending() throws Exception {
		// Celcom delivers after a while: the top-up stays pending until then
		topUp(1, 0, "60131234567");
		// An older entry with status 0 written straight to the database, with no server call.
		ImsDatabaseHelper.getInstance(app).addTopUp("X1", "60121111111", "30.00", 0, 86400000L);
		TopUpLogReportActivity r = start(TopUpLogReportActivity.class, null);
		ListView list = (ListView) r.findViewById(R.id.topup_log);
		// Row 0 is today's header, so row 1 is the pending top-up and the last row is the older
		// entry.
		int last = r.adapter.getCount() - 1;
		// newest first: today's header, the pending top-up; last the old day's header and failure
		assertEquals(1, r.adapter.getItemViewType(last - 1));
		assertEquals(R.drawable.ic_mtu_pending, iconOf(row(list, 1)));
		assertEquals(R.drawable.ic_mtu_failure, iconOf(row(list, last)));
		assertEquals("60121111111", ((TextView) list.getAdapter().getView(last, null, list).findViewById(R.id.pcl_name)).getText().toString());

		// Real time passes so the server can deliver the pending top-up before the refresh asks
		// about it.
		Thread.sleep(500);
		// Refresh asks the server for the pending entries and then sets the info text.
		r.findViewById(R.id.topup_refresh).performClick();
		waitFor(() -> ((TextView) r.findViewById(R.id.info)).length() > 0);
		assertEquals(R.drawable.ic_mtu_success, iconOf(row(list, 1)));
		// The info line is topup_log_updated formatted with 0.
		assertEquals(app.getString(R.string.topup_log_updated, 0), ((TextView) r.findViewById(R.id.info)).getText().toString());
	}

	private static View row(ListView list, int position) {
		// pcl_type is the row view whose background holds the status icon.
		return list.getAdapter().getView(position, null, list).findViewById(R.id.pcl_type);
	}
}
