package com.samsung.android.sdk.shealth.program;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Holds the category information of a Group.
 */
class GroupCategory
{
    /**
     * Stores the category id.
     */
    String mCategoryId;
    /**
     * Stores the Group's name resource entry name.
     */
    String mNameResourceName;
    /**
     * Stores the Group's name String.
     */
    String mName;
    /**
     * Stores the Group's icon resource entry name.
     */
    String mIconResourceName;
    /**
     * Stores the Group's icon url String.
     */
    String mIconUrl;
    /**
     * Stores the application context.
     */
    Context mContext;

    /**
     * Initialize the Group category.
     *
     * @param context    Context
     * @param categoryId group category id
     */
    public GroupCategory(Context context, String categoryId)
    {
        if (null == context)
        {
            throw new IllegalArgumentException("context is null.");
        }
        // An empty id is rejected as well as null.
        if ((null == categoryId) || categoryId.isEmpty())
        {
            throw new IllegalArgumentException("invalid category id.");
        }
        // Only the application context is kept, so this object never holds on to the caller's
        // context.
        Context applicationContext = context.getApplicationContext();
        if (null == applicationContext)
        {
            throw new IllegalArgumentException("context is invalid.");
        }
        Resources resources = applicationContext.getResources();
        // The setters all call mContext.getResources(), so a context without resources is rejected
        // here, up front.
        if (null == resources)
        {
            throw new IllegalArgumentException("context is invalid.");
        }
        this.mContext = applicationContext;
        this.mCategoryId = categoryId;
    }

    /**
     * Set the resource entry name of the group name from a string resource id.
     *
     * @param name_resId name resource id
     */
    public void setNameResource(int name_resId)
    {
        // An unknown id makes getResourceTypeName throw Resources.NotFoundException before this
        // check. Only string resources pass, and the entry name is stored, not the id.
        if (!this.mContext.getResources().getResourceTypeName(name_resId).equals("string"))
        {
            throw new IllegalArgumentException("invalid resource id");
        }
        this.mNameResourceName = this.mContext.getResources().getResourceEntryName(name_resId);
    }

    /**
     * Set the Group name.
     *
     * @param name Group name
     */
    public void setName(String name)
    {
        // No check here: null is accepted and clears the name.
        this.mName = name;
    }

    /**
     * Set the resource entry name of the icon from a drawable resource id.
     * The drawable must be decodable as a bitmap.
     *
     * @param icon_resId icon resource id
     */
    public void setIconResource(int icon_resId)
    {
        if (!this.mContext.getResources().getResourceTypeName(
                icon_resId).equals("drawable"))
        {
            throw new IllegalArgumentException("invalid resource id");
        }
        // Decoding only proves that the drawable yields a bitmap; a drawable that BitmapFactory
        // cannot decode returns null and is rejected.
        Bitmap bm = BitmapFactory.decodeResource(this.mContext.getResources(),
                icon_resId);
        if (null == bm)
        {
            throw new IllegalArgumentException("invalid resource id");
        }
        this.mIconResourceName = this.mContext.getResources().getResourceEntryName(
                icon_resId);
    }

    /**
     * Set the icon URL.
     *
     * @param iconUrl icon URL
     */
    public void setIconUrl(String iconUrl)
    {
        // Only null is rejected; an empty string is stored as given.
        if (null == iconUrl)
        {
            throw new IllegalArgumentException("invalid Bitmap");
        }
        this.mIconUrl = iconUrl;
    }
}
