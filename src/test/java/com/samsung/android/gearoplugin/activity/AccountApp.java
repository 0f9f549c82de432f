/*
 * Test helper that makes the phone a Samsung device whose account app is bound and signed in:
 * signedIn sets the manufacturer, builds an AccountAppHost on two fixed server hosts, routes the
 * account app's bind intent to that object and signs in the given login id.
 */
package com.samsung.android.gearoplugin.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.shadows.ShadowBuild;

import standin.account.AccountAppHost;

/** A Samsung phone whose account app (the stand-in) the host manager binds, with the user signed in. */
public final class AccountApp {
    /**
     * Host names handed to AccountAppHost, public so tests can compare against them.
     */
    public static final String API_SERVER = "api.account.example";
    public static final String AUTH_SERVER = "auth.account.example";

    private AccountApp() {
    }

    public static AccountAppHost signedIn(Application app, String loginId) {
        // Build.MANUFACTURER reads "samsung" for the rest of the test.
        ShadowBuild.setManufacturer("samsung");
        AccountAppHost accountApp = new AccountAppHost(app, API_SERVER, AUTH_SERVER);
        // The intent carries both the action and the explicit class; a bind with this exact intent
        // returns the accountApp binder.
        Intent bind = new Intent(AccountAppHost.ACTION).setClassName(AccountAppHost.PACKAGE, AccountAppHost.SERVICE_CLASS);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(AccountAppHost.PACKAGE, AccountAppHost.SERVICE_CLASS), accountApp);
        // Signs in only after the bind is mapped, and returns the host so the test can use it
        // further.
        accountApp.signIn(loginId);
        return accountApp;
    }
}
