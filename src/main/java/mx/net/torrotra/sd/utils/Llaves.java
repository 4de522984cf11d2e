/*
 * Holds two string constants and a static helper that hides the soft keyboard.
 */
package mx.net.torrotra.sd.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Llaves {

    public static final String Password_Symphony = "PASSWORD_PLACEHOLDER";
    public static final String User_Symphony = "service_user";

    /**
     * Hides the keyboard only when the context is an Activity with a focused view, because the
     * window token comes from that view. Any other context, or no focused view, does nothing.
     */
    public static void hideKeyboard(Context context){
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
        if (inputManager != null && focused != null) {
            inputManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }
}
