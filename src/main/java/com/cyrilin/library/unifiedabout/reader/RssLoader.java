package com.cyrilin.library.unifiedabout.reader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.SAXException;

/**
 * Fetches a feed with Volley and parses it. It sends the item descriptions to a Handler as a
 * String array stored under "RSS" in the message data.
 */
public class RssLoader implements Response.ErrorListener, Response.Listener<String> {

    /**
     * Request queue for volley requests
     */
    private RequestQueue requestQueue;

    protected boolean cancelled;

    private boolean debug;

    /**
     * Handler that receives the parsed RSS descriptions
     */
    private Handler handler;

    public RssLoader(RequestQueue requestQueue, Handler handler, boolean debug) {
        this.requestQueue = requestQueue;
        this.handler = handler;
        this.debug = debug;
    }

    /**
     * Cancels all pending requests
     */
    public final void cancelAll() {
        // The filter accepts every request, so every request in the queue is cancelled, not only
        // those added here.
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        // Set after the queue is cleared; fetchFeed resets it for the next request.
        cancelled = true;
    }

    public final void fetchFeed(Context context, String feedUrl) {
        // Cancel all pending requests, as this one supersedes them
        cancelAll();
        // Reset cancelled state
        cancelled = false;
        // Load data with a GET request
        StringRequest loadTask = new StringRequest(Request.Method.GET, feedUrl, this, this);
        // Volley reports the result back to this object through onResponse or onErrorResponse.
        requestQueue.add(loadTask);
    }

    // Called in case of errors while fetching the feed XML
    @Override
    public final void onErrorResponse(VolleyError error) {
        // Errors are only logged, and only in debug mode; the handler gets no message on failure.
        if (debug) {
            Log.e(getClass().toString(), String.format("Volley Error: %s", error.toString()));
        }
    }

    // Called when the RSS feed was loaded
    @Override
    public void onResponse(String response) {
        try {
            // Parse
            RssFeed feed = RssParser.parse(response);
            // Find all RSS description
            ArrayList<RssItem> items = feed.getItems();
            // One slot per item, in feed order. An item without a description leaves null in its
            // slot, and an empty feed sends an empty array.
            String[] rss = new String[items.size()];
            int i = 0;
            for (RssItem item : items) {
                rss[i] = item.getDescription();
                i++;
            }

            Bundle rssBundle = new Bundle();
            rssBundle.putStringArray("RSS", rss);
            // Pass the descriptions to the handler
            Message msg = new Message();
            msg.setData(rssBundle);

            handler.sendMessage(msg);

        } catch (SAXException e) {
            // A parse failure sends no message to the handler.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
