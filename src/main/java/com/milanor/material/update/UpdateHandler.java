/*
 * Routes UpdateChecker's result to the updater fragment: an error flag makes the fragment show its
 * error state, and otherwise the version code, name and release notes go to handleVersionResult.
 */
package com.milanor.material.update;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.milanor.material.fragments.UpdateFragment;

import java.lang.ref.WeakReference;

/**
 * <pre>
 * UpdateHandler class.
 * Passes the update check result to the updater screen
 */
public class UpdateHandler extends Handler {

    /**
     * Weak, so a queued result does not keep a destroyed fragment alive; once the reference is
     * cleared, the message does nothing.
     */
    private final WeakReference<UpdateFragment> fragmentRef;

    public UpdateHandler(UpdateFragment fragment) {
        super();
        fragmentRef = new WeakReference<UpdateFragment>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {

        UpdateFragment fragment = fragmentRef.get();

        try {
            // Stop if the fragment is not there anymore
            if (fragment != null) {

                Bundle b = msg.getData();

                // Defaults to false, so a message without the key is treated as a result.
                if (b.getBoolean("error", false)) {
                    fragment.showError();
                } else {
                    fragment.handleVersionResult(b.getInt("versionCode"), b.getString("versionName"),
                            b.getString("releaseNotes"));
                }
            }
        } catch (IllegalStateException ise) {
            // Thrown when the fragment is no longer attached to its activity
            ise.printStackTrace();
        }
    }
}
