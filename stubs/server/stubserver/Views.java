/*
 * Part of the backend stand-in (see BackendStandIn): writes the stored state in the shapes of the app's
 * servermodels (Jackson, field names; "@c" is the MINIMAL_CLASS type id those classes declare).
 */
package stubserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

import stubserver.Store.Chat;
import stubserver.Store.Circle;
import stubserver.Store.Comment;
import stubserver.Store.Message;
import stubserver.Store.Secret;
import stubserver.Store.User;

final class Views {
    /** The app's dev host as it names the server's addresses (the proxy setting brings it here). */
    static final String APP_BASE = "http://dwww.service.example:80/app/";
    /** Where image ids are served. */
    static final String IMAGE_BASE = APP_BASE + "image/";
    /** What a post without pictures shows (the app's AppUtils.isDefaultBackground reads this address as the default). */
    static final String DEFAULT_BACKGROUND = APP_BASE + "resources/background/1.jpg";
    /** What a user without a picture shows (the server's default avatar, as the app's AvatarUtils.defaultAvatarUrl names it). */
    static final String DEFAULT_AVATAR = APP_BASE + "resources/avatar/0.png";

    private Views() {
    }

    static ObjectNode obj() {
        return BackendStandIn.JSON.createObjectNode();
    }

    static ArrayNode arr() {
        return BackendStandIn.JSON.createArrayNode();
    }

    static String imageUrl(String id) {
        return id == null ? null : IMAGE_BASE + id;
    }

    static ObjectNode image(String id) {
        ObjectNode n = obj();
        n.put("id", id);
        n.put("url", imageUrl(id));
        n.put("ext", "jpg");
        n.put("width", 480);
        n.put("height", 480);
        return n;
    }

    /** MobileScopedUser: the user as seen in one place; anonymous ones show no phone name. */
    static ObjectNode scopedUser(User u, boolean anonymous) {
        ObjectNode n = obj();
        if (u == null) return n;
        n.put("id", u.id);
        n.put("userId", u.id);
        n.put("name", anonymous ? "匿名用户" : u.name);
        n.put("avatar", anonymous ? u.anonymousAvatarUrl : u.avatarUrl == null ? DEFAULT_AVATAR : u.avatarUrl);
        n.put("anonymous", anonymous);
        n.put("organizationValidated", orgValidated(u));
        n.put("isNewMember", false);
        return n;
    }

    /** The user validated the organisation they are in (organization/validation), not only set it. */
    static boolean orgValidated(User u) {
        return u != null && u.organizationId != null && u.organizationId.equals(u.validatedOrganizationId);
    }

    static ObjectNode circle(Store store, Circle c, User viewer) {
        ObjectNode n = obj();
        boolean org = "ORGANIZATION".equals(c.kind);
        n.put("@c", org ? ".MobileOrganizationV2" : ".MobileCrowd");   // MobileCircle is abstract: the app reads a public circle as a crowd
        n.put("id", c.id);
        n.put("name", c.name);
        n.put("circleName", c.name);
        n.put("organizationValidationNeeded", false);
        n.put("joinCount", c.members.size());
        n.put("subscriptionCount", c.subscribers.size());
        boolean joined = viewer != null && (c.members.contains(viewer.id) || c.id.equals(viewer.organizationId));
        n.put("joined", joined);
        n.put("participationStatus", joined ? "JOINED" : (viewer != null && c.subscribers.contains(viewer.id) ? "SUBSCRIBED" : "CAN_JOIN"));
        n.put("friendWatch", 0);
        if (c.imageId != null) n.set("mobileImage", image(c.imageId));
        if (c.organizationType != null) {
            n.put("mobileOrganizationType", c.organizationType);
            if (org) n.put("type", c.organizationType);
        }
        if (org) n.put("status", "NORMAL");
        return n;
    }

    static ArrayNode circles(Store store, Iterable<String> ids, User viewer) {
        ArrayNode a = arr();
        for (String id : ids) {
            Circle c = store.circle(id);
            if (c != null) a.add(circle(store, c, viewer));
        }
        return a;
    }

    /** The school or company (kind "school" or "company") the user picked on that row: the extend's schoolId or companyId. */
    static Circle picked(Store store, User u, String kind) {
        Object id = u.extend.get(kind + "Id");
        return id == null ? null : store.circle(id.toString());
    }

    /** MobileUserProfile. */
    static ObjectNode profile(Store store, User u) {
        ObjectNode n = obj();
        n.put("userId", u.id);
        n.put("name", u.name);
        n.put("avatarUrl", u.avatarUrl);
        n.put("gender", u.gender);
        n.put("description", u.description);
        n.put("birthday", u.birthday);
        n.put("numFriends", u.follows.size());
        n.set("subscribedCircles", circles(store, u.subscribedCircles, u));
        n.set("joinedCircles", circles(store, u.joinedCircles, u));
        n.set("topCircles", circles(store, u.topCircles, u));
        n.put("isAppealingOrganization", false);
        n.set("namedUser", namedUser(u));   // the name and avatar the user speaks with when not anonymous
        Circle org = store.circle(u.organizationId);
        if (org != null) n.set("organizationV2", circle(store, org, u));
        for (String kind : new String[]{"school", "company"}) {   // the organisation of that kind, else the one picked on the row
            Circle c = org != null && kind.toUpperCase().equals(org.organizationType) ? org : picked(store, u, kind);
            if (c != null) n.set(kind, circle(store, c, u));
        }
        n.put("organizationValidated", orgValidated(u));
        long secrets = 0;
        for (Secret s : store.secrets.values()) if (!s.removed && s.authorId.equals(u.id)) secrets++;
        long fans = 0;
        for (User o : store.users.values()) if (o.follows.contains(u.id)) fans++;
        n.put("userSecretsCount", secrets);
        n.put("userFollowsCount", u.follows.size());
        n.put("userFansCount", fans);
        return n;
    }

    static ObjectNode privilege(User u) {
        ObjectNode n = obj();
        n.put("canCreateSecret", true);
        n.put("canComment", true);
        n.put("canCreateGroupChat", true);
        n.put("canSendChatMessage", true);
        n.put("levelDescription", "普通用户");
        return n;
    }

    static ObjectNode settings(User u) {
        ObjectNode n = obj();
        for (java.util.Map.Entry<String, Object> e : u.settings.entrySet()) {
            n.set(e.getKey(), BackendStandIn.JSON.valueToTree(e.getValue()));
        }
        n.put("genderSetted", u.gender != null);
        return n;
    }

    /** UserProfileResp. */
    static ObjectNode profileResp(Store store, User u) {
        ObjectNode n = obj();
        n.put("userId", u.id);
        n.set("profile", profile(store, u));
        n.set("privilege", privilege(u));
        n.put("organizationValidated", orgValidated(u));
        // UserProfileResp.secretUserExtend: a SecretUserExtend holding the MobileSecretUserExtend
        n.putObject("secretUserExtend").set("mobileSecretUserExtend", userExtend(store, u));
        return n;
    }

    /** LoginResp. */
    static ObjectNode login(Store store, User u) {
        ObjectNode n = obj();
        n.put("isNovice", u.novice);
        n.set("profile", profile(store, u));
        n.set("settings", settings(u));
        n.set("privilege", privilege(u));
        n.put("guideSettingOrganization", u.organizationId == null);
        n.put("guideContactUploadMode", 0);
        return n;
    }

    /** MobileSecret. */
    static ObjectNode secret(Store store, Secret s, User viewer) {
        ObjectNode n = obj();
        User author = store.user(s.authorId);
        boolean mine = viewer != null && viewer.id.equals(s.authorId);
        n.put("@c", ".MobileSecret");
        n.put("id", s.id);
        n.put("content", s.content);
        n.put("source", "");          // the label the card shows where it came from (none here); the app offers delete only with one
        ArrayNode images = list(s.imageIds, Views::image);
        n.put("imageUrl", s.imageIds.isEmpty() ? DEFAULT_BACKGROUND : imageUrl(s.imageIds.get(0)));   // no pictures: the default background
        if (!s.imageIds.isEmpty()) {
            n.set("image", image(s.imageIds.get(0)));
            n.set("thumbnail", image(s.imageIds.get(0)));
        }
        n.set("images", images);
        n.set("mobileThumbnails", images.deepCopy());
        n.put("likedCounts", s.likes.size());
        n.put("dislikedCounts", s.dislikes.size());
        n.put("commentCounts", store.commentsOf(s).size());
        n.put("shareCounts", s.shares);
        n.put("likedByCurUser", viewer != null && s.likes.contains(viewer.id));
        n.put("dislikedByCurUser", viewer != null && s.dislikes.contains(viewer.id));
        n.put("canComment", true);
        n.put("canTransfigure", false);
        n.put("isAuthor", mine);
        n.put("subscribed", viewer != null && viewer.subscribedSecrets.contains(s.id));
        n.put("mobileFollowButtonStatus", mine ? "HIDDEN" : (viewer != null && viewer.follows.contains(s.authorId) ? "DISABLE" : "ENABLE"));
        n.put("creationTime", s.created);
        n.put("allowConversation", !s.chatBlocked);
        n.put("strangerEnabled", s.strangerEnabled);
        n.put("isFromFriend", viewer != null && viewer.follows.contains(s.authorId));
        Circle circle = store.circle(s.circleId);
        if (circle != null) n.set("circle", circle(store, circle, viewer));
        if (circle != null) n.put("mobileFeedDisplayReason", "CIRCLE");   // why it is in the viewer's feed: its circle
        Circle org = author == null ? null : store.circle(author.organizationId);
        if (org != null) n.set("authorOrg", circle(store, org, viewer));
        ArrayNode labels = n.putArray("labels");
        for (String l : s.labels) labels.add(l);
        n.set("authorScopedUser", scopedUser(author, s.anonymous));
        ((ObjectNode) n.get("authorScopedUser")).put("id", s.authorId + "@" + s.id);   // scoped: a chat with it is about this secret
        n.put("canApplicationFriend", "ENABLE".equals(applyFriendStatus(store, viewer, author)));
        if (s.bibiId != null) {
            com.fasterxml.jackson.databind.JsonNode bibi = bibiSeed(store, s.bibiId);
            if (bibi != null) n.set("bibi", bibi(store, bibi, viewer));
        }
        if ("SECRET_SURVEY".equals(s.surveyKind)) {
            n.put("@c", ".MobileSecretSurvey");
            n.set("mobileSecretSurveyOptions", secretSurveyOptions(store, s, viewer, false));
            n.put("voteSum", voteSum(s));
            if (s.backgroundImageId != null) n.set("image", image(s.backgroundImageId));
        } else if ("SURVEY".equals(s.surveyKind)) {
            n.put("@c", ".MobileSurvey");
            ArrayNode options = n.putArray("options");
            for (Store.SurveyOption o : s.options) {
                ObjectNode on = options.addObject();
                on.put("id", o.id);
                if (o.imageId != null) on.set("image", image(o.imageId));
                on.put("voteCount", o.voters.size());
                on.put("votedByLoginUser", viewer != null && o.voters.contains(viewer.id));
            }
        }
        return n;
    }

    /** Each item written by the given view, in order. */
    static <T> ArrayNode list(List<T> items, java.util.function.Function<T, ObjectNode> view) {
        ArrayNode a = arr();
        for (T item : items) a.add(view.apply(item));
        return a;
    }

    static ArrayNode secrets(Store store, List<Secret> list, User viewer) {
        return list(list, s -> secret(store, s, viewer));
    }

    /** MobileComment. */
    static ObjectNode comment(Store store, Comment c, User viewer) {
        ObjectNode n = obj();
        Secret s = store.secrets.get(c.secretId);
        User author = store.user(c.authorId);
        n.put("id", c.id);
        n.put("content", c.content);
        n.set("scopedUser", scopedUser(author, c.anonymous));
        n.put("commentTime", c.created);
        n.put("floor", c.floor);
        n.put("likedCount", c.likes.size());
        n.put("likedByCurUser", viewer != null && c.likes.contains(viewer.id));
        n.put("dislikedCount", c.dislikes.size());
        n.put("dislikedByCurUser", viewer != null && c.dislikes.contains(viewer.id));
        n.put("isSecretAuthor", s != null && s.authorId.equals(c.authorId));
        n.put("canDelete", viewer != null && (viewer.id.equals(c.authorId) || (s != null && viewer.id.equals(s.authorId))));
        n.put("allowConversation", viewer != null && !viewer.id.equals(c.authorId));
        n.put("isHot", false);
        n.put("isBlocked", viewer != null && viewer.blockedComments.contains(c.id));
        if (c.repliedCommentId != null) {
            Comment replied = store.comments.get(c.repliedCommentId);
            if (replied != null) n.set("repliedScopedUser", scopedUser(store.user(replied.authorId), replied.anonymous));
        }
        n.put("replyCount", store.repliesTo(c).size());
        if (!c.imageIds.isEmpty()) {   // a comment without pictures has no image lists (a reply's are read at index 0)
            ArrayNode images = list(c.imageIds, Views::image);
            n.set("images", images);
            n.set("mobileThumbnails", images.deepCopy());
        }
        n.put("canApplicationFriend", "ENABLE".equals(applyFriendStatus(store, viewer, author)));
        return n;
    }

    /** Top-level comments as the lists show them: each with its first two replies. */
    static ArrayNode comments(Store store, List<Comment> list, User viewer) {
        return list(list, c -> thread(store, c, viewer, 2));
    }

    /** A top-level comment with its replies, at most max of them (all when max < 0). */
    static ObjectNode thread(Store store, Comment c, User viewer, int max) {
        ObjectNode n = comment(store, c, viewer);
        List<Comment> replies = store.repliesTo(c);
        n.set("replies", list(max < 0 ? replies : replies.subList(0, Math.min(max, replies.size())), r -> comment(store, r, viewer)));
        return n;
    }

    /** A MobileChatMessage subtype, as the viewer sees it. */
    static ObjectNode message(Store store, Message m, User viewer) {
        ObjectNode n = obj();
        n.put("id", m.id);
        n.put("time", m.time);
        if (m.retracted) {
            n.put("@c", ".MobileChatAuthorRetractedMessage");
            n.set("sender", inGroup(scopedUser(store.user(m.senderId), true), store.chats.get(m.chatId)));
            n.put("senderIsLoginUser", viewer != null && viewer.id.equals(m.senderId));
            n.put("info", "撤回了一条消息");
            return n;
        }
        if ("APPLICATION_STATUS".equals(m.kind)) {
            n.put("@c", ".MobileChatGroupApplicationStatusMessage");
            n.put("status", m.status);
            n.put("content", m.content);
            return n;
        }
        if ("BAN".equals(m.kind)) {
            n.put("@c", ".MobileGroupChatMemberBanMessage");
            n.set("member", inGroup(scopedUser(store.user(m.refUserId), true), store.chats.get(m.chatId)));
            n.put("status", m.status);
            n.put("banId", m.refId);
            n.put("memberIsLoginUser", viewer != null && viewer.id.equals(m.refUserId));
            Chat group = store.chats.get(m.chatId);
            n.put("canShowBanDetail", viewer != null && group != null && viewer.id.equals(group.ownerId));
            return n;
        }
        if (m.senderId == null) {
            n.put("@c", ".MobileChatSysMessage");
            n.put("content", m.content);
            if (m.sysType != null) n.put("mobileSysChatMessageType", m.sysType);
            return n;
        }
        Chat chat = store.chats.get(m.chatId);
        User sender = store.user(m.senderId);
        // a group message sent 实名 (NAMED_USER) shows its sender's named identity, still under the group's scoped id
        boolean anonymous = (chat == null || !"FRIEND".equals(chat.type)) && !"NAMED_USER".equals(m.senderRole);
        n.set("user", inGroup(scopedUser(sender, anonymous), chat));
        n.put("fromLoginUser", viewer != null && viewer.id.equals(m.senderId));
        n.put("localId", m.localId);
        n.put("likedCount", m.likes.size());
        n.put("likedByCurUser", viewer != null && m.likes.contains(viewer.id));
        n.put("vip", false);
        switch (m.kind) {
            case "IMAGE":
                n.put("@c", m.transientImage ? ".MobileChatTransientImageMessage" : ".MobileChatImageMessage");
                n.set("image", image(m.imageId));
                n.set("thumbnail", image(m.transientImage ? m.imageId + "t" : m.imageId));
                if (m.transientImage) n.put("read", viewer != null && m.readBy.contains(viewer.id));
                break;
            case "EMOTICON":
                n.put("@c", ".MobileChatEmoticonMessage");
                n.set("image", image(m.imageId));
                n.set("thumbnail", image(m.imageId));
                break;
            case "VOICE": {
                n.put("@c", ".MobileChatVoiceMessage");
                ObjectNode voice = n.putObject("voice");
                voice.put("id", m.imageId);
                voice.put("url", imageUrl(m.imageId));
                voice.put("duration", m.duration == null ? 0 : m.duration);
                break;
            }
            case "SECRET": {
                n.put("@c", ".MobileChatSecretMessage");
                Secret s = store.secrets.get(m.refId);
                n.put("secretId", m.refId);
                n.put("secretContent", s == null ? "" : s.content);
                if (s != null && !s.imageIds.isEmpty()) n.put("secretImageUrl", imageUrl(s.imageIds.get(0)));
                break;
            }
            case "GROUP_CHAT": {
                n.put("@c", ".MobileChatGroupChatMessage");
                Chat shared = store.chats.get(m.refId);
                n.put("groupChatId", m.refId);
                n.put("groupChatName", shared == null ? "" : shared.name);
                n.put("groupChatDescription", shared == null ? "" : shared.description);
                n.put("imageUrl", shared == null ? null : imageUrl(shared.iconId));
                break;
            }
            case "USER_INFO": {
                n.put("@c", ".MobileUserInfoChatMessage");
                User shared = store.user(m.refUserId);
                n.put("shareUserId", m.refUserId);
                n.put("name", shared == null ? "" : shared.name);
                n.put("avatar", shared == null ? null : shared.avatarUrl);
                n.put("organizationValidated", orgValidated(shared));
                break;
            }
            case "BIBI": {
                n.put("@c", ".MobileBibiChatMessage");
                com.fasterxml.jackson.databind.JsonNode bibi = bibiSeed(store, m.refId);
                n.put("bibiId", m.refId);
                n.put("title", bibi == null ? "" : bibi.path("title").asText());
                n.put("imageUrl", bibi == null ? null : bibi.path("image").path("url").asText(null));
                break;
            }
            case "SUMMONS":
                n.put("@c", ".MobileChatSummonsMessage");
                n.put("content", m.content);
                n.put("sysContent", summonsLine(store, m));
                break;
            default:
                n.put("@c", ".MobileChatTextMessage");
                n.put("content", m.content);
        }
        return n;
    }

    /** The line above a summons (its message and its answer alike): who summoned the group to which chat, the summoner
     *  named as the group shows them (the owner as 群主, as the app's call_member_promot_notify_content; a member anonymous). */
    static String summonsLine(Store store, Message m) {
        Chat c = store.chat(m.chatId);
        String sender = m.senderId.equals(c.ownerId) ? "群主" : scopedUser(store.user(m.senderId), true).path("name").asText("群成员");
        return sender + "召集大家到" + (c.name == null ? "群聊" : c.name);
    }

    static ArrayNode messages(Store store, List<Message> list, User viewer) {
        return list(list, m -> message(store, m, viewer));
    }

    /** The user as a group shows them (its members, its private chats' conversers): the scoped id names the group
     *  (userId@groupChatId), as a secret's author's names the secret; elsewhere the node as it is. */
    static ObjectNode inGroup(ObjectNode n, Chat c) {
        String group = c == null ? null : "GROUP".equals(c.type) ? c.id : "GROUP_SINGLE".equals(c.type) ? c.groupId : null;
        if (group != null && n.has("userId")) n.put("id", n.get("userId").asText() + "@" + group);
        return n;
    }

    /** A MobileChat subtype, as the viewer sees it. */
    static ObjectNode chat(Store store, Chat c, User viewer) {
        ObjectNode n = obj();
        n.put("chatId", c.id);
        if ("GROUP".equals(c.type)) {
            n.put("@c", ".MobileGroupChat");
            n.put("name", c.name);
            n.put("description", c.description);
            n.put("icon", imageUrl(c.iconId));
            n.put("needPassword", c.password != null && !c.password.isEmpty());
            n.put("isOwner", viewer != null && viewer.id.equals(c.ownerId));
            n.put("memberCount", c.members.size());
            n.put("capacity", 500);
            n.put("notifyNewMessage", viewer == null || !c.mutedBy.contains(viewer.id));
            n.put("status", viewer != null && c.members.contains(viewer.id) ? "JOINED" : "NOTJOINED");
            n.set("user", inGroup(scopedUser(viewer, true), c));
            n.put("creationTime", c.created);
            n.put("allBlocked", viewer != null && viewer.chatBlockedGroups.contains(c.id));
            n.put("validationNeeded", c.validationNeeded);
            n.put("validationQuestion", c.validationQuestion);
            n.put("limitedGender", c.limitedGender);
            if (store.circle(c.circleId) != null) n.set("circle", circle(store, store.circle(c.circleId), viewer));
            Store.Ban ban = viewer == null ? null : activeBan(c, viewer.id);
            if (ban != null) {
                n.put("groupChatBanType", "CHAT_MEMBER_BAN");
                n.put("groupBanCancelTime", ban.until);
                n.put("showBar", true);
                n.put("warningMessage", "你已被禁言");
            }
            return n;
        }
        if ("GROUP_APPLICATION".equals(c.type)) {
            Chat group = store.chats.get(c.groupId);
            boolean owner = viewer != null && group != null && viewer.id.equals(group.ownerId);
            String other = null;
            for (String m : c.members) if (viewer == null || !m.equals(viewer.id)) other = m;
            n.put("@c", ".MobileGroupApplicationChat");
            n.put("applicationStatus", c.applicationStatus);
            n.put("isGroupOwner", owner);
            n.set("converser", scopedUser(store.user(other), true));
            n.put("groupChatId", c.groupId);
            n.put("groupName", group == null ? null : group.name);
            n.put("groupValidationQuestion", group == null ? null : group.validationQuestion);
            return n;
        }
        String other = null;
        for (String m : c.members) if (viewer == null || !m.equals(viewer.id)) other = m;
        n.put("remark", viewer == null ? null : c.remarks.get(viewer.id));
        n.set("converser", inGroup(scopedUser(store.user(other), !"FRIEND".equals(c.type)), c));
        n.put("totalTimeInMs", 300 * 1000);
        n.put("blockedByConverser", other != null && c.blockedBy.contains(other));
        n.put("blockedByLoginUser", viewer != null && c.blockedBy.contains(viewer.id));
        n.put("mobileApplyFriendStatus", applyFriendStatus(store, viewer, store.user(other)));
        if ("SECRET".equals(c.type)) {
            n.put("@c", ".MobileSecretChat");
            Secret s = store.secrets.get(c.secretId);
            n.put("secretId", c.secretId);
            n.put("secretContent", s == null ? "" : s.content);
            if (s != null && !s.imageIds.isEmpty()) n.put("secretImageUrl", imageUrl(s.imageIds.get(0)));
            n.put("allBlocked", viewer != null && viewer.chatBlockedSecrets.contains(c.secretId));
            n.put("isSecretOwner", s != null && viewer != null && viewer.id.equals(s.authorId));
        } else if ("NEARBY".equals(c.type)) {
            n.put("@c", ".MobileNearbyChat");
            User o = store.user(other);
            if (o != null) n.set("nearbyConverser", nearbyUser(o, viewer));
            n.put("nearbyDiscoverable", viewer != null && Boolean.TRUE.equals(viewer.nearbyDiscoverable));
            n.put("startedByLoginUser", viewer != null && viewer.id.equals(c.ownerId));
            n.put("knockAccepted", c.knockAccepted);
        } else if ("ANONYMOUS_LETTER".equals(c.type)) {
            n.put("@c", ".MobileAnonymousLetterChat");
            n.put("startedByLoginUser", viewer != null && viewer.id.equals(c.ownerId));
        } else if ("GROUP_SINGLE".equals(c.type)) {   // two members' private chat from a group
            n.put("@c", ".MobileGroupSingleChat");
            n.set("groupChat", chat(store, store.chat(c.groupId), viewer));
            n.put("allBlocked", viewer != null && viewer.chatBlockedGroups.contains(c.groupId));
        } else {
            n.put("@c", ".MobileFriendChat");
        }
        return n;
    }

    /** MobileChatPreview: messages after minMsgId (all when null) as latestMessages. */
    static ObjectNode preview(Store store, Chat c, User viewer, String minMsgId) {
        ObjectNode n = obj();
        n.put("@c", ".MobileChatPreview");
        n.set("chat", chat(store, c, viewer));
        List<Message> visible = store.visibleMessages(c, viewer);
        ArrayNode latest = arr();
        for (Message m : visible) {
            if (minMsgId == null || Long.parseLong(m.id) > Long.parseLong(minMsgId)) latest.add(message(store, m, viewer));
        }
        if (!visible.isEmpty()) n.set("lastMessage", message(store, visible.get(visible.size() - 1), viewer));
        n.set("latestMessages", latest);
        n.put("allData", true);
        n.put("unreadMsgCount", store.unread(c, viewer));
        long orderTime = visible.isEmpty() ? c.created : visible.get(visible.size() - 1).time;
        // the app orders its list by orderTime alone (newest first): a pinned chat's is later than any unpinned one's
        n.put("orderTime", c.topTimes.containsKey(viewer.id) ? Long.MAX_VALUE / 2 + orderTime : orderTime);
        if (c.topTimes.containsKey(viewer.id)) {
            n.put("topLevel", 1);
            n.put("topTime", c.topTimes.get(viewer.id));
        }
        return n;
    }

    // ---- friends, personal information, nearby, bibis, surveys ----------------------------------

    /** The seeded catalogue entry with the given id from a list in seed.json, or null. */
    static com.fasterxml.jackson.databind.JsonNode seedEntry(Store store, String list, String id) {
        for (com.fasterxml.jackson.databind.JsonNode e : store.seed.path(list)) {
            if (e.path("id").asText().equals(id)) return e;
        }
        return null;
    }

    static com.fasterxml.jackson.databind.JsonNode bibiSeed(Store store, String id) {
        return id == null ? null : seedEntry(store, "bibis", id);
    }

    /** A SubLabel / BaseLabels entry of the seeded personality labels, found by id at either level. */
    static ObjectNode label(Store store, String id) {
        for (String list : new String[]{"portraitLabels", "interestLabels"}) {
            for (com.fasterxml.jackson.databind.JsonNode base : store.seed.path("personalityLabels").path(list)) {
                for (com.fasterxml.jackson.databind.JsonNode sub : base.path("subLabels")) {
                    if (sub.path("id").asText().equals(id)) {
                        ObjectNode n = ((ObjectNode) sub).deepCopy();
                        n.put("parentId", base.path("id").asText());
                        return n;
                    }
                }
            }
        }
        return null;
    }

    /** MobileSecretUserExtend: what the user set through change/personal/information. */
    static ObjectNode userExtend(Store store, User u) {
        ObjectNode n = obj();
        for (java.util.Map.Entry<String, Object> e : u.extend.entrySet()) {
            n.set(e.getKey(), BackendStandIn.JSON.valueToTree(e.getValue()));
        }
        n.put("userId", u.id);
        n.put("birthday", u.birthday);
        n.put("gender", u.gender);
        n.put("isNovice", String.valueOf(u.novice));
        n.put("creationTime", String.valueOf(u.created));
        Object profession = u.extend.get("profession");
        com.fasterxml.jackson.databind.JsonNode p = profession == null ? null : seedEntry(store, "professions", profession.toString());
        n.remove("profession");
        if (p != null) {
            n.set("profession", p.deepCopy());
            n.put("professionName", p.path("name").asText());
        }
        for (String kind : new String[]{"school", "company"}) {
            Circle c = picked(store, u, kind);
            if (c != null) n.put(kind + "Organization", c.name);
            boolean validated = c != null && c.id.equals(u.organizationId) && orgValidated(u);
            n.put(kind + "Validation", validated);
            n.put(kind + "Auth", validated);
        }
        ArrayNode portrait = n.putArray("portraitLabel");
        for (String id : u.portraitLabelIds) if (label(store, id) != null) portrait.add(label(store, id));
        ArrayNode interest = n.putArray("interestLabel");
        for (String id : u.interestLabelIds) if (label(store, id) != null) interest.add(label(store, id));
        n.set("imageList", list(u.sceneryImageIds, Views::image));
        ArrayNode backgrounds = n.putArray("backgroundImages");
        if (u.backgroundImageId != null) backgrounds.add(image(u.backgroundImageId));
        long secrets = 0;
        for (Secret s : store.secrets.values()) if (!s.removed && s.authorId.equals(u.id)) secrets++;
        n.put("secretCount", String.valueOf(secrets));
        n.put("creditScore", 100);
        return n;
    }

    /** The birthday, stored as "<epoch seconds>:0" (change_sex); NumberFormatException when it is not. */
    static java.util.Calendar born(User u) {
        java.util.Calendar born = java.util.Calendar.getInstance();
        born.setTimeInMillis(Long.parseLong(u.birthday.substring(0, u.birthday.length() - 2)) * 1000);
        return born;
    }

    /** Years since the birthday, stored as "<epoch seconds>:0" (as the app's profile screens read it); else 0. */
    static int age(User u) {
        if (u.birthday == null) return 0;
        try {
            java.util.Calendar born = born(u);
            return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - born.get(java.util.Calendar.YEAR);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static ObjectNode namedUser(User u) {
        ObjectNode n = obj();
        n.put("name", u.name);
        n.put("avatar", u.avatarUrl);
        return n;
    }

    /** ENABLE where the viewer may apply to befriend the other user, DISABLE while an application waits. */
    static String applyFriendStatus(Store store, User viewer, User other) {
        if (viewer == null || other == null || viewer.id.equals(other.id) || viewer.friends.contains(other.id)) return "HIDDEN";
        if (!Boolean.TRUE.equals(other.settings.get("friendApplicationEnabled"))) return "HIDDEN";
        for (Store.FriendApplication a : store.applications) {
            if (a.fromId.equals(viewer.id) && a.toId.equals(other.id) && "WAITING".equals(a.status)) return "DISABLE";
        }
        return "ENABLE";
    }

    /** CardInformation: the card of a user as the viewer may see it (named only to friends and to oneself). */
    static ObjectNode cardInformation(Store store, User u, User viewer) {
        ObjectNode n = obj();
        boolean named = viewer != null && (viewer.id.equals(u.id) || viewer.friends.contains(u.id));
        n.put("userId", u.id);
        n.put("birthday", u.birthday);
        n.put("gender", u.gender);
        n.put("age", age(u));
        if (named) n.set("mobileNamedUser", namedUser(u));
        Circle org = store.circle(u.organizationId);
        if (org != null) {
            ObjectNode o = n.putObject("organization");
            o.put("id", Long.parseLong(org.id));
            o.put("name", org.name);
            o.put("status", "NORMAL");
            o.put("organizationType", org.organizationType);
            o.put("circleJoinedCount", org.members.size());
            o.put("circleSubscribedCount", org.subscribers.size());
            n.put("circleName", org.name);
        }
        n.put("validation", orgValidated(u));
        n.put("organizationValidated", orgValidated(u));
        n.put("isChatFriend", viewer != null && viewer.friends.contains(u.id));
        Chat chat = viewer == null ? null : store.userChat(viewer.id, u.id);
        n.put("remark", chat == null ? null : chat.remarks.get(viewer.id));
        n.set("mobileSecretUserExtend", userExtend(store, u));
        n.put("mobileApplyFriendStatus", applyFriendStatus(store, viewer, u));
        return n;
    }

    /** ChatFriend: a friend in the viewer's friend list. */
    static ObjectNode chatFriend(Store store, User f, User viewer) {
        ObjectNode n = obj();
        Chat chat = store.userChat(viewer.id, f.id);
        n.put("friendUserId", f.id);
        n.put("chatId", chat == null ? null : chat.id);
        n.put("name", f.name);
        n.put("avatarUrl", f.avatarUrl);
        n.put("remark", chat == null ? null : chat.remarks.get(viewer.id));
        n.put("age", age(f));
        n.put("gender", f.gender);
        Object intro = f.extend.get("introduction");
        n.put("introduction", intro == null ? null : intro.toString());
        Object city = f.extend.get("city");
        n.put("location", city == null ? null : city.toString());
        Circle org = store.circle(f.organizationId);
        n.put("organizationName", org == null ? null : org.name);
        n.put("organizationValidated", orgValidated(f));
        n.put("anonymous", false);
        return n;
    }

    /** Distance between two users with known positions, as the app shows it ("1.2km", "350m"); else null. */
    static String distance(User a, User b) {
        if (a == null || b == null || a.lat == null || a.lon == null || b.lat == null || b.lon == null) return null;
        double r = 6371000, p1 = Math.toRadians(a.lat), p2 = Math.toRadians(b.lat);
        double dp = p2 - p1, dl = Math.toRadians(b.lon - a.lon);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        double m = 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
        return m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000);
    }

    /** MobileNearbyUser: the user as the nearby screens show them to the viewer. */
    static ObjectNode nearbyUser(User u, User viewer) {
        ObjectNode n = obj();
        n.put("id", u.id);
        n.put("gender", u.gender);
        n.put("description", u.nearbyDescription);
        n.put("lastActiveTime", u.lastActive);
        n.put("distance", distance(viewer, u));
        n.put("knockNeeded", u.knockQuestion != null && !u.knockQuestion.isEmpty());
        n.put("knockQuestion", u.knockQuestion);
        return n;
    }

    /** The active (not lifted, not expired) ban of a member in a group, or null. */
    static Store.Ban activeBan(Chat c, String userId) {
        for (Store.Ban b : c.bans) {
            if (b.userId.equals(userId) && b.status.startsWith("BANED") && b.until > System.currentTimeMillis()) return b;
        }
        return null;
    }

    static long voteSum(Secret s) {
        long sum = 0;
        for (Store.SurveyOption o : s.options) sum += o.voters.size();
        return sum;
    }

    static String rate(long part, long sum) {
        return sum == 0 ? "0" : String.valueOf(Math.round(100.0 * part / sum) / 100.0);
    }

    /** MobileSecretSurveyOption list; with analysis, each option's voters by gender, star sign and decade. */
    static ArrayNode secretSurveyOptions(Store store, Secret s, User viewer, boolean analysis) {
        ArrayNode a = arr();
        long sum = voteSum(s);
        for (Store.SurveyOption o : s.options) {
            ObjectNode n = a.addObject();
            n.put("id", o.id);
            n.put("text", o.text);
            if (o.imageId != null) {
                n.set("image", image(o.imageId));
                n.set("thumbnail", image(o.imageId));
            }
            n.put("voteRate", rate(o.voters.size(), sum));
            n.put("votedByLoginUser", viewer != null && o.voters.contains(viewer.id));
            if (analysis) n.set("mobileSecretSurveyAnalysis", surveyAnalysis(store, o));
        }
        return a;
    }

    private static final String[] STARS = {"cap", "aqu", "pis", "ari", "tau", "gem", "can", "leo", "vir", "lib", "sco", "sag"};
    private static final int[] STAR_START_DAY = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    static ObjectNode surveyAnalysis(Store store, Store.SurveyOption o) {
        long male = 0, female = 0, total = o.voters.size();
        java.util.Map<String, Long> stars = new java.util.LinkedHashMap<>();
        java.util.Map<String, Long> ages = new java.util.LinkedHashMap<>();
        for (String id : o.voters) {
            User u = store.user(id);
            if (u == null) continue;
            if ("MALE".equals(u.gender)) male++;
            if ("FEMALE".equals(u.gender)) female++;
            String decade = "otherYears";
            try {
                java.util.Calendar born = born(u);
                int month = born.get(java.util.Calendar.MONTH), day = born.get(java.util.Calendar.DAY_OF_MONTH);
                String star = STARS[day >= STAR_START_DAY[month] ? (month + 1) % 12 : month];
                stars.merge(star, 1L, Long::sum);
                int year = born.get(java.util.Calendar.YEAR);
                decade = year >= 2000 ? "zerozeroYears" : year >= 1990 ? "ninetyYears" : year >= 1980 ? "eightyYears"
                        : year >= 1970 ? "seventyYears" : "otherYears";
            } catch (RuntimeException ignored) {
                // no birthday given
            }
            ages.merge(decade, 1L, Long::sum);
        }
        ObjectNode n = obj();
        ObjectNode sex = n.putObject("mobileSurveySex");
        sex.put("male", rate(male, total));
        sex.put("female", rate(female, total));
        ObjectNode star = n.putObject("mobileSurveyStar");
        for (String st : STARS) star.put(st, rate(stars.getOrDefault(st, 0L), total));
        ObjectNode age = n.putObject("mobileSurveyAge");
        for (String d : new String[]{"zerozeroYears", "ninetyYears", "eightyYears", "seventyYears", "otherYears"}) {
            age.put(d, rate(ages.getOrDefault(d, 0L), total));
        }
        return n;
    }

    /** Bibi: a seeded bibi with its options' vote rates from the votes the users cast. */
    static ObjectNode bibi(Store store, com.fasterxml.jackson.databind.JsonNode seed, User viewer) {
        ObjectNode n = ((ObjectNode) seed).deepCopy();
        java.util.Map<String, String> votes = store.bibiVotes.getOrDefault(seed.path("id").asText(), new java.util.LinkedHashMap<>());
        java.util.Set<String> participants = new java.util.HashSet<>(votes.keySet());   // the people who voted or posted, each once
        for (Secret s : store.secrets.values()) if (!s.removed && seed.path("id").asText().equals(s.bibiId)) participants.add(s.authorId);
        n.put("participate", participants.size());
        ArrayNode options = n.putArray("options");
        for (com.fasterxml.jackson.databind.JsonNode o : seed.path("options")) {
            ObjectNode on = ((ObjectNode) o).deepCopy();
            long count = 0;
            for (String v : votes.values()) if (v.equals(o.path("id").asText())) count++;
            on.put("voteRate", votes.isEmpty() ? 0f : (float) count / votes.size());
            on.put("votedByLoginUser", viewer != null && o.path("id").asText().equals(votes.get(viewer.id)));
            options.add(on);
        }
        return n;
    }
}
