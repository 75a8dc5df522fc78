/*
 * Lets the user pick a receipt printer type, codepage and paper width from label/value lists
 * supplied by ConfigProvider, enter an IP address, choose a Bluetooth device, and run a test
 * print. Dropdowns show labels, and the stored value is found by matching the displayed label back
 * to its index, both when testing and when saving. The Bluetooth device is written to preferences
 * as soon as it is picked. The other fields are written only on save, which also pushes device
 * settings for sync and closes the screen. A test print builds a ReceiptPrinter for the selected
 * type, and it may first request a runtime permission and retry from the permission callback. The
 * print itself runs off the UI thread.
 */
package com.lanmerix.easycash.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.databinding.ActivityPrinterSetupBinding;
import com.lanmerix.easycash.models.PrintResult;
import com.lanmerix.easycash.repositories.SyncRepository;
import com.lanmerix.easycash.services.BluetoothReceiptPrinter;
import com.lanmerix.easycash.services.IpReceiptPrinter;
import com.lanmerix.easycash.services.MyPosPrinter;
import com.lanmerix.easycash.services.PaxNeptunePrinter;
import com.lanmerix.easycash.services.PaxReceiptPrinter;
import com.lanmerix.easycash.services.ReceiptPrinter;
import com.lanmerix.easycash.services.SunmiReceiptPrinter;
import com.lanmerix.easycash.utils.ConfigProvider;
import com.lanmerix.easycash.utils.LogHelper;
import com.lanmerix.easycash.utils.PrinterTestHelper;

/**
 * Activity for configuring printer settings like type, connection, and paper size.
 */
public class PrinterSetupActivity extends ThemeAwareActivity {

    private ActivityPrinterSetupBinding binding;
    private SharedPreferences sharedPreferences;

    /**
     * Paired arrays: entries[i] is the label shown and values[i] is the value stored. Each pair
     * must keep the same length and order.
     */
    private String[] printerEntries, printerValues;
    private String[] codepageEntries, codepageValues;
    private String[] widthEntries, widthValues;

    // Constants
    private static final int SELECT_BLUETOOTH_DEVICE_REQUEST_CODE = 1002;
    private static final int PAX_PERMISSION_REQUEST_CODE = 1003; // Unique request code for PAX
    /**
     * Runtime permission that must be granted before a PAX EDPS printer is built.
     */
    private static final String PAX_PERMISSION = "gr.fentano.payment.service.permission.BIND_PAYMENT_SERVICE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPrinterSetupBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        binding.toolbar.setNavigationOnClickListener(v -> finish());

        // The arrays must be loaded before the adapters are set and before loadSettings maps saved
        // values to labels.
        loadSpinnerArrays();
        setupSpinners();
        loadSettings();
        showUrovoTestResult();

        // The chosen device comes back through onActivityResult in the device_address and
        // device_name extras.
        binding.buttonSelectBluetoothDevice.setOnClickListener(v -> {
            Intent intent = new Intent(this, BluetoothDeviceListActivity.class);
            startActivityForResult(intent, SELECT_BLUETOOTH_DEVICE_REQUEST_CODE);
        });

        binding.btnTestPrint.setOnClickListener(v -> testPrint());
        binding.saveButton.setOnClickListener(v -> saveSettings());
    }

    /**
     * Shows the last Urovo test outcome stored under urovo_last_print_test, and hides the view
     * when nothing is stored. It is called again after every test finishes.
     */
    private void showUrovoTestResult() {
        String last = sharedPreferences.getString("urovo_last_print_test", null);
        binding.urovoTestResult.setVisibility(last == null ? View.GONE : View.VISIBLE);
        if (last != null) {
            binding.urovoTestResult.setText(getString(R.string.urovo_last_test_result, last));
        }
    }

    private void loadSpinnerArrays() {
        printerEntries = ConfigProvider.getLabels(this, "printer_type", R.array.printer_type_entries);
        printerValues = ConfigProvider.getValues(this, "printer_type", R.array.printer_type_values);
        codepageEntries = ConfigProvider.getLabels(this, "printer_codepage", R.array.printer_codepage_entries);
        codepageValues = ConfigProvider.getValues(this, "printer_codepage", R.array.printer_codepage_values);
        widthEntries = ConfigProvider.getLabels(this, "printer_width", R.array.printer_width_entries);
        widthValues = ConfigProvider.getValues(this, "printer_width", R.array.printer_width_values);
    }

    private void setupSpinners() {
        binding.spinnerPrinterType.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, printerEntries));
        // Only picking from the list toggles the IP and Bluetooth sections. The picked label, which
        // the field shows by then, is looked up in printerEntries, because a filtered list's
        // position need not match it.
        binding.spinnerPrinterType.setOnItemClickListener((parent, view, position, id) ->
                updateUiForPrinterType(printerValues[findPositionInArray(printerEntries, binding.spinnerPrinterType.getText().toString())]));
        binding.spinnerPrinterCodepage.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, codepageEntries));
        binding.spinnerPrinterWidth.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, widthEntries));
    }

    /**
     * Resolves the type from the displayed label. An unmatched label gives an empty type, which
     * matches no branch and ends at the unsupported-printer toast.
     */
    private void testPrint() {
        String selectedPrinterDisplayName = binding.spinnerPrinterType.getText().toString();
        int selectedPosition = findPositionInArray(printerEntries, selectedPrinterDisplayName);
        String printerType = (selectedPosition != -1) ? printerValues[selectedPosition] : "";
        LogHelper.d("PrinterSetupActivity", "Attempting test print. Selected printer type: '" + printerType + "'");

        ReceiptPrinter printer = null;
        String address = null;

        if ("bluetooth".equals(printerType)) {
            LogHelper.d("PrinterSetupActivity", "Printer type identified as Bluetooth.");
            printer = new BluetoothReceiptPrinter();
            // Bluetooth uses the stored address rather than screen state, because picking a device
            // already saved it.
            address = sharedPreferences.getString("printer_bluetooth_address", "");
            if (address.isEmpty()) {
                Toast.makeText(this, getString(R.string.toast_no_bluetooth_device), Toast.LENGTH_SHORT).show();
                return;
            }
        } else if ("ip".equals(printerType)) {
            LogHelper.d("PrinterSetupActivity", "Printer type identified as IP.");
            printer = new IpReceiptPrinter();
            // IP uses the field text even if it is unsaved, trimmed and joined with the port
            // preference. For example, field text X with no stored port becomes X:9100.
            String ipAddress = binding.editTextPrinterIp.getText().toString().trim();
            if (ipAddress.isEmpty()) {
                Toast.makeText(this, getString(R.string.toast_no_ip_address), Toast.LENGTH_SHORT).show();
                return;
            }
            String port = sharedPreferences.getString("ip_printer_port", "9100");
            address = ipAddress + ":" + port;
        } else if ("mypos".equals(printerType)) {
            LogHelper.d("PrinterSetupActivity", "Printer type identified as myPOS.");
            printer = new MyPosPrinter();
        } else if ("sunmi".equals(printerType)) {
            LogHelper.d("PrinterSetupActivity", "Printer type identified as Sunmi.");
            printer = new SunmiReceiptPrinter();
        } else if ("pax_edps".equals(printerType)) {
            LogHelper.d("PrinterSetupActivity", "Printer type identified as Pax (EDPS).");
            // Check for permissions before initializing the printer.
            if (ContextCompat.checkSelfPermission(this, PAX_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
                LogHelper.d("PrinterSetupActivity", "PAX permission not granted. Requesting...");
                // When the permission is granted, onRequestPermissionsResult calls testPrint
                // again, so the test resumes without a second tap.
                ActivityCompat.requestPermissions(this, new String[]{PAX_PERMISSION}, PAX_PERMISSION_REQUEST_CODE);
                Toast.makeText(this, getString(R.string.toast_pax_permission_required), Toast.LENGTH_SHORT).show();
                return; // Stop and wait for permission result.
            }
            LogHelper.d("PrinterSetupActivity", "PAX permission granted. Initializing printer...");
            // Built on the worker thread below: its constructor waits for a service connection
            // that this thread delivers.
        } else if ("pax_neptune".equals(printerType)) {
            LogHelper.d("PrinterSetupActivity", "Printer type identified as Pax (Neptune).");
            printer = new PaxNeptunePrinter(getApplicationContext());
        }

        // Urovo has no ReceiptPrinter here. It is tested through PrinterTestHelper.testUrovo, so
        // printer stays null for it.
        boolean isUrovo = "urovo".equals(printerType);
        boolean isPax = "pax_edps".equals(printerType);
        // Only the state "denied-runtime" triggers a request, with code 5010. Any other state goes
        // straight on to the test.
        if (isUrovo
                && "denied-runtime".equals(PrinterTestHelper.urovoPermissionState(this))) {
            ActivityCompat.requestPermissions(this,
                    new String[]{PrinterTestHelper.UROVO_PERMISSION}, 5010);
            return;
        }

        // A null printer for a type other than Urovo and PAX EDPS means no branch matched the selected type.
        if (printer == null && !isUrovo && !isPax) {
            Toast.makeText(this, getString(R.string.toast_unsupported_printer), Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(this, getString(R.string.toast_start_test_print, printerType), Toast.LENGTH_SHORT).show();

        // Effectively final copies, so the background lambda can capture them.
        ReceiptPrinter finalPrinter = printer;
        String finalAddress = address;
        // Only Urovo tests disable the button. It is re-enabled after any test returns, which
        // blocks repeated Urovo runs while one is in progress.
        if (isUrovo) {
            binding.btnTestPrint.setEnabled(false);
        }
        // The print call runs on a plain thread so printer I/O stays off the UI thread. The result
        // is handed back through runOnUiThread.
        new Thread(() -> {
            PrintResult result = isUrovo
                    ? PrinterTestHelper.testUrovo(getApplicationContext())
                    : PrinterTestHelper.printTestReceipt(getApplicationContext(),
                            isPax ? new PaxReceiptPrinter(getApplicationContext()) : finalPrinter, finalAddress);
            runOnUiThread(() -> {
                // Skips all UI work if the screen was closed while printing.
                if (isFinishing() || isDestroyed()) return;
                binding.btnTestPrint.setEnabled(true);
                showUrovoTestResult();
                if (result.isSuccess()) {
                    Toast.makeText(this, getString(R.string.toast_test_print_success), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, getString(R.string.toast_test_print_failure, result.getMessage()), Toast.LENGTH_LONG).show();
                }
            });
        }).start();
    }

    /**
     * The defaults pc737 and 32 match the fallbacks in saveSettings. A saved value missing from
     * its values array leaves that dropdown's text unchanged.
     */
    private void loadSettings() {
        String savedPrinterType = sharedPreferences.getString("printer_type", "");
        String savedCodepage = sharedPreferences.getString("pref_printer_codepage", "pc737");
        String savedWidth = sharedPreferences.getString("printer_paper_width", "32");

        setMaterialSelection(binding.spinnerPrinterType, printerValues, printerEntries, savedPrinterType);
        setMaterialSelection(binding.spinnerPrinterCodepage, codepageValues, codepageEntries, savedCodepage);
        setMaterialSelection(binding.spinnerPrinterWidth, widthValues, widthEntries, savedWidth);

        binding.editTextPrinterIp.setText(sharedPreferences.getString("printer_ip_address", ""));

        String btAddress = sharedPreferences.getString("printer_bluetooth_address", "");
        String btName = sharedPreferences.getString("printer_bluetooth_name", "");
        binding.textViewSelectedBluetoothDevice.setText(
                btAddress.isEmpty() ? getString(R.string.text_selected_device_none)
                        : getString(R.string.text_selected_device, btName, btAddress));
        // An empty or unknown saved type hides both the IP and Bluetooth sections.
        updateUiForPrinterType(savedPrinterType);
    }

    private void saveSettings() {
        String selectedPrinterDisplayName = binding.spinnerPrinterType.getText().toString();
        int selectedType_idx = findPositionInArray(printerEntries, selectedPrinterDisplayName);
        // Uses the same label-to-value lookup as testPrint. An unmatched type is saved as an empty
        // string, and an unmatched codepage or width falls back to its default.
        String newType = (selectedType_idx != -1) ? printerValues[selectedType_idx] : "";
        int codepageIdx = findPositionInArray(codepageEntries, binding.spinnerPrinterCodepage.getText().toString());
        String newCodepage = (codepageIdx != -1) ? codepageValues[codepageIdx] : "pc737";
        int widthIdx = findPositionInArray(widthEntries, binding.spinnerPrinterWidth.getText().toString());
        String newWidth = (widthIdx != -1) ? widthValues[widthIdx] : "32";

        LogHelper.d("PrinterSetupActivity", "Saving printerType: '" + newType + "'");

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("printer_type", newType);
        editor.putString("pref_printer_codepage", newCodepage);
        editor.putString("printer_paper_width", newWidth);
        // The IP is stored exactly as typed; testPrint trims it only when building the address.
        editor.putString("printer_ip_address", binding.editTextPrinterIp.getText().toString());
        editor.apply();

        // Read back only for the debug log. apply has already updated the in-memory values, so the
        // new type shows here.
        String verifiedType = sharedPreferences.getString("printer_type", "DEFAULT_NOT_FOUND");
        LogHelper.d("PrinterSetupActivity", "Successfully saved printerType: '" + verifiedType + "'");

        // Push the updated device settings for sync.
        SyncRepository.pushDeviceSettings(this);

        Toast.makeText(this, getString(R.string.toast_printer_settings_saved), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * The IP section shows only for "ip" and the Bluetooth section only for "bluetooth". Every
     * other type hides both.
     */
    private void updateUiForPrinterType(String type) {
        if (type == null) return;
        binding.layoutIpSettings.setVisibility(type.equals("ip") ? View.VISIBLE : View.GONE);
        binding.layoutBluetoothSettings.setVisibility(type.equals("bluetooth") ? View.VISIBLE : View.GONE);
    }

    /**
     * Stops at the first matching value. setText with filter false sets the label without opening
     * the suggestion list. If nothing matches, the text is left as it was.
     */
    private void setMaterialSelection(AutoCompleteTextView textView, String[] values, String[] entries, String valueToSelect) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(valueToSelect)) {
                textView.setText(entries[i], false);
                break;
            }
        }
    }

    /**
     * Returns the first exact index. It returns -1 for a null array, a null value or no match, and
     * callers treat -1 as "use the fallback".
     */
    private int findPositionInArray(String[] array, String value) {
        if (array == null || value == null) return -1;
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(value)) return i;
        }
        return -1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stores the picked device right away, whether or not Save is pressed later, and updates
        // the label to match.
        if (requestCode == SELECT_BLUETOOTH_DEVICE_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            String deviceAddress = data.getStringExtra("device_address");
            String deviceName = data.getStringExtra("device_name");
            sharedPreferences.edit().putString("printer_bluetooth_address", deviceAddress).putString("printer_bluetooth_name", deviceName).apply();
            binding.textViewSelectedBluetoothDevice.setText(getString(R.string.text_selected_device, deviceName, deviceAddress));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 5010 is the Urovo request made in testPrint. A grant reruns the whole test, and an empty
        // grant array counts as denied.
        if (requestCode == 5010) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                testPrint();
            } else {
                Toast.makeText(this, R.string.urovo_permission_denied, Toast.LENGTH_LONG).show();
            }
            return;
        }
        // The PAX EDPS request made in testPrint. A grant reruns testPrint, which now passes the
        // permission check and builds the printer.
        if (requestCode == PAX_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LogHelper.d("PrinterSetupActivity", "PAX permission granted. Proceeding with test print...");
                testPrint();
            } else {
                Log.e("PrinterSetupActivity", "PAX permission denied.");
                Toast.makeText(this, getString(R.string.toast_pax_permission_denied), Toast.LENGTH_LONG).show();
            }
        }
    }
}
