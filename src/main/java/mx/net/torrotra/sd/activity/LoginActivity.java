/*
 * Collects a user and password, strips spaces, percent-encodes a fixed set of symbols and requires
 * an '@' after the user's first character. It then hides the form, shows a progress view and sends
 * a login request URL through UserPassWordAsync. Empty fields, or a user without a suitable '@',
 * produce an error dialog instead. A touch handler on the show-password button switches the
 * password field between masked and plain text while it is held.
 */
package mx.net.torrotra.sd.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import mx.net.torrotra.sd.R;
import mx.net.torrotra.sd.utils.Connection_t;
import mx.net.torrotra.sd.utils.Constants;
import mx.net.torrotra.sd.utils.UserPassWordAsync;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    private EditText user, password;
    private Button next, btnPass;
    private String user_text, password_text;
    private View progressbar;
    private View contentUserPassword;
    /**
     * Parallel arrays: each symbol at index i is replaced by the code at the same index, so both
     * must keep the same length and order. "%" is first so that the '%' signs added by later
     * replacements are not encoded again; e.g. "a#b" becomes "a%23b" and stays that way.
     */
    private final static String [] simbolos = new String [] {"%", "|", "!", "#", "$", "&", "/", "(", ")", "=",
                                                        "?", "[", "]", "{", "}", "^", "*", "+", ",", ";", ":",
                                                        "<", ">", "`", "'"};
    private final static String [] encodedSymbols = new String [] {"%25", "%7C", "%21", "%23", "%24", "%26", "%2F", "%28", "%29",
                                                    "%3D", "%3F", "%5B", "%5D", "%7B", "%7D", "%5E", "%2A",
                                                    "%2B", "%2C", "%3B", "%3A", "%3C", "%3E", "%60", "%27"};

    /**
     * Tracks the show-password state across touch events and starts true; onTouch flips it on both
     * press and release.
     */
    boolean once=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        user = findViewById(R.id.user);
        password = findViewById(R.id.password);
        next = findViewById(R.id.next);
        next.setOnClickListener(this);
        user.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        password.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        progressbar = findViewById(R.id.progressBar);
        btnPass = findViewById(R.id.btnShowPass);
        btnPass.setOnTouchListener(this);
        contentUserPassword = findViewById(R.id.box);
    }

    /**
     * Drops every space character (code 32) and keeps everything else; "a b " becomes "ab".
     */
    public String changeValues(String string) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            if (c == 32) {
                continue;
            }
            sb.append(c);
        }

        // If nothing is left after removing spaces, the original is returned unchanged, so "   "
        // comes back as "   " and passes the emptiness check in onClick.
        string = (!sb.toString().equals("")) ? sb.toString() : string;

        return string;
    }

    @Override
    public void onClick(View v) {
        user_text = changeValues(user.getText().toString());
        password_text = changeValues(password.getText().toString());
        // Encoding happens only after the emptiness check, and the encoded values are what both
        // the task and complementUrl see.
        if(!user_text.equals("") && !password_text.equals("")){
            for (int i = 0; i < simbolos.length; i++) {
                password_text = password_text.replace(simbolos[i], encodedSymbols[i]);
                user_text = user_text.replace(simbolos[i], encodedSymbols[i]);
            }
            // indexOf > 0 needs an '@' that is not the first character: "a@b" passes, while "@b"
            // and "ab" show the wrong-username dialog.
            if(user_text.indexOf('@') > 0){
                // Toggles on the progress view's current visibility, so calling it once here swaps
                // the form for the progress view.
                changeVisibility();
                // complementUrl reads user_text and password_text from the fields, so they must
                // already hold the encoded values when it runs here.
                new UserPassWordAsync(this, Constants.REQUEST_LOGIN, user_text, password_text).execute(complementUrl());
            }else{
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
                mBuilder.setTitle(R.string.error_general);
                mBuilder.setMessage(R.string.wrong_username);
                mBuilder.setPositiveButton("OK", null);
                mBuilder.create();
                mBuilder.show();
            }
        }else{
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
            mBuilder.setTitle(R.string.error_general);
            mBuilder.setMessage(getString(R.string.empty_fields_message));
            mBuilder.setPositiveButton("OK", null);
            mBuilder.create();
            mBuilder.show();
        }
    }

    /**
     * The base address is set after the network value but before the package lookup, so a failed
     * lookup returns the bare address without any parameters.
     */
    private String complementUrl(){
        String url = "";
        try{
            Connection_t connection = new Connection_t(getApplicationContext());
            String network = "&network=" + connection.getConnection();
            url = "https://portal.example/mobile/sd/bs_request.php?request=8";
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            String appversion = "&appversion=" + info.versionName;

            String deviceModel = "&devicemodel=" + Build.MODEL.replace(" ", "");
            String deviceName = "&devName=ANDROID";

            String deviceVersion = "&deviceversion=" + Build.VERSION.RELEASE;

            url = url + "&user=" + user_text + "&password=" + password_text + deviceName + deviceModel + appversion + deviceVersion + network;
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Acts as a toggle: if the progress view is gone it is shown and the button and input box are
     * hidden; otherwise the reverse.
     */
    private void changeVisibility(){
        if(View.GONE == progressbar.getVisibility()){
            progressbar.setVisibility(View.VISIBLE);
            next.setVisibility(View.GONE);
            contentUserPassword.setVisibility(View.GONE);
        }else{
            progressbar.setVisibility(View.GONE);
            next.setVisibility(View.VISIBLE);
            contentUserPassword.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Trace with once=true: ACTION_DOWN shows plain text and sets once=false; ACTION_UP, with once
     * false, masks again and sets once=true. The password is therefore visible only while the
     * button is held.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int me = event.getAction();
        if(v.getId() == R.id.btnShowPass) {
            if (me == MotionEvent.ACTION_DOWN) {
                if (!once) {
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                once = !once;
            }
            if (me == MotionEvent.ACTION_UP) {
                if (once) {
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                once = !once;
            }
        }
        // Keeps the cursor at the end of the text after a transformation change, which would
        // otherwise move it. Returning false leaves the event unconsumed.
        password.setSelection(password.getText().length());
        return false;
    }
}
