/*
 * Caches Warehouse objects as CachedWarehouse rows and converts them back on read. Saves go one at
 * a time through createOrUpdate, so a warehouse with a stored key replaces its row. A lookup
 * matches the "Id" column against the id's long value, and getAll loads every row. Errors are
 * logged and give null or an empty list.
 */
package com.bririzo.merp.orm.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.bririzo.merp.orm.entity.cache.CachedWarehouse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.util.AnalyticsUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WarehouseDaoImpl extends BaseDaoImpl<CachedWarehouse, Integer> implements WarehouseDao {

    public WarehouseDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, CachedWarehouse.class);
    }

    @Override
    public void saveAll(List<Warehouse> warehouses) {
        // Warehouses are saved separately; a failure is logged and the loop continues. A null list
        // throws before anything is saved.
        for (Warehouse warehouse : warehouses) {
            saveWarehouse(warehouse);
        }
    }

    @Override
    public void saveWarehouse(Warehouse warehouse) {
        CachedWarehouse cachedRecord = new CachedWarehouse(warehouse);
        try {
            // Updates the row with the same id if there is one, otherwise inserts.
            createOrUpdate(cachedRecord);
        } catch (SQLException e) {
            AnalyticsUtil.shared().logError("Enable to save warehouse", e);
        }
    }

    @Override
    public Warehouse getWarehouse(ErpId id) {
        try {
            QueryBuilder<CachedWarehouse, Integer> qb = queryBuilder();
            // The id is compared as a long; a null id throws here and ends in the Throwable branch
            // below.
            qb.where().eq("Id", id.longValue());
            CachedWarehouse cachedRecord = queryForFirst(qb.prepare());
            if (cachedRecord != null) {
                return cachedRecord.convertToErpWarehouse();
            }
        } catch (java.sql.SQLException e) {
            AnalyticsUtil.shared().logError("Unable to get warehouse.", e);
            return null;
        } catch (Throwable throwable) {
            AnalyticsUtil.shared().logError("Unable to get warehouse.", throwable);
            return null;
        }
        // Reached when no row has the id.
        return null;
    }

    @Override
    public List<Warehouse> getAll() {
        try {
            List<Warehouse> result = new ArrayList<>();
            List<CachedWarehouse> cachedRecords = queryForAll();
            for (CachedWarehouse cachedRecord : cachedRecords) {
                // If one record fails to convert, the partial list is dropped and the empty list
                // below is returned.
                result.add(cachedRecord.convertToErpWarehouse());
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
