/*
 * A FrameLayout that draws an on/off indicator: an inner FrameLayout whose background is the
 * platform on/off indicator drawable, holding a centered TextView that reads ON or OFF. The toggle
 * state and the chosen drawable id live in fields. change() flips them, change(boolean) sets them,
 * and each layout pass re-applies the drawable and sizes the text from the inner frame. Both
 * constructors call init, so the child views exist before any layout or change call.
 */
package com.belravo.main.Home;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import android.util.Log;

import mx.net.torrotra.sd.R;

/**
 * Botón que alterna entre los estados encendido y apagado.
 * 
 */
public class Button_ON_OFF extends FrameLayout {
	/**
	 * Lower bound, in pixels, for the text size computed in onLayout.
	 */
	private final int min_size=18;
	private FrameLayout frameLayout;
	private TextView text_ON_OFF;
	/**
	 * Drawable id last picked by change or change(boolean); onLayout re-applies it on every pass.
	 */
	private int background=android.R.drawable.button_onoff_indicator_off;
	private int text_size;
	private boolean state_ON_OFF=false;
	public Button_ON_OFF(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	
	}

	public Button_ON_OFF(Context context) {
		super(context, null);
		init(context);
	}

	/**
	 * Añadiendo los Views que contiene este contenedor.
	 */
	public void init(Context context) {
		// Builds the nesting this > frameLayout > text_ON_OFF; the OFF text matches the initial
		// state_ON_OFF of false.
		text_ON_OFF=new TextView(context);
		frameLayout = new FrameLayout(context);
		frameLayout.addView(text_ON_OFF);
		addView(frameLayout);

		text_ON_OFF.setText(R.string.OFF);
		text_ON_OFF.setGravity(Gravity.CENTER);
		text_ON_OFF.setTextColor(getResources().getColor(R.color.white));
		
	}
	

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (frameLayout!= null) {
			int widthLayout = right - left;
			int heightLayout = bottom - top;
			// Insets the inner frame by 5% on each side; a 200x100 view gives bounds
			// (10,5)-(190,95), i.e. 180x90.
			frameLayout.layout(widthLayout*5/100, heightLayout*5/100, widthLayout*95/100,heightLayout*95/100);
			frameLayout.setBackgroundResource(background);
			
			
		}
		
		if (text_ON_OFF!= null) {
			// Sizes are read back from the inner frame just laid out above.
			int widthLayout = frameLayout.getRight() -frameLayout.getLeft();
			int heightLayout = frameLayout.getBottom()- frameLayout.getTop();
			text_ON_OFF.layout(0, 0, widthLayout,heightLayout);
			// Text size is 5% of the inner frame's longer side, floored at min_size; for 180x90
			// that is 9 px, raised to 18.
			if (widthLayout > heightLayout) {
				text_size = widthLayout*5/100;
			} else {
				text_size = heightLayout*5/100;
			}

			if (text_size < min_size) {
				text_size = min_size;
			}
			text_ON_OFF.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
			
		}
		
	}

	public synchronized void change() {
		if (state_ON_OFF) {
			Log.e("Button", "off");
			background=android.R.drawable.button_onoff_indicator_off;
			text_ON_OFF.setText(R.string.OFF);
		} else {
			Log.e("Button", "on");
			background=android.R.drawable.button_onoff_indicator_on;
			text_ON_OFF.setText(R.string.ON);
		}
		frameLayout.setBackgroundResource(background);
		state_ON_OFF = !state_ON_OFF;
	}
	/**
	 * Sets the state directly, so calling it twice with the same value changes nothing further.
	 */
	public  synchronized void change(boolean on) {
		state_ON_OFF = on;
		if (!on) {
			background=android.R.drawable.button_onoff_indicator_off;
			text_ON_OFF.setText(R.string.OFF);
		} else {
			background=android.R.drawable.button_onoff_indicator_on;
			text_ON_OFF.setText(R.string.ON);
		}
		frameLayout.setBackgroundResource(background);
	}
	public boolean isON() {
		return state_ON_OFF;
	}
}
