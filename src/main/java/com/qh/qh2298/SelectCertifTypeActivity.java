/*
 * Shows a list of identity document types fetched from the server and returns the user's choice to
 * the activity that started it. onCreate binds the list view and calls doSearchIdCardTypeList,
 * which hides the list and sends one getIdTypeList request carrying the logged-in user name and
 * password from AppConstants. On success the idTypeList entries become id/name maps in listIdCard
 * and are shown through a SimpleAdapter; a tap returns typeId and typeName with RESULT_OK and
 * closes the screen. On error the message is toasted when non-empty and the list is shown again.
 */
package com.qh.qh2298;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.qh.common.AppConstants;
import com.app.utils.HandlerThread;
import com.app.utils.HandlerThread.StatusCallback;
import com.app.utils.CommonUtils;
import com.qh.widget.MyActivity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 证件类型选择
 *
 */
public class SelectCertifTypeActivity extends MyActivity implements OnClickListener {
    /**
     * 初始化变量
     */
    private ListView lvIdCard = null;               // 证件类型列表
    /**
     * Each entry holds "id" and "name"; the row position a tap reports is used directly as an
     * index here, so this list and the adapter's data must stay in the same order.
     */
    private List<Map<String, String>> listIdCard = new ArrayList<Map<String, String>>();    // 证件类型列表

    /**
     * 查询证件类型列表
     */
    private void doSearchIdCardTypeList() {
        // 请求期间隐藏列表
        lvIdCard.setVisibility(View.INVISIBLE);
        HandlerThread thread = new HandlerThread(SelectCertifTypeActivity.this, true);
        thread.setCallback(new StatusCallback() {
            @Override
            public void ProcessStatusError(int errorCode, int whichRequest, String ErrMsg) {
                // An empty message skips the toast, but the list is made visible again either way
                // so the screen is not left blank after a failed request.
                if (ErrMsg.length() > 0) {
                    CommonUtils.showLongToast(SelectCertifTypeActivity.this, ErrMsg);
                }
                // 显示列表
                lvIdCard.setVisibility(View.VISIBLE);
            }

            @Override
            public void ProcessStatusSuccess(JSONObject response) throws Exception {
                // 如果结果不为空，则取出结果
                if (response.getString("returnData").length() > 0) {
                    // returnData and idTypeList are first read as strings so that an empty value
                    // skips parsing; getJSONObject and getJSONArray throw a JSONException when the
                    // value is not an object or array.
                    JSONObject jsonObject = response.getJSONObject("returnData");
                    // 处理列表显示
                    if (jsonObject.getString("idTypeList").length() > 0) {
                        JSONArray jsonArray = jsonObject
                                .getJSONArray("idTypeList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("id", jsonObject.getString("id"));
                            // Names arrive URL-encoded and are decoded as UTF-8 before display;
                            // ids are stored exactly as received.
                            map.put("name", URLDecoder.decode(jsonObject.getString("name"), "UTF-8"));
                            listIdCard.add(map);
                        }
                    }
                }
                // 显示列表
                lvIdCard.setVisibility(View.VISIBLE);
                // Only the "name" key is bound, to the tv view of list_single_textview; "id" stays
                // in the map for the result.
                SimpleAdapter adapterRegion = new SimpleAdapter(
                        SelectCertifTypeActivity.this,
                        listIdCard,
                        R.layout.list_single_textview,
                        new String[]{"name"},
                        new int[]{R.id.tv});
                lvIdCard.setAdapter(adapterRegion);
                lvIdCard.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int arg2, long arg3) {
                        Intent intent = new Intent();
                        // arg2 is the tapped row position, e.g. 0 for the first type, indexing
                        // both extras from the same map.
                        intent.putExtra("typeId", listIdCard.get(arg2).get("id"));
                        intent.putExtra("typeName", listIdCard.get(arg2).get("name"));
                        SelectCertifTypeActivity.this.setResult(RESULT_OK, intent);
                        SelectCertifTypeActivity.this.finish();
                    }
                });
            }
        });
        // A failure to put the credentials is only printed, and the request is still sent with
        // whatever the object holds.
        JSONObject json = new JSONObject();
        try {
            json.put("userId",AppConstants.userName);
            json.put("userPwd",AppConstants.loginPwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        thread.request(true, "getIdTypeList", json.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The region-selection layout is reused; its listRegion view serves as the list of
        // document types.
        setContentView(R.layout.activity_select_region);
        // 初始化页面
        initTitle(R.string.Title_SelIdCard);
        // 证件类型列表
        lvIdCard = (ListView) findViewById(R.id.listRegion);
        // 查询数据
        doSearchIdCardTypeList();
    }

}
