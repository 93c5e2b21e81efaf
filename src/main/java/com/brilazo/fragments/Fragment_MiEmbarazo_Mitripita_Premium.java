/*
 * Text screen whose one button starts registration. It styles its texts, and on a tap it flags the
 * activity and stored preferences so that a fragment reload can follow, then opens the
 * registration view. onDestroyView passes the root layout to AppUtils.unbindDrawables when it was
 * found.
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

public class Fragment_MiEmbarazo_Mitripita_Premium extends Fragment {
	
	public Fragment_MiEmbarazo_Mitripita_Premium(){}
	View view;
	MainActivity activity;
	RelativeLayout relTotal;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		view = inflater.inflate(R.layout.fragment_miembarazo_mitripita_premium, container, false);

		activity = ((MainActivity)getActivity());
		activity.setNumFragment(7);
		activity.comparteFacebook(false);
		activity.setVisibilityBarraButtons();
		
		relTotal = (RelativeLayout) view.findViewById(R.id.relmiembarazotripita);
		
		TextView texttit = (TextView) view.findViewById(R.id.texttit);
		texttit.setTypeface(activity.getAppUtils().getTipoSemiBold());
		
		TextView textopremium1 = (TextView) view.findViewById(R.id.textopremium1);
		textopremium1.setTypeface(activity.getAppUtils().getTipoRegular());

		TextView textopremium2 = (TextView) view.findViewById(R.id.textopremium2);
		textopremium2.setTypeface(activity.getAppUtils().getTipoRegular());

		Button btn_registrar = (Button) view.findViewById(R.id.btn_registrar);
		btn_registrar.setTypeface(activity.getAppUtils().getTipoBold());
		btn_registrar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.setRegistroFromTripita(true);
				
				// Stored with commit, so reloadFragment true and fragmentToReloat 4 are written
				// synchronously before openCloseRegistro runs.
				activity.getAppUtils().getSharedPreferences().edit().putBoolean("reloadFragment", true).putInt("fragmentToReloat",4).commit();

				activity.openCloseRegistro(true, null);
			}
		});

		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(relTotal != null){
			AppUtils.unbindDrawables(relTotal);
		}
	}
}
