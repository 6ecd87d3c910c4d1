/*
 * Owns the app's local SQLite database through OrmLite: it creates the schema on first install,
 * migrates older schemas step by step on upgrade, and hands out lazily built DAOs over the same
 * connection source. Android calls onCreate or onUpgrade when the file is opened with a version
 * other than the one stored. onUpgrade runs every step from the stored version up to
 * DATABASE_VERSION inside a single transaction, so a failing step leaves the old schema intact.
 */
package com.bririzo.merp.orm;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.bririzo.merp.orm.dao.MenuDao;
import com.bririzo.merp.orm.dao.MenuDaoImpl;
import com.bririzo.merp.orm.dao.UserAccountDao;
import com.bririzo.merp.orm.dao.UserAccountDaoImpl;
import com.bririzo.merp.orm.dao.cache.CachedActionDao;
import com.bririzo.merp.orm.dao.cache.CachedActionDaoImpl;
import com.bririzo.merp.orm.entity.MenuEntity;
import com.bririzo.merp.orm.entity.UserAccountEntity;
import com.bririzo.merp.orm.entity.WHSettingsEntity;
import com.bririzo.merp.orm.entity.cache.CachedJsonData;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.LoadHelper;
import com.bririzo.merp.util.Logger;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper{
    /**
     * Schema versions that had a migration step; onUpgrade's switch uses them as entry points.
     */
    private static final int VERSION_2_0_0 = 20;
    private static final int VERSION_2_0_1 = 21;
    private static final int VERSION_2_0_2 = 22;
    private static final int VERSION_2_0_5 = 25;
    private static final int VERSION_2_2_7 = 27;
    private static final int VERSION_2_2_8 = 28;
    private static final int VERSION_2_2_9 = 29;
    private static final int VERSION_2_3_0 = 30;
    private static final int VERSION_2_3_1 = 31;
    private static final int VERSION_2_3_2 = 32;


    /**
     * Must equal the newest constant; raising it without adding a matching case leaves existing
     * databases without the new schema.
     */
    private static final int DATABASE_VERSION = VERSION_2_3_2;
    private static final String DB_NAME = "mERP-2-db.db";
    private UserAccountDao mUserAccountDao;

    private final Context mContext;
    private CachedActionDao mCachedActionDao;
    private MenuDao mMenuDao;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        mContext = context;
        // Write-ahead logging lets readers proceed while a write is in progress.
        setWriteAheadLoggingEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource ) {
        try {
            Logger.i(DatabaseHelper.class.getName(), "initiate database");
            TableUtils.createTable(connectionSource, UserAccountEntity.class);
            TableUtils.createTable(connectionSource, CachedJsonData.class);
            TableUtils.createTable(connectionSource, WHSettingsEntity.class);
            TableUtils.createTable(connectionSource, MenuEntity.class);
            // Session state is cleared alongside the new, empty tables.
            LoadHelper.cleanSession(mContext);

        } catch (Exception e) {
            AnalyticsUtil.shared().logError("Can't create database", e);
            // Rethrown unchecked, since onCreate cannot declare checked exceptions, so opening the
            // database fails.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // This runs outside the transaction and apart from the switch. It therefore also applies
        // for versions 20 and 21 and for any older, unlisted version.
        if (oldVersion < VERSION_2_0_2) {
            LoadHelper.cleanSession(mContext);
        }

        try {
            // All steps share one transaction: endTransaction in finally commits only if
            // setTransactionSuccessful was reached, otherwise every ALTER is rolled back.
            database.beginTransaction();
            // Cases fall through so every later migration step is applied in order
            switch (oldVersion){
                // Example: oldVersion 28 enters at VERSION_2_2_8 and adds the fourteen
                // warehouse_settings columns, then id_icon, then badge_id, then drops translation.
                // An oldVersion with no case, such as 26 or 19, applies no schema step.
                case VERSION_2_0_0:
                case VERSION_2_0_1:
                case VERSION_2_0_2:
                    database.execSQL("ALTER TABLE translation ADD COLUMN decimal_format TEXT;");
                case VERSION_2_0_5: {
                    // IfNotExists keeps this step from failing when the table is already present.
                    TableUtils.createTableIfNotExists(connectionSource, WHSettingsEntity.class);
                    database.execSQL("ALTER TABLE user_account ADD COLUMN wh_settings INTEGER");
                    // Called after each step's schema changes, so it works against the altered
                    // tables.
                    getUserAccountDao().fixUserSettings();
                }
                case VERSION_2_2_7:
                    database.execSQL("ALTER TABLE warehouse_settings ADD COLUMN allow_manual_location BOOLEAN");
                    getUserAccountDao().fixUserSettings();
                case VERSION_2_2_8:
                    database.execSQL("ALTER TABLE warehouse_settings ADD COLUMN is_destination_location_required_pack BOOLEAN");
                    database.execSQL("ALTER TABLE warehouse_settings ADD COLUMN is_destination_location_required_pick BOOLEAN");
                    database.execSQL("ALTER TABLE warehouse_settings ADD COLUMN is_destination_location_required_default BOOLEAN");
                    database.execSQL("ALTER TABLE warehouse_settings ADD COLUMN is_destination_location_required_out BOOLEAN");
                    database.execSQL("ALTER TABLE warehouse_settings ADD COLUMN is_destination_location_required_in BOOLEAN");
                    database.execSQL("ALTER TABLE warehouse_settings ADD COLUMN is_destination_location_required_picking_wave BOOLEAN");
                    database.execSQL("ALTER TABLE warehouse_settings ADD COLUMN is_destination_location_required_int BOOLEAN");
                    // Existing rows get 1 for the product-required flags; the destination-location
                    // flags added above have no default and stay NULL.
                    database.execSQL("ALTER TABLE warehouse_settings ADD COLUMN is_product_required_pack BOOLEAN DEFAULT '1'");
                    database.execSQL("ALTER TABLE warehouse_settings ADD COLUMN is_product_required_pick BOOLEAN DEFAULT '1'");
                    database.execSQL("ALTER TABLE warehouse_settings ADD COLUMN is_product_required_default BOOLEAN DEFAULT '1'");
                    database.execSQL("ALTER TABLE warehouse_settings ADD COLUMN is_product_required_out BOOLEAN DEFAULT '1'");
                    database.execSQL("ALTER TABLE warehouse_settings ADD COLUMN is_product_required_in BOOLEAN DEFAULT '1'");
                    database.execSQL("ALTER TABLE warehouse_settings ADD COLUMN is_product_required_picking_wave BOOLEAN DEFAULT '1'");
                    database.execSQL("ALTER TABLE warehouse_settings ADD COLUMN is_product_required_int BOOLEAN DEFAULT '1'");
                    getUserAccountDao().fixUserSettings();
                case VERSION_2_2_9:
                    database.execSQL("ALTER TABLE menu_entity ADD COLUMN id_icon TEXT");
                    getUserAccountDao().fixUserSettings();
                case VERSION_2_3_0:
                    database.execSQL("ALTER TABLE user_account ADD COLUMN badge_id TEXT");
                    getUserAccountDao().fixUserSettings();
                case VERSION_2_3_1:
                    // Last step; a new migration goes after this case so older databases reach it
                    // by fall-through.
                    database.execSQL("DROP TABLE IF EXISTS translation");
            }

            database.setTransactionSuccessful();
        } catch (SQLException e) {
            // Logged and rethrown. The changes are still rolled back in finally, and opening the
            // database fails.
            AnalyticsUtil.shared().logError("Unable to upgrade database(from:" + oldVersion + ", to:" + newVersion + ").", e);
            // android.database.SQLException is unchecked, so it is rethrown as is after logging.
            throw e;
        } catch (java.sql.SQLException e) {
            AnalyticsUtil.shared().logError("Can't create database onUpgrade method", e);
            // Checked OrmLite errors from TableUtils or the DAO are wrapped, so the override
            // signature need not declare them.
            throw new RuntimeException(e);
        } finally {
            database.endTransaction();
        }
    }

    public UserAccountDao getUserAccountDao() {
        // Built once and cached. If construction throws, the error is logged, null is returned and
        // the next call tries again.
        if (mUserAccountDao == null) {
            try {
                mUserAccountDao = new UserAccountDaoImpl(getConnectionSource());
            } catch (java.sql.SQLException e) {
                AnalyticsUtil.shared().logError("DatabaseHelper.getUserAccountDao", e);
            }
        }
        return mUserAccountDao;
    }

    public CachedActionDao getCachedActionDao() {
        // Same lazy pattern as the user account DAO: it may return null after a logged failure.
        if (mCachedActionDao == null) {
            try {
                mCachedActionDao = new CachedActionDaoImpl(getConnectionSource());
            } catch (java.sql.SQLException e) {
                AnalyticsUtil.shared().logError("DatabaseHelper.getCachedActionDao", e);
            }
        }

        return mCachedActionDao;
    }

    public MenuDao getMenuDao() {
        // Same lazy pattern: it may return null after a logged failure and retries on the next
        // call.
        if (mMenuDao == null) {
            try {
                mMenuDao = new MenuDaoImpl(getConnectionSource());
            } catch (java.sql.SQLException e) {
                AnalyticsUtil.shared().logError("DatabaseHelper.getMenuDao", e);
            }
        }

        return mMenuDao;
    }
}
