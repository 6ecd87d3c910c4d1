/*
 * Static helpers around the stored user accounts and date/time formats. The active user is tracked
 * by a UUID hash in ErpPreference: storeUser creates an account and makes its UUID active, and
 * getUserAccount looks the account up by that hash. Date/time formats go through
 * DateTimeFormatStore rather than the database.
 */
package com.bririzo.merp.orm;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.bririzo.merp.orm.dao.UserAccountDao;
import com.bririzo.merp.orm.entity.UserAccountEntity;
import com.bririzo.merp.orm.entity.WHSettingsEntity;
import com.bririzo.merp.remote.dto.response.model.ResLang;
import com.bririzo.merp.remote.dto.response.model.Translation;
import com.bririzo.merp.util.DateTimeFormatStore;
import com.bririzo.merp.util.DateTimeFormats;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.TranslationEntityMapper;
import com.bririzo.merp.util.ValueHelper;

import java.util.UUID;

public class UserService {

    public static UserAccountEntity getUserAccount(Context context) {
        String userHash = ErpPreference.getActiveUserHash(context);
        // A null or empty hash is passed as an empty string, so the DAO always gets a non-null
        // key.
        return getUserDao(context).getActiveUser(ValueHelper.isEmpty(userHash) ? "" : userHash);
    }

    private static UserAccountDao getUserDao(Context context) {
        // Asks OpenHelperManager directly on each call instead of going through DatabaseTools.
        return OpenHelperManager
                .getHelper(context, DatabaseHelper.class)
                .getUserAccountDao();
    }

    public static void storeUser(Context context, String login, String password, String database, String badgeId) {
        // Accounts stored through this overload are visible, with isHidden false.
        storeUser(context, login, password, database, badgeId, false);
    }

    public static void storeUser(Context context, String login, String password, String database, String badgeId, boolean isHidden) {
        UserAccountEntity userAccount = new UserAccountEntity();
        userAccount.setDatabase(database);
        userAccount.setUserName(login);
        userAccount.setPassword(password);
        // Each new account starts with fresh default warehouse settings.
        WHSettingsEntity whSettings = new WHSettingsEntity();
        userAccount.setWHSettings(whSettings);
        userAccount.setServerUri(ErpPreference.getServerUrl(context));
        // A random UUID identifies the account; it is what becomes the active user hash below.
        userAccount.setUUID(UUID.randomUUID().toString());
        userAccount.setBadgeId(badgeId);
        userAccount.setHidden(isHidden);

        userAccount = getUserDao(context).createAccount(userAccount);
        // Uses the entity returned by createAccount, so the active hash is whatever UUID the
        // stored account carries.
        ErpPreference.setActiveUserHash(context, userAccount.getUUID());
    }

    public static void storeTranslation(Context context, Translation translation) {
        DateTimeFormats dateTimeFormatEntity = TranslationEntityMapper.INSTANCE.from(translation);
        DateTimeFormatStore.INSTANCE.storeDateTimeFormat(context, dateTimeFormatEntity);
    }

    /**
     * Translation data and a ResLang both map to the same DateTimeFormats type. Both go into the
     * same store that getActiveTranslation reads.
     */
    public static void storeDateTimeFormats(Context context, ResLang resLang) {
        DateTimeFormats dateTimeFormats = TranslationEntityMapper.INSTANCE.from(resLang);
        DateTimeFormatStore.INSTANCE.storeDateTimeFormat(context, dateTimeFormats);
    }

    public static DateTimeFormats getActiveTranslation(Context context) {
        return DateTimeFormatStore.INSTANCE.getActiveDateTimeFormat(context);
    }

    public static void deleteUser(Context context, UserAccountEntity userEntity) {
        getUserDao(context).deleteUser(userEntity);
    }
}
