/*
 * Shows the signed-in user's favorited products as a paged, pull-to-refresh list that can be
 * filtered by category, and removes favorites one at a time or in batches.
 * GetFavoriteProductAction sends the page index, a page size of 14 and the category id through
 * handlerSearch. Its success callback hands the reply to ProcessProductFav, which fills
 * listFavProduct and listFavCategory and advances iCurPage. MySimpleAdapter draws listFavProduct
 * and groups rows into three age buckets under header rows. The host activity switches pick mode
 * through the interface methods, and each row and bucket header keeps its checkbox state as
 * "select" and "moonSelect" strings in the row maps. After a deletion the counters are lowered and
 * updateDisplay decides whether to fetch the list again or patch the counts locally.
 */
package com.qh.qh2298.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qh.common.AppConstants;
import com.qh.qh2298.FavoriteFragmentActivity;
import com.qh.qh2298.ProductDetailFragmentActivity;
import com.qh.qh2298.R;
import com.qh.qh2298.SellerHomeFragmentActivity;
import com.qh.qh2298.util.FavCategoryPopWindow;
import com.app.utils.CommonUtils;
import com.app.utils.GlideUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.BaseFragment;
import com.qh.widget.MyAlertDialog;
import com.qh.widget.NullDataLayout;
import com.qh.widget.RefreshableView;
import com.qh.widget.ShareDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity calls the interface methods here to enter or leave pick mode, to select or
 * clear every row, and to delete the picked rows. This fragment calls back into the activity to
 * show its bottom action bar and to report whether every row is picked.
 */
public class FavoriteProductFragment extends BaseFragment implements FavoriteFragmentActivity.ImplFreshFavFragment
{
    /**
     * Handler used for every list fetch; its callback finishes the refresh or load-more animation
     * after each reply.
     */
    private HandlerThread handlerSearch;
    private RefreshableView refreshableView1 = null;
    /**
     * Each map holds the URL-decoded server fields plus the local keys "select", "moonSelect",
     * "daysType" and "favourList". The adapter is built on this same list instance, so code
     * changes it in place and then notifies the adapter or invalidates the list view.
     */
    private List<Map<String, String>> listFavProduct;
    /**
     * Rebuilt from each reply that carries a category list: index 0 is an added all-products entry
     * with id "0", followed by the server's categories.
     */
    private List<Map<String, String>> listFavCategory;

    private SmartRefreshLayout refreshLayout;
    private ListView lvProduct;
    private MySimpleAdapter adapter;

    private TextView tv_categoryName, tv_categoryNum;
    private ImageView arrow_down;
    private LinearLayout allSort;
    /**
     * One-based index of the next page to request; full reloads set it back to 1, and
     * ProcessProductFav raises it only after a reply that leaves rows in the list.
     */
    private int iCurPage = 1;
    /**
     * Total favorites across all categories, taken from the sum of the category counts and lowered
     * by one for each local delete.
     */
    private int iAllCateProductNums = 0;
    /**
     * The server's dataCount for the selected category, lowered by one for each local delete;
     * compared with the loaded row count to decide whether more pages exist.
     */
    private int iCurCateProductNums = 0;
    /**
     * "0" selects the all-products entry; any other value is a category id from listFavCategory.
     */
    private String sCurrentCategoryId = "0";
    private static final int MSG_WHAT_RESUME = 101;
    private LinearLayout layoutDispAll;

    private static final int REQUEST_CODE_PEODUCT_DETAIL = 100;
    /**
     * Position of the last tapped or long-pressed row; FreshUiDoneDel removes the row at this
     * index.
     */
    private int iSelectIndex;

    private RelativeLayout rl_layoutAll;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent; the caller attaches the returned view.
        View viewResult = inflater.inflate(R.layout.fragment_favour_list, null);

        refreshLayout = (SmartRefreshLayout) viewResult.findViewById(R.id.refreshLayout);
        lvProduct = (ListView) viewResult.findViewById(R.id.lvProduct);
        tv_categoryName = viewResult.findViewById(R.id.tv_categoryname);
        tv_categoryNum = viewResult.findViewById(R.id.totalNum);
        arrow_down = viewResult.findViewById(R.id.arrow_down);
        allSort = viewResult.findViewById(R.id.allSort);

        // The category dropdown gets the current list and selected id. While it is open, a dimming
        // view covers the content and the arrow points up; dismissing it undoes both.
        allSort.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                final FavCategoryPopWindow favCategoryPopWindow = new FavCategoryPopWindow(getActivity(), listFavCategory, sCurrentCategoryId);
                favCategoryPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_favour_null_data));
                favCategoryPopWindow.setOnFavCategoryPopWindowListener(new FavCategoryPopWindow.OnFavCategoryPopWindowListener()
                {
                    @Override
                    public void OnFavCategoryPopWindow(Map map)
                    {
                        String id = map.get("id").toString();
                        String name = map.get("name").toString();
                        String nums = map.get("nums").toString();
                        // Only a change of id triggers a reload from page 1, done without the
                        // loading tip; choosing the current category again does nothing.
                        if (!sCurrentCategoryId.equals(id))
                        {
                            sCurrentCategoryId = id;
                            iCurPage = 1;
                            GetFavoriteProductAction(false);
                        }
                    }
                });
                favCategoryPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
                {

                    @Override
                    public void onDismiss()
                    {
                        // getBlackView returns the cached instance, so this removes the same view
                        // that was added before the popup opened.
                        rl_layoutAll.removeView(getBlackView());
                        arrow_down.setImageResource(R.drawable.icon_arrow_down);
                    }
                });
                // The overlay goes in before the popup is shown, and the dismiss listener above
                // takes it out.
                rl_layoutAll.addView(getBlackView());
                arrow_down.setImageResource(R.drawable.icon_arrow_up);
                favCategoryPopWindow.showAsDropDown(allSort);
            }
        });


        layoutDispAll = (LinearLayout) viewResult.findViewById(R.id.layDispAll);
        rl_layoutAll = (RelativeLayout) viewResult.findViewById(R.id.rl_layoutAll);

        //加载刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout)
            {
                // Pull-to-refresh starts again from page 1, so ProcessProductFav clears the list
                // before it parses the reply.
                iCurPage = 1;
                GetFavoriteProductAction(false);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener()
        {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout)
            {
                // Load-more keeps iCurPage, which the previous successful reply already advanced
                // to the next page.
                GetFavoriteProductAction(false);

            }
        });

        lvProduct.setCacheColorHint(0x00000000);
        lvProduct.setDivider(new ColorDrawable(getResources().getColor(R.color.clListDivider)));
        // Half a density-independent pixel converted to pixels and truncated: density 3 gives 1.5,
        // cast to 1; density 1 gives 0.5, cast to 0.
        lvProduct.setDividerHeight((int) (0.5 * getResources().getDisplayMetrics().density));

        listFavProduct = new ArrayList<Map<String, String>>();
        listFavCategory = new ArrayList<Map<String, String>>();
        // The adapter shares listFavProduct, so later additions and removals reach it without
        // being handed over again.
        adapter = new MySimpleAdapter(getActivity(), listFavProduct);
        lvProduct.setAdapter(adapter);
        lvProduct.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int po, long l)
            {
                //判断是否是批量删除操作
                if (bShowPick)
                {
                    //选择当前点击page的Item
                    if (listFavProduct.get(po).get("select").equals("0"))
                    {
                        // In pick mode a tap flips the row's "select" flag, then
                        // changeMoonSelectState recomputes its bucket header, and the adapter
                        // redraws so the header checkbox follows.
                        v.findViewById(R.id.vPick).setSelected(true);
                        listFavProduct.get(po).put("select", "1");
                        changeMoonSelectState(listFavProduct.get(po).get("daysType"));
                        adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        v.findViewById(R.id.vPick).setSelected(false);
                        listFavProduct.get(po).put("select", "0");
                        changeMoonSelectState(listFavProduct.get(po).get("daysType"));
                        adapter.notifyDataSetChanged();
                    }

                    // Tells the host to show its bottom action bar and whether every row is now
                    // picked, so its select-all control stays in step.
                    FavoriteFragmentActivity parentFrg = (FavoriteFragmentActivity) getActivity();
                    parentFrg.bShowBottomAction(true);
                    parentFrg.bPickAllItem(IsAllFavPick());
                }
                else
                {
                    // Remembered so that a RESULT_OK from the detail screen removes this row in
                    // onActivityResult.
                    iSelectIndex = po;
                    //取出当前点击item的所有数据
                    try
                    {
                        // Any exception here, such as a row without an id, is printed and the tap
                        // is ignored.
                        Map map = (Map) adapterView.getItemAtPosition(po);
                        Intent intent = new Intent(getActivity(), ProductDetailFragmentActivity.class);
                        intent.putExtra("id", map.get("id").toString());
                        startActivityForResult(intent, REQUEST_CODE_PEODUCT_DETAIL);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });

        lvProduct.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int po, long l)
            {
                // In pick mode a long press is consumed and does nothing else.
                if (bShowPick)
                    return true;
                // The position is kept for FreshUiDoneDel, which the cancel request's success
                // callback runs to drop this row.
                iSelectIndex = po;
                final String sDelProductId = ((Map) adapterView.getItemAtPosition(po)).get("id").toString();

                //弹出提示框
                new MyAlertDialog.Builder(getActivity()).setTitle(getString(R.string.Alert_Question))
                        .setMessage(getString(R.string.Favorite_DelProductHint))
                        .setPositiveButton(getString(R.string.Alert_Ok), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                DoCancelFavoriteAction(sDelProductId);
                            }
                        }).setNegativeButton(getString(R.string.Alert_Cancel), null).show();

                return true;
            }
        });


        handlerSearch = new HandlerThread(this, true);
        // Binds the loading display to the outer frame and the content layout, which
        // ShowNullDataLayout also uses for the empty-data view.
        handlerSearch.bindLoadingView((FrameLayout) viewResult.findViewById(R.id.layAll), (LinearLayout) viewResult.findViewById(R.id.layDispAll));

        handlerSearch.setCallback(new HandlerThread.StatusCallback()
        {
            @Override
            public void ProcessStatusSuccess(JSONObject jsonObject) throws Exception
            {
                // Parsing runs first, then whichever gesture is active is finished: a refresh if
                // one is running, otherwise a load-more.
                ProcessProductFav(jsonObject);

                if (refreshLayout.isRefreshing())
                {
                    refreshLayout.finishRefresh();
                }
                else
                {
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void ProcessStatusError(int statusCode, int statusDetail, String message)
            {
                if (refreshLayout.isRefreshing())
                {
                    // Passing false ends the animation with the failed state; the list is left as
                    // it was.
                    refreshLayout.finishRefresh(false);
                }
                else
                {
                    refreshLayout.finishLoadMore(false);
                }
            }
        });
        // The first load always starts at page 1 in the all-products category and shows the
        // loading tip.
        iCurPage = 1;
        sCurrentCategoryId = "0";
        //加载我的收藏数据
        GetFavoriteProductAction(true);

        return viewResult;
    }

    //----------------------------------------------------------------------------------------------------
    //---------------------------------------样式调整-------------------------------------------------------

    private View blackView;

    /**
     * Created lazily and cached, so the instance added when the dropdown opens is the same one
     * removed when it closes.
     */
    private View getBlackView()
    {
        if (blackView == null)
        {
            blackView = new View(getActivity());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            blackView.setLayoutParams(layoutParams);
            blackView.setBackgroundColor(getActivity().getResources().getColor(R.color.black));
            // Background alpha 88 out of 255, which gives a translucent black cover over the
            // content.
            blackView.getBackground().setAlpha(88);
        }
        return blackView;
    }

    /**
     * Draws one favorite per row and adds a bucket header row, with pick checkboxes, a price block
     * or an invalid marker, promotion icons, and a more-actions button.
     */
    private class MySimpleAdapter extends BaseAdapter
    {
        List<Map<String, String>> mData;
        Context mContext;
        List list;
        int cursor = 0;

        MySimpleAdapter(Context context, List<Map<String, String>> data)
        {
            mData = data;
            mContext = context;
        }

        @Override
        public int getCount()
        {
            return mData.size();
        }

        @Override
        public Object getItem(int i)
        {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup)
        {
            View resultView;
            if (view == null)
            {
                // A new row is inflated only when the list view has no recycled view to hand back.
                resultView = LayoutInflater.from(mContext).inflate(R.layout.list_fav_product, null);
            }
            else
            {
                resultView = view;
            }
            View vPick = resultView.findViewById(R.id.vPick);
            final View sortPick = resultView.findViewById(R.id.sortPick);
            final LinearLayout layoutTime = resultView.findViewById(R.id.layoutTime);
            final TextView timeSort = resultView.findViewById(R.id.timeSort);
            String time = mData.get(i).get("time");
            String Type = mData.get(i).get("daysType");

            // A header is shown whenever a row's daysType differs from the previous row's, so rows
            // of one bucket share a single header only when they are adjacent in the list.
            if ((i != 0) && (Type.equals(mData.get(i - 1).get("daysType"))))
            {
                layoutTime.setVisibility(View.GONE);
            }
            else
            {
                layoutTime.setVisibility(View.VISIBLE);
                // The tag carries the bucket type to the header's click listener below.
                layoutTime.setTag(Type);
                // Bucket "0" is at most one month old, "1" is two or three months, "2" is older;
                // moonType assigns these values.
                if (Type.equals("0"))
                {
                    timeSort.setText("最近1个月收藏");
                }
                else if (Type.equals("1"))
                {
                    timeSort.setText("最近3个月收藏");
                }
                else if (Type.equals("2"))
                {
                    timeSort.setText("三个月以前收藏");
                }
                // The header checkbox mirrors "moonSelect" on the first row of the bucket, which
                // is the row changeMoonSelectState and the header click update.
                if (listFavProduct.get(i).get("moonSelect").equals("0"))
                {
                    sortPick.setSelected(false);
                }
                else
                {
                    sortPick.setSelected(true);
                }

                // Every header row that is drawn reports the all-picked state to the host again.
                FavoriteFragmentActivity parentFrg = (FavoriteFragmentActivity) getActivity();
                parentFrg.bPickAllItem(IsAllFavPick());
            }
            ImageView imageItem = (ImageView) resultView.findViewById(R.id.imgPhoto);
            GlideUtils.loadWithDefault(getActivity(), mData.get(i).get("image"), imageItem);
            RelativeLayout sortPickLayout = (RelativeLayout) resultView.findViewById(R.id.sortPickLayout);
            RelativeLayout layoutPick = (RelativeLayout) resultView.findViewById(R.id.layoutPick);

            if (listFavProduct.get(i).get("select").equals("0"))
                vPick.setSelected(false);
            else
                vPick.setSelected(true);
            // The tag carries the row position to the click listener; recycled views get a new tag
            // on every bind.
            vPick.setTag(i);

            vPick.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {

                    //选择当前点击page的Item
                    int po = Integer.valueOf(view.getTag().toString());
                    // Same toggle as a pick-mode item tap: flip "select", recompute the bucket
                    // header, redraw, and notify the host.
                    if (listFavProduct.get(po).get("select").equals("0"))
                    {
                        view.setSelected(true);
                        listFavProduct.get(po).put("select", "1");
                        changeMoonSelectState(listFavProduct.get(po).get("daysType"));
                    }
                    else
                    {
                        view.setSelected(false);
                        listFavProduct.get(po).put("select", "0");
                        changeMoonSelectState(listFavProduct.get(po).get("daysType"));
                    }
                    adapter.notifyDataSetChanged();

                    FavoriteFragmentActivity parentFrg = (FavoriteFragmentActivity) getActivity();
                    parentFrg.bShowBottomAction(true);
                    parentFrg.bPickAllItem(IsAllFavPick());
                }
            });


            layoutTime.setOnClickListener(new View.OnClickListener()
            {
                // Sets "select" on every map in the given list to the chosen state, updates the
                // header box, redraws the rows, empties the three group lists, and reports to the
                // host.
                private void choseChildData(List<Map<String, String>> data, boolean chose)
                {
                    if (chose)
                    {
                        for (int i = 0; i < data.size(); i++)
                        {
                            data.get(i).put("select", "1");
                        }
                        sortPick.setSelected(true);
                    }
                    else
                    {
                        sortPick.setSelected(false);
                        for (int i = 0; i < data.size(); i++)
                        {
                            data.get(i).put("select", "0");
                        }
                    }

                    if (lvProduct != null)
                    {
                        lvProduct.invalidateViews();
                    }
                    clearGroup();

                    FavoriteFragmentActivity parentFrg = (FavoriteFragmentActivity) getActivity();
                    parentFrg.bShowBottomAction(true);
                    parentFrg.bPickAllItem(IsAllFavPick());

                }

                @Override
                public void onClick(View v)
                {
                    // The first row of the bucket decides the new state: its "moonSelect" is
                    // flipped, and every row of that bucket, the first one included, gets "select"
                    // set to the same value. For example, if that first row has "moonSelect" "0",
                    // every row of the bucket becomes "1".
                    String type = v.getTag().toString();
                    String sSelectState = "";
                    boolean bFirstFound = false;
                    for (int i = 0; i < mData.size(); i++)
                    {
                        if (mData.get(i).get("daysType").equals(type))

                        {
                            if (!bFirstFound)
                            {
                                if (mData.get(i).get("moonSelect").equals("1"))
                                {
                                    sSelectState = "0";
                                }
                                else
                                {
                                    sSelectState = "1";
                                }
                                mData.get(i).put("moonSelect", sSelectState);
                                bFirstFound = true;
                            }
                            mData.get(i).put("select", sSelectState);
                        }
                    }
                    adapter.notifyDataSetChanged();

                }
            });
            // The row and header checkbox areas are visible only in pick mode, and the adapter
            // re-reads that flag on every bind.
            if (bShowPick)
            {
                layoutPick.setVisibility(View.VISIBLE);

                sortPickLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                layoutPick.setVisibility(View.GONE);
                sortPickLayout.setVisibility(View.GONE);
            }

            //设置标题
            TextView tv_title = (TextView) resultView.findViewById(R.id.txtTitle);
            tv_title.setText(mData.get(i).get("title"));

            //设置价格
            if (mData.get(i).get("status").equals("1"))
            {
                // Status "1" shows the price, minimum order and city; any other status hides those
                // and the promotion icons and shows the invalid marker instead.
                resultView.findViewById(R.id.layoutNormal).setVisibility(View.VISIBLE);
                resultView.findViewById(R.id.btnValid).setVisibility(View.GONE);

                TextView tv_price = (TextView) resultView.findViewById(R.id.txtPrice);
                tv_price.setText("￥" + mData.get(i).get("price"));

                //设置起批数量
                TextView tv_leaveNum = (TextView) resultView.findViewById(R.id.txtLeaveNum);
                tv_leaveNum.setText(mData.get(i).get("numsBegin") + "件起批");

                //设置地址
                TextView tv_address = (TextView) resultView.findViewById(R.id.city);
                tv_address.setText(mData.get(i).get("address"));

                LinearLayout layFavourList = (LinearLayout) resultView.findViewById(R.id.layFavourList);
                ImageView tvFavour1 = resultView.findViewById(R.id.tvFavour1);
                ImageView tvFavour2 = resultView.findViewById(R.id.tvFavour2);
                ImageView tvFavour3 = resultView.findViewById(R.id.tvFavour3);

                // Raw JSON text saved by ProcessProductFav, or an empty string when the reply had
                // no favourList.
                String sFavourList = mData.get(i).get("favourList");
                if (sFavourList.length() > 0)
                {
                    try
                    {
                        JSONArray jsonArray = new JSONArray(sFavourList);
                        String[] sTitles = new String[jsonArray.length()];
                        for (int j = 0; j < jsonArray.length(); j++)
                        {
                            JSONObject itemObject = (JSONObject) jsonArray.opt(j);
                            // Titles are URL-decoded as UTF-8 before they are matched.
                            String sTitle = URLDecoder.decode(itemObject.getString("title"), "UTF-8");
                            sTitles[j] = sTitle;
                        }
                        // Each entry of the resource array is checked against every title by
                        // substring, and iFavourTitle[j] becomes 1 when any title contains entry
                        // j. For example, if only the second entry occurs in a title, only
                        // tvFavour2 stays visible. Indexes 0 to 2 are read, so the array needs at
                        // least three entries.
                        String[] arrayFavourList = mContext.getResources().getStringArray(R.array.strProductFavourList);
                        int[] iFavourTitle = new int[arrayFavourList.length];
                        for (int j = 0; j < arrayFavourList.length; j++)
                        {
                            boolean bExist = false;
                            for (int k = 0; k < sTitles.length; k++)
                            {
                                if (sTitles[k].contains(arrayFavourList[j]))
                                {
                                    bExist = true;
                                    break;
                                }
                            }
                            if (bExist)
                                iFavourTitle[j] = 1;
                            else
                                iFavourTitle[j] = 0;
                        }
                        tvFavour1.setVisibility(View.GONE);
                        tvFavour2.setVisibility(View.GONE);
                        tvFavour3.setVisibility(View.GONE);
                        if (iFavourTitle[0] == 1)
                        {
                            tvFavour1.setVisibility(View.VISIBLE);
                        }
                        if (iFavourTitle[1] == 1)
                        {
                            tvFavour2.setVisibility(View.VISIBLE);
                        }
                        if (iFavourTitle[2] == 1)
                        {
                            tvFavour3.setVisibility(View.VISIBLE);
                        }
                    }
                    catch (JSONException | UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                        // On a parse or decode failure all three icons are hidden, but the icon
                        // container below is still made visible.
                        tvFavour1.setVisibility(View.GONE);
                        tvFavour2.setVisibility(View.GONE);
                        tvFavour3.setVisibility(View.GONE);
                    }
                    layFavourList.setVisibility(View.VISIBLE);
                }
                else
                {
                    layFavourList.setVisibility(View.GONE);
                }

            }
            else
            {
                resultView.findViewById(R.id.layoutNormal).setVisibility(View.GONE);
                resultView.findViewById(R.id.layFavourList).setVisibility(View.GONE);
                resultView.findViewById(R.id.btnValid).setVisibility(View.VISIBLE);
            }

            ImageView iv_favomore = resultView.findViewById(R.id.iv_favomore);
            // The position is stored as text and parsed back with parseIntSafe when the button is
            // tapped.
            iv_favomore.setTag(String.valueOf(i));

            iv_favomore.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    final int iProductPo = CommonUtils.parseIntSafe((String) v.getTag());

                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_favorite_more, null);

                    // The helper shows the popup at once and dims the window; the button handlers
                    // below dismiss it.
                    PopupWindow popupWindow = popupWindow(getActivity(), view);

                    //取消收藏
                    view.findViewById(R.id.iv_collect).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            popupWindow.dismiss();
                            // Deletes by the position captured when this menu was opened.
                            deleteProduct(iProductPo);
                        }
                    });
                    //查看工厂
                    view.findViewById(R.id.iv_factory).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            popupWindow.dismiss();
                            // The row's "company" value is passed to the seller home screen as its
                            // "id" extra.
                            CommonUtils.startActivityWithExtras(getActivity(), SellerHomeFragmentActivity.class, new BasicNameValuePair[]{new BasicNameValuePair("id", mData.get(iProductPo).get("company"))});
                        }
                    });

                    //分享
                    view.findViewById(R.id.iv_favshare).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            popupWindow.dismiss();
                            String sProductId = mData.get(iProductPo).get("id");
                            String sProductTitle = mData.get(iProductPo).get("title");
                            // The share link is built by inserting the product id into a fixed
                            // pattern.
                            String sProductUrl = String.format("https://m.wholesale.example/detail/%s", sProductId);

                            //弹出分享框
                            ShareDialog shareDialog = new ShareDialog(getActivity(), sProductTitle, getString(R.string.Share_ProductHint), "", sProductUrl, "");
                            shareDialog.show();
                        }
                    });

                    //取消界面
                    view.findViewById(R.id.cancel_Button).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            popupWindow.dismiss();
                        }
                    });
                }
            });
            return resultView;
        }
    }

    //----------------------------------------------------------------------------------------------------
    //---------------------------------------响应消息处理------------------------------------------------------

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a RESULT_OK reply to the detail request removes the row at iSelectIndex; any other
        // result leaves the list untouched.
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == REQUEST_CODE_PEODUCT_DETAIL)
            {
                FreshUiDoneDel();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 拉取收藏的产品列表
     *
     * @param bShowLoadingTip 列表加载提示
     */
    private void GetFavoriteProductAction(boolean bShowLoadingTip)
    {
        // The body carries the stored credentials, the page index as a string, a fixed page size
        // of 14 and the selected category id.
        JSONObject bodyData = new JSONObject();
        try
        {

            bodyData.put("userId", AppConstants.userName);
            bodyData.put("userPwd", AppConstants.loginPwd);
            bodyData.put("pageIndex", "" + iCurPage);
            bodyData.put("pageSize", "14");
            bodyData.put("categoryId", sCurrentCategoryId);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // The flag decides whether the bound loading view is shown during the request.
        handlerSearch.requestWithLoading(bShowLoadingTip, "getFavProduct", bodyData.toString());
    }

    /**
     * 取消收藏操作
     *
     * @param sProductId 产品ID号
     */
    private void DoCancelFavoriteAction(String sProductId)
    {
        // Each cancel request uses its own handler. A failure does nothing, and a success touches
        // the UI only while the fragment is still attached.
        HandlerThread handlerCancelFav = new HandlerThread(getActivity());
        handlerCancelFav.setCallback(new HandlerThread.StatusCallback()
        {
            public void ProcessStatusSuccess(JSONObject jsonObject)
            {
                if (isAdded())
                {
                    CommonUtils.showShortToast(getActivity(), getActivity().getString(R.string.Favorite_DelSuccess));
                    FreshUiDoneDel();
                }
            }

            public void ProcessStatusError(int statusCode, int statusDetail, String message)
            {
            }
        });
        JSONObject bodyData = new JSONObject();
        try
        {
            bodyData.put("userId", AppConstants.userName);
            bodyData.put("userPwd", AppConstants.loginPwd);
            bodyData.put("productId", sProductId);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        handlerCancelFav.request(true, "delFavProduct", bodyData.toString());
    }

    /**
     * 删除收藏后，修改UI更新操作
     */
    private void FreshUiDoneDel()
    {
        // The server has already removed the favorite; both counters drop by one and updateDisplay
        // decides whether to fetch again or patch the counts.
        listFavProduct.remove(iSelectIndex);
        iAllCateProductNums = iAllCateProductNums - 1;
        iCurCateProductNums = iCurCateProductNums - 1;
        updateDisplay();
    }

    /**
     * 处理获取到的产品收藏操作
     *
     * @param jsonObject json对象
     * @throws Exception
     */
    protected void ProcessProductFav(JSONObject jsonObject) throws Exception
    {
        //如果全局变量===1则清空listFavProduct，数据初始化
        if (iCurPage == 1)
        {
            // A page-1 reply replaces the list; any later page is appended to it.
            listFavProduct.clear();
        }
        // Load-more is ended here as well as in the callback, after the rows are parsed.
        refreshLayout.finishLoadMore();

        // An empty returnData string skips all parsing, counter updates and adapter notification.
        if (jsonObject.getString("returnData").length() > 0)
        {
            JSONObject jsonResult = jsonObject.getJSONObject("returnData");

            if (iCurPage == 1)
            {
                listFavProduct.clear();
            }
            // Becomes the selected category's total; a non-numeric value throws, and the exception
            // reaches the handler's success callback, which declares throws Exception.
            iCurCateProductNums = Integer.valueOf(jsonResult.getString("dataCount"));
            if (iCurCateProductNums > 0)
            {
                if (jsonResult.getString("productList").length() > 0)
                {
                    JSONArray jsonArray = jsonResult.getJSONArray("productList");
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject subObject = (JSONObject) jsonArray.opt(i);
                        Map<String, String> map = new HashMap<String, String>();
                        // Every field is URL-decoded as UTF-8. A missing required key throws
                        // JSONException, which stops the parse partway; "stock" is the only
                        // optional field here.
                        map.put("id", URLDecoder.decode(subObject.getString("id"), "UTF-8"));
                        map.put("address", URLDecoder.decode(subObject.getString("address"), "UTF-8"));
                        map.put("title", URLDecoder.decode(subObject.getString("title"), "UTF-8"));
                        map.put("image", URLDecoder.decode(subObject.getString("image"), "UTF-8"));
                        map.put("price", URLDecoder.decode(subObject.getString("price"), "UTF-8"));
                        map.put("numsBegin", URLDecoder.decode(subObject.getString("numsBegin"), "UTF-8"));
                        map.put("status", URLDecoder.decode(subObject.getString("status"), "UTF-8"));
                        map.put("time", URLDecoder.decode(subObject.getString("time"), "UTF-8"));
                        map.put("company", URLDecoder.decode(subObject.getString("company"), "UTF-8"));
                        map.put("nums", URLDecoder.decode(subObject.getString("nums"), "UTF-8"));
                        if (subObject.has("stock"))
                            map.put("stock", URLDecoder.decode(subObject.getString("stock"), "UTF-8"));
                        map.put("label", URLDecoder.decode(subObject.getString("label"), "UTF-8"));
                        // New rows start unpicked, and so does their bucket header state.
                        map.put("select", "0");
                        map.put("moonSelect", "0");

                        if (subObject.has("favourList"))
                        {
                            // Kept as raw JSON text; the adapter parses it when the row is drawn.
                            map.put("favourList", subObject.getString("favourList"));
                        }
                        else
                        {
                            map.put("favourList", "");
                        }

                        // Both dates go through yyyy-MM-dd, so today becomes midnight and the
                        // saved time is read only by its date part. The millisecond gap divided by
                        // 86,400,000 gives whole days; for example, a 40-day gap gives 40.
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        //获得当前时间
                        String nowTime = simpleDateFormat.format(new Date()).toString();
                        //获得收藏时间
                        Date time = simpleDateFormat.parse(map.get("time"));
                        //计算时间差
                        long dayNow = simpleDateFormat.parse(nowTime).getTime();
                        long dayProductTime = time.getTime();
                        //时间差转换为天数
                        long days = dayNow - dayProductTime;
                        long allDays = days / (1000 * 60 * 60 * 24);
                        allDays = (long) Math.ceil(allDays);
                        // The day count is formatted as text, and moonType parses it back into a
                        // bucket.
                        map.put("daysType", moonType(String.format("%d", allDays)));
                        //向容器中添加数据
                        listFavProduct.add(map);
                    }
                }

                // A reply with categories rebuilds the dropdown list from scratch, starting with
                // the added all-products entry.
                if (jsonResult.has("categoryList") && jsonResult.getString("categoryList").length() > 0)
                {
                    listFavCategory.clear();
                    iAllCateProductNums = iCurCateProductNums;
                    Map<String, String> mapCategory;
                    mapCategory = new HashMap<String, String>();
                    mapCategory.put("id", "0");
                    mapCategory.put("name", "全部商品");
                    mapCategory.put("nums", String.valueOf(iAllCateProductNums));
                    listFavCategory.add(mapCategory);
                    JSONArray jsonArray = jsonResult.getJSONArray("categoryList");
                    int iAllCateNum = 0;
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject subObject = (JSONObject) jsonArray.opt(i);
                        mapCategory = new HashMap<String, String>();
                        mapCategory.put("id", URLDecoder.decode(subObject.getString("id"), "UTF-8"));
                        mapCategory.put("name", URLDecoder.decode(subObject.getString("name"), "UTF-8"));
                        mapCategory.put("nums", URLDecoder.decode(subObject.getString("nums"), "UTF-8"));

                        // The all-products count is the sum of the category counts, with
                        // non-numeric counts taken as 0; for example, counts 3 and 5 give 8. That
                        // sum replaces dataCount both in entry 0 and in iAllCateProductNums.
                        iAllCateNum += CommonUtils.parseIntOrZero(subObject.getString("nums"));
                        listFavCategory.add(mapCategory);
                    }
                    listFavCategory.get(0).put("nums", "" + iAllCateNum);
                    iAllCateProductNums = iAllCateNum;
                    // Refreshes the header label now that the counts for the selected category may
                    // have changed.
                    UpdateTilteCategory();
                }
            }
            // An empty result notifies the adapter, shows the empty-data view and returns before
            // iCurPage advances.
            if (listFavProduct.size() == 0)
            {
                adapter.notifyDataSetChanged();
                ShowNullDataLayout();
                return;
            }
            // A reply with rows removes any empty-data view left from an earlier empty result.
            if (nullDataLayout != null)
                layoutDispAll.removeView(nullDataLayout);
            for (int i = 0; i < listFavCategory.size(); i++)
            {
                Map<String, String> map = listFavCategory.get(i);
                if (sCurrentCategoryId.equals(map.get("id")))
                {
                    String nums = map.get("nums").toString();
                }
            }
            // Moved forward only after a reply that leaves rows in the list, so the next load-more
            // asks for the following page.
            iCurPage += 1;
            adapter.notifyDataSetChanged();
            // No more pages once the loaded rows reach dataCount. For example, with dataCount 20,
            // page 1 loads 14 rows and more remain; after page 2 there are 20 rows and loading
            // stops.
            refreshLayout.setNoMoreData((listFavProduct.size() < iCurCateProductNums) ? false : true);
        }
    }

    /**
     * 更新收藏标签
     */
    public void UpdateTilteCategory()
    {
        // Shows the name and count of the category whose id matches the selection; when none
        // matches, the labels keep their old text.
        if (listFavCategory == null)
            return;
        for (int i = 0; i < listFavCategory.size(); i++)
        {
            Map<String, String> map = listFavCategory.get(i);
            if (sCurrentCategoryId.equals(map.get("id")))
            {
                String name = map.get("name").toString();
                String nums = map.get("nums").toString();
                tv_categoryName.setText(name);
                tv_categoryNum.setText("(" + nums + ")");
            }
        }
    }

    /**
     * After local deletes this refreshes the count label, then either fetches page 1 again or
     * patches the dropdown counts when every row of a category is already loaded.
     */
    private void updateDisplay()
    {
        //更新当前分类收藏列表个数
        tv_categoryNum.setText("(" + iCurCateProductNums + ")");

        //刷新界面
        adapter.notifyDataSetChanged();

        // In the all-products category the list is always fetched again from page 1 with the
        // loading tip.
        if (sCurrentCategoryId.equals("0"))
        {
            //当前分类是全部分类，重新拉取收藏数据
            iCurPage = 1;
            GetFavoriteProductAction(true);
        }
        else
        {
            // An emptied category falls back to the all-products category and reloads it.
            if (listFavProduct.size() <= 0)
            {
                //当前分类，数据已经没有，则加载全部分类数据
                iCurPage = 1;
                sCurrentCategoryId = "0";
                GetFavoriteProductAction(true);
            }
            else
            {
                // If the server still holds more rows than are loaded, page 1 is fetched again, so
                // rows from later pages move up.
                if (iCurCateProductNums > listFavProduct.size())
                {
                    //当前分类有数据，重新加载数据
                    iCurPage = 1;
                    GetFavoriteProductAction(true);
                }
                else
                {
                    //当前分类有数据，已经加载了所有数据，更新总分类
                    //更新全部商品数量
                    if (listFavCategory.size() > 0)
                    {
                        // Otherwise the counts are patched without a request: entry 0 gets the new
                        // total, and the loop starts at 1 so the added all-products entry is never
                        // taken for the selected category.
                        listFavCategory.get(0).put("nums", "" + iAllCateProductNums);
                        //更新当前分类下的数据
                        for (int i = 1; i < listFavCategory.size(); i++)
                        {
                            Map<String, String> map = listFavCategory.get(i);
                            if (map.get("id").equals(sCurrentCategoryId))
                            {
                                map.put("nums", "" + iCurCateProductNums);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }


    //----------------------------------------------------------------------------------------------------
    //---------------------------------------功能接口实现------------------------------------------------------

    private boolean bShowPick = false;
    private boolean allClick = false;

    /**
     * 回调删除选中产品列表
     */
    @Override
    public void DelPickItem()
    {
        // Counts picked rows; with none picked no dialog appears and nothing happens.
        int iPickNums = 0;
        for (int i = 0; i < listFavProduct.size(); i++)
        {
            if (listFavProduct.get(i).get("select").equals("1"))
            {
                iPickNums += 1;
            }
        }
        if (iPickNums > 0)
        {
            new MyAlertDialog.Builder(getActivity()).setTitle(getString(R.string.Alert_Question))
                    .setMessage(getString(R.string.Favorite_DelBatchProductHint))
                    .setPositiveButton(getResources().getString(R.string.Alert_Ok), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            delBatchFavAction();
                        }
                    }).setNegativeButton(getString(R.string.Alert_Cancel), (DialogInterface.OnClickListener) null).setCancelable(true).show();
        }
    }

    /**
     * 删除收藏功能
     */
    private void delBatchFavAction()
    {
        // The success callback removes picked rows from the end backwards, so each removal leaves
        // the indexes still to be visited unchanged, and lowers both counters once per row. A
        // failure does nothing.
        HandlerThread batchFavAction = new HandlerThread(getActivity());
        batchFavAction.setCallback(new HandlerThread.StatusCallback()
        {
            public void ProcessStatusSuccess(JSONObject jsonObject)
            {
                for (int i = listFavProduct.size() - 1; i >= 0; i--)
                {
                    if (listFavProduct.get(i).get("select").equals("1"))
                    {
                        listFavProduct.remove(i);
                        iAllCateProductNums = iAllCateProductNums - 1;
                        iCurCateProductNums = iCurCateProductNums - 1;
                    }
                }
                updateDisplay();
            }

            public void ProcessStatusError(int statusCode, int statusDetail, String message)
            {
            }
        });

        JSONObject bodyData = new JSONObject();
        try
        {
            bodyData.put("userId", AppConstants.userName);
            bodyData.put("userPwd", AppConstants.loginPwd);
            JSONArray jsonArray = new JSONArray();
            // The request lists the id of every row picked at the moment it is built.
            for (int i = 0; i < listFavProduct.size(); i++)
            {
                if (listFavProduct.get(i).get("select").equals("1"))
                {
                    JSONObject subObject = new JSONObject();
                    subObject.put("id", listFavProduct.get(i).get("id"));
                    jsonArray.put(subObject);
                }
            }
            bodyData.put("productList", jsonArray);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        batchFavAction.request(true, "delFavBatchProduct", bodyData.toString());
    }

    //----------------------------------------------------------------------------------------------------
    //---------------------------------------UI接口实现------------------------------------------------------

    /**
     * Item显示操作设置
     *
     * @param bShow 是否是显示删除复选框操作
     */
    @Override
    public void ShowListItemPick(boolean bShow)
    {
        // Stored for the adapter, which reads it on every bind to show or hide the checkboxes.
        bShowPick = bShow;
        if (!bShow)
        {
            //如果是不显示删除选择框，则清空所有数据
            for (int i = 0; i < listFavProduct.size(); i++)
            {
                // Leaving pick mode clears the row and header flags, so the next time pick mode
                // opens nothing is preselected.
                listFavProduct.get(i).put("select", "0");
                listFavProduct.get(i).put("moonSelect", "0");
                clearGroup();
                bShowPickSort = false;
            }

        }
        clearGroup();
        if (lvProduct != null)
        {
            // invalidateViews rebinds the visible rows, so the checkboxes appear or disappear at
            // once.
            lvProduct.invalidateViews();
        }
    }

    /**
     * 全选或者全反选接口
     *
     * @param bSelect 是否是全选
     */
    @Override
    public void PickAllItem(boolean bSelect)
    {
        //全选或取消全选
        for (int i = 0; i < listFavProduct.size(); i++)
        {
            // Both the row flag and the header flag are set on every row, so all header checkboxes
            // follow as well.
            if (bSelect)
            {
                listFavProduct.get(i).put("select", "1");
                listFavProduct.get(i).put("moonSelect", "1");
            }
            else
            {
                listFavProduct.get(i).put("select", "0");
                listFavProduct.get(i).put("moonSelect", "0");
            }
        }
        if (lvProduct != null)
        {
            lvProduct.invalidateViews();
        }
    }


    //判定是否全部选中
    private boolean bShowPickSort;

    /**
     * 判定是否全部选中
     */
    private boolean IsAllFavPick()
    {
        // Any row still unpicked returns false; an empty list returns true.
        for (int i = 0; i < listFavProduct.size(); i++)
        {
            if (listFavProduct.get(i).get("select").equals("0"))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * 清除全选中
     */
    private void clearGroup()
    {
        // Empties the three group lists; the row flags stay as they are.
        if (listArrayOne.size() != 0)
        {
            listArrayOne.clear();
        }
        if (listArrayTwo.size() != 0)
        {
            listArrayTwo.clear();
        }
        if (listArrayThree.size() != 0)
        {
            listArrayThree.clear();
        }
    }

    //判定是选中状态种类数
    private boolean flagOne = true;
    private boolean flagTwo = true;
    private boolean flagThree = true;

    private List<Map<String, String>> listArrayOne = new ArrayList<>();
    private List<Map<String, String>> listArrayTwo = new ArrayList<>();
    private List<Map<String, String>> listArrayThree = new ArrayList<>();

    /**
     * 通过时间排序，设定选中状态
     */
    public void changeMoonSelectState(String type)
    {
        // Finds the first row of the bucket, which carries the header state, and sets its
        // "moonSelect" to "1" only when no row of that bucket is unpicked. For example, rows with
        // select 1, 1, 0 give "0". The scan stops at the first unpicked row, and a bucket with no
        // rows changes nothing.
        Map<String, String> map = null;
        boolean bFirstSelect = true;
        for (int i = 0; i < listFavProduct.size(); i++)
        {
            if (listFavProduct.get(i).get("daysType").equals(type))
            {
                if (map == null)
                    map = listFavProduct.get(i);
                if (listFavProduct.get(i).get("select").equals("0"))
                {
                    bFirstSelect = false;
                    break;
                }
            }
        }
        if (map != null)
        {
            map.put("moonSelect", bFirstSelect ? "1" : "0");
        }
    }

    /**
     * 移除所要删除的产品
     */
    public void deleteProduct(final int i)
    {
        // Removes one favorite through the batch endpoint with a one-item list. On success the row
        // at i is removed, both counters drop, and a new adapter is attached while the fragment is
        // attached; a failure shows a long toast.
        HandlerThread batchFavAction = new HandlerThread(getActivity());
        batchFavAction.setCallback(new HandlerThread.StatusCallback()
        {
            public void ProcessStatusSuccess(JSONObject jsonObject)
            {
                listFavProduct.remove(i);
                iAllCateProductNums = iAllCateProductNums - 1;
                iCurCateProductNums = iCurCateProductNums - 1;
                if (isAdded())
                {
                    adapter = new MySimpleAdapter(getActivity(), listFavProduct);
                    lvProduct.setAdapter(adapter);
                    //判断收藏产品列表，是否全部取消收藏
                    if (listFavProduct.size() == 0)
                    {
                        FavoriteFragmentActivity parentFrg = (FavoriteFragmentActivity) getActivity();
                        parentFrg.bShowBottomAction(false);
                        iCurPage = 1;
                        sCurrentCategoryId = "0";
                        GetFavoriteProductAction(true);
                        return;
                    }
                    updateDisplay();
                }
                CommonUtils.showShortToast(getActivity(), "取消收藏成功");
            }

            public void ProcessStatusError(int statusCode, int statusDetail, String message)
            {
                CommonUtils.showLongToast(getActivity(), "取消收藏失败");

            }
        });

        JSONObject bodyData = new JSONObject();
        try
        {
            bodyData.put("userId", AppConstants.userName);
            bodyData.put("userPwd", AppConstants.loginPwd);
            JSONArray jsonArray = new JSONArray();

            JSONObject subObject = new JSONObject();
            // The id is read from position i when the request is built, before the row is removed.
            subObject.put("id", listFavProduct.get(i).get("id"));
            jsonArray.put(subObject);

            bodyData.put("productList", jsonArray);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        batchFavAction.request(true, "delFavBatchProduct", bodyData.toString());
    }

    /**
     * @param time 时间 判断该商品属于何种时间组
     * @return 对应组别
     */
    public String moonType(String time)
    {
        // Non-numeric input leaves the day count at 0. Months are rounded up by adding one when
        // there is a remainder: 0 or 30 days give at most 1 month and bucket "0"; 31 to 90 days
        // give 2 or 3 months and bucket "1"; 91 days give 4 months and bucket "2".
        String daysType = "0";
        int allTime = 0;
        try
        {
            allTime = Integer.parseInt(time);
        }
        catch (Exception e)
        {
        }
        int allmoonTime = allTime / 30;
        allmoonTime = allTime % 30 == 0 ? allmoonTime : allmoonTime + 1;
        if (allmoonTime <= 1)
        {
            daysType = "0";
        }
        else if (allmoonTime <= 3)
        {
            daysType = "1";
        }
        else if (allmoonTime > 3)
        {
            daysType = "2";
        }
        else
        {
            daysType = "2";
        }
        return daysType;
    }

    private NullDataLayout nullDataLayout;

    private void ShowNullDataLayout()
    {
        // Any earlier empty-data view is removed first, so only one is ever attached; the new one
        // goes in at index 0 of the content layout.
        if (nullDataLayout != null)
            layoutDispAll.removeView(nullDataLayout);
        nullDataLayout = new NullDataLayout(getActivity());
        nullDataLayout.setTextTip("亲,您还没收藏任何货品哦");
        nullDataLayout.setTextDrawable(R.drawable.no_fav_product);
        nullDataLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        layoutDispAll.addView(nullDataLayout, 0);
    }

    public PopupWindow popupWindow(final Activity context, View layout)
    {
        // A focusable popup at full width and content height, anchored to the bottom of the
        // window; it is shown before this method returns.
        PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setContentView(layout);
        popupWindow.setAnimationStyle(R.style.animBottonUp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            public void onDismiss()
            {
                // Dismissing the popup sets the window's alpha back to 1 and clears the dim flag
                // set below.
                WindowManager.LayoutParams lp = context.getWindow()
                        .getAttributes();
                lp.alpha = 1f;
                context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                context.getWindow().setAttributes(lp);
            }
        });
        // 设置显示的位置
        View rootView = context.getCurrentFocus();
        popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // 设置背景颜色变暗
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        // The whole window is dimmed to 30% alpha while the popup is open.
        lp.alpha = 0.3f;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
        return popupWindow;
    }
}
