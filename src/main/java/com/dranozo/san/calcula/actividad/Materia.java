/*
 * Lets a user enter up to 20 weighted grade rows (name, grade, percentage) for one subject. It
 * computes the weighted accumulated grade and, when that is below the configured minimum, the
 * grade needed on the remaining percentage. onCreate reads the grade limits and decimal count from
 * the default shared preferences and takes the subject code from the intent. It then binds the
 * views, and restaurarDatos reloads the saved rows before any listener is attached. Edits,
 * deletions, added rows and the calculate button all lead into calcular, which validates,
 * computes, updates the result panel and saves through guardarDatos, under keys that end with the
 * subject code so each subject keeps its own rows.
 */
package com.dranozo.san.calcula.actividad;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.dranozo.san.calcula.data.PreferenceStore;
import com.dranozo.san.calcula.google.Analytics;

import java.math.BigDecimal;
import java.util.TreeMap;

public class Materia extends AppCompatActivity
{

    /**
     * Replaced with a new PreferenceStore on every save and restore.
     */
    private PreferenceStore store;
    /**
     * Row views keyed by tag plus row index, for example "Nom0" to "Nom19". vincular fills these
     * maps only after restaurarDatos has run, so every lookup that goes through a map needs
     * vincular to have finished first.
     */
    private TreeMap<String, AutoCompleteTextView> campoNombre = new TreeMap<>();
    private TreeMap<String, AutoCompleteTextView> campoNota = new TreeMap<>();
    private TreeMap<String, AutoCompleteTextView> campoPorcentaje = new TreeMap<>();
    /**
     * Unlike the other maps, these keys also end with codigoMateria, for example "Cer3" followed
     * by the subject code. cerrar builds its lookup keys the same way.
     */
    private TreeMap<String, ImageButton> botonCerrar = new TreeMap<>();
    private TreeMap<String, TableRow> fila = new TreeMap<>();
    /**
     * Indexed 0 to 19 in the same row order as the maps. Each array is sized to match cantidad.
     */
    private ImageButton[] arrayBotonCerrar = new ImageButton[20];
    private AutoCompleteTextView[] arrayCampoNombre = new AutoCompleteTextView[20];
    private AutoCompleteTextView[] arrayCampoNota = new AutoCompleteTextView[20];
    private AutoCompleteTextView[] arrayCampoPorcentaje = new AutoCompleteTextView[20];
    private TableRow[] arrayFila = new TableRow[20];
    /**
     * Key prefixes shared by the maps and by the saved keys. Changing a prefix stops rows that
     * were saved under the old prefix from loading.
     */
    private String tagNombre = "Nom";
    private String tagNota = "Not";
    private String tagPorcentaje = "Por";
    private String tagCerrar = "Cer";
    private String tagFilas = "Row";
    private String tagAcumulado = "Acu";
    /**
     * Suffix added to every saved key. onCreate sets it from the intent before vincular, so the
     * restored rows belong to the right subject.
     */
    private String codigoMateria = "";
    /**
     * These defaults are replaced in onCreate by the NotaMaxima and NotaMinima preferences.
     */
    private float notaMaxima = 5;
    private float notaMinima = 3;
    /**
     * Parsed values from the last validacion run. calcular reads them only when validacion
     * returned true.
     */
    private BigDecimal[] nota = new BigDecimal[20];
    private BigDecimal[] porcentaje = new BigDecimal[20];
    /**
     * Weighted sum of nota times porcentaje/100. It is reset to zero at the start of every
     * calcular call, so a failed validation ends up saving "0".
     */
    private BigDecimal acumulado = new BigDecimal("0");
    /**
     * Set in restaurarDatos when a saved result panel was visible. onCreate then recalculates once.
     */
    private boolean mostrarMensaje = false;
    private FloatingActionButton agregar;
    private FloatingActionButton guardar;
    private FloatingActionButton calcular;
    private FloatingActionsMenu menu;
    private ScrollView scrollView;
    private EditText campoAcumulado;
    private TextView campoPresentacion;
    private EditText campoMinimo;
    private CircularProgressBar barra;
    private RelativeLayout resultados;
    /**
     * Scale used for the needed grade and for the shown accumulated grade, rounded half up.
     */
    private int decimales = 4;
    private String tag = "";
    /**
     * Row count used as the bound of every loop. It must not exceed the 20 slots in the arrays.
     */
    private int cantidad = 20;

    /**
     * Writes each row's three texts and its visibility, plus the result panel visibility, under
     * keys of the form prefix + index + subject code, then writes the accumulated value. It reads
     * through the maps, so it only works after vincular has filled them.
     */
    private void guardarDatos()
    {
        store = new PreferenceStore(getApplication());

        for (int contador1 = 0; contador1 < cantidad; contador1++)
        {
            store.putString(tagNombre + contador1 + codigoMateria, campoNombre.get(tagNombre + contador1).getText().toString());
            store.putString(tagNota + contador1 + codigoMateria, campoNota.get(tagNota + contador1).getText().toString());
            store.putString(tagPorcentaje + contador1 + codigoMateria, campoPorcentaje.get(tagPorcentaje + contador1).getText().toString());
            // Stored as 0 for VISIBLE or 8 for GONE. restaurarDatos only recognises these two
            // values.
            store.putInt(tagFilas + contador1 + codigoMateria, fila.get(tagFilas + contador1).getVisibility());
            // The same panel visibility is written once per row, under "Mensaje" plus the row
            // index.
            store.putInt("Mensaje" + contador1 + codigoMateria, resultados.getVisibility());
        }
        // Saved as the BigDecimal string, for example "1.6000" after calcular rounds to 4
        // decimals.
        store.putString(tagAcumulado + codigoMateria, acumulado.toString());
    }

    /**
     * Shows the first hidden row in index order, focuses its name field, scrolls to the bottom and
     * saves. When all 20 rows are already visible, the loop finds no hidden row and the click only
     * collapses the menu.
     */
    private void botonAgregar()
    {
        agregar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                menu.collapse();
                for (int contador = 0; contador < cantidad; contador++)
                {
                    if (fila.get(tagFilas + contador).getVisibility() == View.GONE)
                    {
                        fila.get(tagFilas + contador).setVisibility(View.VISIBLE);
                        campoNombre.get(tagNombre + contador).setFocusable(true);
                        Snackbar.make(view, com.dranozo.san.calcula.R.string.Agregado, Snackbar.LENGTH_LONG).show();
                        // The scroll is posted so that it runs after the newly visible row has
                        // been laid out. Scrolling right away would stop short of the new row.
                        scrollView.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });
                        guardarDatos();
                        // Stops after the first hidden row, so each click adds exactly one row.
                        break;
                    }
                }
            }
        });
    }

    /**
     * Fills the array views from storage. It works on the arrays because the maps are still empty
     * when vincular calls it. It also runs before campos attaches the text watchers, so setting
     * these texts does not trigger calcular.
     */
    private void restaurarDatos()
    {
        store = new PreferenceStore(getApplication());
        int contadorTablas = 0;

        for (int contador = 0; contador < cantidad; contador++)
        {

            arrayCampoNombre[contador].setText(store.getString(tagNombre + contador + codigoMateria));
            arrayCampoNota[contador].setText(store.getString(tagNota + contador + codigoMateria));
            arrayCampoPorcentaje[contador].setText(store.getString(tagPorcentaje + contador + codigoMateria));
            // Only 0 (VISIBLE) and 8 (GONE) change a row. Any other stored value leaves the row as
            // the layout defines it, and that row is not counted as hidden.
            switch (store.getInt(tagFilas + contador + codigoMateria))
            {
                case View.VISIBLE:
                    arrayFila[contador].setVisibility(View.VISIBLE);
                    break;
                case View.GONE:
                    arrayFila[contador].setVisibility(View.GONE);
                    // Counts hidden rows for the all-hidden check after the loop.
                    contadorTablas++;
                    break;
            }
            // Every row stores the same panel value, so the last row decides the panel visibility.
            // Any VISIBLE value sets mostrarMensaje.
            switch (store.getInt("Mensaje" + contador + codigoMateria))
            {
                case View.VISIBLE:
                    resultados.setVisibility(View.VISIBLE);
                    mostrarMensaje = true;
                    break;
                case View.GONE:
                    resultados.setVisibility(View.GONE);
                    break;
            }
        }
        // Si todas las filas quedaron ocultas se muestran las tres primeras
        if (contadorTablas == cantidad)
        {
            arrayFila[0].setVisibility(View.VISIBLE);
            arrayFila[1].setVisibility(View.VISIBLE);
            arrayFila[2].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when there is an active network that reports itself as connected.
     * getActiveNetworkInfo returns null when no network is active.
     */
    public boolean hayConexion()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Sends one screen view named "Materia" through the application's tracker. The cast requires
     * the application object to be an Analytics instance, or it throws ClassCastException.
     */
    public void analiticas()
    {
        GoogleAnalytics analyticsInstance = GoogleAnalytics.getInstance(this);
        analyticsInstance.newTracker("UA-00000000-0");
        Tracker t = ((Analytics) getApplication()).getTracker(Analytics.TrackerType.APP_TRACKER);
        t.setScreenName("Materia");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The Publicidad container is made visible only here, which is called only when hayConexion
     * is true.
     */
    public void publicidad()
    {
        // The banner is built in code, added to the Publicidad container and then loaded with a
        // default request.
        AdView banner = new AdView(this);
        banner.setAdSize(AdSize.SMART_BANNER);
        banner.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        LinearLayout linear = (LinearLayout) findViewById(com.dranozo.san.calcula.R.id.Publicidad);
        linear.setVisibility(View.VISIBLE);
        linear.addView(banner);
        AdRequest solicitud = new AdRequest.Builder()
                .build();
        banner.loadAd(solicitud);
    }

    /**
     * Looks up every row view and control, restores the saved data, then fills the maps and gives
     * every row autocomplete suggestions. The order matters: restaurarDatos must come after the
     * lookups and before the maps are filled.
     */
    public void vincular()
    {
        String[] notasList = getResources().getStringArray(com.dranozo.san.calcula.R.array.NotasArray);
        String[] porcentajesList = getResources().getStringArray(com.dranozo.san.calcula.R.array.PorcentajesArray);
        String[] materiasList = getResources().getStringArray(com.dranozo.san.calcula.R.array.NombreNotasArray);
        // Each of the three adapters is shared by all 20 rows of its column.
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, notasList);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, porcentajesList);
        ArrayAdapter<String> adapter3 = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, materiasList);
        arrayCampoNombre[0] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nombre0);
        arrayCampoNombre[1] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nombre1);
        arrayCampoNombre[2] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nombre2);
        arrayCampoNombre[3] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nombre3);
        arrayCampoNombre[4] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nombre4);
        arrayCampoNombre[5] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nombre5);
        arrayCampoNombre[6] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nombre6);
        arrayCampoNombre[7] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nombre7);
        arrayCampoNombre[8] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nombre8);
        arrayCampoNombre[9] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nombre9);
        // Layout ids run 0 to 9 and then 11 to 20, so array index 10 holds Nombre11 and index 19
        // holds Nombre20. Saved keys use the array index, not the id number.
        arrayCampoNombre[10] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nombre11);
        arrayCampoNombre[11] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nombre12);
        arrayCampoNombre[12] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nombre13);
        arrayCampoNombre[13] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nombre14);
        arrayCampoNombre[14] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nombre15);
        arrayCampoNombre[15] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nombre16);
        arrayCampoNombre[16] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nombre17);
        arrayCampoNombre[17] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nombre18);
        arrayCampoNombre[18] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nombre19);
        arrayCampoNombre[19] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nombre20);
        arrayCampoNota[0] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nota0);
        arrayCampoNota[1] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nota1);
        arrayCampoNota[2] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nota2);
        arrayCampoNota[3] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nota3);
        arrayCampoNota[4] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nota4);
        arrayCampoNota[5] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nota5);
        arrayCampoNota[6] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nota6);
        arrayCampoNota[7] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nota7);
        arrayCampoNota[8] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nota8);
        arrayCampoNota[9] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nota9);
        arrayCampoNota[10] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nota11);
        arrayCampoNota[11] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nota12);
        arrayCampoNota[12] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nota13);
        arrayCampoNota[13] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nota14);
        arrayCampoNota[14] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nota15);
        arrayCampoNota[15] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nota16);
        arrayCampoNota[16] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nota17);
        arrayCampoNota[17] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nota18);
        arrayCampoNota[18] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nota19);
        arrayCampoNota[19] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Nota20);
        arrayCampoPorcentaje[0] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Porcentaje0);
        arrayCampoPorcentaje[1] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Porcentaje1);
        arrayCampoPorcentaje[2] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Porcentaje2);
        arrayCampoPorcentaje[3] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Porcentaje3);
        arrayCampoPorcentaje[4] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Porcentaje4);
        arrayCampoPorcentaje[5] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Porcentaje5);
        arrayCampoPorcentaje[6] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Porcentaje6);
        arrayCampoPorcentaje[7] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Porcentaje7);
        arrayCampoPorcentaje[8] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Porcentaje8);
        arrayCampoPorcentaje[9] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Porcentaje9);
        arrayCampoPorcentaje[10] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Porcentaje11);
        arrayCampoPorcentaje[11] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Porcentaje12);
        arrayCampoPorcentaje[12] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Porcentaje13);
        arrayCampoPorcentaje[13] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Porcentaje14);
        arrayCampoPorcentaje[14] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Porcentaje15);
        arrayCampoPorcentaje[15] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Porcentaje16);
        arrayCampoPorcentaje[16] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Porcentaje17);
        arrayCampoPorcentaje[17] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Porcentaje18);
        arrayCampoPorcentaje[18] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Porcentaje19);
        arrayCampoPorcentaje[19] = (AutoCompleteTextView) findViewById(com.dranozo.san.calcula.R.id.Porcentaje20);
        arrayBotonCerrar[0] = (ImageButton) findViewById(com.dranozo.san.calcula.R.id.Cerrar0);
        arrayBotonCerrar[1] = (ImageButton) findViewById(com.dranozo.san.calcula.R.id.Cerrar1);
        arrayBotonCerrar[2] = (ImageButton) findViewById(com.dranozo.san.calcula.R.id.Cerrar2);
        arrayBotonCerrar[3] = (ImageButton) findViewById(com.dranozo.san.calcula.R.id.Cerrar3);
        arrayBotonCerrar[4] = (ImageButton) findViewById(com.dranozo.san.calcula.R.id.Cerrar4);
        arrayBotonCerrar[5] = (ImageButton) findViewById(com.dranozo.san.calcula.R.id.Cerrar5);
        arrayBotonCerrar[6] = (ImageButton) findViewById(com.dranozo.san.calcula.R.id.Cerrar6);
        arrayBotonCerrar[7] = (ImageButton) findViewById(com.dranozo.san.calcula.R.id.Cerrar7);
        arrayBotonCerrar[8] = (ImageButton) findViewById(com.dranozo.san.calcula.R.id.Cerrar8);
        arrayBotonCerrar[9] = (ImageButton) findViewById(com.dranozo.san.calcula.R.id.Cerrar9);
        arrayBotonCerrar[10] = (ImageButton) findViewById(com.dranozo.san.calcula.R.id.Cerrar11);
        arrayBotonCerrar[11] = (ImageButton) findViewById(com.dranozo.san.calcula.R.id.Cerrar12);
        arrayBotonCerrar[12] = (ImageButton) findViewById(com.dranozo.san.calcula.R.id.Cerrar13);
        arrayBotonCerrar[13] = (ImageButton) findViewById(com.dranozo.san.calcula.R.id.Cerrar14);
        arrayBotonCerrar[14] = (ImageButton) findViewById(com.dranozo.san.calcula.R.id.Cerrar15);
        arrayBotonCerrar[15] = (ImageButton) findViewById(com.dranozo.san.calcula.R.id.Cerrar16);
        arrayBotonCerrar[16] = (ImageButton) findViewById(com.dranozo.san.calcula.R.id.Cerrar17);
        arrayBotonCerrar[17] = (ImageButton) findViewById(com.dranozo.san.calcula.R.id.Cerrar18);
        arrayBotonCerrar[18] = (ImageButton) findViewById(com.dranozo.san.calcula.R.id.Cerrar19);
        arrayBotonCerrar[19] = (ImageButton) findViewById(com.dranozo.san.calcula.R.id.Cerrar20);
        arrayFila[0] = (TableRow) findViewById(com.dranozo.san.calcula.R.id.Tb0);
        arrayFila[1] = (TableRow) findViewById(com.dranozo.san.calcula.R.id.Tb1);
        arrayFila[2] = (TableRow) findViewById(com.dranozo.san.calcula.R.id.Tb2);
        arrayFila[3] = (TableRow) findViewById(com.dranozo.san.calcula.R.id.Tb3);
        arrayFila[4] = (TableRow) findViewById(com.dranozo.san.calcula.R.id.Tb4);
        arrayFila[5] = (TableRow) findViewById(com.dranozo.san.calcula.R.id.Tb5);
        arrayFila[6] = (TableRow) findViewById(com.dranozo.san.calcula.R.id.Tb6);
        arrayFila[7] = (TableRow) findViewById(com.dranozo.san.calcula.R.id.Tb7);
        arrayFila[8] = (TableRow) findViewById(com.dranozo.san.calcula.R.id.Tb8);
        arrayFila[9] = (TableRow) findViewById(com.dranozo.san.calcula.R.id.Tb9);
        arrayFila[10] = (TableRow) findViewById(com.dranozo.san.calcula.R.id.Tb11);
        arrayFila[11] = (TableRow) findViewById(com.dranozo.san.calcula.R.id.Tb12);
        arrayFila[12] = (TableRow) findViewById(com.dranozo.san.calcula.R.id.Tb13);
        arrayFila[13] = (TableRow) findViewById(com.dranozo.san.calcula.R.id.Tb14);
        arrayFila[14] = (TableRow) findViewById(com.dranozo.san.calcula.R.id.Tb15);
        arrayFila[15] = (TableRow) findViewById(com.dranozo.san.calcula.R.id.Tb16);
        arrayFila[16] = (TableRow) findViewById(com.dranozo.san.calcula.R.id.Tb17);
        arrayFila[17] = (TableRow) findViewById(com.dranozo.san.calcula.R.id.Tb18);
        arrayFila[18] = (TableRow) findViewById(com.dranozo.san.calcula.R.id.Tb19);
        arrayFila[19] = (TableRow) findViewById(com.dranozo.san.calcula.R.id.Tb20);
        agregar = (FloatingActionButton) findViewById(com.dranozo.san.calcula.R.id.Agregar);
        guardar = (FloatingActionButton) findViewById(com.dranozo.san.calcula.R.id.Guardar);
        calcular = (FloatingActionButton) findViewById(com.dranozo.san.calcula.R.id.Calcular);
        menu = (FloatingActionsMenu) findViewById(com.dranozo.san.calcula.R.id.menu_fab);
        scrollView = (ScrollView) findViewById(com.dranozo.san.calcula.R.id.Scroll);
        campoAcumulado = (EditText) findViewById(com.dranozo.san.calcula.R.id.Calculo);
        campoPresentacion = (TextView) findViewById(com.dranozo.san.calcula.R.id.Progreso);
        campoMinimo = (EditText) findViewById(com.dranozo.san.calcula.R.id.Necesario);
        barra = (CircularProgressBar) findViewById(com.dranozo.san.calcula.R.id.Barra);
        resultados = (RelativeLayout) findViewById(com.dranozo.san.calcula.R.id.Mover);

        restaurarDatos();

        for (int contador1 = 0; contador1 < cantidad; contador1++)
        {
            campoNombre.put(tagNombre + contador1, arrayCampoNombre[contador1]);
            campoNota.put(tagNota + contador1, arrayCampoNota[contador1]);
            campoPorcentaje.put(tagPorcentaje + contador1, arrayCampoPorcentaje[contador1]);
            botonCerrar.put(tagCerrar + contador1 + codigoMateria, arrayBotonCerrar[contador1]);
            fila.put(tagFilas + contador1, arrayFila[contador1]);
            // Suggestions appear after one typed character.
            arrayCampoNota[contador1].setThreshold(1);
            arrayCampoPorcentaje[contador1].setThreshold(1);
            arrayCampoNombre[contador1].setThreshold(1);
            arrayCampoNota[contador1].setAdapter(adapter1);
            arrayCampoPorcentaje[contador1].setAdapter(adapter2);
            arrayCampoNombre[contador1].setAdapter(adapter3);
        }

    }

    /**
     * Wires each row's close button to hide the row, clear its three fields, save and recalculate,
     * with an undo action in a Snackbar. It needs vincular to have run first, because it reads
     * botonCerrar and the other maps.
     */
    public void cerrar()
    {
        for (int contador1 = 0; contador1 < cantidad; contador1++)
        {
            // Copy of the loop index, because the anonymous listener can only capture an
            // effectively final variable.
            final int contador = contador1;
            botonCerrar.get(tagCerrar + contador1 + codigoMateria).setOnClickListener(new View.OnClickListener()
            {
                public void onClick(final View v)
                {
                    // The texts are kept before clearing so that the undo action can put them
                    // back.
                    final String savedText1 = campoNombre.get(tagNombre + contador).getText().toString();
                    final String savedText2 = campoNota.get(tagNota + contador).getText().toString();
                    final String savedText3 = campoPorcentaje.get(tagPorcentaje + contador).getText().toString();
                    fila.get(tagFilas + contador).setVisibility(View.GONE);
                    // Clearing the grade and percentage fires their watchers, but those skip
                    // calcular on empty text. The explicit save and calcular calls below handle
                    // the change instead.
                    campoNombre.get(tagNombre + contador).setText("");
                    campoNota.get(tagNota + contador).setText("");
                    campoPorcentaje.get(tagPorcentaje + contador).setText("");
                    Snackbar
                            .make(v, com.dranozo.san.calcula.R.string.Borrado, Snackbar.LENGTH_LONG)
                            .setAction(com.dranozo.san.calcula.R.string.Deshacer, new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    // Restoring the texts fires the field watchers, which
                                    // recalculate and save only when the text is non-empty.
                                    // Otherwise the restored row is persisted by the next save.
                                    fila.get(tagFilas + contador).setVisibility(View.VISIBLE);
                                    campoNombre.get(tagNombre + contador).setText(savedText1);
                                    campoNota.get(tagNota + contador).setText(savedText2);
                                    campoPorcentaje.get(tagPorcentaje + contador).setText(savedText3);
                                }
                            })
                            .show();
                    guardarDatos();
                    calcular();
                }
            });
            calcular();
        }
        calcular();
    }

    /**
     * Validates the input, then computes the accumulated grade and the percentage sum, shows the
     * result panel and, when needed, the grade still required. For example, with notaMinima 3 and
     * rows (4, 30) and (2, 20), acumulado = 1.2 + 0.4 = 1.6 and the sum is 50. The progress bar,
     * the label and the save run even when validation fails, and in that case both totals stay 0.
     */
    public void calcular()
    {
        menu.collapse();
        BigDecimal sumaPorcentaje = new BigDecimal("0");
        acumulado = new BigDecimal("0");
        boolean resultado = validacion();

        if (resultado)
        {
            for (int contador = 0; contador < cantidad; contador++)
            {
                sumaPorcentaje = sumaPorcentaje.add(porcentaje[contador]);
                // Dividing by 100 without a scale is always exact, so this divide cannot throw for
                // a non-terminating decimal.
                BigDecimal aux = nota[contador].multiply(porcentaje[contador].divide(BigDecimal.valueOf(100)));
                acumulado = acumulado.add(aux);
                Log.i(tag, "Operacion " + contador + " " + acumulado.toString());
                Log.i(tag, "Porcetajes " + contador + " " + sumaPorcentaje);
            }
            if (resultados.getVisibility() == View.GONE)
            {
                resultados.setVisibility(View.VISIBLE);
            }
            // The needed grade is shown only when the accumulated grade is below the minimum and
            // some percentage remains. At 100% there is nothing left to weight.
            if (acumulado.doubleValue() < notaMinima && sumaPorcentaje.doubleValue() < 100)
            {
                // Nota necesaria en el porcentaje restante para alcanzar la nota minima
                BigDecimal resta = BigDecimal.valueOf(100).subtract(sumaPorcentaje);
                Log.i(tag, "Resta " + String.valueOf(resta));
                // resta is above zero here because the sum is below 100, so this divisor is never
                // zero.
                BigDecimal division = resta.divide(BigDecimal.valueOf(100));
                Log.i(tag, "Division " + String.valueOf(division));
                BigDecimal faltante = BigDecimal.valueOf(notaMinima).subtract(acumulado);
                Log.i(tag, "Suma " + String.valueOf(faltante));

                // Continuing the example: resta is 50, division is 0.5 and faltante is 3 - 1.6 =
                // 1.4, so notaNecesaria = 1.4 / 0.5 = 2.8000 with 4 decimals.
                BigDecimal notaNecesaria = faltante.divide(division, decimales, BigDecimal.ROUND_HALF_UP);
                Log.i(tag, "Resultado " + String.valueOf(notaNecesaria));

                if (campoMinimo.getVisibility() == View.GONE)
                {
                    campoMinimo.setVisibility(View.VISIBLE);
                }
                campoMinimo.setText("     " + notaNecesaria.toString());
            }
            else
            {
                campoMinimo.setVisibility(View.GONE);
            }
            // Rounding happens only after the needed grade is computed, so that computation uses
            // the unrounded sum.
            acumulado = acumulado.setScale(decimales, BigDecimal.ROUND_HALF_UP);
            campoAcumulado.setText("     " + acumulado.toString());
        }
        // The bar animates over 2500 ms to the percentage sum, for example 50 in the example
        // above.
        barra.setProgressWithAnimation(sumaPorcentaje.floatValue(), 2500);
        campoPresentacion.setText(sumaPorcentaje.toString() + "%");
        scrollView.post(new Runnable()
        {
            @Override
            public void run()
            {
            }
        });

        // The animation plays on every call, including each keystroke that triggers calcular.
        YoYo.with(Techniques.Tada).duration(700L).playOn(findViewById(com.dranozo.san.calcula.R.id.Mover));
        // This save stores the panel as VISIBLE after any successful calculation.
        guardarDatos();
    }

    /**
     * Parses every row's grade and percentage into nota and porcentaje, treating empty or
     * non-numeric text as 0, and checks them against the limits. It stops at the first grade above
     * notaMaxima or percentage above 100 and shows one toast; rows after that point keep the
     * values from an earlier run. After the loop, a percentage sum above 100 also fails, and its
     * toast appears only if nothing failed before. For example, 60 and 50 each pass but sum to
     * 110, so it returns false.
     */
    public boolean validacion()
    {
        double sumaPorcentajes = 0;
        boolean valido = true;

        for (int i = 0; i < cantidad; i++)
        {
            try
            {
                // new BigDecimal("") throws NumberFormatException, so an empty field becomes 0 in
                // the catch.
                nota[i] = new BigDecimal(campoNota.get(tagNota + i).getText().toString());
            }
            catch (NumberFormatException e)
            {
                nota[i] = new BigDecimal("0");
            }

            try
            {
                porcentaje[i] = new BigDecimal(campoPorcentaje.get(tagPorcentaje + i).getText().toString());
            }
            catch (NumberFormatException e)
            {
                porcentaje[i] = new BigDecimal("0");
            }

            if (nota[i].doubleValue() > notaMaxima)
            {
                valido = false;
                Toast.makeText(this, getString(com.dranozo.san.calcula.R.string.NotaMayor) + notaMaxima, Toast.LENGTH_LONG).show();
                break;
            }
            else if (porcentaje[i].doubleValue() > 100)
            {
                // valido is still true at this point, so the check always passes. The valido flag
                // matters in the sum check below, where it keeps a second toast from appearing.
                if (valido)
                {
                    Toast.makeText(this, getString(com.dranozo.san.calcula.R.string.PorcentajeMayor), Toast.LENGTH_LONG).show();
                }
                valido = false;
                break;
            }
            else
            {
                sumaPorcentajes = sumaPorcentajes + porcentaje[i].doubleValue();
                Log.i(tag, "Porcentaje " + i + sumaPorcentajes);
            }
        }
        // After a break, the sum covers only the rows before the failing one.
        if (sumaPorcentajes > 100)
        {
            if (valido)
            {
                Toast.makeText(this, getString(com.dranozo.san.calcula.R.string.SumaPorcentajes), Toast.LENGTH_LONG).show();
            }
            valido = false;
        }
        return valido;
    }

    /**
     * Attaches a watcher to every grade and percentage field. Each watcher marks a value over its
     * limit with an error and recalculates on any non-empty text. The error mark does not block
     * the value; validacion rejects it inside calcular.
     */
    public void campos()
    {
        for (int contador1 = 0; contador1 < cantidad; contador1++)
        {

            final int x = contador1;
            campoNota.get(tagNota + contador1).addTextChangedListener(new TextWatcher()
            {
                public void afterTextChanged(final Editable s)
                {
                    menu.collapse();

                    double num1;
                    try
                    {
                        // The double here is used only for the error check. The value used in the
                        // calculation comes from the BigDecimal parsing in validacion.
                        num1 = Double.parseDouble(s.toString());
                    }
                    catch (NumberFormatException e)
                    {
                        num1 = 0.0;
                    }

                    if (num1 > notaMaxima)
                    {
                        campoNota.get(tagNota + x).setError(getString(com.dranozo.san.calcula.R.string.NotaMayor2) + notaMaxima);
                    }
                    // Empty text skips calcular, so clearing a field does not recalculate until
                    // other input or an explicit action follows.
                    if (s.length() > 0)
                    {
                        calcular();
                    }
                }

                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
                {
                }

                public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
                {
                }
            });

            campoPorcentaje.get(tagPorcentaje + contador1).addTextChangedListener(new TextWatcher()
            {
                public void afterTextChanged(final Editable s)
                {
                    menu.collapse();

                    double num2;

                    try
                    {
                        num2 = Double.parseDouble(s.toString());
                    }
                    catch (NumberFormatException e)
                    {
                        num2 = 0.0;
                    }

                    // Same flow as the grade watcher, with 100 as the limit instead of notaMaxima.
                    if (num2 > 100)
                    {
                        campoPorcentaje.get(tagPorcentaje + x).setError(getString(com.dranozo.san.calcula.R.string.PorcentajeMayor2));
                    }
                    if (s.length() > 0)
                    {
                        calcular();
                    }
                }

                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
                {
                }

                public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
                {
                }
            });
        }
    }

    /**
     * Reads the limits and the decimal count, then binds and restores the views, wires the
     * listeners and saves. codigoMateria must be set before vincular, because both the restore and
     * the close-button keys use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(com.dranozo.san.calcula.R.layout.lay_materia);
        tag = getLocalClassName();
        SharedPreferences prefs;

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // These preferences are stored as strings. A non-numeric value would make these parses
        // throw NumberFormatException.
        notaMaxima = Float.parseFloat(prefs.getString("NotaMaxima", "5"));
        notaMinima = Float.parseFloat(prefs.getString("NotaMinima", "3"));
        decimales = Integer.parseInt(prefs.getString("Decimas", "4"));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        // Bundle.getInt returns 0 when the extra is missing, so the subject code would then be
        // "0".
        codigoMateria = "" + extras.getInt("CodigoMateria");
        setTitle(extras.getString("NombreMateria"));
        vincular();
        cerrar();
        botonAgregar();
        campos();
        // Writes the restored state back right away, including the panel visibility as it stands
        // after restaurarDatos.
        guardarDatos();

        if (mostrarMensaje)
        {
            calcular();
        }

        analiticas();

        // The ad container is filled only when hayConexion reports a connected network.
        if (hayConexion())
        {
            publicidad();
        }

        guardar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                // Explicit save, confirmed to the user with a Snackbar.
                guardarDatos();
                Snackbar.make(view, com.dranozo.san.calcula.R.string.Guardar, Snackbar.LENGTH_LONG).show();
                menu.collapse();
            }
        });

        calcular.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                menu.collapse();
                // Manual recalculation. It also saves, because calcular always ends with
                // guardarDatos.
                calcular();
            }
        });
    }
}
