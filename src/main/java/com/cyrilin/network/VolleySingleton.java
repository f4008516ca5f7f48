/*
 * Keeps one lazily built Volley request queue and an image loader over it, shared app-wide through
 * getInstance; the loader looks in a 50-entry in-memory bitmap cache keyed by URL before it queues
 * a fetch.
 */
package com.cyrilin.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue and image loader for the whole app, with a small memory cache of the
 * loaded pictures.
 */
public class VolleySingleton {

	private static VolleySingleton instance = null;

	private final RequestQueue requestQueue;
	private final ImageLoader  imageLoader;

	private VolleySingleton(Context context) {

		requestQueue = Volley.newRequestQueue(context);
		imageLoader  = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {

			// LruCache without a sizeOf override counts entries, so this holds at most 50 bitmaps
			// whatever their byte size, and the least recently used one is evicted first.
			private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(50);

			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});

	}

	public static synchronized VolleySingleton getInstance(Context context) {

		if (instance == null) {
			// Only the application context is kept, so the singleton does not hold the activity
			// that first asked for it; the context passed to later calls is ignored.
			instance = new VolleySingleton(context.getApplicationContext());
		}

		return instance;

	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

}
