/*
 * Part of the backend stand-in (see BackendStandIn): its in-memory state. Users (phone, password, cookie token,
 * profile, settings), verification codes, secrets, comments, circles, follows, chats and messages, notifications.
 * Everything here is made by what the app sends; only the circle/organisation catalogue, the app config and the
 * catalogues no app screen creates (bibis, guidances, regions, professions, personality labels, feedback types) and the
 * groups limited to one gender (the app makes none) come from seed.json beside
 * this file. Also friends and friend applications, group bans, survey options.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class Store {

    public static class User {
        public String id;
        public String phone;
        public String password;
        public String token;
        public String name;
        public String avatarUrl;
        public String anonymousAvatarUrl;   // the avatar shown where the user is anonymous: a placeholder picture of their own
        public String gender;          // MALE / FEMALE / null
        public String description;
        public String birthday;
        public String backgroundImageId;
        public String organizationId;  // a seeded circle of kind organization
        public boolean novice = true;
        public long created = System.currentTimeMillis();
        public final Set<String> devices = new LinkedHashSet<>();
        public final Set<String> follows = new LinkedHashSet<>();      // user ids
        public final Set<String> joinedCircles = new LinkedHashSet<>();
        public final Set<String> subscribedCircles = new LinkedHashSet<>();
        public final List<String> topCircles = new ArrayList<>();
        public final Set<String> blockedSecrets = new LinkedHashSet<>();
        public final Set<String> blockedComments = new LinkedHashSet<>();
        public final Set<String> subscribedSecrets = new LinkedHashSet<>();
        public final Set<String> readReports = new LinkedHashSet<>();      // daily report ids (dailyReport/markRead)
        public final Set<String> deletedReports = new LinkedHashSet<>();   // daily report ids (dailyReport/delete)
        public final Map<String, Object> settings = new LinkedHashMap<>();
        public String mqttClientId;
        public boolean inBackground;
        // personal information (change/personal/information): country, province, city, income, ...
        public final Map<String, Object> extend = new LinkedHashMap<>();
        public String contactsUploadType, contacts;   // contacts/upload, as sent
        public final List<String> sceneryImageIds = new ArrayList<>();
        public final Set<String> portraitLabelIds = new LinkedHashSet<>();
        public final Set<String> interestLabelIds = new LinkedHashSet<>();
        public final Set<String> friends = new LinkedHashSet<>();         // user ids
        public final Set<String> mutedSecrets = new LinkedHashSet<>();    // notification/without
        public final Set<String> chatBlockedSecrets = new LinkedHashSet<>(); // secrets whose chats the author blocked (allBlocked)
        public final Set<String> chatBlockedGroups = new LinkedHashSet<>();  // groups whose private chats the user blocked (allBlocked)
        public final List<String> emoticonIds = new ArrayList<>();        // liked emoticons (image ids)
        public final List<String> organizationHistory = new ArrayList<>();
        public boolean applyTipSeen;
        public boolean agreeTipSeen;
        public Boolean nearbyDiscoverable;
        public String nearbyDescription;
        public String knockQuestion;       // nearby: what a knocker must answer (female users)
        public Double lon;
        public Double lat;
        public long lastActive = System.currentTimeMillis();
        public boolean genderAppealed;
        public final Map<String, Set<String>> premiumServed = new LinkedHashMap<>();   // premium/secret: ids served, by type
        public String validatedOrganizationId;   // the organisation the user validated (organization/validation)
    }

    /** A friend application from one user to another (application/friend). */
    public static class FriendApplication {
        public String fromId;
        public String toId;
        public String status = "WAITING";  // ApplicationStatus: WAITING, AGREE, IGNORE
        public long time = System.currentTimeMillis();
    }

    /** A member banned from speaking in a group chat (chat/group/ban, or by reports). */
    public static class Ban {
        public String id;
        public String chatId;
        public String userId;
        public String status;            // MobileGroupMemberBanStatus
        public String messageId;
        public long time = System.currentTimeMillis();
        public long until;
        public boolean seen;
    }

    /** An option of a survey or a secret survey: a text and/or an image, and who voted for it. */
    public static class SurveyOption {
        public String id;
        public String text;
        public String imageId;
        public final Set<String> voters = new LinkedHashSet<>();
    }

    public static class Secret {
        public String id;
        public String authorId;
        public String content;
        public String type;            // FeedType the app posted to
        public String circleId;
        public boolean anonymous = true;
        public boolean strangerEnabled = true;
        public boolean chatBlocked;    // the author closed chats through this secret (POST chat with sid)
        public final List<String> imageIds = new ArrayList<>();
        public final List<String> labels = new ArrayList<>();
        public long created = System.currentTimeMillis();
        public final Set<String> likes = new LinkedHashSet<>();
        public final Set<String> dislikes = new LinkedHashSet<>();
        public final List<String> commentIds = new ArrayList<>();
        public int shares;
        public boolean removed;
        public String bibiId;          // posted to a bibi
        public String surveyKind;      // null, SURVEY (survey) or SECRET_SURVEY (secret/survey/create)
        public String backgroundImageId;
        public final List<SurveyOption> options = new ArrayList<>();
        public final Set<String> surveyUnsubscribed = new LinkedHashSet<>();
    }

    public static class Comment {
        public String id;
        public String secretId;
        public String authorId;
        public String content;
        public String repliedCommentId;
        public boolean anonymous = true;
        public final List<String> imageIds = new ArrayList<>();
        public long created = System.currentTimeMillis();
        public int floor;
        public final Set<String> likes = new LinkedHashSet<>();
        public final Set<String> dislikes = new LinkedHashSet<>();
        public boolean removed;
    }

    /** A circle from the seed: an organisation (school/company), a crowd or a topic circle. */
    public static class Circle {
        public String id;
        public String name;
        public String kind;            // ORGANIZATION / CIRCLE
        public String organizationType; // SCHOOL / COMPANY / ...
        public String category;
        public String imageId;         // its picture (seeded circles: a placeholder of their own)
        public final Set<String> members = new LinkedHashSet<>();
        public final Set<String> subscribers = new LinkedHashSet<>();
    }

    public static class Chat {
        public String id;
        public String type;            // ChatType name: SECRET, GROUP, ...
        public String secretId;        // SECRET chats
        public String ownerId;         // GROUP chats: owner; SECRET chats: the one who started it
        public String name;
        public String description;
        public String iconId;
        public String password;
        public final List<String> members = new ArrayList<>();
        public final List<Message> messages = new ArrayList<>();
        public final Map<String, String> readUpTo = new LinkedHashMap<>();  // user id -> message id
        public final Map<String, String> remarks = new LinkedHashMap<>();
        public final Map<String, Long> topTimes = new LinkedHashMap<>();    // user id -> when they pinned it
        public final Map<String, Long> joined = new LinkedHashMap<>();      // GROUP: member id -> when they joined
        public final Set<String> mutedBy = new LinkedHashSet<>();           // users who turned new-message notices off
        public final Set<String> blockedBy = new LinkedHashSet<>();
        public final Set<String> hiddenFor = new LinkedHashSet<>();
        public long created = System.currentTimeMillis();
        public boolean validationNeeded;   // GROUP: joining needs the owner's approval
        public String validationQuestion;
        public String groupId;             // GROUP_APPLICATION: the group applied to; GROUP_SINGLE: the group it started from
        public String circleId;            // GROUP: the circle it was created in
        public String limitedGender;       // GROUP: MALE / FEMALE, the only gender that may join (seed.json); null: any
        public String applicationStatus;   // GROUP_APPLICATION: PROCESSING, APPROVED, REJECTED
        public boolean knockAccepted;      // NEARBY
        public final List<Ban> bans = new ArrayList<>();
    }

    public static class Message {
        public String id;
        public String chatId;
        public String senderId;        // null for system messages
        public String kind;            // TEXT, IMAGE, VOICE, SECRET, SUMMONS, SYS, RETRACTED, ...
        public String content;
        public String imageId;
        public boolean transientImage;
        public Long duration;
        public String changedType;     // VOICE: the voice effect it was recorded with
        public String refId;           // shared secret / group / user / emoticon id
        public String localId;
        public String senderRole;      // a group message: GROUP_OWNER, ANONYMOUS_USER or NAMED_USER, as the app sent it
        public long time = System.currentTimeMillis();
        public final Set<String> likes = new LinkedHashSet<>();
        public final Set<String> deletedFor = new LinkedHashSet<>();
        public boolean retracted;
        public String sysType;         // SYS: MobileSysChatMessageType, e.g. FRIEND_DELETED_TO_SENDER
        public String status;          // APPLICATION_STATUS: PROCESSING/APPROVED/REJECTED; BAN: MobileGroupMemberBanStatus
        public String refUserId;       // BAN: the member
        public final Set<String> readBy = new LinkedHashSet<>();     // transient images seen
        public final Set<String> acceptedBy = new LinkedHashSet<>(); // summons answered
    }

    public static class Notification {
        public String id;
        public String userId;
        public String type;            // PushType name
        public String secretId;
        public String commentId;
        public String fromUserId;
        public String content;
        public long time = System.currentTimeMillis();
        public boolean read;
        public boolean hidden;
    }

    /** A system notice from the service to one user (SysNotificationActivity). */
    public static class SysNotification {
        public String id;
        public String userId;
        public String title;
        public String content;
        public String url;
        public long time = System.currentTimeMillis();
        public boolean read;
        public boolean hidden;
    }

    /** Delivers a push payload to a user (the broker's publisher, see PushBroker). */
    public interface Pusher {
        void push(User to, Map<String, Object> payload);
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private final AtomicLong seq = new AtomicLong(1000000);

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> codes = new LinkedHashMap<>();   // phone -> code
    public final Map<String, String> mails = new LinkedHashMap<>();   // e-mail address -> last code mailed
    public final Map<String, Secret> secrets = new LinkedHashMap<>();
    public final Map<String, Comment> comments = new LinkedHashMap<>();
    public final Map<String, Circle> circles = new LinkedHashMap<>();
    public final Map<String, Chat> chats = new LinkedHashMap<>();
    public final Map<String, byte[]> images = new LinkedHashMap<>();
    public final List<Notification> notifications = new ArrayList<>();
    public final List<SysNotification> sysNotifications = new ArrayList<>();
    public final Map<String, List<ObjectNode>> guidances = new LinkedHashMap<>();   // topics the service puts up in a circle, by circle id (seed.json)
    public final List<JsonNode> reports = new ArrayList<>();
    public final List<JsonNode> events = new ArrayList<>();            // analytics events (statistic/event/collect)
    public final List<FriendApplication> applications = new ArrayList<>();
    public final Map<String, Map<String, String>> bibiVotes = new LinkedHashMap<>();  // bibi id -> user id -> option id
    public JsonNode config = BackendStandIn.JSON.createObjectNode();
    public JsonNode seed = BackendStandIn.JSON.createObjectNode();
    public Pusher pusher = new Pusher() {
        @Override
        public void push(User to, Map<String, Object> payload) {
            System.out.println("[stand-in] push (no broker) to " + to.id + ": " + payload);
        }
    };

    public Store() {
        // on the class path when stubs/server is also a resource root, else read from the source tree
        java.io.File file = new java.io.File("stubs/server/stubserver/seed.json");
        InputStream resource = Store.class.getResourceAsStream("seed.json");
        try (InputStream in = resource != null ? resource : file.exists() ? new java.io.FileInputStream(file) : null) {
            if (in != null) seed = BackendStandIn.JSON.readTree(in);
        } catch (Exception e) {
            throw new IllegalStateException("seed.json unreadable", e);
        }
        if (seed.has("config")) config = seed.get("config");
        for (JsonNode c : seed.path("circles")) {
            Circle circle = new Circle();
            circle.id = c.path("id").asText();
            circle.name = c.path("name").asText();
            circle.kind = c.path("kind").asText("CIRCLE");
            circle.organizationType = c.path("organizationType").asText(null);
            circle.category = c.path("category").asText(null);
            circle.imageId = circle.id;
            images.put(circle.imageId, placeholder(circle.imageId, 480));
            circles.put(circle.id, circle);
        }
        for (JsonNode g : seed.path("groups")) {
            Chat c = new Chat();
            c.id = g.path("id").asText();
            c.type = "GROUP";
            c.name = g.path("name").asText();
            c.description = g.path("description").asText(null);
            c.circleId = g.path("circleId").asText(null);
            c.limitedGender = g.path("limitedGender").asText(null);
            chats.put(c.id, c);
        }
        for (JsonNode g : seed.path("guidances")) {
            guidances.computeIfAbsent(g.path("circleId").asText(), k -> new ArrayList<>()).add((ObjectNode) g.deepCopy());
        }
        // every image address the seed names is served: a placeholder picture of its own colour
        java.util.regex.Matcher named = java.util.regex.Pattern.compile(java.util.regex.Pattern.quote(Views.IMAGE_BASE) + "([^\"/?]+)").matcher(seed.toString());
        while (named.find()) images.putIfAbsent(named.group(1), placeholder(named.group(1), 480));
    }

    /** A plain placeholder picture (PNG, size by size) of one solid colour; its hue follows the id, so ids tell apart. */
    static byte[] placeholder(String id, int size) {
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(size, size, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = picture.createGraphics();
        g.setColor(java.awt.Color.getHSBColor((float) (id.hashCode() * 0.618034 % 1), 0.55f, 0.9f));
        g.fillRect(0, 0, size, size);
        g.dispose();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(picture, "png", png);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    public String nextId() {
        return String.valueOf(seq.incrementAndGet());
    }

    // ---- phones, codes, users -------------------------------------------------------------------

    /** Digits only; a leading +86 / 86 country code before an 11-digit number is dropped. */
    public static String normPhone(String pno) {
        if (pno == null) return null;
        String d = pno.replaceAll("[^0-9]", "");
        if (d.length() == 13 && d.startsWith("86")) d = d.substring(2);
        return d;
    }

    /** Issues a fresh random code for the phone and prints it like an SMS the user receives. */
    public String issueCode(String pno) {
        String phone = normPhone(pno);
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[stand-in] SMS to " + phone + ": verification code " + code);
        return code;
    }

    /** The last code issued for a phone (how tests read what the user received). */
    public synchronized String codeFor(String pno) {
        return codes.get(normPhone(pno));
    }

    /** The last code mailed to an address (how tests read the mail the user received). */
    public synchronized String mailedCodeFor(String email) {
        return mails.get(email);
    }

    public boolean checkCode(String pno, String code) {
        String expected = codes.get(normPhone(pno));
        return expected != null && expected.equals(code);
    }

    public void useCode(String pno) {
        codes.remove(normPhone(pno));
    }

    public User userByPhone(String pno) {
        String phone = normPhone(pno);
        for (User u : users.values()) {
            if (u.phone.equals(phone)) return u;
        }
        return null;
    }

    public User user(String id) {
        return id == null ? null : users.get(id);
    }

    public User createUser(String pno, String password) {
        User u = new User();
        u.id = nextId();
        u.phone = normPhone(pno);
        u.password = password;
        u.name = "用户" + u.id.substring(u.id.length() - 4);
        u.settings.putAll(defaultSettings());
        String avatar = nextId();
        images.put(avatar, placeholder(avatar, 96));
        u.anonymousAvatarUrl = Views.imageUrl(avatar);
        users.put(u.id, u);
        return u;
    }

    public void removeUser(User u) {
        users.remove(u.id);
    }

    private static Map<String, Object> defaultSettings() {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("friendApplicationEnabled", true);
        s.put("genderSetted", false);
        s.put("notifyGroupChatApplication", true);
        s.put("nearbyEnabled", false);
        s.put("transientImageReadEnabled", true);
        s.put("commentPushEnabled", true);
        s.put("circleSecretPushEnabled", true);
        s.put("pushEnabled", true);
        s.put("detailTitlePushEnabled", true);
        s.put("chatPushSoundEnabled", true);
        s.put("crowdSecretPushEnabled", true);
        s.put("chatPushVibrationEnabled", true);
        s.put("organizationSecretPushEnabled", true);
        return s;
    }

    /** Signs the user in: a new cookie token. */
    public String newToken(User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        return u.token;
    }

    /** The user of a Cookie header holding {@code id=<token>} (as the app stores the Set-Cookie). */
    public User userByCookie(String cookie) {
        if (cookie == null) return null;
        for (String part : cookie.split("[;,]")) {
            String p = part.trim();
            if (p.startsWith("id=")) {
                String token = p.substring(3);
                for (User u : users.values()) {
                    if (token.equals(u.token)) return u;
                }
            }
        }
        return null;
    }

    // ---- secrets, comments ----------------------------------------------------------------------

    public Secret secret(String id) {
        Secret s = id == null ? null : secrets.get(id);
        if (s == null || s.removed) throw new BackendStandIn.ApiError(118, "该内容已删除");
        return s;
    }

    public Comment comment(String id) {
        Comment c = id == null ? null : comments.get(id);
        if (c == null || c.removed) throw new BackendStandIn.ApiError(119, "该评论已删除");
        return c;
    }

    public List<Comment> commentsOf(Secret s) {
        List<Comment> list = new ArrayList<>();
        for (String id : s.commentIds) {
            Comment c = comments.get(id);
            if (c != null && !c.removed) list.add(c);
        }
        return list;
    }

    /** The comment a reply hangs under: a reply to a reply shows under the same top-level comment. */
    public Comment rootOf(Comment c) {
        while (c.repliedCommentId != null && comments.containsKey(c.repliedCommentId)) c = comments.get(c.repliedCommentId);
        return c;
    }

    /** The secret's top-level comments (replies left out), skipping removed ones. */
    public List<Comment> rootCommentsOf(Secret s) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : commentsOf(s)) {
            if (c.repliedCommentId == null) list.add(c);
        }
        return list;
    }

    /** The replies under a top-level comment, oldest first, skipping removed ones. */
    public List<Comment> repliesTo(Comment root) {
        List<Comment> list = new ArrayList<>();
        Secret s = secrets.get(root.secretId);
        for (Comment c : s == null ? new ArrayList<Comment>() : commentsOf(s)) {
            if (c != root && c.repliedCommentId != null && rootOf(c) == root) list.add(c);
        }
        return list;
    }

    /** Secrets newest first, skipping removed ones. */
    public List<Secret> secretsNewestFirst() {
        List<Secret> list = new ArrayList<>();
        for (Secret s : secrets.values()) {
            if (!s.removed) list.add(0, s);
        }
        return list;
    }

    public Circle circle(String id) {
        return id == null ? null : circles.get(id);
    }

    // ---- chats ----------------------------------------------------------------------------------

    public Chat chat(String id) {
        Chat c = id == null ? null : chats.get(id);
        if (c == null) throw new BackendStandIn.ApiError(130, "聊天不存在");
        return c;
    }

    public Chat secretChat(String secretId, String starterId) {
        for (Chat c : chats.values()) {
            if ("SECRET".equals(c.type) && secretId.equals(c.secretId) && starterId.equals(c.ownerId)) return c;
        }
        return null;
    }

    public Chat userChat(String a, String b) {
        for (Chat c : chats.values()) {
            if ("FRIEND".equals(c.type) && c.members.contains(a) && c.members.contains(b)) return c;
        }
        return null;
    }

    public Message message(String id) {
        for (Chat c : chats.values()) {
            for (Message m : c.messages) {
                if (m.id.equals(id)) return m;
            }
        }
        throw new BackendStandIn.ApiError(100, "消息不存在");
    }

    /** Messages of the chat a user sees (not deleted for them), oldest first. */
    public List<Message> visibleMessages(Chat c, User u) {
        List<Message> list = new ArrayList<>();
        for (Message m : c.messages) {
            if (!m.deletedFor.contains(u.id)) list.add(m);
        }
        return list;
    }

    public long unread(Chat c, User u) {
        String read = c.readUpTo.get(u.id);
        long n = 0;
        for (Message m : c.messages) {
            if (u.id.equals(m.senderId) || m.deletedFor.contains(u.id)) continue;
            if (read == null || Long.parseLong(m.id) > Long.parseLong(read)) n++;
        }
        return n;
    }

    public void markRead(Chat c, User u) {
        if (!c.messages.isEmpty()) c.readUpTo.put(u.id, c.messages.get(c.messages.size() - 1).id);
    }

    public List<Chat> chatsOf(User u) {
        List<Chat> list = new ArrayList<>();
        for (Chat c : chats.values()) {
            if (c.members.contains(u.id) && !c.hiddenFor.contains(u.id)) list.add(c);
        }
        return list;
    }

    // ---- notifications and push -----------------------------------------------------------------

    public Notification notify(User to, String type, String fromUserId, String secretId, String commentId, String content) {
        Notification n = new Notification();
        n.id = nextId();
        n.userId = to.id;
        n.type = type;
        n.fromUserId = fromUserId;
        n.secretId = secretId;
        n.commentId = commentId;
        n.content = content;
        notifications.add(n);
        return n;
    }

    /** Sends a system notice to a user: stored for sys_notifications and pushed as SYS_NOTIFICATION. */
    public synchronized SysNotification sendSysNotification(User to, String title, String content) {
        SysNotification n = new SysNotification();
        n.id = nextId();
        n.userId = to.id;
        n.title = title;
        n.content = content;
        sysNotifications.add(n);
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("SYS_NOTIFICATION_ID", n.id);
        p.put("MESSAGE", title);
        push(to, "SYS_NOTIFICATION", p);
        return n;
    }

    public List<Notification> notificationsOf(User u) {
        List<Notification> list = new ArrayList<>();
        for (Iterator<Notification> it = notifications.iterator(); it.hasNext(); ) {
            Notification n = it.next();
            if (n.userId.equals(u.id) && !n.hidden) list.add(0, n);
        }
        return list;
    }

    /** Sends a push of the given PushType to a user, with TRACK_ID/REPORT_ID added. */
    public void push(User to, String type, Map<String, Object> fields) {
        if (to == null) return;
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("TRACK_ID", nextId());
        payload.put("REPORT_ID", "");
        payload.put("TYPE", type);
        payload.putAll(fields);
        pusher.push(to, payload);
    }

    public static ObjectNode obj() {
        return BackendStandIn.JSON.createObjectNode();
    }
}
