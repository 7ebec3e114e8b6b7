/*
 * Stand-in for the NetEase IM SDK: com.netease.nimlib.sdk.msg.MsgService.
 * Written from the app's calls; not the SDK's code. A plain host-service stand-in: no server is
 * reached.
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sending messages. With no server, a sent message is accepted and kept here, in sending order.
 * Get it with NIMClient.getService(MsgService.class).
 */
public class MsgService {

    private final List<IMMessage> sent = new ArrayList<>();

    private MsgService() {
    }

    /** Accepts the message; resend marks a second attempt at an earlier one. */
    public synchronized void sendMessage(IMMessage message, boolean resend) {
        sent.add(message);
    }

    /** Stand-in only: the messages accepted so far, oldest first. */
    public synchronized List<IMMessage> getSentMessages() {
        return Collections.unmodifiableList(new ArrayList<>(sent));
    }
}
