// Stand-in for the bike company's server: HTTP API (port 1010) and JPush id registration over TCP (9900).
// Run alone from the project root: java stubs/server/StandInServer.java [port]
package server;

import com.sun.net.httpserver.*;
import java.io.*;
import java.math.BigDecimal;
import java.net.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.stream.Collectors;

public class StandInServer {
    private static final Charset U8 = StandardCharsets.UTF_8, L1 = StandardCharsets.ISO_8859_1;

    public final List<Map<String, String>> reports = list(), closeAddresses = list(), fencePoints = list(), registrations = list();

    private final Map<String, String> settings = new HashMap<>();
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final Map<String, List<String[]>> rows = new HashMap<>();  // fence, activity, message, coupon
    private final Path dir;
    private final ExecutorService pool = Executors.newCachedThreadPool(StandInServer::daemon);
    private HttpServer http;
    private ServerSocket tcp;
    private volatile boolean verbose;

    private StandInServer(Path dataFile) throws IOException {
        dir = dataFile.toAbsolutePath().getParent();
        for (String line : Files.readAllLines(dataFile, U8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t"), r = Arrays.stream(f, 1, f.length).map(x -> x.equals("-") ? "" : x).toArray(String[]::new);
            switch (f[0]) {
                case "setting" -> settings.put(r[0], r[1]);
                case "user" -> {
                    var u = new LinkedHashMap<String, String>();
                    String[] k = {"phone", "balance", "integral", "deposit", "card", "name", "payAccount"};
                    for (int i = 0; i < k.length; i++) u.put(k[i], r[i]);
                    users.put(r[0], u);
                }
                default -> rows.computeIfAbsent(f[0], k -> new ArrayList<>()).add(r);
            }
        }
    }

    public static StandInServer start(int httpPort, int tcpPort, Path dataFile) throws IOException {
        var s = new StandInServer(dataFile);
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        s.tcp = new ServerSocket(tcpPort, 50, lo);
        s.http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        s.http.createContext("/", s::handle);
        s.http.setExecutor(s.pool);
        s.http.start();
        daemon(s::accept).start();
        return s;
    }

    public int httpPort() { return http.getAddress().getPort(); }

    public int tcpPort() { return tcp.getLocalPort(); }

    public void stop() {
        try {
            tcp.close();
        } catch (IOException ignored) { }
        http.stop(0);
        pool.shutdownNow();
    }

    public Map<String, String> user(String phone) {
        synchronized (users) {
            var u = users.get(phone);
            return u == null ? null : new LinkedHashMap<>(u);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String p = ex.getRequestURI().getPath();
            var q = parse(ex.getRequestURI().getRawQuery());
            String id = q.get("UserId");
            if (p.equals("/img/top.png")) {
                send(ex, "image/png", Files.readAllBytes(dir.resolve("top.png")));
                return;
            }
            if (p.equals("/Index/Welfare")) {
                String u = String.valueOf(id).replace("<", "&lt;");
                send(ex, "text/html; charset=utf-8", ("<html><body>福利中心：用户 " + u + "</body></html>").getBytes(U8));
                return;
            }
            Object r = switch (p) {
                case "/api/AD/GetShowAD" -> m("Success", true, "Code", "0037", "Message", settings.get("showAd"));
                case "/api/AD/GetShowADOne" -> m("Success", true, "Code", "0038", "Message", settings.get("adImage"),
                        "Url", settings.get("adUrl"));
                case "/api/User/GetUserData" -> {
                    var u = user(q.get("userid"));
                    yield u == null ? m("Success", false, "Code", "0002", "Message", "用户不存在")
                            : m("Success", true, "Balance", num(u.get("balance")), "Integral", num(u.get("integral")),
                            "Deposit", num(u.get("deposit")), "CardNumber", u.get("card"), "FullName", u.get("name"));
                }
                case "/api/Charge/GetCustomStandard" -> m("Success", true, "Code", settings.get("standardCode"),
                        "Message", settings.get("standardText"));
                case "/api/Feedback/UpBack" -> upBack(ex);
                case "/api/Coupon/GetCouponData" -> {
                    var l = new ArrayList<Object>();
                    for (String[] c : mine(rows.get("coupon"), id))
                        l.add(m("rownum", l.size() + 1, "Name", c[1], "Amount", num(c[2])));
                    yield page(l, q.get("Row"), q.get("Page"));
                }
                case "/api/Deposit/DepositLook" -> {
                    var u = user(id);
                    yield u == null ? m("Success", "false", "Code", "", "Message", "用户不存在")
                            : m("Success", "true", "Code", u.get("payAccount"), "Message", "押金将原路退回");
                }
                case "/api/Deposit/DepositBack" -> depositBack(id, q.get("PayId"));
                case "/api/Fence/FencePoint" -> {
                    rec(fencePoints, "FencePoint", "UserId", id, "Lat", q.get("Lat"), "Lng", q.get("Lng"));
                    yield fence(q.get("Lat"), q.get("Lng"));
                }
                case "/api/Bike/UpCloseAddress" -> {
                    rec(closeAddresses, "UpCloseAddress", "UserId", id, "deviceNo", q.get("deviceNo"),
                            "Lon", q.get("Lon"), "Lat", q.get("Lat"));
                    yield ok("锁车地址已记录");
                }
                case "/api/Active/GetActivePage" -> {
                    var l = new ArrayList<Object>();
                    for (String[] a : rows.get("activity")) l.add(m("title", a[0], "url", a[1], "content", a[2]));
                    yield page(l, q.get("rows"), q.get("page"));
                }
                case "/api/Message/GetMessage" -> {
                    if (user(id) == null) yield no(List.of());
                    var l = new ArrayList<Object>();
                    for (String[] g : mine(rows.get("message"), id))
                        l.add(m("createdate", g[1], "message", g[2], "url", g[3].isEmpty() ? null : g[3]));
                    yield ok(page(l, q.get("Row"), q.get("Page")));
                }
                default -> null;
            };
            if (r == null) ex.sendResponseHeaders(404, -1);
            else send(ex, "application/json; charset=utf-8", j(r).getBytes(U8));
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private Object upBack(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type") + "";
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        Map<String, String> f;
        int size;
        if (ct.startsWith("multipart/") && bm.find()) {
            f = new HashMap<>();
            size = 0;
            // ISO-8859-1: one char per byte
            for (String part : new String(body, L1).split(Pattern.quote("--" + bm.group(1)))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher nm = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
                if (!nm.find()) continue;
                String v = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                if (nm.group(1).equals("file")) size = v.length();
                else f.put(nm.group(1), new String(v.getBytes(L1), U8));
            }
        } else {
            f = parse(new String(body, U8));
            size = f.getOrDefault("file", "").getBytes(U8).length;
        }
        String id = f.get("UserId");
        String err = blank(id) ? "用户编号不能为空" : blank(f.get("title")) ? "标题不能为空"
                : blank(f.get("deviceNo")) ? "设备号不能为空" : user(id) == null ? "用户不存在" : null;
        if (err != null) return no(err);
        rec(reports, "UpBack", "UserId", id, "title", f.get("title"), "content", f.getOrDefault("content", ""),
                "deviceNo", f.get("deviceNo"), "fileSize", String.valueOf(size));
        return ok("提交成功");
    }

    private Object depositBack(String phone, String payId) {
        synchronized (users) {
            var u = users.get(phone);
            if (u == null || blank(payId) || !payId.equals(u.get("payAccount")))
                return no("退款账号不符");
            return ok("押金" + u.put("deposit", "0") + "元已退回" + payId);
        }
    }

    private Object fence(String lat, String lng) {
        try {
            double[] c = Arrays.stream(rows.get("fence").get(0)).mapToDouble(Double::parseDouble).toArray();  // lat, lng, metres
            double d = 111195 * Math.hypot(Double.parseDouble(lat) - c[0], (Double.parseDouble(lng) - c[1]) * Math.cos(Math.toRadians(c[0])));
            return ok(d <= c[2] ? "在电子围栏内" : "不在电子围栏内");
        } catch (RuntimeException e) {
            return no("坐标无效");
        }
    }

    private void accept() {
        while (!tcp.isClosed()) {
            try {
                Socket c = tcp.accept();
                pool.execute(() -> register(c));
            } catch (Exception ignored) { }
        }
    }

    // one line {"JPushId":"..","UserTel":".."} per connection
    private void register(Socket c) {
        try (c) {
            c.setSoTimeout(5000);
            String line = new BufferedReader(new InputStreamReader(c.getInputStream(), U8)).readLine();
            if (line == null) return;
            rec(registrations, "TCP", "JPushId", field(line, "JPushId"), "UserTel", field(line, "UserTel"));
            c.getOutputStream().write("OK\n".getBytes(U8));
        } catch (IOException ignored) { }
    }

    private void rec(List<Map<String, String>> list, String kind, String... kv) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
        list.add(r);
        if (verbose) System.out.println(kind + " " + r);
    }

    private static List<String[]> mine(List<String[]> rows, String phone) {
        return rows.stream().filter(r -> r[0].equals(phone)).toList();
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    }

    private static List<Object> page(List<Object> all, String rows, String page) {
        int r = toInt(rows, 10), from = Math.min(all.size(), Math.max(0, (toInt(page, 1) - 1) * r));
        return all.subList(from, Math.min(all.size(), from + r));
    }

    private static int toInt(String s, int def) { return s != null && s.matches("\\d{1,9}") ? Integer.parseInt(s) : def; }

    private static boolean blank(String s) { return s == null || s.isBlank(); }

    private static BigDecimal num(String s) { return new BigDecimal(s); }

    private static Map<String, String> parse(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null) for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), U8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), U8));
        }
        return m;
    }

    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(?:null|\"((?:[^\"\\\\]|\\\\.)*)\")").matcher(json);
        if (!m.find() || m.group(1) == null) return null;
        return Pattern.compile("\\\\(?:u(\\p{XDigit}{4})|(.))").matcher(m.group(1)).replaceAll(e -> Matcher.quoteReplacement(
                e.group(1) != null ? "" + (char) Integer.parseInt(e.group(1), 16) : e.group(2)));
    }

    private static List<Map<String, String>> list() { return Collections.synchronizedList(new ArrayList<>()); }

    private static Map<String, Object> ok(Object msg) { return m("Success", true, "Message", msg); }

    private static Map<String, Object> no(Object msg) { return m("Success", false, "Message", msg); }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    private static String j(Object v) {
        if (v instanceof Map<?, ?> mp)
            return mp.entrySet().stream().map(e -> j(e.getKey()) + ":" + j(e.getValue())).collect(Collectors.joining(",", "{", "}"));
        if (v instanceof List<?> l) return l.stream().map(StandInServer::j).collect(Collectors.joining(",", "[", "]"));
        if (!(v instanceof String s)) return String.valueOf(v);
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
    }

    public static void main(String[] args) throws Exception {
        var s = start(args.length > 0 ? Integer.parseInt(args[0]) : 1010, 9900, Path.of("stubs/server/data.txt"));
        s.verbose = true;
        System.out.println("HTTP http://127.0.0.1:" + s.httpPort());
        System.out.println("TCP  127.0.0.1:" + s.tcpPort());
        Thread.currentThread().join();
    }
}
