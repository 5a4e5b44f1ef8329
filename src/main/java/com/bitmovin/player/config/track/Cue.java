package com.bitmovin.player.config.track;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.Layout;

import com.bitmovin.player.json.CueBitmapAdapter;
import com.google.gson.annotations.JsonAdapter;

/**
 * Captions subtitle cue object.
 */
public class Cue
{
    /**
     * Value marking an unset dimension.
     */
    public static final float DIMEN_UNSET = Float.MIN_VALUE;

    /**
     * Anchor types for lines and positions.
     */
    public enum AnchorType
    {
        /**
         * Unset type.
         */
        TYPE_UNSET(Integer.MIN_VALUE),
        /**
         * Type for start anchor.
         */
        ANCHOR_TYPE_START(0),
        /**
         * Type for middle anchor.
         */
        ANCHOR_TYPE_MIDDLE(1),
        /**
         * Type for end anchor.
         */
        ANCHOR_TYPE_END(2);

        /**
         * Start, middle and end map to 0, 1 and 2, and unset maps to Integer.MIN_VALUE so it never
         * collides with them.
         */
        private int value;

        AnchorType(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }

    /**
     * Types of lines.
     */
    public enum LineType
    {
        /**
         * Unset type.
         */
        TYPE_UNSET(Integer.MIN_VALUE),
        /**
         * Type for line fraction.
         */
        LINE_TYPE_FRACTION(0),
        /**
         * Type for line number.
         */
        LINE_TYPE_NUMBER(1);


        /**
         * Fraction maps to 0 and number maps to 1, and unset uses Integer.MIN_VALUE.
         */
        private int value;

        LineType(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }

    /**
     * Cue constructor.
     * @param start a start second of the cue
     * @param end an end second of the cue
     * @param text a plain text of the cue
     * @param html a HTML text of the cue
     */
    public Cue(double start, double end, String text, String html)
    {
        this(start, end, text, html, null);
    }

    /**
     * Cue constructor.
     * @param start a start second of the cue
     * @param end an end second of the cue
     * @param image an image of the cue
     */
    public Cue(double start, double end, Bitmap image)
    {
        this(start, end, null, null, image);
    }

    /**
     * Text cues pass a null image and image cues pass null text and html. All layout fields start
     * unset, the text alignment is null, and the window color is black but disabled.
     */
    private Cue(double start, double end, String text, String html, Bitmap image)
    {
        // Lines, positions, sizes and bitmap heights use DIMEN_UNSET, and both anchors and the
        // line type use TYPE_UNSET, so readers must check for these markers before using a value.
        this(
                start,
                end,
                text,
                html,
                image,
                null,
                DIMEN_UNSET,
                LineType.TYPE_UNSET,
                AnchorType.TYPE_UNSET,
                DIMEN_UNSET,
                AnchorType.TYPE_UNSET,
                DIMEN_UNSET,
                DIMEN_UNSET,
                false,
                Color.BLACK
        );
    }

    /**
     * Cue constructor.
     * @param start a start second of the cue
     * @param end an end second of the cue
     * @param text a plain text of the cue
     * @param html a HTML text of the cue
     * @param image an image of the cues
     * @param textAlignment the text alignment
     * @param line the line
     * @param lineType the line type
     * @param lineAnchor the line anchor
     * @param fractionalPosition the fractional position
     * @param positionAnchor the position anchor
     * @param size the cue size
     * @param bitmapHeight the cue bitmap height
     * @param windowColorSet define if color window should be applied
     * @param windowColor color which will be used as window color
     */
    public Cue(
            double start,
            double end,
            String text,
            String html,
            Bitmap image,
            Layout.Alignment textAlignment,
            float line,
            LineType lineType,
            AnchorType lineAnchor,
            float fractionalPosition,
            AnchorType positionAnchor,
            float size,
            float bitmapHeight,
            boolean windowColorSet,
            int windowColor)
    {
        this.start = start;
        this.end = end;
        this.html = html;
        this.text = text;
        this.image = image;
        this.textAlignment = textAlignment;
        this.line = line;
        this.lineType = lineType;
        this.lineAnchor = lineAnchor;
        this.fractionalPosition = fractionalPosition;
        this.positionAnchor = positionAnchor;
        this.size = size;
        this.bitmapHeight = bitmapHeight;
        this.windowColorSet = windowColorSet;
        this.windowColor = windowColor;
    }

    private double start;
    private double end;

    @Nullable private String html;
    @Nullable private String text;
    /**
     * Gson reads and writes the bitmap through CueBitmapAdapter, since a Bitmap has no plain JSON
     * form.
     */
    @Nullable @JsonAdapter(CueBitmapAdapter.class) private Bitmap image;

    private Layout.Alignment textAlignment;
    private float line;
    private LineType lineType;
    private AnchorType lineAnchor;

    private float fractionalPosition;
    private AnchorType positionAnchor;

    private float size;

    private float bitmapHeight;

    /**
     * The window color applies only when this flag is true, and otherwise windowColor is ignored.
     */
    private boolean windowColorSet;

    private int windowColor;

    /**
     * Returns the start second of the cue.
     * @return an start second of the cue
     */
    public double getStart()
    {
        return start;
    }

    /**
     * Returns the end second of the cue.
     * @return an end second of the cue
     */
    public double getEnd()
    {
        return end;
    }

    /**
     * Returns the HTML text of the cue.
     * @return the HTML text of the cue
     */
    @Nullable
    public String getHtml()
    {
        return html;
    }

    /**
     * Returns the text of the cue.
     * @return the text of the cue
     */
    @Nullable
    public String getText()
    {
        return text;
    }

    /**
     * Returns the image of the cue.
     * @return the image of the cue
     */
    @Nullable
    public Bitmap getImage()
    {
        return image;
    }

    /**
     * Returns the text alignment of the cue.
     * @return the text alignment of the cue
     */
    public Layout.Alignment getTextAlignment()
    {
        return this.textAlignment;
    }

    /**
     * Returns the line of the cue.
     * @return the line of the cue
     */
    public float getLine()
    {
        return this.line;
    }

    /**
     * Returns the line type of the cue.
     * @return the line type of the cue
     */
    public LineType getLineType()
    {
        return this.lineType;
    }

    /**
     * Returns the line anchor of the cue.
     * @return the line anchor of the cue
     */
    public AnchorType getLineAnchor()
    {
        return this.lineAnchor;
    }

    /**
     * Returns the fractional position of the cue.
     * @return the fractional position of the cue
     */
    public float getFractionalPosition()
    {
        return this.fractionalPosition;
    }

    /**
     * Returns the position anchor of the cue.
     * @return the position anchor of the cue
     */
    public AnchorType getPositionAnchor()
    {
        return this.positionAnchor;
    }

    /**
     * Returns the size of the cue.
     * @return the size of the cue
     */
    public float getSize()
    {
        return this.size;
    }

    /**
     * Returns the bitmap height of the cue.
     * @return the bitmap height of the cue
     */
    public float getBitmapHeight()
    {
        return this.bitmapHeight;
    }

    /**
     * Determines whether the color window or background should be applied.
     * @return true if should be applied, false otherwise
     */
    public boolean isWindowColorSet()
    {
        return this.windowColorSet;
    }

    /**
     * Returns the window color.
     * @return the window color
     */
    public int getWindowColor()
    {
        return this.windowColor;
    }
}
