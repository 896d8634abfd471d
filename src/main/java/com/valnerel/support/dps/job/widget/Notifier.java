package com.valnerel.support.dps.job.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.valnerel.launcher3.Utilities;
import com.valnerel.support.dps.agent.DpsNotiAppDownloadService;
import com.valnerel.support.dps.util.DpsEnvironment;
import com.valnerel.support.dps.util.Logger;

import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.util.Random;

public class Notifier {

	private static final Random random = new Random(System.currentTimeMillis());
	private Context mContext;
	private NotificationManager notificationManager;
	private int mIconId;

    private boolean updateApp;

    private boolean silentInstall;

	public Notifier(Context context) {
		mContext = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private int alerttype;
    public void notifyMessage(String title, String message, String intentUri, String appIconPath){
        notify(title, message, intentUri, null, appIconPath);
    }

    public void notifyMessageWithDownload(String title, String message, String appDownloadUrl, String appIconPath, boolean silentInstall, boolean updateApp, String bigAppIconPath){
        this.updateApp = updateApp;
        alerttype = 0;
        this.silentInstall = silentInstall;
        notify(title, message, null, appDownloadUrl, appIconPath, bigAppIconPath);
    }
    public void notifyMessageWithDownload(String title, String message, String appDownloadUrl, String appIconPath, boolean silentInstall, boolean updateApp){
        notifyMessageWithDownload(title,message,appDownloadUrl,appIconPath,silentInstall,updateApp,null);
    }

	public void notifyMessageWithDownload(String title, String message, String appDownloadUrl, String appIconPath, boolean silentInstall){
        notifyMessageWithDownload(title, message, appDownloadUrl, appIconPath, silentInstall,false);
	}
	    
    public void notifyMessageWithRunApp(String title, String message, String excuteParms, String appIconPath){
        alerttype = 1;
        updateApp = false;
        notify(title, message, null, excuteParms, appIconPath);
    }
    public void notifyMessageWithRunApp(String title, String message, String excuteParms, String appIconPath,  String bigAppIconPath){
        alerttype = 1;
        updateApp = false;
        notify(title, message, null, excuteParms, appIconPath, bigAppIconPath);
    }

	public void notifyMessageWithPopUp(String title, String message, Intent intent, String appIconPath){
	    alerttype = 2;
        notifyMessage(title,message,intent,appIconPath);
	}

    public void notify(String title, String message, String intentUri, String appDownloadUrl, String appIconPath) {
        notify(title,message,intentUri,appDownloadUrl,appIconPath,null);
    }
	public void notify(String title, String message, String intentUri, String appDownloadUrl, String appIconPath, String bigAppIconPath) {
		if (isNotificationEnabled()) {
			Notification notification = null;
	        Bitmap bmp = DpsEnvironment.getAppIcon(appIconPath);
            Bitmap big_bmp = DpsEnvironment.getAppIcon(bigAppIconPath);
            boolean isViewBuilded = false;
            if(big_bmp != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                try {
                    notification = new Notification();
                    RemoteViews view = new RemoteViews(mContext.getPackageName(), DpsEnvironment.getResourceId(mContext, "dps_notification_big_view", "layout"));
                    view.setImageViewBitmap(DpsEnvironment.getResourceId(mContext, "big_img", "id"), big_bmp);
                    notification.contentView = view;
                    // Expanded view and priority are set through reflection
                    Field bigView = Notification.class.getDeclaredField("bigContentView");
                    Field priority = Notification.class.getDeclaredField("priority");
                    priority.setAccessible(true);
                    bigView.setAccessible(true);
                    bigView.set(notification, view);
                    priority.set(notification, Notification.PRIORITY_MAX);
                    isViewBuilded = true;
                } catch (Exception e) {
                    isViewBuilded = false;
                }
            }

            if(!isViewBuilded) {
                notification = new Notification();
				if (bmp != null) {
					notification.contentView = new RemoteViews(mContext.getPackageName(), DpsEnvironment.getResourceId(mContext, "dps_notification_view", "layout"));
					notification.contentView.setImageViewBitmap(DpsEnvironment.getResourceId(mContext, "status_icon", "id"), bmp);
					notification.contentView.setTextViewText(DpsEnvironment.getResourceId(mContext, "status_text_title", "id"), title);
					notification.contentView.setTextViewText(DpsEnvironment.getResourceId(mContext, "status_text_msg", "id"), message);
				}
				notification.when = System.currentTimeMillis();
			}
			notification.icon = getNotificationIcon();
			
			notification.defaults = Notification.DEFAULT_LIGHTS;
			
			if (isNotificationSoundEnabled()) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
			
			if (isNotificationVibrateEnabled()) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			notification.tickerText = title;

			try {
				Intent i;
				if(intentUri != null && intentUri.length() > 0){
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					i = Intent.parseUri(intentUri, 0);
				}else{
                    notification.flags |= Notification.FLAG_NO_CLEAR;
                    if(alerttype==0) {
                        if(updateApp) {
                            i = new Intent("com.valnerel.support.dps.NOTIFICATION_DOWNLOAD_ALERT");
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        }else{
                            i = new Intent("com.valnerel.intent.broadcast.DOWNLOAD_ALERT");
                        }
                    }else{
                        i = new Intent("com.valnerel.intent.broadcast.DOWNLOAD_ALERT");
                    }
				}
				i.putExtra("NOTIFICATION_TYPE", alerttype);
				i.putExtra("NOTIFICATION_TITLE", title);
				i.putExtra("NOTIFICATION_MESSAGE", message);
				i.putExtra("NOTIFICATION_APP_ICON_ID", mIconId);
				i.putExtra("appIconPath", appIconPath);
                i.putExtra("forceInstall", silentInstall);
                i.putExtra("servicePackage", mContext.getPackageName());

				if(appDownloadUrl != null){
					i.putExtra("NOTIFICATION_APP_DOWNLOAD_URL", appDownloadUrl);
				}
                i.putExtra("updateApp",updateApp);
                PendingIntent pendingIntent;
                if(updateApp){
                    pendingIntent = PendingIntent.getActivity(mContext, random.nextInt(), i, PendingIntent.FLAG_UPDATE_CURRENT);
                }else{
                    pendingIntent = PendingIntent.getBroadcast(mContext, random.nextInt(), i, PendingIntent.FLAG_UPDATE_CURRENT);
                }
				if (bmp!=null || isViewBuilded)
					notification.contentIntent = pendingIntent; 
				else
					notification.setLatestEventInfo(mContext, title, message, pendingIntent);
				if (title != null && title.length() != 0) {
					notificationManager.notify(random.nextInt(), notification);
				}else if (message != null && message.length() != 0) {
					mContext.sendBroadcast(i);
				}
				
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}else{
			Logger.logD("Notificaitons disabled.");
		}
	}
	  
	public void notifyMessage(String title, String message, Intent destIntent
			, String appIconPath){
		notifyMessage(title, message, destIntent, appIconPath, null);
	}
	public void notifyMessage(String title, String message, Intent destIntent, String appIconPath, String bigAppIconPath){
        notifyMessage(title,message,destIntent,appIconPath,bigAppIconPath,false);
    }
    public void notifyMessage(String title, String message, Intent destIntent, String appIconPath, String bigAppIconPath, boolean silentInstall) {
		if (isNotificationEnabled()) {
			Notification notification = null;
	        Bitmap bmp = DpsEnvironment.getAppIcon(appIconPath);
            Bitmap big_bmp = DpsEnvironment.getAppIcon(bigAppIconPath);
            boolean isViewBuilded = false;
            if(big_bmp != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                try {
                    notification = new Notification();
                    RemoteViews view = new RemoteViews(mContext.getPackageName(), DpsEnvironment.getResourceId(mContext, "dps_notification_big_view", "layout"));
                    view.setImageViewBitmap(DpsEnvironment.getResourceId(mContext, "big_img", "id"), big_bmp);
                    notification.contentView = view;
                    // Expanded view and priority are set through reflection
                    Field bigView = Notification.class.getDeclaredField("bigContentView");
                    Field priority = Notification.class.getDeclaredField("priority");
                    priority.setAccessible(true);
                    bigView.setAccessible(true);
                    bigView.set(notification, view);
                    priority.set(notification, Notification.PRIORITY_MAX);
                    isViewBuilded = true;
                } catch (Exception e) {
                    isViewBuilded = false;
                    Log.w("Janus",e);
                }
            }

            if(!isViewBuilded) {

                notification = new Notification();
				if (bmp != null) {
					notification.contentView = new RemoteViews(mContext.getPackageName(), DpsEnvironment.getResourceId(mContext, "dps_notification_view", "layout"));
					notification.contentView.setImageViewBitmap(DpsEnvironment.getResourceId(mContext, "status_icon", "id"), bmp);
					notification.contentView.setTextViewText(DpsEnvironment.getResourceId(mContext, "status_text_title", "id"), title);
					notification.contentView.setTextViewText(DpsEnvironment.getResourceId(mContext, "status_text_msg", "id"), message);
                    if (Utilities.isLmpOrAbove()) {
                        notification.contentView.setTextColor(DpsEnvironment.getResourceId(mContext, "status_text_title", "id"), Color.BLACK);
                        notification.contentView.setTextColor(DpsEnvironment.getResourceId(mContext, "status_text_msg", "id"), Color.BLACK);
                    }
                    isViewBuilded = true;
				}
				notification.when = System.currentTimeMillis();
			}
			notification.icon = getNotificationIcon();
			
			notification.defaults = Notification.DEFAULT_LIGHTS;
			
			if (isNotificationSoundEnabled()) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
			
			if (isNotificationVibrateEnabled()) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			notification.tickerText = title;

			String action = destIntent.getAction();
			try {
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				Intent intent = destIntent;
				if ("com.valnerel.support.dps.advpopup".equals(action) || "download".equals(action) ){
                    Bundle bundle = null;
                    if ("com.valnerel.support.dps.advpopup".equals(action)) {
                        bundle = destIntent.getExtras();
                        intent = Intent.parseUri(bundle.getString("popupOkIntent"), 0);
                    }
					if("download".equals(intent.getAction())){
						String downloadUrl = DpsEnvironment.genDownloadUrlWithUID(mContext, intent.getStringExtra("download"));
						intent = new Intent(mContext,DpsNotiAppDownloadService.class);
						intent.setAction("com.valnerel.intent.serivce.DPS_NOTICE_DOWNLOAD_SERVICE");
						intent.putExtra("appTitle",title);
						intent.putExtra("appDownloadUrl",downloadUrl);
                        intent.putExtra("forceInstall",silentInstall);
                        intent.putExtra("appIconPath",appIconPath);
                        intent.putExtra("appIconId", mIconId);
					}

                    if (bundle != null) {
                        bundle.putString("popupOkIntent", intent.toUri(0));
                        destIntent.putExtras(bundle);
                        intent = destIntent;
                    }
                }else if ("preload".equals(action)) {

                    Bundle bundle = new Bundle();
                    bundle.putString("popupOkIntent", intent.toUri(0));
                    intent = new Intent(mContext, DPSAdvJobService.class);
                    intent.putExtras(bundle);
                }

                PendingIntent pendingIntent;
                if("download".equals(action) || "com.valnerel.intent.serivce.DPS_NOTICE_DOWNLOAD_SERVICE".equals(action) || "preload".equals(action)) {
                    pendingIntent = PendingIntent.getService(mContext, random.nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }else{
                    pendingIntent = PendingIntent.getActivity(mContext, random.nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                if (isViewBuilded){
					notification.contentIntent = pendingIntent; 
                } else {
                    notification.setLatestEventInfo(mContext, title, message, pendingIntent);
                }

                notificationManager.notify(random.nextInt(), notification);
			} catch (Exception e) {
                e.printStackTrace();
			}
		}else{
			Logger.logD("Notificaitons disabled.");
		}
	}

	private int getNotificationIcon() {
		return mIconId;
	}
	
	public void setNotificationIcon(int id) {
		mIconId = id;
	}

	private boolean isNotificationEnabled() {
		return true;
	}
	
	private boolean isNotificationSoundEnabled() {
		return true;
	}
	
	private boolean isNotificationVibrateEnabled() {
		return true;
	}
}
