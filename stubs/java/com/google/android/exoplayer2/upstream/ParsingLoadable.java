// Stand-in for ExoPlayer 2.8: loads a resource from a DataSource and parses it into an object.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.io.InputStream;

public final class ParsingLoadable {

    public interface Parser<T> {
        T parse(Uri uri, InputStream inputStream) throws IOException;
    }

    private ParsingLoadable() {
    }

    /** Opens uri on dataSource, parses the whole resource and closes the source. */
    public static <T> T load(DataSource dataSource, Parser<? extends T> parser, Uri uri) throws IOException {
        DataSourceInputStream inputStream = new DataSourceInputStream(dataSource, new DataSpec(uri));
        try {
            inputStream.open();
            Uri openedUri = dataSource.getUri();
            return parser.parse(openedUri != null ? openedUri : uri, inputStream);
        } finally {
            Util.closeQuietly(inputStream);
        }
    }
}
