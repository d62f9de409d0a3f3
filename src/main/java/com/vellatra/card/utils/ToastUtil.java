/*
 * Shows short toasts from text or from a string resource. The form without a Context uses
 * MyApp.getInstance(), so it works only after the Application's onCreate.
 */
package com.vellatra.card.utils;

import android.content.Context;
import android.widget.Toast;

import com.vellatra.card.MyApp;

public class ToastUtil {

    public static void showInfo(Context context, int resId) {
        showInfo(context, context.getString(resId));
    }

    public static void showInfo(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showInfo(int resId) {
        showInfo(MyApp.getInstance(), resId);
    }
}
