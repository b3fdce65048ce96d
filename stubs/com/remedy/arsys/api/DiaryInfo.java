/* Stand-in for the AR System Java API (see README.md): one entry of a diary field. */
package com.remedy.arsys.api;

public class DiaryInfo {
    private final Timestamp timestamp;
    private final String user;
    private final String text;

    DiaryInfo(Timestamp timestamp, String user, String text) {
        this.timestamp = timestamp;
        this.user = user;
        this.text = text;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public String getUser() {
        return user;
    }

    public String getDiaryInfo() {
        return text;
    }
}
