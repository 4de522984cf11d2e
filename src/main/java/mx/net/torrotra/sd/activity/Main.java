/*
 * Hosts a navigation drawer that swaps four fragments (Director, Dial, History, Contacts) into a
 * single container. onCreate reads the stored user and password, shows the user in the drawer
 * header, and registers the Firebase instance token through PushRegister. It also precomputes the
 * device and app-version query fragments that getURLForSetting appends to each settings request.
 * Fragments call back through listener interfaces to report remote-office state and settings, and
 * to ask for loading, credential-error or connection dialogs. Dial opens only once remote office
 * is active; otherwise a dialog offers activation, which runs RequestSettingsAsync to turn off
 * active forwards and then switch remote office on.
 */
package mx.net.torrotra.sd.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;

import mx.net.torrotra.sd.R;
import mx.net.torrotra.sd.fragment.Contacts;
import mx.net.torrotra.sd.fragment.Dial;
import mx.net.torrotra.sd.fragment.Director;
import mx.net.torrotra.sd.fragment.History;
import mx.net.torrotra.sd.items.Setting;
import mx.net.torrotra.sd.utils.Connection_t;
import mx.net.torrotra.sd.utils.Constants;
import mx.net.torrotra.sd.utils.PushRegister;
import mx.net.torrotra.sd.utils.ServerManager;

public class Main extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
                                                       Director.RemoteOfficeStateListener,
                                                       Dial.OnDialListener,
                                                       DialogInterface.OnClickListener,
                                                       Contacts.ContactsInteractionListener,
                                                       History.HistoryInteractionListener {

    /**
     * The fragment instances are created once in onCreate and reused on every navigation, so each
     * fragment keeps its own object across switches.
     */
    private Director fragmentDirector;
    private Contacts fragmentContacts;
    private Dial fragmentDial;
    private History fragmentHistory;
    /**
     * Set by Director through onRemoteOfficeStateChanged and by a successful RequestSettingsAsync;
     * it decides whether the Dial item opens Dial or the activation dialog.
     */
    private boolean remoteOfficeActivated;
    /**
     * A single loading dialog reused by showRequestDialog; it stays null until first shown, which
     * dismissRequestDialog checks for.
     */
    private AlertDialog requestDialog;
    /**
     * Filled only through onSettingsUpdate; ActivateRemoteOffice indexes into it, so Director must
     * have reported settings before activation is accepted.
     */
    private ArrayList<Setting> settings;
    private String pass;
    private String user;
    private Context context;
    /**
     * Each of these query fragments starts with '&' so getURLForSetting can concatenate them
     * directly.
     */
    private String deviceModel;
    private String deviceName;
    private String deviceVersion;
    private String appversion;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();


        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setCheckedItem(R.id.home);
        navigationView.setItemIconTintList(null);

        View navHeader = navigationView.getHeaderView(0);
        ImageView profilePic = navHeader.findViewById(R.id.profilePic);
        TextView userText = navHeader.findViewById(R.id.userText);
        SharedPreferences preferences = getSharedPreferences("Mis Preferencias",  Context.MODE_PRIVATE);
        user = preferences.getString("Usuario", "");
        userText.setText(user);

        pass = preferences.getString("Password", "");

        //registrar usuario

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // On failure only a warning is logged, and no push registration is
                        // attempted for this launch.
                        if (!task.isSuccessful()) {
                            Log.w("Error", "getInstanceId failed", task.getException());
                            return;
                        }

                        String token = task.getResult().getToken();
                        PushRegister push = new PushRegister(context.getApplicationContext(),
                                                             token,
                                                             user,
                                                             pass);
                        push.execute();
                        Log.e("TOKEN FCM", token);
                    }
                });

        fragmentDirector = new Director();
        fragmentDial = new Dial();
        fragmentHistory = new History();
        fragmentContacts = new Contacts();

        // Director is the first fragment shown, matching the home item checked in the drawer
        // above.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragmentDirector).commit();

        deviceModel = "&devicemodel=" + Build.MODEL.replace(" ", "");
        deviceName = "&devName=ANDROID";
        deviceVersion = "&deviceversion=" + Build.VERSION.RELEASE;
        try
        {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            appversion = "&appversion=" + info.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(getClass().getSimpleName(), e.toString());
            // An empty string keeps the later URL concatenation from inserting "null" when the
            // package lookup fails.
            appversion = "";
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The leave action finishes this activity and reports the item as handled; other items
        // fall through to the default handling.
        if(id == R.id.action_leave){
            try{
            finish();
            }
            catch (NullPointerException npe){
                Log.e("Director",npe.toString());
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Each branch replaces the container's content; History and Contacts open unconditionally.
        if (id == R.id.home) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragmentDirector).commit();
        } else if (id == R.id.dial) {
            // Dial is blocked until remote office is active; instead the user is asked to enable
            // it.
            if (remoteOfficeActivated) {
               getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragmentDial).commit();
            }else{
                showRemoteOfficeDialog();
            }
        } else if (id == R.id.history) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragmentHistory).commit();
        }else if(id == R.id.contacts) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragmentContacts).commit();
        }

        // The drawer closes and true is returned even when Dial was refused, so the clicked item
        // is still marked as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void showRemoteOfficeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.warning);
        builder.setMessage(getString(R.string.enabled) + ": " + getString(R.string.remote_office));
        // Both buttons route to this activity's onClick, which acts only on the positive button.
        builder.setPositiveButton(R.string.ok, this);
        builder.setNegativeButton(R.string.cancel, this);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void dismissRequestDialog() {
        if (requestDialog != null && requestDialog.isShowing()) {
            requestDialog.dismiss();
        }
    }

    @Override
    public String getUserName() {
        return user;
    }

    @Override
    public String getPassword() {
        return pass;
    }

    @Override
    public boolean getRemoteOfficeState() {
        return remoteOfficeActivated;
    }

    @Override
    public void onRemoteOfficeStateChanged(Boolean remoteOfficeState) {
        this.remoteOfficeActivated = remoteOfficeState;
    }

    @Override
    public void onSettingsUpdate(ArrayList<Setting> settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ActivateRemoteOffice();
        }
    }

    /**
     * Shows the loading dialog, builds the enable URL for the remote-office setting, and builds
     * disable URLs only for settings 1 to 3 that are active. Index 0 of forwardsOff is never
     * filled, and inactive entries stay null; e.g. with only setting 2 active the array is {null,
     * null, url2, null}. settings must hold at least four entries.
     */
    public void ActivateRemoteOffice() {

        showRequestDialog();

        Setting remoteOffice = settings.get(Constants.SW_REMOTE_OFFICE);
        String number = remoteOffice.getPhone();
        String uri = getURLForSetting(true, Constants.REQUESTS_TRUE[Constants.SW_REMOTE_OFFICE], "", number);
        String[] forwardsOff = new String[4];
        for (int i = 1; i < 4; i++) {
            Setting setting = settings.get(i);
            if (setting.isActivated()) {
                forwardsOff[i] = getURLForSetting(false, "", Constants.REQUESTS_FALSE[i], setting.getPhone());
            }
        }
        // The array always has length 4 here, so the task skips its empty-array branch and sends
        // the disable requests first.
        RequestSettingsAsync requestSettings = new RequestSettingsAsync(uri);
        requestSettings.execute(forwardsOff);
    }

    @Override
    public void showUserPassDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.error_404_title);
        builder.setMessage(R.string.error_404_message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On the credential error the user returns to LoginActivity, and this screen is
                // finished so back does not return to it.
                Intent contract = new Intent(context, LoginActivity.class);
                context.startActivity(contract);
                try{
                    finish();
                }
                catch (NullPointerException npe){
                    Log.e("Director",npe.toString());
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void showConnectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.error_conection_title);
        builder.setMessage(R.string.error_conection);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The connection-error path opens the system settings screen, then finishes this
                // activity.
                Intent settings = new Intent("android.settings.SETTINGS");
                context.startActivity(settings);
                try{
                    finish();
                }
                catch (NullPointerException npe){
                    Log.e("Director",npe.toString());
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The val parameter is the chosen request string followed directly by the number; only
     * trueRequest or falseRequest is used, depending on enabled. The stored credentials and the
     * precomputed device fields follow.
     */
    public String getURLForSetting(boolean enabled, String trueRequest, String falseRequest, String number) {
        String urlR = "https://portal.example/mobile/sd/bs_request.php?app=MCMSD&request=1&type=2&error=&val=";
        if (enabled) {
            urlR += trueRequest;
        } else {
            urlR += falseRequest;
        }
        urlR += number;
        urlR += "&user=" + user + "&password=" + pass;
        // The network value is read on every call, so each URL reflects the connection at the time
        // it is built.
        Connection_t connection = new Connection_t(this);
        String network = "&network=" + connection.getConnection();
        urlR += deviceName + deviceModel + appversion + deviceVersion + network;

        return urlR;
    }

    @Override
    public void showRequestDialog() {
        Log.e(getClass().getSimpleName(), "showRequestDialog");
        // An existing dialog is reused and shown again only if hidden, which avoids stacking
        // several loading dialogs.
        if (requestDialog != null) {
            if (!requestDialog.isShowing()) {
                requestDialog.show();
            }
        } else {
            View dialogLayout = getLayoutInflater().inflate(R.layout.load_layout, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            requestDialog = builder.create();
            // Not cancelable, so it stays up until onPostExecute or dismissRequestDialog closes
            // it.
            requestDialog.setCancelable(false);
            requestDialog.show();
        }
    }

    /**
     * URL holds the enable request given at construction; the execute arguments are the disable
     * requests sent before it.
     */
    private class RequestSettingsAsync extends AsyncTask<String, Void, Integer> {

        private String URL = "";

        RequestSettingsAsync (String uri) {
            super();
            this.URL = uri;
        }

        @Override
        protected Integer doInBackground(String... uri) {
            ServerManager serverManager = new ServerManager(Main.this.getApplicationContext());
            int code = 0;
            // With no disable URLs, only the enable URL is posted, with a second attempt only
            // after a 412, so at most two tries.
            if (uri.length == 0) {
                for (int i = 0; i < 2; i++) {
                    code = serverManager.postSetting(URL);
                    if (code == 412) {
                        Log.e(getClass().getSimpleName(), "Contador 412: " + (i + 1));
                    } else {
                        break;
                    }
                }
                return code;
            }
            // Each disable URL gets up to two attempts, but code keeps only the last URL's final
            // result; an earlier failure is overwritten by a later 200.
            for (String url : uri) {
                for (int i = 0; i < 2; i++) {
                    code = serverManager.postSetting(url);
                    if (code == 412) {
                        Log.e(getClass().getSimpleName(), "Contador 412: " + (i + 1));
                    } else {
                        break;
                    }
                }
            }
            // The enable request is sent only when the last disable result was 200; otherwise that
            // code is returned. For example, a final 401 skips enabling and leads to the
            // credential dialog.
            if (code == 200) {
                for (int i = 0; i < 2; i++) {
                    code = serverManager.postSetting(URL);
                    if (code == 412) {
                        Log.e(getClass().getSimpleName(), "Contador 412: " + (i + 1));
                    } else {
                        break;
                    }
                }
            }
            return code;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            Log.e(getClass().getSimpleName(), "Codigo: " + integer);
            // On success the flag is set and the dialog closed, and Dial is shown only if the
            // drawer still has Dial checked.
            if (integer == 200) {
                remoteOfficeActivated = true;
                requestDialog.dismiss();
                NavigationView view = findViewById(R.id.nav_view);
                Menu menu = view.getMenu();
                MenuItem item = menu.findItem(R.id.dial);
                if (view.getCheckedItem().equals(item)) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragmentDial).commit();
                }
            } else {
                requestDialog.dismiss();
                // 401 means the stored credentials were rejected; any other non-200 code,
                // including a 412 after both attempts, leads to the connection dialog.
                if (integer == 401) {
                    showUserPassDialog();
                }else{
                    showConnectionDialog();
                }
            }
        }
    }

}
