package com.solravik.igame;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.widget.RemoteViews;

/**
 * Gives the text of a custom notification layout the colours the system uses for its own
 * notification title and text, so it stays readable on light and dark notification shades.
 */
public class NotificationCompatColor {
    private final int mTitleColor;
    private final int mTextColor;

    private NotificationCompatColor(Context context) {
        mTitleColor = readTextColor(context, android.R.style.TextAppearance_Material_Notification_Title, Color.BLACK);
        mTextColor = readTextColor(context, android.R.style.TextAppearance_Material_Notification, Color.DKGRAY);
    }

    public static NotificationCompatColor AutomationUse(Context context) {
        return new NotificationCompatColor(context);
    }

    public NotificationCompatColor setContentTitleColor(RemoteViews remoteViews, int viewId) {
        remoteViews.setTextColor(viewId, mTitleColor);
        return this;
    }

    public NotificationCompatColor setContentTextColor(RemoteViews remoteViews, int viewId) {
        remoteViews.setTextColor(viewId, mTextColor);
        return this;
    }

    private static int readTextColor(Context context, int style, int defaultColor) {
        TypedArray a = context.obtainStyledAttributes(style, new int[]{android.R.attr.textColor});
        try {
            return a.getColor(0, defaultColor);
        } finally {
            a.recycle();
        }
    }
}
