/*
 * Turns course entries from a JSON API into Realm-persisted models, and wraps a paged list
 * response of them. Each field starts at "0", and any key present in the JSON overwrites its
 * default. A nested tutor becomes a one-item tutor list. An embed_code value is decoded into a
 * Video with a DASH stream URL and a player source item. A JSONException is printed and stops
 * parsing, so the fields set before it keep their values.
 */
package talvito.schoolofnet.com.models;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talvito.schoolofnet.com.utils.Utilities;

public class Ponto extends  RealmObject{

    public String id;
    public String name;
    public String image_url;
    public String icon;
    public String desc;
    public String icon_color;
    public String font_color;
    public String background_color;
    public String level;
    public String slug;
    public CourseContent courseContent;
    public RealmList<Tutor> tutors;
    public Video video;


    /**
     * Realm needs this no-argument constructor to create instances; background_color,
     * courseContent, tutors and video start as null.
     */
    public  Ponto() {
        this.id = "0";
        this.name = "0";
        this.image_url = "0";
        this.icon = "0";
        this.icon_color = "0";
        this.font_color = "0";
        this.level = "0";
        this.desc = "0";
        this.slug = "0";
    }

    /**
     * Fills the same defaults first, so keys missing from the JSON leave "0" rather than null;
     * background_color is the exception and stays null.
     */
    public Ponto(JSONObject json){

        this.id = "0";
        this.name = "0";
        this.image_url = "0";
        this.icon = "0";
        this.icon_color = "0";
        this.font_color = "0";
        this.level = "0";
        this.desc = "0";
        this.slug = "0";

        try{
            if(json.has("id")) this.id = json.getString("id");

            if(json.has("image_url")) this.image_url = json.getString("image_url");

            if(json.has("name")) this.name = json.getString("name");

            if(json.has("icon")) this.icon = json.getString("icon");

            if(json.has("description")) this.desc = json.getString("description");

            if(json.has("icon_color")) this.icon_color = json.getString("icon_color");

            if(json.has("font_color")) this.font_color = json.getString("font_color");

            if(json.has("background_color")) this.background_color = json.getString("background_color");

            if(json.has("level")) this.level = json.getString("level");

            // When both "description" and "desc" are present, "desc" is read later and wins.
            if(json.has("desc")) this.desc = json.getString("desc");

            if(json.has("slug")) this.slug = json.getString("slug");

            // tutors stays null when the key is absent; otherwise it holds exactly one tutor.
            if(json.has("tutor")){
                this.tutors = new RealmList<>();
                this.tutors.add(new Tutor(json.getJSONObject("tutor")));
            }

            if(json.has("embed_code")) {
                try {

                    // embed_code carries the video details as gzipped, encrypted JSON
                    String decJsonString = Utilities.decryptGzipped(json.getString("embed_code"));

                    JSONObject decryptedObj = new JSONObject(decJsonString);
                    Video video = new Video();
                    video.id = this.id;
                    video.name = this.name;
                    // "hours" comes from the outer object, not the decoded one; if it is missing,
                    // the JSONException reaches the outer catch and no video is set.
                    video.video_minutes = json.getString("hours");
                    video.customData = decryptedObj.getString("custom_data");
                    video.courseId = this.id;
                    // The base prefix is stripped and then re-added, so "<base>abc" and "abc" both
                    // end up as "<base>abc/stream.mpd"; the base is the media.url system property
                    // when set.
                    video.video_url_ev = decryptedObj.getString("video_url").replace(System.getProperty("media.url", "https://s3.amazonaws.com/drmsonus/"), "");
                    video.video_url_ev = System.getProperty("media.url", "https://s3.amazonaws.com/drmsonus/") + video.video_url_ev + "/stream.mpd";
                    this.video = video;
                    // This must come after id, name and video_url_ev are assigned, because the
                    // source item is built from them.
                    this.video.initSourceItem();
                } catch (IOException e) {
                    // A decoding failure leaves this.video null but keeps every field parsed
                    // above.
                    e.printStackTrace();
                }
            }

        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Paged list wrapper: count stays null and data stays null when their keys are absent, while
     * next and previous default to "".
     */
    public static class GetPontoResponse{
        public ArrayList<Ponto> data;
        public Integer count;
        public String next = "";
        public String previous = "";

        public GetPontoResponse(JSONObject json){
            try {

                if(json.has("count")) this.count = json.getInt("count");

                if(json.has("next")) this.next = json.getString("next");

                if(json.has("previous")) this.previous = json.getString("previous");

                if(json.has("results")){
                    JSONArray array = json.getJSONArray("results");
                    this.data = new ArrayList<>();
                    // A bad element throws to the catch below, ending the loop and keeping only
                    // the entries added before it.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObj = array.getJSONObject(i);
                        Ponto ponto = new Ponto(jsonObj);
                        this.data.add(ponto);
                    }
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
    }
}
