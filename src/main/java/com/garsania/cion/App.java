package com.garsania.cion;

import android.app.Application;
import android.provider.Settings;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's single Volley queue and the user key that bookmarks are kept under.
 */
public class App extends Application {

    private static App instance;
    private RequestQueue requestQueue;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        requestQueue = Volley.newRequestQueue(this);
    }

    public void addToQueue(Request request) {
        requestQueue.add(request);
    }

    public void cancelRequest(String tag) {
        requestQueue.cancelAll(tag);
    }

    /**
     * The device's ANDROID_ID, the same value that NewsFeedFragment.onBookmarkClick sends as user.
     */
    public String getUserKey() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
