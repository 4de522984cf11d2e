package mx.net.torrotra.sd;

import android.app.Application;

import com.google.firebase.FirebaseApp;

public class SdApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The default FirebaseApp, from the options in strings.xml, before FirebaseInstanceId is asked for
        FirebaseApp.initializeApp(this);
    }
}
