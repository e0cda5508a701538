/*
 * Part of the stand-in for the app's own server (see AppServer): the accounts. Each device has a
 * real account and may have a decoy one; each is its own UserID with its own data.
 */
package appserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Accounts {

    /** One account. The fields are what the API answers with. */
    public static final class Account {
        public final int userId;
        public boolean real;
        public String imei = "";
        /** Password hashes as the app sends them: md5(md5(digits)). */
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
}
