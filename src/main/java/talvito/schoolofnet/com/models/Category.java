/*
 * Holds one category, read from a JSON object or left blank, as an object Realm can store. Each of
 * the four text fields starts empty and is replaced only when its key is present. Realm does not
 * store the @Ignore fields, and other code sets them.
 */
package talvito.schoolofnet.com.models;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import org.json.JSONException;
import org.json.JSONObject;

public class Category extends RealmObject {

    public String id;
    public String name;
    public String icon;
    public String slug;

    @Ignore
    public int drawableId;
    @Ignore
    public String backgroundColor = "";
    @Ignore
    public String session = "";

    public Category(JSONObject object) {
        this.id = "";
        this.name = "";
        this.icon = "";
        this.slug = "";

        // A JSONException stops parsing at that key; fields read before it keep their values and
        // the rest stay empty.
        try {

            if (object.has("id")){
                this.id = object.getString("id");
            }

            if (object.has("name")){
                this.name = object.getString("name");
            }

            if (object.has("icon")){
                this.icon = object.getString("icon");
            }

            if (object.has("slug")){
                this.slug = object.getString("slug");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public Category() {
        this.id = "";
        this.name = "";
        this.icon = "";
        this.slug = "";
    }

}
