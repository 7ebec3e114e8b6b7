/*
 * Stand-in for the NetEase IM SDK: com.netease.nimlib.sdk.AbortableFuture.
 * Written from the app's calls; not the SDK's code. A plain host-service stand-in: no server is
 * reached.
 */
package com.netease.nimlib.sdk;

/**
 * A pending request; its outcome goes to the callback set here.
 */
public interface AbortableFuture<T> {

    void setCallback(RequestCallback<T> callback);
}
