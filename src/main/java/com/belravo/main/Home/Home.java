/*
 * Shows the line's call settings as a pull-to-refresh list and sends each change as an HTTP
 * request built from query fragments. These settings are remote office, three kinds of call
 * forwarding and three on/off options. onViewCreated seeds placeholder rows and starts a load
 * through onVisibilityChanged and getSettings. The Settings task then replaces the shared objects
 * list and attaches a fresh AdapterItem. Row edits and toggles in AdapterItem call request, which
 * builds URLs, may queue switch-offs of conflicting features, and runs RequestAsync; that task
 * sends one URL and chains itself for the rest before updating objects. setListeners gates row
 * input while work runs, and the ProgressDialog field dialog is shared across these steps.
 */
package com.belravo.main.Home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belravo.main.Main;
import com.belravo.register.UserPassword;
import com.belravo.ui.contacts.CallLogsEntryAndContactsManager;
import com.belravo.utils.Connection_t;
import com.belravo.utils.Log;

import java.io.IOException;
import java.util.ArrayList;

import mx.net.torrotra.sd.R;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Serves both as the pager page told about visibility and as the list's refresh listener, and both
 * entry points lead into getSettings.
 */
public class Home extends Fragment implements Main.ViewPagerVisibilityListener, PullToRefreshBase.OnRefreshListener<ListView> {
	private final String THIS_FILE = "Home";
	/**
	 * Row ids used as indexes into objects, the per-id adapter arrays and
	 * REQUESTS_TRUE/REQUESTS_FALSE. Each is the previous plus one, so they run 0 to 6. Ids 4 to 6
	 * live in the nested list of the last row.
	 */
	public final static int REMOTE_OFFICE = 0;
	public final static int FORWARD = REMOTE_OFFICE + 1;
	public final static int FORWARD_NO_ANSWER = FORWARD + 1;
	public final static int FORWARD_BUSY = FORWARD_NO_ANSWER + 1;
	public final static int ANONYMOUS = FORWARD_BUSY + 1;
	public final static int ANONYMOUS_REJECTION = ANONYMOUS + 1;
	public final static int DONT_DISTURB = ANONYMOUS_REJECTION + 1;
	
	/**
	 * Only the first entry is read in this class, in a RequestAsync log line. Row counts come from
	 * CallLogsEntryAndContactsManager.SETTINGS_STRING instead.
	 */
	public final static String[] SETTINGS_STRING = {
		"UserCallForwardingAlways",
		"UserRemoteOffice",
		"UserCallingLineIDDeliveryBlocking",
		"UserCallForwardingBusy",
		"DoNotDisturb",
		"UserAnonymousCallRejection",
		"UserCallForwardingNoAnswer"
	};
	
	/**
	 * Base of every change URL. request appends one REQUESTS_* fragment, the number when there is
	 * one, then the user parameters.
	 */
	public final static String URL = "https://portal.example/symphonymobile/sd/bs_request.php?app=APP_ID&request=1&type=2&error=&val=";
	
	/**
	 * Fragments indexed by row id, chosen when request gets send_ false. The first four end with
	 * an open parameter so the number can follow directly; the last three take no number.
	 */
	public final static String[] REQUESTS_TRUE = {"oficina_remotR&oficina_remotR=true&oficina_remot=",
							  "desv_llamadaR&desv_llamadaR=true&desv_llamada=",
							  "desv_llamadaNCR&desv_llamadaNCR=true&desv_llamadaNC=",
							  "desv_llamadaOR&desv_llamadaOR=true&desv_llamadaO=",
							  "numero_privR&numero_privR=true",
							  "Rechazo_llam_anonimaR&Rechazo_llam_anonimaR=true",
							  "no_molestarR&no_molestarR=true",
							  };
	
	/**
	 * Counterparts chosen when send_ is true, in the same id order and with the same trailing
	 * shape.
	 */
	public final static String[] REQUESTS_FALSE = {"oficina_remotR&oficina_remotR=false&oficina_remot=",
									 "desv_llamadaR&desv_llamadaR=false&desv_llamada=",
									 "desv_llamadaNCR&desv_llamadaNCR=false&desv_llamadaNC=",
									 "desv_llamadaOR&desv_llamadaOR=false&desv_llamadaO=",
									 "numero_privR&numero_privR=false",
									 "Rechazo_llam_anonimaR&Rechazo_llam_anonimaR=false",
									 "no_molestarR&no_molestarR=false",
									 };
							
	public final static String DEVICENAME = "&devName=";
	public final static String DEVICEMODEL = "&devicemodel="; 
	public final static String APPVERSION = "&appversion=";
	public final static String DEVICEVERSION = "&deviceversion=";
	public final static String WIFI = "&network=";
	
	/**
	 * Disabled while a settings load runs, which onVisibilityChanged checks before starting
	 * another one.
	 */
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * One title per visible row: four rows with a number field and a last row holding the three
	 * on/off options. titles.length - 1, which is 4, is the split between flat ids and ids kept in
	 * the nested list.
	 */
	private int[] titles = {
		R.string.remote_office_title,
		R.string.call_forward_title,
		R.string.call_no_forward_title,
		R.string.call_forward_busy_title,
		R.string.more_features__title				
	};
	/**
	 * Shared model. Entries 0 to 3 are ActiveValue and entry 4 is a list holding the ActiveValues
	 * of ids 4 to 6. Settings replaces the whole list, while the adapter and RequestAsync edit its
	 * entries in place.
	 */
	private ArrayList<Object> objects;
	/**
	 * Null only before the first onViewCreated, which is how that method recognises the first view
	 * of this fragment.
	 */
	private AdapterItem adapterItem = null;
	private int layout_ = R.layout.home_item;
	/**
	 * Progress dialog shared by getSettings, request and the async tasks. Settings.onPostExecute
	 * clears it to null when a load ends.
	 */
	private ProgressDialog dialog;
	/**
	 * String returned by the last getSettingsObject call. RequestAsync.onPostExecute treats an
	 * empty string as success.
	 */
	private String error = "";
	/**
	 * Id of the field that last gained focus. getView asks that field for focus each time a row is
	 * bound, so the cursor stays there across redraws.
	 */
	private int pos_focus = 0;
	/**
	 * Counts visibility-triggered loads. onVisibilityChanged loads only at 0, and Settings and
	 * Stop reset it to 0.
	 */
	private int intents = 0;
	/**
	 * Filled by request in matching order, so ids.get(i) is the row changed by urls.get(i).
	 */
	private ArrayList<String> urls;
	private ArrayList<Integer> ids;
	/**
	 * Array copy of urls handed to AsyncTask.execute. It is a field so the warning dialog's OK
	 * handler can reach it later.
	 */
	private String [] urls_array;
	/**
	 * Warning text built in request. Its null check lets the switch fall through while keeping the
	 * text set by the first forwarding case reached.
	 */
	private String msg;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // Only the list container is inflated here; rows are bound in onViewCreated.
	    return inflater.inflate(R.layout.refresh_new, container, false);
    }  

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.e(THIS_FILE, "onViewCreated");
		// Read before adapterItem is reassigned below. It is true only for the first view of this
		// fragment instance, and only then is an initial load started here.
		boolean x = (adapterItem == null) ? true : false;
		
		mPullRefreshListView = (PullToRefreshListView) 
				view.findViewById(R.id.pull_refresh_list);
		
		mPullRefreshListView.setOnRefreshListener(this);
		ListView listView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(listView);
			
		if(objects == null) {
			objects = new ArrayList<Object>();
		}
		
		// The rows are kept with the fragment, so a new view adds none again
		if(objects.isEmpty()) {
			// With titles at five entries, indexes 0 to 3 go straight into objects and every later
			// index goes into other_objects. For example, a seven-entry settings array gives four
			// flat rows plus one nested list of three.
			ArrayList<Object> other_objects = new ArrayList<Object>();
		
		
			for (int i = 0; i < CallLogsEntryAndContactsManager.SETTINGS_STRING.length; i++) {
				// Placeholders with an empty number and an inactive state until Settings supplies
				// real values.
				ActiveValue object = new ActiveValue("", "false");
				if(i < titles.length-1) {
					objects.add(object);
				} else {
					other_objects.add(object);
				}
			}
			// Added last so the nested list sits at index titles.length - 1, where setActiveById
			// and setData look for it.
			objects.add(other_objects);
		}
			
		// A new adapter per view, so its per-id arrays of fields and buttons start empty and are
		// filled from this view's rows.
		adapterItem = new AdapterItem(getActivity(), layout_, objects);
		listView.setAdapter(adapterItem);
		
		// Starts the first load. Later views rely on the pager's visibility callback or on a pull
		// to refresh.
		if(x) {
			onVisibilityChanged(true);
		}
		
		
	}
	
	/**
	 * Records visibility in Main.isVisible, which setData checks before updating the remote office
	 * state in Main. It starts a load when the page becomes visible, the list is enabled and no
	 * load is counted. The catch covers a call that arrives before onViewCreated has set
	 * mPullRefreshListView.
	 */
	@Override
	public void onVisibilityChanged(boolean visible) {
		try {
			Main.isVisible = visible;
			if(visible) {
				if(mPullRefreshListView.isEnabled() && intents == 0){
					// Counted before the load starts, so a second visible event during it is
					// ignored.
					intents++;
					getSettings(true);
				}
			} 
		} catch (NullPointerException e) {}
	}
	
	/**
	 * Builds and sends a change for row id_. send_ true picks the REQUESTS_FALSE fragment and
	 * false picks REQUESTS_TRUE, and number_ is appended when not null. change_number_ asks for
	 * conflicting features to be switched off first. Button clicks pass isON(), so an on button
	 * sends the false fragment; the editor action passes !isON(), which resends the current state
	 * with a new number. Without a connection it only shows an error and unlocks input.
	 */
	private void request(boolean send_,
										String number_,
										int id_,
										boolean change_number_){
		// Connection type string. It is later sent as the network parameter, and NO_CONNECTION
		// stops the request before anything is built.
		String network = new Connection_t(getActivity()).getConnnection();
		
		if(!network.equals(Connection_t.NO_CONNECTION)) {
			try {
				
				// Shown at once. The REMOTE_OFFICE and forwarding cases dismiss it and show it
				// again only when a request actually starts, so it never sits behind their warning
				// dialog.
				dialog = ProgressDialog.show(getActivity(), getString(R.string.wait), getString(R.string.msg_request));
				// Spaces are stripped because the model goes into the URL query without encoding.
				String phone_model = android.os.Build.MODEL.replace(" ", "");
				String app_version =  getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
				String android_version =  android.os.Build.VERSION.RELEASE;
				
				// Gets its prefix here and goes last in user_params.
				network = "&network=" + network;
				
				String url = URL;
				
				// For example, send_ true with id_ FORWARD (1) appends REQUESTS_FALSE[1], and
				// send_ false appends REQUESTS_TRUE[1].
				if(send_) {
					url += REQUESTS_FALSE[id_];
				} else {
					url += REQUESTS_TRUE[id_];
				}
				
				// Credentials and device details form the query tail. They follow the number
				// because the first four fragments end with an open parameter that the number
				// fills.
				String user_params = "&user="+Main.user+"&password="+Main.pass+"&devName=ANDROID&devicemodel="+phone_model+"&appversion="+ app_version+"&deviceversion="+android_version+network;
				
				// Null for the three on/off options, whose fragments take no value.
				if(number_ != null) {
					url += number_ + user_params; 
				} else {
					url += user_params;
				}
				
				// Reset so the forwarding cases below can tell whether an earlier case already set
				// the message.
				msg = null;
				error = "";
				
				// Only REMOTE_OFFICE and the three forwarding ids can queue extra switch-off URLs.
				// Ids ANONYMOUS to DONT_DISTURB reach the default branch and send their one URL.
				switch (id_) {
				case REMOTE_OFFICE:
					// Dismissed before any warning dialog, and shown again in the OK handler or
					// the single-URL branch.
					dialog.dismiss();
					
					urls = new ArrayList<String>();
					ids = new ArrayList<Integer>();
					//SI SE HAN CAMBIADO LOS NÚMEROS, DESACTIVAR LOS DESVÍOS ACTIVOS
					if(change_number_) {
						// A switch-off URL uses the number currently in that row's field, paired
						// with the false fragment.
						if(((ActiveValue) objects.get(FORWARD)).getActive().equals("true")) {
							ids.add(FORWARD);
							urls.add(URL+REQUESTS_FALSE[FORWARD] + adapterItem.getNumberById(FORWARD) + user_params);
						}
						if(((ActiveValue) objects.get(FORWARD_BUSY)).getActive().equals("true")) {
							ids.add(FORWARD_BUSY);
							urls.add(URL+REQUESTS_FALSE[FORWARD_BUSY] + adapterItem.getNumberById(FORWARD_BUSY) + user_params);
						}
						if(((ActiveValue) objects.get(FORWARD_NO_ANSWER)).getActive().equals("true")) {
							ids.add(FORWARD_NO_ANSWER);
							urls.add(URL+REQUESTS_FALSE[FORWARD_NO_ANSWER] + adapterItem.getNumberById(FORWARD_NO_ANSWER) + user_params);
						}
					}
					// Remote office goes last, so the switch-offs run first through the
					// RequestAsync chain, and ids stays aligned with urls.
					ids.add(REMOTE_OFFICE);
					urls.add(url);
					
					urls_array = new String[urls.size()]; 
					
					for (int i = 0; i < urls.size(); i++) {
						urls_array[i] = urls.get(i); 
					}
					// More than one URL means at least one active forward will be switched off, so
					// the user must confirm. Input stays unlocked while the warning is up and is
					// locked only when OK starts the chain.
					if(urls.size() > 1){
						adapterItem.setListeners(true);
						msg = getString(R.string.enable) + " " + getString(R.string.remote_office_title) + " "
								+ getString(R.string.no_enable) + " " + getString(R.string.call_forward_title) + ", "
								+ getString(R.string.call_forward_busy_title) + " " + getString(R.string.and_or) + " "
								+ getString(R.string.call_no_forward_title);
						
						new AlertDialog.Builder(getActivity())
	    					.setTitle(R.string.warning)
	    					.setMessage(msg)
	    					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	    						@Override
								public void onClick(DialogInterface dialog1, int which) {
	    							adapterItem.setListeners(false);
	    							if(!dialog.isShowing()) {
	    								dialog = ProgressDialog.show(getActivity(), getString(R.string.wait), getString(R.string.msg_request));
									}
	    							// ids and urls_array are read as fields when OK is pressed, so
	    							// a request built in between would replace what this handler
	    							// sends.
	    							new RequestAsync(ids, change_number_).execute(urls_array);
	    						}
	    					})
	    					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Cancel only clears the message. No request is sent, and
									// input stays unlocked from the setListeners(true) above.
									msg = null;
								}
							})
	    					.show();
					} else {
						// Shows the progress dialog again after the case dismissed it at its top.
						if(!dialog.isShowing()) {
	    					dialog = ProgressDialog.show(getActivity(), getString(R.string.wait), getString(R.string.msg_request));
						}
						new RequestAsync(ids, change_number_).execute(urls_array);
					}
					break;
				// Falls through into the next cases, and each later case sets msg only if it is
				// still null. For example, id FORWARD_BUSY skips the FORWARD assignment, sets the
				// busy text and then runs the shared code below.
				case FORWARD:
					msg = getString(R.string.enable) + " " + getString(R.string.call_forward_title);
				case FORWARD_BUSY:
					if(msg == null) {
						msg = getString(R.string.enable) + " " + getString(R.string.call_forward_busy_title);
					}
				case FORWARD_NO_ANSWER:
					// Shared by all three forwarding ids after the fall-through.
					dialog.dismiss();
					if(msg == null) {
						msg = getString(R.string.enable) + " " + getString(R.string.call_no_forward_title);
					}
					Log.e(THIS_FILE, "msg: " + msg);
					
					urls = new ArrayList<String>();
					ids = new ArrayList<Integer>();
					//SI SE HAN CAMBIADO LOS NÚMEROS
					if(change_number_) {
						//OFICINA REMOTA ACTIVADA
						if(((ActiveValue) objects.get(REMOTE_OFFICE)).getActive().equals("true")) {
							//REQUEST DE OFICINA REMOTA
							ids.add(REMOTE_OFFICE);
							//DESACTIVAR LA OFICINA REMOTA
							urls.add(URL+REQUESTS_FALSE[REMOTE_OFFICE] + adapterItem.getNumberById(REMOTE_OFFICE) + user_params);	
						}
						
					}
					// The forwarding change goes last, so a queued remote office switch-off runs
					// before it.
					ids.add(id_);
					urls.add(url);
					
					//VECTOR A USAR PARA EL ASYNCTASK EL CUÁL CONTIENE LAS URLS  A LAS QUE SE HARÁ EL REQUEST
					urls_array = new String[urls.size()]; 
					
					for (int i = 0; i < urls.size(); i++) {
						urls_array[i] = urls.get(i); 
					}
					// A second URL means remote office is active and will be switched off, and the
					// warning says so.
					if(urls.size() > 1){
						adapterItem.setListeners(true);
						msg += " " + getString(R.string.no_enable) + " " +  getString(R.string.remote_office_title);
						
						new AlertDialog.Builder(getActivity())
	    					.setTitle(R.string.warning)
	    					.setMessage(msg)
	    					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	    						@Override
								public void onClick(DialogInterface dialog1, int which) {
	    							adapterItem.setListeners(false);
	    							if(!dialog.isShowing()) {
	    								dialog = ProgressDialog.show(getActivity(), getString(R.string.wait), getString(R.string.msg_request));
									}
	    							new RequestAsync(ids, change_number_).execute(urls_array);
	    						}
	    					})
	    					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Dismisses the warning itself; this parameter shadows the
									// progress dialog field.
									dialog.dismiss(); msg = null;
								}
							})
	    					.show();
					} else {
						if(!dialog.isShowing()) {
	    					dialog = ProgressDialog.show(getActivity(), getString(R.string.wait), getString(R.string.msg_request));
						}
						// The single-id constructor gives the same task state as the list
						// constructor holding one id.
						new RequestAsync(id_, change_number_).execute(url);
						
					}
					break;
				default:
					// The three on/off options send their URL without a warning, and the progress
					// dialog shown at the top stays up.
					new RequestAsync(id_, change_number_).execute(url);
					break;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			AlertDialog.Builder builder = 
	                new AlertDialog.Builder(getActivity());
	        builder.setTitle(R.string.error_conection_title);
	        builder.setMessage(R.string.error_conection);
	        builder.setPositiveButton("OK",
	            new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	
	                }
	            });
	        builder.create();
	        builder.show();
	        // Nothing was sent, so input is unlocked and the user can try again.
	        adapterItem.setListeners(true);
		}
	}
	
	/**
	 * Starts a background reload of all settings. bool chooses whether to show a progress dialog:
	 * it is true for the visibility-triggered load and false for a pull, which has its own
	 * indicator. The list and row input stay disabled until Settings.onPostExecute or Stop enable
	 * them again.
	 */
	private void getSettings(boolean bool) {
		String network = new Connection_t(getActivity()).getConnnection();
		if(!network.equals(Connection_t.NO_CONNECTION)) {
			mPullRefreshListView.setEnabled(false);
			adapterItem.setListeners(false);
			Log.e(THIS_FILE, "if");
			if(bool) {
				dialog = ProgressDialog.show(getActivity(), getString(R.string.wait), getString(R.string.msg_request));
			}
			Handler handler = new Handler();
			// Posted with zero delay on the calling thread's looper, so Settings starts after the
			// current callback returns.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					new Settings().execute();
				}
			}, 0);
		} else {
			Log.e(THIS_FILE, "else");
			AlertDialog.Builder builder = 
	                new AlertDialog.Builder(getActivity());
	        builder.setTitle(R.string.error_conection_title);
	        builder.setMessage(R.string.error_conection);
	        builder.setPositiveButton("OK",
	            new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	
	                }
	            });
	        builder.create();
	        builder.show();
	        // Stop does no work in the background. Its onPostExecute enables input again, ends the
	        // refresh animation and resets intents on the main thread.
	        new Stop().execute();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Stamps the refresh time on the pull header, then reloads without a progress dialog.
		String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		getSettings(false);
	}
	
	/**
	 * Loads all settings off the main thread and reports "OK" or "Wrong". On OK, objects is
	 * swapped for the loaded list and a fresh adapter is attached. Otherwise
	 * CallLogsEntryAndContactsManager.cod picks the error dialog.
	 */
	private class Settings extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			ArrayList<Object> settings_list_object = CallLogsEntryAndContactsManager.getSettings_list_object(getActivity());
			
			// A null or empty list counts as failure and leaves objects unchanged.
			if(settings_list_object == null){
				return "Wrong";
			} else {
				if(settings_list_object.isEmpty()) {
					return "Wrong";
				}
				// Assigned on the background thread. The adapter is rebuilt from it only in
				// onPostExecute on the main thread.
				objects = settings_list_object;
				return "OK";
			}
		}
		
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e(THIS_FILE, "onPostExecute result: " + result + ", cod: " + CallLogsEntryAndContactsManager.cod);
			if(result.equals("OK")) {
				adapterItem = new AdapterItem(getActivity(), layout_, objects);
	        	mPullRefreshListView.setAdapter(adapterItem);
	        } else {
	        	// The status code comes from a static field, not from the task result. Code 200
	        	// with a Wrong result shows nothing. Codes 407 and 412 send the user to
	        	// UserPassword and finish the activity; 407 does so only after a dialog that
	        	// cannot be cancelled.
	        	switch (CallLogsEntryAndContactsManager.cod) {
	        	case 200:
	        		break;
	        	case 402:
	        		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			        builder.setTitle(R.string.error_402_message);
			        builder.setMessage(R.string.error_402_message);
			        builder.setPositiveButton("OK",
			            new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                }
			            });
			        builder.create();
			        builder.show();
	        		break;
	        	case 404:
	        		AlertDialog.Builder builder404 = new AlertDialog.Builder(getActivity());
			        builder404.setTitle(R.string.error_404_title);
			        builder404.setMessage(R.string.error_404_message);
			        builder404.setPositiveButton("OK",
			            new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                }
			            });
			        builder404.create();
			        builder404.show();
	        		break;
	        	case 405:
	        		AlertDialog.Builder builder405 = new AlertDialog.Builder(getActivity());
			        builder405.setTitle(R.string.error_405_title);
			        builder405.setMessage(R.string.error_405_message);
			        builder405.setPositiveButton("OK",
			            new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                }
			            });
			        builder405.create();
			        builder405.show();
	        		break;
	        	case 406:
	        		AlertDialog.Builder builder406 = new AlertDialog.Builder(getActivity());
			        builder406.setTitle(R.string.error_406_title);
			        builder406.setMessage(R.string.error_406_message);
			        builder406.setPositiveButton("OK",
			            new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                }
			            });
			        builder406.create();
			        builder406.show();
	        		break;
	        	case 407:
	        		AlertDialog.Builder builder407 = new AlertDialog.Builder(getActivity());
			        builder407.setTitle(R.string.error_407_title);
			        builder407.setMessage(R.string.error_407_message);
			        builder407.setPositiveButton("OK",
			            new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                	Intent intent = new Intent(getActivity(), UserPassword.class);
			                	startActivity(intent);
			                	getActivity().finish();
			                }
			            });
			        builder407.create();
			        builder407.setCancelable(false);
			        builder407.show();
	        		
	        		break;
				case 409:
					AlertDialog.Builder builder409 = new AlertDialog.Builder(getActivity());
			        builder409.setTitle(R.string.error_407_title);
			        builder409.setMessage(R.string.error_409_message);
			        builder409.setPositiveButton("OK",
			            new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                }
			            });
			        builder409.create();
			        builder409.show();
					break;
				case 411:
					AlertDialog.Builder builder411 = new AlertDialog.Builder(getActivity());
			        builder411.setTitle(R.string.error_general);
			        builder411.setMessage(R.string.error_411_message);
			        builder411.setPositiveButton("OK",
			            new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                }
			            });
			        builder411.create();
			        builder411.show();
					break;
				case 412:
					Intent intent = new Intent(getActivity(), UserPassword.class);
		        	startActivity(intent);
		        	getActivity().finish();
		        	break;
				case 420:
					AlertDialog.Builder builder420 = new AlertDialog.Builder(getActivity());
			        builder420.setTitle(R.string.error_420_title);
			        builder420.setMessage(R.string.error_420_message);
			        builder420.setPositiveButton("OK",
			            new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                }
			            });
			        builder420.create();
			        builder420.show();
					break;
	        	default:
	        		AlertDialog.Builder builderD = new AlertDialog.Builder(getActivity());
			        builderD.setTitle(R.string.error_conection_title);
			        builderD.setMessage(R.string.error_conection);
			        builderD.setPositiveButton("OK",
			            new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                }
			            });
			        builderD.create();
			        builderD.show();
	        		break;
	        	}
	        }
			// Runs for every result and undoes getSettings: input is unlocked, the list is
			// enabled, the refresh animation ends and intents is reset.
			adapterItem.setListeners(true);
			mPullRefreshListView.setEnabled(true);
			mPullRefreshListView.onRefreshComplete();
			intents = 0;
			// The catch covers a null dialog, for example when only pull refreshes have run since
			// the field was last cleared.
			try {
				dialog.dismiss();
			} catch (NullPointerException e) {
				
			}
			dialog = null;
		}
	}
	
	/**
	 * An empty task whose onPostExecute restores the list state after getSettings finds no
	 * connection.
	 */
	private class Stop extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			return "";
		}
		
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			adapterItem.setListeners(true);
			mPullRefreshListView.setEnabled(true);
			mPullRefreshListView.onRefreshComplete();
			intents = 0;
		}
	}
	
	/**
	 * Binds rows 0 to 3 as a number field plus an on/off button, and row 4 as three on/off
	 * buttons. It keeps per-id arrays of the bound views so request and RequestAsync can read
	 * numbers by id. getView and setData read the outer objects field rather than the list given
	 * to the constructor.
	 */
	private class AdapterItem extends ArrayAdapter<Object> {
		private boolean onClickListener = true;
		private boolean onEditorActionListener = true;
		private boolean onFocusChangeListener = true;
		/**
		 * Number each field held when last bound, used to restore the field after invalid input.
		 */
		private String [] first_value;
		/**
		 * Indexed by row id. Only ids 0 to 3 get a field, so entries 4 and up stay null.
		 */
		private EditText [] editTexts;
		/**
		 * Indexed by ids 0 to 6. Rows 0 to 3 fill their own slot and row 4 fills slots 4, 5 and 6.
		 */
		private Button_ON_OFF [] button_ON_OFF;
		private int resLayout;
		private Context context;
		
		public AdapterItem(Context context, int layoutResourceId, ArrayList<Object> objects) {
			super(context, layoutResourceId, objects);
			resLayout = layoutResourceId;
			this.context = context;
			// Sized by the manager's settings count so every id, including the three in row 4, has
			// a slot.
			first_value = new String[CallLogsEntryAndContactsManager.SETTINGS_STRING.length];
			button_ON_OFF = new Button_ON_OFF[CallLogsEntryAndContactsManager.SETTINGS_STRING.length];
			editTexts = new EditText[CallLogsEntryAndContactsManager.SETTINGS_STRING.length];
			for (int i = 0; i < CallLogsEntryAndContactsManager.SETTINGS_STRING.length; i++) {
				editTexts[i] = null;
			}
		}
		
		/**
		 * Ids below titles.length - 1 are flat entries, and larger ids index the nested list. For
		 * example, id 5 maps to index 5 - 4 = 1 of objects.get(4).
		 */
		public void setActiveById(int id, String active) {
			if(id < titles.length - 1) {
				((ActiveValue) objects.get(id)).setActive(active);
			} else {
				((ActiveValue) ((ArrayList<ActiveValue>) objects.get(titles.length - 1)).get(id - (titles.length - 1))).setActive(active);
			}
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(resLayout, parent, false);
			}
			// Clears any row click listener left on a recycled view, so the row reacts only
			// through its children.
			v.setOnClickListener(null);
			if(objects != null ){
				final TextView title = (TextView) v.findViewById(R.id.title);
				
				try {
					// The catch covers a position with no title.
					title.setText(titles[position]);
				} catch (Exception e) {
					System.out.println(e);
				}
				
				// the last row groups the three on/off options
				if(position == ANONYMOUS) {
					Log.e(THIS_FILE, "botones position: " + position);
					// content1 holds the number field, so it is hidden here and the two button
					// areas are shown; normal rows do the reverse.
					View c1 = v.findViewById(R.id.content1);
					View c3 = v.findViewById(R.id.content3);
					View c4 = v.findViewById(R.id.content4);
					
					c1.setVisibility(View.GONE);
					c3.setVisibility(View.VISIBLE);
					c4.setVisibility(View.VISIBLE);
					
					TextView field2 = (TextView) v.findViewById(R.id.field2);
					field2.setText(R.string.call_anonymous);
					button_ON_OFF[position] = (Button_ON_OFF) v.findViewById(R.id.buttonONOFF1);	
					button_ON_OFF[position + 1] = (Button_ON_OFF) v.findViewById(R.id.buttonONOFF2);
					button_ON_OFF[position + 2] = (Button_ON_OFF) v.findViewById(R.id.buttonONOFF3);
					
					// i runs 0 to 2 for ids 4, 5 and 6. offset copies i because the anonymous
					// class needs a final value.
					for (int i = 0; i < 3; i++) {
						final int offset = i;
						button_ON_OFF[position + i].setOnClickListener(new View.OnClickListener() {
							private int pos = position + offset; 
							
							@Override
							public void onClick(View v) {
								// While input is locked, a click sends nothing but unlocks input,
								// so the next click goes through.
								if(onClickListener) {
									setListeners(false);
									InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
										      Context.INPUT_METHOD_SERVICE);
									try {
										// Ids 4 to 6 have no field, so this throws and the catch
										// skips hiding the keyboard.
										imm.hideSoftInputFromWindow(editTexts[pos].getApplicationWindowToken(), 0);
									} catch (NullPointerException e) {
									}
									
									// No number is sent. request reads change_number_ only for ids
									// 0 to 3.
									request(button_ON_OFF[pos].isON(),
											null,
											pos,
											true);
								} else {
									setListeners(true);
								}
							}
						});
						setData(v, position + i);
					}
					
					
				} else {
					button_ON_OFF[position] = (Button_ON_OFF) v.findViewById(R.id.buttonONOFF1);
					
					TextView field1 = (TextView) v.findViewById(R.id.field1);
					final TextView field2 = (TextView) v.findViewById(R.id.field2);
					
					editTexts[position] = (EditText) v.findViewById(R.id.edit_number);
					try {
						// Returns focus to the field the user last used. The catch covers a slot
						// not yet bound.
						editTexts[pos_focus].requestFocus();
					} catch (NullPointerException e) {
					}
					editTexts[position].setOnFocusChangeListener(new View.OnFocusChangeListener() {
						private int pos = position;
						
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							// When input is unlocked, focus moves the cursor to the end of the
							// text and records this id in pos_focus.
							if(hasFocus) {
								if(onFocusChangeListener) {
									EditText et = (EditText) v;
									et.setFocusable(hasFocus);
									et.setSelection(et.getText().length());
									et.setVisibility(View.VISIBLE);
									pos_focus = pos;
								}
							}
						}
						
					});
					try {
						editTexts[position].setOnEditorActionListener(new TextView.OnEditorActionListener() {
							private int pos = position;
							
							@Override
							public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
								Log.e(THIS_FILE, "pos: " + pos + "actionId: " + actionId);
								if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {//se presiona el botón hecho en el emu o el enter en el telefono
									if(onEditorActionListener) {
										setListeners(false);
									String number = editTexts[pos].getText().toString();
									// Empty text is written back unchanged with the error dialog.
									// Text that is not all digits is replaced by first_value
									// instead.
									if(number.equals("")) {
										emptyFiled(editTexts[pos], editTexts[pos].getText().toString());
									} else {
										
										if(isNumber(number)) {
											Main.isVisible = true;
											// !isON() sends the fragment matching the current
											// state, so Done resends the new number without
											// toggling the feature. change_number_ false skips the
											// conflict switch-offs.
											request(!button_ON_OFF[position].isON(),
													number,
													pos,
													false);
										} else {
											emptyFiled(editTexts[pos], first_value[pos]);
										}
									}
									} else {
										setListeners(true);
									}
								} else {
									setListeners(true);
								}
								// Returning false leaves the keyboard's own handling of the action
								// in place.
								return false;
							}
						});
					} catch (NullPointerException e) {
					}
					
					// Toggles this row using the number in its field. A non-empty digit string is
					// required; otherwise the field gets first_value back and input is unlocked.
					button_ON_OFF[position].setOnClickListener(new View.OnClickListener() {
						private int pos = position;
						
						@Override
						public void onClick(View v) {
							if(onClickListener) {
								setListeners(false);
								InputMethodManager imm = (InputMethodManager)
										   getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
								try {
									imm.hideSoftInputFromWindow(editTexts[pos].getApplicationWindowToken(), 0);
								} catch (NullPointerException e) {
								}
								String number = editTexts[pos].getText().toString();
								// isNumber accepts the empty string, so the empty check below is
								// still needed.
								if(isNumber(number)) {
									if(!number.equals("")) {
										Main.isVisible = true;
										// change_number_ true makes request queue switch-offs of
										// conflicting features.
										request(button_ON_OFF[position].isON(),
												number,
												position,
												true);
									} else {
										emptyFiled(editTexts[pos], first_value[pos]);
										setListeners(true);
									}
								} else {
									emptyFiled(editTexts[pos], first_value[pos]); 
									setListeners(true);
								}
							}
						}
					});
					
					
					// Row 0 is remote office; rows 1 to 3 share the forwarding labels.
					if(position == 0) {
						field1.setText(R.string.remote_number);
						field2.setText(R.string.remote_office);
					} else {
						field1.setText(R.string.number);
						field2.setText(R.string.call_forward);
					}
					
					
					//VISIBILITY OF EDITTEXT BY ROW TYPE 
					View c1 = v.findViewById(R.id.content1);
					View c3 = v.findViewById(R.id.content3);
					View c4 = v.findViewById(R.id.content4);
					c1.setVisibility(View.VISIBLE);
					c3.setVisibility(View.GONE);
					c4.setVisibility(View.GONE);
					
					setData(v, position);
				}
			}
			return v;
		}
				
		/**
		 * Copies the model state of one id into the bound views. For the four number rows it also
		 * mirrors the number into Main's last_* fields. Ids from titles.length - 1 up only set
		 * their button from the nested list.
		 */
		public void setData(View v, int position) {
			if(position < titles.length - 1) {
				ActiveValue activeValue = (ActiveValue) objects.get(position);
				
				String s = activeValue.getValue();
				editTexts[position].setText(s);
				
				if(activeValue.getActive().equals("true")) {
					button_ON_OFF[position].change(true);
					// Remote office state in Main changes only while the page is visible, but its
					// number is stored below either way.
					if(position == REMOTE_OFFICE && Main.isVisible) {
						Main.remote_office_actived = true;
						Main.last_remote_office = s;
					}
				} else {
					button_ON_OFF[position].change(false);
					if(position == REMOTE_OFFICE && Main.isVisible) {
						Main.remote_office_actived = false;
						Main.last_remote_office = s;
					}
				}
				
				if(position == REMOTE_OFFICE) {
					Main.last_remote_office = s;
				} else if(position == FORWARD) {
					Main.last_forward = s;
				} else if(position == FORWARD_NO_ANSWER) {
					Main.last_forward_no_aswer = s;
				} else {
					Main.last_forward_busy = s;
				}
				
				// Kept as the restore value that emptyFiled callers pass.
				first_value[position] = activeValue.getValue();
			} else {
				
				if(((ActiveValue) ((ArrayList<ActiveValue>) objects.get(titles.length - 1)).get((position - (titles.length - 1)))).getActive().equals("true")) {
					button_ON_OFF[position].change(true);
				} else {
					button_ON_OFF[position].change(false);
				}
			}
		}
		
		
				
		/**
		 * True when every character is an ASCII digit. The empty string passes because the loop
		 * never runs, while '+' or spaces fail; for example "5512" gives true and "55-12" gives
		 * false.
		 */
		private boolean isNumber(String number) {
	        for (int i = 0; i < number.length(); i++) {
	            char c=number.charAt(i);
	            if (c!='1' && c!='2' && c!='3' && c!='4' && c!='5' && 
	            	    c!='6' && c!='7' && c!='8' && c!='9' && c!='0') {
		           return false;
	            }
	        }
	        return true;
	    }
		
		/**
		 * Reads the live field text, so it returns what is typed even if not yet sent. It applies
		 * only to ids 0 to 3, the ids with a field.
		 */
		public String getNumberById(int id) {
			return editTexts[id].getText().toString();
		}
		
		/**
		 * Shows an error dialog and sets field to last_value. Callers pass first_value to undo an
		 * invalid entry.
		 */
		private void emptyFiled(TextView field, String last_value) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Error");
            builder.setMessage("Restaurando a ultimo valor");
            builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	
                    }
                });
            builder.create();
            builder.show();
            field.setText(last_value);
            
		}
		
		/**
		 * All three handler flags move together: false locks row input during a request or load,
		 * and true unlocks it.
		 */
		public void setListeners(boolean bool) {
			if(bool) {
				onClickListener = true;
				onEditorActionListener = true;
				onFocusChangeListener = true;
			} else {
				onClickListener = false;
				onEditorActionListener = false;
				onFocusChangeListener = false;
			}
		}
	}

	/**
	 * Sends the first of its URLs and, when error is empty, starts a new RequestAsync for the
	 * rest. A chain of URLs therefore runs one request at a time, with ids.get(0) naming the row
	 * of the URL being sent.
	 */
	private class RequestAsync extends AsyncTask<String, String, Integer> {
		/**
		 * Number in the row's field when the task is built. changeAdapter stores it in the model
		 * after success, and it stays null for ids 4 to 6.
		 */
		private String number;
		private CredentialsProvider credProvider;
		private ArrayList<Integer> ids;
		private boolean change_number;
		private String [] urls_array_async;
		/**
		 * Count of URLs passed to execute; above 1, a continuation task follows.
		 */
		int size;
		
		/**
		 * Reads the number of the first id when the task is built, before any later edit of that
		 * field.
		 */
		public RequestAsync(ArrayList<Integer> ids_, boolean change_number_) {
			if(ids_.get(0) < titles.length - 1) {
				number = adapterItem.getNumberById(ids_.get(0));
			}
			ids = ids_;
			change_number = change_number_;
		}
		
		public RequestAsync(Integer id_, boolean change_number_) {
			if(id_ < titles.length - 1) {
				number = adapterItem.getNumberById(id_);
			}
			ids = new ArrayList<Integer>();
			ids.add(id_);
			change_number = change_number_;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Basic credentials for any host on port 443, built on the main thread before
			// doInBackground runs.
			credProvider = new BasicCredentialsProvider();
			credProvider.setCredentials(new AuthScope(AuthScope.ANY_HOST, 443),
                    new UsernamePasswordCredentials(Main.user_url,
                    								Main.data_url));
        }
		
		/**
		 * Sends a PUT with an 8-second socket timeout and returns its status code, or -1 when the
		 * client throws.
		 */
		private Integer getResponse(String url) {
			int statusCode;
			try {
				DefaultHttpClient client = new DefaultHttpClient();
				client.setCredentialsProvider(credProvider);
				HttpPut put = new HttpPut(url);
				put.getParams().setParameter("http.socket.timeout", new Integer(8000));
				statusCode = client.execute(put).getStatusLine().getStatusCode();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				statusCode = -1;
			} catch (IOException e) {
				e.printStackTrace();
				statusCode = -1;
			}
			return statusCode;
		}
		
		@Override
		protected Integer doInBackground(String... url) {
			// the user parameters carry the password, so they are left out of the log
			Log.e(THIS_FILE, "RequestAsync doInBackground url: " + url[0].split("&user=")[0]);
			size = url.length;
			// Holds url[1] onward for the continuation task and is empty for a single URL. For
			// example, three URLs give size 3 and an array of the last two.
			urls_array_async = new String[size - 1];
			if(url.length > 1) {
				for (int i = 1; i < size; i++) {
					urls_array_async[i - 1] = url[i];
				}
				
			}
			Log.e(THIS_FILE, "RequestAsync doInBackground title: " + SETTINGS_STRING[0] + ", number: " + String.valueOf(ids.get(0)) + ", tamano array: " + ids.size());
			// The request is made by CallLogsEntryAndContactsManager.getSettingsObject, whose
			// returned string goes to the shared error field. The -1 returned here is not used by
			// onPostExecute.
			error = CallLogsEntryAndContactsManager.getSettingsObject(url[0]);
			return -1;
		}
		
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The outcome is read from the manager's static cod, not from the task result.
			result = CallLogsEntryAndContactsManager.cod;
			Log.e(THIS_FILE, "error: " + error + ", cod: " + result);
			if(error.equals("")){
				// the remaining urls are sent one after another
				if(size > 1) {
					ArrayList<Integer> ids_ = new ArrayList<Integer>();
					for (int i = 1; i < size; i++) {
						ids_.add(ids.get(i));
					}
					new RequestAsync(ids_, change_number).execute(urls_array_async);
				}
				// Any code other than 200 closes the progress dialog before its error dialog.
				if(result != 200) {
					dialog.dismiss();
				}
				
				switch (result) {
				case 200:
					// In a chain, every step with URLs after it is a switch-off, so its row is set
					// to false. The last step (size 1) toggles its row through changeAdapter and
					// closes the dialog.
					if(size > 1) {
						changeAdapter("false");
					} else {
						changeAdapter();
						dialog.dismiss();
					}
					break;
	        	case 402:
	        		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			        builder.setTitle(R.string.error_402_message);
			        builder.setMessage(R.string.error_402_message);
			        builder.setPositiveButton("OK",
			            new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                }
			            });
			        builder.create();
			        builder.show();
	        		break;
	        	case 404:
	        		AlertDialog.Builder builder404 = new AlertDialog.Builder(getActivity());
			        builder404.setTitle(R.string.error_404_title);
			        builder404.setMessage(R.string.error_404_message);
			        builder404.setPositiveButton("OK",
			            new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                }
			            });
			        builder404.create();
			        builder404.show();
	        		break;
	        	case 405:
	        		AlertDialog.Builder builder405 = new AlertDialog.Builder(getActivity());
			        builder405.setTitle(R.string.error_405_title);
			        builder405.setMessage(R.string.error_405_message);
			        builder405.setPositiveButton("OK",
			            new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                }
			            });
			        builder405.create();
			        builder405.show();
	        		break;
	        	case 406:
	        		AlertDialog.Builder builder406 = new AlertDialog.Builder(getActivity());
			        builder406.setTitle(R.string.error_406_title);
			        builder406.setMessage(R.string.error_406_message);
			        builder406.setPositiveButton("OK",
			            new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                }
			            });
			        builder406.create();
			        builder406.show();
	        		break;
	        	case 407:
	        		AlertDialog.Builder builder407 = new AlertDialog.Builder(getActivity());
			        builder407.setTitle(R.string.error_407_title);
			        builder407.setMessage(R.string.error_407_message);
			        builder407.setPositiveButton("OK",
			            new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                	Intent intent = new Intent(getActivity(), UserPassword.class);
			                	startActivity(intent);
			                	getActivity().finish();
			                }
			            });
			        builder407.create();
			        builder407.setCancelable(false);
			        builder407.show();
	        		
	        		break;
				case 409:
					AlertDialog.Builder builder409 = new AlertDialog.Builder(getActivity());
			        builder409.setTitle(R.string.error_407_title);
			        builder409.setMessage(R.string.error_409_message);
			        builder409.setPositiveButton("OK",
			            new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                }
			            });
			        builder409.create();
			        builder409.show();
					break;
				case 411:
					AlertDialog.Builder builder411 = new AlertDialog.Builder(getActivity());
			        builder411.setTitle(R.string.error_general);
			        builder411.setMessage(R.string.error_411_message);
			        builder411.setPositiveButton("OK",
			            new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                }
			            });
			        builder411.create();
			        builder411.show();
					break;
				case 412:
					Intent intent412 = new Intent(getActivity(), UserPassword.class);
		        	startActivity(intent412);
		        	getActivity().finish();
		        	break;
				case 420:
					AlertDialog.Builder builder420 = new AlertDialog.Builder(getActivity());
			        builder420.setTitle(R.string.error_420_title);
			        builder420.setMessage(R.string.error_420_message);
			        builder420.setPositiveButton("OK",
			            new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                }
			            });
			        builder420.create();
			        builder420.show();
					break;
	        	default:
	        		AlertDialog.Builder builderD = new AlertDialog.Builder(getActivity());
			        builderD.setTitle(R.string.error_conection_title);
			        builderD.setMessage(R.string.error_conection);
			        builderD.setPositiveButton("OK",
			            new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                }
			            });
			        builderD.create();
			        builderD.show();
	        		break;
	        	}
				
			} else {
				// A non-empty error marks the row inactive, redraws it and shows a warning dialog.
				// Its title and message are chosen by whether error is empty.
				dialog.dismiss();
				changeAdapter("false");
				adapterItem.notifyDataSetChanged();
				mPullRefreshListView.setOnRefreshListener(Home.this);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				if(error.equals("")) {
					builder.setTitle(R.string.error_conection_title);
					builder.setMessage(R.string.error_conection);
				} else {
					builder.setTitle(R.string.warning);
					builder.setMessage(R.string.permissions);
					
				}
		        
		        
		        builder.setPositiveButton("OK",
		            new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                	
		                }
		            });
		        builder.create();
		        builder.show();
			}
			// Only the last task of a chain unlocks input, so another change cannot start while
			// switch-offs are still running.
			if(size == 1) {
				adapterItem.setListeners(true);
			}
		}
		
		/**
		 * Sets the row of ids.get(0) directly to str; used for switch-offs and failures.
		 */
		public void changeAdapter(String str) {
			adapterItem.setActiveById(ids.get(0), str);
		}
		
		/**
		 * Applies a successful change to the model. For ids 0 to 3, change_number true flips the
		 * active flag and both cases save the field number. Ids 4 to 6 are flipped without a
		 * number.
		 */
		public void changeAdapter() {
			if(ids.get(0) < titles.length - 1) {
				if(change_number) {
					// setActiveById writes into the same ActiveValue that the next line sets, so
					// the net effect is a flip: true becomes false and false becomes true.
					if(((ActiveValue) objects.get(ids.get(0))).getActive().equals("true")) {
						adapterItem.setActiveById(ids.get(0), "true");
						((ActiveValue) objects.get(ids.get(0))).setActive("false");
					} else {
						adapterItem.setActiveById(ids.get(0), "false");
						((ActiveValue) objects.get(ids.get(0))).setActive("true");
					}
				}
				((ActiveValue) objects.get(ids.get(0))).setValue(number);
			} else {
				if(((ActiveValue) ((ArrayList<ActiveValue>) objects.get(titles.length - 1)).get(ids.get(0) - (titles.length - 1))).getActive().equals("true")) {
					adapterItem.setActiveById(ids.get(0), "true");
					((ActiveValue) ((ArrayList<ActiveValue>) objects.get(titles.length - 1)).get(ids.get(0) - (titles.length - 1))).setActive("false");
				} else {
					adapterItem.setActiveById(ids.get(0), "false");
					((ActiveValue) ((ArrayList<ActiveValue>) objects.get(titles.length - 1)).get(ids.get(0) - (titles.length - 1))).setActive("true");
				}
			}
			// Redraws the rows and re-attaches this fragment as the list's refresh listener.
			adapterItem.notifyDataSetChanged();
			mPullRefreshListView.setOnRefreshListener(Home.this);
		}
	}
}
