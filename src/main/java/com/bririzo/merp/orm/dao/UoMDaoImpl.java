/*
 * Caches UnitOfMeasure objects as CachedUoM rows and converts them back on read. Each save is a
 * separate createOrUpdate, so a unit whose key is already stored replaces that row. A lookup
 * searches the "Id" column, and getAll loads the whole table. Errors are logged and turned into
 * null or an empty list.
 */
package com.bririzo.merp.orm.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.bririzo.merp.orm.entity.cache.CachedUoM;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.util.AnalyticsUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UoMDaoImpl extends BaseDaoImpl<CachedUoM, Integer> implements UoMDao {

    public UoMDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, CachedUoM.class);
    }

    @Override
    public void saveAll(List<UnitOfMeasure> uoMs) {
        // Units are written one by one; a failed save is logged and the rest still run. A null
        // list throws before any save.
        for (UnitOfMeasure uoM : uoMs) {
            saveUoM(uoM);
        }
    }

    @Override
    public void saveUoM(UnitOfMeasure uoM) {
        CachedUoM cachedRecord = new CachedUoM(uoM);
        try {
            // Inserts a new row, or updates the one that has the same id.
            createOrUpdate(cachedRecord);
        } catch (SQLException e) {
            AnalyticsUtil.shared().logError("Enable to save units of measure", e);
        }
    }

    @Override
    public UnitOfMeasure getUoM(ErpId id) {
        try {
            QueryBuilder<CachedUoM, Integer> qb = queryBuilder();
            // A null id throws here and is caught by the Throwable branch, giving null.
            qb.where().eq("Id", id.intValue());
            CachedUoM cachedRecord = queryForFirst(qb.prepare());
            if (cachedRecord != null) {
                return cachedRecord.convertToUoM();
            }
        } catch (java.sql.SQLException e) {
            AnalyticsUtil.shared().logError("Unable to get units of measure.", e);
            return null;
        } catch (Throwable throwable) {
            AnalyticsUtil.shared().logError("Unable to get units of measure.", throwable);
            return null;
        }
        // Reached when no row matches the id.
        return null;
    }

    @Override
    public List<UnitOfMeasure> getAll() {
        try {
            List<UnitOfMeasure> result = new ArrayList<>();
            List<CachedUoM> cachedRecords = queryForAll();
            for (CachedUoM cachedRecord : cachedRecords) {
                // One failed conversion discards the whole result and falls through to the empty
                // list.
                result.add(cachedRecord.convertToUoM());
            }
            return result;
        } catch (java.sql.SQLException e) {
            AnalyticsUtil.shared().logError("Unable to fetch all entities.", e);
        } catch (Throwable throwable) {
            AnalyticsUtil.shared().logError("Unable to fetch all entities.", throwable);
        }
        // Unmodifiable, unlike the list built on success.
        return Collections.emptyList();
    }
}
