/*
 * Stand-in for the app's backend (the api, site and download hosts of net/Apis.java, plus WeChat's
 * /sns/oauth2/access_token), which can't be had here: a small working server written from this
 * app's calls. It listens on 127.0.0.1, routes by path only (the app's interceptor swaps in this
 * server's scheme, host and port) and keeps its state in memory, seeded from stubs/server/data.json.
 * Answers are {code, msg, data, extend}; every code-0 answer carries extend.member (the caller's
 * user info, {} when anonymous). Write-off codes are confirmed by the merchant scanning them:
 * scan(keyword); until then useCheck answers code 10.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class StubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String MOBILE = "^1\\d{10}$";
    private static final int CHECK_SECONDS = 300;

    private final JsonObject seed;
    private final Random random = new Random();
    private final List<JsonObject> regions, users, goods, orders, invites, flows, rewards, comments;
    private final List<Req> taken = new ArrayList<>();
    private final List<JsonObject> checks = new ArrayList<>(), applications = new ArrayList<>(), upgrades = new ArrayList<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>(), codes = new HashMap<>();
    private final Set<String> usedWxCodes = new HashSet<>(), reminds = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private long nextId = 2000000;
    private int versionCode;
    private String wechatOpenid;
    private HttpServer http;
    private ExecutorService pool;

    public StubServer() throws IOException {
        this(dataFile());
    }

    public StubServer(Path data) throws IOException {
        try (Reader in = Files.newBufferedReader(data, StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        }
        regions = list("regions");
        users = list("users");
        goods = list("goods");
        orders = list("orders");
        invites = list("invites");
        flows = list("flows");
        rewards = list("rewards");
        comments = list("comments");
        versionCode = seed.getAsJsonObject("release").get("versionCode").getAsInt();
        wechatOpenid = s(seed.getAsJsonObject("wechat"), "openid");
    }

    /** The data file: system property stubserver.data, else stubs/server/data.json in the working dir or a parent. */
    public static Path dataFile() {
        String prop = System.getProperty("stubserver.data");
        if (prop != null) return Paths.get(prop);
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path p = dir.resolve("stubs/server/data.json");
            if (Files.exists(p)) return p;
        }
        throw new IllegalStateException("stubs/server/data.json not found; set -Dstubserver.data");
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
    }

    // ---- lifecycle and the helpers tests use

    public StubServer start() throws IOException {
        return start(0);
    }

    public synchronized StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The last SMS code issued to mobile (bind.mobile/sendCode or api/form/verifyCode), null if none. */
    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** The WeChat account that following sign-in codes belong to (default from data.json). */
    public synchronized void setWechatOpenid(String openid) {
        wechatOpenid = openid;
    }

    /** Signs the openid's user in (created as a grade-1 user if new) and returns a fresh token. */
    public synchronized String tokenFor(String openid) {
        return login(openid);
    }

    /** The user info (UserInfoVO shape) of the openid's user, null if there is none. */
    public synchronized JsonObject userInfo(String openid) {
        JsonObject u = find(users, "openid", openid);
        return u == null ? null : member(u);
    }

    /** The release /newest reports as PiaoDD-versionCode. */
    public synchronized void setRelease(int versionCode) {
        this.versionCode = versionCode;
    }

    /** The keyword (QR content) of the newest write-off code, null if none was issued. */
    public synchronized String lastKeyword() {
        return checks.isEmpty() ? null : s(checks.get(checks.size() - 1), "keyword");
    }

    /** The newest upgrade order (pkid, townid, address, status), null if none was placed. */
    public synchronized JsonObject lastUpgrade() {
        return upgrades.isEmpty() ? null : upgrades.get(upgrades.size() - 1).deepCopy();
    }

    /** The newest city-partner application (api/form/league fields), null if none was made. */
    public synchronized JsonObject lastApplication() {
        return applications.isEmpty() ? null : applications.get(applications.size() - 1).deepCopy();
    }

    /** The comment (saveRate) posted on the order, null if none. */
    public synchronized JsonObject commentOf(String orderid) {
        return find(comments, "orderid", orderid);
    }

    /** The fields (first values) of each request taken on path, oldest first. */
    public synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Req q : taken) {
            if (!q.path.equals(path)) continue;
            Map<String, String> m = new HashMap<>();
            q.params.forEach((k, v) -> m.put(k, v.get(0)));
            out.add(m);
        }
        return out;
    }

    /** The merchant scans a write-off code: uses the order's count; false when unknown, spent or expired. */
    public synchronized boolean scan(String keyword) {
        JsonObject c = find(checks, "keyword", keyword);
        if (c == null || c.get("confirmed").getAsBoolean() || c.get("expires").getAsLong() < System.currentTimeMillis()) return false;
        JsonObject o = find(orders, "orderid", s(c, "orderid"));
        int number = n(c, "number");
        if (o == null || !"wait".equals(status(o)) || n(o, "totalnums") - n(o, "usenums") < number) return false;
        c.addProperty("confirmed", true);
        o.addProperty("usenums", n(o, "usenums") + number);
        if (n(o, "usenums") == n(o, "totalnums")) {
            o.addProperty("status", "done");
            for (JsonObject w : filter(rewards, w -> s(w, "orderid").equals(s(o, "orderid")) && s(w, "status").equals("wait"))) {
                JsonObject to = find(users, "uid", s(w, "uid"));
                BigDecimal amount = d(w, "amount");
                w.addProperty("status", "done");
                w.addProperty("updatetime", now());
                credit(to, "waitsettle", amount.negate());
                credit(to, n(w, "genre") == 1 ? "revenue" : "revenue2", amount);
                credit(to, "totalrevenue", amount);
                credit(to, "balance", amount);
                flow(to, "销售奖励", amount);
            }
        }
        return true;
    }

    // ---- HTTP

    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        Req r = null;
        try {
            r = new Req(ex);
            Object res;
            synchronized (this) {
                taken.add(r);
                for (String t : r.all("token")) if (r.user == null) r.user = sessions.get(t);
                res = route(r);
            }
            if (res instanceof byte[]) {
                out = (byte[]) res;
                type = r.path.endsWith(".jpg") || r.path.endsWith(".jpeg") ? "image/jpeg" : "image/png";
            } else {
                out = GSON.toJson(absolute(((JsonElement) res).deepCopy(), "http://" + r.host)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            out = GSON.toJson(obj("code", f.code, "msg", f.getMessage())).getBytes(StandardCharsets.UTF_8);
            // the picture endpoints answer bytes, so their refusals are HTTP errors
            if (r != null && (r.path.startsWith("/files/") || r.path.startsWith("/img/") || r.path.endsWith("poster") || r.path.endsWith("poster/upgrade")))
                status = f.code == 3 ? 401 : 404;
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = ("{\"code\":500,\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Object route(Req r) {
        String path = r.path;
        if (path.startsWith("/img/")) return Posters.png(300, 300, path, path.substring(5).replaceAll("\\.\\w+$", ""));
        if (path.startsWith("/files/")) {
            byte[] b = files.get(path);
            if (b == null) throw new Fail(1, "文件不存在");
            return b;
        }
        switch (path) {
            case "/sns/oauth2/access_token": return accessToken(r);
            case "/general/user.app/login": return userLogin(r);
            case "/newest": return newest(r);
            case "/wechat/center.user/info": return ok(r, member(me(r)), null);
            case "/wechat/main.index/banner": return ok(r, banners(r.get("cityid")), null);
            case "/wechat/main.index/cate": return ok(r, seed.get("categories"), null);
            case "/wechat/main.index/home": return home(r);
            case "/wechat/auth.location/getByGeo": return byGeo(r);
            case "/wechat/auth.location/setCity": return setCity(r);
            case "/wechat/auth.city/getPinyin": return pinyin(r);
            case "/wechat/auth.city/getStruct": return struct(r);
            case "/wechat/bind.mobile/sendCode": me(r); return sendCode(r);
            case "/api/form/verifyCode": return sendCode(r);
            case "/wechat/bind.mobile/bindUser": return bindUser(r);
            case "/api/form/league": return league(r);
            case "/wechat/goods.show/goodsList": return ok(r, goodsPage(r), null);
            case "/wechat/goods.show/goodsDetail": return ok(r, goodsJson(goodsOf(r.get("gid")), r, true), null);
            case "/wechat/goods.show/poster": return goodsPoster(r);
            case "/wechat/goods.remind/setRemind": return remind(r);
            case "/wechat/goods.order/submit": return submit(r);
            case "/wechat/orders.show/orderList": return orderList(r);
            case "/wechat/orders.show/orderDetail": return ok(r, orderJson(myOrder(r, "order_id")), null);
            case "/wechat/orders.show/useOrder": return useOrder(r);
            case "/wechat/orders.show/useCheck": return useCheck(r);
            case "/wechat/orders.cancel/canBackCheck": return canBackCheck(r);
            case "/wechat/orders.cancel/one": return cancel(r);
            case "/wechat/orders.rate/saveRate": return saveRate(r);
            case "/wechat/files.uploader/upImg": return upload(r);
            case "/wechat/friends.show/grouplist": me(r); return ok(r, seed.get("material_groups"), null);
            case "/wechat/friends.show/list": return materials(r);
            case "/wechat/package.show/list": return packages(r);
            case "/wechat/center/upgrade": return upgrade(r);
            case "/wechat/stores.invite/storeInvite": return storeInvite(r);
            case "/wechat/stores.invite/inviteList": return mine(r, invites, 20);
            case "/wechat/stores.invite/cancelInvite": return cancelInvite(r);
            case "/wechat/center.invite/recommend": return clients(r);
            case "/wechat/center.invite/superior": return team(r);
            case "/wechat/center.invite/profit": return rewardList(r, "sale", r.get("status"));
            case "/wechat/center/invite/vip": return rewardList(r, "vip", null);
            case "/wechat/center.money/finance": return mine(r, flows, 20);
            case "/wechat/center.drawing/submit": return withdraw(r);
            case "/wechat/center.poster/posterList": me(r); return ok(r, filter(list("posters"), p -> s(p, "type").equals(r.get("type"))), null);
            case "/wechat/center.poster/upgrade": return invitePoster(r);
            case "/wechat/center.helper/getHelper": return help(r);
            default:
                throw new Fail(404, "no such path: " + path);
        }
    }

    // ---- sign-in and user

    private Object accessToken(Req r) {
        String code = r.get("code");
        // WeChat's real access_token endpoint checks appid, secret and
        // grant_type=authorization_code, and its sign-in codes lapse after a few minutes. This
        // stub reads only the code, takes each code once with no time limit, and always answers
        // with the openid last set through setWechatOpenid, whatever the user granted.
        if (code == null || code.isEmpty() || !usedWxCodes.add(code)) return obj("errcode", 40029, "errmsg", "invalid code");
        String token = hex(32);
        // The access token stays in accessTokens for the life of the server even though the answer
        // reports expires_in 7200, whereas real WeChat tokens stop working after that many
        // seconds.
        accessTokens.put(token, wechatOpenid);
        // The scope is fixed at snsapi_userinfo here, while real WeChat reports the scope the user
        // actually granted.
        return obj("access_token", token, "expires_in", 7200, "refresh_token", hex(32), "openid", wechatOpenid, "scope", "snsapi_userinfo");
    }

    private Object userLogin(Req r) {
        String openid = r.get("openid");
        if (openid == null || !openid.equals(accessTokens.get(r.get("access_token")))) throw new Fail(1, "授权失败，请重新登录");
        String token = login(openid);
        r.user = sessions.get(token);
        return ok(r, obj("token", token, "uid", s(r.user, "uid")), "登录成功");
    }

    private String login(String openid) {
        JsonObject u = find(users, "openid", openid);
        if (u == null) {
            u = obj("uid", String.valueOf(users.stream().mapToInt(x -> n(x, "uid")).max().orElse(1000) + 1), "openid", openid,
                    "nickname", "微信用户" + openid.substring(Math.max(0, openid.length() - 4)), "headimgurl", "/img/avatar-" + openid + ".png",
                    "genre", "1", "grade", "1", "mobile", "", "parentuid", "0", "siteid", "0", "createtime", now(), "account", new JsonObject());
            users.add(u);
        }
        String token = hex(32);
        sessions.put(token, u);
        return token;
    }

    private JsonObject member(JsonObject u) {
        JsonObject m = u.deepCopy();
        m.remove("openid");
        m.add("openuser", obj("openid", s(u, "openid")));
        JsonObject a = m.getAsJsonObject("account");
        String uid = s(u, "uid");
        a.addProperty("uid", Long.parseLong(uid));
        for (String k : new String[]{"balance", "revenue", "revenue2", "waitsettle", "consume", "drawings", "totalrevenue", "vipamount"})
            if (!a.has(k)) a.addProperty(k, "0.00");
        List<JsonObject> mine = filter(orders, o -> s(o, "uid").equals(uid) && !s(o, "status").equals("unpaid"));
        a.addProperty("subman", String.valueOf(filter(users, x -> s(x, "parentuid").equals(uid)).size()));
        a.addProperty("vipsub", String.valueOf(filter(users, x -> s(x, "parentuid").equals(uid) && n(x, "grade") >= 2).size()));
        a.addProperty("buytimes", String.valueOf(mine.size()));
        a.addProperty("paytimes", String.valueOf(filter(mine, o -> n(o, "usenums") > 0).size()));
        a.addProperty("canceltimes", String.valueOf(filter(mine, o -> s(o, "status").equals("cancel")).size()));
        return m;
    }

    private JsonObject me(Req r) {
        if (r.user == null) throw new Fail(3, "请先登录");
        return r.user;
    }

    private Object sendCode(Req r) {
        String mobile = r.get("mobile");
        if (mobile == null || !mobile.matches(MOBILE)) throw new Fail(1, "请输入正确的手机号码");
        codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        return ok(r, null, "验证码已发送");
    }

    private void checkCode(String mobile, String code) {
        if (code == null || code.isEmpty()) throw new Fail(1, "请输入验证码");
        if (mobile == null || !code.equals(codes.get(mobile))) throw new Fail(1, "验证码错误");
        codes.remove(mobile);
    }

    private Object bindUser(Req r) {
        JsonObject u = me(r);
        String mobile = r.get("mobile");
        if (mobile == null || !mobile.matches(MOBILE)) throw new Fail(1, "请输入正确的手机号码");
        checkCode(mobile, r.get("code"));
        u.addProperty("mobile", mobile);
        return ok(r, null, "绑定成功");
    }

    private Object league(Req r) {
        need(r, "cityId", "请选择意向城市", "liquidity", "请输入可支配流动资金", "principal", "请输入负责人", "mobile", "请输入正确的电话号码",
                "verifyCode", "请输入验证码", "email", "请输入联系邮箱", "reason", "请输入申请理由");
        if (!r.get("mobile").matches(MOBILE)) throw new Fail(1, "请输入正确的电话号码");
        checkCode(r.get("mobile"), r.get("verifyCode"));
        JsonObject a = obj("id", ++nextId, "uid", r.user == null ? "0" : s(r.user, "uid"), "status", "wait", "createtime", now());
        r.params.forEach((k, v) -> { if (!k.equals("token")) a.addProperty(k, v.get(0)); });
        applications.add(a);
        return ok(r, obj("id", a.get("id")), "申请已提交");
    }

    // ---- cities and regions

    private JsonObject region(String id) {
        return id == null ? null : find(regions, "id", id);
    }

    private void lastCity(Req r, JsonObject city, String townid) {
        if (r.user == null) return;
        r.user.addProperty("lastcityid", s(city, "id"));
        r.user.addProperty("lastcityname", s(city, "name"));
        if (townid != null) r.user.addProperty("lasttownid", townid);
    }

    private Object byGeo(Req r) {
        double lat = Double.parseDouble(r.get("lat")), lng = Double.parseDouble(r.get("lng"));
        JsonObject best = null;
        for (JsonObject t : filter(regions, x -> x.has("lat")))
            if (best == null || km(lat, lng, t) < km(lat, lng, best)) best = t;
        if (best == null) throw new Fail(1, "无法定位城市");
        JsonObject city = region(s(best, "pid"));
        lastCity(r, city, s(best, "id"));
        return ok(r, obj("cityid", s(city, "id"), "cityname", s(city, "name"), "townid", s(best, "id"), "townname", s(best, "name"),
                "open", n(city, "open")), null);
    }

    private Object setCity(Req r) {
        JsonObject city = region(r.get("cityid"));
        if (city == null || !city.has("pinyin")) throw new Fail(1, "城市不存在");
        JsonObject data = obj("open", n(city, "open"), "cityid", s(city, "id"), "cityname", s(city, "name"));
        if (n(city, "open") != 1) return ok(r, data, "该城市暂未开通，敬请期待");
        lastCity(r, city, null);
        return ok(r, data, "切换成功");
    }

    private Object pinyin(Req r) {
        TreeMap<String, JsonArray> groups = new TreeMap<>();
        JsonArray hot = new JsonArray();
        for (JsonObject c : filter(regions, x -> x.has("pinyin"))) {
            JsonObject city = obj("cityid", s(c, "id"), "name", s(c, "name"));
            groups.computeIfAbsent(s(c, "pinyin").substring(0, 1).toUpperCase(), k -> new JsonArray()).add(city);
            if (n(c, "hot") == 1) hot.add(city);
        }
        JsonObject data = new JsonObject();
        groups.forEach(data::add);
        data.add("hotcity", hot);
        JsonObject now = r.user == null ? null : region(s(r.user, "lastcityid"));
        if (now != null) data.add("nowcity", obj("cityid", s(now, "id"), "name", s(now, "name")));
        return ok(r, data, null);
    }

    private Object struct(Req r) {
        JsonObject data = new JsonObject();
        for (JsonObject x : regions) {
            if (!data.has(s(x, "pid"))) data.add(s(x, "pid"), new JsonArray());
            data.getAsJsonArray(s(x, "pid")).add(obj("id", x.get("id"), "name", x.get("name")));
        }
        return ok(r, data, null);
    }

    // ---- home, goods, materials

    private JsonArray banners(String cityid) {
        JsonArray out = new JsonArray();
        for (JsonObject b : list("banners")) if (s(b, "cityid").equals("0") || s(b, "cityid").equals(cityid)) out.add(b);
        return out;
    }

    private Object home(Req r) {
        return ok(r, obj("banner", banners(r.get("cityid")), "storesCate", seed.get("categories"), "goods", goodsPage(r)), null);
    }

    private JsonArray goodsPage(Req r) {
        String cityid = r.get("cityid");
        if (cityid != null && !cityid.isEmpty()) {
            JsonObject city = region(cityid);
            if (city == null || n(city, "open") != 1) throw new Fail(11, "当前城市暂未开通");
        }
        JsonObject store = seed.getAsJsonObject("store");
        List<JsonObject> l = filter(goods, g -> match(r, "cityid", s(store, "cityid")) && match(r, "townid", s(store, "townid"))
                && match(r, "store_id", s(store, "id")) && match(r, "gid", s(g, "id")) && match(r, "cateid", s(g, "cateid"))
                && match(r, "tags", s(g, "tags")) && (r.get("goodsname") == null || s(g, "goodsname").contains(r.get("goodsname"))));
        JsonArray out = new JsonArray();
        for (JsonObject g : page(r, l, 20)) out.add(goodsJson(g, r, false));
        return out;
    }

    /** Empty and "0" stand for "any". */
    private static boolean match(Req r, String key, String value) {
        String want = r.get(key);
        return want == null || want.isEmpty() || want.equals("0") || want.equals(value);
    }

    private JsonObject goodsOf(String gid) {
        JsonObject g = gid == null ? null : find(goods, "id", gid);
        if (g == null) throw new Fail(1, "商品不存在");
        return g;
    }

    private static List<JsonObject> specs(JsonObject g) {
        List<JsonObject> l = new ArrayList<>();
        g.getAsJsonArray("spec").forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    /** 1 not yet open, 3 closed, 0 sold out, 4 nearly sold out (5 or fewer left), else 2 on sale. */
    private int salesStatus(JsonObject g) {
        String now = now();
        if (s(g, "opentime").compareTo(now) > 0) return 1;
        if (s(g, "closetime").compareTo(now) < 0) return 3;
        int stocks = specs(g).stream().mapToInt(x -> n(x, "stocks")).sum();
        return stocks == 0 ? 0 : stocks <= 5 ? 4 : 2;
    }

    private JsonObject goodsJson(JsonObject g, Req r, boolean detail) {
        JsonObject o = g.deepCopy();
        JsonObject store = seed.getAsJsonObject("store");
        List<JsonObject> specs = specs(g);
        o.add("storeid", store.get("id"));
        o.add("siteid", store.get("siteid"));
        o.addProperty("storename", s(store, "storename"));
        o.addProperty("stocks", specs.stream().mapToInt(x -> n(x, "stocks")).sum());
        o.addProperty("minpretium", m(specs.stream().map(x -> d(x, "pretium")).min(BigDecimal::compareTo).orElse(BigDecimal.ZERO)));
        o.addProperty("maxpretium", m(specs.stream().map(x -> d(x, "pretium")).max(BigDecimal::compareTo).orElse(BigDecimal.ZERO)));
        o.addProperty("maxmartetprices", m(specs.stream().map(x -> d(x, "martetprices")).max(BigDecimal::compareTo).orElse(BigDecimal.ZERO)));
        BigDecimal profit = specs.stream().map(x -> d(x, "profit1")).max(BigDecimal::compareTo).orElse(BigDecimal.ZERO);
        o.addProperty("maxprofit", profit.signum() > 0 ? m(profit) : "");
        o.addProperty("sales_status", salesStatus(g));
        List<JsonObject> rates = filter(comments, c -> s(c, "gid").equals(s(g, "id")));
        int total = rates.stream().mapToInt(c -> n(c, "rates")).sum();
        o.addProperty("ratenum", rates.size());
        o.addProperty("totalrate", String.valueOf(total));
        o.addProperty("rate", rates.isEmpty() ? "0.0" : String.format("%.1f", total / (double) rates.size()));
        String lat = r.get("lat"), lng = r.get("lng");
        o.addProperty("distance", lat == null || lng == null || lat.isEmpty() || lng.isEmpty() ? ""
                : distance(km(Double.parseDouble(lat), Double.parseDouble(lng), store)));
        if (!detail) return o;
        for (String k : new String[]{"address", "phone", "businesstime", "lat", "lng"}) o.addProperty(k, s(store, k));
        o.addProperty("is_remind", r.user != null && reminds.contains(s(r.user, "uid") + ":" + s(g, "id")) ? 1 : 0);
        String end = salesStatus(g) == 1 ? s(g, "opentime") : s(g, "closetime");
        try {
            o.addProperty("surplustime", Math.max(0, (fmt().parse(end).getTime() - System.currentTimeMillis()) / 1000));
        } catch (java.text.ParseException e) {
            o.addProperty("surplustime", 0);
        }
        return o;
    }

    private Object goodsPoster(Req r) {
        JsonObject g = goodsJson(goodsOf(r.get("gid")), r, false);
        return Posters.png(600, 900, s(g, "goodsname"), s(g, "goodsname"), "￥" + s(g, "minpretium"), s(g, "storename"),
                r.user == null ? "" : "推荐人：" + s(r.user, "nickname"), r.user == null ? "" : "邀请码：" + s(r.user, "uid"));
    }

    private Object remind(Req r) {
        JsonObject u = me(r);
        JsonObject g = goodsOf(r.get("gid"));
        if (salesStatus(g) != 1) throw new Fail(1, "商品已开售，无需提醒");
        return ok(r, reminds.add(s(u, "uid") + ":" + s(g, "id")) ? "设置成功，开售前将提醒您" : "您已设置过提醒", null);
    }

    private Object materials(Req r) {
        me(r);
        String group = r.get("groupid");
        List<JsonObject> l = filter(list("materials"), x -> (s(x, "cityid").equals("0") || match(r, "cityid", s(x, "cityid")))
                && (group == null || group.isEmpty() || group.equals("null") || group.equals(s(x, "groupid"))));
        return ok(r, page(r, l, 20), null);
    }

    private Object packages(Req r) {
        return ok(r, filter(list("packages"), p -> s(p, "cityid").equals("0") || match(r, "cityid", s(p, "cityid"))), null);
    }

    // ---- orders

    private String status(JsonObject o) {
        if (s(o, "status").equals("wait") && s(o, "passtime").compareTo(now()) < 0) o.addProperty("status", "pass");
        return s(o, "status");
    }

    private JsonObject myOrder(Req r, String key) {
        JsonObject u = me(r);
        JsonObject o = find(orders, "orderid", r.get(key));
        if (o == null || !s(o, "uid").equals(s(u, "uid")) || s(o, "status").equals("unpaid")) throw new Fail(1, "订单不存在");
        return o;
    }

    private JsonObject orderJson(JsonObject o) {
        String status = status(o);
        JsonObject j = o.deepCopy();
        JsonObject g = find(goods, "id", s(o, "gid"));
        JsonObject spec = find(specs(g), "id", s(o, "specid"));
        obj("goodsname", s(g, "goodsname"), "cover", s(g, "cover"), "specinfo", spec == null ? "" : (s(spec, "attrname1") + " " + s(spec, "attrname2")).trim(),
                "iscodes", n(g, "importcode"), "isbookin", n(g, "isbookin"), "backornot", status.equals("wait"), "ispass", status.equals("pass") ? 1 : 0,
                "bookin_detail", new JsonArray(), "importcode_detail", new JsonArray(), "importcode_info", "", "importcode_url", "")
                .entrySet().forEach(e -> j.add(e.getKey(), e.getValue()));
        return j;
    }

    private Object orderList(Req r) {
        String uid = s(me(r), "uid"), want = r.get("status");
        List<JsonObject> l = filter(orders, o -> s(o, "uid").equals(uid) && !s(o, "status").equals("unpaid")
                && (want == null || want.isEmpty() || status(o).equals(want)));
        JsonArray out = new JsonArray();
        for (JsonObject o : page(r, l, 10)) out.add(orderJson(o));
        return ok(r, out, null);
    }

    /** Free orders and orders the balance covers (deduct "1") are paid at once (type 1); else a WeChat pay request (type 2). */
    private Object submit(Req r) {
        JsonObject u = me(r);
        JsonObject g = goodsOf(r.get("gid"));
        int st = salesStatus(g);
        if (st != 2 && st != 4) throw new Fail(1, st == 1 ? "商品尚未开售" : st == 0 ? "商品已售罄" : "抢购已结束");
        List<JsonObject> specs = specs(g);
        JsonObject spec = r.get("specid") == null ? null : find(specs, "id", r.get("specid"));
        if (spec == null && specs.size() == 1) spec = specs.get(0);
        if (spec == null) throw new Fail(1, "请选择规格");
        int number = parseInt(r.get("number"));
        if (number < 1) throw new Fail(1, "请选择购买数量");
        if (n(spec, "everylimit") > 0 && number > n(spec, "everylimit")) throw new Fail(1, "每单限购" + n(spec, "everylimit") + "份");
        String specid = s(spec, "id");
        int bought = filter(orders, o -> s(o, "uid").equals(s(u, "uid")) && s(o, "specid").equals(specid)
                && !s(o, "status").equals("unpaid") && !s(o, "status").equals("cancel")).stream().mapToInt(o -> n(o, "totalnums")).sum();
        if (n(spec, "sumlimit") > 0 && bought + number > n(spec, "sumlimit")) throw new Fail(1, "每人限购" + n(spec, "sumlimit") + "份");
        if (number > n(spec, "stocks")) throw new Fail(1, "库存不足");
        BigDecimal unit = n(u, "grade") >= 2 && !s(spec, "mpretium").isEmpty() ? d(spec, "mpretium") : d(spec, "pretium");
        BigDecimal total = unit.multiply(BigDecimal.valueOf(number));
        BigDecimal deduct = "1".equals(r.get("deduct")) ? total.min(d(u.getAsJsonObject("account"), "balance")).max(BigDecimal.ZERO) : BigDecimal.ZERO;
        JsonObject store = seed.getAsJsonObject("store");
        JsonObject o = obj("orderid", ++nextId, "uid", n(u, "uid"), "gid", n(g, "id"), "specid", n(spec, "id"), "storeid", store.get("id"),
                "siteid", store.get("siteid"), "totalnums", number, "usenums", 0, "usebookin", 0, "backnums", 0, "status", "unpaid",
                "totalprice", m(total), "onlineamount", m(total.subtract(deduct)), "deductamount", m(deduct), "createtime", now(),
                "passtime", n(g, "expiretype") == 1 ? s(g, "expiredate") : fmt().format(new Date(System.currentTimeMillis() + n(g, "expireday") * 86400000L)),
                "israte", 0, "isback", 0);
        orders.add(0, o);
        if (total.compareTo(deduct) == 0) {
            paid(o, u, g, spec);
            return ok(r, obj("orderid", o.get("orderid"), "type", 1), "购买成功");
        }
        return ok(r, obj("orderid", o.get("orderid"), "type", 2, "PayByApp", payRequest(s(o, "onlineamount"))), null);
    }

    private void paid(JsonObject o, JsonObject u, JsonObject g, JsonObject spec) {
        int number = n(o, "totalnums");
        o.addProperty("status", "wait");
        spec.addProperty("stocks", n(spec, "stocks") - number);
        g.addProperty("sales", n(g, "sales") + number);
        BigDecimal deduct = d(o, "deductamount");
        if (deduct.signum() > 0) {
            credit(u, "balance", deduct.negate());
            flow(u, "购物抵扣", deduct.negate());
        }
        credit(u, "consume", d(o, "totalprice"));
        // sale rewards wait for the write-off: profit1 to the buyer's inviter, profit2 to the next one up
        JsonObject up = u;
        for (int genre = 1; genre <= 2; genre++) {
            up = find(users, "uid", s(up, "parentuid"));
            if (up == null) break;
            BigDecimal amount = d(spec, "profit" + genre).multiply(BigDecimal.valueOf(number));
            if (amount.signum() <= 0) continue;
            reward(up, u, "sale", genre, amount, "wait", s(o, "orderid"));
            credit(up, "waitsettle", amount);
        }
    }

    private JsonObject payRequest(String amount) {
        JsonObject wx = seed.getAsJsonObject("wechat");
        // the app-side pay request, signed as WeChat Pay signs it: MD5 of the sorted fields plus the key
        JsonObject o = obj("appid", s(wx, "appid"), "noncestr", hex(16), "package", "Sign=WXPay", "partnerid", s(wx, "mchid"),
                "prepayid", "wx" + hex(28), "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        String plain = o.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue().getAsString()).collect(Collectors.joining("&"));
        o.addProperty("sign", md5(plain + "&key=" + s(wx, "paykey")));
        o.addProperty("amount", amount);
        return o;
    }

    private Object useOrder(Req r) {
        JsonObject o = myOrder(r, "orderid");
        if (!status(o).equals("wait")) throw new Fail(1, "该订单不可使用");
        int number = parseInt(r.get("number"));
        if (number < 1 || number > n(o, "totalnums") - n(o, "usenums")) throw new Fail(1, "使用数量不正确");
        JsonObject c = obj("checkid", hex(16), "keyword", "PDD" + s(o, "orderid") + String.format("%06d", random.nextInt(1000000)),
                "orderid", s(o, "orderid"), "number", number, "expires", System.currentTimeMillis() + CHECK_SECONDS * 1000L, "confirmed", false);
        checks.add(c);
        return ok(r, obj("checkid", c.get("checkid"), "keyword", c.get("keyword"), "timeout", CHECK_SECONDS), null);
    }

    private Object useCheck(Req r) {
        JsonObject c = find(checks, "checkid", r.get("checkid"));
        if (c == null) throw new Fail(1, "核销码不存在");
        if (c.get("confirmed").getAsBoolean()) return ok(r, null, "核销成功");
        if (c.get("expires").getAsLong() < System.currentTimeMillis()) throw new Fail(1, "核销码已失效，请重新生成");
        throw new Fail(10, "等待核销");
    }

    private BigDecimal refundable(JsonObject o) {
        if (!status(o).equals("wait") || n(o, "usenums") >= n(o, "totalnums")) throw new Fail(1, "该订单不可退款");
        return d(o, "totalprice").multiply(BigDecimal.valueOf(n(o, "totalnums") - n(o, "usenums")))
                .divide(BigDecimal.valueOf(n(o, "totalnums")), 2, RoundingMode.HALF_UP);
    }

    private Object canBackCheck(Req r) {
        JsonObject o = myOrder(r, "orderid");
        return ok(r, obj("amount", m(refundable(o)), "totalprice", s(o, "totalprice"), "msg", "确定申请退款吗？"), null);
    }

    private Object cancel(Req r) {
        JsonObject o = myOrder(r, "orderid");
        BigDecimal amount = refundable(o);
        int left = n(o, "totalnums") - n(o, "usenums");
        o.addProperty("status", "cancel");
        o.addProperty("isback", 1);
        o.addProperty("backnums", left);
        JsonObject g = find(goods, "id", s(o, "gid"));
        JsonObject spec = find(specs(g), "id", s(o, "specid"));
        if (spec != null) spec.addProperty("stocks", n(spec, "stocks") + left);
        for (JsonObject w : filter(rewards, w -> s(w, "orderid").equals(s(o, "orderid")) && s(w, "status").equals("wait"))) {
            w.addProperty("status", "cancel");
            w.addProperty("updatetime", now());
            credit(find(users, "uid", s(w, "uid")), "waitsettle", d(w, "amount").negate());
        }
        // the part paid from the balance goes back to it; the WeChat part goes back to WeChat
        BigDecimal back = amount.min(d(o, "deductamount"));
        if (back.signum() > 0) {
            credit(r.user, "balance", back);
            flow(r.user, "订单退款", back);
        }
        return ok(r, null, "退款成功");
    }

    private Object saveRate(Req r) {
        JsonObject o = myOrder(r, "order_id");
        if (!status(o).equals("done") || n(o, "israte") == 1) throw new Fail(1, "该订单不可评价");
        String text = r.get("ratecontent");
        if (text == null || text.trim().isEmpty()) throw new Fail(1, "请填写评价内容");
        int rates = parseInt(r.get("rates"));
        if (rates < 1) throw new Fail(1, "请选择评分");
        comments.add(obj("id", ++nextId, "uid", s(r.user, "uid"), "orderid", s(o, "orderid"), "gid", s(o, "gid"), "ratecontent", text,
                "rates", rates, "plist", r.all("plist[]"), "createtime", now()));
        o.addProperty("israte", 1);
        return ok(r, null, "评价成功");
    }

    private Object upload(Req r) {
        me(r);
        if (r.file == null || r.file.length == 0) throw new Fail(1, "请选择图片");
        String name = r.fileName == null ? "" : r.fileName;
        String path = "/files/" + (++nextId) + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg");
        files.put(path, r.file);
        return ok(r, obj("path", path), "上传成功");
    }

    // ---- stores, team, money

    private Object storeInvite(Req r) {
        JsonObject u = me(r);
        need(r, "store_name", "请填写商户名称", "phone", "请填写法人电话", "cityid", "请选择地址", "address", "请填写商户详细地址");
        JsonObject cate = find(list("categories"), "id", r.get("cateid")), city = region(r.get("cityid")), town = region(r.get("townid"));
        List<String> plist = r.params.keySet().stream().filter(k -> k.startsWith("plist[")).sorted().map(r::get).collect(Collectors.toList());
        JsonObject i = obj("id", ++nextId, "uid", n(u, "uid"), "siteid", parseInt(r.get("cityid")), "storeid", 0, "status", "wait",
                "storename", r.get("store_name"), "cateid", parseInt(r.get("cateid")), "catename", cate == null ? "" : s(cate, "catename"),
                "city", r.get("city") != null ? r.get("city") : s(city, "name"), "cityid", parseInt(r.get("cityid")),
                "town", r.get("town") != null ? r.get("town") : s(town, "name"), "townid", parseInt(r.get("townid")), "plist", plist,
                "createtime", now(), "updatetime", now());
        for (String k : new String[]{"phone", "address", "cover", "licence", "remark", "plist_door", "store_master", "idcard_front",
                "idcard_back", "businesstime_open", "businesstime_close", "invite_reason"})
            i.addProperty(k, r.get(k) == null ? "" : r.get(k));
        invites.add(0, i);
        return ok(r, new Object[]{1, i.get("id")}, "推荐成功");
    }

    private Object cancelInvite(Req r) {
        JsonObject i = find(invites, "id", r.get("id"));
        if (i == null || !s(i, "uid").equals(s(me(r), "uid")) || !s(i, "status").equals("wait")) throw new Fail(1, "该推荐无法取消");
        i.addProperty("status", "cancel");
        i.addProperty("updatetime", now());
        return ok(r, 1, "取消成功");
    }

    private Object mine(Req r, List<JsonObject> l, int limit) {
        String uid = s(me(r), "uid");
        return ok(r, page(r, filter(l, x -> s(x, "uid").equals(uid)), limit), null);
    }

    private JsonObject person(JsonObject u) {
        return obj("uid", s(u, "uid"), "nickname", s(u, "nickname"), "nickName", s(u, "nickname"), "avatar", s(u, "headimgurl"),
                "createTime", s(u, "createtime"), "grade", n(u, "grade"), "consume", m(d(u.getAsJsonObject("account"), "consume")));
    }

    private Object clients(Req r) {
        String uid = s(me(r), "uid");
        JsonArray out = new JsonArray();
        for (JsonObject u : page(r, filter(users, x -> s(x, "parentuid").equals(uid) && n(x, "grade") == 1), 20)) out.add(person(u));
        return ok(r, out, null);
    }

    /** Level n: the users n invitation links below the caller; type "vip" keeps the members (grade 2 and up). */
    private Object team(Req r) {
        Set<String> ids = new HashSet<>();
        ids.add(s(me(r), "uid"));
        List<JsonObject> level = new ArrayList<>();
        for (int i = 0; i < Math.max(1, parseInt(r.get("level"))); i++) {
            Set<String> up = ids;
            level = filter(users, x -> up.contains(s(x, "parentuid")));
            ids = level.stream().map(x -> s(x, "uid")).collect(Collectors.toSet());
        }
        boolean vip = "vip".equals(r.get("type"));
        JsonArray out = new JsonArray();
        for (JsonObject u : page(r, filter(level, x -> !vip || n(x, "grade") >= 2), 20)) out.add(person(u));
        return ok(r, out, null);
    }

    private Object rewardList(Req r, String kind, String status) {
        String uid = s(me(r), "uid");
        JsonArray out = new JsonArray();
        for (JsonObject w : page(r, filter(rewards, w -> s(w, "uid").equals(uid) && s(w, "kind").equals(kind)
                && (status == null || status.isEmpty() || s(w, "status").equals(status))), 10)) {
            JsonObject from = find(users, "uid", s(w, "fromuid"));
            JsonObject o = from == null ? new JsonObject() : person(from);
            for (String k : new String[]{"id", "kind", "genre", "amount", "status", "orderid"}) o.add(k, w.get(k));
            obj("vipGrade", n(w, "vipgrade"), "createTime", w.get("createtime"), "updatedTime", w.get("updatetime"))
                    .entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
            out.add(o);
        }
        return ok(r, out, null);
    }

    private Object withdraw(Req r) {
        JsonObject u = me(r);
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.get("amount").trim());
        } catch (RuntimeException e) {
            throw new Fail(1, "请输入正确的提现金额");
        }
        if (amount.signum() <= 0) throw new Fail(1, "请输入正确的提现金额");
        if (amount.compareTo(d(u.getAsJsonObject("account"), "balance")) > 0) throw new Fail(1, "可提现余额不足");
        credit(u, "balance", amount.negate());
        credit(u, "drawings", amount);
        flow(u, "提现", amount.negate());
        return ok(r, null, "提现申请已提交");
    }

    private Object invitePoster(Req r) {
        JsonObject u = me(r);
        JsonObject p = find(list("posters"), "id", r.get("postid"));
        if (p == null) throw new Fail(1, "海报不存在");
        return Posters.png(600, 900, s(p, "title"), s(p, "title"), s(u, "nickname"), "邀请码：" + s(u, "uid"));
    }

    /** Service packages at price 0 upgrade at once (type 1); others answer a WeChat pay request (type 2). */
    private Object upgrade(Req r) {
        JsonObject u = me(r);
        JsonObject p = find(list("packages"), "id", r.get("pkid"));
        if (p == null) throw new Fail(1, "服务包不存在");
        need(r, "address[receiver]", "请填写收货人", "address[mobile]", "请填写联系电话", "address[city]", "请选择所在地区", "address[details]", "请填写详细地址");
        JsonObject address = new JsonObject();
        r.params.forEach((k, v) -> { if (k.startsWith("address[")) address.addProperty(k.substring(8, k.length() - 1), v.get(0)); });
        JsonObject o = obj("id", ++nextId, "uid", s(u, "uid"), "pkid", s(p, "id"), "townid", r.get("townid"), "address", address,
                "amount", s(p, "price"), "createtime", now(), "status", "unpaid");
        upgrades.add(o);
        if (d(p, "price").signum() > 0) return ok(r, obj("id", o.get("id"), "type", 2, "PayByApp", payRequest(s(p, "price"))), "订单已提交，请完成支付");
        o.addProperty("status", "done");
        if (n(p, "grade") > n(u, "grade")) {
            u.addProperty("grade", String.valueOf(n(p, "grade")));
            u.addProperty("vipfrom", s(p, "packname"));
            JsonObject up = find(users, "uid", s(u, "parentuid"));
            if (up != null && d(p, "reward").signum() > 0) {
                reward(up, u, "vip", 0, d(p, "reward"), "done", "").addProperty("vipgrade", n(p, "grade"));
                credit(up, "vipamount", d(p, "reward"));
                credit(up, "balance", d(p, "reward"));
                flow(up, "会员推广奖励", d(p, "reward"));
            }
        }
        return ok(r, obj("id", o.get("id"), "type", 1), "升级成功");
    }

    private Object newest(Req r) {
        return ok(r, obj("name", "PiaoDD-" + versionCode, "version", versionCode,
                "url", s(seed.getAsJsonObject("release"), "url").replace("{code}", String.valueOf(versionCode))), null);
    }

    private Object help(Req r) {
        JsonObject h = find(list("help"), "subject", r.get("subject"));
        if (h == null) throw new Fail(1, "暂无相关帮助");
        return ok(r, h, null);
    }

    // ---- helpers

    /** A JSON object from key, value pairs. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    /** Fails with the message of the first (field, message) pair whose field is missing or blank. */
    private static void need(Req r, String... fieldMsg) {
        for (int i = 0; i < fieldMsg.length; i += 2)
            if (r.get(fieldMsg[i]) == null || r.get(fieldMsg[i]).trim().isEmpty()) throw new Fail(1, fieldMsg[i + 1]);
    }

    private JsonObject ok(Req r, Object data, String msg) {
        return obj("code", 0, "msg", msg == null ? "success" : msg, "data", data,
                "extend", obj("member", r.user == null ? new JsonObject() : member(r.user), "join_linktel", seed.get("join_linktel")));
    }

    /** Picture paths this server serves (/img/..., /files/...) become absolute URLs on the host the request named. */
    private static JsonElement absolute(JsonElement e, String base) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(absolute(en.getValue(), base));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, absolute(a.get(i), base));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()
                && (e.getAsString().startsWith("/img/") || e.getAsString().startsWith("/files/"))) {
            return new JsonPrimitive(base + e.getAsString());
        }
        return e;
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> l = new ArrayList<>();
        seed.getAsJsonArray(key).forEach(e -> l.add(e.getAsJsonObject().deepCopy()));
        return l;
    }

    private static List<JsonObject> filter(List<JsonObject> l, Predicate<JsonObject> p) {
        return l.stream().filter(p).collect(Collectors.toList());
    }

    private static JsonObject find(List<JsonObject> l, String key, String value) {
        for (JsonObject o : l) if (value != null && s(o, key).equals(value)) return o;
        return null;
    }

    private static <T> List<T> page(Req r, List<T> l, int limit) {
        int size = Math.max(1, r.get("limit") == null ? limit : parseInt(r.get("limit")));
        int from = Math.min(l.size(), (Math.max(1, parseInt(r.get("page"))) - 1) * size);
        return new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
    }

    private JsonObject reward(JsonObject to, JsonObject from, String kind, int genre, BigDecimal amount, String status, String orderid) {
        JsonObject w = obj("id", ++nextId, "uid", s(to, "uid"), "fromuid", s(from, "uid"), "kind", kind, "genre", genre, "amount", m(amount),
                "status", status, "orderid", orderid, "createtime", now(), "updatetime", now());
        rewards.add(0, w);
        return w;
    }

    private void credit(JsonObject u, String field, BigDecimal amount) {
        if (u == null) return;
        JsonObject a = u.getAsJsonObject("account");
        a.addProperty(field, m(d(a, field).add(amount)));
    }

    private void flow(JsonObject u, String remark, BigDecimal amount) {
        flows.add(0, obj("id", ++nextId, "uid", s(u, "uid"), "remark", remark, "amount", (amount.signum() >= 0 ? "+" : "") + m(amount),
                "createTime", now()));
    }

    private static double km(double lat, double lng, JsonObject at) {
        double la1 = Math.toRadians(lat), la2 = Math.toRadians(d(at, "lat").doubleValue());
        double dLat = la2 - la1, dLng = Math.toRadians(d(at, "lng").doubleValue() - lng);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static String distance(double km) {
        return km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km);
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static BigDecimal d(JsonObject o, String k) {
        String v = s(o, k);
        return v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
    }

    private static int n(JsonObject o, String k) {
        return parseInt(s(o, k));
    }

    private static int parseInt(String v) {
        try {
            return v == null ? 0 : new BigDecimal(v.trim()).intValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String m(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static SimpleDateFormat fmt() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    private static String now() {
        return fmt().format(new Date());
    }

    private String hex(int length) {
        StringBuilder b = new StringBuilder();
        while (b.length() < length) b.append(Integer.toHexString(random.nextInt(16)));
        return b.toString();
    }

    private static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02X", x));
            return b.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
