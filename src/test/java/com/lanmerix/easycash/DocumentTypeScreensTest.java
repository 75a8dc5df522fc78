/*
 * Checks that a document series is made through the settings tile, the list and the template
 * wizard, and that the edit form refuses incomplete input and a bad next number. Database reads
 * and seeding go through t.db. Asynchronous outcomes (the wizard finishing, the list refresh, the
 * server push and the remote id written back) are polled with waitFor. Pausing and resuming the
 * list's controller after the wizard closes makes the list show the new row.
 */
package com.lanmerix.easycash;

import static com.lanmerix.easycash.ScreenTestSupport.idle;
import static com.lanmerix.easycash.ScreenTestSupport.startNext;
import static com.lanmerix.easycash.ScreenTestSupport.texts;
import static com.lanmerix.easycash.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.easycash.activities.DocumentTypeEditActivity;
import com.lanmerix.easycash.activities.DocumentTypeListActivity;
import com.lanmerix.easycash.activities.DocumentTypeWizardActivity;
import com.lanmerix.easycash.activities.SettingsActivity;
import com.lanmerix.easycash.logic.document.template.DocumentTypeTemplate;
import com.lanmerix.easycash.logic.document.template.DocumentTypeTemplateRegistry;
import com.lanmerix.easycash.models.DocumentType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 4: a document series is made through the wizard from a template and listed; the form's checks. */
@RunWith(RobolectricTestRunner.class)
public class DocumentTypeScreensTest {

    /**
     * A fresh manager harness for each test, so every test starts with its own database and server
     * state.
     */
    private ScreenTestSupport t;

    @Before
    public void setUp() throws Exception {
        t = new ScreenTestSupport().loggedInManager();
    }

    @After
    public void tearDown() {
        t.stop();
    }

    @Test
    public void seriesCreatedFromTemplateIsListed() throws Exception {
        // Takes the first registered template; the test needs only that getAll() returns at least
        // one.
        DocumentTypeTemplate template = DocumentTypeTemplateRegistry.getAll().get(0);
        // A first series of the same document type, which the new one must leave as it is.
        t.db(() -> t.db.documentTypeDao().insert(new DocumentType(template.primaryCode, "Old", false, false,
                "OLD", 3, "NONE", "E3_561_001", true)));
        // Each screen is reached by a tile or FAB click and taken with startNext, so the
        // navigation intents are tested along with the forms.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.tile_documents).performClick();
        ActivityController<DocumentTypeListActivity> list = startNext(settings, DocumentTypeListActivity.class);
        list.get().findViewById(R.id.fab_add_document_type).performClick();
        DocumentTypeWizardActivity wizard = startNext(list.get(), DocumentTypeWizardActivity.class).get();

        RecyclerView templates = wizard.findViewById(R.id.recycler_view_templates);
        // Picks the template by its display name. idle lets the click fill the form before the
        // series and next number are overwritten.
        ScreenTestSupport.rowWithText(templates, template.displayName).performClick();
        idle();
        ((EditText) wizard.findViewById(R.id.edit_text_default_series)).setText("TST");
        ((EditText) wizard.findViewById(R.id.edit_text_next_number)).setText("7");
        wizard.findViewById(R.id.save_button).performClick();
        waitFor("wizard to finish", wizard::isFinishing);

        // Index 1 is the new series because the seeded one was inserted first; this and the later
        // OLD check rely on getAllList keeping that order.
        DocumentType saved = t.db(() -> t.db.documentTypeDao().getAllList()).get(1);
        assertEquals(template.displayName, saved.name);
        assertEquals("TST", saved.defaultSeries);
        assertEquals(7, saved.nextNumber);
        assertEquals(template.isRetailInvoice, saved.isRetailInvoice);
        assertTrue(saved.isActive);

        // Pause and resume make the list reload. The expected row is built with fmt_name_code from
        // the saved name and code.
        list.pause().resume();
        String row = wizard.getString(R.string.fmt_name_code, saved.name, saved.code);
        waitFor("series listed", () -> texts(list.get().findViewById(R.id.recycler_view_document_types)).contains(row));
        // Found once any document-types record on the server has default_series TST.
        waitFor("series pushed", () -> t.server.records("document-types").stream()
                .anyMatch(d -> "TST".equals(d.get("default_series").getAsString())));
        // The lambda cannot throw checked exceptions, so t.db's exception is wrapped. The wait
        // ends once the server's id has been stored on the local row.
        waitFor("remote id kept", () -> {
            try {
                return t.db(() -> t.db.documentTypeDao().getById(saved.id)).remoteId != null;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The seeded series is left as it was: still two rows, OLD first, with no remote id.
        List<DocumentType> all = t.db(() -> t.db.documentTypeDao().getAllList());
        assertEquals(2, all.size());
        assertEquals("OLD", all.get(0).defaultSeries);
        assertEquals(null, all.get(0).remoteId);
    }

    @Test
    public void editFormRefusesIncompleteOrBadInput() throws Exception {
        DocumentTypeEditActivity edit = Robolectric.buildActivity(DocumentTypeEditActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.edit_text_name)).setText("Receipt");
        ((EditText) edit.findViewById(R.id.edit_text_default_series)).setText("A");
        // No document code chosen.
        edit.findViewById(R.id.save_button).performClick();
        // A name and a series alone, with no code chosen, give msg_fields_required.
        idle();
        assertEquals(edit.getString(R.string.msg_fields_required), ShadowToast.getTextOfLatestToast());

        android.widget.AutoCompleteTextView code = edit.findViewById(R.id.spinner_code);
        // The second try picks the first code but types 12x as the next number; this gives
        // msg_invalid_next_number, keeps the screen open and leaves the table empty.
        ScreenTestSupport.pick(code, String.valueOf(code.getAdapter().getItem(0)));
        ((EditText) edit.findViewById(R.id.edit_text_next_number)).setText("12x");
        edit.findViewById(R.id.save_button).performClick();
        idle();
        assertEquals(edit.getString(R.string.msg_invalid_next_number), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        List<DocumentType> all = t.db(() -> t.db.documentTypeDao().getAllList());
        assertTrue(all.isEmpty());
    }

    @Test
    public void codePickedFromAFilteredListNamesTheNewSeries() throws Exception {
        DocumentTypeEditActivity edit = Robolectric.buildActivity(DocumentTypeEditActivity.class).setup().get();
        android.widget.AutoCompleteTextView code = edit.findViewById(R.id.spinner_code);
        // Typed text filters the code dropdown. The wait checks that fewer entries remain than the
        // full aade_doc_type_entries array holds.
        code.setText("Τιμολόγιο");
        waitFor("the list filtered", () -> code.getAdapter().getCount() < edit.getResources()
                .getStringArray(R.array.aade_doc_type_entries).length);
        // Picking the full entry text is expected to save code 1.1, use the entry as the series
        // name and leave isRetailInvoice false.
        ScreenTestSupport.pick(code, "Τιμολόγιο Πώλησης");
        ((EditText) edit.findViewById(R.id.edit_text_default_series)).setText("TP");
        edit.findViewById(R.id.save_button).performClick();
        waitFor("form to finish", edit::isFinishing);

        DocumentType saved = t.db(() -> t.db.documentTypeDao().getAllList()).get(0);
        assertEquals("1.1", saved.code);
        assertEquals("Τιμολόγιο Πώλησης", saved.name);
        assertFalse(saved.isRetailInvoice);
    }
}
