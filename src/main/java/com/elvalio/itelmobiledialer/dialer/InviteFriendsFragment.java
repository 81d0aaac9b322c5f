/*
 * Lists device contacts that have a phone number and a non-empty name, filtered by the search box,
 * and lets the user invite the selected ones by SMS or email. A support CursorLoader queries the
 * contacts provider, and the resulting cursor is swapped into ContactsAdapter. A search box
 * watcher and a posted InviteContactsPostRunnable drive loading. Button clicks copy the adapter's
 * selection into InviteFriendsActivity and then show one of four activity dialogs.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.util.ContactsScrollListener;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.util.Objects;

public final class InviteFriendsFragment extends android.support.v4.app.ListFragment implements android.support.v4.app.LoaderManager.LoaderCallbacks, OnClickListener {

    private ListView contactsList = null;
    EditText searchText = null;
    private Handler handler = null;

    private Bundle savedState;

    private ViewGroup rootView = null;

    private String[] projection = {"_id", "display_name", "photo_id"};
    String searchQuery;

    ContactsAdapter adapter;

    @Override
    public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
        // The query is read from the search box each time a loader is created, so the latest typed
        // text decides the result; before the view is wired, searchText is null and the previous
        // searchQuery is kept.
        if (searchText != null) {
            searchQuery = searchText.getText().toString();
        }
        Uri baseUri;
        // A non-empty query uses the provider's filter URI with the query URL-encoded, so "Ann
        // Lee" is appended as Ann%20Lee. An empty or null query lists all contacts.
        if (searchQuery != null && !searchQuery.equals("")) {
            baseUri = Uri.withAppendedPath(
                    ContactsContract.Contacts.CONTENT_FILTER_URI,
                    Uri.encode(searchQuery));
        } else {
            baseUri = ContactsContract.Contacts.CONTENT_URI;
        }
        // The selection drops rows whose display name is null or empty and rows without a phone
        // number, and the sort orders names by the device locale's collation.
        return new android.support.v4.content.CursorLoader(getActivity(),
                baseUri, projection, "((display_name"
                + " NOTNULL) AND (" + "has_phone_number" + "=1) AND (" + "display_name" + " != '' ))", null,
                "display_name COLLATE LOCALIZED ASC");
    }

    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object object) {
        adapter.swapCursor((Cursor) object);
    }

    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader) {
        adapter.swapCursor(null);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(
                R.layout.invite_friends_layout, null);
        // The inflated root is kept for onActivityCreated, and the application context is stored
        // in InviteFriendsActivity's static field.
        InviteFriendsActivity.appContext = inflater.getContext().getApplicationContext();

        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.savedState = savedInstanceState;

        handler = new Handler();

        // Views are wired only once the activity exists, because the adapter needs the hosting
        // InviteFriendsActivity; requireNonNull throws at once if there is none.
        searchText = (EditText) rootView.findViewById(R.id.searchText);
        searchText.addTextChangedListener(new SearchTextWatcher(this, (byte) 0));
        contactsList = (ListView) rootView.findViewById(android.R.id.list);
        adapter = new ContactsAdapter(Objects.requireNonNull(((InviteFriendsActivity) getActivity())));
        contactsList.setAdapter(adapter);
        InviteFriendsActivity.scrollListener = new ContactsScrollListener(adapter);
        contactsList.setOnScrollListener(InviteFriendsActivity.scrollListener);

        rootView.findViewById(R.id.invite_by_sms).setOnClickListener(this);
        rootView.findViewById(R.id.invite_by_email).setOnClickListener(this);
        // The handler is created on the main thread, so the posted runnable runs after this method
        // returns rather than inside it.
        handler.post(new InviteContactsPostRunnable(this));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onClick(View v) {
        Log.i("Button Pressed", "Button id: " + v.getId());

        ((InviteFriendsActivity) getActivity()).selectedContacts =
                ((ContactsAdapter) contactsList.getAdapter()).getSelectedContacts();

        // No contact selected: 103/104, otherwise 101/102
        if (((InviteFriendsActivity) getActivity()).selectedContacts.size() == 0) {
            switch (v.getId()) {
                case R.id.invite_by_sms:
                    // Each dialog is removed before it is shown, so the activity creates it again
                    // with the current selection instead of reusing a cached instance.
                    getActivity().removeDialog(103);
                    getActivity().showDialog(103);
                    break;

                case R.id.invite_by_email:
                    getActivity().removeDialog(104);
                    getActivity().showDialog(104);
                    break;
                default:
                    break;
            }
        } else {
            switch (v.getId()) {
                case R.id.invite_by_sms:
                    getActivity().removeDialog(101);
                    getActivity().showDialog(101);
                    break;
                case R.id.invite_by_email:
                    getActivity().removeDialog(102);
                    getActivity().showDialog(102);
                    break;
                default:
                    break;
            }
        }
    }
}
