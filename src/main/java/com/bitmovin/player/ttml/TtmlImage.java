/*
 * Holds one image declared in the TTML head and turns its text payload into a bitmap on demand,
 * decoding it again on every call.
 */
package com.bitmovin.player.ttml;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TtmlImage {

    private static Logger logger = LoggerFactory.getLogger(TtmlImage.class);

    public final String id;
    public final String imageType;
    public final String encoding;
    public final String data;

    public TtmlImage(String id, String imageType, String encoding, String data) {
        this.id = id;
        this.imageType = imageType;
        this.encoding = encoding;
        this.data = data;
    }

    public Bitmap decodeBitmap() {
        byte[] bytes = null;

        try {
            // The payload is always read as Base64, whatever the encoding field says; malformed
            // Base64 is logged and yields null.
            bytes = Base64.decode(data, Base64.DEFAULT);
        }catch(IllegalArgumentException iae){
            logger.debug("Could not decode TTML image with base64: " , iae);
            return null;
        }

        try {
            // BitmapFactory returns null itself for bytes it cannot read as an image, so callers
            // receive null for every kind of failure.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            logger.debug("Could not decode TTML image from byte array: " , e);
            return null;
        }
    }
}
