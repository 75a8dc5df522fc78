/*
 * Stand-in for iText's com.itextpdf.kernel.pdf.PdfWriter: the output file's stream, which the
 * layout Document hands to OpenPDF's writer.
 */
package com.itextpdf.kernel.pdf;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PdfWriter {
    private final OutputStream outputStream;

    public PdfWriter(File file) throws FileNotFoundException {
        this.outputStream = new FileOutputStream(file);
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() throws IOException {
        outputStream.close();
    }
}
