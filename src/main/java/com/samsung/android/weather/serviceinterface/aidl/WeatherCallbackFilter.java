package com.samsung.android.weather.serviceinterface.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.weather.common.WeatherDataServiceConstant;

import java.util.ArrayList;

/**
 * Parcelable set of callback types kept as enum ordinals in insertion order. Ordinals follow the
 * declaration order of TYPE, so both sides of a parcel must use the same TYPE declaration.
 */
public class WeatherCallbackFilter implements Parcelable {
    /**
     * Types of callback, stored as ordinals.
     */
    private ArrayList<Integer> mTypes;

    /**
     * Create new instance of WeatherCallbackFilter with empty contents.
     */
    public WeatherCallbackFilter() {
        mTypes=new ArrayList<Integer>();
    }

    /**
     * Create new instance of WeatherCallbackFilter with initializing content
     * to the specified type.
     * @param type The type.
     * @throws NullPointerException on <code>type</code> is null.
     */
    public WeatherCallbackFilter(WeatherDataServiceConstant.TYPE type) {
        this();
        mTypes.add(type.ordinal());
    }

    /**
     * Add callback type to this instance, if not already added.
     * @param type The type will be added.
     * @throws NullPointerException on <code>type</code> is null.
     */
    public void addType(WeatherDataServiceConstant.TYPE type) {
        Integer iType=type.ordinal();
        // Duplicates are skipped, so countTypes counts distinct types.
        if(!mTypes.contains(iType)) mTypes.add(iType);
    }

    /**
     * Get the count of types.
     * @return Count of types.
     */
    public int countTypes() {
        return mTypes.size();
    }

    /**
     * Get the type which specified index.
     * @return The callback type, -1 if invalid index.
     */
    public int getType(int index) {
        // Ordinals are never negative, so -1 cannot be mistaken for a stored type.
        return (index>=0 && index<mTypes.size())?mTypes.get(index):-1;
    }

    /**
     * Get result of has same type with specified type.
     * @param type The type to check.
     * @return <code>true</code> if exist same type,
     *           <code>false</code> otherwise.
     */
    public boolean hasType(int type) {
        return mTypes.contains(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int size=mTypes.size();
        // Wire format is the count, then an int array only when the count is above zero;
        // readFromParcel must read in the same order.
        out.writeInt(size);
        if(size>0) {
            int[] iArray=new int[size];
            for(int i=0; i<size; i++) {
                iArray[i]=mTypes.get(i);
            }
            out.writeIntArray(iArray);
        }
    }

    /**
     * Read this object from parcel.
     * @param source The source.
     * @throws NullPointerException when source is null.
     */
    public void readFromParcel(Parcel source) {
        int size=source.readInt();
        // With a count of zero or less nothing more is read and the current list is
        // cleared. Otherwise the array is sized from the count, which matches the length written
        // by writeIntArray.
        if(size>0) {
            int[] iArray=new int[size];
            source.readIntArray(iArray);
            if(mTypes==null) mTypes=new ArrayList<Integer>();
            else mTypes.clear();
            for(int t:iArray) mTypes.add(t);
        }
        else if(mTypes!=null) mTypes.clear();
    }

    public static final Parcelable.Creator<WeatherCallbackFilter> CREATOR =
            new Parcelable.Creator<WeatherCallbackFilter>() {
        public WeatherCallbackFilter createFromParcel(Parcel source) {
            return new WeatherCallbackFilter(source);
        }

        public WeatherCallbackFilter[] newArray(int size) {
            return new WeatherCallbackFilter[size];
        }
    };

    /**
     * Create new instance of WeatherCallbackFilter from Parcel.
     * @param source The source
     * @throws NullPointerException on <code>source</code> was null.
     */
    private WeatherCallbackFilter(Parcel source) {
        // Runs this() first so mTypes exists before readFromParcel fills it.
        this();
        readFromParcel(source);
    }

    @Override
    public String toString() {
        StringBuilder builder=new StringBuilder();
        builder.append("WeatherCallbackFilter{");
        int size=mTypes.size();
        for(int i=0; i<size; i++) {
            if(i!=0) builder.append(", ");
            builder.append(mTypes.get(i).toString());
        }
        builder.append("}");
        return builder.toString();
    }
}
