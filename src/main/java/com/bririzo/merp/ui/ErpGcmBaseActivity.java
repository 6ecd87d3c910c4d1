/*
 * Base activity that shows a pushed message and makes sure the device has a GCM registration id.
 * onCreate first shows an alert if the launching intent carries an "alert" extra. Then, when
 * Google Play Services is available, it reads the stored id and starts registerInBackground if no
 * valid one exists. That task registers with GCM, posts the id to the URL field and stores it with
 * the current app version only if the post returned a body. A stored id is dropped when the app
 * version changes, which forces a new registration.
 */
package com.bririzo.merp.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ErpGcmBaseActivity extends FragmentActivity {

	// PROJECT_NUMBER used to register for GCM and send msgs to your device
	String SENDER_ID = "YOUR_GCM_SENDER_ID";
	// GCM used for registration & unregistration
	GoogleCloudMessaging gcm;

	Context context;
	// Registration id that returns from GCM
	String regid;
	// Shared preferences key under which the registration id is stored
	public static final String PROPERTY_REG_ID = "registration_id";
	String responseBody;
	// app version
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	// URL of website for regid sending.
	String URL = "http://push.example";

	// message shown in the alert dialog
	String ms;
	/**
	 * Overwritten in onCreate by the "alert" extra, which is null when the intent lacks it.
	 */
	String condition = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// check if there is alert to show in Activity.
		condition = getIntent().getStringExtra("alert");

		// Any value of the extra, even an empty one, triggers the alert, with the "msg" extra as
		// its text.
		if (condition != null) {
			ms = getIntent().getStringExtra("msg");
			alert();
		}

		// get the context
		context = getApplicationContext();

		// check is it has Google Play Services
		if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            regid = getRegistrationId(context);
            // Empty means nothing was stored or the app version changed since storing, so
            // registration runs again on a worker thread.
            if (regid.isEmpty()) {
                new registerInBackground().execute();
            }
        } else {
			Log.i("mERP", "No valid Google Play Services APK found.");
		}
	}

	// Alert dialog
	private void alert() {
		// Not cancelable, so only the OK button closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("GCM Message");
		builder.setMessage(
				ms)
				.setCancelable(false)
				.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });
		AlertDialog alert = builder.create();
		alert.show();
	}

	// check Google play services
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// Any result other than SUCCESS returns false: a user-recoverable problem shows Play's
		// error dialog, otherwise the activity is closed.
		if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("mERP", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
	}

	// getting the registration id
	 private String getRegistrationId(Context context) {
	        final SharedPreferences prefs = getGCMPreferences();
	        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
	        if (registrationId.isEmpty()) {
	            Log.i("mERP", "Registration not found.");
	            return "";
	        }
	        // Integer.MIN_VALUE as the default makes an id saved without a version fail the
	        // comparison below.
	        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	        int currentVersion = getAppVersion(context);
	        if (registeredVersion != currentVersion) {
	            Log.i("mERP", "App version changed.");
	            return "";
	        }
	        return registrationId;
	    }

	// saving reg id and app version.
	 private void storeRegistrationId(Context context, String regId) {
	        final SharedPreferences prefs = getGCMPreferences();
	        int appVersion = getAppVersion(context);
	        Log.i("mERP", "Saving regId on app version " + appVersion);
	        SharedPreferences.Editor editor = prefs.edit();
	        editor.putString(PROPERTY_REG_ID, regId);
	        editor.putInt(PROPERTY_APP_VERSION, appVersion);
	        // commit writes synchronously; here it runs on the registration task's worker thread.
	        editor.commit();
	    }

	 private SharedPreferences getGCMPreferences() {
		 // The file is named after the runtime class, so each subclass keeps its own registration
		 // id and version.
		 return getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
	    }

	 private static int getAppVersion(Context context) {
	        try {
		        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		    return packageInfo.versionCode;
	        } catch (PackageManager.NameNotFoundException e) {
	        // Wraps the checked exception so getRegistrationId and storeRegistrationId need no try
	        // block.
	        throw new RuntimeException("Could not get package name: " + e);
	        }
	    }
	
	 private void sendRegistrationIdToBackend() {

			HttpClient httpclient = new DefaultHttpClient();
			// The id travels in the query string of a POST with no body.
			HttpPost httppost = new HttpPost(URL + "/?regId=" + regid);
			// Reset first so a failed request leaves null, which the registration task reads to
			// decide whether to store the id.
			responseBody = null;
			try {
				HttpResponse response = httpclient.execute(httppost);
				responseBody = EntityUtils.toString(response.getEntity());

			} catch (ClientProtocolException e) {
				Log.e("mERP", "Sending registration id failed", e);
			} catch (IOException e) {
				Log.e("mERP", "Sending registration id failed", e);
			}
		}
	 
	    // AsyncTask to register Device in GCM Server
		private class registerInBackground extends
				AsyncTask<Void, Integer, String> {

			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					// Falls back to the application context if onCreate did not create the client.
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					// registering device in GCM server
					regid = gcm.register(SENDER_ID);
					msg = "Device registered \n registration ID=" + regid;

					// Sending registration ID to my application server
					sendRegistrationIdToBackend();
					// save locally regId
					if (responseBody != null) {
						// Stores only after the server answered, so a failed send leaves nothing
						// saved and the next launch registers again.
						storeRegistrationId(context, regid);
					}

				} catch (IOException ex) {
					// Reached when GCM registration fails; nothing is then sent or stored.
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

		}
	
}
