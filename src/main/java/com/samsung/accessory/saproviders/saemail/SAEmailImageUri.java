/*
 * Loads an image from a content Uri and returns it as bytes, either unchanged or decoded, scaled,
 * optionally rotated and recompressed as JPEG. The constructor reads only the image bounds into
 * mWidth and mHeight, and both resize methods derive their scale factors from those fields, which
 * stay 0 when the bounds could not be read. Each resize reopens the stream through the Context's
 * ContentResolver and retries decoding with a doubled inSampleSize after an OutOfMemoryError. Each
 * resize records sizes, quality and OOM counts in the shared resizeInfo, which is logged at the
 * end. getDegree separately turns a file's EXIF orientation into degrees.
 */
package com.samsung.accessory.saproviders.saemail;

import android.content.Context;
import android.content.UriMatcher;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import com.samsung.accessory.saproviders.saemail.backend.SAEmailNotiLogs;
import com.samsung.accessory.saproviders.saemail.backend.SAEmailUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class SAEmailImageUri {
    private static final String TAG = "SAEmailImageUri";
    
    private Uri mUri;
    private String mContentType; 
    /**
     * Filled from the bounds decode in the constructor. Both stay 0 when the stream cannot be
     * opened, because that exception is only logged.
     */
    public int mWidth;
    public int mHeight;
    /**
     * Maps Uris with authority mms and path part/<number> to MMS_PART_ID; the root code -1 equals
     * UriMatcher.NO_MATCH.
     */
    private static final UriMatcher sURLMatcher = new UriMatcher(-1);
    private static final int MMS_PART_ID = 12;
    /**
     * Shared by both resize overloads, so a second resize call on the same object keeps adding to
     * oomCount and overwrites the other fields.
     */
    public ResizeInfo resizeInfo = new ResizeInfo();
    public Context mContext;
    /**
     * Attempts start at 1 and the loop continues while attempts is below this value, so decoding
     * is tried at most three times. If each try runs out of memory, the sample sizes used are 1, 2
     * and 4.
     */
    private static int NUMBER_OF_RESIZE_ATTEMPTS = 4;	
    
    public SAEmailImageUri(Context context, Uri uri) {
        mContext = context;
        mUri = uri;
        // Opens the Uri once just to read dimensions. An IllegalStateException for a zero width or
        // height is not among the caught exceptions, so it propagates out of the constructor.
        decodeBoundsInfo(uri);
        
    }

    static {
        sURLMatcher.addURI("mms", "part/#", MMS_PART_ID);
    }
    
    /**
     * Diagnostics for the latest resize. NOT_SET (-1) marks values a run has not reached, and the
     * record is only ever written to the log.
     */
    private static class ResizeInfo {
        private final static int NOT_SET = -1;
        public int bytesBeforeCompress, bytesAfterCompress;
        public int oomCount = 0;
        public int rotatedDeg = NOT_SET;
        public int width = NOT_SET, height = NOT_SET, quality = NOT_SET;
    }

    /**
     * Copies the whole stream of mUri into memory in 1024-byte chunks. Any exception, including a
     * failed read on a null stream from the resolver, yields null rather than a partial array.
     */
    public byte[] getOriginalImageData(Context mContext)
    {
        byte[] part = null;
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        int nRead = 0;
        try (InputStream is = mContext.getContentResolver().openInputStream(mUri))
        {
            nRead = is.read(buff, 0, buff.length);
            while (nRead != -1) {
                ba.write(buff, 0, nRead);
                nRead = is.read(buff, 0, buff.length);
            }
        }catch(Exception e)
        {
            e.printStackTrace();
            return part;
        }
        part = ba.toByteArray();
        return part;
    }

    /** Scales the image down to the width limit if needed and compresses it as JPEG,
     * lowering the quality until the result fits maxSizeHint.
     * 
     * @param maxWidth
     * @param maxHeight
     * @param maxSizeHint in bytes
     * @param mediaUri
     * @param mContext
     * @return the JPEG data, or null on failure
     */
    public byte[] getResizedImageData(int maxWidth, int maxHeight,
            int maxSizeHint, Uri mediaUri, Context mContext) {
        ByteArrayOutputStream os = null;
        ByteArrayOutputStream locOs = null;
        InputStream is = null;
        Bitmap b = null;
        boolean createdLocalCopy = false;

        float widthScale = 1.0F;
        // Only the width sets the factor, using mWidth from the constructor's Uri. For example,
        // mWidth 4000 and maxWidth 1000 give 0.25, so a 4000x3000 bitmap becomes 1000x750. When
        // maxWidth is not smaller, the matrix stays identity.
        if (maxWidth < mWidth) {
            widthScale = (float) maxWidth
                    / (float) mWidth;
        }
        Matrix m = new Matrix();
        m.postScale(widthScale, widthScale);

        int attempts = 1;
        int sampleSize = 1;
        final BitmapFactory.Options options = new BitmapFactory.Options();

        try {
            int quality = 50;
            do {
                try {
                    is = mContext.getContentResolver().openInputStream(mediaUri);
                    // Set before each decode so that a retry after an OutOfMemoryError uses the
                    // doubled value. A decode that returns null without that error repeats with
                    // the same sample size.
                    options.inSampleSize = sampleSize;

                    if (is != null) {
                        try {
                            b = BitmapFactory.decodeStream(is, null, options);
                        } catch (OutOfMemoryError e) {
                            resizeInfo.oomCount ++;
                            Log.w(TAG, "getResizedImageData: img too large to decode (OutOfMemoryError), may try with larger sampleSize. Curr sampleSize=" + sampleSize);
                            sampleSize = sampleSize * 2; // 1,2,4,8, ...
                        }
                    }
                    
                } finally {
                    // try to close your input stream here
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                }
                
                attempts++;
            // repeat while there is no bitmap yet and attempts < max
            } while (b == null && attempts < NUMBER_OF_RESIZE_ATTEMPTS);

            if (b != null) {
                resizeInfo.bytesBeforeCompress = b.getByteCount();
                try {
                    // Scaling runs when either side exceeds its limit. The matrix factor comes
                    // from width alone, so a bitmap that is too tall but within maxWidth gets a
                    // factor of 1.
                    if ((b.getWidth() > maxWidth) || (b.getHeight() > maxHeight)
                            || (createdLocalCopy && os.size() > maxSizeHint)) {
                        final Bitmap old = b;
                        b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                        
                        if (b == null){
                            return null;
                        }
                        
                        // createBitmap may return the source object when nothing changes, so the
                        // old bitmap is recycled only when a new one was made.
                        if (old != b) {
                            Log.d(TAG, "recyle old bitmap after scale");
                            old.recycle();
                        }

                    }
                    
                    if (quality < 40) {
                        quality = 40;
                    }
                    
                    // Each pass starts a fresh stream, so os holds only the bytes of the latest
                    // attempt.
                    do { // repeat until  os.size is small enough..
                        if (os != null) {
                            try {
                                os.close();
                            } catch (IOException e) {
                                Log.e(TAG, e.getMessage(), e);
                            }
                        }

                        os = new ByteArrayOutputStream();
                        
                        Log.d(TAG, "before compressing b.getByteCount() = " + b.getByteCount() + "quality = " + quality);

                        b.compress(Bitmap.CompressFormat.JPEG, quality, os);
                        resizeInfo.quality = quality;
                        resizeInfo.bytesAfterCompress = os.size();
                        Log.d(TAG,"after compressing os.size() = " + os.size());
                        
                        // Quality steps through 50, 45, ... down to 0. After the pass at 0 it
                        // becomes -5 and the loop stops, so at most eleven passes run and the
                        // result may still exceed maxSizeHint.
                        quality -= 5; // on repeat, do this much less quality
                    } while (os.size() > maxSizeHint && quality >= 0);
                } catch (OutOfMemoryError e) {
                    // A memory failure while scaling or compressing is counted, and whatever os
                    // holds from an earlier pass is still returned. If the failure came before the
                    // first compress, os is null and the method returns null.
                    resizeInfo.oomCount ++;
                }
                resizeInfo.width = b.getWidth();
                resizeInfo.height = b.getHeight();
                b.recycle();
            }
            byte[] part = null;
            // With no decoded bitmap, os was never created, and the method reports this as null.
            if (os != null) {
                part = os.toByteArray();
            } else {
            	return null; 
            }
    
            return part;
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        } catch (OutOfMemoryError e) {
            resizeInfo.oomCount ++;
            Log.e(TAG, e.getMessage(), e);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }

            // Statistics are logged only when compression ran; fields a run never reached still
            // show -1.
            if (os != null) {
                Log.d(TAG, "resize result : " + resizeInfo.width + "x"
                        + resizeInfo.height + ", quality=" + resizeInfo.quality
                        + ", rotated=" + resizeInfo.rotatedDeg + ",OOM="
                        + resizeInfo.oomCount);
                Log.d(TAG, "resize result : bytes before Compress="
                        + resizeInfo.bytesBeforeCompress + ", after="
                        + resizeInfo.bytesAfterCompress);
                try {
                    os.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }

                if (createdLocalCopy) {
                    try {
                        locOs.close();
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            }
        }
    }

    /** Rotates the image by degree, scales it so that its longer side fits maxWidth
     * and compresses it as JPEG.
     * 
     * @param maxWidth limit for the longer side
     * @param mContext
     * @param degree rotation in degrees
     * @return the JPEG data, or null on failure
     */
    public byte[] getResizedImageData(int maxWidth, Context mContext, int degree) {
		ByteArrayOutputStream os = null;
		ByteArrayOutputStream locOs = null;
		InputStream is = null;
		Bitmap b = null;
		boolean createdLocalCopy = false;
		byte[] part = null;
		float scale = 0;
		// The longer side sets the factor: 4000x3000 with maxWidth 1280 gives 0.32. If the bounds
		// were never read, both sides are 0 and the float division gives infinity, which the cap
		// below turns into 1.
		if(mWidth > mHeight) {
			scale = (float) maxWidth / (float) mWidth;
		} else {
			scale = (float) maxWidth / (float) mHeight;
		}

		Matrix m = new Matrix();
		// Rotation and scale share one matrix. A bitmap already within maxWidth is only rotated,
		// never enlarged, so the scale is capped at 1.
		m.setRotate(degree);
		m.postScale(Math.min(scale, 1f), Math.min(scale, 1f));

		// This is the same decode loop as in the other overload, but it always reads mUri, the Uri
		// given to the constructor.
		int attempts = 1;
		int sampleSize = 1;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		int quality = 50;
		try {
			do {
				try {
					is = mContext.getContentResolver().openInputStream(mUri);
					options.inSampleSize = sampleSize;

					if (is != null) {
						try {
							b = BitmapFactory.decodeStream(is, null, options);
						} catch (OutOfMemoryError e) {
							resizeInfo.oomCount++;
							Log.w(TAG, "getResizedImageData: img too large to decode (OutOfMemoryError), may try with larger sampleSize. Curr sampleSize=" + sampleSize);
							sampleSize = sampleSize * 2; // 1,2,4,8, ...
						}
					}
				} finally {
					// try to close your input stream here
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							Log.e(TAG, e.getMessage(), e);
						}
					}
				}

				attempts++;
				// repeat while there is no bitmap yet and attempts < max
			} while (b == null && attempts < NUMBER_OF_RESIZE_ATTEMPTS);

			// Unlike the other overload, a failed decode returns here before any compression is
			// attempted.
			if (b == null) {
				return null;
			} else {
				resizeInfo.bytesBeforeCompress = b.getByteCount();
			}

			do {
				try {
					// A transform runs when either side exceeds maxWidth or a rotation is
					// requested. Both sides are checked against the one limit.
					if (b.getWidth() > maxWidth || b.getHeight() > maxWidth || degree != 0) {
						final Bitmap old = b;
						if (b != null) {
							// A bitmap without positive dimensions is not passed to createBitmap;
							// the method returns null instead.
							if(b.getWidth() > 0 && b.getHeight() > 0) {
							b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
							}
							else {
									SAEmailNotiLogs.LogD(TAG, "bitmap width or height value is below 0 so return null!");
									return null;
							}
						}

						// break leaves the single-pass block before os is created, so the method
						// then returns null.
						if (b == null)
							break;

						// The source is recycled only when createBitmap produced a separate
						// bitmap, since it may return the source itself.
						if (old != b) {
							SAEmailNotiLogs.LogD(TAG,"recyle old bitmap after scale");
							old.recycle();
						}
					}

					// Only one compression runs here, at the fixed quality of 50; there is no size
					// limit to retry against.
					os = new ByteArrayOutputStream();
					Log.d(TAG, "before compressing b.getByteCount() = " + b.getByteCount() + "quality = " + quality);

					b.compress(Bitmap.CompressFormat.JPEG, quality, os);
					resizeInfo.quality = quality;
					resizeInfo.bytesAfterCompress = os.size();
					Log.d(TAG, "after compressing os.size() = " + os.size());

				} catch (OutOfMemoryError e) {
					resizeInfo.oomCount++;
					Log.w(TAG, "getResizedImageData - image too big (OutOfMemoryError)");
				}

				resizeInfo.width = b.getWidth();
				resizeInfo.height = b.getHeight();
				b.recycle();
			} while (false);

			if (os != null) {
				part = os.toByteArray();
			} else {
				return null;
			}

			return part;
		} catch (FileNotFoundException e) {
			Log.e(TAG, e.getMessage(), e);
			return null;
		} catch (OutOfMemoryError e) {
			resizeInfo.oomCount++;
			Log.e(TAG, e.getMessage(), e);
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}

			if (os != null) {
				Log.d(TAG, "resize result : " + resizeInfo.width + "x" + resizeInfo.height + ", quality=" + resizeInfo.quality + ", rotated=" + resizeInfo.rotatedDeg + ",OOM=" + resizeInfo.oomCount);
				Log.d(TAG, "resize result : bytes before Compress=" + resizeInfo.bytesBeforeCompress + ", after=" + resizeInfo.bytesAfterCompress);
				try {
					os.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}

				if (createdLocalCopy) {
					try {
						locOs.close();
					} catch (IOException e) {
						Log.e(TAG, e.getMessage(), e);
					}
				}

			}
		}
	}

    /**
     * Decodes the header only, so no pixel memory is allocated. Failures to open or read the
     * stream are logged and leave mWidth and mHeight at 0.
     */
    private void decodeBoundsInfo(Uri uri) {
        try (InputStream input = mContext.getContentResolver().openInputStream(uri)) {
            final BitmapFactory.Options options = new BitmapFactory.Options();  
            options.inJustDecodeBounds = true; // get the resolution only
            BitmapFactory.decodeStream(input, null, options);

            int bitmapWidth = options.outWidth;  
            int bitmapHeight = options.outHeight;

            mWidth = bitmapWidth;
            mHeight = bitmapHeight;
            
            // No other code in the class sets mContentType, so this takes the MIME type reported
            // by the decoder, which may be null when the decoder cannot tell.
            if (mContentType == null) {
            	Log.d(TAG, "mContenType is null. so get from bitmapFactory options.outMimetype");
            	mContentType = options.outMimeType; 
            }
            
            // check bitmap has valid width/height            
            if (mWidth == 0 || mHeight == 0) {
                throw new IllegalStateException("Resolution must be > 0, width=" + mWidth + ",height=" + mHeight);
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException caught while opening stream", e);
        } catch (OutOfMemoryError E) {
        	Log.e(TAG, "OutOfMemoryError" + E);
        } catch (IOException e) {
            Log.e(TAG, "IOException caught while opening stream", e);
        }  
    }

	/**
	 * Reads the Orientation tag of the file at camFilePath and returns it as a whole number of
	 * degrees.
	 */
	public int getDegree( String camFilePath ) {
		int orientation = 0;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(camFilePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// When the file cannot be opened for EXIF reading, orientation falls back to
		// ORIENTATION_NORMAL. SAEmailUtils.exifOrientationToDegrees then converts the value, and
		// its result is cast to int.
		orientation = exif != null ? exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL) : ExifInterface.ORIENTATION_NORMAL;

		int degree = (int) SAEmailUtils.exifOrientationToDegrees(orientation);

		return degree;
	}
}
