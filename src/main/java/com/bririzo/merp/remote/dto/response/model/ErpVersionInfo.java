/*
 * Holds the server version payload and sorts it into an ErpApiVersion. getApiVersion reads the
 * major series from the first element of serverVersionInfo. It reads the minor from the dotted
 * series string or, failing that, from the second element; both readers use the SERIES pattern.
 * Only series 18 and 19 look at the minor.
 */
package com.bririzo.merp.remote.dto.response.model;

import com.google.gson.annotations.SerializedName;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ErpVersionInfo implements Serializable {

	private static final int FIRST_MINOR_OF_V20 = 5;
	private static final int MINOR_OF_SAAS_19_4 = 4;
	private static final int MINOR_OF_SAAS_19_3 = 3;
	private static final int MINOR_OF_SAAS_19_2 = 2;
	private static final int UNREADABLE_VERSION = -1;
	/**
	 * Finds the first run of one to four digits, optionally followed by a dot and one to four
	 * more; find skips any text before it.
	 */
	private static final Pattern SERIES = Pattern.compile("(\\d{1,4})(?:\\.(\\d{1,4}))?");

	@SerializedName("server_version")
	private String serverVersion;
	@SerializedName("server_version_info")
	private Object[] serverVersionInfo;
	@SerializedName("server_serie")
	private String serverSerie;
	@SerializedName("protocol_version")
	private int protocolVersion;

	/**
	 * Every field is left null or zero, so getApiVersion returns UNDEFINED.
	 */
	public static ErpVersionInfo createUndefined() {
		return new ErpVersionInfo();
	}

	public String getServerSerie() {
		return serverSerie;
	}

	public Object[] getServerVersionInfo() {
		return serverVersionInfo;
	}

	public ErpApiVersion getApiVersion() {
		// Null or empty info gives UNDEFINED; an unreadable series gives -1, matches no branch,
		// and also ends at UNDEFINED.
		if (ValueHelper.isEmpty(serverVersionInfo)) {
			return ErpApiVersion.UNDEFINED;
		} else {
			Object series = serverVersionInfo[0];
			Object minor = serverVersionInfo.length > 1 ? serverVersionInfo[1] : null;

			int version = readSeries(series);
			int minorVersion = readMinor(series, minor);

			// Series 1, 2 and 3 are mapped to API_V_11, API_V_13 and API_V_14.
			if (version == 1) {
				return ErpApiVersion.API_V_11;
			} else if (version == 2) {
				return ErpApiVersion.API_V_13;
			} else if (version == 3) {
				return ErpApiVersion.API_V_14;
			} else if (version == 8) {
				return ErpApiVersion.API_V_8;
			} else if (version == 9) {
				return ErpApiVersion.API_V_9;
			} else if (version == 10) {
				return ErpApiVersion.API_V_10;
			} else if (version == 11) {
				return ErpApiVersion.API_V_11;
			} else if (version == 12) {
				return ErpApiVersion.API_V_12;
			} else if (version == 13) {
				return ErpApiVersion.API_V_13;
			} else if (version == 14) {
				return ErpApiVersion.API_V_14;
			} else if (version == 15) {
				return ErpApiVersion.API_V_15;
			} else if (version == 16) {
				return ErpApiVersion.API_V_16;
			} else if (version == 17) {
				return ErpApiVersion.API_V_17;
			} else if (version == 18) {
				// For example [18, 3] gives API_V_18_3_SAAS, while minors outside 2 to 4 give
				// API_V_18.
				if (minorVersion == MINOR_OF_SAAS_19_2) {
					return ErpApiVersion.API_V_18_2_SAAS;
				} else if (minorVersion == MINOR_OF_SAAS_19_3) {
					return ErpApiVersion.API_V_18_3_SAAS;
				} else if (minorVersion == MINOR_OF_SAAS_19_4) {
					return ErpApiVersion.API_V_18_4_SAAS;
				} else {
					return ErpApiVersion.API_V_18;
				}
			} else if (version == 19) {
				// Minor 5 or above already counts as API_V_20, so "19.5" gives API_V_20; minors 0
				// and 1 give API_V_19.
				if (minorVersion >= FIRST_MINOR_OF_V20) {
					return ErpApiVersion.API_V_20;
				} else if (minorVersion == MINOR_OF_SAAS_19_4) {
					return ErpApiVersion.API_V_19_4_SAAS;
				} else if (minorVersion == MINOR_OF_SAAS_19_3) {
					return ErpApiVersion.API_V_19_3_SAAS;
				} else if (minorVersion == MINOR_OF_SAAS_19_2) {
					return ErpApiVersion.API_V_19_2_SAAS;
				} else {
					return ErpApiVersion.API_V_19;
				}
			} else if (version >= 20) {
				return ErpApiVersion.API_V_20;
			}
		}

		return ErpApiVersion.UNDEFINED;
	}

	/**
	 * Numbers are cut to int, so 18.0 gives 18; a string gives its first digit run, and null or
	 * other types give -1.
	 */
	private static int readSeries(Object version) {
		if (version instanceof Number) {
			return ((Number) version).intValue();
		} else if (version instanceof String) {
			String versionValue = (String) version;
			Matcher matcher = SERIES.matcher(versionValue);
			if (matcher.find()) {
				String major = matcher.group(1);
				return Integer.parseInt(major);
			}
		}

		return UNREADABLE_VERSION;
	}

	/**
	 * A minor inside the series string wins over the second element, so ["18.3", 0] gives 3, while
	 * [18, 2] falls through and reads 2.
	 */
	private static int readMinor(Object version, Object serverVersionMinor) {
		if (version instanceof String) {
			String versionValue = (String) version;
			Matcher matcher = SERIES.matcher(versionValue);
			if (matcher.find() && matcher.group(2) != null) {
				String minor = matcher.group(2);
				return Integer.parseInt(minor);
			}
		}

		int minor = readSeries(serverVersionMinor);
		if (minor == -1) {
			// unreadable minor version counts as 0
			minor = 0;
		}
		return minor;
	}

	@Override
	public String toString() {
		// Recomputes the version from the current fields on each call.
		return "Api version: " + getApiVersion();
	}

	/**
	 * Returns the raw server_version string unchanged.
	 */
	public String getPrettyName() {
		return serverVersion;
	}

	public enum ErpApiVersion {
		API_V_8("8.0"),
		API_V_9("9.0"),
		API_V_10("10.0"),
		API_V_11("11.0"),
		API_V_12("12.0"),
		API_V_13("13.0"),
		API_V_14("14.0"),
		API_V_15("15.0"),
		API_V_16("16.0"),
		API_V_17("17.0"),
		API_V_18("18.0"),
		API_V_18_2_SAAS("SaaS 18.2"),
		API_V_18_3_SAAS("SaaS 18.3"),
		API_V_18_4_SAAS("SaaS 18.4"),
		API_V_19("19.0"),
		API_V_19_2_SAAS("SaaS 19.2"),
		API_V_19_3_SAAS("SaaS 19.3"),
		API_V_19_4_SAAS("SaaS 19.4"),
		API_V_20("20.0"),
		UNDEFINED("Undefined");

		private final String versionName;

		ErpApiVersion(String version) {
			versionName = version;
		}

		/**
		 * Returns the label given to the constant, such as "18.0" or "SaaS 19.2".
		 */
		public String getVersionName() {
			return versionName;
		}
	}
}
