/*
 * Turns an overlay's Base64-encoded SVG text into a Drawable. The payload is decoded to bytes and
 * parsed by AndroidSVG. The parsed document is then rendered to a Picture and wrapped in a
 * PictureDrawable that any view can draw.
 */
package com.tellelin.android.player.helpers;

import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.util.Base64;
import android.util.Log;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.tellelin.android.data.OverlayTO;

import java.io.ByteArrayInputStream;

public class SVGHelper
{

	//
	// Variables
	//

	private final static String TAG = SVGHelper.class.getSimpleName();

	//
	// Interface methods
	//

	public static Drawable getDrawableForOverlay(OverlayTO overlay, float width, float height) {
		Drawable overlayDrawable;

		try
		{
			// The whole chain runs inside the try, so a parse failure at any step reaches the same
			// catch.
			SVG svg = SVG.getFromInputStream(new ByteArrayInputStream(Base64.decode(overlay.getData(), Base64.DEFAULT)));
			Picture picture = svg.renderToPicture();

			overlayDrawable = new PictureDrawable(picture);

		} catch (SVGParseException spe) {
			// Only SVG parse errors are caught here, and they turn into a null return that callers
			// must check for before drawing.
			Log.e(TAG, "Cannot decode svg data for the overlay with id " + overlay.getOverlayId());
			overlayDrawable = null;
		}


		return overlayDrawable;
	} // getDrawableForOverlay()

} // end of SVGHelper class
