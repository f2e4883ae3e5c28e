/*
 * ReportServer: a stand-in for the event-reporting SDK's reporting server, i.e. the `host` the SDK
 * is configured with. It hands out the SDK's send configuration, answers update checks and accepts
 * signed event reports, appending each accepted event as one JSON line to an events file.
 *
 * Run it alone (JDK only, nothing else on the class path):
 *   java stubs/server/ReportServer.java --port 8765 --app demo_key=demo_secret [--app k2=s2 ...]
 *        [--latest 1.1.2] [--events events.jsonl]
 * The tests also start it in-process (this file lives in a test source root), via
 * ReportServer.start(port, apps, latestVersion, eventsFile).
 *
 * Protocol (query parameters are URL-encoded UTF-8, all answers are UTF-8 JSON):
 *   GET  /?init=1                   -> 200 SendConfig
 *   GET  /up?v=<version>&os=android -> 200 {"timeout":1} if v is the latest, else
 *                                      200 {"timeout":0,"uploadUrl":"<latest>"}
 *   POST /?type=3&c=1&sign=<sign>   body: JSON array of events, sign = md5(md5(body) + appsec)
 *                                   -> 200 SendConfig, 400 bad body, 403 bad sign / unknown appkey
 *   anything else                   -> 404 (405 for another method on a known path)
 * Written for Java 8 so it compiles with `javac -source 8 -target 8`.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReportServer {
    // The SendConfig handed out (uploadUrl is the server's own base URL).
    static final int TIMEOUT = 1, INTERVAL = 120, METHOD = 1, DURATION = 30, RETRY_TIMES = 3;
    static final String DEFAULT_LATEST = "1.1.2";

    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, String> apps;
    private final String latestVersion;
    private final File eventsFile;
    private final Object fileLock = new Object();
    private final java.util.concurrent.atomic.AtomicInteger refused = new java.util.concurrent.atomic.AtomicInteger();

    private ReportServer(int port, Map<String, String> apps, String latestVersion, File eventsFile) throws IOException {
        this.apps = new HashMap<String, String>(apps);
        this.latestVersion = latestVersion;
        this.eventsFile = eventsFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port); apps maps appkey to appsec. */
    public static ReportServer start(int port, Map<String, String> apps, String latestVersion, File eventsFile) throws IOException {
        ReportServer rs = new ReportServer(port, apps, latestVersion, eventsFile);
        rs.server.start();
        return rs;
    }

    public int getPort() { return server.getAddress().getPort(); }

    public String getUrl() { return "http://127.0.0.1:" + getPort(); }

    /** How many reports were refused so far. */
    public int getRefusedCount() { return refused.get(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = 8765;
        Map<String, String> apps = new LinkedHashMap<String, String>();
        String latest = DEFAULT_LATEST;
        String events = "events.jsonl";
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            String v = i + 1 < args.length ? args[++i] : null;
            if (v == null) usage("missing value for " + a);
            if (a.equals("--port")) port = Integer.parseInt(v);
            else if (a.equals("--latest")) latest = v;
            else if (a.equals("--events")) events = v;
            else if (a.equals("--app") && v.indexOf('=') > 0) apps.put(v.substring(0, v.indexOf('=')), v.substring(v.indexOf('=') + 1));
            else usage("bad argument " + a + " " + v);
        }
        if (apps.isEmpty()) usage("at least one --app appkey=appsec is needed");
        ReportServer rs = start(port, apps, latest, new File(events));
        System.out.println("ReportServer listening on " + rs.getUrl());
        System.out.flush();
        // The HTTP server's threads keep the JVM running until the process is killed.
    }

    private static void usage(String problem) {
        System.err.println(problem);
        System.err.println("usage: java stubs/server/ReportServer.java --port 8765 --app appkey=appsec [--app k2=s2 ...]"
                + " [--latest " + DEFAULT_LATEST + "] [--events events.jsonl]");
        System.exit(2);
    }

    // ---- HTTP handling ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            if (path == null || path.isEmpty() || path.equals("/")) {
                if (method.equals("GET") && "1".equals(q.get("init"))) send(ex, 200, sendConfig());
                else if (method.equals("POST")) report(ex, q);
                else if (method.equals("GET")) send(ex, 404, error("not found"));
                else send(ex, 405, error("method not allowed"));
            } else if (path.equals("/up")) {
                if (!method.equals("GET")) send(ex, 405, error("method not allowed"));
                else if (latestVersion.equals(q.get("v"))) send(ex, 200, obj("timeout", 1));
                else send(ex, 200, obj("timeout", 0, "uploadUrl", latestVersion));
            } else {
                send(ex, 404, error("not found"));
            }
        } catch (Exception e) {
            send(ex, 500, error(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    /** POST /?type=3&c=1&sign=...: checks the body and its sign, then stores and prints each event. */
    private void report(HttpExchange ex, Map<String, String> q) throws Exception {
        byte[] raw = readAll(ex.getRequestBody());
        String body = new String(raw, StandardCharsets.UTF_8);
        Object parsed;
        try {
            parsed = Json.parse(body);
        } catch (IllegalArgumentException e) {
            refuse(ex, 400, "body is not JSON: " + e.getMessage());
            return;
        }
        if (!(parsed instanceof List) || ((List<?>) parsed).isEmpty()) {
            refuse(ex, 400, "body must be a non-empty JSON array");
            return;
        }
        List<?> events = (List<?>) parsed;
        for (Object e : events) {
            if (!(e instanceof Map) || !(((Map<?, ?>) e).get("who") instanceof String)) {
                refuse(ex, 400, "each event must be an object with a string \"who\"");
                return;
            }
        }
        String who = (String) ((Map<?, ?>) events.get(0)).get("who");
        for (Object e : events) {
            if (!who.equals(((Map<?, ?>) e).get("who"))) {
                refuse(ex, 403, "events name different appkeys");
                return;
            }
        }
        if (!apps.containsKey(who)) {
            refuse(ex, 403, "unknown appkey");
            return;
        }
        String expected = md5hex(md5hex(body) + apps.get(who));
        if (!expected.equalsIgnoreCase(String.valueOf(q.get("sign")))) {
            refuse(ex, 403, "bad sign");
            return;
        }
        synchronized (fileLock) {
            File parent = eventsFile.getAbsoluteFile().getParentFile();
            if (parent != null) parent.mkdirs();
            try (Writer w = new OutputStreamWriter(new FileOutputStream(eventsFile, true), StandardCharsets.UTF_8)) {
                for (Object e : events) w.write(Json.write(e) + "\n");
            }
            for (Object e : events) System.out.println(describe((Map<?, ?>) e));
            System.out.flush();
        }
        send(ex, 200, sendConfig());
    }

    /** "event who=.. what=.. action=.." (or uid=.. when the data has no action). */
    private static String describe(Map<?, ?> e) {
        Object ctx = e.get("context");
        Object data = ctx instanceof Map ? ((Map<?, ?>) ctx).get("data") : null;
        Map<?, ?> d = data instanceof Map ? (Map<?, ?>) data : new HashMap<String, Object>();
        Object action = d.get("action");
        String tail = action != null && !String.valueOf(action).isEmpty() ? "action=" + action : "uid=" + str(d.get("uid"));
        return "event who=" + e.get("who") + " what=" + str(e.get("what")) + " " + tail;
    }

    private static String str(Object o) { return o == null ? "" : String.valueOf(o); }

    private void refuse(HttpExchange ex, int code, String why) throws IOException {
        refused.incrementAndGet();
        System.out.println("refused report: " + why);
        System.out.flush();
        send(ex, code, error(why));
    }

    private Map<String, Object> sendConfig() {
        return obj("uploadUrl", getUrl(), "timeout", TIMEOUT, "interval", INTERVAL,
                "method", METHOD, "duration", DURATION, "retryTimes", RETRY_TIMES);
    }

    private static Map<String, Object> error(String message) { return obj("error", message); }

    /** An ordered JSON object from alternating keys and values. */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static void send(HttpExchange ex, int code, Object json) throws IOException {
        byte[] out = Json.write(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.flush();
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        return buf.toByteArray();
    }

    /** Lower-case hex MD5 of the UTF-8 bytes of s. */
    static String md5hex(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    // ---- minimal JSON: parse to Map/List/String/Long/Double/Boolean/null, write back compactly ----

    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        /** Parses one JSON value; throws IllegalArgumentException on malformed input. */
        static Object parse(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.ws();
            if (p.i != p.s.length()) throw p.fail("trailing characters");
            return v;
        }

        private IllegalArgumentException fail(String what) {
            return new IllegalArgumentException(what + " at offset " + i);
        }

        private void ws() {
            while (i < s.length() && " \t\r\n".indexOf(s.charAt(i)) >= 0) i++;
        }

        private char peek() {
            if (i >= s.length()) throw fail("unexpected end");
            return s.charAt(i);
        }

        private void expect(char c) {
            if (peek() != c) throw fail("expected '" + c + "'");
            i++;
        }

        /** Skips white space, then consumes c if it comes next. */
        private boolean eat(char c) {
            ws();
            if (i < s.length() && s.charAt(i) == c) { i++; return true; }
            return false;
        }

        private Object value() {
            ws();
            char c = peek();
            if (c == '{') return object();
            if (c == '[') return array();
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            if (c == '-' || (c >= '0' && c <= '9')) return number();
            throw fail("unexpected character '" + c + "'");
        }

        private Map<String, Object> object() {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            expect('{');
            if (eat('}')) return m;
            do {
                ws();
                String k = string();
                if (!eat(':')) throw fail("expected ':'");
                m.put(k, value());
            } while (eat(','));
            expect('}');
            return m;
        }

        private List<Object> array() {
            List<Object> l = new ArrayList<Object>();
            expect('[');
            if (eat(']')) return l;
            do {
                l.add(value());
            } while (eat(','));
            expect(']');
            return l;
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = peek();
                i++;
                if (c == '"') return sb.toString();
                if (c < 0x20) throw fail("control character in string");
                if (c != '\\') { sb.append(c); continue; }
                char e = peek();
                i++;
                int simple = "\"\\/bfnrt".indexOf(e);
                if (simple >= 0) {
                    sb.append("\"\\/\b\f\n\r\t".charAt(simple));
                } else if (e == 'u') {
                    try {
                        sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                    } catch (RuntimeException ex) { // too short or not hex
                        throw fail("bad \\u escape");
                    }
                    i += 4;
                } else {
                    throw fail("bad escape");
                }
            }
        }

        private Number number() {
            int start = i;
            if (s.charAt(i) == '-') i++;
            boolean integral = true;
            while (i < s.length() && "0123456789+-.eE".indexOf(s.charAt(i)) >= 0) {
                if ("+-.eE".indexOf(s.charAt(i)) >= 0) integral = false;
                i++;
            }
            String t = s.substring(start, i);
            try {
                if (integral) {
                    try { return Long.parseLong(t); } catch (NumberFormatException tooBig) { /* use a double */ }
                }
                return Double.parseDouble(t);
            } catch (NumberFormatException ex) {
                throw fail("bad number '" + t + "'");
            }
        }

        /** Compact JSON text of a Map/List/String/Number/Boolean/null tree. */
        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            write(v, sb);
            return sb.toString();
        }

        private static void write(Object v, StringBuilder sb) {
            if (v == null || v instanceof Boolean || v instanceof Number) {
                sb.append(v);
            } else if (v instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    quote(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                }
                sb.append('}');
            } else if (v instanceof List) {
                sb.append('[');
                for (int k = 0; k < ((List<?>) v).size(); k++) {
                    if (k > 0) sb.append(',');
                    write(((List<?>) v).get(k), sb);
                }
                sb.append(']');
            } else {
                quote(String.valueOf(v), sb);
            }
        }

        private static void quote(String str, StringBuilder sb) {
            sb.append('"');
            for (int k = 0; k < str.length(); k++) {
                char c = str.charAt(k);
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c == '\n') sb.append("\\n");
                else if (c == '\r') sb.append("\\r");
                else if (c == '\t') sb.append("\\t");
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }
}
