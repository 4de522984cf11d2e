/*
 * Issues blocking HTTP GETs to full URLs built by callers and turns the replies into app items:
 * settings, contacts and call-log entries. getJSON and convertStreamToString are the shared fetch
 * path. Failures come back as null, empty lists or substitute status codes rather than as
 * exceptions. Because every call blocks on the network, callers run these methods off the main
 * thread, as PushRegister does from doInBackground. setPasswordAuthenticator is static and affects
 * all HTTP connections in the process, not just this instance.
 */
package mx.net.torrotra.sd.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.ArrayList;

import mx.net.torrotra.sd.R;
import mx.net.torrotra.sd.items.CallLogItem;
import mx.net.torrotra.sd.items.Contact;
import mx.net.torrotra.sd.items.Features;
import mx.net.torrotra.sd.items.Setting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerManager {

    private Context context;

    public ServerManager(Context context) {
        this.context = context;
    }

    /**
     * Reads one JSON object and builds a Setting for each key in Constants.SETTINGS_STRING. It
     * returns the four forwarding settings, renamed with localized titles, followed by one
     * Features object built from the anonymous, anonymous-rejection and do-not-disturb flags. The
     * list is untyped, so the fifth element is a Features even though the declared element type is
     * Setting.
     */
    public ArrayList<Setting> getSettings_list_object(String url) {
        Log.e(getClass().getSimpleName(),"getSettings");
        // Holds the four settings followed by a Features entry
        ArrayList response = new ArrayList<>();
        ArrayList<Setting> settings = new ArrayList<Setting>();

        Setting mSetting;
        JSONObject settingsJson = null;
        try {
            // getJSON returns null on any network or parse failure. The first getJSONObject call
            // then throws NullPointerException, which is caught below, and the method returns an
            // empty list.
            settingsJson = getJSON( url);

            for (String s : Constants.SETTINGS_STRING) {
                mSetting = new Setting();
                // A missing key throws JSONException and ends the loop. Nothing reaches response
                // in that case, because response is filled only after the loop completes.
                JSONObject c = settingsJson.getJSONObject(s);
                mSetting.setName(s);
                mSetting.setPhone(c.getString("Value"));
                // When message is "Error", the activation flag comes from Extra instead of
                // isActive.
                if (c.getString("message").equals("Error")) {
                    mSetting.setActivated(boolFromStr(c.getString("Extra")));
                } else {
                    mSetting.setActivated(boolFromStr(c.getString("isActive")));
                }
                Log.e(getClass().getSimpleName(), mSetting.getName() + " Value=" + mSetting.getPhone());
                settings.add(mSetting);
            }

            // These indexes work only while the Constants positions match the order of
            // SETTINGS_STRING, because the settings list was filled in that order.
            settings.get(Constants.REMOTE_OFFICE).setName(context.getString(R.string.remote_office_title));
            settings.get(Constants.FORWARD).setName(context.getString(R.string.call_forward_title));
            settings.get(Constants.FORWARD_NO_ANSWER).setName(context.getString(R.string.call_no_forward_title));
            settings.get(Constants.FORWARD_BUSY).setName(context.getString(R.string.call_forward_busy_title));


            response.add(settings.get(Constants.REMOTE_OFFICE));
            response.add(settings.get(Constants.FORWARD));
            response.add(settings.get(Constants.FORWARD_NO_ANSWER));
            response.add(settings.get(Constants.FORWARD_BUSY));

            Features mFeature = new Features();
            mFeature.setAnonCall(settings.get(Constants.ANONYMOUS).isActivated());
            mFeature.setRejectAnon(settings.get(Constants.ANONYMOUS_REJECTION).isActivated());
            mFeature.setDontDisturb(settings.get(Constants.DONT_DISTURB).isActivated());
            response.add(mFeature);
        } catch (JSONException e) {
            Log.e("Call....", "Call....JSONException");
        }  catch (java.lang.NullPointerException e){
            Log.e("Call....", "Call....NullPointerException");
        }
        return response;
    }

    /**
     * Returns the real status code on success. A null or empty URL skips the request and reports
     * 200. Any IOException, a connect timeout included, reports 412. The response body is never
     * read.
     */
    public int  postSetting(String url) {
        Log.e(getClass().getSimpleName(),"Posting URL: " + url);
        if(url!=null && !url.equals("")){
            HttpURLConnection conn;
            int response=0;
            try {
                URL mURL = new URL(url);
                // Abre la conexion HTTP
                conn = (HttpURLConnection) mURL.openConnection();
                // Only the connect phase is limited to 8 s; no read timeout is set here.
                conn.setConnectTimeout(8000);
                response = conn.getResponseCode();
                conn.disconnect();
                return response;

            } catch (IOException e) {
                Log.e(getClass().getSimpleName(), e.toString());
                response=412;
                return response;
            }

        }
        return 200;

    }

    /**
     * Expects a reply shaped like {"0":[name, number], "1":[...]}. It reads keys "0", "1" and so
     * on until the first one that is missing, so a gap in the numbering stops the read, and each
     * contact's id is its key. A null reply gives an empty list.
     */
    public ArrayList<Contact> getContacts(String url) {
        ArrayList<Contact> response = new ArrayList<Contact>();
        JSONObject jsonObject = getJSON( url);

        if(jsonObject!=null){
            int i = 0;
            boolean isOK = true;
            Contact contact;
            while (isOK) {
                try {

                    JSONArray c = jsonObject.getJSONArray(i + "");

                    String Name = c.get(0).toString();
                    // Commas become spaces, so "Doe,Jane" is stored as "Doe Jane".
                    Name = Name.replace(",", " ");

                    contact = new Contact(i + "", Name, c.get(1).toString());
                    response.add(contact);

                    Log.e(getClass().getSimpleName(), Name);

                    i++;
                } catch (JSONException e) {
                    // No more numbered entries
                    isOK = false;
                }
            }
            // Bubble sort, ascending by name, using String.compareTo. The comparison is
            // case-sensitive, so uppercase letters sort first: "bob", "Ann" becomes "Ann", "bob".
            // Ids keep their original key index.
            if (response != null && response.size() > 0) {
                int len = response.size();
                for (int a = 0; a < len; a++) {
                    for (int b = 0; b < response.size() - 1; b++) {
                        if (response.get(b).getName().compareTo(response.get(b + 1).getName()) > 0) {
                            Contact aux = response.get(b + 1);
                            response.set(b + 1, response.get(b));
                            response.set(b, aux);
                        }
                    }
                }
            }
        }
        return response;
    }

    /**
     * Returns true only if the reply body contains "OK" anywhere. A network failure, or any other
     * body, returns false.
     */
    public boolean clearCallLog(String mURLString) {

        boolean response = false;
        URL mURL;
        HttpURLConnection conn;
        String result;
        try {
            mURL = new URL(mURLString);
            conn = (HttpURLConnection) mURL.openConnection();
            conn.setConnectTimeout(8000);
            InputStream inputStream = new BufferedInputStream(conn.getInputStream());
            result = convertStreamToString(inputStream);

            Log.e(getClass().getSimpleName(), "Delete result=" + result);
            if (result.contains("OK")) {
                response = true;
            }

        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), e.toString());
        }
        return response;
    }

    /**
     * Joins the missed, received and placed lists, then sorts them newest first by time. Any
     * exception returns null, while an unreadable reply returns an empty list, so callers must
     * handle both.
     */
    public ArrayList<CallLogItem> getCallLogList(String url) {
        ArrayList<CallLogItem> returnList = new ArrayList<CallLogItem>();
        try{
            JSONObject json = getJSON( url);
            if(json!=null) {
                returnList.addAll(getCallLogListEntryOf(json, "missed"));
                returnList.addAll(getCallLogListEntryOf(json, "received"));
                returnList.addAll(getCallLogListEntryOf(json, "placed"));

                int len = returnList.size();
                if (returnList != null && len > 0) {

                    for (int finLen = 0; finLen < len; finLen++) {
                        for (int pos = 0; pos < len - 1; pos++) {
                            // Times are compared as text, so newest-first holds only when the time
                            // strings sort lexicographically in time order. The strict comparison
                            // leaves ties in missed, received, placed order.
                            if (returnList.get(pos).getTime().compareTo(returnList.get(pos + 1).getTime()) < 0) {
                                CallLogItem aux = returnList.get(pos + 1);
                                returnList.set(pos + 1, returnList.get(pos));
                                returnList.set(pos, aux);
                            }
                        }
                    }
                }
            }

        }catch (Exception e){
            return null;
        }

        return returnList;
    }

    /**
     * Tags each entry with pName as its call type. A missing category key is swallowed by the
     * outer catch and yields an empty list.
     */
    private ArrayList<CallLogItem> getCallLogListEntryOf(JSONObject pJSONObject, String pName) {

        ArrayList<CallLogItem> returnList = new ArrayList<CallLogItem>();
        try {
            JSONObject mJSONObject = pJSONObject.getJSONObject(pName);
            try {
                JSONArray c;
                // getJSONArray throws when the server sends a single entry as an object, which
                // drops control into the catch below.
                c = mJSONObject.getJSONArray("callLogsEntry");
                if (c != null) {
                    for (int x = 0; x < c.length(); x++) {
                        try {
                            returnList.add(new CallLogItem(c.getJSONObject(x).getString("countryCode"),
                                    c.getJSONObject(x).getString("phoneNumber"),
                                    c.getJSONObject(x).getString("name"),
                                    c.getJSONObject(x).getString("time"),
                                    c.getJSONObject(x).getString("callLogId"), pName));
                        } catch (JSONException e) {
                            // A malformed entry is skipped, the rest are kept
                            Log.e(getClass().getSimpleName(), e.toString());
                        }
                    }
                }
            } catch (Exception e) {
                // A single entry comes as an object instead of an array
                JSONObject c = mJSONObject.getJSONObject("callLogsEntry");
                // In this single-entry form, a missing field throws to the outer catch and the
                // category comes back empty.
                returnList.add(new CallLogItem(c.getString("countryCode"), c.getString("phoneNumber"), c.getString("name"), c.getString("time"), c.getString("callLogId"), pName));
            }

        } catch (Exception e) {

        }
        return returnList;
    }


    /**
     * Adds '\n' after every line, so a body "a", "b" becomes "a\nb\n". An IOException while
     * reading returns the text read so far. The stream is closed in every case.
     */
    private String convertStreamToString(InputStream is) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
                Log.e("JSON", line + "\n");
            }
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), e.toString());
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.e(getClass().getSimpleName(), e.toString());
            }
        }

        return sb.toString();
    }

    /**
     * Exact, case-sensitive match: "true" gives true, while "True" or "1" gives false.
     */
    private boolean boolFromStr(String str) {
        return str.equals("true");
    }

    //Registro con el servicio web
    public int pushRegister(String pURL) {

        Log.e(getClass().getSimpleName(), "Push Register");
        URL mURL;
        HttpURLConnection conn;
        try {
            mURL = new URL(pURL);
            conn = (HttpURLConnection) mURL.openConnection();

            // Carga el contenido
            InputStream inputStream = new BufferedInputStream(conn.getInputStream());
            // The body is read in full before the status is requested, and the status is returned.
            // A malformed URL or an I/O failure returns 404.
            this.convertStreamToString(inputStream);
            Log.e(this.getClass().getSimpleName(), "Webservice: cod=" + conn.getResponseCode());
            return conn.getResponseCode();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 404;
    }


    /**
     * Installs a process-wide default Authenticator, replacing any earlier one. Every later
     * HttpURLConnection in the app that receives an authentication challenge uses these
     * credentials.
     */
    public static void setPasswordAuthenticator() {

        Authenticator.setDefault(new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication("Provrequser", "PASSWORD_PLACEHOLDER".toCharArray());
            }
        });

    }


    /**
     * Returns null for I/O errors and for bodies that are not a JSON object; a top-level JSON
     * array also fails to parse here.
     */
    private JSONObject getJSON(String url){
        Log.e(getClass().getSimpleName(), "url: " + url);
        JSONObject jsonObject = null;

        URL mURL;
        HttpURLConnection conn;
        String result;
        try {
            mURL = new URL(url);
            // Abre la conexion HTTP
            conn = (HttpURLConnection) mURL.openConnection();
            conn.setConnectTimeout(8000);
            //Carga el contenido
            InputStream inputStream = new BufferedInputStream(conn.getInputStream());
            result = this.convertStreamToString(inputStream);
            jsonObject = new JSONObject(result);
        }catch (IOException e) {
            Log.e(getClass().getSimpleName(), e.toString());
            return null;
        }catch (JSONException e) {
            Log.e(getClass().getSimpleName(), e.toString());
            return null;
        }
        return jsonObject;
    }
}
