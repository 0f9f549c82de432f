/*
 * Downscales an image in two stages: a power-of-two decode sample, then a Matrix scale. The target
 * is a long side of about 720 px, or a short side of about 360 px when one side is more than twice
 * the other. The result is written into a temp folder under the app files directory, as JPEG or
 * PNG, and selected EXIF tags are copied into non-PNG output. resizeImage leaves its result in
 * mResizedImagePath and mScaledRate for the getters; whenever it returns false they hold the
 * source path and 1. The delete helpers remove files only inside that temp folder.
 */
package com.samsung.accessory.goproviders.sagallery.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SAGalleryResizeUtil {
    private static final String TAG = "SAGalleryImageResize";

    private static final String TEMP_DIR_NAME = "/sagallery_resize_image_tmp/";
    private static final int RESIZE_WIDTH_HEIGHT = 720;
    private static final int PANORAMA_RESIZE_WIDTH_HEIGHT = 360;

    /**
     * Result of the last resizeImage call; read it through the getters only after that call
     * returns.
     */
    private String mResizedImagePath = "";
    /**
     * Output size divided by source size, combining sampling and matrix scale, for example 0.18
     * for a 4000x3000 source.
     */
    private float mScaledRate = 1;
    Context mContext;

    public SAGalleryResizeUtil(Context context) {
        mContext = context;
    }

    /**
     * 최종 Resized Image Path 에 대한 method
     */
    public String getResizedImagePath() {
        return mResizedImagePath;
    }

    /**
     * Resize 한 이미지와, 원본 이미지의 크기비율값을 구하는 method
     */
    public float getmScaledRate() {
        return mScaledRate;
    }

    /**
     * Image Resizing 처리  ( gif 제외 )
     * 1. 해당 이미지가 resize 대상인지를 파악
     * 2. 대상일 경우 resize 실행
     * 3. resize 에 성공하면 return true,
     * 그렇지 않다면 return false
     */
    public boolean resizeImage(String srcPath, long srcSize) {

        SAGallerySameNameCheckUtil mSameNameCheckUtil = new SAGallerySameNameCheckUtil(mContext);
        File srcFile = new File(srcPath);
        // Reset first, so every early return leaves the source path and a rate of 1.
        mResizedImagePath = srcPath;
        boolean isResized = false;
        mScaledRate = 1;

        if (!SAGalleryAppFeatures.isSupoorResize() || !srcFile.exists()) {
            Log.d(TAG, "Failed resize - resize not support or file not exist : " + srcPath);
            return isResized;
        }

        Bitmap srcBitmap = null;

        Bitmap resizeBitmap = null;

        try {
            // 원본 Image 의 file 명 ? srcFileName
            String srcFileName = srcFile.getName();
            // Resize 한 image 의 postfix 를 붙여주기 위한 원본 file byte 값
            long srcFileSize = srcSize;
            // Resize 한 image 를 확장자명 없이 이름만 저장하기 위한 String
            String srcfileNameWithoutFormat = srcFileName.substring(0, srcFileName.lastIndexOf("."));
            // 확장자명만을 가져오기 위한 String
            String srcFileFormat = srcFileName.substring(srcFileName.lastIndexOf(".") + 1, srcFileName.length());

            // gif 에 대한 필터링 ?
            if ("gif".equalsIgnoreCase(srcFileFormat)) {
                Log.d(TAG, "Failed resize - gif image : " + srcPath);
                return isResized;
            }

            // jpg, jpeg, png 외의 포맷은 png 로 저장
            if ("jpg".equalsIgnoreCase(srcFileFormat)
                    || "jpeg".equalsIgnoreCase(srcFileFormat)
                    || "png".equalsIgnoreCase(srcFileFormat)) {
            } else {
                // Any other extension, such as bmp or webp, is saved as PNG and named with ".png".
                srcFileFormat = "png";
            }

            // EXIF is read from the source before decoding; if reading fails, every field stays
            // null and no tag is copied later.
            ExifInformation srcExifInfo = new ExifInformation(srcPath);
            // resize image folder path (생성되는 resized image 들이 저장될 공간)
            String resizedDirPath = mContext.getFilesDir().toString() + TEMP_DIR_NAME;
            // resize image path  :  ex ) /data/data/com.samsung.accessory.goproviders/files/
            // sagallery_resize_image_tmp/ 파일명_용량.확장자명
            String resizeImagePath = resizedDirPath + srcfileNameWithoutFormat + "_" + srcFileSize + "." + srcFileFormat;

            // reize option 설정 및 실행
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels; if the
            // decode fails both are -1, which fails the size checks below and returns false.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, options);

            int w = options.outWidth;
            int h = options.outHeight;

            int inSampleSize = 1;
            // 샘플링 후 남은 크기를 목표 크기로 맞추기 위한 배율
            float desiredScale;

            // Panorama-like shapes target a 360 px short side. Example 4000x1000: one halving
            // gives 2000x500 with inSampleSize 2, the loop stops because 250 is not above 360, and
            // desiredScale = 360/500 = 0.72.
            if (isSimilarPanorama(w, h)) {
                // The extra 10 px means short sides from 361 to 370 are left unresized.
                if (w > h && h > (PANORAMA_RESIZE_WIDTH_HEIGHT + 10)) {
                    while (h / 2 > PANORAMA_RESIZE_WIDTH_HEIGHT) {
                        w /= 2;
                        h /= 2;
                        inSampleSize *= 2;
                    }
                    desiredScale = (float) PANORAMA_RESIZE_WIDTH_HEIGHT / (float) h;
                } else if (w < h && w > (PANORAMA_RESIZE_WIDTH_HEIGHT + 10)) {
                    while (w / 2 > PANORAMA_RESIZE_WIDTH_HEIGHT) {
                        w /= 2;
                        h /= 2;
                        inSampleSize *= 2;
                    }
                    desiredScale = (float) PANORAMA_RESIZE_WIDTH_HEIGHT / (float) w;
                } else {
                    Log.d(TAG, "Failed resize - image size is small : " + srcPath);
                    return isResized;
                }
            } else {
                // Other shapes target a 720 px long side, and sides up to 730 are left alone.
                // Example 4000x3000: halvings give 2000x1500 and then 1000x750 with inSampleSize
                // 4, and desiredScale = 720/1000 = 0.72.
                if (w > (RESIZE_WIDTH_HEIGHT + 10) || h > (RESIZE_WIDTH_HEIGHT + 10)) {
                    if (w >= h) {
                        // The loop stops with the sampled side between 721 and 1441, so
                        // desiredScale always falls in about [0.5, 1) and the matrix only shrinks.
                        while (w / 2 > RESIZE_WIDTH_HEIGHT) {
                            w /= 2;
                            h /= 2;
                            inSampleSize *= 2;
                        }

                        desiredScale = (float) RESIZE_WIDTH_HEIGHT / (float) w;
                    } else {
                        while (h / 2 > RESIZE_WIDTH_HEIGHT) {
                            w /= 2;
                            h /= 2;
                            inSampleSize *= 2;
                        }

                        desiredScale = (float) RESIZE_WIDTH_HEIGHT / (float) h;
                    }
                } else {
                    Log.d(TAG, "Failed resize - image size is small : " + srcPath);
                    return isResized;
                }
            }

            // This is the real decode, at the chosen power-of-two sample. inScaled=false prevents
            // density scaling from changing the size computed above.
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inSampleSize = inSampleSize;
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            srcBitmap = BitmapFactory.decodeFile(srcPath, options);

            if (srcBitmap == null) {
                Log.d(TAG, "Failed resize - srcBtimap is null. : " + srcPath);
                return isResized;
            }

            Matrix matrix = new Matrix();
            matrix.postScale(desiredScale, desiredScale);

            // Continuing the 4000x3000 example: 0.72 / 4 = 0.18.
            mScaledRate = desiredScale / inSampleSize;
            // filter=true smooths the scaled pixels instead of using nearest-neighbour sampling.
            resizeBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);

            File tempDir = new File(resizedDirPath);
            // The result of mkdirs is not checked; if the folder is missing, FileOutputStream
            // throws and the catch returns false.
            if (!tempDir.isDirectory()) {
                tempDir.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(resizeImagePath);
            if ("png".equalsIgnoreCase(srcFileFormat)) {
                // PNG is lossless, so the quality of 100 only matters for the JPEG branch.
                resizeBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            out.close();

            // The path returned here replaces the written one; EXIF is written to it and
            // getResizedImagePath reports it.
            resizeImagePath = mSameNameCheckUtil.checkSameName(resizeImagePath);

            // EXIF tags are copied only when the output is JPEG.
            if (!"png".equalsIgnoreCase(srcFileFormat)) {
                //Save ExifInfomation.
                saveImageInfo(resizeImagePath, srcExifInfo);
            }
            mResizedImagePath = resizeImagePath;
            isResized = true;
            Log.d(TAG, "Success resize : " + resizeImagePath);

        } catch (Exception e) {
            // mResizedImagePath is assigned only after every step succeeds, so here it still holds
            // srcPath.
            Log.d(TAG, "Failed resize - exception occurred : " + srcPath);
            e.printStackTrace();
            isResized = false;
            mScaledRate = 1;
        } finally {
            // Runs on every path after decoding, including early returns; both bitmaps are
            // recycled because the output is already on disk or the resize was abandoned.
            if (srcBitmap != null) {
                if (!srcBitmap.isRecycled()) {
                    srcBitmap.recycle();
                }
            }
            if (resizeBitmap != null) {
                if (!resizeBitmap.isRecycled()) {
                    resizeBitmap.recycle();
                }
            }
        }
        return isResized;
    }

    public boolean deleteTempFile(String filePath) {
        Log.d(TAG, "deleteTempFile : " + filePath);
        // resize 임시 폴더 안의 파일만 삭제 (resize 되지 않은 원본 이미지는 삭제하지 않음)
        boolean isOldImageDeleted = false;
        // Only paths that contain the temp folder path are deleted, so a source returned unresized
        // survives; a null path or any other path returns false.
        if (filePath != null) {
            String resizeDirPath = mContext.getFilesDir().toString() + TEMP_DIR_NAME;
            if (filePath.contains(resizeDirPath)) {
                File oldImage = new File(filePath);
                isOldImageDeleted = oldImage.delete();
            }
        }
        return isOldImageDeleted;
    }

    public boolean deleteTempDir() {

        Log.d(TAG, "deleteTempDir");
        // Removes the whole temp folder, including every resized file still in it.
        String resizeDirPath = mContext.getFilesDir().toString() + TEMP_DIR_NAME;
        return deleteDir(resizeDirPath);
    }

    /**
     * Recursive. The results of deleting each child are ignored, and the return value only says
     * whether the top folder itself was removed, which is false if it did not exist or is still
     * not empty.
     */
    public boolean deleteDir(String filePath) {
        File dir = new File(filePath);
        File[] childFileList = dir.listFiles();
        if (childFileList != null) {
            for (File childFile : childFileList) {
                if (childFile.isDirectory()) {
                    deleteDir(childFile.getAbsolutePath());
                } else {
                    childFile.delete();
                }
            }
        }
        return dir.delete();
    }

    /**
     * Sets only the tags that were non-null on the source, then rewrites the file. An exception
     * here reaches resizeImage's catch, which returns false while the resized file stays on disk.
     */
    private void saveImageInfo(String imageName, ExifInformation exifInfo) throws Exception {
        ExifInterface exif = new ExifInterface(imageName);
        if (exifInfo.dateTime != null) {
            exif.setAttribute(ExifInterface.TAG_DATETIME, exifInfo.dateTime);
        }
        if (exifInfo.orientaion != null) {
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, exifInfo.orientaion);
        }
        if (exifInfo.gpsAltitude != null) {
            exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, exifInfo.gpsAltitude);
        }
        if (exifInfo.gpsAltitudeRef != null) {
            exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, exifInfo.gpsAltitudeRef);
        }
        if (exifInfo.gpsDateStamp != null) {
            exif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, exifInfo.gpsDateStamp);
        }
        if (exifInfo.gpsLatitude != null) {
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, exifInfo.gpsLatitude);
        }
        if (exifInfo.gpsLatitudeRef != null) {
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, exifInfo.gpsLatitudeRef);
        }
        if (exifInfo.gpsLongitude != null) {
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, exifInfo.gpsLongitude);
        }
        if (exifInfo.gpsLongitudeRef != null) {
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, exifInfo.gpsLongitudeRef);
        }
        if (exifInfo.gpsProcessMethod != null) {
            exif.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, exifInfo.gpsProcessMethod);
        }
        if (exifInfo.gpsTimeStamp != null) {
            exif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, exifInfo.gpsTimeStamp);
        }

        exif.saveAttributes();
    }

    /**
     * Snapshot of the source's date, orientation and GPS tags, taken before the resized file
     * exists.
     */
    private static class ExifInformation {

        String dateTime;
        String orientaion;
        String gpsAltitude;
        String gpsAltitudeRef;
        String gpsDateStamp;
        String gpsLatitude;
        String gpsLatitudeRef;
        String gpsLongitude;
        String gpsLongitudeRef;
        String gpsProcessMethod;
        String gpsTimeStamp;

        public ExifInformation(String imageName) {
            try {
                ExifInterface exif = new ExifInterface(imageName);

                dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
                orientaion = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                gpsAltitude = exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);
                gpsAltitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF);
                gpsDateStamp = exif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP);
                gpsLatitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                gpsLatitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                gpsLongitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                gpsLongitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
                gpsProcessMethod = exif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD);
                gpsTimeStamp = exif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 해당 이미지가 panorama 인지 여부를 파악
     */
    private boolean isSimilarPanorama(int w, int h) {

        if (w > 2 * h || h > 2 * w) {
            return true;
        }
        return false;
    }
}
