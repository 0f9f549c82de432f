/*
 * A spinner whose setAdapter wraps an ArrayAdapter of AdapterItem entries in an adapter that
 * builds a custom row on each call. In IMAGE_MODE, the closed view shows either a logo image or a
 * text label, chosen from the item's type, its fixedName and its position. Otherwise the closed
 * view shows plain text, with item 0 in capitals and centred. Drop-down rows always use the text
 * layout, coloured with the item's textColor. Count, item and id all delegate to the wrapped
 * adapter, and its items must be AdapterItem instances, or the casts here fail.
 */
package com.samsung.android.gearoplugin.commonui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.uhm.framework.ui.base.CustomSpinner;

public class CustomDeviceSpinner extends CustomSpinner {
    public static final String TAG = CustomDeviceSpinner.class.getSimpleName();

    /**
     * Chooses the layout only for the closed spinner view; getDropDownView ignores it.
     */
    public enum Mode {
        NORMAL_MODE,
        IMAGE_MODE
    }

    public CustomDeviceSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
    }

    public CustomDeviceSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomDeviceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDeviceSpinner(Context context, int mode) {
        super(context, mode);
    }

    public CustomDeviceSpinner(Context context) {
        super(context);
    }

    public void setAdapter(Context context, Mode mode, ArrayAdapter adapter) {
        // A null adapter is passed through as null, which clears the spinner instead of wrapping
        // nothing.
        super.setAdapter(adapter != null ? new WrapperSpinnerAdapter(context, mode, adapter) : null);
    }

    public static final class WrapperSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private final ArrayAdapter mBaseAdapter;
        Context mContext;
        /**
         * The constructor overwrites this default. A null mode still renders as normal mode,
         * because getView only tests for IMAGE_MODE.
         */
        Mode mMode = Mode.NORMAL_MODE;
        LayoutInflater inflater;

        public WrapperSpinnerAdapter(Context context, Mode mode, ArrayAdapter baseAdapter) {
            mContext = context;
            mBaseAdapter = baseAdapter;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMode = mode;
        }

        @Override
        public View getView(int position, View root, ViewGroup parent) {
            // A new row is inflated on every call and the recycled root view is never reused, so
            // no state carries over from a previous item.
            View row = inflater.inflate(R.layout.spinner_custom_item, parent, false);

            if (mMode == Mode.IMAGE_MODE) {
                row.findViewById(R.id.logoImage_mode_layout).setVisibility(View.VISIBLE);
                row.findViewById(R.id.normal_mode_layout).setVisibility(View.GONE);
                initLogoImageMode(position, row);
            } else {
                row.findViewById(R.id.logoImage_mode_layout).setVisibility(View.GONE);
                row.findViewById(R.id.normal_mode_layout).setVisibility(View.VISIBLE);
                initNormalMode(position, row);
                // Only the first item gets capitals and centring, and only in normal mode.
                if (position == 0) {
                    TextView selectedText = (TextView) row.findViewById(R.id.spinner_item_text);
                    selectedText.setAllCaps(true);
                    ((LinearLayout) row).setGravity( 1);// 1: Gravity.CENTER_HORIZONTAL
                }
            }

            return row;
        }


        @Override
        public int getCount() {
            return mBaseAdapter.getCount();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View row = inflater.inflate(R.layout.spinner_custom_item, parent, false);
            row.findViewById(R.id.logoImage_mode_layout).setVisibility(View.GONE);
            row.findViewById(R.id.normal_mode_layout).setVisibility(View.VISIBLE);
            TextView textName = (TextView) row.findViewById(R.id.spinner_item_text);
            // The cast assumes the wrapped adapter holds AdapterItem objects.
            AdapterItem curItem = ((AdapterItem) mBaseAdapter.getItem(position));
            textName.setTextColor(curItem.textColor);
            initNormalMode(position, row);
            return row;
        }

        @Override
        public Object getItem(int position) {
            return mBaseAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mBaseAdapter.getItemId(position);
        }

        public final ArrayAdapter getBaseAdapter() {
            return mBaseAdapter;
        }

        private void initNormalMode(int position, View row) {
            TextView textName = (TextView) row.findViewById(R.id.spinner_item_text);
            // A null name reaches setText and content description unchanged, so the row shows
            // empty text.
            String aliasName = ((AdapterItem) mBaseAdapter.getItem(position)).name;
            textName.setContentDescription(aliasName);
            textName.setText(aliasName);
        }

        private void initLogoImageMode(int position, View row) {
            AdapterItem curItem = ((AdapterItem) mBaseAdapter.getItem(position));
            String fixedName = curItem.fixedName;
            String aliasName = curItem.name;
            Log.d(TAG, "initLogoImageMode() starts .. position :" + position
                    + " is fixedName null ? : " + (fixedName == null)
                    + " type : " + curItem.type);
            // Types 0 and 2 may show a logo, while type 1 always shows text. Any other type
            // changes nothing, so the row keeps the visibility its layout inflates with.
            switch (curItem.type) {
                case 0:
                case 2:
                    // The logo is shown only for position 0 with a non-null fixedName. For
                    // example, the same item at position 2, or with a null fixedName, takes this
                    // text branch.
                    if (fixedName == null || position != 0) {
                        row.findViewById(R.id.spinner_image).setVisibility(View.GONE);
                        TextView textName = (TextView) row.findViewById(R.id.spinner_text_item);
                        textName.setVisibility(View.VISIBLE);
                        // Both null and empty names fall back to the string resource, whereas the
                        // type 1 branch falls back only on null.
                        if (!TextUtils.isEmpty(curItem.name)) {
                            textName.setText(curItem.name);
                        } else {
                            textName.setText(R.string.samsung_gear);
                        }
                        // The content description copies the displayed text, so it includes the
                        // fallback string when that was used.
                        textName.setContentDescription(textName.getText());
                    } else {
                        row.findViewById(R.id.spinner_text_item).setVisibility(View.GONE);
                        ImageView spinnerImage = (ImageView) row.findViewById(R.id.spinner_image);
                        // The logo's width is set before its image, and both helpers are keyed by
                        // fixedName.
                        HostManagerUtils.setLayoutWidthForSpinnerLogo(mContext, fixedName, spinnerImage);
                        spinnerImage.setImageResource(HostManagerUtils.getImageForSpinnerLogo(mContext, fixedName, spinnerImage));
                    }
                    break;
                case 1:
                    row.findViewById(R.id.spinner_image).setVisibility(View.GONE);
                    TextView textName = (TextView) row.findViewById(R.id.spinner_text_item);
                    textName.setVisibility(View.VISIBLE);
                    // Here only null triggers the fallback, so an empty alias shows an empty
                    // label.
                    if (aliasName != null) {
                        textName.setText(aliasName);
                    } else {
                        textName.setText(R.string.samsung_gear);
                    }
                    textName.setContentDescription(textName.getText());
                    break;
            }
        }

    }

    /**
     * A plain data holder. The constructor's aliasName argument is stored in name, which every
     * text branch displays.
     */
    public static class AdapterItem {
        public String fixedName;
        public String name;
        public String deviceId;
        public String packageName;
        public int type;
        /**
         * Read only by getDropDownView. The closed view keeps the layout's own text colour.
         */
        public int textColor;

        public AdapterItem(String aliasName, String fixedName, String deviceId, String packageName, int type, int textColor) {
            this.name = aliasName;
            this.fixedName = fixedName;
            this.deviceId = deviceId;
            this.packageName = packageName;
            this.type = type;
            this.textColor = textColor;
        }
    }
}
