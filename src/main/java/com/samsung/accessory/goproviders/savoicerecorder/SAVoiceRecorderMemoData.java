/*
 * Collects TextData entries in one static list and, on save, writes them into a recording's sttd
 * atom on a background thread. The constructor replaces that list, so all instances share it. The
 * static add and sort methods need an instance to have been created first, because the list is
 * null until then.
 */
package com.samsung.accessory.goproviders.savoicerecorder;

import android.content.Context;

import com.sec.android.app.voicenote.common.util.TextData;

import java.util.ArrayList;
import java.util.Collections;

public class SAVoiceRecorderMemoData {
    private Context mContext = null;
    private static ArrayList<TextData> mTextDataArrayList = null;

    public SAVoiceRecorderMemoData(Context context) {
        mTextDataArrayList = new ArrayList<TextData>();
        mContext = context;
    }

    public void initMemoData() {
        if (mTextDataArrayList != null) {
            mTextDataArrayList.clear();
        }
    }

    public void saveMemoData(String filepath) {
        final String path = filepath;

        // The worker reads the atom offsets with SAVoiceRecorderM4aReader and hands the list to
        // SAVoiceRecorderSttdHelper.overwriteSttd. If the file cannot be read, the write is
        // skipped but the list is still cleared; an empty list leaves the file untouched.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mTextDataArrayList != null && mTextDataArrayList.size() > 0) {
                    SAVoiceRecorderM4aReader reader = new SAVoiceRecorderM4aReader(path);
                    SAVoiceRecorderM4aInfo info = reader.readFile();
                    SAVoiceRecorderSttdHelper sttHelper = null;
                    if (info != null) {
                        sttHelper = new SAVoiceRecorderSttdHelper(info, mContext);
                        sttHelper.overwriteSttd(mTextDataArrayList);
                    }
                    mTextDataArrayList.clear();
                }
            }
        }, "THR:SAVoiceRecorderMemoData");
        thread.start();
    }

    public static void addSingleTextData(TextData data) {
        if (data != null) {
            mTextDataArrayList.add(data);
        }
    }

    /**
     * Orders the entries by TextData's natural ordering.
     */
    public static void sortCollections() {
        Collections.sort(mTextDataArrayList);
    }
}
