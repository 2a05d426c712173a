package com.tellelin.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Base64;
import android.util.Log;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.tellelin.android.data.OverlayTO;

import java.io.ByteArrayInputStream;

/**
 * Drawing helpers for the player.
 */
public class VPUtils {

    private static final String TAG = VPUtils.class.getSimpleName();

    /**
     * Renders the overlay's SVG (Base64 in its data) into a bitmap of the rectangle's size.
     *
     * @return the bitmap, or null when the SVG cannot be read or the rectangle is empty.
     */
    public static Bitmap getBitmapFromOverlay(Context context, OverlayTO overlay, RectF rect) {
        int width = Math.round(rect.width());
        int height = Math.round(rect.height());
        // Rounding may give zero: a width of 0.4 rounds to 0. A bitmap needs both sides above
        // zero, so such a rectangle returns null before the data is decoded.
        if (width <= 0 || height <= 0) {
            return null;
        }

        try {
            SVG svg = SVG.getFromInputStream(new ByteArrayInputStream(Base64.decode(overlay.getData(), Base64.DEFAULT)));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The picture is scaled to fill the whole bitmap from its own origin, not placed at
            // the rectangle's position.
            svg.renderToCanvas(canvas, new RectF(0, 0, width, height));
            return bitmap;
        } catch (SVGParseException e) {
            Log.e(TAG, "Cannot decode svg data for the overlay with id " + overlay.getOverlayId());
            return null;
        }
    }
}
