/*
 * Storage operations for saved accounts; AccountDao implements them and keys rows by user name.
 */
package com.pelrelio.db.dao.idao;

import com.pelrelio.db.model.DbXmAccount;

import java.util.List;

public interface IAccountDao {
    List<DbXmAccount> queryForAllAccount();

    void insertAccount(DbXmAccount account);

    void updateAccount(DbXmAccount account);

    void deleteAccount(DbXmAccount account);
}
