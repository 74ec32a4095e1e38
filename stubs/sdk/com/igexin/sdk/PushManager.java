// Stand-in for the GeTui push SDK's PushManager: registering for push is written to the Android log.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final String TAG = "PushManager";
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        Log.i(TAG, "initialize: " + context.getPackageName());
    }

    public void turnOnPush(Context context) {
        Log.i(TAG, "turnOnPush: " + context.getPackageName());
    }
}
