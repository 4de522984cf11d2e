/*
 * Checks a login or session URL in the background and routes the user by the HTTP status alone.
 * onPreExecute installs the shared Authenticator before doInBackground sends a single GET.
 * onPostExecute runs on the main thread and maps each status to the next screen or a dialog. For a
 * login (REQUEST_LOGIN) that gets a 200, it saves the credentials to preferences and starts the
 * Firebase token fetch, whose callback launches PushRegister. Statuses 401, 402, 406 and 407 clear
 * the saved credentials.
 */
package mx.net.torrotra.sd.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import mx.net.torrotra.sd.R;
import mx.net.torrotra.sd.activity.LoginActivity;
import mx.net.torrotra.sd.activity.Main;

public class UserPassWordAsync extends AsyncTask<String ,String , Integer >  {

    private Context context;
    /**
     * Decides what a 200 does: REQUEST_DIRECTOR only opens Main, while REQUEST_LOGIN also saves
     * credentials and registers for push.
     */
    private int RequestCode;
    private String user, pass;

    /**
     * Leaves user and pass null, and setCredentials and getPush use them as they are if a
     * REQUEST_LOGIN 200 arrives.
     */
    public UserPassWordAsync(Context context, int RequestCode) {
        this.context=context;
        this.RequestCode=RequestCode;
    }

    public UserPassWordAsync(Context context, int RequestCode, String user, String pass) {
        this.context=context;
        this.RequestCode=RequestCode;
        this.user = user;
        this.pass = pass;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before doInBackground, so the authenticator is in place when the
        // request is made.
        ServerManager.setPasswordAuthenticator();
    }


    @Override
    protected Integer doInBackground(String... strings) {

        URL mURL;
        int response = -1;
        try {
            mURL = new URL(strings[0]);
        } catch (MalformedURLException e) {
            Log.e(getClass().getSimpleName(), e.toString());
            mURL = null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) mURL.openConnection();
            conn.setConnectTimeout(8000);
            // getResponseCode sends the request. If the server replies 401 with a challenge,
            // HttpURLConnection asks the default Authenticator for credentials and retries.
            response = conn.getResponseCode();
            conn.disconnect();
            Log.e(getClass().getSimpleName(), "Respuesta desde: " + mURL.toString());
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), e.toString());
        }
        return response;
    }


    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        Log.e(getClass().getSimpleName(), "cod: " + integer);

        // Shared by the OK handlers below to send the user back to the login screen.
        Intent PassIntent = new Intent(context, LoginActivity.class);

        switch (integer) {
            case 200:
                Intent intent = null;
                if(RequestCode==Constants.REQUEST_DIRECTOR){
                    intent = new Intent(context, Main.class);
                }else if(RequestCode==Constants.REQUEST_LOGIN){
                    // Credentials are saved first. getPush reads the user and pass fields, not the
                    // saved preferences.
                    setCredentials(user, pass);
                    getPush();
                    intent = new Intent(context, Main.class);
                }
                context.startActivity(intent);
                break;
            case 404:
                AlertDialog.Builder builderContext = new AlertDialog.Builder(context);
                builderContext.setTitle(R.string.error_404_title);
                builderContext.setMessage(R.string.error_404_message);
                builderContext.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {context.startActivity(PassIntent);
                            }
                        });
                builderContext.create();
                builderContext.show();
                break;
            case 405:
                AlertDialog.Builder Alertbuilder = new AlertDialog.Builder(context);
                Alertbuilder.setTitle(R.string.error_405_title);
                Alertbuilder.setMessage(R.string.error_405_message);
                Alertbuilder.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {context.startActivity(PassIntent);
                            }
                        });
                Alertbuilder.create();
                Alertbuilder.show();
                break;
            case 406:
                // 406 clears the saved credentials, but its OK only dismisses the dialog and
                // leaves the user on the current screen.
                setCredentials("", "");
                AlertDialog.Builder builderContext406 = new AlertDialog.Builder(context);
                builderContext406.setTitle(R.string.error_406_title);
                builderContext406.setMessage(R.string.error_406_message);
                builderContext406.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                builderContext406.create();
                builderContext406.show();
                break;
            case 407:
                // 407 also clears the credentials. Its dialog is made non-cancelable below, so
                // only OK, which leads to login, closes it.
                setCredentials("", "");
                AlertDialog.Builder alertbuilder407 = new AlertDialog.Builder(context);
                alertbuilder407.setTitle(R.string.error_407_title);
                alertbuilder407.setMessage(R.string.error_407_message);
                alertbuilder407.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {context.startActivity(PassIntent);
                            }
                        });
                alertbuilder407.create();
                alertbuilder407.setCancelable(false);
                alertbuilder407.show();
                break;
            case 420:
                AlertDialog.Builder alertbuilder_420 = new AlertDialog.Builder(context);
                alertbuilder_420.setTitle(R.string.error_420_title);
                alertbuilder_420.setMessage(R.string.error_420_message);
                alertbuilder_420.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {context.startActivity(PassIntent);
                            }
                        });
                alertbuilder_420.create();
                alertbuilder_420.show();
                break;
            case  409:
                AlertDialog.Builder alertbuilder_409 = new AlertDialog.Builder(context);
                alertbuilder_409.setTitle(R.string.app_name);
                alertbuilder_409.setMessage(R.string.error_409_message);
                alertbuilder_409.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                context.startActivity(PassIntent);
                            }
                        });
                alertbuilder_409.create();
                alertbuilder_409.show();
                break;
            case 411:
                AlertDialog.Builder alertbuilder_411 = new AlertDialog.Builder(context);
                alertbuilder_411.setTitle(R.string.error_general);
                alertbuilder_411.setMessage(R.string.error_411_message);
                alertbuilder_411.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        context.startActivity(PassIntent);
                    }
                });

                alertbuilder_411.create();
                alertbuilder_411.show();
                break;
            case 412:
                    // 412 shows no dialog and goes straight to the login screen.
                    context.startActivity(PassIntent);
                break;
            case 401:
                // 401 clears the credentials and reuses the 405 title and message.
                setCredentials("", "");
                Alertbuilder = new AlertDialog.Builder(context);
                Alertbuilder.setTitle(R.string.error_405_title);
                Alertbuilder.setMessage(R.string.error_405_message);
                Alertbuilder.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {context.startActivity(PassIntent);
                            }
                        });
                Alertbuilder.create();
                Alertbuilder.show();
                break;

            case 402:
                // 402 clears the credentials and uses the same string for both title and message.
                setCredentials("", "");
                AlertDialog.Builder alertbuilder_402 = new AlertDialog.Builder(context);
                alertbuilder_402.setTitle(R.string.error_402_message);
                alertbuilder_402.setMessage(R.string.error_402_message);
                alertbuilder_402.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {context.startActivity(PassIntent);
                    }
                });
                alertbuilder_402.create();
                alertbuilder_402.show();
                break;
            default:
                // Catches -1 from a failed connection and any status not listed above, such as
                // 500. Its OK ends the whole app process.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.error_conection_title);
                builder.setMessage(R.string.error_conection);
                builder.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });
                builder.create();
                builder.show();
                break;
        }
    }

    private void setCredentials(String user, String password) {
        // Anything that reads these values must use the same preferences file name and keys. apply
        // updates the in-memory copy at once and writes to disk in the background.
        SharedPreferences.Editor editor = context.getSharedPreferences("Mis Preferencias", Context.MODE_PRIVATE).edit();
        editor.putString("Usuario", user);
        editor.putString("Password", password);
        editor.apply();
    }

    private void getPush() {
        // The token arrives asynchronously, after onPostExecute has returned and Main may already
        // be showing. A failure only logs a warning, so login goes on without push registration.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()){
                    //Error si salió mal al recuperar el token
                    Log.w("Error", "getInstanceId failed", task.getException());
                    return;
                }
                //Se obtuvo el token firebase correctamente
                String token = task.getResult().getToken();
                //Se hace el registro Instanciando la clase PushRegister y mandando a llamar el metodo execute
                new PushRegister(context.getApplicationContext(), token, user, pass).execute();
                Log.e("TOKEN FCM", token);
            }
        });
    }
}
