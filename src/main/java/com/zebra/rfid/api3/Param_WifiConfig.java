/*
 * Holds up to three WiFi authentication settings and renders those that were set as a command
 * string. Each setter marks its key present in a shared map, and ToString appends only present
 * keys, in the fixed order pairwise, group, psk, after ".config".
 */
package com.zebra.rfid.api3;

import java.util.HashMap;
import java.util.Map;

/* Configuration of WiFi authentication */
public class Param_WifiConfig {
	/**
	 * A key turns true once its setter runs, even with a null value, and never reverts.
	 */
	private Map<String, Boolean> _paramPresentDict = new HashMap<String, Boolean>();
	public static final String commandName = "config";

	/* 
	 * Construction
	 */
	public Param_WifiConfig() {
		// ToString unboxes these lookups, so each key must be seeded or it would throw.
		_paramPresentDict.put("pairwise",Boolean.FALSE);
		_paramPresentDict.put("group",Boolean.FALSE);
		_paramPresentDict.put("psk",Boolean.FALSE);
	}

	/* 
	 * Pairwise cipher type
	 */
	private String pairwise;
	public String getpairwise() {
		return this.pairwise;
	}
	public void setpairwise(String value) {
		_paramPresentDict.put("pairwise",Boolean.TRUE);
		this.pairwise = value;
	}


	/* 
	 * Group cipher type
	 */
	private String group;
	public String getgroup() {
		return this.group;
	}
	public void setgroup(String value) {
		_paramPresentDict.put("group",Boolean.TRUE);
		this.group = value;
	}


	/* 
	 * Preshared key
	 */
	private String psk;
	public String getpsk() {
		return this.psk;
	}
	public void setpsk(String value) {
		_paramPresentDict.put("psk",Boolean.TRUE);
		this.psk = value;
	}


	/* 
	 * Dump a string representation of this class
	 */
	public String ToString()
	{
		StringBuilder sb = new StringBuilder();
		// Example: with only setpsk("abc") called, the result is ".config .psk abc".
		sb.append("." + commandName.toLowerCase(java.util.Locale.ENGLISH));

		if (_paramPresentDict.get("pairwise")) {
			sb.append(" " + ".pairwise".toLowerCase(java.util.Locale.ENGLISH) +" ");
			// A null value set through the setter prints as "null".
			sb.append(pairwise);
		}
		if (_paramPresentDict.get("group")) {
			sb.append(" " + ".group".toLowerCase(java.util.Locale.ENGLISH) +" ");
			sb.append(group);
		}
		if (_paramPresentDict.get("psk")) {
			sb.append(" " + ".psk".toLowerCase(java.util.Locale.ENGLISH) +" ");
			sb.append(psk);
		}
		return sb.toString();
	}
}
