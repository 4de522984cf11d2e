/*
 * Shows a splash layout and, half a second after each resume, reads the saved user and password
 * from the "Mis Preferencias" preferences. When both are empty it opens the Contract screen.
 * Otherwise it builds a request URL from the credentials plus device, app-version and network
 * details and hands it to UserPassWordAsync with the director request constant. The activity
 * finishes itself whenever it stops, so leaving it never returns here.
 */
package mx.net.torrotra.sd.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import mx.net.torrotra.sd.R;
import mx.net.torrotra.sd.utils.Connection_t;
import mx.net.torrotra.sd.utils.Constants;
import mx.net.torrotra.sd.utils.UserPassWordAsync;

public class BelraVo extends AppCompatActivity {

    /**
     * Holds the activity itself, not the application context, and is what UserPassWordAsync
     * receives.
     */
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.symphony_director);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The Handler is created on the main thread, so the delayed Runnable runs there and can
        // start activities directly.
        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = getApplicationContext().getSharedPreferences("Mis Preferencias", Context.MODE_PRIVATE);
                String u = preferences.getString("Usuario", "");
                String p = preferences.getString("Password", "");
                // Only the case where both values are empty goes to Contract; if just one is
                // saved, the other empty string is still sent in the request.
                if (u.equals("") && p.equals("")) {
                    Intent contract = new Intent(getApplicationContext(), Contract.class);
                    startActivity(contract);
                } else {
                    UserPassWordAsync userPassWordAsync = new UserPassWordAsync(context, Constants.REQUEST_DIRECTOR);
                    userPassWordAsync.execute(complementUrl(u,p));
                }
            }
        }, 500);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Finishing on stop drops this screen from the back stack once Contract or the next screen
        // covers it.
        BelraVo.this.finish();
    }

    /**
     * Appends query parameters in a fixed order: user, password, device name, model with spaces
     * removed, app version, OS release and the Connection_t network value.
     */
    private String complementUrl(String u,String p){
        String url = "";
        try{
            Connection_t connection = new Connection_t(getApplicationContext());
            // The base address is assigned before the package lookup, so if that lookup throws,
            // the caller still gets this bare address with none of the appended parameters.
            url = "https://portal.example/mobile/sd/bs_request.php?request=8";
            PackageManager manager = this.getPackageManager();
            PackageInfo info  = manager.getPackageInfo(this.getPackageName(), 0);
            String appversion = "&appversion=" + info.versionName;

            String deviceModel = "&devicemodel=" + Build.MODEL.replace(" ", "");
            String deviceName = "&devName=ANDROID";

            String deviceVersion = "&deviceversion=" + Build.VERSION.RELEASE;

            String network = "&network=" + connection.getConnection();

            url = url + "&user=" + u + "&password=" + p + deviceName + deviceModel + appversion + deviceVersion + network;
        }catch (PackageManager.NameNotFoundException e){
            Log.e(getClass().getSimpleName(), e.toString());
        }
        return url;
    }
}
