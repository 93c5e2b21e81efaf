/*
 * Shows a week-by-week pregnancy screen. It takes the period date from the stored profile, works
 * out the current week, and fills labels, a photo, three text tabs and a three-page detail pager
 * for that week. Arrow buttons let the user step through weeks 1 to 40. semanaActual is the shared
 * state that every resource lookup switches on, while semanaInicial stays fixed at the computed
 * week and only decides whether the "days into week" line shows. Views are bound in onCreateView,
 * tab sizing and the first tab load wait for the first global layout, and each arrow click runs
 * loadDataNovaSetmana to refresh everything for the new week. The detail popup and its pager
 * belong to the activity's layout, so the fragment hides the popup both when it is created and in
 * onDestroyView.
 */
package com.brilazo.fragments;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.brilazo.adapters.SemanaASemanaPagerAdapter;
import com.brilazo.extendedviews.CircularImageView;
import com.brilazo.heroembarazo.MainActivity;
import com.brilazo.heroembarazo.R;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.Perfil;
import com.brilazo.pack.Semana;
import com.brilazo.pack.SemanaExtra;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Its state lives in instance fields shared by the anonymous click and layout listeners; Android
 * runs those callbacks on the main thread, so they never overlap one another.
 */
public class Fragment_MiEmbarazo_SemanaASemana extends Fragment {

    /**
     * Root of the inflated fragment layout; every lookup of a fragment-owned view goes through it,
     * and onCreateView returns it.
     */
    View view;
    /**
     * Set by casting the host activity in onCreateView. It supplies fonts, strings, the database,
     * the profile and the popup views that sit outside this fragment's layout.
     */
    MainActivity mainActivity;
    TextView numsemana, periodosemana, textoquedan, textpeso, texttamano, textinfo, btn_consejos, btn_tubebe, btn_tuparto, tipotamano;
    TabLayout info_pager_indicator;
    ImageView barraselected;
    /**
     * relTotal is the layout root the one-shot layout listener attaches to, and relselectinfo
     * holds the three tab labels. popupdetalle is found on the activity, not on view.
     */
    RelativeLayout relTotal, relselectinfo, popupdetalle;

    CircularImageView fotobaby;

    ImageView btnPreviosWeek, btnNextWeek;

    /**
     * Parsed from the profile strings. fechaPeriodo is the base of every week and date-range
     * calculation, and a null value here sends the user to the profile screen instead.
     */
    Date fechaPeriodo, fechaParto;
    Perfil perfil;

    /**
     * Week computed once from today by getSemanaActual, in the range 1 to 40. The "days into week"
     * line is only shown while semanaActual equals it.
     */
    private int semanaInicial = 1;
    /**
     * Week currently browsed, kept between 1 and 40 by the arrow handlers. The labels show it
     * minus one, so a value of 3 is displayed as SEMANA 2.
     */
    private int semanaActual = 1;
    /**
     * Parses the profile dates as eight digits: year, month, day. A profile string in any other
     * shape ends in the ParseException path.
     */
    SimpleDateFormat formateador = new SimpleDateFormat("yyyyMMdd", new Locale("es", "ES"));
    /**
     * Formats only the full month name in Spanish, for the range text built by getPeriodoSemana.
     */
    SimpleDateFormat formateadorMes = new SimpleDateFormat("MMMM", new Locale("es", "ES"));

    /**
     * Replaced by the database result in onCreateView. If that load throws, it stays this empty
     * list, and the size check before textinfo is filled skips the text.
     */
    List<Semana> listSemanas = new ArrayList<Semana>();

    /**
     * Full table of 120 entries, three per week for weeks 1 to 40, appended by crearDatosExtra.
     */
    List<SemanaExtra> listSemanasExtra = new ArrayList<SemanaExtra>();
    /**
     * Holds at most three entries for the browsed week. The same list object is handed to every
     * SemanaASemanaPagerAdapter created here, and it is cleared and refilled on each week change.
     */
    List<SemanaExtra> listSemanasExtraSelected = new ArrayList<SemanaExtra>();

    /**
     * Set and cleared inside the same arrow handler, so it only blocks a second step starting
     * while loadDataNovaSetmana is still running.
     */
    private boolean loadingSemana = false;
    /**
     * One-shot flag for the global layout listener. It does not track whether the fragment is
     * visible on screen.
     */
    private boolean isVisible = false;

    /**
     * Selected text tab: 1 for btn_tubebe, 2 for btn_tuparto, 3 for btn_consejos. moveBarraToDesti
     * reads the old value before initColorsAndTypes overwrites it.
     */
    int numInfo = 1;

    /**
     * Container of the hands, feet and size buttons. It is hidden while semanaActual is 1, because
     * no SemanaExtra entry matches that week.
     */
    LinearLayout relselectinfoextra;

    /**
     * Pager inside the activity's popup. Its adapter is replaced on every week change by
     * initDatosSemanaExtra.
     */
    ViewPager info_pager;
    private SemanaASemanaPagerAdapter semanaAdapterInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("REVISION 1", "On semana a semana fragment");
        view = inflater.inflate(R.layout.fragment_miembarazo_semanaasemana_nou, container, false);

        mainActivity = (MainActivity) getActivity();
        mainActivity.setNumFragment(5);
        mainActivity.comparteFacebook(false);
        mainActivity.setVisibilityBarraButtons();

        mainActivity.trackPage("Semana a semana");

        // crearDatosExtra must run after mainActivity is set, because it calls getString on it. It
        // must also run before initDatosSemanaExtra, which filters the table it builds.
        crearDatosExtra();

        relTotal = (RelativeLayout) view.findViewById(R.id.relmiembarazosemanaasemana);
        relselectinfo = (RelativeLayout) view.findViewById(R.id.relselectinfo);
        barraselected = (ImageView) view.findViewById(R.id.barraselected);
        relselectinfoextra = (LinearLayout) view.findViewById(R.id.relselectinfoextra);

        // Looked up on the activity rather than on view. It starts hidden, so the pager popup
        // appears only through the three detail buttons.
        popupdetalle = (RelativeLayout) mainActivity.findViewById(R.id.popupdetalle);
        popupdetalle.setVisibility(View.INVISIBLE);

        info_pager = (ViewPager) mainActivity.findViewById(R.id.info_pager);
        // Turning off clipping, together with the 60-pixel side padding, lets the edges of the
        // neighbouring pages show beside the current one. setPageMargin then keeps 60 pixels
        // between pages. All these values are raw pixels.
        info_pager.setClipToPadding(false);
        // Keeps one page on each side alive. With at most three pages, that covers both neighbours
        // of the middle page.
        info_pager.setOffscreenPageLimit(1);
        info_pager.setPadding(60, 0, 60, 0);
        info_pager.setPageMargin(60);

        info_pager_indicator = (TabLayout) mainActivity.findViewById(R.id.info_pager_indicator);

        // First adapter over the still-empty selected list. The real pages arrive once
        // initDatosSemanaExtra runs from the layout listener.
        semanaAdapterInfo = new SemanaASemanaPagerAdapter(mainActivity, listSemanasExtraSelected);
        info_pager.setAdapter(semanaAdapterInfo);

        // Passing true for autoRefresh makes the TabLayout rebuild its tabs whenever the pager's
        // adapter changes, so the page dots follow each new adapter.
        info_pager_indicator.setupWithViewPager(info_pager, true);

        ImageView closepopup = (ImageView) mainActivity.findViewById(R.id.closepopup);
        // INVISIBLE hides the popup but keeps its layout space. onDestroyView uses GONE instead.
        closepopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupdetalle.setVisibility(View.INVISIBLE);
            }
        });

        ((TextView) view.findViewById(R.id.titmanos)).setTypeface(mainActivity.getAppUtils().getTipoRegular());
        ((TextView) view.findViewById(R.id.titpies)).setTypeface(mainActivity.getAppUtils().getTipoRegular());
        ((TextView) view.findViewById(R.id.tittamanos)).setTypeface(mainActivity.getAppUtils().getTipoRegular());

        ((RelativeLayout) view.findViewById(R.id.btn_manos)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 is the hands entry, because initDatosSemanaExtra copies each week's
                // entries in table order 0, 1, 2. Passing false jumps to the page without a scroll
                // animation before the popup shows.
                info_pager.setCurrentItem(0, false);
                popupdetalle.setVisibility(View.VISIBLE);
            }
        });

        ((RelativeLayout) view.findViewById(R.id.btn_pies)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 1 is the feet entry of the browsed week.
                info_pager.setCurrentItem(1, false);
                popupdetalle.setVisibility(View.VISIBLE);
            }
        });

        ((RelativeLayout) view.findViewById(R.id.btn_tamano)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 2 is the size entry of the browsed week.
                info_pager.setCurrentItem(2, false);
                popupdetalle.setVisibility(View.VISIBLE);
            }
        });

        // With a null profile nothing below runs, and the screen keeps only the layout defaults
        // and the listeners set above.
        perfil = mainActivity.getAppUtils().getPerfil();
        if (perfil != null) {

            // Both dates share one try. If either parse fails, fechaPeriodo is set to null, even
            // when it had parsed, and the user is redirected to the profile screen.
            try {
                fechaPeriodo = formateador.parse(perfil.getFechaPeriodo());
                fechaParto = formateador.parse(perfil.getFechaParto());
            } catch (ParseException ex) {
                fechaPeriodo = null;
            }

            if (fechaPeriodo != null) {

                try {
                    // On failure the stack trace is printed and listSemanas keeps its initial
                    // empty list.
                    listSemanas = mainActivity.getDatabaseNova().getSemanas();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                // semanaInicial is computed from today only here. semanaActual starts equal to it
                // and then moves with the arrows.
                semanaInicial = getSemanaActual();
                semanaActual = semanaInicial;

                ((TextView) view.findViewById(R.id.titpeso)).setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
                ((TextView) view.findViewById(R.id.tittamano)).setTypeface(mainActivity.getAppUtils().getTipoSemiBold());

                fotobaby = (CircularImageView) view.findViewById(R.id.fotobaby);
                try {
                    // Any error while setting the photo is caught here, so the rest of the screen
                    // is still filled. The view then keeps whatever image the layout gave it.
                    fotobaby.setImageResource(getResourcePerSemana());

                } catch (OutOfMemoryError ex) {
                } catch (Exception ex) {
                }

                tipotamano = (TextView) view.findViewById(R.id.tipotamano);
                tipotamano.setTypeface(mainActivity.getAppUtils().getTipoRegular());

                // The test is true for semanaActual 1 to 20 and false for 21 to 40.
                // loadDataNovaSetmana repeats it, so any change must go in both places.
                if ((semanaActual - 1) < 20)
                    tipotamano.setText(mainActivity.getString(R.string.miembarazo_miembarazo_tamanotrasero));
                else
                    tipotamano.setText(mainActivity.getString(R.string.miembarazo_miembarazo_tamanotalones));


                textpeso = (TextView) view.findViewById(R.id.textpeso);
                textpeso.setTypeface(mainActivity.getAppUtils().getTipoRegular());
                // getTuBebePesoIdResource returns a string resource id, so setText(int) loads that
                // string.
                textpeso.setText(getTuBebePesoIdResource());

                texttamano = (TextView) view.findViewById(R.id.texttamano);
                texttamano.setTypeface(mainActivity.getAppUtils().getTipoRegular());
                texttamano.setText(getTuBebetamanoIdResource());

                textoquedan = (TextView) view.findViewById(R.id.textoquedan);
                textoquedan.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
                // Days into the current week. This line is shown only next to the starting week.
                Long quedan = getTextQuedan();

                // quedan is a Long and is unboxed for both comparisons. With semanaInicial 11 and
                // quedan 3, the text reads "Semana 10 y 3 días"; with quedan 1 it uses the
                // singular "día".
                if (quedan != 0) {
                    textoquedan.setText("Semana " + (semanaInicial - 1) + " y " + quedan + ((quedan == 1) ? " día" : " días"));
                } else {
                    textoquedan.setText("Semana " + (semanaInicial - 1));
                }

                numsemana = (TextView) view.findViewById(R.id.numsemana);
                numsemana.setTypeface(mainActivity.getAppUtils().getTipoBold());
                // Shows the week minus one, so a computed semanaInicial of 3 appears as SEMANA 2.
                numsemana.setText("SEMANA " + (semanaInicial - 1));

                periodosemana = (TextView) view.findViewById(R.id.semanaperiodo);
                periodosemana.setTypeface(mainActivity.getAppUtils().getTipoRegular());
                // getPeriodoSemana dereferences fechaPeriodo, which this branch guarantees is not
                // null.
                periodosemana.setText(getPeriodoSemana());

                btnPreviosWeek = (ImageView) view.findViewById(R.id.btnPreviosWeek);
                // btnNextWeek is assigned further down, but before any click can happen, so this
                // listener finds it set when it runs.
                btnPreviosWeek.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stepping back is allowed only above week 1 and while no other step is in
                        // progress.
                        if (semanaActual > 1 && !loadingSemana) {
                            loadingSemana = true;
                            semanaActual--;
                            // loadDataNovaSetmana reads semanaActual, so the decrement must come
                            // first.
                            loadDataNovaSetmana();

                            // Reaching week 1 hides the back arrow and the detail buttons, because
                            // week 1 has no SemanaExtra entries to show.
                            if (semanaActual == 1) {
                                relselectinfoextra.setVisibility(View.INVISIBLE);
                                btnPreviosWeek.setVisibility(View.INVISIBLE);
                                btnNextWeek.setVisibility(View.VISIBLE);
                            } else if (semanaActual < 40) {
                                btnPreviosWeek.setVisibility(View.VISIBLE);
                                btnNextWeek.setVisibility(View.VISIBLE);
                            } else if (semanaActual == 40) {
                                btnPreviosWeek.setVisibility(View.VISIBLE);
                                btnNextWeek.setVisibility(View.INVISIBLE);
                            }
                            // Cleared only after the refresh and the arrow updates are done.
                            loadingSemana = false;
                        }
                    }
                });

                btnNextWeek = (ImageView) view.findViewById(R.id.btnNextWeek);
                btnNextWeek.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stepping forward is allowed only below week 40, so semanaActual never
                        // goes past 40.
                        if (semanaActual < 40 && !loadingSemana) {
                            loadingSemana = true;
                            semanaActual++;
                            loadDataNovaSetmana();
                            // Any forward step lands on week 2 to 40, where entries exist, so the
                            // detail buttons are shown without a check.
                            relselectinfoextra.setVisibility(View.VISIBLE);

                            // The same three-way arrow rule is used on creation and in both
                            // handlers: hide back at week 1, hide next at week 40, show both in
                            // between.
                            if (semanaActual == 1) {
                                btnPreviosWeek.setVisibility(View.INVISIBLE);
                                btnNextWeek.setVisibility(View.VISIBLE);
                            } else if (semanaActual < 40) {
                                btnPreviosWeek.setVisibility(View.VISIBLE);
                                btnNextWeek.setVisibility(View.VISIBLE);
                            } else if (semanaActual == 40) {
                                btnPreviosWeek.setVisibility(View.VISIBLE);
                                btnNextWeek.setVisibility(View.INVISIBLE);
                            }
                            loadingSemana = false;
                        }
                    }
                });

                // Initial arrow state for the computed week, following the same rule as the
                // handlers. Outside week 1, relselectinfoextra keeps its visibility from the
                // layout.
                if (semanaActual == 1) {
                    relselectinfoextra.setVisibility(View.INVISIBLE);
                    btnPreviosWeek.setVisibility(View.INVISIBLE);
                    btnNextWeek.setVisibility(View.VISIBLE);
                } else if (semanaActual < 40) {
                    btnPreviosWeek.setVisibility(View.VISIBLE);
                    btnNextWeek.setVisibility(View.VISIBLE);
                } else if (semanaActual == 40) {
                    btnPreviosWeek.setVisibility(View.VISIBLE);
                    btnNextWeek.setVisibility(View.INVISIBLE);
                }

                btn_tubebe = (TextView) view.findViewById(R.id.btn_tubebe);
                btn_tubebe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking the tab that is already selected does nothing, so the bar is
                        // not animated and the text is not reloaded.
                        if (numInfo != 1) {
                            initColorsAndTypes(1);
                        }
                    }
                });

                btn_tuparto = (TextView) view.findViewById(R.id.btn_tuparto);
                btn_tuparto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (numInfo != 2) {
                            initColorsAndTypes(2);
                        }
                    }
                });

                btn_consejos = (TextView) view.findViewById(R.id.btn_consejos);
                btn_consejos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (numInfo != 3) {
                            initColorsAndTypes(3);
                        }
                    }
                });

                // Must be bound before the layout listener fires, because initColorsAndTypes
                // writes into it.
                textinfo = (TextView) view.findViewById(R.id.text_content);
                textinfo.setTypeface(mainActivity.getAppUtils().getTipoRegular());

                // The lookup needs at least semanaActual entries in listSemanas. Soon after, this
                // text is replaced by tab 1's text when the layout listener runs.
                if (listSemanas != null && listSemanas.size() > 0)
                    textinfo.setText(listSemanas.get(semanaActual - 1).getEstadoBebe());

                // Tab sizing, the first tab and the pager contents are deferred until the first
                // layout pass of the fragment root.
                relTotal.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // isVisible makes the body run once, even if the listener fires again
                        // before it is removed.
                        if (!isVisible) {
                            isVisible = true;
                            // Sizes the tabs first. Then initColorsAndTypes(1) runs while numInfo
                            // is already 1, so it only styles the tabs and loads the text, with no
                            // bar animation.
                            makeTamanys();
                            initColorsAndTypes(1);

                            initDatosSemanaExtra();

                            // Before Jelly Bean only removeGlobalOnLayoutListener exists. Later
                            // versions provide removeOnGlobalLayoutListener.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                relTotal.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                relTotal.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    }
                });
            } else {
                // Swaps the activity's fragment_registro container to the profile screen. This
                // fragment still returns its view below.
                mainActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_registro, new Fragment_Perfil()).commit();
            }
        }

        return view;
    }

    /**
     * Appends three entries per week in fixed order, with second argument 0, 1 and 2, which match
     * the pager positions opened by btn_manos, btn_pies and btn_tamano. Weeks 1 to 7 share the
     * same hand and foot strings and images, and weeks 1 to 3 also share one size image. Weeks 8
     * to 37 use the semana9_39 hand and foot strings, and weeks 38 to 40 use the semana38_39 ones.
     * Week 40 reuses week 39's images and size string. Every call appends to the field, so
     * initDatosSemanaExtra keeps only the first three matches per week.
     */
    private void crearDatosExtra() {

        //Semana 1
        listSemanasExtra.add(new SemanaExtra(1, 0, mainActivity.getString(R.string.miembarazo_semana1_8_manos), R.drawable.mano_semana_01_08, R.drawable.fb_mano_01_08));
        listSemanasExtra.add(new SemanaExtra(1, 1, mainActivity.getString(R.string.miembarazo_semana1_8_pies), R.drawable.pie_semana_01_08, R.drawable.fb_pie_01_08));
        listSemanasExtra.add(new SemanaExtra(1, 2, mainActivity.getString(R.string.miembarazo_semana1_tamano), R.drawable.semana_01_03, R.drawable.fb_tamano_0103));

        //Semana 2
        listSemanasExtra.add(new SemanaExtra(2, 0, mainActivity.getString(R.string.miembarazo_semana1_8_manos), R.drawable.mano_semana_01_08, R.drawable.fb_mano_01_08));
        listSemanasExtra.add(new SemanaExtra(2, 1, mainActivity.getString(R.string.miembarazo_semana1_8_pies), R.drawable.pie_semana_01_08, R.drawable.fb_pie_01_08));
        listSemanasExtra.add(new SemanaExtra(2, 2, mainActivity.getString(R.string.miembarazo_semana2_tamano), R.drawable.semana_01_03, R.drawable.fb_tamano_0103));

        //Semana 3
        listSemanasExtra.add(new SemanaExtra(3, 0, mainActivity.getString(R.string.miembarazo_semana1_8_manos), R.drawable.mano_semana_01_08, R.drawable.fb_mano_01_08));
        listSemanasExtra.add(new SemanaExtra(3, 1, mainActivity.getString(R.string.miembarazo_semana1_8_pies), R.drawable.pie_semana_01_08, R.drawable.fb_pie_01_08));
        listSemanasExtra.add(new SemanaExtra(3, 2, mainActivity.getString(R.string.miembarazo_semana3_tamano), R.drawable.semana_01_03, R.drawable.fb_tamano_0103));

        //Semana 4
        listSemanasExtra.add(new SemanaExtra(4, 0, mainActivity.getString(R.string.miembarazo_semana1_8_manos), R.drawable.mano_semana_01_08, R.drawable.fb_mano_01_08));
        listSemanasExtra.add(new SemanaExtra(4, 1, mainActivity.getString(R.string.miembarazo_semana1_8_pies), R.drawable.pie_semana_01_08, R.drawable.fb_pie_01_08));
        listSemanasExtra.add(new SemanaExtra(4, 2, mainActivity.getString(R.string.miembarazo_semana4_tamano), R.drawable.semana_04_semillas_amapola, R.drawable.fb_tamano_04));

        //Semana 5
        listSemanasExtra.add(new SemanaExtra(5, 0, mainActivity.getString(R.string.miembarazo_semana1_8_manos), R.drawable.mano_semana_01_08, R.drawable.fb_mano_01_08));
        listSemanasExtra.add(new SemanaExtra(5, 1, mainActivity.getString(R.string.miembarazo_semana1_8_pies), R.drawable.pie_semana_01_08, R.drawable.fb_pie_01_08));
        listSemanasExtra.add(new SemanaExtra(5, 2, mainActivity.getString(R.string.miembarazo_semana5_tamano), R.drawable.semana_05_grano_pimienta, R.drawable.fb_tamano_05));

        //Semana 6
        listSemanasExtra.add(new SemanaExtra(6, 0, mainActivity.getString(R.string.miembarazo_semana1_8_manos), R.drawable.mano_semana_01_08, R.drawable.fb_mano_01_08));
        listSemanasExtra.add(new SemanaExtra(6, 1, mainActivity.getString(R.string.miembarazo_semana1_8_pies), R.drawable.pie_semana_01_08, R.drawable.fb_pie_01_08));
        listSemanasExtra.add(new SemanaExtra(6, 2, mainActivity.getString(R.string.miembarazo_semana6_tamano), R.drawable.semana_06_guisante, R.drawable.fb_tamano_06));

        //Semana 7
        listSemanasExtra.add(new SemanaExtra(7, 0, mainActivity.getString(R.string.miembarazo_semana1_8_manos), R.drawable.mano_semana_01_08, R.drawable.fb_mano_01_08));
        listSemanasExtra.add(new SemanaExtra(7, 1, mainActivity.getString(R.string.miembarazo_semana1_8_pies), R.drawable.pie_semana_01_08, R.drawable.fb_pie_01_08));
        listSemanasExtra.add(new SemanaExtra(7, 2, mainActivity.getString(R.string.miembarazo_semana7_tamano), R.drawable.semana_07_arandano, R.drawable.fb_tamano_07));

        //Semana 8
        listSemanasExtra.add(new SemanaExtra(8, 0, mainActivity.getString(R.string.miembarazo_semana9_39_manos), R.drawable.semana_09_mano, R.drawable.fb_mano_09));
        listSemanasExtra.add(new SemanaExtra(8, 1, mainActivity.getString(R.string.miembarazo_semana9_39_pies), R.drawable.semana_09_pie, R.drawable.fb_pie_09));
        listSemanasExtra.add(new SemanaExtra(8, 2, mainActivity.getString(R.string.miembarazo_semana8_tamano), R.drawable.semana_08_frambuesa, R.drawable.fb_tamano_08));

        //Semana 9
        listSemanasExtra.add(new SemanaExtra(9, 0, mainActivity.getString(R.string.miembarazo_semana9_39_manos), R.drawable.semana_09_mano, R.drawable.fb_mano_09));
        listSemanasExtra.add(new SemanaExtra(9, 1, mainActivity.getString(R.string.miembarazo_semana9_39_pies), R.drawable.semana_09_pie, R.drawable.fb_pie_09));
        listSemanasExtra.add(new SemanaExtra(9, 2, mainActivity.getString(R.string.miembarazo_semana9_tamano), R.drawable.semana_09_cereza, R.drawable.fb_tamano_09));

        //Semana 10
        listSemanasExtra.add(new SemanaExtra(10, 0, mainActivity.getString(R.string.miembarazo_semana9_39_manos), R.drawable.semana_10_mano, R.drawable.fb_mano_10));
        listSemanasExtra.add(new SemanaExtra(10, 1, mainActivity.getString(R.string.miembarazo_semana9_39_pies), R.drawable.semana_10_pie, R.drawable.fb_pie_10));
        listSemanasExtra.add(new SemanaExtra(10, 2, mainActivity.getString(R.string.miembarazo_semana10_tamano), R.drawable.semana_10_fresa, R.drawable.fb_tamano_10));

        //Semana 11
        listSemanasExtra.add(new SemanaExtra(11, 0, mainActivity.getString(R.string.miembarazo_semana9_39_manos), R.drawable.semana_11_mano, R.drawable.fb_mano_11));
        listSemanasExtra.add(new SemanaExtra(11, 1, mainActivity.getString(R.string.miembarazo_semana9_39_pies), R.drawable.semana_11_pie, R.drawable.fb_pie_11));
        listSemanasExtra.add(new SemanaExtra(11, 2, mainActivity.getString(R.string.miembarazo_semana11_tamano), R.drawable.semana_11_higo, R.drawable.fb_tamano_11));

        //Semana 12
        listSemanasExtra.add(new SemanaExtra(12, 0, mainActivity.getString(R.string.miembarazo_semana9_39_manos), R.drawable.semana_12_mano, R.drawable.fb_mano_12));
        listSemanasExtra.add(new SemanaExtra(12, 1, mainActivity.getString(R.string.miembarazo_semana9_39_pies), R.drawable.semana_12_pie, R.drawable.fb_pie_12));
        listSemanasExtra.add(new SemanaExtra(12, 2, mainActivity.getString(R.string.miembarazo_semana12_tamano), R.drawable.semana_12_ciruela, R.drawable.fb_tamano_12));

        //Semana 13
        listSemanasExtra.add(new SemanaExtra(13, 0, mainActivity.getString(R.string.miembarazo_semana9_39_manos), R.drawable.semana_13_mano, R.drawable.fb_mano_13));
        listSemanasExtra.add(new SemanaExtra(13, 1, mainActivity.getString(R.string.miembarazo_semana9_39_pies), R.drawable.semana_13_pie, R.drawable.fb_pie_13));
        listSemanasExtra.add(new SemanaExtra(13, 2, mainActivity.getString(R.string.miembarazo_semana13_tamano), R.drawable.semana_13_limon, R.drawable.fb_tamano_13));

        //Semana 14
        listSemanasExtra.add(new SemanaExtra(14, 0, mainActivity.getString(R.string.miembarazo_semana9_39_manos), R.drawable.semana_14_mano, R.drawable.fb_mano_14));
        listSemanasExtra.add(new SemanaExtra(14, 1, mainActivity.getString(R.string.miembarazo_semana9_39_pies), R.drawable.semana_14_pie, R.drawable.fb_pie_14));
        listSemanasExtra.add(new SemanaExtra(14, 2, mainActivity.getString(R.string.miembarazo_semana14_tamano), R.drawable.semana_14_melocoton, R.drawable.fb_tamano_14));

        //Semana 15
        listSemanasExtra.add(new SemanaExtra(15, 0, mainActivity.getString(R.string.miembarazo_semana9_39_manos), R.drawable.semana_15_mano, R.drawable.fb_mano_15));
        listSemanasExtra.add(new SemanaExtra(15, 1, mainActivity.getString(R.string.miembarazo_semana9_39_pies), R.drawable.semana_15_pie, R.drawable.fb_pie_15));
        listSemanasExtra.add(new SemanaExtra(15, 2, mainActivity.getString(R.string.miembarazo_semana15_tamano), R.drawable.semana_15_manzana, R.drawable.fb_tamano_15));

        //Semana 16
        listSemanasExtra.add(new SemanaExtra(16, 0, mainActivity.getString(R.string.miembarazo_semana9_39_manos), R.drawable.semana_16_mano, R.drawable.fb_mano_16));
        listSemanasExtra.add(new SemanaExtra(16, 1, mainActivity.getString(R.string.miembarazo_semana9_39_pies), R.drawable.semana_16_pie, R.drawable.fb_pie_16));
        listSemanasExtra.add(new SemanaExtra(16, 2, mainActivity.getString(R.string.miembarazo_semana16_tamano), R.drawable.semana_16_aguacate, R.drawable.fb_tamano_16));

        //Semana 17
        listSemanasExtra.add(new SemanaExtra(17, 0, mainActivity.getString(R.string.miembarazo_semana9_39_manos), R.drawable.semana_17_mano, R.drawable.fb_mano_17));
        listSemanasExtra.add(new SemanaExtra(17, 1, mainActivity.getString(R.string.miembarazo_semana9_39_pies), R.drawable.semana_17_pie, R.drawable.fb_pie_17));
        listSemanasExtra.add(new SemanaExtra(17, 2, mainActivity.getString(R.string.miembarazo_semana17_tamano), R.drawable.semana_17_pera, R.drawable.fb_tamano_17));

        //Semana 18
        listSemanasExtra.add(new SemanaExtra(18, 0, mainActivity.getString(R.string.miembarazo_semana9_39_manos), R.drawable.semana_18_mano, R.drawable.fb_mano_18));
        listSemanasExtra.add(new SemanaExtra(18, 1, mainActivity.getString(R.string.miembarazo_semana9_39_pies), R.drawable.semana_18_pie, R.drawable.fb_pie_18));
        listSemanasExtra.add(new SemanaExtra(18, 2, mainActivity.getString(R.string.miembarazo_semana18_tamano), R.drawable.semana_18_cebolla, R.drawable.fb_tamano_18));

        //Semana 19
        listSemanasExtra.add(new SemanaExtra(19, 0, mainActivity.getString(R.string.miembarazo_semana9_39_manos), R.drawable.semana_19_mano, R.drawable.fb_mano_19));
        listSemanasExtra.add(new SemanaExtra(19, 1, mainActivity.getString(R.string.miembarazo_semana9_39_pies), R.drawable.semana_19_pie, R.drawable.fb_pie_19));
        listSemanasExtra.add(new SemanaExtra(19, 2, mainActivity.getString(R.string.miembarazo_semana19_tamano), R.drawable.semana_19_mango, R.drawable.fb_tamano_19));

        //Semana 20
        listSemanasExtra.add(new SemanaExtra(20, 0, mainActivity.getString(R.string.miembarazo_semana9_39_manos), R.drawable.semana_20_mano, R.drawable.fb_mano_20));
        listSemanasExtra.add(new SemanaExtra(20, 1, mainActivity.getString(R.string.miembarazo_semana9_39_pies), R.drawable.semana_20_pie, R.drawable.fb_pie_20));
        listSemanasExtra.add(new SemanaExtra(20, 2, mainActivity.getString(R.string.miembarazo_semana20_tamano), R.drawable.semana_20_platano, R.drawable.fb_tamano_20));

        //Semana 21
        listSemanasExtra.add(new SemanaExtra(21, 0, mainActivity.getString(R.string.miembarazo_semana9_39_manos), R.drawable.semana_21_mano, R.drawable.fb_mano_21));
        listSemanasExtra.add(new SemanaExtra(21, 1, mainActivity.getString(R.string.miembarazo_semana9_39_pies), R.drawable.semana_21_pie, R.drawable.fb_pie_21));
        listSemanasExtra.add(new SemanaExtra(21, 2, mainActivity.getString(R.string.miembarazo_semana21_tamano), R.drawable.semana_21_zanahoria, R.drawable.fb_tamano_21));

        //Semana 22
        listSemanasExtra.add(new SemanaExtra(22, 0, mainActivity.getString(R.string.miembarazo_semana9_39_manos), R.drawable.semana_22_mano, R.drawable.fb_mano_22));
        listSemanasExtra.add(new SemanaExtra(22, 1, mainActivity.getString(R.string.miembarazo_semana9_39_pies), R.drawable.semana_22_pie, R.drawable.fb_pie_22));
        listSemanasExtra.add(new SemanaExtra(22, 2, mainActivity.getString(R.string.miembarazo_semana22_tamano), R.drawable.semana_22_papaya, R.drawable.fb_tamano_22));

        //Semana 23
        listSemanasExtra.add(new SemanaExtra(23, 0, mainActivity.getString(R.string.miembarazo_semana9_39_manos), R.drawable.semana_23_mano, R.drawable.fb_mano_23));
        listSemanasExtra.add(new SemanaExtra(23, 1, mainActivity.getString(R.string.miembarazo_semana9_39_pies), R.drawable.semana_23_pie, R.drawable.fb_pie_23));
        listSemanasExtra.add(new SemanaExtra(23, 2, mainActivity.getString(R.string.miembarazo_semana23_tamano), R.drawable.semana_23_berenjena, R.drawable.fb_tamano_23));

        //Semana 24
        listSemanasExtra.add(new SemanaExtra(24, 0, mainActivity.getString(R.string.miembarazo_semana9_39_manos), R.drawable.semana_24_mano, R.drawable.fb_mano_24));
        listSemanasExtra.add(new SemanaExtra(24, 1, mainActivity.getString(R.string.miembarazo_semana9_39_pies), R.drawable.semana_24_pie, R.drawable.fb_pie_24));
        listSemanasExtra.add(new SemanaExtra(24, 2, mainActivity.getString(R.string.miembarazo_semana24_tamano), R.drawable.semana_24_mazorca_maiz, R.drawable.fb_tamano_24));

        //Semana 25
        listSemanasExtra.add(new SemanaExtra(25, 0, mainActivity.getString(R.string.miembarazo_semana9_39_manos), R.drawable.semana_25_mano, R.drawable.fb_mano_25));
        listSemanasExtra.add(new SemanaExtra(25, 1, mainActivity.getString(R.string.miembarazo_semana9_39_pies), R.drawable.semana_25_pie, R.drawable.fb_pie_25));
        listSemanasExtra.add(new SemanaExtra(25, 2, mainActivity.getString(R.string.miembarazo_semana25_tamano), R.drawable.semana_25_pomelo, R.drawable.fb_tamano_25));

        //Semana 26
        listSemanasExtra.add(new SemanaExtra(26, 0, mainActivity.getString(R.string.miembarazo_semana9_39_manos), R.drawable.semana_26_mano, R.drawable.fb_mano_26));
        listSemanasExtra.add(new SemanaExtra(26, 1, mainActivity.getString(R.string.miembarazo_semana9_39_pies), R.drawable.semana_26_pie, R.drawable.fb_pie_26));
        listSemanasExtra.add(new SemanaExtra(26, 2, mainActivity.getString(R.string.miembarazo_semana26_tamano), R.drawable.semana_26_calabacin, R.drawable.fb_tamano_26));

        //Semana 27
        listSemanasExtra.add(new SemanaExtra(27, 0, mainActivity.getString(R.string.miembarazo_semana9_39_manos), R.drawable.semana_27_mano, R.drawable.fb_mano_27));
        listSemanasExtra.add(new SemanaExtra(27, 1, mainActivity.getString(R.string.miembarazo_semana9_39_pies), R.drawable.semana_27_pie, R.drawable.fb_pie_27));
        listSemanasExtra.add(new SemanaExtra(27, 2, mainActivity.getString(R.string.miembarazo_semana27_tamano), R.drawable.semana_27_coliflor, R.drawable.fb_tamano_27));

        //Semana 28
        listSemanasExtra.add(new SemanaExtra(28, 0, mainActivity.getString(R.string.miembarazo_semana9_39_manos), R.drawable.semana_28_mano, R.drawable.fb_mano_28));
        listSemanasExtra.add(new SemanaExtra(28, 1, mainActivity.getString(R.string.miembarazo_semana9_39_pies), R.drawable.semana_28_pie, R.drawable.fb_pie_28));
        listSemanasExtra.add(new SemanaExtra(28, 2, mainActivity.getString(R.string.miembarazo_semana28_tamano), R.drawable.semana_28_calabaza_kabocha, R.drawable.fb_tamano_28));

        //Semana 29
        listSemanasExtra.add(new SemanaExtra(29, 0, mainActivity.getString(R.string.miembarazo_semana9_39_manos), R.drawable.semana_29_mano, R.drawable.fb_mano_29));
        listSemanasExtra.add(new SemanaExtra(29, 1, mainActivity.getString(R.string.miembarazo_semana9_39_pies), R.drawable.semana_29_pie, R.drawable.fb_pie_29));
        listSemanasExtra.add(new SemanaExtra(29, 2, mainActivity.getString(R.string.miembarazo_semana29_tamano), R.drawable.semana_29_calabaza_cacahuete, R.drawable.fb_tamano_29));

        //Semana 30
        listSemanasExtra.add(new SemanaExtra(30, 0, mainActivity.getString(R.string.miembarazo_semana9_39_manos), R.drawable.semana_30_mano, R.drawable.fb_mano_30));
        listSemanasExtra.add(new SemanaExtra(30, 1, mainActivity.getString(R.string.miembarazo_semana9_39_pies), R.drawable.semana_30_pie, R.drawable.fb_pie_30));
        listSemanasExtra.add(new SemanaExtra(30, 2, mainActivity.getString(R.string.miembarazo_semana30_tamano), R.drawable.semana_30_repollo, R.drawable.fb_tamano_30));

        //Semana 31
        listSemanasExtra.add(new SemanaExtra(31, 0, mainActivity.getString(R.string.miembarazo_semana9_39_manos), R.drawable.semana_31_mano, R.drawable.fb_mano_31));
        listSemanasExtra.add(new SemanaExtra(31, 1, mainActivity.getString(R.string.miembarazo_semana9_39_pies), R.drawable.semana_31_pie, R.drawable.fb_pie_31));
        listSemanasExtra.add(new SemanaExtra(31, 2, mainActivity.getString(R.string.miembarazo_semana31_tamano), R.drawable.semana_31_puerro, R.drawable.fb_tamano_31));

        //Semana 32
        listSemanasExtra.add(new SemanaExtra(32, 0, mainActivity.getString(R.string.miembarazo_semana9_39_manos), R.drawable.semana_32_mano, R.drawable.fb_mano_32));
        listSemanasExtra.add(new SemanaExtra(32, 1, mainActivity.getString(R.string.miembarazo_semana9_39_pies), R.drawable.semana_32_pie, R.drawable.fb_pie_32));
        listSemanasExtra.add(new SemanaExtra(32, 2, mainActivity.getString(R.string.miembarazo_semana32_tamano), R.drawable.semana_32_col_china, R.drawable.fb_tamano_32));

        //Semana 33
        listSemanasExtra.add(new SemanaExtra(33, 0, mainActivity.getString(R.string.miembarazo_semana9_39_manos), R.drawable.semana_33_mano, R.drawable.fb_mano_33));
        listSemanasExtra.add(new SemanaExtra(33, 1, mainActivity.getString(R.string.miembarazo_semana9_39_pies), R.drawable.semana_33_pie, R.drawable.fb_pie_33));
        listSemanasExtra.add(new SemanaExtra(33, 2, mainActivity.getString(R.string.miembarazo_semana33_tamano), R.drawable.semana_33_pina, R.drawable.fb_tamano_33));

        //Semana 34
        listSemanasExtra.add(new SemanaExtra(34, 0, mainActivity.getString(R.string.miembarazo_semana9_39_manos), R.drawable.semana_34_mano, R.drawable.fb_mano_34));
        listSemanasExtra.add(new SemanaExtra(34, 1, mainActivity.getString(R.string.miembarazo_semana9_39_pies), R.drawable.semana_34_pie, R.drawable.fb_pie_34));
        listSemanasExtra.add(new SemanaExtra(34, 2, mainActivity.getString(R.string.miembarazo_semana34_tamano), R.drawable.semana_34_melon_cantaloup, R.drawable.fb_tamano_34));

        //Semana 35
        listSemanasExtra.add(new SemanaExtra(35, 0, mainActivity.getString(R.string.miembarazo_semana9_39_manos), R.drawable.semana_35_mano, R.drawable.fb_mano_35));
        listSemanasExtra.add(new SemanaExtra(35, 1, mainActivity.getString(R.string.miembarazo_semana9_39_pies), R.drawable.semana_35_pie, R.drawable.fb_pie_35));
        listSemanasExtra.add(new SemanaExtra(35, 2, mainActivity.getString(R.string.miembarazo_semana35_tamano), R.drawable.semana_35_melon_galia, R.drawable.fb_tamano_35));

        //Semana 36
        listSemanasExtra.add(new SemanaExtra(36, 0, mainActivity.getString(R.string.miembarazo_semana9_39_manos), R.drawable.semana_36_mano, R.drawable.fb_mano_36));
        listSemanasExtra.add(new SemanaExtra(36, 1, mainActivity.getString(R.string.miembarazo_semana9_39_pies), R.drawable.semana_36_pie, R.drawable.fb_pie_36));
        listSemanasExtra.add(new SemanaExtra(36, 2, mainActivity.getString(R.string.miembarazo_semana36_tamano), R.drawable.semana_36_lechuga_romana, R.drawable.fb_tamano_36));

        //Semana 37
        listSemanasExtra.add(new SemanaExtra(37, 0, mainActivity.getString(R.string.miembarazo_semana9_39_manos), R.drawable.semana_37_mano, R.drawable.fb_mano_37));
        listSemanasExtra.add(new SemanaExtra(37, 1, mainActivity.getString(R.string.miembarazo_semana9_39_pies), R.drawable.semana_37_pie, R.drawable.fb_pie_37));
        listSemanasExtra.add(new SemanaExtra(37, 2, mainActivity.getString(R.string.miembarazo_semana37_tamano), R.drawable.semana_37_acelgas, R.drawable.fb_tamano_37));

        //Semana 38
        listSemanasExtra.add(new SemanaExtra(38, 0, mainActivity.getString(R.string.miembarazo_semana38_39_manos), R.drawable.semana_38_mano, R.drawable.fb_mano_38));
        listSemanasExtra.add(new SemanaExtra(38, 1, mainActivity.getString(R.string.miembarazo_semana38_39_pies), R.drawable.semana_38_pie, R.drawable.fb_pie_38));
        listSemanasExtra.add(new SemanaExtra(38, 2, mainActivity.getString(R.string.miembarazo_semana38_tamano), R.drawable.semana_38_apio, R.drawable.fb_tamano_38));

        //Semana 39
        listSemanasExtra.add(new SemanaExtra(39, 0, mainActivity.getString(R.string.miembarazo_semana38_39_manos), R.drawable.semana_39_mano, R.drawable.fb_mano_39));
        listSemanasExtra.add(new SemanaExtra(39, 1, mainActivity.getString(R.string.miembarazo_semana38_39_pies), R.drawable.semana_39_pie, R.drawable.fb_pie_39));
        listSemanasExtra.add(new SemanaExtra(39, 2, mainActivity.getString(R.string.miembarazo_semana39_tamano), R.drawable.semana_39_sandia, R.drawable.fb_tamano_39));

        //Semana 40
        listSemanasExtra.add(new SemanaExtra(40, 0, mainActivity.getString(R.string.miembarazo_semana38_39_manos), R.drawable.semana_39_mano, R.drawable.fb_mano_39));
        listSemanasExtra.add(new SemanaExtra(40, 1, mainActivity.getString(R.string.miembarazo_semana38_39_pies), R.drawable.semana_39_pie, R.drawable.fb_pie_39));
        listSemanasExtra.add(new SemanaExtra(40, 2, mainActivity.getString(R.string.miembarazo_semana39_tamano), R.drawable.semana_39_sandia, R.drawable.fb_tamano_39));

    }

    /**
     * Gives each tab label a third of the screen width and makes the selection bar the same width.
     * With AppUtils.screenWidth at 1080, each becomes 360 pixels.
     */
    private void makeTamanys() {

        int count = 0;
        int w = AppUtils.screenWidth / 3;

        // Only TextView children are counted. The loop stops after the second one, so later
        // children keep their width from the layout.
        for (int i = 0; i < relselectinfo.getChildCount(); i++) {
            View v = relselectinfo.getChildAt(i);

            if (v instanceof TextView) {
                // The cast assumes relselectinfo is a RelativeLayout, so each child carries
                // RelativeLayout.LayoutParams.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                layoutParams.width = w;
                v.setLayoutParams(layoutParams);
                count++;
            }

            // The bar is sized on the first pass of the loop, whatever type the first child has.
            if (i == 0) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) barraselected.getLayoutParams();
                layoutParams.width = w;
                barraselected.setLayoutParams(layoutParams);
            }
            if (count == 2) break;
        }
    }

    /**
     * Animates the bar when the tab changes, styles the chosen tab semi-bold in green (139, 189,
     * 98) and the other two regular in grey (130, 130, 130), and loads that tab's text for
     * semanaActual. Called with the current numInfo, it only reloads the text, which is how
     * loadDataNovaSetmana refreshes the tab after a week change.
     */
    private void initColorsAndTypes(int nDesti) {

        // Must run before numInfo is updated at the end, because moveBarraToDesti takes its
        // starting point from the old tab.
        if (nDesti != numInfo) {
            moveBarraToDesti(nDesti);
        }

        switch (nDesti) {
            case 1:
                btn_tubebe.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
                btn_tubebe.setTextColor(Color.argb(255, 139, 189, 98));
                btn_tuparto.setTypeface(mainActivity.getAppUtils().getTipoRegular());
                btn_tuparto.setTextColor(Color.argb(255, 130, 130, 130));
                btn_consejos.setTypeface(mainActivity.getAppUtils().getTipoRegular());
                btn_consejos.setTextColor(Color.argb(255, 130, 130, 130));

                // toString drops the spans produced by Html.fromHtml, so tabs 1 and 3 show plain
                // text. Tab 2 passes the Spanned and keeps its formatting.
                String texto = Html.fromHtml(getString(getTuBebeIdResource())).toString();
                textinfo.setText(texto);
                break;
            case 2:
                btn_tuparto.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
                btn_tuparto.setTextColor(Color.argb(255, 139, 189, 98));
                btn_tubebe.setTypeface(mainActivity.getAppUtils().getTipoRegular());
                btn_tubebe.setTextColor(Color.argb(255, 130, 130, 130));
                btn_consejos.setTypeface(mainActivity.getAppUtils().getTipoRegular());
                btn_consejos.setTextColor(Color.argb(255, 130, 130, 130));

                textinfo.setText(Html.fromHtml(getString(getTuCuerpoIdResource())));
                break;
            case 3:
                btn_consejos.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
                btn_consejos.setTextColor(Color.argb(255, 139, 189, 98));
                btn_tubebe.setTypeface(mainActivity.getAppUtils().getTipoRegular());
                btn_tubebe.setTextColor(Color.argb(255, 130, 130, 130));
                btn_tuparto.setTypeface(mainActivity.getAppUtils().getTipoRegular());
                btn_tuparto.setTextColor(Color.argb(255, 130, 130, 130));
                String texto2 = Html.fromHtml(getString(getConsejosIdResource())).toString();
                textinfo.setText(texto2);
                break;
        }

        // Updated last, after the bar has used the previous value as its origin.
        numInfo = nDesti;
    }

    /**
     * Slides barraselected along X from the old tab's offset to the new one. Tab 1 counts as
     * offset 0, and tabs 2 and 3 use the left edge of their label within its parent. Going from
     * tab 1 to tab 3 animates from 0 to btn_consejos.getLeft(). These edges exist only after
     * layout, which the user's clicks always follow.
     */
    private void moveBarraToDesti(int nDesti) {

        int origen = 0;
        int desti = 0;

        // If nDesti equals numInfo, desti stays 0. initColorsAndTypes never calls this method in
        // that case.
        switch (numInfo) {
            case 1:
                origen = 0;
                if (nDesti == 3) desti = btn_consejos.getLeft();
                else if (nDesti == 2) desti = btn_tuparto.getLeft();
                break;
            case 2:
                origen = btn_tuparto.getLeft();
                if (nDesti == 1) desti = btn_tubebe.getLeft();
                else if (nDesti == 3) desti = btn_consejos.getLeft();
                break;
            case 3:
                origen = btn_consejos.getLeft();
                if (nDesti == 1) desti = btn_tubebe.getLeft();
                else if (nDesti == 2) desti = btn_tuparto.getLeft();
                break;
        }

        ObjectAnimator oa = ObjectAnimator.ofFloat(barraselected, "translationX", origen, desti).setDuration(500);
        oa.setInterpolator(new LinearInterpolator());
        // This later setDuration replaces the 500 passed at creation, so the slide runs for 300 ms
        // at constant speed.
        oa.setDuration(300);
        oa.start();
    }

    /**
     * Refreshes every week-dependent view after an arrow step. The callers have already moved
     * semanaActual and keep it between 1 and 40.
     */
    private void loadDataNovaSetmana() {
        numsemana.setText("SEMANA " + (semanaActual - 1));
        periodosemana.setText(getPeriodoSemana());

        // The "days into week" line is shown only for the computed current week. Its text is
        // rebuilt each time, so the day count follows today's date.
        if (semanaActual == semanaInicial) {

            Long quedan = getTextQuedan();

            if (quedan != 0) {
                textoquedan.setText("Semana " + (semanaInicial - 1) + " y " + quedan + ((quedan == 1) ? " día" : " días"));
            } else {
                textoquedan.setText("Semana " + (semanaInicial - 1));
            }

            textoquedan.setVisibility(View.VISIBLE);

        } else {
            textoquedan.setVisibility(View.INVISIBLE);
        }

        textpeso.setText(getTuBebePesoIdResource());
        texttamano.setText(getTuBebetamanoIdResource());

        // Unlike onCreateView, this call has no try around it.
        fotobaby.setImageResource(getResourcePerSemana());

        // Same week-20 threshold as in onCreateView.
        if ((semanaActual - 1) < 20)
            tipotamano.setText(mainActivity.getString(R.string.miembarazo_miembarazo_tamanotrasero));
        else
            tipotamano.setText(mainActivity.getString(R.string.miembarazo_miembarazo_tamanotalones));

        // The pager is rebuilt before the tab text is reloaded. initColorsAndTypes(numInfo) keeps
        // the selected tab and only swaps its text.
        initDatosSemanaExtra();
        initColorsAndTypes(numInfo);
    }

    /**
     * Fills listSemanasExtraSelected with the entries whose week equals semanaActual minus one,
     * then gives the pager a fresh adapter over that list. For semanaActual 5 it copies the three
     * week-4 entries. For semanaActual 1 nothing matches and the pager is left empty.
     */
    private void initDatosSemanaExtra() {

        // Cleared in place, because every adapter built here holds this same list object.
        listSemanasExtraSelected.clear();

        int count = 0;

        for (SemanaExtra sem : listSemanasExtra) {
            if (sem.getSemana() == semanaActual - 1) {

                listSemanasExtraSelected.add(sem);

                count++;
            }

            // The table lists each week's three entries together, so the scan stops right after
            // the third match instead of walking all 120 entries.
            if (count == 3) break;
        }

        // A new adapter is set rather than notifying the old one. The autoRefresh setup then
        // rebuilds the indicator dots for the new page count.
        semanaAdapterInfo = new SemanaASemanaPagerAdapter(mainActivity, listSemanasExtraSelected);
        info_pager.setAdapter(semanaAdapterInfo);

        info_pager_indicator.setupWithViewPager(info_pager, true);
    }

    /**
     * Whole calendar days into the current week (0 to 6), counted from fechaPeriodo, with the time
     * of day ignored. Ten days after the period start returns 3.
     */
    private long getTextQuedan() {

        // daysBetween returns 0 when fechaPeriodo is today or later, so the result is also 0 in
        // that case.
        return daysBetween(fechaPeriodo, new Date()) % 7;
    }

    private long getDayOfTheWeek() {

        Calendar c1 = Calendar.getInstance();
        c1.setTime(fechaParto);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(new Date());
        int w1 = c1.get(Calendar.DAY_OF_WEEK);
        int w2 = c2.get(Calendar.DAY_OF_WEEK);
        long days = 0;
        if (w1 > w2) {
            while (c1.get(Calendar.DAY_OF_WEEK) > c2.get(Calendar.DAY_OF_WEEK)) {
                c1.add(Calendar.DAY_OF_WEEK, 1);
                days++;
            }
        } else {
            while (c1.get(Calendar.DAY_OF_WEEK) < c2.get(Calendar.DAY_OF_WEEK)) {
                c1.add(Calendar.DAY_OF_WEEK, -1);
                days++;
            }
        }
        return days;
    }

    /**
     * Counts calendar days from fecha1 to fecha2 by stepping the date-only fecha1 forward one day
     * at a time until it is no longer before fecha2. Stepping by calendar day keeps the count
     * exact across clock changes. The result is 0 when fecha1 is on or after fecha2, never
     * negative, and the loop runs once per day counted.
     */
    public static long daysBetween(Date fecha1, Date fecha2) {
        Calendar dayOne = getDatePart(fecha1);
        Calendar dayTwo = getDatePart(fecha2);

        long days = 0;
        while (dayOne.before(dayTwo)) {
            dayOne.add(Calendar.DAY_OF_MONTH, 1);
            days++;
        }
        return days;
    }

    /**
     * Returns a new Calendar in the default time zone for the same day as date, at midnight.
     * Callers can change it without affecting anything else.
     */
    public static Calendar getDatePart(Date date) {
        Calendar cal = Calendar.getInstance();       // get calendar instance
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);            // set hour to midnight
        cal.set(Calendar.MINUTE, 0);                 // set minute in hour
        cal.set(Calendar.SECOND, 0);                 // set second in minute
        cal.set(Calendar.MILLISECOND, 0);            // set millisecond in second

        return cal;                                  // return the date part
    }

    /**
     * Builds the "D de mes - D de mes" range of the browsed week, with Spanish month names from
     * formateadorMes. Both branches start at fechaPeriodo plus (semanaActual - 1) * 7 days and end
     * six days later. With semanaActual 3 the range runs from day 14 to day 20 after fechaPeriodo.
     * Calendar.add carries the count across month and year ends.
     */
    private String getPeriodoSemana() {

        String retorno = "";
        String retorno2 = "";

        // The branches differ only in splitting the offset in two. Browsing back makes the second
        // add negative: with semanaInicial 10 and semanaActual 8, it adds 63 and then -14,
        // starting the range 49 days after fechaPeriodo.
        if (semanaInicial == semanaActual) {

            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(fechaPeriodo);
            cal1.add(Calendar.DAY_OF_YEAR, (semanaInicial - 1) * 7);

            retorno = cal1.get(Calendar.DAY_OF_MONTH) + " de " + formateadorMes.format(new Date(cal1.getTimeInMillis()));

            cal1.add(Calendar.DAY_OF_YEAR, 6);
            retorno2 = " - " + cal1.get(Calendar.DAY_OF_MONTH) + " de " + formateadorMes.format(new Date(cal1.getTimeInMillis()));

            retorno = retorno + retorno2;

        } else {

            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(fechaPeriodo);
            cal1.add(Calendar.DAY_OF_YEAR, (semanaInicial - 1) * 7);
            cal1.add(Calendar.DAY_OF_YEAR, (semanaActual - semanaInicial) * 7);

            retorno = cal1.get(Calendar.DAY_OF_MONTH) + " de " + formateadorMes.format(new Date(cal1.getTimeInMillis()));

            cal1.add(Calendar.DAY_OF_YEAR, 6);
            retorno2 = " - " + cal1.get(Calendar.DAY_OF_MONTH) + " de " + formateadorMes.format(new Date(cal1.getTimeInMillis()));

            retorno = retorno + retorno2;

        }

        return retorno;
    }

    /**
     * Turns the whole days elapsed since fechaPeriodo into a week from 1 to 40. Days 0 to 7 give
     * 1, 8 gives 2, 35 gives 6, 279 gives 40, and 280 or more, or a period date in the future,
     * also give 40.
     */
    private int getSemanaActual() {

        Calendar cal1 = Calendar.getInstance();
        Date today = new Date();

        Calendar now = new GregorianCalendar();
        now.setTimeInMillis(today.getTime());

        int numSemana;

        Calendar periodo = new GregorianCalendar();
        periodo.setTimeInMillis(fechaPeriodo.getTime());

        // The elapsed milliseconds are kept in cal1 and converted to whole elapsed days, whatever
        // the time zone or the length of the gap. A gap of 20 days gives diferencia 20.
        cal1.setTimeInMillis(now.getTime().getTime() - periodo.getTime().getTime());

        // floorDiv rounds down for negative gaps too, so a period date even one millisecond ahead
        // gives -1 and falls into the week-40 case.
        int diferencia = (int) Math.floorDiv(cal1.getTimeInMillis(), TimeUnit.DAYS.toMillis(1));

        // Both the upper limit and a negative gap are clamped to 40, the highest week the arrows
        // allow.
        if (diferencia >= 280 || diferencia < 0)
            numSemana = 40;
        else {
            // Integer division truncates: 20 days gives 20 / 7 = 2, plus 1, so week 3.
            if (diferencia > 7) {
                numSemana = (diferencia / 7) + 1;
            } else {
                numSemana = 1;
            }
        }

        return numSemana;
    }

    /**
     * Maps semanaActual to the baby photo. Weeks 1 to 3 share one drawable, and any value outside
     * 1 to 40 falls back to week 1's.
     */
    private int getResourcePerSemana() {
        switch (semanaActual) {
            case 1:
                return R.drawable.week_1_ipad;
            case 2:
                return R.drawable.week_1_ipad;
            case 3:
                return R.drawable.week_1_ipad;
            case 4:
                return R.drawable.week_4_ipad;
            case 5:
                return R.drawable.week_5_ipad;
            case 6:
                return R.drawable.week_6_ipad;
            case 7:
                return R.drawable.week_7_ipad;
            case 8:
                return R.drawable.week_8_ipad;
            case 9:
                return R.drawable.week_9_ipad;
            case 10:
                return R.drawable.week_10_ipad;
            case 11:
                return R.drawable.week_11_ipad;
            case 12:
                return R.drawable.week_12_ipad;
            case 13:
                return R.drawable.week_13_ipad;
            case 14:
                return R.drawable.week_14_ipad;
            case 15:
                return R.drawable.week_15_ipad;
            case 16:
                return R.drawable.week_16_ipad;
            case 17:
                return R.drawable.week_17_ipad;
            case 18:
                return R.drawable.week_18_ipad;
            case 19:
                return R.drawable.week_19_ipad;
            case 20:
                return R.drawable.week_20_ipad;
            case 21:
                return R.drawable.week_21_ipad;
            case 22:
                return R.drawable.week_22_ipad;
            case 23:
                return R.drawable.week_23_ipad;
            case 24:
                return R.drawable.week_24_ipad;
            case 25:
                return R.drawable.week_25_ipad;
            case 26:
                return R.drawable.week_26_ipad;
            case 27:
                return R.drawable.week_27_ipad;
            case 28:
                return R.drawable.week_28_ipad;
            case 29:
                return R.drawable.week_29_ipad;
            case 30:
                return R.drawable.week_30_ipad;
            case 31:
                return R.drawable.week_31_ipad;
            case 32:
                return R.drawable.week_32_ipad;
            case 33:
                return R.drawable.week_33_ipad;
            case 34:
                return R.drawable.week_34_ipad;
            case 35:
                return R.drawable.week_35_ipad;
            case 36:
                return R.drawable.week_36_ipad;
            case 37:
                return R.drawable.week_37_ipad;
            case 38:
                return R.drawable.week_38_ipad;
            case 39:
                return R.drawable.week_39_ipad;
            case 40:
                return R.drawable.week_40_ipad;
            default:
                return R.drawable.week_1_ipad;
        }
    }

    /**
     * Maps semanaActual to its weight string id, one case per week. Values outside 1 to 40 fall
     * back to week 1's text.
     */
    private int getTuBebePesoIdResource() {
        switch (semanaActual) {
            case 1:
                return R.string.semana_1_peso;
            case 2:
                return R.string.semana_2_peso;
            case 3:
                return R.string.semana_3_peso;
            case 4:
                return R.string.semana_4_peso;
            case 5:
                return R.string.semana_5_peso;
            case 6:
                return R.string.semana_6_peso;
            case 7:
                return R.string.semana_7_peso;
            case 8:
                return R.string.semana_8_peso;
            case 9:
                return R.string.semana_9_peso;
            case 10:
                return R.string.semana_10_peso;
            case 11:
                return R.string.semana_11_peso;
            case 12:
                return R.string.semana_12_peso;
            case 13:
                return R.string.semana_13_peso;
            case 14:
                return R.string.semana_14_peso;
            case 15:
                return R.string.semana_15_peso;
            case 16:
                return R.string.semana_16_peso;
            case 17:
                return R.string.semana_17_peso;
            case 18:
                return R.string.semana_18_peso;
            case 19:
                return R.string.semana_19_peso;
            case 20:
                return R.string.semana_20_peso;
            case 21:
                return R.string.semana_21_peso;
            case 22:
                return R.string.semana_22_peso;
            case 23:
                return R.string.semana_23_peso;
            case 24:
                return R.string.semana_24_peso;
            case 25:
                return R.string.semana_25_peso;
            case 26:
                return R.string.semana_26_peso;
            case 27:
                return R.string.semana_27_peso;
            case 28:
                return R.string.semana_28_peso;
            case 29:
                return R.string.semana_29_peso;
            case 30:
                return R.string.semana_30_peso;
            case 31:
                return R.string.semana_31_peso;
            case 32:
                return R.string.semana_32_peso;
            case 33:
                return R.string.semana_33_peso;
            case 34:
                return R.string.semana_34_peso;
            case 35:
                return R.string.semana_35_peso;
            case 36:
                return R.string.semana_36_peso;
            case 37:
                return R.string.semana_37_peso;
            case 38:
                return R.string.semana_38_peso;
            case 39:
                return R.string.semana_39_peso;
            case 40:
                return R.string.semana_40_peso;
            default:
                return R.string.semana_1_peso;
        }
    }

    /**
     * Maps semanaActual to its size string id, with the same week-1 fallback as the weight lookup.
     */
    private int getTuBebetamanoIdResource() {
        switch (semanaActual) {
            case 1:
                return R.string.semana_1_tama;
            case 2:
                return R.string.semana_2_tama;
            case 3:
                return R.string.semana_3_tama;
            case 4:
                return R.string.semana_4_tama;
            case 5:
                return R.string.semana_5_tama;
            case 6:
                return R.string.semana_6_tama;
            case 7:
                return R.string.semana_7_tama;
            case 8:
                return R.string.semana_8_tama;
            case 9:
                return R.string.semana_9_tama;
            case 10:
                return R.string.semana_10_tama;
            case 11:
                return R.string.semana_11_tama;
            case 12:
                return R.string.semana_12_tama;
            case 13:
                return R.string.semana_13_tama;
            case 14:
                return R.string.semana_14_tama;
            case 15:
                return R.string.semana_15_tama;
            case 16:
                return R.string.semana_16_tama;
            case 17:
                return R.string.semana_17_tama;
            case 18:
                return R.string.semana_18_tama;
            case 19:
                return R.string.semana_19_tama;
            case 20:
                return R.string.semana_20_tama;
            case 21:
                return R.string.semana_21_tama;
            case 22:
                return R.string.semana_22_tama;
            case 23:
                return R.string.semana_23_tama;
            case 24:
                return R.string.semana_24_tama;
            case 25:
                return R.string.semana_25_tama;
            case 26:
                return R.string.semana_26_tama;
            case 27:
                return R.string.semana_27_tama;
            case 28:
                return R.string.semana_28_tama;
            case 29:
                return R.string.semana_29_tama;
            case 30:
                return R.string.semana_30_tama;
            case 31:
                return R.string.semana_31_tama;
            case 32:
                return R.string.semana_32_tama;
            case 33:
                return R.string.semana_33_tama;
            case 34:
                return R.string.semana_34_tama;
            case 35:
                return R.string.semana_35_tama;
            case 36:
                return R.string.semana_36_tama;
            case 37:
                return R.string.semana_37_tama;
            case 38:
                return R.string.semana_38_tama;
            case 39:
                return R.string.semana_39_tama;
            case 40:
                return R.string.semana_40_tama;
            default:
                return R.string.semana_1_tama;
        }
    }

    /**
     * String id for tab 1. The string is parsed as HTML by initColorsAndTypes and shown as plain
     * text.
     */
    private int getTuBebeIdResource() {
        switch (semanaActual) {
            case 1:
                return R.string.semana_1_tubebe;
            case 2:
                return R.string.semana_2_tubebe;
            case 3:
                return R.string.semana_3_tubebe;
            case 4:
                return R.string.semana_4_tubebe;
            case 5:
                return R.string.semana_5_tubebe;
            case 6:
                return R.string.semana_6_tubebe;
            case 7:
                return R.string.semana_7_tubebe;
            case 8:
                return R.string.semana_8_tubebe;
            case 9:
                return R.string.semana_9_tubebe;
            case 10:
                return R.string.semana_10_tubebe;
            case 11:
                return R.string.semana_11_tubebe;
            case 12:
                return R.string.semana_12_tubebe;
            case 13:
                return R.string.semana_13_tubebe;
            case 14:
                return R.string.semana_14_tubebe;
            case 15:
                return R.string.semana_15_tubebe;
            case 16:
                return R.string.semana_16_tubebe;
            case 17:
                return R.string.semana_17_tubebe;
            case 18:
                return R.string.semana_18_tubebe;
            case 19:
                return R.string.semana_19_tubebe;
            case 20:
                return R.string.semana_20_tubebe;
            case 21:
                return R.string.semana_21_tubebe;
            case 22:
                return R.string.semana_22_tubebe;
            case 23:
                return R.string.semana_23_tubebe;
            case 24:
                return R.string.semana_24_tubebe;
            case 25:
                return R.string.semana_25_tubebe;
            case 26:
                return R.string.semana_26_tubebe;
            case 27:
                return R.string.semana_27_tubebe;
            case 28:
                return R.string.semana_28_tubebe;
            case 29:
                return R.string.semana_29_tubebe;
            case 30:
                return R.string.semana_30_tubebe;
            case 31:
                return R.string.semana_31_tubebe;
            case 32:
                return R.string.semana_32_tubebe;
            case 33:
                return R.string.semana_33_tubebe;
            case 34:
                return R.string.semana_34_tubebe;
            case 35:
                return R.string.semana_35_tubebe;
            case 36:
                return R.string.semana_36_tubebe;
            case 37:
                return R.string.semana_37_tubebe;
            case 38:
                return R.string.semana_38_tubebe;
            case 39:
                return R.string.semana_39_tubebe;
            case 40:
                return R.string.semana_40_tubebe;
            default:
                return R.string.semana_1_tubebe;
        }
    }

    /**
     * String id for tab 2, shown with its HTML formatting kept.
     */
    private int getTuCuerpoIdResource() {
        switch (semanaActual) {
            case 1:
                return R.string.semana_1_tucuerpo;
            case 2:
                return R.string.semana_2_tucuerpo;
            case 3:
                return R.string.semana_3_tucuerpo;
            case 4:
                return R.string.semana_4_tucuerpo;
            case 5:
                return R.string.semana_5_tucuerpo;
            case 6:
                return R.string.semana_6_tucuerpo;
            case 7:
                return R.string.semana_7_tucuerpo;
            case 8:
                return R.string.semana_8_tucuerpo;
            case 9:
                return R.string.semana_9_tucuerpo;
            case 10:
                return R.string.semana_10_tucuerpo;
            case 11:
                return R.string.semana_11_tucuerpo;
            case 12:
                return R.string.semana_12_tucuerpo;
            case 13:
                return R.string.semana_13_tucuerpo;
            case 14:
                return R.string.semana_14_tucuerpo;
            case 15:
                return R.string.semana_15_tucuerpo;
            case 16:
                return R.string.semana_16_tucuerpo;
            case 17:
                return R.string.semana_17_tucuerpo;
            case 18:
                return R.string.semana_18_tucuerpo;
            case 19:
                return R.string.semana_19_tucuerpo;
            case 20:
                return R.string.semana_20_tucuerpo;
            case 21:
                return R.string.semana_21_tucuerpo;
            case 22:
                return R.string.semana_22_tucuerpo;
            case 23:
                return R.string.semana_23_tucuerpo;
            case 24:
                return R.string.semana_24_tucuerpo;
            case 25:
                return R.string.semana_25_tucuerpo;
            case 26:
                return R.string.semana_26_tucuerpo;
            case 27:
                return R.string.semana_27_tucuerpo;
            case 28:
                return R.string.semana_28_tucuerpo;
            case 29:
                return R.string.semana_29_tucuerpo;
            case 30:
                return R.string.semana_30_tucuerpo;
            case 31:
                return R.string.semana_31_tucuerpo;
            case 32:
                return R.string.semana_32_tucuerpo;
            case 33:
                return R.string.semana_33_tucuerpo;
            case 34:
                return R.string.semana_34_tucuerpo;
            case 35:
                return R.string.semana_35_tucuerpo;
            case 36:
                return R.string.semana_36_tucuerpo;
            case 37:
                return R.string.semana_37_tucuerpo;
            case 38:
                return R.string.semana_38_tucuerpo;
            case 39:
                return R.string.semana_39_tucuerpo;
            case 40:
                return R.string.semana_40_tucuerpo;
            default:
                return R.string.semana_1_tucuerpo;
        }
    }

    /**
     * String id for tab 3, parsed as HTML and shown as plain text like tab 1.
     */
    private int getConsejosIdResource() {
        switch (semanaActual) {
            case 1:
                return R.string.semana_1_consejos;
            case 2:
                return R.string.semana_2_consejos;
            case 3:
                return R.string.semana_3_consejos;
            case 4:
                return R.string.semana_4_consejos;
            case 5:
                return R.string.semana_5_consejos;
            case 6:
                return R.string.semana_6_consejos;
            case 7:
                return R.string.semana_7_consejos;
            case 8:
                return R.string.semana_8_consejos;
            case 9:
                return R.string.semana_9_consejos;
            case 10:
                return R.string.semana_10_consejos;
            case 11:
                return R.string.semana_11_consejos;
            case 12:
                return R.string.semana_12_consejos;
            case 13:
                return R.string.semana_13_consejos;
            case 14:
                return R.string.semana_14_consejos;
            case 15:
                return R.string.semana_15_consejos;
            case 16:
                return R.string.semana_16_consejos;
            case 17:
                return R.string.semana_17_consejos;
            case 18:
                return R.string.semana_18_consejos;
            case 19:
                return R.string.semana_19_consejos;
            case 20:
                return R.string.semana_20_consejos;
            case 21:
                return R.string.semana_21_consejos;
            case 22:
                return R.string.semana_22_consejos;
            case 23:
                return R.string.semana_23_consejos;
            case 24:
                return R.string.semana_24_consejos;
            case 25:
                return R.string.semana_25_consejos;
            case 26:
                return R.string.semana_26_consejos;
            case 27:
                return R.string.semana_27_consejos;
            case 28:
                return R.string.semana_28_consejos;
            case 29:
                return R.string.semana_29_consejos;
            case 30:
                return R.string.semana_30_consejos;
            case 31:
                return R.string.semana_31_consejos;
            case 32:
                return R.string.semana_32_consejos;
            case 33:
                return R.string.semana_33_consejos;
            case 34:
                return R.string.semana_34_consejos;
            case 35:
                return R.string.semana_35_consejos;
            case 36:
                return R.string.semana_36_consejos;
            case 37:
                return R.string.semana_37_consejos;
            case 38:
                return R.string.semana_38_consejos;
            case 39:
                return R.string.semana_39_consejos;
            case 40:
                return R.string.semana_40_consejos;
            default:
                return R.string.semana_1_consejos;
        }
    }

    /**
     * Passes the view tree to AppUtils.unbindDrawables and hides the activity-owned popup, so it
     * does not stay on screen after this fragment's view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (relTotal != null) AppUtils.unbindDrawables(relTotal);

        // GONE, unlike the INVISIBLE used elsewhere, also removes the popup's layout space in the
        // activity.
        popupdetalle.setVisibility(View.GONE);
    }
}
