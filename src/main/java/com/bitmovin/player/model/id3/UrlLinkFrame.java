/*
 * Holds an ID3 URL link frame's description and URL and passes the frame id on to the parent.
 * Equality and hashing use only those two fields, in the same order.
 */
package com.bitmovin.player.model.id3;

import com.bitmovin.player.util.PlayerUtils;

@SuppressWarnings("unused")
public class UrlLinkFrame extends Id3Frame {

    /**
     * The value description.
     */
    public final String description;
    /**
     * The URL.
     */
    public final String url;

    public UrlLinkFrame(String id, String description, String url) {
        super(id);
        this.description = description;
        this.url = url;
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UrlLinkFrame)) {
            return false;
        }
        UrlLinkFrame urlLinkFrame = (UrlLinkFrame) o;
        // The fields are checked one by one, and the first mismatch returns false before the URL
        // is compared.
        if (!PlayerUtils.equalsNullSafe(description, urlLinkFrame.description)) {
            return false;
        }
        if (!PlayerUtils.equalsNullSafe(url, urlLinkFrame.url)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A null field adds 0. For a null description and URL "a", the hash is 31 * 0 + 97 = 97.
        int result = description != null ? description.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }
}
