/*
 * Part of the backend stand-in (see BackendStandIn): bibis (the service's two-sided questions, seeded in seed.json
 * since no app screen makes them) with the users' votes and posts, image surveys ("survey") and secret surveys
 * (secret/survey/create): options, votes, analyses of who voted, the analysis as an image.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.BackendStandIn.ApiError;
import stubserver.BackendStandIn.Req;
import stubserver.Store.Secret;
import stubserver.Store.SurveyOption;
import stubserver.Store.User;

final class BibiSurveyEndpoints {

    private BibiSurveyEndpoints() {
    }

    static void register(final BackendStandIn b) {
        final Store store = b.store;

        // one bibi in detail (BibiDetail): what BibiDetailActivity loads by bibi/secrets?bibiId=
        final BackendStandIn.Handler detail = req -> {
            User u = req.requireUser();
            String bid = SecretEndpoints.first(req, "bibiId", "bid");
            JsonNode bibi = bibi(store, bid);
            List<Secret> ranked = ranked(store, bid);
            boolean over = "OVER".equals(bibi.path("status").asText());
            ObjectNode n = Views.obj();
            n.set("bibi", Views.bibi(store, bibi, u));
            ArrayNode kings = n.putArray("kings");
            ArrayNode fines = n.putArray("fines");
            for (int i = 0; i < Math.min(3, ranked.size()); i++) {
                if (ranked.get(i).likes.isEmpty()) break;
                (over ? kings : fines).add(star(store, ranked.get(i), u, over ? i : -1, bibi));
            }
            if (over && !ranked.isEmpty()) n.putArray("bibiKingSecret").add(star(store, ranked.get(0), u, 0, bibi));
            // the type the app sends (BibiSort): NEWEST / EARLIEST by time; RECOMMEND_ALL most liked first, RECOMMEND_RED /
            // _BLUE only the posts whose author voted this bibi's first (red) / second (blue) option
            String type = String.valueOf(req.param("type"));
            int side = type.equals("RECOMMEND_RED") ? 0 : type.equals("RECOMMEND_BLUE") ? 1 : -1;
            String sideOption = side < 0 ? null : bibi.path("options").path(side).path("id").asText();
            Map<String, String> votes = store.bibiVotes.getOrDefault(bid, new LinkedHashMap<>());
            List<Secret> listed = new ArrayList<>();
            if (type.startsWith("RECOMMEND")) {
                for (Secret s : ranked) {
                    if (sideOption == null || sideOption.equals(votes.get(s.authorId))) listed.add(s);
                }
            } else {
                for (Secret s : store.secretsNewestFirst()) if (bid.equals(s.bibiId)) listed.add(s);
                if ("EARLIEST".equals(type)) java.util.Collections.reverse(listed);
            }
            // paged as feeds/v2: pageMark the offset the last page ended at, pageSize as the listings read it
            int from = SecretEndpoints.intParam(req, "pageMark", 0);
            int size = SecretEndpoints.intParam(req, "pageSize", SecretEndpoints.PAGE);
            int to = Math.min(listed.size(), from + size);
            List<Secret> page = listed.subList(Math.min(from, to), to);
            n.set("secrets", Views.secrets(store, page, u));
            boolean posted = false;
            for (Secret s : store.secrets.values()) posted |= !s.removed && bid.equals(s.bibiId) && u.id.equals(s.authorId);
            n.put("showType", posted ? "SHARE" : over ? "HIDDEN" : "PUSH");
            if (!page.isEmpty()) {
                n.put("maxTime", page.get(0).created);
                n.put("minTime", page.get(page.size() - 1).created);
            }
            n.put("pageMark", to);
            return n;
        };
        b.route("bibi/secrets", detail);

        // without bid: the bibis with their best post (HomeBibis); with bid: that bibi in detail
        b.route("bibis", req -> {
            User u = req.requireUser();
            String bid = req.param("bid");
            if (bid == null || bid.isEmpty()) {
                ArrayNode list = Views.arr();
                for (JsonNode bibi : store.seed.path("bibis")) {
                    ObjectNode n = list.addObject();
                    n.set("bibi", Views.bibi(store, bibi, u));
                    List<Secret> ranked = ranked(store, bibi.path("id").asText());
                    if (!ranked.isEmpty()) n.set("bibiKingSecret", star(store, ranked.get(0), u, 0, bibi));
                }
                ObjectNode n = Views.obj();
                n.set("bibis", list);
                n.putArray("bibiBanners");
                n.put("allData", true);
                return n;
            }
            return detail.handle(req);
        });

        b.route("bibi/vote", req -> {
            User u = req.requireUser();
            String optionId = AccountEndpoints.need(req, "optionId");
            for (JsonNode bibi : store.seed.path("bibis")) {
                for (JsonNode o : bibi.path("options")) {
                    if (!o.path("id").asText().equals(optionId)) continue;
                    if ("OVER".equals(bibi.path("status").asText())) throw new ApiError(100, "该比比已结束");
                    Map<String, String> votes = store.bibiVotes.computeIfAbsent(bibi.path("id").asText(), k -> new LinkedHashMap<>());
                    if (votes.containsKey(u.id)) throw new ApiError(100, "你已经投过票了");
                    votes.put(u.id, optionId);
                    ObjectNode n = Views.obj();
                    n.set("bibi", Views.bibi(store, bibi, u));
                    return n;
                }
            }
            throw new ApiError(100, "选项不存在");
        });

        b.route("bibi/createSecret/check", req -> {
            req.requireUser();
            JsonNode bibi = bibi(store, AccountEndpoints.need(req, "bibiId"));
            if ("OVER".equals(bibi.path("status").asText())) throw new ApiError(100, "该比比已结束，不能再发言");
            return Views.obj();
        });

        // the user's own post in the bibi, to share
        b.route("bibi/share/secret", req -> {
            User u = req.requireUser();
            String bibiId = AccountEndpoints.need(req, "bibiId");
            bibi(store, bibiId);
            for (Secret s : store.secretsNewestFirst()) {
                if (bibiId.equals(s.bibiId) && u.id.equals(s.authorId)) {
                    ObjectNode n = Views.obj();
                    n.set("secret", Views.secret(store, s, u));
                    return n;
                }
            }
            throw new ApiError(100, "你还没有在该比比中发言");
        });

        // how often the user's posts came first, second, third in the bibis that are over
        b.route("bibi/ranks", req -> {
            req.requireUser();
            String uid = AccountEndpoints.need(req, "uid");
            int[] places = new int[3];
            for (JsonNode bibi : store.seed.path("bibis")) {
                if (!"OVER".equals(bibi.path("status").asText())) continue;
                List<Secret> ranked = ranked(store, bibi.path("id").asText());
                for (int i = 0; i < Math.min(3, ranked.size()); i++) {
                    if (uid.equals(ranked.get(i).authorId) && !ranked.get(i).likes.isEmpty()) places[i]++;
                }
            }
            ObjectNode n = Views.obj();
            n.put("BIBI_KING", places[0]);
            n.put("BIBI_KING_SECOND", places[1]);
            n.put("BIBI_KING_THIRD", places[2]);
            return n;
        });

        // ---- image surveys ---------------------------------------------------------------------------

        b.route("survey", req -> {
            User u = req.requireUser();
            if ("GET".equals(req.method)) {
                ObjectNode n = Views.obj();
                n.set("survey", Views.secret(store, survey(store, req.param("id"), "SURVEY"), u));
                return n;
            }
            Secret s = newSecret(store, req, u, "SURVEY");
            for (Map.Entry<String, byte[]> f : req.files.entrySet()) {
                if (!f.getKey().startsWith("images")) continue;
                SurveyOption o = option(store, s);
                o.imageId = store.nextId();
                store.images.put(o.imageId, f.getValue());
            }
            if (s.options.size() < 2) throw new ApiError(100, "请至少选择两张图片");
            store.secrets.put(s.id, s);
            ObjectNode n = Views.obj();
            n.set("survey", Views.secret(store, s, u));
            return n;
        });

        b.route("survey/vote", req -> {
            User u = req.requireUser();
            Secret s = vote(store, u, AccountEndpoints.need(req, "optionId"));
            ObjectNode view = Views.secret(store, s, u);
            view.put("@c", ".MobileSecretSurvey");
            view.set("mobileSecretSurveyOptions", Views.secretSurveyOptions(store, s, u, false));
            view.put("voteSum", Views.voteSum(s));
            ObjectNode n = Views.obj();
            n.set("survey", view);
            return n;
        });

        b.route("survey/unsubscribe", req -> {
            User u = req.requireUser();
            Secret s = store.secret(AccountEndpoints.need(req, "id"));
            s.surveyUnsubscribed.add(u.id);
            u.subscribedSecrets.remove(s.id);
            return Views.obj();
        });

        // ---- secret surveys: two options (text and/or picture), a background ----------------------------

        b.route("secret/survey/create", req -> {
            User u = req.requireUser();
            Secret s = newSecret(store, req, u, "SECRET_SURVEY");
            for (String side : new String[]{"f", "s"}) {
                SurveyOption o = option(store, s);
                o.text = req.param(side + "Text");
                byte[] pic = req.files.get(side + "pic");
                if (pic != null) {
                    o.imageId = store.nextId();
                    store.images.put(o.imageId, pic);
                }
                if ((o.text == null || o.text.trim().isEmpty()) && o.imageId == null) throw new ApiError(100, "请填写两个选项");
            }
            if (req.files.get("bg") != null) {
                s.backgroundImageId = store.nextId();
                store.images.put(s.backgroundImageId, req.files.get("bg"));
            }
            store.secrets.put(s.id, s);
            u.novice = false;
            ObjectNode n = Views.obj();
            n.set("secret", Views.secret(store, s, u));
            n.set("loginUser", Views.scopedUser(u, s.anonymous));
            return n;
        });

        b.route("secret/survey/vote", req -> {
            User u = req.requireUser();
            // 127: the app asks for gender and birthday first (VoteSetBirthdayActivity)
            if (u.gender == null || u.birthday == null) throw new ApiError(127, "投票前请先设置性别和生日");
            Secret s = vote(store, u, AccountEndpoints.need(req, "optionId"));
            ObjectNode n = Views.obj();
            n.set("secret", Views.secret(store, s, u));
            return n;
        });

        b.route("secret/survey/detail", req -> {
            User u = req.requireUser();
            Secret s = survey(store, AccountEndpoints.need(req, "sid"), "SECRET_SURVEY");
            ObjectNode n = Views.obj();
            n.set("surveyAnalysis", Views.secretSurveyOptions(store, s, u, true));
            return n;
        });

        // the result as a picture (PNG, base64): one bar per option, as long as its share of the votes
        b.route("secret/survey/analysis/image", req -> {
            req.requireUser();
            Secret s = survey(store, AccountEndpoints.need(req, "sid"), "SECRET_SURVEY");
            long sum = Views.voteSum(s);
            BufferedImage img = new BufferedImage(480, 60 + 60 * s.options.size(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            Color[] colors = {new Color(0xF5A623), new Color(0x4A90E2)};
            for (int i = 0; i < s.options.size(); i++) {
                int width = sum == 0 ? 0 : (int) (440 * s.options.get(i).voters.size() / sum);
                g.setColor(colors[i % colors.length]);
                g.fillRect(20, 40 + 60 * i, Math.max(width, 2), 36);
            }
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            ObjectNode n = Views.obj();
            n.put("imageBase64", Base64.getEncoder().encodeToString(png.toByteArray()));
            return n;
        });
    }

    private static JsonNode bibi(Store store, String id) {
        JsonNode bibi = Views.bibiSeed(store, id);
        if (bibi == null) throw new ApiError(100, "比比不存在");
        return bibi;
    }

    /** The posts in a bibi, most liked first (earlier first among equals). */
    private static List<Secret> ranked(Store store, String bibiId) {
        List<Secret> list = new ArrayList<>();
        for (Secret s : store.secrets.values()) if (!s.removed && bibiId.equals(s.bibiId)) list.add(s);
        list.sort((x, y) -> y.likes.size() - x.likes.size());
        return list;
    }

    /** A post shown as one of the best of its bibi: king places 0..2 when over, else FINE (-1). */
    private static ObjectNode star(Store store, Secret s, User viewer, int place, JsonNode bibi) {
        ObjectNode n = Views.secret(store, s, viewer);
        String[] kings = {"BIBI_KING", "BIBI_KING_SECOND", "BIBI_KING_THIRD"};
        n.put("bibiFineStarType", place < 0 || !"OVER".equals(bibi.path("status").asText()) ? "FINE" : kings[place]);
        return n;
    }

    private static Secret newSecret(Store store, Req req, User u, String kind) {
        Secret s = new Secret();
        s.id = store.nextId();
        s.authorId = u.id;
        s.content = req.param("content") == null ? "" : req.param("content");
        s.type = req.param("type");
        s.circleId = req.param("circleId");
        s.bibiId = req.param("bibiId");
        s.anonymous = !"false".equals(req.param("anonymous"));
        s.strangerEnabled = !"false".equals(req.param("strangerEnabled"));
        s.labels.addAll(req.list("labels"));
        s.surveyKind = kind;
        return s;
    }

    private static SurveyOption option(Store store, Secret s) {
        SurveyOption o = new SurveyOption();
        o.id = store.nextId();
        s.options.add(o);
        return o;
    }

    private static Secret survey(Store store, String id, String kind) {
        Secret s = store.secret(id);
        if (!kind.equals(s.surveyKind)) throw new ApiError(100, "调查不存在");
        return s;
    }

    /** One vote per user and survey (100: voted already). */
    private static Secret vote(Store store, User u, String optionId) {
        for (Secret s : store.secrets.values()) {
            for (SurveyOption o : s.options) {
                if (!o.id.equals(optionId)) continue;
                if (s.removed) throw new ApiError(118, "该内容已删除");
                for (SurveyOption x : s.options) if (x.voters.contains(u.id)) throw new ApiError(100, "你已经投过票了");
                o.voters.add(u.id);
                return s;
            }
        }
        throw new ApiError(100, "选项不存在");
    }
}
