/*
 * Stores and looks up user accounts through ORMLite. Each public method catches its own SQL
 * failure, reports it through AnalyticsUtil and returns a fallback: null, zero, an empty list or
 * the caller's own entity. Account creation avoids duplicates. An exact match is reused. An
 * account on the same server, database and username whose password or badge differs is updated in
 * place. Only when neither exists is a new row written. Counting and listing skip hidden rows,
 * while the badge and uuid lookups do not.
 */
package com.bririzo.merp.orm.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.bririzo.merp.orm.entity.UserAccountEntity;
import com.bririzo.merp.orm.entity.WHSettingsEntity;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.Logger;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class UserAccountDaoImpl extends BaseDaoImpl<UserAccountEntity, Integer> implements UserAccountDao {
	public UserAccountDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, UserAccountEntity.class);
	}

	/**
	 * Finds accounts whose settings foreign key is null and gives each a newly created
	 * WHSettingsEntity row. The settings row is created before update so that the account row
	 * stores the new settings id.
	 */
	public void fixUserSettings() {
		try {
			QueryBuilder<UserAccountEntity, Integer> queryBuilder = queryBuilder();
			queryBuilder.where().isNull(UserAccountEntity.FIELD_WH_SETTINGS);
			List<UserAccountEntity> userAccountEntities = query(queryBuilder.prepare());

			Dao<WHSettingsEntity, Integer> dao = DaoManager.createDao(getConnectionSource(), WHSettingsEntity.class);
			for (UserAccountEntity userAccountEntity : userAccountEntities) {
				WHSettingsEntity remoteSettings = new WHSettingsEntity();
				userAccountEntity.setWHSettings(remoteSettings);
				dao.create(remoteSettings);
				update(userAccountEntity);
			}
		} catch (SQLException e) {
			AnalyticsUtil.shared().logError("Unable fill user account with wh settings.", e);
		}
	}

	/**
	 * Returns the stored or saved account for these credentials by one of three paths. Example:
	 * with a stored row (alice, p1, db, uri, b1), input (alice, p1, db, uri, b1) hits the exact
	 * match and returns the stored row. Input (alice, p2, db, uri, b1) misses it, but the second
	 * query matches on the changed password, so that row is overwritten. Input (bob, ...) matches
	 * neither and is inserted.
	 */
	public UserAccountEntity createAccount(UserAccountEntity entity) {
		try {
			QueryBuilder<UserAccountEntity, Integer> query = queryBuilder();
			// Exact match on all five identifying columns; SelectArg passes each value as a bound
			// parameter rather than as text inside the SQL.
			query.where().eq(UserAccountEntity.FIELD_USERNAME, new SelectArg(entity.getUserName())).and().eq(UserAccountEntity.FIELD_PASSWORD, new SelectArg(entity.getPassword()))
			             .and().eq(UserAccountEntity.FIELD_DATABASE, new SelectArg(entity.getDatabase())).and().eq(UserAccountEntity.FIELD_SERVER_URI, new SelectArg(entity.getServerUri()))
			             .and().eq(UserAccountEntity.FIELD_BADGE_ID, new SelectArg(entity.getBadgeId()));

			UserAccountEntity exist = queryForFirst(query.prepare());
			if (exist != null) {
				Logger.d("mERP", "Skip creation of new record. Fetch exist one: " + exist.getUUID());
				return exist;
			}

			// Second lookup: same username, database and server, but a different password, a
			// different badge, or no badge stored yet.
			Where<UserAccountEntity, Integer> updateQuery = query.where();
			updateQuery.and(updateQuery.eq(UserAccountEntity.FIELD_USERNAME, new SelectArg(entity.getUserName())),
				updateQuery.eq(UserAccountEntity.FIELD_DATABASE, new SelectArg(entity.getDatabase())),
				updateQuery.eq(UserAccountEntity.FIELD_SERVER_URI, new SelectArg(entity.getServerUri())),
				updateQuery.or(updateQuery.ne(UserAccountEntity.FIELD_PASSWORD, new SelectArg(entity.getPassword())),
				updateQuery.ne(UserAccountEntity.FIELD_BADGE_ID, new SelectArg(entity.getBadgeId())), updateQuery.isNull(UserAccountEntity.FIELD_BADGE_ID)));

			UserAccountEntity sameAccount = queryForFirst(updateQuery.prepare());//,
																							// password
																							// and/or
																							// badge
																							// was
																							// changed
			if (sameAccount != null) {
				// Overwrites password, uuid, badge and hidden on the matched row by its id.
				// Username, database and server already match, and the settings column is not
				// touched, so the row keeps its settings link.
				UpdateBuilder<UserAccountEntity, Integer> updateBuilder = updateBuilder();
				updateBuilder.updateColumnValue(UserAccountEntity.FIELD_PASSWORD, new SelectArg(entity.getPassword()));
				updateBuilder.updateColumnValue(UserAccountEntity.FIELD_UUID, new SelectArg(entity.getUUID()));
				updateBuilder.updateColumnValue(UserAccountEntity.FIELD_BADGE_ID, new SelectArg(entity.getBadgeId()));
				updateBuilder.updateColumnValue(UserAccountEntity.FIELD_HIDDEN, entity.isHidden());
				updateBuilder.where().eq("id", sameAccount.getId());
				updateBuilder.update();
				return entity;// because sameAccount has old badge in password and uuid
			} else {
				// No related account exists, so the entity is saved. refresh then reloads it from
				// the table so that foreign fields such as the settings are filled in.
				createOrUpdate(entity);
				refresh(entity);
				return entity;
			}
		} catch (SQLException e) {
			AnalyticsUtil.shared().logError("Unable to create UAE.", e);
		}

		// Reached only after a logged SQLException; the caller gets its own entity back, possibly
		// unsaved, with no sign that anything failed.
		return entity;
	}

	/**
	 * Returns the first account with this badge, hidden or not; null when none exists or the query
	 * fails.
	 */
	public UserAccountEntity getUserByBadgeId(String barcode) {
		try {
			QueryBuilder<UserAccountEntity, Integer> queryBuilder = queryBuilder();
			queryBuilder.where().eq(UserAccountEntity.FIELD_BADGE_ID, new SelectArg(barcode));
			return queryForFirst(queryBuilder.prepare());
		} catch (SQLException e) {
			AnalyticsUtil.shared().logError("Unable to get user by Badge_id.", e);
			return null;
		}
	}

	/**
	 * Looks up an account by its uuid column, ignoring the hidden flag; null on no match or
	 * failure.
	 */
	public UserAccountEntity getActiveUser(String activeUser) {
		try {
			QueryBuilder<UserAccountEntity, Integer> query = queryBuilder();
			query.where().eq(UserAccountEntity.FIELD_UUID, new SelectArg(activeUser));
			return queryForFirst(query.prepare());
		} catch (SQLException e) {
			AnalyticsUtil.shared().logError("Unable to get user.", e);
		}

		return null;
	}

	/**
	 * Counts only rows with hidden false, so the result agrees with getAll. A failure yields 0,
	 * which looks the same as having no users.
	 */
	public long getUsersCount() {
		try {
			QueryBuilder<UserAccountEntity, Integer> queryBuilder = queryBuilder();
			queryBuilder.where().eq(UserAccountEntity.FIELD_HIDDEN, false);
			return queryBuilder.countOf();
		} catch (SQLException e) {
			AnalyticsUtil.shared().logError("Unable to get users count.", e);
		}
		return 0;
	}

	public List<UserAccountEntity> getAll() {
		try {
			QueryBuilder<UserAccountEntity, Integer> query = queryBuilder();
			query.where().eq(UserAccountEntity.FIELD_HIDDEN, false);
			return query(query.prepare());
		} catch (SQLException e) {
			AnalyticsUtil.shared().logError("Unable to fetch all entities.", e);
		}

		return Collections.emptyList();
	}

	/**
	 * Failures are only logged, so the caller cannot tell whether the row was removed.
	 */
	public void deleteUser(UserAccountEntity entity) {
		try {
			delete(entity);
		} catch (SQLException e) {
			AnalyticsUtil.shared().logError("UserAccountDao.deleteUser", e);
		}
	}
}
