package com.samsung.android.gearoplugin.activity.wearablesettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMSecondFragmentActivity;
import com.samsung.android.gearoplugin.activity.clocks.ClockColorAdapter;
import com.samsung.android.gearoplugin.activity.clocks.ClockDetailSettingFragment;
import com.samsung.android.gearoplugin.activity.clocks.ClockDynamicFragmentAdapter;
import com.samsung.android.gearoplugin.activity.clocks.ClockPreviewGLRenderer;
import com.samsung.android.gearoplugin.activity.clocks.ClockUtils;
import com.samsung.android.gearoplugin.activity.clocks.ComplicationSet;
import com.samsung.android.gearoplugin.activity.clocks.DynamicSecImage;
import com.samsung.android.gearoplugin.activity.clocks.ExpandableGridView;
import com.samsung.android.gearoplugin.activity.clocks.util.RecyclingImageView;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.Background;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.ClockExtraInfo;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.ClockHand;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.Color;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.ColorTables;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.Complication;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.Dial;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.Dials;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.Font;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.Selection;
import com.samsung.android.gearoplugin.activity.wearablesettings.homebackground.HMHomeBGWallpapersAdapter;
import com.samsung.android.gearoplugin.activity.wearablesettings.homebackground.HMHomeBackgroundXML;
import com.samsung.android.gearoplugin.commonui.CustomSwitch;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.PermissionInterface;
import com.samsung.android.hostmanager.aidl.ClocksSetup;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IllegalFormatException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Several fields below are static, so they are shared by every instance and survive after an
 * adapter is discarded. The edit history, the changed flag and the bitmap storage therefore
 * reflect the most recent adapter or the latest click, not one particular instance.
 */
public class SettingsMultiAdapter extends BaseExpandableListAdapter {
    private static final String TAG = SettingsMultiAdapter.class.getSimpleName();
    public static final String GALLERY_PACKAGENAME = "com.sec.android.gallery3d";
    /**
     * init() sets this to false every time an adapter is built. Nothing in this class sets it to
     * true, so any true value it holds was set by other code.
     */
    public static Boolean mIsModifiedGalleryBackground = false;
    /**
     * Maps a WATCHFACE_STYLIZE_* key to the text of the last choice of that kind, for example
     * WATCHFACE_STYLIZE_DIAL to the tapped dial's group name. A later pick of the same kind
     * overwrites the earlier entry. Because the map is static, its entries outlive the adapter.
     */
    private static final HashMap<Integer, String> mEditHistory = new HashMap<Integer, String>();
    private static boolean isFinishedLoaded = false;
    /**
     * Every click handler sets this to true. isSettingChanged() reads it and setIsSettingChanged()
     * sets it directly. Being static, one instance's edits are visible through any other instance.
     */
    private static boolean mIsSettingChanged = false;
    /**
     * storeBitmap() replaces this in every constructor. The sampler row, the dial and hand
     * adapters, the complication adapters and the icon adapters all read thumbnails from it by
     * list index or by icon path.
     */
    private static SettingsClockBitmapStorage mBitmapList = null;

    /**
     * Returns the live static map rather than a copy, so a caller that puts or removes entries
     * changes the history every other reader sees.
     */
    public static HashMap<Integer, String> getEditHistory() {
        return mEditHistory;
    }
    /**
     * Set by launchCameraActivity to the absolute path of the temporary JPEG the camera writes
     * into, and handed to the parent activity together with mPhotoUri.
     */
    private String mPhotoPath = null;
    /**
     * Starts as a file Uri below API 24 or a bare path Uri otherwise. The media scanner callback
     * then replaces it with the Uri the scanner reports, before the camera intent is sent.
     */
    private Uri mPhotoUri = null;
    private Context mContext = null;
    /**
     * Cached result of ClockUtils.isWC1 for the context. getGroupView uses it to choose between
     * expanding every group while the initial expander flag is set, or expanding only one group
     * once and clearing the flag.
     */
    private boolean mIsWC1 = false;
    /**
     * Receives startActivityForResult calls for the gallery, camera and shortcut pickers, plus
     * permission checks. The Context in mContext comes from the fragment's activity, not from this
     * object.
     */
    private SettingsMain mParentActivity = null;
    /**
     * Supplies the preview views, the initial expander flag, the folder paths and the background
     * history lists that this adapter reads and updates.
     */
    private ClockDetailSettingFragment mClockDetailSettingFragment = null;

    // for Inflate
    private LayoutInflater mInflater = null;
    /**
     * The adapter's own copy of the group items. The constructor fills it, getGroupCount refills
     * it from the parser when it is empty, and updateSettingInfo replaces its contents. Click
     * handlers change the items in place.
     */
    private ArrayList<SettingsItemInfo> mSettingsItemInfoList = new ArrayList<>();
    /**
     * Set by checkClockType when the background info's gallery menu state is "yes". It is never
     * reset within one instance, and when true it reserves two button cells at the start of the
     * wallpaper grid.
     */
    private boolean mSupportGallery = false;
    private boolean mSupportSwitchbutton = false;
    /**
     * 2 when the gallery is supported, else 0. setClickImage subtracts it from a grid position to
     * get a wallpaper or gallery index, and setSelectedBackgroundIndex adds it back.
     */
    private int mButtonCount = 0;
    /**
     * -1 without gallery support, 0 with it. In onItemClick the cell at this position launches the
     * camera and the cell right after it launches the gallery picker.
     */
    private int mButtonMoreImagesPos = -1;
    private String mPackageName = null;
    /**
     * Stays true for 2000 ms after a camera or gallery button tap. Repeated taps in that window do
     * nothing, so only one picker activity is started.
     */
    private boolean isClickButton = false;

    // start for Background screen
    public int mResolutionWidth;
    /**
     * Screen size of the wearable, read from its "screen.width" and "screen.height" features and
     * passed to the wallpaper adapter. Each stays 0 when its feature is absent.
     */
    public int mResolutionHeight;
    /**
     * Limit on gallery images, taken from the "support.moreimages.num" feature. loadGallery and
     * onItemClick compare it with mGalleryImage.size(), and setClickImage sets it to 0 when a
     * wallpaper bitmap is absent.
     */
    private int mGalleryNum;
    /**
     * Filled by loadWallpaper with one decoded bitmap for each background file that exists. A file
     * that does not exist adds no entry, so the list can be shorter than allBGList.
     */
    private ArrayList<Bitmap> mWallpaperImage;
    private int mColorColumnNum = -1;
    private int mDialColumnNum = -1;

    // start gallery
    private ArrayList<Bitmap> mGalleryImage = null;
    /**
     * Parallel to mGalleryImage. Each name is "Backgrounds/" plus the history file name, and both
     * lists are rebuilt together in loadGallery. Null until showBackgroundImage first creates
     * them.
     */
    private ArrayList<String> mGalleryImageName = null;

    // start for color table
    private ClockColorAdapter mColorAdapter = null;

    // start for complication preview
    private ScrollView mCompliScrollView;
    /**
     * The complication scroll view and grid are kept only so destroyAdapter can detach their
     * listeners. The adapter is kept so a sampler click can refresh the complication selection.
     */
    private ExpandableGridView mCompliGridView;
    private LinearLayout mComplicationStyleLayout = null;
    private SettingsComplicationsAdapter mSettingsComplicationsAdapter;

    /**
     * Keys into mEditHistory, one for each kind of style edit.
     */
    private static final int WATCHFACE_STYLIZE_DIAL = 1;
    private static final int WATCHFACE_STYLIZE_COMPLICATION = 3;
    private static final int WATCHFACE_STYLIZE_COLOR = 2;
    private static final int WATCHFACE_STYLIZE_HAND = 9;
    private static final int WATCHFACE_STYLIZE_FONT_TYPE = 6;
    private static final int WATCHFACE_STYLIZE_FONT_COLOR = 7;
    private static final int WATCHFACE_STYLIZE_DIALLED = 4;
    private static final int WATCHFACE_STYLIZE_BACKGROUND = 5;
    private static final int WATCHFACE_STYLIZE_SEC_COLOR_ITEM = 8;

    /**
     * When the selected hand group equals this value, the radio list leaves out the
     * analog_luxury_dynamic complication, and setClickImage swaps that complication for
     * analog_luxury_gc.
     */
    private static final String LUXURY_HANDS_BLUE = "luxury_hands_blue";
    /**
     * Suffix handed to File.createTempFile for the camera output file.
     */
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    /**
     * Checkbox and switch states are stored as strings; only this value shows as checked.
     */
    private static final String YES = "yes";

    /**
     * Created lazily in showBackgroundImage and set to null after the camera or gallery picker is
     * launched. That makes the next showBackgroundImage build a fresh adapter with the updated
     * gallery lists.
     */
    private HMHomeBGWallpapersAdapter mWallpaperAdapter;
    /**
     * Created once in checkClockType, and only when the gallery is supported, from the fragment's
     * gallery folder path.
     */
    private HMHomeBackgroundXML mHMHomeBackgroundXML = null;
    /**
     * Current wearable ID from HostManagerUtils. setWallpapersFeature uses it to look up screen
     * and gallery features, so init sets it first.
     */
    private String mWearableDeviceID = null;
    /**
     * The stream stays open after parsing and is closed only in destroyAdapter.
     */
    private InputStream mSettingsXML_IS = null;
    /**
     * Preview elements of the first Sampler element in the settings XML; null when parsing fails
     * or there is no Sampler. Sampler clicks read the parser's own samplerPreviewNL instead.
     */
    private NodeList mSamplerPreviewNL = null;
    /**
     * Index of the last tapped sampler thumbnail, -1 until one is tapped. getGroupView rebuilds
     * the sampler row on every redraw and uses this to show the selection overlay again.
     */
    private int samplerSelectedPos = -1;
    /**
     * Color table grid built for view type 15, kept so destroyAdapter can clear its listeners.
     */
    private GridView mColorGridView;

    /**
     * Order matters here. The fragment and package name must be stored before init(), because the
     * wallpaper and gallery setup reads the fragment's paths and fields. storeBitmap() must run
     * before any row is drawn, because the rows index mBitmapList. ParserConfigurationException
     * escapes from newDocumentBuilder, while file, SAX and IO errors are only printed and leave
     * mSamplerPreviewNL null.
     */
    @SuppressWarnings("static-access")
    public SettingsMultiAdapter(SettingsMain parentActivity, ClockDetailSettingFragment clockDetailSettingFragment, ArrayList<SettingsItemInfo> mSettingsItemInfoList2, String PackageName) throws ParserConfigurationException {
        Log.i(TAG, "SettingsMultiAdapter() constructor - START");
        mContext = clockDetailSettingFragment.getActivity();
        mIsWC1 = ClockUtils.isWC1(mContext);
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mParentActivity = parentActivity;
        mClockDetailSettingFragment = clockDetailSettingFragment;
        // The list starts empty; it is filled only from the argument, and a null argument leaves
        // it empty until getGroupCount pulls the parser's list.
        mSettingsItemInfoList.clear();

        if (mSettingsItemInfoList2 != null) {
            mSettingsItemInfoList.addAll(mSettingsItemInfoList2);
        }

        mPackageName = PackageName;
        init();
        storeBitmap();
        ClocksSetup idleClockSetup = ClockUtils.getIdleClockSetup(mContext);
        // Path is the device folder plus the idle clock's setting file name, both from ClockUtils.
        // getIdleClockSetup is not null-checked here, unlike in the sampler code.
        String settingsXmlFileFullPath = ClockUtils.getGMDeviceFolderFullPath(mContext) + idleClockSetup.getSettingFileName();
        File settingsFile = new File(settingsXmlFileFullPath);
        Element samplerEL;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // With entity reference expansion turned off, the builder keeps entity references in
            // the tree as reference nodes instead of replacing them with their text.
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            mSettingsXML_IS = new BufferedInputStream(new FileInputStream(settingsFile));
            Document settingsXML_Doc = dBuilder.parse(mSettingsXML_IS, null);
            if (settingsXML_Doc != null) {
                // for Sampler
                samplerEL = (Element) settingsXML_Doc.getDocumentElement().getElementsByTagName("Sampler").item(0);
                if (samplerEL != null) {
                    mSamplerPreviewNL = samplerEL.getElementsByTagName("Preview");
                }
            } else {
                Log.e(TAG, "settingsXML_Doc is null!!!");
                Log.e(TAG, "Exit SettingsParser!!!");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "SettingsMultiAdapter() constructor - END");
    }

    @Override
    public int getGroupCount() {
        if (mSettingsItemInfoList.isEmpty()) {
            ArrayList<SettingsItemInfo> lSettingsItemInfoList = SettingsParser.getInstance().getSettingsItemInfoList();
            if (lSettingsItemInfoList != null) {
                mSettingsItemInfoList.addAll(lSettingsItemInfoList);
            }
        }
        return mSettingsItemInfoList.size();
    }

    /**
     * Only swaps the data; the caller must call notifyDataSetChanged. The gallery is reloaded only
     * after showBackgroundImage has created the gallery lists, because loadGallery writes into
     * both of them without checking for null.
     */
    public void updateSettingInfo(ArrayList<SettingsItemInfo> newSettingsItemInfoList) {
        Log.i(TAG, "updateSettingInfo()");

        mSettingsItemInfoList.clear();
        if (newSettingsItemInfoList != null) {
            mSettingsItemInfoList.addAll(newSettingsItemInfoList);
        }

        if (mSupportGallery && mGalleryImageName != null) {
            loadGallery();
        }
    }

    /**
     * Types 8, 10 to 13 and 15 to 19 have exactly one child, the panel getChildView builds; every
     * other type has none. Type 14, the sampler, draws its thumbnails inside the group row itself,
     * and an empty list gives type -1 and so 0 children.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int itemType = getItemViewType(groupPosition);
        Log.i(TAG, "getChildrenCount() - itemType : " + itemType);

        int getChildrenCount = 0;
        switch (itemType) {
        case 8:
        case 10:
        case 11:
        case 12:
        case 13:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
            getChildrenCount = 1;
            break;
        default:
            break;
        }
        return getChildrenCount;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the current list.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return mSettingsItemInfoList.get(groupPosition);
    }

    /**
     * Children carry no data object; getChildView builds each panel straight from the group's
     * SettingsItemInfo and the parser's preview info.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    /**
     * Ids are just positions, which matches hasStableIds returning false; any change to the list
     * means the ids point at different items.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * convertView is ignored and a new row is inflated on every call. The sampler listeners, the
     * indicator animations and the expand handling are therefore rebuilt on every redraw,
     * including each notifyDataSetChanged. When the list is empty the method returns null.
     */
    @Override
    public View getGroupView(final int position, boolean isExpanded, View convertView, ViewGroup parent) {
        int itemType = getItemViewType(position);
        Log.i(TAG, "getGroupView() - position : " + position + " / isExpanded : " + isExpanded + " / itemType : " + itemType);

        int layout = -1;
        // Most types share the single-line button layout. Checkbox, switch, category and sampler
        // rows each get their own layout, and any unknown type, including -1, falls back to the
        // button layout.
        switch (itemType) {
        case 0:
        case 1:
        case 10:
        case 11:
            layout = R.layout.setting_item_singleline_button;
            break;
        case 2:
        case 3:
            layout = R.layout.setting_item_singlelinecheckbox;
            break;
        case 4:
            mSupportSwitchbutton = true;
            layout = R.layout.setting_item_singlelineswitch;
            break;
        case 5:
            layout = R.layout.setting_item_singlelineswitch;
            break;
        case 6:
        case 7:
            layout = R.layout.setting_item_singleline_button;
            break;
        case 8:
            layout = R.layout.setting_item_singleline_button;
            break;
        case 9:
            layout = R.layout.setting_item_category_textview;
            break;
        case 12:
        case 13:
        case 15:
        case 16:
        case 18:
        case 19:
            layout = R.layout.setting_item_singleline_button;
            break;
        case 14:
            layout = R.layout.fragment_clock_sampler;
            break;
        case 17:
            layout = R.layout.setting_item_singleline_button;
            break;
        default:
            Log.d(TAG, "Apply default layout!!!");
            layout = R.layout.setting_item_singleline_button;
        }

        View view = null;

        int groupSize = mSettingsItemInfoList.size();
        if (groupSize != 0) {
            if (mSupportSwitchbutton == false) {
                Log.d(TAG, "mSupportSwitchbutton is false.");
            } else {
                Log.d(TAG, "mSupportSwitchbutton is true.");
            }
            view = mInflater.inflate(layout, parent, false);

            CheckBox cb;
            CustomSwitch switchBtn;

            TextView titleTV = (TextView) view.findViewById(R.id.text);
            SettingsItemInfo settingsItemInfo = mSettingsItemInfoList.get(position);

            switch (itemType) {
            case 0:
            case 10:
            case 11:
            case 12:
            case 13:
            case 15:
            case 16:
            case 18:
                titleTV.setText(settingsItemInfo.getTitle());
                break;
            case 1:
                titleTV.setText(settingsItemInfo.getTitle());
                break;
            case 2:
            case 3:
                titleTV.setText(settingsItemInfo.getTitle());
                cb = (CheckBox) view.findViewById(R.id.checkbox);

                // The stored value is compared with YES; any other value leaves the box unchecked.
                if (settingsItemInfo.getCheckBox().getChecked().equals(YES)) {
                    cb.setChecked(true);
                } else {
                    cb.setChecked(false);
                }

                // The box is neither focusable nor clickable, so touches reach the list row rather
                // than toggling the box directly.
                cb.setFocusable(false);
                cb.setClickable(false);
                break;
            case 4:
            case 5:
                titleTV.setText(settingsItemInfo.getTitle());
                switchBtn = (CustomSwitch) view.findViewById(R.id.switch_btn);

                // YES.equals(...) treats a null switch state as unchecked.
                switchBtn.setChecked(YES.equals(settingsItemInfo.getSwitchBtn().getSwitchChecked()));
                switchBtn.setFocusable(false);
                switchBtn.setClickable(false);
                break;
            // for style
            case 6:
            case 7:
                titleTV.setText(settingsItemInfo.getTitle());
                break;
            case 8:
                String title = settingsItemInfo.getTitle();
                // The title is a format pattern with the screen number substituted. A pattern
                // "Screen %d" with a screen value of "2" gives "Screen 2". Integer.parseInt throws
                // NumberFormatException on a non-numeric screen value. A non-null screen name
                // replaces the formatted title.
                title = String.format(title, Integer.parseInt(settingsItemInfo.getAppsClockListItem().getScreen()));
                settingsItemInfo.getAppsClockListItem().getDisplayName();
                String screenName = settingsItemInfo.getAppsClockListItem().getScreenName();
                if (screenName != null) {
                    titleTV.setText(screenName);
                } else {
                    titleTV.setText(title);
                }
                break;
            case 9:
                Log.i(TAG, "ITEM_LISTVIEW_CATEGORY");
                titleTV.setText(settingsItemInfo.getTitle());
                break;
            case 14:
                /**
                 * Sampler
                 */
                Log.i(TAG, "ITEM_CLOCK_SAMPLER - START");
                LinearLayout samplerItemsLayout = (LinearLayout) view.findViewById(R.id.clock_sampler_items);
                View samplerPanel;
                // A one-element array lets all the click listeners created in the loop read and
                // replace the same "previously selected panel", which a captured local variable
                // could not do because it must be effectively final.
                final View[] previousView = new View[1];
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The count starts at the parser's static sampler count and grows by one when both
                // the user sampler PNG and its result XML exist. storeBitmap applies the same
                // two-file test when it appends the user bitmap, so index i here matches sampler
                // bitmap i.
                int SamplerLength = SettingsParser.getInstance().getSamplerLength();

                /**
                 * Add user_sampler to sampler list
                 */
                ClocksSetup idleClockSetup = ClockUtils.getIdleClockSetup(mContext);
                String pcName = "";
                if (idleClockSetup != null) {
                    pcName = idleClockSetup.getPackageName();
                }
                String samplerImagePath = ClockUtils.getGMDeviceFolderFullPath(mContext);
                // The paths are built from the device folder plus the idle clock's package name
                // plus a fixed suffix. With an empty package name the file names start directly
                // with the suffix.
                String userSamplerImage = samplerImagePath + pcName + "_sampler.png";
                if (new File(userSamplerImage).exists()) {
                    String userSamplerXmlFile = samplerImagePath + pcName + "_result_user_sampler.xml";
                    if (new File(userSamplerXmlFile).exists()) {
                        SamplerLength++;
                    }
                }

                for (int index = 0; index < SamplerLength; index++) {
                    // Panels are inflated without a parent and appended, so the row shows them in
                    // index order with the user sampler last.
                    samplerPanel = inflater.inflate(R.layout.item_clock_sampler, null);

                    RecyclingImageView iv = (RecyclingImageView) samplerPanel.findViewById(R.id.sampler_imageview);
                    final RecyclingImageView selctedItem2 = (RecyclingImageView) samplerPanel.findViewById(R.id.clock_sampler_item_imageview_overlay);
                    iv.setImageBitmap(mBitmapList.getSamplerBitmap(index));
                    samplerItemsLayout.addView(samplerPanel, samplerItemsLayout.getChildCount());
                    Log.d(TAG, "Sampler samplerSelectedPos:" + samplerSelectedPos);
                    // The overlay is restored only on the remembered index. Without this the
                    // selection mark would vanish every time the row is rebuilt.
                    if (samplerSelectedPos == index) {
                        selctedItem2.setVisibility(View.VISIBLE);
                        previousView[0] = samplerPanel;
                    }
                    // A final copy of the loop index is needed because the listener outlives the
                    // loop iteration.
                    final int index2 = index;
                    samplerPanel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Click sequence: mark the settings as changed, hide the old overlay,
                            // remember this panel and index, apply either the static or the user
                            // sampler, show the new overlay, then refresh every panel that depends
                            // on the result.
                            setIsSettingChanged(true);
                            if (previousView[0] != null) {
                                View prev = previousView[0].findViewById(R.id.clock_sampler_item_imageview_overlay);
                                prev.setVisibility(View.INVISIBLE);
                            }
                            previousView[0] = v;
                            samplerSelectedPos = index2;

                            // The static samplers come first in the parser's NodeList, and the
                            // user sampler is appended after them. For the user sampler's index,
                            // NodeList.item returns null because the index is past the list
                            // length, which sends control to the user sampler branch.
                            Element sampler = (Element) SettingsParser.getInstance().samplerPreviewNL.item(index2);
                            if (sampler != null) {
                                // Static sampler
                                Log.d(TAG, "Static sampler");

                                // Copies the Preview element's values into the result model,
                                // writes the result XML, then redraws the clock preview. An
                                // exception from any of these is printed and the remaining steps
                                // are skipped.
                                SettingsParser.getInstance().PreviewTagParsing_ResultFile(sampler);
                                try {
                                    SettingsParser.getInstance().makeResultXML();
                                    mClockDetailSettingFragment.mPreviewFragment.drawClockPreview(ClockUtils.getIdleClockSetup(mContext), false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // user sampler
                                Log.d(TAG, "User Sampler");
                                /**
                                 * Update package_name_result.xml with package_name_user_sampler.xml
                                 */
                                ClocksSetup idleClockSetup = ClockUtils.getIdleClockSetup(mContext);
                                if (idleClockSetup != null) {
                                    String pcName = idleClockSetup.getPackageName();
                                    // The user sampler's saved result file replaces the current
                                    // result file. Its thumbnail is saved as the idle clock image,
                                    // and the result is parsed back, before the preview is
                                    // redrawn. If there is no idle clock setup, nothing happens
                                    // apart from the overlay update.
                                    ClockUtils.copyUserSamplerResultFile(mContext, pcName + "_result_user_sampler.xml", pcName + "_result.xml");

                                    doSaveSampler(mBitmapList.getSamplerBitmap(index2));
                                    SettingsParser.getInstance().parseUserSamplerResultXML();
                                    mClockDetailSettingFragment.mPreviewFragment.drawClockPreview(ClockUtils.getIdleClockSetup(mContext), false);
                                }
                            }
                            // Shows the overlay on the tapped panel; selctedItem2 belongs to the
                            // panel this listener was created for.
                            selctedItem2.setVisibility(View.VISIBLE);

                            // update background selection
                            if (mWallpaperAdapter != null) {
                                ArrayList<String> allBGList = SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().getAllBGList();
                                ArrayList<String> selectedBGList = SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().getSelectedBGList();
                                Log.d(TAG, "selectedBGList.get(0) : " + selectedBGList.get(0));

                                int allBGList_length = allBGList.size();
                                for (int j = 0; j < allBGList_length; j++) {
                                    if (allBGList.get(j).equals(selectedBGList.get(0))) {
                                        mWallpaperAdapter.setSelectedItemPosition(j);
                                        break;
                                    }
                                }
                                mWallpaperAdapter.notifyDataSetChanged();
                            }

                            // update complication selection
                            if (mSettingsComplicationsAdapter != null) {
                                mSettingsComplicationsAdapter.notifyDataSetChanged();
                            }

                            // update clock hand selection
                            if (mSettingsClockHandsAdapter != null) {
                                mSettingsClockHandsAdapter.notifyDataSetChanged();
                            }

                            // update dial selection
                            if (mSettingsClockDialAdapter != null) {
                                mSettingsClockDialAdapter.notifyDataSetChanged();
                            }

                            // update color selection
                            if (mColorAdapter != null) {
                                mColorAdapter.notifyDataSetChanged();
                            }

                            // update font select, style select
                            notifyDataSetChanged();
                        }
                    });
                }
                Log.i(TAG, "ITEM_CLOCK_SAMPLER - END");
                break;
            case 17:
            case 19:
                String titleText = settingsItemInfo.getTitle();
                try {
                    Integer titleNumber = settingsItemInfo.getTitleNumber();
                    if (titleNumber != null) {
                        titleText = String.format(titleText, titleNumber);
                    }
                } catch (IllegalFormatException e) {
                    // can be caused by no-numeric tags in titles.
                }

                titleTV.setText(titleText);
                break;
            default:
                break;
            }

            // Only layouts that contain both indicator images get the expand and collapse
            // handling; rows without them skip the whole block below.
            final RecyclingImageView collapseImg = (RecyclingImageView) view.findViewById(R.id.collapse_indicator);
            final RecyclingImageView expImg = (RecyclingImageView) view.findViewById(R.id.expand_indicator);

            if (collapseImg != null && expImg != null) {
                // Turns the expand indicator from 180 to 360 degrees about its center over 500 ms
                // at constant speed. When the animation ends, isClicked goes back to -1, so later
                // redraws of this group show the final state without playing it again.
                final RotateAnimation animExpand = new RotateAnimation(180, 360, RotateAnimation.RELATIVE_TO_SELF, (float) 0.5, RotateAnimation.RELATIVE_TO_SELF, (float) 0.5);
                animExpand.setInterpolator(new LinearInterpolator());
                animExpand.setDuration(500);
                animExpand.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation paramAnimation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation paramAnimation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation paramAnimation) {
                        ClockDetailSettingFragment.isClicked = -1;
                    }
                });

                // The collapse animation mirrors the expand one, turning from 180 down to 0
                // degrees with the same timing and the same reset of isClicked.
                final RotateAnimation animCollapse = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, (float) 0.5, RotateAnimation.RELATIVE_TO_SELF, (float) 0.5);
                animCollapse.setInterpolator(new LinearInterpolator());
                animCollapse.setDuration(500);
                animCollapse.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation paramAnimation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation paramAnimation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation paramAnimation) {
                        ClockDetailSettingFragment.isClicked = -1;
                    }
                });

                // Only the group that was just clicked, where isClicked equals this position,
                // plays an animation; every other redraw only switches which indicator is visible.
                if (isExpanded) {
                    if (ClockDetailSettingFragment.isClicked == position) {
                        expImg.startAnimation(animExpand);
                        Log.d(TAG, "Expand " + position + " group by click.");
                    }

                    // While the initial expander flag is set, the visibility is left to the block
                    // below, which always shows the expanded indicator.
                    if (mClockDetailSettingFragment.mIsInitExpander != true) {
                        collapseImg.setVisibility(View.INVISIBLE);
                        expImg.setVisibility(View.VISIBLE);
                        Log.d(TAG, "Draw expanded " + position + " group.");
                    }
                } else {
                    if (ClockDetailSettingFragment.isClicked == position) {
                        collapseImg.startAnimation(animCollapse);
                        // On non-WC1 devices, collapsing a group by tapping it ends the initial
                        // expansion phase, so later redraws no longer force groups open.
                        if (!mIsWC1) {
                            mClockDetailSettingFragment.mIsInitExpander = false;
                        }
                        Log.d(TAG, "Collapse " + position + " group by click.");
                    }
                    if (mClockDetailSettingFragment.mIsInitExpander != true) {
                        expImg.setVisibility(View.INVISIBLE);
                        collapseImg.setVisibility(View.VISIBLE);
                        Log.d(TAG, "Draw collapse " + position + " group.");
                    }
                }

                // During the initial expansion, non-WC1 devices expand every group as it is drawn.
                // WC1 devices expand group 1 when the parser supports a sampler, otherwise group
                // 0, and then clear the flag so this happens only once. The cast assumes the
                // parent is the ExpandableListView that owns this adapter.
                if (mClockDetailSettingFragment.mIsInitExpander == true) {
                    Log.d(TAG, "mClockDetailSettingFragment.mIsInitExpander");
                    if (!mIsWC1) {
                        ((ExpandableListView) parent).expandGroup(position);
                    } else {
                        if (SettingsParser.getInstance().isSupportSampler()) { // for sampler case
                            ((ExpandableListView) parent).expandGroup(1);
                        } else {
                            ((ExpandableListView) parent).expandGroup(0);
                        }
                    }
                    collapseImg.setVisibility(View.INVISIBLE);
                    expImg.setVisibility(View.VISIBLE);
                    if (mIsWC1) {
                        mClockDetailSettingFragment.mIsInitExpander = false;
                    }
                }
            }
        } else {
            Log.e(TAG, "groupSize is 0!!!, returning a default layout");
        }

        return view;
    }

    /**
     * Writes the thumbnail as a PNG to the device folder under the idle clock's image name,
     * replacing any existing file. PNG is lossless, so the quality value of 100 has no effect.
     * Write failures are printed, and the stream is closed in finally whether the write succeeded
     * or not.
     */
    private void doSaveSampler(final Bitmap samplerBitmap) {
        Log.i(TAG, "doSaveSampler()");
        ClocksSetup idleClockSetup = ClockUtils.getIdleClockSetup(mContext);
        String imageFileName = ClockUtils.getGMDeviceFolderFullPath(mContext) + idleClockSetup.getClockImageName();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFileName);
            samplerBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.i(TAG, "doSaveSampler() Ends");
    }

    /**
     * convertView is only the starting value; every handled type inflates a new panel. Types not
     * handled here return convertView unchanged, and no type reuses it.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View childView = convertView;
        int itemType = getItemViewType(groupPosition);
        Log.i(TAG, "getChildView() - groupPosition : " + groupPosition + ", childPosition : " + childPosition + ", itemType : " + itemType);

        switch (itemType) {
        // Case 15 shows the color table grid. Only dynamic fragments whose view type is "gridview"
        // add a panel. Color tables of type "sec" or "sec_extra" get the listener that also
        // redraws the hands; every other type gets the general color table listener.
        case 15: {
            childView = mInflater.inflate(R.layout.fragment_clock_font, null);
            /**
             * Draw color gridview
             */
            ArrayList<SettingsItemDynamicFragment> settingsItemDynamicFragmentList = mSettingsItemInfoList.get(groupPosition).getDynamicFragmentItemList();
            if (settingsItemDynamicFragmentList != null) {
                LinearLayout ll = (LinearLayout) childView.findViewById(R.id.clock_scrollview_linearlayout);
                if (ll != null) {
                    ll.removeAllViews();
                }

                for (SettingsItemDynamicFragment settingsItemDynamicFragment : settingsItemDynamicFragmentList) {
                    Log.i(TAG, "settingsItemDynamicFragment - getViewType() : " + settingsItemDynamicFragment.getViewType() + "getSelected() : " + settingsItemDynamicFragment.getSelected());
                    if ("gridview".equals(settingsItemDynamicFragment.getViewType())) {
                        // draw the color table gridview
                        View v = mInflater.inflate(R.layout.color_table_gridview, null);
                        if (ll != null) {
                            ll.addView(v);
                        }

                        mColorGridView = (GridView) v.findViewById(R.id.clock_dial_color_gridview);
                        ArrayList<Color> colorTable = SettingsParser.getInstance().getSettingsClockPreviewInfo().getColorTable().getColorTableList();
                        // The color adapter is created once and kept, so its selection survives
                        // redraws. It keeps the table list it was created with, and view type 12
                        // shares the same adapter.
                        if (mColorAdapter == null) {
                            mColorAdapter = new ClockColorAdapter(mContext, colorTable);
                        }
                        mColorGridView.setAdapter(mColorAdapter);

                        String type = SettingsParser.getInstance().getSettingsClockPreviewInfo().getColorTable().getType();
                        Log.d(TAG, "Color table type : " + type + ", size : " + colorTable.size());
                        if ("sec".equals(type) || "sec_extra".equals(type)) {
                            mColorGridView.setOnItemClickListener(mClockSecColorItemClickListener);
                        } else {
                            mColorGridView.setOnItemClickListener(mClockColorTableItemClickListener);
                        }
                    }
                }
            } else {
                Log.e(TAG, "mSettingsItemDynamicFragmentList is null!!!");
            }
            break;
        }
        // Case 11 builds the dial grid. The dial adapter is created once and kept for the sampler
        // refresh. The grid height is set from the number of dials so every row is visible.
        case 11: {
            /**
             * Draw dial
             */
            childView = mInflater.inflate(R.layout.fragment_clock_dial, null);

            ExpandableGridView clockDialGridView = (ExpandableGridView) childView.findViewById(R.id.clock_dial_gridview);
            ArrayList<Dial> clockDialList = SettingsParser.getInstance().getSettingsClockPreviewInfo().getDialsInfo().getDialList();
            if (mSettingsClockDialAdapter == null) {
                mSettingsClockDialAdapter = new SettingsClockDialAdapter(mContext, clockDialList, mBitmapList);
            }
            clockDialGridView.setAdapter(mSettingsClockDialAdapter);
            clockDialGridView.setOnItemClickListener(mClockDialItemClickListener);
            int itemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.clocks_setting_gridview_item_vertical_height);
            // Rows are the dial count divided by 3 columns, rounded up, used when the grid
            // auto-fits its columns. For example 7 dials give 3 rows, so the height is 3 times the
            // item height.
            resetGridViewHeight(0, itemHeight, 3, clockDialList.size(), clockDialGridView);
            break;
        }
        // Case 10 shows the wallpapers. mBGGridView must be assigned before showBackgroundImage,
        // because that method attaches the wallpaper adapter to it.
        case 10: {
            /**
             * Draw Background Wallpaper
             */
            childView = mInflater.inflate(R.layout.activity_hostmanager_wallpapers, null);
            mBGGridView = (ExpandableGridView) childView.findViewById(R.id.gridview);
            mBGGridView.setOnItemClickListener(mOnItemClickListener);
            showBackgroundImage(childView);
            break;
        }
        // Case 12 builds the font panel. A "listview" fragment becomes the font style list marked
        // with the current style, and a "gridview" fragment becomes the font color grid that uses
        // the shared color adapter.
        case 12: {
            childView = mInflater.inflate(R.layout.fragment_clock_font, null);
            /**
             * Draw Clock Font and Color Table
             */
            ArrayList<SettingsItemDynamicFragment> settingsItemDynamicFragmentList = mSettingsItemInfoList.get(groupPosition).getDynamicFragmentItemList();
            if (settingsItemDynamicFragmentList != null) {
                LinearLayout ll = (LinearLayout) childView.findViewById(R.id.clock_scrollview_linearlayout);
                if (ll != null) {
                    ll.removeAllViews();
                }
                for (SettingsItemDynamicFragment settingsItemDynamicFragment : settingsItemDynamicFragmentList) {
                    Log.i(TAG, "settingsItemDynamicFragment - getViewType() : " + settingsItemDynamicFragment.getViewType() + ", getSelected() : " + settingsItemDynamicFragment.getSelected());
                    if ("listview".equals(settingsItemDynamicFragment.getViewType())) {
                        // The selected style number is passed into a new fragment model so the
                        // list marks the current font. The list listener stores position + 1, so
                        // style numbers start at 1.
                        int selectedFont = SettingsParser.getInstance().getSettingsClockPreviewInfo().getFontInfo().getSelectedFontStyleNum();
                        ArrayList<String> viewItemList = settingsItemDynamicFragment.getViewItem();
                        SettingsItemDynamicFragment dynamicFragment = new SettingsItemDynamicFragment(settingsItemDynamicFragment.getViewType(), selectedFont, viewItemList);
                        View v = mInflater.inflate(R.layout.fragment_clock_font_listview, null);
                        if (ll != null) {
                            ll.addView(v);
                        }
                        ClockDynamicFragmentAdapter clocksFontAdapter = new ClockDynamicFragmentAdapter(mContext, dynamicFragment);
                        ListView clockFontListView = (ListView) v.findViewById(R.id.clock_font_listview);
                        clockFontListView.setAdapter(clocksFontAdapter);
                        clockFontListView.setOnItemClickListener(mClockFontTypeItemClickListener);
                    } else if ("gridview".equals(settingsItemDynamicFragment.getViewType())) {
                        View v = mInflater.inflate(R.layout.fragment_clock_font_gridview, null);
                        if (ll != null) {
                            ll.addView(v);
                        }

                        if (mColorAdapter == null) {
                            mColorAdapter = new ClockColorAdapter(mContext);
                        }
                        GridView gv = (GridView) v.findViewById(R.id.clock_font_color_gridview);
                        gv.setAdapter(mColorAdapter);
                        gv.setOnItemClickListener(mClockFontColorItemClickListener);
                    }
                }
            } else {
                Log.e(TAG, "mSettingsItemDynamicFragmentList is null!!!");
            }
            break;
        }
        // Case 13 builds the hand grid, like the dial grid: the adapter is created once, and the
        // height is set for 3 columns from the hand count.
        case 13: {
            childView = mInflater.inflate(R.layout.fragment_clock_hand, null);

            /**
             * Draw Clock Hand
             */
            ExpandableGridView clockHandGridView = (ExpandableGridView) childView.findViewById(R.id.clock_hand_gridview);
            ArrayList<ClockHand> clockHandList = SettingsParser.getInstance().getSettingsClockPreviewInfo().getClockHandsInfo().getClockHandList();
            if (mSettingsClockHandsAdapter == null) {
                mSettingsClockHandsAdapter = new SettingsClockHandsAdapter(mContext, clockHandList, mBitmapList);
            }
            clockHandGridView.setAdapter(mSettingsClockHandsAdapter);
            clockHandGridView.setOnItemClickListener(mClockHandItemClickListener);
            int itemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.clocks_setting_gridview_item_vertical_height);
            resetGridViewHeight(0, itemHeight, 3, clockHandList.size(), clockHandGridView);
            break;
        }
        // Case 8 builds the complication picker in one of three ways. Certain clock types and
        // items whose show type is "list" get a radio list. The "w-watch-world" type gets a grid
        // with fixed spacing. Every other type gets a grid whose height is computed for 4 columns.
        case 8: {
            /**
             * Draw Complication
             */
            ArrayList<ClockExtraInfo> clockExtraInfoList = SettingsParser.getInstance().getSettingsClockPreviewInfo().getClockExtraInfoList();
            final SettingsClockPreviewInfo settingsClockPreviewInfo = SettingsParser.getInstance().getSettingsClockPreviewInfo();

            // The non-short-circuit | evaluates all three tests. Any one of them, the galileo-f2
            // clock type, show type "list", or a type name containing "luxury", selects the radio
            // list.
            boolean if_luxury = settingsClockPreviewInfo.getSelectedClockType().contains("com.samsung.watchface-galileo-f2");
            boolean if_list = "list".equals(mSettingsItemInfoList.get(groupPosition).getShowType());
            if (if_luxury | if_list | settingsClockPreviewInfo.getSelectedClockType().contains("luxury")) {
                // luxury or list style: radio buttons
                childView = mInflater.inflate(R.layout.fragment_clock_luxury_complication, null);
                mComplicationStyleLayout = (LinearLayout) childView.findViewById(R.id.clock_scrollview_linearlayout_compli);
                mComplicationStyleLayout.removeAllViews();

                /**
                 * Remove skeleton complication type at idle clock, if idle clock is luxury blue
                 */
                ArrayList<ClockExtraInfo> clockExtraInfoList_Luxury = (ArrayList<ClockExtraInfo>) clockExtraInfoList.clone();
                String selectedHandGroup = settingsClockPreviewInfo.getClockHandsInfo().getSelectedGroup();
                // With the blue hand group selected, the first entry with ID analog_luxury_dynamic
                // is dropped. The break right after remove ends the for-each loop before the
                // changed list is iterated again, which would otherwise throw
                // ConcurrentModificationException.
                if (LUXURY_HANDS_BLUE.equals(selectedHandGroup)) {
                    Log.i(TAG, "Idle watch face is luxury blue. So, Skeleton complication will be removed in clockExtraInfoList.");
                    for (ClockExtraInfo clockExtraInfo : clockExtraInfoList_Luxury) {
                        if (clockExtraInfo.getID().equals("analog_luxury_dynamic")) {
                            clockExtraInfoList_Luxury.remove(clockExtraInfo);
                            break;
                        }
                    }
                }

                /**
                 * Remove the complications that do not need to be displayed.
                 */
                String location = mSettingsItemInfoList.get(groupPosition).getAppsClockListItem().getLocation();
                int size = clockExtraInfoList_Luxury.size();
                for (int index = 0; index < size; index++) {
                    ArrayList<String> hideLocations = clockExtraInfoList_Luxury.get(index).getHideLocations();
                    boolean display = true;
                    if (hideLocations != null) {
                        for (String hideLocation : hideLocations) {
                            if (hideLocation != null && hideLocation.equals(location)) {
                                display = false;
                                break;
                            }
                        }
                    }
                    if (!display) {
                        clockExtraInfoList_Luxury.remove(index);
                        size--;
                        index--;
                    }
                }

                /**
                 * Draw the complications
                 */
                int clockExtraInfoListCount_Luxury = clockExtraInfoList_Luxury.size();
                Log.i(TAG, "clockExtraInfoListCount_Luxury : " + clockExtraInfoListCount_Luxury);

                // One RadioGroup holds a button for each remaining complication, with view ids 1,
                // 2, 3 and so on in list order, so the group keeps a single button checked.
                RadioGroup rg = new RadioGroup(mContext);
                // setting panels
                int index = 0;
                for (final ClockExtraInfo clockExtraInfo : clockExtraInfoList_Luxury) {
                    RadioButton rb1 = new RadioButton(mContext);
                    // 56 dp converted to pixels for the current screen density; at a density of
                    // 2.0 this gives 112 px for each row.
                    RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, mContext.getResources()
                            .getDisplayMetrics()));
                    rb1.setLayoutParams(rprms);
                    rb1.setText(clockExtraInfo.getDisplayName());
                    rb1.setId(index + 1);

                    rb1.setBackground(mContext.getResources().getDrawable(R.xml.xml_listitem_selector));
                    // Above API 19 (KITKAT) one radio drawable is used, and otherwise the other.
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
                        rb1.setButtonDrawable(ContextCompat.getDrawable(mContext, R.drawable.manager_radio_btn_los));
                    } else {
                        rb1.setButtonDrawable(ContextCompat.getDrawable(mContext, R.drawable.manager_radio_btn));
                    }
                    rb1.setTextColor(mContext.getResources().getColor(R.color.popup_title_text));
                    rb1.setGravity(Gravity.CENTER_VERTICAL);
                    rb1.setTextSize(18);
                    rb1.setPadding(((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, mContext.getResources().getDisplayMetrics())), 0, 0, 0);

                    // A button is pre-checked when its ID contains the group's current
                    // complication ID. This is a substring match, so more than one button can
                    // match.
                    if (clockExtraInfo.getID().contains(mSettingsItemInfoList.get(groupPosition).getAppsClockListItem().getID())) {
                        rb1.setChecked(true);
                    }
                    rg.addView(rb1);
                    index++;

                    rb1.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            // Click sequence: record the clicked group, update the item's
                            // subtitle, the edit history and its list item fields, write the
                            // result XML, and update the complication in the preview model. If
                            // background file names follow the complication state, the background
                            // is switched as well. Finally either the static view or the GL
                            // renderer is redrawn.
                            ClockDetailSettingFragment.setClickedIndex(groupPosition);

                            Log.i(TAG, "panel.OnClickListener() - displayName : " + clockExtraInfo.getDisplayName() + " / groupPosition : " + groupPosition);

                            mIsSettingChanged = true;
                            if (mSettingsItemInfoList != null) {
                                String ID = clockExtraInfo.getID();
                                String location = mSettingsItemInfoList.get(groupPosition).getAppsClockListItem().getLocation();

                                SettingsItemInfo item = mSettingsItemInfoList.get(groupPosition);
                                item.setSubTitle(clockExtraInfo.getDisplayName());
                                SettingsMultiAdapter.getEditHistory().put(SettingsMultiAdapter.WATCHFACE_STYLIZE_COMPLICATION, clockExtraInfo.getDisplayName());

                                final SettingsItemAppsClockListItem listItem = item.getAppsClockListItem();
                                listItem.setID(ID);
                                listItem.setLocation(location);
                                listItem.setPackageName(clockExtraInfo.getPackageName());
                                listItem.setDisplayName(clockExtraInfo.getDisplayName());

                                try {
                                    SettingsParser.getInstance().makeResultXML();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                settingsClockPreviewInfo.updateComplication(location, ID);

                                ComplicationSet complicationSet = new ComplicationSet();
                                complicationSet.setId(location, ID);

                                // When the background file name depends on the complication state,
                                // the first selected background gets the "_com_off_vi_off" postfix
                                // for complication "none" and "_com_on_vi_off" otherwise. The
                                // hands are then checked again, because they follow the
                                // background.
                                if (SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().isChangeableImageFileName()) {
                                    ArrayList<String> selectedBGList = SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().getSelectedBGList();
                                    if ((selectedBGList != null) && (!selectedBGList.isEmpty())) {
                                        String bgImage = selectedBGList.get(0);

                                        ArrayList<String> newSelectedBGList = new ArrayList<String>();
                                        if (ID.equals("none")) {
                                            bgImage = ClockUtils.getBackgroundImageFileName(mContext, bgImage, "_com_off_vi_off");
                                        } else {
                                            bgImage = ClockUtils.getBackgroundImageFileName(mContext, bgImage, "_com_on_vi_off");
                                        }

                                        newSelectedBGList.add(bgImage);
                                        SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().setSelectedBGList(newSelectedBGList);
                                        SettingsParser.getInstance().checkChangeableClockHand();
                                    }
                                }
                                if (settingsClockPreviewInfo.getClockPreviewType().equals("static")) {
                                    mClockDetailSettingFragment.getDynamicDigitalClockView().setSettingsClockPreviewInfo(settingsClockPreviewInfo);
                                } else {
                                    ClockPreviewGLRenderer.initCompliTexture();
                                    ClockPreviewGLRenderer.setComplicationClock(complicationSet, false, false);
                                }
                            }
                        }
                    });
                }
                mComplicationStyleLayout.addView(rg);
            } else if (settingsClockPreviewInfo.getSelectedClockType().equals("com.samsung.w-watch-world")) {
                childView = mInflater.inflate(R.layout.fragment_clock_complication, null);
                mCompliScrollView = (ScrollView) childView.findViewById(R.id.complication_scrollview);
                mCompliGridView = (ExpandableGridView) childView.findViewById(R.id.complication_gridview);

                mSettingsComplicationsAdapter = new SettingsComplicationsAdapter(mContext, clockExtraInfoList, mBitmapList);
                mSettingsComplicationsAdapter.setLocation(mSettingsItemInfoList.get(groupPosition).getAppsClockListItem().getLocation());
                mCompliGridView.setAdapter(mSettingsComplicationsAdapter);

                // The listener indexes clockExtraInfoList, the parser's full list, by grid
                // position, so the grid must show that list unfiltered in the same order.
                mCompliGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        ClockDetailSettingFragment.setClickedIndex(groupPosition);

                        ClockExtraInfo clockExtraInfo = clockExtraInfoList.get(position);
                        Log.d(TAG, "mCompliGridView.OnItemClickListener - displayName : " + clockExtraInfo.getDisplayName() + " / groupPosition : " + groupPosition);

                        mIsSettingChanged = true;
                        if (mSettingsItemInfoList != null) {
                            String location = mSettingsItemInfoList.get(groupPosition).getAppsClockListItem().getLocation();
                            Log.i(TAG, "mCompliGridView.OnItemClickListener - location : " + location);

                            String ID = clockExtraInfo.getID();
                            SettingsItemInfo item = mSettingsItemInfoList.get(groupPosition);
                            item.setSubTitle(clockExtraInfo.getDisplayName());
                            SettingsMultiAdapter.getEditHistory().put(SettingsMultiAdapter.WATCHFACE_STYLIZE_COMPLICATION, clockExtraInfo.getDisplayName());

                            final SettingsItemAppsClockListItem listItem = item.getAppsClockListItem();
                            listItem.setID(ID);
                            listItem.setLocation(location);
                            listItem.setPackageName(clockExtraInfo.getPackageName());
                            listItem.setDisplayName(clockExtraInfo.getDisplayName());

                            try {
                                SettingsParser.getInstance().makeResultXML();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            SettingsParser.getInstance().getSettingsClockPreviewInfo().updateComplication(location, ID);

                            // Three redraw paths: the two photo clock types give the ID straight
                            // to the digital view, "dynamic_digital" and "static" previews get the
                            // whole preview model, and all other types go through the GL renderer.
                            if (settingsClockPreviewInfo.getSelectedClockType().equals("com.samsung.watch-face-editor-digital-photo")
                                    || settingsClockPreviewInfo.getSelectedClockType().equals("com.samsung.watch-face-editor-digital-my-photo")) {
                                mClockDetailSettingFragment.getDigitalClockView().setDigitalComplication(ID);
                            } else {
                                if (settingsClockPreviewInfo.getClockPreviewType().equals("dynamic_digital") || "static".equals(settingsClockPreviewInfo.getClockPreviewType())) {
                                    mClockDetailSettingFragment.getDynamicDigitalClockView().setSettingsClockPreviewInfo(settingsClockPreviewInfo);
                                } else {
                                    // Clock types containing "simple-b" keep their complication
                                    // textures; all other GL types reset them before the new
                                    // complication is set.
                                    boolean if_analog2 = settingsClockPreviewInfo.getSelectedClockType().contains("com.samsung.watch-face-editor-simple-b");

                                    if (!if_analog2)
                                        ClockPreviewGLRenderer.initCompliTexture();

                                    ComplicationSet complicationSet = new ComplicationSet();
                                    complicationSet.setId(location, ID);

                                    // When complications can change the background, the tapped
                                    // complication's target background applies only if its target
                                    // location is this slot. The target ID is looked up in the
                                    // background ID list, and the file at the same index of
                                    // allBGList is selected. For IDs [a, b] and target b, this
                                    // picks allBGList.get(1).
                                    if (settingsClockPreviewInfo.getBGInfo().isChangeableBGComplication()) {
                                        Log.d(TAG, "ComplicationGridView - BG is  changeable by complication!");
                                        String targetBG = null;
                                        if (clockExtraInfo.getTargetBG() != null && clockExtraInfo.getTargetLocation() != null && clockExtraInfo.getTargetLocation().equals(location)) {
                                            targetBG = clockExtraInfo.getTargetBG();
                                        }

                                        if (targetBG != null) {
                                            Log.d(TAG, "ComplicationGridView - targetBG Found : " + targetBG);
                                            // Change BG
                                            ArrayList<String> bgIdList = settingsClockPreviewInfo.getBGInfo().getIdList();
                                            String targetBGFileName = null;
                                            if (bgIdList != null) {
                                                for (int i = 0, bgIdSize = bgIdList.size(); i < bgIdSize; i++) {
                                                    if (bgIdList.get(i).equals(targetBG)) {
                                                        targetBGFileName = settingsClockPreviewInfo.getBGInfo().getAllBGList().get(i);
                                                        break;
                                                    }
                                                }

                                                if (targetBGFileName != null) {
                                                    Log.d(TAG, "ComplicationGridView - Apply Target BG : " + targetBGFileName);
                                                    final ArrayList<String> newSelectedBGList = new ArrayList<String>();
                                                    newSelectedBGList.add(targetBGFileName);
                                                    settingsClockPreviewInfo.getBGInfo().setSelectedBGList(newSelectedBGList);

                                                    // update selected Clock Hands
                                                    SettingsParser.getInstance().checkChangeableClockHand();
                                                }
                                            }
                                        } else {
                                            Log.d(TAG, "ComplicationGridView - targetBG is null!");
                                        }
                                    }
                                    if (!"dynamic_digital".equals(settingsClockPreviewInfo.getClockPreviewType())) {
                                        ClockPreviewGLRenderer.setComplicationClock(complicationSet, false, false);
                                    }
                                }
                            }

                            ((SettingsComplicationsAdapter) parent.getAdapter()).notifyDataSetChanged();

                            // Choosing the shortcut package opens the shortcut app picker in
                            // HMSecondFragmentActivity. The picker gets the slot's current app
                            // class, a title and the location, and its result returns to the
                            // parent activity under REQUEST_SELECT_SHORTCUT_APP.
                            if ("com.samsung.shortcut".equals(clockExtraInfo.getPackageName())) {
                                Complication complication = settingsClockPreviewInfo.getCurrentComplication(location);

                                Intent intent = new Intent(mContext, HMSecondFragmentActivity.class);
                                intent.putExtra("class", SettingSelectShortcutApp.class.getName());
                                intent.putExtra("currentShortcutAppClassName", complication.getShortcutAppClassName());
                                intent.putExtra("actionBarTitle", clockExtraInfo.getDisplayName());
                                intent.putExtra("location", location);
                                mParentActivity.startActivityForResult(intent, REQUEST_SELECT_SHORTCUT_APP);
                            }
                        }
                    }
                });
                // The world clock grid uses fixed column width and spacing taken from dimensions,
                // and its height is not recomputed like the other grids.
                mCompliGridView.setColumnWidth(mContext.getResources().getDimensionPixelSize(R.dimen.clocks_setting_gridview_item_size));
                mCompliGridView.setVerticalSpacing(mContext.getResources().getDimensionPixelSize(R.dimen.clocks_setting_gridview_vertical_spacing));
                mCompliGridView.setHorizontalSpacing(mContext.getResources().getDimensionPixelSize(R.dimen.clocks_setting_gridview_horizontal_spacing));
            } else {
                childView = mInflater.inflate(R.layout.fragment_clock_complication, null);
                mCompliScrollView = (ScrollView) childView.findViewById(R.id.complication_scrollview);
                mCompliGridView = (ExpandableGridView) childView.findViewById(R.id.complication_gridview);

                mSettingsComplicationsAdapter = new SettingsComplicationsAdapter(mContext, clockExtraInfoList, mBitmapList);
                mSettingsComplicationsAdapter.setLocation(mSettingsItemInfoList.get(groupPosition).getAppsClockListItem().getLocation());
                mCompliGridView.setAdapter(mSettingsComplicationsAdapter);

                mCompliGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        ClockDetailSettingFragment.setClickedIndex(groupPosition);

                        ClockExtraInfo clockExtraInfo = clockExtraInfoList.get(position);
                        Log.d(TAG, "mCompliGridView.OnItemClickListener - displayName : " + clockExtraInfo.getDisplayName() + " / groupPosition : " + groupPosition);

                        mIsSettingChanged = true;
                        if (mSettingsItemInfoList != null) {
                            String location = mSettingsItemInfoList.get(groupPosition).getAppsClockListItem().getLocation();
                            Log.i(TAG, "mCompliGridView.OnItemClickListener - location : " + location);

                            String ID = clockExtraInfo.getID();
                            SettingsItemInfo item = mSettingsItemInfoList.get(groupPosition);
                            item.setSubTitle(clockExtraInfo.getDisplayName());
                            SettingsMultiAdapter.getEditHistory().put(SettingsMultiAdapter.WATCHFACE_STYLIZE_COMPLICATION, clockExtraInfo.getDisplayName());

                            final SettingsItemAppsClockListItem listItem = item.getAppsClockListItem();
                            listItem.setID(ID);
                            listItem.setLocation(location);
                            listItem.setPackageName(clockExtraInfo.getPackageName());
                            listItem.setDisplayName(clockExtraInfo.getDisplayName());

                            try {
                                SettingsParser.getInstance().makeResultXML();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            SettingsParser.getInstance().getSettingsClockPreviewInfo().updateComplication(location, ID);

                            if (settingsClockPreviewInfo.getSelectedClockType().equals("com.samsung.watch-face-editor-digital-photo")
                                    || settingsClockPreviewInfo.getSelectedClockType().equals("com.samsung.watch-face-editor-digital-my-photo")) {
                                mClockDetailSettingFragment.getDigitalClockView().setDigitalComplication(ID);
                            } else {
                                if (settingsClockPreviewInfo.getClockPreviewType().equals("dynamic_digital") || "static".equals(settingsClockPreviewInfo.getClockPreviewType())) {
                                    mClockDetailSettingFragment.getDynamicDigitalClockView().setSettingsClockPreviewInfo(settingsClockPreviewInfo);
                                } else {
                                    boolean if_analog2 = settingsClockPreviewInfo.getSelectedClockType().contains("com.samsung.watch-face-editor-simple-b");

                                    if (!if_analog2)
                                        ClockPreviewGLRenderer.initCompliTexture();

                                    ComplicationSet complicationSet = new ComplicationSet();
                                    complicationSet.setId(location, ID);

                                    if (settingsClockPreviewInfo.getBGInfo().isChangeableBGComplication()) {
                                        Log.d(TAG, "ComplicationGridView - BG is  changeable by complication!");
                                        String targetBG = null;
                                        if (clockExtraInfo.getTargetBG() != null && clockExtraInfo.getTargetLocation() != null && clockExtraInfo.getTargetLocation().equals(location)) {
                                            targetBG = clockExtraInfo.getTargetBG();
                                        }

                                        if (targetBG != null) {
                                            Log.d(TAG, "ComplicationGridView - targetBG Found : " + targetBG);
                                            // Change BG
                                            ArrayList<String> bgIdList = settingsClockPreviewInfo.getBGInfo().getIdList();
                                            String targetBGFileName = null;
                                            if (bgIdList != null) {
                                                for (int i = 0, bgIdSize = bgIdList.size(); i < bgIdSize; i++) {
                                                    if (bgIdList.get(i).equals(targetBG)) {
                                                        targetBGFileName = settingsClockPreviewInfo.getBGInfo().getAllBGList().get(i);
                                                        break;
                                                    }
                                                }

                                                if (targetBGFileName != null) {
                                                    Log.d(TAG, "ComplicationGridView - Apply Target BG : " + targetBGFileName);
                                                    final ArrayList<String> newSelectedBGList = new ArrayList<String>();
                                                    newSelectedBGList.add(targetBGFileName);
                                                    settingsClockPreviewInfo.getBGInfo().setSelectedBGList(newSelectedBGList);

                                                    // update selected Clock Hands
                                                    SettingsParser.getInstance().checkChangeableClockHand();
                                                }
                                            }
                                        } else {
                                            Log.d(TAG, "ComplicationGridView - targetBG is null!");
                                        }
                                    }
                                    if (!"dynamic_digital".equals(settingsClockPreviewInfo.getClockPreviewType())) {
                                        ClockPreviewGLRenderer.setComplicationClock(complicationSet, false, false);
                                    }
                                }
                            }

                            ((SettingsComplicationsAdapter) parent.getAdapter()).notifyDataSetChanged();

                            if ("com.samsung.shortcut".equals(clockExtraInfo.getPackageName())) {
                                Complication complication = settingsClockPreviewInfo.getCurrentComplication(location);

                                Intent intent = new Intent(mContext, HMSecondFragmentActivity.class);
                                intent.putExtra("class", SettingSelectShortcutApp.class.getName());
                                intent.putExtra("currentShortcutAppClassName", complication.getShortcutAppClassName());
                                intent.putExtra("actionBarTitle", clockExtraInfo.getDisplayName());
                                intent.putExtra("location", location);
                                mParentActivity.startActivityForResult(intent, REQUEST_SELECT_SHORTCUT_APP);
                            }
                        }
                    }
                });
                // Each cell's height is the complication image size plus the extra vertical height
                // for the label.
                int itemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.compli_bg_size)
                        + mContext.getResources().getDimensionPixelSize(R.dimen.clocks_complication_item_vertical_height);
                // Four columns when auto-fit; 9 complications give 3 rows, so the height is 3
                // times the cell height.
                resetGridViewHeight(0, itemHeight, 4, clockExtraInfoList.size(), mCompliGridView);
            }
            break;
        }
        // Case 16 builds the big icon grid from the item's own selections, with bitmaps looked up
        // by icon path, and sizes it for 3 columns.
        case 16: {
            /**
             * Draw big icons
             */
            childView = mInflater.inflate(R.layout.fragment_clock_dial, null);
            final ExpandableGridView iconGridView = (ExpandableGridView) childView.findViewById(R.id.clock_dial_gridview);
            SettingsItemInfo settingsItemInfo = mSettingsItemInfoList.get(groupPosition);
            iconGridView.setAdapter(new SettingsClockIconAdapter(mContext, settingsItemInfo, mBitmapList, mIconOnClickListener));
            int itemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.clocks_setting_gridview_item_vertical_height);
            resetGridViewHeight(0, itemHeight, 3, settingsItemInfo.getSelections().size(), iconGridView);
            break;
        }
        // Case 17 builds the small icon grid with text, reusing the complication layout and its
        // cell height, and sizes it for 4 columns.
        case 17: {
            /**
             * Draw Small icon with text
             */
            childView = mInflater.inflate(R.layout.fragment_clock_complication, null);
            final ExpandableGridView iconGridView = (ExpandableGridView) childView.findViewById(R.id.complication_gridview);
            SettingsItemInfo settingsItemInfo = mSettingsItemInfoList.get(groupPosition);
            iconGridView.setAdapter(new SettingsClockIconAdapter(mContext, settingsItemInfo, mBitmapList, mIconOnClickListener));
            int itemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.compli_bg_size)
                    + mContext.getResources().getDimensionPixelSize(R.dimen.clocks_complication_item_vertical_height);
            resetGridViewHeight(0, itemHeight, 4, settingsItemInfo.getSelections().size(), iconGridView);
            break;
        }
        // Case 18 builds the color icon grid. When the preview has no color table, the method
        // returns the panel with an empty grid.
        case 18:
            /**
             * Draw color icons
             */
            childView = mInflater.inflate(R.layout.fragment_clock_font, null);

            View v = mInflater.inflate(R.layout.color_table_gridview, null);
            LinearLayout ll = (LinearLayout) childView.findViewById(R.id.clock_scrollview_linearlayout);
            ll.addView(v);

            GridView colorGridView = (GridView) v.findViewById(R.id.clock_dial_color_gridview);
            int paddingTotal = mContext.getResources().getDimensionPixelSize(R.dimen.clocks_font_gridview_paddingTop) * 2;
            int itemTotal = mContext.getResources().getDimensionPixelSize(R.dimen.clock_color_table_item_size)
                    + mContext.getResources().getDimensionPixelSize(R.dimen.clock_color_table_gridview_vertical_spacing) * 2;

            ColorTables colorTable = SettingsParser.getInstance().getSettingsClockPreviewInfo().getColorTable();
            if (colorTable == null) {
                Log.e(TAG, "getChildView() - ITEM_LAYER_COLORICON : colorTable is null.");
                break;
            }

            SettingsItemInfo settingsItemInfo = mSettingsItemInfoList.get(groupPosition);
            colorGridView.setAdapter(new SettingsClockIconAdapter(mContext, settingsItemInfo, colorTable, mIconOnClickListener));
            break;
        default:
            break;
        }

        return childView;
    }

    /**
     * Marks the chosen selection in its item, then rebuilds the preview's selection result from
     * all group items so the other layers stay consistent. It then pushes the model to the dynamic
     * digital view and marks the settings as changed.
     */
    private final SettingsClockIconAdapter.OnClickListener mIconOnClickListener = new SettingsClockIconAdapter.OnClickListener() {

        @Override
        public void onClick(SettingsItemInfo currentSettingsItemInfo, Selection selection) {

            Log.d(TAG, "mIconOnClickListener::OnClick() - selection : " + selection.getId());
            currentSettingsItemInfo.select(selection);

            SettingsClockPreviewInfo previewInfo = SettingsParser.getInstance().getSettingsClockPreviewInfo();
            previewInfo.updateSelectionResult(mSettingsItemInfoList);
            mClockDetailSettingFragment.getDynamicDigitalClockView().setSettingsClockPreviewInfo(previewInfo);
            mIsSettingChanged = true;
        }
    };

    /**
     * Child panels handle touches through their own listeners, so the list never selects a child
     * row.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    // Item view types used by getChildrenCount(), getGroupView() and getChildView()
    private int getItemViewType(int position) {
        // Maps an item to a view type: -1 for an empty list. For title type "title": checkbox 2,
        // switch 4, inputbox 6, category 9, background 10, clock_dial 11, clock_font 12,
        // clock_hand 13, sampler 14, clock_table_color 15, layer_bigicon 16, layer_coloricon 18,
        // anything else 0. Otherwise: checkbox 3, switch 5, inputbox 7, listbox 8,
        // layer_smallicon_text 17, layer_textlist 19, anything else 1. A "switch" item is thus 4
        // under a title and 5 otherwise.
        Log.d(TAG, "getItemViewType() - position : " + position);

        int itemViewType = -1;

        if (mSettingsItemInfoList.size() != 0) {
            itemViewType = 0;
            String settingType = mSettingsItemInfoList.get(position).getSettingType();
            if ("title".equals(mSettingsItemInfoList.get(position).getTitleType())) {
                if ("checkbox".equals(settingType)) {
                    itemViewType = 2;
                } else if ("switch".equals(settingType)) {
                    itemViewType = 4;
                } else if ("inputbox".equals(settingType)) {
                    itemViewType = 6;
                } else if ("category".equals(settingType)) {
                    itemViewType = 9;
                } else if ("clock_font".equals(settingType)) {
                    itemViewType = 12;
                } else if ("clock_hand".equals(settingType)) {
                    itemViewType = 13;
                } else if ("clock_dial".equals(settingType)) {
                    itemViewType = 11;
                } else if ("background".equals(settingType)) {
                    itemViewType = 10;
                } else if ("sampler".equals(settingType)) {
                    itemViewType = 14;
                } else if ("clock_table_color".equals(settingType)) {
                    itemViewType = 15;
                } else if ("layer_bigicon".equals(settingType)) {
                    itemViewType = 16;
                } else if ("layer_coloricon".equals(settingType)) {
                    itemViewType = 18;
                }
            } else {
                itemViewType = 1;
                if ("checkbox".equals(settingType)) {
                    itemViewType = 3;
                } else if ("switch".equals(settingType)) {
                    itemViewType = 5;
                } else if ("inputbox".equals(settingType)) {
                    itemViewType = 7;
                } else if ("listbox".equals(settingType)) {
                    itemViewType = 8;
                } else if ("layer_smallicon_text".equals(settingType)) {
                    itemViewType = 17;
                } else if ("layer_textlist".equals(settingType)) {
                    itemViewType = 19;
                }
            }
        }
        return itemViewType;
    }

    /**
     * Closes the settings XML stream, removes click and touch listeners from the kept grids and
     * scroll view, drops those references, and destroys the wallpaper adapter. Any part whose
     * field is already null is skipped.
     */
    public void destroyAdapter() {
        Log.i(TAG, "destroyAdapter()");
        if (mSettingsXML_IS != null) {
            try {
                mSettingsXML_IS.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (mBGGridView != null) {
            mBGGridView.setOnItemClickListener(null);
            mBGGridView.setOnTouchListener(null);
            mBGGridView = null;
        }

        if (mColorGridView != null) {
            mColorGridView.setOnItemClickListener(null);
            mColorGridView.setOnTouchListener(null);
            mColorGridView = null;
        }

        if (mCompliScrollView != null) {
            mCompliScrollView.setOnTouchListener(null);
            mCompliScrollView = null;
        }

        if (mCompliGridView != null) {
            mCompliGridView.setOnItemClickListener(null);
            mCompliGridView.setOnTouchListener(null);
            mCompliGridView = null;
        }

        if (mWallpaperAdapter != null) {
            mWallpaperAdapter.destroy();
            mWallpaperAdapter = null;
        }
    }

    /**
     * The wearable ID must be read first, because setWallpapersFeature looks up features with it.
     * checkClockType must run before setButtonCount, because the button count depends on
     * mSupportGallery.
     */
    private void init() {
        Log.i(TAG, "init() - START");
        isFinishedLoaded = false;

        mWearableDeviceID = HostManagerUtils.getCurrentDeviceID(mContext);
        Log.d(TAG, "mWearableBTAdr : " + mWearableDeviceID);

        setWallpapersFeature();
        if (mClockDetailSettingFragment.mSupportWallpaper == true) {
            loadWallpaper();
        }

        checkClockType();
        setButtonCount();

        mIsModifiedGalleryBackground = false;
        Log.i(TAG, "init() - END");
    }

    /**
     * Created lazily by the dial and hand child panels and kept, so listeners and the sampler
     * click can refresh them.
     */
    private SettingsClockDialAdapter mSettingsClockDialAdapter;
    private SettingsClockHandsAdapter mSettingsClockHandsAdapter;
    /**
     * The wallpaper grid of view type 10. It must be set before showBackgroundImage, because that
     * method attaches the wallpaper adapter to it.
     */
    private ExpandableGridView mBGGridView;

    /**
     * Decodes each thumbnail category at its target size into a new storage object. A file that
     * fails to decode is stored as a 1x1 ARGB_4444 placeholder, so the bitmap indices stay aligned
     * with the sampler, complication, dial and hand lists.
     */
    private void storeBitmap() {
        Log.i(TAG, "storeBitmap()");

        int bitmapSize = 0;
        String folder = "";
        mBitmapList = new SettingsClockBitmapStorage();

        //for Sampler
        ArrayList<String> samplerPreviewImagePathList = SettingsParser.getInstance().getSamplerPreviewImagePath();
        if (samplerPreviewImagePathList != null) {
            // The sampler item width is used for both the width and the height requested from the
            // decoder.
            bitmapSize = (int) mContext.getResources().getDimension(R.dimen.sampler_item_width);
            int samplerPreviewImagePathList_num = samplerPreviewImagePathList.size();
            Log.d(TAG, "samplerPreviewImagePathList_num : " + samplerPreviewImagePathList_num);
            for (int i = 0; i < samplerPreviewImagePathList_num; i++) {
                String ImagePathStr = ClockUtils.getClockRscFolderFullPath(mContext);
                // Each sampler path is the resource folder plus the path
                // ClockUtils.getCountryImageFilepath derives from the preview image path.
                ImagePathStr += ClockUtils.getCountryImageFilepath(mContext, samplerPreviewImagePathList.get(i));
                Bitmap bitmap = ClockUtils.decodeSampledBitmapFromFile(ImagePathStr, bitmapSize, bitmapSize);
                if (bitmap != null) {
                    mBitmapList.addSamplerBitmap(bitmap);
                } else {
                    mBitmapList.addSamplerBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444));
                }
            }

            // The user sampler bitmap is appended last, and only when both of its files exist,
            // which is the same test getGroupView uses to count it.
            ClocksSetup idleClockSetup = ClockUtils.getIdleClockSetup(mContext);
            String pcName = "";
            if (idleClockSetup != null) {
                pcName = idleClockSetup.getPackageName();
            }
            String samplerImagePath = ClockUtils.getGMDeviceFolderFullPath(mContext);
            String userSamplerImage = samplerImagePath + pcName + "_sampler" + ".png";
            if (new File(userSamplerImage).exists()) {
                String userSamplerXmlFile = samplerImagePath + pcName + "_result_user_sampler.xml";
                if (new File(userSamplerXmlFile).exists()) {
                    Log.d(TAG, "userSampler is Exists");
                    Bitmap bitmap = ClockUtils.decodeSampledBitmapFromFile(userSamplerImage, bitmapSize, bitmapSize);
                    if (bitmap != null) {
                        mBitmapList.addSamplerBitmap(bitmap);
                    } else {
                        mBitmapList.addSamplerBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444));
                    }
                }
            }
        }
        //for complication
        ArrayList<ClockExtraInfo> clockExtraInfoList = SettingsParser.getInstance().getSettingsClockPreviewInfo().getClockExtraInfoList();
        if (clockExtraInfoList != null) {
            bitmapSize = (int) mContext.getResources().getDimension(R.dimen.compli_bg_image_size);
            int clockExtraInfoList_num = clockExtraInfoList.size();
            Log.d(TAG, "clockExtraInfoList_num : " + clockExtraInfoList_num);
            for (int i = 0; i < clockExtraInfoList_num; i++) {
                String ImagePathStr = ClockUtils.getClockRscFolderFullPath(mContext);
                ImagePathStr += clockExtraInfoList.get(i).getImageFileName();
                Bitmap bitmap = ClockUtils.decodeSampledBitmapFromFile(ImagePathStr, bitmapSize, bitmapSize);
                if (bitmap != null) {
                    mBitmapList.addComplicationBitmap(bitmap);
                } else {
                    mBitmapList.addComplicationBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444));
                }
            }
        }
        //for Dial
        ArrayList<Dial> clockDialList = SettingsParser.getInstance().getSettingsClockPreviewInfo().getDialsInfo().getDialList();
        if (clockDialList != null) {
            bitmapSize = (int) mContext.getResources().getDimension(R.dimen.clocks_setting_gridview_item_size);
            int clockDialList_num = clockDialList.size();
            Log.d(TAG, "clockDialList_num : " + clockDialList_num);
            for (int i = 0; i < clockDialList_num; i++) {
                String ImagePathStr = ClockUtils.getClockRscFolderFullPath(mContext);
                ImagePathStr += clockDialList.get(i).getPreview();
                Bitmap bitmap = ClockUtils.decodeSampledBitmapFromFile(ImagePathStr, bitmapSize, bitmapSize);
                if (bitmap != null) {
                    mBitmapList.addDialBitmap(bitmap);
                } else {
                    mBitmapList.addDialBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444));
                }
            }
        }

        //for Hands
        ArrayList<ClockHand> clockHandList = SettingsParser.getInstance().getSettingsClockPreviewInfo().getClockHandsInfo().getClockHandList();
        if (clockHandList != null) {
            bitmapSize = (int) mContext.getResources().getDimension(R.dimen.clocks_setting_gridview_item_size);
            int clockHandList_num = clockHandList.size();
            Log.d(TAG, "clockHandList_num : " + clockHandList_num);
            for (int i = 0; i < clockHandList_num; i++) {
                String ImagePathStr = ClockUtils.getClockRscFolderFullPath(mContext);
                ImagePathStr += clockHandList.get(i).getPreview();
                Bitmap bitmap = ClockUtils.decodeSampledBitmapFromFile(ImagePathStr, bitmapSize, bitmapSize);
                if (bitmap != null) {

                    // For hand previews whose path contains "sec_04", a mutable ARGB_8888 copy
                    // gets the white text "35" drawn centered horizontally, 15 px in size, with
                    // its baseline at height/20 + 3. For a 100 px tall image the baseline is at y
                    // = 8.
                    if (ImagePathStr.contains("sec_04")) {
                        Bitmap bm = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                        Canvas canvas = new Canvas(bm);
                        final Paint imagePaint = new Paint();
                        imagePaint.setColor(android.graphics.Color.WHITE);
                        imagePaint.setTextSize(15f);
                        imagePaint.setStyle(Paint.Style.FILL);
                        imagePaint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText("35", bm.getWidth() / 2.0f, bm.getHeight() / 20.0f + 3f, imagePaint);

                        mBitmapList.addHandsBitmap(bm);
                    } else {
                        mBitmapList.addHandsBitmap(bitmap);
                    }
                } else {
                    mBitmapList.addHandsBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444));
                }
            }
        }

        //for Icon
        ArrayList<SettingsItemInfo> settingsItemInfos = SettingsParser.getInstance().getSettingsItemInfoList();
        if (settingsItemInfos != null) {
            folder = ClockUtils.getClockRscFolderFullPath(mContext);
            for (SettingsItemInfo settingsItemInfo : settingsItemInfos) {
                ArrayList<Selection> selections = settingsItemInfo.getSelections();
                if (selections != null) {
                    String settingType = settingsItemInfo.getSettingType();
                    // Only big icon and small icon-with-text items get bitmaps, each at its own
                    // size; all other setting types are skipped.
                    if ("layer_bigicon".equalsIgnoreCase(settingType)) {
                        bitmapSize = (int) mContext.getResources().getDimension(R.dimen.clocks_setting_gridview_item_size);
                    } else if ("layer_smallicon_text".equalsIgnoreCase(settingType)) {
                        bitmapSize = (int) mContext.getResources().getDimension(R.dimen.compli_bg_image_size);
                    } else {
                        // Skip
                        continue;
                    }

                    for (Selection selection : selections) {
                        String path = selection.getIconImage();
                        if (path != null) {
                            Bitmap bitmap = ClockUtils.decodeSampledBitmapFromFile(folder + path, bitmapSize, bitmapSize);
                            if (bitmap != null) {
                                mBitmapList.addIconBitmap(path, bitmap);
                            } else {
                                Log.e(TAG, "storeBitmap() - couldn't get bitmap : " + folder + path);
                                mBitmapList.addIconBitmap(path, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each of the three features is optional; a missing value leaves the field unchanged, which is
     * 0 for a new adapter. Integer.valueOf throws NumberFormatException on a non-numeric feature
     * value.
     */
    private void setWallpapersFeature() {
        Log.i(TAG, "setWallpapersFeature()");

        String temp = Utilities.getSupportFeatureWearable(mWearableDeviceID, "screen.width");
        if (temp != null) {
            mResolutionWidth = Integer.valueOf(temp);
        }

        temp = Utilities.getSupportFeatureWearable(mWearableDeviceID, "screen.height");
        if (temp != null) {
            mResolutionHeight = Integer.valueOf(temp);
        }

        temp = Utilities.getSupportFeatureWearable(mWearableDeviceID, "support.moreimages.num");
        if (temp != null) {
            mGalleryNum = Integer.valueOf(temp);
        }
        Log.d(TAG, "mResolutionWidth : " + mResolutionWidth + ", mResolutionHeight : " + mResolutionHeight + ", mGalleryNum : " + mGalleryNum + ", mPackageName : " + mPackageName + ", mHistoryBGClockName : "
                + mClockDetailSettingFragment.mHistoryBGClockName);
    }

    /**
     * A gallery menu state of "yes" turns gallery support on and puts the camera button at
     * position 0. equals is called on the returned state, so the background info must supply a
     * non-null state.
     */
    private void checkClockType() {
        if ((SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().getGalleryMenuState()).equals("yes")) {
            mSupportGallery = true;
            mButtonMoreImagesPos = 0;
        }

        if (mSupportGallery && mHMHomeBackgroundXML == null) {
            mHMHomeBackgroundXML = new HMHomeBackgroundXML(mClockDetailSettingFragment.mGalleryFolderPath);
        }

        Log.d(TAG, "checkClockType() - mSupportGallery : " + mSupportGallery);
    }

    /**
     * With gallery support the grid starts with two button cells, the camera at
     * mButtonMoreImagesPos and the gallery picker after it; otherwise there are none.
     */
    private void setButtonCount() {
        mButtonCount = 0;

        if (mSupportGallery) {
            mButtonCount += 2;
        }

        Log.d(TAG, "setButtonCount() - mButtonCount : " + mButtonCount);
    }

    /**
     * Returns false if any selected complication has ID "none", and true otherwise, including for
     * an empty list.
     */
    private boolean isComplicationOn() {
        ArrayList<Complication> selectedComplication = SettingsParser.getInstance().getSettingsClockPreviewInfo().getSelectedComplicationList();
        for (Complication complication : selectedComplication) {
            if (complication.getID().equals("none")) {
                return false;
            }
        }

        return true;
    }

    /**
     * Turns a wallpaper grid position into a wallpaper or gallery choice and applies it. The
     * button cells are removed first, then the built-in wallpapers are counted unless the clock is
     * the my-photo type or a photo group, whose grids list only gallery images.
     */
    private void setClickImage(int position) {
        Log.d(TAG, "setClickImage(" + position + ")");
        int wallpaperSize = 0;
        // With 2 buttons and 5 wallpapers, position 3 gives index 1, the second wallpaper.
        // Position 8 gives index 6, which is not below 5, so it becomes gallery index 1.
        int index = position - mButtonCount;

        int mode = GALLERY;

        Background background = SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo();
        if (background == null) {
            Log.e(TAG, "background is null");
            return;
        }

        ArrayList<String> allBGList = background.getAllBGList();

        // Photo clocks list only gallery images
        if (!SettingsParser.getInstance().getSettingsClockPreviewInfo().getSelectedClockType().equals("com.samsung.watch-face-editor-digital-my-photo")
                && !background.isPhotoGroup() && allBGList != null) {
            // Photo clocks leave wallpaperSize at 0, so every index past the buttons is treated as
            // a gallery image.
            wallpaperSize = allBGList.size();
        }

        // wallpapers or gallery images
        if (index < wallpaperSize) {
            mode = WALLPAPERS;
        } else {
            // Gallery
            index -= wallpaperSize;
        }

        switch (mode) {
        case WALLPAPERS:
            Log.d(TAG, "WALLPAPERS");

            ArrayList<String> bgList = new ArrayList<String>();

            if (allBGList != null && !allBGList.isEmpty()) {
                bgList.add(allBGList.get(index));
            }

            // Records the chosen wallpaper file under the DIALLED key of the edit history.
            mEditHistory.put(SettingsMultiAdapter.WATCHFACE_STYLIZE_DIALLED, allBGList.get(index));

            Log.d(TAG, "DIAL wallpapers: " + allBGList.get(index));
            background.setSelectedBGList(bgList);

            // update selected Clock Hands
            SettingsParser.getInstance().checkChangeableClockHand();

            // Three preview paths: the digital photo clock gets the wallpaper as its view
            // background, static clocks replace the first selected background and push the model
            // to the dynamic view, and photo groups push the model directly.
            if (SettingsParser.getInstance().getSettingsClockPreviewInfo().getSelectedClockType().equals("com.samsung.watch-face-editor-digital-photo")) {
                Drawable createdFromPath = new BitmapDrawable(ClockUtils.getBitmapFromFile(mContext, mClockDetailSettingFragment.getDigitalClockView(), allBGList.get(index)));
                mClockDetailSettingFragment.getDigitalClockView().setBackground(createdFromPath);
            } else {
                if (SettingsParser.getInstance().getSettingsClockPreviewInfo().getClockPreviewType().equals("static")) {
                    // For static image clocks
                    Background bgInfo = SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo();
                    ArrayList<String> selectedBGList = bgInfo.getSelectedBGList();
                    selectedBGList.set(0, allBGList.get(index));
                    bgInfo.setSelectedBGList(selectedBGList);

                    mClockDetailSettingFragment.getDynamicDigitalClockView().setSettingsClockPreviewInfo(SettingsParser.getInstance().getSettingsClockPreviewInfo());
                } else if (SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().isPhotoGroup()) {
                    mClockDetailSettingFragment.getDynamicDigitalClockView().setSettingsClockPreviewInfo(SettingsParser.getInstance().getSettingsClockPreviewInfo());
                } else {
                    // For GL clock
                    String imageFileName = allBGList.get(index);

                    if (SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().isChangeableImageFileName()) {
                        if (isComplicationOn()) {
                            imageFileName = ClockUtils.getBackgroundImageFileName(mContext, imageFileName, "_com_on_vi_off");
                        } else {
                            imageFileName = ClockUtils.getBackgroundImageFileName(mContext, imageFileName, "_com_off_vi_off");
                        }

                        ArrayList<String> newSelectedBGList = new ArrayList<String>();
                        newSelectedBGList.add(imageFileName);
                        SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().setSelectedBGList(newSelectedBGList);
                        SettingsParser.getInstance().checkChangeableClockHand();
                    }

                    ClockPreviewGLRenderer.setAsBGimage("filename", imageFileName);
                    ArrayList<Complication> selectedComplicationList = SettingsParser.getInstance().getSettingsClockPreviewInfo().getSelectedComplicationList();
                    if (selectedComplicationList == null) {
                        Log.e(TAG, "selectedComplicationList is null!!!");
                        break;
                    }

                    // Without a break the loop keeps going, so the last entry with ID
                    // analog_luxury_gc is used.
                    ClockExtraInfo clockExtraInfo_GC = null;
                    ArrayList<ClockExtraInfo> clockExtraInfoList = SettingsParser.getInstance().getSettingsClockPreviewInfo().getClockExtraInfoList();
                    if (clockExtraInfoList != null) {
                        for (ClockExtraInfo clockExtraInfo : clockExtraInfoList) {
                            if (clockExtraInfo.getID().equals("analog_luxury_gc")) {
                                clockExtraInfo_GC = clockExtraInfo;
                            }
                        }
                    }

                    if (clockExtraInfo_GC != null) {
                        String selectedHandGroup = SettingsParser.getInstance().getSettingsClockPreviewInfo().getClockHandsInfo().getSelectedGroup();
                        // When the blue hand group is selected and the skeleton complication
                        // analog_luxury_dynamic is active, it is switched to the GC complication.
                        // The switch is applied in the preview model, in the first group item that
                        // has an apps clock list item, and in the renderer.
                        if (LUXURY_HANDS_BLUE.equals(selectedHandGroup)) {
                            for (Complication complication : selectedComplicationList) {
                                if (complication.getID().equals("analog_luxury_dynamic")) {
                                    android.util.Log.i(TAG, "Idle watchface is luxury blue and complication is skeleton.");
                                    android.util.Log.i(TAG, "Change skeleton to GC for complication.");

                                    String location = complication.getLocation();
                                    String id = complication.getID();

                                    complication.setID(clockExtraInfo_GC.getID());

                                    // Update complication result at GM_info model
                                    for (SettingsItemInfo settingsItemInfo : mSettingsItemInfoList) {
                                        SettingsItemAppsClockListItem appsClockListItem = settingsItemInfo.getAppsClockListItem();
                                        if (appsClockListItem != null) {
                                            appsClockListItem.setID(clockExtraInfo_GC.getID());
                                            appsClockListItem.setPackageName(clockExtraInfo_GC.getPackageName());
                                            appsClockListItem.setDisplayName(clockExtraInfo_GC.getDisplayName());
                                            break;
                                        }
                                    }

                                    ComplicationSet complicationSet = new ComplicationSet();
                                    complicationSet.setId(location, clockExtraInfo_GC.getID());
                                    ClockPreviewGLRenderer.setComplicationClock(complicationSet, false, false);
                                }
                            }
                        }
                    }
                }
            }

            // The result XML is written after every preview path, so the file records the
            // background and any complication swap made above.
            try {
                SettingsParser.getInstance().makeResultXML();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // When there is no wallpaper bitmap at this index, the gallery limit becomes 0.
            // onItemClick's check, size >= mGalleryNum, then holds for any gallery size and shows
            // the max-images toast.
            if (index >= mWallpaperImage.size() || mWallpaperImage.get(index) == null) {
                Log.e(TAG, "mWallpaperImage[" + index + "] is null.");
                mGalleryNum = 0;
            }
            break;

        // Gallery indices point into the fragment's screen history list. A negative index, from a
        // position inside the button cells, is only logged.
        case GALLERY:
            Log.d(TAG, "GALLERY");
            if (index >= 0) {
                if (mClockDetailSettingFragment.mScreenHistoryBGList.get(index) != null) {
                    SettingsMultiAdapter.getEditHistory().put(SettingsMultiAdapter.WATCHFACE_STYLIZE_BACKGROUND, mClockDetailSettingFragment.mScreenHistoryBGList.get(index));
                    Log.d(TAG, "Background Gallery: " + mClockDetailSettingFragment.mScreenHistoryBGList.get(index));
                    updateGalleryImage(mClockDetailSettingFragment.mScreenHistoryBGList.get(index));
                } else {
                    Log.e(TAG, "data has null value.");
                }
            } else {
                Log.e(TAG, "index : " + index);
            }
            break;
        }
    }

    /**
     * Marks the grid cell of the current background. It first looks for the first wallpaper equal
     * to the selected file, then for the first one containing the selected name with its postfix
     * removed, shifted by the button count when the gallery is on. If neither matches, it searches
     * the gallery history. The first match wins, and if nothing matches the adapter's selection is
     * left unchanged.
     */
    private void setSelectedBackgroundIndex() {

        ArrayList<String> allBGList = SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().getAllBGList();
        ArrayList<String> selectedBGList = SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().getSelectedBGList();
        Log.d(TAG, "selectedBGList.get(0) : " + selectedBGList.get(0));

        int allBGList_length = allBGList.size();
        for (int i = 0; i < allBGList_length; i++) {
            if (allBGList.get(i).equals(selectedBGList.get(0))) {
                if (mSupportGallery) {
                    mWallpaperAdapter.setSelectedItemPosition(mButtonCount + i);
                } else {
                    mWallpaperAdapter.setSelectedItemPosition(i);
                }

                return;
            } else if (allBGList.get(i).contains(ClockUtils.removeBackgroundPostFix(selectedBGList.get(0)))) {
                if (mSupportGallery) {
                    mWallpaperAdapter.setSelectedItemPosition(mButtonCount + i);
                } else {
                    mWallpaperAdapter.setSelectedItemPosition(i);
                }

                return;
            }
        }

        int galleryBGList_length = 0;
        if (mClockDetailSettingFragment.mScreenHistoryBGList != null)
            galleryBGList_length = mClockDetailSettingFragment.mScreenHistoryBGList.size();

        // A history entry matches when the selected path contains its name. Photo clocks list
        // gallery images right after the buttons, while other clocks list them after all
        // wallpapers. With 2 buttons, 5 wallpapers and history entry 1, the cell is 8, which
        // setClickImage maps back to gallery index 1.
        for (int i = 0; i < galleryBGList_length; i++) {
            if (selectedBGList.get(0).contains(mClockDetailSettingFragment.mScreenHistoryBGList.get(i))) {
                if (ClockUtils.isMyPhotoClock(mPackageName) || SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().isPhotoGroup()) {
                    mWallpaperAdapter.setSelectedItemPosition(mButtonCount + i);
                } else {
                    mWallpaperAdapter.setSelectedItemPosition(allBGList_length + i + mButtonCount);
                }

                return;
            }
        }
    }

    /**
     * Creates the gallery lists and loads them on first use, then either builds the wallpaper
     * adapter or just hands it the new gallery images. It marks the current background and
     * attaches the adapter to mBGGridView. The context must be an Activity, because the adapter
     * takes one.
     */
    public void showBackgroundImage(View view) {
        Log.d(TAG, "showBackgroundImage()");

        if (mSupportGallery) {
            if (mGalleryImage == null) {
                Log.d(TAG, "initializing mGalleryImage");
                mGalleryImage = new ArrayList<Bitmap>();
            }
            if (mGalleryImageName == null) {
                Log.d(TAG, "initializing mGalleryImageName");
                mGalleryImageName = new ArrayList<String>();
                loadGallery();
            }
        }

        if (mWallpaperAdapter == null) {
            mWallpaperAdapter = new HMHomeBGWallpapersAdapter((Activity) mContext, mResolutionWidth, mResolutionHeight, mWallpaperImage, mButtonCount, this);
            if (mSupportGallery) { // gallery
                mWallpaperAdapter.setSupportGallery(mSupportGallery, mButtonMoreImagesPos, mGalleryImage, mGalleryImageName);
            }
            mWallpaperAdapter.initAdapter();
        } else {
            if (mSupportGallery) { // gallery
                mWallpaperAdapter.setGalleryImage(mGalleryImage, mGalleryImageName);
            }
        }

        setSelectedBackgroundIndex();

        mBGGridView.setAdapter(mWallpaperAdapter);
        mWallpaperAdapter.notifyDataSetChanged();
    }

    public void onClickGalleryButton() {
        Log.d(TAG, "onClickGalleryButton()");

        Intent intent = new Intent(Intent.ACTION_PICK);

        intent.setType("image/*");

        if (HostManagerUtils.isSamsungDevice()) {
            intent.setPackage(GALLERY_PACKAGENAME);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        }
        try {
            Log.d(TAG, "onClickGalleryButton() starting activity");
            mParentActivity.startActivityForResult(intent, REQUEST_GALLERY_PICK);
        } catch (Exception e) {
            Log.d(TAG, "onClickGalleryButton() exception e:" + e);
        }
        // Dropping the adapter makes the next showBackgroundImage build a new one that includes
        // the picked image.
        mWallpaperAdapter = null;
    }

    private String getAlbumName() {
        return mContext.getString(R.string.samsung_gear);
    }

    /**
     * Returns a folder named by the album string resource under the public Pictures directory,
     * creating it if needed. It returns null when storage is not mounted read/write, or when the
     * folder neither could be created nor already exists.
     */
    private File getAlbumDir() {
        File storageDir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getAlbumName());

            if (storageDir != null) {
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()) {
                        Log.d(TAG, "failed to create directory");
                        return null;
                    }
                }
            }
        } else {
            Log.v(TAG, "External storage is not mounted READ/WRITE.");
        }
        return storageDir;
    }

    /**
     * Creates an empty JPEG named "extended_wallpaper_" plus the current time in milliseconds in
     * the album folder. When getAlbumDir returns null, File.createTempFile uses the default
     * temporary directory. The file is handed to the media scanner, and the camera is started only
     * in the scan callback, so it runs asynchronously after this method returns.
     */
    private void launchCameraActivity() {
        Log.d(TAG, "launchCameraActivity()");

        File imageF = null;
        try {
            Log.d(TAG, "onClickCameraButton() starting activity");
            long newIndex = System.currentTimeMillis();
            String photoPath = "extended_wallpaper_" + newIndex;

            imageF = File.createTempFile(photoPath,
                    JPEG_FILE_SUFFIX,
                    getAlbumDir());
            mPhotoPath = imageF.getAbsoluteFile().getPath();

            if (Build.VERSION.SDK_INT < 24) {
                mPhotoUri = Uri.fromFile(imageF.getAbsoluteFile());
            } else {
                mPhotoUri = Uri.parse(imageF.getAbsoluteFile().getPath());
            }

            MediaScannerConnection.scanFile(mContext,
                    new String[] { mPhotoUri.getPath() },
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i(TAG, "onScanCompleted" + uri.getPath());
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The Uri reported by the scanner replaces the path-based one, and the
                            // parent activity receives it before the camera intent that writes to
                            // it is started.
                            mPhotoUri = uri;
                            mParentActivity.setPhotoUri(mPhotoPath, mPhotoUri);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                            mParentActivity.startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
                            Log.d(TAG, "onClickCameraButton() photoUri= " + String.valueOf(mPhotoUri));
                        }
                    });

        } catch (Exception e) {
            Log.d(TAG, "onClickCameraButton() exception e:" + e);
        }
        mWallpaperAdapter = null;
    }

    /**
     * The camera starts only after the parent activity reports the permission as granted; a denial
     * is only logged.
     */
    public void onClickCameraButton() {
        Log.d(TAG, "onClickCameraButton()");

        mParentActivity.runAfterCheckPermission(new PermissionInterface() {
            @Override
            public void permissionGranted() {
                Log.d(TAG, "onClickCameraButton() - Camera permission is granted");
                launchCameraActivity();
            }

            @Override
            public void permissionDenied() {
                Log.d(TAG, "onClickCameraButton() - Camera permission is not granted.");
            }
        });
    }

    /**
     * Modes used inside setClickImage, and request codes passed to startActivityForResult; the
     * parent activity's result handling must use the same codes.
     */
    private static final int WALLPAPERS = 1;
    private static final int GALLERY = 2;
    private static final int REQUEST_SELECT_SHORTCUT_APP = 2912;
    private static final int REQUEST_GALLERY_PICK = 2913;
    private static final int REQUEST_IMAGE_CAPTURE = 2915;

    /**
     * Decodes every background in allBGList into mWallpaperImage. Entries whose path contains
     * either merge pattern are first combined with a date-off overlay, numbered by how many such
     * entries came before: the first uses "_01", the second "_02". The merged image is saved as a
     * PNG and that file is what gets decoded.
     */
    private void loadWallpaper() {
        Log.i(TAG, "loadWallpaper()");
        ArrayList<String> bgList = SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().getAllBGList();

        if ((bgList != null) && (!bgList.isEmpty())) {
            int preloadBGListCount = bgList.size();

            if (null != mWallpaperImage) {
                mWallpaperImage.clear();
            }
            mWallpaperImage = new ArrayList<Bitmap>(preloadBGListCount);
            String preloadedImagePath = null;
            String imagePathBG = "";
            String imagePathDateOff = "";
            int dateImageCount = 0;

            for (int i = 0; i < preloadBGListCount; i++) {
                preloadedImagePath = (mClockDetailSettingFragment.mWallpaperFolderPath + bgList.get(i));
                //generate merged image
                if (preloadedImagePath.contains("lux_be_clock_bg_") || preloadedImagePath.contains("premium_02_bg_")) {
                    // dateImageCount counts only the matching entries, so the overlay and merged
                    // file numbers follow their order among those entries, not their index in the
                    // whole list.
                    dateImageCount++;
                    imagePathBG = preloadedImagePath;
                    if (imagePathBG.contains("lux_be_clock_bg_")) {
                        imagePathDateOff = mClockDetailSettingFragment.mWallpaperFolderPath + "Luxury/Luxury Analog 2/lux_be_clock_bg_date_off_0" + dateImageCount + ".png";

                    } else if (imagePathBG.contains("premium_02_bg_")) {
                        imagePathDateOff = mClockDetailSettingFragment.mWallpaperFolderPath + "Special/premium_02_unit_dateoff_0" + dateImageCount + ".png";
                    }
                    Log.d(TAG, "imagePathBG : " + imagePathBG + " / imagePathDateOff : " + imagePathDateOff);

                    if (new File(imagePathBG).exists() && new File(imagePathDateOff).exists()) {
                        Bitmap bottomImage = null;
                        Bitmap bottomBitmap = null;
                        Bitmap mutableBottomBitmap = null;
                        Bitmap topBitmap = null;
                        Bitmap mutableTopBitmap = null;
                        bottomImage = BitmapFactory.decodeFile(imagePathBG);
                        bottomBitmap = Bitmap.createBitmap(bottomImage);
                        mutableBottomBitmap = bottomBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        topBitmap = Bitmap.createBitmap(BitmapFactory.decodeFile(imagePathDateOff));
                        mutableTopBitmap = topBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        Canvas comboImage = new Canvas(mutableBottomBitmap);
                        // The overlay is drawn onto the mutable copy of the background at a fixed
                        // pixel offset from its top-left corner.
                        comboImage.drawBitmap(mutableTopBitmap, 295, 148, null);

                        OutputStream os = null;
                        try {
                            String mergedImagePath = null;
                            if (imagePathBG.contains("lux_be_clock_bg_")) {
                                mergedImagePath = mClockDetailSettingFragment.mWallpaperFolderPath + "Luxury/Luxury Analog 2/lux_be_clock_bg_merged_0" + dateImageCount + ".png";
                            } else if (imagePathBG.contains("premium_02_bg_")) {
                                mergedImagePath = mClockDetailSettingFragment.mWallpaperFolderPath + "Special/premium_02_bg_merged_0" + dateImageCount + ".png";
                            }
                            os = new FileOutputStream(mergedImagePath);
                            // PNG is lossless, so the quality value is ignored. The merged path
                            // replaces preloadedImagePath only after the file stream opens without
                            // error.
                            mutableBottomBitmap.compress(Bitmap.CompressFormat.PNG, 50, os);
                            preloadedImagePath = mergedImagePath;
                            Log.d(TAG, "merged preloadedImagePath : " + preloadedImagePath);

                            // The intermediate bitmaps are released once the merged file is
                            // written; the bitmap kept for the grid is decoded from the file
                            // below.
                            bottomImage.recycle();
                            bottomBitmap.recycle();
                            mutableBottomBitmap.recycle();
                            topBitmap.recycle();
                            mutableTopBitmap.recycle();
                            topBitmap.recycle();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (os != null) {
                                try {
                                    os.flush();
                                    os.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        Log.e(TAG, "imagePathBG or imagePathDateOff file is not exists.");
                    }
                }

                Log.d(TAG, "preloadedImagePath final : " + preloadedImagePath);
                // Backgrounds whose file does not exist, or whose merge was skipped, add no
                // bitmap.
                if (new File(preloadedImagePath).exists()) {
                    mWallpaperImage.add(BitmapFactory.decodeFile(preloadedImagePath));
                } else {
                    Log.e(TAG, "preloadedImagePath file is not exists.");
                }
            }
        } else {
            Log.d(TAG, "wallpaper file is not existed.");
        }
    }

    /**
     * Rebuilds the gallery bitmaps and names from the fragment's screen history, in history order.
     * mGalleryImage and mGalleryImageName must already exist. With an empty or null history the
     * old lists are kept as they are.
     */
    private void loadGallery() {
        int historyBGCount = 0;

        Log.d(TAG, "loadGallery()");

        if ((mClockDetailSettingFragment.mScreenHistoryBGList == null) || (mClockDetailSettingFragment.mScreenHistoryBGList.size() == 0)) {
            Log.e(TAG, "historyBGList is null.");
            return;
        } else {
            historyBGCount = mClockDetailSettingFragment.mScreenHistoryBGList.size();
            Log.d(TAG, "historyBGCount : " + historyBGCount);
            String historyBGPath = null;
            Bitmap galleryImageBitmap = null;

            if (!mGalleryImage.isEmpty()) {
                mGalleryImage.clear();
            }

            if (!mGalleryImageName.isEmpty()) {
                mGalleryImageName.clear();
            }

            for (int i = 0; i < historyBGCount; i++) {
                mGalleryImageName.add("Backgrounds/" + mClockDetailSettingFragment.mScreenHistoryBGList.get(i));

                historyBGPath = mClockDetailSettingFragment.mGallerySubPath + mClockDetailSettingFragment.mScreenHistoryBGList.get(i);
                Log.d(TAG, "historyBGPath : " + historyBGPath);
                galleryImageBitmap = BitmapFactory.decodeFile(historyBGPath);
                // GIF files are scaled to the mask drawable's size and combined with it through
                // PorterDuff DST_IN, so the stored thumbnail takes its shape from the mask.
                if (historyBGPath.endsWith(".gif")) {
                    BitmapDrawable maskImageDrawable = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.gearmanager_clock_bg_mask);
                    if (null != maskImageDrawable) {
                        Bitmap maskImageBitmap = maskImageDrawable.getBitmap();
                        galleryImageBitmap = Bitmap.createScaledBitmap(galleryImageBitmap,
                                                                        maskImageBitmap.getWidth(),
                                                                        maskImageBitmap.getHeight(),
                                                                        true);
                        galleryImageBitmap = ClockUtils.getMaskedBitmap(galleryImageBitmap, maskImageBitmap, PorterDuff.Mode.DST_IN);
                    }
                }
                mGalleryImage.add(galleryImageBitmap);
                // Once the images exceed mGalleryNum, a toast shows the limit, the activity
                // finishes with RESULT_OK and loading stops. With a limit of 5, the sixth image
                // triggers this.
                if (mGalleryNum < mGalleryImage.size()) {
                    String str = String.format(mClockDetailSettingFragment.getString(R.string.home_bg_max_more_image_toast2), mGalleryNum);
                    Toast.makeText(mClockDetailSettingFragment.getActivity(), str, Toast.LENGTH_SHORT).show();
                    mClockDetailSettingFragment.getActivity().setResult(Activity.RESULT_OK);
                    mClockDetailSettingFragment.getActivity().finish();
                    return;
                }
            }
        }
    }

    /**
     * Removes the thumbnail at index. For photo clocks, if the history is now empty, the
     * background goes back to the default: a fixed file for the my-photo type, or the default
     * gallery path for photo groups. Then the hands, the preview and the result XML are updated.
     * If other images remain but imageName is no longer among them, the first grid cell after the
     * buttons is selected.
     */
    public void deleteBackgroundImage(int index, String imageName) {
        Log.d(TAG, "deleteBackgroundImage()");

        mGalleryImage.remove(index);
        if (ClockUtils.isMyPhotoClock(mPackageName) || SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().isPhotoGroup()) {
            int count = mClockDetailSettingFragment.mScreenHistoryBGList.size();
            if (count == 0) {
                // return to the default image
                Log.d(TAG, "return to the default image");
                if (ClockUtils.isMyPhotoClock(mPackageName)) {
                    ArrayList<String> bgList = new ArrayList<String>();
                    bgList.add("Digital/My photo/myphoto_wallpaper_default.png");
                    SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().setSelectedBGList(bgList);

                    // update selected Clock Hands
                    SettingsParser.getInstance().checkChangeableClockHand();

                    Drawable createdFromPath = new BitmapDrawable(ClockUtils.getBitmapFromFile(mContext, mClockDetailSettingFragment.getDigitalClockView(), "Digital/My photo/myphoto_wallpaper_default.png"));
                    mClockDetailSettingFragment.getDigitalClockView().setBackground(createdFromPath);
                    try {
                        SettingsParser.getInstance().makeResultXML();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().isPhotoGroup()) {
                    ArrayList<String> bgList = new ArrayList<String>();
                    bgList.add(SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().getDefaultGalleryPath());
                    SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().setSelectedBGList(bgList);

                    // update selected Clock Hands
                    SettingsParser.getInstance().checkChangeableClockHand();

                    mClockDetailSettingFragment.getDynamicDigitalClockView().setSettingsClockPreviewInfo(SettingsParser.getInstance().getSettingsClockPreviewInfo());
                    try {
                        SettingsParser.getInstance().makeResultXML();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                int i = 0;
                for (; i < count; i++) {
                    if (mClockDetailSettingFragment.mScreenHistoryBGList.get(i).equalsIgnoreCase(imageName)) {
                        break;
                    }
                }

                // Reaching count means no remaining history entry equals imageName, ignoring case.
                // setClickImage(mButtonCount) gives index 0, and when no wallpapers are counted
                // that is the first remaining gallery image.
                if (i == count) {
                    int wallpaperCount = mButtonCount;
                    setClickImage(wallpaperCount);
                }
            }
        }

        mWallpaperAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the history file name at index, or an empty string when index is outside the history
     * list.
     */
    public String getGalleryImagePath(int index) {
        Log.d(TAG, "getGalleryImagePath(" + index + ")");
        String rtnPath = "";

        if ((index >= 0) && (index < mClockDetailSettingFragment.mScreenHistoryBGList.size())) {
            rtnPath = mClockDetailSettingFragment.mScreenHistoryBGList.get(index);
        }
        Log.d(TAG, "getGalleryImagePath returning - " + rtnPath);

        return rtnPath;
    }

    /**
     * Removes the image from the fragment's screen history and queues it in the delete list, then
     * marks the settings as changed so the deletion is treated as an edit.
     */
    public void addDeleteGalleryImage(String deleteImage) {

        Log.d(TAG, "addDeleteGalleryImage() - deleteFileName : " + deleteImage);

        mClockDetailSettingFragment.deleteScreenHistoryBG(deleteImage);
        mClockDetailSettingFragment.mDeleteHistoryBGList.add(deleteImage);
        setIsSettingChanged(true);
    }

    /**
     * convertGalleryPath with true gives the path stored in the result model, and with false the
     * local file the digital view shows. Photo groups redraw through the dynamic view instead, and
     * a null local path leaves the digital view unchanged.
     */
    public void updateGalleryImage(String gifImage) {
        String clockType = SettingsParser.getInstance().getSettingsClockPreviewInfo().getSelectedClockType();

        Log.d(TAG, "updateGalleryImage() - fileName : " + gifImage + ", clockType : " + clockType);

        String xmlFilePath = ClockUtils.convertGalleryPath(gifImage, clockType, true);
        Log.d(TAG, "xmlFilePath : " + xmlFilePath);

        ArrayList<String> bgList = new ArrayList<String>();
        bgList.add(xmlFilePath);
        SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().setSelectedBGList(bgList);

        // update selected Clock Hands
        SettingsParser.getInstance().checkChangeableClockHand();

        if (SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().isPhotoGroup()) {
            mClockDetailSettingFragment.getDynamicDigitalClockView().setSettingsClockPreviewInfo(SettingsParser.getInstance().getSettingsClockPreviewInfo());
        } else {
            String localFilePath = ClockUtils.convertGalleryPath(gifImage, clockType, false);
            Log.d(TAG, "localFilePath : " + localFilePath);
            if (localFilePath != null) {
                Drawable createdFromPath = new BitmapDrawable(ClockUtils.getBitmapFromFile(mContext, mClockDetailSettingFragment.getDigitalClockView(), localFilePath));
                mClockDetailSettingFragment.getDigitalClockView().setBackground(createdFromPath);
            }
        }

        try {
            SettingsParser.getInstance().makeResultXML();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resize GridView as many as each grid size
     *
     * @param baseHeight
     *            original height
     * @param itemHeight
     *            height of item
     * @param maxNumColumns
     *            column count used when the grid view auto-fits its columns
     * @param size
     *            number of items
     * @param gridView
     */
    private void resetGridViewHeight(int baseHeight, int itemHeight, int maxNumColumns, int size, GridView gridView) {
        Log.d(TAG, "resetGridViewHeight() - baseHeight : " + baseHeight + ", itemHeight : " + itemHeight + ", maxNumColumns : " + maxNumColumns + ", size : " + size);

        int itemCount = size;
        Log.d(TAG, "itemCount : " + itemCount);

        // An auto-fit grid reports AUTO_FIT rather than a real count, so maxNumColumns is used in
        // its place.
        int numColumns = gridView.getNumColumns();
        if (numColumns == GridView.AUTO_FIT) {
            numColumns = maxNumColumns;
        }
        Log.d(TAG, "numColumns : " + numColumns);

        // Rows are the item count divided by the columns, rounded up: 10 items in 4 columns give 3
        // rows, and 0 items give 0 rows, leaving only baseHeight.
        if ((itemCount % numColumns) == 0) {
            itemCount = itemCount / numColumns;
        } else {
            itemCount = (itemCount / numColumns) + 1;
        }

        int listHeight = itemHeight * itemCount;
        int totalHeight = baseHeight + listHeight;
        Log.d(TAG, "listHeight : " + listHeight + ", totalHeight : " + totalHeight);
        ViewGroup.LayoutParams lp = gridView.getLayoutParams();
        lp.height = totalHeight;
        gridView.setLayoutParams(lp);
    }

    /**
     * Selects the tapped hand's group. The edit history and the model are updated first, then the
     * photo clock types redraw through DynamicSecImage and all others through the GL renderer. The
     * grid is refreshed and the result XML written.
     */
    private final AdapterView.OnItemClickListener mClockHandItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            ArrayList<ClockHand> clockHandList = SettingsParser.getInstance().getSettingsClockPreviewInfo().getClockHandsInfo().getClockHandList();
            String selectedGroup = clockHandList.get(position).getGroup();
            Log.d(TAG, "mClockHandItemClickListener - selectedGroup : " + selectedGroup);
            mEditHistory.put(SettingsMultiAdapter.WATCHFACE_STYLIZE_HAND, selectedGroup);
            mIsSettingChanged = true;
            SettingsParser.getInstance().getSettingsClockPreviewInfo().getClockHandsInfo().setSelectedGroup(selectedGroup);

            if (SettingsParser.getInstance().getSettingsClockPreviewInfo().getSelectedClockType().equals("com.samsung.watch-face-editor-digital-photo")
                    || SettingsParser.getInstance().getSettingsClockPreviewInfo().getSelectedClockType().equals("com.samsung.watch-face-editor-digital-my-photo")) {
                DynamicSecImage.setSecImage(selectedGroup);
            } else {
                // set clock hand
                ClockPreviewGLRenderer.setClockHand();
            }
            mSettingsClockHandsAdapter.notifyDataSetChanged();

            try {
                SettingsParser.getInstance().makeResultXML();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Ignores taps when there is no dial info or the position is past the dial list. Otherwise it
     * selects the dial's group and reads back the selected dial to apply its side effects. A color
     * on the "neo" clock type is sent to the renderer, the "galileo-n1" type has its complications
     * redrawn, and static previews are refreshed.
     */
    private final AdapterView.OnItemClickListener mClockDialItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            Dials currentDialInfo = SettingsParser.getInstance().getSettingsClockPreviewInfo().getDialsInfo();

            if (currentDialInfo == null) {
                return;
            }

            ArrayList<Dial> clockDialList = currentDialInfo.getDialList();

            if (clockDialList == null || clockDialList.size() <= position) {
                Log.e(TAG, "mClockDialItemClickListener - position is wrong :" + position);
                return;
            }

            String selectedGroup = clockDialList.get(position).getGroup();
            Log.d(TAG, "mClockDialItemClickListener - selectedGroup : " + selectedGroup);
            mEditHistory.put(SettingsMultiAdapter.WATCHFACE_STYLIZE_DIAL, selectedGroup);
            mIsSettingChanged = true;
            currentDialInfo.setSelectedGroup(selectedGroup);

            Dial dial = currentDialInfo.getSelectedDial();

            if (null != dial) {
                Color currentDialColor = dial.getColor();

                if (null != currentDialColor && SettingsParser.getInstance().getSettingsClockPreviewInfo().getSelectedClockType().contains("com.samsung.watch-face-editor-neo")) {
                    Log.d(TAG, "dial clicked - NEO");

                    ClockPreviewGLRenderer.setNEOcolor(ClockUtils.inttorgb(currentDialColor.getR(), currentDialColor.getG(), currentDialColor.getB()));
                }

                if (SettingsParser.getInstance().getSettingsClockPreviewInfo().getSelectedClockType().contains("com.samsung.watchface-galileo-n1")) {
                    ClockPreviewGLRenderer.setComplicationClock(new ComplicationSet(), false, true);
                }

                // update dynamic digital clock
                SettingsClockPreviewInfo settingsClockPreviewInfo = SettingsParser.getInstance().getSettingsClockPreviewInfo();
                if (settingsClockPreviewInfo.getClockPreviewType().equals("static")) { // for static clock
                    mClockDetailSettingFragment.getDynamicDigitalClockView().setSettingsClockPreviewInfo(settingsClockPreviewInfo);
                }
            }

            mSettingsClockDialAdapter.notifyDataSetChanged();

            try {
                SettingsParser.getInstance().makeResultXML();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Only the list's visible rows are unchecked before the tapped row is checked. The style
     * number is position + 1, so tapping the third row selects style 3. The new style goes to the
     * edit history, the digital view and the result XML.
     */
    private final AdapterView.OnItemClickListener mClockFontTypeItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            int parentChildCount = parent.getChildCount();

            Log.d(TAG, "mClockFontTypeItemClickListener - parentChildCount : " + parentChildCount);
            mIsSettingChanged = true;
            for (int i = 0; i < parentChildCount; i++) {
                RadioButton rb = (RadioButton) parent.getChildAt(i).findViewById(R.id.single_select_item_radiobutton);
                rb.setChecked(false);
            }
            RadioButton rb = (RadioButton) v.findViewById(R.id.single_select_item_radiobutton);
            rb.setChecked(true);

            Font font = SettingsParser.getInstance().getSettingsClockPreviewInfo().getFontInfo();

            font.setSelectedFontStyleNum(position + 1);
            Log.d(TAG, "mClockFontTypeItemClickListener - FontStyle : " + font.getSelectedFontStyle());
            SettingsMultiAdapter.getEditHistory().put(SettingsMultiAdapter.WATCHFACE_STYLIZE_FONT_TYPE, font.getSelectedFontStyle());
            mClockDetailSettingFragment.getDigitalClockView().setFontType(font.getSelectedFontStyle());

            try {
                SettingsParser.getInstance().makeResultXML();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The tapped color goes to the digital view, and its RGB with alpha "255" is written to both
     * the current color table and the font color so the two stay the same. The edit history stores
     * the color int as a decimal string.
     */
    private final AdapterView.OnItemClickListener mClockFontColorItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            Log.d(TAG, "mClockFontColorItemClickListener()");

            mIsSettingChanged = true;

            int color = mColorAdapter.getSelectedColor(position);
            mClockDetailSettingFragment.getDigitalClockView().setColor(color);

            Log.d(TAG, "mClockFontTypeItemClickListener - FontStyle : " + color);
            mEditHistory.put(SettingsMultiAdapter.WATCHFACE_STYLIZE_FONT_COLOR, color + "");
            int[] rgb = ClockUtils.getRGB(color);
            SettingsParser.getInstance().getSettingsClockPreviewInfo().getColorTable().setCurColorTable(Integer.toString(rgb[0]), Integer.toString(rgb[1]), Integer.toString(rgb[2]), "255");
            // keep the font color in sync with the selected color
            SettingsParser.getInstance().getSettingsClockPreviewInfo().getFontInfo().getColor().setColor(Integer.toString(rgb[0]), Integer.toString(rgb[1]), Integer.toString(rgb[2]), "255");
            mColorAdapter.notifyDataSetChanged();

            try {
                SettingsParser.getInstance().makeResultXML();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The color table ID is read before and after the new color is set. Digital and static
     * previews simply get the model again. Analog previews redraw complication colors only when
     * the ID changed, and then switch to the hand group the table names, if it names one. The edit
     * history stores the color as "r g b 255".
     */
    private final AdapterView.OnItemClickListener mClockColorTableItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            Log.d(TAG, "mClockColorTableItemClickListener()");

            mIsSettingChanged = true;

            int pre_ColorId = SettingsParser.getInstance().getSettingsClockPreviewInfo().getColorTable().getSelectedColorTableId();

            int color = mColorAdapter.getSelectedColor(position);

            mClockDetailSettingFragment.getDigitalClockView().setColor(color);
            int[] rgb = ClockUtils.getRGB(color);

            mEditHistory.put(SettingsMultiAdapter.WATCHFACE_STYLIZE_COLOR, Integer.toString(rgb[0]) + " " + Integer.toString(rgb[1]) + " " + Integer.toString(rgb[2]) + " " + 255);
            Log.d(TAG, "mClockColorTableItemClickListener() - position :" + position + ", RGB Value = " + Integer.toString(rgb[0]) + " " + Integer.toString(rgb[1]) + " " + Integer.toString(rgb[2]) + " " + 255);
            SettingsParser.getInstance().getSettingsClockPreviewInfo().getColorTable().setCurColorTable(Integer.toString(rgb[0]), Integer.toString(rgb[1]), Integer.toString(rgb[2]), "255");
            int ColorId = SettingsParser.getInstance().getSettingsClockPreviewInfo().getColorTable().getSelectedColorTableId();

            SettingsClockPreviewInfo settingsClockPreviewInfo = SettingsParser.getInstance().getSettingsClockPreviewInfo();
            if (settingsClockPreviewInfo.getClockPreviewType().equals("dynamic_digital") || settingsClockPreviewInfo.getClockPreviewType().equals("static")) {
                Log.d(TAG, "clock type - dynamic_digital,static");
                mClockDetailSettingFragment.getDynamicDigitalClockView().setSettingsClockPreviewInfo(settingsClockPreviewInfo);
            } else if (settingsClockPreviewInfo.getClockPreviewType().equals("analog")) { // for analog cases
                if (pre_ColorId != ColorId) {
                    ClockPreviewGLRenderer.setComplicationColor();
                    String handsGroup = settingsClockPreviewInfo.getColorTable().getSelectedClockHands();
                    if (handsGroup != null && !handsGroup.isEmpty()) {
                        settingsClockPreviewInfo.getClockHandsInfo().setSelectedGroup(handsGroup);
                        ClockPreviewGLRenderer.setClockHand();
                    }
                }
            }

            mColorAdapter.notifyDataSetChanged();
            try {
                SettingsParser.getInstance().makeResultXML();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sets the second-hand color from the tapped cell and redraws the hands. A "sec_extra" table
     * also redraws the complications. The selected ID is read and written back unchanged.
     */
    private final AdapterView.OnItemClickListener mClockSecColorItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            Log.d(TAG, "mClockSecColorItemClickListener()");
            mIsSettingChanged = true;

            int color = mColorAdapter.getSelectedColor(position);

            mClockDetailSettingFragment.getDigitalClockView().setColor(color);
            int[] rgb = ClockUtils.getRGB(color);

            mEditHistory.put(SettingsMultiAdapter.WATCHFACE_STYLIZE_SEC_COLOR_ITEM, Integer.toString(rgb[0]) + " " + Integer.toString(rgb[1]) + " " + Integer.toString(rgb[2]) + " " + 255);

            Log.d(TAG, "mClockSecColorItemClickListener() ClockSecColorItem RGB: " + Integer.toString(rgb[0]) + " " + Integer.toString(rgb[1]) + " " + Integer.toString(rgb[2]) + " " + 255);
            SettingsParser.getInstance().getSettingsClockPreviewInfo().getColorTable().setCurColorTable(Integer.toString(rgb[0]), Integer.toString(rgb[1]), Integer.toString(rgb[2]), "255");
            int selectedSecHandColor = SettingsParser.getInstance().getSettingsClockPreviewInfo().getColorTable().getSelectedColorTableId();
            SettingsParser.getInstance().getSettingsClockPreviewInfo().getColorTable().setSelectedColorTableId(selectedSecHandColor);
            ClockPreviewGLRenderer.setClockHand();

            if ("sec_extra".equals(SettingsParser.getInstance().getSettingsClockPreviewInfo().getColorTable().getType())) {
                ClockPreviewGLRenderer.setComplicationClock(new ComplicationSet(), false, true);
            }

            mColorAdapter.notifyDataSetChanged();

            try {
                SettingsParser.getInstance().makeResultXML();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * With gallery support, the first two cells start the camera or the gallery picker unless the
     * gallery limit is reached. isClickButton blocks further starts for 2000 ms, reset by a
     * Handler on the current thread. Any other cell re-adopts the grid's adapter, which may have
     * been set to null after a picker launch, applies the image through setClickImage and marks it
     * selected.
     */
    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "onItemClick() - position : " + position);

            if (mSupportGallery && ((position == mButtonMoreImagesPos) || (position == (mButtonMoreImagesPos + 1)))) {
                if (mGalleryImage.size() >= mGalleryNum) {
                    Log.d(TAG, "Max allowed wallpaper reached");
                    String str = String.format(mClockDetailSettingFragment.getString(R.string.home_bg_max_more_image_toast2), mGalleryNum);
                    Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
                } else {
                    if(!isClickButton) {
                        if (position == mButtonMoreImagesPos) {
                            onClickCameraButton();
                        } else {
                            onClickGalleryButton();
                        }
                        isClickButton = true;
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isClickButton = false;
                            }
                        }, 2000);
                    }
                }
            } else {
                mIsSettingChanged = true;
                mWallpaperAdapter = (HMHomeBGWallpapersAdapter) parent.getAdapter();
                setClickImage(position);

                mWallpaperAdapter.setSelectedItemPosition(position);
                notifyDataSetChanged();
            }
        }
    };

    /**
     * Reads the static flag, so it reports edits made through any instance since the flag was last
     * cleared.
     */
    public boolean isSettingChanged() {
        return mIsSettingChanged;
    }

    /**
     * Lets the screen clear the flag after saving, or set it for edits made outside this adapter,
     * such as deleting a gallery image.
     */
    public void setIsSettingChanged(boolean isSettingChanged) {
        mIsSettingChanged = isSettingChanged;
    }
}
