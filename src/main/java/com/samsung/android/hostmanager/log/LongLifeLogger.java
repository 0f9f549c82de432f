package com.samsung.android.hostmanager.log;

/**
 * The host manager's long-life log under its log package name; the files, categories and
 * initialisation are those of com.samsung.android.hostmanager.sharedlib.log.LongLifeLogger.
 */
public class LongLifeLogger extends com.samsung.android.hostmanager.sharedlib.log.LongLifeLogger {
}
