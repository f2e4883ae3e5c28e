/*
 * Builds and runs one HTTP call. Callers fill params, headers and an optional body, set a callback
 * and executors, then call send. send freezes the query string into requestUrl and queues execute
 * on the request executor. execute opens the connection, writes any body, reads the reply and
 * passes the outcome through deliver. deliver checks the volatile canceled flag before handing off
 * and again on the callback thread. Params must be added before send because buildUrl reads them
 * then; headers, body and items are read later, on the request thread.
 */
package com.ew.commonlogsdk.core;

import com.ew.commonlogsdk.open.Callback;
import com.ew.commonlogsdk.open.ExError;
import com.ew.commonlogsdk.util.HashUtils;
import com.ew.commonlogsdk.util.thread.ThreadExecutors;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONArray;

/**
 * 请求基类: 参数和请求头按加入顺序保存. 有 body (或 items) 时发 POST, 否则发 GET.
 * HTTP 200 的响应文本交给 process, 其结果交给 callback.onSuccess; 其他状态码、异常或 process
 * 抛出的异常都交给 callback.onError. cancel 之后不再回调.
 */
public abstract class BaseRequest {

    /**
     * Insertion order is kept, so query parameters appear in the order they were put. Putting an
     * existing key again replaces its value but keeps its first position.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();
    private final Map<String, Object> headers = new LinkedHashMap<>();
    private Callback callback;
    private Executor requestExecutor;
    private Executor callbackExecutor;
    private String body;
    private List items;
    private String requestUrl;
    /**
     * Volatile because cancel is called on the caller's thread while the request and callback
     * threads read it.
     */
    private volatile boolean canceled;

    /**
     * 处理 HTTP 200 的响应文本, 返回值交给 callback.onSuccess
     */
    protected abstract Object process(String response) throws Exception;

    /**
     * 不为 null 时作为参数 action 发送
     */
    protected abstract String getAction();

    /**
     * 不为 null 时拼接在 url 之后
     */
    protected abstract String getPath();

    public void putHeader(String key, Object value, boolean encrypt) {
        // With encrypt, the value is first turned into text by String.valueOf and then
        // Base64-encoded. For example 42 becomes "42" and then "NDI=", and null becomes the
        // encoding of "null".
        headers.put(key, encrypt ? HashUtils.encode(String.valueOf(value)) : value);
    }

    public void putParam(String key, Object value, boolean encrypt) {
        params.put(key, encrypt ? HashUtils.encode(String.valueOf(value)) : value);
    }

    public void addParam(String key, Object value) {
        putParam(key, value, false);
    }

    public void addHeader(String key, Object value) {
        putHeader(key, value, false);
    }

    public void addHeaders(Map map) {
        putHeaders(map, false);
    }

    public void addParams(Map map) {
        putParams(map, false);
    }

    /**
     * A null map is ignored. Keys become text through String.valueOf, and each value goes through
     * putParam, so encrypt applies to every entry.
     */
    public void putParams(Map map, boolean encrypt) {
        if (map == null) {
            return;
        }
        for (Object key : map.keySet()) {
            putParam(String.valueOf(key), map.get(key), encrypt);
        }
    }

    public void putHeaders(Map map, boolean encrypt) {
        if (map == null) {
            return;
        }
        for (Object key : map.keySet()) {
            putHeader(String.valueOf(key), map.get(key), encrypt);
        }
    }

    public BaseRequest setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public BaseRequest setRequestExecutor(Executor executor) {
        this.requestExecutor = executor;
        return this;
    }

    public BaseRequest setCallbackExecutor(Executor executor) {
        this.callbackExecutor = executor;
        return this;
    }

    public void setBody(String data) {
        this.body = data;
    }

    public void setItems(List list) {
        this.items = list;
    }

    public void cancel() {
        canceled = true;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void send(String url) {
        // The URL is fixed on the calling thread before the work is queued, so getRequestUrl is
        // valid as soon as send returns. Without a request executor the shared default from
        // ThreadExecutors is used.
        requestUrl = buildUrl(url);
        Executor executor = requestExecutor != null ? requestExecutor : ThreadExecutors.getDefault();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }

    private String buildUrl(String url) {
        StringBuilder query = new StringBuilder();
        // Works on a copy so adding action leaves params unchanged. Action goes last, or replaces
        // an existing "action" param in that param's position.
        Map<String, Object> all = new LinkedHashMap<>(params);
        if (getAction() != null) {
            all.put("action", getAction());
        }
        try {
            for (Map.Entry<String, Object> entry : all.entrySet()) {
                // Both key and value are URL-encoded. For example params {a=1, b=x y} give
                // "a=1&b=x+y", because URLEncoder turns a space into "+".
                query.append(query.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(entry.getKey(), CommonConstants.SdkConfig.CHARSET_NAME)).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), CommonConstants.SdkConfig.CHARSET_NAME));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // Reached only if the runtime does not support the configured charset name.
            throw new IllegalStateException(e);
        }
        // A null path adds nothing, and the query follows a single "?".
        return url + (getPath() != null ? getPath() : "") + "?" + query;
    }

    private void execute() {
        // Stays -1 when a failure happens before a response code is read, so such errors are
        // reported with status -1.
        int status = -1;
        HttpURLConnection connection = null;
        ExError error = null;
        Object result = null;
        try {
            connection = (HttpURLConnection) new URL(requestUrl).openConnection();
            for (Map.Entry<String, Object> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), String.valueOf(entry.getValue()));
            }
            // body takes priority over items. items are sent as JSON array text, and with neither
            // set no output is written and the request stays a GET.
            String data = body != null ? body : (items != null ? new JSONArray(items).toString() : null);
            if (data != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Set after the caller's headers, so it replaces any Content-Type they supplied.
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(data.getBytes(CommonConstants.SdkConfig.CHARSET_NAME));
                out.close();
            }
            // Reading the code also sends a GET request. If it throws, the catch reports status
            // -1.
            status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                // process runs on the request thread inside the try, so a parse failure becomes an
                // error that carries status 200.
                result = process(readText(connection.getInputStream()));
            } else {
                // getErrorStream can return null, which readText turns into an empty message.
                error = new ExError(status, readText(connection.getErrorStream()));
            }
        } catch (Exception e) {
            error = new ExError(status, e.toString());
        } finally {
            if (connection != null) {
                // Disconnect runs on every path and before any callback, so a callback never finds
                // the connection still open.
                connection.disconnect();
            }
        }
        // Exactly one outcome is delivered. A null result from process still counts as success.
        if (error != null) {
            deliverError(error);
            return;
        }
        final Object response = result;
        deliver(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(response);
            }
        });
    }

    private void deliverError(final ExError error) {
        deliver(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
            }
        });
    }

    /**
     * 在回调线程执行; 未设置时就在请求线程执行
     */
    private void deliver(final Runnable runnable) {
        // This first check stops anything from being queued after cancel. The check inside guarded
        // catches a cancel that arrives while the task waits in callbackExecutor.
        if (canceled || callback == null) {
            return;
        }
        Runnable guarded = new Runnable() {
            @Override
            public void run() {
                if (!canceled) {
                    runnable.run();
                }
            }
        };
        if (callbackExecutor != null) {
            callbackExecutor.execute(guarded);
        } else {
            // Without a callback executor the callback runs on the same thread that ran execute.
            guarded.run();
        }
    }

    /**
     * Reads the whole stream in 4096-byte chunks and closes it. The bytes are decoded only at the
     * end, so a multibyte character split across two chunks stays intact.
     */
    private static String readText(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return buffer.toString(CommonConstants.SdkConfig.CHARSET_NAME);
    }
}
