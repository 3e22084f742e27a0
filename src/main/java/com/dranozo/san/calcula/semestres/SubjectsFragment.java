/*
 * Keeps a list of up to ten subject rows and computes their credit-weighted average grade. Each
 * row is a card with a name, a credit count and an accumulated grade. onCreateView binds the
 * views, restores saved row text and card visibility from PreferenceStore, wires the listeners and
 * runs a first calculation. Adding, deleting, credit edits and pausing write the rows back through
 * save(). Each row's widgets are reached both through fixed arrays and through TreeMaps keyed by a
 * tag plus the row index, and those strings double as storage keys. Advancing the semester
 * archives the rows under semester-suffixed keys, clears the list and restarts MyActivity.
 */
package com.dranozo.san.calcula.semestres;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dranozo.san.calcula.R;
import com.dranozo.san.calcula.actividad.Materia;
import com.dranozo.san.calcula.actividad.MyActivity;
import com.dranozo.san.calcula.data.PreferenceStore;
import com.dranozo.san.calcula.google.Analytics;

import java.math.BigDecimal;
import java.util.TreeMap;

public class SubjectsFragment extends android.support.v4.app.Fragment {
    private ScrollView scrollView;
    private FloatingActionButton add, save, calculate;
    private LinearLayout move;
    private EditText result, creditsText;
    private PreferenceStore store;
    private View rootView;
    private FloatingActionsMenu menu;

    /**
     * Each map holds the same widgets as the arrays below, keyed by tag plus row number, such as
     * "Cre3" for the credits field of row 3; D_Views fills both, so the maps stay empty until it
     * runs.
     */
    private TreeMap<String, AutoCompleteTextView> creditsTxt = new TreeMap<>();
    private TreeMap<String, AutoCompleteTextView> subjectsTxt = new TreeMap<>();
    private TreeMap<String, EditText> acumTxt = new TreeMap<>();
    private TreeMap<String, ImageButton> closeBtn = new TreeMap<>();
    private TreeMap<String, ImageButton> subjectsBtn = new TreeMap<>();
    private TreeMap<String, CardView> cards = new TreeMap<>();

    /**
     * Ten slots per widget kind, one per subject row; index i in every array is the same row as
     * key suffix i in the maps.
     */
    private ImageButton close[] = new ImageButton[10], subject[] = new ImageButton[10];
    private AutoCompleteTextView materia[] = new AutoCompleteTextView[10],
            credito[] = new AutoCompleteTextView[10];
    private EditText acumulado[] = new EditText[10];
    private CardView card[] = new CardView[10];
    private Button send;

    /**
     * These short tags prefix both the map keys and the PreferenceStore keys; the S-prefixed ones
     * name the archived semester entries written by avanzarSemestre.
     */
    private String tagMaterias = "Mat", tagCreditos = "Cre", tagVisibilidad = "Vis", tagCerrar = "Cer", tagMateriasBtn = "Mats", tagAcumulado = "Acu", tagNombre = "Nom",
            tagNota = "Not", tagPorcentaje = "Por", tagFilas = "Row", Snombre = "SNom", Snota = "SNot", Screditos = "SCre", Sfilas = "SRow";

    /**
     * Semestre comes from shared preferences in onCreate; contCreditos and D_creditos hold the
     * credit total and the per-row credits from the latest calculation.
     */
    private int Semestre = 1, contCreditos, D_creditos[] = new int[10];
    /**
     * operacion holds the weighted sum during accion_calcular and the average afterwards; semaforo
     * reads it as well.
     */
    private BigDecimal D_acumulado[] = new BigDecimal[10], operacion = new BigDecimal("0");
    /**
     * Set by restorePreferences when the result panel was saved as visible.
     */
    private boolean showMessage = false;
    /**
     * Scale of the displayed average, overwritten in onCreate from the "Decimas" preference.
     */
    private int decimas = 4;
    private String logTag = "";

    /**
     * Sends a screen view named "Materias" through the app tracker held by the Analytics
     * application class; onCreateView calls it last.
     */
    public void setupAnalytics() {
        Tracker t;
        GoogleAnalytics.getInstance(getActivity()).newTracker("UA-00000000-0");
        t = ((Analytics) getActivity().getApplication()).getTracker(Analytics.TrackerType.APP_TRACKER);
        // Set screen name.
        t.setScreenName("Materias");
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lay_materias, container, false);
        logTag = getActivity().getLocalClassName();

        // D_Views must run first: it fills the arrays and maps and restores the saved values that
        // every later call reads. clickCreditos attaches its watchers only after that restore, so
        // the restored credit text does not fire them here.
        D_Views();
        botonCerrar();
        botonAdd();
        clickCreditos();
        // Writes the just-restored state straight back and leaves store pointing at a fresh
        // PreferenceStore.
        save();

        // Runs only when restorePreferences found the result panel saved as visible.
        if (showMessage)
            accion_calcular();

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
                Snackbar.make(view, getResources().getText(R.string.Guardar), 0).show();
                menu.collapse();
            }
        });

        calculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accion_calcular();
                menu.collapse();
            }
        });

        // The send button starts enabled only if semaforo's conditions already hold for the
        // restored values.
        send.setEnabled(semaforo());
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is only built and shown here; its positive button is what advances
                // the semester.
                advertencia().show();
            }
        });
        botonMaterias();

        setupAnalytics();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        restorePreferences();
        accion_calcular();
    }

    private void botonAdd() {
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.collapse();
                // Reveals the first hidden card in index order and stops; when all ten are visible
                // no card matches and nothing happens, not even the snackbar.
                for (int i = 0; i < 10; i++)
                    if (cards.get(tagVisibilidad + i).getVisibility() == View.GONE) {
                        cards.get(tagVisibilidad + i).setVisibility(View.VISIBLE);
                        Snackbar.make(view, R.string.Agregado, 0).show();
                        // The scroll is posted so it runs after the layout has taken in the newly
                        // visible card.
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(View.FOCUS_DOWN);
                            }
                        });
                        // Persisting here keeps the new row visible after a restart.
                        save();
                        send.setEnabled(semaforo());
                        break;
                    }
            }
        });
    }

    private void botonMaterias() {
        for (int i = 0; i < 10; i++) {
            // j copies the loop index so each listener opens its own row.
            final int j = i;
            subjectsBtn.get(tagMateriasBtn + i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), Materia.class);
                    // Materia receives the row index and the row's current name; request code 1 is
                    // not checked on return.
                    intent.putExtra("CodigoMateria", j);
                    intent.putExtra("NombreMateria", materia[j].getText().toString());
                    startActivityForResult(intent, 1);
                    save();
                }
            });
        }
    }

    public void D_Views() {
        //Items de la lista materias
        String[] Materias = getResources().getStringArray(R.array.MateriasArray);
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, Materias);

        // Each row's view ids end in the row digit, and later code pairs index i across all six
        // arrays, so each array must be filled in this order.
        materia[0] = (AutoCompleteTextView) rootView.findViewById(R.id.Materia0);
        materia[1] = (AutoCompleteTextView) rootView.findViewById(R.id.Materia1);
        materia[2] = (AutoCompleteTextView) rootView.findViewById(R.id.Materia2);
        materia[3] = (AutoCompleteTextView) rootView.findViewById(R.id.Materia3);
        materia[4] = (AutoCompleteTextView) rootView.findViewById(R.id.Materia4);
        materia[5] = (AutoCompleteTextView) rootView.findViewById(R.id.Materia5);
        materia[6] = (AutoCompleteTextView) rootView.findViewById(R.id.Materia6);
        materia[7] = (AutoCompleteTextView) rootView.findViewById(R.id.Materia7);
        materia[8] = (AutoCompleteTextView) rootView.findViewById(R.id.Materia8);
        materia[9] = (AutoCompleteTextView) rootView.findViewById(R.id.Materia9);

        subject[0] = (ImageButton) rootView.findViewById(R.id.Materias0);
        subject[1] = (ImageButton) rootView.findViewById(R.id.Materias1);
        subject[2] = (ImageButton) rootView.findViewById(R.id.Materias2);
        subject[3] = (ImageButton) rootView.findViewById(R.id.Materias3);
        subject[4] = (ImageButton) rootView.findViewById(R.id.Materias4);
        subject[5] = (ImageButton) rootView.findViewById(R.id.Materias5);
        subject[6] = (ImageButton) rootView.findViewById(R.id.Materias6);
        subject[7] = (ImageButton) rootView.findViewById(R.id.Materias7);
        subject[8] = (ImageButton) rootView.findViewById(R.id.Materias8);
        subject[9] = (ImageButton) rootView.findViewById(R.id.Materias9);

        //Botones cerrar
        close[0] = (ImageButton) rootView.findViewById(R.id.Cerrar0);
        close[1] = (ImageButton) rootView.findViewById(R.id.Cerrar1);
        close[2] = (ImageButton) rootView.findViewById(R.id.Cerrar2);
        close[3] = (ImageButton) rootView.findViewById(R.id.Cerrar3);
        close[4] = (ImageButton) rootView.findViewById(R.id.Cerrar4);
        close[5] = (ImageButton) rootView.findViewById(R.id.Cerrar5);
        close[6] = (ImageButton) rootView.findViewById(R.id.Cerrar6);
        close[7] = (ImageButton) rootView.findViewById(R.id.Cerrar7);
        close[8] = (ImageButton) rootView.findViewById(R.id.Cerrar8);
        close[9] = (ImageButton) rootView.findViewById(R.id.Cerrar9);

        //EditTexts de creditos
        credito[0] = (AutoCompleteTextView) rootView.findViewById(R.id.Credito0);
        credito[1] = (AutoCompleteTextView) rootView.findViewById(R.id.Credito1);
        credito[2] = (AutoCompleteTextView) rootView.findViewById(R.id.Credito2);
        credito[3] = (AutoCompleteTextView) rootView.findViewById(R.id.Credito3);
        credito[4] = (AutoCompleteTextView) rootView.findViewById(R.id.Credito4);
        credito[5] = (AutoCompleteTextView) rootView.findViewById(R.id.Credito5);
        credito[6] = (AutoCompleteTextView) rootView.findViewById(R.id.Credito6);
        credito[7] = (AutoCompleteTextView) rootView.findViewById(R.id.Credito7);
        credito[8] = (AutoCompleteTextView) rootView.findViewById(R.id.Credito8);
        credito[9] = (AutoCompleteTextView) rootView.findViewById(R.id.Credito9);

        //EditTexts de acumulados
        acumulado[0] = (EditText) rootView.findViewById(R.id.Acumu0);
        acumulado[1] = (EditText) rootView.findViewById(R.id.Acumu1);
        acumulado[2] = (EditText) rootView.findViewById(R.id.Acumu2);
        acumulado[3] = (EditText) rootView.findViewById(R.id.Acumu3);
        acumulado[4] = (EditText) rootView.findViewById(R.id.Acumu4);
        acumulado[5] = (EditText) rootView.findViewById(R.id.Acumu5);
        acumulado[6] = (EditText) rootView.findViewById(R.id.Acumu6);
        acumulado[7] = (EditText) rootView.findViewById(R.id.Acumu7);
        acumulado[8] = (EditText) rootView.findViewById(R.id.Acumu8);
        acumulado[9] = (EditText) rootView.findViewById(R.id.Acumu9);

        //CardViews
        card[0] = (CardView) rootView.findViewById(R.id.Ln0);
        card[1] = (CardView) rootView.findViewById(R.id.Ln1);
        card[2] = (CardView) rootView.findViewById(R.id.Ln2);
        card[3] = (CardView) rootView.findViewById(R.id.Ln3);
        card[4] = (CardView) rootView.findViewById(R.id.Ln4);
        card[5] = (CardView) rootView.findViewById(R.id.Ln5);
        card[6] = (CardView) rootView.findViewById(R.id.Ln6);
        card[7] = (CardView) rootView.findViewById(R.id.Ln7);
        card[8] = (CardView) rootView.findViewById(R.id.Ln8);
        card[9] = (CardView) rootView.findViewById(R.id.Ln9);

        //FloatingActionButtons
        menu = (FloatingActionsMenu) rootView.findViewById(R.id.menu_fab);
        add = (FloatingActionButton) rootView.findViewById(R.id.Agregar);
        save = (FloatingActionButton) rootView.findViewById(R.id.Guardar);
        calculate = (FloatingActionButton) rootView.findViewById(R.id.Calcular);

        //Scrollview
        scrollView = (ScrollView) rootView.findViewById(R.id.Scroll);
        //Mover
        move = (LinearLayout) rootView.findViewById(R.id.Mover);
        //Resultados
        result = (EditText) rootView.findViewById(R.id.Calculo);
        creditsText = (EditText) rootView.findViewById(R.id.Creditos);

        //Enviar
        send = (Button) rootView.findViewById(R.id.enviar);

        //Recuperar los valores guardados
        restorePreferences();

        for (int i = 0; i < 10; i++) {
            subjectsTxt.put(tagMaterias + i, materia[i]);
            subjectsBtn.put(tagMateriasBtn + i, subject[i]);
            closeBtn.put(tagCerrar + i, close[i]);
            creditsTxt.put(tagCreditos + i, credito[i]);
            cards.put(tagVisibilidad + i, card[i]);
            acumTxt.put(tagAcumulado + i, acumulado[i]);
            materia[i].setThreshold(1);
            materia[i].setAdapter(adapter);
        }
    }

    /**
     * Gives every close button a delete dialog for its own row, then runs a first calculation from
     * the restored values.
     */
    public void botonCerrar() {
        for (int i = 0; i < 10; i++) {
            final int j = i;
            closeBtn.get(tagCerrar + i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    eliminar(j).show();
                }
            });

        }
        accion_calcular();
    }

    /**
     * Computes the credit-weighted average over all ten rows, hidden ones included; a deleted row
     * adds nothing because its credits were cleared. Example with decimas 4: rows of 3 credits at
     * 4.0 and 2 credits at 3.5 give 12.0 + 7.0 = 19.0 over 5 credits, shown as 3.8000.
     */
    public void accion_calcular() {
        menu.collapse();
        // Both totals reset so repeated calls don't add onto the previous result.
        contCreditos = 0;
        operacion = new BigDecimal("0");
        if (lecturaAcumulado_Creditos()) {
            for (int i = 0; i < 10; i++) {
                contCreditos = contCreditos + D_creditos[i];
                operacion = operacion.add(D_acumulado[i].multiply(BigDecimal.valueOf(D_creditos[i])));
                Log.i(logTag, "Operacion " + i + " " + operacion.toString());
                Log.i(logTag, "Creditos " + i + " " + contCreditos);
            }
            // The result panel appears the first time any calculation runs.
            if (move.getVisibility() == View.GONE) {
                move.setVisibility(View.VISIBLE);
            }
            // With zero credits every product is zero as well, so the sum 0 is shown undivided and
            // no division by zero happens.
            if (contCreditos != 0)
                operacion = operacion.divide(BigDecimal.valueOf(contCreditos), decimas, BigDecimal.ROUND_HALF_UP);

            result.setText("     " + operacion.toString());
            creditsText.setText("     " + contCreditos);
        }
        scrollView.post(new Runnable() {
            @Override
            public void run() {
            }
        });
        // The Tada animation plays on the result panel on every calculation, including those
        // triggered by each credit edit.
        YoYo.with(Techniques.Tada)
                .duration(700L)
                .playOn(rootView.findViewById(R.id.Mover));
        send.setEnabled(semaforo());
    }

    /**
     * Parses each row's credit text as an int and its grade text as a BigDecimal; empty or
     * unparsable text becomes 0 for that row, so one bad field never stops the calculation. The
     * returned flag is never changed, so callers always get true.
     */
    public Boolean lecturaAcumulado_Creditos() {
        Boolean error = true;
        for (int i = 0; i < 10; i++) {
            try {
                D_creditos[i] = Integer.parseInt(creditsTxt.get(tagCreditos + i).getText().toString());
            } catch (NumberFormatException e) {
                D_creditos[i] = 0;
            }
            try {
                D_acumulado[i] = new BigDecimal(acumTxt.get(tagAcumulado + i).getText().toString());
            } catch (NumberFormatException e) {
                D_acumulado[i] = new BigDecimal("0");
            }
        }
        return error;
    }

    /**
     * Watches every credit field. After each change it marks the field with an error when the text
     * is empty, non-numeric or zero, recalculates only when there is text, and refreshes the send
     * button. afterTextChanged uses the captured row i; the int parameter named i in the other two
     * callbacks shadows it only inside them.
     */
    public void clickCreditos() {
        for (int index = 0; index < 10; index++) {
            final int i = index;
            creditsTxt.get(tagCreditos + index).addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    menu.collapse();
                    int num;
                    try {
                        num = Integer.parseInt(editable.toString());
                    } catch (NumberFormatException e) {
                        num = 0;
                    }
                    if (num == 0)
                        creditsTxt.get(tagCreditos + i).setError(getString(R.string.AgregarCreditos));
                    // Clearing a field leaves the previous result on screen until another
                    // calculation runs.
                    if (editable.length() > 0) {
                        accion_calcular();
                    }
                    send.setEnabled(semaforo());
                }
            });
        }
    }

    /**
     * Allows sending only with at least three visible cards, a non-zero credit total and an
     * average whose integer part is non-zero; an average of 0.75 has longValue 0 and keeps the
     * button disabled. contCreditos and operacion come from the latest accion_calcular, so the
     * answer reflects that calculation, not the current text.
     */
    public Boolean semaforo() {
        int cont = 0;
        for (int index = 0; index < 10; index++) {
            if (card[index].getVisibility() == View.VISIBLE) {
                cont++;
            }
        }
        return (cont > 2 && contCreditos != 0 && operacion.longValue() != 0);
    }

    /**
     * Writes every row's name, credits, grade and card visibility. The result panel's visibility
     * goes under Mensaje0 through Mensaje9 alike.
     */
    private void save() {
        store = new PreferenceStore(getContext());
        for (int index = 0; index < 10; index++) {
            store.putString(tagMaterias + index, subjectsTxt.get(tagMaterias + index).getText().toString());
            store.putString(tagCreditos + index, creditsTxt.get(tagCreditos + index).getText().toString());
            store.putString(tagAcumulado + index, acumTxt.get(tagAcumulado + index).getText().toString());
            store.putInt(tagVisibilidad + index, cards.get(tagVisibilidad + index).getVisibility());
            store.putInt("Mensaje" + index, move.getVisibility());
        }
    }

    // Borra las notas guardadas de la materia j
    public void eliminaMateria(int j) {
        // Keys join tag, detail row and subject, so detail row 5 of subject 3 is "Nom53"; all 20
        // detail rows are emptied and marked GONE. Clearing the grade field fires no watcher, so
        // the explicit recalculation below brings the totals up to date.
        store = new PreferenceStore(getContext());

        for (int index = 0; index < 20; index++) { // Las 20 filas de Materia
            store.putString(tagNombre + index + j, "");
            store.putString(tagNota + index + j, "");
            store.putString(tagPorcentaje + index + j, "");
            store.putInt(tagFilas + index + j, View.GONE);
            store.putInt("Mensaje" + index + j, View.GONE);
        }
        store.putString(tagAcumulado + j, "");
        acumTxt.get(tagAcumulado + j).setText("");
        accion_calcular();
    }

    /**
     * Loads each row's text and card visibility. Only a stored GONE or VISIBLE changes a card; any
     * other value leaves the visibility the layout gave it.
     */
    private void restorePreferences() {
        store = new PreferenceStore(getContext());
        int contador = 0;
        for (int index = 0; index < 10; index++) {
            materia[index].setText(store.getString(tagMaterias + index));
            credito[index].setText(store.getString(tagCreditos + index));
            acumulado[index].setText(store.getString(tagAcumulado + index));
            switch (store.getInt(tagVisibilidad + index)) {
                case View.GONE:
                    card[index].setVisibility(View.GONE);
                    contador++;
                    break;
                case View.VISIBLE:
                    card[index].setVisibility(View.VISIBLE);
                    break;
            }
            // save() writes the same panel visibility under all ten "Mensaje" keys, so the last
            // row decides the panel. A single 0 sets showMessage, which makes onCreateView recalculate.
            switch (store.getInt("Mensaje" + index)) {
                case View.GONE:
                    move.setVisibility(View.GONE);
                    break;
                case View.VISIBLE:
                    move.setVisibility(View.VISIBLE);
                    showMessage = true;
                    break;
            }
        }
        // When every card was saved hidden, the first three are shown, which is also the smallest
        // visible count semaforo accepts.
        if (contador == 10) {
            card[0].setVisibility(View.VISIBLE);
            card[1].setVisibility(View.VISIBLE);
            card[2].setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Decimas and Semestre are kept as strings and parsed here; onCreate runs before
        // onCreateView, so decimas is set before the first calculation.
        SharedPreferences prefe = PreferenceManager.getDefaultSharedPreferences(getActivity());
        decimas = Integer.parseInt(prefe.getString("Decimas", "4"));
        Semestre = Integer.parseInt(prefe.getString("Semestre", "1"));

        // The Play Store update dialog is started only when the Actualizacion preference is on.
        if (prefe.getBoolean("Actualizacion", false)) {
            new AppUpdater(getActivity()).setUpdateFrom(UpdateFrom.GOOGLE_PLAY).setDisplay(Display.DIALOG).showAppUpdated(true).start();
        }
    }

    /**
     * Builds, but does not show, the delete confirmation for row j; the close button listener
     * calls show().
     */
    public AlertDialog eliminar(final int j) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.BorrarMateria)
                .setMessage(R.string.BorrarMateriaMsj)

                .setPositiveButton(R.string.afirmacion, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Confirming hides the card, clears its three fields and wipes the row's
                        // stored detail entries, then save persists the hidden row. The "No"
                        // button only dismisses the dialog.
                        cards.get(tagVisibilidad + j).setVisibility(View.GONE);
                        subjectsTxt.get(tagMaterias + j).setText("");
                        creditsTxt.get(tagCreditos + j).setText("");
                        acumTxt.get(tagAcumulado + j).setText("");
                        eliminaMateria(j);

                        save();
                        accion_calcular();
                        menu.collapse();
                        send.setEnabled(semaforo());
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        return builder.create();
    }

    /**
     * Archives the current semester and starts over. Trace with Semestre 1: the preference becomes
     * "2", the local Semestre drops to 0, and the average goes to "SAcu0", the credits to "SCres0"
     * and row 4's name to "SNom40". The check lets this run for any Semestre up to 10.
     */
    private void avanzarSemestre() {
        SharedPreferences prefe = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefe.edit();
        if (Semestre - 1 < 10) { // Solo hay 10 semestres (0 a 9)
            editor.putString("Semestre", "" + (Semestre + 1));
            editor.commit();
            Semestre--;
            Toast.makeText(getActivity(), R.string.MoviendoMateria, Toast.LENGTH_LONG).show();
            store = new PreferenceStore(getActivity());
            // El promedio y los créditos del semestre se guardan antes de limpiar la lista
            store.putString("SAcu" + Semestre, operacion.toString());
            store.putString("SCres" + Semestre, "" + contCreditos);
            // Archiva las materias del semestre y limpia la lista
            for (int i = 0; i < 10; i++) {
                store.putString(Snombre + i + Semestre, subjectsTxt.get(tagMaterias + i).getText().toString());
                store.putString(Snota + i + Semestre, acumTxt.get(tagAcumulado + i).getText().toString());
                store.putString(Screditos + i + Semestre, creditsTxt.get(tagCreditos + i).getText().toString());
                store.putInt(Sfilas + i + Semestre, cards.get(tagVisibilidad + i).getVisibility());
                store.putInt("SMensaje" + i + Semestre, move.getVisibility());

                cards.get(tagVisibilidad + i).setVisibility(View.GONE);
                subjectsTxt.get(tagMaterias + i).setText("");
                creditsTxt.get(tagCreditos + i).setText("");
                acumTxt.get(tagAcumulado + i).setText("");

                eliminaMateria(i);
            }
            // SVis marks this semester's archive as filled.
            store.putInt("SVis" + Semestre, View.VISIBLE);
            // A fresh MyActivity is started because this fragment's Semestre was read once in
            // onCreate and would not pick up the new preference.
            Intent intent = new Intent(getActivity(), MyActivity.class);
            startActivity(intent);
            getActivity().finish();
        } else {
            Toast.makeText(getActivity(), R.string.SemestreValido, Toast.LENGTH_LONG).show();
        }
    }

    public AlertDialog advertencia() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The title shows the semester number before the advance.
        builder.setTitle(getString(R.string.AgregarMateria) + " " + Semestre)
                .setMessage(getString(R.string.AgregarMateriaMsj))

                .setPositiveButton(R.string.afirmacion, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // After a successful advance, save records the emptied rows; when the
                        // semester check fails nothing was cleared, and these calls re-save and
                        // recalculate the unchanged list.
                        avanzarSemestre();
                        save();
                        accion_calcular();
                        menu.collapse();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        return builder.create();
    }

    @Override
    public void onPause() {
        // Saving on pause keeps edits even when the user leaves without pressing save.
        super.onPause();
        save();
    }
}
