/*
 * Keeps an in-memory list of clock backgrounds, each a package name with an ordered list of
 * gallery names, and persists it as a Background/Clock XML file. The constructor loads the list
 * from the file once, update and remove calls edit only the in-memory list, and nothing reaches
 * disk until writeBackgroundXML rewrites the whole file. The list stays null when the file is
 * missing or unparsable, and each public method handles that null case on its own terms.
 */
package com.samsung.android.hostmanager.wallpaper;

import com.samsung.android.hostmanager.utils.Log;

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

    // XML keys for <Background> parsing
    private static final String ELEMENT_ROOT = "Background";
    private static final String ELEMENT_CLOCK = "Clock";
    private static final String ELEMENT_PACKAGE = "PackageName";
    private static final String ELEMENT_GALLERY = "GalleryName";

    private String mFilePath;
    /**
     * Null until a parse succeeds or setBackground creates it. Entries keep file order, then
     * append order for inserts.
     */
    ArrayList<HomeBackground> mHomeBackgroundList = null;

    public HMHomeBackgroundXML(String filePath) {
        mFilePath = filePath;
        // The file is read once here, so edits made to the file later are only seen by a new
        // instance.
        readBackground();
    }

    private void readBackground() {

        Log.d(TAG, "readBackground() - mFilePath : " + mFilePath);

        File file = new File(mFilePath);

        if (!file.exists()) {
            Log.e(TAG, "File is not existed.");
        } else {
            try {

                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                // Reject DOCTYPE declarations to avoid external entity resolution
                try {
                    // If this feature is unsupported, parsing continues with only the
                    // entity-expansion setting below.
                    dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException e) {
                    // feature not supported by this parser
                }
                dbFactory.setExpandEntityReferences(false);
                DocumentBuilder dBuilder;

                dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(file);

                // Merges adjacent text nodes so each element's text is held in one node.
                doc.getDocumentElement().normalize();

                // getElementsByTagName matches Clock elements at any depth, in document order, not
                // just direct children of the root.
                NodeList nClockList = doc.getElementsByTagName(ELEMENT_CLOCK);
                int nClockCount = nClockList.getLength();

                Log.d(TAG, "nClockCount : " + nClockCount);

                // Created only after a successful parse, so a missing or malformed file leaves the
                // list null.
                mHomeBackgroundList = new ArrayList<HomeBackground>();

                for (int i = 0; i < nClockCount; i++) {

                    Node nNode = nClockList.item(i);

                    if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                        Element eElement = (Element) nNode;

                        HomeBackground homeBackground = new HomeBackground();

                        // Each Clock must contain a PackageName element; item(0) would otherwise
                        // be null and getTextContent would throw an unchecked exception these
                        // catch blocks do not handle. Only the first match is used.
                        homeBackground.setPackageName(eElement.getElementsByTagName(ELEMENT_PACKAGE)
                                .item(0)
                                .getTextContent());

                        NodeList nGalleryList = eElement.getElementsByTagName(ELEMENT_GALLERY);

                        int nGalleryCount = nGalleryList.getLength();

                        Log.d(TAG, "nGalleryCount : " + nGalleryCount);

                        ArrayList<String> galleryList = new ArrayList<String>();

                        // Collects every GalleryName under this Clock in document order; for a
                        // Clock with two GalleryName children the list gets two entries, index 0
                        // then 1.
                        for (int j = 0; j < nGalleryCount; j++) {

                            if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                                Element eSubElement = (Element) nNode;

                                galleryList.add(eSubElement.getElementsByTagName(ELEMENT_GALLERY)
                                        .item(j)
                                        .getTextContent());
                            }
                        }

                        homeBackground.setGalleryName(galleryList);
                        mHomeBackgroundList.add(homeBackground);
                    }
                }

            } catch (ParserConfigurationException e) {
                // Parse failures are only printed, leaving whatever list state existed before the
                // failure.
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Runs whether or not loading succeeded, logging either the entries or the null state.
        printBackground();
    }

    public int getClockCount() {
        // Treats an unloaded list as zero clocks, so callers can loop 0..getClockCount() safely
        // before using the indexed getters.
        return mHomeBackgroundList == null ? 0 : mHomeBackgroundList.size();
    }

    public String getPackageName(int i) {
        // Does not check for null; the index must be below getClockCount().
        return mHomeBackgroundList.get(i).getPackageName();
    }

    public ArrayList<String> getGalleryName(int i) {
        // Returns the stored list itself, so changes a caller makes to it alter the in-memory
        // entry.
        return mHomeBackgroundList.get(i).getGalleryNames();
    }

    public void updateBackground(String packageName, ArrayList<String> backgroundFileName) {

        // The log reads element 0, so callers must pass a non-empty list.
        Log.d(TAG, "updateBackground() - packageName : " + packageName
                + ", backgroundFileName : " + backgroundFileName.get(0));

        setBackground(packageName, backgroundFileName);
    }

    /**
     * Removes only the first entry whose package name matches, and only in memory;
     * writeBackgroundXML must be called to persist it.
     */
    public void removeBackground(String packageName) {

        Log.d(TAG, "removeBackground() - packageName : " + packageName);

        if (mHomeBackgroundList != null) {

            int index = searchBackgroundIndex(packageName);

            if (index >= 0) {
                mHomeBackgroundList.remove(index);
            }

        } else {
            // Nothing is removed when no file was loaded and no background was set yet.
            Log.e(TAG, "removeBackground() - mHomeBackgroundList is null");
        }
    }

    /**
     * Upserts by package name: an existing entry has its gallery list replaced, otherwise a new
     * entry is appended at the end.
     */
    private void setBackground(String packageName, ArrayList<String> backgroundFileName) {
        if (mHomeBackgroundList == null) {
            mHomeBackgroundList = new ArrayList<HomeBackground>();
            insertBackground(packageName, backgroundFileName);
        } else {
            int index = searchBackgroundIndex(packageName);

            if (index >= 0) {
                // The caller's list is stored by reference, not copied.
                mHomeBackgroundList.get(index).setGalleryName(backgroundFileName);
            } else {
                insertBackground(packageName, backgroundFileName);
            }

        }
    }

    private void insertBackground(String packageName, ArrayList<String> backgroundFileName) {

        Log.d(TAG, "insertBackground() - packageName : " + packageName);

        HomeBackground homeBackground = new HomeBackground();
        homeBackground.setPackageName(packageName);
        homeBackground.setGalleryName(backgroundFileName);
        mHomeBackgroundList.add(homeBackground);
    }

    /**
     * Linear scan returning the first match or -1; a package name stored as null would make equals
     * throw here.
     */
    private int searchBackgroundIndex(String packageName) {

        int nCount = mHomeBackgroundList.size();

        for (int i = 0; i < nCount; i++) {
            if (mHomeBackgroundList.get(i).getPackageName().equals(packageName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Serializes the whole in-memory list, replacing any previous file contents.
     */
    public void writeBackgroundXML() {

        Log.d(TAG, "start - writeBackgroundXML() - mFilePath : " + mFilePath);

        FileOutputStream outputStream = null;

        int nBackgroundCount = 0;

        if (mHomeBackgroundList != null && mHomeBackgroundList.size() > 0) {
            nBackgroundCount = mHomeBackgroundList.size();
        }

        Log.d(TAG, "nBackgroundCount - : " + nBackgroundCount);

        File file = new File(mFilePath);

        // An empty or null list deletes the file instead of writing an empty Background root, so
        // the next load finds no file and leaves the list null.
        if (nBackgroundCount == 0) {

            if (file.exists()) {
                file.delete();
            }

        } else {
            try {
                DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

                // root elements
                Document doc = docBuilder.newDocument();

                Element rootElement = doc.createElement(ELEMENT_ROOT);
                doc.appendChild(rootElement);

                // Writes one Clock per entry in list order, with the PackageName first followed by
                // one GalleryName per name, matching the layout readBackground expects.
                for (int i = 0; i < nBackgroundCount; i++) {
                    // clock element
                    Element ClockElement = doc.createElement(ELEMENT_CLOCK);
                    rootElement.appendChild(ClockElement);

                    // package element
                    Element packageElement = doc.createElement(ELEMENT_PACKAGE);
                    packageElement.appendChild(doc.createTextNode(mHomeBackgroundList.get(i)
                            .getPackageName()));
                    ClockElement.appendChild(packageElement);

                    // gallery element
                    ArrayList<String> backgroundFileNameList = mHomeBackgroundList.get(i)
                            .getGalleryNames();
                    // A null gallery list would make size() throw here, so entries must always
                    // have one set.
                    int backgroundFileNameCount = backgroundFileNameList.size();

                    for (int j = 0; j < backgroundFileNameCount; j++) {
                        Element galleryElement = doc.createElement(ELEMENT_GALLERY);
                        galleryElement.appendChild(doc.createTextNode(backgroundFileNameList.get(j)));
                        ClockElement.appendChild(galleryElement);
                    }
                }

                // write the content into xml file
                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                Transformer transformer = transformerFactory.newTransformer();
                transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                DOMSource source = new DOMSource(doc);

                // Opening the stream truncates the existing file before the transform runs, so a
                // transform failure can leave it partly written.
                outputStream = new FileOutputStream(file);

                if (outputStream != null) {
                    StreamResult result = new StreamResult(outputStream);
                    transformer.transform(source, result);
                    android.util.Log.d(TAG, "File saved!");
                }

            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (TransformerConfigurationException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (TransformerException e) {
                e.printStackTrace();
            } finally {

                // Closes the stream on every path once it was opened, including after a transform
                // failure.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        Log.d(TAG, "writeBackgroundXML() - end");
    }

    /**
     * Debug logging only; it reads entries and never modifies the list.
     */
    private void printBackground() {

        if (mHomeBackgroundList != null) {

            int count = mHomeBackgroundList.size();

            for (int i = 0; i < count; i++) {

                Log.d(TAG, "packageName : " + mHomeBackgroundList.get(i).getPackageName());

                ArrayList<String> galleryNames = mHomeBackgroundList.get(i).getGalleryNames();

                int subCount = galleryNames.size();

                for (int j = 0; j < subCount; j++) {
                    Log.d(TAG, "galleryName : " + galleryNames.get(j));
                }

            }
        } else {
            Log.d(TAG, "mHomeBackgroundList is null");
        }
    }

    /**
     * Holds one Clock entry; the owning class is its only user and shares the gallery list with
     * callers without copying.
     */
    private static class HomeBackground {

        private String mPackageName;
        private ArrayList<String> mGalleryNames;

        private void setPackageName(String packageName) {
            mPackageName = packageName;
        }

        private void setGalleryName(ArrayList<String> galleryNames) {
            mGalleryNames = galleryNames;
        }

        private String getPackageName() {
            return mPackageName;
        }

        private ArrayList<String> getGalleryNames() {
            return mGalleryNames;
        }
    }
}
