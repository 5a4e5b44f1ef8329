// Stand-in for ExoPlayer 2.8: draws cues over the video. Text cues are centred at their line (or
// above the bottom padding) in the caption style; bitmap cues at their position and size.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.accessibility.CaptioningManager;

import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.text.Cue;

import java.util.Collections;
import java.util.List;

public final class SubtitleView extends View {

    public static final float DEFAULT_TEXT_SIZE_FRACTION = 0.0533f;
    public static final float DEFAULT_BOTTOM_PADDING_FRACTION = 0.08f;

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Cue> cues = Collections.emptyList();
    private boolean textSizeIsFraction = true;
    private float textSize = DEFAULT_TEXT_SIZE_FRACTION;
    private boolean textSizeIgnoresPadding;
    private boolean applyEmbeddedStyles = true;
    private boolean applyEmbeddedFontSizes = true;
    private CaptionStyleCompat style = CaptionStyleCompat.DEFAULT;
    private float bottomPaddingFraction = DEFAULT_BOTTOM_PADDING_FRACTION;

    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** The cues to show; null shows none. */
    public void setCues(@Nullable List<Cue> cues) {
        this.cues = cues != null ? cues : Collections.<Cue>emptyList();
        invalidate();
    }

    public void setFixedTextSize(int unit, float size) {
        setTextSize(false, TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics()), false);
    }

    /** The fraction of the height scaled by the user's caption font scale. */
    public void setUserDefaultTextSize() {
        setFractionalTextSize(DEFAULT_TEXT_SIZE_FRACTION * getCaptioningManager().getFontScale());
    }

    public void setFractionalTextSize(float fractionOfHeight) {
        setFractionalTextSize(fractionOfHeight, false);
    }

    public void setFractionalTextSize(float fractionOfHeight, boolean ignorePadding) {
        setTextSize(true, fractionOfHeight, ignorePadding);
    }

    /** Whether styles carried by the cues (spans) are drawn. */
    public void setApplyEmbeddedStyles(boolean applyEmbeddedStyles) {
        this.applyEmbeddedStyles = applyEmbeddedStyles;
        invalidate();
    }

    /** Whether font sizes carried by the cues are drawn (cues here carry none). */
    public void setApplyEmbeddedFontSizes(boolean applyEmbeddedFontSizes) {
        // In this stub the flag is only stored and never read when drawing, whereas ExoPlayer
        // removes size spans from the cue text when it is false.
        this.applyEmbeddedFontSizes = applyEmbeddedFontSizes;
        invalidate();
    }

    /** The user's caption style when captions are enabled, else the default style. */
    public void setUserDefaultStyle() {
        CaptioningManager captioningManager = getCaptioningManager();
        setStyle(captioningManager.isEnabled()
                ? CaptionStyleCompat.createFromCaptionStyle(captioningManager.getUserStyle())
                : CaptionStyleCompat.DEFAULT);
    }

    public void setStyle(CaptionStyleCompat style) {
        this.style = style;
        invalidate();
    }

    public void setBottomPaddingFraction(float bottomPaddingFraction) {
        this.bottomPaddingFraction = bottomPaddingFraction;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float size = textSizeIsFraction ? textSize * (textSizeIgnoresPadding ? getHeight() : height) : textSize;
        textPaint.setTextSize(size);
        // Only the foreground and background colours and the typeface of the style are applied;
        // ExoPlayer also draws the edge type and edge colour and the window colour, which are
        // ignored here.
        textPaint.setColor(style.foregroundColor);
        textPaint.setTypeface(style.typeface);
        backgroundPaint.setColor(style.backgroundColor);
        for (Cue cue : cues) {
            if (cue.bitmap != null) {
                drawBitmapCue(canvas, cue, left, top, width, height);
            } else if (cue.text != null && cue.text.length() > 0) {
                drawTextCue(canvas, cue, left, top, width, height);
            }
        }
    }

    private void drawTextCue(Canvas canvas, Cue cue, int left, int top, int width, int height) {
        CharSequence text = applyEmbeddedStyles ? cue.text : cue.text.toString();
        int layoutWidth = cue.size != Cue.DIMEN_UNSET ? (int) (width * cue.size) : (int) (width * 0.9f);
        Layout.Alignment alignment = cue.textAlignment != null ? cue.textAlignment : Layout.Alignment.ALIGN_CENTER;
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, layoutWidth)
                .setAlignment(alignment).build();
        // The cue's position anchor is ignored, so position always places the left edge of the
        // box; ExoPlayer shifts the box back by its full or half width for end or middle anchors.
        float x = cue.position != Cue.DIMEN_UNSET ? left + width * cue.position : left + (width - layoutWidth) / 2f;
        float y;
        // Only fractional lines are placed here; a cue with LINE_TYPE_NUMBER falls through to the
        // bottom-padding placement, while ExoPlayer positions it by counting text lines.
        if (cue.line != Cue.DIMEN_UNSET && cue.lineType == Cue.LINE_TYPE_FRACTION) {
            y = top + height * cue.line;
            if (cue.lineAnchor == Cue.ANCHOR_TYPE_END) {
                y -= layout.getHeight();
            } else if (cue.lineAnchor == Cue.ANCHOR_TYPE_MIDDLE) {
                y -= layout.getHeight() / 2f;
            }
        } else {
            y = top + height * (1 - bottomPaddingFraction) - layout.getHeight();
        }
        canvas.save();
        canvas.translate(x, y);
        canvas.drawRect(0, 0, layoutWidth, layout.getHeight(), backgroundPaint);
        layout.draw(canvas);
        canvas.restore();
    }

    private void drawBitmapCue(Canvas canvas, Cue cue, int left, int top, int width, int height) {
        // Bitmap cues ignore positionAnchor and lineAnchor, so position and line always mark the
        // top-left corner; ExoPlayer shifts the bitmap by those anchors.
        float x = left + width * (cue.position != Cue.DIMEN_UNSET ? cue.position : 0);
        float y = top + height * (cue.line != Cue.DIMEN_UNSET ? cue.line : 0);
        float bitmapWidth = cue.size != Cue.DIMEN_UNSET ? width * cue.size : cue.bitmap.getWidth();
        float bitmapHeight = cue.bitmapHeight != Cue.DIMEN_UNSET ? height * cue.bitmapHeight
                : bitmapWidth * cue.bitmap.getHeight() / cue.bitmap.getWidth();
        canvas.drawBitmap(cue.bitmap, null, new RectF(x, y, x + bitmapWidth, y + bitmapHeight), null);
    }

    private void setTextSize(boolean isFraction, float size, boolean ignorePadding) {
        textSizeIsFraction = isFraction;
        textSize = size;
        textSizeIgnoresPadding = ignorePadding;
        invalidate();
    }

    private CaptioningManager getCaptioningManager() {
        return (CaptioningManager) getContext().getSystemService(Context.CAPTIONING_SERVICE);
    }
}
