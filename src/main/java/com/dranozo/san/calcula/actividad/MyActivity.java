/*
 * Main screen: a two-page ViewPager of subject and semester fragments kept in step with action-bar
 * tabs, plus an options menu that shares the app or opens other screens and a video. Page changes
 * select the matching tab and tab selection moves the pager, so the tab order must match the
 * adapter positions. onCreate runs the first-run settings check, loads an interstitial ad, builds
 * the pager and tabs, and then starts analytics and configures RateThisApp, whose prompt check
 * runs in onStart.
 */
package com.dranozo.san.calcula.actividad;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dranozo.san.calcula.R;
import com.dranozo.san.calcula.data.PreferenceStore;
import com.dranozo.san.calcula.google.Analytics;
import com.dranozo.san.calcula.semestres.SemestresFragment;
import com.dranozo.san.calcula.semestres.SubjectsFragment;
import com.kobakei.ratethisapp.RateThisApp;

/**
 * Esta clase implementa una actividad principal con una barra de pestañas. Esta actividad carga
 * principalmente los fragmentos hijos de cada pestaña y carga el menú principal
 */
public class MyActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener , ActionBar.TabListener {

    /**
     * Assigned in onCreate before any tab is added, because adding the first tab can select it and
     * call onTabSelected, which uses the pager.
     */
    protected ViewPager pager; // Pager a utilizar
    private InterstitialAd adInterstitial; // Publicidad
    private String logTag=""; // Etiqueta de DatLog

    /**
     * Clase que provee los adaptadores de las pestañas existentes
     */
    public class TabsAdapter extends FragmentPagerAdapter {

        TabsAdapter(FragmentManager fragmentManager){
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Must equal the number of tabs added in onCreate, with positions 0 and 1 matching the
            // two tabs.
            return 2; // Cantidad de pestañas disponibles
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 or 1 returns null, and getCount keeps the pager from
            // asking for one.
            Fragment fragment=null;
            switch (position) {
                case 0:
                    // Position 0 returns at once while position 1 goes through the break; each
                    // call builds a new fragment.
                    return new SubjectsFragment();
                case 1:
                    fragment = new SemestresFragment();
                    break;
                default:
                    break;
            }
            return fragment;
        }
    }

    /**
     * Selecciona la pestaña correspondiente a la página mostrada
     */
    @Override
    public void onPageSelected(int position) {
        // Keeps the highlighted tab in sync when the user swipes between pages.
        getSupportActionBar().setSelectedNavigationItem(position);
    }

    /**
     * Eventos del ViewPager y de las pestañas; al seleccionar una pestaña se muestra la página correspondiente
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    @Override
    public void onPageScrollStateChanged(int position) {}
    @Override
    public void onTabSelected(ActionBar.Tab p, FragmentTransaction ft) {
        // Tab index equals page index because the tabs are added in adapter order.
        pager.setCurrentItem(p.getPosition());
    }
    @Override
    public void onTabUnselected(ActionBar.Tab p, FragmentTransaction ft) {}
    @Override
    public void onTabReselected(ActionBar.Tab p, FragmentTransaction ft) {}

    /**
     * Abre la actividad de ajustes en el primer inicio (la preferencia "Inicio" tiene el valor
     * verdadero) y cambia el valor de la preferencia para no volver a abrirla en el
     * próximo inicio
     */
    private void showSettingsOnFirstRun() {
        PreferenceStore localPreferences = new PreferenceStore(getApplication());
        // Read through PreferenceStore; the settings screen opens only when Inicio is true.
        boolean firstRun = localPreferences.getBoolean("Inicio");
        // The flag is cleared before Ajustes starts, so settings open on a single launch only.
        if(firstRun){
            /*
            No mostrar proxima vez que se cargue la aplicación
             */
            localPreferences.putBoolean("Inicio", false);
            /*
            Abrir ajustes
             */
            startActivity(new Intent(this, Ajustes.class));
        }
    }

    /**
     * Inicializa el componente RateThisApp con su configuración (valores 3 y 5)
     */
    private void configureWidgets() {
        RateThisApp.init(new RateThisApp.Config(3, 5));
    }

    /**
     * Inicia Google Analytics. Se utiliza la ID de la propiedad creada
     * para la aplicación y el nombre con el que será referenciado en esta aplicación
     */
    public void initAnalytics() {
        GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X"); // ID de la propiedad de Google Analytics (UA-XXXXXXXX-XX)
        Tracker tracker;
        Analytics application = (Analytics) getApplication();
        tracker = application.getTracker(Analytics.TrackerType.APP_TRACKER); // Obtener el tracker de la aplicación
        tracker.setScreenName("Inicio");
        HitBuilders.ScreenViewBuilder hitBuilder = new HitBuilders.ScreenViewBuilder();
        tracker.send(hitBuilder.build()); // Construir y enviar la petición
    }

    /**
     * Inicia los componentes de publicidad y solicita la carga de un anuncio
     */
    public void initAds() {
        adInterstitial = new InterstitialAd(this);
        adInterstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        /*
        Solicitar
        */
        AdRequest adRequest = new AdRequest.Builder().build();
        adInterstitial.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);

        logTag = this.getLocalClassName();
        // Runs before the pager is built, so on the first launch Ajustes is started on top of this
        // activity.
        showSettingsOnFirstRun(); // Abrir ajustes la primera vez que se carga la aplicación
        initAds(); // Iniciar publicidad

        TabsAdapter mAdapter = new TabsAdapter(getSupportFragmentManager());
        pager = (ViewPager)findViewById(R.id.pager);
        pager.setAdapter(mAdapter);
        // This activity receives page changes so it can mirror them on the tabs.
        pager.setOnPageChangeListener(this);
        final ActionBar actionBar = getSupportActionBar();
        /*
        Crear pestañas
         */
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Tabs are added in adapter order, Materias and then Semestres.
        actionBar.addTab(actionBar.newTab().setText(getString(R.string.Materias)).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText(getString(R.string.Semestres)).setTabListener(this));
        initAnalytics(); // Iniciar Google Analytics
        configureWidgets(); // Configurar widgets

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflar el menú; esto añade elementos a la barra si esta está presente
        getMenuInflater().inflate(R.menu.my, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Manejar los cambio de estado de los elementos del menú en la barra de acción
        switch (item.getItemId()) {
            case R.id.Compartir:
                /*
                Construir el intent para compartir la aplicación
                 */
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                // Plain-text share with the app name as subject and the Control string followed by
                // the store link as body, offered through a chooser.
                sharingIntent.setType("text/plain");
                String shareBody = "";
                String shareSub = getString(R.string.app_name);
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
                shareBody = getString(R.string.Control) + " https://play.google.com/store/apps/details?id=com.dranozo.san.calcula";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.Compartir)));
                return true;
            case R.id.Pagina:
                startActivity(new Intent(this, PaginaU.class)); // Iniciar actividad de página de la universidad
                return true;
            case R.id.Ajustes:
                startActivity(new Intent(this, Ajustes.class)); // Iniciar actividad de ajustes
                return true;
            case R.id.contacto:
                startActivity(new Intent(this, Contacto.class)); // Iniciar actividad de contacto
                return true;
            case R.id.instrucciones:
                /*
                Video de instrucciones
                 */
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=-Be8fsV9aNE")));
                return true;
            default:
                // Unknown items return false so the default handling continues.
                return false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The launch is recorded before showRateDialogIfNeeded decides whether to prompt.
        // configureWidgets ran in onCreate, so the configuration is already set here.
        RateThisApp.onStart(this);
        RateThisApp.showRateDialogIfNeeded(this);
    }
}
