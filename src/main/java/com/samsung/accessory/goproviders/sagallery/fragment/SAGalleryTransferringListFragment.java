/*
 * Shows the images in the current send, taken from the transfer service held by the hosting
 * SAGalleryTransferSendActivity, and opens an info dialog for a tapped image. The list comes from
 * the saved bundle when the fragment is re-created, or otherwise from the service. It is handed to
 * a single adapter built in onCreate and refreshed from the service on every resume or
 * onUpdatedImageList call. The host is cast to SAGalleryTransferSendActivity without a check, so
 * it must be that type.
 */
package com.samsung.accessory.goproviders.sagallery.fragment;

import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.sagallery.SAGalleryTransferSendActivity;
import com.samsung.accessory.goproviders.sagallery.data.SAGalleryLocalImage;
import com.samsung.accessory.goproviders.sagallery.data.SAGalleryTransferringImageDataAdapter;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryTransferDailogUtility;

import java.util.ArrayList;
import java.util.List;

public class SAGalleryTransferringListFragment extends ListFragment {
    private static final String TAG = "SAGalleryTransferringListFragment";
    private SAGalleryTransferringImageDataAdapter mImageDataAdapter;
    private List<SAGalleryLocalImage> mImages;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");
        mContext = getActivity();
        // Starts empty so the adapter still has a list when there is neither saved state nor a
        // service.
        mImages = new ArrayList<SAGalleryLocalImage>();

        if (savedInstanceState != null) {
            Log.d(TAG, "onCreate savedinstancestate");
            mImages = savedInstanceState.getParcelableArrayList("sending_images_list");
        } else if (getActivity() != null && ((SAGalleryTransferSendActivity) getActivity())
                .getFTServie() != null) {
            mImages = ((SAGalleryTransferSendActivity) getActivity())
                    .getFTServie().getImagesList();
        }

        mImageDataAdapter = new SAGalleryTransferringImageDataAdapter(
                mContext, R.layout.gallery_transfer_image_list_item, mImages);
        setListAdapter(mImageDataAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast holds only while mImages is an ArrayList. The key must match the one read in
        // onCreate.
        outState.putParcelableArrayList("sending_images_list", (ArrayList<SAGalleryLocalImage>) mImages);
    }

    /**
     * Keeps the current list when no service is reachable, then passes it to the adapter and
     * redraws.
     */
    public void onUpdatedImageList() {
        if (getActivity() != null && ((SAGalleryTransferSendActivity) getActivity())
                .getFTServie() != null) {
            mImages = ((SAGalleryTransferSendActivity) getActivity())
                    .getFTServie().getImagesList();
        }
        mImageDataAdapter.updateImages(mImages);
        mImageDataAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");

        getListView().setOnItemClickListener(mItemClickListener);

        // Update the actionbar title.
        ((SAGalleryTransferSendActivity) getActivity()).showFileListTitle();
    }

    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        onUpdatedImageList();
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            SAGalleryLocalImage data = (SAGalleryLocalImage) adapterView.getAdapter().getItem(position);
            if (data != null) {
                // Takes the text after the last dot as the format, so "photo.jpg" gives "jpg",
                // shown as "JPG". With no dot, lastIndexOf returns -1, the start index becomes 0
                // and the whole title is used.
                String fileFormat = data.title.substring(data.title.lastIndexOf(".")+1, data.title.length());
                SAGalleryTransferDailogUtility.getInstance().showImageInfoDialog(getActivity(), data.title, fileFormat.toUpperCase(), data.size);
            }
        }
    };
}
