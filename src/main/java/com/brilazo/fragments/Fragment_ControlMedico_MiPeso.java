/*
 * Keeps a pregnancy weight log of 40 weekly entries and shows it as a bar chart and as a list; the
 * user picks a weight for the viewed week and can delete recorded ones. onCreateView loads the
 * entries from shared preferences as JSON, sizes the chart and its 40 point columns, computes the
 * axis range, and derives the current week from the profile's period date. A one-time global
 * layout listener then measures the guide lines and adds one bar per entry. Adding or removing a
 * weight saves the list, rebuilds the history rows with omplirInfo and rescales the chart. Moving
 * to another week only updates the header and reruns startAllAnimationsLineas, and the
 * animatingLinies flag blocks further moves until that pass ends.
 */
package com.brilazo.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.brilazo.heroembarazo.MainActivity;
import com.brilazo.heroembarazo.R;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.Perfil;
import com.brilazo.pack.Peso;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Chart state lives in fields shared by the listeners: listPesos is indexed by week index 0..39,
 * and the children of layoutLineas are looked up at the same indexes.
 */
public class Fragment_ControlMedico_MiPeso extends Fragment
{
    View view;
    MainActivity mainActivity;
    LinearLayout layoutPuntos;
    ScrollView relTotal;
    LinearLayout layouttoinflate;
    LinearLayout layoutLineas;
    Button btn_addpeso;
    ImageView btnPreviosWeek;
    ImageView btnNextWeek;
    /**
     * Parsed from the profile; null when there is no profile or either date fails to parse, and
     * then the week header, period text and arrows are never set up.
     */
    Date fechaPeriodo;
    Date fechaParto;
    TextView numsemana;
    TextView periodosemana;
    /**
     * Guards the global layout listener so the chart is measured and its bars are added only on
     * the first layout pass.
     */
    private boolean isVisible = false;

    //--- PERFIL ----
    Perfil perfil;
    /**
     * 1-based weeks: semanaInicial is the week on opening, semanaActual the week being viewed,
     * kept in 1..40 by the arrows; the header shows each minus one, so week 1 reads SEMANA 0. Both
     * stay 1 without a usable period date.
     */
    private int semanaInicial = 1;
    private int semanaActual = 1;
    /**
     * Profile dates are stored as yyyyMMdd strings. formateadorMes gives the full month name for
     * the period text.
     */
    SimpleDateFormat formateador = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    SimpleDateFormat formateadorMes = new SimpleDateFormat("MMMM", Locale.getDefault());

    /**
     * One Peso per week index, 40 after makeEmpty; a weight of 0 means nothing is recorded for
     * that week.
     */
    List<Peso> listPesos = new ArrayList<>();
    /**
     * Dialog choices for btn_addpeso; addPeso maps the picked position back to kilograms.
     */
    String[] pesos = new String[121];

    //--- LINIES GRAFICA
    ImageView liniamax;
    ImageView liniamidle;
    ImageView liniabottom;
    /**
     * Width in pixels of one week column, set by makePoints; addLinia also uses it as the width of
     * each bar.
     */
    int sizePuntos = 0;
    /**
     * Axis bounds from setValoresGrafica; -1 marks that no non-zero weight has been seen yet
     * during its scan.
     */
    int valorMinim = -1;
    int valorMaxim = -1;
    int valorMig = 0;

    int heightGrafica = 0;

    TextView textmax;
    TextView textmiddle;
    TextView textbottom;

    /**
     * Height in pixels of the green stub drawn for the viewed week when it has no weight, so the
     * week is still marked on the chart.
     */
    int sizeLiniaVerdaPetita = 30;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_controlmedico_mipeso,container,false);
        mainActivity = (MainActivity)getActivity();
        mainActivity.setNumFragment(14);
        mainActivity.comparteFacebook(false);
        mainActivity.setVisibilityBarraButtons();
        mainActivity.trackPage("Mi peso");

        relTotal = (ScrollView) view.findViewById(R.id.relcontrolmedicomipeso);
        layoutPuntos = (LinearLayout) view.findViewById(R.id.relpoints);
        layouttoinflate = (LinearLayout) view.findViewById(R.id.layouttoinflate);
        layoutLineas = (LinearLayout) view.findViewById(R.id.rellineas);
        perfil = mainActivity.getAppUtils().getPerfil();

        //LINIES
        liniamax = (ImageView) view.findViewById(R.id.liniamax);
        liniamidle = (ImageView) view.findViewById(R.id.liniamidle);
        liniabottom = (ImageView) view.findViewById(R.id.liniabottom);

        textmax = (TextView) view.findViewById(R.id.textmax);
        textmiddle = (TextView) view.findViewById(R.id.textmiddle);
        textbottom = (TextView) view.findViewById(R.id.textbottom);
        textmax.setTypeface(mainActivity.getAppUtils().getTipoRegular());
        textmiddle.setTypeface(mainActivity.getAppUtils().getTipoRegular());
        textbottom.setTypeface(mainActivity.getAppUtils().getTipoRegular());

        // Must run before the layout listener fires, because it sets sizePuntos, which addLinia
        // needs for the bar width.
        makeTamanysLineas();
        makePesosList();

        // Loaded before setValoresGrafica, which reads the list for the axis labels.
        listPesos = getListInPreferences();
        setValoresGrafica();

        if(perfil != null){
            try
            {
                // A failure on either date, including fechaParto, sets fechaPeriodo to null and
                // skips the week setup.
                fechaPeriodo = formateador.parse(perfil.getFechaPeriodo());
                fechaParto = formateador.parse(perfil.getFechaParto());
            }catch(ParseException e){
                fechaPeriodo = null;
            }

            if(fechaPeriodo != null){
                semanaActual = semanaInicial = getSemanaActual();

                numsemana = (TextView) view.findViewById(R.id.numsemana);
                numsemana.setTypeface(mainActivity.getAppUtils().getTipoBold());
                numsemana.setText("SEMANA " + (semanaInicial - 1));

                periodosemana = (TextView) view.findViewById(R.id.semanaperiodo);
                periodosemana.setTypeface(mainActivity.getAppUtils().getTipoRegular());
                periodosemana.setText(getPeriodoSemana());

                btnPreviosWeek = (ImageView) view.findViewById(R.id.btnPreviosWeek);
                btnPreviosWeek.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicks are ignored while animatingLinies is set;
                        // startAllAnimationsLineas clears it when the bar animations end or when
                        // nothing needs animating.
                        if(semanaActual > 1) {
                            if(!animatingLinies) {
                                animatingLinies = true;
                                semanaActual--;
                                loadDataNovaSetmana();

                                // Hiding the arrow at the edge keeps semanaActual in 1..40; the
                                // opposite arrow is shown again once the week moves off its own
                                // edge.
                                if(semanaActual == 1)
                                    btnPreviosWeek.setVisibility(View.INVISIBLE);

                                if(semanaActual < 40)
                                    btnNextWeek.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

                btnNextWeek = (ImageView) view.findViewById(R.id.btnNextWeek);
                btnNextWeek.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (semanaActual < 40) {
                            if (!animatingLinies) {
                                animatingLinies = true;
                                semanaActual++;
                                loadDataNovaSetmana();

                                if(semanaActual > 1)
                                    btnPreviosWeek.setVisibility(View.VISIBLE);

                                if(semanaActual == 40)
                                    btnNextWeek.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });
            }
        }

        // Registered with or without a profile, so the bars that addPeso and removePeso animate
        // are always added to layoutLineas.
        isVisible = false;
        relTotal.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(!isVisible) {
                    isVisible = true;
                    // Screen positions are valid only after layout, so the chart is measured here
                    // first, and makeLinies then builds and animates the bars from those
                    // measurements.
                    comprovarValors();
                    makeLinies();

                    // removeGlobalOnLayoutListener is the name before API 16; either call detaches
                    // the listener so the bars are added only once.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        relTotal.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    else
                        relTotal.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        btn_addpeso = (Button) view.findViewById(R.id.btn_addpeso);
        btn_addpeso.setTypeface(mainActivity.getAppUtils().getTipoBold());
        btn_addpeso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pesos != null && pesos.length > 0){
                    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                    builder.setTitle(mainActivity.getString(R.string.miembarazo_controlmedico_mipeso_selecciona));
                    builder.setItems(pesos, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the list position, turned into kilograms by addPeso.
                            if(which != -1){
                                addPeso(which);
                                mainActivity.setVisibilityBarraButtons();
                            }
                        }
                    });
                    builder.show();
                }
            }
        });

        omplirInfo();
        // Both branches pick the button label by whether the viewed week already has a weight;
        // without a profile semanaActual is 1, so index 0 is checked.
        if(semanaInicial > 1) {
            if(listPesos.get(semanaActual - 1).getPeso() != 0)
                btn_addpeso.setText(mainActivity.getString(R.string.miembarazo_controlmedico_mipeso__modificarpeso));
            else
                btn_addpeso.setText(mainActivity.getString(R.string.miembarazo_controlmedico_mipeso_anadirpeso));
        }else if(semanaInicial == 1){
            if(listPesos.get(semanaActual - 1).getPeso() != 0)
                btn_addpeso.setText(mainActivity.getString(R.string.miembarazo_controlmedico_mipeso__modificarpeso));
            else
                btn_addpeso.setText(mainActivity.getString(R.string.miembarazo_controlmedico_mipeso_anadirpeso));
        }

        return view;
    }



    /**
     * Measures the chart in screen pixels for startAllAnimationsLineas. qttOffsetGrafica is the
     * gap from the bottom guide line down to the bottom of layoutLineas, and heightRealGrafica the
     * gap between the top and bottom guide lines. Example: container top 100, height 400 and
     * bottom line at 480 give an offset of 20; a top line at 180 gives a height of 300.
     */
    private void comprovarValors(){
        //COMPROVAR BOTTOM
        int[] locationBottom = new int[2];
        liniabottom.getLocationOnScreen(locationBottom);

        //COMPROVAR TOP
        int[] locationTop = new int[2];
        liniamax.getLocationOnScreen(locationTop);

        //layoutLines
        int[] locationContainer = new int[2];
        layoutLineas.getLocationOnScreen(locationContainer);

        qttOffsetGrafica = locationContainer[1]+layoutLineas.getHeight()-locationBottom[1];
        heightRealGrafica = locationBottom[1]-locationTop[1];
    }

    /**
     * Recomputes the axis range and its three labels from the non-zero weights; every bar's target
     * height in startAllAnimationsLineas depends on these bounds.
     */
    private void setValoresGrafica(){
        valorMinim = -1;
        valorMaxim = -1;
        valorMig = 0;

        for(Peso p : listPesos){
            if(p.getPeso() != 0){
                if(valorMinim == -1 || p.getPeso() < valorMinim)
                    valorMinim = p.getPeso();
                if(valorMaxim == -1 || p.getPeso() > valorMaxim)
                    valorMaxim = p.getPeso();
            }
        }


        // Rounds the minimum down and the maximum up to tens: weights 63 and 71 give 60 and 80, so
        // the middle label is 70. With no weights both are -1, which gives 0 and 10, since Java
        // division truncates toward zero and -1 % 10 is -1.
        valorMinim = (valorMinim/10)*10;
        valorMaxim = valorMaxim/10*10 + ((valorMaxim%10 != 0) ? 10 : 0);
        // Keeps the range non-empty, since the bar height divides by valorMaxim - valorMinim; a
        // single weight of 70 gives labels 70, 75 and 80.
        if(valorMinim == valorMaxim)
            valorMaxim = valorMaxim + 10;
        valorMig = (valorMaxim + valorMinim) / 2;

        // With dialog weights, which start at 30, this happens only when no weight is recorded;
        // valorMig was already computed from 0, so the labels read 10, 5 and 1.
        if(valorMinim == 0)
            valorMinim = 1;


        textmax.setText("" + valorMaxim);
        textmiddle.setText("" + valorMig);
        textbottom.setText("" + valorMinim);

    }



    /**
     * Picks the chart width qttGrafica and a negative trim qtt for the guide lines from the
     * AppUtils screen flags, then applies them: both containers get the full width and the three
     * guide lines get qttGrafica + qtt, e.g. 375 - 18 = 357 on an hdpi phone.
     */
    private void makeTamanysLineas(){
        int qttGrafica = 680;
        int qtt = -7;
        if(AppUtils.isTablet){
            if(AppUtils.isLargeScreen){
                qttGrafica = (AppUtils.isTvdpi) ? 680 : (AppUtils.isMdpi) ? 530 : 560;
                qtt = (!AppUtils.isTvdpi && AppUtils.isMdpi) ? -15 : -7;
            }else if(AppUtils.isXLargeScreen){
                qttGrafica = (AppUtils.isMdpi) ? 680 : (AppUtils.isHdpi) ? 1020 : 560;
                qtt = (!AppUtils.isMdpi && AppUtils.isHdpi) ? -20 : -7;

            }else{
                qttGrafica = 560;
            }
        }else{
            // On the densest phone buckets the base sizes are passed through
            // AppUtils.getPixelsByResolution instead of being used as they are.
            if(AppUtils.isXhdpi || AppUtils.isXxhdpi || AppUtils.isXxxhdpi){
                qttGrafica = (AppUtils.isXhdpi) ? 560 : (AppUtils.isXxhdpi || AppUtils.isXxxhdpi) ? (int)AppUtils.getPixelsByResolution(560) : 560;
                qtt = (AppUtils.isXhdpi) ? -7 : (AppUtils.isXxhdpi || AppUtils.isXxxhdpi) ? (int)AppUtils.getPixelsByResolution(-7) : -7;
            }else{
                qttGrafica = (AppUtils.isHdpi) ? 375 : 560;
                qtt = (AppUtils.isHdpi) ? -18 : -7;
            }
        }

        // These casts need layoutPuntos, layoutLineas and the guide lines to sit in a
        // RelativeLayout.
        RelativeLayout.LayoutParams paramsContainerPoints = (RelativeLayout.LayoutParams)layoutPuntos.getLayoutParams();
        paramsContainerPoints.width = qttGrafica;
        RelativeLayout.LayoutParams paramsContainerLines = (RelativeLayout.LayoutParams)layoutLineas.getLayoutParams();
        paramsContainerLines.width = qttGrafica;
        RelativeLayout.LayoutParams paramsLinia = (RelativeLayout.LayoutParams)liniamax.getLayoutParams();
        paramsLinia.width = qttGrafica+qtt;
        paramsLinia = (RelativeLayout.LayoutParams)liniamidle.getLayoutParams();
        paramsLinia.width = qttGrafica+qtt;
        paramsLinia = (RelativeLayout.LayoutParams)liniabottom.getLayoutParams();
        paramsLinia.width = qttGrafica+qtt;

        // The point columns use the same width, so each of the 40 columns lines up with a bar of
        // width sizePuntos.
        makePoints(qttGrafica);
    }

    /**
     * Splits the width into 40 equal columns with integer division, e.g. 560 / 40 = 14 pixels; a
     * remainder is left unused, as 375 / 40 = 9 covers only 360 pixels.
     */
    private void makePoints(int qtt){
        sizePuntos = qtt/40;
        for(int i=1; i<=40; i++){
            addPoint(sizePuntos, i);
        }
    }

    /**
     * Needs the measured height of layoutLineas, so it runs from the layout listener. Bars are
     * added in list order so that child i of layoutLineas is week index i, the index
     * startAllAnimationsLineas uses; count passes the 1-based week number.
     */
    private void makeLinies(){
        heightGrafica = layoutLineas.getHeight();

        int count = 1;
        for(Peso p : listPesos){
            addLinia(p, count);
            count++;
        }

        // Every bar starts at height 0, so this first pass grows each recorded week to its height.
        startAllAnimationsLineas();
    }

    /**
     * Stores the picked dialog position as kilograms in the viewed week, e.g. position 35 becomes
     * 65 kg, then saves, rebuilds the history rows and rescales the chart, since a new weight can
     * move the axis bounds.
     */
    private void addPeso(int index){
        mainActivity.trackEventAppsCategoria("Mi peso", "A\u00f1adir peso", "A\u00f1adir peso");
        Peso p = listPesos.get(semanaActual - 1);
        p.setPeso(index+30);
        listPesos.set(semanaActual - 1, p);
        saveListInPreferences();

        omplirInfo();
        btn_addpeso.setText(mainActivity.getString(R.string.miembarazo_controlmedico_mipeso__modificarpeso));
        regenerateGrafica();
    }

    /**
     * Clears a week by replacing its entry with a new zero weight whose semana equals the index,
     * matching the numbering of makeEmpty. It is called from a history row's confirmation dialog,
     * so position can be any recorded week, not only the viewed one.
     */
    private void removePeso(int position){
        Peso p = new Peso();
        p.setPeso(0);
        p.setSemana(position);
        listPesos.set(position, p);

        // Only the viewed week's button label depends on this entry.
        if(position == semanaActual - 1)
            btn_addpeso.setText(mainActivity.getString(R.string.miembarazo_controlmedico_mipeso_anadirpeso));

        saveListInPreferences();
        omplirInfo();
        regenerateGrafica();

    }

    /**
     * Bounds must be recomputed before animating because every bar is scaled to them; this runs
     * whether or not animatingLinies is set.
     */
    private void regenerateGrafica(){
        setValoresGrafica();
        startAllAnimationsLineas();
    }

    /**
     * Rebuilds the history list from scratch, newest week first, with one row per recorded weight
     * showing its week, its weight and the change from the nearest earlier recorded week.
     */
    private void omplirInfo(){
        layouttoinflate.removeAllViews();
        RelativeLayout layoutChild;
        LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        TextView textsemana;
        TextView textpeso;
        // Declared outside the loop so it ends up pointing at the last row added, which is the
        // earliest recorded week.
        TextView textdiferencia = null;
        ImageView btnBorrar;

        for(int i=listPesos.size()-1; i>=0; i--){
            if(listPesos.get(i).getPeso() != 0){
                layoutChild = (RelativeLayout)inflater.inflate(R.layout.fragment_controlmedico_mipeso_item, layouttoinflate, false);

                textsemana = (TextView) layoutChild.findViewById(R.id.textsemana);
                textsemana.setTypeface(mainActivity.getAppUtils().getTipoRegular());
                // semana holds the week index, 0..39 for lists from makeEmpty, matching the
                // 0-based SEMANA header.
                textsemana.setText("Semana " + listPesos.get(i).getSemana());

                textpeso = (TextView) layoutChild.findViewById(R.id.textpeso);
                textpeso.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
                textpeso.setText(listPesos.get(i).getPeso() + " KG");

                textdiferencia = (TextView) layoutChild.findViewById(R.id.textdiferencia);
                textdiferencia.setTypeface(mainActivity.getAppUtils().getTipoRegular());
                textdiferencia.setText(buscarNextPeso(listPesos.get(i).getPeso(), i) + " KG");

                layouttoinflate.addView(layoutChild);

                // Captured per row so each delete button removes its own week.
                final int position = i;
                btnBorrar = (ImageView) layoutChild.findViewById(R.id.btn_borrar);
                btnBorrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                        builder.setCancelable(false);
                        builder.setMessage(mainActivity.getString(R.string.miembarazo_controlmedico_mipeso_borrar));
                        builder.setPositiveButton(mainActivity.getString(R.string.miembarazo_aceptar), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removePeso(position);
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(mainActivity.getString(R.string.miembarazo_cancelar), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                });

            }

        }

        // The earliest row has no earlier weight to compare with, so its difference, always 0, is
        // hidden; with no rows at all the variable stays null.
        if(textdiferencia != null)
            textdiferencia.setVisibility(View.INVISIBLE);

    }

    /**
     * Scans down from pos - 1 for the nearest earlier week with a weight and returns num minus
     * that weight with its sign: 68 kg after 65 kg gives +3, after 70 kg gives -2. Returns 0 for
     * an equal weight or when no earlier week has one.
     */
    private String buscarNextPeso(int num, int pos){
        int numReturn;
        String returnSign;
        for(int i=pos-1; i>=0; i--){
            if(listPesos.get(i).getPeso() != 0){
                if(num > listPesos.get(i).getPeso()){
                    numReturn = Math.abs(num - listPesos.get(i).getPeso());
                    returnSign = "+";

                    return returnSign + numReturn;
                }else if(num < listPesos.get(i).getPeso()){
                    numReturn = Math.abs(num - listPesos.get(i).getPeso());
                    returnSign = "-";

                    return returnSign + numReturn;
                }else{
                    return "0";
                }
            }
        }
        return "0";
    }



    /**
     * Reads the list as JSON from shared preferences under PesoItems; a missing or empty string,
     * or a parse result that is null or empty, falls back to 40 blank weeks from makeEmpty.
     */
    private List<Peso> getListInPreferences(){
        String listPeso = mainActivity.getAppUtils().getSharedPreferences().getString("PesoItems", "");
        if(listPeso != null && !TextUtils.isEmpty(listPeso)){
            Gson gson = new Gson();
            Type type = new TypeToken<List<Peso>>(){}.getType();
            List<Peso> listaReturn = gson.fromJson(listPeso, type);
            if(listaReturn != null && listaReturn.size() > 0) {
                return listaReturn;
            }else
                return makeEmpty();
        }else{
            return makeEmpty();
        }
    }

    /**
     * Fills each of the 121 slots with i+30 kg, index always equal to i, so labels run from 30 kg
     * to 150 kg and position i always means i+30 kg.
     */
    private void makePesosList(){
        int index = 0;
        for(int i=0; i<pesos.length; i++){
            pesos[i] = (index + 30) + " kg";
            index++;
        }
    }

    /**
     * Builds 40 blank weeks at indexes 0..39, each with weight 0 and semana equal to its index,
     * since ++count starts from -1.
     */
    private List<Peso> makeEmpty(){
        List<Peso> listReturn = new ArrayList<Peso>();
        Peso p;
        int count = -1;
        for (int i=0; i<=39; i++){
            p = new Peso();
            p.setPeso(0);
            p.setSemana(++count);
            listReturn.add(p);
        }
        return listReturn;
    }

    /**
     * Writes the whole list back as a JSON array under the key getListInPreferences reads;
     * commit() writes synchronously on the calling thread.
     */
    private void saveListInPreferences(){
        Gson gson = new GsonBuilder().create();
        JsonArray myCustomArray = gson.toJsonTree(listPesos).getAsJsonArray();

        mainActivity.getAppUtils().getSharedPreferences().edit().putString("PesoItems", myCustomArray.toString()).commit();
    }

    /**
     * Called by the week arrows after semanaActual changes: refreshes the header, the date range
     * and the button label, then reruns the animation pass, which moves the green highlight and
     * clears animatingLinies when done.
     */
    private void loadDataNovaSetmana(){

        numsemana.setText("SEMANA " + (semanaActual-1));
        periodosemana.setText(getPeriodoSemana());

        if(listPesos.get(semanaActual-1).getPeso() != 0)
            btn_addpeso.setText(mainActivity.getString(R.string.miembarazo_controlmedico_mipeso__modificarpeso));
        else
            btn_addpeso.setText(mainActivity.getString(R.string.miembarazo_controlmedico_mipeso_anadirpeso));

        startAllAnimationsLineas();
    }

    /**
     * Builds the viewed week's day range as start day and month, a dash, then end day and month.
     * Both branches start at fechaPeriodo plus (semanaActual - 1) * 7 days and end 6 days later:
     * with a period date on the 1st and semanaActual 3, the range runs from the 15th to the 21st.
     * Month names come from formateadorMes in the default locale.
     */
    private String getPeriodoSemana(){
        String msg = "";
        Calendar c;
        String dia;
        String mes;

        if(semanaInicial == semanaActual){
            c = Calendar.getInstance();
            c.setTime(fechaPeriodo);

            c.add(Calendar.DAY_OF_YEAR, (semanaInicial-1)*7);
            dia = "" + c.get(Calendar.DAY_OF_MONTH);
            mes = formateadorMes.format(new Date(c.getTimeInMillis()));

            msg += dia + " de " + mes;

            // Adding 6 to the same Calendar gives the last day of the seven-day week, rolling into
            // the next month or year where needed.
            c.add(Calendar.DAY_OF_YEAR, 6);
            dia = " - " + c.get(Calendar.DAY_OF_MONTH);
            mes = formateadorMes.format(new Date(c.getTimeInMillis()));

            msg += dia + " de " + mes;
        }else{
            c = Calendar.getInstance();
            c.setTime(fechaPeriodo);
            c.add(Calendar.DAY_OF_YEAR, (semanaInicial-1)*7);
            c.add(Calendar.DAY_OF_YEAR, (semanaActual-semanaInicial)*7);
            dia = "" + c.get(Calendar.DAY_OF_MONTH);
            mes = formateadorMes.format(new Date(c.getTimeInMillis()));

            msg += dia + " de " + mes;

            c.add(Calendar.DAY_OF_YEAR, 6);
            dia = " - " + c.get(Calendar.DAY_OF_MONTH);
            mes = formateadorMes.format(new Date(c.getTimeInMillis()));

            msg += dia + " de " + mes;
        }

        return msg;
    }

    /**
     * Derives the 1-based pregnancy week from the whole days since fechaPeriodo. Example: 50 days
     * gives 50/7+1 = 8; 0 to 7 days give 1; 280 days or more give 40.
     */
    private int getSemanaActual(){
        Date dateactual = new Date();
        Calendar calendarAct = new GregorianCalendar();
        calendarAct.setTimeInMillis(dateactual.getTime());

        Calendar calendarStart = new GregorianCalendar();
        calendarStart.setTimeInMillis(fechaPeriodo.getTime());

        // Milliseconds from fechaPeriodo to the device's current time.
        long finalCalendar = calendarAct.getTime().getTime() - calendarStart.getTime().getTime();

        // floorDiv rounds down, so a partial day counts as no day, and a period date a few hours
        // ahead gives -1 rather than 0.
        int ramaSubDiesPeriode = (int) Math.floorDiv(finalCalendar, TimeUnit.DAYS.toMillis(1));
        // A fechaPeriodo in the future gives a negative count, which also maps to 40.
        if(ramaSubDiesPeriode >= 280 || ramaSubDiesPeriode < 0)
            ramaSubDiesPeriode = 40;
        else if(ramaSubDiesPeriode > 7)
            ramaSubDiesPeriode = (ramaSubDiesPeriode/7)+1;
        else
            ramaSubDiesPeriode = 1;

        // Every path gives a value in 1..40, as 8 to 279 days map to 2 to 40, the same range the
        // week arrows keep semanaActual in.
        return ramaSubDiesPeriode;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // relTotal is the root ScrollView found in onCreateView; the check skips the call if it
        // was never set.
        if(relTotal != null)
            AppUtils.unbindDrawables(relTotal);
    }


    /**
     * Orders Peso entries by semana, highest first, so week 39 sorts before week 0; equal weeks
     * compare as 0.
     */
    public class CustomPesoComparator implements Comparator<Peso> {

        @Override
        public int compare(Peso lhs, Peso rhs) {
            if (lhs.getSemana() > rhs.getSemana())
                return -1;
            else if(lhs.getSemana() < rhs.getSemana())
                return 1;
            else
                return 0;
        }

    }

    /**
     * Adds one week column of width qtt to layoutPuntos with a centred circle of qtt minus half of
     * qtt rounded down, e.g. 14 - 7 = 7 or 15 - 7 = 8 pixels.
     */
    private void addPoint(int qtt, int setmana){
        LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        LinearLayout.LayoutParams paramsLinia = new LinearLayout.LayoutParams(qtt, LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout layoutChild = (RelativeLayout)inflater.inflate(R.layout.fragment_controlmedico_mipeso_points, layoutPuntos, false);
        layoutChild.setLayoutParams(paramsLinia);

        int sizeCircle = qtt - (int)(qtt*0.5d);
        RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(sizeCircle, sizeCircle);
        paramsImg.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ImageView circle = (ImageView)layoutChild.findViewById(R.id.circle);
        circle.setLayoutParams(paramsImg);

        TextView textsemana = (TextView) layoutChild.findViewById(R.id.textsemana);

        // Only every fifth column is labelled, showing setmana - 1 to match the 0-based header:
        // columns 5, 10 and up to 40 read 4, 9 and up to 39, and the other labels are GONE.
        if(setmana%5 == 0){
            textsemana.setTypeface(mainActivity.getAppUtils().getTipoRegular());
            textsemana.setText("" + (setmana-1));
        }else{
            textsemana.setVisibility(View.GONE);
        }


        layoutPuntos.addView(layoutChild);
    }

    /**
     * Adds the bar for one week with width sizePuntos and 20% of that width as padding on each
     * side; startAllAnimationsLineas later sets its image and grows it.
     */
    private void addLinia(Peso peso, int setmana){
        ImageView linia = new ImageView(mainActivity);
        RelativeLayout.LayoutParams paramsLinia = new RelativeLayout.LayoutParams(sizePuntos, layoutLineas.getHeight());
        paramsLinia.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsLinia.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Overrides the height given to the constructor so every bar starts flat and grows from
        // the bottom.
        paramsLinia.height=0;

        linia.setPadding((int) (sizePuntos*0.2d),0, (int) (sizePuntos*0.2d),0);
        linia.setLayoutParams(paramsLinia);

        // Weeks without a weight get no image here; startAllAnimationsLineas, which runs right
        // after in makeLinies, sets the image of every bar.
        if(peso.getPeso() != 0){
            if(setmana == (semanaActual-1))
                linia.setImageResource(R.drawable.linia_peso_verda);
            else
                linia.setImageResource(R.drawable.linia_peso);
        }
        // layoutLineas is a LinearLayout, and the animation code reads these bars' params back as
        // LinearLayout.LayoutParams.
        layoutLineas.addView(linia);

    }

    //ANIMATIONS
    int qttOffsetGrafica = 0;
    int heightRealGrafica = 0;
    /**
     * Set only by the week arrows and cleared by startAllAnimationsLineas, so a week change cannot
     * start while bars are still moving.
     */
    private boolean animatingLinies = false;
    /**
     * Reused by every pass and cleared at its start, so the set plays only this pass's animators.
     */
    List<Animator> listAnimations = new ArrayList<>();
    /**
     * Updates every bar in one pass. A bar with a weight gets the green image if it is the viewed
     * week, otherwise the plain one, and animates to its scaled height when that differs from its
     * current one. A bar without a weight snaps to a short green stub for the viewed week, or to
     * 0.
     */
    private void startAllAnimationsLineas(){
        listAnimations.clear();
        AnimatorSet animation = new AnimatorSet();

        int animationCount = 0;
        for(int currentWeek=0; currentWeek<listPesos.size(); currentWeek++){
            ImageView lineaToAnimate;

            int pesoCurrent = listPesos.get(currentWeek).getPeso();
            if(pesoCurrent > 0){
                // Child index equals week index because makeLinies added one bar per entry in
                // order.
                lineaToAnimate = (ImageView)layoutLineas.getChildAt(currentWeek);

                if(currentWeek+1 == semanaActual)
                    lineaToAnimate.setImageResource(R.drawable.linia_peso_verda);
                else
                    lineaToAnimate.setImageResource(R.drawable.linia_peso);

                // Maps a weight linearly from the axis range onto the guide lines, measured from
                // the container bottom: offset 20, height 300, range 60 to 80 and 70 kg give 20 +
                // 300 * 10 / 20 = 170 pixels. Multiplying before dividing keeps the integer result
                // precise.
                int finalheight = qttOffsetGrafica + heightRealGrafica * (pesoCurrent - valorMinim) / (valorMaxim - valorMinim);
                // Bars already at their target height get no animator, so a week change mostly
                // just recolours bars.
                if(lineaToAnimate.getHeight() != finalheight) {
                    ValueAnimator heightAnimator = ValueAnimator.ofInt(lineaToAnimate.getHeight(), finalheight);
                    heightAnimator.setInterpolator(new DecelerateInterpolator());
                    heightAnimator.setDuration(500);
                    // Each animated bar starts 100 ms after the previous one, so the bars grow one
                    // after another in week order.
                    heightAnimator.setStartDelay(animationCount * 100);
                    animationCount++;
                    final int position = currentWeek;

                    heightAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });

                    heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Looks the bar up again by index on each frame and sets its height
                            // through its layout params; any exception, such as a missing child,
                            // is swallowed and that frame is skipped.
                            try{
                                int value = ((Integer) (animation.getAnimatedValue())).intValue();
                                ImageView lineaToUpdate = (ImageView)layoutLineas.getChildAt(position);
                                LinearLayout.LayoutParams paramsExpCol = (LinearLayout.LayoutParams) lineaToUpdate.getLayoutParams();
                                paramsExpCol.height = value;
                                lineaToUpdate.setLayoutParams(paramsExpCol);
                            }catch (Exception e){}

                        }
                    });

                    listAnimations.add(heightAnimator);
                }
            }else{
                //ANIM PETIT
                lineaToAnimate = (ImageView)layoutLineas.getChildAt(currentWeek);

                // Weeks without a weight change at once, without animation: the viewed week shows
                // a sizeLiniaVerdaPetita stub so it is still marked, and the others drop to 0.
                if(currentWeek+1 == semanaActual){
                    lineaToAnimate.setImageResource(R.drawable.linia_peso_verda);
                    LinearLayout.LayoutParams paramsLinia = (LinearLayout.LayoutParams) lineaToAnimate.getLayoutParams();
                    paramsLinia.height = sizeLiniaVerdaPetita;
                    lineaToAnimate.setLayoutParams(paramsLinia);
                }else{
                    lineaToAnimate.setImageResource(R.drawable.linia_peso);
                    LinearLayout.LayoutParams paramsLinia = (LinearLayout.LayoutParams) lineaToAnimate.getLayoutParams();
                    paramsLinia.height = 0;
                    lineaToAnimate.setLayoutParams(paramsLinia);
                }
            }
        }

        // playTogether starts all animators at once and their start delays produce the cascade;
        // the end listener then clears animatingLinies so the arrows work again.
        if(listAnimations != null && listAnimations.size() > 0) {
            animation.playTogether(listAnimations);
            animation.start();
            animation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animatingLinies = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }else {
            // With nothing to animate no end callback would come, so the arrows are released here
            // at once.
            animatingLinies = false;
        }
    }
}
