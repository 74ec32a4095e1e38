/*
 * Progress dialog built in code: a spinner followed by the message text in a horizontal row,
 * padded by 20dp converted to pixels.
 */
package com.dorbelia.tma.goodsfd.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorbelia.tma.util.BaseTools;

public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, String message) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = BaseTools.dip2px(context, 20);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextSize(16);
        textView.setPadding(padding, 0, 0, 0);
        layout.addView(textView);
        setContentView(layout);
        // Touches outside don't close it, so it stays until dismissed or cancelled, for example
        // with the back key.
        setCanceledOnTouchOutside(false);
    }
}
