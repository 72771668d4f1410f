/*
 * Part of the stand-in for the app's own server: the buyer's orders after they are placed (list by
 * state and keyword, detail, confirm receipt with the pay password, delete, remind the seller,
 * prolong receipt, append a memo, close, rate, tracking, buy again into the cart) and refunds
 * (apply with images, list, detail, history, cancel, return tracking).
 */
package com.qh.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class OrderListCommands {

    static final String TO_PAY = "1", TO_SEND = "2", TO_RECEIVE = "3", DONE = "4", CLOSED = "5";
    /** Days from sending to the automatic receipt, and the days one prolonging adds. */
    static final int RECEIVE_DAYS = 10, PROLONG_DAYS = 3;

    static void register(StubServer server) throws Exception {
        Store store = server.store;

        server.register("getOrderList", (req, reply) -> {
            String userId = req.user().getString("username");
            String type = req.params.optString("orderType", "0");
            String key = req.params.optString("keyInput").trim();
            List<JSONObject> found = new ArrayList<>();
            JSONArray rows = store.where("orders", "userId", userId);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject o = rows.getJSONObject(i);
                if (!o.optBoolean("deleted") && ofType(o, type) && (key.isEmpty() || matches(store, o, key))) {
                    found.add(o);
                }
            }
            found.sort((a, b) -> b.optString("addTime").compareTo(a.optString("addTime")));
            JSONArray list = new JSONArray();
            for (JSONObject o : page(found, req.params)) {
                JSONObject shop = store.find("shops", o.optString("shopId"));
                int nums = 0;
                JSONArray products = o.optJSONArray("products");
                for (int j = 0; products != null && j < products.length(); j++) {
                    nums += products.getJSONObject(j).optInt("nums");
                }
                JSONObject item = new JSONObject()
                        .put("id", o.getString("id"))
                        .put("orderNo", orderNo(o))
                        .put("name", enc(shop == null ? "" : shop.optString("name")))
                        .put("nums", String.valueOf(nums))
                        .put("money", money(total(o)))
                        .put("mnyTransit", money(o.optDouble("freight", 0)))
                        .put("productList", lines(store, o))
                        .put("status", o.optString("state"))
                        .put("score", o.optBoolean("scored") ? "1" : "0")
                        .put("time", o.optString("addTime"))
                        .put("freeze", "0");
                if (o.has("sendTime")) {
                    item.put("sendTime", o.getString("sendTime")).put("lastReceiveTime", lastReceiveTime(o));
                }
                list.put(item);
            }
            reply.put("returnData", new JSONObject().put("dataCount", String.valueOf(found.size())).put("orderList", list));
        });

        server.register("getOrderDetail", (req, reply) -> {
            JSONObject o = order(store, req);
            JSONObject shop = store.find("shops", o.optString("shopId"));
            Object address = o.opt("address");
            JSONObject addr = address instanceof JSONObject ? (JSONObject) address : new JSONObject();
            String state = o.optString("state");
            JSONObject d = new JSONObject()
                    .put("orderStatus", state)
                    .put("freezeStatus", "0")
                    .put("orderNo", orderNo(o))
                    .put("orderTime", o.optString("addTime"))
                    .put("payTime", o.optString("payTime"))
                    .put("sendTime", o.optString("sendTime"))
                    .put("receiveTime", o.optString("receiveTime"))
                    .put("lastReceiveTime", o.has("sendTime") ? lastReceiveTime(o) : "")
                    .put("productList", lines(store, o))
                    .put("buyName", enc(addr.optString("name")))
                    .put("buyTel", enc(addr.optString("mobile")))
                    .put("buyAddress", enc(address instanceof JSONObject ? addr.optString("address") : o.optString("address")))
                    .put("buyMemo", enc(o.optString("memo")))
                    .put("sellerId", o.optString("shopId"))
                    .put("sellerLoginName", "")
                    .put("userMan", enc(shop == null ? "" : shop.optString("name")))
                    .put("userName", enc(shop == null ? "" : shop.optString("name")))
                    .put("userTel", enc(shop == null ? "" : shop.optString("mobile")))
                    .put("userImage", shop == null ? "" : shop.optString("logo"))
                    .put("tansitMoney", money(o.optDouble("freight", 0)))
                    .put("oldTransit", money(o.optDouble("freight", 0)))
                    .put("freightFavourMny", "0.00")
                    .put("favourType", "0")
                    .put("favourSeller", "0.00")
                    .put("orderMoney", money(total(o)))
                    .put("refundNum", String.valueOf(refundedUnits(store, o)))
                    .put("canFreight", state.equals(TO_SEND) ? "1" : "0");
            reply.put("returnData", d);
        });

        server.register("setOrderReceive", (req, reply) -> {
            JSONObject user = req.user();
            JSONObject o = order(store, req);
            String pwd = user.optString("payPassword");
            if (!StubServer.md5Hex(StubServer.md5Hex(StubServer.md5Hex(pwd))).equals(req.params.optString("payPwd"))) {
                throw new StubServer.Refused("3", "支付密码错误");
            }
            inState(o, TO_RECEIVE, "订单当前不能确认收货");
            o.put("state", DONE).put("receiveTime", now());
        });

        server.register("setOrderDelete", (req, reply) -> {
            JSONObject o = order(store, req);
            String state = o.optString("state");
            if (!state.equals(CLOSED) && !state.equals(DONE)) {
                throw new StubServer.Refused("3", "订单当前不能删除");
            }
            o.put("deleted", true);
        });

        server.register("remindSellerSend", (req, reply) -> {
            JSONObject o = order(store, req);
            inState(o, TO_SEND, "订单当前不需要提醒发货");
            o.put("remindTime", now());
        });

        server.register("prolongReceiveTime", (req, reply) -> {
            JSONObject o = order(store, req);
            inState(o, TO_RECEIVE, "订单当前不能延长收货");
            if (o.optBoolean("prolonged")) {
                throw new StubServer.Refused("3", "每个订单只能延长一次");
            }
            o.put("lastReceiveTime", addDays(lastReceiveTime(o), PROLONG_DAYS)).put("prolonged", true);
        });

        server.register("orderAppendMemo", (req, reply) -> {
            JSONObject o = order(store, req);
            String add = req.params.optString("buyMemo").trim();
            String memo = o.optString("memo");
            memo = memo.isEmpty() ? add : memo + " " + add;
            if (add.isEmpty() || memo.length() > 200) {
                throw new StubServer.Refused("3", "留言不能为空且不能超过200字");
            }
            o.put("memo", memo);
        });

        server.register("setOrderClose", (req, reply) -> {
            JSONObject o = order(store, req);
            inState(o, TO_PAY, "订单当前不能关闭");
            // the stock the order held goes back
            JSONArray products = o.optJSONArray("products");
            for (int i = 0; products != null && i < products.length(); i++) {
                JSONObject line = products.getJSONObject(i);
                JSONObject product = store.find("products", line.optString("productId"));
                JSONObject spec = spec(product, line.optString("specId"));
                if (spec != null) {
                    spec.put("stock", spec.optInt("stock") + line.optInt("nums"));
                    product.put("stock", product.optInt("stock") + line.optInt("nums"));
                }
            }
            o.put("state", CLOSED).put("closeCause", req.params.optString("causeClose")).put("closeTime", now());
        });

        server.register("setOrderScore", (req, reply) -> {
            JSONObject user = req.user();
            JSONObject o = order(store, req);
            inState(o, DONE, "订单当前不能评价");
            if (o.optBoolean("scored")) {
                throw new StubServer.Refused("3", "订单已评价");
            }
            JSONObject scores = new JSONObject();
            for (String k : new String[]{"scoreProduct", "scoreService", "scoreSend", "scoreTransit"}) {
                int s = req.params.optInt(k);
                if (s < 1 || s > 5) {
                    throw new StubServer.Refused("3", "请为订单评分");
                }
                scores.put(k, s);
            }
            JSONArray comments = store.table("comments");
            JSONArray list = req.params.getJSONArray("productList");
            for (int i = 0; i < list.length(); i++) {
                JSONObject p = list.getJSONObject(i);
                comments.put(new JSONObject().put("id", String.valueOf(comments.length() + 1))
                        .put("productId", p.getString("id")).put("userId", user.getString("username"))
                        .put("orderId", o.getString("id")).put("score", p.optString("score"))
                        .put("content", java.net.URLDecoder.decode(p.optString("comment"), "UTF-8")).put("addTime", now()));
            }
            o.put("scored", true).put("scores", scores);
        });

        server.register("getTransitInfor", (req, reply) -> {
            JSONObject o = order(store, req);
            JSONArray shipments = o.optJSONArray("transit");
            if (shipments == null || shipments.length() == 0) {
                throw new StubServer.Refused("3", "订单尚未发货");
            }
            JSONObject main = transit(shipments.getJSONObject(0));
            JSONArray more = new JSONArray();
            for (int i = 1; i < shipments.length(); i++) {
                more.put(transit(shipments.getJSONObject(i)));
            }
            reply.put("returnData", main.put("transitList", more));
        });

        registerRefunds(server, store);
    }

    static void registerRefunds(StubServer server, Store store) throws Exception {

        server.register("setSubmitRefund", (req, reply) -> {
            JSONObject user = req.user();
            JSONObject o = order(store, req);
            String state = o.optString("state");
            if (!state.equals(TO_SEND) && !state.equals(TO_RECEIVE) && !state.equals(DONE)) {
                throw new StubServer.Refused("3", "订单当前不能退款");
            }
            JSONArray products = o.getJSONArray("products");
            JSONArray items = req.params.optJSONArray("productList");
            if (items == null || items.length() == 0) {
                throw new StubServer.Refused("3", "请选择退款商品");
            }
            String refundId = req.params.optString("refundId");
            JSONObject refund = refundId.isEmpty() ? null : refund(store, user, refundId);
            double most = 0;
            int units = 0;
            for (int i = 0; i < items.length(); i++) {
                JSONObject it = items.getJSONObject(i);
                int index = itemIndex(o, it.optString("itemId"));
                int nums = it.optInt("nums");
                JSONObject line = index < 0 ? null : products.getJSONObject(index);
                String busy = index < 0 ? "" : lineRefund(store, o, index)[0];
                boolean own = refund != null && index >= 0 && lineRefund(store, o, index)[1].equals(refund.getString("id"));
                if (line == null || nums < 1 || nums > line.optInt("nums") || (!busy.equals("0") && !own)) {
                    throw new StubServer.Refused("3", "退款商品有误");
                }
                most += line.optDouble("price") * nums;
                units += nums;
            }
            int orderUnits = 0;
            for (int i = 0; i < products.length(); i++) {
                orderUnits += products.getJSONObject(i).optInt("nums");
            }
            if (state.equals(TO_SEND) && units + refundedUnits(store, o) - (refund == null ? 0 : units(refund)) == orderUnits) {
                most += o.optDouble("freight", 0);
            }
            double money = Double.parseDouble(req.params.optString("money", "0"));
            if (money <= 0 || money > Math.round(most * 100) / 100.0 + 0.0001) {
                throw new StubServer.Refused("3", "退款金额不能超过最大退款金额");
            }
            String type = req.params.optString("type");
            if (state.equals(TO_SEND) && type.equals("1")) {
                throw new StubServer.Refused("3", "未发货订单只能申请仅退款");
            }
            JSONArray images = req.params.optJSONArray("imageList");
            JSONArray refunds = store.table("refunds");
            boolean isNew = refund == null;
            if (isNew) {
                refund = new JSONObject().put("id", String.valueOf(nextId(refunds))).put("userId", user.getString("username"))
                        .put("orderId", o.getString("id")).put("shopId", o.optString("shopId"))
                        .put("timeBegin", now()).put("history", new JSONArray());
                refund.put("serial", "TK" + refund.getString("id"));
                refunds.put(refund);
            }
            String status = type.equals("1") ? "20" : "10";
            refund.put("type", type).put("goodsStatus", req.params.optString("status"))
                    .put("reason", req.params.optString("reason")).put("money", money(money))
                    .put("memo", req.params.optString("content")).put("freightType", req.params.optString("freightType"))
                    .put("items", items).put("images", images == null ? new JSONArray() : images)
                    .put("status", status).put("time", now());
            history(refund, "0", isNew ? "买家发起了退款申请" : "买家修改了退款申请",
                    new String[]{"退款类型", type.equals("1") ? "退货退款" : "仅退款", "退款金额", "￥" + money(money),
                            "退款原因", req.params.optString("reason"), "退款说明", req.params.optString("content")},
                    refund.getJSONArray("images"));
            reply.put("returnData", new JSONObject().put("refundId", refund.getString("id")));
        });

        server.register("getRefundList", (req, reply) -> {
            String userId = req.user().getString("username");
            List<JSONObject> found = new ArrayList<>();
            JSONArray rows = store.where("refunds", "userId", userId);
            for (int i = 0; i < rows.length(); i++) {
                found.add(rows.getJSONObject(i));
            }
            found.sort((a, b) -> b.optString("timeBegin").compareTo(a.optString("timeBegin")));
            JSONArray list = new JSONArray();
            for (JSONObject r : page(found, req.params)) {
                JSONObject o = store.find("orders", r.optString("orderId"));
                JSONObject shop = store.find("shops", r.optString("shopId"));
                JSONArray products = new JSONArray();
                JSONArray items = r.optJSONArray("items");
                for (int j = 0; items != null && j < items.length(); j++) {
                    int index = itemIndex(o, items.getJSONObject(j).optString("itemId"));
                    if (index >= 0) {
                        JSONObject line = o.getJSONArray("products").getJSONObject(index);
                        JSONObject spec = spec(store.find("products", line.optString("productId")), line.optString("specId"));
                        products.put(new JSONObject().put("id", line.optString("productId")).put("title", enc(line.optString("name")))
                                .put("attribVal", enc(spec == null ? "" : spec.optString("name"))).put("image", line.optString("image"))
                                .put("price", money(line.optDouble("price"))).put("nums", items.getJSONObject(j).optString("nums")));
                    }
                }
                list.put(new JSONObject().put("id", r.getString("id")).put("orderId", r.optString("orderId"))
                        .put("serial", r.optString("serial")).put("status", enc(statusText(r.optString("status"))))
                        .put("userId", r.optString("shopId")).put("userLoginName", "")
                        .put("userName", enc(shop == null ? "" : shop.optString("name")))
                        .put("mnyOrder", money(o == null ? 0 : total(o))).put("mnyRefund", r.optString("money"))
                        .put("time", r.optString("timeBegin")).put("productList", products));
            }
            reply.put("returnData", new JSONObject().put("dataCount", String.valueOf(found.size())).put("refundList", list));
        });

        server.register("getRefundDetail", (req, reply) -> {
            JSONObject r = refund(store, req.user(), req.params.optString("refundId"));
            JSONObject o = store.find("orders", r.optString("orderId"));
            JSONObject shop = store.find("shops", r.optString("shopId"));
            String status = r.optString("status");
            JSONArray images = new JSONArray();
            JSONArray stored = r.optJSONArray("images");
            for (int i = 0; stored != null && i < stored.length(); i++) {
                images.put(new JSONObject().put("imgUrl", stored.getJSONObject(i).optString("imgUrl")));
            }
            // one product a row, its specs as attributes
            JSONArray products = new JSONArray();
            JSONArray items = r.optJSONArray("items");
            for (int j = 0; items != null && j < items.length(); j++) {
                int index = itemIndex(o, items.getJSONObject(j).optString("itemId"));
                if (index < 0) {
                    continue;
                }
                JSONObject line = o.getJSONArray("products").getJSONObject(index);
                JSONObject spec = spec(store.find("products", line.optString("productId")), line.optString("specId"));
                String name = spec == null ? "" : spec.optString("name");
                JSONObject attrib = new JSONObject().put("attribVal", enc(name)).put("color", enc(name)).put("size", "")
                        .put("nums", items.getJSONObject(j).optString("nums"));
                JSONObject row = null;
                for (int k = 0; k < products.length(); k++) {
                    if (products.getJSONObject(k).getString("id").equals(line.optString("productId"))) {
                        row = products.getJSONObject(k);
                    }
                }
                if (row == null) {
                    row = new JSONObject().put("id", line.optString("productId")).put("image", line.optString("image"))
                            .put("price", money(line.optDouble("price"))).put("title", enc(line.optString("name")))
                            .put("attribList", new JSONArray());
                    products.put(row);
                }
                row.getJSONArray("attribList").put(attrib);
            }
            reply.put("returnData", new JSONObject().put("status", status).put("orderId", r.optString("orderId"))
                    .put("content", enc(statusTip(status))).put("type", r.optString("type"))
                    .put("goodsStatus", r.optString("goodsStatus")).put("money", r.optString("money"))
                    .put("reason", enc(r.optString("reason"))).put("memo", enc(r.optString("memo")))
                    .put("serial", r.optString("serial")).put("time", r.optString("time").replace('/', '-'))
                    .put("timeout", String.valueOf(status.equals("23") ? RECEIVE_DAYS * 24 * 60 : 7 * 24 * 60))
                    .put("canService", "1").put("timeBegin", r.optString("timeBegin"))
                    .put("userId", r.optString("shopId")).put("userLoginName", "")
                    .put("userName", enc(shop == null ? "" : shop.optString("name")))
                    .put("refundNum", String.valueOf(refundedUnits(store, o) - units(r)))
                    .put("canFreight", o != null && o.optString("state").equals(TO_SEND) ? "1" : "0")
                    .put("imageList", images).put("productList", products));
        });

        server.register("setCancelRefund", (req, reply) -> {
            JSONObject r = refund(store, req.user(), req.params.optString("refundId"));
            String status = r.optString("status");
            if (status.equals("-1") || status.equals("11") || status.equals("24") || status.equals("23")) {
                throw new StubServer.Refused("3", "退款当前不能撤销");
            }
            r.put("status", "-1").put("time", now());
            history(r, "0", "买家撤销了退款申请", new String[]{"说明", "退款已关闭"}, new JSONArray());
        });

        server.register("getRefundHistoryList", (req, reply) -> {
            JSONObject r = refund(store, req.user(), req.params.optString("refundId"));
            JSONArray history = r.optJSONArray("history");
            JSONArray list = new JSONArray();
            for (int i = history == null ? -1 : history.length() - 1; i >= 0; i--) {
                JSONObject h = history.getJSONObject(i);
                JSONArray contents = new JSONArray();
                JSONArray stored = h.getJSONArray("contentList");
                for (int j = 0; j < stored.length(); j++) {
                    contents.put(new JSONObject().put("label", enc(stored.getJSONObject(j).optString("label")))
                            .put("content", enc(stored.getJSONObject(j).optString("content"))));
                }
                JSONArray images = new JSONArray();
                JSONArray storedImages = h.optJSONArray("imageList");
                for (int j = 0; storedImages != null && j < storedImages.length(); j++) {
                    images.put(new JSONObject().put("imgUrl", enc(storedImages.getJSONObject(j).optString("imgUrl"))));
                }
                list.put(new JSONObject().put("mine", h.optString("mine")).put("status", enc(h.optString("status")))
                        .put("time", h.optString("time")).put("contentList", contents).put("imageList", images));
            }
            reply.put("returnData", new JSONObject().put("historyList", list));
        });

        server.register("getExpressList", (req, reply) -> {
            req.user();
            JSONArray list = new JSONArray();
            JSONArray rows = store.table("expresses");
            for (int i = 0; i < rows.length(); i++) {
                list.put(new JSONObject().put("name", enc(rows.getJSONObject(i).optString("name"))));
            }
            reply.put("returnData", new JSONObject().put("expressList", list));
        });

        server.register("setRefundTransit", (req, reply) -> {
            JSONObject r = refund(store, req.user(), req.params.optString("refundId"));
            if (!r.optString("status").equals("21")) {
                throw new StubServer.Refused("3", "退款当前不需要填写物流");
            }
            JSONArray shipments = new JSONArray();
            shipments.put(new JSONObject().put("express", req.params.optString("express")).put("code", req.params.optString("code")));
            JSONArray more = req.params.optJSONArray("expressList");
            for (int i = 0; more != null && i < more.length(); i++) {
                shipments.put(more.getJSONObject(i));
            }
            List<String> content = new ArrayList<>();
            for (int i = 0; i < shipments.length(); i++) {
                JSONObject s = shipments.getJSONObject(i);
                if (s.optString("express").isEmpty() || s.optString("code").length() < 6) {
                    throw new StubServer.Refused("3", "请填写物流公司和物流单号");
                }
                content.add("物流公司");
                content.add(s.optString("express"));
                content.add("物流单号");
                content.add(s.optString("code"));
            }
            r.put("transit", shipments).put("status", "23").put("time", now());
            history(r, "0", "买家已退货", content.toArray(new String[0]), new JSONArray());
        });
    }

    // ---- orders

    static JSONObject order(Store store, StubServer.Request req) throws Exception {
        String userId = req.user().getString("username");
        JSONObject o = store.find("orders", req.params.optString("orderId"));
        if (o == null || !o.optString("userId").equals(userId) || o.optBoolean("deleted")) {
            throw new StubServer.Refused("3", "订单不存在");
        }
        return o;
    }

    static void inState(JSONObject o, String state, String refusal) throws Exception {
        if (!o.optString("state").equals(state)) {
            throw new StubServer.Refused("3", refusal);
        }
    }

    static boolean ofType(JSONObject o, String type) {
        String state = o.optString("state");
        switch (type) {
            case "1": return state.equals(TO_PAY);
            case "2": return state.equals(TO_SEND);
            case "3": return state.equals(TO_RECEIVE);
            case "4": return state.equals(DONE) && !o.optBoolean("scored");
            case "5": return state.equals(DONE);
            case "6": return state.equals(CLOSED);
            default: return true;
        }
    }

    static boolean matches(Store store, JSONObject o, String key) throws Exception {
        JSONObject shop = store.find("shops", o.optString("shopId"));
        if (orderNo(o).contains(key) || (shop != null && shop.optString("name").contains(key))) {
            return true;
        }
        JSONArray products = o.optJSONArray("products");
        for (int i = 0; products != null && i < products.length(); i++) {
            if (products.getJSONObject(i).optString("name").contains(key)) {
                return true;
            }
        }
        return false;
    }

    static String orderNo(JSONObject o) {
        return o.optString("orderNo", o.optString("id"));
    }

    /** What the buyer pays: the stored amount, or the goods and the freight. */
    static double total(JSONObject o) throws Exception {
        if (o.has("amount")) {
            return o.optDouble("amount");
        }
        double sum = o.optDouble("freight", 0);
        JSONArray products = o.optJSONArray("products");
        for (int i = 0; products != null && i < products.length(); i++) {
            sum += products.getJSONObject(i).optDouble("price") * products.getJSONObject(i).optInt("nums");
        }
        return sum;
    }

    static String lastReceiveTime(JSONObject o) throws Exception {
        return o.has("lastReceiveTime") ? o.getString("lastReceiveTime") : addDays(o.optString("sendTime"), RECEIVE_DAYS);
    }

    /** The product lines as the order screens read them. */
    static JSONArray lines(Store store, JSONObject o) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray products = o.optJSONArray("products");
        for (int i = 0; products != null && i < products.length(); i++) {
            JSONObject line = products.getJSONObject(i);
            JSONObject product = store.find("products", line.optString("productId"));
            JSONObject spec = spec(product, line.optString("specId"));
            double money = line.optDouble("price") * line.optInt("nums");
            String[] refund = lineRefund(store, o, i);
            out.put(new JSONObject()
                    .put("id", line.optString("productId"))
                    .put("itemId", itemId(line, i))
                    .put("title", enc(line.optString("name")))
                    .put("image", line.optString("image", product == null ? "" : product.optString("image")))
                    .put("attribId", line.optString("specId"))
                    .put("attribVal", enc(spec == null ? "" : spec.optString("name")))
                    .put("goodsNo", line.optString("productId"))
                    .put("price", money(line.optDouble("price")))
                    .put("nums", line.optString("nums"))
                    .put("money", money(money))
                    .put("moneyAll", money(money))
                    .put("moneyAllNew", money(money))
                    .put("favour", "")
                    .put("cancel", "0")
                    .put("refund", refund[0])
                    .put("refundId", refund[1])
                    .put("status", product == null ? "0" : "1")
                    .put("statusAttrib", spec == null ? "0" : "1")
                    .put("numsAll", String.valueOf(spec == null ? 0 : spec.optInt("stock"))));
        }
        return out;
    }

    static String itemId(JSONObject line, int index) {
        return line.optString("itemId", String.valueOf(index + 1));
    }

    static int itemIndex(JSONObject o, String itemId) throws Exception {
        JSONArray products = o == null ? null : o.optJSONArray("products");
        for (int i = 0; products != null && i < products.length(); i++) {
            if (itemId(products.getJSONObject(i), i).equals(itemId)) {
                return i;
            }
        }
        return -1;
    }

    /** A line's refund state ("0" none, "1" under way, "2" refunded, "3" closed) and the refund's id. */
    static String[] lineRefund(Store store, JSONObject o, int index) throws Exception {
        String itemId = itemId(o.getJSONArray("products").getJSONObject(index), index);
        String[] found = {"0", ""};
        JSONArray refunds = store.where("refunds", "orderId", o.getString("id"));
        for (int i = 0; i < refunds.length(); i++) {
            JSONObject r = refunds.getJSONObject(i);
            JSONArray items = r.optJSONArray("items");
            for (int j = 0; items != null && j < items.length(); j++) {
                if (items.getJSONObject(j).optString("itemId").equals(itemId)) {
                    String status = r.optString("status");
                    found[0] = status.equals("-1") ? "3" : status.equals("11") || status.equals("24") ? "2" : "1";
                    found[1] = r.getString("id");
                }
            }
        }
        return found;
    }

    /** Units of the order in refunds that are not closed. */
    static int refundedUnits(Store store, JSONObject o) throws Exception {
        int units = 0;
        if (o == null) {
            return 0;
        }
        JSONArray refunds = store.where("refunds", "orderId", o.getString("id"));
        for (int i = 0; i < refunds.length(); i++) {
            if (!refunds.getJSONObject(i).optString("status").equals("-1")) {
                units += units(refunds.getJSONObject(i));
            }
        }
        return units;
    }

    static int units(JSONObject refund) throws Exception {
        int units = 0;
        JSONArray items = refund.optJSONArray("items");
        for (int j = 0; items != null && j < items.length(); j++) {
            units += items.getJSONObject(j).optInt("nums");
        }
        return units;
    }

    static JSONObject transit(JSONObject shipment) throws Exception {
        JSONArray data = new JSONArray();
        JSONArray traces = shipment.optJSONArray("data");
        for (int i = 0; traces != null && i < traces.length(); i++) {
            data.put(new JSONObject().put("time", enc(traces.getJSONObject(i).optString("time")))
                    .put("context", enc(traces.getJSONObject(i).optString("context"))));
        }
        return new JSONObject().put("transitUnit", enc(shipment.optString("unit")))
                .put("transitNo", enc(shipment.optString("no"))).put("data", data.length() > 0 ? data : "");
    }

    // ---- refunds

    static JSONObject refund(Store store, JSONObject user, String refundId) throws Exception {
        JSONObject r = store.find("refunds", refundId);
        if (r == null || !r.optString("userId").equals(user.getString("username"))) {
            throw new StubServer.Refused("3", "退款不存在");
        }
        return r;
    }

    /** mine: "0" the buyer, "1" the seller, "2" the system. */
    static void history(JSONObject refund, String mine, String status, String[] labelsAndContents, JSONArray images) throws Exception {
        JSONArray contents = new JSONArray();
        for (int i = 0; i + 1 < labelsAndContents.length; i += 2) {
            contents.put(new JSONObject().put("label", labelsAndContents[i]).put("content", labelsAndContents[i + 1]));
        }
        refund.getJSONArray("history").put(new JSONObject().put("mine", mine).put("status", status).put("time", now())
                .put("contentList", contents).put("imageList", images));
    }

    static String statusText(String status) {
        switch (status) {
            case "-1": return "退款关闭";
            case "10": case "20": return "等待卖家处理";
            case "11": case "24": return "退款成功";
            case "12": case "22": case "25": return "卖家已拒绝";
            case "21": return "请退货";
            case "23": return "等待卖家收货并退款";
            default: return "退款关闭";
        }
    }

    /** The tips the detail shows, split at spaces. */
    static String statusTip(String status) {
        switch (status) {
            case "10": case "20": return "您已成功发起退款申请 请耐心等待卖家处理";
            case "21": return "卖家已同意退货 请将商品寄回并填写物流";
            case "23": return "您已退货 请等待卖家确认收货";
            case "11": case "24": return "退款已成功 退款已退回您的账户";
            case "-1": return "退款已关闭";
            default: return "卖家已拒绝 请修改退款申请";
        }
    }

    // ---- common

    static JSONObject spec(JSONObject product, String specId) throws Exception {
        JSONArray specs = product == null ? null : product.optJSONArray("specs");
        for (int i = 0; specs != null && i < specs.length(); i++) {
            if (specs.getJSONObject(i).optString("id").equals(specId)) {
                return specs.getJSONObject(i);
            }
        }
        return null;
    }

    static List<JSONObject> page(List<JSONObject> rows, JSONObject params) {
        int index = Math.max(1, params.optInt("pageIndex", 1));
        int size = Math.max(1, params.optInt("pageSize", 14));
        int from = Math.min(rows.size(), (index - 1) * size);
        return rows.subList(from, Math.min(rows.size(), from + size));
    }

    static int nextId(JSONArray rows) throws Exception {
        int max = 0;
        for (int i = 0; i < rows.length(); i++) {
            max = Math.max(max, rows.getJSONObject(i).optInt("id"));
        }
        return max + 1;
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    static String enc(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8");
    }

    static String now() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    static String addDays(String time, int days) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA);
        return f.format(new Date(f.parse(time).getTime() + days * 24L * 3600 * 1000));
    }
}
