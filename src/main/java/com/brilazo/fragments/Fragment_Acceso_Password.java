/*
 * Lets the user ask for a password reminder by email. The typed address is checked against the
 * platform email pattern and connectivity is checked, then an InitTaskRegister posts it
 * form-encoded to the requestPassword endpoint on a background thread. recuperarPassword parses
 * the JSON reply and records an unknown-address answer in emainNoValid, which the task resets
 * before starting and reads afterwards to pick the alert. On success an info popup is laid over
 * the activity's root layout, and tapping it removes the popup and pops this fragment off the back
 * stack. The email field is prefilled from the stored profile unless that profile is missing or
 * pregenerated.
 */
package com.brilazo.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.brilazo.extendedviews.CustomTypefaceSpan;
import com.brilazo.heroembarazo.MainActivity;
import com.brilazo.heroembarazo.R;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.Perfil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Fragment_Acceso_Password extends Fragment {

	MainActivity activity;
	
	View view;
	
	RelativeLayout relTotal;
	
	Perfil perfil;
	
	// Controls
	
	RelativeLayout btnatrasregistro;
	
	EditText editEmail;
	
	/**
	 * Holds the latest request task; enviarDatos creates a new one on each send.
	 */
	protected InitTaskRegister registerTask;
	
	/**
	 * Set by recuperarPassword when the server answers with code 451 and reset in
	 * InitTaskRegister.onPreExecute before each request. onPostExecute reads it to choose between
	 * the unknown-email alert and the generic error alert.
	 */
	boolean emainNoValid = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (MainActivity)getActivity();
		view = inflater.inflate(R.layout.fragment_password, container, false);
		activity.setVisibilityBarraButtons();
		activity.setNumFragment(3);
		btnatrasregistro = (RelativeLayout)view.findViewById(R.id.btnatrasregistro);
		btnatrasregistro.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back control returns to the previous screen by popping the back stack.
				activity.getSupportFragmentManager().popBackStack();
			}
		});
		relTotal = (RelativeLayout)view.findViewById(R.id.relacceso);
		relTotal.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping anywhere on the background hides the soft keyboard.
				closeAllKeyboards();
			}
		});
		
		TextView titacceso = (TextView)view.findViewById(R.id.titacceso);
		titacceso.setTypeface(activity.getAppUtils().getTipoBold());
		
		TextView text1 = (TextView)view.findViewById(R.id.text1);
		text1.setTypeface(activity.getAppUtils().getTipoRegular());
		String textRegister = activity.getString(R.string.miembarazo_recordar_contrasenya_text);
		String textToSearch = activity.getString(R.string.miembarazo_registro_mensaje_tosearch);
		// searchText gives the start and end offsets of textToSearch within textRegister. Both
		// spans below cover that range, so only that substring is drawn in the register colour and
		// bold typeface.
		int[] pos = activity.getAppUtils().searchText(textToSearch, textRegister);
		SpannableString spannable = new SpannableString(textRegister);
		ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.colorRegister));
		spannable.setSpan(fcs, pos[0], pos[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		CustomTypefaceSpan typeBold = new CustomTypefaceSpan(activity.getAppUtils().getTipoBold());
		spannable.setSpan(typeBold, pos[0], pos[1],  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text1.setText(spannable);
		
		TextView titemail = (TextView)view.findViewById(R.id.titemail);
		titemail.setTypeface(activity.getAppUtils().getTipoRegular());
		editEmail = (EditText)view.findViewById(R.id.editemail);
		editEmail.setTypeface(activity.getAppUtils().getTipoSemiBold());
		
		// Envío
		
		Button btnenviar = (Button)view.findViewById(R.id.btn_enviar);
		btnenviar.setTypeface(activity.getAppUtils().getTipoBold());
		btnenviar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeAllKeyboards();
				// The request is sent only after the field passes validation and a connection is
				// reported; with no connection the user gets an alert and nothing is sent.
				if (comprovarDadesCorrectes()) {
					if (activity.getAppUtils().getConnexio(activity)) {
						enviarDatos();	
					}
					else activity.getAppUtils().callAlert(activity.getString(R.string.miembarazo_sinconexion));
				}
			}
		});
		
		// Mirem si hi ha usuari
		
		perfil = activity.getAppUtils().getPerfil();
		// A missing or pregenerated profile is replaced by an empty Perfil and the field stays
		// blank; otherwise a non-empty stored email is prefilled.
		if (perfil == null || perfil.isPregenerated()) perfil = new Perfil();
		else {
			if (perfil.getEmail() != null && !TextUtils.isEmpty(perfil.getEmail())) editEmail.setText(perfil.getEmail());
		}
		
		return view;
	}
	
	/**
	 * Comprovamos format del correo electrónico
	 * @param email
	 * @return if contains a Valid Email
	 */
	private boolean checkEmail(String email)  {
        // matches() requires the entire input to fit the pattern, so text with extra words or
        // spaces around an address is rejected.
        Pattern p = Patterns.EMAIL_ADDRESS;
		Matcher m = p.matcher(email);
		return m.matches();
	}
	
	/**
	 * Reports only the first problem found, in this order: an empty field, then a malformed
	 * address. It shows an alert and returns false; true means the email can be sent.
	 */
	public boolean comprovarDadesCorrectes() {
		if (TextUtils.isEmpty(editEmail.getText().toString())) {
            activity.getAppUtils().callAlert(activity.getString(R.string.miembarazo_recordar_contrasenya_email_vacio));
			return false;
		}
		else if (!checkEmail(editEmail.getText().toString())) {
            activity.getAppUtils().callAlert(activity.getString(R.string.miembarazo_camposobligatorios_emailincorrecto));
			return false;
		}
		return true;
	}
	
	@SuppressLint("NewApi")
	private void enviarDatos() {
		registerTask = new InitTaskRegister();
		// From Honeycomb on, the task runs on the shared thread pool so it can run alongside other
		// tasks; older versions use plain execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) registerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
		else registerTask.execute(activity);
	}
	
	/**
	 * Popup información si ok
	 */
	private void showPopupInfo() {
		// The popup is attached to the activity's root layout rather than this fragment's view, so
		// it covers the whole screen.
		final RelativeLayout relTotalApp = (RelativeLayout) activity.findViewById(R.id.reltotalapp);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final RelativeLayout relpopup = (RelativeLayout) inflater.inflate(R.layout.popup_info, relTotalApp, false);
		TextView textinfo = (TextView)relpopup.findViewById(R.id.textinfo);
		textinfo.setTypeface(activity.getAppUtils().getTipoRegular());
		textinfo.setText(activity.getString(R.string.miembarazo_recordar_contrasenya_ok));
		relTotalApp.addView(relpopup);
		relpopup.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissing removes the overlay and leaves the screen by popping the back stack.
				relTotalApp.removeView(relpopup);
				activity.getSupportFragmentManager().popBackStack();
			}
		});
	}
	
	/**
	 * Proceso para el envío de datos
	 * @return true si ok
	 */
	private boolean recuperarPassword() {
		// Runs on the background thread from doInBackground and reads editEmail's text there. It
		// returns true only when an HTTP 200 reply parses as JSON with success true; a network
		// error, any other status or unparsable JSON all give false.
		boolean correcto = false;
		HashMap<String, String> postDataParams = new HashMap<String, String>();
		if (!TextUtils.isEmpty(editEmail.getText().toString())) postDataParams.put("email", editEmail.getText().toString());
		HttpURLConnection conn = null;
		try {
			URL url = new URL("https://"+AppUtils.HOST+"/requestPassword.php");
			conn = (HttpURLConnection) url.openConnection();
			// The read and connect timeouts are each 15000 ms, i.e. 15 seconds.
			conn.setReadTimeout(15000);
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(getPostDataString(postDataParams));
			writer.flush();
			writer.close();
			os.close();
			// getResponseCode sends the request, so the body has to be written and closed before
			// this call.
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuffer sb = new StringBuffer("");
				String line="";
				while((line = in.readLine()) != null) {
					sb.append(line);
				}
				in.close();
				String res = sb.toString();
				try {
					JSONObject jsres = new JSONObject(res);
					// Example: {"success":false,"code":451} sets emainNoValid and returns false.
					// {"success":true} returns true. {"success":false} with any other code, or
					// none, returns false and leaves the flag unchanged.
					if (!jsres.has("success") || !jsres.getBoolean("success")) {
						if (jsres.has("code") && jsres.getInt("code") == 451) {
							// Email no válido
							emainNoValid = true;
						}
					}
					else correcto = jsres.getBoolean("success");
				}
				catch (Exception e) { }
			}
		} catch (Exception e) {
			e.printStackTrace();
			correcto = false;
		} finally {
			// The connection is released in every case, including after exceptions.
			if (conn != null) conn.disconnect();
		}
		return correcto;
	}
	
	private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException{
	    StringBuilder result = new StringBuilder();
	    boolean first = true;
	    for(Map.Entry<String, String> entry : params.entrySet()){
	        if (first) first = false;
	        else result.append("&");

	        result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
	        result.append("=");
	        result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
	    }
	    return result.toString();
	}
	
	
	/**
	 * Cerrar teclados
	 */
	private void closeAllKeyboards() {
		// Hides the keyboard using editEmail's window token, then calls setVisibilityBarraButtons
		// on the activity.
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editEmail.getWindowToken(), 0);
		activity.setVisibilityBarraButtons();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		closeAllKeyboards();
		// On view teardown the keyboard is closed and the drawables under the root layout are
		// released through AppUtils.unbindDrawables.
		if (relTotal != null) AppUtils.unbindDrawables(relTotal);
	}
	
	// Task para recuperar la contraseña
	
	protected class InitTaskRegister extends AsyncTask<Context, Integer, String> {
		
		/**
		 * Indeterminate progress dialog shown while the request runs.
		 */
		ProgressDialog progres;
		/**
		 * Carries the result of recuperarPassword from doInBackground to onPostExecute. The String
		 * result is a fixed value and says nothing about success.
		 */
		boolean correctRegister = false;
		
		@Override
		protected void onPreExecute() {
			// Failures while showing the dialog are caught and ignored.
			try {
				progres = ProgressDialog.show(activity,
											  activity.getString(R.string.miembarazo_esperar), 
											  activity.getString(R.string.miembarazo_recordar_contrasenya_recordar),
											  true);		 
			}
			catch (Exception e) { }
			emainNoValid = false;
			super.onPreExecute();
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected String doInBackground(Context... params) {
			// The Context argument is not read; the request uses the fragment's fields.
			correctRegister = recuperarPassword();

			return "Correcte";
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Any exception in this block, from dismissing the dialog or showing alerts, is
				// caught and ignored.
				progres.dismiss();
				closeAllKeyboards();
                // A failure with emainNoValid set shows the email-not-found message. Any other
                // failure shows the generic error, and success shows the info popup.
                if (!correctRegister) {
                    if (emainNoValid) activity.getAppUtils().callAlert(activity.getString(R.string.miembarazo_email_noexiste));
                    else activity.getAppUtils().callAlert(activity.getString(R.string.miembarazo_registrando_error));
                }
                else {
                    // Tot ok
                    showPopupInfo();
                }
			}
			catch (Exception e) { }
		}
	}

}
