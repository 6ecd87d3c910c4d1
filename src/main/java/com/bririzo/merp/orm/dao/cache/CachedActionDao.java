/*
 * Declares an ORMLite DAO for cached JSON responses, found by session id and data type and
 * optionally the request JSON, plus clearing the whole cache.
 */
package com.bririzo.merp.orm.dao.cache;

import com.j256.ormlite.dao.Dao;
import com.bririzo.merp.orm.entity.cache.CachedDataType;
import com.bririzo.merp.orm.entity.cache.CachedJsonData;

public interface CachedActionDao extends Dao<CachedJsonData, Integer> {
	void createRecord(CachedJsonData data);

	CachedJsonData findRecord(String sessionId, CachedDataType dataType, String jsonRequest);

	CachedJsonData findRecord(String sessionId, CachedDataType dataType);

	void deleteRecord(CachedJsonData data);

	void cleanCache();
}
