/*
 * Part of the stand-in for the app's own server: sign-in, registration and account security.
 * SMS and e-mail codes (a phone or a mailbox is a device: the codes are kept in the table smsCodes,
 * where a run reads them), registering a mobile, finding and resetting a forgotten login password,
 * changing it, activating an account and turning it into a buyer account, binding WeChat/QQ
 * accounts and a mobile, the account centre's states, scan-to-log-in and cancellation requests.
 * (userLogin and /api/auth/appuser are in StartCommands.)
 */
package com.qh.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Random;

class AccountCommands {

    private static final Random RANDOM = new Random();

    static void register(StubServer server) throws Exception {
        Store store = server.store;

        // --- SMS and e-mail codes ---
        server.register("sendSmsCaptcha", (req, reply) -> sendCode(store, "mobile", req.params));
        server.register("sendEmailCaptcha", (req, reply) -> sendCode(store, "email", req.params));
        server.register("checkSmsCaptcha", (req, reply) -> checkCode(store, "mobile", req.params));
        server.register("checkEmailCaptcha", (req, reply) -> checkCode(store, "email", req.params));

        // --- registration ---
        server.register("getMobileCanRegister", (req, reply) -> {
            String mobile = req.params.getString("mobile");
            if (store.findUser(mobile) != null) {
                throw new StubServer.Refused("0", "该手机号已注册");
            }
        });
        server.register("setUserRegisterNew", (req, reply) -> {
            String mobile = req.params.getString("mobile");
            if (store.findUser(mobile) != null) {
                throw new StubServer.Refused("0", "该手机号已注册");
            }
            if (!takeCheckedCode(store, "mobile", mobile)) {
                throw new StubServer.Refused("0", "请先验证手机");
            }
            String name = req.params.optString("name");
            JSONObject user = new JSONObject();
            user.put("username", name.length() > 0 ? name : mobile);
            user.put("passwordMd5", req.params.getString("password"));
            user.put("payPassword", "");
            user.put("nickname", "");
            user.put("mobile", mobile);
            user.put("email", "");
            user.put("avatarurl", "");
            user.put("rongyuntoken", "im-" + mobile);
            user.put("money", "0.00");
            user.put("channel", req.params.optString("channel"));
            store.table("users").put(user);
        });

        // --- forgotten, reset and changed login password ---
        server.register("getMobileIsBind", (req, reply) -> {
            // type "0": a mobile or an e-mail address, "1": a user name
            String info = req.params.getString("userInfo");
            JSONObject user = "1".equals(req.params.optString("type")) ? byName(store, info) : byMobileOrEmail(store, info);
            if (user == null) {
                throw new StubServer.Refused("0", "用户不存在");
            }
            reply.put("returnData", bindInfo(user));
        });
        server.register("getUserBindMobile", (req, reply) -> {
            JSONObject user = store.findUser(req.params.getString("userId"));
            if (user == null) {
                throw new StubServer.Refused("0", "用户不存在");
            }
            reply.put("returnData", bindInfo(user));
        });
        server.register("setForgetLoginPwd", (req, reply) -> {
            JSONObject user = store.findUser(req.params.getString("userId"));
            if (user == null) {
                throw new StubServer.Refused("0", "用户不存在");
            }
            String oldPwd = req.params.optString("oldPwd");
            if (oldPwd.length() > 0) {
                // a change while logged in: the old password proves the user
                if (!StubServer.passwordHash(user).equals(oldPwd)) {
                    throw new StubServer.Refused("0", "原密码错误");
                }
            } else if (!takeCheckedCode(store, "mobile", user.optString("mobile"))
                    && !takeCheckedCode(store, "email", user.optString("email"))) {
                // a forgotten password: a code sent to the user's mobile or mailbox proves the user
                throw new StubServer.Refused("0", "请先验证手机或邮箱");
            }
            String newPwd = req.params.getString("newPwd");
            if (newPwd.length() != 32) {
                throw new StubServer.Refused("0", "新密码格式错误");
            }
            user.remove("password");
            user.put("passwordMd5", newPwd);
        });

        // --- activating an account, a self-run (zy) seller account turned buyer ---
        server.register("activeUserAccount", (req, reply) -> {
            JSONObject user = req.user();
            // the code sent to the bound mobile or mailbox proves the owner
            if (!takeCheckedCode(store, "mobile", user.optString("mobile"))
                    && !takeCheckedCode(store, "email", user.optString("email"))) {
                throw new StubServer.Refused("0", "请先验证手机或邮箱");
            }
            user.put("active", true);
        });
        server.register("setZyUserToBuyer", (req, reply) -> {
            // userType "0" buyer, "1" self-run seller
            req.user().put("userType", "0");
        });

        // --- WeChat (thirdType "0") and QQ ("2") accounts bound to users, in the table thirdBinds ---
        server.register("userThirdBind", (req, reply) -> {
            JSONObject user = store.findUser(req.params.getString("mobile"));
            if (user == null) {
                // the caller then offers to register the mobile
                throw new StubServer.Refused("-1", "该手机号未注册");
            }
            bindThird(store, user, req.params);
            reply.put("returnData", new JSONObject().put("userId", user.getString("username")));
        });
        server.register("userAccountThirdBind", (req, reply) -> {
            JSONObject user = store.findUser(req.params.getString("userId"));
            if (user == null || !StubServer.passwordHash(user).equals(req.params.optString("userPwd"))) {
                throw new StubServer.Refused("2", "用户名或密码错误");
            }
            bindThird(store, user, req.params);
            reply.put("returnData", new JSONObject().put("userId", user.getString("username")));
        });
        server.register("userThirdRegisterBind", (req, reply) -> {
            server.commands.get("setUserRegisterNew").run(req, reply);
            bindThird(store, store.findUser(req.params.getString("mobile")), req.params);
        });
        server.register("POST /api/auth/third", (req, reply) -> {
            JSONObject bind = thirdBind(store, req.params.getString("thirdId"), req.params.getString("thirdType"));
            if (bind == null) {
                throw new StubServer.Refused("13", "该帐号未绑定用户");
            }
            JSONObject user = store.findUser(bind.getString("userId"));
            JSONObject shown = new JSONObject();
            for (String key : new String[]{"username", "nickname", "avatarurl", "mobile", "rongyuntoken"}) {
                shown.put(key, user.optString(key));
            }
            // no password is typed: the caller keeps the account's password string
            shown.put("password", StubServer.passwordHash(user));
            reply.put("data", new JSONObject().put("token", server.newToken(user.getString("username"))).put("user", shown));
        });
        server.register("getThirdBind", (req, reply) -> {
            String name = req.user().getString("username");
            JSONArray binds = store.where("thirdBinds", "userId", name);
            String weixin = "0", qq = "0";
            for (int i = 0; i < binds.length(); i++) {
                String type = binds.getJSONObject(i).getString("thirdType");
                if (type.equals("0")) weixin = "1";
                else if (type.equals("2")) qq = "1";
            }
            reply.put("returnData", new JSONObject().put("bindWeixin", weixin).put("bindQq", qq));
        });
        server.register("setThirdUnbind", (req, reply) -> {
            String name = req.user().getString("username");
            JSONArray binds = store.table("thirdBinds");
            for (int i = 0; i < binds.length(); i++) {
                JSONObject row = binds.getJSONObject(i);
                if (name.equals(row.getString("userId")) && req.params.getString("thirdType").equals(row.getString("thirdType"))) {
                    binds.remove(i);
                    return;
                }
            }
            throw new StubServer.Refused("0", "未绑定该帐号");
        });

        server.register("bindAccountMobile", (req, reply) -> {
            JSONObject user = req.user();
            String mobile = req.params.getString("mobile");
            JSONObject owner = store.findUser(mobile);
            if (owner != null && owner != user) {
                throw new StubServer.Refused("0", "该手机号已被其他帐号绑定");
            }
            if (!takeCheckedCode(store, "mobile", mobile)) {
                throw new StubServer.Refused("0", "请先验证手机");
            }
            user.put("mobile", mobile);
        });

        // --- scan-to-log-in: the website shows a code (table scanLogins), the logged-in app confirms it ---
        server.register("setScanLoginCode", (req, reply) -> {
            JSONObject scan = scanLogin(store, req.params.getString("code"));
            if (!scan.getString("status").equals("new")) {
                throw new StubServer.Refused("0", "二维码已失效，请刷新后重新扫描");
            }
            scan.put("status", "scanned");
        });
        server.register("setScanLoginOk", (req, reply) -> {
            JSONObject user = req.user();
            JSONObject scan = scanLogin(store, req.params.getString("code"));
            if (!scan.getString("status").equals("scanned")) {
                throw new StubServer.Refused("0", "二维码已失效，请刷新后重新扫描");
            }
            scan.put("status", "confirmed");
            scan.put("userId", user.getString("username"));
        });
        server.register("setScanLoginCancel", (req, reply) -> scanLogin(store, req.params.getString("code")).put("status", "cancelled"));

        // --- account cancellation request ---
        server.register("GET /api/user/usercancellation", (req, reply) -> reply.put("data",
                new JSONObject().put("cancellation", req.user().optBoolean("cancellation"))));
        server.register("POST /api/user/cancellation", (req, reply) -> {
            JSONObject user = req.user();
            if (user.optBoolean("cancellation")) {
                throw new StubServer.Refused("1", "已提交过注销申请");
            }
            user.put("cancellation", true);
        });
    }

    private static JSONObject scanLogin(Store store, String code) throws Exception {
        JSONArray rows = store.where("scanLogins", "code", code);
        if (rows.length() == 0) {
            throw new StubServer.Refused("0", "二维码无效");
        }
        return rows.getJSONObject(0);
    }

    /** Binds the third-party account (thirdId, thirdType) to the user, replacing the user's older one of that type. */
    private static void bindThird(Store store, JSONObject user, JSONObject params) throws Exception {
        String thirdId = params.getString("thirdId");
        String type = params.getString("thirdType");
        JSONObject taken = thirdBind(store, thirdId, type);
        if (taken != null && !taken.getString("userId").equals(user.getString("username"))) {
            throw new StubServer.Refused("0", "该帐号已绑定其他用户");
        }
        JSONArray binds = store.table("thirdBinds");
        for (int i = binds.length() - 1; i >= 0; i--) {
            JSONObject row = binds.getJSONObject(i);
            if (row.getString("userId").equals(user.getString("username")) && row.getString("thirdType").equals(type)) {
                binds.remove(i);
            }
        }
        binds.put(new JSONObject().put("userId", user.getString("username")).put("thirdType", type).put("thirdId", thirdId));
    }

    private static JSONObject thirdBind(Store store, String thirdId, String type) throws Exception {
        JSONArray rows = store.where("thirdBinds", "thirdId", thirdId);
        for (int i = 0; i < rows.length(); i++) {
            if (type.equals(rows.getJSONObject(i).getString("thirdType"))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject bindInfo(JSONObject user) throws Exception {
        return new JSONObject().put("userId", user.getString("username"))
                .put("mobile", user.optString("mobile")).put("email", user.optString("email"));
    }

    private static JSONObject byName(Store store, String name) throws Exception {
        JSONArray rows = store.where("users", "username", name);
        return rows.length() > 0 ? rows.getJSONObject(0) : null;
    }

    private static JSONObject byMobileOrEmail(Store store, String info) throws Exception {
        JSONArray rows = store.where("users", info.contains("@") ? "email" : "mobile", info);
        return rows.length() > 0 ? rows.getJSONObject(0) : null;
    }

    /** Makes a 6-digit code for the mobile or mailbox and keeps it in smsCodes, replacing an older one. */
    private static void sendCode(Store store, String key, JSONObject params) throws Exception {
        String to = params.optString(key);
        if (to.length() == 0) {
            throw new StubServer.Refused("0", key.equals("mobile") ? "手机号不能为空" : "邮箱不能为空");
        }
        JSONArray codes = store.table("smsCodes");
        for (int i = codes.length() - 1; i >= 0; i--) {
            if (to.equals(codes.getJSONObject(i).optString(key))) {
                codes.remove(i);
            }
        }
        codes.put(new JSONObject().put(key, to).put("smsType", params.optString("smsType"))
                .put("code", String.format("%06d", RANDOM.nextInt(1000000))).put("checked", false));
    }

    /** A code is right when it is the newest sent to that mobile or mailbox; it is then marked checked. */
    private static void checkCode(Store store, String key, JSONObject params) throws Exception {
        JSONArray rows = store.where("smsCodes", key, params.optString(key));
        if (rows.length() == 0 || !rows.getJSONObject(0).getString("code").equals(params.optString("captcha"))) {
            throw new StubServer.Refused("0", "验证码错误");
        }
        rows.getJSONObject(0).put("checked", true);
    }

    /** Uses up a checked code of the mobile or mailbox; false when there is none. */
    private static boolean takeCheckedCode(Store store, String key, String to) throws Exception {
        JSONArray codes = store.table("smsCodes");
        for (int i = 0; i < codes.length(); i++) {
            JSONObject row = codes.getJSONObject(i);
            if (to.length() > 0 && to.equals(row.optString(key)) && row.optBoolean("checked")) {
                codes.remove(i);
                return true;
            }
        }
        return false;
    }
}
