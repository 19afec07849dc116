// Stands in for the app's backend server, which can't be had: it answers the endpoints of
// com.fendetro.zanqian.api.apiservice.ApiService on 127.0.0.1, with its state in memory.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    private static final String SECRET = "YOUR_APP_SECRET";
    private static final int PAGE = 10;
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final String[] ACTIONS = {"关注了你", "加油了你的心愿", "打赏了你的心愿", "评论了你的心愿"};
    private static final Gson GSON = new Gson();

    /** An order made by pay/getWxPrepayId. Payment is WeChat's, so nothing here sets paid. */
    public static class Order {
        public String outtradeno;
        public int userId;
        public int wishId;
        public int ordertype;
        public BigDecimal amount;
        public boolean paid;
        public boolean used;
    }

    /** The orders by outtradeno. */
    public final Map<String, Order> orders = new ConcurrentHashMap<>();

    /** The bound bank cards (bankcardno, bankname, name) by user id. No endpoint binds a card, so tests seed them. */
    public final Map<Integer, List<Map<String, String>>> bankCards = new ConcurrentHashMap<>();

    /** Endpoints that refuse every call, by path: the msg they answer with (code 1003). */
    public final Map<String, String> refuse = new ConcurrentHashMap<>();

    /** Endpoints that answer every call with this HTTP status and a body that isn't JSON, by path (200: a reply that can't be read). */
    public final Map<String, Integer> broken = new ConcurrentHashMap<>();

    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new ConcurrentHashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final List<Wish> wishes = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new Random();
    private final Data data;
    private final HttpServer http;
    private int nextRedId = 1;

    public StubServer(int port) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("data.json");
        data = GSON.fromJson(new InputStreamReader(in, UTF_8), Data.class);
        in.close();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The last code that user/sendcode sent to this phone, or null. */
    public String lastCode(String tel) {
        return lastCodes.get(tel);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("stub server at " + server.baseUrl());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] body = readAll(ex.getRequestBody());
        String type = "application/json; charset=utf-8";
        byte[] out;
        int status = broken.getOrDefault(path, 200);
        if (broken.containsKey(path)) {
            out = "broken".getBytes(UTF_8);
            type = "text/plain";
        } else if (files.containsKey(path)) {
            out = files.get(path);
            type = URLConnection.guessContentTypeFromName(path);
        } else if (path.startsWith("act/")) {
            Act act = data.activities.get(Integer.parseInt(path.replaceAll("\\D", "")) - 1);
            if (path.endsWith(".png")) {
                BufferedImage img = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
                Graphics g = img.getGraphics();
                g.setColor(Color.decode(act.color));
                g.fillRect(0, 0, 320, 120);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(img, "png", png);
                out = png.toByteArray();
                type = "image/png";
            } else {
                out = ("<html><head><meta charset=\"utf-8\"><title>" + act.title + "</title></head><body><h3>"
                        + act.title + "</h3><p>" + act.content + "</p></body></html>").getBytes(UTF_8);
                type = "text/html; charset=utf-8";
            }
        } else {
            Map<String, Object> reply = new LinkedHashMap<>();
            Map<String, String> p = new TreeMap<>();
            List<Upload> ups = new ArrayList<>();
            try {
                parseQuery(ex.getRequestURI().getRawQuery(), p);
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                if (ct != null && ct.startsWith("multipart/")) {
                    parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9), p, ups);
                }
                if (!sign(p).equals(p.get("sign"))) {
                    throw new ApiError(1002, "签名错误");
                }
                if (refuse.containsKey(path)) {
                    throw fail(refuse.get(path));
                }
                Object result = call(path, p, ups);
                reply.put("code", 0);
                reply.put("msg", "成功");
                reply.put("data", result);
            } catch (ApiError e) {
                reply.put("code", e.code);
                reply.put("msg", e.getMessage());
            } catch (RuntimeException e) {
                reply.put("code", 1003);
                reply.put("msg", "参数错误");
            }
            out = GSON.toJson(reply).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private Object call(String path, Map<String, String> p, List<Upload> ups) {
        User me = tokens.get(p.get("token"));
        User u;
        Wish w;
        switch (path) {
            case "user/sendcode": {
                String tel = p.get("tel");
                String type = p.getOrDefault("type", "");
                boolean known = byTel(tel) != null;
                if (type.isEmpty() || type.equals("register")) {
                    if (known) throw fail("该手机号已注册");
                } else if (!known) {
                    throw fail("该手机号未注册");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(tel + "/" + type, code);
                lastCodes.put(tel, code);
                // The code is only printed to standard output and kept for lastCode. Nothing is
                // delivered to the phone, whereas a real verification service would send it by
                // SMS.
                System.out.println("stub server: SMS to " + tel + " (" + type + "): 验证码 " + code);
                return null;
            }
            case "user/verifycode":
                checkCode(p, "", "register", "pwd", "updatetel");
                if (p.containsKey("pwd")) {
                    u = byTel(p.get("tel"));
                    if (u == null || !p.get("pwd").equals(u.pwd)) throw fail("密码错误");
                }
                return null;
            case "user/register":
                if (byTel(p.get("tel")) != null) throw fail("该手机号已注册");
                checkCode(p, "", "register");
                u = newUser(0);
                u.tel = p.get("tel");
                u.pwd = p.get("pwd");
                u.registrationId = p.get("registrationId");
                return userView(u, null, true);
            case "user/login":
                u = null;
                int from = Integer.parseInt(p.get("user_from"));
                if (from == 0) {
                    u = byTel(p.get("tel"));
                    if (u == null) throw fail("该手机号未注册");
                    if (!p.get("pwd").equals(u.pwd)) throw fail("密码错误");
                } else {
                    String unionid = p.get("unionid");
                    for (User v : users.values()) {
                        if (v.user_from == from && unionid.equals(v.unionid)) u = v;
                    }
                    if (u == null) {
                        u = newUser(from);
                        u.unionid = unionid;
                        u.nickname = p.getOrDefault("nickname", u.nickname);
                        u.headimgurl = u.headimgurlHD = p.getOrDefault("headimgurl", "");
                        u.app_openid = p.get("app_openid");
                    }
                }
                u.registrationId = p.get("registrationId");
                if (u.token == null) {
                    u.token = UUID.randomUUID().toString().replace("-", "");
                    tokens.put(u.token, u);
                }
                return userView(u, null, true);
            case "user/updatepwd":
                u = byTel(p.get("tel"));
                if (u == null) throw fail("该手机号未注册");
                checkCode(p, "pwd");
                u.pwd = p.get("pwd");
                return null;
            case "user/updateUserPwd":
                me = auth(me);
                if (!p.get("pwd").equals(me.pwd)) throw fail("原密码错误");
                me.pwd = p.get("pwdnew");
                return null;
            case "user/updateUserinfo":
                me = auth(me);
                u = byTel(p.get("tel"));
                if (u != null && u != me) throw fail("该手机号已被绑定");
                me.tel = p.getOrDefault("tel", me.tel);
                me.pwd = p.getOrDefault("pwd", me.pwd);
                me.nickname = p.getOrDefault("nickname", me.nickname);
                me.headimgurl = p.getOrDefault("headimgurl", me.headimgurl);
                me.headimgurlHD = p.getOrDefault("headimgurlHD", me.headimgurlHD);
                me.province = p.getOrDefault("province", me.province);
                me.city = p.getOrDefault("city", me.city);
                me.country = p.getOrDefault("country", me.country);
                me.sex = Integer.parseInt(p.getOrDefault("sex", "" + me.sex));
                return null;
            case "user/loadUserInfo":
                return userView(p.containsKey("userid") ? user(p.get("userid")) : auth(me), me, false);
            case "user/loginOut":
                me = auth(me);
                tokens.remove(me.token);
                me.token = null;
                return null;

            case "wish/save": {
                me = auth(me);
                w = new Wish();
                w.id = wishes.size() + 1;
                w.owner = me;
                w.name = p.get("name");
                w.desc = p.getOrDefault("desc", "");
                w.budget = new BigDecimal(p.get("budget"));
                w.per_money = new BigDecimal(p.get("per_money"));
                w.deposit_cycle = Integer.parseInt(p.get("deposit_cycle"));
                w.exact_date = Integer.parseInt(p.getOrDefault("exact_date", "1"));
                String url = p.getOrDefault("url", "");
                if (!url.isEmpty()) Collections.addAll(w.imgs, url.split(","));
                w.created = LocalDateTime.now();
                if (w.budget.signum() <= 0) throw fail("心愿预算需要大于0哦");
                Red red = null;
                if (p.containsKey("user_red_id")) {
                    for (Red r : me.reds) {
                        if (String.valueOf(r.user_red_id).equals(p.get("user_red_id"))) red = r;
                    }
                    if (red == null || red.use_state != 0 || red.lower_limit.compareTo(w.budget) > 0) {
                        throw fail("红包不可用");
                    }
                }
                wishes.add(w);
                event(w, "wish_start", null, null, me);
                if (red != null) {
                    red.use_state = 1;
                    red.wish = w;
                    w.red = red.money;
                    event(w, "red", red.money, null, me);
                    notice(me, w, "使用红包", "您的心愿「" + w.name + "」使用了" + red.money + "元红包");
                }
                return String.valueOf(w.id);
            }
            case "wish/squareList":
                return page(p, wishList(x -> x.state == 0, me));
            case "wish/userHomeWishList":
                u = p.containsKey("userid") ? user(p.get("userid")) : auth(me);
                User owner = u;
                return page(p, wishList(x -> x.owner == owner && x.state == 0, me));
            case "wish/myStopWishList": {
                User self = auth(me);
                return page(p, wishList(x -> x.owner == self && x.state == 1, me));
            }
            case "wish/getWishById":
                return wishView(wish(p.get("wish_id")), me);
            case "wish/stop":
                w = own(p, me);
                if (w.state != 0) throw fail("心愿已终止");
                w.state = 1;
                w.stopped = LocalDateTime.now();
                event(w, "wish_stop", null, null, w.owner);
                return null;

            case "support/add":
                me = auth(me);
                w = wish(p.get("wish_id"));
                if (!w.supporters.add(me.id)) throw fail("您已经为这个心愿加过油了");
                if (w.owner != me) message(w.owner, me, 1, w);
                return null;
            case "support/cancel":
                me = auth(me);
                if (!wish(p.get("wish_id")).supporters.remove(me.id)) throw fail("您还没有为这个心愿加油");
                return null;
            case "support/userList":
                return page(p, userList(wish(p.get("wish_id")).supporters, me));
            case "follow/add":
                me = auth(me);
                u = user(p.get("to_wish_user_id"));
                if (u == me) throw fail("不能关注自己");
                if (!me.follows.add(u.id)) throw fail("您已经关注过TA了");
                message(u, me, 0, null);
                return null;
            case "follow/cancel":
                me = auth(me);
                if (!me.follows.remove(user(p.get("to_wish_user_id")).id)) throw fail("您还没有关注TA");
                return null;
            case "follow/userFollowList":
                return page(p, userList(user(p.get("userid")).follows, me));
            case "follow/myFollowList": {
                int id = user(p.get("userid")).id;
                Set<Integer> fans = new LinkedHashSet<>();
                for (User v : users.values()) {
                    if (v.follows.contains(id)) fans.add(v.id);
                }
                return page(p, userList(fans, me));
            }
            case "comment/list":
                return page(p, reversed(wish(p.get("wish_id")).comments));
            case "comment/reply":
                me = auth(me);
                w = wish(p.get("wish_id"));
                comment(w, me, user(p.get("to_wish_user")), null, p.get("msg"));
                if (w.owner != me) message(w.owner, me, 3, w);
                return null;
            case "notify/loadMsgInfo":
                return page(p, reversed(auth(me).msgs));
            case "notify/loadNotifyInfo":
                return page(p, reversed(auth(me).notices));

            case "pay/getWxPrepayId": {
                me = auth(me);
                w = wish(p.get("productid"));
                Order o = new Order();
                o.ordertype = Integer.parseInt(p.get("ordertype"));
                o.amount = new BigDecimal(p.get("totalFee"));
                if (o.ordertype != 3 && o.ordertype != 4) throw fail("订单类型错误");
                if (o.amount.signum() <= 0) throw fail("金额须大于0");
                if (w.state != 0) throw fail("心愿已终止");
                o.outtradeno = "ZQ" + System.currentTimeMillis() + orders.size();
                o.userId = me.id;
                o.wishId = w.id;
                orders.put(o.outtradeno, o);
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("appid", "YOUR_WX_APP_ID");
                d.put("mch_id", "YOUR_MCH_ID");
                // prepay_id and nonce_str are random values made here, and no WeChat Pay order
                // stands behind them. A real prepay_id is issued by WeChat Pay's unified order
                // API.
                d.put("prepay_id", "wx" + UUID.randomUUID().toString().replace("-", ""));
                d.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
                d.put("outtradeno", o.outtradeno);
                return d;
            }
            case "wish/doDeposit": {
                w = own(p, me);
                if (w.state != 0) throw fail("心愿已终止");
                BigDecimal amount = paidOrder(p, w.owner, w, 4, "amount");
                w.deposit = w.deposit.add(amount);
                event(w, "deposit", amount, p.get("note"), w.owner);
                notice(w.owner, w, "存入成功", "您为心愿「" + w.name + "」存入了" + amount + "元");
                return null;
            }
            case "reward/add": {
                me = auth(me);
                w = wish(p.get("wish_id"));
                if (w.owner == me) throw fail("不能打赏自己的心愿");
                if (w.state != 0) throw fail("心愿已终止");
                BigDecimal money = paidOrder(p, me, w, 3, "money");
                w.reward = w.reward.add(money);
                w.rewarders.add(me.id);
                w.rewardNum++;
                event(w, "reward", money, p.get("note"), me);
                comment(w, me, w.owner, money, p.get("note"));
                message(w.owner, me, 2, w);
                notice(w.owner, w, "收到打赏", me.nickname + "为您的心愿「" + w.name + "」打赏了" + money + "元");
                return null;
            }
            case "wish/doWithdraw": {
                w = own(p, me);
                BigDecimal money = new BigDecimal(p.get("money"));
                if (money.signum() <= 0) throw fail("提现金额须大于0");
                if (money.compareTo(available(w)) > 0) throw fail("账户余额不足");
                w.withdrawn = w.withdrawn.add(money);
                event(w, "withdraw", money, null, w.owner);
                notice(w.owner, w, "提现成功", "您从心愿「" + w.name + "」提现了" + money + "元");
                return null;
            }
            case "wish/inforMation": {
                w = own(p, me);
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("totalMoney", total(w));
                d.put("totalCanWithDrawMoney", available(w));
                d.put("alreadyWithDrawMoney", w.withdrawn);
                return d;
            }
            case "wish/timeLine":
                return page(p, reversed(own(p, me).events));

            case "red/my":
                return page(p, auth(me).reds);
            case "red/getCanUseRed": {
                BigDecimal budget = new BigDecimal(p.get("budget"));
                Red best = null;
                for (Red r : auth(me).reds) {
                    if (r.use_state == 0 && r.lower_limit.compareTo(budget) <= 0
                            && (best == null || r.money.compareTo(best.money) > 0)) best = r;
                }
                if (best == null) throw fail("无可用红包");
                return best;
            }
            case "red/checkExistNotPassRed":
                w = own(p, me);
                for (Red r : w.owner.reds) {
                    if (r.wish == w && !passed(r)) return true;
                }
                return false;
            case "bankcard/bind":
                return data.banks;
            case "bankcard/loadcard": {
                List<Map<String, String>> cards = bankCards.get(auth(me).id);
                if (cards == null || cards.isEmpty()) throw new ApiError(1016, "您还未绑定银行卡");
                return cards;
            }
            case "activity/list": {
                List<Object> list = new ArrayList<>();
                for (Act a : data.activities) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", a.id);
                    m.put("title", a.title);
                    m.put("banner_img", baseUrl() + "act/" + a.id + ".png");
                    m.put("act_url", baseUrl() + "act/" + a.id);
                    list.add(m);
                }
                return page(p, list);
            }

            case "common/upload":
            case "common/uploadFiles":
            case "common/uploadHeadFiles": {
                if (ups.isEmpty()) throw fail("请选择文件");
                List<String> urls = new ArrayList<>();
                for (Upload f : ups) {
                    int dot = f.filename.lastIndexOf('.');
                    String name = "files/" + p.getOrDefault("path", "common") + "/" + (files.size() + 1)
                            + (dot < 0 ? "" : f.filename.substring(dot));
                    files.put(name, f.bytes);
                    urls.add(baseUrl() + name);
                    if (me != null && f.name.equals("headHD")) me.headimgurlHD = baseUrl() + name;
                    if (me != null && f.name.equals("headSmall")) me.headimgurl = baseUrl() + name;
                }
                return String.join(",", urls);
            }
            default:
                throw new ApiError(1404, "接口不存在");
        }
    }

    // ---- users

    private User newUser(int from) {
        User u = new User();
        u.id = users.size() + 1;
        u.user_from = from;
        u.nickname = "攒友" + u.id;
        u.token = UUID.randomUUID().toString().replace("-", "");
        for (Red t : data.reds) {
            Red r = GSON.fromJson(GSON.toJson(t), Red.class);
            r.user_red_id = nextRedId++;
            r.desc = Base64.getEncoder().encodeToString(t.desc.getBytes(UTF_8));
            u.reds.add(r);
        }
        users.put(u.id, u);
        tokens.put(u.token, u);
        return u;
    }

    private User auth(User me) {
        if (me == null) throw new ApiError(1001, "请先登录");
        return me;
    }

    private User user(String id) {
        User u = users.get(Integer.valueOf(id));
        if (u == null) throw fail("用户不存在");
        return u;
    }

    private User byTel(String tel) {
        for (User u : users.values()) {
            if (tel != null && tel.equals(u.tel)) return u;
        }
        return null;
    }

    private void checkCode(Map<String, String> p, String... types) {
        for (String type : types) {
            String code = codes.get(p.get("tel") + "/" + type);
            if (code != null && code.equals(p.get("code"))) return;
        }
        throw fail("验证码错误");
    }

    private Map<String, Object> userView(User u, User caller, boolean withToken) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("user_from", u.user_from);
        m.put("tel", u.tel);
        m.put("nickname", u.nickname);
        m.put("headimgurl", u.headimgurl);
        m.put("headimgurlHD", u.headimgurlHD);
        m.put("sex", u.sex);
        m.put("country", u.country);
        m.put("province", u.province);
        m.put("city", u.city);
        int fans = 0;
        for (User v : users.values()) {
            if (v.follows.contains(u.id)) fans++;
        }
        m.put("follow", String.valueOf(u.follows.size()));
        m.put("fans", String.valueOf(fans));
        m.put("isFollwed", caller != null && caller.follows.contains(u.id));
        if (withToken) m.put("token", u.token);
        return m;
    }

    private List<Object> userList(Set<Integer> ids, User caller) {
        List<Object> list = new ArrayList<>();
        for (int id : ids) {
            list.add(0, userView(users.get(id), caller, false));
        }
        return list;
    }

    private void message(User to, User from, int type, Wish w) {
        Msg m = new Msg();
        m.type = type;
        m.userid = from.id;
        m.nickname = from.nickname;
        m.headimgurl = from.headimgurl;
        m.cdate = now();
        m.hidemsg = w == null ? "" : String.valueOf(w.id);
        m.title = "心愿消息";
        m.msg = from.nickname + ACTIONS[type];
        to.msgs.add(m);
    }

    private void notice(User to, Wish w, String title, String text) {
        Msg m = new Msg();
        m.type = -1;
        m.cdate = now();
        m.hidemsg = String.valueOf(w.id);
        m.title = title;
        m.msg = text;
        to.notices.add(m);
    }

    // ---- wishes and money

    private Wish wish(String id) {
        int i = Integer.parseInt(id);
        if (i < 1 || i > wishes.size()) throw fail("心愿不存在");
        return wishes.get(i - 1);
    }

    private Wish own(Map<String, String> p, User me) {
        Wish w = wish(p.get("wish_id"));
        if (w.owner != auth(me)) throw fail("这不是您的心愿");
        return w;
    }

    private List<Object> wishList(Predicate<Wish> filter, User caller) {
        List<Object> list = new ArrayList<>();
        for (int i = wishes.size() - 1; i >= 0; i--) {
            if (filter.test(wishes.get(i))) list.add(wishView(wishes.get(i), caller));
        }
        return list;
    }

    private Map<String, Object> wishView(Wish w, User caller) {
        List<Object> imgs = new ArrayList<>();
        for (String url : w.imgs) {
            Map<String, Object> img = new LinkedHashMap<>();
            img.put("url", url);
            img.put("wish_id", w.id);
            imgs.add(img);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", w.id);
        m.put("wish_user_id", w.owner.id);
        m.put("nickname", w.owner.nickname);
        m.put("headimgurl", w.owner.headimgurl);
        m.put("name", w.name);
        m.put("desc", Base64.getEncoder().encodeToString(w.desc.getBytes(UTF_8)));
        m.put("wish_img_info", imgs);
        m.put("banner_img", w.imgs.isEmpty() ? "" : w.imgs.get(0));
        m.put("banner_square_img", w.imgs.isEmpty() ? "" : w.imgs.get(0));
        m.put("state", w.state);
        m.put("budget", w.budget);
        m.put("per_money", w.per_money);
        m.put("deposit_cycle", w.deposit_cycle);
        m.put("exact_date", w.exact_date);
        m.put("deposit_money", w.deposit);
        m.put("reward_money", w.reward);
        m.put("red_money", w.red);
        m.put("fundprofit_money", BigDecimal.ZERO);
        m.put("total_income", total(w));
        m.put("progress", total(w).multiply(HUNDRED).divide(w.budget, 2, RoundingMode.HALF_UP));
        m.put("support_num", w.supporters.size());
        m.put("reward_num", w.rewardNum);
        m.put("comment_num", w.comments.size());
        m.put("issupport", caller != null && w.supporters.contains(caller.id) ? 1 : 0);
        m.put("isfollow", caller != null && caller.follows.contains(w.owner.id) ? 1 : 0);
        m.put("isreward", caller != null && w.rewarders.contains(caller.id) ? 1 : 0);
        m.put("create_time", w.created.format(TIME));
        m.put("stop_time", w.stopped == null ? null : w.stopped.format(TIME));
        return m;
    }

    private static BigDecimal total(Wish w) {
        return w.deposit.add(w.reward).add(w.red);
    }

    /** Money that may be withdrawn: deposits, rewards and the red packets whose term is over. */
    private static BigDecimal available(Wish w) {
        BigDecimal sum = w.deposit.add(w.reward).subtract(w.withdrawn);
        for (Red r : w.owner.reds) {
            if (r.wish == w && passed(r)) sum = sum.add(r.money);
        }
        return sum;
    }

    /** A red packet passes when its wish has run time_num days/weeks/months; a stopped wish runs no more. */
    private static boolean passed(Red r) {
        LocalDateTime start = r.wish.created;
        LocalDateTime due = r.time_cycle == 1 ? start.plusDays(r.time_num)
                : r.time_cycle == 2 ? start.plusWeeks(r.time_num) : start.plusMonths(r.time_num);
        return !due.isAfter(r.wish.stopped != null ? r.wish.stopped : LocalDateTime.now());
    }

    private BigDecimal paidOrder(Map<String, String> p, User me, Wish w, int type, String amountKey) {
        Order o = orders.get(p.get("outtradeno"));
        if (o == null || o.userId != me.id || o.wishId != w.id || o.ordertype != type) {
            throw fail("订单不存在");
        }
        if (!o.paid) throw fail("订单未支付");
        if (o.used) throw fail("订单已入账");
        if (o.amount.compareTo(new BigDecimal(p.get(amountKey))) != 0) throw fail("金额与订单不符");
        o.used = true;
        return o.amount;
    }

    private void event(Wish w, String type, BigDecimal money, String note, User who) {
        Event e = new Event();
        e.create_time = now();
        e.type = type;
        e.money = money;
        e.note = note;
        e.nickname = who.nickname;
        w.events.add(e);
    }

    private void comment(Wish w, User from, User to, BigDecimal money, String text) {
        Comment c = new Comment();
        c.from_wish_user = from.id;
        c.from_nickname = from.nickname;
        c.from_headimgurl = from.headimgurl;
        c.to_wish_user = to.id;
        c.to_nickname = to.nickname;
        c.create_time = now();
        c.money = money == null ? "" : money.toPlainString();
        c.msg = text;
        w.comments.add(c);
    }

    // ---- transport

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static <T> List<T> reversed(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    /** Page begin (1-based) of ten. */
    private static <T> List<T> page(Map<String, String> p, List<T> list) {
        int from = Math.min((Integer.parseInt(p.getOrDefault("begin", "1")) - 1) * PAGE, list.size());
        return new ArrayList<>(list.subList(from, Math.min(from + PAGE, list.size())));
    }

    /** As ApiModel.signPram: MD5 of k=v& in key order (no empty values, no sign/key) and the secret. */
    private static String sign(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getValue().isEmpty() && !e.getKey().equals("sign") && !e.getKey().equals("key")) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        sb.append("secret=").append(SECRET);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseQuery(String query, Map<String, String> p) {
        if (query == null) return;
        for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, List<Upload> ups) {
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            Matcher name = NAME.matcher(part.substring(0, head));
            Matcher filename = FILENAME.matcher(part.substring(0, head));
            byte[] value = part.substring(head + 4, part.length() - 2).getBytes(ISO_8859_1);
            if (!name.find()) continue;
            if (filename.find()) {
                Upload f = new Upload();
                f.name = name.group(1);
                f.filename = filename.group(1);
                f.bytes = value;
                ups.add(f);
            } else {
                p.put(name.group(1), new String(value, UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static ApiError fail(String msg) {
        return new ApiError(1003, msg);
    }

    private static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    // ---- state; the classes that are sent as they are carry the JSON key names

    private static class User {
        int id, user_from, sex;
        String tel, pwd, token, nickname, unionid, app_openid, registrationId;
        String headimgurl = "", headimgurlHD = "", country = "", province = "", city = "";
        final Set<Integer> follows = new LinkedHashSet<>();
        final List<Msg> msgs = new ArrayList<>();
        final List<Msg> notices = new ArrayList<>();
        final List<Red> reds = new ArrayList<>();
    }

    private static class Wish {
        int id, deposit_cycle, exact_date, state, rewardNum;
        User owner;
        String name, desc;
        BigDecimal budget, per_money;
        BigDecimal deposit = BigDecimal.ZERO, reward = BigDecimal.ZERO, red = BigDecimal.ZERO, withdrawn = BigDecimal.ZERO;
        LocalDateTime created, stopped;
        final List<String> imgs = new ArrayList<>();
        final Set<Integer> supporters = new LinkedHashSet<>();
        final Set<Integer> rewarders = new HashSet<>();
        final List<Comment> comments = new ArrayList<>();
        final List<Event> events = new ArrayList<>();
    }

    private static class Red {
        int user_red_id, type, time_num, time_cycle, use_state;
        String name, desc;
        BigDecimal money, lower_limit;
        transient Wish wish;
    }

    private static class Event {
        String create_time, type, note, nickname;
        BigDecimal money;
    }

    private static class Comment {
        int from_wish_user, to_wish_user;
        String from_headimgurl, from_nickname, to_nickname, create_time, money, msg;
    }

    private static class Msg {
        int type, userid;
        String nickname, headimgurl, cdate, hidemsg, title, msg;
    }

    private static class Upload {
        String name, filename;
        byte[] bytes;
    }

    private static class Act {
        int id;
        String title, content, color;
    }

    private static class Data {
        List<Act> activities;
        List<JsonObject> banks;
        List<Red> reds;
    }
}
