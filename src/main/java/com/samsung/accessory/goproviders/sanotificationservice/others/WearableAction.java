/*
 * Immutable copy of a NotificationCompat.Action under a caller-given id, with the title turned
 * into a String and the intent and remote inputs kept so getExecutor can hand them to a
 * WearableActionExecutor that fires the action.
 */
package com.samsung.accessory.goproviders.sanotificationservice.others;

import android.app.PendingIntent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

final class WearableAction {

    private final int mId;
    private final String mTitle;
    private final int mIcon;
    private final PendingIntent mActionIntent;
    private final RemoteInput[] mRemoteInputs;

    public WearableAction(int id, NotificationCompat.Action action) {
        mId = id;
        mIcon = action.icon;
        // A null title stays null, so toString is never called on null.
        if (action.title == null) {
            mTitle = null;
        } else {
            mTitle = action.title.toString();
        }
        mActionIntent = action.actionIntent;
        mRemoteInputs = action.getRemoteInputs();
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getIcon() {
        return mIcon;
    }

    public RemoteInput[] getRemoteInputs() {
        return mRemoteInputs;
    }

    public boolean hasRemoteInputs() {
        // True whenever the array exists, even if it is empty.
        return mRemoteInputs != null;
    }

    /**
     * Each call builds a new executor from the same intent and remote-input array.
     */
    public WearableActionExecutor getExecutor() {
        return new WearableActionExecutor(mActionIntent, mRemoteInputs);
    }
}
