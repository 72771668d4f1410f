/*
 * Part of the stand-in for the app's own server: the commands that the app's start sends
 * (kept login, device report, message and cart badges, the launch ad) and the plain login.
 */
package com.qh.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class StartCommands {

    static void register(StubServer server) throws Exception {
        StubServer.Command login = (req, reply) -> {
            // userLogin (version 0) sends userId/userPwd, /api/auth/appuser username/password
            String name = req.params.optString("username", req.params.optString("userId"));
            String pwd = req.params.optString("password", req.params.optString("userPwd"));
            JSONObject user = server.store.findUser(name);
            if (user == null || !StubServer.passwordHash(user).equals(pwd)) {
                throw new StubServer.Refused("2", "用户名或密码错误");
            }
            JSONObject shown = new JSONObject();
            for (String key : new String[]{"username", "nickname", "avatarurl", "mobile", "rongyuntoken"}) {
                shown.put(key, user.optString(key));
            }
            reply.put("data", new JSONObject().put("token", server.newToken(user.getString("username"))).put("user", shown));
        };
        server.register("POST /api/auth/appuser", login);
        // version 0 callers read the user from returnData, its text fields URL-encoded
        server.register("userLogin", (req, reply) -> {
            login.run(req, reply);
            JSONObject user = server.store.findUser(reply.getJSONObject("data").getJSONObject("user").getString("username"));
            JSONObject data = new JSONObject();
            data.put("userType", user.optString("userType", "0"));
            data.put("userName", java.net.URLEncoder.encode(user.optString("nickname"), "UTF-8"));
            data.put("image", java.net.URLEncoder.encode(user.optString("avatarurl"), "UTF-8"));
            data.put("mobile", user.optString("mobile"));
            data.put("email", java.net.URLEncoder.encode(user.optString("email"), "UTF-8"));
            data.put("token", user.optString("rongyuntoken"));
            reply.put("returnData", data);
        });

        server.register("setDeviceMsg", (req, reply) -> req.user().put("deviceMsg", req.params.optString("deviceMsg")));

        server.register("getSellerMessageStatistics", (req, reply) -> {
            JSONArray messages = server.store.where("messages", "userId", req.user().getString("username"));
            int personal = 0, system = 0, favour = 0;
            for (int i = 0; i < messages.length(); i++) {
                JSONObject m = messages.getJSONObject(i);
                if (!m.optBoolean("read")) {
                    String type = m.optString("type");
                    if (type.equals("personal")) personal++;
                    else if (type.equals("system")) system++;
                    else favour++;
                }
            }
            reply.put("returnData", new JSONObject().put("numsPersonal", String.valueOf(personal))
                    .put("numsSystem", String.valueOf(system)).put("numsFavour", String.valueOf(favour)));
        });

        server.register("getShoppingCartNums", (req, reply) -> {
            JSONArray rows = server.store.where("cart", "userId", req.user().getString("username"));
            int nums = 0;
            for (int i = 0; i < rows.length(); i++) {
                nums += rows.getJSONObject(i).optInt("nums");
            }
            reply.put("returnData", new JSONObject().put("nums", String.valueOf(nums)));
        });

        // the launch ad that has not ended yet and began last; an empty returnData when there is none
        server.register("getSplashAd", (req, reply) -> {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date now = new Date();
            JSONArray ads = server.store.table("splashAds");
            JSONObject shown = null;
            for (int i = 0; i < ads.length(); i++) {
                JSONObject ad = ads.getJSONObject(i);
                if (format.parse(ad.getString("timeEnd")).after(now) && (shown == null
                        || format.parse(ad.getString("timeBegin")).after(format.parse(shown.getString("timeBegin"))))) {
                    shown = ad;
                }
            }
            if (shown == null) {
                reply.put("returnData", "");
                return;
            }
            String base = System.getProperty("qh.api.base1");
            reply.put("returnData", new JSONObject().put("imageUrl", base + shown.getString("imageUrl"))
                    .put("timeBegin", shown.getString("timeBegin")).put("timeEnd", shown.getString("timeEnd"))
                    .put("gotoUrl", base + shown.getString("gotoUrl")));
        });
    }
}
