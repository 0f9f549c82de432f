/*
 * Writes a list of widget setup entries as XML into an existing file, and saves Base64-encoded
 * widget images into a device's data folder through that device's setup manager.
 */
package com.samsung.android.hostmanager.utils;

import android.util.Base64;

import com.samsung.android.hostmanager.aidl.MyWidgetsSetup;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.setup.SetupManager;

import java.io.File;
import java.util.ArrayList;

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

public class WidgetUtils {
    private static final String TAG = WidgetUtils.class.getSimpleName();
    /**
     * Write the widget list to the existing XML file at filePath
     * @throws TransformerException
     * @throws TransformerFactoryConfigurationError
     * @throws ParserConfigurationException
     */
    public static void writeWidgetsListToXML(String filePath, ArrayList<MyWidgetsSetup> widgetList)
            throws ParserConfigurationException, TransformerFactoryConfigurationError, TransformerException {

        Log.d(TAG, "writeWidgetsListToXML filePath: " + filePath);

        File file = new File(filePath);
        // The file is only overwritten, never created: if it is absent, the method logs and
        // returns without writing anything.
        if(file == null || !file.exists()) {
            android.util.Log.e(TAG, "failed to create widgetlist.xml!!!");
            return;
        }

        // Builds a root <widget> with one <item> per entry, each holding six child elements. For
        // example, a max count of 3 becomes <MaxCount>3</MaxCount>. An empty list yields a bare
        // root element.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element widget =  doc.createElement("widget");
        doc.appendChild(widget);

        for(MyWidgetsSetup widgetItem : widgetList) {
            Element item =  doc.createElement("item");
            widget.appendChild(item);

            Element elem = doc.createElement("WidgetName");
            elem.setTextContent(widgetItem.getmWidgetName());
            item.appendChild(elem);

            elem = doc.createElement("AppName");
            elem.setTextContent(widgetItem.getmAppName());
            item.appendChild(elem);

            elem = doc.createElement("PackageName");
            elem.setTextContent(widgetItem.getmPackageName());
            item.appendChild(elem);

            elem = doc.createElement("ClassName");
            elem.setTextContent(widgetItem.getmClassName());
            item.appendChild(elem);

            elem = doc.createElement("ImageFileName");
            elem.setTextContent(widgetItem.getmImageFileName());
            item.appendChild(elem);

            elem = doc.createElement("MaxCount");
            elem.setTextContent(String.valueOf(widgetItem.getmMaxCount()));
            item.appendChild(elem);
        }

        // A default transformer is used with no output properties set, and the result replaces the
        // file's whole contents.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        DOMSource source = new DOMSource(doc);
        StreamResult result = new StreamResult(file);

        transformer.transform(source, result);
    }

    public static void deleteWidgetImage(String deviceId,String imageName) {


    }

    /**
     * Decode the Base64 image data and save it to the device data folder
     */
    public static void saveWdgetsImage(String deviceId,String imageName,String imageData) {

        Log.d(TAG,"save widgets image imageName: " + imageName);
        SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceId);

        // Flag 0 is Base64.DEFAULT. Malformed input makes decode throw IllegalArgumentException
        // before anything is written.
        byte[] imageBytes = Base64.decode(imageData,0);
        setupmgr.writeFileToDeviceDataFolder(imageName,imageBytes);
    }
}
