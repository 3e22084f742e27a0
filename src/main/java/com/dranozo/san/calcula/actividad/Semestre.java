/*
 * Loads one archived semester's ten subject rows from PreferenceStore, using the slot from the
 * "CodigoSemestre" extra as the key suffix, and keeps their credit-weighted average on screen.
 * onCreate restores every row and computes once, then hooks text watchers on grades and credits so
 * each non-empty edit recomputes. calcular is the only writer of promedio and contCreditos.
 * onPause saves those two together with the rows, so the last valid calculation is what ends up
 * stored under "SAcu" and "SCres".
 */
package com.dranozo.san.calcula.actividad;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.dranozo.san.calcula.R;
import com.dranozo.san.calcula.data.PreferenceStore;

import java.math.BigDecimal;

/**
 * Screen for one archived semester: the ten subject rows that SubjectsFragment stored under
 * "SNom/SNot/SCre/SRow/SMensaje" + row + slot, and their credit-weighted average. Rows, the
 * average and the credits are stored back when the screen leaves the foreground.
 */
public class Semestre extends AppCompatActivity {

    private PreferenceStore store;
    /**
     * Parallel arrays indexed by row 0–9. id() binds them to the layout ids Tb0…Tb9, Nombre0…,
     * Nota0… and Credito0….
     */
    private TableRow[] fila = new TableRow[10];
    private EditText[] nombre = new EditText[10], nota = new EditText[10], credito = new EditText[10];
    private LinearLayout resultados;
    private EditText calculo, creditos;
    /**
     * Slot number as text, appended after the row digit in every key, so row 1 of slot 1 reads
     * "SNom11". The row is always one digit, so keys of different rows and slots never collide.
     */
    private String codigoSemestre = "";
    /**
     * Defaults only; onCreate replaces them from "NotaMaxima" and "Decimas". decimas is the scale
     * of the average.
     */
    private float notaMaxima = 5;
    private int decimas = 4;
    private BigDecimal promedio = new BigDecimal("0");
    private int contCreditos;

    /**
     * Resolves a view id from its resource name at runtime. getIdentifier returns 0 when the
     * layout has no such id.
     */
    private int id(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_semestre);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Both settings are stored as strings and parsed here, so a value that is not a number
        // throws.
        notaMaxima = Float.parseFloat(prefs.getString("NotaMaxima", "5"));
        decimas = Integer.parseInt(prefs.getString("Decimas", "4"));
        int slot = getIntent().getIntExtra("CodigoSemestre", 0);
        codigoSemestre = "" + slot;
        // Slots are zero-based, so the title shows slot + 1.
        setTitle(getString(R.string.Semestres) + " " + (slot + 1));
        resultados = (LinearLayout) findViewById(R.id.Mover);
        calculo = (EditText) findViewById(R.id.Calculo);
        creditos = (EditText) findViewById(R.id.Creditos);
        store = new PreferenceStore(this);
        for (int i = 0; i < 10; i++) {
            fila[i] = (TableRow) findViewById(id("Tb" + i));
            nombre[i] = (EditText) findViewById(id("Nombre" + i));
            nota[i] = (EditText) findViewById(id("Nota" + i));
            credito[i] = (EditText) findViewById(id("Credito" + i));
            nombre[i].setText(store.getString("SNom" + i + codigoSemestre));
            nota[i].setText(store.getString("SNot" + i + codigoSemestre));
            credito[i].setText(store.getString("SCre" + i + codigoSemestre));
            // Only a stored value equal to View.VISIBLE shows the row; any other stored value
            // hides it.
            fila[i].setVisibility(store.getInt("SRow" + i + codigoSemestre) == View.VISIBLE ? View.VISIBLE : View.GONE);
            // This is set on every pass, so the last row's flag wins. calcular right after makes
            // the panel visible anyway, unless a restored grade is over the maximum.
            resultados.setVisibility(store.getInt("SMensaje" + i + codigoSemestre) == View.VISIBLE ? View.VISIBLE : View.GONE);
        }
        // Shows the restored average immediately. If a restored grade is above NotaMaxima, it only
        // raises the toast.
        calcular();
        // Watchers are attached after the restore, so it does not recalculate once per field.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // An emptied field is ignored, so clearing a grade or credit leaves the previous
                // result on screen until the next non-empty edit.
                if (s.length() > 0) {
                    calcular();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        // Name fields get no watcher because names do not enter the average.
        for (int i = 0; i < 10; i++) {
            nota[i].addTextChangedListener(watcher);
            credito[i].addTextChangedListener(watcher);
        }
    }

    /**
     * sum(grade × credits) / sum(credits), as SubjectsFragment.accion_calcular computes it. A grade
     * over NotaMaxima shows its toast and leaves the result as it was.
     */
    private void calcular() {
        int suma = 0;
        BigDecimal operacion = new BigDecimal("0");
        for (int i = 0; i < 10; i++) {
            int creditosFila;
            BigDecimal notaFila;
            try {
                // A blank or decimal credit value fails to parse and counts as 0, so that row
                // drops out of both sums.
                creditosFila = Integer.parseInt(credito[i].getText().toString());
            } catch (NumberFormatException e) {
                creditosFila = 0;
            }
            try {
                // A blank grade counts as 0. Its credits still enter the divisor, which pulls the
                // average down.
                notaFila = new BigDecimal(nota[i].getText().toString());
            } catch (NumberFormatException e) {
                notaFila = new BigDecimal("0");
            }
            // Returning here skips the update of promedio and contCreditos, so onPause stores the
            // last valid average. The grade is compared as a double against the float setting.
            if (notaFila.doubleValue() > notaMaxima) {
                Toast.makeText(this, getString(R.string.NotaMayor) + notaMaxima, Toast.LENGTH_LONG).show();
                return;
            }
            suma += creditosFila;
            operacion = operacion.add(notaFila.multiply(BigDecimal.valueOf(creditosFila)));
        }
        // With no credits at all, the division is skipped and the zero sum is shown without the
        // decimas scale.
        if (suma != 0) {
            // Example: grades 4.0 and 3.0 with 3 and 1 credits give 15.0 / 4 = 3.7500 at four
            // decimals. HALF_UP rounds ties away from zero.
            operacion = operacion.divide(BigDecimal.valueOf(suma), decimas, BigDecimal.ROUND_HALF_UP);
        }
        promedio = operacion;
        contCreditos = suma;
        resultados.setVisibility(View.VISIBLE);
        // Values are padded with five spaces for display, so code that compares them trims first.
        calculo.setText("     " + promedio.toString());
        creditos.setText("     " + contCreditos);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every row is written, hidden ones included. Each row gets the same SMensaje flag, taken
        // from the single results panel.
        for (int i = 0; i < 10; i++) {
            store.putString("SNom" + i + codigoSemestre, nombre[i].getText().toString());
            store.putString("SNot" + i + codigoSemestre, nota[i].getText().toString());
            store.putString("SCre" + i + codigoSemestre, credito[i].getText().toString());
            store.putInt("SRow" + i + codigoSemestre, fila[i].getVisibility());
            store.putInt("SMensaje" + i + codigoSemestre, resultados.getVisibility());
        }
        // These are written at pause, before the semesters tab that reads SAcu and SCres becomes
        // active again.
        store.putString("SAcu" + codigoSemestre, promedio.toString());
        store.putString("SCres" + codigoSemestre, "" + contCreditos);
    }
}
