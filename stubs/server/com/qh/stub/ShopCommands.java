/*
 * Part of the stand-in for the app's own server: the shops. A shop's home (its data, hot and new
 * goods, follow and unfollow), its categories, its profile, the shop coupon list, and the customer
 * service contact. The shop's coupons, claiming one and its offers are ProductCommands' (one coupon
 * model for the product page and the shop), the search inside a shop is CatalogCommands'.
 */
package com.qh.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Registers the shop request handlers on the StubServer; they read the server's Store tables
 * (shops, products, categories, favSellers, customServices, plus the coupons that ProductCommands
 * picks), and only following and unfollowing change them. A shop is found by sellerId, or by login
 * name only when no id is given. Following adds a favSellers row and raises the shop's fans count
 * by one. Unfollowing removes that same row object and lowers the count, but not below zero.
 * Refusals go out as StubServer.Refused with code "2".
 */
class ShopCommands {

    static void register(StubServer server) throws Exception {
        Store store = server.store;

        server.register("getSellerHome", (req, reply) -> {
            JSONObject shop = findShop(store, req.params.optString("sellerId"), req.params.optString("sellerLoginName"));
            if (shop == null) {
                throw new StubServer.Refused("2", "该店铺不存在");
            }
            JSONObject user = optUser(req);
            String id = shop.getString("id");
            boolean favorite = user != null && findFav(store, user.getString("username"), id) != null;
            reply.put("returnData", new JSONObject()
                    .put("sellerId", id)
                    .put("title", enc(shop.optString("name")))
                    .put("imgLogo", shop.optString("logo"))
                    .put("loginName", shop.optString("loginName"))
                    .put("numsVIP", shop.optString("numsVIP"))
                    .put("numsAll", String.valueOf(store.where("products", "shopId", id).length()))
                    .put("codeString", "https://m.shop.example/shop/" + id)
                    .put("flagAuth", shop.optString("flagAuth", "0"))
                    .put("flagHigh", shop.optString("flagHigh", "0"))
                    .put("flagSafe", shop.optString("flagSafe", "0"))
                    .put("favorite", favorite ? "1" : "0")
                    .put("urlShow", enc(shop.optString("urlShow"))));
        });

        // the shop's best sellers, most sold first
        server.register("getSellerGoodsHot", (req, reply) -> {
            List<JSONObject> rows = list(store.where("products", "shopId", req.params.optString("sellerId")));
            rows.sort(Comparator.comparingInt((JSONObject r) -> r.optInt("sales")).reversed());
            JSONArray productList = new JSONArray();
            for (JSONObject p : rows.subList(0, Math.min(9, rows.size()))) {
                productList.put(new JSONObject().put("id", p.getString("id")).put("title", enc(p.optString("name")))
                        .put("image", p.optString("image")).put("price", p.optString("price")));
            }
            reply.put("returnData", new JSONObject().put("productList", productList));
        });

        // the shop's goods by the day they were put on sale, newest first, a page at a time
        server.register("getSellerGoodsNew", (req, reply) -> {
            List<JSONObject> rows = list(store.where("products", "shopId", req.params.optString("sellerId")));
            rows.sort(Comparator.comparing((JSONObject r) -> r.optString("addTime")).reversed());
            JSONArray productList = new JSONArray();
            for (JSONObject p : page(rows, req.params)) {
                productList.put(new JSONObject().put("id", p.getString("id")).put("title", enc(p.optString("name")))
                        .put("image", p.optString("image")).put("price", p.optString("price"))
                        .put("nums", String.valueOf(p.optInt("sales")))
                        .put("time", p.optString("addTime").split(" ")[0]));
            }
            reply.put("returnData", new JSONObject().put("dataCount", String.valueOf(rows.size())).put("productList", productList));
        });

        // the shop's coupons that can be collected (not the free-freight ones); the coupon model is
        // ProductCommands' (getSellerFavourListNew, setUserCollectFavour)
        server.register("getSellerFavourList", (req, reply) -> {
            JSONObject user = optUser(req);
            JSONArray favourList = new JSONArray();
            for (JSONObject c : ProductCommands.shopCoupons(store, req.params.optString("sellerId"))) {
                if (c.optString("type").equals("3")) {
                    continue;
                }
                favourList.put(new JSONObject()
                        .put("id", c.getString("id"))
                        .put("mnyFavour", c.optString("mnyFavour"))
                        .put("mnyLimit", c.optString("mnyLimit"))
                        .put("timeBegin", c.optString("timeBegin"))
                        .put("timeEnd", c.optString("timeEnd"))
                        .put("status", ProductCommands.couponStatus(store, c, user == null ? null : user.getString("username"))));
            }
            reply.put("returnData", new JSONObject().put("favourList", favourList));
        });

        server.register("addFavSeller", (req, reply) -> {
            JSONObject user = req.user();
            JSONObject shop = findShop(store, req.params.optString("sellerId"), "");
            if (shop == null) {
                throw new StubServer.Refused("2", "该店铺不存在");
            }
            if (findFav(store, user.getString("username"), shop.getString("id")) != null) {
                throw new StubServer.Refused("2", "您已收藏过该店铺");
            }
            store.table("favSellers").put(new JSONObject().put("userId", user.getString("username"))
                    .put("sellerId", shop.getString("id")).put("channel", req.params.optString("channel"))
                    .put("addTime", new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new java.util.Date())));
            shop.put("fans", String.valueOf((int) number(shop.optString("fans")) + 1));
        });

        server.register("delFavSeller", (req, reply) -> {
            JSONObject user = req.user();
            JSONObject fav = findFav(store, user.getString("username"), req.params.optString("sellerId"));
            if (fav == null) {
                throw new StubServer.Refused("2", "您未收藏该店铺");
            }
            JSONArray favs = store.table("favSellers");
            for (int i = 0; i < favs.length(); i++) {
                if (favs.get(i) == fav) {
                    favs.remove(i);
                    break;
                }
            }
            JSONObject shop = findShop(store, fav.optString("sellerId"), "");
            if (shop != null) {
                shop.put("fans", String.valueOf(Math.max(0, (int) number(shop.optString("fans")) - 1)));
            }
        });

        // the top categories that hold the shop's products, each with those of its sub-categories
        // ("" when it has none)
        server.register("getSellerCategory", (req, reply) -> {
            JSONArray products = store.where("products", "shopId", req.params.optString("sellerId"));
            JSONArray categoryList = new JSONArray();
            for (JSONObject top : list(store.where("categories", "parentId", "0"))) {
                JSONArray children = new JSONArray();
                boolean used = false;
                for (JSONObject sub : list(store.where("categories", "parentId", top.getString("id")))) {
                    boolean subUsed = false;
                    for (JSONObject p : list(products)) {
                        subUsed |= p.optString("categoryId").equals(sub.getString("id"));
                        used |= inCategory(store, p.optString("categoryId"), top.getString("id"));
                    }
                    if (subUsed) {
                        children.put(new JSONObject().put("id", sub.getString("id")).put("name", enc(sub.optString("name"))));
                    }
                }
                if (used) {
                    categoryList.put(new JSONObject().put("id", top.getString("id")).put("name", enc(top.optString("name")))
                            .put("children", children.length() > 0 ? children : ""));
                }
            }
            reply.put("returnData", new JSONObject().put("categoryList", categoryList));
        });

        server.register("getSellerProfile", (req, reply) -> {
            JSONObject shop = findShop(store, req.params.optString("sellerId"), "");
            if (shop == null) {
                throw new StubServer.Refused("2", "该店铺不存在");
            }
            reply.put("returnData", new JSONObject()
                    .put("time", shop.optString("openTime"))
                    .put("nums", String.valueOf(store.where("products", "shopId", shop.getString("id")).length()))
                    .put("region", enc(shop.optString("region")))
                    .put("url", enc("https://m.shop.example/shop/" + shop.getString("id")))
                    .put("range", enc(shop.optString("intro"))));
        });

        // the user's own service manager (the user's serviceId), else the first one
        server.register("getCustomService", (req, reply) -> {
            JSONObject user = req.user();
            JSONArray services = store.table("customServices");
            JSONObject service = services.length() > 0 ? services.getJSONObject(0) : null;
            for (JSONObject s : list(services)) {
                if (s.optString("id").equals(user.optString("serviceId"))) {
                    service = s;
                }
            }
            if (service == null) {
                throw new StubServer.Refused("2", "暂无客服");
            }
            reply.put("returnData", new JSONObject()
                    .put("name", enc(service.optString("name")))
                    .put("tel", enc(service.optString("tel")))
                    .put("time", enc(service.optString("time")))
                    .put("urlService", service.optString("urlService"))
                    .put("exNum", enc(service.optString("exNum"))));
        });
    }

    /** The user whom userId/userPwd name, or null for a guest. */
    private static JSONObject optUser(StubServer.Request req) {
        try {
            return req.user();
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject findShop(Store store, String id, String loginName) throws Exception {
        for (JSONObject shop : list(store.table("shops"))) {
            if ((!id.isEmpty() && id.equals(shop.optString("id")))
                    || (id.isEmpty() && !loginName.isEmpty() && loginName.equals(shop.optString("loginName")))) {
                return shop;
            }
        }
        return null;
    }

    private static JSONObject findFav(Store store, String userName, String sellerId) throws Exception {
        for (JSONObject fav : list(store.where("favSellers", "userId", userName))) {
            if (fav.optString("sellerId").equals(sellerId)) {
                return fav;
            }
        }
        return null;
    }

    /** Whether a category is the given one or lies below it. */
    private static boolean inCategory(Store store, String categoryId, String ancestorId) throws Exception {
        for (int depth = 0; depth < 10 && !categoryId.isEmpty() && !categoryId.equals("0"); depth++) {
            if (categoryId.equals(ancestorId)) {
                return true;
            }
            JSONArray found = store.where("categories", "id", categoryId);
            categoryId = found.length() > 0 ? found.getJSONObject(0).optString("parentId") : "";
        }
        return false;
    }

    private static List<JSONObject> page(List<JSONObject> rows, JSONObject params) {
        int size = Math.max(1, params.optInt("pageSize", 14));
        int from = Math.max(0, (params.optInt("pageIndex", 1) - 1) * size);
        return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + size));
    }

    private static List<JSONObject> list(JSONArray array) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            rows.add(array.getJSONObject(i));
        }
        return rows;
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String enc(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8");
    }
}
