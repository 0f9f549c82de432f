/*
 * Builds an image description from a content or file Uri, then provides raw reads, byte-size
 * lookups and a JPEG shrink pipeline for that image. The constructor first fills mPath and
 * mContentType through initFromContentUri or initFromFile, derives mSrc from mPath, then calls
 * decodeBoundsInfo to record pixel width and height. getResizedImageData relies on those stored
 * bounds to pick a scale, and it calls getOrientation and rotateBitmap. It writes its statistics
 * into resizeInfo. initMediaSize picks between the media size column and counting stream bytes.
 */
package com.samsung.accessory.saproviders.samessage;

import android.content.ContentResolver;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Telephony.Mms;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel.SAImageModel;
import com.samsung.accessory.saproviders.samessage.exif.SAExifInterface;
import com.samsung.accessory.saproviders.samessage.utils.SAMessageMimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class SAUriImage {

	/**
	 * Filled from the cursor row or the file Uri path; the constructor throws if it is still empty
	 * afterwards.
	 */
	private String mPath;
	/**
	 * Derived name: the last path segment, with a leading dot removed, spaces turned into
	 * underscores and "map" turned into "jpg".
	 */
	private String mSrc;
	private String mContentType;
	/**
	 * Pixel bounds read from the image header by decodeBoundsInfo; getResizedImageData scales from
	 * these, not from the decoded bitmap.
	 */
	private int mWidth;
	private int mHeight;

	public Context mContext;

	/**
	 * Filled by getResizedImageData and read back only for logging; oomCount is never reset, so it
	 * accumulates over calls on the same instance.
	 */
	public ResizeInfo resizeInfo = new ResizeInfo();

	private static final String TAG = "GM/UriImage";

	/**
	 * String.replace swaps every occurrence in the name, not only the extension, so "roadmap.png"
	 * becomes "roadjpg.png".
	 */
	private static String IMAGE_EXTN_MAP = "map";
	private static String IMAGE_EXTN_JPG = "jpg";

	// Maximum number of decode / scale attempts
	private static int NUMBER_OF_RESIZE_ATTEMPTS = 4;

	/**
	 * Column holding the attachment size
	 */
	private static final String[] ATTACHMENT_META_COLUMNS = {
		MediaStore.MediaColumns.SIZE
	};

	private static final String SCHEME_CONTENT = "content";
	private static final String SCHEME_FILE = "file";

	/**
	 * Match code for mms/part/# Uris; getOrientation reads EXIF for these instead of querying an
	 * orientation column.
	 */
	private static final int MMS_PART_ID = 12;

	private static final UriMatcher sURLMatcher = new UriMatcher(-1);
	static {
		sURLMatcher.addURI("mms", "part/#", MMS_PART_ID);
	}

	/**
	 * Throws IllegalArgumentException when the scheme is neither content nor file (mPath stays
	 * null) or when the content query fails. decodeBoundsInfo can also throw IllegalStateException
	 * for zero bounds.
	 */
	public SAUriImage(Context context, Uri uri) {
		mContext = context;

		String scheme = uri.getScheme();
		if(scheme!=null){
			Log.d(TAG, "scheme = "+scheme);
		}

		if (SCHEME_CONTENT.equals(scheme)) {
			initFromContentUri(context, uri);
		} else if (SCHEME_FILE.equals(scheme)) {
			initFromFile(uri);
		}

		if (TextUtils.isEmpty(mPath)) {
			throw new IllegalArgumentException("mPath == null");
		}

		// Use the last path segment as the source name
		mSrc = mPath.substring(mPath.lastIndexOf('/') + 1);
		// The length check keeps a bare "." unchanged, because stripping it would leave an empty
		// name.
		if (mSrc.startsWith(".") && mSrc.length() > 1) {
			// this could happen when the file name contains only extension. (.jpg,.gif etc)
			mSrc = mSrc.substring(1);
		}
		mSrc = mSrc.replace(' ', '_');
		mSrc = mSrc.replace(IMAGE_EXTN_MAP, IMAGE_EXTN_JPG);
		// Opens the Uri a second time to read only the header, after the path and MIME type are
		// known.
		decodeBoundsInfo(uri);
	}

	/**
	 * Copies the whole stream into memory in 1 KB chunks. Returns null when the resolver gives no
	 * stream or any exception occurs. It uses the Uri argument, not the one given to the
	 * constructor.
	 */
	public byte[] getOriginalImageData(Context context, Uri imageUri) {
		InputStream is = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte data[] = new byte[1024];
		int count;

		try
		{
			is = context.getContentResolver().openInputStream(imageUri);
			if(is!=null)
			{
				count = is.read(data, 0, data.length);
				while(count != -1 )
				{
					bos.write(data,0,count);
					count = is.read(data, 0, data.length);
				}
				return bos.toByteArray();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e(TAG,"IOException occured!");
				}
			}
		}
		return null;
	}

	/**
	 * Decodes the image and scales / compresses it as JPEG to fit the given limits.
	 *
	 * @param uriNew The original image's uri
	 * @return The compressed JPEG data, or null on failure
	 */
	public byte[] getResizedImageData(int widthLimit, int heightLimit, int byteLimit, Uri uriNew, Context context) {
		int imgWidth = mWidth;
		int imgHeight = mHeight;
		int imgMegaPixels = imgWidth * imgHeight;
		int nScaleRatio = 1;

		// Swaps the limits so their orientation matches the image; a 600x800 portrait image with
		// limits 640x480 is fitted into 480x640.
		if((mHeight > mWidth && widthLimit > heightLimit) || (mWidth > mHeight && heightLimit > widthLimit))
		{
			int w = widthLimit;
			widthLimit = heightLimit;
			heightLimit = w;
		}

		float scale = 1.0f;
		// Shrinks by 0.75 steps until both sides fit. For 4000x3000 into 1280x960: 0.75, 0.5625,
		// 0.4219, then 0.3164 gives 1265x949, which fits.
		while (imgWidth * scale > widthLimit || imgHeight * scale > heightLimit) {
			scale *= 0.75f;
		}
		int orientation = getOrientation(context, uriNew);

		// Images of at least 5*1024*1024 = 5,242,880 pixels start decoding at sample size 2;
		// 4000x3000 (12,000,000) does.
		if(imgMegaPixels >= (5 * 1024 * 1024))
			nScaleRatio = 2;

		int attempts = 1;

		InputStream is = null;
		ByteArrayOutputStream os = null;
		int inSampleSize = nScaleRatio;
		Bitmap b = null;
		int quality = 50;

		try {
			try {
				// Makes at most three decode tries: attempts goes 1, 2, 3 and stops at 4. The
				// sample size doubles only after an OutOfMemoryError, so a plain null result
				// retries at the same size.
				do
				{
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = inSampleSize;
					b = null;
					is = null;

					is = context.getContentResolver().openInputStream(uriNew);
					try {
						if (is != null) {
							b = BitmapFactory.decodeStream(is, null, options);
						}
					} catch (OutOfMemoryError oomEx) {
						// Retry with a larger sample size
						resizeInfo.oomCount++;
						Log.w(TAG, "getResizedImageData: img too large to decode (OutOfMemoryError), may try with larger sampleSize. Curr sampleSize="+inSampleSize);
						inSampleSize *= 2;
					} 
					finally {
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
								Log.e(TAG, e.getMessage(), e);
							}
							is = null;
						}
					}
				} while (b == null && ++attempts < NUMBER_OF_RESIZE_ATTEMPTS); // Try to decode it up to NUMBER_OF_RESIZE_ATTEMPT times.
				if (b == null) {
					return null;
				}
				resizeInfo.bytesBeforeCompress = b.getByteCount();
				// Scale down and lower the JPEG quality until the result fits the limits.
				boolean attachBitmapTooLarge = true;

				// Each outer pass rescales if the bitmap is over the pixel limits or the last JPEG
				// was over byteLimit. It then compresses, stepping quality down by 5 until the
				// data fits or quality drops below 40.
				attempts = 1;
				do {
					Bitmap resizedBitmap = null;
					try {
						// On the first pass os is null, so only the pixel limits can trigger
						// scaling; a bitmap decoded at sample size 2 may already fit.
						if (b.getWidth() > widthLimit || b.getHeight() > heightLimit || (os != null && os.size() > byteLimit)) {
							// Keep reference of previous bitmap obj so it can be recycled after scaling
							Bitmap prevB = b;
							// Target size comes from the original bounds times scale, so it is
							// independent of the sample size used to decode.
							int w = (int)(imgWidth * scale);
							int h = (int)(imgHeight * scale);

							Log.d(TAG, "getResizedImageData: retry scaling using Bitmap.createScaledBitmap: w="+w+", h="+h);
							if ((b == null || (b.getWidth() > 0 && b.getHeight() > 0)) &&
									w > 0 && h > 0)
								resizedBitmap = Bitmap.createScaledBitmap(b, w, h, false);
							else {
								Log.d(TAG, "bitmap width or height value is below 0 so return null!");
								return null;
							}
							if (resizedBitmap != null) {
								b = resizedBitmap;

								// createScaledBitmap can return the same object when the size is
								// unchanged; recycling it then would destroy the result.
								if (prevB != b) { // do not recycle same bitmap object
									Log.d(TAG, "recyle old bitmap after scale");
									prevB.recycle();
									prevB = null;
								}
								resizedBitmap = null;
							} else {
								return null;
							}
						}
						// The inner loop can leave quality at 35. Clamping to 40 means any later
						// pass compresses exactly once, at 40.
						if (quality < 40) {
							quality = 40;
						}
						while (true) {
							if (os != null) {
								try {
									os.close();
								} catch (IOException e) {
									Log.e(TAG, e.getMessage(), e);
								}
							}

							os = new ByteArrayOutputStream();
							Log.d(TAG, "before compressing b.getByteCount() = " +b.getByteCount() + "quality = "+ quality);

							b.compress(Bitmap.CompressFormat.JPEG, quality, os);

							resizeInfo.quality = quality;
							resizeInfo.bytesAfterCompress = os.size();
							Log.d(TAG, "after compressing os.size() = " +os.size());
							quality -= 5;
							// Starting from 50, the tries are 50, 45 and 40; after 40, quality
							// becomes 35 and the loop ends whether or not the data fits.
							if(os.size() <= byteLimit || quality < 40){
								break;
							}
						}
					} catch (java.lang.OutOfMemoryError e) {
						resizeInfo.oomCount++;
						Log.w(TAG, "getResizedImageData - image too big (OutOfMemoryError), will try  with smaller scale factor, cur scale factor: "+scale);
					}
					// Shrinks the scale again even after an OutOfMemoryError, so the next pass
					// asks for a smaller bitmap.
					scale *= 0.75f;
					// Decides whether another pass runs. After the last pass, the data is returned
					// even if it is still over byteLimit.
					attachBitmapTooLarge = (os == null || (os.size() > byteLimit));
				} while (attachBitmapTooLarge && ++attempts < NUMBER_OF_RESIZE_ATTEMPTS);
				byte[] resultByteArr = null;
				// Rotates only once the data fits. It recompresses once at the current quality,
				// which is 5 below resizeInfo.quality, and the new size is not checked against
				// byteLimit.
				if (!attachBitmapTooLarge && orientation != 0) {
					try {
						b = rotateBitmap(b, orientation);
						os = new ByteArrayOutputStream();
						b.compress(Bitmap.CompressFormat.JPEG, quality, os);
					} catch (java.lang.OutOfMemoryError e) {
						Log.w(TAG, "getResizedImageData - image too big (OutOfMemoryError)");
						if (os == null) {
							return null;
						}
					}
				}

				// Records the final dimensions before recycling; the JPEG bytes in os do not
				// depend on the bitmap afterwards.
				resizeInfo.width = b.getWidth();
				resizeInfo.height = b.getHeight();
				b.recycle();
				if (os != null) {
					resultByteArr = os.toByteArray();
					return resultByteArr;
				}
			} catch (FileNotFoundException e) {
				Log.e(TAG, e.getMessage(), e);
			} catch (OutOfMemoryError e) {
				resizeInfo.oomCount++;
				Log.e(TAG, e.getMessage(), e);
			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
				is = null;
			}
			if (os != null) {
				Log.d(TAG, "resize result : " +resizeInfo.width+"x"+resizeInfo.height+ ", quality=" +resizeInfo.quality+", rotated="+resizeInfo.rotatedDeg +",OOM=" + resizeInfo.oomCount);
				Log.d(TAG, "resize result : bytes before Compress="+resizeInfo.bytesBeforeCompress+", after="+resizeInfo.bytesAfterCompress);
				try {
					os.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
				os = null;
			}
		}
		return null;
	}

	/**
	 * True for content Uris whose authority starts with "media", which selects the DATA column in
	 * initFromContentUri.
	 */
	private static boolean isMediaUri(Uri uri) {
		String authority = uri.getAuthority();
		return SCHEME_CONTENT.equals(uri.getScheme()) &&
			authority != null &&
			authority.startsWith("media");
	}

	/**
	 * Returns the rotation in degrees, or 0 when it can't be found. Non-file, non-MMS-part Uris
	 * use the provider's ORIENTATION column; others parse EXIF from the stream.
	 */
	public static int getOrientation(Context context, Uri uri) {
		boolean Enable_LOG = true;

		long dur = 0;
		if(Enable_LOG)
			dur = System.currentTimeMillis();

		if (!SCHEME_FILE.equals(uri.getScheme()) && sURLMatcher.match(uri) != MMS_PART_ID) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

				// Uses only the first row; SQLiteException and IllegalArgumentException from the
				// query are ignored, so the method falls through to 0.
				if (cursor != null && cursor.moveToNext()) {
					return cursor.getInt(0);
				}
			} catch (SQLiteException em) {
			} catch (IllegalArgumentException eam) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if(Enable_LOG)
					dur = System.currentTimeMillis() - dur;
			}
			return 0;
		} else {
			if (Enable_LOG) Log.d(TAG, "getOrientation(), file or mms part : "+(sURLMatcher.match(uri) == MMS_PART_ID));
			try {
				InputStream is = context.getContentResolver().openInputStream(uri);
				try {
					SAExifInterface exif = new SAExifInterface();
					exif.readExif(is);
					Integer val = exif.getTagIntValue(SAExifInterface.TAG_ORIENTATION);
					if (val != null) {
						// The EXIF tag value is turned into degrees by
						// SAExifInterface.getRotationForOrientationValue.
						return SAExifInterface.getRotationForOrientationValue(val.shortValue());
					}
				} catch (IOException e) {
					Log.w(TAG, "Failed to read EXIF orientation", e);
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {}
					}
				}
			} catch (FileNotFoundException e) {
				Log.e(TAG, "Can't open uri: " + uri, e);
			} finally {
				if(Enable_LOG)
					dur = System.currentTimeMillis() - dur;
			}
			return 0;
		}
	}

	/**
	 * Rotate the given bitmap in the given angle
	 * @param bitmap The bitmap to be rotated
	 * @param orientation The rotation in degrees
	 * @return The rotated bitmap, or the given one if rotation was not possible
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
		if (orientation != 0 && bitmap != null) {
			Matrix m = new Matrix();
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			// Rotates about the centre; createBitmap with this matrix sizes the new bitmap to the
			// rotated bounds, so 90 degrees swaps width and height.
			m.setRotate(orientation, w / 2.0f, h / 2.0f);
			Bitmap temp = bitmap;
			bitmap = null;
			try {
				bitmap = Bitmap.createBitmap(temp, 0, 0, w, h, m, true);
				if (temp != bitmap && bitmap != null) {
					temp.recycle();
					temp = null;
				} else if (bitmap == null) {
					bitmap = temp;
				}
			} catch (OutOfMemoryError ex) {
				bitmap = temp;
				Log.e(TAG, "OOM in rotateBitmap", ex);
			}
		}
		return bitmap;
	}

	/**
	 * Returns Integer.MAX_VALUE for a null Uri and 0 when no size is found. mms and spammms Uris
	 * skip the size-column query and are measured from their stream. Exceptions from both helpers
	 * propagate to the caller.
	 */
	public int initMediaSize(Uri data) throws Exception {
		String uriStr;
		int sizeError = Integer.MAX_VALUE;

		if (data != null) {
			uriStr = data.toString();
			if(uriStr != null) {
				int size = 0;
				ContentResolver cr = mContext.getContentResolver();

				if(uriStr.contains("content://mms") || uriStr.contains("content://spammms")) {
					size = readSizeFromFile(cr, data);
				} else {
					size = readSizeFromMediaDB(cr, data);

					if(size == 0)
						size = readSizeFromFile(cr, data);
				}

				if (size != 0) {
					return size;
				}
				return 0;
			}
		}

		return sizeError;
	}

	/**
	 * Reads the SIZE column of the first row. An IllegalArgumentException from the query yields 0,
	 * which makes initMediaSize fall back to reading the stream. A SQLiteException is rethrown
	 * wrapped in Exception.
	 */
	private int readSizeFromMediaDB(ContentResolver resolver, Uri uri) throws Exception {
		int ret = 0;
		long size = 0;
		Cursor cursor = null;

		if (uri != null && resolver != null) {
			try {
				cursor = resolver.query(uri, ATTACHMENT_META_COLUMNS, null, null, null);
			} catch(IllegalArgumentException ie) {
				ie.printStackTrace();
				if (cursor != null) {
					cursor.close();
				}
				return 0;
			}
			catch(SQLiteException se) {
				Log.d(TAG, "Error when query attachment meta columns");
				throw new Exception(se);
			}
		}

		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					size = cursor.getLong(0);
					Log.d(TAG, "cursor size:" + size);
				}
			} finally {
				cursor.close();
			}
		}
		// Clamps to the int range; a 3 GiB value is returned as 2147483647.
		if (size > 0x7fffffff) {
			size = 0x7fffffff;
		}
		ret = (int) size;
		return ret;
	}

	/**
	 * A FileInputStream is measured from its channel without reading. Other streams are counted
	 * one read() at a time, and a null stream gives 0. A FileNotFoundException is rethrown, while
	 * other IOExceptions return the partial count.
	 */
	private int readSizeFromFile(ContentResolver resolver, Uri uri) throws Exception {
		int ret = 0;
		long size = 0;
		InputStream inputStream = null;

		try {
			inputStream  = resolver.openInputStream(uri);
			if (inputStream instanceof FileInputStream) {
				FileInputStream fis = (FileInputStream) inputStream ;
				size = fis.getChannel().size();
			} else {
				while ((inputStream  != null) && (-1 != inputStream .read())) {
					size++;
				}
			}
		} catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException caught while opening or reading stream", e);
			throw new Exception(e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, "IOException caught while opening or reading stream", e);
			if (e instanceof FileNotFoundException) {
				throw new Exception(e.getMessage());
			}
		} finally {
			if (inputStream  != null) {
				try {
					inputStream .close();
				} catch (IOException e) {
					Log.e(TAG, "IOException caught while closing stream", e);
				}
			}
		}

		if (size > 0x7fffffff) {
			size = 0x7fffffff;
		}
		ret = (int) size;
		return ret;
	}

	/**
	 * Takes the extension from the helper, or failing that the text after the last dot. It then
	 * maps the extension to a MIME type.
	 */
	private void initFromFile(Uri uri) {
		mPath = uri.getPath();
		SAMessageMimeTypeMap mimeTypeMap = SAMessageMimeTypeMap.getSingleton();
		String extension = SAMessageMimeTypeMap.getFileExtensionFromUrl(mPath);
		if (TextUtils.isEmpty(extension)) {
			// getMimeTypeFromExtension() doesn't handle spaces in filenames nor can it handle
			// urlEncoded strings. Let's try one last time at finding the extension.
			int dotPos = (mPath == null ? -1 : mPath.lastIndexOf('.'));
			if (dotPos >= 0) {
				extension = mPath.substring(dotPos + 1);
			}
		}

		mContentType = mimeTypeMap.getMimeTypeFromExtension(extension.toLowerCase());
		// Both init paths turn image/x-ms-bmp into image/bmp, so callers see a single bitmap MIME
		// type.
		if ("image/x-ms-bmp".equals(mContentType)) {
			mContentType = "image/bmp";
		}
	}

	/**
	 * Tests only the authority prefix, which selects the DISPLAY_NAME column in
	 * initFromContentUri.
	 */
	public static boolean isMemoUri (Uri uri) {
		String authority = uri.getAuthority();
		return authority.startsWith("com.samsung.android.memo");
	}

	/**
	 * Queries every column of the Uri. A null cursor or a cursor with no rows throws
	 * IllegalArgumentException. With several rows the count is logged and the first row is used.
	 */
	private void initFromContentUri(Context context, Uri uri) {
		Cursor c = context.getContentResolver().query(uri, null, null, null, null);
		if (c == null) {
			throw new IllegalArgumentException("Query on " + uri + " returns null result.");
		}
		try {
			if ((c.getCount() != 1) || !c.moveToFirst()) {
				Log.e(TAG, "Query on " + uri + " returns 0 or multiple rows.");
				Log.e(TAG, "cursor count = " + c.getCount());

				if (!c.moveToFirst()) {
					throw new IllegalArgumentException("Query on " + uri + " returns 0 or multiple rows.");
				}
			}

			String fileName;
			// MMS parts take FILENAME, falling back to _DATA, and their own CONTENT_TYPE column.
			// Other Uris pick a name column by authority.
			if (uri != null && SAImageModel.isMmsUri(uri)) {
				fileName = c.getString(c.getColumnIndexOrThrow(Mms.Part.FILENAME));
				if (TextUtils.isEmpty(fileName)) {
					fileName = c.getString(c.getColumnIndexOrThrow(Mms.Part._DATA));
				}
				mContentType = c.getString(c.getColumnIndexOrThrow(Mms.Part.CONTENT_TYPE));
			} else {
				if (uri != null && isMediaUri(uri)) {
					fileName = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
				} else if(uri != null && isMemoUri(uri))  {
					fileName = c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
				} else {
					// Falls back to whatever the provider returns as its first column.
					fileName = c.getString(0);
				}
				try {
					// Providers without a MIME_TYPE column make getColumnIndexOrThrow throw; the
					// resolver's getType is used then.
					mContentType = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
				} catch (IllegalArgumentException e) {
					// No mime type column, ask the resolver instead
					mContentType = context.getContentResolver().getType(uri);
					Log.v(TAG, "initFromContentUri: " +uri +", getType => "+ mContentType);
				}
			}
			if ("image/x-ms-bmp".equals(mContentType)) {
				mContentType = "image/bmp";
			}
			mPath = fileName;
		}
		finally {
			c.close();
		}
	}

	/**
	 * inJustDecodeBounds parses only the header, so no pixel memory is allocated. A missing file
	 * is only logged, leaving the bounds at 0 without an exception.
	 */
	private void decodeBoundsInfo(Uri uri) {
		InputStream input = null;

		try {
			input = mContext.getContentResolver().openInputStream(uri);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// Retrieve bitmap size only
			opt.inJustDecodeBounds = true;

			if (input != null) {
				BitmapFactory.decodeStream(input, null, opt);
			} else {
				Log.e(TAG, "decodeBoundsInfo input is null");
			}
			mWidth = opt.outWidth;
			mHeight = opt.outHeight;

			// Falls back to the type the decoder found in the header when neither the provider nor
			// the extension gave one.
			if (mContentType == null) {
				Log.d(TAG, "mContenType is null. so get from bitmapFactory options.outMimetype");
				mContentType = opt.outMimeType;
			}
			// Not caught here, so zero bounds make the constructor fail.
			if (mWidth == 0 || mHeight == 0) {
				throw new IllegalStateException(
					"Resolution must be > 0, width=" + mWidth + ",height=" + mHeight);
			}
		} catch (FileNotFoundException e) {
			Log.e(TAG, "IOException caught while opening stream", e);
		}
		catch(java.lang.OutOfMemoryError OOMeEx) {
			Log.e(TAG, "OutOfMemoryError" + OOMeEx);
		}
		finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					Log.e(TAG, "IOException caught while closing stream", e);
				}
			}
		}
	}

	/**
	 * Holds the outcome of the last getResizedImageData call; NOT_SET (-1) marks values not yet
	 * recorded.
	 */
	private static class ResizeInfo {
		private static final int NOT_SET = -1;
		public int bytesBeforeCompress;
		public int bytesAfterCompress;
		public int oomCount = 0;
		public int rotatedDeg = NOT_SET;
		public int width = NOT_SET;
		public int height = NOT_SET;
		public int quality = NOT_SET;
	}

	public String getContentType() {
		return mContentType;
	}

	public String getSrc() {
		return mSrc;
	}

	/**
	 * Original header width, not the size after resizing.
	 */
	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
}
