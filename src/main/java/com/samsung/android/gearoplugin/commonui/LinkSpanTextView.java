package com.samsung.android.gearoplugin.commonui;

import android.content.Context;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;

/**
 * LinkSpanTextView .
 */
public class LinkSpanTextView extends TextView {

    /**
     * The constant TAG.
     */
    public static final String TAG = LinkSpanTextView.class.getSimpleName();

    /**
     * The LinkSpanTextView.ClickListener.
     */
    public interface ClickListener {
        /**
         * Called when a link pressed.
         */
        void onClick();
    }

    /**
     * Read once at construction; every link span draws in this colour, so a new value shows only
     * after the text is redrawn.
     */
    public int linkColor = getResources().getColor(R.color.learn_more_link_color);

    /**
     * The last arguments are kept so a click can rebuild the whole text with the same links.
     */
    private String mText = "";
    private int mCount;
    private int[] mStartLn;
    private int[] mEndLn;
    private LinkSpanTextView.ClickListener[] mListeners;

    /**
     * Instantiates a new LinkSpanTextView.
     *
     * @param context the Context
     * @param attrs the AttributeSet
     * @param defStyleAttr the int
     */
    public LinkSpanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Instantiates a new LinkSpanTextView.
     *
     * @param context the Context
     * @param attrs the AttributeSet
     */
    public LinkSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Instantiates a new LinkSpanTextView.
     *
     * @param context the Context
     */
    public LinkSpanTextView(Context context) {
        super(context);
    }

    /**
     * Hook for reading attributes set in xml; does nothing here.
     */
    protected void init(Context rContext, AttributeSet attrs) {
    }

    /**
     * A link span that draws its background only while it is the one selected through the
     * SpanChanger.
     */
    class SelectableLinkSpan extends ClickableSpan {
        private boolean selected;
        private int bg;
        private int index;

        /**
         * Instantiates a new SelectableLinkSpan.
         *
         * @param bg the background color
         * @param tv the TextView
         * @param index the index
         */
        public SelectableLinkSpan(int bg, TextView tv, int index) {
            this.bg = bg;
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            view.playSoundEffect(SoundEffectConstants.CLICK);
            ((TextView) view).setHighlightColor(0);
            // Listener entries may be null; such a link only plays the click sound and resets.
            if (mListeners[index] != null) {
                mListeners[index].onClick();
            }
            // Rebuilding makes fresh, unselected spans, which clears the pressed state of every
            // link.
            initSpannableText(mText, mStartLn, mEndLn, mListeners, mCount);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(linkColor);
            ds.setUnderlineText(true);
            if (!selected) {
                // Without this the highlight background would stay on unselected links.
                ds.bgColor = 0;
            }
        }
    }

    /**
     * initialize spannable text and set listener to link span.
     *
     * @param text the text
     * @param sln the start positions of link
     * @param eln the end positions of link
     * @param listeners the ClickListener
     * @param count the count of links in text
     */
    public void initSpannableText(String text, int[] sln, int[] eln,
                                  ClickListener[] listeners, int count) {

        mText = text;
        mCount = count;
        mStartLn = sln;
        mEndLn = eln;
        mListeners = listeners;

        this.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder rText = new SpannableStringBuilder();
        // Set on an empty range with INCLUSIVE_INCLUSIVE before appending, so it grows to cover
        // the whole text and is told about selection changes anywhere in it.
        rText.setSpan(new SpanChanger(this), 0, 0, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        rText.append(text);
        // count must not exceed the length of sln, eln or listeners, and each sln[i]..eln[i] must
        // lie inside text.
        for (int i = 0 ; i < count ; i++) {
            SelectableLinkSpan link = new SelectableLinkSpan(getResources()
                      .getColor(R.color.link_pressed_bg_color), this, i);
            rText.setSpan(link, sln[i], eln[i], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        this.setText(rText);
    }

    static class SpanChanger implements SpanWatcher {
        private SelectableLinkSpan selectedSpan = null;
        private TextView tv;
        public SpanChanger(TextView txt) {
            tv = txt;
        }
        private void changeColor(Spannable text, Object what, int s, int e) {
            // Only moves of the selection end matter; LinkMovementMethod puts it on the link being
            // pressed or focused.
            if (what == Selection.SELECTION_END) {
                SelectableLinkSpan[] spans = text.getSpans(s, e, SelectableLinkSpan.class);
                if (spans != null && spans.length > 0) {
                    tv.setHighlightColor(spans[0].bg);
                    // At most one span is marked selected at a time; the first span found at the
                    // selection wins.
                    if (selectedSpan != null) {
                        selectedSpan.selected = false;
                    }
                    selectedSpan = spans[0];
                    selectedSpan.selected = true;
                }
            }
        }

        @Override
        public void onSpanAdded(Spannable text, Object what, int s, int e) {
            changeColor(text, what, s, e);
        }

        @Override
        public void onSpanChanged(Spannable text, Object what, int os, int oe,
                    int ns, int ne) {
            changeColor(text, what, ns, ne);
        }

        @Override
        public void onSpanRemoved(Spannable text, Object what, int s, int e) {
        }

    }
}
