/*
 * Scans one barcode or QR code with the camera and returns it to the caller as the barcode_value
 * extra (RESULT_OK); back returns RESULT_CANCELED. Frames come from a CameraFrameSource (the
 * device camera unless setFrameSource put another in place) and are decoded with zxing, one at a
 * time on a background thread. ItemsCatalogActivity and DeliveryActivity start it, the latter with
 * a scan_mode extra that only matters to itself.
 */
package com.lanmerix.easycash.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.utils.CameraFrameSource;
import com.lanmerix.easycash.utils.DeviceCamera;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class BarcodeScannerActivity extends ThemeAwareActivity {

    private static final int REQUEST_CAMERA = 1;

    /** Null means the device camera; set by a run that feeds frames itself. */
    private static CameraFrameSource frameSourceOverride;

    private CameraFrameSource frameSource;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    /** True while a frame is being decoded, so frames arriving meanwhile are dropped. */
    private final AtomicBoolean decoding = new AtomicBoolean(false);
    private volatile boolean done = false;

    public static void setFrameSource(CameraFrameSource source) {
        frameSourceOverride = source;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scanner);
        setResult(RESULT_CANCELED);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);

        frameSource = frameSourceOverride != null ? frameSourceOverride : new DeviceCamera();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        }
    }

    @Override
    protected void onPause() {
        frameSource.stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        decoder.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            Toast.makeText(this, "Χρειάζεται η άδεια κάμερας για τη σάρωση", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void startCamera() {
        SurfaceView preview = findViewById(R.id.previewView);
        try {
            frameSource.start(preview, this::onFrame);
        } catch (Exception e) {
            Toast.makeText(this, "Η κάμερα δεν είναι διαθέσιμη", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void onFrame(byte[] luminance, int width, int height) {
        if (done || !decoding.compareAndSet(false, true)) return;
        decoder.execute(() -> {
            try {
                String text = decode(luminance, width, height);
                if (text != null && !done) {
                    done = true;
                    runOnUiThread(() -> returnBarcode(text));
                }
            } finally {
                decoding.set(false);
            }
        });
    }

    /** Returns the decoded text of the frame, or null when it holds no readable code. */
    private String decode(byte[] luminance, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException | IllegalArgumentException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private void returnBarcode(String value) {
        Intent result = new Intent();
        result.putExtra("barcode_value", value);
        setResult(RESULT_OK, result);
        finish();
    }
}
