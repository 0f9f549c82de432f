/*
 * Resolves colors and drawables through the themed Resources calls where the running platform has
 * them. The static initializer picks one implementation once, by SDK level, and the public static
 * methods delegate to it. The implementations form a chain: the base one ignores the theme, the
 * API 21 one overrides getDrawable with the themed call, and the API 23 one also overrides
 * getColor. On older levels the theme argument is accepted but unused.
 */
package com.samsung.accessory.goproviders.samusictransfer.utils;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class ResourcesCompat
{
  /**
   * Assigned once in the static block and shared by every call.
   */
  private static ResourcesCompatImpl IMPL;
  
  private ResourcesCompat() {}
  
  static
  {
    // Levels are tested highest first, so each device gets the newest implementation it supports.
    if (Build.VERSION.SDK_INT >= 23) {
      IMPL = new MarshmallowResourcesCompatImpl();
    } else if (Build.VERSION.SDK_INT >= 21) {
      IMPL = new LollipopResourcesCompatImpl();
    } else {
      IMPL = new BaseResourcesCompatImpl();
    }
  }
  
  public static int getColor(Resources res, int id, Resources.Theme theme)
  {
    return IMPL.getColor(res, id, theme);
  }
  
  public static Drawable getDrawable(Resources res, int id, Resources.Theme theme)
  {
    return IMPL.getDrawable(res, id, theme);
  }
  
  /**
   * Inherits the themed getDrawable from the API 21 class and adds only the themed getColor.
   */
  @TargetApi(23)
  private static class MarshmallowResourcesCompatImpl
    extends ResourcesCompat.LollipopResourcesCompatImpl
  {
    private MarshmallowResourcesCompatImpl() {}
    
    public int getColor(Resources resources, int resId, Resources.Theme theme)
    {
      return resources.getColor(resId, theme);
    }
  }
  
  @TargetApi(21)
  private static class LollipopResourcesCompatImpl
    extends ResourcesCompat.BaseResourcesCompatImpl
  {
    private LollipopResourcesCompatImpl() {}
    
    public Drawable getDrawable(Resources resources, int id, Resources.Theme theme)
    {
      return resources.getDrawable(id, theme);
    }
  }
  
  private static class BaseResourcesCompatImpl
    implements ResourcesCompat.ResourcesCompatImpl
  {
    private BaseResourcesCompatImpl() {}
    
    /**
     * The theme is ignored here; this path is used below API 23.
     */
    public int getColor(Resources resources, int id, Resources.Theme theme)
    {
      return resources.getColor(id);
    }
    
    public Drawable getDrawable(Resources resources, int id, Resources.Theme theme)
    {
      return resources.getDrawable(id);
    }
  }
  
  static abstract interface ResourcesCompatImpl
  {
    public abstract int getColor(Resources resources, int id, Resources.Theme theme);
    
    public abstract Drawable getDrawable(Resources resources, int id, Resources.Theme theme);
  }
}
