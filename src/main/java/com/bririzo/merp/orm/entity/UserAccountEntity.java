/*
 * Maps one user account to the user_account table through ORMLite annotations. The column names
 * are exposed as constants, which UserAccountDaoImpl uses to build its queries. In those queries,
 * username, database and server uri together identify an account, while password, badge, uuid and
 * hidden may be rewritten on an existing row. The settings reference is a foreign row that ORMLite
 * creates when the account is saved and reloads when it is read.
 */
package com.bririzo.merp.orm.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "user_account")
public class UserAccountEntity extends BaseEntity {

	public static final String FIELD_USERNAME   = "username";
	public static final String FIELD_PASSWORD   = "password";
	public static final String FIELD_DATABASE   = "database";
	public static final String FIELD_SERVER_URI = "server_uri";
	public static final String FIELD_HIDDEN     = "hidden";
	public static final String FIELD_UUID       = "uuid";
	public static final String FIELD_WH_SETTINGS = "wh_settings";
	public static final String FIELD_BADGE_ID = "badge_id";

	@DatabaseField(columnName = FIELD_USERNAME)
	private String mUserName;

	@DatabaseField(columnName = FIELD_PASSWORD)
	private String mPassword;

	@DatabaseField(columnName = FIELD_DATABASE)
	private String mDatabase;

	@DatabaseField(columnName = FIELD_SERVER_URI)
	private String mServerUri;

	/**
	 * Hidden accounts are left out of the DAO's count and listing but are still found by badge or
	 * uuid.
	 */
	@DatabaseField(columnName = FIELD_HIDDEN)
	private boolean mHidden;
	@DatabaseField(columnName = FIELD_UUID)
	private String mUUID;
	/**
	 * The column holds only the settings row id. foreignAutoCreate inserts an unsaved settings
	 * object when the account is saved, and foreignAutoRefresh loads its fields on read.
	 */
	@DatabaseField(columnName = FIELD_WH_SETTINGS, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	private WHSettingsEntity mWHSettings;

	@DatabaseField(columnName = FIELD_BADGE_ID)
	private String badgeId;

	public String getBadgeId() {
		return badgeId;
	}

	public void setBadgeId(String badgeId) {
		this.badgeId = badgeId;
	}

	public WHSettingsEntity getWHSettings() {
		return mWHSettings;
	}

	public void setWHSettings(WHSettingsEntity settings) {
		mWHSettings = settings;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public String getServerUri() {
		return mServerUri;
	}

	public void setServerUri(String serverUri) {
		mServerUri = serverUri;
	}

	public String getDatabase() {
		return mDatabase;
	}

	public void setDatabase(String database) {
		mDatabase = database;
	}

	public boolean isHidden() {
		return mHidden;
	}

	public void setHidden(boolean hidden) {
		mHidden = hidden;
	}

	/**
	 * Example: user alice on database prod with uuid u1 prints alice@prod[u1]; null fields print
	 * as null.
	 */
	@Override
	public String toString() {
		return mUserName + "@" + mDatabase + "[" + mUUID + "]";
	}

	public String getUUID() {
		return mUUID;
	}

	public void setUUID(String UUID) {
		mUUID = UUID;
	}
}
