/*
 * Sends library log lines to Android's Log under the tag "PDC", choosing the priority by a Level
 * constant. Each public static method hands its text to one Level's consoleLogging, which builds
 * the line, optionally prefixed with text taken from a stack frame. The line is written only when
 * console logging is on and the level's ordinal is at least the threshold mLevel. The switches and
 * the threshold are static fields shared by all callers and set through the two protected setters
 * without locking.
 */
package com.samsung.android.lib.pedocalibrator.core;

import android.util.Log;

public class PdcLogger {
    public static final String TAG = "PDC";
    private volatile static PdcLogger instance;
    private static boolean isCaller = true;
    private static boolean isConsoleLogging = true;
    /**
     * Threshold compared with Level ordinals; starting at TRACE (0) lets every level through. With
     * setLogOption(3, ...), TRACE, DEBUG and INFO (0 to 2) are dropped while WARN, ERROR and
     * EXCEPTION (3 to 5) are written.
     */
    private static int mLevel = Level.TRACE.ordinal();

    /**
     * Double-checked creation: the volatile field lets the unsynchronized first test see a fully
     * built object, and the second test inside the lock stops two threads from both creating one.
     */
    protected static PdcLogger getInstance() {
        if (instance == null) {
            synchronized (PdcLogger.class) {
                if (instance == null) {
                    instance = new PdcLogger();
                }
            }
        }
        return instance;
    }

    protected enum Level {
        TRACE {
            String consoleLogging(String msg) {
                String callerInfo;
                // TRACE ignores msg and logs only the caller text, without the " - " separator;
                // the text is built, including the stack walk, even when it will not be written.
                boolean isValidLog = isConsoleLogging && mLevel <= this.ordinal();
                callerInfo = getCallerInfo(false);
                if (isValidLog) {
                    Log.v(TAG, callerInfo);
                }
                return callerInfo;
            }
        },
        DEBUG {
            String consoleLogging(String msg) {
                String fullMSg;
                boolean isValidLog = isConsoleLogging && mLevel <= this.ordinal();
                fullMSg = new StringBuilder(String.valueOf(getCallerInfo(true))).append(msg).toString();
                if (isValidLog) {
                    Log.d(TAG, fullMSg);
                }
                return fullMSg;
            }
        },
        INFO {
            String consoleLogging(String msg) {
                String fullMSg;
                boolean isValidLog = isConsoleLogging && mLevel <= this.ordinal();
                fullMSg = new StringBuilder(String.valueOf(getCallerInfo(true))).append(msg).toString();
                if (isValidLog) {
                    Log.i(TAG, fullMSg);
                }
                return fullMSg;
            }
        },
        WARN {
            String consoleLogging(String msg) {
                String fullMSg;
                boolean isValidLog = isConsoleLogging && mLevel <= this.ordinal();
                fullMSg = new StringBuilder(String.valueOf(getCallerInfo(true))).append(msg).toString();
                if (isValidLog) {
                    Log.w(TAG, fullMSg);
                }
                return fullMSg;
            }
        },
        ERROR {
            String consoleLogging(String msg) {
                String fullMSg;
                boolean isValidLog = isConsoleLogging && mLevel <= this.ordinal();
                fullMSg = new StringBuilder(String.valueOf(getCallerInfo(true))).append(msg).toString();
                if (isValidLog) {
                    Log.e(TAG, fullMSg);
                }
                return fullMSg;
            }
        },
        EXCEPTION {
            String consoleLogging(String msg) {
                // Writes msg unchanged with no caller prefix and returns null.
                boolean isValidLog = isConsoleLogging && mLevel <= this.ordinal();
                if (isValidLog) {
                    Log.e(TAG, msg);
                }
                return null;
            }
        };

        abstract String consoleLogging(String str);

        /**
         * Returns "" when caller info is off, so the other levels then log just their message.
         * Otherwise it takes stack frame 6 as text and keeps what follows the last character 46
         * lying before the first character 40, then appends " - " if isHyphen.
         */
        private static String getCallerInfo(boolean isHyphen) {
            if (!isCaller) {
                return "";
            }
            StackTraceElement[] stackList = Thread.currentThread().getStackTrace();
            StringBuffer callerInfo = new StringBuffer();
            if (stackList.length >= 4) {
                String str = stackList[6].toString();
                callerInfo.append(str.substring(str.lastIndexOf(46, str.indexOf(40)) + 1));
            }
            if (isHyphen) {
                callerInfo.append(" - ");
            }
            return callerInfo.toString();
        }
    }

    public static void trace() {
        Level.TRACE.consoleLogging("");
    }

    public static void debug(String msg) {
        Level.DEBUG.consoleLogging(msg);
    }

    public static void info(String msg) {
        Level.INFO.consoleLogging(msg);
    }

    public static void warning(String msg) {
        Level.WARN.consoleLogging(msg);
    }

    public static void error(String msg) {
        Level.ERROR.consoleLogging(msg);
    }

    /**
     * exMsg must be non-null. Writes the throwable's text, then each of its stack frames as a
     * separate EXCEPTION line, then repeats the same for its cause by recursion down the cause
     * chain.
     */
    public static void exception(Throwable exMsg) {
        Level.EXCEPTION.consoleLogging(exMsg.toString());
        StackTraceElement[] trace = exMsg.getStackTrace();
        for (StackTraceElement consoleLogging : trace) {
            Level.EXCEPTION.consoleLogging(consoleLogging.toString());
        }
        Throwable ourCause = exMsg.getCause();
        if (ourCause != null) {
            exception(ourCause);
        }
    }

    protected static void setConsoleLoggingEnable(boolean enabled) {
        isConsoleLogging = enabled;
    }

    /**
     * level is a raw int matched against Level ordinals, so any value above 5 silences every
     * level.
     */
    protected static void setLogOption(int level, boolean enableCaller) {
        mLevel = level;
        isCaller = enableCaller;
    }
}
