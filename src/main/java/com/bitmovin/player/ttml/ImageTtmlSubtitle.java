/*
 * Keeps the image map decoded from the document head alongside the usual TTML subtitle state. The
 * map is used only when the root node is an ImageTtmlNode; any other root gets the plain text
 * cues.
 */
package com.bitmovin.player.ttml;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.ttml.TtmlNode;
import com.google.android.exoplayer2.text.ttml.TtmlRegion;
import com.google.android.exoplayer2.text.ttml.TtmlStyle;
import com.google.android.exoplayer2.text.ttml.TtmlSubtitle;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ImageTtmlSubtitle extends TtmlSubtitle {

    private final Map<String, TtmlImage> images;

    public ImageTtmlSubtitle(TtmlNode ttmlNode, Map<String, TtmlStyle> globalStyles,
                             Map<String, TtmlRegion> regionMap, Map<String, TtmlImage> images) {
        super(ttmlNode, globalStyles, regionMap);
        // A null image map becomes an empty read-only map, so cue lookups never need a null check
        // on it.
        this.images = images != null ? Collections.unmodifiableMap(images) : Collections.<String, TtmlImage>emptyMap();
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        if(root instanceof ImageTtmlNode) {
            return ((ImageTtmlNode) root).getCuesWithImages(timeUs, globalStyles, regionMap, images);
        }

        return root.getCues(timeUs, globalStyles, regionMap);
    }
}
