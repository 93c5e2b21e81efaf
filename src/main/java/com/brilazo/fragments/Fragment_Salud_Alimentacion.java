/*
 * Shows nutrition guidance split across three trimester tabs, with a sliding detail panel for each
 * entry. onCreateView looks up the views, loads thirteen fixed entries from string resources into
 * listAlimentacion, sizes the tab row from the screen width and fills the list for trimester 1. A
 * tab tap goes through initColorsAndTypes, which animates the selection bar away from the tab
 * recorded in numFragment, rebuilds the list for the new trimester and restyles the three tabs.
 * Tapping a row slides the list partly left while the detail panel slides in from the right, and
 * the back control reverses this. The shared animatingDetall flag keeps row and back taps from
 * starting a new slide while one is running.
 */
package com.brilazo.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brilazo.heroembarazo.MainActivity;
import com.brilazo.heroembarazo.R;
import com.brilazo.pack.Alimentacion;
import com.brilazo.pack.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Salud_Alimentacion extends Fragment{

    View view;
    MainActivity mainActivity;

    RelativeLayout relTotal;
    RelativeLayout relselectinfo;
    LinearLayout layoutInflate;

    TextView primerTrimestre;
    TextView segundoTrimestre;
    TextView tercerTrimestre;

    private boolean isVisible = false;
    /**
     * Divisor for the tab width in makeTamanys, so each of the three tabs and the selection bar
     * get a third of the screen width.
     */
    int numButtons = 3;

    /**
     * Trimester tab currently shown, 1 to 3. It starts at 1 to match the omplirInfo(1) call in
     * onCreateView, and moveBarraToDesti reads it as the bar's starting tab.
     */
    int numFragment = 1;

    RelativeLayout relContent;
    RelativeLayout relDescripcio;
    TextView titdescripcio;
    TextView textdescripcio;
    ScrollView scrolldescricio;
    ScrollView scroll;
    TextView texttit;
    ImageView barraselected;

    private List<String> titulos = new ArrayList<>();
    /**
     * Every entry for all trimesters, filled once by getAlimentacion. omplirInfo filters it by
     * trimester, and list order is display order.
     */
    private List<Alimentacion> listAlimentacion = new ArrayList<>();
    RelativeLayout btnatras;
    /**
     * True from the start of a detail slide until its onAnimationEnd runs. Row and back taps are
     * ignored while it is set, so two slides never overlap.
     */
    private boolean animatingDetall = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_salud_alimentacion, container, false);
        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // MainActivity. Every later step relies on this reference for fonts, tracking and the
        // database.
        mainActivity = (MainActivity) getActivity();
        mainActivity.setNumFragment(17);
        mainActivity.comparteFacebook(false);
        mainActivity.setVisibilityBarraButtons();
        mainActivity.trackPage("Alimentaci\u00f3n");

        relTotal = (RelativeLayout) view.findViewById(R.id.relsaludlimentacion);
        relselectinfo = (RelativeLayout) view.findViewById(R.id.relselectinfo);
        layoutInflate = (LinearLayout) view.findViewById(R.id.layouttoinflate);
        scroll = (ScrollView) view.findViewById(R.id.scroll);
        relContent = (RelativeLayout) view.findViewById(R.id.relcontent);
        relDescripcio = (RelativeLayout) view.findViewById(R.id.reldescripcio);
        scrolldescricio = (ScrollView) view.findViewById(R.id.scrolldescricio);
        btnatras = (RelativeLayout) view.findViewById(R.id.btnatras);
        btnatras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes null because the close branch of showCloseDetall never reads the entry.
                // The guard drops taps made while a slide is still running.
                if(!animatingDetall) {
                    showCloseDetall(null, false);
                }
            }
        });

        // If the returned list is empty, titulos.get(0) below throws IndexOutOfBoundsException.
        titulos = mainActivity.getDatabaseNova().getAlimentacionTitulos();

        // Must run before omplirInfo(1), which only shows entries already in listAlimentacion. It
        // calls getString, which needs the fragment attached, as it is during onCreateView.
        getAlimentacion();

        titdescripcio = (TextView) view.findViewById(R.id.titdescripcio);
        titdescripcio.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
        textdescripcio = (TextView) view.findViewById(R.id.textdescripcio);
        textdescripcio.setTypeface(mainActivity.getAppUtils().getTipoRegular());

        texttit = (TextView) view.findViewById(R.id.texttit);
        texttit.setTypeface(mainActivity.getAppUtils().getTipoRegular());
        // omplirInfo(1) near the end of this method sets texttit again from a string resource, so
        // this database title is what shows only until then.
        texttit.setText(Html.fromHtml(titulos.get(0)));


        primerTrimestre = (TextView) view.findViewById(R.id.btn_primer);
        primerTrimestre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab already shown does nothing. This also keeps moveBarraToDesti
                // from being called with the same origin and destination.
                if(numFragment != 1) {
                    initColorsAndTypes(1);
                }
            }
        });

        segundoTrimestre = (TextView) view.findViewById(R.id.btn_segon);
        segundoTrimestre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(numFragment != 2) {
                    initColorsAndTypes(2);
                }

            }
        });

        tercerTrimestre = (TextView) view.findViewById(R.id.btn_tercer);
        tercerTrimestre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(numFragment != 3) {
                    initColorsAndTypes(3);
                }
            }
        });

        barraselected = (ImageView) view.findViewById(R.id.barraselected);
        // Sizes the tabs and the bar from the screen width, so the bar spans exactly one tab.
        makeTamanys();

        // Shows trimester 1 to match the initial numFragment value of 1.
        omplirInfo(1);

        return view;
    }

    /**
     * Builds a fixed set of 13 entries, each with id i: indices 0 to 4 belong to trimester 1, 5 to
     * 9 to trimester 2 and 10 to 12 to trimester 3. Titles and descriptions come from string
     * resources, so they follow the device locale.
     */
    private void getAlimentacion() {
        for(int i = 0; i < 13; ++i) {
            switch (i) {
                case 0:
                    listAlimentacion.add(new Alimentacion(i, 1,
                            getString(R.string.miembarazo_salud_alimentacion_1ertrimestre_detalle_1_titulo),
                            getString(R.string.miembarazo_salud_alimentacion_1ertrimestre_detalle_1_descripcion)));
                    break;
                case 1:
                    listAlimentacion.add(new Alimentacion(i, 1,
                            getString(R.string.miembarazo_salud_alimentacion_1ertrimestre_detalle_2_titulo),
                            getString(R.string.miembarazo_salud_alimentacion_1ertrimestre_detalle_2_descripcion)));
                    break;
                case 2:
                    listAlimentacion.add(new Alimentacion(i, 1,
                            getString(R.string.miembarazo_salud_alimentacion_1ertrimestre_detalle_3_titulo),
                            getString(R.string.miembarazo_salud_alimentacion_1ertrimestre_detalle_3_descripcion)));
                    break;
                case 3:
                    listAlimentacion.add(new Alimentacion(i, 1,
                            getString(R.string.miembarazo_salud_alimentacion_1ertrimestre_detalle_4_titulo),
                            getString(R.string.miembarazo_salud_alimentacion_1ertrimestre_detalle_4_descripcion)));
                    break;
                case 4:
                    listAlimentacion.add(new Alimentacion(i, 1,
                            getString(R.string.miembarazo_salud_alimentacion_1ertrimestre_detalle_5_titulo),
                            getString(R.string.miembarazo_salud_alimentacion_1ertrimestre_detalle_5_descripcion)));
                    break;
                case 5:
                    listAlimentacion.add(new Alimentacion(i, 2,
                            getString(R.string.miembarazo_salud_alimentacion_2ertrimestre_detalle_6_titulo),
                            getString(R.string.miembarazo_salud_alimentacion_2ertrimestre_detalle_6_descripcion)));
                    break;
                case 6:
                    listAlimentacion.add(new Alimentacion(i, 2,
                            getString(R.string.miembarazo_salud_alimentacion_2ertrimestre_detalle_7_titulo),
                            getString(R.string.miembarazo_salud_alimentacion_2ertrimestre_detalle_7_descripcion)));
                    break;
                case 7:
                    listAlimentacion.add(new Alimentacion(i, 2,
                            getString(R.string.miembarazo_salud_alimentacion_2ertrimestre_detalle_8_titulo),
                            getString(R.string.miembarazo_salud_alimentacion_2ertrimestre_detalle_8_descripcion)));
                    break;
                case 8:
                    listAlimentacion.add(new Alimentacion(i, 2,
                            getString(R.string.miembarazo_salud_alimentacion_2ertrimestre_detalle_9_titulo),
                            getString(R.string.miembarazo_salud_alimentacion_2ertrimestre_detalle_9_descripcion)));
                    break;
                case 9:
                    listAlimentacion.add(new Alimentacion(i, 2,
                            getString(R.string.miembarazo_salud_alimentacion_2ertrimestre_detalle_10_titulo),
                            getString(R.string.miembarazo_salud_alimentacion_2ertrimestre_detalle_10_descripcion)));
                    break;
                case 10:
                    listAlimentacion.add(new Alimentacion(i, 3,
                            getString(R.string.miembarazo_salud_alimentacion_3ertrimestre_detalle_11_titulo),
                            getString(R.string.miembarazo_salud_alimentacion_3ertrimestre_detalle_11_descripcion)));
                    break;
                case 11:
                    listAlimentacion.add(new Alimentacion(i, 3,
                            getString(R.string.miembarazo_salud_alimentacion_3ertrimestre_detalle_12_titulo),
                            getString(R.string.miembarazo_salud_alimentacion_3ertrimestre_detalle_12_descripcion)));
                    break;
                case 12:
                    listAlimentacion.add(new Alimentacion(i, 3,
                            getString(R.string.miembarazo_salud_alimentacion_3ertrimestre_detalle_13_titulo),
                            getString(R.string.miembarazo_salud_alimentacion_3ertrimestre_detalle_13_descripcion)));
                    break;
            }
        }

    }

    /**
     * Replaces the heading and the row list with the given trimester's content. The switch default
     * covers 1 and any other value, but rows match trimestre exactly, so for example 4 would show
     * the first-trimester heading with no rows.
     */
    private void omplirInfo(int trimestre) {
        // Resets the scroll so a newly chosen trimester starts at its top instead of at the
        // previous tab's offset.
        scroll.scrollTo(0, 0);

        switch (trimestre) {
            default:
                texttit.setText(Html.fromHtml(getString(R.string.miembarazo_salud_alimentacion_1ertrimestre_text)));
                break;
            case 2:
                texttit.setText(Html.fromHtml(getString(R.string.miembarazo_salud_alimentacion_2dotrimestre_text)));
                break;
            case 3:
                texttit.setText(Html.fromHtml(getString(R.string.miembarazo_salud_alimentacion_3ertrimestre_text)));
                break;
        }

        // Clears the previous trimester's rows so switching tabs does not stack lists.
        layoutInflate.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //obtenin info
        for (final Alimentacion alimentacion : listAlimentacion) {
            if(alimentacion.getTrimestre() == trimestre) {
                // Inflating with attachToRoot false lets the row take layout params from
                // layoutInflate without adding it yet. It is then added once its title is set.
                RelativeLayout probLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_salud_alimentacion_item, layoutInflate, false);

                //titulo de los datos que ponemos
                TextView text = (TextView) probLayout.findViewById(R.id.titalimentacion);
                text.setTypeface(mainActivity.getAppUtils().getTipoRegular());
                text.setText(alimentacion.getTitulo());

                //agregamos a la vista
                layoutInflate.addView(probLayout);

                // The listener captures this loop's final alimentacion, so each row opens its own
                // entry.
                probLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!animatingDetall) {
                            showCloseDetall(alimentacion, true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Each tab and the bar get screenWidth / numButtons pixels, using integer division; for a 1080
     * px screen that is 360, and for 1081 px the extra pixel is dropped.
     */
    private  void makeTamanys(){
        int tamany = (AppUtils.screenWidth) / numButtons;

        int aux = 0;
        // Only TextView children are sized, and aux counts them. The loop ends as soon as two
        // TextView children have been sized.
        for (int i = 0; i < relselectinfo.getChildCount(); i++) {
            final View view = relselectinfo.getChildAt(i);

            if (view instanceof TextView) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                params.width = tamany;
                view.setLayoutParams(params);
                aux = aux + 1;
            }

            // The bar is sized on the first pass, whatever kind of view child 0 is.
            if(i == 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) barraselected.getLayoutParams();
                params.width = tamany;
                barraselected.setLayoutParams(params);
            }

            if(aux == 2) {
                break;
            }
        }
    }

    /**
     * Switches to trimester trimestre. moveBarraToDesti reads numFragment as the tab being left,
     * so numFragment must be updated only after that call. Updating it earlier would make the bar
     * start from the destination tab.
     */
    private void initColorsAndTypes(int trimestre){
        moveBarraToDesti(trimestre);
        // Called after moveBarraToDesti, and before numFragment changes, to rebuild the rows and
        // heading for the new trimester.
        omplirInfo(trimestre);

        // The chosen tab gets the semi-bold font and the first color; the other two get the
        // regular font and the second color. Any value other than 1 to 3 leaves the styles
        // unchanged.
        switch (trimestre){
            case 1:
                primerTrimestre.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
                primerTrimestre.setTextColor(Color.argb(255, 139, 189, 98));
                segundoTrimestre.setTypeface(mainActivity.getAppUtils().getTipoRegular());
                segundoTrimestre.setTextColor(Color.argb(255, 130, 130, 130));
                tercerTrimestre.setTypeface(mainActivity.getAppUtils().getTipoRegular());
                tercerTrimestre.setTextColor(Color.argb(255, 130, 130, 130));
                break;
            case 2:
                segundoTrimestre.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
                segundoTrimestre.setTextColor(Color.argb(255, 139, 189, 98));
                primerTrimestre.setTypeface(mainActivity.getAppUtils().getTipoRegular());
                primerTrimestre.setTextColor(Color.argb(255, 130, 130, 130));
                tercerTrimestre.setTypeface(mainActivity.getAppUtils().getTipoRegular());
                tercerTrimestre.setTextColor(Color.argb(255, 130, 130, 130));
                break;
            case 3:
                tercerTrimestre.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
                tercerTrimestre.setTextColor(Color.argb(255, 139, 189, 98));
                segundoTrimestre.setTypeface(mainActivity.getAppUtils().getTipoRegular());
                segundoTrimestre.setTextColor(Color.argb(255, 130, 130, 130));
                primerTrimestre.setTypeface(mainActivity.getAppUtils().getTipoRegular());
                primerTrimestre.setTextColor(Color.argb(255, 130, 130, 130));
                break;

            default:
                break;
        }

        // This also feeds the tab click guards, so a later tap on this tab is ignored.
        numFragment = trimestre;

    }

    /**
     * Animates barraselected's translationX from the origin tab's left edge (valor) to a value
     * chosen from the destination tab's left edge. With tab lefts at 0, 360 and 720, going from 2
     * to 3 animates 360 to 720, and going from 3 to 2 animates 720 to 360.
     */
    private void moveBarraToDesti(int desti){
        int valor = 0;
        int qttTranslate = 0;

        // From tab 1, valor stays 0, so the bar starts from no offset. If desti equals
        // numFragment, qttTranslate stays 0; the click guards avoid that case.
        switch (numFragment) {
            case 1:

                switch (desti){
                    case 2:
                        qttTranslate = segundoTrimestre.getLeft();
                        break;

                    case 3:
                        qttTranslate = tercerTrimestre.getLeft();
                        break;
                }

                break;

            case 2:
                valor = segundoTrimestre.getLeft();
                switch (desti){
                    case 1:
                        qttTranslate = primerTrimestre.getLeft();
                        break;

                    case 3:
                        qttTranslate = tercerTrimestre.getLeft();
                        break;
                }

                break;

            case 3:
                valor = tercerTrimestre.getLeft();
                switch (desti){
                    case 1:
                        // From tab 3 to tab 1 the end value is the negated left edge of the first
                        // tab; with that edge at 0 the bar ends at no offset, the same as going
                        // from 2 to 1.
                        qttTranslate = - primerTrimestre.getLeft();
                        break;

                    case 2:
                        qttTranslate = segundoTrimestre.getLeft();
                        break;
                }

                break;
        }

        // Logs the start and end translation values under the "Barra" tag.
        Log.v("Barra","origen= " + valor);
        Log.v("Barra","QttTranslate= " + qttTranslate);

        ObjectAnimator animation = ObjectAnimator.ofFloat(barraselected, "translationX", valor, qttTranslate).setDuration(500);
        animation.setInterpolator(new LinearInterpolator());
        // This later setDuration call replaces the 500 ms set above, so the bar moves in 300 ms at
        // a constant rate.
        animation.setDuration(300);
        animation.start();
    }


    /**
     * With show true, alimentacion must be non-null, since its title and description are read.
     * With show false it is never read, which is why the back control passes null.
     */
    private void showCloseDetall(final Alimentacion alimentacion, final boolean show) {
        // Set before either branch starts its animation and cleared only in that branch's
        // onAnimationEnd. If the animation never ends, row and back taps stay ignored.
        animatingDetall = true;

        if(show) {
            mainActivity.trackPage("Alimentaci\ufffdn detalle");
            // Resets the detail scroll so each opened entry starts at its top, not at the last
            // entry's offset.
            scrolldescricio.scrollTo(0, 0);
            titdescripcio.setText(alimentacion.getTitulo());
            // The description is parsed as HTML, while the title is set as plain text.
            textdescripcio.setText(Html.fromHtml(alimentacion.getDescripcion()));

            // Moves the list left by 30% of its width, truncated to int. At a width of 1000 px it
            // ends at -300 while the panel below moves from 1000 to 0, both over 300 ms.
            ObjectAnimator firstAnimation = ObjectAnimator.ofFloat(relContent, "translationX", 0, -((int) (relContent.getWidth() * 0.3))).setDuration(300L);
            firstAnimation.setInterpolator(new LinearInterpolator());

            ObjectAnimator secondAnimation = ObjectAnimator.ofFloat(relDescripcio, "translationX", relContent.getWidth(), 0).setDuration(300L);
            secondAnimation.setInterpolator(new LinearInterpolator());

            AnimatorSet animSetXY = new AnimatorSet();
            // play(...).with(...) runs both slides together, so the panel covers the list as it
            // shifts.
            animSetXY.play(firstAnimation).with(secondAnimation);
            animSetXY.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The panel is made visible at the start so it is seen while sliding in, and
                    // it is hidden again only when the close slide ends.
                    relDescripcio.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animatingDetall = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animSetXY.start();

        } else {
            // Normal detall - do below animation to slide in to the right
            ObjectAnimator firstAnimation = ObjectAnimator.ofFloat(relContent, "translationX", -((int) (relContent.getWidth() * 0.3)), 0).setDuration(300L);
            firstAnimation.setInterpolator(new LinearInterpolator());

            ObjectAnimator secondAnimation = ObjectAnimator.ofFloat(relDescripcio, "translationX", 0, relContent.getWidth()).setDuration(300L);
            secondAnimation.setInterpolator(new LinearInterpolator());

            AnimatorSet animSetXY = new AnimatorSet();
            animSetXY.play(firstAnimation).with(secondAnimation);
            animSetXY.start();
            animSetXY.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hiding the panel after it is off-screen removes it from layout. Clearing the
                    // flag lets rows open again.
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

        }
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // relTotal is set only in onCreateView, so the null check covers a view that was never
        // created.
        if (relTotal != null) {

            // Releases drawables held by the root layout's view tree when the view is torn down.
            AppUtils.unbindDrawables(relTotal);

        }
    }

}
