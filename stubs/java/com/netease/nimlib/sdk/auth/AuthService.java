/*
 * Stand-in for the NetEase IM SDK: com.netease.nimlib.sdk.auth.AuthService.
 * Written from the app's calls; not the SDK's code. A plain host-service stand-in: no server is
 * reached.
 */
package com.netease.nimlib.sdk.auth;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;

/**
 * Login and logout. A login succeeds when account and token are both non-empty and fails otherwise;
 * its callback runs on the main thread after login() has returned. Get it with
 * NIMClient.getService(AuthService.class).
 */
public class AuthService {

    /** The failure code for a missing account or token. */
    private static final int CODE_BAD_ACCOUNT = 302;

    private LoginInfo loggedIn;

    private AuthService() {
    }

    public AbortableFuture<LoginInfo> login(final LoginInfo info) {
        final boolean ok = info != null && !TextUtils.isEmpty(info.getAccount()) && !TextUtils.isEmpty(info.token);
        if (ok) {
            loggedIn = info;
        }
        return new AbortableFuture<LoginInfo>() {
            @Override
            public void setCallback(final RequestCallback<LoginInfo> callback) {
                if (callback == null) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            callback.onSuccess(info);
                        } else {
                            callback.onFailed(CODE_BAD_ACCOUNT);
                        }
                    }
                });
            }
        };
    }

    /** Ends the current login, if any. */
    public void logout() {
        loggedIn = null;
    }
}
