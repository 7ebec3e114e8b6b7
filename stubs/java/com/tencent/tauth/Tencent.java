/*
 * Stand-in for the Tencent QQ SDK's entry point (com.tencent.tauth.Tencent).
 * Written from the app's calls; not the SDK's code.
 *
 * There is no QQ here. A share with its required keys (a title and a target URL) is handed over to
 * the system's share sheet as text (title, summary, link) and reported to the listener with
 * onComplete(a copy of the share Bundle); a share missing a required key, or one nothing can receive,
 * is reported with onError.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;

public class Tencent {

    /** Error code for a share Bundle without its required keys. */
    private static final int CODE_BAD_PARAMS = -6;
    /** Error code for a share nothing could receive. */
    private static final int CODE_NOT_HANDED_OVER = -1;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Shares a link to a QQ chat. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, QQShare.SHARE_TO_QQ_TITLE, QQShare.SHARE_TO_QQ_SUMMARY,
                QQShare.SHARE_TO_QQ_TARGET_URL, "QQ", listener);
    }

    /** Shares a link to Qzone. */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, QzoneShare.SHARE_TO_QQ_TITLE, QzoneShare.SHARE_TO_QQ_SUMMARY,
                QzoneShare.SHARE_TO_QQ_TARGET_URL, "Qzone", listener);
    }

    private void share(Activity activity, Bundle params, String titleKey, String summaryKey, String urlKey,
                       String target, IUiListener listener) {
        String title = params == null ? null : params.getString(titleKey);
        String url = params == null ? null : params.getString(urlKey);
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onError(new UiError(CODE_BAD_PARAMS, "a share needs a title and a target URL",
                        "appId " + appId + ", target " + target));
            }
            return;
        }
        String summary = params.getString(summaryKey);
        StringBuilder text = new StringBuilder(title);
        if (!TextUtils.isEmpty(summary)) {
            text.append('\n').append(summary);
        }
        text.append('\n').append(url);
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            activity.startActivity(Intent.createChooser(send, target));
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(new UiError(CODE_NOT_HANDED_OVER, "nothing can receive the share", e.getMessage()));
            }
            return;
        }
        if (listener != null) {
            listener.onComplete(new Bundle(params));
        }
    }
}
