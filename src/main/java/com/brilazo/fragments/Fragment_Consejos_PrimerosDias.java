/*
 * Shows a two-tab screen: a checklist of user-editable "gestiones" read from the host's database,
 * and a fixed list of two tips built from string resources. Tapping a tab moves an underline bar
 * and rebuilds the shared list container for that tab; tapping a row with a description slides a
 * detail panel over the list, and the back button slides it away. The animatingDetall flag is
 * shared by every detail trigger, so a new slide cannot start while one is running. Tab sizing and
 * the first tab setup wait for the first global layout because they read measured widths and view
 * positions.
 */
package com.brilazo.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brilazo.extendedviews.AutoResizeTextView;
import com.brilazo.heroembarazo.MainActivity;
import com.brilazo.heroembarazo.R;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.Gestion;
import com.brilazo.pack.PrimerosConsejos;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Consejos_PrimerosDias extends Fragment {

    /**
     * Host activity, cast in onCreateView; every database, font, tracking and bar call in this
     * fragment goes through it, so the fragment only works inside MainActivity.
     */
    MainActivity mainActivity;

    View view;
    RelativeLayout relTotal, relselectinfo, btnatras, relContent, relDescripcio, relTotalApp, popupAddGestion;
    ImageView barraselected;
    LinearLayout layoutInflate;
    ScrollView scroll, scrolldescricio;
    TextView btn_gestiones, btn_consejos;
    /**
     * Becomes true on the first global layout so sizing and initial tab setup run once, even if
     * the listener fires again before it is removed.
     */
    private boolean isVisible = false;
    /**
     * Number of tabs sharing the screen width; makeTamanys divides the width by it.
     */
    int numButtons = 2;
    /**
     * Tab currently shown. moveBarraToDesti reads it as the bar's start position, so
     * initColorsAndTypes updates it only after the bar animation and the list rebuild have been
     * set up.
     */
    int numFragment = 1; // 1: gestiones, 2: consejos
    AutoResizeTextView titdescripcio;
    TextView textdescripcio, texttit;
    /**
     * True while the detail panel is sliding in or out; each row and back-button handler checks it
     * and ignores taps until the animation's end callback clears it.
     */
    private boolean animatingDetall = false;

    /**
     * Replaced wholesale by a fresh database read after an insert, but edited in place when a row
     * is deleted.
     */
    List<Gestion> listGestiones = new ArrayList<>();
    List<PrimerosConsejos> listConsejos = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_consejos_primerosdias, container, false);

        // Tells the host which screen is showing and refreshes its shared bars before any of this
        // fragment's views are bound.
        mainActivity = (MainActivity) getActivity();
        mainActivity.setNumFragment(21);
        mainActivity.comparteFacebook(false);
        mainActivity.setVisibilityBarraButtons();
        mainActivity.trackPage("Primeros días");

        relTotal = (RelativeLayout) view.findViewById(R.id.relprimerosdias);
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
                // Closing ignores the item arguments, so nulls are passed; taps during a running
                // slide are dropped.
                if (!animatingDetall) showCloseDetall(null, null, false);
            }
        });

        // Both lists must be filled before omplirInfo(1) runs at the end of this method, since it
        // iterates them to build rows.
        listGestiones = mainActivity.getDatabaseVella().getGestiones();
        GetPrimerosDias();

        titdescripcio = (AutoResizeTextView) view.findViewById(R.id.titdescripcio);
        titdescripcio.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
        textdescripcio = (TextView) view.findViewById(R.id.textdescripcio);
        textdescripcio.setTypeface(mainActivity.getAppUtils().getTipoRegular());

        texttit = (TextView) view.findViewById(R.id.texttit);
        texttit.setTypeface(mainActivity.getAppUtils().getTipoRegular());
        texttit.setText(mainActivity.getString(R.string.miembarazo_consejos_consejos_gestiones_info));

        btn_gestiones = (TextView) view.findViewById(R.id.btn_gestiones);
        btn_gestiones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the tab already shown does nothing, so the list is not rebuilt and the
                // bar does not animate from and to the same place.
                if (numFragment != 1) initColorsAndTypes(1);
            }
        });
        btn_consejos = (TextView) view.findViewById(R.id.btn_consejos);
        btn_consejos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (numFragment != 2) initColorsAndTypes(2);
            }
        });
        barraselected = (ImageView) view.findViewById(R.id.barraselected);

        // Widths and button positions are zero until the view is measured, so sizing and tab
        // selection are deferred to the first global layout.
        isVisible = false;
        relTotal.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isVisible) {
                    isVisible = true;

                    makeTamanys();
                    initColorsAndTypes(1);

                    // removeOnGlobalLayoutListener only exists from API level 16, so older devices
                    // use the deprecated removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        relTotal.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        relTotal.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });

        // Fills the gestiones tab right away so content exists before the first layout;
        // initColorsAndTypes(1) in the layout listener then rebuilds the same list once widths are
        // known.
        omplirInfo(1);

        return view;
    }

    /**
     * Builds the two fixed tips from title and description string resources; their descriptions
     * are later rendered as HTML in the detail panel.
     */
    private void GetPrimerosDias() {
        listConsejos.add(new PrimerosConsejos(getString(R.string.miembarazo_consejo_primerosdias_1_titulo), getString(R.string.miembarazo_consejo_primerosdias_1_descripcion)));
        listConsejos.add(new PrimerosConsejos(getString(R.string.miembarazo_consejo_primerosdias_2_titulo), getString(R.string.miembarazo_consejo_primerosdias_2_descripcion)));
    }

    /**
     * Clears the shared container and refills it: 1 builds one checkbox row per gestion plus a
     * trailing "add" row, any other value builds one row per tip. Listeners capture each row's own
     * item, so rows stay valid until the next rebuild.
     */
    private void omplirInfo(int numcase) {
        // Resets the list scroll so a switched tab starts at the top instead of keeping the
        // previous tab's offset.
        scroll.scrollTo(0, 0);
        layoutInflate.removeAllViews();
        final LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (numcase == 1) {
            texttit.setText(mainActivity.getString(R.string.miembarazo_consejos_consejos_gestiones_info));
            for(final Gestion gestion : listGestiones) {
                final RelativeLayout relpreparativo = (RelativeLayout) inflater.inflate(R.layout.fragment_consejos_preparativos_item, layoutInflate, false);

                TextView toptituloitem = (TextView) relpreparativo.findViewById(R.id.titulo);
                toptituloitem.setTypeface(mainActivity.getAppUtils().getTipoRegular());
                toptituloitem.setText(gestion.getTitulo());

                final ImageView chechbox = (ImageView) relpreparativo.findViewById(R.id.chechbox);
                // Only the selected icon is set here; unchecked rows keep whatever icon the item
                // layout supplies.
                if (gestion.getChecked()) {
                    chechbox.setImageResource(R.drawable.ic_checkbox_select);
                }
                chechbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the model, the icon and the stored state together, storing 1 for
                        // checked and 0 for unchecked, so the list and the database stay in step
                        // without a rebuild.
                        if (gestion.getChecked()) {
                            mainActivity.trackEventAppsCategoria("Gestiones", "Descompletar gesti\ufffdn", gestion.getTitulo());
                            gestion.setChecked(false);
                            chechbox.setImageResource(R.drawable.ic_checkbox_unselect);
                            mainActivity.getDatabaseVella().updateStateGestiones(gestion.getId(), 0);
                        } else {
                            mainActivity.trackEventAppsCategoria("Gestiones", "Completar gesti\ufffdn", gestion.getTitulo());
                            gestion.setChecked(true);
                            chechbox.setImageResource(R.drawable.ic_checkbox_select);
                            mainActivity.getDatabaseVella().updateStateGestiones(gestion.getId(), 1);
                        }
                    }
                });

                ImageView imageborrar = (ImageView) relpreparativo.findViewById(R.id.borrar);
                imageborrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog cannot be dismissed by back or outside taps, so the user must
                        // choose accept or cancel; both paths refresh the host's bars.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                        builder.setCancelable(false);

                        builder.setMessage(mainActivity.getString(R.string.miembarazo_consejos_gestiones_borrar));

                        builder.setPositiveButton(mainActivity.getString(R.string.miembarazo_aceptar), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mainActivity.trackEventAppsCategoria("Gestiones", "Eliminar gesti\ufffdn", gestion.getTitulo());
                                // Removes the row view, the database record and the list entry
                                // directly instead of calling omplirInfo, so the scroll position
                                // and the other rows are left untouched.
                                layoutInflate.removeView(relpreparativo);
                                mainActivity.getDatabaseVella().eliminarGestion(gestion.getId());
                                listGestiones.remove(gestion);
                                dialog.dismiss();
                                mainActivity.setVisibilityBarraButtons();
                            }
                        });
                        builder.setNegativeButton(mainActivity.getString(R.string.miembarazo_cancelar), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                mainActivity.setVisibilityBarraButtons();
                            }
                        });
                        builder.show();
                    }
                });

                layoutInflate.addView(relpreparativo);

                // Only gestiones with a non-empty description open the detail panel; ones created
                // through addGestion get an empty description, so their rows are not clickable.
                if ((gestion.getDescripcion() != null) && !TextUtils.isEmpty(gestion.getDescripcion())) {
                    relpreparativo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!animatingDetall) showCloseDetall(gestion, null, true);
                        }
                    });
                }
            }

            // The add row is appended after every gestion, so it always stays last in the list.
            RelativeLayout relpreparativo = (RelativeLayout) inflater.inflate(R.layout.fragment_consejos_preparativos_add, layoutInflate, false);
            relpreparativo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupAnadirGestion();
                }
            });
            layoutInflate.addView(relpreparativo);
        } else {
            texttit.setText(mainActivity.getString(R.string.miembarazo_consejos_consejos_consejos_info));
            // Every tip row opens the detail panel; unlike gestiones there is no checkbox or
            // delete action.
            for(final PrimerosConsejos consejo : listConsejos) {
                RelativeLayout relcomer = (RelativeLayout) inflater.inflate(R.layout.fragment_salud_alimentacion_item, layoutInflate, false);
                TextView titulocomer = (TextView) relcomer.findViewById(R.id.titalimentacion);
                titulocomer.setTypeface(mainActivity.getAppUtils().getTipoRegular());
                titulocomer.setText(consejo.getTitulo());

                layoutInflate.addView(relcomer);
                relcomer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!animatingDetall) showCloseDetall(null, consejo, true);
                    }
                });
            }
        }
    }

    /**
     * Slides the detail panel in or out. When show is true exactly one of gestion or consejo is
     * used, gestion taking priority; when false both are ignored. The list moves only 30% of its
     * width while the panel moves its full width, giving a parallax effect.
     */
    private void showCloseDetall(Gestion gestion, PrimerosConsejos consejo, boolean show) {
        animatingDetall = true;

        if (show) {
            // The detail scroll is reset before new text is set, so a second item never opens at
            // the previous item's scroll offset.
            scrolldescricio.scrollTo(0, 0);

            if (gestion != null) {
                titdescripcio.setText(gestion.getTitulo());
                textdescripcio.setText(gestion.getDescripcion());
            } else {
                titdescripcio.setText(consejo.getTitulo());
                // Tip descriptions are parsed as HTML, while gestion descriptions are shown as
                // plain text.
                textdescripcio.setText(Html.fromHtml(consejo.getDescripcion()));
            }

            // With a list width of 1000 px the list moves from 0 to -300 while the panel moves
            // from 1000 to 0, both over 300 ms at constant speed.
            ObjectAnimator translationScroll = ObjectAnimator.ofFloat(scroll, "translationX", 0, -(int) (scroll.getWidth() * 0.3)).setDuration(300);
            translationScroll.setInterpolator(new LinearInterpolator());

            ObjectAnimator translationDescripcio = ObjectAnimator.ofFloat(relDescripcio, "translationX", scroll.getWidth(), 0).setDuration(300);
            translationDescripcio.setInterpolator(new LinearInterpolator());

            AnimatorSet mAnimatorSet = new AnimatorSet();
            mAnimatorSet.play(translationScroll).with(translationDescripcio);
            mAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The panel is made visible only once the animation starts, when it is already
                    // translated off-screen to the right, so it does not appear over the list
                    // first.
                    relDescripcio.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clearing the flag here re-enables row taps and the back button once the
                    // slide has finished.
                    animatingDetall = false;
                }
            });
            mAnimatorSet.start();
        } else {
            // Reverse of the opening slide: the list returns from -30% of its width to 0 and the
            // panel moves back out to the full width.
            ObjectAnimator translationScroll = ObjectAnimator.ofFloat(scroll, "translationX", -(int) (scroll.getWidth() * 0.3), 0).setDuration(300);
            translationScroll.setInterpolator(new LinearInterpolator());

            ObjectAnimator translationDescripcio = ObjectAnimator.ofFloat(relDescripcio, "translationX", 0, scroll.getWidth()).setDuration(300);
            translationDescripcio.setInterpolator(new LinearInterpolator());

            AnimatorSet mAnimatorSet = new AnimatorSet();
            mAnimatorSet.play(translationScroll).with(translationDescripcio);
            mAnimatorSet.start();
            mAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hiding the panel after it leaves the screen keeps it out of layout and touch
                    // handling until it is shown again.
                    relDescripcio.setVisibility(View.GONE);
                    animatingDetall = false;
                }
            });
        }
    }

    /**
     * Builds an overlay on the activity's root layout rather than inside this fragment, so it
     * covers the whole app. The overlay stays until a tap on its background or a successful add
     * removes it.
     */
    private void showPopupAnadirGestion() {
        relTotalApp = (RelativeLayout) mainActivity.findViewById(R.id.reltotalapp);

        LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupAddGestion = (RelativeLayout) inflater.inflate(R.layout.popup_addpreparativo, relTotalApp, false);

        TextView titpopup = (TextView)  popupAddGestion.findViewById(R.id.titpopup);
        titpopup.setTypeface(mainActivity.getAppUtils().getTipoRegular());
        titpopup.setText(mainActivity.getString(R.string.miembarazo_consejos_gestion_titadd));

        final EditText editpreparativo = (EditText) popupAddGestion.findViewById(R.id.editpreparativo);
        editpreparativo.setTypeface(mainActivity.getAppUtils().getTipoRegular());
        editpreparativo.setInputType(InputType.TYPE_CLASS_TEXT);
        editpreparativo.setText("");
        editpreparativo.setHint(mainActivity.getString(R.string.miembarazo_consejos_gestiones_addgestion));

        relTotalApp.addView(popupAddGestion);

        // A tap on the overlay's background dismisses it without saving anything.
        popupAddGestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.setVisibilityBarraButtons();
                relTotalApp.removeView(popupAddGestion);
            }
        });

        Button btnpreparativo = (Button) popupAddGestion.findViewById(R.id.btn_addpreparativo);
        btnpreparativo.setTypeface(mainActivity.getAppUtils().getTipoBold());
        btnpreparativo.setText(mainActivity.getString(R.string.miembarazo_consejos_gestiones_btnaddgestion));
        btnpreparativo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name shows an alert and leaves the popup open so the user can type
                // again.
                if (TextUtils.isEmpty(editpreparativo.getText().toString())) {
                    mainActivity.getAppUtils().callAlert(mainActivity.getString(R.string.miembarazo_consejos_gestiones_noname));
                } else {
                    InputMethodManager inputMethodManager = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(editpreparativo.getWindowToken(), 0);

                    // addGestion removes the overlay itself, so no removal is needed here after
                    // the keyboard is hidden.
                    addGestion(editpreparativo.getText().toString());
                    mainActivity.setVisibilityBarraButtons();
                }
            }
        });

        // Posting delays the keyboard request until the overlay has been attached and laid out, so
        // the EditText can receive input focus.
        relTotalApp.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(editpreparativo, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * Inserts a new unchecked gestion with an empty description, then reloads the whole list from
     * the database so the new entry carries whatever id the database assigns before the rows are
     * rebuilt. The rebuild resets the list scroll to the top.
     */
    private void addGestion(String name) {
        Gestion gestion = new Gestion();
        gestion.setChecked(false);
        gestion.setTitulo(name);
        gestion.setDescripcion("");
        mainActivity.getDatabaseVella().insertarGestion(gestion);

        listGestiones = mainActivity.getDatabaseVella().getGestiones();

        omplirInfo(1);
        relTotalApp.removeView(popupAddGestion);
    }

    /**
     * Gives the tab labels and the underline bar an equal share of the screen width: with two tabs
     * and a 1080 px screen each gets 540 px. The bar's width is set on the first child, and the
     * loop stops after two TextViews have been sized, so any later children keep their layout
     * widths.
     */
    private void makeTamanys() {
        int sizeImages = AppUtils.screenWidth / numButtons;

        int conTextView = 0;

        for(int i = 0; i < relselectinfo.getChildCount(); i++) {
            View view = relselectinfo.getChildAt(i);
            if (view instanceof TextView) {
                conTextView++;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                params.width = sizeImages;
                view.setLayoutParams(params);
            }
            if (i == 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) barraselected.getLayoutParams();
                params.width = sizeImages;
                barraselected.setLayoutParams(params);
            }
            if (conTextView == 2) break;
        }
    }

    /**
     * Animates the underline bar between tab positions using each label's left edge. For example,
     * going from tab 1 to tab 2 with 540 px tabs moves the bar from 0 to btn_consejos.getLeft(),
     * which is 540. When the requested tab equals the current one, as in the first call with both
     * at 1, the bar moves from 0 to 0.
     */
    private void moveBarraToDesti(int newFragment) {
        int posX = 0, posIni = 0;

        if (numFragment == 1) {
            posIni = 0;

            if (newFragment == 2) {
                posX = btn_consejos.getLeft();
            } else {
                posX = 0;
            }

        } else if (numFragment == 2) {
            posIni = btn_consejos.getLeft();

            if (newFragment == 1) {
                posX = btn_gestiones.getLeft();
            } else {
                posX = 0;
            }
        }

        // The 500 ms set here is replaced by the setDuration(300) on the next call, so the bar
        // moves in 300 ms at constant speed.
        ObjectAnimator animationTranslation = ObjectAnimator.ofFloat(barraselected, "translationX", posIni, posX).setDuration(500);
        animationTranslation.setInterpolator(new LinearInterpolator());
        animationTranslation.setDuration(300);
        animationTranslation.start();
    }

    /**
     * Switches the visible tab: the bar is animated from the old numFragment, the list is rebuilt,
     * the selected label gets the semibold font and highlight color and the other label the
     * regular font and grey. numFragment must change last because moveBarraToDesti reads the old
     * value.
     */
    private void initColorsAndTypes(int numButton) {
        // INICIALITZACIÓ
        moveBarraToDesti(numButton);
        omplirInfo(numButton);

        switch (numButton) {
            case 1:
                btn_gestiones.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
                btn_gestiones.setTextColor(Color.argb(255, 139, 189, 98));

                btn_consejos.setTypeface(mainActivity.getAppUtils().getTipoRegular());
                btn_consejos.setTextColor(Color.argb(255, 130, 130, 130));
                break;

            case 2:
                btn_consejos.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
                btn_consejos.setTextColor(Color.argb(255, 139, 189, 98));

                btn_gestiones.setTypeface(mainActivity.getAppUtils().getTipoRegular());
                btn_gestiones.setTextColor(Color.argb(255, 130, 130, 130));
                break;
        }

        // Stored only after moveBarraToDesti has used the previous value as the bar's starting
        // position.
        numFragment = numButton;
    }
}
