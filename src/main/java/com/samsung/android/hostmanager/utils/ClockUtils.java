/*
 * Static helpers for watch-face data kept on the phone: copying files, reading and writing the
 * clock list XML as ClocksSetup objects, checking a face XML for a Settings element, matching a
 * device's Bluetooth name against fixed model names, building folder paths, and rewriting gallery
 * .png file names with background post-fixes. The path getters chain: the clock resource and cache
 * folders are built from the device folder, which is built from the GM folder. Each getter caches
 * its result in a static field. The three device-level paths are rebuilt only when the cached
 * string doesn't contain the current device type. readClockListXML and writeClocksListXML use the
 * same tag names and the same "true"/"false" spelling, so a written list reads back.
 */
package com.samsung.android.hostmanager.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.jsoncontroller.ClockSettingsJSONReceiver;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.wearablesettings.SettingsClockPreviewInfo;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.NonReadableChannelException;
import java.nio.channels.NonWritableChannelException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ClockUtils {
    private static final String TAG = ClockUtils.class.getSimpleName();
    /**
     * Compared case-insensitively in isSupportedGallery, so "Digital" also matches.
     */
    private static final String DIGITAL_CLOCK_NAME = "digital";
    public static final String MY_PHOTO_CLOCK_NAME = "photo";
    public static final String DIGITAL_COMP_NONE = "none";
    private static final String GALLERY_FOLDER_NAME = "Gallery";
    /**
     * With a '/' separator this is "/Gallery/".
     */
    public static final String GALLERY_FOLDER = File.separator + GALLERY_FOLDER_NAME + File.separator;
    /**
     * Used as a marker, not a true suffix: removeExtension cuts at the first ".png" found anywhere
     * in the name.
     */
    public static final String GALLERY_EXTENSION = ".png";
    /**
     * Background post-fixes stripped by removeBackgroundPostFix, which tests this one before the
     * "_com_on" one.
     */
    public static final String BACKGROUND_COM_OFF_VI_OFF = "_com_off_vi_off";
    public static final String BACKGROUND_COM_ON_VI_OFF = "_com_on_vi_off";
    public static final String HISTORYBG_LIST_FILENAME = "HomeBackground_Gallery.xml";
    /**
     * Lazily filled path caches shared by every caller. The GM folder is computed once; the other
     * three hold the path for one device type at a time and are replaced when the type changes.
     */
    private static String GM_FOLDER_FULL_PATH = null;
    private static String GM_DEVICE_FOLDER_FULL_PATH = null;
    private static String CLOCK_RESOURCE_FOLDER_FULL_PATH = null;
    private static String CLOCK_RESOURCE_CACHE_FOLDER_FULL_PATH = null;

    /**
     * Chunk size in bytes for the read/write loop in copyFileFromXML.
     */
    private static final int BUFFER = 1024;

    /**
     * Copy source file to desination file
     *
     * @param deviceID a device ID of the Gear device
     * @param srcFileName a source file that contains the path belonging to data full path
     * @param dstFileName a destination file Name that contains the path belonging to data full path
     * @return boolean true if copied or if the source file does not exist, false otherwise
     **/
    public static boolean copyFileFromXML( String deviceID, String srcFileName, String dstFileName ) {
        Log.i( TAG, "copyFileFromXML() - srcFileName : " + srcFileName + " / dstFileName : " + dstFileName );

        // TextUtils.isEmpty is true for both null and "", so either name rejects the copy before
        // any file access.
        if( TextUtils.isEmpty( srcFileName ) ) {
            Log.e( TAG, "copyFileFromXML() - srcFileName is empty." );
            return false;
        }

        if( TextUtils.isEmpty( dstFileName ) ) {
            Log.e( TAG, "copyFileFromXML() - dstFileName is empty." );
            return false;
        }

        // An unknown device ID yields no setup manager, and the copy fails with false.
        SetupManager setupMgr = ManagerUtils.getSetupMgr( deviceID );
        if( setupMgr == null ) return false;

        // Plain concatenation with no separator added, so both names must already be relative to
        // the device's data folder.
        String srcXMLPath = setupMgr.getDataFullPath() + srcFileName;
        String dstXMLPath = setupMgr.getDataFullPath() + dstFileName;

        FileInputStream in = null;
        FileOutputStream out = null;
        boolean result = false;
        try {
            // If the source is missing nothing is opened, yet result still becomes true, so the
            // return value can't distinguish a skipped copy from a done one.
            if( new File( srcXMLPath ).exists() ) {
                in = new FileInputStream( srcXMLPath );
                out = new FileOutputStream( dstXMLPath );

                byte[] buf = new byte[ BUFFER ];
                int len;
                // Copies up to BUFFER bytes per pass until end of stream (-1); a zero-length read
                // also ends the loop.
                while( ( len = in.read( buf, 0, buf.length ) ) != -1 ) {
                    if( len != 0 ) {
                        out.write( buf, 0, len );
                    } else {
                        break;  // out 데이터 체크
                    }
                }
            }
            // Reached only when no exception was thrown, whether or not a copy happened.
            result = true;
        } catch( Exception e ) {
            e.printStackTrace();
            // Any failure deletes the destination path, including one that existed before the
            // call, so no partial file is left.
            new File( dstXMLPath ).delete();
        } finally {
            // Close failures are only printed; they don't change the result that was already set.
            if( out != null ) {
                try {
                    out.close();
                } catch( IOException e ) {
                    e.printStackTrace();
                }
            }
            if( in != null ) {
                try {
                    in.close();
                } catch( IOException e ) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Null-safe, exact, case-sensitive match against one fixed clock type string.
     */
    public static boolean isDigitalPhotoClock( String clockType ) {
        return clockType != null && clockType.equals( "com.samsung.watch-face-editor-digital-photo" );
    }

    /**
     * Scans the device's whole clock setup list without stopping, so if several entries share
     * packageName the last one's clock name wins. Returns null when the list is null or nothing
     * matches. packageName must be non-null, since equals is called on it.
     */
    public static String getClockType( String deviceID, String packageName ) {
        String clockType = null;
        SetupManager setupMgr = ManagerUtils.getSetupMgr( deviceID );
        ArrayList<ClocksSetup> clocksSetupList = setupMgr.getClockSetupList();
        if( clocksSetupList != null ) {
            for( ClocksSetup clocksSetup : clocksSetupList ) {
                if( packageName.equals( clocksSetup.getPackageName() ) ) {
                    clockType = clocksSetup.getClockName();
                }
            }
        }
        return clockType;
    }

    public static boolean isSupportedGallery( String clockName ) {
        // clockName must be non-null; e.g. "PHOTO" and "digital" give true, "analog" gives false.
        return clockName.equalsIgnoreCase( DIGITAL_CLOCK_NAME ) || clockName.equalsIgnoreCase( MY_PHOTO_CLOCK_NAME );
    }

    public static ArrayList<String> getBackgroundName( String deviceID, String packageName ) {
        Log.d( TAG, "getBackgroundName() - packageName : " + packageName );
        String deviceType = StatusUtils.getDeviceType( deviceID );
        // Empty holders handed to the parse call; after it returns, the selected background list
        // is read out of specificInfo. previewList is passed along but not returned.
        SettingsClockPreviewInfo specificInfo = new SettingsClockPreviewInfo();
        ArrayList<SettingsItemInfo> previewList = new ArrayList<SettingsItemInfo>();
        ClockSettingsJSONReceiver.getInstance().PreviewTagParsing_ResultFile( previewList, specificInfo, deviceType, packageName, deviceID );
        ArrayList<String> backgroundName = specificInfo.getBGInfo().getSelectedBGList(); //get background name of selected clock on deviceID

        return backgroundName;
    }


    /**
     * <p>Copies the file located at 'inputFilePath' to 'outputFileContainerPath', replacing any existing file there<br>
     */
    public static boolean copyToTargetPath(String inputFilePath,String outputFileContainerPath){
        Log.i( TAG,"inputFilePath : " + inputFilePath + "    ...outputFileContainerPath : " + outputFileContainerPath );
        boolean success=false;
        // Null paths skip everything and return false; after trimming, blank paths do the same.
        if(inputFilePath!=null && outputFileContainerPath!=null){
            inputFilePath=inputFilePath.trim();
            outputFileContainerPath=outputFileContainerPath.trim();
            if(!inputFilePath.isEmpty() && !outputFileContainerPath.isEmpty()){
                File inputFile=new File(inputFilePath);
                if(inputFile.exists()){
                    // Set to true so that only a failed delete of an existing output can veto the
                    // copy; if nothing exists at the output path, the copy proceeds.
                    success=true;
                    File outputFile=new File(outputFileContainerPath);
                    if(outputFile.exists()){
                        // An existing file must be removed first; if delete fails the method
                        // returns false without touching the streams.
                        success=outputFile.delete();
                        if(!success){
                            Log.d(TAG, "It could not delete previous file located at: " + outputFileContainerPath);
                        }
                    }
                    if(success){
                        // Reset so that only a transfer that moves bytes reports success.
                        success=false;
                        outputFile.setReadable(true);
                        FileInputStream inputStream=null;
                        FileOutputStream outputStream=null;
                        FileChannel inputChannel = null;
                        FileChannel outputChannel = null;
                        try {
                            inputStream = new FileInputStream(inputFile);
                            // Opening the output stream creates an empty file at the output path,
                            // so it exists even when the copy below doesn't happen.
                            outputStream = new FileOutputStream(outputFile);
                            // An input that reports no available bytes, such as an empty file,
                            // skips the transfer and leaves an empty output with a false result.
                            if(inputStream.available()>0) {
                                inputChannel = inputStream.getChannel();
                                outputChannel = outputStream.getChannel();
                                // One transferTo call from position 0 over the channel's full
                                // size; any positive count returned is taken as success.
                                if (inputChannel.transferTo(0, inputChannel.size(), outputChannel) >0){
                                    success = true;
                                    Log.d(TAG, "Output file size: " + outputFile.length());
                                    Log.d(TAG, "Output file saved at: " + outputFileContainerPath);
                                }
                            }

                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (NonReadableChannelException e) {
                            e.printStackTrace();
                        } catch (NonWritableChannelException e) {
                            e.printStackTrace();
                        } catch (ClosedChannelException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // Each close has its own try so a failure on one doesn't skip the
                            // others; closing a file stream also closes the channel it handed out.
                            try {
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            try {
                                if (outputStream != null) {
                                    outputStream.flush();
                                    outputStream.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            try {
                                if (outputChannel != null) {
                                    outputChannel.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            try {
                                if (inputChannel != null) {
                                    inputChannel.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }else {
                    Log.d(TAG, "No such input file exists: " + inputFilePath);
                }
            }
        }

        Log.d( TAG,"copyToTargetPath(" + inputFilePath + ", " + outputFileContainerPath + ")-->result = " + success );
        return success;
    }

    /**
     * Read information from clock list xml file
     *
     * @param fullPath clocklist full path
     * @return clocksSetup list
     **/
    public static ArrayList<ClocksSetup> readClockListXML( String fullPath ) throws Exception {
        Log.i( TAG, "readClockListXML() - filePath : " + fullPath );

        ArrayList<ClocksSetup> clocksSetupList = new ArrayList<ClocksSetup>();

        File clocksFile = new File( fullPath );
        if( !clocksFile.exists() ) {
            return clocksSetupList;
        }

        InputStream in = null;
        try {
            in = new BufferedInputStream( new FileInputStream( clocksFile ) );

            DocumentBuilderFactory dbFactoty = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactoty.newDocumentBuilder();
            Document clockListDoc = dBuilder.parse( in );

            // Matches "item" elements at any depth in document order, not only direct children of
            // the root.
            NodeList nodeList = clockListDoc.getElementsByTagName( "item" );

            int nodeList_count = nodeList.getLength();
            Log.d( TAG, "clocklist.xml - nodeList_count : " + nodeList_count );

            for( int i = 0; i < nodeList_count; i++ ) {
                Element item = ( Element ) nodeList.item( i );
                // These eight tags are required: if one is absent, item(0) is null and the
                // NullPointerException is caught by the generic catch below, which stops the loop.
                // The items parsed so far are returned; e.g. if the third of five items lacks
                // ClassName, the list holds two entries.
                String appName = item.getElementsByTagName( "AppName" ).item( 0 ).getTextContent();
                String packageName = item.getElementsByTagName( "PackageName" ).item( 0 ).getTextContent();
                String className = item.getElementsByTagName( "ClassName" ).item( 0 ).getTextContent();
                String imageFileName = item.getElementsByTagName( "ImageFileName" ).item( 0 ).getTextContent();
                String settingFileName = item.getElementsByTagName( "SettingFileName" ).item( 0 ).getTextContent();
                String preLoad = item.getElementsByTagName( "PreLoad" ).item( 0 ).getTextContent();
                String category = item.getElementsByTagName( "AppCategory" ).item( 0 ).getTextContent();
                String clockType = item.getElementsByTagName( "ClockType" ).item( 0 ).getTextContent();
                // Defaults for the optional tags Version, IsShown and supportAOD, used when the
                // tag is absent.
                String version = "1.0.0";
                String isShown = "false";
                String isSupportedAod = "false";
                if( item.getElementsByTagName( "Version" ) != null && item.getElementsByTagName( "Version" ).getLength() > 0
                    && item.getElementsByTagName( "Version" ).item( 0 ) != null ) {
                    version = item.getElementsByTagName( "Version" ).item( 0 ).getTextContent();
                }
                if( item.getElementsByTagName( "IsShown" ) != null && item.getElementsByTagName( "IsShown" ).getLength() > 0
                        && item.getElementsByTagName( "IsShown" ).item( 0 ) != null ) {
                    isShown = item.getElementsByTagName( "IsShown" ).item( 0 ).getTextContent();
                }
                // Only "true" in any letter case counts as true; "yes", "1" or an empty text give
                // false. The same rule applies to supportAOD, PreLoad and PushPrivilege.
                boolean isShownBool = "true".equalsIgnoreCase( isShown );

                if( item.getElementsByTagName( "supportAOD" ) != null && item.getElementsByTagName( "supportAOD" ).getLength() > 0
                        && item.getElementsByTagName( "supportAOD" ).item( 0 ) != null ) {
                    isSupportedAod = item.getElementsByTagName( "supportAOD" ).item( 0 ).getTextContent();
                }
                boolean isSupportedAodBool = "true".equalsIgnoreCase( isSupportedAod );

                boolean isPreloaded = "true".equalsIgnoreCase( preLoad );

                String pushPrivilege = "false";
                if( ( item.getElementsByTagName( "PushPrivilege" ) != null ) && item.getElementsByTagName( "PushPrivilege" ).getLength() > 0 && item.getElementsByTagName( "PushPrivilege" ).item( 0 ) != null ) {
                    pushPrivilege = item.getElementsByTagName( "PushPrivilege" ).item( 0 ).getTextContent();
                }
                boolean pushPrivilegeBoolean = "true".equalsIgnoreCase( pushPrivilege );

                // The argument order differs from the tag order in the file; writeClocksListXML
                // writes these fields back from the getters under the same tag names.
                ClocksSetup clocksSetup = new ClocksSetup( appName, packageName, className, imageFileName, settingFileName, isPreloaded, version, isShownBool, category, clockType, pushPrivilegeBoolean, isSupportedAodBool );
                clocksSetupList.add( clocksSetup );
                Log.d( TAG, "clocklist.xml - Appname : " + appName + "preloadState:" + isPreloaded );
            }
        } catch( ParserConfigurationException e ) {
            e.printStackTrace();
        } catch( Exception e ) {
            e.printStackTrace();
        } finally {
            if( in != null ) {
                in.close();
            }
        }
        return clocksSetupList;
    }

    /**
     * Write new clocksSetup list to clock list xml file
     *
     * @param packageList
     * @throws ParserConfigurationException
     * @throws TransformerFactoryConfigurationError
     * @throws TransformerException
     */
    public static void writeClocksListXML( String fullPath, ArrayList<ClocksSetup> packageList ) throws ParserConfigurationException, TransformerFactoryConfigurationError, TransformerException {
        Log.i( TAG, "writeClocksListXML() - filePath : " + fullPath );

        File destFile = new File( fullPath );
        if( !destFile.exists() ) {
            Log.e( TAG, "failed to create clocklist.xml!!!" );
            return;
        }

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        Document clockListdoc = dBuilder.newDocument();
        Element rootElement = clockListdoc.createElement( "Clock" );
        clockListdoc.appendChild( rootElement );

        // Each entry produces the same tag set readClockListXML reads; AppName is filled from
        // getClockName().
        for( ClocksSetup data : packageList ) {
            Element item = clockListdoc.createElement( "item" );
            rootElement.appendChild( item );

            Element appName = clockListdoc.createElement( "AppName" );
            appName.setTextContent( data.getClockName() );
            item.appendChild( appName );

            Element packageName = clockListdoc.createElement( "PackageName" );
            packageName.setTextContent( data.getPackageName() );
            item.appendChild( packageName );

            Element className = clockListdoc.createElement( "ClassName" );
            className.setTextContent( data.getClassName() );
            item.appendChild( className );

            Element imageFileName = clockListdoc.createElement( "ImageFileName" );
            imageFileName.setTextContent( data.getClockImageName() );
            item.appendChild( imageFileName );

            Element settingFileName = clockListdoc.createElement( "SettingFileName" );
            settingFileName.setTextContent( data.getSettingFileName() );
            item.appendChild( settingFileName );

            Element preLoad = clockListdoc.createElement( "PreLoad" );
            // Booleans are written in lower case as "true"/"false", which the reader accepts
            // case-insensitively.
            preLoad.setTextContent( ( data.getPreloadedState() ) ? "true" : "false" );
            item.appendChild( preLoad );

            Element version = clockListdoc.createElement( "Version" );
            version.setTextContent( data.getVersion() );
            item.appendChild( version );

            Element isShown = clockListdoc.createElement( "IsShown" );
            isShown.setTextContent( ( data.getShownState() ) ? "true" : "false" );
            item.appendChild( isShown );

            Element appCategory = clockListdoc.createElement( "AppCategory" );
            appCategory.setTextContent( data.getAppCategory() );
            item.appendChild( appCategory );

            Element clockType = clockListdoc.createElement( "ClockType" );
            clockType.setTextContent( data.getClockType() );
            item.appendChild( clockType );

            Element supportAod = clockListdoc.createElement( "supportAOD" );
            supportAod.setTextContent( ( data.isSupportAOD() ) ? "true" : "false" );
            item.appendChild( supportAod );

            Element pushPrivilege = clockListdoc.createElement( "PushPrivilege" );
            pushPrivilege.setTextContent( ( data.getPushPrivilege() ) ? "true" : "false" );
            item.appendChild( pushPrivilege );
        }

        // A default identity transformer serializes the DOM straight to destFile, overwriting what
        // was there.
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        DOMSource source = new DOMSource( clockListdoc );
        StreamResult result = new StreamResult( destFile );
        transformer.transform( source, result );
    }

    /**
     * <p>
     * Checking current watch face have setting file or not ?<br>
     * </p>
     *
     * @param filePath
     * @return true if current watch face have tag "Settings", false otherwise.
     **/
    public static boolean hasSettingsTag( String filePath ) {
        // filePath must be non-null, since new File(null) throws. A missing file, a parse failure
        // or a read failure all give false.
        InputStream in = null;
        boolean hasSettingsTag = false;
        File file = new File( filePath );
        try {
            if( file.exists() ) {
                in = new BufferedInputStream( new FileInputStream( file ) );
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse( in, null );
                Element element = null;
                if( doc != null ) {
                    element = doc.getDocumentElement();
                }

                NodeList nodelist = null;
                if( element != null ) {
                    // Searches all descendants of the root, so a "Settings" element at any depth
                    // makes the result true.
                    nodelist = element.getElementsByTagName( "Settings" );
                }
                if( nodelist != null && nodelist.getLength() > 0 ) {
                    hasSettingsTag = true;
                }
            } else {
                Log.e( TAG, "file is null or not exists!!!" );
            }
        } catch( ParserConfigurationException e ) {
            e.printStackTrace();
        } catch( SAXException e ) {
            e.printStackTrace();
        } catch( IOException e ) {
            e.printStackTrace();
        } finally {
            if( in != null ) {
                try {
                    in.close();
                } catch( IOException e ) {
                    e.printStackTrace();
                }
            }
        }
        Log.i( TAG, "hasSettingsTag() - filePath : " + filePath + " / hasSettingsTag : " + hasSettingsTag );

        return hasSettingsTag;
    }

    /**
     * Check by Bluetooth name whether the device is WC1 or not
     *
     * @param deviceID a device ID of the Gear device
     * @return boolean true if it's WC1, false otherwise
     **/
    public static boolean isWC1( String deviceID ) {
        // Exact, case-sensitive match of the Bluetooth name; a null name gives false because the
        // literal's equals is used.
        String deviceName = CommonUtils.getBTName( deviceID );
        boolean result = "Gear S2".equals( deviceName );
        Log.d( TAG, "isWC1() - result : " + result );
        return result;
    }

    /**
     * Check by Bluetooth name whether the device is Solis or not
     *
     * @param deviceID a device ID of the Gear device
     * @return boolean true if it's Solis, false otherwise
     **/
    public static boolean isSolis( String deviceID ) {
        String deviceName = CommonUtils.getBTName( deviceID );
        // Either of two exact Bluetooth names counts as Solis; any other name, or null, gives
        // false.
        boolean result = "Gear C".equals( deviceName ) ||  "Gear S3".equals( deviceName );
        Log.d( TAG, "isSolis() - result : " + result );
        return result;
    }

    /**
     * Check by Bluetooth name whether the device is Gear sport or not
     *
     * @param deviceID a device ID of the Gear device
     * @return boolean true if it's Gear sport, false otherwise
     **/
    public static boolean isGearSport( String deviceID ) {
        String deviceName = CommonUtils.getBTName( deviceID );
        // Single exact, case-sensitive name match; null gives false.
        boolean result = "Gear Sport".equals( deviceName );
        Log.d( TAG, "isGearSport() - result : " + result );
        return result;
    }

    /**
     * Check by Bluetooth name whether the device is Galileo or not
     *
     * @param deviceID a device ID of the Gear device
     * @return boolean true if it's Galileo, false otherwise
     **/
    public static boolean isGalileo( String deviceID ) {
        String deviceName = CommonUtils.getBTName( deviceID );
        // Either of two exact names gives true; null gives false.
        boolean result = "Gear S4".equals( deviceName ) || "Galaxy Watch".equals( deviceName );
        Log.i( TAG, "isGalileo : " + result );
        return result;
    }

    /**
     * Get a File name without file extension from a given file name
     *
     * @param fileName a File name includes the file extension
     * @return a File name without file extension
     **/
    private static String removeExtension( String fileName ) {
        // Cuts at the first ".png" and drops everything from there on; e.g. "bg.png" gives "bg"
        // and "a.png.png" gives "a". Null, empty or a name without ".png" gives null.
        if( fileName != null && !fileName.isEmpty() ) {
            int endIndex = fileName.indexOf( GALLERY_EXTENSION );
            if( endIndex < 0 ) {
                Log.e( TAG, "removeExtension() - fileName : " + fileName );
                return null;
            }
            return fileName.substring( 0, endIndex );
        } else Log.e( TAG, "removeExtension() - fileName : " + fileName );
        return null;
    }

    /**
     * Add the post-fix to a given file name
     *
     * @param fileName a file name to add the post-fix
     * @param postFix a post-fix
     * @return a file name after adding
     */
    public static String addPostFix( String fileName, String postFix ) {
        // e.g. ("bg.png", "_com_on_vi_off") gives "bg_com_on_vi_off.png". Any text after the first
        // ".png" is lost, because removeExtension cuts there.
        if( fileName == null || fileName.isEmpty() || !fileName.contains( GALLERY_EXTENSION ) ) {
            Log.e( TAG, "addPostFix() - fileName : " + fileName );
            return null;
        }

        String newFileName = removeExtension( fileName );
        return newFileName != null ? newFileName + postFix + GALLERY_EXTENSION : null;
    }

    /**
     * Get a file name without background post-fix from a given background file name
     *
     * @param fileName a background file name
     * @return a file name without background post-fix
     **/
    public static String removeBackgroundPostFix( String fileName ) {
        // fileName must be non-null. The off-off post-fix is checked first, so a name holding both
        // is split on that one. A name with neither is returned unchanged.
        final String preFix;
        if( fileName.contains( BACKGROUND_COM_OFF_VI_OFF ) ) preFix = BACKGROUND_COM_OFF_VI_OFF;
        else if( fileName.contains( BACKGROUND_COM_ON_VI_OFF ) ) preFix = BACKGROUND_COM_ON_VI_OFF;
        else return fileName;

        // split takes a regular expression, but these post-fixes hold only letters and
        // underscores, so they match literally; the text before the first occurrence is kept, e.g.
        // "bg_com_off_vi_off" gives "bg".
        String[] newFileName = fileName.split( preFix );
        return newFileName[ 0 ];
    }

    /**
     * Get the GM folder path in the phone
     *
     * @param context a host device context
     * @return the GM folder path in the phone
     */
    public static String getGMFolderFullPath( Context context ) {
        // Built once from the first context passed and reused for every later call whatever
        // context is given; the path ends with a separator.
        if( GM_FOLDER_FULL_PATH == null ) {
            GM_FOLDER_FULL_PATH = FileEncryptionUtils.getEncryptionContext( context ).getFilesDir() + File.separator;
        }
        return GM_FOLDER_FULL_PATH;
    }

    /**
     * Get the GM folder path of a Gear device
     *
     * @param deviceID a device ID of the Gear device
     * @return the GM folder path of the device in the phone
     */
    public static String getGMDeviceFolderFullPath( Context context, String deviceID ) {
        String deviceType = StatusUtils.getDeviceType( deviceID );
        // Reused while the cached path contains the current device type as a substring; otherwise
        // rebuilt as GM folder + device type + separator, e.g. a switch from type A to type B
        // gives ".../files/B/".
        if( GM_DEVICE_FOLDER_FULL_PATH == null || !GM_DEVICE_FOLDER_FULL_PATH.contains( deviceType ) ) {
            GM_DEVICE_FOLDER_FULL_PATH = getGMFolderFullPath( context ) + StatusUtils.getDeviceType( deviceID ) + File.separator;
        }
        return GM_DEVICE_FOLDER_FULL_PATH;
    }

    /**
     * Get a resource folder full path of a Gear device
     *
     * @param context a host device context
     * @param deviceID a device ID of the Gear device
     * @return a resource folder path in the phone
     */
    public static String getClockRscFolderFullPath( Context context, String deviceID ) {
        String deviceType = StatusUtils.getDeviceType( deviceID );
        // Same substring rule as the device folder; the result is device folder + "clock_preview"
        // + separator.
        if( CLOCK_RESOURCE_FOLDER_FULL_PATH == null || !CLOCK_RESOURCE_FOLDER_FULL_PATH.contains( deviceType ) ) {
            CLOCK_RESOURCE_FOLDER_FULL_PATH = getGMDeviceFolderFullPath( context,  deviceID ) + "clock_preview" + File.separator;
        }
        return CLOCK_RESOURCE_FOLDER_FULL_PATH;
    }

    /**
     * Get a cache resource folder full path of a Gear device
     *
     * @param deviceID a device ID of the Gear device
     * @return a clock resource cache folder
     */
    public static String getClockRscCacheFolderFullPath( Context context, String deviceID ) {
        String deviceType = StatusUtils.getDeviceType( deviceID );
        // When rebuilt, the "cache" directory is created if missing before the separator is
        // appended. Later calls that hit the cache return the string without checking that the
        // directory still exists.
        if( CLOCK_RESOURCE_CACHE_FOLDER_FULL_PATH == null || !CLOCK_RESOURCE_CACHE_FOLDER_FULL_PATH.contains( deviceType ) ) {
            StringBuilder cacheFolderBuilder = new StringBuilder();
            cacheFolderBuilder.append( getGMDeviceFolderFullPath( context, deviceID ) );
            cacheFolderBuilder.append( "cache" );

            File rscCacheFolder = new File( cacheFolderBuilder.toString() );
            if( !rscCacheFolder.exists() ) rscCacheFolder.mkdirs();
            cacheFolderBuilder.append( File.separator );
            CLOCK_RESOURCE_CACHE_FOLDER_FULL_PATH = cacheFolderBuilder.toString();
        }
        return CLOCK_RESOURCE_CACHE_FOLDER_FULL_PATH;
    }

    /**
     * Get the background image file path
     *
     * @param context a host device context
     * @param deviceID a device ID of the Gear device
     * @param filePath a file name
     * @param postFix a post-fix
     * @return the background image file path
     */
    public static String getBackgroundImageFileName( Context context, String deviceID, String filePath, String postFix ) {
        Log.d( TAG, "getBackgroundImageFileName() - filePath : " + filePath );
        // Worked case: filePath "bg_com_off_vi_off.png" with postFix "_com_on_vi_off" becomes
        // "bg_com_off_vi_off", then "bg", then "bg_com_on_vi_off.png". That name is returned only
        // if the file exists in the clock_preview folder; otherwise, or if filePath has no ".png",
        // the input name is returned unchanged.
        String prefixFilePath = removeExtension( filePath );
        if( prefixFilePath == null ) Log.e( TAG, "removeExtension() is failed" );
        else {
            prefixFilePath = removeBackgroundPostFix( prefixFilePath );
            Log.d( TAG, "prefixFilePath : " + prefixFilePath );
            String newFilePath = prefixFilePath + postFix + GALLERY_EXTENSION;

            // The existence check uses the full path, but only the bare file name is returned to
            // the caller.
            String backgroundFilePath = getClockRscFolderFullPath( context, deviceID ) + newFilePath;
            if( FileUtils.isExistedFile( backgroundFilePath ) ) {
                filePath = newFilePath; //set new filepath
                Log.d( TAG, "getBackgroundImageFileName() - newFilePath" + newFilePath );
            } else {
                Log.e( TAG, "getBackgroundImageFileName() - image is not existed." );
            }
        }
        return filePath;
    }

    /**
     * Remove the post-fix to a given file name
     *
     * @param fileName a file name to remove the post-fix
     * @param postFix a post-fix
     * @return a file name after removing
     */
    public static String removePostFix( String fileName, String postFix ) {
        // fileName must contain both postFix and ".png", else null. postFix must be non-null,
        // because contains would throw.
        if( fileName == null || fileName.isEmpty() || !fileName.contains( postFix ) || !fileName.contains( GALLERY_EXTENSION ) ) {
            Log.e( TAG, "removePostFix() - fileName : " + fileName );
            return null;
        }

        // postFix is used as a regular expression; text before its first match is kept and ".png"
        // re-added, e.g. ("bg_com_on_vi_off.png", "_com_on_vi_off") gives "bg.png".
        String[] newFileName = fileName.split( postFix );
        return newFileName[ 0 ] + GALLERY_EXTENSION;
    }

    /**
     * Returns the file name up to the first line break
     */
    public static String removeSpace( String fileName ) {
        // Keeps characters up to the first '\n' only; spaces and '\r' are kept. Null or empty
        // gives null, and a string starting with '\n' gives "".
        if( fileName == null || fileName.isEmpty() ) return null;
        char[] strFileName = fileName.toCharArray();
        StringBuilder newFileName = new StringBuilder();
        for( char c : strFileName ) {
            if( c == '\n' ) break;
            newFileName.append( c );
        }
        Log.d( TAG, "removeSpace() - newFileName : " + newFileName );
        return newFileName.toString();
    }
}
