/*
 * Feeds a grid of home background tiles. The first mButtonCount positions are buttons, and when
 * gallery support is on, the camera and gallery buttons sit at a chosen position and the one after
 * it. Preset wallpaper bitmaps come next, then user gallery bitmaps, each scaled to the size of
 * the mask loaded by initAdapter. getCount refreshes the wallpaper and gallery counts that getView
 * uses as index ranges. Delete taps on gallery tiles go to SettingsMultiAdapter, which removes the
 * image and refreshes the list.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings.homebackground;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.clocks.ExpandableGridView;
import com.samsung.android.gearoplugin.activity.wearablesettings.SettingsMultiAdapter;
import com.samsung.android.gearoplugin.activity.wearablesettings.SettingsParser;
import com.samsung.android.gearoplugin.util.Log;

import java.util.ArrayList;

public class HMHomeBGWallpapersAdapter extends BaseAdapter {
    private static final String TAG = HMHomeBGWallpapersAdapter.class.getSimpleName();
    private ArrayList<String> mAllBGList = null;
    private ArrayList<Bitmap> mGalleryImage = null;
    private ArrayList<String> mGalleryImageName = null;
    private ArrayList<Bitmap> mWallpaperImage;
    private Bitmap mImageMask = null;
    private Bitmap mButtonMask = null;
    private Activity mActivity;
    private LayoutInflater mInflater;
    private int mGalleryNum;
    private int mWallpaperNum;
    private int mResolutionWidth;
    private int mResolutionHeight;
    private boolean mSupportGallery = false;
    private int mButtonCount = 0;
    /**
     * Both button positions stay -1, matching no grid position, until setSupportGallery sets them.
     */
    private int mButtonMoreImagesPos = -1;
    private int mButtonCameraPos = -1;
    /**
     * Absolute grid position of the highlighted tile; -1 leaves every tile unhighlighted.
     */
    private int mSelectedPosition;
    private SettingsMultiAdapter mSettingsMultiAdapter;

    /**
     * Caches the child views found on first inflation; it is stored as the row's tag so recycled
     * rows skip findViewById.
     */
    private static class ViewHolder {
        RelativeLayout mAppIconLayout;
        FrameLayout mGalleryImageLayout;
        ImageView mBackGroundImage;
        ImageView mBackGroundImage2;
        ImageView mBackGroundImageSelected;
        ImageView mDeleteImageView;
        TextView mButtonLayoutText;
    }

    public HMHomeBGWallpapersAdapter(Activity activity, int resolutionWidth, int resolutionHeight,
            ArrayList<Bitmap> imgall, int buttonCount,SettingsMultiAdapter settingsMultiAdapter) {
        Log.i(TAG, "HMHomeBGWallpapersAdapter()");

        mActivity = activity;
        mResolutionWidth = resolutionWidth;
        mResolutionHeight = resolutionHeight;
        // The bitmaps are copied by reference into a private list; with a null or empty input the
        // list stays null and getCount counts zero wallpapers.
        if (imgall != null && imgall.size() > 0) {
            mWallpaperImage = new ArrayList<Bitmap>();
            mWallpaperImage.addAll(imgall);
        }
        mButtonCount = buttonCount;
        mSelectedPosition = -1;
        mSettingsMultiAdapter = settingsMultiAdapter;
        mInflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        mGalleryImage = new ArrayList<Bitmap>();
        mGalleryImageName = new ArrayList<String>();
        mAllBGList = SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().getAllBGList();
    }

    /**
     * Puts the camera button at buttonPos and the gallery button right after it, then replaces the
     * gallery contents; galleryImg and galleryNames must not be null, since addAll is called on
     * them.
     */
    public void setSupportGallery(
        boolean bState,
        int buttonPos,
        ArrayList<Bitmap> galleryImg,
        ArrayList<String> galleryNames) {
        mSupportGallery = bState;
        mButtonCameraPos = buttonPos;
        mButtonMoreImagesPos = buttonPos + 1;
        mGalleryImage.clear();
        mGalleryImage.addAll(galleryImg);
        mGalleryImageName.clear();
        mGalleryImageName.addAll(galleryNames);
    }

    /**
     * Must run before the first getView, which reads mImageMask's width and height to size every
     * thumbnail.
     */
    public void initAdapter() {
        BitmapDrawable bd = (BitmapDrawable) mActivity.getResources().getDrawable(R.drawable.gearmanager_clock_bg_mask);
        if (bd != null) {
            mImageMask = bd.getBitmap();
        }

        if (mButtonCount > 0) {
            bd = (BitmapDrawable) mActivity.getResources().getDrawable(R.drawable.gearmanager_clock_bg);
            if (bd != null) {
                mButtonMask = bd.getBitmap();
            }
        }
    }

    /**
     * Sums buttons, gallery images and wallpapers, and stores the last two counts for getView. For
     * example, 2 buttons, 5 wallpapers and 3 gallery images give 10.
     */
    public int getCount() {
        int count;
        if (mGalleryImage == null) {
            mGalleryNum = 0;
        } else {
            mGalleryNum = mGalleryImage.size();
        }

        if (mWallpaperImage == null) {
            mWallpaperNum = 0;
        } else {
            mWallpaperNum = mWallpaperImage.size();
        }

        count = mButtonCount + mGalleryNum + mWallpaperNum;
        
        return count;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0L;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // Items after the buttons: wallpapers first, then gallery images
    	int pos = position - mButtonCount;
        Bitmap paintedItem = null;
        boolean bIsWallpaperDrawn = false;
        ViewHolder viewHolder;

        if (mInflater == null) {
            mInflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }
        if (convertView == null) {
            Log.d(TAG, "convertView is null, inflating new.");
            convertView = mInflater.inflate(R.layout.activity_hostmanager_wallpapers_button, null);
            viewHolder = new ViewHolder();
            viewHolder.mAppIconLayout = (RelativeLayout) convertView.findViewById(R.id.myphoto_appicon_layout);
            viewHolder.mGalleryImageLayout = (FrameLayout) convertView.findViewById(R.id.myphoto_galleryimage_layout);
            viewHolder.mBackGroundImage = (ImageView) convertView.findViewById(R.id.wallpaper_btn_image);
            viewHolder.mBackGroundImageSelected = (ImageView) convertView.findViewById(R.id.wallpaper_btn_image_overlay);
            viewHolder.mDeleteImageView = (ImageView) convertView.findViewById(R.id.clock_background_uninstall_button);
            viewHolder.mBackGroundImage2 = (ImageView) convertView.findViewById(R.id.myphoto_grid_item_image);
            viewHolder.mButtonLayoutText = (TextView) convertView.findViewById(R.id.myphoto_grid_item_textview);
            convertView.setTag(viewHolder);
            // Forwards a tap on the whole tile to the parent grid's item click, so the grid's item
            // listener runs; the parent is cast to ExpandableGridView.
            convertView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    ExpandableGridView grid = (ExpandableGridView) v.getParent();
                    int clickedPosition = grid.getPositionForView(v);
                    Log.d(TAG, "convertView setOnClickListener position: " + clickedPosition);
                    grid.performItemClick(v, clickedPosition, v.getId());
                    
                }
            });
        } else {
            Log.d(TAG, "convertView exist. Get View Holder");
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Recycled views keep the overlay and delete button from their last use, so both are reset
        // here and shown again below only where they apply.
        viewHolder.mBackGroundImageSelected.setVisibility(View.INVISIBLE);
        viewHolder.mDeleteImageView.setVisibility(View.GONE);

        int w = mImageMask.getWidth();
        int h = mImageMask.getHeight();
        // Matching uses the absolute position. Other positions below mButtonCount give a negative
        // pos, so neither the wallpaper nor the gallery branch draws anything for them.
        if (mSupportGallery && (position == mButtonMoreImagesPos || position == mButtonCameraPos)) {
            viewHolder.mButtonLayoutText.setTextColor(ContextCompat.getColor(mActivity, R.color.clock_myphoto_button_textview_color));
            if (position == mButtonCameraPos) {
                viewHolder.mBackGroundImage2.setImageResource(R.drawable.gearmanager_watch_background_ic_camera);
                viewHolder.mButtonLayoutText.setText(R.string.camera);
            } else if (position == mButtonMoreImagesPos) {
                viewHolder.mBackGroundImage2.setImageResource(R.drawable.gearmanager_watch_background_ic_gallery);
                viewHolder.mButtonLayoutText.setText(R.string.gallery);
            }
            viewHolder.mAppIconLayout.setVisibility(View.VISIBLE);
            viewHolder.mGalleryImageLayout.setVisibility(View.GONE);
        } else {
            viewHolder.mAppIconLayout.setVisibility(View.GONE);
            viewHolder.mGalleryImageLayout.setVisibility(View.VISIBLE);
            // Wallpapers fill pos 0 to mWallpaperNum - 1.
            if (pos >= 0 && pos < mWallpaperNum) {
                if (mWallpaperImage != null && mWallpaperImage.get(pos) != null) {
                    paintedItem = Bitmap.createScaledBitmap(mWallpaperImage.get(pos), w, h, true);
                    viewHolder.mBackGroundImage.setImageBitmap(paintedItem);
                    bIsWallpaperDrawn = true;
                } else {
                    Log.e(TAG, "mWallpaperImage[" + pos + "] is null.");    
                }
            }
            // Gallery indices follow the wallpapers. With 2 buttons and 5 wallpapers, position 7
            // gives pos 5 and galleryPos 0.
            if (bIsWallpaperDrawn == false && mGalleryNum > 0) {
            	int galleryPos = pos - mWallpaperNum;
            	Log.d(TAG,"galleryIndex : "+galleryPos);
                if (galleryPos >= 0 && galleryPos < mGalleryNum) {
                    // A null bitmap or a zero-sized mask sets mGalleryNum to 0, which stops
                    // gallery drawing until getCount computes it again.
                    if (mGalleryImage.get(galleryPos) != null&& w > 0 && h > 0) {
                        paintedItem = Bitmap.createScaledBitmap(mGalleryImage.get(galleryPos), w, h, true);
                        viewHolder.mBackGroundImage.setImageBitmap(paintedItem);
                    } else {
                        Log.e(TAG, "mGalleryImage[" + galleryPos + "] is null.");    
                    	mGalleryNum=0;
                    }


                    // The listener gets the gallery index, not the grid position, which is the
                    // index SettingsMultiAdapter uses to look up the image path.
                    if (mGalleryImage.get(galleryPos) != null) {
                        Log.d(TAG, "[deleteMode] galleryIndex : " + galleryPos);
                        viewHolder.mDeleteImageView.setVisibility(View.VISIBLE);
                        viewHolder.mDeleteImageView.setOnClickListener(new RemoveBackgroundListener(galleryPos));
                    } else {
                        Log.e(TAG, "mGalleryImage[" + galleryPos + "] is null.");    
                    	mGalleryNum=0;
                    }                
                } else {
                    Log.d(TAG, "Gallery image is finished to draw. galleryIndex : " + galleryPos);    
                }
            } else {
                Log.d(TAG,"isWallpaperDraw : "+bIsWallpaperDrawn+", mGalleryNum : "+mGalleryNum);
            }
            // The content description numbers tiles from the first item after the buttons. With 2
            // buttons, position 3 appends 2 to the background string.
            String descriptionText = mActivity.getResources().getString(R.string.home_bg_background) + String.valueOf(pos+1);
            // Only a tile drawn in this branch can show the selection overlay; a selected camera
            // or gallery button stays unmarked.
            if (mSelectedPosition == position) {
                Log.d(TAG, "mSelectedPosition : " + mSelectedPosition);
                String selectedDesc = mActivity.getResources().getString(R.string.home_bg_delete_actionbar_selected);
                descriptionText += selectedDesc;
                viewHolder.mBackGroundImageSelected.setVisibility(View.VISIBLE);
                convertView.requestFocus();
            } else {
                viewHolder.mBackGroundImageSelected.setVisibility(View.INVISIBLE);
            }
            if (viewHolder.mBackGroundImage != null)
                viewHolder.mBackGroundImage.setContentDescription(descriptionText);
        }

        return convertView;
    }

    /**
     * Stores an absolute grid position that getView compares against; nothing is redrawn until the
     * grid asks for views again.
     */
    public void setSelectedItemPosition(final int position) {
        Log.d(TAG, "setSelectedItemPosition() - position : " + position);
        mSelectedPosition = position;
    }

    /**
     * Replaces the gallery lists but keeps the button positions and gallery support as they are.
     */
    public void setGalleryImage(ArrayList<Bitmap> galleryImg, ArrayList<String> galleryNames) {
        mGalleryImage.clear();
        mGalleryImage.addAll(galleryImg);
        mGalleryImageName.clear();
        mGalleryImageName.addAll(galleryNames);
    }

    /**
     * Recycles every held bitmap. These are the same objects the caller passed in, so the caller's
     * lists become unusable too, and getView must not run afterwards because mActivity and
     * mImageMask are no longer usable for drawing.
     */
    public void destroy() {
        Log.i(TAG, "destroy()");

        mActivity = null;
        mInflater = null;
        if (mWallpaperImage != null) {
            for (Bitmap bitmap : mWallpaperImage) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }
        if (mGalleryImage != null) {
            for (Bitmap bitmap : mGalleryImage) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }

        mSettingsMultiAdapter = null;
    }
    
    /**
     * Deletes one gallery background, identified by its gallery index captured when the tile was
     * bound.
     */
    private class RemoveBackgroundListener implements View.OnClickListener {
        int mPosition = -1;

        RemoveBackgroundListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "clicked on delete button at position" + mPosition);            
            // An empty or null path skips the deletion, but the list is still refreshed and the
            // modified flag is still set.
            String path = mSettingsMultiAdapter.getGalleryImagePath(mPosition);
            if (!TextUtils.isEmpty(path)) {
                mSettingsMultiAdapter.addDeleteGalleryImage(path);
                mSettingsMultiAdapter.deleteBackgroundImage(mPosition,path);
            }
            mSettingsMultiAdapter.notifyDataSetChanged();
            SettingsMultiAdapter.mIsModifiedGalleryBackground = true;
        }
    }

}
