/*
 * Holds the data for one product detail view, filled piece by piece from JSON objects and read
 * back through getters. The constructor creates every collection up front, so the collection
 * getters return empty containers, not null, until a setter fills them. Each list setter clears
 * its list, reads one named JSON array and adds one String map per element, URL-decoding text
 * fields as UTF-8. The map setters overwrite keys in their existing map and fill absent optional
 * keys with defaults. Getters hand out the live collections, so changes a caller makes show up in
 * the bean.
 */
package com.qh.qh2298;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every setter that takes a JSONObject throws if a required key is missing. Earlier entries are
 * lost only where a list setter clears its list first.
 */
public class ProductDetailBean {
    
    private String productId;
    private String productTitle;
    private String productImage;
    private String numsBrower;
    private String numsCollect;
    private String priceOld;
    private String htmlContent;
    private long offsetTime;
    /**
     * Assigned only here and through the primitive setter, so the unboxing in getProductStatus
     * never meets null.
     */
    private Boolean statusOk = true;

    /**
     * Stays true until setProductFavorited or setbProductFavorited replaces it.
     */
    private boolean bProductFavorited = true;

    /**
     * Each list holds one String-to-String map per item, with the keys chosen in the matching
     * setter below.
     */
    private List<Map<String, String>> listImage;
    private List<Map<String, String>> listAttrib;
    private List<Map<String, String>> listSellerFavour;
    private List<Map<String, String>> listFavourFreight;
    private List<Map<String, String>> listPrice;
    private List<Map<String, String>> listSpec;
    private List<Map<String, String>> listRecomm;


    /**
     * Unlike the lists, these maps are never cleared, so keys from an earlier call remain unless a
     * later call overwrites them.
     */
    private Map<String, String> mapLimitBuy;
    private Map<String, String> mapSeller;
    private List<Map<String, String>> listTransitInfo;
    private Map<String, String> mapTransit;


    public ProductDetailBean() {
        initListData();
    }

    /**
     * Must run before any setter, since the JSON setters call clear or put on these fields without
     * null checks.
     */
    private void initListData() {
        listImage = new ArrayList<Map<String, String>> ();
        listPrice = new ArrayList<Map<String, String>> ();
        listAttrib = new ArrayList<Map<String, String>> ();
        listSpec = new ArrayList<Map<String, String>> ();
        listSellerFavour = new ArrayList<Map<String, String>> ();
        listFavourFreight = new ArrayList<Map<String, String>>();
        listRecomm = new ArrayList<Map<String, String>> ();
        listTransitInfo = new ArrayList<Map<String, String>> ();
        mapSeller = new HashMap<String, String> ();
        mapTransit = new HashMap<String, String> ();
        mapLimitBuy = new HashMap<String, String> ();
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public List<Map<String, String>> getListAttrib() {
        return listAttrib;
    }

    /**
     * Holds only favours whose type is not "3". Type "3" entries go to the freight list instead.
     */
    public List<Map<String, String>> getListFavour() {
        return listSellerFavour;
    }

    public List<Map<String, String>> getListFavourFreight() { return listFavourFreight; }

    public List<Map<String, String>> getListImage() {
        return listImage;
    }

    public List<Map<String, String>> getListPrice() {
        return listPrice;
    }

    public List<Map<String, String>> getListRecomm() {
        return listRecomm;
    }

    public List<Map<String, String>> getListSpec() {
        return listSpec;
    }

    public List<Map<String, String>> getListTransitInfo() {
        return listTransitInfo;
    }

    public Map<String, String> getMapLimitBuy() {
        return mapLimitBuy;
    }

    public Map<String, String> getMapSeller() {
        return mapSeller;
    }

    public Map<String, String> getMapTransit() {
        return mapTransit;
    }

    public String getNumsBrower() {
        return numsBrower;
    }

    public String getNumsCollect() {
        return numsCollect;
    }

    public long getOffsetTime() {
        return offsetTime;
    }

    public String getPriceOld() {
        return priceOld;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductImage() {
        return productImage;
    }

    public boolean getProductStatus() {
        return statusOk;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public boolean isbProductFavorited() {
        return bProductFavorited;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    /**
     * Flattens a colour-to-sizes tree into one row per size. For example, a colour entry with two
     * sizes yields two maps with the same colour and different id, size and nums. A colour entry
     * without sizeList adds nothing. An element of either array that is not a JSONObject makes the
     * cast throw ClassCastException.
     */
    public void setListAttrib(JSONObject json) throws Exception {
        JSONArray jsonArray, sizeArray;
        JSONObject colorObj, sizeObj;
        Map<String, String> map;
        listAttrib.clear();
        jsonArray = json.getJSONArray("attribList");
        for(int i = 0; i < jsonArray.length(); ++i) {
            colorObj = (JSONObject)jsonArray.opt(i);
            if(colorObj.has("sizeList")) {
                sizeArray = colorObj.getJSONArray("sizeList");
                for(int k = 0; k < sizeArray.length(); ++k) {
                    sizeObj = (JSONObject)sizeArray.opt(k);
                    map = new HashMap<String, String> ();
                    // The id, colour and size arrive URL-encoded. The nums value is copied as
                    // sent.
                    map.put("id", URLDecoder.decode(sizeObj.getString("id"), "UTF-8"));
                    map.put("color", URLDecoder.decode(colorObj.getString("color"), "UTF-8"));
                    map.put("size", URLDecoder.decode(sizeObj.getString("size"), "UTF-8"));
                    map.put("nums", sizeObj.getString("nums"));
                    listAttrib.add(map);
                }
            }
        }
    }

    /**
     * Both favour lists are cleared first. Each entry then goes into exactly one of them, based on
     * its type.
     */
    public void setListFavour(JSONObject json) throws Exception {
        Map<String, String> map;
        JSONArray jsonArray;
        JSONObject jsonObject;
        listSellerFavour.clear();
        listFavourFreight.clear();
        jsonArray = json.getJSONArray("favourList");
        for(int i = 0; i < jsonArray.length(); ++i) {
            map = new HashMap<String, String>();
            jsonObject = jsonArray.getJSONObject(i);
            map.put("id", jsonObject.getString("id"));
            map.put("type", jsonObject.getString("type"));
            // 解码中文
            map.put("name", URLDecoder.decode(jsonObject.getString("name"), "UTF-8"));
            map.put("mnyFavour", jsonObject.getString("mnyFavour"));
            map.put("mnyLimit", jsonObject.getString("mnyLimit"));
            map.put("timeBegin", jsonObject.getString("timeBegin"));
            map.put("timeEnd", jsonObject.getString("timeEnd"));
            map.put("disableRegion", jsonObject.getString("disableRegion"));
            map.put("partProductFlag", jsonObject.getString("partProductFlag"));
            map.put("newFlag", jsonObject.getString("newFlag"));
            map.put("status", jsonObject.getString("status"));

            // The match is on the exact string "3". Any other type, including an empty one, is
            // stored as a seller favour.
            if(jsonObject.getString("type").equals("3")) {
                listFavourFreight.add(map);
            } else {
                listSellerFavour.add(map);
            }
        }
    }

    public void setListImage(JSONObject json) throws Exception {
        listImage.clear();
        JSONArray jsonArray = json.getJSONArray("imageList");
        for(int i = 0; i < jsonArray.length(); ++i) {
            JSONObject imageObj = (JSONObject)jsonArray.opt(i);
            Map<String, String> map = new HashMap<String, String> ();
            map.put("image", imageObj.getString("imgUrl"));
            // Each image starts with isChose set to "0". Callers can flip this flag in the live
            // maps to mark a selection.
            map.put("isChose", "0");
            listImage.add(map);
        }
    }

    /**
     * Each tier is stored under shorter keys: minNums becomes min and maxNums becomes max. The
     * price is kept as the raw string.
     */
    public void setListPrice(JSONObject json) throws Exception {
        JSONArray jsonArray;
        JSONObject priceObj;
        Map<String, String> map;
        listPrice.clear();
        jsonArray = json.getJSONArray("priceList");
        for(int i = 0; i < jsonArray.length(); ++i) {
            priceObj = (JSONObject) jsonArray.opt(i);
            map = new HashMap<String, String>();
            map.put("min", priceObj.getString("minNums"));
            map.put("max", priceObj.getString("maxNums"));
            map.put("price", priceObj.getString("price"));
            listPrice.add(map);
        }
    }

    public void setListRecomm(JSONObject json) throws Exception {
        Map<String, String> map;
        JSONArray jsonArray;
        JSONObject jsonObject;
        listRecomm.clear();
        jsonArray = json.getJSONArray("productRecomm");
        for(int i = 0; i < jsonArray.length(); ++i) {
            jsonObject = jsonArray.getJSONObject(i);
            map = new HashMap<String, String>();
            // The id, imgUrl and price are stored as sent. Only the title is URL-decoded.
            map.put("id", jsonObject.getString("id"));
            // 解码中文
            map.put("title", URLDecoder.decode(jsonObject.getString("title"), "UTF-8"));
            map.put("imgUrl", jsonObject.getString("imgUrl"));
            map.put("price", jsonObject.getString("price"));
            listRecomm.add(map);
        }
    }

    public void setListSpec(JSONObject json) throws Exception {
        Map<String, String> map;
        JSONArray jsonArray;
        JSONObject jsonObject;
        listSpec.clear();
        jsonArray = json.getJSONArray("specList");
        for(int i = 0; i < jsonArray.length(); ++i) {
            jsonObject = jsonArray.getJSONObject(i);
            map = new HashMap<String, String>();
            // Both the spec name and its value are URL-decoded.
            map.put("name", URLDecoder.decode(jsonObject.getString("name"), "UTF-8"));
            map.put("value", URLDecoder.decode(jsonObject.getString("value"), "UTF-8"));
            listSpec.add(map);
        }
    }

    /**
     * Keeps the caller's list itself, so later changes made through either reference affect the
     * other.
     */
    public void setListTransitInfo(List<Map<String, String>> listTransitInfo) {
        this.listTransitInfo = listTransitInfo;
    }

    /**
     * An empty timeBegin means no limited-time offer, so every key is written as an empty string.
     * freePostage is not written in that branch and keeps whatever an earlier call stored.
     * json.get throws when timeBegin is absent. A timeBegin value that is not a String never
     * equals "", so it takes the else branch.
     */
    public void setMapLimitBuy(JSONObject json) throws Exception {
        if(json.get("timeBegin").equals("")) {
            mapLimitBuy.put("timeBegin", "");
            mapLimitBuy.put("timeEnd", "");
            mapLimitBuy.put("limitPrice", "");
            mapLimitBuy.put("limitBeginNums", "");
            mapLimitBuy.put("limitBuyNums", "");
            mapLimitBuy.put("numsFocus", "");
            mapLimitBuy.put("clientHint", "");
        } else {
            // Dates are stretched to whole days: a begin date D becomes "D 00:00:00" and an end
            // date E becomes "E 23:59:59".
            mapLimitBuy.put("timeBegin", json.getString("timeBegin") + " 00:00:00");
            mapLimitBuy.put("timeEnd", json.getString("timeEnd") + " 23:59:59");
            mapLimitBuy.put("limitPrice", json.getString("limitPrice"));
            mapLimitBuy.put("limitBeginNums", json.getString("limitBeginNums"));
            mapLimitBuy.put("limitBuyNums", json.getString("limitBuyNums"));
            mapLimitBuy.put("numsFocus", json.getString("numsFocus"));
            mapLimitBuy.put("clientHint", URLDecoder.decode(json.getString("clientHint"), "UTF-8"));
            // freePostage is optional and defaults to "0" when absent.
            if (json.has("freePostage")) {
                mapLimitBuy.put("freePostage", json.getString("freePostage"));
            } else {
            mapLimitBuy.put("freePostage", "0");
            }
        }
    }

    /**
     * sellerId, sellerName, sellerImage and sellerAddr are required. Only the name and the address
     * are URL-decoded. Missing optional keys get defaults: an empty login name, "1" for each of
     * the three flags, and "0" for each of the three counts.
     */
    public void setMapSeller(JSONObject json) throws Exception {
        mapSeller.put("sellerId", json.getString("sellerId"));
        if (json.has("sellerLoginName")) {
            mapSeller.put("sellerLoginName", json.getString("sellerLoginName"));
        } else {
            mapSeller.put("sellerLoginName", "");
        }
        mapSeller.put("sellerName", URLDecoder.decode(json.getString("sellerName"), "UTF-8"));
        mapSeller.put("sellerImage", json.getString("sellerImage"));
        mapSeller.put("sellerAddr", URLDecoder.decode(json.getString("sellerAddr"), "UTF-8"));
        if (json.has("flagAuth")) {
            mapSeller.put("flagAuth", json.getString("flagAuth"));
        } else {
            mapSeller.put("flagAuth", "1");
        }
        if (json.has("flagHigh")) {
            mapSeller.put("flagHigh", json.getString("flagHigh"));
        } else {
            mapSeller.put("flagHigh", "1");
        }
        if (json.has("flagSafe")) {
            mapSeller.put("flagSafe", json.getString("flagSafe"));
        } else {
            mapSeller.put("flagSafe", "1");
        }
        if (json.has("sellerNumsAll")) {
            mapSeller.put("sellerNumsAll", json.getString("sellerNumsAll"));
        } else {
            mapSeller.put("sellerNumsAll", "0");
        }
        if (json.has("sellerNumsNew")) {
            mapSeller.put("sellerNumsNew", json.getString("sellerNumsNew"));
        } else {
            mapSeller.put("sellerNumsNew", "0");
        }
        if (json.has("sellerNumsFav")) {
            mapSeller.put("sellerNumsFav", json.getString("sellerNumsFav"));
        } else {
            mapSeller.put("sellerNumsFav", "0");
        }
    }

    /**
     * Each key is written only when present. An absent key leaves any value from an earlier call
     * in the map.
     */
    public void setMapTransit(JSONObject json) throws Exception {
        if (json.has("sendAddr")) {
            String s = URLDecoder.decode(json.getString("sendAddr"), "UTF-8");
            // Keeps only the text before the first dash. For example, "A-B-C" is stored as "A",
            // and a value without a dash is stored whole.
            if(!s.contains("-"))
                mapTransit.put("sendAddr", s);
            else
                mapTransit.put("sendAddr", s.split("-")[0]);
        }
        if (json.has("transitMny")) {
            mapTransit.put("transitMny", json.getString("transitMny"));
        }
        if (json.has("weight")) {
            mapTransit.put("weight", json.getString("weight"));
        }
    }

    public void setNumsBrower(String numsBrower) {
        this.numsBrower = numsBrower;
    }

    public void setNumsCollect(String numsCollect) {
        this.numsCollect = numsCollect;
    }

    public void setOffsetTime(long offsetTime) {
        this.offsetTime = offsetTime;
    }

    public void setPriceOld(String priceOld) {
        this.priceOld = priceOld;
    }

    /**
     * Passing null throws NullPointerException when the value is unboxed into the primitive field.
     */
    public void setProductFavorited(Boolean favorited) {
        bProductFavorited = favorited;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public void setProductStatus(boolean ok) {
        statusOk = ok;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    /**
     * Only the exact string "1" counts as favorited. Any other value, such as "0" or "", sets
     * false. A missing favorite key throws.
     */
    public void setbProductFavorited(JSONObject json) throws Exception {
        bProductFavorited = json.getString("favorite").equals("1");
    }

}
