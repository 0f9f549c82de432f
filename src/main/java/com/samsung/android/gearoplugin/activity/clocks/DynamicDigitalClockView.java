/*
 * Shows one clock preview at a time inside a full-size, padded frame and can save what it shows as
 * a PNG file. setSettingsClockPreviewInfo detaches every cached child, then picks one child type
 * from the background setting, the selected clock type or the preview type string, reusing a
 * cached instance when one exists. Cached children are dropped when the view turns GONE, so the
 * next preview call builds them fresh. captureDynamicDigitalClockToFile redraws the children, then
 * on the main thread 50 ms later reads the drawing cache, scales it and writes it out, and one
 * branch posts the static action set through setCapturedAction.
 */
package com.samsung.android.gearoplugin.activity.clocks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.samsung.android.gearoplugin.activity.wearablesettings.SettingsClockPreviewInfo;
import com.samsung.android.gearoplugin.activity.wearablesettings.SettingsParser;
import com.samsung.android.gearoplugin.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DynamicDigitalClockView extends FrameLayout {

    private static final String TAG = DynamicDigitalClockView.class.getSimpleName();
    private Context mContext;

    /**
     * At most one of these children is attached at a time. Each stays cached in its field after
     * being detached, until the view goes GONE.
     */
    private U3ClockView mU3ClockView;
    private U1ClockView mU1ClcokView;
    private U7ClockView mU7ClockView;
    private B2ClockView mB2ClockView;
    private B3ClockView mB3ClockView;
    private F1ClockView mF1ClockView;
    private F2ClockView mF2ClockView;
    private StaticClockView mStaticClockView;
    private StaticClockView2 mStaticClockView2;

    /**
     * Static, so one registered action is shared by every instance of this view. It is only posted
     * from the branch of the capture that tracks a successful save.
     */
    private static Runnable mScreenCapturedAction = null;

    public DynamicDigitalClockView(Context context) {
        super(context);
        Log.i(TAG, "DynamicDigitalClockView constructor starts");
        mContext = context;

        final FrameLayout.LayoutParams extraLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // 2 dp is converted to pixels with the screen density and truncated. For example, density
        // 2.75 gives (int) 5.5 = 5 px on each side.
        final int paddingDP = 2;
        final float density = context.getResources().getDisplayMetrics().density;
        final int paddingInPixel = (int) (paddingDP * density);
        setLayoutParams(extraLayoutParams);
        setPadding(paddingInPixel,
                paddingInPixel,
                paddingInPixel,
                paddingInPixel
        );
    }

    /**
     * Every cached child is detached first, so the frame never holds two previews at once. A
     * reused child gets the new info before it is re-added. If no branch below matches, the frame
     * is left empty.
     */
    public void setSettingsClockPreviewInfo(SettingsClockPreviewInfo prevInfo) {
        Log.i(TAG, "setSettingsClockPreviewInfo");
        if (mU3ClockView != null) {
            removeView(mU3ClockView);
        }
        if (mU1ClcokView != null) {
            removeView(mU1ClcokView);
        }
        if (mU7ClockView != null) {
            removeView(mU7ClockView);
        }
        if (mB2ClockView != null) {
            removeView(mB2ClockView);
        }
        if (mB3ClockView != null) {
            removeView(mB3ClockView);
        }
        if (mF1ClockView != null) {
            removeView(mF1ClockView);
        }
        if (mF2ClockView != null) {
            removeView(mF2ClockView);
        }
        if (mStaticClockView != null) {
            removeView(mStaticClockView);
        }
        if (mStaticClockView2 != null) {
            removeView(mStaticClockView2);
        }
        // The photo-group test reads the parser singleton's current preview info, not prevInfo. It
        // runs before any clock-type test, so a photo background always selects the U1ClockView
        // whatever the selected clock type is.
        if (SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().isPhotoGroup()) {
            if (mU1ClcokView != null) {
                mU1ClcokView.setSettingsClockPreviewInfo(prevInfo);
                addView(mU1ClcokView);
            } else {
                // Only the U1ClockView and U3ClockView constructors take the preview type string;
                // the other clock views take just the context.
                mU1ClcokView = new U1ClockView(mContext, prevInfo.getClockPreviewType());
                mU1ClcokView.setSettingsClockPreviewInfo(prevInfo);
                addView(mU1ClcokView);
            }
        } else if (ClockUtils.isU3Clock(prevInfo.getSelectedClockType())) {
            if (mU3ClockView != null) {
                mU3ClockView.setSettingsClockPreviewInfo(prevInfo);
                addView(mU3ClockView);
            } else {
                mU3ClockView = new U3ClockView(mContext, prevInfo.getClockPreviewType());
                mU3ClockView.setSettingsClockPreviewInfo(prevInfo);
                addView(mU3ClockView);
            }
        } else if (ClockUtils.isU7Clock(prevInfo.getSelectedClockType())) {
            if (mU7ClockView != null) {
                mU7ClockView.setSettingsClockPreviewInfo(prevInfo);
                addView(mU7ClockView);
            } else {
                mU7ClockView = new U7ClockView(mContext);
                mU7ClockView.setSettingsClockPreviewInfo(prevInfo);
                addView(mU7ClockView);
            }
        } else if (ClockUtils.isB2Clock(prevInfo.getSelectedClockType())) {
            if (mB2ClockView != null) {
                mB2ClockView.setSettingsClockPreviewInfo(prevInfo);
                addView(mB2ClockView);
            } else {
                mB2ClockView = new B2ClockView(mContext);
                mB2ClockView.setSettingsClockPreviewInfo(prevInfo);
                addView(mB2ClockView);
            }
        } else if (ClockUtils.isB3Clock(prevInfo.getSelectedClockType())) {
            if (mB3ClockView != null) {
                mB3ClockView.setSettingsClockPreviewInfo(prevInfo);
                addView(mB3ClockView);
            } else {
                mB3ClockView = new B3ClockView(mContext);
                mB3ClockView.setSettingsClockPreviewInfo(prevInfo);
                addView(mB3ClockView);
            }
        } else if (ClockUtils.isF1Clock(prevInfo.getSelectedClockType())) {
            if (mF1ClockView != null) {
                mF1ClockView.setSettingsClockPreviewInfo(prevInfo);
                addView(mF1ClockView);
            } else {
                mF1ClockView = new F1ClockView(mContext);
                mF1ClockView.setSettingsClockPreviewInfo(prevInfo);
                addView(mF1ClockView);
            }
        } else if (ClockUtils.isActivityRacerClock(prevInfo.getSelectedClockType())) {
            if (mF2ClockView != null) {
                mF2ClockView.setSettingsClockPreviewInfo(prevInfo);
                addView(mF2ClockView);
            } else {
                mF2ClockView = new F2ClockView(mContext);
                mF2ClockView.setSettingsClockPreviewInfo(prevInfo);
                addView(mF2ClockView);
            }
        } else if ("static".equalsIgnoreCase(prevInfo.getClockPreviewType())) {
            if (mStaticClockView == null) {
                mStaticClockView = new StaticClockView(mContext);
            }
            // Unlike the other children, StaticClockView receives the selected clock type as a
            // separate argument alongside the info.
            mStaticClockView.setSettingsClockPreviewInfo(prevInfo, prevInfo.getSelectedClockType());
            addView(mStaticClockView);
        } else if ("static2".equalsIgnoreCase(prevInfo.getClockPreviewType())) {
            if (mStaticClockView2 == null) {
                mStaticClockView2 = new StaticClockView2(mContext);
            }
            mStaticClockView2.setSettingsClockPreviewInfo(prevInfo);
            addView(mStaticClockView2);
        }
    }

    /**
     * Called when this view or one of its ancestors changes visibility. Only GONE releases the
     * children; INVISIBLE and VISIBLE leave them cached and attached.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (visibility == View.GONE) {
            if (mU3ClockView != null) {
                removeView(mU3ClockView);
                // Clearing the field, unlike the plain removal in setSettingsClockPreviewInfo,
                // forces a new instance to be built on the next preview call. Any state held by
                // the old child is lost.
                mU3ClockView = null;
            }
            if (mU1ClcokView != null) {
                removeView(mU1ClcokView);
                mU1ClcokView = null;
            }
            if (mU7ClockView != null) {
                removeView(mU7ClockView);
                mU7ClockView = null;
            }
            if (mB2ClockView != null) {
                removeView(mB2ClockView);
                mB2ClockView = null;
            }
            if (mB3ClockView != null) {
                removeView(mB3ClockView);
                mB3ClockView = null;
            }
            if (mF1ClockView != null) {
                removeView(mF1ClockView);
                mF1ClockView = null;

            }
            if (mF2ClockView != null) {
                removeView(mF2ClockView);
                mF2ClockView = null;

            }
            if (mStaticClockView != null) {
                removeView(mStaticClockView);
                mStaticClockView = null;
            }
            if (mStaticClockView2 != null) {
                removeView(mStaticClockView2);
                mStaticClockView2 = null;
            }
        }
    }

    /**
     * Requests a redraw of every cached child, including ones currently detached. This frame
     * itself is not invalidated.
     */
    public void invalidateView() {
        Log.d(TAG, "invalidateView()");
        if (mU3ClockView != null) {
            Log.i(TAG, "mU3ClockView != null");
            mU3ClockView.invalidate();
        }
        if (mU1ClcokView != null) {
            Log.i(TAG, "mU1ClcokView != null");
            mU1ClcokView.invalidate();
        }
        if (mU7ClockView != null) {
            Log.i(TAG, "mU7ClockView != null");
            mU7ClockView.invalidate();
        }
        if (mB2ClockView != null) {
            Log.i(TAG, "mB2ClockView != null");
            mB2ClockView.invalidate();
        }
        if (mB3ClockView != null) {
            Log.i(TAG, "mB3ClockView != null");
            mB3ClockView.invalidate();
        }
        if (mF1ClockView != null) {
            Log.i(TAG, "mF1ClockView != null");
            mF1ClockView.invalidate();
        }
        if (mF2ClockView != null) {
            Log.i(TAG, "mF2ClockView != null");
            mF2ClockView.invalidate();
        }
        if (mStaticClockView != null) {
            Log.i(TAG, "mStaticClockView != null");
            mStaticClockView.invalidate();
        }
        if (mStaticClockView2 != null) {
            Log.i(TAG, "mStaticClockView2 != null");
            mStaticClockView2.invalidate();
        }
    }

    public void captureDynamicDigitalClockToFile(final String fileName) {
        Log.i(TAG, "captureDynamicDigitalClockToFile()" + fileName);
        // The redraw is requested first and the capture runs 50 ms later on the main looper. This
        // gives the pending draws a chance to finish before the drawing cache is read.
        invalidateView();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed((new Runnable() {
            @Override
            public void run() {
                // With a null context or a null drawing cache, nothing is written and no action is
                // posted.
                if (mContext != null) {
                    // With the cache enabled, getDrawingCache returns a bitmap of this frame at
                    // its current laid-out size, padding included. A frame with zero size yields
                    // null, which skips the write.
                    setDrawingCacheEnabled(true);
                    Bitmap bitmap = getDrawingCache();
                    FileOutputStream fos = null;
                    if (bitmap != null) {
                        // The capture is scaled with filtering to a fixed 360 by 360 pixels
                        // whatever the view size, so a non-square frame is stretched.
                        bitmap = Bitmap.createScaledBitmap(bitmap, 360, 360, true);
                        // This path sets owner-only permissions on the file and never fires the
                        // captured action. The other path writes straight to fileName and then
                        // posts the action once the file is written.
                        if (!fileName.contains("com.samsung.android.gearpplugin")) {
                            // createNewFile returns false when the file already exists. Either way
                            // the code goes on to set permissions and write the image.
                            File candidate = new File(fileName);
                            Log.w(TAG, "candidate :: " + candidate);
                            try {
                                if (candidate.createNewFile()) {
                                    Log.w(TAG, "candidate file created successfully");
                                }
                            } catch (IOException e) {
                                Log.e(TAG, "fail to create new file: "
                                        + candidate.getAbsolutePath(), e);
                            }

                            boolean readable = candidate.setReadable(true, true);
                            boolean writable = candidate.setWritable(true, true);
                            // A failed permission change is only logged; the write below still
                            // goes ahead.
                            if (!readable || !writable) {
                                Log.e(TAG, "permission denied - setReadable : " + readable + " / setWritable : " + writable);
                            }
                            try {
                                Log.d(TAG, "saving bitmap to file " + candidate);
                                fos = new FileOutputStream(candidate);
                                // PNG is lossless, so the quality argument 100 does not change the
                                // output.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                fos.flush();
                            } catch (FileNotFoundException e) {
                                // Open and write failures are printed and swallowed, so the caller
                                // gets no result from this branch.
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                Log.d(TAG, "saving image return true");

                                // The scaled bitmap is recycled after the write attempt and must
                                // not be drawn or reused afterward.
                                if(bitmap != null) {
                                    bitmap.recycle();
                                }

                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            Log.d(TAG, "captureDynamicDigitalClockToFile() Else case:");
                            // saved becomes true only after compress and flush both return without
                            // throwing. It then gates the callback below.
                            boolean saved = false;
                            try {
                                fos = new FileOutputStream(fileName);
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                fos.flush();
                                saved = true;
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                Log.d(TAG, "saving image return " + saved);

                                if(bitmap != null) {
                                    bitmap.recycle();
                                }

                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The action is posted through a new Handler bound to the current
                                // thread. That is the main thread, since this runnable runs on the
                                // main looper, so the action runs after this capture returns.
                                if (saved && mScreenCapturedAction != null) {
                                    Log.d(TAG, "Sending the Screen capture Callback");
                                    Handler hnd = new Handler();
                                    hnd.post(mScreenCapturedAction);
                                } else {
                                    // This message is logged both when the save failed and when no
                                    // action is registered.
                                    Log.d(TAG, "handler is null");
                                }
                            }
                        }
                    }
                }
            }
        }), 50);
    }

    /**
     * Replaces the single static action for all instances. Passing null stops any further callback
     * after a capture.
     */
    public void setCapturedAction(Runnable action) {
        Log.d(TAG, "setCapturedAction");
        mScreenCapturedAction = action;
    }

}
