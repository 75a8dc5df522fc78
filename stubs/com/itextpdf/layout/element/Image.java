/*
 * Stand-in for iText's com.itextpdf.layout.element.Image: an image from encoded bytes, scaled to
 * fit a box or to a given width and height, and placed left, centre or right. Drawn as an
 * OpenPDF Image, which decodes the bytes.
 */
package com.itextpdf.layout.element;

import com.itextpdf.io.image.ImageData;
import com.itextpdf.layout.properties.HorizontalAlignment;

public class Image extends AbstractElement<Image> {
    private final ImageData imageData;
    private float fitWidth;
    private float fitHeight;
    private float width;
    private float height;

    public Image(ImageData imageData) {
        this.imageData = imageData;
    }

    public Image scaleToFit(float fitWidth, float fitHeight) {
        this.fitWidth = fitWidth;
        this.fitHeight = fitHeight;
        return this;
    }

    public Image setWidth(float width) {
        this.width = width;
        return this;
    }

    public Image setHeight(float height) {
        this.height = height;
        return this;
    }

    @Override
    public com.lowagie.text.Element toOpenPdf(AbstractElement<?> parent) {
        this.parent = parent;
        com.lowagie.text.Image image;
        try {
            // Bad bytes fail only here, at drawing; iText's ImageDataFactory already rejects them
            // on creation.
            image = com.lowagie.text.Image.getInstance(imageData.getData());
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException("Unreadable image data", e);
        }
        if (fitWidth > 0 && fitHeight > 0) {
            image.scaleToFit(fitWidth, fitHeight);
        }
        if (width > 0 || height > 0) {
            image.scaleAbsolute(width > 0 ? width : image.getScaledWidth(), height > 0 ? height : image.getScaledHeight());
        }
        if (horizontalAlignment == HorizontalAlignment.CENTER) {
            image.setAlignment(com.lowagie.text.Image.MIDDLE);
        } else if (horizontalAlignment == HorizontalAlignment.RIGHT) {
            image.setAlignment(com.lowagie.text.Image.RIGHT);
        }
        // Border, background and padding are ignored here; iText draws them around an image.
        image.setSpacingBefore(marginTop);
        image.setSpacingAfter(marginBottom);
        return image;
    }
}
