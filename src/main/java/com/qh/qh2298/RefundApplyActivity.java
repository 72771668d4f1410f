/*
 * Lets the user apply for a refund on an order, or change an existing refund application, and
 * sends the form to the server. onCreate builds the fixed choice lists and wires the views. When
 * the intent's refundType is not "0", it first fills the form from the serialized refundMap, then
 * requests the order detail. The reply fills orderProductList, which feeds the product thumbnail
 * grid and the maximum amount computed by refrushMostMoney. The chosen service type, goods status
 * and reason are kept as indexes into three lists of name/select maps, where -1 means nothing is
 * chosen. Photos taken or picked go into mapList and are uploaded through handlerUpLoad, which
 * writes each returned URL back into its entry; sumitRefund then validates the form and posts the
 * selected rows, amount, freight flag and uploaded image URLs.
 */
package com.qh.qh2298;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qh.common.AppConstants;
import com.app.utils.GlideUtils;
import com.app.utils.HandlerThread;
import com.app.utils.CommonUtils;
import com.qh.widget.ChooseDialog;
import com.qh.widget.MyActivity;

import java.io.File;
import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefundApplyActivity extends MyActivity {
    /**
     * Index into orderStatusList of the chosen goods status; -1 until selectOrderStatus first
     * runs.
     */
    private int orderStatusSelectPos;
    /**
     * Lists shown by ChooseDialog; each entry holds a display "name" and a "select" flag of "0" or
     * "1" that the select methods keep in step with the matching index field.
     */
    private List<Map<String, String>> orderStatusList, refundCauseList,expressList;
    /**
     * Evidence images; each map has "imgLocal" (the file path or content URI string the picture
     * came from, empty for images carried over from an earlier application) and "imgServer" (the
     * uploaded URL, empty until an upload succeeds).
     */
    private List<Map<String, String>> mapList;
    /**
     * Indexes into refundCauseList and expressList, -1 meaning no choice yet.
     */
    private int refundCauseSelectPos,expressSelectPos;
    private TextView tv_goodsType,tv_refundcause,tv_refundType,tv_refundMostMoneyTip;
    /**
     * sRefundType "0" means a new application and any other value means changing one; sRefundId
     * stays empty for a new one.
     */
    private String sRefundType,sOrderId,sRefundId;
    private GridAdapter simpleAdapter;
    /**
     * Rows shown in the product thumbnail grid, rebuilt by refrushProductGrid from the selected
     * rows of orderProductList.
     */
    private List productList;
    /**
     * arrayList holds the products of the application being changed, each with "id" and an
     * "attribList" of "attribVal"/"nums" maps, and is used to preselect rows; orderProductList
     * holds one map per order row, from the server reply or from the product chooser.
     */
    private List<Map> arrayList,orderProductList;
    GridView gv_refundgoods;
    private GridProductAdapter gridProductAdapter;
    private EditText et_refundMoney,et_userShuoming;
    /**
     * dAllNumber is the summed quantity of all order rows; totalMoney is the current refundable
     * maximum, rounded to two decimals, and 0 means nothing refundable is selected.
     */
    private double dAllNumber, totalMoney;
    /**
     * Set only when changing an application; read for its earlier type, status, reason, amount,
     * images, refundNum and canFreight.
     */
    private Map refundMap;
    /**
     * Order-level values from the detail reply, plus the row list under "productList".
     */
    private Map<String, Object> refundDetailMap;
    /**
     * Whether freight may be refunded, decided by refrushMostMoney and read by sumitRefund.
     */
    private boolean enableyunfei;

    /**
     * Shows the arrow and enables the goods status row so its dialog can open, or hides the arrow
     * and disables the row so the current status stays fixed.
     */
    private void chooseGoods(boolean bEnable){
        if(bEnable){
            findViewById(R.id.iv_goodsSel).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_goodsType).setEnabled(true);
        }
        else{
            findViewById(R.id.iv_goodsSel).setVisibility(View.GONE);
            findViewById(R.id.ll_goodsType).setEnabled(false);
        }

    }

    /**
     * Same as chooseGoods, for the service type row.
     */
    private void chooseType(boolean bEnable){
        if(bEnable){
            findViewById(R.id.iv_refundTypeSel).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_refundType).setEnabled(true);
        }
        else{
            findViewById(R.id.iv_refundTypeSel).setVisibility(View.GONE);
            findViewById(R.id.ll_refundType).setEnabled(false);
        }
    }

    /**
     * Requests the order detail for orderId with the stored login; a successful reply goes to
     * processReturnDataOrderDetail on the callback.
     */
    private void getOrderData(String orderId){
        HandlerThread handlerThread = new HandlerThread(this);
        handlerThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject returnData) {
                processReturnDataOrderDetail(returnData);
            }

            @Override
            public void ProcessStatusError(int status, int errorCode, String errorMsg) {
            }
        });
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", AppConstants.userName);
            jsonObject.put("userPwd", AppConstants.loginPwd);
            jsonObject.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 请求参数必须是json格式的字符串，action 是远程执行方法名
        handlerThread.request(true, "getOrderDetail", jsonObject.toString());
    }

    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, normally
     * the main one; msg.obj carries the decoded "bitmap" and the "keymap" entry of mapList it
     * belongs to.
     */
    private Handler handlerUpLoad = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bitmap bmap = (Bitmap) ((Map)msg.obj).get("bitmap");
            final Map tempMap = (Map) ((Map)msg.obj).get("keymap");
            HandlerThread handlerThread = new HandlerThread(RefundApplyActivity.this, true);
            handlerThread.setCallback(new HandlerThread.StatusCallback() {
                @Override
                public void ProcessStatusSuccess(JSONObject returnData) throws Exception {
                    JSONObject returnData1 = returnData.getJSONObject("returnData");
                    String sReturnUrl = URLDecoder.decode(returnData1.getString("url"), "UTF-8");
                    // The entry is found by its imgLocal value rather than by position, because
                    // deletions in the image grid can shift the list while the upload runs; if the
                    // entry was removed, nothing is written.
                    for (int i = 0; i < mapList.size(); i++) {
                        Map map = mapList.get(i);
                        if (((String) map.get("imgLocal")).equals(tempMap.get("imgLocal").toString())) {
                            mapList.get(i).put("imgServer", sReturnUrl);
                            break;
                        }
                    }
                }

                @Override
                public void ProcessStatusError(int status, int errorCode, String errorMsg) {
                    // On failure the entry only gets an "updatefinish" flag; its imgServer stays
                    // empty, so sumitRefund leaves it out.
                    tempMap.put("updatefinish", "1");
                }
            });
            JSONObject jsonObject = new JSONObject();
            try {
                // The bitmap is recycled right after encoding, which frees its pixels; nothing
                // reads it after this point.
                String base64_pic = CommonUtils.bitmapToBase64(bmap);
                bmap.recycle();
                jsonObject.put("data", base64_pic);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 请求参数必须是json格式的字符串，action 是远程执行方法名
            handlerThread.request(true, "setUploadImage", jsonObject.toString());
        }
    };

    /**
     * Fills the form from refundMap when changing an application: type "1" maps to the first
     * service entry and anything else to the second, and goodsStatus "0" maps to the first status.
     * Each earlier image becomes an entry with only imgServer set, so it is shown and resubmitted
     * without being uploaded again.
     */
    private void initChangeRefundView(){
        // selectRefundType must run before the reason lines below, because it builds
        // refundCauseList for the chosen type, and initrefundNum searches that list.
        if(refundMap.get("type").equals("1")){
            selectRefundType(0);
        }
        else{
            selectRefundType(1);
        }

        selectOrderStatus(0);
        if(refundMap.get("goodsStatus").equals("0")){
            selectOrderStatus(0);
        }
        else{
            selectOrderStatus(1);
        }

        tv_refundcause.setText((String)refundMap.get("reason"));
        // The reason is matched by exact name; if it is not in the rebuilt list, the label still
        // shows it but refundCauseSelectPos stays -1.
        initrefundNum((String)refundMap.get("reason"));
        tv_refundcause.setSelected(true);

        et_refundMoney.setText((String)refundMap.get("money"));
        et_userShuoming.setText((String)refundMap.get("memo"));
        List imageList = (List)refundMap.get("imageList");
        for(int i=0;i<imageList.size();i++){
            Map<String, String> map = new HashMap<>();
            map.put("imgLocal", "");
            map.put("imgServer", ((Map)imageList.get(i)).get("imgUrl").toString());
            mapList.add(map);
        }
    }

    /**
     * Two service types: index 0 is return goods and refund, index 1 is refund only; sumitRefund
     * sends them as type "1" and "0".
     */
    private void initExpressList() {
        expressSelectPos = -1;
        expressList = new ArrayList<Map<String, String>>();
        Map<String, String> map1 = new HashMap<String, String>();
        map1.put("name", "退货退款");
        map1.put("select", "0");
        Map<String, String> map2 = new HashMap<String, String>();
        map2.put("name", "仅退款");
        map2.put("select", "0");
        expressList.add(map1);
        expressList.add(map2);

    }

    /**
     * Index 0 is goods not received, index 1 is received; sumitRefund sends the index as status
     * "0" or "1".
     */
    private void initOrderStatusList() {
        orderStatusSelectPos = -1;
        orderStatusList = new ArrayList<Map<String, String>>();
        Map<String, String> map1 = new HashMap<String, String>();
        map1.put("name", "未收到货");
        map1.put("select", "0");
        Map<String, String> map2 = new HashMap<String, String>();
        map2.put("name", "已收到货");
        map2.put("select", "0");
        orderStatusList.add(map1);
        orderStatusList.add(map2);

    }

    /**
     * Fills refundCauseList for the current service type: five reasons for index 0 and four for
     * index 1. With no type chosen it changes nothing, which leaves the list null when called from
     * onCreate. Every rebuild also clears the chosen reason index.
     */
    private void initRefundCauseList(){
        if(expressSelectPos==0){
            refundCauseSelectPos = -1;
            refundCauseList = new ArrayList<Map<String, String>>();
            Map<String, String> map1 = new HashMap<String, String>();
            map1.put("name", "商品质量问题");
            map1.put("select", "0");
            Map<String, String> map2 = new HashMap<String, String>();
            map2.put("name", "收到的商品不符");
            map2.put("select", "0");
            Map<String, String> map3 = new HashMap<String, String>();
            map3.put("name", "退还运费");
            map3.put("select", "0");
            Map<String, String> map4 = new HashMap<String, String>();
            map4.put("name", "折扣、赠品、发票问题");
            map4.put("select", "0");
            Map<String, String> map5 = new HashMap<String, String>();
            map5.put("name", "其他");
            map5.put("select", "0");
            refundCauseList.add(map1);
            refundCauseList.add(map2);
            refundCauseList.add(map3);
            refundCauseList.add(map4);
            refundCauseList.add(map5);
        }
        else if(expressSelectPos==1){
            refundCauseSelectPos = -1;
            refundCauseList = new ArrayList<Map<String, String>>();
            Map<String, String> map1 = new HashMap<String, String>();
            map1.put("name", "与卖家协商一致退款");
            map1.put("select", "0");
            Map<String, String> map2 = new HashMap<String, String>();
            map2.put("name", "物流公司发货问题");
            map2.put("select", "0");
            Map<String, String> map3 = new HashMap<String, String>();
            map3.put("name", "卖家虚假发货");
            map3.put("select", "0");
            Map<String, String> map4 = new HashMap<String, String>();
            map4.put("name", "其他");
            map4.put("select", "0");
            refundCauseList.add(map1);
            refundCauseList.add(map2);
            refundCauseList.add(map3);
            refundCauseList.add(map4);
        }
    }

    /**
     * Marks the reason whose name equals sType and stores its index, stopping at the first match;
     * with no match, neither the flags nor the index change.
     */
    private void initrefundNum(String sType){
        for (int i = 0; i < refundCauseList.size(); i++) {
            Map map = refundCauseList.get(i);
            if (map.get("name").equals(sType)) {
                refundCauseSelectPos = i;
                map.put("select", "1");
                break;
            }
        }
    }

    /**
     * Parses the order detail reply into refundDetailMap and one orderProductList map per product
     * row. It then decides which rows can be selected and which start selected, and refreshes the
     * thumbnails, pickers and maximum amount. A missing key or decoding failure throws and is
     * caught at the end, which skips the refresh steps that follow it.
     */
    private void processReturnDataOrderDetail(JSONObject returnData) {
        try {
            returnData = returnData.getJSONObject("returnData");

            // Both collections are cleared in place, so a repeated reply replaces the earlier rows
            // rather than adding to them.
            refundDetailMap.clear();
            orderProductList.clear();

            refundDetailMap.put("userName", URLDecoder.decode(returnData.getString("userName"), "UTF-8"));
            refundDetailMap.put("userMan", URLDecoder.decode(returnData.getString("userMan"), "UTF-8"));
            refundDetailMap.put("userTel", URLDecoder.decode(returnData.getString("userTel"), "UTF-8"));
            refundDetailMap.put("userImage", URLDecoder.decode(returnData.getString("userImage"), "UTF-8"));
            refundDetailMap.put("favourSeller", returnData.getString("favourSeller"));
            refundDetailMap.put("tansitMoney", returnData.getString("tansitMoney"));
            refundDetailMap.put("orderStatus", returnData.getString("orderStatus"));
            // refundNum and canFreight feed the freight rule in refrushMostMoney for a new
            // application.
            refundDetailMap.put("refundNum", returnData.getString("refundNum"));
            refundDetailMap.put("canFreight", returnData.getString("canFreight"));

            JSONArray jsonArray = returnData.getJSONArray("productList");
            double iNumber = 0;
            String oldId = "";
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = (JSONObject) jsonArray.opt(i);
                Map map = new HashMap();

                map.put("id", jo.getString("id"));
                map.put("itemId", jo.getString("itemId"));
                map.put("title", URLDecoder.decode(jo.getString("title"), "UTF-8"));
                map.put("image", jo.getString("image"));
                map.put("price", jo.getString("price"));
                map.put("attribVal", URLDecoder.decode(jo.getString("attribVal"), "UTF-8"));
                map.put("nums", jo.getString("nums"));
                map.put("money", jo.getString("money"));
                map.put("moneyAll", jo.getString("moneyAll"));
                map.put("refund", jo.getString("refund"));
                map.put("refundId", jo.getString("refundId"));
                map.put("favour", URLDecoder.decode(jo.getString("favour"), "UTF-8"));
                map.put("cancel", jo.getString("cancel"));
                map.put("goodsNo", jo.getString("goodsNo"));
                map.put("attribId", jo.getString("attribId"));
                map.put("status", jo.getString("status"));
                map.put("numsAll", jo.getString("numsAll"));
                map.put("statusAttrib", jo.getString("statusAttrib"));

                // attribVal is split on ";". Color and size are taken only when there are exactly
                // two parts, each without its first three characters; otherwise both stay empty.
                String attr_val = URLDecoder.decode(jo.getString("attribVal"), "UTF-8");
                String[] spec_arr = attr_val.split(";");
                String color = "";
                String size = "";
                if (spec_arr.length == 2) {
                    color = spec_arr[0].substring(3);
                    size = spec_arr[1].substring(3);
                }
                map.put("color", color);
                map.put("size", size);

                // isFirst is "1" when this row's id differs from the previous row's, which marks
                // the first of consecutive rows for the same product.
                if (!jo.getString("id").equals(oldId))
                    map.put("isFirst", "1");
                else
                    map.put("isFirst", "0");

                //判断有没有可赔付余量
                map.put("haveSelectNum", jo.getString("nums"));
                // Defaults before the selection rules: the row is not selected, and haveSelectNum
                // equals the row's full quantity.
                map.put("select", "0");
                map.put("didSelect", "0");
                map.put("didSelectNum", jo.getString("nums"));

                map.put("canSelect", "0");
                // When changing an application, a row is preselected with the earlier quantity if
                // arrayList has a product with the same id and an attribList entry with the same
                // attribVal. An unrefunded row (refund "0") also becomes selectable, but only when
                // at least one attribList entry is visited.
                if (sRefundType.equals("1")) {
                    for (int j = 0; j < arrayList.size(); j++) {
                        boolean bOk=false;
                        Map amap = arrayList.get(j);
                        List aList = (List) amap.get("attribList");
                        for (int k = 0; k < aList.size(); k++) {
                            Map bmap = (Map) aList.get(k);
                            String aVal = (String) bmap.get("attribVal");
                            if (map.get("refund").equals("0")) {
                                map.put("canSelect", "1");
                            }
                            if ((amap.get("id").equals(map.get("id"))) && aVal.equals(map.get("attribVal"))) {
                                map.put("canSelect", "1");
                                map.put("select", "1");
                                map.put("didSelect", "1");
                                map.put("haveSelectNum", bmap.get("nums"));
                                bOk = true;
                                break;
                            }
                        }
                        // bOk also ends the outer loop once a match is found, so the first
                        // matching product wins.
                        if(bOk){
                            break;
                        }
                    }
                } else {
                    // For a new application, only rows with refund "0" are selectable, and none
                    // starts selected.
                    map.put("refund", jo.getString("refund"));
                    if (map.get("refund").equals("0")) {
                        map.put("canSelect", "1");
                    } else {
                        map.put("canSelect", "0");
                    }
                }
                oldId = jo.getString("id");
                orderProductList.add(map);

                iNumber += CommonUtils.parseDoubleSafe((String) map.get("nums"));
            }

            // Total quantity of the whole order, compared in refrushMostMoney against the chosen
            // quantity plus the quantity already refunded.
            dAllNumber = iNumber;
            refundDetailMap.put("productList", orderProductList);
            refrushProductGrid();
            double favourSeller = CommonUtils.parseDoubleSafe((String) refundDetailMap.get("favourSeller"));

            // Order status "2" forces the second service type and the first goods status, and
            // locks both pickers. chooseGoods(false) must come after selectRefundType(1), because
            // that call unlocks the goods row. Any other status unlocks only the service type
            // picker.
            if (refundDetailMap.get("orderStatus").equals("2")) {
                selectRefundType(1);
                chooseType(false);

                selectOrderStatus(0);
                chooseGoods(false);
            } else {
                chooseType(true);
            }
            // Runs last because it reads the select flags, quantities and refundDetailMap values
            // set above.
            refrushMostMoney();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Request codes checked in onActivityResult: camera capture, gallery pick, and, below, the
     * product chooser.
     */
    private static final int REQUEST_CODE_TAKE_PHTOT = 101;
    private static final int REQUEST_CODE_TAKE_PHTOT1 = 102;

    /**
     * 1280 and 75 are handed to CommonUtils.loadBitmapWithExif for every photo before upload.
     */
    private static final int IMAGE_MAX_SIZE = 640 * 2;
    private static final int IMAGE_QUALITY = 75;


    private static final int REQUEST_PRODUCT_CHOOSE = 103;

    /**
     * Offers camera or gallery. For the camera, the target file is named with the current
     * takePhotoNum, its folder is created and any old file is removed, and the capture app writes
     * into it. onActivityResult formats the same name, so takePhotoNum must not change between the
     * two calls.
     */
    void setAddImage() {
        new AlertDialog.Builder(this).setTitle(getString(R.string.IdCardAuth_LoadPicTitle))
                .setItems(R.array.strUploadImage, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                String sImagePath = String.format(sTmpImage, takePhotoNum);
                                final File file = new File(sImagePath);
                                File dir = new File(file.getParent());
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }
                                if (file.exists()) {
                                    file.delete();
                                }
                                final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                                startActivityForResult(intent, REQUEST_CODE_TAKE_PHTOT);
                            }
                            break;
                            case 1: {
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent, REQUEST_CODE_TAKE_PHTOT1);
                            }
                            break;
                        }
                    }
                }).show();
    }
    /**
     * %d is replaced by takePhotoNum, giving one file per capture; since the counter starts at 0,
     * the first file is tmp0.jpg under the external storage folder.
     */
    private String sTmpImage = Environment.getExternalStorageDirectory() + "/2298/cache/tmp%d.jpg";
    private int takePhotoNum = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && (requestCode == REQUEST_CODE_TAKE_PHTOT || requestCode == REQUEST_CODE_TAKE_PHTOT1)) {
            Bitmap bAdd = null;
            // The gallery branch needs the returned intent because the picture's URI comes from
            // it.
            if(requestCode == REQUEST_CODE_TAKE_PHTOT1 && null != data) {
                // The content URI string serves as imgLocal: it is the display source until the
                // upload finishes and the key handlerUpLoad matches on.
                String path = data.getData().toString();
                // A new entry is accepted only while fewer than six are listed; otherwise a toast
                // is shown and nothing is added.
                if(mapList.size()<6)
                {
                    Map map = new HashMap<>();
                    map.put("imgLocal", path);
                    map.put("imgServer", "");
                    mapList.add(map);
                    // The entry appears at once from its local source, and its upload is queued
                    // afterwards.
                    simpleAdapter.notifyDataSetChanged();
                    Uri selectImage = data.getData();
                    // The real file path is read from the DATA column. Without one, the entry
                    // stays in the grid without being uploaded.
                    String picturePath = CommonUtils.queryImagePath(this, selectImage);
                    bAdd = picturePath == null ? null : CommonUtils.loadBitmapWithExif(picturePath,IMAGE_QUALITY,IMAGE_MAX_SIZE);
                    if(null!=bAdd){
                        Map map1 = new HashMap();
                        map1.put("bitmap", bAdd);
                        map1.put("keymap", map);
                        // Posting through the handler returns before the upload starts; what=1 is
                        // not read by handleMessage.
                        Message msg = Message.obtain(handlerUpLoad, 1, map1);
                        handlerUpLoad.sendMessage(msg);
                    }
                }
                else{
                    CommonUtils.showShortToast(this, "最多上传五张图片");
                }
            } else if (requestCode == REQUEST_CODE_TAKE_PHTOT) {
                // Rebuilds the name setAddImage used, then advances the counter so the next
                // capture gets a fresh file and this entry's imgLocal stays unique.
                String sImagePath = String.format(sTmpImage, takePhotoNum);
                takePhotoNum++;

                Map map = new HashMap<>();
                map.put("imgLocal", sImagePath);
                map.put("imgServer", "");
                mapList.add(map);
                simpleAdapter.notifyDataSetChanged();

                bAdd = CommonUtils.loadBitmapWithExif(sImagePath,IMAGE_QUALITY,IMAGE_MAX_SIZE);

                if(null!=bAdd){
                    Map map1 = new HashMap();
                    map1.put("bitmap", bAdd);
                    map1.put("keymap", map);
                    Message msg = Message.obtain(handlerUpLoad, 1, map1);
                    handlerUpLoad.sendMessage(msg);
                }
            }
        } else if (requestCode == REQUEST_PRODUCT_CHOOSE && resultCode == RESULT_OK) {
            // The chooser returns the whole edited list, which replaces orderProductList; the
            // thumbnails and maximum are then recomputed from its select and haveSelectNum values.
            orderProductList = (List) data.getSerializableExtra("arrayList");
            refundDetailMap.put("productList", orderProductList);
            refrushProductGrid();
            refrushMostMoney();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_apply);

        initTitle(getString(R.string.Title_Refund_Apply));
        setTitleMenu(null, null);
        productList = new ArrayList();
        mapList = new ArrayList();
        arrayList = new ArrayList();
        orderProductList = new ArrayList();
        refundDetailMap = new HashMap();

        totalMoney = 0.0;

        initExpressList();
        initOrderStatusList();
        // expressSelectPos is still -1 here, so this leaves refundCauseList unset;
        // selectRefundType builds it later.
        initRefundCauseList();


        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        gv_refundgoods = (GridView) findViewById(R.id.gv_refundgoods);
        et_refundMoney = (EditText) findViewById(R.id.et_refundMoney);
        // 0x2002 is InputType.TYPE_CLASS_NUMBER combined with TYPE_NUMBER_FLAG_DECIMAL, which
        // requests a numeric keypad with a decimal point.
        et_refundMoney.setInputType(0x2002);
        et_userShuoming = (EditText) findViewById(R.id.et_userShuoming);
        tv_refundMostMoneyTip = (TextView)findViewById(R.id.tv_refundMostMoneyTip);
        gridProductAdapter = new GridProductAdapter(RefundApplyActivity.this, productList);
        gv_refundgoods.setAdapter(gridProductAdapter);

        // Restricts the amount to at most two decimal places as it is typed; see
        // CurrencyFormatInputFilter.
        et_refundMoney.setFilters(new InputFilter[]{new CurrencyFormatInputFilter()});

        // 初始化网格, 表格

        simpleAdapter = new GridAdapter(RefundApplyActivity.this, mapList);
        GridView gridview = (GridView) findViewById(R.id.gv_pinzheng);
        gridview.setAdapter(simpleAdapter);

        tv_refundType = findViewById(R.id.tv_refundType);
        tv_goodsType = findViewById(R.id.tv_goodsType);
        tv_refundcause = findViewById(R.id.tv_refundcause);

        findViewById(R.id.ll_refundType).setOnClickListener(this);
        findViewById(R.id.ll_goodsType).setOnClickListener(this);
        findViewById(R.id.ll_refundcause).setOnClickListener(this);
        findViewById(R.id.ll_refundgoods).setOnClickListener(this);
        findViewById(R.id.btnQuery).setOnClickListener(this);

        sRefundType = getIntent().getStringExtra("refundType");
        sOrderId = getIntent().getStringExtra("orderId");
        // The caller must pass refundType; getStringExtra gives null when it is absent.
        if (sRefundType.equals("0")) {
            sRefundId = "";
            // goodsType "0" picks the first service type and any other value the second; without
            // it, no type is chosen and the user must pick one.
            String sType = getIntent().getStringExtra("goodsType");
            if (sType != null) {
                if (sType.equals("0")) {
                    selectRefundType(0);
                } else {
                    selectRefundType(1);
                }
            }
        } else {
            sRefundId = getIntent().getStringExtra("refundId");
            // Changing an application: the earlier products go to arrayList for preselection
            // before the order detail arrives.
            refundMap = (Map)getIntent().getSerializableExtra("refundMap");
            arrayList = (List)refundMap.get("productList");
            initChangeRefundView();
        }

        // Requested in both modes; the reply may change the service type and the picker locks on
        // top of what was filled in above.
        getOrderData(sOrderId);
    }

    public class CurrencyFormatInputFilter implements InputFilter {
        /**
         * Accepts the empty string, "0", or digits not starting with 0, each optionally followed
         * by a dot and up to two digits.
         */
        Pattern mPattern = Pattern.compile("(0|[1-9]+[0-9]*)?(\\.[0-9]{0,2})?");

        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            CharSequence s1 = dest.subSequence(0, dstart);
            CharSequence s2 = source;
            CharSequence s3 = dest.subSequence(dend, dest.length());

            // Builds the text as it would read after the edit: the kept prefix, the new
            // characters, then the kept suffix.
            String result = s1.toString() + s2.toString() + s3.toString();

            Matcher matcher = mPattern.matcher(result);
            // Returning the replaced slice of dest keeps the old text, rejecting the edit, while
            // null accepts the source as typed. For example, "12.34" plus "5" gives "12.345" and
            // is rejected, and "0" plus "5" gives "05" and is also rejected.
            if (!matcher.matches()) {
                return dest.subSequence(dstart, dend);
            }

            return null;
        }
    }

    /**
     * Thumbnail grid of the chosen products, sharing productList with the activity.
     */
    public class GridProductAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        private List mData;
        private Context mContext;

        // ctor
        GridProductAdapter(Context context, List dataList) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            this.mData = dataList;
        }

        class ItemViewTag {
            private ImageView mIcon;
            private ImageView iv_camera;
            private TextView tv_cameraNum;
            private View mContentView;

            ItemViewTag(View contentView, ImageView image, ImageView iiv_camera, TextView ttv_cameraNum) {
                this.mIcon = image;
                this.mContentView = contentView;
                this.iv_camera = iiv_camera;
                this.tv_cameraNum = ttv_cameraNum;
            }
        }

        public int getCount() {
            // Shows at least one cell, so an empty selection still shows the camera placeholder.
            return mData.size()>0?mData.size():1;
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            GridProductAdapter.ItemViewTag tag;

            // A recycled cell keeps its ItemViewTag, so the child lookups run only when a cell is
            // first inflated.
            if (convertView == null) {

                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_refund_check_product, null);

                ImageView image = (ImageView) convertView.findViewById(R.id.image);
                ImageView iv_camera = (ImageView) convertView.findViewById(R.id.iv_camera);
                TextView tv_cameraNum = (TextView) convertView.findViewById(R.id.tv_cameraNum);
                tag = new GridProductAdapter.ItemViewTag(convertView, image, iv_camera, tv_cameraNum);
                convertView.setTag(tag);

            } else {
                tag = (GridProductAdapter.ItemViewTag) convertView.getTag();
            }

            // With rows, the cell shows the product image; with none, its single cell shows the
            // camera icon and count instead.
            if(mData.size()>0){
                String imageUrl = (String) ((Map) mData.get(position)).get("image");

                GlideUtils.loadWithDefault(mContext,imageUrl, tag.mIcon);

                // 设置点击效果
                tag.mContentView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    }
                });

                tag.tv_cameraNum.setVisibility(View.GONE);
                tag.iv_camera.setVisibility(View.GONE);
                tag.mIcon.setVisibility(View.VISIBLE);
            }
            else {
                tag.tv_cameraNum.setVisibility(View.VISIBLE);
                tag.iv_camera.setVisibility(View.VISIBLE);
                tag.mIcon.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    /**
     * Evidence image grid over mapList, with one cell per entry plus an add cell while fewer than
     * five entries exist.
     */
    public class GridAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        private List mData;
        private Context mContext;

        // ctor
        GridAdapter(Context context, List dataList) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            this.mData = dataList;
        }

        class ItemViewTag {
            private ImageView mIcon;
            private ImageView vPick;
            private ImageView iv_camera;
            private TextView tv_cameraNum;
            private View mContentView;

            ItemViewTag(View contentView, ImageView image, ImageView pick,ImageView iiv_camera,TextView ttv_cameraNum) {
                this.mIcon = image;
                this.mContentView = contentView;
                this.vPick = pick;
                this.iv_camera = iiv_camera;
                this.tv_cameraNum = ttv_cameraNum;
            }
        }

        public int getCount() {
            // For example, 3 entries give 4 cells, the last being an add cell labelled "(4/5)"; 5
            // or more entries give exactly 5 cells and no add cell.
            return mData.size()<5?mData.size()+1:5;
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        @SuppressLint("SetTextI18n")
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemViewTag tag;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_idea, null);

                ImageView image = (ImageView) convertView.findViewById(R.id.image);
                ImageView pick = (ImageView) convertView.findViewById(R.id.vPick);
                ImageView iv_camera = (ImageView) convertView.findViewById(R.id.iv_camera);
                TextView tv_cameraNum = (TextView) convertView.findViewById(R.id.tv_cameraNum);
                tag = new ItemViewTag(convertView, image, pick,iv_camera,tv_cameraNum);
                convertView.setTag(tag);

            } else {
                tag = (ItemViewTag) convertView.getTag();
            }
            if(position<mData.size()){

                Map item = (Map)mData.get(position);
                // The uploaded URL is preferred once present; until then, the local path or
                // content URI is loaded.
                String imageUrl = item.get("imgServer").toString().length()>0? item.get("imgServer").toString():item.get("imgLocal").toString();

                GlideUtils.loadWithDefault(mContext,imageUrl, tag.mIcon);

                // Removes the entry at the position bound to this cell, which also drops it from
                // mapList because the adapter holds that same list; an upload still running for it
                // then finds no match.
                tag.vPick.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mData.remove(position);
                        GridAdapter.this.notifyDataSetChanged();
                    }
                });
                tag.tv_cameraNum.setVisibility(View.GONE);
                tag.iv_camera.setVisibility(View.GONE);
                tag.vPick.setVisibility(View.VISIBLE);
                tag.mIcon.setVisibility(View.VISIBLE);
            }
            else {
                // The add cell opens the camera/gallery choice.
                tag.mContentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setAddImage();
                    }
                });
                tag.tv_cameraNum.setText("("+(mData.size()+1)+"/5)");
                tag.tv_cameraNum.setVisibility(View.VISIBLE);
                tag.iv_camera.setVisibility(View.VISIBLE);
                tag.vPick.setVisibility(View.GONE);
                tag.mIcon.setVisibility(View.GONE);
            }


            return convertView;
        }

    }

    /**
     * Computes the maximum refundable amount from the selected rows, adds freight when the whole
     * order is covered, shows the result, and fills the amount field.
     */
    public void refrushMostMoney(){
        totalMoney = 0;
        double operNum = 0;
        boolean bISOKyun = true;
        for (int i = 0; i < orderProductList.size(); i++) {
            Map operItem = orderProductList.get(i);
            if(operItem.get("select").equals("1"))
            {
                // Each selected row adds its share of moneyAll for the chosen quantity; for
                // example, moneyAll 90, nums 3 and haveSelectNum 2 give 90 / 3 * 2 = 60. operNum
                // sums the chosen quantities.
                double itemMoneyAll = CommonUtils.parseDoubleSafe((String)operItem.get("moneyAll"));
                double itemNums = CommonUtils.parseDoubleSafe((String)operItem.get("nums"));
                double itemHaveSelectNum = CommonUtils.parseDoubleSafe((String)operItem.get("haveSelectNum"));
                totalMoney += itemMoneyAll / itemNums * itemHaveSelectNum;
                operNum+=1*itemHaveSelectNum;
            }
            // Freight stays possible only while every row is either selected or already has refund
            // "1", "2" or "3".
            if(bISOKyun){
                if(!operItem.get("select").equals("1") && !operItem.get("refund").equals("1") && !operItem.get("refund").equals("2") && !operItem.get("refund").equals("3")){
                    bISOKyun = false;
                }
            }
        }
        if(bISOKyun){
            double selfrefundnum = 0;
            boolean selfcanFreight = true;
            // Next, the chosen quantity plus the quantity already refunded must equal the whole
            // order, and freight must be allowed. For a new application these values come from the
            // order detail, and from refundMap when changing one. For example, dAllNumber 5,
            // operNum 3 and refundNum 2 pass.
            if(sRefundType.equals("0")){
                selfrefundnum = CommonUtils.parseDoubleSafe((String)refundDetailMap.get("refundNum"));
                selfcanFreight = ((String)refundDetailMap.get("canFreight")).equals("1");
            }
            else{
                selfrefundnum = CommonUtils.parseDoubleSafe((String)refundMap.get("refundNum"));
                selfcanFreight = ((String)refundMap.get("canFreight")).equals("1");
            }
            if( dAllNumber == (operNum+selfrefundnum) && selfcanFreight){
                bISOKyun = true;
            }
            else{
                bISOKyun = false;
            }
        }

        enableyunfei = bISOKyun;
        if(bISOKyun){
            // When eligible, the whole tansitMoney from the order detail is added to the goods
            // amount.
            totalMoney += CommonUtils.parseDoubleSafe((String)refundDetailMap.get("tansitMoney"));
        }
        totalMoney = CommonUtils.roundToTwoDecimals(totalMoney);
        // Float copy rounded to cents, used for the label and the default amount.
        float tempLabel1 = (float) (Math.round(totalMoney * 100)) / 100;
        tv_refundMostMoneyTip.setText(String.format("最多%.2f元，含发货邮费%.2f元",tempLabel1,bISOKyun?CommonUtils.parseDoubleSafe((String)refundDetailMap.get("tansitMoney")):0));

        // When changing an application, the earlier amount is put back on every refresh instead of
        // the computed maximum.
        if(refundMap!=null&&refundMap.get("money")!=null){
            et_refundMoney.setText(String.format("%.2f",CommonUtils.parseDoubleSafe(refundMap.get("money").toString())));
        }
        else{
            et_refundMoney.setText(String.format("%.2f",tempLabel1));
        }
    }

    /**
     * Collects one thumbnail per product from the selected rows. A selected row is skipped when
     * its id equals the last one added, so consecutive rows of one product with different
     * attributes give a single cell.
     */
    public  void refrushProductGrid(){
        productList.clear();
        String oldId = "";
        for(int i=0;i<orderProductList.size();i++){
            if(orderProductList.get(i).get("select").equals("1"))
            {
                String newId =(String)orderProductList.get(i).get("id");
                if(!newId.equals(oldId))
                {
                    productList.add(orderProductList.get(i));
                    oldId = newId;
                }
            }
        }
        gridProductAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int ii = v.getId();
        switch (ii) {
            case R.id.ll_refundType:
                ChooseDialog chooseDialog = new ChooseDialog(this, "服务选择", expressList,
                        new ChooseDialog.OnItemChooseListener() {

                            @Override
                            public void onMyItemClick(View v, int pos) {
                                selectRefundType(pos);
                            }
                        });
                chooseDialog.show();
                break;
            case R.id.ll_goodsType:
                ChooseDialog chooseDialog1 = new ChooseDialog(this, "货物状态", orderStatusList,
                        new ChooseDialog.OnItemChooseListener() {

                            @Override
                            public void onMyItemClick(View v, int pos) {
                                selectOrderStatus(pos);
                            }
                        });
                chooseDialog1.show();
                break;
            case R.id.ll_refundcause:
                if(expressSelectPos==-1){
                    CommonUtils.showShortToast(this,"请先选择申请服务");
                    break;
                }
                ChooseDialog chooseDialog2 = new ChooseDialog(this, "退款原因", refundCauseList,
                        new ChooseDialog.OnItemChooseListener() {

                            @Override
                            public void onMyItemClick(View v, int pos) {
                                // The old flag is cleared before the new one is set, so at most
                                // one reason is marked.
                                if (refundCauseSelectPos != -1) {
                                    Map map = (Map) refundCauseList.get(refundCauseSelectPos);
                                    map.put("select", "0");
                                }
                                refundCauseSelectPos = pos;
                                Map map = (Map) refundCauseList.get(pos);
                                map.put("select", "1");
                                tv_refundcause.setText((String)map.get("name"));
                                tv_refundcause.setSelected(true);
                            }
                        });
                chooseDialog2.show();
                break;
            case R.id.ll_refundgoods:
                Intent intent = new Intent(RefundApplyActivity.this, RefundProductChooseActivity.class);
                // The whole list is passed with its selection flags; the edited list comes back
                // under the same key in onActivityResult.
                intent.putExtra("arrayList", ((Serializable) orderProductList));
                startActivityForResult(intent, REQUEST_PRODUCT_CHOOSE);
                break;
            case R.id.btnQuery:
                sumitRefund();
                break;
            default:
                break;
        }
    }

    /**
     * Moves the select flag from the previous entry to pos and shows its name; pos must be 0 or 1.
     */
    public void selectOrderStatus(int pos) {
        if (orderStatusSelectPos != -1) {
            Map map2 = (Map) orderStatusList.get(orderStatusSelectPos);
            map2.put("select", "0");
        }
        orderStatusSelectPos = pos;
        Map map = (Map) orderStatusList.get(pos);
        map.put("select", "1");
        tv_goodsType.setText((String) map.get("name"));
        tv_goodsType.setSelected(true);
    }

    /**
     * Marks the chosen service type and applies its effect on the goods status picker.
     */
    public void selectRefundType(int pos) {
        if (expressSelectPos != -1) {
            Map map2 = (Map) expressList.get(expressSelectPos);
            map2.put("select", "0");
        }
        // Only a change of type rebuilds the reason list and resets the reason label, so choosing
        // the same type again keeps the chosen reason.
        if(expressSelectPos!=pos){
            expressSelectPos = pos;
            initRefundCauseList();
            tv_refundcause.setText("请选择退款原因");
            tv_refundcause.setSelected(false);
        }
        Map map = (Map) expressList.get(pos);
        map.put("select", "1");

        // Return goods and refund implies the goods were received, so the status is set to index 1
        // and locked; refund only unlocks the picker without changing the status.
        if (pos == 0) {
            selectOrderStatus(1);
            chooseGoods(false);
        } else {
            chooseGoods(true);
        }
        tv_refundType.setText((String) map.get("name"));
        tv_refundType.setSelected(true);
    }

    /**
     * Checks in order for a nonzero maximum, a service type, a goods status, a reason, and a
     * non-empty amount not above the maximum, showing a toast and stopping at the first failure.
     * It then posts the application and closes the screen with RESULT_OK on success.
     */
    public void sumitRefund(){
        if(totalMoney == 0){
            CommonUtils.showShortToast(this, "请选择退款商品");
            return;
        }
        if(expressSelectPos==-1){
            CommonUtils.showShortToast(this, "请选择申请服务");
            return;
        }
        if(orderStatusSelectPos==-1){
            CommonUtils.showShortToast(this, "请选择货物状态");
            return;
        }
        if(refundCauseSelectPos==-1){
            CommonUtils.showShortToast(this, "请选择退款原因");
            return;
        }

        String sValue = et_refundMoney.getText().toString();
        if(sValue.equals("")){
            CommonUtils.showShortToast(this, "请输入退款金额");
            return;
        }
        // Compared against the unrounded-to-float totalMoney, so an amount equal to the shown
        // maximum passes.
        double dV = CommonUtils.parseDoubleSafe(et_refundMoney.getText().toString());
        if(dV>totalMoney){
            CommonUtils.showShortToast(this, "退款金额不能超过最大退款金额");
            return;
        }


        HandlerThread handlerThread = new HandlerThread(this);
        handlerThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject returnData) {
                CommonUtils.showShortToast(RefundApplyActivity.this, "退款申请成功");
                setResult(RESULT_OK);
                finish();
            }
            @Override
            public void ProcessStatusError(int status, int errorCode, String errorMsg) {
            }
        });

        String sReason = refundCauseList.get(refundCauseSelectPos).get("name");
        String sMoney = et_refundMoney.getText().toString();
        String sRemark = et_userShuoming.getText().toString();
        String sFreightType = "0";
        // Freight counts as refunded when it is allowed and the amount covers at least the goods
        // part; for example, a maximum of 65 with freight of 5 needs 60 or more.
        if(enableyunfei){
            if(CommonUtils.parseDoubleSafe(sMoney)>=(totalMoney-CommonUtils.parseDoubleSafe((String)refundDetailMap.get("tansitMoney")))){
                sFreightType = "1";
            }
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", AppConstants.userName);
            jsonObject.put("userPwd", AppConstants.loginPwd);
            jsonObject.put("orderId", sOrderId);
            jsonObject.put("refundId", sRefundId);
            // Service index 0 is sent as type "1" and index 1 as "0"; goods status index 0 is sent
            // as "0" and any other as "1".
            jsonObject.put("type", expressSelectPos == 0 ? "1" : "0");
            jsonObject.put("status", orderStatusSelectPos == 0 ? "0" : "1");
            jsonObject.put("reason", sReason);
            jsonObject.put("money", sMoney);
            jsonObject.put("content", sRemark);
            jsonObject.put("freightType", sFreightType);

            JSONArray productListArray = new JSONArray();
            // Only selected rows are sent, each with its itemId and chosen quantity.
            for (int i = 0; i < orderProductList.size(); i++) {
                if (orderProductList.get(i).get("select").equals("1")) {
                    String itemId = (String) orderProductList.get(i).get("itemId");
                    JSONObject tempObj = new JSONObject();
                    tempObj.put("itemId", itemId);
                    tempObj.put("nums", orderProductList.get(i).get("haveSelectNum"));
                    productListArray.put(tempObj);
                }
            }

            jsonObject.put("productList",productListArray);

            JSONArray imageListArray = new JSONArray();
            // Images still uploading, or whose upload failed, have an empty imgServer and are left
            // out; the imageList key is added only when at least one URL exists.
            for(int i = 0; i < mapList.size(); i++){
                String img = mapList.get(i).get("imgServer");
                if (img.length() > 0) {
                    JSONObject tempObj = new JSONObject();
                    tempObj.put("imgUrl", img);
                    imageListArray.put(tempObj);
                }
            }

            if (imageListArray.length() > 0) {
                jsonObject.put("imageList",imageListArray);
            }

        } catch (Exception e) {
            // A failure while building the request stops here without sending anything.
            e.printStackTrace();
            return;
        }
        // 请求参数必须是json格式的字符串，action 是远程执行方法名
        handlerThread.request(true, "setSubmitRefund", jsonObject.toString());
    }

}
