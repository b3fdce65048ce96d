/* Stand-in for the AR System Java API (see README.md): an error of the server, with its messages. */
package com.remedy.arsys.api;

public class ARException extends Exception {
    private final StatusInfo[] lastStatus;

    ARException(long messageNum, String messageText) {
        super(messageText);
        lastStatus = new StatusInfo[] {new StatusInfo(2, messageNum, messageText)};
    }

    public StatusInfo[] getLastStatus() {
        return lastStatus;
    }
}
