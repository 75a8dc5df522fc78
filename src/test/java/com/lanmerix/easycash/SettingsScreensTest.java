/*
 * Opens SettingsActivity and checks its navigation in three steps. Each tile must fire an intent
 * for its screen. Each group button must place a SettingsPreferenceFragment in settings_container
 * and show that fragment's title in the toolbar. Every preference with an intent, across all
 * groups, must start an activity, and together they must cover exactly six screens. Two
 * preferences are changed along the way, and the test then checks them in default
 * SharedPreferences and in the device settings that BackendStandIn holds.
 */
package com.lanmerix.easycash;

import static com.lanmerix.easycash.ScreenTestSupport.idle;
import static com.lanmerix.easycash.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.google.gson.JsonObject;
import com.lanmerix.easycash.activities.CompanyInfoActivity;
import com.lanmerix.easycash.activities.DepartmentListActivity;
import com.lanmerix.easycash.activities.DocumentTypeListActivity;
import com.lanmerix.easycash.activities.EInvoicingSettingsActivity;
import com.lanmerix.easycash.activities.ItemsManagerActivity;
import com.lanmerix.easycash.activities.PaymentMethodListActivity;
import com.lanmerix.easycash.activities.PrintSettingsActivity;
import com.lanmerix.easycash.activities.PrinterSetupActivity;
import com.lanmerix.easycash.activities.SettingsActivity;
import com.lanmerix.easycash.activities.SmsSettingsActivity;
import com.lanmerix.easycash.activities.UserListActivity;
import com.lanmerix.easycash.activities.VehicleSettingsActivity;
import com.lanmerix.easycash.fragments.SettingsPreferenceFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Job 6: the settings screen opens every tile's screen, every group's preferences and their links; a change is kept and pushed. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private ScreenTestSupport t;

    @Before
    public void setUp() throws Exception {
        // A logged-in MANAGER is needed before SettingsActivity is built.
        t = new ScreenTestSupport().loggedInManager();
    }

    @After
    public void tearDown() {
        t.stop();
    }

    @Test
    public void tilesGroupsAndLinksOpenTheirScreensAndChangesAreStored() throws Exception {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();

        // tiles and tileScreens are parallel: index i pairs a tile with the activity its click
        // must start.
        int[] tiles = {R.id.tile_items, R.id.tile_departments, R.id.tile_documents, R.id.tile_payments, R.id.tile_printer};
        Class<?>[] tileScreens = {ItemsManagerActivity.class, DepartmentListActivity.class, DocumentTypeListActivity.class,
                PaymentMethodListActivity.class, PrinterSetupActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            settings.findViewById(tiles[i]).performClick();
            // getNextStartedActivity removes the intent from the queue, so each pass sees only the
            // intent of its own tile.
            assertEquals(tileScreens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }

        int[] groups = {R.id.btn_group_business, R.id.btn_group_receipt, R.id.btn_group_connectivity,
                R.id.btn_group_automations, R.id.btn_group_system, R.id.btn_group_advanced};
        // One key per group, in the same order as groups. Finding it shows that the right group's
        // preferences were loaded.
        String[] groupKeys = {"einvoicing_environment", "receipt_subtitle", "mydata_api_key", "transaction_limit",
                "pref_debug_logs_enabled", "pref_keep_screen_on"};
        // A set, so a screen linked from several groups counts once in the final comparison.
        Set<String> linked = new HashSet<>();
        for (int i = 0; i < groups.length; i++) {
            settings.findViewById(groups[i]).performClick();
            idle();
            SettingsPreferenceFragment group = (SettingsPreferenceFragment) settings.getSupportFragmentManager()
                    .findFragmentById(R.id.settings_container);
            assertNotNull(group.findPreference(groupKeys[i]));
            assertEquals(group.getTitle(), ((Toolbar) settings.findViewById(R.id.toolbar)).getTitle().toString());
            // Clicks each link and takes the next started intent. A link that starts nothing fails
            // with its title in the message.
            for (Preference link : links(group.getPreferenceScreen())) {
                link.performClick();
                Intent started = shadowOf(settings).getNextStartedActivity();
                assertNotNull(link.getTitle() + " opens nothing", started);
                linked.add(started.getComponent().getClassName());
            }
            // Only the last group, the advanced one, toggles pref_keep_screen_on; one click is
            // expected to leave it on.
            if (i == groups.length - 1) {
                ((SwitchPreferenceCompat) group.findPreference("pref_keep_screen_on")).performClick();
            }
            // Index 3 is the automations group, which holds transaction_limit. setText on an
            // EditTextPreference saves the value to its preferences.
            if (i == 3) {
                ((EditTextPreference) group.findPreference("transaction_limit")).setText("500");
            }
            // Back removes the group fragment before the next group button is clicked, and after
            // the last group it restores the main settings title checked below.
            settings.getOnBackPressedDispatcher().onBackPressed();
            idle();
        }
        Set<String> expectedLinks = new HashSet<>();
        for (Class<?> c : Arrays.asList(CompanyInfoActivity.class, EInvoicingSettingsActivity.class, UserListActivity.class,
                SmsSettingsActivity.class, PrintSettingsActivity.class, VehicleSettingsActivity.class)) {
            expectedLinks.add(c.getName());
        }
        assertEquals(expectedLinks, linked);
        assertEquals(settings.getString(R.string.action_settings), ((Toolbar) settings.findViewById(R.id.toolbar)).getTitle().toString());

        // Stored under the keys BaseActivity and SaleActivity read, and sent as the device's settings.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(t.ctx);
        assertTrue(prefs.getBoolean("pref_keep_screen_on", false));
        assertEquals("500", prefs.getString("transaction_limit", "0"));
        // The push is asynchronous. The device's settings JSON nests keep_screen_on under display
        // and transaction_limit under sale, and both must show the new values.
        waitFor("settings pushed", () -> {
            JsonObject s = t.server.device("lic-1").getAsJsonObject("settings");
            return s.has("display") && s.getAsJsonObject("display").get("keep_screen_on").getAsBoolean()
                    && s.has("sale") && "500".equals(s.getAsJsonObject("sale").get("transaction_limit").getAsString());
        });
    }

    /**
     * Recurses into nested PreferenceGroups and collects only non-group preferences that carry an
     * intent, so a group is never returned itself.
     */
    private static List<Preference> links(PreferenceGroup group) {
        List<Preference> out = new ArrayList<>();
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (p instanceof PreferenceGroup) out.addAll(links((PreferenceGroup) p));
            else if (p.getIntent() != null) out.add(p);
        }
        return out;
    }
}
