/*
 * Part of the stand-in for the app's own server (see AppServer): the account tab, SMS codes,
 * phone login and binding, the VIP catalogue and orders, and the WeChat Pay "unifiedorder" call
 * that the app makes itself (a plain billing stand-in: it checks the order and issues a prepay_id;
 * whether a payment completes is the payment SDK stand-ins' business).
 */
package appserver;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the app's account-tab calls from the shared Accounts store. SMS codes are kept per
 * phone, and phone login or binding uses each code once. VIP orders are stored by order ID, and
 * the WeChat Pay unifiedorder path looks them up to attach a prepay_id.
 */
public final class ProfileApi {

    /** One VIP order as AXMAddVipOrder made it. */
    public static final class Order {
        public String orderId;
        public int userId;
        public String itemId;
        public int payType;
        public String price;
        /** Set when the app asked WeChat Pay's unifiedorder for it. */
        public String prepayId;
    }

    /** The last SMS code sent to each phone (what the SMS would carry). */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** The VIP and SVIP catalogues: VipID, VipTitle, VipPrice, VipSale, VipVision, VipSummary, Days, Storage. */
    public final List<Map<String, Object>> vipItems = new CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> svipItems = new CopyOnWriteArrayList<>();
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** 1 offers WeChat Pay. */
    public int wxPay = 1;
    /** The merchant settings the orders carry. */
    public final String partner = "2088000000000001";
    public final String seller = "pay@example.com";
    public final String wxAppId = "wx0000000000000001";
    public final String wxMchId = "1000000001";
    public final String wxKey;
    /** The RSA key pair whose private half (PKCS#8) goes out with Alipay orders. */
    public final KeyPair aliKeys;

    private final Accounts accounts;
    private final String serverUrl;
    private final SecureRandom random = new SecureRandom();
    private int nextOrder = 1000;

    ProfileApi(AppServer server) {
        accounts = server.accounts;
        serverUrl = server.url();
        wxKey = hex(16);
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(1024);
            aliKeys = gen.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        vipItems.add(item("1", "VIP月卡", "12.00", "30", 0));
        vipItems.add(item("2", "VIP年卡", "98.00", "365", 0));
        svipItems.add(item("11", "SVIP年卡", "198.00", "365", 100 * 1024 * 1024));

        server.register("XMGetMeCount.ashx", this::meCount);
        server.register("XMSetMobileCode.ashx", this::setMobileCode);
        server.register("XMVailCode.ashx", form -> {
            AppServer.checkToken(form, "timestamp", "phone", "imei");
            checkCode(form);
            Accounts.Account a = byPhone(form.get("phone"));
            if (a == null) {
                throw new AppServer.Fail(-3, "该手机号未绑定账号");
            }
            // The phone's accounts move to this device: the password login that follows finds them.
            a.imei = form.getOrDefault("imei", "");
            Accounts.Account partnerAccount = accounts.get("" + a.partnerId);
            if (partnerAccount != null) {
                partnerAccount.imei = a.imei;
            }
            return AppServer.Reply.ok(null);
        });
        server.register("XMBindMobile.ashx", form -> {
            AppServer.checkToken(form, "timestamp", "userid");
            Accounts.Account a = accounts.require(form);
            checkCode(form);
            Accounts.Account owner = byPhone(form.get("phone"));
            if (owner != null && owner != a) {
                throw new AppServer.Fail(-5, "该手机号已绑定其他账号");
            }
            a.phone = form.get("phone");
            return AppServer.Reply.ok(null);
        });
        server.register("AXMGetVipItem.ashx", form -> items(form, vipItems));
        server.register("AXMGetSVipItem.ashx", form -> items(form, svipItems));
        server.register("AXMAddVipOrder.ashx", this::addOrder);
        server.register("XMGetVipStat.ashx", form -> {
            AppServer.checkToken(form, "timestamp", "userid");
            Accounts.Account a = accounts.require(form);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("Available", a.available);
            r.put("AvailableToken", AppServer.sign("" + a.userId, "" + a.available));
            return AppServer.Reply.ok(r);
        });
        server.registerPath("/pay/unifiedorder", ex -> {
            String reply = unifiedOrder(new String(AppServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            AppServer.send(ex, 200, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        });
    }

    private static Map<String, Object> item(String id, String title, String price, String days, long storage) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("VipID", id);
        m.put("VipTitle", title);
        m.put("VipPrice", price);
        m.put("VipSale", "限时特惠");
        m.put("VipVision", "");
        m.put("VipSummary", days + "天");
        m.put("Days", days);
        m.put("Storage", "" + storage);
        return m;
    }

    private AppServer.Reply meCount(Map<String, String> form) throws AppServer.Fail {
        AppServer.checkToken(form, "timestamp", "userid");
        Accounts.Account a = accounts.require(form);
        boolean expired = a.userVip > 0 && a.vipEnd > 0 && a.vipEnd < System.currentTimeMillis();
        long used = Math.max(0, a.storage - a.available);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("PhoneNumber", a.phone);
        r.put("IsReal", a.real ? 1 : 0);
        r.put("UserID2", a.partnerId);
        r.put("UserVip", a.userVip);
        r.put("IsVip", a.userVip > 0 && !expired ? 1 : 0);
        r.put("IsExpired", expired ? 1 : 0);
        r.put("IsRenew", a.userVip > 0 ? 1 : 0);
        r.put("Available", a.available);
        r.put("AvailableToken", AppServer.sign("" + a.userId, "" + a.available));
        r.put("Used", used);
        r.put("TotalStorage", a.storage);
        r.put("Percent", a.storage > 0 ? (double) used / a.storage : 0);
        r.put("UserVipDes", a.userVip > 0 ? "VIP会员" : "普通用户");
        r.put("ExpiredDes", expired ? "会员已过期" : "");
        r.put("UserVipEnd", a.vipEnd > 0 ? "到期时间：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(a.vipEnd)) : "");
        r.put("Des1", "");
        r.put("Des2", "已用" + used / 1024 + "M，共" + a.storage / 1024 + "M");
        r.put("BuyDes", a.userVip > 0 ? "续费" : "开通VIP");
        r.put("Url2", serverUrl + Pages.HELP);
        r.put("ShareTitle", "推荐一个伪装成计算器的私密相册");
        r.put("ShareUrl", serverUrl + Pages.SHARE);
        return AppServer.Reply.ok(r);
    }

    private AppServer.Reply setMobileCode(Map<String, String> form) throws AppServer.Fail {
        AppServer.checkToken(form, "timestamp", "phone");
        String phone = form.getOrDefault("phone", "");
        if (!phone.matches("1\\d{10}")) {
            throw new AppServer.Fail(-3, "手机号格式不正确");
        }
        if ("1".equals(form.get("otype"))) {
            if (byPhone(phone) == null) {
                throw new AppServer.Fail(-3, "该手机号未绑定账号");
            }
        } else {
            accounts.require(form);
        }
        codes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return AppServer.Reply.ok(null);
    }

    private void checkCode(Map<String, String> form) throws AppServer.Fail {
        String phone = form.getOrDefault("phone", "");
        String code = codes.get(phone);
        if (code == null || !code.equals(form.get("code"))) {
            throw new AppServer.Fail(-4, "验证码错误");
        }
        codes.remove(phone);
    }

    private Accounts.Account byPhone(String phone) {
        for (Accounts.Account a : accounts.all()) {
            if (a.real && a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    private AppServer.Reply items(Map<String, String> form, List<Map<String, Object>> list) throws AppServer.Fail {
        AppServer.checkToken(form, "timestamp", "userid");
        accounts.require(form);
        Map<String, Object> ext = new LinkedHashMap<>();
        ext.put("DefaultID", 0);
        ext.put("Des2", "开通即表示同意会员服务协议");
        ext.put("IsSVIP", svipItems.isEmpty() ? 0 : 1);
        ext.put("WXPay", wxPay);
        return AppServer.Reply.ok(new ArrayList<>(list)).ext(0, ext);
    }

    private AppServer.Reply addOrder(Map<String, String> form) throws AppServer.Fail {
        AppServer.checkToken(form, "timestamp", "userid");
        Accounts.Account a = accounts.require(form);
        Map<String, Object> item = null;
        for (Map<String, Object> m : concat()) {
            if (m.get("VipID").equals(form.get("itemid"))) {
                item = m;
            }
        }
        if (item == null) {
            throw new AppServer.Fail(-3, "商品不存在");
        }
        Order o = new Order();
        synchronized (this) {
            o.orderId = "VO" + (++nextOrder);
        }
        o.userId = a.userId;
        o.itemId = (String) item.get("VipID");
        o.payType = Integer.parseInt(form.getOrDefault("paytype", "0"));
        o.price = (String) item.get("VipPrice");
        if (o.payType != 1 && o.payType != 2) {
            throw new AppServer.Fail(-3, "支付方式不正确");
        }
        orders.put(o.orderId, o);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("OrderID", o.orderId);
        r.put("Price", o.price);
        r.put("MoneyToken", AppServer.sign(form.get("timestamp"), o.price));
        r.put("PrivateKey", Base64.getEncoder().encodeToString(aliKeys.getPrivate().getEncoded()));
        r.put("Partner", partner);
        r.put("Seller", seller);
        r.put("WXID", wxAppId);
        r.put("WXPartner", wxMchId);
        r.put("WXKey", wxKey);
        return AppServer.Reply.ok(r);
    }

    private List<Map<String, Object>> concat() {
        List<Map<String, Object>> all = new ArrayList<>(vipItems);
        all.addAll(svipItems);
        return all;
    }

    /** WeChat Pay v2 unifiedorder: the signed XML order in, a prepay_id out. */
    private String unifiedOrder(String xml) {
        Map<String, String> p = new TreeMap<>();
        Matcher m = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL).matcher(xml.replaceFirst("^\\s*<xml>", ""));
        while (m.find()) {
            p.put(m.group(1), m.group(2));
        }
        String sign = p.remove("sign");
        // Parameters with empty values go into the signed string here. WeChat Pay leaves such
        // parameters out of the signature, so a request with an empty field is signed differently
        // than it would be for the real service.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("key=").append(wxKey);
        Order o = orders.get(p.getOrDefault("out_trade_no", ""));
        String error = null;
        // Only MD5 signatures are checked here, while WeChat Pay v2 also accepts HMAC-SHA256 when
        // sign_type asks for it.
        if (!AppServer.md5(sb.toString()).toUpperCase().equals(sign)) {
            error = "签名错误";
        } else if (!wxAppId.equals(p.get("appid")) || !wxMchId.equals(p.get("mch_id"))) {
            error = "appid和mch_id不匹配";
        } else if (o == null || o.payType != 2) {
            error = "订单不存在";
        } else if (!String.valueOf(Math.round(Double.parseDouble(o.price) * 100)).equals(p.get("total_fee"))) {
            error = "金额不符";
        }
        if (error != null) {
            return "<xml><return_code>FAIL</return_code><return_msg>" + error + "</return_msg></xml>";
        }
        o.prepayId = "wx" + hex(14);
        // This success reply has no nonce_str or sign, both of which WeChat Pay's own reply
        // includes. Fields it requires, such as body, notify_url and spbill_create_ip, are not
        // checked either.
        return "<xml><return_code>SUCCESS</return_code><result_code>SUCCESS</result_code><appid>" + wxAppId
                + "</appid><mch_id>" + wxMchId + "</mch_id><trade_type>APP</trade_type><prepay_id>" + o.prepayId
                + "</prepay_id></xml>";
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
