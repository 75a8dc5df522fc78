/*
 * Tests PaymentMethodEditActivity's WebECR Redeem and Load terminals buttons against EdpsStandIn,
 * and in one test against FintechIqStandIn. setUp starts the EDPS server, redirects its token and
 * API URLs, opens the add form and selects the "edps" behaviour, so every test begins on that
 * form. A test that needs another provider switches the spinner and the URL settings itself. A new
 * dialog is recognised by comparing ShadowDialog's latest dialog before and after a click. Saved
 * results are read back from the database as the method's provider config JSON.
 */
package com.lanmerix.easycash.activities;

import static com.lanmerix.easycash.SaleIntegrationSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.SaleIntegrationSetup;
import com.lanmerix.easycash.ScreenTestSupport;
import com.lanmerix.easycash.models.PaymentMethod;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import standin.edps.EdpsStandIn;
import standin.fintechiq.FintechIqStandIn;

/**
 * The WebECR buttons of PaymentMethodEditActivity against the EDPS stand-in: Redeem asks for the
 * code and fills the API key, Load terminals lists the key's terminals and the picked one fills the
 * terminal id and TID, which are saved; an unknown code is refused and leaves the key empty. For
 * FintechIQ the code is typed into the form and redeeming goes on to list the key's terminals.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentMethodWebEcrTest {

    private SaleIntegrationSetup setup;
    private EdpsStandIn edps;
    private PaymentMethodEditActivity edit;

    @Before
    public void setUp() throws Exception {
        setup = new SaleIntegrationSetup();
        // "edps-key" is what the pairing code redeems into; the assertions below compare against
        // this exact string.
        edps = EdpsStandIn.start("edps-key", 100_00);
        setup.providerUrls("edps_base_token_url_demo", edps.tokenUrl(), "edps_base_url_demo", edps.apiUrl());
        // As PaymentMethodListActivity's add button starts it.
        edit = Robolectric.buildActivity(PaymentMethodEditActivity.class,
                new Intent(setup.context, PaymentMethodEditActivity.class)).setup().get();
        // Maps the "edps" value to its spinner label through the shared index of the values and
        // entries arrays.
        String[] values = edit.getResources().getStringArray(R.array.payment_behavior_values);
        ScreenTestSupport.pick(edit.findViewById(R.id.spinner_behavior),
                edit.getResources().getStringArray(R.array.payment_behavior_entries)[Arrays.asList(values).indexOf("edps")]);
    }

    @After
    public void tearDown() {
        edps.stop();
        setup.stop();
    }

    /**
     * The generic findViewById infers EditText here, so an id of another view type fails with
     * ClassCastException at the call site.
     */
    private EditText field(int id) {
        return edit.findViewById(id);
    }

    /** Clicks Redeem, types the code into the dialog and confirms. */
    private void redeem(String code) {
        // Taken before the click so that the wait below only accepts a dialog this click opened.
        Dialog before = ShadowDialog.getLatestDialog();
        edit.findViewById(R.id.btn_redeem_api_key).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editTextIn(dialog.getWindow().getDecorView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Returns the first EditText found depth-first, or null when the tree has none.
     */
    private static EditText editTextIn(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = editTextIn(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void redeemedKeyAndPickedTerminalAreSaved() throws Exception {
        // The Redeem button must be visible for the edps behaviour.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btn_redeem_api_key).getVisibility());
        field(R.id.edit_text_name).setText("Κάρτα EDPS");
        redeem(edps.pairingCode());
        waitFor(() -> "edps-key".equals(field(R.id.et_api_key).getText().toString()));
        // The toast must name the key it filled in.
        assertEquals(edit.getString(R.string.msg_api_key_redeemed_fmt, "edps-key"), ShadowToast.getTextOfLatestToast());

        Dialog before = ShadowDialog.getLatestDialog();
        edit.findViewById(R.id.btn_load_terminals).performClick();
        // The wait holds until the terminal list dialog, which is not the earlier Redeem dialog,
        // is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The EDPS key has two terminals. Row 1 shows TID "80000002", and picking it must set the
        // system id to "T-2".
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("80000002", list.getAdapter().getItem(1));
        // A tap is simulated with both position and id equal to the row index 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        waitFor(() -> "T-2".equals(field(R.id.et_terminal_system_id).getText().toString()));
        assertEquals("80000002", field(R.id.et_terminal_tid).getText().toString());

        edit.findViewById(R.id.save_button).performClick();
        // Waiting for finish ensures the method is stored before it is queried by name.
        waitFor(edit::isFinishing);
        PaymentMethod pm = setup.onDb(() -> setup.db.paymentMethodDao().getByName("Κάρτα EDPS"));
        JSONObject config = new JSONObject(pm.getProviderConfigJson());
        assertEquals("edps", pm.getBehavior());
        assertEquals("edps-key", config.getString("api_key"));
        assertEquals("T-2", config.getString("terminal_id"));
        assertEquals("80000002", config.getString("terminal_tid"));
    }

    @Test
    public void fintechIqCodeIsRedeemedAndTheKeysTerminalsArePickedAndSaved() throws Exception {
        // Three serial numbers, each mapped to a TID. Picking row 2 later must yield "SN-3" and
        // "F0000003".
        FintechIqStandIn fintechiq = FintechIqStandIn.start("fq-key", 100_00,
                Map.of("SN-1", "F0000001", "SN-2", "F0000002", "SN-3", "F0000003"));
        // The finally block stops this server even when an assertion fails, because tearDown only
        // stops the EDPS server.
        try {
            // FintechIQ takes a single base URL setting instead of a token/API pair.
            setup.providerUrls("fintechiq_base_url_demo", fintechiq.baseUrl());
            String[] values = edit.getResources().getStringArray(R.array.payment_behavior_values);
            ScreenTestSupport.pick(edit.findViewById(R.id.spinner_behavior),
                    edit.getResources().getStringArray(R.array.payment_behavior_entries)[Arrays.asList(values).indexOf("fintechiq_webecr")]);
            field(R.id.edit_text_name).setText("Κάρτα FintechIQ");
            // This choice is what makes payment_type 0 in the stored config, as asserted at the
            // end.
            ScreenTestSupport.pick(edit.findViewById(R.id.spinner_mydata_payment_code), "POS / e-POS");
            // For FintechIQ the code goes into a form field instead of a Redeem dialog.
            field(R.id.et_api_key_code).setText(fintechiq.pairingCode());
            Dialog before = ShadowDialog.getLatestDialog();
            // Redeem fills the key and goes on to list its terminals, two a page.
            edit.findViewById(R.id.btn_redeem_api_key).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
            // The key is already filled in when the terminal list dialog appears.
            assertEquals("fq-key", field(R.id.et_api_key).getText().toString());
            ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            // Three terminals at two a page means both pages must be gathered for all three rows
            // to appear.
            assertEquals(3, list.getAdapter().getCount());
            list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
            waitFor(() -> "SN-3".equals(field(R.id.et_terminal_system_id).getText().toString()));
            assertEquals("F0000003", field(R.id.et_terminal_tid).getText().toString());

            edit.findViewById(R.id.save_button).performClick();
            waitFor(edit::isFinishing);
            JSONObject config = new JSONObject(setup.onDb(() -> setup.db.paymentMethodDao().getByName("Κάρτα FintechIQ")).getProviderConfigJson());
            assertEquals("fq-key", config.getString("api_key"));
            assertEquals("SN-3", config.getString("terminal_id"));
            // 0 is the stored value for the "POS / e-POS" myDATA payment code picked above.
            assertEquals(0, config.getInt("payment_type"));
        } finally {
            fintechiq.stop();
        }
    }

    @Test
    public void unknownCodeIsRefusedAndTerminalsNeedAKey() {
        // With no key yet, Load terminals answers at once with a toast; no wait is needed.
        edit.findViewById(R.id.btn_load_terminals).performClick();
        assertEquals(edit.getString(R.string.msg_get_api_key_first), ShadowToast.getTextOfLatestToast());

        redeem("no-such-code");
        // The EDPS server answers an unknown code with HTTP 404, and the form shows that status
        // through the failure format.
        String refused = edit.getString(R.string.msg_failure_fmt, "HTTP 404");
        // The refusal arrives asynchronously, so the test waits on the toast text.
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the key empty and the Redeem button enabled, so the user can try
        // again.
        assertEquals("", field(R.id.et_api_key).getText().toString());
        assertTrue(edit.findViewById(R.id.btn_redeem_api_key).isEnabled());
    }
}
