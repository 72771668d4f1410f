/*
 * Shows the user's cart as one flat list of seller header rows and product item rows, and lets the
 * user select rows, change quantities, delete items, move them to favourites or go to checkout. A
 * getShoppingCart response is flattened by processReturnDataShopcart into listProduct: valid rows
 * first, then invalid ones, each group under its own seller header. The adapter reads that same
 * list, so every change writes string flags into the row maps, runs the update helpers to
 * recompute derived flags and totals, then calls notifyDataSetChanged and updateNumsAndMoney. A
 * browse/edit switch keeps a separate selection snapshot for each mode. Server changes are
 * followed by a local update and a fresh cart fetch.
 */
package com.qh.qh2298;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qh.common.AppConstants;
import com.qh.qh2298.util.DialogProductAttrSelect;
import com.qh.qh2298.util.DialogProductFavour;
import com.qh.qh2298.util.DialogSellerFavour;
import com.qh.qh2298.util.DialogSellerReduce;
import com.qh.qh2298.util.UiUtils;
import com.app.utils.ApiRequestThread;
import com.app.utils.CommonUtils;
import com.app.utils.GlideUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.MyActivity;
import com.qh.widget.MyAlertDialog;
import com.qh.widget.RefreshableView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every list row is a Map<String, String>. Numbers, flags and nested JSON lists such as priceList,
 * reduceList or favourSeller are kept as strings and parsed again each time they are needed. Row
 * type "1" is a seller header and type "2" is one cart item, which is a product plus one
 * attribute.
 */
public class ShoppingCartActivity extends MyActivity {
    /**
     * Favour and reduce ranges append " 0:0:0" to the begin day and " 23:59:59" to the end day
     * before parsing with this pattern, so a range covers both whole days. Limited-purchase end
     * times are parsed as they are.
     */
    public final static String DEFAULT_FORMAT = "yyyy/MM/dd HH:mm:ss";

    /**
     * These are returned by getItemViewType and must stay below the getViewTypeCount value of 2,
     * or the ListView recycler would index out of range.
     */
    private final static int TYPE_ITEM_COMPANY = 0;
    private final static int TYPE_ITEM_PRODUCT = 1;

    private Context context;
    private TextView titleForm = null;
    private ListView lvShoppingCart;
    /**
     * The display rows in order: valid headers and items first, then the invalid block.
     * MySimpleAdapter receives this same list object, so changes here are what the ListView draws
     * after notifyDataSetChanged.
     */
    private List<Map<String, String>> listProduct;
    /**
     * Holds every invalid item plus its seller header copy, including items that are hidden from
     * the display because they repeat a productId. Deleting an invalid product looks here to
     * collect all of its items.
     */
    private List<Map<String, String>> invalidList;
    /**
     * Snapshot of itemId to check flag taken in browse mode. setSaveEditState(false) restores it,
     * so browse selections survive a trip through edit mode.
     */
    private List<Map<String, String>> listSelStatus;
    /**
     * The same kind of snapshot as listSelStatus, kept for edit mode, so deletion selections do
     * not leak into the buy selection or the reverse.
     */
    private List<Map<String, String>> listEditSelStatus;

    /**
     * Used for every cart fetch. Its callbacks, set in onCreate, parse the result and re-enable
     * the controls that doSearchShoppingCartAction disabled.
     */
    private HandlerThread handlerSearch = null;
    private MySimpleAdapter adapter = null;
    private LayoutInflater inflater = null;

    /**
     * The quantity TextView whose value was changed last. Its tag holds the row index in
     * listProduct, and the quantity response handler writes the confirmed count back through it,
     * so callers must set it before calling doModiProductNumsAction.
     */
    private TextView txtCurModiProductNums = null;
    private CheckBox chkSelAll = null;
    private TextView btnMoveFav = null;
    private Button btnBuyOrDel = null;

    private RefreshableView refreshableView1 = null;
    /**
     * When true, getProductIsCanCheck accepts every row, the totals bar is hidden, the main button
     * deletes instead of checking out, and each row shows a plain checkbox instead of quantity
     * buttons.
     */
    private boolean bEditStatus = false;

    private TextView btnShopcartEdit = null;
    private TextView txtBuyNums = null;
    private TextView txtAllMoney = null;

    /**
     * Selects the toast text in processReturnListDel. doMoveToFavAction sets it to 2 and the
     * delete button sets it to 0. It returns to 0 after each delete completes.
     */
    private int mDelFlag = 0;

    /**
     * The product detail from the last getProductDetail response. It feeds the attribute selection
     * dialog opened from a row's edit icon.
     */
    private ProductDetailBean dataDao;

    /**
     * The "clear invalid items" footer view, or null when it is not attached. The null check keeps
     * it from being added to the ListView twice, and it is dropped again once no invalid items
     * remain.
     */
    private View convertView;
    /**
     * The quantity most recently sent to the server. The response handler runs later and reads it
     * to know what count was requested; a newer request overwrites it.
     */
    private int iModiNums = 0;

    /**
     * Sends the itemId of each map in delList to delShoppingCart. On success, processReturnListDel
     * removes the matching rows locally using the same list. The error callback is empty, so a
     * failed request leaves the list unchanged and shows nothing here.
     */
    private void doDelListProductAction(final List<Map<String, String>> delList) {
        HandlerThread handlerAction = new HandlerThread(this);
        handlerAction.setCallback(new HandlerThread.StatusCallback() {

            @Override
            public void ProcessStatusError(int errCode, int statusCode, String sMsg) {
            }

            @Override
            public void ProcessStatusSuccess(JSONObject jsonObject) {
                processReturnListDel(delList);
            }
        });

        JSONObject json = new JSONObject();
        try {
            json.put("userId", AppConstants.userName);
            json.put("userPwd", AppConstants.loginPwd);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < delList.size(); i++) {
                JSONObject tmpObj = new JSONObject();
                tmpObj.put("itemId", delList.get(i).get("itemId"));
                jsonArray.put(tmpObj);
            }
            json.put("productList", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handlerAction.request(true, "delShoppingCart", json.toString());
    }

    // 删除选择的商品
    private void doDelSelProductAction() {
        // Collects the checked item rows for deletion. A displayed invalid row stands for every
        // invalid item of that product, because repeated items were hidden from the display but
        // kept in invalidList. Each invalid match is therefore expanded through invalidList: with
        // two invalid colour items of one product, one row is shown and checking it deletes both.
        List<Map<String, String>> delList = new ArrayList<>();
        for (int i = 0; i < listProduct.size(); i++) {
            if (listProduct.get(i).get("type").equals("2")) {
                if (listProduct.get(i).get("check").equals("1")) {
                    if (listProduct.get(i).get("invalid").equals("1")) {
                        Map<String, String> iMap = listProduct.get(i);
                        for (int k = 0; k < invalidList.size(); k++) {
                            Map<String, String> hMap = invalidList.get(k);
                            if (hMap.get("type").equals("2") && iMap.get("productId").equals(hMap.get("productId")))
                                delList.add(hMap);
                        }
                    } else {
                        delList.add(listProduct.get(i));
                    }
                }
            }
        }
        doDelListProductAction(delList);
    }

    /**
     * Disables the edit, select-all and buy controls until the success callback of handlerSearch
     * turns them back on, so the user cannot act on rows that are about to be replaced. bByCache
     * is passed through to requestWithLoading.
     */
    private void doSearchShoppingCartAction(boolean bByCache) {
        // 屏蔽操作控件
        btnShopcartEdit.setEnabled(false);
        chkSelAll.setEnabled(false);
        btnBuyOrDel.setEnabled(false);

        JSONObject json = new JSONObject();
        try {
            json.put("userId", AppConstants.userName);
            json.put("userPwd", AppConstants.loginPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handlerSearch.requestWithLoading(bByCache, "getShoppingCart", json.toString());
        // For a non-cache reload, makes the content area visible at once instead of waiting for
        // the response.
        if (!bByCache)
            findViewById(R.id.layDispAll).setVisibility(View.VISIBLE);
    }

    // 从保存信息中返回列表显示
    private List<Map<String, String>> getPriceListFromString(String sDatas) {
        // Turns a priceList JSON string into tiers with min, max and price keys. The try block
        // wraps the whole loop, so a bad entry ends parsing and the tiers read so far are
        // returned; an unparseable string gives an empty list.
        List<Map<String, String>> listPrice = new ArrayList<>();
        try {
            JSONArray jArray = new JSONArray(sDatas);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObj = (JSONObject) jArray.opt(i);
                Map<String, String> tmpMap = new HashMap<>();
                tmpMap.put("min", jObj.getString("minNums"));
                tmpMap.put("max", jObj.getString("maxNums"));
                tmpMap.put("price", jObj.getString("price"));

                listPrice.add(tmpMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listPrice;
    }

    // 返回起购某商品的数量
    private int getProductBeginNums(int idx) {
        // Returns the smallest tier min, so tiers starting at 5 and 10 give 5. With no tiers it
        // returns Integer.MAX_VALUE. Unlike the numsBegin value built in
        // processReturnDataShopcart, zero or negative mins are not skipped here.
        List<Map<String, String>> listPrice = getPriceListFromString(listProduct.get(idx).get("priceList"));
        int iMin = Integer.MAX_VALUE;
        for (int i = 0; i < listPrice.size(); i++) {
            int iTmp = CommonUtils.parseIntSafe(listPrice.get(i).get("min"));
            if (iTmp <= iMin) {
                iMin = iTmp;
            }
        }
        return iMin;
    }

    /**
     * 获取商品的信息
     */
    private void getProductDetailAction(final String productId) {
        // An error with code 2 shows the message and closes the whole cart activity. Any other
        // error code only shows a message, when one is present.
        HandlerThread detailHandler = new HandlerThread(this, true);
        detailHandler.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusError(int iCode, int iStatus, String sMsg) {
                if (iCode == 2) {
                    if (sMsg.length() > 0)
                        CommonUtils.showLongToast(ShoppingCartActivity.this, sMsg);

                    finish();
                } else {
                    if (sMsg.length() > 0)
                        CommonUtils.showLongToast(ShoppingCartActivity.this, sMsg);
                }
            }

            @Override
            public void ProcessStatusSuccess(JSONObject jsonObject) throws Exception {
                JSONObject jObject = jsonObject.getJSONObject("returnData");
                if (jObject.toString().length() <= 0) {
                    return;
                }

                // Each setter on the bean receives the whole returnData object and reads its own
                // part. The first image in the list becomes the product image, or an empty string
                // when there are no images.
                dataDao = new ProductDetailBean();
                dataDao.setProductId(productId);

                dataDao.setListImage(jObject);
                List<Map<String, String>> listImage = dataDao.getListImage();
                if (listImage.size() > 0) {
                    dataDao.setProductImage(listImage.get(0).get("image"));
                } else {
                    dataDao.setProductImage("");
                }

                // 原价
                String sOldPrice = URLDecoder.decode(jObject.getString("priceOld"), "UTF-8");
                dataDao.setPriceOld(sOldPrice);

                dataDao.setListPrice(jObject);

                String title = URLDecoder.decode(jObject.getString("title"), "UTF-8");
                dataDao.setProductTitle(title);

                dataDao.setbProductFavorited(jObject);

                dataDao.setProductStatus(jObject.getString("status").equals("1"));

                dataDao.setMapTransit(jObject);
                dataDao.setListAttrib(jObject);
                dataDao.setMapSeller(jObject);
                dataDao.setListSpec(jObject);
                dataDao.setListRecomm(jObject);
                dataDao.setHtmlContent(URLDecoder.decode(jObject.getString("content"), "UTF-8"));

                // These lists are filled below with either the limited-purchase tier or the normal
                // tiers, depending on whether a limited purchase is active now.
                List<Map<String, String>> listPrice = new ArrayList<>();
                List<Map<String, String>> listAttrib = new ArrayList<>();

                dataDao.setMapLimitBuy(jObject);

                // Gathers this product's valid cart rows so the dialog can prefill how many of
                // each attribute are already in the cart. Invalid rows are left out.
                List<Map<String, String>> listProductItem = new ArrayList<>();
                for (int i = 0; i < listProduct.size(); i++) {
                    if (listProduct.get(i).get("type").equals("2")) {
                        if (listProduct.get(i).get("productId").equals(productId)) {
                            if (listProduct.get(i).get("invalid").equals("0"))
                                listProductItem.add(listProduct.get(i));
                        }
                    }
                }

                // 判断是否可购买限购的商品
                boolean bCanBuyLimit = getCurrentStatus(dataDao.getMapLimitBuy().get("timeEnd"),
                        dataDao.getOffsetTime(), CommonUtils.parseIntSafe(dataDao.getMapLimitBuy().get("limitBuyNums")));
                // While a limited purchase is active, the dialog gets one tier built from the
                // limit values. For example, limitBeginNums 2, limitBuyNums 10 and a limitPrice
                // give one tier with min 2, max 10 and that price. Otherwise the product's normal
                // tier list is used. The attribute list is the same in both cases.
                if (bCanBuyLimit) {
                    Map<String, String> mapLimitPrice = new HashMap<>();
                    mapLimitPrice.put("min", dataDao.getMapLimitBuy().get("limitBeginNums"));
                    mapLimitPrice.put("max", dataDao.getMapLimitBuy().get("limitBuyNums"));
                    mapLimitPrice.put("price", dataDao.getMapLimitBuy().get("limitPrice"));
                    listPrice.add(mapLimitPrice);

                    listAttrib.addAll(dataDao.getListAttrib());
                } else {
                    listPrice.addAll(dataDao.getListPrice());
                    listAttrib.addAll(dataDao.getListAttrib());
                }

                List<Map<String, String>> listItem = new ArrayList<>();
                // Builds one dialog entry per attribute. numsBuy starts at "0", and numsBuy and
                // itemId are copied from the first cart row whose attribId matches the attribute
                // id, so the dialog can update existing items instead of adding new ones.
                for (int i = 0; i < listAttrib.size(); i++) {
                    Map<String, String> tmpMap = new HashMap<>();
                    tmpMap.put("id", listAttrib.get(i).get("id"));
                    tmpMap.put("color", listAttrib.get(i).get("color"));
                    tmpMap.put("size", listAttrib.get(i).get("size"));
                    tmpMap.put("numsAll", listAttrib.get(i).get("nums"));
                    tmpMap.put("numsBuy", "0");
                    tmpMap.put("limit", dataDao.getMapLimitBuy().get("limitBuyNums"));
                    for (int k = 0; k < listProductItem.size(); k++) {
                        if (tmpMap.get("id").equals(listProductItem.get(k).get("attribId"))) {
                            tmpMap.put("numsBuy", listProductItem.get(k).get("numsBuy"));
                            tmpMap.put("itemId", listProductItem.get(k).get("itemId"));
                            break;
                        }
                    }
                    listItem.add(tmpMap);
                }

                // 更新购物车回调
                ProductDetailFragmentActivity.UpdateAttribListListener uAttribListener = new ProductDetailFragmentActivity.UpdateAttribListListener() {
                    @Override
                    public void onUpdateAttribList(List<Map<String, String>> mapList) {
                        // Whatever the dialog changed, the cart is fetched again without cache so
                        // quantities and rows match the server.
                        doSearchShoppingCartAction(false);
                    }
                };

                ProductDetailFragmentActivity.AttributeListener attListener = new ProductDetailFragmentActivity.AttributeListener() {
                    @Override
                    public void showAttributeListener(List<Object> colorItem, List<Object> sizeItem) {
                    }
                };

                ArrayList<Object> colorItem = new ArrayList<>();
                ArrayList<Object> sizeItem = new ArrayList<>();
                // The limited-purchase flag is computed again with the same inputs as bCanBuyLimit
                // and passed to the dialog along with the chosen tiers and attribute entries.
                DialogProductAttrSelect attDialog = new DialogProductAttrSelect(ShoppingCartActivity.this, productId, title, dataDao.getProductImage(), listPrice,
                        listItem, getCurrentStatus(dataDao.getMapLimitBuy().get("timeEnd"), dataDao.getOffsetTime(),
                        CommonUtils.parseIntSafe(dataDao.getMapLimitBuy().get("limitBuyNums"))), uAttribListener, attListener, colorItem, sizeItem, 1);
                attDialog.show();
            }
        });

        JSONObject json = new JSONObject();
        try {
            json.put("userId", AppConstants.userName);
            json.put("userPwd", AppConstants.loginPwd);
            json.put("productId", productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        detailHandler.request(false, "getProductDetail", json.toString());
    }

    /**
     * 返回选中的商品数量
     */
    private int getProductNums(Boolean bSel) {
        // Counts item rows only; header rows never count. With bSel false it counts every item
        // row, and with bSel true only rows whose check is "1". It does not consult
        // getProductIsCanCheck.
        int iNums = 0;
        for (int i = 0; i < listProduct.size(); i++) {
            if (listProduct.get(i).get("type").equals("2")) {
                if (!bSel) {
                    iNums++;
                } else {
                    if (listProduct.get(i).get("check").equals("1"))
                        iNums++;
                }
            }
        }
        return iNums;
    }

    /**
     * 返回商品单价
     * @param bNoLimit 是否不考虑限购价格
     */
    private double getProductPrice(int idx, boolean bNoLimit) {
        // Non-limit prices come from tiers chosen by the product's total selected quantity, not by
        // this row alone. For example, with tiers 1–9 at 10.00 and 10 and up at 8.00, items of 4
        // and 8 selected give a total of 12, so both rows cost 8.00. With bNoLimit true the tiers
        // are used even for limited-purchase rows, which gives the priceOld value at checkout.
        double dPrice = 0;
        if (bNoLimit || listProduct.get(idx).get("limit").equals("0")) {
            List<Map<String, String>> listPrice = getPriceListFromString(listProduct.get(idx).get("priceList"));
            int iNums = getProductBuyNums(listProduct.get(idx).get("productId"), true);
            double dRetPrice = 0;
            double dLastPrice = 0;

            for (int i = 0; i < listPrice.size(); i++) {
                int iMin = CommonUtils.parseIntSafe(listPrice.get(i).get("min"));
                int iMax = CommonUtils.parseIntSafe(listPrice.get(i).get("max"));

                // A blank max means the tier has no upper bound.
                if (listPrice.get(i).get("max").length() <= 0)
                    iMax = Integer.MAX_VALUE;

                // Tiers are checked in list order, and a later matching tier overwrites an earlier
                // one.
                if (iNums >= iMin && iNums <= iMax) {
                    dRetPrice = CommonUtils.parseDoubleSafe(listPrice.get(i).get("price"));
                }
                if (CommonUtils.parseDoubleSafe(listPrice.get(i).get("price")) > dLastPrice) {
                    dLastPrice = CommonUtils.parseDoubleSafe(listPrice.get(i).get("price"));
                }
            }
            // If no tier matches, the highest tier price is used. With the tiers above and nothing
            // selected the total is 0, which matches neither tier, so the price shown is 10.00. A
            // matching tier priced 0 also falls back this way.
            if (dRetPrice == 0) {
                dRetPrice = dLastPrice;
            }
            dPrice = dRetPrice;
        } else {
            // Limited-purchase rows use their own limitPrice, whatever the quantity.
            dPrice = CommonUtils.parseDoubleSafe(listProduct.get(idx).get("limitPrice"));
        }
        return dPrice;
    }

    /**
     * Counts rows of this seller whose check is "1", whether they are header or item rows, so a
     * checked header adds one to the count.
     */
    private int getSellerSelectProductNums(String sCompayId) {
        int iCnt = 0;
        for (int i = 0; i < listProduct.size(); i++) {
            if (listProduct.get(i).get("check").equals("1")) {
                if (listProduct.get(i).get("companyId").equals(sCompayId))
                    iCnt++;
            }
        }
        return iCnt;
    }

    /**
     * 保存编辑时和非编辑时的选择情况
     */
    private void saveEditState(boolean bEdit){
        // Rebuilds the snapshot for the given mode from the current item rows, keeping only itemId
        // and check. It must run before bEditStatus is flipped so the snapshot matches the mode
        // being left.
        List<Map<String, String>> listTmp;
        if (bEdit) {
            listTmp = listEditSelStatus;
        } else {
            listTmp = listSelStatus;
        }
        listTmp.clear();
        for (int i = 0; i < listProduct.size(); i++) {
            if (listProduct.get(i).get("type").equals("2")) {
                Map<String, String> mapTmp = new HashMap<>();
                mapTmp.put("itemId", listProduct.get(i).get("itemId"));
                mapTmp.put("check", listProduct.get(i).get("check"));
                listTmp.add(mapTmp);
            }
        }
    }

    /**
     * 设置编辑状态的选择情况
     */
    private void setSaveEditState(boolean bEdit) {
        // Copies saved check flags back onto rows by itemId. Rows that are not in the snapshot
        // keep their current flag. An empty snapshot clears every item check, so the first switch
        // into edit mode starts with nothing selected. Header checks and productCheck are then
        // recomputed from the restored flags.
        List<Map<String, String>> listTmp;
        if (bEdit)
            listTmp = listEditSelStatus;
        else
            listTmp = listSelStatus;

        if (listTmp.size() > 0) {
            for (int i = 0; i < listProduct.size(); i++) {
                if (listProduct.get(i).get("type").equals("2")) {
                    for (int j = 0; j < listTmp.size(); j++) {
                        if (listProduct.get(i).get("itemId").equals(listTmp.get(j).get("itemId"))) {
                            listProduct.get(i).put("check", listTmp.get(j).get("check"));
                            break;
                        }
                    }
                }
            }
        } else {
            for (int i = 0; i < listProduct.size(); i++) {
                if (listProduct.get(i).get("type").equals("2")) {
                    listProduct.get(i).put("check", "0");
                }
            }
        }
        updateCompanyAndAllCheckStatus("");
        updateProductState("");
    }

    // 更新商家
    private void updateCompany() {
        // Removes header rows left with no item of their seller right after them. For example, in
        // [header A, header B, item B], header A is removed because the next row belongs to B, and
        // i-- makes the loop look again at the row that moved into its place. A header in the last
        // position is removed and ends the loop.
        for (int i = 0; i < listProduct.size(); i++) {
            if (listProduct.get(i).get("type").equals("1")) {
                if ((i + 1) >= listProduct.size()) {
                    listProduct.remove(i);
                    break;
                }
                if (!listProduct.get(i + 1).get("companyId").equals(listProduct.get(i).get("companyId"))) {
                    listProduct.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * 更新商家选中状态和所有选中状态
     */
    private void updateCompanyAndAllCheckStatus(String sCompayId) {
        // An empty sCompayId means every header is refreshed; otherwise only headers of that
        // seller. A header becomes checked only when no unchecked item of the same seller and the
        // same invalid flag follows it, so the valid and invalid headers of one seller are judged
        // separately.
        for (int i = 0; i < listProduct.size(); i++) {
            String sSelCompayId;
            if (sCompayId.length() > 0) {
                sSelCompayId = sCompayId;
            } else {
                sSelCompayId = listProduct.get(i).get("companyId");
            }

            if (listProduct.get(i).get("type").equals("1")) {
                if (listProduct.get(i).get("companyId").equals(sSelCompayId)) {
                    // 更新商家选中情况
                    boolean bSel = true;
                    String sInvalid = listProduct.get(i).get("invalid");
                    for (int j = i; j < listProduct.size(); j++) {
                        if (listProduct.get(j).get("companyId").equals(sSelCompayId)
                                && listProduct.get(j).get("type").equals("2")
                                && listProduct.get(j).get("check").equals("0")
                                && listProduct.get(j).get("invalid").equals(sInvalid)) {
                            bSel = false;
                            break;
                        }
                    }
                    if (bSel)
                        listProduct.get(i).put("check", "1");
                    else
                        listProduct.get(i).put("check", "0");
                }
            }
        }

        // 更新所有选中情况
        boolean bAllSel = true;
        // Select-all is checked unless some unchecked row could have been checked. Rows that are
        // out of stock or off sale do not block it, and an empty list leaves it checked.
        for (int i = 0; i < listProduct.size(); i++) {
            if (listProduct.get(i).get("type").equals("2") && listProduct.get(i).get("check").equals("0")) {
                // 是否可以选
                if (getProductIsCanCheck(i)) {
                    bAllSel = false;
                    break;
                }
            }
        }
        chkSelAll.setChecked(bAllSel);
    }

    // 更新失效列表
    private void updateInvalidList() {
        // Rebuilds the list from the displayed rows only. Invalid items that were hidden as
        // repeats are not listed again until the next fetch, which processReturnListDel starts
        // after each delete.
        if (invalidList.size() > 0)
            invalidList.clear();
        for (int i = 0; i < listProduct.size(); i++) {
            if (listProduct.get(i).get("invalid").equals("1")) {
                invalidList.add(listProduct.get(i));
            }
        }
    }

    // 更新数量和金额信息
    @SuppressLint("SetTextI18n")
    private void updateNumsAndMoney() {
        // Adds up checked, selectable item rows: iCnt counts rows, iNums adds their quantities,
        // and dMoney adds quantity times the tier price. For example, items of 4 and 8 of one
        // product at the 8.00 tier give iCnt 2, iNums 12 and 96.00.
        int iCnt = 0;
        int iNums = 0;
        double dMoney = 0;

        for (int i = 0; i < listProduct.size(); i++) {
            if (listProduct.get(i).get("type").equals("2") && listProduct.get(i).get("check").equals("1")) {
                if (getProductIsCanCheck(i)) {
                    int iBuyNums = CommonUtils.parseIntSafe(listProduct.get(i).get("numsBuy"));
                    iNums += iBuyNums;
                    dMoney += getProductPrice(i, false) * iBuyNums;
                    iCnt++;
                }
            }
        }

        // The edit title shows how many rows are selected. The browse title shows the total item
        // row count, and only browse mode refreshes the count and money labels, because the totals
        // bar is hidden in edit mode.
        if (bEditStatus) {
            titleForm.setText(String.format(getString(R.string.ShoppingCart_TitleEdit), getProductNums(true)));
        } else {
            titleForm.setText(String.format(getString(R.string.ShoppingCart_TitleBrower), getProductNums(false)));
            txtBuyNums.setText(String.format(getString(R.string.ShoppingCart_DispAllNums), iCnt, iNums));
            txtAllMoney.setText("￥" + String.format("%.2f", dMoney));
        }
    }

    // 更新商品选中状态
    private void updateProductState(String productId) {
        // Sets productCheck, which drives the per-product checkbox shown on the first row of each
        // product. With an empty productId, each run of consecutive rows with the same productId
        // is handled once, on its first row. The product counts as checked when no unchecked
        // selectable row with that productId follows it. With a given productId, only the first
        // matching row is updated.
        String sSelProductId = productId;
        for (int i = 0; i < listProduct.size(); i++) {
            if (productId.length() == 0) {
                if (listProduct.get(i).get("type").equals("2")) {
                    if (sSelProductId.equals(listProduct.get(i).get("productId")))
                        continue;
                    sSelProductId = listProduct.get(i).get("productId");
                } else {
                    continue;
                }
            }

            if (listProduct.get(i).get("type").equals("2")) {
                if (listProduct.get(i).get("productId").equals(sSelProductId)) {
                    boolean bSel = true;
                    for (int k = i; k < listProduct.size(); k++) {
                        if (listProduct.get(k).get("type").equals("2") && listProduct.get(k).get("productId").equals(sSelProductId)) {
                            if (listProduct.get(k).get("check").equals("0")) {
                                // 是否可以选
                                if (getProductIsCanCheck(k)) {
                                    bSel = false;
                                    break;
                                }
                            }
                        }
                    }
                    if (bSel)
                        listProduct.get(i).put("productCheck", "1");
                    else
                        listProduct.get(i).put("productCheck", "0");
                    if (productId.length() > 0)
                        break;
                }
            }
        }
    }

    // 更新商家金额数量
    private void updateSellerMixBuyMoneyNums(String sCompayId) {
        // Stores the seller's selected mix-eligible money and quantity on the seller header, then
        // copies both onto every item row of that seller. doOrderBalanceAction and the row hints
        // read them per row. With an empty sCompayId every header is processed, including invalid
        // header copies; with a given id only the first matching header is.
        for (int i = 0; i < listProduct.size(); i++) {
            String sSelCompayId;
            if (sCompayId.length() > 0) {
                sSelCompayId = sCompayId;
            } else {
                sSelCompayId = listProduct.get(i).get("companyId");
            }
            if (listProduct.get(i).get("type").equals("1")) {
                if (listProduct.get(i).get("companyId").equals(sSelCompayId)) {
                    // Values are stored through string concatenation, so a total of 96 is stored
                    // as "96.0". Readers parse it back with parseDoubleSafe or parseIntSafe.
                    listProduct.get(i).put("mixBuyMoney", "" + getSellertMixBuyMoneys(sSelCompayId));
                    listProduct.get(i).put("mixBuyNums", "" + getSellertMixBuyNums(sSelCompayId));
                    for (int j = 0; j < listProduct.size(); j++) {
                        if (listProduct.get(j).get("type").equals("2")) {
                            if (listProduct.get(j).get("companyId").equals(sSelCompayId)) {
                                listProduct.get(j).put("mixBuyMoney", listProduct.get(i).get("mixBuyMoney"));
                                listProduct.get(j).put("mixBuyNums", listProduct.get(i).get("mixBuyNums"));
                            }
                        }
                    }
                    if (sCompayId.length() > 0)
                        break;
                }
            }
        }
    }

    // 删除过期的日期限购的类型信息
    public List<Map<String, String>> deleteExpireLimitFavour(String sFavour, String timeBegin, String timeEnd) {
        // Parses a product's favourList into maps and keeps type "1" entries always. Type "0"
        // entries are kept only while the current time lies within the product's timeBegin day to
        // timeEnd day range, and any other type is dropped. A parse or decode error returns
        // whatever was kept before it.
        List<Map<String, String>> favourList = new ArrayList<>();
        try {
            JSONArray jArray = new JSONArray(sFavour);
            if (jArray.length() > 0) {
                for (int k = 0; k < jArray.length(); k++) {
                    JSONObject jObj = (JSONObject) jArray.opt(k);

                    Map<String, String> tmpMap = new HashMap<>();
                    tmpMap.put("id", jObj.getString("id"));
                    tmpMap.put("name", URLDecoder.decode(jObj.getString("name"), "UTF-8"));
                    tmpMap.put("type", jObj.getString("type"));
                    tmpMap.put("value", jObj.getString("value"));
                    tmpMap.put("postage", jObj.getString("postage"));
                    tmpMap.put("clientVip", jObj.getString("clientVip"));
                    // When clientVip is "1", the decoded name is replaced by the client hint
                    // string, which is the text the favour button later shows.
                    if (jObj.getString("clientVip").equals("1")){
                        tmpMap.put("name", getString(R.string.ShoppingCart_ClientHint));
                    }
                    if (jObj.getString("type").equals("0")) {
                        if (new Date().after(CommonUtils.parseDateWithFormat(timeBegin + " 0:0:0", DEFAULT_FORMAT))
                                && new Date().before(CommonUtils.parseDateWithFormat(timeEnd + " 23:59:59", DEFAULT_FORMAT))) {
                            favourList.add(tmpMap);
                        }
                    } else if (jObj.getString("type").equals("1")) {
                        favourList.add(tmpMap);
                    }
                }
            }
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return favourList;
    }

    // 删除商品确认
    protected void doDelProductConfirm() {
        // Refuses to delete when no row is checked. Otherwise it asks for confirmation, giving the
        // checked row count, before calling doDelSelProductAction.
        if (getProductNums(true) <= 0) {
            new MyAlertDialog.Builder(ShoppingCartActivity.this)
                    .setTitle(getString(R.string.Alert_Information))
                    .setMessage(getString(R.string.ShoppingCart_NoSelHint))
                    .setPositiveButton(getString(R.string.Alert_Ok), null).show();
        } else {
            new MyAlertDialog.Builder(ShoppingCartActivity.this)
                    .setTitle(getString(R.string.Alert_Question))
                    .setMessage("你确定要删除这" + getProductNums(true) + "件商品吗?")
                    .setPositiveButton(getString(R.string.Alert_Ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            doDelSelProductAction();
                        }
                    })
                    .setNegativeButton(getString(R.string.Alert_Cancel), null).show();
        }
    }

    // 更改商品数量
    protected void doModiProductNumsAction(String itemId, int iNums) {
        // Sends the new count for one cart item through ApiRequestThread. The handler runs on the
        // thread that owns it, so the view updates below happen there. msg.what 1 carries the
        // response body and 2 means the request failed.
        iModiNums = iNums;
        JSONObject json = new JSONObject();
        try {
            json.put("userId", AppConstants.userName);
            json.put("userPwd", AppConstants.loginPwd);
            json.put("itemId", itemId);
            json.put("nums", String.valueOf(iNums));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequestThread thread = new ApiRequestThread(new Handler() {
            @SuppressLint("SetTextI18n")
            public void handleMessage(Message msg) {
                Bundle b = msg.getData();
                String result = b.getString("data");
                // Starts from the requested count. On a rejected change the server may send the
                // count to use in returnData.nums.
                int iNow = iModiNums;
                switch (msg.what) {
                    case 1:
                        try {
                            JSONObject js = new JSONObject(result);
                            String sStatus = "0";
                            String sStatusMsg = "";

                            if (js.has("status")) {
                                sStatus = js.getString("status");
                            }
                            if (js.has("statusMsg")) {
                                sStatusMsg = js.getString("statusMsg");
                            }
                            // Status "1" keeps the requested count. Any other status shows the
                            // server message. If the server sent nums, that count is used;
                            // otherwise the requested count stays.
                            if (sStatus.equals("1")) {
                                CommonUtils.showShortToast(ShoppingCartActivity.this, getString(R.string.ShoppingCart_ModiNumsOkHint));
                            } else {
                                if (js.getString("returnData").length() > 0) {
                                    JSONObject jObj = js.getJSONObject("returnData");
                                    if (jObj.has("nums")) {
                                        int ibNums = CommonUtils.parseIntSafe(jObj.getString("nums"));
                                        iNow = ibNums;
                                    }
                                }
                                // A returned count below 1 is raised to 1, so a reply of 0 still
                                // shows 1.
                                if (iNow < 1)
                                    iNow = 1;
                                CommonUtils.showShortToast(ShoppingCartActivity.this, String.format(getString(R.string.ShoppingCart_ModiNumsFailHint), sStatusMsg));
                            }

                            // Writes the final count to the TextView and to the row at the index
                            // stored in its tag, then refreshes that seller's mix totals so
                            // checkout checks and hints use the new quantity.
                            if (txtCurModiProductNums != null) {
                                txtCurModiProductNums.setText(String.valueOf(iNow));
                                int idx = Integer.parseInt(txtCurModiProductNums.getTag().toString());
                                listProduct.get(idx).put("numsBuy", String.valueOf(iNow));
                                updateSellerMixBuyMoneyNums(listProduct.get(idx).get("companyId"));
                            }
                            adapter.notifyDataSetChanged();
                            updateNumsAndMoney();
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.showShortToast(ShoppingCartActivity.this, getString(R.string.Error_HttpErr));
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    // A transport failure shows an error toast only. The TextView keeps the value
                    // the caller already put in it.
                    case 2:
                        CommonUtils.showShortToast(ShoppingCartActivity.this, getString(R.string.Error_HttpErr));
                        break;
                }
            }
        });
        // The API base address comes from the qh.api.base0 system property, with a built-in
        // default when the property is not set.
        thread.execute(this, true, System.getProperty("qh.api.base0", "https://app.shop.example/api/app/api.aspx"), "setProductNums", 0, json.toString(), "");
    }

    // 移入收藏夹
    protected void doMoveToFavAction() {
        // Only item rows that are checked and have status "1" are sent, and each productId at most
        // once. For example, two checked colour items of one product send a single id.
        if (getProductNums(true) <= 0) {
            new MyAlertDialog.Builder(ShoppingCartActivity.this)
                    .setTitle(getString(R.string.Alert_Information))
                    .setMessage(getString(R.string.ShoppingCart_NoSelHint))
                    .setPositiveButton(getString(R.string.Alert_Ok), null).show();
        } else {
            // 移入收藏夹
            HandlerThread handlerAction = new HandlerThread(ShoppingCartActivity.this);
            handlerAction.setCallback(new HandlerThread.StatusCallback() {
                @Override
                public void ProcessStatusError(int errCode, int statusCode, String sMsg) {
                }

                @Override
                public void ProcessStatusSuccess(JSONObject jsonObject) {
                    // Once the products are favourited, the selected rows are deleted from the
                    // cart. Setting mDelFlag to 2 first makes the delete step show the
                    // moved-to-favourites toast.
                    mDelFlag = 2;
                    doDelSelProductAction();
                }
            });

            JSONObject json = new JSONObject();
            try {
                json.put("userId", AppConstants.userName);
                json.put("userPwd", AppConstants.loginPwd);
                JSONArray jArray = new JSONArray();
                for (int i = 0; i < listProduct.size(); i++) {
                    if (listProduct.get(i).get("type").equals("2")) {
                        if (listProduct.get(i).get("check").equals("1")) {
                            if (listProduct.get(i).get("status").equals("1")) {
                                boolean bExist = false;
                                for (int k = 0; k < jArray.length(); k++) {
                                    JSONObject jObj = (JSONObject) jArray.opt(k);
                                    if (jObj.getString("id").equals(listProduct.get(i).get("productId"))) {
                                        bExist = true;
                                        break;
                                    }
                                }
                                if (!bExist) {
                                    JSONObject tmpObj = new JSONObject();
                                    tmpObj.put("id", listProduct.get(i).get("productId"));
                                    jArray.put(tmpObj);
                                }
                            }
                        }
                    }
                }
                json.put("productList", jArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            handlerAction.request(true, "addFavBatchProduct", json.toString());
        }
    }

    // 进入结算流程
    protected void doOrderBalanceAction() {
        String sMinMoneyCompanyId = "";
        int iCanBuyCount = 0;
        // Counts checked rows that can be bought. Header rows are only inspected for their
        // seller's selection count.
        for (int i = 0; i < listProduct.size(); i++) {
            if (listProduct.get(i).get("type").equals("1")) {
                int iCnt = getSellerSelectProductNums(listProduct.get(i).get("companyId"));
                if (iCnt > 0) {
                    if (sMinMoneyCompanyId.length() <= 0) {
                        sMinMoneyCompanyId = listProduct.get(i).get("companyId");
                    } else {
                        if (!listProduct.get(i).get("companyId").equals(sMinMoneyCompanyId)) {
                            sMinMoneyCompanyId = listProduct.get(i).get("companyId");
                        }
                    }
                }
            } else {
                if (listProduct.get(i).get("check").equals("1")) {
                    if (getProductIsCanCheck(i)) {
                        iCanBuyCount++;
                    }
                }
            }
        }
        // Stops with a notice when no checked row is both selected and purchasable.
        if (iCanBuyCount <= 0) {
            new MyAlertDialog.Builder(ShoppingCartActivity.this)
                    .setTitle(getString(R.string.Alert_Information))
                    .setMessage(getString(R.string.ShoppingCart_NoSelHint))
                    .setPositiveButton(getString(R.string.Alert_Ok), null).show();
            return;
        }

        // Checks minimum quantities for each selected row and counts failures by kind. Any failure
        // shows one toast and stops checkout.
        int iNotOkGoodNums = 0;
        int iMixNotOkNums = 0;
        int iLimitNotOkNums = 0;
        for (int i = 0; i < listProduct.size(); i++) {
            if (listProduct.get(i).get("type").equals("2") && listProduct.get(i).get("check").equals("1")) {
                if (getProductIsCanCheck(i)) {
                    if (listProduct.get(i).get("limit").equals("0")) {
                        double dMixSetMoney = CommonUtils.parseDoubleSafe(listProduct.get(i).get("mixSetMoney"));
                        int iMixSetNums = CommonUtils.parseIntSafe(listProduct.get(i).get("mixSetNums"));

                        boolean bMixMoneyOk = false;
                        double dMixBuyMoney = CommonUtils.parseDoubleSafe(listProduct.get(i).get("mixBuyMoney"));
                        if (dMixBuyMoney >= dMixSetMoney) {
                            bMixMoneyOk = true;
                        }
                        boolean bMixNumsOk = false;
                        int iMixBuyNums = CommonUtils.parseIntSafe(listProduct.get(i).get("mixBuyNums"));
                        if (iMixBuyNums >= iMixSetNums) {
                            bMixNumsOk = true;
                        }

                        boolean bGoodNumsOk = true;
                        int iBeginNums = CommonUtils.parseIntSafe(listProduct.get(i).get("numsBegin"));
                        int iBuyNums = getProductBuyNums(listProduct.get(i).get("productId"), true);
                        if (iBuyNums < iBeginNums) {
                            bGoodNumsOk = false;
                        }

                        // When the seller sets both a mix money and a mix count, and the product
                        // supports mixing, any one of three conditions is enough. For example,
                        // with thresholds 500 and 20, selected mix money 300 and mix count 25 pass
                        // on count even below the product's numsBegin. Without mixing, the
                        // product's total selected quantity must reach numsBegin.
                        if (dMixSetMoney > 0 && iMixSetNums > 0) {
                            if (listProduct.get(i).get("supportMix").equals("1")) {
                                if (bMixMoneyOk || bMixNumsOk || bGoodNumsOk) {
                                } else {
                                    iMixNotOkNums++;
                                }
                            } else {
                                if (!bGoodNumsOk) {
                                    iNotOkGoodNums++;
                                }
                            }
                        } else {
                            if (!bGoodNumsOk) {
                                iNotOkGoodNums++;
                            }
                        }
                    } else {
                        // Limited-purchase rows only need the product's total selected quantity to
                        // reach numsBegin, which for them came from limitBeginNums.
                        boolean bNumsOk = true;
                        int iBeginNums = CommonUtils.parseIntSafe(listProduct.get(i).get("numsBegin"));
                        int iBuyNums = getProductBuyNums(listProduct.get(i).get("productId"), true);
                        if (iBuyNums < iBeginNums)
                            bNumsOk = false;
                        if (!bNumsOk) {
                            iLimitNotOkNums++;
                        }
                    }
                }
            }
        }
        if (iNotOkGoodNums > 0 || iLimitNotOkNums > 0 || iMixNotOkNums > 0) {
            CommonUtils.showShortToast(ShoppingCartActivity.this, getString(R.string.ShoppingCart_NumsNoBegin));
            return;
        }

        // Counts selected rows whose quantity exceeds the available stock or limit (numsAll). The
        // dialog reports how many rows are affected.
        int iNumsError = 0;
        for (int i = 0; i < listProduct.size(); i++) {
            if (listProduct.get(i).get("type").equals("2") && listProduct.get(i).get("check").equals("1")) {
                if (getProductIsCanCheck(i)) {
                    int iBuyNums = CommonUtils.parseIntSafe(listProduct.get(i).get("numsBuy"));
                    int iAllNums = CommonUtils.parseIntSafe(listProduct.get(i).get("numsAll"));
                    if (iBuyNums > iAllNums) {
                        iNumsError++;
                    }
                }
            }
        }

        // 购买数量比现有的数量要多
        if (iNumsError > 0) {
            new MyAlertDialog.Builder(ShoppingCartActivity.this).setTitle(getString(R.string.Alert_Information)).setMessage(String.format(getString(R.string.ShoppingCart_NumsMoreAll), iNumsError))
                    .setPositiveButton(getString(R.string.Alert_Ok), null).show();
            return;
        }


        // Builds the checkout list in display order: a seller map, then that seller's selected
        // items, each with type "1" or "2" like the rows.
        ArrayList<Map<String, Object>> listOrderProduct = new ArrayList<>();
        for (int i = 0; i < listProduct.size(); i++) {
            if (listProduct.get(i).get("type").equals("1")) {
                // Invalid headers come only after all valid rows, so reaching one means no
                // purchasable rows remain and the scan ends.
                if (listProduct.get(i).get("invalid").equals("1"))
                    break;
                boolean bHost = false;

                // A seller is included only if at least one of its selected rows can be bought, so
                // sellers with nothing selected are left out of the order.
                for (int j = 0; j < listProduct.size(); j++) {
                    if (listProduct.get(j).get("type").equals("2") && listProduct.get(j).get("check").equals("1")) {
                        if (getProductIsCanCheck(j)) {
                            if (listProduct.get(j).get("companyId").equals(listProduct.get(i).get("companyId"))) {
                                bHost = true;
                                break;
                            }
                        }
                    }
                }
                if (bHost) {
                    Map<String, Object> tmpMap = new HashMap<>();
                    tmpMap.put("type", "1");
                    tmpMap.put("companyId", listProduct.get(i).get("companyId"));
                    tmpMap.put("companyName", listProduct.get(i).get("companyName"));
                    tmpMap.put("ok", "1"); // 是否有效

                    List<Map<String, String>> listSellerFavour = new ArrayList<>();
                    List<Map<String, String>> listSellerTransit = new ArrayList<>();

                    // 满减优惠
                    List<Map<String, String>> listSellerReduce = getSellerReduceList(listProduct.get(i).get("reduceList"), true);
                    // Seller reduce offers still inside their date range become favour entries of
                    // type "3", with empty product and region lists.
                    for (int k = 0; k < listSellerReduce.size(); k++) {
                        Map<String, String> favourMap = new HashMap<>();
                        favourMap.put("id", listSellerReduce.get(k).get("id"));
                        favourMap.put("type", "3");
                        favourMap.put("mnyFavour", listSellerReduce.get(k).get("mnyFavour"));
                        favourMap.put("mnyLimit", listSellerReduce.get(k).get("mnyLimit"));
                        favourMap.put("timeBegin", listSellerReduce.get(k).get("timeBegin"));
                        favourMap.put("timeEnd", listSellerReduce.get(k).get("timeEnd"));
                        favourMap.put("productList", "[]");
                        favourMap.put("regionList", "[]");
                        listSellerFavour.add(favourMap);
                    }

                    // Seller favours are filtered by date and by status "1". Type "3" entries go
                    // to the transit list and all others join the favour list.
                    List<Map<String, String>> listSellerFavourBase = getSellerFavourList(listProduct.get(i).get("favourSeller"), true, true);
                    for (int k = 0; k < listSellerFavourBase.size(); k++) {
                        Map<String, String> favourMap = new HashMap<>();
                        favourMap.put("id", listSellerFavourBase.get(k).get("id"));
                        favourMap.put("type", listSellerFavourBase.get(k).get("type"));
                        favourMap.put("mnyFavour", listSellerFavourBase.get(k).get("mnyFavour"));
                        favourMap.put("mnyLimit", listSellerFavourBase.get(k).get("mnyLimit"));
                        favourMap.put("timeBegin", listSellerFavourBase.get(k).get("timeBegin"));
                        favourMap.put("timeEnd", listSellerFavourBase.get(k).get("timeEnd"));
                        favourMap.put("productList", listSellerFavourBase.get(k).get("productList"));
                        favourMap.put("regionList", listSellerFavourBase.get(k).get("regionList"));
                        if (listSellerFavourBase.get(k).get("type").equals("3"))
                            listSellerTransit.add(favourMap);
                        else
                            listSellerFavour.add(favourMap);
                    }

                    // 优惠信息
                    tmpMap.put("sellerFavourTransit", listSellerTransit);
                    tmpMap.put("sellerFavourAll", listSellerFavour);
                    // Order-level fields start empty or zero. OrderConfirmActivity fills them when
                    // the user picks transit, favours or a memo.
                    tmpMap.put("mnyOrder", 0.0);
                    tmpMap.put("transitId", "");
                    tmpMap.put("transitMoney", 0.0);
                    tmpMap.put("freightId", "");
                    tmpMap.put("reduceId", "");
                    tmpMap.put("favourId", "");
                    tmpMap.put("favour", 0.0);
                    tmpMap.put("memo", "");
                    listOrderProduct.add(tmpMap);
                }
            } else {
                if (listProduct.get(i).get("type").equals("2") && listProduct.get(i).get("check").equals("1")) {
                    if (getProductIsCanCheck(i)) {
                        Map<String, Object> prodMap = new HashMap<>();
                        prodMap.put("type", "2");
                        prodMap.put("companyId", listProduct.get(i).get("companyId"));
                        prodMap.put("productId", listProduct.get(i).get("productId"));
                        prodMap.put("image", listProduct.get(i).get("image"));
                        prodMap.put("productName", listProduct.get(i).get("productName"));
                        prodMap.put("itemId", listProduct.get(i).get("itemId"));
                        prodMap.put("attribVal", listProduct.get(i).get("attribVal"));
                        prodMap.put("attribId", listProduct.get(i).get("attribId"));
                        prodMap.put("numsBuy", listProduct.get(i).get("numsBuy"));

                        // price honours a limited-purchase price, while priceOld is always the
                        // tier price. Both use Locale.US so the decimal separator is a dot on
                        // every device locale.
                        double dPrice = getProductPrice(i, false);
                        prodMap.put("price", String.format(Locale.US, "%.2f", dPrice));
                        prodMap.put("supportMix", listProduct.get(i).get("supportMix"));
                        prodMap.put("favourProduct", deleteExpireLimitFavour(
                                listProduct.get(i).get("favourProduct"), listProduct.get(i).get("timeBegin"),
                                listProduct.get(i).get("timeEnd")));

                        double dPriceOld = getProductPrice(i, true);
                        prodMap.put("priceOld", String.format(Locale.US, "%.2f", dPriceOld));

                        // priceLimit is "0.00" when the row has no limitPrice.
                        if (listProduct.get(i).get("limitPrice").length() > 0) {
                            prodMap.put("priceLimit", String.format(Locale.US, "%.2f", CommonUtils.parseDoubleSafe(listProduct.get(i).get("limitPrice"))));
                        } else {
                            prodMap.put("priceLimit", "0.00");
                        }

                        prodMap.put("favourId", "");
                        prodMap.put("postage", "0");
                        prodMap.put("limit", listProduct.get(i).get("limit")); // 0:不是限时购 1:是限时购
                        // The minimum tier quantity, or Integer.MAX_VALUE when the product has no
                        // tiers.
                        prodMap.put("beginNums", getProductBeginNums(i));

                        listOrderProduct.add(prodMap);
                    }
                }

            }
        }
        // The list holds HashMaps and strings and is passed as a Serializable extra.
        Intent intent = new Intent(ShoppingCartActivity.this, OrderConfirmActivity.class);
        intent.putExtra("productList", listOrderProduct);	// 购买的商品
        startActivity(intent);
    }

    /**
     * True while the server-adjusted time is before timeEnd and some limited quantity remains.
     * offsetTime is added to the device clock first, so an offset of 60000 ms judges the deadline
     * one minute later than the raw clock would. An empty timeEnd or a limitBuyNums of 0 gives
     * false.
     */
    boolean getCurrentStatus(String timeEnd, long offsetTime, int limitBuyNums) {
        if (TextUtils.isEmpty(timeEnd))
            return false;
        long currentTime = new Date().getTime() + offsetTime;
        Date now = new Date(currentTime);
        Date end_time = CommonUtils.parseDateWithFormat(timeEnd, DEFAULT_FORMAT);

        return now.before(end_time) && limitBuyNums > 0;
    }

    /**
     * Adds numsBuy over selectable rows of one product, counting only checked rows when bSel is
     * true. Per-product tier prices and minimum-quantity checks use this total instead of a single
     * row's quantity.
     */
    public int getProductBuyNums(String sProductId, boolean bSel) {
        int iNums = 0;
        for (int i = 0; i < listProduct.size(); i++) {
            if (listProduct.get(i).get("type").equals("2")) {
                if (listProduct.get(i).get("productId").equals(sProductId)) {
                    // 是否可以选
                    if (getProductIsCanCheck(i)) {
                        int iTmp = CommonUtils.parseIntSafe(listProduct.get(i).get("numsBuy"));
                        if (!bSel) {
                            iNums += iTmp;
                        } else {
                            if (listProduct.get(i).get("check").equals("1")) {
                                iNums += iTmp;
                            }
                        }
                    }

                }
            }
        }
        return iNums;
    }

    /**
     * 是否能够选择
     */
    protected boolean getProductIsCanCheck(int idx) {
        // In edit mode every row is selectable, so invalid items can be picked for deletion. In
        // browse mode a row needs status "1", statusAttrib "1" and a positive numsAll.
        if (bEditStatus)
            return true;
        return listProduct.get(idx).get("status").equals("1") & listProduct.get(idx).get("statusAttrib")
                .equals("1") && CommonUtils.parseIntSafe(listProduct.get(idx).get("numsAll")) > 0;
    }

    // 从保存信息中返回列表显示
    public List<Map<String, String>> getSellerFavourList(String strJson, boolean filter, boolean isDetaile) {
        // Parses a seller favour JSON list. With filter true only entries inside their whole-day
        // date range are kept; with filter false the date check is skipped. With isDetaile true
        // only status "1" entries are kept. An error partway returns what was gathered so far.
        List<Map<String, String>> favourList = new ArrayList<>();
        try {
            JSONArray jArray = new JSONArray(strJson);
            if (jArray.length() > 0) {
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObj = (JSONObject) jArray.opt(i);
                    if (new Date().after(CommonUtils.parseDateWithFormat(jObj.getString("timeBegin") + " 0:0:0", DEFAULT_FORMAT))
                            && new Date().before(CommonUtils.parseDateWithFormat(jObj.getString("timeEnd") + " 23:59:59", DEFAULT_FORMAT))
                            || !filter) {
                        // Type "3" entries are forced to status "1" before the status check, so
                        // they always pass the isDetaile filter.
                        jObj.put("status", jObj.get("type").equals("3") ? "1" : jObj.get("status"));
                        if (!isDetaile || jObj.getString("status").equals("1")) {
                            Map<String, String> tmpMap = new HashMap<>();
                            tmpMap.put("id", jObj.getString("id"));
                            tmpMap.put("type", jObj.getString("type"));
                            tmpMap.put("mnyFavour", jObj.getString("mnyFavour"));
                            tmpMap.put("mnyLimit", jObj.getString("mnyLimit"));
                            tmpMap.put("timeBegin", jObj.getString("timeBegin"));
                            tmpMap.put("timeEnd", jObj.getString("timeEnd"));
                            tmpMap.put("productList", jObj.has("productList") ? jObj.getString("productList") : "[]");
                            tmpMap.put("regionList", jObj.has("regionList") ? jObj.getString("regionList") : "[]");
                            // The flag is "1" when productList holds more than the two characters
                            // of an empty JSON array, meaning the favour applies to specific
                            // products only.
                            tmpMap.put("partProductFlag", tmpMap.get("productList").length() > 2 ? "1" : "0");
                            tmpMap.put("newFlag", jObj.getString("newFlag"));
                            tmpMap.put("status", jObj.getString("status"));
                            favourList.add(tmpMap);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return favourList;
    }
    /**
     * Counts this seller's selectable rows that support mixing. The header shows the mix button
     * only when this is positive.
     */
    public int getSellerMixGoodsNums(String companyId) {
        int iCnt = 0;
        for (int i = 0; i < listProduct.size(); i++) {
            if (listProduct.get(i).get("type").equals("2")) {
                if (getProductIsCanCheck(i)) {
                    if (listProduct.get(i).get("companyId").equals(companyId)) {
                        if (listProduct.get(i).get("supportMix").equals("1"))
                            iCnt++;
                    }
                }
            }
        }
        return iCnt;
    }

    // 从保存信息中返回列表显示
    public List<Map<String, String>> getSellerReduceList(String sReduce, boolean bExpire) {
        // Keeps id, amounts and dates of each reduce offer. With bExpire true only offers inside
        // their whole-day date range are kept. Rows store the result as a string through
        // getStringFromArrayList.
        List<Map<String, String>> tmpList = new ArrayList<>();
        try {
            JSONArray jsArray = new JSONArray(sReduce);
            if (jsArray.length() > 0) {
                for (int i = 0; i < jsArray.length(); i++) {
                    JSONObject jObj = (JSONObject) jsArray.opt(i);
                    if (new Date().after(CommonUtils.parseDateWithFormat(jObj.getString("timeBegin") + " 0:0:0", DEFAULT_FORMAT))
                            && new Date().before(CommonUtils.parseDateWithFormat(jObj.getString("timeEnd") + " 23:59:59", DEFAULT_FORMAT)) || !bExpire) {
                        Map<String, String> tmpMap = new HashMap<>();
                        tmpMap.put("id", jObj.getString("id"));
                        tmpMap.put("mnyFavour", jObj.getString("mnyFavour"));
                        tmpMap.put("mnyLimit", jObj.getString("mnyLimit"));
                        tmpMap.put("timeBegin", jObj.getString("timeBegin"));
                        tmpMap.put("timeEnd", jObj.getString("timeEnd"));
                        tmpList.add(tmpMap);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tmpList;
    }

    // 返回商家凑单金额
    public double getSellertMixBuyMoneys(String sCompanyId) {
        // The seller's mix money: checked, mix-supporting, selectable rows, each adding quantity
        // times its tier price.
        double dMoney = 0;
        for (int i = 0; i < listProduct.size(); i++) {
            if (listProduct.get(i).get("type").equals("2")) {
                if (listProduct.get(i).get("companyId").equals(sCompanyId)) {
                    if (listProduct.get(i).get("check").equals("1")) {
                        if (listProduct.get(i).get("supportMix").equals("1")) {
                            // 是否可以选
                            if (getProductIsCanCheck(i)) {
                                int iBuyNums = CommonUtils.parseIntSafe(listProduct.get(i).get("numsBuy"));
                                dMoney += iBuyNums * getProductPrice(i, false);
                            }
                        }
                    }
                }
            }
        }
        return dMoney;
    }

    // 返回商家凑单数量
    public int getSellertMixBuyNums(String sCompanyId) {
        // The seller's mix count: the quantities of the same rows that getSellertMixBuyMoneys adds
        // up.
        int iNums = 0;
        for (int i = 0; i < listProduct.size(); i++) {
            if (listProduct.get(i).get("type").equals("2")) {
                if (listProduct.get(i).get("companyId").equals(sCompanyId)) {
                    if (listProduct.get(i).get("check").equals("1")) {
                        if (listProduct.get(i).get("supportMix").equals("1")) {
                            // 是否可以选
                            if (getProductIsCanCheck(i)) {
                                iNums += CommonUtils.parseIntSafe(listProduct.get(i).get("numsBuy"));
                            }
                        }
                    }
                }
            }
        }
        return iNums;
    }

    /**
     * Turns a list of string maps into a JSON array string, so nested lists can be stored in a
     * string-valued row map and parsed again later.
     */
    public String getStringFromArrayList(List<Map<String, String>> tmpList) {
        JSONArray jArray = new JSONArray();
        for (int i = 0; i < tmpList.size(); i++) {
            JSONObject jObj = new JSONObject();
            for (Map.Entry<String, String> entry : tmpList.get(i).entrySet()) {
                try {
                    jObj.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            jArray.put(jObj);
        }
        return jArray.toString();
    }

    /**
     * True when any entry has clientVip "1". Each map must carry the clientVip key, as the maps
     * built by deleteExpireLimitFavour do.
     */
    public boolean isHaveClientVipFavour(List<Map<String, String>> tmpList){
        boolean bClientVip = false;
        for (int k=0; k<tmpList.size(); k++){
            if (tmpList.get(k).get("clientVip").equals("1")){
                bClientVip = true;
                break;
            }
        }
        return bClientVip;

    }

    /**
     * True when any entry is type "0". The limit flag on a row depends on this.
     */
    public boolean isHaveLimitFavour(List<Map<String, String>> tmpList) {
        boolean bLimit = false;
        for (int k = 0; k < tmpList.size(); k++) {
            if (tmpList.get(k).get("type").equals("0")) {
                bLimit = true;
                break;
            }
        }
        return bLimit;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On an OK result for request 5001, clears the empty placeholder, shows the content area
        // and fetches the cart using the cache.
        if (resultCode == RESULT_OK) {
            if (requestCode == 5001) {
                UiUtils.showNullData(context, false, (ViewGroup) findViewById(R.id.layAll), 0, "", "");
                findViewById(R.id.layDispAll).setVisibility(View.VISIBLE);
                doSearchShoppingCartAction(true);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        this.context = this;
        // The title view is kept because later code rewrites its text with row counts.
        titleForm = SetFormTitle("进货单");
        ImageButton btnBack = SetFormBackAction();

        // With homeEnter missing or true, the back button is hidden and the title bar is moved
        // down by the status bar height.
        if (getIntent().getBooleanExtra("homeEnter", true)) {
            setTitleMsg();
            btnBack.setVisibility(View.GONE);
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layTitleTop);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
            int statusBarHeight = CommonUtils.getStatusBarHeight(context);
            lp.topMargin = statusBarHeight;
            linearLayout.setLayoutParams(lp);
        } else {
            setTitleMenu(null, null);
        }

        listProduct = new ArrayList<>();
        invalidList = new ArrayList<>();
        listSelStatus = new ArrayList<>();
        listEditSelStatus = new ArrayList<>();
        inflater = LayoutInflater.from(ShoppingCartActivity.this);

        txtBuyNums = (TextView) findViewById(R.id.txtBuyNums);
        txtAllMoney = (TextView) findViewById(R.id.txtAllMoney);
        btnMoveFav = (TextView) findViewById(R.id.btnMoveFav);
        btnBuyOrDel = (Button) findViewById(R.id.btnBuyOrDel);
        btnShopcartEdit = (TextView) findViewById(R.id.btnTitleText);
        // Toggling modes saves the selection of the mode being left, flips bEditStatus, then
        // restores the other mode's snapshot. This order matters: restoring before the flip would
        // apply the wrong snapshot, and getProductIsCanCheck depends on the flag.
        btnShopcartEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RelativeLayout relAll = (RelativeLayout) findViewById(R.id.layAllCount);
                if (!bEditStatus) {
                    saveEditState(false);
                    bEditStatus = true;
                    setSaveEditState(true);
                    relAll.setVisibility(View.GONE);
                    btnShopcartEdit.setText(R.string.ShoppingCart_BtnDone);
                    btnMoveFav.setVisibility(View.VISIBLE);
                    btnBuyOrDel.setText(R.string.ShoppingCart_BtnDel);
                } else {
                    saveEditState(true);
                    bEditStatus = false;
                    setSaveEditState(false);
                    btnMoveFav.setVisibility(View.GONE);
                    relAll.setVisibility(View.VISIBLE);
                    btnShopcartEdit.setText(R.string.AddressSel_BtnEdit);
                    btnBuyOrDel.setText(R.string.ShoppingCart_BtnBalance);
                }
                updateCompanyAndAllCheckStatus("");
                updateProductState("");
                adapter.notifyDataSetChanged();
                updateNumsAndMoney();
            }
        });
        chkSelAll = (CheckBox) findViewById(R.id.chkSelAll);
        // Select-all applies only when the box is checked and visible. Header rows are set checked
        // directly. Item rows are checked only if selectable, so in browse mode out-of-stock items
        // stay unchecked. Unchecking clears every row.
        chkSelAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                CheckBox checkBox = (CheckBox) arg0;
                boolean bCheck = false;
                if (checkBox.isChecked()) {
                    if (arg0.getVisibility() == View.VISIBLE)
                        bCheck = true;
                }

                for (int i = 0; i < listProduct.size(); i++) {
                    if (bCheck) {
                        if (listProduct.get(i).get("type").equals("2")) {
                            if (getProductIsCanCheck(i)) {
                                listProduct.get(i).put("check", "1");
                            } else {
                                listProduct.get(i).put("check", "0");
                            }
                        } else {
                            listProduct.get(i).put("check", "1");
                        }
                    } else {
                        listProduct.get(i).put("check", "0");
                    }
                }
                // Header checks were set directly above, so only productCheck and the seller mix
                // totals need recomputing.
                updateProductState("");
                updateSellerMixBuyMoneyNums("");
                adapter.notifyDataSetChanged();
                updateNumsAndMoney();
            }
        });

        // 移入收藏夹
        btnMoveFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                doMoveToFavAction();
            }
        });

        // 去结算或直接删除
        btnBuyOrDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode the button deletes the selection and resets mDelFlag so the normal
                // delete toast is shown. In browse mode it starts checkout.
                if (bEditStatus) {
                    mDelFlag = 0;
                    doDelProductConfirm();
                } else {
                    doOrderBalanceAction();
                }
            }
        });

        refreshableView1 = (RefreshableView)findViewById(R.id.refreshableView);
        refreshableView1.setRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Saves the current mode's selection before reloading, so setSaveEditState can
                // restore it onto the new rows by itemId.
                saveEditState(bEditStatus);
                doSearchShoppingCartAction(false);
            }
        }, 8);
        lvShoppingCart = (ListView) findViewById(R.id.listView);
        // The adapter shares listProduct itself, so every change to the list shows after
        // notifyDataSetChanged.
        adapter = new MySimpleAdapter(listProduct);
        lvShoppingCart.setAdapter(adapter);

        // The loading view is bound to the cart container and the content area.
        handlerSearch = new HandlerThread(this, true);
        handlerSearch.bindLoadingView((FrameLayout) findViewById(R.id.layAll),(RelativeLayout) findViewById(R.id.layDispAll));
        handlerSearch.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusError(int iCode, int iStatus, String sMsg) {
                // On error the content area is hidden, any message is shown and a pull-to-refresh
                // in progress is ended.
                findViewById(R.id.layDispAll).setVisibility(View.GONE);
                if (sMsg.length() > 0)
                    CommonUtils.showLongToast(ShoppingCartActivity.this, sMsg);
                if (refreshableView1.isRefreshing()) {
                    refreshableView1.finishRefresh();
                }
            }

            @Override
            public void ProcessStatusSuccess(JSONObject jsonObject) throws Exception {
                processReturnDataShopcart(jsonObject);
                if (refreshableView1.isRefreshing()) {
                    refreshableView1.finishRefresh();
                }
                // 还原操作控件
                btnShopcartEdit.setEnabled(true);
                chkSelAll.setEnabled(true);
                btnBuyOrDel.setEnabled(true);
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // getParent returns the hosting activity when this screen is embedded, and null otherwise.
        // The host is told to change its cart count display when the screen leaves.
        MainActivity mainActivity = (MainActivity) getParent();
        if (mainActivity != null)
            mainActivity.isDispShopcartNums(1);
    }

    @Override
    public void onResume() {
        super.onResume();

        MainActivity mainActivity = (MainActivity) getParent();
        if (mainActivity != null) {
            mainActivity.setStatusBarColor(-1, false);
            mainActivity.isDispShopcartNums(0);
            // 刷新消息数量
            mainActivity.refreshMessageNums();
        }

        // Each time the screen shows for a logged-in user, it returns to browse mode. A first load
        // uses the cache; an existing list saves its selection and reloads without cache. A
        // logged-out user sees the login placeholder instead.
        if (AppConstants.isLogin) {
            bEditStatus = false;
            btnMoveFav.setVisibility(View.GONE);
            findViewById(R.id.layAllCount).setVisibility(View.VISIBLE);
            btnShopcartEdit.setText(R.string.AddressSel_BtnEdit);
            btnBuyOrDel.setText(R.string.ShoppingCart_BtnBalance);
            UiUtils.showNullData(context, false, (ViewGroup) findViewById(R.id.layAll), 0, "", "");
            if (listProduct.size() <= 0) {
                titleForm.setText(R.string.Title_ShoppingCart);
                doSearchShoppingCartAction(true);
            } else {
                titleForm.setText(String.format(getString(R.string.ShoppingCart_TitleBrower), getProductNums(false)));
                saveEditState(bEditStatus);
                doSearchShoppingCartAction(false);
            }
        } else {
            titleForm.setText(R.string.Title_ShoppingCart);
            findViewById(R.id.layDispAll).setVisibility(View.GONE);
            UiUtils.showNullData(context, true, (FrameLayout) findViewById(R.id.layAll), R.drawable.icon_shop_cart_big, getString(R.string.ShoppingCart_TxtNoLogin), getString(R.string.ShoppingCart_BtnNoLogin));
        }
    }

    // 处理列表返回数据
    protected void processReturnDataShopcart(JSONObject jValue) throws Exception {
        // Clears both lists and rebuilds them from returnData. Each seller adds a valid header to
        // listProduct and an invalid header copy to listTmp; valid items follow in listProduct and
        // invalid items go to listTmp. listTmp is appended at the end, so every invalid row comes
        // after every valid row.
        if (jValue.getString("returnData").length() > 0) {
            if (listProduct.size() > 0)
                listProduct.clear();
            if (invalidList.size() > 0)
                invalidList.clear();

            List<Map<String, String>> listTmp = new ArrayList<>();

            JSONObject jObject = jValue.getJSONObject("returnData");
            if (jObject.getString("companyList").length() > 0) {
                JSONArray jArray = jObject.getJSONArray("companyList");

                boolean bListInValid = false;

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObj = (JSONObject) jArray.opt(i);

                    Map<String, String> tmpMap = new HashMap<>();
                    tmpMap.put("type", "1");
                    tmpMap.put("companyId", jObj.getString("id"));
                    tmpMap.put("companyName", URLDecoder.decode(jObj.getString("name"), "UTF-8"));
                    // Without mix settings the thresholds are zero, which turns off mix rules and
                    // hides the mix button.
                    if (jObj.has("mixMoney")) {
                        tmpMap.put("mixSetMoney", jObj.getString("mixMoney"));
                        tmpMap.put("mixSetNums", jObj.getString("mixNums"));
                    } else {
                        tmpMap.put("mixSetMoney", "0.00");
                        tmpMap.put("mixSetNums", "0");
                    }
                    tmpMap.put("mixBuyMoney", "0.00");
                    tmpMap.put("mixBuyNums", "0");
                    if (jObj.has("reduceList")) {
                        tmpMap.put("reduceList", jObj.getString("reduceList"));
                    } else {
                        tmpMap.put("reduceList", "[]");
                    }
                    // The raw lists go through the same parsers used later, so only the fields
                    // those parsers read are kept, and items copy the cleaned strings.
                    tmpMap.put("reduceList", getStringFromArrayList(getSellerReduceList(tmpMap.get("reduceList"), false)));

                    if (jObj.has("favourNewList")) {
                        tmpMap.put("favourSeller", jObj.getString("favourNewList"));
                    } else {
                        tmpMap.put("favourSeller", "[]");
                    }
                    tmpMap.put("favourSeller", getStringFromArrayList(
                            getSellerFavourList(tmpMap.get("favourSeller"), false, false)));
                    tmpMap.put("check", "0");
                    tmpMap.put("productCheck", "0");

                    // The copy is taken before the invalid flag is set, so the two headers differ
                    // only in that flag.
                    Map<String, String> mapTmp = new HashMap<>(tmpMap);	// 拷贝商家信息
                    tmpMap.put("invalid", "0"); // 是否有效
                    mapTmp.put("invalid", "1"); // 是否有效
                    listProduct.add(tmpMap);
                    listTmp.add(mapTmp);

                    if (jObj.getString("productList").length() > 0) {
                        boolean bHaveInvalid = false;
                        boolean bNoValid = true;
                        JSONArray jProductArray = jObj.getJSONArray("productList");
                        for (int k = 0; k < jProductArray.length(); k++) {
                            JSONObject jProduct = (JSONObject) jProductArray.opt(k);

                            Map<String, String> tmpProduct = new HashMap<String, String>();
                            tmpProduct.put("type", "2");
                            tmpProduct.put("companyId", jObj.getString("id"));
                            tmpProduct.put("mixSetMoney", tmpMap.get("mixSetMoney"));
                            tmpProduct.put("mixSetNums", tmpMap.get("mixSetNums"));
                            tmpProduct.put("mixBuyMoney", tmpMap.get("mixBuyMoney"));
                            tmpProduct.put("mixBuyNums", tmpMap.get("mixBuyNums"));
                            tmpProduct.put("productId", jProduct.getString("id"));
                            tmpProduct.put("productName", URLDecoder.decode(jProduct.getString("title"), "UTF-8"));
                            tmpProduct.put("image", URLDecoder.decode(jProduct.getString("image"), "UTF-8"));
                            tmpProduct.put("itemId", jProduct.getString("itemId"));

                            tmpProduct.put("attribVal", URLDecoder.decode(jProduct.getString("attribVal"), "UTF-8"));
                            tmpProduct.put("attribId", URLDecoder.decode(jProduct.getString("attribId"), "UTF-8"));
                            tmpProduct.put("numsBuy", jProduct.getString("numsBuy"));
                            tmpProduct.put("priceList", jProduct.getString("priceList"));

                            if (jProduct.has("status")) {
                                tmpProduct.put("status", jProduct.getString("status"));
                            } else {
                                tmpProduct.put("status", "1");
                            }

                            if (jProduct.has("supportMix")) {
                                tmpProduct.put("supportMix", jProduct.getString("supportMix"));
                            } else {
                                tmpProduct.put("supportMix", "0");
                            }

                            if (jProduct.has("statusAttrib")) {
                                tmpProduct.put("statusAttrib", jProduct.getString("statusAttrib"));
                            } else {
                                tmpProduct.put("statusAttrib", "1");
                            }

                            if (jProduct.has("attribList")) {
                                tmpProduct.put("attribList", jProduct.getString("attribList"));
                            } else {
                                tmpProduct.put("attribList", "[]");
                            }

                            if (jProduct.has("favourList")) {
                                tmpProduct.put("favourProduct", jProduct.getString("favourList"));
                            } else {
                                tmpProduct.put("favourProduct", "[]");
                            }

                            if (jProduct.has("timeBegin")) {
                                tmpProduct.put("timeBegin", jProduct.getString("timeBegin"));
                            } else {
                                tmpProduct.put("timeBegin", "");
                            }

                            if (jProduct.has("timeEnd")) {
                                tmpProduct.put("timeEnd", jProduct.getString("timeEnd"));
                            } else {
                                tmpProduct.put("timeEnd", "");
                            }

                            if (jProduct.has("limitPrice")) {
                                tmpProduct.put("limitPrice", jProduct.getString("limitPrice"));
                            } else {
                                tmpProduct.put("limitPrice", "");
                            }

                            if (jProduct.has("limitBeginNums")) {
                                tmpProduct.put("limitBeginNums", jProduct.getString("limitBeginNums"));
                            } else {
                                tmpProduct.put("limitBeginNums", "");
                            }

                            if (jProduct.has("limitBuyNums")) {
                                tmpProduct.put("limitBuyNums", jProduct.getString("limitBuyNums"));
                            } else {
                                tmpProduct.put("limitBuyNums", "");
                            }

                            tmpProduct.put("reduceList", tmpMap.get("reduceList"));
                            tmpProduct.put("favourSeller", tmpMap.get("favourSeller"));
                            // limit becomes "1" only for products on sale that still have a
                            // current type "0" favour after the date filter.
                            tmpProduct.put("limit", "0");
                            List<Map<String, String>> listFavour= deleteExpireLimitFavour(
                                            tmpProduct.get("favourProduct"), tmpProduct.get("timeBegin"), tmpProduct.get("timeEnd"));
                            tmpProduct.put("favourProduct", getStringFromArrayList(listFavour));
                            if (tmpProduct.get("status").equals("1"))
                                if (isHaveLimitFavour(listFavour))
                                    tmpProduct.put("limit", "1"); // 是否是限时购商品
                            tmpProduct.put("numsBegin", "1");

                            // For normal products numsBegin is the smallest positive tier min, so
                            // mins 0, 3 and 10 give 3; with no positive min it is
                            // Integer.MAX_VALUE. Limited products use limitBeginNums as numsBegin
                            // and limitBuyNums as numsAll.
                            if (tmpProduct.get("limit").equals("0")) {
                                List<Map<String, String>> listPrice = getPriceListFromString(jProduct.getString("priceList"));
                                int iMin = Integer.MAX_VALUE;
                                for (int j = 0; j < listPrice.size(); j++) {
                                    int iTmp = CommonUtils.parseIntSafe(listPrice.get(j).get("min"));
                                    if (iTmp > 0)
                                        if (iTmp < iMin)
                                            iMin = iTmp;
                                }
                                tmpProduct.put("numsBegin", String.valueOf(iMin));
                                tmpProduct.put("numsAll", jProduct.getString("numsAll"));
                            } else {
                                tmpProduct.put("numsBegin", jProduct.getString("limitBeginNums"));
                                tmpProduct.put("numsAll", jProduct.getString("limitBuyNums"));
                            }
                            tmpProduct.put("check", "0");
                            tmpProduct.put("productCheck", "0");
                            // An item is invalid when it is off sale, has no quantity left or its
                            // attribute is unavailable. Valid items are added to listProduct and
                            // invalid ones to listTmp.
                            if (tmpProduct.get("status").equals("0")
                                    || tmpProduct.get("numsAll").equals("0")
                                    || tmpProduct.get("statusAttrib").equals("0")) {
                                tmpProduct.put("invalid", "1");
                                listTmp.add(tmpProduct);
                                bHaveInvalid = true;
                                bListInValid = true;
                            } else {
                                tmpProduct.put("invalid", "0");
                                listProduct.add(tmpProduct);
                                bNoValid = false;
                            }
                        }
                        // 没有有效商品时移除商家
                        if (bNoValid) {
                            // No item was added after the header, so the header is still the last
                            // element and removing the last element removes it.
                            listProduct.remove(listProduct.size() - 1);
                        }
                        // 没有失效商品时移除失效商家
                        if (!bHaveInvalid) {
                            // The invalid header copy is likewise still the last element of
                            // listTmp when none of this seller's items were invalid.
                            listTmp.remove(listTmp.size() - 1);
                        }
                    }
                }

                // invalidList is filled before repeats are removed, so it keeps every invalid item
                // while the display shows one row per product.
                invalidList.addAll(listTmp);

                String tmpId = "";
                // Removes invalid item rows that repeat the productId of the item just before
                // them. Headers are skipped without resetting tmpId. For example, items P, P, Q
                // keep the first P and Q.
                for (int i = 0; i < listTmp.size(); i++) {
                    Map<String, String> tMap = listTmp.get(i);
                    if (!tMap.get("type").equals("1")) {
                        if (!tmpId.equals(tMap.get("productId"))) {
                            tmpId = tMap.get("productId");
                        } else {
                            listTmp.remove(i);
                            i--;
                        }
                    }
                }
                listProduct.addAll(listTmp);

                // The clear-all footer is added once while invalid items exist and removed when
                // none remain.
                if (bListInValid) {
                    // 显示全部清除
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.delete_invalid_product, null);
                        TextView txtDeleteAll = (TextView) convertView.findViewById(R.id.deleteAll);
                        txtDeleteAll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new MyAlertDialog.Builder(ShoppingCartActivity.this)
                                        .setTitle(getString(R.string.Alert_Information))
                                        .setMessage("您确定要清除所有失效商品?")
                                        .setPositiveButton(getString(R.string.Alert_Ok), new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                // Confirming collects every invalid item from
                                                // invalidList, including those hidden as repeats,
                                                // and deletes them in one request.
                                                List<Map<String, String>> tmpList = new ArrayList<>();
                                                for (int i = 0; i < invalidList.size(); i++) {
                                                    Map<String, String> tMap = invalidList.get(i);
                                                    if (tMap.get("type").equals("2")) {
                                                        if (tMap.get("invalid").equals("1")) {
                                                            tmpList.add(invalidList.get(i));
                                                        }
                                                    }
                                                }
                                                doDelListProductAction(tmpList);
                                            }
                                        }).setNegativeButton(getString(R.string.Alert_Cancel), null).show();
                            }
                        });
                        lvShoppingCart.addFooterView(convertView);
                    }
                } else {
                    if (convertView != null) {
                        lvShoppingCart.removeFooterView(convertView);
                        convertView = null;
                    }
                }
            }
            // Restores the current mode's saved selection onto the new rows, then recomputes
            // seller mix totals before redrawing and updating the totals.
            setSaveEditState(bEditStatus);
            updateSellerMixBuyMoneyNums("");
            adapter.notifyDataSetChanged();
            updateNumsAndMoney();
        }

        // An empty cart hides the edit button and content area and shows the empty placeholder.
        if (listProduct.size() <= 0) {
            btnShopcartEdit.setVisibility(View.GONE);
            titleForm.setText(R.string.Title_ShoppingCart);
            findViewById(R.id.layDispAll).setVisibility(View.GONE);
            UiUtils.showNullData(context, true, (FrameLayout) findViewById(R.id.layAll), R.drawable.icon_shop_cart_big,
                    getString(R.string.ShoppingCart_NoData), getString(R.string.ShoppingCart_BtnLogin));
        } else {
            findViewById(R.id.layDispAll).setVisibility(View.VISIBLE);
            btnShopcartEdit.setVisibility(View.VISIBLE);
        }
    }

    // 处理返回删除情况
    protected void processReturnListDel(List<Map<String, String>> delList) {
        // Walks backwards so removals do not shift rows still to be checked. Each matched entry is
        // also removed from delList, which changes the caller's list, so one entry removes at most
        // one row.
        for (int i = listProduct.size() - 1; i >= 0; i--) {
            if (listProduct.get(i).get("type").equals("2")) {
                for (int k = 0; k < delList.size(); k++) {
                    if (delList.get(k).get("type").equals("2")) {
                        if (listProduct.get(i).get("itemId").equals(delList.get(k).get("itemId"))) {
                            listProduct.remove(i);
                            delList.remove(k);
                            break;
                        }
                    }
                }
            }
        }
        updateInvalidList();
        // Removes headers that lost all of their items, then recomputes mix totals from what
        // remains.
        updateCompany();
        updateSellerMixBuyMoneyNums("");
        boolean bHaveInvalid = false;
        for (int i = 0; i < listProduct.size(); i++) {
            if (listProduct.get(i).get("type").equals("2")) {
                if (listProduct.get(i).get("invalid").equals("1")) {
                    bHaveInvalid = true;
                    break;
                }
            }
        }
        if (!bHaveInvalid) {
            if (convertView != null) {
                lvShoppingCart.removeFooterView(convertView);
                convertView = null;
            }
        }
        adapter.notifyDataSetChanged();
        if (listProduct.size() > 0) {
            findViewById(R.id.layDispAll).setVisibility(View.VISIBLE);
            updateNumsAndMoney();
        } else {
            btnShopcartEdit.setVisibility(View.GONE);
            titleForm.setText(R.string.Title_ShoppingCart);
            findViewById(R.id.layDispAll).setVisibility(View.GONE);
            UiUtils.showNullData(context, true, (FrameLayout) findViewById(R.id.layAll), R.drawable.icon_shop_cart_big,
                    getString(R.string.ShoppingCart_NoData), getString(R.string.ShoppingCart_BtnLogin));
        }
        // The toast depends on the operation that started the delete: 2 means moved to favourites.
        if (mDelFlag == 2)
            CommonUtils.showShortToast(this, getString(R.string.ShoppingCart_DelMoveFavOkHint));
        else if (mDelFlag == 1)
            CommonUtils.showShortToast(this, getString(R.string.ShoppingCart_DelLapseOkHint));
        else
            CommonUtils.showShortToast(this, getString(R.string.ShoppingCart_DelNormalOkHint));
        mDelFlag = 0;
        // The cart is fetched again after every delete so local rows match the server.
        doSearchShoppingCartAction(false);
    }

    @SuppressWarnings("rawtypes")
    private class MySimpleAdapter extends BaseAdapter {
        List<Map<String, String>> mData;

        @SuppressWarnings("unchecked")
        MySimpleAdapter(List value) {
            mData = value;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Headers use the header layout and everything else uses the item layout. Recycled
            // views are only reused for rows of the same type.
            if (mData.get(position).get("type").equals("1"))
                return TYPE_ITEM_COMPANY;
            else
                return TYPE_ITEM_PRODUCT;
        }

        @SuppressLint({"CutPasteId", "SetTextI18n"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            int type = getItemViewType(position);
            ImageView deleteImage;
            CheckBox chkSelCompany, chkSelProduct;
            switch (type) {
                case TYPE_ITEM_COMPANY: {
                    v = (v == null) ? inflater.inflate(R.layout.list_shopping_cart_header, null) : v;
                    deleteImage = (ImageView) v.findViewById(R.id.imageDelete);
                    chkSelCompany = (CheckBox) v.findViewById(R.id.chkSelCompany);

                    chkSelCompany.setChecked(mData.get(position).get("check").equals("1"));

                    // True when the header belongs to the valid group. In browse mode such headers
                    // show a checkbox, and invalid headers show a delete icon instead.
                    final boolean bInvalidCom = mData.get(position).get("invalid").equals("0");
                    chkSelCompany.setTag(position);
                    deleteImage.setTag(position);

                    if (!bEditStatus) {
                        if (bInvalidCom) {
                            deleteImage.setVisibility(View.GONE);
                            chkSelCompany.setVisibility(View.VISIBLE);
                        } else {
                            deleteImage.setVisibility(View.VISIBLE);
                            chkSelCompany.setVisibility(View.GONE);
                        }
                    } else {
                        deleteImage.setVisibility(View.GONE);
                        chkSelCompany.setVisibility(View.VISIBLE);
                    }
                    deleteImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int idx = (Integer) v.getTag();
                            String sCompayId = mData.get(idx).get("companyId");
                            List<Map<String, String>> delList = new ArrayList<>();

                            // Deleting from an invalid header collects every invalid item of that
                            // seller from invalidList, including those hidden as repeats.
                            for (int i = 0; i < invalidList.size(); i++) {
                                Map<String, String> mMap = invalidList.get(i);
                                if (sCompayId.equals(mMap.get("companyId"))) {
                                    if (mMap.get("type").equals("2")) {
                                        delList.add(mMap);
                                    }
                                }
                            }
                            doDelListProductAction(delList);
                        }
                    });

                    chkSelCompany.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            int idx = (Integer) arg0 .getTag();
                            Map<String, String> tMap = mData.get(idx);
                            final String sCompayId = tMap.get("companyId");
                            final String sInvalid = tMap.get("invalid");

                            CheckBox checkBox = (CheckBox) arg0;
                            boolean bSel = false;
                            if (checkBox.isChecked()) {
                                bSel = true;
                            }

                            // Sets check and productCheck on every row of this seller that has the
                            // same invalid flag as the clicked header, then recomputes select-all
                            // by the same rule as updateCompanyAndAllCheckStatus.
                            for (int i = 0; i < listProduct.size(); i++) {
                                if (listProduct.get(i).get("companyId").equals(sCompayId)
                                        && listProduct.get(i).get("invalid").equals(sInvalid)) {
                                    if (bSel) {
                                        if (listProduct.get(i).get("type").equals("1")) {
                                            listProduct.get(i).put("check", "1");
                                            listProduct.get(i).put("productCheck", "1");
                                        } else {
                                            listProduct.get(i).put("check", "1");
                                            listProduct.get(i).put("productCheck", "1");
                                        }
                                    } else {
                                        listProduct.get(i).put("check", "0");
                                        listProduct.get(i).put("productCheck", "0");
                                    }
                                }
                            }
                            boolean bAllSel = true;
                            for (int i = 0; i < listProduct.size(); i++) {
                                if (listProduct.get(i).get("type").equals("2") && listProduct.get(i).get("check").equals("0")) {
                                    // 是否可以选
                                    if (getProductIsCanCheck(i)) {
                                        bAllSel = false;
                                        break;
                                    }
                                }
                            }
                            chkSelAll.setChecked(bAllSel);
                            updateSellerMixBuyMoneyNums(sCompayId);
                            adapter.notifyDataSetChanged();
                            updateNumsAndMoney();
                        }
                    });

                    TextView tvSellerName = (TextView) v.findViewById(R.id.tvSellerName);
                    tvSellerName.setText(mData.get(position).get("companyName"));
                    tvSellerName.setTag(mData.get(position).get("companyId"));
                    tvSellerName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(ShoppingCartActivity.this, SellerHomeFragmentActivity.class);
                            intent.putExtra("id",view.getTag().toString());
                            ShoppingCartActivity.this.startActivity(intent);
                        }
                    });
                    TextView sellerMixBtn = (TextView) v.findViewById(R.id.btnSellerMix);
                    final double dMixSetMoney = CommonUtils.parseDoubleSafe(mData.get(position).get("mixSetMoney"));
                    final int iMixSetNums = CommonUtils.parseIntSafe(mData.get(position).get("mixSetNums"));
                    // The mix button appears only when both thresholds are positive and the seller
                    // has at least one selectable mix-supporting item. The dialog only displays
                    // the thresholds.
                    if (dMixSetMoney > 0 && iMixSetNums > 0 && getSellerMixGoodsNums(mData.get(position).get("companyId")) > 0) {
                        sellerMixBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new MyAlertDialog.Builder(ShoppingCartActivity.this)
                                        .setTitle(getString(R.string.ShoppingCart_MixHint))
                                        .setMessage(String.format(getString(R.string.ShoppingCart_BtnMixHint), dMixSetMoney, iMixSetNums))
                                        .setPositiveButton(getResources().getString(R.string.Alert_Ok),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface arg0, int arg1) {
                                                    }
                                                }).show();
                            }
                        });
                        v.findViewById(R.id.viewSellerMix).setVisibility(View.VISIBLE);
                        sellerMixBtn.setVisibility(View.VISIBLE);
                    } else {
                        v.findViewById(R.id.viewSellerMix).setVisibility(View.GONE);
                        sellerMixBtn.setVisibility(View.GONE);
                    }

                    TextView sellerReduceBtn = (TextView) v.findViewById(R.id.btnSellerReduce);
                    String sellerName = mData.get(position).get("companyName");
                    // The stored reduce and favour strings are parsed and written back on each
                    // render, using the shared list, so they stay in the cleaned form.
                    final List<Map<String, String>> listSellerReduce = getSellerReduceList(listProduct.get(position).get("reduceList"), false);
                    listProduct.get(position).put("reduceList", getStringFromArrayList(listSellerReduce));
                    if (listSellerReduce.size() > 0) {
                        sellerReduceBtn.setVisibility(View.VISIBLE);
                        v.findViewById(R.id.viewSellerReduce).setVisibility(View.VISIBLE);
                        sellerReduceBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new DialogSellerReduce(ShoppingCartActivity.this, listSellerReduce).show();
                            }
                        });
                    } else {
                        sellerReduceBtn.setVisibility(View.GONE);
                        v.findViewById(R.id.viewSellerReduce).setVisibility(View.GONE);
                    }

                    TextView sellerFavourBtn = (TextView) v.findViewById(R.id.btnSellerFavour);
                    final List<Map<String, String>> listSellerFavour = getSellerFavourList(listProduct.get(position).
                            get("favourSeller"), false, false);
                    listProduct.get(position).put("favourSeller", getStringFromArrayList(listSellerFavour));
                    if (listSellerFavour.size() > 0) {
                        sellerFavourBtn.setVisibility(View.VISIBLE);
                        v.findViewById(R.id.viewSellerFavour).setVisibility(View.VISIBLE);
                        sellerFavourBtn.setTag(position);
                        sellerFavourBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The index is read from the button's tag at click time. After the
                                // dialog reports received favours, the seller's favourSeller
                                // string is rebuilt from listSellerFavour.
                                final int idx = Integer.parseInt(view.getTag().toString());
                                DialogSellerFavour dialog = new DialogSellerFavour(ShoppingCartActivity.this, listSellerFavour);
                                dialog.SetOnReceiveFavourListener(new DialogSellerFavour.OnReceiveFavourListener() {
                                    @Override
                                    public void ReceiveFavoury(List<Map<String, String>> listMap) {
                                        JSONArray jArray = new JSONArray();
                                        try {
                                            for (int i = 0; i < listSellerFavour.size(); i++) {
                                                JSONObject jMap = new JSONObject();
                                                jMap.put("id", listSellerFavour.get(i).get("id"));
                                                jMap.put("type", listSellerFavour.get(i).get("type"));
                                                jMap.put("mnyFavour", listSellerFavour.get(i).get("mnyFavour"));
                                                jMap.put("mnyLimit", listSellerFavour.get(i).get("mnyLimit"));
                                                jMap.put("timeBegin", listSellerFavour.get(i).get("timeBegin"));
                                                jMap.put("timeEnd", listSellerFavour.get(i).get("timeEnd"));
                                                jMap.put("productList", listSellerFavour.get(i).get("productList"));
                                                jMap.put("regionList", listSellerFavour.get(i).get("regionList"));
                                                jMap.put("partProductFlag", listSellerFavour.get(i).get("productList"));
                                                jMap.put("newFlag", listSellerFavour.get(i).get("newFlag"));
                                                jMap.put("status", listSellerFavour.get(i).get("status"));
                                                jArray.put(jMap);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        listProduct.get(idx).put("favourSeller", jArray.toString());
                                    }
                                });
                                dialog.show();
                            }
                        });

                    } else {
                        sellerFavourBtn.setVisibility(View.GONE);
                        v.findViewById(R.id.viewSellerFavour).setVisibility(View.GONE);
                    }
                    break;
                }
                case TYPE_ITEM_PRODUCT: {
                    v = (v == null) ? inflater.inflate(R.layout.list_shopping_cart_body, null) : v;
                    final ImageView imageDelete = (ImageView) v.findViewById(R.id.imageDelete);

                    final CheckBox productCheck = (CheckBox) v.findViewById(R.id.imgProductCheck);
                    final LinearLayout layProduct = (LinearLayout) v.findViewById(R.id.layProduct);
                    final LinearLayout layType = (LinearLayout) v.findViewById(R.id.type_layout);
                    final RelativeLayout layAttrib = (RelativeLayout) v.findViewById(R.id.layAttrib);
                    View viewAttribute = v.findViewById(R.id.viewAttribute);

                    final ImageView imgLapse = (ImageView) v.findViewById(R.id.imgLapse);
                    final ImageView imgManJian = (ImageView) v.findViewById(R.id.imgManJian);
                    final ImageView imgXsqg = (ImageView) v.findViewById(R.id.imgXsqg);
                    final ImageView imgYhj = (ImageView) v.findViewById(R.id.imgYhj);

                    ImageView imgProduct = (ImageView) v.findViewById(R.id.imgProduct);
                    TextView tvProductTitle = (TextView) v.findViewById(R.id.tvProductTitle);
                    final ImageView tvEdit = (ImageView) v.findViewById(R.id.tvEdit);
                    final ImageView imgMix = (ImageView) v.findViewById(R.id.imgMix);
                    final Button btnProductFavour = (Button) v.findViewById(R.id.btnProductFavour);
                    final RelativeLayout layDetail = (RelativeLayout) v.findViewById(R.id.layDetail);

                    chkSelProduct = (CheckBox) v.findViewById(R.id.chkSelProduct);
                    // bInvalid is true when the row's invalid flag is "0". bCanBuy reflects
                    // statusAttrib "1". Both decide which controls are shown.
                    boolean bInvalid = mData.get(position).get("invalid").equals("0");
                    boolean bCanBuy = mData.get(position).get("statusAttrib").equals("1");

                    boolean bSame = false;
                    // bSame marks a later item of a product already shown earlier under the same
                    // seller. Such rows hide the product image and title block and show only their
                    // attribute line. Invalid rows are always drawn in full.
                    for (int i = 0; i < position; i++) {
                        if (mData.get(i).get("type").equals("2")) {
                            if (mData.get(i).get("companyId").equals(mData.get(position).get("companyId"))) {
                                if (mData.get(i).get("productId").equals(mData.get(position).get("productId"))) {
                                    bSame = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (mData.get(position).get("invalid").equals("1")) {
                        bSame = false;
                    }
                    if (!bSame) {
                        layType.setVisibility(View.VISIBLE);
                        layProduct.setVisibility(View.VISIBLE);
                    } else {
                        layProduct.setVisibility(View.GONE);
                        layType.setVisibility(View.GONE);
                        viewAttribute.setVisibility(View.VISIBLE);
                    }

                    // Valid rows get a checkbox. Invalid rows get the invalid marker and a delete
                    // icon, and hide their attributes.
                    if (bInvalid) {
                        layAttrib.setVisibility(View.VISIBLE);
                        imgLapse.setVisibility(View.GONE);
                        imageDelete.setVisibility(View.GONE);
                        productCheck.setVisibility(View.VISIBLE);
                    } else {
                        imgLapse.setVisibility(View.VISIBLE);
                        productCheck.setVisibility(View.GONE);
                        imageDelete.setVisibility(View.VISIBLE);
                        imageDelete.setTag(position);
                        imageDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Deleting an invalid row removes every invalid item with the same
                                // productId, taken from invalidList.
                                String sProductId = mData.get(position).get("productId");
                                List<Map<String, String>> delList = new ArrayList<>();
                                for (int i = 0; i < invalidList.size(); i++) {
                                    Map<String, String> mMap = invalidList.get(i);
                                    if (sProductId.equals(mMap.get("productId"))) {
                                        if (mMap.get("type").equals("2"))
                                            delList.add(mMap);
                                    }
                                }
                                doDelListProductAction(delList);
                            }
                        });
                        // 失效不显示商品规格
                        layType.setVisibility(View.GONE);
                        layAttrib.setVisibility(View.GONE);
                    }


                    productCheck.setChecked(mData.get(position).get("productCheck").equals("1"));
                    productCheck.setTag(position);
                    productCheck.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            CheckBox checkBox = (CheckBox) arg0;
                            boolean bSel = false;
                            if (checkBox.isChecked()) {
                                bSel = true;
                            }
                            int idx = Integer.parseInt(arg0.getTag().toString());
                            String sProductId = mData.get(idx).get("productId");

                            // The product checkbox applies to every item of the product. Checking
                            // selects only selectable items; unchecking clears them all. The
                            // seller, select-all, productCheck and mix totals are then recomputed.
                            for (int i = 0; i < listProduct.size(); i++) {
                                if (listProduct.get(i).get("type").equals("2")) {
                                    if (listProduct.get(i).get("productId").equals(sProductId)) {
                                        if (bSel) {
                                            if (getProductIsCanCheck(i)) {
                                                listProduct.get(i).put("check", "1");
                                            } else {
                                                listProduct.get(i).put("check", "0");
                                            }
                                        } else {
                                            listProduct.get(i).put("check", "0");
                                        }
                                    }
                                }
                            }
                            updateCompanyAndAllCheckStatus(listProduct.get(idx).get("companyId"));
                            updateProductState(listProduct.get(idx).get("productId"));
                            updateSellerMixBuyMoneyNums(mData.get(idx).get("companyId"));
                            adapter.notifyDataSetChanged();
                            updateNumsAndMoney();
                        }
                    });

                    LinearLayout layEditNums = (LinearLayout) v.findViewById(R.id.layEditNums);

                    Button btnNumsDes = (Button) v.findViewById(R.id.btnNumsDes);
                    Button btnNumsAdd = (Button) v.findViewById(R.id.btnNumsAdd);
					final View viewForQuantityBox1 =(View)v.findViewById(R.id.viewForQuantityBox1);
					final View viewForQuantityBox2 =(View)v.findViewById(R.id.viewForQuantityBox2);
                    // Browse mode shows the quantity stepper and edit icon. Edit mode hides them
                    // and shows the per-row checkbox.
                    if (!bEditStatus) {
                        chkSelProduct.setVisibility(View.INVISIBLE);
                        layEditNums.setBackgroundResource(R.drawable.shape_gray1_border_black);

                        btnNumsDes.setVisibility(View.VISIBLE);
                        btnNumsAdd.setVisibility(View.VISIBLE);
						viewForQuantityBox1.setVisibility(View.VISIBLE);
						viewForQuantityBox2.setVisibility(View.VISIBLE);
                        tvEdit.setVisibility(View.VISIBLE);
                    } else {
                        chkSelProduct.setVisibility(View.VISIBLE);
                        imageDelete.setVisibility(View.GONE);
						productCheck.setVisibility(View.VISIBLE);
                        productCheck.setChecked(mData.get(position).get("productCheck").equals("1"));
                        layEditNums.setBackground(null);
                        btnNumsDes.setVisibility(View.INVISIBLE);
                        btnNumsAdd.setVisibility(View.INVISIBLE);
						viewForQuantityBox1.setVisibility(View.INVISIBLE);
						viewForQuantityBox2.setVisibility(View.INVISIBLE);
                        tvEdit.setVisibility(View.INVISIBLE);
                    }

                    GlideUtils.loadWithDefault(ShoppingCartActivity.this, mData.get(position).get("image"), imgProduct);

                    final String sProductName = mData.get(position).get("productName");
                    tvProductTitle.setText(sProductName);

                    if (mData.get(position).get("supportMix").equals("1"))
                        imgMix.setVisibility(View.VISIBLE);
                    else
                        imgMix.setVisibility(View.GONE);

                    List<Map<String, String>> listSellerReduce = getSellerReduceList(listProduct.get(position).get("reduceList"), false);
                    listProduct.get(position).put("reduceList", getStringFromArrayList(listSellerReduce));
                    // Reduce and favour badges are shown only for valid rows with entries in the
                    // list.
                    if (listSellerReduce.size() > 0 && mData.get(position).get("invalid").equals("0")) {
                        imgManJian.setVisibility(View.VISIBLE);
                    } else {
                        imgManJian.setVisibility(View.GONE);
                    }

                    List<Map<String, String>> listFavour = getSellerFavourList(listProduct.get(position).get("favourSeller"), false, false);
                    listProduct.get(position).put("favourSeller", getStringFromArrayList(listFavour));

                    if (listFavour.size() > 0 && mData.get(position).get("invalid").equals("0")) {
                        imgYhj.setVisibility(View.VISIBLE);
                    } else {
                        imgYhj.setVisibility(View.GONE);
                    }
                    // The limit flag is reset and recomputed on every render from the
                    // date-filtered product favours. A limited purchase that expires while the
                    // screen is open therefore stops counting at the next redraw.
                    listProduct.get(position).put("limit", "0");
                    btnProductFavour.setVisibility(View.GONE);
                    imgXsqg.setVisibility(View.GONE);
                    if (bInvalid) {
                        List<Map<String, String>> listProductFavour = deleteExpireLimitFavour(
                                listProduct.get(position).get("favourProduct"), listProduct.get(position).get("timeBegin"),
                                listProduct.get(position).get("timeEnd"));

                        listProduct.get(position).put("favourProduct", getStringFromArrayList(listProductFavour));
                        if (listProductFavour.size() > 0) {
                            btnProductFavour.setVisibility(View.VISIBLE);
                            btnProductFavour.setTag(position);
                            btnProductFavour.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new DialogProductFavour(ShoppingCartActivity.this, sProductName, listProductFavour).show();
                                }
                            });
                            // 是否是限时购
                            if (isHaveLimitFavour(listProductFavour)) {
                                listProduct.get(position).put("limit", "1");
                                imgXsqg.setVisibility(View.VISIBLE);
                                if (!isHaveClientVipFavour(listProductFavour)){
                                    // isHaveLimitFavour guarantees a type "0" entry exists, so k
                                    // stops on the first one. Its value and postage flag choose
                                    // the button text.
                                    int k = 0;
                                    for (k=0; k<listProductFavour.size(); k++){
                                        if (listProductFavour.get(k).get("type").equals("0")){
                                            break;
                                        }
                                    }
                                    double dFavour = CommonUtils.parseDoubleSafe(listProductFavour.get(k).get("value"));

                                    if (listProductFavour.get(k).get("postage").equals("1")){
                                        if (dFavour == 0){
                                            btnProductFavour.setText(String.format(getString(R.string.ShoppingCart_FavourLimitPostage2),
                                                    listProductFavour.get(k).get("name")));
                                        }else{
                                            btnProductFavour.setText(String.format(getString(R.string.ShoppingCart_FavourLimitPostage),
                                                    dFavour,listProductFavour.get(k).get("name")));
                                        }
                                    }else {
                                        btnProductFavour.setText(String.format(
                                                getString(R.string.ShoppingCart_FavourLimit), dFavour,
                                                listProductFavour.get(k).get("name")));
                                    }
                                }else{
                                    if (listProductFavour.size() > 1){
                                        btnProductFavour.setText(getString(R.string.ShoppingCart_ClientHint)+"...");
                                    }else{
                                        btnProductFavour.setText(getString(R.string.ShoppingCart_ClientHint));
                                    }
                                }
                            } else {
                                // The first favour's value is multiplied by 10 for display, so
                                // 0.85 becomes 8.5 after trailing zeros are trimmed.
                                double dFavour = CommonUtils.parseDoubleSafe(listProductFavour.get(0).get("value"));
                                if (listProductFavour.get(0).get("postage").equals("1")){
                                    btnProductFavour.setText(String.format(
                                            getString(R.string.ShoppingCart_FavourMemberPostage), CommonUtils.formatDoubleTrimZeros(Double.valueOf(dFavour * 10)),
                                            listProductFavour.get(0).get("name")));
                                }else {
                                    btnProductFavour.setText(String.format(
                                            getString(R.string.ShoppingCart_FavourMember), CommonUtils.formatDoubleTrimZeros(Double.valueOf(dFavour * 10)),
                                            listProductFavour.get(0).get("name")));
                                }
                            }
                        }
                    }

                    // Tapping the product area opens its detail screen, with
                    // FLAG_ACTIVITY_CLEAR_TOP set.
                    layDetail.setTag(mData.get(position).get("productId"));
                    layDetail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent=new Intent(ShoppingCartActivity.this, ProductDetailFragmentActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("id", view.getTag().toString());
                            ShoppingCartActivity.this.startActivity(intent);
                        }
                    });

                    // In edit mode, tapping the attribute area toggles this row's check flag
                    // directly, then recomputes seller mix totals, header checks and productCheck.
                    if (chkSelProduct.getVisibility() == View.VISIBLE) {
                        chkSelProduct.setChecked(mData.get(position).get("check").equals("1"));
                        chkSelProduct.setTag(position);
                        layAttrib.setTag(chkSelProduct);
                        layAttrib.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {

                                if (bEditStatus) {
                                    CheckBox chkSel = (CheckBox) arg0.getTag();
                                    if (chkSel.getVisibility() == View.VISIBLE) {
                                        int idx = Integer.parseInt(chkSel.getTag().toString());
                                        if (chkSel.isChecked()) {
                                            chkSel.setChecked(false);
                                            listProduct.get(idx).put("check", "0");
                                        } else {
                                            chkSel.setChecked(true);
                                            listProduct.get(idx).put("check", "1");
                                        }

                                        updateSellerMixBuyMoneyNums(listProduct.get(idx).get("companyId"));
                                        updateCompanyAndAllCheckStatus(listProduct.get(idx).get("companyId"));
                                        updateProductState(listProduct.get(idx).get("productId"));
                                        adapter.notifyDataSetChanged();
                                        updateNumsAndMoney();
                                    }
                                }
                            }
                        });
                    }

                    String sAttrib = mData.get(position).get("attribVal");
                    TextView tvColor, tvSize;
                    tvColor = (TextView) v.findViewById(R.id.tvProductColor);
                    tvSize = (TextView) v.findViewById(R.id.tvProductSize);
                    if (sAttrib.length() <= 0) {
                        tvColor.setText(R.string.ShoppingCart_DefaultAttrib);
                        tvSize.setText(R.string.ShoppingCart_DefaultAttrib);
                    } else {
                        // The text before the first colon is the colour and the rest is the size,
                        // so "Red:XL" shows "Red" and "XL". Without a colon the whole value goes
                        // into colour and size is left empty.
                        int idx = sAttrib.indexOf(":");
                        if (idx >= 0) {
                            tvColor.setText(sAttrib.substring(0, idx));
                            tvSize.setText(sAttrib.substring(idx + 1));
                        } else {
                            tvColor.setText(sAttrib);
                            tvSize.setText("");
                        }
                    }

                    if (!bEditStatus && bInvalid) {
                        if (bCanBuy) {
                            layAttrib.setFocusable(true);
                            layAttrib.setTag(position);
                        }
                    }

                    // The price shown follows the product's total selected quantity, so it can
                    // change when another item of the same product is selected.
                    double dPrice = getProductPrice(position, false);
                    TextView tvProductPrice = (TextView) v.findViewById(R.id.tvProductPrice);
                    tvProductPrice.setText("￥" + String.format("%.2f", dPrice));

                    TextView tvNoNumsBegin = (TextView) v.findViewById(R.id.tvNoNumsBegin);
                    tvNoNumsBegin.setVisibility(View.GONE);

                    // 选择状态才提示
                    if (!bEditStatus) {
                        // In browse mode a quantity above numsAll shows the stock warning with the
                        // available count.
                        int iBuyNums = CommonUtils.parseIntSafe(mData.get(position).get("numsBuy"));
                        int iAllNums = CommonUtils.parseIntSafe(mData.get(position).get("numsAll"));
                        if (iBuyNums > iAllNums) {
                            tvNoNumsBegin.setVisibility(View.VISIBLE);
                            tvNoNumsBegin.setText(String.format(getString(R.string.ShoppingCart_inventoryError), iAllNums));
                        }
                    }

                    // These hints apply the same minimum-quantity rules as doOrderBalanceAction to
                    // checked, valid, buyable rows. A later hint overwrites an earlier one in the
                    // same TextView.
                    if (bInvalid && bCanBuy) {
                        if (mData.get(position).get("check").equals("1")) {
                            if (mData.get(position).get("limit").equals("0")) {
                                double dMixSetMoney = CommonUtils.parseDoubleSafe(mData.get(position).get("mixSetMoney"));
                                int iMixSetNums = CommonUtils.parseIntSafe(mData.get(position).get("mixSetNums"));

                                boolean bMixMoneyOk = false;
                                double dMixBuyMoney = CommonUtils.parseDoubleSafe(mData.get(position).get("mixBuyMoney"));
                                if (dMixBuyMoney >= dMixSetMoney) {
                                    bMixMoneyOk = true;
                                }
                                boolean bMixNumsOk = false;
                                int iMixBuyNums = CommonUtils.parseIntSafe(mData.get(position).get("mixBuyNums"));
                                if (iMixBuyNums >= iMixSetNums) {
                                    bMixNumsOk = true;
                                }

                                boolean bGoodNumsOk = true;
                                int iBeginNums = CommonUtils.parseIntSafe(mData.get(position).get("numsBegin"));
                                int iBuyNums = getProductBuyNums(mData.get(position).get("productId"), true);
                                if (iBuyNums < iBeginNums) {
                                    bGoodNumsOk = false;
                                }
                                if (dMixSetMoney > 0 && iMixSetNums > 0) {
                                    if (mData.get(position).get("supportMix").equals("1")) {
                                        // 选择状态才提示
                                        if (!bEditStatus) {
                                            if (!bMixMoneyOk && !bMixNumsOk && !bGoodNumsOk) {
                                                tvNoNumsBegin.setVisibility(View.VISIBLE);
                                                tvNoNumsBegin.setText(getString(R.string.ShoppingCart_NoMixNumsHint));
                                            }
                                        }
                                    } else {
                                        // 选择状态才提示
                                        if (!bEditStatus) {
                                            if (!bGoodNumsOk) {
                                                tvNoNumsBegin.setVisibility(View.VISIBLE);
                                                tvNoNumsBegin.setText(String.format(getString(R.string.ShoppingCart_NoOkNumsHint), iBeginNums));
                                            }
                                        }
                                    }
                                } else {
                                    // 选择状态才提示
                                    if (!bEditStatus) {
                                        if (!bGoodNumsOk) {
                                            tvNoNumsBegin.setVisibility(View.VISIBLE);
                                            tvNoNumsBegin.setText(String.format(getString(R.string.ShoppingCart_NoOkNumsHint), iBeginNums));
                                        }
                                    }
                                }
                            } else {
                                boolean bNumsOk = true;
                                int iBeginNums = CommonUtils.parseIntSafe(mData.get(position).get("numsBegin"));
                                int iBuyNums = getProductBuyNums(mData.get(position).get("productId"), true);
                                if (iBuyNums < iBeginNums)
                                    bNumsOk = false;

                                // For a limited purchase, a selected total above limitBuyNums
                                // shows the over-limit text. For example, a limit of 10 with 12
                                // selected replaces any earlier hint.
                                boolean bMoreThan = false;
                                int iMoreBuyNums = getProductBuyNums(mData.get(position).get("productId"), true);
                                if (iMoreBuyNums > CommonUtils.parseIntSafe(mData.get(position).get("limitBuyNums")))
                                    bMoreThan = true;
                                if (!bEditStatus) {
                                    if (!bNumsOk) {
                                        tvNoNumsBegin.setVisibility(View.VISIBLE);
                                        tvNoNumsBegin.setText(String.format(getString(R.string.ShoppingCart_NoOkNumsHint), iBeginNums));
                                    }
                                }
                                if (!bEditStatus) {
                                    if (bMoreThan) {
                                        tvNoNumsBegin.setVisibility(View.VISIBLE);
                                        tvNoNumsBegin.setText("商品数量超出活动限购数量");
                                    }
                                }
                            }
                        }
                    }

                    tvEdit.setTag(position);
                    tvEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the attribute dialog for this row's product through
                            // getProductDetailAction.
                            int idx = Integer.parseInt(v.getTag().toString());
                            String sProductId = listProduct.get(idx).get("productId");
                            getProductDetailAction(sProductId);
                        }
                    });

                    LinearLayout layOtherNums = (LinearLayout) v.findViewById(R.id.layEditNums);
                    final TextView tvProductNumsEdit = (TextView) v.findViewById(R.id.tvProductNumsEdit);
                    // Quantity editing is offered only on valid, buyable rows. Tapping the number
                    // opens the input dialog.
                    if (bInvalid && bCanBuy) {
                        tvProductNumsEdit.setText(mData.get(position).get("numsBuy"));
                        layOtherNums.setVisibility(View.VISIBLE);

                        tvProductNumsEdit.setTag(position);
                        tvProductNumsEdit.setOnClickListener(new clickEditProductNums());
                    } else {
                        layOtherNums.setVisibility(View.GONE);
                    }

                    Button btnDesNums = (Button) v.findViewById(R.id.btnNumsDes);
                    Button btnAddNums = (Button) v.findViewById(R.id.btnNumsAdd);

                    btnDesNums.setTag(position);
                    btnDesNums.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Will not go below 1. The TextView is updated before the request and
                            // recorded as the one being changed, so the response handler can
                            // correct it and the row it refers to.
                            int idx = Integer.parseInt(arg0.getTag().toString());
                            int iNums = CommonUtils.parseIntSafe(tvProductNumsEdit.getText().toString());
                            if (iNums <= 1)
                                return;
                            iNums--;
                            tvProductNumsEdit.setText(String.valueOf(iNums));
                            txtCurModiProductNums = tvProductNumsEdit;
                            doModiProductNumsAction(listProduct.get(idx).get("itemId"), iNums);
                        }
                    });

                    btnAddNums.setTag(position);
                    btnAddNums.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Will not go above numsAll, showing a toast instead. Otherwise it
                            // records the TextView and sends the new count as the decrement does.
                            int idx = Integer.parseInt(arg0.getTag().toString());
                            int iNums = CommonUtils.parseIntSafe(tvProductNumsEdit.getText().toString());
                            int iAllNums = CommonUtils.parseIntSafe(mData.get(idx).get("numsAll"));
                            if (iNums >= iAllNums) {
                                CommonUtils.showShortToast(ShoppingCartActivity.this, getString(R.string.Favorite_AddBuyListError));
                                return;
                            }
                            iNums++;
                            tvProductNumsEdit.setText(String.valueOf(iNums));
                            txtCurModiProductNums = tvProductNumsEdit;
                            doModiProductNumsAction(listProduct.get(idx).get("itemId"), iNums);
                        }
                    });
                    break;
                }
                default:
                    break;
            }
            return v;
        }
    }

    // 点击修改商品数量
    private class clickEditProductNums implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            // Only in browse mode. The dialog is limited to 1..numsAll, and idx is taken from the
            // tag when the dialog opens.
            if (!bEditStatus) {
                AlertDialog dialog;
                txtCurModiProductNums = (TextView) arg0;
                int idx = Integer.parseInt(txtCurModiProductNums.getTag().toString());
                final int iMaxInputNums = CommonUtils.parseIntSafe((String) listProduct.get(idx).get("numsAll"));
                final int iCurrentInputNums = CommonUtils.parseIntSafe(txtCurModiProductNums.getText().toString());

                LayoutInflater inflater = getLayoutInflater();
                View layoutCount = inflater.inflate(R.layout.dialog_edit_product_count,
                        null);
                final EditText etCount = (EditText) layoutCount.findViewById(R.id.edtBuyNums);
                final ImageView imgAdd = (ImageView) layoutCount.findViewById(R.id.btnAddNums);
                final ImageView imgDes = (ImageView) layoutCount.findViewById(R.id.btnDesNums);

                TextView tvCountTitle = (TextView) layoutCount.findViewById(R.id.tv_product_count);
                tvCountTitle.setText(String.format(
                        getString(R.string.ProductBuy_EditCountTitle), iMaxInputNums));

                AlertDialog.Builder builder = new AlertDialog.Builder(ShoppingCartActivity.this);
                dialog = builder.create();
                dialog.setView(layoutCount);
                Button cancel = (Button) layoutCount.findViewById(R.id.btnCancel);
                final AlertDialog finalDialog = dialog;
                cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        finalDialog.cancel();
                    }

                });
                Button ok = (Button) layoutCount.findViewById(R.id.btnOk);
                ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // An unchanged value only shows a notice. Values above the maximum or
                        // below 1 are clamped in the input and the steppers are re-enabled to
                        // match, for example 50 with a maximum of 30 becomes 30. A valid new value
                        // updates the row, sends the request and closes the dialog.
                        int iInputNums = CommonUtils.parseIntSafe(etCount.getText().toString());
                        if (iInputNums != iCurrentInputNums) {
                            if (iInputNums > iMaxInputNums) {
                                CommonUtils.showShortToast(ShoppingCartActivity.this,
                                        getString(R.string.ShoppingCart_MaxInputErr));
                                etCount.setText(String.valueOf(iMaxInputNums));
                                etCount.setSelection(etCount.length());
                                imgAdd.setEnabled(false);
                                imgDes.setEnabled(iMaxInputNums > 1);
                            } else if (iInputNums < 1) {
                                CommonUtils.showShortToast(ShoppingCartActivity.this,
                                        getString(R.string.ShoppingCart_MinInputErr));
                                etCount.setText(String.valueOf(1));
                                etCount.setSelection(etCount.length());
                                imgAdd.setEnabled(1 < iMaxInputNums);
                                imgDes.setEnabled(false);
                            } else {
                                txtCurModiProductNums.setText(String.valueOf(iInputNums));
                                doModiProductNumsAction(listProduct.get(idx).get("itemId"), iInputNums);
                                finalDialog.cancel();
                            }
                        } else {
                            CommonUtils.showShortToast(ShoppingCartActivity.this,
                                    getString(R.string.ShoppingCart_NoChangeErr));
                        }
                    }

                });
                imgAdd.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Steps up by one but never past the maximum, then enables each stepper
                        // only while it can still move.
                        int iInputNums = CommonUtils.parseIntSafe(etCount.getText().toString());
                        int iChangeNums = iMaxInputNums;
                        if (iInputNums < iMaxInputNums)
                            iChangeNums = iInputNums + 1;
                        etCount.setText(String.valueOf(iChangeNums));
                        etCount.setSelection(etCount.length());
                        imgAdd.setEnabled(iChangeNums < iMaxInputNums);
                        imgDes.setEnabled(iChangeNums > 1);
                    }

                });
                imgDes.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Steps down by one, but not below 1.
                        int iInputNums = CommonUtils.parseIntSafe(etCount.getText().toString());
                        int iChangeNums = iInputNums;
                        if (iChangeNums > 1) {
                            iChangeNums--;
                            etCount.setText(String.valueOf(iChangeNums));
                            etCount.setSelection(etCount.length());
                        } else
                            iChangeNums = 1;
                        imgAdd.setEnabled(iChangeNums < iMaxInputNums);
                        imgDes.setEnabled(iChangeNums > 1);
                    }

                });
                // Prefills the current count and enables the steppers to match, so a count of 1
                // starts with decrease disabled.
                etCount.setText(String.valueOf(iCurrentInputNums));
                etCount.setSelection(etCount.length());
                imgAdd.setEnabled(iCurrentInputNums < iMaxInputNums);
                imgDes.setEnabled(iCurrentInputNums > 1);
                dialog.show();
            }
        }

    }
}
