/*
 * Lets the user pick a delivery address (type extra 0) or manage their addresses (type 1) on one
 * screen, reached from other screens and also from itself. doSearchAddressAction loads the list
 * through the shared handlerSearch, and processReturnDataSearchAddress fills listAddress, which
 * MySimpleAdapter renders. In type 0 the preselected address goes into a list header instead.
 * Deleting, setting a default, editing or adding each end in a reload. Each also sets RESULT_OK,
 * so the screen that opened this one reloads in turn through onActivityResult. In type 0,
 * modifyCurAddress must put the chosen address into the result before the activity finishes.
 */
package com.qh.qh2298;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qh.common.GlobalData;
import com.app.utils.CommonUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.MyActivity;
import com.qh.widget.MyAlertDialog;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressSelActivity extends MyActivity {

    /**
     * Backed by listAddress through MySimpleAdapter; in type 0 it also carries one header view, so
     * its click positions are shifted by one.
     */
    private ListView lvAddress = null;
    private MySimpleAdapter adapter = null;
    private HandlerThread handlerSearch = null;
    /**
     * Owned by the activity and handed to the adapter as its mData, so clearing or filling it here
     * changes what the adapter shows after notifyDataSetChanged.
     */
    private List<Map<String, String>> listAddress;

    /**
     * A single request code for the edit, add and manager screens; any RESULT_OK coming back under
     * it triggers a fresh search.
     */
    private static final int START_MODIFY_ADDRESS = 101;
    /**
     * Id of the address the caller had selected; it is read from the intent only in type 0.
     */
    private String sSelAddressId = "";
    /**
     * 0 means select mode (header, tap to return an address), 1 means manager mode (delete
     * buttons, no header).
     */
    private int iType = 0;
    /**
     * Inflated on the first initListHeader call and added to the ListView once; later calls only
     * rebind its views.
     */
    private View header = null;
    /**
     * Address shown in the header: the entry whose id equals sSelAddressId, or else the first list
     * entry; reset to null at the start of each search result.
     */
    private Map<String, String> userMap = null;

    /**
     * Deletes the address at the given listAddress index on the server, then reloads the list and
     * marks the result as changed.
     */
    private void doDelAddressAction(int index) {
        HandlerThread handlerThread = new HandlerThread(this);
        handlerThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject jsonObject) {
                // 删除成功
                CommonUtils.showShortToast(AddressSelActivity.this, getString(R.string.AddressSel_DeleteOkHint));

                // The list is emptied again before the reload so the deleted row vanishes even
                // before the new data arrives.
                listAddress.clear();
                doSearchAddressAction();
                // No data is attached; this only tells a type 0 parent that opened this screen as
                // the manager to reload its own list.
                setResult(RESULT_OK);
            }

            @Override
            public void ProcessStatusError(int i, int i1, String s) {

            }
        });

        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("userId", GlobalData.userName);
            requestObj.put("userPwd", GlobalData.loginPwd);
            // Only the id identifies the row; the index must still be valid in listAddress when
            // the confirm button is pressed.
            requestObj.put("id", listAddress.get(index).get("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handlerThread.request(true, "delAddrReceive", requestObj.toString());
    }

    /**
     * Marks an address as default by re-sending the whole address with default set to "1" through
     * the edit request, then reloads the list.
     */
    private void doSetDefaultAddressAction(int index) {
        // 设为默认收货地址
        HandlerThread handlerThread = new HandlerThread(this);
        handlerThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject jsonObject) {
                listAddress.clear();
                doSearchAddressAction();

                // Setting the same adapter again makes the ListView rebuild its rows.
                lvAddress.setAdapter(adapter);
                setResult(RESULT_OK);
            }

            @Override
            public void ProcessStatusError(int i, int i1, String s) {

            }
        });

        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("userId", GlobalData.userName);
            requestObj.put("userPwd", GlobalData.loginPwd);
            requestObj.put("id", listAddress.get(index).get("id"));
            // Name, tel, street and zip are URL-encoded as UTF-8 to match the decoding done in
            // processReturnDataSearchAddress; regionId and regionName are sent as stored.
            requestObj.put("name", URLEncoder.encode(listAddress.get(index).get("name"), "UTF-8")); // 收件人
            requestObj.put("tel", URLEncoder.encode(listAddress.get(index).get("tel"), "UTF-8")); // 联系电话
            requestObj.put("regionId", listAddress.get(index).get("regionId")); // 地区编码
            requestObj.put("regionName", listAddress.get(index).get("regionName")); // 地区名称
            requestObj.put("street", URLEncoder.encode(listAddress.get(index).get("street"), "UTF-8")); // 详细地址
            requestObj.put("zip", URLEncoder.encode(listAddress.get(index).get("zip"), "UTF-8")); // 邮编
            requestObj.put("default", "1"); // 默认地址
        } catch (Exception e) {
            e.printStackTrace();
        }

        handlerThread.request(true, "edtAddrReceive", requestObj.toString());
    }

    /**
     * In type 0 only, fills the list header with the given address and wires its edit button; in
     * type 1 it returns at once and no header is added.
     */
    private void initListHeader(final Map<String, String> userMap) {
        if (iType != 0) {return;}

        if (header == null) {
            header = getLayoutInflater().inflate(R.layout.list_address_header, null);
            lvAddress.addHeaderView(header);
        }
        ((TextView) header.findViewById(R.id.tv_name)).setText(userMap.get("name"));
        ((TextView) header.findViewById(R.id.tv_phone)).setText(userMap.get("tel"));
        ((TextView) header.findViewById(R.id.tv_default)).setVisibility(userMap.get("default").equals("1") ? View.VISIBLE : View.GONE);
        ((TextView) header.findViewById(R.id.tv_address)).setText(userMap.get("address"));
        ((RelativeLayout) header.findViewById(R.id.layUpdate)).setVisibility(userMap.get("update").equals("1") ? View.VISIBLE : View.GONE);
        ((TextView) header.findViewById(R.id.btnEdit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 编辑
                Intent intent = new Intent(AddressSelActivity.this, AddressEditActivity.class);
                // Type 0 opens the edit screen in edit mode, prefilled from the header address;
                // the add button uses type 1.
                intent.putExtra("type", 0);
                intent.putExtra("id", userMap.get("id"));
                intent.putExtra("provinceId", userMap.get("provinceId"));
                intent.putExtra("cityId", userMap.get("cityId"));
                intent.putExtra("regionId", userMap.get("regionId"));
                intent.putExtra("regionName", userMap.get("regionName"));
                intent.putExtra("street", userMap.get("street"));
                intent.putExtra("name", userMap.get("name"));
                intent.putExtra("tel", userMap.get("tel"));
                intent.putExtra("zip", userMap.get("zip"));
                intent.putExtra("default", userMap.get("default"));
                // The result returns under START_MODIFY_ADDRESS, so a saved edit reloads the list.
                startActivityForResult(intent, START_MODIFY_ADDRESS);
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down half of Back is handled, so the result is built once per press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (iType == 0) {
                // Runs before super handles Back, so the chosen address is already in the result
                // when the activity closes.
                modifyCurAddress();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Clears the list at once and shows the loading view while the address list is fetched; the
     * reply arrives in processReturnDataSearchAddress through handlerSearch's callback.
     */
    protected void doSearchAddressAction() {
        listAddress.clear();
        // Telling the adapter now keeps the ListView from drawing rows for entries that were just
        // removed.
        adapter.notifyDataSetChanged();

        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("userId", GlobalData.userName);
            requestObj.put("userPwd", GlobalData.loginPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handlerSearch.requestWithLoading(true, "getAddrReceive", requestObj.toString());
    }

    /**
     * Builds the type 0 result for leaving without tapping a row. getIntent().putExtras returns
     * the launching intent itself, so the caller gets its own extras back with these keys
     * overwritten.
     */
    protected void modifyCurAddress() {
        // Nothing to return: no list entries, and either no header address or one that is not the
        // preselected id. Then all fields are sent back empty and update is sent as "0".
        if (listAddress.size() <= 0 && (userMap == null || !userMap.get("id").equals(sSelAddressId))) {
            Bundle bundle = new Bundle();
            bundle.putString("id", "");
            bundle.putString("name", "");
            bundle.putString("tel", "");
            bundle.putString("addr", "");
            bundle.putString("update", "0");
            setResult(RESULT_OK, getIntent().putExtras(bundle));
        } else {
            // The header holds the preselected address, so that address is returned, with addr
            // built as regionName followed by street.
            if (userMap != null && userMap.get("id").equals(sSelAddressId)) {
                Bundle bundle = new Bundle();
                bundle.putString("id", userMap.get("id"));
                bundle.putString("name", userMap.get("name"));
                bundle.putString("tel", userMap.get("tel"));
                bundle.putString("addr", userMap.get("regionName") + userMap.get("street"));
                bundle.putString("update", userMap.get("update"));
                setResult(RESULT_OK, getIntent().putExtras(bundle));
            } else {
                // Searches the list for the preselected id and falls back to index 0. For example,
                // with ids [A, B] and selected id C, the header is A and no match is found, so A
                // is returned.
                int index = 0;
                for (int i = 0; i < listAddress.size(); i++) {
                    if (listAddress.get(i).get("id").equals(sSelAddressId)) {
                        index = i;
                        break;
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putString("id", listAddress.get(index).get("id"));
                bundle.putString("name", listAddress.get(index).get("name"));
                bundle.putString("tel", listAddress.get(index).get("tel"));
                bundle.putString("addr", listAddress.get(index).get("regionName") + listAddress.get(index).get("street"));
                // update is taken from the header address, not from the entry that was found.
                bundle.putString("update", userMap.get("update"));
                setResult(RESULT_OK, getIntent().putExtras(bundle));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Edit, add and manager screens all report here; any of them returning OK means the
            // data may have changed.
            if (requestCode == START_MODIFY_ADDRESS) {
                doSearchAddressAction();
                // A manager screen passes the change on to the type 0 screen that opened it, so
                // that screen reloads as well.
                if (iType == 1) {
                    setResult(RESULT_OK);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_address_sel);

        listAddress = new ArrayList<Map<String, String>>();

        Intent intent = getIntent();
        // A missing type extra defaults to select mode.
        iType = intent.getIntExtra("type", 0);
        if (iType == 0) {
            sSelAddressId = intent.getStringExtra("id");
        }

        TextView textView = (TextView) findViewById(R.id.txtTitle);
        if (iType == 0) {
            textView.setText(getString(R.string.Title_AddressReceive));
        } else {
            textView.setText(getString(R.string.AddressSel_BtnManager));
        }

        ImageButton imageButton = (ImageButton) findViewById(R.id.btnTitleBack);
        imageButton.setVisibility(View.VISIBLE);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In type 0 the result must be set before finish(), because a result set later
                // would not reach the caller.
                if (iType == 0) {
                    modifyCurAddress();
                }
                finish();
            }
        });

        setTitleMenu(null, null);

        final TextView textView1 = (TextView) findViewById(R.id.tvAddAddress);

        textView = (TextView) findViewById(R.id.btnTitleText);
        // Only select mode shows the top-right button that opens this same activity in manager
        // mode; it also swaps the add-address text and removes its compound drawables.
        if (iType == 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(R.string.AddressSel_BtnManagerRightTop);

            textView1.setText(R.string.AddressSel_addAddressHint);
            textView1.setCompoundDrawables(null, null, null, null);
        } else {
            textView.setVisibility(View.GONE);
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The manager instance is opened for a result, so deletions or defaults changed
                // there lead to a reload here.
                Intent intent = new Intent(AddressSelActivity.this, AddressSelActivity.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, START_MODIFY_ADDRESS);
            }
        });

        findViewById(R.id.ll_addAddress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // type 1 opens the edit screen as a new, empty address.
                Intent intent = new Intent(AddressSelActivity.this, AddressEditActivity.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, START_MODIFY_ADDRESS);
            }
        });

        lvAddress = (ListView) findViewById(R.id.lvAddrReceive);
        lvAddress.setDivider(new ColorDrawable(getResources().getColor(R.color.clColorFA)));
        // The adapter shares the same list instance, so it never needs a new list set.
        adapter = new MySimpleAdapter(listAddress);
        lvAddress.setAdapter(adapter);
        lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (iType == 0) {
                    // position 0 is the header view
                    if (position == 0) {return;}

                    // The adapter index is position - 1 because the header takes row 0 in select
                    // mode. Unlike modifyCurAddress, addr here uses the server's full address
                    // field and also passes provinceId.
                    Bundle bundle = new Bundle();
                    bundle.putString("id", listAddress.get(position - 1).get("id"));
                    bundle.putString("name", listAddress.get(position - 1).get("name"));
                    bundle.putString("tel", listAddress.get(position - 1).get("tel"));
                    bundle.putString("addr", listAddress.get(position - 1).get("address"));
                    bundle.putString("update", listAddress.get(position - 1).get("update"));
                    bundle.putString("provinceId", listAddress.get(position - 1).get("provinceId"));
                    setResult(RESULT_OK, getIntent().putExtras(bundle));
                    finish();
                }
            }
        });

        // This one handler performs every search; bindLoadingView lets requestWithLoading cover
        // the content while a request is running.
        handlerSearch = new HandlerThread(this);
        handlerSearch.bindLoadingView((FrameLayout) findViewById(R.id.layAll), (LinearLayout) findViewById(R.id.layDispAll));
        handlerSearch.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject jsonObject) throws Exception {
                processReturnDataSearchAddress(jsonObject);
            }

            @Override
            public void ProcessStatusError(int i, int i1, String s) {

            }
        });

        // The list was created empty above, so the first search always starts here.
        if (listAddress.size() <= 0) {doSearchAddressAction();}
    }

    /**
     * Parses the search reply. An empty returnData or addressList string means no addresses. In
     * type 0 it splits the preselected address into the header and puts the rest in the list, then
     * toggles the empty-state layout.
     */
    protected void processReturnDataSearchAddress(JSONObject resultObj) throws Exception {
        userMap = null;
        // getString on a nested object returns its JSON text, so a length check tells an empty
        // field apart from real data before it is parsed as an object or array.
        if (resultObj.getString("returnData").length() > 0) {
            JSONObject jsonObject = resultObj.getJSONObject("returnData");
            if (jsonObject.getString("addressList").length() > 0) {
                JSONArray jsonArray = jsonObject.getJSONArray("addressList");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = (JSONObject) jsonArray.opt(i);

                    Map<String, String> map = new HashMap<String, String>();
                    map.put("id", obj.getString("id"));
                    // Text fields come URL-encoded from the server and are decoded as UTF-8. The
                    // server's mobile field is stored under tel, which the rest of this class
                    // reads.
                    map.put("name", URLDecoder.decode(obj.getString("name"), "UTF-8"));
                    map.put("tel", URLDecoder.decode(obj.getString("mobile"), "UTF-8"));
                    map.put("address", URLDecoder.decode(obj.getString("address"),"UTF-8"));
                    map.put("regionId", URLDecoder.decode(obj.getString("regionId"), "UTF-8"));
                    map.put("regionName", URLDecoder.decode(obj.getString("regionName"), "UTF-8"));
                    map.put("street", URLDecoder.decode(obj.getString("street"), "UTF-8"));
                    map.put("zip", URLDecoder.decode(obj.getString("zip"), "UTF-8"));
                    map.put("default", URLDecoder.decode(obj.getString("default"), "UTF-8"));
                    // provinceId, cityId and update may be absent; they default to empty, empty
                    // and "0", so later equals("1") checks on update always have a value.
                    map.put("provinceId", obj.has("provinceId") ? obj.getString("provinceId") : "");
                    map.put("cityId", obj.has("cityId") ? obj.getString("cityId") : "");
                    map.put("update", obj.has("update") ? obj.getString("update") : "0");
                    // The preselected address is kept out of listAddress because the header
                    // already shows it.
                    if (map.get("id").equals(sSelAddressId)) {
                        userMap = map;
                    } else {
                        listAddress.add(map);
                    }
                }
                if (userMap != null) {
                    initListHeader(userMap);
                } else {
                    // With no preselected match, the first list entry becomes the header address
                    // while still staying in the list, so in type 0 it shows twice.
                    if (listAddress.size() > 0) {
                        userMap = listAddress.get(0);
                        initListHeader(userMap);
                    }
                }
            }
        }

        // The empty-state layout replaces the list only when neither a header address nor any list
        // entry exists.
        if (listAddress.size() <= 0 && userMap == null) {
            lvAddress.setVisibility(View.GONE);
            findViewById(R.id.layNoAddress).setVisibility(View.VISIBLE);
        } else {
            lvAddress.setVisibility(View.VISIBLE);
            findViewById(R.id.layNoAddress).setVisibility(View.GONE);
        }
    }

    /**
     * Renders listAddress rows. The positions it sees exclude the header, so they index mData and
     * listAddress directly. Listeners are set again on each bind because recycled views keep the
     * old ones, which captured an old position.
     */
    private class MySimpleAdapter extends BaseAdapter {

        List<Map<String, String>> mData;
        LayoutInflater inflater = LayoutInflater.from(AddressSelActivity.this);

        MySimpleAdapter(List<Map<String, String>> list) {
            mData = list;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are just positions, so they are not stable across reloads.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A recycled row is reused as is; every view in it is reset below so no state carries
            // over from the earlier address.
            if (view == null) {view = inflater.inflate(R.layout.list_address_receive, null);}

            // default and update are compared to "1"; any other value counts as false.
            final boolean bDefault = mData.get(position).get("default").equals("1");
            boolean bUpdate = mData.get(position).get("update").equals("1");

            TextView textView = null;
            textView = (TextView) view.findViewById(R.id.btnDel);
            textView.setVisibility(iType == 1 ? View.VISIBLE : View.GONE);

            ((TextView) view.findViewById(R.id.tvName)).setText(mData.get(position).get("name"));
            ((TextView) view.findViewById(R.id.tvMobile)).setText(mData.get(position).get("tel"));

            textView = (TextView) view.findViewById(R.id.tvDefault);
            if (bDefault) {
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }

            ((TextView) view.findViewById(R.id.tvAddress)).setText(mData.get(position).get("address"));

            textView = (TextView) view.findViewById(R.id.btnEdit);
            if (bUpdate) {
                // An address flagged for update turns the edit button into a highlighted update
                // prompt, with different wording in manager and select mode.
                textView.setText(getString(iType == 1 ? R.string.AddressSel_UpdateButton2 : R.string.AddressSel_UpdateButton1));
                textView.setTextColor(getResources().getColor(R.color.clColorMain));
                Drawable drawable = getResources().getDrawable(R.drawable.icon_addr_update);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(drawable, null, null, null);
            } else {
                textView.setText(getString(R.string.AddressSel_BtnEdit));
                textView.setTextColor(getResources().getColor(R.color.clColor999));
                Drawable drawable = getResources().getDrawable(R.drawable.icon_small_new_edit);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(drawable, null, null, null);
            }
            // The edit button opens the edit screen prefilled from listAddress at this row's
            // position, the same list the adapter reads.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AddressSelActivity.this, AddressEditActivity.class);
                    intent.putExtra("type", 0);
                    intent.putExtra("id", listAddress.get(position).get("id"));
                    intent.putExtra("provinceId", listAddress.get(position).get("provinceId"));
                    intent.putExtra("cityId", listAddress.get(position).get("cityId"));
                    intent.putExtra("regionId", listAddress.get(position).get("regionId"));
                    intent.putExtra("regionName", listAddress.get(position).get("regionName"));
                    intent.putExtra("street", listAddress.get(position).get("street"));
                    intent.putExtra("name", listAddress.get(position).get("name"));
                    intent.putExtra("tel", listAddress.get(position).get("tel"));
                    intent.putExtra("zip", listAddress.get(position).get("zip"));
                    intent.putExtra("default", listAddress.get(position).get("default"));
                    startActivityForResult(intent, START_MODIFY_ADDRESS);
                }
            });

            textView = (TextView) view.findViewById(R.id.btnDel);
            textView.setVisibility(iType == 1 ? View.VISIBLE : View.GONE);
            // Deletion, available only in manager mode, asks for confirmation first and passes
            // this row's position to doDelAddressAction.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 删除地址
                    new MyAlertDialog.Builder(AddressSelActivity.this)
                            .setTitle(getString(R.string.Alert_Question))
                            .setMessage(getString(R.string.AddressSel_DeleteHint))
                            .setPositiveButton(getString(R.string.Alert_Ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    doDelAddressAction(position);
                                }
                            })
                            .setNegativeButton(getString(R.string.Alert_Cancel), null)
                            .show();
                }
            });

            textView = (TextView) view.findViewById(R.id.btnDefault);
            // An address needing an update cannot be made default here: the default button is
            // hidden and a hint is shown in its place.
            if (bUpdate) {
                textView.setVisibility(View.GONE);
                view.findViewById(R.id.tvUpdateHint).setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.VISIBLE);
                view.findViewById(R.id.tvUpdateHint).setVisibility(View.GONE);
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doSetDefaultAddressAction(position);
                }
            });
            // The default button's icon shows whether this row is already the default; pressing it
            // still re-sends the default request.
            if (bDefault) {
                Drawable drawable = getResources().getDrawable(R.drawable.chose);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(drawable, null, null, null);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.default_chose);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(drawable, null, null, null);
            }

            return view;
        }
    }
}
