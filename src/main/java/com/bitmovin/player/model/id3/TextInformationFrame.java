/*
 * Holds an ID3 text frame's description and value and passes the frame id on to the parent.
 * Equality and hash codes are built from description and value only.
 */
package com.bitmovin.player.model.id3;

import com.bitmovin.player.util.PlayerUtils;

@SuppressWarnings("unused")
public class TextInformationFrame extends Id3Frame {

    /**
     * The value description.
     */
    public final String description;
    /**
     * The information textual value.
     */
    public final String value;

    public TextInformationFrame(String id, String description, String value) {
        super(id);
        this.description = description;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TextInformationFrame)) {
            return false;
        }
        TextInformationFrame other = (TextInformationFrame) o;
        return PlayerUtils.equalsNullSafe(description, other.description)
                && PlayerUtils.equalsNullSafe(value, other.value);
    }

    @Override
    public int hashCode() {
        // A null field adds 0. For example, a null description with value "a" gives 31 * 0 + 97 =
        // 97.
        int result = description != null ? description.hashCode() : 0;
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }
}
