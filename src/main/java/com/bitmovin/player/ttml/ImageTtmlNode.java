/*
 * Extends a TTML node with an optional image id, so that rendering at a given time can add bitmap
 * cues beside the text cues. getCuesWithImages first walks the active part of the tree to gather
 * one image per region from the shared image map. It then takes the ordinary text cues from the
 * superclass and appends one cue for each image that decodes to a bitmap.
 */
package com.bitmovin.player.ttml;

import android.graphics.Bitmap;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.ttml.TtmlNode;
import com.google.android.exoplayer2.text.ttml.TtmlRegion;
import com.google.android.exoplayer2.text.ttml.TtmlStyle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageTtmlNode extends TtmlNode {
    public final String imageId;

    public static ImageTtmlNode create(String tag, long startTimeUs, long endTimeUs, TtmlStyle style,
                                String[] styleIds, String regionId, String imageId) {
        // Image nodes carry no text of their own, so the text argument is always null.
        return new ImageTtmlNode(tag, null, startTimeUs, endTimeUs, style, styleIds, regionId, imageId);
    }

    private ImageTtmlNode(String tag, String text, long startTimeUs, long endTimeUs,
                    TtmlStyle style, String[] styleIds, String regionId, String imageId) {
        super(tag, text, startTimeUs, endTimeUs, style, styleIds, regionId);
        this.imageId = imageId;
    }

    public List<Cue> getCuesWithImages(long timeUs, Map<String, TtmlStyle> globalStyles,
                                           Map<String, TtmlRegion> regionMap,
                                           Map<String, TtmlImage> imageMap) {
        // Keyed by region id, so when several active nodes in the same region reference images,
        // the one visited last in depth-first order is kept.
        Map<String, TtmlImage> images = new HashMap<>();

        collectImages(timeUs, images, imageMap);

        List<Cue> cues = super.getCues(timeUs, globalStyles, regionMap);

        for(TtmlImage image : images.values()) {
            Bitmap bitmap = image.decodeBitmap();
            // An image whose data does not decode is skipped instead of failing the whole lookup.
            if(bitmap != null) {
                // Position and anchors are left unset, and the size passed is the bitmap's pixel
                // width and height.
                cues.add(new Cue(
                        bitmap,
                        -1,
                        Cue.TYPE_UNSET,
                        -1,
                        Cue.TYPE_UNSET,
                        bitmap.getWidth(),
                        bitmap.getHeight()
                ));
            }
        }

        return cues;
    }

    /**
     * Takes this node's image and descends into children only while this node is active at
     * timeUs. Only ImageTtmlNode children can carry images.
     */
    private void collectImages(long timeUs, Map<String, TtmlImage> images, Map<String, TtmlImage> imageMap) {
        if (!isActive(timeUs)) {
            return;
        }

        if (imageId != null) {
            TtmlImage image = imageMap.get(imageId);
            if(image != null) {
                images.put(regionId, image);
            }
        }

        for (int i = 0; i < getChildCount(); ++i) {
            TtmlNode child = getChild(i);
            if(child instanceof ImageTtmlNode) {
                ((ImageTtmlNode) child).collectImages(timeUs, images, imageMap);
            }
        }
    }
}
