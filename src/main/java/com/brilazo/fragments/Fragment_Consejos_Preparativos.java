/*
 * Shows a checklist of preparation items grouped by category and lets the user tick, delete and
 * add items. After the root's first global layout, initLayouts builds the element list for one
 * category and inflatePreparativo adds that category's header and an expandable body of item rows
 * ending in an "add" row. A posted runnable then fades the header in and calls initLayouts for the
 * next index, so categories are built one per message until finishInflateElements is set. Every
 * tick, delete or add is written to the getDatabaseVella store at once, and isVisible, cleared in
 * onDestroyView, stops the chain.
 */
package com.brilazo.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brilazo.extendedviews.ExpandableLinearLayout;
import com.brilazo.extendedviews.Utils;
import com.brilazo.heroembarazo.MainActivity;
import com.brilazo.heroembarazo.R;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.CatPreparativos;
import com.brilazo.pack.ElementPreparativo;
import com.brilazo.pack.Preparativo;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Consejos_Preparativos extends Fragment {

    /**
     * Host activity, cast in onCreateView; every database, font, tracking and popup call goes
     * through it, so it must be set before any builder method runs.
     */
    MainActivity mainActivity;
    View view;
    /**
     * popupAddPreparativo and relTotalApp are filled by showPopupAnadirPreparativo and read later
     * by addNewPreparativo to close that popup, so each new popup replaces the previous
     * references.
     */
    RelativeLayout relTotal,popupAddPreparativo,relTotalApp;
    /**
     * Read once per view creation; the index contador walks this list from 0 to its size.
     */
    private List<CatPreparativos> categorias = new ArrayList<>();
    /**
     * Scratch list reused for each category: cleared at the start of initLayouts, index 0 is
     * always the header element and the rest are that category's items.
     */
    List<ElementPreparativo> listPreparativos = new ArrayList<>();
    List<ExpandableLinearLayout> expandableList = new ArrayList<>();
    LinearLayout liniearInflate;
    /**
     * Set on the first layout and cleared in onDestroyView; initLayouts checks it, so a delayed or
     * posted build that fires after the view is gone does nothing.
     */
    private boolean isVisible = false;
    ImageView btn_info;
    /**
     * Becomes true only when initLayouts runs past the last category; header taps are ignored
     * until then.
     */
    private boolean finishInflateElements = false;
    /**
     * Stops repeated taps on the info button from stacking several info popups; cleared when the
     * popup is tapped away.
     */
    private boolean isShowingPopupInfo = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_consejos_preparativos, container, false);
        mainActivity = (MainActivity)getActivity();
        mainActivity.setNumFragment(19);
        mainActivity.comparteFacebook(false);
        mainActivity.setVisibilityBarraButtons();
        mainActivity.trackPage("Preparativos");

        relTotal = (RelativeLayout)view.findViewById(R.id.relconsejospreparativos);
        // Categories come from the getDatabaseNova store, while their items are read per category
        // from getDatabaseVella in initLayouts.
        categorias = mainActivity.getDatabaseNova().getCategoriasPreparativos();
        liniearInflate = (LinearLayout)view.findViewById(R.id.liniearInflate);

        // Building waits for the first global layout; the isVisible check lets the body run only
        // once even if the callback fires again before the listener is removed.
        relTotal.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(!isVisible){
                    isVisible = true;
                    // When the activity reports it is loading from the preparations menu, that
                    // flag is cleared and building starts 500 ms later; otherwise category 0 is
                    // built right away.
                    if(mainActivity.isLoadingPreparativosMenu()){
                        mainActivity.setLoadingPreparativosMenu(false);
                        new Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        initLayouts(0);
                                    }
                                },
                                500);
                    }else initLayouts(0);
                    // removeGlobalOnLayoutListener is the name used below API 16; from JELLY_BEAN
                    // on the newer removeOnGlobalLayoutListener is called.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        relTotal.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        relTotal.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });

        btn_info = (ImageView)view.findViewById(R.id.btn_info);
        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isShowingPopupInfo){
                    isShowingPopupInfo = true;
                    showPopupInfo();
                }
            }
        });

        return view;
    }

    /**
     * Builds listPreparativos for category contador and passes it to inflatePreparativo, which
     * leads back here with contador + 1. With three categories the calls go 0, 1, 2, and the call
     * with 3 sets finishInflateElements. An empty category list sets the flag on the first call,
     * and a destroyed view leaves it false.
     */
    private void initLayouts(final int contador){
        if (isVisible) {

            listPreparativos.clear();
            if (contador < categorias.size()) {

                //ponemos el header
                ElementPreparativo categoria = new ElementPreparativo();
                // The header element carries the category name and id, which addNewPreparativo
                // later uses to file new items under this category.
                categoria.setHeader(true);
                categoria.setChecked(false);
                categoria.setTitulo(categorias.get(contador).getNombre());
                categoria.setCategoria(categorias.get(contador).getId());
                listPreparativos.add(categoria);

                //ahora ponemos todos los elementos de esta categoria, 1 por línea
                List<Preparativo> preparativosList =  mainActivity.getDatabaseVella().getPreparativosPorCategoria(categorias.get(contador).getId());
                for (Preparativo preparativoDb : preparativosList){

                    final ElementPreparativo preparativo = new ElementPreparativo();
                    preparativo.setHeader(false);
                    preparativo.setChecked(preparativoDb.getChecked());
                    preparativo.setTitulo(preparativoDb.getNombre());
                    // Each item keeps its database Preparativo so the row can reach its id for
                    // updates and deletes and its SS flag for the title suffix.
                    preparativo.setPreparativo(preparativoDb);

                    listPreparativos.add(preparativo);
                }

                inflatePreparativo(contador);

            }else{
                finishInflateElements = true;
            }
        }
    }

    /**
     * Adds the category header and, just below it in liniearInflate, an expandable body filled
     * with one row per item and a final add row. The header is read from index 0, so this relies
     * on initLayouts having put it first.
     */
    private void inflatePreparativo(final int contador) {

        LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ElementPreparativo categoria = listPreparativos.get(0);

        final RelativeLayout header = (RelativeLayout)inflater.inflate(R.layout.fragment_consejos_preparativos_header, liniearInflate, false);

        TextView titulo = (TextView)header.findViewById(R.id.titulo);
        titulo.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
        titulo.setText(categoria.getTitulo());

        final ExpandableLinearLayout expandableLayout = new ExpandableLinearLayout(mainActivity);
        expandableLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The body animates for 300 ms with the interpolator from Utils.createInterpolator.
        expandableLayout.setDuration(300);
        expandableLayout.setOrientation(LinearLayout.VERTICAL);
        expandableLayout.setInterpolator(Utils.createInterpolator(8));
        // Hidden until startAnimationVisibility fades it in, so headers appear one at a time.
        header.setVisibility(View.INVISIBLE);

        final ImageView flecha = (ImageView)header.findViewById(R.id.flecha);

        liniearInflate.addView(header);

        // The open state is kept on the captured header element rather than in listPreparativos,
        // so it survives that list being cleared for the next category. Both branches toggle the
        // body; the state only decides the arrow direction.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(finishInflateElements){
                    if(!categoria.isOpen()) {
                        animateFlecha(flecha,true);
                        categoria.setOpen(true);
                        expandableLayout.toggle();
                    }else{
                        animateFlecha(flecha,false);
                        categoria.setOpen(false);
                        expandableLayout.toggle();
                    }
                }
            }
        });

        liniearInflate.addView(expandableLayout);

        for(final ElementPreparativo preparativo : listPreparativos){

            //si no es header entonces ponemos los hijos
            if(!preparativo.isHeader()) {

                //aqui ponemos los elementos de los preparativos
                final RelativeLayout relpreparativo = (RelativeLayout) inflater.inflate(R.layout.fragment_consejos_preparativos_item, liniearInflate, false);

                TextView tituloItem = (TextView) relpreparativo.findViewById(R.id.titulo);
                tituloItem.setTypeface(mainActivity.getAppUtils().getTipoRegular());

                // Items whose SS flag is true get a " *" suffix; items created through
                // addNewPreparativo have SS false and never show it.
                if(preparativo.getPreparativo().getSS()){
                    tituloItem.setText(preparativo.getTitulo() + " *");
                }
                else tituloItem.setText(preparativo.getTitulo());

                final ImageView chechbox = (ImageView) relpreparativo.findViewById(R.id.chechbox);
                // Only the selected image is set here; unchecked rows keep the image defined in
                // the item layout.
                if (preparativo.isChecked()) chechbox.setImageResource(R.drawable.ic_checkbox_select);
                chechbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Each tap flips the in-memory flag, swaps the icon and writes 1 or 0 for
                        // this Preparativo id, tracking the change as complete or uncomplete.
                        if (preparativo.isChecked()) {

                            mainActivity.trackEventAppsCategoria("Preparativos","Descompletar preparativo",preparativo.getTitulo());

                            preparativo.setChecked(false);
                            chechbox.setImageResource(R.drawable.ic_checkbox_unselect);
                            mainActivity.getDatabaseVella().updateStatePreparativo(preparativo.getPreparativo().getId(), 0);
                        }else{

                            mainActivity.trackEventAppsCategoria("Preparativos","Completar preparativo",preparativo.getTitulo());

                            preparativo.setChecked(true);
                            chechbox.setImageResource(R.drawable.ic_checkbox_select);
                            mainActivity.getDatabaseVella().updateStatePreparativo(preparativo.getPreparativo().getId(), 1);
                        }
                    }
                });

                ImageView borrar = (ImageView) relpreparativo.findViewById(R.id.borrar);
                borrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                        // Not cancelable, so the dialog closes only through one of its buttons,
                        // and both restore the activity's button bar.
                        builder.setCancelable(false);
                        builder.setMessage(mainActivity.getString(R.string.miembarazo_consejos_preparativos_borrar));
                        builder.setPositiveButton(mainActivity.getString(R.string.miembarazo_aceptar), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                mainActivity.trackEventAppsCategoria("Preparativos","Eliminar preparativo",preparativo.getTitulo());

                                mainActivity.setVisibilityBarraButtons();
                                // The row is removed from the body, the body's moveChild is called
                                // with the index of its last child (the add row), and only then is
                                // the database row deleted.
                                expandableLayout.removeView(relpreparativo);
                                expandableLayout.moveChild(expandableLayout.getChildCount()-1);
                                mainActivity.getDatabaseVella().eliminarPreparativo(preparativo.getPreparativo().getId());
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(mainActivity.getString(R.string.miembarazo_cancelar), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mainActivity.setVisibilityBarraButtons();
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                });

                expandableLayout.addView(relpreparativo);
            }
        }

        //añadir nuevo
        RelativeLayout add = (RelativeLayout) inflater.inflate(R.layout.fragment_consejos_preparativos_add, liniearInflate, false);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The body and header element are handed to the popup so a new item lands in this
                // category's body and database category.
                showPopupAnadirPreparativo(expandableLayout, categoria);
            }
        });
        expandableLayout.addView(add);



        // Posted so the fade and the next category run in a later message, after liniearInflate
        // has taken the views just added.
        liniearInflate.post(new Runnable() {
            @Override
            public void run() {
                startAnimationVisibility(header,contador);
            }
        });
    }

    /**
     * Fades the header from alpha 0 to 1 over 300 ms, making it visible when the animation starts
     * because it was added INVISIBLE. The next category is started right after start() without
     * waiting for the end, so fades of neighbouring headers overlap.
     */
    private void startAnimationVisibility(final RelativeLayout header, int contador) {

        ObjectAnimator alphaHeader = ObjectAnimator.ofFloat(header, "Alpha", 0f, 1f);
        alphaHeader.setDuration(300);
        alphaHeader.setInterpolator(new LinearInterpolator());
        alphaHeader.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                header.setVisibility(View.VISIBLE);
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
        alphaHeader.start();

        // Continuing the chain here, not in onAnimationEnd, means the next build is not held back
        // by the 300 ms animation.
        initLayouts(contador + 1);

    }

    /**
     * true turns the arrow from 0 to -90 degrees and false turns it back; each animation starts
     * from a fixed angle, so a tap during a running rotation makes the arrow jump to that start.
     */
    private void animateFlecha(ImageView flecha, boolean toAbajo) {

        if(toAbajo){

            ObjectAnimator rotation = ObjectAnimator.ofFloat(flecha, "rotation", 0f, -90f);
            rotation.setDuration(300);
            rotation.setInterpolator(new LinearInterpolator());
            rotation.start();

        }else{

            ObjectAnimator rotation = ObjectAnimator.ofFloat(flecha, "rotation", -90f, 0f);
            rotation.setDuration(300);
            rotation.setInterpolator(new LinearInterpolator());
            rotation.start();
        }

    }

    private void showPopupInfo(){

        // The popup is laid over the activity's root layout so it covers the whole screen, not
        // just this fragment.
        final RelativeLayout relTotalApp = (RelativeLayout) mainActivity.findViewById(R.id.reltotalapp);
        LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final RelativeLayout popupInfo = (RelativeLayout)inflater.inflate(R.layout.popup_info, relTotalApp, false);

        TextView textinfo = (TextView)popupInfo.findViewById(R.id.textinfo);
        textinfo.setTypeface(mainActivity.getAppUtils().getTipoRegular());
        textinfo.setText(mainActivity.getString(R.string.miembarazo_consejos_preparativos_info));

        relTotalApp.addView(popupInfo);

        popupInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping anywhere on the popup removes it and clears the guard so the info button
                // works again.
                relTotalApp.removeView(popupInfo);
                isShowingPopupInfo = false;
            }
        });
    }

    /**
     * Shows a popup over the activity root with a text field for a new item name. Tapping the
     * background closes it without adding; the add button validates the text and calls
     * addNewPreparativo, which removes the popup itself.
     */
    private void showPopupAnadirPreparativo(final ExpandableLinearLayout expandableLayout, final ElementPreparativo categoria) {

        relTotalApp = (RelativeLayout)mainActivity.findViewById(R.id.reltotalapp);
        LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupAddPreparativo = (RelativeLayout)inflater.inflate(R.layout.popup_addpreparativo, relTotalApp, false);

        TextView popuptit = (TextView)popupAddPreparativo.findViewById(R.id.titpopup);
        popuptit.setTypeface(mainActivity.getAppUtils().getTipoRegular());
        popuptit.setText(mainActivity.getString(R.string.miembarazo_consejos_preparativos_titadd));

        final EditText editpreparativo = (EditText)popupAddPreparativo.findViewById(R.id.editpreparativo);
        editpreparativo.setTypeface(mainActivity.getAppUtils().getTipoRegular());

        editpreparativo.setInputType(InputType.TYPE_CLASS_TEXT);

        // The field is cleared and given a hint each time, since a fresh popup is inflated on
        // every call.
        editpreparativo.setText("");
        editpreparativo.setHint(mainActivity.getString(R.string.miembarazo_consejos_preparativos_addpreparativo));

        relTotalApp.addView(popupAddPreparativo);

        popupAddPreparativo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mainActivity.setVisibilityBarraButtons();
                relTotalApp.removeView(popupAddPreparativo);
            }
        });

        Button botonAdd = (Button)popupAddPreparativo.findViewById(R.id.btn_addpreparativo);
        botonAdd.setTypeface(mainActivity.getAppUtils().getTipoBold());
        botonAdd.setText(mainActivity.getString(R.string.miembarazo_consejos_preparativos_btnaddpreparativo));
        botonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty name shows an alert and leaves the popup open; text made only of spaces
                // is not empty and is accepted.
                if(TextUtils.isEmpty(editpreparativo.getText().toString())){
                    mainActivity.getAppUtils().callAlert(mainActivity.getString(R.string.miembarazo_consejos_preparativos_preparativo_noname));
                }else{

                    //escondemos teclado
                    InputMethodManager imm = (InputMethodManager)mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before the popup view holding the field is removed by
                    // addNewPreparativo.
                    imm.hideSoftInputFromWindow(editpreparativo.getWindowToken(), 0);

                    //creamos el preparativo y lo añadimos a la categoria
                    addNewPreparativo(expandableLayout,editpreparativo.getText().toString(),categoria);
                    //quitamos el popup y los botones habilitados en el main Activity
                    mainActivity.setVisibilityBarraButtons();
                }
            }
        });

        // Posted so the keyboard request runs after the popup has been attached to the root.
        relTotalApp.post(new Runnable() {
            @Override
            public void run() {

                 InputMethodManager imgr = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                 imgr.showSoftInput(editpreparativo,InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * Saves a new unchecked item under the header's category id, takes its id from
     * getIdUltimPreparativo (the last inserted item), and builds a row like those in
     * inflatePreparativo but without tracking events or the " *" suffix. It then closes the add
     * popup and inserts the row just before the body's add row.
     */
    private void addNewPreparativo(final ExpandableLinearLayout expandableLayout, String nombre, ElementPreparativo categoria) {

        //primero creamos un nuevo preparativo y lo guardamos en la BDVella y lo tenemos con el id para coloarlo al ponerl en el inflater
        Preparativo preparativo = new Preparativo();
        preparativo.setNombre(nombre);
        preparativo.setChecked(false);
        preparativo.setCategoria(categoria.getCategoria());
        preparativo.setSS(false);//no es sugerido

        //lo guardamos en la BDVella
        mainActivity.getDatabaseVella().insertarPreparativoACategoria(categoria.getCategoria(),nombre);
        // The id must come from the database after the insert, because the row's check and delete
        // handlers use it to address this item.
        preparativo.setId(mainActivity.getDatabaseVella().getIdUltimPreparativo());

        //ahora añadimos el preparativo lo añadimos al inflater
        LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ElementPreparativo preparativoItem = new ElementPreparativo();
        preparativoItem.setHeader(false);
        preparativoItem.setChecked(false);
        preparativoItem.setTitulo(nombre);
        preparativoItem.setPreparativo(preparativo);

        final RelativeLayout relpreparativo = (RelativeLayout) inflater.inflate(R.layout.fragment_consejos_preparativos_item, liniearInflate, false);

        TextView titulo = (TextView)relpreparativo.findViewById(R.id.titulo);
        titulo.setTypeface(mainActivity.getAppUtils().getTipoRegular());
        titulo.setText(preparativoItem.getTitulo());

        final ImageView chechbox = (ImageView) relpreparativo.findViewById(R.id.chechbox);
        if(preparativoItem.isChecked()) chechbox.setImageResource(R.drawable.ic_checkbox_select);
        // Same toggle as the built rows: flips the flag, swaps the icon and stores 1 or 0 for this
        // item's id.
        chechbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (preparativoItem.isChecked()) {
                    preparativoItem.setChecked(false);
                    chechbox.setImageResource(R.drawable.ic_checkbox_unselect);
                    mainActivity.getDatabaseVella().updateStatePreparativo(preparativoItem.getPreparativo().getId(), 0);
                }else{
                    preparativoItem.setChecked(true);
                    chechbox.setImageResource(R.drawable.ic_checkbox_select);
                    mainActivity.getDatabaseVella().updateStatePreparativo(preparativoItem.getPreparativo().getId(), 1);
                }

            }
        });

        ImageView borrar = (ImageView) relpreparativo.findViewById(R.id.borrar);
        borrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                builder.setCancelable(false);
                builder.setMessage(mainActivity.getString(R.string.miembarazo_consejos_preparativos_borrar));
                builder.setPositiveButton(mainActivity.getString(R.string.miembarazo_aceptar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // As with the built rows, the row is removed and moveChild is called with
                        // the index of the add row before the database row is deleted.
                        expandableLayout.removeView(relpreparativo);
                        expandableLayout.moveChild(expandableLayout.getChildCount()-1);
                        //BDVella
                        mainActivity.getDatabaseVella().eliminarPreparativo(preparativoItem.getPreparativo().getId());
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(mainActivity.getString(R.string.miembarazo_cancelar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        // The popup is removed only here, so the add button closes it only when a non-empty name
        // was given.
        relTotalApp.removeView(popupAddPreparativo);

        // Inserting at getChildCount() - 1 puts the row before the add row: a body with two items
        // and the add row has three children, so the new row goes to index 2 and the add row moves
        // to 3.
        expandableLayout.addView(relpreparativo,expandableLayout.getChildCount()-1);
        // The new row is also registered with the expandable layout through addChildToList, which
        // plain addView does not do.
        expandableLayout.addChildToList(relpreparativo);
    }

    /**
     * Clearing isVisible stops any build still queued, and the root's drawables are released
     * through AppUtils.unbindDrawables when the root exists.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isVisible = false;
        if(relTotal != null)AppUtils.unbindDrawables(relTotal);
    }
}
