/*
 * Stand-in for the NetEase IM SDK: com.netease.nimlib.sdk.msg.model.CustomMessageConfig.
 * Written from the app's calls; not the SDK's code. A plain host-service stand-in: no server is
 * reached.
 */
package com.netease.nimlib.sdk.msg.model;

/**
 * Per-message options.
 */
public class CustomMessageConfig {

    /** Whether the message counts towards the receiver's unread count. */
    public boolean enableUnreadCount = true;
}
