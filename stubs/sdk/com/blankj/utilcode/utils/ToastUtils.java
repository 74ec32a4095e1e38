// Stand-in for the blankj utilcode library's ToastUtils: long toasts through the context given to init.
package com.blankj.utilcode.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static void showLongToast(CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
