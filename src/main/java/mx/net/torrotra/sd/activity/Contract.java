/*
 * Shows the terms view built by Contract_WEB and wires its first two buttons. The first button
 * opens the login screen. Either button closes this screen.
 */
package mx.net.torrotra.sd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.belravo.register.Contract_WEB;

import java.util.ArrayList;

public class Contract extends AppCompatActivity implements View.OnClickListener {

    private View agree, cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Contract_WEB contract = new Contract_WEB(this);
        setContentView(contract);

        // getButtons must return at least two views. Position 0 is taken as agree and position 1
        // as cancel; fewer views would make ArrayList.get throw IndexOutOfBoundsException.
        ArrayList<View> buttons = contract.getButtons();
        agree = buttons.get(0);
        cancel = buttons.get(1);
        agree.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == agree) {
            startActivity(new Intent(this, LoginActivity.class));
        }
        // Runs for both buttons, so after agreeing, the terms screen no longer sits under the
        // login screen on the back stack.
        finish();
    }
}
