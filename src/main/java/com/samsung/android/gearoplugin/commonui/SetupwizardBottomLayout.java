/*
 * Builds the bottom bar of setup pages, with a previous button on the start side and a next button
 * on the end side. Each constructor that gets an AttributeSet first reads the button types, texts
 * and paddings from it. initView then inflates the layout, shows or hides each part from the type
 * bit flags, sets gravity and adds the inflated view. On the first measure the paddings are
 * applied by layout direction and the text widths are capped. Callers then attach click listeners
 * and change texts, enabled state, alpha, a progress bar, and an open icon that takes the place of
 * the next text.
 */
package com.samsung.android.gearoplugin.commonui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.util.Log;

/**
 * The view containing the previous/next buttons of OOBE pages.
 */
public class SetupwizardBottomLayout extends LinearLayout {

    /**
     * The constant PREV_BUTTON.
     */
    public final static int BOTTOM_PREV_BUTTON = 0;
    /**
     * The constant NEXT_BUTTON.
     */
    public final static int BOTTOM_NEXT_BUTTON = 1;

    /**
     * The constant TAG.
     */
    public static final String TAG = SetupwizardBottomLayout.class.getSimpleName();

    /**
     * Button types are bit flags that can be combined. For example, 3 (TEXT|ARROW) shows both the
     * label and the arrow, and 0 hides the whole button.
     */
    private static final int BUTTON_TYPE_NONE = 0;
    private static final int BUTTON_TYPE_TEXT = 1;
    private static final int BUTTON_TYPE_ARROW = 2;
    private static final int BUTTON_TYPE_OPEN = 4;

    /**
     * Kept from initView so that later text changes can build content descriptions from string
     * resources.
     */
    private Context mContext;

    /**
     * Pixel paddings read from attributes. They stay 0 when the one-argument constructor is used.
     * A non-zero value also changes the button's gravity and is subtracted when the text width is
     * capped.
     */
    private int mStartPadding = 0;
    private int mEndPadding = 0;

    /**
     * Type flags read from attributes. They decide visibility in initButtonVisibility and text
     * width limits in initValuesInMeasure.
     */
    private int mPrevButtonType = BUTTON_TYPE_NONE;
    private int mNextButtonType = BUTTON_TYPE_NONE;

    private String mPrevButtonText         = null;
    private String mNextButtonText         = null;

    /**
     * The touch layouts stay null until initButtonVisibility picks them, and it does so only for a
     * button whose type is not NONE.
     */
    private ImageView mPrevIV = null;
    private TextView mPrevTV = null;
    private ImageView mOpenIV = null;
    private TextView mNextTV = null;
    private LinearLayout mPrevButtonLayout = null;
    private LinearLayout mPrevButtonItemsLayout = null;
    private LinearLayout mPrevTouchLayout = null;
    private LinearLayout mNextButtonLayout = null;
    private LinearLayout mNextButtonItemsLayout = null;
    private LinearLayout mNextTouchLayout = null;
    private LinearLayout mButtonContainer = null;
    private View mDivider = null;
    private ProgressBar mFullsyncProgress = null;

    /**
     * Guards initValuesInMeasure so its padding and width setup runs on the first measure only.
     */
    private boolean initValuesCalled = false;

    /**
     * Instantiates a new Setupwizard bottom layout.
     *
     * @param context the context
     */
    public SetupwizardBottomLayout(Context context) {
        // No attributes are read here, so both types stay NONE and both buttons start invisible.
        super(context);
        initView(context);
    }

    /**
     * Instantiates a new Setupwizard bottom layout.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public SetupwizardBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be read before initView, because initView uses the types, texts and
        // paddings to set visibility and gravity.
        getAttrs(attrs);
        initView(context);
    }

    /**
     * Instantiates a new Setupwizard bottom layout.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public SetupwizardBottomLayout(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is used only when reading the styled attributes below.
        super(context, attrs);
        getAttrs(attrs, defStyle);
        initView(context);
    }

    /**
     * initialize the background of button.
     *
     * @param showButtonShape whether button shapes are shown
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void initShowButtonBackground(boolean showButtonShape) {
        Log.d(TAG, "initShowButtonBackground() showButtonShape:" + showButtonShape);
        // Picks one background for both text buttons: the shape variant when button shapes are
        // requested, the plain one otherwise. Null views are skipped.
        int background = R.drawable.button_background;
        if (showButtonShape) {
            background = R.drawable.button_background_vision_show_shape;
        }
        if (mNextTV != null) {
            mNextTV.setBackgroundResource(background);
        }
        if (mPrevTV != null) {
            mPrevTV.setBackgroundResource(background);
        }
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching, so the views can be set up before addView adds the view as
        // this layout's single child.
        View view = layoutInflater.inflate(R.layout.setupwizard_bottom_layout, this, false);

        mContext = context;
        mDivider = view.findViewById(R.id.setupwizard_bottom_divider);
        mPrevIV = (ImageView) view.findViewById(R.id.prev_button_iv);
        mOpenIV = (ImageView) view.findViewById(R.id.open_button_iv);
        // The open icon's spoken label is two string resources joined by a space.
        mOpenIV.setContentDescription(context.getResources().getString(R.string.text_move_to_bottom_tts) + " " +
                context.getResources().getString(R.string.button_tts));
        mPrevTV = (TextView) view.findViewById(R.id.prev_button_tv);
        mNextTV = (TextView) view.findViewById(R.id.next_button_tv);
        // The same text colour is set on both buttons.
        mPrevTV.setTextColor(getResources().getColor(R.color.setupwizard_button_text_color));
        mNextTV.setTextColor(getResources().getColor(R.color.setupwizard_button_text_color));

        mPrevButtonLayout = (LinearLayout) view.findViewById(R.id.prev_button_layout);
        mNextButtonLayout = (LinearLayout) view.findViewById(R.id.next_button_layout);
        mPrevButtonItemsLayout = (LinearLayout) view.findViewById(R.id.prev_button_items_layout);
        mNextButtonItemsLayout = (LinearLayout) view.findViewById(R.id.next_button_items_layout);
        mFullsyncProgress = (ProgressBar) view.findViewById(R.id.fullsync_progressbar);
        mButtonContainer = (LinearLayout) view.findViewById(R.id.button_container_layout);

        // Needs the fields filled by getAttrs, so it must follow attribute reading and come before
        // addView.
        initButtonVisibility();
        initButtonGravity();

        addView(view);
    }

    /**
     * Sets the layout for touch reaction layer.
     * The reaction of touch contain ripple effect.
     */
    public void setTouchLayoutAsItemLayout() {
        // Stops the current touch layouts from taking focus or clicks, then makes the item layouts
        // the touch targets with a ripple background. Call this before setOnClickButtonListener,
        // because listeners attach to whichever touch layout is current when they are set. Both
        // touch layouts must already exist.
        mPrevTouchLayout.setFocusable(false);
        mPrevTouchLayout.setClickable(false);
        mPrevTouchLayout = mPrevButtonItemsLayout;
        mPrevTouchLayout.setFocusable(true);
        mPrevTouchLayout.setClickable(true);
        mPrevTouchLayout.setBackgroundResource(R.drawable.focus_ui_ripple_effect);

        mNextTouchLayout.setFocusable(false);
        mNextTouchLayout.setClickable(false);
        mNextTouchLayout = mNextButtonItemsLayout;
        mNextTouchLayout.setFocusable(true);
        mNextTouchLayout.setClickable(true);
        mNextTouchLayout.setBackgroundResource(R.drawable.focus_ui_ripple_effect);
    }

    private void initButtonVisibility() {
        // A NONE previous button is made INVISIBLE, not GONE, so it still takes its space in the
        // bar.
        if (mPrevButtonType == BUTTON_TYPE_NONE) {
            mPrevButtonLayout.setVisibility(View.INVISIBLE);
        } else {
            // The TEXT bit controls the label and the ARROW bit controls the arrow image, despite
            // the local variable names.
            int ivVisibility = (mPrevButtonType & BUTTON_TYPE_TEXT) == BUTTON_TYPE_TEXT ?
                    View.VISIBLE : View.GONE;
            int tvVisibility = (mPrevButtonType & BUTTON_TYPE_ARROW) == BUTTON_TYPE_ARROW ?
                    View.VISIBLE : View.GONE;

            // The whole button layout is the touch target unless an arrow is shown. In that case
            // only the items layout reacts.
            mPrevTouchLayout = mPrevButtonLayout;
            if (tvVisibility == View.VISIBLE) {
                mPrevTouchLayout = mPrevButtonItemsLayout;
            }
            mPrevTouchLayout.setFocusable(true);
            mPrevTouchLayout.setClickable(true);
            mPrevTouchLayout.setBackgroundResource(R.xml.xml_button_selector);

            mPrevIV.setVisibility(tvVisibility);
            mPrevTV.setVisibility(ivVisibility);
            mPrevTV.setText(mPrevButtonText);
            // The content description is the label, a comma, then the button word. A null label
            // gives the text "null".
            mPrevTV.setContentDescription(mPrevButtonText + "," + mContext.getString(R.string.button_tts));
        }

        if (mNextButtonType == BUTTON_TYPE_NONE) {
            mNextButtonLayout.setVisibility(View.INVISIBLE);
        } else {
            // For the next button the OPEN bit shows the open icon. The ARROW bit here only
            // chooses the touch layout.
            int ivVisibility = (mNextButtonType & BUTTON_TYPE_TEXT) == BUTTON_TYPE_TEXT ?
                    View.VISIBLE : View.GONE;
            int oVisibility = (mNextButtonType & BUTTON_TYPE_OPEN) == BUTTON_TYPE_OPEN ?
                    View.VISIBLE : View.GONE;
            int tvVisibility = (mNextButtonType & BUTTON_TYPE_ARROW) == BUTTON_TYPE_ARROW ?
                    View.VISIBLE : View.GONE;


            mNextTouchLayout = mNextButtonLayout;
            if (tvVisibility == View.VISIBLE || oVisibility == View.VISIBLE) {
                mNextTouchLayout = mNextButtonItemsLayout;
            }
            mNextTouchLayout.setFocusable(true);
            mNextTouchLayout.setClickable(true);
            mNextTouchLayout.setBackgroundResource(R.xml.xml_button_selector);

            mOpenIV.setVisibility(oVisibility);
            mNextTV.setVisibility(ivVisibility);
            mNextTV.setText(mNextButtonText);
            mNextTV.setContentDescription(mNextButtonText + "," + mContext.getString(R.string.button_tts));
            // A configured next button starts with its progress bar hidden.
            mFullsyncProgress.setVisibility(View.GONE);
        }
    }

    private void initButtonGravity() {
        int prevGravitiy = Gravity.CENTER;
        int nextGravitiy = Gravity.CENTER;
        // Adds START to the previous button's gravity only when it has a start padding, and
        // likewise END for the next button. With zero paddings both stay centred.
        if (mStartPadding != 0) {
            prevGravitiy |= Gravity.START;
        }

        if (mEndPadding != 0) {
            nextGravitiy |= Gravity.END;
        }
        mPrevButtonLayout.setGravity(prevGravitiy);
        mNextButtonLayout.setGravity(nextGravitiy);

    }

    /**
     * Sets the background color of the button container.
     *
     * @param color the background color
     */
    public void setButtonBackgroundColor(int color) {
        if (mButtonContainer != null) {
            mButtonContainer.setBackgroundColor(color);
        }
    }

    /**
     * Sets the listener of button layout.
     *
     * @param index the position of button, the value is 0(prev) or 1(next).
     * @param listener the view.onclick listener
     */
    public void setOnClickButtonListener(int index, View.OnClickListener listener) {
        // Indices other than 0 and 1 are ignored.
        switch (index) {
            case BOTTOM_PREV_BUTTON:
                mPrevTouchLayout.setOnClickListener(listener);
                break;
            case BOTTOM_NEXT_BUTTON:
                mNextTouchLayout.setOnClickListener(listener);
                break;
            default:
                break;
        }
    }

    /**
     * set bolding for the text of next/prev button.
     */
    public void setBoldForButtonText() {
        // Both labels get the bold style of the same named font family.
        mPrevTV.setTypeface(Typeface.create("sec-roboto-condensed", Typeface.BOLD));
        mNextTV.setTypeface(Typeface.create("sec-roboto-condensed", Typeface.BOLD));
    }

    /**
     * Sets the width and height of divider.
     *
     * @param width the width of divider
     * @param height the height of divider
     */
    public void setDividerWidthAndHeight(int width, int height) {
        // New parameters replace any margins or weight the divider had before.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                (width, height);
        mDivider.setLayoutParams(lp);
    }

    /**
     * Set Divider visible.
     *
     * @param visibility the options of View.GONE, View.VISIBLE, View.INVISIBLE.
     */
    public void setDividerVisibility(int visibility) {
        if (mDivider != null) {
            mDivider.setVisibility(visibility);
        }
    }

    /**
     * Set button visible.
     *
     * @param index the position of button, the value is 0(prev) or 1(next).
     * @param visibility the options of View.GONE, View.VISIBLE, View.INVISIBLE.
     */
    public void setButtonVisibility(int index, int visibility) {
        // Hides or shows the whole button layout. Its touch layout and listener are left as they
        // are.
        switch (index) {
            case BOTTOM_PREV_BUTTON:
                mPrevButtonLayout.setVisibility(visibility);
                break;
            case BOTTOM_NEXT_BUTTON:
                mNextButtonLayout.setVisibility(visibility);
                break;
            default:
                break;
        }
    }


    /**
     * Set button text.
     *
     * @param index the position of button, the value is 0(prev) or 1(next).
     * @param text the text of button
     */
    public void setButtonText(int index, String text) {
        // Changing the next text also hides the progress bar, so the new label is not drawn over
        // it.
        switch (index) {
            case BOTTOM_PREV_BUTTON:
                mPrevButtonText = text;
                mPrevTV.setText(mPrevButtonText);
                mPrevTV.setContentDescription(mPrevButtonText + "," + mContext.getString(R.string.button_tts));
                break;
            case BOTTOM_NEXT_BUTTON:
                mNextButtonText = text;
                mNextTV.setText(mNextButtonText);
                mNextTV.setContentDescription(mNextButtonText + "," + mContext.getString(R.string.button_tts));
                mFullsyncProgress.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * set progress bar visible for the background of next button.
     *
     * @param index the position of button, the value is 0(prev) or 1(next).
     * @param visibility the options of View.GONE, View.VISIBLE, View.INVISIBLE.
     */
    public void setButtonProgressBarVisibility(int index, int visibility) {
        // Only the next button has a progress bar. For index 0 nothing happens. Showing it clears
        // the label and switches the spoken text to the connecting string.
        switch (index) {
            case BOTTOM_NEXT_BUTTON:
                mNextButtonText = "";
                mNextTV.setText(mNextButtonText);
                mNextTV.setContentDescription(mNextButtonText + "," + mContext.getString(R.string.connecting_content));
                mFullsyncProgress.setVisibility(visibility);
                break;
            default:
                break;
        }
    }

    /**
     * Gets Open button visible.
     *
     * @return the Open Button visibility with scroll event
     */
    public boolean getOpenButtonVisible() {
        // Returns true only for VISIBLE. INVISIBLE and GONE both count as hidden.
        return mOpenIV.getVisibility() == View.VISIBLE;
    }

    private void getAttrs(AttributeSet attrs) {
        // Attributes not set in XML fall back to the defaults given in setTypeArray.
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.setupwizard_bottom_layout_attr);
        setTypeArray(a);
    }

    private void getAttrs(AttributeSet attrs, int defStyle) {
        // defStyle is used as the default style attribute, and there is no default style resource.
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.setupwizard_bottom_layout_attr, defStyle, 0);

        setTypeArray(a);
    }

    private void setTypeArray(TypedArray a) {
        // Indices follow the order of entries in the styleable array: next type is read from index
        // 0 and previous type from index 1. Missing types default to NONE and missing paddings to
        // 0.
        mPrevButtonType = a.getInt(1, 0);
        mNextButtonType = a.getInt(0, 0);

        mPrevButtonText = a.getString(2);

        mNextButtonText = a.getString(3);

        mStartPadding = a.getDimensionPixelSize(4, 0);
        mEndPadding = a.getDimensionPixelSize(5, 0);

        // The array is recycled after reading, so it must not be used afterwards.
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure so the button layouts already have measured widths to work
        // from.
        initValuesInMeasure();
    }

    private void initValuesInMeasure() {
        if (!initValuesCalled) {
            Log.d(TAG, "initValuesInMeasure() is called, should be called once");
            initValuesCalled = true;

            // In right-to-left layouts the start padding goes on the right edge of the previous
            // button and the end padding on the left edge of the next button.
            if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                mPrevButtonLayout.setPadding(0, 0, mStartPadding, 0);
                mNextButtonLayout.setPadding(mEndPadding, 0, 0, 0);
            } else {
                mPrevButtonLayout.setPadding(mStartPadding, 0, 0, 0);
                mNextButtonLayout.setPadding(0, 0, mEndPadding, 0);
            }

            boolean arrowVisible = (mPrevButtonType & BUTTON_TYPE_ARROW) == BUTTON_TYPE_ARROW ?
                    true : false;
            boolean nextArrowVisible = (mNextButtonType & BUTTON_TYPE_ARROW) == BUTTON_TYPE_ARROW ?
                    true : false;
            boolean openVisible = (mNextButtonType & BUTTON_TYPE_OPEN) == BUTTON_TYPE_OPEN ?
                    true : false;
            if (arrowVisible) {
                // Leaves room for 34dp plus the padding. For example, a 400px layout at density 2
                // with 20px padding caps the text at 400 − 68 − 20 = 312px. This runs only once,
                // so later size changes don't update the limit.
                int measuredWidth = mPrevButtonLayout.getMeasuredWidth() -
                        UIUtils.convertDpToPx(getContext(),34) - mStartPadding;
                Log.d(TAG, "initValuesInMeasure() prev text max width : " + measuredWidth);
                mPrevTV.setMaxWidth(measuredWidth);
            }
            // The next label is capped when either an arrow or the open icon shares the row with
            // it.
            if (openVisible || nextArrowVisible) {
                int measuredWidth = mNextButtonLayout.getMeasuredWidth() -
                        UIUtils.convertDpToPx(getContext(),34) - mEndPadding;
                Log.d(TAG, "initValuesInMeasure() next text max width : " + measuredWidth);
                mNextTV.setMaxWidth(measuredWidth);
            }
        }
    }

    /**
     * Change next button visibility on scroll.
     *
     * @param showButton the next button visibility
     */
    public void setOpenButtonVisibleByScroll(boolean showButton) {
        // The open icon and the next label are shown one at a time: showing one sets the other to
        // GONE.
        int openIVVisible = showButton ? View.VISIBLE : View.GONE;
        int openTVVisible = !showButton ? View.VISIBLE : View.GONE;

        mOpenIV.setVisibility(openIVVisible);
        mNextTV.setVisibility(openTVVisible);
    }

    /**
     * Disable/Enable open button.
     *
     * @param enabled the enabled of open button.
     */
    public void setOpenButtonEnabled(boolean enabled) {
        // Does nothing unless the open icon is VISIBLE. When disabled, the icon's alpha comes from
        // a dimension resource read as a float.
        if (getOpenButtonVisible()) {
            mNextTouchLayout.setEnabled(enabled);

            TypedValue typedValue = new TypedValue();

            getResources().getValue(R.dimen.oobe_bottom_btn_image_opacity, typedValue, true);
            float opacityImg = enabled ? 1f : typedValue.getFloat();
            mOpenIV.setAlpha(opacityImg);
        }
    }

    /**
     * Disable/Enable next button.
     *
     * @param enabled the enabled of next button.
     */
    public void setNextButtonEnabled(boolean enabled) {
        // Applies only while the open icon is not visible. The enabled label alpha is fixed at
        // 0.85, and the disabled alpha comes from a dimension resource.
        if (!getOpenButtonVisible()) {
            mNextTouchLayout.setEnabled(enabled);

            TypedValue typedValue = new TypedValue();
            getResources().getValue(R.dimen.oobe_bottom_btn_text_opacity, typedValue, true);
            float opacityTV = enabled ? 0.85f : typedValue.getFloat();

            getResources().getValue(R.dimen.oobe_bottom_btn_image_opacity, typedValue, true);
            float opacityImg = enabled ? 1f : typedValue.getFloat();

            mNextTV.setAlpha(opacityTV);
        }
    }

    /**
     * Disable/Enable prev button.
     *
     * @param enabled the enabled of prev button.
     */
    public void setPrevButtonEnabled(boolean enabled) {
        // Unlike the next button, this always applies, and it dims both the arrow and the label.
        mPrevTouchLayout.setEnabled(enabled);

        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.oobe_bottom_btn_text_opacity, typedValue, true);
        float opacityTV = enabled ? 0.85f : typedValue.getFloat();

        getResources().getValue(R.dimen.oobe_bottom_btn_image_opacity, typedValue, true);
        float opacityImg = enabled ? 1f : typedValue.getFloat();
        mPrevIV.setAlpha(opacityImg);
        mPrevTV.setAlpha(opacityTV);
    }

    /**
     * Set Next visibility.
     *
     * @param visibility the options of View.GONE, View.VISIBLE, View.INVISIBLE.
     */
    public void setNextButtonVisible(int visibility) {
        // Changes only the label's visibility. The touch layout and the open icon are left
        // untouched.
        mNextTV.setVisibility(visibility);
    }

    /**
     * Set open visibility.
     *
     * @param visibility the options of View.GONE, View.VISIBLE, View.INVISIBLE.
     */
    public void setOpenButtonVisible(int visibility) {
        mOpenIV.setVisibility(visibility);
    }

    /**
     * Set next enable.
     *
     * @param enable the next Enable/Disable.
     */
    public void setNextButtonEnable(boolean enable) {
        // Enables the label and the touch layout without changing alpha, and doesn't depend on
        // whether the open icon is shown.
        mNextTV.setEnabled(enable);
        mNextTouchLayout.setEnabled(enable);
    }

    /**
     * Set open enable.
     *
     * @param enable the Enable/Disable.
     */
    public void setOpenButtonEnable(boolean enable) {
        // Changes only the icon view's enabled state, not the touch layout that receives clicks.
        mOpenIV.setEnabled(enable);
    }

    /**
     * Set next button alpha.
     *
     * @param value the transparency of alpha.
     */
    public void setNextButtonAlpha(float value) {
        Log.d(TAG, "setNextButtonAlpha()::value = " + value);

        // Sets the alpha of the label only. The arrow and open icon keep their own alpha.
        mNextTV.setAlpha(value);
    }

    /**
     * Set bottom divider color.
     *
     * @param color the resource of color.
     */
    public void setBottomDividerColor(int color) {
        // The value is used as a colour, not a resource id, so resolve a resource id to a colour
        // before passing it.
        mDivider.setBackgroundColor(color);
    }
}
