/*
 * Local replacement of the court server for development and tests (stubs/court-server); not the real server.
 * 本地法院服务器替身：只提供 app 调用的接口，数据来自可编辑的 data.json 和收到的请求。
 *
 * - HTTP（app.android.url 的端口）：版本、配置、热线、登录、OAuth、服务器时间、庭审列表、退出、进入庭审、
 *   法庭纪律、材料列表/上传/下载、签名、笔录页、日志上传、语音授权（始终不授权）。
 *   业务结果在 HTTP 200 的 JSON {"code":…,"msg":…,"data":…} 里；需要令牌的请求没有或令牌未知时为 {"code":401}。
 * - socket.io（app.android.socket 的端口）：见 SocketRelay。
 * - HTTPS（jd.certify.url 的端口）：人脸核验的替身，按 data.json 里该证件号用户的 faceMatches 答“匹配”或“不匹配”，
 *   人脸检测总答“有人脸”。证书在 localhost.p12（与数据文件同目录，
 *   密码 changeit）；app 一侧用 -Djavax.net.ssl.trustStore=<该文件> -Djavax.net.ssl.trustStorePassword=changeit 信任它。
 *
 * 运行：CourtServer [config.properties] [data.json] [storageDir]
 * 测试内启动：CourtServer.start(config, data, storageDir) … stop()
 */
package com.zennotec.stubs.court;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class CourtServer {

    /** 自签名 localhost 证书（PKCS12），与数据文件同目录 */
    public static final String KEYSTORE_FILE = "localhost.p12";
    public static final String KEYSTORE_PASSWORD = "changeit";

    private static final String HOST = "127.0.0.1";
    private static final Pattern TODAY = Pattern.compile("today\\s*([+-]\\s*\\d+)?\\s+(\\d{1,2}):(\\d{2})");

    private final Properties config;
    private final JSONObject data;
    private final Path dataDir;
    private final Path storageDir;
    private final Path keyStore;
    private final String baseUrl;

    /** 访问令牌 → 会话；刷新令牌 → 会话 */
    private final Map<String, Session> tokens = new ConcurrentHashMap<>();
    private final Map<String, Session> refreshTokens = new ConcurrentHashMap<>();
    private final List<Material> materials = new ArrayList<>();
    /** groupId + "/" + 签名人 mark → 签名 */
    private final Map<String, JSONObject> signatures = new LinkedHashMap<>();

    private ExecutorService pool;
    private HttpServer http;
    private HttpsServer https;
    private SocketRelay socket;

    /** 会话：zjhm 为 null 时是客户端令牌（client_credentials） */
    private static final class Session {
        final String zjhm;
        final String accessToken = newToken();
        String refreshToken;

        Session(String zjhm) {
            this.zjhm = zjhm;
        }
    }

    /** 材料：文件在 file */
    private static final class Material {
        String storageId;
        String groupId;
        String memberId;
        String name;
        String suffix;
        String uploadFileId;
        String process = "success";
        int ascription;
        int fileStage;
        int size;
        long time;
        Path file;
    }

    private CourtServer(Properties config, JSONObject data, Path dataDir, Path storageDir) {
        this.config = config;
        this.data = data;
        this.dataDir = dataDir;
        this.storageDir = storageDir;
        this.keyStore = dataDir.resolve(KEYSTORE_FILE);
        String url = config.getProperty("app.android.url", "").trim();
        this.baseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * 启动三个服务。storageDir 为 null 时用临时目录；上传的材料、签名、日志放在其下。
     */
    public static CourtServer start(Path configProperties, Path dataFile, Path storageDir) throws IOException {
        Properties config = new Properties();
        try (Reader r = Files.newBufferedReader(configProperties, StandardCharsets.UTF_8)) {
            config.load(r);
        }
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8),
                Feature.OrderedField);
        if (storageDir == null) {
            storageDir = Files.createTempDirectory("court-server");
        }
        Files.createDirectories(storageDir);
        CourtServer server = new CourtServer(config, data, dataFile.toAbsolutePath().getParent(), storageDir);
        server.loadMaterials();
        boolean started = false;
        try {
            server.startServices();
            started = true;
        } finally {
            if (!started) {
                server.stop();
            }
        }
        return server;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (https != null) {
            https.stop(0);
            https = null;
        }
        if (socket != null) {
            socket.stop();
            socket = null;
        }
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
    }

    /** app 一侧作为 javax.net.ssl.trustStore 使用的证书文件（密码 KEYSTORE_PASSWORD） */
    public Path getKeyStore() {
        return keyStore;
    }

    public Path getStorageDir() {
        return storageDir;
    }

    public static void main(String[] args) throws Exception {
        Path config = Paths.get(args.length > 0 ? args[0] : "src/main/assets/config.properties");
        Path dataFile = Paths.get(args.length > 1 ? args[1] : "stubs/court-server/data.json");
        Path storage = args.length > 2 ? Paths.get(args[2]) : null;
        final CourtServer server = start(config, dataFile, storage);
        final CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop();
            stopped.countDown();
        }));
        System.out.println("court server (local replacement for development and tests) is running:");
        System.out.println("  HTTP       " + server.baseUrl);
        System.out.println("  socket.io  http://localhost:" + port(server.config.getProperty("app.android.socket"), 80));
        System.out.println("  HTTPS      https://localhost:" + port(server.config.getProperty("jd.certify.url"), 443)
                + " (face check stand-in)");
        System.out.println("  key store  " + server.keyStore + " (PKCS12, password " + KEYSTORE_PASSWORD + ")");
        System.out.println("             trust it in the app's JVM with -Djavax.net.ssl.trustStore=" + server.keyStore
                + " -Djavax.net.ssl.trustStorePassword=" + KEYSTORE_PASSWORD);
        System.out.println("  storage    " + server.storageDir);
        stopped.await();
    }

    static void log(String text) {
        System.out.println("[court-server] " + text);
    }

    // ------------------------------------------------------------------ 启动

    private void startServices() throws IOException {
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "court-server-http");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(HOST, port(config.getProperty("app.android.url"), 80)), 0);
        http.createContext("/", ex -> serve(ex, false));
        http.setExecutor(pool);

        https = HttpsServer.create(new InetSocketAddress(HOST, port(config.getProperty("jd.certify.url"), 443)), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", ex -> serve(ex, true));
        https.setExecutor(pool);

        http.start();
        https.start();
        socket = new SocketRelay(HOST, port(config.getProperty("app.android.socket"), 80));
        socket.start();
    }

    private SSLContext sslContext() throws IOException {
        try (InputStream in = Files.newInputStream(keyStore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            return ssl;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("key store " + keyStore + ": " + e, e);
        }
    }

    private static int port(String url, int defaultPort) {
        int port = URI.create(url.trim()).getPort();
        return port < 0 ? defaultPort : port;
    }

    /** 配置里的地址取路径部分（相对路径原样） */
    private String configPath(String key) {
        String value = config.getProperty(key, "").trim();
        return value.startsWith("http://") || value.startsWith("https://") ? URI.create(value).getPath() : value;
    }

    private void loadMaterials() throws IOException {
        JSONArray seeds = data.getJSONArray("materials");
        if (seeds == null) {
            return;
        }
        for (int i = 0; i < seeds.size(); i++) {
            JSONObject s = seeds.getJSONObject(i);
            Material m = new Material();
            m.storageId = s.getString("storageId");
            m.groupId = s.getString("groupId");
            m.memberId = s.getString("memberId");
            m.name = s.getString("name");
            m.suffix = s.getString("suffix");
            m.ascription = s.getIntValue("ascription");
            m.fileStage = s.getIntValue("fileStage");
            m.time = time(s.getString("time"));
            m.file = dataDir.resolve(s.getString("file"));
            m.size = (int) Files.size(m.file);
            materials.add(m);
        }
    }

    // ------------------------------------------------------------------ 分发

    private void serve(HttpExchange ex, boolean secure) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        try {
            if (secure) {
                certify(ex, method, path);
            } else {
                route(ex, method, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, 500, result(500, String.valueOf(e), null));
        } finally {
            log(method + " " + ex.getRequestURI() + " -> " + ex.getResponseCode());
            ex.close();
        }
    }

    private void route(HttpExchange ex, String method, String path) throws Exception {
        boolean get = "GET".equals(method);
        boolean post = "POST".equals(method);
        String[] g;
        if (get && path.equals("/update/api/v1/version/2")) {
            version(ex);
        } else if (get && (g = match("/update/files/([^/]+)", path)) != null) {
            apk(ex, g[0]);
        } else if (get && path.equals("/ots/api/v1/configuration")) {
            configuration(ex);
        } else if (get && (g = match("/ots/api/v1/configuration/([^/]+)", path)) != null) {
            hotline(ex, g[0]);
        } else if (post && path.equals("/login/api/v1/litigantLogin")) {
            login(ex);
        } else if (post && path.equals("/auth/oauth/token")) {
            oauth(ex);
        } else if (post && path.equals(configPath("app.voice.check"))) {
            json(ex, 200, map("active", false));
        } else if (post && path.equals(configPath("app.voice.active"))) {
            json(ex, 200, map("success", false));
        } else if (post && path.equals(configPath("app.voice.hotwords"))) {
            json(ex, 200, result(200, "success", null));
        } else if (get && path.equals("/ots/api/v1/discipline")) {
            discipline(ex);
        } else if (post && path.equals("/log/api/v1/files")) {
            logUpload(ex);
        } else if (get && (g = match("/ots/api/v1/files/([^/]+)", path)) != null) {
            download(ex, g[0]);
        } else {
            // 以下需要令牌（笔录页的令牌在 query 里，自己检查）
            final Session session = session(ex, null);
            Action action = null;
            if (get && path.equals("/ots/api/v1/serverTime")) {
                action = () -> json(ex, 200, result(200, "success", map("serverTime", System.currentTimeMillis())));
            } else if (get && (g = match("/ots/api/v1/meeting/([^/]+)", path)) != null) {
                final String zjhm = g[0];
                action = () -> meetings(ex, zjhm);
            } else if (post && match("/login/api/v1/([^/]+)/actions/logout", path) != null) {
                action = () -> logout(ex, session);
            } else if (post && (g = match("/ots/api/v1/participants/([^/]+)/([^/]+)/actions/enter", path)) != null) {
                final String[] ids = g;
                action = () -> enter(ex, ids[0], ids[1]);
            } else if (get && path.equals("/ots/api/v1/files")) {
                action = () -> files(ex, session);
            } else if (post && path.equals("/ots/api/v1/files")) {
                action = () -> upload(ex);
            } else if (post && path.equals("/record/api/v1/signatures")) {
                action = () -> sign(ex);
            }
            if (get && path.equals("/record")) {
                record(ex);
            } else if (action == null) {
                json(ex, 404, result(404, "接口不存在：" + method + " " + path, null));
            } else if (session == null) {
                json(ex, 200, result(401, "未登录或登录已失效", null));
            } else {
                action.run();
            }
        }
    }

    private interface Action {
        void run() throws Exception;
    }

    private static String[] match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        if (!m.matches()) {
            return null;
        }
        String[] groups = new String[m.groupCount()];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = m.group(i + 1);
        }
        return groups;
    }

    // ------------------------------------------------------------------ 登录前

    private void version(HttpExchange ex) throws IOException {
        JSONObject version = data.getJSONObject("version");
        JSONObject d = new JSONObject(true);
        d.put("latestVersion", version.getString("latestVersion"));
        d.put("updateURL", baseUrl + "/update/files/" + encode(version.getString("apkFile")));
        json(ex, 200, result(200, "success", d));
    }

    private void apk(HttpExchange ex, String name) throws IOException {
        String apkFile = data.getJSONObject("version").getString("apkFile");
        if (!apkFile.equals(name)) {
            json(ex, 404, result(404, "文件不存在", null));
            return;
        }
        file(ex, dataDir.resolve(apkFile), "application/vnd.android.package-archive");
    }

    private void configuration(HttpExchange ex) throws Exception {
        JSONObject d = new JSONObject(true);
        d.put("enterpriseId", aes(data.getString("enterpriseId")));
        d.put("AinemoServerPublicHost", aes(data.getString("videoServerHost")));
        json(ex, 200, result(200, "success", d));
    }

    private void hotline(HttpExchange ex, String court) throws IOException {
        JSONObject hotlines = data.getJSONObject("hotlines");
        JSONObject hotline = hotlines == null ? null : hotlines.getJSONObject(court);
        if (hotline == null) {
            json(ex, 404, result(404, "没有该法院的热线：" + court, null));
            return;
        }
        JSONObject d = new JSONObject(true);
        d.put("name", hotline.getString("name"));
        d.put("number", hotline.getString("number"));
        json(ex, 200, result(200, "success", d));
    }

    private void login(HttpExchange ex) throws IOException {
        JSONObject body = jsonBody(ex);
        if (body == null) {
            json(ex, 400, result(400, "请求格式错误", null));
            return;
        }
        JSONObject user = user(body.getString("username"));
        if (user == null || !md5(user.getString("password")).equals(body.getString("password"))) {
            json(ex, 200, result(401, "证件号码或密码错误", null));
            return;
        }
        Session session = new Session(user.getString("zjhm"));
        tokens.put(session.accessToken, session);
        JSONObject d = new JSONObject(true);
        d.put("zjhm", user.getString("zjhm"));
        d.put("name", user.getString("name"));
        d.put("lx", user.getString("lx"));
        d.put("token", session.accessToken);
        json(ex, 200, result(200, "success", d));
    }

    /** OAuth 令牌：客户端凭据用 HTTP Basic；失败时 HTTP 400/401 与 {"error","message"} */
    private void oauth(HttpExchange ex) throws IOException {
        Map<String, String> form = parseForm(new String(readBody(ex), StandardCharsets.UTF_8));
        JSONObject client = data.getJSONObject("oauthClient");
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                (client.getString("clientId") + ":" + client.getString("clientSecret")).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            json(ex, 401, oauthError("invalid_client", "客户端认证失败"));
            return;
        }
        String grant = form.get("grant_type");
        Session session;
        if ("client_credentials".equals(grant)) {
            session = new Session(null);
        } else if ("password".equals(grant)) {
            JSONObject user = user(form.get("username"));
            String password = form.get("password");
            if (user == null || password == null || !(password.equals(user.getString("password"))
                    || password.equals(md5(user.getString("password"))))) {
                json(ex, 400, oauthError("invalid_grant", "用户名或密码错误"));
                return;
            }
            session = new Session(user.getString("zjhm"));
        } else if ("refresh_token".equals(grant)) {
            Session old = form.get("refresh_token") == null ? null : refreshTokens.remove(form.get("refresh_token"));
            if (old == null) {
                json(ex, 400, oauthError("invalid_grant", "刷新令牌无效"));
                return;
            }
            tokens.remove(old.accessToken);
            session = new Session(old.zjhm);
        } else {
            json(ex, 400, oauthError("unsupported_grant_type", "不支持的授权方式：" + grant));
            return;
        }
        JSONObject answer = new JSONObject(true);
        answer.put("access_token", session.accessToken);
        answer.put("token_type", "bearer");
        if (session.zjhm != null) {
            session.refreshToken = newToken();
            refreshTokens.put(session.refreshToken, session);
            answer.put("refresh_token", session.refreshToken);
        }
        tokens.put(session.accessToken, session);
        json(ex, 200, answer);
    }

    private static JSONObject oauthError(String error, String message) {
        JSONObject e = new JSONObject(true);
        e.put("error", error);
        e.put("message", message);
        return e;
    }

    private void discipline(HttpExchange ex) throws IOException {
        JSONArray rules = data.getJSONArray("discipline");
        JSONArray d = new JSONArray();
        for (int i = 0; rules != null && i < rules.size(); i++) {
            d.add(map("text", rules.getString(i)));
        }
        json(ex, 200, result(200, "success", d));
    }

    /** 日志上传：fileName 文件部分存到 storage/logs */
    private void logUpload(HttpExchange ex) throws IOException {
        Multipart form = Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), readBody(ex));
        Multipart.Part file = form == null ? null : form.file("fileName");
        if (file == null) {
            json(ex, 400, result(400, "缺少日志文件", null));
            return;
        }
        Path dir = Files.createDirectories(storageDir.resolve("logs"));
        String name = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()) + "-"
                + safeName(form.text("reserveId")) + "-" + safeName(form.text("personName"));
        Files.write(dir.resolve(name + ".zip"), file.content);
        // 随附字段另存一份
        JSONObject fields = new JSONObject(true);
        for (String key : new String[]{"ah", "reserveId", "personName", "clientType"}) {
            fields.put(key, form.text(key));
        }
        Files.write(dir.resolve(name + ".json"), fields.toJSONString().getBytes(StandardCharsets.UTF_8));
        json(ex, 200, result(200, "success", null));
    }

    private void download(HttpExchange ex, String storageId) throws IOException {
        Material m = material(storageId);
        if (m == null) {
            json(ex, 404, result(404, "文件不存在", null));
            return;
        }
        file(ex, m.file, "application/octet-stream");
    }

    // ------------------------------------------------------------------ 需要令牌

    /** 令牌：请求头 Authorization（"<令牌>" 或 "<类型> <令牌>"），没有时取 query 参数 */
    private Session session(HttpExchange ex, Map<String, String> query) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header != null && !header.trim().isEmpty()) {
            String value = header.trim();
            Session s = tokens.get(value.substring(value.lastIndexOf(' ') + 1));
            if (s != null) {
                return s;
            }
        }
        if (query != null) {
            for (String key : new String[]{"token", "access_token"}) {
                if (query.get(key) != null && tokens.get(query.get(key)) != null) {
                    return tokens.get(query.get(key));
                }
            }
        }
        return null;
    }

    /** 某证件号码的庭审：参与人 mark 以它结尾；lx、startTime、endTime 非空时过滤 */
    private void meetings(HttpExchange ex, String zjhm) throws IOException {
        Map<String, String> q = query(ex);
        String lx = q.get("lx");
        Long from = number(q.get("startTime"));
        Long to = number(q.get("endTime"));
        JSONArray list = new JSONArray();
        JSONArray hearings = data.getJSONArray("hearings");
        for (int i = 0; i < hearings.size(); i++) {
            JSONObject h = hearings.getJSONObject(i);
            if (participantEndingWith(h, zjhm) == null) {
                continue;
            }
            if (lx != null && !lx.isEmpty() && h.getString("lx") != null && !lx.equals(h.getString("lx"))) {
                continue;
            }
            if (from != null && time(h.getString("endTime")) < from) {
                continue;
            }
            if (to != null && time(h.getString("startTime")) > to) {
                continue;
            }
            list.add(hearingJson(h));
        }
        json(ex, 200, result(200, "success", map("reserveList", list)));
    }

    private void logout(HttpExchange ex, Session session) throws IOException {
        tokens.remove(session.accessToken);
        if (session.refreshToken != null) {
            refreshTokens.remove(session.refreshToken);
        }
        json(ex, 200, result(200, "success", null));
    }

    private void enter(HttpExchange ex, String trialId, String participantId) throws IOException {
        JSONObject h = hearing(trialId);
        if (h == null || participant(h, participantId) == null) {
            json(ex, 404, result(404, "庭审或参与人不存在", null));
            return;
        }
        json(ex, 200, result(200, "success", hearingJson(h)));
    }

    /** 材料列表：groupId 必填；ascription 为逗号分隔的列表；fileStage 相等；caseStage 之后阶段的材料不列出 */
    private void files(HttpExchange ex, Session session) throws IOException {
        Map<String, String> q = query(ex);
        JSONObject h = hearing(q.get("groupId"));
        if (h == null) {
            json(ex, 200, result(404, "庭审不存在", null));
            return;
        }
        List<String> ascriptions = new ArrayList<>();
        if (q.get("ascription") != null && !q.get("ascription").isEmpty()) {
            for (String a : q.get("ascription").split(",")) {
                ascriptions.add(a.trim());
            }
        }
        Long caseStage = number(q.get("caseStage"));
        Long fileStage = number(q.get("fileStage"));
        JSONObject viewer = session.zjhm == null ? null : participantEndingWith(h, session.zjhm);
        JSONArray list = new JSONArray();
        synchronized (materials) {
            for (Material m : materials) {
                if (!m.groupId.equals(h.getString("reserveId"))
                        || (!ascriptions.isEmpty() && !ascriptions.contains(String.valueOf(m.ascription)))
                        || (fileStage != null && m.fileStage != fileStage)
                        || (caseStage != null && m.fileStage > caseStage)) {
                    continue;
                }
                JSONObject j = materialJson(m);
                j.put("source", viewer != null && m.memberId.equals(viewer.getString("id")) ? 1 : 2);
                list.add(j);
            }
        }
        json(ex, 200, result(200, "success", list));
    }

    /** 上传材料：存盘后答 200，再以 NEW_FILE_UPLOAD 推给该庭审的参与人和书记员 */
    private void upload(HttpExchange ex) throws IOException {
        Multipart form = Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), readBody(ex));
        JSONObject h = form == null ? null : hearing(form.text("groupId"));
        Multipart.Part file = form == null ? null : form.file("fileName");
        if (h == null || participant(h, form.text("memberId")) == null || file == null
                || number(form.text("ascription")) == null) {
            json(ex, 400, result(400, "上传参数错误", null));
            return;
        }
        Material m = new Material();
        m.storageId = "M" + newToken().substring(0, 16);
        m.groupId = h.getString("reserveId");
        m.memberId = form.text("memberId");
        m.name = form.text("name") != null ? form.text("name") : file.fileName;
        m.suffix = form.text("suffix") != null ? form.text("suffix")
                : m.name.contains(".") ? m.name.substring(m.name.lastIndexOf('.')) : "";
        m.uploadFileId = form.text("uploadFileId");
        m.ascription = number(form.text("ascription")).intValue();
        m.fileStage = h.getIntValue("caseStage");
        m.size = file.content.length;
        m.time = System.currentTimeMillis();
        m.file = Files.createDirectories(storageDir.resolve("materials")).resolve(m.storageId + safeName(m.suffix));
        Files.write(m.file, file.content);
        synchronized (materials) {
            materials.add(m);
        }
        json(ex, 200, result(200, "success", materialJson(m)));

        // 按接收账号推送，source 对上传人为 1，其余为 2
        Map<String, Integer> accounts = new LinkedHashMap<>();
        JSONArray participants = h.getJSONArray("participants");
        for (int i = 0; participants != null && i < participants.size(); i++) {
            JSONObject p = participants.getJSONObject(i);
            int source = m.memberId.equals(p.getString("id")) ? 1 : 2;
            accounts.merge(p.getString("mark"), source, Math::min);
        }
        JSONArray clerks = h.getJSONArray("clerk");
        for (int i = 0; clerks != null && i < clerks.size(); i++) {
            accounts.putIfAbsent(clerks.getJSONObject(i).getString("juryMark"), 2);
        }
        for (Map.Entry<String, Integer> account : accounts.entrySet()) {
            JSONObject d = materialJson(m);
            d.put("name", encode(m.name));
            d.put("source", account.getValue());
            socket.push(account.getKey(), "NEW_FILE_UPLOAD", d);
        }
    }

    /** 签名：{"currentMember":{id,name,signatureOrder,title},"groupId","imgBase64":"data:image/png;base64,…","managerIds"} */
    private void sign(HttpExchange ex) throws IOException {
        JSONObject body = jsonBody(ex);
        JSONObject member = body == null ? null : body.getJSONObject("currentMember");
        JSONObject h = body == null ? null : hearing(body.getString("groupId"));
        String img = body == null ? null : body.getString("imgBase64");
        if (member == null || h == null || img == null || !img.contains("base64,")
                || participantByMark(h, member.getString("id")) == null) {
            json(ex, 400, result(400, "签名参数错误", null));
            return;
        }
        byte[] png;
        try {
            png = Base64.getMimeDecoder().decode(img.substring(img.indexOf("base64,") + 7));
        } catch (IllegalArgumentException e) {
            json(ex, 400, result(400, "签名图片错误", null));
            return;
        }
        String groupId = h.getString("reserveId");
        Path dir = Files.createDirectories(storageDir.resolve("signatures").resolve(safeName(groupId)));
        Files.write(dir.resolve(safeName(member.getString("id")) + ".png"), png);
        JSONObject kept = new JSONObject(true);
        kept.put("member", member);
        kept.put("png", Base64.getEncoder().encodeToString(png));
        kept.put("time", System.currentTimeMillis());
        synchronized (signatures) {
            signatures.put(groupId + "/" + member.getString("id"), kept);
        }
        json(ex, 200, result(200, "success", null));
    }

    /** 笔录页：data 为 signData JSON 的 Base64（可含换行，'+' 不当空格）；token 或 access_token 须有效 */
    private void record(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(key, URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8));
        }
        if (session(ex, q) == null) {
            html(ex, 401, "<p>未登录或登录已失效，无法查看笔录。</p>");
            return;
        }
        JSONObject signData;
        try {
            String text = new String(Base64.getMimeDecoder().decode(q.get("data").replace(' ', '+')), StandardCharsets.UTF_8);
            signData = JSON.parseObject(text);
        } catch (Exception e) {
            signData = null;
        }
        JSONObject group = signData == null ? null : signData.getJSONObject("group");
        if (group == null) {
            html(ex, 400, "<p>笔录参数错误。</p>");
            return;
        }
        JSONObject h = hearing(group.getString("id"));
        StringBuilder page = new StringBuilder();
        page.append("<h2>庭审笔录</h2>");
        page.append("<p>案号：").append(escape(group.getString("name"))).append("</p>");
        if (h != null) {
            page.append("<p>案由：").append(escape(h.getString("content"))).append("</p>");
        }
        page.append("<table><tr><th>身份</th><th>姓名</th><th>签名</th></tr>");
        JSONArray members = signData.getJSONArray("members");
        for (int i = 0; members != null && i < members.size(); i++) {
            JSONObject member = members.getJSONObject(i);
            String id = member.getString("id");
            JSONObject kept;
            synchronized (signatures) {
                kept = signatures.get(group.getString("id") + "/" + id);
            }
            page.append("<tr><td>").append(escape(member.getString("title"))).append("</td><td>")
                    .append(escape(member.getString("name")));
            if (id != null && id.equals(signData.getString("currentMemberId"))) {
                page.append("（本人）");
            }
            page.append("</td><td>");
            if (kept == null) {
                page.append("未签名");
            } else {
                page.append("<img alt=\"签名\" src=\"data:image/png;base64,").append(kept.getString("png")).append("\">");
            }
            page.append("</td></tr>");
        }
        page.append("</table>");
        html(ex, 200, page.toString());
    }

    // ------------------------------------------------------------------ 人脸核验替身（HTTPS）

    private void certify(HttpExchange ex, String method, String path) throws Exception {
        JSONObject request = jsonBody(ex);
        String compare = configPath("jd.certify.url") + "compareRealShotWithNicc";
        JSONObject answer = new JSONObject(true);
        answer.put("code", "000000");
        if ("POST".equals(method) && path.equals(compare)) {
            // body：DES(ECB/PKCS5，密钥取 md5("compareRealShotWithNicc_" + 令牌) 的前 8 个字节) 后 Base64 的 JSON
            byte[] key = md5("compareRealShotWithNicc_" + config.getProperty("jd.certify.token"))
                    .substring(0, 8).getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
            JSONObject body = JSON.parseObject(new String(cipher.doFinal(
                    Base64.getDecoder().decode(request.getString("body"))), StandardCharsets.UTF_8));
            JSONObject user = user(body.getString("idCardNo"));
            answer.put("isCredentials", user != null && user.getBooleanValue("faceMatches"));
            json(ex, 200, answer);
        } else if ("POST".equals(method) && path.equals(configPath("jd.certify.check"))) {
            answer.put("isExist", true);
            json(ex, 200, answer);
        } else {
            json(ex, 404, result(404, "接口不存在：" + method + " " + path, null));
        }
    }

    // ------------------------------------------------------------------ 数据

    private JSONObject user(String zjhm) {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; zjhm != null && i < users.size(); i++) {
            if (zjhm.equals(users.getJSONObject(i).getString("zjhm"))) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject hearing(String reserveId) {
        JSONArray hearings = data.getJSONArray("hearings");
        for (int i = 0; reserveId != null && i < hearings.size(); i++) {
            if (reserveId.equals(hearings.getJSONObject(i).getString("reserveId"))) {
                return hearings.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject participant(JSONObject h, String id) {
        return findParticipant(h, "id", id, false);
    }

    private static JSONObject participantByMark(JSONObject h, String mark) {
        return findParticipant(h, "mark", mark, false);
    }

    /** 最后一个 mark 以 zjhm 结尾的参与人（与 app 的匹配方式相同） */
    private static JSONObject participantEndingWith(JSONObject h, String zjhm) {
        return findParticipant(h, "mark", zjhm, true);
    }

    private static JSONObject findParticipant(JSONObject h, String key, String value, boolean endsWith) {
        JSONArray participants = h.getJSONArray("participants");
        JSONObject found = null;
        for (int i = 0; value != null && participants != null && i < participants.size(); i++) {
            String v = participants.getJSONObject(i).getString(key);
            if (v != null && (endsWith ? v.endsWith(value) : v.equals(value))) {
                found = participants.getJSONObject(i);
            }
        }
        return found;
    }

    private Material material(String storageId) {
        synchronized (materials) {
            for (Material m : materials) {
                if (m.storageId.equals(storageId)) {
                    return m;
                }
            }
        }
        return null;
    }

    /** 庭审的应答形式：时间为毫秒，参与人带 reserveId 和连接状态（其 mark 账号在 socket 上即为 1） */
    private JSONObject hearingJson(JSONObject h) {
        JSONObject out = JSON.parseObject(h.toJSONString(), Feature.OrderedField);
        out.remove("lx");
        out.put("startTime", time(h.getString("startTime")));
        out.put("endTime", time(h.getString("endTime")));
        JSONArray participants = out.getJSONArray("participants");
        for (int i = 0; participants != null && i < participants.size(); i++) {
            JSONObject p = participants.getJSONObject(i);
            p.put("reserveId", out.getString("reserveId"));
            JSONObject meta = p.getJSONObject("participantMetaList");
            if (meta == null) {
                meta = new JSONObject(true);
                p.put("participantMetaList", meta);
            }
            meta.put("connectStatus", socket.isOnline(p.getString("mark")) ? 1 : 0);
        }
        JSONArray clerks = out.getJSONArray("clerk");
        for (int i = 0; clerks != null && i < clerks.size(); i++) {
            clerks.getJSONObject(i).put("juryReserveId", out.getString("reserveId"));
        }
        return out;
    }

    private JSONObject materialJson(Material m) {
        JSONObject j = new JSONObject(true);
        j.put("storageId", m.storageId);
        j.put("name", m.name);
        j.put("suffix", m.suffix);
        j.put("size", m.size);
        j.put("groupId", m.groupId);
        j.put("memberId", m.memberId);
        j.put("ascription", m.ascription);
        j.put("fileStage", m.fileStage);
        j.put("status", "approving");
        j.put("process", m.process);
        j.put("uploadFileId", m.uploadFileId);
        j.put("time", m.time);
        j.put("originalFileUrl", baseUrl + "/ots/api/v1/files/" + m.storageId);
        return j;
    }

    /** "today HH:mm"、"today±N HH:mm"（按请求当天）、"yyyy-MM-dd HH:mm" 或毫秒数 */
    static long time(String text) {
        String s = text.trim();
        Matcher m = TODAY.matcher(s);
        if (m.matches()) {
            int days = m.group(1) == null ? 0 : Integer.parseInt(m.group(1).replaceAll("\\s", ""));
            LocalDateTime t = LocalDate.now().plusDays(days)
                    .atTime(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
            return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }
        if (s.matches("\\d+")) {
            return Long.parseLong(s);
        }
        return LocalDateTime.parse(s, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    // ------------------------------------------------------------------ 工具

    private String aes(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(config.getProperty("app.aes.key").getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static JSONObject result(int code, String msg, Object data) {
        JSONObject r = new JSONObject(true);
        r.put("code", code);
        r.put("msg", msg);
        if (data != null) {
            r.put("data", data);
        }
        return r;
    }

    private static JSONObject map(String key, Object value) {
        JSONObject j = new JSONObject(true);
        j.put(key, value);
        return j;
    }

    private static Long number(String text) {
        try {
            return text == null || text.trim().isEmpty() ? null : Long.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    /** 用作文件名：去掉路径和特殊字符 */
    private static String safeName(String text) {
        return text == null ? "" : text.replaceAll("[^\\p{L}\\p{N}._-]", "_");
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    private static JSONObject jsonBody(HttpExchange ex) throws IOException {
        try {
            return JSON.parseObject(new String(readBody(ex), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        return parseForm(ex.getRequestURI().getRawQuery());
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void json(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json;charset=UTF-8", JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange ex, int status, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>庭审笔录</title>"
                + "<style>body{font-family:sans-serif;padding:12px}table{border-collapse:collapse;width:100%}"
                + "td,th{border:1px solid #999;padding:6px;text-align:left}img{max-height:80px}</style>"
                + "</head><body>" + body + "</body></html>";
        send(ex, status, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void file(HttpExchange ex, Path file, String contentType) throws IOException {
        send(ex, 200, contentType, Files.readAllBytes(file));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
