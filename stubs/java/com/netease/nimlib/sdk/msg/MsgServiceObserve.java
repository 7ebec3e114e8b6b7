/*
 * Stand-in for the NetEase IM SDK: com.netease.nimlib.sdk.msg.MsgServiceObserve.
 * Written from the app's calls; not the SDK's code. A plain host-service stand-in: no server is
 * reached.
 */
package com.netease.nimlib.sdk.msg;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * Observers of incoming events. Get it with NIMClient.getService(MsgServiceObserve.class). With no
 * server, a custom notification arrives only through deliverCustomNotification.
 */
public class MsgServiceObserve {

    private final List<Observer<CustomNotification>> customNotificationObservers = new ArrayList<>();

    private MsgServiceObserve() {
    }

    /** Registers (register = true) or unregisters the observer. */
    public synchronized void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        if (register) {
            if (!customNotificationObservers.contains(observer)) {
                customNotificationObservers.add(observer);
            }
        } else {
            customNotificationObservers.remove(observer);
        }
    }

    /**
     * Stand-in only: hands an incoming custom notification to every registered observer, on the main
     * thread (at once when called there, else posted to it).
     */
    public static void deliverCustomNotification(final CustomNotification notification) {
        final MsgServiceObserve self = NIMClient.getService(MsgServiceObserve.class);
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                List<Observer<CustomNotification>> observers;
                synchronized (self) {
                    observers = new ArrayList<>(self.customNotificationObservers);
                }
                for (Observer<CustomNotification> observer : observers) {
                    observer.onEvent(notification);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            new Handler(Looper.getMainLooper()).post(deliver);
        }
    }
}
