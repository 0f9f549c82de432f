/*
 * Copies a watch device's status between a DeviceInfo, with its list of AppInfo entries, and an
 * XML document. The parse method reads the file at the path it is given and looks up the first
 * element with each known tag name. Scalar tags go to DeviceInfo setters, grouping elements become
 * name-to-text maps, and each app element becomes an AppInfo with nested feature maps. The save
 * method builds a DeviceStatus/device tree from the DeviceInfo and writes it as indented UTF-8 to
 * an hmStatus folder under the files directory of the context that FileEncryptionUtils returns.
 * The two methods share no state, and both only log or print failures, so callers never get an
 * error back.
 */
package com.samsung.android.hostmanager.status;

import android.content.Context;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.aidl.AppInfo;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.utils.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds only static methods and no fields besides the log tag, so calls need no instance and no
 * ordering between them.
 */
public final class StatusParser {

    private static final String TAG = StatusParser.class.getSimpleName();

    /**
     * Fills the given DeviceInfo in place from the XML file at xmlFileName, which is used as a
     * full path; context is not read here. A tag missing from the file leaves the matching
     * DeviceInfo value as it was, except the app list, which is always replaced. Any parse or I/O
     * failure is logged and swallowed, so the DeviceInfo may end up partly filled.
     */
    public static void ParseDeviceStatusFromXML(Context context, DeviceInfo deviceInfo, String xmlFileName) {
        Log.i(TAG, "ST::ParseDeviceStatusFromXML()");
        InputStream loadInputStream = null;
        Document dom;
        File loadfile = null;
        Node node = null;
        loadfile = new File(xmlFileName);
        if (loadfile != null) {
            try {
                // A missing file throws FileNotFoundException here, caught by the generic
                // Exception handler, and nothing in deviceInfo is changed.
                loadInputStream = new BufferedInputStream(new FileInputStream(loadfile));
                // Uses a default DocumentBuilder, so the parser is not namespace-aware and tag
                // names are matched exactly as written, case included.
                DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                // Passes a null system ID, so relative references inside the XML have no base to
                // resolve against.
                dom = db.parse(loadInputStream, null);
                if (dom != null) {
                    // getElementsByTagName searches the whole document, so item(0) is the first
                    // deviceID in document order at any depth. item(0) returns null when there is
                    // no match, which is what each null check below relies on.
                    node = dom.getElementsByTagName("deviceID").item(0);
                    if (node != null)
                        deviceInfo.setDeviceID(node.getTextContent());
                    node = dom.getElementsByTagName("deviceName").item(0);
                    if (node != null)
                        deviceInfo.setDeviceName(node.getTextContent());
                    node = dom.getElementsByTagName("devicePlatform").item(0);
                    if (node != null)
                        deviceInfo.setDevicePlatform(node.getTextContent());
                    node = dom.getElementsByTagName("devicePlatformVersion").item(0);
                    if (node != null)
                        deviceInfo.setDevicePlatformVersion(node.getTextContent());
                    node = dom.getElementsByTagName("deviceType").item(0);
                    if (node != null)
                        deviceInfo.setDeviceType(node.getTextContent());
                    node = dom.getElementsByTagName("modelNumber").item(0);
                    if (node != null)
                        deviceInfo.setModelNumber(node.getTextContent());
                    node = dom.getElementsByTagName("swVersion").item(0);
                    if (node != null)
                        deviceInfo.setSwVersion(node.getTextContent());
                    node = dom.getElementsByTagName("salesCode").item(0);
                    if (node != null)
                        deviceInfo.setSalesCode(node.getTextContent());
                    node = dom.getElementsByTagName("countryCode").item(0);
                    if (node != null)
                        deviceInfo.setCountryCode(node.getTextContent());
                    node = dom.getElementsByTagName("serialNumber").item(0);
                    if (node != null)
                        deviceInfo.setSerialNumber(node.getTextContent());
                    node = dom.getElementsByTagName("MCC").item(0);
                    if (node != null)
                        deviceInfo.setMCC(node.getTextContent());
                    node = dom.getElementsByTagName("MNC").item(0);
                    if (node != null)
                        deviceInfo.setMNC(node.getTextContent());
                    // Flattens the element children of connectivity into a map from tag name to
                    // full text content. For example, <connectivity><wifi>on</wifi>
                    // <bt>off</bt></connectivity> yields {wifi=on, bt=off}.
                    node = dom.getElementsByTagName("connectivity").item(0);
                    if (node != null) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        String key;
                        String value;
                        // The child count is read once before the loop. Each pass calls
                        // getChildNodes() again and indexes the same live list.
                        for (int i = 0, j = node.getChildNodes().getLength(); i < j; i++) {
                            if (node.getChildNodes().item(i) != null) {
                                key = node.getChildNodes().item(i).getNodeName();
                                value = node.getChildNodes().item(i).getTextContent();
                                // Whitespace between child elements shows up as text nodes named
                                // "#text", and these are skipped. If a child name repeats, the
                                // last one's text replaces the earlier entry.
                                if (!"#text".equals(key))
                                    map.put(key, value);
                            }
                        }
                        deviceInfo.setConnectivity(map);
                    }
                    // The block runs even when the document has no app elements. In that case the
                    // loop runs zero times and an empty list replaces whatever app list deviceInfo
                    // held.
                    if (dom.getElementsByTagName("app") != null) {
                        ArrayList<AppInfo> appinfolist = new ArrayList<AppInfo>();
                        AppInfo appinfo;
                        // The app count l is fixed before the loop. The index k then picks the
                        // k-th app element in document order, including app elements nested at any
                        // depth.
                        for (int k = 0, l = dom.getElementsByTagName("app").getLength(); k < l; k++) {
                            appinfo = new AppInfo();
                            // Every per-app tag below, including features, is looked up within
                            // the k-th app element, using the first match inside it.
                            Element appElement = (Element) dom.getElementsByTagName("app").item(k);
                            // Because the search stays inside appElement, each app reads its own
                            // name. A deeper element called name inside the same app, such as one
                            // under features, would only win if it came first in document order.
                            node = appElement.getElementsByTagName("name").item(0);
                            if (node != null) {
                                appinfo.setName(node.getTextContent());
                            }
                            node = appElement.getElementsByTagName("packagename").item(0);
                            if (node != null) {
                                appinfo.setPackageName(node.getTextContent());
                            }
                            node = appElement.getElementsByTagName("version").item(0);
                            if (node != null) {
                                appinfo.setVersion(node.getTextContent());
                            }
                            node = appElement.getElementsByTagName("preloaded").item(0);
                            if (node != null) {
                                appinfo.setPreloaded(node.getTextContent());
                            }
                            node = appElement.getElementsByTagName("role").item(0);
                            if (node != null) {
                                appinfo.setRole(node.getTextContent());
                            }
                            node = appElement.getElementsByTagName("isAppWidget").item(0);
                            if (node != null) {
                                appinfo.setIsAppWidget(node.getTextContent());
                            }
                            String fkey;
                            String fvalue;
                            // A fresh featuresMap is made for each app, so features never carry
                            // over from the previous app.
                            HashMap<String, HashMap<String, String>> featuresMap = new HashMap<String, HashMap<String, String>>();
                            HashMap<String, String> attributeMap = null;
                            // Apps without a features element are not added to the list
                            if (appElement.getElementsByTagName("features").item(0) != null) {
                                NodeList appfeatures = appElement.getElementsByTagName("features").item(0).getChildNodes();
                                if (appfeatures != null) {
                                    for (int l1 = 0, l2 = appfeatures.getLength(); l1 < l2; l1++) {
                                        if (appfeatures.item(l1) != null) {
                                            // Each element child of features becomes one key. Its
                                            // map holds the feature's own text under the feature
                                            // name, plus one entry per attribute. For example,
                                            // <watchface type="x">1</watchface> becomes watchface
                                            // -> {watchface=1, type=x}.
                                            fkey = appfeatures.item(l1).getNodeName();
                                            if (!fkey.equals("#text")) {
                                                fvalue = appfeatures.item(l1).getTextContent();
                                                attributeMap = new HashMap<String, String>();
                                                attributeMap.put(fkey, fvalue);
                                                if (appfeatures.item(l1).hasAttributes()) {
                                                    NamedNodeMap attrs = appfeatures.item(l1).getAttributes();
                                                    int attrsGetLength = attrs.getLength();
                                                    for (int m = 0; m < attrsGetLength; m++) {
                                                        Attr attribute = (Attr) attrs.item(m);
                                                        if (attribute != null) {
                                                            // An attribute that shares the feature's name
                                                            // overwrites the text value stored under that key
                                                            // just before.
                                                            attributeMap.put(attribute.getName(), attribute.getValue());
                                                            Log.d(TAG, "ST::hasAttribute::" + attribute.getName() + "::" + attribute.getValue());
                                                        }
                                                    }
                                                }
                                                // A feature name that appears twice keeps only the
                                                // map from its last occurrence.
                                                featuresMap.put(fkey, attributeMap);
                                            }
                                        }
                                    }
                                    appinfo.setFeatures(featuresMap);
                                }
                                // The app is added whether or not features had any element
                                // children, so an empty <features/> still gives an AppInfo with an
                                // empty features map.
                                appinfolist.add(appinfo);
                            }
                        }
                        // Sets the list even if it is empty, overwriting any list set earlier on
                        // this DeviceInfo.
                        deviceInfo.setAppInfoList(appinfolist);
                    }
                    // deviceFeature, security, notification and settings use the same flattening
                    // as connectivity: the first matching element's non-text children become a
                    // name-to-text map, and the last duplicate wins.
                    node = dom.getElementsByTagName("deviceFeature").item(0);
                    if (node != null) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        String key;
                        String value;
                        for (int i = 0, j = node.getChildNodes().getLength(); i < j; i++) {
                            if (node.getChildNodes().item(i) != null) {
                                key = node.getChildNodes().item(i).getNodeName();
                                value = node.getChildNodes().item(i).getTextContent();
                                if (!"#text".equals(key))
                                    map.put(key, value);
                            }
                        }
                        // A DeviceInfo map is only replaced when its grouping element exists. If
                        // the element exists but has no children, the map is set to empty.
                        deviceInfo.setDeviceFeature(map);
                    }
                    node = dom.getElementsByTagName("security").item(0);
                    if (node != null) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        String key;
                        String value;
                        for (int i = 0, j = node.getChildNodes().getLength(); i < j; i++) {
                            if (node.getChildNodes().item(i) != null) {
                                key = node.getChildNodes().item(i).getNodeName();
                                value = node.getChildNodes().item(i).getTextContent();
                                if (!"#text".equals(key))
                                    map.put(key, value);
                            }
                        }
                        deviceInfo.setSecurity(map);
                    }
                    node = dom.getElementsByTagName("notification").item(0);
                    if (node != null) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        String key;
                        String value;
                        for (int i = 0, j = node.getChildNodes().getLength(); i < j; i++) {
                            if (node.getChildNodes().item(i) != null) {
                                key = node.getChildNodes().item(i).getNodeName();
                                value = node.getChildNodes().item(i).getTextContent();
                                if (!"#text".equals(key))
                                    map.put(key, value);
                            }
                        }
                        deviceInfo.setNotification(map);
                    }
                    node = dom.getElementsByTagName("settings").item(0);
                    if (node != null) {
                        final HashMap<String, String> map = new HashMap<String, String>();
                        // The child count j is taken once and reused as the loop bound, the same
                        // as in the other grouping blocks.
                        final int j = node.getChildNodes().getLength();
                        String key;
                        String value;
                        for (int i = 0; i < j; i++) {
                            if (node.getChildNodes().item(i) != null) {
                                key = node.getChildNodes().item(i).getNodeName();
                                value = node.getChildNodes().item(i).getTextContent();
                                if (!"#text".equals(key))
                                    map.put(key, value);
                            }
                        }
                        deviceInfo.setSettings(map);
                    }
                }
            } catch (RuntimeException e) {
                // RuntimeException is caught before the general Exception only to log a different
                // message. In both cases the method returns normally.
                Log.e(TAG, "ST::RuntimeException");
                e.printStackTrace();
            } catch (Exception e) {
                Log.e(TAG, "ST::Exception");
                e.printStackTrace();
            } finally {
                // Closes the stream whether parsing succeeded or failed. It stays null, and is
                // skipped, when the file could not be opened.
                if (loadInputStream != null) {
                    try {
                        loadInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Builds a fresh XML tree from deviceinfo and writes it to the hmStatus folder under the
     * encrypted context's files directory, using fileName as the last path part. Scalar tags are
     * written only when their getter returns non-null, except MCC and MNC. The connectivity,
     * deviceFeature, apps and features containers are always written, even when empty. Every
     * failure is printed and swallowed.
     */
    public static void SaveDeviceStatusToXML(Context context, DeviceInfo deviceinfo, String fileName) {
        Log.i(TAG, "ST::SaveDeviceStatusXMLfile()");
        FileOutputStream statusOutputStream = null;
        Transformer transformer;
        DOMSource source;
        StreamResult result;
        File file;
        DocumentBuilder docBuilder;
        Document doc;
        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            docBuilder = docFactory.newDocumentBuilder();
            doc = docBuilder.newDocument();
            // The tree is rooted at DeviceStatus with a single device child, and every element
            // below is appended under device. The parse method finds tags anywhere in the tree, so
            // it reads this nesting back.
            Element rootElement = doc.createElement("DeviceStatus");
            doc.appendChild(rootElement);
            Element device = doc.createElement("device");
            rootElement.appendChild(device);
            Element deviceID = doc.createElement("deviceID");
            if (deviceinfo.getDeviceID() != null) {
                deviceID.appendChild(doc.createTextNode(deviceinfo.getDeviceID()));
                device.appendChild(deviceID);
            }
            Element deviceName = doc.createElement("deviceName");
            if (deviceinfo.getDeviceName() != null) {
                deviceName.appendChild(doc.createTextNode(deviceinfo.getDeviceName()));
                device.appendChild(deviceName);
            }
            Element devicePlatform = doc.createElement("devicePlatform");
            if (deviceinfo.getDevicePlatform() != null) {
                devicePlatform.appendChild(doc.createTextNode(deviceinfo.getDevicePlatform()));
                device.appendChild(devicePlatform);
            }
            Element devicePlatformVersion = doc.createElement("devicePlatformVersion");
            if (deviceinfo.getDevicePlatformVersion() != null) {
                devicePlatformVersion.appendChild(doc.createTextNode(deviceinfo.getDevicePlatformVersion()));
                device.appendChild(devicePlatformVersion);
            }
            Element deviceType = doc.createElement("deviceType");
            if (deviceinfo.getDeviceType() != null) {
                deviceType.appendChild(doc.createTextNode(deviceinfo.getDeviceType()));
                device.appendChild(deviceType);
            }
            Element modelNumber = doc.createElement("modelNumber");
            if (deviceinfo.getModelNumber() != null) {
                modelNumber.appendChild(doc.createTextNode(deviceinfo.getModelNumber()));
                device.appendChild(modelNumber);
            }
            Element swVersion = doc.createElement("swVersion");
            if (deviceinfo.getSwVersion() != null) {
                swVersion.appendChild(doc.createTextNode(deviceinfo.getSwVersion()));
                device.appendChild(swVersion);
            }
            Element salesCode = doc.createElement("salesCode");
            if (deviceinfo.getSalesCode() != null) {
                salesCode.appendChild(doc.createTextNode(deviceinfo.getSalesCode()));
                device.appendChild(salesCode);
            }
            Element countryCode = doc.createElement("countryCode");
            if (deviceinfo.getCountryCode() != null) {
                countryCode.appendChild(doc.createTextNode(deviceinfo.getCountryCode()));
                device.appendChild(countryCode);
            }
            // Unlike the other scalar fields, MCC is appended in both branches, so a null value
            // still writes an empty <MCC/> element.
            Element MCC = doc.createElement("MCC");
            if (deviceinfo.getMCC() != null) {
                MCC.appendChild(doc.createTextNode(deviceinfo.getMCC()));
                device.appendChild(MCC);
            } else {
                device.appendChild(MCC);
            }
            // MNC follows the same rule: it always produces an element, empty when the value is
            // null.
            Element MNC = doc.createElement("MNC");
            if (deviceinfo.getMNC() != null) {
                MNC.appendChild(doc.createTextNode(deviceinfo.getMNC()));
                device.appendChild(MNC);
            } else {
                device.appendChild(MNC);
            }
            // SDKVersion and Resolution are written only when non-null. The parse method has no
            // lookup for either tag.
            Element sdkElement = doc.createElement("SDKVersion");
            String sdkVal = deviceinfo.getSDKVersion();
            if (sdkVal != null) {
                sdkElement.appendChild(doc.createTextNode(sdkVal));
                device.appendChild(sdkElement);
            }
            Element resolutionElement = doc.createElement("Resolution");
            String resolutionVal = deviceinfo.getResolution();
            if (resolutionVal != null) {
                resolutionElement.appendChild(doc.createTextNode(resolutionVal));
                device.appendChild(resolutionElement);
            }
            // Each map entry becomes a child element named by its key, so keys must be valid XML
            // names. An invalid key makes createElement throw a DOMException, which lands in the
            // generic catch before any file is opened.
            Element connectivity = doc.createElement("connectivity");
            device.appendChild(connectivity);
            HashMap<String, String> connectivityMap = deviceinfo.getConnectivity();
            // A null or empty map still leaves an empty <connectivity/> element, because it was
            // appended before this check.
            if (connectivityMap != null && connectivityMap.size() != 0) {
                String key;
                String value;
                Element connectivityElement;
                // HashMap iteration order is not defined, so child order in the output can differ
                // between saves of equal data.
                for (Map.Entry<String, String> entry : connectivityMap.entrySet()) {
                    key = entry.getKey();
                    value = entry.getValue();
                    connectivityElement = doc.createElement(key);
                    connectivityElement.appendChild(doc.createTextNode(value));
                    connectivity.appendChild(connectivityElement);
                }
            }

            Element deviceFeature = doc.createElement("deviceFeature");
            device.appendChild(deviceFeature);
            HashMap<String, String> deviceFeatureMap = deviceinfo.getDeviceFeature();
            if (deviceFeatureMap != null && deviceFeatureMap.size() != 0) {
                String key;
                String value;
                Element deviceFeatureElement;
                for (Map.Entry<String, String> entry : deviceFeatureMap.entrySet()) {
                    key = entry.getKey();
                    value = entry.getValue();
                    deviceFeatureElement = doc.createElement(key);
                    deviceFeatureElement.appendChild(doc.createTextNode(value));
                    deviceFeature.appendChild(deviceFeatureElement);
                }
            }
            Element apps = doc.createElement("apps");
            device.appendChild(apps);
            // The list size is read once. A null list from getAppInfoList() would throw here,
            // before the output stream is opened, so no file would be written.
            for (int i = 0, j = deviceinfo.getAppInfoList().size(); i < j; i++) {
                // Each AppInfo gives one app element, in list order. Only name, packagename,
                // version, preloaded and role are written; isAppWidget, which the parse method
                // reads, is not.
                Element app = doc.createElement("app");
                apps.appendChild(app);
                String getName = deviceinfo.getAppInfoList().get(i).getName();
                if (getName != null) {
                    Element appname = doc.createElement("name");
                    appname.appendChild(doc.createTextNode(getName));
                    app.appendChild(appname);
                }
                String getPackageName = deviceinfo.getAppInfoList().get(i).getPackageName();
                if (getPackageName != null) {
                    Element packagename = doc.createElement("packagename");
                    packagename.appendChild(doc.createTextNode(getPackageName));
                    app.appendChild(packagename);
                }
                String getVersion = deviceinfo.getAppInfoList().get(i).getVersion();
                if (getVersion != null) {
                    Element appversion = doc.createElement("version");
                    appversion.appendChild(doc.createTextNode(getVersion));
                    app.appendChild(appversion);
                }
                String getPreloaded = deviceinfo.getAppInfoList().get(i).getPreloaded();
                if (getPreloaded != null) {
                    Element apppreloaded = doc.createElement("preloaded");
                    apppreloaded.appendChild(doc.createTextNode(getPreloaded));
                    app.appendChild(apppreloaded);
                }
                String getRole = deviceinfo.getAppInfoList().get(i).getRole();
                if (getRole != null) {
                    Element approle = doc.createElement("role");
                    approle.appendChild(doc.createTextNode(getRole));
                    app.appendChild(approle);
                }
                // features is always appended, which matters for round trips: the parse method
                // adds only apps that contain a features element.
                Element appfeatures = doc.createElement("features");
                app.appendChild(appfeatures);
                HashMap<String, HashMap<String, String>> appfeatureMap = deviceinfo.getAppInfoList().get(i).getFeatures();

                if (appfeatureMap != null && appfeatureMap.size() != 0) {
                    for (Map.Entry<String, HashMap<String, String>> entry : appfeatureMap.entrySet()) {
                        String key = entry.getKey();
                        HashMap<String, String> value = entry.getValue();
                        // Reverses the parse layout. For example, watchface -> {watchface=1,
                        // type=x} is written as <watchface type="x">1</watchface>. A feature map
                        // with no entry under its own name gives an element with attributes only.
                        Element appfeatureElement = doc.createElement(key);
                        // The entry named like the feature holds its text; all others become attributes
                        for (Map.Entry<String, String> attrEntry : value.entrySet()) {
                            Log.d(TAG, "ST::hasAttribute::" + attrEntry.getKey() + "::" + key + "::" + attrEntry.getValue());
                            if (attrEntry.getKey().equals(key)) {
                                appfeatureElement.appendChild(doc.createTextNode(attrEntry.getValue()));
                            } else {
                                appfeatureElement.setAttribute(attrEntry.getKey(), attrEntry.getValue());
                            }
                        }
                        appfeatures.appendChild(appfeatureElement);
                    }
                }

            }
            // A default TransformerFactory gives an identity transform that just serializes the
            // DOM. The output keys request UTF-8 encoding and indented output.
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            source = new DOMSource(doc);

            // The directory path is files-dir/hmStatus, taken from the context that
            // FileEncryptionUtils returns for the given context rather than from the context
            // itself.
            String dirPath = FileEncryptionUtils.getEncryptionContext(context).getFilesDir().getAbsolutePath() + File.separator + "hmStatus";
            Log.d(TAG, "ST::SaveDeviceStatusToXML dirPath = " + dirPath);
            file = new File(dirPath + File.separator + fileName);
            if (file.getParentFile() != null) {
                // mkdirs returns false both when the folder already exists and when creating it
                // fails. The result is only logged, and a real failure shows up as
                // FileNotFoundException when the stream is opened.
                boolean result0 = file.getParentFile().mkdirs();
                Log.d(TAG, "ST::SaveDeviceStatusToXML::mkdirs result=" + result0);
            }
            // Opening the stream truncates any existing file before transform runs, so a failure
            // during transform can leave the file empty or partly written.
            statusOutputStream = new FileOutputStream(file);
            result = new StreamResult(statusOutputStream);
            transformer.transform(source, result);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the output stream on every path once it was opened. A failure while closing
            // is printed and ignored.
            if (statusOutputStream != null) {
                try {
                    statusOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
