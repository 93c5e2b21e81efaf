/*
 * Runs the sign-up screen. It collects an email, a password, acceptance of the terms and an
 * expected due date, then sends them as a form POST to the register endpoint on a background task.
 * Static fields (the profile, the date label and tipofecha) are shared with the nested static
 * date-picker dialog, which writes the picked date back into them. On a successful registration
 * the profile is stored as JSON in shared preferences. The weekly pregnancy reminders are then
 * rebuilt in the Notificaciones table and in AlarmManager, and an info popup leads back to the
 * access screen.
 */
package com.brilazo.fragments;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brilazo.alarmashero.Alarma;
import com.brilazo.alarmashero.MyReceiverNotification;
import com.brilazo.alarmashero.NotificacionesSQLiteHelper;
import com.brilazo.extendedviews.CustomTypefaceSpan;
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
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class Fragment_Registro_Nou extends Fragment {
	View view;
	MainActivity mainActivity;
	RelativeLayout relTotal, relContent;
	/**
	 * Three date formats are used: yyyyMMdd is how dates are kept inside Perfil, yyyy-MM-dd is
	 * what the server receives, and dd.MM.yyyy is what the user sees.
	 */
	static SimpleDateFormat formateador = new SimpleDateFormat("yyyyMMdd", Locale
			.getDefault());
	static SimpleDateFormat formateadorRegistre = new SimpleDateFormat("yyyy-MM-dd", Locale
			.getDefault());
	static SimpleDateFormat formateadorOut = new SimpleDateFormat("dd.MM.yyyy", Locale
			.getDefault());
	/**
	 * Static so the static DatePickerFragment can update it. It is set in onCreateView and nulled
	 * in onDestroyView, so a date picked after the view is gone has no label to write to.
	 */
	static TextView textfechaprevista;
	EditText editemail, editpassword;
	boolean checkCondiciones = false;
	/**
	 * Picks which branch onDateSet takes: 0 treats the picked date as the last period date, and
	 * any other value treats it as the due date.
	 */
	static int tipofecha;

	// Alarma
	NotificacionesSQLiteHelper usdbh;
	AlarmManager alarmManager;

	/**
	 * Static so calcularFecha can fill in the period and due dates from the picker. onCreateView
	 * replaces it with the stored profile or a fresh one.
	 */
	static Perfil perfil = new Perfil();
	protected InitTaskRegister registerTask;
	public static final String NotificationText = "com.brilazo.alarmashero.notification";
	private static Date fechaPeriodo;
	/**
	 * Server error code from the last registration attempt. onPreExecute resets it to 0, and
	 * registerUser sets it only when the server answers success=false along with a code.
	 */
	int errorCode = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainActivity = (MainActivity) getActivity();

		view = inflater.inflate(R.layout.fragment_registro_nou, container, false);
		mainActivity.setNumFragment(2);
		mainActivity.setVisibilityBarraButtons();
		mainActivity.trackPage("Registro Email");

		// Alarmas
		alarmManager = (AlarmManager) mainActivity
				.getSystemService(Context.ALARM_SERVICE);
		// Opens the local notifications database, whose Notificaciones table keeps one row per
		// scheduled reminder, keyed by the same id used as the PendingIntent request code.
		usdbh = new NotificacionesSQLiteHelper(mainActivity,
				"DBNotificaciones", null, 1);

		relTotal = (RelativeLayout) view.findViewById(R.id.relregistrob);

		RelativeLayout btnatras = (RelativeLayout) view
				.findViewById(R.id.btnatrasregistro);
		// Back button swaps this screen for the access screen. Any failure of the transaction is
		// swallowed, so the tap simply does nothing.
		btnatras.setOnClickListener(v -> {
			try {
				mainActivity.getSupportFragmentManager().beginTransaction()
						.replace(R.id.fragment_content, new Fragment_Acceso_Nou()).commit();
			} catch (Exception e) {

			}
		});
		relContent = (RelativeLayout) view.findViewById(R.id.relcontent);
		relContent.setOnClickListener(v -> mainActivity.setVisibilityBarraButtons());

		TextView titregistro = (TextView) view.findViewById(R.id.titregistro);
		titregistro.setTypeface(mainActivity.getAppUtils().getTipoBold());

		TextView titfechaprevista = (TextView) view.findViewById(R.id.titfechaprevista);
		titfechaprevista.setTypeface(mainActivity.getAppUtils().getTipoRegular());

		textfechaprevista = (TextView) view.findViewById(R.id.textfechaprevista);
		textfechaprevista.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
		textfechaprevista.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mainActivity.setVisibilityBarraButtons();
				// The date label always opens the picker in due-date mode.
				tipofecha = 1;
				showDatePicker();
			}
		});

		editemail = (EditText) view.findViewById(R.id.editemail);
		editpassword = (EditText) view.findViewById(R.id.editpassword);
		final ImageView checkbox = (ImageView) view.findViewById(R.id.checkbox);
		// Tapping the terms row flips the acceptance flag and swaps the checkbox icon to match.
		// comprovarDadesCorrectes refuses to continue while the flag is false.
		view.findViewById(R.id.relterminos).setOnClickListener(v -> {
			checkCondiciones = !checkCondiciones;
			checkbox.setImageResource(checkCondiciones ? R.drawable.ic_checkbox_select : R.drawable.ic_checkbox_unselect);
		});

		Button btnregistroahora = (Button) view.findViewById(R.id.btn_registroahora);
		btnregistroahora.setTypeface(mainActivity.getAppUtils().getTipoBold());
		btnregistroahora.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mainActivity.setVisibilityBarraButtons();
				// Email and password are copied into the profile only after every check passes. No
				// request is started without a network connection, and an alert is shown instead.
				if (comprovarDadesCorrectes()) {
					perfil.setEmail(editemail.getText().toString());
					perfil.setPassword(editpassword.getText().toString());
					if (mainActivity.getAppUtils().getConnexio(mainActivity)) {
						guardarDatos();
					} else
						mainActivity.getAppUtils()
								.callAlert(mainActivity.getString(R.string.miembarazo_sinconexion));
				}

			}
		});

		// A stored profile that is not pregenerated is reused, and its yyyyMMdd due date is shown
		// as dd.MM.yyyy. For example, 20250310 would display as 10.03.2025. Otherwise a blank
		// profile is used, so the due date must be picked again.
		perfil = mainActivity.getAppUtils().getPerfil();
		if (perfil != null && !perfil.isPregenerated()) {
			Log.v("Perfil", "Perfil no is null");
			if (perfil.getFechaParto() != null
					&& !TextUtils.isEmpty(perfil.getFechaParto())) {
				try {
					Date data = formateador.parse(perfil.getFechaParto());
					if (data != null) {
						textfechaprevista.setText(formateadorOut.format(data));
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
		} else {
			Log.v("Perfil", "Perfil is null o isPregenerated");
			perfil = new Perfil();
		}

		return view;
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so the user sees one alert at a
	 * time. An empty email is reported before a malformed one, and the terms are checked before
	 * the date.
	 */
	public boolean comprovarDadesCorrectes() {
		if (TextUtils.isEmpty(editemail.getText().toString())) {
			mainActivity.getAppUtils().callAlert(mainActivity.getString(R.string.miembarazo_recordar_contrasenya_email_vacio));
			return false;
		} else if (!Patterns.EMAIL_ADDRESS.matcher(editemail.getText().toString()).matches()) {
			mainActivity.getAppUtils().callAlert(mainActivity.getString(R.string.miembarazo_camposobligatorios_emailincorrecto));
			return false;
		} else if (TextUtils.isEmpty(editpassword.getText().toString())) {
			mainActivity.getAppUtils().callAlert(mainActivity.getString(R.string.miembarazo_perfil_camposobligatorios_nopassword));
			return false;
		} else if (editpassword.getText().length() < 4) {
			mainActivity.getAppUtils().callAlert(mainActivity.getString(R.string.miembarazo_campos_password_corto));
			return false;
		} else if (!checkCondiciones) {
			mainActivity.getAppUtils()
					.callAlert(mainActivity.getString(R.string.miembarazo_camposobligatorios_aviso));
			return false;
		} else if (TextUtils.isEmpty(textfechaprevista.getText().toString())) {
			mainActivity.getAppUtils()
					.callAlert(mainActivity.getString(R.string.miembarazo_camposobligatorios_nofecha));
			return false;
		}else if(!checkFechaParto()){
			mainActivity.getAppUtils()
					.callAlert(mainActivity.getString(R.string.miembarazo_camposobligatorios_fechaparto));
			return false;
		}
		return true;
	}

	/**
	 * Parses the profile's yyyyMMdd due date, which gives midnight of that day, and compares it
	 * with the current instant. A due date of today is therefore already earlier than now and
	 * fails, while tomorrow passes. A date that cannot be parsed is let through as valid.
	 */
	private boolean checkFechaParto(){
		Calendar calParto=Calendar.getInstance();
		try {
			calParto.setTime(formateador.parse(perfil.getFechaParto()));
		} catch (ParseException e) {
			return true;
		}
		Calendar calAra=Calendar.getInstance();
		calAra.setTime(new Date());
		if(calParto.getTimeInMillis()>=calAra.getTimeInMillis()){
			return true;
		}
		return false;
	}

	private void showDatePicker() {
		try {
			// The nested picker writes the picked date into this form's static fields.
			new Fragment_Registro_Nou.DatePickerFragment().show(mainActivity.getSupportFragmentManager(), "datePicker");
		} catch (Exception e) {
			Log.v("DatePicker", "showDatePicker Exception=" + e.getMessage());
		}
	}

	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The picker opens on today's date.
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year,
					month, day);
			try {
				Calendar cal = Calendar.getInstance();
				cal.setTime(new Date());
				// The latest selectable date is today plus 40 weeks, the same span as the 280 days
				// used to turn a period date into a due date. Any exception while setting the
				// limit leaves the picker without a maximum.
				cal.add(Calendar.WEEK_OF_YEAR, 40);
				dialog.getDatePicker().setMaxDate(cal.getTime().getTime());
			} catch (Exception e) {

			}

			return dialog;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// The year, month and day arguments are not used; the date is read back from the
			// DatePicker itself.
			Date date = getDateFromDatePicker(view);
			if (tipofecha == 0) {
				calcularFecha(true, date, true);
			} else {
				calcularFecha(false, date, true);
			}
		}
	}

	/**
	 * Calendar.getInstance() starts at the current moment and set(year, month, day) changes only
	 * the date fields, so the returned Date keeps the current time of day. The month is
	 * zero-based, as DatePicker reports it.
	 */
	public static Date getDateFromDatePicker(DatePicker datePicker) {
		int day = datePicker.getDayOfMonth();
		int month = datePicker.getMonth();
		int year = datePicker.getYear();

		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);

		return calendar.getTime();
	}

	/**
	 * Keeps the period and due dates 280 days apart in the profile, whichever of the two was
	 * picked, and always shows the due date in the label. The awake flag is not read.
	 */
	private static void calcularFecha(boolean esFechaPeriodo, Date dateRebuda,
			boolean awake) {
		Log.v("Fecha", "dateRebuda= " + dateRebuda.toLocaleString());

		if (esFechaPeriodo) {
			perfil.setFechaPeriodo(formateador.format(dateRebuda));
			Date dateParto = getFechaParto(dateRebuda);
			perfil.setFechaParto(formateador.format(dateParto));
			textfechaprevista.setText(formateadorOut.format(dateParto));
		} else {
			perfil.setFechaParto(formateador.format(dateRebuda));
			Date datePeri = getFechaPeriodo(dateRebuda);
			perfil.setFechaPeriodo(formateador.format(datePeri));
			textfechaprevista.setText(formateadorOut.format(dateRebuda));

		}

	}

	/**
	 * Adds 280 days (40 weeks) to a period date to get the expected due date.
	 */
	private static Date getFechaParto(Date fechaPeriodo) {
		Date result = null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(fechaPeriodo.getTime());
		calendar.add(Calendar.DAY_OF_YEAR, 280);
		result = new Date();
		result.setTime(calendar.getTimeInMillis());
		return result;
	}

	/**
	 * Subtracts the same 280 days, so it reverses getFechaParto for a given date.
	 */
	private static Date getFechaPeriodo(Date fechaparto) {
		Date result = null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(fechaparto.getTime());
		calendar.add(Calendar.DAY_OF_YEAR, -280);
		result = new Date();
		result.setTime(calendar.getTimeInMillis());
		return result;
	}

	/**
	 * On Honeycomb and later the task goes to the thread pool executor, so it does not wait behind
	 * other AsyncTasks on the serial executor.
	 */
	private void guardarDatos() {
		registerTask = new InitTaskRegister();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			registerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new Context[] {mainActivity});
		else
			registerTask.execute(new Context[] {mainActivity});
	}

	/**
	 * Runs only while the notificaciones preference is true, which is also its default. Future
	 * weekly reminders are removed first so that rebuilding them does not leave duplicates, and
	 * the preference is then written back as true.
	 */
	private void crearAlarmas() {
		boolean check = mainActivity.getAppUtils().getSharedPreferences()
				.getBoolean("notificaciones", true);
		if (check) {
			List<Alarma> alarmasAntiguas = getAlarmasSemanales();
			Log.v("Alarma", "alarmasAntiguas size=" + alarmasAntiguas.size());
			if (alarmasAntiguas != null && alarmasAntiguas.size() > 0) {
				for (Alarma alarma : alarmasAntiguas) {
					eliminarAlarma(alarma);
				}
			}
			alarmasAntiguas = getAlarmasSemanales();
			Log.v("Alarma", "AlarmasAntiguas2 size=" + alarmasAntiguas.size());
			crearAlarmasSemanales();
			mainActivity
					.getAppUtils()
					.getSharedPreferences()
					.edit()
					.putBoolean("notificaciones", true).commit();

		}
	}

	/**
	 * Rebuilds an Intent with the same component, action and request code that programarAlarma
	 * used, so getBroadcast matches the registered alarm and it can be cancelled. The database
	 * delete sits in its own try block so it still runs if cancelling throws.
	 */
	private void eliminarAlarma(Alarma alarma) {
		try {
			Intent myIntent = new Intent(mainActivity, MyReceiverNotification.class);
			myIntent.setAction(NotificationText);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mainActivity,
					alarma.getId(), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			pendingIntent.cancel();
			alarmManager.cancel(pendingIntent);
		} catch (Exception e) {

		}

		try {
			SQLiteDatabase bd = usdbh.getWritableDatabase();
			String cadena = "DELETE FROM Notificaciones WHERE " + "id" + "='"
					+ alarma.getId() + "'";
			bd.execSQL(cadena);
			bd.close();
		} catch (Exception e) {

		}

	}

	/**
	 * Loads the weekly reminders (tipo=1) that are still ahead of now. A row whose date cannot be
	 * parsed is kept with the current time as its date.
	 */
	private List<Alarma> getAlarmasSemanales() {
		Log.v("Alarma", "getAlarmasSemanales");
		List<Alarma> result = new ArrayList<Alarma>();
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmm");
		String fechahoy = dateformat.format(new Date());
		SQLiteDatabase bd = usdbh.getWritableDatabase();
		// Dates are stored as fixed-width yyyyMMddHHmm strings, so the text comparison data>'now'
		// orders the same way as the times themselves.
		Cursor c = bd.rawQuery("SELECT id," + "titulo," + "texto," + "data,"
				+ "tipo," + "previo" + " FROM " + "Notificaciones"
				+ " WHERE tipo=1 AND data>'" + fechahoy + "'", new String[] {});

		if (c.moveToFirst()) {
			// Recorremos el cursor hasta que no haya más registros
			do {

				Alarma alarma = new Alarma();
				alarma.setId(c.getInt(0));
				alarma.setTitulo(c.getString(1));
				alarma.setTexto(c.getString(2));
				try {
					alarma.setFecha(dateformat.parse(c.getString(3)));
					Log.v("Alarma", "getAlarmasSemanales fecha= "
							+ alarma.getFecha().toString());
				} catch (ParseException e) {
					alarma.setFecha(new Date());
					e.printStackTrace();
				}

				alarma.setTipo(c.getInt(4) == 1);
				alarma.setTiempoPrevio(c.getInt(5));
				result.add(alarma);

			} while (c.moveToNext());
		}
		c.close();
		bd.close();

		return result;
	}

	/**
	 * Schedules one reminder per remaining pregnancy week, each at 12:00, counting from the
	 * profile's last period date.
	 */
	private void crearAlarmasSemanales() {

		try {
			fechaPeriodo = formateador.parse(perfil.getFechaPeriodo());
		} catch (ParseException e) {
			Log.v("Fecha", "Parse exception");
			e.printStackTrace();
		}

		Date avui = new Date();
		Log.v("Fecha", "Avui=" + avui.toLocaleString());

		final Calendar calendar = Calendar.getInstance(Locale.getDefault());
		calendar.setTimeInMillis(fechaPeriodo.getTime());
		// Mirar la hora 12h00
		calendar.set(Calendar.HOUR_OF_DAY, 12);
		calendar.set(Calendar.MINUTE, 00);
		calendar.set(Calendar.SECOND, 00);
		Log.v("Fecha", "Inici=" + calendar.getTime().toLocaleString());
		int semanaAlarma = 1;

		// This loop moves forward in whole weeks until it reaches now, counting weeks from 1. For
		// example, a period date 10 days ago steps 7 days (still past, week 2) and then 7 more (4
		// days ahead, week 3).
		while (calendar.getTimeInMillis() < avui.getTime()) {
			// Afegim una setmana
			calendar.add(Calendar.DAY_OF_YEAR, 7);
			semanaAlarma++;

			Log.v("Fecha", "Nova semana=" + calendar.getTime().toLocaleString());
		}
		// Nothing is scheduled once week 40 has been reached. Otherwise, in the example above,
		// reminders are created for weeks 3 through 40 inclusive, which is 38 alarms titled with
		// weeks 2 to 39.
		if (semanaAlarma < 40) {
			do {
				Alarma alarmaNueva = new Alarma();
				// The week number serves as both the database id and the PendingIntent request
				// code, which is how eliminarAlarma later finds the alarm again.
				alarmaNueva.setId(semanaAlarma);
				alarmaNueva
						.setTitulo(mainActivity.getString(R.string.miembarazo_miembarazo_mittripitasemana) + " "
								+ (semanaAlarma - 1));
				alarmaNueva.setTexto(mainActivity.getString(R.string.miembarazo_alarmas_semanaasemana));
				Date dateBase = new Date();
				dateBase.setTime(calendar.getTimeInMillis());
				Log.v("Fecha", "Nova Alarma programada=" + dateBase.toLocaleString());
				// The date for this reminder is captured before the calendar moves on one week to
				// the next reminder's time.
				calendar.add(Calendar.WEEK_OF_MONTH, 1);
				alarmaNueva.setFecha(dateBase);

				alarmaNueva.setTipo(true);

				boolean errorGuardar = guardarAlarma(alarmaNueva);
				if (!errorGuardar) {
					programarAlarma(alarmaNueva);

				}
				semanaAlarma++;

			} while (semanaAlarma <= 40);

		}
	}

	/**
	 * Returns true only when an exception was thrown. The caller schedules the alarm only when
	 * this is false.
	 */
	private boolean guardarAlarma(Alarma pAlarma) {
		Log.v("Alarma", "Guardem Alarma");
		boolean error = false;
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmm");
		try {
			SQLiteDatabase bd = usdbh.getWritableDatabase();
			ContentValues alarmaValues = new ContentValues();
			alarmaValues.put("id", pAlarma.getId());
			alarmaValues.put("texto", pAlarma.getTexto());
			alarmaValues.put("titulo", pAlarma.getTitulo());
			alarmaValues.put("data", dateformat.format(pAlarma.getFecha()));
			alarmaValues.put("tipo", pAlarma.getTipo() ? "1" : "0");
			alarmaValues.put("previo", "1");
			bd.insert("Notificaciones", null, alarmaValues);
			bd.close();

		} catch (Exception e) {
			error = true;
		}

		return error;
	}

	private void programarAlarma(Alarma pAlarma) {
		Log.i("Alarma", "Creem nova alarma= " + pAlarma.getFecha().toString());
		Intent myIntent = new Intent(mainActivity, MyReceiverNotification.class);
		myIntent.setAction(NotificationText);

		Date fechaCalendar = pAlarma.getFecha();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(fechaCalendar.getTime());

		myIntent.putExtra("Tipo", pAlarma.getTipo());
		myIntent.putExtra("Texto", pAlarma.getTexto());
		myIntent.putExtra("Titulo", pAlarma.getTitulo());

		// The request code is the alarm id, so each week gets its own PendingIntent. Extras do not
		// take part in PendingIntent matching, which is why cancellation can rebuild the Intent
		// without them.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mainActivity,
				pAlarma.getId(), myIntent, 0);

		// From KitKat on, set() may be batched and delivered late, so setExact is used there.
		// RTC_WAKEUP fires at wall-clock time and wakes the device.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			alarmManager
					.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
		} else {
			alarmManager
					.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
		}

	}

	private void savePerfil() {
		Log.v("TestStart", " savePerfil");
		// Stores the profile as the Gson JSON that getPerfil() reads.
		mainActivity
				.getAppUtils()
				.getSharedPreferences()
				.edit()
				.putString("Perfil",
						new Gson().toJson(perfil)).commit();
	}

	/**
	 * Runs on the background thread. It returns true only for an HTTP 200 response whose JSON has
	 * success=true, and every other outcome returns false.
	 */
	private boolean registerUser() {
		Log.v("Register", "registerUser");

		HashMap<String, String> postDataParams = new HashMap<>();
		postDataParams.put("fecha_descarga", formateadorRegistre.format(new Date()));
		postDataParams.put("email", perfil.getEmail());
		postDataParams.put("password", perfil.getPassword());
		try {
			// If the stored due date cannot be parsed, fecha_parto is left out of the request
			// rather than the request being stopped.
			postDataParams.put("fecha_parto", formateadorRegistre.format(formateador.parse(perfil.getFechaParto())));
		} catch (ParseException e) {
			e.printStackTrace();
			Log.v("Register", "ParseException e1= "+e.getMessage());
		}
		String response = "";
		URL url;
		HttpURLConnection conn = null;
		try {
			url = new URL("https://" + AppUtils.HOST + "/register.php");
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(15000 /* milliseconds */);
			conn.setConnectTimeout(15000 /* milliseconds */);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);

			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,
					"UTF-8"));
			writer.write(getPostDataString(postDataParams));

			writer.flush();
			writer.close();
			os.close();
			int responseCode = conn.getResponseCode();

			// A non-200 status is not inspected further and ends in a false result with errorCode
			// still at 0.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				BufferedReader br = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));

				String line;
				while ((line = br.readLine()) != null) {
					response += line;
				}
				br.close();
				Log.v("Register", "Resposta= " + response);
				try {
					JSONObject jsonObj = new JSONObject(response);

					// When success is false and a code is present, the code is stored so
					// onPostExecute can pick a message. A missing success key or an unparsable
					// body falls through to false.
					if (jsonObj.has("success")) {
						if (jsonObj.getBoolean("success")) {
							return true;
						} else if (jsonObj.has("code")) {
							errorCode = jsonObj.getInt("code");
							return false;
						}
					}
				} catch (Exception e1) {
					Log.v("Register", "Exception e= "+e1.getMessage());
				}

			} else {
				response = "";
				Log.v("Register", "Resposta error= " + response);

			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("Register", "Exception e= "+e.getMessage());
		} finally {
			if (conn != null) conn.disconnect();
		}
		return false;
	}

	/**
	 * Builds an application/x-www-form-urlencoded body: each key and value is UTF-8 URL-encoded
	 * and pairs are joined with &. For example, email "a b" becomes email=a+b. HashMap gives no
	 * fixed order for the pairs.
	 */
	private String getPostDataString(HashMap<String, String> params)
			throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;

		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (first)
				first = false;
			else
				result.append("&");

			result.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
					.append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));

		}

		return result.toString();
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread, while doInBackground does the network
	 * call, the profile save and the alarm rebuild off it.
	 */
	protected class InitTaskRegister extends AsyncTask<Context, Integer, String> {
		ProgressDialog progres;
		boolean correctRegister = false;

		@Override
		protected void onPreExecute() {
			errorCode = 0;
			try {

				progres = ProgressDialog.show(mainActivity,
						mainActivity.getString(R.string.miembarazo_esperar), mainActivity.getString(R.string.miembarazo_registrando),
						true);
			} catch (Exception e) {

			}

			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected String doInBackground(Context... params) {
			Log.v("Perfil", "doInBackground");
			// Registrar a la BBDD
			correctRegister = registerUser();
			if (correctRegister) {
				savePerfil();
				crearAlarmas();
			}
			return "Correcte";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				progres.dismiss();
				mainActivity.setVisibilityBarraButtons();
				// Code 455 gets the "already exists" message. A code of 0 (no server code
				// received) and any other code both get the generic error.
				if (!correctRegister) {
					if(errorCode==0){
						mainActivity.getAppUtils().callAlert(mainActivity.getString(R.string.miembarazo_registrando_error));
					}else if(errorCode==455){
						mainActivity.getAppUtils().callAlert(mainActivity.getString(R.string.miembarazo_registro_mensaje_error_ya_existe));
					}else{
						mainActivity.getAppUtils().callAlert(mainActivity.getString(R.string.miembarazo_registrando_error));
					}

				} else {
					showPopupInfo();

				}
			} catch (Exception e) {

			}

		}
	}

	/**
	 * Inflates an info popup over the whole app and highlights one substring of the message in the
	 * register colour and bold type.
	 */
	private void showPopupInfo() {
		final RelativeLayout reltotal = (RelativeLayout) mainActivity
				.findViewById(R.id.reltotalapp);
		LayoutInflater factory = (LayoutInflater) mainActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final RelativeLayout relpopupinfo = (RelativeLayout) factory.inflate(
				R.layout.popup_info, reltotal, false);

		TextView info = (TextView) relpopupinfo.findViewById(R.id.textinfo);
		info.setTypeface(mainActivity.getAppUtils().getTipoRegular());

		String mensaje = mainActivity.getString(R.string.miembarazo_registro_mensaje);
		String busca = mainActivity.getString(R.string.miembarazo_registro_mensaje_tosearch);
		int[] cercat = mainActivity.getAppUtils().searchText(busca, mensaje);
		SpannableString s = new SpannableString(mensaje);
		// The two values returned by searchText are used as the start and end of both spans.
		s.setSpan( new ForegroundColorSpan(ContextCompat.getColor(mainActivity, R.color.colorRegister)), cercat[0], cercat[1],Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		s.setSpan(
				new CustomTypefaceSpan(mainActivity.getAppUtils().getTipoBold()),
				cercat[0], cercat[1],Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		info.setText(s);

		reltotal.addView(relpopupinfo);

		// Tapping the popup removes it and moves to the access screen.
		relpopupinfo.setOnClickListener(v -> {
			reltotal.removeView(relpopupinfo);
			mainActivity.getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_content, new Fragment_Acceso_Nou()).commit();
		});

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mainActivity.setVisibilityBarraButtons();
		if (relTotal != null)
			AppUtils.unbindDrawables(relTotal);
		// Drops the static reference so the destroyed view is not held by the class.
		textfechaprevista = null;
	}

}
