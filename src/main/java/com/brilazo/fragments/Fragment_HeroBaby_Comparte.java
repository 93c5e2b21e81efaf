/*
 * Shows the share screen, number 30 for MainActivity, and shares a bundled image when the
 * titcompartir layout is tapped. comparte decodes R.drawable.img_facebook and has BitmapLibrary
 * write it to a file. It exposes that file through a FileProvider content URI and hands the URI,
 * with a subject and text, to a system chooser.
 */
package com.brilazo.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.brilazo.heroembarazo.MainActivity;
import com.brilazo.heroembarazo.R;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.BitmapLibrary;

import java.io.File;

public class Fragment_HeroBaby_Comparte extends Fragment {

    MainActivity activity;
    View view;

    RelativeLayout relTotal;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_herobaby_compartir, container, false);
        activity = ((MainActivity) getActivity());

        activity.setNumFragment(30);
        activity.comparteFacebook(false);
        activity.setVisibilityBarraButtons();

        activity.trackPage("Compartir");


        relTotal = (RelativeLayout) view.findViewById(R.id.relcompartir);



        TextView titcomparte = (TextView) view.findViewById(R.id.textcompartir);
        titcomparte.setTypeface(activity.getAppUtils().getTipoRegular());

        TextView titcomparteex = (TextView) view.findViewById(R.id.textcomparte);
        titcomparteex.setTypeface(activity.getAppUtils().getTipoSemiBold());


        RelativeLayout titcompartirbut = (RelativeLayout) view.findViewById(R.id.titcompartir);
        titcompartirbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comparte();
            }
        });



        return view;
    }



    private void comparte() {
        // Any failure (decoding, copying the file, resolving the provider or starting the chooser)
        // ends the share with the error popup.
        try{
            BitmapLibrary backBmp = new BitmapLibrary();

            Bitmap img_compartir = BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_facebook);

            // The name is the current time in milliseconds, so shares made at different moments
            // get distinct file names.
            File file = backBmp.copyBitmapToSdExtractFile(activity, img_compartir, "Embarazo", System.currentTimeMillis()+".jpg");

            // The authority is the package name plus .embarazo.provider and must match a provider
            // declared for the app, or getUriForFile throws and the catch shows the alert.
            Uri uri = FileProvider.getUriForFile(activity,activity.getApplicationContext().getPackageName() + ".embarazo.provider", file);

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.compartir_missatge_mail_titulo));
            share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.compartir_missatge_mail_texto));
            // setFlags replaces all existing flags, so it has to come before addFlags or the read
            // grant would be wiped out.
            share.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            // Grants the chosen app read access to the content URI; without the grant the
            // receiving app cannot open the image.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(share, ""));


        }catch (Exception ex){
            activity.getAppUtils().callAlert(activity.getString(R.string.miembarazo_registrando_error));
        }
    }








    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(relTotal!=null)AppUtils.unbindDrawables(relTotal);
    }

}
