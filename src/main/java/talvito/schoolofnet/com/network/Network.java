/*
 * Sends HTTP requests to a REST API through two clients: an OkHttp client used by send, which
 * request and requestBackground go through, and a shared AsyncHttpClient used by requestURL.
 * request and requestURL show a progress dialog, turn the reply into a JSON array or object and
 * pass it to a ServerResponseClass listener. JSON objects first go through successCallChecks,
 * which can take an error body for itself by showing a message or, through errorCallChecks,
 * logging out. Utilities.authToken is read at call time for the "JWT" Authorization header on
 * every path.
 */
package talvito.schoolofnet.com.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talvito.schoolofnet.com.utils.Utilities;

public class Network {
    public enum RequestType {
        GET, POST, PATCH;
    }

    private static ConnectionSpec spec = new ConnectionSpec
            .Builder(ConnectionSpec.COMPATIBLE_TLS)
            .tlsVersions(TlsVersion.TLS_1_0,
                    TlsVersion.TLS_1_1,
                    TlsVersion.TLS_1_2,
                    TlsVersion.TLS_1_3,
                    TlsVersion.SSL_3_0)
            .allEnabledCipherSuites().build();
    private static List<ConnectionSpec> specs = Arrays.asList(spec);

    /**
     * Shared by every requestURL call, so a header added to it stays on all later requests from
     * that client until it is removed.
     */
    private static AsyncHttpClient client = new AsyncHttpClient() {{
        // At most one retry, with a 500 ms pause before it.
        setMaxRetriesAndTimeout(1, 500);
    }};

    /**
     * Built once when the class loads and reused by every send, so all calls share its connection
     * pool.
     */
    private static OkHttpClient okclient = createOkHttpClient();

    // Uses the platform's default certificate and hostname verification
    private static OkHttpClient createOkHttpClient() {
        return new OkHttpClient.Builder().build();
    }


    /**
     * GET puts params in the query string; PATCH and POST send them as a form body with their own
     * method. The callback runs on an OkHttp worker thread, not the UI thread.
     */
    public static void send(String url, RequestType type, Map<String, String> params, Callback callback){
        Request request;
        if(type == RequestType.GET) {
            // HttpUrl.parse returns null for a url it cannot read, and newBuilder then throws
            // NullPointerException before anything is sent.
            HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
            if(params != null)
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Keys and values are percent-encoded here, so {q="a b"} becomes ?q=a%20b.
                    httpBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }

            request = new Request.Builder()
                        .url(httpBuilder.build())
                        .addHeader("Authorization", "JWT "+Utilities.authToken)
                        .addHeader("User-Agent", "mobile")
                        .build();
        } else {
            FormBody.Builder builder = new FormBody.Builder();
            if(params != null)
                for(String key: params.keySet()){
                    // Fields keep the map's order, which is the original parameter order when the
                    // map comes from splitQuery.
                    builder.add(key, params.get(key));
                }

            request = new Request.Builder()
                    .url(url)
                    .method(type == RequestType.PATCH ? "PATCH" : "POST", builder.build())
                    .addHeader("Authorization", "JWT "+Utilities.authToken)
                    .addHeader("User-Agent", "mobile")
                    .build();
        }



        // enqueue returns at once, and the callback fires later on a background thread.
        okclient.newCall(request).enqueue(callback);
    }

    /**
     * Shows a cancelable progress dialog and sends through send() with the path appended to the API
     * base URL. The dialog is dismissed when a non-empty body arrives or the request fails.
     */
    public static final void request(String url, final RequestParams params, RequestType type, final Activity activity, ServerResponseClass listener) {
        // The activity must still be showing to display the dialog. Cancelling it only hides the
        // dialog; the request keeps running and the listener is still called.
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle("Loading");

        dialog.setMessage("Please wait...");
        dialog.setCancelable(true);

        dialog.show();

        Map<String, String> paramMap = null;

        if(params != null){
            try{
                // If parsing fails, paramMap stays null and the request goes out with no
                // parameters.
                paramMap = splitQuery(EntityUtils.toString(params.getEntity(null)));
            }catch (Exception e){
                e.printStackTrace();
            }
            Log.e("params", "string " + paramMap);
        }

        // The base comes from the api.url system property, with a fixed default. url is appended
        // as is, so a base ending in "/" and a url starting with "/" give a double slash.
        send(System.getProperty("api.url", "https://www.learning-portal.example/api-rest/")+url, type, paramMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("failure ", e.getLocalizedMessage());
                e.printStackTrace();
                // As requestURL does, the dialog closes and the listener hears of the failure.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The catch stops the callback from crashing when the dialog's window
                            // has already gone with its activity.
                            dialog.dismiss();
                        } catch (IllegalArgumentException e1) {
                            e1.printStackTrace();
                        }
                        if (listener != null)
                            listener.getServerError(new Error(e.getLocalizedMessage()));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {

                try {
                    // string() reads the whole body into memory and closes it, and it can throw
                    // IOException while reading.
                    final String responseString = response.body().string();
                    // A blank body stops here with no listener call, and the dialog stays up until
                    // the user cancels it.
                    if(responseString.trim().length() > 0){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    dialog.dismiss();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // The first non-blank character picks the parser. Any other
                                    // start, such as plain text or HTML, reaches no listener, and
                                    // malformed JSON is only printed by the catch below.
                                    if(responseString.trim().charAt(0) == '[') {
                                        JSONArray array = new JSONArray(responseString);
                                        Log.e("Json Success", "array " + array);
                                        if (listener != null)
                                            listener.getJSonArray(array);
                                    } else if(responseString.trim().charAt(0) == '{'){
                                        JSONObject object = new JSONObject(responseString);
                                        Log.e("Response is : ", "JSONObject " + object);
                                        // Status 0 is passed because the HTTP code is not read on
                                        // this path, so only the detail texts, never a 401, can
                                        // trigger a logout.
                                        if(!successCallChecks(object, 0, activity)) {
                                            if (listener != null)
                                                listener.getJsonObject(object);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // The body could not be read, as when the connection drops or times out.
                    onFailure(call, e);
                }
            }
        });


    }

    /**
     * Splits the URL-encoded form "a=1&b=x+y%2B" into {a=1, b=x y+} in order of appearance. A pair
     * without "=" (only an empty query has one) makes indexOf return -1 and substring throw.
     */
    public static Map<String, String> splitQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        // split drops trailing empty pieces, so "a=1&" gives one pair. A repeated key keeps its
        // first position with the last value: "a=1&a=2" gives {a=2}.
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            // The split is at the first "=", so "a=b=c" gives {a="b=c"}.
            query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
        }
        return query_pairs;
    }

    /**
     * url is used as a full address, with no base prepended as in request. The dialog cannot be
     * cancelled, so it stays up until one of the handler's callbacks dismisses it.
     */
    public static final void requestURL(final String url, final RequestParams params, final RequestType type, final Activity activity, ServerResponseClass listener) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle("Loading");

        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);

        dialog.show();

        // The header is added only when a token is present; an empty token (after logout) removes
        // the one added earlier.
        if(!Utilities.authToken.equalsIgnoreCase(""))
            client.addHeader("Authorization", "JWT " + Utilities.authToken);
        else
            client.removeHeader("Authorization");
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                Log.e("Json Success", "object " + object);
                // Here the real status code reaches the checks, so a 401 carrying a "detail" logs
                // the user out.
                if(!successCallChecks(object, statusCode, activity)) {
                    if (listener != null)
                        listener.getJsonObject(object);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray array) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                Log.e("Json Success", "array " + array);
                if (listener != null)
                    listener.getJSonArray(array);
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                }

                Log.e("Json ErrorActivity", "failed " + errorResponse + "code " + statusCode
                        + " \n header " + headers);

                // The listener is not called on this path; errorCallChecks only shows a message or
                // logs out, and does nothing when the body is null or has neither key.
                errorCallChecks(errorResponse, statusCode, url, params, type, listener, activity);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                }
                // The raw body becomes the message of a java.lang.Error; a null body gives an
                // Error with a null message.
                Error error = new Error(responseString);
                if (listener != null)
                    listener.getServerError(error);

                Log.e("Json ErrorActivity", "failed " + responseString + "code " + statusCode
                        + " \n header " + headers.toString());
            }
        };


        // A null type sends nothing and leaves the non-cancelable dialog on screen.
        if(type == RequestType.POST)
            client.post(url, params, handler);
        else if(type == RequestType.GET)
            client.get(url, params, handler);
        else if(type == RequestType.PATCH)
            client.patch(url, params, handler);

    }

    /**
     * Sends with no dialog or activity; the response body is closed unread and not passed to the
     * listener.
     */
    public static final void requestBackground(final String url, final RequestParams params, RequestType type, final ServerResponseClass listener) {

        Map<String, String> paramMap = null;

        if(params != null){
            try{
                paramMap = splitQuery(EntityUtils.toString(params.getEntity(null)));
            }catch (Exception e){
                e.printStackTrace();
            }
            Log.e("params", "string " + paramMap);
        }

        send((System.getProperty("api.url", "https://www.learning-portal.example/api-rest/")+url), type, paramMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("failure ", e.getLocalizedMessage());
                e.printStackTrace();

            }

            @Override
            public void onResponse(Call call, final Response response) {
                // Closing releases the connection back to the pool even though the body is never
                // read.
                response.close();
            }
        });
    }

    /**
     * Returns true when the object was handled as an error here, so the caller skips the listener.
     * A missing "message" shows an empty message under the error's title.
     */
    private static boolean successCallChecks(JSONObject object, int statusCode, Activity activity){
        try {
            if(object.has("error")){
                Utilities.showMessage(object.optString("message"), object.getString("error"), activity);
                return true;
            }

            // "detail" is looked at only when there is no "error" key.
            if(object.has("detail")){
                // The match is exact and case-sensitive. This one text is dropped silently: no
                // message, and the caller skips the listener.
                if(object.getString("detail").equals("Não encontrado.")){

                    return true;
                } else {
                    // A refused token logs out as on the requestURL path; any other detail is shown.
                    errorCallChecks(object, statusCode, null, null, null, null, activity);
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true when it showed a message or logged out, and false for a null body or one with
     * neither "detail" nor "error".
     */
    private static boolean errorCallChecks(JSONObject errorResponse, int statusCode, String url,
                                           final RequestParams params, final RequestType type,
                                           ServerResponseClass listener, Activity activity){
        if(errorResponse == null)
            return false;
        try {

            Log.e("status", "" + " code " +statusCode );

            if(errorResponse.has("detail")){
                String errorString = errorResponse.getString("detail");
                // Text matches ignore case. A 401 logs out only when the body has "detail"; a 401
                // body with just "error" shows a message instead. For example, status 403 with
                // detail "Signature has expired." still logs out.
                if(errorString.equalsIgnoreCase("Signature has expired.") ||
                        errorString.equalsIgnoreCase("As credenciais de autenticação não foram fornecidas.") ||
                        errorString.equalsIgnoreCase("Invalid Authorization header. No credentials provided.") ||
                        statusCode == 401) {
                    Utilities.logout(activity);
                } else {
                    // Any other detail is shown under the title "Error".
                    Utilities.showMessage(errorResponse.getString("detail"), "Error", activity);
                }
                return true;
            } else if(errorResponse.has("error")){
                Utilities.showMessage(errorResponse.optString("message"), errorResponse.getString("error"), activity);
                return true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
