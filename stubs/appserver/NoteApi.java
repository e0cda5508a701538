/*
 * Part of the stand-in for the app's own server (see AppServer): notes (per account, text sent
 * encrypted and answered plain), the message board (one board for all; admins may delete) and
 * feedback (per account, with the replies the staff write).
 */
package appserver;

import appserver.AppServer.Reply;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class NoteApi {

    static final int PAGE_SIZE = 20;

    public static final class Note {
        public int recId;
        public int userId;
        public String title = "";
        public String content = "";
        public String postTime = "";

        Map<String, Object> toJson() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("RecID", recId);
            m.put("Title", title);
            m.put("Content", content);
            m.put("PostTime", postTime);
            return m;
        }
    }

    /** A message on the board, or one piece of feedback. */
    public static final class Post {
        public int recId;
        public int userId;
        public int type;
        public int clientId;
        public String clientName = "";
        public String postTime = "";
        public String content = "";
        public String replyColor = "";
        public String replyContent = "";

        Map<String, Object> toJson() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("RecID", recId);
            m.put("ClientID", clientId);
            m.put("ClientName", clientName);
            m.put("PostTime", postTime);
            m.put("Content", content);
            m.put("ReplyColor", replyColor);
            m.put("ReplyContent", replyContent);
            return m;
        }
    }

    private final AtomicInteger nextId = new AtomicInteger(500);
    public final List<Note> notes = new CopyOnWriteArrayList<>();
    public final List<Post> messages = new CopyOnWriteArrayList<>();
    public final List<Post> advice = new CopyOnWriteArrayList<>();
    /** Accounts that may delete messages from the board. */
    public final Set<Integer> admins = ConcurrentHashMap.newKeySet();

    NoteApi(AppServer server) {
        server.register("DDXMGetNoteList.ashx", form -> {
            int userId = user(server, form);
            List<Object> mine = new ArrayList<>();
            for (Note n : notes) {
                if (n.userId == userId) {
                    mine.add(0, n.toJson());
                }
            }
            return Reply.ok(page(mine, form));
        });
        server.register("DDXMAddNote.ashx", form -> {
            Note n = new Note();
            n.recId = nextId.incrementAndGet();
            n.userId = user(server, form);
            setText(n, Texts.decrypt(form.get("content")));
            notes.add(n);
            return Reply.ok(n.toJson());
        });
        server.register("DDXMEditNote.ashx", form -> {
            Note n = note(user(server, form), form);
            setText(n, Texts.decrypt(form.get("content")));
            return Reply.ok(n.toJson());
        });
        server.register("XMDelNote.ashx", form -> {
            notes.remove(note(user(server, form), form));
            return Reply.ok(null, "删除成功");
        });

        server.register("XMGetMessageList.ashx", form -> {
            int userId = user(server, form);
            List<Object> all = new ArrayList<>();
            for (Post p : messages) {
                all.add(0, p.toJson());
            }
            return Reply.ok(page(all, form)).ext(0, admins.contains(userId) ? 1 : 0);
        });
        server.register("XMAddMessage.ashx", form -> {
            Post p = post(user(server, form), form);
            p.clientId = Integer.parseInt(form.getOrDefault("clientid", "0"));
            p.clientName = form.getOrDefault("clientBrand", "") + " " + form.getOrDefault("clientModel", "");
            messages.add(p);
            return Reply.ok(p.toJson());
        });
        server.register("XMDelMsgAdmin.ashx", form -> {
            if (!admins.contains(user(server, form))) {
                throw new AppServer.Fail(-1, "没有权限");
            }
            for (Post p : messages) {
                if (String.valueOf(p.recId).equals(form.get("recid"))) {
                    messages.remove(p);
                    return Reply.ok(null, "删除成功");
                }
            }
            throw new AppServer.Fail(0, "留言不存在");
        });

        server.register("XMGetMyAdvice.ashx", form -> {
            int userId = user(server, form);
            List<Object> mine = new ArrayList<>();
            for (Post p : advice) {
                if (p.userId == userId) {
                    mine.add(0, p.toJson());
                }
            }
            if (mine.isEmpty()) {
                throw new AppServer.Fail(0, "");
            }
            return Reply.ok(mine);
        });
        server.register("XMAddAdvice.ashx", form -> {
            Post p = post(user(server, form), form);
            p.type = Integer.parseInt(form.getOrDefault("type", "0"));
            advice.add(p);
            return Reply.ok(p.toJson(), "提交成功");
        });
    }

    private static int user(AppServer server, Map<String, String> form) throws AppServer.Fail {
        AppServer.checkToken(form, "timestamp", "userid");
        return server.accounts.require(form).userId;
    }

    /** Page "pagenum" (from 0) of the list; an empty page is answered with code 0. */
    private static List<Object> page(List<Object> all, Map<String, String> form) throws AppServer.Fail {
        int from = Integer.parseInt(form.getOrDefault("pagenum", "0")) * PAGE_SIZE;
        if (from >= all.size()) {
            throw new AppServer.Fail(0, "");
        }
        return all.subList(from, Math.min(from + PAGE_SIZE, all.size()));
    }

    private Note note(int userId, Map<String, String> form) throws AppServer.Fail {
        for (Note n : notes) {
            if (n.userId == userId && String.valueOf(n.recId).equals(form.get("recid"))) {
                return n;
            }
        }
        throw new AppServer.Fail(0, "笔记不存在");
    }

    private void setText(Note n, String text) {
        n.content = text;
        String firstLine = text.split("\n", 2)[0];
        n.title = firstLine.length() > 20 ? firstLine.substring(0, 20) : firstLine;
        n.postTime = now();
    }

    private Post post(int userId, Map<String, String> form) throws AppServer.Fail {
        String content = form.getOrDefault("content", "").trim();
        if (content.isEmpty()) {
            throw new AppServer.Fail(0, "内容不能为空");
        }
        Post p = new Post();
        p.recId = nextId.incrementAndGet();
        p.userId = userId;
        p.content = content;
        p.postTime = now();
        return p;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
