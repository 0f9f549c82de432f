package com.samsung.accessory.goproviders.sacallhandler;

/** A general command from the watch (e.g. SILENCE_RINGER) and its extra argument. */
public class SACallHandlerGeneralCommand {
    public String command;
    public String extra;
}
