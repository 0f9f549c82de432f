/*
 * Writes diagnostic dumps of the notification state: the four app lists, the settings, the
 * listener string and the modification times of the XML data files. dumpAppList picks the output
 * from the runtime type of printObject and passes that same object on to printAppList, which
 * repeats the type check for each list. Each public method catches its own exceptions and prints
 * the stack trace, so a failed dump never reaches the caller.
 */
package com.samsung.android.hostmanager.notification.util;

import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.aidl.NotificationSettings;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.setup.SetupManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;

public class DumpUtils {

    private static final String TAG = "DumpUtils";

    /**
     * A null printObject sends the lists to the log, a PrintWriter prints them, and a
     * FileOutputStream gets raw bytes. Any other type writes nothing. Sections always come in the
     * order Alert, Normal, More, Gear.
     */
    public static void dumpAppList(Object printObject, ArrayList<NotificationApp> listAlert, ArrayList<NotificationApp> listNormal, ArrayList<NotificationApp> listMore, ArrayList<NotificationApp> listGear) {

        PrintWriter pw = null;

        try {
            if (printObject == null) {
                NSLog.d(TAG, "[Notification List]");
                NSLog.d(TAG, "-[Alert]");
                // pw is still null here, and printAppList treats the null printObject as "write to
                // the log".
                printAppList(pw, listAlert);
                NSLog.d(TAG, "-[Normal]");
                printAppList(pw, listNormal);
                NSLog.d(TAG, "-[More]");
                printAppList(pw, listMore);
                NSLog.d(TAG, "-[Gear]");
                printAppList(pw, listGear);
            } else if (printObject instanceof PrintWriter) {
                pw = (PrintWriter) printObject;
                pw.print("\n[Notification List]");
                pw.print("\n-[Alert]");
                printAppList(printObject, listAlert);
                pw.print("\n-[Normal]");
                printAppList(printObject, listNormal);
                pw.print("\n-[More]");
                printAppList(printObject, listMore);
                pw.print("\n-[Gear]");
                printAppList(printObject, listGear);
                // Only the PrintWriter branch ends with a separator line; the stream branch stops
                // after the Gear list.
                pw.println("===============================");
            } else if (printObject instanceof FileOutputStream) {
                FileOutputStream fos = (FileOutputStream) printObject;
                // getBytes uses the platform default charset.
                fos.write("\n[Notification List]".getBytes());
                fos.write("\n-[Alert]".getBytes());
                printAppList(printObject, listAlert);
                fos.write("\n-[Normal]".getBytes());
                printAppList(printObject, listNormal);
                fos.write("\n-[More]".getBytes());
                printAppList(printObject, listMore);
                fos.write("\n-[Gear]".getBytes());
                printAppList(printObject, listGear);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null list writes nothing. Each app is written as its toString(), one per line.
     */
    private static void printAppList(Object printObject, ArrayList<NotificationApp> list) {

        if (list != null) {
            try {
                PrintWriter pw = null;
                FileOutputStream fos = null;

                if (printObject instanceof PrintWriter) {
                    pw = (PrintWriter) printObject;
                } else if (printObject instanceof FileOutputStream) {
                    fos = (FileOutputStream) printObject;
                }

                // Iterating while another thread changes the list can throw
                // ConcurrentModificationException. It is caught below, so the rest of this list is
                // skipped, but the caller goes on with the next list.
                for (NotificationApp app : list) {

                    String strline = app.toString();
                    // Log lines need no leading newline because each log call is already its own
                    // line. For an unknown printObject type, both pw and fos stay null and the
                    // entry is dropped.
                    if (printObject == null) {
                        NSLog.d(TAG, strline);
                    } else if (pw != null) {
                        strline = "\n" + strline;
                        pw.print(strline);
                    } else if (fos != null) {
                        strline = "\n" + strline;
                        fos.write(strline.getBytes());
                    }
                }

            } catch (ConcurrentModificationException e) {
                NSLog.d(TAG, "printNotificationListInformation() ConcurrentModificationException occured.");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes nothing when pw is null.
     */
    public static void printSettings(PrintWriter pw, NotificationSettings settings, SetupManager setupmgr) {
        if (pw != null) {
            try {
                pw.print("\n\n[Notification Setting]");
                if (settings != null) {
                    boolean showWhileWearingGear = settings.getShowWhileWearingGear();
                    boolean showWhileUsingPhone = settings.getShowWhileUsingPhone();
                    boolean turnOnScreen = settings.getScreenOnoff();
                    boolean autoShowDetails = settings.getDetailByGesture();
                    boolean notiIndicator = settings.getIndicationOnoff();

                    pw.print("\n Show only while wearing Gear : " + showWhileWearingGear);
                    pw.print("\n Show while using phone : " + showWhileUsingPhone);
                    pw.print("\n Turn on screen : " + turnOnScreen);
                    pw.print("\n Auto show details : " + autoShowDetails);
                    pw.print("\n Notification indicator : " + notiIndicator);
                    pw.print("\n Silent phone Alert : " + settings.getSilentPhoneAlert());

                } else {
                    pw.println("\n NotiSetting is null\n");
                }

                // Smart relay comes from the SetupManager's SettingsSetup rather than
                // NotificationSettings. Each null level prints its own note, so the dump shows
                // which object was missing.
                if (setupmgr != null) {
                    SettingsSetup settingSetup = setupmgr.getSettingsSetup();
                    if (settingSetup != null) {
                        boolean smartRelay = settingSetup.getSmart();
                        pw.print("\n Smart relay : " + smartRelay + "\n");
                    } else {
                        pw.println("\n SettingsSetup is null\n");
                    }
                } else {
                    pw.println("\n SetupManager is null\n");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The listener string is colon-separated, and each colon becomes a newline, e.g. "a:b" prints
     * as "a" and "b" on separate lines. A null string throws after the header has been printed;
     * the exception is caught.
     */
    public static void dumpListeners(PrintWriter pw, String strListeners) {
        try {
            if (pw != null) {
                pw.print("\n\n[NotificationListener]");
                pw.print("\n" + strListeners.replace(":", "\n"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No separator is added between filepath and each name, so filepath must already end with one.
     * The five entries are gathered first and printed in a single call.
     */
    public static void dumpXMLInformation(PrintWriter pw, String filepath, String alert, String normal, String more, String gear, String settings) {
        try {
            if (pw != null) {
                String strXMLinformations = "";
                strXMLinformations += dumpXMLInformation(filepath + alert);
                strXMLinformations += dumpXMLInformation(filepath + normal);
                strXMLinformations += dumpXMLInformation(filepath + more);
                strXMLinformations += dumpXMLInformation(filepath + gear);
                strXMLinformations += dumpXMLInformation(filepath + settings);

                pw.print("\n\n [XML informations]\n\n" + strXMLinformations);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the path on one line, then either the last-modified time as Date.toString() in the
     * default time zone or a "not exist" note.
     */
    private static String dumpXMLInformation(String XMLPath) {
        String ret = "";
        try {
            File alert = new File(XMLPath);
            ret += XMLPath + "\n";
            if (alert != null && alert.exists()) {
                ret += new Date(alert.lastModified()).toString() + "\n";
            } else {
                ret += "File is not exist or NULL\n";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
