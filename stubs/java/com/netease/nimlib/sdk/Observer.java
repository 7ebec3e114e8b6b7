/*
 * Stand-in for the NetEase IM SDK: com.netease.nimlib.sdk.Observer.
 * Written from the app's calls; not the SDK's code. A plain host-service stand-in: no server is
 * reached.
 */
package com.netease.nimlib.sdk;

import java.io.Serializable;

/**
 * Receives events from the SDK, on the main thread.
 */
public interface Observer<T> extends Serializable {

    void onEvent(T t);
}
