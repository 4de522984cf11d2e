/*
 * Places a call request through an HTTP GET to a remote service and reports the outcome in
 * dialogs. The constructor reduces the raw number to digits. makeCall then shows a loading dialog,
 * builds the request URL and hands it to an AsyncTask. The URL carries the number, the given user
 * and password, device and app details, and the network type from Connection_t. The task reads
 * only the HTTP status code on a worker thread. Back on the UI thread it dismisses the shared
 * loading dialog and maps the code to a message dialog or a LoginActivity launch. Both the loading
 * dialog and the result dialogs are built on the stored context, so it must be able to host
 * dialogs.
 */
package mx.net.torrotra.sd.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import mx.net.torrotra.sd.R;
import mx.net.torrotra.sd.activity.LoginActivity;

import static mx.net.torrotra.sd.utils.Constants.APPVERSION;
import static mx.net.torrotra.sd.utils.Constants.DEVICEMODEL;
import static mx.net.torrotra.sd.utils.Constants.DEVICENAME;
import static mx.net.torrotra.sd.utils.Constants.DEVICEVERSION;
import static mx.net.torrotra.sd.utils.Constants.WIFI;

public class Call {
    /**
     * Created the first time showRequestDialog runs and reused by later makeCall calls on the same
     * instance; onPostExecute dismisses it.
     */
    private AlertDialog requestDialog;
    /**
     * Holds only digits when set through the constructor; setNumber stores its argument as given.
     */
    private String number;
    private Context context;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Call(String number, Context context) {
        this.number = returnNumber(number);
        this.context = context;
    }

    /**
     * Keeps only the ASCII digits 0 to 9 in their order and drops everything else, e.g. "+52 (55)
     * 1234-5678" becomes "525512345678". Input with no digits yields an empty string, and a null
     * input throws NullPointerException at length().
     */
    private String returnNumber(String number) {
        StringBuilder newNumber = new StringBuilder();
        char c;
        for (int i = 0; i < number.length(); i++) {
            c = number.charAt(i);
            if (c == '1' || c == '2' || c == '3' || c == '4'
                    || c == '5' || c == '6' || c == '7' || c == '8'
                    || c == '9' || c == '0') {
                newNumber.append(c);
            }
        }
        return newNumber.toString();
    }

    /**
     * Runs on the UI thread. It shows the loading dialog before sending the request
     * asynchronously. The result is reported only through dialogs or an activity launch, never
     * returned.
     */
    public void makeCall(String user, String password) {
        showRequestDialog();
        StringBuilder tempUrl = new StringBuilder();
        tempUrl.append("https://api.example/symphonymobile/sd/bs_request.php?app=MCMSD");
        tempUrl.append("&type=2&request=3");
        tempUrl.append("&llamada=").append(number);
        // Network type text, one of "wifi", "3G/4G" or "non", sent as the network parameter.
        String connection = new Connection_t(context).getConnection();
        try {
            // Each extra is its Constants prefix followed directly by the value. For example, a
            // model "Model A1" is sent as "&devicemodel=ModelA1" because spaces are removed.
            String appVersion = APPVERSION + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            String deviceModel = DEVICEMODEL + Build.MODEL.replace(" ", "");
            String deviceVersion = DEVICEVERSION + Build.VERSION.RELEASE;
            tempUrl.append("&user=").append(user).append("&password=").append(password);
            // The device name is fixed to ANDROID and is immediately followed by the model, app
            // version and OS version parameters.
            tempUrl.append(DEVICENAME).append("ANDROID").append(deviceModel).append(appVersion).append(deviceVersion);
            tempUrl.append(WIFI).append(connection);
            String finalUrl = tempUrl.toString();
            // execute returns at once, so the logging below does not wait for the request.
            new makeCallAsync().execute(finalUrl);
            // the password is masked before the url is logged
            Log.e("Call", "placeCalling url " + finalUrl.replace("&password=" + password, "&password=****"));
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info lookup fails, the request is never sent.
            e.printStackTrace();
        }

    }

    /**
     * Encodes a value as UTF-8 form data, e.g. a space becomes "+". A null value passes through as
     * null. UTF-8 is always supported by Java, so the IllegalStateException branch is not expected
     * to run.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The view comes from R.layout.load_layout. Once created, the dialog is only shown again, so
     * the layout is inflated at most once per Call.
     */
    private void showRequestDialog(){
        if(requestDialog != null){
            requestDialog.show();
        } else {
            AlertDialog.Builder requestConstructor = new AlertDialog.Builder(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.load_layout, null);
            requestConstructor.setView(view);
            requestDialog = requestConstructor.create();
            requestDialog.show();
        }
    }

    /**
     * Each execute sends one request. The URL is the single argument, and the Integer result is
     * either the HTTP status or a local error code.
     */
    private class makeCallAsync extends AsyncTask<String, String, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground starts, so what it sets up is in place
            // when the connection opens.
            ServerManager.setPasswordAuthenticator();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            int responseCode;
            try {
                URL url = new URL(strings[0]);
                // openConnection does not connect by itself. getResponseCode sends the GET and
                // waits for the status line, and it returns -1 if the reply is not valid HTTP.
                final HttpURLConnection http = (HttpURLConnection) url.openConnection();
                responseCode = http.getResponseCode();
                http.disconnect();
            } catch (UnknownHostException e1) {
                // UnknownHostException is a subclass of IOException, so it has to be caught first.
                // Its -1 falls through to the default connection-error dialog.
                responseCode = -1;
                Log.e("UHException", e1.toString());
            } catch (IOException e) {
                // Any other I/O failure becomes 1, which the case 1 branch reports with the
                // generic error message.
                responseCode = 1;
                Log.e("IOException", e.toString());
            }
            return responseCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            Log.e(this.getClass().getSimpleName(), "result: " + result);

            // The loading dialog is closed before any branch runs, including the branches that
            // show nothing else.
            requestDialog.dismiss();
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            // result is unboxed here, and each listed status picks its title and message
            // resources, e.g. 404 shows the error_404 pair.
            switch (result) {
                case HttpURLConnection.HTTP_OK:
                    dialog.setTitle(R.string.call_made);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    dialog.create();
                    dialog.show();
                    break;

                case HttpURLConnection.HTTP_NOT_FOUND:
                    dialog.setTitle(R.string.error_404_title);
                    dialog.setMessage(R.string.error_404_message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    dialog.create();
                    dialog.show();
                    break;

                case HttpURLConnection.HTTP_PRECON_FAILED:
                    // A 412 shows no dialog and opens LoginActivity directly.
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    break;

                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    // A 401 shows nothing beyond closing the loading dialog.
                    break;

                case HttpURLConnection.HTTP_BAD_METHOD:
                    dialog.setTitle(R.string.error_405_title);
                    dialog.setMessage(R.string.error_405_message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    dialog.create();
                    dialog.show();
                    break;

                case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
                    dialog.setTitle(R.string.error_406_title);
                    dialog.setMessage(R.string.error_406_message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    dialog.create();
                    dialog.show();
                    break;

                case 1:
                    dialog.setTitle(R.string.error);
                    dialog.setMessage(R.string.error_1);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    dialog.create();
                    dialog.show();
                    break;

                // For 407 the dialog is made non-cancelable, so back or outside taps cannot close
                // it. The user must press OK, which opens LoginActivity.
                case HttpURLConnection.HTTP_PROXY_AUTH:
                    dialog.setTitle(R.string.error_407_title);
                    dialog.setMessage(R.string.error_407_message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                        }
                    });
                    dialog.create();
                    dialog.setCancelable(false);
                    dialog.show();
                    break;

                case HttpURLConnection.HTTP_CONFLICT:
                    dialog.setTitle(R.string.error_407_title);
                    dialog.setMessage(R.string.error_409_message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    dialog.create();
                    dialog.show();
                    break;

                case HttpURLConnection.HTTP_LENGTH_REQUIRED:
                    dialog.setTitle(R.string.error_general);
                    dialog.setMessage(R.string.error_411_message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    dialog.create();
                    dialog.show();
                    break;

                case HttpURLConnection.HTTP_PAYMENT_REQUIRED:
                    dialog.setTitle(R.string.error_402_title);
                    dialog.setMessage(R.string.error_402_message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    dialog.create();
                    dialog.show();
                    break;

                // 420 has no HttpURLConnection constant, so the literal value is used.
                case 420:
                    dialog.setTitle(R.string.error_420_title);
                    dialog.setMessage(R.string.error_420_message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    dialog.create();
                    dialog.show();
                    break;

                // A 414 shows the permissions warning rather than an HTTP error text.
                case HttpURLConnection.HTTP_REQ_TOO_LONG:
                    dialog.setTitle(R.string.warning);
                    dialog.setMessage(R.string.permissions);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    dialog.create();
                    dialog.show();
                    break;

                // Handles the -1 from an unknown host or an invalid reply, plus any status not
                // listed above, such as 500.
                default:
                    dialog.setTitle(R.string.error_conection_title);
                    dialog.setMessage(R.string.error_conection);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    dialog.create();
                    dialog.show();
            }
        }
    }
}
