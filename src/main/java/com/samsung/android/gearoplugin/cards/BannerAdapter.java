/*
 * Supplies the pages of an endlessly scrolling banner pager, mapping every page position onto one
 * of five banner slots by remainder. In error mode, each page shows an error image whose tap
 * reloads the parent BannerCard if the network is up. Otherwise each page decodes the slot's image
 * file. On tap, it reads that slot's stored banner settings and opens a product list, a web link
 * or a product detail page. The click handler reads slot data from preference files named by slot
 * number, so those files and the image array must use the same slot indices.
 */
package com.samsung.android.gearoplugin.cards;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.pm.GalaxyApps;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.SALogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BannerAdapter extends PagerAdapter {
    private static final String TAG = BannerAdapter.class.getSimpleName();
    private static final String SAMSUNG_RENEWAL_OPEN_PRODUCT_DETAIL = "samsungapps://GearProductDetail/";
    private static final String BANNER_CARD_PREF_NAME_REAL = "banner_card_pref_real";
    private static final String BANNER_CARD_PREF_KEY_TYPE = "banner_type";
    private static final String BANNER_CARD_PREF_KEY_PRODUCT_ID = "banner_product_id";
    private static final String BANNER_CARD_PREF_KEY_GUID = "banner_guid";
    private static final String SAMSUNG_RENEWAL_OPEN_PRODUCT_SET_LIST = "samsungapps://GearProductSetList/";
    private static final String BANNER_CARD_PREF_KEY_LINK_URL = "banner_link_url";
    private static final String BANNER_CARD_TYPE_LIST = "1";
    private static final String BANNER_CARD_TYPE_LINK = "2";
    /**
     * Number of distinct banner slots; positions are reduced modulo this, so mImages needs at
     * least this many entries or decoding a page throws an index error.
     */
    private final int MAX_BANNER_COUNT = 5;
    /**
     * Chosen at construction and applied to every page: true shows the retry error image instead
     * of banners.
     */
    boolean mIsError = false;
    BannerCard mBannerCard;
    Context mContext;
    File[] mImages;

    BannerAdapter(Context context, BannerCard parent, File[] images, boolean isError) {
        mContext = context;
        mImages = images;
        mIsError = isError;
        mBannerCard = parent;
    }

    /**
     * Delegates to the PagerAdapter default, which reports every page as unchanged, so existing
     * pages are not recreated when data changes are notified.
     */
    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        // Endless paging; positions wrap around MAX_BANNER_COUNT banners.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View holder = null;
        // For example, position 7 gives slot 2 and position 12 also gives slot 2, so pages five
        // apart show the same banner.
        final int realPos = position % MAX_BANNER_COUNT;
        if (mIsError) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflater == null) {
                Log.e(TAG, "layoutInflater is null. so return.");
                // Returns null without adding any view to the container for this position.
                return null;
            }
            holder = layoutInflater.inflate(R.layout.item_banner_error_image, container, false);
            if (holder == null) {
                Log.e(TAG, "error image layout is null. so return.");
                return null;
            }
            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the error page retries only with a network connection; offline it
                    // shows a short message and leaves the error page in place.
                    if (HostManagerUtils.isConnectNetwork(mContext)) {
                        mBannerCard.loadData();
                    } else {
                        Toast.makeText(mContext, R.string.banner_card_error_msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            ImageView imageView = holder.findViewById(R.id.errImageView);
            imageView.setImageResource(R.drawable.gm_info_banner_ic_error);
        } else {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflater == null) {
                Log.e(TAG, "layoutInflater is null. so return.");
                return null;
            }
            holder = layoutInflater.inflate(R.layout.item_banner_image, container, false);
            if (holder == null) {
                Log.e(TAG, "banner image layout is null. so return.");
                return null;
            }

            ImageView imageView = holder.findViewById(R.id.bannerImageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            FileInputStream fis = null;
            try {
                // A missing file is only logged, leaving the image view empty; the finally block
                // closes the stream whether decoding succeeded or not.
                fis = new FileInputStream(mImages[realPos]);
                Bitmap b = BitmapFactory.decodeStream(fis);
                imageView.setImageBitmap(b);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mContext == null) {
                        Log.e(TAG, "context is null");
                        return;
                    } else {
                        SALogUtil.insertSALog("101", 1049L, "INFO_Banner");
                        // Each slot has its own preference file, named by appending the slot
                        // number, so slot 3 reads banner_card_pref_real3; a missing type defaults
                        // to the list type.
                        String bannerType = HostManagerUtils.getPrefString(mContext, BANNER_CARD_PREF_NAME_REAL + realPos, BANNER_CARD_PREF_KEY_TYPE, BANNER_CARD_TYPE_LIST);
                        String bannerProductID = HostManagerUtils.getPrefString(mContext,BANNER_CARD_PREF_NAME_REAL + realPos,BANNER_CARD_PREF_KEY_PRODUCT_ID,null);
                        String bannerGuid = HostManagerUtils.getPrefString(mContext,BANNER_CARD_PREF_NAME_REAL + realPos,BANNER_CARD_PREF_KEY_GUID,null);
                        String bannerLinkUrl = HostManagerUtils.getPrefString(mContext,BANNER_CARD_PREF_NAME_REAL + realPos,BANNER_CARD_PREF_KEY_LINK_URL,null);

                        if(BANNER_CARD_TYPE_LIST.equals(bannerType)){
                            // The list type hands the product set list scheme and the stored
                            // product id to GalaxyApps; the created object is not kept.
                            GalaxyApps galaxyApps = new GalaxyApps(mContext, SAMSUNG_RENEWAL_OPEN_PRODUCT_SET_LIST, bannerProductID);
                        } else if(BANNER_CARD_TYPE_LINK.equals(bannerType)){
                            // A link banner without a stored URL shows the error message instead
                            // of starting a view intent.
                            if(bannerLinkUrl ==null){
                                Log.e(TAG, "bannerLinkUrl is null");
                                Toast.makeText(mContext, R.string.banner_card_error_msg, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerLinkUrl));
                            // NEW_TASK is needed when the context is not an Activity, and together
                            // with MULTIPLE_TASK it opens the link in a new task even if a
                            // matching one exists.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            mContext.startActivity(intent);
                        } else {
                            // Any type other than 1 or 2 falls back to the product detail scheme
                            // with the stored guid.
                            GalaxyApps galaxyApps = new GalaxyApps(mContext, SAMSUNG_RENEWAL_OPEN_PRODUCT_DETAIL, bannerGuid);
                        }
                    }
                }
            });
        }
        container.addView(holder);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem added, using the view returned there as the
        // key.
        container.removeView((LinearLayout) object);
    }
}
