/*
 * Stand-in for the NetEase IM SDK: com.netease.nimlib.sdk.NIMClient.
 * Written from the app's calls; not the SDK's code. A plain host-service stand-in: no server is
 * reached.
 */
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Entry point: configuration (nothing to set up here) and the services, one instance of each.
 */
public class NIMClient {

    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    private NIMClient() {
    }

    /** Nothing to configure: there is no IM server here. */
    public static void config(Context context, LoginInfo info, SDKOptions options) {
    }

    /** Nothing to start: there is no IM server here. */
    public static void initSDK() {
    }

    /** The one instance of a service class (AuthService, MsgService, MsgServiceObserve). */
    public static synchronized <T> T getService(Class<T> clazz) {
        Object service = SERVICES.get(clazz);
        if (service == null) {
            try {
                Constructor<T> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                service = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no such service: " + clazz.getName(), e);
            }
            SERVICES.put(clazz, service);
        }
        return clazz.cast(service);
    }
}
