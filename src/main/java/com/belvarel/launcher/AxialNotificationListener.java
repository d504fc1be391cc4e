package com.belvarel.launcher;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.DataField;
import unnamed.MapHelper;
import unnamed.NotificationListenerHelper;

/**
 * Every lifecycle and notification callback calls NotificationListenerHelper.refreshHost(); the
 * connected instance is held only through a weak reference in
 * NotificationListenerHelper.rebindState.value.
 */
public final class AxialNotificationListener extends NotificationListenerService
{

    @Override
    public final void onDestroy()
    {
        // Clear only if the reference still points at this instance, so an older listener's
        // teardown never drops a newer connected one.
        if (((WeakReference) NotificationListenerHelper.rebindState.value).get() == this)
        {
            ((WeakReference) NotificationListenerHelper.rebindState.value).clear();
        }
        NotificationListenerHelper.refreshHost();
        super.onDestroy();
    }

    @Override
    public final void onListenerConnected()
    {
        super.onListenerConnected();
        // Remember the connected listener instance
        NotificationListenerHelper.rebindState.value = new WeakReference<>(this);
        NotificationListenerHelper.refreshHost();
    }

    @Override
    public final void onListenerDisconnected()
    {
        if (((WeakReference) NotificationListenerHelper.rebindState.value).get() == this)
        {
            ((WeakReference) NotificationListenerHelper.rebindState.value).clear();
        }
        NotificationListenerHelper.refreshHost();
        super.onListenerDisconnected();
    }

    @Override
    public final void onNotificationPosted(StatusBarNotification statusbarnotification)
    {
        NotificationListenerHelper.refreshHost();
    }

    @Override
    public final void onNotificationRankingUpdate(android.service.notification.NotificationListenerService.RankingMap rankingmap)
    {
        NotificationListenerHelper.refreshHost();
    }

    @Override
    public final void onNotificationRemoved(StatusBarNotification statusbarnotification)
    {
        NotificationListenerHelper.refreshHost();
    }

    /** The active notification with this key; null when there is none or the listener is not bound. */
    public final StatusBarNotification findNotification(String key)
    {
        try
        {
            StatusBarNotification[] found = getActiveNotifications(new String[]{key});
            return found == null || found.length == 0 ? null : found[0];
        }
        catch (SecurityException e)
        {
            return null;
        }
    }

    /**
     * The icon entry of one app: package, its app icon as 96px PNG bytes, the count of its
     * notifications and the post time of first, its newest, which is also put under the package in
     * latestPostTime once the icon has loaded. Null when the app icon cannot be loaded.
     */
    public static Map buildAppIcon(LinkedHashMap latestPostTime, AxialNotificationListener ctx, StatusBarNotification first, int count)
    {
        String packageName = first.getPackageName();
        Drawable icon;
        try
        {
            icon = ctx.getPackageManager().getApplicationIcon(packageName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
        latestPostTime.put(packageName, first.getPostTime());
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, 96, 96);
        icon.draw(new Canvas(bitmap));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return MapHelper.toMap(new DataField("package", packageName), new DataField("icon", png.toByteArray()),
                new DataField("count", count), new DataField("postTime", first.getPostTime()));
    }
}
