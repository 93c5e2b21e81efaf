/*
 * Shows a four-tab header above a child container and swaps a different child fragment into
 * fragment_subcontent for each tab. onCreateView binds the host activity and profile, wires the
 * buttons and selects tab 1. It opens tab 4 instead when the activity has flagged a jump to
 * contractions. A one-shot layout listener sizes the header tabs once real sizes exist.
 * initColorsAndTypes is the single place that records the current tab, restyles all four buttons
 * and commits the child replacement; reloadPerfilAnContent and the click handlers both funnel
 * through it. onDestroyView removes every child fragment before unbinding drawables.
 */
package com.brilazo.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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

public class Fragment_ControlMedico extends Fragment {

	/**
	 * Kept after onCreateView so setImagePerfil and reloadPerfilAnContent can look up the profile
	 * photo view later.
	 */
	View view;

	ImageView btn_home, btn_config;
	RelativeLayout relheaderbutton, relTotal;

	/**
	 * Guards the global layout listener so makeTamanys runs only on the first layout pass. It is
	 * reset to false each time the view is created.
	 */
	boolean isVisible = false;

	MainActivity mainActivity;
	Perfil perfil;

	TextView btn_registrovisitas, btn_ecografias, btn_peso, btn_contracciones;

	/**
	 * Current tab, 1 to 4. initColorsAndTypes writes it, the click handlers compare against it to
	 * skip re-selecting the active tab, and reloadPerfilAnContent rebuilds from it.
	 */
	int numFragment = 1;
	/**
	 * Divisor used by makeTamanys to split the screen width among the header tabs.
	 */
	int numButtons = 4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater
				.inflate(R.layout.fragment_controlmedico, container, false);

		mainActivity = (MainActivity) getActivity();
		// The value 11 here is also the one stored under fragmentToReloat when the config button
		// is pressed.
		mainActivity.setNumFragment(11);
		mainActivity.comparteFacebook(false);
		mainActivity.setVisibilityBarraButtons();

		perfil = mainActivity.getAppUtils().getPerfil();

		relTotal = (RelativeLayout) view.findViewById(R.id.relcontrolmedico);
		relheaderbutton = (RelativeLayout) view
				.findViewById(R.id.relheaderbutton);

		btn_home = (ImageView) view.findViewById(R.id.btn_home);
		btn_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainActivity.getControllerMenu().openCloseMenu(true);

			}
		});
		btn_config = (ImageView) view.findViewById(R.id.btn_config);
		btn_config.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit() writes the reload flag and screen number synchronously, so they are
				// stored before openCloseRegistro runs.
				mainActivity.getAppUtils().getSharedPreferences().edit().putBoolean("reloadFragment", true)
						.putInt("fragmentToReloat", 11).commit();

				mainActivity.openCloseRegistro(true, null);
			}
		});

		TextView titulo = (TextView) view.findViewById(R.id.titulo);
		titulo.setTypeface(mainActivity.getAppUtils().getTipoBold());

		btn_registrovisitas = (TextView) view.findViewById(R.id.btn_registrovisitas);
		btn_registrovisitas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainActivity.setVisibilityBarraButtons();
				// Tapping the tab that is already active skips initColorsAndTypes, so the child
				// fragment is not recreated; the bar visibility call still runs.
				if (numFragment != 1) {
					initColorsAndTypes(1);
				}
			}
		});
		btn_ecografias = (TextView) view.findViewById(R.id.btn_ecografias);
		btn_ecografias.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainActivity.setVisibilityBarraButtons();
				if (numFragment != 2) {
					initColorsAndTypes(2);
				}
			}
		});
		btn_peso = (TextView) view.findViewById(R.id.btn_peso);
		btn_peso.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainActivity.setVisibilityBarraButtons();
				if (numFragment != 3) {
					initColorsAndTypes(3);
				}
			}
		});
		btn_contracciones = (TextView) view.findViewById(R.id.btn_contracciones);
		btn_contracciones.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainActivity.setVisibilityBarraButtons();
				if (numFragment != 4) {
					initColorsAndTypes(4);
				}
			}
		});

		// Selects tab 1 and commits its child fragment before the activity's contractions flag is
		// checked below.
		initColorsAndTypes(1);

		isVisible = false;
		// Widths are only meaningful after layout, so sizing waits for the first global layout.
		// The listener then removes itself, using the older method name below API 16 and the newer
		// one from then on.
		relTotal.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				if (!isVisible) {
					isVisible = true;
					// size the header buttons once the layout is known
					makeTamanys();
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						relTotal.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					} else {
						relTotal.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
					}
				}
			}
		});

		// The activity flag is cleared before switching, so later creations start on tab 1 again.
		// The tab-4 transaction is committed after the tab-1 one, so the contractions fragment is
		// what ends up shown. Otherwise the sub-content is replaced once more with the tab-1
		// fragment.
		if (mainActivity.isGoToContracciones()) {
			mainActivity.goToContracciones(false);
			initColorsAndTypes(4);
		} else {
			getChildFragmentManager().beginTransaction().replace(R.id.fragment_subcontent, new Fragment_ControlMedico_Pruebas())
					.commit();
		}

		// The photo is loaded only for a non-guest profile whose resource path is non-empty.
		if (!perfil.isInvitada() && !TextUtils.isEmpty(perfil.getRecurso())) {
			setImagePerfil();
		}

		return view;
	}

	/**
	 * Decodes the profile's resource path straight from disk. BitmapFactory.decodeFile returns
	 * null when the file cannot be decoded, which leaves the circular view empty.
	 */
	private void setImagePerfil() {
		CircularImageView img = (CircularImageView) view.findViewById(R.id.fotobabyconfig);

		Bitmap bitmap = BitmapFactory.decodeFile(perfil.getRecurso());

		img.setImageBitmap(bitmap);

	}

	/**
	 * Re-reads the profile from AppUtils and updates the photo. A guest clears it; a non-guest
	 * with an empty path keeps whatever image was already set. It then rebuilds the current tab,
	 * so tab 3 can switch between its two variants when the profile's email changes.
	 */
	public void reloadPerfilAnContent() {
		perfil = mainActivity.getAppUtils().getPerfil();

		if (perfil.isInvitada()) {
			CircularImageView img = (CircularImageView) view.findViewById(R.id.fotobabyconfig);

			img.setImageBitmap(null);
		} else if (!perfil.isInvitada() && !TextUtils.isEmpty(perfil.getRecurso())) {
			setImagePerfil();
		}

		initColorsAndTypes(numFragment);
	}

	/**
	 * Marks the chosen button as selected: semibold, white text on green. The other three are set
	 * to regular weight, grey text on white. It then replaces the child fragment. Any value
	 * outside 1 to 4 still overwrites numFragment but changes nothing on screen.
	 */
	private void initColorsAndTypes(int numButton) {
		this.numFragment = numButton;
		switch (this.numFragment) {
			case 1:

				btn_registrovisitas.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
				btn_registrovisitas.setTextColor(Color.argb(255, 255, 255, 255));
				btn_registrovisitas.setBackgroundColor(Color.argb(255, 139, 189, 98));

				btn_ecografias.setTypeface(mainActivity.getAppUtils().getTipoRegular());
				btn_ecografias.setTextColor(Color.argb(255, 130, 130, 130));
				btn_ecografias.setBackgroundColor(Color.argb(255, 255, 255, 255));

				btn_peso.setTypeface(mainActivity.getAppUtils().getTipoRegular());
				btn_peso.setTextColor(Color.argb(255, 130, 130, 130));
				btn_peso.setBackgroundColor(Color.argb(255, 255, 255, 255));

				btn_contracciones.setTypeface(mainActivity.getAppUtils().getTipoRegular());
				btn_contracciones.setTextColor(Color.argb(255, 130, 130, 130));
				btn_contracciones.setBackgroundColor(Color.argb(255, 255, 255, 255));


				getChildFragmentManager().beginTransaction().replace(R.id.fragment_subcontent, new Fragment_ControlMedico_Pruebas())
						.commit();
				break;
			case 2:
				btn_ecografias.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
				btn_ecografias.setTextColor(Color.argb(255, 255, 255, 255));
				btn_ecografias.setBackgroundColor(Color.argb(255, 139, 189, 98));

				btn_registrovisitas.setTypeface(mainActivity.getAppUtils().getTipoRegular());
				btn_registrovisitas.setTextColor(Color.argb(255, 130, 130, 130));
				btn_registrovisitas.setBackgroundColor(Color.argb(255, 255, 255, 255));

				btn_peso.setTypeface(mainActivity.getAppUtils().getTipoRegular());
				btn_peso.setTextColor(Color.argb(255, 130, 130, 130));
				btn_peso.setBackgroundColor(Color.argb(255, 255, 255, 255));

				btn_contracciones.setTypeface(mainActivity.getAppUtils().getTipoRegular());
				btn_contracciones.setTextColor(Color.argb(255, 130, 130, 130));
				btn_contracciones.setBackgroundColor(Color.argb(255, 255, 255, 255));


				getChildFragmentManager().beginTransaction().replace(R.id.fragment_subcontent, new Fragment_ControlMedico_Ecografias())
						.commit();
				break;
			case 3:
				btn_peso.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
				btn_peso.setTextColor(Color.argb(255, 255, 255, 255));
				btn_peso.setBackgroundColor(Color.argb(255, 139, 189, 98));

				btn_registrovisitas.setTypeface(mainActivity.getAppUtils().getTipoRegular());
				btn_registrovisitas.setTextColor(Color.argb(255, 130, 130, 130));
				btn_registrovisitas.setBackgroundColor(Color.argb(255, 255, 255, 255));

				btn_ecografias.setTypeface(mainActivity.getAppUtils().getTipoRegular());
				btn_ecografias.setTextColor(Color.argb(255, 130, 130, 130));
				btn_ecografias.setBackgroundColor(Color.argb(255, 255, 255, 255));

				btn_contracciones.setTypeface(mainActivity.getAppUtils().getTipoRegular());
				btn_contracciones.setTextColor(Color.argb(255, 130, 130, 130));
				btn_contracciones.setBackgroundColor(Color.argb(255, 255, 255, 255));
				// A profile with an empty email gets the MiPeso_Premium child; any other profile
				// gets the full MiPeso child.
				if (TextUtils.isEmpty(perfil.getEmail())) {
					getChildFragmentManager().beginTransaction().replace(R.id.fragment_subcontent, new Fragment_ControlMedico_MiPeso_Premium())
							.commit();
				} else {
					getChildFragmentManager().beginTransaction().replace(R.id.fragment_subcontent, new Fragment_ControlMedico_MiPeso())
							.commit();
				}
				break;
			case 4:
				btn_contracciones.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
				btn_contracciones.setTextColor(Color.argb(255, 255, 255, 255));
				btn_contracciones.setBackgroundColor(Color.argb(255, 139, 189, 98));

				btn_registrovisitas.setTypeface(mainActivity.getAppUtils().getTipoRegular());
				btn_registrovisitas.setTextColor(Color.argb(255, 130, 130, 130));
				btn_registrovisitas.setBackgroundColor(Color.argb(255, 255, 255, 255));

				btn_ecografias.setTypeface(mainActivity.getAppUtils().getTipoRegular());
				btn_ecografias.setTextColor(Color.argb(255, 130, 130, 130));
				btn_ecografias.setBackgroundColor(Color.argb(255, 255, 255, 255));

				btn_peso.setTypeface(mainActivity.getAppUtils().getTipoRegular());
				btn_peso.setTextColor(Color.argb(255, 130, 130, 130));
				btn_peso.setBackgroundColor(Color.argb(255, 255, 255, 255));
				getChildFragmentManager().beginTransaction().replace(R.id.fragment_subcontent, new Fragment_ControlMedico_Contracciones())
						.commit();
				break;

			default:
				break;
		}

	}

	/**
	 * Gives each header tab an equal integer share of the screen width; for example, 1080 / 4 =
	 * 270 px, and any remainder is dropped. Only the first three TextView children are resized. A
	 * fourth TextView keeps the width from its layout. The cast assumes the children sit in a
	 * RelativeLayout.
	 */
	private void makeTamanys() {

		int width = AppUtils.screenWidth / numButtons;

		int numTx = 0;
		for (int i = 0; i < relheaderbutton.getChildCount(); i++) {
			View v = relheaderbutton.getChildAt(i);
			if (v instanceof TextView) {
				RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) v.getLayoutParams();
				params.width = width;
				v.setLayoutParams(params);
				numTx++;
			}
			// The count rises only for TextView children, so other views in the header do not use
			// up one of the three slots.
			if (numTx == 3) {
				break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards the result only when the current child is the ecografias fragment. Any other
		// child makes the cast throw, and an empty container makes the forwarded call throw; both
		// are swallowed by the catch.
		try {
			Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragment_subcontent);

			Fragment_ControlMedico_Ecografias fragment_key = (Fragment_ControlMedico_Ecografias) fragment;

			fragment_key.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {


		}

	}

	/**
	 * Removes every child fragment in a single transaction. commitAllowingStateLoss lets this
	 * commit even if the host state has already been saved, which can happen during view teardown.
	 */
	private void deletePreviousFragments() {

		List<Fragment> fragmentList = getChildFragmentManager().getFragments();

		if (fragmentList != null && fragmentList.size() > 0) {
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

			for (Fragment fragment : fragmentList) {
				transaction.remove(fragment);
			}
			transaction.commitAllowingStateLoss();
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Runs after super.onDestroyView so children are removed before this fragment's drawables
		// are unbound.
		deletePreviousFragments();
		if (relTotal != null) {
			AppUtils.unbindDrawables(relTotal);
		}
	}

}
