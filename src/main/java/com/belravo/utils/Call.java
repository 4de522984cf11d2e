/*
 * Places a phone call through a remote web service rather than the device dialer. The number is
 * cut down to its digits. madeCall() then builds a request URL carrying the number, the user's
 * stored login, device and app details and the network type, and sends it as an HTTP PUT in a
 * background AsyncTask. A progress dialog shown before the request is kept in a field and
 * dismissed when the result comes back on the UI thread. There the HTTP status code chooses which
 * alert to show, or sends the user to the UserPassword screen. The number and the FragmentActivity
 * must both be set before madeCall() runs, because both are read without null checks.
 */
package com.belravo.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import com.belravo.main.Main;
import com.belravo.register.UserPassword;

import java.io.IOException;

import mx.net.torrotra.sd.R;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;

public class Call {
    /**
     * These fields hold ready-made query fragments such as "&appversion=" plus the version name,
     * filled in by madeCall() just before the URL is joined.
     */
    private String appversion;
    private String deviceModel;
    private String deviceName;
    private String deviceVersion;
    /**
     * Holds only digits when set through a constructor or the three-argument madeCall; setNumber
     * stores its argument unchanged.
     */
    private String number;
    /**
     * Shared between madeCall(), which shows it, and MadeCall.onPostExecute(), which dismisses it.
     */
    private ProgressDialog dialog;
    private String url;
    /**
     * First holds the connection name returned by Connection_t, then is rewritten to "&network="
     * plus that name.
     */
    private String wifi;

    /**
     * Used for string lookups, dialogs, package info and starting activities, so it must be set
     * before madeCall().
     */
    private FragmentActivity fragmentActivity;

    /**
     * Leaves the number and activity null; call setNumber and setContext before madeCall().
     */
    public Call(){

    }

    public String getNumber() {
        return number;
    }

    /**
     * Unlike the constructor, this does not strip the input, so a value like "55 1234" would reach
     * the URL with its space.
     */
    public void setNumber(String number) {
        this.number = number;
    }

    public FragmentActivity getContext() {
        return fragmentActivity;
    }

    public void setContext(FragmentActivity Context) {
        this.fragmentActivity = Context;
    }

    /**
     * Strips the number to digits and keeps the activity without sending anything.
     */
    public Call(String number, FragmentActivity Context){
        this.number = returnNumber(number);
        this.fragmentActivity = Context;
    }

    /**
     * Replaces the stored number and activity, then starts the request at once.
     */
    public void madeCall(String number, FragmentActivity Context, boolean makeCall){
        this.number = returnNumber(number);
        this.fragmentActivity = Context;
        madeCall();
    }

    // Keeps only the digits of the given number
    private String returnNumber(String number){
        String nw = "";

        // Walks the string one char at a time. For example "+52 (55) 1234-5678" becomes
        // "525512345678". Empty input gives an empty string, and a null number throws at
        // number.length().
        for( int f = 0; f < number.length(); f ++){
            char tchar = number.charAt(f);

            if(tchar == '1' || tchar == '2' || tchar == '3' || tchar == '4' || tchar == '5' || tchar == '6' || tchar == '7' || tchar == '8' || tchar == '9' || tchar == '0'){
                nw = nw + tchar;
            }
        }

        return nw;
    }

    /**
     * Sends the request only when Main.remote_office_actived is set; otherwise it only tells the
     * user, in an alert, that the remote office must be enabled.
     */
    public void madeCall(){
        if (Main.remote_office_actived) {
            // Shown before the connection check, so each branch below must either dismiss it here
            // or leave it to onPostExecute.
            dialog = ProgressDialog.show(fragmentActivity, fragmentActivity.getString(R.string.wait), fragmentActivity.getString(R.string.msg_request));
            String url1 = "https://remote-office.example/symphonymobile/sd/bs_request.php?app=MCMSD&type=2&request=3&llamada=" + this.number;
            wifi = (new Connection_t(fragmentActivity)).getConnnection();
            // With no connection the dialog is closed and nothing is sent, and no message is
            // shown.
            if (!wifi.equals(Connection_t.NO_CONNECTION)) {
                wifi = "&network=" + wifi;

                try {
                    // getPackageInfo can throw NameNotFoundException; the catch below then logs it
                    // and no request is started.
                    appversion = "&appversion=" + fragmentActivity.getPackageManager().getPackageInfo(fragmentActivity.getPackageName(),0).versionName;
                    // Spaces are removed from the model name, so "Pixel 7" is sent as "Pixel7".
                    deviceModel = "&devicemodel=" + Build.MODEL.replace(" ", "");
                    deviceName = "&devName=ANDROID";
                    deviceVersion = "&deviceversion=" + Build.VERSION.RELEASE;
                    // Joins the parts in this order: base URL with the number, user, password,
                    // device name, model, app version, OS version, network.
                    url = url1 + "&user=" + Main.user + "&password=" + Main.pass + deviceName + deviceModel + appversion + deviceVersion + wifi;
                    // The full URL reaches doInBackground as params[0].
                    new MadeCall().execute(url);
                    Log.e("Call","placeCalling url" + url1);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                dialog.dismiss();
            }
        } else {
            // The message is two strings joined by a space, and its OK button does nothing but
            // close the alert.
            AlertDialog.Builder adb = new AlertDialog.Builder(fragmentActivity);
            adb.setTitle(R.string.call_failed);
            adb.setMessage(fragmentActivity.getString(R.string.remote_office_title) + " " + fragmentActivity.getString(R.string.enabled));
            adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface di, int arg1) {
                }
            });
            AlertDialog alert = adb.create();
            adb.show();
        }
    }

    /**
     * Produces an int result: the HTTP status code of the PUT, 1 if an unexpected exception
     * occurs, or -1 after a protocol or I/O failure.
     */
    private class MadeCall extends AsyncTask<String, String, Integer> {
        private CredentialsProvider credProvider;

        /**
         * Runs on the UI thread before doInBackground. It builds HTTP credentials from
         * Main.user_url and Main.data_url for any host on port 443, which are separate from the
         * user and password placed in the URL.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            String cred1 = Main.user_url;
            String crd2 = Main.data_url;

            this.credProvider = new BasicCredentialsProvider();
            this.credProvider.setCredentials(
                    new AuthScope(AuthScope.ANY_HOST, 443),
                    new UsernamePasswordCredentials(cred1, crd2));
        }

        protected Integer doInBackground(String... params) {
            try {
                DefaultHttpClient httpclient = new DefaultHttpClient();
                httpclient.setCredentialsProvider(credProvider);
                // Sends a PUT with no body; all data travels in the query string.
                HttpPut httpput = new HttpPut(params[0]);
                // An 8000 ms socket timeout; a timed-out read ends as an IOException and so as -1.
                httpput.getParams().setParameter("http.socket.timeout", new Integer(8000));
                HttpResponse resp = httpclient.execute(httpput);
                int code = resp.getStatusLine().getStatusCode();
                // The connection manager is shut down only on this success path, after the status
                // code has been read.
                httpclient.getConnectionManager().shutdown();
                return code;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                return 1;
            }

            return -1;
        }

        /**
         * Runs on the UI thread, so it may dismiss the dialog and build alerts directly.
         */
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            Log.e(getClass().getSimpleName(), "result: " + result);
            dialog.dismiss();

            // Every known code shows its own alert. The values 1 and -1, and any unlisted code
            // such as 500, are also handled: 1 by its own case and the rest by the default.
            switch (result) {
                case 200: /**< Success */ {
                    AlertDialog.Builder valida = new AlertDialog.Builder(fragmentActivity);
                    valida.setTitle(R.string.call_made);
                    valida.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {}
                    });
                    AlertDialog alert = valida.create();
                    valida.show();
                    break;
                }
                // Both 401 and 414 show the same permissions warning.
                case 401:
                case 414: {
                    AlertDialog.Builder adb = new AlertDialog.Builder(fragmentActivity);
                    adb.setTitle(R.string.warning);
                    adb.setMessage(R.string.permissions);
                    adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                        }
                    });
                    AlertDialog alert = adb.create();
                    adb.show();
                    break;
                }
                case 402: {
                    AlertDialog.Builder AD = new AlertDialog.Builder(fragmentActivity);
                    AD.setTitle(R.string.error_402_title);
                    AD.setMessage(R.string.error_402_message);
                    AD.setPositiveButton(("OK"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    AlertDialog alertDialog = AD.create();
                    AD.show();
                    break;
                }
                case 409: /**< Conflict */ {
                    AlertDialog.Builder AD = new AlertDialog.Builder(fragmentActivity);
                    AD.setTitle(R.string.error_407_title);
                    AD.setMessage(R.string.error_409_message);
                    AD.setPositiveButton(("OK"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });

                    AlertDialog alert = AD.create();
                    AD.show();
                    break;
                }
                case 404: {
                    AlertDialog.Builder AD = new AlertDialog.Builder(fragmentActivity);
                    AD.setTitle(R.string.error_404_title);
                    AD.setMessage(R.string.error_404_message);
                    AD.setPositiveButton(("OK"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });

                    AlertDialog alert = AD.create();
                    AD.show();
                    break;
                }
                case 405: /**< Method not allowed */ {
                    AlertDialog.Builder AD = new AlertDialog.Builder(fragmentActivity);
                    AD.setTitle(R.string.error_405_title);
                    AD.setMessage(R.string.error_405_message);
                    AD.setPositiveButton(("OK"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });

                    AlertDialog alert = AD.create();
                    AD.show();
                    break;
                }
                case 406: {
                    AlertDialog.Builder AD = new AlertDialog.Builder(fragmentActivity);
                    AD.setTitle(R.string.error_406_title);
                    AD.setMessage(R.string.error_406_message);
                    AD.setPositiveButton(("OK"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });

                    AlertDialog alert = AD.create();
                    AD.show();
                    break;
                }
                // Goes straight to UserPassword with no alert and finishes the current activity,
                // so the user cannot return to it.
                case 412: {
                    Intent intent = new Intent(fragmentActivity, UserPassword.class);
                    fragmentActivity.startActivity(intent);
                    fragmentActivity.finish();
                    break;
                }
                // Asks for confirmation first; only pressing OK opens UserPassword and finishes
                // this activity.
                case 407: {
                    AlertDialog.Builder adb = new AlertDialog.Builder(fragmentActivity);
                    adb.setTitle(R.string.error_407_title);
                    adb.setMessage(R.string.error_407_message);
                    adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                            Intent intent = new Intent(fragmentActivity, UserPassword.class);
                            fragmentActivity.startActivity(intent);
                            fragmentActivity.finish();

                        }
                    });
                    AlertDialog alert = adb.create();
                    // Set before adb.show(), which builds a new dialog from the builder, so this
                    // dialog cannot be dismissed with Back and OK is the only way out.
                    adb.setCancelable(false);
                    adb.show();
                    break;
                }
                case 411: {
                    AlertDialog.Builder AD = new AlertDialog.Builder(fragmentActivity);
                    AD.setTitle(R.string.error_general);
                    AD.setMessage(R.string.error_411_message);
                    AD.setPositiveButton(("OK"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    AlertDialog alertDialog = AD.create();
                    AD.show();
                    break;
                }
                case 420: {
                    AlertDialog.Builder AD = new AlertDialog.Builder(fragmentActivity);
                    AD.setTitle(R.string.error_420_title);
                    AD.setMessage(R.string.error_420_message);
                    AD.setPositiveButton(("OK"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });

                    AlertDialog alert = AD.create();
                    AD.show();
                    break;
                }
                // Reached when doInBackground caught an exception other than a protocol or I/O
                // one.
                case 1: {
                    AlertDialog.Builder adb = new AlertDialog.Builder(fragmentActivity);
                    adb.setMessage(R.string.error_1);
                    adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {}
                    });
                    AlertDialog alert = adb.create();
                    adb.show();
                    break;
                }
                // Covers -1 from a failed request and every status not listed above, showing a
                // generic connection error.
                default: {
                    AlertDialog.Builder adb = new AlertDialog.Builder(fragmentActivity);
                    adb.setTitle(R.string.error_conection_title);
                    adb.setMessage(R.string.error_conection);
                    adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {}
                    });
                    AlertDialog alert = adb.create();
                    adb.show();
                    break;
                }
            }
        }
    }
}
