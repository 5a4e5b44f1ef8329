/*
 * Builds a course's detailed content, with its category, videos, tutors and required courses, as
 * an object Realm can store, from a JSON object, from a Ponto, or with defaults. The JSON
 * constructor fills text fields key by key. It then hands nested objects to the Category, Video,
 * Tutor and Course JSON constructors and collects the results in lists. The Ponto constructor
 * copies text fields and at most one tutor. requirements is marked @Ignore, so Realm does not
 * store it.
 */
package talvito.schoolofnet.com.models;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseContent extends RealmObject {

    public String id;
    public String name;
    public String image_url;
    public String icon;
    public String icon_color;
    public String font_color;
    public String background_color;
    public String level;
    public String desc;
    public String slug;
    /**
     * Null unless a "category" key was parsed.
     */
    public Category category;
    public Integer count_contents;
    public Integer minutes;
    /**
     * Null when neither "contents" nor "channel" was parsed; the Ponto and no-argument
     * constructors leave it null.
     */
    public RealmList<Video> videos;
    public String version;
    /**
     * Null unless "tutors" or "tutor" was parsed; the Ponto constructor always sets it to a list,
     * possibly empty.
     */
    public RealmList<Tutor> tutors;

    @Ignore
    public ArrayList<Course> requirements;

    /**
     * Defaults are "0" strings and 0 counts; a count that is null or not a number keeps its 0. A
     * JSONException abandons the rest of the keys, including the lists.
     */
    public CourseContent(JSONObject object) {
        this.id = "0";
        // Unlike Course, name here also defaults to "0".
        this.name = "0";
        this.image_url = "0";
        this.icon = "0";
        this.icon_color = "0";
        this.font_color = "0";
        this.background_color = "0";
        this.level = "0";
        this.desc = "0";
        this.slug = "0";
        this.count_contents = 0;
        this.minutes = 0;
        this.version = "0";
        this.requirements = new ArrayList();

        try {
            if (object.has("id")){
                this.id = object.getString("id");
            }
            if (object.has("image_url")){
                this.image_url = object.getString("image_url");
            }
            if (object.has("name")){
                this.name = object.getString("name");
            }
            if (object.has("icon")){
                this.icon = object.getString("icon");
            }
            // "desc" is read after "description", so "desc" wins when both exist.
            if (object.has("description")){
                this.desc = object.getString("description");
            }
            if (object.has("icon_color")){
                this.icon_color = object.getString("icon_color");
            }
            if (object.has("font_color")){
                this.font_color = object.getString("font_color");
            }
            if (object.has("background_color")){
                this.background_color = object.getString("background_color");
            }
            if (object.has("level")){
                this.level = object.getString("level");
            }
            if (object.has("desc")){
                this.desc = object.getString("desc");
            }
            if (object.has("slug")){
                this.slug = object.getString("slug");
            }
            // These use optInt rather than getInt, so a bad value cannot raise a JSONException and
            // skip the keys after it.
            if (object.has("minutes")){
                this.minutes = object.optInt("minutes", this.minutes);
            }
            if (object.has("count_contents")){
                this.count_contents = object.optInt("count_contents", this.count_contents);
            }
            if (object.has("version")){
                this.version = object.getString("version");
            }

            if (object.has("category")){
                // A "category" value that is not an object throws here; errors inside its fields
                // are caught within Category.
                this.category = new Category(object.getJSONObject("category"));
            }

            if (object.has("contents")){
                JSONArray videoArray = object.getJSONArray("contents");

                this.videos = new RealmList();
                for (int i = 0; i < videoArray.length(); i++) {
                    Video video = new Video(videoArray.getJSONObject(i));
                    this.videos.add(video);
                }

            }

            // "channel" is parsed after "contents" and builds a new list, so when both keys exist
            // only the "channel" videos remain.
            if (object.has("channel")){
                JSONArray videoArray = object.getJSONArray("channel");

                this.videos = new RealmList();
                for (int i = 0; i < videoArray.length(); i++) {
                    Video video = new Video(videoArray.getJSONObject(i));
                    this.videos.add(video);
                }

            }

            if (object.has("tutors")){
                JSONArray tutorArray = object.getJSONArray("tutors");

                this.tutors = new RealmList();
                for (int i = 0; i < tutorArray.length(); i++) {
                    Tutor tutor = new Tutor(tutorArray.getJSONObject(i));
                    this.tutors.add(tutor);
                }
            }

            // Same replacement rule as the videos: "tutor" is read after "tutors", so its list
            // wins when both are present.
            if (object.has("tutor")){
                JSONArray tutorArray = object.getJSONArray("tutor");

                this.tutors = new RealmList();
                for (int i = 0; i < tutorArray.length(); i++) {
                    Tutor tutor = new Tutor(tutorArray.getJSONObject(i));
                    this.tutors.add(tutor);
                }
            }

            // Resets the list set among the defaults; if an exception stops parsing before this
            // point, requirements is still that empty default list, never null.
            this.requirements = new ArrayList<>();
            if (object.has("requirements")){
                JSONArray courseArray = object.getJSONArray("requirements");

                for (int i = 0; i < courseArray.length(); i++) {
                    // Each requirement goes through Course's JSON constructor, so keys missing
                    // there take Course's defaults.
                    Course course = new Course(courseArray.getJSONObject(i));
                    this.requirements.add(course);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies a Ponto's text fields; counts, minutes, version,
     * category and videos keep their defaults.
     */
    public CourseContent(Ponto ponto) {
        this.id = "0";
        this.name = "0";
        this.image_url = "0";
        this.icon = "0";
        this.icon_color = "0";
        this.font_color = "0";
        this.background_color = "0";
        this.level = "0";
        this.desc = "0";
        this.slug = "0";
        this.count_contents = 0;
        this.minutes = 0;
        this.version = "0";
        this.requirements = new ArrayList();

        // These assignments replace the defaults set above, so a null field on the Ponto becomes
        // null here.
        this.id = ponto.id;
        this.name = ponto.name;
        this.image_url = ponto.image_url;
        this.icon = ponto.icon;
        this.icon_color = ponto.icon_color;
        this.font_color = ponto.font_color;
        this.background_color = ponto.background_color;
        this.level = ponto.level;
        this.desc = ponto.desc;
        this.slug = ponto.slug;

        this.tutors = new RealmList();
        // Only the first tutor is copied; a lesson without one (no "tutor" key, or its saved copy
        // with an empty list) leaves the list empty.
        if (ponto.tutors != null && !ponto.tutors.isEmpty())
            this.tutors.add(ponto.tutors.first());
        // Gives requirements a fresh empty list; required courses are never taken from a Ponto.
        this.requirements = new ArrayList<>();
    }

    /**
     * Realm needs this no-argument form; it sets the same defaults and leaves category, videos and
     * tutors null.
     */
    public CourseContent() {
        this.id = "0";
        this.name = "0";
        this.image_url = "0";
        this.icon = "0";
        this.icon_color = "0";
        this.font_color = "0";
        this.background_color = "0";
        this.level = "0";
        this.desc = "0";
        this.slug = "0";
        this.count_contents = 0;
        this.minutes = 0;
        this.version = "0";
        this.requirements = new ArrayList();
    }

}
