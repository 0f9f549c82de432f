/*
 * A dismissible tip banner that inflates a layout with a title, content text, an action button, an
 * exit area and an optional image, filled from XML attributes or from setters. When an IHandler is
 * set, taps on the button or exit area mark the tip closed and then notify that handler. show and
 * close only update a visible flag and report it to a TipsCard visibility listener, while
 * forceClose actually hides the view. isShown reports that flag, not whether the view is on
 * screen.
 */
package com.samsung.android.gearoplugin.activity.setting.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.cards.TipsCard;

public class TipView extends RelativeLayout implements View.OnClickListener{
	private IHandler mListener;
	private TextView mTitle;
	private TextView mContent;
	private Button mButton;
	private FrameLayout exitContainer;
	private RelativeLayout imageViewContainer;
	private ImageView tipsImage;
	private boolean visible;
	private TipsCard.TipsVisibilitylistener tipVisibilitylistener;

	public TipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Skips init, so no layout is inflated and every child-view field stays null; the setters and
     * click wiring depend on one of the other two constructors.
     */
    public TipView(Context context) {
        super(context);
    }

    public TipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void onClick(View v)
    {
        // With no handler set the click is ignored entirely, so the tip is not even marked closed.
        if(mListener != null)
        {
            // The button and exit area call close() first, so the visibility listener hears false
            // before the handler runs; any other view forwards to onClick without closing.
            if (v.getId() == R.id.button) {
                close();
                mListener.onButtonClick();
            } else if (v.getId() == R.id.exit_container) {
                close();
                mListener.onClose();
            } else {
                mListener.onClick();
            }
        }
    }

    protected void init(Context context, AttributeSet attrs)
    {
        String title = null, content = null, buttontext = null;
        // Styleable indices 2, 3 and 6 supply title, content and button text; the array is
        // recycled in finally even if a read throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.PluginCustomsAttributes, 0, 0);
        try {
            title = a.getString(2);
            content = a.getString(3);
            buttontext = a.getString(6);
        } finally {
            a.recycle();
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated children to this view, so the findViewById lookups below search
        // the tip layout.
        inflater.inflate(R.layout.tip_view, this, true);
        exitContainer = (FrameLayout) findViewById(R.id.exit_container);
        exitContainer.setOnClickListener(this);
        exitContainer .setContentDescription(context.getString(R.string.tips_title)+context.getString(R.string.tips_exit_button_description));
        imageViewContainer = (RelativeLayout) findViewById(R.id.imageView_container);
        tipsImage = (ImageView) findViewById(R.id.tips_image);

        mTitle     = (TextView) findViewById(R.id.title);
        // In right-to-left layouts the title is right-aligned.
        int layoutDirection = this.getResources().getConfiguration().getLayoutDirection();
        if ( layoutDirection == View.LAYOUT_DIRECTION_RTL){
            mTitle.setGravity(Gravity.RIGHT);
        }
        mContent   = (TextView) findViewById(R.id.content);
        mButton    = (Button)   findViewById(R.id.button);
        mButton.setOnClickListener(this);

        if(!TextUtils.isEmpty(title))
            setTitle(title);
        if(!TextUtils.isEmpty(content))
            setContent(content);
        if(!TextUtils.isEmpty(buttontext))
            setButtonText(buttontext);

        // A tip with neither title nor content starts hidden; button text alone does not keep it
        // visible.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            setVisibility(View.GONE);
        }

        setFocusable(true);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.manager_winset_2_line_list_item_height));
    }

    public interface IHandler
    {
        public void onClick();

        public void onClose();

        public void onButtonClick();
    }

    public void setListener(IHandler l)
    {
        mListener = l;
    }

    public void setTitle(int id)
    {
        mTitle.setText(id);
    }

    public void setTitle(String text)
    {
        mTitle.setText(text);
    }

    public void setContent(int id)
    {
        mContent.setText(id);
    }

    public void setContent(String text)
    {
        mContent.setText(text);
    }

    public void setButtonText(int id)
    {
        mButton.setText(id);
    }

    public void setButtonText(String text)
    {
        mButton.setText(text);
    }

    public void setImageVisibility(int visibility)
    {
        imageViewContainer.setVisibility(visibility);
    }

    public void setImage(Drawable d)
    {
        tipsImage.setImageDrawable(d);
    }

    /**
     * Only sets the flag and notifies the listener; it does not change the view's visibility, so a
     * tip hidden by init or forceClose stays hidden.
     */
    public void show(){
        visible = true;
        if(tipVisibilitylistener != null){
            tipVisibilitylistener.onVisibilityChanged(true);
        }
    }

    public void setTipVisibilitylistener(TipsCard.TipsVisibilitylistener tipVisibilitylistener) {
        this.tipVisibilitylistener = tipVisibilitylistener;
    }

    public TipsCard.TipsVisibilitylistener getTipVisibilitylistener() {
        return this.tipVisibilitylistener;
    }

    /**
     * Clears the flag and reports false, but does not hide the view itself.
     */
    public void close(){
        visible = false;
        if(tipVisibilitylistener != null){
            tipVisibilitylistener.onVisibilityChanged(false);
        }
    }

    /**
     * Also toggles clickability of the exit area and button, so a disabled tip ignores taps on
     * both.
     */
    public void setEnabled(boolean enabled){
        super.setEnabled(enabled);
        exitContainer.setClickable(enabled);
        mButton.setClickable(enabled);
    }

    public boolean getEnabled(){
        return this.isEnabled();
    }

    /**
     * Acts only while the tip is flagged visible; it hides the view but, unlike close, does not
     * notify the visibility listener.
     */
    public void forceClose(){
        if(visible) {
            visible = false;
            setVisibility(View.GONE);
        }
    }

    /**
     * Overrides View.setClickable without calling super, so only the exit area and button change
     * and the tip's own clickable state is untouched.
     */
    public void setClickable(boolean clickable){
        exitContainer.setClickable(clickable);
        mButton.setClickable(clickable);
    }

    public void setButtonVisibility(int visibility) {
        mButton.setVisibility(visibility);
    }

    /**
     * Returns the show/close flag instead of View's check that this view and its ancestors are
     * visible.
     */
    public boolean isShown(){
        return  visible;
    }
}
