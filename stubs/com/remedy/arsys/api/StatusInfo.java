/* Stand-in for the AR System Java API (see README.md): a message of the server: type 2 is an error. */
package com.remedy.arsys.api;

public class StatusInfo {
    private final int messageType;
    private final long messageNum;
    private final String messageText;

    StatusInfo(int messageType, long messageNum, String messageText) {
        this.messageType = messageType;
        this.messageNum = messageNum;
        this.messageText = messageText;
    }

    public int getMessageType() {
        return messageType;
    }

    public long getMessageNum() {
        return messageNum;
    }

    public String toString() {
        return messageText;
    }
}
