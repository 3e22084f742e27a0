/*
 * Opens the address saved in the "Pagina" setting inside this screen's WebView, falling back to
 * google.com when the setting is unset, with an up arrow in the action bar.
 */
package com.dranozo.san.calcula.actividad;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranozo.san.calcula.R;

/* Clase que muestra la pagina de la universidad (ajuste "Pagina") en un WebView */

public class PaginaU extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_contacto);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String pagina = PreferenceManager.getDefaultSharedPreferences(this).getString("Pagina", "google.com");
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(pagina.contains("://") ? pagina : "http://" + pagina);
    }
}
