/*
 * Robolectric tests for the semesters tab of MyActivity and for the Semestre screen it opens,
 * using the tab, text, type and confirm helpers from SubjectsFragmentTest. A slot's data lives in
 * the default preferences under keys ending in the slot number, so the tests seed and check those
 * keys directly.
 */
package com.dranozo.san.calcula.semestres;

import static com.dranozo.san.calcula.semestres.SubjectsFragmentTest.confirm;
import static com.dranozo.san.calcula.semestres.SubjectsFragmentTest.tab;
import static com.dranozo.san.calcula.semestres.SubjectsFragmentTest.text;
import static com.dranozo.san.calcula.semestres.SubjectsFragmentTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.dranozo.san.calcula.R;
import com.dranozo.san.calcula.actividad.MyActivity;
import com.dranozo.san.calcula.actividad.Semestre;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SemestresFragmentTest {

    private SharedPreferences prefs;

    @Before
    public void notFirstRun() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Marks first run as done so MyActivity does not start Ajustes. The next started activity
        // is then the one the tab opens.
        prefs.edit().putBoolean("Inicio", false).commit();
    }

    @Test
    public void averageOfSemestersAndDeleteClearsSlot() {
        // Subject data for slot 1, so the delete below has keys to clear.
        prefs.edit().putString("SNom01", "Física").putString("SNot01", "4.0").putInt("SRow01", View.VISIBLE).commit();
        View tab = tab(Robolectric.buildActivity(MyActivity.class).setup().get(), SemestresFragment.class);
        type(tab, R.id.Acumu0, "4.0");
        type(tab, R.id.Credito0, "16");
        type(tab, R.id.Acumu1, "3.0");
        type(tab, R.id.Credito1, "4");
        // (4.0 × 16 + 3.0 × 4) / 20 = 76 / 20 = 3.8000, over 20 credits.
        assertEquals("3.8000", text(tab, R.id.Calculo));
        assertEquals("20", text(tab, R.id.Creditos));

        type(tab, R.id.Acumu1, "7");
        assertEquals(tab.getContext().getString(R.string.NotaMayor) + "5.0", ShadowToast.getTextOfLatestToast());
        // A grade over the default maximum of 5 raises the toast and keeps the last result.
        assertEquals("3.8000", text(tab, R.id.Calculo));

        tab.findViewById(R.id.Guardar).performClick();
        // Guardar stores each slot's credits, here 16 for slot 0.
        assertEquals("16", prefs.getString("SCres0", null));

        tab.findViewById(R.id.Cerrar1).performClick();
        // Deleting a slot goes through a confirmation dialog.
        confirm();
        assertEquals(View.GONE, tab.findViewById(R.id.Ln1).getVisibility());
        // Only slot 0 remains, so the average is its own 4.0.
        assertEquals("4.0000", text(tab, R.id.Calculo));
        // Deletion empties the slot's subject keys and its summary keys, and marks its row GONE.
        assertEquals("", prefs.getString("SNom01", null));
        assertEquals("", prefs.getString("SNot01", null));
        assertEquals(View.GONE, prefs.getInt("SRow01", 0));
        assertEquals("", prefs.getString("SCres1", null));
        assertEquals("", prefs.getString("SAcu1", null));
    }

    @Test
    public void semestreShowsArchivedSubjectsAndItsNewAverageReturnsToTab() {
        // Seeds slot 1 with two visible subjects, a hidden row 2, a stored average and credits,
        // and SVis1 so the tab shows the slot.
        prefs.edit().putString("SNom01", "Física").putString("SNot01", "4.0").putString("SCre01", "3")
                .putInt("SRow01", View.VISIBLE).putString("SNom11", "Química").putString("SNot11", "3.0")
                .putString("SCre11", "1").putInt("SRow11", View.VISIBLE).putInt("SRow21", View.GONE)
                .putString("SAcu1", "3.7500").putString("SCres1", "4").putInt("SVis1", View.VISIBLE).commit();
        ActivityController<MyActivity> main = Robolectric.buildActivity(MyActivity.class).setup();
        View tab = tab(main.get(), SemestresFragment.class);
        assertEquals("3.7500", text(tab, R.id.Acumu1));
        tab.findViewById(R.id.Semestres1).performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Semestre.class.getName(), open.getComponent().getClassName());
        // The tab passes the zero-based slot as "CodigoSemestre".
        assertEquals(1, open.getIntExtra("CodigoSemestre", -1));

        ActivityController<Semestre> semestre = Robolectric.buildActivity(Semestre.class, open).setup();
        View screen = semestre.get().findViewById(android.R.id.content);
        assertEquals("Física", text(screen, R.id.Nombre0));
        assertEquals("3.0", text(screen, R.id.Nota1));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.Tb1).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.Tb2).getVisibility());
        // Semestre recomputes the average in onCreate from the rows: (4.0 × 3 + 3.0 × 1) / 4 =
        // 3.7500.
        assertEquals("3.7500", text(screen, R.id.Calculo));

        type(screen, R.id.Nota1, "6");
        assertEquals(screen.getContext().getString(R.string.NotaMayor) + "5.0", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.Nota1, "5.0");
        type(screen, R.id.Credito0, "1");
        // After the edits: (4.0 × 1 + 5.0 × 1) / 2 = 4.5000.
        assertEquals("4.5000", text(screen, R.id.Calculo));
        assertEquals("2", text(screen, R.id.Creditos));
        // Pausing writes the rows and the new average back to storage.
        semestre.pause().stop().destroy();
        assertEquals("5.0", prefs.getString("SNot11", null));

        // Any result delivered to MyActivity, even RESULT_CANCELED with no data, makes the tab
        // reread SAcu1 and SCres1.
        shadowOf(main.get()).receiveResult(open, Activity.RESULT_CANCELED, null);
        assertEquals("4.5000", text(tab, R.id.Acumu1));
        assertEquals("2", text(tab, R.id.Credito1));
    }
}
