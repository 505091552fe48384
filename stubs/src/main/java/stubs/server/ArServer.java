/*
 * Stand-in for the app's backend, storage and CDN (not part of the app). A small working server on
 * the JDK's com.sun.net.httpserver: the app's requests to the *.example hosts are sent here with the
 * same path and query, so it routes by path only. State is real and kept in memory (ServerState);
 * material catalogues, version, statements and pages come from the data folder (server-data/).
 *
 * Envelope: {"status":int,"msg":str,"data":...}, status 0 = success. Session: a successful login
 * answers a response header "token"; requests carry it back in a request header "token".
 * Tests: start(0), baseUrl(), lastCode(phone) for the SMS code, stop().
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ArServer {

    /** Folder of the data files; default: stubs/server-data found from the working directory up. */
    public static final String DATA_DIR_PROPERTY = "arserver.data";

    static final int OK = 0;
    static final int BAD_PARAM = 1001;
    static final int BAD_CODE = 1002;
    static final int ONE_TAP_FAILED = 1101;
    static final int NOT_LOGGED_IN = 401;
    static final int NOT_FOUND = 404;
    static final int UNKNOWN_APP = 3001;
    static final int WORK_NOT_FOUND = 4004;
    static final int WORK_NOT_PASSED = 4003;
    static final int SERVER_ERROR = 500;

    static final String BUCKET = "arframe-works";
    static final String CLIENT_FOLDER = "works";
    static final String HEAD_FOLDER = "head";
    static final long STS_TTL_MS = 60 * 60 * 1000L;

    private final HttpServer http;
    private final ExecutorService pool;
    private final String baseUrl;
    private final int port;
    private final File dataDir;
    private final ServerState state = new ServerState();
    private final Catalog catalog;
    private final List<String> statements;
    private final Gson gson = new GsonBuilder().serializeNulls().create();

    private volatile String bundleId;
    private volatile int latestVersionCode;
    private volatile String latestVersionName;
    private volatile int updateLevel;
    private volatile int minVersionCode;
    private volatile String updateDesc;

    private ArServer(int port) throws IOException {
        this.dataDir = findDataDir();
        this.catalog = new Catalog(dataDir);
        this.statements = readStatements(new File(dataDir, "statements.txt"));
        loadVersion(new File(dataDir, "version.json"));

        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        this.port = http.getAddress().getPort();
        this.baseUrl = "http://127.0.0.1:" + this.port;
        AtomicInteger n = new AtomicInteger();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ar-server-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = a free port). */
    public static ArServer start(int port) {
        try {
            return new ArServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("ArServer could not start on port " + port + ": " + e, e);
        }
    }

    /** "http://127.0.0.1:PORT" */
    public String baseUrl() {
        return baseUrl;
    }

    public int port() {
        return port;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ArServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("ArServer listening on " + server.baseUrl() + " (data: " + server.dataDir + ")");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ hooks for tests

    /** The last SMS code sent to this phone (the SMS stand-in also prints it), or null. */
    public String lastCode(String phone) {
        return state.lastCode(phone);
    }

    /** When set, /user/home/init answers true (the app shows the privacy prompt again). */
    public void setPrivacyReprompt(boolean reprompt) {
        state.privacyReprompt = reprompt;
    }

    /** Replaces the latest version the version check compares against. */
    public void setLatestVersion(int versionCode, String versionName, int level, String desc) {
        latestVersionCode = versionCode;
        latestVersionName = versionName;
        updateLevel = level;
        updateDesc = desc;
        registerApk();
    }

    /** Lets /login/stu/akey accept this one-tap token (once) as the given phone. */
    public void addOneTapToken(String aKeyToken, String phone) {
        state.addOneTapToken(aKeyToken, phone);
    }

    /** Logs a phone in without SMS (creating the user if new) and returns its session token. */
    public String login(String phone) {
        ServerState.User u = state.userForMobile(phone, System.currentTimeMillis(), new boolean[1]);
        return state.newSession(u);
    }

    /** Sets the moderation result of a stored work ("pass" or anything else). */
    public void setWorkCheckResult(int worksId, String result) {
        ServerState.Work w = state.workById(worksId);
        if (w == null) {
            throw new IllegalArgumentException("no work " + worksId);
        }
        synchronized (state) {
            w.checkResult = result;
        }
    }

    /** Ids of the stored works of this phone's user, oldest first. */
    public List<Integer> workIds(String phone) {
        List<Integer> ids = new ArrayList<>();
        ServerState.User u = state.userForMobileIfAny(phone);
        if (u == null) {
            return ids;
        }
        for (ServerState.Work w : state.allWorks()) {
            if (w.userId == u.id) {
                ids.add(w.id);
            }
        }
        return ids;
    }

    /** The save request of a stored work, as the app sent it (JSON), or null. */
    public String workDetail(int worksId) {
        ServerState.Work w = state.workById(worksId);
        return w == null ? null : w.detail;
    }

    /** Texts of the general opinions (feedback) received, oldest first. */
    public List<String> opinions() {
        List<String> out = new ArrayList<>();
        for (ServerState.Opinion o : state.opinions()) {
            if (o.worksId == null) {
                out.add(o.text);
            }
        }
        return out;
    }

    /** Texts of the opinions (appeals) received about one work, oldest first. */
    public List<String> workOpinions(String worksId) {
        List<String> out = new ArrayList<>();
        for (ServerState.Opinion o : state.opinions()) {
            if (o.worksId != null && o.worksId.equals(worksId)) {
                out.add(o.text);
            }
        }
        return out;
    }

    /** Bytes of an uploaded OSS object, or null. */
    public byte[] object(String key) {
        ServerState.StoredObject o = state.object(key);
        return o == null ? null : o.bytes.clone();
    }

    /** The URL under which an uploaded object is served (cdnurl + key). */
    public String objectUrl(String key) {
        return cdnUrl() + key;
    }

    // ------------------------------------------------------------------ request plumbing

    static final class Req {
        final HttpExchange ex;
        final String method;
        final String path;
        final Map<String, String> query;
        final Map<String, String> form;
        final JsonObject json;
        final byte[] body;

        Req(HttpExchange ex, byte[] body) {
            this.ex = ex;
            this.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            this.path = decodePath(rawPath(ex.getRequestURI()));
            this.query = parseForm(ex.getRequestURI().getRawQuery());
            this.body = body;
            String text = new String(body, StandardCharsets.UTF_8).trim();
            JsonObject j = null;
            Map<String, String> f = new HashMap<>();
            if (text.startsWith("{")) {
                try {
                    j = JsonParser.parseString(text).getAsJsonObject();
                } catch (RuntimeException ignored) {
                    // not JSON after all
                }
            } else if (!text.isEmpty() && !"PUT".equals(method)) {
                f = parseForm(text);
            }
            this.json = j;
            this.form = f;
        }

        /** A parameter from the JSON body, the query or the form, in that order; null if absent. */
        String p(String name) {
            if (json != null && json.has(name) && !json.get(name).isJsonNull()) {
                JsonElement e = json.get(name);
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            if (query.containsKey(name)) {
                return query.get(name);
            }
            return form.get(name);
        }

        int intP(String name, int def) {
            String v = p(name);
            if (v == null || v.trim().isEmpty()) {
                return def;
            }
            try {
                return (int) Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }
    }

    /** Thrown by handlers to answer an error envelope. */
    static final class ApiError extends RuntimeException {
        final int status;
        final JsonElement data;

        ApiError(int status, String msg) {
            this(status, msg, JsonNull.INSTANCE);
        }

        ApiError(int status, String msg, JsonElement data) {
            super(msg);
            this.status = status;
            this.data = data;
        }
    }

    private void handle(HttpExchange ex) {
        try {
            byte[] body = readAll(ex.getRequestBody());
            Req req = new Req(ex, body);
            try {
                route(req);
            } catch (ApiError e) {
                envelope(ex, e.status, e.getMessage(), e.data);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                envelope(ex, SERVER_ERROR, "server error: " + t, JsonNull.INSTANCE);
            } catch (IOException | RuntimeException ignored) {
                // headers may be sent already
            }
        } finally {
            ex.close();
        }
    }

    private void route(Req r) throws IOException {
        String path = r.path;
        switch (path) {
            case "/aruserworld/system/init":
                ok(r, systemInit());
                return;
            case "/user/home/init":
                ok(r, new JsonPrimitive(state.privacyReprompt));
                return;
            case "/aruserworld/version/checkVersion":
                ok(r, checkVersion(r));
                return;
            case "/loginOrReg/sendVerifyCode/phone":
                ok(r, sendVerifyCode(r));
                return;
            case "/login/stu/phone":
                ok(r, loginWithPhone(r));
                return;
            case "/login/stu/akey":
                ok(r, loginWithOneTap(r));
                return;
            case "/aruserworld/user/queryUserInfoById":
                ok(r, userInfo(requireUser(r)));
                return;
            case "/aruserworld/user/editUserInfo":
                ok(r, editUserInfo(r));
                return;
            case "/aruserworld/user/opinion/submitOpinion":
                ok(r, submitOpinion(r, false));
                return;
            case "/aruserworld/works/opinion/submitOpinion":
                ok(r, submitOpinion(r, true));
                return;
            case "/aruserworld/userworks/save/work":
                ok(r, saveWork(r));
                return;
            case "/aruserworld/userworks/query/userWorksList":
                ok(r, worksList(r));
                return;
            case "/aruserworld/userworks/query/checkWorkState":
                ok(r, checkWorkState(r));
                return;
            case "/aruserworld/userworks/delete/detail":
                ok(r, deleteWork(r));
                return;
            case "/aruserworld/userworks/queryWorksCheckResult":
                ok(r, checkResult(r));
                return;
            case "/aruserworld/literaryStatementController/getOneStatement":
                ok(r, new JsonPrimitive(statements.get(state.nextStatementIndex(statements.size()))));
                return;
            case "/tool/genShortUrl":
                ok(r, genShortUrl(r));
                return;
            case "/aruserworld/oss/query/sts":
                ok(r, sts(r));
                return;
            case "/argument":
            case "/privacy":
            case "/info":
                page(r, path.substring(1), null);
                return;
            case "/share":
                page(r, "share", r.query);
                return;
            default:
                break;
        }
        if (path.startsWith("/aruserworld/source/") && path.endsWith("/query/list")) {
            String category = path.substring("/aruserworld/source/".length(), path.length() - "/query/list".length());
            JsonArray list = catalog.list(category, baseUrl);
            if (list == null) {
                throw new ApiError(NOT_FOUND, "no such source type: " + category);
            }
            ok(r, list);
            return;
        }
        boolean read = "GET".equals(r.method) || "HEAD".equals(r.method);
        if (read && path.startsWith("/res/")) {
            byte[] bytes = catalog.resource(path);
            if (bytes == null) {
                plain(r.ex, 404, "no such file: " + path);
                return;
            }
            sendBytes(r, bytes, contentTypeOf(path), "\"" + md5Hex(bytes) + "\"");
            return;
        }
        if (read && path.startsWith("/cdn/")) {
            ServerState.StoredObject o = state.object(path.substring("/cdn/".length()));
            if (o == null) {
                plain(r.ex, 404, "no such object");
                return;
            }
            String process = r.query.get("x-oss-process");
            // Only a resize is applied. Any other x-oss-process value, or a resize for which
            // PlaceholderArt gives null, returns the stored bytes unchanged, whereas OSS performs
            // the other image operations it supports.
            if (process != null && process.startsWith("image/resize,")) {
                byte[] scaled = PlaceholderArt.resize(o.bytes, process.substring("image/resize,".length()));
                if (scaled != null) {
                    sendBytes(r, scaled, o.contentType, "\"" + md5Hex(scaled).toUpperCase(Locale.ROOT) + "\"");
                    return;
                }
            }
            sendBytes(r, o.bytes, o.contentType, o.etag);
            return;
        }
        if (read && path.startsWith("/s/")) {
            String origin = state.origin(path.substring(3));
            if (origin == null) {
                plain(r.ex, 404, "unknown short link");
                return;
            }
            r.ex.getResponseHeaders().set("Location", origin);
            r.ex.sendResponseHeaders(302, -1);
            return;
        }
        if ("PUT".equals(r.method)) {
            putObject(r);
            return;
        }
        throw new ApiError(NOT_FOUND, "no such api: " + path);
    }

    // ------------------------------------------------------------------ system, version, pages

    private String cdnUrl() {
        return baseUrl + "/cdn/";
    }

    private JsonObject systemInit() {
        JsonObject o = new JsonObject();
        o.addProperty("cdnurl", cdnUrl());
        o.addProperty("privacyAgreementUrl", baseUrl + "/privacy");
        o.addProperty("userServiceUrl", baseUrl + "/argument");
        o.addProperty("qrImgShareUrl", baseUrl + "/share");
        // the app builds the QR text as shortUrlPrefix + "/" + key
        o.addProperty("shortUrlPrefix", baseUrl + "/s");
        return o;
    }

    private void loadVersion(File f) throws IOException {
        JsonObject v = f.isFile()
                ? JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject()
                : new JsonObject();
        bundleId = v.has("bundleId") ? v.get("bundleId").getAsString() : "com.welravel.arframe.android";
        latestVersionCode = v.has("versionCode") ? v.get("versionCode").getAsInt() : 1;
        latestVersionName = v.has("versionName") ? v.get("versionName").getAsString() : "1.0.0";
        updateLevel = v.has("updateLevel") ? v.get("updateLevel").getAsInt() : 0;
        minVersionCode = v.has("minVersionCode") ? v.get("minVersionCode").getAsInt() : 0;
        updateDesc = v.has("updateDesc") ? v.get("updateDesc").getAsString() : "";
        registerApk();
    }

    private String apkPath() {
        return "/res/app/arframe-" + latestVersionCode + ".apk";
    }

    private void registerApk() {
        String name = latestVersionName;
        int code = latestVersionCode;
        catalog.addResource(apkPath(), () -> PlaceholderArt.apk(name, code));
    }

    private JsonObject checkVersion(Req r) {
        String bundle = r.p("bundleId");
        String current = r.p("currVersionCode");
        if (bundle == null || bundle.isEmpty() || current == null) {
            throw new ApiError(BAD_PARAM, "缺少参数 bundleId / currVersionCode");
        }
        if (!bundle.equals(bundleId)) {
            throw new ApiError(UNKNOWN_APP, "未知的应用: " + bundle);
        }
        int curr = r.intP("currVersionCode", -1);
        boolean need = curr < latestVersionCode;
        int level = need ? (curr < minVersionCode ? 1 : updateLevel) : 0;
        byte[] apk = catalog.resource(apkPath());
        JsonObject o = new JsonObject();
        o.addProperty("updateUrl", need ? baseUrl + apkPath() : "");
        o.addProperty("lastVersionCode", latestVersionCode);
        o.addProperty("lastVersionDesc", latestVersionName);
        o.addProperty("needUpgrade", need ? 1 : 0);
        o.addProperty("updateLevel", level);
        o.addProperty("bundleSize", apk.length >= 1024 * 1024
                ? String.format(Locale.ROOT, "%.2fMB", apk.length / (1024.0 * 1024.0))
                : String.format(Locale.ROOT, "%.2fKB", apk.length / 1024.0));
        o.addProperty("updateDesc", need ? updateDesc : "");
        o.addProperty("pushType", 0);
        return o;
    }

    private void page(Req r, String name, Map<String, String> vars) throws IOException {
        File f = new File(new File(dataDir, "pages"), name + ".html");
        if (!f.isFile()) {
            plain(r.ex, 404, "no such page");
            return;
        }
        String html = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        if (vars != null) {
            String uid = vars.getOrDefault("userId", "");
            try {
                uid = new String(Base64.getDecoder().decode(uid), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException ignored) {
                // shown as sent
            }
            html = html.replace("{{userId}}", escapeHtml(uid))
                    .replace("{{channel}}", escapeHtml(vars.getOrDefault("channeId", "")));
        }
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        sendBytes(r, bytes, "text/html; charset=utf-8", null);
    }

    // ------------------------------------------------------------------ login and users

    private ServerState.User requireUser(Req r) {
        ServerState.User u = state.userOfToken(r.header("token"));
        if (u == null) {
            throw new ApiError(NOT_LOGGED_IN, "登录已失效，请重新登录");
        }
        return u;
    }

    private static boolean validPhone(String phone, int areaCode) {
        if (phone == null) {
            return false;
        }
        return areaCode == 86 ? phone.matches("1\\d{10}") : phone.matches("\\d{5,15}");
    }

    private JsonElement sendVerifyCode(Req r) {
        String phone = r.p("phone");
        int area = r.intP("areaCode", 86);
        if (!validPhone(phone, area)) {
            throw new ApiError(BAD_PARAM, "手机号格式不正确");
        }
        String code = state.issueCode(phone, System.currentTimeMillis());
        // the SMS stand-in
        System.out.println("[SMS] +" + area + " " + phone + ": 验证码 " + code + "，5分钟内有效");
        return new JsonPrimitive("验证码已发送");
    }

    private JsonObject loginAs(Req r, String phone) {
        boolean[] created = new boolean[1];
        ServerState.User u = state.userForMobile(phone, System.currentTimeMillis(), created);
        String token = state.newSession(u);
        r.ex.getResponseHeaders().set("token", token);
        JsonObject o = new JsonObject();
        o.addProperty("newRegister", created[0] ? "1" : "0");
        o.addProperty("globalUserId", String.valueOf(u.id));
        o.addProperty("message", created[0] ? "注册成功" : "登录成功");
        return o;
    }

    private JsonObject loginWithPhone(Req r) {
        String phone = r.p("userPhone");
        String code = r.p("phoneCheckCode");
        if (phone == null || phone.isEmpty() || code == null || code.isEmpty()) {
            throw new ApiError(BAD_PARAM, "请输入手机号和验证码");
        }
        if (!state.consumeCode(phone, code.trim(), System.currentTimeMillis())) {
            throw new ApiError(BAD_CODE, "验证码错误或已过期");
        }
        return loginAs(r, phone);
    }

    private JsonObject loginWithOneTap(Req r) {
        String phone = state.takeOneTapPhone(r.p("aKeyToken"));
        if (phone == null) {
            JsonObject bean = new JsonObject();
            bean.addProperty("message", "未获取到运营商认证结果");
            throw new ApiError(ONE_TAP_FAILED, "一键登录失败，请使用验证码登录", bean);
        }
        return loginAs(r, phone);
    }

    private JsonObject userInfo(ServerState.User u) {
        JsonObject o = new JsonObject();
        synchronized (state) {
            o.addProperty("userId", String.valueOf(u.id));
            o.addProperty("mobile", u.mobile);
            o.addProperty("headUrl", u.headUrl);
            o.addProperty("nickName", u.nickName);
        }
        return o;
    }

    private JsonElement editUserInfo(Req r) {
        ServerState.User u = requireUser(r);
        String nick = r.p("nickName");
        String head = r.p("headUrl");
        if (nick != null) {
            nick = nick.trim();
            if (nick.isEmpty() || nick.length() > 20) {
                throw new ApiError(BAD_PARAM, "昵称需为1到20个字符");
            }
        }
        state.editUser(u, nick, head);
        return new JsonPrimitive("修改成功");
    }

    // ------------------------------------------------------------------ opinions

    private JsonElement submitOpinion(Req r, boolean aboutWork) {
        String text = r.p("opinion");
        if (text == null || text.trim().isEmpty()) {
            throw new ApiError(BAD_PARAM, "反馈内容不能为空");
        }
        if (text.length() > 500) {
            throw new ApiError(BAD_PARAM, "反馈内容不能超过500字");
        }
        ServerState.User u = state.userOfToken(r.header("token"));
        String worksId = null;
        if (aboutWork) {
            worksId = r.p("worksId");
            if (worksId == null) {
                worksId = "";
            }
        }
        state.addOpinion(u == null ? null : u.id, worksId, text, System.currentTimeMillis());
        return new JsonPrimitive("提交成功");
    }

    // ------------------------------------------------------------------ works

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
        f.setTimeZone(TimeZone.getDefault());
        f.setLenient(false);
        return f;
    }

    static String formatCtime(long ms) {
        return format("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(ms));
    }

    /**
     * Paging cursor: works strictly older than it are listed. A cursor with milliseconds (as this
     * server's ctime values have) is exact; one in whole seconds (the app's first page sends the
     * current time so) covers that whole second.
     */
    static long parseCursor(String ctime) {
        if (ctime == null || ctime.trim().isEmpty()) {
            return Long.MAX_VALUE;
        }
        String c = ctime.trim();
        try {
            if (c.length() > 19) {
                return format("yyyy-MM-dd HH:mm:ss.SSS").parse(c).getTime();
            }
            return format("yyyy-MM-dd HH:mm:ss").parse(c).getTime() + 1000;
        } catch (ParseException e) {
            throw new ApiError(BAD_PARAM, "ctime 格式应为 yyyy-MM-dd HH:mm:ss");
        }
    }

    private JsonObject saveWork(Req r) {
        ServerState.User u = requireUser(r);
        String worksUrl = r.p("worksUrl");
        if (worksUrl == null || worksUrl.trim().isEmpty()) {
            throw new ApiError(BAD_PARAM, "缺少作品地址 worksUrl");
        }
        ServerState.Work w = new ServerState.Work();
        w.userId = u.id;
        w.worksUrl = worksUrl;
        w.worksWidth = r.intP("worksWidth", 0);
        w.worksHeight = r.intP("worksHeight", 0);
        w.pictureUrl = r.p("pictureUrl");
        w.pictureWidth = r.intP("pictureWidth", 0);
        w.pictureHeight = r.intP("pictureHeight", 0);
        w.detail = r.json == null ? null : r.json.toString();
        state.addWork(w, System.currentTimeMillis());
        JsonObject o = new JsonObject();
        o.addProperty("id", w.id);
        o.addProperty("pictureHeight", w.pictureHeight);
        o.addProperty("pictureUrl", w.pictureUrl);
        o.addProperty("pictureWidth", w.pictureWidth);
        o.addProperty("userId", w.userId);
        o.addProperty("worksHeight", w.worksHeight);
        o.addProperty("worksUrl", w.worksUrl);
        o.addProperty("worksWidth", w.worksWidth);
        return o;
    }

    private JsonArray worksList(Req r) {
        ServerState.User u = requireUser(r);
        long cursor = parseCursor(r.p("ctime"));
        int limit = Math.max(1, Math.min(100, r.intP("limitNum", 10)));
        JsonArray a = new JsonArray();
        for (ServerState.Work w : state.worksBefore(u.id, cursor, limit)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", w.id);
            o.addProperty("worksUrl", w.worksUrl);
            o.addProperty("ctime", formatCtime(w.ctime));
            a.add(o);
        }
        return a;
    }

    private ServerState.Work requireWork(Req r) {
        ServerState.User u = requireUser(r);
        String id = r.p("worksId");
        int worksId;
        try {
            worksId = id == null ? -1 : (int) Double.parseDouble(id.trim());
        } catch (NumberFormatException e) {
            worksId = -1;
        }
        ServerState.Work w = state.work(u.id, worksId);
        if (w == null) {
            throw new ApiError(WORK_NOT_FOUND, "作品不存在");
        }
        return w;
    }

    private JsonElement checkWorkState(Req r) {
        ServerState.Work w = requireWork(r);
        String result;
        synchronized (state) {
            result = w.checkResult;
        }
        if (!"pass".equals(result)) {
            throw new ApiError(WORK_NOT_PASSED, "作品未通过审核，暂不能下载");
        }
        return new JsonPrimitive(result);
    }

    private JsonElement deleteWork(Req r) {
        ServerState.Work w = requireWork(r);
        state.deleteWork(w.userId, w.id);
        return new JsonPrimitive("删除成功");
    }

    private JsonObject checkResult(Req r) {
        ServerState.Work w = requireWork(r);
        JsonObject o = new JsonObject();
        synchronized (state) {
            o.addProperty("checkResult", w.checkResult);
        }
        return o;
    }

    // ------------------------------------------------------------------ short URLs

    private JsonElement genShortUrl(Req r) {
        String origin = r.p("originUrl");
        if (origin == null || !(origin.startsWith("http://") || origin.startsWith("https://"))) {
            throw new ApiError(BAD_PARAM, "originUrl 需为 http(s) 地址");
        }
        // the key only: the app puts it after shortUrlPrefix + "/"
        return new JsonPrimitive(state.shorten(origin));
    }

    // ------------------------------------------------------------------ OSS

    private JsonObject sts(Req r) {
        ServerState.User u = requireUser(r);
        ServerState.StsGrant g = state.grant(u.id, System.currentTimeMillis(), STS_TTL_MS);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject o = new JsonObject();
        o.addProperty("accessKeyId", g.accessKeyId);
        o.addProperty("accessKeySecret", g.accessKeySecret);
        o.addProperty("securityToken", g.securityToken);
        o.addProperty("expiration", iso.format(new Date(g.expires)));
        o.addProperty("bucketName", BUCKET);
        // A host name, not the IP: for a numeric host the OSS SDK sets the Host header from
        // ClientConfiguration.getIpWithHeader(), null unless set, and OkHttp refuses the request.
        // For a name it puts to "http://localhost:PORT/<key>". (Robolectric's shadow of
        // InetAddressUtils counts every resolvable name as numeric; see the report.)
        o.addProperty("endPoint", "http://localhost:" + port);
        o.addProperty("bucketAllUrl", "http://localhost:" + port + "/" + BUCKET + "/");
        o.addProperty("cdnurl", cdnUrl());
        o.addProperty("clientfolder", CLIENT_FOLDER);
        o.addProperty("headUrlFolder", HEAD_FOLDER);
        o.addProperty("statusCode", 200);
        return o;
    }

    /**
     * PUT of an object as the Aliyun OSS SDK sends it: path style ("/bucket/key"), virtual host
     * style (Host "bucket.host", path "/key"), or CNAME / IP style ("/key", "//key").
     */
    private void putObject(Req r) throws IOException {
        String host = r.header("Host");
        String p = r.path;
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        String key;
        if (host != null && host.toLowerCase(Locale.ROOT).startsWith(BUCKET + ".")) {
            key = p;
        } else if (p.startsWith(BUCKET + "/")) {
            key = p.substring(BUCKET.length() + 1);
        } else {
            key = p;
        }
        String auth = r.header("Authorization");
        String accessKeyId = null;
        // Only the access key id before the ':' is read. The signature after it is never checked,
        // whereas OSS rejects a request whose signature does not match the key's secret.
        if (auth != null && auth.startsWith("OSS ") && auth.indexOf(':') > 4) {
            accessKeyId = auth.substring(4, auth.indexOf(':')).trim();
        }
        if (state.validGrant(accessKeyId, r.header("x-oss-security-token"), System.currentTimeMillis()) == null) {
            // A single AccessDenied answer covers a missing key, an unknown key, a wrong security
            // token and an expired grant. OSS reports these cases with separate error codes, such
            // as InvalidAccessKeyId.
            ossError(r, 403, "AccessDenied", "Unknown or expired credentials.");
            return;
        }
        if (key.isEmpty()) {
            ossError(r, 400, "InvalidObjectName", "The object key is empty.");
            return;
        }
        byte[] bytes = r.body;
        String md5Header = r.header("Content-MD5");
        if (md5Header != null && !md5Header.equals(Base64.getEncoder().encodeToString(md5(bytes)))) {
            ossError(r, 400, "InvalidDigest", "The Content-MD5 you specified is not valid.");
            return;
        }
        // The type guessed from the key's extension wins here, and the Content-Type the upload
        // sends is kept only when contentTypeOf falls back to application/octet-stream. OSS stores
        // the Content-Type that the upload sends.
        String type = contentTypeOf(key);
        if ("application/octet-stream".equals(type) && r.header("Content-Type") != null) {
            type = r.header("Content-Type");
        }
        String etag = "\"" + md5Hex(bytes).toUpperCase(Locale.ROOT) + "\"";
        state.putObject(key, new ServerState.StoredObject(bytes, type, etag));
        Headers h = r.ex.getResponseHeaders();
        h.set("ETag", etag);
        h.set("x-oss-request-id", Long.toHexString(System.nanoTime()));
        h.set("x-oss-hash-crc64ecma", Long.toUnsignedString(PlaceholderArt.crc64(bytes)));
        r.ex.sendResponseHeaders(200, -1);
    }

    private void ossError(Req r, int http, String code, String msg) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>"
                + escapeHtml(msg) + "</Message>\n  <RequestId>" + Long.toHexString(System.nanoTime())
                + "</RequestId>\n  <HostId>" + escapeHtml(String.valueOf(r.header("Host"))) + "</HostId>\n</Error>\n";
        byte[] b = xml.getBytes(StandardCharsets.UTF_8);
        r.ex.getResponseHeaders().set("Content-Type", "application/xml");
        r.ex.sendResponseHeaders(http, b.length);
        try (OutputStream os = r.ex.getResponseBody()) {
            os.write(b);
        }
    }

    // ------------------------------------------------------------------ responses

    private void ok(Req r, JsonElement data) throws IOException {
        envelope(r.ex, OK, "success", data);
    }

    private void envelope(HttpExchange ex, int status, String msg, JsonElement data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        byte[] b = gson.toJson(o).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private static void plain(HttpExchange ex, int code, String text) throws IOException {
        byte[] b = (text + "\n").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    /** Sends a file; honours a single "Range: bytes=a-b" (206 + Content-Range). */
    private static void sendBytes(Req r, byte[] data, String type, String etag) throws IOException {
        Headers h = r.ex.getResponseHeaders();
        h.set("Content-Type", type);
        h.set("Accept-Ranges", "bytes");
        if (etag != null) {
            h.set("ETag", etag);
        }
        long total = data.length;
        long start = 0;
        long end = total - 1;
        int code = 200;
        String range = r.header("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String spec = range.substring(6).trim();
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) {
                    long n = Long.parseLong(spec.substring(1).trim());
                    start = Math.max(0, total - n);
                } else if (dash > 0) {
                    start = Long.parseLong(spec.substring(0, dash).trim());
                    String e = spec.substring(dash + 1).trim();
                    if (!e.isEmpty()) {
                        end = Math.min(Long.parseLong(e), total - 1);
                    }
                }
                if (dash >= 0) {
                    if (start >= total || start > end) {
                        h.set("Content-Range", "bytes */" + total);
                        r.ex.sendResponseHeaders(416, -1);
                        return;
                    }
                    code = 206;
                    h.set("Content-Range", "bytes " + start + "-" + end + "/" + total);
                }
            } catch (NumberFormatException ignored) {
                // a range we cannot read: answer the whole file
                start = 0;
                end = total - 1;
                code = 200;
            }
        }
        long len = end - start + 1;
        if ("HEAD".equals(r.method) || len <= 0) {
            h.set("Content-Length", String.valueOf(Math.max(0, len)));
            r.ex.sendResponseHeaders(code, -1);
            return;
        }
        r.ex.sendResponseHeaders(code, len);
        try (OutputStream os = r.ex.getResponseBody()) {
            os.write(data, (int) start, (int) len);
        }
    }

    // ------------------------------------------------------------------ helpers

    static String contentTypeOf(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".webp")) {
            return "image/webp";
        }
        if (n.endsWith(".gif")) {
            return "image/gif";
        }
        if (n.endsWith(".zip")) {
            return "application/zip";
        }
        if (n.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        if (n.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        return "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    /** The raw path; a request target "//a/b" (the OSS SDK's IP style) parses as authority "a". */
    static String rawPath(java.net.URI uri) {
        String path = uri.getRawPath() == null ? "" : uri.getRawPath();
        if (uri.getScheme() == null && uri.getRawAuthority() != null) {
            return "//" + uri.getRawAuthority() + path;
        }
        return path.isEmpty() ? "/" : path;
    }

    static String decodePath(String raw) {
        if (raw == null) {
            return "/";
        }
        try {
            return URLDecoder.decode(raw.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return raw;
        }
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                m.put(k, v);
            }
        }
        return m;
    }

    private static byte[] md5(byte[] b) {
        try {
            return MessageDigest.getInstance("MD5").digest(b);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5Hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : md5(b)) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static List<String> readStatements(File f) throws IOException {
        List<String> out = new ArrayList<>();
        if (f.isFile()) {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    out.add(line.trim());
                }
            }
        }
        if (out.isEmpty()) {
            out.add("光影留痕，画框为证。");
        }
        return out;
    }

    private static File findDataDir() {
        String prop = System.getProperty(DATA_DIR_PROPERTY);
        if (prop != null && !prop.isEmpty()) {
            File f = new File(prop);
            if (!f.isDirectory()) {
                throw new IllegalStateException(DATA_DIR_PROPERTY + " is not a folder: " + f);
            }
            return f;
        }
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        for (File d = dir; d != null; d = d.getParentFile()) {
            File candidate = new File(d, "stubs/server-data");
            if (candidate.isDirectory()) {
                return candidate;
            }
            candidate = new File(d, "server-data");
            if (candidate.isDirectory() && new File(candidate, "catalog").isDirectory()) {
                return candidate;
            }
        }
        throw new IllegalStateException("server-data not found from " + dir + "; set -D" + DATA_DIR_PROPERTY + "=<folder>");
    }
}
