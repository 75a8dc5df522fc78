/*
 * Checks both customer lookups end to end against local servers. Each test registers a company,
 * commits the server's url() under the service's PREF_URL preference and only then builds the
 * service. The raw answer from callAadeService or callViesService then goes to the matching
 * parser. The registry test checks the parsed CompanyDetails, and that error records and SOAP
 * faults make parseResponse throw with the service's own text. The VIES test checks number
 * normalisation, an invalid result and a fault that surfaces as an IOException.
 */
package com.lanmerix.easycash.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.models.CompanyDetails;
import com.lanmerix.easycash.models.ViesCompanyDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import standin.aade.RegistryStandIn;
import standin.vies.ViesStandIn;

/** The registry and VIES answers the customer lookups rest on, and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class LookupServicesTest {

    /**
     * The Robolectric application, whose default SharedPreferences carry the server URLs the
     * lookup services are pointed at.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void registryAnswerGivesCompanyAndErrorAnswersThrow() throws Exception {
        RegistryStandIn aade = RegistryStandIn.start("reg-user", "reg-pass");
        try {
            aade.addCompany("123456783", "ΠΑΠΑΔΟΠΟΥΛΟΣ ΑΕ", "ΠΑΠΑΔΟΠΟΥΛΟΣ", "ΕΡΜΟΥ", "12", "10563", "ΑΘΗΝΑ",
                    "Α' ΑΘΗΝΩΝ", "ΥΠΗΡΕΣΙΕΣ ΕΣΤΙΑΤΟΡΙΟΥ");
            // Committed synchronously and before AfmLookupService is constructed, so the
            // preference is already in place whenever the service reads it.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(AfmLookupService.PREF_URL, aade.url()).commit();
            AfmLookupService service = new AfmLookupService(context);
            AfmResponseParser parser = new AfmResponseParser();

            // The main activity (kind 1) is the profession although a secondary one is listed first.
            CompanyDetails d = parser.parseResponse(service.callAadeService("reg-user", "reg-pass", "123456783"), "123456783");
            assertEquals("123456783", d.afm);
            assertEquals("ΠΑΠΑΔΟΠΟΥΛΟΣ ΑΕ", d.name);
            assertEquals("ΠΑΠΑΔΟΠΟΥΛΟΣ", d.commercialTitle);
            // Joins the four address fields with spaces so one assertion checks street, number,
            // postal code and city against the addCompany arguments, in that order.
            assertEquals("ΕΡΜΟΥ 12 10563 ΑΘΗΝΑ", d.street + " " + d.streetNumber + " " + d.postalCode + " " + d.city);
            assertEquals("ΥΠΗΡΕΣΙΕΣ ΕΣΤΙΑΤΟΡΙΟΥ", d.profession);
            assertEquals("Α' ΑΘΗΝΩΝ", d.taxAuthority);

            // Error records and SOAP faults throw with the service's description.
            assertThrows("Μη έγκυρα στοιχεία χρήστη (username / password)", parser,
                    service.callAadeService("reg-user", "wrong", "123456783"));
            // Only 123456783 was passed to addCompany, so asking for 000000000 gets the registry's
            // error record for an unknown number.
            assertThrows("Ο Α.Φ.Μ. για τον οποίο ζητούνται πληροφορίες δεν αντιστοιχεί σε επιτηδευματία", parser,
                    service.callAadeService("reg-user", "reg-pass", "000000000"));
            // A literal SOAP 1.2 fault that is never fetched, so the parser's fault branch is
            // tested without the server; the expected message is the Reason text.
            assertThrows("Invalid request", parser,
                    "<env:Envelope xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\"><env:Body><env:Fault>"
                            + "<env:Code><env:Value>env:Sender</env:Value></env:Code>"
                            + "<env:Reason><env:Text xml:lang=\"en\">Invalid request</env:Text></env:Reason>"
                            + "</env:Fault></env:Body></env:Envelope>");
        } finally {
            // Stopped in finally so a failed assertion does not leave the server holding its port
            // for later tests.
            aade.stop();
        }
    }

    @Test
    public void viesAnswerIsReadAndFaultThrows() throws Exception {
        ViesStandIn vies = ViesStandIn.start();
        try {
            // The address has an embedded newline, which the assertion at 83 expects to come
            // through parsing unchanged.
            vies.register("DE", "123456789", "Muster Handel GmbH", "Hauptstr. 5\n10115 Berlin");
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(ViesLookupService.PREF_URL, vies.url()).commit();
            ViesLookupService service = new ViesLookupService(context);
            ViesResponseParser parser = new ViesResponseParser();

            // Typed with its country prefix and separators, the number is sent bare.
            ViesCompanyDetails valid = parser.parseResponse(service.callViesService("de", "DE 123.456-789"));
            assertTrue(valid.isValid);
            assertEquals("DE", valid.countryCode);
            assertEquals("123456789", valid.vatNumber);
            assertEquals("Muster Handel GmbH", valid.name);
            assertEquals("Hauptstr. 5\n10115 Berlin", valid.address);

            // AT U99999999 was never registered, so the service answers normally with valid false
            // rather than a fault, and parseResponse returns details with isValid false.
            assertFalse(parser.parseResponse(service.callViesService("AT", "U99999999")).isValid);

            // An empty number makes the server send a fault; callViesService itself throws, before
            // any parser runs.
            try {
                service.callViesService("AT", "");
                fail("A VIES fault must throw");
            } catch (IOException e) {
                // The IOException message is the bare fault string INVALID_INPUT.
                assertEquals("INVALID_INPUT", e.getMessage());
            }
        } finally {
            vies.stop();
        }
    }

    /**
     * Passes only if parseResponse throws an Exception whose message equals message; fail throws
     * an AssertionError, which is not an Exception, so it escapes the catch and fails the test.
     */
    private static void assertThrows(String message, AfmResponseParser parser, String answer) {
        try {
            parser.parseResponse(answer, "123456783");
            fail("Expected the error answer to throw: " + message);
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
        }
    }
}
