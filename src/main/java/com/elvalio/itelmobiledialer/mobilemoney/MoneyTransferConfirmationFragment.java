/*
 * Shows the summary of a pending money transfer and requires a password before it is sent.
 * onCreateView fills the page from the activity's static transaction and amount response and from
 * the session's currency. It also wires ConfirmClickListener, BackClickListener and
 * PasswordOkListener, which reach back into this fragment's package-visible fields and handler.
 * The static helpers let those listeners show a blocking progress dialog or a non-cancelable
 * alert. The progress dialog is kept in progressDialog so MoneyTransferReceiver and
 * TransactionTimeoutTask can dismiss it.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import static com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity.response;
import static com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity.session;

public final class MoneyTransferConfirmationFragment extends Fragment {
    /**
     * Static so the receiver and the timeout task can reach the transfer's progress dialog; the
     * receiver sets it to null after dismissing it.
     */
    public static ProgressDialog progressDialog;
    private TextView smsCostView;
    private LinearLayout smsCostHolder;
    private TextView notificationNumberView;
    private LinearLayout notificationNumberHolder;
    private TextView confirmationMessageView;
    private TextView countryNameView;
    private TextView transactionTypeView;
    private TextView accountTypeView;
    private TextView transactionNumberView;
    private TextView amountView;
    private TextView totalCostView;
    private TextView amountLabelView;
    private Button confirmButton;
    private Button backButton;
    private Button okButton;

    private Context context;
    TextView errorMessageView;
    EditText passwordField;
    Dialog passwordDialog;
    AlertDialog.Builder alertBuilder;

    Handler handler;


    /**
     * The new dialog is stored before its message is set, so callers that check progressDialog see
     * it at once; its title and initial message are empty.
     */
    static void showProgress(MoneyTransferConfirmationFragment fragment, String message) {
        (progressDialog = ProgressDialog.show(fragment.getActivity(), "", "", true)).setMessage(message);
    }

    /**
     * The alert ignores back and outside taps, so the AlertClickListener on its positive button,
     * given finishOnOk, is the only way out; the builder is kept on the fragment.
     */
    static void showAlert(MoneyTransferConfirmationFragment fragment, String message, boolean finishOnOk) {
        fragment.alertBuilder = new AlertDialog.Builder(fragment.getActivity()).setMessage(message)
                .setPositiveButton(android.R.string.yes, new AlertClickListener(fragment, finishOnOk));
        fragment.alertBuilder.setCancelable(false);
        fragment.alertBuilder.show();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewgroup,
                                   Bundle bundle) {
        View view = inflater.inflate(R.layout.money_transfer_confirmation_page_layout, viewgroup, false);
        // Created here on the main thread, so the transfer timeout posted through it runs on the
        // UI thread and is tied to this page.
        handler = new Handler();

        countryNameView = (TextView) view.findViewById(R.id.country_name);
        confirmationMessageView = (TextView) view.findViewById(R.id.money_transfer_confirmation_message_holder);
        transactionTypeView = (TextView) view.findViewById(R.id.transaction_type);
        accountTypeView = (TextView) view.findViewById(R.id.account_type);
        transactionNumberView = (TextView) view.findViewById(R.id.transaction_number);
        amountView = (TextView) view.findViewById(R.id.amount);
        totalCostView = (TextView) view.findViewById(R.id.total_cost);
        smsCostView = (TextView) view.findViewById(R.id.sms_cost);
        smsCostHolder = (LinearLayout) view.findViewById(R.id.sms_cost_holder);
        notificationNumberView = (TextView) view.findViewById(R.id.notification_number);
        notificationNumberHolder = (LinearLayout) view.findViewById(R.id.notification_number_holder);

        confirmButton = (Button) view.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new ConfirmClickListener(this));

        backButton = (Button) view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new BackClickListener(this));

        // The password dialog is built once per view and reused; ConfirmClickListener only shows
        // it and resets its contents.
        passwordDialog = new Dialog(getActivity(), R.style.ThemeTransparent);
        passwordDialog.setContentView(getActivity().getLayoutInflater()
                .inflate(R.layout.money_transfer_password_verfication_layout, null));
        passwordDialog.setCancelable(true);
        passwordDialog.setCanceledOnTouchOutside(true);

        errorMessageView = (TextView) passwordDialog.findViewById(R.id.error_message_holder);
        passwordField = (EditText) passwordDialog.findViewById(R.id.confirmation_password);
        okButton = (Button) passwordDialog.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new PasswordOkListener(this));

        amountLabelView = (TextView) view.findViewById(R.id.amount_label);

        transactionTypeView.setText(MoneyTransferActivity.transaction.transactionType);
        accountTypeView.setText(MoneyTransferActivity.transaction.accountType);
        transactionNumberView.setText(MoneyTransferActivity.transaction.number);
        amountView.setText(MoneyTransferActivity.transaction.amount);
        totalCostView.setText(response.totalCost);

        // With no notification number both the number and SMS cost rows are hidden; any non-empty
        // number shows both, with the SMS cost from the response.
        if (MoneyTransferActivity.transaction.notificationNumber.length() > 0) {
            notificationNumberView.setText(MoneyTransferActivity.transaction.notificationNumber);
            smsCostView.setText(response.smsCost);
        } else {
            notificationNumberHolder.setVisibility(View.GONE);
            smsCostHolder.setVisibility(View.GONE);
        }

        confirmationMessageView.setText(response.message);
        countryNameView.setText(lookupCountryName(MoneyTransferActivity.transaction.countryId));
        // The label carries the session's currency code, so a code of USD gives the amount string
        // followed by " (USD)".
        amountLabelView.setText(String.format("%s (%s)", getString(R.string.amount),
                session.currencyInfo.code));

        context = getActivity();
        return view;
    }

    // the transfer's timeout ends with its page: a later page's progress is not its to end
    @Override
    public final void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Linear search over the activity's bankItems, comparing each CountryItem id as a string to
     * countryId, so id 5 matches "5". With no match it returns an empty string and the country
     * view is left blank.
     */
    private String lookupCountryName(String countryId) {
        for (int i = 0; i < ((MoneyTransferActivity) getActivity()).bankItems.size(); ++i) {
            if (("" + ((CountryItem) ((MoneyTransferActivity) getActivity()).bankItems.get(i)).getId()).equals(countryId)) {
                return ((CountryItem) ((MoneyTransferActivity) getActivity()).bankItems.get(i)).getName();
            }
        }
        return "";
    }
}
