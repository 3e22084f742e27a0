/*
 * Contact screen that shows a web page in a WebView, sends an analytics screen-view hit and adds a
 * banner ad only when a network is connected. onCreate sets the lay_contacto layout first, because
 * loadAd and the WebView lookup need its views. The ad is built in code and placed into the
 * Publicidad container instead of being declared in the layout.
 */
package com.dranozo.san.calcula.actividad;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dranozo.san.calcula.R;
import com.dranozo.san.calcula.google.Analytics;

/* Clase que muestra la pagina de contacto en un WebView */

public class Contacto extends AppCompatActivity {
    /**
     * True only when there is an active network and it is connected; getActiveNetworkInfo gives
     * null when no network is active, which yields false.
     */
    public boolean isNetworkAvailable(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public void setupAnalytics(){
        GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");// Initialize Google Analytics
        // The cast requires the application class to be Analytics; the screen name "Contacto"
        // labels this hit.
        Tracker tracker = ((Analytics) getApplication()).getTracker(Analytics.TrackerType.APP_TRACKER);
        tracker.setScreenName("Contacto");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void loadAd(){
        // Skipped when offline, so no ad request is made without a connection.
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        LinearLayout contenedor_ad = (LinearLayout) findViewById(R.id.Publicidad);
        // Forced visible here so the container shows once the banner is added.
        contenedor_ad.setVisibility(View.VISIBLE);
        contenedor_ad.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_contacto);
        // getSupportActionBar returns null if the theme has no action bar, and this call would
        // then throw.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupAnalytics();
        if(isNetworkAvailable())
            loadAd();
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setUseWideViewPort(true);
        webView.loadUrl("https://contacto.example/perfil");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        WebSettings webSettings = webView.getSettings();
        // Enabled on the same settings object used above for the wide viewport.
        webSettings.setJavaScriptEnabled(true);
    }
}
