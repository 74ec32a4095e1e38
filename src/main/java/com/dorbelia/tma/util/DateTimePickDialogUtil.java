/*
 * Builds and shows an AlertDialog with a DatePicker above a 24-hour TimePicker. The start value
 * comes from the target EditText's text, then from initDateTime, then from the current time. The
 * pickers are held in fields so the confirm listener can read them, and each call replaces them
 * and the dialog. Confirming writes the chosen minute-precision time back into the EditText;
 * cancelling leaves it untouched.
 */
package com.dorbelia.tma.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期时间选择对话框，确定后把 "yyyy-MM-dd HH:mm" 写入输入框。
 */
public class DateTimePickDialogUtil {

    private Activity activity;
    private String initDateTime;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private AlertDialog ad;

    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        this.initDateTime = initDateTime;
    }

    public AlertDialog dateTimePickDialog(final EditText inputDate) {
        // Starts at the current time; a successful parseInto overwrites it, and a failed one
        // leaves it unchanged.
        Calendar calendar = Calendar.getInstance();
        // 起始时间：输入框里的时间，其次 initDateTime，否则当前时间
        if (!parseInto(calendar, inputDate.getText().toString())) {
            parseInto(calendar, initDateTime);
        }

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(activity);
        timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        // Calendar.MONTH is 0-based like DatePicker's month, so it passes through without
        // adjustment.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        layout.addView(datePicker);
        layout.addView(timePicker);

        ad = new AlertDialog.Builder(activity)
                .setTitle("请选择时间")
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Calendar picked = Calendar.getInstance();
                        // Seconds and milliseconds keep the current time's values, but the
                        // minute-level format drops them.
                        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                        inputDate.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(picked.getTime()));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
        return ad;
    }

    private static boolean parseInto(Calendar calendar, String text) {
        if (text == null || "".equals(text.trim())) {
            return false;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // over, so such text falls back to the next source.
            format.setLenient(false);
            calendar.setTime(format.parse(text.trim()));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
