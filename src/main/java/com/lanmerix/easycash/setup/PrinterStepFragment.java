/*
 * Builds the printer step of the setup wizard: drop-downs for printer type, paper width and
 * codepage, Bluetooth and network fields, and a test-print button. Each drop-down has a label
 * array and a value array from ConfigProvider. The field shows a label; findPositionInArray maps
 * it back to its value, and setMaterialSelection maps a stored value to its label. Settings live
 * in default SharedPreferences and are written by persistCurrentSelection on pause, on step
 * completion and before every test print. A test print checks the target and any permission the
 * chosen type needs, prints on a new thread and reports the result in a toast.
 */
package com.lanmerix.easycash.setup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.activities.BluetoothDeviceListActivity;
import com.lanmerix.easycash.databinding.FragmentSetupPrinterBinding;
import com.lanmerix.easycash.services.ReceiptPrinter;
import com.lanmerix.easycash.utils.ConfigProvider;
import com.lanmerix.easycash.utils.LogHelper;

public class PrinterStepFragment extends Fragment implements SetupStepValidator {

    private static final String TAG = "PrinterStepFragment";
    /**
     * Request code for BluetoothDeviceListActivity; only a RESULT_OK reply with data stores a
     * device.
     */
    private static final int SELECT_PRINTER_REQUEST = 5001;

    private FragmentSetupPrinterBinding binding;
    private SharedPreferences sharedPreferences;
    
    /**
     * Each label array lines up by index with its value array, so printerEntries[i] is the text
     * shown for printerValues[i].
     */
    private String[] printerEntries;
    private String[] printerValues;
    private String[] widthEntries;
    private String[] widthValues;
    private String[] codepageEntries;
    private String[] codepageValues;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentSetupPrinterBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());

        // The arrays must be loaded before the adapters are built and before loadInitialState,
        // because both index into them.
        loadSpinnerArrays();
        setupPrinterTypeSpinner();
        loadInitialState();
        setupListeners();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    private void loadSpinnerArrays() {
        printerEntries = ConfigProvider.getLabels(requireContext(), "printer_type", R.array.printer_type_entries);
        printerValues = ConfigProvider.getValues(requireContext(), "printer_type", R.array.printer_type_values);

        widthEntries = ConfigProvider.getLabels(requireContext(), "printer_width", R.array.printer_width_entries);
        widthValues = ConfigProvider.getValues(requireContext(), "printer_width", R.array.printer_width_values);

        codepageEntries = ConfigProvider.getLabels(requireContext(), "printer_codepage", R.array.printer_codepage_entries);
        codepageValues = ConfigProvider.getValues(requireContext(), "printer_codepage", R.array.printer_codepage_values);
    }

    private void setupPrinterTypeSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_list_item_1, printerEntries);
        binding.spinnerPrinterType.setAdapter(adapter);
        // Picking a type updates the visible sections at once, using the value for the clicked
        // label.
        binding.spinnerPrinterType.setOnItemClickListener((parent, view, position, id) -> {
            int pos = findPositionInArray(printerEntries, String.valueOf(parent.getItemAtPosition(position)));
            updateUiForPrinterType(pos != -1 ? printerValues[pos] : "");
        });

        ArrayAdapter<String> widthAdapter = new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_list_item_1, widthEntries);
        binding.spinnerPrinterWidth.setAdapter(widthAdapter);

        ArrayAdapter<String> codepageAdapter = new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_list_item_1, codepageEntries);
        binding.spinnerPrinterCodepage.setAdapter(codepageAdapter);
    }

    private void loadInitialState() {
        // 1. Printer Type
        String currentPrinterType = sharedPreferences.getString("printer_type", "bluetooth");
        // Missing keys default to bluetooth, width 32, codepage pc737 and port 9100. A stored
        // value that is not in the value array leaves the field text unchanged.
        setMaterialSelection(binding.spinnerPrinterType, printerValues, printerEntries, currentPrinterType);
        // The sections are shown for the stored type even when no matching label was found.
        updateUiForPrinterType(currentPrinterType);

        // 2. Printer Paper Width
        String currentWidth = sharedPreferences.getString("printer_paper_width", "32");
        setMaterialSelection(binding.spinnerPrinterWidth, widthValues, widthEntries, currentWidth);

        // 3. Printer Codepage
        String currentCodepage = sharedPreferences.getString("pref_printer_codepage", "pc737");
        setMaterialSelection(binding.spinnerPrinterCodepage, codepageValues, codepageEntries, currentCodepage);

        // 4. IP details
        binding.etPrinterIp.setText(sharedPreferences.getString("printer_ip_address", ""));
        binding.etPrinterPort.setText(sharedPreferences.getString("ip_printer_port", "9100"));

        updateBluetoothNameDisplay();
    }

    private void setupListeners() {
        binding.btnSelectBluetooth.setOnClickListener(v -> {
            Intent intent = new Intent(requireContext(), BluetoothDeviceListActivity.class);
            startActivityForResult(intent, SELECT_PRINTER_REQUEST);
        });

        binding.btnTestPrint.setOnClickListener(v -> testPrint());
    }

    private void updateUiForPrinterType(String printerType) {
        // Only the section for bluetooth or for ip is shown; every other type hides both.
        binding.layoutBluetoothSettings.setVisibility("bluetooth".equals(printerType) ? View.VISIBLE : View.GONE);
        binding.layoutIpSettings.setVisibility("ip".equals(printerType) ? View.VISIBLE : View.GONE);
        
        // For mypos, sunmi and urovo an info text is shown instead of connection fields.
        boolean isInternal = "mypos".equals(printerType) || "sunmi".equals(printerType) || "urovo".equals(printerType);
        binding.tvInternalInfo.setVisibility(isInternal ? View.VISIBLE : View.GONE);
    }

    private void updateBluetoothNameDisplay() {
        // Falls back to the text_none string until a device has been picked.
        String bondName = sharedPreferences.getString("printer_bluetooth_name", getString(R.string.text_none));
        binding.tvSelectedPrinter.setText(getString(R.string.text_selected_printer_fmt, bondName));
    }

    private void testPrint() {
        // Map the selected label in the UI back to its stored value
        int selectedPrinterTypePos = findPositionInArray(printerEntries, binding.spinnerPrinterType.getText().toString());
        // The type is taken from the label on screen. If the label matches no entry, for example
        // an empty field, the value is "" and none of the branches below apply.
        String currentPrinterTypeValue = (selectedPrinterTypePos != -1) ? printerValues[selectedPrinterTypePos] : "";
        // In that case the label for the toast falls back to the value, which is "".
        String selectedPrinterLabel = (selectedPrinterTypePos != -1) ? printerEntries[selectedPrinterTypePos] : currentPrinterTypeValue;

        LogHelper.d(TAG, "Attempting test print. Selected printer type: '" + currentPrinterTypeValue + "'");

        // Save current settings to SharedPreferences before testing
        persistCurrentSelection();

        // Holds the target passed to printTestReceipt: the stored Bluetooth address, "ip:port" for
        // network printers, and null for every other type.
        String targetInfo = null;
        if ("bluetooth".equals(currentPrinterTypeValue)) {
            targetInfo = sharedPreferences.getString("printer_bluetooth_address", "");
            // The address comes from preferences, written only when a device is picked in
            // onActivityResult, not from anything typed on this screen.
            if (targetInfo == null || targetInfo.isEmpty()) {
                Toast.makeText(requireContext(), getString(R.string.toast_no_bluetooth_device), Toast.LENGTH_SHORT).show();
                return;
            }
        } else if ("ip".equals(currentPrinterTypeValue)) {
            String ip = binding.etPrinterIp.getText().toString().trim();
            if (ip.isEmpty()) {
                Toast.makeText(requireContext(), getString(R.string.toast_no_ip_address), Toast.LENGTH_SHORT).show();
                return;
            }
            String port = binding.etPrinterPort.getText().toString().trim();
            // An empty port field falls back to 9100, so the target becomes "<ip>:9100".
            if (port.isEmpty()) port = "9100";
            targetInfo = ip + ":" + port;
        } else if ("pax_edps".equals(currentPrinterTypeValue)) {
            if (ContextCompat.checkSelfPermission(requireContext(),
                    "gr.fentano.payment.service.permission.BIND_PAYMENT_SERVICE")
                    != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                // The test stops here; onRequestPermissionsResult calls testPrint again if the
                // permission is granted.
                requestPermissions(new String[]{"gr.fentano.payment.service.permission.BIND_PAYMENT_SERVICE"}, PAX_PERMISSION_REQUEST_CODE);
                Toast.makeText(requireContext(), getString(R.string.toast_pax_permission_required), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Urovo is tested through PrinterTestHelper.testUrovo(...) instead of a ReceiptPrinter.
        boolean isUrovo = "urovo".equals(currentPrinterTypeValue);
        // Ask for the Urovo printer permission first if it is still only denied at runtime.
        if (isUrovo && "denied-runtime".equals(
                com.lanmerix.easycash.utils.PrinterTestHelper.urovoPermissionState(requireContext()))) {
            // Only the "denied-runtime" state leads to this request; any other state goes on to
            // testUrovo. Code 5010 is handled first in onRequestPermissionsResult, which retries
            // the test when the permission is granted.
            requestPermissions(new String[]{com.lanmerix.easycash.utils.PrinterTestHelper.UROVO_PERMISSION}, 5010);
            return;
        }
        // No ReceiptPrinter is built for urovo, so a null printer counts as unsupported only for
        // the other types.
        ReceiptPrinter printer = isUrovo ? null
                : com.lanmerix.easycash.utils.PrinterTestHelper.createPrinter(requireContext(), currentPrinterTypeValue);
        if (printer == null && !isUrovo) {
            Toast.makeText(requireContext(), getString(R.string.toast_unsupported_printer), Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(requireContext(), getString(R.string.toast_start_test_print, selectedPrinterLabel), Toast.LENGTH_SHORT).show();

        // The worker thread and the toasts use the application context, which stays valid if the
        // fragment is detached during printing.
        final Context appContext = requireContext().getApplicationContext();
        final String finalTargetInfo = targetInfo;

        // The print runs off the UI thread, and its PrintResult is posted back to the UI thread
        // for the toast.
        new Thread(() -> {
            final com.lanmerix.easycash.models.PrintResult result = isUrovo
                    ? com.lanmerix.easycash.utils.PrinterTestHelper.testUrovo(appContext)
                    : com.lanmerix.easycash.utils.PrinterTestHelper.printTestReceipt(appContext, printer, finalTargetInfo);
            // If the fragment was detached during printing the result is dropped, because
            // getString and requireActivity need an attached fragment.
            if (!isAdded() || getActivity() == null) return;
            requireActivity().runOnUiThread(() -> {
                if (result.isSuccess()) {
                    Toast.makeText(appContext, getString(R.string.toast_test_print_success), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(appContext, getString(R.string.toast_test_print_failure, result.getMessage()), Toast.LENGTH_LONG).show();
                }
            });
        }).start();
    }

    /**
     * Request code for the PAX permission; testPrint can use it above this line because a static
     * field is visible to the whole class.
     */
    private static final int PAX_PERMISSION_REQUEST_CODE = 5002;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The urovo code is handled first and returns, so the two request codes never fall through
        // into each other.
        if (requestCode == 5010) {
            // Urovo printer permission: grant re-runs the test, denial shows a message.
            if (grantResults.length > 0
                    && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                testPrint();
            } else {
                Toast.makeText(requireContext(), R.string.urovo_permission_denied, Toast.LENGTH_LONG).show();
            }
            return;
        }
        if (requestCode == PAX_PERMISSION_REQUEST_CODE) {
            // An empty grantResults array counts as denied.
            if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                LogHelper.d(TAG, "PAX permission granted. Proceeding with test print...");
                // Permission granted, now perform the test print
                testPrint();
            } else {
                Toast.makeText(requireContext(), getString(R.string.toast_pax_permission_denied), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void setMaterialSelection(android.widget.AutoCompleteTextView view, String[] values, String[] entries, String valueToSelect) {
        // A null value leaves the field untouched. Otherwise the label at the first matching index
        // is set, and the false argument keeps the drop-down from filtering on that text.
        if (valueToSelect == null) return;
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(valueToSelect)) {
                view.setText(entries[i], false);
                return;
            }
        }
    }

    private int findPositionInArray(String[] array, String text) {
        // Returns -1 for null input or when no entry matches exactly; callers treat -1 as "use the
        // default".
        if (array == null || text == null) return -1;
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(text)) return i;
        }
        return -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a reply without data leaves the stored device unchanged.
        if (requestCode == SELECT_PRINTER_REQUEST && resultCode == android.app.Activity.RESULT_OK && data != null) {
            String address = data.getStringExtra("device_address");
            String name = data.getStringExtra("device_name");
            
            sharedPreferences.edit()
                    .putString("printer_bluetooth_address", address)
                    .putString("printer_bluetooth_name", name)
                    .apply();
            
            // The name is read back from preferences, so the label shows the newly picked device.
            updateBluetoothNameDisplay();
        }
    }

    @Override
    public boolean validateStep() {
        return true;
    }

    @Override
    public void onStepCompleted() {
        // The selections can only be read through binding, so nothing is saved once the view is
        // gone.
        if (binding == null) return;
        persistCurrentSelection();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (binding == null) return;
        persistCurrentSelection();
    }

    private void persistCurrentSelection() {
        if (binding == null) return;
        // A label with no match falls back to bluetooth, 32 or pc737, the same defaults
        // loadInitialState uses, so a blank field is saved as that default and not as "".
        int selectedPrinterTypePos = findPositionInArray(printerEntries, binding.spinnerPrinterType.getText().toString());
        String type = (selectedPrinterTypePos != -1) ? printerValues[selectedPrinterTypePos] : "bluetooth";
        
        int selectedWidthPos = findPositionInArray(widthEntries, binding.spinnerPrinterWidth.getText().toString());
        String width = (selectedWidthPos != -1) ? widthValues[selectedWidthPos] : "32";

        int selectedCodepagePos = findPositionInArray(codepageEntries, binding.spinnerPrinterCodepage.getText().toString());
        String codepage = (selectedCodepagePos != -1) ? codepageValues[selectedCodepagePos] : "pc737";

        // IP and port are saved trimmed, exactly as typed, even when empty; the 9100 fallback only
        // applies in testPrint and when the key is missing.
        sharedPreferences.edit()
                .putString("printer_type", type)
                .putString("printer_paper_width", width)
                .putString("pref_printer_codepage", codepage)
                .putString("printer_ip_address", binding.etPrinterIp.getText().toString().trim())
                .putString("ip_printer_port", binding.etPrinterPort.getText().toString().trim())
                .apply();
    }
}
