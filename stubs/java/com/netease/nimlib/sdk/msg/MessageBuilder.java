/*
 * Stand-in for the NetEase IM SDK: com.netease.nimlib.sdk.msg.MessageBuilder.
 * Written from the app's calls; not the SDK's code. A plain host-service stand-in: no server is
 * reached.
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * Makes messages.
 */
public class MessageBuilder {

    private MessageBuilder() {
    }

    /** A tip (a notice line in the conversation) for the session; its content is set afterwards. */
    public static IMMessage createTipMessage(String sessionId, SessionTypeEnum sessionType) {
        return new Message(sessionId, sessionType);
    }

    private static final class Message implements IMMessage {

        private final String sessionId;
        private final SessionTypeEnum sessionType;
        private String content;
        private CustomMessageConfig config;

        Message(String sessionId, SessionTypeEnum sessionType) {
            this.sessionId = sessionId;
            this.sessionType = sessionType;
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public void setContent(String content) {
            this.content = content;
        }

        @Override
        public CustomMessageConfig getConfig() {
            return config;
        }

        @Override
        public void setConfig(CustomMessageConfig config) {
            this.config = config;
        }
    }
}
