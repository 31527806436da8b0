package com.obterex.sdk.core.orm;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.core.orm.exceptions.DbExceptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens the databases named by DaoConfigs over Android's SQLite, one shared instance per database
 * name. {@link #initDB(Context)} must run before the first {@link #getInstance(DaoConfig)}.
 */
public class DbManagerImpl implements DbManager {

    private static final Map<String, DbManagerImpl> INSTANCES = new HashMap<>();

    private static Context sContext;

    private final SQLiteDatabase mDatabase;

    /**
     * Keeps the application context that databases are opened with.
     */
    public static void initDB(Context context) {
        sContext = context.getApplicationContext();
    }

    public static synchronized DbManager getInstance(DbManager.DaoConfig config) {
        DbManagerImpl db = INSTANCES.get(config.getDbName());
        if (db == null) {
            db = new DbManagerImpl(config);
            INSTANCES.put(config.getDbName(), db);
        }
        return db;
    }

    /**
     * Opens or creates the file, runs the open listener, then the upgrade listener when the stored
     * version differs (a new file has version 0 and is not upgraded), and stores the new version.
     */
    private DbManagerImpl(DbManager.DaoConfig config) {
        mDatabase = sContext.openOrCreateDatabase(config.getDbName(), Context.MODE_PRIVATE, null);
        if (config.getDbOpenListener() != null) {
            config.getDbOpenListener().onDbOpened(this);
        }
        int oldVersion = mDatabase.getVersion();
        int newVersion = config.getDbVersion();
        if (oldVersion != newVersion) {
            if (oldVersion != 0 && config.getDbUpgradeListener() != null) {
                FunLog.i("[DbManagerImpl|upgrade] {0}: {1} -> {2}", config.getDbName(), oldVersion, newVersion);
                config.getDbUpgradeListener().onUpgrade(this, oldVersion, newVersion);
            }
            mDatabase.setVersion(newVersion);
        }
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return mDatabase;
    }

    @Override
    public void dropDb() throws DbExceptions {
        List<String> tables = new ArrayList<>();
        try (Cursor cursor = mDatabase.rawQuery("SELECT name FROM sqlite_master WHERE type = ?"
                + " AND name NOT LIKE ? AND name <> ?", new String[]{"table", "sqlite_%", "android_metadata"})) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
            for (String table : tables) {
                mDatabase.execSQL("DROP TABLE IF EXISTS \"" + table.replace("\"", "\"\"") + "\"");
            }
        } catch (SQLException e) {
            throw new DbExceptions("drop db failed: " + e.getMessage(), e);
        }
    }
}
