/*
 * Tests the entity form that opens a checklist's questions, after logging in before each test
 * through Flow.login, which saves the user and its checklists. start opens the form at a position
 * in the saved checklist list. The form shows only the pickers the checklist's guide names, clears
 * text that matches no entity, and on next opens QuestionListActivity for a result. That intent
 * carries a JSON object mapping each entity type id to the chosen entity id. The form reacts to
 * focus leaving a field and to the focused view, so type and next move the focus explicitly.
 */
package com.privevex.total.safetychecklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.privevex.total.safetychecklist.ui.activity.FormulaireEntitesActivity;
import com.privevex.total.safetychecklist.ui.activity.QuestionListActivity;
import com.privevex.total.safetychecklist.util.IntentUtil;
import com.privevex.total.safetychecklist.util.PreferencesUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import mobi.privevex.safetychecklist.R;

/** The entity form of a checklist. */
@RunWith(RobolectricTestRunner.class)
public class FormulaireEntitesTest {
    /**
     * The 13 entity pickers; assertVisiblePickers requires each one to be either VISIBLE or GONE.
     */
    private static final int[] PICKERS = {R.id.entite_chauffeur_btn, R.id.entite_client_btn,
            R.id.entite_conducteur_btn, R.id.entite_depot_btn, R.id.entite_remorque_btn,
            R.id.entite_site_client_btn, R.id.entite_tracteur_btn, R.id.entite_societe_transporteur_btn,
            R.id.entite_voiture_btn, R.id.entite_engin_btn, R.id.entite_eentreprise_btn,
            R.id.entite_equipement_btn, R.id.entite_chantier_btn};
    /**
     * Rebuilt by each call to start.
     */
    private FormulaireEntitesActivity form;

    @Before
    public void login() throws Exception {
        Flow.login("camille.martin@example.com", "Camille2024");
    }

    private void start(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FormulaireEntitesActivity.class)
                .putExtra(IntentUtil.EXTRA_KEY_AUDIT_ITEM_POSITION, position);
        form = Robolectric.buildActivity(FormulaireEntitesActivity.class, intent).setup().get();
    }

    /** Types text in a picker and moves the focus away, as the user leaves the field. */
    private TextView type(int picker, String text) {
        TextView view = form.findViewById(picker);
        view.requestFocus();
        view.setText(text);
        // Moving the focus to the next button makes the picker lose focus, which is when the form
        // checks the typed text.
        form.findViewById(R.id.formulaire_suivant_btn).requestFocus();
        return view;
    }

    private void assertVisiblePickers(int... visible) {
        for (int id : PICKERS) {
            boolean shown = false;
            for (int v : visible) shown |= v == id;
            // The resource entry name is the failure message, so a failure names the picker.
            assertEquals(form.getResources().getResourceEntryName(id), shown ? View.VISIBLE : View.GONE,
                    form.findViewById(id).getVisibility());
        }
    }

    /** Clicks next with a picker focused (Robolectric's getCurrentFocus is the shadow's); returns what it started for result, or null. */
    private ShadowActivity.IntentForResult next(int focused) {
        form.findViewById(focused).requestFocus();
        // requestFocus alone does not change what Robolectric reports as the current focus, so the
        // shadow's value is set to match.
        shadowOf(form).setCurrentFocus(form.findViewById(focused));
        form.findViewById(R.id.formulaire_suivant_btn).performClick();
        // Null means the form started nothing, that is, validation refused the click.
        return shadowOf(form).getNextStartedActivityForResult();
    }

    @Test
    public void picksEntitiesOfTheGuideThenOpensTheQuestions() throws Exception {
        start(0); // checklist 1, guide "1,9": chauffeur + (chauffeur, tracteur, remorque)
        assertVisiblePickers(R.id.entite_chauffeur_btn, R.id.entite_tracteur_btn, R.id.entite_remorque_btn);

        type(R.id.entite_chauffeur_btn, "Dupont Jean");
        // An unknown registration is cleared when the field loses focus.
        assertEquals("", type(R.id.entite_tracteur_btn, "XX-000-XX").getText().toString());
        // Lower case is accepted; this text resolves to entity 51, seen in the guide JSON below.
        type(R.id.entite_remorque_btn, "ab-123-cd");
        // The tracteur was cleared, so next starts nothing and shows the required-fields dialog
        // instead.
        assertNull(next(R.id.entite_chauffeur_btn));
        assertEquals(form.getString(R.string.all_fields_formulaire_required), Flow.dialog());
        ShadowDialog.getLatestDialog().dismiss();
        // With no view focused, the click path still validates and shows the same dialog.
        shadowOf(form).setCurrentFocus(null); // tapped again, with no view focused
        form.findViewById(R.id.formulaire_suivant_btn).performClick();
        assertEquals(form.getString(R.string.all_fields_formulaire_required), Flow.dialog());
        ShadowDialog.getLatestDialog().dismiss();

        type(R.id.entite_tracteur_btn, "LM-012-NP");
        ShadowActivity.IntentForResult started = next(R.id.entite_remorque_btn);
        assertEquals(131, started.requestCode);
        assertEquals(QuestionListActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.intent.getIntExtra(IntentUtil.EXTRA_KEY_AUDIT_ITEM_ID, 0));
        assertEquals(form.getTitle(), started.intent.getStringExtra(IntentUtil.EXTRA_KEY_AUDIT_ITEM_LABEL));
        JSONObject guide = new JSONObject(started.intent.getStringExtra(IntentUtil.EXTRA_KEY_GUIDE_ENTITE_JSON));
        // Chauffeur is named by both guide parts but appears once: keys are entity type ids (1, 7,
        // 5) and values are entity ids stored as strings.
        assertEquals(3, guide.length());
        assertEquals("11", guide.getString("1"));
        assertEquals("72", guide.getString("7"));
        assertEquals("51", guide.getString("5"));

        // Result code 132 for request 131 finishes the form.
        shadowOf(form).receiveResult(started.intent, 132, null);
        assertTrue(form.isFinishing());
    }

    @Test
    public void unknownEntityTypeIdsAreIgnored() throws Exception {
        // Replaces the saved checklists with one whose guide names type 99, for which no picker
        // exists.
        PreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).putString("checklist",
                "[{\"id\":2,\"libelle\":\"Audit dépôt\",\"image\":\"\",\"gudie_entitee\":\"4,99\"}]");
        start(0);
        assertVisiblePickers(R.id.entite_depot_btn);
        type(R.id.entite_depot_btn, "Dépôt de Rouen");
        ShadowActivity.IntentForResult started = next(R.id.entite_depot_btn);
        assertEquals(2, started.intent.getIntExtra(IntentUtil.EXTRA_KEY_AUDIT_ITEM_ID, 0));
        // Only the depot type shows up in the JSON, with the id of the entity matched by its
        // label.
        assertEquals("{\"4\":\"43\"}", started.intent.getStringExtra(IntentUtil.EXTRA_KEY_GUIDE_ENTITE_JSON));
    }

    @Test
    public void suggestionsOfOnePassAreNotChangedByTheNext() throws Exception {
        start(0);
        Filter filter = ((Filterable) ((AutoCompleteTextView) form.findViewById(R.id.entite_chauffeur_btn)).getAdapter()).getFilter();
        Method pass = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        pass.setAccessible(true);
        // performFiltering is protected, so it is called by reflection. The first result is kept,
        // and a second pass runs on the same filter.
        Object first = pass.invoke(filter, "dupont"); // still to be published when the user types on
        pass.invoke(filter, "xyz");
        Field values = first.getClass().getDeclaredField("values");
        values.setAccessible(true);
        // The first result must still hold only Dupont Jean after the "xyz" pass, so each pass
        // builds its own list.
        assertEquals("[EntiteData{entiteId=11, entiteLibelle=Dupont Jean}]", values.get(first).toString());
    }
}
