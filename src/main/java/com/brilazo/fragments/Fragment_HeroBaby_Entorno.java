/*
 * Shows an information screen of links, number 29 for MainActivity, with a detail panel holding a
 * WebView. Tapping a tagged button loads its URL into the WebView while showCloseDetall slides the
 * content 30% to the left and brings the detail panel in from the right. The back button reverses
 * the slide and blanks the page. animatingDetall blocks opening or closing while a slide runs. A
 * separate button opens a YouTube playlist in the YouTube app, or falls back to the app's Play
 * Store page.
 */
package com.brilazo.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brilazo.extendedviews.CustomTypefaceSpan;
import com.brilazo.heroembarazo.MainActivity;
import com.brilazo.heroembarazo.R;
import com.brilazo.pack.AppUtils;

public class Fragment_HeroBaby_Entorno extends Fragment {

    MainActivity activity;
    View view;

    RelativeLayout relTotal;

    RelativeLayout relContent;
    RelativeLayout relDescripcio;
    /**
     * True from the start of a slide until its onAnimationEnd; the click handlers ignore taps
     * while it is set.
     */
    private boolean animatingDetall = false;

    RelativeLayout btnatras;

    ProgressBar loading;
    WebView wb;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_herobaby_entorno, container, false);
        activity = ((MainActivity) getActivity());

        activity.setNumFragment(29);
        activity.comparteFacebook(false);
        activity.setVisibilityBarraButtons();

        activity.trackPage("Entorno Acme");


        relTotal = (RelativeLayout) view.findViewById(R.id.relherobabyentorno);
        relContent = (RelativeLayout) view.findViewById(R.id.relcontent);
        relDescripcio = (RelativeLayout) view.findViewById(R.id.reldescripcio);
        loading = (ProgressBar) view.findViewById(R.id.loadinglist);

        TextView atras = (TextView) view.findViewById(R.id.titdescripcio);
        atras.setTypeface(activity.getAppUtils().getTipoSemiBold());

        btnatras = (RelativeLayout) view.findViewById(R.id.btnatras);
        btnatras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("ASASSASSAS", "Atras tiendo acme");

                // A tap during a slide would start an overlapping animation, so it is dropped.
                if(!animatingDetall){
                    showCloseDetall(false, "Boton Atras Acme");
                }
            }
        });



        wb = (WebView) view.findViewById(R.id.webviewhospitales);
        wb.setWebViewClient(new WebViewClientAnimate());
        // JavaScript, zoom and wide-viewport overview mode let full pages load and be scaled down
        // to the panel's width.
        wb.getSettings().setJavaScriptEnabled(true);
        wb.getSettings().setSupportZoom(true);
        wb.getSettings().setLoadWithOverviewMode(true);
        wb.getSettings().setUseWideViewPort(true);
        wb.getSettings().setBuiltInZoomControls(true);



        BindTextViews();
        BindButtonsListeners();

        return view;
    }


    private void BindTextViews() {

        TextView titpadres = (TextView) view.findViewById(R.id.titentorno);
        titpadres.setTypeface(activity.getAppUtils().getTipoSemiBold());

        TextView titsiguenos = (TextView) view.findViewById(R.id.titsiguenos);
        titsiguenos.setTypeface(activity.getAppUtils().getTipoSemiBold());

        TextView textlocura = (TextView) view.findViewById(R.id.textlocura);
        textlocura.setTypeface(activity.getAppUtils().getTipoRegular());

        TextView lweb = (TextView) view.findViewById(R.id.textweb);
        lweb.setTypeface(activity.getAppUtils().getTipoRegular());

        TextView lblp = (TextView) view.findViewById(R.id.textbloq);
        lblp.setTypeface(activity.getAppUtils().getTipoRegular());
    }


    private void BindButtonsListeners(){

        RelativeLayout btnlocuraapps = (RelativeLayout) view.findViewById(R.id.btnlocurapadres);
        btnlocuraapps.setOnClickListener(buttonPadres);


        // Each button carries the URL to open in its tag
        View.OnClickListener buttonWebsListeners = v -> {
            if (!animatingDetall) {
                // Every button wired to this listener has a String tag set, so toString() gives
                // the URL to load.
                showCloseDetall(true, v.getTag().toString());
            }
        };

        RelativeLayout btnwebhb = view.findViewById(R.id.btnwebherobaby);
        btnwebhb.setTag("https://www.acme.example/");
        btnwebhb.setOnClickListener(buttonWebsListeners);

        RelativeLayout btnwebbloq = view.findViewById(R.id.btnwebherobloq);
        btnwebbloq.setTag("https://club.acme.example/");
        btnwebbloq.setOnClickListener(buttonWebsListeners);

        ImageView siguenosface = view.findViewById(R.id.siguenosfacebook);
        siguenosface.setTag("https://facebook.com/acme");
        siguenosface.setOnClickListener(buttonWebsListeners);

        ImageView siguenostwitt = view.findViewById(R.id.siguenostwitter);
        siguenostwitt.setTag("https://twitter.com/acme");
        siguenostwitt.setOnClickListener(buttonWebsListeners);

        ImageView siguenosinsta = view.findViewById(R.id.siguenosinstagram);
        siguenosinsta.setTag("https://www.instagram.com/acme/?hl=en");
        siguenosinsta.setOnClickListener(buttonWebsListeners);

        ImageView siguenosyouu = view.findViewById(R.id.siguenosyoutube);
        siguenosyouu.setTag("https://www.youtube.com/user/acme");
        siguenosyouu.setOnClickListener(buttonWebsListeners);

        ImageView siguenosgoogl = view.findViewById(R.id.siguenosgoogle);
        siguenosgoogl.setTag("https://plus.google.com/000000000000000000000");
        siguenosgoogl.setOnClickListener(buttonWebsListeners);

    }

    // Opens the playlist in the YouTube app, or the YouTube Play Store page if the app is missing
    private View.OnClickListener buttonPadres = new View.OnClickListener() {
        public void onClick(View v) {
            boolean resultBool = false;

            PackageManager manager = activity.getPackageManager();
            try {
                // A null launch intent means the YouTube app is not installed. Throwing sends that
                // case to the same catch as a failed startActivity, so the store fallback handles
                // both.
                if (manager.getLaunchIntentForPackage("com.google.android.youtube") == null) {
                    throw new PackageManager.NameNotFoundException();
                }
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                // setPackage restricts the view intent to the YouTube app, so the playlist is not
                // offered to a browser.
                intent1.setPackage("com.google.android.youtube");
                intent1.setData(Uri.parse("https://www.youtube.com/playlist?list=PLAYLIST_ID"));
                activity.startActivity(intent1);
                resultBool = true;
            } catch (Exception ex) {
            }

            if (!resultBool) {
                // Errors here are swallowed, so if nothing handles the store link the tap does
                // nothing.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.youtube"));
                    activity.startActivity(intent);
                } catch (Exception ex) {
                }
            }

        }
    };

    /**
     * Passes category, action and label to the activity's trackEventAppsCategoria, then launches
     * the app or its fallback through launchApp.
     */
    private void LaunchPlayStoreApp(String category, String action, String label, String packageLauncher,  String noappLauncher){
        activity.trackEventAppsCategoria(category, action, label);
        launchApp(packageLauncher, noappLauncher);
    }




    /**
     * Joins the title and body strings into one SpannableString, so a single TextView can show the
     * title, its first strTitle.length() characters, in the semibold face.
     */
    private void SetTextView(int titulo, int cuerpo, TextView tv){

        String strTitle = activity.getString(titulo);
        String strText = strTitle + activity.getString(cuerpo);
        SpannableString spannableString = new SpannableString(strText);

        spannableString.setSpan(new CustomTypefaceSpan(activity.getAppUtils().getTipoSemiBold()),0,strTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new CustomTypefaceSpan(activity.getAppUtils().getTipoRegular()), strTitle.length() + 1, strText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannableString);
    }


    /**
     * Starts the launcher intent of packageName. If the package has none, or starting it fails, it
     * opens the noapp URI with ACTION_VIEW when AppUtils reports a connection. Otherwise it shows
     * the no-connection alert.
     */
    private void launchApp(String packageName, String noapp)
    {
        boolean resultBool = false;

        PackageManager manager = activity.getPackageManager();
        try
        {
            Intent i = manager.getLaunchIntentForPackage(packageName);


            if (i == null)
            {
                throw new PackageManager.NameNotFoundException();
            }
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            activity.startActivity(i);
            resultBool = true;
        }
        catch (Exception ex) {
            resultBool = false;
        }

        if (!resultBool) {

            boolean conected = activity.getAppUtils().getConnexio(activity);

            if(conected) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(noapp));
                    // A failure to open noapp is swallowed and gives no feedback.
                    activity.startActivity(intent);
                } catch (Exception e) {
                }
            }
            else{
                activity.getAppUtils().callAlert(activity.getString(R.string.app_noconexion));
            }
        }
    }














    /**
     * With show set to true it records the URL with trackPage, starts loading it and slides the
     * detail panel in; with show set to false it slides the panel out and clears the WebView once
     * the slide ends. Both directions set animatingDetall first, and onAnimationEnd clears it.
     */
    private void showCloseDetall(final boolean show, String url){
        animatingDetall = true;
        AnimatorSet animatorSetCar;

        if(show) {
            activity.trackPage("URL: " + url);

            // With a content layout 1000 wide, the content moves from 0 to -300 while the panel
            // moves from 1000 to 0, both over 300 ms at a linear rate.
            int cropAmount = (int) (relContent.getWidth() * .3);
            // The spinner is shown here because shouldOverrideUrlLoading is not called for a
            // loadUrl call, only for navigation started inside the page.
            loading.setVisibility(View.VISIBLE);

            wb.loadUrl(url);

            ObjectAnimator aminmatorApp1 = ObjectAnimator.ofFloat(relContent, "translationX", 0f, -cropAmount).setDuration(300);
            aminmatorApp1.setInterpolator(new LinearInterpolator());

            ObjectAnimator aminmatorDescripcio = ObjectAnimator.ofFloat(relDescripcio, "translationX", relContent.getWidth(), 0f).setDuration(300);
            aminmatorDescripcio.setInterpolator(new LinearInterpolator());

            animatorSetCar = new AnimatorSet();
            animatorSetCar.play(aminmatorApp1).with(aminmatorDescripcio);
            animatorSetCar.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // The panel becomes visible only when the slide starts, already offset to the
                    // right, so it does not flash over the content.
                    relDescripcio.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    animatingDetall = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });

            animatorSetCar.start();


        } else {

            // Recomputed from the current width, so the content returns from the same offset the
            // opening slide used, provided the width has not changed.
            int cropAmount = (int) (relContent.getWidth() * .3);

            ObjectAnimator aminmatorApp1 = ObjectAnimator.ofFloat(relContent, "translationX", -cropAmount, 0f).setDuration(300);
            aminmatorApp1.setInterpolator(new LinearInterpolator());

            ObjectAnimator aminmatorDescripcio = ObjectAnimator.ofFloat(relDescripcio, "translationX", 0f, relContent.getWidth()).setDuration(300);
            aminmatorDescripcio.setInterpolator(new LinearInterpolator());
            animatorSetCar = new AnimatorSet();
            animatorSetCar.play(aminmatorApp1).with(aminmatorDescripcio);
            animatorSetCar.start();

            // A listener attached right after start() still receives onAnimationEnd, since the
            // animation advances on later frames.
            animatorSetCar.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Stopping and loading about:blank keeps the closed panel from continuing with
                    // the old page and leaves it empty for the next opening.
                    wb.stopLoading();
                    wb.loadUrl("about:blank");
                    // GONE removes the panel from layout until the next opening slide makes it
                    // visible again.
                    relDescripcio.setVisibility(View.GONE);
                    animatingDetall = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

        }
    }


    /**
     * Shows the spinner for each navigation inside the page and hides it when a page finishes.
     */
    private class WebViewClientAnimate extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            loading.setVisibility(View.VISIBLE);
            // Returning false keeps the navigation in this WebView instead of handing it to
            // another app.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loading.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }
    }




    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(relTotal!=null)AppUtils.unbindDrawables(relTotal);
    }
}
