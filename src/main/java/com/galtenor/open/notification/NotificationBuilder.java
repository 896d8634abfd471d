package com.galtenor.open.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/** Builds the SDK's notifications (with their channel where the system asks for one). */
public class NotificationBuilder {
    private static final String CHANNEL = "lebian";
    public PendingIntent contentIntent;
    public String contentText;
    public String contentTitle;
    private final Context context;
    private int smallIcon;
    private boolean autoCancel;

    public NotificationBuilder(Context context) {
        this.context = context;
    }

    /** The icon; an app without one gets the system's download icon. */
    public NotificationBuilder setSmallIcon(int icon) {
        smallIcon = icon != 0 ? icon : android.R.drawable.stat_sys_download_done;
        return this;
    }

    public NotificationBuilder setAutoCancel() {
        autoCancel = true;
        return this;
    }

    public Notification build() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        return builder.setSmallIcon(smallIcon).setContentTitle(contentTitle).setContentText(contentText)
                .setContentIntent(contentIntent).setAutoCancel(autoCancel).build();
    }
}
