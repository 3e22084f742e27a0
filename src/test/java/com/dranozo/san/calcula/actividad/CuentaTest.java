/*
 * Robolectric tests for sign-in started from the Ajustes screen, for the Cuenta screen's upload,
 * download and logout, and for Ajustes refusing empty values. All tests share the default
 * SharedPreferences and the FirebaseAuth singleton. signedOut clears the user before each test,
 * and signIn sets one directly when the sign-in path itself is not under test. An upload or
 * download runs only after answerYes confirms the dialog and idles the main looper so posted
 * callbacks finish.
 */
package com.dranozo.san.calcula.actividad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.widget.TextView;

import com.dranozo.san.calcula.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CuentaTest {

    /**
     * Default preferences that Cuenta uploads from and downloads into.
     */
    private SharedPreferences prefs;

    @Before
    public void signedOut() {
        // Each test starts with no current user, so signInFailures can assert null after a failed
        // attempt.
        FirebaseAuth.getInstance().signOut();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The ID token Google's sign-in screen hands back for an account. */
    private static String token(String email, String name) {
        // Holds only the email and name claims and is built by concatenation, so the values must
        // not contain quotes.
        String claims = "{\"email\":\"" + email + "\",\"name\":\"" + name + "\"}";
        // Encoded as URL-safe Base64 without line breaks, then passed as the idToken extra or
        // straight to GoogleAuthProvider.
        return Base64.encodeToString(claims.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    private static void signIn(String email, String name) {
        // Skips the Ajustes flow. The access token is null and the returned task is not awaited.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token(email, name), null));
    }

    /**
     * Drives the whole sign-in. Clicking the "Cuenta" preference must start an activity for result
     * with request code 9001, and the given intent is then delivered as an OK result. Passing null
     * stands for a cancelled sign-in.
     */
    private static Ajustes signInThroughAjustes(Intent account) {
        Ajustes ajustes = Robolectric.buildActivity(Ajustes.class).setup().get();
        Preference cuenta = ajustes.findPreference("Cuenta");
        cuenta.getOnPreferenceClickListener().onPreferenceClick(cuenta);
        ShadowActivity.IntentForResult signIn = shadowOf(ajustes).getNextStartedActivityForResult();
        assertEquals(9001, signIn.requestCode);
        // Empties the started-activity queue, so getNextStartedActivity afterwards returns only
        // what the result handling starts.
        shadowOf(ajustes).clearNextStartedActivities();
        shadowOf(ajustes).receiveResult(signIn.intent, Activity.RESULT_OK, account);
        // Runs callbacks posted while the result was handled, such as the Cuenta launch or the
        // failure toast.
        shadowOf(Looper.getMainLooper()).idle();
        return ajustes;
    }

    private static String text(Activity activity, int id) {
        // Views pad their values with spaces, hence the trim.
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    /**
     * Presses the positive button of the latest confirmation dialog, then idles the looper so the
     * upload or download it triggers completes.
     */
    private static void answerYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInThroughSettingsOpensAccount() {
        Ajustes ajustes = signInThroughAjustes(new Intent().putExtra("email", "ana.maria@example.com")
                .putExtra("idToken", token("ana.maria@example.com", "Ana María")));
        // After a successful sign-in, Ajustes starts Cuenta and finishes itself.
        Intent next = shadowOf(ajustes).getNextStartedActivity();
        assertEquals(Cuenta.class.getName(), next.getComponent().getClassName());
        assertTrue(ajustes.isFinishing());

        Cuenta cuenta = Robolectric.buildActivity(Cuenta.class, next).setup().get();
        assertEquals("Ana María", text(cuenta, R.id.nombre));
        // The mail field shows only the part before "@", with its dots removed.
        assertEquals("anamaria", text(cuenta, R.id.correo));

        // The sign-in result reaches a recreated settings screen, where no click set anything up.
        FirebaseAuth.getInstance().signOut();
        // onActivityResult is called directly on the new instance with code 9001, and Cuenta must
        // still start.
        Ajustes recreated = Robolectric.buildActivity(Ajustes.class).setup().recreate().get();
        recreated.onActivityResult(9001, Activity.RESULT_OK, new Intent().putExtra("email", "ana.maria@example.com")
                .putExtra("idToken", token("ana.maria@example.com", "Ana María")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Cuenta.class.getName(), shadowOf(recreated).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountsSharingTheMailsLocalPartKeepTheirOwnData() {
        // The first account uploads one subject.
        signIn("pedro@example.com", "Pedro");
        prefs.edit().putString("Mat0", "Álgebra").commit();
        Robolectric.buildActivity(Cuenta.class).setup().get().findViewById(R.id.subir).performClick();
        answerYes();

        // This second account has the same text before "@", so its mail field matches the first
        // one. Its remote count stays 0 because it sees none of the first account's upload.
        signIn("pedro@otro.org", "Pedro");
        Cuenta other = Robolectric.buildActivity(Cuenta.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("pedro", text(other, R.id.correo));
        // Dmaterias counts the subjects stored remotely for the signed-in account.
        assertEquals("0", text(other, R.id.Dmaterias));
    }

    @Test
    public void failedDownloadKeepsLocalData() {
        signIn("rosa@example.com", "Rosa");
        prefs.edit().putString("Mat0", "Historia").putString("Nom00", "Ensayo").commit();
        Cuenta cuenta = Robolectric.buildActivity(Cuenta.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        cuenta.findViewById(R.id.descargar).performClick();
        FirebaseAuth.getInstance().signOut(); // the database now refuses the read
        answerYes();
        // A failed read leaves every local key as it was, shows the Conexion toast and starts no
        // other screen.
        assertEquals("Ensayo", prefs.getString("Nom00", null));
        assertEquals("Historia", prefs.getString("Mat0", null));
        assertEquals(cuenta.getString(R.string.Conexion), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cuenta).getNextStartedActivity());
    }

    @Test
    public void signInFailures() {
        // A result with an email but no idToken fails: it shows the fixed "Authentication failed."
        // toast, starts nothing and leaves no user.
        Ajustes noToken = signInThroughAjustes(new Intent().putExtra("email", "ana@example.com"));
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(noToken).getNextStartedActivity());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // A null result intent is a cancelled sign-in, and Ajustes stays open.
        Ajustes cancelled = signInThroughAjustes(null);
        assertNull(shadowOf(cancelled).getNextStartedActivity());
        assertFalse(cancelled.isFinishing());
    }

    @Test
    public void emptySettingsAreRefused() {
        Ajustes ajustes = Robolectric.buildActivity(Ajustes.class).setup().get();
        // Each of these settings' change listeners rejects an empty string and accepts "2".
        // Returning false keeps the preference's previous value.
        for (String key : new String[] {"Decimas", "NotaMinima", "NotaMaxima", "Semestre", "Pagina"}) {
            EditTextPreference preference = (EditTextPreference) ajustes.findPreference(key);
            Preference.OnPreferenceChangeListener check = preference.getOnPreferenceChangeListener();
            assertFalse(key, check.onPreferenceChange(preference, ""));
            assertTrue(key, check.onPreferenceChange(preference, "2"));
        }
    }

    @Test
    public void uploadThenDownloadRestoresEverything() {
        signIn("luis.perez@example.com", "Luis");
        // Local state before the upload: one subject (Mat0) with a grade row, a row under a
        // three-digit key, one archived semester and a NotaMaxima setting of 10.
        prefs.edit().putString("Mat0", "Cálculo").putString("Cre0", "4").putString("Nom00", "Parcial")
                .putString("Not00", "3.5").putInt("Row00", 0).putString("Nom100", "Quiz 11").putString("SCres0", "18").putString("SAcu0", "4.1000")
                .putString("SNom00", "Física").putString("NotaMaxima", "10").commit();
        Cuenta cuenta = Robolectric.buildActivity(Cuenta.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The C counts describe local data and the D counts remote data; nothing has been uploaded
        // yet.
        assertEquals("1", text(cuenta, R.id.Cmaterias));
        assertEquals("1", text(cuenta, R.id.Csemestres));
        assertEquals("0", text(cuenta, R.id.Dmaterias));

        cuenta.findViewById(R.id.subir).performClick();
        answerYes();
        assertEquals(cuenta.getString(R.string.DatosCargados), ShadowToast.getTextOfLatestToast());

        // Local edits made after the upload, including a new subject Mat1 and a changed setting,
        // which the download must overwrite.
        prefs.edit().putString("Mat0", "Otra").putString("Nom00", "").putString("Nom100", "").putString("Mat1", "Nueva")
                .putString("SNom00", "").putString("NotaMaxima", "7").commit();
        cuenta.findViewById(R.id.descargar).performClick();
        answerYes();
        assertEquals("Cálculo", prefs.getString("Mat0", null));
        assertEquals(cuenta.getString(R.string.DatosDescargados), ShadowToast.getTextOfLatestToast());
        // Keys absent from the upload come back as empty strings, as Mat1 and Nom01 show, instead
        // of keeping their local values.
        assertEquals("", prefs.getString("Mat1", null));
        assertEquals("Parcial", prefs.getString("Nom00", null));
        assertEquals("Quiz 11", prefs.getString("Nom100", null));
        // Int keys keep their type; the default 8 would show if Row00 were lost.
        assertEquals(0, prefs.getInt("Row00", 8));
        assertEquals("", prefs.getString("Nom01", null));
        assertEquals("18", prefs.getString("SCres0", null));
        assertEquals("Física", prefs.getString("SNom00", null));
        // Settings are uploaded and restored along with the grade data.
        assertEquals("10", prefs.getString("NotaMaxima", null));
        // After a successful download, Cuenta starts MyActivity.
        assertEquals(MyActivity.class.getName(),
                shadowOf(cuenta).getNextStartedActivity().getComponent().getClassName());

        Cuenta again = Robolectric.buildActivity(Cuenta.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A fresh Cuenta now counts one remote subject and one remote semester.
        assertEquals("1", text(again, R.id.Dmaterias));
        assertEquals("1", text(again, R.id.Dsemestres));
    }

    @Test
    public void offlineRefusesSyncAndLogoutSignsOut() {
        signIn("eva@example.com", "Eva");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Leaves the device with no active network.
        shadowOf(cm).setActiveNetworkInfo(null);
        Cuenta cuenta = Robolectric.buildActivity(Cuenta.class).setup().get();
        // Clears toasts raised during setup, so the assertion sees only the one from the upload
        // attempt.
        ShadowToast.reset();
        cuenta.findViewById(R.id.subir).performClick();
        assertEquals(cuenta.getString(R.string.Conexion), ShadowToast.getTextOfLatestToast());
        // When offline, no confirmation dialog is opened.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // Logout works offline: it clears the current user and returns to MyActivity.
        cuenta.findViewById(R.id.cerrar).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(MyActivity.class.getName(),
                shadowOf(cuenta).getNextStartedActivity().getComponent().getClassName());
    }
}
