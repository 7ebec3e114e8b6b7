/*
 * Stand-in for the NetEase IM SDK: com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.
 * Written from the app's calls; not the SDK's code. A plain host-service stand-in: no server is
 * reached.
 */
package com.netease.nimlib.sdk.msg.constant;

/**
 * The kind of conversation a message belongs to.
 */
public enum SessionTypeEnum {
    /** One-to-one. */
    P2P
}
