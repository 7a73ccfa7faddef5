// Stands in for the app's backend (its API and HW API, the banner/route, pay, push and pay-log services), which
// can't be had: an HTTP server on 127.0.0.1 with its state in memory, seeded from stubs/stubserver/seed.json.
// Requests are routed by path (the server setting keeps the path of every app URL); payments answer unpaid.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackendServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String DIR = "stubs/stubserver/";
    private static final Object NONE = new Object();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());

    static class Chapter { String name; int price; List<String> pages; transient String id; transient Comic comic; }

    static class Comic {
        String id, name, author, longDesc, label, address, lzStatus, imgUrl, imgUrl2, createdAt, updateTime;
        int section, vip, views, weekViews, monthViews;
        boolean classic;
        List<String> tags;
        List<Chapter> chapters;

        Chapter last() { return chapters.get(chapters.size() - 1); }
    }

    static class User {
        String id, loginName, pwd, nickName, headImg = "", email = "", provider = "", providerUid = "";
        String lastSign, signStart, day;
        int sex, coin, signCount;
        long noAdVip;
        boolean hasThirdLogin, hasAppraised;
        Map<String, Integer> times = new HashMap<>();
        Set<String> bought = new HashSet<>();
    }

    static class Fav { long id; String userId, comicId, cover; int position, totals; }

    static class Rel { long id; String from, to; }

    static class Tok { String userId; long exp; Tok(String u, long e) { userId = u; exp = e; } }

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String info) { super(info); this.code = code; }
    }

    static class Req {
        final Map<String, List<String>> q = new HashMap<>();
        final HttpExchange ex;
        JsonObject json;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            add(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) {
                json = JsonParser.parseString(body).getAsJsonObject();
                json.entrySet().stream().filter(e -> e.getValue().isJsonPrimitive())
                        .forEach(e -> q.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).add(e.getValue().getAsString()));
            } else {
                add(body);
            }
        }

        private void add(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
                q.computeIfAbsent(k, x -> new ArrayList<>()).add(i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }

        String p(String k) { List<String> l = q.get(k); return l == null ? "" : l.get(0).trim(); }

        // a parameter, else a request header of that name
        String any(String k) { String v = p(k); return v.isEmpty() && ex.getRequestHeaders().containsKey(k) ? ex.getRequestHeaders().getFirst(k) : v; }
    }

    private final HttpServer http;
    private final JsonObject seed;
    private final ZoneId zone;
    private final Map<String, Comic> comics = new LinkedHashMap<>();
    private final Map<String, Chapter> chapters = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Fav> favs = new ArrayList<>();
    private final List<Rel> follows = new ArrayList<>(), likes = new ArrayList<>();
    private final Map<String, Tok> access = new HashMap<>();
    private final Map<String, String> refresh = new HashMap<>(), sessions = new HashMap<>(), pushTokens = new LinkedHashMap<>();
    private final Map<String, Set<String>> topics = new HashMap<>();
    private final List<Map<String, String>> comments = new ArrayList<>(), suggestions = new ArrayList<>(), payLogs = new ArrayList<>();
    private long seq, userSeq;

    private BackendServer() throws IOException {
        seed = JsonParser.parseString(new String(read("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        zone = ZoneId.of(seed.get("zone").getAsString());
        for (Comic c : GSON.<List<Comic>>fromJson(seed.get("comics"), new TypeToken<List<Comic>>() {}.getType())) {
            comics.put(c.id, c);
            for (int i = 0; i < c.chapters.size(); i++) {
                Chapter ch = c.chapters.get(i);
                ch.id = c.id + String.format("%02d", i + 1);
                ch.comic = c;
                chapters.put(ch.id, ch);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            User u = GSON.fromJson(e, User.class);
            u.provider = "local";
            users.put(u.id, u);
            userSeq = Math.max(userSeq, Long.parseLong(u.id));
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            User u = users.get(e.getAsJsonObject().get("id").getAsString());
            e.getAsJsonObject().getAsJsonArray("favorites").forEach(id -> addFav(u, comics.get(id.getAsString()), "", comics.get(id.getAsString()).section == 2 ? 1 : 0));
            e.getAsJsonObject().getAsJsonArray("follows").forEach(id -> addRel(follows, u.id, id.getAsString()));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
    }

    public static BackendServer start() {
        try {
            BackendServer s = new BackendServer();
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    // What the pay-log host has stored (one map of fields a log).
    public synchronized List<Map<String, String>> payLogs() { return new ArrayList<>(payLogs); }

    // Push tokens bound through fcm/bindToken, token -> user id ("" for none).
    public synchronized Map<String, String> pushTokens() { return new LinkedHashMap<>(pushTokens); }

    // Tokens subscribed to a push topic through fcm/operateTopic.
    public synchronized Set<String> topicTokens(String topic) { return new LinkedHashSet<>(topics.getOrDefault(topic, Collections.emptySet())); }

    // Publishes one more free chapter of a comic (its pages those of the last one), as an update the shelf shows.
    public synchronized void addChapter(String comicId) {
        Comic c = comics.get(comicId);
        Chapter ch = new Chapter();
        ch.name = "Chapter " + (c.chapters.size() + 1);
        ch.pages = c.last().pages;
        ch.comic = c;
        c.chapters.add(ch);
        ch.id = c.id + String.format("%02d", c.chapters.size());
        chapters.put(ch.id, ch);
    }

    private static byte[] read(String name) throws IOException {
        Path p = Paths.get(DIR, name);
        if (Files.isRegularFile(p)) return Files.readAllBytes(p);
        try (InputStream in = BackendServer.class.getResourceAsStream(name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.contains("/app/") && path.endsWith(".apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk(path.substring(path.lastIndexOf('/') + 1)));
                return;
            }
            int img = path.indexOf("/img/");
            if (img >= 0) {
                byte[] b = image(path.substring(img + 5));
                send(ex, b == null ? 404 : 200, "image/png", b == null ? new byte[0] : b);
                return;
            }
            Req q = new Req(ex);
            Object reply;
            try {
                reply = route(path, q);
            } catch (Fail f) {
                reply = reply(f.code, f.getMessage());
            }
            if (reply == null) send(ex, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // A promoted app's APK (a banner's contentUrl, .../app/<name>.apk): a zip holding a placeholder manifest.
    private static byte[] apk(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(name.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    // Page n of a chapter is img/ch/<articleId>/<n> (the chapter's imgUrl + n); other names are files in img/.
    private byte[] image(String name) throws IOException {
        if (name.startsWith("ch/")) {
            String[] s = name.split("/");
            Chapter ch = s.length == 3 ? chapters.get(s[1]) : null;
            int n = s.length == 3 ? num(s[2].replace(".png", ""), 0) : 0;
            name = ch != null && n >= 1 && n <= ch.pages.size() ? ch.pages.get(n - 1) : null;
        }
        return name == null || name.contains("..") ? null : read("img/" + name);
    }

    // The endpoint is the longest tail of the path that names one, so any host's base path leads to it.
    private Object route(String path, Req q) {
        String key = path.startsWith("/") ? path.substring(1) : path;
        while (true) {
            Object r = call(key, q);
            if (r != NONE) return r;
            int s = key.indexOf('/');
            if (s < 0) return null;
            key = key.substring(s + 1);
        }
    }

    private Object call(String key, Req q) {
        return switch (key) {
            case "user/appRegister" -> register(q);
            case "user/appLogin" -> login(q);
            case "user/refreshToken" -> refreshToken(q);
            case "user/loginByFaceBook" -> thirdLogin(q, "fb", "account");
            case "user/loginByGoogle" -> thirdLogin(q, "google", "sub");
            case "user/loginByLine" -> thirdLogin(q, "line", "userId");
            case "user/loginByTwitter" -> thirdLogin(q, "twitter", "account");
            case "userinfo/detail" -> userDetail(q);
            case "userinfo/updateUserInfo" -> updateUser(q);
            case "attention/listUserIds" -> ok(rels(follows, me(q).id, null).stream().map(r -> r.to).collect(Collectors.toList()));
            case "good/listUserIds" -> ok(rels(likes, me(q).id, null).stream().map(r -> r.to).collect(Collectors.toList()));
            case "attention/operate" -> operate(q, follows);
            case "good/operate" -> operate(q, likes);
            case "attention/listFans" -> attentions(q, true);
            case "attention/listAttentions" -> attentions(q, false);
            case "comment/add" -> comment(q);
            case "suggestion/add" -> suggestion(q);
            case "favorite/collect" -> collect(q);
            case "favorite/list" -> favList(q);
            case "favorite/listCtIds" -> ok(favsOf(me(q).id).stream().map(f -> f.comicId).collect(Collectors.toList()));
            case "favorite/delBath" -> favDelete(q);
            case "favorite/update" -> favUpdate(q);
            case "favorite/updateReadProgress" -> favProgress(q);
            case "favorite/updateInfo" -> favUpdateInfo(q);
            case "favorite/listUsers" -> favUsers(q);
            case "favorite/listByUser" -> favByUser(q);
            case "favorite/cartoonDetail", "cartoonDetail" -> detail(q);
            case "chapter/catalog" -> catalog(q);
            case "chapter/turn" -> turn(q);
            case "chapter/purchase" -> purchase(q);
            case "chapter/userCoin" -> coin(me(q));
            case "task/taskProgress" -> taskProgress(q);
            case "task/sign" -> sign(q);
            case "task/shareApp" -> task(q, "shareTimes", "shareCoin", "shareTimeslimit");
            case "task/watchAd" -> task(q, "watchAdTimes", "watchAdCoin", "watchAdTimeslimit");
            case "task/watchVideo" -> task(q, "watchVideoTimes", "watchVideoCoin", "watchVideoTimeslimit");
            case "task/clickAd" -> task(q, "clickAdTimes", "clickAdCoin", "clickAdTimeslimit");
            case "task/appraiseApp" -> appraise(q);
            case "advip/listgoods" -> put(reply(1000, "success"), "adVipTariff", seed.get("vipGoods"));
            case "advip/buy" -> advipBuy(q);
            case "getLastUpdateCartoons" -> list(q, section(q, c -> true), byDesc(c -> c.updateTime));
            case "getHotOrNewCartoons" -> hotOrNew(q);
            case "getCartoonListByClassify" -> list(q, section(q, c -> matches(c, q)), byDesc(c -> c.updateTime));
            case "getRandomCartoonsByTags" -> random(q);
            case "searchFilter" -> search(q);
            case "getLabelList" -> ok(seed.get("labels"));
            case "getSwitch" -> put(put(reply(1000, "success"), "s", seed.getAsJsonObject("switches").get("s")), "list", seed.getAsJsonObject("switches").get("list"));
            case "getRouteDomain.do" -> obj("code", 0, "appId", q.p("appId"), "routes", seed.get("routes"));
            case "getBanner.do" -> banners(q);
            case "fcm/bindToken" -> bindToken(q);
            case "fcm/operateTopic" -> topic(q);
            case "goods/list" -> obj("code", 0, "desc", "success", "goods", seed.get("goods"));
            case "google/verify" -> obj("code", 0, "desc", "unpaid", "purchaseStatus", q.p("tokens").isEmpty() ? obj() : obj(q.p("tokens"), 1));
            case "paypal/token" -> obj("code", 0, "desc", "success", "token", "client-" + random());
            case "paypal/dmPay" -> obj("code", 1, "desc", "unpaid");
            case "paylog/add" -> payLog(q);
            default -> NONE;
        };
    }

    // ---- replies

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(String.valueOf(kv[i]), kv[i + 1]);
        return m;
    }

    private static Map<String, Object> put(Map<String, Object> m, String k, Object v) { m.put(k, v); return m; }

    private static Map<String, Object> reply(int code, String info) { return obj("code", code, "info", info); }

    private static Map<String, Object> ok(Object result) { return put(reply(1000, "success"), "result", result); }

    private static int num(String s, int d) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return d;
        }
    }

    private static String random() { return UUID.randomUUID().toString().replace("-", ""); }

    private static <T> List<T> page(List<T> l, String start, String size) {
        int s = Math.max(0, num(start, 0)), n = num(size, l.size());
        return s >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(s, Math.min(l.size(), s + n)));
    }

    private static String time(long ms) { return ms == 0 ? "" : TIME.format(Instant.ofEpochMilli(ms)); }

    private String today() { return LocalDate.now(zone).toString(); }

    // ---- accounts and tokens

    private User me(Req q) {
        String t = q.any("Authorization");
        t = t.startsWith("Bearer ") ? t.substring(7).trim() : q.any("accessToken");
        if (t.isEmpty()) t = q.any("access_token");
        if (!t.isEmpty()) {
            Tok k = access.get(t);
            if (k == null) throw new Fail(3006, "invalid token");
            if (k.exp < System.currentTimeMillis()) throw new Fail(3007, "token expired");
            return users.get(k.userId);
        }
        User u = users.get(sessions.get(q.any("sessionId")));
        if (u == null) throw new Fail(3006, "not logged in");
        return u;
    }

    private User meOrNull(Req q) {
        try {
            return me(q);
        } catch (Fail f) {
            return null;
        }
    }

    private User user(String id) {
        User u = users.get(id);
        if (u == null) throw new Fail(1001, "no such user");
        return u;
    }

    private User newUser(String loginName, String pwd, String nickName) {
        User u = new User();
        u.id = String.valueOf(++userSeq);
        u.loginName = loginName;
        u.pwd = pwd;
        u.nickName = nickName;
        users.put(u.id, u);
        return u;
    }

    // Access tokens are JWTs whose payload (standard Base64) carries userId and vipExpireTime in ms.
    private Map<String, Object> issue(User u) {
        long exp = System.currentTimeMillis() + seed.get("accessTokenMinutes").getAsLong() * 60000;
        Base64.Encoder b64 = Base64.getEncoder();
        String head = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String body = b64.encodeToString(GSON.toJson(obj("userId", u.id, "vipExpireTime", u.noAdVip, "exp", exp / 1000, "jti", ++seq)).getBytes(StandardCharsets.UTF_8));
        // Under the JWT standard an HS256 token ends in an HMAC-SHA256 over header and payload,
        // with unpadded base64url parts. Here the third part is random text, and parts keep
        // standard Base64 padding. A token is accepted only by lookup in the access map, never by
        // its signature.
        String token = head + "." + body + "." + b64.encodeToString(random().getBytes(StandardCharsets.UTF_8));
        String refreshToken = random(), sessionId = random();
        access.put(token, new Tok(u.id, exp));
        refresh.put(refreshToken, u.id);
        sessions.put(sessionId, u.id);
        long updated = favsOf(u.id).stream().filter(f -> f.totals < comics.get(f.comicId).chapters.size()).count();
        return put(obj("code", 1000, "info", "success", "userId", u.id, "accessToken", token, "refreshToken", refreshToken, "expireDate", time(exp)),
                "result", obj("nickName", u.nickName, "goodCounts", String.valueOf(rels(likes, null, u.id).size()),
                        "attentionCounts", String.valueOf(rels(follows, u.id, null).size()), "updateFavoriteCartoonCount", updated,
                        "userId", u.id, "sessionId", sessionId));
    }

    private Object register(Req q) {
        String name = q.p("loginName"), pwd = q.p("pwd");
        if (name.isEmpty() || pwd.isEmpty()) throw new Fail(3000, "bad parameters");
        if (users.values().stream().anyMatch(u -> name.equals(u.loginName))) throw new Fail(4000, "user exists");
        User u = newUser(name, pwd, q.p("nickName").isEmpty() ? name : q.p("nickName"));
        u.provider = "local";
        u.email = q.p("email");
        return issue(u);
    }

    private Object login(Req q) {
        User u = users.values().stream().filter(x -> q.p("loginName").equals(x.loginName) && "local".equals(x.provider)).findFirst()
                .orElseThrow(() -> new Fail(3008, "account not found"));
        if (!u.pwd.equals(q.p("pwd"))) throw new Fail(3009, "wrong password");
        return issue(u);
    }

    private Object refreshToken(Req q) {
        String id = refresh.remove(q.p("refreshToken"));
        if (id == null) throw new Fail(3006, "invalid refresh token");
        return issue(users.get(id));
    }

    // The provider's token is not checked (that service can't be had): the user is found or made by the id given.
    private Object thirdLogin(Req q, String provider, String idKey) {
        String uid = q.p(idKey);
        if (uid.isEmpty()) throw new Fail(3000, "bad parameters");
        User u = users.values().stream().filter(x -> provider.equals(x.provider) && uid.equals(x.providerUid)).findFirst().orElse(null);
        if (u == null) {
            u = newUser(provider + "_" + uid, "", provider + " " + uid);
            u.provider = provider;
            u.providerUid = uid;
        }
        if (!u.hasThirdLogin) {
            u.hasThirdLogin = true;
            u.coin += cfg("thirdLoginCoin");
        }
        return issue(u);
    }

    private Map<String, Object> userItem(User u, String idKey, long id) {
        return obj("userId", u.id, "nickName", u.nickName, "headImg", u.headImg, "sex", u.sex, idKey, String.valueOf(id));
    }

    private Object userDetail(Req q) {
        User u = q.p("userId").isEmpty() ? me(q) : user(q.p("userId"));
        List<Rel> fans = rels(follows, null, u.id), tos = rels(follows, u.id, null);
        List<Fav> fl = favsOf(u.id);
        return ok(obj("nickName", u.nickName, "headimgurl", u.headImg, "goodCounts", rels(likes, null, u.id).size(),
                "attentionCounts", tos.size(), "favoriteCounts", fl.size(), "sex", u.sex,
                "fromAttentionUserCount", fans.size(),
                "fromAttentionUsers", page(fans, "0", "9").stream().map(r -> userItem(users.get(r.from), "attentionId", r.id)).collect(Collectors.toList()),
                "toAttentionUserCount", tos.size(),
                "toAttentionUsers", page(tos, "0", "9").stream().map(r -> userItem(users.get(r.to), "attentionId", r.id)).collect(Collectors.toList()),
                "favorites", page(fl, "0", "9").stream().map(this::favItem).collect(Collectors.toList())));
    }

    private Object coin(User u) { return ok(obj("coin", u.coin, "vipExpireTime", u.noAdVip)); }

    private Object updateUser(Req q) {
        User u = me(q);
        if (!q.p("nickName").isEmpty()) u.nickName = q.p("nickName");
        if (!q.p("head").isEmpty()) u.headImg = q.p("head");
        if (!q.p("sex").isEmpty()) u.sex = num(q.p("sex"), u.sex);
        return reply(1000, "success");
    }

    // ---- follows, likes, comments, suggestions

    private void addRel(List<Rel> l, String from, String to) {
        if (rels(l, from, to).isEmpty()) {
            Rel r = new Rel();
            r.id = ++seq;
            r.from = from;
            r.to = to;
            l.add(r);
        }
    }

    // newest first; a null end matches any user
    private static List<Rel> rels(List<Rel> l, String from, String to) {
        return l.stream().filter(r -> (from == null || from.equals(r.from)) && (to == null || to.equals(r.to)))
                .sorted(Comparator.comparingLong((Rel r) -> r.id).reversed()).collect(Collectors.toList());
    }

    // type "1" adds (follow, like); any other type (-1 unfollow, 2 unlike) removes
    private Object operate(Req q, List<Rel> l) {
        User u = me(q), other = user(q.p("userId"));
        if ("1".equals(q.p("type"))) addRel(l, u.id, other.id);
        else l.removeAll(rels(l, u.id, other.id));
        return reply(1000, "success");
    }

    private Object attentions(Req q, boolean fans) {
        User u = q.p("userId").isEmpty() ? me(q) : user(q.p("userId"));
        long last = q.p("lastAttentionId").isEmpty() ? Long.MAX_VALUE : Long.parseLong(q.p("lastAttentionId"));
        List<Rel> l = rels(follows, fans ? null : u.id, fans ? u.id : null).stream().filter(r -> r.id < last).collect(Collectors.toList());
        return ok(page(l, "0", q.p("size")).stream().map(r -> userItem(users.get(fans ? r.from : r.to), "attentionId", r.id)).collect(Collectors.toList()));
    }

    private Object comment(Req q) {
        User u = me(q);
        if (q.p("content").isEmpty()) throw new Fail(3000, "bad parameters");
        comments.add(Map.of("userId", u.id, "cartoonId", comic(q.p("cartoonId")).id, "content", q.p("content"), "time", time(System.currentTimeMillis())));
        return reply(1000, "success");
    }

    private Object suggestion(Req q) {
        User u = meOrNull(q);
        if (q.p("content").isEmpty()) throw new Fail(3000, "bad parameters");
        suggestions.add(Map.of("userId", u == null ? "" : u.id, "content", q.p("content"), "versionName", q.p("versionName"),
                "versionCode", q.p("versionCode"), "network", q.p("network")));
        return reply(1000, "success");
    }

    // ---- favourites (newest first; the cursor is the favoriteId of the last item the client holds)

    private List<Fav> favsOf(String userId) {
        return favs.stream().filter(f -> f.userId.equals(userId)).sorted(Comparator.comparingLong((Fav f) -> f.id).reversed()).collect(Collectors.toList());
    }

    private List<Fav> after(List<Fav> l, Req q) {
        long last = q.p("lastFavoriteId").isEmpty() ? Long.MAX_VALUE : Long.parseLong(q.p("lastFavoriteId"));
        return page(l.stream().filter(f -> f.id < last).collect(Collectors.toList()), "0", q.p("size"));
    }

    private void addFav(User u, Comic c, String cover, int position) {
        Fav f = new Fav();
        f.id = ++seq;
        f.userId = u.id;
        f.comicId = c.id;
        f.cover = cover.isEmpty() ? c.imgUrl.replaceFirst("^https?://[^/]+/", "") : cover;
        f.position = position;
        f.totals = c.chapters.size();
        favs.add(f);
    }

    private Map<String, Object> favItem(Fav f) {
        Comic c = comics.get(f.comicId);
        return obj("cartoonId", c.id, "name", c.name, "cover", f.cover, "articleName", c.last().name, "favoriteId", String.valueOf(f.id),
                "imgUrl", c.imgUrl, "longDesc", c.longDesc, "author", c.author, "label", c.label, "lzStatus", c.lzStatus,
                "updateTime", c.updateTime, "totals", f.totals, "position", f.position);
    }

    private Object collect(Req q) {
        User u = me(q);
        Comic c = comic(q.p("cartoonId"));
        List<Fav> mine = favsOf(u.id).stream().filter(f -> f.comicId.equals(c.id)).collect(Collectors.toList());
        if ("2".equals(q.p("type"))) favs.removeAll(mine);
        else if (mine.isEmpty()) addFav(u, c, q.p("cover"), num(q.p("position"), 0));
        return reply(1000, "success");
    }

    private Object favList(Req q) {
        List<Map<String, Object>> l = after(favsOf(me(q).id), q).stream().map(this::favItem).collect(Collectors.toList());
        return l.isEmpty() ? put(reply(1001, "no data"), "result", l) : ok(l);
    }

    private Set<String> jsonIds(Req q) {
        try {
            Set<String> ids = new HashSet<>();
            JsonParser.parseString(q.p("params")).getAsJsonArray().forEach(e -> ids.add(e.getAsString()));
            return ids;
        } catch (RuntimeException e) {
            throw new Fail(3000, "bad parameters");
        }
    }

    private Object favDelete(Req q) {
        User u = me(q);
        Set<String> ids = jsonIds(q);
        favs.removeIf(f -> f.userId.equals(u.id) && ids.contains(f.comicId));
        return reply(1000, "success");
    }

    // opening a favourite marks its chapters as seen
    private Object favUpdate(Req q) {
        User u = me(q);
        Fav f = favsOf(u.id).stream().filter(x -> String.valueOf(x.id).equals(q.p("favoriteId"))).findFirst()
                .orElseThrow(() -> new Fail(1001, "no such favorite"));
        f.totals = comics.get(f.comicId).chapters.size();
        return reply(1000, "success");
    }

    private Object favProgress(Req q) {
        User u = me(q);
        Set<String> ids = jsonIds(q);
        favsOf(u.id).stream().filter(f -> ids.contains(f.comicId)).forEach(f -> f.totals = comics.get(f.comicId).chapters.size());
        return reply(1000, "success");
    }

    private Object favUpdateInfo(Req q) {
        Set<String> ids = new LinkedHashSet<>();
        q.q.getOrDefault("ids", List.of()).forEach(v -> ids.addAll(List.of(v.split("&ids="))));
        return ok(ids.stream().map(comics::get).filter(c -> c != null).map(c -> obj("cartoonId", c.id, "lastChapterName", c.last().name,
                "chapterTotalCount", c.chapters.size(), "updateTime", c.updateTime, "chapterId", Long.parseLong(c.last().id))).collect(Collectors.toList()));
    }

    private Object favUsers(Req q) {
        Comic c = comic(q.p("cartoonId"));
        List<Fav> l = favs.stream().filter(f -> f.comicId.equals(c.id)).sorted(Comparator.comparingLong((Fav f) -> f.id).reversed()).collect(Collectors.toList());
        List<Map<String, Object>> r = after(l, q).stream().map(f -> userItem(users.get(f.userId), "favoriteId", f.id)).collect(Collectors.toList());
        return r.isEmpty() ? put(reply(1001, "no data"), "result", r) : ok(r);
    }

    private Object favByUser(Req q) {
        return ok(after(favsOf(user(q.p("userId")).id), q).stream().map(this::favItem).collect(Collectors.toList()));
    }

    // ---- comics and lists

    private Comic comic(String id) {
        Comic c = comics.get(id);
        if (c == null) throw new Fail(1001, "no such comic");
        return c;
    }

    private Map<String, Object> brief(Comic c) {
        return obj("id", c.id, "name", c.name, "imgUrl", c.imgUrl, "imgUrl2", c.imgUrl2, "author", c.author, "longDesc", c.longDesc,
                "lzStatus", c.lzStatus, "articleName", c.last().name, "updateTime", c.updateTime, "label", c.label, "vip", c.vip);
    }

    private Object detail(Req q) {
        Map<String, Object> m = reply(1000, "success");
        m.putAll(brief(comic(q.p("id"))));
        return m;
    }

    // the normal section, or the HW/adult one when cartoonType is "2"
    private List<Comic> section(Req q, Predicate<Comic> filter) {
        int s = "2".equals(q.p("cartoonType")) ? 2 : 1;
        return comics.values().stream().filter(c -> c.section == s && filter.test(c)).collect(Collectors.toList());
    }

    private static <U extends Comparable<? super U>> Comparator<Comic> byDesc(Function<Comic, U> key) {
        return Comparator.comparing(key).reversed();
    }

    private Object list(Req q, List<Comic> l, Comparator<Comic> order) {
        l.sort(order);
        return ok(page(l, q.p("start"), q.p("size")).stream().map(this::brief).collect(Collectors.toList()));
    }

    private static boolean matches(Comic c, Req q) {
        String label = q.p("label");
        return (q.p("lzStatus").isEmpty() || q.p("lzStatus").equals(c.lzStatus)) && (q.p("address").isEmpty() || q.p("address").equals(c.address))
                && (label.isEmpty() || label.equals(c.label) || c.tags.contains(label));
    }

    // type "1" new, "5" week, "6" month, "7" classics, else (e.g. "2") total views
    private Object hotOrNew(Req q) {
        String type = q.p("type");
        if ("1".equals(type)) return list(q, section(q, c -> true), byDesc(c -> c.createdAt));
        if ("5".equals(type)) return list(q, section(q, c -> true), byDesc(c -> c.weekViews));
        if ("6".equals(type)) return list(q, section(q, c -> true), byDesc(c -> c.monthViews));
        return list(q, section(q, c -> !"7".equals(type) || c.classic), byDesc(c -> c.views));
    }

    private Object random(Req q) {
        List<Comic> l = section(q, c -> c.tags.contains(q.p("tags")) || q.p("tags").equals(c.label));
        Collections.shuffle(l);
        return ok(page(l, "0", q.p("size")).stream().map(this::brief).collect(Collectors.toList()));
    }

    private Object search(Req q) {
        String name = q.p("cartoonName").toLowerCase(), author = q.p("author").toLowerCase();
        List<Comic> l = section(q, c -> c.name.toLowerCase().contains(name) && c.author.toLowerCase().contains(author)
                && (q.p("label").isEmpty() || q.p("label").equals(c.label) || c.tags.contains(q.p("label"))));
        l.sort(byDesc(c -> c.updateTime));
        List<Map<String, Object>> r = page(l, q.p("start"), q.p("size")).stream().map(this::brief).collect(Collectors.toList());
        return r.isEmpty() ? put(reply(1001, "no data"), "result", r) : ok(r);
    }

    private Object banners(Req q) {
        JsonArray l = new JsonArray();
        seed.getAsJsonArray("banners").forEach(b -> {
            if (q.p("appid").isEmpty() || q.p("appid").equals(b.getAsJsonObject().get("appid").getAsString())) l.add(b);
        });
        return obj("code", 0, "info", "success", "banners", l);
    }

    // ---- chapters (a paid chapter gives its pages only once bought)

    private boolean open(User u, Chapter ch) { return ch.price == 0 || u != null && u.bought.contains(ch.id); }

    private Map<String, Object> chapterItem(User u, Chapter ch) {
        boolean open = open(u, ch);
        return obj("articleId", ch.id, "articleName", ch.name, "state", open ? 1 : 0, "vip", ch.price > 0 ? 1 : 0, "price", ch.price,
                "purchaseCoin", u != null && u.bought.contains(ch.id) ? ch.price : 0, "vipUser", u != null && u.noAdVip > System.currentTimeMillis(),
                "imgUrl", open ? seed.get("pageBase").getAsString() + ch.id + "/" : "", "imgIndex", open ? ch.pages.size() : 0, "hasPurchase", open);
    }

    // sort "1": newest first (element 0 is the latest chapter, as the detail screens read it); otherwise oldest first
    private Object catalog(Req q) {
        Comic c = comic(q.p("cartoonId"));
        User u = meOrNull(q);
        List<Chapter> l = new ArrayList<>(c.chapters);
        if ("1".equals(q.p("sort"))) Collections.reverse(l);
        return put(ok(page(l, q.p("start"), q.p("size")).stream().map(ch -> obj("articleId", ch.id, "articleName", ch.name, "price", ch.price,
                "hasPurchase", open(u, ch), "updateTime", c.updateTime)).collect(Collectors.toList())), "chapterCounts", c.chapters.size());
    }

    // by chapterId, else the chapter at currIndex (1-based, oldest first) moved by turnType: "1" next, "-1" previous
    private Object turn(Req q) {
        Comic c = comic(q.p("cartoonId"));
        int i;
        if (!q.p("chapterId").isEmpty()) {
            i = c.chapters.indexOf(chapters.get(q.p("chapterId")));
        } else {
            String t = q.p("turnType");
            i = num(q.p("currIndex"), 1) - 1 + ("1".equals(t) ? 1 : "-1".equals(t) ? -1 : 0);
        }
        if (i < 0 || i >= c.chapters.size()) throw new Fail(1001, "no such chapter");
        Chapter ch = c.chapters.get(i);
        User u = meOrNull(q);
        if (u != null && !open(u, ch) && "true".equals(q.p("autoPurchase")) && u.coin >= ch.price) buy(u, ch);
        c.views++;
        c.weekViews++;
        c.monthViews++;
        return ok(chapterItem(u, ch));
    }

    private void buy(User u, Chapter ch) {
        u.coin -= ch.price;
        u.bought.add(ch.id);
    }

    private Object purchase(Req q) {
        User u = me(q);
        Chapter ch = chapters.get(q.p("articleId"));
        if (ch == null) throw new Fail(1001, "no such chapter");
        if (!open(u, ch)) {
            if (u.coin < ch.price) throw new Fail(4000, "not enough coins");
            buy(u, ch);
        }
        return ok(chapterItem(u, ch));
    }

    // ---- tasks and VIP with coins (daily counters restart with the day in the configured zone)

    private int cfg(String key) { return seed.getAsJsonObject("taskConfig").get(key).getAsInt(); }

    private User daily(User u) {
        if (!today().equals(u.day)) {
            u.day = today();
            u.times.clear();
        }
        return u;
    }

    private Object task(Req q, String times, String coin, String limit) {
        User u = daily(me(q));
        int n = u.times.getOrDefault(times, 0);
        if (n >= cfg(limit)) throw new Fail(4000, "daily limit reached");
        u.times.put(times, n + 1);
        u.coin += cfg(coin);
        return reply(1000, "success");
    }

    private Object appraise(Req q) {
        User u = me(q);
        if (u.hasAppraised) throw new Fail(4000, "already done");
        u.hasAppraised = true;
        u.coin += cfg("appraiseAppCoin");
        return reply(1000, "success");
    }

    // a 7-day cycle: signing the day after the last sign continues it, otherwise it starts again at day 1
    private Object sign(Req q) {
        User u = me(q);
        String d = today();
        if (d.equals(u.lastSign)) throw new Fail(4000, "already signed today");
        boolean streak = u.lastSign != null && LocalDate.parse(u.lastSign).plusDays(1).toString().equals(d);
        u.signCount = streak && u.signCount < 7 ? u.signCount + 1 : 1;
        if (u.signCount == 1) u.signStart = d;
        u.lastSign = d;
        u.coin += seed.getAsJsonObject("taskConfig").getAsJsonObject("signConfig").get(String.valueOf(u.signCount)).getAsInt();
        return reply(1000, "success");
    }

    private Object taskProgress(Req q) {
        User u = daily(me(q));
        boolean live = u.lastSign != null && !LocalDate.parse(u.lastSign).plusDays(1).isBefore(LocalDate.now(zone));
        int signs = live ? u.signCount : 0;
        boolean[] schedule = new boolean[7];
        for (int i = 0; i < signs; i++) schedule[i] = true;
        Map<String, Object> p = obj("totalCoin", u.coin, "hasThirdLogin", u.hasThirdLogin, "hasAppraised", u.hasAppraised,
                "noAdVipExipreDate", u.noAdVip > System.currentTimeMillis() ? time(u.noAdVip) : "", "signCount", signs,
                "signSchedule", schedule, "signStartDate", live ? u.signStart : "");
        for (String k : new String[]{"watchAdTimes", "watchVideoTimes", "shareTimes", "shareUserTimes", "clickAdTimes"}) p.put(k, u.times.getOrDefault(k, 0));
        return obj("code", 1000, "info", "success", "currentDate", today(), "zone", seed.get("zone"), "taskProgress", p, "taskConfig", seed.get("taskConfig"));
    }

    // goodsType carries the id of the VIP goods (as the app sends it)
    private Object advipBuy(Req q) {
        User u = me(q);
        JsonObject g = null;
        for (JsonElement e : seed.getAsJsonArray("vipGoods")) if (e.getAsJsonObject().get("id").getAsString().equals(q.p("goodsType"))) g = e.getAsJsonObject();
        if (g == null) throw new Fail(3000, "bad parameters");
        if (u.coin < g.get("price").getAsInt()) throw new Fail(4000, "not enough coins");
        u.coin -= g.get("price").getAsInt();
        u.noAdVip = Math.max(u.noAdVip, System.currentTimeMillis()) + g.get("vipDuration").getAsLong() * 86400000L;
        return put(reply(1000, "success"), "noAdVipExipreDate", time(u.noAdVip));
    }

    // ---- push and pay log

    private Object bindToken(Req q) {
        if (q.p("token").isEmpty()) throw new Fail(3000, "bad parameters");
        User u = meOrNull(q);
        pushTokens.put(q.p("token"), u == null ? "" : u.id);
        return reply(1000, "success");
    }

    private Object topic(Req q) {
        Set<String> tokens = topics.computeIfAbsent(q.p("topicName"), k -> new LinkedHashSet<>());
        if (q.json != null && q.json.has("pushUsers")) {
            for (JsonElement e : q.json.getAsJsonArray("pushUsers")) {
                String t = e.getAsJsonObject().get("registrationToken").getAsString();
                if ("true".equals(q.p("isSubscribe"))) tokens.add(t);
                else tokens.remove(t);
            }
        }
        return put(reply(0, "success"), "result", obj("allSuccess", true, "errInfo", "", "failOperateResults", "", "allFail", false));
    }

    private Object payLog(Req q) {
        Map<String, String> log = new LinkedHashMap<>();
        q.q.forEach((k, v) -> log.put(k, v.get(0)));
        payLogs.add(log);
        return obj("code", 0, "info", "success", "result", String.valueOf(payLogs.size()));
    }
}
