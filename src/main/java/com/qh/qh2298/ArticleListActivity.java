/*
 * Lists articles of one type a page at a time, with pull-to-refresh, load-more at the bottom and a
 * spinner for switching type. The three triggers share the articleType and pageIndex fields. A
 * refresh or type change resets pageIndex to 1 before calling loadArticles, while load-more keeps
 * it. The shared success callback clears the list only for page 1, appends the parsed page and
 * advances pageIndex. It then uses the server's total dataCount to decide whether load-more stays
 * enabled.
 */
package com.qh.qh2298;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.app.utils.HandlerThread;
import com.qh.widget.LoadMoreListView;
import com.qh.widget.MyActivity;
import com.qh.widget.RefreshableView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleListActivity extends MyActivity {
	private static final int PAGE_SIZE = 15;
	
	private SimpleAdapter adapter;
	/**
	 * Backing list for the SimpleAdapter; each map holds id, title and time, but only title and
	 * time are bound to views.
	 */
	private List<Map<String, String>> articles;
	
	private int articleType = 0;
	/**
	 * Next page to request, 1-based; advanced only after a successful response, so a failed page
	 * is requested again on retry.
	 */
	private int pageIndex = 1;
	/**
	 * Total article count reported by the server, not the number loaded so far; it keeps its old
	 * value when a response has empty returnData.
	 */
	private int dataCount = 0;
	private HandlerThread requestThread = null;
	
	// 刷新界面
	private RefreshableView refreshableView = null;
	private LoadMoreListView listView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_list);
		
		Intent intent = getIntent();
		articleType = intent.getIntExtra("type", 0);

		setTitleById(R.string.Title_ArticleList);
		
		Spinner spinner = (Spinner) findViewById(R.id.spArticleType);
		spinner.setVisibility(View.VISIBLE);
		
		articles = new ArrayList<Map<String, String>>();
		
		refreshableView = (RefreshableView)findViewById(R.id.refreshableView);
		refreshableView.setRefreshListener(new RefreshableView.RefreshListener() {
			@Override
			public void onRefresh() {
				pageIndex = 1;
				loadArticles(false);
			}
		}, 7);
		
		listView = (LoadMoreListView)findViewById(R.id.loadMoreListView);
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadArticles(false);
			}
		});
		// A transparent cache colour hint stops the list from drawing a solid background while it
		// scrolls.
		listView.setCacheColorHint(0x00000000);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.clListDivider)));
		// Aims at about half a density-independent pixel, truncated to whole pixels: density 2.0
		// or 3.0 gives 1 px, density 1.5 gives 0 px and no visible divider.
		listView.setDividerHeight((int)(getResources().getDisplayMetrics().density*0.5));
		// 绑定适配器
		adapter = new SimpleAdapter(
			this,
			articles,
			R.layout.list_article,
			new String[]{"title", "time"},
			new int[]{R.id.title, R.id.time}
		);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<?, ?> item = (Map<?, ?>)parent.getItemAtPosition(position);
				Intent intent = new Intent(ArticleListActivity.this, ArticleDetailActivity.class);
				intent.putExtra("type", articleType);
				// The id comes from the row map built in the success callback, so the detail
				// screen requests the same article the row shows.
				intent.putExtra("id", (String)item.get("id"));
				startActivity(intent);
			}
		});
		
		ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(this,
        		R.array.strArticleType, android.R.layout.simple_spinner_item);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(typeAdapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int index, long id){
				articleType = index;
				pageIndex = 1;
				loadArticles(true);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		requestThread = new HandlerThread(this, true);
		requestThread.bindLoadingView(
			(FrameLayout)findViewById(R.id.layAll),
			(LinearLayout)findViewById(R.id.layDispAll)
		);
		requestThread.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusSuccess(JSONObject jsonObj) throws Exception {
				if (jsonObj.getString("returnData").length() > 0) {
					// Page 1 means a refresh or a type change, so the old rows are dropped before
					// the new page is appended.
					if (pageIndex == 1) {
						articles.clear();
					}
					JSONObject returnData = jsonObj.getJSONObject("returnData");
					// Integer.valueOf throws on a non-numeric count, which escapes the callback
					// before the list or the refresh state is updated.
					dataCount = Integer.valueOf(returnData.getString("dataCount"));
					if (dataCount > 0) {
						// 解析数据
						if (returnData.getString("articleList").length() > 0) {
							JSONArray products = returnData.getJSONArray("articleList");
							for (int i = 0; i < products.length(); i++) {
								JSONObject product = (JSONObject)products.opt(i);
								Map<String, String> map = new HashMap<String, String>();
								map.put("id", URLDecoder.decode(product.getString("id"), "UTF-8"));
								map.put("title", URLDecoder.decode(product.getString("title"), "UTF-8"));
								map.put("time", URLDecoder.decode(product.getString("time"), "UTF-8"));
								articles.add(map);
							}
						}
					}
					// Advanced even when the page held no items, so the next request moves on.
					pageIndex += 1;
					adapter.notifyDataSetChanged();
					// Example with dataCount 40 and 15 per page: after pages 1, 2 and 3 the list
					// holds 15, 30 and 40 rows, and load-more turns off only when 40 < 40 fails.
					listView.setCanLoadMore(articles.size() < dataCount);
				}
				
				if (dataCount <= 0) {
					Toast.makeText(ArticleListActivity.this, getString(R.string.ArticleList_NoData), Toast.LENGTH_SHORT).show();
				} else {
					String strHint = String.valueOf(articles.size()) + "/" + String.valueOf(dataCount);
					Toast.makeText(ArticleListActivity.this, strHint, Toast.LENGTH_SHORT).show();
				}
				
				// Whichever trigger started the request is finished: the refresh header if it is
				// refreshing, otherwise the load-more footer.
				if (refreshableView.isRefreshing()) {
					refreshableView.finishRefresh();
				} else {
					listView.onLoadMoreComplete();
				}
			}
			@Override
			public void ProcessStatusError(int nErrorCode, int nErrorType,
					String strMessage) {
				// Only a failed refresh shows the server message; a failed load-more is left to
				// the list's own error state.
				if (refreshableView.isRefreshing()) {
					Toast.makeText(ArticleListActivity.this, strMessage, Toast.LENGTH_LONG).show();
					refreshableView.finishRefresh();
				} else {
					listView.onLoadMoreError();
				}
			}
		});
	}
	
	// 获取数据
	private void loadArticles(boolean isLoading) {
		// Reads articleType and pageIndex at call time, so callers must set them first; every
		// value is sent as a string.
		JSONObject reqVar = new JSONObject();
		try {
			reqVar.put("iType", String.valueOf(articleType));
			reqVar.put("pageIndex", String.valueOf(pageIndex));
			reqVar.put("pageSize", String.valueOf(PAGE_SIZE));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestThread.requestWithLoading(isLoading, "getArticleList", reqVar.toString());
	}
}
