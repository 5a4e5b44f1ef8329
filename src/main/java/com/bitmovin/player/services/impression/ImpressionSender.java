/*
 * Posts impression requests to one endpoint off the calling thread and reports each result to a
 * callback. send parks the request in a concurrent map under a random UUID and starts an AsyncTask
 * with the endpoint and that id. The task removes the request in the background and POSTs it as
 * UTF-8 JSON. On the main thread it then calls onSuccess for a 2xx status, or onFailure otherwise.
 */
package com.bitmovin.player.services.impression;

import android.os.AsyncTask;

import com.bitmovin.player.json.JsonConverter;
import com.bitmovin.player.services.licensing.LicenseClient;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImpressionSender {
    private static final Logger LOG = LoggerFactory.getLogger(LicenseClient.class);
    private URL endpoint;
    private ImpressionCallback callback;
    /**
     * Requests waiting for their task, keyed by the id passed as the task's second parameter.
     */
    private ConcurrentHashMap<String,ImpressionRequest> pendingRequests;

    public ImpressionSender(URL endpoint, ImpressionCallback callback) {
        this.endpoint = endpoint;
        this.callback = callback;
        this.pendingRequests = new ConcurrentHashMap<String,ImpressionRequest>();
    }

    public void send(ImpressionRequest request) {
        String id = UUID.randomUUID().toString();

        pendingRequests.put(id, request);
        SendImpressionTask task = new SendImpressionTask();
        task.execute(endpoint, id);
    }

    class SendImpressionTask extends AsyncTask {
        /**
         * Set by sendRequest on the background thread and read by notifyCallback in onPostExecute,
         * so the callback gets the same request that was sent.
         */
        private ImpressionRequest request;

        @Override
        protected Object doInBackground(Object[] params) {
            return sendRequest(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            notifyCallback((Boolean) result);
        }

        /**
         * params must be the endpoint URL followed by the request id, as passed by send.
         */
        protected Boolean sendRequest(Object... params) {
            URL endpoint = (URL) params[0];
            String id = (String) params[1];

            request = pendingRequests.remove(id);

            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) endpoint.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-type", "application/json");
                // The Origin header is built from the request's domain with a fixed http scheme.
                conn.setRequestProperty("Origin", "http://" + request.getDomain());
                conn.setDoOutput(true);

                writeRequestBody(conn, request);

                conn.connect();

                int responseCode = conn.getResponseCode();
                // Only statuses 200 to 299 count as success; e.g. 204 succeeds, while 302 and 500
                // fail.
                boolean success = responseCode >= 200 && responseCode < 300;

                if (!success) {
                    LOG.debug("Impression call failed");
                }

                return success;
            } catch (Exception e) {
                LOG.debug("Could not send impression request", e);
            } finally {
                if (conn != null)
                    conn.disconnect();
            }

            // Reached only after an exception, which is reported as a failure.
            return false;
        }

        protected void notifyCallback(Boolean result) {
            // A null result is treated the same as false.
            if (result != null && result) {
                callback.onSuccess(request);
            } else {
                callback.onFailure(request);
            }
        }

        /**
         * Serializes the request through JsonConverter and writes it to the connection's output
         * stream before the response code is read.
         */
        private void writeRequestBody(HttpURLConnection conn, ImpressionRequest request) throws IOException {
            String content = JsonConverter.getInstance().toJson(request);
            OutputStream outputStream = conn.getOutputStream();

            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            writer.write(content);
            writer.flush();
            writer.close();
            outputStream.close();
        }
    }
}
