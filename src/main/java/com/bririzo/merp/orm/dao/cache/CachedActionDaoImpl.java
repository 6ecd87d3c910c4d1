/*
 * Persists cached JSON payloads with ORMLite, wrapping each base DAO call so that errors are
 * reported through AnalyticsUtil instead of thrown. A lookup matches session id and data type, and
 * the three-argument form also matches the exact request JSON text. Either form returns the first
 * matching row, or null on a miss or any error. cleanCache removes every cached row, whatever its
 * session.
 */
package com.bririzo.merp.orm.dao.cache;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.bririzo.merp.orm.entity.cache.CachedDataType;
import com.bririzo.merp.orm.entity.cache.CachedJsonData;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.Logger;

import java.sql.SQLException;

public class CachedActionDaoImpl extends BaseDaoImpl<CachedJsonData, Integer> implements CachedActionDao {
	public CachedActionDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, CachedJsonData.class);
	}

	public void createRecord(CachedJsonData data) {
		try {
			create(data);
		} catch (SQLException e) {
			AnalyticsUtil.shared().logError("CachedActionDao.createRecord", e);
		}
	}

	/**
	 * Request JSON is compared as a plain string, so the same request serialized with a different
	 * key order or spacing is a miss.
	 */
	public CachedJsonData findRecord(String sessionId, CachedDataType dataType, String jsonRequest) {
		try {
			QueryBuilder<CachedJsonData, Integer> queryBuilder = queryBuilder();
			queryBuilder.where().eq(CachedJsonData.FIELD_SESSION_ID, new SelectArg(sessionId)).and().eq(CachedJsonData.FIELD_DATA_TYPE, dataType).and().eq(CachedJsonData.FIELD_JSON_REQUEST, new SelectArg(jsonRequest));
			return queryForFirst(queryBuilder.prepare());
		} catch (Throwable e) {
			AnalyticsUtil.shared().logError("CachedActionDao.findRecord", e);
		}

		return null;
	}

	/**
	 * Ignores the request column, so when several requests are cached under one session and type,
	 * it returns whichever row the database yields first.
	 */
	public CachedJsonData findRecord(String sessionId, CachedDataType dataType) {
		try {
			QueryBuilder<CachedJsonData, Integer> queryBuilder = queryBuilder();
			queryBuilder.where().eq(CachedJsonData.FIELD_SESSION_ID, new SelectArg(sessionId)).and().eq(CachedJsonData.FIELD_DATA_TYPE, dataType);
			return queryForFirst(queryBuilder.prepare());
		} catch (Throwable e) {
			AnalyticsUtil.shared().logError("CachedActionDao.findRecord", e);
		}

		return null;
	}

	public void deleteRecord(CachedJsonData data) {
		try {
			delete(data);
		} catch (SQLException e) {
			AnalyticsUtil.shared().logError("CachedActionDao.deleteRecord", e);
		}
	}

	/**
	 * A delete builder with no where clause matches all rows, so this empties the table and logs
	 * how many rows were removed.
	 */
	public void cleanCache() {
		try {
			int count = delete(deleteBuilder().prepare());
			Logger.d("mERP", "Cleaning db cache, deleted " + count + " cache records.");
		} catch (Exception e) {
			AnalyticsUtil.shared().logError("CachedActionDao.cleanCache", e);
		}
	}
}
