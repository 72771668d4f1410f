/*
 * Lets the user pick an address by walking a province list, then a city list, then a district list
 * fetched from the server, and returns the chosen id with a hyphen-joined name. Each level is
 * loaded by a doSearch method that hides the shared ListView, sends a request through
 * HandlerThread and, on success, fills listProvince, listCity or listRegion and calls the matching
 * Fresh method to rebind the adapter and click handler. A chosen province or city is shown as a
 * clickable bar in layoutRegion with a fixed id, and tapping a bar goes back to that level.
 * stateSelect records the level on screen so Back climbs one level or exits. A city ends the
 * selection when bLevel2 is set or its nums value parses to 0.
 */
package com.qh.qh2298;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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
 * 地址选择
 * 
 */
public class SelectRegionActivity extends MyActivity implements OnClickListener {
    // 中间处理变量
    private static final int LAYOUT_ID_PROVINCE = 100;
    /**
     * The fixed ids are given to the bars built in AddTextView, so each bar can be found with
     * findViewById, removed, and recognised in onClick.
     */
    private static final int LAYOUT_ID_CITY = 101;

    /**
     * Values of stateSelect; 0 stands for the province list, 1 for cities, 2 for districts.
     */
    private static final int STATE_HAS_SHOW_CITY = 1;
    private static final int STATE_HAS_SHOW_REGION = 2;

    /**
     * 初始化变量
     */
    private ListView mLvRegion = null;
    /**
     * Holds the selected-province bar and, below it, the selected-city bar, above the list.
     */
    private LinearLayout layoutRegion;
    /**
     * Each map holds "id" and "name"; city maps also hold "nums", which decides on tap whether a
     * district list follows.
     */
    private List<Map<String, String>> listProvince = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> listCity = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> listRegion = new ArrayList<Map<String, String>>();
    /**
     * Replaced by a new adapter each time a Fresh method rebinds the list to another level's data.
     */
    private SimpleAdapter adapterRegion;
    // 省地址
    private String strSelectProvince;
    // 城市地址
    private String strSelectCity;
    // 是否添加城市布局
    private boolean isSetCity = false;

    /**
     * Read by onKeyDown to decide whether Back shows the province list, the city list, or finishes
     * the activity.
     */
    private int stateSelect;
    private String sSelProvinceId = "";
    private String sSelCityId = "";
    /**
     * Taken from the "leve2" intent extra; when true, a tapped city is returned at once without
     * loading its districts.
     */
    private boolean bLevel2 = false;

    /****************************************************************
     * Function: AddTextView
     * 
     * @param context
     * @param text
     * @param id
     *            Description: 添加选定的省或市到地址栏
     * 
     *****************************************************************/
    private void AddTextView(Context context, String text, int id) {
        // The bar is a full-width vertical layout holding the text and a thin divider; registering
        // this activity as its click listener lets onClick route taps by the id set here.
        LinearLayout layout = new LinearLayout(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(layoutParams);
        layout.setId(id);
        layout.setBackgroundColor(getResources().getColor(
                R.color.clListSelectedBackground));
        layout.setOnClickListener(this);

        TextView tvRegion = new TextView(context);
        LayoutParams tvParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Margins are 10dp converted to pixels and truncated: with a density of 2.0 each side gets
        // 20px, with 1.5 it gets 15px.
        tvParams.leftMargin = (int) (getResources().getDisplayMetrics().density * 10);
        tvParams.rightMargin = (int) (getResources().getDisplayMetrics().density * 10);
        tvParams.topMargin = (int) (getResources().getDisplayMetrics().density * 10);
        tvParams.bottomMargin = (int) (getResources().getDisplayMetrics().density * 10);
        tvRegion.setLayoutParams(tvParams);
        tvRegion.setText(text);
        tvRegion.setTextColor(getResources()
                .getColor(R.color.clDetailMainTitle));
        tvRegion.setTextSize(18);
        layout.addView(tvRegion);

        View vDivide = new View(context);
        LayoutParams lineParams = new LayoutParams(LayoutParams.FILL_PARENT,
                (int) getResources().getDisplayMetrics().density);
        vDivide.setLayoutParams(lineParams);
        vDivide.setBackgroundColor(getResources().getColor(
                R.color.clDetailMainDivider));
        layout.addView(vDivide);

        // Bars are appended in the order chosen, so the province bar, added first, always sits
        // above the city bar.
        layoutRegion.addView(layout);
    }

    /**
     * 显示城市列表
     */
    private void FreshCityList() {
        // Showing the city list again means the city is being chosen anew, so any existing city
        // bar is dropped and isSetCity reset.
        layoutRegion.removeView(findViewById(LAYOUT_ID_CITY));

        isSetCity = false;

        adapterRegion = new SimpleAdapter(SelectRegionActivity.this, listCity,
                R.layout.list_single_textview, new String[] { "name" },
                new int[] { R.id.tv });
        mLvRegion.setAdapter(adapterRegion);
        mLvRegion.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                strSelectCity = listCity.get(arg2).get("name");
                sSelCityId = listCity.get(arg2).get("id");

                // Descends to districts only when nums parses to a nonzero value and bLevel2 is
                // false; with nums "0", or bLevel2 true, the city is returned with its own id and
                // a region such as "ProvinceName-CityName".
                if (CommonUtils.parseIntSafe((listCity.get(arg2).get("nums"))) != 0 && !bLevel2) {
                    // 显示地址
                    layoutRegion.removeView(findViewById(LAYOUT_ID_CITY));
                    AddTextView(SelectRegionActivity.this,
                            listCity.get(arg2).get("name"), LAYOUT_ID_CITY);
                    isSetCity = true;
                    // The district list appears only from doSearchRegion's success callback; until
                    // then the city list stays bound.
                    doSearchRegion(sSelCityId);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("id", sSelCityId);
                    intent.putExtra("region", strSelectProvince + "-"
                            + strSelectCity);
                    SelectRegionActivity.this.setResult(RESULT_OK, intent);
                    SelectRegionActivity.this.finish();
                }
            }
        });

        // Marks the city level so Back returns to the province list.
        stateSelect = STATE_HAS_SHOW_CITY;
    }

    /**
     * 显示省列表
     * 
     */
    private void FreshProvinceList() {
        // Returning to provinces drops the province bar always and the city bar when isSetCity
        // shows one was added, leaving the address area empty.
        layoutRegion.removeView(findViewById(LAYOUT_ID_PROVINCE));
        if (isSetCity) {
            layoutRegion.removeView(findViewById(LAYOUT_ID_CITY));
        }
        adapterRegion = new SimpleAdapter(SelectRegionActivity.this,
                listProvince, R.layout.list_single_textview,
                new String[] { "name" }, new int[] { R.id.tv });
        mLvRegion.setAdapter(adapterRegion);
        mLvRegion.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                // The province bar is replaced with the newly tapped name before the city request
                // is sent.
                layoutRegion.removeView(findViewById(LAYOUT_ID_PROVINCE));
                AddTextView(SelectRegionActivity.this, listProvince.get(arg2).get("name"),
                        LAYOUT_ID_PROVINCE);
                strSelectProvince = listProvince.get(arg2).get("name");
                sSelProvinceId = listProvince.get(arg2).get("id");

                // The city list is shown only when doSearchCity's request succeeds; on failure the
                // province list stays bound.
                doSearchCity(sSelProvinceId);
            }
        });
        // Level 0 means Back from here finishes the activity.
        stateSelect = 0;
    }

    /**
     * 显示区地址列表
     * 
     */
    private void FreshRegionList() {
        // stateSelect is not changed here; doSearchRegion sets STATE_HAS_SHOW_REGION just before
        // calling this.
        adapterRegion = new SimpleAdapter(SelectRegionActivity.this,
                listRegion, R.layout.list_single_textview,
                new String[] { "name" }, new int[] { R.id.tv });
        mLvRegion.setAdapter(adapterRegion);
        mLvRegion.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                Intent intent = new Intent();
                intent.putExtra("id", listRegion.get(arg2).get("id"));
                // For province "A", city "B" and district "C" the result is region "A-B-C" with
                // the district's id.
                intent.putExtra("region", strSelectProvince + "-"
                        + strSelectCity + "-" + listRegion.get(arg2).get("name"));
                SelectRegionActivity.this.setResult(RESULT_OK, intent);
                SelectRegionActivity.this.finish();
            }
        });
    }

    /**
     * Loads the cities of the given province with getProvinceCity and then shows them through
     * FreshCityList.
     */
    private void doSearchCity(String sPronvinceID) {
        // 请求期间隐藏列表
        mLvRegion.setVisibility(View.INVISIBLE);
        HandlerThread thread = new HandlerThread(SelectRegionActivity.this, true);
        thread.setCallback(new StatusCallback() {
            @Override
            public void ProcessStatusError(int errorCode , int whichRequest, String ErrMsg) {
                // The list is shown again with its previous adapter, so the user stays at the
                // current level after a failure.
                CommonUtils.showLongToast(SelectRegionActivity.this, ErrMsg);
                // 显示列表
                mLvRegion.setVisibility(View.VISIBLE);
            }

            @Override
            public void ProcessStatusSuccess(JSONObject response) throws Exception{
                // 如果结果不为空，则取出结果
                if (response.getString("returnData").length() > 0) {
                    JSONObject jsonObject = response.getJSONObject("returnData");
                    // 处理列表显示
                    if (jsonObject.getString("cityList").length() > 0) {
                        // Clearing before filling makes a second province's cities replace, not
                        // extend, the first province's.
                        if (listCity != null) {
                            listCity.clear();
                        }
                        JSONArray jsonArray = jsonObject
                                .getJSONArray("cityList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("id", jsonObject.getString("id"));
                            map.put("name",
                                    URLDecoder.decode(
                                            jsonObject.getString("name"),
                                            "UTF-8"));
                            // nums is kept as a string and only parsed when a city is tapped.
                            map.put("nums", jsonObject.getString("nums"));
                            listCity.add(map);
                        }
                    }
                }
                // 显示列表
                mLvRegion.setVisibility(View.VISIBLE);
                stateSelect = STATE_HAS_SHOW_CITY;
                FreshCityList();
            }
        });
        JSONObject json = new JSONObject();
        try {
            json.put("provinceId", sPronvinceID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The body is {"provinceId": <id>}; the callback is attached before the request is sent so
        // the response has a handler.
        thread.request(true, "getProvinceCity", json.toString());
    }

    /**
     * 查询所有省列表
     */
    private void doSearchProvince() {
        // 请求期间隐藏列表
        mLvRegion.setVisibility(View.INVISIBLE);
        // Loads all provinces with getCountryProvince; it is called once, from onCreate.
        HandlerThread thread = new HandlerThread(SelectRegionActivity.this, true);
        thread.setCallback(new StatusCallback() {
            @Override
            public void ProcessStatusError(int errorCode, int whichRequest, String ErrMsg) {
                CommonUtils.showLongToast(SelectRegionActivity.this, ErrMsg);
                // 显示列表
                mLvRegion.setVisibility(View.VISIBLE);
            }

            @Override
            public void ProcessStatusSuccess(JSONObject response) throws Exception{
                // 如果结果不为空，则取出结果
                if (response.getString("returnData").length() > 0) {
                    JSONObject jsonObject = response.getJSONObject("returnData");
                    // 处理列表显示
                    if (jsonObject.getString("provinceList").length() > 0) {
                        JSONArray jsonArray = jsonObject
                                .getJSONArray("provinceList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            Map<String, String> map = new HashMap<String, String>();
                            // Province ids are URL-decoded as UTF-8 here, as are the names.
                            map.put("id",
                                    URLDecoder.decode(
                                            jsonObject.getString("id"),
                                            "UTF-8"));
                            map.put("name",
                                    URLDecoder.decode(
                                            jsonObject.getString("name"),
                                            "UTF-8"));
                            // Entries are appended to listProvince as they arrive, in server
                            // order.
                            listProvince.add(map);
                        }
                    }
                }
                // 显示列表
                mLvRegion.setVisibility(View.VISIBLE);

                // FreshProvinceList binds the list and sets stateSelect to 0.
                FreshProvinceList();
            }
        });
        // getCountryProvince takes no parameters, so an empty JSON object is sent.
        thread.request(true, "getCountryProvince", "{}");
    }
    /**
     * Loads the districts of the given city with getCityRegion, replacing listRegion and showing
     * it through FreshRegionList.
     */
    private void doSearchRegion(String sCityID) {
        // 请求期间隐藏列表
        mLvRegion.setVisibility(View.INVISIBLE);
        HandlerThread thread = new HandlerThread(SelectRegionActivity.this, true);
        thread.setCallback(new StatusCallback() {
            @Override
            public void ProcessStatusError(int errorCode , int whichRequest, String ErrMsg) {
                CommonUtils.showLongToast(SelectRegionActivity.this, ErrMsg);
                // 显示列表
                mLvRegion.setVisibility(View.VISIBLE);
            }

            @Override
            public void ProcessStatusSuccess(JSONObject response) throws Exception{
                // 如果结果不为空，则取出结果
                if (response.getString("returnData").length() > 0) {
                    JSONObject jsonObject = response.getJSONObject("returnData");
                    // 处理列表显示
                    if (jsonObject.getString("regionList").length() > 0) {
                        JSONArray jsonArray = jsonObject
                                .getJSONArray("regionList");
                        // listRegion is cleared only after a non-empty regionList arrives, so a
                        // new city's districts replace the previous city's.
                        if (listRegion != null) {
                            listRegion.clear();
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("id",
                                    URLDecoder.decode(
                                            jsonObject.getString("id"),
                                            "UTF-8"));
                            map.put("name",
                                    URLDecoder.decode(
                                            jsonObject.getString("name"),
                                            "UTF-8"));
                            listRegion.add(map);
                        }
                    }
                }
                // 显示列表
                mLvRegion.setVisibility(View.VISIBLE);
                // Marks the district level so Back returns to the already loaded city list.
                stateSelect = STATE_HAS_SHOW_REGION;
                FreshRegionList();
            }
        });
        JSONObject json = new JSONObject();
        try {
            json.put("cityId", sCityID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The body is {"cityId": <id>}.
        thread.request(true, "getCityRegion", json.toString());
    }

    @Override
    public void onClick(View arg0) {
        // The only views given this listener are the bars from AddTextView; the province bar
        // returns to the province list, the city bar to the current province's cities, both
        // without a new request.
        switch (arg0.getId()) {
        case LAYOUT_ID_PROVINCE:
            FreshProvinceList();
            break;

        case LAYOUT_ID_CITY:
            FreshCityList();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_region);

        Intent intent = getIntent();
        // The extra key "leve2" defaults to false, so by default the selection goes down to
        // district level.
        bLevel2 = intent.getBooleanExtra("leve2", false);

        initTitle(R.string.Title_Select_Region);

        setTitleMenu(null, null);

        layoutRegion = (LinearLayout) findViewById(R.id.layoutRegion);
        // Both views must be bound before doSearchProvince, whose callbacks use them.
        mLvRegion = (ListView) findViewById(R.id.listRegion);

        // 查询所有省
        doSearchProvince();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks up one level per press: from districts (2) to cities (1), from cities to
        // provinces (0), and at 0 the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (stateSelect == 0) {// 直接退出
                finish();
            } else if (stateSelect == STATE_HAS_SHOW_CITY) {
                FreshProvinceList();
            } else if (stateSelect == STATE_HAS_SHOW_REGION) {
                FreshCityList();
            }
            // Back is always consumed here, so the default handling never closes the activity
            // while a lower level is on screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
