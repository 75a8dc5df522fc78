/*
 * Checks that items and departments made on their editors are stored, listed on their managers
 * and, for items, found and returned by the catalog. It also checks that the editors cope with a
 * missing row and a comma decimal. Both kinds are stored as Department rows, told apart by
 * isDepartment(), and are read back through t.db. Screens are reached from the settings tiles with
 * startNext. Lists are refreshed with pause().resume() and polled with waitFor until the rows
 * appear.
 */
package com.lanmerix.easycash;

import static com.lanmerix.easycash.ScreenTestSupport.startNext;
import static com.lanmerix.easycash.ScreenTestSupport.texts;
import static com.lanmerix.easycash.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;

import com.lanmerix.easycash.activities.DepartmentEditActivity;
import com.lanmerix.easycash.activities.DepartmentListActivity;
import com.lanmerix.easycash.activities.ItemEditorActivity;
import com.lanmerix.easycash.activities.ItemsCatalogActivity;
import com.lanmerix.easycash.activities.ItemsManagerActivity;
import com.lanmerix.easycash.activities.SettingsActivity;
import com.lanmerix.easycash.models.Department;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 1: items and departments are made on their editors, listed on their managers, found in the catalog. */
@RunWith(RobolectricTestRunner.class)
public class ItemsScreensTest {

    /**
     * A fresh manager harness for each test, giving every test its own database and server
     * records.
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
    public void itemCreatedInEditorIsListedAndFoundInCatalog() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.tile_items).performClick();
        ActivityController<ItemsManagerActivity> manager = startNext(settings, ItemsManagerActivity.class);
        manager.get().findViewById(R.id.fab_add_item).performClick();
        ItemEditorActivity editor = startNext(manager.get(), ItemEditorActivity.class).get();

        ((EditText) editor.findViewById(R.id.edit_text_name)).setText("Espresso Freddo");
        ((EditText) editor.findViewById(R.id.edit_text_barcode)).setText("5201234567890");
        ((EditText) editor.findViewById(R.id.edit_text_default_price)).setText("2.50");
        ((EditText) editor.findViewById(R.id.edit_text_group)).setText("Coffee");
        // Picks dropdown entry 1. The row is expected to hold category 2 and rate 13%, so adapter
        // position 1 maps to category 2.
        AutoCompleteTextView vat = editor.findViewById(R.id.spinner_vat_category);
        ScreenTestSupport.pick(vat, String.valueOf(vat.getAdapter().getItem(1)));
        editor.findViewById(R.id.save_button).performClick();
        waitFor("editor to finish", editor::isFinishing);

        // The editor returns the new row's id as the long extra saved_item_id, which is narrowed
        // to int for the DAO lookup.
        Department saved = t.db(() -> t.db.departmentDao().getById(
                (int) shadowOf(editor).getResultIntent().getLongExtra("saved_item_id", -1)));
        assertEquals("Espresso Freddo", saved.getName());
        // No label was typed, yet it equals the name, so the editor fills the label from the name.
        assertEquals("Espresso Freddo", saved.getLabel());
        assertEquals(2.5, saved.getDefaultPrice(), 0.001);
        assertEquals("2", saved.getVatCategory());
        assertEquals("13%", saved.getVatRate());
        // An item is a Department row with the department flag off.
        assertFalse(saved.isDepartment());

        manager.pause().resume();
        waitFor("item listed", () -> texts(manager.get().findViewById(R.id.rv_items_manager)).contains("Espresso Freddo"));

        ItemsCatalogActivity catalog = Robolectric.buildActivity(ItemsCatalogActivity.class).setup().get();
        waitFor("catalog loaded", () -> texts(catalog.findViewById(R.id.rv_items)).contains("Espresso Freddo"));
        SearchView search = catalog.findViewById(R.id.search_view);
        // A query that matches nothing hides the item. The digits 567890, the end of its barcode,
        // bring it back, so the search matches part of a barcode.
        search.setQuery("nothing like it", false);
        ScreenTestSupport.idle();
        assertFalse(texts(catalog.findViewById(R.id.rv_items)).contains("Espresso Freddo"));
        search.setQuery("567890", false);
        ScreenTestSupport.idle();
        android.view.View row = ScreenTestSupport.rowWithText(catalog.findViewById(R.id.rv_items), "Espresso Freddo");
        assertNotNull(row);
        // Clicking the row finishes the catalog with RESULT_OK and the row's id as the int extra
        // selected_department_id.
        row.performClick();
        waitFor("catalog to return", catalog::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(catalog).getResultCode());
        assertEquals(saved.getId(), shadowOf(catalog).getResultIntent().getIntExtra("selected_department_id", -1));
    }

    @Test
    public void departmentCreatedInEditorIsListedAndPushed() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.tile_departments).performClick();
        ActivityController<DepartmentListActivity> list = startNext(settings, DepartmentListActivity.class);
        list.get().findViewById(R.id.fab_add_department).performClick();
        DepartmentEditActivity editor = startNext(list.get(), DepartmentEditActivity.class).get();

        ((EditText) editor.findViewById(R.id.edit_text_name)).setText("Bakery");
        ((EditText) editor.findViewById(R.id.edit_text_label)).setText("BAKERY");
        ((EditText) editor.findViewById(R.id.edit_text_default_price)).setText("1.20");
        editor.findViewById(R.id.save_button).performClick();
        waitFor("editor to finish", editor::isFinishing);

        // get(0) is the row this test just made, since the harness starts each test with its own
        // database.
        Department saved = t.db(() -> t.db.departmentDao().getAll().get(0));
        assertEquals("BAKERY", saved.getLabel());
        assertEquals(1.2, saved.getDefaultPrice(), 0.001);
        // No VAT was picked, and the row is expected to hold category 1.
        assertEquals("1", saved.getVatCategory());
        assertTrue(saved.isDepartment());
        list.pause().resume();
        waitFor("department listed", () -> texts(list.get().findViewById(R.id.recycler_view_departments)).contains("Bakery"));
        // The push reaches the backend stand-in with the manager's token.
        waitFor("department pushed", () -> t.server.records("products").stream()
                .anyMatch(p -> "Bakery".equals(p.get("name").getAsString())));
    }

    @Test
    public void savingAnEditedDepartmentWithNoStoredRowDoesNotCrash() throws Exception {
        // As the list's edit button opens it, for an id that no longer has a row.
        DepartmentEditActivity editor = Robolectric.buildActivity(DepartmentEditActivity.class,
                new Intent(t.ctx, DepartmentEditActivity.class).putExtra("department_id", 99)).setup().get();
        ((EditText) editor.findViewById(R.id.edit_text_name)).setText("Bakery");
        ((EditText) editor.findViewById(R.id.edit_text_label)).setText("BAKERY");
        // Extra department_id 99 has no stored row, yet the save must not crash.
        editor.findViewById(R.id.save_button).performClick();
        ScreenTestSupport.idle();
        // The editor stays open and the table stays empty, so the save neither finished nor
        // inserted a new row in place of the missing one.
        assertFalse(editor.isFinishing());
        assertTrue(t.db(() -> t.db.departmentDao().getAll()).isEmpty());
    }

    @Test
    public void itemPriceWithDecimalCommaIsSaved() throws Exception {
        ItemEditorActivity editor = Robolectric.buildActivity(ItemEditorActivity.class).setup().get();
        ((EditText) editor.findViewById(R.id.edit_text_name)).setText("Cappuccino");
        ((EditText) editor.findViewById(R.id.edit_text_default_price)).setText("3,40");
        // The price is typed as 3,40 and must be stored as 3.4, so a comma is read as the decimal
        // separator.
        editor.findViewById(R.id.save_button).performClick();
        waitFor("editor to finish", editor::isFinishing);
        Department saved = t.db(() -> t.db.departmentDao().getById(
                (int) shadowOf(editor).getResultIntent().getLongExtra("saved_item_id", -1)));
        assertEquals(3.4, saved.getDefaultPrice(), 0.001);
    }
}
