/*
 * Parses one study-plan entry from JSON, with its scalar fields plus an optional nested Course and
 * CourseContent, and builds the list of such entries from a study_plan_items array. Strings
 * default to "0" and the percentage to 0.0 before each present key overwrites them. A
 * JSONException is printed, and whatever was assigned before it is kept.
 */
package talvito.schoolofnet.com.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudyPlanItem  {
    public Course course;
    public CourseContent courseContent;
    public String course_type;
    public String id;
    public String study_plan;
    public Double user_percentage;
    public String item_type;
    public String order;

    /**
     * course and courseContent stay null unless their keys are present.
     */
    public StudyPlanItem(JSONObject json){
        this.id = "0";
        this.order = "0";
        this.study_plan = "0";
        this.item_type = "0";
        this.user_percentage = 0.0;
        this.course_type = "0";

        try{
            if(json.has("id")) this.id = json.getString("id");

            if(json.has("order")) this.order = json.getString("order");

            if(json.has("study_plan")) this.study_plan = json.getString("study_plan");

            if(json.has("item_type")) this.item_type = json.getString("item_type");

            // getDouble also accepts a numeric string, so "42.5" becomes 42.5.
            if(json.has("user_percentage")) this.user_percentage = json.getDouble("user_percentage");

            if(json.has("course_type")) this.course_type = json.getString("course_type");

            if(json.has("course")) this.course = new Course(json.getJSONObject("course"));

            if(json.has("content")) this.courseContent = new CourseContent(json.getJSONObject("content"));

        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    public static class StudyPlanItemResponse{
        public ArrayList<StudyPlanItem> data;
        public Integer count;
        public String next = "";
        public String previous = "";

        /**
         * Only study_plan_items is read here, so count stays null and next and previous stay "".
         */
        public StudyPlanItemResponse(JSONObject json){
            try{
                if(json.has("study_plan_items")){
                    JSONArray array = json.getJSONArray("study_plan_items");
                    this.data = new ArrayList<StudyPlanItem>();
                    // If element i fails, the loop stops and data keeps the items before i.
                    for(int i = 0; i < array.length(); i++){
                        JSONObject jsonObj = array.getJSONObject(i);
                        StudyPlanItem studyPlanItem = new StudyPlanItem(jsonObj);
                        this.data.add(studyPlanItem);
                    }
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
        }

    }
}
