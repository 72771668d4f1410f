/*
 * Shows the signed-in user's browsing trace as a list of viewed products grouped by a time value,
 * loaded from the server's "getMyTrace" action in pages of 14. Pull-to-refresh replaces the list
 * and load-more appends, with the last loaded traceId as the paging cursor. All screens share one
 * structure, mDatas: a list of group maps, each holding a "time" string and a "goodsList" of item
 * maps. MyAdapter flattens these groups into one row sequence. Edit mode writes "select" flags
 * into the item maps, and a delete sends the selected traceIds to "delMyTrace" and then reloads.
 * Each row can also add or remove the product from favorites or open a share dialog.
 */
package com.qh.qh2298;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qh.common.AppConstants;
import com.app.utils.CommonUtils;
import com.app.utils.GlideUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.MyActivity;
import com.qh.widget.ShareDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.net.URLDecoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are registered with setOnClickListener(this), so the title button, the select-all view and
 * the delete button all arrive in onClick below. The inner adapter reads and writes the activity
 * fields directly.
 */
public class MineTraceActivity extends MyActivity {
    private SmartRefreshLayout refreshLayout; //刷新上下文
    private MyAdapter adapter;
    /**
     * Each element is a HashMap with "time" (String) and "goodsList" (ArrayList of HashMaps keyed
     * traceId, id, title, image, price, numsBegin, collect and select, plus stock and status when
     * the server sends them). "select" is always "0" or "1", and every loader sets it to "0".
     * Refresh clears and rebuilds this list, while load-more appends to it or merges into it.
     */
    private ArrayList mDatas=new ArrayList();
    private boolean loadFinish = false;
    private TextView btnEdit;
    private View vAllPick;
    /**
     * True while rows show selection controls instead of the collect and share icons. The title
     * button flips it, and onBindViewHolder reads it for every row.
     */
    private boolean bIsEdit=false;
    /**
     * Mirrors vAllPick's selected state, so allBtnClick knows which value to write next. It is
     * reset to false after a first-page load and after a load-more that added items, and each
     * single-item toggle recomputes it through isAllClick.
     */
    private boolean bIsAllEdit=false;
    /**
     * Holds the dialog from the most recent share tap; each tap creates a new one and replaces
     * this reference.
     */
    private com.qh.widget.ShareDialog dialog;
    @Override
    public void onClick(View v){
        super.onClick(v);
        switch (v.getId()) {
            case R.id.vAllPick:
                allBtnClick();
                break;
            case R.id.btnDel:
                doDelete();
                break;
            case R.id.enter:
                // Entering edit mode shows the text label without the icon background and reveals
                // the bottom bar; leaving restores the icon and hides the bar. The flag is flipped
                // only after the branch, then every row is rebound so the selection controls
                // appear or disappear together.
                if(!bIsEdit){
                    btnEdit.setText(getString(R.string.Favorite_TopBtnStatus2));
                    btnEdit.setBackground(null);
                    bShowBottomAction(true);
                }else{
                    btnEdit.setText(null);
                    btnEdit.setBackground(getResources().getDrawable(R.drawable.new_delete));
                    bShowBottomAction(false);
                }
                bIsEdit=!bIsEdit;
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Uses GONE rather than INVISIBLE for the hidden state, so the bottom bar takes no layout
     * space outside edit mode.
     */
    public void bShowBottomAction(Boolean bShow){
        if(bShow){
            findViewById(R.id.layoutBottom).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.layoutBottom).setVisibility(View.GONE);
        }
    }

    /**
     * Toggles select-all by writing one value into every item's "select". Example: with bIsAllEdit
     * false, VALUE becomes "1", vAllPick is selected, every item is marked and the flag becomes
     * true; the next tap writes "0" everywhere and clears the flag.
     */
    private void allBtnClick(){
        /* 点击结果 */
        String VALUE="0";
        if(!bIsAllEdit){
            vAllPick.setSelected(true);
            VALUE  = "1";
        }else{
            vAllPick.setSelected(false);
        }
        bIsAllEdit=!bIsAllEdit;
        //全局赋值
        if(mDatas!=null && mDatas.size()>0){
            for (int i = 0; i < mDatas.size(); i++) {
                HashMap groupData =(HashMap) mDatas.get(i);
                ArrayList goodsList =(ArrayList)groupData.get("goodsList");
                for(int j=0;j<goodsList.size();j++){
                    HashMap childrenData =(HashMap)goodsList.get(j);
                    childrenData.put("select", VALUE);
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Returns true only when no item holds select "0", and also returns true when mDatas is empty.
     * The labelled break leaves the inner loop at the first unselected item, and the check after
     * it stops the outer loop.
     */
    private boolean isAllClick(){
        boolean bHasAllClick=true;
        if(mDatas!=null && mDatas.size()>0){
            for (int i = 0; i < mDatas.size(); i++) {
                HashMap groupData =(HashMap) mDatas.get(i);
                ArrayList goodsList =(ArrayList)groupData.get("goodsList");
                loop1:
                for(int j=0;j<goodsList.size();j++){
                    HashMap childrenData =(HashMap)goodsList.get(j);
                    // Calls equals on the stored value, so every item map must carry a "select"
                    // key. Both page loaders put "0" for each item they build.
                    if(childrenData.get("select").equals("0")){
                        bHasAllClick=false;
                        break loop1;
                    }
                }
                if(!bHasAllClick){
                    break;
                }
            }
        }
        return bHasAllClick;
    }

    /**
     * Collects the traceId of each item whose "select" is "1" into a JSON array of {"id": traceId}
     * objects. Example: two selected items give [{"id":a},{"id":b}] as traceList.
     */
    private void  doDelete(){
        JSONArray jarr=new JSONArray();
        if(mDatas!=null && mDatas.size()>0){
            for (int i = 0; i < mDatas.size(); i++) {
                HashMap groupData =(HashMap) mDatas.get(i);
                ArrayList goodsList =(ArrayList)groupData.get("goodsList");
                for(int j=0;j<goodsList.size();j++){
                    HashMap childrenData =(HashMap)goodsList.get(j);

                    if(childrenData.get("select").equals("1")){
                        JSONObject item=new JSONObject();
                        try {
                            item.putOpt("id", childrenData.get("traceId"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jarr.put(item);
                    }
                }
            }
        }

        // With nothing selected, only a prompt toast is shown and no request is made. On success,
        // autoRefresh triggers onRefresh, which reloads the first page; that rebuild resets every
        // "select" and the select-all header. The error callback is empty, so this callback shows
        // nothing on failure.
        if(jarr.length()>0){
            HandlerThread handlerThread = new HandlerThread(MineTraceActivity.this);
            handlerThread.setCallback(new HandlerThread.StatusCallback() {
                @Override
                public void ProcessStatusError(int returnData, int statusCode, String errorInfo) {

                }

                @Override
                public void ProcessStatusSuccess(JSONObject result) {
                    refreshLayout.autoRefresh();
                    CommonUtils.showShortToast(MineTraceActivity.this, "足迹删除成功");
                }
            });
            JSONObject reqJsonObject = new JSONObject();
            try {
                reqJsonObject.put("userId", AppConstants.userName);
                reqJsonObject.put("userPwd", AppConstants.loginPwd);
                reqJsonObject.put("traceList", jarr);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            handlerThread.request(true, "delMyTrace", reqJsonObject.toString());
        }else{
            CommonUtils.showShortToast(MineTraceActivity.this, "请选择要删除的足迹");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_trace);

        initTitle(getString(R.string.Title_Mine_Trace));
        setTitleMenu(null, null);

        // The title button starts with the delete icon and no text, which matches bIsEdit starting
        // false; onClick swaps between these two looks.
        btnEdit = (TextView) findViewById(R.id.enter);
        btnEdit.setText(null);
        btnEdit.setVisibility(View.VISIBLE);
        btnEdit.setBackground(getResources().getDrawable(R.drawable.new_delete));
        btnEdit.setOnClickListener(this);
        vAllPick = findViewById(R.id.vAllPick);
        vAllPick.setOnClickListener(this);
        findViewById(R.id.btnDel).setOnClickListener(this);

        // 刷新
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // A pull-down reloads the first page and replaces the list. A load-more asks for the page
        // after the last item currently held, with qORh "0".
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getMyTraceMsg();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The traceId of the final item in the final group is the paging cursor sent with
                // the load-more request.
                String traceId = getLastTraceId();
                getMyTraceMsg("0",traceId);
            }
        });

        RecyclerView loadMoreListView =(RecyclerView) findViewById(R.id.loadMoreListView);
        loadMoreListView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyAdapter();
        // Clicks arrive with the flat row position, which getPosData maps back to the item map;
        // the item's "id" is passed to the product detail screen as the "id" extra. Long clicks
        // are consumed but do nothing.
        adapter.setOnItemClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                HashMap poi=adapter.getPosData(position);
                String id=(String)poi.get("id");
                Intent intent=new Intent(MineTraceActivity.this, ProductDetailFragmentActivity.class);
                intent.putExtra("id",id);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        loadMoreListView.setAdapter(adapter);
        // Gives every row a small gap below it; see MyItemDecoration.
        loadMoreListView.addItemDecoration(new MyItemDecoration());

        refreshLayout.autoRefresh();
    }

    /**
     * Loads the first page: pageSize "14", qORh "0" and no traceId. On success it replaces mDatas
     * with the returned groups.
     */
    private void getMyTraceMsg(){
        HandlerThread handlerThread = new HandlerThread(MineTraceActivity.this, true);
        handlerThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusError(int returnData, int statusCode, String errorInfo) {
                if (errorInfo.length() > 0) {
                    CommonUtils.showLongToast(MineTraceActivity.this, errorInfo);
                }
                // Both callbacks end with the same branch on refreshLayout.isRefreshing(), so each request
                // ends in one of the two calls whether it fails or succeeds.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void ProcessStatusSuccess(JSONObject result) throws Exception {
                // The string form of "returnData" is only a non-empty check; the same key is then
                // read as a JSON object holding "traceAllList".
                String fileUrl = result.getString("returnData");
                if (fileUrl.length() > 0) {
                    // The list is cleared only after the non-empty check passes, so an empty
                    // "returnData" leaves the previously shown list in place. Clearing before the
                    // rebuild makes a refresh replace the list instead of appending to it.
                    mDatas.clear();
                    JSONObject returnData = result.getJSONObject("returnData");
                    if (returnData.has("traceAllList")) {
                        JSONArray loginList = returnData.getJSONArray("traceAllList");
                        int totalCount = 0;
                        // Each entry of traceAllList becomes one group map. Every item field is
                        // URL-decoded as UTF-8, and "select" starts at "0". "stock" and "status"
                        // are stored only when present, and onBindViewHolder treats a missing key
                        // as not "1".
                        for (int i = 0; i < loginList.length(); i++) {
                            JSONObject jsonobject = (JSONObject) loginList.get(i);

                            HashMap map = new HashMap();
                            map.put("time", jsonobject.getString("time"));

                            ArrayList listGoods = new ArrayList();
                            JSONArray arrayGoodsList = jsonobject.getJSONArray("goodsList");
                            for (int j = 0; j < arrayGoodsList.length(); j++) {
                                JSONObject jsonobjectGoods = (JSONObject) arrayGoodsList.get(j);

                                HashMap mapGoods = new HashMap();
                                mapGoods.put("traceId", URLDecoder.decode(jsonobjectGoods.getString("traceId"),"UTF-8"));
                                mapGoods.put("id", URLDecoder.decode(jsonobjectGoods.getString("id"),"UTF-8"));
                                mapGoods.put("title", URLDecoder.decode(jsonobjectGoods.getString("title"),"UTF-8"));
                                mapGoods.put("image", URLDecoder.decode(jsonobjectGoods.getString("image"),"UTF-8"));
                                mapGoods.put("price", URLDecoder.decode(jsonobjectGoods.getString("price"),"UTF-8"));
                                mapGoods.put("numsBegin", URLDecoder.decode(jsonobjectGoods.getString("numsBegin"),"UTF-8"));
                                mapGoods.put("collect", URLDecoder.decode(jsonobjectGoods.getString("collect"),"UTF-8"));
                                mapGoods.put("select", "0");
                                if (jsonobjectGoods.has("stock")) {
                                    mapGoods.put("stock", URLDecoder.decode(jsonobjectGoods.getString("stock"), "UTF-8"));
                                }
                                if (jsonobjectGoods.has("status")) {
                                    mapGoods.put("status", URLDecoder.decode(jsonobjectGoods.getString("status"), "UTF-8"));
                                }
                                listGoods.add(mapGoods);
                            }
                            // Counts items across all groups in this page and compares the total
                            // with the page size of 14. Example: groups of 5 and 6 items give 11,
                            // which is below 14, so setNoMoreData(true) stops further load-more.
                            // Exactly 14 items keep load-more enabled.
                            totalCount = totalCount + arrayGoodsList.length();
                            map.put("goodsList", listGoods);

                            mDatas.add(map);
                        }
                        if (totalCount < 14) {
                            refreshLayout.setNoMoreData(true);
                        } else {
                            refreshLayout.setNoMoreData(false);
                        }

                        adapter.notifyDataSetChanged();
                    }
                }

                // Every item in a freshly loaded first page has "select" "0", so the select-all
                // header and its flag are cleared to match.
                vAllPick.setSelected(false);
                bIsAllEdit=false;

                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });
        JSONObject reqJsonObject = new JSONObject();
        try {
            reqJsonObject.put("userId", AppConstants.userName);
            reqJsonObject.put("userPwd", AppConstants.loginPwd);
            // The page size is sent as the string "14", the same number both success callbacks
            // compare totalCount against.
            reqJsonObject.put("pageSize", "14");
            reqJsonObject.put("qORh", "0");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        handlerThread.request(false, "getMyTrace", reqJsonObject.toString());
    }

    /**
     * Loads the page after the given traceId and adds it to mDatas without clearing. A returned
     * group whose "time" equals an existing group's "time" has its items appended to that group;
     * otherwise the group is added at the end. Example: if the last held group T has 10 items and
     * the page returns T with 4 items and U with 10, T grows to 14 items and U becomes a new
     * group.
     */
    private void getMyTraceMsg(String qORh, String traceId){
        HandlerThread handlerThread = new HandlerThread(MineTraceActivity.this, true);
        handlerThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusError(int returnData, int statusCode, String errorInfo) {
                if (errorInfo.length() > 0) {
                    CommonUtils.showLongToast(MineTraceActivity.this, errorInfo);
                }
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void ProcessStatusSuccess(JSONObject result) throws Exception {
                String fileUrl = result.getString("returnData");
                if (fileUrl.length() > 0) {
                    JSONObject returnData = result.getJSONObject("returnData");
                    if (returnData.has("traceAllList")) {
                        JSONArray loginList = returnData.getJSONArray("traceAllList");
                        int totalCount = 0;
                        for (int i = 0; i < loginList.length(); i++) {
                            JSONObject jsonobject = (JSONObject) loginList.get(i);

                            HashMap map = new HashMap();
                            map.put("time", jsonobject.getString("time"));

                            ArrayList listGoods = new ArrayList();
                            JSONArray arrayGoodsList = jsonobject.getJSONArray("goodsList");
                            for (int j = 0; j < arrayGoodsList.length(); j++) {
                                JSONObject jsonobjectGoods = (JSONObject) arrayGoodsList.get(j);

                                HashMap mapGoods = new HashMap();
                                mapGoods.put("traceId", URLDecoder.decode(jsonobjectGoods.getString("traceId"), "UTF-8"));
                                mapGoods.put("id", URLDecoder.decode(jsonobjectGoods.getString("id"), "UTF-8"));
                                mapGoods.put("title", URLDecoder.decode(jsonobjectGoods.getString("title"), "UTF-8"));
                                mapGoods.put("image", URLDecoder.decode(jsonobjectGoods.getString("image"), "UTF-8"));
                                mapGoods.put("price", URLDecoder.decode(jsonobjectGoods.getString("price"), "UTF-8"));
                                mapGoods.put("numsBegin", URLDecoder.decode(jsonobjectGoods.getString("numsBegin"), "UTF-8"));
                                mapGoods.put("collect", URLDecoder.decode(jsonobjectGoods.getString("collect"), "UTF-8"));
                                mapGoods.put("select", "0");
                                if (jsonobjectGoods.has("stock")) {
                                    mapGoods.put("stock", URLDecoder.decode(jsonobjectGoods.getString("stock"), "UTF-8"));
                                }
                                if (jsonobjectGoods.has("status")) {
                                    mapGoods.put("status", URLDecoder.decode(jsonobjectGoods.getString("status"), "UTF-8"));
                                }
                                listGoods.add(mapGoods);
                            }
                            totalCount = totalCount + arrayGoodsList.length();
                            map.put("goodsList", listGoods);

                            /** 判断当前组如果存在，就直接添加组内数据 */
                            String newTime = jsonobject.getString("time");
                            boolean ifHas = false;
                            loop:
                            for (int m = 0; m < mDatas.size(); m++) {
                                HashMap dataMap = (HashMap) mDatas.get(m);
                                String time = (String)dataMap.get("time");
                                if (newTime.equals(time)) {
                                    ArrayList goodsList =(ArrayList)dataMap.get("goodsList");
                                    // The items go into the existing group's list; the map built
                                    // above for this entry is then dropped and never added.
                                    goodsList.addAll(listGoods);
                                    ifHas = true;
                                    break loop;
                                }
                            }
                            /** 如果不存在则添加 */
                            if(!ifHas){
                                mDatas.add(map);
                            }
                        }
                        // New items arrive with "select" "0", so once any were added the list can
                        // no longer be fully selected and the header is cleared. A page with zero
                        // items keeps the previous select-all state.
                        if (totalCount > 0) {
                            vAllPick.setSelected(false);
                            bIsAllEdit=false;
                        }
                        // Same rule as the first-page loader: fewer than 14 items in this page
                        // means there are no more pages.
                        if (totalCount < 14) {
                            refreshLayout.setNoMoreData(true);
                        } else {
                            refreshLayout.setNoMoreData(false);
                        }

                        adapter.notifyDataSetChanged();
                    }
                }

                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });
        JSONObject reqJsonObject = new JSONObject();
        try {
            reqJsonObject.put("userId", AppConstants.userName);
            reqJsonObject.put("userPwd", AppConstants.loginPwd);
            reqJsonObject.put("pageSize", "14");
            reqJsonObject.put("qORh", qORh);
            // The value "0" means no cursor, and then no traceId key is sent; onLoadMore passes
            // the last held traceId instead.
            if (!traceId.equals("0")) {
                reqJsonObject.put("traceId", traceId);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        handlerThread.request(false, "getMyTrace", reqJsonObject.toString());
    }

    /**
     * Returns the traceId of the last item in the last group, or an empty string when mDatas is
     * empty. Requires the last group to hold at least one item, because the index used is
     * goodsList.size() - 1.
     */
    private String getLastTraceId(){
        String traceId = "";
        if(mDatas!=null && mDatas.size()>0){
            HashMap groupData =(HashMap) mDatas.get(mDatas.size()-1);
            ArrayList goodsList =(ArrayList)groupData.get("goodsList");
            HashMap childrenData =(HashMap)goodsList.get(goodsList.size()-1);
            traceId = (String)childrenData.get("traceId");
        }
        return traceId;
    }

    /*
    * 时间格式化
    * */
    public String timeFormat(String time) {

        // Formats a time string for the group header. It returns an empty string if the string
        // cannot be parsed with CommonUtils.getDateFormat().
        String result = "";

        Date date = null;
        try {
            date = CommonUtils.getDateFormat().parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (date == null) return result;

        Calendar c_now = Calendar.getInstance();
        Date d_now = new Date(System.currentTimeMillis());
        c_now.setTime(d_now);

        Calendar c_date = Calendar.getInstance();
        c_date.setTime(date);

        // The year is prefixed only when the date falls in a different calendar year from now, so
        // dates in the current year show only month and day.
        if (c_date.get(Calendar.YEAR) != c_now.get(Calendar.YEAR)) //是否本年
            result += String.format("%d年", c_date.get(Calendar.YEAR));

        // Calendar.MONTH counts from zero, so a March date has MONTH 2 and prints "3月" after the +
        // 1.
        result += String.format("%d月", c_date.get(Calendar.MONTH) + 1);
        result += String.format("%d日", c_date.get(Calendar.DAY_OF_MONTH));
        return result;
    }
    //列表适配器
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        /*
         * 根据总的position找到所在分组中对应的商品数据
         * */
        private HashMap getPosData(int position){
            // Walks the groups and keeps childPosition as the flat index where the current group
            // starts. Example: with group sizes 3 and 2, position 4 misses group 0 (rows 0–2),
            // childPosition becomes 3, then falls in group 1 (rows 3–4) at index 4 - 3 = 1. A
            // position past the last row returns null.
            int childPosition=0;
            for (int i = 0; i < getGroup(); i++) {
                ArrayList goodsList =(ArrayList)((HashMap)mDatas.get(i)).get("goodsList");
                int num=0;
                num=goodsList.size();
                if(position>=childPosition && position<childPosition+num){
                    ArrayList goodsList2 =(ArrayList)((HashMap)mDatas.get(i)).get("goodsList");
                    HashMap data =(HashMap)goodsList2.get(position-childPosition);
                    return data;
                }else{
                    childPosition=childPosition+num;
                }
            }
            return null;
        }

        /**
         * Uses the same walk as getPosData but returns the group's "time". A position past the
         * last row returns an empty string.
         */
        private String getPosTime(int position){
            int childPosition=0;
            for (int i = 0; i < getGroup(); i++) {
                ArrayList goodsList =(ArrayList)((HashMap)mDatas.get(i)).get("goodsList");
                int num=0;
                num=goodsList.size();
                if(position<childPosition+num){
                    HashMap data =(HashMap)mDatas.get(i);
                    String time =(String)data.get("time");
                    return time;
                }else{
                    childPosition=childPosition+num;
                }
            }
            return "";
        }
        /**
         * Returns true only when the position equals some group's starting offset. Example: with
         * sizes 3 and 2 the starts are 0 and 3. Position 3 skips group 0 (childPosition becomes 3)
         * and then matches; position 4 passes both groups and the method returns false.
         */
        private boolean isFirst(int position){//position是否是组的开头
            int childPosition=0;
            for (int i = 0; i < mDatas.size(); i++) {
                ArrayList goodsList =(ArrayList)((HashMap)mDatas.get(i)).get("goodsList");
                int num=0;
                num=goodsList.size();
                if(position<=childPosition){
                    if(position==childPosition){
                        return true;
                    }else{
                        return false;
                    }
                }else{
                    childPosition=childPosition+num;
                }
            }
            return false;
        }

        /**
         * The number of groups, not rows; rows come from getItemCount.
         */
        public int getGroup() {
            return mDatas.size();
        }

        int getGroupNum(int groupPos) {
            ArrayList goodsList =(ArrayList)((HashMap)mDatas.get(groupPos)).get("goodsList");
            return goodsList.size();
        }

        @Override
        public int getItemCount() {
            int num=0;
            int groupCount=getGroup();
            for(int i=0;i<groupCount;i++){
                num=getGroupNum(i)+num;
            }
            return num;
        }
        private OnItemClickLitener mOnItemClickLitener;

        /**
         * Must be set before rows are bound, because onBindViewHolder attaches click handlers only
         * when a listener is present.
         */
        void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
            this.mOnItemClickLitener = onItemClickLitener;
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
            final HashMap hashMap = getPosData(position);

            //组内第一项显示日期
            if (isFirst(position)) {
                holder.ll_time.setVisibility(View.VISIBLE);
                String time = getPosTime(position);
                try {
                    if (CommonUtils.isToday(time)) {
                        holder.tv_time.setText("今天");
                    } else {
                        holder.tv_time.setText(timeFormat(time));
                    }
                } catch (ParseException e) {
                    holder.tv_time.setText(time);
                }
            } else {
                holder.ll_time.setVisibility(View.GONE);
            }

            //图像
            GlideUtils.loadWithDefault(MineTraceActivity.this, hashMap.get("image").toString(), holder.iv_icon);
            //标题
            holder.tv_tilte.setText((String) hashMap.get("title"));

            //价格
            double price = CommonUtils.parseDoubleSafe((String)hashMap.get("price"));
            // The price string goes through CommonUtils.parseDoubleSafe and is shown with two
            // decimals, for example "12.5" becomes "￥ 12.50".
            holder.tv_money.setText(String.format("￥ %.2f", price));

            holder.tv_qipi.setText(hashMap.get("numsBegin") + "件起批");// 第一个数字为数量

            // A "collect" value of "0" shows the not-collected icon; any other value shows the
            // collected icon.
            String isCollected=(String)hashMap.get("collect");
            if(isCollected.equals("0")){
                holder.iv_collect.setImageDrawable(getResources().getDrawable(R.drawable.new_seller_collect));
            }else{
                holder.iv_collect.setImageDrawable(getResources().getDrawable(R.drawable.product_collected));
            }

            //下架情况
            if ("1".equals(hashMap.get("stock"))
                    && "1".equals(hashMap.get("status"))) {
                holder.tv_invail.setVisibility(View.GONE);
            } else {
                holder.tv_invail.setVisibility(View.VISIBLE);
            }

            //是否被点击选中的情况
            if(bIsEdit) {
                holder.ll_adminBtn.setVisibility(View.VISIBLE);
                holder.iv_collect.setVisibility(View.GONE);
                holder.iv_share.setVisibility(View.GONE);

                holder.ll_adminBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String VALUE = "0";

                        if (hashMap.get("select").equals("1")) {
                            //点击结果
                            VALUE = "0";
                        } else {
                            //点击结果
                            VALUE = "1";
                        }

                        hashMap.put("select", VALUE);

                        if (isAllClick()) {
                            bIsAllEdit=true;
                            vAllPick.setSelected(true);
                        } else {
                            bIsAllEdit=false;
                            vAllPick.setSelected(false);
                        }

                        adapter.notifyDataSetChanged();
                    }
                });


                // The pick indicator reflects the stored flag, so rebinding after any toggle or
                // select-all shows the current state.
                if (hashMap.get("select").equals("1")) {
                    holder.v_Pick.setSelected(true);
                } else {
                    holder.v_Pick.setSelected(false);
                }
            }else{
                holder.ll_adminBtn.setVisibility(View.GONE);
                holder.iv_collect.setVisibility(View.VISIBLE);
                holder.iv_share.setVisibility(View.VISIBLE);
            }

            // Reads the collected state at tap time and calls "delFavProduct" when the item is
            // collected or "addFavProduct" when it is not; only the add request carries a channel
            // value read from the app's manifest metadata. On success the stored "collect" and the
            // icon are flipped and a toast is shown. The error callback is empty.
            holder.iv_collect.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final boolean isCollected = hashMap.get("collect").equals("1");

                    HandlerThread handlerThread = new HandlerThread(MineTraceActivity.this);
                    handlerThread.setCallback(new HandlerThread.StatusCallback() {
                        @Override
                        public void ProcessStatusError(int returnData, int statusCode, String errorInfo) {

                        }

                        @Override
                        public void ProcessStatusSuccess(JSONObject result) {
                            if(isCollected){
                                hashMap.put("collect", "0");
                                holder.iv_collect.setImageDrawable(getResources().getDrawable(R.drawable.new_seller_collect));

                                //收藏
                                CommonUtils.showShortToast(MineTraceActivity.this, getString(R.string.SellerHome_FavoriteProductDelOkHint));
                            }else{
                                hashMap.put("collect", "1");
                                holder.iv_collect.setImageDrawable(getResources().getDrawable(R.drawable.product_collected));

                                //收藏
                                CommonUtils.showShortToast(MineTraceActivity.this, getString(R.string.SellerHome_FavoriteProductAddOkHint));
                            }

                            adapter.notifyDataSetChanged();
                        }
                    });
                    JSONObject reqJsonObject = new JSONObject();
                    try {
                        reqJsonObject.put("userId", AppConstants.userName);
                        reqJsonObject.put("userPwd", AppConstants.loginPwd);
                        reqJsonObject.put("productId", hashMap.get("id"));
                        if (!isCollected){
                            reqJsonObject.put("channel", CommonUtils.readMetaData(MineTraceActivity.this, "BaiduMobAd_CHANNEL"));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if(isCollected){
                        handlerThread.request(true, "delFavProduct", reqJsonObject.toString());
                    }else{
                        handlerThread.request(true, "addFavProduct", reqJsonObject.toString());
                    }
                }
            });

            //分享
            holder.iv_share.setOnClickListener(new View.OnClickListener() {
                // Builds the share link from the product id and opens a ShareDialog with the
                // product title, a hint string and an empty image URL.
                public void onClick(View v) {
                    String title = (String) hashMap.get("title");
                    String goodsId = (String) hashMap.get("id");

                    String goodsImgUrl = "";
                    String linkUrl = String.format("https://m.mall.example/detail/%s",goodsId);

                    dialog = new ShareDialog(MineTraceActivity.this, title, getString(R.string.Share_ProductHint), goodsImgUrl, linkUrl, "");
                    dialog.show();
                }
            });
            //点击事件
            if (mOnItemClickLitener != null) {
                //监听布局控件的点击事件，而不是监听整个条目
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(holder.itemView, pos);
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
                        return true;
                    }
                });
            }

        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // Inflates item_minetrance with attachToRoot false, because RecyclerView attaches the
            // row itself.
            MyAdapter.MyViewHolder viewHolder = new MyAdapter.MyViewHolder(LayoutInflater.from(MineTraceActivity.this).inflate(R.layout.item_minetrance, viewGroup, false));
            return viewHolder;
        }

        /**
         * Looks up each child view once per inflated row, so binding does not search the row
         * again.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            LinearLayout ll_time;
            TextView tv_time;
            ImageView iv_icon;
            TextView tv_tilte;
            TextView tv_money;
            TextView tv_qipi;
            ImageView iv_collect;
            ImageView iv_share;
            TextView tv_invail;
            RelativeLayout ll_adminBtn;
            View v_Pick;
            MyViewHolder(View view) {
                super(view);

                ll_time = (LinearLayout) view.findViewById(R.id.ll_time);
                tv_time = (TextView) view.findViewById(R.id.tv_time);
                iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                tv_tilte = (TextView) view.findViewById(R.id.tv_tilte);
                tv_money = (TextView) view.findViewById(R.id.tv_money);
                tv_qipi = (TextView) view.findViewById(R.id.tv_qipi);
                iv_collect = (ImageView) view.findViewById(R.id.iv_collect);
                iv_share = (ImageView)view.findViewById(R.id.iv_share);
                tv_invail = (TextView) view.findViewById(R.id.tv_invail);
                ll_adminBtn=(RelativeLayout)view.findViewById(R.id.ll_adminBtn);
                v_Pick=view.findViewById(R.id.vPick);
            }
        }

    }
    class MyItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

            // Adds a 2-pixel offset below every row and draws nothing, so the gap shows whatever
            // is behind the list.
            outRect.set(0, 0, 0, 2);
        }
    }
    //点击事件或其他
    public interface OnItemClickLitener {
        /**
         * The position is the row's place in the flattened list, which the receiver resolves to an
         * item with getPosData.
         */
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
