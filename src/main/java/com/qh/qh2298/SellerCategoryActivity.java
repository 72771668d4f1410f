/*
 * Loads a seller's category tree from the server and shows it as a list of top-level categories,
 * each with a grid of its child categories. The JSON reply is flattened into list_main, for
 * top-level entries, and list_sub, for child lists; both are kept index-aligned because each list
 * row reads list_sub.get(position). Tapping the "all" header, a main row or a child cell opens
 * SellerSearchActivity with the seller id and the chosen category id. The highlighted choice is
 * stored as a "force" value of "1" inside the maps. Each click clears the old flags, sets the new
 * ones and refreshes the outer adapter, which redraws both levels.
 */
package com.qh.qh2298;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.utils.HandlerThread;
import com.app.utils.ViewHolder;
import com.qh.widget.EditTextWithDel;
import com.qh.widget.MyActivity;
import com.qh.widget.MyGridView;
import com.qh.widget.BaseListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerCategoryActivity extends MyActivity {
    private String sSellerId = "";
    private List<Map<String, String>> list_main;
    /**
     * Entry i holds the children of list_main entry i; a category without children still gets an
     * empty list so the two lists keep the same length and order.
     */
    private List<List<Map<String, String>>> list_sub;
    private SellerCategoryListAdapter adapter;

    private EditTextWithDel edtInput = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_category);

        // 设置标题
        this.initTitle(R.string.Title_SellerCategory);

        // 设置返回按钮处理
        SetFormBackAction();

        // 设置标题栏
        setTitleMenu(null, null);

        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, which replaces the empty default
        // and is then sent as the request's sellerId.
        sSellerId = intent.getStringExtra("sellerId");

        list_main = new ArrayList<Map<String, String>>();
        list_sub = new ArrayList<List<Map<String, String>>>();

        RelativeLayout layAllCategory = (RelativeLayout) findViewById(R.id.layAllCategory);
        layAllCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The "all categories" header searches the whole shop: categoryId "0", a title
                // from resources, an empty keyword and sort 0, the same extras the row clicks
                // send.
                Intent intent = new Intent(SellerCategoryActivity.this, SellerSearchActivity.class);
                intent.putExtra("title", getString(R.string.SellerCategory_AllHint));
                intent.putExtra("id", sSellerId);
                intent.putExtra("categoryId", "0");
                intent.putExtra("inputKey", "");
                intent.putExtra("sort", 0);
                startActivity(intent);
            }
        });

        // 设置列表
        ListView lvOrders = (ListView) findViewById(R.id.lvSellerCategory);
        // The adapter is given list_main itself, so the success callback only appends to that list
        // and then calls notifyDataSetChanged.
        adapter = new SellerCategoryListAdapter(this, list_main);
        lvOrders.setAdapter(adapter);

        HandlerThread hThread = new HandlerThread(this);
        hThread.bindLoadingView((FrameLayout) findViewById(R.id.layAll), (LinearLayout) findViewById(R.id.layDispAll));
        hThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject result) throws Exception {
                // returnData is first read as a string to test for emptiness; an empty value
                // leaves both lists unchanged and skips the refresh.
                if (result.getString("returnData").length() > 0) {
                    JSONObject returnObj = result.getJSONObject("returnData");

                    // An empty categoryList still reaches notifyDataSetChanged below, which then
                    // shows an empty list.
                    if (returnObj.getString("categoryList").length() > 0) {
                        JSONArray arr = returnObj.getJSONArray("categoryList");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject categoryItem = (JSONObject) arr.opt(i);

                            // main category
                            Map<String, String> item = new HashMap<String, String>();
                            item.put("id", categoryItem.getString("id"));//categoryId
                            // Names arrive URL-encoded and are decoded as UTF-8; a decode or JSON
                            // failure is thrown out of ProcessStatusSuccess, which declares throws
                            // Exception.
                            item.put("name", java.net.URLDecoder.decode(categoryItem.getString("name"), "UTF-8"));
                            item.put("force", "0");//0 not selected, 1 selected

                            list_main.add(item);

                            // sub categories
                            if (categoryItem.getString("children").length() > 0) {
                                JSONArray arrSub = categoryItem.getJSONArray("children");

                                List<Map<String, String>> list_sub_item = new ArrayList<Map<String, String>>();
                                for (int j = 0; j < arrSub.length(); j++) {
                                    JSONObject subItem = (JSONObject) arrSub.opt(j);

                                    Map<String, String> subMap = new HashMap<String, String>();
                                    subMap.put("id", subItem.getString("id"));
                                    subMap.put("name", java.net.URLDecoder.decode(subItem.getString("name"), "UTF-8"));
                                    subMap.put("force", "0");//0 not selected, 1 selected

                                    list_sub_item.add(subMap);
                                }
                                list_sub.add(list_sub_item);
                            } else {
                                list_sub.add(new ArrayList<Map<String, String>>());
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void ProcessStatusError(int iStatus, int iStatusCode,
                                           String sStatusDesc) {
            }
        });

        // 创建请求参数对象
        JSONObject json = new JSONObject();
        try {
            json.put("sellerId", sSellerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 发起服务器请求
        hThread.requestWithLoading(true, "getSellerCategory", json.toString());
    }

    class SellerCategoryListAdapter extends BaseListAdapter {
        // Measured grid widths, keyed by number of columns.
        SparseIntArray mGvWidth = new SparseIntArray();

        SellerCategoryListAdapter(Context context, List<Map<String, String>> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (position >= mList.size()) {
                return null;
            }

            ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.item_list_seller_category);
            RelativeLayout layAllCategory = (RelativeLayout) holder.findView(R.id.layAllCategory);
            TextView tvAllCategory = (TextView) holder.findView(R.id.tvAllCategory);
            ImageView ivArrowRight = (ImageView) holder.findView(R.id.ivArrowRight);
            TextView tvSerachAll = (TextView) holder.findView(R.id.tvSerachAll);
            View vDividerGrid = holder.findView(R.id.vDividerGrid);
            MyGridView gvSellerCategory = (MyGridView) holder.findView(R.id.gvSellerCategory);

            tvAllCategory.setText(mList.get(position).get("name"));
            // The row title turns orange when this main category carries the "1" flag, set either
            // by clicking the row or by clicking one of its children.
            if (mList.get(position).get("force").equals("1")) {
                tvAllCategory.setTextColor(getResources().getColor(R.color.orange));
            } else {
                tvAllCategory.setTextColor(getResources().getColor(R.color.clColor333));
            }

            layAllCategory.setTag(position);
            layAllCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The position comes from the tag set just above, so a recycled row view
                    // always reports the row it was last bound to.
                    int itmPos = Integer.valueOf(arg0.getTag().toString());
                    // Clears only the first flagged main entry. This is enough because every click
                    // path leaves at most one main entry and one child entry flagged.
                    for (Map<String, String> item : mList) {
                        if (item.get("force").equals("1")) {
                            item.put("force", "0");
                            break;
                        }
                    }

                    // Searches every child group and stops after the first flagged child, since at
                    // most one can be set.
                    for (List<Map<String, String>> listSub : list_sub) {
                        boolean bflag = false;
                        for (Map<String, String> item : listSub) {
                            if (item.get("force").equals("1")) {
                                item.put("force", "0");
                                bflag = true;
                                break;
                            }
                        }
                        if (bflag) break;
                    }

                    // Only the main row is flagged here, so none of its children is highlighted
                    // after a main-row click.
                    mList.get(itmPos).put("force", "1");
                    adapter.notifyDataSetChanged();
                    Intent intent = new Intent(SellerCategoryActivity.this, SellerSearchActivity.class);
                    intent.putExtra("title", mList.get(itmPos).get("name"));
                    intent.putExtra("id", sSellerId);
                    intent.putExtra("categoryId", mList.get(itmPos).get("id"));
                    intent.putExtra("inputKey", "");
                    intent.putExtra("sort", 0);
                    startActivity(intent);
                }
            });


            // Relies on list_sub having an entry for every list_main position; an empty child list
            // hides the grid and shows the arrow instead.
            List<Map<String, String>> list_sub_item = list_sub.get(position);
            if (list_sub_item.size() > 0) {
                tvSerachAll.setVisibility(View.VISIBLE);
                ivArrowRight.setVisibility(View.GONE);
                vDividerGrid.setVisibility(View.VISIBLE);
                gvSellerCategory.setVisibility(View.VISIBLE);
            } else {
                tvSerachAll.setVisibility(View.GONE);
                ivArrowRight.setVisibility(View.VISIBLE);
                vDividerGrid.setVisibility(View.GONE);
                gvSellerCategory.setVisibility(View.GONE);
            }

            // A new grid adapter is built on each bind, with the row position, so child clicks can
            // find their parent and the grid picks up changed flags after notifyDataSetChanged.
            GridViewAdapter adapterSub = new GridViewAdapter(mContext, list_sub_item, position);
            gvSellerCategory.setAdapter(adapterSub);
            // Asks for two columns; the helper reduces this when a category has fewer children.
            updateGridViewLayoutParams(gvSellerCategory, 2);
            return holder.getRootView();
        }

        /**
         * Sets the grid's column count and width, sharing the screen width among the items of the first row.
         *
         * @param gv MyGridview
         * @param columnNum The number of columns
         */
        void updateGridViewLayoutParams(MyGridView gv, int columnNum) {
            // Sets the grid's column count and width from its adapter's item count. Example with a
            // 1080-pixel-wide screen: one child gives one column and a 540-pixel grid; two or more
            // children give two columns and a 1080-pixel grid.
            int count = gv.getAdapter().getCount();
            if (count > 0) {

                int numColumns;
                // When count is below columnNum, count % columnNum equals count, so a single child
                // gives a single column.
                if (count < columnNum) {
                    numColumns = count % columnNum;
                } else {
                    numColumns = columnNum;
                }

                gv.setNumColumns(numColumns);

                // A width of 0 means this column count has not been measured yet; cached widths
                // are reused for later rows.
                int gvWidth = mGvWidth.get(numColumns);
                if (gvWidth == 0) {
                    if (count >= columnNum) {
                        // Only the first row matters for width, so count is capped at columnNum
                        // before the loop.
                        count = columnNum; // only need to measure first rows item view.
                    }
                    int w = 0;
                    int average = 0;
                    for (int i = 0; i < count; i++) {
                        View item = gv.getAdapter().getView(i, null, gv);

                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                        // Uses the capped count: one item gets half the screen, keeping it the
                        // width of one column in a two-column layout; a full row splits the screen
                        // evenly.
                        if (count < columnNum) {
                            average = displayMetrics.widthPixels / columnNum;//for center
                        } else {
                            average = displayMetrics.widthPixels / count;//for average
                        }

                        item.setLayoutParams(new ViewGroup.LayoutParams(average, ViewGroup.LayoutParams.FILL_PARENT));
                        w += average;
                    }
                    gvWidth = w;
                }
                ViewGroup.LayoutParams lps = gv.getLayoutParams();
                lps.width = gvWidth;
                gv.setLayoutParams(lps);
                // Stores the width only the first time, so the cached value for a column count
                // never changes.
                if (mGvWidth.get(numColumns) == 0) {
                    mGvWidth.append(numColumns, gvWidth);
                }
            }
        }
    }

    class GridViewAdapter extends BaseListAdapter {
        /**
         * Index of the parent category in list_main, used by child clicks to flag the parent and
         * build the title; the two-argument constructor leaves it at 0.
         */
        private int iMainCategoryPos;

        GridViewAdapter(Context context, List<Map<String, String>> list) {
            super(context, list);
        }

        GridViewAdapter(Context context, List<Map<String, String>> list, int iMainCategoryPos) {
            this(context, list);
            this.iMainCategoryPos = iMainCategoryPos;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (position >= mList.size()) {
                return null;
            }

            /**
             * 使用ViewHolder的get(…)方法，快速创建或重用convertView
             */
            ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.item_grid_seller_category);
            TextView tvSubCategory = (TextView) holder.findView(R.id.tvSubCategory);
            View vDividerRight = holder.findView(R.id.vDividerRight);

            tvSubCategory.setText(mList.get(position).get("name"));
            tvSubCategory.setTag(position);
            if (mList.get(position).get("force").equals("1")) {
                tvSubCategory.setTextColor(getResources().getColor(R.color.orange));
            } else {
                tvSubCategory.setTextColor(getResources().getColor(R.color.clColor666));
            }

            tvSubCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Clears the previous flags in the same way as a main-row click, then flags
                    // both the clicked child and its parent row.
                    int itmPos = Integer.valueOf(arg0.getTag().toString());
                    for (Map<String, String> item : list_main) {
                        if (item.get("force").equals("1")) {
                            item.put("force", "0");
                            break;
                        }
                    }

                    for (List<Map<String, String>> listSub : list_sub) {
                        boolean bflag = false;
                        for (Map<String, String> item : listSub) {
                            if (item.get("force").equals("1")) {
                                item.put("force", "0");
                                bflag = true;
                                break;
                            }
                        }
                        if (bflag) break;
                    }

                    mList.get(itmPos).put("force", "1");
                    list_main.get(iMainCategoryPos).put("force", "1");
                    // Refreshes the outer list adapter, whose getView rebuilds every grid adapter,
                    // so the child highlight and the parent's orange title both appear.
                    adapter.notifyDataSetChanged();

                    // The child id is read through list_sub using the parent index and the child's
                    // position.
                    Map<String, String> item = list_sub.get(iMainCategoryPos).get(itmPos);
                    Intent intent = new Intent(SellerCategoryActivity.this, SellerSearchActivity.class);
                    // The title combines parent and child names, for example "Shoes/Boots".
                    intent.putExtra("title", list_main.get(iMainCategoryPos).get("name") + "/" + mList.get(itmPos).get("name"));
                    intent.putExtra("id", sSellerId);
                    intent.putExtra("categoryId", item.get("id"));
                    intent.putExtra("inputKey", "");
                    intent.putExtra("sort", 0);
                    startActivity(intent);
                }
            });

            // In the two-column grid, even positions are in the left column, so only they show a
            // right divider as the separator between cells.
            if (position % 2 == 0) {
                vDividerRight.setVisibility(View.VISIBLE);
            } else {
                vDividerRight.setVisibility(View.GONE);
            }
            /**
             * 返回View对象
             */
            return holder.getRootView();
        }
    }
}
