/*
 * Builds a static preview of an image-based digital watch face inside a FrameLayout, showing a
 * fixed sample time with tinted digits and up to four complications. The constructor inflates the
 * layout and caches every child view; setSettingsClockPreviewInfo then drives the rest in order:
 * bar images, the digit and mark cache, colons, complications, tint and finally the time. The draw
 * helpers share the cached drawables and mSettingsClockPreviewInfo, clear their views first, and
 * stop early while no preview info is set. The digit cache must be loaded before any time is
 * drawn, because the helpers index mNumberImgBitmaps directly by digit value.
 */
package com.samsung.android.gearoplugin.activity.clocks;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.wearablesettings.SettingsClockPreviewInfo;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.Color;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.Complication;
import com.samsung.android.gearoplugin.util.Log;

import java.util.Calendar;
import java.util.Locale;

/**
 * Every digit, colon, AM/PM mark, bar and complication here is an ImageView whose drawable is
 * loaded from a file path taken from the preview info; nothing is drawn as text.
 */
public class U3ClockView extends FrameLayout {
	
	  private static final String TAG = U3ClockView.class.getSimpleName();

	  /**
	   * inflate with attachToRoot true returns the root, so this field is this view itself and the
	   * lookups below search its inflated children.
	   */
	  View mU3ClockView;
	 
	  private String mPreviewType;
	  
	  /**
	   * The "1" layouts hold the single-slot row used when only one complication of a row is set,
	   * and the "2" layouts hold the two-slot row; setComplications shows exactly one layout of
	   * each pair.
	   */
	  LinearLayout mTop1CompliLayout, mBottom1CompliLayout, mTop2CompliLayout, mBottom2CompliLayout;
	  /**
	   * Per-slot views for the two-slot rows: slots 1 and 2 belong to the top row, slots 3 and 4
	   * to the bottom row.
	   */
	  ImageView mCompli1Txt, mCompli1Img, mCompli2Txt, mCompli2Img, mCompli3Txt, mCompli3Img, mCompli4Txt, mCompli4Img;
	  /**
	   * Views of the single-slot rows, filled from whichever one complication of that row is set.
	   */
	  ImageView mCompliTopImg, mCompliTopTxt, mCompliBottomImg, mCompliBottomTxt;
	  /**
	   * Half bars go with each slot of a two-slot row and the full bars with the single-slot rows;
	   * all six are loaded in setSettingsClockPreviewInfo.
	   */
	  ImageView mBarImg1, mBarImg2, mBarImg3, mBarImg4, mBarImage1_2, mBarImage3_4;
	  
	  LinearLayout timeLayout;
	  /**
	   * mAmPmKor is the mark shown for ko and zh locales (and ja in drawTime_ampm), mAmPmEng for
	   * every other language.
	   */
	  ImageView mAmPmKor, mHrDigit1, mHrDigit2, mMinDigit1, mMinDigit2, mSecDigit1, mSecDigit2, mColon1, mColon2, mAmPmEng;
	  
	  Context mContext;
	  Paint mPaint;
	    
	  /**
	   * Entry i holds the image for digit i. Entries are loaded once: setNumberImageBitmap skips
	   * any non-null entry, so a later preview info reuses the drawables already cached here and
	   * in the colon and AM/PM fields.
	   */
	  BitmapDrawable[] mNumberImgBitmaps;
	  SettingsClockPreviewInfo mSettingsClockPreviewInfo;
	  
	  BitmapDrawable mAmImgBitmap;
	  BitmapDrawable mPmImgBitmap;
	  BitmapDrawable mColon;
	  private boolean mIscaptureReq = false;
	  
	  /**
	   * Only builds the view tree; no image is loaded until setSettingsClockPreviewInfo supplies
	   * file paths.
	   */
	  public U3ClockView(Context context, String previewType) {
      super(context);
      
      mPreviewType = previewType;
      
      Log.i(TAG, "U3ClockView constructor starts...");
      
      mContext = context;
      
      FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT);
      
      setLayoutParams(lp);
      
      // attachToRoot true adds the inflated layout as a child of this FrameLayout instead of
      // returning a detached tree.
      mU3ClockView = LayoutInflater.from(mContext).inflate(R.layout.activity_dynamic_u3_digital_clock, this, true);
      
      mTop1CompliLayout = (LinearLayout)mU3ClockView.findViewById(R.id.top_complication_layout);
      mBottom1CompliLayout  = (LinearLayout)mU3ClockView.findViewById(R.id.bottom_complication_layout);
      mTop2CompliLayout  = (LinearLayout)mU3ClockView.findViewById(R.id.upper_layout);
      mBottom2CompliLayout  = (LinearLayout)mU3ClockView.findViewById(R.id.lower_layout);
      
      
      mCompli1Txt = (ImageView)mU3ClockView.findViewById(R.id.first_compli_txt);
      mCompli1Img = (ImageView)mU3ClockView.findViewById(R.id.first_compli_img);
      mCompli2Txt = (ImageView)mU3ClockView.findViewById(R.id.second_compli_txt);
      mCompli2Img = (ImageView)mU3ClockView.findViewById(R.id.second_compli_img);
      mCompli3Txt = (ImageView)mU3ClockView.findViewById(R.id.third_compli_txt);
      mCompli3Img = (ImageView)mU3ClockView.findViewById(R.id.third_compli_img);
      mCompli4Txt = (ImageView)mU3ClockView.findViewById(R.id.fourth_compli_txt);
      mCompli4Img = (ImageView)mU3ClockView.findViewById(R.id.fourth_compli_img);
      
      mCompliTopImg = (ImageView)mU3ClockView.findViewById(R.id.top_compli_img);
      mCompliTopTxt = (ImageView)mU3ClockView.findViewById(R.id.top_compli_txt);
      mCompliBottomImg = (ImageView)mU3ClockView.findViewById(R.id.bottom_compli_img);
      mCompliBottomTxt = (ImageView)mU3ClockView.findViewById(R.id.bottom_compli_txt);
      
      mBarImg1 = (ImageView)mU3ClockView.findViewById(R.id.first_compli_bar);
      mBarImg2 = (ImageView)mU3ClockView.findViewById(R.id.second_compli_bar);
      mBarImg3 = (ImageView)mU3ClockView.findViewById(R.id.third_compli_bar);
      mBarImg4 = (ImageView)mU3ClockView.findViewById(R.id.fourth_compli_bar);
      mBarImage1_2 = (ImageView)mU3ClockView.findViewById(R.id.top_compli_bar);
      mBarImage3_4 = (ImageView)mU3ClockView.findViewById(R.id.bottom_compli_bar);
      
      timeLayout = (LinearLayout)mU3ClockView.findViewById(R.id.digital_time_layout);
      mAmPmKor = (ImageView)mU3ClockView.findViewById(R.id.am_pm_kor);
      mHrDigit1 = (ImageView)mU3ClockView.findViewById(R.id.hr_digit1);
      mHrDigit2 = (ImageView)mU3ClockView.findViewById(R.id.hr_digit2);
      mMinDigit1 = (ImageView)mU3ClockView.findViewById(R.id.min_digit1);
      mMinDigit2 = (ImageView)mU3ClockView.findViewById(R.id.min_digit2);
      mSecDigit1 = (ImageView)mU3ClockView.findViewById(R.id.sec_digit1);
      mSecDigit2 = (ImageView)mU3ClockView.findViewById(R.id.sec_digit2);
      mColon1 = (ImageView)mU3ClockView.findViewById(R.id.hr_min_colon);
      mColon2 = (ImageView)mU3ClockView.findViewById(R.id.min_sec_colon);
      mAmPmEng = (ImageView)mU3ClockView.findViewById(R.id.am_pm_eng);
      
      
      // This view has no drawing of its own, since all content comes from child ImageViews, so its
      // onDraw pass is skipped.
      setWillNotDraw(true);

      mPaint = new Paint();
      
      // Ten slots, one per decimal digit 0 to 9.
      mNumberImgBitmaps = new BitmapDrawable[10];

      // Passing false hides both AM/PM marks and shows the first hour digit, giving a neutral
      // starting state before any time is drawn.
      isAmPmTime(false);
      
	}
	  
	/**
	 * A null argument is stored but triggers nothing else, so the views keep whatever images they
	 * already had. The call order matters: setNumberImageBitmap must run before the colons are
	 * assigned, because mColon is only loaded there.
	 */
	public void setSettingsClockPreviewInfo(SettingsClockPreviewInfo mSettingsClockPreviewInfo){
	  
      Log.i(TAG, "setSettingsClockPreviewInfo");
      this.mSettingsClockPreviewInfo = mSettingsClockPreviewInfo;
      
      if(this.mSettingsClockPreviewInfo!=null){
      
    	  // The "full" bar image goes to the single-slot rows and the "half" image to each of the
    	  // four two-slot positions.
    	  String fullBarImage = this.mSettingsClockPreviewInfo.getComplicationImages().getComplicationBar().getImageFile("full");
    	  this.mBarImage1_2.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, fullBarImage));
    	  this.mBarImage3_4.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, fullBarImage));
    	  
    	  String halfBarImage = this.mSettingsClockPreviewInfo.getComplicationImages().getComplicationBar().getImageFile("half");
    	  this.mBarImg1.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, halfBarImage));
    	  this.mBarImg2.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, halfBarImage));
    	  this.mBarImg3.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, halfBarImage));;
    	  this.mBarImg4.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, halfBarImage));;
    	  
    	  setNumberImageBitmap();
    	   
    	  mColon1.setImageDrawable(mColon);
    	  mColon2.setImageDrawable(mColon);
    	  
    	  setComplications();
    	  
    	  setColor();
    	  drawTime();
    	  
      }
	}
	
	/**
	 * Tints the time views with the current color table entry. Each channel string that is null
	 * stays 0, so a missing A gives a color with alpha 0. For example, R "255", G "0", B "0", A
	 * "255" yields 0xFFFF0000. A non-numeric string makes Integer.parseInt throw
	 * NumberFormatException, which is not caught here.
	 */
	public void setColor(){
		
		Log.d(TAG, "setColor()");
		
		if(this.mSettingsClockPreviewInfo!=null){
			
			Log.d(TAG, "mSettingsClockPreviewInfo != null");
			
		if(this.mSettingsClockPreviewInfo.getColorTable()!=null){
			
		String colorType = this.mSettingsClockPreviewInfo.getColorTable().getType();
		
		Log.d(TAG, "colorType: " + colorType);
		
		Color curColor = this.mSettingsClockPreviewInfo.getColorTable().getCurColorTable();
		
		if(curColor!=null){
			Log.d(TAG, "getCurColorTable() != null");
			
			int R = 0;
			int G = 0;
			int B = 0;
			int A=0;
			
			String R_str = curColor.getR();
			String G_str = curColor.getG();
			String B_str = curColor.getB();
			String A_str = curColor.getA();
			
			if(R_str!=null)
				R = Integer.parseInt(R_str);
			
			if(G_str!=null)
			G = Integer.parseInt(G_str);
			
			if(B_str!=null)
			B = Integer.parseInt(B_str);
			
			if(A_str!=null)
			A = Integer.parseInt(A_str);
			
			int colorIdentifier = android.graphics.Color.argb(A, R, G, B);
			
			mHrDigit1.setColorFilter(colorIdentifier);
			mHrDigit2.setColorFilter(colorIdentifier);
			mMinDigit1.setColorFilter(colorIdentifier);
			mMinDigit2.setColorFilter(colorIdentifier);
			mSecDigit1.setColorFilter(colorIdentifier);
			mSecDigit2.setColorFilter(colorIdentifier);
			mColon1.setColorFilter(colorIdentifier);
			mColon2.setColorFilter(colorIdentifier);
			
			mAmPmEng.setColorFilter(colorIdentifier);
			mAmPmKor.setColorFilter(colorIdentifier);
			
			// Only the "time_com" type also tints the complication icons; complication text images
			// and bars are left untinted for every type.
			if("time_com".equals(colorType)){
				
				mCompli1Img.setColorFilter(colorIdentifier);;
				mCompli2Img.setColorFilter(colorIdentifier);;
				mCompli3Img.setColorFilter(colorIdentifier);;
				mCompli4Img.setColorFilter(colorIdentifier);;
				mCompliTopImg.setColorFilter(colorIdentifier);;
				mCompliBottomImg.setColorFilter(colorIdentifier);;
			}
			
		}
		}
		}
	}
	
	/**
	 * Reads mSettingsClockPreviewInfo without a null check, so it relies on the caller's check in
	 * setSettingsClockPreviewInfo. A slot counts as empty when its id is null or "none". Each row
	 * then takes one of four cases: left only, right only, both, or neither. For example, lt set
	 * and rt "none" shows the single top layout with lt's images.
	 */
	public void setComplications(){
		Log.d(TAG, "setComplications()");
		String compli1TxtImage = null;
		String compli1Img = null;
		String compli2TxtImage = null;
		String compli2Img = null;
		String compli3TxtImage = null;
		String compli3Img = null;
		String compli4TxtImage = null;
		String compli4Img = null;
		
		// The keys "lt", "rt", "lb" and "rb" select the top-left, top-right, bottom-left and
		// bottom-right complications.
		Complication topLeftCom = this.mSettingsClockPreviewInfo.getCurrentComplication("lt");
		Complication topRightCom = this.mSettingsClockPreviewInfo.getCurrentComplication("rt");
		Complication bottomLeftCom = this.mSettingsClockPreviewInfo.getCurrentComplication("lb");
		Complication bottomRightCom = this.mSettingsClockPreviewInfo.getCurrentComplication("rb");
		
		
		String complication1 = null;
		String complication2 = null;
		String complication3 = null;
		String complication4 = null;
		if(topLeftCom!=null)
			complication1 = topLeftCom.getID();
		if(topRightCom!=null)
		 complication2 = topRightCom.getID();
		if(bottomLeftCom!=null)
		 complication3 = bottomLeftCom.getID();
		if(bottomRightCom!=null)
		complication4 = bottomRightCom.getID();
	 // update complications.
	       //only top left
	        if((complication1 != null && !complication1.equals("none")) && (complication2 == null || complication2.equals("none"))){
	        	mTop1CompliLayout.setVisibility(View.VISIBLE);
	        	mTop2CompliLayout .setVisibility(View.GONE);
	        	//update compli1
		        	compli1TxtImage = mSettingsClockPreviewInfo.getComplicationImages().getExtractComplicationImage(complication1,"1");
		        
		        // Whenever a lookup returns null, the view keeps the drawable it had before, not a
		        // blank one.
		        if(compli1TxtImage!=null)
		        	mCompliTopTxt.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, getComplicationImageFilePath(compli1TxtImage)));
		        // Single-slot icons go through getCompliImageFileName, which applies the
		        // date-specific name; the two-slot branches call getComplicationImage directly, so
		        // they use the unmodified name.
		        compli1Img = getCompliImageFileName(complication1);
		        if(compli1Img!=null)
		        	mCompliTopImg.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, getComplicationImageFilePath(compli1Img)));
	
	        //only top right
	        }else if((complication2 != null && !complication2.equals("none")) && (complication1 == null || complication1.equals("none"))){
	        	mTop1CompliLayout.setVisibility(View.VISIBLE);
	        	mTop2CompliLayout .setVisibility(View.GONE);
	        	//update compli2
	        	compli2TxtImage = mSettingsClockPreviewInfo.getComplicationImages().getExtractComplicationImage(complication2,"1");
	    	        if(compli2TxtImage!=null)
	    	        	mCompliTopTxt.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, getComplicationImageFilePath(compli2TxtImage)));
	    	        compli2Img = getCompliImageFileName(complication2);
	    	        if(compli2Img!=null)
	    	        	mCompliTopImg.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, getComplicationImageFilePath(compli2Img)));
	        }else if(complication1 != null && !complication1.equals("none") && complication2 != null && !complication2.equals("none")){
	        	mTop1CompliLayout.setVisibility(View.GONE);
	        	mTop2CompliLayout .setVisibility(View.VISIBLE);
	        	//update compli1,compli2
	        	compli1TxtImage = mSettingsClockPreviewInfo.getComplicationImages().getExtractComplicationImage(complication1,"1");
	        	
        	      	if(compli1TxtImage!=null)
	        	mCompli1Txt.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, getComplicationImageFilePath(compli1TxtImage)));
	        compli1Img = mSettingsClockPreviewInfo.getComplicationImages().getComplicationImage(complication1,"1");
	        if(compli1Img!=null)
	        	mCompli1Img.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, getComplicationImageFilePath(compli1Img)));
	
	        	compli2TxtImage = mSettingsClockPreviewInfo.getComplicationImages().getExtractComplicationImage(complication2,"1");
	        if(compli2TxtImage!=null)
	        	mCompli2Txt.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, getComplicationImageFilePath(compli2TxtImage)));
	        compli2Img = mSettingsClockPreviewInfo.getComplicationImages().getComplicationImage(complication2,"1");
	        if(compli2Img!=null)
	        	mCompli2Img.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, getComplicationImageFilePath(compli2Img)));        
	        }else{
	        	//no top complication
	        	mTop1CompliLayout.setVisibility(View.VISIBLE);
	        	mTop2CompliLayout .setVisibility(View.GONE);
	        	mCompliTopTxt.setImageDrawable(null);
	        	mCompliTopImg.setImageDrawable(null);
	        } 
	        
	        //only bottom left
	        if((complication3 != null && !complication3.equals("none")) && (complication4 == null || complication4.equals("none"))) {
	        	mBottom1CompliLayout.setVisibility(View.VISIBLE);
	        	mBottom2CompliLayout.setVisibility(View.GONE);
	        	//update compli3
		        compli3TxtImage = mSettingsClockPreviewInfo.getComplicationImages().getExtractComplicationImage(complication3,"1");
		        if(compli3TxtImage!=null)
		            mCompliBottomTxt.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, getComplicationImageFilePath(compli3TxtImage)));
		        compli3Img = getCompliImageFileName(complication3);
		        if(compli3Img!=null)
		        	mCompliBottomImg.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, getComplicationImageFilePath(compli3Img)));
	        }else if((complication4 != null && !complication4.equals("none")) && (complication3 == null || complication3.equals("none"))){
	        	mBottom1CompliLayout.setVisibility(View.VISIBLE);
	        	mBottom2CompliLayout.setVisibility(View.GONE);
	        	//update compli4
	        	compli4TxtImage = mSettingsClockPreviewInfo.getComplicationImages().getExtractComplicationImage(complication4,"1");
		        if(compli4TxtImage!=null)
		            mCompliBottomTxt.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, getComplicationImageFilePath(compli4TxtImage)));
		        compli4Img = getCompliImageFileName(complication4);
		        if(compli4Img!=null)
		        	mCompliBottomImg.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, getComplicationImageFilePath(compli4Img)));
	        }else if(complication3 != null && !complication3.equals("none") && complication4 != null && !complication4.equals("none")){
	        	mBottom1CompliLayout.setVisibility(View.GONE);
	        	mBottom2CompliLayout.setVisibility(View.VISIBLE);
	        	//update compli3,compli4
	        	compli3TxtImage = mSettingsClockPreviewInfo.getComplicationImages().getExtractComplicationImage(complication3,"1");
		        if(compli3TxtImage!=null)
		        	mCompli3Txt.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, getComplicationImageFilePath(compli3TxtImage)));
		        compli3Img = mSettingsClockPreviewInfo.getComplicationImages().getComplicationImage(complication3,"1");
		        if(compli3Img!=null)
		        	mCompli3Img.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, getComplicationImageFilePath(compli3Img)));        
		       
		        compli4TxtImage = mSettingsClockPreviewInfo.getComplicationImages().getExtractComplicationImage(complication4,"1");
		        if(compli4TxtImage!=null)
		        	mCompli4Txt.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, getComplicationImageFilePath(compli4TxtImage)));
		        compli4Img = mSettingsClockPreviewInfo.getComplicationImages().getComplicationImage(complication4,"1");
		        if(compli4Img!=null)
		        	mCompli4Img.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, getComplicationImageFilePath(compli4Img)));
	        }else{
	        	//no bottom complication
	        	mBottom1CompliLayout.setVisibility(View.VISIBLE);
	        	mBottom2CompliLayout.setVisibility(View.GONE);
	        	mCompliBottomTxt.setImageDrawable(null);
	        	mCompliBottomImg.setImageDrawable(null);
	        }
	  }
	/**
	 * Picks the file variant of a complication image. It strips the extension and probes the clock
	 * resource folder for that name plus "_24h.png". If the probe file exists, the path comes from
	 * get24HourImageFilePath; otherwise it comes from getCountryImageFilepath. If removeExtension
	 * returns null, the input is returned unchanged. For example, a base name "icon" probes
	 * "<folder>icon_24h.png".
	 */
	private String getComplicationImageFilePath(String filePath) {
		String newfilePath;
		String _24hImagePath;
		String removeExtensionPath = null;
		String extenForAmPm = "_24h.png";
		
		removeExtensionPath  = ClockUtils.removeExtension(filePath);
		
		if (removeExtensionPath == null ) {
			Log.e(TAG, "removeExtension() is failed");
		}else {
			_24hImagePath = removeExtensionPath + extenForAmPm;
		
			
			if (ClockUtils.isExistedFile(ClockUtils.getClockRscFolderFullPath(mContext)+_24hImagePath)) {
				newfilePath = ClockUtils.get24HourImageFilePath(mContext, filePath);
				
			 } else {
				 newfilePath = ClockUtils.getCountryImageFilepath(mContext, filePath);
			}
			
			Log.d(TAG, "getComplicationImageFilePath - newFilePath: "+newfilePath);
			filePath = newfilePath;
		}

		return filePath;
	}
	/**
	 * For the id "u3_date" with a found image, it replaces the extension with "_3.png"; a base
	 * name "date" becomes "date_3.png". Other ids and null lookups pass through unchanged.
	 */
	public String getCompliImageFileName(String complicationId){
		String complicationImg = null;
		Log.d(TAG, "getCompliImageFileName - complicationId: "+complicationId);
		complicationImg = mSettingsClockPreviewInfo.getComplicationImages().getComplicationImage(complicationId,"1");
		Log.d(TAG, "getCompliImageFileName - complicationImg: "+complicationImg);
		if(complicationId!=null&&complicationId.equals("u3_date")&&complicationImg!=null){
			complicationImg = ClockUtils.removeExtension(complicationImg)+"_3.png";
			Log.d(TAG, "Date complicationImg :"+complicationImg);
		}
		return complicationImg;
	}
	/**
	 * Requires mSettingsClockPreviewInfo to be non-null. Digit i is looked up with the string key
	 * ""+i, so the keys run from "0" to "9".
	 */
	public void setNumberImageBitmap(){
		for(int i=0;i<this.mNumberImgBitmaps.length;i++){
			if(this.mNumberImgBitmaps[i] ==null){
			this.mNumberImgBitmaps[i] =  ClockUtils.getDrawableFromFile(mContext, this.mSettingsClockPreviewInfo.getDigitalClockPreviewInfo().getNumberImage(""+i,"1"));
			}
		}
		if(this.mColon==null)
		this.mColon = ClockUtils.getDrawableFromFile(mContext, this.mSettingsClockPreviewInfo.getDigitalClockPreviewInfo().getTimeMark().getImageFile("1"));
		if(this.mAmImgBitmap ==null){
			// The AM and PM image names pass through getCountryImageFilepath, so the
			// locale-specific file path is used before loading.
			this.mAmImgBitmap =  ClockUtils.getDrawableFromFile(mContext, ClockUtils.getCountryImageFilepath(mContext,this.mSettingsClockPreviewInfo.getDigitalClockPreviewInfo().getTimeNotation().getFileImageName(mContext, "AM")));
		}
		if(this.mPmImgBitmap ==null){
			this.mPmImgBitmap =  ClockUtils.getDrawableFromFile(mContext, ClockUtils.getCountryImageFilepath(mContext,this.mSettingsClockPreviewInfo.getDigitalClockPreviewInfo().getTimeNotation().getFileImageName(mContext, "PM")));
		}
	}

	/**
	 * A mark becomes visible only when val is true and the device uses 12-hour format; ko or zh
	 * picks mAmPmKor. In every branch the first hour digit stays visible.
	 */
	private void isAmPmTime(boolean val){
	  if(val && (!DateFormat.is24HourFormat(mContext))){
		   Locale currentLocale=mContext.getResources().getConfiguration().locale;
		   if(currentLocale.getLanguage().equals("ko") || currentLocale.getLanguage().equals("zh")){
			   mAmPmKor.setVisibility(View.VISIBLE);
			   mAmPmEng.setVisibility(View.GONE);
		   }else{
			   mAmPmKor.setVisibility(View.GONE);
			   mAmPmEng.setVisibility(View.VISIBLE);
		   }
		   mHrDigit1.setVisibility(View.VISIBLE);
	   }else{
		   mAmPmKor.setVisibility(View.GONE);
		   mAmPmEng.setVisibility(View.GONE);
		   mHrDigit1.setVisibility(View.VISIBLE);
	   }
    }
	
	/**
	 * Draws the fixed sample time 10:08:32 with both AM/PM marks hidden. The digits come out as 1
	 * 0, 0 8 and 3 2.
	 */
	private void drawTime(){
	    int hr = 10;
    	int min = 8;
    	int sec = 32;
    	
    	mAmPmKor.setVisibility(View.GONE);
		   mAmPmEng.setVisibility(View.GONE);
		   mHrDigit1.setVisibility(View.VISIBLE);
		   drawHr(hr);
	       drawMin(min);
	       drawSec(sec);
	}

    /**
     * Twelve-hour variant of drawTime. In 24-hour format it draws the hour as is; otherwise it
     * picks the AM or PM image and reduces the hour to the range 1 to 12.
     */
    private void drawTime_ampm() {
    	int hr = 10;
    	int min = 8;
    	int sec = 32;
    	
    	if(DateFormat.is24HourFormat(mContext)){
    		mAmPmKor.setVisibility(View.GONE);
 		   mAmPmEng.setVisibility(View.GONE);
 		   mHrDigit1.setVisibility(View.VISIBLE);
 		   drawHr(hr);
    	}else{
	    	if(mSettingsClockPreviewInfo!=null){
	    		int am_pm = 0;
	    		Calendar cal = Calendar.getInstance();
	    		// Calendar.AM_PM gives 0 for AM and 1 for PM and reflects the real current time,
	    		// while the digits always show the sample hour.
	    		am_pm = cal.get(Calendar.AM_PM);
			// draw ampm
			   Locale currentLocale=mContext.getResources().getConfiguration().locale;
		
			   // The Japanese language joins ko and zh here in using mAmPmKor; isAmPmTime checks
			   // only ko and zh.
			   if(currentLocale.getLanguage().equals("ko") || currentLocale.getLanguage().equals("zh") || currentLocale.getLanguage().equals(Locale.JAPANESE.getLanguage())){
				   mAmPmKor.setVisibility(View.VISIBLE);
				   mAmPmEng.setVisibility(View.GONE);
				   if(am_pm==0)
					   mAmPmKor.setImageDrawable(mAmImgBitmap);
				   else
					   mAmPmKor.setImageDrawable(mPmImgBitmap);
			   }else{
				   mAmPmKor.setVisibility(View.GONE);
				   mAmPmEng.setVisibility(View.VISIBLE);
				   if(am_pm==0)
					   mAmPmEng.setImageDrawable(mAmImgBitmap);
				   else
					   mAmPmEng.setImageDrawable(mPmImgBitmap);
			   }
	    	}
		   
			   // Example: hour 13 becomes 1, and both 0 and 12 become 12. A single-digit result
			   // such as 1 has a first digit of 0, so mHrDigit1 is hidden.
			   hr=hr%12;
			   hr=(hr==0)?12:hr;
			   int hr_first = hr/10;
			   if(hr_first == 0){
				   mHrDigit1.setVisibility(View.GONE);
			   }else{
				   mHrDigit1.setVisibility(View.VISIBLE);
			   }
			   drawHr(hr);
		   }
       drawMin(min);
       drawSec(sec);

    }
    /**
     * hr must be from 0 to 99, since its two digits index the 10-entry cache directly. Both views
     * are cleared first, so with no preview info they stay blank.
     */
    void drawHr(int hr){
 	   int hr_first = hr/10;
 	   int hr_second =hr%10;
 	    mHrDigit1.setImageDrawable(null);
 	   mHrDigit2.setImageDrawable(null);
 	   if(mSettingsClockPreviewInfo==null)
	        	return;
 	   // Reduces to "24-hour format or a nonzero tens digit". So 9 shows as 09 in 24-hour format,
 	   // while in 12-hour format the leading 0 is left blank.
 	   if(DateFormat.is24HourFormat(mContext)|| ( !DateFormat.is24HourFormat(mContext) && hr_first!=0)){
		   mHrDigit1.setImageDrawable(mNumberImgBitmaps[hr_first]);
	   }
	   mHrDigit2.setImageDrawable(mNumberImgBitmaps[hr_second]);
 	   
    }
    /**
     * Minutes always show two digits: 8 becomes 0 and 8. Like drawHr, min must be from 0 to 99.
     */
    void drawMin(int min){
 	   int min_first = min/10;
 	   int min_second =min%10;
 	  mMinDigit1.setImageDrawable(null);
 	   mMinDigit2.setImageDrawable(null);
 	  if(mSettingsClockPreviewInfo==null)
 		  return;
 	   mMinDigit1.setImageDrawable(mNumberImgBitmaps[min_first]);
 	   mMinDigit2.setImageDrawable(mNumberImgBitmaps[min_second]);
    }
    /**
     * Seconds use the same two-digit split: 32 becomes 3 and 2. Both views stay cleared when no
     * preview info is set.
     */
    void drawSec(int sec){
 	   int sec_first = sec/10;
 	   int sec_second = sec%10;
 	  mSecDigit1.setImageDrawable(null);
 	   mSecDigit2.setImageDrawable(null);
 	   if(mSettingsClockPreviewInfo==null)
 		   return;
 	   mSecDigit1.setImageDrawable(mNumberImgBitmaps[sec_first]);

 	  mSecDigit2.setImageDrawable(mNumberImgBitmaps[sec_second]);
    }
	
}
