package com.bririzo.merp

import android.provider.Settings
import com.google.firebase.FirebaseApp

/**
 * The app as a device starts it: there FirebaseInitProvider has run before Application.onCreate and
 * the device has an ANDROID_ID; Robolectric has neither, so both are given here.
 */
open class StartedApplication : VentorApplication() {
    override fun onCreate() {
        FirebaseApp.initializeApp(this)
        Settings.Secure.putString(contentResolver, Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978")
        super.onCreate()
    }
}
