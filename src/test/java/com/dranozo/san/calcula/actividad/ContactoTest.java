/*
 * Robolectric checks of the two web screens: Contacto's fixed page with JavaScript and an ad
 * banner, and PaginaU's address taken from the "Pagina" setting.
 */
package com.dranozo.san.calcula.actividad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dranozo.san.calcula.R;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactoTest {

    @Test
    public void contactPageLoadsWithJavaScriptAndBanner() {
        Contacto contacto = Robolectric.buildActivity(Contacto.class).setup().get();
        WebView web = contacto.findViewById(R.id.webView);
        // Contacto's page does not depend on settings. JavaScript must be enabled, and the
        // Publicidad container must hold an AdView as its first child.
        assertEquals("https://contacto.example/perfil", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        ViewGroup ads = contacto.findViewById(R.id.Publicidad);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertTrue(ads.getChildAt(0) instanceof AdView);
    }

    @Test
    public void universityPageLoadsTheSetAddress() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("Pagina", "www.unal.edu.co").commit();
        WebView web = Robolectric.buildActivity(PaginaU.class).setup().get().findViewById(R.id.webView);
        assertEquals("http://www.unal.edu.co", shadowOf(web).getLastLoadedUrl());

        // A value that already has a scheme loads unchanged. A new activity is built because
        // PaginaU reads the setting only in onCreate.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("Pagina", "https://uniandes.edu.co/es").commit();
        web = Robolectric.buildActivity(PaginaU.class).setup().get().findViewById(R.id.webView);
        assertEquals("https://uniandes.edu.co/es", shadowOf(web).getLastLoadedUrl());
    }
}
