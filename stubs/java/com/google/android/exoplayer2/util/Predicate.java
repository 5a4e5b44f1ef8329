// Stand-in for ExoPlayer 2.8: a test on a value (the data sources take one for content types).
package com.google.android.exoplayer2.util;

public interface Predicate<T> {

    boolean evaluate(T input);
}
