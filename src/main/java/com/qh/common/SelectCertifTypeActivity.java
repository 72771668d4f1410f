/*
 * Fetches the list of identity document types from the server using the session credentials and
 * lets the user pick one. The choice is returned to the caller as "typeId" and "typeName". The
 * list stays invisible during the request and becomes visible on success, or on error after a
 * toast shows the error text.
 */
package com.qh.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.qh.qh2298.R;
import com.qh.utils.HandlerThread;
import com.qh.widget.MyActivity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectCertifTypeActivity extends MyActivity implements android.view.View.OnClickListener {

    /**
     * 对象初始化
     */
    private ListView listView = null;
    /**
     * Filled by the success callback and read by the click handler; each entry holds an id and a
     * name, and only the name is displayed.
     */
    private List<Map<String, String>> certifTypes = new ArrayList<Map<String, String>>();

    /**
     * onCreate方法
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加载布局文件
        setContentView(R.layout.activity_select_region);
        //title
        setTitleText(R.string.Title_SelIdCard);
        //初始化对象
        this.listView = (ListView) findViewById(R.id.listRegion);
        //加载证件类型列表
        loadCertifTypes();
    }

    /**
     * 加载证件类型列表
     */
    private void loadCertifTypes() {
        this.listView.setVisibility(View.INVISIBLE);
        //处理ajax请求
        HandlerThread hander = new HandlerThread(this, true);
        hander.setStatusCallback(new HandlerThread.StatusCallback() {
            // returnData and idTypeList are first read as strings so that an empty value skips
            // parsing instead of failing in getJSONObject or getJSONArray, leaving an empty list
            // on screen.
            @Override
            public void ProcessStatusSuccess(JSONObject data) throws Exception {
                //处理返回数据
                if (data.getString("returnData").length() > 0) {
                    JSONObject returnData = data.getJSONObject("returnData");
                    if (returnData.getString("idTypeList").length() > 0) {
                        //读取证件类型数据
                        JSONArray types = returnData.getJSONArray("idTypeList");
                        for (int i = 0; i < types.length(); i++) {
                            JSONObject type = types.getJSONObject(i);
                            Map<String, String> item = new HashMap<String, String>();
                            // The id is stored as received, while the name is URL-decoded from
                            // UTF-8.
                            item.put("id", type.getString("id"));
                            item.put("name", URLDecoder.decode(type.getString("name"), "UTF-8"));
                            certifTypes.add(item);
                        }
                    }
                }
                //加载列表
                listView.setVisibility(View.VISIBLE);
                // Binds each entry's name to the tv text view of the single-text-view row layout.
                SimpleAdapter adapter = new SimpleAdapter(
                        SelectCertifTypeActivity.this,
                        certifTypes,
                        R.layout.list_single_textview,
                        new String[]{"name"},
                        new int[]{R.id.tv}
                );
                listView.setAdapter(adapter);
                //注册列表单击事件
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                //返回所选择的证件类型,并终止当前页面
                                Intent intent = new Intent();
                                // Both the id and the display name go back, read from the tapped
                                // row's entry.
                                intent.putExtra("typeId", certifTypes.get(position).get("id"));
                                intent.putExtra("typeName", certifTypes.get(position).get("name"));
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                );
            }

            @Override
            public void ProcessStatusError(int type, int statusNo, String errorText) {
                Toast.makeText(SelectCertifTypeActivity.this, errorText, Toast.LENGTH_LONG).show();
                // The list is made visible even on failure so the screen is not left blank.
                SelectCertifTypeActivity.this.listView.setVisibility(View.VISIBLE);
            }
        });
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("userId", UserSession.userId);
            jsonData.put("userPwd", UserSession.userPwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        hander.sendRequest(true, "getIdTypeList", jsonData.toString());
    }

}
