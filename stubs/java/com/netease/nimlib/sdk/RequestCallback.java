/*
 * Stand-in for the NetEase IM SDK: com.netease.nimlib.sdk.RequestCallback.
 * Written from the app's calls; not the SDK's code. A plain host-service stand-in: no server is
 * reached.
 */
package com.netease.nimlib.sdk;

/**
 * The outcome of a request, on the main thread. Declares exactly the members the app overrides.
 */
public interface RequestCallback<T> {

    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
