/*
 * Shows a screen with three header tabs, and each tab puts a different child fragment into
 * fragment_subcontent. onCreateView registers the screen with the host activity, wires the menu
 * and settings buttons, selects tab 1 and sizes the header once after the first layout pass.
 * initColorsAndTypes is the one place that changes numFragment, restyles all three buttons and
 * swaps the child fragment; reloadPerfilAnContent re-reads the profile and reapplies the current
 * tab. The public goTo methods let children navigate inside the same container, and
 * onActivityResult hands results to the current child. When the view is destroyed, drawables are
 * unbound and every child fragment is removed.
 */
package com.brilazo.fragments;

import android.content.Intent;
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

public class Fragment_MiEmbarazo extends Fragment {

	/**
	 * Set in onCreateView. The listeners and every later method read it, so none of them may run
	 * before onCreateView.
	 */
	MainActivity activity;

	TextView btn_semanaasemana,btn_midiario,btn_mitripita;

	View view;

	RelativeLayout relTotal,relheaderbutton;

	/**
	 * Guard that makes the global layout callback run makeTamanys only once, even if the callback
	 * fires again before its removal takes effect.
	 */
	boolean isVisible = false;

	/**
	 * Selected tab, from 1 to 3. Only initColorsAndTypes assigns it. The click handlers compare
	 * against it so that pressing the current tab does not recreate its child fragment.
	 */
	int numFragment = 1;

	ImageView btn_home,btn_config;
	Perfil perfil;
	/**
	 * Divisor for header button widths; with 3, each sized button gets a third of the screen.
	 */
	int numButtons = 3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_miembarazo, container, false);
		activity = (MainActivity) getActivity();
		// Records 4 as the activity's current fragment number, the same value the settings button
		// stores under fragmentToReloat.
		activity.setNumFragment(4);
		activity.comparteFacebook(false);

		activity.setVisibilityBarraButtons();
		perfil = activity.getAppUtils().getPerfil();
		
		relTotal = (RelativeLayout) view.findViewById(R.id.relmiembarazo);

		relheaderbutton =  (RelativeLayout) view.findViewById(R.id.relheaderbutton);

		btn_home =  (ImageView) view.findViewById(R.id.btn_home);
		btn_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.getControllerMenu().openCloseMenu(true);
			}
		});
		btn_config =  (ImageView) view.findViewById(R.id.btn_config);
		btn_config.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// commit() writes the reload flag and fragment number synchronously, so they are
				// stored before the registration panel opens.
				activity.getAppUtils().getSharedPreferences().edit().putBoolean("reloadFragment", true).putInt("fragmentToReloat", 4).commit();
				activity.openCloseRegistro(true,null);
			}
		});

		TextView titulo = (TextView) view.findViewById(R.id.titulo);
		titulo.setTypeface(activity.getAppUtils().getTipoBold());

		btn_semanaasemana = (TextView) view.findViewById(R.id.btn_semanaasemana);
		btn_semanaasemana.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity's bar buttons are refreshed on every press, even a press on the tab
				// that is already selected; only the restyle and the fragment swap are skipped.
				activity.setVisibilityBarraButtons();
				if(numFragment!=1){
					initColorsAndTypes(1);
				}
			}
		});

		btn_midiario = (TextView) view.findViewById(R.id.btn_midiario);
		btn_midiario.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.setVisibilityBarraButtons();
				if(numFragment!=2){
					initColorsAndTypes(2);
				}
			}
		});

		btn_mitripita = (TextView) view.findViewById(R.id.btn_mitripita);
		btn_mitripita.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.setVisibilityBarraButtons();
				if(numFragment!=3){
					initColorsAndTypes(3);
				}
			}
		});

		// Selecting tab 1 here also places the first child fragment into the container.
		initColorsAndTypes(1);

		relTotal.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if(!isVisible){
					isVisible = true;
					makeTamanys();
					// Below API 16 only removeGlobalOnLayoutListener exists; later versions use
					// removeOnGlobalLayoutListener. Removing the listener keeps the sizing from
					// running again on later layouts.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						relTotal.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						relTotal.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				}
			}
		});

		// Guest profiles and profiles with an empty resource path keep the image from the layout.
		if(!perfil.isInvitada()){
			if(!TextUtils.isEmpty(perfil.getRecurso())){
				setImagePerfil();
			}
		}
		
		return view;
	}

	private void setImagePerfil() {
		CircularImageView imgContainer = (CircularImageView) view.findViewById(R.id.fotobabyconfig);
		// decodeFile returns null for a path it cannot decode, and passing null clears the image.
		imgContainer.setImageBitmap(BitmapFactory.decodeFile(perfil.getRecurso()));
	}
	
	public void reloadPerfilAnContent() {
		Log.v("Perfil", "reloadPerfilAnContent");
		// Fetches the profile again, so changes made through the registration panel show up here.
		perfil = activity.getAppUtils().getPerfil();
		if(perfil.isInvitada()){
			CircularImageView imgContainer = (CircularImageView) view.findViewById(R.id.fotobabyconfig);
			imgContainer.setImageBitmap(null);
		}else{
			if(!perfil.isInvitada()){
				if(!TextUtils.isEmpty(perfil.getRecurso())){
					setImagePerfil();
				}
			}
		}
		// Reapplying the current tab replaces the child fragment with a new instance, and for tab
		// 3 the email is checked again.
		initColorsAndTypes(numFragment);
	}
	
	private void initColorsAndTypes(int type) {
		// Assigned before the switch, so a value outside 1 to 3 still changes numFragment while
		// nothing is restyled.
		numFragment = type;
		switch (type) {
		case 1:
			btn_semanaasemana.setTypeface(activity.getAppUtils().getTipoSemiBold());
			// Selected style: semibold face and white text on the highlight color. The other two
			// buttons get the regular face and gray text on white.
			btn_semanaasemana.setTextColor(Color.argb(255,255,255,255));
			btn_semanaasemana.setBackgroundColor(Color.argb(255,139,189,98));

			btn_midiario.setTypeface(activity.getAppUtils().getTipoRegular());
			btn_midiario.setTextColor(Color.argb(255,130,130,130));
			btn_midiario.setBackgroundColor(Color.argb(255,255,255,255));

			btn_mitripita.setTypeface(activity.getAppUtils().getTipoRegular());
			btn_mitripita.setTextColor(Color.argb(255,130,130,130));
			btn_mitripita.setBackgroundColor(Color.argb(255,255,255,255));


			// Any exception thrown by the commit is swallowed, so the buttons can be restyled
			// while the child fragment stays the same.
			try {
				getChildFragmentManager().beginTransaction().replace(R.id.fragment_subcontent, new Fragment_MiEmbarazo_SemanaASemana()).commit();
			}catch (Exception e){
				// ignored
			}
			break;
		case 2:
			btn_midiario.setTypeface(activity.getAppUtils().getTipoSemiBold());
			btn_midiario.setTextColor(Color.argb(255,255,255,255));
			btn_midiario.setBackgroundColor(Color.argb(255,139,189,98));

			btn_semanaasemana.setTypeface(activity.getAppUtils().getTipoRegular());
			btn_semanaasemana.setTextColor(Color.argb(255,130,130,130));
			btn_semanaasemana.setBackgroundColor(Color.argb(255,255,255,255));

			btn_mitripita.setTypeface(activity.getAppUtils().getTipoRegular());
			btn_mitripita.setTextColor(Color.argb(255,130,130,130));
			btn_mitripita.setBackgroundColor(Color.argb(255,255,255,255));

			try {
				getChildFragmentManager().beginTransaction().replace(R.id.fragment_subcontent, new Fragment_MiEmbarazo_Diario()).commit();
			}catch (Exception e){
				// ignored
			}
			break;
		case 3:
			btn_mitripita.setTypeface(activity.getAppUtils().getTipoSemiBold());
			btn_mitripita.setTextColor(Color.argb(255,255,255,255));
			btn_mitripita.setBackgroundColor(Color.argb(255,139,189,98));

			btn_semanaasemana.setTypeface(activity.getAppUtils().getTipoRegular());
			btn_semanaasemana.setTextColor(Color.argb(255,130,130,130));
			btn_semanaasemana.setBackgroundColor(Color.argb(255,255,255,255));

			btn_midiario.setTypeface(activity.getAppUtils().getTipoRegular());
			btn_midiario.setTextColor(Color.argb(255,130,130,130));
			btn_midiario.setBackgroundColor(Color.argb(255,255,255,255));

			// Unlike tabs 1 and 2, an exception from this commit is not caught. A profile without an
			// email gets the registration prompt instead of the photos.
			if (TextUtils.isEmpty(perfil.getEmail()))
				getChildFragmentManager().beginTransaction().replace(R.id.fragment_subcontent, new Fragment_MiEmbarazo_Mitripita_Premium()).commit();
			else
				getChildFragmentManager().beginTransaction().replace(R.id.fragment_subcontent, new Fragment_MiEmbarazo_Mitripita_Fotos()).commit();
			break;
		}
	}

	// Gives the first two header buttons an equal share of the screen width
	private void makeTamanys() {
		// Example: with a screenWidth of 1080 and numButtons 3, each sized TextView gets a width
		// of 360.
		int sizeText = AppUtils.screenWidth / numButtons;
		int buttons = 0;
		for(int i=0;i<relheaderbutton.getChildCount();i++){
			View child = relheaderbutton.getChildAt(i);
			if(child instanceof TextView){
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child.getLayoutParams();
				params.width= sizeText;
				child.setLayoutParams(params);
				buttons++;
			}
			// Buttons is tested after every child, so the loop stops right after the second
			// TextView. Non-TextView children are skipped, and the third button keeps its layout
			// width.
			if(buttons==2)break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The result is forwarded only when the activity's fragment number is 6 or 8, after
		// casting the current child to the expected type. A missing child or a child of another
		// type throws, and that exception is caught and ignored.
		if(activity.getNumFragment()==6){
			try{
				((Fragment_MiEmbarazo_Diario)getChildFragmentManager().findFragmentById(R.id.fragment_subcontent)).onActivityResult(requestCode, resultCode, data);			
			}catch(Exception e){
				// ignored
			}
		}else{
			if(activity.getNumFragment()==8){
				try{
					((Fragment_MiEmbarazo_Mitripita_Fotos)getChildFragmentManager().findFragmentById(R.id.fragment_subcontent)).onActivityResult(requestCode, resultCode, data);			
				}catch(Exception e){
					// ignored
				}
			}
		}
	}
	
	/**
	 * These navigation methods replace the child fragment but leave numFragment and the tab
	 * styling unchanged.
	 */
	public void goToFotos(){
		getChildFragmentManager().beginTransaction().replace(R.id.fragment_subcontent, new Fragment_MiEmbarazo_Mitripita_Fotos()).commit();
	}
	public void goToTakeFotos() {
		
		// From Lollipop onward MakeFotoNew2 is shown; older versions get MakeFoto.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			getChildFragmentManager().beginTransaction().replace(R.id.fragment_subcontent, new Fragment_MiEmbarazo_Mitripita_Fotos_MakeFotoNew2()).commit();
		}else{
			getChildFragmentManager().beginTransaction().replace(R.id.fragment_subcontent, new Fragment_MiEmbarazo_Mitripita_Fotos_MakeFoto()).commit();
		}
	}
	
	/**
	 * Removes all child fragments in one transaction. commitAllowingStateLoss lets it run during
	 * view teardown even after state has been saved.
	 */
	private void deletePreviousFragments() {
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		Log.v("DeleteFragment", "deletePreviousFragments size= "+fragments.size());
		if(fragments!=null && fragments.size()>0){
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			for (Fragment fragment : fragments) {
				Log.v("DeleteFragment", "DeletFragment");
				ft.remove(fragment);
	
			}
			ft.commitAllowingStateLoss();
		}
	}

	public void goToMarco(int pos) {
		// The position is stored on the activity before the frames fragment is created and shown.
		activity.setElementMiTripita(pos);
		getChildFragmentManager().beginTransaction().replace(R.id.fragment_subcontent, new Fragment_MiEmbarazo_Mitripita_Fotos_Marcos()).commit();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drawables under the root are unbound first, and only then are the child fragments
		// removed.
		if(relTotal!=null)
			AppUtils.unbindDrawables(relTotal);
		
		deletePreviousFragments();
	}

}
