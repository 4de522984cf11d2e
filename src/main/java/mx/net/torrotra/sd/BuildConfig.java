package mx.net.torrotra.sd;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "mx.net.torrotra.sd";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 80;
    public static final String VERSION_NAME = "5.2.4";
}
