/*
 * Shows a static screen of a title, two texts and a register button, each given one of the app's
 * typefaces. The button stores two values in shared preferences, a reload flag and the fragment
 * number 11, then opens registration through MainActivity.openCloseRegistro. No other data or
 * state passes through this class.
 */
package com.brilazo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brilazo.heroembarazo.MainActivity;
import com.brilazo.heroembarazo.R;
import com.brilazo.pack.AppUtils;

public class Fragment_ControlMedico_MiPeso_Premium extends Fragment {

    View view;
    MainActivity mainActivity;
    RelativeLayout relTotal;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) 
	{						
		view = inflater.inflate(R.layout.fragment_controlmedico_mipeso_premium, container,false);
		mainActivity = (MainActivity) getActivity();
		// Reports this screen to the activity as number 14.
		mainActivity.setNumFragment(14);
		mainActivity.comparteFacebook(false);
        mainActivity.setVisibilityBarraButtons();
        relTotal = view.findViewById(R.id.relmipesopremium);

		TextView texttit = view.findViewById(R.id.texttit);
		texttit.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
		TextView t1 = view.findViewById(R.id.textopremium1);
		t1.setTypeface(mainActivity.getAppUtils().getTipoRegular());
		TextView t2 = view.findViewById(R.id.textopremium2);
		t2.setTypeface(mainActivity.getAppUtils().getTipoRegular());
		
		Button btnregistrar = view.findViewById(R.id.btn_registrar);
		btnregistrar.setTypeface(mainActivity.getAppUtils().getTipoBold());
		btnregistrar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// commit writes synchronously, so both values are stored before the registration
				// screen opens.
				mainActivity.getAppUtils().getSharedPreferences().edit().putBoolean("reloadFragment",true).putInt("fragmentToReloat", 11).commit();
				mainActivity.openCloseRegistro(true,null);
			}
		});
		
		return view;
	}
	@Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Releases the drawables of the root layout when the view is torn down.
        if(relTotal != null)AppUtils.unbindDrawables(relTotal);
    }
}
