/*
 * Keeps a podcast episode's title, description, links and a progress value as an object Realm can
 * store, built empty or from a podengine Episode.
 */
package talvito.schoolofnet.com.models;

import com.icosillion.podengine.exceptions.MalformedFeedException;
import com.icosillion.podengine.models.Episode;

import io.realm.RealmObject;

import java.net.MalformedURLException;

public class OfflinePodcast extends RealmObject {

    public String title;
    public String description;
    public String offlineURL;
    public String onlineURL;
    public String imageURL;
    public float progress;

    public OfflinePodcast() {
        this.title = "";
        this.description = "";
        this.offlineURL = "";
        this.onlineURL = "";
        this.imageURL = "";
        this.progress = 0;
    }

    public OfflinePodcast(Episode episode) throws MalformedURLException {
        this.title = "";
        this.description = "";
        this.offlineURL = "";
        this.onlineURL = "";
        this.imageURL = "";
        this.progress = 0;

        // Only title, description and onlineURL come from the episode; offlineURL and imageURL
        // stay empty and progress stays 0. A MalformedFeedException keeps whatever was read before
        // it, while a MalformedURLException reaches the caller.
        try {
            this.title = episode.getTitle();
            this.description = episode.getDescription();
            this.onlineURL = episode.getEnclosure().getURL().toString();
        } catch (MalformedFeedException e) {
            e.printStackTrace();
        }
    }

}
