/*
 * Holds one process-wide Volley request queue, bitmap memory cache and ImageLoader, which init
 * builds together and the static methods then share. The queue sends its requests through the
 * HttpClient and HttpContext of the ErpService async client. init must run before getImageLoader
 * or removeFromCache: getImageLoader throws until then, and removeFromCache reads the queue's
 * cache without a null check on the queue.
 */
package com.bririzo.merp.util;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.loopj.android.http.AsyncHttpClient;
import com.bririzo.merp.remote.ErpService;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.http.client.HttpClient;
import org.apache.http.protocol.HttpContext;

public class VolleyHelper {
    private static BitmapLruCache cache;
    private static RequestQueue mRequestQueue;
    private static ImageLoader mImageLoader;
    public static final int PHOTO_SIZE = 300;
    private static final int MAX_IMAGE_CACHE_ENTIRES = 100;

    private VolleyHelper() {
    }

    public static void init(Context context) {
        AsyncHttpClient asyncClient = ErpService.getInstance().getAsyncClient();
        HttpClient httpClient = asyncClient.getHttpClient();
        HttpContext httpContext = asyncClient.getHttpContext();
        // Wrapping the async client's HttpClient and HttpContext in VolleyClientStack makes Volley
        // use that client and context instead of its default stack.
        mRequestQueue = Volley.newRequestQueue(context, new VolleyClientStack(httpClient, httpContext));
        cache = new BitmapLruCache(MAX_IMAGE_CACHE_ENTIRES);
        mImageLoader = new ImageLoader(mRequestQueue, cache);
    }

    public static void removeFromCache(String... urls) {
        if (cache != null) {
            // Drop every cached bitmap whose key contains any of the given urls
            List<String> keysToRemove = cache.snapshot().keySet().stream().filter(s -> Arrays.stream(urls).anyMatch(s::contains)).collect(Collectors.toList());
            for (String key : keysToRemove) {
                cache.remove(key);
            }
        }

        // Volley's response cache is keyed by the request url, so each url is removed by exact
        // key. This line needs init to have run, because mRequestQueue is only set there.
        Cache requestCache = mRequestQueue.getCache();
        if(requestCache != null) {
            for (String url: urls) {
                requestCache.remove(url);
            }
        }
    }

    public static ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            throw new IllegalStateException("ImageLoader not initialized");
        }
        return mImageLoader;
    }
}
