package com.samsung.android.hostmanager.constant;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The default quick messages (replies and call-reject messages) are sent to the watch as ids, so
 * the watch shows them in its own language. Position i of a *_LIST names the default text at
 * position i of its string array (templates_b3_new for replies, templates_wc_new for call
 * rejects); the *_OLD lists do the same for the English texts of the earlier defaults, kept in
 * the matching *_VALUES_OLD list. A text found in neither is sent as it is.
 */
public final class GlobalConst {

    private GlobalConst() {
    }

    public static final ArrayList<String> QUICK_MSG_REPLY_LIST = new ArrayList<>(Arrays.asList(
            "quick_reply_1", "quick_reply_2", "quick_reply_3", "quick_reply_4", "quick_reply_5",
            "quick_reply_6", "quick_reply_7", "quick_reply_8"));

    public static final ArrayList<String> QUICK_MSG_REPLY_LIST_OLD = new ArrayList<>(Arrays.asList(
            "quick_reply_old_1", "quick_reply_old_2", "quick_reply_old_3", "quick_reply_old_4",
            "quick_reply_old_5"));

    public static final ArrayList<String> QUICK_MSG_REPLY_LIST_VALUES_OLD = new ArrayList<>(Arrays.asList(
            "I'll call you later.", "I'm busy right now.", "I'm on my way.", "Can't talk now.",
            "What's up?"));

    public static final ArrayList<String> QUICK_MSG_CALL_REJECT_LIST = new ArrayList<>(Arrays.asList(
            "call_reject_1", "call_reject_2", "call_reject_3", "call_reject_4", "call_reject_5",
            "call_reject_6"));

    public static final ArrayList<String> QUICK_MSG_CALL_REJECT_LIST_OLD = new ArrayList<>(Arrays.asList(
            "call_reject_old_1", "call_reject_old_2", "call_reject_old_3", "call_reject_old_4",
            "call_reject_old_5"));

    public static final ArrayList<String> QUICK_MSG_CALL_REJECT_LIST_VALUES_OLD = new ArrayList<>(Arrays.asList(
            "I'll call you back.", "I'm in a meeting.", "I'm driving.", "I'm in class.",
            "Call me later."));
}
