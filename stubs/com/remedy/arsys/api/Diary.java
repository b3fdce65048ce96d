/* Stand-in for the AR System Java API (see README.md): a diary: new text to add to a diary field,
   or, as read, the field's entries oldest first. */
package com.remedy.arsys.api;

import java.util.ArrayList;
import java.util.List;

public class Diary {
    private final String text;
    private final List<DiaryInfo> entries;

    public Diary(String text) {
        this(text, new ArrayList<DiaryInfo>());
    }

    Diary(String text, List<DiaryInfo> entries) {
        this.text = text;
        this.entries = entries;
    }

    /** This diary with the text added as a new entry by the user at the time. */
    Diary add(Diary added, String user, Timestamp time) {
        List<DiaryInfo> all = new ArrayList<DiaryInfo>(entries);
        all.add(new DiaryInfo(time, user, added.text));
        return new Diary(text == null ? added.text : text + "\n" + added.text, all);
    }

    public DiaryInfo[] decode(ARServerUser context) {
        return entries.toArray(new DiaryInfo[0]);
    }

    public String toString() {
        return text;
    }
}
