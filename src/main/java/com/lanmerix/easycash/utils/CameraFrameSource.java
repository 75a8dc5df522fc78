/*
 * Where BarcodeScannerActivity gets its camera frames from. DeviceCamera is the device's camera;
 * a run without a camera puts a stand-in in its place (BarcodeScannerActivity.setFrameSource)
 * and feeds it frames. A frame is handed over as its luminance plane (one byte a pixel, row by
 * row), which is the first width*height bytes of the camera's NV21 preview data.
 */
package com.lanmerix.easycash.utils;

import android.view.SurfaceView;

public interface CameraFrameSource {

    interface FrameListener {
        void onFrame(byte[] luminance, int width, int height);
    }

    /** Starts delivering frames to the listener, showing the preview on the given view. */
    void start(SurfaceView preview, FrameListener listener) throws Exception;

    void stop();
}
