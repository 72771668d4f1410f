/*
 * Shows one type of the signed-in user's favour cards in a list, and opens the issuing seller's
 * page when a row is tapped. newInstance stores the card type in the arguments, and onCreate reads
 * it back, defaulting to 1. onCreateView builds the empty list and its adapter. showSubDetail
 * posts a getMyFavourList request with the stored credentials and type. On success the callback
 * appends each decoded card and refreshes the adapter, or shows a placeholder when the returned
 * array is empty. onCreateView must run before showSubDetail, because the callback uses the
 * layouts and list it creates.
 */
package com.qh.qh2298.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qh.common.AppConstants;
import com.qh.qh2298.R;
import com.qh.qh2298.SellerHomeActivity;
import com.app.utils.HandlerThread;
import com.app.utils.ViewHolder;
import com.qh.widget.BaseFragment;
import com.qh.widget.BaseListAdapter;
import com.qh.widget.NullDataLayout;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavourCardFragment extends BaseFragment {
    private FrameLayout allLayout;
    /**
     * This value is sent as "type" in the request, and it is 1 when no arguments were supplied.
     */
    private int cardType = 1;
    private FavourCardAdapter adapter;
    /**
     * Rows are read from this list by position in the click handler, and the same list is handed
     * to the adapter.
     */
    private List<Map<String, String>> favourList;
    private LinearLayout disAllLayout;

    public static FavourCardFragment newInstance(int cardType) {
        FavourCardFragment fragment = new FavourCardFragment();
        Bundle args = new Bundle();
        args.putInt("type", cardType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key "type" must match the one newInstance writes, or the card type falls back to
        // getInt's default.
        this.cardType = getArguments() != null ? getArguments().getInt("type") : 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated with a null root, so its root layout params are not resolved
        // against container.
        View view = inflater.inflate(R.layout.fragment_my_favour, null);
        this.allLayout = (FrameLayout) view.findViewById(R.id.layAll);
        this.disAllLayout = (LinearLayout) view.findViewById(R.id.layDisAll);
        ListView lvFavour = (ListView) view.findViewById(R.id.lvFavour);
        this.favourList = new ArrayList<>();
        this.adapter = new FavourCardAdapter(getActivity(), this.favourList);
        lvFavour.setAdapter(this.adapter);
        lvFavour.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                Intent i = new Intent(FavourCardFragment.this.getActivity(), SellerHomeActivity.class);
                // position indexes favourList directly, which holds because no header rows are
                // added to this ListView; the seller id string is passed as the extra "id".
                i.putExtra("id", (String) ((Map) FavourCardFragment.this.favourList.get(position)).get("sellerId"));
                FavourCardFragment.this.startActivity(i);
            }
        });
        return view;
    }

    @Override
    public void showSubDetail() {
        HandlerThread handlerThread = new HandlerThread(this);
        // Both layouts go to the loading view binding; disAllLayout is also where showNullData
        // inserts the empty-list placeholder.
        handlerThread.bindLoadingView(this.allLayout, this.disAllLayout);
        handlerThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusError(int requestCode, int status, String errorCode) {
            }

            @Override
            public void ProcessStatusSuccess(JSONObject json) throws Exception {
                JSONObject returnData = json.getJSONObject("returnData");
                // If returnData has no favourList key, neither rows nor the placeholder are shown.
                if (returnData.has("favourList")) {
                    JSONArray jList = returnData.getJSONArray("favourList");
                    // A non-empty array returns after the refresh and so skips the placeholder; an
                    // empty array falls through to it.
                    if (jList.length() > 0) {
                        for (int i = 0; i < jList.length(); i++) {
                            Map<String, String> item = new HashMap<>();
                            JSONObject favour = jList.getJSONObject(i);
                            item.put("id", favour.getString("id"));
                            item.put("sellerId", favour.getString("sellerId"));
                            // sellerName arrives URL-encoded and is decoded as UTF-8, with '+'
                            // becoming a space; a malformed escape throws out of this method.
                            item.put("sellerName", URLDecoder.decode(favour.getString("sellerName"), "UTF-8"));
                            item.put("timeBegin", favour.getString("timeBegin"));
                            item.put("timeEnd", favour.getString("timeEnd"));
                            item.put("mnyLimit", favour.getString("mnyLimit"));
                            item.put("mnyFavour", favour.getString("mnyFavour"));
                            item.put("status", favour.getString("status"));
                            item.put("id", favour.getString("id"));
                            FavourCardFragment.this.favourList.add(item);
                        }
                        FavourCardFragment.this.adapter.notifyDataSetChanged();
                        return;
                    }
                    FavourCardFragment.this.showNullData(FavourCardFragment.this.disAllLayout, FavourCardFragment.this.getActivity().getResources().getString(R.string.my_favourlist_null_data), R.drawable.bg_new_favour_null_data);
                }
            }
        });
        // json.put throws only for invalid keys or values, so the catch just logs, and the request
        // is still sent with whatever was stored.
        JSONObject json = new JSONObject();
        try {
            json.put("userId", AppConstants.userName);
            json.put("userPwd", AppConstants.loginPwd);
            json.put("type", this.cardType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The JSON text becomes the body of the getMyFavourList action, and the response is
        // handled by the callback set above.
        handlerThread.requestWithLoading((Boolean) true, "getMyFavourList", json.toString());
    }

    /**
     * If a layNullData child already exists it is simply made visible, so repeated calls do not
     * stack placeholders; in that case tip and pic are ignored.
     */
    protected void showNullData(ViewGroup view, String tip, int pic) {
        // A value of 0 is View.VISIBLE.
        view.setVisibility(0);
        View sub = view.findViewById(R.id.layNullData);
        if (sub != null) {
            sub.setVisibility(0);
            return;
        }
        NullDataLayout nullView = new NullDataLayout(getActivity());
        nullView.setTextTip(tip);
        // A pic of -1 means no drawable is set, but the text tip is still applied.
        if (pic != -1) {
            nullView.setTextDrawable(pic);
        }
        // The placeholder is inserted at index 0 with both sizes -1 (MATCH_PARENT), so it fills
        // the layout and draws beneath later children.
        view.addView(nullView, 0, new LinearLayout.LayoutParams(-1, -1));
    }

    class FavourCardAdapter extends BaseListAdapter {
        public FavourCardAdapter(Context context, List<Map<String, String>> listItem) {
            super(context, listItem);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Each row comes from list_my_favour_card through ViewHolder, and the holder's root
            // view is what getView returns.
            ViewHolder holder = ViewHolder.get(this.context, convertView, viewGroup, R.layout.list_my_favour_card);
            ((TextView) holder.findView(R.id.tvFavourSellerName)).setText(this.dataList.get(position).get("sellerName"));
            ((TextView) holder.findView(R.id.tvFavourInfo)).setText(String.format(FavourCardFragment.this.getString(R.string.my_favourlist_mnyLimit), this.dataList.get(position).get("mnyLimit")));
            TextView tvUseTime = (TextView) holder.findView(R.id.tvFavourUseTime);
            String begin = this.dataList.get(position).get("timeBegin");
            String end = this.dataList.get(position).get("timeEnd");
            // Dashes in the start and end times become dots, so "a-b-c" becomes "a.b.c";
            // replaceAll treats its pattern as a regex, but "-" matches literally here.
            if (begin.contains("-")) {
                begin = begin.replaceAll("-", ".");
            }
            if (end.contains("-")) {
                end = end.replaceAll("-", ".");
            }
            // The two converted times fill the two placeholders of my_favourlist_timeLimit in
            // order, start then end.
            tvUseTime.setText(FavourCardFragment.this.getString(R.string.my_favourlist_timeLimit, begin, end));
            ((TextView) holder.findView(R.id.tvValue)).setText(this.dataList.get(position).get("mnyFavour"));
            return holder.getRootView();
        }
    }
}
