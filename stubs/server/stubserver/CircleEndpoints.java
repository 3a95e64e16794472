/*
 * Part of the backend stand-in (see BackendStandIn): the circle/organisation catalogue (seed.json) and what
 * users do with it: join an organisation, subscribe, pin, search; follows between users.
 */
package stubserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.BackendStandIn.ApiError;
import stubserver.BackendStandIn.Req;
import stubserver.Store.Circle;
import stubserver.Store.User;

final class CircleEndpoints {

    private CircleEndpoints() {
    }

    static void register(final BackendStandIn b) {
        final Store store = b.store;

        b.route("circles", req -> {
            User u = req.requireUser();
            String category = req.param("categoryId");
            ArrayNode list = Views.arr();
            for (Circle c : store.circles.values()) {
                if (category != null && !category.equals(c.category)) continue;
                ObjectNode n = Views.circle(store, c, u);
                n.put("@c", ".MobileOrganizationV2");
                list.add(n);
            }
            ObjectNode n = Views.obj();
            n.set("circles", list);
            n.put("totalCount", list.size());
            return n;
        });

        b.route("circle/categories", req -> {
            User u = req.requireUser();
            Map<String, Integer> cats = new LinkedHashMap<>();
            for (Circle c : store.circles.values()) if (c.category != null) cats.merge(c.category, 1, Integer::sum);
            ArrayNode list = Views.arr();
            for (Map.Entry<String, Integer> e : cats.entrySet()) {
                ObjectNode n = Views.obj();
                n.put("@c", ".MobileCircleCategory");
                n.put("id", e.getKey());
                n.put("name", e.getKey());
                n.put("joinCount", e.getValue());
                list.add(n);
            }
            ObjectNode n = Views.obj();
            n.set("categories", list);
            return n;
        });

        b.route("circle/search", req -> {
            User u = req.requireUser();
            ObjectNode n = Views.obj();
            n.set("circles", search(store, u, req.param("keyword"), null, false));
            return n;
        });

        b.route("organization/search", req -> {
            User u = req.requireUser();
            ObjectNode n = Views.obj();
            n.set("organizations", search(store, u, req.param("keyword"), req.param("type"), true));
            return n;
        });

        b.route("organization/suggestions", req -> {
            User u = req.requireUser();
            ObjectNode n = Views.obj();
            n.set("suggestions", search(store, u, null, req.param("orgType"), true));
            long schools = 0, companies = 0;
            for (Circle c : store.circles.values()) {
                if ("SCHOOL".equals(c.organizationType)) schools++;
                if ("COMPANY".equals(c.organizationType)) companies++;
            }
            n.put("schoolCount", schools);
            n.put("companyCount", companies);
            return n;
        });

        b.route("circle/subscribe", req -> subscribe(store, req, true));
        b.route("circle/unsubscribe", req -> subscribe(store, req, false));

        b.route("organization/quit", req -> {
            User u = req.requireUser();
            Circle c = store.circle(u.organizationId);
            if (c != null) c.members.remove(u.id);
            if (c != null) u.organizationHistory.add(c.id);
            u.organizationId = null;
            return Views.profileResp(store, u);
        });

        b.route("user/circle/top/add", req -> {
            User u = req.requireUser();
            String id = circle(store, req).id;
            if (!u.topCircles.contains(id)) u.topCircles.add(id);
            return Views.profileResp(store, u);
        });
        b.route("user/circle/top/remove", req -> {
            User u = req.requireUser();
            u.topCircles.remove(circle(store, req).id);
            return Views.profileResp(store, u);
        });
        b.route("user/circle/top/update", req -> {
            User u = req.requireUser();
            java.util.List<String> ids = SecretEndpoints.splitList(req, "cid");   // sent as cid[]
            if (!ids.isEmpty()) {
                u.topCircles.clear();
                u.topCircles.addAll(ids);
            }
            return Views.profileResp(store, u);
        });

        b.route("user/follow", req -> {
            User u = req.requireUser();
            String id = SecretEndpoints.first(req, "followUserId", "uid", "userId", "id");
            if (store.user(id) == null || id.equals(u.id)) throw new ApiError(100, "用户不存在");
            u.follows.add(id);
            return Views.obj();
        });
        b.route("remove/user/follow", req -> {
            User u = req.requireUser();
            u.follows.remove(SecretEndpoints.first(req, "followUserId", "uid", "userId", "id"));
            return Views.obj();
        });
        b.route("user/all/follows", req -> {
            User u = req.requireUser();
            ArrayNode list = Views.arr();
            for (String id : u.follows) {
                User f = store.user(id);
                if (f == null) continue;
                ObjectNode n = Views.obj();       // the app's Follow
                n.set("mobileNamedUser", Views.namedUser(f));
                n.set("mobileSecretUserExtend", Views.userExtend(store, f));
                n.put("mobileFollowButtonStatus", "DISABLE");
                n.put("mobileApplyFriendStatus", Views.applyFriendStatus(store, u, f));
                Circle org = store.circle(f.organizationId);
                if (org != null) n.put("circleName", org.name);
                int fans = 0;
                for (User x : store.users.values()) if (x.follows.contains(f.id)) fans++;
                n.put("userFansCount", fans);
                list.add(n);
            }
            ObjectNode n = Views.obj();           // MyFollowsResp
            n.set("followUsers", list);
            n.put("allData", true);
            return n;
        });
    }

    private static Object subscribe(Store store, Req req, boolean on) {
        User u = req.requireUser();
        Circle c = circle(store, req);
        if (on) {
            c.subscribers.add(u.id);
            u.subscribedCircles.add(c.id);
        } else {
            c.subscribers.remove(u.id);
            u.subscribedCircles.remove(c.id);
        }
        return Views.circle(store, c, u);
    }

    private static Circle circle(Store store, Req req) {
        Circle c = store.circle(SecretEndpoints.first(req, "circleId", "cid", "id"));
        if (c == null) throw new ApiError(100, "圈子不存在");
        return c;
    }

    private static ArrayNode search(Store store, User u, String keyword, String type, boolean orgsOnly) {
        ArrayNode list = Views.arr();
        for (Circle c : store.circles.values()) {
            if (orgsOnly && !"ORGANIZATION".equals(c.kind)) continue;
            if (type != null && !type.isEmpty() && !type.equals(c.organizationType)) continue;
            if (keyword != null && !keyword.isEmpty() && !c.name.contains(keyword)) continue;
            list.add(Views.circle(store, c, u));
        }
        return list;
    }
}
