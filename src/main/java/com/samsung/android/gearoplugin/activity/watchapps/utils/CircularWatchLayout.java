/*
 * Places twelve small image views on a circle of radius 45 dp around the centre of the view, with
 * a text label holding a locale-formatted page number in the middle. init builds the children in a
 * fixed order, image views first and the label last, and onLayout relies on that order. It spreads
 * every child but the last over mAngleRange in proportion to weight, then centres the last child.
 * Angle attributes from XML set where the circle starts and how far it reaches.
 */
package com.samsung.android.gearoplugin.activity.watchapps.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.util.Log;

import java.text.NumberFormat;
import java.util.Locale;

public class CircularWatchLayout extends ViewGroup
{
    private final String TAG = CircularWatchLayout.class.getSimpleName();
    private TextView tv;
    /**
     * 21 dp in pixels, e.g. 63 px at densityDpi 480; field initialisers run after the ViewGroup
     * constructor, so getContext() is already set.
     */
    private int dp = (int) convertDpToPixel(21, getContext());
    /**
     * One params object is shared by all twelve image views, so they share the same size and
     * weight 1.
     */
    private LayoutParams lp = new LayoutParams(dp, dp);
    /**
     * Degrees added to 225 to give the first image's centre angle; 90 unless angle_offset sets it.
     */
    private float mAngleOffset;
    /**
     * Degrees shared among the images by weight; 360 by default.
     */
    private float mAngleRange;
    /**
     * Filled by init, indices 0-11 in child order.
     */
    public CustomImageView[] circleImages = new CustomImageView[12];
    public String pageNumber;

    @SuppressLint("NewApi")
    public CircularWatchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        Log.d(TAG, "CircularWatchLayout()");
        init(context);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircularWatchLayout, 0, 0);
        setWillNotDraw(false);
        try {
            // With null attrs, as from the page-number constructor, these defaults apply.
            mAngleOffset = a.getFloat(R.styleable.CircularWatchLayout_angle_offset, 90);
            mAngleRange = a.getFloat(R.styleable.CircularWatchLayout_angle_range, 360);

        } finally {
            a.recycle();
        }

    }


    public CircularWatchLayout(Context context,int j) {
       
        this(context,null);
        Locale vLocale = context.getResources().getConfiguration().locale;
        // The page index is formatted with the locale's digits and grouping, e.g. 1234 as 1,234 in
        // an English locale.
        NumberFormat nf = NumberFormat.getNumberInstance(vLocale);
        String outString = nf.format(j);
        pageNumber = outString;

        // The delegated constructor already ran init while pageNumber was still null; this second
        // call rebuilds the children so the label shows the number.
        init(context);

    }

    /**
     * Pixels = dp times densityDpi/160; 45 dp at 320 dpi gives 90 px.
     */
    private static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    private void init(Context context){

        // Clearing first makes init repeatable: a second call replaces the thirteen children
        // instead of adding more.
        CircularWatchLayout.this.removeAllViews();
        CircularWatchLayout.this.invalidate();
        int childcount = 12;
        try {

            // Two loops of six fill indices 0-5 and 6-11; the images must be added before the
            // label so it ends up as the last child.
            for (int i = 0; i < 6; i++) {
                circleImages[i] = new CustomImageView(getContext(), CircularWatchLayout.this);
               
                circleImages[i].setLayoutParams(lp);
                circleImages[i].setBackground(null);

                addView(circleImages[i]);

            }

            for (int i = childcount / 2; i < childcount; i++) {
                circleImages[i] = new CustomImageView(getContext(), CircularWatchLayout.this);
           
                circleImages[i].setLayoutParams(lp);
                circleImages[i].setBackground(null);

                addView(circleImages[i]);

            }


            int count = getChildCount();
            float total = 0;



            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                LayoutParams lp = layoutParams(child);
                total = total + lp.weight;
            }


            // page number label shown in the centre
             tv = new TextView(context);
               tv.setLayoutParams(new ViewGroup.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
            tv.setTypeface(Typeface.create("sec-roboto-light",Typeface.NORMAL));

            tv.setTextColor(Color.parseColor("#fafafa"));
            tv.setBackground(null);
            tv.setTextSize(15);
            tv.setIncludeFontPadding(false);
            tv.setText(pageNumber);
            // The label was given plain ViewGroup.LayoutParams; addView converts them through
            // generateLayoutParams, so the cast to this class's LayoutParams in onLayout succeeds.
            addView(tv);
        } catch (Exception e) { e.printStackTrace(); }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d(TAG, "onMeasure() widthMeasureSpec : " + widthMeasureSpec + "heightMeasureSpec : " + heightMeasureSpec);

        // Sizes this view to its largest visible child, raised to the suggested minimum and then
        // fitted to the parent's specs.
        int count = getChildCount();

        int maxHeight = 0;
        int maxWidth = 0;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
             }
        }

        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());

        int width = resolveSize(Math.max(maxWidth, getSuggestedMinimumWidth()), widthMeasureSpec);
        int height = resolveSize(maxHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private LayoutParams layoutParams(View child) {
        return (LayoutParams)child.getLayoutParams();
    }



    @Override
    protected void onDraw(Canvas canvas) {
        Log.d(TAG,"onDraw()");

        super.onDraw(canvas);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {


        Log.d(TAG,"onLayout()");
            int count = getChildCount();
            float total = 0;


            // the last child is the page number label
            for (int i = 0; i < count-1; i++) {
                View child = getChildAt(i);
                LayoutParams lp = layoutParams(child);
                total = total + lp.weight;
            }


            int width = getWidth();
            int height = getHeight();

            // Fixed distance from the view centre to each image centre, independent of the view's
            // size.
            float radius = convertDpToPixel(45, getContext());

            // Screen y grows downward, so with the default offset 90 the first image sits at 315
            // degrees, up and to the right of centre, and later ones follow clockwise.
            float current = mAngleOffset + 225;

            for (int i = 0; i < count-1; i++) {
                View child = getChildAt(i);
                LayoutParams lp = layoutParams(child);
                // Each image's share of the range: twelve weights of 1 over 360 degrees places
                // them 30 degrees apart.
                float angle = mAngleRange / total * lp.weight;
                float centerAngle = current;
                Log.d("width","" + width + "heiht" + height);

                int left = 0, top = 0, right = 0, bottom = 0;
                int centX;
                int centY;
                // count includes the label, so this holds whenever any image exists.
                if (count > 1)
                {
                    // Centre point on the circle, truncated to int: at 315 degrees and radius 135
                    // px it is 95 px right of and 95 px above the view centre.
                    centX = (int) (radius * Math.cos(Math.toRadians(centerAngle))) + width / 2;
                    centY = (int) (radius * Math.sin(Math.toRadians(centerAngle))) + height / 2;
                } else {
                    centX = width / 2;
                    centY = height / 2;
                }
                    int halfChildWidth = child.getMeasuredWidth() / 2;
                    int halfChildHeight = child.getMeasuredHeight() / 2;



                    // A MATCH_PARENT dimension spans the whole view instead of being centred on
                    // the circle point.
                    if (lp.width != LayoutParams.MATCH_PARENT) {
                        left = centX -halfChildWidth;
                    } else {
                        left = 0;
                    }
                    if (lp.height != LayoutParams.MATCH_PARENT) {
                        top = centY -halfChildHeight;
                    } else {
                        top = 0;
                    }
                    if (lp.width != LayoutParams.MATCH_PARENT) {
                        right = centX + halfChildWidth;
                    } else {
                        right = width;
                    }
                    if (lp.height != LayoutParams.MATCH_PARENT) {
                        bottom = centY + halfChildHeight;
                    } else {
                        bottom = height;
                    }

                Log.d("params","left"+ convertpixtodp(left)+"top"+ convertpixtodp(top)+"right"+ convertpixtodp(right)+"bottom"+ convertpixtodp(bottom) + "half" + convertpixtodp(halfChildHeight)  );

                child.layout(left, top, right, bottom);

                // The angle span each child took is recorded in its params.
                lp.startAngle = current;
                current += angle;
                lp.endAngle = current;

            }
            // The label is centred using its measured size.
            TextView pageNumberView = (TextView) getChildAt(count - 1);
            int pagelayoutwidth=pageNumberView.getMeasuredWidth();
            int pagelayoutheight=pageNumberView.getMeasuredHeight();
                int left=(int) (width / 2F -pagelayoutwidth / 2F);
        int top=(int) (height / 2F -pagelayoutheight / 2F);
        int right=left+pagelayoutwidth;
        int bottom=top+ pagelayoutheight;
        pageNumberView.layout(left,top,right,bottom);
        invalidate();
    }



    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Converts other params, keeping weight from LinearLayout params; other kinds get the
        // default weight 1.
        LayoutParams lp = new LayoutParams(p.width, p.height);
        if (p instanceof LinearLayout.LayoutParams) {
            lp.weight = ((LinearLayout.LayoutParams)p).weight;
        }

        return lp;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's LayoutParams pass, so addView converts every other kind.
        return p instanceof LayoutParams;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Log.d(TAG,"dispatchDraw()");

        super.dispatchDraw(canvas);

    }


    /**
     * Per-child params: weight sets the share of the angle range, and startAngle and endAngle hold
     * the span from the last layout pass.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {


        private float startAngle;


        private float endAngle;


        public float weight = 1f;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
    /**
     * Inverse of convertDpToPixel, used only in the layout log line.
     */
    private float convertpixtodp(int pixel) {
        Resources resources = getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp=(float)pixel/(metrics.densityDpi / 160f);
        return dp;

    }
}
