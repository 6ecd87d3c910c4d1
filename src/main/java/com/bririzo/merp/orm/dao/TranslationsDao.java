/*
 * Persists TranslationEntity rows and reads one back by the owning user together with a locale
 * string, the two columns the entity defines.
 */
package com.bririzo.merp.orm.dao;

import com.bririzo.merp.orm.entity.TranslationEntity;
import com.bririzo.merp.orm.entity.UserAccountEntity;

/**
 * Translations stored per user and locale.
 */
public interface TranslationsDao {
    void createTranslation(TranslationEntity entity);

    TranslationEntity getUserTranslation(UserAccountEntity user, String locale);
}
