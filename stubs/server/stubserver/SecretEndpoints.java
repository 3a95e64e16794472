/*
 * Part of the backend stand-in (see BackendStandIn): feeds, secrets, comments, likes, uploads, reports,
 * notifications. A feed holds what users posted; likes and comments push to the author.
 */
package stubserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.BackendStandIn.ApiError;
import stubserver.BackendStandIn.Req;
import stubserver.Store.Comment;
import stubserver.Store.Notification;
import stubserver.Store.Secret;
import stubserver.Store.User;

final class SecretEndpoints {
    static final int PAGE = 20;

    private SecretEndpoints() {
    }

    static void register(final BackendStandIn b) {
        final Store store = b.store;

        b.route("upload/image", req -> {
            req.requireUser();
            ObjectNode n = Views.obj();
            n.put("imgId", storeUpload(store, req));
            return n;
        });

        b.route("image/{}", req -> {
            byte[] bytes = store.images.get(req.path.substring(req.path.lastIndexOf('/') + 1));
            if (bytes == null) throw new ApiError(404, "no such image");
            return bytes;
        });
        // the backgrounds posts without pictures name (Views.DEFAULT_BACKGROUND): a plain placeholder picture
        b.route("resources/background/{}", req -> Store.placeholder(req.path, 96));
        // the default avatar users without a picture show (Views.DEFAULT_AVATAR): a plain placeholder picture too
        b.route("resources/avatar/{}", req -> Store.placeholder(req.path, 96));

        b.route("secret/create", req -> {
            User u = req.requireUser();
            String content = req.param("content");
            if ((content == null || content.trim().isEmpty()) && req.files.isEmpty() && req.list("imagesId").isEmpty()) {
                throw new ApiError(100, "内容不能为空");
            }
            Secret s = new Secret();
            s.id = store.nextId();
            s.authorId = u.id;
            s.content = content == null ? "" : content;
            s.type = req.param("type");
            s.circleId = req.param("circleId");
            if (s.circleId == null && ("ORGANIZATION".equals(s.type))) s.circleId = u.organizationId;
            s.anonymous = !"false".equals(req.param("anonymous"));
            s.strangerEnabled = !"false".equals(req.param("strangerEnabled"));
            s.labels.addAll(req.list("labels"));
            s.bibiId = req.param("bibiId");
            s.imageIds.addAll(req.list("imagesId"));
            if (!req.files.isEmpty()) s.imageIds.add(storeUpload(store, req));
            store.secrets.put(s.id, s);
            u.novice = false;
            ObjectNode n = Views.obj();
            n.set("secret", Views.secret(store, s, u));
            n.set("loginUser", Views.scopedUser(u, s.anonymous));
            return n;
        });

        b.route("feeds/v2", req -> {
            User u = req.requireUser();
            String type = req.param("type") == null ? "ALL" : req.param("type");
            List<Secret> list = new ArrayList<>();
            for (Secret s : store.secretsNewestFirst()) {
                if (u.blockedSecrets.contains(s.id)) continue;
                if ("FRIEND".equals(type) && !u.follows.contains(s.authorId) && !u.id.equals(s.authorId)) continue;
                list.add(s);
            }
            int from = 0;
            try {
                if (req.param("pm") != null) from = Integer.parseInt(req.param("pm"));
            } catch (NumberFormatException ignored) {
            }
            int to = Math.min(list.size(), from + PAGE);
            ObjectNode n = Views.obj();
            n.set("feeds", Views.secrets(store, list.subList(Math.min(from, to), to), u));
            n.put("pageMark", String.valueOf(to));
            n.put("allData", to >= list.size());
            n.put("numNewFeeds", req.param("pm") == null ? to - from : 0);
            n.put("numHide", 0);
            n.put("buildingFeed", false);
            n.put("smallCircle", false);
            return n;
        });

        // the listings by time (circle, premium, subject, author, label, hot, nearby, topic, location)
        BackendStandIn.Handler listing = req -> {
            User u = req.requireUser();
            String circleId = first(req, "circleId", "cid");
            String author = req.param("uid");
            String label = first(req, "label", "labelName", "tag");
            String subject = req.path.endsWith("subject/secrets") ? req.param("subject") : null;   // a topic lists the secrets naming it as #subject#
            Long maxTime = longParam(req, "maxTime");
            Long minTime = longParam(req, "minTime");
            Long maxId = longParam(req, "maxId");
            Long minId = longParam(req, "minId");
            int size = req.param("pageSize") != null ? Integer.parseInt(req.param("pageSize"))
                    : req.param("ps") != null ? Integer.parseInt(req.param("ps")) : PAGE;
            boolean mine = req.path.endsWith("author/secrets") && (author == null || author.isEmpty());
            String bibiId = req.param("bibiId");
            // premium/secret carries only its type: each call answers the next ones not yet served to this user
            java.util.Set<String> served = req.path.equals("premium/secret")
                    ? u.premiumServed.computeIfAbsent(String.valueOf(req.param("type")), k -> new java.util.HashSet<>()) : null;
            List<Secret> list = new ArrayList<>();
            for (Secret s : store.secretsNewestFirst()) {
                if (u.blockedSecrets.contains(s.id)) continue;
                if (served != null && served.contains(s.id)) continue;
                if (circleId != null && !circleId.equals(s.circleId)) continue;
                if (author != null && !author.isEmpty() && !author.equals(s.authorId)) continue;
                if (mine && !u.id.equals(s.authorId)) continue;
                if (label != null && !s.labels.contains(label)) continue;
                if (subject != null && (s.content == null || !s.content.contains("#" + subject + "#"))) continue;
                if (bibiId != null && !bibiId.equals(s.bibiId)) continue;
                if (req.path.startsWith("bibi/") && s.bibiId == null) continue;
                if (req.path.startsWith("circle/") && circleId == null && s.circleId == null) continue;
                if (maxTime != null && s.created >= maxTime) continue;
                if (minTime != null && s.created <= minTime) continue;
                if (maxId != null && Long.parseLong(s.id) >= maxId) continue;
                if (minId != null && Long.parseLong(s.id) <= minId) continue;
                list.add(s);
                if (list.size() >= size) break;
            }
            if (served != null) for (Secret s : list) served.add(s.id);
            ObjectNode n = Views.obj();
            ArrayNode secrets = Views.secrets(store, list, u);
            n.set("secrets", secrets);
            n.set("feeds", secrets);
            n.put("numNewFeeds", list.size());
            n.put("count", list.size());
            n.put("allData", list.size() < size);
            if (!list.isEmpty()) {
                n.put("maxTime", list.get(0).created);
                n.put("minTime", list.get(list.size() - 1).created);
                n.put("maxId", list.get(0).id);
                n.put("minId", list.get(list.size() - 1).id);
            } else if (req.path.endsWith("author/secrets") || req.path.endsWith("bibi/user/secrets")) {
                // MySecretsResp's times are read unboxed (UserCircleFragment, UserBibiFragment, MySecretsActivity): an empty page has them too
                n.put("maxTime", maxTime != null ? maxTime : 0L);
                n.put("minTime", maxTime != null ? maxTime : 0L);
            }
            Store.Circle c = store.circle(circleId);
            if (c != null) {
                n.set("cirlce", Views.circle(store, c, u));
                n.put("joinCount", c.members.size());
                n.put("subscriptionCount", c.subscribers.size());
                n.put("circleImage", Views.imageUrl(c.imageId));   // MyCircleSecretsResp reads the picture's address
                n.put("circleDescription", c.category);             // the description circle recommendations give it
                n.put("participationStatus", c.members.contains(u.id) ? "JOINED"
                        : c.subscribers.contains(u.id) ? "SUBSCRIBED" : "CAN_JOIN");
                ArrayNode labels = n.putArray("labels");
                for (Secret s : store.secrets.values()) {
                    if (circleId.equals(s.circleId)) for (String l : s.labels) labels.add(l);
                }
            }
            return n;
        };
        for (String path : new String[]{"circle/secrets", "premium/secrets", "premium/secret", "subject/secrets",
                "author/secrets", "label/secrets", "hot/secrets", "nearby/secrets", "topic/secrets",
                "cs/location/secrets", "bibi/secrets", "bibi/user/secrets"}) {
            b.route(path, listing);
        }

        b.route("feed/blocked", req -> {
            User u = req.requireUser();
            List<Secret> list = new ArrayList<>();
            for (String id : u.blockedSecrets) {
                Secret s = store.secrets.get(id);
                if (s != null && !s.removed) list.add(s);
            }
            ObjectNode n = Views.obj();
            n.set("feed", Views.secrets(store, list, u));
            return n;
        });

        b.route("premium/tab", req -> {
            ObjectNode n = Views.obj();
            n.set("tab", store.seed.path("premiumTabs").deepCopy());
            return n;
        });

        // labels used on the posted secrets, most used first
        b.route("hot/labels", req -> {
            Map<String, Integer> counts = new LinkedHashMap<>();
            String circleId = first(req, "circleId", "cid");
            for (Secret s : store.secrets.values()) {
                if (s.removed || (circleId != null && !circleId.equals(s.circleId))) continue;
                for (String l : s.labels) counts.merge(l, 1, Integer::sum);
            }
            List<Map.Entry<String, Integer>> entries = new ArrayList<>(counts.entrySet());
            entries.sort((x, y) -> y.getValue() - x.getValue());
            ObjectNode n = Views.obj();
            ArrayNode labels = n.putArray("labels");
            for (Map.Entry<String, Integer> e : entries) labels.add(e.getKey());
            return n;
        });

        b.route("secret", req -> {
            User u = req.requireUser();
            Secret s = store.secret(first(req, "sid", "secretId"));
            List<Comment> all = store.rootCommentsOf(s);
            int floor = intParam(req, "floor", 0);
            List<Comment> page = page(all, floor, floor >= 0);
            ObjectNode n = Views.obj();
            n.set("secret", Views.secret(store, s, u));
            n.set("loginUser", Views.scopedUser(u, true));
            n.set("comments", Views.comments(store, page, u));
            List<Comment> hot = new ArrayList<>();   // hot: up to 3 top-level comments liked by at least 2 people, most liked first
            for (Comment c : all) if (c.likes.size() >= 2) hot.add(c);
            hot.sort((x, y) -> y.likes.size() - x.likes.size());
            n.set("hotComments", Views.comments(store, hot.subList(0, Math.min(3, hot.size())), u));
            n.put("hasPrev", !page.isEmpty() && page.get(0).floor > 1);
            n.put("hasNext", !page.isEmpty() && page.get(page.size() - 1).floor < lastFloor(all));
            n.put("canTransfigure", false);
            n.put("voteSum", 0);
            return n;
        });

        b.route("comments", req -> {
            User u = req.requireUser();
            Secret s = store.secret(first(req, "sid", "secretId"));
            List<Comment> all = new ArrayList<>();
            for (Comment c : store.rootCommentsOf(s)) {
                if ("SECRET_AUTHOR".equals(req.param("type")) && !c.authorId.equals(s.authorId)) continue;
                all.add(c);
            }
            int floor = intParam(req, "floor", 0);
            boolean forward = !"false".equals(req.param("forward"));
            List<Comment> page = page(all, floor, forward);
            ObjectNode n = Views.obj();
            n.set("comments", Views.comments(store, page, u));
            n.put("hasPrev", !page.isEmpty() && page.get(0).floor > 1);
            n.put("hasNext", !page.isEmpty() && page.get(page.size() - 1).floor < lastFloor(store.rootCommentsOf(s)));
            return n;
        });

        b.route("comment", req -> {
            User u = req.requireUser();
            Comment c = store.comment(req.param("commentId"));
            ObjectNode n = Views.obj();
            n.set("secret", Views.secret(store, store.secret(c.secretId), u));
            n.set("comment", Views.thread(store, store.rootOf(c), u, -1));   // the whole thread it belongs to
            n.put("canTransfigure", false);
            n.set("loginUser", Views.scopedUser(u, true));
            return n;
        });

        b.route("comment/create", req -> {
            User u = req.requireUser();
            Comment replied = req.param("repliedCommentId") == null ? null : store.comment(req.param("repliedCommentId"));
            Secret s = store.secret(replied != null ? replied.secretId : first(req, "sid", "secretId"));
            String content = req.param("content");
            if (content == null || content.trim().isEmpty()) throw new ApiError(100, "评论不能为空");
            if (content.length() > 2000) throw new ApiError(117, "评论太长");
            Comment c = new Comment();
            c.id = store.nextId();
            c.secretId = s.id;
            c.authorId = u.id;
            c.content = content;
            c.repliedCommentId = replied == null ? null : replied.id;
            c.anonymous = !"false".equals(req.param("anonymous"));
            for (String id : req.list("imagesId")) if (store.images.containsKey(id)) c.imageIds.add(id);   // as user/profile: an id names an uploaded picture (the app sends "" after a send)
            if (replied == null) {   // floors number the top-level comments, removed ones keeping theirs
                c.floor = 1;
                for (String id : s.commentIds) c.floor = Math.max(c.floor, store.comments.get(id).floor + 1);
            }
            store.comments.put(c.id, c);
            s.commentIds.add(c.id);
            User author = store.user(s.authorId);
            if (author != null && !author.id.equals(u.id)) {
                notifyAbout(store, author, "COMMENT_NEW", u, s, c, "有人评论了你的帖子：" + content);
            }
            if (replied != null && !replied.authorId.equals(u.id) && !replied.authorId.equals(s.authorId)) {
                notifyAbout(store, store.user(replied.authorId), "COMMENT_REPLIED", u, s, c, "有人回复了你的评论：" + content);
            }
            for (User sub : store.users.values()) {
                if (sub.subscribedSecrets.contains(s.id) && !sub.id.equals(u.id) && !sub.id.equals(s.authorId)) {
                    notifyAbout(store, sub, "COMMENT_NEW", u, s, c, "你关注的帖子有新评论：" + content);
                }
            }
            ObjectNode n = Views.obj();
            n.set("comment", Views.comment(store, c, u));
            return n;
        });

        b.route("comment/remove", req -> {
            User u = req.requireUser();
            Comment c = store.comment(first(req, "cid", "commentId"));
            Secret s = store.secrets.get(c.secretId);
            if (!u.id.equals(c.authorId) && (s == null || !u.id.equals(s.authorId))) throw new ApiError(100, "无权删除");
            c.removed = true;
            return Views.obj();
        });

        b.route("comment/like", req -> toggleCommentLike(store, req, true));
        b.route("comment/unlike", req -> toggleCommentLike(store, req, false));
        b.route("comment/dislike", req -> {
            User u = req.requireUser();
            Comment c = store.comment(first(req, "cid", "commentId"));
            return dislike(req, u, c.likes, c.dislikes);
        });
        b.route("comment/block", req -> {
            req.requireUser().blockedComments.add(first(req, "cid", "commentId"));
            return Views.obj();
        });
        b.route("comment/unblock", req -> {
            req.requireUser().blockedComments.remove(first(req, "cid", "commentId"));
            return Views.obj();
        });

        b.route("secret/like", req -> {
            User u = req.requireUser();
            Secret s = store.secret(first(req, "sid", "secretId"));
            if (s.likes.add(u.id)) {
                s.dislikes.remove(u.id);
                User author = store.user(s.authorId);
                if (author != null && !author.id.equals(u.id)) {
                    notifyAbout(store, author, "SECRET_LIKE", u, s, null, "有人赞了你的帖子");
                }
            }
            return Views.obj();
        });
        b.route("secret/unlike", req -> {
            User u = req.requireUser();
            store.secret(first(req, "sid", "secretId")).likes.remove(u.id);
            return Views.obj();
        });
        b.route("secret/dislike", req -> {
            User u = req.requireUser();
            Secret s = store.secret(first(req, "sid", "secretId"));
            return dislike(req, u, s.likes, s.dislikes);
        });
        b.route("secret/subscribe", req -> {
            User u = req.requireUser();
            u.subscribedSecrets.add(store.secret(first(req, "sid", "secretId")).id);
            return Views.obj();
        });
        b.route("secret/unsubscribe", req -> {
            req.requireUser().subscribedSecrets.remove(first(req, "sid", "secretId"));
            return Views.obj();
        });

        b.route("feed/remove", req -> {
            User u = req.requireUser();
            Secret s = store.secret(first(req, "sid", "secretId", "id"));
            if (!u.id.equals(s.authorId)) throw new ApiError(100, "只能删除自己的帖子");
            s.removed = true;
            return Views.obj();
        });
        b.route("feed/block", req -> {
            req.requireUser().blockedSecrets.add(first(req, "sid", "secretId", "id"));
            return Views.obj();
        });
        b.route("feed/unblock", req -> {
            req.requireUser().blockedSecrets.remove(first(req, "sid", "secretId", "id"));
            return Views.obj();
        });
        b.route("feed/share", req -> {
            req.requireUser();
            String sid = first(req, "sid", "secretId", "id");
            if (sid != null && store.secrets.containsKey(sid)) store.secrets.get(sid).shares++;
            return Views.obj();
        });

        // reports are kept as sent
        for (String path : new String[]{"secret/report", "comment/report", "survey/report", "user/information/report",
                "user/landscape/report", "chat/report", "chat/message/report", "chat/group/report", "feedback/v2",
                "circle/advice"}) {
            b.route(path, req -> {
                req.requireUser();
                ObjectNode r = Views.obj();
                r.put("path", req.path);
                r.put("userId", req.user.id);
                r.set("params", BackendStandIn.JSON.valueToTree(req.params));
                store.reports.add(r);
                return Views.obj();
            });
        }

        b.route("notifications/v2", req -> {
            User u = req.requireUser();
            ArrayNode list = Views.arr();
            Map<String, List<Notification>> bySecret = new LinkedHashMap<>();
            for (Notification n : store.notificationsOf(u)) {
                if (n.secretId != null) bySecret.computeIfAbsent(n.secretId, k -> new ArrayList<>()).add(n);
            }
            for (Map.Entry<String, List<Notification>> e : bySecret.entrySet()) {
                Secret s = store.secrets.get(e.getKey());
                if (s == null) continue;
                ObjectNode n = Views.obj();
                n.put("@c", ".MobileSecretNotification");
                n.put("secretId", s.id);
                n.put("content", s.content);
                if (!s.imageIds.isEmpty()) n.put("imageUrl", Views.imageUrl(s.imageIds.get(0)));
                int likes = 0, comments = 0, replies = 0;
                boolean read = true;
                ArrayNode newComments = n.putArray("newComments");
                ArrayNode ids = n.putArray("notificationIds");
                for (Notification x : e.getValue()) {
                    ids.add(x.id);
                    read &= x.read;
                    if ("SECRET_LIKE".equals(x.type)) likes++;
                    else if ("COMMENT_REPLIED".equals(x.type)) replies++;
                    else comments++;
                    if (x.commentId != null && store.comments.containsKey(x.commentId)) {
                        newComments.add(Views.comment(store, store.comments.get(x.commentId), u));
                    }
                }
                n.put("read", read);
                n.put("notification", true);
                n.put("aboutLike", likes > 0);
                n.put("aboutComment", comments + replies > 0);
                n.put("numAboutLike", likes);
                n.put("numAboutComment", comments);
                n.put("numAboutReply", replies);
                n.put("subscribed", u.subscribedSecrets.contains(s.id));
                n.set("loginScopedUser", Views.scopedUser(u, true));
                list.add(n);
            }
            int unread = 0;
            for (Notification x : store.notificationsOf(u)) if (!x.read) unread++;
            ObjectNode n = Views.obj();
            n.set("notifications", list);
            n.put("unReadCount", unread);
            n.put("allData", true);
            return n;
        });
        // read marks per secret ("sid"), or all without it
        b.route("notification/markids/v2", req -> {
            User u = req.requireUser();
            String sid = req.param("sid");
            for (Notification n : store.notificationsOf(u)) {
                if (sid == null || sid.equals(n.secretId)) n.read = true;
            }
            return Views.obj();
        });
    }

    /** A dislike, or its cancel ("cancel"=true); a dislike drops the user's like. */
    private static Object dislike(Req req, User u, java.util.Set<String> likes, java.util.Set<String> dislikes) {
        if ("true".equals(req.param("cancel"))) {
            dislikes.remove(u.id);
        } else {
            dislikes.add(u.id);
            likes.remove(u.id);
        }
        return Views.obj();
    }

    private static Object toggleCommentLike(Store store, Req req, boolean like) {
        User u = req.requireUser();
        Comment c = store.comment(first(req, "cid", "commentId"));
        if (like) {
            if (c.likes.add(u.id)) {
                c.dislikes.remove(u.id);
                User author = store.user(c.authorId);
                if (author != null && !author.id.equals(u.id)) {
                    notifyAbout(store, author, "COMMENT_LIKE", u, store.secrets.get(c.secretId), c, "有人赞了你的评论");
                }
            }
        } else {
            c.likes.remove(u.id);
        }
        return Views.obj();
    }

    /** Records a notification and pushes it (payload keys as MessageReceiver reads them). */
    static void notifyAbout(Store store, User to, String type, User from, Secret s, Comment c, String text) {
        if (to == null) return;
        store.notify(to, type, from.id, s == null ? null : s.id, c == null ? null : c.id, text);
        if (s != null && to.mutedSecrets.contains(s.id)) return;   // notification/without: kept, not pushed
        Map<String, Object> p = new LinkedHashMap<>();
        if (s != null) p.put("SECRET_ID", s.id);
        if (c != null) p.put("COMMENT_ID", c.id);
        p.put("MESSAGE", text);
        store.push(to, type, p);
    }

    static String storeUpload(Store store, Req req) {
        byte[] bytes = req.files.values().iterator().next();
        String id = store.nextId();
        store.images.put(id, bytes);
        return id;
    }

    /** Page of comments by floor: forward from after `floor`, or backward from before it (-1: the end). */
    static List<Comment> page(List<Comment> all, int floor, boolean forward) {
        List<Comment> page = new ArrayList<>();
        if (forward) {
            for (Comment c : all) {
                if (c.floor > floor && page.size() < PAGE) page.add(c);
            }
        } else {
            List<Comment> rev = new ArrayList<>(all);
            Collections.reverse(rev);
            for (Comment c : rev) {
                if ((floor < 0 || c.floor < floor) && page.size() < PAGE) page.add(c);
            }
        }
        return page;
    }

    static int lastFloor(List<Comment> comments) {
        return comments.isEmpty() ? 0 : comments.get(comments.size() - 1).floor;
    }

    static String first(Req req, String... names) {
        for (String n : names) {
            String v = req.param(n);
            if (v != null && !v.isEmpty()) return v;
        }
        return null;
    }

    static Long longParam(Req req, String name) {
        String v = req.param(name);
        try {
            return v == null || v.isEmpty() ? null : Long.parseLong(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static int intParam(Req req, String name, int def) {
        Long v = longParam(req, name);
        return v == null ? def : v.intValue();
    }

    /** A list parameter sent repeated, as name[] or comma-joined. */
    static List<String> splitList(Req req, String name) {
        List<String> out = new ArrayList<>();
        for (String v : req.list(name)) {
            for (String part : v.split(",")) {
                if (!part.trim().isEmpty()) out.add(part.trim());
            }
        }
        return out;
    }
}
