/*
 * Shows a health screen with two tabs that swap a child fragment in fragment_subcontent.
 * initColorsAndTypes restyles the two header buttons and replaces the child with
 * Fragment_Salud_Alimentacion or Fragment_Salud_Ejercicios. The numFragment field records the
 * selected tab, so re-clicking the active tab does nothing. A one-shot layout listener widens the
 * header buttons to equal shares of the screen once the layout is measured. Profile avatar and
 * registration handling follow the same pattern with number 16. On teardown, all child fragments
 * are removed before the drawables are unbound.
 */
package com.brilazo.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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

public class Fragment_Salud extends Fragment{
    View view;

    RelativeLayout relTotal, relheaderbutton;
    MainActivity mainActivity;
    /**
     * Guards the layout listener so makeTamanys runs once per onCreateView; it is reset there
     * before the listener is added.
     */
    boolean isVisible = false;
    TextView btn_alimentacion, btn_ejercicios;
    /**
     * Selected tab, 1 or 2; it is separate from the activity-level number 16.
     */
    int numFragment = 1;
    ImageView btn_home, btn_config;
    Perfil perfil;
    /**
     * Divisor for the header button width; makeTamanys still resizes at most two TextViews,
     * whatever this holds.
     */
    int numButtons = 2;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        view = inflater.inflate(R.layout.fragment_salud, container, false);
        mainActivity = (MainActivity)getActivity();
        mainActivity.setNumFragment(16);

        mainActivity.comparteFacebook(false);
        mainActivity.setVisibilityBarraButtons();

        perfil = mainActivity.getAppUtils().getPerfil();

        relTotal = (RelativeLayout)view.findViewById(R.id.relcontrolmedico);
        relheaderbutton = (RelativeLayout)view.findViewById(R.id.relheaderbutton);

        btn_home = (ImageView)view.findViewById(R.id.btn_home);
        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.getControllerMenu().openCloseMenu(true);
            }
        });

        btn_config = (ImageView)view.findViewById(R.id.btn_config);
        btn_config.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.getAppUtils().getSharedPreferences().edit()
                        .putBoolean("reloadFragment", true).
                        putInt("fragmentToReloat", 16).commit();
                mainActivity.openCloseRegistro(true, null);
            }
        });

        TextView titulo = (TextView)view.findViewById(R.id.titulo);
        titulo.setTypeface(mainActivity.getAppUtils().getTipoBold());

        btn_alimentacion = (TextView)view.findViewById(R.id.btn_alimentacion);
        btn_alimentacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.setVisibilityBarraButtons();
                // Re-clicking the active tab skips initColorsAndTypes, so the child fragment isn't
                // recreated.
                if(numFragment != 1)
                    initColorsAndTypes(1);
            }
        });

        btn_ejercicios = (TextView)view.findViewById(R.id.btn_ejercicios);
        btn_ejercicios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.setVisibilityBarraButtons();
                if(numFragment != 2)
                    initColorsAndTypes(2);
            }
        });

        // Selects tab 1 at startup, which sets numFragment and commits the first child fragment.
        initColorsAndTypes(1);

        isVisible = false;
        relTotal.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout passes can fire again before the removal takes effect, so the flag keeps
                // the resizing from repeating.
                if(!isVisible){
                    isVisible = true;

                    makeTamanys();
                    // removeGlobalOnLayoutListener is the older name, used below API 16, where
                    // removeOnGlobalLayoutListener doesn't exist.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        relTotal.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        relTotal.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });

        if(!perfil.isInvitada() && !TextUtils.isEmpty(perfil.getRecurso()))
            setImagePerfil();

        return view;
    }

    private void setImagePerfil(){
        CircularImageView iconUser = (CircularImageView)view.findViewById(R.id.fotobabyconfig);
        Bitmap b = BitmapFactory.decodeFile(perfil.getRecurso());
        iconUser.setImageBitmap(b);
    }

    public void reloadPerfilAnContent(){//reload Perfil
        perfil = mainActivity.getAppUtils().getPerfil();

        if(perfil.isInvitada()){
            CircularImageView iconUser = (CircularImageView)view.findViewById(R.id.fotobabyconfig);
            iconUser.setImageBitmap(null);
        }else{
            if(!perfil.isInvitada() && !TextUtils.isEmpty(perfil.getRecurso()))
                setImagePerfil();
        }
    }

    private void initColorsAndTypes(int numFragment){
        // The field is stored first; any value other than 1 or 2 updates only the field and leaves
        // the buttons and child fragment unchanged.
        this.numFragment = numFragment;

        switch (numFragment){
            case 1:
                btn_alimentacion.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
                btn_alimentacion.setTextColor(Color.argb(255, 255, 255, 255));
                btn_alimentacion.setBackgroundColor(Color.argb(255, 139, 189, 98));

                btn_ejercicios.setTypeface(mainActivity.getAppUtils().getTipoRegular());
                btn_ejercicios.setTextColor(Color.argb(255, 130, 130, 130));
                btn_ejercicios.setBackgroundColor(Color.argb(255, 255, 255, 255));

                // replace drops whichever child currently fills the container, and each call
                // builds a new instance, so the tab's state isn't kept between switches.
                getChildFragmentManager().beginTransaction().replace(R.id.fragment_subcontent, new Fragment_Salud_Alimentacion()).commit();
                break;
            case 2:
                btn_ejercicios.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
                btn_ejercicios.setTextColor(Color.argb(255, 255, 255, 255));
                btn_ejercicios.setBackgroundColor(Color.argb(255, 139, 189, 98));

                btn_alimentacion.setTypeface(mainActivity.getAppUtils().getTipoRegular());
                btn_alimentacion.setTextColor(Color.argb(255, 130, 130, 130));
                btn_alimentacion.setBackgroundColor(Color.argb(255, 255, 255, 255));

                getChildFragmentManager().beginTransaction().replace(R.id.fragment_subcontent, new Fragment_Salud_Ejercicios()).commit();
                break;
        }
    }

    private void makeTamanys(){
        int contTextView = 0, anchobuton;
        View vi;

        // Uses integer division, so an odd width loses a pixel; for example, 1080/2 gives 540, and
        // 1081/2 also gives 540.
        anchobuton = AppUtils.screenWidth/numButtons;

        // Only TextView children are resized, and the loop stops after two of them. Each resized
        // child must use RelativeLayout.LayoutParams, or the cast throws.
        for (int g=0; g<relheaderbutton.getChildCount(); g++){
            vi  = relheaderbutton.getChildAt(g);

            if(vi instanceof TextView){
                RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams)vi.getLayoutParams();
                lparam.width = anchobuton;
                vi.setLayoutParams(lparam);

                contTextView++;
            }

            if(contTextView == 2)
                break;
        }
    }

    private void deletePreviousFragments(){
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        Log.v("DeleteFragment", "deletePreviousFragments size= " + fragments.size());
        // Every child fragment is removed in one transaction. commitAllowingStateLoss lets the
        // commit go through even if the state has already been saved during teardown.
        if(fragments != null && fragments.size() > 0){
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            for (Fragment fragment : fragments) {
                Log.v("DeleteFragment", "DeletFragment");
                transaction.remove(fragment);
            }
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Child fragments are removed before relTotal's drawables are unbound.
        deletePreviousFragments();

        if(relTotal != null)
            AppUtils.unbindDrawables(relTotal);
    }


}
