/*
 * Maps a translation payload: the language's formatting parameters from lang_parameters, and a map
 * of module translations, each holding a list of messages with an id and a string.
 */
package com.bririzo.merp.remote.dto.response.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Translation implements Serializable {

	@SerializedName("lang_parameters")
	private LanguageParameters languageParameters;

	private HashMap<String, ModuleTranslation> modules;

	public LanguageParameters getLanguageParameters() {
		return languageParameters;
	}

	/**
	 * One message, pairing an id with its string.
	 */
	public static class TranslationMessage implements Serializable {
		private String id;
		private String string;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getString() {
			return string;
		}

		public void setString(String string) {
			this.string = string;
		}
	}
	
	/**
	 * Messages for one module; the list stays null if the payload omits it.
	 */
	public static class ModuleTranslation implements Serializable {
		private ArrayList<TranslationMessage> messages;

		public ArrayList<TranslationMessage> getMessages() {
			return messages;
		}

		public void setMessages(ArrayList<TranslationMessage> messages) {
			this.messages = messages;
		}
	}

	/**
	 * Formatting settings for the language; the JSON keys date_format, time_format, thousands_sep
	 * and decimal_point map to camel-case fields.
	 */
	public static class LanguageParameters implements Serializable {
		@SerializedName("date_format")
		private String dateFormat;
		private int id;
		private String grouping;
		private String direction;
		@SerializedName("time_format")
		private String timeFormat;
		@SerializedName("thousands_sep")
		private String thousandsSeparator;
		@SerializedName("decimal_point")
		private String decimalPoint;

		public String getDateFormat() {
			return dateFormat;
		}

		public String getTimeFormat() {
			return timeFormat;
		}

		public String getDecimalPoint() {
			return decimalPoint;
		}
	}
}
