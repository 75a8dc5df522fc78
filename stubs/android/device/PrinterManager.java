/*
 * Stand-in for Urovo's android.device.PrinterManager (part of the Urovo device firmware, not
 * served): the built-in thermal printer's page API. A page is set up, bitmaps are drawn on it and
 * printPage sends it. The stand-in keeps, for every printed page, the list of bitmaps drawn on it
 * ("x,y wxh") in PRINTED_PAGES so a test can read back what was printed, and reports paper
 * presence through hasPaper, which a test may clear (printPage then returns -1).
 */
package android.device;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PrinterManager {
    public static final List<List<String>> PRINTED_PAGES = new CopyOnWriteArrayList<>();
    public static volatile boolean hasPaper = true;

    private boolean open;
    private List<String> page;

    public PrinterManager() {
    }

    public int open() {
        open = true;
        return 0;
    }

    public int setupPage(int width, int height) {
        if (!open || width <= 0) return -1;
        page = new ArrayList<>();
        return 0;
    }

    public int drawBitmap(Bitmap bitmap, int x, int y) {
        if (page == null) return -1;
        page.add(x + "," + y + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
        return 0;
    }

    public int printPage(int rotate) {
        if (page == null) return -1;
        if (!hasPaper) return -1;
        PRINTED_PAGES.add(page);
        page = null;
        return 0;
    }

    public void close() {
        open = false;
        page = null;
    }
}
