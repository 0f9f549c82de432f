/*
 * A list adapter that shows images being sent, one row per image, with a rounded thumbnail, the
 * title and a status line taken from the image's sendState. getView inflates the row layout only
 * when no recycled view is given and keeps the row's three child views in a ViewHolder tag, so
 * recycled rows skip the lookups. Rows are read from the adapter's own mImageList field rather
 * than from ArrayAdapter's storage, and updateImages replaces that field. The thumbnail comes from
 * SAGalleryThumbnailTask, with a default bitmap built once in the constructor passed in as the
 * fallback.
 */
package com.samsung.accessory.goproviders.sagallery.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryAppFeatures;

import java.util.List;

public class SAGalleryTransferringImageDataAdapter extends ArrayAdapter<SAGalleryLocalImage> {
    /**
     * Row layout resource id, inflated once for each row that has no recycled view.
     */
    private int mLayout;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Source for getItem and getCount; a null list yields a count of 0 and no items.
     */
    List<SAGalleryLocalImage> mImageList;
    private Bitmap mDefaultThumbnailImage;

    public SAGalleryTransferringImageDataAdapter(Context context, int layout, List<SAGalleryLocalImage> list) {
        super(context, layout, list);
        this.mContext = context;
        this.mLayout = layout;
        this.mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mImageList = list;
        // Built once per adapter and handed to every thumbnail lookup, so rows do not decode the
        // default drawable each time.
        this.mDefaultThumbnailImage = SAGalleryAppFeatures.drawableToBitmap(mContext.getResources().getDrawable(R.drawable.gallery_default_thumbnail));
    }

    /**
     * Only swaps the list reference; rows pick up the new list on the next getView pass, once the
     * adapter has been told its data changed.
     */
    public void updateImages(List<SAGalleryLocalImage> list) {
        this.mImageList = list;
    }

    @Override
    public SAGalleryLocalImage getItem(int position) {
        // A position at or past the end, for example 3 in a three-item list, returns null instead
        // of throwing, and getView then returns a null row.
        if (mImageList != null && mImageList.size() > position) {
            return mImageList.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        if (mImageList != null) {
            return mImageList.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an image's id changes whenever the list before it
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Stays null, and is returned as null, when there is no item at this position.
        View vListItem = null;
        SAGalleryLocalImage data = getItem(position);
        if (data != null) {
            ViewHolder viewHolder = null;

            // Inflated with attachToRoot false because the list view attaches rows itself; the
            // holder is stored as the tag so a recycled row can reuse the found views.
            if (convertView == null) {
                vListItem = mInflater.inflate(mLayout, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.vImageView = (ImageView) vListItem.findViewById(R.id.imageview_imgae_thumbnail);
                viewHolder.vTextviewName = (TextView) vListItem.findViewById(R.id.textview_imgae_name);
                viewHolder.vTextviewStatus = (TextView) vListItem.findViewById(R.id.textview_image_status);

                vListItem.setTag(viewHolder);
            }
            else {
                vListItem = convertView;
                // A recycled row is expected to carry the ViewHolder tag set when it was first
                // inflated by this adapter.
                viewHolder = (ViewHolder) vListItem.getTag();
            }

            // The divider is cleared again on every getView call; instanceof is already false for
            // null.
            if (parent != null && parent instanceof ListView) {
                ((ListView) parent).setDivider(null);
            }

            Bitmap bmp = SAGalleryThumbnailTask.getThumbnailBitmap(this.mContext,
                    viewHolder.vImageView, data.id, data.path, mDefaultThumbnailImage);
            if (bmp != null) {
                // The bitmap is shown as a rounded background, and the foreground drawable is
                // cleared below so it does not cover it.
                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), bmp);
                if (roundedBitmapDrawable != null) {
                    roundedBitmapDrawable.setCornerRadius(mContext.getResources().getDimension(R.dimen.transfer_album_item_radius));
                    viewHolder.vImageView.setBackground(roundedBitmapDrawable);
                    viewHolder.vImageView.setImageDrawable(null);
                }
            }
            // The row's image is stored on the name view under data_payload so code that holds
            // only the view can get the item back.
            viewHolder.vTextviewName.setTag(R.id.data_payload, data);
            viewHolder.vTextviewName.setText(data.title);
            // 0: waiting, 1: copying, 2: copied
            switch (data.sendState) {
                case SAGalleryLocalImage.STATE_WAIT:
                    viewHolder.vTextviewStatus.setText(this.mContext.getString(R.string.music_transfer_waiting));
                    break;
                case SAGalleryLocalImage.STATE_SENDING:
                    viewHolder.vTextviewStatus.setText(this.mContext.getString(R.string.sagallery_image_copying_status));
                    break;
                case SAGalleryLocalImage.STATE_SENT:
                    viewHolder.vTextviewStatus.setText(this.mContext.getString(R.string.sagallery_image_copied_status));
                    break;
                // Any other state blanks the status so a recycled row does not keep the previous
                // image's text.
                default:
                    viewHolder.vTextviewStatus.setText("");
                    break;
            }
        }
        return vListItem;
    }

    /**
     * Holds the three child views of one row, found once at inflation.
     */
    static class ViewHolder {
        public TextView vTextviewName;
        public ImageView vImageView;
        public TextView vTextviewStatus;
    }
}
