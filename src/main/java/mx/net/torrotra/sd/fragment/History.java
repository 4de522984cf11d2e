/*
 * Loads the user's call history from a server into a swipe-to-refresh list, filters it by call
 * kind from the options menu, clears it on the server, and places a call from a tapped entry. The
 * host activity must implement HistoryInteractionListener, which onAttach enforces; the host
 * supplies the credentials put in each request URL and shows the progress and error dialogs.
 * CallLogsAsync fetches the list, caches it in calls and installs a new adapter. The filter menu
 * items keep exactly one hidden through lastSelected, so onCreateOptionsMenu must have run before
 * a load finishes or a filter is picked. DeleteLogsAsync clears the log and reports its outcome to
 * the main thread as a short status string.
 */
package mx.net.torrotra.sd.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import mx.net.torrotra.sd.R;
import mx.net.torrotra.sd.items.CallLogItem;
import mx.net.torrotra.sd.utils.Call;
import mx.net.torrotra.sd.utils.CallLogsAdapter;
import mx.net.torrotra.sd.utils.Connection_t;
import mx.net.torrotra.sd.utils.Llaves;
import mx.net.torrotra.sd.utils.ServerManager;

public class History extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        CallLogsAdapter.CallLogsAdapterListener {

    /**
     * Base endpoint for every request here; the query values select the operation, with request=5
     * used for listing and request=7 for clearing in this class.
     */
    private static final String SYM_SERVER = "https://voip-service.example/mobile/sd/bs_request.php";

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private MenuItem refresh;
    private MenuItem allCalls;
    private MenuItem missedOnly;
    private MenuItem receivedOnly;
    private MenuItem madeOnly;
    private MenuItem delete;
    /**
     * Filter item for the filter now applied, kept hidden; it is shown again when another filter
     * is chosen.
     */
    private MenuItem lastSelected;

    private Context context;
    private CallLogsAdapter callLogsAdapter;
    /**
     * Adapter callbacks land on this fragment's onCallLogSelected.
     */
    private CallLogsAdapter.CallLogsAdapterListener callLogsAdapterListener = this;

    private HistoryInteractionListener mListener;

    /**
     * Last fetched list; the fragment instance outlives its view, so onCreateView can reuse this
     * instead of fetching again.
     */
    private ArrayList<CallLogItem> calls;

    private TextView noHistory;

    /**
     * Both parameters are ignored, so every instance starts with no cached calls.
     */
    public static History newInstance(String param1, String param2) {
        return new History();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history, container, false);
        // Without this the fragment's onCreateOptionsMenu is not called and the menu item fields
        // stay null.
        setHasOptionsMenu(true);

        noHistory = rootView.findViewById(R.id.noCall);

        refreshLayout = rootView.findViewById(R.id.idRefreshHistory);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = rootView.findViewById(R.id.recyclerViewHistory);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        // The request dialog is shown on both paths: the cached path dismisses it at once, and the
        // fetch path dismisses it in CallLogsAsync.onPostExecute.
        mListener.showRequestDialog();
        // A cached non-empty list is reused; a null or empty one triggers a fresh fetch.
        if(calls != null && !calls.isEmpty()){

            callLogsAdapter = new CallLogsAdapter(context, calls, callLogsAdapterListener);
            recyclerView.setAdapter(callLogsAdapter);

            mListener.dismissRequestDialog();

        }else {
            // Credentials are read from the host each time the URL is built.
            new CallLogsAsync().execute(SYM_SERVER+"?type=4&request=5&user="+mListener.getUserName()+"&password="+mListener.getPassword());
        }

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mListener must be set here, because onCreateView calls it; a host without the interface
        // fails at attach time.
        if (context instanceof HistoryInteractionListener) {
            mListener = (HistoryInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement HistoryInteractionListener");

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a task that finishes after detach can tell there is no host to update.
        mListener = null;
    }

    public interface HistoryInteractionListener {
        String getUserName();

        String getPassword();

        boolean getRemoteOfficeState();

        void showRemoteOfficeDialog();

        void showRequestDialog();

        void dismissRequestDialog();

        void showConnectionDialog();
    }

    @Override
    public void onRefresh() {
        // Same list request as the initial load; onPostExecute turns off the swipe indicator.
        new CallLogsAsync().execute(SYM_SERVER+"?type=4&request=5&user="+mListener.getUserName()+"&password="+mListener.getPassword());
    }

    public class CallLogsAsync extends AsyncTask<String, Void, ArrayList<CallLogItem>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set up before the background request starts.
            ServerManager.setPasswordAuthenticator();
        }

        @Override
        protected ArrayList<CallLogItem> doInBackground(String... strings) {
            ServerManager serverManager = new ServerManager(context);
            // Runs off the main thread; the returned list is handed to onPostExecute on the main
            // thread.
            return serverManager.getCallLogList(strings[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<CallLogItem> callItems) {
            super.onPostExecute(callItems);
            // Cached even when detached, so a later onCreateView can show it without refetching.
            calls = callItems;
            if(mListener == null) {
                return; // detached: there is no screen to show them on
            }
            // Both branches install a new adapter; an empty result also hides the filter and clear
            // items and shows the no-history text.
            if(callItems.isEmpty()){
                hideOptions();
                callLogsAdapter = new CallLogsAdapter(context, callItems, callLogsAdapterListener);
                recyclerView.setAdapter(callLogsAdapter);
                noHistory.setVisibility(View.VISIBLE);

            }else{
                displayOptions();
                noHistory.setVisibility(View.GONE);
                callLogsAdapter = new CallLogsAdapter(context, callItems, callLogsAdapterListener);
                recyclerView.setAdapter(callLogsAdapter);

            }

            // Only a swipe puts the layout into refreshing state; loads started from onCreateView
            // or the refresh item leave it off.
            if(refreshLayout.isRefreshing()){
                refreshLayout.setRefreshing(false);
            }

            mListener.dismissRequestDialog();
        }
    }

    @Override
    public void onCallLogSelected(CallLogItem callLogItem) {

        // Shadows the field; getContext() is null when not attached, so keyboard hiding is skipped
        // then.
        Context context = getContext();
        if(context != null) {
            Llaves.hideKeyboard(context);
        }

        if(mListener != null) {
            // A call is placed only while remote office is on; otherwise the host shows its dialog
            // and nothing is dialled.
            if (mListener.getRemoteOfficeState()) {
                new Call(callLogItem.getPhoneNumber(), context).makeCall(mListener.getUserName(), mListener.getPassword());
            } else {
                mListener.showRemoteOfficeDialog();

            }
        }
    }

    /**
     * Depends on onCreateOptionsMenu having set these fields; the refresh item stays visible so an
     * empty list can still be reloaded.
     */
    public void hideOptions(){

        allCalls.setVisible(false);
        receivedOnly.setVisible(false);
        missedOnly.setVisible(false);
        madeOnly.setVisible(false);
        delete.setVisible(false);
    }

    public void displayOptions(){

        allCalls.setVisible(true);
        receivedOnly.setVisible(true);
        missedOnly.setVisible(true);
        madeOnly.setVisible(true);
        delete.setVisible(true);

        // a new list shows all calls
        lastSelected = allCalls;
        // Hiding the all-calls item marks it as the active filter, matching a new adapter that
        // shows every call.
        lastSelected.setVisible(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_history, menu);

        allCalls = menu.findItem(R.id.action_all_calls);
        // All calls is the starting filter, so its item starts hidden and lastSelected points to
        // it.
        allCalls.setVisible(false);
        receivedOnly = menu.findItem(R.id.action_received_only);
        missedOnly = menu.findItem(R.id.action_missed_only);
        madeOnly = menu.findItem(R.id.action_made_only);
        delete = menu.findItem(R.id.action_clear);
        refresh = menu.findItem(R.id.action_refresh);
        lastSelected = allCalls;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Filter filt = callLogsAdapter.getFilter();

        // Each filter case applies the filter, hides its own item, re-shows the previously chosen
        // one and records itself; for example, with all calls active, picking missed hides missed,
        // re-shows all calls and sets lastSelected to missed.
        switch (item.getItemId()) {
            case R.id.action_received_only:
                filt.filter("received");
                receivedOnly.setVisible(false);
                lastSelected.setVisible(true);
                lastSelected = receivedOnly;
                break;

            case R.id.action_missed_only:
                filt.filter("missed");
                missedOnly.setVisible(false);
                lastSelected.setVisible(true);
                lastSelected = missedOnly;
                break;

            case R.id.action_made_only:
                filt.filter("placed");
                madeOnly.setVisible(false);
                lastSelected.setVisible(true);
                lastSelected = madeOnly;
                break;

            case R.id.action_all_calls:
                filt.filter("");
                allCalls.setVisible(false);
                lastSelected.setVisible(true);
                lastSelected = allCalls;
                break;

            case R.id.action_refresh:
                // A swipe shows its own spinner, so the menu path shows the request dialog instead
                // before sharing onRefresh.
                mListener.showRequestDialog();
                onRefresh();
                break;

            case R.id.action_clear:

                // The local list changes only after the server confirms, in
                // DeleteLogsAsync.onPostExecute.
                new DeleteLogsAsync().execute(SYM_SERVER+"?type=4&request=7&user="+mListener.getUserName()+"&password="+mListener.getPassword());

                break;
        }

        // Every item, handled or not, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    public class DeleteLogsAsync extends AsyncTask<String, Void, String>{

        /**
         * Set and read only within doInBackground.
         */
        boolean clear;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ServerManager.setPasswordAuthenticator();
            mListener.showRequestDialog();
        }

        @Override
        protected String doInBackground(String... strings) {

            // Connectivity is checked first so no request is sent while offline.
            Connection_t checkConnection = new Connection_t(context);
            String conn = checkConnection.getConnection();

            // The task's result is one of three strings: "non" for no connection, "ok" when the
            // server cleared the log, "error" when it did not.
            if(conn.equals(Connection_t.NO_CONNECTION)){
                return "non";
            }else{
                ServerManager serverManager = new ServerManager(context);
                clear = serverManager.clearCallLog(strings[0]);

                if(clear){
                    return "ok";
                }else{
                    return "error";
                }
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Every branch dismisses the request dialog; "non" then shows the connection dialog
            // instead.
            switch (s){
                case "non":

                    mListener.dismissRequestDialog();
                    mListener.showConnectionDialog();

                    break;

                case "ok":
                    // clean current

                    calls.clear(); // memory list
                    // As after an empty load, the filter and clear items are hidden; lastSelected
                    // is left as is, and displayOptions resets it on the next non-empty load.
                    hideOptions();
                    // Resetting the filter and notifying the adapter redraws the list after the
                    // cached list is emptied in place.
                    callLogsAdapter.getFilter().filter("");
                    callLogsAdapter.notifyDataSetChanged();
                    noHistory.setVisibility(View.VISIBLE);
                    mListener.dismissRequestDialog();


                    break;

                case "error":
                    // alert - the call log could not be deleted
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // The alert uses the context captured in onCreate and has a single button that
                    // only closes it.
                    builder.setTitle(R.string.error);
                    builder.setMessage(R.string.msg_delete_calls_wrong);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    // dismiss request dialog
                    mListener.dismissRequestDialog();

                    // display dialog
                    builder.create().show();

                    break;
            }
        }
    }

}
