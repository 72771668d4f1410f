/*
 * A bottom-anchored dialog that walks the user through a province, then a city, then (when the
 * city has any) a district, loading each level from the server. It sends "getCountryProvince",
 * "getProvinceCity" and "getCityRegion" requests through HandlerThread. The three levels live in
 * listProvince, listCity and listRegion, and a single adapter is switched between them by
 * updateItem, which also slides the imgSwitch indicator under the tapped tab. The chosen ids and
 * names sit in the sSel* fields, which are shared by the list click handler, the response
 * callbacks and the adapter's highlight code. The OK button reports a hyphen-joined name and the
 * three ids to the listener, but only after bSelectOk has been set by a complete chain.
 */
package com.qh.qh2298.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qh.qh2298.R;
import com.app.utils.HandlerThread;
import com.app.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three ids passed to the constructor must be non-null ("" for none), because length() and
 * equals() are called on them without checks.
 */
public class DialogSelRegion extends Dialog implements View.OnClickListener{
    /**
     * str is the names joined by "-", for example "P-C" or "P-C-D"; regionId is "" when the chosen
     * city has no districts.
     */
    public interface OnModifyRegionListener{
        void ModifyRegion(String str,String provinceId,String cityId,String regionId);
    }

    private Context mContext;
    private ListView lvList;
    private ImageView imgSwitch;
    private OnModifyRegionListener mOnModifyRegionListener;
    /**
     * Ids of the current chain, where "" means the level is not chosen yet; picking a higher level
     * resets every level below it to "".
     */
    private String sSelProvinceId,sSelCityId,sSelRegionId;
    private String sSelProvinceName = "",sSelRegionName = "";
    private TextView btnSelCity,btnSelRegion;
    /**
     * Each row is a map with "id" and "name"; city rows also carry "nums", the district count as a
     * string, which decides whether a district level follows.
     */
    private List<Map<String,String>> listProvince,listCity,listRegion;
    private MyAdapter adapter;
    /**
     * Level on screen: 0 province, 1 city, 2 district. It picks which id a click replaces, which
     * list listGotoTopItem searches, and which id the adapter highlights.
     */
    private int iCurIndex = 0;
    /**
     * Set true only when a city with zero districts or a district is chosen, or when preset ids
     * resolve to such an end point in a response.
     */
    private boolean bSelectOk = false;

    private View contentView;
    /**
     * Wires the three tabs, the OK button and the list click handler, sizes the window, then
     * starts the province fetch and, when a province id was given, the city fetch.
     */
    @SuppressLint("InflateParams")
    public DialogSelRegion(Context context,String provinceId,String cityId,String regionId,OnModifyRegionListener listener) {
        super(context, R.style.Dialog);
        this.mContext = context;
        this.contentView = LayoutInflater.from(context).inflate(R.layout.dialog_select_region, null);
        this.sSelProvinceId = provinceId;
        this.sSelCityId = cityId;
        this.sSelRegionId = regionId;
        this.mOnModifyRegionListener = listener;
        this.setContentView(this.contentView);
        lvList = this.contentView.findViewById(R.id.lvList);
        imgSwitch = this.contentView.findViewById(R.id.imgSwitch);

        TextView btnTmp = this.contentView.findViewById(R.id.btnSelProvince);
        // Each tab's tag is its level index, which onClick casts back to int and hands to
        // updateItem.
        btnTmp.setTag(0);
        btnTmp.setOnClickListener(this);
        btnSelCity = this.contentView.findViewById(R.id.btnSelCity);
        btnSelCity.setTag(1);
        btnSelCity.setOnClickListener(this);
        btnSelRegion = this.contentView.findViewById(R.id.btnSelRegion);
        btnSelRegion.setTag(2);
        btnSelRegion.setOnClickListener(this);

        btnTmp = this.contentView.findViewById(R.id.btnSelOk);
        btnTmp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks the listener until the chain is complete, so it never receives a partial
                // selection.
                if(!bSelectOk){
                    CommonUtils.showShortToast(mContext, mContext.getString(R.string.AddressSel_SelErrHint));
                    return;
                }
                // Example: province "P" and city "C" give "P-C"; when a district "D" was chosen
                // this becomes "P-C-D".
                String regionStr = sSelProvinceName+"-"+ sSelCityName;
                if(sSelRegionName.length()>0){
                    regionStr += "-"+sSelRegionName;
                }
                mOnModifyRegionListener.ModifyRegion(regionStr,sSelProvinceId, sSelCityId, sSelRegionId);
                dismiss();
            }
        });

        listProvince = new ArrayList<>();
        listCity = new ArrayList<>();
        listRegion = new ArrayList<>();

        adapter = new MyAdapter(mContext,listProvince);
        lvList.setAdapter(adapter);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Every click clears readiness first; only the terminal branches below set it
                // again.
                bSelectOk = false;
                Map<String,String> map = (Map<String,String>)adapterView.getItemAtPosition(i);
                if(iCurIndex==0){
                    // Tapping the province already selected changes nothing and triggers no
                    // refetch.
                    if(map.get("id").equals(sSelProvinceId)){
                        return;
                    }
                    sSelProvinceId = map.get("id");
                    sSelProvinceName = map.get("name");
                    // A new province invalidates the city and district picks, so their ids and
                    // names are cleared before the new cities load.
                    sSelCityId = "";
                    sSelCityName = "";
                    sSelRegionId = "";
                    sSelRegionName = "";

                    listCity.clear();
                    btnSelCity.setVisibility(View.GONE);
                    btnSelRegion.setVisibility(View.GONE);

                    // The fetch is asynchronous: the view switches to the city tab right away and
                    // fills in when the response appends to listCity, the same list object the
                    // adapter is given.
                    doGetCityListAction(sSelProvinceId);
                    btnSelCity.setVisibility(View.VISIBLE);
                    updateItem(1);
                }else if(iCurIndex==1){
                    if(map.get("id").equals(sSelCityId)){
                        return;
                    }
                    sSelCityId = map.get("id");
                    sSelCityName = map.get("name");
                    sSelRegionId = "";
                    sSelRegionName = "";

                    listRegion.clear();
                    btnSelRegion.setVisibility(View.GONE);
                    // A positive "nums" means the city has districts, so they are fetched and the
                    // district tab is opened; with zero the city is the final level and the
                    // selection is complete.
                    if(CommonUtils.parseIntSafe(map.get("nums"))>0){
                        if(listRegion.size()<=0) {

                            doGetRegionListAction(sSelCityId);
                            btnSelRegion.setVisibility(View.VISIBLE);
                        }
                        updateItem(2);
                    }else{
                        bSelectOk = true;
                        sSelCityId = map.get("id");
                        // Redraws the rows so the check mark moves to the newly chosen city.
                        adapter.notifyDataSetChanged();
                    }
                }else{
                    // Any district tap finishes the chain.
                    bSelectOk = true;
                    sSelRegionId = map.get("id");
                    sSelRegionName = map.get("name");
                    adapter.notifyDataSetChanged();
                }

            }
        });

        // Makes the dialog full screen width and 330dp tall, pinned to the bottom edge.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = CommonUtils.getScreenWidth(context);
        lp.height = CommonUtils.dpToPx(mContext,330);
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);
        doGetProvinceListAction();
        // With a preset province the cities are loaded at once, so the preset city's name resolves
        // and its districts can chain in.
        if(sSelProvinceId.length()>0){
            doGetCityListAction(sSelProvinceId);
        }
    }

    private String sSelCityName = "";

    /**
     * Appends the province's cities to listCity without clearing it, so callers must clear first
     * as the click handler does. While parsing it resolves the preset city's name and sets
     * bSelectOk when that city has no districts. Example: a preset city with nums 3 leaves
     * bSelectOk false, so the districts of that city are requested next.
     */
    private void doGetCityListAction(String provinceId) {
        HandlerThread mHandlerThread = new HandlerThread(mContext);
        mHandlerThread.bindLoadingView((FrameLayout)findViewById(R.id.layAll), (LinearLayout) findViewById(R.id.layDispAll));
        mHandlerThread.setCallback(new HandlerThread.StatusCallback(){
            @Override
            public void ProcessStatusSuccess(JSONObject return_data) throws Exception {
                JSONObject returnData;
                // An empty "returnData" string means no payload, and the whole update including
                // the tab visibility is skipped.
                if(return_data.getString("returnData").length()>0){
                    returnData = return_data.getJSONObject("returnData");
                    if(returnData.getString("cityList").length()>0){
                        JSONArray cityList = returnData.getJSONArray("cityList");
                        JSONObject city;
                        Map<String,String> singleMap;
                        for(int i=0;i<cityList.length();i++){
                            city = (JSONObject)cityList.opt(i);
                            singleMap = new HashMap<>();
                            singleMap.put("id",city.getString("id"));
                            singleMap.put("name",city.getString("name"));
                            singleMap.put("nums",city.getInt("nums")+"");
                            listCity.add(singleMap);

                            if(sSelCityId.length()>0 && singleMap.get("id").equals(sSelCityId)){
                                sSelCityName = singleMap.get("name");
                                bSelectOk = city.getInt("nums")==0;
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    btnSelCity.setVisibility(View.VISIBLE);
                    // After a click-driven fetch sSelCityId is "", so this chained district
                    // request only fires for preset ids.
                    if(!bSelectOk && sSelCityId.length()>0){
                        doGetRegionListAction(sSelCityId);
                    }
                }
            }

            @Override
            public void ProcessStatusError(int status_code, int error_code, String remind) {
            }
        });
        JSONObject object = new JSONObject();
        try {
            object.put("provinceId",provinceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request body is {"provinceId": id}, with the loading view shown over the dialog
        // while it runs.
        mHandlerThread.requestWithLoading(true, "getProvinceCity", object.toString());
    }

    /**
     * Fills listProvince, resolves the preset province's name, then scrolls to it; at startup
     * iCurIndex is 0, so listGotoTopItem searches the province list.
     */
    private void doGetProvinceListAction() {
        HandlerThread mHandlerThread = new HandlerThread(mContext);
        mHandlerThread.bindLoadingView((FrameLayout)findViewById(R.id.layAll), (LinearLayout) findViewById(R.id.layDispAll));
        mHandlerThread.setCallback(new HandlerThread.StatusCallback(){
            @Override
            public void ProcessStatusSuccess(JSONObject return_data) throws Exception {
                JSONObject returnData;
                if(return_data.getString("returnData").length()>0){
                    returnData = return_data.getJSONObject("returnData");
                    if(returnData.getString("provinceList").length()>0){
                        JSONArray provinceList = returnData.getJSONArray("provinceList");
                        JSONObject province;
                        Map<String,String> singleMap;
                        for(int i=0;i<provinceList.length();i++){
                            province = (JSONObject)provinceList.opt(i);
                            singleMap = new HashMap<>();
                            singleMap.put("id",province.getString("id"));
                            singleMap.put("name",province.getString("name"));
                            listProvince.add(singleMap);

                            if(sSelProvinceId.length()>0 && singleMap.get("id").equals(sSelProvinceId)){
                                sSelProvinceName = singleMap.get("name");
                            }
                        }
                        adapter.notifyDataSetChanged();
                        listGotoTopItem();
                    }
                }
            }

            @Override
            public void ProcessStatusError(int status_code, int error_code, String remind) {
            }
        });
        mHandlerThread.requestWithLoading(true, "getCountryProvince", "{}");
    }

    /**
     * Appends the city's districts to listRegion; finding the preset district id both completes
     * the chain and supplies the district name for the OK string.
     */
    private void doGetRegionListAction(String cityId) {
        HandlerThread mHandlerThread = new HandlerThread(mContext);
        mHandlerThread.bindLoadingView((FrameLayout)findViewById(R.id.layAll), (LinearLayout) findViewById(R.id.layDispAll));
        mHandlerThread.setCallback(new HandlerThread.StatusCallback(){
            @Override
            public void ProcessStatusSuccess(JSONObject return_data) throws Exception {
                JSONObject returnData;
                if(return_data.getString("returnData").length()>0){
                    returnData = return_data.getJSONObject("returnData");
                    if(returnData.getString("regionList").length()>0){
                        JSONArray regionList = returnData.getJSONArray("regionList");
                        JSONObject region;
                        Map<String,String> singleMap;
                        for(int i=0;i<regionList.length();i++){
                            region = (JSONObject)regionList.opt(i);
                            singleMap = new HashMap<>();
                            singleMap.put("id",region.getString("id"));
                            singleMap.put("name",region.getString("name"));
                            listRegion.add(singleMap);

                            if(sSelRegionId.length()>0 && singleMap.get("id").equals(sSelRegionId)){
                                bSelectOk = true;
                                sSelRegionName = singleMap.get("name");
                            }
                        }
                    }
                }
                // Runs even when returnData is empty, so the district tab becomes visible whatever
                // the response holds.
                adapter.notifyDataSetChanged();
                btnSelRegion.setVisibility(View.VISIBLE);
            }

            @Override
            public void ProcessStatusError(int status_code, int error_code, String remind) {
            }
        });
        JSONObject object = new JSONObject();
        try {
            object.put("cityId",cityId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHandlerThread.requestWithLoading(true, "getCityRegion", object.toString());
    }

    /**
     * Finds the position of the selected id in the list for the current level, falling back to 0
     * when nothing is selected or the id is absent. The visible range is read 100 ms later, and
     * the list scrolls only if that row is off screen. Example: selected row 25 while rows 0 to 8
     * are visible leads to setSelection(25).
     */
    private void listGotoTopItem(){
        List<Map<String,String>> listTmp;
        String sSelId;
        if(iCurIndex==2){
            sSelId = sSelRegionId;
            listTmp = listRegion;
        }else if(iCurIndex==1){
            sSelId = sSelCityId;
            listTmp = listCity;
        }else{
            sSelId = sSelProvinceId;
            listTmp = listProvince;
        }
        int iItemSel = 0;
        if(sSelId.length()>0){
            for(int i=0;i<listTmp.size();i++){
                if((listTmp.get(i)).get("id").equals(sSelId)){
                    iItemSel = i;
                    break;
                }
            }
        }
        int finalIItemSel = iItemSel;
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                if(lvList.getFirstVisiblePosition()>finalIItemSel ||
                        lvList.getLastVisiblePosition()<finalIItemSel){
                    lvList.setSelection(finalIItemSel);
                }
            } }, 100);
    }
    /**
     * Moves the indicator 64dp per tab and points the adapter at that level's list. Example: from
     * tab 0 to tab 2 it slides from 0dp to 128dp. fromPos reads the old iCurIndex, so it must be
     * computed before iCurIndex is replaced.
     */
    private void updateItem(int index){
        float fromPos = CommonUtils.dpToPx(mContext,64*iCurIndex);
        float toPos  =  CommonUtils.dpToPx(mContext,64*index);

        TranslateAnimation anim = new TranslateAnimation(fromPos, toPos, 0, 0);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(100);
        // Without fill-after the indicator would jump back to its layout position once the
        // animation ends.
        anim.setFillAfter(true);// 设置控件停留在结束位置
        imgSwitch.startAnimation(anim);

        if(index==2){
            adapter.updateData(listRegion);
        }else if(index==1){
            adapter.updateData(listCity);
        }else{
            adapter.updateData(listProvince);
        }
        adapter.notifyDataSetChanged();

        // Both the adapter's highlight code and listGotoTopItem read iCurIndex, so it is updated
        // before the scroll.
        iCurIndex = index;
        listGotoTopItem();
    }

    @Override
    public void onClick(View view) {
        // Tapping a tab only switches the visible level; it fetches nothing, so an unloaded level
        // shows an empty list.
        int index = (int)view.getTag();
        updateItem(index);
    }

    @Override
    protected void onStart() {
        // Starts the slide-in animation on the content view each time the dialog starts.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
        contentView.startAnimation(animation);
        super.onStart();
    }
    @Override
    public void show() {
        // The width is set again on every show, in addition to the constructor setting it.
        if (getWindow() != null) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = CommonUtils.getScreenWidth(mContext);
            getWindow().setAttributes(lp);
        }
        super.show();
    }
    /**
     * Holds a reference to one of the dialog's three lists, not a copy, so rows appended by the
     * fetchers appear after notifyDataSetChanged.
     */
    private class MyAdapter extends BaseAdapter{
        List<Map<String,String>> mList;
        Context mContext;
        LayoutInflater inflater;

        MyAdapter(Context context, List<Map<String,String>> list){
            this.inflater = LayoutInflater.from(getContext());
            this.mContext = context;
            this.mList = list;
        }
        private void updateData(List<Map<String,String>> list){
            this.mList = list;
        }
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused as it is, so every branch below must reset both the
            // drawable and the text colour.
            if(view==null){
                view = inflater.inflate(R.layout.list_address_region,null);
            }
            TextView tvTitle = view.findViewById(R.id.tvTitle);
            tvTitle.setText(mList.get(i).get("name"));
            // Highlights the row whose id matches the selected id of the level currently shown.
            String sItemSel = sSelProvinceId;
            if(iCurIndex==1){
                sItemSel = sSelCityId;
            }
            if(iCurIndex==2){
                sItemSel = sSelRegionId;
            }
            if(mList.get(i).get("id").equals(sItemSel)){
                Drawable img = mContext.getResources().getDrawable(R.drawable.icon_item_sel);
                // setCompoundDrawables draws nothing unless the drawable has bounds, so they are
                // set to its minimum size first.
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                tvTitle.setCompoundDrawables(null,null,img,null);
                tvTitle.setTextColor(mContext.getResources().getColor(R.color.clColorMain));
            }else{
                // Clears any check mark left over from the row's previous use.
                tvTitle.setCompoundDrawables(null,null,null,null);
                tvTitle.setTextColor(mContext.getResources().getColor(R.color.clColor333));
            }
            return view;
        }
    }
}
