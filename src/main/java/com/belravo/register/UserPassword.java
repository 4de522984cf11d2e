/*
 * Login screen that reads a user and password, strips spaces, percent-encodes a fixed set of
 * symbols and sends both as query parameters in an HTTPS POST whose URL complementUrl builds. The
 * AsyncTask hides the form and shows the progress view before the request, then maps the HTTP
 * status code to an error dialog, a restart of this activity, or on 200 to saving the credentials
 * in SharedPreferences and opening BelraVo. onClick writes user_text and password_text, and
 * complementUrl and onPostExecute read them, so they must be set before the task starts.
 */
package com.belravo.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belravo.utils.Connection_t;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import mx.net.torrotra.sd.R;
import mx.net.torrotra.sd.BelraVo;

import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;

public class UserPassword extends Activity implements View.OnClickListener {
	private final String THIS_FILE = this.getClass().getSimpleName();
	/**
	 * simbolos and nsim are parallel arrays: the symbol at index i is replaced by the
	 * percent-encoded form at the same index. "%" is handled first, so escapes added later are not
	 * encoded twice; "a&b" becomes "a%26b" and its "%" stays untouched.
	 */
	private static final String[] simbolos = { "%", "|", "!", "#", "$", "&",
			"/", "(", ")", "=", "?", "[", "]", "{", "}", "^", "*", "+", ",",
			";", ":", "<", ">", "`", "'" };
	private static final String[] nsim = { "%25", "%7C", "%21", "%23", "%24",
			"%26", "%2F", "%28", "%29", "%3D", "%3F", "%5B", "%5D", "%7B",
			"%7D", "%5E", "%2A", "%2B", "%2C", "%3B", "%3A", "%3C", "%3E",
			"%60", "%27" };
	private EditText user, password;
	private String user_text, password_text;
	private Button next;
	
	/**
	 * Query fragments rebuilt by complementUrl, each starting with "&".
	 */
	private String wifi,appversion,deviceVersion,deviceName,deviceModel;
	private View progressbar, contetUserPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_password);
		user=(EditText) findViewById(R.id.user);
		password=(EditText)findViewById(R.id.password);
		next = (Button) findViewById(R.id.next);
		next.setOnClickListener(this);
		user.setBackgroundColor(Color.TRANSPARENT);
		password.setBackgroundColor(Color.TRANSPARENT);
		// progressbar and contetUserPassword are switched as a pair by changeVisibility.
		progressbar= findViewById(R.id.progressContainer);
		contetUserPassword=findViewById(R.id.contet_edit_text_user_password);
		user.setGravity(Gravity.CENTER);
		password.setGravity(Gravity.CENTER);
	}

	/**
	 * Removes every ' ' character (other whitespace is kept). If nothing is left, the original
	 * value is returned, so "" stays "" and "   " comes back as "   ".
	 */
	public String changeValues(String value) {
		String formatvalue = "";
		for (int i = 0; i < value.length(); i++) {
			char digit = value.charAt(i);
			if (digit != ' ') {
				formatvalue += digit;
			}
		}
		if (!formatvalue.equals("")) {
			value = formatvalue;
		}
		return value;
	}

	@Override
	public void onClick(View v) {
		user_text = changeValues(user.getText().toString());
		password_text = changeValues(password.getText().toString());
		// Empty-field check runs on the space-stripped values.
		if (user_text.equals("") || password_text.equals("")) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.error_general);
			dialog.setMessage(getString(R.string.empty_fields_message));
			dialog.setPositiveButton("OK", null);
			dialog.create();
			dialog.show();
		} else {
			// Both values are encoded in place; the '@' check below runs after this, and '@' is
			// not in simbolos, so it survives.
			for (int i = 0; i < simbolos.length; i++) {
				password_text = password_text.toString().replace(simbolos[i],nsim[i]);
				user_text = user_text.toString().replace(simbolos[i], nsim[i]);
			}
			// Requires '@' past the first character: "a@b" passes, while "@b" and "ab" get the
			// wrong-username dialog.
			if (user_text.indexOf('@') > 0) {
				Log.e("UserPassword", "user [" + user_text + "]");
				new UserPassWordAsync().execute(complementUrl());
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle(R.string.error_general);
				dialog.setMessage(R.string.wrong_username);
				dialog.setPositiveButton("OK", null);
				dialog.create();
				dialog.show();
			}
		}
	}

	/**
	 * Takes the URL as its only parameter and returns the HTTP status code, or 0 when a caught
	 * exception occurs.
	 */
	private class UserPassWordAsync extends AsyncTask<String, String, Integer> {
		CredentialsProvider credProvider;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the progress view; onPostExecute calls changeVisibility again for any code
			// other than 200 to bring the form back.
			changeVisibility();
			credProvider = new BasicCredentialsProvider();
			// Basic credentials apply to any host on port 443.
			credProvider.setCredentials(new AuthScope(AuthScope.ANY_HOST, 443),
					new UsernamePasswordCredentials(
							"YOUR_USERNAME",
							"YOUR_PASSWORD"));
		}

		protected Integer doInBackground(String... params) {
			Integer cod = 0;
			try {
				DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
				defaultHttpClient.setCredentialsProvider(credProvider);
				// All spaces are removed from the URL, including any in the version values
				// appended by complementUrl.
				HttpPost httpPost = new HttpPost(params[0].replaceAll(" ", ""));
				// Socket timeout of 80000 ms.
				httpPost.getParams().setParameter("http.socket.timeout",new Integer(80000));
				httpPost.addHeader("Content-type","text/html; charset=ISO_8859_1");
				// The body is empty; all data travels in the query string.
				StringEntity parametros = new StringEntity("", "UTF8");
				httpPost.setEntity(parametros);
				cod = defaultHttpClient.execute(httpPost).getStatusLine().getStatusCode();
				defaultHttpClient.getConnectionManager().shutdown();
				Log.e(THIS_FILE, "doInBackground try end cod: " + cod);
			}catch (UnsupportedEncodingException e){
				Log.e("aqui broadsoift", "2");
				Log.e(THIS_FILE, "UnsupportedEncoding: ", e);
			} catch (ClientProtocolException e) {
				Log.e(THIS_FILE, "doInBackground ClientProtocolException "+ e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				Log.e(THIS_FILE, "doInBackground IOException " + e.getMessage());
				e.printStackTrace();
			}
			return cod;
		}
		@Override
		protected void onPostExecute(Integer cod) {
			super.onPostExecute(cod);
			Log.e(THIS_FILE, "cod: " + cod);
			// On 200 the form stays hidden because the activity finishes.
			if (cod!=200) {
				changeVisibility();
			}
			switch (cod) {
			case -1:
				AlertDialog.Builder dialogs = new AlertDialog.Builder(
						UserPassword.this);
				dialogs.setTitle("Error");
				dialogs.setMessage("Error de contraseña");
				dialogs.setPositiveButton("OK",	new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialogs.create();
				dialogs.show();
				break;
			case HttpStatus.SC_OK:
				// Stores the encoded forms of user and password, since onClick replaced user_text
				// and password_text with them.
				SharedPreferences.Editor editor = getSharedPreferences(
						"MisPreferencias", Context.MODE_PRIVATE).edit();
				editor.putString("user", user_text);
				editor.putString("pass", password_text);
				editor.commit();
				Intent in = new Intent(UserPassword.this, BelraVo.class);
				startActivity(in);
				finish();
				Log.d("Registro BroadSoft-Example", "\t\t");
				break;
			case HttpStatus.SC_CONFLICT:
				AlertDialog.Builder dialog = new AlertDialog.Builder(UserPassword.this);
				dialog.setTitle(R.string.error_407_title);
				dialog.setMessage(R.string.error_409_message);
				dialog.setPositiveButton("OK",	new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog.create();
				dialog.show();
				break;
			case HttpStatus.SC_NOT_FOUND:
				AlertDialog.Builder dialog404 = new AlertDialog.Builder(UserPassword.this);
				dialog404.setTitle(R.string.error_404_title);
				dialog404.setMessage(R.string.error_404_message);
				dialog404.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
					}
				});
				dialog404.create();
				dialog404.show();
				break;
			case HttpStatus.SC_METHOD_NOT_ALLOWED:
				AlertDialog.Builder dialog405 = new AlertDialog.Builder(UserPassword.this);
				dialog405.setTitle(R.string.error_405_title);
				dialog405.setMessage(R.string.error_405_message);
				dialog405.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog405.create();
				dialog405.show();
				break;
			case HttpStatus.SC_NOT_ACCEPTABLE:
				AlertDialog.Builder dialog406 = new AlertDialog.Builder(UserPassword.this);
				dialog406.setTitle(R.string.error_406_title);
				dialog406.setMessage(R.string.error_406_message);
				dialog406.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog406.create();
				dialog406.show();
				break;
			case HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED:
				AlertDialog.Builder dialog407 = new AlertDialog.Builder(UserPassword.this);
				dialog407.setTitle(R.string.error_407_title);
				dialog407.setMessage(R.string.error_407_message);
				dialog407.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog407.create();
				// The only dialog here marked not cancelable; it closes only through its OK
				// button.
				dialog407.setCancelable(false);
				dialog407.show();
				break;
			case HttpStatus.SC_PAYMENT_REQUIRED:
				AlertDialog.Builder dialog402 = new AlertDialog.Builder(UserPassword.this);
				dialog402.setTitle(R.string.error_402_message);
				dialog402.setMessage(R.string.error_402_message);
				dialog402.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog402.create();
				dialog402.show();
				break;

			case 420:
				AlertDialog.Builder dialog420 = new AlertDialog.Builder(UserPassword.this);
				dialog420.setTitle(R.string.error_420_title);
				dialog420.setMessage(R.string.error_420_message);
				dialog420.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog420.create();
				dialog420.show();
				break;
			case HttpStatus.SC_LENGTH_REQUIRED:
				AlertDialog.Builder dialog411 = new AlertDialog.Builder(UserPassword.this);
				dialog411.setTitle(R.string.error_general);
				dialog411.setMessage(R.string.error_411_message);
				dialog411.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog411.create();
				dialog411.show();
				break;
			// On 412 this activity starts a fresh copy of itself and finishes.
			case HttpStatus.SC_PRECONDITION_FAILED:
				Intent intent = new Intent(UserPassword.this, UserPassword.class);
				startActivity(intent);
				finish();
				break;
			// Covers the 0 from a caught exception and any code not listed; OK restarts this
			// activity.
			default:
				AlertDialog.Builder dialogErrorConection = new AlertDialog.Builder(UserPassword.this);
				dialogErrorConection.setTitle(R.string.error_conection_title);
				dialogErrorConection.setMessage(R.string.error_conection);
				dialogErrorConection.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(UserPassword.this, UserPassword.class);
						startActivity(intent);
						finish();
					}
				});
				dialogErrorConection.create();
				dialogErrorConection.show();
				Log.e("aqui broadsoift", "1");
				break;
			}
		}
	}

	/**
	 * Resets the fragments on each call so repeated taps do not pile up. The result looks like
	 * base&user=a@b&password=x%26y&devName=ANDROID&devicemodel=...&appversion=...&deviceversion=...&network=....
	 */
	private String complementUrl() {

		String url = "";
		try {
			wifi = "";
			appversion = "";
			deviceVersion = "";
			deviceName = "";
			deviceModel = "";
			String urlTemp = "";
			Connection_t connection=new Connection_t(this.getApplicationContext());

			wifi += "&network=" + connection.getConnnection();

			urlTemp += "https://service.example/mobile/sd/bs_request.php?request=8";
			// url already holds the base address, so if the package lookup below throws, only the
			// base address without user data is returned.
			url = urlTemp;
			appversion += "&appversion="+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// Spaces are removed from the model name so it fits the query string.
			deviceModel += "&devicemodel="+ Build.MODEL.replace(" ", "");
			deviceName += "&devName=ANDROID";
			deviceVersion += "&deviceversion=" + Build.VERSION.RELEASE;

			url=urlTemp+"&user="+ user_text+ "&password="	+ password_text +deviceName+deviceModel+appversion+deviceVersion+wifi;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return url;
	}
	/**
	 * Cambia la visibilidad de los views progressbar y content_EditText, de
	 * GONE a VISIBLE y vice-versa
	 */
	private void changeVisibility() {
		// Decides only from the progress view: GONE shows progress and hides the form, and any
		// other visibility does the reverse, so calls must alternate.
		if (View.GONE == progressbar.getVisibility()) {
			progressbar.setVisibility(View.VISIBLE);
			next.setVisibility(View.GONE);
			contetUserPassword.setVisibility(View.GONE);
		} else {
			progressbar.setVisibility(View.GONE);
			next.setVisibility(View.VISIBLE);
			contetUserPassword.setVisibility(View.VISIBLE);
		}
	}
}
