package com.samsung.accessory.goproviders.sacontact.utils;

/** The timings of the last contact fetch, kept as text for the status log. */
public class SAContactB2StatusService {
    public static String results = "";
}
