/*
 * Stand-in for the Tencent QQ SDK's result listener (com.tencent.tauth.IUiListener).
 * Written from the app's calls; declares exactly the members the app overrides.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object value);

    void onCancel();

    void onError(UiError error);
}
