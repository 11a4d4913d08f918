package fr.renteren.core.util;

import android.content.Context;
import android.util.Log;

import fr.renteren.Profiles;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps a trace of the engine's steps in a file of the app's files dir.
 */
public class LogHelper {
    private static final String TAG = LogHelper.class.getSimpleName();

    public static final String LOG_FILE = "renteren.log";

    /**
     * Appends one timestamped line to the log file; a write failure is only logged.
     */
    public static synchronized void writeLog(String text, Context context) {
        if (Profiles.DEBUG) Log.d(TAG, text);
        String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), LOG_FILE), true)) {
            writer.write(stamp + " " + text + "\n");
        } catch (IOException e) {
            if (Profiles.ERROR) Log.e(TAG, "✘ Cannot write the log file", e);
        }
    }
}
