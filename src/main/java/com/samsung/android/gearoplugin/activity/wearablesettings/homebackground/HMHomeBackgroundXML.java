/*
 * Keeps a list that maps package names to lists of gallery file names, mirrored in an XML file
 * named HomeBackground_Gallery.xml. The constructor reads the file once into memory.
 * updateBackground and removeBackground change the list and then rewrite the whole file, while
 * isSetBackground asks whether any other package still lists a given file. The list stays null
 * when the file is missing or cannot be parsed, and setBackground creates it when the first entry
 * is added. Each write builds a new DOM, writes it to a .tmp sibling and renames that over the
 * target; an empty list deletes the file instead.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings.homebackground;

import com.samsung.android.gearoplugin.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class HMHomeBackgroundXML {
    public static final String TAG = HMHomeBackgroundXML.class.getSimpleName();
    private String mFilePath;
    /**
     * Null means nothing was loaded. removeBackground and isSetBackground treat null as an empty
     * list, and setBackground creates the list on first use.
     */
    ArrayList<HomeBackground> mHomeBackgroundList = null;

    private final static String ELEMENT_ROOT = "Background";
    private final static String ELEMENT_CLOCK = "Clock";
    private final static String ELEMENT_PACKAGE = "PackageName";
    private final static String ELEMENT_GALLERY = "GalleryName";

    public HMHomeBackgroundXML(String path) {
        // The prefix is joined with no separator, so the caller must end it with one: "/data/x/"
        // gives "/data/x/HomeBackground_Gallery.xml", but "/data/x" gives
        // "/data/xHomeBackground_Gallery.xml".
        mFilePath = path + "HomeBackground_Gallery.xml";

        // Loading here means queries reflect the stored file as soon as the object exists.
        readBackground();
    }

    /**
     * Replaces the package's whole gallery list rather than merging with it, then rewrites the
     * file.
     */
    public void updateBackground(String packageName, ArrayList<String> galleryName) {
        Log.d(TAG, "updateBackground() - packageName : " + packageName);

        setBackground(packageName, galleryName);

        writeBackgroundXML();
    }

    /**
     * An unknown package leaves both the list and the file untouched. Removing the last entry
     * makes writeBackgroundXML delete the file.
     */
    public void removeBackground(String packageName) {
        Log.d(TAG, "removeBackground() - packageName : " + packageName);

        if (mHomeBackgroundList != null) {
            int nIndex = searchBackgroundIndex(packageName);

            if (nIndex >= 0) {
                mHomeBackgroundList.remove(nIndex);
                writeBackgroundXML();
            }
        }
        else {
            Log.e(TAG, "removeBackground() - mHomeBackgroundList is null");
        }
    }

    /**
     * Returns true only when some other package's entry still lists the file. The caller's own
     * package is skipped, so its own listing never counts.
     */
    public boolean isSetBackground(String packageName, String fileName) {
        Log.d(TAG, "isSetBackground() - packageName : " + packageName +
                    ", fileName : " + fileName);

        if (mHomeBackgroundList != null) {
            int nCount = mHomeBackgroundList.size();
            Log.d(TAG, "count : " + nCount);

            int i;
            int subCount = 0;
            ArrayList<String> xmlGalleryNames = null;
            // Only backgrounds used by other packages are checked
            for (i = 0 ; i < nCount ; i++) {
                if (mHomeBackgroundList.get(i).getPackageName().equals(packageName)) {
                    continue;
                }
                xmlGalleryNames = mHomeBackgroundList.get(i).getGalleryNames();

                subCount = xmlGalleryNames.size();
                Log.d(TAG, "subCount : " + subCount);

                int j;
                for (j = 0 ; j < subCount ; j++) {
                    String errorChecksum = xmlGalleryNames.get(j);
                    // This is a substring match, not equality: fileName "a.jpg" also matches a
                    // stored "photo_a.jpg".
                    if (errorChecksum.contains(fileName)) {
                        return true;
                    }
                }
            }
        }
        else {
            Log.d(TAG, "mHomeBackgroundList is null");
        }
        return false;
    }

    private void readBackground() {
        Log.d(TAG, "readBackground() - mFilePath : " + mFilePath);

        File f = new File(mFilePath);
        // A missing file leaves the list null, which the other methods treat as having no entries.
        if (f == null || !f.exists()){
            Log.e(TAG, "HomeBackground_Gallery.xml is not existed.");
        }else {
            try {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(f);

                // normalize merges adjacent text nodes, so getTextContent below returns each name
                // as one string.
                doc.getDocumentElement().normalize();

                // getElementsByTagName searches every descendant in document order, so Clock
                // elements are found at any depth under the root.
                final NodeList nodeList = doc.getElementsByTagName(ELEMENT_CLOCK);

                int i = 0;
                int j = 0;
                int nCount = nodeList.getLength();
                Log.d(TAG, "nClockCount : " + nCount);
                // The list is created only after the parse succeeds. A
                // ParserConfigurationException, SAXException or IOException thrown before this
                // point leaves it null.
                mHomeBackgroundList = new ArrayList<HomeBackground>();
                for(i = 0; i< nCount; i++) {
                    Node node = nodeList.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element element = (Element)node;
                        HomeBackground clockBackground = new HomeBackground();
                        // Uses the first PackageName found under this Clock element.
                        clockBackground.setPackageName(element.getElementsByTagName(ELEMENT_PACKAGE).item(0).getTextContent());

                        NodeList backgroundList = element.getElementsByTagName(ELEMENT_GALLERY);
                        int subCount = backgroundList.getLength();
                        Log.d(TAG, "nGalleryCount : " + subCount);

                        ArrayList<String> backgroundNames = new ArrayList<String>();
                        // Each pass takes the j-th GalleryName under the same Clock element,
                        // keeping document order. A Clock with GalleryName "a" then "b" yields
                        // ["a", "b"].
                        for(j = 0; j < subCount; j++) {

                            if (node.getNodeType() == Node.ELEMENT_NODE) {
                                Element subElement = (Element)node;
                                backgroundNames.add(subElement.getElementsByTagName(ELEMENT_GALLERY).item(j).getTextContent());
                            }
                        }
                        clockBackground.setGalleryName(backgroundNames);
                        mHomeBackgroundList.add(clockBackground);
                    }
                }
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Logs the loaded state, including the null case.
        printBackground();
    }

    /**
     * An existing package keeps its position and only its gallery list is replaced. A new package
     * is appended, so the file keeps first-insertion order.
     */
    private void setBackground(String packageName, ArrayList<String> galleryName) {
        if (mHomeBackgroundList == null) {
            mHomeBackgroundList = new ArrayList<HomeBackground>();
            insertBackground(packageName, galleryName);
        }
        else {
            int nIndex = searchBackgroundIndex(packageName);
            if (nIndex >= 0) {
                mHomeBackgroundList.get(nIndex).setGalleryName(galleryName);
            }
            else {
                insertBackground(packageName, galleryName);
            }
        }
    }

    private void insertBackground(String packageName, ArrayList<String> galleryName) {
        Log.d(TAG, "insertBackground() - packageName : " + packageName);
        HomeBackground clockBackground = new HomeBackground();
        clockBackground.setPackageName(packageName);
        clockBackground.setGalleryName(galleryName);
        mHomeBackgroundList.add(clockBackground);
    }

    /**
     * Linear scan that returns the first matching index, or -1 when the package is absent. Callers
     * must make sure the list is not null before calling.
     */
    private int searchBackgroundIndex(String packageName) {
        int nIndex = -1;
        int nCount = mHomeBackgroundList.size();
        int i;
        for (i = 0 ; i < nCount ; i++) {
            if (mHomeBackgroundList.get(i).getPackageName().equals(packageName)) {
                return i;
            }
        }
        return nIndex;
    }

    private void writeBackgroundXML() {
        Log.d(TAG, "writeBackgroundXML() - mFilePath : " + mFilePath);

        FileOutputStream outputStream = null;
        int nIndex = 0;
        int nBackgroundCount = 0;
        // Stays zero when the list is null or empty, which leads to the delete branch.
        if (mHomeBackgroundList != null && mHomeBackgroundList.size() > 0) {
            nBackgroundCount = mHomeBackgroundList.size();
        }

        File f = new File(mFilePath);
        File tmp = new File(mFilePath + ".tmp");

        // With no entries the file is removed, so the next read leaves the list null instead of
        // parsing an empty document.
        if (nBackgroundCount == 0) {
            if (f != null) {
                f.delete();
            }
        }
        else {
            try {
                DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

                // root elements
                Document doc = docBuilder.newDocument();
                Element rootElement = doc.createElement(ELEMENT_ROOT);

                // The layout is one Background root holding a Clock per entry, each with a
                // PackageName followed by its GalleryName elements in list order. This is the same
                // shape readBackground parses.
                doc.appendChild(rootElement);

                for (nIndex = 0 ; nIndex < nBackgroundCount ; nIndex++) {
                    Element clock = doc.createElement(ELEMENT_CLOCK);
                    rootElement.appendChild(clock);

                    Element gSubElement = doc.createElement(ELEMENT_PACKAGE);
                    gSubElement.appendChild(doc.createTextNode((mHomeBackgroundList.get(nIndex).getPackageName())));

                    clock.appendChild(gSubElement);

                    ArrayList<String> backgroundFileNameList = mHomeBackgroundList.get(nIndex).getGalleryNames();
                    int backgroundFileNameCount = backgroundFileNameList.size();
                    int i;
                    for(i = 0; i < backgroundFileNameCount; i++) {
                        Element gElement = doc.createElement(ELEMENT_GALLERY);
                        gElement.appendChild(doc.createTextNode(backgroundFileNameList.get(i)));

                        clock.appendChild(gElement);
                    }
                }

                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                Transformer transformer = transformerFactory.newTransformer();

                // Indented UTF-8 output; readBackground only reads element text, so the layout
                // whitespace does not change what it loads.
                transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");

                DOMSource source = new DOMSource(doc);
                // The new content goes to a separate file first and replaces the existing file
                // only once it has been written completely.
                outputStream = new FileOutputStream(tmp);

                if (outputStream != null) {
                    StreamResult result = new StreamResult(outputStream);
                    transformer.transform(source, result);
                    // Closing before the rename flushes all bytes and releases the file. Setting
                    // the stream to null stops the finally block from closing it a second time.
                    outputStream.close();
                    outputStream = null;
                    // If the rename fails, the earlier file is left as it was and the new content
                    // is lost when the temporary file is deleted below.
                    if (tmp.renameTo(f)) {
                        android.util.Log.d(TAG , "File saved!");
                    } else {
                        Log.e(TAG, "writeBackgroundXML() - failed to replace " + mFilePath);
                    }
                }
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (TransformerConfigurationException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (TransformerException e) {
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // After a successful rename the temporary file no longer exists, so this only
                // removes a leftover from a failed transform, close or rename.
                if (tmp.exists()) {
                    tmp.delete();
                }
            }
        }
    }

    /**
     * Logs every package with its gallery names, or notes that the list is null.
     */
    private void printBackground() {
        Log.d(TAG, "printBackground()");

        if (mHomeBackgroundList != null) {
            int nCount = mHomeBackgroundList.size();

            int i = 0;
            int subCount = 0;
            int j = 0;
            ArrayList<String> galleryNames = null;

            for(i = 0; i < nCount; i++) {
                Log.d(TAG, "packageName : " + mHomeBackgroundList.get(i).getPackageName());
                galleryNames = mHomeBackgroundList.get(i).getGalleryNames();

                // Check Gallerys
                subCount = galleryNames.size();
                for(j = 0; j < subCount; j++) {
                    Log.d(TAG, "galleryName : " + galleryNames.get(j));
                }
            }
        }
        else {
            Log.d(TAG, "mHomeBackgroundList is null");
        }
    }

    /**
     * One package's entry: its name and the gallery file names stored for it.
     */
    private static class HomeBackground {
        private String mPackageName;
        private ArrayList<String> mGalleryNames;

        /**
         * Keeps the caller's list object itself, so later changes made to that list by the caller
         * also change this entry.
         */
        private void setGalleryName(ArrayList<String> galleryNames) {
            mGalleryNames = galleryNames;
        }

        private String getPackageName() {
            return mPackageName;
        }

        private void setPackageName(String packageName) {
            mPackageName = packageName;
        }

        private ArrayList<String> getGalleryNames() {
            return mGalleryNames;
        }
    }
}
