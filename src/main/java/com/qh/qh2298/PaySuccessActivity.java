/*
 * Shows the payment result for the orders passed in the "orderList" extra. onCreate turns that
 * list into a JSON array of {"id"} objects, sets up a two-column grid whose PaySuccessAdapter
 * shares listProduct, wires the order-list and home buttons, and then calls doGetData. The
 * getPayScuInfo reply fills the buyer name, phone, address and total, adds products to the shared
 * list, and shows a promotion image either in a dialog or inline. Tapping a product image goes
 * through the adapter's OnItemClickListener to the product detail screen.
 */
package com.qh.qh2298;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.qh.common.AppConstants;
import com.qh.qh2298.util.DialogPayOk;
import com.app.utils.GlideUtils;
import com.app.utils.HandlerThread;
import com.app.utils.CommonUtils;
import com.qh.widget.MyActivity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaySuccessActivity extends MyActivity {
    /**
     * Built in onCreate from the intent extra and sent as "orderList" in the request.
     */
    private JSONArray aryOrder;
    TextView pasMoneys;
    RecyclerView recyclerView;
    TextView backHome;
    TextView seeOrder;
    private PaySuccessAdapter adapter;
    /**
     * The same list object is given to PaySuccessAdapter, so products added here appear after
     * notifyDataSetChanged.
     */
    private List<Map<String, String>> listProduct = new ArrayList<Map<String, String>>();
    TextView txtBuyName;
    TextView txtBuyTel;
    TextView txtBuyAddress;

    // 广告图片和链接
    private String sImagePayOk = "", sUrlPayOk = "";
    /**
     * Dialog promotion image; when it is non-empty, the dialog is shown instead of the inline
     * image.
     */
    private String sImagePayOkSmall = "";

    /**
     * Requests getPayScuInfo with the credentials and order array, then fills the views from
     * whichever optional keys returnData contains; a missing key leaves that view unchanged.
     */
    private void doGetData() {
        HandlerThread handlerGetData = new HandlerThread(this);
        handlerGetData.bindLoadingView((FrameLayout) findViewById(R.id.layAll), (RelativeLayout) findViewById(R.id.layDispAll));
        handlerGetData.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject jsonObj) throws Exception {
                // An empty returnData leaves the screen as laid out.
                if (jsonObj.getString("returnData").length() > 0) {
                    JSONObject jDate = jsonObj.getJSONObject("returnData");
                    if (jDate.has("buyName")) {
                        txtBuyName.setText(URLDecoder.decode(jDate.getString("buyName"), "UTF-8"));
                    }

                    if (jDate.has("buyTel")) {
                        txtBuyTel.setText(jDate.getString("buyTel"));
                    }
                    // 支付总金额
                    if (jDate.has("money")) {
                        // Formats the total with two decimals, so a parsed value of 12.5 is shown
                        // as ￥12.50.
                        pasMoneys.setText(String.format("￥%.2f", CommonUtils.parseDoubleSafe(jDate.getString("money"))));
                    }
                    if (jDate.has("buyAddress")) {
                        txtBuyAddress.setText(URLDecoder.decode(jDate.getString("buyAddress"), "UTF-8"));
                    }
                    if (jDate.has("productList")) {
                        // An empty productList string is skipped before getJSONArray, which would
                        // otherwise throw on it.
                        if (jDate.getString("productList").length() > 0) {
                            JSONArray listArr = jDate.getJSONArray("productList");
                            for (int i = 0; i < listArr.length(); i++) {
                                JSONObject itemObj = (JSONObject) listArr.opt(i);
                                Map<String, String> mapData = new HashMap<>();
                                mapData.put("id", itemObj.getString("id"));// 产品Id
                                mapData.put("title", URLDecoder.decode(itemObj.getString("title"), "UTF-8"));// 标题
                                mapData.put("image", itemObj.getString("image"));// image
                                mapData.put("price", itemObj.getString("price"));// price
                                mapData.put("nums", itemObj.getString("nums"));// nums
                                // Products are appended, never replacing earlier entries, and each
                                // becomes one grid cell.
                                listProduct.add(mapData);
                            }
                        }
                    }
                    // 图片链接
                    if (jDate.has("imgPayOk")) {
                        sImagePayOk = jDate.getString("imgPayOk");
                    }
                    // 链接地址
                    if (jDate.has("urlPayOk")) {
                        sUrlPayOk = jDate.getString("urlPayOk");
                    }

                    // 弹出框图片
                    if (jDate.has("imgPayOkSmall")) {
                        sImagePayOkSmall = jDate.getString("imgPayOkSmall");
                    }

                    RelativeLayout layPayOk = (RelativeLayout) findViewById(R.id.layPayOk);
                    // 判断是弹出框还是正常广告
                    if (sImagePayOkSmall.length() > 0) {
                        layPayOk.setVisibility(View.GONE);
                        new DialogPayOk(PaySuccessActivity.this, sImagePayOkSmall, new DialogPayOk.AdClickListener() {
                            @Override
                            public boolean imageClick() {
                                // Opens sUrlPayOk in WebActivity with autoRefresh set.
                                Intent intent = new Intent(PaySuccessActivity.this, WebActivity.class);
                                intent.putExtra("url", sUrlPayOk);
                                intent.putExtra("autoRefresh", true);
                                PaySuccessActivity.this.startActivity(intent);

                                layPayOk.setVisibility(View.VISIBLE);
                                return true;
                            }

                            @Override
                            public void onCloseClick() {
                                layPayOk.setVisibility(View.VISIBLE);
                            }
                        }).show();
                    } else {
                        // 图片为空 隐藏界面上下面的图片
                        layPayOk.setVisibility(sImagePayOk.length() > 0 ? View.VISIBLE : View.GONE);
                    }
                    // 显示主广告图片界面
                    if (sImagePayOk.length() > 0) {
                        ImageView ivPayOk = (ImageView) findViewById(R.id.ivPayOk);
                        ivPayOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The inline image opens a page only when a link was sent;
                                // otherwise the tap does nothing.
                                if (sUrlPayOk.length() > 0) {
                                    Intent intent = new Intent(PaySuccessActivity.this, WebActivity.class);
                                    intent.putExtra("url", sUrlPayOk);
                                    intent.putExtra("autoRefresh", true);
                                    PaySuccessActivity.this.startActivity(intent);
                                }
                            }
                        });

                        // Loads the image as a bitmap with no transformation and falls back to
                        // icon_null_1px if the load fails.
                        Glide.with(PaySuccessActivity.this).asBitmap().load(sImagePayOk)
                                .dontTransform()
                                .error(R.drawable.icon_null_1px)
                                .into(ivPayOk);
                    }
                    // Needed because listProduct was changed in place behind the adapter.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void ProcessStatusError(int iRetCode, int iRetData, String sErrMsg) {
            }
        });

        // input request
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userId", AppConstants.userName);
            jsonObj.put("userPwd", AppConstants.loginPwd);
            jsonObj.put("orderList", aryOrder);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        handlerGetData.requestWithLoading(true, "getPayScuInfo", jsonObj.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_success_layout);
        pasMoneys = (TextView) findViewById(R.id.pasMoneys);
        txtBuyName = (TextView) findViewById(R.id.txtBuyName);
        txtBuyTel = (TextView) findViewById(R.id.txtBuyTel);
        txtBuyAddress = (TextView) findViewById(R.id.txtBuyAddress);
        seeOrder = (TextView) findViewById(R.id.seeOrder);
        backHome = (TextView) findViewById(R.id.backHome);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // TITLE BAR
        initTitle("支付成功");
        setTitleMenu(null, null);

        // The intent must carry a serializable list of maps under "orderList"; each map's "id"
        // becomes one {"id": ...} object, in list order.
        List<Map<String, String>> mList = (List<Map<String, String>>) getIntent().getSerializableExtra("orderList");
        aryOrder = new JSONArray();
        for (int i = 0; i < mList.size(); i++) {
            JSONObject jOrder = new JSONObject();
            try {
                jOrder.put("id", mList.get(i).get("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            aryOrder.put(jOrder);
        }

        //展示
        GridLayoutManager manager = new GridLayoutManager(this, 2);

        // 设置布局管理器
        recyclerView.setLayoutManager(manager);
        // Nested scrolling is turned off so the grid does not scroll apart from its parent.
        recyclerView.setNestedScrollingEnabled(false);

        adapter = new PaySuccessAdapter(this, listProduct);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position comes from the image's tag, which maps straight back into
                // listProduct.
                String sId = listProduct.get(position).get("id");
                Intent intent = new Intent(PaySuccessActivity.this, ProductDetailFragmentActivity.class);
                intent.putExtra("id", sId);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);

        seeOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PaySuccessActivity.this,
                        OrderListActivity.class);
                // Closes this screen before opening the order list, so going back does not return
                // here.
                PaySuccessActivity.this.finish();
                PaySuccessActivity.this.startActivity(intent);
            }
        });
        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent();
                intent.setClass(PaySuccessActivity.this, MainActivity.class);
                // CLEAR_TOP with NEW_TASK brings MainActivity forward and removes the activities
                // above it in its task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        doGetData();
    }

    //define interface
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * 创建适配器
     */
    class PaySuccessAdapter extends RecyclerView.Adapter<PaySuccessAdapter.PayViewHolder> implements View.OnClickListener {
        private Context context;
        /**
         * The list given by the activity, not a copy, so the activity's additions show on refresh.
         */
        private List<Map<String, String>> mapList;

        PaySuccessAdapter(Context context, List<Map<String, String>> mapList) {
            this.context = context;
            this.mapList = mapList;
        }

        @Override
        public int getItemCount() {
            return mapList.size();
        }

        @Override
        public void onClick(View v) {
            // With no listener set, taps are ignored.
            if (mOnItemClickListener != null) {
                //注意这里使用getTag方法获取数据
                mOnItemClickListener.onItemClick(v, (int) v.getTag());
            }
        }

        /**
         * Set by the activity in onCreate through setOnItemClickListener.
         */
        private OnItemClickListener mOnItemClickListener = null;

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }

        @Override
        public void onBindViewHolder(@NonNull PayViewHolder holder, int position) {
            // Fields show the map's raw strings; a missing key gives null text.
            holder.txtNum.setText(mapList.get(position).get("nums"));
            holder.txtPrice.setText(mapList.get(position).get("price"));
            holder.txtTitle.setText(mapList.get(position).get("title"));
            GlideUtils.loadWithDefault(context, mapList.get(position).get("image"), holder.imgPhoto);

            // Only the image is clickable. Its tag is set again on every bind, so a recycled view
            // reports its current position.
            holder.imgPhoto.setOnClickListener(this);
            //将position保存在imgPhoto的Tag中，以便点击时进行获取
            holder.imgPhoto.setTag(position);

        }

        @NonNull
        @Override
        public PayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates item_pay_comment with no parent, so the row's layout params are not taken
            // from the RecyclerView.
            return new PayViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pay_comment, null));

        }

        /**
         * Looks up the four child views once per created row so binding does not search again.
         */
        class PayViewHolder extends RecyclerView.ViewHolder {

            private ImageView imgPhoto;//图片
            private TextView txtTitle;//标题
            private TextView txtPrice;//价格
            private TextView txtNum;//数量

            PayViewHolder(View itemView) {

                super(itemView);

                imgPhoto = (ImageView) itemView.findViewById(R.id.imgPhoto);
                txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
                txtPrice = (TextView) itemView.findViewById(R.id.txtPrice);
                txtNum = (TextView) itemView.findViewById(R.id.txtNum);
            }
        }
    }
}
