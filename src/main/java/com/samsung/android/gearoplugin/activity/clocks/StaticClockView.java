/*
 * Renders a static preview of a watch face from a SettingsClockPreviewInfo, drawing a background
 * on the view itself under up to three overlay ImageViews inflated from a layout.
 * setSettingsClockPreviewInfo is the entry point: it resets the overlays, stores the preview info
 * and clock type, caches the device locale language and country, then routes the clock type key to
 * one draw method. Each draw method reads that shared state to pick image file names, mostly
 * through complication image lookups keyed by an id and a slot or color number, and loads them
 * through ClockUtils. Several add a language suffix to a file name, and some tint overlays with
 * the color from getColor.
 */
package com.samsung.android.gearoplugin.activity.clocks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.wearablesettings.SettingsClockPreviewInfo;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.Color;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.Complication;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.ComplicationImages;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.Dials;
import com.samsung.android.gearoplugin.util.Log;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A FrameLayout whose own background is the face background and whose three inflated children are
 * overlays; it shows nothing beyond the empty layout until setSettingsClockPreviewInfo has been
 * called.
 */
public class StaticClockView extends FrameLayout {

    private static final String TAG = StaticClockView.class.getSimpleName();
    /**
     * Replaced on each setSettingsClockPreviewInfo call and read by every draw method and by
     * getColor; while it is still null, getColor returns -1.
     */
    private SettingsClockPreviewInfo mSettingsClockPreviewInfo;
    private Context mContext;
    private View mClockView;
    /**
     * Overlay image views found in the inflated layout, stacked above the background; each draw
     * method decides which of them become visible.
     */
    private ImageView mLayer1;
    private ImageView mLayer2;
    private ImageView mLayer3;
    private String mSelectedClockType;
    /**
     * Cached at the start of each setSettingsClockPreviewInfo call; the suffix logic in the draw
     * methods compares them with the language and country codes of Locale constants.
     */
    String mCurrentLocaleLanguage;
    String mCurrentLocaleCountry;

    public StaticClockView(Context context) {
        super(context);
        mContext = context;
        // With attachToRoot true, inflate returns the root passed in, so mClockView is this view
        // and the layout's children become its children.
        mClockView = LayoutInflater.from(mContext).inflate(R.layout.fragment_static_watchfaces, this, true);
        mLayer1 = (ImageView) mClockView.findViewById(R.id.layer1);
        mLayer2 = (ImageView) mClockView.findViewById(R.id.layer2);
        mLayer3 = (ImageView) mClockView.findViewById(R.id.layer3);
    }

    public void setSettingsClockPreviewInfo(SettingsClockPreviewInfo settingsClockPreviewInfo, String selectedClockType) {
        Log.i(TAG, "setSettingsClockPreviewInfo");
        // Tint is cleared and all three overlays are hidden first so that nothing from a
        // previously shown clock type remains; each draw method then shows only the layers it
        // fills. The background set through setBackground is not reset here, so a key that matches
        // no case keeps the earlier background.
        mLayer1.clearColorFilter();
        mLayer2.clearColorFilter();
        mLayer3.clearColorFilter();
        mLayer1.setVisibility(View.GONE);
        mLayer2.setVisibility(View.GONE);
        mLayer3.setVisibility(View.GONE);
        mSettingsClockPreviewInfo = settingsClockPreviewInfo;
        mSelectedClockType = selectedClockType;
        try {
            // Cached before the switch because the localized overlay names depend on them; the
            // draw methods read these fields rather than the configuration.
            mCurrentLocaleLanguage = this.mContext.getResources().getConfiguration().locale.getLanguage();
            mCurrentLocaleCountry = this.mContext.getResources().getConfiguration().locale.getCountry();
            Log.d(TAG, "mCurrentLocaleLanguage:" + mCurrentLocaleLanguage);
            // Full background list, handed to the draw methods that take a list; the draw methods
            // without a parameter fetch their own lists.
            ArrayList<String> BGList = mSettingsClockPreviewInfo.getBGInfo().getAllBGList();
            // Dispatch on the exact clock type key; two pairs of keys share a draw method, and a
            // key not listed leaves only the reset above in effect.
            switch (selectedClockType) {
                case "ontime":
                    drawOnTime();
                    break;
                case "com.samsung.watchface-galileo-r1":
                    drawIncredible(BGList);
                    break;
                case "com.samsung.watchface-galileo-r1-3d":
                    drawIncredible(BGList);
                    break;
                case "com.samsung.watchface-galileo-ontime":
                    drawGalileoOnTime();
                    break;
                case "dualclock":
                    drawDualClock(BGList);
                    break;
                case "com.samsung.watchface-galileo-u6":
                    drawLargeClock(BGList);
                    break;
                case "largeclock":
                    drawLargeClock(BGList);
                    break;
                case "com.samsung.watchface-galileo-r2":
                    drawUNIClassic();
                    break;
                case "com.samsung.watchface-galileo-f3":
                    drawPop3D(BGList);
                    break;
                case "com.samsung.watchface-galileo-r3":
                    drawSportyClassic(BGList);
                    break;
                case "com.samsung.watchface-galileo-e1":
                    drawFrontier(BGList);
                    break;
                case "com.samsung.watchface-galileo-f2":
                    drawFitnessCenter(BGList);
                    break;
            }
        } catch (Exception e) {
            // An exception from any draw method, such as an index past the end of a list, is
            // printed and swallowed here, so layers already set before the failure stay as they
            // are.
            e.printStackTrace();
        }
    }

    /**
     * Derives a 1-based background number from where the first selected background sits in the
     * full list: a match with the third entry gives "3". That number picks the background variant
     * of the first selected complication, and when that complication is not none a localized time
     * and date overlay goes on layer 1. With no match, the number stays null and is passed to the
     * lookup as is.
     */
    private void drawFrontier(ArrayList<String> BGList) {
        ArrayList<String> selectedBGList = mSettingsClockPreviewInfo.getBGInfo().getSelectedBGList();
        String selectedComplicationBGId = null;
        for (int i=0; i < BGList.size(); i++){
            if(BGList.get(i).equals(selectedBGList.get(0))){
                selectedComplicationBGId = String.valueOf(i+1);
                break;
            }
        }
        ComplicationImages complicationImages = mSettingsClockPreviewInfo.getComplicationImages();
        ArrayList<Complication> selectedComplicationList = mSettingsClockPreviewInfo.getSelectedComplicationList();
        String id = selectedComplicationList.get(0).getID();
        String imageName = complicationImages.getComplicationImage((id), selectedComplicationBGId);

        Log.d(TAG, "setSettingsClockPreviewInfo() - Background imageName: " + imageName);
        if (imageName != null) {
            setBackground(ClockUtils.getDrawableFromFile(mContext, imageName));
        }

        // The value none marks an empty complication slot, so the time and date overlay is drawn
        // only when a complication is selected.
        if(!id.equals( "none")){
            imageName = complicationImages.getComplicationImage("time_date", "1");
            if (imageName != null) {
                // The last four characters, taken to be an extension such as .png, are dropped so
                // a suffix can be inserted and .png appended again: a name like x.png becomes x,
                // then x_jp.png for Japanese.
                imageName = imageName.substring(0, imageName.length() - 4);
                // All Chinese locales share one suffix here, whereas several other draw methods
                // split Chinese by country.
                if (mCurrentLocaleLanguage.equals(Locale.CHINESE.getLanguage())) {
                    imageName = imageName + "_ch_hk_tw";
                } else if (mCurrentLocaleLanguage.equals(Locale.JAPANESE.getLanguage())) {
                    imageName = imageName + "_jp";
                } else if (mCurrentLocaleLanguage.equals(Locale.KOREAN.getLanguage())) {
                    imageName = imageName + "_kr";
                } else { //DEFAULT  en
                    imageName = imageName + "_en";
                }
                imageName = imageName + ".png";
                mLayer1.setVisibility(View.VISIBLE);
                mLayer1.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, imageName));
            }
        }else{
            mLayer1.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the first entry of the full background list as the background, then fills up to three
     * layers with one shared tint: layer 1 with the time image, layer 2 with the first selected
     * complication under slot key 1, and layer 3 with the second under slot key 2. The selected
     * complication list needs at least two entries; with fewer, get(1) throws and the outer
     * handler stops drawing after layer 2.
     */
    private void drawLargeClock(ArrayList<String> BGList) {
        String imageName = BGList.get(0);
        Log.d(TAG, "setSettingsClockPreviewInfo() - Background imageName: " + imageName);
        if (imageName != null) {
            setBackground(ClockUtils.getDrawableFromFile(mContext, imageName));
        }

        ComplicationImages complicationImages = mSettingsClockPreviewInfo.getComplicationImages();
        ArrayList<Complication> selectedComplicationList = mSettingsClockPreviewInfo.getSelectedComplicationList();
        // Computed once and applied to every layer drawn here; -1 means no tint, in which case the
        // else branches clear any filter.
        int color = getColor();
        imageName = complicationImages.getComplicationImage("time", "1");
        Log.d(TAG, "setSettingsClockPreviewInfo() - Background imageName: " + imageName);
        if (imageName != null) {
            mLayer1.setVisibility(View.VISIBLE);
            mLayer1.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, imageName));
        }
        if (color != -1) {
            mLayer1.setColorFilter(color);
        } else {
            mLayer1.clearColorFilter();
        }

        String id = selectedComplicationList.get(0).getID();
        // A slot whose id is none keeps its layer hidden.
        if (!id.equals("none")) {
            imageName = complicationImages.getComplicationImage(id, "1");
            mLayer2.setVisibility(View.VISIBLE);
            Log.d(TAG, "setSettingsClockPreviewInfo() - Background imageName: " + imageName);
            if (imageName != null) {
                mLayer2.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, imageName));
            }
            if (color != -1) {
                mLayer2.setColorFilter(color);
            } else {
                mLayer2.clearColorFilter();
            }
        } else {
            mLayer2.setVisibility(View.GONE);
        }

        id = selectedComplicationList.get(1).getID();
        if (!id.equals("none")) {
            imageName = complicationImages.getComplicationImage(id, "2");
            mLayer3.setVisibility(View.VISIBLE);
            Log.d(TAG, "setSettingsClockPreviewInfo() - Background imageName: " + imageName);
            if (imageName != null) {
                mLayer3.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, imageName));
            }
            if (color != -1) {
                mLayer3.setColorFilter(color);
            } else {
                mLayer3.clearColorFilter();
            }
        } else {
            mLayer3.setVisibility(View.GONE);
        }


    }

    /**
     * The background comes from the first selected background, and layer 1 shows the calendar
     * image localized by language and, for Chinese, by country: the Traditional Chinese country,
     * TW, gives _tw and any other Chinese country gives _ch_hk.
     */
    private void drawGalileoOnTime() {
        ArrayList<String> BGList = mSettingsClockPreviewInfo.getBGInfo().getSelectedBGList();
        String imageName = BGList.get(0);
        Log.d(TAG, "setSettingsClockPreviewInfo() - Background imageName: " + imageName);
        if (imageName != null) {
            setBackground(ClockUtils.getDrawableFromFile(mContext, imageName));
        }

        ComplicationImages complicationImages = mSettingsClockPreviewInfo.getComplicationImages();
        imageName = complicationImages.getComplicationImage("cal", "1");
        Log.d(TAG, "setSettingsClockPreviewInfo() - complication imageName: " + imageName);
        if (imageName != null) {
            imageName = imageName.substring(0, imageName.length() - 4);
            if (mCurrentLocaleLanguage.equals(Locale.CHINESE.getLanguage())) {
                if (mCurrentLocaleCountry.equals(Locale.TRADITIONAL_CHINESE.getCountry())) {
                    imageName = imageName + "_tw";
                } else {
                    imageName = imageName + "_ch_hk";
                }
            } else if (mCurrentLocaleLanguage.equals(Locale.JAPANESE.getLanguage())) {
                imageName = imageName + "_jp";
            } else if (mCurrentLocaleLanguage.equals(Locale.KOREAN.getLanguage())) {
                imageName = imageName + "_kr";
            } else { //DEFAULT  en
                imageName = imageName + "_en";
            }
            imageName = imageName + ".png";
            mLayer1.setVisibility(View.VISIBLE);
            mLayer1.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, imageName));
        }
    }

    /**
     * The background is taken as in drawGalileoOnTime, but the calendar image name is localized by
     * ClockUtils.getCountryImageFilepath with the context instead of by the suffix rules in this
     * class; a null result leaves layer 1 hidden.
     */
    private void drawOnTime() {
        ArrayList<String> BGList = mSettingsClockPreviewInfo.getBGInfo().getSelectedBGList();
        String imageName = BGList.get(0);
        Log.d(TAG, "setSettingsClockPreviewInfo() - Background imageName: " + imageName);
        if (imageName != null) {
            setBackground(ClockUtils.getDrawableFromFile(mContext, imageName));
        }
        ComplicationImages complicationImages = mSettingsClockPreviewInfo.getComplicationImages();
        imageName = ClockUtils.getCountryImageFilepath(mContext,
                complicationImages.getComplicationImage("cal", "1"));
        Log.d(TAG, "setSettingsClockPreviewInfo() - complication imageName: " + imageName);
        if (imageName != null) {
            mLayer1.setVisibility(View.VISIBLE);
            mLayer1.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, imageName));
        }
    }

    /**
     * Reads its own full and selected background lists and computes the 1-based position of the
     * selected background as drawFrontier does, then uses that position as the slot key for the
     * first selected complication's image on layer 1. A null or empty complication list is
     * tolerated here by drawing only the background.
     */
    private void drawUNIClassic() {
        ArrayList<String> BGList = mSettingsClockPreviewInfo.getBGInfo().getAllBGList();
        ArrayList<String> selectedBGList = mSettingsClockPreviewInfo.getBGInfo().getSelectedBGList();
        String selectedComplicationBGId = null;
        for (int i=0; i < BGList.size(); i++){
            if(BGList.get(i).equals(selectedBGList.get(0))){
                selectedComplicationBGId = String.valueOf(i+1);
                break;
            }
        }

        String imageName = selectedBGList.get(0);
        Log.d(TAG, "setSettingsClockPreviewInfo() - Background imageName: " + imageName);
        if (imageName != null) {
            setBackground(ClockUtils.getDrawableFromFile(mContext, imageName));
        }

        ArrayList<Complication> selectedComplicationList = mSettingsClockPreviewInfo.getSelectedComplicationList();
        if (selectedComplicationList != null && selectedComplicationList.size() > 0) {
            String id = selectedComplicationList.get(0).getID();
            ComplicationImages complicationImages = mSettingsClockPreviewInfo.getComplicationImages();
            // If no background matched, selectedComplicationBGId is null and String.valueOf turns
            // it into the text null for the lookup.
            imageName = complicationImages.getComplicationImage(id, String.valueOf(selectedComplicationBGId));
            Log.d(TAG, "setSettingsClockPreviewInfo() - complication imageName: " + imageName);
            if (imageName != null) {
                mLayer1.setVisibility(View.VISIBLE);
                mLayer1.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, imageName));
            }
        }

    }

    /**
     * Draws only a background: the selected color table id is 1-based, so id 2 picks the second
     * entry of the full list, index 1. An id of 0 or past the end of the list throws, and the
     * caller's handler swallows it.
     */
    private void drawIncredible(ArrayList<String> BGList) {
        int colorId = mSettingsClockPreviewInfo.getColorTable().getSelectedColorTableId();
        String imageName1 = BGList.get(colorId - 1);
        Log.d(TAG, "setSettingsClockPreviewInfo() - Background imageName: " + imageName1);
        if (imageName1 != null) {
            setBackground(ClockUtils.getDrawableFromFile(mContext, imageName1));
        }
    }

    /**
     * The selected color id, as text, is the slot key for both lookups: the first selected
     * complication's image becomes the background, and when that complication is not none a
     * localized steps image fills layer 1. Simplified Chinese, country CN, and Japanese share the
     * _jp_ch suffix; other Chinese countries get _hk_tw.
     */
    private void drawSportyClassic(ArrayList<String> BGList) {
        int colorId = mSettingsClockPreviewInfo.getColorTable().getSelectedColorTableId();
        Log.d(TAG, "setSettingsClockPreviewInfo() -colorID: " + colorId);
        ComplicationImages complicationImages = mSettingsClockPreviewInfo.getComplicationImages();
        ArrayList<Complication> selectedComplicationList = mSettingsClockPreviewInfo.getSelectedComplicationList();
        String id = selectedComplicationList.get(0).getID();
        String imageName = complicationImages.getComplicationImage(id, String.valueOf(colorId));
        Log.d(TAG, "setSettingsClockPreviewInfo() - Background imageName: " + imageName);
        if (imageName != null) {
            setBackground(ClockUtils.getDrawableFromFile(mContext, imageName));
        }
        if (id.equals("none")) {
            mLayer1.setVisibility(View.GONE);
        } else {
            mLayer1.setVisibility(View.VISIBLE);
            imageName = complicationImages.getComplicationImage("steps", String.valueOf(colorId));
            if (imageName != null) {
                imageName = imageName.substring(0, imageName.length() - 4);
                if (mCurrentLocaleLanguage.equals(Locale.CHINESE.getLanguage())) {
                    if (mCurrentLocaleCountry.equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
                        imageName = imageName + "_jp_ch";
                    } else {
                        imageName = imageName + "_hk_tw";
                    }
                } else if (mCurrentLocaleLanguage.equals(Locale.JAPANESE.getLanguage())) {
                    imageName = imageName + "_jp_ch";
                } else if (mCurrentLocaleLanguage.equals(Locale.KOREAN.getLanguage())) {
                    imageName = imageName + "_kr";
                } else { //DEFAULT  en
                    imageName = imageName + "_en";
                }
                imageName = imageName + ".png";
                mLayer1.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, imageName));
            }
        }
    }

    /**
     * The background is looked up with the selected dial group as the key and the color id as the
     * slot, and a localized shealth image goes on layer 1. Chinese has three variants here: CN
     * gives _ch, TW gives _tw, and any other country, such as HK, gives _hk.
     */
    private void drawPop3D(ArrayList<String> BGList) {
        int colorId = mSettingsClockPreviewInfo.getColorTable().getSelectedColorTableId();
        Log.d(TAG, "setSettingsClockPreviewInfo() -colorID: " + colorId);
        Dials dialsInfo = mSettingsClockPreviewInfo.getDialsInfo();
        String group = dialsInfo.getSelectedGroup();
        ComplicationImages complicationImages = mSettingsClockPreviewInfo.getComplicationImages();
        String imageName = complicationImages.getComplicationImage(group, String.valueOf(colorId));
        Log.d(TAG, "setSettingsClockPreviewInfo() - Background imageName: " + imageName);
        if (imageName != null) {
            setBackground(ClockUtils.getDrawableFromFile(mContext, imageName));
        }

        imageName = complicationImages.getComplicationImage("shealth", String.valueOf(colorId));
        if (imageName != null) {
            imageName = imageName.substring(0, imageName.length() - 4);
            if (mCurrentLocaleLanguage.equals(Locale.CHINESE.getLanguage())) {
                if (mCurrentLocaleCountry.equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
                    imageName = imageName + "_ch";
                } else if (mCurrentLocaleCountry.equals(Locale.TRADITIONAL_CHINESE.getCountry())) {
                    imageName = imageName + "_tw";

                } else {
                    imageName = imageName + "_hk";
                }
            } else if (mCurrentLocaleLanguage.equals(Locale.JAPANESE.getLanguage())) {
                imageName = imageName + "_jp";
            } else if (mCurrentLocaleLanguage.equals(Locale.KOREAN.getLanguage())) {
                imageName = imageName + "_kr";
            } else { //DEFAULT  en
                imageName = imageName + "_en";
            }
            imageName = imageName + ".png";
            mLayer1.setVisibility(View.VISIBLE);
            mLayer1.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, imageName));
        }
    }

    /**
     * The first selected complication supplies two images from fixed slot keys, slot 1 as the
     * background and slot 2 as a meter on layer 1, which is the only tinted layer. Layer 2 gets
     * the localized time and date image, where CN gives _ch and other Chinese countries _hk_tw.
     */
    private void drawFitnessCenter(ArrayList<String> BGList) {
        String complication_bg_id = "1";
        String complication_meter_id = "2";
        ComplicationImages complicationImages = mSettingsClockPreviewInfo.getComplicationImages();
        ArrayList<Complication> selectedComplicationList = mSettingsClockPreviewInfo.getSelectedComplicationList();
        String id = selectedComplicationList.get(0).getID();
        String imageName = complicationImages.getComplicationImage(id, complication_bg_id);
        Log.d(TAG, "setSettingsClockPreviewInfo() - Background imageName: " + imageName);
        if (imageName != null) {
            setBackground(ClockUtils.getDrawableFromFile(mContext, imageName));
        }
        imageName = complicationImages.getComplicationImage(id, complication_meter_id);
        if (imageName != null) {
            mLayer1.setVisibility(View.VISIBLE);
            mLayer1.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, imageName));
        }
        int color = getColor();
        // With no tint, no else branch is needed because the reset in setSettingsClockPreviewInfo
        // cleared the filter before this method runs.
        if (color != -1) {
            mLayer1.setColorFilter(color);
        }
        imageName = complicationImages.getComplicationImage("time_date", "1");
        if (imageName != null) {
            imageName = imageName.substring(0, imageName.length() - 4);
            if (mCurrentLocaleLanguage.equals(Locale.CHINESE.getLanguage())) {
                if (mCurrentLocaleCountry.equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
                    imageName = imageName + "_ch";
                } else {
                    imageName = imageName + "_hk_tw";
                }
            } else if (mCurrentLocaleLanguage.equals(Locale.JAPANESE.getLanguage())) {
                imageName = imageName + "_jp";
            } else if (mCurrentLocaleLanguage.equals(Locale.KOREAN.getLanguage())) {
                imageName = imageName + "_kr";
            } else { //DEFAULT  en
                imageName = imageName + "_en";
            }
            imageName = imageName + ".png";
            mLayer2.setVisibility(View.VISIBLE);
            mLayer2.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, imageName));
        }

    }


    /**
     * Sets no view background; instead the first two entries of the full background list are
     * passed through ClockUtils.getCountryImageFilepath and shown on layers 1 and 2. Layer 1 stays
     * untinted while layer 2 takes the color from getColor. The list needs at least two entries,
     * otherwise get(1) throws after layer 1 is drawn.
     */
    private void drawDualClock(ArrayList<String> BGList) {
        Log.d(TAG, "drawDualClock()");
        String imageName = ClockUtils.getCountryImageFilepath(mContext, BGList.get(0));
        if (imageName != null) {
            mLayer1.setVisibility(View.VISIBLE);
            mLayer1.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, imageName));
            // Cleared explicitly so that only the second layer carries the tint.
            mLayer1.clearColorFilter();
        }


        imageName = ClockUtils.getCountryImageFilepath(mContext, BGList.get(1));
        if (imageName != null) {
            mLayer2.setVisibility(View.VISIBLE);
            mLayer2.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, imageName));
            int color = getColor();
            if (color != -1) {
                mLayer2.setColorFilter(color);
            } else {
                mLayer2.clearColorFilter();
            }
        }
    }


    // Returns the current color table entry as ARGB, or -1 when none is set
    public int getColor() {
        // Walks the null checks from the preview info down to the current color entry and returns
        // -1 at the first missing link. Channels are stored as decimal strings, and a missing
        // channel counts as 0, so a missing alpha gives a fully transparent color; r 255, g 0, b
        // 0, a 255 pack to 0xFFFF0000. A non-numeric channel makes Integer.parseInt throw
        // NumberFormatException, which the handler in setSettingsClockPreviewInfo catches when
        // getColor is called from a draw method.
        Log.d(TAG, "setColor()");
        if (mSettingsClockPreviewInfo != null) {
            Log.d(TAG, "mSettingsClockPreviewInfo != null");
            if (mSettingsClockPreviewInfo.getColorTable() != null) {
                Color curColor = mSettingsClockPreviewInfo.getColorTable().getCurColorTable();
                if (curColor != null) {
                    Log.d(TAG, "getCurColorTable() != null");
                    int r = 0;
                    int g = 0;
                    int b = 0;
                    int a = 0;
                    String rVal = curColor.getR();
                    String gVal = curColor.getG();
                    String bVal = curColor.getB();
                    String aVal = curColor.getA();
                    if (rVal != null) {r = Integer.parseInt(rVal);}
                    if (gVal != null) {g = Integer.parseInt(gVal);}
                    if (bVal != null) {b = Integer.parseInt(bVal);}
                    if (aVal != null) {a = Integer.parseInt(aVal);}
                    return android.graphics.Color.argb(a, r, g, b);
                }
            }
        }
        return -1;
    }
}
