/*
 * Shows a legal-notice screen. On view creation it registers the number 37 with the hosting
 * MainActivity, shows the activity's button bar and records a page view. It also wires a home
 * button to the menu and a config button to the registration screen. The profile from AppUtils
 * decides whether the circular avatar shows a decoded image, and reloadPerfilAnContent re-reads
 * that profile later to refresh or clear it. On view teardown the root layout's drawables are
 * unbound.
 */
package com.brilazo.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brilazo.extendedviews.CircularImageView;
import com.brilazo.heroembarazo.MainActivity;
import com.brilazo.heroembarazo.R;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.Perfil;

public class Fragment_NotaLegal extends Fragment{
    View view;
    
    RelativeLayout relTotal;
    MainActivity mainActivity;
    ImageView btn_home, btn_config;
    Perfil perfil;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        view = inflater.inflate(R.layout.fragment_notalegal, container, false);
        // The host must be a MainActivity, or this cast throws a ClassCastException; every later
        // call goes through this field.
        mainActivity = (MainActivity)getActivity();
        mainActivity.setNumFragment(37);
        perfil = mainActivity.getAppUtils().getPerfil();

        mainActivity.setVisibilityBarraButtons();

        mainActivity.trackPage("Nota legal");

        relTotal = (RelativeLayout)view.findViewById(R.id.relnotalegal);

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
                // Stores the reload flag together with 37, the same number passed to
                // setNumFragment, before opening registration; commit writes synchronously, so the
                // values are saved before openCloseRegistro runs.
                mainActivity.getAppUtils().getSharedPreferences().edit()
                        .putBoolean("reloadFragment", true).
                        putInt("fragmentToReloat", 37).commit();
                mainActivity.openCloseRegistro(true, null);
            }
        });

        TextView titulo = (TextView)view.findViewById(R.id.titulo);
        titulo.setTypeface(mainActivity.getAppUtils().getTipoBold());

        // Guests and profiles with an empty resource path keep the layout's default avatar.
        if(!perfil.isInvitada() && !TextUtils.isEmpty(perfil.getRecurso()))
            setImagePerfil();

        return view;
    }

    private void setImagePerfil(){
        CircularImageView iconUser = (CircularImageView)view.findViewById(R.id.fotobabyconfig);
        // The resource is treated as a file path; decodeFile returns null when the file can't be
        // decoded, and the avatar is then left without a bitmap.
        Bitmap b = BitmapFactory.decodeFile(perfil.getRecurso());
        iconUser.setImageBitmap(b);
    }

    /**
     * Uses the view built in onCreateView, so it must only be called after that. A guest profile
     * clears the avatar. A non-guest with an empty path leaves the current image unchanged.
     */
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

    private class WebViewClientButtons extends WebViewClient {
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // relTotal stays null if onCreateView never ran, so the guard skips unbinding in that
        // case.
        if(relTotal != null)
            AppUtils.unbindDrawables(relTotal);
    }
}
