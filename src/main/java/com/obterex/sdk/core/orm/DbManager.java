package com.obterex.sdk.core.orm;

import android.database.sqlite.SQLiteDatabase;

import com.obterex.sdk.core.orm.exceptions.DbExceptions;

/**
 * One SQLite database of the SDK, opened from a {@link DaoConfig} by {@link DbManagerImpl}.
 */
public interface DbManager {

    SQLiteDatabase getDatabase();

    /**
     * Drops every table of the database.
     */
    void dropDb() throws DbExceptions;

    /**
     * Called each time the database is opened.
     */
    interface DbOpenListener {
        void onDbOpened(DbManager db);
    }

    /**
     * Called when the stored version differs from the configured one.
     */
    interface DbUpgradeListener {
        void onUpgrade(DbManager db, int oldVersion, int newVersion);
    }

    /**
     * Name, version and listeners of one database.
     */
    class DaoConfig {
        private String dbName;
        private int dbVersion = 1;
        private DbOpenListener dbOpenListener;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        public DaoConfig setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        public DaoConfig setDbOpenListener(DbOpenListener dbOpenListener) {
            this.dbOpenListener = dbOpenListener;
            return this;
        }

        public DaoConfig setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
            return this;
        }

        public String getDbName() {
            return dbName;
        }

        public int getDbVersion() {
            return dbVersion;
        }

        public DbOpenListener getDbOpenListener() {
            return dbOpenListener;
        }

        public DbUpgradeListener getDbUpgradeListener() {
            return dbUpgradeListener;
        }
    }
}
