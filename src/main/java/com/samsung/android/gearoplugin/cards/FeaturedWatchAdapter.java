/*
 * Binds a list of watch-face promotions into cards that show an image, a name and a rating. Each
 * bind works out a cache path for the image. On a background thread it decodes the cached file if
 * one exists, and posts all view updates back to the main thread. If the file is missing, it
 * starts a download thread for early positions. The image view's tag and the shared
 * mUrlsInProgress set connect each bind with its download callback, so stale results are dropped
 * and a URL is never fetched twice at once.
 */
package com.samsung.android.gearoplugin.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.featured.FeaturedInterface;
import com.samsung.android.gearoplugin.activity.setting.items.LargeSizeTextView;
import com.samsung.android.gearoplugin.pm.GalaxyApps;
import com.samsung.android.gearoplugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.aidl.WatchFacePromotion;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FeaturedWatchAdapter extends RecyclerView.Adapter<FeaturedWatchAdapter.ViewHolder> {
    private static final String TAG = FeaturedWatchAdapter.class.getSimpleName();
    private static final String FEATURED_CARD_FOLDER_NAME = "featured_card";
    private static final String WATCH_FACE_FOLDER_NAME = "watch_face";
    /**
     * Downloads start only when position is at most this value, so positions 0 through 15 qualify
     * and later positions show no fetched image.
     */
    private final int FEATURED_COUNT = 15;
    /**
     * Number of distinct analytics events; insertSALog picks one from the position modulo this
     * count.
     */
    private final int FEATURED_SA_LOG_COUNT = 4;
    private List<WatchFacePromotion> mDataset;
    private LayoutInflater mLayoutInflater;
    private int mListSize;
    private FeaturedInterface.Presenter mFeaturedPresenter;
    /**
     * Holds icon URLs that have a download in flight. Bind threads add to it and download
     * callbacks remove from it, which is why it is wrapped as a synchronized set.
     */
    private Set<String> mUrlsInProgress =  Collections.synchronizedSet(new HashSet<String>());
    private Context mContext;
    private Handler mHandler;
    private LinearLayout.LayoutParams mParamsLeft;
    private LinearLayout.LayoutParams mParamsRight;
    public FeaturedWatchAdapter(ArrayList<WatchFacePromotion> appInfoPromotion,
                              FeaturedInterface.Presenter presenter, Context context) {
        mDataset = appInfoPromotion;
        mListSize = appInfoPromotion.size();
        mContext = context;
        // Handler on the context's main looper; every view change made from background work is
        // posted through it.
        mHandler = new Handler(mContext.getMainLooper());
        mFeaturedPresenter = presenter;
        mLayoutInflater = LayoutInflater.from(context);
        mUrlsInProgress.clear();
    }

    /**
     * Only swaps the list reference. No notify method is called, so RecyclerView shows the new
     * data only after the caller triggers one.
     */
    public void updateDataSet(ArrayList<WatchFacePromotion> watchFaceInfo) {
        Log.d(TAG, "updateDataSet");
        mDataset = watchFaceInfo;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = mLayoutInflater.inflate(R.layout.item_featured_watch, parent, false);
        mParamsLeft = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mParamsRight = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final WatchFacePromotion promotionItem = mDataset.get(position);
        // The tag records which icon URL this image view currently belongs to; ImageListener
        // compares against it before setting a downloaded bitmap.
        holder.watchFaceImage.setTag(promotionItem.getProductIconURL());
        // The device check picks the click behaviour: one listener carries the whole promotion,
        // the other carries only the host app ID.
        if (!CommonUtils.isSamsungDevice()) {
            Log.d(TAG, "Non samsung device");
            holder.itemView.setOnClickListener(new onItemOnClickListenerForNonSamsung(promotionItem, position));
        } else {
            String packageInfo = promotionItem.getHostAppID();
            holder.itemView.setOnClickListener(new onItemOnClickListener(packageInfo, position));
        }
        String productID = promotionItem.getProductID();
        final String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String gearModelName = PrefUtils.getPreferenceWithFilename(mContext,deviceID,"bnr_wearableinfoforsamsungapps","MODELNAME");
        // For model M and product P the path is filesDir/featured_card/M/watch_face/P. The model
        // name is read from a per-device preferences file keyed by the connected device ID.
        final String imageFileName =  mContext.getFilesDir().getAbsolutePath() + File.separator + FEATURED_CARD_FOLDER_NAME + File.separator + gearModelName + File.separator + WATCH_FACE_FOLDER_NAME + File.separator + productID;
        // Disk checks, decoding and download start all run inside this runnable, which goes to a
        // secondary thread when possible.
        bestEffortBackendrun(new Runnable() {
            @Override
            public void run() {
                boolean isImageSet = false;
                if (promotionItem.isFetchGearWatchFaceImagesFromCache(imageFileName)) {
                    try {
                        final Bitmap bitmap = HostManagerUtils.decodeSampledBitmapFromResource(imageFileName, R.dimen.featured_card_item_watch_image_size, R.dimen.featured_card_item_watch_image_size);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The holder may have been rebound to another item while decoding
                                // ran; in that case the bitmap is not applied.
                                if (holder.getAdapterPosition() != position) {
                                    return;
                                }
                                holder.watchFaceImage.setImageBitmap(bitmap);
                                // Frees the bitmap this holder showed before. The new bitmap is
                                // then kept so the next bind can free it in turn.
                                if(holder.bitmaPrefHolder != null && !holder.bitmaPrefHolder.isRecycled()) {
                                    holder.bitmaPrefHolder.recycle();
                                }
                                holder.bitmaPrefHolder = bitmap;
                            }
                        });
                    }catch (OutOfMemoryError e) {
                        Log.d(TAG, "OutOfMemoryError Exception Bitmap issue");
                    }

                    // This is set even when decoding threw OutOfMemoryError, so that case starts
                    // no download.
                    isImageSet = true;
                }
                // Name and rating are set on every bind, whether the image came from cache or not.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String productName = promotionItem.getProductName();
                        holder.name.setText(productName);
                        double tempValue;
                        try {
                             // The rate string is halved, so "9" shows as 4.5. Text that does not
                             // parse shows as 0.0.
                             tempValue = Double.parseDouble(promotionItem.getProductRate()) / 2;
                        } catch (java.lang.NumberFormatException e) {
                            tempValue = 0;
                            Log.d(TAG, "Format Error"+e);
                        }
                        holder.rate.setText(String.valueOf(tempValue));
                    }
                });
                // A cached file that the promotion check rejected still exists on disk, so that
                // case does not reach the download below.
                if(!isImageSet){
                    File imageFile = new File(imageFileName);
                    if (!imageFile.exists()) {
                        Log.w(TAG, "Image doesn't exist. So, re-try download");
                        if (position <= FEATURED_COUNT) {
                            // Skips an icon URL that is already being fetched. A URL leaves the
                            // set when its download finishes; until then, later binds do not
                            // retry it.
                            if (mUrlsInProgress.add(promotionItem.getProductIconURL())) {
                                // The listener holds the image view weakly and keys on the icon
                                // URL; the download runs on its own new thread.
                                ImageDownloadTask task = new ImageDownloadTask(0, promotionItem.getProductID(), promotionItem.getProductIconURL(), new ImageListener(holder.watchFaceImage, promotionItem.getProductIconURL()));
                                Thread thread = new Thread(task, "FeaturedWatch::download");
                                thread.start();
                            } else {
                                Log.d(TAG, "Image URL already exists");
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * If the secondary thread refuses the task, it is posted to the main thread, so file decoding
     * then runs on the UI thread.
     */
    private void bestEffortBackendrun(Runnable task) {
        boolean success = HostManagerApplication.runOnSecThread(task);
        if (!success) {
            Log.i(TAG, "Unable to run task : " + task + " so running on main thread!!");
            mHandler.post(task);
        }
    }

    /**
     * Carries the arguments for one presenter download call so it can run on a plain Thread; bind
     * always passes type 0.
     */
    class ImageDownloadTask implements Runnable {
        int mType;
        String mProductId;
        String mProductURL;
        FeaturedInterface.ImageListener mListener;

        ImageDownloadTask(int type, String productId, String productURL, FeaturedInterface.ImageListener listener){
            mType = type;
            mProductId = productId;
            mProductURL = productURL;
            mListener = listener;
        }

        public void run() {
            mFeaturedPresenter.downloadImage(mType, mProductId, mProductURL, mListener);
        }

    }


    /**
     * Holds the ImageView weakly, so a pending download does not keep a recycled or detached view
     * alive. If the view is gone or now shows another icon, the result is dropped.
     */
    class ImageListener implements FeaturedInterface.ImageListener {
        WeakReference<ImageView> mImageView;
        WeakReference<String> mProductUrl;

        ImageListener(ImageView iv, String prUrl) {
            mImageView = new WeakReference<>(iv);
            mProductUrl = new WeakReference<>(prUrl);
        }

        public void onFinished(Bitmap bitmap, String url) {
            if (mImageView.get() != null && bitmap != null && url.equals(mImageView.get().getTag())) {
                mImageView.get().setImageBitmap(bitmap);
            }
            mUrlsInProgress.remove(url);
        }
    }


    /**
     * Spreads the width left over after 3.5 items across 3 gaps. With a 1080 px screen, a left
     * margin of 40 and an item width of 240: 1080 - 40 - 840 = 200, and 200 / 3 = 66 after integer
     * division.
     */
    private int getMarginRight(Context context, int listMarginLeft) {
        // media items per screen as 3.5
        double featuredWatchShowingCount = 3.5;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        disp.getRealMetrics(displayMetrics);
        int deviceWidth = displayMetrics.widthPixels;
        int itemWidth = (int)context.getResources().getDimension(R.dimen.featured_card_item_watch_text_length);

        int itemBetweenMargin = deviceWidth - listMarginLeft - (int)(itemWidth * featuredWatchShowingCount);
        return (itemBetweenMargin / (int) featuredWatchShowingCount );
    }


    /**
     * Positions cycle through four events; for example, positions 1, 5 and 9 all log the second
     * one.
     */
    private void insertSALog(int position) {
        switch(position % FEATURED_SA_LOG_COUNT) {
            case 0:
                SALogUtil.insertSALog("101", 1011L, "INFO_Watch_1");
                break;
            case 1:
                SALogUtil.insertSALog("101", 1012L, "INFO_Watch_2");
                break;
            case 2:
                SALogUtil.insertSALog("101", 1013L, "INFO_Watch_3");
                break;
            case 3:
                SALogUtil.insertSALog("101", 1040L, "INFO_Watch_4");
                break;

        }
    }
    /**
     * Counts the tap toward the app-rating prompt, logs it by position and opens the store helper
     * with a URI prefix and the host app ID.
     */
    private class onItemOnClickListener implements View.OnClickListener {

        private String mPackageInfo;
        private int mPosition;

        public onItemOnClickListener(String packageInfo, int position) {
            mPackageInfo = packageInfo;
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            AppRatingSettings.addCount(mContext, 1, false);
            insertSALog(mPosition);
            GalaxyApps g = new GalaxyApps(mContext, 13,
                    "samsungapps://ProductDetail/", mPackageInfo,
                    "watchface_item");
        }
    }
    /**
     * Same counting and logging, but the store helper gets a null prefix plus both the host app ID
     * and the product ID.
     */
    private class onItemOnClickListenerForNonSamsung implements View.OnClickListener {

        private WatchFacePromotion mWatchFacePromotion;
        private int mPosition;
        public onItemOnClickListenerForNonSamsung(WatchFacePromotion watchFacePromotion, int position) {
            mWatchFacePromotion = watchFacePromotion;
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            AppRatingSettings.addCount(mContext, 1, false);
            insertSALog(mPosition);
            GalaxyApps g = new GalaxyApps(mContext, 13,
                    null, mWatchFacePromotion.getHostAppID(),
                    mWatchFacePromotion.getProductID(), "watchface");
        }
    }


    @Override
    public long getItemId(int position) {
        // The ID is just the position, so it changes whenever items move in the list.
        return position;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * The holder registers itself as the item's click listener, but every bind replaces that with
     * one of the listeners above.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView watchFaceImage;
        private TextView name;
        private TextView rate;

        /**
         * Last bitmap decoded from cache for this holder; kept only so it can be recycled when a
         * newer one replaces it.
         */
        private Bitmap bitmaPrefHolder;

        public ViewHolder(View itemView) {
            super(itemView);
            watchFaceImage = (ImageView) itemView.findViewById(R.id.item_featured_watch_imageview);
            name = (LargeSizeTextView) itemView.findViewById(R.id.item_featured_watch_textview);
            name.setGravity(Gravity.CENTER);
            rate = (LargeSizeTextView) itemView.findViewById(R.id.item_featured_rate_textview);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
        }
    }
}
