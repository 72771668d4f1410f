/*
 * Part of the stand-in for the app's own server: the product detail and what hangs off it
 * (server time, the shop's coupons and offers, claiming a coupon, the products a coupon covers,
 * freight to a region and the region list, the video visit count), putting a product in the cart,
 * and favouring a product or undoing it.
 */
package com.qh.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class ProductCommands {

    static void register(StubServer server) throws Exception {
        Store store = server.store;

        server.register("getServerTime", (req, reply) -> reply.put("returnData",
                new JSONObject().put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date()))));

        server.register("getProductDetail", (req, reply) -> {
            JSONObject product = product(store, req.params.optString("productId"));
            JSONObject shop = store.row("shops", "id", product.getString("shopId"));
            JSONObject detail = store.row("productDetails", "productId", product.getString("id"));
            if (detail == null) {
                detail = new JSONObject().put("productId", product.getString("id"));
                store.table("productDetails").put(detail);
            }
            // every look at the detail counts as one browse
            detail.put("numsBrower", detail.optInt("numsBrower") + 1);
            String user = optionalUser(server, req);
            if (user != null) {
                // the user the request names browsed it (the app keeps only a guest's views itself)
                FavouriteCommands.addTrace(store, user, product.getString("id"), FavouriteCommands.now());
            }

            JSONObject data = new JSONObject();
            data.put("productId", product.getString("id"));
            data.put("title", product.getString("name"));
            data.put("codeString", "https://m.shop.example/detail/" + product.getString("id"));
            data.put("videoUrl", detail.optString("videoUrl"));
            data.put("adImage", detail.optString("adImage"));
            data.put("adUrl", detail.optString("adUrl"));
            data.put("payHint", detail.optString("payHint"));
            data.put("content", detail.optString("content"));
            data.put("weight", detail.optString("weight"));
            data.put("sendAddr", detail.optString("sendAddr"));
            data.put("numsBrower", String.valueOf(detail.optInt("numsBrower")));
            data.put("numsCollect", String.valueOf(store.where("favProducts", "productId", product.getString("id")).length()));
            data.put("numsVIP", "");
            data.put("status", product.optString("status", "1"));
            data.put("favorite", user != null && favourite(store, user, product.getString("id")) != null ? "1" : "0");
            data.put("priceOld", product.optString("marketPrice"));
            data.put("moneyTransit", product.optString("freight"));
            data.put("transitMny", product.optString("freight"));
            data.put("priceType", "0");
            data.put("priceList", new JSONArray().put(new JSONObject().put("minNums", "1").put("maxNums", "")
                    .put("price", product.getString("price"))));

            JSONArray images = new JSONArray();
            JSONArray stored = product.optJSONArray("images");
            for (int i = 0; stored != null && i < stored.length(); i++) {
                images.put(new JSONObject().put("imgUrl", LiveCommands.url(stored.getString(i))));
            }
            data.put("imageList", images);

            // the specs grouped by colour, in their stored order
            JSONArray attribs = new JSONArray();
            JSONArray specs = product.optJSONArray("specs");
            for (int i = 0; specs != null && i < specs.length(); i++) {
                JSONObject spec = specs.getJSONObject(i);
                JSONObject color = null;
                for (int k = 0; k < attribs.length(); k++) {
                    if (attribs.getJSONObject(k).getString("color").equals(spec.optString("color"))) {
                        color = attribs.getJSONObject(k);
                    }
                }
                if (color == null) {
                    color = new JSONObject().put("color", spec.optString("color")).put("sizeList", new JSONArray());
                    attribs.put(color);
                }
                color.getJSONArray("sizeList").put(new JSONObject().put("id", spec.getString("id"))
                        .put("size", spec.optString("size")).put("nums", String.valueOf(spec.optInt("stock"))));
            }
            data.put("attribList", attribs);
            data.put("specList", detail.optJSONArray("specList") != null ? detail.getJSONArray("specList") : new JSONArray());

            data.put("sellerId", shop.getString("id"));
            data.put("sellerName", shop.optString("name"));
            data.put("sellerImage", shop.optString("logo"));
            data.put("sellerAddr", detail.optString("sendAddr"));
            data.put("sellerLoginName", "seller" + shop.getString("id"));
            JSONArray shopProducts = store.where("products", "shopId", shop.getString("id"));
            data.put("sellerNumsAll", String.valueOf(shopProducts.length()));
            data.put("sellerNumsNew", String.valueOf(shopProducts.length()));
            data.put("sellerNumsFav", shop.optString("fans", "0"));

            JSONArray safeguards = new JSONArray();
            JSONArray rows = store.where("safeguards", "shopId", shop.getString("id"));
            for (int i = 0; i < rows.length(); i++) {
                JSONObject r = rows.getJSONObject(i);
                safeguards.put(new JSONObject().put("id", r.getString("id")).put("title", r.optString("title"))
                        .put("description", r.optString("description")));
            }
            data.put("safeguardList", safeguards);

            // the shop's other products
            JSONArray recomm = new JSONArray();
            for (int i = 0; i < shopProducts.length(); i++) {
                JSONObject p = shopProducts.getJSONObject(i);
                if (!p.getString("id").equals(product.getString("id"))) {
                    recomm.put(new JSONObject().put("id", p.getString("id")).put("title", p.optString("name"))
                            .put("imgUrl", p.optString("image")).put("price", p.optString("price")));
                }
            }
            data.put("productRecomm", recomm);

            JSONObject limit = store.row("limitBuys", "productId", product.getString("id"));
            for (String key : new String[]{"timeBegin", "timeEnd", "limitPrice", "limitBeginNums", "limitBuyNums",
                    "numsFocus", "clientHint", "freePostage"}) {
                data.put(key, limit == null ? "" : limit.optString(key));
            }
            reply.put("returnData", data);
        });

        // the shop's coupons (type 3 is free freight), on a product's page those that cover it, with
        // what this user may still do with each
        server.register("getSellerFavourListNew", (req, reply) -> {
            String shopId = req.params.optString("sellerId");
            String productId = req.params.optString("productId");
            if (shopId.isEmpty()) {
                shopId = product(store, productId).getString("shopId");
            }
            String user = optionalUser(server, req);
            JSONArray list = new JSONArray();
            for (JSONObject f : shopCoupons(store, shopId)) {
                // a coupon for some products only is offered on those products' pages
                if (!productId.isEmpty() && f.optString("partProductFlag").equals("1")
                        && !f.getJSONArray("productIds").toString().contains("\"" + productId + "\"")) {
                    continue;
                }
                JSONObject item = new JSONObject();
                for (String key : new String[]{"id", "type", "mnyFavour", "mnyLimit", "timeBegin", "timeEnd",
                        "disableRegion", "partProductFlag", "newFlag"}) {
                    item.put(key, f.optString(key));
                }
                item.put("name", CatalogCommands.enc(f.optString("name")));
                item.put("status", couponStatus(store, f, user));
                list.put(item);
            }
            reply.put("returnData", new JSONObject().put("favourList", list));
        });

        // claiming a shop coupon: one each, while some are left
        server.register("setUserCollectFavour", (req, reply) -> {
            String user = req.user().getString("username");
            JSONObject coupon = shopCoupon(store, req.params.optString("favourId"));
            if (coupon == null) {
                throw new StubServer.Refused("0", "优惠券不存在");
            }
            if (claimed(store, user, coupon.getString("id"))) {
                throw new StubServer.Refused("0", "您已领取过该优惠券");
            }
            if (coupon.optInt("numsLeft") <= 0) {
                throw new StubServer.Refused("0", "优惠券已被领完了");
            }
            coupon.put("numsLeft", coupon.optInt("numsLeft") - 1);
            store.table("userFavours").put(new JSONObject().put("userId", user).put("favourId", coupon.getString("id")).put("status", "0"));
        });

        server.register("getSellerReduceList", (req, reply) -> {
            JSONArray list = new JSONArray();
            JSONArray rows = store.where("sellerReduces", "shopId", req.params.optString("sellerId"));
            for (int i = 0; i < rows.length(); i++) {
                JSONObject r = rows.getJSONObject(i);
                list.put(new JSONObject().put("mnyLimit", r.optString("mnyLimit")).put("mnyFavour", r.optString("mnyFavour"))
                        .put("timeBegin", r.optString("timeBegin")).put("timeEnd", r.optString("timeEnd")));
            }
            reply.put("returnData", new JSONObject().put("reduceList", list));
        });

        // adds each chosen spec and count to the user's cart rows
        server.register("setShoppingCart", (req, reply) -> {
            String user = req.user().getString("username");
            JSONObject product = product(store, req.params.optString("productId"));
            JSONArray attribs = req.params.optJSONArray("attribList");
            if (attribs == null || attribs.length() == 0) {
                throw new StubServer.Refused("0", "请选择购买数量");
            }
            JSONArray rows = store.where("cart", "userId", user);
            for (int i = 0; i < attribs.length(); i++) {
                JSONObject a = attribs.getJSONObject(i);
                JSONObject spec = null;
                JSONArray specs = product.getJSONArray("specs");
                for (int k = 0; k < specs.length(); k++) {
                    if (specs.getJSONObject(k).getString("id").equals(a.optString("attribId"))) {
                        spec = specs.getJSONObject(k);
                    }
                }
                int nums = Integer.parseInt(a.optString("nums"));
                if (spec == null || nums <= 0) {
                    throw new StubServer.Refused("0", "商品属性错误");
                }
                JSONObject row = null;
                for (int k = 0; k < rows.length(); k++) {
                    JSONObject r = rows.getJSONObject(k);
                    if (r.optString("productId").equals(product.getString("id")) && r.optString("specId").equals(spec.getString("id"))) {
                        row = r;
                    }
                }
                int inCart = row == null ? 0 : row.optInt("nums");
                if (inCart + nums > spec.optInt("stock")) {
                    throw new StubServer.Refused("0", "库存不足");
                }
                if (row == null) {
                    row = new JSONObject().put("id", String.valueOf(nextId(store.table("cart"))))
                            .put("userId", user).put("productId", product.getString("id")).put("specId", spec.getString("id"));
                    store.table("cart").put(row);
                    rows.put(row);
                }
                row.put("nums", inCart + nums);
            }
        });

        // the products a coupon can be used on: the listed ones, or all of its shop's, a page at a time
        server.register("getFavourProductList", (req, reply) -> {
            JSONObject favour = shopCoupon(store, req.params.optString("favourId"));
            if (favour == null) {
                throw new StubServer.Refused("0", "优惠券不存在");
            }
            JSONArray products = new JSONArray();
            JSONArray all = store.where("products", "shopId", favour.getString("sellerId"));
            for (int i = 0; i < all.length(); i++) {
                if (!favour.optString("partProductFlag").equals("1")
                        || favour.getJSONArray("productIds").toString().contains("\"" + all.getJSONObject(i).getString("id") + "\"")) {
                    products.put(all.getJSONObject(i));
                }
            }
            int size = Integer.parseInt(req.params.optString("pageSize", "14"));
            int from = (Integer.parseInt(req.params.optString("pageIndex", "1")) - 1) * size;
            JSONArray page = new JSONArray();
            for (int i = from; i < Math.min(products.length(), from + size); i++) {
                JSONObject p = products.getJSONObject(i);
                JSONObject shop = store.row("shops", "id", p.getString("shopId"));
                JSONObject detail = store.row("productDetails", "productId", p.getString("id"));
                // the offers this product has, by the names the list shows
                JSONArray offers = new JSONArray();
                if (store.row("limitBuys", "productId", p.getString("id")) != null) {
                    offers.put(new JSONObject().put("title", "限时抢购"));
                }
                offers.put(new JSONObject().put("title", "优惠券"));
                if (store.where("sellerReduces", "shopId", shop.getString("id")).length() > 0) {
                    offers.put(new JSONObject().put("title", "满减"));
                }
                page.put(new JSONObject().put("id", p.getString("id")).put("title", p.optString("name"))
                        .put("image", p.optString("image")).put("price", p.optString("price")).put("mix", "0").put("nums", "1")
                        .put("address", detail == null ? "" : detail.optString("sendAddr").split("-")[0]).put("favourList", offers));
            }
            reply.put("returnData", new JSONObject().put("dataCount", String.valueOf(products.length())).put("productList", page));
        });

        // one more view of a finished live room's video
        server.register("GET /api/live/visitvideo/", (req, reply) -> {
            JSONObject room = store.row("liveRooms", "id", req.params.optString("pathId"));
            if (room == null) {
                throw new StubServer.Refused("404", "视频不存在");
            }
            room.put("views", room.optInt("views") + 1);
        });

        // the provinces, each with its cities
        server.register("getCityList", (req, reply) -> {
            JSONArray provinces = new JSONArray();
            JSONArray rows = store.where("regions", "parentId", "0");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject p = rows.getJSONObject(i);
                JSONArray cities = new JSONArray();
                JSONArray children = store.where("regions", "parentId", p.getString("id"));
                for (int k = 0; k < children.length(); k++) {
                    cities.put(new JSONObject().put("id", children.getJSONObject(k).getString("id"))
                            .put("name", children.getJSONObject(k).getString("name")));
                }
                provinces.put(new JSONObject().put("id", p.getString("id")).put("name", p.getString("name")).put("cityList", cities));
            }
            reply.put("returnData", new JSONObject().put("provinceList", provinces));
        });

        // the shop's ways of sending, each priced for the count and the receiving region
        server.register("getGoodsTransit", (req, reply) -> {
            int nums = Integer.parseInt(req.params.optString("goodsNums", "1"));
            String province = req.params.optString("revAddrId");
            JSONObject region = store.row("regions", "id", province);
            while (region != null && !region.optString("parentId").equals("0")) {
                province = region.optString("parentId");
                region = store.row("regions", "id", province);
            }
            if (region == null) {
                throw new StubServer.Refused("0", "收货地区不存在");
            }
            JSONArray list = new JSONArray();
            JSONArray fees = store.where("transitFees", "shopId", req.params.optString("sellerId"));
            for (int i = 0; i < fees.length(); i++) {
                JSONObject f = fees.getJSONObject(i);
                double money = f.optString("freeRegionId").equals(province) ? 0
                        : Double.parseDouble(f.getString("first")) + Double.parseDouble(f.getString("extra")) * Math.max(0, nums - 1);
                list.put(new JSONObject().put("name", f.getString("name")).put("money", String.format(Locale.US, "%.2f", money)));
            }
            reply.put("returnData", new JSONObject().put("transitList", list));
        });

        server.register("addFavProduct", (req, reply) -> {
            String user = req.user().getString("username");
            JSONObject product = product(store, req.params.optString("productId"));
            if (favourite(store, user, product.getString("id")) != null) {
                throw new StubServer.Refused("2", "已收藏过该商品");
            }
            store.table("favProducts").put(new JSONObject().put("userId", user).put("productId", product.getString("id"))
                    .put("channel", req.params.optString("channel"))
                    .put("addTime", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA).format(new Date())));
        });

        server.register("delFavProduct", (req, reply) -> {
            String user = req.user().getString("username");
            JSONObject fav = favourite(store, user, req.params.optString("productId"));
            if (fav == null) {
                throw new StubServer.Refused("2", "未收藏该商品");
            }
            JSONArray table = store.table("favProducts");
            for (int i = 0; i < table.length(); i++) {
                if (table.getJSONObject(i) == fav) {
                    table.remove(i);
                    break;
                }
            }
        });
    }

    static JSONObject product(Store store, String id) throws Exception {
        JSONObject product = store.row("products", "id", id);
        if (product == null) {
            throw new StubServer.Refused("2", "商品不存在或已删除");
        }
        return product;
    }

    /** The user a request names, or null when it names none (a guest may look at products). */
    static String optionalUser(StubServer server, StubServer.Request req) throws Exception {
        if (req.token == null && req.params.optString("userId").isEmpty()) {
            return null;
        }
        return req.user().getString("username");
    }

    static JSONObject favourite(Store store, String user, String productId) throws Exception {
        return store.row("favProducts", "userId", user, "productId", productId);
    }

    /**
     * The coupons a shop hands out: the rows of coupons without a userId (a row with one is a
     * user's own coupon); users claim them as userFavours rows {userId, favourId}.
     */
    static List<JSONObject> shopCoupons(Store store, String shopId) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        JSONArray rows = store.where("coupons", "sellerId", shopId);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString("userId").isEmpty()) {
                found.add(rows.getJSONObject(i));
            }
        }
        return found;
    }

    static JSONObject shopCoupon(Store store, String id) throws Exception {
        JSONObject coupon = store.row("coupons", "id", id);
        return coupon != null && coupon.optString("userId").isEmpty() ? coupon : null;
    }

    /** "1" claimed by this user, "2" none left, "0" can be claimed. */
    static String couponStatus(Store store, JSONObject coupon, String user) throws Exception {
        if (user != null && claimed(store, user, coupon.getString("id"))) {
            return "1";
        }
        return coupon.optInt("numsLeft") > 0 ? "0" : "2";
    }

    static boolean claimed(Store store, String user, String favourId) throws Exception {
        return store.row("userFavours", "userId", user, "favourId", favourId) != null;
    }

    static int nextId(JSONArray table) throws Exception {
        int max = 0;
        for (int i = 0; i < table.length(); i++) {
            max = Math.max(max, table.getJSONObject(i).optInt("id"));
        }
        return max + 1;
    }
}
