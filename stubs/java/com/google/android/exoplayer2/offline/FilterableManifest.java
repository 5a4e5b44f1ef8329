// Stand-in for ExoPlayer 2.8: a manifest that can be copied down to some of its tracks.
package com.google.android.exoplayer2.offline;

import java.util.List;

public interface FilterableManifest<T, K> {

    /** Returns a copy holding only the tracks named by keys. */
    T copy(List<K> keys);
}
