/*
 * Robolectric tests for Materia, the screen of one subject. Rows of grade and percentage feed an
 * accumulated grade, a progress percentage and the grade still needed, all recomputed as text is
 * typed. Rows are saved under keys ending in the "CodigoMateria" extra, e.g. "Acu4" and "Not14"
 * for code 4. Each test therefore uses its own code against the shared default preferences.
 */
package com.dranozo.san.calcula.actividad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranozo.san.calcula.R;
import com.google.android.gms.ads.AdView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MateriaTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * The name extra becomes the screen title.
     */
    private static Materia open(int code, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Materia.class)
                .putExtra("CodigoMateria", code).putExtra("NombreMateria", name);
        return Robolectric.buildActivity(Materia.class, intent).setup().get();
    }

    private static String text(Materia materia, int id) {
        return ((TextView) materia.findViewById(id)).getText().toString().trim();
    }

    /**
     * setText fires the text watchers, so each call recalculates just as a user edit would.
     */
    private static void type(Materia materia, int id, String text) {
        ((TextView) materia.findViewById(id)).setText(text);
    }

    @Test
    public void accumulatedAndNeededGrade() {
        Materia materia = open(4, "Física");
        assertEquals("Física", materia.getTitle().toString());
        type(materia, R.id.Nota0, "4.0");
        type(materia, R.id.Porcentaje0, "30");
        type(materia, R.id.Nota1, "2.5");
        type(materia, R.id.Porcentaje1, "20");
        // 4.0 × 30% + 2.5 × 20% = 1.2 + 0.5 = 1.7000, with half of the total weight entered.
        assertEquals("1.7000", text(materia, R.id.Calculo));
        assertEquals("50%", text(materia, R.id.Progreso));
        // A grade of 2.6 on the remaining 50% adds 1.3, which brings 1.7 up to 3.0.
        assertEquals("2.6000", text(materia, R.id.Necesario));
        // The circular bar animates, so its progress is read only after three seconds of looper
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(50f, ((CircularProgressBar) materia.findViewById(R.id.Barra)).getProgress(), 0.01f);
        assertEquals("1.7000", prefs.getString("Acu4", null));
        // Grades are stored as typed, under "Not" + row + code.
        assertEquals("2.5", prefs.getString("Not14", null));

        type(materia, R.id.Nota2, "5");
        type(materia, R.id.Porcentaje2, "50");
        // Once the percentages sum to 100, the needed grade is hidden.
        assertEquals(View.GONE, materia.findViewById(R.id.Necesario).getVisibility());

        // Agregar reveals the next hidden row. After Guardar, a reopened screen restores both the
        // values and that row's visibility.
        materia.findViewById(R.id.Agregar).performClick();
        assertEquals(View.VISIBLE, materia.findViewById(R.id.Tb3).getVisibility());
        materia.findViewById(R.id.Guardar).performClick();
        Materia again = open(4, "Física");
        assertEquals("4.0", text(again, R.id.Nota0));
        assertEquals(View.VISIBLE, again.findViewById(R.id.Tb3).getVisibility());
    }

    @Test
    public void invalidGradesAndPercentagesAreRefused() {
        // Pins the maximum so the toast text is predictable; it shows the value as a float, "5.0".
        prefs.edit().putString("NotaMaxima", "5").commit();
        Materia materia = open(5, "Química");
        type(materia, R.id.Porcentaje0, "40");
        type(materia, R.id.Nota0, "6");
        assertEquals(materia.getString(R.string.NotaMayor) + "5.0", ShadowToast.getTextOfLatestToast());
        // A rejected grade leaves the result at its initial zero.
        assertEquals("0.0000", text(materia, R.id.Calculo));

        type(materia, R.id.Nota0, "4");
        // A single percentage over 100 is refused with its own toast.
        type(materia, R.id.Porcentaje1, "120");
        assertEquals(materia.getString(R.string.PorcentajeMayor), ShadowToast.getTextOfLatestToast());

        type(materia, R.id.Porcentaje1, "70");
        // 40 + 70 exceeds 100 in total, which raises a different toast, and the bar stays at 0.
        assertEquals(materia.getString(R.string.SumaPorcentajes), ShadowToast.getTextOfLatestToast());
        assertEquals(0f, ((CircularProgressBar) materia.findViewById(R.id.Barra)).getProgress(), 0.01f);
    }

    @Test
    public void deletedRowComesBackWithUndo() {
        Materia materia = open(6, "Inglés");
        type(materia, R.id.Nombre1, "Quiz");
        type(materia, R.id.Nota1, "3.0");
        type(materia, R.id.Porcentaje1, "10");
        // Removing a row clears its stored grade at once and recalculates without it.
        materia.findViewById(R.id.Cerrar1).performClick();
        assertEquals(View.GONE, materia.findViewById(R.id.Tb1).getVisibility());
        assertEquals("", prefs.getString("Not16", null));
        assertEquals("0.0000", text(materia, R.id.Calculo));

        // Lets the snackbar appear before its undo action is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        materia.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(View.VISIBLE, materia.findViewById(R.id.Tb1).getVisibility());
        assertEquals("Quiz", text(materia, R.id.Nombre1));
        // Undo restores the row's text and writes the grade back to storage, so 3.0 × 10% = 0.3000
        // returns.
        assertEquals("0.3000", text(materia, R.id.Calculo));
        assertEquals("3.0", prefs.getString("Not16", null));
    }

    @Test
    public void bannerOnlyWhenOnline() {
        ViewGroup ads = open(7, "Ética").findViewById(R.id.Publicidad);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertTrue(ads.getChildAt(0) instanceof AdView);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network, the banner container is hidden and no AdView is added to it.
        shadowOf(cm).setActiveNetworkInfo(null);
        ViewGroup offline = open(7, "Ética").findViewById(R.id.Publicidad);
        assertEquals(View.GONE, offline.getVisibility());
        assertEquals(0, offline.getChildCount());
    }
}
