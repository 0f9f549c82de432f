/*
 * Backs a grid of photo thumbnails, each paired with a checkbox, and keeps a running count of
 * checked items. A list of selection flags is kept in step with the drawable list: the constructor
 * adds one flag per image, and so does addImage. The count moves by one on every add or checkbox
 * toggle. Each new count is pushed to the MyPhotoList listener, so setCheckedCountListerner has to
 * be called before addImage or any click.
 */
package com.samsung.android.gearoplugin.activity.clocks;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.samsung.android.gearoplugin.R;

import java.util.ArrayList;

public class MyPhotoListAdapter extends BaseAdapter{
    ArrayList<BitmapDrawable> wallpaperImage = null;

    Activity context = null;
    /**
     * Parallel to wallpaperImage: the flag at index i says whether image i is checked. Both lists
     * must keep the same length, because getView reads them at the same position.
     */
    ArrayList<Boolean> thumbnailsselection = null;
    private int mCheckedCount;
    private MyPhotoList checkedCountListerner = null;


    MyPhotoListAdapter(ArrayList<BitmapDrawable> wallpaperImage, Activity context) {
        super();

        this.wallpaperImage = wallpaperImage;
        this.context = context;

        // Every image starts checked, so the count equals the size. Three images give flags true,
        // true, true and a count of 3; an empty list gives 0.
        final int size = wallpaperImage.size();
        this.thumbnailsselection = new ArrayList<Boolean>();
        for (int i = 0; i < size; i++) {
            thumbnailsselection.add(i, true);
        }
        mCheckedCount = wallpaperImage.size();
    }

    public void addImage(BitmapDrawable wallpaperImage) {
        this.wallpaperImage.add(wallpaperImage);
        this.thumbnailsselection.add(true);
        checkedCountListerner.checkedCountChnaged(++mCheckedCount);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return wallpaperImage.size();
    }

    public int getCheckedCount() {
        return mCheckedCount;
    }
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.item_myphoto_list, null);
            holder.imageview = (ImageView) convertView
                    .findViewById(R.id.grid_item_image);
            holder.checkbox = (CheckBox) convertView
                    .findViewById(R.id.grid_item_checkbox);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The row position is stored as the view id so the click listener can tell which flag to
        // flip. A recycled row gets its new position here, and its old listener is replaced below.
        holder.checkbox.setId(position);
        holder.imageview.setId(position);

        holder.checkbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                int id = cb.getId();

                // Flips the stored flag and moves the count by one. With three checked, clicking a
                // checked box leaves two, and 2 is reported to the listener.
                if (thumbnailsselection.get(id)) {
                    cb.setChecked(false);
                    thumbnailsselection.set(id, false);
                    checkedCountListerner.checkedCountChnaged(--mCheckedCount);
                } else {
                    cb.setChecked(true);
                    thumbnailsselection.set(id, true);
                    checkedCountListerner.checkedCountChnaged(++mCheckedCount);
                }

            }
        });
        holder.imageview.setImageDrawable(wallpaperImage.get(position));
        // Restores the checkbox from the stored flag, because a recycled row may still show the
        // state of the row it last held.
        holder.checkbox.setChecked(thumbnailsselection.get(position));
        holder.id = position;
        return convertView;
    }

    public static class ViewHolder {
        ImageView imageview;
        CheckBox checkbox;
        int id;
    }


    /**
     * Replaces the drawable in place; the selection flag and count are unchanged, and the position
     * must already exist in the list.
     */
    public void setImage(int mListPosition, BitmapDrawable bitmap) {
        wallpaperImage.set(mListPosition, bitmap);
        notifyDataSetChanged();
    }

    public void setCheckedCountListerner(MyPhotoList checkedCountListerner) {
        this.checkedCountListerner = checkedCountListerner;
    }

    public boolean isChecked(int index){
        return thumbnailsselection.get(index).booleanValue();
    }
}
