// Stand-in for ExoPlayer 2.8: TTML styling (colours, bold, italic, underline, alignment).
// Opened here: public, for the library.
package com.google.android.exoplayer2.text.ttml;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

/**
 * This class holds fewer properties than ExoPlayer's, which also has font family, font size and
 * line-through.
 */
public class TtmlStyle {

    private String id;
    private Integer fontColor;
    private Integer backgroundColor;
    private Boolean bold;
    private Boolean italic;
    private Boolean underline;
    private Layout.Alignment textAlign;

    public String getId() {
        return id;
    }

    public TtmlStyle setId(String id) {
        this.id = id;
        return this;
    }

    /** Takes every property not set here from ancestor (if any). */
    public TtmlStyle chain(TtmlStyle ancestor) {
        if (ancestor != null) {
            fontColor = fontColor != null ? fontColor : ancestor.fontColor;
            backgroundColor = backgroundColor != null ? backgroundColor : ancestor.backgroundColor;
            bold = bold != null ? bold : ancestor.bold;
            italic = italic != null ? italic : ancestor.italic;
            underline = underline != null ? underline : ancestor.underline;
            textAlign = textAlign != null ? textAlign : ancestor.textAlign;
        }
        return this;
    }

    TtmlStyle setFontColor(int fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    TtmlStyle setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    TtmlStyle setBold(boolean bold) {
        this.bold = bold;
        return this;
    }

    TtmlStyle setItalic(boolean italic) {
        this.italic = italic;
        return this;
    }

    TtmlStyle setUnderline(boolean underline) {
        this.underline = underline;
        return this;
    }

    TtmlStyle setTextAlign(Layout.Alignment textAlign) {
        this.textAlign = textAlign;
        return this;
    }

    Layout.Alignment getTextAlign() {
        return textAlign;
    }

    /** Applies the style to text[start, end). */
    void applyTo(SpannableStringBuilder text, int start, int end) {
        if (start >= end) {
            return;
        }
        int flags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
        if (fontColor != null) {
            text.setSpan(new ForegroundColorSpan(fontColor), start, end, flags);
        }
        if (backgroundColor != null) {
            text.setSpan(new BackgroundColorSpan(backgroundColor), start, end, flags);
        }
        if (Boolean.TRUE.equals(bold) || Boolean.TRUE.equals(italic)) {
            int typefaceStyle = (Boolean.TRUE.equals(bold) ? Typeface.BOLD : 0)
                    | (Boolean.TRUE.equals(italic) ? Typeface.ITALIC : 0);
            text.setSpan(new StyleSpan(typefaceStyle), start, end, flags);
        }
        if (Boolean.TRUE.equals(underline)) {
            text.setSpan(new UnderlineSpan(), start, end, flags);
        }
    }
}
