/*
 * Robolectric tests that drive MyActivity's subjects tab through its views and check both what it
 * shows and what it leaves in the default SharedPreferences. Each test seeds preferences, builds a
 * fresh activity, finds the SubjectsFragment view with tab(), fills fields with type(), clicks
 * buttons and reads results back with text() or stored keys. Actions behind a dialog only take
 * effect after confirm(), which presses the positive button and drains the main looper. Rebuilding
 * the activity shows what the app reloads from storage, which is how saving and the semester
 * advance are checked.
 */
package com.dranozo.san.calcula.semestres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dranozo.san.calcula.R;
import com.dranozo.san.calcula.actividad.Materia;
import com.dranozo.san.calcula.actividad.MyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubjectsFragmentTest {

    /**
     * Seeded before the activity is built and inspected after it acts, so the tests see what the
     * app reads and writes.
     */
    private SharedPreferences prefs;

    @Before
    public void notFirstRun() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit() writes synchronously, so "Inicio" is already false when a test builds the
        // activity.
        prefs.edit().putBoolean("Inicio", false).commit();
    }

    /**
     * Returns the root view of the first attached fragment of the given type, and fails the test
     * when none is attached.
     */
    static <T extends Fragment> View tab(Activity activity, Class<T> type) {
        for (Fragment fragment : ((MyActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * Works for any TextView subclass; trimming keeps whitespace around the shown value out of the
     * comparisons.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString().trim();
    }

    /**
     * Sets the text directly, with no key events or focus change; the asserts that follow rely on
     * the app reacting to that alone.
     */
    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /**
     * Each call builds and resumes a new MyActivity, so a second call shows what was reloaded from
     * preferences, not an earlier instance's state.
     */
    private View subjects() {
        return tab(Robolectric.buildActivity(MyActivity.class).setup().get(), SubjectsFragment.class);
    }

    /**
     * Throws if no dialog was shown or the latest one is not a support AlertDialog; idling the
     * looper runs whatever the click posted.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void weightedAverageOfSubjectsIsShownAndSaved() {
        View tab = subjects();
        // With no stored visibility, card Ln2 starts shown and Ln3 hidden.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.Ln2).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.Ln3).getVisibility());
        type(tab, R.id.Materia0, "Física");
        type(tab, R.id.Acumu0, "4.5");
        type(tab, R.id.Acumu1, "3.0");
        type(tab, R.id.Credito0, "3");
        type(tab, R.id.Credito1, "2");
        // (4.5×3 + 3.0×2) / (3+2) = 19.5/5 = 3.9, shown with four decimals; the credits add up to
        // 5.
        assertEquals("3.9000", text(tab, R.id.Calculo));
        assertEquals("5", text(tab, R.id.Creditos));
        // After the rebuild only the subject name and the average are checked.
        tab.findViewById(R.id.Guardar).performClick();

        View again = subjects();
        assertEquals("Física", text(again, R.id.Materia0));
        assertEquals("3.9000", text(again, R.id.Calculo));
    }

    @Test
    public void addShowsNextCardAndCreditsFieldFlagsZero() {
        View tab = subjects();
        tab.findViewById(R.id.Agregar).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.Ln3).getVisibility());
        // The default 8 equals View.GONE, so a missing key fails this check just as a hidden card
        // would.
        assertEquals(View.VISIBLE, prefs.getInt("Vis3", 8));
        type(tab, R.id.Credito0, "0");
        // A zero credit count puts an error on its field; a positive count leaves none.
        assertNotNull(((TextView) tab.findViewById(R.id.Credito0)).getError());
        type(tab, R.id.Credito1, "4");
        assertEquals(null, ((TextView) tab.findViewById(R.id.Credito1)).getError());
    }

    @Test
    public void deletingSubjectClearsItsItems() {
        // Seeds subject 1 with its name, several item keys and Acu1, so the delete can be seen
        // reaching each of them.
        prefs.edit().putString("Mat1", "Química").putString("Nom01", "Parcial").putString("Not01", "4")
                .putInt("Row01", View.VISIBLE).putString("Nom101", "Quiz 11").putString("Acu1", "1.2").commit();
        View tab = subjects();
        tab.findViewById(R.id.Cerrar1).performClick();
        // Nothing is cleared until the confirmation dialog is accepted.
        confirm();
        assertEquals(View.GONE, tab.findViewById(R.id.Ln1).getVisibility());
        // A removed key would return the defaults passed here (null, or 0, which is VISIBLE), so
        // these checks show each key is overwritten with "" or GONE, not removed.
        assertEquals("", prefs.getString("Mat1", null));
        assertEquals("", prefs.getString("Nom01", null));
        assertEquals("", prefs.getString("Not01", null));
        assertEquals("", prefs.getString("Nom101", null));
        assertEquals(View.GONE, prefs.getInt("Row01", 0));
        assertEquals("", prefs.getString("Acu1", null));
    }

    @Test
    public void subjectOpensMateriaAndReloadsItsGrade() {
        // The controller is kept because this same instance must later receive the result from
        // Materia.
        ActivityController<MyActivity> main = Robolectric.buildActivity(MyActivity.class).setup();
        View tab = tab(main.get(), SubjectsFragment.class);
        type(tab, R.id.Materia2, "Cálculo");
        type(tab, R.id.Credito2, "4");
        tab.findViewById(R.id.Materias2).performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Materia.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("CodigoMateria", -1));
        assertEquals("Cálculo", open.getStringExtra("NombreMateria"));

        // Built from the captured intent, so Materia gets the code 2 and the name from its extras.
        ActivityController<Materia> materia = Robolectric.buildActivity(Materia.class, open).setup();
        type(materia.get().findViewById(android.R.id.content), R.id.Nota0, "4.0");
        type(materia.get().findViewById(android.R.id.content), R.id.Porcentaje0, "50");
        // Only the lifecycle runs here, so the grade must be saved during pause, stop or destroy
        // for the parent to see it.
        materia.pause().stop().destroy();
        // RESULT_CANCELED with no data still refreshes the row, so the reload does not depend on
        // the result.
        shadowOf(main.get()).receiveResult(open, Activity.RESULT_CANCELED, null);
        // A grade of 4.0 weighted at 50 gives 4.0×50/100 = 2.0 accumulated; as subject 2 is the
        // only one with credits, the overall average is also 2.0.
        assertEquals("2.0000", text(tab, R.id.Acumu2));
        assertEquals("2.0000", text(tab, R.id.Calculo));
    }

    @Test
    public void updateCheckRunsWhenEnabled() {
        prefs.edit().putBoolean("Actualizacion", true).commit();
        subjects();
        // The dialog is expected right after setup, without idling the looper.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void advancingSemesterArchivesSubjectsIntoSemestersTab() {
        View tab = subjects();
        Button send = tab.findViewById(R.id.enviar);
        // Each row holds a name, an accumulated grade and credits, typed into the field ids of the
        // same position below.
        String[][] rows = {{"Física", "4.0", "3"}, {"Química", "3.0", "1"}, {"Inglés", "5.0", "4"}};
        int[][] ids = {{R.id.Materia0, R.id.Acumu0, R.id.Credito0}, {R.id.Materia1, R.id.Acumu1, R.id.Credito1},
                {R.id.Materia2, R.id.Acumu2, R.id.Credito2}};
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                type(tab, ids[r][c], rows[r][c]);
            }
        }
        // With three visible cards all filled, the send button is enabled.
        assertTrue(send.isEnabled());
        send.performClick();
        confirm();

        // With no semester stored beforehand, the advance stores "2", as a string.
        assertEquals("2", prefs.getString("Semestre", null));
        for (int r = 0; r < 3; r++) {
            // Archived under the semester keys, each built from the subject index followed by "0".
            assertEquals(rows[r][0], prefs.getString("SNom" + r + "0", null));
            assertEquals(rows[r][1], prefs.getString("SNot" + r + "0", null));
            assertEquals(rows[r][2], prefs.getString("SCre" + r + "0", null));
            assertEquals(View.VISIBLE, prefs.getInt("SRow" + r + "0", 8));
        }
        // The current subject is blanked to "" rather than removed, since the default here is
        // null.
        assertEquals("", prefs.getString("Mat0", null));
        // After archiving, the app starts MyActivity again; the test then builds that activity
        // itself to check both tabs.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyActivity.class.getName(), restart.getComponent().getClassName());

        MyActivity main = Robolectric.buildActivity(MyActivity.class).setup().get();
        View semesters = tab(main, SemestresFragment.class);
        assertEquals(View.VISIBLE, semesters.findViewById(R.id.Ln0).getVisibility());
        // (4.0×3 + 3.0×1 + 5.0×4) / (3+1+4) = 35/8 = 4.375, and the credits total 8.
        assertEquals("4.3750", text(semesters, R.id.Acumu0));
        assertEquals("8", text(semesters, R.id.Credito0));
        View list = tab(main, SubjectsFragment.class);
        // The subjects tab starts empty after the advance.
        assertEquals("", text(list, R.id.Materia0));
        assertEquals("", text(list, R.id.Credito0));
    }

    @Test
    public void advancingPastTheTenthSemesterIsRefused() {
        // A stored semester of "11" makes the app refuse the advance.
        prefs.edit().putString("Semestre", "11").commit();
        View tab = subjects();
        // All three rows get valid grades and credits, so the refusal comes from the semester
        // alone.
        for (int[] row : new int[][] {{R.id.Acumu0, R.id.Credito0}, {R.id.Acumu1, R.id.Credito1}, {R.id.Acumu2, R.id.Credito2}}) {
            type(tab, row[0], "4.0");
            type(tab, row[1], "3");
        }
        tab.findViewById(R.id.enviar).performClick();
        confirm();
        assertEquals("11", prefs.getString("Semestre", null));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.SemestreValido),
                ShadowToast.getTextOfLatestToast());
        // A refused advance leaves the typed fields as they were.
        assertEquals("4.0", text(tab, R.id.Acumu0));
    }

    @Test
    public void sendNeedsThreeVisibleCards() {
        // Only Vis2 is hidden, leaving two visible cards.
        prefs.edit().putInt("Vis0", View.VISIBLE).putInt("Vis1", View.VISIBLE).putInt("Vis2", View.GONE).commit();
        View tab = subjects();
        type(tab, R.id.Acumu0, "4.0");
        type(tab, R.id.Credito0, "3");
        // Even with a filled row, send stays disabled while only two cards are visible.
        assertFalse(((Button) tab.findViewById(R.id.enviar)).isEnabled());
    }
}
