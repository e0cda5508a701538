/*
 * Part of the stand-in for the app's own server (see AppServer): the accounts. Each device has a
 * real account and may have a decoy one; each is its own UserID with its own data.
 */
package appserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Accounts {

    /** One account. The fields are what the API answers with. */
    public static final class Account {
        public final int userId;
        public boolean real;
        public String imei = "";
        /** Password hashes as the app sends them: md5(md5(digits)); the pair's real (word1) and
         *  decoy (word2) passwords, kept on the real account. */
        public String word1 = "";
        public String word2 = "";
        /** Free space in KB. */
        public long available = 1024 * 1024;
        public int userVip;
        /** The other account of the same device (decoy for a real one and back), 0 for none. */
        public int partnerId;
        /** The bound phone, "" for none; total space in KB; end of VIP in ms, 0 for none. */
        public String phone = "";
        public long storage = 1024 * 1024;
        public long vipEnd;

        Account(int userId) {
            this.userId = userId;
        }
    }

    private final AppServer server;
    private final AtomicInteger nextId = new AtomicInteger(10000);
    private final Map<Integer, Account> byId = new ConcurrentHashMap<>();

    Accounts(AppServer server) {
        this.server = server;
    }

    public Account create(boolean real) {
        Account a = new Account(nextId.incrementAndGet());
        a.real = real;
        byId.put(a.userId, a);
        return a;
    }

    public Account get(String userId) {
        try {
            return byId.get(Integer.parseInt(userId));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The account a call is made for: its "userid" field must name one. */
    Account require(Map<String, String> form) throws AppServer.Fail {
        Account a = get(form.get("userid"));
        if (a == null) {
            throw new AppServer.Fail(-2, "user not found");
        }
        return a;
    }

    public Iterable<Account> all() {
        return byId.values();
    }

    /** The real account of a pair: the account itself, or the partner of a decoy. */
    public Account realOf(Account a) {
        return a.real ? a : partner(a);
    }

    /** The other account of the pair, or null. */
    public Account partner(Account a) {
        return byId.get(a.partnerId);
    }

    /** The real account bound to the phone, or without one the device's (by the md5 of its id the
     *  app sends as "imei"), or null. */
    Account find(String phone, String imei) {
        for (Account a : byId.values()) {
            if (a.real && (phone.isEmpty() ? !imei.isEmpty() && imei.equals(a.imei) : phone.equals(a.phone))) {
                return a;
            }
        }
        return null;
    }

    /** The upload token of an account: what the file storage checks (see UpTokens). */
    public static String uploadToken(Account a) {
        return UpTokens.issue(a);
    }

    /** A token as the API sends it: the app drops characters 10-19 (SignUtils.removeSegment), so
     *  ten filler characters stand there. */
    public static String sentToken(String token) {
        return token.substring(0, 10) + "0000000000" + token.substring(10);
    }

    /** The UserInfo the API answers with for an account. */
    public Map<String, Object> userInfo(Account a) {
        Account real = realOf(a);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ID", a.userId);
        m.put("UserID", String.valueOf(a.userId));
        m.put("IsReal", a.real ? 1 : 0);
        m.put("Word1", real.word1);
        m.put("Word2", real.word2);
        m.put("Available", a.available);
        m.put("AvailableToken", AppServer.sign(String.valueOf(a.userId), String.valueOf(a.available)));
        m.put("UserVip", a.userVip);
        m.put("IsExpired", a.userVip > 0 && a.vipEnd > 0 && a.vipEnd < System.currentTimeMillis() ? 1 : 0);
        m.put("UpTokenPic", sentToken(uploadToken(a)));
        m.put("UpTokenVideo", sentToken(uploadToken(a)));
        return m;
    }
}
