/*
 * Shows the signed-in user's refund orders as a paged, pull-to-refresh list and opens a refund's
 * detail screen when a row is tapped. Each server page is flattened into maps in one shared list
 * that both the activity and the adapter read. A refresh asks for page 1 and clears the list, and
 * each successful response moves the page counter on for the next load-more. The adapter shows one
 * row per run of adjacent products with the same id. The refund's header is shown only on its
 * first product and the totals only on its last.
 */
package com.qh.qh2298;

import android.app.Activity;
import android.content.Context;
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
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefundListActivity extends MyActivity {
    private MyAdapter mAdapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Page number sent with the next request; the value 1 marks a refresh whose response replaces
     * the list instead of appending to it.
     */
    private int currentIndex;
    private static int REFUNDDETAIL = 1002;
    /**
     * Shared with the adapter as its mData. Each element is a map of one refund's fields plus a
     * "productList" list of product maps.
     */
    private ArrayList arrayList;

    /**
     * Builds the request body from the stored login and the given page, then sends it. The
     * callback parses the result and closes whichever refresh or load-more animation is running.
     */
    private void getRefundData(int currentIndex) {
        // With 14 per page and a server dataCount of 20, page 1 fills 14 refunds and page 2 the
        // remaining 6, after which paging stops.
        int nPageSize = 14;
        HandlerThread mHandlerThread = new HandlerThread(RefundListActivity.this, true);
        mHandlerThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject jsonObject) {
                processReturnDataTransit(jsonObject);
                // The same request serves both gestures, so the layout's current state decides
                // which animation to finish.
                if (refreshLayout.isRefreshing()){
                    // 刷新完成
                    refreshLayout.finishRefresh();
                }else {
                    // 加载完成
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void ProcessStatusError(int i, int i1, String s) {
                CommonUtils.showShortToast(RefundListActivity.this, s);
                if (refreshLayout.isRefreshing()){
                    // Passing false ends the animation in its failed state instead of its success
                    // state.
                    refreshLayout.finishRefresh(false);
                }else {
                    refreshLayout.finishLoadMore(false);
                }
            }
        });
        JSONObject jobj = new JSONObject();
        try {
            // The server identifies the user by the name and password kept in AppConstants, so
            // they must be set before this screen loads.
            jobj.put("userId", AppConstants.userName);
            jobj.put("userPwd", AppConstants.loginPwd);
            jobj.put("pageIndex", String.valueOf(currentIndex));
            jobj.put("pageSize", "" + nPageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHandlerThread.request(false, "getRefundList", jobj.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REFUNDDETAIL && requestCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            refreshLayout.autoRefresh();
        }else {
            // Any RESULT_OK from a started activity is passed on to this screen's caller and calls
            // refreshLayout.autoRefresh() again.
            if (resultCode == Activity.RESULT_OK){
                setResult(Activity.RESULT_OK);
                refreshLayout.autoRefresh();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_list);
        initTitle(getString(R.string.Title_Refund_List));
        setTitleMenu(null, null);

        arrayList = new ArrayList();
        RecyclerView rv = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to 1 makes processReturnDataTransit clear the old rows before adding
                // the new first page.
                currentIndex = 1;
                getRefundData(currentIndex);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // currentIndex was already moved on by the previous response, so this asks for the
                // following page.
                getRefundData(currentIndex);
            }
        });
        rv.setLayoutManager(layoutManager);
        mAdapter = new MyAdapter(this, arrayList);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(RefundListActivity.this, RefundDetailActivity.class);
                // position counts product rows, not refunds, so getPostionGroup maps it back to
                // the refund whose "id" the detail screen needs.
                Map map = mAdapter.getPostionGroup(position);
                intent.putExtra("id", (String) map.get("id"));
                startActivityForResult(intent, REFUNDDETAIL);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        rv.setAdapter(mAdapter);
        // Starts the refresh animation and fires onRefresh, which loads page 1 without a manual
        // pull.
        refreshLayout.autoRefresh();
    }

    /**
     * Turns one server page into refund maps, appends them to arrayList, or replaces it when
     * currentIndex is 1, and updates the no-more-data state. Each product map gets "isFirst" and
     * "isEnd" flags so the adapter knows which rows carry the header and footer.
     */
    private void processReturnDataTransit(JSONObject rootjobj) {
        if (currentIndex == 1) {
            arrayList.clear();
        }
        // The counter moves on as soon as a response arrives, before parsing, so the next
        // load-more asks for the page after this one.
        currentIndex++;
        try {
            JSONObject retData = rootjobj.getJSONObject("returnData");
            // dataCount is the server's total number of refunds, not the size of this page. It is
            // later compared with the accumulated list size.
            int dataCount = Integer.valueOf(retData.getString("dataCount")).intValue();
            // A zero count or an empty refundList adds nothing and skips the adapter notify, but
            // still updates the no-more-data flag below.
            if (dataCount > 0 && retData.getString("refundList").length() > 0){
                JSONArray groupArray = retData.getJSONArray("refundList");
                for (int i = 0; i < groupArray.length(); i++) {
                    Map<String, Object> map = new HashMap<>();
                    JSONObject object = (JSONObject) groupArray.opt(i);
                    map.put("id", object.getString("id"));
                    map.put("orderId", object.getString("orderId"));
                    map.put("serial", object.getString("serial"));
                    // Text fields come URL-encoded and are decoded as UTF-8. Ids, amounts, time
                    // and image are stored as received.
                    map.put("status", URLDecoder.decode(object.getString("status"), "UTF-8"));
                    map.put("userId", object.getString("userId"));
                    map.put("userLoginName", URLDecoder.decode(object.getString("userLoginName"), "UTF-8"));
                    map.put("userName", URLDecoder.decode(object.getString("userName"), "UTF-8"));
                    map.put("mnyOrder", object.getString("mnyOrder"));
                    map.put("mnyRefund", object.getString("mnyRefund"));
                    map.put("time", object.getString("time"));

                    JSONArray childArray = object.getJSONArray("productList");
                    List<Object> list = new ArrayList<>();
                    Map<String, Object> childMap;
                    JSONObject childobj;

                    // An empty productList gives null here, and the exception that follows is
                    // caught below. That stops the rest of the page, but refunds already added
                    // stay in the list.
                    JSONObject lastChildObj = (JSONObject) childArray.opt(childArray.length() - 1);
                    String lastId = lastChildObj.getString("id");

                    for (int j = 0; j < childArray.length(); j++) {
                        childMap = new HashMap<>();
                        childobj = (JSONObject) childArray.opt(j);
                        childMap.put("id", childobj.getString("id"));
                        childMap.put("title", URLDecoder.decode(childobj.getString("title"), "UTF-8"));
                        childMap.put("attribVal", URLDecoder.decode(childobj.getString("attribVal"), "UTF-8"));
                        childMap.put("image", childobj.getString("image"));
                        childMap.put("price", childobj.getString("price"));
                        childMap.put("nums", childobj.getString("nums"));
                        // Only the first product of a refund is flagged, so the header with refund
                        // id, name and status appears once per refund.
                        if (j == 0) {
                            childMap.put("isFirst", "1");
                        }else {
                            childMap.put("isFirst", "0");
                        }
                        // Comparing by id rather than by index also flags the first entry of a
                        // repeated final id. For products p1, p2, p2, the entry at index 1 gets
                        // "1", and that is the entry the adapter binds for the p2 row.
                        if (childMap.get("id").equals(lastId)){
                            childMap.put("isEnd", "1");
                        }else {
                            childMap.put("isEnd", "0");
                        }
                        list.add(childMap);
                    }
                    map.put("productList", list);
                    // 插入数据源当中
                    arrayList.add(map);
                }
                // Nothing caches row counts, so a full notify makes the adapter recount all rows
                // from the shared list.
                mAdapter.notifyDataSetChanged();
            }
            // Example: after 20 refunds are loaded with dataCount 20, further load-more is
            // disabled until a refresh resets the layout.
            refreshLayout.setNoMoreData(arrayList.size() >= dataCount);
        } catch (Exception e) {
            // Any parse or decode failure lands here. Rows parsed before it remain, and the
            // refresh or load-more callback still finishes as a success.
            e.printStackTrace();
        }
    }

    /**
     * Receives the adapter row position at click time. The receiver must map it back to a refund
     * itself.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int postion);

        void onItemLongClick(View view, int postion);
    }

    /**
     * Presents several refunds as one flat list whose rows are runs of adjacent products with the
     * same id. Each position is turned back into a product and its refund by walking mData from
     * the start.
     */
    public static class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private Context mContext;
        /**
         * Holds the same list object as the activity, so parsing there changes what this adapter
         * shows once notified.
         */
        private ArrayList mData;
        private OnItemClickListener onItemClickListener;

        MyAdapter(Context context, ArrayList data) {
            mContext = context;
            mData = data;
        }

        /**
         * 获取退款单的个数
         */
        public int getGroup() {
            return mData.size();
        }

        /**
         * 获取某个退款单中的商品行数（按商品id区分，相邻id相同的只算一行）
         */
        int getGroupCount(int position) {
            // Counts runs of equal adjacent ids: products p1, p1, p2 give 2 rows, while p1, p2, p1
            // give 3.
            List<Map<String, Object>> data = (List<Map<String, Object>>) ((Map) mData.get(position)).get("productList");
            String lastId = "";
            int lineNum = 0;
            for (int i = 0; i < data.size(); i++) {
                Map<String, Object> map = data.get(i);
                if (!map.get("id").equals(lastId)) {
                    lastId = (String) map.get("id");
                    lineNum++;
                }
            }
            return lineNum;
        }

        @Override
        public int getItemCount() {
            // Sums the row counts of all refunds. For refunds with 2 and 1 rows this gives 3.
            if (mData == null) {
                return 0;
            } else {
                int num = 0;
                for (int i = 0; i < getGroup(); i++) {
                    num = num + getGroupCount(i);
                }
                return num;
            }
        }

        /**
         * Walks refunds in order and decrements position at the start of each run of ids. lastId
         * restarts at "" for each refund. Example: refund A [p1, p1, p2] and B [p3], position 2:
         * p1 takes it to 1, p2 to 0, and B's p3 is returned. A position beyond the last row gives
         * null.
         */
        Map getItemMsg(int position) {
            // 遍历所有退款单
            for (int i = 0; i < mData.size(); i++) {
                List<Map<String, Object>> data = (List<Map<String, Object>>) ((Map) mData.get(i)).get("productList");
                String lastId = "";
                for (int j = 0; j < data.size(); j++) {
                    Map<String, Object> map = data.get(j);
                    // 找到列表位置对应的商品行
                    if (position == 0 && !map.get("id").equals(lastId)) {
                        return map;
                    }
                    if (!map.get("id").equals(lastId)) {
                        lastId = (String) map.get("id");
                        position--;
                    }
                }
            }
            return null;
        }

        /**
         * Same walk as getItemMsg, but it returns the enclosing refund map, so both methods must
         * keep the same row rules or a row's product and header would disagree.
         */
        Map getPostionGroup(int position) {
            for (int i = 0; i < mData.size(); i++) {
                Map<String, Object> obj = (Map<String, Object>) mData.get(i);
                List<Map<String, Object>> data = (List<Map<String, Object>>) obj.get("productList");
                String lastId = "";
                for (int j = 0; j < data.size(); j++) {
                    Map<String, Object> map = data.get(j);
                    // 找到列表位置所在的退款单
                    if (position == 0 && !map.get("id").equals(lastId)) {
                        return obj;
                    }
                    if (!map.get("id").equals(lastId)) {
                        lastId = (String) map.get("id");
                        position--;
                    }
                }
            }
            return null;
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        /**
         * Replaces the list reference, so later changes to the caller's old list no longer reach
         * this adapter.
         */
        public void updateData(ArrayList datas) {
            mData = datas;
            notifyDataSetChanged();
        }


        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
            // Each lookup scans mData from the start, so binding cost grows with the number of
            // rows before this position. A null result leaves the recycled view as it was.
            Map itemMap = getItemMsg(position);
            Map groupMap = getPostionGroup(position);
            if (itemMap != null && groupMap != null) {
                // Recycled views keep their old visibility, so both branches must set it
                // explicitly.
                if (itemMap.get("isFirst").equals("1")) {
                    viewHolder.ll_topView.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.ll_topView.setVisibility(View.GONE);
                }

                if (itemMap.get("isEnd").equals("1")) {
                    viewHolder.rl_bottomView.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.rl_bottomView.setVisibility(View.GONE);
                }

                String strs = String.format(mContext.getString(R.string.refund_list_refund_id), groupMap.get("id"));
                viewHolder.tv_refundId.setText(strs);
                viewHolder.tv_companyName.setText((String) groupMap.get("userName"));
                viewHolder.tv_refundState.setText((String) groupMap.get("status"));
                GlideUtils.loadWithDefault(mContext, itemMap.get("image").toString(), viewHolder.iv_imageIcon);
                viewHolder.tv_productName.setText((String) itemMap.get("title"));
                strs = String.format(mContext.getString(R.string.refund_list_total_money), (String) groupMap.get("mnyOrder"));
                viewHolder.tv_totalNumer.setText(strs);
                strs = String.format(mContext.getString(R.string.refund_list_refund_money), (String) groupMap.get("mnyRefund"));
                viewHolder.tv_refundNumer.setText(strs);

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemClickListener != null) {
                            // Read at click time, so the position matches the row's current place
                            // even if the list changed after binding.
                            int pos = viewHolder.getLayoutPosition();
                            onItemClickListener.onItemClick(viewHolder.itemView, pos);
                        }
                    }
                });

                viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (onItemClickListener != null) {
                            int pos = viewHolder.getLayoutPosition();
                            onItemClickListener.onItemLongClick(viewHolder.itemView, pos);
                        }
                        // Returning true consumes the long press, so a normal click does not also
                        // fire.
                        return true;
                    }
                });
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with the parent but not attached, since RecyclerView attaches the view
            // itself.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_refund_list, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Holds one product row's views, including the header block shown on a refund's first row
         * and the totals block shown on its last.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout ll_topView;
            TextView tv_refundId;
            TextView tv_companyName;
            TextView tv_refundState;
            ImageView iv_imageIcon;
            TextView tv_productName;
            TextView tv_totalNumer;
            TextView tv_refundNumer;
            RelativeLayout rl_bottomView;

            public ViewHolder(View itemView) {
                super(itemView);
                ll_topView = itemView.findViewById(R.id.ll_topView);
                tv_refundId = itemView.findViewById(R.id.tv_refundId);
                tv_companyName = itemView.findViewById(R.id.tv_companyName);
                tv_refundState = itemView.findViewById(R.id.tv_refundState);
                iv_imageIcon = itemView.findViewById(R.id.iv_imageIcon);
                tv_productName = itemView.findViewById(R.id.tv_productName);
                tv_totalNumer = itemView.findViewById(R.id.tv_totalNumer);
                tv_refundNumer = itemView.findViewById(R.id.tv_refundNumer);
                rl_bottomView = itemView.findViewById(R.id.rl_bottomView);
            }
        }
    }

    /**
     * Adds a fixed gap under every item view. Only the bottom edge is set.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        int mSpace;

        public SpaceItemDecoration(int space) {
            this.mSpace = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // mSpace is in pixels, as Rect offsets are.
            outRect.bottom = mSpace;
        }
    }
}
