/*
 * Holds shared constant values: setting indexes, request codes, request query fragments, call log
 * type names, key names and URL prefixes. The strings that start with "&" are query-parameter
 * prefixes, and the value is appended right after them. Call does this with APPVERSION,
 * DEVICEMODEL, DEVICEVERSION, DEVICENAME and WIFI.
 */
package mx.net.torrotra.sd.utils;

public class Constants {
    //SW
    public static final int SW_REMOTE_OFFICE = 0;
    /**
     * The SW values run from 0 to 6 in a different order from the Control values below, so one set
     * cannot stand in for the other.
     */
    public static final int SW_FORWARD = 1;
    public static final int SW_FORWARD_NO_ANSWER = 2;
    public static final int SW_FORWARD_BUSY = 3;
    public static final int SW_ANONYMOUS = 4;
    public static final int SW_ANONYMOUS_REJECTION = 5;
    public static final int SW_DONT_DISTURB = 6;
    //Control
    public static final int REMOTE_OFFICE = 1;
    /**
     * These values also cover 0 to 6, and by position each matches the SETTINGS_STRING entry with
     * the corresponding name. For example, FORWARD = 0 is "UserCallForwardingAlways" and
     * FORWARD_BUSY = 3 is "UserCallForwardingBusy".
     */
    public static final int FORWARD = 0;
    public static final int FORWARD_NO_ANSWER = 6;
    public static final int FORWARD_BUSY = 3;
    public static final int ANONYMOUS = 2;
    public static final int ANONYMOUS_REJECTION = 5;
    public static final int DONT_DISTURB = 4;
    /**
     * REQUEST_DIRECTOR and CONTACTS_PERMISSION share the value 1.
     */
    public static final int REQUEST_DIRECTOR = 1;
    public static final int REQUEST_LOGIN = 2;
    public static final int CONTACTS_PERMISSION = 1;

    public static final String[] SETTINGS_STRING = {"UserCallForwardingAlways",
            "UserRemoteOffice", "UserCallingLineIDDeliveryBlocking",
            "UserCallForwardingBusy", "DoNotDisturb",
            "UserAnonymousCallRejection", "UserCallForwardingNoAnswer"};

    /**
     * Seven query fragments, identical entry for entry to REQUESTS_FALSE apart from true or false.
     * The first four end in "=" and need a value appended, while the last three are complete.
     */
    public static final String[] REQUESTS_TRUE = {
            "oficina_remotR&oficina_remotR=true&oficina_remot=",
            "desv_llamadaR&desv_llamadaR=true&desv_llamada=",
            "desv_llamadaNCR&desv_llamadaNCR=true&desv_llamadaNC=",
            "desv_llamadaOR&desv_llamadaOR=true&desv_llamadaO=",
            "numero_privR&numero_privR=true",
            "Rechazo_llam_anonimaR&Rechazo_llam_anonimaR=true",
            "no_molestarR&no_molestarR=true"};

    public static final String[] REQUESTS_FALSE = {
            "oficina_remotR&oficina_remotR=false&oficina_remot=",
            "desv_llamadaR&desv_llamadaR=false&desv_llamada=",
            "desv_llamadaNCR&desv_llamadaNCR=false&desv_llamadaNC=",
            "desv_llamadaOR&desv_llamadaOR=false&desv_llamadaO=",
            "numero_privR&numero_privR=false",
            "Rechazo_llam_anonimaR&Rechazo_llam_anonimaR=false",
            "no_molestarR&no_molestarR=false"};

    //Requests names
    public static final String REQUEST_SETTINGS = "2";
    /**
     * Request codes are held as strings, ready to append to URL text such as URL_BASE, which ends
     * in "request=".
     */
    public static final String REQUEST_CALL_LOG = "5";
    public static final String REQUEST_CONTACTS = "6";
    public static final String CLEAR_CALL_LOG = "7";

    //Logs types
    public static final String MISSED = "missed";
    /**
     * These must equal CallLogItem.getType() values exactly for CallLogsAdapter to pick an icon,
     * because its switch is case-sensitive; its filter, by contrast, ignores case.
     */
    public static final String RECEIVED = "received";
    public static final String PLACED = "placed";

    //Constants
    public static final String COUNTRY_CODE = "countryCode";
    public static final String DEVICE_TOKEN = "&devicetoken=";

    public static final String CALLOG_ENTRY = "callLogsEntry";
    public static final String CALL_LOG_ID = "callLogId";
    public static final String NAME = "name";
    public static final String PHONE_NUMBER = "phoneNumber";
    public static final String TIME = "time";

    //extras
    public static final String APPVERSION = "&appversion=";
    public static final String DEVICEMODEL = "&devicemodel=";
    public static final String DEVICEUID = "&deviceuid=";
    public static final String DEVICEVERSION = "&deviceversion=";
    /**
     * Call follows this prefix with the literal ANDROID and then the next prefix, so the device
     * name sent is always ANDROID.
     */
    public static final String DEVICENAME = "&devName=";
    public static final String REGISTER_OPTIONS = "&pushbadge=enabled&pushalert=enabled&pushsound=disabled";
    public static final String WIFI = "&network=";

    public static final String PREFERENCIAS = "Mis Preferencias";
    public static final String USER = "Usuario";
    public static final String PASS = "Password";

    /**
     * URL_BASE_REQUEST ends in "val=" and URL_BASE in "request=", so each expects a value appended
     * directly after it.
     */
    public final static String URL_BASE_REQUEST = "https://api.example/symphonymobile/sd/bs_request.php?app=MCMSD&request=1&type=2&error=&val=";
    public final static String URL_BASE = "https://api.example/symphonymobile/sd/bs_request.php?type=4&request=";
    public final static String URL_PUSH = "https://push.example/mpns/gcm.php?task=register&appname=SDANDROID";
}
