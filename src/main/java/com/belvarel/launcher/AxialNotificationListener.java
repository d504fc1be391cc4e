package com.belvarel.launcher;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.lang.ref.WeakReference;

import unnamed.pd;

/**
 * Every lifecycle and notification callback calls pd.a(); the connected instance is held only
 * through a weak reference in pd.a_2.
 */
public final class AxialNotificationListener extends NotificationListenerService
{

    @Override
    public final void onDestroy()
    {
        // Clear only if the reference still points at this instance, so an older listener's
        // teardown never drops a newer connected one.
        if (pd.a_2.get() == this)
        {
            pd.a_2.clear();
        }
        pd.a();
        super.onDestroy();
    }

    @Override
    public final void onListenerConnected()
    {
        super.onListenerConnected();
        // Remember the connected listener instance
        pd.a_2 = new WeakReference<>(this);
        pd.a();
    }

    @Override
    public final void onListenerDisconnected()
    {
        if (pd.a_2.get() == this)
        {
            pd.a_2.clear();
        }
        pd.a();
        super.onListenerDisconnected();
    }

    @Override
    public final void onNotificationPosted(StatusBarNotification statusbarnotification)
    {
        pd.a();
    }

    @Override
    public final void onNotificationRankingUpdate(android.service.notification.NotificationListenerService.RankingMap rankingmap)
    {
        pd.a();
    }

    @Override
    public final void onNotificationRemoved(StatusBarNotification statusbarnotification)
    {
        pd.a();
    }
}
