/*
 * Fetches the update manifest with Volley and turns it into a result message for a Handler.
 * checkForUpdate builds the URL and queues a GET on a queue shared by all instances. On a response
 * it parses the JSON, stores the download sources, then sends a Bundle; a network or JSON failure
 * sends an error Bundle instead. The getters return the sources stored by the last good response,
 * so the handler can read them when the message arrives.
 */
package com.milanor.material.update;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.milanor.material.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * UpdateChecker class.
 * Asks the update server (the address in R.string.update_url) for the update manifest, sending the
 * device profile and the locale with the request. The manifest is JSON:
 * {"versionCode": 2, "versionName": "1.1", "releaseNotes": "html",
 *  "sources": [{"description": "Google Play", "url": "https://..."}, ...]}
 * Up to three sources are kept. The result goes to the handler as a message whose data holds
 * "error" (boolean), and when false "versionCode", "versionName" and "releaseNotes".
 */
public class UpdateChecker {

    /**
     * Static so every checker shares one queue, built on first use from the application context so
     * that it holds no activity.
     */
    private static RequestQueue requestQueue = null;

    private final boolean debug;
    private final String profile;
    private final Handler resultHandler;
    private final String locale;
    /**
     * Holds only the most recently queued request, so cancel reaches that one; a second
     * checkForUpdate replaces it.
     */
    private Request<String> request = null;
    /**
     * Null until a response parses; after that, both arrays have the same length, 0 to 3, and
     * index i in one matches index i in the other.
     */
    private String[] downloadDescriptions = null;
    private String[] downloadUrls = null;

    /**
     * UpdateChecker() constructor
     *
     * @param debugEnabled  whether debug on
     * @param deviceProfile the device profile sent with the request
     * @param parentHandler handler receiving the result
     * @param localeName    the locale sent with the request
     */
    public UpdateChecker(boolean debugEnabled, String deviceProfile, Handler parentHandler, String localeName) {
        debug = debugEnabled;
        profile = deviceProfile;
        resultHandler = parentHandler;
        locale = localeName;
    }

    private static synchronized RequestQueue getRequestQueue(Context ctx) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(ctx.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * checkForUpdate() fetch the update manifest; the result is sent to the handler
     */
    public final void checkForUpdate(Context ctx) {
        // appendQueryParameter encodes the values, so a profile or locale containing spaces or &
        // stays one parameter of the resulting ?profile=...&locale=... query.
        String url = Uri.parse(ctx.getString(R.string.update_url)).buildUpon()
                .appendQueryParameter("profile", profile)
                .appendQueryParameter("locale", locale)
                .build().toString();
        if (debug) {
            Log.d("UpdateChecker", url);
        }

        request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject manifest = new JSONObject(response);
                    // getInt and getString throw JSONException when the key is missing, which ends
                    // in sendError; releaseNotes is optional and falls back to an empty string.
                    int versionCode = manifest.getInt("versionCode");
                    String versionName = manifest.getString("versionName");
                    String releaseNotes = manifest.optString("releaseNotes", "");

                    JSONArray sources = manifest.optJSONArray("sources");
                    // A missing sources array gives zero sources; an array of five entries keeps
                    // only the first three.
                    int count = (sources == null) ? 0 : Math.min(3, sources.length());
                    String[] descriptions = new String[count];
                    String[] urls = new String[count];
                    for (int i = 0; i < count; i++) {
                        // An entry without description or url throws, so the whole response is
                        // reported as an error.
                        JSONObject source = sources.getJSONObject(i);
                        descriptions[i] = source.getString("description");
                        urls[i] = source.getString("url");
                    }
                    // Assigned only once every source has parsed, so a failed parse leaves the
                    // previous arrays in place; assigned before sendResult, so they are ready when
                    // the handler runs.
                    downloadDescriptions = descriptions;
                    downloadUrls = urls;

                    Bundle responseBundle = new Bundle();
                    responseBundle.putBoolean("error", false);
                    responseBundle.putInt("versionCode", versionCode);
                    responseBundle.putString("versionName", versionName);
                    responseBundle.putString("releaseNotes", releaseNotes);
                    sendResult(responseBundle);
                } catch (JSONException e) {
                    sendError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sendError(error.toString());
            }
        });
        // Every check asks the server
        request.setShouldCache(false);
        getRequestQueue(ctx).add(request);
    }

    /**
     * cancel() drop the pending request; nothing is sent to the handler afterwards
     */
    public final void cancel() {
        if (request != null) {
            request.cancel();
        }
    }

    public final String[] getDownloadDescriptions() {
        return downloadDescriptions;
    }

    public final String[] getDownloadUrls() {
        return downloadUrls;
    }

    private void sendError(String error) {
        if (debug) {
            Log.d("UpdateChecker", "error: " + error);
        }
        Bundle responseBundle = new Bundle();
        responseBundle.putBoolean("error", true);
        responseBundle.putString("errorString", error);
        sendResult(responseBundle);
    }

    private void sendResult(Bundle responseBundle) {
        // Each result gets a fresh Message carrying only the Bundle, so its what and arg fields
        // stay 0 and receivers go by the error flag.
        Message msg = new Message();
        msg.setData(responseBundle);
        resultHandler.sendMessage(msg);
    }
}
