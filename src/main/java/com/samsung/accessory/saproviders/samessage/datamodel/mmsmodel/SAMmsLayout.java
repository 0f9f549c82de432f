package com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel;

import android.content.Context;
import android.util.Log;

import com.samsung.accessory.saproviders.SAProvidersApp;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILDocument;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILElement;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILLayoutElement;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILMediaElement;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILParElement;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILRegionElement;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILRegionMediaElement;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILRootLayoutElement;
import com.samsung.accessory.saproviders.samessage.event.SAMmsEvent;

import java.util.ArrayList;

import org.w3c.dom.NodeList;

public class SAMmsLayout {

    private static final String TAG = "GM/SAMmsLayout";

    /**
     *  Unique layout model defined in the MMS object.
     */
    private LayoutModel mLayout;


    public SAMmsLayout(SMILDocument document) {
        SMILLayoutElement sle = document.getLayout();
        SMILRootLayoutElement srle = sle.getRootLayout();
        // Called only for its side effect: when the root layout has zero width or height, the
        // document's root layout is given the manager's default size before any region is read.
        createRegionModel(srle);
        ArrayList<RegionModel> regions = new ArrayList<RegionModel>();
        makeRegionModelList(sle, regions);
        mLayout = new LayoutModel(regions,document);
    }

    /**
     * Create a RegionModel for every region element of the layout.
     *
     * @param sle The SMIL layout element.
     * @param regions The list the created region models are added to.
     * @return the sum of the heights of all regions.
     */
    private static int makeRegionModelList(SMILLayoutElement sle,
            ArrayList<RegionModel> regions) {
        NodeList nlRegions = sle.getRegions();
        int regionsNum = nlRegions.getLength();
        int sumOfRegionHeight = 0;
        // Regions are added in document order, and LayoutModel relies on that order when later
        // regions override earlier tops.
        for (int i = 0; i < regionsNum; i++) {
            SMILRegionElement sre = (SMILRegionElement) nlRegions.item(i);
            RegionModel r = new RegionModel(sre.getId(), sre.getFit(), sre.getLeft(),
                    sre.getTop(), sre.getWidth(), sre.getHeight(), sre.getBackgroundColor());
            sumOfRegionHeight += sre.getHeight();
            regions.add(r);
        }
        return sumOfRegionHeight;
    }

    /**
     * Get the layout type of this layout model.
     *
     * @return one of the following values:
     *     {@link LayoutModel#LAYOUT_BOTTOM_TEXT},
     *     {@link LayoutModel#LAYOUT_TOP_TEXT}
     */
    public int getLayoutType() {
        // Falls back to the bottom-text default when no layout model is set.
        return (mLayout != null) ? mLayout.getLayoutType() : LayoutModel.DEFAULT_LAYOUT_TYPE;
    }

    /**
     * Create a RegionModel from a root-layout element.
     *
     * @param srle The root-layout element.
     * @return a visual presentation of a root-layout element.
     */
    private static RegionModel createRegionModel(SMILRootLayoutElement srle) {
        int w = srle.getWidth();
        int h = srle.getHeight();

        // If either dimension is zero, both are replaced, so a nonzero width or height from the
        // document is discarded too.
        if((w == 0) || (h == 0)) { // in case of no parameters available
            w = LayoutManager.getInstance().getLayoutParameters().getWidth();
            h = LayoutManager.getInstance().getLayoutParameters().getHeight();
            srle.setWidth(w);
            srle.setHeight(h);
        }
        // The root region has a null id and the default fit "meet", placed at the origin.
        RegionModel rootLayout = new RegionModel(null, 0, 0, w, h);
        return rootLayout;
    }

    /**
     * Presentation layout parameters which do not depend on the
     * presented message. This data structure is shared by
     * all the Layout instances.
     */
    public static interface LayoutParameters {
        int HVGA_LANDSCAPE = 10;
        int HVGA_PORTRAIT = 11;

        /**
         * @return The width of the presentation.
         */
        int getWidth();

        /**
         * @return The height of the presentation.
         */
        int getHeight();

        /**
         * @return The default height of the image region.
         */
        int getImageHeight();

        /**
         * @return The default height of the text region.
         */
        int getTextHeight();
    }

    public static class HVGALayoutParameters implements LayoutParameters {

        private int mType = -1;
        // HVGA (mMaxWidth x mMaxHeight)
        private static int mMaxWidth;
        private static int mMaxHeight;
        private static int mImageHeightLandscape;
        private static int mTextHeightLandscape;
        private static int mImageHeightPortrait;
        private static int mTextHeightPortrait;

        public HVGALayoutParameters(Context context, int type) {
            // Only the two HVGA types are accepted; any other value throws before any shared size
            // is touched.
            if ((type != HVGA_LANDSCAPE) && (type != HVGA_PORTRAIT)) {
                throw new IllegalArgumentException("Bad layout type detected: " + type);
            }
            mType = type;
            float scale = context.getResources().getDisplayMetrics().density;

            // Converts dp to pixels, rounding to nearest. For example, 411dp at density 2.625
            // gives 1078.875 + 0.5, which truncates to 1079.
            mMaxWidth = (int)(context.getResources().getConfiguration().screenWidthDp * scale + 0.5f);
            mMaxHeight = (int)(context.getResources().getConfiguration().screenHeightDp * scale + 0.5f);

            // Truncation can leave the two parts one pixel short of the whole. For example, 1079
            // gives 971 and 107.
            mImageHeightLandscape = (int) (mMaxHeight * 0.9f);
            mTextHeightLandscape = (int) (mMaxHeight * 0.1f);
            // In each orientation the image and text heights are 90% and 10% of the value
            // getHeight() returns, which is the screen width in portrait.
            mImageHeightPortrait = (int) (mMaxWidth * 0.9f);
            mTextHeightPortrait = (int) (mMaxWidth * 0.1f);
        }

        /**
         * For HVGA_PORTRAIT the reported width is the screen height and the reported height is the
         * screen width.
         */
        public int getWidth() {
            return (mType == HVGA_LANDSCAPE) ? mMaxWidth : mMaxHeight;
        }

        public int getHeight() {
            return (mType == HVGA_LANDSCAPE) ? mMaxHeight : mMaxWidth;
        }

        public int getImageHeight() {
            return (mType == HVGA_LANDSCAPE) ? mImageHeightLandscape : mImageHeightPortrait;
        }

        public int getTextHeight() {
            return (mType == HVGA_LANDSCAPE) ? mTextHeightLandscape : mTextHeightPortrait;
        }
    }
    /**
     * A manager for the layout parameters.
     */
    public static class LayoutManager {
        // The unique instance of the manager.
        private static LayoutManager sInstance;

        private final Context mContext;
        private LayoutParameters mLayoutParams;

        private LayoutManager(Context context) {
            mContext = context;
            initLayoutParameters();
        }

        private void initLayoutParameters() {
           // The manager always uses portrait parameters. They are computed once, so later
           // configuration changes are not reflected.
           mLayoutParams = getLayoutParameters(LayoutParameters.HVGA_PORTRAIT);
        }

        private LayoutParameters getLayoutParameters(final int displayType) {
            LayoutParameters parameters;

            switch (displayType) {
                case LayoutParameters.HVGA_LANDSCAPE:
                    parameters = new HVGALayoutParameters(mContext,
                            LayoutParameters.HVGA_LANDSCAPE);
                    break;

                case LayoutParameters.HVGA_PORTRAIT:
                    parameters = new HVGALayoutParameters(mContext,
                            LayoutParameters.HVGA_PORTRAIT);
                    break;

                default:
                    throw new IllegalArgumentException("Unsupported display type: " + displayType);
            }

            return parameters;
        }

        /**
         * Created lazily with the application context on first use. Every caller after that shares
         * the same parameters.
         */
        public static LayoutManager getInstance() {
            if (sInstance == null) {
                sInstance = new LayoutManager(SAProvidersApp.getApplication());
            }
            return sInstance;
        }

        public LayoutParameters getLayoutParameters() {
            return mLayoutParams;
        }
    }
    /**
     * Visual presentation of a SMIL region element.
     * NOTE: a region may be viewed by a user as several different
     * '<region>' elements, which in reality is the same region but in
     * different presentation timelines. These regions will be
     * represented by a single RegionModel.
     */
    public static class RegionModel {

        private static final String DEFAULT_FIT = "meet";
        // Region properties below
        private final String mRegionId;
        private int mTop;

        /**
         * Construct a RegionModel object.
         *
         * @param regionId The region ID.
         * @param left x-coordinate of the top-left corner of the region.
         * @param top y-coordinate of the top-left corner of the region.
         * @param width width of the region.
         * @param height height of the region.
         */
        public RegionModel(String regionId, int left, int top,
                int width, int height) {
            this(regionId, DEFAULT_FIT, left, top, width, height);
        }

        /**
         * Construct a RegionModel object.
         *
         * @param regionId The region ID.
         * @param fit The region fit.
         * @param left x-coordinate of the top-left corner of the region.
         * @param top y-coordinate of the top-left corner of the region.
         * @param width width of the region.
         * @param height height of the region.
         */
        public RegionModel(String regionId, String fit, int left, int top,
                int width, int height) {
            this(regionId, fit, left, top, width, height, null);
        }

        public RegionModel(String regionId, String fit, int left, int top,
                int width, int height, String bgColor) {
            mRegionId = regionId;
            mTop = top;
        }

        /**
         * Get the region ID.
         *
         * @return the region ID in this region.
         */
        public String getRegionId() {
            return mRegionId;
        }

        public int getTop() {
            return mTop;
        }

    }


    public static class LayoutModel {
        private static final boolean LOCAL_LOGV = false;
        /**
         * The default layout type.
         */
        public static final int DEFAULT_LAYOUT_TYPE = LayoutModel.LAYOUT_BOTTOM_TEXT;
        /**
         * The id of the Image region as defined in the layout.
         */
        public static final String IMAGE_REGION_ID = "Image";
        /**
         * The id of the Text region as defined in the layout.
         */
        public static final String TEXT_REGION_ID = "Text";

        /**
         * Layout type for the case that the text region is at the bottom
         * of the slide, under the image.
         */
        public static final int LAYOUT_BOTTOM_TEXT = 0;
        /**
         * Layout type for the case that the text region is at the top of
         * the slide, above the image.
         */
        public static final int LAYOUT_TOP_TEXT = 1;

        // the layout type of this instance
        private int mLayoutType = DEFAULT_LAYOUT_TYPE;
        // Standard regions.
        private RegionModel mImageRegion;
        private RegionModel mTextRegion;
        // Non standard regions.
        private ArrayList<RegionModel> mNonStdRegions = new ArrayList<RegionModel>();

        /**
         * Construct a LayoutModel object.
         *
         * @param regions Regions of the layout.
         * @param document The presentation SMILDocument.
         */
        public LayoutModel(ArrayList<RegionModel> regions,SMILDocument document) {
            // A missing Text or Image region leaves its top at 0. For example, an image region at
            // top 100 with no text region yields the top-text layout.
            int textRegionTop = 0,imageRegionTop = 0;
            // Media elements of the first slide decide which non-standard region holds text or image
            SMILElement docBody = document.getBody();
            NodeList slideNodes = docBody.getChildNodes();
            SMILParElement par = null;
            // Only the body's first child is examined, and only if it is a par. An empty body or
            // any other first child leaves mediaNum at 0, so non-standard regions cannot change
            // either top.
            if(slideNodes.item(0) instanceof SMILParElement){
                par = (SMILParElement)slideNodes.item(0);
            }
            NodeList mediaNodes = null;
            int mediaNum = 0;
            if(par != null){
                mediaNodes = par.getChildNodes();
                mediaNum = mediaNodes.getLength();
            }

            for(RegionModel r : regions){
                String rId = r.getRegionId();
                // If several regions share a standard id, the last one in the list becomes the
                // image or text region.
                if(rId.equals(IMAGE_REGION_ID)){
                    mImageRegion = r;
                    imageRegionTop = mImageRegion.getTop();
                }else if(rId.equals(TEXT_REGION_ID)){
                    mTextRegion = r;
                    textRegionTop = mTextRegion.getTop();
                }else{
                    mNonStdRegions.add(r);
                    // A non-standard region that holds the first slide's text or img takes over
                    // that top. Because regions are visited in document order, the last matching
                    // region wins, even over the standard region.
                    for(int j = 0; j < mediaNum; j++){
                        SMILMediaElement sme = SAMmsEvent.getSmilMediaElement(mediaNodes.item(j));
                        if (sme != null) {
                          String tag = sme.getTagName();
                          if(tag.equals("text") || tag.equals("img")){

                              // Relies on text and img media elements implementing
                              // SMILRegionMediaElement. The cast happens only after the tag check.
                              SMILRegionMediaElement srme = (SMILRegionMediaElement)sme;
                              if(srme != null){
                                  SMILRegionElement sre = srme.getRegion();
                                  if(sre == null){
                                      Log.v("GM/SAMmsLayout","sre is null !!!!!!!!!!");
                                  }else{
                                      if(rId.equals(sre.getId())){
                                          if(tag.equals("text")){
                                            textRegionTop = r.getTop();
                                        }else if(tag.equals("img")){
                                            imageRegionTop = r.getTop();
                                        }
                                      }
                                  }
                              }
                          }
                        }
                      }

                }
            }
            // Strictly less, so equal tops, or no Text or Image region at all (both tops 0), keep
            // the default bottom-text layout. For example, text top 0 and image top 50 give
            // LAYOUT_TOP_TEXT.
            if (textRegionTop < imageRegionTop) {
                mLayoutType = LAYOUT_TOP_TEXT;
            }
        }

        /**
         * Get the layout type of this layout model.
         *
         * @return one of the following values:
         *     {@link #LAYOUT_BOTTOM_TEXT},
         *     {@link #LAYOUT_TOP_TEXT}
         */
        public int getLayoutType() {
            return mLayoutType;
        }
    }
}
