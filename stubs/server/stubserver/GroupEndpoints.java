/*
 * Part of the backend stand-in (see BackendStandIn): what group owners and members do beyond chatting. Joining a
 * group that needs validation goes through a GROUP_APPLICATION chat between applicant and owner (started by the
 * applicant's first message, see ChatEndpoints), which the owner approves or rejects here; bans, ownership
 * transfer, the settings check, answers to summons, read marks of transient images, hiding remarked chats.
 * Application messages and decisions are pushed as CONVERSATION_MESSAGE with CHAT_TYPE GROUP_APPLICATION.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.BackendStandIn.ApiError;
import stubserver.Store.Ban;
import stubserver.Store.Chat;
import stubserver.Store.Message;
import stubserver.Store.User;

final class GroupEndpoints {
    private static final long DAY = 24L * 3600 * 1000;

    private GroupEndpoints() {
    }

    static void register(final BackendStandIn b) {
        final Store store = b.store;

        // the owner approves or rejects an application
        b.route("chat/group/application", req -> {
            User u = req.requireUser();
            Chat c = ChatEndpoints.member(store, req, u);
            Chat group = store.chat(c.groupId);
            if (!"GROUP_APPLICATION".equals(c.type) || !u.id.equals(group.ownerId)) throw new ApiError(100, "只有群主可以处理申请");
            if (!"PROCESSING".equals(c.applicationStatus)) throw new ApiError(100, "该申请已处理");
            boolean approved = "true".equals(req.param("approved"));
            User applicant = store.user(c.ownerId);
            if (approved) {
                if (group.members.size() >= 500) throw new ApiError(134, "群成员已满");
                if (!group.members.contains(applicant.id)) {
                    group.members.add(applicant.id);
                    group.joined.put(applicant.id, System.currentTimeMillis());
                    ChatEndpoints.sysMessage(store, group, "新成员加入了群聊");
                }
            }
            c.applicationStatus = approved ? "APPROVED" : "REJECTED";
            Message m = new Message();
            m.id = store.nextId();
            m.chatId = c.id;
            m.kind = "APPLICATION_STATUS";
            m.status = c.applicationStatus;
            m.content = approved ? "群主已同意你加入" + group.name : "群主拒绝了你的入群申请";
            c.messages.add(m);
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("CID", c.id);
            p.put("CHAT_TYPE", c.type);
            p.put("MESSAGE", m.content);
            p.put("NOTIFY", true);
            store.push(applicant, "CONVERSATION_MESSAGE", p);
            ObjectNode n = Views.obj();
            n.set("chat", Views.chat(store, c, u));
            return n;
        });

        // hides one application chat (chatId) or all of the user's
        b.route("chat/group/application/delete", req -> {
            User u = req.requireUser();
            String id = req.param("chatId");
            for (Chat c : store.chatsOf(u)) {
                if ("GROUP_APPLICATION".equals(c.type) && (id == null || id.equals(c.id))) c.hiddenFor.add(u.id);
            }
            return Views.obj();
        });

        // the owner bans the sender of a message for 1/3/5/7 days (BanType)
        b.route("chat/group/ban", req -> {
            User u = req.requireUser();
            Message target = store.message(AccountEndpoints.need(req, "messageId"));
            Chat group = store.chat(target.chatId);
            if (!"GROUP".equals(group.type) || !u.id.equals(group.ownerId)) throw new ApiError(100, "只有群主可以禁言");
            if (target.senderId == null || target.senderId.equals(u.id)) throw new ApiError(100, "不能禁言该成员");
            int days;
            switch (String.valueOf(req.param("type"))) {
                case "THREE_DAY": days = 3; break;
                case "FIVE_DAY": days = 5; break;
                case "SEVEN_DAY": days = 7; break;
                default: days = 1;
            }
            Ban old = Views.activeBan(group, target.senderId);
            if (old != null) old.status = "UNBANED_BY_OWNER";
            Ban ban = new Ban();
            ban.id = store.nextId();
            ban.chatId = group.id;
            ban.userId = target.senderId;
            ban.status = "BANED_BY_OWNER";
            ban.messageId = target.id;
            ban.until = System.currentTimeMillis() + days * DAY;
            group.bans.add(ban);
            banMessage(store, group, ban);
            return Views.obj();
        });

        // the group's banned members (owner)
        b.route("chat/member/bans", req -> {
            User u = req.requireUser();
            Chat group = ChatEndpoints.member(store, req, u);
            ArrayNode list = Views.arr();
            for (Ban ban : group.bans) {
                if (Views.activeBan(group, ban.userId) != ban) continue;
                ObjectNode n = list.addObject();
                n.put("banId", ban.id);
                n.put("banTime", ban.time);
                n.set("bannedUser", Views.inGroup(Views.scopedUser(store.user(ban.userId), true), group));
                Message last = null;
                for (Message m : group.messages) if (ban.userId.equals(m.senderId) && !m.retracted) last = m;
                if (last != null) n.set("lastReportMessage", Views.message(store, last, u));
                n.put("isNew", !ban.seen);
                ban.seen = true;
            }
            ObjectNode n = Views.obj();
            n.set("bannedMembers", list);
            return n;
        });

        // the reports on the banned member's messages in that group
        b.route("chat/member/ban/detail", req -> {
            User u = req.requireUser();
            Ban ban = ban(store, AccountEndpoints.need(req, "bid"));
            Chat group = store.chat(ban.chatId);
            if (!group.members.contains(u.id)) throw new ApiError(131, "你不在该聊天中");
            ArrayNode reports = Views.arr();
            int i = 0;
            for (JsonNode r : store.reports) {
                i++;
                if (!"chat/message/report".equals(r.path("path").asText())) continue;
                String mid = r.path("params").path("mid").path(0).asText();
                Message m = null;
                for (Message x : group.messages) if (x.id.equals(mid)) m = x;
                if (m == null || !ban.userId.equals(m.senderId)) continue;
                ObjectNode n = reports.addObject();
                n.put("id", ban.id + "-" + i);
                n.put("reportTime", m.time);
                n.set("reportUser", Views.inGroup(Views.scopedUser(store.user(r.path("userId").asText()), true), group));
                n.put("deleted", m.retracted);
                n.put("reason", r.path("params").path("type").path(0).asText());
                n.set("message", Views.message(store, m, u));
            }
            ObjectNode n = Views.obj();
            n.set("reports", reports);
            return n;
        });

        b.route("chat/member/ban/cancel", req -> {
            User u = req.requireUser();
            Ban ban = ban(store, AccountEndpoints.need(req, "bid"));
            Chat group = store.chat(ban.chatId);
            if (!u.id.equals(group.ownerId)) throw new ApiError(100, "只有群主可以解除禁言");
            ban.status = "UNBANED_BY_OWNER";
            banMessage(store, group, ban);
            return Views.obj();
        });

        // the owner hands the group to a member (sid: the member's id in the group)
        b.route("chat/group/transfer", req -> {
            User u = req.requireUser();
            Chat group = ChatEndpoints.member(store, req, u);
            if (!u.id.equals(group.ownerId)) throw new ApiError(100, "只有群主可以转让群聊");
            String to = ChatEndpoints.userOf(AccountEndpoints.need(req, "sid"));
            if (!group.members.contains(to) || to.equals(u.id)) throw new ApiError(100, "该用户不是群成员");
            group.ownerId = to;
            ChatEndpoints.sysMessage(store, group, "群主已将群聊转让给新的群主");
            for (String member : group.members) {
                Map<String, Object> p = new LinkedHashMap<>();
                p.put("CID", group.id);
                p.put("CHAT_TYPE", "GROUP");
                p.put("MESSAGE", "群聊已转让给新的群主");
                p.put("NOTIFY", member.equals(to));
                if (!member.equals(u.id)) store.push(store.user(member), "CONVERSATION_MESSAGE", p);
            }
            return Views.obj();
        });

        // checks group settings before they are saved: a name, not taken by another group; a question when validating
        b.route("chat/group/check", req -> {
            User u = req.requireUser();
            // cid names the group being edited; while creating, the wizard sends its circle's id there
            String cid = req.param("cid");
            Chat editing = cid == null ? null : store.chats.get(cid);
            cid = editing == null ? null : cid;
            String name = req.param("name");
            if (name != null) {
                if (name.trim().isEmpty()) throw new ApiError(100, "群名称不能为空");
                if (name.length() > 20) throw new ApiError(100, "群名称不能超过20个字");
                for (Chat c : store.chats.values()) {
                    if ("GROUP".equals(c.type) && name.trim().equals(c.name) && !c.id.equals(cid)) {
                        throw new ApiError(100, "该群名称已被使用");
                    }
                }
            }
            String description = req.param("description");
            if (description != null && description.length() > 200) throw new ApiError(100, "群介绍不能超过200个字");
            if ("true".equals(req.param("validationNeeded"))) {
                String q = req.param("validationQuestion");
                if (q == null || q.trim().isEmpty()) throw new ApiError(100, "请填写验证问题");
            }
            if (cid != null && !u.id.equals(store.chat(cid).ownerId)) throw new ApiError(100, "只有群主可以修改");
            return Views.obj();
        });

        // a member answers a summons (mid): accepting is shown to the group
        b.route("chat/group/summons_invitation", req -> {
            User u = req.requireUser();
            Message m = store.message(AccountEndpoints.need(req, "mid"));
            Chat group = store.chat(m.chatId);
            if (!group.members.contains(u.id)) throw new ApiError(131, "你不在该聊天中");
            if ("true".equals(req.param("accept")) && m.acceptedBy.add(u.id)) {
                ChatEndpoints.sysMessage(store, group, "有成员响应了召集");
                User sender = store.user(m.senderId);
                if (sender != null && !sender.id.equals(u.id)) {
                    Map<String, Object> p = new LinkedHashMap<>();
                    p.put("CID", group.id);
                    p.put("CHAT_TYPE", "GROUP");
                    p.put("MESSAGE", "有成员响应了你的召集");
                    p.put("NOTIFY", true);
                    store.push(sender, "CONVERSATION_MESSAGE", p);
                }
            }
            return Views.obj();
        });

        // a transient image seen (burns for this user); a reported image seen by the owner
        b.route("chat/read/message", req -> {
            User u = req.requireUser();
            Message m = store.message(AccountEndpoints.need(req, "mid"));
            if (!store.chat(m.chatId).members.contains(u.id)) throw new ApiError(131, "你不在该聊天中");
            m.readBy.add(u.id);
            return Views.obj();
        });
        b.route("chat/read/report", req -> {
            User u = req.requireUser();
            store.message(AccountEndpoints.need(req, "rid")).readBy.add(u.id);
            return Views.obj();
        });

        // drops a chat from the remarked/history lists: the remark goes, the chat is hidden until a new message
        b.route("chat/remark/hidden", req -> {
            User u = req.requireUser();
            Chat c = ChatEndpoints.member(store, req, u);
            c.remarks.remove(u.id);
            if ("true".equals(req.param("remove"))) c.hiddenFor.add(u.id);
            return Views.obj();
        });
    }

    private static Ban ban(Store store, String id) {
        for (Chat c : store.chats.values()) {
            for (Ban ban : c.bans) if (ban.id.equals(id)) return ban;
        }
        throw new ApiError(100, "禁言记录不存在");
    }

    /** Tells the group of a ban or its lifting, and pushes it to the members. */
    private static void banMessage(Store store, Chat group, Ban ban) {
        Message m = new Message();
        m.id = store.nextId();
        m.chatId = group.id;
        m.kind = "BAN";
        m.status = ban.status;
        m.refId = ban.id;
        m.refUserId = ban.userId;
        group.messages.add(m);
        List<String> members = group.members;
        for (String member : members) {
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("CID", group.id);
            p.put("CHAT_TYPE", "GROUP");
            p.put("MESSAGE", ban.status.startsWith("BANED") ? "有成员被禁言" : "有成员被解除禁言");
            p.put("NOTIFY", member.equals(ban.userId));
            store.push(store.user(member), "CONVERSATION_MESSAGE", p);
        }
    }
}
