/*
 * Holds a fixed set of database setups, each constant wrapping one DbManager.DaoConfig with a file
 * name, a schema version, an open hook and an upgrade hook. Every constant turns on write-ahead
 * logging when its database opens. On upgrade it drops the whole database rather than migrating
 * it, and logs any DbExceptions under the "FP-DB" tag instead of rethrowing. Callers take a setup
 * through getConfig and hand it to the database layer, so all five stores share the same open and
 * upgrade behaviour and differ only in file name and version.
 */
package com.obterex.sdk.core.orm.config;

import android.util.Log;

import com.obterex.sdk.core.orm.DbManager;
import com.obterex.sdk.core.orm.exceptions.DbExceptions;

/**
 * 内置的数据库配置
 */
public enum DbConfigs {
    /**
     * The only constant at version 2; the others are at 1. Its upgrade hook receives oldVersion
     * and newVersion but ignores both, like every other constant.
     */
    HTTP(
            new DbManager.DaoConfig()
                    .setDbName("fpx_http_cache.db")
                    .setDbVersion(2)
                    .setDbOpenListener(new DbManager.DbOpenListener() {
                        // Runs once the database is open. Write-ahead logging on an Android
                        // SQLiteDatabase lets readers proceed while a write is in progress.
                        @Override
                        public void onDbOpened(DbManager db) {
                            // 开启WAL
                            db.getDatabase().enableWriteAheadLogging();
                        }
                    })
                    .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                            try {
                                // Drops the entire database whatever the old and new versions are,
                                // so any change of version discards the cached data instead of
                                // carrying it forward.
                                db.dropDb();
                            } catch (DbExceptions e) {
                                // A failed drop is only logged and the hook returns normally, so
                                // no exception reaches the code that triggered the upgrade.
                                Log.e("FP-DB", e.getMessage());
                            }
                        }
                    })
    ),
    /**
     * Same open and upgrade hooks as HTTP, applied to a separate database file.
     */
    COOKIE(
            new DbManager.DaoConfig()
                    .setDbName("fpx_http_cookie.db")
                    .setDbVersion(1)
                    .setDbOpenListener(new DbManager.DbOpenListener() {
                        @Override
                        public void onDbOpened(DbManager db) {
                            // 开启WAL
                            db.getDatabase().enableWriteAheadLogging();
                        }
                    })
                    .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                            try {
                                db.dropDb();
                            } catch (DbExceptions e) {
                                Log.e("FP-DB", e.getMessage());
                            }
                        }
                    })
    ),
    ORDER(
            new DbManager.DaoConfig()
                    .setDbName("fpx_order.db")
                    .setDbVersion(1)
                    .setDbOpenListener(new DbManager.DbOpenListener() {
                        @Override
                        public void onDbOpened(DbManager db) {
                            // 开启WAL
                            db.getDatabase().enableWriteAheadLogging();
                        }
                    })
                    .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                            try {
                                db.dropDb();
                            } catch (DbExceptions e) {
                                Log.e("FP-DB", e.getMessage());
                            }
                        }
                    })
    ),
    BI(
            new DbManager.DaoConfig()
                    .setDbName("fp_bi.db")
                    .setDbVersion(1)
                    .setDbOpenListener(new DbManager.DbOpenListener() {
                        @Override
                        public void onDbOpened(DbManager db) {
                            // 开启WAL
                            db.getDatabase().enableWriteAheadLogging();
                        }
                    })
                    .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                            try {
                                db.dropDb();
                            } catch (DbExceptions e) {
                                Log.e("FP-DB", e.getMessage());
                            }
                        }
                    })
    ),
    USER(
            new DbManager.DaoConfig()
                    .setDbName("fpx_user.db")
                    .setDbVersion(1)
                    .setDbOpenListener(new DbManager.DbOpenListener() {
                        @Override
                        public void onDbOpened(DbManager db) {
                            // 开启WAL
                            db.getDatabase().enableWriteAheadLogging();
                        }
                    })
                    .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                            try {
                                db.dropDb();
                            } catch (DbExceptions e) {
                                Log.e("FP-DB", e.getMessage());
                            }
                        }
                    })
    );

    /**
     * Set once by the constructor and never reassigned in this enum.
     */
    private DbManager.DaoConfig config;

    private DbConfigs(DbManager.DaoConfig config) {
        this.config = config;
    }

    /**
     * Returns the stored object itself, not a copy, so every caller of the same constant works
     * with one shared DaoConfig instance.
     */
    public DbManager.DaoConfig getConfig() {
        return config;
    }
}
