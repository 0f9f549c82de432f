package com.samsung.accessory.goproviders.sacallhandler;

import java.util.ArrayList;

/** The phone's reject messages, newest first, as sent to the watch. */
public class SACallHandlerRejectMessageList {
    private final ArrayList<String> mList = new ArrayList<>();

    public void add(String rejectMessage) {
        mList.add(rejectMessage);
    }

    public ArrayList<String> getList() {
        return mList;
    }
}
