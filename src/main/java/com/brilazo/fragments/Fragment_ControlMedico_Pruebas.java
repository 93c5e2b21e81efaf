/*
 * Keeps a list of medical visits and tests: a form collects a name, comments, date, time, visit
 * type and reminder choice, and the saved entries are shown below it in chronological order.
 * Saving validates the form, stores a Prueba through the activity's database, re-sorts the
 * in-memory list, optionally schedules an exact AlarmManager reminder and records it in the
 * Notificaciones table, then redraws the list and clears the form. The static date and time
 * pickers write into the static fields fecha and hora, which saving, validation and alarm
 * scheduling all read. Each listed entry can be deleted, which cancels its reminder, or copied
 * into the device calendar by a background task once both calendar permissions are granted.
 */
package com.brilazo.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brilazo.alarmashero.Alarma;
import com.brilazo.alarmashero.MyReceiverNotification;
import com.brilazo.alarmashero.NotificacionesSQLiteHelper;
import com.brilazo.heroembarazo.MainActivity;
import com.brilazo.heroembarazo.R;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.Prueba;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class Fragment_ControlMedico_Pruebas extends Fragment {

	MainActivity mainActivity;
	View view;
	EditText editnombre;
	EditText editcomentarios;
	/**
	 * Static so the static picker fragments below can write the chosen date and time text straight
	 * into the form.
	 */
	static TextView textfecha;
	static TextView texthora;
	TextView textnotificar;
	TextView texttipovisita;
	RelativeLayout relTotal;

	AlarmManager alarmManager;

	LinearLayout layoutInflate;

	NotificacionesSQLiteHelper dbHelper;

	public static final String NotificationText = "com.brilazo.alarmashero.notification";
	// Visit reminders take the entry id plus this, past the week numbers (1-40) of the weekly notifications.
	static final int ID_AVISO = 40;

	/**
	 * Loaded in onCreateView and kept sorted by ObjectCompare; omplirInfo rebuilds the visible
	 * list from it, so any change must be made here before redrawing.
	 */
	private List<Prueba> entradas = new ArrayList<Prueba>();

	/**
	 * Out formats are for display and In formats are the compact strings stored in each Prueba;
	 * ObjectCompare and both alarm parsers rely on the stored yyyyMMdd and HHmm shapes.
	 */
	static SimpleDateFormat formatdiaOut = new SimpleDateFormat("dd.MM.yyyy");
	static SimpleDateFormat formatdiain = new SimpleDateFormat("yyyyMMdd");

	static SimpleDateFormat formathoraOut = new SimpleDateFormat("HH:mm");
	static SimpleDateFormat formathoraIn = new SimpleDateFormat("HHmm");

	/**
	 * Shared with the picker fragments; only the calendar day of fecha and the hour and minute of
	 * hora are used when they are combined in getFullDate.
	 */
	static Date fecha = new Date();
	static Date hora = new Date();

	/**
	 * Indexes into the tiposnotificar and tiposcontrolmedico arrays, set by the selection dialogs;
	 * a tipoAlarma of 0 saves the entry without scheduling a reminder.
	 */
	int tipoAlarma = 0;
	int tipoPrueba = 0;

	String[] tiposnotificar;
	String[] tiposcontrolmedico;

	int WRITE_CALENDAR_PERMISSIONS_REQUEST_CODE = 236;
	/**
	 * Set by a row's calendar button before the sync task starts, and read on the background
	 * thread by sincronizarAgenda.
	 */
	Prueba pruebaToSincro = null;
	protected InitTaskSincro sincroAgenda;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_controlmedico_pruebas, container, false);

		mainActivity = (MainActivity) getActivity();
		mainActivity.setNumFragment(12);
		mainActivity.comparteFacebook(false);
		mainActivity.setVisibilityBarraButtons();
		mainActivity.trackPage("Visitas");

		alarmManager = (AlarmManager) mainActivity.getSystemService(Context.ALARM_SERVICE);

		// The same database name and version that the Notificaciones rows are written to and
		// deleted from in guardarAlarma and eliminarAlarma.
		dbHelper = new NotificacionesSQLiteHelper(mainActivity, "DBNotificaciones", null, 1);

		layoutInflate = (LinearLayout) view.findViewById(R.id.layouttoinflate);

		relTotal = (RelativeLayout) view.findViewById(R.id.relcontrolmedicopruebas);

		RelativeLayout relContent = (RelativeLayout) view.findViewById(R.id.relcontent);
		relContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeAllKeyboards();
			}
		});

		// The list is sorted before the first omplirInfo call, so rows appear earliest first from
		// the start.
		entradas = mainActivity.getDatabaseVella().getAllPruebas();
		Collections.sort(entradas, new ObjectCompare());

		editnombre = (EditText) view.findViewById(R.id.editnombre);
		editnombre.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());

		editcomentarios = (EditText) view.findViewById(R.id.editcomentarios);
		editcomentarios.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());

		textfecha = (TextView) view.findViewById(R.id.textfecha);
		textfecha.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
		textfecha.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeAllKeyboards();
				showDatePicker();
			}
		});

		texthora = (TextView) view.findViewById(R.id.texthora);
		texthora.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
		texthora.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeAllKeyboards();
				showHourPicker();
			}
		});

		textnotificar = (TextView) view.findViewById(R.id.textnotificar);
		textnotificar.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
		textnotificar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeAllKeyboards();
				// The array is read again on every tap; the chosen position becomes tipoAlarma,
				// which later picks both the offset and the message in programarAlarma.
				tiposnotificar = mainActivity.getResources().getStringArray(R.array.tiposnotificar);
				if (tiposnotificar != null && tiposnotificar.length > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
					builder.setTitle(mainActivity.getString(R.string.miembarazo_controlmedico_tipos_alarma));
					builder.setItems(tiposnotificar, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which != -1) {
								String item = tiposnotificar[which];
								textnotificar.setText(item);
								tipoAlarma = which;
							}
						}
					});

					builder.show();
				}
			}
		});

		texttipovisita = (TextView) view.findViewById(R.id.texttipovisita);
		texttipovisita.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
		texttipovisita.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeAllKeyboards();
				// The chosen position becomes tipoPrueba, which getTipoPrueba and programarAlarma
				// map back to a label and a reminder text.
				tiposcontrolmedico = mainActivity.getResources().getStringArray(R.array.tiposcontrolmedico);
				if (tiposcontrolmedico != null && tiposcontrolmedico.length > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
					builder.setTitle(mainActivity.getString(R.string.miembarazo_controlmedico_tipos));
					builder.setItems(tiposcontrolmedico, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which != -1) {
								tipoPrueba = which;
								String item = tiposcontrolmedico[which];
								texttipovisita.setText(item);
							}
						}
					});

					builder.show();
				}
			}
		});

		// The visible texts and the two choices behind them are restored; fecha and hora are kept
		// in static fields.
		if (savedInstanceState != null) {
			tipoAlarma = savedInstanceState.getInt("cm_tipoalarma", 0);
			tipoPrueba = savedInstanceState.getInt("cm_tipoprueba", 0);
			editnombre.setText(savedInstanceState.getString("cm_nombre", ""));
			editcomentarios.setText(savedInstanceState.getString("cm_comentarios", ""));
			textfecha.setText(savedInstanceState.getString("cm_fecha", ""));
			texthora.setText(savedInstanceState.getString("cm_hora", ""));
			textnotificar.setText(savedInstanceState.getString("cm_notificar", ""));
			texttipovisita.setText(savedInstanceState.getString("cm_tipovisita", ""));
		}

		Button btnguardar = (Button) view.findViewById(R.id.btn_guardar);
		btnguardar.setTypeface(mainActivity.getAppUtils().getTipoBold());
		btnguardar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeAllKeyboards();
				// Nothing is written unless every required field is filled and the combined date
				// and time is not in the past.
				if (comprovarDadesCorrectes()) {
					guardarDatos();
				}
			}
		});

		// Draws the rows after the restored state is applied, so a rotation keeps both the list
		// and the half-filled form.
		omplirInfo();

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys must match those read back in onCreateView; a renamed key silently restores an
		// empty value or 0.
		outState.putString("cm_nombre", editnombre.getText().toString());
		outState.putString("cm_comentarios", editcomentarios.getText().toString());
		outState.putString("cm_fecha", textfecha.getText().toString());
		outState.putString("cm_hora", texthora.getText().toString());
		outState.putString("cm_notificar", textnotificar.getText().toString());
		outState.putString("cm_tipovisita", texttipovisita.getText().toString());
		outState.putInt("cm_tipoalarma", tipoAlarma);
		outState.putInt("cm_tipoprueba", tipoPrueba);

		super.onSaveInstanceState(outState);
	}

	private boolean comprovarDadesCorrectes() {

		// The comments field and the reminder choice are optional; an empty reminder choice leaves
		// tipoAlarma at 0, so no alarm is set.
		if (TextUtils.isEmpty(editnombre.getText().toString()) || TextUtils.isEmpty(textfecha.getText().toString()) || TextUtils.isEmpty(texthora.getText().toString()) || TextUtils.isEmpty(texttipovisita.getText().toString()))
		{
			mainActivity.getAppUtils().callAlert(mainActivity.getString(R.string.miembarazo_camposobligatorios));
			return false;
		}

		return checkDates();
	}

	/**
	 * The day check runs first so that a past day gets its own message; only a day of today or
	 * later reaches the time check.
	 */
	private boolean checkDates() {

		// Built from the static fecha and hora, so it reflects the latest picker choices even if
		// the form text was restored separately.
		Calendar cFecha = getFullDate();
		Calendar cHoy = Calendar.getInstance();
		cHoy.setTime(new Date());

		if (!checkFecha(cFecha, cHoy)) {
			mainActivity.getAppUtils().callAlert(mainActivity.getString(R.string.miembarazo_controlmedico_fechaposterior));
			return false;
		}

		if (!checkHora(cFecha, cHoy)) {
			mainActivity.getAppUtils().callAlert(mainActivity.getString(R.string.miembarazo_controlmedico_horaposterior));
			return false;
		}

		return true;
	}

	private Calendar getFecha() {
		Calendar cFecha = Calendar.getInstance();
		cFecha.setTime(fecha);
		return cFecha;
	}

	/**
	 * Takes the day from fecha and only the hour and minute from hora; seconds and milliseconds
	 * stay as they were in fecha.
	 */
	private Calendar getFullDate() {
		Calendar cFecha = getFecha();
		Calendar cHora = Calendar.getInstance();
		cHora.setTime(hora);
		cFecha.set(Calendar.HOUR_OF_DAY, cHora.get(Calendar.HOUR_OF_DAY));
		cFecha.set(Calendar.MINUTE, cHora.get(Calendar.MINUTE));
		return cFecha;
	}

	/**
	 * Compares full instants, so on today's date a time already passed fails. For example, at
	 * 10:00 a choice of today 09:00 passes checkFecha but fails here.
	 */
	private boolean checkHora(Calendar cFecha, Calendar cHoy) {
		return cFecha.getTimeInMillis() >= cHoy.getTimeInMillis();
	}

	/**
	 * Compares year, then month, then day, and ignores the time of day, so any time on today's
	 * date passes this check.
	 */
	private boolean checkFecha(Calendar cFecha, Calendar cHoy) {

		int fechaAny = cFecha.get(Calendar.YEAR);
		int hoyAny = cHoy.get(Calendar.YEAR);

		if (fechaAny < hoyAny) return false;
		else if (fechaAny == hoyAny) {

			int fechaMes = cFecha.get(Calendar.MONTH);
			int hoyMes = cHoy.get(Calendar.MONTH);
			if (fechaMes < hoyMes) return false;
			else if (fechaMes == hoyMes) {

				int fechaDia = cFecha.get(Calendar.DAY_OF_MONTH);
				int hoyDia = cHoy.get(Calendar.DAY_OF_MONTH);

				if (fechaDia < hoyDia) return false;
			}
		}

		return true;
	}

	/**
	 * Visit date and time are stored as yyyyMMdd and HHmm strings made from the static fecha and
	 * hora.
	 */
	private void guardarDatos() {
		mainActivity.trackEventAppsCategoria("Visitas", "Añadir entrada", "Añadir entrada");

		Prueba entrada = new Prueba();
		entrada.setNombre(editnombre.getText().toString());
		entrada.setFecha(formatdiain.format(fecha));
		entrada.setHora(formathoraIn.format(hora));
		entrada.setTipoAlarma(tipoAlarma);
		entrada.setTipo(tipoPrueba);
		entrada.setDescripcion(editcomentarios.getText().toString());

		mainActivity.getDatabaseVella().guardarNuevaPrueba(entrada);
		// This id plus ID_AVISO is the PendingIntent request code and the Notificaciones row id.
		// eliminarAlarma finds the alarm only through this same id.
		entrada.setId(mainActivity.getDatabaseVella().getIdUltimaPrueba());

		// Adding at index 0 and then sorting keeps the list chronological; Collections.sort is
		// stable, so the new entry stays ahead of older entries with the same date and time.
		entradas.add(0, entrada);
		Collections.sort(entradas, new ObjectCompare());

		// Reminder position 0 means no reminder, so only positions 1 and above reach
		// programarAlarma.
		if (tipoAlarma > 0) {
			programarAlarma(entrada);
		}

		omplirInfo();

		// Runs last because it resets fecha, hora and both choices to their defaults, and the
		// values are no longer needed once the entry is stored and drawn.
		esborrarDades();
	}

	private void esborrarDades() {
		tipoAlarma = 0;
		tipoPrueba = 0;
		editnombre.setText("");
		editcomentarios.setText("");
		textfecha.setText("");
		texthora.setText("");
		textnotificar.setText("");
		texttipovisita.setText("");
		fecha = new Date();
		hora = new Date();
	}

	/**
	 * Clears and re-inflates every row from entradas; each row's listeners capture that row's own
	 * Prueba through the final loop variable.
	 */
	private void omplirInfo() {
		layoutInflate.removeAllViews();

		LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (final Prueba entrada : entradas) {
			final RelativeLayout entradaDePrueba = (RelativeLayout) inflater.inflate(R.layout.fragment_controlmedico_pruebas_item, layoutInflate, false);

			TextView content = (TextView) entradaDePrueba.findViewById(R.id.textdata);
			content.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());

			TextView info = (TextView) entradaDePrueba.findViewById(R.id.textcontent);
			info.setTypeface(mainActivity.getAppUtils().getTipoRegular());
			info.setText(getTipoPrueba(entrada.getTipo()) + "\n" + entrada.getNombre() + "\n" + entrada.getDescripcion());

			// A stored date or time that does not parse leaves its half of the row label empty
			// instead of stopping the redraw.
			String fecha = "";
			try {
				Date date = new Date();
				date = formatdiain.parse(entrada.getFecha());
				fecha = formatdiaOut.format(date);
			} catch (ParseException e) {
			}

			String hora = "";
			try {
				Date date = new Date();
				date = formathoraIn.parse(entrada.getHora());
				hora = formathoraOut.format(date);
			} catch (ParseException e) {
			}

			content.setText(fecha + " - " + hora);

			ImageView btnborrar = (ImageView) entradaDePrueba.findViewById(R.id.btn_borrar);
			btnborrar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity);
					alertDialogBuilder.setCancelable(false);
					alertDialogBuilder.setMessage(mainActivity.getString(R.string.miembarazo_controlmedico_pruebas_borrar));
					alertDialogBuilder.setPositiveButton(
							mainActivity.getString(R.string.miembarazo_aceptar),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// The row view, the reminder (entry id plus ID_AVISO, for
									// example id 5 gives 45), the stored entry and the in-memory
									// item are removed in turn, so the list matches the database
									// without a full redraw.
									layoutInflate.removeView(entradaDePrueba);
									eliminarAlarma(entrada.getId() + ID_AVISO);
									mainActivity.getDatabaseVella().eliminarPrueba(entrada.getId());

									try {
										entradas.remove(entrada);
									} catch (Exception ex) {
									}

									dialog.dismiss();
								}
							});
					alertDialogBuilder.setNegativeButton(
							mainActivity.getString(R.string.miembarazo_cancelar),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
					alertDialogBuilder.show();
				}
			});

			ImageView btncalendar = (ImageView) entradaDePrueba.findViewById(R.id.btn_calendario);
			btncalendar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pruebaToSincro = entrada;
					// Both calendar permissions are needed because the task reads the calendar
					// list and then inserts an event; otherwise they are requested and the sync
					// resumes in onRequestPermissionsResult.
					if (ActivityCompat.checkSelfPermission(mainActivity, android.Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED  && ActivityCompat.checkSelfPermission(mainActivity, android.Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
						mainActivity.trackEventAppsCategoria("Visitas", "Sincronización calendario", "Sincronización calendario");
						// Sincronizar con el calendario de la app

						sincroAgenda = new InitTaskSincro();
						// On these versions the task runs on the thread pool rather than the
						// default serial executor.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							sincroAgenda.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mainActivity);
						} else {
							sincroAgenda.execute(mainActivity);
						}

					} else {
						requestPermissions(new String[] {android.Manifest.permission.WRITE_CALENDAR, android.Manifest.permission.READ_CALENDAR}, WRITE_CALENDAR_PERMISSIONS_REQUEST_CODE);
					}
				}
			});

			layoutInflate.addView(entradaDePrueba);
		}
	}

	/**
	 * Positions 0 to 3 map to their labels, and any other value falls back to the same label as
	 * position 3.
	 */
	private String getTipoPrueba(int tipo) {
		switch (tipo) {
		case 0:
			return mainActivity.getString(R.string.miembarazo_controlmedico_eco);
		case 1:
			return mainActivity.getString(R.string.miembarazo_controlmedico_sangre);
		case 2:
			return mainActivity.getString(R.string.miembarazo_controlmedico_orina);
		case 3:
			return mainActivity.getString(R.string.miembarazo_controlmedico_otras);
		default:
			return mainActivity.getString(R.string.miembarazo_controlmedico_otras);
		}
	}

	/**
	 * Hides the soft keyboard for both text fields, since either could hold focus.
	 */
	public void closeAllKeyboards() {
		InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editnombre.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(editcomentarios.getWindowToken(), 0);
		mainActivity.setVisibilityBarraButtons();
	}

	/**
	 * Any failure while showing the dialog is swallowed, so a tap simply does nothing.
	 */
	@SuppressLint("NewApi") private void showDatePicker() {
		try {
			DatePickerFragment date = new DatePickerFragment();
			date.show(mainActivity.getSupportFragmentManager(), "datePicker");
		} catch (Exception ex) {
		}
	}

	@SuppressLint("NewApi") private void showHourPicker() {
		try {
			HourPickerFragment date = new HourPickerFragment();
			date.show(mainActivity.getSupportFragmentManager(), "datePicker");
		} catch (Exception ex) {
		}
	}

	/**
	 * Starts from the current instant and replaces only year, month and day, so the time of day of
	 * the result is the moment the date was picked.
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
	 * The picker itself is not read; only the hour and minute passed in are applied to the current
	 * instant.
	 */
	public static Date getDateFromTimePicker(TimePicker timePicker, int hour, int minute) {

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);

		return calendar.getTime();
	}

	/**
	 * Static so the system can recreate it; it reaches the form only through the fragment's static
	 * fields.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Opens on today's date each time, not on the previously chosen one.
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			Date date = getDateFromDatePicker(view);
			textfecha.setText(formatdiaOut.format(date));
			// Updates both the visible text and the value used when validating and saving.
			fecha = date;
		}
	}

	public static class HourPickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);

			// The final true gives a 24-hour picker, matching the HH:mm display format.
			return new TimePickerDialog(getActivity(), this, hour, minute, true);
		}

		@Override
		public void onTimeSet(TimePicker view, int hour, int minute) {
			Date date = getDateFromTimePicker(view, hour, minute);
			texthora.setText(formathoraOut.format(date));
			// Sets the shared time that getFullDate and guardarDatos read.
			hora = date;
		}
	}

	private void eliminarAlarma(int id) {
		try {
			// Must match the intent used in programarAlarma so the scheduled alarm is found
			Intent myIntent = new Intent(mainActivity, MyReceiverNotification.class);
			myIntent.setAction(NotificationText);

			// Intent matching ignores extras, so this finds the PendingIntent made in
			// programarAlarma as long as the request code, component and action are the same.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mainActivity, id, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			pendingIntent.cancel();
			alarmManager.cancel(pendingIntent);
			// The reminder's row goes too, or BootReceiverHero would set it again after a reboot.
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Only reminder rows of this type (stored with tipo 0 by guardarAlarma) are removed,
			// so an entry with the same id but another type is left alone.
			db.delete("Notificaciones", "id=? AND tipo=0", new String[] {String.valueOf(id)});
			db.close();
		} catch (Exception ex) {
		}
	}

	private void programarAlarma(Prueba entrada) {
		Alarma alarma = new Alarma();
		// The id doubles as the PendingIntent request code and the stored row id, so deletion can
		// find both again.
		alarma.setId(entrada.getId() + ID_AVISO);
		alarma.setTitulo(mainActivity.getString(R.string.miembarazo_miembarazo_mittripitasemana) + " " + 1);
		alarma.setTiempoPrevio(entrada.getTipoAlarma());
		// Reminder positions below 6 use the same-day message for the test type, and position 6,
		// which fires a day earlier, uses the variants meant for the day before.
		if (entrada.getTipoAlarma() < 6) {
			switch (entrada.getTipo()) {
			case 0:
				alarma.setTexto(mainActivity.getString(R.string.miembarazo_controlmedico_pruebas_alarmatipo1));
				break;
			case 1:
				alarma.setTexto(mainActivity.getString(R.string.miembarazo_controlmedico_pruebas_alarmatipo2));
				break;
			case 2:
				alarma.setTexto(mainActivity.getString(R.string.miembarazo_controlmedico_pruebas_alarmatipo3));
				break;
			case 3:
				alarma.setTexto(mainActivity.getString(R.string.miembarazo_controlmedico_pruebas_alarmatipo4));
				break;
			default:
				alarma.setTexto(mainActivity.getString(R.string.miembarazo_controlmedico_pruebas_alarmatipo4));
				break;
			}
		} else {
			switch (entrada.getTipo()) {
			case 0:
				alarma.setTexto(mainActivity.getString(R.string.miembarazo_controlmedico_pruebas_alarmatipo1manana));
				break;
			case 1:
				alarma.setTexto(mainActivity.getString(R.string.miembarazo_controlmedico_pruebas_alarmatipo2manana));
				break;
			case 2:
				alarma.setTexto(mainActivity.getString(R.string.miembarazo_controlmedico_pruebas_alarmatipo3manana));
				break;
			case 3:
				alarma.setTexto(mainActivity.getString(R.string.miembarazo_controlmedico_pruebas_alarmatipo4manana));
				break;
			default:
				alarma.setTexto(mainActivity.getString(R.string.miembarazo_controlmedico_pruebas_alarmatipo4manana));
				break;
			}
		}

		SimpleDateFormat formatdata = new SimpleDateFormat("yyyyMMddHHmm");
		// The stored yyyyMMdd and HHmm strings join into yyyyMMddHHmm; if parsing fails the
		// reminder is computed from the current time.
		String fechapare = entrada.getFecha() + entrada.getHora();

		Date fechareal = new Date();
		try {
			fechareal = formatdata.parse(fechapare);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar cpare = Calendar.getInstance();
		cpare.setTimeInMillis(fechareal.getTime());

		// Position 1 falls to the default and fires at the visit time itself. For example, a visit
		// at 0930 fires at 07:30 with position 3, and at 09:30 the day before with position 6.
		switch (entrada.getTipoAlarma()) {
		case 2:
			cpare.add(Calendar.HOUR_OF_DAY, -1); // 1 hora antes
			break;
		case 3:
			cpare.add(Calendar.HOUR_OF_DAY, -2); // 2 horas antes
			break;
		case 4:
			cpare.add(Calendar.HOUR_OF_DAY, -3); // 3 horas antes
			break;
		case 5:
			cpare.add(Calendar.HOUR_OF_DAY, -6); // 6 horas antes
			break;
		case 6:
			cpare.add(Calendar.DAY_OF_YEAR, -1); // 1 dia antes
			break;
		default:
			break;
		}

		Date fecha = new Date();
		fecha.setTime(cpare.getTimeInMillis());

		alarma.setFecha(fecha);
		// False is stored as "0" in the tipo column, which is the value eliminarAlarma deletes by.
		alarma.setTipo(false);

		// The row is written before the alarm is set, so the stored copy exists even if scheduling
		// then fails.
		guardarAlarma(alarma);
		programarAlarma(alarma);
	}

	private void guardarAlarma(Alarma alarma) {
		SimpleDateFormat formatdata = new SimpleDateFormat("yyyyMMddHHmm");

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues args = new ContentValues();
		args.put("id", alarma.getId());
		args.put("texto", alarma.getTexto());
		args.put("titulo", alarma.getTitulo());
		// The fire time is stored in the same yyyyMMddHHmm shape used to parse the visit time.
		args.put("data", formatdata.format(alarma.getFecha()));
		args.put("tipo", alarma.getTipo() ? "1" : "0");
		args.put("previo", alarma.getTiempoPrevio() + "");

		db.insert("Notificaciones", null, args);

		db.close();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void programarAlarma(Alarma alarma) {
		Intent intent = new Intent(mainActivity, MyReceiverNotification.class);
		intent.setAction(NotificationText);

		Date date = alarma.getFecha();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date.getTime());

		intent.putExtra("Tipo", alarma.getTipo());
		intent.putExtra("Texto", alarma.getTexto());
		intent.putExtra("Titulo", alarma.getTitulo());

		// The request code is the alarma id, so each entry's reminder is a separate PendingIntent;
		// the extras carry the notification's type, text and title.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mainActivity, alarma.getId(), intent, 0);
		// From KitKat on, set may be delayed by the system, so setExact is used to fire at the
		// computed minute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
		}
	}

	private boolean sincronizarAgenda() {
		// An IllegalArgumentException from the calendar provider counts as an error
		boolean resultado = true;
		Cursor calendarCursor = null;
		try {

			boolean errores = false;

			// The display-name column has a different name on older versions; only the id column
			// is later used.
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					calendarCursor = mainActivity.getContentResolver().query(
							Uri.parse("content://com.android.calendar/calendars"), new String[] {
							"_id", "calendar_displayName"
					}, null, null, null);

				} else {
					calendarCursor = mainActivity.getContentResolver().query(
							Uri.parse("content://com.android.calendar/calendars"), new String[] {
							"_id", "displayName"
					}, null, null, null);
				}

			} catch (SQLiteException e) {
				errores = true;
				e.printStackTrace();
				calendarCursor = null;
			}

			if (calendarCursor != null && !errores) {
				if (calendarCursor.moveToFirst()) {

					// Both arrays take one slot per calendar row returned, and the loop walks the
					// cursor once in step with them.
					String[] arregloN = new String[calendarCursor.getCount()];
					int[] arregloID = new int[calendarCursor.getCount()];

					for (int i = 0; i < arregloN.length; i++) {
						arregloID[i] = calendarCursor.getInt(0);
						arregloN[i] = calendarCursor.getString(1);
						calendarCursor.moveToNext();
					}

					// Fecha
					String fechapare = pruebaToSincro.getFecha() + pruebaToSincro.getHora();

					SimpleDateFormat formatdata = new SimpleDateFormat("yyyyMMddHHmm");
					Date fechareal = new Date();
					try {
						fechareal = formatdata.parse(fechapare);
					} catch (ParseException e) {
						e.printStackTrace();
						errores = true;
					}

					if (!errores && arregloID.length > 0) {

						Calendar cal = new GregorianCalendar();
						cal.setTimeInMillis(fechareal.getTime());

						// Start and end are the same instant, so the calendar event has no
						// duration.
						long startTime = cal.getTimeInMillis();
						long endTime = cal.getTimeInMillis();

						ContentValues event = new ContentValues();

						// The event goes into the first calendar found
						event.put("calendar_id", arregloID[0]);
						event.put("title", getTipoPrueba(pruebaToSincro.getTipo()));
						event.put("description", "Prueba: " + getTipoPrueba(pruebaToSincro.getTipo()) + " - Hora: " + formathoraOut.format(fechareal) + "-" + (TextUtils.isEmpty(pruebaToSincro.getDescripcion()) ? "" : pruebaToSincro.getDescripcion()));
						event.put("dtstart", startTime);
						event.put("dtend", endTime);
						event.put("eventStatus", 1);
						event.put("hasAlarm", 0);
						event.put("eventTimezone", TimeZone.getDefault().getID());

						Uri uri = Uri.parse("content://com.android.calendar/events");

						mainActivity.getContentResolver().insert(uri, event);
					}
				} else {
					// With no calendars nothing is inserted, so the sync reports an error.
					errores = true;
				}
			}

			// The returned value is true on failure and false on success, which InitTaskSincro
			// stores as errorSincro.
			resultado = errores;
		} catch (IllegalArgumentException e) {
		} finally {
			if (calendarCursor != null) calendarCursor.close();
		}

		return resultado;
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		if (requestCode == WRITE_CALENDAR_PERMISSIONS_REQUEST_CODE) {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Sincronizar con el calendario de la app
				mainActivity.trackEventAppsCategoria("Visitas", "Sincronización calendario", "Sincronización calendario");

				sincroAgenda = new InitTaskSincro();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					sincroAgenda.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mainActivity);
				} else {
					sincroAgenda.execute(mainActivity);
				}

			} else {
				showPopupNoPermiso();
			}
		}
	}

	// POP-UP PARA INDICAR QUE NO HA ACEPTADO LOS PERMISOS Y QUE NO SE PUEDE SINCRONIZAR EL CALENDARIO
	private void showPopupNoPermiso() {
		LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The popup goes on the activity's root layout, not on this fragment's view.
		final RelativeLayout relTotal = (RelativeLayout) mainActivity.findViewById(R.id.reltotalapp);
		final RelativeLayout relPopup = (RelativeLayout) inflater.inflate(R.layout.popup_alert, relTotal, false);

		TextView textpopup = (TextView) relPopup.findViewById(R.id.textpopup);
		textpopup.setTypeface(mainActivity.getAppUtils().getTipoRegular());
		textpopup.setText(getString(R.string.general_permisos_noaceptados));

		Button btnaceptar = (Button) relPopup.findViewById(R.id.btn_aceptar);
		btnaceptar.setTypeface(mainActivity.getAppUtils().getTipoBold());
		btnaceptar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				relTotal.removeView(relPopup);
			}
		});

		// A tap anywhere on the popup background closes it as well as the button.
		relPopup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				relTotal.removeView(relPopup);
			}
		});

		relTotal.addView(relPopup);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		closeAllKeyboards();

		// The root of this fragment's view is passed to AppUtils.unbindDrawables once the view is
		// destroyed.
		if (relTotal != null) AppUtils.unbindDrawables(relTotal);
	}

	/**
	 * Shows a progress dialog, runs sincronizarAgenda off the main thread, then reports success or
	 * failure with an alert.
	 */
	protected class InitTaskSincro extends AsyncTask<Context, String, String> {

		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
		 * write visible to the main thread.
		 */
		boolean errorSincro = false;
		private ProgressDialog ProgresSincro;

		@Override
		protected void onPreExecute() { // Main thread
			super.onPreExecute();

			try {
				// A failure to show the dialog is ignored, and the later dismiss is wrapped the
				// same way so a missing dialog is tolerated.
				ProgresSincro = ProgressDialog.show(mainActivity, mainActivity.getString(R.string.miembarazo_compartir_esperar), mainActivity.getString(R.string.miembarazo_sincronizando), true);
			} catch (Exception ex) {
			}
		}

		@Override
		protected String doInBackground(Context... params) { // Background thread

			errorSincro = sincronizarAgenda();

			// The returned string is never used; the outcome travels only through errorSincro.
			return "completo";
		}

		@Override
		protected void onPostExecute(String result) { // Main Thread
			try {
				ProgresSincro.dismiss();
			} catch (Exception ex) {
			}

			if (!errorSincro) {
				mainActivity.getAppUtils().callAlert(mainActivity.getString(R.string.miembarazo_controlmedico_pruebas_sincrook));
			} else {
				mainActivity.getAppUtils().callAlert(mainActivity.getString(R.string.miembarazo_controlmedico_pruebas_sincroko));
			}
		}
	}

	public class ObjectCompare implements Comparator<Prueba> {

		/**
		 * Orders earliest first.
		 */
		@Override
		public int compare(Prueba obj1, Prueba obj2) {
			// Fecha (yyyyMMdd) and hora (HHmm) are fixed-width strings, so comparing them together
			// gives chronological order.
			return (obj1.getFecha() + obj1.getHora()).compareTo(obj2.getFecha() + obj2.getHora());
		}
	}
}
