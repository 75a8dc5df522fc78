/*
 * Stand-in for PAX's com.pax.neptunelite.api.NeptuneLiteUser (device SDK, not served): entry to
 * the device access layer. Its printer keeps what it is sent: the lines buffered since init() or
 * the last start() are printed by start() as one entry of PRINTED_JOBS, holding the printed lines
 * (with the style they were printed in, "2x " before double-size text) so a test can read them
 * back.
 */
package com.pax.neptunelite.api;

import android.content.Context;

import com.pax.dal.IDAL;
import com.pax.dal.IPrinter;
import com.pax.dal.entity.EFontTypeAscii;
import com.pax.dal.entity.EFontTypeExtCode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NeptuneLiteUser {
    public static final List<List<String>> PRINTED_JOBS = new CopyOnWriteArrayList<>();

    private static final NeptuneLiteUser INSTANCE = new NeptuneLiteUser();

    private final IPrinter printer = new Printer();
    private final IDAL dal = () -> printer;

    private NeptuneLiteUser() {
    }

    public static NeptuneLiteUser getInstance() {
        return INSTANCE;
    }

    public IDAL getDal(Context context) {
        return dal;
    }

    private static class Printer implements IPrinter {
        private List<String> job = new ArrayList<>();
        private boolean doubleSize;

        @Override
        public void init() {
            job = new ArrayList<>();
            doubleSize = false;
        }

        @Override
        public int start() {
            PRINTED_JOBS.add(job);
            job = new ArrayList<>();
            return 0;
        }

        @Override
        public void step(int pixels) {
        }

        @Override
        public void cutPaper(int mode) {
        }

        @Override
        public void fontSet(EFontTypeAscii asciiFontType, EFontTypeExtCode cFontType) {
        }

        @Override
        public void doubleWidth(boolean isAscDouble, boolean isLocalDouble) {
            doubleSize = isAscDouble;
        }

        @Override
        public void doubleHeight(boolean isAscDouble, boolean isLocalDouble) {
        }

        @Override
        public void printStr(String str, String charset) {
            job.add((doubleSize ? "2x " : "") + str);
        }
    }
}
