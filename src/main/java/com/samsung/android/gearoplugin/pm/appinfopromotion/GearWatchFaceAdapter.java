/*
 * A grid adapter that holds its own copies of the promotion list and of a bitmap list matched to
 * it by position. getView shows each promotion's name with the bitmap at the same index, or a
 * placeholder. Data changes go through setData, after which the caller must notify the adapter for
 * the grid to redraw.
 */
package com.samsung.android.gearoplugin.pm.appinfopromotion;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.hostmanager.aidl.WatchFacePromotion;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Grid of the featured watch faces of the store in the watch face list: the product image and
 * name of each promotion. The set of image files already fetched is kept with it.
 */
public class GearWatchFaceAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Stored by reference, so later changes to the caller's set are seen here.
     */
    private HashSet<String> mImageFileNames;
    private final List<WatchFacePromotion> mPromotions = new ArrayList<>();
    private final List<Bitmap> mBitmaps = new ArrayList<>();

    public GearWatchFaceAdapter(Context context, HashSet<String> imageFileNames) {
        mContext = context;
        mImageFileNames = imageFileNames;
    }

    public void setImagesData(HashSet<String> imageFileNames) {
        mImageFileNames = imageFileNames;
    }

    public void setData(List<WatchFacePromotion> promotions, List<Bitmap> bitmaps) {
        // Both lists are cleared first, so a null argument leaves that list empty rather than
        // keeping old items.
        mPromotions.clear();
        mBitmaps.clear();
        if (promotions != null) {
            mPromotions.addAll(promotions);
        }
        if (bitmaps != null) {
            mBitmaps.addAll(bitmaps);
        }
    }

    @Override
    public int getCount() {
        return mPromotions.size();
    }

    @Override
    public WatchFacePromotion getItem(int position) {
        return mPromotions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across setData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_featured_watchface, parent, false);
        WatchFacePromotion promotion = mPromotions.get(position);
        ((TextView) view.findViewById(R.id.featured_watchface_name)).setText(promotion.getProductName());
        ImageView image = (ImageView) view.findViewById(R.id.featured_watchface_image);
        // With fewer bitmaps than promotions, such as 5 promotions and 3 bitmaps, positions 3 and
        // 4 get the placeholder, as does a null entry.
        Bitmap bitmap = position < mBitmaps.size() ? mBitmaps.get(position) : null;
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {
            // Set explicitly so a recycled view does not keep the image of the item it showed
            // before.
            image.setImageResource(R.drawable.galaxy_wearable);
        }
        return view;
    }
}
