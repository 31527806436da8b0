package com.obterex.sdk.fpx.platform.info.pay;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.core.orm.DbManagerImpl;
import com.obterex.sdk.core.orm.config.DbConfigs;

/**
 * Orders created on the FPX server and not yet delivered, kept in fpx_order.db (DbConfigs.ORDER)
 * so that a purchase found on a later start can still be verified with its order.
 */
public class OrderDbManager {

    private static final String TABLE = "fpx_order";

    private static class InstanceImpl {
        private static final OrderDbManager mInstance = new OrderDbManager();
    }

    public static OrderDbManager getInstance() {
        return InstanceImpl.mInstance;
    }

    private SQLiteDatabase mDatabase;

    private OrderDbManager() {
    }

    private synchronized SQLiteDatabase database() {
        if (mDatabase == null) {
            DbManagerImpl.initDB(FunSdk.getAppContext());
            SQLiteDatabase db = DbManagerImpl.getInstance(DbConfigs.ORDER.getConfig()).getDatabase();
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                    + " (order_id TEXT PRIMARY KEY, order_data TEXT NOT NULL, create_ts INTEGER)");
            mDatabase = db;
        }
        return mDatabase;
    }

    /**
     * Stores the order under its order id; an order with the same id is replaced.
     */
    public void addOrder(FpxOrderInfo orderInfo) {
        ContentValues values = new ContentValues();
        values.put("order_id", orderInfo.getOrderId());
        values.put("order_data", orderInfo.toJObject().toString());
        values.put("create_ts", System.currentTimeMillis());
        database().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        FunLog.d("[OrderDbManager|addOrder] {0}", orderInfo.getOrderId());
    }

    /**
     * The stored order, or null when none has this id.
     */
    public FpxOrderInfo getOrder(String orderId) {
        if (orderId == null) {
            return null;
        }
        try (Cursor cursor = database().rawQuery("SELECT order_data FROM " + TABLE + " WHERE order_id = ?",
                new String[]{orderId})) {
            return cursor.moveToFirst() ? FpxOrderInfo.fromJObject(FunJson.toJObject(cursor.getString(0))) : null;
        }
    }

    public void deleteOrder(String orderId) {
        if (orderId != null) {
            database().delete(TABLE, "order_id = ?", new String[]{orderId});
        }
    }
}
