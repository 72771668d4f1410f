/*
 * Search screen that lets the user pick goods or shop search, type a keyword or tap a history or
 * hot-word chip, and then opens the matching result list. Recent keywords are stored per search
 * type in the "data" SharedPreferences under keys "history" + type + slot (slots 1 to 20).
 * doSelectSearchType loads them into listHistory and renders them as chips in flowLayout. Every
 * search path goes through UpdateAndSaveThenSearch, which moves the keyword to the front of the
 * history, saves it, hides the keyboard, finishes this screen and starts ProductListActivity or
 * SellerListActivity. Hot words come from the getSearchHotWord request while a spinning icon runs,
 * and a categoryId extra triggers getCategoryData to prefill the input with that category's name.
 */
package com.qh.qh2298;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.lankton.flowlayout.FlowLayout;

import com.baidu.mobstat.StatService;
import com.qh.common.AppConstants;
import com.app.utils.HandlerThread;
import com.app.utils.CommonUtils;
import com.qh.widget.EditTextWithDel;
import com.qh.widget.MyActivity;
import com.qh.widget.MyAlertDialog;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//搜索页面
public class SearchActivity extends MyActivity {

    private FlowLayout flowLayout;
    /**
     * Holds one chip per hot word; it is emptied and refilled on each successful hot-word
     * response.
     */
    private FlowLayout HotFlowLayout;
    private static final int HISTORY_COUNT = 20;//最多保存20条记录
    /**
     * Recent keywords, newest first; each map has a "title" and an "id". It reflects only one
     * search type's stored history, so doSelectSearchType must rebuild it whenever iSearchType
     * changes.
     */
    private List<Map<String, String>> listHistory;
    /**
     * Also decides which stored history is read and written and which result screen is opened.
     */
    private int iSearchType = 1;    //1:查找宝贝 2:查找店铺
    private SimpleAdapter adapter = null;
    private TextView tvTypeGoods = null;
    private TextView tvTypeSeller = null;
    private EditTextWithDel edtInput = null;
    private ListView listview = null;
    private TextView btnClearHis = null;
    /**
     * Decoded hot words from the last successful response; doSearchCategory also redraws these
     * when no category id matches.
     */
    private List<String> listHotWord = new ArrayList<>();
    private LayoutInflater inflater = null;
    private ImageButton btnHotUpdate = null;
    private LinearLayout layoutHot;
    /**
     * Spins btnHotUpdate while a request is in flight; the request callbacks cancel it.
     */
    private Animation aniUpdateHot = null;
    /**
     * Stays "0" unless a categoryId extra is given, and is forwarded to ProductListActivity with
     * every goods search.
     */
    String categoryId = "0";

    /**
     * Reads the extras and wires every control, then loads the history for the starting type and
     * requests the hot words.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Intent intent = getIntent();
        iSearchType = intent.getIntExtra("type", 1);//默认1：宝贝搜索
        String keywords = intent.getStringExtra("input");
        if (intent.getStringExtra("categoryId") != null) {
            categoryId = intent.getStringExtra("categoryId");
            // The lookup is asynchronous; if the id is found, its callback later replaces the
            // input text with the category name.
            doSearchCategory(categoryId);
        }

        listHistory = new ArrayList<>();

        flowLayout = (FlowLayout) findViewById(R.id.flow_layout);
        HotFlowLayout = (FlowLayout) findViewById(R.id.flow_layoutHot);
        layoutHot = (LinearLayout) findViewById(R.id.layoutHot);
        inflater = LayoutInflater.from(this);

        // The hot-word section stays hidden until a response yields at least one word.
        findViewById(R.id.layHotWordList).setVisibility(View.GONE);


        tvTypeGoods = (TextView) findViewById(R.id.tvTypeGoods);
        tvTypeGoods.setOnClickListener(new OnClickListener() {
            //选择搜索类型：宝贝
            @Override
            public void onClick(View v) {
                iSearchType = 1;
                doSelectSearchType();
                // Hot words apply only to goods search, so the section is shown here and hidden
                // for shops.
                layoutHot.setVisibility(View.VISIBLE);
            }
        });
        tvTypeSeller = (TextView) findViewById(R.id.tvTypeSeller);
        tvTypeSeller.setOnClickListener(new OnClickListener() {
            //选择搜索类型：店铺
            @Override
            public void onClick(View v) {
                iSearchType = 2;
                doSelectSearchType();
                layoutHot.setVisibility(View.GONE);
            }
        });
        edtInput = (EditTextWithDel) findViewById(R.id.edtSearch);
        edtInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 修改回车键功能
                if (actionId == 4 || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    //搜索
                    String name = edtInput.getText().toString().trim();
                    // Blank or whitespace-only input does not search; focus is only requested.
                    if (name.length() > 0) {
                        UpdateAndSaveThenSearch(name);
                    } else {
                        edtInput.setFocusable(true);
                    }
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        TextView tvSearch = (TextView) findViewById(R.id.search_button);
        tvSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //搜索
                String name = edtInput.getText().toString().trim();
                if (name.length() > 0) {
                    UpdateAndSaveThenSearch(name);
                }
            }
        });

        // Prefills the box with an incoming keyword and puts the cursor after it; null or an empty
        // string leaves the box untouched.
        if (keywords != null) {
            if (keywords.length() > 0) {
                edtInput.setText(keywords);
                edtInput.setSelection(keywords.length());
            }
        }

        TextView btnLeft = (TextView) findViewById(R.id.btnTitleLabel1);
        btnLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        btnHotUpdate = (ImageButton) findViewById(R.id.btnHotUpdate);
        btnHotUpdate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearchHotWord();
            }
        });

        //换一换的文本按钮
        TextView change = (TextView) findViewById(R.id.change);
        change.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearchHotWord();
            }
        });

        btnClearHis = (TextView) findViewById(R.id.btnClearHis);
        btnClearHis.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                //清空历史记录
                new MyAlertDialog.Builder(SearchActivity.this)
                        .setTitle(getString(R.string.Alert_Question))
                        .setMessage(getString(R.string.Search_BtnClearHint))
                        .setPositiveButton(getString(R.string.Alert_Ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                edtInput.setText("");
                                // Clears the list and the chips, then blanks all 20 slots of the
                                // current type only. For example, with iSearchType 1 the keys
                                // "history11" through "history120" become empty, while the shop
                                // history is kept.
                                listHistory.clear();
                                showHistoryText(listHistory);

                                flowLayout.removeAllViews();

                                SharedPreferences read = getSharedPreferences("data", MODE_PRIVATE);
                                SharedPreferences.Editor edit = read.edit();
                                for (int i = 0; i < HISTORY_COUNT; i++) {
                                    edit.putString("history" + iSearchType + (i + 1), "");// 通过put填充一条数据
                                }
                                edit.apply();
                                findViewById(R.id.layHistory).setVisibility(View.GONE);
                                btnClearHis.setVisibility(View.GONE);//删除按钮
                            }
                        })
                        .setNegativeButton(getString(R.string.Alert_Cancel), null)
                        .show();
            }
        });

        // One full turn around the button centre at linear speed, one second per turn, repeating
        // without end (repeat count -1). setFillAfter keeps the last frame after the animation
        // ends.
        aniUpdateHot = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        aniUpdateHot.setInterpolator(new LinearInterpolator());
        aniUpdateHot.setRepeatCount(-1);//循环
        aniUpdateHot.setFillAfter(true);
        aniUpdateHot.setDuration(1000);
        btnHotUpdate.setAnimation(aniUpdateHot);

        // Needs listHistory, flowLayout and btnClearHis to be set already, so it runs after all
        // the views are found.
        doSelectSearchType();
        if (iSearchType == 1) {
            layoutHot.setVisibility(View.VISIBLE);
        } else {
            layoutHot.setVisibility(View.GONE);
        }
        doSearchHotWord();//获取热词
    }

    //最近输入内容的数据更新
    private void UpdateAndSaveThenSearch(String key) {
        // After the scan below, i is the slot the keyword will vacate. That is its old index if it
        // is already present; otherwise it is a new blank slot appended at the end, or slot 19
        // when the list already holds 20, whose title is then dropped.
        int i;
        boolean isDup = false;
        //数据更新
        for (i = 0; i < listHistory.size(); i++) {
            if (key.equals(listHistory.get(i).get("title"))) {
                isDup = true;
                break;
            }
        }
        if (!isDup) {
            if (listHistory.size() < HISTORY_COUNT) {
                i = listHistory.size();
                Map<String, String> mapTmp = new HashMap<>();
                mapTmp.put("id", String.valueOf(i));
                mapTmp.put("title", "");
                listHistory.add(mapTmp);
            } else {
                i = listHistory.size() - 1;
            }
        }
        // Shifts titles down one place from slot i to slot 1 and then writes the key into slot 0,
        // rebuilding each map so ids match positions. Example: [a, b, c] with key b gives i = 1,
        // copies a into slot 1 and b into slot 0, giving [b, a, c]; key d appends slot 3 and gives
        // [d, a, b, c].
        for (; i > 0; i--) {
            Map<String, String> mapTmp = new HashMap<>();
            mapTmp.put("id", String.valueOf(i));
            mapTmp.put("title", listHistory.get(i - 1).get("title"));
            listHistory.set(i, mapTmp);
        }
        Map<String, String> mapTmp = new HashMap<>();
        mapTmp.put("id", "0");
        mapTmp.put("title", key);
        listHistory.set(0, mapTmp);
        edtInput.setText(key);
        edtInput.setSelection(key.length(), key.length());
        if (listHistory.size() > 0) {
            findViewById(R.id.layHistory).setVisibility(View.VISIBLE);
            btnClearHis.setVisibility(View.VISIBLE);//删除按钮
        } else {
            findViewById(R.id.layHistory).setVisibility(View.GONE);
            btnClearHis.setVisibility(View.GONE);//删除按钮
        }

        SharedPreferences read = getSharedPreferences("data", MODE_PRIVATE);
        SharedPreferences.Editor edit = read.edit();
        // Writes only slots 1 through the list size for the current type, e.g. a goods list of 3
        // updates "history11" to "history13".
        for (i = 0; i < listHistory.size(); i++) {
            edit.putString("history" + iSearchType + (i + 1), listHistory.get(i).get("title"));// 通过put填充一条数据
        }
        edit.apply();

        //隐藏键盘
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is closed through the window token of the input box.
        inputManager.hideSoftInputFromWindow(edtInput.getWindowToken(), 0);
        //二级跳转
        finish();

        // Records one "Search" event with Baidu Mobile Stats before the result screen is opened.
        StatService.onEvent(this, "Search", "", 1);
        // Goods searches pass the keyword as both title and inputKey, plus categoryId and an
        // integer sort of 0. Shop searches pass only the title and sort as the string "0".
        if (iSearchType == 1) {
            Intent intent = new Intent(this, ProductListActivity.class);
            intent.putExtra("title", key);
            intent.putExtra("sellerId", "");
            intent.putExtra("categoryId", categoryId);
            //用输入关键词作为搜索
            intent.putExtra("inputKey", key);
            intent.putExtra("sort", 0);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, SellerListActivity.class);
            intent.putExtra("title", key);
            intent.putExtra("sort", "0");
            startActivity(intent);
        }
    }

    //选择搜索类型
    private void doSelectSearchType() {
        // Highlights the chosen tab and its underline, then reloads that type's history from
        // storage.
        if (iSearchType == 1) {
            tvTypeGoods.setTextColor(getResources().getColor(R.color.clOrangePrice));
            tvTypeSeller.setTextColor(getResources().getColor(R.color.clColor999));
            findViewById(R.id.goodLine).setVisibility(View.VISIBLE);
            findViewById(R.id.sellerLine).setVisibility(View.INVISIBLE);
        } else {
            tvTypeSeller.setTextColor(getResources().getColor(R.color.clOrangePrice));
            tvTypeGoods.setTextColor(getResources().getColor(R.color.clColor999));
            findViewById(R.id.goodLine).setVisibility(View.INVISIBLE);
            findViewById(R.id.sellerLine).setVisibility(View.VISIBLE);
        }

        // Both the list and the chips are cleared first; otherwise switching tabs would add one
        // type's history on top of the other's.
        listHistory.clear();
        flowLayout.removeAllViews();

        SharedPreferences read = getSharedPreferences("data", MODE_PRIVATE);
        // Empty slots are skipped, so each map's id is its storage slot index. That can differ
        // from its list position when there are gaps.
        for (int i = 0; i < HISTORY_COUNT; i++) {
            String key = read.getString("history" + iSearchType + (i + 1), "");// 通过get获取数据
            if (key.length() > 0) {
                Map<String, String> mapTmp = new HashMap<>();
                mapTmp.put("id", String.valueOf(i));
                mapTmp.put("title", key);
                listHistory.add(mapTmp);
            }
        }


        showHistoryText(listHistory);

        if (listHistory.size() > 0) {
            findViewById(R.id.layHistory).setVisibility(View.VISIBLE);
            btnClearHis.setVisibility(View.VISIBLE);//删除按钮
        } else {
            findViewById(R.id.layHistory).setVisibility(View.GONE);
            btnClearHis.setVisibility(View.GONE);//删除按钮
        }
    }

    /**
     * Appends one 30dp-high chip per entry to flowLayout without clearing it, so callers clear it
     * beforehand. The margins are 15dp on the left and 15 / 3 = 5dp on the right, using integer
     * division.
     */
    private void showHistoryText(List<Map<String, String>> items) {
        int margin = 15;
        for (int i = 0; i < items.size(); i++) {
            int h = CommonUtils.dpToPx(this, 30);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, h);
            params.setMargins(CommonUtils.dpToPx(this, margin), 0, CommonUtils.dpToPx(this, margin / 3), 0);

            final TextView tv = new TextView(this);
            tv.setPadding(CommonUtils.dpToPx(this, 10), 0, CommonUtils.dpToPx(this, 10), 0);
            tv.setTextColor(getResources().getColor(R.color.clColor333));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            if (!items.isEmpty()) {
                tv.setText(items.get(i).get("title"));
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setLines(1);
                tv.setBackgroundResource(R.drawable.bg_address_border);
                // Tapping a chip searches again with its text, which also moves that keyword to
                // the front of the history.
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String k = tv.getText().toString();
                        UpdateAndSaveThenSearch(k);
                    }
                });
                // 添加子View
                flowLayout.addView(tv, params);
            }
        }
    }

    /**
     * Same chip layout as the history, but with 5dp side padding and added to HotFlowLayout;
     * callers remove the old hot chips before calling it.
     */
    private void showHotText(List<String> items) {
        int margin = 15;
        for (int i = 0; i < items.size(); i++) {
            int h = CommonUtils.dpToPx(this, 30);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, h);
            params.setMargins(CommonUtils.dpToPx(this, margin), 0, CommonUtils.dpToPx(this, margin / 3), 0);

            final TextView tv = new TextView(this);
            tv.setPadding(CommonUtils.dpToPx(this, 5), 0, CommonUtils.dpToPx(this, 5), 0);
            tv.setTextColor(getResources().getColor(R.color.clColor333));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            if (!items.isEmpty()) {
                tv.setText(items.get(i));
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setLines(1);
                tv.setBackgroundResource(R.drawable.bg_address_border);
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String k = tv.getText().toString();
                        UpdateAndSaveThenSearch(k);
                    }
                });
                // 添加子View
                HotFlowLayout.addView(tv, params);
            }
        }
    }

    /**
     * Fetches the category tree and looks for categoryId, first among the top-level entries and
     * then among each entry's children, stopping at the first match.
     */
    protected void doSearchCategory(String categoryId) {
        HandlerThread hSearch = new HandlerThread(SearchActivity.this, true);
        hSearch.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusError(int iRet, int iCoreRet, String sMsg) {
                if (sMsg.length() > 0) {
                    CommonUtils.showLongToast(SearchActivity.this, sMsg);
                }
                // A non-empty server message is shown as a toast, and the spinner is stopped.
                aniUpdateHot.cancel();
            }

            @Override
            public void ProcessStatusSuccess(JSONObject json) throws Exception {
                // returnData is read as a string first, so an empty value skips all parsing.
                String strInfo = json.getString("returnData");
                if (strInfo.length() > 0) {
                    json = json.getJSONObject("returnData");
                    strInfo = json.getString("categoryList");
                    if (strInfo.length() > 0) {
                        JSONArray array = json.getJSONArray("categoryList");
                        for (int i = 0; i < array.length(); i++) {
                            //返回的大分类
                            JSONObject oCategoryList = (JSONObject) array.opt(i);
                            if (oCategoryList.getString("id").equals(categoryId)) {
                                // Names arrive URL-encoded and are decoded as UTF-8 before they
                                // are put into the input box.
                                String title = URLDecoder.decode(oCategoryList.getString("name"), "UTF-8");
                                if (title.length() > 0) {
                                    edtInput.setText(title);
                                    edtInput.setSelection(title.length());
                                }
                                return;
                            } else {
                                JSONArray arrayChild = oCategoryList.getJSONArray("children");
                                for (int j = 0; j < arrayChild.length(); j++) {
                                    JSONObject oCategory = (JSONObject) arrayChild.opt(j);
                                    //一级分类下面的 二级分类
                                    if (oCategory.getString("id").equals(categoryId)) {
                                        String title = URLDecoder.decode(oCategory.getString("name"), "UTF-8");
                                        if (title.length() > 0) {
                                            edtInput.setText(title);
                                            edtInput.setSelection(title.length());
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    // Reached only when no top-level or child id matches; the hot-word chips are
                    // then rebuilt from the current listHotWord.
                    if (listHotWord.size() > 0)
                        findViewById(R.id.layHotWordList).setVisibility(View.VISIBLE);
                    HotFlowLayout.removeAllViews();
                    showHotText(listHotWord);
                }
                aniUpdateHot.cancel();
            }
        });

        //查询分类数据
        JSONObject m = new JSONObject();
        try {
            // The request body carries only the user id.
            m.put("userId", AppConstants.userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        hSearch.request(true, "getCategoryData", m.toString());
    }

    //查找搜索热词热词
    protected void doSearchHotWord() {
        // Starts the spinner and sends the hot-word request; both callbacks cancel the spinner
        // when the reply arrives.
        HandlerThread hSearch = new HandlerThread(SearchActivity.this, true);
        hSearch.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusError(int iRet, int iCoreRet, String sMsg) {
                if (sMsg.length() > 0) {
                    CommonUtils.showLongToast(SearchActivity.this, sMsg);
                }
                aniUpdateHot.cancel();
            }

            @Override
            public void ProcessStatusSuccess(JSONObject json) throws Exception {
                String strInfo = json.getString("returnData");
                if (strInfo.length() > 0) {
                    // Old words and chips are dropped only once a non-empty returnData arrives, so
                    // a failed refresh keeps the previous set on screen.
                    listHotWord.clear();
                    HotFlowLayout.removeAllViews();

                    json = json.getJSONObject("returnData");
                    strInfo = json.getString("hotList");
                    if (strInfo.length() > 0) {
                        JSONArray array = json.getJSONArray("hotList");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject oHotList = (JSONObject) array.opt(i);
                            // Each title arrives URL-encoded and is stored decoded as UTF-8, so
                            // the chips show the plain text.
                            listHotWord.add(URLDecoder.decode(oHotList.getString("title"), "UTF-8"));
                        }
                    }
                    if (listHotWord.size() > 0)
                        findViewById(R.id.layHotWordList).setVisibility(View.VISIBLE);
                    showHotText(listHotWord);
                }
                aniUpdateHot.cancel();
            }
        });

        // The request body is an empty JSON object.
        hSearch.request(false, "getSearchHotWord", "{}");
        //开始 动画
        btnHotUpdate.invalidate();
        aniUpdateHot.start();
    }

    /**
     * Adapter that shows a list of strings with the grid_hot_word layout, putting each string into
     * the row's txtTitle view.
     */
    public class GridViewAdapter extends BaseAdapter {
        private List<String> mList;

        GridViewAdapter(List<String> list) {
            super();
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply its position in the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled convertView is reused and a new row is inflated only when it is null; the
            // text is set on every call so recycled rows show the right word.
            if (v == null) {
                v = inflater.inflate(R.layout.grid_hot_word, null, false);
            }
            final TextView lbl = (TextView) v.findViewById(R.id.txtTitle);
            lbl.setText(mList.get(position));

            return v;
        }
    }
}
