/*
 * Shows the signed-in account's name, email local part and photo, and counts the subject and
 * semester slots that hold data on the phone and under the user's node in Firebase Realtime
 * Database. It lets the user upload, download or sign out. Per-slot data lives in PreferenceStore
 * under flat keys built from a prefix plus row and slot index, while a few global settings live in
 * default SharedPreferences. Upload gathers both into one map that is merged into Usuarios/<uid>.
 * Download wipes every local slot and then copies the remote keys back. onCreate must run first
 * because it sets user, userKey, the preference objects and the views that every other method
 * uses, and remote reads are one-shot listeners whose callbacks run later to update the UI or
 * switch activity.
 */
package com.dranozo.san.calcula.actividad;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dranozo.san.calcula.R;
import com.dranozo.san.calcula.data.PreferenceStore;
import com.dranozo.san.calcula.google.Analytics;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Esta actividad muestra la información de la cuenta logueada anteriormente, incluyendo la información
 * de conteo de datos locales y remotos, los botones para descargar y subir información y el botón
 * para cerrar sesión
 */
public class Cuenta extends AppCompatActivity {

    /**
     * Signed-in account read in onCreate; its uid, display name, email and photo URL fill the
     * screen and address the remote node.
     */
    private FirebaseUser user;
    private FirebaseAuth auth;
    /**
     * Default SharedPreferences holding the global settings that uploadUserData sends after the
     * per-slot data.
     */
    private SharedPreferences preferences;
    /**
     * Editor of the same default preferences; downloadUserData queues the global settings here and
     * writes them all with one commit.
     */
    private SharedPreferences.Editor preferencesEditor;
    /**
     * The account's uid, used as the child key under Usuarios for every remote read and write in
     * this activity.
     */
    private String userKey;
    private String photoUrl;
    private Button logoutButton;
    private Button uploadButton;
    private Button downloadButton;
    private EditText nameField;
    private EditText emailField;
    private TextView downloadedSubjectsView;
    private TextView downloadedSemestersView;
    private TextView cachedSubjectsView;
    private TextView cachedSemestersView;
    private CircleImageView profileImage;
    /**
     * Blocking dialog created in onCreate and dismissed either at once when offline or by the
     * delayed runnable when online.
     */
    private ProgressDialog progressDialog;
    /**
     * Created while the activity is constructed on the main thread, so the runnable it posts runs
     * on the UI thread and may touch views.
     */
    private final Handler handler = new Handler();

    // Claves de las diferentes variables locales y remotas
    final String namePrefix = "Nom";
    /**
     * Row keys append the row and then the slot: the note of row 12 in slot 3 is Not123. The slot
     * is always a single digit, so the last character names the slot and the rest names the row.
     */
    final String notePrefix = "Not";
    final String percentPrefix = "Por";
    final String rowPrefix = "Row";
    /**
     * Slot keys append only the slot index, so Mat3 belongs to subject slot 3; a non-empty Mat
     * value is what marks a subject as existing.
     */
    final String subjectPrefix = "Mat";
    final String creditPrefix = "Cre";
    final String visibilityPrefix = "Vis";
    final String accumulatedPrefix = "Acu";
    /**
     * SCres differs from SCre only by the trailing s. SCres3 therefore never collides with SCre
     * plus row and slot, whose keys continue with digits. A non-empty SCres value marks a semester
     * as existing.
     */
    final String semesterCreditsPrefix = "SCres";
    final String semesterVisibilityPrefix = "SVis";
    final String semesterAccumulatedPrefix = "SAcu";
    final String semesterNamePrefix = "SNom";
    final String semesterNotePrefix = "SNot";
    final String semesterCreditPrefix = "SCre";
    final String semesterRowPrefix = "SRow";

    /**
     * Set to the local class name in onCreate and used as the tag of every log call.
     */
    private String logTag = "";

    /**
     * Cuenta los datos locales almacenados de semestres y materias y los muestra en los respectivos TextView
     */
    private void showLocalCounts() {
        int cachedSubjects=0; // Cantidad de materias
        int cachedSemesters=0; // Cantidad de semestres
        PreferenceStore localPreferences = new PreferenceStore(getApplication());
        // One pass over slots 0 to 9 counts both kinds. A slot is a subject when Mat<i> is
        // non-empty and a semester when SCres<i> is non-empty, so one slot can add to both
        // counters.
        for(int subject = 0; subject < 10; subject++) { // Para cada materia
            if (!localPreferences.getString(subjectPrefix+subject).equals("")) { // Verificar si existe
                Log.i(logTag, "Carga " +subject + " " + localPreferences.getString(subjectPrefix + subject));
                cachedSubjects++;
            }
            if (!localPreferences.getString(semesterCreditsPrefix+subject).equals("")) { // Verificar si existe
                Log.i(logTag, "Carga " +subject + " " + localPreferences.getString(semesterCreditsPrefix + subject));
                cachedSemesters++;
            }
        }
        // The TextViews are looked up in onCreate before this method is called, so it cannot run
        // earlier.
        cachedSubjectsView.setText(" " + cachedSubjects);
        cachedSemestersView.setText(" " + cachedSemesters);
    }

    /**
     * Cuenta los datos de semestres y materias de la base de datos y los muestra en los respectivos
     * TextView
     */
    private void showRemoteCounts() {
        DatabaseReference database = FirebaseDatabase.getInstance().getReference(); // Iniciar base de datos en línea
        // Reads the whole Usuarios/<uid> node once. The callback arrives later on the main thread,
        // so the remote counts appear after onCreate has returned.
        database.child("Usuarios").child(userKey).addListenerForSingleValueEvent(new ValueEventListener() { // Indica la referencia inicial a la base de datos
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                int downloadedSubjects=0; // Cantidad de materias
                int downloadedSemesters=0; // Cantidad de semestres
                for(int subject=0; subject<10; subject++) { // Para cada materia
                    // A missing child yields null, and an empty string is then treated the same as
                    // a missing one, matching the local counting rule.
                    if (dataSnapshot.child(subjectPrefix + subject).getValue() != null) { // Verificar si existe un valor almacenado
                        if(!dataSnapshot.child(subjectPrefix + subject).getValue().toString().equals("")) { // Verificar que no sea vacio
                            downloadedSubjects++;
                            Log.i(logTag, "Descarga " + subject + " " + dataSnapshot.child(subjectPrefix + subject).getValue().toString());
                        }
                    }
                    if (dataSnapshot.child(semesterCreditsPrefix + subject).getValue() != null) { // Verificar si existe un valor almacenado
                        if(!dataSnapshot.child(semesterCreditsPrefix + subject).getValue().toString().equals("")) { // Verificar que no sea vacio
                            Log.i(logTag, "Descarga " + subject + " " + dataSnapshot.child(semesterCreditsPrefix + subject).getValue());
                            downloadedSemesters++;
                        }
                    }
                }
                downloadedSubjectsView.setText(" " + downloadedSubjects);
                downloadedSemestersView.setText(" " + downloadedSemesters);
            }
            @Override
            public void onCancelled(DatabaseError dbError) {
                // On failure the remote counters keep whatever text the layout gave them; only a
                // log entry is written.
                Log.e(logTag, "Error!", dbError.toException()); // Mostrar error al consultar
            }
        });
    }

    /**
     * Descarga los datos remotos almacenados en la base de datos en la lista local en el teléfono.
     * Los datos incluyen semestres, materias, estado de las actualizaciones y registros y otras preferencias
     */
    private void downloadUserData() {
        PreferenceStore localPreferences = new PreferenceStore(getApplication());
        DatabaseReference database = FirebaseDatabase.getInstance().getReference(); // Iniciar base de datos en línea
        // Nothing changes locally until the snapshot arrives; a cancelled read leaves all local
        // data as it was.
        database.child("Usuarios").child(userKey).addListenerForSingleValueEvent(new ValueEventListener() { // Indica la referencia inicial a la base de datos
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                resetAllSemesters(); // Los datos locales se borran solo cuando llegan los remotos
                // Each slot and each of its rows 0 to 19 are copied key by key, and only when the
                // key exists remotely. Keys missing from the snapshot keep the empty or GONE
                // values that resetAllSemesters just wrote.
                for(int subject=0; subject<10; subject++) { // Para cada materia
                    if (dataSnapshot.child(subjectPrefix + subject).getValue() != null) { // Verificar si existe un valor almacenado
                        localPreferences.putString(subjectPrefix + subject, dataSnapshot.child(subjectPrefix + subject).getValue().toString());
                    }
                    if (dataSnapshot.child(creditPrefix + subject).getValue() != null) { // Verificar si existe un valor almacenado
                        localPreferences.putString(creditPrefix + subject, dataSnapshot.child(creditPrefix + subject).getValue().toString());
                    }
                    if (dataSnapshot.child(accumulatedPrefix + subject).getValue() != null) { // Verificar si existe un valor almacenado
                        localPreferences.putString(accumulatedPrefix + subject, dataSnapshot.child(accumulatedPrefix + subject).getValue().toString());
                    }
                    if (dataSnapshot.child(visibilityPrefix + subject).getValue() != null) { // Verificar si existe un valor almacenado
                        // Visibility and message flags are stored locally as ints, so the remote
                        // text must be an integer string such as those uploadUserData writes with
                        // "" + getInt. Integer.parseInt throws on anything else.
                        localPreferences.putInt(visibilityPrefix + subject, Integer.parseInt(dataSnapshot.child(visibilityPrefix + subject).getValue().toString()));
                    }
                    // Slot messages use Mensaje plus one digit, while row messages use Mensaje
                    // plus row and slot. Mensaje3 and Mensaje03 are therefore distinct keys.
                    if (dataSnapshot.child("Mensaje" + subject).getValue() != null) { // Verificar si existe un valor almacenado
                        localPreferences.putInt("Mensaje" + subject, Integer.parseInt(dataSnapshot.child("Mensaje" + subject).getValue().toString()));
                    }
                    if (dataSnapshot.child(semesterCreditsPrefix + subject).getValue() != null) { // Verificar si existe un valor almacenado
                        localPreferences.putString(semesterCreditsPrefix + subject, dataSnapshot.child(semesterCreditsPrefix + subject).getValue().toString());
                    }
                    if (dataSnapshot.child(semesterAccumulatedPrefix + subject).getValue() != null) { // Verificar si existe un valor almacenado
                        localPreferences.putString(semesterAccumulatedPrefix + subject, dataSnapshot.child(semesterAccumulatedPrefix + subject).getValue().toString());
                    }
                    if (dataSnapshot.child(semesterVisibilityPrefix + subject).getValue() != null) { // Verificar si existe un valor almacenado
                        localPreferences.putInt(semesterVisibilityPrefix + subject, Integer.parseInt(dataSnapshot.child(semesterVisibilityPrefix + subject).getValue().toString()));
                    }
                    if (dataSnapshot.child("MensajeS" + subject).getValue() != null) { // Verificar si existe un valor almacenado
                        localPreferences.putInt("MensajeS" + subject, Integer.parseInt(dataSnapshot.child("MensajeS" + subject).getValue().toString()));
                    }
                    // Row keys for both subjects and semesters are read here for rows 0 to 19 of
                    // the current slot.
                    for(int row = 0; row<20; row++ ) { // Para cada registro en la lista (20 por materia)
                        if (dataSnapshot.child(namePrefix + row + subject).getValue() != null) { // Verificar si existe un valor almacenado
                            localPreferences.putString(namePrefix + row + subject, dataSnapshot.child(namePrefix + row + subject).getValue().toString());
                        }
                        if (dataSnapshot.child(notePrefix + row + subject).getValue() != null) { // Verificar si existe un valor almacenado
                            localPreferences.putString(notePrefix + row + subject, dataSnapshot.child(notePrefix + row + subject).getValue().toString());
                        }
                        if (dataSnapshot.child(percentPrefix + row + subject).getValue() != null) { // Verificar si existe un valor almacenado
                            localPreferences.putString(percentPrefix + row + subject, dataSnapshot.child(percentPrefix + row + subject).getValue().toString());
                        }
                        if (dataSnapshot.child(rowPrefix + row + subject).getValue() != null) { // Verificar si existe un valor almacenado
                            localPreferences.putInt(rowPrefix + row + subject, Integer.parseInt(dataSnapshot.child(rowPrefix + row + subject).getValue().toString()));
                        }
                        if (dataSnapshot.child("Mensaje" + row + subject).getValue() != null) { // Verificar si existe un valor almacenado
                            localPreferences.putInt("Mensaje" + row + subject, Integer.parseInt(dataSnapshot.child("Mensaje" + row + subject).getValue().toString()));
                        }
                        if (dataSnapshot.child(semesterNamePrefix + row + subject).getValue() != null) { // Verificar si existe un valor almacenado
                            localPreferences.putString(semesterNamePrefix + row + subject, dataSnapshot.child(semesterNamePrefix + row + subject).getValue().toString());
                        }
                        if (dataSnapshot.child(semesterNotePrefix + row + subject).getValue() != null) { // Verificar si existe un valor almacenado
                            localPreferences.putString(semesterNotePrefix + row + subject, dataSnapshot.child(semesterNotePrefix + row + subject).getValue().toString());
                        }
                        if (dataSnapshot.child(semesterCreditPrefix + row + subject).getValue() != null) { // Verificar si existe un valor almacenado
                            localPreferences.putString(semesterCreditPrefix + row + subject, dataSnapshot.child(semesterCreditPrefix + row + subject).getValue().toString());
                        }
                        if (dataSnapshot.child(semesterRowPrefix + row + subject).getValue() != null) { // Verificar si existe un valor almacenado
                            localPreferences.putInt(semesterRowPrefix + row + subject, Integer.parseInt(dataSnapshot.child(semesterRowPrefix + row + subject).getValue().toString()));
                        }
                        if (dataSnapshot.child("SMensaje" + row + subject).getValue() != null) { // Verificar si existe un valor almacenado
                            localPreferences.putInt("SMensaje" + row + subject, Integer.parseInt(dataSnapshot.child("SMensaje" + row + subject).getValue().toString()));
                        }
                    }
                }
                // Global settings go to default SharedPreferences through preferencesEditor, not
                // to PreferenceStore. Boolean.valueOf turns any text other than true (ignoring
                // case) into false.
                if(dataSnapshot.child("Instrucciones").getValue() != null) // Verificar si existe un valor almacenado
                    preferencesEditor.putBoolean("Instrucciones", Boolean.valueOf(dataSnapshot.child("Instrucciones").getValue().toString()));
                if(dataSnapshot.child("Actualizacion").getValue() != null) // Verificar si existe un valor almacenado
                    preferencesEditor.putBoolean("Actualizacion", Boolean.valueOf(dataSnapshot.child("Actualizacion").getValue().toString()));
                if(dataSnapshot.child("NotaMaxima").getValue() != null) // Verificar si existe un valor almacenado
                    preferencesEditor.putString("NotaMaxima", dataSnapshot.child("NotaMaxima").getValue().toString());
                if(dataSnapshot.child("NotaMinima").getValue() != null) // Verificar si existe un valor almacenado
                    preferencesEditor.putString("NotaMinima", dataSnapshot.child("NotaMinima").getValue().toString());
                if(dataSnapshot.child("Semestre").getValue() != null) // Verificar si existe un valor almacenado
                    preferencesEditor.putString("Semestre", dataSnapshot.child("Semestre").getValue().toString());
                if(dataSnapshot.child("Pagina").getValue() != null) // Verificar si existe un valor almacenado
                    preferencesEditor.putString("Pagina", dataSnapshot.child("Pagina").getValue().toString());
                if(dataSnapshot.child("Decimas").getValue() != null) // Verificar si existe un valor almacenado
                    preferencesEditor.putString("Decimas", dataSnapshot.child("Decimas").getValue().toString());

                // commit writes the queued settings synchronously before MyActivity starts, so the
                // new activity reads the downloaded values.
                preferencesEditor.commit();
                Toast.makeText(getApplicationContext(), R.string.DatosDescargados, Toast.LENGTH_LONG).show();

                /*
                Volver a la actividad principal luego de descargar todos los datos
                 */
                startActivity(new Intent(getApplicationContext(), MyActivity.class));
                // Removes this screen so that going back from MyActivity does not return to the
                // account view.
                finish();
            }
            @Override
            public void onCancelled(DatabaseError dbError) {
                Log.e(logTag, "Error!", dbError.toException()); // Mostrar error al consultar
                // No reset happened on this path, so the local data stays intact and only the
                // connection message is shown.
                Toast.makeText(getApplicationContext(), getString(R.string.Conexion), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sube la información contenida en la lista, incluyendo semestres, materias, estado de las actualizaciones y registros y
     * otras preferencias
     */
    private void uploadUserData(){
        PreferenceStore localPreferences = new PreferenceStore(getApplication());
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(); // Iniciar base de datos en línea
        DatabaseReference databaseReference = firebaseDatabase.getReference().child("Usuarios"); // Indica la referencia inicial a la base de datos
        // Every value is sent as a String, including ints and booleans; downloadUserData parses
        // them back into their local types.
        Map map = new HashMap();
        for(int subject = 0; subject<10; subject++) { // Para cada materia
            // String keys are added only when they pass this non-empty test. The int visibility
            // and message keys below are always added, so every upload carries them for all ten
            // slots and twenty rows.
            if(localPreferences.getString(subjectPrefix+subject)!="")
                map.put(subjectPrefix+subject, localPreferences.getString(subjectPrefix+subject));
            if(localPreferences.getString(creditPrefix+subject)!="")
                map.put(creditPrefix+subject, localPreferences.getString(creditPrefix+subject));
            if(localPreferences.getString(accumulatedPrefix+subject)!="")
                map.put(accumulatedPrefix+subject, localPreferences.getString(accumulatedPrefix+subject));
            // Stored as text of the int so downloadUserData can parseInt it back.
            map.put(visibilityPrefix + subject, "" + localPreferences.getInt(visibilityPrefix + subject));
            map.put("Mensaje" + subject, "" + localPreferences.getInt("Mensaje" + subject));
            if(localPreferences.getString(semesterCreditsPrefix+subject)!="")
                map.put(semesterCreditsPrefix+subject, localPreferences.getString(semesterCreditsPrefix+subject));
            if(localPreferences.getString(semesterAccumulatedPrefix+subject)!="")
                map.put(semesterAccumulatedPrefix+subject, localPreferences.getString(semesterAccumulatedPrefix+subject));
            map.put(semesterVisibilityPrefix + subject, "" + localPreferences.getInt(semesterVisibilityPrefix + subject));
            map.put("MensajeS" + subject, "" + localPreferences.getInt("MensajeS" + subject));
            // Twenty rows per slot are gathered, using the same key layout that downloadUserData
            // reads.
            for(int row = 0; row<20; row++){ // Para cada registro en la lista (20 por materia)
                if(localPreferences.getString(namePrefix+row+subject)!="")
                    map.put(namePrefix+row+subject, localPreferences.getString(namePrefix+row+subject));
                if(localPreferences.getString(notePrefix+row+subject)!="")
                    map.put(notePrefix+row+subject, localPreferences.getString(notePrefix+row+subject));
                if(localPreferences.getString(percentPrefix+row+subject)!="")
                    map.put(percentPrefix+row+subject, localPreferences.getString(percentPrefix+row+subject));
                map.put(rowPrefix + row + subject, "" + localPreferences.getInt(rowPrefix + row + subject));
                map.put("Mensaje" + row + subject, "" + localPreferences.getInt("Mensaje" + row + subject));
                if(localPreferences.getString(semesterNamePrefix+row+subject)!="")
                    map.put(semesterNamePrefix+row+subject, localPreferences.getString(semesterNamePrefix+row+subject));
                if(localPreferences.getString(semesterNotePrefix+row+subject)!="")
                    map.put(semesterNotePrefix+row+subject, localPreferences.getString(semesterNotePrefix+row+subject));
                if(localPreferences.getString(semesterCreditPrefix+row+subject)!="")
                    map.put(semesterCreditPrefix+row+subject, localPreferences.getString(semesterCreditPrefix+row+subject));
                map.put(semesterRowPrefix + row + subject, "" + localPreferences.getInt(semesterRowPrefix + row + subject));
                map.put("SMensaje" + row + subject, "" + localPreferences.getInt("SMensaje" + row + subject));
            }
        }
        // The seven global settings are always sent, and the literal defaults here are uploaded
        // when a setting was never stored locally.
        map.put("Instrucciones", "" + preferences.getBoolean("Instrucciones", false));
        map.put("Actualizacion", "" + preferences.getBoolean("Actualizacion", false));
        map.put("NotaMaxima", preferences.getString("NotaMaxima", "5"));
        map.put("NotaMinima", preferences.getString("NotaMinima", "3"));
        map.put("Semestre", preferences.getString("Semestre", "1"));
        map.put("Pagina", preferences.getString("Pagina", "google.com"));
        map.put("Decimas", preferences.getString("Decimas", "4"));
        // updateChildren merges, overwriting only the keys in the map and leaving the other
        // children of Usuarios/<uid> in place. A string key skipped above keeps its previous
        // remote value. The result of the write is not awaited.
        databaseReference.child(userKey).updateChildren(map);
    }

    /**
     * Crea un cuadro de diálogo de confirmación
     *
     * @param title   Título del cuadro de diálogo
     * @param message Mensaje del cuadro de diálogo
     * @param mode    Determina el funcionamiento del botón de afirmación. Los valores posibles son 0 para subir datos y 1 para descargar
     */
    public AlertDialog buildConfirmDialog(String title, String message, final int mode){
        // mode 0 uploads and mode 1 downloads; for any other value the positive button only closes
        // the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.afirmacion, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mode == 0) {
                            // Connectivity is checked again on confirmation because the network
                            // can drop while the dialog is open.
                            if (isNetworkAvailable() && isOnline()) { // Verificar estado de la conexión
                                uploadUserData();
                                // The success toast appears as soon as uploadUserData returns,
                                // before the server acknowledges the write.
                                Toast.makeText(getApplicationContext(), R.string.DatosCargados, Toast.LENGTH_LONG).show();
                            } else
                                Toast.makeText(getApplicationContext(), getString(R.string.Conexion), Toast.LENGTH_SHORT).show();
                        } else if (mode == 1) {
                            if (isNetworkAvailable() && isOnline()) { // Verificar estado de la conexión
                                // Download shows its own toast and leaves the activity from its
                                // callback, so nothing follows here.
                                downloadUserData();
                            } else
                                Toast.makeText(getApplicationContext(), getString(R.string.Conexion), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    // The negative button does nothing beyond the dialog's default dismissal.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        return builder.create();
    }

    /**
     * Borra los contenidos de un semestre y sus materias de la lista almacenada
     *
     * @param course Curso del semestre a borrar
     */
    public void resetSemester(int course){
        PreferenceStore localPreferences = new PreferenceStore(getApplicationContext());
        /*
        Para todos los registros de un semestre
         */
        for(int i = 0; i<10; i++) {
            // Clears rows 0 to 9 of semester slot course; for course 2 that runs from SNom02 to
            // SNom92.
            localPreferences.putString(semesterNamePrefix+i+course, "");
            localPreferences.putString(semesterNotePrefix+i+course, "");
            localPreferences.putString(semesterCreditPrefix+i+course, "");
            // Cleared rows are stored as View.GONE, so they are kept as hidden rather than merely
            // empty.
            localPreferences.putInt(semesterRowPrefix + i + course, View.GONE);
            localPreferences.putInt("SMensaje" + i + course, View.GONE);
        }
        localPreferences.putString(semesterAccumulatedPrefix + course, "");
        // Emptying SCres<course> is what makes showLocalCounts stop counting this semester.
        localPreferences.putString(semesterCreditsPrefix + course, "");
    }

    /**
     * Borra los contenidos de una materia y sus registros de la lista almacenada
     *
     * @param subject Curso de la materia a borrar
     */
    public void resetCourse(int subject){
        PreferenceStore localPreferences = new PreferenceStore(getApplicationContext());
        /*
        Para todos los registros de una materia
         */
        for(int i = 0; i<20; i++) {
            // Clears rows 0 to 19 of subject slot subject; row 15 of slot 4 is Nom154.
            localPreferences.putString(namePrefix + i + subject, "");
            localPreferences.putString(notePrefix + i + subject, "");
            localPreferences.putString(percentPrefix + i + subject, "");
            localPreferences.putInt(rowPrefix + i + subject, View.GONE);
            localPreferences.putInt("Mensaje" + i + subject, View.GONE);
        }
        localPreferences.putString(accumulatedPrefix + subject, "");
        // Emptying Mat<subject> removes the slot from the local subject count.
        localPreferences.putString(subjectPrefix + subject, "");
        localPreferences.putString(creditPrefix + subject, "");
    }

    /**
     * Verifica el estado de la conexión
     *
     * @return Boolean con valor verdadero o falso
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and the null check turns
        // that into false.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Verificación adicional de la conexión; actualmente siempre devuelve verdadero
     *
     * @return Boolean con valor verdadero
     */
    public boolean isOnline() {
        return true;
    }

    /**
     * Inicia los servicios de Google Analytics para esta actividad
     */
    public void initAnalytics() {
        // The tracker returned by newTracker is discarded; the one used below comes from the
        // application object.
        GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X"); // ID de la propiedad de Google Analytics (UA-XXXXXXXX-XX)
        Tracker tracker;
        // The cast requires the app's Application class to be Analytics, otherwise it throws
        // ClassCastException.
        Analytics application = (Analytics) getApplication();
        tracker = application.getTracker(Analytics.TrackerType.APP_TRACKER); // Obtener el tracker de la aplicación
        // A single screen-view hit under this name is sent each time onCreate runs.
        tracker.setScreenName("Cuenta");
        HitBuilders.ScreenViewBuilder hitBuilder = new HitBuilders.ScreenViewBuilder();
        tracker.send(hitBuilder.build()); // Construir y enviar la petición
    }

    /**
     * Restaura todos los contenidos de los registros, materias y semestres a sus valores iniciales
     */
    public void resetAllSemesters(){
        // Clears subject and semester slots 0 to 9 in PreferenceStore. The global settings in
        // default SharedPreferences are left untouched.
        for(int i=0; i<10; i++){
            resetCourse(i);
            resetSemester(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.activity_cuenta);

        logTag = this.getLocalClassName();
        // Indeterminate and not cancelable, so the user waits until one of the branches below
        // dismisses it.
        progressDialog = ProgressDialog.show(this, // Dialogo mientras se carga la actividad
                getString(R.string.Cargando),
                getString(R.string.CargandoMsj), true, false);
        // Subscribes this device to the Cuenta messaging topic every time the screen opens.
        FirebaseMessaging.getInstance().subscribeToTopic("Cuenta");
        initAnalytics(); // Iniciar Google Analytics

        preferences = PreferenceManager.getDefaultSharedPreferences(Cuenta.this); // Instancia de SharedPreferences
        preferencesEditor = PreferenceManager.getDefaultSharedPreferences(Cuenta.this).edit(); // Editor de SharedPreferences
        /*
        user es un objeto FirebaseUser
         */
        auth = FirebaseAuth.getInstance();
        // getCurrentUser returns null when nobody is signed in. This screen must therefore only
        // open after sign-in, or getUid throws.
        user = auth.getCurrentUser();
        userKey = user.getUid(); // Nodo propio de la cuenta; dos correos con la misma parte local no lo comparten
        Log.i(logTag, userKey);

        /*
        Obtener objetos
         */
        logoutButton = (Button) findViewById(R.id.cerrar);
        uploadButton = (Button) findViewById(R.id.subir);
        downloadButton = (Button) findViewById(R.id.descargar);
        nameField = (EditText) findViewById(R.id.nombre);
        emailField = (EditText) findViewById(R.id.correo);
        downloadedSubjectsView = (TextView) findViewById(R.id.Dmaterias);
        downloadedSemestersView = (TextView) findViewById(R.id.Dsemestres);
        cachedSubjectsView = (TextView) findViewById(R.id.Cmaterias);
        cachedSemestersView = (TextView) findViewById(R.id.Csemestres);
        profileImage = (CircleImageView) findViewById(R.id.imagen);

        // Local counts appear at once, while remote counts arrive in the Firebase callback after
        // this method returns.
        showLocalCounts(); // Mostrar conteo de datos locales
        showRemoteCounts(); // Mostrar conteo de datos remotos

        // When online, the dialog stays up for 5000 ms and only then are the upload and download
        // buttons made clickable.
        if (isNetworkAvailable() && isOnline()) { // Verificar estado de la conexión
            /*
            Esperar 5 segundos antes de habilitar los botones
             */
            handler.postDelayed(new Runnable() {
                public void run() {
                    progressDialog.dismiss();
                    uploadButton.setClickable(true);
                    downloadButton.setClickable(true);
                }
            }, 5000);
        } else {
            // When offline, the dialog closes immediately and both buttons are disabled.
            progressDialog.dismiss();
            Toast.makeText(this, getString(R.string.Conexion), Toast.LENGTH_SHORT).show();
            uploadButton.setEnabled(false); // setOnClickListener vuelve a hacerlos clicables
            downloadButton.setEnabled(false);
        }

        /*
        FirebaseUser tiene una imagen de perfil
         */
        if (user.getPhotoUrl() != null) {
            // Glide loads the photo asynchronously into the circular view; without a photo URL the
            // layout's own image stays.
            photoUrl = user.getPhotoUrl().toString();
            Glide.with(this).load(photoUrl).into(profileImage);
        }

        nameField.setText(user.getDisplayName()); // Colocar el nombre en el campo respectivo
        // Only the local part of the email is shown, with its dots removed, so first.last becomes
        // firstlast. getEmail can return null, so the account must have an email.
        emailField.setText(user.getEmail().split("@")[0].replace(".","")); // Colocar la parte local del correo en el campo respectivo

        /*
        Cerrar sesión y dejar la actividad
         */
        logoutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Signs out before returning to MyActivity, and finish keeps this screen off the
                // back stack.
                FirebaseAuth.getInstance().signOut(); // Cerrar sesión
                startActivity(new Intent(getApplicationContext(), MyActivity.class));
                finish();
            }
        });

        /*
        Subir datos, mostar mensaje de confirmación
         */
        uploadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Connectivity is checked before the dialog is shown and again when it is
                // confirmed.
                if (isNetworkAvailable() && isOnline()) {
                    buildConfirmDialog(getString(R.string.CargaDatos), getString(R.string.CargaDatosMsj), 0).show();
                } else
                    Toast.makeText(getApplicationContext(), getString(R.string.Conexion), Toast.LENGTH_SHORT).show();
            }
        });

        /*
        Descargar datos, mostar mensaje de confirmación
         */
        downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isNetworkAvailable() && isOnline()) {
                    // Mode 1 makes the dialog's positive button call downloadUserData.
                    buildConfirmDialog(getString(R.string.DescagaDatos), getString(R.string.DescargaDatosMsj), 1).show();
                } else
                    Toast.makeText(getApplicationContext(), getString(R.string.Conexion), Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null); // El diálogo no se cierra en una actividad destruida
        // progressDialog is always created in onCreate, so it is set here; dismiss closes it if
        // the delayed runnable never ran.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
