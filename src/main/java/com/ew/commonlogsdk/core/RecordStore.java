/*
 * Keeps event records in one SQLite table shared by every appkey, with one RecordStore object per
 * appkey held in a static map. getInstance creates the shared open helper on first use and returns
 * the per-appkey store. open must be called before any read or write, since the other methods use
 * db directly. Rows start with state 0. queryNotReported reads them oldest first in batches, and
 * the delete and reset methods act on them by id or by time.
 */
package com.ew.commonlogsdk.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ew.commonlogsdk.bean.EventRecord;
import com.ew.commonlogsdk.open.EEventConfig;
import com.ew.commonlogsdk.util.MapJsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件记录的 SQLite 存储. 所有 appkey 共用一个数据库文件, 每条记录保存其 appkey;
 * 每个 appkey 一个实例. 属性 Map 以 JSON 文本保存.
 */
public class RecordStore {

    private static final String DB_NAME = "eevent_records.db";
    private static final String TABLE = "records";
    private static final Map<String, RecordStore> instances = new HashMap<>();
    /**
     * Shared by all stores and built with the first caller's application context; contexts passed
     * later are ignored.
     */
    private static SQLiteOpenHelper helper;

    private final String appkey;
    private SQLiteDatabase db;

    private RecordStore(String appkey) {
        this.appkey = appkey;
    }

    /**
     * Synchronized on the class, which guards both the lazy helper and the instances map. A later
     * call with the same appkey returns the existing store whatever config object is passed.
     */
    public static synchronized RecordStore getInstance(Context context, EEventConfig config) {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // AUTOINCREMENT keeps ids rising, so ordering by id gives insertion order.
                    // state defaults to 0 for new rows, since insertRecords never sets it.
                    db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, appkey TEXT,"
                            + " event_type INTEGER, sub_type INTEGER, timestamp INTEGER, attributes TEXT,"
                            + " state INTEGER DEFAULT 0)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        RecordStore store = instances.get(config.getAppkey());
        if (store == null) {
            store = new RecordStore(config.getAppkey());
            instances.put(config.getAppkey(), store);
        }
        return store;
    }

    public synchronized void open() {
        // Reopens if the database was closed. getWritableDatabase may create the file and run
        // onCreate at this point.
        if (db == null || !db.isOpen()) {
            db = helper.getWritableDatabase();
        }
    }

    /**
     * @return 新记录的 id, 顺序与 records 相同
     */
    public List<Long> insertRecords(List<EventRecord> records) {
        List<Long> ids = new ArrayList<>();
        // One transaction covers the whole list, so either every record is stored or none is.
        db.beginTransaction();
        try {
            for (EventRecord record : records) {
                ContentValues values = new ContentValues();
                values.put("appkey", appkey);
                values.put("event_type", record.getEventType());
                values.put("sub_type", record.getSubType());
                values.put("timestamp", record.getTimestamp());
                values.put("attributes", MapJsonUtils.toJson(record.getAttributes()).toString());
                // insert returns -1 for a failed row rather than throwing, so the id list can
                // contain -1.
                ids.add(db.insert(TABLE, null, values));
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            // A record whose attributes cannot become JSON aborts the batch. The transaction ends
            // without success, so rows already inserted in it are rolled back.
            throw new IllegalArgumentException(e);
        } finally {
            db.endTransaction();
        }
        return ids;
    }

    /**
     * 最早的未上报记录, 最多 MAX_BATCH_SIZE 条. appkey 为 null 时取本实例的 appkey.
     */
    public List<EventRecord> queryNotReported(String appkey) throws JSONException {
        List<EventRecord> records = new ArrayList<>();
        // Returns the oldest rows first, at most MAX_BATCH_SIZE of them. The caller must delete or
        // change the returned rows before a later call can reach newer ones.
        Cursor cursor = db.query(TABLE, null, "appkey = ? AND state = 0", new String[]{keyOf(appkey)},
                null, null, "id ASC", String.valueOf(CommonConstants.SdkConfig.MAX_BATCH_SIZE));
        try {
            while (cursor.moveToNext()) {
                // Every row's attributes are parsed back through toMap. One row with unreadable
                // text makes the whole query throw, and the finally still closes the cursor.
                records.add(new EventRecord(cursor.getLong(cursor.getColumnIndexOrThrow("id")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("event_type")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("sub_type")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")),
                        toMap(new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow("attributes")))),
                        null));
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    public int resetReportStatus(List<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("state", 0);
        // Ids are unique across the table, so the match uses ids alone. The return value is the
        // number of rows changed.
        return db.update(TABLE, values, "id IN (" + placeholders(ids.size()) + ")", idArgs(null, ids));
    }

    public int deleteRecords(String appkey, List<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return 0;
        }
        // Removes only rows of the given appkey, or of this store's appkey when null. For example
        // ids [3, 7] build "appkey = ? AND id IN (?,?)" with args [key, "3", "7"].
        return db.delete(TABLE, "appkey = ? AND id IN (" + placeholders(ids.size()) + ")", idArgs(keyOf(appkey), ids));
    }

    /**
     * 删除时间早于 cutoffMillis 的记录
     */
    public int deleteOutdated(String appkey, long cutoffMillis) {
        // Compares against each record's stored timestamp, so cutoffMillis must use the same unit
        // as the records.
        return db.delete(TABLE, "appkey = ? AND timestamp < ?", new String[]{keyOf(appkey), String.valueOf(cutoffMillis)});
    }

    private String keyOf(String appkey) {
        return appkey != null ? appkey : this.appkey;
    }

    private static String placeholders(int count) {
        // A count of 3 gives "?,?,?". Callers check for an empty list first, because a count of 0
        // would still give one "?".
        StringBuilder builder = new StringBuilder("?");
        for (int i = 1; i < count; i++) {
            builder.append(",?");
        }
        return builder.toString();
    }

    /**
     * first (可为 null) 在前, 其后是各个 id
     */
    private static String[] idArgs(String first, List<Long> ids) {
        List<String> args = new ArrayList<>();
        if (first != null) {
            args.add(first);
        }
        for (Long id : ids) {
            args.add(String.valueOf(id));
        }
        return args.toArray(new String[0]);
    }

    /**
     * JSON 转回 Map, 嵌套对象 (如 ev_extend) 也转为 Map
     */
    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            // Nested objects recurse. Other values, including JSONArray and JSONObject.NULL, are
            // kept as org.json returns them, and the HashMap does not keep the stored key order.
            map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : value);
        }
        return map;
    }
}
