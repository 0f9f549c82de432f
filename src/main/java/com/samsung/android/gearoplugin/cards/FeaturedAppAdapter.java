/*
 * Binds a list of promoted watch apps into RecyclerView rows, each with an icon, a name and a
 * rating. For each bind, the row is tagged with its item and gets a click listener that depends on
 * whether the phone is a Samsung device. Icon loading and text updates then run as one task on a
 * secondary thread, or on the main thread if that cannot start. Results are posted back through a
 * main-looper Handler and dropped if the row has since been rebound. Missing icons near the top of
 * the list are downloaded through the presenter on their own threads, with at most one download in
 * flight per icon URL.
 */
package com.samsung.android.gearoplugin.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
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
import com.samsung.android.gearoplugin.pm.webstore.MobileWebStoreConfig;
import com.samsung.android.gearoplugin.pm.webstore.MobileWebStoreUtils;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.aidl.AppInfoPromotion;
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

public class FeaturedAppAdapter extends RecyclerView.Adapter<FeaturedAppAdapter.ViewHolder> {

    /**
     * Downloads are started only when position <= 15, so rows 0 through 15 (sixteen rows) can
     * trigger one; later rows only show icons already cached on disk.
     */
    private final int FEATURED_COUNT = 15;
    /**
     * Click analytics cycle through four events by position modulo this value, for example
     * position 5 gives 5 % 4 = 1, the second event.
     */
    private final int FEATURED_SA_LOG_COUNT = 4;
    private List<AppInfoPromotion> mDataset;
    private Context mContext;
    private static final String APPS_FOLDER_NAME = "apps";
    private static final String TAG = FeaturedAppAdapter.class.getSimpleName();
    private static final String FEATURED_CARD_FOLDER_NAME = "featured_card";
    /**
     * Synchronized because entries are added from the bind task's thread and removed from
     * whichever thread the presenter calls onFinished on.
     */
    private Set<String> mUrlsInProgress = Collections.synchronizedSet(new HashSet<String>());
    private FeaturedInterface.Presenter mFeaturedPresenter;
    private Handler mHandler;
    private LayoutInflater mLayoutInflater;
    private LinearLayout.LayoutParams mParamsLeft;
    private LinearLayout.LayoutParams mParamsRight;
    /**
     * Taken from the list passed to the constructor only; updateDataSet does not change it, and
     * getItemCount reads mDataset directly.
     */
    private int mListSize = 0;


    /**
     * Carries the arguments for one presenter download so that it can run on its own thread;
     * onBindViewHolder always passes type 1.
     */
    class ImageDownloadTask implements Runnable {
        int mType = 0;
        String mProductId = null;
        String mProductURL = null;
        FeaturedInterface.ImageListener mListener = null;

        ImageDownloadTask(int type, String productId, String productURL, FeaturedInterface.ImageListener listener) {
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
     * bitmaPrefHolder keeps the bitmap last decoded from the cache for this row, so that it can be
     * recycled when a newer one replaces it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView appImage;
        private TextView name;
        private TextView rate;
        private Bitmap bitmaPrefHolder;


        public ViewHolder(View itemView) {
            super(itemView);

            appImage = (ImageView) itemView.findViewById(R.id.item_featured_app_imageview);
            // Both text views are cast to LargeSizeTextView, so the item layout must declare them
            // with that type or construction throws ClassCastException.
            name = (LargeSizeTextView) itemView.findViewById(R.id.item_featured_app_textview);
            rate = (LargeSizeTextView) itemView.findViewById(R.id.item_featured_rate_textview);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
        }
    }

    /**
     * The list must be non-null because its size is read at once. The Handler uses the context's
     * main looper, so every runnable posted through it touches views on the UI thread.
     */
    public FeaturedAppAdapter(ArrayList<AppInfoPromotion> appInfoPromotion
            , FeaturedInterface.Presenter presenter
            , Context context) {
        mDataset = appInfoPromotion;
        mListSize = mDataset.size();
        mContext = context;
        mHandler = new Handler(mContext.getMainLooper());
        mFeaturedPresenter = presenter;
        mLayoutInflater = LayoutInflater.from(mContext);
        mUrlsInProgress.clear();
    }

    /**
     * Only swaps the list reference and does not notify the RecyclerView, so rows change only once
     * observers are notified elsewhere.
     */
    public void updateDataSet(ArrayList<AppInfoPromotion> appInfo){
        Log.d(TAG, "updateDataSet");
        mDataset = appInfo;
    }


    class ImageListener implements FeaturedInterface.ImageListener {
        /**
         * The ImageView is held weakly so that a pending download does not keep the view alive. If
         * the view has been collected or now shows another icon, the bitmap is dropped.
         */
        WeakReference<ImageView> mImageView = null;
        WeakReference<String> mProductUrl = null;

        ImageListener(ImageView iv, String prUrl) {
            mImageView = new WeakReference<ImageView>(iv);
            mProductUrl = new WeakReference<String>(prUrl);
        }

        /**
         * The bitmap is applied only if the view's tag still equals this URL, which
         * onBindViewHolder sets. The URL leaves the in-progress set even when the bitmap is null,
         * so a later bind can try the download again.
         */
        public void onFinished(Bitmap bitmap, String url) {
            if (mImageView.get() != null && bitmap != null && url.equals(mImageView.get().getTag())) {
                mImageView.get().setImageBitmap(bitmap);
            }
            mUrlsInProgress.remove(url);
        }
    }

    @Override
    public FeaturedAppAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout parameters.
        View v = mLayoutInflater.inflate(R.layout.item_featured_app, parent, false);
        mParamsLeft = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mParamsRight = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final AppInfoPromotion promotionItem = mDataset.get(position);
        // The tag is the item's identity token: each posted runnable compares it by reference and
        // returns early if the holder was rebound to another item in the meantime.
        holder.itemView.setTag(promotionItem);
        // The icon URL tag lets a finished download check that this ImageView still shows the same
        // app.
        holder.appImage.setTag(promotionItem.getProductIconURL());

        // Non-Samsung phones get a listener that opens the web store; Samsung phones get one that
        // opens the product page by watch app id.
        if(!CommonUtils.isSamsungDevice()){

            Log.d(TAG, "Non samsung device");

            holder.itemView.setOnClickListener(new onItemOnClickListenerForNonSamsung(promotionItem,position));

        }else{
            String packageInfo = promotionItem.getWatchAppID();
            holder.itemView.setOnClickListener(new onItemOnClickListener(packageInfo,position));
        }

        // Each bind queues a task that reads preferences, builds a file path and may decode a
        // bitmap, so it is kept off the main thread when a secondary thread is available.
        bestEffortBackendrun(new Runnable() {
            @Override
            public void run() {
                boolean isImageSet = false;
                String productID = promotionItem.getProductID();
                String deviceID = WearableDeviceFactory.getInstance().
                        getConnectedDeviceIdByType("Gear");
                String gearModelName = PrefUtils.getPreferenceWithFilename(mContext,
                        deviceID, "bnr_wearableinfoforsamsungapps", "MODELNAME");
                // The cache path is files dir/featured_card/<model>/apps/<productID>, for example
                // model "M" and product "123" give .../featured_card/M/apps/123.
                String imageFileName = mContext.getFilesDir().getAbsolutePath()
                        + File.separator + FEATURED_CARD_FOLDER_NAME + File.separator
                        + gearModelName + File.separator + APPS_FOLDER_NAME
                        + File.separator + productID;

                // The cached file is decoded only when the item's check on this path returns true;
                // otherwise isImageSet stays false and the download branch below is considered.
                if (promotionItem.isFetchGearAppsForYouImagesFromCache(imageFileName)) {
            /*Added below try catch block to continue with application state
             * when low memory detected during image decoding*/

                    try {
                        final Bitmap bitmap = HostManagerUtils.decodeSampledBitmapFromResource(imageFileName,
                                R.dimen.featured_card_item_app_image_size, R.dimen.featured_card_item_app_image_size);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (holder.itemView.getTag() != promotionItem) {
                                    return;
                                }
                                holder.appImage.setImageBitmap(bitmap);
                                // The previous bitmap is recycled only after the new one is set,
                                // so the ImageView never draws a recycled bitmap.
                                if (holder.bitmaPrefHolder != null && !holder.bitmaPrefHolder.isRecycled()) {
                                    holder.bitmaPrefHolder.recycle();
                                }
                                holder.bitmaPrefHolder = bitmap;
                            }
                        });
                    } catch (OutOfMemoryError e) {
                        Log.d(TAG, "OutOfMemoryError Exception Bitmap issue");
                    }
                    // This is set even after an OutOfMemoryError, so a failed decode does not lead
                    // to a download attempt in the same bind.
                    isImageSet = true;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (holder.itemView.getTag() != promotionItem) {
                            return;
                        }
                        String productName = promotionItem.getProductName();
                        holder.name.setText(productName);
                        double tempValue = 0.0;

                        try {
                            // The stored rate is halved before display, so "8" shows as 4.0; text
                            // that does not parse leaves 0.0.
                            tempValue = Double.parseDouble(promotionItem.getProductRate());
                            tempValue = tempValue / 2;
                        } catch (NumberFormatException e) {
                            Log.d(TAG, "Format Error" + e);
                        }
                        holder.rate.setText(String.valueOf(tempValue));
                    }
                });



                File imageFile = new File(imageFileName);
                // A download is attempted only when nothing was taken from the cache and no file
                // exists at the path.
                if ((!isImageSet) && (!imageFile.exists())) {
                    Log.w(TAG, "Image doesn't exist. So, re-try download, imageFileName" + imageFileName);

                    if (position <= FEATURED_COUNT) {

                        Log.d(TAG, "promotionItem.getProductIconURL()" + promotionItem.getProductIconURL());
                        // Keeps one download per icon URL across binds. An entry is removed
                        // when onFinished is called for that URL. Until then, later binds of the
                        // same URL skip the download.
                        if (mUrlsInProgress.add(promotionItem.getProductIconURL())) {
                            ImageDownloadTask task = new ImageDownloadTask(1, promotionItem.getProductID(), promotionItem.getProductIconURL(), new ImageListener(holder.appImage, promotionItem.getProductIconURL()));
                            new Thread(task, "FeaturedApp::download").start();
                        } else {
                            Log.d(TAG, "Image URL already exists");
                        }
                    }
                }
            }
        });

    }

    /**
     * runOnSecThread reporting false makes the task run on the main thread instead, so the decode
     * and file checks then happen there.
     */
    private void bestEffortBackendrun(Runnable task){
        boolean success = HostManagerApplication.runOnSecThread(task);
        if(!success){
            Log.i(TAG,"Unable to run task : " + task + " so running on main thread!!");
            mHandler.post(task);
        }
    }

    /**
     * Handles clicks on Samsung devices: counts the action for app rating, logs the position
     * event, then creates a GalaxyApps request with a product-detail deep link for the watch app
     * id.
     */
    private class onItemOnClickListener implements View.OnClickListener{

        private String mPackageInfo;
        private int mPosition;

        public onItemOnClickListener(String packageInfo, int position) {
            mPackageInfo = packageInfo;
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            AppRatingSettings.addCount(mContext, 1,false);
            insertSALog(mPosition);

            GalaxyApps app = new GalaxyApps(mContext,
                    13,
                    "samsungapps://ProductDetail/",
                    mPackageInfo, "appsforyou_item");
        }
    }

    /**
     * Handles clicks on other phones: after the same counting and logging, it builds a web store
     * config from the watch app and product ids and opens it.
     */
    private class onItemOnClickListenerForNonSamsung implements View.OnClickListener{

        private AppInfoPromotion mAppPromotion;
        private int mPosition;

        public onItemOnClickListenerForNonSamsung(AppInfoPromotion appInfoPromotion,int position){
            mAppPromotion = appInfoPromotion;
            mPosition = position;
        }

        @Override
        public void onClick(View v) {

            AppRatingSettings.addCount(mContext, 1,false);
            insertSALog(mPosition);

            String appID = mAppPromotion.getWatchAppID();
            String productID = mAppPromotion.getProductID();
            String APP_FORYOU_ITEM = "appsforyou";

            MobileWebStoreConfig config =
                    new MobileWebStoreConfig(mContext,appID, productID, APP_FORYOU_ITEM);
            MobileWebStoreUtils.openWebStoreForNonSamsung(mContext, config);
        }
    }

    /**
     * Splits the width left over after 4.5 items across four gaps, since (int)4.5 is 4. Example:
     * width 1080, left margin 40 and item width 200 give 1080 - 40 - 900 = 140, then 140 / 4 = 35.
     */
    private int getMarginRight(Context context, int listMarginLeft){
        double featuredAppShowingCount = 4.5;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        disp.getRealMetrics(displayMetrics);
        int deviceWidth = displayMetrics.widthPixels;
        int itemWidth =(int)context.getResources()
                .getDimension(R.dimen.featured_card_item_app_text_length);

        int itemBetweenMargin =
                deviceWidth - listMarginLeft - ((int)(itemWidth * featuredAppShowingCount));
        return itemBetweenMargin/((int)featuredAppShowingCount);
    }

    /**
     * Positions 0, 4, 8... log event 1016; 1, 5... log 1017; 2, 6... log 1018; 3, 7... log 1043.
     */
    private void insertSALog(int position){

        switch(position%FEATURED_SA_LOG_COUNT){

            case 0:
                SALogUtil.insertSALog("101",
                        1016L,
                        "INFO_App_1");
                break;

            case 1:
                SALogUtil.insertSALog("101",
                        1017L,
                        "INFO_App_2");
                break;
            case 2:

                SALogUtil.insertSALog("101",
                        1018L,
                        "INFO_App_3");

                break;
            case 3:

                SALogUtil.insertSALog("101",
                        1043L,
                        "INFO_App_4");

                break;
        }
    }
        @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // Reads the current list, so the count follows updateDataSet rather than mListSize.
        return mDataset.size();
    }

}
