/*
 * Loads a seller's newest goods from "getSellerGoodsNew" in pages of 14 and shows them in a
 * RecyclerView through an adapter that gets both the product rows and their distinct time values.
 * onViewCreated sizes the container, hands the layout manager and measured header height to the
 * host SellerHomeFragmentActivity, and requests the first page. Each successful response appends
 * rows to listNew, rebuilds listTime and advances index. A scroll listener asks for the next page,
 * with isLoading and iAllRecordNums deciding whether another request may go out.
 */
package com.qh.qh2298.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.utils.CommonUtils;
import com.app.utils.HandlerThread;
import com.qh.qh2298.R;
import com.qh.qh2298.SellerHomeFragmentActivity;
import com.qh.qh2298.adpater.NewRecycleViewAdpater;
import com.qh.qh2298.adpater.SellerTimeAdpater;
import com.qh.widget.RecycleViewLayoutManager;
import com.qh.widget.ScrollViewContainer;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SellerNewGoodsFragment extends Fragment {

    private HandlerThread handSearch;
    private String sellerId;
    private TextView tvNew;
    private TextView tvTip;
    /**
     * Product rows from every page loaded so far, each keyed by id, title, image, price, nums and
     * time; the adapter holds this same list, so appended rows appear after notifyDataSetChanged.
     */
    private List<Map<String, String>> listNew = new ArrayList<>();
    private SellerTimeAdpater sellerNewAdpater;
    /**
     * Title height from the arguments, subtracted from the usable screen height when sizing
     * layAll.
     */
    private int heightTopBottom;
    private View header;
    private NewRecycleViewAdpater newRecycleViewAdpater;
    private RecycleViewLayoutManager layoutManager;
    /**
     * Page number sent with the next request; starts at 1 and only advances after a page that
     * reported records.
     */
    private int index = 1;
    /**
     * Total record count from the server's dataCount; paging stops once listNew holds this many
     * rows.
     */
    private int iAllRecordNums;
    /**
     * True while a request is pending; both callbacks clear it, so a second page request cannot
     * start on top of one already in progress.
     */
    private boolean isLoading;
    /**
     * Distinct time strings in the order they first appear in listNew, given to the adapter with
     * the rows.
     */
    private List listTime = new ArrayList();
    private RecyclerView recyclerView;
    private FrameLayout layAll;
    private View loadView;
    private View footView;
    private ScrollViewContainer layoutScroll;
    private FrameLayout layoutParent;

    public SellerNewGoodsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the values that newInstance stores in the arguments bundle.
        Bundle bundle = getArguments();
        sellerId = bundle.getString("sellerId");
        heightTopBottom = bundle.getInt("titleHeight");
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.seller_new_list, null);
        return view;
    }

    public static SellerNewGoodsFragment newInstance(String sellerId, int titleHeight) {
        SellerNewGoodsFragment fragment = new SellerNewGoodsFragment();
        Bundle data = new Bundle();
        data.putString("sellerId", sellerId);
        data.putInt("titleHeight", titleHeight);
        fragment.setArguments(data);
        return fragment;
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTip = (TextView) view.findViewById(R.id.tvTip);
        recyclerView = view.findViewById(R.id.recyclerView);
        layAll = view.findViewById(R.id.layAll);
        layoutManager = new RecycleViewLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        newRecycleViewAdpater = new NewRecycleViewAdpater(listTime, listNew, getActivity());
        recyclerView.setAdapter(newRecycleViewAdpater);

        // The next page is requested only when scrolling settles, the last item is fully visible,
        // the last movement was downward, no request is pending and fewer rows than the total are
        // loaded.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            //标记:判断是否可以加载数据
            boolean isSlidingToLast = false;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // 屏幕状态为停止滚动
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 判断是否滚动到底部
                    if (manager.findLastCompletelyVisibleItemPosition() == manager.getItemCount() - 1) {
                        //加载更多功能的代码
                        if (isSlidingToLast && !isLoading && listNew.size() < iAllRecordNums) {
                            getNewProduct();
                        }
                    }
                }

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Remembers the direction of the latest scroll step: a positive dy means the
                // content moved toward its end, so settling at the bottom after an upward drag
                // does not load more.
                isSlidingToLast = dy > 0;
            }
        });

        int width = CommonUtils.getScreenWidth(getActivity());
        // Visible height is the screen minus the status bar and the title; for example 1920 - 72 -
        // 200 = 1648 pixels.
        int height = CommonUtils.getScreenHeight(getActivity()) - CommonUtils.getStatusBarHeight(getActivity()) - heightTopBottom;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layAll.setLayoutParams(layoutParams);
        header = LayoutInflater.from(getActivity()).inflate(R.layout.seller_header, null);
        // Measuring with 0, 0 means UNSPECIFIED in both dimensions, so the measured height is the
        // header's natural height, which the host activity receives along with the layout manager.
        header.measure(0, 0);
        ((SellerHomeFragmentActivity) getActivity()).setChangeListener(layoutManager, header.getMeasuredHeight());
        ((SellerHomeFragmentActivity) getActivity()).setPagerPos(view, 1);
        // Requests page 1 once the views and adapter are ready.
        getNewProduct();
    }

    /**
     * Builds and sends one page request for the current index; the callback is created on the
     * first call and reused for every later page.
     */
    private void getNewProduct() {
        if (handSearch == null) {
            handSearch = new HandlerThread(this, true);
            handSearch.setCallback(new HandlerThread.StatusCallback() {
                @Override
                public void ProcessStatusSuccess(JSONObject dataMapResult) throws Exception {
                    isLoading = false;
                    JSONObject returnData = dataMapResult.getJSONObject("returnData");
                    if (returnData.has("dataCount")) {
                        ((SellerHomeFragmentActivity) getActivity()).setNewsNum(returnData.getString("dataCount"));
                    }
                    // The total is parsed from the same dataCount string and drives both the empty
                    // check and the end-of-paging checks.
                    iAllRecordNums = Integer.valueOf(returnData.getString("dataCount"));
                    JSONArray jsonArr = returnData.getJSONArray("productList");
                    // A total of zero hides the list and shows the tip view instead.
                    if (iAllRecordNums > 0) {
                        for (int j = 0; j < jsonArr.length(); j++) {
                            JSONObject obj = (JSONObject) jsonArr.opt(j);
                            Map<String, String> tempHash = new HashMap<>();
                            // Every field except image is URL-decoded as UTF-8 before storing.
                            tempHash.put("id", URLDecoder.decode(obj.getString("id"), "UTF-8"));
                            tempHash.put("title", URLDecoder.decode(obj.getString("title"), "UTF-8"));
                            tempHash.put("image", obj.getString("image"));
                            tempHash.put("price", URLDecoder.decode(obj.getString("price"), "UTF-8"));
                            tempHash.put("nums", URLDecoder.decode(obj.getString("nums"), "UTF-8"));
                            tempHash.put("time", URLDecoder.decode(obj.getString("time"), "UTF-8"));
                            listNew.add(tempHash);
                        }
                        // Rescans all rows, not just the new page, adding each time value not yet
                        // present; rows with times A, A, B give listTime [A, B].
                        for (int i = 0; i < listNew.size(); i++) {
                            if (!listTime.contains(listNew.get(i).get("time"))) {
                                listTime.add(listNew.get(i).get("time"));
                            }
                        }
                        // index moves on only after a successful page, so the next scroll asks for
                        // the following page.
                        index++;
                        newRecycleViewAdpater.notifyDataSetChanged();
                        // When loaded rows reach the total, for example 14 + 14 + 2 = 30 of 30,
                        // the adapter's setShow is switched off.
                        if (iAllRecordNums <= listNew.size()) {
                            newRecycleViewAdpater.setShow(false);
                        }
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        tvTip.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void ProcessStatusError(int cmd, int errorNo, String errorMsg) {
                    // index is unchanged here, so a later scroll to the bottom requests the same
                    // page again.
                    isLoading = false;
                    CommonUtils.showShortToast(getActivity(), errorMsg);
                }

            });
        }

        JSONObject jsonObjToken = new JSONObject();
        try {
            jsonObjToken.put("sellerId", sellerId);
            // pageIndex and pageSize are sent as strings rather than numbers.
            jsonObjToken.put("pageIndex", String.valueOf(index));
            jsonObjToken.put("pageSize", "14");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set just before the request so the scroll listener skips duplicates until a callback
        // clears it.
        isLoading = true;
        handSearch.request(false, "getSellerGoodsNew", jsonObjToken.toString());
    }
}
