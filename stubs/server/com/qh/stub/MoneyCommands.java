/*
 * Part of the stand-in for the app's own server: the "mine" tab's counts, account money and its
 * trade history, withdrawals, bank cards, real-name verification, the pay password (set, change,
 * recover by SMS code) and the Anhuitong account.
 * The pay password: the seed keeps it plain in payPassword; the app sends md5(plain) when it sets
 * one (newPwd, pwdPay) and md5(md5(md5(plain))) when it pays (payPwd). A set password is kept as
 * payPwdMd5; payPwdHash(user) gives what a payment must send.
 */
package com.qh.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MoneyCommands {

    private static final Random random = new Random();

    /** What a payment sends as payPwd for this user: md5^3 of the pay password, or "" if none is set. */
    public static String payPwdHash(JSONObject user) {
        if (user.optString("payPwdMd5").length() > 0) {
            return StubServer.md5Hex(StubServer.md5Hex(user.optString("payPwdMd5")));
        }
        if (user.optString("payPassword").length() > 0) {
            return StubServer.md5Hex(StubServer.md5Hex(StubServer.md5Hex(user.optString("payPassword"))));
        }
        return "";
    }

    /** Sets the pay password from md5(plain); a six-digit one ("short") is paid with the digit pad. */
    static void setPayPwd(JSONObject user, String md5, boolean sixDigits) throws Exception {
        user.put("payPwdMd5", md5);
        user.put("payPassword", "");
        user.put("payPwdShort", sixDigits ? "1" : "0");
    }

    static String now() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
    }

    static String money(double value) {
        return String.format("%.2f", value);
    }

    static String enc(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8");
    }

    static int count(Store store, String table, String userId) throws Exception {
        return store.where(table, "userId", userId).length();
    }

    /** Rows newest first (by the time field, then id), after the row named by the cursor, at most pageSize. */
    static List<JSONObject> page(List<JSONObject> rows, String timeField, String idField, String cursor, int pageSize) {
        rows.sort((a, b) -> {
            int c = b.optString(timeField).compareTo(a.optString(timeField));
            if (c == 0) {
                c = Integer.compare(b.optString(idField).length(), a.optString(idField).length());
            }
            return c != 0 ? c : b.optString(idField).compareTo(a.optString(idField));
        });
        int from = 0;
        if (cursor.length() > 0 && !cursor.equals("0")) {
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).optString(idField).equals(cursor)) {
                    from = i + 1;
                }
            }
        }
        return rows.subList(Math.min(from, rows.size()), Math.min(from + pageSize, rows.size()));
    }

    static JSONObject card(Store store, JSONObject user, String cardId) throws Exception {
        JSONArray cards = store.where("bankCards", "userId", user.getString("username"));
        for (int i = 0; i < cards.length(); i++) {
            if (cards.getJSONObject(i).optString("id").equals(cardId)) {
                return cards.getJSONObject(i);
            }
        }
        return null;
    }

    static String nextId(JSONArray table) throws Exception {
        int max = 0;
        for (int i = 0; i < table.length(); i++) {
            try {
                max = Math.max(max, Integer.parseInt(table.getJSONObject(i).optString("id")));
            } catch (NumberFormatException e) {
                // ids that are not numbers do not count
            }
        }
        return String.valueOf(max + 1);
    }

    static void register(StubServer server) throws Exception {
        Store store = server.store;

        // ---------------- the "mine" tab ----------------
        server.register("getUserStatistics", (req, reply) -> {
            String userId = req.user().getString("username");
            reply.put("returnData", new JSONObject()
                    .put("numsCollet", String.valueOf(count(store, "favProducts", userId)))
                    .put("numsSeller", String.valueOf(count(store, "favSellers", userId)))
                    .put("numsTrace", String.valueOf(count(store, "traces", userId))));
        });

        // orders by state: "1" to pay, "2" to send, "3" to receive (the order list's filters); refunds
        // neither closed (-1) nor finished (11, 24)
        server.register("getOrderStatistics", (req, reply) -> {
            String userId = req.user().getString("username");
            int[] nums = new int[4];
            JSONArray orders = store.where("orders", "userId", userId);
            for (int i = 0; i < orders.length(); i++) {
                int state = orders.getJSONObject(i).optInt("state");
                if (state >= 1 && state <= 3) {
                    nums[state - 1]++;
                }
            }
            JSONArray refunds = store.where("refunds", "userId", userId);
            for (int i = 0; i < refunds.length(); i++) {
                if (!java.util.Arrays.asList("-1", "11", "24").contains(refunds.getJSONObject(i).optString("status"))) {
                    nums[3]++;
                }
            }
            reply.put("returnData", new JSONObject().put("numsPay", String.valueOf(nums[0]))
                    .put("numsSend", String.valueOf(nums[1])).put("numsReceive", String.valueOf(nums[2]))
                    .put("numsRefund", String.valueOf(nums[3])));
        });

        // the live rooms that the user manages
        server.register("GET /api/live/manageroomlist", (req, reply) -> {
            String userId = req.user().getString("username");
            JSONArray rooms = store.table("liveRooms");
            JSONArray managed = new JSONArray();
            for (int i = 0; i < rooms.length(); i++) {
                JSONArray managers = rooms.getJSONObject(i).optJSONArray("managers");
                for (int j = 0; managers != null && j < managers.length(); j++) {
                    if (userId.equals(managers.optString(j))) {
                        managed.put(rooms.getJSONObject(i));
                    }
                }
            }
            reply.put("data", managed);
        });

        server.register("getServerNotify", (req, reply) -> {
            req.user();
            JSONArray notify = store.table("serverNotify");
            JSONObject row = notify.length() > 0 ? notify.getJSONObject(0) : new JSONObject();
            reply.put("returnData", new JSONObject().put("notifyCharge", row.optString("notifyCharge"))
                    .put("switchCharge", row.optString("switchCharge", "0")));
        });

        // ---------------- account money ----------------
        server.register("getUserMoney", (req, reply) -> {
            JSONObject user = req.user();
            double money = Double.parseDouble(user.optString("money", "0"));
            double freeze = 0;
            JSONArray withdrawals = store.where("withdrawals", "userId", user.getString("username"));
            for (int i = 0; i < withdrawals.length(); i++) {
                if (withdrawals.getJSONObject(i).optString("status").equals("0")) {
                    freeze += Double.parseDouble(withdrawals.getJSONObject(i).optString("money"));
                }
            }
            reply.put("returnData", new JSONObject().put("money", money(money)).put("mnyAll", money(money + freeze))
                    .put("mnyFreeze", money(freeze)).put("mnyCash", money(money)));
        });

        // not bound to Anhuitong: "0"; bound without a pay password: "-1"; else "1". short: a six-digit one
        server.register("getPayPwdStatus", (req, reply) -> {
            JSONObject user = req.user();
            String status = user.optString("anhuitong").length() == 0 ? "0" : payPwdHash(user).length() == 0 ? "-1" : "1";
            boolean six = user.optString("payPwdMd5").length() > 0 ? user.optString("payPwdShort").equals("1")
                    : user.optString("payPassword").matches("[0-9]{6}");
            reply.put("returnData", new JSONObject().put("status", status).put("short", six ? "1" : "0"));
        });

        server.register("getUserTradeType", (req, reply) -> {
            JSONArray types = store.table("tradeTypes");
            JSONArray list = new JSONArray();
            for (int i = 0; i < types.length(); i++) {
                list.put(new JSONObject().put("id", types.getJSONObject(i).getString("id"))
                        .put("name", enc(types.getJSONObject(i).getString("name"))));
            }
            reply.put("returnData", new JSONObject().put("tradeTypeList", list));
        });

        // trades of a type ("" or "0": all) and month (yyyy/MM), newest first, grouped by month
        server.register("getUserTradeHistory", (req, reply) -> {
            JSONObject user = req.user();
            String type = req.params.optString("tradeType");
            String month = req.params.optString("tradeTime");
            List<JSONObject> rows = new ArrayList<>();
            JSONArray trades = store.where("trades", "userId", user.getString("username"));
            for (int i = 0; i < trades.length(); i++) {
                JSONObject t = trades.getJSONObject(i);
                if ((type.length() == 0 || type.equals("0") || type.equals(t.optString("typeId")))
                        && t.optString("time").startsWith(month)) {
                    rows.add(t);
                }
            }
            Map<String, double[]> sums = new LinkedHashMap<>();
            for (JSONObject t : rows) {
                double[] sum = sums.computeIfAbsent(t.optString("time").substring(0, 7), k -> new double[2]);
                double m = Double.parseDouble(t.optString("money"));
                sum[m < 0 ? 0 : 1] += Math.abs(m);
            }
            Map<String, JSONArray> months = new LinkedHashMap<>();
            for (JSONObject t : page(rows, "time", "id", req.params.optString("tradeId"), req.params.optInt("pageSize", 14))) {
                String typeName = "";
                JSONArray found = store.where("tradeTypes", "id", t.optString("typeId"));
                if (found.length() > 0) {
                    typeName = found.getJSONObject(0).optString("name");
                }
                String time = t.optString("time");
                months.computeIfAbsent(time.substring(0, 7), k -> new JSONArray()).put(new JSONObject()
                        .put("id", t.optString("id")).put("orderNo", t.optString("orderNo")).put("time", time)
                        .put("timeDetail", time.substring(5, 16).replace('/', '-')).put("money", t.optString("money"))
                        .put("balance", t.optString("balance")).put("source", t.optString("source"))
                        .put("type", enc(typeName)).put("description", enc(t.optString("description"))));
            }
            JSONArray list = new JSONArray();
            for (Map.Entry<String, JSONArray> e : months.entrySet()) {
                double[] sum = sums.get(e.getKey());
                list.put(new JSONObject().put("time", e.getKey()).put("expend", money(sum[0]))
                        .put("income", money(sum[1])).put("tradeList", e.getValue()));
            }
            reply.put("returnData", new JSONObject().put("tradeAllList", list));
        });

        // ---------------- withdrawals ----------------
        server.register("setSellerWithdrewCash", (req, reply) -> {
            JSONObject user = req.user();
            if (payPwdHash(user).length() == 0) {
                throw new StubServer.Refused("2", "请先设置支付密码");
            }
            if (!payPwdHash(user).equals(req.params.optString("payPwd"))) {
                throw new StubServer.Refused("2", "支付密码错误");
            }
            JSONObject card = card(store, user, req.params.optString("cardId"));
            if (card == null) {
                throw new StubServer.Refused("2", "银行卡不存在");
            }
            double amount = Double.parseDouble(req.params.optString("money"));
            double balance = Double.parseDouble(user.optString("money", "0"));
            if (amount <= 0) {
                throw new StubServer.Refused("2", "提现金额不正确");
            }
            if (amount > balance + 1e-9) {
                throw new StubServer.Refused("2", "提现金额不能大于可提现金额");
            }
            user.put("money", money(balance - amount));
            String time = now();
            JSONArray withdrawals = store.table("withdrawals");
            String no = "W" + time.replaceAll("[^0-9]", "") + nextId(withdrawals);
            withdrawals.put(new JSONObject().put("id", nextId(withdrawals)).put("no", no)
                    .put("userId", user.getString("username")).put("cardId", card.getString("id"))
                    .put("bankName", card.optString("bankName")).put("bankCard", card.optString("number"))
                    .put("money", money(amount)).put("status", "0").put("timeUpload", time).put("timeDone", "")
                    .put("memo", ""));
            JSONArray trades = store.table("trades");
            trades.put(new JSONObject().put("id", nextId(trades)).put("userId", user.getString("username"))
                    .put("orderNo", no).put("time", time).put("money", "-" + money(amount))
                    .put("balance", user.getString("money")).put("source", card.optString("bankName"))
                    .put("typeId", "4").put("description", "提现到" + card.optString("bankName")));
        });

        // withdrawals of a kind ("0"/"": all, "1" done, "2" failed, "3" in progress), newest first, by month
        server.register("getUserWithdrewHistoryNew", (req, reply) -> {
            JSONObject user = req.user();
            String type = req.params.optString("tradeType");
            String status = type.equals("1") ? "1" : type.equals("2") ? "-1" : type.equals("3") ? "0" : "";
            String month = req.params.optString("tradeTime");
            List<JSONObject> rows = new ArrayList<>();
            JSONArray withdrawals = store.where("withdrawals", "userId", user.getString("username"));
            for (int i = 0; i < withdrawals.length(); i++) {
                JSONObject w = withdrawals.getJSONObject(i);
                if ((status.length() == 0 || status.equals(w.optString("status"))) && w.optString("timeUpload").startsWith(month)) {
                    rows.add(w);
                }
            }
            Map<String, Double> done = new LinkedHashMap<>();
            for (JSONObject w : rows) {
                double m = w.optString("status").equals("1") ? Double.parseDouble(w.optString("money")) : 0;
                done.merge(w.optString("timeUpload").substring(0, 7), m, Double::sum);
            }
            Map<String, JSONArray> months = new LinkedHashMap<>();
            for (JSONObject w : page(rows, "timeUpload", "no", req.params.optString("tradeId"), req.params.optInt("pageSize", 14))) {
                months.computeIfAbsent(w.optString("timeUpload").substring(0, 7), k -> new JSONArray()).put(new JSONObject()
                        .put("no", w.optString("no")).put("timeUpload", w.optString("timeUpload"))
                        .put("timeDone", w.optString("timeDone")).put("bankName", w.optString("bankName"))
                        .put("bankCard", w.optString("bankCard")).put("money", w.optString("money"))
                        .put("status", w.optString("status")).put("memo", enc(w.optString("memo"))));
            }
            JSONArray list = new JSONArray();
            for (Map.Entry<String, JSONArray> e : months.entrySet()) {
                list.put(new JSONObject().put("time", e.getKey()).put("moneyAll", money(done.get(e.getKey())))
                        .put("withdrewList", e.getValue()));
            }
            reply.put("returnData", new JSONObject().put("monthList", list));
        });

        // ---------------- bank cards ----------------
        server.register("getBankList", (req, reply) -> {
            JSONArray banks = store.table("banks");
            JSONArray list = new JSONArray();
            for (int i = 0; i < banks.length(); i++) {
                list.put(new JSONObject().put("id", banks.getJSONObject(i).getString("id"))
                        .put("name", enc(banks.getJSONObject(i).getString("name"))));
            }
            reply.put("returnData", new JSONObject().put("bankList", list));
        });

        server.register("getSellerBankCard", (req, reply) -> {
            JSONObject user = req.user();
            JSONArray cards = store.where("bankCards", "userId", user.getString("username"));
            JSONArray list = new JSONArray();
            for (int i = 0; i < cards.length(); i++) {
                JSONObject c = cards.getJSONObject(i);
                list.put(new JSONObject().put("id", c.getString("id")).put("name", enc(c.optString("bankName")))
                        .put("image", c.optString("image")).put("type", enc(c.optString("type")))
                        .put("owner", enc(c.optString("owner"))).put("number", enc(c.optString("number")))
                        .put("default", c.optString("default")));
            }
            reply.put("returnData", new JSONObject().put("cardList", list));
        });

        server.register("addBankCard", (req, reply) -> {
            JSONObject user = req.user();
            String bankName = URLDecoder.decode(req.params.optString("bankName"), "UTF-8");
            String number = URLDecoder.decode(req.params.optString("openCard"), "UTF-8").replace(" ", "");
            JSONArray banks = store.where("banks", "name", bankName);
            if (banks.length() == 0) {
                throw new StubServer.Refused("2", "请选择开户银行");
            }
            if (!number.matches("[0-9]{12,19}")) {
                throw new StubServer.Refused("2", "银行卡号不正确");
            }
            JSONArray mine = store.where("bankCards", "userId", user.getString("username"));
            for (int i = 0; i < mine.length(); i++) {
                if (mine.getJSONObject(i).optString("number").equals(number)) {
                    throw new StubServer.Refused("2", "该银行卡已绑定");
                }
            }
            if (mine.length() >= 5) {
                throw new StubServer.Refused("2", "最多绑定5张银行卡");
            }
            JSONArray cards = store.table("bankCards");
            cards.put(new JSONObject().put("id", nextId(cards)).put("userId", user.getString("username"))
                    .put("bankName", bankName).put("image", banks.getJSONObject(0).optString("image"))
                    .put("type", "储蓄卡").put("owner", user.optString("idName")).put("number", number)
                    .put("cityId", req.params.optString("cityId"))
                    .put("openBank", URLDecoder.decode(req.params.optString("openBank"), "UTF-8"))
                    .put("default", mine.length() == 0 ? "1" : "0"));
        });

        server.register("delBatBankCard", (req, reply) -> {
            JSONObject user = req.user();
            JSONArray ids = req.params.getJSONArray("cardList");
            JSONArray cards = store.table("bankCards");
            for (int i = 0; i < ids.length(); i++) {
                if (card(store, user, ids.getJSONObject(i).optString("id")) == null) {
                    throw new StubServer.Refused("2", "银行卡不存在");
                }
            }
            for (int i = 0; i < ids.length(); i++) {
                cards.remove(indexOf(cards, card(store, user, ids.getJSONObject(i).optString("id"))));
            }
            JSONArray left = store.where("bankCards", "userId", user.getString("username"));
            boolean hasDefault = false;
            for (int i = 0; i < left.length(); i++) {
                hasDefault |= left.getJSONObject(i).optString("default").equals("1");
            }
            if (left.length() > 0 && !hasDefault) {
                left.getJSONObject(0).put("default", "1");
            }
        });

        server.register("setDefaultBankCard", (req, reply) -> {
            JSONObject user = req.user();
            JSONObject card = card(store, user, req.params.optString("cardId"));
            if (card == null) {
                throw new StubServer.Refused("2", "银行卡不存在");
            }
            JSONArray mine = store.where("bankCards", "userId", user.getString("username"));
            for (int i = 0; i < mine.length(); i++) {
                mine.getJSONObject(i).put("default", "0");
            }
            card.put("default", "1");
        });

        // ---------------- real-name verification ----------------
        server.register("getIdTypeList", (req, reply) -> {
            JSONArray types = store.table("idTypes");
            JSONArray list = new JSONArray();
            for (int i = 0; i < types.length(); i++) {
                list.put(new JSONObject().put("id", types.getJSONObject(i).getString("id"))
                        .put("name", enc(types.getJSONObject(i).getString("name"))));
            }
            reply.put("returnData", new JSONObject().put("idTypeList", list));
        });

        // 0 none, 1 verified (the others are a manual review's, which this stand-in doesn't do)
        server.register("getIdCardAuthStatus", (req, reply) -> {
            JSONObject user = req.user();
            String typeId = user.optString("idType");
            JSONArray types = store.where("idTypes", "id", typeId);
            reply.put("returnData", new JSONObject().put("status", user.optString("idAuthStatus", "0"))
                    .put("typeId", typeId).put("typeName", enc(types.length() > 0 ? types.getJSONObject(0).optString("name") : ""))
                    .put("number", enc(user.optString("idNumber"))).put("name", enc(user.optString("idName"))));
        });

        // an ID card number is checked by its form and check digit, then counts as verified
        server.register("setIdCardAuth", (req, reply) -> {
            JSONObject user = req.user();
            String number = URLDecoder.decode(req.params.optString("number"), "UTF-8").toUpperCase();
            String name = URLDecoder.decode(req.params.optString("name"), "UTF-8");
            if (store.where("idTypes", "id", req.params.optString("type")).length() == 0) {
                throw new StubServer.Refused("2", "证件类型不正确");
            }
            if (!idCardNumberOk(number)) {
                throw new StubServer.Refused("2", "身份证号码不正确");
            }
            if (name.length() < 2) {
                throw new StubServer.Refused("2", "请输入真实姓名");
            }
            user.put("idAuthStatus", "1");
            user.put("idType", req.params.optString("type"));
            user.put("idNumber", number);
            user.put("idName", name);
        });

        // ---------------- pay password ----------------

        // newPwd is md5(plain); newVer "1" comes from the six-digit pad
        server.register("setForgetPayPwd", (req, reply) -> {
            JSONObject user = req.user();
            String md5 = req.params.optString("newPwd");
            if (!md5.matches("[0-9a-f]{32}")) {
                throw new StubServer.Refused("2", "支付密码格式不正确");
            }
            setPayPwd(user, md5, req.params.optString("newVer").equals("1"));
        });

        // ---------------- Anhuitong ----------------
        server.register("setRegisterAnhuitong", (req, reply) -> {
            JSONObject user = req.user();
            if (user.optString("anhuitong").length() > 0) {
                throw new StubServer.Refused("2", "已绑定安徽通账号");
            }
            String md5 = req.params.optString("pwdPay");
            if (!md5.matches("[0-9a-f]{32}")) {
                throw new StubServer.Refused("2", "支付密码格式不正确");
            }
            user.put("anhuitong", req.params.optString("userName"));
            setPayPwd(user, md5, false);
        });
    }

    static int indexOf(JSONArray table, JSONObject row) {
        for (int i = 0; i < table.length(); i++) {
            if (table.opt(i) == row) {
                return i;
            }
        }
        return -1;
    }

    /** 18 characters, the last one the ISO 7064 check digit (0-9 or X). */
    static boolean idCardNumberOk(String number) {
        if (!number.matches("[0-9]{17}[0-9X]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == number.charAt(17);
    }
}
