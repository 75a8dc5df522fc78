/*
 * Runs two Robolectric checks of PrintSettingsActivity's bank account rows. Saving with a bad IBAN
 * puts an error on the row's TextInputLayout and opens a confirmation dialog, and nothing is
 * written under BankAccountStore.PREF_KEY. After the IBAN is corrected it is stored and the screen
 * finishes. The second test saves two accounts through BankAccountStore before setup, then
 * recreates the activity to check that each row keeps its own bank name.
 */
package com.lanmerix.easycash.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import com.google.android.material.textfield.TextInputLayout;
import com.lanmerix.easycash.R;
import com.lanmerix.easycash.models.BankAccount;
import com.lanmerix.easycash.utils.BankAccountStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Saving the print settings flags an invalid IBAN on its row and stores a valid one. */
@RunWith(RobolectricTestRunner.class)
public class PrintSettingsIbanTest {

    @Test
    public void saveShowsIbanErrorThenStoresValidIban() {
        PrintSettingsActivity activity = Robolectric.buildActivity(PrintSettingsActivity.class).setup().get();
        ViewGroup rows = activity.findViewById(R.id.container_bank_accounts);
        // Even with nothing stored, the screen shows one empty row at index 0.
        View row = rows.getChildAt(0);
        EditText iban = row.findViewById(R.id.et_iban);
        // et_iban sits inside the TextInputLayout's inner frame, so the layout that carries the
        // error is two parents up.
        TextInputLayout ibanLayout = (TextInputLayout) iban.getParent().getParent();
        ((EditText) row.findViewById(R.id.et_bank_name)).setText("Test Bank");

        // A wrong check digit: the row shows the checksum error and a dialog asks before saving.
        iban.setText("GR16 0110 1250 0000 0001 2300 696");
        activity.findViewById(R.id.btn_save_print_settings).performClick();
        assertEquals(activity.getString(R.string.iban_error_checksum), String.valueOf(ibanLayout.getError()));
        Dialog warning = ShadowDialog.getLatestDialog();
        assertNotNull(warning);
        assertTrue(warning.isShowing());
        assertFalse(activity.isFinishing());
        // The null default means the key was never written, so nothing was saved while the warning
        // is showing.
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString(BankAccountStore.PREF_KEY, null));

        // Corrected, it saves without a question and the screen closes.
        warning.dismiss();
        iban.setText("GR16 0110 1250 0000 0001 2300 695");
        activity.findViewById(R.id.btn_save_print_settings).performClick();
        assertNull(ibanLayout.getError());
        assertTrue(activity.isFinishing());
        // Spaces are removed before comparing, so the check holds whether the IBAN is stored
        // grouped or not.
        assertEquals("GR1601101250000000012300695", BankAccountStore.load(activity).get(0).getIban().replace(" ", ""));
    }

    @Test
    public void recreateKeepsEachBankAccountRowOwnText() {
        // Built without setup(); the activity only serves as a Context for saving the accounts
        // before any onCreate runs.
        PrintSettingsActivity first = Robolectric.buildActivity(PrintSettingsActivity.class).get();
        BankAccountStore.save(first, Arrays.asList(new BankAccount("Bank A", "Shop", "GR1601101250000000012300695"),
                new BankAccount("Bank B", "Shop", "GR9601400010100002002000001")));
        // Every row repeats the same view ids, so this checks that the view state restored after
        // recreate does not give one row's text to another.
        PrintSettingsActivity activity = Robolectric.buildActivity(PrintSettingsActivity.class).setup().recreate().get();
        ViewGroup rows = activity.findViewById(R.id.container_bank_accounts);
        assertEquals(2, rows.getChildCount());
        assertEquals("Bank A", ((EditText) rows.getChildAt(0).findViewById(R.id.et_bank_name)).getText().toString());
        assertEquals("Bank B", ((EditText) rows.getChildAt(1).findViewById(R.id.et_bank_name)).getText().toString());
    }
}
