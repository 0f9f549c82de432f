/*
 * Holds one widget-ordering entry and sends it across a Binder boundary: three strings and then
 * two ints are written, and they are read back in the same order. Order and loaded state alone
 * have setters, so a holder can renumber an entry, or move it between loaded and available, in
 * place before sending it on. The identifying strings are fixed after construction.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One widget in the watch's widget order (widgetlist_order.xml): its package, widget id and
 * instance id, its 1-based position, and whether it is on the watch (isLoaded 1) or only
 * available (2).
 */
public class WidgetOrderList implements Parcelable {
    private String mPackageName;
    private String mWidgetID;
    private String mUID;
    private int mOrder;
    private int mIsLoaded;

    public WidgetOrderList() {
    }

    /**
     * Stores the values as given; nothing here checks that order is 1-based or that isLoaded is 1
     * or 2.
     */
    public WidgetOrderList(String packageName, String widgetID, String uid, int order, int isLoaded) {
        mPackageName = packageName;
        mWidgetID = widgetID;
        mUID = uid;
        mOrder = order;
        mIsLoaded = isLoaded;
    }

    /**
     * Reads package, widget id, instance id, order and isLoaded, the same order writeToParcel
     * uses. Changing one side alone shifts every later value.
     */
    protected WidgetOrderList(Parcel in) {
        mPackageName = in.readString();
        mWidgetID = in.readString();
        mUID = in.readString();
        mOrder = in.readInt();
        mIsLoaded = in.readInt();
    }

    public static final Creator<WidgetOrderList> CREATOR = new Creator<WidgetOrderList>() {
        @Override
        public WidgetOrderList createFromParcel(Parcel in) {
            return new WidgetOrderList(in);
        }

        @Override
        public WidgetOrderList[] newArray(int size) {
            return new WidgetOrderList[size];
        }
    };

    public String getPackageName() {
        return mPackageName;
    }

    public String getWidgetID() {
        return mWidgetID;
    }

    public String getUID() {
        return mUID;
    }

    public int getOrder() {
        return mOrder;
    }

    public void setOrder(int order) {
        mOrder = order;
    }

    public int getIsLoaded() {
        return mIsLoaded;
    }

    public void setIsLoaded(int isLoaded) {
        mIsLoaded = isLoaded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPackageName);
        dest.writeString(mWidgetID);
        dest.writeString(mUID);
        dest.writeInt(mOrder);
        dest.writeInt(mIsLoaded);
    }
}
