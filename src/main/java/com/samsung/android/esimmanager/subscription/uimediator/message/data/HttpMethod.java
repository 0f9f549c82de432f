/*
 * The two HTTP request methods this message layer names: GET and POST.
 */
package com.samsung.android.esimmanager.subscription.uimediator.message.data;

public enum HttpMethod {
    GET,
    POST;
}
