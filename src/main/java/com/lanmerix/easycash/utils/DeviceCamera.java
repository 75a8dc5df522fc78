/*
 * The device's back camera as a CameraFrameSource, through android.hardware.Camera: once the
 * preview surface exists it opens the camera, shows the preview there and hands each preview
 * frame (NV21, whose first width*height bytes are the luminance plane) to the listener.
 */
package com.lanmerix.easycash.utils;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Opens the camera from start when the preview surface is already valid, or else from
 * surfaceCreated, and releases it on surfaceDestroyed or stop. The camera and listener fields are
 * shared by these paths. openCamera does nothing while a camera is open or no listener is set, so
 * the two opening paths cannot open it twice. Call start before anything else.
 */
@SuppressWarnings("deprecation")
public class DeviceCamera implements CameraFrameSource, SurfaceHolder.Callback {

    private Camera camera;
    private SurfaceView preview;
    private FrameListener listener;

    @Override
    public void start(SurfaceView preview, FrameListener listener) {
        this.preview = preview;
        this.listener = listener;
        SurfaceHolder holder = preview.getHolder();
        holder.addCallback(this);
        // A callback added after the surface exists gets no surfaceCreated, so the camera is
        // opened here instead.
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            openCamera(holder);
        }
    }

    @Override
    public void stop() {
        // Removing the callback and clearing the listener both keep a late surfaceCreated from
        // reopening the camera after stop.
        if (preview != null) preview.getHolder().removeCallback(this);
        releaseCamera();
        listener = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void openCamera(SurfaceHolder holder) {
        if (camera != null || listener == null) return;
        try {
            camera = Camera.open();
            if (camera == null) return;
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // The size is read after the focus parameters are applied, and each frame reports it
            // as its width and height.
            final Camera.Size size = camera.getParameters().getPreviewSize();
            // Only the on-screen preview is rotated; the frame bytes stay in sensor orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback((data, cam) -> {
                // Stop can clear the listener, so it is read once; the null check and the call
                // then use the same value.
                FrameListener l = listener;
                if (l != null && data != null) l.onFrame(data, size.width, size.height);
            });
            camera.startPreview();
        } catch (Exception e) {
            android.util.Log.w("DeviceCamera", "Camera could not start", e);
            // A failure leaves camera null, so a later surfaceCreated can try again.
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (camera == null) return;
        // The callback is cleared before stopping, so no frame reaches the listener after release.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }
}
