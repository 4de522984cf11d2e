/*
 * Adds three on/off call options to Setting: anonymous calling, rejecting anonymous calls and do
 * not disturb; each starts false until its setter runs.
 */
package mx.net.torrotra.sd.items;

public class Features extends Setting{

    private boolean anonCall;
    private boolean rejectAnon;
    private boolean dontDisturb;

    public Features(){

    }

    public boolean isAnonCall() {
        return anonCall;
    }

    public void setAnonCall(boolean anonCall) {
        this.anonCall = anonCall;
    }

    public boolean isRejectAnon() {
        return rejectAnon;
    }

    public void setRejectAnon(boolean rejectAnon) {
        this.rejectAnon = rejectAnon;
    }

    public boolean isDontDisturb() {
        return dontDisturb;
    }

    public void setDontDisturb(boolean dontDisturb) {
        this.dontDisturb = dontDisturb;
    }
}
