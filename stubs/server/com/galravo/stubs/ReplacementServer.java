package com.galravo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers, which cannot be had here: the API at
 * https://video.service.example/app/ (port 443, TLS), the resource-zip and file downloads, and the
 * Aliyun OSS host oss.service.example (plain HTTP on port 80, CNAME style: the object key is the
 * URL path). It follows stubs/CONTRACT.md. Everything it answers is computed from stubs/data.json,
 * loaded fresh at each start, and from the state kept in memory (tokens, SMS codes, orders, OSS
 * objects). OSS signatures and STS credentials are not checked, but OSS takes writes only to the
 * object keys auth/sts handed out (AccessDenied, 403, for any other key).
 */
public final class ReplacementServer {

    static final String RESOURCE_ZIP_PATH = "/android/aiResource/resource20191227.zip";
    static final String OSS_HOST = "oss.service.example";
    static final String FILES_URL = "https://video.service.example/files/";
    static final int LOGIN_TIMEOUT = 2909;
    /** listType = OrderStatus.getValue(): 0 all, 1..4 these statuses (5, wait-to-upload, is local). */
    static final String[] STATUSES = {null, "wait2record", "wait2audit", "rejected", "completed"};
    static final List<String> NO_TOKEN_PATHS = Arrays.asList("app/version/update", "bn/login", "send/sms",
            "bn/account/activate", "bn/forget/password", "bn/agent/com");

    private final Path baseDir;
    private final Map<String, Object> data;
    private final List<Map<String, Object>> accounts;
    private final List<Map<String, Object>> orders;
    private final Map<String, Map<String, Object>> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** order/add bodies that hit an existing order, waiting for order/add/confirm. */
    private final Map<Long, Map<String, Object>> pendingCover = new HashMap<>();
    private final Map<String, byte[]> ossObjects = new ConcurrentHashMap<>();
    private final java.util.Set<String> grantedKeys = ConcurrentHashMap.newKeySet();
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextOrderRecordId = 1;
    private final byte[] resourceZip;
    private final String aiFileMd5;
    private final String asrFileMd5;
    private HttpsServer https;
    private HttpServer http;
    /** Port 80: relays each HTTP exchange to {@link #http}, see {@link #relay()}. */
    private java.net.ServerSocket front;
    private ExecutorService executor;

    private static final class Upload {
        final String key;
        final Map<Integer, byte[]> parts = new ConcurrentSkipListMap<>();

        Upload(String key) {
            this.key = key;
        }
    }

    @SuppressWarnings("unchecked")
    private ReplacementServer(Path dataFile) throws IOException {
        baseDir = dataFile.toAbsolutePath().getParent();
        data = Json.parseObject(Files.readString(dataFile));
        accounts = (List<Map<String, Object>>) data.get("accounts");
        orders = (List<Map<String, Object>>) data.get("orders");
        byte[] ai = Files.readAllBytes(baseDir.resolve("resource/classifier.tflite"));
        byte[] asr = Files.readAllBytes(baseDir.resolve("resource/asr.model"));
        aiFileMd5 = md5(ai);
        asrFileMd5 = md5(asr);
        Map<String, byte[]> resource = new LinkedHashMap<>();
        resource.put("classifier.tflite", ai);
        resource.put("asr.model", asr);
        resourceZip = zip(resource);
        for (Map<String, Object> o : orders) nextOrderRecordId = Math.max(nextOrderRecordId, num(o.get("orderRecordId")) + 1);
    }

    /** Starts the TLS server on 127.0.0.1:443 (key from keyStore, PKCS12, password changeit) and plain HTTP on 127.0.0.1:80. */
    public static ReplacementServer start(Path dataFile, Path keyStore) throws IOException, GeneralSecurityException {
        ReplacementServer s = new ReplacementServer(dataFile);
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        s.executor = Executors.newCachedThreadPool();
        s.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        s.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.front = new java.net.ServerSocket(80, 50, java.net.InetAddress.getByName("127.0.0.1"));
        s.executor.execute(s::relay);
        for (HttpServer server : new HttpServer[]{s.https, s.http}) {
            server.createContext("/", s::handle);
            server.setExecutor(s.executor);
            server.start();
        }
        return s;
    }

    public void stop() {
        https.stop(0);
        http.stop(0);
        try {
            front.close();
        } catch (IOException ignored) {
            // already closed
        }
        executor.shutdownNow();
    }

    /** The last SMS code sent to this phone (a test stands in for the phone), or null. */
    public String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    public static void main(String[] args) throws Exception {
        ReplacementServer s = start(Paths.get(args.length > 0 ? args[0] : "stubs/data.json"),
                Paths.get(args.length > 1 ? args[1] : "target/stub-server.p12"));
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("[stub] replacement server on 127.0.0.1:443 (TLS) and 127.0.0.1:80");
    }

    // ---------------------------------------------------------------- dispatch

    /**
     * HttpServer writes header names as Content-type and Etag, but the OSS SDK looks some up by
     * their exact names (Content-Type decides how CompleteMultipartUpload's answer is read), so
     * every plain-HTTP exchange passes through here, one per connection, and leaves with the
     * names spelt as OSS spells them.
     */
    private void relay() {
        while (!front.isClosed()) {
            java.net.Socket accepted;
            try {
                accepted = front.accept();
            } catch (IOException e) {
                return;
            }
            executor.execute(() -> {
                try (java.net.Socket client = accepted; java.net.Socket back = new java.net.Socket("127.0.0.1", http.getAddress().getPort())) {
                    executor.execute(() -> {
                        try {
                            client.getInputStream().transferTo(back.getOutputStream());
                        } catch (IOException ignored) {
                            // the exchange is over
                        }
                    });
                    InputStream in = new java.io.BufferedInputStream(back.getInputStream());
                    StringBuilder head = new StringBuilder();
                    int length = 0;
                    for (String line = headLine(in); !line.isEmpty(); line = headLine(in)) {
                        int colon = line.indexOf(':');
                        if (colon > 0) {
                            String name = line.substring(0, colon).toLowerCase();
                            name = name.startsWith("x-oss-") ? name : name.equals("etag") ? "ETag"
                                    : String.join("-", Arrays.stream(name.split("-"))
                                    .map(w -> w.isEmpty() ? w : w.substring(0, 1).toUpperCase() + w.substring(1)).toArray(String[]::new));
                            if (name.equals("Content-Length")) length = Integer.parseInt(line.substring(colon + 1).trim());
                            line = name + line.substring(colon);
                        }
                        head.append(line).append("\r\n");
                    }
                    client.getOutputStream().write((head + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    client.getOutputStream().write(in.readNBytes(length));
                } catch (IOException ignored) {
                    // the client went away
                }
            });
        }
    }

    private static String headLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
            if (b != '\r') line.write(b);
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (OSS_HOST.equals(host)) {
                oss(ex, path.substring(1), body);
            } else if (path.equals(RESOURCE_ZIP_PATH)) {
                send(ex, 200, "application/zip", resourceZip);
            } else if (path.startsWith("/files/")) {
                Path file = file(path.substring("/files/".length()));
                if (file == null) send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/octet-stream", Files.readAllBytes(file));
            } else if (path.startsWith("/app/") && "POST".equals(ex.getRequestMethod())) {
                api(ex, path.substring("/app/".length()), body);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path, byte[] body) throws IOException {
        Map<String, Object> reply;
        synchronized (this) {
            String token = ex.getRequestHeaders().getFirst("token");
            Map<String, Object> account = tokens.get(token);
            if (account == null && !NO_TOKEN_PATHS.contains(path)) {
                if ("order/tts/v3".equals(path)) {
                    send(ex, 401, "text/plain", "login timeout".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                reply = reply(LOGIN_TIMEOUT, "登录超时,请重新登录", new LinkedHashMap<>());
            } else if ("logout".equals(path)) {
                tokens.remove(token);
                reply = ok(new LinkedHashMap<>());
            } else if ("order/submit".equals(path)) {
                reply = submit(account, multipart(body, ex.getRequestHeaders().getFirst("Content-Type")));
            } else if ("order/tts/v3".equals(path)) {
                Map<String, Object> order = order(account, Json.parseObject(utf8(body)).get("orderRecordId"));
                if (order == null) send(ex, 404, "text/plain", "no such order".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/zip", tts(order));
                return;
            } else {
                Object req = path.equals("order/or/code") ? Json.parse(utf8(body)) : Json.parseObject(utf8(body));
                reply = call(path, account, req);
            }
        }
        send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> call(String path, Map<String, Object> account, Object request) {
        Map<String, Object> req = (Map<String, Object>) request;
        switch (path) {
            case "app/version/update": return versionUpdate();
            case "bn/login": return login(req);
            case "send/sms": return sendSms(req);
            case "bn/account/activate": return changePassword(req, true);
            case "bn/forget/password": return changePassword(req, false);
            case "bn/agent/com": return ok(data.get("companies"));
            case "product/name/select": return products(req);
            case "order/bn/list/count": return orderCounts(account, req);
            case "order/bn/list": return orderList(account, req);
            case "order/detail": return orderDetail(account, req);
            case "quality/audit/rejected/detail": return rejectedDetail(account, req);
            case "order/phase/content/v3": return recordScript(account, req);
            case "order/face-pair": return facePair(req);
            case "auth/sts": return sts(req);
            case "order/add": return addOrder(account, req);
            case "order/add/confirm": return confirmOrder(account, req);
            case "order/delete": return deleteOrder(account, req);
            case "order/or/code": return qrOrderInfo(req);
            case "order/agent/file/list": return pdfList(account, req);
            default: return reply(404, "未知接口: " + path, new LinkedHashMap<>());
        }
    }

    // ---------------------------------------------------------------- account

    @SuppressWarnings("unchecked")
    private Map<String, Object> versionUpdate() {
        Map<String, Object> apk = (Map<String, Object>) data.get("newerApk");
        Map<String, Object> resource = (Map<String, Object>) data.get("resource");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("needUpdate", apk == null ? 0 : 1);
        r.put("downloadUrl", apk == null ? "" : FILES_URL + apk.get("fileName"));
        r.put("sign", apk == null ? "" : md5(read(str(apk.get("file")))));
        r.put("aiVersion", resource.get("aiVersion"));
        r.put("aiFileMd5", aiFileMd5);
        r.put("asrVersion", resource.get("asrVersion"));
        r.put("asrFileMd5", asrFileMd5);
        return ok(r);
    }

    private Map<String, Object> account(Object username, Object agentComCode) {
        for (Map<String, Object> a : accounts) {
            if (a.get("username").equals(username) && a.get("agentComCode").equals(agentComCode)) return a;
        }
        return null;
    }

    private Map<String, Object> login(Map<String, Object> req) {
        Map<String, Object> a = account(req.get("username"), req.get("agentComCode"));
        if (a == null || !a.get("password").equals(req.get("password"))) return fail("用户名或密码错误");
        if (!Boolean.TRUE.equals(a.get("activated"))) return fail("账号未激活,请先激活");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("role", a.get("role"));
        r.put("name", a.get("name"));
        r.put("token", token);
        return ok(r);
    }

    private Map<String, Object> sendSms(Map<String, Object> req) {
        String phone = str(req.get("phoneNum"));
        if (accounts.stream().noneMatch(a -> phone.equals(a.get("phone")))) return fail("该手机号未绑定账号");
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, code);
        System.out.println("[stub sms] phone " + phone + " type " + req.get("type") + " code " + code);
        return ok(new LinkedHashMap<>());
    }

    /** Account activation (activate true) and password reset: both check the account, phone and SMS code. */
    private Map<String, Object> changePassword(Map<String, Object> req, boolean activate) {
        Map<String, Object> a = account(req.get("username"), req.get("agentComCode"));
        String phone = str(req.get("phoneNum"));
        if (a == null || !phone.equals(a.get("phone"))) return fail("账号与手机号不匹配");
        if (!str(req.get("validateCode")).equals(smsCodes.get(phone))) return fail("验证码错误");
        smsCodes.remove(phone);
        a.put("password", str(req.get("password")));
        if (activate) a.put("activated", true);
        return ok(new LinkedHashMap<>());
    }

    // ---------------------------------------------------------------- products and orders

    @SuppressWarnings("unchecked")
    private Map<String, Object> products(Map<String, Object> req) {
        long type = num(req.get("productType"));
        String text = str(req.get("productName"));
        List<Object> names = new ArrayList<>();
        for (Map<String, Object> p : (List<Map<String, Object>>) data.get("products")) {
            if ((type == 0 || num(p.get("type")) == type) && str(p.get("name")).contains(text)) names.add(p.get("name"));
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("totalCount", names.size());
        r.put("productNameList", page(names, num(req.get("page")), num(req.get("perpage"))));
        return ok(r);
    }

    private Map<String, Object> orderCounts(Map<String, Object> account, Map<String, Object> req) {
        List<Long> wait2Upload = longs(req.get("wait2UploadOrderList"));
        Map<String, Integer> counts = new HashMap<>();
        for (Map<String, Object> o : orders) {
            if (!o.get("agent").equals(account.get("username"))) continue;
            if ("wait2record".equals(o.get("status")) && wait2Upload.contains(num(o.get("orderRecordId")))) continue;
            counts.merge(str(o.get("status")), 1, Integer::sum);
        }
        List<Object> needDel = new ArrayList<>();
        for (Long id : wait2Upload) {
            Map<String, Object> o = order(account, id);
            if (o == null || !("wait2record".equals(o.get("status")) || "rejected".equals(o.get("status")))) needDel.add(id);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("wait2RecordCount", counts.getOrDefault("wait2record", 0));
        r.put("wait2QualityAuditCount", counts.getOrDefault("wait2audit", 0));
        r.put("rejectedCount", counts.getOrDefault("rejected", 0));
        r.put("completedCount", counts.getOrDefault("completed", 0));
        r.put("needDelList", needDel);
        return ok(r);
    }

    private Map<String, Object> orderList(Map<String, Object> account, Map<String, Object> req) {
        int listType = (int) num(req.get("listType"));
        String status = listType < STATUSES.length ? STATUSES[listType] : "-";
        String text = str(req.get("name"));
        List<Long> wait2Upload = longs(req.get("wait2UploadOrderList"));
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> o : orders) {
            Map<String, Object> row = row(o);
            if (!o.get("agent").equals(account.get("username"))) continue;
            if (status != null && !status.equals(o.get("status"))) continue;
            if ("wait2record".equals(o.get("status")) && wait2Upload.contains(num(o.get("orderRecordId")))) continue;
            if (!(str(row.get("customerName")).contains(text) || str(row.get("productName")).contains(text)
                    || str(row.get("orderId")).contains(text))) continue;
            rows.add(row);
        }
        rows.sort((a, b) -> str(((Map<?, ?>) b).get("createTime")).compareTo(str(((Map<?, ?>) a).get("createTime"))));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("totalCount", rows.size());
        r.put("orderList", page(rows, num(req.get("page")), num(req.get("perPage"))));
        return ok(r);
    }

    /** The six list keys, read off the order's info sections (the order/add body). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> row(Map<String, Object> o) {
        Map<String, Object> info = (Map<String, Object>) o.get("info");
        Map<String, Object> base = (Map<String, Object>) info.getOrDefault("投保基本信息", Map.of());
        Map<String, Object> holder = (Map<String, Object>) info.getOrDefault("投保人信息", Map.of());
        boolean policy = base.containsKey("投保单号"); // QR (electronic) orders carry a policy number, paper ones a serial
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("customerName", str(holder.get("投保人姓名")));
        r.put("productName", str(base.get("主险名称")));
        r.put("orderId", str(base.get(policy ? "投保单号" : "投保书流水号")));
        r.put("createTime", o.get("createTime"));
        r.put("orderRecordId", o.get("orderRecordId"));
        r.put("orderNoType", policy ? 1 : 2);
        return r;
    }

    private Map<String, Object> order(Map<String, Object> account, Object id) {
        for (Map<String, Object> o : orders) {
            if (num(o.get("orderRecordId")) == num(id) && o.get("agent").equals(account.get("username"))) return o;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> orderDetail(Map<String, Object> account, Map<String, Object> req) {
        Map<String, Object> o = order(account, req.get("orderRecordId"));
        if (o == null) return fail("订单不存在");
        List<Object> sections = new ArrayList<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) o.get("info")).entrySet()) {
            Map<String, Object> section = new LinkedHashMap<>();
            section.put("title", e.getKey());
            section.put("subInfo", e.getValue());
            sections.add(section);
        }
        return ok(sections);
    }

    private Map<String, Object> rejectedDetail(Map<String, Object> account, Map<String, Object> req) {
        Map<String, Object> o = order(account, req.get("orderRecordId"));
        if (o == null || !"rejected".equals(o.get("status"))) return fail("订单未被驳回");
        return ok(o.get("rejected"));
    }

    private Map<String, Object> recordScript(Map<String, Object> account, Map<String, Object> req) {
        Map<String, Object> o = order(account, req.get("orderRecordId"));
        if (o == null) return fail("订单不存在");
        Map<String, Object> video = script(o);
        video.put("recordBeginTime", String.valueOf(num(req.get("recordingBeginTime"))));
        return ok(video);
    }

    /**
     * The order's recording script (a Video JSON from data "scripts"), with {customerName} and
     * {productName} filled in, the order id set and insureSelf 1 when the holder insures himself.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> script(Map<String, Object> o) {
        Map<String, Object> row = row(o);
        String text = Json.write(((Map<String, Object>) data.get("scripts")).get(o.get("script")))
                .replace("{customerName}", Json.write(row.get("customerName")).replace("\"", ""))
                .replace("{productName}", Json.write(row.get("productName")).replace("\"", ""));
        Map<String, Object> video = Json.parseObject(text);
        Map<String, Object> holder = (Map<String, Object>) ((Map<String, Object>) o.get("info")).getOrDefault("投保人信息", Map.of());
        video.put("orderRecordId", o.get("orderRecordId"));
        video.put("insureSelf", "本人".equals(holder.get("投保人与被保人关系")) ? 1 : 0);
        return video;
    }

    /**
     * TTS stand-in (no speech engine here): for every little phase but READ (7), the text is split
     * into sentences and each becomes <littlePhaseMp3Name>_<n>.mp3, which holds a plain tone WAV
     * whose length follows the sentence length.
     */
    @SuppressWarnings("unchecked")
    private byte[] tts(Map<String, Object> o) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        for (Object big : (List<Object>) script(o).get("bigPhaseList")) {
            for (Object l : (List<Object>) ((Map<String, Object>) big).get("littlePhaseList")) {
                Map<String, Object> little = (Map<String, Object>) l;
                String name = str(little.get("littlePhaseMp3Name"));
                if (num(little.get("littlePhaseType")) == 7 || name.isEmpty()) continue;
                int n = 0;
                for (String sentence : str(little.get("littlePhaseTtsContent")).split("(?<=[。！？!?；;])")) {
                    if (!sentence.isBlank()) files.put(name + "_" + n++ + ".mp3", tone(sentence.trim().length()));
                }
            }
        }
        return zip(files);
    }

    /** 8 kHz 8-bit mono 440 Hz tone, 0.2 s per character. */
    private static byte[] tone(int chars) {
        int rate = 8000;
        int n = rate * chars / 5;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int k = 0; k < n; k++) b.put((byte) (128 + 40 * Math.sin(2 * Math.PI * 440 * k / rate)));
        return b.array();
    }

    /**
     * Face-service stand-in (no face comparison here): isPair is true when both Base64 texts decode
     * to images; confidence is 1 minus the difference of their mean brightness.
     */
    private Map<String, Object> facePair(Map<String, Object> req) {
        BufferedImage idCard = image(req.get("idCardImageBase64"));
        BufferedImage face = image(req.get("faceImageBase64"));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("isPair", idCard != null && face != null);
        r.put("confidence", idCard == null || face == null ? "0.00"
                : String.format("%.2f", 1 - Math.abs(brightness(idCard) - brightness(face)) / 255));
        return ok(r);
    }

    private static BufferedImage image(Object base64) {
        try {
            return base64 == null ? null : ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64.toString())));
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    private static double brightness(BufferedImage im) {
        double sum = 0;
        for (int y = 0; y < im.getHeight(); y++) {
            for (int x = 0; x < im.getWidth(); x++) {
                int p = im.getRGB(x, y);
                sum += 0.299 * (p >> 16 & 255) + 0.587 * (p >> 8 & 255) + 0.114 * (p & 255);
            }
        }
        return sum / Math.max(1, im.getWidth() * im.getHeight());
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> sts(Map<String, Object> req) {
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        List<Object> keys = new ArrayList<>();
        for (int k = 0; k < num(req.get("videoUrlNums")); k++) keys.add("video/" + day + "/" + UUID.randomUUID() + ".mp4");
        for (Object key : keys) grantedKeys.add((String) key);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("accessKeyId", "STS." + hex(8));
        r.put("accessKeySecret", hex(16));
        r.put("securityToken", hex(32));
        r.put("bucketName", ((Map<String, Object>) data.get("oss")).get("bucketName"));
        r.put("endpoint", "http://" + OSS_HOST);
        r.put("videoUrls", keys);
        return ok(r);
    }

    /** Creates an order from the screen's sections; an existing 投保单号/投保书流水号 answers exist "1" and waits for confirm. */
    private Map<String, Object> addOrder(Map<String, Object> account, Map<String, Object> info) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("info", info);
        o.put("createTime", now());
        String orderId = str(row(o).get("orderId"));
        Map<String, Object> existing = null;
        for (Map<String, Object> e : orders) if (orderId.equals(row(e).get("orderId"))) existing = e;
        if (existing != null) {
            pendingCover.put(num(existing.get("orderRecordId")), info);
            o.put("orderRecordId", existing.get("orderRecordId"));
            o.put("createTime", existing.get("createTime"));
        } else {
            o.put("orderRecordId", nextOrderRecordId++);
            o.put("status", "wait2record");
            o.put("agent", account.get("username"));
            o.put("script", data.get("defaultScript"));
            orders.add(o);
        }
        Map<String, Object> row = row(o);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("exist", existing != null ? "1" : "0");
        r.put("orderNoType", row.get("orderNoType"));
        r.put(num(row.get("orderNoType")) == 1 ? "orderId" : "serialNo", orderId);
        r.put("customerName", row.get("customerName"));
        r.put("productName", row.get("productName"));
        r.put("createTime", row.get("createTime"));
        r.put("orderRecordId", row.get("orderRecordId"));
        return ok(r);
    }

    /** cover 1 replaces the existing order with the waiting body (back to wait-to-record), 2 drops it. */
    private Map<String, Object> confirmOrder(Map<String, Object> account, Map<String, Object> req) {
        long id = num(req.get("orderRecordId"));
        Map<String, Object> info = pendingCover.remove(id);
        if (info == null) return fail("没有待确认的订单");
        if (num(req.get("cover")) == 1) {
            for (Map<String, Object> o : orders) {
                if (num(o.get("orderRecordId")) != id) continue;
                o.put("info", info);
                o.put("createTime", now());
                o.put("status", "wait2record");
                o.put("agent", account.get("username"));
                o.remove("rejected");
            }
        }
        return ok(new LinkedHashMap<>());
    }

    private Map<String, Object> deleteOrder(Map<String, Object> account, Map<String, Object> req) {
        Map<String, Object> o = order(account, req.get("orderRecordId"));
        if (o == null) return fail("订单不存在");
        orders.remove(o);
        return ok(new LinkedHashMap<>());
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> qrOrderInfo(Map<String, Object> qr) {
        for (Map<String, Object> q : (List<Map<String, Object>>) data.get("qrOrders")) {
            if (q.get("tokenId").equals(qr.get("tokenId"))) return ok(q.get("info"));
        }
        return fail("二维码已失效");
    }

    /** The PDFs named by the FILE_SHOW (3) phases of the order's script; none for a paper order. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> pdfList(Map<String, Object> account, Map<String, Object> req) {
        Map<String, Object> o = order(account, req.get("orderRecordId"));
        if (o == null) return fail("订单不存在");
        if (num(row(o).get("orderNoType")) != 1) return ok(new ArrayList<>());
        List<String> names = new ArrayList<>();
        for (Object big : (List<Object>) script(o).get("bigPhaseList")) {
            for (Object l : (List<Object>) ((Map<String, Object>) big).get("littlePhaseList")) {
                if (num(((Map<String, Object>) l).get("littlePhaseType")) == 3) names.add(str(((Map<String, Object>) l).get("pdfFileName")));
            }
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> pdf : (List<Map<String, Object>>) data.get("pdfs")) {
            if (!names.contains(pdf.get("fileName"))) continue;
            byte[] bytes = read(str(pdf.get("file")));
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("fileName", pdf.get("fileName"));
            info.put("fileSize", String.valueOf(bytes.length));
            info.put("fileMd5", md5(bytes));
            info.put("ossUrl", FILES_URL + pdf.get("fileName"));
            info.put("fileSource", pdf.get("fileSource"));
            list.add(info);
        }
        return ok(list);
    }

    /** The recorded video must be in OSS and json.txt's order must be waiting to record or rejected; it then waits for audit. */
    private Map<String, Object> submit(Map<String, Object> account, Map<String, byte[]> parts) {
        String videoUrl = parts.containsKey("videoUrl") ? utf8(parts.get("videoUrl")) : "";
        if (!ossObjects.containsKey(videoUrl)) return fail("视频未上传");
        if (!parts.containsKey("jsonData")) return fail("缺少录制数据");
        Map<String, Object> video = Json.parseObject(utf8(parts.get("jsonData")));
        Map<String, Object> o = order(account, video.get("orderRecordId"));
        if (o == null || !("wait2record".equals(o.get("status")) || "rejected".equals(o.get("status")))) {
            return fail("订单状态不允许提交");
        }
        o.put("status", "wait2audit");
        o.put("videoUrl", videoUrl);
        o.put("video", video);
        return ok(new LinkedHashMap<>());
    }

    // ---------------------------------------------------------------- OSS

    /** The calls the OSS Android SDK makes for a ResumableUploadRequest, plus plain PUT and GET of an object. */
    private void oss(HttpExchange ex, String key, byte[] body) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String method = ex.getRequestMethod();
        String bucket = str(((Map<?, ?>) data.get("oss")).get("bucketName"));
        ex.getResponseHeaders().set("x-oss-request-id", hex(12));
        String uploadId = q.get("uploadId");
        // A GET is never checked, so any stored object can be fetched by any caller. In OSS, a GET
        // needs the same authorisation as any other request unless the object or its bucket is
        // readable by all.
        if (!"GET".equals(method) && !grantedKeys.contains(key)) {
            ossError(ex, 403, "AccessDenied", "You have no right to access this object.");
            return;
        }
        if ("POST".equals(method) && q.containsKey("uploads")) {
            uploadId = hex(16).toUpperCase();
            uploads.put(uploadId, new Upload(key));
            xml(ex, 200, "<InitiateMultipartUploadResult><Bucket>" + bucket + "</Bucket><Key>" + key + "</Key><UploadId>"
                    + uploadId + "</UploadId></InitiateMultipartUploadResult>");
            return;
        }
        if (uploadId != null) {
            Upload up = uploads.get(uploadId);
            if (up == null || !up.key.equals(key)) {
                ossError(ex, 404, "NoSuchUpload", "The specified upload does not exist.");
            } else if ("PUT".equals(method)) {
                // Part sizes are not checked, so a part of any size, even an empty one, is stored
                // here. OSS will not complete an upload in which any part but the last is under
                // 100 KB.
                up.parts.put(Integer.parseInt(q.get("partNumber")), body);
                ex.getResponseHeaders().set("ETag", "\"" + md5(body).toUpperCase() + "\"");
                send(ex, 200, "application/xml", new byte[0]);
            } else if ("GET".equals(method)) {
                StringBuilder x = new StringBuilder("<ListPartsResult><Bucket>" + bucket + "</Bucket><Key>" + key
                        + "</Key><UploadId>" + uploadId + "</UploadId><PartNumberMarker>0</PartNumberMarker>");
                int last = 0;
                SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                iso.setTimeZone(TimeZone.getTimeZone("UTC"));
                for (Map.Entry<Integer, byte[]> p : up.parts.entrySet()) {
                    last = p.getKey();
                    // LastModified is the time of this listing, whereas OSS gives the time each
                    // part was uploaded.
                    x.append("<Part><PartNumber>").append(last).append("</PartNumber><LastModified>").append(iso.format(new Date()))
                            .append("</LastModified><ETag>\"").append(md5(p.getValue()).toUpperCase()).append("\"</ETag><Size>")
                            .append(p.getValue().length).append("</Size></Part>");
                }
                // Every part is listed in one answer, with MaxParts fixed at 1000 and IsTruncated
                // always false. The max-parts and part-number-marker query values are ignored
                // here, while OSS pages the list.
                x.append("<NextPartNumberMarker>").append(last).append("</NextPartNumberMarker><MaxParts>1000</MaxParts>")
                        .append("<IsTruncated>false</IsTruncated></ListPartsResult>");
                xml(ex, 200, x.toString());
            } else if ("POST".equals(method)) {
                ByteArrayOutputStream object = new ByteArrayOutputStream();
                StringBuilder etags = new StringBuilder();
                // Only the PartNumber elements of the body are read. The ETag sent with each part
                // is never compared with the stored part, and parts may be named in any order or
                // more than once. OSS answers these cases with InvalidPart or InvalidPartOrder.
                Matcher m = Pattern.compile("<PartNumber>(\\d+)</PartNumber>").matcher(utf8(body));
                while (m.find()) {
                    byte[] part = up.parts.get(Integer.parseInt(m.group(1)));
                    if (part == null) {
                        ossError(ex, 400, "InvalidPart", "Part " + m.group(1) + " was not uploaded.");
                        return;
                    }
                    object.write(part);
                    etags.append(md5(part));
                }
                uploads.remove(uploadId);
                ossObjects.put(key, object.toByteArray());
                xml(ex, 200, "<CompleteMultipartUploadResult><Location>http://" + OSS_HOST + "/" + key + "</Location><Bucket>"
                        + bucket + "</Bucket><Key>" + key + "</Key><ETag>\"" + md5(etags.toString().getBytes(StandardCharsets.US_ASCII)).toUpperCase()
                        + "-" + up.parts.size() + "\"</ETag></CompleteMultipartUploadResult>");
            } else {
                ossError(ex, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
            }
        } else if ("PUT".equals(method)) {
            ossObjects.put(key, body);
            ex.getResponseHeaders().set("ETag", "\"" + md5(body).toUpperCase() + "\"");
            send(ex, 200, "application/xml", new byte[0]);
        } else if ("GET".equals(method) && ossObjects.containsKey(key)) {
            // A Range header is ignored: the whole object always comes back with status 200. OSS
            // answers a valid range with 206 and only the bytes asked for.
            send(ex, 200, "application/octet-stream", ossObjects.get(key));
        } else if ("GET".equals(method)) {
            ossError(ex, 404, "NoSuchKey", "The specified key does not exist.");
        } else {
            // A HEAD or DELETE gets 403 for a key that was never granted, and 405 otherwise. OSS
            // answers HEAD on an object with its metadata and DELETE by removing it.
            ossError(ex, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        }
    }

    private void ossError(HttpExchange ex, int status, String code, String message) throws IOException {
        xml(ex, status, "<Error><Code>" + code + "</Code><Message>" + message + "</Message><RequestId>"
                + ex.getResponseHeaders().getFirst("x-oss-request-id") + "</RequestId><HostId>" + OSS_HOST + "</HostId></Error>");
    }

    private static void xml(HttpExchange ex, int status, String xml) throws IOException {
        send(ex, status, "application/xml",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> reply(int code, String msg, Object result) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("msg", msg);
        r.put("result", result);
        return r;
    }

    private static Map<String, Object> ok(Object result) {
        return reply(0, "成功", result);
    }

    private static Map<String, Object> fail(String msg) {
        return reply(1, msg, new LinkedHashMap<>());
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    /** A download under /files/: a PDF of data "pdfs" or the data's newer APK, by file name. */
    @SuppressWarnings("unchecked")
    private Path file(String fileName) {
        List<Map<String, Object>> files = new ArrayList<>((List<Map<String, Object>>) data.get("pdfs"));
        if (data.get("newerApk") != null) files.add((Map<String, Object>) data.get("newerApk"));
        for (Map<String, Object> f : files) {
            if (fileName.equals(f.get("fileName"))) return baseDir.resolve(str(f.get("file")));
        }
        return null;
    }

    private byte[] read(String relative) {
        try {
            return Files.readAllBytes(baseDir.resolve(relative));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> multipart(byte[] body, String contentType) {
        byte[] boundary = ("--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0 && pos + boundary.length + 2 <= body.length && body[pos + boundary.length] != '-') {
            int start = pos + boundary.length + 2;
            int end = indexOf(body, headEnd, start);
            int next = indexOf(body, boundary, end + 4);
            if (end < 0 || next < 0) break;
            String head = new String(body, start, end - start, StandardCharsets.UTF_8);
            parts.put(head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1"), Arrays.copyOfRange(body, end + 4, next - 2));
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            q.put(decode(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : decode(kv.substring(eq + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        return java.net.URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static byte[] zip(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(f.getKey()));
                zip.write(f.getValue());
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static List<Object> page(List<Object> all, long page, long perPage) {
        int from = (int) Math.min(all.size(), Math.max(0, (page - 1) * perPage));
        return new ArrayList<>(all.subList(from, (int) Math.min(all.size(), from + perPage)));
    }

    private static List<Long> longs(Object list) {
        List<Long> r = new ArrayList<>();
        if (list instanceof List) for (Object o : (List<?>) list) r.add(num(o));
        return r;
    }

    private static long num(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        return o == null || o.toString().isEmpty() ? 0 : Long.parseLong(o.toString());
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    private static String utf8(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(bytes)) s.append(String.format("%02x", x));
            return s.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
