/*
 * Sends a license request as a JSON POST on a background AsyncTask and hands the parsed reply to
 * the caller's callback. requestLicense stores the callback and the request in two maps under a
 * fresh random session id, then starts a task that reads the request back by that id, posts it and
 * reads the reply body. When the task finishes, deliverResponse turns the body into a
 * LicenseResponse, invokes the callback and drops both map entries. A cancelled task reports
 * denied instead. A request without a key is denied at once, with no network call.
 */
package com.bitmovin.player.services.licensing;

import android.os.AsyncTask;

import com.bitmovin.player.json.JsonConverter;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseClient
{
    private static final Logger logger = LoggerFactory.getLogger(LicenseClient.class);

    private URL licenseUrl;
    /**
     * Passed only to setConnectTimeout. No read timeout is set in this class.
     */
    private int timeoutMillis;

    /**
     * The task started by the last requestLicense call that had a key. It is null before the first
     * such call and after cancel.
     */
    private LicenseRequestTask requestTask;
    /**
     * Both maps are keyed by the session id made in requestLicense. An entry pair lives from that
     * call until its task delivers a result or is cancelled.
     */
    private HashMap<String, LicenseCallback> callbacks;
    private HashMap<String, LicenseRequest> pendingRequests;

    public LicenseClient(URL url, int timeoutMillis)
    {
        licenseUrl = url;
        this.timeoutMillis = timeoutMillis;
        callbacks = new HashMap<>();
        pendingRequests = new HashMap<>();
    }

    /**
     * Cancels an ongoing request.
     */
    public void cancel()
    {
        // Nothing to cancel before the first keyed request or after an earlier cancel.
        if (requestTask == null)
        {
            return;
        }

        // Cancelling with interruption makes AsyncTask call onCancelled on the main thread instead
        // of onPostExecute, which reports a denied result to the pending callback.
        requestTask.cancel(true);
        // Clearing the field makes a second cancel a no-op.
        requestTask = null;
    }

    /**
     * Start a new request. Any ongoing request will be cancelled.
     */
    public void requestLicense(LicenseCallback callback, LicenseRequest request)
    {
        // Only a RUNNING task is cancelled; a pending or finished task is left alone. The
        // cancelled task's own callback then gets a denied result through onCancelled.
        if (requestTask != null && requestTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            requestTask.cancel(true);
        }

        // A missing key short-circuits: the callback runs synchronously with a denied response,
        // and nothing is stored or sent.
        if (request.getKey() == null)
        {
            LicenseResponse response = new LicenseResponse();
            response.setStatus("denied");
            response.setMessage("Invalid license key");

            callback.onLicenseResult(response);

            return;
        }

        // A random UUID keeps each request's map entries apart, so a late result from an older
        // task still finds its own callback.
        String sessionId = UUID.randomUUID().toString();

        callbacks.put(sessionId, callback);
        pendingRequests.put(sessionId, request);

        requestTask = new LicenseRequestTask();
        // sendRequest reads these arguments back by position, so their order here must match
        // args[0] and args[1].
        requestTask.execute(licenseUrl, sessionId);
    }

    /**
     * A raw AsyncTask: doInBackground runs on a worker thread and returns the body text or null.
     * onPostExecute or onCancelled then runs on the main thread.
     */
    private class LicenseRequestTask extends AsyncTask
    {
        private String sessionId;
        /**
         * Set when the server answered with a non-2xx status, so that deliverResponse ignores
         * whatever body was read.
         */
        private boolean failed = false;

        @Override
        protected Object doInBackground(Object[] args)
        {
            return sendRequest(args);
        }

        @Override
        protected void onPostExecute(Object response)
        {
            deliverResponse((String) response);
        }

        protected String sendRequest(Object... args)
        {
            URL licenseUrl = (URL) args[0];
            // Kept on the task because deliverResponse and onCancelled receive no session id and
            // need it to find the callback.
            sessionId = (String) args[1];

            LicenseRequest request = pendingRequests.get(sessionId);

            HttpURLConnection urlConnection;
            InputStream responseStream;

            try
            {
                urlConnection = (HttpURLConnection) licenseUrl.openConnection();
                urlConnection.setConnectTimeout(timeoutMillis);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-type", "application/json");
                urlConnection.setRequestProperty("Origin", "http://" + request.getDomain());
                // Enables a request body, which writeRequestBody must write before the response
                // stream is opened below.
                urlConnection.setDoOutput(true);

                writeRequestBody(urlConnection, request);

                try
                {
                    // getInputStream throws for error statuses, so the fallback below decides from
                    // the status code.
                    responseStream = new BufferedInputStream(urlConnection.getInputStream());
                }
                catch (IOException e)
                {
                    // A 2xx code whose body cannot be opened leaves no stream to read.
                    int code = urlConnection.getResponseCode();

                    if (code >= 200 && code < 300)
                    {
                        responseStream = null;
                    }
                    else
                    {
                        // For a non-2xx status the error body is still read, but failed makes
                        // deliverResponse disregard it.
                        failed = true;
                        responseStream = urlConnection.getErrorStream();
                    }
                }
            }
            catch (Exception e)
            {
                // Any failure to connect or send yields null, which deliverResponse handles like
                // an unreadable reply.
                logger.debug("Could not send license request", e);
                return null;
            }

            try
            {
                // Reads the whole body as UTF-8 text.
                return IOUtils.toString(responseStream, "UTF-8");
            }
            catch (Exception e)
            {
                logger.debug("Failed to read license request response", e);
            }

            return null;
        }

        protected void deliverResponse(String response)
        {
            super.onPostExecute(response);

            // The entry is removed after reporting, so each session reports at most once.
            if (callbacks.containsKey(sessionId))
            {
                LicenseResponse licenseResponse;

                if (failed || response == null)
                {
                    // If the request failed or no response could be read,
                    // auto-grant the license
                    licenseResponse = new LicenseResponse();
                    licenseResponse.setStatus("granted");
                }
                else
                {
                    // The body is parsed as JSON into status and message. A body without a status
                    // gives a response whose isGranted is false.
                    licenseResponse = JsonConverter.getInstance().fromJson(response, LicenseResponse.class);
                }

                // The callback runs on the main thread before the map entries are removed.
                callbacks.get(sessionId).onLicenseResult(licenseResponse);
                callbacks.remove(sessionId);
                pendingRequests.remove(sessionId);
            }
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();

            // sessionId is assigned only in sendRequest. A task cancelled before it ran therefore
            // has a null id, finds no callback and reports nothing.
            if (callbacks.containsKey(sessionId))
            {
                LicenseResponse response = new LicenseResponse();
                response.setStatus("denied");
                response.setMessage("License request was cancelled");

                callbacks.get(sessionId).onLicenseResult(response);
                callbacks.remove(sessionId);
                pendingRequests.remove(sessionId);
            }
        }

        /**
         * Serialises the request with the shared JsonConverter and writes it as UTF-8. The field
         * names come from the SerializedName annotations on LicenseRequest.
         */
        private void writeRequestBody(HttpURLConnection urlConnection, LicenseRequest request) throws IOException
        {
            OutputStream outputStream;

            try
            {
                // Convert the request to JSON
                final String json = JsonConverter.getInstance().toJson(request);

                outputStream = urlConnection.getOutputStream();

                // Write to the stream and flush it
                final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(json);
                writer.flush();
                // Closing the writer finishes the body. This must happen before sendRequest asks
                // for the input stream.
                writer.close();
                outputStream.close();
            }
            catch (IOException e)
            {
                // Rethrown unchanged, so sendRequest's outer catch logs it and returns null.
                throw e;
            }
        }
    }
}
