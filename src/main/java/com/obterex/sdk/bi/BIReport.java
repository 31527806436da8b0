package com.obterex.sdk.bi;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.bi.bean.ReportEvent;
import com.obterex.sdk.core.orm.DbManagerImpl;
import com.obterex.sdk.core.orm.config.DbConfigs;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads BI events to the tracking server. Every event is first stored in the queue table of
 * fp_bi.db; an immediate event uploads the whole queue at once, a queued one is uploaded with the
 * next upload, at the latest {@link #QUEUE_DELAY_MS} later. Rows are deleted only after the server
 * accepted them, so a failed upload is retried with the next one.
 *
 * <p>Request: POST {tracking url}/bi/upload, JSON {"app_id": log agent app id, "events": [event
 * payload, ...]} in queue order; the server answers {"code": 0, ...} when it took them.
 */
public class BIReport {

    static final String UPLOAD_PATH = "/bi/upload";
    private static final long QUEUE_DELAY_MS = 5000L;
    private static final int BATCH_SIZE = 100;
    private static final long UPLOAD_WAIT_S = 30L;

    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "Fun-BI-Report");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Only touched on the executor thread.
     */
    private SQLiteDatabase mDatabase;
    private boolean mUploadScheduled;

    public static BIReport getInstance() {
        return InstanceImpl.mInstance;
    }

    public void report(final ReportEvent event) {
        mExecutor.execute(() -> {
            try {
                database().execSQL("INSERT INTO bi_event (tag, event_name, event_data) VALUES (?, ?, ?)",
                        new Object[]{event.getTag(), event.getEventName(), event.getEventData()});
                FunLog.d("[BIReport|report] {0} queued, immediately: {1}", event.getEventName(), event.isImmediately());
            } catch (Exception e) {
                FunLog.e("[BIReport|report] store {0} failed", event.getEventName(), e);
                return;
            }
            if (event.isImmediately()) {
                upload();
            } else if (!mUploadScheduled) {
                mUploadScheduled = true;
                mExecutor.schedule(() -> {
                    mUploadScheduled = false;
                    upload();
                }, QUEUE_DELAY_MS, TimeUnit.MILLISECONDS);
            }
        });
    }

    private SQLiteDatabase database() {
        if (mDatabase == null) {
            DbManagerImpl.initDB(FunLogAgent.getInstance().getContext());
            SQLiteDatabase db = DbManagerImpl.getInstance(DbConfigs.BI.getConfig()).getDatabase();
            db.execSQL("CREATE TABLE IF NOT EXISTS bi_event (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " tag TEXT, event_name TEXT, event_data TEXT NOT NULL)");
            mDatabase = db;
        }
        return mDatabase;
    }

    /**
     * Sends the queue in batches, oldest first, until it is empty or a batch fails.
     */
    private void upload() {
        try {
            while (true) {
                JSONArray events = new JSONArray();
                long lastId = -1;
                try (Cursor cursor = database().rawQuery("SELECT id, event_data FROM bi_event ORDER BY id LIMIT ?",
                        new String[]{String.valueOf(BATCH_SIZE)})) {
                    while (cursor.moveToNext()) {
                        lastId = cursor.getLong(0);
                        events.put(new JSONObject(cursor.getString(1)));
                    }
                }
                if (events.length() == 0 || !send(events)) {
                    return;
                }
                database().execSQL("DELETE FROM bi_event WHERE id <= ?", new Object[]{lastId});
                FunLog.d("[BIReport|upload] {0} events sent", events.length());
                if (events.length() < BATCH_SIZE) {
                    return;
                }
            }
        } catch (Exception e) {
            FunLog.e("[BIReport|upload] failed", e);
        }
    }

    /**
     * Posts one batch and waits for the answer; true when the server took it.
     */
    private boolean send(JSONArray events) throws Exception {
        LogAgentConfig config = FunLogAgent.getInstance().getConfig();
        JSONObject body = new JSONObject();
        body.put("app_id", config.getLogAgentAppId());
        body.put("events", events);
        final AtomicBoolean accepted = new AtomicBoolean(false);
        final CountDownLatch done = new CountDownLatch(1);
        FunRequest request = new FunRequest.Builder()
                .url(config.getUploadUrl() + UPLOAD_PATH)
                .post(FunRequestBody.createJsonBody(body.toString()))
                .build();
        FunHttpHelper.send(request, new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                JSONObject json = response.bodyJson();
                accepted.set(json.optInt("code", -1) == 0);
                if (!accepted.get()) {
                    FunLog.w("[BIReport|send] rejected: {0}", json);
                }
                done.countDown();
            }

            @Override
            public void onFailure(FunHttpException e) {
                FunLog.w("[BIReport|send] failed: {0}", e.toString());
                done.countDown();
            }
        });
        done.await(UPLOAD_WAIT_S, TimeUnit.SECONDS);
        return accepted.get();
    }

    private static class InstanceImpl {
        private InstanceImpl() {
        }

        static final BIReport mInstance = new BIReport();
    }
}
