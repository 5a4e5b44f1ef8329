/*
 * Realm-persisted lesson video that also carries player objects for streaming and offline
 * download. Both constructors set the same defaults, and the JSON constructor builds a DASH stream
 * URL from video_url_ev. initSourceItem turns that URL, the id and the name into a DRM-enabled
 * SourceItem. The player objects and the UI flag are @Ignore, so Realm does not store them and
 * they must be rebuilt with initSourceItem or setSourceItem after loading. The download status is
 * persisted as a string.
 */
package talvito.schoolofnet.com.models;

import com.bitmovin.player.config.drm.WidevineConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.offline.OfflineContentManager;
import com.bitmovin.player.offline.options.OfflineContentOptions;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import org.json.JSONException;
import org.json.JSONObject;

public class Video extends RealmObject{

    public Video(){
        this.id = "";
        this.courseId = "";
        this.user_status = "";
        this.name = "";
        this.video_url = "";
        this.desc = "";
        this.video_url_ev = "";
        this.video_minutes = "";
        this.offlineURL = "";
        this.downloadProgress = 0f;
        this.customData = "";
        this.playlistURL = "";
        this.downloadStatusDesc = String.valueOf(DownloadStatus.AVAILABLE);
        this.shouldShowDownloadUI = false;
    }

    /**
     * The defaults mirror the no-argument constructor, so a partially parsed object has no null
     * strings.
     */
    public Video(JSONObject json){
        this.id = "";
        this.courseId = "";
        this.user_status = "";
        this.name = "";
        this.video_url = "";
        this.desc = "";
        this.video_url_ev = "";
        this.video_minutes = "";
        this.offlineURL = "";
        this.downloadProgress = 0f;
        this.customData = "";
        this.playlistURL = "";
        this.downloadStatusDesc = String.valueOf(DownloadStatus.AVAILABLE);
        this.shouldShowDownloadUI = false;
        try{

            if(json.has("id")) this.id = json.getString("id");

            if(json.has("user_status")) this.user_status = json.getString("user_status");

            if(json.has("name")) this.name = json.getString("name");

            if(json.has("video_url")) this.video_url = json.getString("video_url");

            if(json.has("description")) this.desc = json.getString("description");

            if(json.has("video_url_ev")){
                this.video_url_ev = json.getString("video_url_ev");
                // For example, "course 1" becomes "<base>course 1/stream.mpd" here, and then
                // "<base>course+1/stream.mpd" once spaces are replaced below.
                this.video_url_ev = System.getProperty("media.url", "https://s3.amazonaws.com/drmsonus/") + this.video_url_ev + "/stream.mpd";
                this.video_url_ev = this.video_url_ev.replace(" ","+");
                // This runs before video_minutes is parsed, and the source item uses the id and
                // name if those keys appeared.
                this.initSourceItem();
            }

            // Dots become colons, so "12.30" is stored as "12:30".
            if(json.has("video_minutes")) this.video_minutes = json.getString("video_minutes").replace(".",":");

        }catch(JSONException e){
            e.printStackTrace();
        }
    }


    public SourceItem getSourceItem() {
        return sourceItem;
    }

    public OfflineContentOptions getOfflineContentOptions() {
        return offlineContentOptions;
    }

    public OfflineContentManager getOfflineContentManager() {
        return offlineContentManager;
    }
    public String id;
    public String courseId;
    public String name;
    public String video_url;
    public String desc;
    public String video_url_ev;
    public String video_minutes;
    public String user_status;
    public String offlineURL;
    public float downloadProgress;
    public String customData;
    public String playlistURL;
    @Ignore
    public boolean shouldShowDownloadUI;
    @Ignore
    private SourceItem sourceItem;
    @Ignore
    private OfflineContentOptions offlineContentOptions;
    @Ignore
    private OfflineContentManager offlineContentManager;
    /**
     * The enum is stored as text so Realm can persist it; it starts as AVAILABLE.
     */
    private String downloadStatusDesc;


    /**
     * Sets all three player objects together, for example when restoring offline state on an
     * object read from Realm.
     */
    public void setSourceItem(SourceItem sourceItem, OfflineContentManager offlineContentManager, OfflineContentOptions offlineContentOptions) {
        this.sourceItem = sourceItem;
        this.offlineContentManager = offlineContentManager;
        this.offlineContentOptions = offlineContentOptions;
    }

    public void setDownloadProgress(float downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public void setOfflineContentOptions(OfflineContentOptions offlineContentOptions) {
        this.offlineContentOptions = offlineContentOptions;
    }

    public void setOfflineContentManager(OfflineContentManager offlineContentManager) {
        this.offlineContentManager = offlineContentManager;
    }
    /**
     * Replaces any earlier source item but leaves the offline manager and options untouched; it
     * reads video_url_ev, id and name, so those should be set first.
     */
    public void initSourceItem(){
        SourceItem item = new SourceItem(this.video_url_ev);
        item.setDescription(this.id);
        item.addDRMConfiguration(new WidevineConfiguration("https://widevine-dash.ezdrm.com/proxy?pX=YOUR_EZDRM_PX_ID&customdata=MTp3c2lsdmFAc2Nob29sb2ZuZXQuY29tOjc3Mjc6Y291cnNl&offline=true&type=widevine"));
        item.setTitle(this.name);
        this.sourceItem = item;
    }

    public void setDownloadStatus(DownloadStatus downloadStatus){
        this.downloadStatusDesc = downloadStatus.toString();
    }
    public DownloadStatus getDownloadStatus(){
        // valueOf matches constant names, so this works only if the stored text came from a
        // toString that returns the name; null or other text throws.
        return DownloadStatus.valueOf(this.downloadStatusDesc);
    }

}
