/*
 * Shows and edits the signed-in user's profile: name, surname, read-only email, due date, country,
 * photo and an optional password change. onCreateView fills the fields from the Perfil that
 * AppUtils holds and wires every button. Saving first validates the form. InitTaskRegister then
 * posts the data to update.php on a background thread and, on success, stores the profile as JSON
 * in shared preferences and rebuilds the weekly alarms in the Notificaciones table and in
 * AlarmManager. The due date and period date are kept 280 days apart as yyyyMMdd strings in the
 * static perfil, which the static date picker updates through static fields. Deleting the account
 * posts to delete.php and, on success, removes future weekly alarms, clears the stored profile and
 * opens the access screen.
 */
package com.brilazo.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.brilazo.alarmashero.Alarma;
import com.brilazo.alarmashero.MyReceiverNotification;
import com.brilazo.alarmashero.NotificacionesSQLiteHelper;
import com.brilazo.extendedviews.CustomTypefaceSpan;
import com.brilazo.heroembarazo.MainActivity;
import com.brilazo.heroembarazo.R;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.Perfil;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class Fragment_Perfil extends Fragment {
    RelativeLayout relTotal;
    MainActivity mainActivity;
    View view;
    EditText editNombre, editapellido, editpasswordnuevo, editpasswordantic, editrepeatnuevopassword;
    TextView editEmail, textpais;
    /**
     * Static so that the static DatePickerFragment and calcularFecha can write the chosen dates
     * into it. onCreateView replaces it with the profile returned by AppUtils.getPerfil(), so this
     * initial empty instance is only a placeholder until the view is built.
     */
    static Perfil perfil = new Perfil();
    /**
     * Storage format for fechaParto and fechaPeriodo inside perfil, and for the parsing done
     * before building alarms or request parameters; as a fixed-width year-month-day string it also
     * sorts in date order.
     */
    static SimpleDateFormat formateador = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    /**
     * Display format for the due date shown in textfechaprevista; only used for output, never
     * parsed back.
     */
    static SimpleDateFormat formateadorOut = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    /**
     * Server format for the fecha_descarga and fecha_parto POST parameters sent by registerUser.
     */
    static SimpleDateFormat formateadorRegistre = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    protected InitTaskRegister registerTask;
    protected InitTaskDelete deleteTask;

    ImageView foto, btnfoto, checkbox;
    /**
     * Read by onDateSet: 0 means the picked day is the period date, any other value means it is
     * the due date. The due-date field sets it to 1 before showing the picker.
     */
    static int tipofecha;
    /**
     * Static so calcularFecha, which is static and called from the picker dialog, can show the
     * result; onDestroyView sets it to null so the static field no longer points at a destroyed
     * view.
     */
    static TextView textfechaprevista;
    RelativeLayout relsubpaswords, btnatras, btncerrarsession, relContent;
    /**
     * URI held while a READ_EXTERNAL_STORAGE request (code 201) is pending, so
     * onRequestPermissionsResult can continue with it once the answer arrives.
     */
    private Uri mCropImageUri;
    /**
     * Current photo, either decoded from the saved file or a freshly picked 200x200 copy;
     * savePerfil writes it to disk only when it is non-null.
     */
    Bitmap bmFoto;
    /**
     * Start point for the weekly alarm schedule, parsed from perfil's period date in
     * crearAlarmasSemanales.
     */
    private static Date fechaPeriodo;
    /**
     * Action set on every alarm intent; eliminarAlarma must rebuild the intent with this same
     * action, receiver class and request code so its PendingIntent matches the one programarAlarma
     * registered.
     */
    public static final String NotificationText = "com.brilazo.alarmashero.notification";
    AlarmManager alarmManager;
    NotificacionesSQLiteHelper usdbh;
    String[] paises;
    /**
     * Copy of the country array, used only for the contains() check that drops a stored country no
     * longer in the list.
     */
    List<String> listPaises = new ArrayList<>();

    /**
     * Commercial-consent flag toggled by the terms row and sent as auth_comercial YES or NO;
     * onCreateView resets it to false, so each visit starts unchecked.
     */
    boolean checkCondiciones = false;
    int start = 0;
    int end = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mainActivity = (MainActivity) getActivity();
        view = inflater.inflate(R.layout.fragment_perfil, container, false);
        mainActivity.setNumFragment(100);
        mainActivity.setVisibilityBarraButtons();
        mainActivity.trackPage("Registro Email");

        // Both the alarm manager and the notifications database helper must exist before any save
        // or delete task runs, because the alarm methods use them from the background thread.
        alarmManager = (AlarmManager) mainActivity.getSystemService(Context.ALARM_SERVICE);
        usdbh = new NotificacionesSQLiteHelper(mainActivity, "DBNotificaciones", null, 1);

        relTotal = (RelativeLayout) view.findViewById(R.id.relperfil);
        RelativeLayout btnatras = (RelativeLayout) view.findViewById(R.id.btnatrasregistro);
        // The back button hands this fragment to MainActivity, which decides how to close the
        // screen.
        btnatras.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mainActivity.openCloseRegistro(false, Fragment_Perfil.this);
            }
        });

        relContent = (RelativeLayout) view.findViewById(R.id.relcontent);
        // Tapping empty space in the form hides the soft keyboard for every field.
        relContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllKeyboards();
            }
        });

        TextView titulo = (TextView) view.findViewById(R.id.titregistro);
        titulo.setTypeface(mainActivity.getAppUtils().getTipoBold());
        TextView titNombre = (TextView) view.findViewById(R.id.titnombre);
        titNombre.setTypeface(mainActivity.getAppUtils().getTipoRegular());
        TextView titApellido = (TextView) view.findViewById(R.id.titapellidos);
        titApellido.setTypeface(mainActivity.getAppUtils().getTipoRegular());
        TextView titEmail = (TextView) view.findViewById(R.id.titemail);
        titEmail.setTypeface(mainActivity.getAppUtils().getTipoRegular());
        TextView titpasswordantic = (TextView) view.findViewById(R.id.titpasswordantic);
        titpasswordantic.setTypeface(mainActivity.getAppUtils().getTipoRegular());
        TextView titpasswordnou = (TextView) view.findViewById(R.id.titpasswordnuevo);
        titpasswordnou.setTypeface(mainActivity.getAppUtils().getTipoRegular());
        TextView titRepeatpassword = (TextView) view.findViewById(R.id.titrepeatpassword);
        titRepeatpassword.setTypeface(mainActivity.getAppUtils().getTipoRegular());
        TextView titfechaprevista = (TextView) view.findViewById(R.id.titfechaprevista);
        titfechaprevista.setTypeface(mainActivity.getAppUtils().getTipoRegular());
        TextView titpais = (TextView) view.findViewById(R.id.titpais);
        titpais.setTypeface(mainActivity.getAppUtils().getTipoRegular());

        foto = (ImageView) view.findViewById(R.id.foto);
        foto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllKeyboards();
                intentToFoto();
            }
        });

        relsubpaswords = (RelativeLayout) view.findViewById(R.id.relsubpaswords);
        TextView btncambiarpasswrod = (TextView) view.findViewById(R.id.btn_cambiar_contrasenya);
        btncambiarpasswrod.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                relsubpaswords.setVisibility(View.VISIBLE);
            }
        });
        checkbox = (ImageView) view.findViewById(R.id.checkbox);
        editNombre = (EditText) view.findViewById(R.id.editnombre);
        editNombre.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
        editapellido = (EditText) view.findViewById(R.id.editapellido);
        editapellido.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
        editpasswordantic = (EditText) view.findViewById(R.id.editpasswordantic);
        editpasswordantic.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
        editpasswordnuevo = (EditText) view.findViewById(R.id.editpasswordnuevo);
        editpasswordnuevo.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
        editrepeatnuevopassword = (EditText) view.findViewById(R.id.editrepeatnuevopassword);
        editrepeatnuevopassword.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
        editEmail = (TextView) view.findViewById(R.id.editemail);
        editEmail.setTypeface(mainActivity.getAppUtils().getTipoRegular());
        textfechaprevista = (TextView) view.findViewById(R.id.textfechaprevista);
        textfechaprevista.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
        textpais = (TextView) view.findViewById(R.id.textpais);
        textpais.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
        TextView textTerminos = (TextView) view.findViewById(R.id.textterminos);
        textTerminos.setTypeface(mainActivity.getAppUtils().getTipoRegular());

        // Opens the legal note on top of this screen in the fragment_registro container; adding it
        // to the back stack lets the back button return here with the form intact.
        textTerminos.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.fragment_registro, new Fragment_NotaLegal_Nou())
                        .addToBackStack(null)
                        .commit();
            }
        });

        btnfoto = (ImageView) view.findViewById(R.id.btnfoto);
        btnfoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllKeyboards();
                intentToFoto();
            }
        });
        // Sets tipofecha to 1 before opening the picker, so the chosen day is stored as the due
        // date and the period date is derived 280 days earlier.
        textfechaprevista.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                closeAllKeyboards();
                Log.v("[Fecha]", "tipofecha=1 ");
                tipofecha = 1;
                showDatePicker();
            }
        });


        // The array is copied into listPaises so the stored country can be checked with
        // contains(); an empty or missing array leaves the list empty and the country dialog
        // disabled.
        paises = mainActivity.getResources().getStringArray(R.array.countries);
        if (paises != null && paises.length > 0) {
            for (int i = 0; i < paises.length; i++) {
                listPaises.add(paises[i]);
            }
        }
        textpais.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (paises != null && paises.length > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                    builder.setTitle(mainActivity.getString(R.string.miembarazo_registro_titulo_pais_select));
                    builder.setItems(paises, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // -1 is skipped, so only a real list position is used as an index into
                            // paises.
                            if (which != -1) {
                                String paisSelect = paises[which];
                                textpais.setText(paisSelect);
                            }
                        }
                    });
                    builder.show();
                }
            }
        });

        RelativeLayout relTerminos = (RelativeLayout) view.findViewById(R.id.relterminos);
        // Flips the consent flag and swaps the checkbox image to match; the flag's value, not the
        // image, is what registerUser sends.
        relTerminos.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllKeyboards();
                if (!checkCondiciones) {
                    checkCondiciones = true;
                    checkbox.setImageResource(R.drawable.ic_checkbox_select);
                } else {
                    checkCondiciones = false;
                    checkbox.setImageResource(R.drawable.ic_checkbox_unselect);
                }
            }
        });

        Button btnGuardar = (Button) view.findViewById(R.id.btn_guardar);
        btnGuardar.setTypeface(mainActivity.getAppUtils().getTipoBold());
        // Order matters: the form is validated first, then connectivity is checked, and only then
        // is the background save started; with no connection an alert is shown and nothing is sent
        // or stored.
        btnGuardar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllKeyboards();
                if (comprovarDadesCorrectes()) {
                    boolean connexio = mainActivity.getAppUtils().getConnexio(mainActivity);
                    if (connexio) {
                        guardarDatos();
                    } else {
                        mainActivity.getAppUtils().callAlert(mainActivity.getString(R.string.miembarazo_sinconexion));
                    }
                }
            }
        });


        // The Perfil from AppUtils fills the fields; each one is set only when the stored value is
        // non-empty, so layout defaults stay otherwise.
        perfil = mainActivity.getAppUtils().getPerfil();
        Log.v("Perfil", "Perfil no is null");
        if (perfil.getNombre() != null && !TextUtils.isEmpty(perfil.getNombre())) {
            editNombre.setText(perfil.getNombre());
        }
        // A surname stored as the literal text "null" is treated like an empty one and not shown.
        if (perfil.getApellido() != null && !TextUtils.isEmpty(perfil.getApellido()) && perfil.getApellido().compareTo("null") != 0) {
            editapellido.setText(perfil.getApellido());
        }
        if (perfil.getEmail() != null && !TextUtils.isEmpty(perfil.getEmail())) {
            editEmail.setText(perfil.getEmail());
        }

        // The stored yyyyMMdd due date is shown as dd.MM.yyyy; if it cannot be parsed the field
        // stays empty, and comprovarDadesCorrectes then blocks saving until a date is picked.
        if (perfil.getFechaParto() != null && !TextUtils.isEmpty(perfil.getFechaParto())) {
            Date fechaParto;
            try {
                fechaParto = formateador.parse(perfil.getFechaParto());
                if (fechaParto != null) {
                    textfechaprevista.setText(formateadorOut.format(fechaParto));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        try {
            // A stored country missing from the current list is cleared and the profile is saved
            // back to preferences, so the field stays empty and validation asks for a new choice;
            // any exception here is ignored.
            if (perfil.getPais() != null && !TextUtils.isEmpty(perfil.getPais())) {
                if (listPaises.contains(perfil.getPais()))
                    textpais.setText(perfil.getPais());
                else {
                    perfil.setPais("");
                    String json = new Gson().toJson(perfil);
                    mainActivity.getAppUtils().getSharedPreferences().edit().putString("Perfil", json).commit();
                }
            }
        } catch (Exception ignored) {
        }

        // Recurso holds the path of the saved profile PNG; when it decodes, the image is shown and
        // the camera overlay button is hidden.
        if (!TextUtils.isEmpty(perfil.getRecurso())) {
            bmFoto = BitmapFactory.decodeFile(perfil.getRecurso());
            if (bmFoto != null) {
                foto.setImageBitmap(bmFoto);
                btnfoto.setVisibility(View.INVISIBLE);
            }
        }

        // The stored password fills the old-password field, so comprovarDadesCorrectes can compare
        // that field against perfil.getPassword() when a new password is entered.
        if (!TextUtils.isEmpty(perfil.getPassword())) {
            editpasswordantic.setText(perfil.getPassword());
        }

        checkCondiciones = false;

        btncerrarsession = (RelativeLayout) view.findViewById(R.id.btncerrarsession);
        btncerrarsession.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callAlertCerrarSession();
            }
        });
        TextView btnEliminarCuenta = (TextView) view.findViewById(R.id.btn_eliminar_cuenta);
        btnEliminarCuenta.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callAlertEliminarCuenta();
            }
        });
        return view;
    }

    /**
     * Adds popup_alert as an overlay to the activity's root layout. Accept removes the overlay and
     * logs out; a tap anywhere else on the overlay only removes it.
     */
    public void callAlertCerrarSession() {
        mainActivity.setVisibilityBarraButtons();
        LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final RelativeLayout relTotalApp = (RelativeLayout) mainActivity.findViewById(R.id.reltotalapp);
        final RelativeLayout relPopup = (RelativeLayout) inflater.inflate(R.layout.popup_alert, relTotalApp, false);

        TextView textpopup = (TextView) relPopup.findViewById(R.id.textpopup);
        textpopup.setTypeface(mainActivity.getAppUtils().getTipoRegular());
        textpopup.setText(mainActivity.getString(R.string.miembarazo_perfil_cerrar_sesion_message));
        Button btnAceptar = (Button) relPopup.findViewById(R.id.btn_aceptar);
        btnAceptar.setText(mainActivity.getString(R.string.miembarazo_perfil_cerrar_sesion_button));
        btnAceptar.setTypeface(mainActivity.getAppUtils().getTipoBold());
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relTotalApp.removeView(relPopup);
                cerrarSesion();
            }
        });

        relPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relTotalApp.removeView(relPopup);
            }
        });

        relTotalApp.addView(relPopup);
    }

    /**
     * Same overlay pattern as the logout popup, but Accept starts account deletion.
     */
    public void callAlertEliminarCuenta() {
        mainActivity.setVisibilityBarraButtons();
        LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final RelativeLayout relTotalApp = (RelativeLayout) mainActivity.findViewById(R.id.reltotalapp);
        final RelativeLayout relPopup = (RelativeLayout) inflater.inflate(R.layout.popup_alert, relTotalApp, false);

        TextView textpopup = (TextView) relPopup.findViewById(R.id.textpopup);
        textpopup.setTypeface(mainActivity.getAppUtils().getTipoRegular());
        textpopup.setText(mainActivity.getString(R.string.miembarazo_perfil_eliminar_message));
        Button btnAceptar = (Button) relPopup.findViewById(R.id.btn_aceptar);
        btnAceptar.setText(mainActivity.getString(R.string.miembarazo_perfil_eliminar_button));
        btnAceptar.setTypeface(mainActivity.getAppUtils().getTipoBold());
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relTotalApp.removeView(relPopup);
                eliminarCuenta();
            }
        });

        relPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relTotalApp.removeView(relPopup);
            }
        });

        relTotalApp.addView(relPopup);
    }

    /**
     * Logging out sets Control to true and blanks the stored Perfil, swaps the content area for
     * Fragment_Acceso_Nou, then removes this fragment; a failure on that removal is ignored.
     * Unlike deletion, this path does not cancel scheduled alarms.
     */
    private void cerrarSesion() {
        mainActivity.getAppUtils().getSharedPreferences().edit().putBoolean("Control", true).putString("Perfil", "").commit();
        mainActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Acceso_Nou()).commit();

        try {
            mainActivity.getSupportFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception ignored) {
        }
    }

    /**
     * Deletion needs a connection; without one only an alert is shown. From Honeycomb on, the
     * thread-pool executor lets the task run alongside other AsyncTasks instead of queuing behind
     * them on the default serial executor.
     */
    private void eliminarCuenta() {
        boolean conexio = mainActivity.getAppUtils().getConnexio(mainActivity);
        if (conexio) {
            deleteTask = new InitTaskDelete();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mainActivity);
            } else {
                deleteTask.execute(mainActivity);
            }
        } else
            mainActivity.getAppUtils().callAlert(mainActivity.getString(R.string.miembarazo_sinconexion));
    }

    /**
     * Runs eliminarUser off the UI thread behind a progress dialog. correctEliminar carries the
     * server verdict from doInBackground to onPostExecute; the returned string is always the same
     * and is not inspected.
     */
    protected class InitTaskDelete extends AsyncTask<Context, Integer, String> {
        ProgressDialog progres;
        boolean correctEliminar = false;

        @Override
        protected void onPreExecute() {
            try {
                // If the dialog cannot be shown, progres stays null; the dismiss call in
                // onPostExecute then throws inside its own try, and the rest still runs.
                progres = ProgressDialog.show(mainActivity, mainActivity.getString(R.string.miembarazo_esperar), mainActivity.getString(R.string.miembarazo_eliminando), true);
            } catch (Exception ignored) {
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
            correctEliminar = eliminarUser();
            return "Correcte";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                progres.dismiss();
                closeAllKeyboards();
            } catch (Exception ignored) {
            }
            // On failure an alert is shown and the profile is kept. On success, future weekly
            // alarms are cancelled if notifications are on (missing preference counts as on), then
            // the profile is cleared and the access screen replaces this one; exceptions in this
            // block are swallowed.
            if (!correctEliminar) {
                mainActivity.getAppUtils().callAlert(mainActivity.getString(R.string.miembarazo_eliminando_error));
            } else {
                try {
                    if ((mainActivity.getAppUtils().getSharedPreferences().getBoolean("notificaciones", true))) {
                        List return_alermasAntiguas = getAlarmasSemanales();
                        if (return_alermasAntiguas != null && return_alermasAntiguas.size() > 0) {
                            Iterator iter = return_alermasAntiguas.iterator();
                            while (iter.hasNext()) {
                                Alarma alarmaEliminar = (Alarma) iter.next();
                                eliminarAlarma(alarmaEliminar);
                            }
                        }
                    }

                    mainActivity.getAppUtils().getSharedPreferences().edit().putBoolean("Control", true).putString("Perfil", "").commit();
                    mainActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Acceso_Nou()).commit();
                    mainActivity.getSupportFragmentManager().beginTransaction().remove(Fragment_Perfil.this).commit();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Runs registerUser off the UI thread behind a progress dialog. Only a successful server
     * answer leads to savePerfil and crearAlarmas, both still on the background thread;
     * correctRegister hands the result to onPostExecute.
     */
    protected class InitTaskRegister extends AsyncTask<Context, Integer, String> {
        ProgressDialog progres;
        boolean correctRegister = false;

        @Override
        protected void onPreExecute() {
            try {
                progres = ProgressDialog.show(mainActivity, mainActivity.getString(R.string.miembarazo_esperar), mainActivity.getString(R.string.miembarazo_registrando), true);
            } catch (Exception ignored) {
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
                closeAllKeyboards();
                // After a successful save with a new password, that password moves into the
                // old-password field and both new fields are cleared. savePerfil has already
                // stored it in perfil, so a second change in the same visit validates against the
                // right old value.
                if (!correctRegister) {
                    mainActivity.getAppUtils().callAlert(mainActivity.getString(R.string.miembarazo_perfil_perfil_error));
                } else {
                    mainActivity.getAppUtils().callAlert(mainActivity.getString(R.string.miembarazo_perfil_perfil_ok));
                    if (!TextUtils.isEmpty(editpasswordnuevo.getText().toString()))
                        editpasswordantic.setText(editpasswordnuevo.getText());
                    editpasswordnuevo.setText("");
                    editrepeatnuevopassword.setText("");
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows its own alert: due date,
     * country, then the password block, used only when a new password is typed. That block needs
     * old and repeat filled, new equal to repeat, old equal to the stored password, and at least 4
     * characters. Example: new "abc" with a matching repeat and the correct old password fails
     * only on length.
     */
    public boolean comprovarDadesCorrectes() {
        if (TextUtils.isEmpty(textfechaprevista.getText().toString())) {
            mainActivity.getAppUtils().callAlert(mainActivity.getString(R.string.miembarazo_camposobligatorios_nofecha));
            return false;
        }
        if (TextUtils.isEmpty(textpais.getText().toString())) {
            mainActivity.getAppUtils().callAlert(mainActivity.getString(R.string.miembarazo_camposobligatorios_pais));
            return false;
        }
        if (!TextUtils.isEmpty(editpasswordnuevo.getText().toString())) {
            if (TextUtils.isEmpty(editpasswordantic.getText().toString())
                    || TextUtils.isEmpty(editrepeatnuevopassword.getText().toString())) {
                mainActivity.getAppUtils().callAlert(mainActivity.getString(R.string.miembarazo_perfil_camposobligatorios_nopassword));
                return false;
            }
            if (!editpasswordnuevo.getText().toString().equals(editrepeatnuevopassword.getText().toString())) {
                mainActivity.getAppUtils().callAlert(mainActivity.getString(R.string.miembarazo_camposobligatorios_passwords_diferentes));
                return false;
            }
            if (!editpasswordantic.getText().toString().equals(perfil.getPassword())) {
                mainActivity.getAppUtils().callAlert(mainActivity.getString(R.string.miembarazo_perfil_password_incorrecto));
                return false;
            }

            if (editpasswordnuevo.getText().toString().length() < 4) {
                mainActivity.getAppUtils().callAlert(mainActivity.getString(R.string.miembarazo_campos_password_corto));
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true when the stored due date is now or later, and also when it cannot be parsed;
     * only a parsed date in the past gives false.
     */
    private boolean checkFechaParto() {
        Calendar fecha = Calendar.getInstance();
        try {
            fecha.setTime(formateador.parse(perfil.getFechaParto()));
        } catch (ParseException e) {
            return true;
        }

        Calendar hoy = Calendar.getInstance();
        Date hoyDate = new Date();
        hoy.setTime(hoyDate);

        return (fecha.getTimeInMillis() >= hoy.getTimeInMillis());
    }

    /**
     * The whole string must match Android's built-in email pattern, not just contain an address.
     */
    private boolean checkEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Hides the soft keyboard through each editable field's window token, then asks MainActivity
     * to refresh its bottom buttons; onDestroyView also calls this.
     */
    private void closeAllKeyboards() {
        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editNombre.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(editapellido.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(editpasswordnuevo.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(editpasswordantic.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(editrepeatnuevopassword.getWindowToken(), 0);

        mainActivity.setVisibilityBarraButtons();
    }

    /**
     * When CropImage reports that camera permission must be requested explicitly, it is asked for
     * with code 2011. Otherwise a chooser opens with gallery picking as the main intent and camera
     * capture as an extra option, using request code 203; with no app to handle it, nothing
     * happens.
     */
    private void intentToFoto() {
        if (CropImage.isExplicitCameraPermissionRequired(mainActivity)) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 2011);
        } else if (CropImage.isExplicitCameraPermissionRequired(mainActivity)) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 2011);
        } else {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            galleryIntent.setType("image/*");

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            String pickTitle = "Seleccione:";
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, pickTitle);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
            try {
                startActivityForResult(chooserIntent, 203);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("Foto", "onActivityResult");
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {
                Uri imageUri = CropImage.getPickImageResultUri(mainActivity, data);
                if (CropImage.isReadExternalStoragePermissionsRequired(mainActivity, imageUri)) {
                    mCropImageUri = imageUri;
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
                } else {
                    startCropImageActivity(imageUri);
                }
            }
        } else if (requestCode == 203) {
            if (resultCode == Activity.RESULT_OK) {
                Bitmap photo = null;
                // Extras can exist without a "data" bitmap, so a null photo falls back to the URI
                // path below.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    photo = (Bitmap) extras.get("data");
                    if (photo == null) {
                        try {
                            if (CropImage.isReadExternalStoragePermissionsRequired(mainActivity, data.getData())) {
                                mCropImageUri = data.getData();
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
                            } else {
                                photo = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (CropImage.isReadExternalStoragePermissionsRequired(mainActivity, data.getData())) {
                    mCropImageUri = data.getData();
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
                } else {
                    try {
                        photo = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (photo != null)
                    onPhotoReturned(photo);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.v("Permisos", "onRequestPermissionsResult in fragment");
        if (requestCode == 201) {
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCropImageActivity(mCropImageUri);
            } else {
                showPopupNoPermiso();
            }
        } else if (requestCode == 2011) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCropImageActivity(mCropImageUri);
            } else {
                showPopupNoPermiso();
            }
        }
    }

    /**
     * Same overlay as the other alerts, with a single button; Accept or a tap outside removes it.
     */
    private void showPopupNoPermiso() {
        Log.v("Permisos", "showPopupNoPermiso");
        LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final RelativeLayout relTotalApp = (RelativeLayout) mainActivity.findViewById(R.id.reltotalapp);
        final RelativeLayout relPopup = (RelativeLayout) inflater.inflate(R.layout.popup_alert, relTotalApp, false);
        TextView textpopup = (TextView) relPopup.findViewById(R.id.textpopup);
        textpopup.setTypeface(mainActivity.getAppUtils().getTipoRegular());
        textpopup.setText(getString(R.string.general_permisos_noaceptados));
        Button btnAceptar = (Button) relPopup.findViewById(R.id.btn_aceptar);
        btnAceptar.setTypeface(mainActivity.getAppUtils().getTipoBold());
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relTotalApp.removeView(relPopup);
            }
        });
        relPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relTotalApp.removeView(relPopup);
            }
        });
        relTotalApp.addView(relPopup);
    }

    /**
     * Reopens the gallery/camera chooser through intentToFoto; imageUri is not read here.
     */
    private void startCropImageActivity(Uri imageUri) {
        intentToFoto();
    }

    private void onPhotoReturned(Bitmap photo) {
        // The image is scaled to exactly 200x200 with filtering, whatever its aspect ratio; this
        // scaled bitmap is what savePerfil later writes to disk.
        bmFoto = Bitmap.createScaledBitmap(photo, 200, 200, true);
        foto.setImageBitmap(bmFoto);
        btnfoto.setVisibility(View.INVISIBLE);
    }


    /**
     * The picker is shown on the activity's support fragment manager under the tag "datePicker";
     * any exception while showing it is only logged.
     */
    private void showDatePicker() {
        try {
            DialogFragment newFragment = new DatePickerFragment();
            newFragment.show(mainActivity.getSupportFragmentManager(), "datePicker");
        } catch (Exception e) {
            Log.v("DatePicker", "showDatePicker Exception=" + e.getMessage());
        }
    }

    /**
     * Static nested dialog with no reference to the fragment; it passes results only through the
     * static fields perfil, tipofecha and textfechaprevista.
     */
    public static class DatePickerFragment extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {

        @SuppressWarnings("deprecation")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog opens on today and caps the selectable date at today plus 40 weeks (280
            // days), the longest due date that makes sense; no minimum date is set.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), this, year, month, day);
            try {
                Calendar maxDate = Calendar.getInstance();
                maxDate.setTime(new Date());
                maxDate.add(Calendar.WEEK_OF_YEAR, 40);
                Date date = maxDate.getTime();
                mDatePicker.getDatePicker().setMaxDate(date.getTime());
            } catch (Exception e) {
                Log.v("DatePicker", "showDatePicker Exception=" + e.getMessage());
            }
            return mDatePicker;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Date date = getDateFromDatePicker(view);
            if (tipofecha == 0) {
                calcularFecha(true, date, true);
            } else {
                calcularFecha(false, date, true);
            }
        }

    }

    /**
     * Calendar.set with only year, month and day keeps the current time of day; that is harmless
     * because every caller formats the result as yyyyMMdd.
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
     * Either picked date fixes the other at a 280-day gap, and both are written into perfil as
     * yyyyMMdd. The screen always shows the due date: a period date is shown as the due date 280
     * days later, while a picked due date is shown as chosen and the period date is stored 280
     * days earlier.
     */
    private static void calcularFecha(boolean esFechaPeriodo, Date dateRebuda, boolean pickerDate) {
        Log.v("[Fecha]", "dateRebuda= " + dateRebuda.toLocaleString());
        //Quan l'usuari selecciona la data, el dia seleccionat és el de fum
        if (esFechaPeriodo) {
            perfil.setFechaPeriodo(formateador.format(dateRebuda));
            Date parto = getFechaParto(dateRebuda);
            perfil.setFechaParto(formateador.format(parto));
            textfechaprevista.setText(formateadorOut.format(parto));
        } else {
            //Quan l'usuari selecciona la data, el dia seleccionat és el de parto
            perfil.setFechaParto(formateador.format(dateRebuda));
            Date periodo = getFechaPeriodo(dateRebuda);
            perfil.setFechaPeriodo(formateador.format(periodo));
            textfechaprevista.setText(formateadorOut.format(dateRebuda));
        }
    }

    /**
     * Adds 280 days (40 weeks) to the period date; Calendar.add rolls over month and year ends, so
     * the result is correct across a new year.
     */
    private static Date getFechaParto(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date.getTime());
        calendar.add(Calendar.DAY_OF_YEAR, 280);
        Date fecha = new Date();
        fecha.setTime(calendar.getTimeInMillis());
        Log.v("[Fecha]", "+fecha parto= " + fecha.toLocaleString());
        return fecha;
    }

    /**
     * Inverse of getFechaParto: subtracts 280 days from the due date to get the period date.
     */
    private static Date getFechaPeriodo(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date.getTime());
        calendar.add(Calendar.DAY_OF_YEAR, -280);
        Date fecha = new Date();
        fecha.setTime(calendar.getTimeInMillis());
        Log.v("[Fecha]", "-fecha periodo= " + fecha.toLocaleString());
        return fecha;
    }


    /**
     * Starts the save task, on the thread pool from Honeycomb on, just as eliminarCuenta starts
     * deletion.
     */
    private void guardarDatos() {
        registerTask = new InitTaskRegister();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            registerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mainActivity);
        } else {
            registerTask.execute(mainActivity);
        }
    }


    /**
     * Runs only when the notificaciones preference is true or missing. It removes every future
     * weekly alarm before building the new schedule, so changing the due date leaves no alarms
     * from the old one. Writing true back stores the default explicitly.
     */
    private void crearAlarmas() {
        if (mainActivity.getAppUtils().getSharedPreferences().getBoolean("notificaciones", true)) {
            List return_alermasAntiguas = getAlarmasSemanales();
            Log.v("Alarma", "alarmasAntiguas size=" + return_alermasAntiguas.size());

            if (return_alermasAntiguas != null && return_alermasAntiguas.size() > 0) {
                Iterator iter = return_alermasAntiguas.iterator();
                while (iter.hasNext()) {
                    Alarma alarmaEliminar = (Alarma) iter.next();
                    eliminarAlarma(alarmaEliminar);
                }
            }
            Log.v("Alarma", "AlarmasAntiguas2 size=" + getAlarmasSemanales().size());
            crearAlarmasSemanales();
            mainActivity.getAppUtils().getSharedPreferences().edit().putBoolean("notificaciones", true).commit();
        }
    }

    /**
     * Rebuilds a PendingIntent with the same receiver, action and request code (the alarm id);
     * PendingIntent matching ignores extras, so this finds the one programarAlarma registered. The
     * intent and the alarm are cancelled, then the table row is deleted; each step swallows its
     * own failure, so one failing does not skip the other.
     */
    private void eliminarAlarma(Alarma alarmaEliminar) {
        try {
            Intent intent_cancel = new Intent(mainActivity, MyReceiverNotification.class);
            intent_cancel.setAction(NotificationText);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mainActivity, alarmaEliminar.getId(), intent_cancel, PendingIntent.FLAG_UPDATE_CURRENT);
            pendingIntent.cancel();
            alarmManager.cancel(pendingIntent);
        } catch (Exception ignored) {
        }

        try {
            SQLiteDatabase db = usdbh.getWritableDatabase();
            db.execSQL("DELETE FROM Notificaciones WHERE id='" + alarmaEliminar.getId() + "'");
            db.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads weekly alarms (tipo=1) still in the future. Dates are fixed-width yyyyMMddHHmm
     * strings, so comparing them as text orders them like times. Example: an alarm stored with a
     * later year than now compares greater and is returned. Any error yields whatever was read so
     * far, possibly an empty list.
     */
    private List<Alarma> getAlarmasSemanales() {
        Log.v("Alarma", "getAlarmasSemanales");
        List<Alarma> lista = new ArrayList<>();
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
            Date hoy = new Date();
            String fecha_actual = formatter.format(hoy);
            SQLiteDatabase db = usdbh.getWritableDatabase();
            String[] parametros = {};
            Cursor c = db.rawQuery("SELECT id,titulo,texto,data,tipo,previo FROM Notificaciones WHERE tipo=1 AND data>'" + fecha_actual + "'", parametros);
            //Nos aseguramos de que existe al menos un registro
            if (c.moveToFirst()) {
                //Recorremos el cursor hasta que no haya más registros
                do {
                    Alarma alarma = new Alarma();
                    alarma.setId(c.getInt(0));
                    alarma.setTitulo(c.getString(1));
                    alarma.setTexto(c.getString(2));
                    try {
                        // An unparsable stored date is replaced by the current time so the alarm
                        // is still listed and can be cancelled.
                        alarma.setFecha(formatter.parse(c.getString(3)));
                        Log.v("Alarma", "getAlarmasSemanales fecha= " + alarma.getFecha().toString());
                    } catch (ParseException e) {
                        alarma.setFecha(new Date());
                        e.printStackTrace();
                    }
                    alarma.setTipo((c.getInt(4) == 1));
                    alarma.setTiempoPrevio(c.getInt(5));
                    lista.add(alarma);
                } while (c.moveToNext());
            }
            c.close();
            db.close();
        } catch (Exception ignored) {
        }
        return lista;
    }

    /**
     * Builds the weekly schedule from the period date at 12:00. The first loop steps 7 days until
     * it reaches a time not in the past, and semana counts the steps. Example: a period date 10
     * weeks and 3 days ago gives semana 11, because week 10's noon is still 3 days in the past.
     */
    private void crearAlarmasSemanales() {
        Log.v("[Fecha]", "fecha=" + perfil.getFechaPeriodo());
        try {
            fechaPeriodo = formateador.parse(perfil.getFechaPeriodo());
        } catch (ParseException e) {
            Log.v("[Fecha]", "Parse exception");
            e.printStackTrace();
        }

        Date hoy = new Date();
        Log.v("[Fecha]", "Avui=" + hoy.toLocaleString());

        Calendar fecha = Calendar.getInstance(Locale.getDefault());
        fecha.setTimeInMillis(fechaPeriodo.getTime());
        fecha.set(Calendar.HOUR_OF_DAY, 12);
        fecha.set(Calendar.MINUTE, 0);
        fecha.set(Calendar.SECOND, 0);
        Log.v("[Fecha]", "Inici=" + fecha.getTime().toLocaleString());
        int semana = 0;
        while (fecha.getTimeInMillis() < hoy.getTime()) {
            semana++;
            fecha.add(Calendar.DAY_OF_YEAR, 7);
            Log.v("[Fecha]", "Nova semana [" + semana + "]=" + fecha.getTime().toLocaleString());
        }

        // One alarm is made for each remaining week up to 39, using the week number as both id and
        // title suffix; in the example above weeks 11 to 39 give 29 alarms. At semana 40 or more
        // none are made.
        if (semana < 40) {
            do {
                Alarma alarma = new Alarma();
                alarma.setId(semana);
                alarma.setTitulo(mainActivity.getString(R.string.miembarazo_miembarazo_mittripitasemana) + " " + semana);
                alarma.setTexto(mainActivity.getString(R.string.miembarazo_alarmas_semanaasemana));
                Date date = new Date();
                date.setTime(fecha.getTimeInMillis());
                alarma.setFecha(date);
                Log.v("[Fecha]", "Nova Alarma programada[" + semana + "]=" + date.toLocaleString());
                // Adding one WEEK_OF_MONTH moves the date forward 7 days, the same step as the
                // catch-up loop, so each alarm lands on the same weekday at noon.
                fecha.add(Calendar.WEEK_OF_MONTH, 1);

                alarma.setTipo(true);
                // guardarAlarma returns true on error, so an alarm is scheduled only when its row
                // was stored, keeping the table and AlarmManager in step for later cancellation.
                boolean errorGuardar = guardarAlarma(alarma);
                if (!errorGuardar)
                    programarAlarma(alarma);

                semana++;
            } while (semana < 40);
        }
    }

    /**
     * Inserts one row: id, text, title, date as yyyyMMddHHmm, tipo as "1" or "0" and previo fixed
     * at "1". Returns false when no exception was thrown and true when one was.
     */
    private boolean guardarAlarma(Alarma alarma) {
        Log.v("Alarma", "Guardem Alarma");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
        try {
            SQLiteDatabase db = usdbh.getWritableDatabase();
            //Si hemos abierto correctamente la base de datos
            //Insertamos los datos en la base de datos
            ContentValues nuevoRegistro = new ContentValues();

            nuevoRegistro.put("id", alarma.getId());
            nuevoRegistro.put("texto", alarma.getTexto());
            nuevoRegistro.put("titulo", alarma.getTitulo());
            nuevoRegistro.put("data", formatter.format(alarma.getFecha()));
            nuevoRegistro.put("tipo", (alarma.getTipo() ? "1" : "0"));
            nuevoRegistro.put("previo", "1");

            //Insertamos el registro en la base de datos
            db.insert("Notificaciones", null, nuevoRegistro);
            db.close();
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * The alarm id is the PendingIntent request code, so each week gets its own PendingIntent
     * instead of replacing the previous one. The intent carries Tipo, Texto and Titulo as extras.
     * From KitKat on, set() may be deferred or batched, so setExact is used there; RTC_WAKEUP
     * fires at wall-clock time and wakes the device.
     */
    private void programarAlarma(Alarma alarma) {
        Log.i("Alarma", "Creem nova alarma= " + alarma.getFecha().toString());
        Intent intent = new Intent(mainActivity, MyReceiverNotification.class);
        intent.setAction(NotificationText);
        Date fecha = alarma.getFecha();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(fecha.getTime());

        intent.putExtra("Tipo", alarma.getTipo());
        intent.putExtra("Texto", alarma.getTexto());
        intent.putExtra("Titulo", alarma.getTitulo());

        PendingIntent pendingIntent = PendingIntent.getBroadcast(mainActivity, alarma.getId(), intent, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Runs only after the server accepted the update. Empty fields keep the previous values, the
     * new password replaces the stored one only when typed, and the profile is marked as neither
     * pregenerated nor guest. The JSON goes under "Perfil" with Control set to true, the same keys
     * that logout and deletion clear.
     */
    private void savePerfil() {
        if (!TextUtils.isEmpty(editNombre.getText().toString()))
            perfil.setNombre(editNombre.getText().toString());
        if (!TextUtils.isEmpty(editapellido.getText().toString()))
            perfil.setApellido(editapellido.getText().toString());
        if (!TextUtils.isEmpty(editpasswordnuevo.getText().toString()))
            perfil.setPassword(editpasswordnuevo.getText().toString());
        if (!TextUtils.isEmpty(textpais.getText().toString()))
            perfil.setPais(textpais.getText().toString());

        perfil.setPregenerated(false);
        perfil.setInvitada(false);

        // A photo whose file could not be written returns an empty path, so Recurso keeps pointing
        // at the previous image.
        if (bmFoto != null) {
            String path = saveBitmapByActualItem(bmFoto);
            Log.v("Directori", "path rebut= " + path);
            if (!TextUtils.isEmpty(path)) {
                Log.v("Directori", "!TextUtils.isEmpty(path)");
                perfil.setRecurso(path);
            }
        }

        perfil.setCheckComercial(false);

        String json = new Gson().toJson(perfil);
        mainActivity.getAppUtils().getSharedPreferences().edit().putBoolean("Control", true).putString("Perfil", json).commit();
    }

    /**
     * Writes the photo as a PNG into the app-private MiEmbarazo directory, named from the current
     * name field, for example "Ana" gives perfil_Ana.png. An existing file with that name is
     * replaced. Returns the absolute path, or "" when writing fails.
     */
    private String saveBitmapByActualItem(Bitmap bitmap) {
        String path = "";
        File directoryInicial = mainActivity.getDir("MiEmbarazo", Context.MODE_PRIVATE);
        Log.v("Directori", "directoryInicial= " + directoryInicial.getPath());
        File directory = new File(directoryInicial.getAbsolutePath());
        if (!directory.exists()) {
            directory.mkdirs();
        }
        Log.v("Directori", "directory final= " + directory.getAbsolutePath());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        File f = new File(directoryInicial.getPath() + "/perfil_" + editNombre.getText().toString() + ".png");

        if (f.exists()) {
            f.delete();
        }
        path = f.getAbsolutePath();
        Log.v("Directori", "path file= " + path);

        try {
            f.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        try (FileOutputStream fo = new FileOutputStream(f)) {
            fo.write(bytes.toByteArray());
        } catch (FileNotFoundException e) {
            Log.v("Directori", "FileNotFoundException = " + e.getMessage());
            e.printStackTrace();
            path = "";
        } catch (IOException e) {
            Log.v("Directori", "FileNotFoundException = " + e.getMessage());
            path = "";
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Sends the profile to update.php and returns true only when the reply is HTTP 200 and JSON
     * whose "success" is true. An HTTP error, an unreadable reply, a missing key or any exception
     * all give false; the connection is closed in finally either way.
     */
    private boolean registerUser() {
        Log.v("Register", "registerUser");
        boolean result = false;

        HashMap<String, String> postDataParams = new HashMap<String, String>();
        // Only non-empty fields are sent, and the password only when a new one was typed, so empty
        // fields are left out of the request.
        if (!TextUtils.isEmpty(editNombre.getText().toString()))
            postDataParams.put("nombre", editNombre.getText().toString());
        if (!TextUtils.isEmpty(editapellido.getText().toString()))
            postDataParams.put("apellido", editapellido.getText().toString());
        if (!TextUtils.isEmpty(editEmail.getText().toString()))
            postDataParams.put("email", editEmail.getText().toString());
        if (!TextUtils.isEmpty(editpasswordnuevo.getText().toString()))
            postDataParams.put("password", editpasswordnuevo.getText().toString());

        // fecha_descarga is always today's date, sent as yyyy-MM-dd on every save.
        postDataParams.put("fecha_descarga", formateadorRegistre.format(new Date()));

        if (checkCondiciones) {
            postDataParams.put("auth_comercial", "YES");
        } else {
            postDataParams.put("auth_comercial", "NO");
        }

        Date fechaParto;
        try {
            // The stored yyyyMMdd due date is converted to yyyy-MM-dd; if it cannot be parsed,
            // fecha_parto is left out and the request still goes ahead.
            fechaParto = formateador.parse(perfil.getFechaParto());
            postDataParams.put("fecha_parto", formateadorRegistre.format(fechaParto));
        } catch (ParseException e1) {
            e1.printStackTrace();
            Log.v("Register", "ParseException e1= " + e1.getMessage());
        }
        if (!TextUtils.isEmpty(textpais.getText().toString()))
            postDataParams.put("pais", textpais.getText().toString());

        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://" + AppUtils.HOST + "/update.php");
            conn = (HttpURLConnection) url.openConnection();
            // Both read and connect timeouts are 15000 ms, 15 seconds; a timeout throws and ends
            // up as false in the outer catch.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(getPostDataString(postDataParams));
            writer.flush();
            writer.close();
            os.close();
            // getResponseCode sends the written body and waits for the status; the body is read
            // only on 200.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String respuesta = "";
                String linea;
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                while ((linea = in.readLine()) != null)
                    respuesta += linea;
                in.close();
                Log.v("Register", "Resposta= " + respuesta);
                try {
                    JSONObject json = new JSONObject(respuesta);
                    // A reply without a "success" key leaves result at false.
                    if (json.has("success")) {
                        result = json.getBoolean("success");
                    }
                } catch (Exception e) {
                    result = false;
                    Log.v("Register", "Exception e= " + e.getMessage());
                }
            } else {
                Log.v("Register", "Resposta error= " + "");
                result = false;
            }

        } catch (Exception e) {
            result = false;
            e.printStackTrace();
            Log.v("Register", "Exception e= " + e.getMessage());
        } finally {
            if (conn != null) conn.disconnect();
        }
        return result;
    }

    /**
     * Builds an application/x-www-form-urlencoded body: each key and value UTF-8 URL-encoded,
     * pairs joined by "&" with no leading separator. Example: nombre "Ana María" becomes
     * nombre=Ana+Mar%C3%ADa. Pairs come out in HashMap iteration order, not in the order they were
     * added.
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            Log.v("Register", "Parametre register entry.getKey()=" + entry.getKey());
        }
        return result.toString();
    }

    /**
     * Shows the registration info text in an overlay, colouring and bolding the part returned by
     * searchText: datos[0] is the start index and datos[1] the exclusive end. A tap anywhere on
     * the overlay removes it.
     */
    private void showPopupInfo() {
        final RelativeLayout relTotalApp = (RelativeLayout) mainActivity.findViewById(R.id.reltotalapp);
        LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final RelativeLayout relPopup = (RelativeLayout) inflater.inflate(R.layout.popup_info, relTotalApp, false);
        TextView textinfo = (TextView) relPopup.findViewById(R.id.textinfo);
        textinfo.setTypeface(mainActivity.getAppUtils().getTipoRegular());
        SpannableString spanned;
        String mensaje = mainActivity.getString(R.string.miembarazo_registro_mensaje);
        String toSearch = mainActivity.getString(R.string.miembarazo_registro_mensaje_tosearch);
        int[] datos = mainActivity.getAppUtils().searchText(toSearch, mensaje);
        spanned = new SpannableString(mensaje);
        spanned.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(mainActivity, R.color.colorRegister)),
                datos[0],
                datos[1],
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanned.setSpan(new CustomTypefaceSpan(mainActivity.getAppUtils().getTipoBold()), datos[0], datos[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textinfo.setText(spanned);
        relTotalApp.addView(relPopup);
        relPopup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                relTotalApp.removeView(relPopup);
            }
        });


    }

    /**
     * Sends the stored email and password to delete.php, using the same request and response
     * handling as registerUser. Each value is included only when its on-screen field is non-empty,
     * but the value sent comes from perfil, not from the field.
     */
    private boolean eliminarUser() {
        Log.v("Register", "registerUser");
        boolean result = false;

        HashMap<String, String> postDataParams = new HashMap<String, String>();
        if (!TextUtils.isEmpty(editEmail.getText().toString()))
            postDataParams.put("email", perfil.getEmail());
        if (!TextUtils.isEmpty(editpasswordantic.getText().toString()))
            postDataParams.put("password", perfil.getPassword());

        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://" + AppUtils.HOST + "/delete.php");
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(getPostDataString(postDataParams));
            writer.flush();
            writer.close();
            os.close();
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String respuesta = "";
                String linea;
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                while ((linea = in.readLine()) != null)
                    respuesta += linea;
                in.close();
                Log.v("Register", "Resposta= " + respuesta);
                try {
                    JSONObject json = new JSONObject(respuesta);
                    if (json.has("success")) {
                        result = json.getBoolean("success");
                    }
                } catch (Exception e) {
                    result = false;
                    Log.v("Register", "Exception e= " + e.getMessage());
                }
            } else {
                Log.v("Register", "Resposta error= " + "");
                result = false;
            }

        } catch (Exception e) {
            result = false;
            e.printStackTrace();
            Log.v("Register", "Exception e= " + e.getMessage());
        } finally {
            if (conn != null) conn.disconnect();
        }
        return result;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        closeAllKeyboards();

        if (relTotal != null) {
            AppUtils.unbindDrawables(relTotal);
        }
        textfechaprevista = null;
    }
}
