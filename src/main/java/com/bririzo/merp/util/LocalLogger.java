package com.bririzo.merp.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Helper for logging
 */
public class LocalLogger {

    private static LocalLogger ourInstance = new LocalLogger();

    private StringBuilder log;

    private LocalLogger() {
    }

    /**
     * Method to start log saving from runtime to sdcard/mERPLog folder
     */
    public void startLog() {

        // The -d flag dumps the current buffer and exits, so the read loop ends. "mERP *:S" keeps
        // only the mERP tag and silences all others.
        try {
            // command to read log to process
            Process process = Runtime.getRuntime().exec("logcat -d -v time mERP *:S");

            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            log = new StringBuilder();
            // buffered reader will be continue to read while not null
            String line = "";
            // save read to log variable
            while ((line = bufferedReader.readLine()) != null) {
                log.append(line).append('\n');
            }

        } catch (IOException e) {
            Log.d("mERP", " Cant save log " + e.getMessage());
            return;
        }

        String output = new String(log.toString());


        File path = Environment.getExternalStorageDirectory();
        File dir = new File(path.getAbsolutePath() + "/mERPLog");
        // Creates the folder when missing; an existing folder is left as it is.
        dir.mkdirs();
        Calendar calendar = Calendar.getInstance();
        // Printing current date and time:
        // Using DateFormat format method we can create a string
        // representation of a date with the defined format.
        Date currentLocalTime = calendar.getTime();
        // The month abbreviation follows the default locale. Two dumps within the same second
        // target the same file name, and FileOutputStream overwrites the earlier one.
        DateFormat date = new SimpleDateFormat("dd-MMM-yyyy HH-mm-ss");
        String localTime = date.format(currentLocalTime);
        System.out.println("Current time => " + calendar.getTime());
        File file = new File(dir, localTime + "_logcat.txt");
        FileOutputStream fOut = null;
        OutputStreamWriter outputStreamWriter = null;
        try {
            fOut = new FileOutputStream(file);
            outputStreamWriter = new OutputStreamWriter(fOut);
            outputStreamWriter.write(output);
            outputStreamWriter.flush();
            outputStreamWriter.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d("mERP",
                    " Cant save log to file" + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("mERP",
                    " Cant save log to file" + e.getMessage());
        }
    }

    public static LocalLogger getInstance() {
        return ourInstance;
    }
}
