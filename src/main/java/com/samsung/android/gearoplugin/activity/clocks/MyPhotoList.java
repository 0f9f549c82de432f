/*
 * Shows the images shared into the activity as a grid of thumbnails, lets the user crop each one
 * to the wearable's screen size, add more from a gallery picker, and on done passes the cache file
 * names of the chosen crops to the clock screen. The shared images load on a background
 * HandlerThread, which then signals a main-thread handler to build the adapter and the click
 * listener. Crop results come back through onActivityResult, which records file names in
 * mPhotoFileList alongside their grid positions in mPhotoIndices. On done, each checked image the
 * user did not crop gets a default square, circular crop written to the external cache on a worker
 * thread before navigating. setWallpapersFeature must run before any crop, because both crop paths
 * size their output from the resolution it reads.
 */
package com.samsung.android.gearoplugin.activity.clocks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.samsung.accessory.goproviders.sagallery.data.SAGalleryLocalImage;
import com.samsung.accessory.goproviders.sagallery.data.SAGalleryLocalImageList;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.uhm.framework.ui.actionbar.ActionBarButton;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;
import com.sec.android.crop.common.Utils;
import com.sec.android.crop.util.InterruptableOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MyPhotoList extends BaseFragment {

    private String TAG = MyPhotoList.class.getSimpleName();

    /**
     * Target pixel height read from the wearable's features; it stays 0 until setWallpapersFeature
     * runs and sets both the crop request size and the default crop size.
     */
    public int mResolutionHeight;
    public int mResolutionWidth;
    /**
     * Stays null until the background load finishes, or for good if no clip data was shared, so
     * the action bar handlers check it first.
     */
    MyPhotoListAdapter myPhotoListAdapter;
    /**
     * Absolute cache path, file name and grid position of the crop most recently started;
     * onActivityResult reads them back when the crop returns.
     */
    String mPhotoPath;
    String mPhotoFile;
    int mListPosition;
    Activity mActivity;
    /**
     * Upper limit on checked images at done; if the feature is absent it stays 0, so a single
     * checked image already exceeds it.
     */
    private int mGalleryNum;
    /**
     * Parallel to mPhotoIndices: the file name at index j belongs to the grid position at index j,
     * so entries are added, replaced and removed in both lists together.
     */
    private ArrayList<String> mPhotoFileList = new ArrayList<String>();
    private ArrayList<Integer> mPhotoIndices = new ArrayList<Integer>();
    /**
     * Source path for each grid position, appended in the same order as the adapter's images.
     */
    private ArrayList<String> mLocalImagePath = new ArrayList<String>();
    /**
     * One entry is appended per loaded image and one more per successful user crop; the done
     * handler walks it to find images still needing a default crop.
     */
    private ArrayList<CroppedStatus> croppedStatus = new ArrayList<CroppedStatus>();
    private final int CROP_IMAGE = 24;
    private final int SELECT_GALLERY_IMAGE = 25;
    /**
     * Set when done is accepted, so a second tap is ignored while the worker thread runs.
     */
    boolean mDone = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_myphoto_list, container, false);
        mActivity = getActivity();

        final GridView gridView = (GridView) v.findViewById(R.id.imageGrid);

        final Intent data = mActivity.getIntent();

        final ArrayList<BitmapDrawable> bitmaps = new ArrayList<BitmapDrawable>();
        // Without clip data in the launching intent nothing is loaded, the grid stays empty and
        // the adapter stays null.
        if (data != null && data.getClipData() != null) {
            final HandlerThread ht = new HandlerThread("MySuperAwesomeHandlerThread");
            ht.start();
            // Created on the main thread here, so its messages run on the main looper and may
            // touch views.
            final Handler mUIHandler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    setWallpapersFeature();
                    // The adapter is assigned before checkedCountChnaged, which reads its count;
                    // every loaded image counts at first, e.g. 4 images give the title "4/4".
                    myPhotoListAdapter = new MyPhotoListAdapter(bitmaps, mActivity);
                    checkedCountChnaged(bitmaps.size());
                    myPhotoListAdapter.setCheckedCountListerner(MyPhotoList.this);
                    gridView.setAdapter(myPhotoListAdapter);
                    // set the click listener on each item
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        // Handling the item click event on the gridview
                        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {

                            // Each tap starts a fresh timestamped output file, so an earlier crop
                            // of the same position is not overwritten on disk.
                            mPhotoFile = getNewGalleryFileName();
                            mListPosition = position;

                            mPhotoPath = mActivity.getExternalCacheDir() + "/" + mPhotoFile;
                            Log.d(TAG, "REQUEST_CODE_GALLERY - mPhotoFile :   mPhotoPath : " + mPhotoPath);
                            Uri outputUri = Uri.fromFile(new File(mPhotoPath));

                            // Output size and aspect ratio are both the wearable resolution, e.g.
                            // a 360 by 360 screen asks for a square crop of 360 pixels.
                            Intent intent = new Intent("com.android.gearmanager.action.CROP");
                            Uri uri = ClockDetailSettingFragment.makeImageNewUri(mLocalImagePath.get(position),mActivity);
                            intent.setDataAndType(uri, "image/*");
                            intent.putExtra("outputX", mResolutionWidth);
                            intent.putExtra("outputY", mResolutionHeight);
                            intent.putExtra("aspectX", mResolutionWidth);
                            intent.putExtra("aspectY", mResolutionHeight);
                            intent.putExtra("scale", true);
                            intent.putExtra("output", outputUri);

                            // The result returns to onActivityResult with CROP_IMAGE, where
                            // mListPosition and mPhotoFile identify the crop.
                            startActivityForResult(intent, CROP_IMAGE);

                        }
                    });

                }
            };
            // Runs on the HandlerThread's looper, so decoding and thumbnailing stay off the main
            // thread.
            final Handler mWorkHandler = new Handler(ht.getLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    // Loads the shared images on the background thread

                    Log.d(TAG, "handleMessage " + msg.what + " in " + Thread.currentThread());

                    ArrayList<SAGalleryLocalImage> localImageList =
                            SAGalleryLocalImageList.getLocalImageList(mActivity, data);

                    if (localImageList != null && localImageList.size() > 0) {

                        // The three lists grow in the same order, so position i in the grid maps
                        // to index i in mLocalImagePath and croppedStatus.
                        for (SAGalleryLocalImage lo : localImageList) {
                            Log.d("MyPhotoList" , lo.path);
                            bitmaps.add(getThumbnail(lo.path));
                            mLocalImagePath.add(lo.path);
                            croppedStatus.add(new CroppedStatus(lo.path, false));
                        }


                        // The bitmaps list is complete before this message is sent, so the
                        // main-thread handler sees every thumbnail.
                        mUIHandler.sendEmptyMessage(1);

                        // The thread serves this single load; quitSafely lets already queued
                        // messages finish before the looper stops.
                        ht.quitSafely();
                        Log.d(TAG, "quitSafely");

                    } else {
                        // With nothing usable to show, the toast and finish run on the UI thread,
                        // since this code runs on the background thread.
                        mActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(mActivity, R.string.myphoto_image_no_share_data,
                                        Toast.LENGTH_LONG).show();
                                mActivity.finish();
                            }
                        });
                        ht.quitSafely();
                    }
                }
            };
            // Starts the background load; the message content is ignored by the handler.
            mWorkHandler.sendEmptyMessage(1);
        }

        return v;
    } // end of onCreateView

    @Override
    public void onResume() {
        super.onResume();
        // Done blocks a second tap only until the user comes back from the clock screen.
        mDone = false;
    }

    // Builds a unique file name for a cropped image
    private String getNewGalleryFileName() {
        // Two calls within the same millisecond return the same name.
        long newIndex = System.currentTimeMillis();
        Log.i(TAG, "getNewGalleryFileName() - newIndex : " + newIndex);
        return "extended_wallpaper_" + newIndex;
    }

    // Shows the number of selected images in the action bar title
    public void checkedCountChnaged(int count) {
        // The title reads checked count over total, e.g. 3 checked of 5 gives "3/5"; the adapter
        // must already exist when the action bar helper does.
        if (mActionBarHelper != null) {
            mActionBarHelper.setActionBarTitle(count + "/" + myPhotoListAdapter.getCount());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i(TAG, "onActivityResult() requestCode : " + requestCode + " resultCode : " + resultCode);

        switch (requestCode) {
            case CROP_IMAGE:
                // -1 is Activity.RESULT_OK; a cancelled crop leaves the lists and thumbnail
                // unchanged.
                if (resultCode == -1) {
                    // This adds a new entry marked cropped rather than updating the position's
                    // existing unmarked entry.
                    croppedStatus.add(new CroppedStatus(mLocalImagePath.get(mListPosition), true));
                    // Cropping the same position again replaces its file name, keeping one file
                    // per position.
                    if (mPhotoIndices.contains(mListPosition)) {
                        mPhotoFileList.set(mPhotoIndices.indexOf(mListPosition), mPhotoFile);
                    } else {
                        mPhotoFileList.add(mPhotoFile);
                        mPhotoIndices.add(mListPosition);
                    }
                    // The grid cell now shows a thumbnail of the cropped file instead of the
                    // source image.
                    myPhotoListAdapter.setImage(mListPosition, getThumbnail(mPhotoPath));
                }
                break;

            case SELECT_GALLERY_IMAGE:
                // A picker may return a single image as getData or several as getClipData; either
                // is accepted.
                if (resultCode == -1 && data != null && (data.getData() != null || data.getClipData() != null)) {
                    ArrayList<SAGalleryLocalImage> localImageList =
                            SAGalleryLocalImageList.getLocalImageList(getActivity(), data);

                    for (SAGalleryLocalImage lo : localImageList) {
                        Log.d("MyPhotoList", lo.path);
                        final BitmapDrawable bitmap = getThumbnail(lo.path);
                        // Images whose thumbnail cannot be decoded are skipped entirely, so
                        // mLocalImagePath stays aligned with the adapter's positions.
                        if (bitmap != null && myPhotoListAdapter !=null) {
                            myPhotoListAdapter.addImage(bitmap);
                            mLocalImagePath.add(lo.path);
                            croppedStatus.add(new CroppedStatus(lo.path, false));
                        }
                    }

                }
        }
    }

    private void setWallpapersFeature() {
        // Reads the screen resolution and the maximum image count from the wearable's features

        String mWearableDeviceID;
        mWearableDeviceID = HostManagerUtils.getCurrentDeviceID(mActivity);
        Log.i(TAG, "setWallpapersFeature()");
        // Feature values arrive as strings; Integer.valueOf throws NumberFormatException on
        // non-numeric text, and a missing key leaves the earlier value in place.
        String temp = Utilities.getSupportFeatureWearable(mWearableDeviceID,
                "screen.width");
        if (temp != null) {
            mResolutionWidth = Integer.valueOf(temp).intValue();
        }
        temp = Utilities.getSupportFeatureWearable(mWearableDeviceID,
                "screen.height");
        if (temp != null) {
            mResolutionHeight = Integer.valueOf(temp).intValue();
        }
        temp = Utilities.getSupportFeatureWearable(mWearableDeviceID,
                "support.moreimages.num");


        if (temp != null) {
            mGalleryNum = Integer.valueOf(temp).intValue();
        }
        Log.d(TAG, "mResolutionWidth : " + mResolutionWidth + ", mResolutionHeight : "
                + mResolutionHeight + "mGalleryNum:" + mGalleryNum);
    } // end of setWallpapersFeature

    @Override
    protected void customizeActionBar() {
        // Buttons are cleared first so repeated calls do not stack duplicate add and done buttons.
        mActionBarHelper.removeAllActionBarButtons();
        if (myPhotoListAdapter != null) {
            mActionBarHelper.setActionBarTitle(myPhotoListAdapter.getCheckedCount() + "/" + myPhotoListAdapter.getCount());
        }
        // gallery option menu item
        View.OnClickListener addButtonListener = new View.OnClickListener(){

            @Override
            public void onClick(View v){
                // Picking is allowed only once the adapter exists, because picked images are added
                // to it.
                if(myPhotoListAdapter != null){
                    onClickGalleryButton();
                }
            }
        };
        // done option menu item
        View.OnClickListener doneButtonListener = new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (myPhotoListAdapter != null && !mDone) {

                    int count = 0;
                    // Counting stops at the first checked image past the limit, e.g. with a limit
                    // of 3 the toast appears on the fourth checked image and done is refused.
                    for (int i = 0; i < myPhotoListAdapter.getCount(); i++) {
                        if (myPhotoListAdapter.isChecked(i)) {
                            count++;
                            if (count > mGalleryNum) {
                                String message = String.format(mActivity.getString(R.string.home_bg_max_more_image_toast2),mGalleryNum);
                                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                    mDone = true;
                    // Drops crops whose grid position was unchecked; j is stepped back because
                    // removal shifts the later entries down by one.
                    for(int j = 0; j < mPhotoFileList.size(); j++){
                        if(!myPhotoListAdapter.isChecked(mPhotoIndices.get(j))){
                            mPhotoFileList.remove(j);
                            mPhotoIndices.remove(j);
                            j--;
                        }
                    }
                    // Decoding, cropping and writing full-size images happen on this thread to
                    // keep them off the main thread.
                    Thread t = new Thread(){
                        @Override
                        public void run(){
                            int index = 0;
                            // index is advanced only for entries whose status is false and is used
                            // as the grid position passed to the adapter.
                            for(CroppedStatus entry : croppedStatus){
                                if(!entry.status){
                                    if(myPhotoListAdapter.isChecked(index)){
                                        // Positions that already have a crop from the user keep it
                                        // and get no default crop.
                                        if(!mPhotoIndices.contains(index)){
                                            mPhotoFile = getNewGalleryFileName();
                                            mListPosition = index;

                                            mPhotoPath = mActivity.getExternalCacheDir() + "/" + mPhotoFile;
                                            Log.d(TAG, "REQUEST_CODE_GALLERY - mPhotoFile :   mPhotoPath : " + mPhotoPath);
                                            Uri outputUri = Uri.fromFile(new File(mPhotoPath));
                                            // Writes a square, circular default crop of the source
                                            // image to the new cache file.
                                            getDefaultBitmapImage(entry.path, outputUri);
                                            // A missing or empty file means the default crop
                                            // failed, so that image is left out of the list.
                                            if (new File(mPhotoPath).length() > 0) {
                                                mPhotoFileList.add(mPhotoFile);
                                                mPhotoIndices.add(mListPosition);
                                            }
                                        }
                                    }
                                    index++;
                                }
                            }
                            mDone = true;
                            // The clock screen receives the flag and the list of cache file names
                            // collected in mPhotoFileList.
                            Navigator.startSecondLvlFragment(mActivity, ClockFragment.class, new Navigator.IntentHandler() {

                                @Override
                                public void addDataToIntent (Intent intent) {
                                    intent.putExtra("fromPhotoList", true);
                                    intent.putExtra("photoList", mPhotoFileList);
                                }
                            });
                        }
                    };
                    t.start();
                }
            }
        };
        ActionBarButton addButton = new ActionBarButton(0, R.string.menu_add, 0, addButtonListener);
        addButton.capital = true;
        ActionBarButton doneButton = new ActionBarButton(0, R.string.btn_done, 0, doneButtonListener);
        doneButton.capital = true;
        mActionBarHelper.addActionButton(addButton);
        mActionBarHelper.addActionButton(doneButton);
    }

    public void onClickGalleryButton() {
        com.samsung.android.gearoplugin.util.Log.d(TAG, "onClickGalleryButton()");
        // Asks for one or more images from any app that handles ACTION_PICK for the image type.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setType("image/*");
        // On Samsung devices the request goes straight to the system gallery package and limits it
        // to images stored on the device.
        if (HostManagerUtils.isSamsungDevice()) {
            intent.setPackage("com.sec.android.gallery3d");
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        }

        // If no activity can handle the intent, for example when that package is absent, the
        // exception is only logged and nothing opens.
        try {
            Log.d(TAG , "onClickGalleryButton() starting activity");
            startActivityForResult(intent, SELECT_GALLERY_IMAGE);
        } catch (Exception e) {
            com.samsung.android.gearoplugin.util.Log.d(TAG, "onClickGalleryButton() exception e:" + e);
        }

    }

    public BitmapDrawable getBitmap(String filePath) {
        BitmapDrawable retDrawable = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at full size with 8 bits per channel; the result is null when the file is
        // missing or cannot be decoded.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap decoded = BitmapFactory.decodeFile(filePath, options);

        if (decoded != null) {
            retDrawable = new BitmapDrawable(decoded);
        } else {
            Log.e("MyPhotoList", "background file DOES NOT EXIST - " + filePath);
        }

        return retDrawable;
    }

    //Circular cropped image is saved in cache for processing
    private void getDefaultBitmapImage(String path, Uri outputUri){
        try {

            // Order matters: square-crop to the screen resolution, mask to a circle, apply the
            // EXIF rotation, then save as PNG; any failure is only printed and no file is written.
            Bitmap cropImg = null;
            BitmapDrawable bitmap = getBitmap(path);
            cropImg = bitmap.getBitmap();
            cropImg = getSquareCroppedImage(cropImg);
            cropImg = getCircularCroppedBitmap(cropImg);

            cropImg = rotateImageIfRequired(cropImg, path);

            saveBitmapToUri(cropImg, outputUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BitmapDrawable getThumbnail(String imagePath){
        Bitmap cropImg = null;
        // extractThumbnail returns null for a null source, so an undecodable file yields a null
        // drawable instead of a crash.
        Bitmap source = BitmapFactory.decodeFile(imagePath);
        // Scales and centre-crops to 200 by 200 before the EXIF rotation is applied.
        cropImg = ThumbnailUtils.extractThumbnail(source, 200, 200);
        if (cropImg == null) {
            return null;
        }
        Log.d(TAG, "cropimagesize:" + cropImg.getByteCount());
        return new BitmapDrawable(mActivity.getResources(), rotateImageIfRequired(cropImg, imagePath));
    }

    private Bitmap rotateImageIfRequired(Bitmap image, String imagePath){
        ExifInterface exifReader = null;
        InputStream readerInputStream = null;
        try {
            File file = new File(imagePath);
            readerInputStream = new FileInputStream(file);

            // The InputStream constructor of ExifInterface exists from API 24, so older versions
            // read the tags by file path.
            if (Build.VERSION.SDK_INT > 23){
                exifReader = new ExifInterface(readerInputStream);
            } else {
                exifReader = new ExifInterface(imagePath);
            }
            // Images without an orientation tag read as normal; flips, transposes and normal
            // orientation fall through unchanged.
            int orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation){
                case ExifInterface.ORIENTATION_ROTATE_90:    // 6
                {
                    image = rotateImage(image, 90);
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_180:   // 3
                {
                    image = rotateImage(image, 180);
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_270:   // 8
                {
                    image = rotateImage(image, 270);
                    break;
                }
            }

        }  catch (Exception e) {
                e.printStackTrace();
        }  finally {
            try {
                if (readerInputStream != null){
                    readerInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return image;
    }

    private Bitmap rotateImage(Bitmap image, int degree)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedImg = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
        // The input bitmap is recycled, so callers must use only the returned rotated copy.
        image.recycle();
        return rotatedImg;
    }

    private Bitmap getSquareCroppedImage(Bitmap bitmapImage){
        Bitmap cropImg = null;
        Rect src = null;
        Rect dst = null;
        if (bitmapImage != null) {
            try {

                int wantedWidth = mResolutionWidth;
                int wantedHeight = mResolutionHeight;
                int bitmapWidth = bitmapImage.getWidth();
                int bitmapHeight = bitmapImage.getHeight();

                // Half the difference between the sides, e.g. 400 by 300 gives 50; used as the top
                // offset for tall images or the left offset for wide ones.
                int differenceY = Math.abs((bitmapWidth - bitmapHeight) / 2);

                if (bitmapWidth < bitmapHeight) {
                    bitmapImage = Bitmap.createBitmap(bitmapImage,
                            0,
                            differenceY,
                            bitmapWidth,
                            bitmapWidth);
                    src = new Rect(0, 0,
                            bitmapWidth, bitmapWidth);

                } else if (bitmapHeight < bitmapWidth) {
                    src = new Rect(0, 0,
                            bitmapHeight, bitmapHeight);
                    // A 400 by 300 image is cut to the 300 by 300 square starting at x 50, and src
                    // then covers that whole square.
                    bitmapImage = Bitmap.createBitmap(bitmapImage,
                            differenceY,
                            0,
                            bitmapHeight,
                            bitmapHeight);
                }
                // The square is scaled into the full target size; for an already square input src
                // stays null, so the whole bitmap is drawn.
                dst = new Rect(0,
                        0,
                        wantedWidth,
                        wantedHeight);
                // With a resolution of 0 this throws, the exception is printed, and null is
                // returned.
                cropImg = Bitmap.createBitmap(wantedWidth, wantedHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(cropImg);

                canvas.drawBitmap(bitmapImage, src, dst, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cropImg;
    }

    private Bitmap getCircularCroppedBitmap(Bitmap bitmap){
        Bitmap output = null;
        if (bitmap != null){
            try {
                int targetWidth = bitmap.getWidth();
                int targetHeight = bitmap.getHeight();
                // A new ARGB_8888 bitmap starts fully transparent, so pixels outside the circle
                // stay transparent.
                output = Bitmap.createBitmap(targetWidth,
                        targetHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                Path path = new Path();
                // For 360 by 360 the circle is centred at 179.5 with radius 180, fitting the
                // shorter side.
                path.addCircle(((float) targetWidth - 1) / 2,
                        ((float) targetHeight - 1) / 2,
                        (Math.min(((float) targetWidth),
                                ((float) targetHeight)) / 2),
                        Path.Direction.CCW);

                canvas.clipPath(path);
                canvas.drawBitmap(bitmap,0 ,0, null);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return output;
    }

    private boolean saveBitmapToUri(Bitmap bitmap, Uri outputUri)
    {
        OutputStream outputStream = null;
        try {
            outputStream = mActivity.getContentResolver().openOutputStream(outputUri);
            // Writes go through the crop library's InterruptableOutputStream wrapper; both the
            // wrapper and the underlying stream are closed quietly afterwards.
            OutputStream outputStreamWrapper = new InterruptableOutputStream(outputStream);

            try {
                // PNG is lossless, so the quality value is ignored, and the transparency from the
                // circular mask is kept.
                boolean result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStreamWrapper);
                if (!result) {
                    Log.e(this.TAG, "Bitmap write error!");
                }
            } finally {
                Utils.closeSilently(outputStreamWrapper);
            }
        } catch (FileNotFoundException e) {
            Log.e(this.TAG, "cannot write output", e);
        } finally {
            Utils.closeSilently(outputStream);
        }

        return false;
    }

    /**
     * Pairs a source path with whether that entry came from a crop the user finished.
     */
    class CroppedStatus{
        String path;
        boolean status;

        CroppedStatus(String path, boolean status){
            this.path = path;
            this.status = status;
        }
    }
}
