package com.lanmerix.easycash.activities;

import static com.lanmerix.easycash.IntegrationsTestSupport.accept;
import static com.lanmerix.easycash.IntegrationsTestSupport.onDb;
import static com.lanmerix.easycash.IntegrationsTestSupport.waitForAlert;
import static com.lanmerix.easycash.IntegrationsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.models.Customer;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.services.AfmLookupService;
import com.lanmerix.easycash.services.DeepLService;
import com.lanmerix.easycash.services.ViesLookupService;
import com.lanmerix.standin.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.aade.RegistryStandIn;
import standin.deepl.DeepLStandIn;
import standin.vies.ViesStandIn;

/** The new-customer screen filled from the tax registry, from VIES, and translated through DeepL. */
@RunWith(RobolectricTestRunner.class)
public class CustomerLookupJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        // Saving pushes the customer, which first asks the backend for a user token.
        backend = BackendStandIn.start();
        // commit writes synchronously, so the URL is stored before any later step can read it,
        // unlike apply.
        prefs.edit().putString("backend_base_url", backend.baseUrl()).commit();
    }

    @After
    public void tearDown() {
        // Stops the backend started in setUp so its server does not outlive the test.
        backend.stop();
    }

    /**
     * setup() runs create, start and resume, so the returned activity has its views inflated and
     * accepts clicks.
     */
    private CustomerEditActivity openNewCustomer() {
        // As CustomerListActivity's add button opens it.
        return Robolectric.buildActivity(CustomerEditActivity.class,
                new Intent(context, CustomerEditActivity.class)).setup().get();
    }

    /**
     * Works for EditText and AutoCompleteTextView too, both being TextViews. An untouched field
     * gives "", which the waits below treat as "not filled yet".
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void afmLookupFillsTheCompanyFields() throws Exception {
        RegistryStandIn aade = RegistryStandIn.start("reg-user", "reg-pass");
        try {
            // The asserts below show where each value lands, in order: name, commercial title,
            // street, number, postal code, city, tax office, profession.
            aade.addCompany("123456783", "ΠΑΠΑΔΟΠΟΥΛΟΣ ΑΕ", "ΠΑΠΑΔΟΠΟΥΛΟΣ", "ΕΡΜΟΥ", "12", "10563", "ΑΘΗΝΑ",
                    "Α' ΑΘΗΝΩΝ", "ΥΠΗΡΕΣΙΕΣ ΕΣΤΙΑΤΟΡΙΟΥ");
            prefs.edit().putString("afm_search_username", "reg-user").putString("afm_search_password", "reg-pass")
                    .putString(AfmLookupService.PREF_URL, aade.url()).commit();
            CustomerEditActivity a = openNewCustomer();

            ((EditText) a.findViewById(R.id.edit_text_afm)).setText("123456783");
            // The answer arrives later, so the test polls for it instead of asserting right after
            // the click.
            a.findViewById(R.id.button_lookup_afm).performClick();

            // On a new customer the name field starts empty, so a non-empty name shows the answer
            // has been applied.
            waitUntil("the registry answer on screen", () -> !text(a, R.id.edit_text_name).isEmpty());
            assertEquals("ΠΑΠΑΔΟΠΟΥΛΟΣ ΑΕ", text(a, R.id.edit_text_name));
            assertEquals("ΠΑΠΑΔΟΠΟΥΛΟΣ", text(a, R.id.edit_text_commercial_title));
            assertEquals("ΕΡΜΟΥ", text(a, R.id.edit_text_street));
            assertEquals("12", text(a, R.id.edit_text_street_number));
            assertEquals("10563", text(a, R.id.edit_text_postal_code));
            assertEquals("ΑΘΗΝΑ", text(a, R.id.edit_text_city));
            assertEquals("ΥΠΗΡΕΣΙΕΣ ΕΣΤΙΑΤΟΡΙΟΥ", text(a, R.id.edit_text_profession));
            assertEquals("Α' ΑΘΗΝΩΝ", text(a, R.id.edit_text_tax_office));
            // The registry request must name the typed tax number in its afm_called_for element.
            assertTrue(aade.requests().get(0).contains("<ns3:afm_called_for>123456783</ns3:afm_called_for>"));
        } finally {
            aade.stop();
        }
    }

    @Test
    public void viesLookupFillsAnEuCustomer() throws Exception {
        ViesStandIn vies = ViesStandIn.start();
        try {
            // VIES answers give the address as lines: street and number, then postal code and city.
            vies.register("BE", "0123456749", "SA EXEMPLE BELGIQUE", "Rue de la Loi 16\n1000 Bruxelles");
            prefs.edit().putString(ViesLookupService.PREF_URL, vies.url()).commit();
            CustomerEditActivity a = openNewCustomer();

            AutoCompleteTextView country = a.findViewById(R.id.spinner_country);
            // The dropdown is shown and the main looper idled so its list exists before a row is
            // selected.
            country.showDropDown();
            shadowOf(Looper.getMainLooper()).idle();
            // The row index is looked up in the country_codes array, so the dropdown's rows must
            // follow that array's order for the pick to be BE.
            country.setListSelection(Arrays.asList(a.getResources().getStringArray(R.array.country_codes)).indexOf("BE"));
            country.performCompletion();
            // The displayed country name is kept because the screen writes it into the tax office
            // field for this customer, as asserted below.
            String belgium = country.getText().toString();
            ((EditText) a.findViewById(R.id.edit_text_afm)).setText("BE0123456749");
            a.findViewById(R.id.button_lookup_afm).performClick();

            waitUntil("the VIES answer on screen", () -> !text(a, R.id.edit_text_name).isEmpty());
            assertEquals("SA EXEMPLE BELGIQUE", text(a, R.id.edit_text_name));
            // Traced: "Rue de la Loi 16" gives street "Rue de la Loi" and number "16", and "1000
            // Bruxelles" gives postal code "1000" and city "Bruxelles".
            assertEquals("Rue de la Loi", text(a, R.id.edit_text_street));
            assertEquals("16", text(a, R.id.edit_text_street_number));
            assertEquals("1000", text(a, R.id.edit_text_postal_code));
            assertEquals("Bruxelles", text(a, R.id.edit_text_city));
            assertEquals(belgium, text(a, R.id.edit_text_tax_office));
            assertTrue(vies.requests().get(0).contains("<urn:countryCode>BE</urn:countryCode><urn:vatNumber>0123456749<"));
        } finally {
            vies.stop();
        }
    }

    @Test
    public void viesCityStartingWithAnUmlautIsKeptWhole() throws Exception {
        ViesStandIn vies = ViesStandIn.start();
        try {
            // The second address line starts its city with a non-ASCII letter. The asserts expect
            // postal code 88662 and the city with its leading Ü intact.
            vies.register("DE", "123456789", "BEISPIEL GMBH", "Marktplatz 1\n88662 Überlingen");
            prefs.edit().putString(ViesLookupService.PREF_URL, vies.url()).commit();
            CustomerEditActivity a = openNewCustomer();
            AutoCompleteTextView country = a.findViewById(R.id.spinner_country);
            country.showDropDown();
            shadowOf(Looper.getMainLooper()).idle();
            country.setListSelection(Arrays.asList(a.getResources().getStringArray(R.array.country_codes)).indexOf("DE"));
            country.performCompletion();
            ((EditText) a.findViewById(R.id.edit_text_afm)).setText("DE123456789");
            a.findViewById(R.id.button_lookup_afm).performClick();

            waitUntil("the VIES answer on screen", () -> !text(a, R.id.edit_text_name).isEmpty());
            assertEquals("88662", text(a, R.id.edit_text_postal_code));
            assertEquals("Überlingen", text(a, R.id.edit_text_city));
        } finally {
            vies.stop();
        }
    }

    @Test
    public void translationIsAcceptedAndSaved() throws Exception {
        // The screen sends the key it holds; the stand-in's account carries that key.
        DeepLStandIn deepl = DeepLStandIn.start("DEEPL_API_KEY_PLACEHOLDER");
        try {
            // Each glossary entry maps a source text to the exact English output the fields are
            // expected to hold.
            deepl.glossary("Καφενείο Ο Γιάννης", "Cafe O Giannis");
            deepl.glossary("Οδός Αθηνάς", "Athinas Street");
            deepl.glossary("Αθήνα", "Athens");
            prefs.edit().putString(DeepLService.PREF_URL, deepl.url()).commit();
            CustomerEditActivity a = openNewCustomer();

            ((EditText) a.findViewById(R.id.edit_text_name)).setText("Καφενείο Ο Γιάννης");
            ((EditText) a.findViewById(R.id.edit_text_street)).setText("Οδός Αθηνάς");
            ((EditText) a.findViewById(R.id.edit_text_city)).setText("Αθήνα");
            a.findViewById(R.id.button_transliterate).performClick();
            // The translation is offered in a dialog. The fields change only once the test accepts
            // it, which is why the asserts come after accept.
            accept(waitForAlert("the suggested translation"));

            assertEquals("Cafe O Giannis", text(a, R.id.edit_text_name));
            assertEquals("Athinas Street", text(a, R.id.edit_text_street));
            assertEquals("Athens", text(a, R.id.edit_text_city));
            assertEquals("EN-US", deepl.requests().get(0).get("target_lang").getAsString());

            a.findViewById(R.id.save_button).performClick();
            // Saving finishes the activity, so isFinishing marks the point where the save has gone
            // through.
            waitUntil("the saved customer", a::isFinishing);
            // The first row is taken as the customer this test just saved.
            Customer saved = onDb(() -> AppDatabase.getDatabase(context).customerDao().getAllCustomers().get(0));
            assertNotNull(saved);
            assertEquals("Cafe O Giannis", saved.name);
            assertEquals("Athinas Street", saved.street);
            assertEquals("Athens", saved.city);
        } finally {
            deepl.stop();
        }
    }
}
