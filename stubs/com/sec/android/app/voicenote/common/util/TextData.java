// Stand-in for the voice recorder app's speech-to-text entry (outside code): the text of one spoken
// span with its time stamp and its offset in the recording; ordered by that offset.
package com.sec.android.app.voicenote.common.util;

import java.io.Serializable;

public class TextData implements Serializable, Comparable<TextData> {
    private static final long serialVersionUID = 1L;

    public long timeStamp;
    public long elapsedTime;
    public String[] mText = new String[1];

    @Override
    public int compareTo(TextData other) {
        int c = Long.compare(elapsedTime, other.elapsedTime);
        return c != 0 ? c : Long.compare(timeStamp, other.timeStamp);
    }
}
