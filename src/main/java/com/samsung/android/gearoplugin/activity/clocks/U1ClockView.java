/*
 * Builds a watch-face preview out of mask images, a composited background and a fixed digital
 * time. The constructor adds a mask view and the digit layout and then branches on the preview
 * type. "static" adds a second mask view; any other type looks up the digit and AM/PM views and
 * prepares the digit arrays and paint modes. setSettingsClockPreviewInfo must be called before
 * onDraw runs, because onDraw reads the stored info. That call loads the background, masks and
 * colors, and for non-static previews the bitmaps that onDraw composes in an offscreen canvas
 * before drawing 10:08 through drawTime.
 */
package com.samsung.android.gearoplugin.activity.clocks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.wearablesettings.SettingsClockPreviewInfo;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.Color;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.DigitalClockPreviewInfo;
import com.samsung.android.gearoplugin.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class U1ClockView extends FrameLayout {

    private static final String TAG = U1ClockView.class.getSimpleName();
    private Context mContext;
    /**
     * Because inflate is called with attachToRoot true, this holds this view itself, so
     * findViewById searches every child.
     */
    private View mTimeVIew;
    /**
     * Created only for the "static" preview type and null otherwise, so only static-mode code may
     * touch it.
     */
    private ImageView mMaskImage2;
    private ImageView mMaskImage;
    private ImageView ampmKor;
    private ImageView ampmEng;
    private ImageView hrDigit1, hrDigit2, minDigit1, minDigit2;
    /**
     * When true, onDraw invalidates after each draw, so the view redraws continuously unless
     * mIscaptureReq is true.
     */
    boolean isShape3;
    /**
     * When true, onDraw rotates the mask bitmaps by 180 degrees; when false, it rotates the
     * background instead.
     */
    boolean isMaskRoatation;
    /**
     * Offscreen target sized like mMaskBitmap. mCanvas draws into it, and mCanvasBitmapDrawable
     * wraps the same bitmap, so each composition in onDraw changes what the mask view shows.
     */
    Bitmap mCanvasBitmap;
    Bitmap mMaskBitmap;
    Bitmap mMask2Bitmap;
    Bitmap mBGBitmap;
    Canvas mCanvas;
    BitmapDrawable mAmImgBitmap;
    BitmapDrawable mPmImgBitmap;
    BitmapDrawable mOverlayDrawable;
    BitmapDrawable mCanvasBitmapDrawable;
    /**
     * Ten digit drawables each, indexed by digit value and filled by setNumberImageBitmap; they
     * stay null in static mode.
     */
    BitmapDrawable[] mHrImgBitmaps;
    BitmapDrawable[] mMinImgBitmaps;
    Paint mPaint;
    PorterDuffXfermode mSrcAtop;
    PorterDuffXfermode mSrcIn;

    private SettingsClockPreviewInfo mSettingsClockPreviewInfo;
    /**
     * When true, stops the continuous redraw for shape3.
     */
    private boolean mIscaptureReq = false;

    public U1ClockView(Context context, String clockPreviewType) {
        super(context);
        Log.i(TAG, "U1ClockView constructor starts...");
        this.mContext = context;

        // One match-parent params object is used for this view and for each mask view.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(params);
        // The mask view is added before the inflated layout, so the digits draw on top of it.
        mMaskImage = new ImageView(mContext);
        this.addView(mMaskImage);
        mMaskImage.setLayoutParams(params);
        mTimeVIew = LayoutInflater.from(mContext).inflate(R.layout.activity_dynamic_digital_clock, this, true);
        this.setWillNotDraw(true);

        // clockPreviewType must not be null. "static" adds a second mask above the digit layout;
        // any other value prepares the dynamic digit views.
        if (clockPreviewType.equals("static")) {
            mMaskImage2 = new ImageView(mContext);
            this.addView(mMaskImage2);
            mMaskImage2.setLayoutParams(params);
        } else {
            ampmKor = (ImageView) mTimeVIew.findViewById(R.id.am_pm_kor);
            hrDigit1 = (ImageView) mTimeVIew.findViewById(R.id.hrdigit1);
            hrDigit2 = (ImageView) mTimeVIew.findViewById(R.id.hrdigit2);
            minDigit1 = (ImageView) mTimeVIew.findViewById(R.id.mindigit1);
            minDigit2 = (ImageView) mTimeVIew.findViewById(R.id.mindigit2);
            ampmEng = (ImageView) mTimeVIew.findViewById(R.id.am_pm_eng);

            mHrImgBitmaps = new BitmapDrawable[10];
            mMinImgBitmaps = new BitmapDrawable[10];

            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mSrcAtop = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
            mSrcIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        }
    }

    public void setSettingsClockPreviewInfo(SettingsClockPreviewInfo clockPreviewInfo) {
        Log.i(TAG, "setSettingsClockPreviewInfo");
        this.mSettingsClockPreviewInfo = clockPreviewInfo;

        // Any exception in this block, such as an empty list, a null lookup or a bitmap that
        // failed to decode, is printed and the remaining steps are skipped. The finally block
        // still installs the default background.
        try {
            ArrayList<String> BGList = mSettingsClockPreviewInfo.getBGInfo().getSelectedBGList();
            // Only the first selected background is used; an empty list throws and is caught
            // below.
            String imageName = BGList.get(0);
            Log.d(TAG, "setSettingsClockPreviewInfo() - Background imageName: " + imageName);

            // History files go through the gallery path. Other names are shown as a drawable, and
            // the same name is decoded from the clock resource folder for compositing.
            if (ClockUtils.isHistoryBGFile(imageName)) {
                setGalleryImageToBackground(imageName);
            } else {
                setBackground(ClockUtils.getDrawableFromFile(mContext, imageName));
                mBGBitmap = BitmapFactory.decodeFile(ClockUtils.getClockRscFolderFullPath(mContext) + BGList.get(0));
            }

            // Only the first selected complication is used.
            String id = mSettingsClockPreviewInfo.getSelectedComplicationList().get(0).getID();
            Log.d(TAG, "complication id: " + id);

            ArrayList<String> compliImages = mSettingsClockPreviewInfo.getComplicationImages().getAllComplicationImage(id);
            if (clockPreviewInfo.getClockPreviewType().equals("static")) {
                String maskImg = null;
                // "large" shows the first image in the second mask view and tints it. Any other id
                // picks the image by the 1-based selected color table id, so id 3 takes
                // compliImages.get(2).
                if (id.equals("large")) {
                    maskImg = compliImages.get(0);
                    mMaskImage2.setVisibility(View.VISIBLE);
                    mMaskImage2.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, maskImg));
                    setColor();
                } else {
                    int colorID = mSettingsClockPreviewInfo.getColorTable().getSelectedColorTableId();
                    maskImg = compliImages.get(colorID - 1);
                    mMaskImage2.setVisibility(View.GONE);
                    mMaskImage.clearColorFilter();
                }

                if (maskImg != null) {
                    String mCurrentLocaleLanguage = mContext.getResources().getConfiguration().locale.getLanguage();

                    // Replace the ".png" extension with a language-specific suffix
                    maskImg = maskImg.substring(0, maskImg.length() - 4);
                    // The substring drops the last four characters. Example: "face.png" in a
                    // Japanese locale becomes "face_jp.png"; Chinese in any region gets
                    // "_ch_hk_tw", and any other language gets "_en".
                    if (mCurrentLocaleLanguage.equals(Locale.CHINESE.getLanguage())) {
                        maskImg += "_ch_hk_tw";
                    } else if (mCurrentLocaleLanguage.equals(Locale.JAPANESE.getLanguage())) {
                        maskImg += "_jp";
                    } else if (mCurrentLocaleLanguage.equals(Locale.KOREAN.getLanguage())) {
                        maskImg += "_kr";
                    } else {
                        maskImg += "_en";
                    }
                    maskImg += ".png";
                    mMaskImage.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, maskImg));
                }
            } else {
                // Loads the digit and AM/PM drawables. setColor then tints the digit and AM/PM
                // views.
                setNumberImageBitmap();
                setColor();

                /*To check whether complication is of shape3 id i.e "u1_shape3"*/
                isShape3 = ("u1_shape3").equals(id);
                isMaskRoatation = false;
                mMask2Bitmap = null;

                /*To set rotational duplex coloring
                 *for u1_shape4, mask2 needs to initialise with mask2 file
                 *for default shape, mask2 is not required
                 * */
                String compliType = mSettingsClockPreviewInfo.getComplicationImages().getType(id);
                if (compliType != null) {
                    // Any non-null type other than "image" turns rotation on; a null type leaves
                    // it off.
                    isMaskRoatation = compliType.compareTo("image") != 0;
                }
                Log.d(TAG, "isMaskRotation: " + isMaskRoatation);

                // Without complication images the mask bitmap is cleared, so onDraw skips
                // compositing and only draws the time.
                if (compliImages == null || compliImages.size() == 0) {
                    mMaskBitmap = null;
                    mMaskImage.setBackground(null);
                    mMaskImage.setImageDrawable(null);
                } else {
                    // Entry 0 is the overlay shown in the mask view. Entry 1 is the mask used for
                    // compositing, and entry 2 is a second mask used only for "u1_shape4". A list
                    // that is too short throws and is caught below.
                    mOverlayDrawable = ClockUtils.getDrawableFromFile(mContext, compliImages.get(0));
                    mMaskImage.setImageDrawable(mOverlayDrawable);

                    mMaskBitmap = BitmapFactory.decodeFile(ClockUtils.getClockRscFolderFullPath(mContext) + compliImages.get(1));
                    if (("u1_shape4").equals(id)) {
                        mMask2Bitmap = BitmapFactory.decodeFile(ClockUtils.getClockRscFolderFullPath(mContext) + compliImages.get(2));
                    }

                    // The offscreen bitmap matches the mask's size. If the mask failed to decode,
                    // getWidth throws and the old canvas objects are kept.
                    mCanvasBitmap = Bitmap.createBitmap(mMaskBitmap.getWidth(), mMaskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    mCanvas = new Canvas(mCanvasBitmap);
                    mCanvasBitmapDrawable = new BitmapDrawable(getResources(), mCanvasBitmap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after both success and failure, and falls back to the default image only where
            // nothing was set.
            if(getBackground()==null) {
                setBackground(ClockUtils.getDrawableFromFile(mContext,"U01/u01_default_bg.png"));
            }
            if(mBGBitmap==null) {
                mBGBitmap = BitmapFactory.decodeFile(ClockUtils.getClockRscFolderFullPath(mContext) + "U01/u01_default_bg.png");
            }
        }
    }

    public void setGalleryImageToBackground(String fileName) {
        String clockType = mSettingsClockPreviewInfo.getSelectedClockType();
        Log.d(TAG, "setGalleryImageToBackground() - fileName : " + fileName + ", clockType : " + clockType);
        // Maps the gallery name to a local relative path for the clock type; a null result leaves
        // the background unchanged.
        String localFilePath = ClockUtils.convertGalleryPath(fileName, clockType, false);
        Log.d(TAG, "localFilePath : " + localFilePath);
        if (localFilePath != null) {
            String imagePath = "";
            if (!localFilePath.isEmpty()) {
                // Names containing "extended_wallpaper_" resolve under the device folder; all
                // others resolve under the clock resource folder.
                if (localFilePath.contains("extended_wallpaper_")) {
                    imagePath = ClockUtils.getGMDeviceFolderFullPath(mContext) + localFilePath;
                } else {
                    imagePath = ClockUtils.getClockRscFolderFullPath(mContext) + localFilePath;
                }
            }
            Log.w(TAG, "setGalleryImageToBackground() - imagePath : " + imagePath);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            mBGBitmap = BitmapFactory.decodeFile(imagePath, options);
            // Only paths containing "wallpaper" are clipped to a circle and set as the background.
            // Any other successful decode only updates mBGBitmap for compositing.
            if (mBGBitmap != null && localFilePath.contains("wallpaper")) {
                final int width = 360;
                Bitmap canvasBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);

                if (mBGBitmap != null) {
                    // Upscales to 360x360 only when a side is smaller, so a 300x500 image becomes
                    // 360x360 and loses its aspect ratio. Larger images are drawn unscaled from
                    // the origin, so only their top-left 360 square shows.
                    if (mBGBitmap.getWidth() < width || mBGBitmap.getHeight() < width) {
                        mBGBitmap = Bitmap.createScaledBitmap(mBGBitmap, width, width, false);
                    }

                    float cx = width / 2.0f;
                    float cy = width / 2.0f;
                    // Math.min(360, 180) is 180, so the circle at (180, 180) touches all four
                    // edges of the square.
                    float radius = Math.min(width, width / 2);

                    // Clip the background to a circle
                    Path clipPath = new Path();
                    clipPath.addCircle(cx, cy, radius, Path.Direction.CCW);
                    Canvas canvas = new Canvas(canvasBitmap);
                    canvas.clipPath(clipPath);
                    canvas.drawBitmap(mBGBitmap, 0, 0, null);
                } else {
                    Log.e(TAG, "setGalleryImageToBackground() - bitmap is null");
                }

                setBackground(new BitmapDrawable(canvasBitmap));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.i(TAG, "onDraw..");

        // Static previews add nothing here. mSettingsClockPreviewInfo must already be set, or this
        // line throws.
        if (!(mSettingsClockPreviewInfo.getClockPreviewType().equals("static"))) {
            if (mBGBitmap != null && mMaskBitmap != null && mCanvas != null) {
                // Clears the offscreen bitmap so the previous frame's composition does not build
                // up.
                mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

                mCanvas.save();
                // Each mask is drawn inside its own save/restore, so the rotations for the two
                // masks do not combine.
                if (isMaskRoatation)
                    mCanvas.rotate(180, mMaskBitmap.getWidth() / 2.0f, mMaskBitmap.getHeight() / 2.0f); //rotate png matrix by 180
                mCanvas.drawBitmap(mMaskBitmap, 0, 0, mPaint);
                mCanvas.restore();

                if (mMask2Bitmap != null) {
                    mCanvas.save();
                    if (isMaskRoatation)
                        mCanvas.rotate(-180, mMask2Bitmap.getWidth() / 2.0f, mMask2Bitmap.getHeight() / 2.0f); //rotate back png matrix
                    mCanvas.drawBitmap(mMask2Bitmap, 0, 0, mPaint);
                    mCanvas.restore();
                }

                mCanvas.save();
                // Exactly one of the masks or the background is rotated, depending on
                // isMaskRoatation.
                if (!isMaskRoatation)
                    mCanvas.rotate(180, mMaskBitmap.getWidth() / 2.0f, mMaskBitmap.getHeight() / 2.0f); //rotate custom image by 180

                // The translate comes after the scale, so it is in scaled units. For a 360-pixel
                // mask the offset is 18 units, which is 19.8 px, so the background spans about
                // -19.8 to 376.2 px: enlarged by 10% and roughly centered.
                float scalefact = 1.10f;
                float scalefact_offset = 0.05f;
                mCanvas.scale(scalefact, scalefact);
                mCanvas.translate(-(int) (mMaskBitmap.getWidth() * scalefact_offset), -(int) (mMaskBitmap.getHeight() * scalefact_offset));
                // SRC_IN keeps background pixels only where the masks are opaque, and uses the
                // masks' alpha.
                mPaint.setXfermode(mSrcIn);
                mCanvas.drawBitmap(mBGBitmap, 0, 0, mPaint); //To duplex the custom image with mask image
                mCanvas.restore();

                mPaint.setXfermode(mSrcAtop);
                // SRC_ATOP with alpha 15 darkens only pixels that are already drawn, inside a
                // circle 2 px smaller than half the mask width. The width is used for both center
                // coordinates, so the mask is taken to be square.
                mPaint.setARGB(15, 15, 15, 15);
                mCanvas.drawCircle(mMaskBitmap.getWidth() / 2.0f, mMaskBitmap.getWidth() / 2.0f, mMaskBitmap.getWidth() / 2.0f - 2.0f, mPaint);
                // The drawable wraps mCanvasBitmap, so setting it again here shows the new
                // composition.
                mMaskImage.setBackground(mCanvasBitmapDrawable);
            }
            drawTime();

            // For shape3 this invalidate schedules the next draw, giving a continuous redraw loop.
            if (isShape3 && !mIscaptureReq)
                invalidate();
            // reset clears the xfermode and color set above, and also clears the constructor's
            // anti-alias flag, so it is restored.
            mPaint.reset();
            mPaint.setAntiAlias(true);
        }
    }

    public void setNumberImageBitmap() {
        // Only null entries are loaded, so drawables are kept after the first call, and a later
        // preview info does not replace them. The number image for "1" feeds the hour digits and
        // the one for "2" the minute digits. The arrays exist only in non-static mode.
        for (int i = 0; i < mHrImgBitmaps.length; i++) {
            if (mHrImgBitmaps[i] == null) {
                mHrImgBitmaps[i] = ClockUtils.getDrawableFromFile(mContext,
                        mSettingsClockPreviewInfo.getDigitalClockPreviewInfo().getNumberImage(String.valueOf(i), "1"));
            }
            if (mMinImgBitmaps[i] == null) {
                mMinImgBitmaps[i] = ClockUtils.getDrawableFromFile(mContext,
                        mSettingsClockPreviewInfo.getDigitalClockPreviewInfo().getNumberImage(String.valueOf(i), "2"));
            }
        }
        if (mAmImgBitmap == null) {
            mAmImgBitmap = ClockUtils.getDrawableFromFile(mContext, ClockUtils.getCountryImageFilepath(mContext,
                    mSettingsClockPreviewInfo.getDigitalClockPreviewInfo().getTimeNotation().getFileImageName(mContext, "AM")));
        }

        if (mPmImgBitmap == null) {
            mPmImgBitmap = ClockUtils.getDrawableFromFile(mContext, ClockUtils.getCountryImageFilepath(mContext,
                    mSettingsClockPreviewInfo.getDigitalClockPreviewInfo().getTimeNotation().getFileImageName(mContext, "PM")));
        }
    }

    void drawTime() {
        // Fixed preview time 10:08
        int dHr = 10;
        int dMin = 8;

        // 24-hour mode shows 10 as is. 12-hour mode maps the hour to 1 to 12, for example 0 or 12
        // becomes 12.
        if (DateFormat.is24HourFormat(mContext)) {
            drawHr(dHr);
        } else {
            dHr %= 12;
            dHr = dHr == 0 ? 12 : dHr;
            drawHr(dHr);

            if (mSettingsClockPreviewInfo != null) {
                DigitalClockPreviewInfo curClockInfo = mSettingsClockPreviewInfo.getDigitalClockPreviewInfo();
                if (curClockInfo != null) {
                    // The marker follows the device's current clock, not the fixed 10:08, so an
                    // afternoon check shows PM.
                    int timeNoReqInt = Calendar.getInstance().get(Calendar.AM_PM);//0 -AM; 1-PM
                    Locale locale = mContext.getResources().getConfiguration().locale;
                    // Korean and Chinese use the ampmKor view and all other languages use ampmEng.
                    // The unused view is INVISIBLE, so it keeps its layout space.
                    if (locale.getLanguage().equals("ko") || locale.getLanguage().equals("zh")) {
                        ampmKor.setVisibility(View.VISIBLE);
                        ampmEng.setVisibility(View.INVISIBLE);
                        if (timeNoReqInt == 0) {
                            ampmKor.setImageDrawable(mAmImgBitmap);
                        } else {
                            ampmKor.setImageDrawable(mPmImgBitmap);
                        }
                    } else {
                        ampmKor.setVisibility(View.INVISIBLE);
                        ampmEng.setVisibility(View.VISIBLE);
                        if (timeNoReqInt == 0) {
                            ampmEng.setImageDrawable(mAmImgBitmap);
                        } else {
                            ampmEng.setImageDrawable(mPmImgBitmap);
                        }
                    }
                }
            }
        }
        drawMin(dMin);
    }

    void drawHr(int hr) {
        /*
         *  for one digit hours, digit1 is "0" and digit2 contains hours value
         */
        int dig1 = hr / 10;
        int dig2 = hr % 10;
        // Example: 10 gives digits 1 and 0. hr must lie in 0 to 99 so that both digits index the
        // ten-entry array, and the views stay unchanged while no preview info is set.
        if (mSettingsClockPreviewInfo != null) {
            hrDigit1.setImageDrawable(mHrImgBitmaps[dig1]);
            hrDigit2.setImageDrawable(mHrImgBitmaps[dig2]);
        }
    }

    void drawMin(int min) {
        // Example: 8 gives digits 0 and 8.
        int dig1 = min / 10;
        int dig2 = min % 10;
        if (mSettingsClockPreviewInfo != null) {
            minDigit1.setImageDrawable(mMinImgBitmaps[dig1]);
            minDigit2.setImageDrawable(mMinImgBitmaps[dig2]);
        }
    }

    private void setColor() {
        if (mSettingsClockPreviewInfo != null) {
            if (mSettingsClockPreviewInfo.getColorTable() != null) {
                String colorType = mSettingsClockPreviewInfo.getColorTable().getType();
                Log.d(TAG, "setColor() - colorType: " + colorType);

                Color curColor = mSettingsClockPreviewInfo.getColorTable().getCurColorTable();
                if (curColor != null) {
                    // Missing components default to 0, so a missing alpha gives a fully
                    // transparent tint. A non-numeric value throws NumberFormatException, which
                    // reaches the caller's catch in setSettingsClockPreviewInfo.
                    int r = 0, g = 0, b = 0, a = 0;
                    String rVal = curColor.getR();
                    String gVal = curColor.getG();
                    String bVal = curColor.getB();
                    String aVal = curColor.getA();

                    if (rVal != null)
                        r = Integer.parseInt(rVal);
                    if (gVal != null)
                        g = Integer.parseInt(gVal);
                    if (bVal != null)
                        b = Integer.parseInt(bVal);
                    if (aVal != null)
                        a = Integer.parseInt(aVal);

                    // Example: r 255, g 128, b 0, a 255 gives 0xFFFF8000.
                    int color = android.graphics.Color.argb(a, r, g, b);

                    // Static mode tints both mask views, so mMaskImage2 must exist. Other modes
                    // tint the four digit views and both AM/PM views.
                    if (mSettingsClockPreviewInfo.getClockPreviewType().equals("static")) {
                        mMaskImage.setColorFilter(color);
                        mMaskImage2.setColorFilter(color);
                    } else {
                        hrDigit1.setColorFilter(color);
                        hrDigit2.setColorFilter(color);
                        minDigit1.setColorFilter(color);
                        minDigit2.setColorFilter(color);
                        ampmEng.setColorFilter(color);
                        ampmKor.setColorFilter(color);
                    }
                } else {
                    Log.d(TAG, "setColor() - getCurColorTable() is null!");
                }

            } else {
                Log.d(TAG, "setColor() - no color table!");
            }

        } else {
            Log.d(TAG, "setColor() - mSettingsClockPreviewInfo is null!");
        }
    }

}
