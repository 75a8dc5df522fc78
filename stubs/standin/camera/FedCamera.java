/*
 * Stand-in for the device camera (a CameraFrameSource), for runs and tests without a camera.
 * Put it in place with BarcodeScannerActivity.setFrameSource(...) before the scanner starts; each
 * feed(...) then hands one frame to the scanner while it is running. It keeps whether it is
 * started and how many frames it delivered, so a test can read them back.
 */
package standin.camera;

import android.view.SurfaceView;

import com.lanmerix.easycash.utils.CameraFrameSource;

public class FedCamera implements CameraFrameSource {

    private FrameListener listener;
    private int framesDelivered;

    @Override
    public synchronized void start(SurfaceView preview, FrameListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void stop() {
        listener = null;
    }

    public synchronized boolean isStarted() {
        return listener != null;
    }

    public synchronized int getFramesDelivered() {
        return framesDelivered;
    }

    /** Hands a frame (luminance plane, one byte a pixel, row by row) to the running scanner. */
    public synchronized void feed(byte[] luminance, int width, int height) {
        if (listener == null) return;
        framesDelivered++;
        listener.onFrame(luminance, width, height);
    }

}
