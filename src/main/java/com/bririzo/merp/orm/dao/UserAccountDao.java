/*
 * Declares the user account operations: creating or reusing an account, lookups by badge and uuid,
 * counting and listing users, deletion and settings repair.
 */
package com.bririzo.merp.orm.dao;

import com.bririzo.merp.orm.entity.UserAccountEntity;

import java.util.List;

public interface UserAccountDao {
	void fixUserSettings();

	UserAccountEntity createAccount(UserAccountEntity user);

	UserAccountEntity getUserByBadgeId(String barcode);

	UserAccountEntity getActiveUser(String activeUser);

	long getUsersCount();

	List<UserAccountEntity> getAll();

	void deleteUser(UserAccountEntity userAccountEntity);
}
