/*
 * Input screen for a money transfer: country, transaction type, account type, account number,
 * amount and an optional notification number. Country names come from the activity's bankItems,
 * and transaction and account types come from MoneyTransferActivity.api.bankData.
 * InputBroadcastReceiver refreshes these lists as broadcasts arrive, and in confirm mode the lists
 * restore the spinner positions saved on the activity by SubmitTransferTask. SubmitClickListener
 * validates the form and starts SubmitTransferTask through submitTransfer, or ConnectTask when
 * offline. Shared state lives in static fields here and on MoneyTransferActivity and SessionState.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.util.ContactNumberReader;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.util.ArrayList;

public final class MoneyTransferInputFragment extends Fragment {
    public static ProgressDialog progressDialog;
    /**
     * Written by ConnectTask on a background thread and read by SubmitTransferTask on the main
     * thread, hence volatile.
     */
    public static volatile boolean dataLoaded = false;
    private ArrayList subtypeCache;
    ArrayList transactionTypes, serviceTypes, accountTypeGroups;
    private ScrollView inputHolder;
    private ImageButton contactPicker, notificationContactPicker;
    LinearLayout accountNumberHolder;
    private LinearLayout notificationNumberHolder;
    /**
     * True from onCreate until onPause; onResume uses it so that lists reload only on the first
     * resume after creation.
     */
    boolean active;
    AlertDialog.Builder alertBuilder;
    TextView amountLabel;
    Spinner accountTypeSpinner;
    EditText transactionNumberField, amountField, notificationNumberField;
    ArrayAdapter countryAdapter;
    private ArrayAdapter transactionTypeAdapter, accountTypeAdapter;
    private Button submitButton;
    Handler handler;
    private ArrayList countryNames, accountTypeNames;
    String fragmentTag;
    /**
     * Position in the activity's bankItems that InputBroadcastReceiver uses to pick the bank for a
     * pending amount request.
     */
    int selectedCountryIndex;
    /**
     * Set by SubmitClickListener: 1 for a nonzero number, 0 for zero, -1 for unparsable text; left
     * unchanged when the field is empty.
     */
    int amountStatus;
    Spinner countrySpinner, transactionTypeSpinner;
    /**
     * 0 means no bank chosen; RequestAmountTask sends a request only when this is above 0.
     */
    int selectedBankId = 0;
    private int transactionTypeIndex = 0, accountTypeIndex = 0;
    String accountNumber = "", amountText = "", notificationNumber = "";
    private boolean pending = false;
    boolean isConfirmFragment = false;
    /**
     * Raised by RequestAmountTask.onPreExecute and consumed by the receiver's country list branch.
     */
    boolean countryRequestPending = false;
    /**
     * Registered on every resume and unregistered in onDestroy.
     */
    private BroadcastReceiver inputReceiver = new InputBroadcastReceiver(this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.active = true;
        this.fragmentTag = ((MoneyTransferActivity) this.getActivity()).fragmentName;
        // Confirm mode makes the loaders restore the spinner positions saved on the activity
        // instead of starting at 0.
        this.isConfirmFragment = "MoneyTransferConfirmFragment".equals(this.fragmentTag);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list fields below are the backing lists of the adapters, so later loads must clear
        // and refill them in place rather than reassign them.
        View view = inflater.inflate(R.layout.money_transfer_input_layout, container, false);
        this.countryNames = new ArrayList();
        this.transactionTypes = new ArrayList();
        this.accountTypeNames = new ArrayList();
        this.subtypeCache = new ArrayList();
        this.serviceTypes = new ArrayList();
        this.accountTypeGroups = new ArrayList();
        this.inputHolder = (ScrollView) view.findViewById(R.id.input_holder);
        this.accountNumberHolder = (LinearLayout) view.findViewById(R.id.account_number_holder);
        this.notificationNumberHolder = (LinearLayout) view.findViewById(R.id.notification_number_holder);
        this.contactPicker = (ImageButton) view.findViewById(R.id.contact_picker);
        this.contactPicker.setOnClickListener(new ContactPickerClickListener(this));
        this.notificationContactPicker = (ImageButton) view.findViewById(R.id.notification_contact_picker);
        this.notificationContactPicker.setOnClickListener(new NotificationContactPickerClickListener(this));
        this.amountLabel = (TextView) view.findViewById(R.id.amount_label);
        this.transactionNumberField = (EditText) view.findViewById(R.id.transaction_number);
        this.amountField = (EditText) view.findViewById(R.id.amount);
        this.notificationNumberField = (EditText) view.findViewById(R.id.notification_number);
        this.countrySpinner = (Spinner) view.findViewById(R.id.country_name);
        this.countrySpinner.setOnItemSelectedListener(new CountrySelectedListener(this));
        this.countryAdapter = new ArrayAdapter(this.getActivity(), R.layout.simple_spinner_item, this.countryNames);
        this.countrySpinner.setAdapter(this.countryAdapter);
        this.transactionTypeSpinner = (Spinner) view.findViewById(R.id.transaction_type);
        this.transactionTypeAdapter = new ArrayAdapter(this.getActivity(), R.layout.simple_spinner_item, this.transactionTypes);
        this.transactionTypeSpinner.setAdapter(this.transactionTypeAdapter);
        this.accountTypeSpinner = (Spinner) view.findViewById(R.id.account_type);
        this.accountTypeAdapter = new ArrayAdapter(this.getActivity(), R.layout.simple_spinner_item, this.accountTypeNames);
        this.accountTypeSpinner.setAdapter(this.accountTypeAdapter);
        this.transactionTypeSpinner.setOnItemSelectedListener(new TransactionTypeSelectedListener(this));
        this.submitButton = (Button) view.findViewById(R.id.submit_button);
        this.submitButton.setOnClickListener(new SubmitClickListener(this));
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.handler = new Handler();
        IntentFilter filter = new IntentFilter();
        filter.addAction("bank_list_action");
        filter.addAction("counrty_list_action");
        filter.addAction("login_success_action");
        filter.addAction("retry_amount_request_action");
        this.getActivity().registerReceiver(this.inputReceiver, filter);
        // A resume that follows a pause only re-raises the flag, so the user's entries and
        // selections survive the pause.
        if (this.active) {
            this.loadCountries(0);
            // Returning from the report screen starts a fresh form, clearing both the stored
            // values and the visible fields.
            if (this.fragmentTag.equals("MoneyTransferReportFragment")) {
                this.selectedBankId = 0;
                this.transactionTypeIndex = 0;
                this.accountTypeIndex = 0;
                this.accountNumber = "";
                this.amountText = "";
                this.notificationNumber = "";
                this.transactionNumberField.setText("");
                this.amountField.setText("");
                this.notificationNumberField.setText("");
            } else if (this.fragmentTag.equals("MoneyTransferConfirmFragment")) {
                // Reloads types so the confirm screen shows the saved transaction and account type
                // positions.
                this.loadTransactionTypes();
            }
        } else {
            this.active = true;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.active = false;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            this.getActivity().unregisterReceiver(this.inputReceiver);
        } catch (IllegalArgumentException e) {
            // the receiver was not registered
        }
    }

    /**
     * Rebuilds countryNames in bankItems order, so spinner position i always matches
     * bankItems.get(i). In confirm mode the argument is ignored; for example, loadCountries(0)
     * with a saved countryIndex of 2 selects position 2.
     */
    void loadCountries(int position) {
        this.countryNames.clear();
        for (int i = 0; i < ((MoneyTransferActivity) this.getActivity()).bankItems.size(); ++i) {
            this.countryNames.add(((BankItem) ((MoneyTransferActivity) this.getActivity()).bankItems.get(i)).getName());
        }
        // The adapter is notified before setSelection so the spinner knows the new item count.
        this.countryAdapter.notifyDataSetChanged();
        if (this.isConfirmFragment) {
            position = ((MoneyTransferActivity) this.getActivity()).countryIndex;
        }
        this.countrySpinner.setSelection(position);
    }

    final void loadTransactionTypes() {
        this.transactionTypes.clear();
        this.accountTypeNames.clear();
        this.subtypeCache.clear();
        // Re-read from bankData on each call, so the spinner always reflects the latest bank list.
        this.serviceTypes = MoneyTransferActivity.api.bankData.serviceTypes;
        if (this.serviceTypes != null && this.serviceTypes.size() > 0) {
            for (int i = 0; i < this.serviceTypes.size(); ++i) {
                this.transactionTypes.add(this.serviceTypes.get(i));
            }
        }
        this.transactionTypeAdapter.notifyDataSetChanged();
        this.accountTypeAdapter.notifyDataSetChanged();
        // With two service types and a saved index of 2, the check below skips loading account
        // types.
        int tIndex = this.isConfirmFragment ? ((MoneyTransferActivity) this.getActivity()).transactionTypeIndex : 0;
        this.transactionTypeSpinner.setSelection(tIndex);
        // a bank with no transaction types has no account types to load
        if (tIndex < this.transactionTypes.size()) {
            this.loadAccountTypes((String) this.serviceTypes.get(tIndex));
        }
    }

    /**
     * Finds serviceType's position s in serviceTypes and lists account types from
     * accountTypeGroups at the same s. The two lists must be parallel: group s holds the account
     * types of service s.
     */
    void loadAccountTypes(String serviceType) {
        this.accountTypeNames.clear();
        this.subtypeCache.clear();
        this.serviceTypes = MoneyTransferActivity.api.bankData.serviceTypes;
        this.accountTypeGroups = MoneyTransferActivity.api.bankData.accountTypeGroups;

        int s;
        // Linear scan that stops at the first equal entry; if nothing matches, s ends equal to the
        // list size.
        for (s = 0; s < this.serviceTypes.size(); ++s) {
            if (this.serviceTypes.get(s).equals(serviceType)) {
                break;
            }
        }
        if (s >= this.serviceTypes.size()) {
            s = -1;
        }

        if (s == -1) {
            Toast.makeText(this.getActivity(), R.string.no_service_type_found, Toast.LENGTH_SHORT).show();
        } else {
            ArrayList aTypeGroup;
            if (this.accountTypeGroups != null && this.accountTypeGroups.size() > 0) {
                // When the group list is non-empty it must have an entry at s. A null or empty
                // group list leaves the account spinner empty without an error.
                aTypeGroup = (ArrayList) this.accountTypeGroups.get(s);
                if (aTypeGroup.size() > 0) {
                    for (int g = 0; g < aTypeGroup.size(); ++g) {
                        this.accountTypeNames.add(aTypeGroup.get(g));
                    }
                }
            }

            this.accountTypeAdapter.notifyDataSetChanged();
            // In confirm mode this restores the saved account type position, otherwise it selects
            // the first entry.
            int aTypeIndex = this.isConfirmFragment ? ((MoneyTransferActivity) this.getActivity()).accountTypeIndex : 0;
            this.accountTypeSpinner.setSelection(aTypeIndex);
        }

    }

    public final void submitTransfer() {
        (new SubmitTransferTask(this, (byte) 0)).execute(new Void[0]);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and unknown request codes change nothing.
        if (resultCode == Activity.RESULT_OK) {
            String contactNumber;
            // 12321: contact picked for the account number, 12323: for the notification number
            if (requestCode == 12321) {
                contactNumber = ContactNumberReader.getInstance().readNumber(this.getActivity().getApplicationContext(), data.getData());
                if (contactNumber != null) {
                    // Strips every non-digit, so "+60 12-345" becomes "6012345".
                    contactNumber = contactNumber.replaceAll("\\D", "");
                    this.transactionNumberField.setText(contactNumber);
                }
            } else if (requestCode == 12323) {
                contactNumber = ContactNumberReader.getInstance().readNumber(this.getActivity().getApplicationContext(), data.getData());
                if (contactNumber != null) {
                    contactNumber = contactNumber.replaceAll("\\D", "");
                    this.notificationNumberField.setText(contactNumber);
                }
            }
        }

    }
}
