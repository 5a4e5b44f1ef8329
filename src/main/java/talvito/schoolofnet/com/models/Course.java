/*
 * Turns course records from JSON into objects Realm can store, and turns a paged response into a
 * list of them. Each string field starts with a default and is replaced only when its key is
 * present, so a partial record still yields an object. Parse errors are printed, not thrown.
 * GetCourseResponse walks the "results" array and builds one Course per element through the JSON
 * constructor.
 */
package talvito.schoolofnet.com.models;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Course extends RealmObject {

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
    public String course_type;
    public String version;

    /**
     * Realm does not store this field, and neither constructor here fills it.
     */
    @Ignore
    public Tutor[] tutors;

    /**
     * Stored link to the detailed content; neither constructor here sets it, so it starts null.
     */
    public CourseContent courseContent;

    public Course(JSONObject object) {
        // Every default is "0" except name, which starts empty.
        this.id = "0";
        this.name = "";
        this.image_url = "0";
        this.icon = "0";
        this.icon_color = "0";
        this.font_color = "0";
        this.background_color = "0";
        this.level = "0";
        this.desc = "0";
        this.slug = "0";
        this.course_type = "0";
        this.version = "0";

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
            // Both "description" and "desc" land in desc; "desc" is checked later, so its value
            // wins when both keys exist.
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
            if (object.has("course_type")){
                this.course_type = object.getString("course_type");
            }

        } catch (JSONException e) {
            // A JSONException ends parsing at that key: earlier fields keep their parsed values,
            // later ones keep their defaults, and the object is still returned.
            e.printStackTrace();
        }


    }

    public Course() {
        this.id = "0";
        this.name = "";
        this.image_url = "0";
        this.icon = "0";
        this.icon_color = "0";
        this.font_color = "0";
        this.background_color = "0";
        this.level = "0";
        this.desc = "0";
        this.slug = "0";
        this.course_type = "0";
        this.version = "0";
    }

    /**
     * Paged response: count, next and previous describe the page, and data holds the parsed
     * courses.
     */
    public static class GetCourseResponse {

        public Integer count;
        public String next = "";
        public String previous = "";
        /**
         * Null when there is no "results" key; an empty array gives an empty list.
         */
        public ArrayList<Course> data;

        public GetCourseResponse(JSONObject object) {
            try {

                if (object.has("count"))
                    this.count = object.getInt("count");
                if (object.has("next"))
                    this.next = object.getString("next");
                if (object.has("previous"))
                    this.previous = object.getString("previous");
                if (object.has("results")) {
                    JSONArray jsonArray = object.getJSONArray("results");
                    this.data = new ArrayList<Course>();
                    // A non-object element throws here and ends the loop, leaving data with the
                    // courses parsed so far; each course's constructor handles errors in its own
                    // fields.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Course course = new Course(jsonArray.getJSONObject(i));
                        this.data.add(course);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
