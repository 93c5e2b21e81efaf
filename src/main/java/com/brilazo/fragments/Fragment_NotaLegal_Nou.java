/*
 * Shows a legal notice page in a WebView inflated from the shared fragment_webview layout. A back
 * button pops the activity's back stack. JavaScript is enabled, and a chrome client toggles a
 * progress bar from the load percentage. A WebViewClient keeps link navigation inside the view,
 * and on view teardown the layout's drawables are unbound and the WebView destroyed.
 */
package com.brilazo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.brilazo.heroembarazo.MainActivity;
import com.brilazo.heroembarazo.R;
import com.brilazo.pack.AppUtils;

public class Fragment_NotaLegal_Nou extends Fragment{
    android.view.View view;
    
    WebView wv;
    ProgressBar progress;
    RelativeLayout relTotal, btnatrasregistro;
    MainActivity mainActivity;

    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        view = inflater.inflate(R.layout.fragment_webview, container, false);
        mainActivity = (MainActivity)getActivity();

        btnatrasregistro = (RelativeLayout)view.findViewById(R.id.btnatrasregistro);
        btnatrasregistro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the most recent back-stack entry of the activity's fragment manager, not
                // this fragment specifically.
                mainActivity.getSupportFragmentManager().popBackStack();
            }
        });

        relTotal = (RelativeLayout)view.findViewById(R.id.relwebview);

        wv = (WebView)view.findViewById(R.id.webview);
        progress = (ProgressBar)view.findViewById(R.id.progresDialog);

        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebChromeClient(new WebChromeClient() {
            // The bar shows for any value below 100 and hides at 100 or more; for example, 60
            // keeps it visible and 100 hides it.
            public void onProgressChanged(WebView view, int progress1) {
                if (progress1 >= 100) {
                    progress.setVisibility(android.view.View.INVISIBLE);
                } else {
                    progress.setVisibility(android.view.View.VISIBLE);
                }
            }
        });

        // Without a custom client, clicked links could be handed to another app instead of loading
        // in this WebView.
        wv.setWebViewClient(new WebViewClientButtons());
        wv.loadUrl("https://legalnotice.example/#baby-club");

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private class WebViewClientButtons extends WebViewClient {
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * Returning false lets the WebView load every requested URL itself.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drawables are unbound on teardown, and the WebView is destroyed with the view.
        if(relTotal != null)
            AppUtils.unbindDrawables(relTotal);
        if(wv != null)
            wv.destroy();
    }
}
