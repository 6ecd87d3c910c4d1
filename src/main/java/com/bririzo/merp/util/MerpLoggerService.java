package com.bririzo.merp.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class MerpLoggerService extends IntentService {
    private static final String ACTION_LOG = "com.bririzo.merp.util.action.LOG";
    private static final String ACTION_SEND = "com.bririzo.merp.util.action.SEND";

    private static final String EXTRA_PARAM1 = "com.bririzo.merp.util.extra.PARAM1";
    private static final String EXTRA_PARAM2 = "com.bririzo.merp.util.extra.PARAM2";

    public MerpLoggerService() {
        super("MerpLoggerService");
    }

    /**
     * Starts this service to perform action LOG with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionLog(Context context, String param1, String param2) {
        Intent intent = new Intent(context, MerpLoggerService.class);
        intent.setAction(ACTION_LOG);
        intent.putExtra(EXTRA_PARAM1, param1);
        intent.putExtra(EXTRA_PARAM2, param2);
        context.startService(intent);
    }

    /**
     * Starts this service to perform action SEND with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionSend(Context context, String param1, String param2) {
        Intent intent = new Intent(context, MerpLoggerService.class);
        intent.setAction(ACTION_SEND);
        intent.putExtra(EXTRA_PARAM1, param1);
        intent.putExtra(EXTRA_PARAM2, param2);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOG.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                handleActionLog(param1, intent.getStringExtra(EXTRA_PARAM2));
            } else if (ACTION_SEND.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                final String param2 = intent.getStringExtra(EXTRA_PARAM2);
                handleActionSend(param1, param2);
            }
        }
    }

    /**
     * Handle action LOG in the provided background thread with the provided
     * parameters.
     */
    private void handleActionLog(String param1, String param2) {
        final String LOG_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath()+"/mERPLog";
        File logbook = new File (LOG_FOLDER);
        logbook.mkdirs();

        FileOutputStream fOut;
        FileWriter fOutW;
        OutputStreamWriter osw;
        Calendar log_date = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        String log_date_today = dateFormat.format(log_date.getTime());

        File logfile = new File(logbook, log_date_today+"_heap_logcat.txt");
        SimpleDateFormat time_dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS");
        String log_date_today_time = time_dateFormat.format(log_date.getTime());
        if(logfile.exists() && !logfile.isDirectory()) {
            try {
                fOutW = new FileWriter(logfile,true);
                fOutW.write(log_date_today_time+"\n"+param1+"\n\n");
                fOutW.close();

            } catch  (IOException e) {
                Log.d("mERP"," Cant update log to file "+"path to create"+e.getMessage());
                System.err.println("IOException: " + e.getMessage());
            }
        }else {
            try {
                fOut = new FileOutputStream(logfile);
                osw = new OutputStreamWriter(fOut);
                osw.write(log_date_today_time+"\n"+param1+"\n\n");
                osw.flush();
                osw.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.d("mERP"," Cant found target log to file "+"path to create"+e.getMessage());
            }catch (IOException e) {
                e.printStackTrace();
                Log.d("mERP"," Cant create log  file"+e.getMessage());
            }
        }
    }

    /**
     * Handle action SEND in the provided background thread with the provided
     * parameters.
     */
    private void handleActionSend(String param1, String param2) {
       throw new UnsupportedOperationException("Not yet implemented");
    }


}
