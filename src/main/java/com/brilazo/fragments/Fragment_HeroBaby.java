/*
 * Hosts a three-tab screen whose tabs swap a child fragment into R.id.fragment_subcontent:
 * Fragment_HeroBaby_Tienda, Fragment_HeroBaby_Entorno or Fragment_HeroBaby_Comparte. onCreateView
 * registers the screen as number 27 with MainActivity and wires the header buttons. It then
 * selects tab 1 through initColorsAndTypes and defers header sizing to the first global layout
 * pass. numFragment holds the selected tab, and the tab clicks check it so reselecting a tab does
 * not rebuild its child. The profile from AppUtils supplies the photo path; reloadPerfilAnContent
 * lets callers refresh the photo after the profile changes, and onDestroyView removes the child
 * fragments.
 */
package com.brilazo.fragments;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brilazo.extendedviews.CircularImageView;
import com.brilazo.heroembarazo.MainActivity;
import com.brilazo.heroembarazo.R;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.Perfil;

import java.util.List;

public class Fragment_HeroBaby extends Fragment {

    MainActivity activity;
    View view;

    RelativeLayout relTotal;
    RelativeLayout relheaderbutton;



    /**
     * Set on the first global layout pass so that header sizing runs once.
     */
    boolean isVisible = false;
    /**
     * Tab currently shown, 1 to 3; it starts at 1 to match the initial initColorsAndTypes(1) call.
     */
    int numFragment = 1;
    /**
     * Divisor of the screen width in makeTamanys, so each sized header tab gets a third of it.
     */
    int numButtons = 3;


    ImageView btn_home;
    ImageView btn_config;
    TextView btn_herobaby;
    TextView btn_entorno;
    TextView btn_compartir;


    Perfil perfil;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_herobaby, container, false);
        activity = ((MainActivity) getActivity());

        // The config button stores this same number, 27, under the fragmentToReloat key.
        activity.setNumFragment(27);
        activity.comparteFacebook(false);
        activity.setVisibilityBarraButtons();


        perfil = activity.getAppUtils().getPerfil();



        relTotal = (RelativeLayout) view.findViewById(R.id.relherobaby);
        relheaderbutton = (RelativeLayout) view.findViewById(R.id.relheaderbutton);



        btn_home = (ImageView) view.findViewById(R.id.btn_home);
        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getControllerMenu().openCloseMenu(true);
            }
        });



        btn_config = (ImageView) view.findViewById(R.id.btn_config);
        btn_config.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit() writes the reload flag and this screen's number synchronously, so the
                // values are stored before the registration panel opens.
                activity.getAppUtils().getSharedPreferences().edit().putBoolean("reloadFragment", true).putInt("fragmentToReloat", 27).commit();
                activity.openCloseRegistro(true, null);
            }
        });


        TextView tit = (TextView) view.findViewById(R.id.titulo);
        tit.setTypeface(activity.getAppUtils().getTipoBold());


        btn_herobaby = (TextView) view.findViewById(R.id.btn_herobaby);
        btn_herobaby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setVisibilityBarraButtons();
                // Reselecting the visible tab is ignored, so its child fragment is not replaced by
                // a fresh instance.
                if(numFragment != 1) {
                    initColorsAndTypes(1);
                }
            }
        });

        btn_entorno = (TextView) view.findViewById(R.id.btn_entorno);
        btn_entorno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setVisibilityBarraButtons();
                if(numFragment != 2)
                    initColorsAndTypes(2);
            }
        });

        btn_compartir = (TextView) view.findViewById(R.id.btn_compartir);
        btn_compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setVisibilityBarraButtons();
                if(numFragment != 3)
                    initColorsAndTypes(3);
            }
        });

        // Called directly rather than through a click handler, because numFragment already equals
        // 1 and the handler's check would skip building the first child.
        initColorsAndTypes(1);


        // Listener con etiqueta onGlobalLayout
        relTotal.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Global layout can fire many times; the flag plus removing the listener make
                // makeTamanys run once, after the first pass has laid out the views.
                if(!isVisible) {
                    isVisible = true;
                    makeTamanys();
                    // removeGlobalOnLayoutListener is the pre-Jelly Bean name of the same call.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        relTotal.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        relTotal.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });

        // Guest profiles and profiles without a stored image path keep the layout's default photo.
        if(!perfil.isInvitada() && !TextUtils.isEmpty(perfil.getRecurso())) {
            setImagePerfil();
        }

        return view;
    }

    private void setImagePerfil(){
        CircularImageView fotobaby = (CircularImageView) view.findViewById(R.id.fotobabyconfig);
        // decodeFile returns null when the path cannot be decoded, which leaves the view with no
        // bitmap.
        fotobaby.setImageBitmap(BitmapFactory.decodeFile(perfil.getRecurso()));
    }

    /**
     * Re-reads the profile from AppUtils. A guest gets the photo cleared, and a non-guest with an
     * image path gets it decoded again. A non-guest without a path keeps whatever photo is
     * showing.
     */
    public void reloadPerfilAnContent(){
        perfil = activity.getAppUtils().getPerfil();
        if(perfil.isInvitada()){
            CircularImageView fotobaby = (CircularImageView) view.findViewById(R.id.fotobabyconfig);
            fotobaby.setImageBitmap(null);
        }else if(!perfil.isInvitada() && !TextUtils.isEmpty(perfil.getRecurso())) {
            setImagePerfil();
        }
    }


    private void makeTamanys(){

        // With a screenWidth of 1080 and three buttons, each tab is 1080 / 3 = 360 wide.
        int tamOptions = AppUtils.screenWidth / numButtons;

        int i = 0;
        int menu = 0;
        // Walks the header children and sets the width only on TextView children, stopping once
        // two have been sized; other children are skipped and keep their width.
        while (i < relheaderbutton.getChildCount()) {
            View v = relheaderbutton.getChildAt(i);
            if (v instanceof TextView) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                params.width = tamOptions;
                v.setLayoutParams(params);
                menu++;
            }
            if (menu == 2) {
                break;
            }
            i++;
        }
    }



    /**
     * Stores the tab number, restyles all three tab labels and replaces the child in
     * fragment_subcontent with a new instance for that tab; a value outside 1 to 3 only changes
     * numFragment.
     */
    private void initColorsAndTypes(int typeFragment){
        numFragment = typeFragment;

        // The selected tab gets the semibold face, white text and the green background; the others
        // get the regular face, grey text and a white background.
        int notSelectedColor = Color.argb(255, 130, 130, 130);
        int SelectedColor = Color.argb(255, 255, 255, 255);
        int InverseColor = Color.argb(255, 139, 189, 98);

        switch (typeFragment){
            case 1:
                SetTextView(btn_herobaby, activity.getAppUtils().getTipoSemiBold(), SelectedColor, InverseColor);
                SetTextView(btn_entorno, activity.getAppUtils().getTipoRegular(), notSelectedColor, SelectedColor);
                SetTextView(btn_compartir, activity.getAppUtils().getTipoRegular(), notSelectedColor, SelectedColor);
                // replace drops whatever child is in the container, so only one tab's fragment is
                // attached at a time.
                getChildFragmentManager().beginTransaction().replace(R.id.fragment_subcontent, new Fragment_HeroBaby_Tienda()).commit();
                break;
            case 2:
                SetTextView(btn_entorno, activity.getAppUtils().getTipoSemiBold(), SelectedColor, InverseColor);
                SetTextView(btn_herobaby, activity.getAppUtils().getTipoRegular(), notSelectedColor, SelectedColor);
                SetTextView(btn_compartir, activity.getAppUtils().getTipoRegular(), notSelectedColor, SelectedColor);
                getChildFragmentManager().beginTransaction().replace(R.id.fragment_subcontent, new Fragment_HeroBaby_Entorno()).commit();
                break;
            case 3:
                SetTextView(btn_compartir, activity.getAppUtils().getTipoSemiBold(), SelectedColor, InverseColor);
                SetTextView(btn_entorno, activity.getAppUtils().getTipoRegular(), notSelectedColor, SelectedColor);
                SetTextView(btn_herobaby, activity.getAppUtils().getTipoRegular(), notSelectedColor, SelectedColor);
                getChildFragmentManager().beginTransaction().replace(R.id.fragment_subcontent, new Fragment_HeroBaby_Comparte()).commit();
                break;
        }
    }


    private void SetTextView(TextView tv, Typeface tf, int textcolor, int backcolor){

        tv.setTypeface(tf);
        tv.setTextColor(textcolor);
        tv.setBackgroundColor(backcolor);
    }




    /**
     * Removes every child fragment in one transaction; a null or empty list skips the transaction.
     */
    private void deletePreviousFragments(){
        List<Fragment> fragemntList = getChildFragmentManager().getFragments();
        if(fragemntList != null && fragemntList.size() > 0){
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            for(Fragment fragment : fragemntList){
                ft.remove(fragment);
            }
            // commitAllowingStateLoss does not throw when the activity's state has already been
            // saved, which can already be the case while the view is being torn down.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        deletePreviousFragments();
        if(relTotal!=null)AppUtils.unbindDrawables(relTotal);
    }

}
