/*
 * Turns a bitmap into the printer's packed 1-bit raster by thresholding each pixel's luminance.
 */
package com.brineno.platform.pro.android.util;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapTools {
    /**
     * The printer's 1-bit raster: rows of (width + 7) / 8 bytes, the leftmost pixel in the high
     * bit, 1 for a dark pixel (opaque and darker than mid grey).
     */
    public static byte[] bitmap2PrinterBytes(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Rounds up, so width 10 needs 2 bytes a row and the last 6 bits of each row stay 0.
        int rowBytes = (width + 7) / 8;
        byte[] data = new byte[rowBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                // Integer BT.601 luma in the range 0 to 255. Color.DKGRAY, with channels 0x44,
                // gives 68, so it prints as dark.
                int gray = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                if (Color.alpha(pixel) >= 128 && gray < 128) {
                    data[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }
}
