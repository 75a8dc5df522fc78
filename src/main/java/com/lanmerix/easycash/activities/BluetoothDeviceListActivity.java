/*
 * Lists the Bluetooth devices already paired with this device (name and address) so the user can
 * pick the receipt printer. A pick returns RESULT_OK with the device_address and device_name
 * extras, as PrinterSetupActivity and the setup wizard's printer step read them. On Android 12+
 * the BLUETOOTH_CONNECT permission is asked for first; without it, or without a Bluetooth
 * adapter, the screen closes with a message.
 */
package com.lanmerix.easycash.activities;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanmerix.easycash.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Extends ThemeAwareActivity rather than BaseActivity, so this screen neither keeps the screen on
 * nor shows the popup broadcasts.
 */
public class BluetoothDeviceListActivity extends ThemeAwareActivity {

    /**
     * The code only has to be unique within this activity; onRequestPermissionsResult ignores
     * results that carry any other code.
     */
    private static final int REQUEST_BLUETOOTH_CONNECT = 1;

    /**
     * devices and listAdapter's rows are filled in the same order, so a row's position is also the
     * index of its BluetoothDevice.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_device_list);
        // Set first so that pressing back, or any finish() before a pick, reports RESULT_CANCELED
        // to the caller.
        setResult(RESULT_CANCELED);

        listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView listView = findViewById(R.id.paired_devices);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> returnDevice(devices.get(position)));

        // Before Android 12 there is no runtime permission for this, so the list is shown at once.
        // On 12 and later without the permission, the list waits for the permission callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_BLUETOOTH_CONNECT);
        } else {
            showPairedDevices();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_BLUETOOTH_CONNECT) return;
        // An empty grantResults array, as delivered when the request is interrupted, counts as a
        // denial and closes the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showPairedDevices();
        } else {
            Toast.makeText(this, "Χρειάζεται η άδεια Bluetooth για να εμφανιστούν οι συσκευές", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @SuppressWarnings("MissingPermission")
    private void showPairedDevices() {
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        // A missing BluetoothManager is treated the same as a device without a Bluetooth adapter.
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        if (adapter == null) {
            Toast.makeText(this, "Η συσκευή δεν έχει Bluetooth", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // The set may be null; the null check below treats null like an empty set.
        Set<BluetoothDevice> bonded = adapter.getBondedDevices();
        // Both lists are cleared together so their indexes stay aligned if this method runs again.
        devices.clear();
        listAdapter.clear();
        if (bonded != null) {
            for (BluetoothDevice device : bonded) {
                devices.add(device);
                String name = device.getName();
                // Each row is the name, a line break, then the address; a device with no name
                // shows an empty first line above its address.
                listAdapter.add((name != null ? name : "") + "\n" + device.getAddress());
            }
        }
        listAdapter.notifyDataSetChanged();
        TextView title = findViewById(R.id.title_paired_devices);
        // The title view may be missing from the layout, hence the null check.
        if (title != null) title.setVisibility(View.VISIBLE);
        // The screen stays open with an empty list; leaving with back then reports
        // RESULT_CANCELED.
        if (devices.isEmpty()) {
            Toast.makeText(this, "Δεν υπάρχουν συζευγμένες συσκευές Bluetooth", Toast.LENGTH_LONG).show();
        }
    }

    @SuppressWarnings("MissingPermission")
    private void returnDevice(BluetoothDevice device) {
        Intent result = new Intent();
        result.putExtra("device_address", device.getAddress());
        // The name can be null for a device that has no known name, so readers of device_name have
        // to allow for null.
        result.putExtra("device_name", device.getName());
        setResult(RESULT_OK, result);
        finish();
    }
}
