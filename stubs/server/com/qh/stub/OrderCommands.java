/*
 * Part of the stand-in for the app's own server: the cart (rows of the "cart" table joined with
 * products and shops), moving cart rows to the favourites, receiving addresses and regions, the
 * freight and the confirmation that turns cart rows into orders, and paying them: from the
 * balance with the pay password, or through the WeChat, Alipay, UnionPay and LianLian channels,
 * whose stand-ins never pay, so those orders stay unpaid.
 *
 * An order row: id, orderNo, userId, shopId, products [{productId, specId, name, price, nums}],
 * amount (goods + freight), freight, memo, state ("1" to pay, "2" paid / to ship, as the app's
 * order list counts them), addTime, payTime, address {name, mobile, address}.
 */
package com.qh.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class OrderCommands {

    static final String STATE_TO_PAY = "1";
    static final String STATE_PAID = "2";

    static void register(StubServer server) throws Exception {
        Store store = server.store;

        // ---- cart ----

        server.register("getShoppingCart", (req, reply) -> {
            JSONArray rows = store.where("cart", "userId", req.user().getString("username"));
            JSONArray companies = new JSONArray();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                JSONObject product = store.find("products", row.getString("productId"));
                if (product == null) {
                    continue;
                }
                JSONObject spec = spec(product, row.optString("specId"));
                JSONObject company = null;
                for (int k = 0; k < companies.length(); k++) {
                    if (companies.getJSONObject(k).getString("id").equals(product.getString("shopId"))) {
                        company = companies.getJSONObject(k);
                    }
                }
                if (company == null) {
                    JSONObject shop = store.find("shops", product.getString("shopId"));
                    company = new JSONObject().put("id", product.getString("shopId"))
                            .put("name", shop == null ? "" : shop.optString("name"))
                            .put("productList", new JSONArray());
                    companies.put(company);
                }
                String price = spec != null ? spec.optString("price") : product.optString("price");
                company.getJSONArray("productList").put(new JSONObject()
                        .put("id", product.getString("id"))
                        .put("title", product.optString("name"))
                        .put("image", product.optString("image"))
                        .put("itemId", row.getString("id"))
                        .put("attribVal", spec == null ? "" : spec.optString("name"))
                        .put("attribId", spec == null ? "" : spec.optString("id"))
                        .put("numsBuy", String.valueOf(row.optInt("nums")))
                        .put("priceList", new JSONArray().put(new JSONObject()
                                .put("minNums", "1").put("maxNums", "").put("price", price)))
                        .put("status", product.optString("status", "1"))
                        .put("statusAttrib", spec == null ? "0" : "1")
                        .put("numsAll", String.valueOf(spec == null ? product.optInt("stock") : spec.optInt("stock"))));
            }
            reply.put("returnData", new JSONObject().put("companyList", companies));
        });

        server.register("setProductNums", (req, reply) -> {
            JSONObject row = cartRow(store, req);
            JSONObject product = store.find("products", row.getString("productId"));
            JSONObject spec = spec(product, row.optString("specId"));
            int stock = spec == null ? product.optInt("stock") : spec.optInt("stock");
            int nums = Integer.parseInt(req.params.getString("nums"));
            if (nums < 1 || nums > stock) {
                reply.put("returnData", new JSONObject().put("nums", String.valueOf(row.optInt("nums"))));
                throw new StubServer.Refused("0", "库存不足，最多可购买" + stock + "件");
            }
            row.put("nums", nums);
        });

        server.register("delShoppingCart", (req, reply) -> {
            String user = req.user().getString("username");
            JSONArray list = req.params.getJSONArray("productList");
            for (int i = 0; i < list.length(); i++) {
                removeWhere(store.table("cart"), "id", list.getJSONObject(i).getString("itemId"), user);
            }
        });

        server.register("addFavBatchProduct", (req, reply) -> {
            String user = req.user().getString("username");
            JSONArray list = req.params.getJSONArray("productList");
            JSONArray favs = store.table("favProducts");
            for (int i = 0; i < list.length(); i++) {
                String productId = list.getJSONObject(i).getString("id");
                if (store.find("products", productId) == null) {
                    throw new StubServer.Refused("0", "商品不存在");
                }
                if (ProductCommands.favourite(store, user, productId) == null) {
                    favs.put(new JSONObject().put("id", nextId(favs)).put("userId", user)
                            .put("productId", productId).put("addTime", now()));
                }
            }
        });

        // ---- addresses and regions ----

        server.register("getAddrReceive", (req, reply) -> {
            JSONArray rows = store.where("addresses", "userId", req.user().getString("username"));
            JSONArray list = new JSONArray();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject a = rows.getJSONObject(i);
                String regionName = regionName(store, a);
                list.put(new JSONObject().put("id", a.getString("id"))
                        .put("name", a.optString("name")).put("mobile", a.optString("mobile"))
                        .put("address", regionName + " " + a.optString("address"))
                        .put("regionId", a.optString("regionId").isEmpty() ? a.optString("cityId") : a.optString("regionId"))
                        .put("regionName", regionName).put("street", a.optString("address"))
                        .put("zip", a.optString("zip")).put("default", a.optString("isDefault", "0"))
                        .put("provinceId", a.optString("provinceId")).put("cityId", a.optString("cityId")));
            }
            reply.put("returnData", new JSONObject().put("addressList", list));
        });

        StubServer.Command saveAddress = (req, reply) -> {
            String user = req.user().getString("username");
            String name = URLDecoder.decode(req.params.optString("name"), "UTF-8").trim();
            String tel = URLDecoder.decode(req.params.optString("tel"), "UTF-8").trim();
            if (name.isEmpty() || !tel.matches("\\d{11}")) {
                throw new StubServer.Refused("0", "请填写收货人和11位手机号码");
            }
            JSONObject region = store.find("regions", req.params.optString("regionId"));
            if (region == null) {
                throw new StubServer.Refused("0", "请选择所在地区");
            }
            JSONObject a;
            if (req.params.has("id")) {
                a = store.find("addresses", req.params.getString("id"));
                if (a == null || !a.optString("userId").equals(user)) {
                    throw new StubServer.Refused("0", "地址不存在");
                }
            } else {
                JSONArray table = store.table("addresses");
                a = new JSONObject().put("id", nextId(table)).put("userId", user);
                table.put(a);
            }
            // the region chain from the chosen region (or city) up to its province
            String[] ids = {"", "", ""};
            JSONObject r = region;
            int depth = 0;
            for (JSONObject p = r; p != null; p = store.find("regions", p.optString("parentId"))) {
                depth++;
            }
            for (int level = depth - 1; r != null && level >= 0; level--) {
                ids[level] = r.getString("id");
                r = store.find("regions", r.optString("parentId"));
            }
            a.put("name", name).put("mobile", tel).put("provinceId", ids[0]).put("cityId", ids[1]).put("regionId", ids[2])
                    .put("address", URLDecoder.decode(req.params.optString("street"), "UTF-8"))
                    .put("zip", URLDecoder.decode(req.params.optString("zip"), "UTF-8"));
            boolean isDefault = req.params.optString("default").equals("1")
                    || store.where("addresses", "userId", user).length() == 1;
            if (isDefault) {
                JSONArray mine = store.where("addresses", "userId", user);
                for (int i = 0; i < mine.length(); i++) {
                    mine.getJSONObject(i).put("isDefault", "0");
                }
            }
            a.put("isDefault", isDefault ? "1" : a.optString("isDefault", "0"));
            reply.put("returnData", new JSONObject().put("id", a.getString("id")));
        };
        server.register("edtAddrReceive", saveAddress);
        server.register("addAddrReceive", saveAddress);

        server.register("delAddrReceive", (req, reply) -> {
            String user = req.user().getString("username");
            JSONObject a = store.find("addresses", req.params.optString("id"));
            if (a == null || !a.optString("userId").equals(user)) {
                throw new StubServer.Refused("0", "地址不存在");
            }
            removeWhere(store.table("addresses"), "id", a.getString("id"), user);
            JSONArray mine = store.where("addresses", "userId", user);
            if (a.optString("isDefault").equals("1") && mine.length() > 0) {
                mine.getJSONObject(0).put("isDefault", "1");
            }
        });

        server.register("getCountryProvince", (req, reply) ->
                reply.put("returnData", new JSONObject().put("provinceList", regions(store, "0", false))));
        server.register("getProvinceCity", (req, reply) ->
                reply.put("returnData", new JSONObject().put("cityList", regions(store, req.params.getString("provinceId"), true))));
        server.register("getCityRegion", (req, reply) ->
                reply.put("returnData", new JSONObject().put("regionList", regions(store, req.params.getString("cityId"), false))));

        // address recognition: phone, zip and region names are found in the pasted text, the
        // longest piece left is the street and the next one the name
        server.register("GET /api/user/autoaddress", (req, reply) -> {
            String text = req.params.optString("address");
            JSONObject data = new JSONObject();
            Matcher phone = Pattern.compile("(?<!\\d)1\\d{10}(?!\\d)").matcher(text);
            data.put("cellphone", phone.find() ? phone.group() : "");
            text = text.replace(data.getString("cellphone"), " ");
            Matcher zip = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)").matcher(text);
            data.put("potalcode", zip.find() ? zip.group() : "");
            text = text.replace(data.getString("potalcode"), " ");
            String[] ids = {"", "", ""};
            StringBuilder names = new StringBuilder();
            String parent = "0";
            for (int level = 0; level < 3; level++) {
                JSONArray children = store.where("regions", "parentId", parent);
                for (int i = 0; i < children.length(); i++) {
                    JSONObject r = children.getJSONObject(i);
                    if (text.contains(r.getString("name"))) {
                        ids[level] = r.getString("id");
                        names.append(r.getString("name"));
                        text = text.replace(r.getString("name"), " ");
                        break;
                    }
                }
                if (ids[level].isEmpty()) {
                    break;
                }
                parent = ids[level];
            }
            if (ids[0].isEmpty()) {
                throw new StubServer.Refused("1", "无法识别地址");
            }
            String street = "";
            String name = "";
            for (String piece : text.trim().split("[\\s,，;；:：]+")) {
                if (piece.length() > street.length()) {
                    if (name.isEmpty()) {
                        name = street;
                    }
                    street = piece;
                } else if (name.isEmpty()) {
                    name = piece;
                }
            }
            data.put("shipname", name).put("address", street).put("regionname", names.toString())
                    .put("provinceid", ids[0]).put("cityid", ids[1]).put("regionid", ids[2]);
            reply.put("data", data);
        });

        // ---- freight and order confirmation ----

        server.register("getTransitMoney", (req, reply) -> {
            req.user();
            JSONArray companies = req.params.getJSONArray("companyList");
            JSONArray list = new JSONArray();
            for (int i = 0; i < companies.length(); i++) {
                JSONObject c = companies.getJSONObject(i);
                list.put(new JSONObject().put("companyId", c.getString("companyId"))
                        .put("transitList", new JSONArray().put(new JSONObject().put("id", "1").put("name", "快递")
                                .put("money", money(freight(store, c.getJSONArray("productList")))))));
            }
            reply.put("returnData", new JSONObject().put("companyList", list));
        });

        server.register("setOrderConfirm", (req, reply) -> {
            String user = req.user().getString("username");
            JSONObject address = store.find("addresses", req.params.optString("addressId"));
            if (address == null || !address.optString("userId").equals(user)) {
                throw new StubServer.Refused("0", "请选择收货地址");
            }
            JSONArray companies = req.params.getJSONArray("companyList");
            // checked first, so that a refusal leaves cart, stock and orders as they were
            JSONArray orders = new JSONArray();
            for (int i = 0; i < companies.length(); i++) {
                JSONObject c = companies.getJSONObject(i);
                if (!c.optString("transitId").equals("1")) {
                    throw new StubServer.Refused("0", "请选择配送方式");
                }
                JSONArray items = c.getJSONArray("productList");
                JSONArray products = new JSONArray();
                JSONArray freightItems = new JSONArray();
                double goods = 0;
                for (int k = 0; k < items.length(); k++) {
                    JSONObject item = items.getJSONObject(k);
                    JSONObject row = store.find("cart", item.getString("itemId"));
                    if (row == null || !row.optString("userId").equals(user)) {
                        throw new StubServer.Refused("0", "购物车中没有该商品");
                    }
                    JSONObject product = store.find("products", row.getString("productId"));
                    JSONObject spec = spec(product, row.optString("specId"));
                    int nums = Integer.parseInt(item.getString("numsBuy"));
                    if (!product.getString("shopId").equals(c.getString("companyId"))) {
                        throw new StubServer.Refused("0", "商品不属于该店铺");
                    }
                    if (nums < 1 || spec == null || nums > spec.optInt("stock")) {
                        throw new StubServer.Refused("0", product.optString("name") + " 库存不足");
                    }
                    double price = Double.parseDouble(spec.optString("price"));
                    goods += price * nums;
                    products.put(new JSONObject().put("productId", product.getString("id")).put("specId", spec.getString("id"))
                            .put("name", product.optString("name")).put("price", money(price)).put("nums", nums)
                            .put("itemId", row.getString("id")));
                    freightItems.put(new JSONObject().put("productId", product.getString("id")).put("productNums", String.valueOf(nums)));
                }
                if (products.length() == 0) {
                    throw new StubServer.Refused("0", "没有要购买的商品");
                }
                double freight = freight(store, freightItems);
                orders.put(new JSONObject().put("userId", user).put("shopId", c.getString("companyId"))
                        .put("products", products).put("amount", money(goods + freight)).put("freight", money(freight))
                        .put("memo", URLDecoder.decode(c.optString("buyMemo"), "UTF-8")).put("state", STATE_TO_PAY)
                        .put("address", new JSONObject().put("name", address.optString("name"))
                                .put("mobile", address.optString("mobile"))
                                .put("address", regionName(store, address) + " " + address.optString("address"))));
            }
            JSONArray table = store.table("orders");
            JSONArray made = new JSONArray();
            for (int i = 0; i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                String id = nextId(table);
                order.put("id", id).put("orderNo", new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", Integer.parseInt(id)))
                        .put("addTime", now());
                JSONArray products = order.getJSONArray("products");
                for (int k = 0; k < products.length(); k++) {
                    JSONObject p = products.getJSONObject(k);
                    JSONObject product = store.find("products", p.getString("productId"));
                    JSONObject spec = spec(product, p.getString("specId"));
                    spec.put("stock", spec.optInt("stock") - p.getInt("nums"));
                    product.put("stock", product.optInt("stock") - p.getInt("nums"));
                    removeWhere(store.table("cart"), "id", (String) p.remove("itemId"), user);
                }
                table.put(order);
                made.put(new JSONObject().put("id", id).put("orderNo", order.getString("orderNo")).put("money", order.getString("amount")));
            }
            reply.put("returnData", new JSONObject().put("orderList", made));
        });

        // ---- paying ----

        server.register("getPayMemoLimit", (req, reply) -> {
            JSONArray list = new JSONArray();
            JSONArray types = store.table("payTypes");
            for (int i = 0; i < types.length(); i++) {
                JSONObject t = types.getJSONObject(i);
                list.put(new JSONObject().put("name", URLEncoder.encode(t.optString("name"), "UTF-8"))
                        .put("memo", URLEncoder.encode(t.optString("memo"), "UTF-8"))
                        .put("url", URLEncoder.encode(t.optString("url"), "UTF-8"))
                        .put("default", t.optString("default", "0")).put("use", t.optString("use", "1")));
            }
            reply.put("returnData", new JSONObject().put("payList", list));
        });

        // paying the whole of the orders from the balance with the pay password
        server.register("setOrderLeavePay", (req, reply) -> {
            JSONObject user = req.user();
            checkPayPwd(user, req.params);
            JSONArray orders = ordersToPay(store, user, req.params);
            double total = 0;
            for (int i = 0; i < orders.length(); i++) {
                total += Double.parseDouble(orders.getJSONObject(i).getString("amount"));
            }
            double money = Double.parseDouble(user.optString("money", "0"));
            if (money + 0.0001 < total) {
                throw new StubServer.Refused("0", "账户余额不足");
            }
            user.put("money", money(money - total));
            for (int i = 0; i < orders.length(); i++) {
                orders.getJSONObject(i).put("state", STATE_PAID).put("payTime", now()).put("payType", "balance");
                trade(store, user, orders.getJSONObject(i));
            }
        });

        // online channels: WeChat (payType by its own command), UnionPay 2, LianLian 4, Alipay 5;
        // a payMoney below the orders' amount means the balance pays a part, which needs the pay
        // password. The
        // channel's data is handed to its SDK; nothing is paid until the channel reports back.
        StubServer.Command online = (req, reply) -> {
            JSONObject user = req.user();
            JSONArray orders = ordersToPay(store, user, req.params);
            double total = 0;
            for (int i = 0; i < orders.length(); i++) {
                total += Double.parseDouble(orders.getJSONObject(i).getString("amount"));
            }
            if (Double.parseDouble(req.params.optString("payMoney", "0")) + 0.0001 < total) {
                checkPayPwd(user, req.params);
            }
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < orders.length(); i++) {
                ids.append(i > 0 ? "," : "").append(orders.getJSONObject(i).getString("id"));
            }
            String payType = req.params.optString("payType", "1");
            JSONObject data = new JSONObject().put("orderIds", ids.toString()).put("money", req.params.optString("payMoney"));
            if (payType.equals("1")) {
                // The prepay fields here are fixed strings, and the sign is only an MD5 of the
                // order ids followed by "wx". In WeChat Pay's app payment, the prepayid comes from
                // the merchant's unified-order request to WeChat. The sign is computed over the
                // sorted payment fields together with the merchant's API key. The WeChat SDK
                // therefore receives data that no real WeChat payment was created for.
                data.put("appid", "wx-stand-in").put("partnerid", "stand-in").put("prepayid", "prepay-" + ids)
                        .put("noncestr", Long.toHexString(System.nanoTime())).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                        .put("package", "Sign=WXPay").put("sign", StubServer.md5Hex(ids + "wx"));
            } else if (payType.equals("4")) {
                data.put("oid_partner", "stand-in").put("no_order", ids.toString()).put("money_order", req.params.optString("payMoney"));
            }
            reply.put("returnData", new JSONObject().put("data", payType.equals("4")
                    ? URLEncoder.encode(data.toString(), "UTF-8") : data.toString()));
        };
        server.register("setOrderOnlinePayNew", online);
        server.register("setOrderOnlinePayWx", online);

        server.register("getOrderPayStatus", (req, reply) -> {
            JSONArray orders = ordersToPay(store, req.user(), req.params, true);
            JSONArray list = new JSONArray();
            for (int i = 0; i < orders.length(); i++) {
                JSONObject o = orders.getJSONObject(i);
                list.put(new JSONObject().put("id", o.getString("id")).put("status", o.getString("state").equals(STATE_TO_PAY) ? "0" : "1"));
            }
            reply.put("returnData", new JSONObject().put("orderList", list));
        });

        // what the paid screen shows: the receiver, the money paid, the products bought and the
        // pay-ok advert of the seed, if any
        server.register("getPayScuInfo", (req, reply) -> {
            JSONArray orders = ordersToPay(store, req.user(), req.params, true);
            JSONObject data = new JSONObject();
            JSONArray products = new JSONArray();
            double money = 0;
            for (int i = 0; i < orders.length(); i++) {
                JSONObject o = orders.getJSONObject(i);
                if (o.getString("state").equals(STATE_TO_PAY)) {
                    continue;
                }
                money += Double.parseDouble(o.getString("amount"));
                JSONObject address = o.getJSONObject("address");
                data.put("buyName", URLEncoder.encode(address.optString("name"), "UTF-8")).put("buyTel", address.optString("mobile"))
                        .put("buyAddress", URLEncoder.encode(address.optString("address"), "UTF-8"));
                JSONArray bought = o.getJSONArray("products");
                for (int k = 0; k < bought.length(); k++) {
                    JSONObject p = bought.getJSONObject(k);
                    JSONObject product = store.find("products", p.getString("productId"));
                    products.put(new JSONObject().put("id", p.getString("productId"))
                            .put("title", URLEncoder.encode(p.getString("name"), "UTF-8"))
                            .put("image", product == null ? "" : product.optString("image"))
                            .put("price", p.getString("price")).put("nums", String.valueOf(p.getInt("nums"))));
                }
            }
            data.put("money", money(money)).put("productList", products);
            JSONArray ads = store.table("payOkAds");
            if (ads.length() > 0) {
                JSONObject ad = ads.getJSONObject(0);
                data.put("imgPayOk", LiveCommands.url(ad.optString("imgPayOk"))).put("urlPayOk", ad.optString("urlPayOk"))
                        .put("imgPayOkSmall", LiveCommands.url(ad.optString("imgPayOkSmall")));
            }
            reply.put("returnData", data);
        });

        server.register("getLianPayBankList", (req, reply) -> {
            JSONArray cards = store.where("lianBankCards", "userId", req.user().getString("username"));
            JSONArray list = new JSONArray();
            for (int i = 0; i < cards.length(); i++) {
                JSONObject c = cards.getJSONObject(i);
                list.put(new JSONObject().put("no_agree", c.optString("no_agree")).put("bank_name", c.optString("bank_name"))
                        .put("card_no", c.optString("card_no")).put("card_type", c.optString("card_type"))
                        .put("bind_mobile", c.optString("bind_mobile")));
            }
            reply.put("returnData", new JSONObject().put("data",
                    URLEncoder.encode(new JSONObject().put("agreement_list", list).toString(), "UTF-8")));
        });

        server.register("delLianPayBank", (req, reply) -> {
            String user = req.user().getString("username");
            if (!removeWhere(store.table("lianBankCards"), "no_agree", req.params.optString("id"), user)) {
                throw new StubServer.Refused("0", "银行卡不存在");
            }
        });
    }

    // ---- helpers ----

    static JSONObject spec(JSONObject product, String specId) throws Exception {
        JSONArray specs = product.optJSONArray("specs");
        for (int i = 0; specs != null && i < specs.length(); i++) {
            if (specs.getJSONObject(i).optString("id").equals(specId)) {
                return specs.getJSONObject(i);
            }
        }
        return null;
    }

    static JSONObject cartRow(Store store, StubServer.Request req) throws Exception {
        JSONObject row = store.find("cart", req.params.optString("itemId"));
        if (row == null || !row.optString("userId").equals(req.user().getString("username"))) {
            throw new StubServer.Refused("0", "购物车中没有该商品");
        }
        return row;
    }

    /** Removes the user's row whose field has the value; false when there was none. */
    static boolean removeWhere(JSONArray table, String field, String value, String user) throws Exception {
        for (int i = 0; i < table.length(); i++) {
            JSONObject row = table.getJSONObject(i);
            if (row.optString(field).equals(value) && row.optString("userId").equals(user)) {
                table.remove(i);
                return true;
            }
        }
        return false;
    }

    static String nextId(JSONArray table) throws Exception {
        int max = 0;
        for (int i = 0; i < table.length(); i++) {
            max = Math.max(max, Integer.parseInt(table.getJSONObject(i).optString("id", "0")));
        }
        return String.valueOf(max + 1);
    }

    static String now() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
    }

    static String money(double value) {
        return String.format("%.2f", value);
    }

    /** The freight of a shop's parcel: the highest freight among its products ("0" nums: free). */
    static double freight(Store store, JSONArray items) throws Exception {
        double freight = 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject product = store.find("products", item.getString("productId"));
            if (product != null && !item.optString("productNums").equals("0")) {
                freight = Math.max(freight, Double.parseDouble(product.optString("freight", "0")));
            }
        }
        return freight;
    }

    static JSONArray regions(Store store, String parentId, boolean withNums) throws Exception {
        JSONArray rows = store.where("regions", "parentId", parentId);
        JSONArray list = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            JSONObject item = new JSONObject().put("id", r.getString("id")).put("name", r.getString("name"));
            if (withNums) {
                item.put("nums", store.where("regions", "parentId", r.getString("id")).length());
            }
            list.put(item);
        }
        return list;
    }

    static String regionName(Store store, JSONObject address) throws Exception {
        StringBuilder name = new StringBuilder();
        for (String key : new String[]{"provinceId", "cityId", "regionId"}) {
            JSONObject r = store.find("regions", address.optString(key));
            if (r != null) {
                name.append(r.getString("name"));
            }
        }
        return name.toString();
    }

    static void checkPayPwd(JSONObject user, JSONObject params) throws Exception {
        String hash = MoneyCommands.payPwdHash(user);
        if (hash.isEmpty()) {
            throw new StubServer.Refused("-1", "请先设置支付密码");
        }
        if (!hash.equals(params.optString("payPwd"))) {
            throw new StubServer.Refused("-2", "支付密码错误");
        }
    }

    static JSONArray ordersToPay(Store store, JSONObject user, JSONObject params) throws Exception {
        return ordersToPay(store, user, params, false);
    }

    /** The user's orders named in orderList [{id}]; unless any state does, each must be unpaid. */
    static JSONArray ordersToPay(Store store, JSONObject user, JSONObject params, boolean anyState) throws Exception {
        JSONArray list = params.getJSONArray("orderList");
        JSONArray orders = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject order = store.find("orders", list.getJSONObject(i).optString("id"));
            if (order == null || !order.optString("userId").equals(user.getString("username"))) {
                throw new StubServer.Refused("0", "订单不存在");
            }
            if (!anyState && !order.optString("state").equals(STATE_TO_PAY)) {
                throw new StubServer.Refused("0", "订单" + order.optString("orderNo") + "不是待付款状态");
            }
            orders.put(order);
        }
        if (orders.length() == 0) {
            throw new StubServer.Refused("0", "没有要支付的订单");
        }
        return orders;
    }

    /** A line in the user's account history for a payment from the balance. */
    static void trade(Store store, JSONObject user, JSONObject order) throws Exception {
        JSONArray trades = store.table("trades");
        trades.put(new JSONObject().put("id", nextId(trades)).put("userId", user.getString("username"))
                .put("type", "pay").put("money", "-" + order.getString("amount")).put("orderId", order.getString("id"))
                .put("memo", "订单支付 " + order.optString("orderNo")).put("addTime", now()));
    }
}
