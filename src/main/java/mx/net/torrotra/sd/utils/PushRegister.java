package mx.net.torrotra.sd.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import com.google.firebase.iid.FirebaseInstanceId;

public class PushRegister extends AsyncTask<Void, Void, Void> {

    private Context context;
    private String token;
    private String user;
    private String pass;


    public PushRegister(Context context, String token, String user, String pass) {
        this.context = context;
        this.token = token;
        this.user = user;
        this.pass = pass;
    }


    /**
     * Segundo plano, envia datos, usuario y token al servicio web
     */
    @Override
    protected Void doInBackground(Void... voids) {
        String nVersion;
        //Obtiene data del dispositivo
        try {
            //Obtiene version de la aplicacion
            nVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            nVersion = "5.0";
        }
        //Url Registro del SD en el bs
        String url_gcm = "https://push.vendor.example/mpns/gcm.php?task=register&" +
                "appname=SDANDROID&appversion=" + nVersion + "&pushalert=enabled&pushsound=disabled" +
                "&deviceuid=" + FirebaseInstanceId.getInstance().getId() + "&devicetoken=" + token;
        //Datos del dispositivo
        url_gcm += "&devicename=android&" +
                "devicemodel=" + Build.MODEL.replace(" ", "") + "&deviceversion=" + Build.VERSION.RELEASE + "&pushbadge=enabled";
        ServerManager serverManager = new ServerManager(context);
        serverManager.pushRegister(url_gcm);

        //Url Que registra el token en el servidor
        String url_req4 = "https://portal.vendor.example/symphonymobile/sd/bs_request.php" + "?type=3&request=4&user=" + user + "&password=" + pass + "&token=" + token;
        serverManager.pushRegister(url_req4);

        return null;
    }


}
