/*
 * Stand-in for the Tencent QQ SDK's share keys for QQ chats (com.tencent.connect.share.QQShare).
 * Written from the app's calls; not the SDK's code. The values are this stand-in's own.
 */
package com.tencent.connect.share;

public class QQShare {

    public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
    /** A link with a title, a summary and an image. */
    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;

    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
    public static final String SHARE_TO_QQ_APP_NAME = "appName";

    private QQShare() {
    }
}
