/*
 * Describes a named image layer with an optional box and a list of image selections; each
 * selection holds an image, an optional color and a list of named attributes.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings.datamodels;

import android.text.TextUtils;

import java.util.ArrayList;

public class ImageLayer {
    private String mName;
    /**
     * Boxed and null until the matching setter runs, so the getters can return null, and unboxing
     * an unset value into a float throws a NullPointerException.
     */
    private Float mLeft = null;
    private Float mTop = null;
    private Float mWidth = null;
    private Float mHeight = null;
    private ArrayList<ImageSelection> mImageSelections;

    public ImageLayer(String name) {
        mName = name;
        mImageSelections = new ArrayList<ImageLayer.ImageSelection>();
    }

    public String getName() {
        return mName;
    }

    public ArrayList<ImageSelection> getImageSelections() {
        return mImageSelections;
    }

    /**
     * Keeps insertion order and allows duplicates.
     */
    public void addImageSelection(ImageSelection imageSelection) {
        mImageSelections.add(imageSelection);
    }

    public Float getLeft() {
        return mLeft;
    }

    public void setLeft(float left) {
        mLeft = left;
    }

    public Float getTop() {
        return mTop;
    }

    public void setTop(float top) {
        mTop = top;
    }

    public Float getWidth() {
        return mWidth;
    }

    public void setWidth(float width) {
        mWidth = width;
    }

    public Float getHeight() {
        return mHeight;
    }

    public void setHeight(float height) {
        mHeight = height;
    }

    /**
     * One image choice in the layer; the color stays null unless setColor is called.
     */
    public static class ImageSelection {
        private String mColor;
        private String mImage;
        private ArrayList<Attribute> mAttributes;

        public ImageSelection(String image) {
            mImage = image;
            mAttributes = new ArrayList<ImageLayer.Attribute>();
        }

        public void setColor(String color) {
            mColor = color;
        }

        public String getImage() {
            return mImage;
        }

        /**
         * True only for a non-null, non-empty color string, so setting "" counts as no color.
         */
        public boolean hasColor() {
            return !TextUtils.isEmpty(mColor);
        }

        public String getColor() {
            return mColor;
        }

        public ArrayList<Attribute> getAttributes() {
            return mAttributes;
        }

        public void addAttribute(Attribute attribute) {
            mAttributes.add(attribute);
        }
    }

    /**
     * A name attached to an image selection.
     */
    public static class Attribute {
        private String mName;

        public Attribute(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }
}
