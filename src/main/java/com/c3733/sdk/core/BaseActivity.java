/*
 * Gives an SDK screen Activity-like hooks without being an Activity. The host calls attach, which
 * stores the real Activity and then runs onCreate, and it forwards results through
 * dispatchActivityResult. The helpers below all act on that stored Activity.
 */
package com.c3733.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

/** A screen of the SDK, run inside the one real Activity (SDKActivity). */
public abstract class BaseActivity {

    public static final int RESULT_OK = Activity.RESULT_OK;
    private Activity activity;

    public final void attach(Activity activity, Bundle savedInstanceState) {
        // Set before onCreate so the helpers already work inside it; before attach they throw
        // NullPointerException.
        this.activity = activity;
        onCreate(savedInstanceState);
    }

    public final void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    protected void onCreate(Bundle savedInstanceState) {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // False means unhandled, so SDKActivity falls back to its default key handling.
        return false;
    }

    public Activity getActivity() {
        return activity;
    }

    public void finish() {
        activity.finish();
    }

    public void setContentView(View view) {
        activity.setContentView(view);
    }

    public void setPortrait() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
