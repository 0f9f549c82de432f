/*
 * Shows a static watch-face preview as a stack of image views in an inflated frame layout, with
 * one view for each image layer of the preview info. setSettingsClockPreviewInfo first calls
 * resetImageViews to size and place the views. It then picks, for each layer, the image selection
 * that matches the selected attributes, and loads its drawable and optional tint. The view list is
 * kept across calls and only grows, so a later preview with fewer layers hides the extra views
 * instead of removing them.
 */
package com.samsung.android.gearoplugin.activity.clocks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.wearablesettings.SettingsClockPreviewInfo;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.ImageLayer;
import com.samsung.android.gearoplugin.util.Log;

import java.util.ArrayList;

public class StaticClockView2 extends FrameLayout {
    private static final String TAG = StaticClockView2.class.getSimpleName();

    private Context mContext;
    /**
     * Container inside the inflated layout that holds the layer views; they are added here and not
     * directly to this view.
     */
    private FrameLayout mRootView;
    /**
     * After resetImageViews, entry i shows layer i of mImageLayers. The list may be longer than
     * the layer list, and the surplus entries are hidden.
     */
    private ArrayList<ImageView> mImageViews;
    private ArrayList<ImageLayer> mImageLayers;
    /**
     * Preview size in pixels from dimension resources; resetImageViews multiplies layer geometry
     * fractions by these.
     */
    private int mWidth;
    private int mHeight;

    public StaticClockView2(Context context) {
        super(context);

        mContext = context;

        mRootView = (FrameLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.fragment_static2_watchface, this, true)
                .findViewById(R.id.static2_root_layout);
        mImageViews = new ArrayList<>();
        mImageLayers = new ArrayList<>();

        mWidth = mContext.getResources().getDimensionPixelSize(R.dimen.clock_preview_width);
        mHeight = mContext.getResources().getDimensionPixelSize(R.dimen.clock_preview_height);
    }

    public void setSettingsClockPreviewInfo(SettingsClockPreviewInfo previewInfo) {
        Log.i(TAG, "setSettingsClockPreviewInfo()");

        // The layer list is replaced wholesale. resetImageViews must run before the loop so that
        // mImageViews has at least size entries, or get(i) would throw.
        mImageLayers = previewInfo.getImageLayers();
        resetImageViews(mImageLayers);

        int size = mImageLayers.size();

        ArrayList<String> selectedAttributes = previewInfo.getSelectedAttributes();
        Log.d(TAG, "setSettingsClockPreviewInfo() - selectedAttributes : " + selectedAttributes);

        for (int i = 0; i < size; i++) {
            ImageView imageView = mImageViews.get(i);

            ImageLayer imageLayer = mImageLayers.get(i);

            ArrayList<ImageLayer.ImageSelection> imageSelections = imageLayer.getImageSelections();
            // Stays null when no selection matches, including when the layer has no selections.
            ImageLayer.ImageSelection selected = null;

            // The last selection whose attributes are all selected wins
            for (ImageLayer.ImageSelection imageSelection : imageSelections) {
                // A null attribute list puts no requirement on the selection, so it counts as
                // satisfied, as an empty list does.
                ArrayList<ImageLayer.Attribute> attributes = imageSelection.getAttributes();

                boolean satisfied = true;

                if (attributes != null) {
                    for (ImageLayer.Attribute attribute : attributes) {
                        // Example: with selected attributes ["a","b"], a selection needing
                        // ["a","c"] fails on "c" and is skipped.
                        if (!selectedAttributes.contains(attribute.getName())) {
                            satisfied = false;
                            break;
                        }
                    }
                }

                if (satisfied) {
                    selected = imageSelection;
                }
            }

            if (selected == null) {
                Log.e(TAG, "setSettingsClockPreviewInfo() - can't find selected : " + imageLayer.getName());

                // The view may be reused from an earlier preview, so it is hidden rather than left
                // showing an old drawable.
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setImageDrawable(
                        ClockUtils.getDrawableFromFile(getContext(), ClockUtils.getCountryImageFilepath(getContext(), selected.getImage())));

                if (selected.hasColor()) {
                    // The selection's color key is looked up in the preview's color table, and the
                    // result tints the whole image.
                    Integer color = previewInfo.getColorTable().getColor(selected.getColor());
                    imageView.setColorFilter(color);
                } else {
                    // Clears any tint left on a reused view by an earlier preview.
                    imageView.setColorFilter(null);
                }

                imageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Grows the view list to the layer count and hides surplus views; views are never removed.
     * Every view up to the layer count, reused or new, takes its geometry from its layer.
     */
    private void resetImageViews(ArrayList<ImageLayer> imageLayers) {
        int vn = mImageViews.size();
        int in = imageLayers.size();

        Log.d(TAG, "resetImageViews() - vn : " + vn + " / in : " + in);

        for (int i = 0; i < in; i++) {
            ImageView imageView = i < vn ? mImageViews.get(i) : new ImageView(getContext());

            ImageLayer imageLayer = imageLayers.get(i);

            LayoutParams layoutParams;
            // If either width or height is missing, the view fills the root and left/top are
            // ignored.
            if (imageLayer.getWidth() == null || imageLayer.getHeight() == null) {
                layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                // Example: a width of 0.5 with mWidth 360 gives 180 px; the cast truncates toward
                // zero.
                int w = (int) (imageLayer.getWidth() * mWidth);
                int h = (int) (imageLayer.getHeight() * mHeight);

                layoutParams = new LayoutParams(w, h);
                // Margins apply only when the size is explicit, and each one is independent; a
                // missing left leaves the margin at 0.
                if (imageLayer.getLeft() != null) {
                    layoutParams.leftMargin = (int) (imageLayer.getLeft() * mWidth);
                }
                if (imageLayer.getTop() != null) {
                    layoutParams.topMargin = (int) (imageLayer.getTop() * mHeight);
                }
            }
            imageView.setLayoutParams(layoutParams);
            imageView.setVisibility(View.VISIBLE);

            // Only newly created views are appended and attached, so reused views keep their child
            // order. Children later in the frame draw on top, so later layers cover earlier ones.
            if (i >= vn) {
                mImageViews.add(imageView);

                mRootView.addView(imageView);
            }
        }

        // Example: with 5 existing views and 3 layers, views 3 and 4 are hidden.
        for (int i = in; i < vn; i++) {
            ImageView imageView = mImageViews.get(i);
            imageView.setVisibility(View.GONE);
        }
    }
}
