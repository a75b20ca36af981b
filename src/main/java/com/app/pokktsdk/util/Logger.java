/*
 * Puts all SDK logging behind a static switch, sending each enabled message to logcat under one
 * tag and appending it to a pokktlogs.txt file. setShouldLog has to be called first: it turns
 * output on and stores the Context that saveToFile needs to locate the file on its first write.
 * The file is found lazily and cached in a static field, with external storage preferred and the
 * app's internal files directory as the fallback. exportLog lets the user pick a folder and copies
 * the cached file there, whatever the switch says.
 */
package com.app.pokktsdk.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Wrapper Class For Log To Control Logging Via SDK
 */
public class Logger {

    /**
     * Off by default, so every logging method and showToast does nothing until setShouldLog
     * enables it.
     */
    private static boolean shouldLog = false;
    private static String TAG = "[POKKT-LOG]";
    private static File logFile;
    /**
     * Used only to create logFile lazily; once the file is cached, this context is no longer read.
     */
    private static Context context;

    /**
     * The stack trace follows the text directly with no separator; an empty text gives the trace
     * alone.
     */
    public static String buildExceptionString(String text, Throwable e) {
        StringWriter stringWriter = new StringWriter();
        stringWriter.write(text);
        PrintWriter printWriter = new PrintWriter(stringWriter);
        e.printStackTrace(printWriter);
        return stringWriter.toString();
    }

    public static void d(String text) {
        if (shouldLog) {
            // The file entry is written before logcat and does not record the log level.
            saveToFile(text);
            Log.d(TAG, text);
        }
    }

    public static void e(String text) {
        if (shouldLog) {
            saveToFile(text);
            Log.e(TAG, text);
        }
    }

    public static void i(String text) {
        if (shouldLog) {
            saveToFile(text);
            Log.i(TAG, text);
        }
    }

    public static void v(String text) {
        if (shouldLog) {
            saveToFile(text);
            Log.v(TAG, text);
        }
    }

    public static void w(String text) {
        if (shouldLog) {
            saveToFile(text);
            Log.w(TAG, text);
        }
    }

    public static void showToast(Context c, String text) {
        if (shouldLog) {
            Toast.makeText(c, text, Toast.LENGTH_LONG).show();
        }
    }

    public static void printStackTrace(String text, Throwable e) {
        if (shouldLog) {
            saveToFile(buildExceptionString(text, e));
            // Log.e gets the throwable as a separate argument so logcat prints the trace, while
            // the file receives it through buildExceptionString.
            Log.e(TAG, text, e);
        }
    }

    public static void printStackTrace(Throwable e) {
        printStackTrace("", e);
    }

    public static void setShouldLog(Context c, boolean shouldLog) {
        Logger.shouldLog = shouldLog;
        Logger.context = c;
    }

    public static boolean getShouldLog() {
        return shouldLog;
    }

    public static void exportLog(Context context) {
        // Export is refused when AndroidDeviceInfo reports no writable external storage, even if
        // the log file lives in internal storage.
        if (!AndroidDeviceInfo.isExternalStorageWritable(context)) {
            Log.d(TAG, "Unable To Write To External Storage. No Permission.");
            return;
        }

        // Resolved here too, because nothing may have been logged yet in this process.
        if (logFile == null) {
            try {
                logFile = getLogFile(context);
            } catch (IOException e) {
                Log.e(TAG, "Could not export log to file with debug on", e);
            }
        }

        if (logFile == null) {
            Log.e(TAG, "Could not export log as log file is not initialized yet !!");
        } else {
            FolderChooser fc = new FolderChooser(context, new FolderChooser.Callback() {
                @Override
                public void onFolderSelected(String path) {
                    Log.d(TAG, path);
                    if (PokktUtils.hasValue(path)) {
                        // The copy always lands as pokktlogs.txt in the chosen folder; if a file
                        // already exists there, it is reused rather than created again.
                        File file = new File(path + "/pokktlogs.txt");
                        try {
                            if (!file.exists()) {
                                if (!file.createNewFile()) {
                                    Log.e(TAG, "Could not create target file.. choose a different folder.");
                                    return;
                                }
                            }
                        } catch (IOException e) {
                            Log.e(TAG, "Could not create target file.. choose a different folder.", e);
                            return;
                        }

                        if (file.exists()) {
                            FileUtils.copyFile(logFile, file);
                        } else {
                            Log.d(TAG, "Failed to copy log file");
                        }

                    } else {
                        Log.d(TAG, "Invalid chosen directory");
                    }
                }
            });

            fc.chooseFolder();
        }
    }

    private static File getLogFile(Context context) throws IOException {
        File file = null;
        try {
            // The writability check runs only on first resolution; since the result is cached, a
            // later change in storage state does not move the file.
            if (AndroidDeviceInfo.isExternalStorageWritable(context)) {
                file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/pokktlogs.txt");
            } else {
                file = new File(context.getFilesDir().getAbsolutePath()
                        + "/pokktlogs.txt");
            }
            if (!file.exists()) {
                // If creation fails, null is returned and callers try again on their next call.
                if (!file.createNewFile()) {
                    file = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return file;
    }

    private static void saveToFile(String text) {
        BufferedWriter fileWriter = null;
        try {
            if (logFile == null) {
                logFile = getLogFile(context);
            }
            if (logFile == null) {
                Log.e(TAG, "Could not log to file with debug on");
                return;
            }

            // Opened in append mode and reopened for each message, so entries build up across
            // calls and across app runs.
            fileWriter = new BufferedWriter(new FileWriter(logFile, true));
            // Each entry is the epoch time in milliseconds, a space and the text, followed by a
            // blank line; for example "1000 hi" and then two line breaks.
            fileWriter.write(System.currentTimeMillis() + " "+text);
            fileWriter.newLine();
            fileWriter.newLine();
            fileWriter.flush();
            fileWriter.close();
        } catch (Exception e) {
            Log.e(TAG, "Could not log to file with debug on", e);
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    Log.e(TAG, "Could not close file writer with debug on", e);
                }
            }
        }
    }
}
