// Stand-in for the Baidu map SDK's SDKInitializer: the app-startup entry point; keeps the application context
// that the map and geocoding stand-ins need.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
