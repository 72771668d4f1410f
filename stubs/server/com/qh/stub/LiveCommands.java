/*
 * Part of the stand-in for the app's own server: live rooms. The choice and hot lists, a room's
 * info for a viewer or a visitor, likes, following rooms, a room's goods list and the product its
 * managers push, muting users in a room, picture uploads and room reports. A room's id is its
 * shop's id; its goods lists, followers, muted users and reports are kept in their own tables.
 */
package com.qh.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class LiveCommands {

    public static void register(StubServer server) {
        Store store = server.store;
        // a visitor may look at a room, its goods and like it
        server.openPaths.add("GET /api/live/liveroom/");
        server.openPaths.add("GET /api/live/goodslist/");
        server.openPaths.add("GET /api/live/like/");

        // the rooms most watched, live or recorded
        server.register("GET /api/live/hotchoice", (req, reply) -> {
            req.user();
            JSONArray rooms = byViews(store.table("liveRooms"));
            JSONArray data = new JSONArray();
            for (int i = 0; i < rooms.length() && i < 5; i++) {
                JSONObject room = rooms.getJSONObject(i);
                data.put(new JSONObject().put("id", room.getString("id"))
                        .put("avatarurl", url(room.getString("avatarurl")))
                        .put("companyname", room.getString("companyname"))
                        .put("name", room.getString("name"))
                        .put("viewcount", room.optInt("views"))
                        .put("likecount", room.optInt("likes"))
                        .put("imgurl", url(room.getString("imgurl")))
                        .put("url", url(room.optString("lastvideourl")))
                        .put("status", room.optInt("status") == 1));
            }
            reply.put("data", data);
        });

        // all rooms, the live ones first, a page at a time
        server.register("GET /api/live/choicelist", (req, reply) -> {
            req.user();
            int page = Math.max(1, req.params.optInt("pageIndex", 1));
            int size = Math.max(1, req.params.optInt("pageSize", 14));
            JSONArray rooms = byViews(store.table("liveRooms"));
            JSONArray sorted = new JSONArray();
            for (int pass = 1; pass >= 0; pass--) {
                for (int i = 0; i < rooms.length(); i++) {
                    if ((rooms.getJSONObject(i).optInt("status") == 1 ? 1 : 0) == pass) {
                        sorted.put(rooms.getJSONObject(i));
                    }
                }
            }
            JSONArray list = new JSONArray();
            for (int i = (page - 1) * size; i < sorted.length() && i < page * size; i++) {
                JSONObject room = sorted.getJSONObject(i);
                list.put(new JSONObject().put("id", Integer.parseInt(room.getString("id")))
                        .put("name", room.getString("name"))
                        .put("fileurl", url(room.optString("lastvideourl")))
                        .put("imgurl", url(room.getString("imgurl")))
                        .put("viewcount", room.optInt("views"))
                        .put("likecount", room.optInt("likes"))
                        .put("status", room.optInt("status") == 1)
                        .put("type", room.optBoolean("official"))
                        .put("liveduration", room.optLong("duration")));
            }
            reply.put("data", new JSONObject().put("count", sorted.length()).put("list", list));
        });

        // a room as its viewer sees it; without a token the viewer is a visitor with a chat token of the device
        server.register("GET /api/live/liveroom/", (req, reply) -> {
            JSONObject room = room(store, req.params.optString("pathId"));
            String user = server.tokens.get(req.token);
            boolean visitor = user == null;
            room.put("views", room.optInt("views") + 1);
            if (!visitor && !room.getJSONArray("online").toString().contains("\"" + user + "\"")) {
                room.getJSONArray("online").put(user);
            }
            JSONObject data = new JSONObject().put("id", room.getString("id"))
                    .put("livepulluri", url(room.getString("pullurl")))
                    .put("avatarurl", url(room.getString("avatarurl")))
                    .put("companyname", room.getString("companyname"))
                    .put("name", room.getString("name"))
                    .put("description", room.getString("description"))
                    .put("listid", room.getString("listid"))
                    .put("listproductnum", goodsList(store, room.getString("listid")).length())
                    .put("likecount", room.optInt("likes"))
                    .put("viewcount", room.optInt("views"))
                    .put("ismanager", !visitor && isManager(room, user))
                    .put("isprohibited", !visitor && muted(store, room.getString("id"), user) != null)
                    .put("allprohibition", room.optBoolean("allprohibition"))
                    .put("iscollected", !visitor && follow(store, user, room.getString("id")) != null)
                    .put("vipnum", room.optInt("vipnum"))
                    .put("isquality", room.optBoolean("isquality"))
                    .put("ismemberdiscount", room.optBoolean("ismemberdiscount"))
                    .put("isvisitor", visitor)
                    .put("uuid", room.getString("uuid"))
                    .put("shortcutwords", room.optJSONArray("shortcutwords"))
                    .put("remindtext", room.optJSONArray("remindtext"))
                    .put("status", room.optInt("status"))
                    .put("token", visitor ? "im-visitor" + req.params.optString("deviceId") : "");
            String pushed = room.optString("pushproduct");
            if (!pushed.isEmpty()) {
                JSONObject product = ProductCommands.product(store, pushed);
                data.put("pushproduct", new JSONObject().put("productid", Integer.parseInt(pushed))
                        .put("productname", product.getString("name"))
                        .put("imageurl", url(product.getString("image")))
                        .put("beginprice", product.getString("price"))
                        .put("timeoutnum", room.optInt("pushtimeout")));
            }
            reply.put("data", data);
        });

        // likes of a device: the room's count grows by the count sent
        server.register("GET /api/live/like/", (req, reply) -> {
            JSONObject room = room(store, req.params.optString("pathId"));
            int count = req.params.optInt("count", 1);
            if (count <= 0 || req.params.optString("uuid").isEmpty()) {
                throw new StubServer.Refused("3", "参数错误");
            }
            room.put("likes", room.optInt("likes") + count);
        });

        // a manager shows one of the room's goods to the viewers
        server.register("GET /api/live/pushproduct/", (req, reply) -> {
            JSONObject room = room(store, req.params.optString("pathId"));
            if (!isManager(room, req.user().getString("username"))) {
                throw new StubServer.Refused("403", "您不是该直播间的管理员");
            }
            String productId = req.params.optString("productId");
            if (!goodsList(store, room.getString("listid")).toString().contains("\"" + productId + "\"")) {
                throw new StubServer.Refused("3", "该商品不在直播商品列表中");
            }
            room.put("pushproduct", productId);
        });

        // follow or stop following a room
        server.register("POST /api/live/collect", (req, reply) -> {
            String user = req.user().getString("username");
            JSONObject room = room(store, req.params.optString("roomid"));
            JSONObject row = follow(store, user, room.getString("id"));
            if (req.params.optBoolean("collect")) {
                if (row == null) {
                    store.table("liveFollows").put(new JSONObject().put("userId", user)
                            .put("roomId", room.getString("id")).put("addtime", System.currentTimeMillis() / 1000));
                }
            } else if (row != null) {
                remove(store.table("liveFollows"), row);
            }
        });

        // the rooms that the user follows, the newest followed first
        server.register("GET /api/live/collectlist", (req, reply) -> {
            String user = req.user().getString("username");
            JSONArray rows = store.where("liveFollows", "userId", user);
            java.util.List<JSONObject> follows = new java.util.ArrayList<>();
            for (int i = 0; i < rows.length(); i++) {
                follows.add(rows.getJSONObject(i));
            }
            follows.sort((a, b) -> Long.compare(b.optLong("addtime"), a.optLong("addtime")));
            int skip = Math.max(0, req.params.optInt("SkipNum", 0));
            int size = Math.max(1, req.params.optInt("PageSize", 14));
            JSONArray data = new JSONArray();
            for (int i = skip; i < follows.size() && i < skip + size; i++) {
                JSONObject room = room(store, follows.get(i).getString("roomId"));
                data.put(new JSONObject().put("id", room.getString("id"))
                        .put("avatarurl", url(room.getString("avatarurl")))
                        .put("companyname", room.getString("companyname"))
                        .put("addtime", follows.get(i).optLong("addtime"))
                        .put("imgurl", url(room.getString("imgurl")))
                        .put("name", room.getString("name"))
                        .put("status", room.optInt("status"))
                        .put("viewcount", room.optInt("views"))
                        .put("likecount", room.optInt("likes"))
                        .put("lastvideourl", url(room.optString("lastvideourl"))));
            }
            reply.put("data", data);
        });

        // the goods of a room's list, in their list order
        server.register("GET /api/live/goodslist/", (req, reply) -> {
            JSONArray ids = goodsList(store, req.params.optString("pathId"));
            JSONArray data = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                JSONObject product = ProductCommands.product(store, ids.getString(i));
                data.put(new JSONObject().put("productid", Integer.parseInt(product.getString("id")))
                        .put("productname", product.getString("name"))
                        .put("imageurl", url(product.getString("image")))
                        .put("beginprice", product.getString("price"))
                        .put("sort", i + 1));
            }
            reply.put("data", data);
        });

        // the users muted in a room, for its managers
        server.register("GET /api/live/prohibitionslist/", (req, reply) -> {
            JSONObject room = room(store, req.params.optString("pathId"));
            if (!isManager(room, req.user().getString("username"))) {
                throw new StubServer.Refused("403", "您不是该直播间的管理员");
            }
            JSONArray rows = store.where("liveProhibitions", "roomId", room.getString("id"));
            JSONArray data = new JSONArray();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                JSONObject user = store.findUser(row.getString("username"));
                data.put(new JSONObject().put("id", i + 1)
                        .put("avatarurl", url(user.optString("avatarurl")))
                        .put("username", user.getString("username"))
                        .put("name", user.optString("nickname"))
                        .put("type", row.optInt("type"))
                        .put("status", room.getJSONArray("online").toString().contains("\"" + user.getString("username") + "\"") ? 1 : 0));
            }
            reply.put("data", data);
        });

        // a manager mutes a user of the room (type 0 for a while, 1 for long) or lifts the ban
        server.register("POST /api/live/prohibitions", (req, reply) -> {
            JSONObject room = room(store, req.params.optString("roomid"));
            String manager = req.user().getString("username");
            if (!isManager(room, manager)) {
                throw new StubServer.Refused("403", "您不是该直播间的管理员");
            }
            JSONObject user = store.findUser(req.params.optString("username"));
            if (user == null) {
                throw new StubServer.Refused("3", "用户不存在");
            }
            if (user.getString("username").equals(manager)) {
                throw new StubServer.Refused("3", "不能禁言自己");
            }
            JSONObject row = muted(store, room.getString("id"), user.getString("username"));
            if (req.params.optBoolean("isprohibitions")) {
                if (row == null) {
                    row = new JSONObject().put("roomId", room.getString("id")).put("username", user.getString("username"));
                    store.table("liveProhibitions").put(row);
                }
                row.put("type", req.params.optInt("type")).put("by", manager).put("time", MoneyCommands.now());
            } else if (row != null) {
                remove(store.table("liveProhibitions"), row);
            }
        });

        // a picture sent as multipart form data; its id is what a report names
        server.register("POST /api/user/upload", (req, reply) -> {
            String user = req.user().getString("username");
            int size = fileSize(req.body);
            if (size <= 0) {
                throw new StubServer.Refused("3", "请选择要上传的图片");
            }
            JSONArray uploads = store.table("uploads");
            int id = uploads.length() + 1;
            String url = url("/img/upload/" + id + ".jpg");
            uploads.put(new JSONObject().put("id", id).put("url", url).put("size", size).put("userId", user));
            reply.put("data", new JSONArray().put(new JSONObject().put("id", id).put("url", url)));
        });

        // a report of a room: its type, what happened and the pictures uploaded for it
        server.register("POST /api/live/livereport", (req, reply) -> {
            String user = req.user().getString("username");
            JSONObject room = room(store, req.params.optString("roomid"));
            int type = req.params.optInt("type");
            if (type <= 0) {
                throw new StubServer.Refused("3", "请选择举报类型");
            }
            JSONArray images = req.params.optJSONArray("imageurls");
            if (images == null || images.length() == 0) {
                throw new StubServer.Refused("3", "请上传图片");
            }
            JSONArray urls = new JSONArray();
            for (int i = 0; i < images.length(); i++) {
                int id = images.getJSONObject(i).optInt("id");
                JSONArray found = store.where("uploads", "id", String.valueOf(id));
                if (found.length() == 0 || !found.getJSONObject(0).optString("userId").equals(user)) {
                    throw new StubServer.Refused("3", "图片不存在");
                }
                urls.put(found.getJSONObject(0).getString("url"));
            }
            store.table("liveReports").put(new JSONObject().put("userId", user).put("roomId", room.getString("id"))
                    .put("type", type).put("description", req.params.optString("description"))
                    .put("images", urls).put("time", MoneyCommands.now()));
        });
    }

    static JSONObject room(Store store, String id) throws Exception {
        JSONObject room = store.row("liveRooms", "id", id);
        if (room == null) {
            throw new StubServer.Refused("404", "直播间不存在");
        }
        return room;
    }

    /** The product ids of a goods list; a list that does not exist is empty. */
    static JSONArray goodsList(Store store, String listId) throws Exception {
        JSONObject list = store.row("liveGoodsLists", "id", listId);
        return list == null ? new JSONArray() : list.getJSONArray("productIds");
    }

    static boolean isManager(JSONObject room, String user) {
        JSONArray managers = room.optJSONArray("managers");
        return managers != null && managers.toString().contains("\"" + user + "\"");
    }

    static JSONObject follow(Store store, String user, String roomId) throws Exception {
        return store.row("liveFollows", "userId", user, "roomId", roomId);
    }

    static JSONObject muted(Store store, String roomId, String user) throws Exception {
        return store.row("liveProhibitions", "roomId", roomId, "username", user);
    }

    static void remove(JSONArray table, JSONObject row) {
        for (int i = table.length() - 1; i >= 0; i--) {
            if (table.opt(i) == row) {
                table.remove(i);
            }
        }
    }

    /** The rooms, the most viewed first. */
    static JSONArray byViews(JSONArray rooms) throws Exception {
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        for (int i = 0; i < rooms.length(); i++) {
            list.add(rooms.getJSONObject(i));
        }
        list.sort((a, b) -> Integer.compare(b.optInt("views"), a.optInt("views")));
        return new JSONArray(list);
    }

    /** A path of the data as an address on the stand-in; an empty path stays empty. */
    static String url(String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? (path == null ? "" : path)
                : System.getProperty("qh.api.base1") + path;
    }

    /** The length of the file part of a multipart body: between its headers and the closing boundary. */
    static int fileSize(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n");
        int end = text.lastIndexOf("\r\n--");
        return start < 0 || end < start + 4 ? 0 : end - (start + 4);
    }
}
