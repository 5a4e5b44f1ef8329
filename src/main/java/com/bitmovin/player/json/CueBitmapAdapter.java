package com.bitmovin.player.json;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Writes a cue image as a PNG data URL ("data:image/png;base64,..."), which a web page can show
 * as it is, and reads such a URL back into a bitmap.
 */
public class CueBitmapAdapter extends TypeAdapter<Bitmap>
{
    private static final String PREFIX = "data:image/png;base64,";

    @Override
    public void write(JsonWriter out, Bitmap bitmap) throws IOException
    {
        if (bitmap == null)
        {
            out.nullValue();
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the data URL on one line; the default flags would insert line breaks.
        out.value(PREFIX + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
    }

    @Override
    public Bitmap read(JsonReader in) throws IOException
    {
        if (in.peek() == JsonToken.NULL)
        {
            in.nextNull();
            return null;
        }
        String value = in.nextString();
        // Everything after the first comma is decoded. A string without a comma is decoded whole,
        // since indexOf gives -1 and -1 + 1 = 0.
        byte[] png = Base64.decode(value.substring(value.indexOf(',') + 1), Base64.DEFAULT);
        // Returns null when the bytes do not decode to an image.
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }
}
