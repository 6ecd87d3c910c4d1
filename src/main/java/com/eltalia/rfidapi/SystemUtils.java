/*
 * Provides two lookups: a system property read by reflection on android.os.SystemProperties, and a
 * check that a package is installed.
 */
package com.eltalia.rfidapi;

import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;

public class SystemUtils {
	public static String GetSystemProperty(String key) {
		try {

	        Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
			Method get = SystemProperties.getMethod("get", new Class[] { String.class , String.class});
			// The second argument makes an unset key return "unknown"; an empty string instead
			// means the reflective call failed.
			Object[] parameters = new Object[] { key, "unknown"};
			Object retObj = get.invoke(SystemProperties, parameters);
			
			return (String)retObj;
			
		} catch (Exception e){
		    e.printStackTrace();
		}
		
		return "";
	}

	public static boolean isPackageExisted(Context context, String targetPackage) {

	    try {
	    	context.getPackageManager().getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
	    } catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		    // Only a not-found package gives false; other exceptions propagate to the caller.
		    return false;
	    }

	    return true;

	}
}
