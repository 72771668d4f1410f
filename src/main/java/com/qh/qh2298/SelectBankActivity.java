/*
 * Screen that loads the bank list from the getBankList request, shows the bank names in a list and
 * returns the tapped bank's name to the caller. doSearchBankList sends the stored user id and
 * password and keeps the list hidden until a reply arrives. It then fills listBank with
 * URL-decoded id and name pairs and binds them with a SimpleAdapter. Choosing a row sets RESULT_OK
 * with the name in the "bank" extra and finishes the screen.
 */
package com.qh.qh2298;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.qh.common.AppConstants;
import com.app.utils.HandlerThread;
import com.app.utils.CommonUtils;
import com.qh.widget.MyActivity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectBankActivity extends MyActivity implements View.OnClickListener {


    private ListView lvBank = null;    //选择银行列表
    private List<Map<String, String>> listBank = new ArrayList<>();    //银行列表数据


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the region selection layout; its listRegion view serves as the bank list.
        setContentView(R.layout.activity_select_region);
        initTitle(R.string.Title_SelBank);
        setTitleMenu(null, null);

        lvBank = (ListView) findViewById(R.id.listRegion);//找到选择银行列表
        doSearchBankList();
    }

    //查询银行数据
    private void doSearchBankList() {
        lvBank.setVisibility(View.INVISIBLE);    //隐藏银行列表
        HandlerThread hThread = new HandlerThread(SelectBankActivity.this, true);
        hThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusError(int iRet, int iCoreRet, String sMsg) {
                // On failure the message is shown and the list is made visible again.
                CommonUtils.showLongToast(SelectBankActivity.this, sMsg);
                lvBank.setVisibility(View.VISIBLE);    //显示银行列表
            }

            @Override
            public void ProcessStatusSuccess(JSONObject json) throws Exception {
                // An empty returnData or bankList skips parsing, but the list is still shown and
                // bound.
                String strinfo = json.getString("returnData");
                if (strinfo.length() > 0) {
                    json = json.getJSONObject("returnData");
                    strinfo = json.getString("bankList");
                    if (strinfo.length() > 0) {
                        JSONArray array = json.getJSONArray("bankList");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json2 = array.getJSONObject(i);
                            Map<String, String> map = new HashMap<>();
                            map.put("id", URLDecoder.decode(json2.getString("id"), "UTF-8"));
                            map.put("name", URLDecoder.decode(json2.getString("name"), "UTF-8"));
                            listBank.add(map);
                        }
                    }
                }
                lvBank.setVisibility(View.VISIBLE);    //显示银行列表
                // Binds only the "name" key to the tv view of each row.
                SimpleAdapter adapter = new SimpleAdapter(SelectBankActivity.this, listBank, R.layout.list_single_textview, new String[]{"name"}, new int[]{R.id.tv});
                lvBank.setAdapter(adapter);
                lvBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes listBank directly, because the adapter is built on that
                        // same list.
                        String name = listBank.get(position).get("name");

                        //返回选中的银行
                        Intent intent = new Intent();
                        intent.putExtra("bank", name);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        });
        //设置请求参数
        JSONObject event = new JSONObject();
        try {
            event.put("userId", AppConstants.userName);
            event.put("userPwd", AppConstants.loginPwd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        hThread.request(true, "getBankList", event.toString());
    }
}
