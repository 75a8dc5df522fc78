/*
 * Stand-in for iText's com.itextpdf.layout.element.IElement: any element a Document or a Cell
 * can hold. Each one turns itself into the matching OpenPDF element when it is added.
 */
package com.itextpdf.layout.element;

public interface IElement {
}
