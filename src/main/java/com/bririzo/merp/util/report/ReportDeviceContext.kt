package com.bririzo.merp.util.report

import android.content.Context
import android.os.Build
import com.bririzo.merp.enterprise.DeviceUtil
import com.bririzo.merp.util.ErpPreference
import java.io.File
import java.util.Locale
import org.json.JSONObject

/**
 * Writes [ReportBundle.DEVICE_FILE] into a report directory: the device, Android and app versions,
 * the device id and the Odoo version the report was made against.
 */
object ReportDeviceContext {

    @Suppress("DEPRECATION")
    fun write(context: Context, dir: File) {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val json = JSONObject()
            .put("manufacturer", Build.MANUFACTURER)
            .put("model", Build.MODEL)
            .put("android_version", Build.VERSION.RELEASE)
            .put("sdk_int", Build.VERSION.SDK_INT)
            .put("app_package", context.packageName)
            .put("app_version_name", packageInfo.versionName)
            .put("app_version_code", packageInfo.versionCode)
            .put("device_id", DeviceUtil.generateDeviceId(context))
            .put("locale", Locale.getDefault().toLanguageTag())
            .put("odoo_version", ErpPreference.getOdooVersion(context))
        File(dir, ReportBundle.DEVICE_FILE).writeText(json.toString(2))
    }
}
