/*
 * Part of the stand-in for the app's own server: the user's favourite products and shops
 * (tables favProducts and favSellers, rows {userId, productId|sellerId, addTime}, joined with
 * products and shops when listed): list by page, add, delete one or several; and the user's
 * coupons (table coupons, dates yyyy/MM/dd) by state, grouped by shop; the browsing history
 * (table traces, rows {id, userId, productId, addTime}) by day, delete, and the upload of what was
 * viewed while logged out.
 */
package com.qh.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class FavouriteCommands {

    static String now() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
    }

    /** One view of a product in the user's browsing history. */
    static void addTrace(Store store, String userId, String productId, String time) throws Exception {
        JSONArray traces = store.table("traces");
        int id = 1;
        for (int j = 0; j < traces.length(); j++) {
            id = Math.max(id, traces.getJSONObject(j).optInt("id") + 1);
        }
        traces.put(new JSONObject().put("id", String.valueOf(id)).put("userId", userId)
                .put("productId", productId).put("addTime", time));
    }

    /** The day a row was added, as the lists send it: yyyy-MM-dd. */
    static String day(JSONObject fav) {
        String time = fav.optString("addTime");
        return time.substring(0, Math.min(10, time.length())).replace('/', '-');
    }

    /** The user's rows of a favourites table, newest first. */
    static List<JSONObject> favs(Store store, String table, String userId) throws Exception {
        JSONArray rows = store.where(table, "userId", userId);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            list.add(rows.getJSONObject(i));
        }
        list.sort((a, b) -> b.optString("addTime").compareTo(a.optString("addTime")));
        return list;
    }

    /** Removes the user's rows whose field is one of the ids; the number removed. */
    static int remove(Store store, String table, String userId, String field, List<String> ids) throws Exception {
        JSONArray rows = store.table(table);
        int removed = 0;
        for (int i = rows.length() - 1; i >= 0; i--) {
            JSONObject row = rows.getJSONObject(i);
            if (row.optString("userId").equals(userId) && ids.contains(row.optString(field))) {
                rows.remove(i);
                removed++;
            }
        }
        return removed;
    }

    static List<String> ids(JSONArray list) throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            ids.add(list.getJSONObject(i).optString("id"));
        }
        return ids;
    }

    static int pageFrom(JSONObject params) {
        int index = Math.max(1, params.optInt("pageIndex", 1));
        return (index - 1) * Math.max(1, params.optInt("pageSize", 14));
    }

    static void add(Store store, String table, String userId, String field, String id) throws Exception {
        for (JSONObject row : favs(store, table, userId)) {
            if (row.optString(field).equals(id)) {
                throw new StubServer.Refused("2", "已收藏");
            }
        }
        store.table(table).put(new JSONObject().put("userId", userId).put(field, id).put("addTime", now()));
    }

    /** A coupon's state on the day: 1 usable, 3 not yet in force, 4 expired; 2 (soon invalid) is usable and ends within 3 days. */
    static boolean couponIn(JSONObject coupon, int type, String today, String inThreeDays) {
        String begin = coupon.optString("timeBegin");
        String end = coupon.optString("timeEnd");
        switch (type) {
            case 1:
                return begin.compareTo(today) <= 0 && end.compareTo(today) >= 0;
            case 2:
                return begin.compareTo(today) <= 0 && end.compareTo(today) >= 0 && end.compareTo(inThreeDays) < 0;
            case 3:
                return begin.compareTo(today) > 0;
            default:
                return end.compareTo(today) < 0;
        }
    }

    /**
     * The user's coupons: rows of coupons that carry the user's id, and the shop coupons (userId "")
     * that the user claimed (userFavours rows {userId, favourId}), each with its favourId.
     */
    static List<JSONObject> userCoupons(Store store, String userId) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray rows = store.where("coupons", "userId", userId);
        for (int i = 0; i < rows.length(); i++) {
            list.add(rows.getJSONObject(i));
        }
        JSONArray claims = store.where("userFavours", "userId", userId);
        for (int i = 0; i < claims.length(); i++) {
            JSONObject coupon = store.find("coupons", claims.getJSONObject(i).optString("favourId"));
            if (coupon != null) {
                list.add(new JSONObject(coupon.toString()).put("favourId", coupon.getString("id")));
            }
        }
        return list;
    }

    static void register(StubServer server) throws Exception {
        Store store = server.store;

        // the history newest first, after the trace named by traceId, at most pageSize products,
        // grouped by day; collect tells whether the product is a favourite
        // the user's coupons in one state (type 1..4) as a flat list; status is the coupon's state
        server.register("getMyFavourList", (req, reply) -> {
            String userId = req.user().getString("username");
            int type = req.params.optInt("type", 1);
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            String today = format.format(new Date());
            String inThreeDays = format.format(new Date(System.currentTimeMillis() + 3 * 24 * 3600 * 1000L));
            JSONArray list = new JSONArray();
            for (JSONObject coupon : userCoupons(store, userId)) {
                if (couponIn(coupon, type, today, inThreeDays)) {
                    JSONObject shop = store.find("shops", coupon.optString("sellerId"));
                    list.put(new JSONObject().put("id", coupon.optString("id"))
                            .put("sellerId", coupon.optString("sellerId"))
                            .put("sellerName", MoneyCommands.enc(shop == null ? "" : shop.optString("name")))
                            .put("timeBegin", coupon.optString("timeBegin"))
                            .put("timeEnd", coupon.optString("timeEnd"))
                            .put("mnyLimit", coupon.optString("mnyLimit"))
                            .put("mnyFavour", coupon.optString("mnyFavour"))
                            .put("status", String.valueOf(type)));
                }
            }
            reply.put("returnData", new JSONObject().put("favourList", list));
        });

        server.register("getMyTrace", (req, reply) -> {
            String userId = req.user().getString("username");
            List<JSONObject> traces = new ArrayList<>();
            JSONArray rows = store.where("traces", "userId", userId);
            for (int i = 0; i < rows.length(); i++) {
                traces.add(rows.getJSONObject(i));
            }
            List<JSONObject> page = MoneyCommands.page(traces, "addTime", "id", req.params.optString("traceId"),
                    Math.max(1, req.params.optInt("pageSize", 14)));
            Map<String, JSONArray> days = new LinkedHashMap<>();
            for (JSONObject trace : page) {
                JSONObject product = store.find("products", trace.optString("productId"));
                if (product == null) {
                    continue;
                }
                boolean collect = false;
                for (JSONObject fav : favs(store, "favProducts", userId)) {
                    collect |= fav.optString("productId").equals(product.getString("id"));
                }
                int stock = product.optInt("stock");
                String day = day(trace);
                if (!days.containsKey(day)) {
                    days.put(day, new JSONArray());
                }
                days.get(day).put(new JSONObject().put("traceId", trace.getString("id"))
                        .put("id", product.getString("id"))
                        .put("title", MoneyCommands.enc(product.optString("name")))
                        .put("image", product.optString("image"))
                        .put("price", product.optString("price"))
                        .put("numsBegin", "1")
                        .put("collect", collect ? "1" : "0")
                        .put("stock", stock > 0 ? "1" : "0")
                        .put("status", stock > 0 ? "1" : "0"));
            }
            JSONArray list = new JSONArray();
            for (Map.Entry<String, JSONArray> e : days.entrySet()) {
                list.put(new JSONObject().put("time", e.getKey()).put("goodsList", e.getValue()));
            }
            reply.put("returnData", new JSONObject().put("traceAllList", list));
        });

        server.register("delMyTrace", (req, reply) -> {
            if (remove(store, "traces", req.user().getString("username"), "id", ids(req.params.optJSONArray("traceList"))) == 0) {
                throw new StubServer.Refused("2", "请选择要删除的足迹");
            }
        });

        // products viewed while logged out: {id, time "yyyy-MM-dd HH:mm:ss"} each
        server.register("uploadLocalTrace", (req, reply) -> {
            String userId = req.user().getString("username");
            JSONArray list = req.params.optJSONArray("productList");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                if (store.find("products", item.optString("id")) != null) {
                    addTrace(store, userId, item.optString("id"), item.optString("time", now()).replace('-', '/'));
                }
            }
        });

        // the user's coupons in one state (type 1..4), one entry a shop; newUserFlag "1" while the
        // user has no order in that shop
        server.register("getUserFavourListNew", (req, reply) -> {
            String userId = req.user().getString("username");
            int type = req.params.optInt("type", 1);
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            String today = format.format(new Date());
            String inThreeDays = format.format(new Date(System.currentTimeMillis() + 3 * 24 * 3600 * 1000L));
            Map<String, JSONObject> sellers = new LinkedHashMap<>();
            for (JSONObject coupon : userCoupons(store, userId)) {
                if (!couponIn(coupon, type, today, inThreeDays)) {
                    continue;
                }
                String sellerId = coupon.optString("sellerId");
                JSONObject seller = sellers.get(sellerId);
                if (seller == null) {
                    JSONObject shop = store.find("shops", sellerId);
                    boolean ordered = false;
                    JSONArray orders = store.where("orders", "userId", userId);
                    for (int j = 0; j < orders.length(); j++) {
                        ordered |= orders.getJSONObject(j).optString("shopId").equals(sellerId);
                    }
                    seller = new JSONObject().put("sellerId", sellerId)
                            .put("sellerName", shop == null ? "" : shop.optString("name"))
                            .put("sellerImage", shop == null ? "" : shop.optString("logo"))
                            .put("newUserFlag", ordered ? "0" : "1")
                            .put("favourList", new JSONArray());
                    sellers.put(sellerId, seller);
                }
                JSONObject favour = new JSONObject();
                for (String key : new String[]{"id", "favourId", "name", "type", "clientFlag", "newFlag",
                        "partProductFlag", "timeBegin", "timeEnd", "mnyLimit", "mnyFavour"}) {
                    favour.put(key, coupon.optString(key));
                }
                seller.getJSONArray("favourList").put(favour);
            }
            reply.put("returnData", new JSONObject().put("sellerList", new JSONArray(sellers.values())));
        });

        // products favourited, by page, within a category ("0" all); categoryList counts each category
        server.register("getFavProduct", (req, reply) -> {
            String userId = req.user().getString("username");
            String categoryId = req.params.optString("categoryId", "0");
            Map<String, Integer> counts = new LinkedHashMap<>();
            List<JSONObject> shown = new ArrayList<>();
            for (JSONObject fav : favs(store, "favProducts", userId)) {
                JSONObject product = store.find("products", fav.optString("productId"));
                if (product == null) {
                    continue;
                }
                String category = product.optString("categoryId");
                counts.put(category, counts.getOrDefault(category, 0) + 1);
                if (categoryId.equals("0") || categoryId.equals(category)) {
                    shown.add(new JSONObject().put("fav", fav).put("product", product));
                }
            }
            int pageSize = Math.max(1, req.params.optInt("pageSize", 14));
            int from = pageFrom(req.params);
            JSONArray list = new JSONArray();
            for (int i = from; i < Math.min(shown.size(), from + pageSize); i++) {
                JSONObject fav = shown.get(i).getJSONObject("fav");
                JSONObject product = shown.get(i).getJSONObject("product");
                JSONObject shop = store.find("shops", product.optString("shopId"));
                int stock = product.optInt("stock");
                list.put(new JSONObject().put("id", product.getString("id"))
                        .put("title", MoneyCommands.enc(product.optString("name")))
                        .put("image", product.optString("image"))
                        .put("price", product.optString("price"))
                        .put("numsBegin", "1")
                        .put("status", stock > 0 ? "1" : "0")
                        .put("time", day(fav))
                        .put("company", product.optString("shopId"))
                        .put("address", MoneyCommands.enc(shop == null ? "" : shop.optString("address")))
                        .put("nums", String.valueOf(product.optInt("sales")))
                        .put("stock", String.valueOf(stock))
                        .put("label", ""));
            }
            JSONArray categories = new JSONArray();
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                JSONObject category = store.find("categories", e.getKey());
                categories.put(new JSONObject().put("id", e.getKey())
                        .put("name", MoneyCommands.enc(category == null ? "" : category.optString("name")))
                        .put("nums", String.valueOf(e.getValue())));
            }
            reply.put("returnData", new JSONObject().put("dataCount", String.valueOf(shown.size()))
                    .put("productList", list).put("categoryList", categories));
        });

        // shops favourited, by page, each with up to four of its products
        server.register("getFavSeller", (req, reply) -> {
            String userId = req.user().getString("username");
            List<JSONObject> shown = new ArrayList<>();
            for (JSONObject fav : favs(store, "favSellers", userId)) {
                JSONObject shop = store.find("shops", fav.optString("sellerId"));
                if (shop != null) {
                    shown.add(new JSONObject().put("fav", fav).put("shop", shop));
                }
            }
            int pageSize = Math.max(1, req.params.optInt("pageSize", 14));
            int from = pageFrom(req.params);
            JSONArray list = new JSONArray();
            for (int i = from; i < Math.min(shown.size(), from + pageSize); i++) {
                JSONObject shop = shown.get(i).getJSONObject("shop");
                JSONArray products = store.where("products", "shopId", shop.getString("id"));
                JSONArray goods = new JSONArray();
                for (int j = 0; j < products.length() && j < 4; j++) {
                    JSONObject p = products.getJSONObject(j);
                    goods.put(new JSONObject().put("id", p.getString("id")).put("image", p.optString("image"))
                            .put("price", p.optString("price")));
                }
                list.put(new JSONObject().put("id", shop.getString("id"))
                        .put("name", MoneyCommands.enc(shop.optString("name")))
                        .put("range", MoneyCommands.enc(shop.optString("intro")))
                        .put("flagAuth", "1").put("flagHigh", "0").put("flagSafe", "0")
                        .put("numsGoods", String.valueOf(products.length()))
                        .put("numsNew", "0")
                        .put("goodsList", goods)
                        .put("numsVIP", "0")
                        .put("flagLive", "0")
                        .put("time", day(shown.get(i).getJSONObject("fav")))
                        .put("flagLimit", "0").put("flagFavour", "0").put("flagReduce", "0"));
            }
            reply.put("returnData", new JSONObject().put("dataCount", String.valueOf(shown.size()))
                    .put("sellerList", list));
        });

        server.register("delFavBatchProduct", (req, reply) -> {
            List<String> ids = ids(req.params.optJSONArray("productList"));
            if (remove(store, "favProducts", req.user().getString("username"), "productId", ids) == 0) {
                throw new StubServer.Refused("2", "未选择收藏的商品");
            }
        });
        server.register("delFavBatchSeller", (req, reply) -> {
            List<String> ids = ids(req.params.optJSONArray("sellerList"));
            if (remove(store, "favSellers", req.user().getString("username"), "sellerId", ids) == 0) {
                throw new StubServer.Refused("2", "未选择收藏的店铺");
            }
        });
    }
}
