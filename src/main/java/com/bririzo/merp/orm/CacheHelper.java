/*
 * Keeps one shared ORMLite SQLite helper that caches warehouses, picking types and units of
 * measure in a database named after the signed-in account. getHelper builds the helper on first
 * use and counts every call, while close takes one count away and shuts the database only when the
 * count reaches zero, so each getHelper must be matched by one close. The DAO getters build their
 * DAO against the helper's connection source on first call and reuse it afterwards. The three
 * tables are created in onCreate when the database is first opened without them.
 */
package com.bririzo.merp.orm;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.bririzo.merp.orm.dao.PickingTypeDao;
import com.bririzo.merp.orm.dao.PickingTypeDaoImpl;
import com.bririzo.merp.orm.dao.UoMDao;
import com.bririzo.merp.orm.dao.UoMDaoImpl;
import com.bririzo.merp.orm.dao.WarehouseDao;
import com.bririzo.merp.orm.dao.WarehouseDaoImpl;
import com.bririzo.merp.orm.entity.UserAccountEntity;
import com.bririzo.merp.orm.entity.cache.CachedPickingType;
import com.bririzo.merp.orm.entity.cache.CachedUoM;
import com.bririzo.merp.orm.entity.cache.CachedWarehouse;
import com.bririzo.merp.util.AnalyticsUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class CacheHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Passed to the open helper; raising it makes SQLite call onUpgrade with the stored and new
     * numbers.
     */
    private static final int DATABASE_VERSION = 1;
    private static final int VERSION_1 = 1;

    private WarehouseDao mWarehouseDao = null;
    private PickingTypeDao mPickingTypeDao = null;
    private UoMDao mUoMDao = null;

    private static CacheHelper sHelper = null;
    /**
     * Counts getHelper calls not yet matched by a close, shared by every caller of the single
     * helper.
     */
    private static final AtomicInteger usageCounter = new AtomicInteger(0);

    public static CacheHelper getHelper(Context context) {
        // The database name is fixed by whichever call creates the helper; later calls get the
        // same instance even if the account has changed, until close brings the count to zero.
        if (sHelper == null) {
            // the database name is derived from the current server and database
            int hash = 0;
            UserAccountEntity account = UserService.getUserAccount(context);
            if (null != account) {
                // The file name is the decimal text of the hash of the server URI followed by the
                // database, so a negative hash such as -123 gives "-123"; with no account the name
                // is "0".
                hash = (account.getServerUri() + account.getDatabase()).hashCode();
            }
            sHelper = new CacheHelper(context, hash);
        }
        usageCounter.incrementAndGet();
        return sHelper;
    }

    public CacheHelper(Context context, int uniqueServiceId) {
        super(context, String.valueOf(uniqueServiceId), null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            Log.i(CacheHelper.class.getName(), "initiate database");
            TableUtils.createTable(connectionSource, CachedWarehouse.class);
            TableUtils.createTable(connectionSource, CachedPickingType.class);
            TableUtils.createTable(connectionSource, CachedUoM.class);
        } catch (Exception e) {
            AnalyticsUtil.shared().logError("Can't create database", e);
            // Rethrowing makes opening the database fail instead of leaving it without tables.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            db.beginTransaction();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // Only android.database.SQLException is caught here, and the message carries both
            // version numbers.
            AnalyticsUtil.shared().logError("Unable to upgrade database(from:" + oldVer + ", to:" + newVer + ").", e);
        } finally {
            db.endTransaction();
        }
    }

    public WarehouseDao getWarehouseDao() {
        // Built once per helper and cached; if construction throws, the error is logged, null is
        // returned and the next call tries again.
        if (mWarehouseDao == null) {
            try {
                mWarehouseDao = new WarehouseDaoImpl(getConnectionSource());
            } catch (java.sql.SQLException e) {
                AnalyticsUtil.shared().logError("DatabaseHelper.getWarehouseDao", e);
            }
        }
        return mWarehouseDao;
    }

    public PickingTypeDao getPickingTypeDao() {
        // Same lazy caching as the warehouse DAO: null after a failure, retried on the next call.
        if (mPickingTypeDao == null) {
            try {
                mPickingTypeDao = new PickingTypeDaoImpl(getConnectionSource());
            } catch (java.sql.SQLException e) {
                AnalyticsUtil.shared().logError("DatabaseHelper.getPickingTypeDao", e);
            }
        }
        return mPickingTypeDao;
    }

    public UoMDao getUoMDao() {
        // Same lazy caching with retry as the other two DAO getters.
        if (mUoMDao == null) {
            try {
                mUoMDao = new UoMDaoImpl(getConnectionSource());
            } catch (java.sql.SQLException e) {
                AnalyticsUtil.shared().logError("DatabaseHelper.getUoMDao", e);
            }
        }
        return mUoMDao;
    }

    @Override
    public void close() {
        // Example: two getHelper calls set the count to 2; the first close brings it to 1 and
        // returns, the second brings it to 0 and really closes. Any close after that also reaches
        // super.close().
        if (usageCounter.decrementAndGet() > 0) {
            return;
        }
        super.close();

        mWarehouseDao = null;

        // Clearing the singleton makes the next getHelper build a new helper and recompute the
        // database name from the current account.
        sHelper = null;
    }

    /**
     * True when no helper has been made yet or the last one was fully closed.
     */
    public static boolean isNull() {
        return sHelper == null;
    }
}
