/*
 * Lets the user pick a background from a grid of bundled wallpaper images and keeps the choice in
 * the shared DisplaySetting. onStart builds the adapter over one of two image sets, chosen by the
 * paired device's Bluetooth name, and registers a main-thread handler for pushed updates. The
 * chosen style is the grid position as a string. A tap sends that string through settingSync,
 * stores it in DisplaySetting and redraws the grid, where getView highlights the cell whose
 * position equals the parsed value. Pushed updates reload DisplaySetting and scroll to the stored
 * position. A missing DisplaySetting or a matching close-category message finishes the activity.
 */
package com.samsung.android.gearoplugin.activity.fullsetting.displaysetting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.fullsetting.common.GearSettingFragment;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.aidl.DisplaySetting;

public class HMBackgroundStyleFragment extends GearSettingFragment {
    private static final String TAG = HMBackgroundStyleFragment.class.getSimpleName();
    private View mRootView;

    private DisplaySetting mDisplaySetting = null;

    private GridView mGridView;
    private HMBackgroundStyleAdapter mHMBackgroundStyleAdapter;
    /**
     * Legacy set of eight images; its index order fixes the style values 0 to 7 that are sent and
     * stored.
     */
    private int[] ImageResource = {
            R.drawable.wallpaper_01, R.drawable.wallpaper_02, R.drawable.wallpaper_03,
            R.drawable.wallpaper_04, R.drawable.wallpaper_05, R.drawable.wallpaper_06,
            R.drawable.wallpaper_07, R.drawable.wallpaper_08
    };
    /**
     * Set of eleven images used for any device not matched as legacy; positions 0 to 10 become the
     * style values.
     */
    private int[] newImageResource = {
            R.drawable.pop_wallpaper_01, R.drawable.pop_wallpaper_02, R.drawable.pop_wallpaper_03,
            R.drawable.pop_wallpaper_04, R.drawable.pop_wallpaper_05, R.drawable.pop_wallpaper_06,
            R.drawable.pop_wallpaper_07, R.drawable.pop_wallpaper_08, R.drawable.pop_wallpaper_09,
            R.drawable.pop_wallpaper_10, R.drawable.pop_wallpaper_11
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container
            , @Nullable Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.background_style, container, false);
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        mGridView = (GridView) getActivity().findViewById(R.id.background_style_gridview);
        // The adapter indexes this array directly, so a grid position is both the image shown and
        // the style value that is sent.
        mHMBackgroundStyleAdapter = new HMBackgroundStyleAdapter(getActivity(), R.layout.background_style_item
                , isSupportedLegacyImage(getActivity()) ? ImageResource : newImageResource);
        mGridView.setAdapter(mHMBackgroundStyleAdapter);
        // Item clicks send the position as the style value. The per-cell click listener set in
        // getView does the same and also logs the choice.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                HostManagerInterface.getInstance().settingSync(11, "backgroundStyle", "displaySetting"
                        , String.valueOf(position));
                mDisplaySetting.setBackgroundStyle(String.valueOf(position));
                mHMBackgroundStyleAdapter.notifyDataSetChanged();
            }
        });

        if (mActionBarHelper != null) {
            mActionBarHelper.setActionBarTitle(getString(R.string.background_style_title));
        }

        getActivity().setTitle(getString(R.string.background_style_title));
        addSettingHandler();
    }

    // older watch models use the legacy wallpaper set
    private boolean isSupportedLegacyImage(Context context) {
        // Needs an exact match against five fixed names. Any other name, including null, returns
        // false and selects newImageResource.
        boolean result = false;
        String btName = HostManagerUtils.getBTName(context);
        if ("Gear S2".equals(btName) || "Gear C".equals(btName) || "Gear S3".equals(btName)
                || "Gear S4".equals(btName) || "Galaxy Watch".equals(btName)) {
            result = true;
        }
        Log.d(TAG, "isSupportedLegacyImage() - result : " + result);
        return result;
    }

    private void addSettingHandler() {
        mSettingHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case MSG_SETTING_UPDATED:
                        FROM_WHERE = 1;
                        updateSettingValue();
                        FROM_WHERE = 0;
                        break;

                    case MSG_CLOSE_CATEGORY:
                        // Only the "all" and "display" categories close this screen; null or any
                        // other value is ignored.
                        mCategory = msg.getData().getString("result");
                        if (mCategory != null && (mCategory.equals("all")
                                || mCategory.equals("display")) && getActivity() != null) {
                            getActivity().finish();
                        }
                        break;

                    case MSG_DURING_CALL:
                        showDuringCallToast();
                        break;
                }
            }

        };

        HostManagerInterface.getInstance().setSettingHandler(mSettingHandler);
    }

    @Override
    protected void updateSettingValue() {
        mDisplaySetting = HostManagerInterface.getInstance().getDisplaySetting();

        if (mDisplaySetting != null && getActivity() != null) {
            updateUI();
        } else {
            // With no DisplaySetting there is nothing to show, so the screen closes; with no
            // activity attached nothing happens.
            if (mDisplaySetting == null && getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    protected void updateUI() {
        android.util.Log.d(TAG, "updateUI()");
        // A null style leaves the grid as it is. Any other value must be a decimal integer,
        // because parseInt throws NumberFormatException on other text.
        if (mDisplaySetting.getBackgroundStyle() != null) {
            // setSelection only scrolls to the cell. getView draws the highlight after
            // notifyDataSetChanged.
            mGridView.setSelection(Integer.parseInt(mDisplaySetting.getBackgroundStyle()));
            mHMBackgroundStyleAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void closeScreen() {
        SALogUtil.insertSALog("225", 1000L, "Up button");
        getActivity().finish();
    }

    /**
     * Adapter over an array of drawable IDs. Each position is both the item ID and the style
     * value, and getView finds the selected cell by checking mDisplaySetting on every bind.
     */
    class HMBackgroundStyleAdapter extends BaseAdapter {
        Context mContext;
        int layout;
        LayoutInflater inf;
        int[] img;
        /**
         * Holds the cell bound most recently; each getView call reassigns it, so it is only valid
         * during that call.
         */
        ViewHolder mView;

        public HMBackgroundStyleAdapter(Context context, int layout, int[] img) {
            this.mContext = context;
            this.layout = layout;
            this.img = img;
            inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return img.length;
        }

        @Override
        public Object getItem(int position) {
            return img[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // New cells get a ViewHolder stored as the view's tag, and recycled cells reuse it,
            // which saves three findViewById calls per bind.
            if (convertView == null) {
                convertView = inf.inflate(R.layout.background_style_item, null);
                mView = new ViewHolder();
                mView.layout = (FrameLayout) convertView.findViewById(R.id.background_style_item_layout);
                mView.container = (RelativeLayout) convertView.findViewById(R.id.background_style_container);
                mView.image = (ImageView) convertView.findViewById(R.id.background_style_image);

                convertView.setTag(mView);
            } else {
                mView = (ViewHolder) convertView.getTag();
            }

            // Each bind decodes the resource again and builds a brightened copy, so a new bitmap
            // is made every time a cell is shown.
            Bitmap changeImage = changeBitmapContrastBrightness(BitmapFactory.decodeResource(getResources(), img[position]), 20.0f);
            mView.image.setImageBitmap(changeImage);

            // The listener is reset on every bind because a recycled cell can show a different
            // position.
            mView.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HostManagerInterface.getInstance().settingSync(11, "backgroundStyle", "displaySetting"
                            , String.valueOf(position));
                    if (mDisplaySetting != null) {
                        mDisplaySetting.setBackgroundStyle(String.valueOf(position));
                    }
                    // The logged position is one-based, so the first wallpaper is reported as 1.
                    SALogUtil.insertSALog("225", 2154L, "Background style_Detail", String.valueOf(position + 1));
                    notifyDataSetChanged();
                }
            });

            // A cell is highlighted only when the stored style parses to its position; for
            // example, stored "3" marks the fourth cell. Every other cell is reset to transparent,
            // so a recycled view loses an old highlight.
            if (mDisplaySetting != null && mDisplaySetting.getBackgroundStyle() != null
                    && position == Integer.parseInt(mDisplaySetting.getBackgroundStyle())) {
                mView.container.setBackgroundResource(R.drawable.gearmanager_item_selected_for90);
                // The content description is the one-based number, a newline, then the selected or
                // not-selected text, so position 0 is read as 1.
                mView.layout.setContentDescription(String.valueOf(position + 1) + "\n" + mContext.getString(R.string.accs_opt_selected_tts));
            } else {
                mView.container.setBackgroundResource(R.color.transparent);
                mView.layout.setContentDescription(String.valueOf(position + 1) + "\n" + mContext.getString(R.string.accs_opt_not_selected_tts));
            }

            return convertView;
        }

        //change brightness
        public Bitmap changeBitmapContrastBrightness(Bitmap bmp, float brightness) {
            // Identity matrix plus an offset of brightness on red, green and blue, with alpha
            // untouched and contrast unchanged. With 20, the pixel (100, 150, 240) becomes (120,
            // 170, 255) because channels clamp at 255.
            ColorMatrix cm = new ColorMatrix(new float[]
                    {
                            1, 0, 0, 0, brightness,
                            0, 1, 0, 0, brightness,
                            0, 0, 1, 0, brightness,
                            0, 0, 0, 1, 0
                    });

            // Draws into a new bitmap of the same size and config, so the decoded source bitmap is
            // left unchanged.
            Bitmap ret = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());

            Canvas canvas = new Canvas(ret);

            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            canvas.drawBitmap(bmp, 0, 0, paint);

            return ret;
        }

        public class ViewHolder {
            public FrameLayout layout;
            public RelativeLayout container;
            public ImageView image;
        }
    }
}
