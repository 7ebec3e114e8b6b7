/*
 * Stand-in for the NetEase IM SDK: com.netease.nimlib.sdk.msg.model.IMMessage.
 * Written from the app's calls; not the SDK's code. A plain host-service stand-in: no server is
 * reached.
 */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * A message of a conversation; made by MessageBuilder.
 */
public interface IMMessage {

    /** The conversation (for P2P, the other account). */
    String getSessionId();

    SessionTypeEnum getSessionType();

    String getContent();

    void setContent(String content);

    CustomMessageConfig getConfig();

    void setConfig(CustomMessageConfig config);
}
