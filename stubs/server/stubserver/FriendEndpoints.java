/*
 * Part of the backend stand-in (see BackendStandIn): friends and friend applications, user cards, nearby users
 * and knocks, invitations. An application waits until the other user agrees; agreeing makes both friends with a
 * FRIEND chat, pushed to the applicant as NEW_FRIEND (CID of that chat). An application made from a chat also
 * shows in that chat as a system message, pushed as CONVERSATION_MESSAGE. unread/count gives the waiting ones.
 */
package stubserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.BackendStandIn.ApiError;
import stubserver.BackendStandIn.Req;
import stubserver.Store.Chat;
import stubserver.Store.FriendApplication;
import stubserver.Store.Message;
import stubserver.Store.User;

final class FriendEndpoints {

    private FriendEndpoints() {
    }

    static void register(final BackendStandIn b) {
        final Store store = b.store;

        // may the user apply to befriend the one named by uid or by a chat (cid)?
        b.route("application/friend/check", req -> {
            User u = req.requireUser();
            String type = "cid";
            for (String t : new String[]{"uid", "sid", "coid"}) if (req.param(t) != null) type = t;
            User target = target(store, req, u);
            checkCanApply(store, u, target);
            ObjectNode n = Views.obj();
            n.put("userId", target.id);
            n.put("id", req.param(type));
            n.put("type", type);
            if (!u.applyTipSeen) n.put("msg", "申请好友后，对方将看到你的资料卡片，确定要申请吗？");
            return n;
        });
        b.route("application/isFirstStatus", req -> {
            req.requireUser().applyTipSeen = true;
            return Views.obj();
        });
        b.route("application/isFirstAgree", req -> {
            req.requireUser().agreeTipSeen = true;
            return Views.obj();
        });

        b.route("application/friend", req -> {
            User u = req.requireUser();
            User target = target(store, req, u);
            checkCanApply(store, u, target);
            FriendApplication back = application(store, target.id, u.id);
            if (back != null && "WAITING".equals(back.status)) {     // both applied: friends now
                befriend(store, back);
                return Views.obj();
            }
            FriendApplication a = application(store, u.id, target.id);
            if (a == null) {
                a = new FriendApplication();
                a.fromId = u.id;
                a.toId = target.id;
                store.applications.add(a);
            }
            a.status = "WAITING";
            a.time = System.currentTimeMillis();
            String cid = req.param("cid");
            Chat chat = cid == null ? null : store.chats.get(cid);
            if (chat != null && chat.members.contains(target.id)) {
                ChatEndpoints.sysMessage(store, chat, "对方申请加你为好友，可在新朋友中查看").deletedFor.add(u.id);
                Map<String, Object> p = new LinkedHashMap<>();
                p.put("CID", chat.id);
                p.put("CHAT_TYPE", chat.type);
                p.put("MESSAGE", "有人申请加你为好友");
                p.put("NOTIFY", true);
                store.push(target, "CONVERSATION_MESSAGE", p);
            }
            return Views.obj();
        });

        // the applications to the user, newest first
        b.route("application/list", req -> {
            User u = req.requireUser();
            ArrayNode list = Views.arr();
            for (FriendApplication a : store.applications) {
                User from = store.user(a.fromId);
                if (!a.toId.equals(u.id) || from == null) continue;
                ObjectNode n = Views.obj();
                n.put("userId", from.id);
                n.put("status", a.status);
                n.put("name", from.name);
                n.put("avatar", from.avatarUrl);
                n.put("gender", from.gender);
                Store.Circle org = store.circle(from.organizationId);
                if (org != null) n.set("originatorOrg", Views.circle(store, org, u));
                n.put("organizationValidated", Views.orgValidated(from));
                list.insert(0, n);
            }
            ObjectNode n = Views.obj();
            n.set("applications", list);
            return n;
        });

        // agree to or ignore the application of userId; the first agreement only explains what it does
        b.route("application/status", req -> {
            User u = req.requireUser();
            String from = AccountEndpoints.need(req, "userId");
            String status = AccountEndpoints.need(req, "status");
            FriendApplication a = application(store, from, u.id);
            if (a == null || !"WAITING".equals(a.status)) throw new ApiError(100, "该申请已处理或已过期");
            if ("AGREE".equals(status)) {
                if (!u.agreeTipSeen) {
                    ObjectNode n = Views.obj();
                    n.put("msg", "同意后你们将成为好友，对方将看到你的资料卡片");
                    n.put("userId", from);
                    n.put("id", from);
                    n.put("type", "uid");
                    return n;
                }
                befriend(store, a);
            } else if ("IGNORE".equals(status)) {
                a.status = "IGNORE";
            } else {
                throw new ApiError(100, "未知的状态 " + status);
            }
            return NullNode.getInstance();
        });

        b.route("chat/friends", req -> {
            User u = req.requireUser();
            ArrayNode list = Views.arr();
            for (String id : u.friends) {
                User f = store.user(id);
                if (f != null) list.add(Views.chatFriend(store, f, u));
            }
            ObjectNode n = Views.obj();
            n.set("chatFriends", list);
            return n;
        });

        b.route("chat/friend/delete", req -> {
            User u = req.requireUser();
            User f = store.user(AccountEndpoints.need(req, "friendUserId"));
            if (f == null || !u.friends.contains(f.id)) throw new ApiError(125, "对方不是你的好友");
            u.friends.remove(f.id);
            f.friends.remove(u.id);
            Chat chat = store.userChat(u.id, f.id);
            if (chat != null) {
                Message m = ChatEndpoints.sysMessage(store, chat, "对方已和你解除好友关系，你可以重新申请好友");
                m.sysType = "FRIEND_DELETED_TO_SENDER";
                m.deletedFor.add(u.id);
                chat.hiddenFor.add(u.id);
            }
            return Views.obj();
        });

        b.route("friends/card/information", req -> {
            User u = req.requireUser();
            User f = store.user(AccountEndpoints.need(req, "uid"));
            if (f == null) throw new ApiError(100, "用户不存在");
            ObjectNode n = Views.obj();
            n.set("cardInformation", Views.cardInformation(store, f, u));
            return n;
        });

        // the other member of a chat (suid: their id there), as this chat lets the user see them
        b.route("receiver/user/information", req -> {
            User u = req.requireUser();
            Chat chat = store.chat(req.param("cid"));
            if (!chat.members.contains(u.id)) throw new ApiError(131, "你不在该聊天中");
            User o = store.user(ChatEndpoints.userOf(req.param("suid")));
            if (o == null || !chat.members.contains(o.id)) throw new ApiError(100, "用户不存在");
            boolean anonymous = !"FRIEND".equals(chat.type) || !u.friends.contains(o.id);
            ObjectNode n = Views.obj();
            n.put("userId", o.id);
            n.set("mobileScopedUser", Views.inGroup(Views.scopedUser(o, anonymous), chat));
            n.put("remark", chat.remarks.get(u.id));
            n.put("mobileApplyFriendStatus", Views.applyFriendStatus(store, u, o));
            n.put("mobileFollowButtonStatus", u.id.equals(o.id) ? "HIDDEN" : u.follows.contains(o.id) ? "DISABLE" : "ENABLE");
            long fans = 0;
            for (User x : store.users.values()) if (x.follows.contains(o.id)) fans++;
            n.put("userFansCount", fans);
            Store.Circle org = store.circle(o.organizationId);
            n.put("organizationValidated", Views.orgValidated(o));
            n.put("isShowData", !anonymous);
            if (!anonymous) {
                n.set("mobileNamedUser", Views.namedUser(o));
                n.set("mobileSecretUserExtend", Views.userExtend(store, o));
                n.set("cardInformation", Views.cardInformation(store, o, u));
                if (org != null) n.put("circleName", org.name);
            }
            return n;
        });

        // invite a contact by phone: a registered one gets a friend application, others an SMS (printed)
        b.route("friend/add", req -> {
            User u = req.requireUser();
            String pno = AccountEndpoints.need(req, "pno");
            User other = store.userByPhone(pno);
            if (other != null && !other.id.equals(u.id) && !u.friends.contains(other.id) && application(store, u.id, other.id) == null) {
                FriendApplication a = new FriendApplication();
                a.fromId = u.id;
                a.toId = other.id;
                store.applications.add(a);
            } else if (other == null) {
                System.out.println("[stand-in] SMS to " + Store.normPhone(pno) + ": " + u.name + " 邀请你加入");
            }
            ObjectNode n = Views.obj();
            n.put("friendCount", u.friends.size());
            return n;
        });
        b.route("friend/invitation", req -> {
            User u = req.requireUser();
            ObjectNode n = Views.obj();
            n.put("pno", u.phone);
            n.put("friendCount", u.friends.size());
            return n;
        });

        // the counts the app polls (UnreadCountPoller)
        b.route("contacts/upload", req -> {
            // ContactUploader's batch: the upload kind and the (obfuscated) contact list, kept as sent
            User u = req.requireUser();
            u.contactsUploadType = req.param("type");
            u.contacts = req.param("contacts");
            return Views.obj();
        });
        b.route("unread/count", req -> {
            User u = req.requireUser();
            ObjectNode n = Views.obj();
            long waiting = 0;
            for (FriendApplication a : store.applications) if (a.toId.equals(u.id) && "WAITING".equals(a.status)) waiting++;
            n.put("applicationCount", waiting);
            long chatMessages = 0;
            ObjectNode perChat = n.putObject("chatIdToUnreadMsgCount");
            ObjectNode perApplication = n.putObject("groupApplicationChatIdToUnreadMsgCount");
            for (Chat c : store.chatsOf(u)) {
                long unread = store.unread(c, u);
                chatMessages += unread;
                ("GROUP_APPLICATION".equals(c.type) ? perApplication : perChat).put(c.id, unread);
            }
            n.put("chatMessage", chatMessages);
            long sys = 0;
            for (Store.SysNotification s : store.sysNotifications) if (s.userId.equals(u.id) && !s.read && !s.hidden) sys++;
            n.put("sysNotification", sys);
            long notes = 0;
            for (Store.Notification x : store.notificationsOf(u)) if (!x.read) notes++;
            n.put("notification", notes);
            long reports = 0;   // 我的日报: the report's items (the removed ones left out) not yet read
            for (Store.Secret s : MoreEndpoints.dailyReports(store, u)) if (!u.readReports.contains(MoreEndpoints.reportId(s))) reports++;
            n.put("newDailyReportCount", reports);
            return n;
        });

        // ---- nearby ------------------------------------------------------------------------------

        b.route("nearby/user", req -> {
            User u = req.requireUser();
            if (req.param("gender") != null && u.gender == null) u.gender = req.param("gender");
            if (req.param("description") != null) u.nearbyDescription = req.param("description");
            if (req.param("knockQuestion") != null) u.knockQuestion = req.param("knockQuestion");
            if (req.param("discoverable") != null) u.nearbyDiscoverable = Boolean.parseBoolean(req.param("discoverable"));
            else if (u.nearbyDiscoverable == null) u.nearbyDiscoverable = true;
            u.settings.put("nearbyEnabled", u.nearbyDiscoverable);
            u.lastActive = System.currentTimeMillis();
            ObjectNode n = Views.obj();
            n.set("loginUser", Views.nearbyUser(u, u));
            return n;
        });

        // discoverable users of the given gender, nearest first (those with no position last)
        b.route("nearby/users", req -> {
            User u = req.requireUser();
            Double lon = doubleParam(req, "lon"), lat = doubleParam(req, "lat");
            if (lon != null && lat != null) {
                u.lon = lon;
                u.lat = lat;
            }
            u.lastActive = System.currentTimeMillis();
            String gender = req.param("gender");
            java.util.List<User> found = new java.util.ArrayList<>();
            for (User o : store.users.values()) {
                if (o.id.equals(u.id) || !Boolean.TRUE.equals(o.nearbyDiscoverable)) continue;
                if (gender != null && !gender.isEmpty() && !gender.equals(o.gender)) continue;
                found.add(o);
            }
            found.sort((x, y) -> Double.compare(meters(u, x), meters(u, y)));
            ObjectNode n = Views.obj();
            n.set("users", Views.list(found, o -> Views.nearbyUser(o, u)));
            n.set("loginUser", Views.nearbyUser(u, u));
            n.put("discoverableSetted", u.nearbyDiscoverable != null);
            return n;
        });

        // knocks: nearby chats the user was knocked in and has not answered; mark all read, or hide them all
        b.route("nearby/knock", req -> {
            User u = req.requireUser();
            for (Chat c : store.chatsOf(u)) {
                if (!"NEARBY".equals(c.type) || c.knockAccepted || u.id.equals(c.ownerId)) continue;
                if ("true".equals(req.param("allRead"))) store.markRead(c, u);
                if ("true".equals(req.param("remove"))) c.hiddenFor.add(u.id);
            }
            return Views.obj();
        });
    }

    /** The user named by uid, the author of a secret (sid) or comment (coid), or the other member of a chat (cid). */
    static User target(Store store, Req req, User u) {
        String id = req.param("uid");
        if (id == null && req.param("sid") != null) id = store.secret(req.param("sid")).authorId;
        if (id == null && req.param("coid") != null) id = store.comment(req.param("coid")).authorId;
        if (id != null) {
            User t = store.user(id);
            if (t == null) throw new ApiError(100, "用户不存在");
            return t;
        }
        Chat c = store.chat(SecretEndpoints.first(req, "cid", "chatId"));
        if (!c.members.contains(u.id)) throw new ApiError(131, "你不在该聊天中");
        for (String m : c.members) if (!m.equals(u.id)) return store.user(m);
        throw new ApiError(100, "用户不存在");
    }

    private static void checkCanApply(Store store, User u, User target) {
        if (target == null || target.id.equals(u.id)) throw new ApiError(100, "不能添加自己为好友");
        if (u.friends.contains(target.id)) throw new ApiError(100, "你们已经是好友了");
        if (!Boolean.TRUE.equals(target.settings.get("friendApplicationEnabled"))) throw new ApiError(100, "对方未开启好友申请");
        FriendApplication a = application(store, u.id, target.id);
        if (a != null && "WAITING".equals(a.status)) throw new ApiError(100, "已发送过好友申请，请等待对方同意");
    }

    static FriendApplication application(Store store, String from, String to) {
        for (FriendApplication a : store.applications) {
            if (a.fromId.equals(from) && a.toId.equals(to)) return a;
        }
        return null;
    }

    /** Makes the two users of an application friends, with a FRIEND chat, and tells the applicant. */
    private static void befriend(Store store, FriendApplication a) {
        User from = store.user(a.fromId), to = store.user(a.toId);
        a.status = "AGREE";
        FriendApplication back = application(store, a.toId, a.fromId);
        if (back != null) back.status = "AGREE";
        from.friends.add(to.id);
        to.friends.add(from.id);
        Chat chat = store.userChat(from.id, to.id);
        if (chat == null) chat = ChatEndpoints.newChat(store, "FRIEND", from.id, to.id);
        chat.hiddenFor.clear();
        ChatEndpoints.sysMessage(store, chat, "你们已经成为好友，可以开始聊天了");
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("CID", chat.id);
        p.put("CHAT_TYPE", "FRIEND");
        p.put("MESSAGE", to.name + " 同意了你的好友申请");
        p.put("NOTIFY", true);
        store.push(from, "NEW_FRIEND", p);
    }

    private static double meters(User a, User b) {
        String d = Views.distance(a, b);
        if (d == null) return Double.MAX_VALUE;
        return d.endsWith("km") ? Double.parseDouble(d.replace("km", "")) * 1000 : Double.parseDouble(d.replace("m", ""));
    }

    static Double doubleParam(Req req, String name) {
        try {
            return req.param(name) == null ? null : Double.valueOf(req.param(name));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
