/*
 * Shows one lesson with its title, description, first tutor and video, plays that video in an
 * embedded player, and manages the video's offline download. onCreate reads the lesson from the
 * "ponto" JSON extra, attaches an OfflineContentManager to its video, registers the activity as
 * DownloadService's listener and starts playback at once. The download callbacks ignore any source
 * item other than the current video's, store progress or options on the video and redraw the
 * controls through setVideoUI. If offline playback hits an expired DRM license, the license is
 * renewed and playback is retried once onDrmLicenseUpdated fires. onDestroy unregisters the
 * listener and tears down the player.
 */
package talvito.schoolofnet.com.activities;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bitmovin.player.DrmLicenseKeyExpiredException;
import com.bitmovin.player.NoConnectionException;
import com.bitmovin.player.api.event.data.ErrorEvent;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.StyleConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.offline.OfflineContentManager;
import com.bitmovin.player.offline.OfflineContentManagerListener;
import com.bitmovin.player.offline.options.OfflineContentOptions;
import com.bitmovin.player.ui.FullscreenHandler;
import com.google.gson.Gson;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.squareup.picasso.Picasso;

import fr.tkeunebr.gravatar.Gravatar;

import java.io.File;
import java.io.IOException;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import talvito.schoolofnet.com.R;
import talvito.schoolofnet.com.models.CourseContent;
import talvito.schoolofnet.com.models.Ponto;
import talvito.schoolofnet.com.models.Tutor;
import talvito.schoolofnet.com.models.Video;
import talvito.schoolofnet.com.utils.CourseApplication;
import talvito.schoolofnet.com.utils.CustomFullscreenHandler;
import talvito.schoolofnet.com.utils.DownloadService;
import talvito.schoolofnet.com.utils.OfflineManager;
import talvito.schoolofnet.com.utils.PlayerUI;
import talvito.schoolofnet.com.utils.VideoUpdateListener;

public class PontoDetail extends AppCompatActivity implements OfflineContentManagerListener {

    @BindView(R.id.name)
    TextView videoName;

    @BindView(R.id.time)
    TextView time;

    @BindView(R.id.progress_bar)
    CircularProgressBar progressBar;

    @BindView(R.id.download)
    ImageButton downloadButton;

    @BindView(R.id.description)
    TextView desc;

    @BindView(R.id.tutorImage)
    ImageView tutorImage;

    @BindView(R.id.tutorName)
    TextView tutorName;

    @BindView(R.id.tutorDesc)
    TextView tutorDesc;

    @BindView(R.id.screenTitle)
    TextView screenTitle;

    @BindView(R.id.titleBar)
    RelativeLayout titlebar;

    @BindView(R.id.playerRoot)
    RelativeLayout playerRootView;

    @BindView(R.id.tabs)
    LinearLayout tabs;

    PlayerUI player;
    private FullscreenHandler fullscreenHandler;

    Ponto ponto;
    CourseContent content;
    public boolean isOffline = false;
    /**
     * retryOfflinePlayback and listVideoForRetry are set together in playVideo when a license
     * renewal is requested, and cleared together in onDrmLicenseUpdated just before the retry.
     */
    public boolean retryOfflinePlayback = false;
    public Video listVideoForRetry = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ponto_detail);


        ButterKnife.bind(this);

        // The "ponto" extra must be present: without it Gson yields null and the next line fails
        // on ponto.name.
        ponto = new Gson().fromJson(getIntent().getStringExtra("ponto"), Ponto.class);
        isOffline = getIntent().getBooleanExtra("offline", false);

        screenTitle.setText(ponto.name);

        // The course content is built from the lesson, with its first tutor when it has one.
        content  = new CourseContent(ponto);
        // The video builds its source item lazily, so initSourceItem runs only when none exists
        // yet, and the manager below gets a source item to work on.
        SourceItem sourceItem = ponto.video.getSourceItem();
        if (sourceItem == null) {

            ponto.video.initSourceItem();
            sourceItem = ponto.video.getSourceItem();

        }

        // Receive download callbacks and create an OfflineContentManager for the source item
        DownloadService.instance.listener = this;
        // Each video's downloads live in a folder under DownloadService.offlineFolder named by the
        // video id; deleteVideo rebuilds the manager on this same path.
        OfflineContentManager manager = OfflineContentManager.getOfflineContentManager(sourceItem,
                DownloadService.userAgent, new File(DownloadService.offlineFolder, ponto.video.id).getPath(), DownloadService.instance, CourseApplication.getAppInstance().getApplicationContext());


        ponto.video.setOfflineContentManager(manager);
        // The return value is dropped; options reach the screen through onOptionsAvailable, which
        // stores them on the video and redraws the download controls.
        ponto.video.getOfflineContentManager().getOptions();
        ponto.courseContent = content;
        desc.setText(content.desc);
        // A lesson without a tutor leaves the tutor's name, text and picture empty.
        if (!content.tutors.isEmpty()) {
            tutorName.setText(content.tutors.get(0).first_name + " " + content.tutors.get(0).last_name);

            if (content.tutors.get(0) != null && content.tutors.get(0).biography != null && content.tutors.get(0).biography.biography != null) {
                tutorDesc.setText(content.tutors.get(0).biography.biography);
            }

            // The picture is looked up on Gravatar by the tutor's email at 2048 pixels, and
            // force404 makes an unknown email fail instead of returning a generic image; Picasso
            // crops it to a circle and shows the placeholder while loading.
            String url = Gravatar.init().with(content.tutors.get(0).email)
                    .force404()
                    .size(2048)
                    .build();

            Picasso.with(this).load(url)
                    .transform(new CropCircleTransformation()).placeholder(R.drawable.planos_green).into(tutorImage);
        }


        /**
         * Setup for Video Element
         */

        setVideoUI();

        /**
         *  Setup Bit Movin Player
         */

        StyleConfiguration styleConfiguration = new StyleConfiguration();
        // The player's stock UI is switched off through the style configuration handed to
        // PlayerUI.
        styleConfiguration.setUiEnabled(false);

        PlayerConfiguration playerConfiguration = new PlayerConfiguration();
        playerConfiguration.setStyleConfiguration(styleConfiguration);

        player = new PlayerUI(this, playerConfiguration);
        fullscreenHandler = new CustomFullscreenHandler(this, player);
        // The finish and fullscreen notifications are received but change nothing on this screen.
        player.videoUpdateListener = new VideoUpdateListener() {
            @Override
            public void videoFinished() {

            }

            @Override
            public void videoFullScreenRequested(boolean fullScreenRequested) {

            }
        };
        player.setFullscreenHandler(fullscreenHandler);

        // The player fills playerRootView, whose own size onConfigurationChanged switches between
        // orientations.
        player.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        playerRootView.addView(player);
        fullscreenHandler = new CustomFullscreenHandler(this,player);
        player.setFullscreenHandler(fullscreenHandler);

        // Playback starts right away, just as a tap on the video row would start it; the null view
        // is never read.
        videoRowTapped(null);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("orientation","change");

        // In landscape the player takes the full weight and the tabs and title bar are hidden; in
        // portrait its height is 0 with weight 0.35, so it gets its weighted share of the
        // LinearLayout and the tabs and title bar return.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            playerRootView.setLayoutParams(params);
            tabs.setVisibility(View.GONE);
            titlebar.setVisibility(View.GONE);
        }else{
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            params.weight = 0.35f;
            playerRootView.setLayoutParams(params);
            tabs.setVisibility(View.VISIBLE);
            titlebar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Checks the video's state in order: if it is queued in DownloadService, the progress ring
     * shows. With options, an active download or the shouldShowDownloadUI flag also shows the
     * ring; a finished download shows the offline icon, which asks to delete; otherwise the
     * download icon starts a download. With no options yet, both the ring and the button are
     * hidden.
     */
    private void setVideoUI() {
        Video video = ponto.video;
        videoName.setText(ponto.video.name);
        time.setText(ponto.video.video_minutes + " minutos");

        OfflineContentOptions options = video.getOfflineContentOptions();

        if (DownloadService.instance.isEnqueue(video)){
            progressBar.setVisibility(View.VISIBLE);
            // The cast truncates, so a stored progress of 42.9 shows as 42.
            progressBar.setProgress((int)video.downloadProgress);
            downloadButton.setVisibility(View.INVISIBLE);

        } else if (options!=null){
            if (DownloadService.isDownloading(options) || video.shouldShowDownloadUI) {
                progressBar.setProgress((int)video.downloadProgress);
                Log.e("progress","set to" + video.downloadProgress);
                progressBar.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.INVISIBLE);

                // The flag only covers the gap between the tap and the download actually running;
                // once DownloadService reports it downloading, the flag is dropped so this state
                // no longer depends on it.
                if (DownloadService.isDownloading(options)) {
                    video.shouldShowDownloadUI = false;
                }

            } else if (DownloadService.hasDownloaded(options)){
                Log.e("progress","complete to" + video.downloadProgress);
                progressBar.setVisibility(View.INVISIBLE);
                downloadButton.setImageResource(R.mipmap.offline);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setOnClickListener(null);
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteVideo(video);
                    }
                });
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                downloadButton.setImageResource(R.mipmap.download);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setOnClickListener(null);
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startVideoDownload(video);
                    }
                });
            }
        } else {
            downloadButton.setVisibility(View.INVISIBLE);
            downloadButton.setOnClickListener(null);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @OnClick(R.id.videoRow)
    void videoRowTapped(View view){

        if (ponto.video!=null){
            playVideo(ponto.video);
        }
    }

    /**
     * Prefers the downloaded copy. If getOfflineSourceItem throws or gives nothing, item stays
     * null and the online source item plays instead. On an expired license, a renewal is requested
     * and the video is remembered so onDrmLicenseUpdated can play it again; until then the online
     * copy plays.
     */
    public void playVideo(Video video) {
        SourceItem item = null;
        try {
            item = video.getOfflineContentManager().getOfflineSourceItem();
        } catch (IOException e) {
            Log.e("playvideo","exception");
            e.printStackTrace();
        } catch (DrmLicenseKeyExpiredException e) {
            try {
                listVideoForRetry = video;
                retryOfflinePlayback = true;
                video.getOfflineContentManager().renewOfflineLicense();
            } catch (NoConnectionException e1) {
                Toast.makeText(this, "The DRM license expired, but there is no network connection", Toast.LENGTH_LONG).show();
            }
        }

        if (item == null) {
            item = video.getSourceItem();
        }

        initializePlayer(item);
    }

    protected void initializePlayer(SourceItem item) {
        player.play(item);
    }

    /**
     * The video is recorded with its lesson in OfflineManager, and the flag is set and the
     * controls redrawn before the download is queued. This way the ring appears without waiting
     * for the first progress callback.
     */
    public void startVideoDownload(Video video) {

        OfflineManager.instance.appendVideo(video, ponto);

        video.shouldShowDownloadUI = true;
        setVideoUI();
        DownloadService.instance.enqueue(video);
    }

    /**
     * After confirmation, all offline data for the video is deleted, and a fresh manager is
     * attached at the same folder so options are fetched again. The lesson is then removed from
     * OfflineManager and the controls are redrawn.
     */
    private void deleteVideo(final Video video) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("Você tem certeza que deseja excluir todos os vídeo?");
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                video.getOfflineContentManager().deleteAll();
                // Attach a fresh OfflineContentManager to the video after deleting


                OfflineContentManager manager = OfflineContentManager.getOfflineContentManager(video.getSourceItem(),
                        DownloadService.userAgent, new File(DownloadService.offlineFolder, video.id).getPath(), DownloadService.instance, CourseApplication.getAppInstance().getApplicationContext());

                video.setOfflineContentManager(manager);

                video.getOfflineContentManager().getOptions();
                ponto.video = video;
                OfflineManager.instance.removePonto(ponto);
                setVideoUI();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();

    }

    @Override
    public void onPause() {
        player.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.onResume();

        // Coming back in landscape outside fullscreen reapplies the landscape layout by passing
        // the current configuration to onConfigurationChanged directly.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !fullscreenHandler.isFullScreen()) {
            onConfigurationChanged(getResources().getConfiguration());
        }
    }
    @Override
    protected void onDestroy() {
        // The listener is cleared before the player is torn down, so later download callbacks no
        // longer reach this activity.
        DownloadService.instance.listener = null;
        player.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onCompleted(SourceItem sourceItem, OfflineContentOptions offlineContentOptions) {
        if (ponto == null) return;
        // Sources are compared by identity: DownloadService reports on other videos' source items
        // too, and only this exact object counts.
        if (ponto.video.getSourceItem()!=sourceItem) return;
        Video video = ponto.video;
        if (video !=null) {
            // The final options are stored and the progress reset to 0, and setVideoUI then
            // redraws from the finished download's options.
            video.setOfflineContentOptions(offlineContentOptions);
            video.setDownloadProgress(0);
            setVideoUI();
        }
    }

    @Override
    public void onError(SourceItem sourceItem, ErrorEvent errorEvent) {
        if (ponto.video.getSourceItem()!=sourceItem) return;

        Toast.makeText(this, errorEvent.getMessage(), Toast.LENGTH_SHORT).show();
        Log.e("offlinecontent"," " + errorEvent.getMessage());

    }

    @Override
    public void onProgress(SourceItem sourceItem, float v) {
        if (ponto == null) return;
        if (ponto.video.getSourceItem()!=sourceItem) return;

        Video video = ponto.video;
        if (video!=null) {
            // Each progress value is stored on the video as reported and redrawn immediately, so
            // the ring follows every callback.
            video.setDownloadProgress(v);
            setVideoUI();
        }
    }

    @Override
    public void onSuspended(SourceItem sourceItem) {


    }

    @Override
    public void onOptionsAvailable(SourceItem sourceItem, OfflineContentOptions offlineContentOptions) {
        if (ponto == null) return;
        if (ponto.video.getSourceItem()!=sourceItem) return;

        Video video = ponto.video;
        if (video !=null) {
            video.setOfflineContentOptions(offlineContentOptions);
            setVideoUI();
        }
    }

    @Override
    public void onDrmLicenseUpdated(SourceItem sourceItem) {
        if (ponto.video.getSourceItem()!=sourceItem) return;

        // Playback is retried only when this screen asked for a renewal of this same source item;
        // both retry fields are cleared before playVideo, so a second expiry can set them again.
        if (retryOfflinePlayback &&
                listVideoForRetry.getSourceItem() == sourceItem) {
            Video video = listVideoForRetry;
            retryOfflinePlayback = false;
            listVideoForRetry = null;

            playVideo(video);
        }
    }

    @Override
    public void onResumed(SourceItem sourceItem) {
        if (ponto == null) return;
        if (ponto.video.getSourceItem()!=sourceItem) return;

        // A resumed download only needs the controls redrawn from the video's current state.
        setVideoUI();
    }

}
