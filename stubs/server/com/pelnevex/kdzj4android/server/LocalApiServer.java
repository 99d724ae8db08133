/*
 * Stand-in for the servers the app talks to natively, which cannot be had here: the JSON API
 * (KdzjConfig.BASE_REQUEST_URL, under /api), the web site's endpoints called from native code
 * (KdzjConfig.M_BASE_URL, under /m: session write and clear, order cancel, pay key, pay sync), the image host
 * (KdzjConfig.BASE_IMG_URL, under /img) and the WeChat Pay unified order (/wxpay/unifiedorder, always
 * answers "not paid"). Plain Java on com.sun.net.httpserver, 127.0.0.1 on a free port, state in memory,
 * seeded from stubs/server/seed.json (system property kdzj.server.seed overrides the path).
 * Not part of the app: the tests and the start call LocalApiServer.start().
 */
package com.pelnevex.kdzj4android.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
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
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 本地 API 服务器（替身） */
public class LocalApiServer {

    private static final int LOGIN_INVALID = 1001;
    private static LocalApiServer instance;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    private Seed seed;
    private int nextId;
    private final Map<String, Member> members = new LinkedHashMap<String, Member>();
    private final Map<String, String> tokens = new HashMap<String, String>();     // token -> member ID
    private final Map<String, String> codes = new HashMap<String, String>();      // mobile -> last SMS code
    private final Map<String, String> sessions = new HashMap<String, String>();   // session id -> member ID
    private final Map<String, String> payKeys = new HashMap<String, String>();    // trade number -> key
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();     // path -> bytes
    private final List<Tourist> tourists = new ArrayList<Tourist>();
    private final List<Favorite> favorites = new ArrayList<Favorite>();
    private final List<Comment> comments = new ArrayList<Comment>();
    private final List<Coupon> coupons = new ArrayList<Coupon>();
    private final List<Order> orders = new ArrayList<Order>();

    /** 启动（每个 JVM 一次），并设置 App 读取的系统属性 */
    public static synchronized LocalApiServer start() {
        if (instance == null) {
            try {
                instance = new LocalApiServer();
            } catch (IOException e) {
                throw new IllegalStateException("LocalApiServer cannot start", e);
            }
            String root = "http://127.0.0.1:" + instance.server.getAddress().getPort();
            System.setProperty("kdzj.m_base_url", root + "/m");
            System.setProperty("kdzj.base_request_url", root + "/api");
            System.setProperty("kdzj.base_img_url", root + "/img");
            System.setProperty("kdzj.wx_unifiedorder_url", root + "/wxpay/unifiedorder");
            log("listening on " + root + " (api /api, site /m, images /img, wechat /wxpay/unifiedorder)");
        }
        return instance;
    }

    public static void main(String[] args) {
        start();
    }

    private LocalApiServer() throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /** 清空状态，回到种子数据 */
    public synchronized void reset() {
        File file = new File(System.getProperty("kdzj.server.seed", "stubs/server/seed.json"));
        try {
            seed = gson.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException("seed not readable: " + file.getAbsolutePath(), e);
        }
        nextId = 10001;
        members.clear();
        tokens.clear();
        codes.clear();
        sessions.clear();
        payKeys.clear();
        images.clear();
        tourists.clear();
        favorites.clear();
        comments.clear();
        coupons.clear();
        orders.clear();
    }

    /** 短信替身：某手机号最后一次收到的验证码 */
    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** 直接建一个会员（同注册，含新会员优惠券），返回会员，其 token 已签发 */
    public synchronized Member addMember(String mobile, String password) {
        Member member = createMember(mobile, password, "");
        issueToken(member);
        return member;
    }

    /** 下一个订单（如网站下单），返回订单 ID；支付 ID 与订单 ID 相同 */
    public synchronized String addOrder(String memberId, String lineDescriptionId, int state, int count, double actualPayment) {
        Line line = line(lineDescriptionId);
        Order order = new Order();
        order.ID = newId();
        order.memberId = memberId;
        order.Number = new SimpleDateFormat("yyyyMMdd").format(new Date()) + order.ID;
        order.paymentNumber = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + order.ID;
        order.OrderingTime = now();
        order.State = state;
        order.LineId = line.LineID;
        order.LineDescriptionId = line.LineDescriptionId;
        order.LineTitle = line.LineTitle;
        order.MainImage = line.MainImage;
        order.Count = count;
        order.ActualPayment = actualPayment;
        orders.add(order);
        return order.ID;
    }

    /** 该会员是否还有网站会话 */
    public synchronized boolean hasSession(String memberId) {
        return sessions.containsValue(memberId);
    }

    public synchronized Member member(String mobile) {
        for (Member m : members.values()) {
            if (m.MobileNumber.equals(mobile)) {
                return m;
            }
        }
        return null;
    }

    public synchronized Order order(String orderId) {
        for (Order o : orders) {
            if (o.ID.equals(orderId)) {
                return o;
            }
        }
        return null;
    }

    /** 为某交易号签发的支付 key（App 支付成功后取 key 再同步），没有时为 null */
    public synchronized String payKey(String tradeNo) {
        return payKeys.get(tradeNo);
    }

    public synchronized List<Tourist> tourists(String memberId) {
        List<Tourist> list = new ArrayList<Tourist>();
        for (Tourist t : tourists) {
            if (t.memberId.equals(memberId)) {
                list.add(t);
            }
        }
        return list;
    }

    public synchronized List<Favorite> favorites(String memberId) {
        List<Favorite> list = new ArrayList<Favorite>();
        for (Favorite f : favorites) {
            if (f.MemberID.equals(memberId)) {
                list.add(f);
            }
        }
        return list;
    }

    public synchronized List<Comment> comments(String memberId) {
        List<Comment> list = new ArrayList<Comment>();
        for (Comment c : comments) {
            if (c.memberId.equals(memberId)) {
                list.add(c);
            }
        }
        return list;
    }

    public synchronized List<Coupon> coupons(String memberId) {
        List<Coupon> list = new ArrayList<Coupon>();
        for (Coupon c : coupons) {
            if (c.memberId.equals(memberId)) {
                expire(c);
                list.add(c);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath().toLowerCase();
        Map<String, String> p = new LinkedHashMap<String, String>();
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, p);
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.replaceAll("^.*boundary=\"?([^\";]+)\"?.*$", "$1"), p, files);
        }

        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] out;
        String summary;
        try {
            if (path.startsWith("/img/")) {
                byte[] img = image(path.substring(4));
                status = img == null ? 404 : 200;
                contentType = "image/jpeg";
                out = img == null ? new byte[0] : img;
                summary = status + " " + out.length + " bytes";
            } else if (path.equals("/wxpay/unifiedorder")) {
                // Every request here, whatever its body, gets return_code FAIL with a fixed
                // message and no prepay_id, and nothing is parsed or checked. The WeChat Pay
                // unified order service instead reads the signed XML request, answers return_code
                // FAIL only when the request itself cannot be handled, and otherwise answers
                // return_code SUCCESS with a result_code and, when the order is accepted, a
                // prepay_id that the client passes on to start payment.
                contentType = "text/xml; charset=utf-8";
                String xml = "<xml><return_code><![CDATA[FAIL]]></return_code>"
                        + "<return_msg><![CDATA[未支付：本地替身不受理微信支付]]></return_msg></xml>";
                out = xml.getBytes(StandardCharsets.UTF_8);
                summary = "return_code FAIL (not paid)";
            } else {
                Map<String, Object> reply;
                try {
                    reply = route(path, p, files, ex);
                } catch (LoginInvalid e) {
                    reply = loginInvalid();
                }
                if (reply == null) {
                    status = 404;
                    reply = fail(404, "接口不存在");
                }
                out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
                summary = status + " Success=" + reply.get("Success") + " Code=" + reply.get("Code") + " Msg=" + reply.get("Msg");
            }
        } catch (RuntimeException e) {
            status = 500;
            out = gson.toJson(fail(500, "服务器错误")).getBytes(StandardCharsets.UTF_8);
            summary = "500 " + e;
        }
        log(method + " " + path + " " + masked(p) + (files.isEmpty() ? "" : " files=" + files.keySet()) + " -> " + summary);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private synchronized Map<String, Object> route(String path, Map<String, String> p, Map<String, byte[]> files, HttpExchange ex) {
        if (path.startsWith("/api/member/tourists/destroy/")) {
            return delTourist(p, tail(path));
        } else if (path.startsWith("/api/member/addfavor/")) {
            return addFavorite(p, tail(path));
        } else if (path.startsWith("/api/member/favors/destroy/")) {
            return delFavorite(p, tail(path));
        }
        switch (path) {
            case "/api/account/code/sms": return sendCode(p);
            case "/api/account/register": return register(p);
            case "/api/account/login": return login(p);
            case "/api/account/password/change": return changePassword(p);
            case "/api/account/password/getback": return getBackPassword(p);
            case "/api/account/getidentification": return deviceRegistered(p);
            case "/api/member/info/change": return changeInfo(p);
            case "/api/uploadimage/uploadimg": return uploadImage(p, files);
            case "/api/account/updateheadportrait": return changeAvatar(p);
            case "/api/member/statistics": return statisticsOf(p);
            case "/api/member/tourists": return listTourists(p);
            case "/api/member/tourists/create": return saveTourist(p, null);
            case "/api/member/tourists/update": return saveTourist(p, p.get("id"));
            case "/api/member/favors": return listFavorites(p);
            case "/api/member/isfavorited": return isFavorite(p);
            case "/api/member/comments": return listComments(p);
            case "/api/member/comments/create": return addComment(p);
            case "/api/member/coupons": return listCoupons(p);
            case "/api/member/order": return listOrders(p);
            case "/api/order/paymentinfo": return paymentInfo(p);
            case "/api/line/lineinfo": return lineInfo(p);
            case "/m/account/checkapplogin": return writeSession(p, ex);
            case "/m/account/applogout": return clearSession(p);
            case "/m/app/changeorderstate": return changeOrderState(p);
            case "/m/orderpayment/getkey": return payKey(p);
            case "/m/orderpayment/alipayfromapp": return paySync(p);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- account

    private Map<String, Object> sendCode(Map<String, String> p) {
        String mobile = value(p, "mobile");
        if (!mobile.matches("\\d{11}")) {
            return fail(400, "手机号格式错误");
        }
        if ("1".equals(p.get("checkmoblie"))) {
            boolean taken = member(mobile) != null;
            if ("0".equals(p.get("type")) && taken) {
                return fail(400, "该手机号已注册");
            }
            if ("1".equals(p.get("type")) && !taken) {
                return fail(400, "该手机号未注册");
            }
        }
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(mobile, code);
        log("SMS to " + mobile + ": 验证码 " + code);
        Map<String, Object> r = ok(null);
        r.put("Msg", "验证码已发送");
        return r;
    }

    private Map<String, Object> register(Map<String, String> p) {
        String mobile = value(p, "mobile");
        String password = value(p, "password");
        if (!mobile.matches("\\d{11}")) {
            return fail(400, "手机号格式错误");
        }
        if (password.length() < 6) {
            return fail(400, "密码长度需不小于6位");
        }
        if (codes.get(mobile) == null || !codes.get(mobile).equals(p.get("code"))) {
            return fail(400, "验证码错误");
        }
        if (member(mobile) != null) {
            return fail(400, "该手机号已注册");
        }
        codes.remove(mobile);
        Member member = createMember(mobile, password, value(p, "identification"));
        return loginReply(member, "注册成功");
    }

    private Map<String, Object> login(Map<String, String> p) {
        Member member = member(value(p, "mobile"));
        if (member == null || !member.password.equals(p.get("password"))) {
            return fail(LOGIN_INVALID, "手机号或密码错误");
        }
        if (!value(p, "identification").isEmpty()) {
            member.identification = p.get("identification");
        }
        return loginReply(member, "登录成功");
    }

    private Map<String, Object> changePassword(Map<String, String> p) {
        Member m = auth(p);
        if (!m.password.equals(p.get("password"))) {
            return fail(400, "原始密码错误");
        }
        if (value(p, "newpassword").length() < 6) {
            return fail(400, "新密码长度需不小于6位");
        }
        m.password = p.get("newpassword");
        tokens.remove(m.Token);
        return ok(null);
    }

    private Map<String, Object> getBackPassword(Map<String, String> p) {
        String mobile = value(p, "mobile");
        Member m = member(mobile);
        if (m == null) {
            return fail(400, "该手机号未注册");
        }
        if (codes.get(mobile) == null || !codes.get(mobile).equals(p.get("code"))) {
            return fail(400, "验证码错误");
        }
        if (value(p, "password").length() < 6) {
            return fail(400, "密码长度需不小于6位");
        }
        codes.remove(mobile);
        m.password = p.get("password");
        tokens.remove(m.Token);
        return ok(null);
    }

    private Map<String, Object> deviceRegistered(Map<String, String> p) {
        String identification = value(p, "identification");
        for (Member m : members.values()) {
            if (!identification.isEmpty() && identification.equals(m.identification)) {
                return ok(1);
            }
        }
        return ok(0);
    }

    private Map<String, Object> changeInfo(Map<String, String> p) {
        Member m = auth(p);
        if (value(p, "nickname").isEmpty()) {
            return fail(400, "昵称不能为空");
        }
        int age;
        int areaId;
        try {
            age = value(p, "age").isEmpty() ? 0 : Integer.parseInt(p.get("age"));
            areaId = value(p, "areaid").isEmpty() ? 0 : Integer.parseInt(p.get("areaid"));
        } catch (NumberFormatException e) {
            return fail(400, "年龄或地区信息不符");
        }
        if (age < 0 || age > 150) {
            return fail(400, "年龄信息不符");
        }
        String sex = value(p, "sex");
        m.NickName = p.get("nickname");
        m.RealName = value(p, "realname");
        m.Email = value(p, "email");
        m.Sex = "男".equals(sex) ? "1" : "女".equals(sex) ? "0" : sex;
        m.Age = age;
        m.AreaID = areaId;
        m.PersonalitySignature = value(p, "personalitysignature");
        return ok(null);
    }

    private Map<String, Object> uploadImage(Map<String, String> p, Map<String, byte[]> files) {
        Member m = auth(p);
        byte[] bytes = files.get("file");
        if (bytes == null || bytes.length == 0) {
            return fail(400, "请选择图片");
        }
        String path = "/upload/" + m.ID + "_" + newId() + ".jpg";
        images.put(path, bytes);
        return ok(path);
    }

    private Map<String, Object> changeAvatar(Map<String, String> p) {
        Member m = auth(p);
        String path = value(p, "headportraiturl");
        if (!images.containsKey(path)) {
            return fail(400, "图片不存在");
        }
        m.HeadPortrait = path;
        return ok(null);
    }

    private Map<String, Object> statisticsOf(Map<String, String> p) {
        Member m = auth(p);
        return ok(statistics(m));
    }

    // ---------------------------------------------------------------- travellers

    private Map<String, Object> listTourists(Map<String, String> p) {
        Member m = auth(p);
        List<Tourist> list = tourists(m.ID);
        Collections.reverse(list);
        return ok(list);
    }

    private Map<String, Object> saveTourist(Map<String, String> p, String id) {
        Member m = auth(p);
        Tourist t = null;
        if (id != null) {
            for (Tourist each : tourists(m.ID)) {
                if (each.ID.equals(id)) {
                    t = each;
                }
            }
            if (t == null) {
                return fail(404, "游客不存在");
            }
        }
        int cardType = value(p, "cardtype").matches("[1-6]") ? Integer.parseInt(p.get("cardtype")) : 0;
        if (value(p, "name").isEmpty()) {
            return fail(400, "请填写姓名");
        } else if (!value(p, "mobilenumber").matches("\\d{11}")) {
            return fail(400, "手机号格式错误");
        } else if (value(p, "cardnumber").isEmpty()) {
            return fail(400, "请填写证件号");
        } else if (cardType == 0) {
            return fail(400, "请选择证件类型");
        }
        if (t == null) {
            t = new Tourist();
            t.ID = newId();
            t.memberId = m.ID;
            tourists.add(t);
        }
        t.Name = p.get("name");
        t.MobileNumber = p.get("mobilenumber");
        t.CardNumber = p.get("cardnumber");
        t.CardType = cardType;
        return ok(t);
    }

    private Map<String, Object> delTourist(Map<String, String> p, String id) {
        Member m = auth(p);
        for (Tourist t : tourists(m.ID)) {
            if (t.ID.equals(id)) {
                tourists.remove(t);
                return ok(null);
            }
        }
        return fail(404, "游客不存在");
    }

    // ---------------------------------------------------------------- favourites

    private Map<String, Object> listFavorites(Map<String, String> p) {
        Member m = auth(p);
        List<Favorite> list = favorites(m.ID);
        Collections.reverse(list);
        return ok(page(list, p));
    }

    private Map<String, Object> isFavorite(Map<String, String> p) {
        Member m = auth(p);
        return favoriteReply(m, value(p, "linedescriptionid"));
    }

    private Map<String, Object> addFavorite(Map<String, String> p, String lineDescriptionId) {
        Member m = auth(p);
        Line line = line(lineDescriptionId);
        if (line == null) {
            return fail(404, "线路不存在");
        }
        if (favoriteReply(m, lineDescriptionId).get("Code").equals(2002)) {
            Favorite f = new Favorite();
            f.Id = newId();
            f.MemberID = m.ID;
            f.LineID = line.LineID;
            f.LineDescriptionId = line.LineDescriptionId;
            f.LineImage = line.MainImage;
            f.LineName = line.Name;
            f.LineTitle = line.LineTitle;
            f.LineSubTitle = line.LineSubTitle;
            f.TotalPrice = line.TotalPrice;
            f.SalePrice = line.SalePrice;
            f.PageView = line.PageView;
            f.mothQuantity = line.mothQuantity;
            favorites.add(f);
        }
        return favoriteReply(m, lineDescriptionId);
    }

    /** 2001 已收藏（data.FavoriteId），2002 未收藏 */
    private Map<String, Object> favoriteReply(Member m, String lineDescriptionId) {
        for (Favorite f : favorites(m.ID)) {
            if (f.LineDescriptionId.equals(lineDescriptionId)) {
                Map<String, String> data = new HashMap<String, String>();
                data.put("FavoriteId", f.Id);
                Map<String, Object> r = ok(data);
                r.put("Code", 2001);
                return r;
            }
        }
        Map<String, Object> r = ok(null);
        r.put("Code", 2002);
        return r;
    }

    private Map<String, Object> delFavorite(Map<String, String> p, String id) {
        Member m = auth(p);
        for (Favorite f : favorites(m.ID)) {
            if (f.Id.equals(id)) {
                favorites.remove(f);
                return ok(null);
            }
        }
        return fail(404, "收藏不存在");
    }

    // ---------------------------------------------------------------- comments, coupons

    private Map<String, Object> listComments(Map<String, String> p) {
        Member m = auth(p);
        List<Comment> list = comments(m.ID);
        Collections.reverse(list);
        return ok(page(list, p));
    }

    private Map<String, Object> addComment(Map<String, String> p) {
        Member m = auth(p);
        Order order = order(value(p, "id"));
        if (order == null || !order.memberId.equals(m.ID)) {
            return fail(404, "订单不存在");
        } else if (order.State != 6) {
            return fail(400, "该订单暂不能点评");
        } else if (order.myIsCommended) {
            return fail(400, "该订单已点评");
        } else if (value(p, "content").trim().isEmpty()) {
            return fail(400, "点评内容不能为空");
        }
        Line line = line(order.LineDescriptionId);
        Comment c = new Comment();
        c.ID = newId();
        c.memberId = m.ID;
        c.HeadPortrait = m.HeadPortrait;
        c.MemberNickName = m.NickName;
        c.TicketGroupName = line.Name;
        c.Name = line.Name;
        c.Content = p.get("content");
        c.IsHasOrder = true;
        c.LineDescriptionId = line.LineDescriptionId;
        c.LineTitle = line.LineTitle;
        c.TravelDate = order.OrderingTime;
        c.starService = stars(p, "starservice");
        c.starPlan = stars(p, "starplan");
        c.starInte = stars(p, "starinte");
        comments.add(c);
        order.myIsCommended = true;
        return ok(null);
    }

    private Map<String, Object> listCoupons(Map<String, String> p) {
        Member m = auth(p);
        boolean unused = "1".equals(value(p, "status"));
        List<Coupon> list = new ArrayList<Coupon>();
        for (Coupon c : coupons(m.ID)) {
            if ((c.Status == 1) == unused) {
                list.add(c);
            }
        }
        return ok(page(list, p));
    }

    // ---------------------------------------------------------------- orders, lines, payment

    private Map<String, Object> listOrders(Map<String, String> p) {
        Member m = auth(p);
        String type = value(p, "type");
        List<Order> list = new ArrayList<Order>();
        for (Order o : orders) {
            // 0 全部, 1 待确认, 2 未完成, 3 已完成
            boolean match = type.equals("1") ? (o.State == 1 || o.State == 8)
                    : type.equals("2") ? (o.State >= 2 && o.State <= 4)
                    : type.equals("3") ? (o.State >= 5 && o.State <= 7) : true;
            if (o.memberId.equals(m.ID) && match) {
                list.add(o);
            }
        }
        Collections.reverse(list);
        return ok(page(list, p));
    }

    private Map<String, Object> changeOrderState(Map<String, String> p) {
        Order order = order(value(p, "orderid"));
        if (!"cancel".equals(p.get("option"))) {
            return fail(400, "参数错误");
        } else if (order == null || !order.memberId.equals(p.get("uid"))) {
            return fail(404, "订单不存在");
        } else if (order.State != 1 && order.State != 2) {
            return fail(400, "当前订单状态不能取消");
        }
        order.State = 99;
        order.remarks = value(p, "remarks");
        return ok(null);
    }

    private Map<String, Object> paymentInfo(Map<String, String> p) {
        Member m = auth(p);
        Order order = order(value(p, "id"));
        if (order == null || !order.memberId.equals(m.ID)) {
            return fail(404, "订单不存在");
        } else if (order.State != 2 && order.State != 3) {
            return fail(400, "订单当前不可支付");
        }
        Map<String, Object> pay = new LinkedHashMap<String, Object>();
        pay.put("ID", order.ID);
        pay.put("OrderID", order.ID);
        pay.put("PaymentNumber", order.paymentNumber);
        pay.put("PayMoney", String.valueOf(order.ActualPayment));
        pay.put("PayStatus", "0");
        pay.put("listNum", order.Number);
        pay.put("lineName", order.LineTitle);
        pay.put("OrderingTime", order.OrderingTime);
        pay.put("OrderState", String.valueOf(order.State));
        return ok(pay);
    }

    private Map<String, Object> lineInfo(Map<String, String> p) {
        Line line = line(value(p, "id"));
        return line == null ? fail(404, "线路不存在") : ok(line);
    }

    private Map<String, Object> writeSession(Map<String, String> p, HttpExchange ex) {
        Member m = auth(p);
        String sessionId = hex(16);
        sessions.put(sessionId, m.ID);
        ex.getResponseHeaders().add("Set-Cookie", "ASP.NET_SessionId=" + sessionId + "; path=/; HttpOnly");
        return ok(null);
    }

    /** 退出：结束该会员的网站会话 */
    private Map<String, Object> clearSession(Map<String, String> p) {
        sessions.values().removeAll(Collections.singleton(value(p, "memberid")));
        return ok(null);
    }

    private Map<String, Object> payKey(Map<String, String> p) {
        Member m = auth(p);
        String tradeNo = value(p, "tradeno");
        for (Order o : orders) {
            if (o.paymentNumber.equals(tradeNo) && o.memberId.equals(m.ID)) {
                String key = hex(16);
                payKeys.put(tradeNo, key);
                return ok(key);
            }
        }
        return fail(404, "交易不存在");
    }

    /** 支付宝同步：只核对 key；没有支付机构的到账记录，所以回答未支付，订单不变 */
    private Map<String, Object> paySync(Map<String, String> p) {
        Member m = auth(p);
        String key = payKeys.get(value(p, "out_trade_no"));
        if (key == null || !key.equals(p.get("tradenoencvalue"))) {
            return fail(400, "支付校验失败");
        }
        return fail(402, "订单未支付");
    }

    // ---------------------------------------------------------------- helpers

    private Member createMember(String mobile, String password, String identification) {
        Member m = new Member();
        m.ID = newId();
        m.MobileNumber = mobile;
        m.NickName = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
        m.Sex = "";
        m.password = password;
        m.identification = identification;
        members.put(m.ID, m);
        for (Coupon template : seed.coupons) {
            Coupon c = gson.fromJson(gson.toJson(template), Coupon.class);
            c.CouponID = newId();
            c.CouponsNum = "KD" + c.CouponID;
            c.Status = 1;
            c.ValidDays = null;
            c.memberId = m.ID;
            c.EffectiveStartTime = now();
            c.EffectiveEndTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                    .format(new Date(System.currentTimeMillis() + template.ValidDays * 86400000L));
            coupons.add(c);
        }
        return m;
    }

    private void issueToken(Member m) {
        tokens.remove(m.Token);
        m.Token = hex(16);
        tokens.put(m.Token, m.ID);
    }

    private Map<String, Object> loginReply(Member m, String msg) {
        issueToken(m);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("Member", m);
        data.put("Statistics", statistics(m));
        Map<String, Object> r = ok(data);
        r.put("Msg", msg);
        r.put("Token", m.Token);
        return r;
    }

    /** token 与 memberid（若带）须属同一会员，否则回答登录已失效 */
    private Member auth(Map<String, String> p) {
        String memberId = tokens.get(value(p, "token").toLowerCase());
        String claimed = value(p, "memberid");
        if (memberId == null || (!claimed.isEmpty() && !claimed.equals(memberId))) {
            throw new LoginInvalid();
        }
        return members.get(memberId);
    }

    /** 登录已失效：由 serve 回答 */
    private static class LoginInvalid extends RuntimeException {
    }

    private Map<String, Object> statistics(Member m) {
        Map<String, Object> s = new LinkedHashMap<String, Object>();
        int pending = 0;
        for (Order o : orders) {
            if (o.memberId.equals(m.ID) && (o.State == 1 || o.State == 2 || o.State == 3 || o.State == 8)) {
                pending++;
            }
        }
        int unused = 0;
        for (Coupon c : coupons(m.ID)) {
            if (c.Status == 1) {
                unused++;
            }
        }
        s.put("OrderCount", pending);
        s.put("FavorsCount", favorites(m.ID).size());
        s.put("CommentsCount", comments(m.ID).size());
        s.put("CouponsCount", unused);
        s.put("EngCount", 0);
        return s;
    }

    private void expire(Coupon c) {
        if (c.Status == 1 && c.EffectiveEndTime.compareTo(now()) < 0) {
            c.Status = -3;
        }
    }

    private Line line(String lineDescriptionId) {
        for (Line line : seed.lines) {
            if (line.LineDescriptionId.equals(lineDescriptionId)) {
                return line;
            }
        }
        return null;
    }

    private synchronized byte[] image(String path) {
        return images.get(path.replaceAll("_180(\\.120)?$", ""));
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int page = Math.max(1, number(p, "page", 1));
        int size = Math.max(1, number(p, "size", 10));
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static int number(Map<String, String> p, String key, int def) {
        try {
            return Integer.parseInt(value(p, key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static int stars(Map<String, String> p, String key) {
        return Math.max(0, Math.min(5, number(p, key, 0)));
    }

    private static String value(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static String tail(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date());
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("Success", true);
        r.put("Code", 200);
        r.put("Msg", "成功");
        if (data != null) {
            r.put("data", data);
        }
        return r;
    }

    private static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("Success", false);
        r.put("Code", code);
        r.put("Msg", msg);
        return r;
    }

    private static Map<String, Object> loginInvalid() {
        return fail(LOGIN_INVALID, "登录已失效，请重新登录");
    }

    /** 参数名一律小写（GET 的地址被 App 整体转成小写） */
    private static void parseForm(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            into.put(decode(i < 0 ? pair : pair.substring(0, i)).toLowerCase(), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> into, Map<String, byte[]> files) {
        Pattern namePattern = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = namePattern.matcher(split < 0 ? "" : part.substring(0, split));
            if (!name.find()) {
                continue;
            }
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, split).contains("filename=")) {
                files.put(name.group(1).toLowerCase(), bytes);
            } else {
                into.put(name.group(1).toLowerCase(), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String masked(Map<String, String> p) {
        Map<String, String> copy = new LinkedHashMap<String, String>(p);
        for (String key : new String[]{"password", "newpassword"}) {
            if (copy.containsKey(key)) {
                copy.put(key, "***");
            }
        }
        return copy.toString();
    }

    private static void log(String line) {
        System.out.println("[LocalApiServer] " + line);
    }

    // ---------------------------------------------------------------- data (JSON names as the app's model classes)

    private static class Seed {
        List<Line> lines;
        List<Coupon> coupons;
    }

    /** 会员（model.KMember）；密码与 token 不进 JSON */
    public static class Member {
        public String ID, NickName, MobileNumber, HeadPortrait, RealName, Email, Sex, PersonalitySignature;
        public int Age, AreaID;
        public transient String Token, password, identification;
    }

    /** 线路（model.Line，另带收藏列表所需的价格与销量） */
    public static class Line {
        public String LineID, LineDescriptionId, LineTitle, LineShortTitle, LineSubTitle, Name, MainImage, Remarks;
        public Map<String, String> lineImageName;
        public double TotalPrice, SalePrice;
        public int PageView, mothQuantity;
    }

    /** 常用游客（model.Tourists） */
    public static class Tourist {
        public String ID, Name, MobileNumber, CardNumber;
        public int CardType;
        public transient String memberId;
    }

    /** 收藏（model.Collection） */
    public static class Favorite {
        public String Id, LineID, LineImage, LineName, MemberID, LineSubTitle, LineTitle, LineDescriptionId;
        public double TotalPrice, SalePrice;
        public int PageView, mothQuantity;
    }

    /** 点评（model.Comment） */
    public static class Comment {
        public String ID, HeadPortrait, MemberNickName, TicketGroupName, Starting, Content, picList, Name, Images,
                LineDescriptionId, LineTitle, TravelDate, AnswerContent;
        public boolean IsHasOrder;
        public transient String memberId;
        public transient int starService, starPlan, starInte;
    }

    /** 优惠券（model.Coupon）；Status 1 未使用，2 已使用，-3 已过期；ValidDays 只在种子里 */
    public static class Coupon {
        public String Name, EffectiveStartTime, EffectiveEndTime, CouponID, CouponsNum, OrderID,
                InterceptDescription, Description, EffectiveRange;
        public int DiscountAmount, Status, MinConsumption, Type;
        public boolean Global;
        public Integer ValidDays;
        public transient String memberId;
    }

    /** 订单（model.Order）；State 1/8 待确认，2/3 待付款，4 已付款，5-7 已完成，99 已取消 */
    public static class Order {
        public String ID, Number, OrderingTime, LineId, LineDescriptionId, LineTitle, MainImage;
        public int State, Count;
        public double ActualPayment;
        public boolean IsHasTicket, myIsCommended, hasOrderTrip;
        public transient String memberId, paymentNumber, remarks;
    }
}
