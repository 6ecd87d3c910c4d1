/*
 * Static helpers that probe the device. They derive identifiers from the Android ID and from
 * network hardware addresses, build a readable hardware summary, and detect barcode scanners and
 * physical keyboards. getDeviceIdentifiers collects up to four hashed identifiers, and
 * getIdentifierInfo turns them into Base64-encoded JSON. Scanner probes turn vendor-library
 * failures into false. The only shared state is a flag that stops probing one API once it is known
 * to be absent.
 */
package com.bririzo.merp.enterprise;

import android.content.Context;
import android.content.res.Configuration;
import android.device.ScanDevice;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.GsonHelper;
import com.bririzo.merp.util.ValueHelper;
import com.zltd.industry.ScannerManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class DeviceUtil {

    private static final String INTERFACE_WIFI = "wlan0";
    private static final String INTERFACE_LAN = "eth0";
    /**
     * Set after a NoSuchMethodError, and volatile so every thread skips the ScannerManager probe
     * from then on.
     */
    private static volatile boolean isN2ScannerApiMissing;

    /**
     * Upper-cases before hashing, which matches the 3_android_id value that getDeviceIdentifiers
     * produces for the same device.
     */
    public static String generateDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return ValueHelper.md5(androidId.toUpperCase());
    }

    /**
     * Tries the wlan0 interface first and asks WifiManager only when that result is empty. Errors
     * from the fallback are logged, and null becomes an empty string so callers can upper-case the
     * result directly.
     */
    private static String getWifiMacAddress(Context context) {
        String macAddress = getMACAddress(INTERFACE_WIFI);
        try {
            if (ValueHelper.isEmpty(macAddress)) {
                WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (manager != null) {
                    macAddress = manager.getConnectionInfo().getMacAddress();
                }
            }
        } catch (Throwable error) {
            AnalyticsUtil.shared().logError("Unable to get mac address from wifi manager.", error);
        }
        return macAddress == null ? "" : macAddress;
    }

    public static String getDeviceInfo(Context context) {
        StringBuilder information = new StringBuilder();
        information.append("Brand: ").append(Build.BRAND).append("\n");
        information.append("Model: ").append(Build.MODEL).append("\n");
        information.append("Manufacturer: ").append(Build.MANUFACTURER).append("\n");
        information.append("CPU ABI: ").append(Build.CPU_ABI).append("\n");
        information.append("Device: ").append(Build.DEVICE).append("\n");
        information.append("Serial: ").append(getSerial(context)).append("\n");
        information.append("Android: ").append(Build.VERSION.RELEASE);
        return information.toString();
    }

    public static String getSerial (Context context) {
        // Only the literal "unknown" triggers the Android ID fallback; any other serial value is
        // returned as is.
        if (Build.SERIAL.equals("unknown")) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            return Build.SERIAL;
        }
    }

    public static Map<String, String> getDeviceIdentifiers(Context context) {
        // A TreeMap keeps keys sorted, so the numeric prefixes fix the order wifi, lan, any,
        // android_id. Empty identifiers are left out rather than stored as empty values.
        SortedMap<String, String> identifiers = new TreeMap<>();
        String resultWiFiAddress = getWifiMacAddress(context).toUpperCase();
        String resultLanAddress = getMACAddress(INTERFACE_LAN).toUpperCase();
        String resultDeviceId = getMACAddress(null).toUpperCase();
        String resultAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (!ValueHelper.isEmpty(resultWiFiAddress)) {
            identifiers.put("0_wifi", ValueHelper.md5(resultWiFiAddress));
        }
        if (!ValueHelper.isEmpty(resultLanAddress)) {
            identifiers.put("1_lan", ValueHelper.md5(resultLanAddress));
        }
        if (!ValueHelper.isEmpty(resultDeviceId)) {
            identifiers.put("2_any", ValueHelper.md5(resultDeviceId));
        }
        if (!ValueHelper.isEmpty(resultAndroidId)) {
            identifiers.put("3_android_id", ValueHelper.md5(resultAndroidId.toUpperCase()));
        }

        return identifiers;
    }

    public static String getIdentifierInfo(Context context) {
        String json = GsonHelper.getGson().toJson(getDeviceIdentifiers(context));
        // The DEFAULT flags wrap the encoded output with line breaks and end it with a newline.
        return Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
    }

    /**
     * Formats the address of the first interface whose name matches case-insensitively, or of the
     * very first interface when the name is null, as colon-separated upper-case hex pairs: bytes
     * 0x0A, 0x1B, -1 give "0A:1B:FF". That interface decides the result even when it has no
     * address. No interfaces, or any exception, give an empty string.
     */
    public static String getMACAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (interfaceName != null) {
                    if (!networkInterface.getName().equalsIgnoreCase(interfaceName)) continue;
                }
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac==null) return "";
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
                return buf.toString();
            }
        } catch (Exception e) {             // eat exceptions
            return "";
        }

        return "";
    }

    public static boolean isN2ScannerEnabled() {
        if (isN2ScannerApiMissing) {
            return false;
        }
        // A NullPointerException counts as disabled but leaves the flag clear, so later calls try
        // again. A NoSuchMethodError marks the API missing for the life of the process.
        try {
            return ScannerManager.getInstance().getScannerEnable();
        }
        catch (NullPointerException e) {}
        catch (NoSuchMethodError e) {
            isN2ScannerApiMissing = true;
            AnalyticsUtil.shared().logError("No such method getInstance()", e);
        }
        return false;
    }

    public static boolean isHaveScanner(Context context) {
        // Evaluated left to right and short-circuited, so the stored barcode-scan-mode preference
        // is read only when every hardware probe says no.
        return MerpEMDKProvider.isEMDKSupported() || isN2ScannerEnabled() || isSKUScannerEnabled() || ErpPreference.getBarcodeScanMode(context);
    }

    /**
     * Models in the list count as having a keyboard whatever the configuration. Otherwise a
     * keyboard must be present (type not NOKEYS) and currently exposed.
     */
    public static boolean haveHardwareKeyboard(Context context) {
        String deviceNameWitHardwareKeyboard[] = { "MC32N0" };
        for (String model : deviceNameWitHardwareKeyboard) {
            if (model.equalsIgnoreCase(Build.MODEL)) {
                return true;
            }
        }
        Configuration config = context.getResources().getConfiguration();
        return config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO && config.keyboard != Configuration.KEYBOARD_NOKEYS;
    }

    public static boolean isSKUScannerEnabled() {
        try {
            // The constructor is the probe: if it returns, the scanner counts as enabled, and a
            // RuntimeException counts as not enabled.
            new ScanDevice();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
