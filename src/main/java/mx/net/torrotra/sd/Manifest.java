/*
 * Exposes one permission name as a compile-time string constant.
 */
package mx.net.torrotra.sd;

public final class Manifest {

    /**
     * Callers reference it as Manifest.permission.C2D_MESSAGE.
     */
    public final static class permission {
        public final static String C2D_MESSAGE = "mx.net.torrotra.sd.permission.C2D_MESSAGE";
    }
}
