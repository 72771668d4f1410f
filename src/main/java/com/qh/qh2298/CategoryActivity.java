/*
 * Shows the industry channel list in a RecyclerView. onCreate first fills it from the cached
 * internal file getCategoryData.json, then requests getIndustryChannel, and both paths go through
 * processReturnDataCategory, which rebuilds listMain and installs a new adapter. An
 * ItemTouchHelper lets rows be dragged up and down, which reorders listMain in memory. When opened
 * from home, which is the default, the back button is hidden and the title bar is pushed below the
 * status bar. onResume refreshes the host MainActivity's status bar and badges when there is a
 * parent.
 */
package com.qh.qh2298;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qh.qh2298.adpater.IndustryChannelAdapter;
import com.app.utils.CommonUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.MyActivity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryActivity extends MyActivity {

    private Context context=null;
    private RecyclerView recyclerView = null;
    private IndustryChannelAdapter industryChannelAdapter;
    /**
     * Shared by the parser and the drag helper; onCreate creates it before either can use it.
     */
    private List<Map<String, String>> listMain;

    private void detailTouch() {
        // The flags passed to this constructor are not used because getMovementFlags is overridden
        // below and returns up/down drag and start/end swipe.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.UP | ItemTouchHelper.DOWN) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                if (listMain != null) {
                    // onMove fires for each step between neighbouring rows, so swapping the two
                    // entries keeps listMain in the same order as the moved views.
                    Collections.swap(listMain, viewHolder.getAdapterPosition(), target.getAdapterPosition());
                    industryChannelAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                    return true;
                }
                // With no list there is nothing to reorder, so the move is refused.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                // Swiping is never started, which is why onSwiped can stay empty.
                return false;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // 方向 ； 上下左右
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                        ItemTouchHelper.START | ItemTouchHelper.END);
            }
        });
        itemTouchHelper.attachToRecyclerView(recyclerView);

    }
    /**
     * Throws if "returnData" or "industryList" is missing; onCreate catches this for the cached
     * copy, and the callback declares it for the network reply. Each field is URL-decoded as
     * UTF-8, and "name" is stored under "title".
     */
    private void processReturnDataCategory(JSONObject returnData) throws  Exception {
        // getString returns the value's JSON text, so an empty string here skips the whole update.
        if(returnData.getString("returnData").length() > 0) {
            JSONObject joDirectMsg = returnData.getJSONObject("returnData");
            if(joDirectMsg.getString("industryList").length() > 0) {
                // The list is cleared only when a non-empty industryList arrives, so an empty
                // reply keeps the entries loaded from the cache.
                listMain.clear();
                JSONArray jsonArrobj = joDirectMsg.getJSONArray("industryList");
                for (int iI=0; iI < jsonArrobj.length(); iI++) {
                    JSONObject object = (JSONObject) jsonArrobj.opt(iI);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("id", URLDecoder.decode(object.getString("id"), "UTF-8"));
                    map.put("title", URLDecoder.decode(object.getString("name"), "UTF-8"));
                    map.put("image", URLDecoder.decode(object.getString("image"), "UTF-8"));
                    map.put("infoMsg", URLDecoder.decode(object.getString("infoMsg"), "UTF-8"));
                    map.put("channelHtml", URLDecoder.decode(object.getString("channelHtml"), "UTF-8"));
                    listMain.add(map);
                }
                // A new adapter is built on each parse, so the network result replaces the cached
                // rows shown first.
                industryChannelAdapter = new IndustryChannelAdapter(this, listMain);
                recyclerView.setAdapter(industryChannelAdapter);
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        context = this;
        SetFormTitle("行业频道");
        ImageButton ibReturn = SetFormBackAction();
        // The extra defaults to true, so launches without it get the home layout.
        boolean homeEnter = getIntent().getBooleanExtra("homeEnter", true);
        if(homeEnter) {
            setTitleMsg();
            ibReturn.setVisibility(View.GONE);
            LinearLayout layTitleTop = findViewById(R.id.layTitleTop);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layTitleTop.getLayoutParams();
            // Setting the top margin to the status bar height keeps the title row from drawing
            // under the status bar.
            params.topMargin = CommonUtils.getStatusBarHeight(context);
            layTitleTop.setLayoutParams(params);
        } else {
            setTitleMenu(null, null);
        }
        listMain = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.lstMain);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        HandlerThread handlerThread = new HandlerThread(this);
        handlerThread.bindLoadingView((FrameLayout) findViewById(R.id.layAll), (LinearLayout) findViewById(R.id.layDispAll));
        handlerThread.setCallback(new HandlerThread.StatusCallback() {

            @Override
            public void ProcessStatusSuccess(JSONObject returnData) throws Exception {
                processReturnDataCategory(returnData);
            }

            @Override
            public void ProcessStatusError(int iStatus, int iErrorCode, String sMsg) {
            }
        });

        // The cached reply is parsed first so the list shows before the network request finishes.
        String sReturnData = CommonUtils.readInternalFileContent(this, "getCategoryData.json");
        if (sReturnData.length() > 0) {
            try {
                JSONObject returnData = new JSONObject(sReturnData);
                processReturnDataCategory(returnData);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        String sRequestText = "{}";
        // The empty JSON object is the whole request body; results go to the callback above, which
        // shows the loading view bound to layAll and layDispAll.
        handlerThread.requestWithLoading(false, "getIndustryChannel", sRequestText);

        // Attached after the layout manager is set, and uses the recyclerView field assigned
        // above.
        detailTouch();
    }
    @Override
    public void onResume() {
        super.onResume();
        // getParent returns null unless the activity is embedded in a host, and then the
        // status-bar and badge refresh is skipped.
        MainActivity mainActivity = (MainActivity) this.getParent();
        if (mainActivity != null) {
            mainActivity.setStatusBarColor(0xFFFFFFFF, false);
            mainActivity.refreshShopcartNums();
            mainActivity.refreshMessageNums();
        }
    }
}
