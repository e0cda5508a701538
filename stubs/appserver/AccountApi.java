/*
 * Part of the stand-in for the app's own server (see AppServer): the password endpoints of the lock
 * screen, XMVailUser.ashx (set or verify a password) and XMUserPwdMod.ashx (change one).
 * Replies: code > 0 with the account's UserInfo; -1 refused (wrong password, bad token, ...);
 * -3 the device has no account yet (the app goes to "set the first password");
 * -4 the device has one already (the app goes to "enter the password").
 */
package appserver;

public final class AccountApi {

    AccountApi(AppServer server) {
        Accounts accounts = server.accounts;
        server.register("XMVailUser.ashx", form -> {
            AppServer.checkToken(form, "timestamp", "imei", "pwd");
            String pwd = form.getOrDefault("pwd", "");
            String imei = form.getOrDefault("imei", "");
            Accounts.Account a = form.containsKey("userid") ? accounts.get(form.get("userid")) : accounts.find(form.getOrDefault("phone", ""), imei);
            Accounts.Account real = a == null ? null : accounts.realOf(a);
            switch (form.getOrDefault("type", "")) {
                case "0": // the first password: a new real account for the device
                    if (real != null) {
                        throw new AppServer.Fail(-4, "该设备已设置过密码，请输入密码");
                    }
                    real = accounts.create(true);
                    real.imei = imei;
                    real.word1 = pwd;
                    return AppServer.Reply.ok(accounts.userInfo(real));
                case "1": // verify: the real or the decoy password opens its own account
                    if (real == null) {
                        throw new AppServer.Fail(-3, "该设备尚未设置密码，请先设置密码");
                    }
                    if (real.word1.isEmpty()) { // an account without a password takes this one
                        real.word1 = pwd;
                    }
                    if (pwd.equals(real.word1)) {
                        return AppServer.Reply.ok(accounts.userInfo(real));
                    }
                    if (!real.word2.isEmpty() && pwd.equals(real.word2)) {
                        return AppServer.Reply.ok(accounts.userInfo(accounts.partner(real)));
                    }
                    throw new AppServer.Fail(-1, "密码错误");
                case "2": // the decoy password of the calling account's pair
                    if (real == null) {
                        throw new AppServer.Fail(-2, "user not found");
                    }
                    if (pwd.equals(real.word1)) {
                        throw new AppServer.Fail(-1, "真实密码与虚假密码不能相同");
                    }
                    Accounts.Account decoy = accounts.partner(real);
                    if (decoy == null) {
                        decoy = accounts.create(false);
                        decoy.imei = real.imei;
                        decoy.partnerId = real.userId;
                        real.partnerId = decoy.userId;
                    }
                    real.word2 = pwd;
                    return AppServer.Reply.ok(accounts.userInfo(decoy));
                default:
                    throw new AppServer.Fail(-1, "type error");
            }
        });
        server.register("XMUserPwdMod.ashx", form -> {
            AppServer.checkToken(form, "timestamp", "userid");
            Accounts.Account real = accounts.realOf(accounts.require(form));
            String oldPwd = form.getOrDefault("oldpwd", "");
            String newPwd = form.getOrDefault("newpwd", "");
            boolean decoy = "1".equals(form.get("type"));
            if (decoy && accounts.partner(real) == null) {
                throw new AppServer.Fail(-1, "尚未设置虚假密码");
            }
            if (!oldPwd.equals(decoy ? real.word2 : real.word1)) {
                throw new AppServer.Fail(-1, "原密码错误");
            }
            if (newPwd.equals(decoy ? real.word1 : real.word2)) {
                throw new AppServer.Fail(-1, "真实密码与虚假密码不能相同");
            }
            if (decoy) {
                real.word2 = newPwd;
                return AppServer.Reply.ok(accounts.userInfo(accounts.partner(real)), "虚假密码修改成功");
            }
            real.word1 = newPwd;
            return AppServer.Reply.ok(accounts.userInfo(real), "密码修改成功");
        });
    }
}
