/*
 * Each test builds an OfflineContentManager for one source item in its own fresh folder, asks for
 * options, marks entries with an action and passes them to process. It then waits on the Events
 * recorder or on files in that folder. Two servers are shared by the whole class: a Backend with
 * the videos, and a JDK HttpServer whose handler builds manifests that point at the backend's
 * segments and answers /license with 403. Waiting goes through waitFor, which advances the
 * Robolectric main looper and gives up after 30 s. Results are read back from the track state
 * file, the SimpleCache and the license store in the folder.
 */
package com.bitmovin.player.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.bitmovin.player.DrmLicenseKeyExpiredException;
import com.bitmovin.player.OfflineLicenseException;
import com.bitmovin.player.api.ErrorCodes;
import com.bitmovin.player.api.event.data.ErrorEvent;
import com.bitmovin.player.config.drm.WidevineConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.offline.download.SimpleCacheProvider;
import com.bitmovin.player.offline.drm.DrmLicenseStore;
import com.bitmovin.player.offline.options.OfflineContentOptions;
import com.bitmovin.player.offline.options.OfflineOptionEntry;
import com.bitmovin.player.offline.options.OfflineOptionEntryAction;
import com.bitmovin.player.offline.options.OfflineOptionEntryState;
import com.bitmovin.player.offline.serialization.TrackStateStore;
import com.bitmovin.player.util.PlayerUtils;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.dash.manifest.RepresentationKey;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * The offline jobs through OfflineContentManager, on the backend stand-in's videos and on manifests
 * a local server serves over the backend's segments (several tracks, HLS, SmoothStreaming, slow
 * segments, a license server that refuses).
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineContentManagerTest {
    private static Backend backend;
    private static HttpServer server;
    /**
     * Bodies of the requests to /license, in arrival order. The list is static, so it spans all
     * tests; the license test reads the last entry.
     */
    private static final List<byte[]> licenseRequests = new ArrayList<>();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Records what the manager reports. */
    static class Events implements OfflineContentManagerListener {
        /**
         * Set by both onOptionsAvailable and onCompleted, so after a download it holds options
         * with their new states.
         */
        OfflineContentOptions options;
        /**
         * Counts completions; tests wait for it to become positive.
         */
        int completed;
        /**
         * Stays -1 until the first progress report, which the suspend test waits for.
         */
        float progress = -1;
        boolean suspended;
        boolean resumed;
        ErrorEvent error;

        public void onCompleted(SourceItem item, OfflineContentOptions options) { completed++; this.options = options; }
        public void onError(SourceItem item, ErrorEvent error) { this.error = error; }
        public void onProgress(SourceItem item, float progress) { this.progress = progress; }
        public void onOptionsAvailable(SourceItem item, OfflineContentOptions options) { this.options = options; }
        public void onDrmLicenseUpdated(SourceItem item) { }
        public void onSuspended(SourceItem item) { suspended = true; }
        public void onResumed(SourceItem item) { resumed = true; }
    }

    @BeforeClass
    public static void startServers() throws Exception {
        backend = Backend.start(0);
        // Port 0 lets the system choose a free port, which local() reads back. A backlog of 0
        // takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Routes by path; any path not listed below gets a 404 with an empty body.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The body is read for every request, but only /license keeps it.
            byte[] body = exchange.getRequestBody().readAllBytes();
            String media = backend.mediaUrl();
            String reply = null;
            int status = 200;
            if (path.equals("/all.mpd")) {
                // One video, one audio and one text set, each over a different backend folder, so
                // each track's segments can be told apart in the cache.
                reply = mpd(adaptationSet("video/mp4\" codecs=\"avc1.4d401e\" width=\"640\" height=\"360", media + "java-basico-01/")
                        + adaptationSet("audio/mp4\" codecs=\"mp4a.40.2\" lang=\"en", media + "java-basico-02/")
                        + adaptationSet("text/vtt\" lang=\"en", media + "java-basico-03/"));
            } else if (path.equals("/ttml.mpd")) {
                reply = mpd(adaptationSet("video/mp4\" codecs=\"avc1.4d401e", media + "java-basico-01/")
                        + adaptationSet("application/mp4\" codecs=\"stpp\" lang=\"en", media + "java-basico-03/"));
            } else if (path.equals("/slow.mpd")) {
                // The base slow/ is relative, so segments are fetched from this server under
                // /slow/. Each reply is delayed 300 ms, which lets the suspend test act during the
                // download.
                reply = mpd(adaptationSet("video/mp4\" codecs=\"avc1.4d401e", "slow/"));
            } else if (path.startsWith("/slow/")) {
                sleep(300);
                // The body is the requested path itself; only the delay matters.
                reply = path;
            } else if (path.equals("/master.m3u8")) {
                // One variant with one audio and one subtitle rendition, so one option of each
                // kind.
                reply = "#EXTM3U\n#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"en\",LANGUAGE=\"en\",URI=\"a.m3u8\"\n"
                        + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"s\",NAME=\"en\",LANGUAGE=\"en\",URI=\"s.m3u8\"\n"
                        + "#EXT-X-STREAM-INF:BANDWIDTH=400000,CODECS=\"avc1.4d401e,mp4a.40.2\",RESOLUTION=640x360,AUDIO=\"a\",SUBTITLES=\"s\"\nv.m3u8\n";
            } else if (path.equals("/media.m3u8")) {
                // A complete media playlist of two absolute segment URLs in the backend folder
                // java-basico-04.
                reply = "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2,\n" + media + "java-basico-04/seg-1.m4s\n#EXTINF:2,\n" + media + "java-basico-04/seg-2.m4s\n#EXT-X-ENDLIST\n";
            } else if (path.equals("/ss.ism/Manifest")) {
                // Times use 100 ns units: Duration 40000000 is 4 s, and d 20000000 is 2 s, so two
                // chunks cover each of the video, audio and TTML text streams.
                reply = "<SmoothStreamingMedia MajorVersion=\"2\" Duration=\"40000000\">"
                        + "<StreamIndex Type=\"video\" Url=\"q({bitrate})/f({start time})\"><QualityLevel Bitrate=\"400000\" FourCC=\"H264\" MaxWidth=\"640\" MaxHeight=\"360\"/><c d=\"20000000\" r=\"2\"/></StreamIndex>"
                        + "<StreamIndex Type=\"audio\" Url=\"q({bitrate})/a({start time})\"><QualityLevel Bitrate=\"64000\" FourCC=\"AACL\" Channels=\"2\" SamplingRate=\"44100\"/><c d=\"20000000\" r=\"2\"/></StreamIndex>"
                        + "<StreamIndex Type=\"text\" Url=\"q({bitrate})/t({start time})\" Language=\"en\"><QualityLevel Bitrate=\"1000\" FourCC=\"TTML\"/><c d=\"20000000\" r=\"2\"/></StreamIndex>"
                        + "</SmoothStreamingMedia>";
            } else if (path.equals("/license")) {
                licenseRequests.add(body);
                // Refused after the body has been recorded, so renewal fails and the test can
                // still compare what was sent.
                status = 403;
                reply = "refused";
            } else {
                status = 404;
                reply = "";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // The exact body length is given. For the empty 404 body that is 0, which HttpServer
            // treats as a chunked body.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopServers() {
        // stop(0) closes at once, without waiting for exchanges still running.
        server.stop(0);
        backend.stop();
    }

    private static String mpd(String adaptationSets) {
        // A static 4-second MPD with one period, filled by each set's two 2-second segments.
        return "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" mediaPresentationDuration=\"PT4S\"><Period id=\"0\" start=\"PT0S\">"
                + adaptationSets + "</Period></MPD>";
    }

    private static String adaptationSet(String mimeTypeAndAttributes, String base) {
        // mimeTypeAndAttributes is spliced raw after mimeType=", so it can close that quote and
        // add codecs, lang or size attributes. For example, "video/mp4\" codecs=\"avc1.4d401e"
        // gives mimeType="video/mp4" codecs="avc1.4d401e". Segments last 2000 at timescale 1000,
        // which is 2 s each.
        return "<AdaptationSet mimeType=\"" + mimeTypeAndAttributes + "\"><Representation id=\"" + base.hashCode() + "\" bandwidth=\"100000\">"
                + "<SegmentList timescale=\"1000\" duration=\"2000\"><Initialization sourceURL=\"" + base + "init.mp4\"/>"
                + "<SegmentURL media=\"" + base + "seg-1.m4s\"/><SegmentURL media=\"" + base + "seg-2.m4s\"/></SegmentList>"
                + "</Representation></AdaptationSet>";
    }

    /**
     * Swallowing the interruption lets the handler lambda and waitFor call this without a throws
     * clause.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    private static String local(String path) {
        // The port is read from the bound address because the system chose it.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The timeout is 30 s of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each round moves the looper clock 100 ms so delayed tasks run, then sleeps 5 ms so
            // background work can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(5);
        }
    }

    private OfflineContentManager manager(SourceItem item, Events events, File directory) {
        // The directory passed here holds the cache, the track state file and the license file
        // that the helpers below read.
        return OfflineContentManager.getOfflineContentManager(item, "test-agent", directory.getPath(), events,
                RuntimeEnvironment.getApplication());
    }

    private static OfflineContentOptions options(OfflineContentManager manager, final Events events) throws Exception {
        // Cleared first so the wait sees only the options reported for this call, not ones left by
        // onCompleted or an earlier call.
        events.options = null;
        manager.getOptions();
        waitFor(() -> events.options != null);
        return events.options;
    }

    private static void process(OfflineContentManager manager, OfflineContentOptions options, OfflineOptionEntryAction action,
                                OfflineOptionEntry... entries) throws Exception {
        for (OfflineOptionEntry entry : entries) {
            entry.setAction(action);
        }
        // The whole options object is submitted, so entries whose action the caller set
        // beforehand, as in the delete test, go along with it.
        manager.process(options);
    }

    private static int trackStates(File directory) throws Exception {
        // Number of stored track states across all track types; 0 once everything is deleted.
        return new TrackStateStore(new File(directory, OfflineUtil.TRACK_STATE_FILE)).read(TrackType.ALL).length;
    }

    private static Cache cache(File directory) {
        return SimpleCacheProvider.getInstance().getCache(new File(directory, OfflineUtil.CACHE_DIR));
    }

    private static String segment(String key) {
        // Cache key of the first media segment in a backend folder. Its presence tells whether
        // that folder's track is stored.
        return backend.mediaUrl() + key + "/seg-1.m4s";
    }

    private static SourceItem backendVideo() {
        return new SourceItem(backend.mediaUrl() + "java-basico-01/stream.mpd");
    }

    @Test
    public void reportsTheVideoAudioAndTextOptionsOfEachSourceType() throws Exception {
        // TTML subtitles, of an application mime type, are text options too (ttml.mpd, ss.ism).
        String[] urls = {local("/all.mpd"), local("/ttml.mpd"), local("/master.m3u8"), local("/ss.ism/Manifest"),
                backend.mediaUrl() + "java-basico-01/init.mp4"};
        // Video, audio and text counts per URL. all.mpd, the HLS master and the Smooth Streaming
        // manifest have one of each, ttml.mpd has no audio, and the bare mp4 yields only one video
        // option.
        int[][] counts = {{1, 1, 1}, {1, 0, 1}, {1, 1, 1}, {1, 1, 1}, {1, 0, 0}};
        for (int i = 0; i < urls.length; i++) {
            Events events = new Events();
            OfflineContentOptions options = options(manager(new SourceItem(urls[i]), events, folder.newFolder()), events);
            assertEquals(urls[i], counts[i][0], options.getVideoOptions().size());
            assertEquals(urls[i], counts[i][1], options.getAudioOptions().size());
            assertEquals(urls[i], counts[i][2], options.getTextOptions().size());
            // A fresh folder starts with nothing stored.
            assertEquals(OfflineOptionEntryState.NOT_DOWNLOADED, options.getVideoOptions().get(0).getState());
        }
    }

    @Test
    public void downloadsTheChosenTracksToCompletion() throws Exception {
        // A DASH manifest and an HLS media playlist, whose one option stands for the whole playlist.
        SourceItem[] items = {backendVideo(), new SourceItem(local("/media.m3u8"))};
        String[] keys = {"java-basico-01", "java-basico-04"};
        for (int i = 0; i < items.length; i++) {
            File directory = folder.newFolder();
            Events events = new Events();
            OfflineContentManager manager = manager(items[i], events, directory);
            OfflineContentOptions options = options(manager, events);
            process(manager, options, OfflineOptionEntryAction.DOWNLOAD, options.getVideoOptions().get(0));
            waitFor(() -> events.completed > 0);
            // Progress reads 100 once the download completes.
            assertEquals(100f, events.progress, 0f);
            assertEquals(OfflineOptionEntryState.DOWNLOADED, events.options.getVideoOptions().get(0).getState());
            assertEquals(1, trackStates(directory));
            // For the HLS playlist the segment checked is java-basico-04's, the folder its URLs
            // point at.
            assertNotNull(cache(directory).getCachedFile(segment(keys[i])));
        }
    }

    @Test
    public void deletesSomeTracksWithoutCancellingDownloadsOfOthers() throws Exception {
        File directory = folder.newFolder();
        Events events = new Events();
        OfflineContentManager manager = manager(new SourceItem(local("/all.mpd")), events, directory);
        OfflineContentOptions options = options(manager, events);
        process(manager, options, OfflineOptionEntryAction.DOWNLOAD, options.getVideoOptions().get(0), options.getAudioOptions().get(0));
        // Two states once both video and audio are stored.
        waitFor(() -> trackStates(directory) == 2);

        // Delete the video and download the text in one go: the text download is not cancelled.
        options = options(manager, events);
        options.getVideoOptions().get(0).setAction(OfflineOptionEntryAction.DELETE);
        // The video's DELETE, set just above, and the text's DOWNLOAD go in one process call.
        process(manager, options, OfflineOptionEntryAction.DOWNLOAD, options.getTextOptions().get(0));
        // Done when the video segment is gone, the text segment is cached and the count is back at
        // 2: the video's state removed, the text's added.
        waitFor(() -> cache(directory).getCachedFile(segment("java-basico-01")) == null && trackStates(directory) == 2
                && cache(directory).getCachedFile(segment("java-basico-03")) != null);
        options = options(manager, events);
        assertEquals(OfflineOptionEntryState.NOT_DOWNLOADED, options.getVideoOptions().get(0).getState());
        assertEquals(OfflineOptionEntryState.DOWNLOADED, options.getAudioOptions().get(0).getState());
        assertEquals(OfflineOptionEntryState.DOWNLOADED, options.getTextOptions().get(0).getState());
        // The audio segment is untouched by the delete.
        assertNotNull(cache(directory).getCachedFile(segment("java-basico-02")));
    }

    @Test
    public void deletesAllTracksAndFiles() throws Exception {
        File directory = folder.newFolder();
        Events events = new Events();
        OfflineContentManager manager = manager(backendVideo(), events, directory);
        OfflineContentOptions options = options(manager, events);
        process(manager, options, OfflineOptionEntryAction.DOWNLOAD, options.getVideoOptions().get(0));
        waitFor(() -> events.completed > 0);
        assertNotNull(manager.getOfflineSourceItem());

        manager.deleteAll();
        // deleteAll removes the cache directory and every track state.
        waitFor(() -> !new File(directory, OfflineUtil.CACHE_DIR).exists() && trackStates(directory) == 0);
        // With nothing stored there is no offline item.
        assertNull(manager.getOfflineSourceItem());
        assertEquals(OfflineOptionEntryState.NOT_DOWNLOADED, options(manager, events).getVideoOptions().get(0).getState());
    }

    @Test
    public void suspendsAndResumesTheDownload() throws Exception {
        Events events = new Events();
        OfflineContentManager manager = manager(new SourceItem(local("/slow.mpd")), events, folder.newFolder());
        OfflineContentOptions options = options(manager, events);
        process(manager, options, OfflineOptionEntryAction.DOWNLOAD, options.getVideoOptions().get(0));
        // The first progress report means the download is under way, with 300 ms segments still to
        // fetch, when suspend is called.
        waitFor(() -> events.progress >= 0);
        manager.suspend();
        waitFor(() -> events.suspended);
        // Nothing completed while suspended.
        assertEquals(0, events.completed);

        manager.resume();
        waitFor(() -> events.resumed && events.completed > 0);
        assertEquals(OfflineOptionEntryState.DOWNLOADED, events.options.getVideoOptions().get(0).getState());
        manager.release();
    }

    @Test
    public void givesTheOfflineItemOfTheDownloadedTracksOnly() throws Exception {
        File directory = folder.newFolder();
        Events events = new Events();
        SourceItem item = new SourceItem(local("/all.mpd"));
        OfflineContentManager manager = manager(item, events, directory);
        // Null before anything is downloaded.
        assertNull(manager.getOfflineSourceItem());
        OfflineContentOptions options = options(manager, events);
        process(manager, options, OfflineOptionEntryAction.DOWNLOAD, options.getAudioOptions().get(0));
        waitFor(() -> events.completed > 0);

        OfflineSourceItem offlineItem = manager.getOfflineSourceItem();
        assertTrue(offlineItem.isRestrictToOffline());
        // The manifest as the player reads it for this item: from the cache, filtered to the audio.
        DashManifest manifest = ParsingLoadable.load(new CacheDataSource(cache(directory), null),
                PlayerUtils.createOfflineParser(offlineItem, new DashManifestParser(), RepresentationKey.class),
                Uri.parse(item.getDashSource().getUrl()));
        // The filter keeps one set, the audio, out of the three in all.mpd.
        assertEquals(1, manifest.getPeriod(0).adaptationSets.size());
        assertEquals("audio/mp4", manifest.getPeriod(0).adaptationSets.get(0).representations.get(0).format.containerMimeType);
    }

    @Test
    public void keepsReportsAndRemovesTheStoredLicense() throws Exception {
        File directory = folder.newFolder();
        Events events = new Events();
        SourceItem item = backendVideo();
        // The Widevine license URL is the local /license path, which the handler answers with 403
        // on every request.
        item.addDRMConfiguration(new WidevineConfiguration(local("/license")));
        OfflineContentManager manager = manager(item, events, directory);
        OfflineContentOptions options = options(manager, events);
        process(manager, options, OfflineOptionEntryAction.DOWNLOAD, options.getVideoOptions().get(0));
        waitFor(() -> events.completed > 0);
        // The license an earlier acquisition stored; the plain DRM engine holds no keys for it.
        byte[] license = "key set".getBytes(StandardCharsets.UTF_8);
        DrmLicenseStore store = new DrmLicenseStore(new File(directory, OfflineUtil.LICENSE_FILE));
        store.writeDrmLicense(license);

        // The remaining duration is zero because no keys exist for the stored bytes, so
        // getOfflineSourceItem throws DrmLicenseKeyExpiredException.
        assertEquals(0, manager.getRemainingOfflineLicenseDuration().getLicenseDuration());
        try {
            manager.getOfflineSourceItem();
            fail("an expired license gives no offline item");
        } catch (DrmLicenseKeyExpiredException expected) {
        }
        manager.renewOfflineLicense();
        waitFor(() -> events.error != null);
        // Renewal sends the stored license bytes to /license. The 403 arrives as
        // DRM_REQUEST_ERROR, and the stored license stays as it was.
        assertEquals(ErrorCodes.DRM_REQUEST_ERROR, events.error.getCode());
        assertArrayEquals(license, licenseRequests.get(licenseRequests.size() - 1));
        assertArrayEquals(license, store.readDrmLicense());

        manager.deleteAll();
        // deleteAll also clears the license store, after which asking for the remaining duration
        // throws OfflineLicenseException.
        waitFor(() -> store.readDrmLicense() == null);
        try {
            manager.getRemainingOfflineLicenseDuration();
            fail("no license is left");
        } catch (OfflineLicenseException expected) {
        }
    }

    @Test
    public void opensProtocolRelativeSourcesOverHttpWhenHttpsFails() throws Exception {
        Events events = new Events();
        // Stripping "http:" leaves a protocol-relative //host URL. The source must still yield one
        // video option with no error recorded.
        SourceItem item = new SourceItem(backend.mediaUrl().substring("http:".length()) + "java-basico-01/stream.mpd");
        OfflineContentOptions options = options(manager(item, events, folder.newFolder()), events);
        assertEquals(1, options.getVideoOptions().size());
        assertNull(events.error);
    }
}
