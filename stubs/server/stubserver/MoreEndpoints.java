/*
 * Part of the backend stand-in (see BackendStandIn): the remaining areas the screens load: system notifications,
 * daily reports, guidances/topics, circle recommendations, phone change, named profile. Lists hold what the store
 * holds (system notifications are server-made: an operator posts them by operator/sys_notification); the daily
 * report lists the secrets other users liked.
 */
package stubserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import stubserver.BackendStandIn.ApiError;
import stubserver.Store.Circle;
import stubserver.Store.Secret;
import stubserver.Store.SysNotification;
import stubserver.Store.User;

final class MoreEndpoints {

    private MoreEndpoints() {
    }

    static void register(final BackendStandIn b) {
        final Store store = b.store;

        b.route("sys_notifications", req -> {
            User u = req.requireUser();
            ArrayNode list = Views.arr();
            boolean asRead = "true".equals(req.param("asRead"));
            for (SysNotification n : store.sysNotifications) {
                if (!n.userId.equals(u.id) || n.hidden) continue;
                list.insert(0, sys(n));   // as it was; with asRead the listed notice is read from now on
                if (asRead) n.read = true;
            }
            ObjectNode n = Views.obj();
            n.set("sysNotifications", list);
            return n;
        });
        b.route("sys_notification/{}", req -> {
            User u = req.requireUser();
            ObjectNode n = Views.obj();
            n.set("sysNotification", sys(sysNotification(store, u, req.path.substring(req.path.lastIndexOf('/') + 1))));
            return n;
        });
        b.route("sys_notification/read", req -> {
            User u = req.requireUser();
            for (SysNotification n : store.sysNotifications) if (n.userId.equals(u.id)) n.read = true;
            return Views.obj();
        });
        b.route("sys_notification/hidden", req -> {
            User u = req.requireUser();
            for (SysNotification n : store.sysNotifications) if (n.userId.equals(u.id)) n.hidden = true;
            return Views.obj();
        });
        // the operator's route (no app calls it): posts a system notification to the user of that phone
        b.route("operator/sys_notification", req -> {
            User to = store.userByPhone(req.param("pno"));
            if (to == null) throw new ApiError(100, "用户不存在");
            ObjectNode n = Views.obj();
            n.put("id", store.sendSysNotification(to, req.param("title"), req.param("content")).id);
            return n;
        });

        // the day's report: other users' secrets that were liked, most liked first
        b.route("dailyReport", req -> {
            User u = req.requireUser();
            ObjectNode n = Views.obj();
            ArrayNode reports = n.putArray("dailyReports");
            for (Secret s : dailyReports(store, u)) {
                ObjectNode r = reports.addObject();
                r.put("id", reportId(s));
                r.put("read", u.readReports.contains(reportId(s)));
                r.put("type", "SECRET");
                r.put("refId", s.id);
                r.put("title", "今日热门：" + s.likes.size() + "人赞过");
                r.put("content", s.content);
                r.put("creationTime", s.created);
            }
            n.put("allData", true);
            return n;
        });
        b.route("dailyReport/delete", req -> {
            req.requireUser().deletedReports.add(req.param("id"));
            return Views.obj();
        });
        b.route("dailyReport/markRead", req -> {
            req.requireUser().readReports.add(req.param("id"));
            return Views.obj();
        });
        b.route("dailyReport/markRead/all", req -> {
            User u = req.requireUser();
            for (Secret s : dailyReports(store, u)) u.readReports.add(reportId(s));
            return Views.obj();
        });

        b.route("guidance/newbie", req -> {
            req.requireUser();
            ObjectNode n = Views.obj();
            n.put("isDisplay", false);
            n.putArray("guidances");
            return n;
        });
        for (String path : new String[]{"guidance", "guidance/list"}) {
            b.route(path, req -> {
                req.requireUser();
                ObjectNode n = Views.obj();
                ArrayNode list = n.putArray("guidances");
                if (req.param("cid") != null && store.guidances.containsKey(req.param("cid"))) list.addAll(store.guidances.get(req.param("cid")));
                n.put("allData", true);
                return n;
            });
        }
        // the seeded city nearest to where the app says it is (CurrentCityResp.cur)
        b.route("cs/location/current", req -> {
            User u = req.requireUser();
            u.lat = req.param("lat") == null ? null : Double.valueOf(req.param("lat"));
            u.lon = req.param("lon") == null ? null : Double.valueOf(req.param("lon"));
            double[][] at = {{39.9, 116.4}, {31.2, 121.5}, {35.7, 139.7}};
            String[] ids = {"940011", "940012", "940021"};
            int best = 0;
            for (int i = 1; u.lat != null && u.lon != null && i < at.length; i++) {
                if (Math.hypot(at[i][0] - u.lat, at[i][1] - u.lon) < Math.hypot(at[best][0] - u.lat, at[best][1] - u.lon)) best = i;
            }
            ObjectNode n = Views.obj();
            for (JsonNode r : store.seed.path("regions")) {
                if (ids[best].equals(r.path("id").asText())) n.putObject("cur").put("id", ids[best]).put("name", r.path("name").asText());
            }
            return n;
        });
        for (String path : new String[]{"secret/topics", "cs/location/all"}) {
            b.route(path, req -> {
                req.requireUser();
                ObjectNode n = Views.obj();
                n.putArray("topics");
                return n;
            });
        }

        // circles the user posted in lately
        b.route("secret/recents", req -> {
            User u = req.requireUser();
            Set<String> ids = new LinkedHashSet<>();
            for (Secret s : store.secretsNewestFirst()) {
                if (u.id.equals(s.authorId) && s.circleId != null) ids.add(s.circleId);
            }
            ObjectNode n = Views.obj();
            n.set("recentCircles", Views.circles(store, ids, u));
            return n;
        });

        // catalogue circles the user is not in yet: any to follow; to join, only plain circles (an organisation
        // is joined by validation)
        for (String path : new String[]{
                "circle/subscription/recommendation/v2", "circle/joinable/recommendation"}) {
            final boolean joinable = path.contains("joinable");
            b.route(path, req -> {
                User u = req.requireUser();
                ArrayNode row = Views.arr();
                for (Circle c : store.circles.values()) {
                    if (c.members.contains(u.id) || c.subscribers.contains(u.id) || c.id.equals(u.organizationId)) continue;
                    if (joinable && !"CIRCLE".equals(c.kind)) continue;
                    ObjectNode r = Views.obj();
                    r.set("circle", Views.circle(store, c, u));
                    r.put("isNew", false);
                    r.put("isAdded", false);
                    r.put("isJoin", false);
                    r.put("isSubscription", false);
                    r.put("description", c.category);
                    row.add(r);
                }
                ObjectNode n = Views.obj();
                n.putArray("industryNames").add("推荐");   // one name for each group of circles (index-aligned)
                n.putArray("circles").add(row);
                return n;
            });
        }

        // more circles (CircleRecommendationResp): without a category (type CUSTOM) one section per category,
        // each holding its circles the user is not in yet; with a category (id) that category's circles, flat
        b.route("circle/recommendation/v2", req -> {
            User u = req.requireUser();
            String category = req.param("id");
            boolean grouped = category == null || category.isEmpty();
            ObjectNode n = Views.obj();
            ObjectNode recommender = n.putObject("recommender");
            recommender.put("id", grouped ? "" : category);
            recommender.put("name", grouped ? "推荐" : category);
            recommender.put("type", grouped ? "CUSTOM" : "CIRCLE_CATEGORY");
            recommender.put("hasChildren", grouped);
            ArrayNode subs = recommender.putArray("subRecommenders");
            java.util.Map<String, ArrayNode> sections = new java.util.LinkedHashMap<>();
            for (Circle c : store.circles.values()) {
                if (c.category == null || (!grouped && !category.equals(c.category))) continue;
                if (c.members.contains(u.id) || c.subscribers.contains(u.id) || c.id.equals(u.organizationId)) continue;
                ArrayNode into = subs;
                if (grouped) {
                    into = sections.get(c.category);
                    if (into == null) {
                        ObjectNode section = subs.addObject();
                        section.put("id", c.category);
                        section.put("name", c.category);
                        section.put("type", "CIRCLE_CATEGORY");
                        section.put("hasChildren", false);
                        into = section.putArray("subRecommenders");
                        sections.put(c.category, into);
                    }
                }
                ObjectNode sub = into.addObject();
                sub.put("id", c.id);
                sub.put("name", c.name);
                sub.put("parentId", c.category);
                sub.put("type", "CIRCLE");
                sub.set("circle", Views.circle(store, c, u));
            }
            n.put("allData", true);
            n.put("nextMark", "0");
            return n;
        });

        // the first-run follow screen: catalogue circles grouped under the screen's five headings, in its order
        // (同行 industries, 同事 companies, 校友 schools, 情感 and 兴趣 circles of that category); FollowCirclesResp
        b.route("circle/subscription/recommendation", req -> {
            User u = req.requireUser();
            String[] names = {"同行", "同事", "校友", "情感", "兴趣"};
            ObjectNode n = Views.obj();
            ArrayNode industryNames = n.putArray("industryNames");
            ArrayNode groups = n.putArray("circles");
            for (String name : names) {
                industryNames.add(name);
                ArrayNode group = groups.addArray();
                for (Circle c : store.circles.values()) {
                    boolean in = name.equals("同事") ? "COMPANY".equals(c.organizationType)
                            : name.equals("校友") ? "SCHOOL".equals(c.organizationType)
                            : (name.equals("同行") ? "行业" : name).equals(c.category);
                    if (in) group.add(Views.circle(store, c, u));
                }
            }
            return n;
        });

        // whether the organisation named by cid must be validated before it is set (flagged in the seed), and what to say
        b.route("settings/circle", req -> {
            req.requireUser();
            JsonNode org = Views.seedEntry(store, "circles", req.param("cid"));
            ObjectNode n = Views.obj();
            n.put("authenticateNeed", org != null && org.path("authenticateNeed").asBoolean());
            n.put("msg", org == null ? null : org.path("authenticateMsg").asText(null));
            return n;
        });

        b.route("named/user", req -> {
            User u = req.requireUser();
            if (req.param("nickname") != null) u.name = req.param("nickname");
            return Views.profileResp(store, u);
        });
        b.route("named/user/sync", req -> {
            User u = req.requireUser();
            if (req.param("nickname") != null) u.name = req.param("nickname");
            if (req.files.containsKey("avatar")) {
                String id = store.nextId();
                store.images.put(id, req.files.get("avatar"));
                u.avatarUrl = Views.imageUrl(id);
            }
            return Views.profileResp(store, u);
        });
        b.route("change/background/image", req -> {
            User u = req.requireUser();
            if (!req.files.isEmpty()) u.backgroundImageId = SecretEndpoints.storeUpload(store, req);
            ObjectNode n = Views.obj();
            n.put("imageUrl", Views.imageUrl(u.backgroundImageId));
            return n;
        });

        // the kinds of feedback the feedback screen offers (seed.json)
        b.route("feedback/feedtype", req -> {
            req.requireUser();
            ObjectNode n = Views.obj();
            n.set("feedType", store.seed.path("feedbackTypes"));
            return n;
        });

        b.route("change-pno", req -> {
            User u = req.requireUser();
            if (!u.password.equals(req.param("pwd"))) throw new ApiError(AccountEndpoints.ERROR_PASSWORD, "密码错误");
            String newPno = AccountEndpoints.need(req, "newPno");
            if (!store.checkCode(newPno, req.param("code"))) throw new ApiError(AccountEndpoints.SHOW_MESSAGE, "验证码错误");
            User other = store.userByPhone(newPno);
            if (other != null) {
                if (!"true".equals(req.param("deleteNewPnoData"))) {
                    throw new ApiError(AccountEndpoints.PHONE_REGISTERED, "该手机号已注册");
                }
                store.removeUser(other);
            }
            u.phone = Store.normPhone(newPno);
            store.useCode(newPno);
            req.setCookie = "id=" + store.newToken(u) + "; Path=/";   // the app keeps the new session cookie
            return Views.obj();
        });
    }

    static ObjectNode sys(SysNotification s) {
        ObjectNode n = Views.obj();
        n.put("id", s.id);
        n.put("title", s.title);
        n.put("content", s.content);
        n.put("url", s.url);
        n.put("read", s.read);
        n.put("creationTime", s.time);
        return n;
    }

    private static SysNotification sysNotification(Store store, User u, String id) {
        for (SysNotification n : store.sysNotifications) {
            if (n.id.equals(id) && n.userId.equals(u.id)) return n;
        }
        throw new ApiError(AccountEndpoints.SHOW_MESSAGE, "通知不存在");
    }

    /** The day's report: other users' secrets that were liked and that the user has not deleted, most liked first (20 at most). */
    static List<Secret> dailyReports(Store store, User u) {
        List<Secret> liked = new ArrayList<>();
        for (Secret s : store.secretsNewestFirst()) {
            if (!s.removed && !s.likes.isEmpty() && !u.id.equals(s.authorId) && !u.deletedReports.contains(reportId(s))) liked.add(s);
        }
        liked.sort((a, c) -> c.likes.size() - a.likes.size());
        return liked.subList(0, Math.min(20, liked.size()));
    }

    /** The id the app reads and marks a report item by: its secret's id under the report's prefix. */
    static String reportId(Secret s) {
        return "report-" + s.id;
    }
}
