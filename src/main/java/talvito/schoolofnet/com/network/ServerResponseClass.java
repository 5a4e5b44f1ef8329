/*
 * Base class for the callbacks that Network delivers results to. Subclasses must implement
 * getJsonObject, while arrays, strings and errors are forwarded to an optional
 * ServerResponseListener set through setListener and dropped when none is set.
 */
package talvito.schoolofnet.com.network;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ServerResponseClass {

    private ServerResponseListener listener;

    public void setListener(ServerResponseListener listener){
        this.listener = listener;
    }

    public void getStringValue(String value){
        if(listener != null)
            listener.callback(value);
    }

    public abstract void getJsonObject(JSONObject object);

    public void getJSonArray(JSONArray array){
        if (listener != null)
            listener.callback(array);
    }

    public void getServerError(Error error){
        if (listener != null)
            listener.callBackError(error);
    }
}
