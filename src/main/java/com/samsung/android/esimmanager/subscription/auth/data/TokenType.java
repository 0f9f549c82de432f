/*
 * Enum with one constant, AUTH_TOKEN, naming a token kind.
 */
package com.samsung.android.esimmanager.subscription.auth.data;

public enum TokenType {
    AUTH_TOKEN;
}
