/*
 * Part of the stand-in for the app's own server: the catalogue. Industry channels and the category
 * tree, search hot words, the product search (keyword, category, shop, price, batch size, spec
 * filters, sort and paging) with its filter drawer data, and the shop search.
 */
package com.qh.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class CatalogCommands {

    /** Text fields travel URL-encoded; the app decodes them as UTF-8. */
    static String enc(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8");
    }

    static String dec(String text) throws Exception {
        return URLDecoder.decode(text, "UTF-8");
    }

    static void register(StubServer server) throws Exception {
        Store store = server.store;

        server.register("getIndustryChannel", (req, reply) ->
                reply.put("returnData", new JSONObject().put("industryList", industryList(store))));

        // The whole category data: the tree, and the channels that the category tab shows from the
        // copy of this reply that the app keeps.
        server.register("getCategoryData", (req, reply) ->
                reply.put("returnData", new JSONObject().put("categoryList", categoryTree(store, true))
                        .put("industryList", industryList(store))));

        server.register("getSearchHotWord", (req, reply) -> {
            JSONArray words = store.table("hotWords");
            JSONArray hotList = new JSONArray();
            for (int i = 0; i < words.length(); i++) {
                hotList.put(new JSONObject().put("title", enc(words.getJSONObject(i).getString("title"))));
            }
            reply.put("returnData", new JSONObject().put("hotList", hotList));
        });

        server.register("getSearchData", (req, reply) -> {
            JSONObject p = req.params;
            List<JSONObject> found = matchProducts(store, p.optString("sellerId"), p.optString("categoryId"),
                    dec(p.optString("keyInput")));
            double priceBegin = number(p.optString("priceBegin"));
            double priceEnd = number(p.optString("priceEnd"));
            int numsWholesale = (int) number(p.optString("numsWholesale"));
            JSONArray filterList = p.optJSONArray("filterList");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject product : found) {
                double price = number(product.optString("price"));
                if ((priceBegin > 0 && price < priceBegin) || (priceEnd > 0 && price > priceEnd)) continue;
                // the smallest batch the product is sold in must fit the wanted batch size
                if (numsWholesale > 0 && product.optInt("numsWholesale", 1) > numsWholesale) continue;
                if (filterList != null && !matchesSpecFilters(product, filterList)) continue;
                rows.add(product);
            }
            switch (p.optString("iSort", "0")) {
                case "1":   // 热销
                case "5":   // 销量
                    rows.sort(Comparator.comparingInt((JSONObject r) -> r.optInt("sales")).reversed());
                    break;
                case "2":
                    rows.sort(Comparator.comparingDouble(r -> number(r.optString("price"))));
                    break;
                case "3":
                    rows.sort(Comparator.comparingDouble((JSONObject r) -> number(r.optString("price"))).reversed());
                    break;
                case "4":   // 上架时间降序
                    rows.sort(Comparator.comparing((JSONObject r) -> r.optString("addTime")).reversed());
                    break;
                default:
                    break;
            }
            JSONArray productList = new JSONArray();
            for (JSONObject product : page(rows, p)) {
                JSONObject shop = findById(store.table("shops"), product.optString("shopId"));
                productList.put(new JSONObject()
                        .put("id", product.getString("id"))
                        .put("title", enc(product.getString("name")))
                        .put("image", product.optString("image"))
                        .put("price", product.optString("price"))
                        .put("nums", String.valueOf(product.optInt("sales")))
                        .put("numsBrower", String.valueOf(product.optInt("views")))
                        .put("address", enc(shop == null ? "" : shop.optString("address")))
                        .put("mix", product.optString("mix", "0")));
            }
            reply.put("returnData", new JSONObject().put("dataCount", String.valueOf(rows.size()))
                    .put("productList", productList));
        });

        // The drawer: the category tree when asked for, and the specs of the products that the
        // search's category and keyword find, as one filter group.
        server.register("getSearchFilterData", (req, reply) -> {
            JSONObject p = req.params;
            JSONObject data = new JSONObject();
            if (p.optString("getCategory").equals("1")) {
                data.put("catgoryList", categoryTree(store, false));
            }
            Set<String> specNames = new LinkedHashSet<>();
            for (JSONObject product : matchProducts(store, "", p.optString("categoryId"), dec(p.optString("keyInput")))) {
                JSONArray specs = product.optJSONArray("specs");
                for (int i = 0; specs != null && i < specs.length(); i++) {
                    specNames.add(specs.getJSONObject(i).getString("name"));
                }
            }
            JSONArray children = new JSONArray();
            for (String name : specNames) {
                children.put(new JSONObject().put("id", enc(name)).put("name", enc(name)));
            }
            data.put("filterList", new JSONArray().put(new JSONObject().put("name", enc("规格")).put("children", children)));
            reply.put("returnData", data);
        });

        server.register("getSearchSeller", (req, reply) -> {
            JSONObject p = req.params;
            String key = dec(p.optString("keyInput")).trim().toLowerCase();
            JSONArray shops = store.table("shops");
            List<JSONObject> rows = new ArrayList<>();
            for (int i = 0; i < shops.length(); i++) {
                JSONObject shop = shops.getJSONObject(i);
                if (key.isEmpty() || shop.optString("name").toLowerCase().contains(key)
                        || shop.optString("intro").toLowerCase().contains(key)) {
                    rows.add(shop);
                }
            }
            switch (p.optString("iSort", "0")) {
                case "1":   // 人气
                    rows.sort(Comparator.comparingInt((JSONObject s) -> s.optInt("fans")).reversed());
                    break;
                case "2":   // 销量
                    rows.sort(Comparator.comparingInt((JSONObject s) -> shopSales(store, s)).reversed());
                    break;
                case "4":   // 最新
                    rows.sort(Comparator.comparing((JSONObject s) -> s.optString("addTime")).reversed());
                    break;
                default:
                    break;
            }
            String monthAgo = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                    .format(new Date(System.currentTimeMillis() - 30L * 24 * 3600 * 1000));
            JSONArray sellerList = new JSONArray();
            for (JSONObject shop : page(rows, p)) {
                JSONArray goods = store.where("products", "shopId", shop.getString("id"));
                JSONArray goodsList = new JSONArray();
                int numsNew = 0;
                for (int i = 0; i < goods.length(); i++) {
                    JSONObject g = goods.getJSONObject(i);
                    if (goodsList.length() < 4) {
                        goodsList.put(new JSONObject().put("id", g.getString("id")).put("image", g.optString("image"))
                                .put("price", g.optString("price")));
                    }
                    if (g.optString("addTime").compareTo(monthAgo) >= 0) numsNew++;
                }
                sellerList.put(new JSONObject()
                        .put("id", shop.getString("id"))
                        .put("title", enc(shop.optString("name")))
                        .put("image", shop.optString("logo"))
                        .put("range", enc(shop.optString("intro")))
                        .put("address", enc(shop.optString("address")))
                        .put("numsGoods", String.valueOf(goods.length()))
                        .put("numsNew", String.valueOf(numsNew))
                        .put("flagAuth", shop.optString("flagAuth", "0"))
                        .put("flagHigh", shop.optString("flagHigh", "0"))
                        .put("flagSafe", shop.optString("flagSafe", "0"))
                        .put("numsVIP", shop.optString("numsVIP", "0"))
                        .put("goodsList", goodsList));
            }
            reply.put("returnData", new JSONObject().put("dataCount", String.valueOf(rows.size()))
                    .put("sellerList", sellerList));
        });
    }

    static JSONArray industryList(Store store) throws Exception {
        JSONArray channels = store.table("industryChannels");
        JSONArray list = new JSONArray();
        for (int i = 0; i < channels.length(); i++) {
            JSONObject c = channels.getJSONObject(i);
            list.put(new JSONObject().put("id", c.getString("id")).put("name", enc(c.optString("name")))
                    .put("image", enc(c.optString("image"))).put("infoMsg", enc(c.optString("infoMsg")))
                    .put("channelHtml", enc(c.optString("channelHtml"))));
        }
        return list;
    }

    /** Top-level categories, each with its children. */
    static JSONArray categoryTree(Store store, boolean withImages) throws Exception {
        JSONArray tree = new JSONArray();
        JSONArray tops = store.where("categories", "parentId", "0");
        for (int i = 0; i < tops.length(); i++) {
            JSONObject top = tops.getJSONObject(i);
            JSONArray children = new JSONArray();
            JSONArray rows = store.where("categories", "parentId", top.getString("id"));
            for (int j = 0; j < rows.length(); j++) {
                children.put(category(rows.getJSONObject(j), withImages));
            }
            tree.put(category(top, withImages).put("children", children));
        }
        return tree;
    }

    static JSONObject category(JSONObject row, boolean withImage) throws Exception {
        JSONObject c = new JSONObject().put("id", row.getString("id")).put("name", enc(row.getString("name")));
        return withImage ? c.put("image", row.optString("image")) : c;
    }

    /** Products of a shop ("" or "0": any), in a category or below it ("0": any), with the keyword in the name. */
    static List<JSONObject> matchProducts(Store store, String shopId, String categoryId, String keyword) throws Exception {
        Set<String> categories = null;
        if (!categoryId.isEmpty() && !categoryId.equals("0")) {
            categories = new HashSet<>();
            categories.add(categoryId);
            JSONArray children = store.where("categories", "parentId", categoryId);
            for (int i = 0; i < children.length(); i++) {
                categories.add(children.getJSONObject(i).getString("id"));
            }
        }
        String key = keyword.trim().toLowerCase();
        JSONArray products = store.table("products");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            if (!shopId.isEmpty() && !shopId.equals("0") && !shopId.equals(product.optString("shopId"))) continue;
            if (categories != null && !categories.contains(product.optString("categoryId"))) continue;
            if (!key.isEmpty() && !product.optString("name").toLowerCase().contains(key)) continue;
            found.add(product);
        }
        return found;
    }

    /** Each filter group asks for one of its picked specs. */
    static boolean matchesSpecFilters(JSONObject product, JSONArray filterList) throws Exception {
        JSONArray specs = product.optJSONArray("specs");
        for (int i = 0; i < filterList.length(); i++) {
            JSONArray picked = filterList.getJSONObject(i).optJSONArray("children");
            if (picked == null || picked.length() == 0) continue;
            boolean any = false;
            for (int j = 0; j < picked.length() && !any; j++) {
                String name = dec(picked.getJSONObject(j).optString("id"));
                for (int k = 0; specs != null && k < specs.length() && !any; k++) {
                    any = name.equals(specs.getJSONObject(k).optString("name"));
                }
            }
            if (!any) return false;
        }
        return true;
    }

    static int shopSales(Store store, JSONObject shop) {
        try {
            int sales = 0;
            JSONArray goods = store.where("products", "shopId", shop.getString("id"));
            for (int i = 0; i < goods.length(); i++) {
                sales += goods.getJSONObject(i).optInt("sales");
            }
            return sales;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The rows of page pageIndex (from 1) of pageSize rows. */
    static <T> List<T> page(List<T> rows, JSONObject params) {
        int size = Math.max(1, (int) number(params.optString("pageSize", "14")));
        int index = Math.max(1, (int) number(params.optString("pageIndex", "1")));
        int from = Math.min(rows.size(), (index - 1) * size);
        return rows.subList(from, Math.min(rows.size(), from + size));
    }

    static JSONObject findById(JSONArray rows, String id) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            if (id.equals(rows.getJSONObject(i).optString("id"))) return rows.getJSONObject(i);
        }
        return null;
    }

    static double number(String text) {
        try {
            return text.trim().isEmpty() ? 0 : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
