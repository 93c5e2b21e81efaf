/*
 * Shows a list of birth-related tips built from string resources and, when one is tapped, slides a
 * detail panel in over the list with that tip's title and HTML description; a back button slides
 * the panel out again. onCreateView finds the views, fills listConsejos through GetConsejos and
 * then has omplirInfo inflate one row per tip. Rows and the back button both call showCloseDetall,
 * guarded by the animatingDetall flag so that taps during a running slide are ignored. For two
 * tips the detail panel also shows a button that leads to another part of the app.
 */
package com.brilazo.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brilazo.extendedviews.AutoResizeTextView;
import com.brilazo.heroembarazo.MainActivity;
import com.brilazo.heroembarazo.R;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.Consejo;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Consejos_Parto extends Fragment {
	MainActivity mainActivity;
	View view;
	RelativeLayout relTotal;
	LinearLayout layoutInflate;
	ScrollView scroll;
	RelativeLayout relDescripcio;
	RelativeLayout btnatras;
	ScrollView scrolldescricio;
	AutoResizeTextView titdescripcio;
	TextView textdescripcio;
	Button ir_a;

	/**
	 * True from the start of an open or close slide until its end callback; every click handler
	 * checks it so that a second animation cannot start over a running one.
	 */
	private boolean animatingDetall = false;

	/**
	 * Filled by GetConsejos in id order 1 to 11 and rendered by omplirInfo.
	 */
	List<Consejo> listConsejos = new ArrayList<Consejo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_consejos_parto, container, false);
		mainActivity = (MainActivity) getActivity();
		mainActivity.setNumFragment(20);
		mainActivity.comparteFacebook(false);
		mainActivity.setVisibilityBarraButtons();
		mainActivity.trackPage("Parto");
		relTotal = (RelativeLayout) view.findViewById(R.id.relconsejosparto);
		layoutInflate = (LinearLayout) view.findViewById(R.id.layouttoinflate);
		scroll = (ScrollView) view.findViewById(R.id.scroll);
		relDescripcio = (RelativeLayout) view.findViewById(R.id.reldescripcio);
		scrolldescricio = (ScrollView) view.findViewById(R.id.scrolldescricio);
		btnatras = (RelativeLayout) view.findViewById(R.id.btnatras);
		// Passes a null tip because the close branch of showCloseDetall never reads it.
		btnatras.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!animatingDetall)
					showCloseDetall(null, false);
			}
		});
		titdescripcio = (AutoResizeTextView) view.findViewById(R.id.titdescripcio);
		titdescripcio.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
		textdescripcio = (TextView) view.findViewById(R.id.textdescripcio);
		textdescripcio.setTypeface(mainActivity.getAppUtils().getTipoRegular());

		// GetConsejos must run before omplirInfo, which only renders what listConsejos already
		// holds.
		GetConsejos();
		ir_a = (Button) view.findViewById(R.id.btn_ira);
		ir_a.setTypeface(mainActivity.getAppUtils().getTipoBold());
		omplirInfo();
		return view;
	}

	private void GetConsejos() {
		// The loop covers 0 to 11 but there is no case for 0, so the list ends up with 11 tips
		// with ids 1 to 11. Each id also selects its own title and description resources.
		for (int i = 0; i <= 11; i++) {
			switch (i) {
				case 1:
					listConsejos.add(new Consejo(i, getString(R.string.miembarazo_consejo_parto_1_titulo),
							getString(R.string.miembarazo_consejo_parto_1_descripcion)));
					break;
				case 2:
					listConsejos.add(new Consejo(i, getString(R.string.miembarazo_consejo_parto_2_titulo),
							getString(R.string.miembarazo_consejo_parto_2_descripcion)));
					break;
				case 3:
					listConsejos.add(new Consejo(i, getString(R.string.miembarazo_consejo_parto_3_titulo),
							getString(R.string.miembarazo_consejo_parto_3_descripcion)));
					break;
				case 4:
					listConsejos.add(new Consejo(i, getString(R.string.miembarazo_consejo_parto_4_titulo),
							getString(R.string.miembarazo_consejo_parto_4_descripcion)));
					break;
				case 5:
					listConsejos.add(new Consejo(i, getString(R.string.miembarazo_consejo_parto_5_titulo),
							getString(R.string.miembarazo_consejo_parto_5_descripcion)));
					break;
				case 6:
					listConsejos.add(new Consejo(i, getString(R.string.miembarazo_consejo_parto_6_titulo),
							getString(R.string.miembarazo_consejo_parto_6_descripcion)));
					break;
				case 7:
					listConsejos.add(new Consejo(i, getString(R.string.miembarazo_consejo_parto_7_titulo),
							getString(R.string.miembarazo_consejo_parto_7_descripcion)));
					break;
				case 8:
					listConsejos.add(new Consejo(i, getString(R.string.miembarazo_consejo_parto_8_titulo),
							getString(R.string.miembarazo_consejo_parto_8_descripcion)));
					break;
				case 9:
					listConsejos.add(new Consejo(i, getString(R.string.miembarazo_consejo_parto_9_titulo),
							getString(R.string.miembarazo_consejo_parto_9_descripcion)));
					break;
				case 10:
					listConsejos.add(new Consejo(i, getString(R.string.miembarazo_consejo_parto_10_titulo),
							getString(R.string.miembarazo_consejo_parto_10_descripcion)));
					break;
				case 11:
					listConsejos.add(new Consejo(i, getString(R.string.miembarazo_consejo_parto_11_titulo),
							getString(R.string.miembarazo_consejo_parto_11_descripcion)));
					break;
			}
		}
	}

	private void omplirInfo() {
		// Clearing first means a repeated call replaces the rows instead of adding a second copy
		// of them.
		layoutInflate.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (final Consejo consejo : listConsejos) {
			// The parent is given so the row gets its layout parameters, but it is not attached
			// yet; addView below attaches it.
			RelativeLayout relation = (RelativeLayout) inflater.inflate(R.layout.fragment_salud_alimentacion_item,
					layoutInflate, false);
			TextView titulo = (TextView) relation.findViewById(R.id.titalimentacion);
			titulo.setTypeface(mainActivity.getAppUtils().getTipoRegular());
			titulo.setText(consejo.getTitulo());
			layoutInflate.addView(relation);
			// consejo is final, so each row's listener captures its own tip.
			relation.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!animatingDetall)
						showCloseDetall(consejo, true);
				}
			});
		}
	}

	/**
	 * With abrir true it fills the panel from consejo and slides it in; with abrir false it slides
	 * the panel out and consejo is ignored, so it may be null. The flag is set before either
	 * branch starts.
	 */
	private void showCloseDetall(final Consejo consejo, boolean abrir) {
		animatingDetall = true;
		if (abrir) {
			mainActivity.trackPage("Parto detalle");
			// Resets the panel's scroll so a tip opened after a long one starts at its top.
			scrolldescricio.scrollTo(0, 0);
			titdescripcio.setText(consejo.getTitulo());
			textdescripcio.setText(Html.fromHtml(consejo.getDescripcion()));
			// The ir_a button is shared by all tips, so each branch sets its text, visibility and
			// listener. The else branch hides it and removes the listener so that an earlier tip's
			// action does not carry over.
			if (consejo.getId() == 1) {
				ir_a.setText(mainActivity.getString(R.string.miembarazo_consejos_preparativos_parto_iracontracciones));
				ir_a.setVisibility(View.VISIBLE);
				ir_a.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mainActivity.getControllerMenu().goToContracciones();
					}
				});
			} else if (consejo.getId() == 3) {
				ir_a.setText(mainActivity.getString(R.string.miembarazo_consejos_preparativos_parto_irapreparativos));
				ir_a.setVisibility(View.VISIBLE);
				ir_a.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoPreparativos();
					}
				});
			} else {
				ir_a.setVisibility(View.GONE);
				ir_a.setOnClickListener(null);
			}
			// Both slides run for 300 ms with linear timing. For example, with a width of 1000 px
			// the list moves from 0 to -300 while the panel moves from 1000 to 0, so the panel
			// ends up covering the list and the list shifts by 30%.
			ObjectAnimator anim = ObjectAnimator.ofFloat(scroll, "translationX", 0, -(int) (scroll.getWidth() * 0.30))
					.setDuration(300L);
			anim.setInterpolator(new LinearInterpolator());
			ObjectAnimator anim2 = ObjectAnimator
					.ofFloat(relDescripcio, "translationX", scroll.getWidth(), 0)
					.setDuration(300L);
			anim2.setInterpolator(new LinearInterpolator());
			AnimatorSet animaux = new AnimatorSet();
			animaux.play(anim).with(anim2);
			animaux.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					// The panel becomes visible only once the slide starts, when it is still
					// offset by the full width.
					relDescripcio.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Clearing the flag lets rows and the back button respond again.
					animatingDetall = false;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			animaux.start();
		} else {
			// This is the open slide in reverse: the list goes from -30% of the width back to 0,
			// and the panel goes from 0 to the full width.
			ObjectAnimator anim = ObjectAnimator.ofFloat(scroll, "translationX", -(int) (scroll.getWidth() * 0.30), 0)
					.setDuration(300L);
			anim.setInterpolator(new LinearInterpolator());
			ObjectAnimator anim2 = ObjectAnimator
					.ofFloat(relDescripcio, "translationX", 0, scroll.getWidth())
					.setDuration(300L);
			anim2.setInterpolator(new LinearInterpolator());
			final AnimatorSet animaux = new AnimatorSet();
			animaux.play(anim).with(anim2);
			animaux.start();
			animaux.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator arg0) {
				}

				@Override
				public void onAnimationRepeat(Animator arg0) {

				}

				@Override
				public void onAnimationEnd(Animator arg0) {
					// The panel is hidden only after the slide-out ends, so it stays on screen
					// while it moves.
					relDescripcio.setVisibility(View.GONE);
					animatingDetall = false;
				}

				@Override
				public void onAnimationCancel(Animator arg0) {

				}
			});

		}
	}

	/**
	 * Looks through the fragments held by the activity's fragment manager and calls
	 * goToPreparativos on each Fragment_Consejos it finds. If none is found nothing happens, and
	 * any exception is swallowed.
	 */
	private void gotoPreparativos() {
		try {
			List<Fragment> fragments = mainActivity.getSupportFragmentManager().getFragments();
			if (fragments != null && fragments.size() > 0) {
				for (Fragment fragment : fragments) {
					if (fragment instanceof Fragment_Consejos) {
						((Fragment_Consejos) fragment).goToPreparativos();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// relTotal is still null if onCreateView never ran. The drawables are unbound from the
		// root layout of this screen.
		if (relTotal != null) {
			AppUtils.unbindDrawables(relTotal);
		}
	}

}
