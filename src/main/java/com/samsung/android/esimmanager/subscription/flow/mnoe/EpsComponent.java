package com.samsung.android.esimmanager.subscription.flow.mnoe;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

/**
 * EpsComponent class contains the EPS component information.
 *
 */

public class EpsComponent {

    @NonNull
    private String mEpsPackageName;

    @NonNull
    private String mEpsClassName;

    /**
     * Null when the two-argument constructor is used. The permission check then reports true, as
     * if nothing were required.
     */
    private List<String> mRequiredPermissions;

    /**
     * Instantiates a new Eps component.
     *
     * @param epsPackageName the eps package name
     * @param epsClassName   the eps class name
     */
    /* package-private */EpsComponent(String epsPackageName, String epsClassName) {
        this.mEpsPackageName = epsPackageName;
        this.mEpsClassName = epsClassName;
    }

    /**
     * Instantiates a new Eps component.
     *
     * @param epsPackageName      the eps package name
     * @param epsClassName        the eps class name
     * @param requiredPermissions The permissions that the eps package needs to hold
     */
    /* package-private */EpsComponent(String epsPackageName, String epsClassName,
            String... requiredPermissions) {
        this(epsPackageName, epsClassName);

        // Called with no permissions, this leaves an empty list, which also passes the permission
        // check.
        mRequiredPermissions = new ArrayList<>();
        for (String permission : requiredPermissions) {
            mRequiredPermissions.add(permission);
        }
    }

    /**
     * Gets eps package name.
     *
     * @return the eps package name
     */
    public String getEpsPackageName() {
        return mEpsPackageName;
    }

    /**
     * Gets eps class name.
     *
     * @return the eps class name
     */
    public String getEpsClassName() {
        return mEpsClassName;
    }

    /**
     * Checks if the eps package has all the required permissions.
     *
     * @param context The context used to get the package manager.
     *
     * @return True if it has all the required permissions. Otherwise false.
     */
    public boolean areAllRequiredPermissionsGranted(Context context) {
        boolean areAllRequiredPermissionsGranted = true;

        PackageManager packageManager = context.getPackageManager();
        if (mRequiredPermissions != null) {
            for (String permission : mRequiredPermissions) {
                // Permissions are checked against the EPS package, not the calling app. The loop
                // stops at the first permission not granted.
                if (packageManager.checkPermission(permission, mEpsPackageName) !=
                        PackageManager.PERMISSION_GRANTED) {
                    areAllRequiredPermissionsGranted = false;
                    break;
                }
            }
        }

        return areAllRequiredPermissionsGranted;
    }

    @Override
    public String toString() {
        return "(EpsComponent[PackageName:" + mEpsPackageName + " ClassName:" + mEpsClassName + ']'
                + ')';
    }
}
