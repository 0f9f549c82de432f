/*
 * Reads the version 2.0 settings XML for a clock preview and writes its result XML, working on DOM
 * elements handed in by the caller. parsePreviewTag fills the shared SettingsClockPreviewInfo with
 * image layers and a color table. parseSettingsItem gives one SettingsItemInfo its list of
 * selectable options. parseResultFile then marks, by name and id, which option each item currently
 * has, and makeResultFile writes those choices back out. Results can only be applied after
 * parseSettingsItem has filled the selections, because lookups match against those lists and skip,
 * with a log line, whatever they cannot find.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings;

import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.ImageLayer;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.Selection;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.Target;
import com.samsung.android.gearoplugin.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each instance is bound to one SettingsClockPreviewInfo, and only parsePreviewTag writes to it;
 * the other methods work on the lists and elements passed in.
 */
public class SettingsParser2 {
    private static final String TAG;

    static {
        TAG = SettingsParser2.class.getSimpleName();
        TAG_VERSION = 2.0f;
    }
    /**
     * The format version this parser handles; matchVersion compares against it exactly and
     * makeResultFile writes it into the Result element.
     */
    private static final float TAG_VERSION;

    private final SettingsClockPreviewInfo mSettingsClockPreviewInfo;

    public SettingsParser2(SettingsClockPreviewInfo info) {
        mSettingsClockPreviewInfo = info;
    }

    /**
     * Returns null instead of throwing when the text is null or not a number, so callers can skip
     * the value. Float.valueOf trims surrounding whitespace, so " 12.5 " gives 12.5.
     */
    static private Float toFloat(String value) {
        Float converted = null;
        try {
            converted = Float.valueOf(value);
        } catch (NullPointerException | NumberFormatException e) {
            Log.e(TAG, "toFloat() - not a float value : " + value);
        }
        return converted;
    }

    /**
     * Uses exact float equality against TAG_VERSION.
     */
    static boolean matchVersion(float version) {
        Log.d(TAG, "matchVersion() - version : " + version);
        return TAG_VERSION == version;
    }

    /**
     * Text form of the check: null or unparsable text is logged and counts as a mismatch. For
     * example, "2" and "2.00" both parse to 2.0f and match, while "v2" gives false.
     */
    static boolean matchVersion(String versionAttribute) {
        boolean result = false;
        Float version = toFloat(versionAttribute);
        if (version == null) {
            Log.e(TAG, "matchVersion() - wrong versionAttribute : " + versionAttribute);
        } else {
            result = matchVersion(version);
        }
        return result;
    }

    /**
     * Rebuilds the preview data from a Preview element. The existing data is cleared first, so
     * calling this again replaces the data rather than adding to it. Only direct ImageLayer and
     * ColorTable children are read, in document order; whitespace text and other tags are skipped.
     */
    void parsePreviewTag(Element element) {
        Log.i(TAG, "parsePreviewTag()");

        mSettingsClockPreviewInfo.clearAllInfoData();

        NodeList nodeList = element.getChildNodes();
        int length = nodeList.getLength();
        for (int i = 0; i < length; i++) {
            Node item = nodeList.item(i);
            if (!(item instanceof Element)) {
                continue;
            }

            Element child = (Element) item;

            switch (child.getTagName()) {
                case "ImageLayer":
                    ImageLayer imageLayer = SettingsFileParser.parseImageLayer(child);
                    mSettingsClockPreviewInfo.addImageLayer(imageLayer);
                    break;
                case "ColorTable":
                    SettingsFileParser.parseColorTable(child, mSettingsClockPreviewInfo);
                    break;
            }
        }
        // The version is set only after all children have been read.
        mSettingsClockPreviewInfo.setPreviewVersion(2.0f);
    }

    /**
     * Replaces the item's selections with a new list built from its direct Selection children, in
     * document order. Children without an id are dropped, and an element with no Selection
     * children leaves the item with an empty list instead of its old one.
     */
    void parseSettingsItem(SettingsItemInfo settingsItemInfo, Element element) {
        Log.i(TAG, "parseSettingsItem()");

        NodeList nodeList = element.getChildNodes();
        int length = nodeList.getLength();
        ArrayList<Selection> selections = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            Node item = nodeList.item(i);
            if (!(item instanceof Element)) {
                continue;
            }

            Element child = (Element) item;

            switch (child.getTagName()) {
                case "Selection":
                    Selection selection = SettingsFileParser.parseSelection(child);
                    if (selection != null) {
                        selections.add(selection);
                    }
                    break;
            }
        }
        settingsItemInfo.setSelections(selections);
    }

    /**
     * Applies a saved result to items already in infoList: each direct Item child is matched by
     * name, and no new entries are ever added. Call this after parseSettingsItem, because the ids
     * are looked up in each item's selections.
     */
    void parseResultFile(ArrayList<SettingsItemInfo> infoList, Element parent) {
        NodeList nodeList = parent.getChildNodes();
        int length = nodeList.getLength();
        Log.i(TAG, "parseResultFile() - from : " + parent.getTagName());

        for (int i = 0; i < length; i++) {
            Node item = nodeList.item(i);
            if (!(item instanceof Element)) {
                continue;
            }

            Element child = (Element) item;

            switch (child.getTagName()) {
                case "Item":
                    ResultFileParser.parseItem(child, infoList);
                    break;
            }
        }
    }

    /**
     * Appends an empty Preview element and a Result element carrying the version to root, then one
     * Item per named entry holding the id of its current selection. For example, one item named
     * clock whose current selection is red produces <Result version="2.0"><Item
     * name="clock"><Selection id="red"/></Item></Result>.
     */
    void makeResultFile(ArrayList<SettingsItemInfo> infoList, Document doc, Element root) {
        Log.i(TAG, "makeResultFile()");

        Element preview = doc.createElement("Preview");
        root.appendChild(preview);

        Element result = doc.createElement("Result");
        root.appendChild(result);
        // Locale.US keeps the decimal point, so 2.0f is written as "2.0" even where the default
        // locale uses a comma, and matchVersion can parse it back.
        result.setAttribute("version", String.format(Locale.US, "%.1f", TAG_VERSION));

        // Both elements are already attached at this point, so a null list still yields an empty
        // Result.
        if (infoList == null) {
            Log.d(TAG, "makeResultFile() - no settingsItemInfos");
            return;
        }

        for (SettingsItemInfo itemInfo : infoList) {
            Element item = doc.createElement("Item");
            // The Item element is created before this check but appended only after it, so an
            // unnamed entry leaves nothing in the output.
            if (itemInfo.getName() == null) {
                Log.e(TAG, "makeResultFile() - name is null");
                continue;
            }
            result.appendChild(item);
            item.setAttribute("name", itemInfo.getName());

            Selection selection = itemInfo.getCurrentSelection();
            // An item without a current selection is still written, with its name but no Selection
            // child; reading it back then leaves that item unchanged.
            if (selection == null) {
                Log.e(TAG, "makeResultFile() - selection is null");
                continue;
            }
            Element selection_node = doc.createElement("Selection");
            item.appendChild(selection_node);
            selection_node.setAttribute("id", selection.getId());
        }
    }

    /**
     * Applies a result file to existing item infos. Each failure is logged and ignored, and the
     * affected item stays as it was.
     */
    private static class ResultFileParser {
        /**
         * Uses the first item whose name equals the attribute, so with duplicate names only the
         * earliest entry is updated. Each Selection child is applied in turn, so when several of
         * them match, the last one stays selected.
         */
        private static void parseItem(Element element, ArrayList<SettingsItemInfo> infoList) {
            if (!element.hasAttribute("name")) {
                Log.e(TAG, "parseItem() - no 'name' attribute");
                return;
            }

            String name = element.getAttribute("name");
            Log.d(TAG, "parseItem() - name : " + name);

            if (name == null) {
                Log.e(TAG, "parseItem() - wrong name");
                return;
            }

            SettingsItemInfo matchedItem = null;
            for (SettingsItemInfo item : infoList) {
                if (name.equals(item.getName())) {
                    matchedItem = item;
                    break;
                }
            }

            if (matchedItem == null) {
                Log.e(TAG, "parseItem() - no matched name with item");
                return;
            }

            NodeList nodeList = element.getChildNodes();
            int length = nodeList.getLength();
            for (int i = 0; i < length; i++) {
                Node item = nodeList.item(i);
                if (!(item instanceof Element)) {
                    continue;
                }

                Element child = (Element) item;

                switch (child.getTagName()) {
                    case "Selection":
                        parseSelection(child, matchedItem);
                        break;
                }
            }
        }

        /**
         * Looks up the id among the item's parsed selections and selects the first one that
         * matches. An unknown id, or an item whose selections were never set, changes nothing.
         */
        private static void parseSelection(Element element, SettingsItemInfo itemInfo) {
            if (!element.hasAttribute("id")) {
                Log.e(TAG, "parseSelection() - no 'id' attribute");
                return;
            }

            String id = element.getAttribute("id");
            Log.d(TAG, "parseSelection() - id : " + id);
            if (id == null) {
                Log.e(TAG, "parseSelection() - id is null");
                return;
            }

            ArrayList<Selection> selections = itemInfo.getSelections();
            if (selections == null) {
                Log.e(TAG, "parseSelection() - no selections.");
                return;
            }

            Selection matchedSelection = null;
            for (Selection selection : selections) {
                if (id.equals(selection.getId())) {
                    matchedSelection = selection;
                    break;
                }
            }

            if (matchedSelection == null) {
                Log.e(TAG, "parseSelection() - not found matched id on selections");
                return;
            }

            itemInfo.select(matchedSelection);
        }
    }

    /**
     * Builds the data model objects from the settings file. The parse methods for Attribute,
     * ImageLayer, Target and Selection return null when their key attribute is missing.
     */
    private static class SettingsFileParser {
        /**
         * Needs a name attribute; without one the result is null, and parseImageSelection leaves
         * it out.
         */
        private static ImageLayer.Attribute parseAttribute(Element element) {
            ImageLayer.Attribute attribute = null;
            if (element.hasAttribute("name")) {
                String name = element.getAttribute("name");
                Log.d(TAG, "parseAttribute() - name : " + name);

                attribute = new ImageLayer.Attribute(name);
            } else {
                Log.e(TAG, "parseAttribute() - no 'name' attribute");
            }

            return attribute;
        }

        /**
         * Returns an object on every path. The img attribute is read without a presence check, the
         * color is set only when present, and direct Attribute children are added in document
         * order, skipping those without a name.
         */
        private static ImageLayer.ImageSelection parseImageSelection(Element element) {
            Log.d(TAG, "parseImageSelection()");

            String image = element.getAttribute("img");
            ImageLayer.ImageSelection imageSelection = new ImageLayer.ImageSelection(image);

            if (element.hasAttribute("color")) {
                String color = element.getAttribute("color");
                imageSelection.setColor(color);
            }

            NodeList attributes = element.getChildNodes();
            int length = attributes.getLength();
            for (int j = 0; j < length; j++) {
                Node attribute = attributes.item(j);
                if (!(attribute instanceof Element)) {
                    continue;
                }

                Element child = (Element) attribute;
                switch (child.getTagName()) {
                    case "Attribute":
                        ImageLayer.Attribute parseAttribute = SettingsFileParser.parseAttribute(
                                child);
                        if (parseAttribute != null) {
                            imageSelection.addAttribute(parseAttribute);
                        }
                        break;
                }
            }

            return imageSelection;
        }

        /**
         * Returns null when the name is missing. Each of width, height, left and top is applied
         * only when it is present and numeric. For example, width="abc" is logged by toFloat, and
         * the layer keeps the width its constructor gave it.
         */
        private static ImageLayer parseImageLayer(Element element) {
            ImageLayer imageLayer = null;
            if (element.hasAttribute("name")) {
                String name = element.getAttribute("name");
                Log.d(TAG, "parseImageLayer() - name : " + name);

                imageLayer = new ImageLayer(name);

                if (element.hasAttribute("width")) {
                    Float width = SettingsParser2.toFloat(element.getAttribute("width"));
                    if (width != null)
                        imageLayer.setWidth(width);
                }
                if (element.hasAttribute("height")) {
                    Float height = SettingsParser2.toFloat(element.getAttribute("height"));
                    if (height != null)
                        imageLayer.setHeight(height);
                }
                if (element.hasAttribute("left")) {
                    Float left = SettingsParser2.toFloat(element.getAttribute("left"));
                    if (left != null)
                        imageLayer.setLeft(left);
                }
                if (element.hasAttribute("top")) {
                    Float top = SettingsParser2.toFloat(element.getAttribute("top"));
                    if (top != null)
                        imageLayer.setTop(top);
                }

                // Direct ImageSelection children are added in document order; other tags are
                // ignored.
                NodeList imageSelections = element.getChildNodes();
                int length = imageSelections.getLength();
                for (int i = 0; i < length; i++) {
                    Node imageSelection = imageSelections.item(i);
                    if (!(imageSelection instanceof Element)) {
                        continue;
                    }

                    Element child = (Element) imageSelection;
                    switch (child.getTagName()) {
                        case "ImageSelection":
                            ImageLayer.ImageSelection parseImageSelection = SettingsFileParser
                                    .parseImageSelection(
                                            child);
                            if (parseImageSelection != null) {
                                imageLayer.addImageSelection(parseImageSelection);
                            }
                            break;
                    }
                }
            } else {
                Log.e(TAG, "parseImageLayer() - no 'name' attribute");
            }

            return imageLayer;
        }

        /**
         * Needs an attribute named attribute, whose value is passed to the Target constructor;
         * without it the result is null.
         */
        private static Target parseTarget(Element element) {
            Target target = null;
            if (element.hasAttribute("attribute")) {
                String attribute = element.getAttribute("attribute");
                Log.d(TAG, "parseTarget() - attribute : " + attribute);

                target = new Target(attribute);
            } else {
                Log.e(TAG, "parseTarget() - no 'attribute' attribute");
            }
            return target;
        }

        /**
         * Returns null without an id. The optional icon_img, icon_color and default attributes are
         * copied when present. Boolean.valueOf treats only "true", in any letter case, as true, so
         * default="yes" sets false.
         */
        private static Selection parseSelection(Element element) {
            Selection selection = null;
            if (element.hasAttribute("id")) {
                String id = element.getAttribute("id");
                Log.d(TAG, "parseSelection() - id : " + id);

                selection = new Selection(id);

                if (element.hasAttribute("icon_img"))
                    selection.setIconImage(element.getAttribute("icon_img"));
                if (element.hasAttribute("icon_color"))
                    selection.setIconColor(element.getAttribute("icon_color"));
                if (element.hasAttribute("default"))
                    selection.setDefault(Boolean.valueOf(element.getAttribute("default")));

                NodeList nodeList = element.getChildNodes();
                int length = nodeList.getLength();
                for (int i = 0; i < length; i++) {
                    Node item = nodeList.item(i);
                    if (!(item instanceof Element)) {
                        continue;
                    }

                    Element child = (Element) nodeList.item(i);

                    // A later DisplayName overwrites an earlier one, while each valid Target is
                    // appended.
                    switch (child.getTagName()) {
                        case "DisplayName":
                            String displayName = child.getTextContent();
                            Log.d(TAG, "parseSelection - displayName : " + displayName);
                            selection.setText(displayName);
                            break;
                        case "Target":
                            Target target = SettingsFileParser.parseTarget(child);
                            if (target != null) {
                                selection.addTarget(target);
                            }
                            break;
                    }
                }
            } else {
                Log.e(TAG, "parseSelection() - no 'id' attribute");
            }
            return selection;
        }

        /**
         * Adds one entry per direct Color child to the preview's color table. It passes the
         * child's text content and its color_name, r, g, b, a and selected_clock_hands attributes
         * as strings, without checking here whether each attribute is present.
         */
        private static void parseColorTable(Element element,
                                            SettingsClockPreviewInfo settingsClockPreviewInfo) {
            Log.d(TAG, "parseColorTable()");
            NodeList colorTables = element.getChildNodes();
            int length = colorTables.getLength();
            for (int i = 0; i < length; i++) {
                Node colorTable = colorTables.item(i);
                if (!(colorTable instanceof Element)) {
                    continue;
                }

                Element child = (Element) colorTable;
                switch (child.getTagName()) {
                    case "Color":
                        String colorName = child.getAttribute("color_name");
                        Log.d(TAG, "parseColorTable() - name : " + colorName);

                        // The first argument is i + 1, where i counts every child node, including
                        // whitespace text. With newline-indented XML the children run text, Color,
                        // text, Color, so the two colors get 2 and 4.
                        settingsClockPreviewInfo.getColorTable().addColorTable(
                                i + 1,
                                child.getTextContent(),
                                colorName,
                                child.getAttribute("r"),
                                child.getAttribute("g"),
                                child.getAttribute("b"),
                                child.getAttribute("a"),
                                child.getAttribute("selected_clock_hands"));
                        break;
                }
            }
        }
    }
}
