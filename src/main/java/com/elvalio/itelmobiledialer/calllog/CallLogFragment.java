/*
 * Shows the call log in a ListView through CallLogAdapter, loads rows page by page with the
 * support LoaderManager, and offers an edit mode for picking rows to delete. Paging is a loop. The
 * adapter restarts loader 0 when it binds the last row, onCreateLoader builds a fresh
 * CallLogCursorLoader, and onLoadFinished swaps the result in and uses the item count to decide
 * whether more rows remain. Deletions go through ImsDatabaseHelper and are followed by
 * CallLogCursorLoader.changed. The adapter reads and writes many of these package-private fields
 * directly.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.database.ImsDatabaseHelper;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.util.ArrayList;

public final class CallLogFragment extends android.support.v4.app.Fragment
    implements LoaderManager.LoaderCallbacks, android.view.View.OnClickListener
{
  
    ListView listView;
    Handler handler;
    /**
     * Static so that the adapter can hand it to getLayoutInflater. It holds the bundle from the
     * latest onCreateView or onActivityCreated.
     */
    static Bundle savedState;
    /**
     * Written by the adapter on every bind. savedTop is the first visible row's pixel offset, and
     * onLoadFinished restores both values.
     */
    int savedFirstVisible;
    /**
     * Starts at 1 and grows by one for each load that changed the item count.
     */
    int loadCount;
    private final int pageSize = 50;
    int itemCount;
    private int lastItemCount;
    int savedTop;
    /**
     * While set, the adapter stops restarting the loader at the last row.
     */
    boolean noMoreData;
    /**
     * The _id values picked in edit mode, checked by the adapter on every bind. It is created in
     * onCreateView and is null before then.
     */
    ArrayList selectedIds;
    private boolean loading;
    CallLogAdapter callLogAdapter;
    /**
     * toggleEditMode reads this cursor's row count, so the field must be set before that call.
     */
    Cursor cursor;
    boolean editMode;
    private LinearLayout selectAllHeader;
    CheckBox selectAllCheckBox;
    private ViewGroup rootView;

    public CallLogFragment()
    {
        listView = null;
        handler = null;
        savedFirstVisible = 0;
        loadCount = 1;
        itemCount = 0;
        lastItemCount = 0;
        savedTop = 0;
        noMoreData = false;
        selectedIds = null;
        loading = false;
        cursor = null;
        editMode = false;
        rootView = null;
    }

    /**
     * The parent of getActivity() must be a RootActivity; anything else throws ClassCastException.
     */
    static void sendToRootActivity(CallLogFragment fragment, String number)
    {
        ((RootActivity)fragment.getActivity().getParent()).onNumberSelected(number);
    }

    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object obj)
    {
        Cursor newCursor = (Cursor)obj;
        callLogAdapter.swapCursor(newCursor);
        // For a lastItemCount of 0 and an itemCount of 50, the scroll position is restored,
        // lastItemCount becomes 50 and loadCount becomes 2. A later load that leaves itemCount at
        // 50 sets noMoreData.
        if(itemCount != lastItemCount)
        {
            listView.setSelectionFromTop(savedFirstVisible, savedTop);
            lastItemCount = itemCount;
            loadCount++;
            noMoreData = false;
        } else
        {
            // An unchanged item count means there is nothing more to load
            noMoreData = true;
        }
    }

    @Override
    public final View onCreateView(android.view.LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // Stored so that the adapter's newView can get an inflater from it.
        savedState = bundle;
        rootView = (ViewGroup)layoutinflater.inflate(R.layout.calllog_main, null);
        ((Button)rootView.findViewById(R.id.take_action)).setOnClickListener(this);
        selectAllHeader = (LinearLayout)rootView.findViewById(R.id.select_all_header);
        selectAllCheckBox = (CheckBox)rootView.findViewById(R.id.edit_option_select_all);
        selectAllCheckBox.setOnClickListener(new SelectAllClickListener(this));
        selectedIds = new ArrayList();
        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        savedState = bundle;
        // Created on the main thread, so the adapter's posted name and photo lookups run there,
        // one after another.
        handler = new Handler();
        listView = (ListView)rootView.findViewById(R.id.list_call_logs);
        callLogAdapter = new CallLogAdapter(this);
        listView.setAdapter(callLogAdapter);
        registerForContextMenu(listView);
        // The first load starts from a posted CallLogLoadTask, after the adapter is attached.
        handler.post(new CallLogLoadTask(this));
    }

    @Override
    public final void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        android.view.MenuInflater menuinflater = getActivity().getMenuInflater();
        menuinflater.inflate(R.menu.context_menu_edit_options, contextmenu);
    }

    @Override
    public final boolean onContextItemSelected(MenuItem menuitem)
    {
        boolean handled = true;
        switch(menuitem.getItemId())
        {
        default:
            handled = super.onContextItemSelected(menuitem);
            break;
        case R.id.delete_item:
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)menuitem.getMenuInfo();
            if(menuInfo != null)
            {
                // menuInfo.id is the id the adapter reports for the long-pressed row. It is passed
                // as a single-id string.
                ImsDatabaseHelper.getInstance(getActivity()).deleteCallLogs((new StringBuilder()).append(menuInfo.id).toString());
                CallLogCursorLoader.changed(getActivity());
            }
            handled = true;
            break;
        }
        return handled;
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
    }

    @Override
    public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args)
    {
      // Ignores id and args, so every restart of loader 0 builds a new loader.
      return new CallLogCursorLoader(this, getActivity());
    }

    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader)
    {
      // Takes the cursor out of the adapter when the loader resets, so the list stops reading it.
      callLogAdapter.swapCursor(null);
    }

    @Override
    public final void onClick(View view)
    {
        String ids = "";
        switch(view.getId())
        {
        default:
            return;
        case R.id.take_action:
            // Joins the selected ids with commas: [7, 12] gives "7,12", and an empty selection
            // gives "".
            for(int i = 0; i < selectedIds.size(); i++)
                if(ids.length() == 0)
                    ids = (new StringBuilder()).append("").append(selectedIds.get(i)).toString(); else
                    ids = (new StringBuilder()).append(ids).append(",").append(selectedIds.get(i)).toString();

            // A checked select-all box deletes every call log, whatever selectedIds holds.
            if(selectAllCheckBox.isChecked())
            {
                ImsDatabaseHelper.getInstance(getActivity()).deleteAllCallLogs();
            } else
            {
                ImsDatabaseHelper.getInstance(getActivity()).deleteCallLogs(ids);
            }
            selectAllHeader.setVisibility(View.GONE);
            selectAllCheckBox.setChecked(false);
            callLogAdapter.notifyDataSetChanged();
            exitEditMode();
            CallLogCursorLoader.changed(getActivity());
            break;
        }
    }

    public final void toggleEditMode()
    {
        if(!editMode)
        {
            // With no rows, edit mode is not entered and nothing changes.
            if(cursor.getCount() != 0)
            {
                editMode = true;
                selectAllHeader.setVisibility(View.VISIBLE);
                selectAllCheckBox.setChecked(false);
                // The activity's delete button shows ic_delete while editing and goes back to
                // ic_menu_delete in exitEditMode.
                getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_delete);
                callLogAdapter.notifyDataSetChanged();
            }
        } else
        {
            exitEditMode();
        }
    }

    public final void exitEditMode()
    {
        // Outside edit mode this changes nothing, so onResume and the page listener can call it at
        // any time.
        if(editMode)
        {
            editMode = false;
            selectAllHeader.setVisibility(View.GONE);
            getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_menu_delete);
            callLogAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // Every time the fragment resumes, it leaves edit mode.
        exitEditMode();
    }

}
