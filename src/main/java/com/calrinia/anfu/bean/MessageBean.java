/*
 * Holds one message of the message list as four plain strings with getters and setters and no
 * logic of its own, so nothing is parsed, checked or defaulted here.
 */
package com.calrinia.anfu.bean;

/**
 * A message of the message list. readStatus "1" means read.
 */
public class MessageBean {
    private String createTime;
    private String msgTitle;
    private String msgContent;
    /**
     * Stored as text rather than a boolean, so null or any value other than the one named above is
     * kept unchanged.
     */
    private String readStatus;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }
}
