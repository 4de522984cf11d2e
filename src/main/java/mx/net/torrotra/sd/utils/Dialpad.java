/*
 * A phone keypad view that inflates R.layout.dialpad into itself and labels ten digit cells plus *
 * and #. Pressing a cell appends its digit or symbol to the number display. Cells react in onTouch
 * on ACTION_DOWN, while the call and backspace buttons use onClick, and each press vibrates for
 * 100 ms. The call button passes the displayed text to the OnCallKeyListener set through
 * setOnCallKeyListener, and does nothing while no listener is set or the text is empty.
 */
package mx.net.torrotra.sd.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import mx.net.torrotra.sd.R;

public class Dialpad extends LinearLayout implements View.OnClickListener, View.OnTouchListener {
    private OnCallKeyListener listener;
    /**
     * Letter captions indexed by digit, so texts[2] is shown under 2; 0 gets "+" and 1 gets none.
     */
    private String texts[] = {"+", "", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};
    private TextView numberText;
    private FrameLayout call;
    private LinearLayout btnA, btnG;
    private Button backpace;
    private Context context;

    public Dialpad(Context context) {
        super(context);
        init(context);
    }

    public Dialpad(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Dialpad(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public Dialpad(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Has to run before any key handling, because it finds every view and attaches the listeners
     * the handlers depend on.
     */
    private void init(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialpad, this);
        numberText = view.findViewById(R.id.idNumberDial);
        backpace = view.findViewById(R.id.backpace);
        call = view.findViewById(R.id.btn_call);
        initButtons(view);
        numberText.setText("");
        backpace.setOnClickListener(this);
        backpace.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                vibrate();
                numberText.setText("");
                // Returning false leaves the long press unconsumed, so the click can still fire on
                // release. It then finds the text empty and removes nothing.
                return false;
            }
        });
        call.setOnClickListener(this);
        numberText.setMovementMethod(new ScrollingMovementMethod());
    }

    private void initButtons(View root) {
        // The array follows digit order, so index i gives both the label written and the texts
        // entry used.
        LinearLayout[] cellNumber = {
                root.findViewById(R.id.n0),
                root.findViewById(R.id.n1),
                root.findViewById(R.id.n2),
                root.findViewById(R.id.n3),
                root.findViewById(R.id.n4),
                root.findViewById(R.id.n5),
                root.findViewById(R.id.n6),
                root.findViewById(R.id.n7),
                root.findViewById(R.id.n8),
                root.findViewById(R.id.n9)
        };

        for (int i = 0; i < cellNumber.length; i++) {
            LinearLayout cellButton = cellNumber[i];
            TextView number = cellButton.findViewById(R.id.idNumber);
            TextView text = cellButton.findViewById(R.id.idText);
            number.setText(String.valueOf(i));
            text.setText(texts[i]);
            // Digit cells listen for touches, so a digit is added as soon as the finger goes down.
            cellButton.setOnTouchListener(this);
        }

        btnA = root.findViewById(R.id.a);
        btnA.setOnTouchListener(this);
        TextView number = btnA.findViewById(R.id.idNumber);
        TextView text = btnA.findViewById(R.id.idText);
        number.setText("*");
        text.setText("");

        btnG = root.findViewById(R.id.g);
        btnG.setOnTouchListener(this);
        TextView number1 = btnG.findViewById(R.id.idNumber);
        TextView text1 = btnG.findViewById(R.id.idText);
        number1.setText("#");
        text1.setText("");
    }

    @Override
    public void onClick(View v) {
        vibrate();
        switch (v.getId()) {
            case R.id.btn_call:
                if (listener != null) {
                    String number = numberText.getText().toString();
                    // Nothing is sent for empty text. Otherwise the raw text, including any * or
                    // #, goes to the listener.
                    if (!number.equals("")) {
                        listener.onCall(number);
                    }

                }
                break;

            case R.id.backpace:
                String numberBackPace = numberText.getText().toString();
                if (numberBackPace.length() > 0) {
                    // Removes one trailing character; empty text is left unchanged.
                    numberText.setText(numberBackPace.substring(0, numberBackPace.length() - 1));
                }
        }
    }

    @Override
    public boolean onTouch(final View v, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            vibrate();
            // The cell flashes colorPrimary, and a Handler on this thread resets it to the square
            // drawable 100 ms later.
            v.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            TextView idNumberText = v.findViewById(R.id.idNumber);
            // Appends the cell's own label, a digit, * or #, and not its letter caption.
            String number = numberText.getText().toString() + idNumberText.getText();
            numberText.setText(number);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setBackgroundResource(R.drawable.square);
                }
            }, 100);
        }
        // Returning false leaves the event unconsumed, so other handlers can still receive it.
        return false;
    }

    /**
     * Does nothing if the vibrator service is unavailable.
     */
    public void vibrate() {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            v.vibrate(100);
        }
    }

    public void setOnCallKeyListener(OnCallKeyListener callKeyListener) {
        listener = callKeyListener;
    }

    public interface OnCallKeyListener {
        void onCall(String number);
    }
}
