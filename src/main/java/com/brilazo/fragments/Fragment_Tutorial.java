/*
 * Shows a paged tutorial: a ViewPager fed by TutorialImagesAdapter with a TabLayout dot indicator,
 * a caption, a skip/enter link and one Lottie view whose animation changes per page. onCreateView
 * wires the views and registers the fragment as the pager's page listener, and a one-shot global
 * layout listener shows the first caption and starts the animation. onPageSelected records the
 * position in pageSelected and swaps the caption and link text, while onPageScrollStateChanged
 * hides the animation during a swipe and, once idle, loads and plays the JSON for pageSelected.
 * The link replaces fragment_content with a screen chosen from the activity's getGointToTutorial
 * value and the stored profile.
 */
package com.brilazo.fragments;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.tabs.TabLayout;
import com.brilazo.adapters.TutorialImagesAdapter;
import com.brilazo.heroembarazo.MainActivity;
import com.brilazo.heroembarazo.R;
import com.brilazo.pack.Perfil;

public class Fragment_Tutorial extends Fragment implements  ViewPager.OnPageChangeListener {
    View view;
    MainActivity activity;
    private TutorialImagesAdapter adapter;
    TextView text_tutorial;
    TextView btn_saltar;
    ViewPager tutorial_images;

    TabLayout tutorial_images_indicator;
    LottieAnimationView lottieanimation1;
    /**
     * Set true by the first global layout callback, so that callback's body runs once even if
     * another layout pass arrives before the listener is removed.
     */
    boolean isVisible=false;
    /**
     * Set when an animation is started for page 0; only the layout callback reads it.
     */
    boolean firstAnimationPlay=false;
    RelativeLayout reltutorial;
    /**
     * Last position reported by onPageSelected, read when scrolling goes idle; starts at 0 to
     * match the pager's first page.
     */
    int pageSelected=0;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState)
    {
        this.view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        this.activity = (MainActivity) getActivity();
        this.activity.setNumFragment(-1);
        this.activity.setVisibilityBarraButtons();
        this.tutorial_images = (ViewPager)view.findViewById(R.id.tutorial_images);
        this.tutorial_images_indicator = (TabLayout) view.findViewById(R.id.tutorial_images_indicator);
        this.text_tutorial = (TextView) view.findViewById(R.id.text_tutorial);
        this.text_tutorial.setTypeface(this.activity.getAppUtils().getTipoBold());
        lottieanimation1 = (LottieAnimationView) view.findViewById(R.id.lottieanimation1);

        reltutorial=(RelativeLayout)view.findViewById(R.id.reltutorial);


        this.btn_saltar = (TextView) view.findViewById(R.id.btn_saltar);
        this.btn_saltar.setTypeface(this.activity.getAppUtils().getTipoRegular());
        // OR-ing the flag keeps the existing paint flags and adds underline; onPageSelected
        // repeats it, which changes nothing because OR is idempotent.
        this.btn_saltar.setPaintFlags(this.btn_saltar.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        this.btn_saltar.setText(activity.getString(R.string.miembarazo_tutorial_btn_saltar));

        this.btn_saltar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Routing by getGointToTutorial: 0 checks the profile, 1 opens
                // Fragment_Acceso_Nou, 2 opens Fragment_Registro_Nou, and any other value makes
                // the click do nothing.
                if(activity.getGointToTutorial()==0) {
                    try {


                        Perfil perfil = activity.getAppUtils().getPerfil();
                        // Example: a non-pregenerated profile with password "abc" goes to
                        // Fragment_MiEmbarazo; a null or empty password, a pregenerated profile or
                        // a null profile all go to Fragment_Acceso_Nou.
                        if (perfil != null && perfil.isPregenerated() == false) {
                            if (perfil != null && perfil.getPassword() != null && (perfil.getPassword() != null && TextUtils.isEmpty(perfil.getPassword()) == false)) {
                                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_MiEmbarazo()).commit();
                            } else {
                                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Acceso_Nou()).commit();

                            }
                        } else {
                            activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Acceso_Nou()).commit();

                        }
                    } catch (Exception e) {
                        // Any exception while reading the profile or committing falls back to
                        // Fragment_Acceso_Nou; if that commit also throws, it is swallowed and the
                        // click has no effect.
                        try {
                            activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Acceso_Nou()).commit();
                        } catch (Exception eq) {

                        }
                    }
                }

                else if(activity.getGointToTutorial()==1){

                    try {
                        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Acceso_Nou()).commit();
                    } catch (Exception eq) {
                    }

                }
                else if(activity.getGointToTutorial()==2){
                    try {
                        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Registro_Nou()).commit();
                    } catch (Exception eq) {
                    }
                }

            }
        });


        adapter = new TutorialImagesAdapter(this.activity);

        tutorial_images.setAdapter(adapter);
        // Passing true keeps the indicator tabs in step if the adapter's page count changes.
        tutorial_images_indicator.setupWithViewPager(tutorial_images,true);
        // Registered after setAdapter, so the first page's caption and animation are started by
        // the layout listener below rather than by a page callback.
        tutorial_images.addOnPageChangeListener(this);

        // Waits for reltutorial to be laid out before showing the first caption and starting the
        // animation.
        ViewTreeObserver vto = reltutorial.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // only fire the event once
                if(isVisible==false) {
                    isVisible = true;
                    if (firstAnimationPlay == false) {
                        Log.v("Tutorial", "start animation 1 in Observer");
                        firstAnimationPlay = true;
                        text_tutorial.setText(R.string.miembarazo_tutorial_text_1);

                        try {
                            lottieanimation1.setVisibility(View.VISIBLE);
                            // No setAnimation call here, so this plays whatever animation the view
                            // already holds for the first page.
                            lottieanimation1.playAnimation();

                        } catch (Exception e) {

                        }

                    }
                    // remove the listener so it fires only once
                    if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        reltutorial.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        reltutorial.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                }
            }
        });

        return view;
    }



    @Override
    public void onPageScrollStateChanged(int state) {

        // The animation is hidden while the pager is moving so the previous page's animation is
        // not shown during the swipe.
        if(state==ViewPager.SCROLL_STATE_SETTLING || state==ViewPager.SCROLL_STATE_DRAGGING){
            lottieanimation1.setVisibility(View.INVISIBLE);

        }
        else if(state==ViewPager.SCROLL_STATE_IDLE){
            // Example: swiping from page 0 to 1 gives DRAGGING (hide), onPageSelected(1) setting
            // pageSelected to 1, then IDLE loading tut_02.json. A drag that springs back to the
            // same page replays that page's animation, and a position above 3 leaves the view
            // hidden.
            if(pageSelected==0){
                try {
                    firstAnimationPlay=true;
                    lottieanimation1.setVisibility(View.VISIBLE);
                    lottieanimation1.setAnimation("tut_01.json");
                    lottieanimation1.playAnimation();


                }
                catch (Exception e) {

                }

            }
            else if(pageSelected==1){
                try {
                    lottieanimation1.setVisibility(View.VISIBLE);
                    lottieanimation1.setAnimation("tut_02.json");
                    lottieanimation1.playAnimation();
                }
                catch (Exception e) {

                }
            }
            else if(pageSelected==2){
                try {
                    lottieanimation1.setVisibility(View.VISIBLE);
                    lottieanimation1.setAnimation("tut_03.json");
                    lottieanimation1.playAnimation();
                }
                catch (Exception e) {

                }
            }
            else if(pageSelected==3){
                try {
                    lottieanimation1.setVisibility(View.VISIBLE);
                    lottieanimation1.setAnimation("tut_04.json");
                    lottieanimation1.playAnimation();
                }
                catch (Exception e) {

                }
            }

        }
        Log.v("Tutorial","onPageScrollStateChanged= "+state);
    }

    /**
     * Scroll offsets are not used; only selection and scroll state drive the UI.
     */
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {


    }

    @Override
    public void onPageSelected(int position) {
        Log.v("Tutorial","onPageSelected position= "+position);

        // Called on each page change, as in onCreateView.
        activity.setVisibilityBarraButtons();
        pageSelected=position;


        // Each case sets that page's caption; only page 3 switches the link to the enter label,
        // and the other cases reset it to the skip label, so moving back from page 3 restores it.
        switch (position){
            case 0:{
                Log.v("Tutorial","start animation 1 in pageSelected");
                text_tutorial.setText(R.string.miembarazo_tutorial_text_1);
                btn_saltar.setPaintFlags(btn_saltar.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                btn_saltar.setText(activity.getString(R.string.miembarazo_tutorial_btn_saltar));



            }
            break;
            case 1:  {
                text_tutorial.setText(R.string.miembarazo_tutorial_text_2);
                btn_saltar.setPaintFlags(btn_saltar.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                btn_saltar.setText(activity.getString(R.string.miembarazo_tutorial_btn_saltar));


            }
            break;
            case 2: {
                text_tutorial.setText(R.string.miembarazo_tutorial_text_3);
                btn_saltar.setPaintFlags(btn_saltar.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                btn_saltar.setText(activity.getString(R.string.miembarazo_tutorial_btn_saltar));


            }
            break;
            case 3:  {
                text_tutorial.setText(R.string.miembarazo_tutorial_text_4);
                btn_saltar.setPaintFlags(btn_saltar.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                btn_saltar.setText(activity.getString(R.string.miembarazo_tutorial_btn_entrar));
            }
            break;
        }


    }
}
