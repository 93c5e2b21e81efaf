/*
 * Lets the user pick the mother's birth date and the estimated due date, checks them, looks up a
 * boy or girl result in the app database and slides a result panel in, which can then be shared as
 * an image. Tapping a date field records which field it is in tipofecha and opens
 * DatePickerFragment, whose onDateSet writes the formatted date back through the static fields.
 * The calculate button validates with checkDates and then calls getSexo, which queries
 * getDatabaseNova().getSexoBebe and, after a 2 s delay, runs showCloseDetall(true). The back
 * button runs showCloseDetall(false), which slides the panel out and clears both dates.
 * animatingDetall blocks overlapping slides, and isVisible stops the delayed result once the view
 * is destroyed.
 */
package com.brilazo.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brilazo.heroembarazo.MainActivity;
import com.brilazo.heroembarazo.R;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.BitmapLibrary;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class Fragment_MiBebe_NinooNina extends Fragment {

    /**
     * Static so the static nested DatePickerFragment can reach the host activity; it is assigned
     * in onCreateView before any picker can be opened.
     */
    static MainActivity mainActivity;

    RelativeLayout btnatras;

    View view;

    Button btn_calcular;

    /**
     * Static for the same reason as mainActivity: onDateSet writes the chosen date straight into these
     * fields.
     */
    static TextView textfechanacimiento;
    static TextView textfechaestimada;

    RelativeLayout relDescripcio;
    RelativeLayout relContent;

    RelativeLayout relTotal;

    RelativeLayout relresultado;

    /**
     * Picker target: 0 sends the chosen date to textfechanacimiento, and any other value sends it
     * to textfechaestimada.
     */
    static int tipofecha;

    /**
     * Shared by the picker output, checkDates and getSexo, so every date is written and parsed as,
     * for example, "05.03.1990".
     */
    static SimpleDateFormat formateadorOut = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

    /**
     * True selects the boy text and image in showCloseDetall; getSexo sets it from the database
     * result.
     */
    boolean sexo = false;

    ImageView biberon;

    /**
     * Set at the start of showCloseDetall and cleared only in the show or close animator's end
     * callback; the back button is ignored while it is true.
     */
    private boolean animatingDetall = false;

    TextView titresultat;

    ProgressBar loadingcalculando;

    /**
     * Becomes true after the first global layout and false in onDestroyView; the delayed result
     * runnable only animates while it is true.
     */
    private boolean isVisible = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mibebe_ninonina, container, false);

        mainActivity = (MainActivity) getActivity();
        mainActivity.setNumFragment(24);
        mainActivity.comparteFacebook(false);
        mainActivity.setVisibilityBarraButtons();

        mainActivity.trackPage("Niño o niña");

        relTotal = view.findViewById(R.id.relmibebeninonia);

        relContent = view.findViewById(R.id.relcontent);
        relDescripcio = view.findViewById(R.id.reldescripcio);

        relresultado = view.findViewById(R.id.relresultado);


        loadingcalculando = view.findViewById(R.id.loadingcalculando);

        btnatras = view.findViewById(R.id.btnatras);
        btnatras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping while a slide runs keeps two animator sets from driving the same
                // translationX values at once.
                if(!animatingDetall){
                    showCloseDetall(false);
                }
            }
        });

        TextView titdescripcio = view.findViewById(R.id.titdescripcio);
        titdescripcio.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());

        TextView titseranino = view.findViewById(R.id.seranino);
        titseranino.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());

        TextView titinfoseranino = view.findViewById(R.id.infoseranino);
        titinfoseranino.setTypeface(mainActivity.getAppUtils().getTipoRegular());

        btn_calcular = view.findViewById(R.id.btn_calcular);
        btn_calcular.setTypeface(mainActivity.getAppUtils().getTipoBold());
        btn_calcular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both dates must be filled in. checkDates returns true for an unacceptable pair,
                // which shows the incorrect-dates alert instead of calculating.
                if (!TextUtils.isEmpty(textfechanacimiento.getText().toString()) &&
                        !TextUtils.isEmpty(textfechaestimada.getText().toString())) {
                    if(checkDates()){
                        mainActivity.getAppUtils().callAlert(mainActivity.getString(R.string.miembarazo_mibebe_ninonina_fechasincorrectas));
                    } else {
                        getSexo();
                    }
                } else {
                    mainActivity.getAppUtils().callAlert(mainActivity.getString(R.string.miembarazo_camposobligatorios));
                }
            }
        });

        textfechanacimiento = view.findViewById(R.id.textfechanacimiento);
        textfechanacimiento.setTypeface(mainActivity.getAppUtils().getTipoRegular());

        textfechaestimada = view.findViewById(R.id.textfechaestimada);
        textfechaestimada.setTypeface(mainActivity.getAppUtils().getTipoRegular());

        textfechanacimiento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before the picker opens, because onDateSet reads it to choose which
                // field receives the date.
                tipofecha = 0;
                showDatePicker();
            }
        });
        textfechaestimada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipofecha = 1;
                showDatePicker();
            }
        });

        // Restores the two date texts saved in onSaveInstanceState under the same keys, defaulting
        // to empty text.
        if(savedInstanceState!=null){
            textfechanacimiento.setText(savedInstanceState.getString("mb_fechamadre", ""));
            textfechaestimada.setText(savedInstanceState.getString("mb_fechaesti",""));
        }

        biberon = view.findViewById(R.id.biberon);

        TextView titfelicidades = view.findViewById(R.id.titfelicidades);
        titfelicidades.setTypeface(mainActivity.getAppUtils().getTipoBold());

        titresultat = view.findViewById(R.id.titresultat);
        titresultat.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());

        TextView textcompartir = view.findViewById(R.id.textcompartir);
        textcompartir.setTypeface(mainActivity.getAppUtils().getTipoRegular());

        TextView titresultado = view.findViewById(R.id.titresultado);
        titresultado.setTypeface(mainActivity.getAppUtils().getTipoRegular());

        // Flips isVisible once after the first layout pass and then removes itself; APIs older
        // than Jelly Bean only have the older removal method name.
        relTotal.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isVisible) {
                    isVisible = true;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        relTotal.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        relTotal.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });

        RelativeLayout btn_compartir = view.findViewById(R.id.btn_compartir);
        btn_compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A white background during capture gives the JPEG a white backdrop instead of the
                // transparent one; the transparent background is restored right after.
                relresultado.setBackgroundColor(Color.WHITE);

                relresultado.setDrawingCacheEnabled(true);
                relresultado.buildDrawingCache();
                Bitmap drawingCache = relresultado.getDrawingCache();

                relresultado.setBackgroundColor(Color.TRANSPARENT);

                try {
                    // Naming the file with the current milliseconds gives each share a new file.
                    File imageExtract = new BitmapLibrary().copyBitmapToSdExtractFile(mainActivity,drawingCache,"Embarazo",String.valueOf(System.currentTimeMillis()) + ".jpg");
                    // The authority string is built from the package name and must match the
                    // FileProvider declared for the app, or getUriForFile throws.
                    Uri fotoFileUri = FileProvider.getUriForFile(mainActivity,mainActivity.getApplicationContext().getPackageName() + ".embarazo.provider",imageExtract);

                    Intent share = new Intent(android.content.Intent.ACTION_SEND);
                    share.setType("image/*");
                    share.putExtra(Intent.EXTRA_STREAM, fotoFileUri);

                    String sTitle = mainActivity.getString(R.string.app_name);
                    share.putExtra(Intent.EXTRA_TEXT, sTitle);

                    share.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    // Lets the receiving app read the content URI.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    mainActivity.startActivity(Intent.createChooser(share, ""));

                } catch (Exception e) {
                    // Any exception while saving the image or starting the chooser ends here and
                    // only shows an error alert.
                    mainActivity.getAppUtils().callAlert(mainActivity.getString(R.string.miembarazo_registrando_error));
                }
            }
        });

        return  view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("mb_fechamadre",textfechanacimiento.getText().toString());
        outState.putString("mb_fechaesti",textfechaestimada.getText().toString());
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns true when the dates are unacceptable: the calendar-year difference between the due
     * date and the mother's birth date is below 18 or above 45. Only years are compared, so
     * 20.12.1980 and 01.01.2026 give 46 and are rejected, while 01.01.1981 and 31.12.2026 give 45
     * and pass. Unparseable text returns false and counts as acceptable.
     */
    private boolean checkDates(){
        try {
            Date fechaberme = formateadorOut.parse(textfechanacimiento.getText().toString());
            Date fechaestimada = formateadorOut.parse(textfechaestimada.getText().toString());
            Calendar cal_fechaberme = Calendar.getInstance();
            cal_fechaberme.setTime(fechaberme);
            Calendar cal_fechaestimada = Calendar.getInstance();
            cal_fechaestimada.setTime(fechaestimada);
            int diffyears = cal_fechaestimada.get(Calendar.YEAR)-cal_fechaberme.get(Calendar.YEAR);
            if(diffyears<18||diffyears>45){
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Shows DatePickerFragment on the activity's fragment manager; any exception from show is
     * ignored, and then no picker appears.
     */
    private void showDatePicker() {
        try {
            DialogFragment newFragment = new DatePickerFragment();
            newFragment.show(mainActivity.getSupportFragmentManager(), "datePicker");
        } catch (Exception e){}
    }

    /**
     * Static so the system can recreate it. It talks to the host only through the static fields mainActivity,
     * tipofecha and the two date TextViews.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it

            DatePickerDialog datePicker = new DatePickerDialog(getActivity(), this, year, month, day);

            // Replaces the negative button with a localized cancel label. Both cancel and
            // onDateSet call setVisibilityBarraButtons on the activity.
            datePicker.setButton(DialogInterface.BUTTON_NEGATIVE,mainActivity.getString(R.string.miembarazo_cancelar), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if(which == DialogInterface.BUTTON_NEGATIVE) {
                        mainActivity.setVisibilityBarraButtons();
                    }
                }
            });
            return datePicker;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            mainActivity.setVisibilityBarraButtons();
            // Reads the date back from the picker view; the year, month and day parameters carry
            // the same values.
            Date date = getDateFromDatePicker(view);

            if(tipofecha==0){
                textfechanacimiento.setText(formateadorOut.format(date));
            } else{
                textfechaestimada.setText(formateadorOut.format(date));
            }

        }
    }

    /**
     * Keeps the current time of day from Calendar.getInstance and changes only year, month and
     * day. DatePicker months are zero-based, like Calendar's, so they pass straight through; the
     * dd.MM.yyyy output drops the time anyway.
     */
    public static Date getDateFromDatePicker(DatePicker datePicker){
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year =  datePicker.getYear();
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    /**
     * Shows the spinner in place of the button text, derives an age figure and the due month, and
     * asks the database for the result.
     */
    private void getSexo(){

        btn_calcular.setText("");
        loadingcalculando.setVisibility(View.VISIBLE);

        GregorianCalendar c = new GregorianCalendar();
        // If parsing fails, the stack trace is printed and the mother's date stays at the current
        // time, giving an age of 0 before the month adjustment.
        Date fechamadre = new Date();
        try {
            fechamadre = formateadorOut.parse(textfechanacimiento.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.setTimeInMillis(fechamadre.getTime());
        int yearNace = c.get(Calendar.YEAR);
        c.setTimeInMillis((new Date()).getTime());
        int yearActual = c.get(Calendar.YEAR);
        // Age is the current year minus the birth year, plus 2 for a January or February birth
        // month or plus 1 otherwise. Worked in 2025: born 15.02.1990 gives 35 + 2 = 37, and born
        // 10.07.1990 gives 35 + 1 = 36.
        int edad = yearActual - yearNace;
        c.setTimeInMillis(fechamadre.getTime());
        int mes = c.get(Calendar.MONTH) + 1;
        if (mes < 3)
            edad += 2;
        else
            edad += 1;

        Date fechaestimada = new Date();
        try {
            fechaestimada = formateadorOut.parse(textfechaestimada.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.setTimeInMillis(fechaestimada.getTime());
        // Calendar months are zero-based, so the +1 turns the due month into 1 to 12.
        int nacimiento_mes = c.get(Calendar.MONTH) + 1;

        // A result of 1 selects the boy outcome, and any other value selects the girl outcome.
        int sexobebenuevo = mainActivity.getDatabaseNova().getSexoBebe(edad,nacimiento_mes);

        if(sexobebenuevo==1){
            sexo = true;
        } else {
            sexo = false;
        }

        // The handler is created on the main thread, so the runnable runs there after 2 s with the
        // spinner showing. The isVisible check skips it if the view was destroyed in the meantime.
        Handler handler = new Handler();
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if(isVisible) {
                            showCloseDetall(true);
                        }
                    }
                },
                2000
        );
    }

    /**
     * Opening (show true) fills the result text and image, then in 300 ms slides relContent left
     * by 30% of its width while relDescripcio slides in from the right edge. With a width of 1000
     * px, relContent goes from 0 to -300 and relDescripcio from 1000 to 0. Closing plays the
     * reverse, clears both dates and hides the panel.
     */
    private void showCloseDetall(final boolean show){
        animatingDetall = true;
        if(show){
            if(sexo) {
                titresultat.setText(mainActivity.getString(R.string.miembarazo_mibebe_ninonina_felicidadesnino));
                biberon.setImageResource(R.drawable.ic_test_nino);
            }
            else {
                titresultat.setText(mainActivity.getString(R.string.miembarazo_mibebe_ninonina_felicidadesnina));
                biberon.setImageResource(R.drawable.ic_test_nina);
            }

            ObjectAnimator animDetall = ObjectAnimator.ofFloat(relContent, "translationX", 0f,  - (int) (relContent.getWidth() * 0.3)).setDuration(300);
            animDetall.setInterpolator(new LinearInterpolator());
            ObjectAnimator animDetailNota = ObjectAnimator.ofFloat(relDescripcio, "translationX", (float) relContent.getWidth(), 0f).setDuration(300);
            animDetailNota.setInterpolator(new LinearInterpolator());

            AnimatorSet animatorSady = new AnimatorSet();
            animatorSady.play(animDetall).with(animDetailNota);
            animatorSady.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Made visible as the slide starts so the panel can be seen coming in.
                    relDescripcio.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    animatingDetall = false;
                    // The spinner is hidden once the result is fully shown. The button text,
                    // emptied in getSexo, stays empty until closing restores it.
                    loadingcalculando.setVisibility(View.INVISIBLE);
                }
                @Override
                public void onAnimationCancel(Animator animation) {
                }
                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animatorSady.start();
        } else{
            btn_calcular.setText(mainActivity.getString(R.string.miembarazo_mibebe_ninonina_calcular));

            ObjectAnimator animDetall = ObjectAnimator.ofFloat(relContent, "translationX", -(int) (relContent.getWidth() * 0.3), 0f).setDuration(300);
            animDetall.setInterpolator(new LinearInterpolator());
            ObjectAnimator animDetailNota = ObjectAnimator.ofFloat(relDescripcio, "translationX", 0f, (float) relContent.getWidth()).setDuration(300);
            animDetailNota.setInterpolator(new LinearInterpolator());

            AnimatorSet animatorSady = new AnimatorSet();
            animatorSady.play(animDetall).with(animDetailNota);
            animatorSady.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Clearing both fields makes the next calculation start from empty dates.
                    textfechanacimiento.setText("");
                    textfechaestimada.setText("");
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    // GONE only after the slide-out finishes, so the panel stays visible while it
                    // moves.
                    relDescripcio.setVisibility(View.GONE);
                    animatingDetall = false;
                }
                @Override
                public void onAnimationCancel(Animator animation) {
                }
                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animatorSady.start();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing isVisible stops a pending result runnable from animating views that are gone.
        isVisible = false;
        if (relTotal != null) {
            AppUtils.unbindDrawables(relTotal);
        }
    }
}
