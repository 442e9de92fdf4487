/*
 * Shows toasts but holds back the same text when it repeats too soon, using static state shared by
 * all callers: the last text and the time of the last call.
 */
package com.torrorex.common.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static long lastShowTime = 0;
    private static long nowTime = 0;
    private static String lastMessage = null;

    private static void showToast(Context context, String s, int len) {
        try {
            final Toast toast = Toast.makeText(context, s, len);
            nowTime = System.currentTimeMillis();
            // A repeat of the last text is shown only if more than 3500 ms (long) or 2000 ms
            // (short) have passed since the previous call; because lastShowTime is updated even
            // when the toast is held back, short calls at 0, 1500 and 3000 ms show only the first.
            if (s.equals(lastMessage)) {
                if (nowTime - lastShowTime > (len == Toast.LENGTH_LONG ? 3500 : 2000)) {
                    toast.show();
                }
            } else {
                lastMessage = s;
                toast.setText(s);
                toast.show();
            }
            lastShowTime = nowTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showShortToast(Context context, String s) {
        showToast(context, s, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String s) {
        showToast(context, s, Toast.LENGTH_LONG);
    }

    public static void showShortToastRes(Context context, int resId) {
        if(context != null)
            showShortToast(context, context.getString(resId));
    }

    public static void showLongToastRes(Context context, int resId) {
        showLongToast(context, context.getString(resId));
    }

    public static void showToastOnUiThread(final Activity activity, final String message) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showShortToast(activity, message);
                }
            });
        }
    }
}
