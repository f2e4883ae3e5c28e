/*
 * Collects analytics events for each app key, keeps them in RecordStore and uploads them in signed
 * batches. getInstance keeps one reporter per app key. onAppLaunch must run first, because it
 * opens the store and writes a startup record. init then copies channel and id settings, waits for
 * the OAID lookup, purges expired records and sends the config and update-check requests. When the
 * config request succeeds, the reporter is marked initialized and starts a fixed-rate timer. The
 * timer, onResume, onDestroy and regained connectivity all call reportPending. Every store read or
 * write goes through RptTaskManager tasks, and records the server accepts are deleted.
 */
package com.ew.commonlogsdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.util.Log;
import android.widget.Toast;

import com.ew.commonlogsdk.bean.EventRecord;
import com.ew.commonlogsdk.bean.NetworkChangeBroadcastReceiver;
import com.ew.commonlogsdk.bean.SendConfig;
import com.ew.commonlogsdk.core.CommonConstants.ReportType;
import com.ew.commonlogsdk.core.CommonConstants.StorageKeys;
import com.ew.commonlogsdk.open.Callback;
import com.ew.commonlogsdk.open.EEventConfig;
import com.ew.commonlogsdk.open.EEventExtend;
import com.ew.commonlogsdk.open.EEventInitConfig;
import com.ew.commonlogsdk.open.EEventInstanceConfig;
import com.ew.commonlogsdk.open.EEventSDK;
import com.ew.commonlogsdk.open.ExError;
import com.ew.commonlogsdk.open.ICommonLogSDK;
import com.ew.commonlogsdk.open.SimpleCallback;
import com.ew.commonlogsdk.util.CollectionUtils;
import com.ew.commonlogsdk.util.DeviceInfo;
import com.ew.commonlogsdk.util.EventJsonBuilder;
import com.ew.commonlogsdk.util.HashUtils;
import com.ew.commonlogsdk.util.LogUtils;
import com.ew.commonlogsdk.util.PrefsHelper;
import com.ew.commonlogsdk.util.thread.ThreadExecutors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter implements ICommonLogSDK {

    private static final String TAG = LogUtils.makeTag("Core");
    /**
     * Maps each app key to its reporter and is created on the first getInstance call.
     */
    private static Map<String, EventReporter> instances;
    /**
     * Events from customEvent and loginEvent wait here in memory until saveRecords moves them into
     * the store in one insert.
     */
    private final ConcurrentLinkedQueue<EventRecord> pendingRecords = new ConcurrentLinkedQueue<>();
    /**
     * Runs clearOutdated and flushRecords so that the OAID and config callbacks do not run that
     * work themselves.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * When true, progress toasts are posted through appContext cast to Activity, so appContext
     * must then be an Activity or the cast throws.
     */
    private boolean debugMode = false;
    private Context appContext;
    /**
     * 是否正在初始化上报中
     */
    private boolean initializing;
    /**
     * 是否已完成初始化
     */
    private boolean initialized;
    /**
     * Holds the merged configuration. The key, secret and host come from the instance config, and
     * init fills in the rest. The same object feeds event JSON building, request signing and the
     * store.
     */
    private EEventConfig config = new EEventConfig();
    private ScheduledFuture<?> reportTimer;
    /**
     * Counts init attempts since the last success: startInitReport adds one per attempt, and a
     * successful config response resets it to 0.
     */
    private Integer failCount = 0;
    /**
     * Loaded from preferences by loadStoredState and defaults to 1 when no method was ever saved.
     */
    private Integer lastMethod = 1;
    /**
     * Stays null until onAppLaunch opens it, so any report, save or purge task before that would
     * fail on the store call.
     */
    private RecordStore store;
    /**
     * Holds the receiver registered by the latest init attempt, so a retry can unregister it
     * before registering its replacement.
     */
    private NetworkChangeBroadcastReceiver networkReceiver;

    /**
     * Only the app key, secret and host are copied here. Channels, ids, version and global
     * parameters stay unset until init.
     */
    private EventReporter(Context context, EEventInstanceConfig config) {
        this.appContext = context;
        this.config.setAppkey(config.getAppkey());
        this.config.setAppsec(config.getAppsec());
        this.config.setHost(config.getHost());
        this.initializing = false;
        this.initialized = false;
    }

    /**
     * Returns the reporter for the config's app key and creates it on first request. A later call
     * with the same key returns that first instance and ignores the new context and config, for
     * example a different host.
     */
    public static EventReporter getInstance(Context context, EEventInstanceConfig config) {
        String appkey = config.getAppkey();
        if (instances == null) {
            instances = new HashMap<>();
        }
        if (instances.get(appkey) == null) {
            synchronized (EEventSDK.class) {
                EventReporter instance = new EventReporter(context, config);
                instances.put(appkey, instance);
            }
        }
        return instances.get(appkey);
    }


    /**
     * Must run before init and any reporting. It sets up AppHelper, logging and the config manager
     * and opens the store that every later task uses.
     */
    @Override
    public void onAppLaunch() {
        Log.d(TAG, "onAppLaunch");
        AppHelper.init(appContext);
        LogUtils.init(appContext);
        ConfigManager.getInstance().init(appContext);
        // Event JSON building stays off until consent has been recorded once. init stores that
        // flag as true, so it is on from the next launch.
        EventJsonBuilder.enabled = PrefsHelper.get("isAgreePir", false);
        store = RecordStore.getInstance(appContext, config);
        store.open();
        List<EventRecord> eventRecords = new ArrayList<>();
        Map<String, Object> values = new HashMap<>();
        values.put("event_type", "startup");
        long time = System.currentTimeMillis();
        values.put("time", time);
        // The startup event goes straight into the store instead of pendingRecords, so the first
        // reportPending query picks it up with no other event needed.
        EventRecord startUp = new EventRecord(null, ReportType.TYPE_SYNC, 1, time, values, null);
        eventRecords.add(startUp);
        store.insertRecords(eventRecords);
    }


    /**
     * Returns at once while an attempt is running or after success, so repeated calls are ignored.
     * After a failed config request both flags are false again, so a later init starts a new
     * attempt.
     */
    @Override
    public void init(EEventInitConfig initConfig) {
        if (initializing || initialized) {
            return;
        }
        loadStoredState();
        config.setMainChannel(initConfig.getMainChannel());
        config.setSecondChannel(initConfig.getSecondChannel());
        config.setGlobalDataParam(initConfig.getGlobalDataParam());
        config.setExtendChannel(initConfig.getExtendChannel());
        config.setGlobalEnvinfoParam(initConfig.getEnvinfoParam());
        config.setVersion(initConfig.getVersion());
        // Optional ids are copied only when provided. If a setter throws, the field falls back to
        // an empty string instead of breaking init.
        if (initConfig.getDevicecode() != null) {
            try {
                config.setDevicecode(initConfig.getDevicecode());
            } catch (Exception e) {
                config.setDevicecode("");
            }
        }
        if (initConfig.getAppid() != null) {
            try {
                config.setAppid(initConfig.getAppid());
            } catch (Exception e) {
                config.setAppid("");
            }
        }
        if (initConfig.getBiz() != null) {
            try {
                config.setBiz(initConfig.getBiz());
            } catch (Exception e) {
                config.setBiz("");
            }
        }
        // Calling init counts as consent: this stores the flag that onAppLaunch reads on the next
        // start.
        PrefsHelper.put("isAgreePir", true);
        // The remaining init steps wait for the OAID request to finish. Only then are expired
        // records purged and the init requests sent.
        DeviceInfo.requestOaid(appContext, new DeviceInfo.IdCallback() {

            @Override
            public void finish() {
                // The purge runs on the executor while startInitReport continues on the callback
                // thread.
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        clearOutdated();
                    }
                });

                startInitReport();
            }
        });
    }

    /**
     * Marks an attempt in progress and turns on event JSON building. It then swaps in a fresh
     * connectivity receiver and sends the config request to the host and an update-check request
     * to the host plus /up.
     */
    private void startInitReport() {
        initializing = true;
        failCount++;
        EventJsonBuilder.enabled = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        NetworkChangeBroadcastReceiver receiver = new NetworkChangeBroadcastReceiver(new NetworkChangeBroadcastReceiver.NetworkListener() {
            @Override
            public void onLost() {

            }

            @Override
            public void onAvailable() {
                // Connectivity coming back uploads stored records only after initialization has
                // succeeded; during an attempt it does nothing.
                if (initialized) {
                    //网络可用检查是否需要上传数据
                    if (debugMode) {
                        ((Activity) appContext).runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(appContext, "网络可用，检查数据", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    reportPending();
                }
            }
        });
        // A retried init replaces the receiver of the attempt before, so network changes report once.
        if (networkReceiver != null) {
            AppHelper.getContext().unregisterReceiver(networkReceiver);
        }
        networkReceiver = receiver;
        AppHelper.getContext().registerReceiver(receiver, filter);
        ConfigRequest configRequest = new ConfigRequest();
        configRequest.addParam("init", "1");
        configRequest.setRequestExecutor(ThreadExecutors.getDefault());
        configRequest.setCallbackExecutor(ThreadExecutors.getDefault());
        // On success the server config is applied, the reporter is marked initialized, the fail
        // count is reset and the returned method is saved. flushRecords then runs on the executor.
        // On error only initializing is cleared, so the next init call retries.
        configRequest.setCallback(new Callback<SendConfig>() {
            @Override
            public void onSuccess(SendConfig data) {
                ConfigManager.getInstance().updateConfig(data);
                initialized = true;
                initializing = false;
                failCount = 0;
                PrefsHelper.put(StorageKeys.KEY_LAST_METHOD, data.getMethod());
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        flushRecords();
                    }
                });
            }

            @Override
            public void onError(ExError error) {
                initializing = false;
            }
        });
        configRequest.send(config.getHost());
        UpdateCheckRequest updateCheckRequest = new UpdateCheckRequest();
        // The version stays empty if the package lookup fails, and then neither the v nor the os
        // parameter is added.
        String sdkVersion = "";
        try {
            sdkVersion = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString("EEvent_SDK_VERSION");
            updateCheckRequest.addParam("v", sdkVersion);
            updateCheckRequest.addParam("os", "android");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        updateCheckRequest.setRequestExecutor(ThreadExecutors.getDefault());
        updateCheckRequest.setCallbackExecutor(ThreadExecutors.getDefault());
        final String sdk_version = sdkVersion;
        updateCheckRequest.setCallback(new Callback<SendConfig>() {

            @Override
            public void onSuccess(SendConfig data) {
                // A timeout field of 1 means the SDK is current. Any other value logs a warning
                // that shows the local version and, as the latest version, the response's upload
                // URL field.
                if (data.getTimeout() == 1) {
                    LogUtils.d(TAG, "eevent sdk is new");
                } else {
                    Log.w("eevent SDK", " \n" +
                            "|=============================================================================|\n" +
                            " |-----------------------------------------------------------------------------|\n" +
                            " |                              !!!!!!注意!!!!!!                                |\n" +
                            " |                              !!!!!!注意!!!!!!                                |\n" +
                            " |                              !!!!!!注意!!!!!!                                |\n" +
                            " |                              !!!!!!注意!!!!!!                                |\n" +
                            " |                              !!!!!!注意!!!!!!                                |\n" +
                            " |                              !!!!!!注意!!!!!!                                |\n" +
                            " |                              !!!!!!注意!!!!!!                                |\n" +
                            " |                             eevent sdk 需要更新                               |\n" +
                            "|                             eevent sdk 需要更新                               |\n" +
                            "|                             eevent sdk 需要更新                               |\n" +
                            "|                             eevent sdk 需要更新                               |\n" +
                            "|                             当前sdk版本： " + sdk_version +
                            "\n|                             最新sdk版本： " + data.getUploadUrl() +
                            "\n|                              !!!!!!注意!!!!!!                                |\n" +
                            " |                              !!!!!!注意!!!!!!                                |\n" +
                            " |                              !!!!!!注意!!!!!!                                |\n" +
                            " |                              !!!!!!注意!!!!!!                                |\n" +
                            " |                              !!!!!!注意!!!!!!                                |\n" +
                            " |                              !!!!!!注意!!!!!!                                |\n" +
                            " |------------------------------------------------------------------------------|\n" +
                            "|==============================================================================|\n");
                }
            }

            @Override
            public void onError(ExError error) {
                LogUtils.d(TAG, "获取更新失败" + error);
            }
        });
        updateCheckRequest.send(config.getHost() + "/up");
    }

    /**
     * Runs after a successful config response. It starts periodic reporting unless reporting is
     * blocked, in which case the in-memory events are dropped.
     */
    private void flushRecords() {
        if (isReportBlocked()) {
            pendingRecords.clear();
            return;
        }
        startReportTimer();
    }

    /**
     * Keeps startReportTimer to one schedule, even if a config response succeeds more than once.
     */
    boolean timerStarted = false;

    private void startReportTimer() {
        if (timerStarted) {
            return;
        }
        timerStarted = true;
        if (reportTimer == null || reportTimer.isDone()) {
            // The first run is immediate and later runs follow every 120 seconds, at 0 s, 120 s,
            // 240 s and so on. Exceptions are caught inside run because one escaping a fixed-rate
            // task would stop all later runs.
            reportTimer = Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (debugMode) {
                            ((Activity) appContext).runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(appContext, "执行2分钟上报", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        reportPending();
                    } catch (Exception ex) {
                    }
                }
            }, 0, CommonConstants.SdkConfig.REPORT_INTERVAL_SECONDS, TimeUnit.SECONDS);
        }
    }

    /**
     * Restores the last saved method, 1 if none, and reloads the config manager's saved state
     * before init applies the new settings.
     */
    private void loadStoredState() {
        this.lastMethod = PrefsHelper.getInt(StorageKeys.KEY_LAST_METHOD, 1);
        ConfigManager.getInstance().load(AppHelper.getContext());
    }

    /**
     * Builds an event with its action code, time and any extend map, and queues it. Once the
     * reporter is initialized the queue is saved to the store at once. Before that the event waits
     * in memory and reaches the store with the next event logged after initialization.
     */
    @Override
    public void customEvent(String eventCode, EEventExtend ext) {
        Map<String, Object> event = new HashMap<>();
        // ev_extend is added only when ext is given and its map is not empty.
        if (ext != null) {
            if (ext.getExtentMap().size() > 0) {
                event.put("ev_extend", ext.getExtentMap());
            }
        }
        event.put("event_type", "event");
        event.put("ev_action", eventCode);
        long time = System.currentTimeMillis();
        event.put("time", time);
        // Before initialization the event is always queued. After it, the event is queued only
        // while reporting is not blocked.
        if (!initialized || !isReportBlocked()) {
            pendingRecords.offer(new EventRecord(null, ReportType.TYPE_SYNC, 2, time, event, null));
            if (initialized) {//已经初始化了的就批量保存
                saveRecords();
            } else if (!initializing) {
                if (lastMethod == 1 || failCount > 5) {
                }
            }
        }
    }

    /**
     * Queues a login event in the same way as customEvent, carrying the uid, new-user flag and
     * register time.
     */
    @Override
    public void loginEvent(String uid, int isNew, long registerTime) {
        Map<String, Object> event = new HashMap<>();
        event.put("uid", uid);
        event.put("lg_is_new", isNew);
        event.put("lg_register_time", registerTime);
        event.put("event_type", "login");
        long time = System.currentTimeMillis();
        event.put("time", time);
        if (!initialized || !isReportBlocked()) {
            pendingRecords.offer(new EventRecord(null, ReportType.TYPE_SYNC, 2, time, event, null));
            if (initialized) {
                saveRecords();
            } else if (!initializing) {
                if (lastMethod == 1 || failCount > 5) {
                }
            }
        }
    }


    /**
     * Uploads stored records only after initialization; earlier calls send nothing.
     */
    @Override
    public void onResume() {
        if (initialized) {
            if (debugMode) {
                ((Activity) appContext).runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(appContext, "后台切换到应用，上报数据", Toast.LENGTH_LONG).show();
                    }
                });
            }
            reportPending();
        }
    }

    /**
     * Same gate as onResume: uploads happen only once initialized.
     */
    @Override
    public void onDestroy() {
        if (initialized) {
            if (debugMode) {
                ((Activity) appContext).runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(appContext, "退出应用，上报数据", Toast.LENGTH_LONG).show();
                    }
                });
            }
            reportPending();
        }
    }

    /**
     * Queries every unreported record on RptTaskManager's thread and hands the list to
     * reportRecords with retried set to false. enqueue waits for the task, so the calling thread
     * blocks until the query result has been passed on.
     */
    private synchronized void reportPending() {
        RptTask<List<EventRecord>> task = new RptTask<>("checkNotReportRecords", new Callable<List<EventRecord>>() {
            @Override
            public List<EventRecord> call() throws Exception {
                return store.queryNotReported(null);
            }
        }, new SimpleCallback<List<EventRecord>>() {
            @Override
            public void callback(List<EventRecord> data) {
                reportRecords(data, false);
            }
        });
        RptTaskManager.getInstance().enqueue(task);
    }

    /**
     * A null or empty list ends here. Otherwise all the records go out together in one TYPE_BATCH
     * request.
     */
    private void reportRecords(final List<EventRecord> records, final boolean retried) {
        try {
            if (CollectionUtils.isEmpty(records)) {
                if (debugMode) {
                    ((Activity) appContext).runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(appContext, "无数据上报", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                return;
            }
            sendRecords(ReportType.TYPE_BATCH, records, new Callback<SendConfig>() {
                @Override
                public void onSuccess(SendConfig data) {
                    // On success the server's interval updates the report config, and the sent
                    // records are deleted from the store.
                    ConfigManager.getInstance().getReportConfig().setInterval(data.getInterval());
                    markReported(records);
                    if (debugMode) {
                        ((Activity) appContext).runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(appContext, "上报" + records.size() + "条数据", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }

                @Override
                public void onError(ExError error) {
                    // Failures are handled only when retried is true. Unrecoverable errors delete
                    // the records, and any other error resets their report status so a later query
                    // returns them again.
                    if (retried) {
                        if (ErrorHelper.isUnrecoverable(error)) {
                            markReported(records);
                        } else {
                            List<Long> ids = extractIds(records);
                            resetReportStatus(ids);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            Log.d("eeventSDK", "report: " + ex);
        }
    }

    /**
     * For each record, builds JSON from its attributes and the config, stores it on the record and
     * makes sure it has a who field. The whole array is then posted as the body with c=1 and a
     * sign parameter.
     */
    private void sendRecords(int reportType, List<EventRecord> records, Callback<SendConfig> callback) {
        if (CollectionUtils.isEmpty(records)) {
            return;
        }
        JSONArray array = new JSONArray();
        for (EventRecord record : records) {
            JSONObject obj = EventJsonBuilder.buildEventJson(AppHelper.getContext(), config, record.getAttributesMap());
            record.setExtra(obj);
            // org.json's getString throws JSONException when who is missing or null, and that
            // exception is the cue to fill it with the app key.
            try {
                record.getExtra().getString("who");
            } catch (JSONException e) {
                try {
                    record.getExtra().put("who", config.getAppkey());
                } catch (JSONException ex) {
                    Log.d(TAG, "-----未找到who----");
                }
            }
            array.put(record.getExtra());
        }
        ReportRequest req = new ReportRequest(reportType);
        req.addParam("c", 1);
        // The sign is computed over the same array string that becomes the body, so the array must
        // not change between signing and setBody.
        req.addParam("sign", signPayload(array.toString()));
        req.setBody(array.toString());
        req.setCallbackExecutor(ThreadExecutors.getDefault());
        req.setCallback(callback);
        req.send(config.getHost());
    }

    /**
     * Hashes in two steps: first the payload, then that hash with the app secret appended, giving
     * hash(hash(body) + appsec).
     */
    private String signPayload(String jsonPayload) {
        String prefix = HashUtils.hash(jsonPayload);
        return HashUtils.hash(prefix + config.getAppsec());
    }

    /**
     * Hands the ids to the store on the task thread so their report status is reset.
     */
    private void resetReportStatus(final List<Long> ids) {
        RptTask<Integer> task = new RptTask<>("resetReportStatus", new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return store.resetReportStatus(ids);
            }
        }, new SimpleCallback<Integer>() {
            @Override
            public void callback(Integer data) {
            }
        });
        RptTaskManager.getInstance().enqueue(task);
    }

    /**
     * Keeps only non-null positive ids and deletes them. For example, records with ids 5, null and
     * 0 give the list [5].
     */
    private void markReported(List<EventRecord> records) {
        if (CollectionUtils.isEmpty(records)) {
            return;
        }
        List<Long> ids = new ArrayList<>();
        for (EventRecord record : records) {
            if (record != null && record.getRecordId() != null && record.getRecordId() > 0) {
                ids.add(record.getRecordId());
            }
        }
        deleteRecords(ids);
    }

    /**
     * Filters null and non-positive ids again, then deletes the rest for this app key on the task
     * thread. An empty list enqueues nothing.
     */
    private void deleteRecords(List<Long> ids) {
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }
        final List<Long> targets = new ArrayList<>();
        for (Long id : ids) {
            if (id != null && id > 0) {
                targets.add(id);
            }
        }
        RptTask<Integer> task = new RptTask<>("clearReportedRecords", new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return store.deleteRecords(config.getAppkey(), targets);
            }
        }, new SimpleCallback<Integer>() {
            @Override
            public void callback(Integer data) {
            }
        });
        RptTaskManager.getInstance().enqueue(task);
    }

    /**
     * Uses the same id filter as markReported and returns an empty list for null or empty input.
     */
    private static List<Long> extractIds(List<EventRecord> records) {
        List<Long> result = new ArrayList<>();
        if (CollectionUtils.isEmpty(records)) {
            return result;
        }
        for (EventRecord record : records) {
            if (record != null && record.getRecordId() != null && record.getRecordId() > 0) {
                result.add(record.getRecordId());
            }
        }
        return result;
    }

    private boolean isReportBlocked() {
        return false;
    }


    /**
     * The cutoff is now minus 14 days, which is 1,209,600,000 ms. With now at 1,300,000,000,000
     * the cutoff is 1,298,790,400,000, and that value is passed to deleteOutdated for this app
     * key.
     */
    private void clearOutdated() {
        final long cutoff = System.currentTimeMillis() - CommonConstants.SdkConfig.RECORD_EXPIRE_MILLIS;
        RptTask<Integer> task = new RptTask<>("clearOutdated",
                new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        return store.deleteOutdated(config.getAppkey(), cutoff);
                    }
                },
                new SimpleCallback<Integer>() {
                    @Override
                    public void callback(Integer data) {
                    }
                }
        );
        RptTaskManager.getInstance().enqueue(task);
    }

    /**
     * Drains the queue into a list before building the task, so the insert works on its own
     * snapshot and events offered meanwhile wait for the next call.
     */
    private void saveRecords() {
        try {
            if (!pendingRecords.isEmpty()) {
                // 将并发队列中的记录取出到列表
                final List<EventRecord> pending = new ArrayList<>();
                while (!pendingRecords.isEmpty()) {
                    EventRecord record = pendingRecords.poll();
                    // poll can return null when another thread empties the queue between isEmpty
                    // and poll, so null is skipped.
                    if (record != null) {
                        pending.add(record);
                    }
                }
                RptTask<List<Long>> task = new RptTask<>("saveRecords",
                        new Callable<List<Long>>() {
                            @Override
                            public List<Long> call() throws Exception {
                                return store.insertRecords(pending);
                            }
                        },
                        new SimpleCallback<List<Long>>() {
                            @Override
                            public void callback(List<Long> data) {

                            }
                        }
                );
                RptTaskManager.getInstance().enqueue(task);
            }
        } catch (Exception ex) {
            Log.d("eeventSDK", "save: " + ex.getMessage());
        }

    }
}
