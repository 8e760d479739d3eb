/*
 * A plain holder for one saved account row. The fields are public, and only the name and password
 * also have accessors.
 */
package com.pelrelio.db.model;

/**
 * 本地保存的登录账号
 */
public class DbXmAccount {
    /**
     * The primary key in AccountDao, so two objects with the same name map to one row.
     */
    public String userName;
    public String password;
    public int type;
    public int userId;

    public DbXmAccount(String userName, String password, int type, int userId) {
        this.userName = userName;
        this.password = password;
        this.type = type;
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
