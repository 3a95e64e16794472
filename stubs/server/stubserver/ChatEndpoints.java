/*
 * Part of the backend stand-in (see BackendStandIn): chats (one-to-one about a secret or with a user, groups),
 * messages, previews, likes, retraction, summons, and the push config. Every message, read, like, inputting and
 * summons is pushed to the other members in the payload MessageReceiver reads.
 */
package stubserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.BackendStandIn.ApiError;
import stubserver.BackendStandIn.Req;
import stubserver.Store.Chat;
import stubserver.Store.Message;
import stubserver.Store.Secret;
import stubserver.Store.User;

final class ChatEndpoints {

    /** The push text for a message without text, by kind (the app's own preview labels). */
    private static final Map<String, String> PREVIEWS = new LinkedHashMap<>();

    /** A member counts as new (新成员 on the member rows) for this many days after joining. */
    static final long NEW_MEMBER_DAYS = 3;

    static {
        PREVIEWS.put("VOICE", "[语音]");
        PREVIEWS.put("EMOTICON", "[表情]");
        PREVIEWS.put("SECRET", "[秘密]");
        PREVIEWS.put("GROUP_CHAT", "[群聊]");
        PREVIEWS.put("USER_INFO", "[名片]");
        PREVIEWS.put("BIBI", "[哔哔]");
    }

    private ChatEndpoints() {
    }

    /** The thumbnail of a read-once image: the picture shrunk to an eighth, so shown in its place it is a blur. */
    static byte[] obscured(byte[] picture) {
        try {
            java.awt.image.BufferedImage in = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(picture));
            int w = in == null ? 1 : Math.max(1, in.getWidth() / 8), h = in == null ? 1 : Math.max(1, in.getHeight() / 8);
            java.awt.image.BufferedImage out = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
            if (in != null) out.createGraphics().drawImage(in, 0, 0, w, h, null);
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(out, "png", bytes);
            return bytes.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void register(final BackendStandIn b) {
        final Store store = b.store;

        b.route("android/push/sync", req -> {
            User u = req.requireUser();
            if (b.broker == null) throw new ApiError(100, "推送服务未启动");
            String clientId = req.param("client_id");
            if (clientId == null || clientId.isEmpty()) clientId = "u" + u.id + "-" + store.nextId();
            u.mqttClientId = clientId;
            ObjectNode n = Views.obj();
            n.put("server", b.broker.uri());
            n.put("clientId", clientId);
            n.putArray("topics").add(PushBroker.topicOf(u));
            n.put("userName", "u" + u.id);
            n.put("password", u.token);
            return n;
        });

        b.route("chat/message", req -> {
            User u = req.requireUser();
            Chat chat = chatFor(store, req, u);
            if ("GROUP".equals(chat.type) && Views.activeBan(chat, u.id) != null) throw new ApiError(100, "你已被禁言");
            // a single chat's converser (its one blocker other than the sender) who blocked the sender takes no message
            if (!"GROUP".equals(chat.type) && chat.blockedBy.stream().anyMatch(blocker -> !blocker.equals(u.id))) throw new ApiError(126, "对方已屏蔽你，无法发送消息");
            if ("NEARBY".equals(chat.type) && !u.id.equals(chat.ownerId)) chat.knockAccepted = true;
            Message m = new Message();
            m.id = store.nextId();
            m.chatId = chat.id;
            m.senderId = u.id;
            m.localId = req.param("localId");
            m.senderRole = req.param("senderRole");
            if (req.files.containsKey("picture")) {
                m.kind = "IMAGE";
                m.imageId = store.nextId();
                store.images.put(m.imageId, req.files.get("picture"));
                m.transientImage = "true".equals(req.param("transient"));
                if (m.transientImage) store.images.put(m.imageId + "t", obscured(req.files.get("picture")));
            } else if (req.files.containsKey("voice")) {
                m.kind = "VOICE";
                m.imageId = store.nextId();
                store.images.put(m.imageId, req.files.get("voice"));
                m.duration = SecretEndpoints.longParam(req, "duration");
                m.changedType = req.param("changedType");
            } else if (req.param("emoticonId") != null) {
                m.kind = "EMOTICON";
                m.imageId = req.param("emoticonId");
                if (!store.images.containsKey(m.imageId)) throw new ApiError(100, "表情不存在");
            } else if (req.param("secretId") != null && req.param("chatId") != null) {
                m.kind = "SECRET";
                m.refId = req.param("secretId");
            } else if (req.param("sharedGroupChatId") != null) {
                m.kind = "GROUP_CHAT";
                m.refId = store.chat(req.param("sharedGroupChatId")).id;
            } else if (req.param("shareUserId") != null) {
                m.kind = "USER_INFO";
                m.refUserId = req.param("shareUserId");
                if (store.user(m.refUserId) == null) throw new ApiError(100, "用户不存在");
            } else if (req.param("bibiId") != null) {
                m.kind = "BIBI";
                m.refId = req.param("bibiId");
                if (Views.bibiSeed(store, m.refId) == null) throw new ApiError(100, "比比不存在");
            } else {
                m.kind = "TEXT";
                m.content = req.param("content") == null ? "" : req.param("content");
            }
            chat.messages.add(m);
            chat.hiddenFor.clear();
            store.markRead(chat, u);
            pushMessage(store, chat, u, m, true);
            ObjectNode n = Views.obj();
            n.set("message", Views.message(store, m, u));
            n.put("chatId", chat.id);
            return n;
        });

        BackendStandIn.Handler previews = req -> {
            User u = req.requireUser();
            List<String> ids = SecretEndpoints.splitList(req, "chatIds");
            List<String> mins = SecretEndpoints.splitList(req, "minMsgIds");
            ArrayNode list = Views.arr();
            boolean applications = req.path.equals("chat/group/application/previews");
            // history: the user's one-to-one chats with that (scoped) user
            String with = req.path.startsWith("chat/history-previews") ? userOf(SecretEndpoints.first(req, "userId", "scopedUserId")) : null;
            ObjectNode aggregate = null;
            ObjectNode knocks = null;
            for (Chat c : store.chatsOf(u)) {
                int i = ids.indexOf(c.id);
                String min = i >= 0 && i < mins.size() ? mins.get(i) : null;
                if (req.path.equals("chat/remark-previews") && c.remarks.get(u.id) == null) continue;
                if (with != null && ("GROUP".equals(c.type) || !c.members.contains(with) || with.equals(u.id))) continue;
                boolean application = "GROUP_APPLICATION".equals(c.type);
                if (!applications && application) {
                    ObjectNode p = Views.preview(store, c, u, min);
                    if (aggregate == null) {
                        aggregate = list.addObject();
                        aggregate.put("@c", ".MobileGroupApplicationAggregatePreview");
                        aggregate.put("unreadMsgCount", 0);
                        aggregate.put("orderTime", 0L);
                        aggregate.put("notifyNewMessage", !Boolean.FALSE.equals(u.settings.get("notifyGroupChatApplication")));
                    }
                    aggregate.put("unreadMsgCount", aggregate.get("unreadMsgCount").asLong() + p.get("unreadMsgCount").asLong());
                    if (p.get("orderTime").asLong() >= aggregate.get("orderTime").asLong()) {
                        aggregate.put("orderTime", p.get("orderTime").asLong());
                        if (p.has("lastMessage")) aggregate.set("lastMessage", p.get("lastMessage"));
                    }
                    continue;
                }
                if (applications != application) continue;
                ObjectNode p = Views.preview(store, c, u, min);
                if (!applications && "NEARBY".equals(c.type) && !c.knockAccepted && !u.id.equals(c.ownerId)) {
                    // knocks the user has not answered yet, gathered in one preview
                    if (knocks == null) {
                        knocks = list.addObject();
                        knocks.put("@c", ".MobileKnockAggregatePreview");
                        knocks.put("unreadMsgCount", 0);
                        knocks.put("orderTime", 0L);
                        knocks.putArray("knockPreviews");
                    }
                    ((ArrayNode) knocks.get("knockPreviews")).add(p);
                    knocks.put("unreadMsgCount", knocks.get("unreadMsgCount").asLong() + p.get("unreadMsgCount").asLong());
                    if (p.get("orderTime").asLong() >= knocks.get("orderTime").asLong()) {
                        knocks.put("orderTime", p.get("orderTime").asLong());
                        if (p.has("lastMessage")) knocks.set("lastMessage", p.get("lastMessage"));
                    }
                    continue;
                }
                if (application) {
                    p.put("@c", ".MobileGroupApplicationPreview");
                    p.put("notifyNewMessage", true);
                }
                list.add(p);
            }
            // the user's system notifications, as the list's one system row (ChatSyncManager, session type 3)
            Store.SysNotification sys = null;
            long unreadSys = 0;
            for (Store.SysNotification s : store.sysNotifications) {
                if (!req.path.equals("chat/previews") || !s.userId.equals(u.id) || s.hidden) continue;
                sys = s;
                if (!s.read) unreadSys++;
            }
            if (sys != null) {
                ObjectNode p = list.addObject();
                p.put("@c", ".MobileSysNotificationPreview");
                p.set("lastSysNotification", MoreEndpoints.sys(sys));
                p.put("unreadMsgCount", unreadSys);
                p.put("orderTime", sys.time);
            }
            ObjectNode n = Views.obj();
            n.set("previews", list);
            n.put("t", System.currentTimeMillis());
            return n;
        };
        for (String path : new String[]{"chat/previews", "chat/remark-previews", "chat/history-previews",
                "chat/history-previews/scopedUser", "chat/group/application/previews"}) {
            b.route(path, previews);
        }

        b.route("chat/preview", req -> {
            User u = req.requireUser();
            Chat c = member(store, req, u);
            ObjectNode n = Views.obj();
            n.set("preview", Views.preview(store, c, u, null));
            return n;
        });

        b.route("chat/new-messages", req -> {
            User u = req.requireUser();
            Chat c = member(store, req, u);
            Long after = SecretEndpoints.longParam(req, "maxDownloadedMsgId");
            List<Message> list = between(store.visibleMessages(c, u), after, null);
            if (!"true".equals(req.param("preview"))) read(store, c, u);
            ObjectNode n = Views.obj();
            n.set("messages", Views.messages(store, list, u));
            n.put("unreadMsgCount", store.unread(c, u));
            n.put("allData", true);
            n.put("vip", false);
            return n;
        });

        b.route("chat/history-messages", req -> {
            User u = req.requireUser();
            Chat c = member(store, req, u);
            List<Message> older = between(store.visibleMessages(c, u), null, SecretEndpoints.longParam(req, "maxId"));
            List<Message> page = older.subList(Math.max(0, older.size() - 20), older.size());
            ObjectNode n = Views.obj();
            n.set("messages", Views.messages(store, page, u));
            n.put("allData", page.size() == older.size());
            return n;
        });

        // the messages of one chat (SingleChatMsgResp, GroupApplicationChatMessageResp), with like counts and
        // retractions; a chat not started yet (secret, user, nearby user, group applied to) answers no messages
        b.route("chat/messages", req -> {
            User u = req.requireUser();
            Chat c = findChat(store, req, u);
            ObjectNode n = Views.obj();
            n.set("loginUser", Views.inGroup(Views.scopedUser(u, c == null || !"FRIEND".equals(c.type)), c != null ? c : groupOf(store, req.param("scopedUserId"))));
            n.put("supportChat", true);
            // a knock not answered yet: the knocker is told to answer the knocked user's question
            User knocked = req.param("nid") == null ? null : store.user(req.param("nid"));
            if (knocked != null && knocked.knockQuestion != null && !knocked.knockQuestion.isEmpty()
                    && (c == null || "NEARBY".equals(c.type) && !c.knockAccepted)) {
                n.put("knockNotice", "回答对方的敲门问题，对方回复后就可以开始聊天了");
            }
            if (c == null) {
                // a new application: the group's question to answer
                Chat group = req.param("appliedChatId") == null ? null : store.chats.get(req.param("appliedChatId"));
                if (group != null) n.put("validationQuestion", group.validationQuestion == null ? "" : group.validationQuestion);
                n.putArray("messages");
                return n;
            }
            n.set("chat", Views.chat(store, c, u));
            n.set("messages", Views.messages(store, store.visibleMessages(c, u), u));
            ObjectNode counts = n.putObject("likeCounts");
            ObjectNode liked = n.putObject("likedByCurUser");
            ArrayNode retracted = n.putArray("sysRetractedMessageIds");
            n.putArray("authorVisibleMessageIds");
            for (Message m : c.messages) {
                counts.put(m.id, m.likes.size());
                liked.put(m.id, m.likes.contains(u.id));
                if (m.retracted) retracted.add(m.id);
            }
            return n;
        });

        b.route("chat/detail", req -> {
            User u = req.requireUser();
            Chat c = member(store, req, u);
            read(store, c, u);   // a chat screen's first load: the chat is open
            ObjectNode n = Views.obj();
            n.set("chat", Views.chat(store, c, u));
            n.set("loginUser", Views.inGroup(Views.scopedUser(u, !"FRIEND".equals(c.type)), c));
            // the latest page; older ones come by chat/history-messages when the user scrolls up
            List<Message> all = store.visibleMessages(c, u);
            List<Message> page = all.subList(Math.max(0, all.size() - 20), all.size());
            n.set("messages", Views.messages(store, page, u));
            n.put("allData", page.size() == all.size());
            n.put("vip", false);
            n.put("newLikeCount", 0);
            // the owner's identity is offered to the owner alone (the app's role pan shows it as a choice)
            if ("GROUP".equals(c.type) && u.id.equals(c.ownerId)) n.set("groupOwner", Views.inGroup(Views.scopedUser(u, true), c));
            return n;
        });

        b.route("chat/message/like", req -> like(store, req, true));
        b.route("chat/message/unlike", req -> like(store, req, false));

        b.route("chat/message/new_like_count", req -> {
            User u = req.requireUser();
            Chat c = store.chat(SecretEndpoints.first(req, "cid", "chatId"));
            long count = 0;
            for (Message m : c.messages) if (u.id.equals(m.senderId)) count += m.likes.size();
            ObjectNode n = Views.obj();
            n.put("newLikeCount", count);
            return n;
        });

        b.route("chat/message/retract", req -> {
            User u = req.requireUser();
            Chat c = member(store, req, u);
            Message m = store.message(req.param("messageId"));
            if (!u.id.equals(m.senderId)) throw new ApiError(100, "只能撤回自己的消息");
            m.retracted = true;
            for (String member : c.members) {
                if (member.equals(u.id)) continue;
                Map<String, Object> p = new LinkedHashMap<>();
                p.put("CID", c.id);
                p.put("MID", m.id);
                p.put("INFO", "对方撤回了一条消息");
                p.put("CHAT_TYPE", c.type);
                p.put("MESSAGE", "对方撤回了一条消息");
                p.put("NOTIFY", false);
                store.push(store.user(member), "MESSAGE_AUTHOR_RETRACTION", p);
            }
            ObjectNode n = Views.obj();
            n.set("retractedMessage", Views.message(store, m, u));
            return n;
        });

        b.route("chat/delete-messages", req -> {
            User u = req.requireUser();
            Chat c = member(store, req, u);
            List<String> ids = SecretEndpoints.splitList(req, "messageId");
            for (Message m : c.messages) if (ids.contains(m.id)) m.deletedFor.add(u.id);
            return Views.obj();
        });

        b.route("conversation/remove", req -> {
            User u = req.requireUser();
            // DeleteChatTask names the chat cvid
            Chat c = store.chat(SecretEndpoints.first(req, "cvid", "chatId", "cid"));
            if (!c.members.contains(u.id)) throw new ApiError(131, "你不在该聊天中");
            c.hiddenFor.add(u.id);
            return Views.obj();
        });

        b.route("chat/inputting", req -> {
            User u = req.requireUser();
            Chat c = member(store, req, u);
            for (String member : c.members) {
                if (member.equals(u.id)) continue;
                Map<String, Object> p = new LinkedHashMap<>();
                p.put("CHAT_ID", c.id);
                store.push(store.user(member), "INPUTTING", p);
            }
            return Views.obj();
        });

        b.route("chat/summons", req -> {
            User u = req.requireUser();
            Chat c = member(store, req, u);
            Message m = new Message();
            m.id = store.nextId();
            m.chatId = c.id;
            m.senderId = u.id;
            m.kind = "SUMMONS";
            m.content = req.param("content") == null ? "" : req.param("content");
            m.localId = req.param("localId");
            c.messages.add(m);
            for (String member : c.members) {
                if (member.equals(u.id)) continue;
                Map<String, Object> p = new LinkedHashMap<>();
                p.put("MID", m.id);
                p.put("CID", c.id);
                p.put("DETAIL", true);
                p.put("MESSAGE", m.content);
                store.push(store.user(member), "SM", p);
            }
            // an open chat loads it as any message; the SM prompt alerts a closed one
            pushMessage(store, c, u, m, false);
            ObjectNode n = Views.obj();
            n.set("message", Views.message(store, m, u));
            return n;
        });

        b.route("chat/group/summons", req -> {
            User u = req.requireUser();
            Message m = store.message(SecretEndpoints.first(req, "mid", "messageId"));
            Chat c = store.chat(m.chatId);
            ObjectNode n = Views.obj();
            n.set("message", Views.message(store, m, u));
            n.set("chat", Views.chat(store, c, u));
            // GroupSummonsResp: the group, the system line and the summons text
            n.set("groupChat", Views.chat(store, c, u));
            n.put("sysContent", Views.summonsLine(store, m));
            n.put("summonsContent", m.content);
            return n;
        });

        // settings of a chat: remark, block
        b.route("chat", req -> {
            User u = req.requireUser();
            if (req.param("sid") != null && SecretEndpoints.first(req, "chatId", "cid") == null) {
                // the author opens or closes chats through one secret (BlockChatTask)
                Store.Secret s = store.secret(req.param("sid"));
                if (!u.id.equals(s.authorId)) throw new ApiError(100, "只能设置自己的帖子");
                s.chatBlocked = "true".equals(req.param("blocked"));
                return Views.obj();
            }
            Chat c = store.chat(SecretEndpoints.first(req, "chatId", "cid"));
            // a group's public view (guest page, QR) goes to non-members too; its settings to members only
            if (!"GROUP".equals(c.type) || "POST".equals(req.method)) c = member(store, req, u);
            if ("POST".equals(req.method)) {
                if (req.param("remark") != null) c.remarks.put(u.id, req.param("remark"));
                // allBlocked (SetBlockTypeTask TYPE_ALL): every chat about this secret is blocked for its author
                if (req.param("allBlocked") != null && c.secretId != null) {
                    if ("true".equals(req.param("allBlocked"))) u.chatBlockedSecrets.add(c.secretId);
                    else u.chatBlockedSecrets.remove(c.secretId);
                }
                // allBlocked on a group or one of its private chats: the private chats from that group are blocked for the user
                if (req.param("allBlocked") != null && ("GROUP".equals(c.type) || "GROUP_SINGLE".equals(c.type))) {
                    String group = "GROUP".equals(c.type) ? c.id : c.groupId;
                    if ("true".equals(req.param("allBlocked"))) u.chatBlockedGroups.add(group);
                    else u.chatBlockedGroups.remove(group);
                }
                if ("false".equals(req.param("notifyNewMessage"))) c.mutedBy.add(u.id);
                if ("true".equals(req.param("notifyNewMessage"))) c.mutedBy.remove(u.id);
                if ("true".equals(req.param("top"))) c.topTimes.put(u.id, System.currentTimeMillis());
                if ("false".equals(req.param("top"))) c.topTimes.remove(u.id);
                if (req.param("blocked") != null) {
                    if ("true".equals(req.param("blocked"))) c.blockedBy.add(u.id);
                    else c.blockedBy.remove(u.id);
                }
                if ("GROUP".equals(c.type) && u.id.equals(c.ownerId)) {
                    if (req.param("name") != null) c.name = req.param("name");
                    if (req.param("description") != null) c.description = req.param("description");
                }
            }
            ObjectNode n = Views.obj();
            n.set("chat", Views.chat(store, c, u));
            return n;
        });

        // groups
        b.route("chat/group", req -> {
            User u = req.requireUser();
            Chat c;
            String id = SecretEndpoints.first(req, "chatId", "cid");
            if (id == null) {
                c = new Chat();
                c.id = store.nextId();
                c.type = "GROUP";
                c.ownerId = u.id;
                c.members.add(u.id);
                c.joined.put(u.id, c.created);
                c.circleId = req.param("circleId");
                store.chats.put(c.id, c);
            } else {
                c = member(store, req, u);
                if (!u.id.equals(c.ownerId)) throw new ApiError(100, "只有群主可以修改");
            }
            if (req.param("name") != null) c.name = req.param("name");
            if (req.param("description") != null) c.description = req.param("description");
            if (req.param("password") != null) c.password = req.param("password");
            if (req.param("validationNeeded") != null) c.validationNeeded = "true".equals(req.param("validationNeeded"));
            if (req.param("validationQuestion") != null) c.validationQuestion = req.param("validationQuestion");
            if (!req.files.isEmpty()) c.iconId = SecretEndpoints.storeUpload(store, req);
            ObjectNode n = Views.obj();
            n.set("chat", Views.chat(store, c, u));
            n.put("chatId", c.id);
            return n;
        });

        b.route("chat/group/join", req -> {
            User u = req.requireUser();
            Chat c = store.chat(SecretEndpoints.first(req, "chatId", "cid"));
            if (!"GROUP".equals(c.type)) throw new ApiError(130, "群聊不存在");
            if (c.validationNeeded && !c.members.contains(u.id)) throw new ApiError(136, "加入该群需要群主验证");
            if (c.password != null && !c.password.isEmpty() && !c.password.equals(req.param("password"))) {
                throw new ApiError(100, "密码错误");
            }
            if (!c.members.contains(u.id)) {
                c.members.add(u.id);
                c.joined.put(u.id, System.currentTimeMillis());
                sysMessage(store, c, "新成员加入了群聊");
            }
            ObjectNode n = Views.obj();
            n.set("chat", Views.chat(store, c, u));
            return n;
        });

        b.route("chat/group/quit", req -> {
            User u = req.requireUser();
            Chat c = member(store, req, u);
            c.members.remove(u.id);
            if (u.id.equals(c.ownerId) && !c.members.isEmpty()) c.ownerId = c.members.get(0);
            return Views.obj();
        });

        b.route("chat/group/kick", req -> {
            User u = req.requireUser();
            String suid = SecretEndpoints.first(req, "suid", "userId", "memberId", "scopedUserId");
            String target = userOf(suid);
            Chat c = null;
            if (SecretEndpoints.first(req, "chatId", "cid") != null) {
                c = member(store, req, u);
            } else {
                // the app names only the member (suid): the group their scoped id names (userId@groupChatId)
                c = groupOf(store, suid);
                if (c == null || !c.members.contains(target)) throw new ApiError(131, "该用户不在你的群中");
            }
            if (!u.id.equals(c.ownerId)) throw new ApiError(100, "只有群主可以移除成员");
            c.members.remove(target);
            return Views.obj();
        });

        b.route("chat/group/joinable", req -> {
            User u = req.requireUser();
            ArrayNode list = Views.arr();
            // a circle's groups (circleId); the user's organisation's (type ORGANIZATION) or friends' (type FRIEND)
            String type = String.valueOf(req.param("type"));
            String circleId = "ORGANIZATION".equals(type) ? u.organizationId : req.param("circleId");
            for (Chat c : store.chats.values()) {
                if (!"GROUP".equals(c.type) || c.members.contains(u.id)) continue;
                if ("FRIEND".equals(type) ? !u.friends.contains(c.ownerId) : circleId != null && !circleId.equals(c.circleId)) continue;
                list.add(Views.chat(store, c, u));
            }
            ObjectNode n = Views.obj();
            n.set("groupChats", list);
            n.set("chats", list);
            // GroupChatHandler reads an organisation's list under "organizational", a circle's under "circle"
            n.set("organizational", list);
            n.set("circle", list);
            n.set("created", list);
            return n;
        });

        // the group's QR code (GroupChatInfoQrCodeActivity loads it as a picture): the group's share link
        b.route("chat/group/qr", req -> {
            Chat c = store.chat(req.param("id"));
            String link = store.config.path("groupChatSharePrefix").asText() + c.id;
            try {
                com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter()
                        .encode(link, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
                java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(300, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < 300; y++) {
                    for (int x = 0; x < 300; x++) picture.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
                }
                java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
                javax.imageio.ImageIO.write(picture, "png", bytes);
                return bytes.toByteArray();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });

        // the user's groups (MineGroupListResp): those they own and those they joined
        b.route("chat/group/my", req -> {
            User u = req.requireUser();
            ObjectNode n = Views.obj();
            ArrayNode owned = n.putArray("owned");
            ArrayNode joined = n.putArray("joined");
            for (Chat c : store.chats.values()) {
                if (!"GROUP".equals(c.type) || !c.members.contains(u.id)) continue;
                (u.id.equals(c.ownerId) ? owned : joined).add(Views.chat(store, c, u));
            }
            return n;
        });

        b.route("chat/group/creation/quota", req -> {
            User u = req.requireUser();
            int owned = 0;
            for (Chat c : store.chats.values()) if ("GROUP".equals(c.type) && u.id.equals(c.ownerId)) owned++;
            ObjectNode n = Views.obj();
            n.put("quota", Math.max(0, 5 - owned));
            return n;
        });

        b.route("chat/group/all/user", req -> {
            User u = req.requireUser();
            Chat c = member(store, req, u);
            ArrayNode list = Views.arr();
            // InactiveMembersResp (transfer, inactive members): the other members with their inactivity and reports
            ArrayNode members = Views.arr();
            for (String m : c.members) {
                list.add(Views.inGroup(Views.scopedUser(store.user(m), true), c));
                if (m.equals(u.id)) continue;
                long joined = c.joined.getOrDefault(m, c.created), lastSpoke = joined;
                for (Message msg : c.messages) if (m.equals(msg.senderId)) lastSpoke = msg.time;
                ObjectNode e = members.addObject();
                e.set("user", Views.inGroup(Views.scopedUser(store.user(m), true), c));
                // whole days since they last spoke, as the member rows read them: 1 = active now, more = days silent
                e.put("inactiveDays", Math.max(1, (System.currentTimeMillis() - lastSpoke) / (24L * 3600 * 1000)));
                int reports = 0;
                for (com.fasterxml.jackson.databind.JsonNode r : store.reports) {
                    if (!"chat/message/report".equals(r.path("path").asText())) continue;
                    for (Message msg : c.messages) {
                        if (m.equals(msg.senderId) && msg.id.equals(r.path("params").path("mid").path(0).asText())) reports++;
                    }
                }
                e.put("reportCount", reports);
                e.put("isNewMember", System.currentTimeMillis() - joined < NEW_MEMBER_DAYS * 24L * 3600 * 1000);
            }
            ObjectNode n = Views.obj();
            n.set("users", list);
            n.set("members", members);
            return n;
        });
    }

    /** Pushes a new message to the chat's other members who take it (a knock while a nearby chat is unanswered). */
    private static void pushMessage(Store store, Chat chat, User u, Message m, boolean notify) {
        for (String member : chat.members) {
            if (member.equals(u.id)) continue;
            if (chat.blockedBy.contains(member)) continue;
            if (chat.secretId != null && store.user(member).chatBlockedSecrets.contains(chat.secretId)) continue;
            if ("GROUP_SINGLE".equals(chat.type) && store.user(member).chatBlockedGroups.contains(chat.groupId)) continue;
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("CID", chat.id);
            p.put("CHAT_TYPE", chat.type);
            p.put("MESSAGE", m.content != null ? m.content : PREVIEWS.getOrDefault(m.kind, "[图片]"));
            p.put("NOTIFY", notify);
            boolean knock = "NEARBY".equals(chat.type) && !chat.knockAccepted;
            store.push(store.user(member), knock ? "NEARBY_KNOCK" : "CONVERSATION_MESSAGE", p);
        }
    }

    /** The chat a message goes to: by chatId, or found/started about a secret, with a user or by phone (a letter). */
    private static Chat chatFor(Store store, Req req, User u) {
        String chatId = req.param("chatId");
        if (chatId != null && !chatId.isEmpty()) return member(store, req, u);
        Chat from = groupOf(store, req.param("scopedUserId"));
        if (from != null) {
            // a group member's scoped id: the two members' private chat from that group
            Chat c = findChat(store, req, u);
            if (c == null) {
                c = newChat(store, "GROUP_SINGLE", u.id, userOf(req.param("scopedUserId")));
                c.groupId = from.id;
            }
            return c;
        }
        String secretId = secretOf(req);
        if (secretId != null) {
            Secret s = store.secret(secretId);
            if (s.authorId.equals(u.id)) throw new ApiError(100, "不能和自己聊天");
            Chat c = store.secretChat(secretId, u.id);
            if (c == null) {
                c = newChat(store, "SECRET", u.id, s.authorId);
                c.secretId = secretId;
            }
            return c;
        }
        String applied = req.param("appliedChatId");
        if (applied != null) {
            Chat group = store.chat(applied);
            Chat c = findChat(store, req, u);
            if (c == null) {
                if (group.members.contains(u.id)) throw new ApiError(132, "你已在该群中");
                c = newChat(store, "GROUP_APPLICATION", u.id, group.ownerId);
                c.groupId = group.id;
                c.applicationStatus = "PROCESSING";
            }
            return c;
        }
        String nid = req.param("nid");
        if (nid != null && store.user(nid) != null && !nid.equals(u.id)) {
            Chat c = findChat(store, req, u);
            return c != null ? c : newChat(store, "NEARBY", u.id, nid);
        }
        String other = SecretEndpoints.first(req, "scopedUserId", "userId");
        if (other != null && store.user(other) != null && !other.equals(u.id)) {
            Chat c = store.userChat(u.id, other);
            return c != null ? c : newChat(store, "FRIEND", u.id, other);
        }
        // an anonymous letter to a phone number (SendAnonymousLetterActivity): its chat with the user of that phone
        User to = req.param("pno") == null ? null : store.userByPhone(req.param("pno"));
        if (to != null && !to.id.equals(u.id)) {
            Chat c = null;
            for (Chat l : store.chats.values()) {
                if ("ANONYMOUS_LETTER".equals(l.type) && u.id.equals(l.ownerId) && l.members.contains(to.id)) c = l;
            }
            if (c == null) c = newChat(store, "ANONYMOUS_LETTER", u.id, to.id);
            if (req.param("remark") != null) c.remarks.put(u.id, req.param("remark"));
            return c;
        }
        throw new ApiError(100, "聊天对象不存在");
    }

    /** The user in a scoped id (userId@groupChatId, userId@secretId), or the id as it is. */
    static String userOf(String scoped) {
        return scoped == null || scoped.indexOf('@') < 0 ? scoped : scoped.substring(0, scoped.indexOf('@'));
    }

    /** The group a member's scoped id names (userId@groupChatId, Views.inGroup), or null. */
    static Chat groupOf(Store store, String scoped) {
        Chat g = scoped == null || scoped.indexOf('@') < 0 ? null : store.chats.get(scoped.substring(scoped.indexOf('@') + 1));
        return g != null && "GROUP".equals(g.type) ? g : null;
    }

    /** The secret a chat request is about: secretId, or the secret in its author's scoped id (user@secret, Views.secret). */
    static String secretOf(Req req) {
        String scoped = req.param("scopedUserId");
        if (req.param("secretId") != null || scoped == null || scoped.indexOf('@') < 0) return req.param("secretId");
        return scoped.substring(scoped.indexOf('@') + 1);
    }

    /** The chat the request names (chatId, or the one already started about a secret, with a user, a nearby
     *  user or applying to a group), or null when none was started yet. */
    static Chat findChat(Store store, Req req, User u) {
        String chatId = SecretEndpoints.first(req, "chatId", "cid");
        if (chatId != null) return member(store, req, u);
        Chat group = groupOf(store, req.param("scopedUserId"));
        if (secretOf(req) != null && group == null) return store.secretChat(secretOf(req), u.id);
        String applied = req.param("appliedChatId");
        String nid = req.param("nid");
        for (Chat c : store.chats.values()) {
            if (!c.members.contains(u.id)) continue;
            if (group != null && "GROUP_SINGLE".equals(c.type) && group.id.equals(c.groupId)
                    && c.members.contains(userOf(req.param("scopedUserId")))) return c;
            if (applied != null && "GROUP_APPLICATION".equals(c.type) && applied.equals(c.groupId) && u.id.equals(c.ownerId)) return c;
            if (nid != null && "NEARBY".equals(c.type) && c.members.contains(nid)) return c;
        }
        String other = SecretEndpoints.first(req, "scopedUserId", "userId");
        return other == null ? null : store.userChat(u.id, other);
    }

    static Chat newChat(Store store, String type, String starter, String other) {
        Chat c = new Chat();
        c.id = store.nextId();
        c.type = type;
        c.ownerId = starter;
        c.members.add(starter);
        c.members.add(other);
        store.chats.put(c.id, c);
        return c;
    }

    static Chat member(Store store, Req req, User u) {
        Chat c = store.chat(SecretEndpoints.first(req, "chatId", "cid"));
        if (!c.members.contains(u.id)) throw new ApiError(131, "你不在该聊天中");
        return c;
    }

    /** The messages with ids strictly between the bounds (null = open). */
    private static List<Message> between(List<Message> messages, Long after, Long before) {
        List<Message> out = new ArrayList<>();
        for (Message m : messages) {
            long id = Long.parseLong(m.id);
            if ((after == null || id > after) && (before == null || id < before)) out.add(m);
        }
        return out;
    }

    private static void read(Store store, Chat c, User u) {
        long before = store.unread(c, u);
        store.markRead(c, u);
        if (before == 0) return;
        for (String member : c.members) {
            if (member.equals(u.id)) continue;
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("CID", c.id);
            p.put("CHAT_TYPE", c.type);
            store.push(store.user(member), "CONVERSATION_MESSAGE_READ", p);
        }
    }

    static Message sysMessage(Store store, Chat c, String text) {
        Message m = new Message();
        m.id = store.nextId();
        m.chatId = c.id;
        m.kind = "SYS";
        m.content = text;
        c.messages.add(m);
        return m;
    }

    private static Object like(Store store, Req req, boolean like) {
        User u = req.requireUser();
        Message m = store.message(SecretEndpoints.first(req, "mid", "messageId"));
        Chat c = store.chat(m.chatId);
        if (!c.members.contains(u.id)) throw new ApiError(131, "你不在该聊天中");
        boolean changed = like ? m.likes.add(u.id) : m.likes.remove(u.id);
        if (changed && m.senderId != null && !m.senderId.equals(u.id)) {
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("CID", c.id);
            p.put("MID", m.id);
            p.put("LIKE_COUNT", m.likes.size());
            store.push(store.user(m.senderId), "CHAT_MESSAGE_LIKE", p);
        }
        ObjectNode n = Views.obj();
        n.put("likedCount", m.likes.size());
        return n;
    }
}
