/*
 * Drives the payment-method screens under Robolectric, from SettingsActivity's payments tile to
 * PaymentMethodListActivity and then, through its add button, to PaymentMethodEditActivity. Each
 * next screen is built from the intent the previous one fired, through startNext. The edit screen
 * is first shown to refuse a save without a name, then filled for the "Mellon WebECR" behaviour,
 * whose settings block appears only after that pick. The saved row is read back on
 * ScreenTestSupport's database thread and its provider settings are parsed as JSON. The list and
 * BackendStandIn's payment-methods records are then polled until the new method appears.
 */
package com.lanmerix.easycash;

import static com.lanmerix.easycash.ScreenTestSupport.idle;
import static com.lanmerix.easycash.ScreenTestSupport.pick;
import static com.lanmerix.easycash.ScreenTestSupport.startNext;
import static com.lanmerix.easycash.ScreenTestSupport.texts;
import static com.lanmerix.easycash.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.lanmerix.easycash.activities.PaymentMethodEditActivity;
import com.lanmerix.easycash.activities.PaymentMethodListActivity;
import com.lanmerix.easycash.activities.SettingsActivity;
import com.lanmerix.easycash.models.PaymentMethod;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Job 5: a card-terminal payment method is saved with its behaviour and provider settings, and listed. */
@RunWith(RobolectricTestRunner.class)
public class PaymentMethodScreensTest {

    private ScreenTestSupport t;

    @Before
    public void setUp() throws Exception {
        // loggedInManager has to run before any screen opens, because it inserts the local MANAGER
        // user and logs that user in through SessionManager.
        t = new ScreenTestSupport().loggedInManager();
    }

    @After
    public void tearDown() {
        t.stop();
    }

    /**
     * Sets the text directly, with no key events, although text watchers on the field still see
     * the change.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void webEcrMethodSavedWithProviderConfigAndListed() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The tile click only records an intent; startNext then builds each screen from the intent
        // the app fired, so the list and edit screens get the exact extras that were sent.
        settings.findViewById(R.id.tile_payments).performClick();
        ActivityController<PaymentMethodListActivity> list = startNext(settings, PaymentMethodListActivity.class);
        list.get().findViewById(R.id.fab_add_payment_method).performClick();
        PaymentMethodEditActivity edit = startNext(list.get(), PaymentMethodEditActivity.class).get();

        // Without a name nothing is saved.
        edit.findViewById(R.id.save_button).performClick();
        // Runs the work posted on the main looper, so the name field's error is set before the
        // assertion reads it.
        idle();
        assertNotNull(((EditText) edit.findViewById(R.id.edit_text_name)).getError());
        // A screen that is not finishing shows the save was refused, not just delayed.
        assertFalse(edit.isFinishing());

        type(edit, R.id.edit_text_name, "Card Mellon");
        // The provider block must stay hidden under the default behaviour and show only after the
        // WebECR pick.
        assertEquals(View.GONE, edit.findViewById(R.id.mellon_settings_layout).getVisibility());
        pick(edit.findViewById(R.id.spinner_behavior), "Mellon WebECR");
        assertEquals(View.VISIBLE, edit.findViewById(R.id.mellon_settings_layout).getVisibility());
        pick(edit.findViewById(R.id.spinner_mydata_payment_code), "POS / e-POS");
        // mellon_bank_values and mellon_bank_entries are used as parallel arrays: the label picked
        // is the entry at the index of "NBG" in the values. The saved config must then hold the
        // value "NBG", not the label.
        String[] banks = edit.getResources().getStringArray(R.array.mellon_bank_values);
        pick(edit.findViewById(R.id.spinner_mellon_bank),
                edit.getResources().getStringArray(R.array.mellon_bank_entries)[java.util.Arrays.asList(banks).indexOf("NBG")]);
        type(edit, R.id.et_api_key, "key-123");
        type(edit, R.id.et_terminal_system_id, "SYS-9");
        type(edit, R.id.et_terminal_tid, "TID-42");
        // One click toggles the switch from its starting state, and the config check later expects
        // preload_enabled to be true.
        edit.findViewById(R.id.switch_preload_mode).performClick();
        type(edit, R.id.et_preload_expiration, "45");
        edit.findViewById(R.id.save_button).performClick();
        // The edit screen finishes after it saves, so polling for finishing makes sure the row
        // exists before the database read.
        waitFor("method saved", edit::isFinishing);

        List<PaymentMethod> all = t.db(() -> t.db.paymentMethodDao().getAll());
        // The last row that getAll returns is taken as the method just saved.
        PaymentMethod pm = all.get(all.size() - 1);
        assertEquals("Card Mellon", pm.getName());
        assertEquals("mellon", pm.getBehavior());
        // The "POS / e-POS" entry is expected to be stored as payment code "7".
        assertEquals("7", pm.getMydataPaymentCode());
        assertTrue(pm.isActive());
        // Provider settings are kept in one JSON string whose keys differ from the field ids; for
        // example, et_terminal_system_id is stored under terminal_id.
        JSONObject config = new JSONObject(pm.getProviderConfigJson());
        assertEquals("key-123", config.getString("api_key"));
        assertEquals("SYS-9", config.getString("terminal_id"));
        assertEquals("TID-42", config.getString("terminal_tid"));
        assertEquals("NBG", config.getString("mellon_bank"));
        assertTrue(config.getBoolean("preload_enabled"));
        assertEquals("45", config.getString("preload_expiration"));

        // Pausing and resuming the list screen runs its resume path again, after which the new
        // method is expected among the row texts.
        list.pause().resume();
        waitFor("method listed", () -> texts(list.get().findViewById(R.id.recycler_view_payment_methods)).contains("Card Mellon"));
        // The push to the server happens asynchronously, so the check polls instead of running
        // once.
        waitFor("method pushed", () -> t.server.records("payment-methods").stream()
                .anyMatch(p -> "Card Mellon".equals(p.get("name").getAsString())));
    }
}
