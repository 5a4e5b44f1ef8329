/*
 * Reads a progress record from JSON: a percentage, a finished flag and the course it refers to. It
 * also reads a paged list of such records. It does not extend RealmObject, so Realm does not store
 * it. GetCourseProgressResponse builds one CourseProgress per "results" element, and each one
 * passes its "course" object to Course's JSON constructor.
 */
package talvito.schoolofnet.com.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseProgress {

    /**
     * Null when there is no "course" key.
     */
    public Course course;
    /**
     * 0 and false stand when the keys are absent or a JSONException stops parsing first.
     */
    public int percentage = 0;
    public boolean finished = false;

    public CourseProgress(JSONObject object) {

        try {

            if (object.has("percentage")){
                this.percentage = object.getInt("percentage");
            }

            if (object.has("finished")){
                this.finished = object.getBoolean("finished");
            }

            if (object.has("course")){
                this.course = new Course(object.getJSONObject("course"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static class GetCourseProgressResponse {

        public Integer count;
        public String next = "";
        public String previous = "";
        public ArrayList<CourseProgress> data;

        public GetCourseProgressResponse(JSONObject object) {
            try {

                if (object.has("count"))
                    this.count = object.getInt("count");
                if (object.has("next"))
                    this.next = object.getString("next");
                if (object.has("previous"))
                    this.previous = object.getString("previous");
                if (object.has("results")) {
                    JSONArray jsonArray = object.getJSONArray("results");
                    // Null when "results" is absent; a non-object element ends the loop with the
                    // records parsed so far.
                    this.data = new ArrayList<CourseProgress>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CourseProgress progress = new CourseProgress(jsonArray.getJSONObject(i));
                        this.data.add(progress);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
