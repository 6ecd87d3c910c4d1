/*
 * Static helpers for querying the device: one reads an Android system property by reflection on
 * android.os.SystemProperties, and the other asks PackageManager whether a package is installed.
 */
package com.eltalia.rfidapi2;

import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;

public class SystemUtils2 {
    @SuppressWarnings("rawtypes")
    public static String GetSystemProperty(String propName){
        String line;
        try
        {
            Class clazz = Class.forName( "android.os.SystemProperties" );
            Method method_get = clazz.getMethod( "get",new Class[] {String.class,String.class} );
            // The static get(key, default) ignores the receiver, so an unset key yields "unknown",
            // while any reflection failure returns "" instead.
            line=(String)method_get.invoke(clazz , new Object[] { propName,"unknown" });

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return "";
        }
        return line;
    }


    //check whether a package is installed on device
    public static boolean isPackageExisted(Context context,String targetPackage){
        try {
            PackageManager manager = context.getPackageManager();
            // The returned info is discarded, so only a thrown NameNotFoundException decides the
            // answer.
            manager.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
