/*
 * Part of the backend stand-in (see BackendStandIn): the user's personal information (place, profession, labels,
 * scenery pictures) and the seeded catalogues it is chosen from (seed.json: regions, professions, personality
 * labels); organisation validation (e-mail code printed to the log like a mail the user receives, or position
 * inside the organisation's seeded region), appeals, organisation/crowd applications, circle categories,
 * liked emoticons, image search over the pictures users posted, and per-secret notification switches.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.BackendStandIn.ApiError;
import stubserver.BackendStandIn.Req;
import stubserver.Store.Circle;
import stubserver.Store.Secret;
import stubserver.Store.User;

final class ProfileEndpoints {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String[] EXTEND_FIELDS = {"country", "province", "city", "area", "income", "introduction",
            "profession", "schoolId", "companyId"};

    /** Pending e-mail validations: user id -> organisation id, address, code. */
    private static final Map<String, String[]> EMAIL_CODES = new LinkedHashMap<>();

    private ProfileEndpoints() {
    }

    static void register(final BackendStandIn b) {
        final Store store = b.store;

        b.route("change/personal/information", req -> {
            User u = req.requireUser();
            for (String field : EXTEND_FIELDS) {
                String v = req.param(field);
                if (v == null) continue;
                if (field.endsWith("Id") && !v.isEmpty() && store.circle(v) == null) throw new ApiError(100, "组织不存在");
                if (field.equals("profession") && Views.seedEntry(store, "professions", v) == null) throw new ApiError(100, "职业不存在");
                u.extend.put(field, v);
            }
            if (req.param("country") != null && req.param("province") == null) {   // a new country drops the old places
                u.extend.remove("province");
                u.extend.remove("city");
            }
            u.portraitLabelIds.addAll(labels(store, req.list("portraitId")));
            u.interestLabelIds.addAll(labels(store, req.list("interestId")));
            for (String id : req.list("imagesId")) if (store.images.containsKey(id) && !u.sceneryImageIds.contains(id)) u.sceneryImageIds.add(id);
            for (Map.Entry<String, byte[]> f : req.files.entrySet()) {
                String id = store.nextId();
                store.images.put(id, f.getValue());
                u.sceneryImageIds.add(id);
            }
            return Views.userExtend(store, u);
        });

        b.route("delete/personal/information", req -> {
            User u = req.requireUser();
            u.portraitLabelIds.removeAll(req.list("portraitId"));
            u.interestLabelIds.removeAll(req.list("interestId"));
            u.sceneryImageIds.removeAll(req.list("imagesId"));
            return Views.userExtend(store, u);
        });

        // the organisation the user was in before the current one
        b.route("user/organization/history", req -> {
            User u = req.requireUser();
            ObjectNode n = Views.obj();
            for (int i = u.organizationHistory.size() - 1; i >= 0; i--) {
                Circle c = store.circle(u.organizationHistory.get(i));
                if (c != null && !c.id.equals(u.organizationId)) {
                    n.set("organization", Views.circle(store, c, u));
                    break;
                }
            }
            return n;
        });

        b.route("search/profession", req -> {
            req.requireUser();
            String keyword = req.param("keyword");
            ArrayNode list = Views.arr();
            for (JsonNode p : store.seed.path("professions")) {
                if (keyword == null || keyword.isEmpty() || p.path("name").asText().contains(keyword)) list.add(p);
            }
            ObjectNode n = Views.obj();
            n.set("professions", list);
            return n;
        });

        b.route("personality/label", req -> {
            req.requireUser();
            return store.seed.path("personalityLabels").deepCopy();
        });

        // countries; then the places under one (id)
        b.route("global/location", req -> {
            req.requireUser();
            return regions(store, null);
        });
        b.route("region/location", req -> {
            req.requireUser();
            return regions(store, AccountEndpoints.need(req, "id"));
        });

        b.route("user/finishNovice", req -> {
            User u = req.requireUser();
            u.novice = false;
            ObjectNode n = Views.obj();
            n.put("msg", "欢迎你，" + u.name + "！");
            n.put("desc", "新手引导已完成");
            return n;
        });

        // a new organisation: in the catalogue at once, with no members (the applicant is told once it is approved)
        b.route("organization/apply", req -> {
            User u = req.requireUser();
            String name = AccountEndpoints.need(req, "name").trim();
            for (Circle c : store.circles.values()) {
                if ("ORGANIZATION".equals(c.kind) && c.name.equals(name)) throw new ApiError(100, "该组织已存在，请直接搜索加入");
            }
            Circle c = new Circle();
            c.id = store.nextId();
            c.name = name;
            c.kind = "ORGANIZATION";
            c.category = req.param("type");
            store.circles.put(c.id, c);
            return Views.circle(store, c, u);
        });

        // a crowd (people circle) the user asks for: kept for the service's staff, like reports
        b.route("crowd/apply", req -> {
            User u = req.requireUser();
            String name = AccountEndpoints.need(req, "name");
            ObjectNode r = Views.obj();
            r.put("path", req.path);
            r.put("userId", u.id);
            r.put("name", name);
            r.put("reason", req.param("reason"));
            store.reports.add(r);
            return Views.obj();
        });

        // the parts the user's organisation was split into (seeded with splitOf)
        b.route("circle/splits", req -> {
            User u = req.requireUser();
            ArrayNode list = Views.arr();
            for (JsonNode c : store.seed.path("circles")) {
                if (u.organizationId != null && u.organizationId.equals(c.path("splitOf").asText())) {
                    Circle circle = store.circle(c.path("id").asText());
                    if (circle != null) list.add(Views.circle(store, circle, u));
                }
            }
            ObjectNode n = Views.obj();
            n.set("circles", list);
            return n;
        });

        // the categories of the catalogue (LeftCircleType)
        b.route("circle/recommendation/category", req -> {
            req.requireUser();
            Set<String> categories = new LinkedHashSet<>();
            for (Circle c : store.circles.values()) if (c.category != null) categories.add(c.category);
            ArrayNode list = Views.arr();
            for (String cat : categories) {
                ObjectNode n = list.addObject();
                n.put("id", cat);
                n.put("name", cat);
                n.put("type", "CIRCLE_CATEGORY");
                n.put("hasChildren", false);
            }
            ObjectNode n = Views.obj();
            n.set("categorys", list);
            return n;
        });

        // join (become a member) or quit every circle of a category
        b.route("circle/category", req -> {
            User u = req.requireUser();
            String category = AccountEndpoints.need(req, "categoryId");
            boolean join = !String.valueOf(req.param("action")).toUpperCase().matches("QUIT|UNSUBSCRIBE|REMOVE|CANCEL|EXIT|FALSE");
            for (Circle c : store.circles.values()) {
                if (!category.equals(c.category) && !category.equals(c.id)) continue;
                if (join) {
                    c.members.add(u.id);
                    u.joinedCircles.add(c.id);
                } else {
                    c.members.remove(u.id);
                    u.joinedCircles.remove(c.id);
                }
            }
            return Views.profileResp(store, u);
        });

        // ---- organisation validation -----------------------------------------------------------------

        b.route("organization/validation", req -> {
            User u = req.requireUser();
            Circle org = org(store, req);
            JsonNode seed = Views.seedEntry(store, "circles", org.id);
            if ("GET".equals(req.method)) {
                ObjectNode n = Views.obj();
                ArrayNode types = n.putArray("validationTypes");
                if (seed != null && seed.has("region")) types.add("POSITION");
                types.add("EMAIL");
                types.add("APPEAL");
                ArrayNode domains = n.putArray("emailDomains");
                if (seed != null) for (JsonNode d : seed.path("emailDomains")) domains.add(d);
                for (String d : domains(store, org.id)) if (!contains(domains, d)) domains.add(d);
                return n;
            }
            if ("POSITION".equals(req.param("type"))) {
                Double lon = FriendEndpoints.doubleParam(req, "lon"), lat = FriendEndpoints.doubleParam(req, "lat");
                JsonNode region = seed == null ? null : seed.path("region");
                if (lon == null || lat == null || region == null || !inside(region, lon, lat)) {
                    ObjectNode data = Views.obj();
                    ArrayNode coords = data.putArray("bd09llRegion");
                    if (region != null) {
                        for (JsonNode p : region) {
                            ObjectNode c = coords.addObject();
                            c.put("lon", p.path(0).asDouble());
                            c.put("lat", p.path(1).asDouble());
                        }
                    }
                    throw new ApiErrorWithData(108, "你当前不在该组织范围内", data);
                }
                return validated(store, u, org);
            }
            String code = req.param("code");
            if (code != null) {
                String[] pending = EMAIL_CODES.get(u.id);
                if (pending == null || !pending[0].equals(org.id) || !pending[2].equals(code)) throw new ApiError(100, "验证码错误");
                EMAIL_CODES.remove(u.id);
                return validated(store, u, org);
            }
            String email = AccountEndpoints.need(req, "email").trim();
            String domain = email.substring(email.indexOf('@') + 1).toLowerCase();
            boolean known = domains(store, org.id).contains(domain);
            if (seed != null) for (JsonNode d : seed.path("emailDomains")) known |= d.asText().equalsIgnoreCase(domain);
            if (!email.contains("@") || !known) throw new ApiError(100, "该邮箱不属于" + org.name);
            String sent = String.format("%06d", RANDOM.nextInt(1000000));
            EMAIL_CODES.put(u.id, new String[]{org.id, email, sent});
            store.mails.put(email, sent);
            System.out.println("[stand-in] mail to " + email + ": organisation validation code " + sent);
            return Views.obj();
        });

        // a mail domain the user says belongs to the organisation: accepted for it from now on
        b.route("organization/validation/email-domain-application", req -> {
            User u = req.requireUser();
            Circle org = org(store, req);
            String domain = AccountEndpoints.need(req, "domain").trim().toLowerCase().replaceFirst("^.*@", "");
            if (!domain.matches("[a-z0-9.-]+\\.[a-z]{2,}")) throw new ApiError(100, "邮箱域名格式不正确");
            ObjectNode r = Views.obj();
            r.put("path", req.path);
            r.put("userId", u.id);
            r.put("organizationId", org.id);
            r.put("domain", domain);
            store.reports.add(r);
            return Views.obj();
        });

        // ---- appeals: may the user appeal (GET), the appeal itself (POST, kept for the staff) --------

        b.route("appeal/gender", req -> {
            User u = req.requireUser();
            if (u.genderAppealed) throw new ApiError(122, "你已经申诉过性别，不能再次申诉");
            if ("POST".equals(req.method)) {
                keepAppeal(store, req, u);
                u.genderAppealed = true;
            }
            return Views.obj();
        });
        for (String path : new String[]{"appeal/organization", "appeal/schoolOrCompany"}) {
            b.route(path, req -> {
                User u = req.requireUser();
                if ("POST".equals(req.method)) keepAppeal(store, req, u);
                return Views.obj();
            });
        }

        // ---- liked emoticons -------------------------------------------------------------------------

        b.route("emoticon/user/like", req -> {
            User u = req.requireUser();
            String id = req.param("imageId");
            if (!req.files.isEmpty()) id = SecretEndpoints.storeUpload(store, req);
            if (id == null || !store.images.containsKey(id)) throw new ApiError(100, "表情图片不存在");
            if (u.emoticonIds.contains(id)) throw new ApiError(100, "该表情已添加");
            if (u.emoticonIds.size() >= 300) throw new ApiError(100, "表情已达上限");
            u.emoticonIds.add(0, id);
            ObjectNode n = Views.obj();
            n.set("emoticon", emoticon(store, id));
            return n;
        });
        b.route("user/like/emoticons", req -> {
            User u = req.requireUser();
            ObjectNode n = Views.obj();
            n.set("emoticons", Views.list(u.emoticonIds, id -> emoticon(store, id)));
            return n;
        });
        b.route("emoticon/user/like/remove", req -> {
            User u = req.requireUser();
            u.emoticonIds.removeAll(SecretEndpoints.splitList(req, "ids"));
            return Views.obj();
        });
        b.route("user/like/emoticon/sort", req -> {
            User u = req.requireUser();
            List<String> order = SecretEndpoints.splitList(req, "ids");
            List<String> sorted = new ArrayList<>();
            for (String id : order) if (u.emoticonIds.contains(id) && !sorted.contains(id)) sorted.add(id);
            for (String id : u.emoticonIds) if (!sorted.contains(id)) sorted.add(id);
            u.emoticonIds.clear();
            u.emoticonIds.addAll(sorted);
            return Views.obj();
        });

        // ---- image search over posted pictures: GET names a page to fetch, POST reads that page --------

        b.route("image/search", req -> {
            req.requireUser();
            if ("GET".equals(req.method)) {
                ObjectNode n = Views.obj();
                n.put("fetchUrl", Views.IMAGE_BASE + "search/page?q="
                        + java.net.URLEncoder.encode(String.valueOf(req.param("q")), "UTF-8")
                        + "&p=" + SecretEndpoints.intParam(req, "p", 0) + "&o=" + SecretEndpoints.intParam(req, "o", 0));
                return n;
            }
            ArrayNode result = Views.arr();
            int offset = -1;
            for (String line : new String(req.body, StandardCharsets.UTF_8).split("\n")) {
                if (line.startsWith("offset ")) {
                    offset = Integer.parseInt(line.substring(7).trim());
                } else if (line.startsWith("image ")) {
                    String id = line.substring(6).trim();
                    ObjectNode r = result.addObject();
                    r.put("url", Views.imageUrl(id));
                    r.put("thumbUrl", Views.imageUrl(id));
                    r.put("referer", "http://dwww.service.example/");
                    r.put("thumbReferer", "http://dwww.service.example/");
                    r.put("width", 480);
                    r.put("height", 480);
                }
            }
            ObjectNode n = Views.obj();
            n.set("result", result);
            n.put("offset", offset);
            return n;
        });
        // the fetched page: the pictures of posts containing the words, 20 from the offset (plain text)
        b.route("image/search/page", req -> {
            String q = String.valueOf(req.param("q"));
            int from = SecretEndpoints.intParam(req, "o", 0);
            List<String> found = new ArrayList<>();
            for (Secret s : store.secretsNewestFirst()) {
                if (s.content != null && s.content.contains(q)) found.addAll(s.imageIds);
            }
            StringBuilder page = new StringBuilder();
            int to = Math.min(found.size(), from + 20);
            for (int i = from; i < to; i++) page.append("image ").append(found.get(i)).append('\n');
            page.append("offset ").append(to < found.size() ? to : -1).append('\n');
            return page.toString().getBytes(StandardCharsets.UTF_8);
        });

        // the author stops / resumes notifications about one secret
        b.route("notification/without", req -> {
            User u = req.requireUser();
            u.mutedSecrets.add(store.secret(SecretEndpoints.first(req, "sid", "secretId")).id);
            return Views.obj();
        });
        b.route("notification/receive", req -> {
            User u = req.requireUser();
            u.mutedSecrets.remove(SecretEndpoints.first(req, "sid", "secretId"));
            return Views.obj();
        });
    }

    /** An error answer that carries data (the app reads it from the error's data). */
    static class ApiErrorWithData extends ApiError {
        ApiErrorWithData(int code, String msg, JsonNode data) {
            super(code, msg);
            this.data = data;
        }
    }

    private static List<String> labels(Store store, List<String> ids) {
        List<String> out = new ArrayList<>();
        for (String id : ids) {
            if (Views.label(store, id) == null) throw new ApiError(100, "标签不存在");
            out.add(id);
        }
        return out;
    }

    private static ObjectNode regions(Store store, String parent) {
        ArrayNode list = Views.arr();
        for (JsonNode r : store.seed.path("regions")) {
            boolean top = !r.hasNonNull("pid") || r.path("pid").asText().isEmpty();
            if (parent == null ? top : parent.equals(r.path("pid").asText())) {
                ObjectNode n = ((ObjectNode) r).deepCopy();
                long children = 0;
                for (JsonNode c : store.seed.path("regions")) if (r.path("id").asText().equals(c.path("pid").asText())) children++;
                n.put("count", String.valueOf(children));
                list.add(n);
            }
        }
        ObjectNode n = Views.obj();
        n.set("dataRegion", list);
        return n;
    }

    private static Circle org(Store store, Req req) {
        Circle c = store.circle(AccountEndpoints.need(req, "organizationId"));
        if (c == null || !"ORGANIZATION".equals(c.kind)) throw new ApiError(100, "组织不存在");
        return c;
    }

    /** Domains users added for an organisation. */
    private static Set<String> domains(Store store, String orgId) {
        Set<String> out = new LinkedHashSet<>();
        for (JsonNode r : store.reports) {
            if ("organization/validation/email-domain-application".equals(r.path("path").asText())
                    && orgId.equals(r.path("organizationId").asText())) {
                out.add(r.path("domain").asText());
            }
        }
        return out;
    }

    private static boolean contains(ArrayNode a, String v) {
        for (JsonNode x : a) if (x.asText().equalsIgnoreCase(v)) return true;
        return false;
    }

    /** Ray casting over the region's [lon, lat] corners. */
    private static boolean inside(JsonNode region, double lon, double lat) {
        boolean in = false;
        int n = region.size();
        for (int i = 0, j = n - 1; i < n; j = i++) {
            double xi = region.get(i).get(0).asDouble(), yi = region.get(i).get(1).asDouble();
            double xj = region.get(j).get(0).asDouble(), yj = region.get(j).get(1).asDouble();
            if ((yi > lat) != (yj > lat) && lon < (xj - xi) * (lat - yi) / (yj - yi) + xi) in = !in;
        }
        return in;
    }

    /** The user is validated in the organisation: its member, answered like user/profile. */
    private static Object validated(Store store, User u, Circle org) {
        Circle old = store.circle(u.organizationId);
        if (old != null && !old.id.equals(org.id)) {
            old.members.remove(u.id);
            u.organizationHistory.add(old.id);
        }
        u.organizationId = org.id;
        u.validatedOrganizationId = org.id;
        org.members.add(u.id);
        u.extend.put("SCHOOL".equals(org.organizationType) ? "schoolId" : "companyId", org.id);
        return Views.profileResp(store, u);
    }

    private static void keepAppeal(Store store, Req req, User u) {
        ObjectNode r = Views.obj();
        r.put("path", req.path);
        r.put("userId", u.id);
        r.set("params", BackendStandIn.JSON.valueToTree(req.params));
        if (!req.files.isEmpty()) r.put("imageId", SecretEndpoints.storeUpload(store, req));
        store.reports.add(r);
    }

    private static ObjectNode emoticon(Store store, String imageId) {
        byte[] bytes = store.images.get(imageId);
        boolean gif = bytes != null && bytes.length > 3 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F';
        ObjectNode n = Views.obj();
        n.put("id", imageId);
        n.put("type", gif ? 1 : 0);
        ObjectNode image = Views.image(imageId);
        image.put("ext", gif ? "gif" : "jpg");
        n.set("image", image);
        n.set("previewThumbnail", image.deepCopy());
        n.set("thumbnail", image.deepCopy());
        return n;
    }
}
