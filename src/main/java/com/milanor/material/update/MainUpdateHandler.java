/*
 * Receives UpdateChecker's result on the looper it was created on and, while the activity still
 * exists, passes it the version code and name; error messages are dropped.
 */
package com.milanor.material.update;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.milanor.material.activities.MainActivity;

import java.lang.ref.WeakReference;

/**
 * <pre>
 * MainUpdateHandler class.
 * Passes the daily update check result to MainActivity. Errors are ignored, so the next resume
 * checks again.
 */
public class MainUpdateHandler extends Handler {

    /**
     * Weak, so a pending message does not keep a finished activity alive.
     */
    private final WeakReference<MainActivity> activityRef;

    public MainUpdateHandler(MainActivity activity) {
        // super() binds the handler to the calling thread's looper, so it must be created on a
        // thread that has one.
        super();
        activityRef = new WeakReference<MainActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {

        MainActivity activity = activityRef.get();

        // Stop if the activity is not there anymore
        if (activity != null) {

            Bundle b = msg.getData();

            if (!b.getBoolean("error", false)) {
                activity.onUpdateResult(b.getInt("versionCode"), b.getString("versionName"));
            }
        }
    }
}
