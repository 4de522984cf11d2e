/*
 * Shows the user's call log in a pull-to-refresh list fetched from CallLogsEntryAndContactsManager
 * on background tasks, with menu items to filter by missed, received or placed calls and one to
 * clear the whole log. Becoming visible starts the first fetch through CallLogFragment_Async, a
 * pull starts CallLogFragment_Async_Refresh, and the delete item runs
 * CallLogFragment_Async_Delete; each task ends by clearing the busy flag and checking for a 407
 * code. The static once flag and last_type_call filter are shared by the menu handlers and the
 * tasks, and outlive any single instance of the fragment. Filtering builds a second adapter from
 * copies of matching entries in the full list.
 */
package com.belravo.main.CallLog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belravo.main.Main;
import com.belravo.register.UserPassword;
import com.belravo.ui.contacts.CallLogItem;
import com.belravo.ui.contacts.CallLogsEntryAndContactsManager;
import com.belravo.utils.Call;
import com.belravo.utils.Log;

import java.util.ArrayList;

import mx.net.torrotra.sd.R;

import org.json.JSONException;

public class CallLogFragment extends Fragment implements
		Main.ViewPagerVisibilityListener, AdapterView.OnItemClickListener,
		View.OnClickListener, MenuItem.OnMenuItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {

	private final static String THIS_FILE = "CallLogFragment";
	/**
	 * Adapter over the full, unfiltered list; null until the first fetch completes, which is what
	 * makes onVisibilityChanged start that fetch.
	 */
	private CallLogAdapterItem adapterItem = null;
	/**
	 * Full call list from the last successful fetch; filtered views are built by copying matching
	 * entries out of it.
	 */
	private ArrayList<CallLogItem> arrayList = null;
	/**
	 * Busy flag, static so it is shared across instances: false while a background task runs, and
	 * while false menu clicks, deletes and visibility reloads are ignored.
	 */
	private static boolean once = true;
	private TextView textView;

	private Menu menuCall;
	/**
	 * Filter ids carried as each menu item's numeric shortcut, so a clicked item can be mapped
	 * back to its filter through getNumericShortcut.
	 */
	private static final char ALL_CALL = 1;
	private static final char CALL_MADE = 2;
	private static final char CALL_MISSED = 3;
	private static final char CALL_RECEIVED = 4;
	/**
	 * Filter currently applied; static, so it survives recreation of the fragment and is reapplied
	 * when the list is shown again.
	 */
	private static int last_type_call = ALL_CALL;
	private View mProgressContainer;
	/**
	 * Lets inner listeners and tasks pass the fragment itself, where this would name the inner
	 * object.
	 */
	final private CallLogFragment callLogFragment = this;

	private PullToRefreshListView refreshListView;
	/**
	 * Adapter over the filtered copy; set to null when the all-calls view is restored.
	 */
	private CallLogAdapterItem adapterItem_type;

	private ProgressDialog dialog;
	private String user;
	private String pass;
	private String user_url;
	private String data_url;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.call_log_fragment_refresh,
				container, false);
		return v;

	}

	/**
	 * Shows a non-cancelable dialog when the manager's last status code is 407; its OK button
	 * opens UserPassword and finishes the current activity, so the user must enter credentials
	 * again. Any other code does nothing.
	 */
	public void validacion407() {

		int valor = CallLogsEntryAndContactsManager.cod;

		
		if (valor == 407) {

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.error_407_title);
			builder.setMessage(R.string.error_407_message);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							Intent ir = new Intent(getActivity(),
									UserPassword.class);
							startActivity(ir);
							
							getActivity().finish();

						}
					});
			builder.create();
			builder.setCancelable(false);
			builder.show();

		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		try {

			// The options menu must be enabled here for onCreateOptionsMenu to be called.
			setHasOptionsMenu(true);

			// Replaces this thread's StrictMode policy with one that permits every operation.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);

			Log.e(THIS_FILE, "onViewCreated");

			textView = (TextView) view.findViewById(android.R.id.empty);
			mProgressContainer = view.findViewById(R.id.progressContainer);

			// Empty-state text starts hidden; the tasks show it when the fetched list is empty or
			// the fetch fails.
			textView.setVisibility(View.GONE);

			refreshListView = (PullToRefreshListView) view
					.findViewById(R.id.refresh_list);
			refreshListView.setOnRefreshListener(this);

			final ListView list = refreshListView.getRefreshableView();

			registerForContextMenu(list);

			// adapterItem is null on the first creation, so the list stays empty until a task sets
			// an adapter.
			list.setAdapter(adapterItem);
		} catch (Exception e) {

			Log.e(THIS_FILE, "onViewCreated catch");

		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);
		menuCall = menu;

		// This boolean resource decides whether each item may appear in the action bar or only in
		// the overflow menu.
		boolean inBar = getResources().getBoolean(R.bool.menu_in_bar);
		
		final MenuItem deleteCallLog;

		deleteCallLog = menuCall.add(R.string.callLog_delete_all);
		deleteCallLog.setIcon(android.R.drawable.ic_delete).setShowAsAction(
				inBar ? MenuItem.SHOW_AS_ACTION_IF_ROOM
						: MenuItem.SHOW_AS_ACTION_NEVER);
		// Deletion only starts when no task is running; the progress dialog opened here is
		// dismissed in the delete task's onPostExecute.
		deleteCallLog.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem t) {

				if (once) {

					dialog = ProgressDialog.show(getActivity(),
							getString(R.string.wait),
							getString(R.string.msg_request));

					new CallLogFragment_Async_Delete().execute();

				}

				return true;

			}
		});
		
		MenuItem menuItemAll = menuCall.add(R.string.callLog_all_call);
		// The numeric shortcut stores the filter id that changesItemsOnMenu reads back.
		menuItemAll.setNumericShortcut(ALL_CALL);
		menuItemAll.setIcon(R.drawable.ic_ab_trash_dark).setShowAsAction(
				inBar ? MenuItem.SHOW_AS_ACTION_IF_ROOM
						: MenuItem.SHOW_AS_ACTION_NEVER);
		menuItemAll.setOnMenuItemClickListener(this);

		// The item for the filter already in force is hidden, so only the other choices are
		// offered.
		if (ALL_CALL == last_type_call) {
			menuItemAll.setVisible(false);
		}

		MenuItem menuItemMissed = menuCall.add(R.string.callLog_calls_missed);
		menuItemMissed.setNumericShortcut(CALL_MISSED);
		menuItemMissed
				.setIcon(R.drawable.ic_call_missed_holo_dark)
				.setShowAsAction(
						inBar ? MenuItem.SHOW_AS_ACTION_IF_ROOM
								: MenuItem.SHOW_AS_ACTION_NEVER);
		menuItemMissed.setOnMenuItemClickListener(this);

		if (CALL_MISSED == last_type_call) {
			menuItemMissed.setVisible(false);
		}

		MenuItem menuItemReceived = menuCall
				.add(R.string.callLog_calls_received);
		menuItemReceived.setNumericShortcut(CALL_RECEIVED);
		menuItemReceived
				.setIcon(R.drawable.ic_call_incoming_holo_dark)
				.setShowAsAction(
						inBar ? MenuItem.SHOW_AS_ACTION_IF_ROOM
								: MenuItem.SHOW_AS_ACTION_NEVER);
		menuItemReceived.setOnMenuItemClickListener(this);

		if (CALL_RECEIVED == last_type_call) {
			menuItemReceived.setVisible(false);
		}

		MenuItem menuItemMade = menuCall.add(R.string.callLog_calls_made);
		menuItemMade.setNumericShortcut(CALL_MADE);
		menuItemMade.setIcon(R.drawable.ic_call_outgoing_holo_dark)
				.setShowAsAction(
						inBar ? MenuItem.SHOW_AS_ACTION_IF_ROOM
								: MenuItem.SHOW_AS_ACTION_NEVER);
		menuItemMade.setOnMenuItemClickListener(this);

		if (CALL_MADE == last_type_call) {
			menuItemMade.setVisible(false);
		}

	}

	/**
	 * Switches the list to the filter carried by the clicked item's numeric shortcut and updates
	 * the menu; clicking the current filter does nothing. Example: with last_type_call 1 (all),
	 * clicking the missed item gives 3, so only entries of type "missed" are listed, every item is
	 * made visible again and the missed item is hidden.
	 */
	private void changesItemsOnMenu(MenuItem menuItem) {

		char type_call = menuItem.getNumericShortcut();
		String type_call_item = null;

		if (type_call != last_type_call) {

			ArrayList<CallLogItem> callLogList1 = new ArrayList<CallLogItem>();
			if (type_call == CALL_MISSED) {
				type_call_item = "missed";
			} else if (type_call == CALL_RECEIVED) {
				type_call_item = "received";
			} else if (type_call == CALL_MADE) {
				type_call_item = "placed";
			} else {
				type_call_item = "all";
			}

			// Without a fetched list the adapters stay as they are, but the menu and
			// last_type_call still change below.
			if (arrayList != null) {

				if (!type_call_item.equals("all")) {

					for (int i = 0; i < arrayList.size(); i++) {

						// Each match is added as a new CallLogItem built from the entry in
						// arrayList.
						CallLogItem callLogItem = new CallLogItem(arrayList
								.get(i));

						// A type other than the three known strings is left out of every filtered
						// view but still appears under all calls.
						if (callLogItem.getType().equals(type_call_item)) {

							callLogList1.add(callLogItem);
						}
					}
					adapterItem_type = new CallLogAdapterItem(getActivity(),
							R.layout.call_log_refresh_list_item, callLogList1);
					refreshListView.setAdapter(adapterItem_type);

				} else {
					adapterItem = new CallLogAdapterItem(getActivity(),
							R.layout.call_log_refresh_list_item, arrayList);
					refreshListView.setAdapter(adapterItem);
				}

				// Listeners are set again each time the adapter is replaced.
				refreshListView.setOnItemClickListener(callLogFragment);
				refreshListView.setOnRefreshListener(callLogFragment);

			}

			// Items added with add(int) all share the default group, so this shows every item,
			// then hides the one just chosen.
			menuCall.setGroupVisible(menuItem.getGroupId(), true);
			menuItem.setVisible(false);
			last_type_call = type_call;

		}

	}

	/**
	 * Same filtering as the MenuItem overload but without touching the menu; the reload paths use
	 * it to reapply a saved filter after setting last_type_call to ALL_CALL so the inequality
	 * check passes. Example: a saved 3 is set to 1, then this call filters to "missed" and stores
	 * 3 again.
	 */
	private void changesItemsOnMenu(int type_call) {

		String type_call_item = null;

		if (type_call != last_type_call) {

			ArrayList<CallLogItem> callLogList1 = new ArrayList<CallLogItem>();
			if (type_call == CALL_MISSED) {
				type_call_item = "missed";
			} else if (type_call == CALL_RECEIVED) {
				type_call_item = "received";
			} else if (type_call == CALL_MADE) {
				type_call_item = "placed";
			} else {
				type_call_item = "all";
			}

			if (arrayList != null) {

				if (!type_call_item.equals("all")) {

					for (int i = 0; i < arrayList.size(); i++) {

						CallLogItem callLogItem = new CallLogItem(arrayList
								.get(i));

						if (callLogItem.getType().equals(type_call_item)) {

							callLogList1.add(callLogItem);
						}
					}
					Log.e(THIS_FILE, "numero: " + callLogList1.size());
					adapterItem_type = new CallLogAdapterItem(getActivity(),
							R.layout.call_log_refresh_list_item, callLogList1);
					refreshListView.setAdapter(adapterItem_type);

				} else {
					adapterItem = new CallLogAdapterItem(getActivity(),
							R.layout.call_log_refresh_list_item, arrayList);
					refreshListView.setAdapter(adapterItem);
				}

				refreshListView.setOnItemClickListener(callLogFragment);
				refreshListView.setOnRefreshListener(callLogFragment);

			}

			last_type_call = type_call;

		}

	}

	/**
	 * Ignored while a task runs; returning false lets the menu continue its normal handling of the
	 * click.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {

		if (once) {

			changesItemsOnMenu(item);

		}

		return false;
	}



	/**
	 * When the page becomes visible and no task is running, either fetches the log (no adapter
	 * yet, or an empty one) or shows the cached list again with the filter in last_type_call.
	 */
	@Override
	public void onVisibilityChanged(boolean visible) {
		if (visible) {

			try {

				// Hide keyboard
				InputMethodManager mgr = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);

				// The keyboard is hidden using the window token of the empty-state view.
				mgr.hideSoftInputFromWindow(textView.getApplicationWindowToken(), 0);
				textView.setVisibility(View.GONE);
				mProgressContainer.setVisibility(View.VISIBLE);

				if (once) {

					// A fresh fetch always starts from the all-calls filter, and once is cleared
					// so no second task starts meanwhile.
					if (adapterItem == null) {
						once = false;
						last_type_call = ALL_CALL;
						new CallLogFragment_Async().execute();

					} else if (adapterItem.isEmpty()) {

						once = false;
						last_type_call = ALL_CALL;
						new CallLogFragment_Async().execute();
					} else {

						refreshListView.setVisibility(View.GONE);

						try {
							// The loop leaves last_type_call as it was; a NullPointerException, as
							// when menuCall is not yet set, is ignored.
							for (int i = 0; i < menuCall.size(); i++) {

								char type_call = menuCall.getItem(i)
										.getNumericShortcut();

								if (type_call == last_type_call) {
									last_type_call = type_call;
									break;
								}
							}
						} catch (NullPointerException e) {
						}

						// The all-calls view reuses the cached full adapter and drops the filtered
						// one.
						if (last_type_call == ALL_CALL) {
							adapterItem_type = null;
							refreshListView.setAdapter(adapterItem);
						} else {
							// The chosen filter stays in force
							char type_call = last_type_call;
							last_type_call = ALL_CALL;
							changesItemsOnMenu(type_call);
						}

						refreshListView.setVisibility(View.VISIBLE);

						mProgressContainer.setVisibility(View.GONE);
						refreshListView.setOnItemClickListener(this);
						refreshListView.setOnRefreshListener(this);

					}

				}
			} catch (Exception e) {
				
				Log.e(THIS_FILE, "visi Catch");
				
			}
		}
	}

	/**
	 * Dials the tapped entry's number only when Main.remote_office_actived is set, disabling the
	 * list first; otherwise a warning asks the user to enable remote office and nothing is
	 * dialled.
	 */
	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {

		if (Main.remote_office_actived) {
			// The adapter is taken from the clicked view, so a filtered list yields the entry from
			// the filtered copy.
			Adapter adapter = a.getAdapter();

			CallLogItem myItem = (CallLogItem) adapter.getItem(position);

			refreshListView.setEnabled(false);

			Call call = new Call(myItem.getPhoneNumber(), getActivity());
			call.madeCall();
		} else {
			AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
			build.setTitle(R.string.warning);
			build.setMessage(getString(R.string.enabled) + " "
					+ getString(R.string.remote_office_title));
			build.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			build.create();
			build.show();
		}

	}

	/**
	 * Shows a non-cancelable dialog with an OK button that only closes it. A message id of zero or
	 * less, as the delete task passes, gives a dialog with a title only.
	 */
	public void deploy_message(int title, int message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);

		if (message > 0) {
			builder.setMessage(message);
		}

		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.create();
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Initial fetch: builds the full list and adapter in the background and reports "ok" or
	 * "wrong" to onPostExecute.
	 */
	private class CallLogFragment_Async extends
			AsyncTask<String, Boolean, String> {

		protected String doInBackground(String... params) {

			// Stays "wrong" when any NullPointerException is thrown during the fetch, for instance
			// when getCallLogList returns null.
			String result = "wrong";

			try {

				arrayList = new ArrayList<CallLogItem>(CallLogsEntryAndContactsManager
						.getCallLogList(user, pass,
								user_url, data_url).getArrayListItem());

				if (arrayList == null) {
					return "wrong";
				}

				adapterItem = new CallLogAdapterItem(getActivity(),
						R.layout.call_log_refresh_list_item, arrayList);

				result = "ok";
			} catch (NullPointerException e) {

			}

			return result;

		}

		@Override
		protected void onPostExecute(String result) {

			Log.e(THIS_FILE, result);

			// On success the progress view is hidden and either the empty text or the list is
			// shown, depending on whether the adapter has entries.
			if (result.equals("ok")) {

				mProgressContainer.setVisibility(View.GONE);

				if (adapterItem.isEmpty()) {
					textView.setVisibility(View.VISIBLE);
					refreshListView.setVisibility(View.GONE);
				} else {

					getView();
					refreshListView.setVisibility(View.VISIBLE);
					refreshListView.setAdapter(adapterItem);
					refreshListView.setOnItemClickListener(callLogFragment);
					refreshListView.setOnRefreshListener(callLogFragment);

				}

			}
			// On failure an error dialog appears and the empty text replaces the list.
			if (result.equals("wrong")) {

				deploy_message(R.string.error_conection_title,
						R.string.error_conection);
				
				mProgressContainer.setVisibility(View.GONE);
				textView.setVisibility(View.VISIBLE);
				refreshListView.setVisibility(View.GONE);
			}

			// The busy flag is cleared only after the UI is updated; the 407 check may then send
			// the user to re-enter credentials.
			once = true;
			
			validacion407();

		}
	}

	/**
	 * Pull-to-refresh reload: fetches a new full list with null URL arguments, rebuilds the full
	 * adapter and reapplies the saved filter.
	 */
	private class CallLogFragment_Async_Refresh extends
			AsyncTask<String, Boolean, String> {

		@Override
		protected String doInBackground(String... params) {

			String result = "wrong";
			// Set from the background thread, so menu clicks are ignored until onPostExecute sets
			// it back.
			once = false;
			try {

				arrayList = new ArrayList<CallLogItem>(CallLogsEntryAndContactsManager
						.getCallLogList(user, pass, null, null)
						.getArrayListItem());

				adapterItem = new CallLogAdapterItem(getActivity(),
						R.layout.call_log_refresh_list_item, arrayList);

				result = "ok";
			} catch (NullPointerException e) {
			}

			return result;

		}

		@Override
		protected void onPostExecute(String result) {

			// The empty text follows the new adapter; on failure an error dialog is shown and the
			// filter below is still reapplied.
			if (result.equals("ok")) {

				if (adapterItem.isEmpty()) {
					textView.setVisibility(View.VISIBLE);
				} else {
					textView.setVisibility(View.GONE);
				}

			} else {
				deploy_message(R.string.error_conection_title,
						R.string.error_conection);
			}

			for (int i = 0; i < menuCall.size(); i++) {

				char type_call = menuCall.getItem(i).getNumericShortcut();

				if (type_call == last_type_call) {
					last_type_call = type_call;
					break;
				}
			}

			// With all calls selected the full adapter is shown directly; otherwise the saved
			// filter is applied to the new list.
			if (last_type_call == ALL_CALL) {
				adapterItem_type = null;
				refreshListView.setAdapter(adapterItem);
			} else {

				// The chosen filter stays in force on the new list
				char type_call = last_type_call;
				last_type_call = ALL_CALL;
				changesItemsOnMenu(type_call);
			}
			
			validacion407();
			refreshListView.setOnItemClickListener(callLogFragment);
			refreshListView.setOnRefreshListener(callLogFragment);
			// Stops the pull-to-refresh indicator started by the user's pull.
			refreshListView.onRefreshComplete();
			once = true;
		}
	}

	/**
	 * Clears the whole call log through CallLogsEntryAndContactsManager.clearCallLog and reports
	 * one of four results: "ok", "wrong" on a JSON error, "other" when there is nothing to delete,
	 * or "no_internet".
	 */
	private class CallLogFragment_Async_Delete extends
			AsyncTask<String, Boolean, String> {

		boolean clear;

		@Override
		protected String doInBackground(String... params) {

			// This default is kept when a RuntimeException is caught or clearCallLog returns
			// false; a null adapterItem also ends here, since its isEmpty call throws.
			String result = "no_internet";
			
			once = false;
			
			try {
				// No request is sent when the list is already empty.
				if (!adapterItem.isEmpty()) {

					clear = CallLogsEntryAndContactsManager.clearCallLog(user,
							pass);

					if (clear) {

						result = "ok";

					}

				} else {
					result = "other";
				}

			} catch (RuntimeException e) {

			} catch (JSONException e) {
				result = "wrong";
			}

			return result;

		}

		@Override
		protected void onPostExecute(String result) {

			dialog.dismiss();

			// The message id is picked by result; "other" shows no dialog at all.
			int msg = 0;

			if (result.equals("ok")) {

				// Both adapters are emptied so the full and any filtered view show nothing;
				// clearing adapterItem also empties arrayList, the list it was built on.
				if (adapterItem != null) {
					adapterItem.clear();
				}

				if (adapterItem_type != null) {
					adapterItem_type.clear();
				}

				adapterItem.notifyDataSetChanged();

				msg = R.string.msg_delete_calls_ok;

			}

			if (result.equals("wrong")) {
				msg = R.string.msg_delete_calls_wrong;
			}

			if (result.equals("no_internet")) {
				msg = R.string.check_your_connection;
			}

			if (!result.equals("other")) {

				// Passing -1 leaves out the message, so the dialog shows the result text only as
				// its title.
				deploy_message(msg, -1);

				if (result.equals("ok")) {
					textView.setVisibility(View.VISIBLE);
					
				}
			}

			try {

				dialog.dismiss();

			} catch (NullPointerException e) {

			}

			once = true;
			
			validacion407();

		}

	}

	@Override
	public void onClick(View v) {
		
		
	}

	/**
	 * Row adapter for call entries: shows the name (or the number when the name is "Unavailable"),
	 * the number, the time and an icon for the call type.
	 */
	private class CallLogAdapterItem extends ArrayAdapter<CallLogItem> {

		private ArrayList<CallLogItem> myContacts;
		private int resLayout;
		private Context context;
		private View row;

		public CallLogAdapterItem(Context context, int resLayout,
				ArrayList<CallLogItem> myContacts) {

			super(context, resLayout, myContacts);

			this.myContacts = myContacts;
			this.resLayout = resLayout;
			this.context = context;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row is reused, and a new one is inflated only when none is offered; row
			// holds the view returned last.
			View v = convertView;

			this.row = v;

			if (row == null) {

				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(resLayout, parent, false);
			}

			// get the call to display

			final CallLogItem call = myContacts.get(position);

			if (call != null) {

				// get the row's views and set their content

				TextView name = (TextView) row.findViewById(R.id.name);
				TextView number = (TextView) row.findViewById(R.id.number);
				TextView date = (TextView) row.findViewById(R.id.date);
				ImageView icon_type = (ImageView) row
						.findViewById(R.id.icon_type);

				
				if(call.getName().equals("Unavailable")){
					
					name.setText(" " +call.getPhoneNumber());
					
				}
				else{
					
					name.setText(" " + call.getName());
					
				}
				
				// The date text below replaces "T" with a space and cuts from the first "." to the
				// end, so "...T10:20:30.123" becomes "... 10:20:30". A time with no "." is shown
				// whole.
				number.setText("  "+call.getPhoneNumber());

				// show the time with a space instead of "T" and without the fractional seconds
				date.setText("  ".toString()
						+ (call.getTime().indexOf(".") < 0 ? call.getTime().replace("T", " ") : call.getTime()
								.replace("T", " ")
								.replace(
										call.getTime().replace("T", " ")
												.subSequence(
														call.getTime()
																.replace("T",
																		" ")
																.indexOf("."),
														call.getTime()
																.replace("T",
																		" ")
																.length()), "")));


				// Only the three known types set an icon; any other type leaves the background the
				// row already had.
				String call_type = call.getType();

				if (call_type.equals("missed")) {

					icon_type.setBackgroundResource(R.drawable.call_missed);

				} else if (call_type.equals("received")) {

					icon_type.setBackgroundResource(R.drawable.call_received);

				} else if (call_type.equals("placed")) {

					icon_type.setBackgroundResource(R.drawable.call_made);

				}

			}
			return row;
		}

	}

	/**
	 * Called by the pull-to-refresh list; starts a refresh task whether or not another task is
	 * running.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		new CallLogFragment_Async_Refresh().execute();
	}

}
