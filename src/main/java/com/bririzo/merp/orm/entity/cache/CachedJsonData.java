/*
 * Holds one cached JSON response in the cached_json_data table, identified by session id, data
 * type and the request JSON that produced it. CachedActionDaoImpl looks rows up by these columns
 * to get the stored payload back. ORMLite uses the no-argument constructor to build instances when
 * reading rows. The four-argument constructor fills a new record for createRecord.
 */
package com.bririzo.merp.orm.entity.cache;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bririzo.merp.orm.entity.BaseEntity;

@DatabaseTable(tableName = "cached_json_data")
public class CachedJsonData extends BaseEntity {

	public static final String FIELD_SESSION_ID   = "session_id";
	public static final String FIELD_DATA_TYPE    = "data_type";
	public static final String FIELD_JSON_REQUEST = "json_request";
	public static final String FIELD_JSON_DATA    = "json_data";

	public CachedJsonData() {
	}

	public CachedJsonData(String sessionId, CachedDataType dataType, String jsonRequest, String jsonData) {
		this.mSessionId = sessionId;
		this.mDataType = dataType;
		this.mJsonRequest = jsonRequest;
		this.mJsonData = jsonData;
	}

	@DatabaseField(columnName = FIELD_SESSION_ID)
	private String mSessionId;

	@DatabaseField(columnName = FIELD_DATA_TYPE)
	private CachedDataType mDataType;

	@DatabaseField(columnName = FIELD_JSON_REQUEST)
	private String mJsonRequest;

	/**
	 * Only the payload column is declared nullable, so a row can record a request with no data.
	 */
	@DatabaseField(columnName = FIELD_JSON_DATA, canBeNull = true)
	private String mJsonData;

	public String getJsonRequest() {
		return mJsonRequest;
	}

	public void setJsonRequest(String jsonRequest) {
		mJsonRequest = jsonRequest;
	}

	public String getSessionId() {
		return mSessionId;
	}

	public void setSessionId(String sessionId) {
		this.mSessionId = sessionId;
	}

	public String getJsonData() {
		return mJsonData;
	}

	public void setJsonData(String jsonData) {
		this.mJsonData = jsonData;
	}

	public CachedDataType getDataType() {
		return mDataType;
	}

	public void setDataType(CachedDataType dataType) {
		this.mDataType = dataType;
	}
}
