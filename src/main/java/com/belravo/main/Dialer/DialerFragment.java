/*
 * Drives a phone dialer screen: it inflates a keypad, a digit field and a call bar, turns key taps
 * into synthesized key events on the digit field, and places a call through Call when the field
 * holds a parseable number. Taps arrive either through Dialpad's onTrigger, which plays a tone
 * first, or through the button click listeners, which act only in silent or vibrate ringer mode
 * and give haptic feedback instead. When the fragment becomes visible and Main reports remote
 * office as off, dialing is blocked and the user is offered an activation request. That request is
 * a chain of RequestAsync tasks. Each task sends one authenticated HTTP PUT and then starts the
 * next task with the remaining URLs, with the activation URL last, and its status code decides
 * whether dialing is re-enabled or which error dialog appears.
 */
package com.belravo.main.Dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belravo.main.Home.Home;
import com.belravo.main.Main;
import com.belravo.register.UserPassword;
import com.belravo.utils.Call;
import com.belravo.utils.Connection_t;
import com.belravo.utils.Log;

import java.io.IOException;
import java.util.ArrayList;

import mx.net.torrotra.sd.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * Implements the listener interfaces for its own views, so this one instance is handed to the dial
 * pad, call bar, layout, digit field and buttons as their callback.
 */
public class DialerFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener,
		Dialpad.OnDialKeyListener, TextWatcher, DialerCallBar.OnDialActionListener, Main.ViewPagerVisibilityListener, View.OnKeyListener, DialerLayout.OnAutoCompleteListVisibilityChangedListener {

	protected static final int PICKUP_PHONE = 0;

	private final static String TEXT_MODE_KEY = "text_mode";
	private static final String THIS_FILE = "DialerFragment";
	
	/**
	 * Holds text given to setTextFieldValue before the digit field exists.
	 */
	private String initText = null;
	/**
	 * Stores the inverse of the flag passed to setTextDialing; null means no mode has been chosen
	 * yet, which disables the early return there.
	 */
	private Boolean isDigit = null;
	
	private FrameLayout content;
	/**
	 * Only these three keys get long-press handling, and onLongClick must cover each id listed
	 * here.
	 */
	private final int[] buttonsToLongAttach = new int[] { 
		R.id.button0, R.id.button1, R.id.buttonstar
	};
	// If you change this you must make sure #onClick and #onLongClick are up to date
	private final int[] buttonsToAttach = new int[] {
		R.id.button0, R.id.button1, R.id.button2, R.id.button3,
		R.id.button4, R.id.button5, R.id.button6, R.id.button7,
		R.id.button8, R.id.button9, R.id.buttonstar,
		R.id.buttonpound
	};

	private Dialpad dialPad;
	private DigitsEditText digits;
	private ListView autoCompleteList;
	private DialerCallBar callBar;
	private DialerLayout dialerLayout;
	private PhoneNumberFormattingTextWatcher digitFormater;
	private DialingFeedback dialFeedback;
	
	private boolean mDualPane;
	
	/**
	 * Static, so these button references are shared by every instance and replaced with the latest
	 * inflated view on each onCreateView.
	 */
	private static ImageButton call;
	private static ImageButton dataButon;
	public static ImageButton b0;
	public static ImageButton b1;
	public static ImageButton b2;
	public static ImageButton b3;
	public static ImageButton b4;
	public static ImageButton b5;
	public static ImageButton b6;
	public static ImageButton b7;
	public static ImageButton b8;
	public static ImageButton b9;
	public static ImageButton bstar;
	public static ImageButton bpound;

	/**
	 * onCreateView loads one clip per key into this and keeps the returned ids in the bt fields.
	 */
	SoundManaget snd;
	/**
	 * Queried on every click to decide whether button clicks should enter digits.
	 */
	AudioManager devicaStatus;
	int bt0, bt1, bt2, bt3, bt4, bt5,
	bt6, bt7, bt8, bt9, btpound, btstar;
	
	/**
	 * Lets the soft keyboard's Go action place a call; other actions return false so the editor
	 * keeps its default handling.
	 */
	private TextView.OnEditorActionListener keyboardActionListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_GO) {
					placeCall();
					return true;
				}
				return false;
			}
		};
	
		/**
		 * Layout callback, forwarded to the same autocomplete refresh that runs after text edits.
		 */
		@Override
		public void onAutoCompleteListVisibiltyChanged() {
			applyTextToAutoComplete();
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}
		

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Inflated without attaching, because the fragment framework adds the returned view to
			// the container itself.
			View view = inflater.inflate(R.layout.dialer_digit, container, false);

			Log.e(THIS_FILE, "onViewCreated");

			digits = (DigitsEditText) view.findViewById(R.id.digitsText);
			dialPad = (Dialpad) view.findViewById(R.id.dialPad);
			callBar = (DialerCallBar) view.findViewById(R.id.dialerCallBar);
			autoCompleteList = (ListView) view.findViewById(R.id.autoCompleteList);
			dialerLayout = (DialerLayout) view.findViewById(R.id.top_digit_dialer);
			content = (FrameLayout) view.findViewById(R.id.dialButtonContent);
			call = (ImageButton) view.findViewById(R.id.dialButton);
			dataButon = (ImageButton) view.findViewById(R.id.dialDataButton);
			
			// getBoolean with a Boolean default unboxes it, so while isDigit is still null the
			// call throws NullPointerException; the catch turns that case into false.
			if (savedInstanceState != null) {
				try {
					isDigit = savedInstanceState.getBoolean(TEXT_MODE_KEY, isDigit);
				} catch (NullPointerException e) {
					isDigit = false;
				}
			}
			
			digits.setOnEditorActionListener(keyboardActionListener);
			
			dialerLayout.setForceNoList(mDualPane);
			dialerLayout.setAutoCompleteListVisibiltyChangedListener(this);
			
			dialPad.setOnDialKeyListener(this);
			callBar.setOnDialActionListener(this);
			
			// The data option is switched on here and again in every onResume.
			callBar.setDataEnabled(true);
			dataButon = (ImageButton) view.findViewById(R.id.dialDataButton);
			
			call = (ImageButton) view.findViewById(R.id.dialButton);
			b0 = (ImageButton) view.findViewById(R.id.button0);
			b1 = (ImageButton) view.findViewById(R.id.button1);
			b2 = (ImageButton) view.findViewById(R.id.button2);
			b3 = (ImageButton) view.findViewById(R.id.button3);
			b4 = (ImageButton) view.findViewById(R.id.button4);
			b5 = (ImageButton) view.findViewById(R.id.button5);
			b6 = (ImageButton) view.findViewById(R.id.button6);
			b7 = (ImageButton) view.findViewById(R.id.button7);
			b8 = (ImageButton) view.findViewById(R.id.button8);
			b9 = (ImageButton) view.findViewById(R.id.button9);
			bstar = (ImageButton) view.findViewById(R.id.buttonstar);
			bpound = (ImageButton) view.findViewById(R.id.buttonpound);
			
			devicaStatus = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
			
			snd = new SoundManaget(getActivity());
			
			// Each load returns an int id for its clip; the twelve ids match the twelve keys.
			bt0 = snd.load(R.raw.bt0);
			bt1 = snd.load(R.raw.bt1);
			bt2 = snd.load(R.raw.bt2);
			bt3 = snd.load(R.raw.bt3);
			bt4 = snd.load(R.raw.bt4);
			bt5 = snd.load(R.raw.bt5);
			bt6 = snd.load(R.raw.bt6);
			bt7 = snd.load(R.raw.bt7);
			bt8 = snd.load(R.raw.bt8);
			bt9 = snd.load(R.raw.bt9);
			btstar = snd.load(R.raw.btstar);
			btpound = snd.load(R.raw.btpound);
			
			applyTheme(view);
			// initButtons uses the digits field found above, so it must run after the lookups.
			initButtons(view);
			// Hardware keys pressed while the root view has focus go through onKey into the digit
			// field.
			view.setOnKeyListener(this);
			return view;
		}

		@Override
		public void onResume() {
			super.onResume();
			// Guard covers a resume before onCreateView has set callBar.
			if (callBar != null) {
				callBar.setDataEnabled(true);
			}
		}
		
		/**
		 * Each themed view is looked up and skipped when absent, so layouts lacking some of these
		 * ids still theme the rest; when no theme is current, only the call bar background fix
		 * runs.
		 */
		private void applyTheme(View parent) {
			Theme t = Theme.getCurrentTheme(getActivity());
			if (t != null) {
				dialPad.applyTheme(t);
				
				// Fix delete button
				View v = parent.findViewById(R.id.deleteButton);
				if(v!=null) {
					t.applyBackgroundDrawable(v, "btn_dial_delete");
					t.applyLayoutMargin(v, "btn_dial_delete_margin");
					t.applyImageDrawable((ImageView) v, "ic_dial_action_delete");
				}
				
				v = parent.findViewById(R.id.dialButton);
				if(v!=null) {
					t.applyBackgroundDrawable(v, "btn_dial_action");
					t.applyLayoutMargin(v, "btn_dial_action_margin");
					t.applyImageDrawable((ImageView) v, "ic_dial_action_call");
				}
				
				v = parent.findViewById(R.id.dialDataButton);
				if(v!=null) {
					t.applyBackgroundDrawable(v, "btn_add_action");
					t.applyLayoutMargin(v, "btn_dial_add_margin");
				}
				
				v = parent.findViewById(R.id.dialPad);
				if(v!=null) {
					t.applyBackgroundDrawable(v, "dialpad_background");
				}

				v = parent.findViewById(R.id.dialerCallBar);

				if(v!=null){
					t.applyBackgroundDrawable(v, "dialer_callbar_background");
				}
				
				v = parent.findViewById(R.id.topField);

				if(v!=null){
					t.applyBackgroundDrawable(v, "dialer_textfield_background");
				}
				v = parent.findViewById(R.id.digitsText);

				if(v!=null){
					t.applyTextColor((TextView)v, "textColorPrimary");
				}
				
			}
			
			// Runs whether or not a theme was found.
			if(callBar!=null) {
				Theme.fixRepeatableBackground(callBar);
			}
		
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// Created once and kept across detach and reattach; each attach resumes it and
			// onDetach pauses it, so the two calls stay paired.
			if (dialFeedback == null) {
				dialFeedback = new DialingFeedback(getActivity(), false);
			}
			dialFeedback.resume();
		}

		@Override
		public void onDetach() {
			dialFeedback.pause();
			super.onDetach();
		}
		
		@Override
		public void onSaveInstanceState(Bundle out) {
			super.onSaveInstanceState(out);
		}
		
		/**
		 * Attach listener to button to get feedback based on user interaction
		 * @param dialerView The view containing the button
		 * @param buttonId The id of the button
		 * @param longClick True if it's a long click, false for short click
		 */
		private void attachButtonListener(View dialerView, int buttonId, boolean longClick) {
			// A missing id is logged and skipped rather than failing view creation.
			ImageButton b = (ImageButton) dialerView.findViewById(buttonId);
			
			if(b==null) {
				Log.w(THIS_FILE, "Not found button " + buttonId);
				return;
			}
			
			if(longClick) {
				b.setOnLongClickListener(this);
			} else {
				b.setOnClickListener(this);
			}
		}
		
		/**
		 * Setup button view and click listener
		 */
		private void initButtons(View dialerView) {
			// Every key gets a click listener first; the three long-press keys then also get a
			// long-click listener, so they keep both.
			for(int id : buttonsToAttach) {
				attachButtonListener(dialerView, id, false);
			}
			for(int id : buttonsToLongAttach) {
				attachButtonListener(dialerView, id, true);
			}
			
			digits.setOnClickListener(this);
			// DialerKeyListener limits what keys can insert into the field, including the
			// synthesized events from keyPressed.
			digits.setKeyListener(DialerKeyListener.getInstance());
			digits.addTextChangedListener(this);
			// The cursor starts hidden; setTextDialing shows it only when leaving digit mode.
			digits.setCursorVisible(false);
		}

		/**
		 * Inject key event to main text input so the text is actually 
		 * filled with it
		 * @param keyCode the keycode to inject to text entry
		 */
		private void keyPressed(int keyCode) {
			// Only a key-down is sent, and it goes through the field's own key handling, so the
			// key listener filters it and it lands at the cursor: KEYCODE_5 inserts "5" there.
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
			digits.onKeyDown(keyCode, event);
		}

		/** 
		 * {@inheritDoc}
		 */
		@Override
		public void onClick(View view) {
			int id = view.getId();
			
			// In normal ringer mode this method enters nothing, and digits come through onTrigger,
			// which also plays the tone. In silent or vibrate mode the matching key gets haptic
			// feedback and its key code is injected; each of the twelve ids in buttonsToAttach has
			// a branch here.
			if(devicaStatus.getRingerMode() == AudioManager.RINGER_MODE_SILENT || devicaStatus.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE){
				if(id == R.id.button0){
					dialFeedback.hapticFeedback();
					keyPressed(KeyEvent.KEYCODE_0);
				}
				if(id == R.id.button1){
					dialFeedback.hapticFeedback();
					keyPressed(KeyEvent.KEYCODE_1);
				}
				if(id == R.id.button2){
					dialFeedback.hapticFeedback();
					keyPressed(KeyEvent.KEYCODE_2);
				}
				if(id == R.id.button3){
					dialFeedback.hapticFeedback();
					keyPressed(KeyEvent.KEYCODE_3);
				}
				if(id == R.id.button4){
					dialFeedback.hapticFeedback();
					keyPressed(KeyEvent.KEYCODE_4);
				}
				if(id == R.id.button5){
					dialFeedback.hapticFeedback();
					keyPressed(KeyEvent.KEYCODE_5);
				}
				if(id == R.id.button6){
					dialFeedback.hapticFeedback();
					keyPressed(KeyEvent.KEYCODE_6);
				}
				if(id == R.id.button7){
					dialFeedback.hapticFeedback();
					keyPressed(KeyEvent.KEYCODE_7);
				}
				if(id == R.id.button8){
					dialFeedback.hapticFeedback();
					keyPressed(KeyEvent.KEYCODE_8);
				}
				if(id == R.id.button9){
					dialFeedback.hapticFeedback();
					keyPressed(KeyEvent.KEYCODE_9);
				}
				if(id == R.id.buttonstar){
					dialFeedback.hapticFeedback();
					keyPressed(KeyEvent.KEYCODE_STAR);
				}
				if(id == R.id.buttonpound){
					dialFeedback.hapticFeedback();
					keyPressed(KeyEvent.KEYCODE_POUND);
				}
			}
		}
		
		@Override
		public boolean onLongClick(View view) {
			int id = view.getId();
						
			// Long-pressing 0 inserts a plus sign instead of a digit.
			if(id == R.id.button0) {
				dialFeedback.hapticFeedback();
				keyPressed(KeyEvent.KEYCODE_PLUS);
				return true;
			} else if(id == R.id.button1){
				// On button 1 the long press is consumed only while the field is empty; with text
				// present it returns false, so the press is not marked as handled.
				if(digits.length() == 0){
					return true;
				}
			} else if(id == R.id.buttonstar){
				// A long press on star is consumed with no further action.
				return true;
			}
			return false;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The call bar is enabled exactly when the field holds at least one character, so
			// deleting the last digit disables it.
			boolean textEmpty = digits.length() == 0;
			callBar.setEnabled(!textEmpty);
			applyTextToAutoComplete();
		}

		/**
		 * Set the text mode
		 * @param isDigit True if the fragment should be set to text mode otherwise it's false
		 */
		public void setTextDialing(boolean isDigit) {
			// Logs the request, then applies the mode only when it differs from the current one.
			Log.d(THIS_FILE, "Switch to mode " + isDigit);
			setTextDialing(isDigit, false);
		}

		/**
		 * Change the fragment dialing mode. 
		 * Dialer has two mode : text / digits.
		 * @param isDigit True for text mode, false for digit mode
		 * @param forceInit If true, then it will not check current mode to re-apply change.
		 */
		public void setTextDialing(boolean isDigit, boolean forceInit) {
			// Without forceInit, a call that would store the value already held returns early:
			// after setTextDialing(true) stores false, a second setTextDialing(true) changes
			// nothing.
			if(!forceInit) {
				if(this.isDigit != null && this.isDigit == !isDigit) {
					return;
				}
			}
			// Stored inverted, so passing true leaves this.isDigit false and takes the non-digit
			// branch below.
			this.isDigit = !isDigit;
			
			//If digit it's not yet setted
			if(digits == null) {
				return;
			}
			
			
			// Digit mode clears any text and shows the dial pad with the cursor hidden; the other
			// mode detaches the formatter, shows the cursor and hides the dial pad.
			if(this.isDigit) {
				digits.getText().clear();
			} else {
				digits.removeTextChangedListener(digitFormater);
			}
			digits.setCursorVisible(!this.isDigit);
			digits.setIsDigit(this.isDigit, true);
			dialPad.setVisibility(this.isDigit ? View.VISIBLE : View.GONE);
			// List visibility comes from dialerLayout.canShowList, not from the mode itself.
			autoCompleteList.setVisibility(hasAutocompleteList() ? View.VISIBLE : View.GONE);
			// Refresh menu to display/hide menu option only for digit version
			getActivity().supportInvalidateOptionsMenu();
		}

		private boolean hasAutocompleteList() {
			return dialerLayout.canShowList();
		}

		public void setTextFieldValue(CharSequence value) {
			// Before onCreateView the value is only kept in initText; a null value fails at
			// toString here.
			if(digits == null){
				initText = value.toString();
				return;
			}
			digits.setText(value);
			Editable editable = digits.getText();
			// The cursor is moved to the end so further key presses append.
			Selection.setSelection(editable, editable.length());
		}

		@Override
		public void onTrigger(int keyCode, int dialTone) {
			// Dial pad path: the tone is played before the key is injected.
			dialFeedback.giveFeedback(dialTone);
			keyPressed(keyCode);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Forwards each change to afterTextChanged, so the call bar state and autocomplete are
			// refreshed from both watcher callbacks of an edit.
			afterTextChanged(digits.getText());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}


		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
		}

		@Override
		public void placeCall() {
			try {
				String number = digits.getText().toString();
				// parseLong only checks the text: an empty field or one with star, pound or other
				// non-digits throws, as "12*3" does, and so do values beyond the long range, more
				// than 19 digits. The catch then logs instead of calling.
				Long.parseLong(number);
				// The number is passed as typed, not as the parsed value, so leading zeros are
				// kept.
				Call madeCall = new Call(number, getActivity());
				madeCall.madeCall();
				Log.e(THIS_FILE, "placeCall number: " + number);
			}catch (Exception e){
				Log.e(THIS_FILE, "placeCall no number");
			}
		}

		@Override
		public void placeVideoCall() {
		}

		@Override
		public void setTextField(String text) {
		}

		@Override
		public void deleteChar() {
			// Deletes through the key path, so removal happens at the cursor like a keyboard
			// backspace.
			keyPressed(KeyEvent.KEYCODE_DEL);
		}

		@Override
		public void deleteAll() {
			// Clearing the Editable still fires the text watchers, so afterTextChanged disables
			// the call bar.
			digits.getText().clear();
		}

	@Override
	public void enableData(boolean dataState) {
	}
	
	@Override
	public void onVisibilityChanged(boolean visible) {

	    // Only the transition to visible does any work; hiding is ignored.
	    if(visible) {
		    Main.isVisible = false;
		    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		    // The soft keyboard is dismissed so the dial pad is the input.
		    imm.hideSoftInputFromWindow(digits.getApplicationWindowToken(), 0);
		    try {
			    // With remote office off, dialing is blocked: red background, dial pad detached
			    // from this listener so taps stop reaching onTrigger, call bar disabled, then a
			    // dialog whose OK button runs request. The other branch reverses each of these
			    // steps.
			    if (!Main.remote_office_actived) {
				    Log.e(THIS_FILE, "onVisibilityChanged no activada");

				    if(!no_call)
					    no_call = true;
				    content.setBackgroundResource(R.drawable.red_call);
				    dialPad.setOnDialKeyListener(null);
				    callBar.setEnabled(false);

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.warning);
					builder.setMessage(getString(R.string.enabled) + " " + getString(R.string.remote_office_title));
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							request();
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.create();
					builder.show();
			    } else {
				    Log.e(THIS_FILE, "onVisibilityChanged activada");

				    if(no_call)
					    no_call = false;
				    callBar.setEnabled(true);
				    content.setBackgroundResource(R.drawable.green_call);
				    dialPad.setOnDialKeyListener(this);
			    }
		    }catch(NullPointerException e){

		    }
	    }
	}

	/**
	 * Shown by request and dismissed by the RequestAsync chain; every task in the chain shares
	 * this one field.
	 */
	private ProgressDialog dialog;

	/**
	 * Set while dialing is blocked and cleared when dialing is enabled again.
	 */
	private boolean no_call = false;

	private void request(){
		Connection_t connection_t = new Connection_t(getActivity());
		String conn = connection_t.getConnnection();

		// With no connection nothing is sent and no dialog appears.
		if(!conn.equals(Connection_t.NO_CONNECTION)) {

			try {
				dialog = ProgressDialog.show(getActivity(), getString(R.string.wait), getString(R.string.msg_request));

				// The connection type is sent as the network parameter.
				String network = "&network=" + conn;

				String urlIsActived = "https://server.example/mobile/sd/bs_request.php?app=APP_ID&request=1&type=2&error=&val=" + Home.REQUESTS_TRUE[0];
				// Activation URL: the base with the value from Home.REQUESTS_TRUE, then
				// Main.last_remote_office, then the shared params.
				String urlSetip = urlIsActived + Main.last_remote_office;
				String urlForwardNoConditional;
				String urlForwardBusy;
				String urlForwardNoAnswer;

				// Looking up this app's own package info can throw NameNotFoundException, caught
				// at the end, in which case nothing is sent.
				String apiVersion = "&appversion=" + this.getActivity().getPackageManager().getPackageInfo(this.getActivity().getPackageName(), 0).versionName;
				String deviceModel = "&devicemodel=" + Build.MODEL.replace(" ", "");
				String deviceVersion = "&deviceversion=" + Build.VERSION.RELEASE;

				// These params are appended to every URL in the chain: user, password, device
				// model, app and OS version, and network.
				String params = "&user=" + Main.user + "&password=" + Main.pass + "&devName=ANDROID" + deviceModel + apiVersion + deviceVersion + network;
				String urlValues = urlSetip + params;

				ArrayList<String> job = new ArrayList<String>();
				ArrayList<Integer> job_ = new ArrayList<>();

				Log.e(THIS_FILE, "Main.last_forward: " + Main.last_forward + ", " +
						"Main.last_forward_busy: " + Main.last_forward_busy + ", " +
						"Main.last_forward_no_aswer: " + Main.last_forward_no_aswer);

				// Each non-empty stored forward adds one request before activation, in the order
				// unconditional, busy, no answer, with ids 1, 3 and 2; id 0 marks activation,
				// which is always added last.
				if (!Main.last_forward.equals("")) {

					urlForwardNoConditional = "https://server.example/mobile/sd/bs_request.php?app=APP_ID&request=1&type=2&error=&val=" + Home.REQUESTS_FALSE[1];
					String urlCompleteNoConditional = urlForwardNoConditional + Main.last_forward + params;

					job_.add(1);
					job.add(urlCompleteNoConditional);
				}

				if (!Main.last_forward_busy.equals("")) {

					urlForwardBusy = "https://server.example/mobile/sd/bs_request.php?app=APP_ID&request=1&type=2&error=&val=" + Home.REQUESTS_FALSE[3];
					String urlCompleteBusy = urlForwardBusy + Main.last_forward_busy + params;

					job_.add(3);
					job.add(urlCompleteBusy);
				}

				if (!Main.last_forward_no_aswer.equals("")) {

					urlForwardNoAnswer = "https://server.example/mobile/sd/bs_request.php?app=APP_ID&request=1&type=2&error=&val=" + Home.REQUESTS_FALSE[2];
					String urlCompleteBusy = urlForwardNoAnswer + Main.last_forward_no_aswer + params;

					job_.add(2);
					job.add(urlCompleteBusy);
				}

				// Activation goes last so it runs only after every forward request has been sent.
				job_.add(0);
				job.add(urlValues);

				String[] jobs = new String[job.size()];

				for (int i = 0; i < job.size(); i++)
					jobs[i] = job.get(i);

				// Both branches start the chain with the full array; the first task takes jobs[0].
				if (job.size() > 1)
					new RequestAsync(job_).execute(jobs);
				else
					new RequestAsync(job_).execute(jobs);


			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends one URL per task and starts a new task for the rest, so requests run one after
	 * another. Example: with unconditional and no-answer forwards set, jobs is [forward, noAnswer,
	 * activation] with ids [1, 2, 0]. The first task sends forward and chains [noAnswer,
	 * activation] with [2, 0], and the second chains [activation] with [0]. The third task, with
	 * size 1, is the one whose 200 re-enables dialing.
	 */
	private class RequestAsync extends AsyncTask<String, String, Integer> {
		private CredentialsProvider credProvider = null;
		private String[] urls_;
		int size;
		ArrayList<Integer> ids;
		public RequestAsync(ArrayList<Integer> job){
			this.ids = job;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before doInBackground; the credentials apply to any host on
			// port 443 and come from Main.user_url and Main.data_url.
			credProvider = new BasicCredentialsProvider();
			credProvider.setCredentials(new AuthScope(AuthScope.ANY_HOST, 443), new UsernamePasswordCredentials(Main.user_url, Main.data_url));

		}
		
		private Integer getResponse(String url) {
			// Stays -1 when the request throws, which onPostExecute handles in its default branch
			// with a connection error dialog.
			int statusCode = -1;
			try {
				DefaultHttpClient client = new DefaultHttpClient();
				client.setCredentialsProvider(credProvider);
				HttpPut httpPut = new HttpPut(url);
				
				// Sets a socket read timeout of 8000 ms for this request.
				httpPut.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(8000)); 
				HttpResponse response = client.execute(httpPut);			
				
				StatusLine status = response.getStatusLine();
				statusCode = status.getStatusCode();
				// The connection manager is shut down only after a response has been read.
				client.getConnectionManager().shutdown();
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return statusCode;
		}
		
		@Override
		protected Integer doInBackground(String... url) {
			// size is at least 1, because request always adds the activation URL; url[0] is sent,
			// and the rest go to urls_, which is empty when size is 1.
			size = url.length;
			Log.e(THIS_FILE, "size: " + url.length);

			this.urls_ = new String[(size - 1)];

			if (size > 1){
				for (int i = 1; i < size; i++){
					urls_[i - 1] = url[i];
				}
			}

			int statusCode = -1;
			statusCode = getResponse(url[0]);
			
			return statusCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// The next task starts before this result is handled, so a failed forward request
			// still lets the later ones run.
			if (size > 1) {

				// ids are shifted by one in step with urls_, keeping each id aligned with its URL.
				ArrayList<Integer> job_ = new ArrayList<>();

				for (int i = 1; i < size; i++)
					job_.add(ids.get(i));

				new RequestAsync(job_).execute(this.urls_);
			}

			int statusCode = result.intValue();
			// Any non-200 result dismisses the shared progress dialog at once; an intermediate 200
			// leaves it shown for the next step.
			if (statusCode != HttpStatus.SC_OK) {
				dialog.dismiss();
			}

			switch(statusCode){
				case HttpStatus.SC_OK:
							// An intermediate 200 goes to changeAdapter. Only the last task, the
							// activation request, re-enables dialing, sets
							// Main.remote_office_actived and dismisses the dialog.
							if (size > 1){
								changeAdapter("false");
							}else {
								callBar.setEnabled(true);
								dialPad.setOnDialKeyListener(DialerFragment.this);
								content.setBackgroundResource(R.drawable.green_call);
								Main.remote_office_actived = true;
								no_call = false;
								dialog.dismiss();
							}
					break;
				case HttpStatus.SC_PAYMENT_REQUIRED:
					AlertDialog.Builder builderConection = new AlertDialog.Builder(getActivity());
					builderConection.setTitle(R.string.error_402_message);
					builderConection.setMessage(R.string.error_402_message);
					builderConection.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

					builderConection.create();
					builderConection.show();
					break;
				case HttpStatus.SC_CONFLICT:
					AlertDialog.Builder errorConection = new AlertDialog.Builder(getActivity());
					errorConection.setTitle(R.string.error_407_title);
					errorConection.setMessage(R.string.error_409_message);
					errorConection.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

					errorConection.create();
					errorConection.show();
					break;
				case 420:
					AlertDialog.Builder builder_ = new AlertDialog.Builder(getActivity());
					builder_.setTitle(R.string.error_420_title);
					builder_.setMessage(R.string.error_420_message);
					builder_.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

					builder_.create();
					builder_.show();
					break;
				case HttpStatus.SC_LENGTH_REQUIRED:
					AlertDialog.Builder builderError = new AlertDialog.Builder(getActivity());
					builderError.setTitle(R.string.error_general);
					builderError.setMessage(R.string.error_411_message);
					builderError.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

					builderError.create();
					builderError.show();
					break;
				// 412 sends the user to the UserPassword screen and finishes the host activity.
				case HttpStatus.SC_PRECONDITION_FAILED:
					Intent intent_ = new Intent(getActivity(), UserPassword.class);
					startActivity(intent_);
					getActivity().finish();
					break;
				case HttpStatus.SC_NOT_FOUND:
					AlertDialog.Builder builderErrorConection404 = new AlertDialog.Builder(getActivity());
					builderErrorConection404.setTitle(R.string.error_404_title);
					builderErrorConection404.setMessage(R.string.error_404_message);
					builderErrorConection404.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

					builderErrorConection404.create();
					builderErrorConection404.show();
					break;
				case HttpStatus.SC_METHOD_NOT_ALLOWED:
					AlertDialog.Builder builderErrorConection405 = new AlertDialog.Builder(getActivity());
					builderErrorConection405.setTitle(R.string.error_405_title);
					builderErrorConection405.setMessage(R.string.error_405_message);
					builderErrorConection405.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

					builderErrorConection405.create();
					builderErrorConection405.show();
					break;
				case HttpStatus.SC_NOT_ACCEPTABLE:
					AlertDialog.Builder builderErrorConection406 = new AlertDialog.Builder(getActivity());
					builderErrorConection406.setTitle(R.string.error_406_title);
					builderErrorConection406.setMessage(R.string.error_406_message);
					builderErrorConection406.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

					builderErrorConection406.create();
					builderErrorConection406.show();
					break;
				// 407 shows a dialog that cannot be cancelled; its OK also leads to UserPassword
				// and closes the host activity.
				case HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED:
					AlertDialog.Builder pROXY_AUTHENTICATION_REQUIRED = new AlertDialog.Builder(getActivity());
					pROXY_AUTHENTICATION_REQUIRED.setTitle(R.string.error_407_title);
					pROXY_AUTHENTICATION_REQUIRED.setMessage(R.string.error_407_message);
					pROXY_AUTHENTICATION_REQUIRED.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(getActivity(), UserPassword.class);
							startActivity(intent);
							getActivity().finish();
						}
					});

					pROXY_AUTHENTICATION_REQUIRED.create();
					pROXY_AUTHENTICATION_REQUIRED.setCancelable(false);
					pROXY_AUTHENTICATION_REQUIRED.show();
					break;
				// Covers -1 from a failed request and any code not listed above.
				default:
					AlertDialog.Builder error = new AlertDialog.Builder(getActivity());
					error.setTitle(R.string.error_conection_title);
					error.setMessage(R.string.error_conection);
					error.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

					error.create();
					error.show();
					break;
			}
		}

		public void changeAdapter(String result) {
		}

	}
		
	public static void stateService(int state){
	}

	public static void stateDisconect(){
	}
		
	public void call() {
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// A press gives a key down and a key up; the digit is entered on the down alone
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return false;
		}
		// The rebuilt event carries only the key code, so meta state from the original is dropped
		// before the field handles it.
		KeyEvent e = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		// Returns whether the field consumed the key, so unhandled keys keep propagating.
		return digits.onKeyDown(keyCode, e);
	}

	private void applyTextToAutoComplete() {
	}
}
