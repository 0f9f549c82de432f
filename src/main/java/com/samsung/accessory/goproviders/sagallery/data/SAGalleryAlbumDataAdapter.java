/*
 * Lists local albums as checkable rows and keeps the user's auto-sync album choice. The
 * constructor seeds mCheckedAlbumListIds, a working copy of the selection, from the enabled albums
 * in SAGallerySettings. Row taps toggle that copy through ItemClickListener. saveSelectedAlbums
 * writes it back for the ids in mValidAlbumIds, while selectAll writes the settings at once.
 * getView binds each row through a cached ViewHolder. It loads a rounded thumbnail through
 * SAGalleryThumbnailTask and enables or disables the row from
 * SAGalleryTransferMainFragment.mIsAutoSyncEnabled.
 */
package com.samsung.accessory.goproviders.sagallery.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.sagallery.data.SAGalleryLocalAlbum.AlbumData;
import com.samsung.accessory.goproviders.sagallery.fragment.SAGalleryTransferMainFragment;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryAppFeatures;

import java.util.HashSet;
import java.util.List;

public class SAGalleryAlbumDataAdapter extends ArrayAdapter<SAGalleryLocalAlbum.AlbumData> {
    private static final String TAG = "SAGalleryAlbumDataAdapter";
    /**
     * getItem and getCount read this field rather than ArrayAdapter's own storage, so the rows
     * follow updateAlbums.
     */
    private List<SAGalleryLocalAlbum.AlbumData> mAlbumList;
    private Context mContext;
    private final ItemClickListener mListener;
    private int mLayout;

    /**
     * Working selection, changed in memory by row taps and setCheckedAlbumListIds; it reaches the
     * settings only through saveSelectedAlbums or selectAll.
     */
    private HashSet<String> mCheckedAlbumListIds;
    /**
     * Ids of every album passed to the constructor or to updateAlbums; these are the only ids that
     * saveSelectedAlbums and enableAllAlbums write.
     */
    private HashSet<String> mValidAlbumIds;

    private SAGallerySettings mSettings;

    private LayoutInflater mInflater;
    private Bitmap mDefaultThumbnailImage;

    static class ViewHolder {
        public CheckBox vCheckBox;
        public ImageView vImageView;
        public TextView vTextviewCount;
        public TextView vTextviewName;
    }

    /**
     * One handler is shared by all rows. getView makes the checkbox non-clickable, so a tap
     * anywhere on the row lands here and flips both the checkbox and the matching id in
     * mCheckedAlbumListIds.
     */
    private class ItemClickListener implements View.OnClickListener {
        private ItemClickListener() {
        }

        public void onClick(View view) {
            View checkboxView = view.findViewById(R.id.checkbox_album_autosync_on_off);
            if (checkboxView != null && (checkboxView instanceof CheckBox)) {
                CheckBox checkBox = (CheckBox) checkboxView;
                // getView attached the album to the checkbox under data_payload.
                AlbumData data = (AlbumData) checkBox.getTag(R.id.data_payload);
                boolean newEnabledValue = !checkBox.isChecked();

                checkBox.setChecked(newEnabledValue);
                if (data != null) {
                    if (newEnabledValue) {
                        mCheckedAlbumListIds.add(data.id);
                    } else {
                        mCheckedAlbumListIds.remove(data.id);
                    }
                    Log.d(TAG, data.title + " is " + (newEnabledValue ? "" : "not") + " enabled");
                } else {
                    Log.d(TAG, "data is null - cann't save setting value");
                }
                // Rebinds every row so that each checkbox matches mCheckedAlbumListIds.
                notifyDataSetChanged();
            } else {
                Log.d(TAG, "no checkbox found in settings row!");
            }
            view.setPressed(true);
        }
    }

    public SAGalleryAlbumDataAdapter(Context context, SharedPreferences preferences, int layout,
            List<AlbumData> objects) {
        super(context, layout, objects);

        this.mContext = context;
        this.mSettings = SAGallerySettings.getAlbumSettings(preferences);
        this.mLayout = layout;
        this.mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.mValidAlbumIds = new HashSet(objects.size());
        for (AlbumData albumData : objects) {
            this.mValidAlbumIds.add(albumData.id);
        }

        this.mCheckedAlbumListIds = new HashSet();
        // Seeded from the saved settings, so it may hold ids of albums that are not in objects;
        // saveSelectedAlbums does not touch those ids.
        for (String albumId : this.mSettings.mEnabledAlbums) {
            this.mCheckedAlbumListIds.add(albumId);
        }

        this.mAlbumList = objects;
        this.mListener = new ItemClickListener();

        this.mDefaultThumbnailImage = SAGalleryAppFeatures.drawableToBitmap(
                this.mContext.getResources().getDrawable(R.drawable.gallery_default_thumbnail));
    }

    /**
     * Ids are only added, so an id from an earlier list stays in mValidAlbumIds; no
     * notifyDataSetChanged is issued here.
     */
    public void updateAlbums(List<AlbumData> objects) {
        this.mAlbumList = objects;
        for (AlbumData albumData : objects) {
            this.mValidAlbumIds.add(albumData.id);
        }
    }

    /**
     * Checks the saved settings, not the unsaved mCheckedAlbumListIds.
     */
    public boolean areAllSelected() {
        return this.mSettings.areAllEnabled(this.mValidAlbumIds);
    }

    /**
     * Writes settings at once and updates mCheckedAlbumListIds to match.
     */
    public void selectAll(boolean select) {
        if (select) {
            this.mSettings.enableAllAlbums(this.mValidAlbumIds);
            this.mCheckedAlbumListIds.addAll(this.mValidAlbumIds);
        } else {
            this.mSettings.disableAllAlbums();
            this.mCheckedAlbumListIds.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Writes one enabled flag per valid id; for example, valid {a,b,c} with checked {a} stores
     * a=true, b=false, c=false.
     */
    public void saveSelectedAlbums() {
        for (String id : this.mValidAlbumIds) {
            if (this.mCheckedAlbumListIds.contains(id)) {
                this.mSettings.setAlbumEnabled(id, true);
            } else {
                this.mSettings.setAlbumEnabled(id, false);
            }
        }
    }

    /**
     * Counts the albums enabled in the saved settings, so unsaved toggles are not included.
     */
    public int getSlectedAlbumCount() {
        return this.mSettings.getEnabledAlbumCount();
    }

    public void setCheckedAlbumListIds(String[] ids) {
        for (String str : ids) {
            this.mCheckedAlbumListIds.add(str);
        }
    }

    /**
     * Returns the live set, so a caller that changes it also changes the row state.
     */
    public HashSet<String> getCheckedAlbumListIds() {
        return this.mCheckedAlbumListIds;
    }

    public AlbumData getItem(int position) {
        return mAlbumList.get(position);
    }

    /**
     * The position serves as the id, so ids do not stay tied to an album across updateAlbums.
     */
    public long getItemId(int position) {
        return position;
    }

    public int getCount() {
        return this.mAlbumList.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewGroup parentGroup = parent;
        AlbumData item = getItem(position);

        ViewHolder viewHolder;
        View row = view;
        if (view == null) {
            // On first inflation the child views are looked up once and cached in a ViewHolder on
            // the row tag; recycled rows reuse that holder.
            row = mInflater.inflate(mLayout, parentGroup, false);
            viewHolder = new ViewHolder();

            viewHolder.vCheckBox = (CheckBox) row.findViewById(R.id.checkbox_album_autosync_on_off);
            viewHolder.vImageView = (ImageView) row.findViewById(R.id.imageview_album_thumbnail);
            viewHolder.vTextviewName = (TextView) row.findViewById(R.id.textview_album_name);
            viewHolder.vTextviewCount = (TextView) row.findViewById(R.id.textview_album_image_count);
            row.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) row.getTag();
        }

        if (parentGroup != null && (parentGroup instanceof ListView)) {
            ((ListView) parentGroup).setDivider(null);
        }

        // The thumbnail task gets mDefaultThumbnailImage as its fallback. The rounded drawable
        // goes into the background and the image drawable is cleared, so only the rounded version
        // shows.
        Bitmap thumbBitmap = SAGalleryThumbnailTask.getThumbnailBitmap(this.mContext, viewHolder.vImageView,
                item.thumbnailId, item.thumbnailUrl, mDefaultThumbnailImage);
        if (thumbBitmap != null) {
            RoundedBitmapDrawable roundedBitmap = RoundedBitmapDrawableFactory.create(this.mContext.getResources(),
                    thumbBitmap);
            if (roundedBitmap != null) {
                roundedBitmap.setCornerRadius(
                        this.mContext.getResources().getDimension(R.dimen.transfer_album_item_radius));

                viewHolder.vImageView.setBackground(roundedBitmap);
                viewHolder.vImageView.setImageDrawable(null);
            }
        }

        // When this static flag is false, the row, checkbox and labels are all shown disabled.
        boolean isEnable = SAGalleryTransferMainFragment.mIsAutoSyncEnabled;

        // The checkbox must not consume taps, or the row's ItemClickListener would not receive
        // them.
        viewHolder.vCheckBox.setClickable(false);
        viewHolder.vCheckBox.setFocusable(false);
        viewHolder.vCheckBox.setChecked(this.mCheckedAlbumListIds.contains(item.id));
        viewHolder.vCheckBox.setTag(R.id.data_payload, item);
        viewHolder.vCheckBox.setEnabled(isEnable);

        // Album ids take the form "SAGalleryLocalAlbum:" plus a bucket id; the camera bucket is
        // shown under a localized name.
        if (item.id.equals("SAGalleryLocalAlbum:"
                + SAGalleryAppFeatures.getBucketId(SAGalleryAppFeatures.CAMERA_IMAGE_BUCKET_NAME))) {
            viewHolder.vTextviewName.setText(this.mContext.getString(R.string.camera_folder_name));
        } else {
            String SD_NUMBER = "/NoSdCard/";
            if (SAGalleryAppFeatures.isSamsungDevice()) {
                SD_NUMBER = SAGalleryAppFeatures.getSdCardPath(this.mContext);
            }
            // Compares the title with the last path segment of the SD card path; for example, a
            // path ending in "/ABCD-1234" matches an album titled "ABCD-1234", which is then
            // labelled as the SD card.
            if (item.title.equals(SD_NUMBER.substring(SD_NUMBER.lastIndexOf("/") + 1, SD_NUMBER.length()))) {
                viewHolder.vTextviewName.setText(this.mContext.getString(R.string.sd_card));
            } else {
                viewHolder.vTextviewName.setText(item.title);
            }
        }
        viewHolder.vTextviewName.setEnabled(isEnable);
        viewHolder.vTextviewCount.setText(String.format("%d", new Object[] { Integer.valueOf(item.count) }));
        viewHolder.vTextviewCount.setEnabled(isEnable);

        // The listener is set on every bind, and a disabled row does not deliver clicks to it.
        row.setOnClickListener(this.mListener);
        row.setEnabled(isEnable);
        row.setClickable(true);
        row.setFocusable(true);
        return row;
    }
}
