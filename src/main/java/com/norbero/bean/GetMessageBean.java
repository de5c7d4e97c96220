/*
 * Holder for the message-list response: a success flag and a list of messages, each with a date,
 * text and URL.
 */
package com.norbero.bean;

import java.util.List;

/**
 * 我的消息：{"Success":true,"Message":[{"createdate":..,"message":..,"url":..}]}
 */
public class GetMessageBean {

    private boolean Success;
    private List<MessageBean> Message;

    public boolean isSuccess() {
        return Success;
    }

    public List<MessageBean> getMessage() {
        return Message;
    }

    public static class MessageBean {
        private String createdate;
        private String message;
        /**
         * Typed as Object, so callers must check its type before using it.
         */
        private Object url;

        public String getCreatedate() {
            return createdate;
        }

        public String getMessage() {
            return message;
        }

        public Object getUrl() {
            return url;
        }
    }
}
