/*
 * Reports the current network type as "wifi", "3G/4G" or NO_CONNECTION, and Call sends the result
 * as the network parameter. Wi-Fi counts only when it is enabled and its supplicant state is
 * COMPLETED. In every other case the connectivity check decides between mobile and no connection.
 */
package mx.net.torrotra.sd.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;

public class Connection_t {

    public final static String NO_CONNECTION = "non";
    private Context context;

    public Connection_t(Context context) {
        this.context = context;
    }

    public String getConnection() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String connection;
        if (wifiManager != null) {
            // COMPLETED means association and authentication are done. Wi-Fi that is switched on
            // but not joined therefore falls through to the connectivity check.
            if (wifiManager.isWifiEnabled() && wifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.COMPLETED) {
                connection = "wifi";
            } else {
                if (VerificarConexion()) {
                    connection = "3G/4G";
                }else{
                    connection=NO_CONNECTION;
                }
            }

        } else {
            if (VerificarConexion()) {
                connection = "3G/4G";
            }else{
                connection=NO_CONNECTION;
            }
        }

        return connection;
    }

    /**
     * Returns true if either of the first two entries from getAllNetworkInfo is CONNECTED. Later
     * entries are never examined, and an empty array gives false.
     */
    private boolean VerificarConexion() {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        if (cm != null) {
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            for (int i = 0; i < Math.min(2, netInfo.length); i++) {
                if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    connected = true;
                }
            }
        }

        return connected;
    }
}
