/*
 * Collects birth details for one or more babies, keeps each completed baby in a list, then shows a
 * sliding preview panel and shares the preview images through a system chooser. Baby fields are
 * filled through text inputs, pick-lists, date and time dialogs and a photo chooser. AgregarBebe
 * moves those fields into MiBebeAdapter and clears them, while the parents' names stay in the form
 * and are bound into every preview page. Opening the preview builds a fresh PreviewPagerAdapter,
 * and each page gets this fragment as its IDrawerSeeker, whose next collects image Uris and moves
 * the pager forward while a share is running. The form and baby list survive recreation through a
 * Bundle, kept in the instance state and in the static saved field when the view is destroyed.
 */
package com.brilazo.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.brilazo.adapters.MiBebeAdapter;
import com.brilazo.heroembarazo.MainActivity;
import com.brilazo.heroembarazo.R;
import com.brilazo.interfaces.IDrawerSeeker;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.MiBebe;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the IDrawerSeeker handed to every preview page, and owns the form, the baby list, the
 * sharing state and the photo flow.
 */
public class Fragment_MiBebe_Notificar extends Fragment implements IDrawerSeeker {
    /**Vista principal*/
    View view;
    /**Puntero a MainActivity (el context principal sin necesidad de pedirlo)*/
    static MainActivity mainActivity;
    /**Lista de Bebes agregados*/
    MiBebeAdapter miBebeAdapter;
    /**Fondo general*/
    RelativeLayout relTotal;
    /**Pantalla principal*/
    ConstraintLayout relContent;
    /**Pantalla de la derecha*/
    RelativeLayout relDescripcio;

    private ViewPager2 pager;

    /**
     * Shared output formats: the date as two-digit day and month plus four-digit year joined by
     * dots, and the hour on a 24-hour clock, so 9:05 in the evening shows as 21:05.
     */
    static SimpleDateFormat formatdiaOut = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    static SimpleDateFormat formathoraOut = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Static so the static DialogFragment classes, the dismiss listener and closeAllKeyboards can
     * reach them. Each onCreateView points them at its new view, so they refer to whichever
     * instance inflated last.
     */
    static EditText editnombrebebe, editnombremadre, editnombrepadre;
    static TextView textfecha, texthora;
   RelativeLayout btnatras;
    /**
     * Last values picked in the date and time dialogs, starting at the moment the class is loaded.
     * The form and AgregarBebe read the displayed texts, not these.
     */
    static Date fecha = new Date();
    static Date hora = new Date();

    ImageView foto, ic_nino, ic_nina;

    /** True si estamos en modo chico, false si es modo chica */
    boolean isNino = true;
    /**Animacion del right page*/
    private boolean animatingDetall = false;

    TextView titdescripcio;
    SimpleDateFormat formateadorMes = new SimpleDateFormat("MMMM", new Locale("es", "ES"));
    private final static int ACTIVITY_SELECT_IMAGE = 25;

    private static final int CAMERA_PIC_REQUEST = 350;
    Uri mCapturedImageURI = null;
    Bitmap bmFoto;
    int realWitdh = 200;

    /**
     * Start as empty arrays so the weight and size dialogs stay closed until makeLists fills them
     * in onCreateView.
     */
    String[] listpesos = new String[0], listtamano = new String[0];
    TextView textpeso, texttamano;

    /**
     * Static copy of the form written in onDestroyView. onCreateView uses it when there is no
     * instance state, so the form comes back whenever the fragment is recreated while the process
     * lives.
     */
    public static Bundle saved;

    private ImageView btnfoto;


    /**
     * Highest pager position created by the current PreviewPagerAdapter. startDrawProcess and next
     * move the pager one past it so that the next page gets built.
     */
    int maxPosition;
    /**
     * Replaced each time the preview opens, so it is null until the preview has been shown once.
     * startDrawProcess and next read its item count.
     */
    private Fragment_MiBebe_Notificar.PreviewPagerAdapter pagerAdapter;

    @Override
    public void next(int position, Uri uri) {
        // Preview pages call this through IDrawerSeeker when their image Uri is ready. Each Uri is
        // added to files once, even when not sharing. While sharing, the pager moves one page past
        // maxPosition until files holds one Uri per adapter item, and then share() runs.
        Log.d("SHARE", "setting next");
        try {
            // Skipping a Uri that is already present keeps a repeated report of the same Uri from
            // counting twice toward the item count.
            if (!files.contains(uri)) files.add(uri);
            if (isSharing) {
                if (files.size() < pagerAdapter.getItemCount()) {
                    Log.d("SHARE", "next position: " + position);
                    // Moving to maxPosition + 1 makes the adapter create that page, which raises
                    // maxPosition and later calls next again with its own Uri, so pages render one
                    // at a time. With 3 babies: files 1 gives page 1, files 2 gives page 2, and
                    // files 3 runs share().
                    pager.setCurrentItem(maxPosition + 1);
                } else {
                    share();
                }
            }
        } catch (Exception e) {
            // Exceptions are only printed, so the pager stays where it is and nothing is shared.
            e.printStackTrace();
        }
    }

    /**
     * Builds one Fragment_MiBebe_Preview per baby in miBebeAdapter. It is scoped to the activity
     * and reads the list and the names at the moment each page is created.
     */
    private class PreviewPagerAdapter extends FragmentStateAdapter {


        public PreviewPagerAdapter(FragmentActivity fragment) {
            super(fragment);
        }

        @Override
        public Fragment_MiBebe_Preview createFragment(int position) {
            Fragment_MiBebe_Preview previewFragment = new Fragment_MiBebe_Preview();
            //If the requested page was greater than current in program, it means we just added a new one
            MiBebe item = miBebeAdapter.getItem(position);
            // The parents' names are read from the form now and passed with the page index and
            // this fragment. A name edited after a page exists reaches that page only through a
            // new adapter.
            previewFragment.bind(item, editnombremadre.getText().toString(), editnombrepadre.getText().toString(), position, getSeeker());
            // maxPosition only grows, so it records the furthest page the pager has created. It
            // goes back to 0 when a new preview opens or the form is discarded.
            if (maxPosition < position) {
                maxPosition = position;
            }
            Log.d("SHARE", "maxposition position: " + maxPosition);
            return previewFragment;
        }

        @Override
        public int getItemCount() {
            return miBebeAdapter.getItemCount();
        }


    }

    /**
     * Returns the outer fragment, since a plain this inside PreviewPagerAdapter would be the
     * adapter.
     */
    private IDrawerSeeker getSeeker() {
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The form and the preview panel share one layout, and relDescripcio is the panel that
        // slides in from the right.
        view = inflater.inflate(R.layout.fragment_mibebe_notificarnacimiento, container, false);
        // The host is cast to MainActivity and stored in the static field, which the static
        // helpers and dialog fragments below depend on.
        mainActivity = (MainActivity)getActivity();
        mainActivity.setNumFragment(28);
        mainActivity.comparteFacebook(false);
        mainActivity.setVisibilityBarraButtons();

        mainActivity.trackPage("Notificar nacimiento");

        // The pick-lists are built before any of the click handlers that read them can fire.
        makeLists();

        relTotal = (RelativeLayout) view.findViewById(R.id.relnotificarnacimiento);

        relContent = (ConstraintLayout) view.findViewById(R.id.relcontent);
        // Tapping empty space in the form hides the keyboard.
        relContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                closeAllKeyboards();
            }
        });

        relDescripcio = (RelativeLayout) view.findViewById(R.id.reldescripcio);


        btnatras = (RelativeLayout) view.findViewById(R.id.btnatras);
        btnatras.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignored while a slide is running, so a close cannot start on top of an opening
                // slide.
                if (!animatingDetall) {
                    showCloseDetall(false);
                }
            }
        });

        titdescripcio = (TextView) view.findViewById(R.id.titdescripcio);
        titdescripcio.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());


        // comprobarDatosBebe returns true when something is missing. The baby is therefore added
        // only when every baby field is filled; otherwise the required-fields alert is shown.
        view.findViewById(R.id.agregar_bebe).setOnClickListener(v -> {
            if (!comprobarDatosBebe()) {
                AgregarBebe();
            } else {//Mostrar mensaje de campos obligatorios bebe
                mainActivity.getAppUtils().callAlert(mainActivity.getString(R.string.miembarazo_camposobligatorios_bebe));
            }
        });

        RecyclerView listview = view.findViewById(R.id.bebes_list);
        listview.setHasFixedSize(true);
        listview.setLayoutManager(new LinearLayoutManager(getContext()));
        // The list of added babies, which the preview pager, the validation and the saved state
        // all read.
        miBebeAdapter = new MiBebeAdapter(getContext());
        listview.setAdapter(miBebeAdapter);

        pager = view.findViewById(R.id.pager);


        TextView textnino = (TextView)view.findViewById(R.id.textnino);
        textnino.setTypeface(mainActivity.getAppUtils().getTipoRegular());
        TextView textnina = (TextView)view.findViewById(R.id.textnina);
        textnina.setTypeface(mainActivity.getAppUtils().getTipoRegular());
        TextView textprevisualizar = (TextView)view.findViewById(R.id.textprevisualizar);
        textprevisualizar.setTypeface(mainActivity.getAppUtils().getTipoRegular());
        textfecha = (TextView)view.findViewById(R.id.textfecha);
        textfecha.setTypeface(mainActivity.getAppUtils().getTipoRegular());
        texthora = (TextView)view.findViewById(R.id.texthora);
        texthora.setTypeface(mainActivity.getAppUtils().getTipoRegular());

        textpeso = (TextView) view.findViewById(R.id.textpeso);
        textpeso.setTypeface(mainActivity.getAppUtils().getTipoRegular());

        texttamano = (TextView) view.findViewById(R.id.texttamano);
        texttamano.setTypeface(mainActivity.getAppUtils().getTipoRegular());

        editnombrebebe = (EditText) view.findViewById(R.id.editnombrebebe);
        editnombrebebe.setTypeface(mainActivity.getAppUtils().getTipoRegular());

        editnombremadre = (EditText) view.findViewById(R.id.editnombremadre);
        editnombremadre.setTypeface(mainActivity.getAppUtils().getTipoRegular());


        editnombrepadre = (EditText) view.findViewById(R.id.editnombrepadre);
        editnombrepadre.setTypeface(mainActivity.getAppUtils().getTipoRegular());
        // Only the father's field, the last input, closes the keyboard on the Done key.
        editnombrepadre.setOnEditorActionListener(new DoneOnEditorActionListener());


        ic_nino = (ImageView) view.findViewById(R.id.ic_nino);
        ic_nina = (ImageView) view.findViewById(R.id.ic_nina);
        RelativeLayout btnnino = (RelativeLayout) view.findViewById(R.id.btn_nino);
        btnnino.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option reacts only when it changes the selection. setGenero updates the
                // flag and swaps both icons together.
                if (!isNino) {
                    setGenero(true, R.drawable.ic_radio_button_nino_selected, R.drawable.ic_radio_button_deselected);
                }
            }
        });
        RelativeLayout btnnina = (RelativeLayout) view.findViewById(R.id.btn_nina);
        btnnina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNino) {
                    setGenero(false, R.drawable.ic_radio_button_deselected, R.drawable.ic_radio_button_nina_selected);
                }
            }
        });

        textfecha = (TextView) view.findViewById(R.id.textfecha);
        textfecha.setTypeface(mainActivity.getAppUtils().getTipoRegular());
        textfecha.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                closeAllKeyboards();
                // The picker is a static DialogFragment that writes back through the static
                // textfecha, so it needs no reference to this instance.
                showDatePicker();
            }
        });

        texthora = (TextView) view.findViewById(R.id.texthora);
        texthora.setTypeface(mainActivity.getAppUtils().getTipoRegular());

        texthora.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                closeAllKeyboards();
                showHourPicker();
            }
        });

        foto = (ImageView) view.findViewById(R.id.foto);

        textpeso = (TextView) view.findViewById(R.id.textpeso);
        textpeso.setTypeface(mainActivity.getAppUtils().getTipoRegular());

        textpeso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllKeyboards();

                // Items are the kg strings from makeLists. The tapped one is written as it is into
                // textpeso, which is the text AgregarBebe stores.
                if (listpesos != null && listpesos.length > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                    builder.setTitle(mainActivity.getString(R.string.miembarazo_mibebe_notificar_titulo_peso));
                    builder
                            .setItems(listpesos,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialogInterface,
                                                int which) {
                                            // Item taps pass an index from 0 up and never
                                            // BUTTON_POSITIVE (-1), so this check passes for every
                                            // pick and which indexes listpesos directly.
                                            if (which != DialogInterface.BUTTON_POSITIVE) {

                                                String peso = listpesos[which];
                                                textpeso.setText(peso);
                                                closeAllKeyboards();

                                            }
                                        }
                                    });
                    builder.show();
                }
            }
        });


        texttamano = (TextView) view.findViewById(R.id.texttamano);
        texttamano.setTypeface(mainActivity.getAppUtils().getTipoRegular());

        texttamano.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllKeyboards();

                if (listtamano != null && listtamano.length > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                    builder.setTitle(mainActivity.getString(R.string.miembarazo_mibebe_notificar_titulo_tamano));
                    builder
                            .setItems(listtamano,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialogInterface,
                                                int which) {
                                            // Same pattern as the weight list: index 0 is "35 cm"
                                            // and index 25 is "60 cm".
                                            if (which != DialogInterface.BUTTON_POSITIVE) {

                                                String tamano = listtamano[which];
                                                texttamano.setText(tamano);
                                                closeAllKeyboards();

                                            }
                                        }
                                    });
                    builder.show();
                }
            }
        });


        btnfoto = (ImageView)view.findViewById(R.id.btnfoto);
        btnfoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllKeyboards();
                intentToFoto();
            }
        });


        /**PREVISUALIZAR*/
        RelativeLayout btnverprevio = (RelativeLayout)view.findViewById(R.id.btn_previsualizar);
        btnverprevio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                closeAllKeyboards();
                // Opening the preview needs the mother's name and at least one baby, either
                // already in the list or complete in the form.
                if (comprovarDadesCorrectes()) {

                    // A complete baby still in the form is added first so it gets its own preview
                    // page. An incomplete one stays in the form and is not previewed.
                    if (!comprobarDatosBebe()) { //Datos del bebe completos
                        AgregarBebe();
                    }

                    // The panel opens with a new pager adapter built from the list as it stands
                    // after the add above.
                    showCloseDetall(true);

                }
            }
        });

        TextView textcompartir = (TextView)view.findViewById(R.id.textcompartir);
        TextView textdescartar = (TextView)view.findViewById(R.id.textdescartar);

        textcompartir.setTypeface(mainActivity.getAppUtils().getTipoRegular());
        textdescartar.setTypeface(mainActivity.getAppUtils().getTipoRegular());

        RelativeLayout relDescartar = (RelativeLayout)view.findViewById(R.id.btn_descartar);
        relDescartar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllKeyboards();
                // Discard empties every input, the photo, the baby list and the collected Uris,
                // and stops any pending share. The gender choice is kept.
                bmFoto = null;
                textfecha.setText("");
                texthora.setText("");
                textpeso.setText("");
                texttamano.setText("");
                editnombrebebe.setText("");
                editnombremadre.setText("");
                editnombrepadre.setText("");
                foto.setImageBitmap(null);
                files.clear();
                miBebeAdapter.clear();

                showCloseDetall(false);
                isSharing = false;
                maxPosition = 0;

                btnfoto.setVisibility(View.VISIBLE);
            }
        });

        RelativeLayout btncompartir = (RelativeLayout)view.findViewById(R.id.btn_compartir);
        btncompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllKeyboards();
                // Sharing walks the preview pages first so that each one can report its image Uri
                // before the chooser opens.
                startDrawProcess();
            }
        });

        //Restore the form from the saved bundle, or from the static one if there is none
        if (savedInstanceState != null) {
            Log.d("SaveState", "launching from save state....");
            getFromSaveState(savedInstanceState);
        } else if (saved != null) {
            // saved holds the form as it was at the last onDestroyView, so coming back to this
            // screen refills it.
            getFromSaveState(saved);
        }


        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The bundle filled by saveState is passed on to the default implementation.
        super.onSaveInstanceState(saveState(outState));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (relTotal!= null) {
            // The root layout is passed to AppUtils.unbindDrawables once the fragment is
            // destroyed.
            AppUtils.unbindDrawables(relTotal);
        }
    }

    private Bundle saveState(Bundle outState) {
        Log.d("SaveState", "on saving state....");
        // Only the texts and the baby list are stored. The gender flag, the current photo, the
        // picked Date objects and the preview or sharing state are not, so after a restore they
        // keep their defaults. The size text uses the key mb_mano, which getFromSaveState reads
        // back.
        outState.putString("mb_nombrebebe", editnombrebebe.getText().toString());
        outState.putString("mb_nombrepadre", editnombrepadre.getText().toString());
        outState.putString("mb_nombremadre", editnombremadre.getText().toString());
        outState.putString("mb_hora", texthora.getText().toString());
        outState.putString("mb_peso", textpeso.getText().toString());
        outState.putString("mb_fecha", textfecha.getText().toString());
        outState.putString("mb_mano", texttamano.getText().toString());
        outState.putParcelableArrayList("mb_bebes", miBebeAdapter.getListItems());
        return outState;
    }

    private void getFromSaveState(Bundle savedInstanceState) {
        // Missing keys fall back to empty strings, so a bundle without form entries clears these
        // fields.
        editnombrebebe.setText(savedInstanceState.getString("mb_nombrebebe", ""));
        editnombrepadre.setText(savedInstanceState.getString("mb_nombrepadre", ""));
        editnombremadre.setText(savedInstanceState.getString("mb_nombremadre", ""));
        texthora.setText(savedInstanceState.getString("mb_hora", ""));
        textpeso.setText(savedInstanceState.getString("mb_peso", ""));
        textfecha.setText(savedInstanceState.getString("mb_fecha", ""));
        texttamano.setText(savedInstanceState.getString("mb_mano", ""));
        // getParcelableArrayList returns null when the key is absent, and setList receives that
        // value as it is.
        miBebeAdapter.setList(savedInstanceState.getParcelableArrayList("mb_bebes"));
    }

    /**
     * True from the share button until share() runs, the preview is reopened or the form is
     * discarded. next only moves the pager while it is set.
     */
    boolean isSharing;

    private void startDrawProcess() {
        isSharing = true;
        Log.d("SHARE", "maxposition:  " + maxPosition + " " + pagerAdapter.getItemCount());
        // If some pages were never created, the pager moves one past maxPosition and next carries
        // on the chain. Otherwise every page exists and share() is called with whatever files
        // holds. Example: 3 babies with only page 0 created gives 0 < 2, so page 1 is requested.
        if (maxPosition < pagerAdapter.getItemCount() - 1) {//-1 Because starting from 0
                    Log.d("SHARE", "start sharing");
            pager.setCurrentItem(maxPosition + 1);
        }else{
            share();
        }
    }

    /**
     * Uris reported by the preview pages, in arrival order. They are cleared when the preview
     * opens or the form is discarded, and sent as EXTRA_STREAM.
     */
    private ArrayList<Uri> files = new ArrayList<>();

    private void share() {
            Log.d("SHARE", "start sharing: " + files.size());
        // Once sent, pages rendered later (a new preview) do not share again by themselves.
        isSharing = false;
        final Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("image/*");
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, mainActivity.getString(R.string.miembarazo_compartir_notificacionbebe));
        emailIntent.putExtra(Intent.EXTRA_TEXT, mainActivity.getString(R.string.miembarazo_compartir_notificacionbebe));
        // setFlags replaces any earlier flags, so the read grant below is added after it.
        // NO_HISTORY keeps the chosen app's screen out of the back stack once the user leaves it.
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // Every app that can handle the share intent gets read and write access to each image Uri. The
        // flag on the intent covers only the app the user picks.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent shareIntent = Intent.createChooser(emailIntent, "");

        // MATCH_DEFAULT_ONLY lists the activities that can be offered in the chooser for this send
        // intent.
        List<ResolveInfo> resInfoList = getContext().getPackageManager().queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            for (int i = 0; i < files.size(); i++) {
                getContext()
                        .grantUriPermission(packageName, files.get(i), Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }

        startActivity(shareIntent);

    }

    /**
     * The isNino parameter shadows the field, hence this.isNino. resNene and resNina are the
     * drawables for the boy and girl icons.
     */
    private void setGenero(boolean isNino, int resNene, int resNina) {
        mainActivity.setVisibilityBarraButtons();
        this.isNino = isNino;
        ic_nino.setImageResource(resNene);
        ic_nina.setImageResource(resNina);
    }

    private void AgregarBebe() {

        // The baby is built from the displayed texts, so weight, size, date and time are stored as
        // shown, for example "3.2 kg" and "50 cm". The photo is the 200×200 bitmap from
        // onPhotoReturned, or null.
        MiBebe item = new MiBebe(editnombrebebe.getText().toString(), textfecha.getText().toString(), texthora.getText().toString(),
                textpeso.getText().toString(), texttamano.getText().toString(), isNino, bmFoto);
        miBebeAdapter.addItem(item);

        //RESET
        bmFoto = null;
        // Only the baby fields are reset. The parents' names and the gender choice stay in place
        // for the next baby.
        editnombrebebe.setText("");
        textfecha.setText("");
        texthora.setText("");
        textpeso.setText("");
        texttamano.setText("");
        foto.setImageBitmap(null);
        btnfoto.setVisibility(View.VISIBLE);
    }

    private void showCloseDetall(boolean show) {
        // Set at the start of both directions and cleared in each onAnimationEnd. Only the back
        // button checks it.
        animatingDetall = true;
        if (show) {//VER LA PANTALLA DE DETALLE
            // A new adapter is made each time the detail opens, so the pages reflect the current
            // baby list and form names, and the image Uris are collected again from none, as the
            // pages are built again from the first. A share cut short by leaving does not go on.
            files.clear();
            maxPosition = 0;
            isSharing = false;
            pagerAdapter = new Fragment_MiBebe_Notificar.PreviewPagerAdapter(getActivity());
            pager.setAdapter(pagerAdapter);
            // The form moves left by 30% of its width while the panel slides in from a full width
            // to 0. For a 1080 px wide form that is 0 to -324 and 1080 to 0 over 300 ms. The
            // product is truncated to an int before it is negated.
            ObjectAnimator objectAnimatorContent = ObjectAnimator.ofFloat(relContent, "translationX", new float[]{0f, -((int) (((double) relContent.getWidth()) * 0.3d))}).setDuration(300);
            objectAnimatorContent.setInterpolator(new LinearInterpolator());

            ObjectAnimator objectAnimatorDetail = ObjectAnimator.ofFloat(relDescripcio, "translationX", new float[]{(float) relContent.getWidth(), 0f}).setDuration(300);
            objectAnimatorDetail.setInterpolator(new LinearInterpolator());

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(objectAnimatorContent).with(objectAnimatorDetail);
            animatorSet.addListener(new Animator.AnimatorListener() {
                public void onAnimationRepeat(Animator animator) {
                }

                public void onAnimationStart(Animator animator) {
                    // The panel becomes visible as the slide starts, after the pager already has
                    // its new adapter.
                    relDescripcio.setVisibility(View.VISIBLE);
                }

                public void onAnimationEnd(Animator animator) {
                    animatingDetall = false;
                }

                public void onAnimationCancel(Animator animator) {
                }
            });
            animatorSet.start();
        } else {
            //Para ocultar la hoja de datos
            ObjectAnimator objectAnimatorContent = ObjectAnimator.ofFloat(relContent, "translationX",
                    new float[]{-((int) (((double) relContent.getWidth()) * 0.3d)), 0f}).setDuration(300);
            // Closing runs the same motions in reverse: the form returns from -30% of its width to
            // 0, and the panel leaves toward a full width.
            objectAnimatorContent.setInterpolator(new LinearInterpolator());

            ObjectAnimator objectAnimatorDetail = ObjectAnimator.ofFloat(relDescripcio, "translationX",
                    new float[]{0f, (float) relContent.getWidth()}).setDuration(300);
            objectAnimatorDetail.setInterpolator(new LinearInterpolator());

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(objectAnimatorContent).with(objectAnimatorDetail);
            animatorSet.start();
            animatorSet.addListener(new Animator.AnimatorListener() {
                public void onAnimationRepeat(Animator animator) {
                }

                public void onAnimationStart(Animator animator) {

                }

                public void onAnimationEnd(Animator animator) {
                    // The panel is hidden only at the end so it stays visible while sliding out.
                    // GONE also frees its layout space.
                    relDescripcio.setVisibility(View.GONE);
                    animatingDetall = false;
                }

                public void onAnimationCancel(Animator animator) {
                }
            });

        }
    }

    /** Devuelve true si falta algun dato obligatorio del bebe */
    public boolean comprobarDatosBebe() {
        // Returns true when any baby field is empty; the photo and the gender are not checked.
        // Callers invert the result to mean the baby is complete.
        return TextUtils.isEmpty(editnombrebebe.getText().toString())
                || TextUtils.isEmpty(textfecha.getText().toString()) || TextUtils.isEmpty(texthora.getText().toString())
                || TextUtils.isEmpty(textpeso.getText().toString()) || TextUtils.isEmpty(texttamano.getText().toString());
    }

    /**
     * Returns true when the mother's name is filled and either the form holds a complete baby or
     * the list already has one; the father's name is optional. Example: an empty list with a name
     * given but a blank weight shows the alert and returns false.
     */
    public boolean comprovarDadesCorrectes() {

        if ((comprobarDatosBebe() && miBebeAdapter.getItemCount() == 0) || TextUtils.isEmpty(editnombremadre.getText().toString())) {
            //Campos Obligatorios tanto general como del bebe
            mainActivity.getAppUtils().callAlert(mainActivity.getString(R.string.miembarazo_camposobligatorios));
            return false;
        }
        return true;
    }

    private void makeLists() {

        // list collects the weights and list2 the sizes.
        List<String> list = new ArrayList<>();
        List<String> list2 = new ArrayList<>();

        // Sizes run from 35 to 60 cm inclusive, 26 entries.
        for (int i = 35; i <= 60; i++) {
            list2.add(i + " cm");
        }

        // BigDecimal keeps the repeated +0.1 exact, so the strings read "2.3 kg" rather than
        // carrying float noise.
        BigDecimal intervalPeso = new BigDecimal("0.1");
        BigDecimal counter = BigDecimal.valueOf(1.5);

        // 6.1F widens to a double slightly below 6.1, and the loop keeps only values strictly
        // below that bound. 6.1 is therefore excluded, and the entries run from 1.5 to 6.0 kg, 46
        // in all.
        while (counter.compareTo(BigDecimal.valueOf(6.1F)) < 0) {
            list.add(counter + " kg");
            counter = counter.add(intervalPeso);
        }


        listpesos = list.toArray(new String[list.size()]);

        listtamano = list2.toArray(new String[list2.size()]);

    }


    public static void closeAllKeyboards() {

        // Hides the soft keyboard from the window of each edit field, whichever one had focus. It
        // relies on the static mainActivity and fields set in onCreateView.
        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editnombrebebe.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(editnombremadre.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(editnombrepadre.getWindowToken(), 0);

        mainActivity.setVisibilityBarraButtons();
    }

    private void showDatePicker() {
        try {
            // Shown through the activity's fragment manager. Any exception is swallowed, and then
            // no picker appears.
            new DatePickerFragment().show(mainActivity.getSupportFragmentManager(), "datePicker");
        } catch (Exception e) {
        }
    }

    private void showHourPicker() {
        try {
            new HourPickerFragment().show(mainActivity.getSupportFragmentManager(), "datePicker");
        } catch (Exception e) {
        }
    }

    /**
     * Closes the keyboard on the Done action and consumes it. Other actions return false and get
     * the default handling.
     */
    class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                closeAllKeyboards();
                return true;
            }
            return false;
        }
    }


    /**
     * Static so the framework can recreate it without an outer instance. It reaches the form only
     * through the static fields.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Crea una nueva instancia de DatePickerDialog y retornarlo
            DatePickerDialog pickerdialog = new DatePickerDialog(getActivity(), this, year, month, day);
            // Dismissing the dialog in any way hides the keyboard.
            pickerdialog.setOnDismissListener(mOnDismissListener);

            // The negative button gets its label from resources. Its click only hides the
            // keyboard, and the dialog still closes on the press.
            pickerdialog.setButton(DialogInterface.BUTTON_NEGATIVE, mainActivity.getString(R.string.miembarazo_cancelar),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
                                Log.v("DatePicker", "BUTTON_NEGATIVE");
                                closeAllKeyboards();
                            }
                        }
                    });


            return pickerdialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Log.v("DatePicker", "onDateSet");
            // The date is read back from the picker itself; the callback arguments carry the same
            // year, month and day.
            Date fecha_date = getDateFromDatePicker(view);

            // Written as day, month and year joined by dots, and this text is what the baby record
            // keeps.
            textfecha.setText(formatdiaOut.format(fecha_date));

            Fragment_MiBebe_Notificar.fecha = fecha_date;

            closeAllKeyboards();
        }
    }

    public static class HourPickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            // The dialog defaults to the current time in 24-hour mode, matching formathoraOut.
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Crea una nueva instancia de TimePickerDialog y retornarlo
            TimePickerDialog pickerdialog = new TimePickerDialog(getActivity(), this, hour, minute, true);
            pickerdialog.setOnDismissListener(mOnDismissListener);


            pickerdialog.setOnDismissListener(mOnDismissListener);


            pickerdialog.setButton(DialogInterface.BUTTON_NEGATIVE, mainActivity.getString(R.string.miembarazo_cancelar),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
                                Log.v("DatePicker", "BUTTON_NEGATIVE");
                                closeAllKeyboards();
                            }
                        }
                    });

            return pickerdialog;
        }

        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            // Hour and minute come from the callback, and the resulting Date keeps today's date.
            Date hora_date = getDateFromTimePicker(view, hour, minute);
            texthora.setText(formathoraOut.format(hora_date));

            Fragment_MiBebe_Notificar.hora = hora_date;

            closeAllKeyboards();
        }
    }

    /**
     * Static so that both static dialog fragments can share it.
     */
    static private DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface arg0) {

            Log.v("DatePicker", "dismiss");
            closeAllKeyboards();

        }
    };

    /**
     * Starts from now and replaces the year, month and day. Month is 0-based in both DatePicker
     * and Calendar, so it passes straight through, and the time of day stays at the current time.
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
     * Starts from now and replaces only the hour and minute, so the date is today and the seconds
     * and milliseconds are the current ones.
     */
    public static Date getDateFromTimePicker(TimePicker timePicker, int hour, int minute) {
        Calendar calendar=Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);


        return  calendar.getTime();
    }

    /**LLAMAR AL INTENT PARA ELEGIR O TOMAR FOTO*/
    public void intentToFoto() {

        // When CropImage reports that the camera permission must be requested explicitly, CAMERA
        // is requested with code 2011, and onRequestPermissionsResult calls back here once it is
        // granted. No chooser is shown in that call.
        if (CropImage.isExplicitCameraPermissionRequired(mainActivity)) {
            // request permissions and handle the result in onRequestPermissionsResult()
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 2011);
        }else if (CropImage.isExplicitCameraPermissionRequired(mainActivity)) {
            // request permissions and handle the result in onRequestPermissionsResult()
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 2011);
        } else {
            // The chooser's main intent picks from the gallery, and camera capture is offered as
            // an extra initial choice. Both results come back with request code 203.
            final Intent GaleryPick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            GaleryPick.setType("image/*");

            Intent CamaraPick = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Intent chooser = new Intent(Intent.ACTION_CHOOSER);
            chooser.putExtra(Intent.EXTRA_INTENT, GaleryPick);
            chooser.putExtra(Intent.EXTRA_TITLE, "Seleccione:");
            Intent[] intentArray = new Intent[]{CamaraPick};
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            try {
                // When no activity can handle the chooser, the tap does nothing.
                startActivityForResult(chooser, 203);
            } catch (ActivityNotFoundException e) {
                //Do nothing
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 200 handles an image Uri from CropImage's pick result, and 203 handles the
        // chooser started in intentToFoto. Other codes are ignored.
        Log.v("Foto", "onActivityResult");
        Bitmap bitmap_foto = null;
        switch (requestCode) {
            case 200:
                if (resultCode == Activity.RESULT_OK) {//Foto sacada correctamente
                    Uri imageUri = CropImage.getPickImageResultUri(mainActivity, data);
                    // For API >= 23 we need to check specifically that we have permissions to read external storage.
                    if (CropImage.isReadExternalStoragePermissionsRequired(mainActivity, imageUri)) {
                        // request permissions and handle the result in onRequestPermissionsResult()
                        mCropImageUri = imageUri;
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
                    } else {
                        // no permissions required or already granted, can start crop image activity
                        startCropImageActivity(imageUri);
                    }
                }
                break;
            case 203:
                if (resultCode == Activity.RESULT_OK) {//Foto obtenida correctamente

                    // A camera capture without an output Uri returns a small bitmap in the "data"
                    // extra, while a gallery pick returns the image Uri in getData(). Both shapes
                    // are handled here.
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        bitmap_foto = (Bitmap) extras.get("data");
                        // With no bitmap in the extras, the image is loaded from the returned Uri.
                        // If read permission is needed first, the Uri is kept in mCropImageUri,
                        // request 201 follows, and bitmap_foto stays null.
                        if (bitmap_foto == null) {
                            try {
                                if (CropImage.isReadExternalStoragePermissionsRequired(mainActivity, data.getData())) {
                                    // request permissions and handle the result in onRequestPermissionsResult()
                                    mCropImageUri = data.getData();
                                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
                                } else {
                                    bitmap_foto = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // No extras at all, as with a plain gallery pick: the same permission
                        // check runs, then the image is loaded from the Uri.
                        if (CropImage.isReadExternalStoragePermissionsRequired(mainActivity, data.getData())) {
                            // request permissions and handle the result in onRequestPermissionsResult()
                            mCropImageUri = data.getData();
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
                        } else {

                            try {
                                bitmap_foto = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Only a decoded bitmap updates the form. The permission paths and load
                    // failures leave the current photo in place.
                    if (bitmap_foto != null) {
                        onPhotoReturned(bitmap_foto);
                    }
                }
                break;
        }
    }

    /**
     * Uri waiting on storage permission request 201, set in onActivityResult just before the
     * request.
     */
    private Uri mCropImageUri;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.v("Permisos", "onRequestPermissionsResult in fragment");

        // For 201, a held Uri plus a granted permission runs startCropImageActivity, which reopens
        // the photo chooser; a denial or an empty result shows the permission popup. 2011 does the
        // same after the camera request.
        if (requestCode == 201) {
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCropImageActivity(mCropImageUri);
            } else {
                showPopupNoPermiso();
            }
        }else if (requestCode == 2011) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCropImageActivity(mCropImageUri);
            } else {
                showPopupNoPermiso();
            }
        }
    }

    /**
     * Adds popup_alert over the activity's root layout reltotalapp. It is inflated with that
     * parent for layout params but attached by addView. Tapping the button or the popup itself
     * removes it.
     */
    private void showPopupNoPermiso() {
        Log.v("Permisos", "showPopupNoPermiso");
        final LayoutInflater layoutInflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final RelativeLayout relTotalApp = (RelativeLayout)mainActivity.findViewById(R.id.reltotalapp);
        final RelativeLayout relPopup = (RelativeLayout)layoutInflater.inflate(R.layout.popup_alert, relTotalApp, false);

        /**TEXTO PRINCIPAL*/
        TextView textopcio1 = (TextView)relPopup.findViewById(R.id.textpopup);
        textopcio1.setTypeface(mainActivity.getAppUtils().getTipoRegular());
        textopcio1.setText(getString(R.string.general_permisos_noaceptados));


        Button btnaceptar = (Button)relPopup.findViewById(R.id.btn_aceptar);
        btnaceptar.setTypeface(mainActivity.getAppUtils().getTipoBold());

        btnaceptar.setOnClickListener(new View.OnClickListener() {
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
     * Reopens the photo chooser through intentToFoto, whatever Uri is passed in.
     */
    private void startCropImageActivity(Uri imageUri) {
       intentToFoto();
    }

    private void onPhotoReturned(Bitmap returnedPhoto) {
        // The photo is scaled to exactly 200×200 whatever its proportions, with filtering on. A
        // 320×240 camera thumbnail is scaled by 0.625 across and about 0.83 down.
        bmFoto = Bitmap.createScaledBitmap(returnedPhoto, 200, 200, true);
        foto.setImageBitmap(bmFoto);
        // INVISIBLE hides the photo button but keeps its space. Discard and AgregarBebe make it
        // visible again.
        btnfoto.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroyView() {
        // The form is captured into the static saved before super tears the view down, while the
        // fields still hold their text.
        saved = saveState(new Bundle());
        super.onDestroyView();

        // unbindDrawables also runs in onDestroy; both calls check relTotal for null first.
        if (relTotal!= null) {
            AppUtils.unbindDrawables(relTotal);
        }
    }

}
