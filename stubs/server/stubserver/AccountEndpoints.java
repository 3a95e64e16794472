/*
 * Part of the backend stand-in (see BackendStandIn): sign-up, sign-in, devices, profile, settings, app config.
 * Error codes are the app's MobileErrorCode numbers.
 */
package stubserver;

import com.fasterxml.jackson.databind.node.ObjectNode;

import stubserver.BackendStandIn.ApiError;
import stubserver.BackendStandIn.Req;
import stubserver.Store.User;

final class AccountEndpoints {
    static final int SHOW_MESSAGE = 100;
    static final int ERROR_PASSWORD = 101;
    static final int PHONE_REGISTERED = 102;
    static final int PHONE_NOT_REGISTERED = 103;
    static final int REGISTER_NEED_VERIFY_CODE = 105;
    static final int USER_VALIDATION_NEED = 106;

    private AccountEndpoints() {
    }

    static void register(final BackendStandIn b) {
        final Store store = b.store;

        // a code for a phone about to register (or re-register)
        b.route("register/verify_code", req -> {
            String pno = need(req, "pno");
            store.issueCode(pno);
            return Views.obj();
        });

        // a code for signing in on a new device
        b.route("device/verify_code", req -> {
            String pno = need(req, "pno");
            if (store.userByPhone(pno) == null) throw new ApiError(PHONE_NOT_REGISTERED, "该手机号尚未注册");
            store.issueCode(pno);
            return Views.obj();
        });

        // checks the code the user typed for a phone
        b.route("userAuth", req -> {
            String pno = need(req, "pno");
            if (!store.checkCode(pno, req.param("code"))) throw new ApiError(SHOW_MESSAGE, "验证码错误");
            ObjectNode n = Views.obj();
            n.put("registered", store.userByPhone(pno) != null);
            return n;
        });

        b.route("register/v2", req -> {
            String pno = need(req, "pno");
            String pwd = req.param("pwd");
            String code = req.param("code");
            boolean af = Boolean.parseBoolean(req.param("af"));
            boolean resetPwd = Boolean.parseBoolean(req.param("resetPwd"));
            if (code == null || code.isEmpty()) throw new ApiError(REGISTER_NEED_VERIFY_CODE, "请输入验证码");
            if (!store.checkCode(pno, code)) throw new ApiError(SHOW_MESSAGE, "验证码错误或已过期");
            if (pwd == null || pwd.length() < 6) throw new ApiError(SHOW_MESSAGE, "密码至少6位");
            User existing = store.userByPhone(pno);
            User u;
            if (existing != null && !af) {
                throw new ApiError(PHONE_REGISTERED, "该手机号已注册");
            } else if (existing != null && resetPwd) {
                u = existing;                       // keep the account, new password
                u.password = pwd;
            } else {
                if (existing != null) store.removeUser(existing);   // a new account for the phone
                u = store.createUser(pno, pwd);
            }
            store.useCode(pno);
            return signIn(store, req, u);
        });

        b.route("login", req -> {
            String pno = need(req, "pno");
            User u = store.userByPhone(pno);
            if (u == null) throw new ApiError(PHONE_NOT_REGISTERED, "该手机号尚未注册");
            if (!u.password.equals(req.param("pwd"))) throw new ApiError(ERROR_PASSWORD, "密码错误");
            String device = req.param("device_id");
            if (device != null && !u.devices.isEmpty() && !u.devices.contains(device)) {
                String code = req.param("code");
                if (code == null) throw new ApiError(USER_VALIDATION_NEED, "新设备登录需要验证");
                if (!store.checkCode(pno, code)) throw new ApiError(SHOW_MESSAGE, "验证码错误");
                store.useCode(pno);
            }
            ObjectNode data = signIn(store, req, u);
            u.novice = false;
            return data;
        });

        b.route("logout", req -> {
            req.requireUser().token = null;
            return Views.obj();
        });

        // first step of "forgot password": the code sent to the phone
        b.route("forgot/v2", req -> {
            String pno = need(req, "pno");
            if (store.userByPhone(pno) == null) throw new ApiError(PHONE_NOT_REGISTERED, "该手机号尚未注册");
            if (!store.checkCode(pno, req.param("code"))) throw new ApiError(SHOW_MESSAGE, "验证码错误");
            return Views.obj();
        });

        b.route("reset_pwd", req -> {
            String pno = need(req, "pno");
            User u = store.userByPhone(pno);
            if (u == null) throw new ApiError(PHONE_NOT_REGISTERED, "该手机号尚未注册");
            if (!store.checkCode(pno, req.param("code"))) throw new ApiError(SHOW_MESSAGE, "验证码错误");
            u.password = need(req, "pwd");
            u.token = null;
            store.useCode(pno);
            return Views.obj();
        });

        b.route("change_pwd", req -> {
            User u = req.requireUser();
            if (!u.password.equals(req.param("opwd"))) throw new ApiError(ERROR_PASSWORD, "原密码错误");
            u.password = need(req, "npwd");
            req.setCookie = "id=" + store.newToken(u) + "; Path=/";   // the app keeps the new session cookie
            return Views.obj();
        });

        b.route("config", req -> store.config);

        b.route("status", req -> {
            if (req.user != null) req.user.inBackground = Boolean.parseBoolean(req.param("inBackground"));
            return Views.obj();
        });

        b.route("device", req -> {
            if (req.user != null && req.param("imei") != null) req.user.devices.add(req.param("imei"));
            return Views.obj();
        });

        b.route("user/deviceInfo", req -> Views.obj());

        b.route("android/update/check", req -> {
            ObjectNode info = Views.obj();
            String newest = store.seed.path("newestVersion").asText(null);
            String v = req.param("v");
            boolean latest = newest == null || v == null || newest.equals(v);
            info.put("versionState", latest ? "NEWEST" : "SUPPORT");
            info.put("newestVersion", latest ? v : newest);
            info.put("releaseNote", store.seed.path("releaseNote").asText(""));
            info.put("downloadUrl", store.seed.path("downloadUrl").asText(""));
            ObjectNode n = Views.obj();
            n.set("mobileAppUpdateInfo", info);
            return n;
        });

        b.route("user/profile", req -> {
            User u = req.requireUser();
            if ("POST".equals(req.method)) {
                if (req.param("name") != null) u.name = req.param("name");
                if (req.param("nickname") != null) u.name = req.param("nickname");
                if (req.param("gender") != null) u.gender = req.param("gender");
                if (req.param("description") != null) u.description = req.param("description");
                if (req.param("birthday") != null) u.birthday = req.param("birthday");
                if (req.param("organizationId") != null && store.circle(req.param("organizationId")) != null) {
                    u.organizationId = req.param("organizationId");
                    store.circle(u.organizationId).members.add(u.id);
                }
                if (req.param("avatarId") != null) u.avatarUrl = Views.imageUrl(req.param("avatarId"));
            }
            return Views.profileResp(store, u);
        });

        // gender (once) and/or birthday; each is sent only when set (SurveyService.updateGenderBirthday)
        b.route("change_sex", req -> {
            User u = req.requireUser();
            if (req.param("birthday") == null || req.param("gender") != null) {
                if (u.gender != null) throw new ApiError(121, "性别已设置");
                u.gender = need(req, "gender");
            }
            if (req.param("birthday") != null) {
                // sent as "yyyy-M-d"; kept as the app reads it back: "<epoch seconds>:0" (MineInfoFragment, MineFragment)
                try {
                    u.birthday = new java.text.SimpleDateFormat("yyyy-MM-dd").parse(req.param("birthday")).getTime() / 1000 + ":0";
                } catch (java.text.ParseException e) {
                    throw new ApiError(SHOW_MESSAGE, "生日格式不正确");
                }
            }
            return Views.obj();
        });

        b.route("secret/user/information/{}", req -> {
            req.requireUser();
            String id = req.path.substring(req.path.lastIndexOf('/') + 1);
            User u = store.user(id);
            if (u == null) throw new ApiError(SHOW_MESSAGE, "用户不存在");
            ObjectNode n = Views.profileResp(store, u);
            // the user centre reads another user's page as OtherUserInfo.userInformation
            User viewer = req.user;
            ObjectNode info = n.putObject("userInformation");
            info.put("userId", u.id);
            info.set("mobileNamedUser", Views.namedUser(u));
            info.set("mobileSecretUserExtend", Views.userExtend(store, u));
            info.put("mobileApplyFriendStatus", Views.applyFriendStatus(store, viewer, u));
            info.put("mobileFollowButtonStatus", viewer.id.equals(u.id) ? "HIDDEN" : viewer.follows.contains(u.id) ? "DISABLE" : "ENABLE");
            long fans = 0;
            for (User x : store.users.values()) if (x.follows.contains(u.id)) fans++;
            info.put("userFansCount", fans);
            info.put("organizationValidated", Views.orgValidated(u));
            info.put("isShowData", true);
            if (store.circle(u.organizationId) != null) info.put("circleName", store.circle(u.organizationId).name);
            return n;
        });

        b.route("settings", req -> {
            User u = req.requireUser();
            if ("POST".equals(req.method)) {
                String org = req.param("organizationId");
                if (org != null && store.circle(org) != null) {
                    if (store.circle(u.organizationId) != null) store.circle(u.organizationId).members.remove(u.id);
                    if (u.organizationId != null && !u.organizationId.equals(org)) u.organizationHistory.add(u.organizationId);
                    u.organizationId = org;
                    store.circle(org).members.add(u.id);
                    // answered like user/profile, which the same callback reads
                    ObjectNode n = Views.profileResp(store, u);
                    n.setAll(Views.settings(u));
                    return n;
                }
                for (String key : req.params.keySet()) {
                    String v = req.param(key);
                    if ("true".equals(v) || "false".equals(v)) u.settings.put(key, Boolean.parseBoolean(v));
                    else u.settings.put(key, v);
                }
            }
            return Views.settings(u);
        });

        b.route("unlink", req -> {
            User u = req.requireUser();
            store.removeUser(u);
            return Views.obj();
        });

        b.route("ping", req -> Views.obj());
        b.route("statistic/event/collect", req -> {   // a JSON array of events, kept as they came
            for (com.fasterxml.jackson.databind.JsonNode e : BackendStandIn.JSON.readTree(req.body)) store.events.add(e);
            return Views.obj();
        });
        b.route("push/click", req -> Views.obj());
    }

    /** Signs the user in on the device the request names, with the id cookie, and answers LoginResp. */
    static ObjectNode signIn(Store store, Req req, User u) {
        String device = req.param("device_id");
        if (device != null) u.devices.add(device);
        req.setCookie = "id=" + store.newToken(u) + "; Path=/";
        req.user = u;
        return Views.login(store, u);
    }

    static String need(Req req, String name) {
        String v = req.param(name);
        if (v == null || v.isEmpty()) throw new ApiError(SHOW_MESSAGE, "缺少参数 " + name);
        return v;
    }
}
