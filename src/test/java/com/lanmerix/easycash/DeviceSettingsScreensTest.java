/*
 * Drives the device and settings screens under Robolectric as a logged-in manager, fills their
 * views and checks what each save leaves behind. The results are read from the default shared
 * preferences, from BankAccountStore and from the server's device record and request log. Saves
 * that finish on the main thread are settled with idle(). Pushes and configuration pulls that run
 * elsewhere are polled with waitFor or awaited through awaitConfigurationPull. tearDown clears the
 * scanner's static frame source before stopping the harness, so a camera set in one test does not
 * reach the next.
 */
package com.lanmerix.easycash;

import static com.lanmerix.easycash.ScreenTestSupport.idle;
import static com.lanmerix.easycash.ScreenTestSupport.startNext;
import static com.lanmerix.easycash.ScreenTestSupport.texts;
import static com.lanmerix.easycash.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.google.gson.JsonArray;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.lanmerix.easycash.activities.BarcodeScannerActivity;
import com.lanmerix.easycash.activities.BluetoothDeviceListActivity;
import com.lanmerix.easycash.activities.CompanyInfoActivity;
import com.lanmerix.easycash.activities.EInvoicingSettingsActivity;
import com.lanmerix.easycash.activities.PrintSettingsActivity;
import com.lanmerix.easycash.activities.PrinterSetupActivity;
import com.lanmerix.easycash.activities.SmsSettingsActivity;
import com.lanmerix.easycash.activities.VehicleSettingsActivity;
import com.lanmerix.easycash.logic.payment.AuthorizationServiceFactory;
import com.lanmerix.easycash.models.BankAccount;
import com.lanmerix.easycash.utils.AppExecutorService;
import com.lanmerix.easycash.utils.BankAccountStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import standin.camera.FedCamera;

/** Job 8: vehicles, barcode scanner, Bluetooth printer pick, print and printer settings, company, SMS and e-invoicing settings. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsScreensTest {

    /**
     * Rebuilt in setUp for every test, so no test sees another's state; its ctx and server are
     * what the asserts below read.
     */
    private ScreenTestSupport t;
    /**
     * The default preferences of the harness context, which every settings screen here is expected
     * to write into; the asserts read them back by key.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        t = new ScreenTestSupport().loggedInManager();
        prefs = PreferenceManager.getDefaultSharedPreferences(t.ctx);
    }

    @After
    public void tearDown() {
        // setFrameSource is static, so it stays set across tests unless reset here; the FedCamera
        // from the scanner test would otherwise remain the frame source.
        BarcodeScannerActivity.setFrameSource(null);
        t.stop();
    }

    /**
     * Sets the text directly, without key events; it throws ClassCastException if the id names
     * anything but an EditText.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Casts to the AppCompat AlertDialog, so it throws if the latest dialog is of another kind; it
     * is only called after a click that shows such an alert.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Lets the configuration pull that the screen starts in onCreate finish and refill the form. */
    private static void awaitConfigurationPull() throws Exception {
        // Blocks on an empty task sent to the database executor, so work queued there earlier has
        // had its turn, then idles the main looper so that results posted back refill the form
        // before the test reads or types into it.
        AppExecutorService.getDbExecutor().submit(() -> { }).get();
        idle();
    }

    @Test
    public void vehiclePlateSavedForDeliveryAndPushed() throws Exception {
        VehicleSettingsActivity screen = Robolectric.buildActivity(VehicleSettingsActivity.class).setup().get();
        screen.findViewById(R.id.btn_add_vehicle).performClick();
        idle();
        AlertDialog dialog = latestDialog();
        // The first positive click is made with the plate still empty; the dialog staying open
        // shows that the screen handles this button without the default dismiss.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing()); // an empty plate is refused
        ((EditText) dialog.findViewById(R.id.edit_vehicle_plate)).setText("  IKY-1234 ");
        // The plate was typed with surrounding spaces, yet the list, the stored set and the pushed
        // plates are all expected to hold exactly IKY-1234, so it is trimmed before it is stored.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // saved_vehicles is a string set, so it is compared with a one-element set; a duplicate or
        // second plate would fail this check.
        assertEquals(Collections.singleton("IKY-1234"), prefs.getStringSet("saved_vehicles", null));
        assertTrue(texts(screen.findViewById(R.id.recycler_view)).contains("IKY-1234"));
        // The push is asynchronous, so it is polled: the lic-1 device's settings must have
        // vehicles.plates with exactly one entry equal to the plate.
        waitFor("plates pushed", () -> {
            com.google.gson.JsonObject s = t.server.device("lic-1").getAsJsonObject("settings");
            if (!s.has("vehicles")) return false;
            JsonArray plates = s.getAsJsonObject("vehicles").getAsJsonArray("plates");
            return plates.size() == 1 && "IKY-1234".equals(plates.get(0).getAsString());
        });
    }

    @Test
    public void scannerReturnsTheBarcodeOfACameraFrame() throws Exception {
        // Camera permission is granted before the activity is built, since the camera is expected
        // to be started as soon as setup() returns.
        shadowOf((Application) t.ctx).grantPermissions(Manifest.permission.CAMERA);
        FedCamera camera = new FedCamera();
        // Set before building the activity so that the scanner takes its frames from this
        // FedCamera.
        BarcodeScannerActivity.setFrameSource(camera);
        BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class,
                new Intent(t.ctx, BarcodeScannerActivity.class)).setup().get();
        assertTrue(camera.isStarted());

        // ZXing renders the 13 digits as an EAN-13 bit matrix 400 wide and 120 high, which is then
        // turned into a grey frame.
        BitMatrix code = new MultiFormatWriter().encode("5201234567894", BarcodeFormat.EAN_13, 400, 120);
        // The frame is row-major with one byte per pixel at index y * width + x, for example (3,
        // 2) at 2 * 400 + 3 = 803; a set module becomes 0 (black) and an unset one 255 (white).
        byte[] frame = new byte[code.getWidth() * code.getHeight()];
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                frame[y * code.getWidth() + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        // An all-255 frame of the same size holds no code, so feeding it must leave the scanner
        // running.
        byte[] blank = new byte[frame.length];
        java.util.Arrays.fill(blank, (byte) 255);
        camera.feed(blank, code.getWidth(), code.getHeight()); // no code in view: keeps scanning
        assertFalse(scanner.isFinishing());

        // The coded frame is fed again on every poll rather than once, and the wait ends only when
        // the scanner has called finish.
        waitFor("barcode read", () -> {
            camera.feed(frame, code.getWidth(), code.getHeight());
            return scanner.isFinishing();
        });
        // The decoded digits come back with RESULT_OK as the barcode_value extra.
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("5201234567894", shadowOf(scanner).getResultIntent().getStringExtra("barcode_value"));
    }

    @Test
    public void bluetoothPrinterPickedAndSavedInPrinterSetup() throws Exception {
        // With BLUETOOTH_CONNECT granted and a single bonded device on the shadow adapter, the
        // device list is expected to show exactly one row.
        shadowOf((Application) t.ctx).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("Thermal-58");
        BluetoothManager manager = (BluetoothManager) t.ctx.getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(manager.getAdapter()).setBondedDevices(Collections.singleton(device));

        PrinterSetupActivity setup = Robolectric.buildActivity(PrinterSetupActivity.class).setup().get();
        ScreenTestSupport.pick(setup.findViewById(R.id.spinner_printer_type), "Bluetooth");
        setup.findViewById(R.id.button_select_bluetooth_device).performClick();
        // Peeked before startNext launches the list, so the same intent can later be passed to
        // receiveResult as the request being answered.
        Intent request = shadowOf(setup).peekNextStartedActivity();
        BluetoothDeviceListActivity list = startNext(setup, BluetoothDeviceListActivity.class).get();
        ListView devices = list.findViewById(R.id.paired_devices);
        assertEquals(1, devices.getAdapter().getCount());
        // A null view and id 0 are enough for performItemClick; position 0 is the single bonded
        // device.
        devices.performItemClick(null, 0, 0);
        assertTrue(list.isFinishing());
        Intent picked = shadowOf(list).getResultIntent();
        assertEquals("00:11:22:33:44:55", picked.getStringExtra("device_address"));
        assertEquals("Thermal-58", picked.getStringExtra("device_name"));

        // Hands the list's result to the setup screen as if the list had returned. The save then
        // stores printer_type as lowercase bluetooth, although the spinner entry reads Bluetooth.
        shadowOf(setup).receiveResult(request, Activity.RESULT_OK, picked);
        setup.findViewById(R.id.save_button).performClick();
        idle();
        assertEquals("bluetooth", prefs.getString("printer_type", ""));
        assertEquals("00:11:22:33:44:55", prefs.getString("printer_bluetooth_address", ""));
        assertEquals("Thermal-58", prefs.getString("printer_bluetooth_name", ""));
    }

    @Test
    public void printSettingsSaveABankAccountAfterAnIbanWarning() throws Exception {
        PrintSettingsActivity screen = Robolectric.buildActivity(PrintSettingsActivity.class).setup().get();
        ViewGroup rows = screen.findViewById(R.id.container_bank_accounts);
        // The screen may open with an empty account row already present; one is added only when
        // none exists, so row 0 is there either way.
        if (rows.getChildCount() == 0) screen.findViewById(R.id.btn_add_bank_account).performClick();
        View row = rows.getChildAt(0);
        ((EditText) row.findViewById(R.id.et_bank_name)).setText("Alpha Bank");
        ((EditText) row.findViewById(R.id.et_beneficiary_name)).setText("Test Store");
        ((EditText) row.findViewById(R.id.et_iban)).setText("GR1601101250000000012300690");
        // This IBAN differs from the accepted one only in its last digit. The save is expected to
        // stop at a dialog and keep the screen open.
        screen.findViewById(R.id.btn_save_print_settings).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // wrong check digits: warned, not saved
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(screen.isFinishing());

        ((EditText) row.findViewById(R.id.et_iban)).setText("GR1601101250000000012300695");
        // Same row with the corrected IBAN. This time the save finishes the screen and the store
        // holds exactly one account.
        screen.findViewById(R.id.btn_save_print_settings).performClick();
        idle();
        assertTrue(screen.isFinishing());
        List<BankAccount> saved = BankAccountStore.load(t.ctx);
        assertEquals(1, saved.size());
        assertEquals("Alpha Bank", saved.get(0).getBank());
        assertEquals("GR1601101250000000012300695", saved.get(0).getIban());
    }

    @Test
    public void companyInfoRefusesABadAfmAndSavesAGoodOne() throws Exception {
        CompanyInfoActivity screen = Robolectric.buildActivity(CompanyInfoActivity.class).setup().get();
        // Waits for the pull started in onCreate, so that it cannot refill the fields after the
        // test has typed into them.
        awaitConfigurationPull();
        // Editing is unlocked with a password set on first use.
        screen.findViewById(R.id.save_button).performClick();
        idle();
        // With editing still locked, the save click opens the password prompt. Its input is found
        // by walking the dialog's view tree instead of by id.
        AlertDialog password = latestDialog();
        EditText field = firstEditText(password.getWindow().getDecorView());
        field.setText("secret");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // An enabled title field shows that entering the password unlocked the form.
        assertTrue(screen.findViewById(R.id.edit_text_title).isEnabled());

        type(screen, R.id.edit_text_title, "Test Store Ltd");
        // 123456789 is refused and 123456783, which differs only in its last digit, is accepted.
        type(screen, R.id.edit_text_vat_number, "123456789");
        screen.findViewById(R.id.save_button).performClick();
        idle();
        // A new dialog, distinct from the password prompt, means the number was refused;
        // company_vat_number still holds its earlier value, not the typed one.
        assertTrue(latestDialog() != password && latestDialog().isShowing());
        assertEquals("094259216", prefs.getString("company_vat_number", ""));
        latestDialog().dismiss();

        // The branch switch is turned on and branch 2 entered; this should be saved as
        // company_branch_id.
        type(screen, R.id.edit_text_vat_number, "123456783");
        ((CompoundButton) screen.findViewById(R.id.switch_branch)).setChecked(true);
        type(screen, R.id.edit_text_branch_number, "2");
        screen.findViewById(R.id.save_button).performClick();
        idle();
        // Success is judged by the latest toast text, since this screen is not checked for
        // finishing.
        assertEquals(screen.getString(R.string.msg_company_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("123456783", prefs.getString("company_vat_number", ""));
        assertEquals("Test Store Ltd", prefs.getString("company_title", ""));
        // The branch card payments sign for is the invoices' issuer branch.
        assertEquals("2", prefs.getString("company_branch_id", ""));
        // The push counts as done once the server's request log holds a PUT configuration entry.
        waitFor("configuration pushed", () -> t.server.requests().contains("PUT configuration"));
    }

    @Test
    public void smsAndEInvoicingSettingsSaveTheirFields() throws Exception {
        SmsSettingsActivity sms = Robolectric.buildActivity(SmsSettingsActivity.class).setup().get();
        // The key is typed with spaces and read back as sms-key, so it is trimmed. The sender
        // field is stored under sms_sender_name.
        type(sms, R.id.edit_text_api_key, " sms-key ");
        type(sms, R.id.edit_text_sender_id, "TESTSTORE");
        sms.findViewById(R.id.save_button).performClick();
        idle();
        assertTrue(sms.isFinishing());
        assertEquals("sms-key", prefs.getString("sms_api_key", ""));
        assertEquals("TESTSTORE", prefs.getString("sms_sender_name", ""));

        EInvoicingSettingsActivity einv = Robolectric.buildActivity(EInvoicingSettingsActivity.class).setup().get();
        // Waits for the pull before the provider is chosen, so that a late refill cannot reset the
        // spinner or the fields.
        awaitConfigurationPull();
        ((Spinner) einv.findViewById(R.id.spinner_provider)).setSelection(1);
        type(einv, R.id.edit_text_username, "user1");
        type(einv, R.id.edit_text_password, "pass1");
        type(einv, R.id.edit_text_api_key, "api-1");
        einv.findViewById(R.id.save_button).performClick();
        idle();
        assertTrue(einv.isFinishing());
        // Spinner position 1 must save as provider FISCALSIGN together with the numeric id that
        // AuthorizationServiceFactory gives that name.
        assertEquals("FISCALSIGN", prefs.getString("einvoicing_provider", ""));
        assertEquals(AuthorizationServiceFactory.getProviderId("FISCALSIGN"), prefs.getInt("einvoicing_provider_id", -1));
        // The password is typed but never asserted; only the username and API key are checked.
        assertEquals("user1", prefs.getString("einvoicing_username", ""));
        assertEquals("api-1", prefs.getString("einvoicing_api_key", ""));
        waitFor("configuration pushed", () -> t.server.requests().contains("PUT configuration"));
    }

    /**
     * Depth-first search in child order that returns the first EditText found, or null if the tree
     * has none. The password prompt's input is looked up this way, without an id.
     */
    private static EditText firstEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = firstEditText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
