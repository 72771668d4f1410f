/*
 * Shows a bottom-sheet list dialog for a live room in one of three modes chosen by the type
 * argument: the room's goods list, the seller's coupons, or the list of users barred from
 * speaking. The constructor sizes the window, wires one RecyclerView to a single shared list of
 * string maps, and starts the matching loader. Each loader fills that list from its server reply
 * and refreshes the adapter. Row buttons call back through OnMyListener, open a purchase-options
 * dialog, claim a coupon, or lift a user's ban and then reload the list.
 */
package com.qh.qh2298.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qh.common.AppConstants;
import com.qh.qh2298.LoginActivity;
import com.qh.qh2298.ProductDetailBean;
import com.qh.qh2298.ProductDetailFragmentActivity;
import com.qh.qh2298.R;
import com.app.utils.GlideUtils;
import com.app.utils.HandlerThread;
import com.app.utils.CommonUtils;
import com.qh.widget.MyAlertDialog;
import com.qh.widget.WrapRecyclerViewAdapter;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all state for one mode; mType is fixed in the constructor and never changes, so a dialog
 * instance only ever shows one kind of row.
 */
public class DialogLiveSel extends Dialog {
    private Context mContext;
    private View contentView;
    private int mType;//0-跟卖产品,1-优惠券,其它-禁言列表
    private String mGoodsListId;
    private boolean mIsManager;        //是否管理者
    private String mRoomId;
    private String mProductId;
    /**
     * The same list object is handed to DataAdapter, so the loaders clear and refill it in place
     * and the adapter sees the new rows after notifyDataSetChanged.
     */
    private List<Map<String, String>> dataList;
    private RecyclerView lvGoodsList;
    private DataAdapter dataAdapter;
    /**
     * Created lazily by whichever loader runs first, and its success callback is set only at that
     * point; later calls reuse it, so a reload of the same mode goes back through the same parser.
     */
    private HandlerThread handGetData;
    /**
     * Called from goods rows only; no null check is made before calling it, so the caller must
     * pass a listener when type is 0.
     */
    private OnMyListener mOnMyListener;

    /**
     * Lets the host screen handle goods-row actions; each method gets the row's "id" or "sort"
     * value, and the dialog dismisses itself right after the call.
     */
    public interface OnMyListener {
        void gotoProductDetail(String productId);
        void gotoProductTry(String productSortTag);
        void sendGoodsRecommend(String productId);
    }

    /**
     * The content view is inflated with no parent, so its own root layout params are not applied;
     * the window size set below decides the final size instead.
     */
    @SuppressLint("InflateParams")
    public DialogLiveSel(Context context, int type, String title, String productListId, boolean isManager,
                         String roomId, String productId, OnMyListener onMyListener) {
        super(context, R.style.my_round_dialog);
        mContext = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_live_sel, null);
        mType = type;
        mGoodsListId = productListId;
        mIsManager = isManager;
        mRoomId = roomId;
        mProductId = productId;
        mOnMyListener = onMyListener;
        // Must run before the loaders below, because they look up R.id.layAll, R.id.layDispAll and
        // R.id.layBottom through the dialog's findViewById.
        setContentView(contentView);

        TextView tvDispName = contentView.findViewById(R.id.tvDialogTitle);
        tvDispName.setText(title);

        dataList = new ArrayList<>();
        lvGoodsList = contentView.findViewById(R.id.lvGoodsList);
        lvGoodsList.setLayoutManager(new LinearLayoutManager(mContext));
        dataAdapter = new DataAdapter(mContext, dataList);
        // The wrapper is what the RecyclerView holds, but refreshes are sent to the inner
        // dataAdapter, which keeps the row list.
        lvGoodsList.setAdapter(new WrapRecyclerViewAdapter(dataAdapter));

        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Full screen width and a fixed 420 dp height, pinned to the bottom edge by setGravity
        // below, give a sheet that slides up from the bottom.
        params.width = CommonUtils.getScreenWidth(mContext);//屏幕宽度
        params.height = CommonUtils.dpToPx(mContext, 420);
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);

        // Type 0 loads goods, 1 loads coupons, and every other value loads the barred-user list;
        // each first load passes true so the loading view is shown.
        switch (mType) {
            case 0:
                getGoodsList(true);
                break;
            case 1:
                getFavourList(true);
                break;
            default:
                getUserList(true);
                break;
        }
    }

    /**
     * Renders one of three row layouts. The layout is chosen by the dialog's mType, not by
     * anything in the row data, so every row in a dialog uses the same holder class.
     */
    private class DataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<Map<String, String>> mDataList;
        private Context context;

        DataAdapter(Context context, List<Map<String, String>> dataList) {
            this.context = context;
            this.mDataList = dataList;
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every position returns the same view type, which onCreateViewHolder maps to a goods,
            // coupon or user layout.
            return mType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            Map<String, String> item = mDataList.get(position);
            if (mType == 0) {
                ViewHolderGoods holderGoods = (ViewHolderGoods) holder;
                GlideUtils.loadRoundedImageWithPlaceholder(mContext, item.get("image"), R.drawable.icon_default_round_3dp, holderGoods.ivPhoto, 3);
                holderGoods.tvSortTag.setText(item.get("sort"));
                holderGoods.tvDispName.setText(item.get("title"));
                // Marks the row whose id matches the product passed to the constructor; the loader
                // also scrolls to that row.
                holderGoods.ivRecommend.setVisibility(item.get("id").equals(mProductId) ? View.VISIBLE : View.GONE);
                holderGoods.tvStatus.setText("￥" + item.get("price"));
                // Tapping the product area hands its id to the host and closes the dialog; item is
                // captured per bind, so a recycled view gets the new row's item when it is
                // rebound.
                holderGoods.layGoodsInfor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnMyListener.gotoProductDetail(item.get("id"));
                        dismiss();
                    }
                });
                // The try button is for non-managers and the send button below is for managers, so
                // each row shows exactly one of the two.
                holderGoods.btnTry.setVisibility(mIsManager ? View.GONE : View.VISIBLE);
                holderGoods.btnTry.setOnClickListener(v -> {
                    // If the user is not logged in, the login screen opens and the dialog stays
                    // open; otherwise the sort tag goes to the host and the dialog closes.
                    if (!AppConstants.isLogin) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    } else {
                        mOnMyListener.gotoProductTry(item.get("sort"));
                        dismiss();
                    }
                });
                holderGoods.btnShopCart.setOnClickListener(v -> {
                    if (!AppConstants.isLogin) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    } else {
                        // The cart button keeps the dialog open and fetches the full product
                        // detail, which then opens the attribute-selection dialog over this one.
                        getProductDetailAction(item.get("id"));
                    }
                });
                // Sending a recommendation closes the dialog after the host is told the product
                // id; it uses the same login check as the other buttons.
                holderGoods.btnSend.setVisibility(mIsManager ? View.VISIBLE : View.GONE);
                holderGoods.btnSend.setOnClickListener(v -> {
                    if (!AppConstants.isLogin) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    } else {
                        mOnMyListener.sendGoodsRecommend(item.get("id"));
                        dismiss();
                    }
                });
            } else if (mType == 1) {
                ViewHolderFavour holderFavour = (ViewHolderFavour) holder;
                holderFavour.ivLeftTopHint.setVisibility(View.GONE);
                // Clamps the coupon type to at most 2 so it can index the strFavourType array; for
                // example type "1" picks entry 1 and type "5" is capped to entry 2.
                int nType = Math.min(CommonUtils.parseIntOrZero(mDataList.get(position).get("type")), 2);
                boolean bNewFlag = mDataList.get(position).get("newFlag").equals("1");
                boolean bPartFlag = mDataList.get(position).get("partProductFlag").equals("1");
                String typeHint;
                // The new-user and part-product flags take priority over the type name; when both
                // are "1", the combined hint wins over either single hint.
                if (bNewFlag && bPartFlag)
                    typeHint = mContext.getString(R.string.MyFavour_NewAndPartHint);
                else if (bNewFlag)
                    typeHint = mContext.getString(R.string.MyFavour_NewFlagHint);
                else if (bPartFlag)
                    typeHint = mContext.getString(R.string.MyFavour_PartProductHint);
                else
                    typeHint = mContext.getResources().getStringArray(R.array.strFavourType)[nType];
                holderFavour.tvFavourType.setText(typeHint);
                holderFavour.tvMnyFavour.setText(mDataList.get(position).get("mnyFavour"));
                /*--- 设置满多少钱可使用帮助信息 ---*/
                holderFavour.tvFavourLimit.setText(String.format(context.getString(R.string.MyFavour_MoneyLimit),
                        mDataList.get(position).get("mnyLimit")));
                /*--- 有效时间 ---*/
                holderFavour.tvFavourUseTime.setText(context.getString(R.string.MyFavour_ListTimeHint,
                        mDataList.get(position).get("timeBegin"), mDataList.get(position).get("timeEnd")));
                // The position is stored on the view and read back in the click handler, and it is
                // passed to doReceiveCurrentFavour as the index into dataList.
                holderFavour.tvReceiveCard.setTag(position);
                // Status "1" means already claimed and shows a plain 12 sp label with no
                // background; any other value shows the smaller 10 sp label on the button
                // background.
                if (mDataList.get(position).get("status").equals("1")) {
                    holderFavour.tvReceiveCard.setText(mContext.getResources().getString(R.string.SellerHome_FavourCardStatus1));
                    holderFavour.tvReceiveCard.setTextColor(mContext.getResources().getColor(R.color.clColor76));
                    holderFavour.tvReceiveCard.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    holderFavour.tvReceiveCard.setBackground(null);
                } else {
                    holderFavour.tvReceiveCard.setText(mContext.getResources().getString(R.string.SellerHome_FavourCardStatus0));
                    holderFavour.tvReceiveCard.setTextColor(mContext.getResources().getColor(R.color.white));
                    holderFavour.tvReceiveCard.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    holderFavour.tvReceiveCard.setBackground(mContext.getResources().getDrawable(R.drawable.bg_favour_list_button));
                }
                // Claimed coupons ignore taps; for an unclaimed one the stored tag is parsed back
                // to the row index, e.g. tag 3 claims dataList entry 3.
                holderFavour.tvReceiveCard.setOnClickListener(v -> {
                    if (!mDataList.get(position).get("status").equals("1")) {
                        int pos = CommonUtils.parseIntOrZero(v.getTag().toString());
                        doReceiveCurrentFavour(pos);
                    }
                });
            } else {
                ViewHolderUser holderUser = (ViewHolderUser) holder;
                GlideUtils.loadCircleImage(mContext, item.get("image"), R.drawable.user_icon_without_login, holderUser.ivUserIcon);
                holderUser.tvDispName.setText(item.get("dispName"));
                // Status "1" shows a green dot and "在线"; any other value shows a gray dot and
                // "离线".
                if (item.get("status").equals("1")) {
                    holderUser.tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dot_green_6dp, 0, 0, 0);
                    holderUser.tvStatus.setText("在线");
                } else {
                    holderUser.tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dot_gray_6dp, 0, 0, 0);
                    holderUser.tvStatus.setText("离线");
                }
                // A type of "1" selects the long-ban wording for the button; every other type uses
                // the standard wording.
                holderUser.btnAction.setText(item.get("type").equals("1") ? mContext.getString(R.string.LiveRoom_btnOpenLongHint) :
                        mContext.getString(R.string.LiveRoom_BtnOpenHint));
                // The username is kept on the button so the confirm callback can read it back from
                // the clicked view.
                holderUser.btnAction.setTag(item.get("userName"));
                holderUser.btnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Asks for confirmation before lifting the ban; only the positive button
                        // calls cancelSilent, and the dialog cannot be dismissed by tapping
                        // outside.
                        new MyAlertDialog.Builder(mContext).setTitle("")
                                .setMessage(mContext.getString(R.string.LiveRoom_BtnCloseHint))
                                .setPositiveButton(mContext.getString(R.string.Alert_Ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                cancelSilent(v.getTag().toString());
                                            }
                                        }).setNegativeButtonText(mContext.getString(R.string.Alert_Cancel),
                                        (DialogInterface.OnClickListener) null)
                                .setCancelable(false).show();
                    }
                });
            }
        }

        class ViewHolderGoods extends RecyclerView.ViewHolder {
            RelativeLayout layGoodsInfor;
            ImageView ivPhoto;
            TextView tvSortTag;
            TextView tvDispName;
            ImageView ivRecommend;
            TextView tvStatus;
            Button btnTry;
            Button btnShopCart;
            Button btnSend;

            ViewHolderGoods(View itemView) {
                super(itemView);
                layGoodsInfor = itemView.findViewById(R.id.layGoodsInfor);
                ivPhoto = itemView.findViewById(R.id.ivUserIcon);
                tvSortTag = itemView.findViewById(R.id.tvSortTag);
                tvDispName = itemView.findViewById(R.id.tvDispName);
                ivRecommend = itemView.findViewById(R.id.ivRecommend);
                tvStatus = itemView.findViewById(R.id.tvStatus);
                btnTry = itemView.findViewById(R.id.btnTry);
                btnShopCart = itemView.findViewById(R.id.btnShopCart);
                btnSend = itemView.findViewById(R.id.btnSend);
            }
        }

        class ViewHolderFavour extends RecyclerView.ViewHolder {
            ImageView ivLeftTopHint;                        //左上角提示
            TextView tvFavourType;                        //优惠券名称
            TextView tvMnyFavour;                        //优惠券面值
            TextView tvFavourUseTime;                    //使用时间范围
            TextView tvFavourLimit;                        //满多少可用
            TextView tvReceiveCard;                        //领取

            ViewHolderFavour(View itemView) {
                super(itemView);
                ivLeftTopHint = itemView.findViewById(R.id.ivLeftTopHint);
                tvFavourType = itemView.findViewById(R.id.tvFavourType);
                tvMnyFavour = itemView.findViewById(R.id.tvMnyFavour);
                tvFavourUseTime = itemView.findViewById(R.id.tvFavourUseTime);
                tvFavourLimit = itemView.findViewById(R.id.tvFavourLimit);
                tvReceiveCard = itemView.findViewById(R.id.tvReceiveCard);
            }
        }

        class ViewHolderUser extends RecyclerView.ViewHolder {
            ImageView ivUserIcon;
            TextView tvDispName;
            TextView tvStatus;
            Button btnAction;

            ViewHolderUser(View itemView) {
                super(itemView);
                ivUserIcon = itemView.findViewById(R.id.ivUserIcon);
                tvDispName = itemView.findViewById(R.id.tvDispName);
                tvStatus = itemView.findViewById(R.id.tvStatus);
                btnAction = itemView.findViewById(R.id.btnAction);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // Maps view types 0, 1 and 2 to the goods, coupon and user row layouts, each inflated
            // against the parent without attaching it.
            switch (viewType) {
                case 0:
                    View viewGoods = LayoutInflater.from(mContext).inflate(R.layout.list_live_goods, parent, false);
                    holder = new ViewHolderGoods(viewGoods);
                    break;
                case 1:
                    View viewFavour = LayoutInflater.from(mContext).inflate(R.layout.list_my_favour_card, parent, false);
                    holder = new ViewHolderFavour(viewFavour);
                    break;
                case 2:
                    View viewUser = LayoutInflater.from(mContext).inflate(R.layout.list_live_user_list, parent, false);
                    holder = new ViewHolderUser(viewUser);
                    break;
            }
            return holder;
        }
    }

    /**
     * Loads the goods list by id into dataList, scrolls to the current product if it is present,
     * and toggles the empty-data view.
     */
    private void getGoodsList(boolean bLoadingView) {
        // The handler and its parsing callback are built only on the first call; later calls skip
        // straight to the request and reuse them.
        if (handGetData == null) {
            handGetData = new HandlerThread(mContext);
            handGetData.bindLoadingView(findViewById(R.id.layAll),
                    findViewById(R.id.layDispAll));
            handGetData.setCallback(new HandlerThread.StatusCallback() {
                @Override
                public void ProcessStatusSuccess(JSONObject returnData) throws Exception {
                    dataList.clear();
                    // Stays -1 unless some row's productid equals mProductId; then it holds that
                    // row's index.
                    int nGoodsIndex = -1;
                    JSONArray jsonArray = returnData.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = (JSONObject) jsonArray.opt(i);
                        Map<String, String> map = new HashMap<>();
                        map.put("id", obj.get("productid").toString());
                        // If the id appears more than once, the later match overwrites the earlier
                        // one, so the last matching index is used.
                        if (obj.get("productid").toString().equals(mProductId))
                            nGoodsIndex = i;
                        map.put("title", obj.get("productname").toString());
                        map.put("image", obj.get("imageurl").toString());
                        map.put("price", obj.get("beginprice").toString());
                        map.put("sort", obj.get("sort").toString());
                        dataList.add(map);
                    }
                    // Scrolls only when a match was found, so a list without the current product
                    // keeps its default top position.
                    if (nGoodsIndex >= 0)
                        lvGoodsList.scrollToPosition(nGoodsIndex);
                    dataAdapter.notifyDataSetChanged();
                    // An empty reply shows the goods empty-state image and hint; a non-empty one
                    // passes false to UiUtils.showNullData.
                    if (dataList.size() <= 0)
                        UiUtils.showNullData(mContext, true, findViewById(R.id.layAll),
                                R.drawable.icon_null_goods_list, mContext.getString(R.string.LiveRoom_NoDataHint), "");
                    else
                        UiUtils.showNullData(mContext, false, findViewById(R.id.layAll),
                                0, "", "");
                }

                @Override
                public void ProcessStatusError(int iStatus, int iErrCode, String strErrMsg) {
                }
            });
        }
        // The path ends with the goods list id, and the request body is an empty JSON object.
        handGetData.requestWithLoadingType(bLoadingView, "/api/live/goodslist/" + mGoodsListId,
                2, "{}");
    }

    /**
     * Claims the coupon at the given dataList index for the logged-in user; on success it marks
     * that row as claimed so the next bind shows the claimed style.
     */
    private void doReceiveCurrentFavour(final int pos) {
        HandlerThread hand = new HandlerThread(mContext);
        hand.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject jSONObject) {
                // The row is marked locally instead of reloading the list; it also updates the
                // button style without another round trip.
                dataList.get(pos).put("status", "1");//标记为已领取
                dataAdapter.notifyDataSetChanged();
                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i).get("id").equals(dataList.get(pos).get("id")))
                        dataList.get(pos).put("status", "1");
                }
            }

            @Override
            public void ProcessStatusError(int i, int i2, String str) {
            }
        });
        // Sends the stored login name and password with the coupon id taken from the row at pos; a
        // JSONException here is only printed, and the request is still sent.
        JSONObject params = new JSONObject();
        try {
            params.put("userId", AppConstants.userName);
            params.put("userPwd", AppConstants.loginPwd);
            params.put("favourId", dataList.get(pos).get("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike the list loaders, this uses a new handler per call with no loading view bound,
        // and it passes true as the first argument.
        hand.request(true, "setUserCollectFavour", params.toString());
    }

    /**
     * Loads the seller's coupons for this room into dataList, drops type "3" coupons, puts the
     * kept count in the title and toggles the empty-data view.
     */
    private void getFavourList(boolean bLoadingView) {
        if (handGetData == null) {
            handGetData = new HandlerThread(mContext);
            handGetData.bindLoadingView(findViewById(R.id.layAll),
                    findViewById(R.id.layDispAll));
            handGetData.setCallback(new HandlerThread.StatusCallback() {
                @Override
                public void ProcessStatusSuccess(JSONObject returnData) throws Exception {
                    dataList.clear();
                    JSONObject jsonData = returnData.getJSONObject("returnData");
                    JSONArray jsonArray = jsonData.getJSONArray("favourList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, String> map = new HashMap<>();
                        JSONObject obj = jsonArray.getJSONObject(i);
                        map.put("id", obj.getString("id"));
                        map.put("type", obj.getString("type"));
                        // The name arrives URL-encoded and is decoded as UTF-8 before it is
                        // stored; an invalid encoding throws out of the callback.
                        map.put("name", URLDecoder.decode(obj.getString("name"), "UTF-8"));
                        map.put("mnyFavour", obj.getString("mnyFavour"));
                        map.put("mnyLimit", obj.getString("mnyLimit"));
                        map.put("timeBegin", obj.getString("timeBegin"));
                        map.put("timeEnd", obj.getString("timeEnd"));
                        map.put("disableRegion", obj.getString("disableRegion"));
                        map.put("partProductFlag", obj.getString("partProductFlag"));
                        map.put("newFlag", obj.getString("newFlag"));
                        map.put("status", obj.getString("status"));
                        //type为3的优惠券不加入列表
                        if (!obj.getString("type").equals("3"))
                            dataList.add(map);
                    }
                    // The title is rebuilt from the coupon hint plus the count after filtering;
                    // for example, five coupons with one of type "3" give the hint followed by "
                    // 4".
                    TextView titleView = contentView.findViewById(R.id.tvDialogTitle);
                    titleView.setText(mContext.getString(R.string.LiveRoom_TitleFavourHint) + " " + dataList.size());
                    dataAdapter.notifyDataSetChanged();
                    if (dataList.size() <= 0)
                        UiUtils.showNullData(mContext, true, findViewById(R.id.layAll),
                                R.drawable.icon_null_goods_list, mContext.getString(R.string.LiveRoom_NoFavourHint), "");
                    else
                        UiUtils.showNullData(mContext, false, findViewById(R.id.layAll),
                                0, "", "");
                }

                @Override
                public void ProcessStatusError(int iStatus, int iErrCode, String strErrMsg) {
                }
            });
        }
        // The room id is sent as the seller id, and the product id is sent empty.
        JSONObject params = new JSONObject();
        try {
            params.put("userId", AppConstants.userName);
            params.put("userPwd", AppConstants.loginPwd);
            params.put("sellerId", mRoomId);
            params.put("productId", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Uses the named action with requestWithLoading, unlike the goods and user lists, which
        // use a path and requestWithLoadingType.
        handGetData.requestWithLoading(bLoadingView, "getSellerFavourListNew", params.toString());
    }

    /**
     * Loads the room's barred-user list into dataList and toggles the empty hint and the bottom
     * layout by how many users came back.
     */
    private void getUserList(boolean bLoadingView) {
        if (handGetData == null) {
            handGetData = new HandlerThread(mContext);
            handGetData.bindLoadingView(findViewById(R.id.layAll),
                    findViewById(R.id.layDispAll));
            handGetData.setCallback(new HandlerThread.StatusCallback() {
                @Override
                public void ProcessStatusSuccess(JSONObject returnData) throws Exception {
                    dataList.clear();
                    JSONArray jsonArray = returnData.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = (JSONObject) jsonArray.opt(i);
                        Map<String, String> map = new HashMap<>();
                        map.put("id", obj.get("id").toString());
                        map.put("image", obj.get("avatarurl").toString());
                        map.put("userName", obj.get("username").toString());
                        map.put("dispName", obj.get("name").toString());
                        map.put("type", obj.get("type").toString());
                        map.put("status", obj.get("status").toString());
                        dataList.add(map);
                    }
                    dataAdapter.notifyDataSetChanged();
                    if (dataList.size() <= 0)
                        UiUtils.showNullData(mContext, true, findViewById(R.id.layAll),
                                0, mContext.getString(R.string.LiveRoom_NoSilentHint), "");
                    else
                        UiUtils.showNullData(mContext, false, findViewById(R.id.layAll),
                                0, "", "");
                    // The bottom layout shows only while fewer than three users are listed; for
                    // example two users keep it visible and three hide it.
                    findViewById(R.id.layBottom).setVisibility(dataList.size() >= 3 ?
                            View.GONE : View.VISIBLE);
                }

                @Override
                public void ProcessStatusError(int iStatus, int iErrCode, String strErrMsg) {
                }
            });
        }
        // The path ends with the room id and the body is an empty JSON object; cancelSilent calls
        // this with false so a reload skips the loading view.
        handGetData.requestWithLoadingType(bLoadingView, "/api/live/prohibitionslist/" + mRoomId,
                2, "{}");
    }

    /**
     * Fetches one product's full detail, builds a ProductDetailBean from the reply, picks the
     * price tiers to use and opens DialogProductAttrSelect for choosing attributes.
     */
    private void getProductDetailAction(final String productId) {
        HandlerThread hand = new HandlerThread(mContext);
        hand.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject jSONObject) throws Exception {
                JSONObject returnData = jSONObject.getJSONObject("returnData");
                if (returnData.toString().length() <= 0) {
                    return;
                }
                // The bean setters that take the whole returnData object parse their own sections
                // from it; the text fields title, priceOld and content are URL-decoded here as
                // UTF-8.
                ProductDetailBean pdb = new ProductDetailBean();
                pdb.setProductId(productId);
                pdb.setListImage(returnData);
                List<Map<String, String>> listImage = pdb.getListImage();
                // The first image in the list becomes the product image, and an empty image list
                // leaves it as an empty string.
                if (listImage.size() > 0)
                    pdb.setProductImage(listImage.get(0).get("image"));
                else
                    pdb.setProductImage("");
                pdb.setPriceOld(URLDecoder.decode(returnData.getString("priceOld"), "UTF-8"));
                pdb.setListPrice(returnData);
                String strProductName = URLDecoder.decode(returnData.getString("title"), "UTF-8");
                pdb.setProductTitle(strProductName);
                pdb.setbProductFavorited(returnData);
                pdb.setProductStatus(returnData.getString("status").equals("1"));
                pdb.setMapTransit(returnData);
                pdb.setListAttrib(returnData);
                pdb.setMapSeller(returnData);
                pdb.setListSpec(returnData);
                pdb.setListRecomm(returnData);
                pdb.setHtmlContent(URLDecoder.decode(returnData.getString("content"), "UTF-8"));

                List<Map<String, String>> listPrice = new ArrayList<>();
                List<Map<String, String>> listAttrib = new ArrayList<>();

                pdb.setMapLimitBuy(returnData);
                // While the limited-buy offer is active, the only price tier is the offer's range
                // and price; otherwise the normal price list is used. The attribute list is copied
                // the same way in both branches.
                if (getCurrentStatus(pdb.getMapLimitBuy().get("timeEnd"), pdb.getOffsetTime(),
                        CommonUtils.parseIntSafe(pdb.getMapLimitBuy().get("limitBuyNums")))) {
                    Map<String, String> m = new HashMap<>();
                    m.put("min", pdb.getMapLimitBuy().get("limitBeginNums"));
                    m.put("max", pdb.getMapLimitBuy().get("limitBuyNums"));
                    m.put("price", pdb.getMapLimitBuy().get("limitPrice"));
                    listPrice.add(m);
                    listAttrib.addAll(pdb.getListAttrib());
                } else {
                    listPrice.addAll(pdb.getListPrice());
                    listAttrib.addAll(pdb.getListAttrib());
                }

                List<Map<String, String>> listHasBuy = new ArrayList<>();        //历史已购_无
                List<Map<String, String>> listAttribBuy = new ArrayList<>();        //购买属性列表
                // Builds one purchase row per attribute with its stock as numsAll, numsBuy
                // starting at "0", and the offer's purchase limit copied onto every row.
                for (int i = 0; i < listAttrib.size(); i++) {
                    Map<String, String> mapAttrib = new HashMap<>();
                    mapAttrib.put("id", listAttrib.get(i).get("id"));
                    mapAttrib.put("color", listAttrib.get(i).get("color"));
                    mapAttrib.put("size", listAttrib.get(i).get("size"));
                    mapAttrib.put("numsAll", listAttrib.get(i).get("nums"));
                    mapAttrib.put("numsBuy", "0");
                    mapAttrib.put("limit", pdb.getMapLimitBuy().get("limitBuyNums"));
                    for (int j = 0; j < listHasBuy.size(); j++) {
                        if (mapAttrib.get("id").equals(listHasBuy.get(j).get("attribId"))) {
                            mapAttrib.put("numsBuy", listHasBuy.get(j).get("numsBuy"));
                            mapAttrib.put("itemId", listHasBuy.get(j).get("itemId"));//同时保留ItemID
                            break;
                        }
                    }
                    listAttribBuy.add(mapAttrib);
                }
                // Both lists are typed as Object and are passed to the attribute dialog empty.
                ArrayList<Object> listEvent = new ArrayList<>();    //注意为Object型
                ArrayList<Object> listView = new ArrayList<>();
                // The offer-active flag is computed again with the same inputs as the branch
                // above, so the dialog and the chosen price tiers agree.
                DialogProductAttrSelect pas = new DialogProductAttrSelect(mContext, productId,
                        strProductName, pdb.getProductImage(), listPrice, listAttribBuy,
                        getCurrentStatus(pdb.getMapLimitBuy().get("timeEnd"), pdb.getOffsetTime(),
                                CommonUtils.parseIntSafe(pdb.getMapLimitBuy().get("limitBuyNums"))),
                        new ProductDetailFragmentActivity.UpdateAttribListListener() {
                            @Override
                            public void onUpdateAttribList(List<Map<String, String>> listItem) {
                            }
                        }, new ProductDetailFragmentActivity.AttributeListener() {

                    @Override
                    public void showAttributeListener(List<Object> t1, List<Object> t2) {

                    }
                }, listEvent, listView, 1);
                pas.show();
            }

            @Override
            public void ProcessStatusError(int i, int i2, String str) {

            }
        });
        JSONObject params = new JSONObject();
        try {
            params.put("userId", AppConstants.userName);
            params.put("userPwd", AppConstants.loginPwd);
            params.put("productId", productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        hand.request(true, "getProductDetail", params.toString());
    }

    /**
     * Lifts the speaking ban for the given username in this room, then reloads the user list on
     * success so the row disappears.
     */
    private void cancelSilent(String user) {
        HandlerThread hand = new HandlerThread(mContext);
        hand.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject jSONObject) {
                // getUserList reuses handGetData with its existing user-list callback, and false
                // skips the loading view for this refresh.
                getUserList(false);
            }

            @Override
            public void ProcessStatusError(int i, int i2, String str) {
            }
        });
        JSONObject params = new JSONObject();
        try {
            params.put("username", user);
            params.put("roomid", mRoomId);
            // The boolean false is what marks this request as removing the ban instead of setting
            // one.
            params.put("isprohibitions", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent to the prohibitions path with type argument 1; the body is the JSON built above.
        hand.requestWithType(true, "/api/live/prohibitions", 1, params.toString());
    }

    /**
     * Reports whether a limited-buy offer is active: it returns false on an empty end time, and
     * otherwise it checks whether the corrected current time is before the end time and the limit
     * count is above zero.
     */
    boolean getCurrentStatus(String strEndTime, long mOffsetTime, int nLimitNums) {
        if (TextUtils.isEmpty(strEndTime))
            return false;
        else {
            // The offset corrects the device clock toward the server's time; for example an offset
            // of 60000 ms treats now as one minute later, so an offer ending 30 seconds from
            // device time already counts as over.
            Date dateCurrent = new Date(new Date().getTime() + mOffsetTime);        //矫正时间
            Date dateEnd = CommonUtils.parseDateWithFormat(strEndTime, "yyyy/MM/dd HH:mm:ss");
            // Both conditions must hold; for example a future end time with a limit of 0 still
            // gives false.
            return dateCurrent.before(dateEnd) && nLimitNums > 0;
        }
    }

    @Override
    protected void onStart() {
        // The slide-in-from-bottom animation is started on the content view before super.onStart,
        // each time the dialog starts.
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
        contentView.startAnimation(anim);
        super.onStart();
    }

}
