/*
 * Fetches a user's contacts, call logs and service settings from a provisioning server and turns
 * the JSON answers into app objects. Every request method first writes the address into the shared
 * static url field and then calls getJSON, which posts to that address, reads the body and parses
 * it into a JSONObject also kept in the static jsonResponse field. Because url and jsonResponse
 * are shared, one request must finish before the next one sets url again. Contacts are cached in a
 * static list and sorted by name. Call logs are merged from missed, received and placed sections
 * and sorted by time, and settings are read key by key into ActiveValue objects.
 */
package com.belravo.ui.contacts;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.StrictMode;

import com.belravo.main.Home.ActiveValue;
import com.belravo.main.Home.Home;
import com.belravo.main.Main;
import com.belravo.main.SettingsList;
import com.belravo.utils.Connection_t;
import com.belravo.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; only getCallLog and getCallLogEntryOf need an instance, and everything
 * else works through static fields and methods.
 */
public class CallLogsEntryAndContactsManager {

	
	/**
	 * Address the next getJSON call posts to; every request method overwrites it first, so a call
	 * that sets url and then waits can have it replaced by another.
	 */
	private static String url = "";
	/**
	 * Last parsed response, shared by getJSON and the settings readers; getJSON resets it to null
	 * before parsing each body.
	 */
	private static JSONObject jsonResponse;
	/**
	 * Raw body text of the last response that was read.
	 */
	private static String responseText;
	/**
	 * Contacts from the last successful fetch; null or empty means the next getContacts call asks
	 * the server.
	 */
	private static ArrayList<Contact> contacts;
	
	//******************************************
	
	public static final int FORWARD = 0; //Forward
	/**
	 * These indexes select entries of SETTINGS_STRING, e.g. SETTINGS_STRING[FORWARD_BUSY] is
	 * "UserCallForwardingBusy".
	 */
	public static final int REMOTE_OFFICE = 1;
	public static final int ANONYMOUS = 2;//CardInfoBroadcastSite
	public static final int FORWARD_BUSY = 3;
	public static final int DONT_DISTURB = 4;
	public static final int ANONYMOUS_REJECTION = 5;
	public static final int FORWARD_NO_ANSWER = 6;
	
	/**
	 * The order must match the index constants above; the settings readers in this class iterate
	 * Home.SETTINGS_STRING instead.
	 */
	public static final String[] SETTINGS_STRING = {"UserCallForwardingAlways",
													"UserRemoteOffice",
													"UserCallingLineIDDeliveryBlocking", //CardInfoBroadcastSite
													"UserCallForwardingBusy",
													"DoNotDisturb",                //DoNotDisturb
													"UserAnonymousCallRejection",
													"UserCallForwardingNoAnswer" //Call Redirection					
	};
	
	
	

	
	/**
	 * A request code is appended right after "request=", followed by the user and password
	 * parameters.
	 */
	public static final String URL_BASE = "https://provisioning.example/symphonymobile/sd/bs_request.php?type=4&request=";
	
	/**
	 * Request codes: 5 call log, 6 contacts, 2 settings, and CLEAR_CALL_LOG 7 clears the call log.
	 */
	public static final String REQUEST_CALL_LOG = "5";
	public static final String REQUEST_CONTACTS = "6";
	public static final String REQUEST_SETTINGS = "2";	
	/**
	 * Field names read from each call log entry object.
	 */
	public static final String COUNTRY_CODE = "countryCode";
	public static final String PHONE_NUMBER = "phoneNumber";
	public static final String NAME = "name";
	public static final String CALL_LOG_ID = "callLogId";
	public static final String TIME = "time";
	/**
	 * Key of the entry list inside each section; it may hold an array or a single object.
	 */
	public static final String CALLOG_ENTRY = "callLogsEntry";
	public static final String CLEAR_CALL_LOG="7";
	/**
	 * Section names of the call log response, also passed on as the type of each CallLogItem.
	 */
	public static final String MISSED = "missed";
	public static final String RECEIVED = "received";
	public static final String PLACED = "placed";
	/**
	 * HTTP status of the last request that got a response; not updated when the connection fails.
	 */
	public static int cod;
	


	/**
	 * This will attempt to get the contacts of the user from the server.
	 * The contacts are sorted by name.
	 * 
	 * @return A list with the contacts. If there is an error, such as the
	 * server wasn't reacheable, it will return null;
	 * 
	 * @see Contact
	 */
	public static ArrayList<Contact> getContacts(String provider, String uid, String userID, String pin){
		
		// User and password come from Main and are URI-encoded, so a password such as "a&b" is
		// sent as "a%26b" rather than splitting the query.
		url = URL_BASE +REQUEST_CONTACTS + "&user=" +Uri.encode(Main.user)+"&password="+Uri.encode(Main.pass);
		jsonResponse = null;
		
		// An empty cached list counts as no cache, so an earlier empty fetch is retried; a
		// non-empty list is returned as is without any request.
		if(contacts!=null)
			if(contacts.isEmpty())
				contacts = null;

		if(contacts == null){
		
			try {
				jsonResponse = getJSON();
				
			} catch (JSONException e1) {
				e1.printStackTrace();
				return null;
			}
			
			// A null result skips parsing, so contacts stays null and null is returned.
			if(jsonResponse!=null){
				
				try{
					contacts = new ArrayList<Contact>();
					
					// Reads the entries "0", "1", ... until one is missing
					int i=0;
					// The loop ends only through the JSONException thrown for the first missing
					// key: keys "0" and "1" give two contacts and the lookup of "2" exits. A
					// malformed entry, such as a one-element array, also ends the loop there,
					// keeping the contacts before it.
					while(true){
						JSONArray ja = jsonResponse.getJSONArray(""+i);
						String name = ja.get(0).toString();
						// Commas in names become spaces, e.g. "A,B" is stored as "A B".
						name = name.replace(",", " ");
						// Each contact gets its position key as id, the cleaned name, and the
						// second array element as its third argument.
						contacts.add(new Contact(""+i,name ,(ja.get(1).toString())));
						i++;
					}
				
				}catch(JSONException e){
					// No more contacts
				}
				
				
				if(contacts != null) // Para ordenar los contactos de la A z
				{
					
					int tamaño = contacts.size();
					
					if(tamaño > 0)
					{
						// Each of the tamaño passes swaps neighbours whose names compare greater,
						// so the largest remaining name settles at the end; e.g.
						// "Luis","Ana","Eva" becomes "Ana","Eva","Luis" after the first pass.
						for(int i=0; i<tamaño; i++)
						{
							for( int j=0; j<tamaño-1; j++)
							{
								if((contacts.get(j).getName()).compareTo(contacts.get(j+1).getName()) > 0)
								{
									Contact c = contacts.get(j+1);
									contacts.set(j+1, contacts.get(j));
									contacts.set(j, c);
								}
							}
						}
					}
				}
			}	
		}
		// The sorted list is also the cache, so later calls return this same object.
		return contacts;

	}
	
	
	/**
	 * This will attempt to get the call logs of the user from the server.
	 * 
	 * @return A CallLogList object with the call logs of the user, sorted by time
	 * in descending order. If there is an error, or the server wasn't reachable,
	 * it will return null; 
	 * 
	 * @see CallLogList
	 */
	public static CallLogList getCallLogList(String provider, String uid, String userID, String pin){
		
		url = URL_BASE + REQUEST_CALL_LOG
						+ "&user=" +Uri.encode(Main.user)
						+"&password="+Uri.encode(Main.pass);
		
		JSONObject json;
		CallLogList callLogList = null;
		
		// Any exception is swallowed, so callers get null when no response arrived and otherwise
		// the list as far as it was built and sorted.
		try{
			
			json = getJSON();
			
			if(json!=null){
				callLogList = new CallLogList();
				// Sections are appended in the order missed, received, placed; a missing section
				// gives an empty list and does not drop the others.
				callLogList.addOtherList(getCallLogListEntryOf(json, MISSED));

				callLogList.addOtherList(getCallLogListEntryOf(json, RECEIVED));

				callLogList.addOtherList(getCallLogListEntryOf(json, PLACED));
				
				//Ordenando el CallLogList por fecha
				int tamaño = callLogList.getSize();
				
				if(tamaño > 0)
				{
					// Swaps when the earlier time compares less, so the greatest time comes first;
					// e.g. times "2","9","5" end as "9","5","2".
					for(int i=0; i<tamaño; i++)
					{
						for( int j=0; j<tamaño-1; j++)
						{
							if(((callLogList.getItem(j)).getTime()).compareTo(callLogList.getItem(j+1).getTime()) < 0)
							{
								CallLogItem c = callLogList.getItem(j+1);
								callLogList.setItem(j+1, callLogList.getItem(j));
								callLogList.setItem(j, c);
							}
						}
					}
				}
			}
			
		}catch(Exception e){
			
		}
		return callLogList;		
		
	}
	
	
	/**
	 * Does the same request, merge and descending time sort as the four-argument overload, and
	 * likewise returns null when no response arrives.
	 */
	public static CallLogList getCallLogList(){
		
		url = URL_BASE + REQUEST_CALL_LOG
						+ "&user=" +Uri.encode(Main.user)
						+"&password="+Uri.encode(Main.pass);
		JSONObject json;
		CallLogList callLogList = null;
		
		try{
			json = getJSON();
			
			if(json!=null){
				callLogList = new CallLogList();
				callLogList.addOtherList(getCallLogListEntryOf(json, MISSED));

				callLogList.addOtherList(getCallLogListEntryOf(json, RECEIVED));

				callLogList.addOtherList(getCallLogListEntryOf(json, PLACED));
				
				//Ordenando el CallLogList por fecha
				int tamaño = callLogList.getSize();
				
				if(tamaño > 0)
				{
					for(int i=0; i<tamaño; i++)
					{
						for( int j=0; j<tamaño-1; j++)
						{
							if(((callLogList.getItem(j)).getTime()).compareTo(callLogList.getItem(j+1).getTime()) < 0)
							{
								CallLogItem c = callLogList.getItem(j+1);
								callLogList.setItem(j+1, callLogList.getItem(j));
								callLogList.setItem(j, c);
							}
						}
					}
				}
			}
			
		}catch(Exception e){
			
		}
		return callLogList;		
		
	}


	public static ArrayList<ActiveValue> getSettings(Activity activity){

		url = URL_BASE + REQUEST_SETTINGS 
							+ "&user="+Uri.encode(Main.user)
							+"&password="+Uri.encode(Main.pass);
		
		
		// The list is returned even on failure, so callers get an empty or partial list rather
		// than null.
		ArrayList<ActiveValue> list = new ArrayList<ActiveValue>();

		// Without the app version no request is made
		try {
			// If the package lookup fails, the whole request is skipped and the empty list is
			// returned.
			String appVersion = "&appversion=" + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
			// Spaces are stripped from the model name before it goes into the query, e.g. "AB 12"
			// is sent as "AB12".
			String deviceModel = "&devicemodel="+android.os.Build.MODEL.replace(" ", "");
			String deviceVersion = "&deviceversion="+ android.os.Build.VERSION.RELEASE;
			String val = "&network=";
			Connection_t ct = new Connection_t(activity);
			String net = val+ct.getConnnection();
			// The device details go onto url before the request, since getJSON reads url only when
			// it runs.
			url+="&devName=ANDROID"+deviceModel+appVersion+deviceVersion+net;
			

			Log.e("Call....", "getSettings");
			try{

				jsonResponse = getJSON();
				
				// Each key needs an object with string fields "Value" and "isActive"; the first
				// key that lacks one stops the loop, and the earlier entries are kept.
				for(int i=0; i<Home.SETTINGS_STRING.length; i++){
					ActiveValue av = new ActiveValue();
					av.setValue(jsonResponse.getJSONObject(Home.SETTINGS_STRING[i]).getString("Value"));
					av.setActive(jsonResponse.getJSONObject(Home.SETTINGS_STRING[i]).getString("isActive"));
					list.add(av);
				}
				
			}catch(JSONException e){
				e.printStackTrace();
				
			}catch(NullPointerException npe){
				Log.e("Call....", "Call....NullPointerException");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * Sends the same settings request as getSettings, but still sends it when the package lookup
	 * fails, and wraps the values in one SettingsList.
	 */
	public static ArrayList<SettingsList> getSettings_list(Activity activity){

		url = URL_BASE + REQUEST_SETTINGS 
							+ "&user="+Uri.encode(Main.user)
							+"&password="+Uri.encode(Main.pass);
		
		
		String appVersion = "&appversion="; 
		try {
			appVersion += activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Clearing appVersion drops the bare "&appversion=" so the parameter is left out
			// entirely.
			appVersion = "";
		}
		String deviceModel = "&devicemodel="+android.os.Build.MODEL.replace(" ", "");
		String deviceVersion = "&deviceversion="+ android.os.Build.VERSION.RELEASE;
		String val = "&network=";
		Connection_t ct = new Connection_t(activity);
		String net = val+ct.getConnnection();
		url+="&devName=ANDROID"+deviceModel+appVersion+deviceVersion+net;

		Log.e("Call....", "getSettings");
		
		
		ArrayList<SettingsList> array = new ArrayList<SettingsList>();
		SettingsList list = new SettingsList();
		
		
		try{

			jsonResponse = getJSON();
			
			for(int i=0; i<Home.SETTINGS_STRING.length; i++){
				ActiveValue av = new ActiveValue();
				av.setValue(jsonResponse.getJSONObject(Home.SETTINGS_STRING[i]).getString("Value"));
				av.setActive(jsonResponse.getJSONObject(Home.SETTINGS_STRING[i]).getString("isActive"));
				list.add(av);
			}
			
			// The SettingsList is added only after every key was read, so any failure returns an
			// empty outer list rather than a partial one.
			array.add(list);
			
		}catch(JSONException e){
			e.printStackTrace();
			
		}catch(NullPointerException npe){
			
		}
		
		return array;
	}

	
	/**
	 * Posts to urlSetting unchanged and returns the server's error text, or an empty string when
	 * there is none.
	 */
	public static String getSettingsObject(String urlSetting)
	{
		url = urlSetting;
		try {
			jsonResponse = getJSON();
			
			if(jsonResponse!=null){
				// Only the first key listed by names() is read; its object must carry a "message"
				// field, or the JSONException path returns "".
				JSONObject jsonObject = jsonResponse.getJSONObject(jsonResponse.names().getString(0));
				
					// e.g. {"X":{"message":"Error","Extra":"busy"}} returns "busy", while any
					// other message returns "".
					if (jsonObject.getString("message").equals("Error"))
					{
						return jsonObject.getString("Extra");
					}
			
			}else{
				Log.e("Call....", "getSettingsObjectActive error");
			}
		} catch (JSONException e) { 
			Log.e("Call....", "getSettingsObject Active catch ");
		}
		
		return "";
	}
	
	
	
	public static ArrayList<Object>  getSettings_list_object(Activity activity){

		url = URL_BASE + REQUEST_SETTINGS 
							+ "&user="+Uri.encode(Main.user)
							+"&password="+Uri.encode(Main.pass);
		
		
		

		// Starting empty and appending only on success leaves the parameter out when the version
		// lookup fails.
		String appVersion ="";
		try {
			appVersion += "&appversion="+activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			
			e.printStackTrace();
		}
		String deviceModel = "&devicemodel="+android.os.Build.MODEL.replace(" ", "");
		String deviceVersion = "&deviceversion="+ android.os.Build.VERSION.RELEASE;
		String val = "&network=";
		Connection_t ct = new Connection_t(activity);
		String net = val+ct.getConnnection();
		url+="&devName=ANDROID"+deviceModel+appVersion+deviceVersion+net;

		Log.e("Call....", "getSettings");
		
		
		ArrayList<Object> arrayEnd = new ArrayList<Object>();
		ArrayList<ActiveValue> arrayAll = new ArrayList<ActiveValue>();
		ArrayList<ActiveValue> arrayCall = new ArrayList<ActiveValue>();
		
		try{

			jsonResponse = getJSON();
			
			for(int i=0; i<Home.SETTINGS_STRING.length; i++){
				ActiveValue av = new ActiveValue();
				JSONObject jsonObject = jsonResponse.getJSONObject(Home.SETTINGS_STRING[i]);
				av.setValue(jsonObject.getString("Value"));
				// When a setting's message is "Error", its Extra text is stored in place of the
				// isActive flag; a setting without a "message" field throws and ends the loop.
				if (jsonObject.getString("message").equals("Error"))
				{
					av.setActive(jsonObject.getString("Extra"));
				}else
				{
					av.setActive(jsonObject.getString("isActive"));
				}
				
				
				
				Log.e("Call....", "Call.... i: "+i+", Active: "+av.getActive()+ "Value: "+av.getActive());
				arrayAll.add(av);
				
			}
			
			// Positions 0 to 3 hold the settings at key indexes 1, 0, 6 and 3, and position 4
			// holds a nested list with indexes 2, 5 and 4; this needs at least seven keys in
			// Home.SETTINGS_STRING, otherwise get throws an IndexOutOfBoundsException that is not
			// caught here.
			arrayEnd.add(arrayAll.get(1)); // Forward
			arrayEnd.add(arrayAll.get(0)); // Remotes
			arrayEnd.add(arrayAll.get(6)); // No answer
			arrayEnd.add(arrayAll.get(3)); // busy
			
			arrayCall.add(arrayAll.get(2)); // Cardinfo Broadcastsite
			arrayCall.add(arrayAll.get(5)); // Anonymous call
			arrayCall.add(arrayAll.get(4)); // Don't disturb
			
			arrayEnd.add(arrayCall); // It is an array
			
		}catch(JSONException e){
			Log.e("Call....", "Call....JSONException");
			
		}catch(NullPointerException npe){
			Log.e("Call....", "Call....NullPointerException");
		}
		
		// On a JSON error or a null response arrayEnd is empty, since it is filled only after the
		// loop.
		return arrayEnd;
	}
	
	
	public CallLog getCallLog(String provider, String uid){
		url = URL_BASE + REQUEST_CALL_LOG
						+ "&user=" +Uri.encode(Main.user)
						+"&password="+Uri.encode(Main.pass);
		CallLog callLog = new CallLog();
		try{
			// A null response does not reach the catch: the helper swallows the resulting
			// NullPointerException, so the CallLog comes back with three empty lists.
			JSONObject json = getJSON();
			callLog.setMissed(getCallLogEntryOf(json, MISSED));
			callLog.setPlaced(getCallLogEntryOf(json, PLACED));
			callLog.setReceived(getCallLogEntryOf(json, RECEIVED));
			return callLog;
		}catch(Exception e){
			Log.e(getClass().getSimpleName(), "getCallLog Exception");
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * Clear the user call Logs from the server
	 * @return true if it is successful, false if an error occurred
	 */
	public static boolean clearCallLog(String provider, String uid) throws JSONException {
		// Success means only that a parseable JSON object came back; neither its content nor the
		// status code in cod is checked.
		url = URL_BASE+CLEAR_CALL_LOG +"&user="+Uri.encode(Main.user)
				+"&password="+Uri.encode(Main.pass);
		JSONObject js = getJSON();
		
		return js!=null;
	}
	
	
	
	
	/**
	 * Posts to the static url and returns the parsed body, also stored in jsonResponse; returns
	 * null when the connection fails or no JSON object can be parsed.
	 */
	@SuppressWarnings("deprecation")
	static JSONObject getJSON() throws JSONException{
		
		// Reloads Main's fields when any is missing; callers build url from Main.user and
		// Main.pass before this runs, so a reload here does not change the current request's url.
		if (Main.user == null || Main.pass == null |Main.user_url == null || Main.data_url == null)
				Main.setVariables();
		
		// Permitting everything lets the blocking network call below run on whatever thread
		// called, the main thread included, without StrictMode raising an error.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy); 		
		
		Log.e("calloslesntry  strictmode....", "sending request");
		
		HttpResponse response;
		InputStream inputStream = null;
		try {

			HttpPost httppost = new HttpPost(url);

			CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
			// Basic credentials apply to any host on port 443 and are sent when the server asks
			// for authentication.
			credentialsProvider.setCredentials(
			    new AuthScope(AuthScope.ANY_HOST, 443), 
			    new UsernamePasswordCredentials("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER")
			    );
			DefaultHttpClient httpClient = new DefaultHttpClient();
			httpClient.setCredentialsProvider(credentialsProvider);

			// A server that stalls longer than 5000 ms ends in an IOException, which returns null.
			httppost.getParams().setParameter("http.socket.timeout", new Integer(5000));

	
			response = httpClient.execute(httppost);
			HttpEntity entity = response.getEntity();
		
			// The status code is stored in cod for other code to read; the body is parsed whatever
			// the code is.
			cod = response.getStatusLine().getStatusCode();
			Log.e("calloslesntry  strictmode....", "cod "+cod);
			
			inputStream = entity.getContent();
		} catch(ClientProtocolException e) { 
			// On these early returns responseText and jsonResponse keep the previous request's
			// values, though the caller receives null.
			return null;
		} 	catch(IOException e) {
			/*Internet is not working, then it will likely to remain 
			 * false until the internet is recovered*/
			
			return null;
		}

		// Nothing of an earlier answer may stand for this one
		responseText = "";
		jsonResponse = null;
		try{ 
			// Reads with an 8-character buffer and rejoins lines with "\n"; a read error leaves
			// responseText empty, which the parsing below turns into a null result.
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8); 
			StringBuilder sb = new StringBuilder();
			String line = null; 
			
			while ((line = reader.readLine()) != null) { 
				sb.append(line + "\n");
			}	inputStream.close();
			responseText = sb.toString();
		}catch(Exception e) {
			e.printStackTrace();
			Log.e("Buffer Error", "Error converting result "+e.toString()); 
		}	
		
		try {
			jsonResponse = new JSONObject(responseText);
		} catch (JSONException ex) {
			// Retry without the first character
			try {
				// e.g. a body x{"a":1} fails the first parse and succeeds here as {"a":1}; for an
				// empty body substring(1) throws, the catch logs it and null is returned.
				jsonResponse = new JSONObject(responseText.substring(1));
			} catch (Exception e) {
				Log.e("Error", "4");
				e.printStackTrace();
			}  
		}
		return jsonResponse;	
		
	}
	
	/**
	 * Turns one section (missed, received or placed) of the call log response into CallLogItem
	 * objects tagged with that section's name.
	 */
	private static ArrayList<CallLogItem> getCallLogListEntryOf(JSONObject json, String callLogType){

		ArrayList<CallLogItem> list = new ArrayList<CallLogItem>();

		try{
			// A missing section or a null json ends in the outer catch and yields an empty list.
			JSONObject obtainedJSColObject = json.getJSONObject(callLogType);
			try{
				// getJSONArray throws when callLogsEntry holds a single object, which sends
				// control to the object fallback below.
				JSONArray jsCalLogsEntryArray = obtainedJSColObject.getJSONArray(CALLOG_ENTRY);
	
				
				if(jsCalLogsEntryArray!=null){
					for(int i=0; i<jsCalLogsEntryArray.length(); i++){
						
						list.add(
								new CallLogItem(jsCalLogsEntryArray.getJSONObject(i).getString(COUNTRY_CODE),
												jsCalLogsEntryArray.getJSONObject(i).getString(PHONE_NUMBER),
												jsCalLogsEntryArray.getJSONObject(i).getString(NAME),
												jsCalLogsEntryArray.getJSONObject(i).getString(TIME),
												jsCalLogsEntryArray.getJSONObject(i).getString(CALL_LOG_ID),
												callLogType)
									);
					}
				}
				
			}catch(Exception e){
				// A single entry comes as an object instead of an array
				JSONObject jsCalLogsEntryObejct = obtainedJSColObject.getJSONObject(CALLOG_ENTRY);
				// If an array entry lacks one of the five fields, items added before it stay, the
				// fallback then throws as well, and the outer catch returns that partial list.
				list.add(
						new CallLogItem(jsCalLogsEntryObejct.getString(COUNTRY_CODE),
										jsCalLogsEntryObejct.getString(PHONE_NUMBER),
										jsCalLogsEntryObejct.getString(NAME),
										jsCalLogsEntryObejct.getString(TIME),
										jsCalLogsEntryObejct.getString(CALL_LOG_ID),
										callLogType)
							);
			}
			
		}catch(Exception e){
		}
		
		
		return  list;
	}
	
	
	/**
	 * Same parsing as getCallLogListEntryOf, producing CallLogsEntry objects without the type tag,
	 * with the same empty-list and partial-list outcomes.
	 */
	private ArrayList<CallLogsEntry> getCallLogEntryOf(JSONObject json, String callLogType){

		ArrayList<CallLogsEntry> list = new ArrayList<CallLogsEntry>();

		try{
			JSONObject obtainedJSColObject = json.getJSONObject(callLogType);
			try{
				JSONArray jsCalLogsEntryArray = obtainedJSColObject.getJSONArray(CALLOG_ENTRY);

				
				if(jsCalLogsEntryArray!=null){
					for(int i=0; i<jsCalLogsEntryArray.length(); i++){
						
						list.add(
								new CallLogsEntry(jsCalLogsEntryArray.getJSONObject(i).getString(COUNTRY_CODE),
												jsCalLogsEntryArray.getJSONObject(i).getString(PHONE_NUMBER),
												jsCalLogsEntryArray.getJSONObject(i).getString(NAME),
												jsCalLogsEntryArray.getJSONObject(i).getString(TIME),
												jsCalLogsEntryArray.getJSONObject(i).getString(CALL_LOG_ID))
									);
					}
				}
				
			}catch(Exception e){
				// A single entry comes as an object instead of an array
				JSONObject jsCalLogsEntryObejct = obtainedJSColObject.getJSONObject(CALLOG_ENTRY);
				list.add(
						new CallLogsEntry(jsCalLogsEntryObejct.getString(COUNTRY_CODE),
										jsCalLogsEntryObejct.getString(PHONE_NUMBER),
										jsCalLogsEntryObejct.getString(NAME),
										jsCalLogsEntryObejct.getString(TIME),
										jsCalLogsEntryObejct.getString(CALL_LOG_ID))
							);
			}
			
		}catch(Exception e){
		}
		
		
		return  list;
	}

	
}
