/*
 * Shows a store screen whose description panel slides in over the main content and loads a store
 * web page when the store button is tapped, and slides back out when the back button is tapped.
 * onCreateView registers the screen with the hosting MainActivity, styles the texts and sets up
 * the WebView. The animatingDetall flag is set when a slide starts and cleared when it ends, so
 * both buttons ignore taps during a slide. WebViewClientAnimate shows the progress bar when a
 * navigation starts and hides it when a page finishes.
 */
package com.brilazo.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brilazo.extendedviews.CustomTypefaceSpan;
import com.brilazo.heroembarazo.MainActivity;
import com.brilazo.heroembarazo.R;
import com.brilazo.pack.AppUtils;

public class Fragment_HeroBaby_Tienda extends Fragment {
	
	View view;
	MainActivity mainActivity;

	RelativeLayout relDescripcio, relContent;
	RelativeLayout btnatras,relTotal;
	WebView wb;
	ProgressBar loading;
	
	/**
	 * mainActivity must be assigned first, because every typeface and string below comes from it
	 * or its AppUtils.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        	
        	view = inflater.inflate(R.layout.fragment_herobaby_tienda, container,false);
        	
        	mainActivity = ((MainActivity) getActivity());
        	// Passes the fixed number 28 to the activity; the baby screen passes 24 in the same
        	// place.
        	mainActivity.setNumFragment(28);
    		mainActivity.comparteFacebook(false);
			mainActivity.setVisibilityBarraButtons();
    		mainActivity.trackPage("Hero baby tienda");

        	relTotal = (RelativeLayout) view.findViewById(R.id.relherobabyclub);
        	 
        	TextView titulo = (TextView) view.findViewById(R.id.text1);
        	titulo.setTypeface(mainActivity.getAppUtils().getTipoRegular());
        	
        	String text = mainActivity.getString(R.string.miembarazo_herobaby_tienda_text1);
    		String searchText = mainActivity.getString(R.string.miembarazo_herobaby_tienda_text1_search);

    		SpannableString creditsTxtSpanString = new SpannableString(text);
    		// The returned pair is used as the start and end of the bold span, so both must fall
    		// inside text, or setSpan throws an IndexOutOfBoundsException.
    		int[] indexs = mainActivity.getAppUtils().searchText(searchText+"",text);
    		creditsTxtSpanString.setSpan(new CustomTypefaceSpan(mainActivity.getAppUtils().getTipoBold()), indexs[0], indexs[1],
    				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        	
    		titulo.setText(creditsTxtSpanString);
        	
        	// The same local is reused for the second text, which gets only the regular typeface
        	// and no span.
        	titulo = (TextView) view.findViewById(R.id.text2);
        	titulo.setTypeface(mainActivity.getAppUtils().getTipoRegular());
        	
        	relContent = (RelativeLayout) view.findViewById(R.id.relcontent);
        	relDescripcio = (RelativeLayout) view.findViewById(R.id.reldescripcio);
        	
        	loading = (ProgressBar) view.findViewById(R.id.loadinglist);
        	
        	TextView tit = (TextView) view.findViewById(R.id.titdescripcio);
        	tit.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
        	        	
        	btnatras = (RelativeLayout) view.findViewById(R.id.btnatras);
        	btnatras.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!animatingDetall)showCloseDetall(false);
				}
			});
        	
        	wb = (WebView) view.findViewById(R.id.webviewhospitales);
        	// Without a custom client, links could leave the WebView; this one also drives the
        	// loading spinner for every navigation.
        	wb.setWebViewClient(new WebViewClientAnimate()); 
        	wb.getSettings().setJavaScriptEnabled(true);
        	wb.getSettings().setSupportZoom(true);
        	// Overview mode together with a wide viewport fits desktop-width pages to the screen,
        	// and zoom lets the user enlarge them.
        	wb.getSettings().setLoadWithOverviewMode(true); 
        	wb.getSettings().setUseWideViewPort(true); 
        	wb.getSettings().setBuiltInZoomControls(true);
        	
        	Button btnwww = (Button) view.findViewById(R.id.btn_iratienda);
        	btnwww.setTypeface(mainActivity.getAppUtils().getTipoBold());
        	
        	btnwww.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!animatingDetall)showCloseDetall(true);
				}
			});
        	
        	return view;
        }
	
	private boolean animatingDetall = false;
    /**
     * Both directions run two 300 ms linear translations together: the content shifts 30% of its
     * width to the left, and the panel enters from a distance of one content width. With a width
     * of 1000 px, opening moves the content from 0 to -300 and the panel from 1000 to 0; closing
     * runs the reverse.
     */
    private void showCloseDetall(boolean show) {
    	animatingDetall = true;
    	if(show){
    		// The spinner is shown before loadUrl, and onPageFinished hides it.
    		loading.setVisibility(View.VISIBLE);
    		wb.loadUrl("https://www.store.example/products.html");
    		
			ObjectAnimator oa1 = (ObjectAnimator.ofFloat(relContent, "translationX", 0,-(int)(relContent.getWidth()*0.3))).setDuration(300);
			oa1.setInterpolator(new LinearInterpolator());
			ObjectAnimator oa2 = (ObjectAnimator.ofFloat(relDescripcio, "translationX", relContent.getWidth(),0)).setDuration(300);
			oa2.setInterpolator(new LinearInterpolator());
			
			AnimatorSet aniSet = new AnimatorSet();
			aniSet.play(oa1).with(oa2);
			aniSet.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {relDescripcio.setVisibility(View.VISIBLE);}
				public void onAnimationRepeat(Animator animation) {}
				// Clearing the flag only at the end keeps the buttons locked for the full 300 ms.
				public void onAnimationEnd(Animator animation) {animatingDetall = false;}
				public void onAnimationCancel(Animator animation) {}
			});
			aniSet.start();
		} else {
			ObjectAnimator oa1 = (ObjectAnimator.ofFloat(relContent, "translationX", -(int)(relContent.getWidth()*0.3),0)).setDuration(300);
			oa1.setInterpolator(new LinearInterpolator());
			ObjectAnimator oa2 = (ObjectAnimator.ofFloat(relDescripcio, "translationX", 0,relContent.getWidth())).setDuration(300);
			oa2.setInterpolator(new LinearInterpolator());
			
			AnimatorSet aniSet = new AnimatorSet();
			aniSet.play(oa1).with(oa2);
			aniSet.start();
			aniSet.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {}
				public void onAnimationRepeat(Animator animation) {}
				// GONE is set only after the panel has left the screen, so it stays visible while
				// it slides.
				public void onAnimationEnd(Animator animation) {
					relDescripcio.setVisibility(View.GONE);
					animatingDetall = false;
				}
				public void onAnimationCancel(Animator animation) {}
			});
		}
    }
	
	private class WebViewClientAnimate extends WebViewClient {
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
			loading.setVisibility(View.VISIBLE);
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
