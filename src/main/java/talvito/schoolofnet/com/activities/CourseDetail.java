/*
 * Course screen with a video player on top and a tabbed pager of course details and videos below.
 * The course arrives as JSON in the "course" extra. With the "offline" flag set, its stored
 * content is shown; otherwise the content is fetched from the server and saved back onto the
 * course. playVideo prefers a downloaded copy through a per-video OfflineContentManager and falls
 * back to the online source. When a video ends, it is marked "100" and the server is told. The
 * activity registers as DownloadService's listener and passes every offline-download callback on
 * to the videos fragment while that fragment reference is non-null. Orientation changes switch
 * between a full-screen player and a split layout.
 */
package talvito.schoolofnet.com.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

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
import com.loopj.android.http.RequestParams;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import talvito.schoolofnet.com.R;
import talvito.schoolofnet.com.activities.fragments.CourseVideos;
import talvito.schoolofnet.com.adapters.CoursePagesAdapter;
import talvito.schoolofnet.com.models.Course;
import talvito.schoolofnet.com.models.CourseContent;
import talvito.schoolofnet.com.models.Video;
import talvito.schoolofnet.com.network.Network;
import talvito.schoolofnet.com.network.ServerResponseClass;
import talvito.schoolofnet.com.utils.CourseApplication;
import talvito.schoolofnet.com.utils.CustomFullscreenHandler;
import talvito.schoolofnet.com.utils.DownloadService;
import talvito.schoolofnet.com.utils.PlayerUI;
import talvito.schoolofnet.com.utils.VideoUpdateListener;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class CourseDetail extends AppCompatActivity implements View.OnClickListener, OfflineContentManagerListener {

    @BindView(R.id.pager)
    ViewPager mViewPager;

    @BindView(R.id.tabs)
    TabLayout tabs;
    /**
     * Owns the courseVideos and courseDetails fragments, which this activity reaches through it
     * directly.
     */
    private CoursePagesAdapter adapter;

    @BindView(R.id.playerRoot)
    RelativeLayout playerRootView;
    PlayerUI player;

    @BindView(R.id.screenTitle)
    TextView screenTitle;
    @BindView(R.id.titleBar)
    RelativeLayout titlebar;

    @BindView(R.id.contentView)
    RelativeLayout contentView;

    @BindView(R.id.downloadAll)
    ImageButton downloadButton;

    @BindView(R.id.progress_bar)
    CircularProgressBar progressBar;

    /**
     * Same object as adapter.courseVideos; nulled in onDestroy so later download callbacks are
     * dropped.
     */
    public CourseVideos videosFragment;

    public Course course;


    //Offline
    public boolean isOffline = false;
    /**
     * Assigned twice in onCreate; onResume checks the second instance, the one created after the
     * player was added to the layout.
     */
    private FullscreenHandler fullscreenHandler;
    /**
     * Private app directory "offline"; each video's offline data lives in a subfolder named after
     * the video id.
     */
    public File offlineFolder = null;
    // Set with listVideoForRetry when playVideo starts a license renewal, so only that renewal
    // replays the video.
    public boolean retryOfflinePlayback = false;
    /**
     * Also the video that videoFinished marks complete; it is set at the start of every playVideo
     * call, so it always refers to the latest video started.
     */
    public Video listVideoForRetry = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is set here, forced off in onPause and restored in onResume.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_course_detail);
        ButterKnife.bind(this);

        System.gc();

        course = new Gson().fromJson(getIntent().getStringExtra("course"), Course.class);
        isOffline = getIntent().getBooleanExtra("offline", false);

        screenTitle.setText(course.name);

        offlineFolder = CourseApplication.application.getDir("offline", Context.MODE_PRIVATE);

        // The player's built-in controls are turned off; PlayerUI supplies the screen's own.
        StyleConfiguration styleConfiguration = new StyleConfiguration();
        styleConfiguration.setUiEnabled(false);
        PlayerConfiguration config = new PlayerConfiguration();
        config.setStyleConfiguration(styleConfiguration);
        player= new PlayerUI(this, config);

        fullscreenHandler = new CustomFullscreenHandler(this, player);

        // videoFinished depends on playVideo having set listVideoForRetry first. It marks that
        // video as "100", refreshes the list, and posts a background log with no callback, so the
        // server reply is ignored.
        player.videoUpdateListener = new VideoUpdateListener() {
            @Override
            public void videoFinished() {
                listVideoForRetry.user_status = "100";
                adapter.courseVideos.dataChanged();
                Log.d("ended", "video finished playing");

                // The anonymous subclass's instance initializer adds the content id as the only
                // parameter.
                RequestParams params = new RequestParams(){
                    {
                        add("course_content_id", listVideoForRetry.id);
                    }
                };
                Network.requestBackground("courses/"+course.id+"/log_contents/", params, Network.RequestType.POST, null);
            }

            @Override
            public void videoFullScreenRequested(boolean flag) {
            }
        };

        player.setFullscreenHandler(fullscreenHandler);

        // Makes the player fill playerRootView.
        player.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        playerRootView.addView(player);

        fullscreenHandler = new CustomFullscreenHandler(this, player);
        player.setFullscreenHandler(fullscreenHandler);

        // videosFragment is an alias of the adapter's fragment, and the fragment is given this
        // activity as its activity.
        adapter = new CoursePagesAdapter(getSupportFragmentManager());
        videosFragment = adapter.courseVideos;
        videosFragment.activity = this;

        // Set up the ViewPager with the sections adapter.
        mViewPager.setAdapter(adapter);
        // The two listeners keep the pager and the tabs in sync in both directions.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

        // Registered after videosFragment is set, so forwarded download callbacks already have a
        // target.
        DownloadService.instance.listener = this;

        // Offline mode uses the courseContent that came inside the intent JSON. Online mode
        // replaces course.courseContent with the server's reply before showing it.
        if(isOffline){
            adapter.courseDetails.setContent(course.courseContent);
        }
        else{
            Network.request("courses/"+course.id+"/contents", null, Network.RequestType.GET, this, new ServerResponseClass() {
                @Override
                public void getJsonObject(JSONObject jo) {
                    course.courseContent = new CourseContent(jo);
                    adapter.courseDetails.setContent(course.courseContent);
                }
            });
        }
    }



    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Log.e("orientation", "change");
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the player gets the full weight, and the content and title bar are
            // removed from the layout.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
            params.weight = 1;
            playerRootView.setLayoutParams(params);
            contentView.setVisibility(View.GONE);
            titlebar.setVisibility(View.GONE);
        } else {
            // In portrait the height of 0 lets weight 0.35 set the player's share against its
            // siblings' weights.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, 0);
            params.weight = 0.35f;
            playerRootView.setLayoutParams(params);
            contentView.setVisibility(View.VISIBLE);
            titlebar.setVisibility(View.VISIBLE);
        }
    }

    // Plays the offline copy when available, otherwise the online source
    public void playVideo(Video listVideo) {
        // Stored first so videoFinished and the license-renewal path refer to this video.
        listVideoForRetry = listVideo;

        SourceItem offlineSourceItem;
        // The manager is built once per video and cached on the Video; its source item must exist
        // first because the manager is created from it.
        if(listVideoForRetry.getOfflineContentManager() == null)
        {
            if(listVideoForRetry.getSourceItem() == null)
            {
                listVideoForRetry.initSourceItem();
            }

            OfflineContentManager offlineContentManager = OfflineContentManager.getOfflineContentManager(listVideoForRetry.getSourceItem(),
                    DownloadService.userAgent, new File(offlineFolder, listVideoForRetry.id).getPath(), this, CourseApplication.getAppInstance().getApplicationContext());
            listVideoForRetry.setOfflineContentManager(offlineContentManager);
        }
        try {
            // If this call succeeds, the downloaded copy is played. An IOException leaves it null,
            // which leads to the online source below.
            offlineSourceItem = listVideo.getOfflineContentManager().getOfflineSourceItem();
        } catch (IOException e) {
            Log.e("playvideo", "exception");
            offlineSourceItem = null;
            e.printStackTrace();
        } catch (DrmLicenseKeyExpiredException e) {
            // Renew the expired DRM license
            offlineSourceItem = null;
            // Playback does not wait for the renewal; this call goes on to play the online source
            // at once.
            try {
                listVideoForRetry = listVideo;
                retryOfflinePlayback = true;
                listVideoForRetry.getOfflineContentManager().renewOfflineLicense();
            } catch (NoConnectionException exception) {
                // Without a connection only a toast appears, and the online source is still
                // played.
                Toast.makeText(this, "The DRM license expired, but there is no network connection", Toast.LENGTH_LONG).show();
            }
        }
        // A null from any path above means playing the online SourceItem of the same video.
        if(offlineSourceItem == null)
        {
            offlineSourceItem = listVideo.getSourceItem();
        }
        player.play(offlineSourceItem);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onPause() {
        player.onPause();
        // Forcing non-fullscreen while paused undoes the flag set in onCreate until onResume
        // clears it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        super.onPause();
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.onResume();
        // Fullscreen again, as onCreate set it, now that this screen is back.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // On returning in landscape outside player fullscreen, the landscape layout is applied
        // again through onConfigurationChanged.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !fullscreenHandler.isFullScreen()) {
            onConfigurationChanged(getResources().getConfiguration());
        }
    }

    @Override
    public void onLowMemory() {
        Log.e("onLowMemory", "got activity call");
        super.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        // The player is released before the references are cleared. Unhooking DownloadService
        // keeps it from calling this finished activity.
        player.onDestroy();
        player = null;
        DownloadService.instance.listener = null;
        videosFragment = null;
        super.onDestroy();
    }

    @Override
    public void onCompleted(SourceItem sourceItem, OfflineContentOptions options) {
        // This and the callbacks below do nothing once onDestroy has nulled videosFragment.
        if(videosFragment != null)
            videosFragment.onCompleted(sourceItem, options);
    }

    @Override
    public void onResumed(SourceItem sourceItem) {
        if(videosFragment != null)
            videosFragment.onResumed(sourceItem);
    }

    @Override
    public void onError(SourceItem sourceItem, ErrorEvent errorEvent) {
        if(videosFragment != null)
            videosFragment.onError(sourceItem, errorEvent);
        // errorEvent is null-checked before its message is logged.
        if (errorEvent!= null)
        {
            Log.e("offlinecontent", " "+errorEvent.getMessage());
        }
    }

    @Override
    public void onProgress(SourceItem sourceItem, float v) {
        if(videosFragment != null)
            videosFragment.onProgress(sourceItem, v);
    }

    @Override
    public void onOptionsAvailable(SourceItem sourceItem, OfflineContentOptions offlineContentOptions) {
        if(videosFragment != null)
            videosFragment.onOptionsAvailable(sourceItem, offlineContentOptions);
    }

    @Override
    public void onDrmLicenseUpdated(SourceItem sourceItem) {
        if(videosFragment != null)
            videosFragment.onDrmLicenseUpdated(sourceItem);
    }

    @Override
    public void onSuspended(SourceItem sourceItem) {
        if(videosFragment != null)
            videosFragment.onSuspended(sourceItem);
    }
}
