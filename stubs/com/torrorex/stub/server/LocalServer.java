// Stand-in for the resource store's server and the coin game's server (neither can be had): a small
// local HTTP server (JDK com.sun.net.httpserver) on a free loopback port. The app keeps its coded hosts
// (*.example): startAsProxy() makes this server the JVM's HTTP proxy, so requests arrive with absolute
// URIs and are answered by path; the host is ignored.
//
// Store lists, item lists, images and zips come from the sample packs in stubs/server-data (or the
// folder named by -Dlocalserver.data), read at request time:
//   <Group>/<sid>_<Section_title>/<id>_<coin>_<Pack_name>/<top folder>/...   Group: Stickers|Puzzle|PIP|Frame
// The pack's top folder is what its zip holds (sticker_<id>/, template_<type>_<grids>_<id>/, frame_<id>/);
// a banner.png beside it makes the pack a banner (big_img). "hot" orders by downloads served here.
// The old downloader's groups (*_cate.php) are a type's store sections; its collage and PIP lists
// (puzzle.php, sid its own group) are the templates of type cid that take "type" photos.
// Coin state (balance, check-in streak, owned templates) is kept in memory per device ("uid" of the
// request) until stop(), as are the ad statistics a device posts (adStats). The ad config
// (ads_and_type*.php) is answered with the app's own src/main/assets/ad_config_default.json.
// The statistics, push and message endpoints answer {"errorcode":0}; every JSON-endpoint request is kept
// (received(endpoint)) until stop(). The family-app list (getdownloads.php) is Recommend/apps.json.
// Start: LocalServer.startAsProxy() in a test; from the project root in a shell (needs only the JDK):
//   java -cp target/classes com.torrorex.stub.server.LocalServer [port]
package com.torrorex.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@SuppressWarnings("unchecked")
public final class LocalServer {
    static final String[] GROUPS = {"Stickers", "Puzzle", "PIP", "Frame"};
    /** Items per list on a store page; the "more" lists give them all. */
    static final int PAGE = 2;

    private static HttpServer server;
    private static File dataDir;
    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<Integer, Integer> downloads = new ConcurrentHashMap<>();
    private static int nextUserId = 1001;
    /** Ad statistics rows posted by each device (adsdata_and_total.php), oldest first. */
    private static final Map<String, List<Object>> adStats = new HashMap<>();
    /** The parameters of every JSON-endpoint request, by the endpoint's file name, oldest first. */
    private static final Map<String, List<Map<String, Object>>> received = new HashMap<>();

    private LocalServer() {
    }

    /** Starts the server on a free loopback port (once) and returns the port. */
    public static synchronized int start() throws IOException {
        return start(0);
    }

    /** Starts the server and makes it the JVM's HTTP and HTTPS proxy (http[s].proxyHost/proxyPort). */
    public static synchronized int startAsProxy() throws IOException {
        int port = start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "127.0.0.1"); // https (SDK hosts) ends here too: no tunnel
        System.setProperty("https.proxyPort", String.valueOf(port));
        return port;
    }

    public static synchronized int getPort() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** Stops the server, forgets every device's coins and the download counts, and drops the proxy. */
    public static synchronized void stop() {
        if (server == null) return;
        if (String.valueOf(getPort()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        server.stop(0);
        server = null;
        accounts.clear();
        downloads.clear();
        adStats.clear();
        received.clear();
    }

    /** The coin balance the server holds for a device (its "uid"), or -1 if it never called. */
    public static synchronized int coins(String device) {
        Account a = accounts.get(device);
        return a == null ? -1 : a.coins;
    }

    /** The ad statistics rows the server holds for a device (its "uid"): adkey, type, adssource, date, total. */
    public static synchronized List<Object> adStats(String device) {
        return new ArrayList<>(adStats.getOrDefault(device, new ArrayList<>()));
    }

    /** The parameters of the requests posted to an endpoint (e.g. "savetoken.php"), oldest first. */
    public static synchronized List<Map<String, Object>> received(String endpoint) {
        return new ArrayList<>(received.getOrDefault(endpoint, new ArrayList<>()));
    }

    private static synchronized int start(int port) throws IOException {
        if (server != null) return getPort();
        dataDir = new File(System.getProperty("localserver.data", "stubs/server-data"));
        if (!dataDir.isDirectory()) throw new IOException("no sample packs at " + dataDir.getAbsolutePath());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", LocalServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return getPort();
    }

    /** Command line: LocalServer [port]; serves until killed. */
    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("LocalServer on 127.0.0.1:" + port + " (use it as HTTP proxy)");
        Thread.currentThread().join();
    }

    // ---- dispatch ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "127.0.0.1:" + getPort();
            String base = "http://" + host + "/";
            if (path.startsWith("/res/")) {
                File f = new File(dataDir, path.substring(5));
                if (!f.isFile() || !f.getCanonicalPath().startsWith(dataDir.getCanonicalPath() + File.separator)) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
                }
                return;
            }
            if (path.startsWith("/zip/") && path.endsWith(".zip")) {
                Pack p = findPack(path.substring(5, path.length() - 4));
                if (p == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    byte[] zip = zip(p.top);
                    downloads.merge(p.id, 1, Integer::sum);
                    send(ex, 200, "application/zip", zip);
                }
                return;
            }
            if (path.matches(".*/ads_and_type(_new)?\\.php")) { // the ad config: the app's bundled one
                File f = new File(System.getProperty("localserver.adconfig", "src/main/assets/ad_config_default.json"));
                send(ex, 200, "application/json; charset=utf-8", Files.readAllBytes(f.toPath()));
                return;
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, Object> p = params(ex);
            synchronized (LocalServer.class) {
                received.computeIfAbsent(name, k -> new ArrayList<>()).add(p);
            }
            Object reply = answer(name, p, base);
            if (reply == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", json(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Object answer(String name, Map<String, Object> p, String base) {
        String group = str(p, "group_name");
        boolean shop = "1".equals(str(p, "if_buy"));
        switch (name) {
            case "getphotos_store_new.php":
                return map("data", storePage(group, shop, base));
            case "getphotos_store_newhot.php":
                return map("data", items(ordered(packs(group, shop), "2".equals(str(p, "sid"))), -1, base));
            case "getphotos_stickers_more.php":
                return sectionList("Stickers", p, shop, base);
            case "puzzle_new.php":
                return sectionList("Puzzle", p, shop, base);
            case "puzzle.php": { // a store section (sid), else the old downloader's list (its sid names its own group)
                String g = "3".equals(str(p, "cid")) ? "PIP" : "Puzzle";
                Map<String, Object> section = sectionList(g, p, shop, base);
                return ((List<Object>) section.get("data")).isEmpty() ? templateList(g, p, shop, base) : section;
            }
            case "frame_info.php":
                return sectionList("Frame", p, shop, base);
            case "bubble_cate.php": // the old downloader's groups: the store's sections (group 5, clip-art text, has no packs)
                return map("data", "1".equals(str(p, "group")) ? storePage("Stickers", shop, base).get("arr") : new ArrayList<>());
            case "frame_cate.php":
                return map("data", storePage("Frame", shop, base).get("arr"));
            case "getresources.php":
            case "checkin.php":
            case "coin_recharge.php":
            case "coin_buy.php":
            case "coin_gettpl.php":
            case "coin_config.php":
            case "coin_enter.php":
                synchronized (LocalServer.class) {
                    return coin(name, account(p), p, base);
                }
            case "adsdata_and_total.php": { // the rows come as JSON array text under "data"
                Object rows = parse(str(p, "data").isEmpty() ? "[]" : str(p, "data"));
                if (!(rows instanceof List)) return map("errorcode", 1);
                synchronized (LocalServer.class) {
                    adStats.computeIfAbsent(str(p, "uid"), k -> new ArrayList<>()).addAll((List<Object>) rows);
                }
                return map("errorcode", 0);
            }
            case "sourceopenstatistics.php":
            case "sourceopenstatistics_new.php":
            case "sourcebackstatistics.php":
            case "sourcestatistics.php":
            case "savetoken.php":
            case "savereqmsg.php":
            case "setrate.php":
                return map("errorcode", 0);
            case "getdownloads.php": // recommended apps: Recommend/apps.json, "img" relative to the data folder
                try {
                    List<Object> apps = (List<Object>) parse(new String(Files.readAllBytes(
                            new File(dataDir, "Recommend/apps.json").toPath()), StandardCharsets.UTF_8));
                    for (Object app : apps) ((Map<String, Object>) app).put("img", url(base, new File(dataDir, str((Map<String, Object>) app, "img"))));
                    return map("data", apps);
                } catch (IOException e) {
                    return map("data", new ArrayList<>());
                }
            default:
                return null;
        }
    }

    // ---- store ----

    static final class Pack {
        int id;
        int coin;
        String group;
        String sid;
        String section;
        String name;
        File dir;
        File top;
    }

    /** Packs of a group (all groups for "Featured" or none), in folder order; shop mode: priced ones only. */
    static List<Pack> packs(String group, boolean shop) {
        List<Pack> list = new ArrayList<>();
        for (String g : GROUPS) {
            if (group != null && !group.isEmpty() && !"Featured".equals(group) && !g.equals(group)) continue;
            for (File sec : sorted(new File(dataDir, g))) {
                String[] s = sec.getName().split("_", 2);
                for (File dir : sorted(sec)) {
                    String[] n = dir.getName().split("_", 3);
                    List<File> tops = new ArrayList<>();
                    for (File f : sorted(dir)) {
                        if (f.isDirectory()) tops.add(f);
                    }
                    if (n.length < 3 || tops.size() != 1) continue;
                    Pack pk = new Pack();
                    pk.id = Integer.parseInt(n[0]);
                    pk.coin = Integer.parseInt(n[1]);
                    pk.name = n[2].replace('_', ' ');
                    pk.group = g;
                    pk.sid = s[0];
                    pk.section = s.length > 1 ? s[1].replace('_', ' ') : s[0];
                    pk.dir = dir;
                    pk.top = tops.get(0);
                    if (!shop || pk.coin > 0) list.add(pk);
                }
            }
        }
        return list;
    }

    static Pack findPack(String id) {
        for (Pack p : packs(null, false)) {
            if (String.valueOf(p.id).equals(id)) return p;
        }
        return null;
    }

    /** New: newest id first. Hot: most downloaded first, then oldest. */
    static List<Pack> ordered(List<Pack> packs, boolean hot) {
        List<Pack> list = new ArrayList<>(packs);
        list.sort((a, b) -> {
            if (!hot) return b.id - a.id;
            int d = downloads.getOrDefault(b.id, 0) - downloads.getOrDefault(a.id, 0);
            return d != 0 ? d : a.id - b.id;
        });
        return list;
    }

    static Map<String, Object> storePage(String group, boolean shop, String base) {
        List<Pack> packs = packs(group, shop);
        Map<String, Object> data = map("name", group);
        data.put("new", items(ordered(packs, false), PAGE, base));
        data.put("hot", items(ordered(packs, true), PAGE, base));
        List<Object> arr = new ArrayList<>();
        List<Pack> banner = new ArrayList<>();
        Map<String, Object> section = null;
        for (Pack p : packs) {
            if (section == null || !p.sid.equals(section.get("sid"))) {
                section = map("sid", p.sid);
                section.put("name", p.section);
                section.put("group_name", p.group);
                section.put("list", new ArrayList<>());
                arr.add(section);
            }
            List<Object> list = (List<Object>) section.get("list");
            if (list.size() < PAGE) list.add(item(p, base));
            if (new File(p.dir, "banner.png").isFile()) banner.add(p);
        }
        data.put("arr", arr);
        data.put("banner", items(banner, -1, base));
        return data;
    }

    static Map<String, Object> sectionList(String group, Map<String, Object> p, boolean shop, String base) {
        List<Pack> list = new ArrayList<>();
        for (Pack pk : packs(group, shop)) {
            if (pk.sid.equals(str(p, "sid"))) list.add(pk);
        }
        return map("data", items(list, -1, base));
    }

    /** The old downloader's collage and PIP list: the templates of type cid that take "type" photos. */
    static Map<String, Object> templateList(String group, Map<String, Object> p, boolean shop, String base) {
        List<Pack> list = new ArrayList<>();
        for (Pack pk : packs(group, shop)) {
            try {
                Map<String, Object> t = (Map<String, Object>) parse(new String(Files.readAllBytes(
                        new File(pk.top, pk.top.getName() + ".json").toPath()), StandardCharsets.UTF_8));
                if (str(t, "template_type").equals(str(p, "cid")) && ((List<Object>) t.get("grids")).size() == num(str(p, "type"))) list.add(pk);
            } catch (IOException e) {
                // no descriptor: not a template
            }
        }
        return map("data", items(list, -1, base));
    }

    static List<Object> items(List<Pack> packs, int limit, String base) {
        List<Object> list = new ArrayList<>();
        for (Pack p : packs) {
            if (limit >= 0 && list.size() >= limit) break;
            list.add(item(p, base));
        }
        return list;
    }

    static Map<String, Object> item(Pack p, String base) {
        Map<String, Object> m = map("aid", p.id);
        m.put("name", p.name);
        m.put("group_name", p.group);
        m.put("img", url(base, thumb(p.top)));
        if (new File(p.dir, "banner.png").isFile()) m.put("big_img", url(base, new File(p.dir, "banner.png")));
        m.put("zip_link", base + "zip/" + p.id + ".zip");
        m.put("url", m.get("zip_link")); // where the old downloader reads it
        m.put("coin", p.coin);
        if ("Stickers".equals(p.group)) {
            List<Object> thumbs = new ArrayList<>();
            for (File f : sorted(p.top)) {
                File t = new File(f, "sticker_thumb.jpg");
                if (t.isFile()) thumbs.add(map("img", url(base, t)));
            }
            m.put("thumb_list", thumbs);
        }
        return m;
    }

    /** The shallowest file named like a thumbnail. */
    static File thumb(File dir) {
        for (File f : sorted(dir)) {
            if (f.isFile() && f.getName().contains("thumb")) return f;
        }
        for (File f : sorted(dir)) {
            File t = f.isDirectory() ? thumb(f) : null;
            if (t != null) return t;
        }
        return null;
    }

    static String url(String base, File f) {
        if (f == null) return "";
        String rel = dataDir.toURI().relativize(f.toURI()).getPath();
        return base + "res/" + rel;
    }

    /**
     * Zips a pack's top folder: its entry first (the template and frame unzip makes no parents), then the
     * files; subfolders get no entry of their own (the old downloader's unzip takes the last folder entry
     * for the top folder).
     */
    static byte[] zip(File top) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(top.getName() + "/"));
            zip.closeEntry();
            addToZip(zip, top, top.getName() + "/");
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File dir, String name) throws IOException {
        List<File> children = sorted(dir);
        for (File f : children) {
            if (f.isFile()) {
                zip.putNextEntry(new ZipEntry(name + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
        for (File f : children) {
            if (f.isDirectory()) addToZip(zip, f, name + f.getName() + "/");
        }
    }

    static List<File> sorted(File dir) {
        File[] files = dir.listFiles();
        List<File> list = new ArrayList<>(files == null ? new ArrayList<File>() : Arrays.asList(files));
        list.sort((a, b) -> a.getName().compareTo(b.getName()));
        return list;
    }

    // ---- coins ----

    static final class Account {
        int userId;
        int coins;
        int streak;
        int enters;
        String lastCheckin;
        final Map<String, Object> owned = new LinkedHashMap<>();
    }

    /** The device's account, keyed by the uid the request sends (else android_id, else userid). */
    static Account account(Map<String, Object> p) {
        String key = str(p, "uid");
        if (key.isEmpty()) key = str(p, "android_id");
        if (key.isEmpty()) key = "userid:" + str(p, "userid");
        Account a = accounts.get(key);
        if (a == null) {
            a = new Account();
            a.userId = nextUserId++;
            accounts.put(key, a);
        }
        return a;
    }

    static Object coin(String name, Account a, Map<String, Object> p, String base) {
        Map<String, Object> r = map("errorcode", 0);
        switch (name) {
            case "checkin.php": {
                LocalDate day;
                try {
                    day = LocalDate.parse(str(p, "logindate"));
                } catch (Exception e) {
                    return map("errorcode", 1);
                }
                if (day.toString().equals(a.lastCheckin)) return map("errorcode", 2); // already today
                boolean next = a.lastCheckin != null && day.minusDays(1).toString().equals(a.lastCheckin);
                a.streak = next ? a.streak % 7 + 1 : 1;
                a.lastCheckin = day.toString();
                r.put("userid", a.userId);
                r.put("lcount", a.streak);
                return r;
            }
            case "coin_recharge.php": {
                int c = num(str(p, "coin"));
                if (c < 0) return map("errorcode", 1);
                a.coins += c;
                r.put("coin", a.coins);
                return r;
            }
            case "coin_buy.php": {
                int c = num(str(p, "coin"));
                List<Object> tpls = new ArrayList<>();
                String t = str(p, "tpllist").trim();
                if (!t.isEmpty() && !"null".equals(t)) {
                    Object o = parse(t);
                    if (!(o instanceof List)) return map("errorcode", 1);
                    tpls = (List<Object>) o;
                }
                if (c < 0 || c > a.coins) { // refused: not enough coins, nothing changes
                    r.put("errorcode", 3);
                    r.put("coin", a.coins);
                    return r;
                }
                a.coins -= c;
                for (Object o : tpls) {
                    if (!(o instanceof Map)) continue;
                    Map<String, Object> tpl = (Map<String, Object>) o;
                    if (str(tpl, "tplid").isEmpty()) continue;
                    Map<String, Object> kept = map("group_name", str(tpl, "group_name"));
                    kept.put("tplid", num(str(tpl, "tplid")));
                    kept.put("img", str(tpl, "img"));
                    kept.put("zip_link", str(tpl, "zip_link"));
                    a.owned.put(kept.get("group_name") + ":" + kept.get("tplid"), kept);
                }
                r.put("coin", a.coins);
                return r;
            }
            case "coin_gettpl.php":
                r.put("data", new ArrayList<>(a.owned.values()));
                return r;
            case "coin_config.php": {
                Map<String, Object> data = map("coin", a.coins);
                data.put("open_slot_machine", 1);
                List<Object> banners = new ArrayList<>();
                for (Pack pk : packs("Stickers", false)) {
                    if (!new File(pk.dir, "banner.png").isFile()) continue;
                    Map<String, Object> b = item(pk, base);
                    b.remove("aid");
                    b.put("id", pk.id);
                    b.put("thumb", b.get("img"));
                    b.put("img", b.remove("big_img"));
                    banners.add(b);
                }
                data.put("home_banner", banners);
                r.put("data", data);
                return r;
            }
            case "coin_enter.php":
                a.enters++;
                return r;
            default: { // getresources.php: the priced templates a game can award, by group
                List<Object> list = new ArrayList<>();
                for (String g : GROUPS) {
                    List<Object> tpls = new ArrayList<>();
                    for (Pack pk : packs(g, true)) {
                        Map<String, Object> m = map("tplid", pk.id);
                        m.put("coin", pk.coin);
                        m.put("img", url(base, thumb(pk.top)));
                        m.put("zip_link", base + "zip/" + pk.id + ".zip");
                        tpls.add(m);
                    }
                    Map<String, Object> m = map("group_name", g);
                    m.put("list", tpls);
                    list.add(m);
                }
                r.put("list", list);
                r.put("userinfo", map("coin", a.coins));
                return r;
            }
        }
    }

    // ---- HTTP and JSON helpers ----

    /** Query parameters plus the body: a JSON object (any content type) or a form. */
    static Map<String, Object> params(HttpExchange ex) throws IOException {
        Map<String, Object> p = new LinkedHashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        String body = buf.toString("UTF-8").trim();
        if (body.startsWith("{")) {
            p.putAll((Map<String, Object>) parse(body));
        } else {
            form(body, p);
        }
        return p;
    }

    private static void form(String s, Map<String, Object> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, Object> map(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }

    static String str(Map<String, Object> p, String key) {
        Object o = p.get(key);
        return o == null ? "" : String.valueOf(o);
    }

    static int num(String s) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            for (Object v : (List<?>) o) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(v));
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
        return sb.toString();
    }

    /** Reads JSON text: objects as Map, arrays as List, numbers as their text, true/false/null. */
    static Object parse(String s) {
        int[] at = {0};
        Object o = value(s, at);
        if (skip(s, at) < s.length()) throw new IllegalArgumentException("trailing text at " + at[0]);
        return o;
    }

    private static int skip(String s, int[] at) {
        while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0]))) at[0]++;
        return at[0];
    }

    private static Object value(String s, int[] at) {
        char c = s.charAt(skip(s, at));
        if (c == '{' || c == '[') {
            boolean obj = c == '{';
            Map<String, Object> m = new LinkedHashMap<>();
            List<Object> l = new ArrayList<>();
            at[0]++;
            if (s.charAt(skip(s, at)) == (obj ? '}' : ']')) {
                at[0]++;
                return obj ? m : l;
            }
            while (true) {
                if (obj) {
                    String k = (String) value(s, at);
                    if (s.charAt(skip(s, at)) != ':') throw new IllegalArgumentException("':' expected at " + at[0]);
                    at[0]++;
                    m.put(k, value(s, at));
                } else {
                    l.add(value(s, at));
                }
                char e = s.charAt(skip(s, at));
                at[0]++;
                if (e == (obj ? '}' : ']')) return obj ? m : l;
                if (e != ',') throw new IllegalArgumentException("',' expected at " + (at[0] - 1));
            }
        }
        if (c == '"') {
            StringBuilder sb = new StringBuilder();
            for (at[0]++; s.charAt(at[0]) != '"'; at[0]++) {
                char ch = s.charAt(at[0]);
                if (ch == '\\') {
                    ch = s.charAt(++at[0]);
                    if (ch == 'u') {
                        ch = (char) Integer.parseInt(s.substring(at[0] + 1, at[0] + 5), 16);
                        at[0] += 4;
                    } else {
                        ch = ch == 'n' ? '\n' : ch == 't' ? '\t' : ch == 'r' ? '\r' : ch == 'b' ? '\b' : ch == 'f' ? '\f' : ch;
                    }
                }
                sb.append(ch);
            }
            at[0]++;
            return sb.toString();
        }
        int start = at[0];
        while (at[0] < s.length() && ",:]} \t\r\n".indexOf(s.charAt(at[0])) < 0) at[0]++;
        String t = s.substring(start, at[0]);
        if (t.equals("null")) return null;
        if (t.equals("true") || t.equals("false")) return Boolean.valueOf(t);
        if (t.isEmpty() || !t.matches("-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?")) {
            throw new IllegalArgumentException("bad value at " + start);
        }
        return t;
    }
}
