/*
 * Stand-in for the NetEase IM SDK: com.netease.nimlib.sdk.SDKOptions.
 * Written from the app's calls; not the SDK's code. A plain host-service stand-in: no server is
 * reached.
 */
package com.netease.nimlib.sdk;

/**
 * SDK options; the app sets none.
 */
public class SDKOptions {
}
