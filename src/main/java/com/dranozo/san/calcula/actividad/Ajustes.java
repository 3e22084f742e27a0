/*
 * Settings screen built from the XML preference resource: onCreate loads it, adds non-empty checks
 * to five text preferences and wires the "Cuenta" preference to account sign-in. Clicking that
 * preference opens Cuenta at once when Firebase already has a user. Otherwise it builds a Google
 * sign-in client and launches the sign-in activity. The result comes back through
 * onActivityResult, whose account ID token is exchanged for a Firebase credential; on success
 * Cuenta opens and this activity finishes. The request code sent in startSignIn must equal the one
 * checked in onActivityResult, or the result is ignored.
 */
package com.dranozo.san.calcula.actividad;

import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.dranozo.san.calcula.R;

/*Clase que controla las preferencias, que abre los ajustes
* y que maneja el registro de usuario
*/
public class Ajustes extends PreferenceActivity implements
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Replaced with the class name in onCreate before any listener can fire, so the log calls
     * below use that name as tag.
     */
    private String logTag= "";
    private GoogleApiClient googleApiClient;
    /**
     * auth, currentUser and googleApiClient are filled only inside the Cuenta click handler.
     */
    private FirebaseAuth auth;
    private FirebaseUser currentUser;


    //Inicializo preferencies y agrego los validadores necesarios
    private void initPreferenceValidators(){
        // The keys must match those in R.xml.settings; findPreference returns null for an unknown
        // key, and the setOnPreferenceChangeListener call below would then throw.
        EditTextPreference editTextDecimas = (EditTextPreference) getPreferenceScreen()
                .findPreference("Decimas");
        EditTextPreference editTextNotaMinima = (EditTextPreference) getPreferenceScreen()
                .findPreference("NotaMinima");
        EditTextPreference editTextNotaMaxima = (EditTextPreference) getPreferenceScreen()
                .findPreference("NotaMaxima");
        EditTextPreference editTextSemestre = (EditTextPreference) getPreferenceScreen()
                .findPreference("Semestre");
        EditTextPreference editTextPagina = (EditTextPreference) getPreferenceScreen()
                .findPreference("Pagina");

        // Returning false rejects the edit and keeps the stored value, so a field cleared to ""
        // stays at its previous value while "3" is saved; only the length is checked, not whether
        // the text is a number.
        editTextDecimas.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                return (o.toString().length() != 0);
            }
        });
        editTextNotaMaxima.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                return (o.toString().length() != 0);
            }
        });
        editTextNotaMinima.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                return (o.toString().length() != 0);
            }
        });
        editTextSemestre.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                return (o.toString().length() != 0);
            }
        });
        editTextPagina.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                return (o.toString().length() != 0);
            }
        });
    }

    //Autentico al usuario
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(logTag, "firebaseAuthWithGoogle:" + acct.getId());
        // The ID token is present only because requestIdToken was asked for in the
        // GoogleSignInOptions; no access token is passed, hence the null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        FirebaseAuth.getInstance().signInWithCredential(credential)
            .addOnCompleteListener(this, new com.google.android.gms.tasks.OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    Log.d(logTag, "signInWithCredential:onComplete:" + task.isSuccessful());
                    if (!task.isSuccessful()) {
                        Log.w(logTag, "signInWithCredential", task.getException());
                        // A failed exchange only shows a toast; the user stays on the settings
                        // screen and can click Cuenta again.
                        Toast.makeText(getApplicationContext(), "Authentication failed.",
                    Toast.LENGTH_SHORT).show();
                } else{
                        Intent intent = new Intent(getApplicationContext(), Cuenta.class);
                        startActivity(intent);
                        // finish() removes the settings screen from the back stack, so Back from
                        // Cuenta does not return here.
                        finish();
                    }
                }
            });
    }

    //Creo el cliente e inicio sesion
    private void setupAccountClick(){
        // Same "Cuenta" key as in the XML; a missing key gives null and the next line throws.
        Preference myPref = findPreference("Cuenta");
        myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // auth and googleApiClient are only created here, on a click, not in onCreate; the
                // sign-in result path takes FirebaseAuth anew, as the activity may be recreated meanwhile.
                auth = FirebaseAuth.getInstance();
                currentUser = auth.getCurrentUser();
                // A null user means nobody is signed in to Firebase, so the Google flow is
                // started; otherwise it is skipped entirely.
                if(currentUser == null){
                    GoogleSignInOptions gso = new GoogleSignInOptions
                            .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestIdToken(getString(R.string.web_client_id))
                            .requestEmail()
                            .build();
                    // The client is only built, not connected; getSignInIntent in startSignIn is
                    // what uses it.
                    googleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                            .addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, gso)
                            .build();
                    startSignIn();
                    Log.i(logTag, "Se inicia sesion.");
                }else{
                    Log.i(logTag, "sesion ya iniciada.");
                    Intent intent = new Intent(getApplicationContext(), Cuenta.class);
                    startActivity(intent);
                    finish();
                }
                // false leaves the click unconsumed, so the preference's default click handling
                // still runs.
                return false;
            }
        });
    }

    private void startSignIn() {
        Intent signInIntent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // The result arrives in onActivityResult under this same request code.
        startActivityForResult(signInIntent, 9001);
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
        // Only logs and shows a toast; no retry is attempted.
        Log.d(logTag, "onConnectionFailed:" + connectionResult);
        Toast.makeText(this, "Google Play Services error.", Toast.LENGTH_SHORT).show();
    }

    //En caso de que se inicie correctamente el usuario entonces procedo a autentificarlo
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9001) {
            // When the user cancels or sign-in fails, isSuccess is false and the failure is only
            // logged, with no message on screen.
            GoogleSignInResult result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                firebaseAuthWithGoogle(account);
            } else {
                Log.e(logTag, "Google Sign In failed.");
            }
        }
    }

    //Inicializo preferencies, algunos validadores y los click listener
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initPreferenceValidators and setupAccountClick, since findPreference
        // needs the loaded preference hierarchy.
        addPreferencesFromResource(R.xml.settings);
        logTag = getLocalClassName();
        initPreferenceValidators();
        setupAccountClick();
    }

}
