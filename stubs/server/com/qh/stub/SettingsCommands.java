/*
 * Part of the stand-in for the app's own server: settings, feedback, web pages and scanning.
 * Push settings: table pushSwitch holds one row a user (userId, timeBegin, timeEnd, switchList of
 * id/name/status); a user without a row starts from the row whose userId is "" (the defaults).
 * Feedback: setUploadImage keeps an uploaded picture in table uploads and answers its address
 * (URL-encoded, as the app decodes it); setUserComment keeps the feedback in table feedback.
 * Articles: table articles (id, type: the index of the app's article types, title, time, content
 * as HTML); the list pages one type, newest first; text fields go out URL-encoded.
 * Scanning: table payCodes holds the codes that name orders to pay (code, orderId, money, userId,
 * status "0" unpaid); a scanned pay code answers the unpaid orders of the user who scanned it.
 * (Scan-to-log-in codes are AccountCommands'.)
 */
package com.qh.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class SettingsCommands {

    /** The user's push settings row, made from the defaults on first use. */
    static JSONObject pushRow(Store store, String userId) throws Exception {
        JSONArray rows = store.where("pushSwitch", "userId", userId);
        if (rows.length() > 0) {
            return rows.getJSONObject(0);
        }
        JSONObject row = new JSONObject(store.where("pushSwitch", "userId", "").getJSONObject(0).toString());
        row.put("userId", userId);
        store.table("pushSwitch").put(row);
        return row;
    }

    public static void register(StubServer server) {
        Store store = server.store;

        server.register("getPushSwitch", (req, reply) -> {
            JSONObject row = pushRow(store, req.user().getString("username"));
            JSONObject data = new JSONObject(row.toString());
            data.remove("userId");
            reply.put("returnData", data);
        });

        server.register("setPushSwitch", (req, reply) -> {
            JSONObject row = pushRow(store, req.user().getString("username"));
            JSONArray changes = req.params.optJSONArray("switchList");
            JSONArray switches = row.getJSONArray("switchList");
            for (int i = 0; changes != null && i < changes.length(); i++) {
                JSONObject change = changes.getJSONObject(i);
                JSONObject found = null;
                for (int j = 0; j < switches.length(); j++) {
                    if (switches.getJSONObject(j).getString("id").equals(change.optString("id"))) {
                        found = switches.getJSONObject(j);
                    }
                }
                if (found == null) {
                    throw new StubServer.Refused("3", "没有该消息类型");
                }
                found.put("status", "1".equals(change.optString("status")) ? "1" : "0");
            }
            if (req.params.optString("timeBegin").length() > 0) {
                row.put("timeBegin", req.params.getString("timeBegin"));
            }
            if (req.params.optString("timeEnd").length() > 0) {
                row.put("timeEnd", req.params.getString("timeEnd"));
            }
        });

        server.register("setUploadImage", (req, reply) -> {
            String data = req.params.optString("data");
            if (data.length() == 0) {
                throw new StubServer.Refused("3", "图片不能为空");
            }
            JSONArray uploads = store.table("uploads");
            String url = System.getProperty("qh.api.base1") + "/img/upload/" + (uploads.length() + 1) + ".jpg";
            uploads.put(new JSONObject().put("url", url).put("size", java.util.Base64.getMimeDecoder().decode(data).length));
            reply.put("returnData", new JSONObject().put("url", URLEncoder.encode(url, "UTF-8")));
        });

        server.register("setUserComment", (req, reply) -> {
            String content = URLDecoder.decode(req.params.optString("content"), "UTF-8");
            String error = URLDecoder.decode(req.params.optString("error"), "UTF-8");
            JSONArray images = req.params.optJSONArray("imageList");
            if (content.trim().length() == 0 && error.length() == 0 && (images == null || images.length() == 0)) {
                throw new StubServer.Refused("3", "请填写您要反馈的数据");
            }
            store.table("feedback").put(new JSONObject()
                    .put("type", req.params.optString("type"))
                    .put("contact", req.params.optString("contact"))
                    .put("content", content)
                    .put("error", error)
                    .put("imageList", images == null ? new JSONArray() : images)
                    .put("time", MoneyCommands.now()));
        });

        server.register("setScanPayCode", (req, reply) -> {
            String userId = req.user().getString("username");
            JSONArray rows = store.where("payCodes", "code", req.params.optString("code"));
            if (rows.length() == 0) {
                throw new StubServer.Refused("3", "支付码无效");
            }
            JSONArray list = new JSONArray();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                if (userId.equals(row.optString("userId")) && "0".equals(row.optString("status"))) {
                    list.put(new JSONObject().put("id", row.getString("orderId")).put("money", row.getString("money")));
                }
            }
            reply.put("returnData", new JSONObject().put("orderList", list));
        });

        server.register("getArticleList", (req, reply) -> {
            JSONArray rows = store.where("articles", "type", req.params.optString("iType"));
            java.util.List<JSONObject> sorted = new java.util.ArrayList<>();
            for (int i = 0; i < rows.length(); i++) {
                sorted.add(rows.getJSONObject(i));
            }
            sorted.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
            int pageIndex = Math.max(1, req.params.optInt("pageIndex", 1));
            int pageSize = Math.max(1, req.params.optInt("pageSize", 10));
            JSONArray list = new JSONArray();
            for (int i = (pageIndex - 1) * pageSize; i < Math.min(sorted.size(), pageIndex * pageSize); i++) {
                JSONObject a = sorted.get(i);
                list.put(new JSONObject()
                        .put("id", a.getString("id"))
                        .put("title", MoneyCommands.enc(a.getString("title")))
                        .put("time", MoneyCommands.enc(a.getString("time"))));
            }
            reply.put("returnData", new JSONObject()
                    .put("dataCount", String.valueOf(sorted.size()))
                    .put("articleList", list));
        });

        server.register("getArticleDetail", (req, reply) -> {
            JSONArray rows = store.where("articles", "id", req.params.optString("articleId"));
            if (rows.length() == 0) {
                throw new StubServer.Refused("3", "文章不存在");
            }
            JSONObject a = rows.getJSONObject(0);
            reply.put("returnData", new JSONObject()
                    .put("title", MoneyCommands.enc(a.getString("title")))
                    .put("time", MoneyCommands.enc(a.getString("time")))
                    .put("content", MoneyCommands.enc(a.getString("content"))));
        });
    }
}
