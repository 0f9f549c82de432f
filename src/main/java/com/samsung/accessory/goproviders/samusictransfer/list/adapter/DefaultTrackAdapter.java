/*
 * Concrete track adapter whose every row uses the checkable list item layout; its Builder pins the
 * generic builder type so setter calls chain and build() returns this adapter, whose constructors
 * read the configured columns.
 */
package com.samsung.accessory.goproviders.samusictransfer.list.adapter;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.accessory.goproviders.R;

public class DefaultTrackAdapter extends TrackAdapter {
    
    /**
     * Private, so instances come only from Builder.build().
     */
    private DefaultTrackAdapter(AbsBuilder<?> builder) {
        super(builder);
    }
    
    @Override
    protected ListCursorAdapter.ViewHolder onCreateViewHolder(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mFragment.getActivity());
        int layout = R.layout.music_transfer_list_item_check;
        View view = inflater.inflate(layout, parent, false);
        // ViewHolder here resolves to TrackAdapter's inner holder, so each row also wires up its
        // play icon.
        return new ViewHolder(this, cursor, view);
    }
    
    /**
     * Builder
     */
    public static class Builder extends AbsBuilder<Builder> {
        
        public Builder(Fragment fragment) {
            super(fragment);
        }
        
        @Override
        protected Builder self() {
            return this;
        }
        
        /**
         * @return {@link DefaultTrackAdapter}
         */
        @Override
        public DefaultTrackAdapter build() {
            return new DefaultTrackAdapter(this);
        }
    }
}
