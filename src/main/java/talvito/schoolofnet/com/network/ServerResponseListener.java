/*
 * Receiver, chosen by overload, that ServerResponseClass forwards JSON arrays, strings and errors
 * to.
 */
package talvito.schoolofnet.com.network;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ServerResponseListener {

    public void callback(JSONObject value);

    public void callback(JSONArray array);

    public void callback(String string);

    public void callBackError(Error error);
}
