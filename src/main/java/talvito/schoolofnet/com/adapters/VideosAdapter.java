/*
 * Lists a course's videos, each row showing its name, duration, a name color that follows watch
 * status, and a download area. The download area shows one of four states: queued or downloading
 * with progress, downloaded with a delete action, downloadable, or hidden. Download state is read
 * from DownloadService and from each record's offline options. A row tap marks the video as
 * started, plays it through CourseDetail and posts a log to the server. Clicks and deletions call
 * notifyDataSetChanged, so every row is rebound with the new state.
 */
package talvito.schoolofnet.com.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bitmovin.player.offline.OfflineContentManager;
import com.bitmovin.player.offline.options.OfflineContentOptions;
import com.loopj.android.http.RequestParams;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import io.realm.RealmList;

import java.io.File;

import talvito.schoolofnet.com.R;
import talvito.schoolofnet.com.activities.CourseDetail;
import talvito.schoolofnet.com.activities.fragments.CourseVideos;
import talvito.schoolofnet.com.models.Video;
import talvito.schoolofnet.com.network.Network;
import talvito.schoolofnet.com.utils.DownloadService;
import talvito.schoolofnet.com.utils.Utilities;

public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.MainHolder> {

    CourseDetail activity;
    public RealmList<Video> records;
    CourseVideos videosFragment;

    /**
     * Starts with an empty RealmList, so getItemCount is 0 until setRecords is called.
     */
    public VideosAdapter(CourseDetail activity, CourseVideos videosFragment) {
        this.activity = activity;
        records = new RealmList<>();
        this.videosFragment = videosFragment;
    }

    /**
     * Keeps the given RealmList itself instead of copying it, so later changes to that list appear
     * on the next redraw.
     */
    public void setRecords(RealmList<Video> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public MainHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.row_video, parent, false);
        return new MainHolder(view);
    }

    @Override
    public void onBindViewHolder(MainHolder holder, int position) {

        final Video record = records.get(position);

        holder.time.setText(record.video_minutes);
        holder.name.setText(record.name);

        // Integer.valueOf throws on a value that is not a number. A status of 0 and a status of
        // 100 each get their own color, and any other value, such as the "50" set on a row tap,
        // gets the third color.
        int status = Integer.valueOf(record.user_status);
        if (status == 0){
            holder.name.setTextColor(Color.parseColor("#878787"));
        }
        else if (status == 100){
            holder.name.setTextColor(Color.parseColor("#bebe3e"));
        }
        else {
            holder.name.setTextColor(Color.parseColor("#f3c03d"));
        }

        OfflineContentOptions options = record.getOfflineContentOptions();

        // Every branch sets the visibility of both the progress bar and the button, because
        // recycled holders keep whatever state an earlier row left on them.
        if (DownloadService.instance.isEnqueue(record)) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress((int) record.downloadProgress);
            holder.downloadButton.setVisibility(View.INVISIBLE);
            Log.e("Videos", "ís enequeue " + record.name);
        } else if (options != null) {
            // shouldShowDownloadUI keeps the progress shown before the service reports the
            // download. Once isDownloading is true, the flag is cleared so later binds rely only
            // on the service state.
            if (DownloadService.isDownloading(options) || record.shouldShowDownloadUI) {
                holder.progressBar.setProgress((int) record.downloadProgress);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.downloadButton.setVisibility(View.INVISIBLE);

                Log.e("Videos", "ís isDownloading " + record.name);

                if (DownloadService.isDownloading(options)) {
                    record.shouldShowDownloadUI = false;
                }
            } else if (DownloadService.hasDownloaded(options)) {
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.downloadButton.setImageResource(R.mipmap.offline);
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setOnClickListener(null);
                holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Utilities.deleteVideo is given the action to run on confirmation. That
                        // action deletes all offline content, then puts a fresh manager on the
                        // record, rooted at a folder named after the record id inside the
                        // activity's offline folder.
                        Utilities.deleteVideo(activity, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                record.getOfflineContentManager().deleteAll();

                                OfflineContentManager manager = OfflineContentManager.getOfflineContentManager(record.getSourceItem(),
                                        DownloadService.userAgent, new File(activity.offlineFolder, record.id).getPath(), videosFragment, activity);
                                record.setOfflineContentManager(manager);

                                record.getOfflineContentManager().getOptions();

                                // Redraws all rows so this one is bound again through the branches
                                // above, with the new manager's options.
                                notifyDataSetChanged();
                            }
                        });
                    }
                });
            } else {
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.downloadButton.setImageResource(R.mipmap.download);
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setOnClickListener(null);
                holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the course so the download is tied to it, then redraws so the row
                        // moves into one of the progress branches.
                        Utilities.startVideoDownload(record, activity.course);
                        notifyDataSetChanged();
                    }
                });
            }
        } else {
            // Without offline options the video can't be downloaded, so both download views are
            // hidden and any listener left by a recycled row is removed.
            holder.downloadButton.setVisibility(View.INVISIBLE);
            holder.downloadButton.setOnClickListener(null);
            holder.progressBar.setVisibility(View.INVISIBLE);
        }

        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // "50" is neither 0 nor 100, so after the redraw the row shows the third name
                // color.
                record.user_status = "50";
                notifyDataSetChanged();
                // Takes the activity from the fragment at click time rather than using the field
                // captured when the adapter was built.
                CourseDetail activity = (CourseDetail) videosFragment.getActivity();
                Log.e("row", "row clicked" + view.getId());
                activity.playVideo(record);
                RequestParams params = new RequestParams();
                params.put("course_content_id", record.id);
                params.put("status", "Started");
                // Posts the started log to "courses/<course id>/log_contents/" in the background
                // with no callback, so a failure does not affect playback.
                Network.requestBackground("courses/" + VideosAdapter.this.activity.course.id
                        + "/log_contents/", params, Network.RequestType.POST, null);
            }
        });
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    class MainHolder extends RecyclerView.ViewHolder {

        TextView name;
        ImageButton downloadButton;
        CircularProgressBar progressBar;
        TextView time;
        RelativeLayout row;

        MainHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.name);
            time = (TextView) itemView.findViewById(R.id.time);
            downloadButton = (ImageButton) itemView.findViewById(R.id.download);
            progressBar = (CircularProgressBar) itemView.findViewById(R.id.progress_bar);
            row = (RelativeLayout) itemView.findViewById(R.id.row);
        }
    }
}
