/*
 * Part of the stand-in for the app's own server: the user's messages (table messages, rows {id,
 * userId, type personal|system|favour, title, content, read, time, url}) listed by type and page,
 * marked read and deleted; and what the chat screen asks before a chat: whether the user's chat
 * is open (an IM token on the user), the peers' IM presence (table imStatus, rows {userId, status
 * 1 online|0 offline|other gone, phoneType}) and a user's ID check state.
 */
package com.qh.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

class MessageCommands {

    /** The message types as the app numbers them: 0 system, 1 personal (orders), 2 favour. */
    private static final String[] TYPES = {"system", "personal", "favour"};

    private static String enc(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8");
    }

    /** The ids in msgList: [{"id": ...}, ...]. */
    private static List<String> ids(JSONObject params) throws Exception {
        List<String> ids = new ArrayList<>();
        JSONArray list = params.optJSONArray("msgList");
        for (int i = 0; list != null && i < list.length(); i++) {
            ids.add(list.getJSONObject(i).optString("id"));
        }
        return ids;
    }

    static void register(StubServer server) {
        Store store = server.store;

        // one page of the user's messages of a type, newest first; dataCount counts them all
        server.register("getSellerMessage", (req, reply) -> {
            String userId = req.user().getString("username");
            int type = Integer.parseInt(req.params.optString("type", "-1"));
            if (type < 0 || type >= TYPES.length) {
                throw new StubServer.Refused("2", "消息类型不正确");
            }
            int page = Math.max(1, Integer.parseInt(req.params.optString("pageIndex", "1")));
            int size = Integer.parseInt(req.params.optString("pageSize", "14"));
            JSONArray rows = store.where("messages", "userId", userId);
            List<JSONObject> found = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++) {
                if (TYPES[type].equals(rows.getJSONObject(i).optString("type"))) {
                    found.add(rows.getJSONObject(i));
                }
            }
            found.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
            JSONArray list = new JSONArray();
            for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
                JSONObject m = found.get(i);
                list.put(new JSONObject().put("id", m.getString("id")).put("name", enc(m.optString("title")))
                        .put("profile", enc(m.optString("content"))).put("time", enc(m.optString("time")))
                        .put("read", m.optBoolean("read") ? "1" : "0").put("url", enc(m.optString("url"))));
            }
            reply.put("returnData", new JSONObject().put("dataCount", String.valueOf(found.size()))
                    .put("messageList", list));
        });

        server.register("setMessageRead", (req, reply) -> {
            String userId = req.user().getString("username");
            List<String> ids = ids(req.params);
            JSONArray rows = store.where("messages", "userId", userId);
            for (int i = 0; i < rows.length(); i++) {
                if (ids.contains(rows.getJSONObject(i).optString("id"))) {
                    rows.getJSONObject(i).put("read", true);
                }
            }
        });

        server.register("setMessageDel", (req, reply) -> {
            String userId = req.user().getString("username");
            List<String> ids = ids(req.params);
            JSONArray rows = store.table("messages");
            for (int i = rows.length() - 1; i >= 0; i--) {
                JSONObject m = rows.getJSONObject(i);
                if (m.optString("userId").equals(userId) && ids.contains(m.optString("id"))) {
                    rows.remove(i);
                }
            }
        });

        // chat is open to a user who holds an IM token; closed, status 0 says why
        server.register("getRongOpenStatus", (req, reply) -> {
            boolean open = req.user().optString("rongyuntoken").length() > 0;
            reply.put("returnData", new JSONObject().put("status", open ? "1" : "0")
                    .put("message", open ? "" : "您的聊天功能已关闭，请联系客服"));
        });

        // presence of each named IM user that the service knows, keyed by user id
        server.register("getUserIMStatus", (req, reply) -> {
            JSONArray names = req.params.optJSONArray("userIdList");
            JSONObject data = new JSONObject();
            for (int i = 0; names != null && i < names.length(); i++) {
                JSONArray rows = store.where("imStatus", "userId", names.optString(i));
                if (rows.length() > 0) {
                    JSONObject row = rows.getJSONObject(0);
                    data.put(row.getString("userId"), new JSONObject().put("status", row.optString("status"))
                            .put("phoneType", row.optString("phoneType")));
                }
            }
            reply.put("returnData", data);
        });

        // the ID check state of the user named by userSearch (1 = checked)
        server.register("getUserIdCardAuthStatus", (req, reply) -> {
            req.user();
            JSONObject searched = store.findUser(req.params.optString("userSearch"));
            if (searched == null) {
                throw new StubServer.Refused("2", "用户不存在");
            }
            reply.put("returnData", new JSONObject().put("status", searched.optString("idAuthStatus", "0")));
        });
    }
}
