/*
 * Encodes the text with ZXing into a matrix of modules once, in setCode, and then repaints. Each
 * paint fills the client area white and draws every set module as a black square of the computed
 * scale.
 */
package com.vaadin.designer2.eclipse.views;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A canvas that paints a text as a QR code, scaled to whole pixels per module and centered. The
 * size given with setSize is its preferred size.
 */
public class QRCode extends Canvas {

    private BitMatrix matrix;

    public QRCode(Composite parent, int style) {
        // Double buffering keeps the full white fill from flickering on each repaint.
        super(parent, style | SWT.DOUBLE_BUFFERED);
        addPaintListener(event -> paint(event.gc));
    }

    /**
     * Sets the text to show; an empty text shows no code.
     *
     * @throws WriterException
     *             if the text cannot be encoded
     */
    public void setCode(String code) throws WriterException {
        matrix = code.isEmpty() ? null
                : new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 0, 0);
        redraw();
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        // The canvas has no content size of its own, so without hints it reports whatever size it
        // has now.
        Point size = getSize();
        return new Point(wHint == SWT.DEFAULT ? size.x : wHint,
                hHint == SWT.DEFAULT ? size.y : hHint);
    }

    private void paint(GC gc) {
        Rectangle area = getClientArea();
        gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
        gc.fillRectangle(area);
        if (matrix == null) {
            return;
        }
        int modules = matrix.getWidth();
        // The scale is the largest whole number that fits the shorter side. A 200 by 150 area with
        // 29 cells gives 150 / 29 = 5, so the code is 145 pixels wide, at left 27 and top 2. An
        // area smaller than the matrix still gets scale 1, and the code then runs over both sides
        // equally.
        int scale = Math.max(1, Math.min(area.width, area.height) / modules);
        int left = area.x + (area.width - modules * scale) / 2;
        int top = area.y + (area.height - modules * scale) / 2;
        gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
        for (int y = 0; y < modules; y++) {
            for (int x = 0; x < modules; x++) {
                if (matrix.get(x, y)) {
                    gc.fillRectangle(left + x * scale, top + y * scale, scale,
                            scale);
                }
            }
        }
    }
}
