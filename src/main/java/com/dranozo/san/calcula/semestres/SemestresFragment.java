/*
 * Keeps a credit-weighted average over ten fixed semester slots, each a card with a credit field,
 * a grade field, a delete button and a button that opens that semester's detail screen. The views
 * are found once, held in index arrays and mirrored into maps keyed by a prefix plus the slot
 * index. Field text, card visibility and the results panel's visibility round-trip through a
 * PreferenceStore under those same keys. Edits, menu buttons, dialogs and the return from the
 * detail screen all funnel into recalculate, which rereads every field through validateGrades.
 * Setup order matters: bindViews loads stored text before the text watchers exist, so loading does
 * not start a recalculation.
 */
package com.dranozo.san.calcula.semestres;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dranozo.san.calcula.R;
import com.dranozo.san.calcula.actividad.Semestre;
import com.dranozo.san.calcula.data.PreferenceStore;
import com.dranozo.san.calcula.google.Analytics;

import java.math.BigDecimal;
import java.util.TreeMap;

/**
 * A slot index i links the array entry i, the map key prefix + i and the stored key prefix + i.
 */
public class SemestresFragment extends Fragment {
    /**
     * Five maps that mirror the index arrays under keys such as "SCres3", filled at the end of
     * bindViews; the maps are empty until then.
     */
    private TreeMap<String, AutoCompleteTextView> creditFields = new TreeMap<>();
    private TreeMap<String, EditText> gradeFields = new TreeMap<>();
    private TreeMap<String, ImageButton> closeButtons = new TreeMap<>();
    private TreeMap<String, ImageButton> semesterButtons = new TreeMap<>();
    private TreeMap<String, CardView> semesterCards = new TreeMap<>();
    /**
     * Arrays of ten indexed by slot; loadState writes through these rather than through the maps,
     * because it runs before the maps are filled.
     */
    private ImageButton[] semesterButtonArray = new ImageButton[10];
    private ImageButton[] closeButtonArray = new ImageButton[10];
    private AutoCompleteTextView[] creditInputArray = new AutoCompleteTextView[10];
    private EditText[] gradeInputArray = new EditText[10];
    private CardView[] cardArray = new CardView[10];
    /**
     * Key prefixes; the credit and grade fields share their prefix between the map key and the
     * stored key, while the card map uses the visibility prefix.
     */
    private String creditKeyPrefix = "SCres";
    private String visibleKeyPrefix = "SVis";
    private String closeKeyPrefix = "SCer";
    private String semesterKeyPrefix = "Sems";
    private String accumulatedKeyPrefix = "SAcu";
    private String nameKeyPrefix = "SNom";
    private String noteKeyPrefix = "SNot";
    private String creditsKeyPrefix = "SCre";
    private String rowKeyPrefix = "SRow";
    /**
     * Replaced in onCreateView by the stored "NotaMaxima" preference; any grade above it blocks
     * the calculation.
     */
    private float maxGrade = 5;
    /**
     * Parsed slot values, refreshed only by validateGrades; an unparsable or empty field becomes
     * 0.
     */
    private int[] creditValues = new int[10];
    private BigDecimal[] gradeValues = new BigDecimal[10];
    /**
     * Holds the running sum of grade times credits during recalculate, then the quotient once
     * divided by the credit total.
     */
    private BigDecimal subjectsAverage = new BigDecimal("0");
    /**
     * Set by loadState when any stored results-panel visibility is VISIBLE.
     */
    private Boolean showMessage = false;
    /**
     * Scale of the quotient in recalculate; "Decimas" defaults to 4.
     */
    private int decimals = 4;
    private View rootView;
    private EditText calculo, creditos;
    private FloatingActionButton agregar, guardar, calcular;
    private FloatingActionsMenu menu;
    private ScrollView scrollView;
    private LinearLayout mostrarResultados;
    private PreferenceStore store;
    /**
     * Used as the log tag in recalculate.
     */
    private String className = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lay_semestres, container, false);
        className = getActivity().getLocalClassName();
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        // Both preferences are stored as strings; a non-numeric value makes parseFloat or parseInt
        // throw here.
        maxGrade = Float.parseFloat(prefs.getString("NotaMaxima", "5"));
        decimals = Integer.parseInt(prefs.getString("Decimas", "4"));
        // Must run first: every later step reads the views and maps it fills.
        bindViews();
        // Also calls recalculate, which may make the results panel visible before the saveState
        // below records it.
        setupCloseButtons();
        setupAddButton();
        // Attached after bindViews loaded the stored text, so that loading fires no watcher.
        setupTextWatchers();
        // Writes back the loaded state, including any panel visibility that the earlier
        // recalculate changed.
        saveState();
        // Redoes the calculation when the stored panel state says results were shown.
        if (showMessage) {
            recalculate();
        }
        // Save first so the snackbar confirms stored data; recalculate then refreshes the totals.
        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveState();
                Snackbar.make(v, R.string.Guardar, Snackbar.LENGTH_LONG).show();
                recalculate();
                menu.collapse();
            }
        });
        // Calculates before saving, so a results panel made visible by the calculation is stored
        // as visible.
        calcular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recalculate();
                saveState();
                menu.collapse();
            }
        });
        // Registered last, after the views and maps are ready.
        setupSemesterButtons();
        trackScreen();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Rereads every field from the store and then recalculates; loadState setting non-empty
        // text now also fires the attached watchers, each running recalculate, before the final
        // explicit call.
        loadState();
        recalculate();
    }

    /**
     * Reveals one hidden card per tap.
     */
    private void setupAddButton() {
        agregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.collapse();
                // Scans in index order and shows the first GONE card; with no card hidden the loop
                // ends without a snackbar or a save.
                for (int i = 0; i < 10; i++) {
                    if (semesterCards.get(visibleKeyPrefix + i).getVisibility() == View.GONE) {
                        semesterCards.get(visibleKeyPrefix + i).setVisibility(View.VISIBLE);
                        Snackbar.make(v, R.string.Agregado, Snackbar.LENGTH_LONG).show();
                        // Posted so the scroll runs after layout includes the newly shown card.
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });
                        // Persists the new visibility at once, so the revealed slot survives a
                        // restart.
                        saveState();
                        break;
                    }
                }
            }
        });
    }

    /**
     * Each slot's button opens the Semestre screen with the slot index as "CodigoSemestre" and
     * request code 1; onActivityResult reloads on return whatever the code.
     */
    private void setupSemesterButtons() {
        for (int i = 0; i < 10; i++) {
            // Copied to a final local because the anonymous listener can only capture final
            // values.
            final int r = i;
            semesterButtons.get(semesterKeyPrefix + i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent semestre = new Intent(getContext(), Semestre.class);
                    semestre.putExtra("CodigoSemestre", r);
                    startActivityForResult(semestre, 1);
                    // Saves after the launch call; the launch is not synchronous, so this still
                    // runs while the fragment is active.
                    saveState();

                }
            });
        }
    }

    /**
     * Each close button opens the delete confirmation for its slot; the leading recalculate
     * requires bindViews to have run.
     */
    public void setupCloseButtons() {
        recalculate();
        for (int i = 0; i < 10; i++) {
            final int f;
            f = i;
            closeButtons.get(closeKeyPrefix + i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createDeleteDialog(f).show();
                }
            });

        }
    }

    /**
     * Computes sum(grade × credits) / sum(credits) over all ten slots. For grades 4.0 and 3.5 with
     * 3 and 2 credits: 12.0 + 7.0 = 19.0, then 19.0 / 5 at scale 4 gives 3.8000. Blank slots add 0
     * to both sums.
     */
    public void recalculate() {
        int contadorCreditos = 0;
        menu.collapse();
        // Reset on each call so sums never carry over from the previous run.
        subjectsAverage = new BigDecimal("0");
        // On any grade above the maximum, nothing is computed and the displayed totals keep their
        // previous values.
        if (validateGrades()) {
            for (int i = 0; i < 10; i++) {
                contadorCreditos += creditValues[i];
                subjectsAverage = subjectsAverage.add(gradeValues[i].multiply(BigDecimal.valueOf
                        (creditValues[i])));
                Log.i(className, "Operacion " + i + " " + subjectsAverage.toString());
                Log.i(className, "Creditos " + i + " " + contadorCreditos);
            }
            // The first successful calculation reveals the results panel, which saveState then
            // persists.
            if (mostrarResultados.getVisibility() == View.GONE) {
                mostrarResultados.setVisibility(View.VISIBLE);
            }
            // With a credit total of zero the sum is shown undivided, avoiding division by zero.
            if (contadorCreditos != 0) {
                // Rounds half up at the configured scale; with decimals 4, 19 / 6 gives 3.1667.
                subjectsAverage = subjectsAverage.divide(BigDecimal.valueOf(contadorCreditos), decimals, BigDecimal.ROUND_HALF_UP);
            }
            calculo.setText("     " + subjectsAverage.toString());
            creditos.setText("     " + contadorCreditos);
        }
        scrollView.post(new Runnable() {
            @Override
            public void run() {

            }
        });
        // Plays on the results panel on every call, including calls where validation failed.
        YoYo.with(Techniques.Tada).duration(700L).playOn(rootView.findViewById(R.id.Mover));
    }

    /**
     * Parses all ten slots into creditValues and gradeValues, returning false on the first grade
     * above maxGrade.
     */
    public Boolean validateGrades() {
        Boolean validate = true;
        for (int i = 0; i < 10; i++) {
            try {
                // Integer.parseInt rejects decimals and blanks, so "3.5" or "" counts as 0
                // credits.
                creditValues[i] = Integer.parseInt(creditFields.get(creditKeyPrefix + i).getText()
                        .toString());
            } catch (NumberFormatException e) {
                creditValues[i] = 0;
            }
            try {
                // Read through the grade map under the accumulated-grade prefix; an empty or
                // non-numeric field becomes 0.
                gradeValues[i] = new BigDecimal(gradeFields.get(accumulatedKeyPrefix + i).getText
                        ().toString());
            } catch (NumberFormatException e) {
                gradeValues[i] = new BigDecimal("0");
            }
            // Compared as double against a float maximum; a grade equal to the maximum passes.
            if (gradeValues[i].doubleValue() > maxGrade) {
                validate = false;
                Toast.makeText(getActivity(), getString(R.string.NotaMayor) +
                        maxGrade, Toast.LENGTH_LONG).show();
                // Stops at the first offending slot, so later slots keep their values from the
                // previous call and only one toast appears.
                break;
            }
        }
        return validate;
    }

    /**
     * Each grade and credit field recalculates after every edit that leaves it non-empty.
     */
    public void setupTextWatchers() {
        for (int i = 0; i < 10; i++) {
            final int r = i;
            gradeFields.get(accumulatedKeyPrefix + i).addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    menu.collapse();
                    // Parsed separately from validateGrades only to flag this one field inline.
                    double grade = 0;
                    try {
                        grade = Double.parseDouble(s.toString());
                    } catch (NumberFormatException e) {
                        grade = 0;
                    }
                    // Sets an error on the field; recalculate still runs below and shows its own
                    // toast.
                    if (grade > maxGrade) {
                        gradeFields.get(accumulatedKeyPrefix + r).setError(getString(R.string
                                .NotaMayor2) + maxGrade);
                    }
                    // Clearing a field does not recalculate, so deleting a slot's text leaves the
                    // shown totals until another trigger.
                    if (s.length() > 0) {
                        recalculate();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            });
            // Credit fields only trigger recalculation; their values are parsed inside
            // validateGrades.
            creditFields.get(creditKeyPrefix + i).addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    menu.collapse();
                    if (s.length() > 0) {
                        recalculate();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            });
        }

    }

    /**
     * Sends one screen-view hit named "Semestres" through the application's tracker; the host
     * activity's Application must be the Analytics class or the cast fails.
     */
    public void trackScreen() {
        GoogleAnalytics.getInstance(getActivity()).newTracker("UA-00000000-0");
        Tracker t = ((Analytics) getActivity()
                .getApplication()).getTracker(
                Analytics.TrackerType.APP_TRACKER);
        t.setScreenName("Semestres");
        t.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Finds all slot views by fixed ids, loads stored state into them, then fills the maps and
     * attaches credit suggestions.
     */
    public void bindViews() {
        String[] values = getResources().getStringArray(R.array.CreditosArray);
        // One adapter over the CreditosArray resource is shared by all ten credit fields.
        ArrayAdapter<String> textadapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, values);
        semesterButtonArray[0] = (ImageButton) rootView.findViewById(R.id.Semestres0);
        semesterButtonArray[1] = (ImageButton) rootView.findViewById(R.id.Semestres1);
        semesterButtonArray[2] = (ImageButton) rootView.findViewById(R.id.Semestres2);
        semesterButtonArray[3] = (ImageButton) rootView.findViewById(R.id.Semestres3);
        semesterButtonArray[4] = (ImageButton) rootView.findViewById(R.id.Semestres4);
        semesterButtonArray[5] = (ImageButton) rootView.findViewById(R.id.Semestres5);
        semesterButtonArray[6] = (ImageButton) rootView.findViewById(R.id.Semestres6);
        semesterButtonArray[7] = (ImageButton) rootView.findViewById(R.id.Semestres7);
        semesterButtonArray[8] = (ImageButton) rootView.findViewById(R.id.Semestres8);
        semesterButtonArray[9] = (ImageButton) rootView.findViewById(R.id.Semestres9);
        closeButtonArray[0] = (ImageButton) rootView.findViewById(R.id.Cerrar0);
        closeButtonArray[1] = (ImageButton) rootView.findViewById(R.id.Cerrar1);
        closeButtonArray[2] = (ImageButton) rootView.findViewById(R.id.Cerrar2);
        closeButtonArray[3] = (ImageButton) rootView.findViewById(R.id.Cerrar3);
        closeButtonArray[4] = (ImageButton) rootView.findViewById(R.id.Cerrar4);
        closeButtonArray[5] = (ImageButton) rootView.findViewById(R.id.Cerrar5);
        closeButtonArray[6] = (ImageButton) rootView.findViewById(R.id.Cerrar6);
        closeButtonArray[7] = (ImageButton) rootView.findViewById(R.id.Cerrar7);
        closeButtonArray[8] = (ImageButton) rootView.findViewById(R.id.Cerrar8);
        closeButtonArray[9] = (ImageButton) rootView.findViewById(R.id.Cerrar9);
        creditInputArray[0] = (AutoCompleteTextView) rootView
                .findViewById(R.id.Credito0);
        creditInputArray[1] = (AutoCompleteTextView) rootView
                .findViewById(R.id.Credito1);
        creditInputArray[2] = (AutoCompleteTextView) rootView
                .findViewById(R.id.Credito2);
        creditInputArray[3] = (AutoCompleteTextView) rootView
                .findViewById(R.id.Credito3);
        creditInputArray[4] = (AutoCompleteTextView) rootView
                .findViewById(R.id.Credito4);
        creditInputArray[5] = (AutoCompleteTextView) rootView
                .findViewById(R.id.Credito5);
        creditInputArray[6] = (AutoCompleteTextView) rootView
                .findViewById(R.id.Credito6);
        creditInputArray[7] = (AutoCompleteTextView) rootView
                .findViewById(R.id.Credito7);
        creditInputArray[8] = (AutoCompleteTextView) rootView
                .findViewById(R.id.Credito8);
        creditInputArray[9] = (AutoCompleteTextView) rootView
                .findViewById(R.id.Credito9);
        gradeInputArray[0] = (EditText) rootView.findViewById(R.id.Acumu0);
        gradeInputArray[1] = (EditText) rootView.findViewById(R.id.Acumu1);
        gradeInputArray[2] = (EditText) rootView.findViewById(R.id.Acumu2);
        gradeInputArray[3] = (EditText) rootView.findViewById(R.id.Acumu3);
        gradeInputArray[4] = (EditText) rootView.findViewById(R.id.Acumu4);
        gradeInputArray[5] = (EditText) rootView.findViewById(R.id.Acumu5);
        gradeInputArray[6] = (EditText) rootView.findViewById(R.id.Acumu6);
        gradeInputArray[7] = (EditText) rootView.findViewById(R.id.Acumu7);
        gradeInputArray[8] = (EditText) rootView.findViewById(R.id.Acumu8);
        gradeInputArray[9] = (EditText) rootView.findViewById(R.id.Acumu9);
        cardArray[0] = (CardView) rootView.findViewById(R.id.Ln0);
        cardArray[1] = (CardView) rootView.findViewById(R.id.Ln1);
        cardArray[2] = (CardView) rootView.findViewById(R.id.Ln2);
        cardArray[3] = (CardView) rootView.findViewById(R.id.Ln3);
        cardArray[4] = (CardView) rootView.findViewById(R.id.Ln4);
        cardArray[5] = (CardView) rootView.findViewById(R.id.Ln5);
        cardArray[6] = (CardView) rootView.findViewById(R.id.Ln6);
        cardArray[7] = (CardView) rootView.findViewById(R.id.Ln7);
        cardArray[8] = (CardView) rootView.findViewById(R.id.Ln8);
        cardArray[9] = (CardView) rootView.findViewById(R.id.Ln9);
        agregar = (FloatingActionButton) rootView.findViewById(R.id.Agregar);
        guardar = (FloatingActionButton) rootView.findViewById(R.id.Guardar);
        calcular = (FloatingActionButton) rootView.findViewById(R.id.Calcular);
        scrollView = (ScrollView) rootView.findViewById(R.id.Scroll);
        mostrarResultados = (LinearLayout) rootView.findViewById(R.id.Mover);
        calculo = (EditText) rootView.findViewById(R.id.Calculo);
        creditos = (EditText) rootView.findViewById(R.id.Creditos);
        menu = (FloatingActionsMenu) rootView.findViewById(R.id.menu_fab);
        // Runs before the maps are filled and before the watchers exist, so it works on the arrays
        // and triggers no recalculation.
        loadState();
        for (int i = 0; i < 10; i++) {
            semesterButtons.put(semesterKeyPrefix + i, semesterButtonArray[i]);
            closeButtons.put(closeKeyPrefix + i, closeButtonArray[i]);
            creditFields.put(creditKeyPrefix + i, creditInputArray[i]);
            semesterCards.put(visibleKeyPrefix + i, cardArray[i]);
            gradeFields.put(accumulatedKeyPrefix + i, gradeInputArray[i]);
            // Suggestions appear after a single typed character.
            creditInputArray[i].setThreshold(1);
            creditInputArray[i].setAdapter(textadapter);
        }
    }

    /**
     * Restores field text, card visibility and the results panel from the store.
     */
    private void loadState() {
        int states = 0;
        store = new PreferenceStore(getContext());
        for (int i = 0; i < 10; i++) {
            creditInputArray[i].setText(store.getString(creditKeyPrefix + i));
            gradeInputArray[i].setText(store.getString(accumulatedKeyPrefix + i));
            // Only VISIBLE and GONE are handled; any other stored number leaves the card as the
            // layout defines it.
            switch (store.getInt(visibleKeyPrefix + i)) {
                case View.VISIBLE:
                    cardArray[i].setVisibility(View.VISIBLE);
                    break;
                case View.GONE:
                    cardArray[i].setVisibility(View.GONE);
                    states++;
                    break;
            }
            // The panel follows the value stored for the last slot, while showMessage turns true
            // if any slot stored VISIBLE; saveState writes the same value under all ten keys, so
            // these normally agree.
            switch (store.getInt("MensajeS" + i)) {
                case View.VISIBLE:
                    mostrarResultados.setVisibility(View.VISIBLE);
                    showMessage = true;
                    break;
                case View.GONE:
                    mostrarResultados.setVisibility(View.GONE);
                    break;
            }
        }
        // With every card hidden, fall back to showing the first three
        if (states == 10) {
            cardArray[0].setVisibility(View.VISIBLE);
            cardArray[1].setVisibility(View.VISIBLE);
            cardArray[2].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens a new PreferenceStore on each call and writes the ten credit strings, ten grade
     * strings, ten card visibilities and the panel visibility.
     */
    private void saveState() {
        store = new PreferenceStore(getContext());
        for (int i = 0; i < 10; i++) {
            store.putString(creditKeyPrefix + i, creditFields.get(creditKeyPrefix + i).getText().toString());
            store.putString(accumulatedKeyPrefix + i, gradeFields.get(accumulatedKeyPrefix + i).getText()
                    .toString());
            store.putInt(visibleKeyPrefix + i, semesterCards.get(visibleKeyPrefix + i).getVisibility());
            // The same panel visibility is written under ten keys, one per slot.
            store.putInt("MensajeS" + i, mostrarResultados.getVisibility());
        }
    }

    /**
     * Blanks stored data for slot i under ten keys per prefix, plus its accumulated grade.
     */
    public void clearSemester(int i) {
        store = new PreferenceStore(getContext());
        for (int j = 0; j < 10; j++) {
            // Keys join prefix, row j and slot i as text: j = 3, i = 7 gives "SNom37"; j = 1, i =
            // 2 gives "SNom12".
            store.putString(nameKeyPrefix + j+i, "");
            store.putString(noteKeyPrefix + j+i, "");
            store.putString(creditsKeyPrefix + j+i, "");
            store.putInt(rowKeyPrefix + j+i, View.GONE);
            store.putInt("SMensaje" + j+i, View.GONE);
        }
        // Clears both the stored grade and the field; setting empty text fires the watcher, but
        // empty text does not recalculate.
        store.putString(accumulatedKeyPrefix + i, "");
        gradeFields.get(accumulatedKeyPrefix + i).setText("");
    }

    /**
     * Persists state whenever the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveState();
    }

    /**
     * Confirmation for deleting one slot; "No" only dismisses.
     */
    public AlertDialog createDeleteDialog(final int slot) {
        AlertDialog.Builder borrar = new AlertDialog.Builder(
               getContext());
        borrar.setTitle(R.string.BorrarSemestre).setMessage(R.string.BorrarSemestreMsj)
                .setPositiveButton(R.string.afirmacion,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int id) {
                                // Hide first so the saveState below stores the card as GONE.
                                semesterCards.get(visibleKeyPrefix + slot)
                                        .setVisibility(View.GONE);
                                creditFields.get(creditKeyPrefix + slot).setText("");
                                gradeFields.get(accumulatedKeyPrefix + slot).setText("");
                                // Clears the slot's stored keys after the fields, which are
                                // emptied without recalculating.
                                clearSemester(slot);
                                // Persists the hidden card and emptied fields.
                                saveState();
                                // Runs last so the cleared slot adds 0 to both sums.
                                recalculate();
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        return borrar.create();
    }
}
