/*
 * Drives PaymentMethodEditActivity under Robolectric for the ePay and Mellon behaviours in turn,
 * using the same steps for each. setUp starts EpayStandIn and MellonStandIn and points the
 * provider URL settings at them; tearDown stops both servers and then the setup. Each pass of
 * addWithRedeemedKeyAndTerminal picks the behaviour, redeems the code through the Redeem dialog
 * and picks the last row of the terminal list dialog. It then saves and reads the method back by
 * name, so the test only checks the three stored config fields.
 */
package com.lanmerix.easycash.activities;

import static com.lanmerix.easycash.SaleIntegrationSetup.waitFor;
import static org.junit.Assert.assertEquals;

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

import standin.epay.EpayStandIn;
import standin.mellon.MellonStandIn;

/**
 * The WebECR buttons of PaymentMethodEditActivity for ePay and Mellon, as PaymentMethodWebEcrTest
 * does for EDPS: Redeem trades the stand-in's code for its API key, Load terminals lists the key's
 * terminals, and the picked one fills the terminal id and TID, which are saved with the method.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentMethodEpayMellonWebEcrTest {

    private SaleIntegrationSetup setup;
    private EpayStandIn epay;
    private MellonStandIn mellon;

    @Before
    public void setUp() throws Exception {
        setup = new SaleIntegrationSetup();
        epay = EpayStandIn.start("epay-key", 100_00);
        // Mellon is asked for three terminals, so its list dialog must show three rows; the ePay
        // pass expects two without calling terminals(...).
        mellon = MellonStandIn.start("mellon-key", 100_00).terminals(3);
        // The arguments are pairs of a setting name and a URL. Both the token URL and the API URL
        // of each provider are redirected, so redeeming and terminal loading both reach the
        // servers started above.
        setup.providerUrls("epay_base_token_url_demo", epay.tokenUrl(), "epay_base_url_demo", epay.apiUrl(),
                "mellon_base_token_url_demo", mellon.tokenUrl(), "mellon_base_url_demo", mellon.apiUrl());
    }

    @After
    public void tearDown() {
        // The servers are stopped in the reverse of their start order, and the setup last.
        mellon.stop();
        epay.stop();
        setup.stop();
    }

    @Test
    public void redeemedKeyAndPickedTerminalAreSavedForEpayAndMellon() throws Exception {
        // With 2 ePay terminals the last row is index 1, which must carry id "E-2" and TID
        // "70000002". The names differ per pass because the saved method is looked up again by
        // name.
        JSONObject config = addWithRedeemedKeyAndTerminal("epay", "Κάρτα ePay", epay.pairingCode(), "epay-key", 2, "E-2", "70000002");
        assertEquals("epay-key", config.getString("api_key"));
        assertEquals("E-2", config.getString("terminal_id"));
        assertEquals("70000002", config.getString("terminal_tid"));

        config = addWithRedeemedKeyAndTerminal("mellon", "Κάρτα Mellon", mellon.pairingCode(), "mellon-key", 3, "M-3", "90000003");
        assertEquals("mellon-key", config.getString("api_key"));
        assertEquals("M-3", config.getString("terminal_id"));
        assertEquals("90000003", config.getString("terminal_tid"));
    }

    /**
     * Opens the form as PaymentMethodListActivity's add button does, picks the behaviour, redeems
     * the code, loads the terminals, picks the last, saves and returns the stored config.
     */
    private JSONObject addWithRedeemedKeyAndTerminal(String behavior, String name, String code, String key,
                                                     int terminals, String terminalId, String tid) throws Exception {
        // The Intent carries no extras, which is how the add button starts the form.
        PaymentMethodEditActivity edit = Robolectric.buildActivity(PaymentMethodEditActivity.class,
                new Intent(setup.context, PaymentMethodEditActivity.class)).setup().get();
        // The spinner shows entries, but behaviours are values. The index of the behaviour in
        // values selects the label at the same index in entries, so both arrays must keep the same
        // order.
        String[] values = edit.getResources().getStringArray(R.array.payment_behavior_values);
        ScreenTestSupport.pick(edit.findViewById(R.id.spinner_behavior),
                edit.getResources().getStringArray(R.array.payment_behavior_entries)[Arrays.asList(values).indexOf(behavior)]);
        // The Redeem button must be visible for the chosen behaviour before it is clicked.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btn_redeem_api_key).getVisibility());
        ((EditText) edit.findViewById(R.id.edit_text_name)).setText(name);
        EditText apiKey = edit.findViewById(R.id.et_api_key);

        // The code goes into the first EditText of the new dialog and the positive button confirms
        // it. The key is filled in asynchronously, hence the waitFor on the key field.
        AlertDialog dialog = clickForDialog(edit, R.id.btn_redeem_api_key);
        editTextIn(dialog.getWindow().getDecorView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> key.equals(apiKey.getText().toString()));
        // The toast is formatted with the redeemed key, so a wrong key also fails this check.
        assertEquals(edit.getString(R.string.msg_api_key_redeemed_fmt, key), ShadowToast.getTextOfLatestToast());

        // Each list item is a TID; index terminals - 1 is the last row, e.g. index 2 for Mellon's
        // three.
        ListView list = clickForDialog(edit, R.id.btn_load_terminals).getListView();
        assertEquals(terminals, list.getAdapter().getCount());
        assertEquals(tid, list.getAdapter().getItem(terminals - 1));
        // A tap is simulated with both position and id set to the row index.
        list.performItemClick(list.getAdapter().getView(terminals - 1, null, list), terminals - 1, terminals - 1);
        EditText systemId = edit.findViewById(R.id.et_terminal_system_id);
        // The pick fills the fields asynchronously, so the test waits on the system id before it
        // reads the TID.
        waitFor(() -> terminalId.equals(systemId.getText().toString()));
        assertEquals(tid, ((EditText) edit.findViewById(R.id.et_terminal_tid)).getText().toString());

        edit.findViewById(R.id.save_button).performClick();
        // Saving finishes the activity once the method is stored; waiting for that ensures the
        // lookup by name finds the row.
        waitFor(edit::isFinishing);
        PaymentMethod pm = setup.onDb(() -> setup.db.paymentMethodDao().getByName(name));
        assertEquals(behavior, pm.getBehavior());
        return new JSONObject(pm.getProviderConfigJson());
    }

    /**
     * Takes the latest dialog before the click, so an older dialog that is still showing, such as
     * Redeem's, is not mistaken for the new one. It waits until a different dialog is showing and
     * casts it to AlertDialog.
     */
    private static AlertDialog clickForDialog(PaymentMethodEditActivity edit, int button) {
        Dialog before = ShadowDialog.getLatestDialog();
        edit.findViewById(button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search over the view tree that returns the first EditText in child order, or
     * null if there is none; callers use the result directly, so null would surface as a
     * NullPointerException.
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
}
