/*
 * Part of the stand-in for the app's own server (see AppServer): the web pages that the app opens
 * in its WebView, a title and a few lines each. The help page (the account tab's Url2) calls the
 * app's TDYYWebView bridge from its links, as such a page does.
 */
package appserver;

import java.nio.charset.StandardCharsets;

final class Pages {
    static final String HELP = "/help.html";
    static final String SHARE = "/share.html";

    Pages(AppServer server) {
        page(server, "/our.html", "关于我们", "<p>一个把照片和视频加密保存在云端的私密相册。</p>"
                + "<p>锁屏可以伪装成磁盘或计算器。</p>");
        page(server, "/rule_yh.html", "用户协议", "<p>使用本应用即表示您同意本协议。</p>"
                + "<p>请勿上传违法内容；忘记密码时可通过绑定的手机号找回。</p>");
        page(server, "/rule_ys.html", "隐私政策", "<p>您的文件加密后上传，我们不查看其内容。</p>"
                + "<p>设备标识仅用于找回账号。</p>");
        page(server, "/safes.html", "会员服务", "<p>VIP会员享有更大的云端空间和更多文件夹。</p>");
        page(server, "/safe.html", "账号安全", "<p>绑定手机号后，换机或忘记密码时可以找回账号。</p>");
        page(server, SHARE, "私密相册", "<p>把照片和视频藏进伪装成计算器的私人云盘。</p>");
        page(server, HELP, "帮助", "<p>常见问题请先查看留言板，也可以直接给我们反馈。</p>"
                + "<p><a href=\"javascript:TDYYWebView.MsBoard()\">留言板</a></p>"
                + "<p><a href=\"javascript:TDYYWebView.MsSend()\">意见反馈</a></p>"
                + "<p><a href=\"javascript:TDYYWebView.MsShare('私密相册','" + server.url() + SHARE + "')\">分享给朋友</a></p>"
                + "<p><a href=\"javascript:TDYYWebView.MsVip()\">开通VIP</a></p>");
    }

    private static void page(AppServer server, String path, String title, String body) {
        byte[] html = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        server.registerPath(path, ex -> AppServer.send(ex, 200, "text/html; charset=utf-8", html));
    }
}
