/*
 * Runs the company screen's AFM lookup twice against a RegistryStandIn. The lookup takes its
 * credentials and address from default shared preferences, so the test rewrites the password
 * between two button clicks. A wrong password must end in an error dialog with the fields left as
 * they were. The right one must fill every company field from the registry's record. Each outcome
 * is awaited with a bounded waitFor, because the answer arrives off the main thread.
 */
package com.lanmerix.easycash;

import static com.lanmerix.easycash.ScreenTestSupport.idle;
import static com.lanmerix.easycash.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.activities.CompanyInfoActivity;
import com.lanmerix.easycash.repositories.SyncRepository;
import com.lanmerix.easycash.services.AfmLookupService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.aade.RegistryStandIn;

/** The company screen's AFM lookup fills the company fields from the tax registry. */
@RunWith(RobolectricTestRunner.class)
public class CompanyAfmLookupTest {

    private ScreenTestSupport t;
    private RegistryStandIn aade;

    @Before
    public void setUp() throws Exception {
        t = new ScreenTestSupport().loggedInManager();
        // Started after the screen support. The password given here is the one the second attempt
        // writes, so only that attempt succeeds.
        aade = RegistryStandIn.start("reg-user", "reg-pass");
    }

    @After
    public void tearDown() {
        aade.stop();
        t.stop();
    }

    /**
     * A wrong id, or a view that is not a TextView, throws an exception rather than failing an
     * assertion.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void afmLookupFillsTheCompanyFields() throws Exception {
        // The screen shows the licensed store's AFM (company_vat_number, 094259216).
        aade.addCompany("094259216", "ΚΑΦΕΚΟΠΤΕΙΟ ΑΕ", "ΚΑΦΕΚΟΠΤΕΙΟ", "ΑΘΗΝΑΣ", "30", "10551", "ΑΘΗΝΑ",
                "Γ' ΑΘΗΝΩΝ", "ΛΙΑΝΙΚΟ ΕΜΠΟΡΙΟ ΚΑΦΕ");
        // A wrong password makes the first lookup fail; PREF_URL points the lookup at the registry
        // started in setUp.
        PreferenceManager.getDefaultSharedPreferences(t.ctx).edit()
                .putString("afm_search_username", "reg-user").putString("afm_search_password", "wrong")
                .putString(AfmLookupService.PREF_URL, aade.url()).commit();
        CompanyInfoActivity a = Robolectric.buildActivity(CompanyInfoActivity.class,
                new Intent(t.ctx, CompanyInfoActivity.class)).setup().get();
        // The screen reloads its fields once the configuration pull ends; let it end first.
        SyncRepository.getExecutor().submit(() -> null).get();
        // Runs the main-thread work posted by the finished pull, so the asserts read the reloaded
        // fields.
        idle();
        assertEquals("094259216", text(a, R.id.edit_text_vat_number));
        assertEquals("Test Store", text(a, R.id.edit_text_company_name));

        // Refused credentials: the registry's message in an error dialog, the fields untouched.
        a.findViewById(R.id.button_lookup_afm).performClick();
        // The null checks come first. While no dialog or message view exists yet, the condition
        // returns false and the wait retries instead of throwing.
        waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && text(ShadowDialog.getLatestDialog(), android.R.id.message).contains("username / password"));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("Test Store", text(a, R.id.edit_text_company_name));

        PreferenceManager.getDefaultSharedPreferences(t.ctx).edit()
                .putString("afm_search_password", "reg-pass").commit();
        a.findViewById(R.id.button_lookup_afm).performClick();
        // The name leaving Test Store shows the answer was applied; the remaining fields are then
        // read without waiting again.
        waitFor("the registry answer on screen", () -> !"Test Store".equals(text(a, R.id.edit_text_company_name)));
        assertEquals("ΚΑΦΕΚΟΠΤΕΙΟ ΑΕ", text(a, R.id.edit_text_company_name));
        assertEquals("ΑΘΗΝΑΣ", text(a, R.id.edit_text_street));
        assertEquals("30", text(a, R.id.edit_text_street_number));
        assertEquals("10551", text(a, R.id.edit_text_postal_code));
        assertEquals("ΑΘΗΝΑ", text(a, R.id.edit_text_city));
        assertEquals("Γ' ΑΘΗΝΩΝ", text(a, R.id.edit_text_tax_office));
        assertEquals("ΛΙΑΝΙΚΟ ΕΜΠΟΡΙΟ ΚΑΦΕ", text(a, R.id.edit_text_profession));
        // Index 1 is the registry's second request, the one sent by the second click; it must name
        // the AFM taken from the screen.
        assertTrue(aade.requests().get(1).contains("<ns3:afm_called_for>094259216</ns3:afm_called_for>"));
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
