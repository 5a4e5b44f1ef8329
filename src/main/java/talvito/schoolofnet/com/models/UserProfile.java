/*
 * Realm model holding a tutor's biography text, defaulting to "" when the JSON lacks the key.
 */
package talvito.schoolofnet.com.models;

import io.realm.RealmObject;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends  RealmObject{

    public String biography;

    public UserProfile(){
        this.biography = "";
    }

    public UserProfile(JSONObject json){
        this.biography = "";
        try{
            if(json.has("biography")) this.biography = json.getString("biography");
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
}
