// Stand-in for ExoPlayer 2.8: a download that cannot go on.
package com.google.android.exoplayer2.offline;

import java.io.IOException;

public final class DownloadException extends IOException {

    public DownloadException(String message) {
        super(message);
    }
}
