/*
 * Realm model for a course tutor, filled from JSON with empty-string defaults and an embedded
 * profile holding the biography.
 */
package talvito.schoolofnet.com.models;

import io.realm.RealmObject;

import org.json.JSONException;
import org.json.JSONObject;

public class Tutor extends RealmObject{

    public String id;
    public String first_name;
    public String last_name;
    public String email;
    public UserProfile biography;

    public Tutor(){
        this.id = "";
        this.first_name = "";
        this.last_name = "";
        this.email = "";
        this.biography = null;
    }

    /**
     * Absent keys leave "". When user_profile is missing, an empty UserProfile is used instead, so
     * biography is non-null unless an exception is thrown before it is reached.
     */
    public Tutor(JSONObject json){
        this.id = "";
        this.first_name = "";
        this.last_name = "";
        this.email = "";
        this.biography = null;

        try{

            if(json.has("id")) this.id = json.getString("id");
            if(json.has("first_name")) this.first_name = json.getString("first_name");
            if(json.has("last_name")) this.last_name = json.getString("last_name");
            if(json.has("email")) this.email = json.getString("email");
            if(json.has("user_profile")) this.biography = new UserProfile(json.getJSONObject("user_profile"));
            else this.biography = new UserProfile();

        }catch(JSONException e){
            e.printStackTrace();
        }
    }
}
