/*
 * Stand-in for the NetEase IM SDK: com.netease.nimlib.sdk.msg.model.CustomNotification.
 * Written from the app's calls; not the SDK's code. A plain host-service stand-in: no server is
 * reached.
 */
package com.netease.nimlib.sdk.msg.model;

/**
 * A custom notification: an app-defined content string.
 */
public class CustomNotification {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
