/*
 * Caches StockPickingType objects as CachedPickingType rows and converts them back on read. Writes
 * go row by row through createOrUpdate, so a row with the same key is replaced. Reads either
 * search the "Id" column or load the whole table. Errors are logged and give null or an empty list
 * instead of an exception.
 */
package com.bririzo.merp.orm.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.bririzo.merp.orm.entity.cache.CachedPickingType;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.util.AnalyticsUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PickingTypeDaoImpl extends BaseDaoImpl<CachedPickingType, Integer> implements PickingTypeDao {

    public PickingTypeDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, CachedPickingType.class);
    }

    @Override
    public void saveAll(List<StockPickingType> pickingTypes) {
        // Each item is saved on its own: a failure is logged and the loop goes on, so part of the
        // list can be stored. A null list throws before any save.
        for (StockPickingType pickingType : pickingTypes) {
            savePickingType(pickingType);
        }
    }

    @Override
    public void savePickingType(StockPickingType pickingType) {
        CachedPickingType cachedRecord = new CachedPickingType(pickingType);
        try {
            // Updates when the record's id already exists, otherwise inserts.
            createOrUpdate(cachedRecord);
        } catch (SQLException e) {
            AnalyticsUtil.shared().logError("Enable to save warehouse", e);
        }
    }

    @Override
    public StockPickingType getPickingType(ErpId id) {
        try {
            QueryBuilder<CachedPickingType, Integer> qb = queryBuilder();
            // A null id throws inside the try and so ends in the Throwable branch, which returns
            // null.
            qb.where().eq("Id", id.intValue());
            CachedPickingType cachedRecord = queryForFirst(qb.prepare());
            if (cachedRecord != null) {
                return cachedRecord.convertToPickingType();
            }
        } catch (java.sql.SQLException e) {
            AnalyticsUtil.shared().logError("Unable to get stock picking type.", e);
            return null;
        } catch (Throwable throwable) {
            AnalyticsUtil.shared().logError("Unable to get stock picking type.", throwable);
            return null;
        }
        // Reached when no row has this id.
        return null;
    }

    @Override
    public List<StockPickingType> getAll() {
        try {
            List<StockPickingType> result = new ArrayList<>();
            List<CachedPickingType> cachedRecords = queryForAll();
            for (CachedPickingType cachedRecord : cachedRecords) {
                // If any record fails to convert, the whole list is dropped and the empty list
                // below is returned.
                result.add(cachedRecord.convertToPickingType());
            }
            return result;
        } catch (java.sql.SQLException e) {
            AnalyticsUtil.shared().logError("Unable to fetch all entities.", e);
        } catch (Throwable throwable) {
            AnalyticsUtil.shared().logError("Unable to fetch all entities.", throwable);
        }
        // This empty list cannot be modified, unlike the list returned on success.
        return Collections.emptyList();
    }
}
