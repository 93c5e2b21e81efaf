/*
 * Sign-in screen. The button checks the fields with comprovarDadesCorrectes and the connection,
 * then starts InitTaskLogin. The task captures the typed values on the main thread and runs login
 * in the background; login posts them and saves the returned profile to shared preferences.
 * onPostExecute then opens the pregnancy screen, or shows an alert chosen by errorCode, which the
 * background login sets.
 */
package com.brilazo.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brilazo.heroembarazo.MainActivity;
import com.brilazo.heroembarazo.R;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.Perfil;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Sign-in screen: checks e-mail and password, posts them to login.php in the background and, on
 * success, stores the account as the Perfil and opens Fragment_MiEmbarazo. Links to password
 * recovery, registration and the tutorial.
 */
public class Fragment_Acceso_Nou extends Fragment {

	MainActivity activity;
	View view;
	RelativeLayout relTotal;
	EditText editEmail, editPassword;
	int errorCode = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (MainActivity) getActivity();
		view = inflater.inflate(R.layout.fragment_acceso_nou, container, false);
		activity.setNumFragment(1);
		activity.setVisibilityBarraButtons();
		activity.trackPage("Acceso Email");

		relTotal = (RelativeLayout) view.findViewById(R.id.relacceso);
		relTotal.setOnClickListener(v -> closeAllKeyboards());
		((TextView) view.findViewById(R.id.titacceso)).setTypeface(activity.getAppUtils().getTipoBold());
		((TextView) view.findViewById(R.id.titemail)).setTypeface(activity.getAppUtils().getTipoRegular());
		((TextView) view.findViewById(R.id.titpassword)).setTypeface(activity.getAppUtils().getTipoRegular());
		editEmail = (EditText) view.findViewById(R.id.editemail);
		editEmail.setTypeface(activity.getAppUtils().getTipoSemiBold());
		editPassword = (EditText) view.findViewById(R.id.editpassword);
		editPassword.setTypeface(activity.getAppUtils().getTipoSemiBold());
		Perfil perfil = activity.getAppUtils().getPerfil();
		// Prefills only a real account's e-mail; a pregenerated profile or an empty e-mail leaves
		// the field blank.
		if (perfil != null && !perfil.isPregenerated() && !TextUtils.isEmpty(perfil.getEmail())) editEmail.setText(perfil.getEmail());

		Button btnacceder = (Button) view.findViewById(R.id.btn_acceder);
		btnacceder.setTypeface(activity.getAppUtils().getTipoBold());
		btnacceder.setOnClickListener(v -> {
			closeAllKeyboards();
			if (comprovarDadesCorrectes()) {
				// A fresh task is built on each tap, since an AsyncTask can run only once. Without
				// a connection, no task starts.
				if (activity.getAppUtils().getConnexio(activity)) new InitTaskLogin().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
				else activity.getAppUtils().callAlert(activity.getString(R.string.miembarazo_sinconexion));
			}
		});
		TextView btnolvidado = (TextView) view.findViewById(R.id.btn_olvidado);
		btnolvidado.setTypeface(activity.getAppUtils().getTipoRegular());
		btnolvidado.setOnClickListener(v -> activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_content, new Fragment_Acceso_Password()).addToBackStack(null).commit());
		TextView btnregistro = (TextView) view.findViewById(R.id.btn_registro);
		btnregistro.setTypeface(activity.getAppUtils().getTipoSemiBold());
		btnregistro.setOnClickListener(v -> activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_content, new Fragment_Registro_Nou()).commit());
		TextView btntutorial = (TextView) view.findViewById(R.id.btn_tutorial);
		btntutorial.setTypeface(activity.getAppUtils().getTipoRegular());
		btntutorial.setOnClickListener(v -> {
			activity.setGointToTutorial(1);
			activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Tutorial()).commit();
		});
		return view;
	}

	public boolean comprovarDadesCorrectes() {
		// Checks run in order and stop at the first failure, each with its own alert: empty
		// e-mail, malformed e-mail, empty password, then a password under 4 characters. So "abc"
		// fails and "abcd" passes.
		String email = editEmail.getText().toString();
		if (TextUtils.isEmpty(email)) activity.getAppUtils().callAlert(activity.getString(R.string.miembarazo_recordar_contrasenya_email_vacio));
		else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) activity.getAppUtils().callAlert(activity.getString(R.string.miembarazo_camposobligatorios_emailincorrecto));
		else if (TextUtils.isEmpty(editPassword.getText().toString())) activity.getAppUtils().callAlert(activity.getString(R.string.miembarazo_perfil_camposobligatorios_nopassword));
		else if (editPassword.getText().length() < 4) activity.getAppUtils().callAlert(activity.getString(R.string.miembarazo_campos_password_corto));
		else return true;
		// Reached only after an alert has been shown.
		return false;
	}

	private boolean login(String email, String password) {
		try {
			// Runs on the task's background thread, because Android refuses network calls on the
			// main thread.
			HttpURLConnection conn = (HttpURLConnection) new URL("https://" + AppUtils.HOST + "/login.php").openConnection();
			conn.setReadTimeout(15000);
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			// Form-encoded body; URLEncoder keeps characters such as & or + in the password from
			// splitting or changing fields.
			writer.write("email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
			writer.flush();
			writer.close();
			os.close();
			// A non-200 reply fails with errorCode still 0, which leads to the generic alert.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null) sb.append(line);
			JSONObject json = new JSONObject(sb.toString());
			// The server's code is kept for onPostExecute; a reply with no success flag and no
			// code fails with code 0.
			if (!json.optBoolean("success")) {
				errorCode = json.optInt("code");
				return false;
			}
			Perfil perfil = new Perfil();
			perfil.setNombre(json.optString("nombre"));
			perfil.setApellido(json.optString("apellido"));
			perfil.setEmail(email);
			perfil.setPassword(password);
			perfil.setPais(json.optString("pais"));
			Calendar cal = Calendar.getInstance();
			// getString throws when fecha_parto is missing, and parse throws on any other format.
			// Either case ends in the catch as a failed login, unlike the optString fields, which
			// fall back to empty text.
			cal.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(json.getString("fecha_parto")));
			SimpleDateFormat formateador = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			perfil.setFechaParto(formateador.format(cal.getTime()));
			// The period date is set 280 days (40 weeks) before the due date, and both are stored
			// as yyyyMMdd.
			cal.add(Calendar.DAY_OF_YEAR, -280);
			perfil.setFechaPeriodo(formateador.format(cal.getTime()));
			// commit writes before returning, so the profile and the Control flag are stored by
			// the time onPostExecute opens the next screen.
			activity.getAppUtils().getSharedPreferences().edit().putBoolean("Control", true).putString("Perfil", new Gson().toJson(perfil)).commit();
			return true;
		} catch (Exception e) {
			// Any network, JSON or date error is reported as a plain failure.
			return false;
		}
	}

	private void closeAllKeyboards() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editEmail.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(editPassword.getWindowToken(), 0);
		activity.setVisibilityBarraButtons();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (relTotal != null) AppUtils.unbindDrawables(relTotal);
	}

	protected class InitTaskLogin extends AsyncTask<Context, Integer, Boolean> {
		ProgressDialog progres;
		/**
		 * Field initialisers run when the task is created on the main thread, so the background
		 * thread never reads the EditTexts.
		 */
		String email = editEmail.getText().toString(), password = editPassword.getText().toString();

		@Override
		protected void onPreExecute() {
			// Cleared so that a code from an earlier failed attempt cannot pick the alert for this
			// one.
			errorCode = 0;
			try {
				progres = ProgressDialog.show(activity, activity.getString(R.string.miembarazo_esperar), activity.getString(R.string.acceso_entrando), true);
			} catch (Exception e) { }
		}

		@Override
		protected Boolean doInBackground(Context... params) {
			return login(email, password);
		}

		@Override
		protected void onPostExecute(Boolean correcto) {
			try {
				progres.dismiss();
				activity.setVisibilityBarraButtons();
			} catch (Exception e) { }
			// Code 451 gets the e-mail-not-found message; any other failure gets the generic
			// sign-in error.
			if (correcto) activity.abrirMiEmbarazo();
			else if (errorCode == 451) activity.getAppUtils().callAlert(activity.getString(R.string.miembarazo_email_noexiste));
			else activity.getAppUtils().callAlert(activity.getString(R.string.acceso_error));
		}
	}
}
