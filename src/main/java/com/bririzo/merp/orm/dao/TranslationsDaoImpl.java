/*
 * An ORMLite data-access object for translation rows, each tied to a user account and a locale.
 * createTranslation deletes any rows for the entity's user and locale before inserting it, so this
 * path leaves one row per pair. getUserTranslation reads the first row matching a pair. Both catch
 * SQLException and log it instead of throwing, so callers see only a silent no-op or a null
 * result.
 */
package com.bririzo.merp.orm.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.bririzo.merp.orm.entity.TranslationEntity;
import com.bririzo.merp.orm.entity.UserAccountEntity;
import com.bririzo.merp.util.Logger;

import java.sql.SQLException;

public class TranslationsDaoImpl extends BaseDaoImpl<TranslationEntity, Integer> implements TranslationsDao {

    public TranslationsDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, TranslationEntity.class);
    }

    @Override
    public void createTranslation(TranslationEntity entity) {
        try {
            // Replace any existing translation for the same user and locale
            DeleteBuilder<TranslationEntity, Integer> deleteBuilder = deleteBuilder();
            // The filter uses the same user and locale columns that getUserTranslation queries, so
            // the row inserted next is the one later lookups find.
            deleteBuilder.where().eq("user", entity.getUser()).and().eq("locale", entity.getLocale());
            deleteBuilder.delete();
            // Insertion follows the delete; if the delete throws, control jumps to the catch and
            // the new entity is never inserted.
            create(entity);

        } catch (SQLException e) {
            Logger.e("mERP", "Unable to create translations object", e);
        }
    }

    @Override
    public TranslationEntity getUserTranslation(UserAccountEntity user, String locale) {
        try {
            QueryBuilder<TranslationEntity, Integer> queryBuilder = queryBuilder();
            queryBuilder.where().eq("user", user).and().eq("locale", locale);
            // queryForFirst yields null when nothing matches, so a null return means either no
            // translation or a logged database error.
            return queryForFirst(queryBuilder.prepare());

        } catch (SQLException e) {
            Logger.e("mERP", "Unable to get translations object", e);
            return null;
        }
    }

}
