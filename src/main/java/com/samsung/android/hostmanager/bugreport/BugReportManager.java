/*
 * Collects diagnostic logs and hands them to a mail chooser. init runs only when
 * CommonUtils.isSamsungDevice() is false. It installs a default uncaught-exception handler that
 * writes each crash's stack trace to a timestamped .stacktrace file in LOG_DIR and then passes the
 * crash on to the handler it replaced. It also stores the context and a Handler in static fields.
 * sendReport relies on init having run: it broadcasts a backup-log request, posts DeviceInfoTask
 * to that Handler to write device-information.log, sleeps 100 ms, and then attaches every
 * .stacktrace file and each listed log that exists to an ACTION_SEND_MULTIPLE intent.
 */
package com.samsung.android.hostmanager.bugreport;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BugReportManager
{
    private static final String TAG = BugReportManager.class.getSimpleName();

    private static final String INFO_FILE = "device-information.log";

    /**
     * Ends with a slash because file names are appended directly, as in LOG_DIR+INFO_FILE and
     * localPath+filename.
     */
    private static final String LOG_DIR = Environment.getExternalStorageDirectory().toString()+"/log/GearLog/";
    private static final String CRASHES_EXT = ".stacktrace";

    /**
     * Both stay null until init runs on a qualifying device; sendReport calls post on the Handler,
     * and getTitle checks the context.
     */
    private static Handler mDeviceInformHandler = null;
    private static Context mContext = null;


    public static void init(Context context)
    {
        // Crash logging and device info are only set up on non-Samsung devices
        if(!CommonUtils.isSamsungDevice()) {

            // Skips installing a second handler when one is already set, so a repeated init does
            // not chain two handlers that each write a crash file.
            if(!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler))
            {
                Log.d(TAG, "CustomExceptionHandler setted");
                Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(context, LOG_DIR));
            }else{
                Log.d(TAG, "CustomExceptionHandler was not setted");
            }

            // new Handler() binds to the calling thread's Looper, so init must run on a thread
            // that has one, and DeviceInfoTask later runs on that thread.
            mDeviceInformHandler = new Handler();

            mContext = context;
        }
    }


    public static void sendReport(Context context)
    {
        Log.d(TAG, "sendReport starts");
        Intent backupIntent = new Intent("com.samsung.android.plugin.BACKUP_LOG");
        BroadcastHelper.sendBroadcast(context, backupIntent);

        DeviceInfoTask infotask = new DeviceInfoTask();
        // post only queues the task, which runs later on the Handler's thread; the sleep below
        // comes before the file list is built.
        mDeviceInformHandler.post(infotask);

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

        final String to = "logreport@mail.example";
        final String subject = "Log files" ;
        final String message = "Please check attached log files";
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        ArrayList<Uri> uris = new ArrayList<Uri>();
        // Stack-trace files come first in the attachment list, followed by the fixed log files in
        // their listed order.
        for (String file : getFileList()) {

            File fileIn = new File(file);
            Uri u = Uri.fromFile(fileIn);
            uris.add(u);
        }

        Log.d(TAG, "sendReport uris: " + uris);

        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        sendIntent.setType("message/rfc822");
        Intent temp = Intent.createChooser(sendIntent, "Choose application:");
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
        temp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(temp);
        Log.d(TAG, "sendReport ends");
    }


    private static List<String> getFileList() {

        String root = Environment.getExternalStorageDirectory().toString();
        List<String> listFiles = new ArrayList<String>();

        String[] originalFiles = new String[] {
                root + "/log/GearLog/dumpState-CM.log",
                root + "/log/GearLog/dumpState-HM.log",
                root + "/log/GearLog/dumpState-NS.log",
                root + "/log/GearLog/dumpState-thinUHM.log",
                root + "/log/GearLog/dumpState-PM.log",
                root + "/log/GearLog/"+INFO_FILE,
                root + "/Android/SAPLog/dumpState-SAP.log",
                root + "/Android/SASystemProvidersLog/dumpState-SASystemProviders.log" };

        // The match ignores case, so "Crash.STACKTRACE" is also attached. listFiles returns null
        // when the directory is missing or unreadable, which the check below handles.
        File[] files = new File(LOG_DIR).listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(CRASHES_EXT);
            }
        });

        if (files != null) {

            for (File f : files) {

                listFiles.add(f.getAbsolutePath());
            }
        }

        for (String filename : originalFiles) {
            // Missing files are left out and only logged, so the list can be empty when no logs
            // exist.
            if (new File(filename).exists())
                listFiles.add(filename);
            else
                Log.d(TAG, "getFileList()::file [" + filename + "] is not exist");
        }

        return listFiles;
    }


    /**
     * Builds one "Label : value" line per item. If the package lookup fails, Version and Package
     * print "null" and the rest is still filled in.
     */
    private static String getTitle()
    {
        String value = "";
        if(mContext == null)
        {
            value = "mContext is null";
        }else{
            PackageInfo pi = null;
            PackageManager pm = mContext.getPackageManager();
            try {
                pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            value += "Version : "+ ((pi == null) ? "null": pi.versionName);
            value += "\n";
            value += "Package : "+ ((pi == null) ? "null": pi.packageName);
            value += "\n";
            value += "Phone Model : "+Build.MODEL;
            value += "\n";
            value += "Android Version : "+ Build.VERSION.RELEASE;
            value += "\n";
            value += "Board : "+ Build.BOARD;
            value += "\n";
            value += "Brand : "+ Build.BRAND;
            value += "\n";
            value += "Device : "+ Build.DEVICE;
            value += "\n";
            value += "Display : "+ Build.DISPLAY;
            value += "\n";
            value += "Finger Print : "+ Build.FINGERPRINT;
            value += "\n";
            value += "Host : "+ Build.HOST;
            value += "\n";
            value += "ID : "+ Build.ID;
            value += "\n";
            value += "Model : "+ Build.MODEL;
            value += "\n";
            value += "Product : "+ Build.PRODUCT;
            value += "\n";
            value += "Tags : "+ Build.TAGS;
            value += "\n";
            value += "Time : "+ Build.TIME;
            value += "\n";
            value += "Type : "+ Build.TYPE;
            value += "\n";
            value += "User : "+ Build.USER;
            value += "\n";
            value += "Total Internal memory : " + getTotalInternalMemorySize();
            value += "\n";
            value += "Available Internal memory : " + getAvailableInternalMemorySize();
            value += "\n";
        }

        return value;
    }


    private static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // The block count is multiplied in long, so 4096-byte blocks × 1,000,000 available blocks
        // gives 4,096,000,000 bytes, which is beyond the int range.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    private static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    private static void makeDeviceInformationFile()
    {
        Log.e(TAG, "makeDeviceInformationFile starts");

        BufferedWriter out = null;

        try{
            // FileWriter replaces any earlier file of this name. Any exception, including a
            // missing directory, is printed and swallowed.
            out = new BufferedWriter(new FileWriter(LOG_DIR+INFO_FILE));
            out.write(getTitle());
        }catch(Exception e) {
            e.printStackTrace();
        } finally {
            // close sits in a nested finally, so it runs even when flush throws.
            if (out != null) {
                try {
                    out.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        Log.e(TAG, "makeDeviceInformationFile ends");

    }

    public static class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

        /**
         * Captured in the constructor, which runs before init installs this handler, so it holds
         * the handler that was in place before.
         */
        private Thread.UncaughtExceptionHandler defaultHandler;
        private String localPath;
        private Context mContext;

        public CustomExceptionHandler(Context context, String localPath) {

            mContext = context;
            this.localPath = localPath;

            File f = new File(localPath);
            // mkdirs also returns false when the directory already exists; the result is only
            // logged.
            boolean result = f.mkdirs();

            Log.e(TAG, "path ["+localPath + "] was created [" + result + "]");

            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {

            Log.e(TAG, "uncaughtException starts");

            // Names follow yyyy_MM_dd_HH_mm_ss. Two crashes in the same second get the same name,
            // and the later write replaces the earlier file.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");

            Writer result = new StringWriter();
            PrintWriter printWriter = new PrintWriter(result);
            e.printStackTrace(printWriter);

            String stacktrace = result.toString();
            printWriter.close();
            String filename = formatter.format(new Date()) + CRASHES_EXT;
            Log.e(TAG, "uncaughtException filename[" + filename + "]");

            if (localPath != null)
            {
                writeToFile(stacktrace, filename);
            }

            // Delegates after writing the file, so the previous handler's normal crash handling
            // still takes place.
            defaultHandler.uncaughtException(t, e);

            Log.e(TAG, "uncaughtException ends");
        }

        private void writeToFile(String stacktrace, String filename) {

            BufferedWriter bos = null;

            try{
                bos = new BufferedWriter(new FileWriter(localPath + filename));
                bos.write(stacktrace);
            }catch(Exception e)
            {
                e.printStackTrace();
            }finally {
                if(bos != null)
                {
                    try {
                        bos.flush();
                        bos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Wraps makeDeviceInformationFile so sendReport can post it to mDeviceInformHandler.
     */
    static class DeviceInfoTask implements Runnable
    {

        @Override
        public void run() {
            makeDeviceInformationFile();
        }
    }
}
