/*
 * Shows one course's videos in a RecyclerView split into sections under pinned headers, and keeps
 * each video's and each section's download state on screen. Online, getData fetches pages of limit
 * videos, and a scroll listener asks for the next page at the bottom; offline, the course's stored
 * content is shown as one section. Each load goes through addSection, which appends a header
 * entity and video entities to the shared data list behind mAdapter, and setRecords, which sets
 * statuses through OfflineManager. Download callbacks find the video in allRecords, update it,
 * recompute sectionDownloadStatus with checkAllDownloads and refresh mAdapter. setActivity has to
 * run before onCreate, and onCreateView builds the adapter and starts loading.
 */
package talvito.schoolofnet.com.activities.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bitmovin.player.api.event.data.ErrorEvent;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.offline.OfflineContentManagerListener;
import com.bitmovin.player.offline.options.OfflineContentOptions;
import com.chad.library.adapter.base.BaseViewHolder;
import com.loopj.android.http.RequestParams;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration;
import com.oushangfeng.pinnedsectionitemdecoration.callback.OnHeaderClickListener;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import talvito.schoolofnet.com.R;
import talvito.schoolofnet.com.activities.CourseDetail;
import talvito.schoolofnet.com.activities.Home2;
import talvito.schoolofnet.com.adapters.BaseHeaderAdapter;
import talvito.schoolofnet.com.adapters.VideosAdapter;
import talvito.schoolofnet.com.models.CourseContent;
import talvito.schoolofnet.com.models.DownloadStatus;
import talvito.schoolofnet.com.models.PinnedHeaderEntity;
import talvito.schoolofnet.com.models.Video;
import talvito.schoolofnet.com.network.Network;
import talvito.schoolofnet.com.network.ServerResponseClass;
import talvito.schoolofnet.com.utils.DownloadService;
import talvito.schoolofnet.com.utils.OfflineManager;
import talvito.schoolofnet.com.utils.Utilities;

public class CourseVideos extends Fragment implements OfflineContentManagerListener {

    /**
     * Takes no arguments; the owning CourseDetail is handed over afterwards through setActivity.
     */
    public static CourseVideos newInstance() {
        return new CourseVideos();
    }

    public CourseDetail activity;
    @BindView(R.id.list)
    RecyclerView list;
    VideosAdapter adapter;
    /**
     * offset is the start of the next page and grows by limit after each response, so after two
     * pages it is 30; totalVideos holds the server's count_contents, and the scroll listener stops
     * asking once offset reaches it.
     */
    int offset = 0, limit = 15, totalVideos = 0;
    /**
     * Every video loaded so far, across all sections; the download callbacks search it to map a
     * SourceItem back to its Video.
     */
    RealmList<Video> allRecords = new RealmList<>();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity has to be set before this runs (CourseDetail sets it); otherwise the adapter
        // gets a null activity and the fragment is never registered as videosFragment.
        adapter = new VideosAdapter(activity, this);
        if(activity != null){
            activity.videosFragment = this;
        }
    }

    /**
     * Flat display list backing mAdapter: each section adds one TYPE_HEADER entity followed by
     * type-2 video entities, all tagged with the section's header name, which is how
     * videosForSection and the header row find their section.
     */
    List<PinnedHeaderEntity<Video>> data = new ArrayList<>();


    /**
     * Needs mAdapter, which exists only from onCreateView until onDetach or onDestroy set it back
     * to null.
     */
    public void dataChanged() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_videos, container, false);
        ButterKnife.bind(this, view);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Passes the shared data list, which addSection appends to on every later load.
        setAdapterValues(data);
        return view;
    }

    /**
     * Collects, in display order, the type-2 entities whose section name matches headerName
     * ignoring case, so the header entity itself is left out; an unknown name gives an empty list.
     */
    RealmList<Video> videosForSection(String headerName){
        RealmList<Video> videos = new RealmList<>();

        for(PinnedHeaderEntity<Video> pinnedHeaderEntity : data){
            if(pinnedHeaderEntity.getItemType() == 2){
                if(pinnedHeaderEntity.getPinnedHeaderName().equalsIgnoreCase(headerName)){
                    videos.add(pinnedHeaderEntity.getData());
                }
            }
        }

        return videos;
    }

    public void setActivity(CourseDetail act) {
        activity = act;

    }

    /**
     * Requests one page from courses/{id}/contents with the current limit and offset; the callback
     * builds the section, so the page is not on screen when this returns.
     */
    void getData() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("limit", limit);
        requestParams.put("offset", offset);
        Network.request("courses/" + activity.course.id + "/contents", requestParams, Network.RequestType.GET,
                getActivity(), new ServerResponseClass() {
                    @Override
                    public void getJsonObject(JSONObject obj) {
                        // The fragment was left, and so detached, while the page loaded.
                        if (activity == null) return;
                        // Turning nested scrolling back on tells the scroll listener that this
                        // page has arrived.
                        list.setNestedScrollingEnabled(true);
                        CourseContent courseContent = new CourseContent(obj);
                        totalVideos = courseContent.count_contents;
                        // offset moves on before addSection runs, and addSection names the section
                        // from it.
                        offset = offset + limit;
                        RealmList<Video> vids = courseContent.videos;
                        // An empty page adds nothing, though offset and totalVideos have still
                        // been updated.
                        if (vids.size() > 0) {
                            allRecords.addAll(vids);
                            // addSection first registers the section key in sectionDownloadStatus;
                            // setRecords then sets each video's status and recomputes, so the new
                            // header shows the computed state after update.
                            addSection(vids);
                            setRecords(vids);
                            mAdapter.update();
                        }
                    }
                });
    }

    /**
     * Appends one section for the given videos to data and registers it in sectionDownloadStatus;
     * returns without change when the fragment has no activity.
     */
    void addSection(RealmList<Video> videos) {
        if(activity == null) return;

        VideoSection section = new VideoSection();
        // Offline content arrives in one batch, so it gets a single fixed title. Online pages are
        // numbered from the already advanced offset: the first page gives 15 / 15 = "Parte 1", the
        // second 30 / 15 = "Parte 2".
        if (activity.isOffline) {
            section.header = "V\u00eddeos";
        } else {
            section.header = "Parte " + offset / limit;
        }
        section.videos = videos;

        // Header rows need an entity but read only its section name, so an empty Video fills the
        // data slot.
        Video video = new Video();

        data.add(new PinnedHeaderEntity<Video>(video, BaseHeaderAdapter.TYPE_HEADER, section.header));

        for (int i = 0; i < videos.size(); i++) {
            data.add(new PinnedHeaderEntity<Video>(videos.get(i), 2, section.header));
        }

        // NOT_AVAILABLE hides the download-all button until checkAllDownloads, which writes a
        // value for every key, replaces it on the next line.
        sectionDownloadStatus.put(section.header, DownloadStatus.NOT_AVAILABLE);
        checkAllDownloads();

        // The decoration pins header rows while scrolling and sends taps on them to
        // headerClickListener.
        list.addItemDecoration(new PinnedHeaderItemDecoration.Builder(BaseHeaderAdapter.TYPE_HEADER)
                .setHeaderClickListener(headerClickListener).create());
    }


    private BaseHeaderAdapter<PinnedHeaderEntity<Video>> mAdapter;

    /**
     * Builds mAdapter over dataList, then starts loading: offline, the course's stored videos are
     * added at once; online, the first page is requested and paging is hooked to scrolling.
     * Nothing is loaded or attached to the list while activity is null.
     */
    void setAdapterValues(List<PinnedHeaderEntity<Video>> dataList) {
        mAdapter = new BaseHeaderAdapter<PinnedHeaderEntity<Video>>(dataList) {
            @Override
            protected void addItemTypes() {
                // These view types must match the ones addSection uses: TYPE_HEADER for headers
                // and 2 for videos.
                addItemType(TYPE_HEADER, R.layout.row_course_header);
                addItemType(2, R.layout.row_video);
            }

            @Override
            protected void convert(BaseViewHolder holder, PinnedHeaderEntity<Video> pinnedHeaderEntity) {
                switch (holder.getItemViewType()) {
                    case TYPE_HEADER:
                        holder.getView(R.id.row).setBackgroundColor(Color.parseColor("#666AD270"));
                        holder.setText(R.id.title, pinnedHeaderEntity.getPinnedHeaderName());
                        // A name missing from the map gives null, which falls to the last branch
                        // and shows the download icon.
                        DownloadStatus downloadStatus = sectionDownloadStatus.get(pinnedHeaderEntity.getPinnedHeaderName());

                        ImageButton downloadAll = (ImageButton) holder.getView(R.id.downloadAll);
                        // DOWNLOADED shows the offline icon, matching the delete prompt a header
                        // tap then opens; NOT_AVAILABLE and DOWNLOADING hide the button; AVAILABLE
                        // shows the download icon.
                        if(downloadStatus == DownloadStatus.DOWNLOADED) {
                            downloadAll.setVisibility(View.VISIBLE);
                            downloadAll.setImageResource(R.mipmap.offline);
                        }else if(downloadStatus == DownloadStatus.NOT_AVAILABLE || downloadStatus == DownloadStatus.DOWNLOADING){
                            downloadAll.setVisibility(View.INVISIBLE);
                        }else{
                            downloadAll.setImageResource(R.mipmap.download);
                            downloadAll.setVisibility(View.VISIBLE);
                        }

                        break;
                    case 2:
                        final Video record = pinnedHeaderEntity.getData();
                        setVideoRow(holder, record);
                        break;
                }
            }
        };


        if (activity != null) {
            if (activity.isOffline) {
                // The whole stored content becomes one section. setRecords runs before addSection
                // here, and addSection's own checkAllDownloads then covers the new section.
                RealmList<Video> videos = activity.course.courseContent.videos;
                if (videos.size() > 0) {
                    allRecords.addAll(videos);
                    setRecords(videos);
                    addSection(videos);
                    mAdapter.update();
                }

            } else {
                getData();
                list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // canScrollVertically(1) is false once the bottom is reached; offset <
                        // totalVideos keeps requests from going past the last page. Nested
                        // scrolling is switched off while a page loads, and getData's callback
                        // turns it back on, so a page is asked for once.
                        if (!recyclerView.canScrollVertically(1) && offset < totalVideos && list.isNestedScrollingEnabled()) {
                            if (activity.isOffline) return;
                            list.setNestedScrollingEnabled(false);
                            getData();
                        }
                    }
                });
            }
            // The adapter is attached after the first request is sent; the response then adds its
            // section through mAdapter.update.
            list.setAdapter(mAdapter);
        }
    }


    /**
     * Download state per section, keyed by header name; addSection adds the keys and
     * checkAllDownloads rewrites each value.
     */
    Map<String, DownloadStatus> sectionDownloadStatus = new HashMap<>();


    private OnHeaderClickListener headerClickListener = new OnHeaderClickListener() {
        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void onHeaderClick(View header, int position, int headerPosition) {

            // headerPosition indexes the adapter's data, where that entry is the header entity
            // whose name selects the section.
            String secTitle = mAdapter.getData().get(headerPosition).getPinnedHeaderName();

            Log.d("tapped", "click, tag: " + mAdapter.getData().get(headerPosition).getPinnedHeaderName());

            // The section's videos are gathered at tap time, before the dialog opens, and the
            // chosen action works on that list.
            final RealmList<Video> videos = videosForSection(secTitle);

            String promptMessage = "Voc\u00ea tem certeza que deseja baixar todos os v\u00eddeos?";
            DialogInterface.OnClickListener dialogOnClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    downloadAll(videos);
                    mAdapter.update();

                }
            };
            // Only a fully downloaded section offers deletion; any other status keeps the download
            // prompt.
            if(sectionDownloadStatus.get(secTitle) == DownloadStatus.DOWNLOADED){
                promptMessage = "Voc\u00ea tem certeza que deseja excluir todos os v\u00eddeos?";
                dialogOnClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAll(videos);
                        // Deletion sets Home2.shouldShowDelete and closes the course screen
                        // instead of refreshing the list.
                        Home2.shouldShowDelete = true;
                        activity.finish();
                    }
                };
            }

            AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                    .setTitle(promptMessage);

            dialog.setPositiveButton(android.R.string.ok, dialogOnClick);

            dialog.setNegativeButton(android.R.string.cancel,null);

            dialog.show();

        }

        @Override
        public void onHeaderDoubleClick(View header, int position, int headerPosition) {

        }

        @Override
        public void onHeaderLongClick(View header, int position, int headerPosition) {

        }
    };


    /**
     * Binds one video row, choosing the download area in this order: queued for download or
     * deletion, then DOWNLOADING or shouldShowDownloadUI (all three show progress), then
     * DOWNLOADED (offline icon with delete), and otherwise the download icon.
     */
    void setVideoRow(BaseViewHolder holder, final Video record) {
        TextView lblName = (TextView) holder.getView(R.id.name);
        TextView lblMinutes = (TextView) holder.getView(R.id.time);

        ImageButton btnDownload = (ImageButton) holder.getView(R.id.download);
        RelativeLayout btnRow = holder.getView(R.id.row);
        CircularProgressBar progressBar = (CircularProgressBar) holder.getView(R.id.progress_bar);

        lblMinutes.setText(record.video_minutes);
        lblName.setText(record.name);

        String status = record.user_status;
        // user_status has to be a decimal integer string, or Integer.valueOf throws
        // NumberFormatException. 0 and 100 get their own colours; anything else, such as the "50"
        // set on row click, gets the third.
        int intStatus = Integer.valueOf(status);
        if (intStatus == 0) {
            lblName.setTextColor(Color.parseColor("#878787"));
        } else if (intStatus == 100) {
            lblName.setTextColor(Color.parseColor("#bebe3e"));
        } else {
            lblName.setTextColor(Color.parseColor("#f3c03d"));
        }

        if (DownloadService.instance.isEnqueue(record) || DownloadService.instance.isInDeleteQueue(record)) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress((int) record.downloadProgress);
            btnDownload.setVisibility(View.INVISIBLE);

        } else if (record.getDownloadStatus() == DownloadStatus.DOWNLOADING || record.shouldShowDownloadUI) {
            progressBar.setProgress((int) record.downloadProgress);
            progressBar.setVisibility(View.VISIBLE);
            btnDownload.setVisibility(View.INVISIBLE);

            // Once the real DOWNLOADING status is set, the status alone keeps the progress view,
            // so the temporary flag is dropped.
            if (record.getDownloadStatus() == DownloadStatus.DOWNLOADING) {
                record.shouldShowDownloadUI = false;
            }

        } else if (record.getDownloadStatus() == DownloadStatus.DOWNLOADED) {
            progressBar.setVisibility(View.INVISIBLE);
            btnDownload.setImageResource(R.mipmap.offline);
            btnDownload.setVisibility(View.VISIBLE);
            btnDownload.setOnClickListener(null);

            // Rows are recycled, so the click handler is set again on each bind to act on this
            // record.
            btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Utilities.deleteVideo receives the action to run, which removes only this
                    // video through deleteAll and marks it NOT_AVAILABLE right away, without
                    // waiting for the background delete.
                    Utilities.deleteVideo(activity, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RealmList<Video> vids = new RealmList<Video>();
                            vids.add(record);

                            deleteAll(vids);
                            record.setDownloadStatus(DownloadStatus.NOT_AVAILABLE);
                            mAdapter.update();
                        }
                    });
                }
            });
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            btnDownload.setImageResource(R.mipmap.download);
            btnDownload.setVisibility(View.VISIBLE);
            btnDownload.setOnClickListener(null);
            btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Starts this one video's download for the current course, then refreshes so
                    // the row can show the new state.
                    Utilities.startVideoDownload(record, activity.course);

                    mAdapter.update();
                }
            });
        }

        btnRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking the video "50" before playback changes its name colour at once; the
                // server is then told it was started, with no response handler.
                record.user_status = "50";
                mAdapter.notifyDataSetChanged();
                Log.e("row", "row clicked" + v.getId());
                activity.playVideo(record);

                // log that the video was started
                RequestParams params = new RequestParams();
                params.put("course_content_id", record.id);
                params.put("status", "Started");
                Network.requestBackground("courses/" + activity.course.id + "/log_contents/", params, Network.RequestType.POST, null);
            }
        });
    }

    /**
     * Sets each video's download status through OfflineManager, tags it with the course id, then
     * recomputes every section's status. Needs activity to be set.
     */
    void setRecords(RealmList<Video> records) {
        OfflineManager.instance.setDownloadStatus(records);
        for (Video v : records) {
            v.courseId = activity.course.id;
        }

        checkAllDownloads();
    }

    @Override
    public void onDestroy() {
        allRecords.clear();

        data.clear();
        mAdapter = null;

        super.onDestroy();
    }

    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void onDetach() {
        super.onDetach();
        // From here on, activity and mAdapter are null; getData's callback and onCompleted check
        // for that, and download callbacks find nothing in the cleared allRecords.
        activity = null;
        mAdapter = null;
        allRecords.clear();
        list.setAdapter(null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Matches a SourceItem to the video whose id equals the item's description and returns the
     * first hit, or null when none matches, for instance after onDetach has emptied allRecords.
     */
    private Video getVideoWithSourceItem(SourceItem sourceItem) {
        for (Video video : allRecords) {
            if (video.id.equals(sourceItem.getDescription())) {
                return video;
            }
        }
        return null;
    }

    /**
     * Pairs a section's header text with its videos while addSection builds the entities.
     */
    class VideoSection {
        String header;
        RealmList<Video> videos;
    }

    @Override
    public void onResumed(SourceItem sourceItem) {

    }

    @Override
    public void onSuspended(SourceItem sourceItem) {

    }

    @Override
    public void onCompleted(SourceItem sourceItem, OfflineContentOptions offlineContentOptions) {
        // A finished download ends the temporary progress display. DownloadService.hasDownloaded
        // on the options decides between DOWNLOADED and AVAILABLE, and progress is reset to 0 for
        // a later download.
        Video video = getVideoWithSourceItem(sourceItem);

        if (video != null) {
            video.shouldShowDownloadUI = false;

            if (DownloadService.hasDownloaded(offlineContentOptions)) {
                video.setDownloadStatus(DownloadStatus.DOWNLOADED);
            } else {
                video.setDownloadStatus(DownloadStatus.AVAILABLE);
            }
            video.setOfflineContentOptions(offlineContentOptions);
            video.setDownloadProgress(0);
        }

        // Sections are recomputed even when no video matched, and the refresh is skipped once
        // mAdapter is gone.
        checkAllDownloads();
        if (mAdapter != null) {
            mAdapter.update();
        }

    }

    @Override
    public void onError(SourceItem sourceItem, ErrorEvent errorEvent) {
        // The error is applied to every loaded video, not just the one in sourceItem: each loses
        // its progress flag, and each DOWNLOADING video goes back to AVAILABLE.
        for (Video video : allRecords) {
            video.shouldShowDownloadUI = false;
            if (video.getDownloadStatus() == DownloadStatus.DOWNLOADING) {
                video.setDownloadStatus(DownloadStatus.AVAILABLE);
            }
        }

        // The refresh is posted to the UI thread because it redraws the RecyclerView.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    mAdapter.update();
                }
            }
        });
    }

    @Override
    public void onProgress(SourceItem sourceItem, float v) {
        Video video = getVideoWithSourceItem(sourceItem);
        if (video != null) {

            // Progress arriving for a video no longer in DownloadService's queue is not recorded:
            // the video is set AVAILABLE and its offline manager, if any, suspended.
            if (!DownloadService.instance.isEnqueue(video)) {

                video.setDownloadStatus(DownloadStatus.AVAILABLE);
                if (video.getOfflineContentManager() != null) {
                    video.getOfflineContentManager().suspend();
                }
                mAdapter.update();
                return;
            }

            // For a queued video, v is stored as its progress and the video is marked DOWNLOADING,
            // which setVideoRow shows by casting it to int for the progress circle.
            video.setDownloadProgress(v);

            video.setDownloadStatus(DownloadStatus.DOWNLOADING);

            mAdapter.update();
        }
    }

    @Override
    public void onOptionsAvailable(SourceItem sourceItem, OfflineContentOptions offlineContentOptions) {
        Video video = getVideoWithSourceItem(sourceItem);
        if (video != null) {

            // Only the first options received are kept; later ones are ignored, though the rows
            // and sections still refresh.
            if (video.getOfflineContentOptions() == null) {
                video.setOfflineContentOptions(offlineContentOptions);
            }
            mAdapter.update();
            checkAllDownloads();
        }
    }

    /**
     * Computes each section's status. Any video that is DOWNLOADING but not queued gives
     * NOT_AVAILABLE, and any video that is not downloaded gives AVAILABLE. If every video is
     * downloaded the result is DOWNLOADED, and a section of queued and downloaded videos gives
     * DOWNLOADING, whatever their order.
     */
    public void checkAllDownloads() {

        // Worked cases: a queued video followed by a downloaded one gives DOWNLOADING; two
        // downloaded videos give DOWNLOADED; an empty section skips both loops and stays
        // AVAILABLE.
        for (String sectionTitle : sectionDownloadStatus.keySet()) {
            DownloadStatus downloadStatus = DownloadStatus.AVAILABLE;
            List<Video> recordsFromSection = videosForSection(sectionTitle);
            for (Video record : recordsFromSection) {
                if (DownloadService.instance.isEnqueue(record)) {
                    downloadStatus = DownloadStatus.DOWNLOADING;
                } else if (record.getDownloadStatus() == DownloadStatus.DOWNLOADING) {
                    downloadStatus = DownloadStatus.NOT_AVAILABLE;
                    break;
                } else if (record.getDownloadStatus() != DownloadStatus.DOWNLOADED) {
                    downloadStatus = DownloadStatus.AVAILABLE;
                    break;
                } else if (downloadStatus != DownloadStatus.DOWNLOADING) {
                    downloadStatus = DownloadStatus.DOWNLOADED;
                }
            }

            //check if section has started downloading
            if (downloadStatus == DownloadStatus.AVAILABLE) {
                // In this second pass, the section counts as DOWNLOADING only if every video is
                // queued, DOWNLOADING or flagged with shouldShowDownloadUI. For example, two
                // flagged videos give DOWNLOADING, while a flagged video next to a downloaded one
                // gives AVAILABLE.
                for (Video record : recordsFromSection) {
                    if (DownloadService.instance.isEnqueue(record)) {
                        downloadStatus = DownloadStatus.DOWNLOADING;
                    } else if (record.getDownloadStatus() == DownloadStatus.DOWNLOADING || record.shouldShowDownloadUI) {
                        downloadStatus = DownloadStatus.DOWNLOADING;
                    } else {
                        downloadStatus = DownloadStatus.AVAILABLE;
                        break;
                    }
                }
            }

            sectionDownloadStatus.put(sectionTitle, downloadStatus);
        }
    }

    @Override
    public void onDrmLicenseUpdated(SourceItem sourceItem) {
        // Replays the video held for retry once the DRM license of that exact SourceItem object is
        // updated; the retry fields are cleared first so a further update does not replay it
        // again.
        if (activity.retryOfflinePlayback && activity.listVideoForRetry.getSourceItem() == sourceItem) {
            Video v = activity.listVideoForRetry;

            activity.retryOfflinePlayback = false;
            activity.listVideoForRetry = null;

            activity.playVideo(v);
        }
    }

    /**
     * Runs on a new thread so that starting several downloads does not block the UI.
     */
    private void downloadAll(final RealmList<Video> videos) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Video record : videos) {
                    // A video is skipped only when it is already DOWNLOADED and not flagged with
                    // shouldShowDownloadUI; every other video is passed to
                    // Utilities.startVideoDownload.
                    if (record.getDownloadStatus() == DownloadStatus.DOWNLOADED && record.getDownloadStatus() != DownloadStatus.DOWNLOADING && !record.shouldShowDownloadUI) {
                        continue;
                    }

                    Utilities.startVideoDownload(record, activity.course);

                }
            }
        }).start();


    }

    /**
     * Queues each video for deletion on a background thread, leaving out videos already waiting
     * for deletion and videos still queued for download, so none is queued twice.
     */
    public void deleteAll(final RealmList<Video> videos) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Video record : videos) {
                    if (!DownloadService.instance.isInDeleteQueue(record) && !DownloadService.instance.isEnqueue(record)) {
                        DownloadService.instance.deleteEnqueue(record);
                    }
                }
            }
        }).start();

    }

}
