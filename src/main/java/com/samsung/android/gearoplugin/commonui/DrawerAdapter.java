package com.samsung.android.gearoplugin.commonui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;

import java.util.ArrayList;

/**
 * Drawer adapter.
 */
public class DrawerAdapter extends BaseAdapter {

    /**
     * The constant TAG.
     */
    public static final String TAG = DrawerAdapter.class.getSimpleName();
    /**
     * Replaced by the constructor's list, which may be null; every method that reads it except
     * getView and the log in getView checks for null first.
     */
    private ArrayList<DrawerItem> mItems = new ArrayList<>();

    /**
     * The type of adapter.
     * 1st is device list.
     * 2nd is option list.
     */
    private Type mType;

    /**
     * The type to identify adapter.
     */
    public enum Type {
        /**
         * Device list.
         */
        ITEM_DEVICE,
        /**
         * Option list.
         */
        ITEM_OPTION
    };

    /**
     * The item
     */
    public static class DrawerItem {

        /**
         * The resource of icon image.
         */
        public int mIcon;

        /**
         * The description of icon image.
         */
        public String mDesc;

        /**
         * The id of drawer item.
         */
        public int mId;

        /**
         * Instantiates a new Drawer item.
         *
         * @param icon the icon
         * @param desc the desc
         * @param id the id
         */
        public DrawerItem(int icon, String desc, int id) {
            mIcon = icon;
            mDesc = desc;
            mId = id;
        }
    }

    /**
     * The extended class of DrawerItem.
     */
    public static class DeviceDrawerItem extends DrawerItem {

        /**
         * The device id.
         */
        public String mDeviceId;

        /**
         * Instantiates a new Device drawer item.
         *
         * @param icon the icon
         * @param desc the desc
         * @param tag the tag
         */
        public DeviceDrawerItem(int icon, String desc, String tag) {
            // Device items always carry id -1, so getItemId cannot tell them apart and they are
            // identified by mDeviceId instead.
            super(icon, desc, -1);
            mDeviceId = tag;
        }
    }

    /**
     * Instantiates a new Drawer adapter.
     *
     * @param type the adapter type
     * @param items the list of item
     */
    public DrawerAdapter(Type type, ArrayList<DrawerItem> items) {
        mType = type;
        mItems = items;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty drawer.
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public Object getItem(int index) {
        if (mItems != null) {
            // An out-of-range index prints the stack trace and yields null instead of throwing.
            try {
                return mItems.get(index);
            } catch (IndexOutOfBoundsException ie) {
                ie.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public long getItemId(int index) {
        if (mItems != null) {
            try {
                return mItems.get(index).mId;
            } catch (IndexOutOfBoundsException ie) {
                ie.printStackTrace();
            }
        }
        // -1 is returned both for a bad index and for any DeviceDrawerItem.
        return -1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Log.d(TAG, "getView() mItems : " + mItems.size() + " view : " + view);

        final Context rContext = parent.getContext();
        // Recycled rows are reused as they come; a row is inflated only when none is passed in,
        // and it is not attached because the list adds it itself.
        if (view == null) {
            final LayoutInflater layoutInflater = (LayoutInflater) rContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.drawer_item_layout, parent, false);
        }

        ImageView iconImage = null;
        TextView descText = null;
        // One layout holds both row kinds; the adapter type picks which half is shown and which
        // views get filled.
        switch (mType) {
            case ITEM_DEVICE:
                view.findViewById(R.id.item_device_layout).setVisibility(View.VISIBLE);
                view.findViewById(R.id.item_option_layout).setVisibility(View.GONE);

                iconImage = (ImageView) view.findViewById(R.id.item_device_icon);
                descText = (TextView) view.findViewById(R.id.item_device_desc);
                // Keep the row's own text colours so a recycled row can be drawn unselected again.
                if (descText.getTag(R.id.item_device_desc) == null) {
                    descText.setTag(R.id.item_device_desc, descText.getTextColors());
                }
                // The first row of the device list is drawn as the selected device.
                if (position == 0) {
                    descText.setTextColor(rContext.getResources().getColor(R.color.device_drawer_item_selected));
                    descText.setTypeface(descText.getTypeface(), Typeface.BOLD);
                } else {
                    descText.setTextColor((ColorStateList) descText.getTag(R.id.item_device_desc));
                    descText.setTypeface(Typeface.create(descText.getTypeface(), Typeface.NORMAL));
                }
                break;
            case ITEM_OPTION:
                view.findViewById(R.id.item_option_layout).setVisibility(View.VISIBLE);
                view.findViewById(R.id.item_device_layout).setVisibility(View.GONE);

                descText = (TextView) view.findViewById(R.id.item_option_desc);
                break;
            default:
                Log.d(TAG, "getView() type is invalid");
                break;
        }

        if (mItems != null) {
            DrawerItem item = mItems.get(position);
            if (item != null) {
                if (descText != null) {
                    descText.setText(item.mDesc);
                }

                // iconImage is only set for ITEM_DEVICE, so option rows never get an icon or tint.
                if (iconImage != null) {
                    // An icon of -1 leaves the image view as it is.
                    if (item.mIcon != -1) {
                        iconImage.setImageResource(item.mIcon);
                    }

                    if (position == 0) {
                        int color = ContextCompat.getColor(rContext,
                                R.color.device_drawer_item_selected);
                        ImageViewCompat.setImageTintList(iconImage, ColorStateList.valueOf(color));
                        // SRC_IN replaces the icon's colours with the selected colour while
                        // keeping its shape's alpha.
                        ImageViewCompat.setImageTintMode(iconImage, PorterDuff.Mode.SRC_IN);
                    } else {
                        ImageViewCompat.setImageTintList(iconImage, null);
                    }
                }
            }
        }

        return view;
    }
}
