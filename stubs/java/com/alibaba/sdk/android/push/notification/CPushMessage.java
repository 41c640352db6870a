/* Stand-in for Alibaba push's CPushMessage (no registry serves it): a pushed message (not a notification) as MessageReceiver hands it to onMessage. */
package com.alibaba.sdk.android.push.notification;

public class CPushMessage {

    private String messageId;
    private String title;
    private String content;

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
