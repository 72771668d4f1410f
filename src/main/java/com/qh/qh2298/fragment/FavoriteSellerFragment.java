/*
 * Shows the user's favorited sellers in a pull-to-refresh ListView, loaded 14 per page through the
 * "getFavSeller" request and grouped under headers by how long ago each was saved. Each server
 * record becomes a string-keyed Map in listFavSeller, which the inner adapter shares and reads
 * directly; the "select" and "moonSelect" flags hold per-row and per-group pick state. The hosting
 * FavoriteFragmentActivity drives pick mode, select-all and batch delete through the
 * ImplFreshFavFragment methods, and the fragment reports back through bShowBottomAction and
 * bPickAllItem. Single deletes, by long press or from the seller detail screen, remove the row at
 * iSelectIndex, so that index must be set before the delete completes.
 */
package com.qh.qh2298.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qh.common.AppConstants;
import com.qh.qh2298.FavoriteFragmentActivity;
import com.qh.qh2298.LiveVideoActivity;
import com.qh.qh2298.R;
import com.qh.qh2298.SellerHomeFragmentActivity;
import com.app.utils.CommonUtils;
import com.app.utils.GlideUtils;
import com.app.utils.HandlerThread;
import com.app.utils.ViewHolder;
import com.qh.widget.BaseFragment;
import com.qh.widget.MyAlertDialog;
import com.qh.widget.NullDataLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteSellerFragment extends BaseFragment implements FavoriteFragmentActivity.ImplFreshFavFragment {
  private static final int REQUEST_CODE_Seller_DETAIL = 100;        //从个人中心到商铺详情
  private static final int MSG_WHAT_RESUME          = 101;

  /**
   * Rows built by ProcessSellerFav; the same list object is handed to every MySimpleAdapter, so
   * edits here show up after notifyDataSetChanged or invalidateViews.
   */
  private List<Map<String, Object>> listFavSeller;
  private MySimpleAdapter           adapter;
  /**
   * Next page to request; reset to 1 by pull-to-refresh and after a batch delete empties the list,
   * and advanced only after a response that leaves the list non-empty.
   */
  private int     iCurPage          = 1;
  /**
   * Total favorites reported by the server as dataCount, lowered by one on each single delete and
   * reset to the list size after a batch delete; it decides the no-more-data state and when the
   * empty placeholder appears.
   */
  private int iAllRecordNums  = 0;
  /**
   * True while the host activity has pick mode on; it changes what taps and long presses do and
   * whether the adapter shows the check boxes.
   */
  private boolean bShowPick = false;

  private HandlerThread       handlerSearch = null;
  private SmartRefreshLayout refreshLayout;
  private ListView lvSeller         = null;
  private LinearLayout  layoutDispAll;
  private int iSelectIndex;           //选中的位置

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // RESULT_OK from the seller detail screen means the seller was unfavorited there, so the row
    // at iSelectIndex, stored when that row was tapped, is removed locally without reloading.
    if(Activity.RESULT_OK == resultCode && REQUEST_CODE_Seller_DETAIL == requestCode) {
      //从商铺详情删除了数据
      FreshUiDoneDel();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // The layout is inflated without a parent, so its root layout params come from the layout
    // itself rather than from the container.
    View viewInclude = inflater.inflate(R.layout.fragment_favour_seller_list, null);
    refreshLayout = (SmartRefreshLayout)viewInclude.findViewById(R.id.refreshLayout);
    lvSeller = (ListView) viewInclude.findViewById(R.id.lvSeller);
    layoutDispAll = (LinearLayout)viewInclude.findViewById(R.id.layDispAll);

    refreshLayout.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh(RefreshLayout refreshlayout) {
        // Resetting the page to 1 makes ProcessSellerFav clear the list before adding the
        // response, so a refresh replaces rows instead of appending them.
        iCurPage = 1;
        GetFavoriteSellerAction(false);
      }
    });
    refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
      @Override
      public void onLoadMore(RefreshLayout refreshlayout) {
        // Load-more keeps iCurPage, which ProcessSellerFav already advanced after the last page
        // arrived.
        GetFavoriteSellerAction(false);
      }
    });

    lvSeller.setCacheColorHint(0);
    lvSeller.setDivider(new ColorDrawable(getResources().getColor(R.color.clListDivider)));
    // Converts half a density-independent pixel to pixels; at density 3.0 this is 1.5, cast down
    // to a 1 px divider, and at density 1.0 it becomes 0.
    lvSeller.setDividerHeight((int) (0.5 * getResources().getDisplayMetrics().density));


    List<List<String>> times    = new ArrayList<>();
    listFavSeller = new ArrayList<>();
    adapter = new MySimpleAdapter(getActivity() , listFavSeller);
    lvSeller.setAdapter(adapter);
    lvSeller.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In pick mode a tap toggles this item's select flag, re-syncs its month group's
        // moonSelect and refreshes the activity's select-all state. It does not open the seller.
        if(bShowPick) {
          Map<String, Object> map = listFavSeller.get(position);
          if (map.get("select").equals("0")) {
            map.put("select", "1");
          } else {
            map.put("select", "0");
          }
          changeMoonSelectState(map.get("daysType").toString());
          adapter.notifyDataSetChanged();

          //全选
          FavoriteFragmentActivity activity = (FavoriteFragmentActivity)getActivity();
          activity.bShowBottomAction(true);
          activity.bPickAllItem(IsAllFavPick());
          return;
        }
        // Stored so FreshUiDoneDel can remove this row if the detail screen later returns
        // RESULT_OK.
        iSelectIndex = position;
        try {
          // The list adapter's getItem returns the row Map, so its "id" is the seller id sent to
          // the detail screen; any failure here is only logged and nothing opens.
          Map<String, Object> dataItem = (Map<String, Object>) parent.getItemAtPosition(position);
          Intent intent = new Intent(getActivity(), SellerHomeFragmentActivity.class);
          intent.putExtra("id",dataItem.get("id").toString());
          startActivityForResult(intent, REQUEST_CODE_Seller_DETAIL);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    });

    lvSeller.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // In pick mode a long press is consumed and does nothing, so single delete is only offered
        // outside pick mode.
        if(bShowPick) {
          return true;
        }
        // Recorded before the dialog so that a confirmed delete removes this exact row in
        // FreshUiDoneDel.
        iSelectIndex = position;
        // The id is captured in a final local so the dialog's button callback sends the seller
        // that was pressed even if iSelectIndex changes afterwards.
        final String sDelSellerId = ((Map<String, Object>) parent.getItemAtPosition(position)).get("id").toString();
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.Alert_Question ));
        builder.setMessage(getString(R.string.Favorite_DelCompanyHint)) ;
        builder.setPositiveButton( getString(R.string.Alert_Ok),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    DoCancelFavoriteAction(sDelSellerId);
                  }
                });
        builder.setNegativeButton(getString(R.string.Alert_Cancel),null);
        builder.show();
        return true;
      }

    });

    // 创建请求网络及相关处理状态的消息队列
    handlerSearch = new HandlerThread(this, true);
    FrameLayout frameLayout = (FrameLayout)viewInclude.findViewById(R.id.layAll);
    LinearLayout layoutFile = (LinearLayout) viewInclude.findViewById(R.id.layDispAll);
    // The loading indicator is bound to the outer frame and the list container; layDispAll is
    // looked up a second time here and is the same view as layoutDispAll.
    handlerSearch.bindLoadingView(frameLayout, layoutFile);
    handlerSearch.setCallback(new HandlerThread.StatusCallback() {
      @Override
      public void ProcessStatusError(int nCode, int eCode, String sMsg) {
        // Only one of refresh or load-more can be running, so checking isRefreshing picks which
        // one to end; passing false marks the attempt as failed.
        if (refreshLayout.isRefreshing()) {
          refreshLayout.finishRefresh(false);
        } else {
          refreshLayout.finishLoadMore(false);
        }
        // The toast needs an attached activity; if the fragment has been detached by the time the
        // reply arrives, the message is dropped.
        if(isAdded()) {
          CommonUtils.showLongToast(getActivity(), sMsg);
        }
      }

      @Override
      public void ProcessStatusSuccess(JSONObject returnData) throws Exception {
        // Rows are parsed before the refresh or load-more state is finished, so the list is
        // already updated when the indicator goes away.
        ProcessSellerFav(returnData);
        if (refreshLayout.isRefreshing()) {
          refreshLayout.finishRefresh();
        } else {
          refreshLayout.finishLoadMore();
        }
      }
    });

    return viewInclude;
  }

  /**
   * Unfavorites one seller through its own HandlerThread instance and callback, separate from the
   * list's handlerSearch; success removes the row at iSelectIndex set by the long press.
   */
  private void DoCancelFavoriteAction(String sDelSellerId) {
    HandlerThread handlerSearch = new HandlerThread(getActivity(), true);
    handlerSearch.setCallback(new HandlerThread.StatusCallback() {
      @Override
      public void ProcessStatusError(int nCode, int eCode, String sMsg) {
        if(isAdded()) {
          CommonUtils.showLongToast(getActivity(), sMsg);
        }
      }
      @Override
      public void ProcessStatusSuccess(JSONObject returnData) throws Exception {
        if(isAdded()) {
          CommonUtils.showShortToast(getActivity(), getActivity().getString(R.string.Favorite_DelSuccess));
          // Removes the local row instead of reloading, so the list position and loaded pages stay
          // as they are.
          FreshUiDoneDel();
        }
      }
    });
    JSONObject paramObj = new JSONObject();
    try {
      paramObj.put("userId"  , AppConstants.userName);
      paramObj.put("userPwd" , AppConstants.loginPwd);
      paramObj.put("sellerId" , sDelSellerId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // 从网络获取数据
    handlerSearch.request(true, "delFavSeller", paramObj.toString());
  }

  private void FreshUiDoneDel() {
    // Relies on iSelectIndex still pointing at the deleted row; it is set by the tap or long press
    // that started the delete.
    listFavSeller.remove(iSelectIndex);
    adapter.notifyDataSetChanged();
    iAllRecordNums--;
    // The counter drives the placeholder, not the list size; with dataCount 1 and one delete it
    // reaches 0 and the empty view appears.
    if(iAllRecordNums == 0) {
      //显示暂时无数据
      ShowNullData();
    }
  }

  private void GetFavoriteSellerAction(boolean bLoading) {
    JSONObject paramObj = new JSONObject();
    try {
      paramObj.put("userId"  , AppConstants.userName);
      paramObj.put("userPwd" , AppConstants.loginPwd);
      // With pageSize 14, pageIndex 1 asks for the first 14 favorites, pageIndex 2 for the next
      // 14, and so on.
      paramObj.put("pageIndex" , iCurPage + "");
      paramObj.put("pageSize" , "14");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // 从网络获取数据
    handlerSearch.requestWithLoading(bLoading, "getFavSeller", paramObj.toString());
  }

  @Override
  public void DelPickItem() {
    boolean bSelect = false;
    Iterator<Map<String, Object>> itr = listFavSeller.iterator();
    while(itr.hasNext()) {
      if(itr.next().get("select").equals("1")) {
        bSelect = true;
        break;
      }
    }

    if(!bSelect) {
      return;
    }
    //删除
    MyAlertDialog.Builder builder = new MyAlertDialog.Builder(getActivity());
    builder.setTitle(getString(R.string.Alert_Information ));
    builder.setMessage(getString(R.string.Favorite_DelBatchCompanyHint)) ;
    builder.setPositiveButton( getResources().getString(R.string.Alert_Ok),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // The request is built from the select flags as they are when the user confirms.
                delBatchFavAction();
              }
            }).setNegativeButtonText(getString(R.string.Alert_Cancel), (DialogInterface.OnClickListener) null).setCancelable(true).show();

  }

  @Override
  public void ShowListItemPick(boolean willShow) {
    bShowPick= willShow;
    // Leaving pick mode clears both flags on every row, so the next pick session starts with
    // nothing selected and every group check box off.
    if(!willShow) {
      for(int i = 0; i < listFavSeller.size(); i++) {
        Map<String, Object> map = listFavSeller.get(i);
        map.put("select", "0");
        map.put("moonSelect", "0");
      }
    }
    // invalidateViews redraws the visible rows so check box visibility follows bShowPick.
    lvSeller.invalidateViews();
  }

  @Override
  public void PickAllItem(boolean bPickAll) {
    // Writes the same value to select and moonSelect on every loaded row, so each row and each
    // group header matches the select-all choice; rows loaded later start unselected.
    for(int i = 0; i < listFavSeller.size(); i++) {
      if(bPickAll) {
        Map<String, Object> map = listFavSeller.get(i);
        map.put("select", "1");
        map.put("moonSelect", "1");
      } else {
        Map<String, Object> map = listFavSeller.get(i);
        map.put("select", "0");
        map.put("moonSelect", "0");
      }
    }
    lvSeller.invalidateViews();
  }

  //获取所有收藏商家
  protected void ProcessSellerFav(JSONObject returnData) throws Exception{
    if(iCurPage == 1) {
      listFavSeller.clear();
    }
    if(returnData.getString("returnData").length() > 0) {
      JSONObject returnObj = returnData.getJSONObject("returnData");
      if(iCurPage == 1) {
        listFavSeller.clear();
      }

      // dataCount is the total number of favorites, not the size of this page; it is compared with
      // the loaded count to decide whether load-more is still offered.
      iAllRecordNums = Integer.valueOf(returnObj.getString("dataCount"));
      // An empty sellerList string is checked first because getJSONArray would fail on a non-array
      // value.
      if(iAllRecordNums > 0 && returnObj.getString("sellerList").length() > 0) {
        JSONArray sellerList = returnObj.getJSONArray("sellerList");
        for (int i = 0; i < sellerList.length(); i++) {
          // opt returns null for an index outside the array, but i stays below length here, so
          // each entry is read as a JSONObject.
          JSONObject itemSellerObj = (JSONObject) sellerList.opt(i);
          // 转换JSONObject到Map对象
          Map<String, Object> map = new HashMap<String, Object>();
          //商铺ID
          map.put("id", URLDecoder.decode(itemSellerObj.getString("id"), "UTF-8"));
          //商铺名称
          map.put("name", URLDecoder.decode(itemSellerObj.getString("name"), "UTF-8"));
          //商铺经营范围
          map.put("range", URLDecoder.decode(itemSellerObj.getString("range"), "UTF-8"));
          //商铺是否认证
          map.put("flagAuth", URLDecoder.decode(itemSellerObj.getString("flagAuth"), "UTF-8"));
          //商铺是否高包
          map.put("flagHigh", URLDecoder.decode(itemSellerObj.getString("flagHigh"), "UTF-8"));
          //商铺是否担保
          map.put("flagSafe", URLDecoder.decode(itemSellerObj.getString("flagSafe"), "UTF-8"));
          //商铺商品数量
          map.put("numsGoods", itemSellerObj.getString("numsGoods"));
          //商铺上新数量
          map.put("numsNew", itemSellerObj.getString("numsNew"));
          // Kept as the raw JSONArray; getView reads up to four entries from it for the thumbnails
          // and prices.
          map.put("goodsList", itemSellerObj.getJSONArray("goodsList"));
          //商店VIP年数
          map.put("numsVIP", URLDecoder.decode(itemSellerObj.getString("numsVIP"), "UTF-8"));

          //已开通直播
          if(itemSellerObj.has("flagLive")) {
            String sLiveStatus = itemSellerObj.getString("flagLive");
            // Any value other than "1" is stored as "0", so the adapter only needs to test for "1"
            // when showing the live icon.
            map.put("flagLive", sLiveStatus.equals("1") ? "1" : "0");
          } else {
            map.put("flagLive", "0");
          }
          map.put("time", URLDecoder.decode(itemSellerObj.getString("time"), "UTF-8"));
          // New rows always start unselected, even if pick mode or select-all is active when the
          // page arrives.
          map.put("select", "0");
          map.put("moonSelect", "0");

          map.put("flagLimit", URLDecoder.decode(itemSellerObj.getString("flagLimit"), "UTF-8"));
          map.put("flagFavour", URLDecoder.decode(itemSellerObj.getString("flagFavour"), "UTF-8"));
          map.put("flagReduce", URLDecoder.decode(itemSellerObj.getString("flagReduce"), "UTF-8"));

          long dayNums = 0;
          double days = 0d;

          SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
          // Formatting today and parsing it back drops the time of day, so both dates are at
          // midnight and the difference is a whole number of days.
          String strCurrentTime = sdf.format(new Date());
          // "time" must parse as yyyy-MM-dd; a ParseException leaves this method and goes to the
          // request callback.
          Date date2 = sdf.parse(String.valueOf(map.get("time")));

          //得到相差多少毫米秒
          long lms = sdf.parse(strCurrentTime).getTime() -
                  date2.getTime();

          //除以每天的毫米秒个数,
          days = Math.ceil(lms / (1000 * 60 * 60 * 24));
          int idays = (int)days;
          dayNums =idays;
          String dayNumFormat = String.format("%d", dayNums);
          // The day count is passed as text to moonType, which turns it into the group key "0",
          // "1" or "2" used for headers and group selection.
          map.put("daysType", moonType(dayNumFormat));

          listFavSeller.add(map);
        }
      }

      // An empty list after parsing, whether page 1 came back empty or dataCount was 0, shows the
      // placeholder; otherwise the placeholder is removed and the page advances.
      if(listFavSeller.size() == 0) {
        //显示暂时无数据
        adapter.notifyDataSetChanged();
        ShowNullData();
      } else {
        removeNullData();

        iCurPage++;
        adapter.notifyDataSetChanged();
        // More can be loaded only while fewer rows are held than dataCount; with dataCount 30, 28
        // rows keep load-more on and 30 rows switch it off.
        refreshLayout.setNoMoreData(!(listFavSeller.size() < iAllRecordNums));
      }
    }
  }

  private void removeNullData() {
    // Walks children from the end so that removing one does not shift the indexes still to be
    // checked.
    for (int i = layoutDispAll.getChildCount() - 1; i >= 0; i--) {
      if (layoutDispAll.getChildAt(i) instanceof NullDataLayout) {
        layoutDispAll.removeViewAt(i);
      }
    }
  }

  private void ShowNullData() {
    // Any existing placeholder is removed first, so repeated calls never stack two of them.
    removeNullData();
    NullDataLayout nullDataLayout = new NullDataLayout(getActivity());
    nullDataLayout.setTextTip("亲,您还没收藏任何厂家哦");
    nullDataLayout.setTextDrawable(R.drawable.no_fav_seller);

    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            android.view.ViewGroup.LayoutParams.MATCH_PARENT);
    // Inserted at index 0 so the placeholder sits before the list inside layDispAll.
    layoutDispAll.addView(nullDataLayout, 0, params);
  }

  @Override
  public void showSubDetail() {
    // Called by the host activity when this tab needs its data; it loads page iCurPage with the
    // loading view shown.
    GetFavoriteSellerAction(true);
  }

  //有一个没选中则全不选
  private boolean IsAllFavPick() {
    boolean bAllItem = true;
    Iterator<Map<String, Object>> itr = listFavSeller.iterator();
    while(itr.hasNext()) {
      if(itr.next().get("select").equals("0")) {
        bAllItem = false;
        break;
      }
    }
    return bAllItem;
  }

  //返回去掉指定下标元素后的新列表
  private <T> List<T> ListDelBatch(List<T> list, List<Integer> delIndexes) {
    List<T> listRemain = new ArrayList<>();
    for(int i = 0; i < list.size(); i++) {
      boolean bDel = false;
      Iterator<Integer> itr = delIndexes.iterator();
      while(itr.hasNext()) {
        if(itr.next().intValue() == i) {
          bDel = true;
          break;
        }
      }
      if(!bDel) {
        listRemain.add(list.get(i));
      }
    }
    return listRemain;
  }

  //批量删除商铺
  private void delBatchFavAction() {
    HandlerThread handleDelGood = new HandlerThread(getActivity(), true);
    handleDelGood.setCallback(new HandlerThread.StatusCallback() {
      @Override
      public void ProcessStatusError(int nCode, int eCode, String sMsg) {
        if(isAdded()) {
          CommonUtils.showLongToast(getActivity(), sMsg);
        }
      }

      @Override
      public void ProcessStatusSuccess(JSONObject returnData) throws Exception {
        if(isAdded()) {
          // listDel uses the current select flags, which are the ones the request was built from
          // as long as nothing changed while it was in flight.
          listDel();
          // A new adapter on the same list object is set on the ListView, which rebinds every row
          // at once after the removals.
          adapter = new MySimpleAdapter(getActivity(), listFavSeller);
          lvSeller.setAdapter(adapter);
          // After a batch delete the total becomes the count held locally instead of the server's
          // dataCount.
          iAllRecordNums = listFavSeller.size();

          //如果没有收藏商品则重新请求更新
          if(listFavSeller.size() == 0) {
            FavoriteFragmentActivity fragmentAct = ((FavoriteFragmentActivity) getActivity());
            //列表为空则删除底部按钮
            fragmentAct.bShowBottomAction(false);
            // Resetting to page 1 makes the follow-up load replace the list, which shows the
            // placeholder if the server also has nothing left.
            iCurPage = 1;
            GetFavoriteSellerAction(true);
          }
        }
      }
    });

    JSONObject paramObj = new JSONObject();
    try {
      paramObj.put("userId", AppConstants.userName);
      paramObj.put("userPwd", AppConstants.loginPwd);
      JSONArray arrayDel = new JSONArray();
      for(int i = 0; i < listFavSeller.size(); i++) {
        if(listFavSeller.get(i).get("select").equals("1")) {
          JSONObject item = new JSONObject();
          // Only the seller id is sent for each picked row, as objects in the "sellerList" array.
          item.put("id", listFavSeller.get(i).get("id"));
          arrayDel.put(item);
        }
      }
      paramObj.put("sellerList", arrayDel);

    } catch (JSONException e) {
      e.printStackTrace();
    }
    // 从网络获取数据
    handleDelGood.request(true, "delFavBatchSeller", paramObj.toString());
  }

  //删除所有选中
  private void listDel() {
    // Removes from the end so each removal leaves the indexes of rows not yet checked unchanged.
    for(int i = listFavSeller.size() - 1; i >= 0; i--) {
      if(listFavSeller.get(i).get("select").equals("1")) {
        listFavSeller.remove(i);
      }
    }
  }


  /**
   * Binds each row Map to a list_fav_seller view: the group header, pick check boxes, seller text,
   * badges, live icon and up to four goods thumbnails. It reads and writes the shared row Maps
   * directly.
   */
  private class MySimpleAdapter extends BaseAdapter {
    boolean one = true;
    boolean two = true;
    boolean three = true;
    // 填充数据的list
    List<Map<String, Object>> mData;
    // 上下文
    Context mContext;

    // 构造函数
    MySimpleAdapter(Context context, List<Map<String,Object>> data) {
      // The caller's list is kept by reference, so the fragment and the adapter always work on the
      // same rows.
      mData           = data;
      mContext        = context;
    }

    @Override
    public int getCount() {
      return mData.size();
    }

    @Override
    public Object getItem(int position) {
      return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
      // The position doubles as the id, so ids are not stable across deletes or reloads.
      return position;

    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int iItemIndex, View view, ViewGroup vg) {
      ViewHolder viewHolder = ViewHolder.get(mContext, view, vg, R.layout.list_fav_seller);

      final RelativeLayout layPick = (RelativeLayout) viewHolder.findView(R.id.sortPickLayout);

      final RelativeLayout olPick = (RelativeLayout) viewHolder.findView(R.id.layoutPick);
      final ImageView vPick = (ImageView) viewHolder.findView(R.id.vPick);

      final View pickStatus = (View) viewHolder.findView(R.id.sortPick);
      //标题栏
      final LinearLayout layTitle = (LinearLayout) viewHolder.findView(R.id.layoutTime);
      final TextView txtTitle = (TextView) viewHolder.findView(R.id.timeSort);


      final String ID = mData.get(iItemIndex).get("time").toString();
      final String DAYTYPE = mData.get(iItemIndex).get("daysType").toString();
      // The first row always shows a header; any later row shows one only when its daysType
      // differs from the row above, so headers group correctly only while rows of the same
      // daysType are adjacent.
      if(iItemIndex == 0) {
        layTitle.setVisibility(View.VISIBLE);
        // The group key is stored on the header view so the header click handler knows which rows
        // to toggle.
        layTitle.setTag(DAYTYPE);
        if (DAYTYPE.equals("0")) {
          txtTitle.setText("最近1个月收藏");
        } else if (DAYTYPE.equals("1")) {
          txtTitle.setText("最近3个月收藏");
        } else if (DAYTYPE.equals("2")) {
          txtTitle.setText("三个月以前收藏");
        }
        // The group check box shows the moonSelect of the row that carries the header, which
        // changeMoonSelectState keeps equal to the rest of its group.
        if (mData.get(iItemIndex).get("moonSelect").equals("0")) {
          pickStatus.setSelected(false);
        } else {
          pickStatus.setSelected(true);
        }
        FavoriteFragmentActivity activity = (FavoriteFragmentActivity) getActivity();
        //是否全选
        activity.bPickAllItem(IsAllFavPick());
      } else {
        String lastID =mData.get(iItemIndex-1).get("daysType").toString();
        if (DAYTYPE.equals(lastID)) {
          layTitle.setVisibility(View.GONE);
        } else {
          layTitle.setVisibility(View.VISIBLE);
          layTitle.setTag(DAYTYPE);
          if (DAYTYPE.equals("0")) {
            txtTitle.setText("最近1个月收藏");
          } else if (DAYTYPE.equals("1")) {
            txtTitle.setText("最近3个月收藏");
          } else if (DAYTYPE.equals("2")) {
            txtTitle.setText("三个月以前收藏");
          }
          if (mData.get(iItemIndex).get("moonSelect").equals("0")) {
            pickStatus.setSelected(false);
          } else {
            pickStatus.setSelected(true);
          }
          FavoriteFragmentActivity activity = (FavoriteFragmentActivity) getActivity();
          //是否全选
          activity.bPickAllItem(IsAllFavPick());
        }
      }

      if(mData.get(iItemIndex).get("select").equals("0"))
      {
        vPick.setSelected(false);
      }
      else
      {
        vPick.setSelected(true);
      }
      // The tag holds the position, so a recycled view's click handler always acts on the row it
      // was last bound to.
      vPick.setTag(iItemIndex);
      vPick.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          int i = Integer.valueOf(v.getTag().toString());
          if(mData.get(i).get("select").equals("0"))
          {
            v.setSelected(true);
            mData.get(i).put("select", "1");
            // Toggling one row recomputes its group's moonSelect, so the header check box turns on
            // exactly when every row in that group is selected.
            changeMoonSelectState(mData.get(i).get("daysType").toString());
          }
          else
          {
            v.setSelected(false);
            mData.get(i).put("select", "0");

            changeMoonSelectState(mData.get(i).get("daysType").toString());
          }
          // A full notify is needed because the change can flip the header check box on another
          // row of the group.
          adapter.notifyDataSetChanged();
          //底部弹出按钮展示
          FavoriteFragmentActivity activity = (FavoriteFragmentActivity)getActivity();
          activity.bShowBottomAction(true);
          //是否全选
          activity.bPickAllItem(IsAllFavPick());
        }
      });

      // The per-row check box and the header check box are shown only in pick mode; their flags
      // are kept either way.
      if (bShowPick) {
        olPick.setVisibility(View.VISIBLE);
        layPick.setVisibility(View.VISIBLE);
      } else {
        olPick.setVisibility(View.GONE);
        layPick.setVisibility(View.GONE);
      }


      layTitle.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Each row in the tagged group gets the opposite of its own moonSelect copied into both
          // flags; while the group's values agree, as changeMoonSelectState and PickAllItem leave
          // them, every row flips together.
          String s = v.getTag().toString();
          for(int i = 0; i < mData.size(); i++) {
            if(mData.get(i).get("daysType").equals(s)) {
              String SelectNum = "0";
              if(mData.get(i).get("moonSelect").equals("0")) {
                SelectNum = "1";
              }
              mData.get(i).put("moonSelect", SelectNum);
              mData.get(i).put("select", SelectNum);
            }
          }
          adapter.notifyDataSetChanged();
        }
      });

      final TextView txtName = (TextView) viewHolder.findView(R.id.txtTitle);
      txtName.setText(mData.get(iItemIndex).get("name").toString());

      final TextView txtRange = (TextView) viewHolder.findView(R.id.txtRange);
      txtRange.setText(mData.get(iItemIndex).get("range").toString());

      final TextView GoodNum = (TextView) viewHolder.findView(R.id.GoodNum);
      GoodNum.setText("共"+mData.get(iItemIndex).get("numsGoods").toString()+"件商品");

      final TextView NewGood = (TextView) viewHolder.findView(R.id.newGood);
      NewGood.setText("上新"+mData.get(iItemIndex).get("numsNew").toString()+"件");


      final ImageView ivStatusLive = (ImageView) viewHolder.findView(R.id.ivStatusLive);
      ivStatusLive.setVisibility(mData.get(iItemIndex).get("flagLive").equals("1") ? View.VISIBLE : View.GONE);
      // The seller id is put on the tag so the click opens the live video screen for this row's
      // seller.
      ivStatusLive.setTag(mData.get(iItemIndex).get("id"));
      ivStatusLive.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(getActivity(), LiveVideoActivity.class);
          intent.putExtra("id", v.getTag().toString());
          startActivity(intent);
        }
      });

      final ImageView imgZhi = (ImageView) viewHolder.findView(R.id.imgZhi);
      final ImageView imgYou = (ImageView) viewHolder.findView(R.id.imgYou);
      final ImageView imgZheng = (ImageView) viewHolder.findView(R.id.imgZheng);

      final ImageView img1 = (ImageView) viewHolder.findView(R.id.imgManJian1);

      final ImageView img3 = (ImageView) viewHolder.findView(R.id.imgXsqg1);

      final ImageView img5 = (ImageView) viewHolder.findView(R.id.imgYhj1);

      final TextView vipNum = (TextView) viewHolder.findView(R.id.numVip);
      // The VIP years text is set only when numsVIP is not an empty string; for example "3" is
      // shown as "3年".
      if(!mData.get(iItemIndex).get("numsVIP").equals("")) {
        vipNum.setText(mData.get(iItemIndex).get("numsVIP").toString()+"年");
      }
      if (mData.get(iItemIndex).get("flagAuth").equals("1")) {
        imgZhi.setVisibility(View.VISIBLE);
      } else {
        imgZhi.setVisibility(View.GONE);
      }

      if (mData.get(iItemIndex).get("flagHigh").equals("1")) {
        imgYou.setVisibility(View.VISIBLE);
      } else {
        imgYou.setVisibility(View.GONE);
      }

      if (mData.get(iItemIndex).get("flagSafe").equals("1")) {
        imgZheng.setVisibility(View.VISIBLE);
      } else {
        imgZheng.setVisibility(View.GONE);
      }
      if (mData.get(iItemIndex).get("flagLimit").equals("1")) {
        img3.setVisibility(View.VISIBLE);
      } else {
        img3.setVisibility(View.GONE);
      }
      if (mData.get(iItemIndex).get("flagFavour").equals("1")) {
        img5.setVisibility(View.VISIBLE);
      } else {
        img5.setVisibility(View.GONE);
      }
      if (mData.get(iItemIndex).get("flagReduce").equals("1")) {
        img1.setVisibility(View.VISIBLE);
      } else {
        img1.setVisibility(View.GONE);
      }

      final ImageView ivImgAll[] = new ImageView[]{(ImageView)viewHolder.findView(R.id.image_one),
              (ImageView)viewHolder.findView(R.id.image_two),
              (ImageView)viewHolder.findView(R.id.image_three),
              (ImageView)viewHolder.findView(R.id.image_four)};


      //增加价格显示
      final TextView ivImgPriceAll[] = new TextView[]{(TextView)viewHolder.findView(R.id.image_OnePrice),
              (TextView)viewHolder.findView(R.id.image_TwoPrice),
              (TextView)viewHolder.findView(R.id.image_ThreePrice),
              (TextView)viewHolder.findView(R.id.image_FourPrice)};
      JSONArray singerImgAll = (JSONArray) mData.get(iItemIndex).get("goodsList");
      View viewGroup = (View)viewHolder.findView(R.id.ll_imagegroup);
      // The thumbnail strip is hidden when goodsList is empty; otherwise slots past the end of
      // goodsList are hidden and the rest show an image and a price.
      viewGroup.setVisibility(singerImgAll.length() == 0 ? View.GONE : View.VISIBLE);
      for(int iImgShow = 0; iImgShow < ivImgAll.length; iImgShow++) {
        if(iImgShow >= singerImgAll.length()) {
          ivImgAll[iImgShow].setVisibility(View.GONE);
          ivImgPriceAll[iImgShow].setVisibility(View.GONE);
        } else {
          ivImgAll[iImgShow].setVisibility(View.VISIBLE);
          ivImgPriceAll[iImgShow].setVisibility(View.VISIBLE);
          JSONObject objImg = (JSONObject) singerImgAll.opt(iImgShow);
          try {
            // A missing "image" or "price" throws JSONException, which is only logged; that slot
            // stays visible with whatever it held before.
            GlideUtils.loadCircleImage(getActivity(), objImg.getString("image"), R.drawable.product_default, ivImgAll[iImgShow]);
            ivImgPriceAll[iImgShow].setBackground(getResources().getDrawable(R.color.clPopBuyList));
            ivImgPriceAll[iImgShow].setText("￥" + objImg.getString("price"));
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
      return viewHolder.getRootView();
    }

  }

  //几天前收藏转类型，来排序的
  public String moonType(String Days) {
    int Days_Int = 0;  //天
    try {
      Days_Int = Integer.parseInt(Days);
    }catch (Exception e) {
    }

    int Moon = Days_Int / 30; //月
    if(Days_Int % 30 != 0) {
      Moon++;
    }

    String MoonType = "0";
    if(Moon <= 1) {
      MoonType = "0";
    } else if(Moon <= 3){
      MoonType = "1";
    } else {
      MoonType = "2";
    }
    return MoonType;
  }

  /**
   * Sets moonSelect for every row of one daysType group to "1" only if every row in that group has
   * select "1", otherwise "0". The scan stops at the first unselected row; with three rows, two
   * selected, the group gets "0". If no row has that daysType, nothing changes.
   */
  public void changeMoonSelectState(String DayType) {
    Map<String, Object> PutMap = null; //对应月/年的标题栏

    //是否都为选中
    boolean bAllSelect = true;
    for(int i = 0; i < listFavSeller.size(); i++) {
      if(listFavSeller.get(i).get("daysType").equals(DayType)) {
        if(PutMap == null) {
          PutMap = listFavSeller.get(i);
        }
        if(listFavSeller.get(i).get("select").equals("0")) {
          bAllSelect = false;
          break;
        }
      }
    }
    if(PutMap != null) {
      // PutMap is the group's first row, the one whose header is drawn, so its flag is what the
      // header check box shows.
      PutMap.put("moonSelect", bAllSelect == true ? "1" : "0");
      //其它未显示标题的item也需要修改
      for (int i = 0; i < listFavSeller.size(); i++) {
        if (listFavSeller.get(i).get("daysType").equals(DayType)) {
          listFavSeller.get(i).put("moonSelect", bAllSelect == true ? "1" : "0");
        }
      }
    }
  }
}
