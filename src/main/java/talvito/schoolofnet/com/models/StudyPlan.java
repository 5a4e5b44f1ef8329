/*
 * Builds a plan from JSON by copying only the keys present over the defaults of the no-argument
 * constructor. GetStudyPlansResponse builds a list of plans from one listing page. A JSONException
 * stops the copying where it occurs and is only logged, so a partly filled object is still
 * returned.
 */
package talvito.schoolofnet.com.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A study plan: a named path of courses. name stays null when the JSON has none, so Planos can
 * drop such plans; the other fields default to "0".
 */
public class StudyPlan {

    public String id;
    public String name;
    public String icon;
    public String image_url;
    public String background_color;

    public StudyPlan() {
        this.id = "0";
        this.icon = "0";
        this.image_url = "0";
        this.background_color = "0";
    }

    public StudyPlan(JSONObject object) {
        // Sets the defaults first, so a key missing from the JSON leaves "0" in place, or null for
        // name.
        this();

        try {
            // getString turns a numeric value into its text, so an id of 7 becomes "7".
            if (object.has("id")) this.id = object.getString("id");

            if (object.has("name")) this.name = object.getString("name");

            if (object.has("icon")) this.icon = object.getString("icon");

            if (object.has("image_url")) this.image_url = object.getString("image_url");

            if (object.has("background_color")) this.background_color = object.getString("background_color");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One page of the study plan listing, in the count/next/previous/results layout.
     */
    public static class GetStudyPlansResponse {

        /**
         * Stays null when the page has no count.
         */
        public Integer count;
        public String next = "";
        public String previous = "";
        public ArrayList<StudyPlan> data = new ArrayList<>();

        public GetStudyPlansResponse(JSONObject object) {
            try {
                // getInt throws when count can't be read as a number, and that skips the rest of
                // the page, results included.
                if (object.has("count"))
                    this.count = object.getInt("count");
                if (object.has("next"))
                    this.next = object.getString("next");
                if (object.has("previous"))
                    this.previous = object.getString("previous");
                if (object.has("results")) {
                    JSONArray jsonArray = object.getJSONArray("results");
                    // Each result becomes a StudyPlan in order. An entry that is not an object
                    // throws and ends the loop, and the plans already added are kept.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        this.data.add(new StudyPlan(jsonArray.getJSONObject(i)));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
