package mx.net.torrotra.sd.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class Llaves {

    public static final String Password_Symphony = "PASSWORD_PLACEHOLDER";
    public static final String User_Symphony = "service_user";

    public static void hideKeyboard(Context context){
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        }
    }
}
