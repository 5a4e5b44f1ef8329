/*
 * Holds one thumbnail: a start and an end value, a rectangle given by x, y, width and height, an
 * image Uri and a text. JSON supplies width, height and uri under the keys "w", "h" and "url", and
 * ThumbnailUriAdapter converts the URL. There are no setters, so the values are fixed once the
 * object is built.
 */
package com.bitmovin.player.config;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.bitmovin.player.json.ThumbnailUriAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.Validate;

/**
 * Contains information about a single thumbnail.
 */
public class Thumbnail {

    private double start;
    private double end;
    private int x;
    private int y;
    @SerializedName("w")
    private int width;
    @SerializedName("h")
    private int height;

    @SerializedName("url")
    @JsonAdapter(ThumbnailUriAdapter.class)
    private Uri uri;

    private String text;

    public Thumbnail(double start, double end, int x, int y, int width, int height, @NonNull Uri uri, @NonNull String text) {
        // Validate.notNull throws NullPointerException for a null uri or text. The numbers get no
        // check, so an end before the start or a negative size is accepted.
        Validate.notNull(uri);
        Validate.notNull(text);

        this.start = start;
        this.end = end;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.uri = uri;
        this.text = text;
    }

    public double getStart() {
        return start;
    }

    public double getEnd() {
        return end;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Uri getUri() {
        return uri;
    }

    public String getText() {
        return text;
    }
}
