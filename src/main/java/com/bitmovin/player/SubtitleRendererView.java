/*
 * Extends FrameLayout so the view can be placed in a layout; subclasses attach a BitmovinPlayer
 * and apply text size, embedded styling, caption style and bottom padding. Text size is set in one
 * of three ways: fixed with a unit, the user default, or a fraction of the view height, which can
 * optionally ignore padding.
 */
package com.bitmovin.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.text.CaptionStyleCompat;

/**
 * A view that shows the subtitles of a player, with the text style settings of the engine's
 * subtitle view.
 */
public abstract class SubtitleRendererView extends FrameLayout {

    /**
     * This two-argument form is the constructor Android uses when inflating the view from XML.
     */
    public SubtitleRendererView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setPlayer(BitmovinPlayer player);

    public abstract void setFixedTextSize(int unit, float size);

    public abstract void setUserDefaultTextSize();

    public abstract void setFractionalTextSize(float fractionOfHeight);

    public abstract void setFractionalTextSize(float fractionOfHeight, boolean ignorePadding);

    public abstract void setApplyEmbeddedStyles(boolean applyEmbeddedStyles);

    public abstract void setApplyEmbeddedFontSizes(boolean applyEmbeddedFontSizes);

    public abstract void setUserDefaultStyle();

    public abstract void setStyle(CaptionStyleCompat style);

    public abstract void setBottomPaddingFraction(float bottomPaddingFraction);
}
