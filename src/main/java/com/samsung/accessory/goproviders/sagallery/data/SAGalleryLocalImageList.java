/*
 * Turns the result Intent of an image picker into a list of SAGalleryLocalImage records (path,
 * title, size, id, modify date). Each content Uri is resolved to a file path by the matching
 * route: the photos-provider Uri is rewritten to a media Uri, app provider Uris are copied into a
 * private temp folder, and others are queried for their data column. The path is then looked up in
 * the MediaStore image table, falling back to reading the file itself. All methods are static and
 * share no state beyond constants.
 */
package com.samsung.accessory.goproviders.sagallery.data;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryLoggerUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SAGalleryLocalImageList 
{
	private static final String TAG = "SAGalleryLocalImageList";
	/**
	 * Authority substrings; isFromAppProviderUri matches them with contains, so longer authorities
	 * holding them also match.
	 */
	private static final String WHATSAPP_PROVIDER_URI = "com.whatsapp";
	private static final String SAMSUNGNOTES_PROVIDER_URI = "com.samsung.android.app.notes.shareprovider";
	private static final String SAMSUNGMESSAGE_PROVIDER_URI = "com.samsung.android.withtalk.file";
	private static final String DISPLAY_NAME = "_display_name";
	/**
	 * Subfolder of the app's files dir that receives copies of app provider content; it is created
	 * on first use and not cleared here.
	 */
	private static final String TEMP_DIR_NAME = "/sagallery_resize_image_tmp/";
	
	/**
	 * Returns null when the Intent carries no Uri at all, otherwise a list of the images that
	 * could be resolved.
	 */
	public static ArrayList<SAGalleryLocalImage> getLocalImageList(Context mContext, Intent data)
	{
		ArrayList<SAGalleryLocalImage> localImages = null;
		// On API 16 and up, ClipData is preferred whenever present or when no single data Uri
		// exists; the else branch covers older devices and single-Uri results.
		if((android.os.Build.VERSION.SDK_INT >= 16) && (data.getData() == null || data.getClipData() != null))
		{
			Log.d(TAG,"ALLOW_MULTIPLE support");
			ClipData clipdata = data.getClipData();
			ArrayList<Uri> uriList = new ArrayList<Uri>();
			// Items without a Uri add null entries here; the single-Uri resolver returns null for
			// them and the list overload drops them.
			for(int i = 0; clipdata != null && i < clipdata.getItemCount(); i++)
			{
				uriList.add(clipdata.getItemAt(i).getUri());
			}
			
			if(uriList != null && uriList.size() != 0)
			{
				// Logs the number of picked Uris before resolution, so the logged count can exceed
				// the number of images returned.
				SAGalleryLoggerUtil.insertLog(mContext,"G041",null,String.valueOf(uriList.size()));
				localImages = getUritoLocalImageList(mContext, uriList);
				if(localImages == null || localImages.size() == 0)
				{
					Log.d(TAG,"paths is empty!");
				}
			}
			else
			{
				Log.d(TAG,"UriList data is null!");
			}
		}
		else 
		{
			if(data.getData() != null)
			{
				Log.d(TAG,"ALLOW_MULTIPLE not support");
				localImages = new ArrayList<SAGalleryLocalImage>();
				localImages.add(0, getUritoLocalImageList(mContext, data.getData()));
			}
			else
			{
				Log.d(TAG,"No Image URI - finish");
			}
		}
		return localImages;
	}
	
    /**
     * Resolves each Uri in order and keeps only non-null results, so the returned list is never
     * null but may be empty.
     */
    public static ArrayList<SAGalleryLocalImage> getUritoLocalImageList(Context mContext, ArrayList<Uri> uriList)
    {
    	ArrayList<SAGalleryLocalImage> LocalImageList = new ArrayList<SAGalleryLocalImage>();
    	SAGalleryLocalImage localImage = null;
    	for(int ix = 0; ix < uriList.size(); ix++)
    	{
    		localImage = getUritoLocalImageList(mContext, uriList.get(ix));
    		if(localImage != null)
    		{
    			LocalImageList.add(localImage);
    		}
    	}
    	
    	return LocalImageList;
    }

	/**
	 * Resolution order matters: the photos rewrite must run before the video check and provider
	 * routing so they see the media Uri. Returns null for video media, unresolvable Uris, or files
	 * that no longer exist.
	 */
	public static SAGalleryLocalImage getUritoLocalImageList(Context mContext, Uri contentUri)
	{
		if (contentUri == null)
		{
			return null;
		}
		SAGalleryLocalImage localImage = null;
			
        if(isFromGooglePhoto(contentUri))
        {
        	contentUri = SAGalleryLocalImageList.checkGoogleUriImage(contentUri);
        }
        String path = null;

        // Video items picked through a mixed picker are rejected here rather than returned as
        // images.
        if (contentUri.getPath().contains("/external/video/media/"))
		{
			Log.d(TAG, "path contains /external/video/media/!");
			return null;
		}
        
        // These providers expose no data column, so their content is copied to a local file and
        // that file's path is used.
        if(isFromAppProviderUri(contentUri))
        {
        	path = getFilePathFromAppProviderUri(mContext, contentUri);
        }
        else
        {
        	// Asks only for the data column, which holds the file path for MediaStore-backed Uris.
        	String[] proj = { MediaStore.Images.Media.DATA };
        	
            Cursor cursor = null;
            try {
                cursor = mContext.getContentResolver().query(contentUri, proj, null, null, null);
                if (cursor != null && cursor.moveToFirst())
                {
                    path =  cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally{
                if(cursor != null){
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        Log.d(TAG,"Cursor close error!");
                    }
                }
            }
        }	    
		
		// A file Uri has no provider row to query, so its path is read straight from the Uri.
		if(path == null)
		{
			if ("file".equals(contentUri.getScheme()))
			{
				return getFileUritoLocalImageList(contentUri);
			}
		}
		else
		{
			  // A path that the MediaStore image table does not index, such as a temp copy, falls
			  // back to the file system.
			  localImage = SAGalleryLocalImageList.getPathtoLocalImageList(mContext, path);
			  if(localImage == null)
			  {
				  return SAGalleryLocalImageList.getPathtoLocalImageListFromFileSystem(path);
			  }
		}

		return localImage;
	}

	/**
	 * Builds a record from the file alone; id -1 marks that no MediaStore row backs it.
	 */
	private static SAGalleryLocalImage getPathtoLocalImageListFromFileSystem(String path)
	{
		File file = new File(path);
		SAGalleryLocalImage localImage = null;
		if(file.exists())
		{
			localImage = new SAGalleryLocalImage();
			localImage.path = path;
			localImage.title = file.getName();
			localImage.id = -1;
			// lastModified is in milliseconds while MediaStore DATE_MODIFIED is in seconds, so
			// 1700000000123 becomes 1700000000 to keep both sources in one unit.
			localImage.modifyDate = file.lastModified()/1000;
			localImage.size = file.length();
		}
		return localImage;
	}

	/**
	 * Same record shape as the path fallback, with the path taken from the file Uri; returns null
	 * if the file is gone.
	 */
	private static SAGalleryLocalImage getFileUritoLocalImageList(Uri fileUri)
	{
		String path = fileUri.getPath();
		File file = new File(path);
		SAGalleryLocalImage localImage = null;
		if(file.exists())
		{
			localImage = new SAGalleryLocalImage();
			localImage.path = path;
			localImage.title = file.getName();
			localImage.id = -1;
			localImage.modifyDate = file.lastModified()/1000;
			localImage.size = file.length();
		}
		return localImage;
	}


	/**
	 * Looks up one image row whose data column equals the full path exactly; returns null when no
	 * row matches, which tells the caller to fall back to the file system.
	 */
	public static SAGalleryLocalImage getPathtoLocalImageList(Context mContext, String fileFullPath)
	{
		SAGalleryLocalImage localImage = null;
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = {MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATE_MODIFIED  };
		Cursor cursor = null;
        String SELECTION = MediaStore.Images.Media.DATA + " = ?";
        String[] selectionArgs = { fileFullPath };
        
        try {
            cursor = mContext.getContentResolver()
            		.query(uri, projection, SELECTION, selectionArgs, null);
            Log.d(TAG,"getPathtoLocalImageList cursor = "+cursor);
            if (cursor != null) {
                // Positions before the first row so the while loop reads the first match; the
                // break keeps only that row even if several share the path.
                cursor.moveToPosition(-1);
                int dataIndex = cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA);
                int nameIndex = cursor
                        .getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                int sizeindex = cursor
                        .getColumnIndex(MediaStore.Images.Media.SIZE);
                int idindex = cursor
                        .getColumnIndex(MediaStore.Images.Media._ID);
                int dateIndex = cursor
                        .getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
                while (cursor.moveToNext()) {
                	localImage = new SAGalleryLocalImage();
                	// Each column is read only if the provider returned it; missing columns leave
                	// the field at its default, except the title, which becomes "Unknown".
                	if(dataIndex >= 0)
                	{
                		localImage.path = cursor.getString(dataIndex);
                	}
                    if(nameIndex >= 0)
                    {
                    	localImage.title = cursor.getString(nameIndex);
                    }
                    else
                    {
                    	localImage.title = "Unknown";
                    }
                    
                    if(sizeindex >= 0)
                    {
                    	localImage.size = cursor.getLong(sizeindex);
                    }
                    if(idindex >= 0)
                    {
                    	localImage.id = cursor.getLong(idindex);
                    }
                    
                    if(dateIndex >= 0)
                    {
                    	localImage.modifyDate = cursor.getLong(dateIndex);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
            	try {
                    cursor.close();
                } catch (Exception e) {
                    Log.d(TAG,"Cursor close error!");
                }
            }
        }
		return localImage;
	}
	
	
    public static Uri checkGoogleUriImage(Uri uri)
    {
		if(uri != null)
		{
			if (isFromGooglePhoto(uri))
			{
				String path = uri.getPath();
				if(path.contains("content://media/external/images/media/"))
				{
					String temp1 = path.substring(path.lastIndexOf("media")+6);
					String tempID = temp1.substring(0, temp1.indexOf("/"));
					String sPath = "content://media/external/images/media/"+tempID;
					uri = Uri.parse(sPath);
				}
			}
		}
		return uri;
	}
    
    public static boolean isFromGooglePhoto(Uri uri)
    {
    	// Exact authority comparison, unlike the substring checks used for app providers.
    	return uri.getAuthority().equals("com.google.android.apps.photos.contentprovider");
    }
    
	private static final String COM_GOOGLE_ANDROID_APPS_PHOTOS_CONTENTPROVIDER = 
			"com.google.android.apps.photos.contentprovider";
	
	private static boolean isFromAppProviderUri(Uri uri)
	{
		boolean ret = false;
		if(uri.getAuthority().contains(SAMSUNGNOTES_PROVIDER_URI)
		|| uri.getAuthority().contains(SAMSUNGMESSAGE_PROVIDER_URI) 
		|| uri.getAuthority().contains(WHATSAPP_PROVIDER_URI))
		{
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Returns the path of a private copy of the provider's content, or null when the query fails,
	 * no display name is given, or the name would escape the temp folder.
	 */
	private static String getFilePathFromAppProviderUri(Context context, Uri uri)
	{
        String fileName = null;
        String filePath = null;
        
    	String[] projection = null;
    	Cursor returnCursor = null;
    	try {
            // A null projection asks for all columns, since only the display-name column is needed
            // and its presence varies by provider.
            returnCursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (returnCursor != null && returnCursor.moveToFirst()) {
            	if(returnCursor.getColumnIndex(DISPLAY_NAME) > -1)
                {
                	fileName = returnCursor.getString(returnCursor.getColumnIndex(DISPLAY_NAME));
                }
            }
		} catch (Exception e) {
			Log.e(TAG,"query failed!"+e.toString());
			return null;
		}finally{
            if(returnCursor != null){
                try {
                	returnCursor.close();
                } catch (Exception e) {
                    Log.d(TAG,"Cursor close error!");
                }
            }
        }
    	
		if(fileName != null)
        {
        	// The copy is named after the provider's display name, so a later pick with the same
        	// name overwrites the earlier copy.
        	File tmpDir = new File(context.getFilesDir().toString() + TEMP_DIR_NAME);
            if (!tmpDir.isDirectory())
                tmpDir.mkdirs();
            File dir = new File(tmpDir, fileName);
            // The display name comes from another app; a name such as "../x.jpg" would resolve
            // outside the temp folder, so such names are refused before any file is opened.
            if (!isInsideDirectory(tmpDir, dir)) {
                Log.e(TAG, "file name is not inside the temp directory");
                return null;
            }
            try (InputStream input = context.getContentResolver().openInputStream(uri);
                    FileOutputStream fout = new FileOutputStream(dir)) {
                // Bytes are copied in 8000-byte chunks only when the provider hands back a
                // FileInputStream.
                if (input instanceof FileInputStream) {
                    final FileInputStream fin = ((FileInputStream) input);
                    final byte[] buffer = new byte[8000];
                    int size;
                    while ((size = fin.read(buffer)) != -1) {
                        fout.write(buffer, 0, size);
                    }
                }
                filePath = Uri.fromFile(dir).getPath();
            } catch (IOException ex) {
                Log.e(TAG, "IOException caught while opening or reading stream", ex);
                // Removes a partly written copy after a failed read so no truncated file is left
                // behind.
                if (ex.getMessage() != null && dir != null && dir.exists()) {
                    dir.delete();
                }
            }
        }
		return filePath;
	}

	/**
	 * Compares canonical paths so ".." segments and symlinks are resolved first; the appended
	 * separator stops a sibling such as "/a/tmp2/f" from passing as inside "/a/tmp". Any
	 * IOException counts as outside.
	 */
	private static boolean isInsideDirectory(File baseDir, File file)
	{
		try {
			String basePath = baseDir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
}
