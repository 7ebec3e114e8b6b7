/*
 * Stand-in for the Tencent QQ SDK's share keys for Qzone (com.tencent.connect.share.QzoneShare).
 * Written from the app's calls; not the SDK's code. The values are this stand-in's own.
 */
package com.tencent.connect.share;

public class QzoneShare {

    public static final String SHARE_TO_QZONE_KEY_TYPE = "req_type";
    /** A link with a title, a summary and images. */
    public static final int SHARE_TO_QZONE_TYPE_IMAGE_TEXT = 1;

    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    /** A list of image URLs (putStringArrayList). */
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";

    private QzoneShare() {
    }
}
