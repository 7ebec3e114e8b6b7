/*
 * Stand-in for the NetEase IM UI kit: com.netease.nim.uikit.api.NimUIKit.
 * Written from the app's calls; not the kit's code. A plain host-service stand-in: there are no chat
 * screens here.
 */
package com.netease.nim.uikit.api;

import android.content.Context;

public class NimUIKit {

    private static String account;
    private static String session;

    private NimUIKit() {
    }

    /** Nothing to set up: there are no chat screens here. */
    public static void init(Context context) {
    }

    /** Records the account of a successful login. */
    public static void loginSuccess(String account) {
        NimUIKit.account = account;
    }

    /** The account of the last successful login, or null before any. */
    public static String getAccount() {
        return account;
    }

    /** Would open the chat with the account; there is no chat screen here, so it only records the account. */
    public static void startP2PSession(Context context, String account) {
        NimUIKit.session = account;
    }

    /** Stand-in only: the account of the last chat started, or null before any. */
    public static String getSession() {
        return session;
    }
}
