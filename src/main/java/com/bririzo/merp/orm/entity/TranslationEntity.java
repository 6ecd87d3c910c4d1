/*
 * Maps rows of the translation table to a user account and a locale. ORMLite creates instances
 * through the no-argument constructor and fills the fields; the class itself only exposes getters.
 */
package com.bririzo.merp.orm.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A user's translation for one locale; one row per user and locale.
 */
@DatabaseTable(tableName = "translation")
public class TranslationEntity extends BaseEntity {

	/**
	 * Public column names let DAO queries refer to these columns without repeating string
	 * literals.
	 */
	public static final String FIELD_USER = "user";
	public static final String FIELD_LOCALE = "locale";

	/**
	 * A foreign field stores only the user's id in this column.
	 */
	@DatabaseField(columnName = FIELD_USER, foreign = true)
	private UserAccountEntity mUser;

	@DatabaseField(columnName = FIELD_LOCALE)
	private String mLocale;

	public TranslationEntity() {
	}

	public UserAccountEntity getUser() {
		return mUser;
	}

	public String getLocale() {
		return mLocale;
	}
}
