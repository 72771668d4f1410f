/*
 * Shows the history of one refund as a vertical list. onCreate reads the refund id from the
 * intent, builds the adapter over a shared list and starts a request. A successful reply is parsed
 * into one map per history entry, each holding its own content rows and image URLs, and appended
 * to that list. The adapter flattens the entries so every content row becomes one list item: the
 * first row of an entry shows the entry header and the last shows the footer and up to five
 * thumbnails.
 */
package com.qh.qh2298;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qh.common.AppConstants;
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

public class RefundHistoryActivity extends MyActivity
{
    /**
     * Kept so the inner adapter and its click listeners can reach the activity for dp conversion
     * and for starting the album screen.
     */
    private Context context;
    private String sRefundId;
    private MyAdapter mAdapter;
    /**
     * Holds one map per history entry with the keys mine, status, time, contentList and imageList.
     * The adapter reads this same instance, so appending here and then notifying the adapter is
     * enough to refresh the screen.
     */
    private List arrayList;

    /**
     * Sends the login credentials and the refund id as one JSON body, and hands a successful reply
     * to processReturnDataRefundHistory.
     */
    private void getRefundHistoryData()
    {
        final HandlerThread ht = new HandlerThread(this);
        // Passes layAll and layDispAll to the helper, which uses them for its loading display
        // while the request runs.
        ht.bindLoadingView((FrameLayout) findViewById(R.id.layAll), (LinearLayout) findViewById(R.id.layDispAll));
        ht.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject jo)
            {
                processReturnDataRefundHistory(jo);
            }

            @Override
            public void ProcessStatusError(int httpStatusErr, int JsonStatusErr, String sDenyReason)
            {
            }
        });
        JSONObject jo = new JSONObject();
        try
        {
            jo.put("userId", AppConstants.userName);
            jo.put("userPwd", AppConstants.loginPwd);
            jo.put("refundId", sRefundId);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // The first argument turns on the helper's loading display; the second names the server
        // action.
        ht.requestWithLoading(true, "getRefundHistoryList", jo.toString());
    }

    /**
     * Turns the returnData.historyList array into entry maps and appends them to arrayList.
     * Status, label, content and image URLs are URL-decoded as UTF-8, while mine and time are
     * stored as they arrive.
     */
    private void processReturnDataRefundHistory(JSONObject joReturnData)
    {
        try
        {
            joReturnData = joReturnData.getJSONObject("returnData");
            // Only an empty string for historyList skips parsing. A missing returnData or
            // historyList key throws and goes to the catch.
            if (joReturnData.getString("historyList").length() > 0)
            {
                JSONArray jaHistoryList = joReturnData.getJSONArray("historyList");
                for (int iIndexHistoryList=0; iIndexHistoryList<jaHistoryList.length(); iIndexHistoryList++)
                {
                    JSONObject joHistoryListItem = (JSONObject) jaHistoryList.opt(iIndexHistoryList);

                    Map mapHistoryList = new HashMap<>();
                    mapHistoryList.put("mine", joHistoryListItem.getString("mine"));
                    mapHistoryList.put("status", URLDecoder.decode(joHistoryListItem.getString("status"), "UTF-8"));
                    mapHistoryList.put("time", joHistoryListItem.getString("time"));

                    JSONArray jaContentList = joHistoryListItem.getJSONArray("contentList");
                    List arrayContentList = new ArrayList();
                    for (int iIndexContentList=0; iIndexContentList<jaContentList.length(); iIndexContentList++)
                    {
                        JSONObject joContentListItem = (JSONObject) jaContentList.opt(iIndexContentList);

                        Map mapContentList = new HashMap<>();
                        mapContentList.put("label", URLDecoder.decode(joContentListItem.getString("label"), "UTF-8"));
                        mapContentList.put("content", URLDecoder.decode(joContentListItem.getString("content"), "UTF-8"));
                        // Each row records whether it opens or closes its entry, so the adapter
                        // can decide per row whether to show the header and footer. With three
                        // rows the flags are 1/0, 0/0 and 0/1. A single row gets 1 for both flags.
                        mapContentList.put("isFirst", iIndexContentList == 0? "1" : "0");
                        mapContentList.put("isEnd", iIndexContentList == jaContentList.length() - 1? "1" : "0");

                        arrayContentList.add(mapContentList);
                    }
                    mapHistoryList.put("contentList", arrayContentList);

                    JSONArray jaImageList = joHistoryListItem.getJSONArray("imageList");
                    List arrayImageList = new ArrayList();
                    for (int iIndexImageList=0; iIndexImageList<jaImageList.length(); iIndexImageList++)
                    {
                        JSONObject joImageListItem = (JSONObject) jaImageList.opt(iIndexImageList);

                        Map mapImageList = new HashMap<>();
                        mapImageList.put("imgUrl", URLDecoder.decode(joImageListItem.getString("imgUrl"), "UTF-8"));

                        arrayImageList.add(mapImageList);
                    }
                    mapHistoryList.put("imageList", arrayImageList);

                    arrayList.add(mapHistoryList);
                }
                // Reached only if every entry parsed. Any missing key or bad encoding jumps to the
                // catch below, which keeps the entries already appended and refreshes the list.
                mAdapter.notifyDataSetChanged();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_history);
        context = this;
        initTitle(getString(R.string.Title_Refund_History));
        setTitleMenu(null, null);

        arrayList = new ArrayList();
        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        sRefundId = getIntent().getStringExtra("id");

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new MyAdapter(context, arrayList);
        recyclerView.setAdapter(mAdapter);

        getRefundHistoryData();
    }

    /**
     * Adapts the nested entry list to a flat RecyclerView. A global position is counted across the
     * entries' content rows in order, and every row uses the same layout.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder>
    {

        private List mData;
        private Context mContext;

        MyAdapter(Context context, List data)
        {
            mContext = context;
            this.mData = data;
        }

        /**
         * Caches the row's views. The five ImageViews iv_01 to iv_05 are kept in order, so slot s
         * shows image s of the entry.
         */
        public class ViewHolder extends RecyclerView.ViewHolder
        {
            ImageView iv_historyicon;
            LinearLayout ll_topContent;
            TextView tv_historywho;
            TextView tv_historyTime;
            TextView tv_refundStatus;
            TextView tv_content;
            LinearLayout ll_imageList;
            List<View> imageList;
            LinearLayout ll_bottomContent;

            public ViewHolder(View v)
            {
                super(v);
                ll_topContent = (LinearLayout) v.findViewById(R.id.ll_topContent);
                tv_content = (TextView) v.findViewById(R.id.tv_content);
                ll_imageList = (LinearLayout) v.findViewById(R.id.ll_imageList);
                ll_bottomContent = (LinearLayout) v.findViewById(R.id.ll_bottomContent);
                iv_historyicon = (ImageView) v.findViewById(R.id.iv_historyicon);
                tv_historywho = (TextView) v.findViewById(R.id.tv_historywho);
                tv_historyTime = (TextView) v.findViewById(R.id.tv_historyTime);
                tv_refundStatus = (TextView) v.findViewById(R.id.tv_refundStatus);
                imageList = new ArrayList<>();
                imageList.add(v.findViewById(R.id.iv_01));
                imageList.add(v.findViewById(R.id.iv_02));
                imageList.add(v.findViewById(R.id.iv_03));
                imageList.add(v.findViewById(R.id.iv_04));
                imageList.add(v.findViewById(R.id.iv_05));
            }
        }

        public int getGroup()
        {
            return mData.size();
        }

        /**
         * Number of content rows in one entry, which is the number of list items that entry takes
         * up.
         */
        int getGroupCount(int group){
            return ((List)((Map)mData.get(group)).get("contentList")).size();
        }

        @Override
        public int getItemCount()
        {
            // Returns 0 before any data is set. Otherwise the result is the sum of all entries'
            // row counts: entries with 2 and 3 rows give 5.
            if(mData == null) return 0;
            int total=0;
            for(int i=0; i<getGroup(); i++){
                total += getGroupCount(i);
            }
            return total;
        }

        /**
         * Maps a flat position to its row by subtracting each entry's row count until the
         * remainder fits. With entries of 2 and 3 rows, position 3 skips the first entry (3 − 2 =
         * 1) and returns row 1 of the second. A position past the total returns null.
         */
        Map getItemMsg(int postion){
            for(int i=0; i<mData.size(); i++){
                List list = (List) ((Map)mData.get(i)).get("contentList");
                if(list.size()> postion){
                    return (Map) list.get(postion);
                }
                postion-=list.size();
            }
            return null;
        }

        /**
         * Walks the entries the same way as getItemMsg but returns the entry itself, so the two
         * calls always agree on which entry a position belongs to.
         */
        Map getPostionGroup(int postion){
            for(int i=0; i<mData.size(); i++){
                Map groupData = (Map)mData.get(i);
                List list = (List) groupData.get("contentList");
                if(list.size()> postion){
                    return groupData;
                }
                postion-=list.size();
            }
            return null;
        }

        /**
         * Swaps in a new list reference instead of appending, and then redraws every row.
         */
        public void updateData(List newData) {
            this.mData = newData;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull final MyAdapter.ViewHolder holder, int position)
        {
            final Map msg = getItemMsg(position);
            final Map group_msg = getPostionGroup(position);

            // Both lookups return null only for a position beyond the current data, and that row
            // is then left unbound.
            if (msg == null || group_msg == null) return;

            holder.ll_topContent.setVisibility(msg.get("isFirst").equals("1") ? View.VISIBLE : View.GONE);
            holder.ll_bottomContent.setVisibility(msg.get("isEnd").equals("1") ? View.VISIBLE : View.GONE);

            final List imageList = (List) group_msg.get("imageList");
            // Thumbnails appear only under an entry's last row, and only if that entry has images.
            if(msg.get("isEnd").equals("1") && imageList.size() > 0)
            {
                holder.ll_imageList.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.ll_imageList.setVisibility(View.GONE);
            }
            // The mine code selects the author label and icon. Codes 0 and 2 use the same icon
            // with different labels. Any other code leaves the label and icon from the recycled
            // view.
            String strMine = (String) group_msg.get("mine");
            if(strMine.equals("0"))
            {
                holder.tv_historywho.setText("自己");
                holder.iv_historyicon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_refund_history_mine));
            }
            else if(strMine.equals("1"))
            {
                holder.tv_historywho.setText("卖家");
                holder.iv_historyicon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_refund_history_seller));
            }
            else if(strMine.equals("2"))
            {
                holder.tv_historywho.setText("系统");
                holder.iv_historyicon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_refund_history_mine));
            }
            holder.tv_historyTime.setText((String) group_msg.get("time"));
            holder.tv_refundStatus.setText((String) group_msg.get("status"));

            String strMsg = (String) msg.get("content");

            // A full-width colon is added only when the row has content, so a row with only a
            // label shows the bare label.
            String strLabel = msg.get("label") + (strMsg.length()>0?"：":"");
            String strContent = strLabel + strMsg;
            SpannableString spannableString = new SpannableString(strContent);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)holder.tv_content.getLayoutParams();
            // A row with only a label is bolded in full and spaced like a heading, with 10dp above
            // and 5dp below. A label with content keeps a normal-style label, 5dp above and no
            // bottom margin.
            if(strMsg.length()<=0) {
                spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, strContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                lp.setMargins(lp.leftMargin, CommonUtils.dpToPx(context, 10), lp.rightMargin, CommonUtils.dpToPx(context, 5));
            } else {
                spannableString.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, strLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                lp.setMargins(lp.leftMargin, CommonUtils.dpToPx(context, 5), lp.rightMargin, 0);
            }
            // Margins are written on every bind because holders are recycled and would otherwise
            // keep the spacing of the row they last showed.
            holder.tv_content.setLayoutParams(lp);
            holder.tv_content.setText(spannableString);

            if(msg.get("isEnd").equals("1") && imageList.size() > 0){

                // Iterates the five fixed slots, not the image list, so at most five thumbnails
                // appear. The album opened on click still gets every image.
                for(int s=0; s<holder.imageList.size(); s++){
                    ImageView v = (ImageView) holder.imageList.get(s);
                    if(s < imageList.size()) {
                        v.setVisibility(View.VISIBLE);
                        Map imgMsg = (Map) imageList.get(s);

                        // The slot index is stored on the view so the click listener can read back
                        // which picture was tapped and open the album at that position.
                        v.setTag(R.id.tag_glide_image_postion, s);
                        GlideUtils.loadWithDefault(mContext, imgMsg.get("imgUrl").toString(), v);

                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent it = new Intent(context, DisplayAlbumActivity.class);
                                it.putExtra("pos", CommonUtils.parseIntOrZero(v.getTag(R.id.tag_glide_image_postion).toString()));

                                // Rebuilds the list under the key image, which is the form passed
                                // as AlbumData to DisplayAlbumActivity.
                                ArrayList<Map<String, String>> _mData = new ArrayList<>();

                                for (int k=0; k<imageList.size(); k++)
                                {
                                    Map _map = new HashMap();
                                    _map.put("image", (String) ((Map) imageList.get(k)).get("imgUrl"));
                                    _mData.add(_map);
                                }
                                it.putExtra("AlbumData", _mData);
                                startActivity(it);
                            }
                        });

                    } else {
                        // INVISIBLE rather than GONE, so the unused slots still take up space and
                        // the shown thumbnails keep their sizes and places.
                        v.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                holder.ll_imageList.setVisibility(View.GONE);
            }
        }

        @Override
        @NonNull
        public MyAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            // Inflated with the parent but not attached, which RecyclerView requires so that it
            // can add the view itself.
            View v = LayoutInflater.from(mContext).inflate(R.layout.list_refund_history, parent, false);
            MyAdapter.ViewHolder vh = new MyAdapter.ViewHolder(v);
            return vh;
        }
    }
}
