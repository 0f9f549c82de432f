/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.samsung.android.gearoplugin.pm.peppermint;

public class PepperMintManager {
}
