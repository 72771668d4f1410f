/*
 * Search entry screen for orders, keeping up to 20 recent search terms in the "data"
 * SharedPreferences file under the keys "historySearch1" to "historySearch20". getHistory loads
 * the non-empty keys into listHistory, which backs the list adapter. Tapping a history row or
 * submitting the text field moves that term to the front through saveListHistory, opens
 * OrderSearchResultActivity with the term as "keyInput" and finishes. A footer with a clear button
 * is attached only when history existed at startup, and clearing blanks all 20 keys after
 * confirmation.
 */
package com.qh.qh2298;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.qh.widget.EditTextWithDel;
import com.qh.widget.MyActivity;
import com.qh.widget.MyAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索页面
 */
public class OrderSearchActivity extends MyActivity {
	private EditTextWithDel edtSearch;
	private ListView listView;
	private SimpleAdapter simpleAdapter;
	private TextView nearSearch;
	private View footView;
	/**
	 * Each entry maps "id" to a position string and "title" to the term. This same list object is
	 * the SimpleAdapter's data, so it is cleared and refilled in place rather than replaced.
	 */
	List<Map<String, String>> listHistory = new ArrayList<Map<String, String>>();

	/**
	 * Empty keys are skipped, so the list holds only stored terms in slot order. The "id" keeps
	 * the slot index, so ids may skip numbers where slots were blank.
	 */
	private void getHistory() {
		listHistory.clear();
		SharedPreferences sp = this.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		for (int i = 0; i < 20; i++) {
			String title = sp.getString("historySearch" + (i + 1), "");
			if (title.length() > 0) {
				Map<String, String> item;
				item = new HashMap<String, String>();
				item.put("id", String.valueOf(i));
				item.put("title", title);
				listHistory.add(item);
			}
		}
		if (listHistory.size() > 0) {
			nearSearch.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Moves search to the front so the most recent term comes first, then writes the list back to
	 * preferences. For example, with [a, b, c] and search "c", sel is 2: slots 2 and 1 take b and
	 * a, and slot 0 takes c, giving [c, a, b]. A new term first adds a blank slot at the end
	 * before shifting; with 20 stored terms the last one is overwritten instead.
	 */
	private void saveListHistory(String search) {

		int sel = -1;
		boolean isRepet = false;// 是否存在于历史记录中
		for (int i = 0; i < listHistory.size(); i++) {
			if (search.equals(listHistory.get(i).get("title"))) {
				isRepet = true;
				sel = i;
				break;
			}
		}
		// 搜索的关键字没有存在过历史记录中
		if (isRepet == false) {
			if (listHistory.size() < 20) {
				sel = listHistory.size(); // 生成新的一行记录
				Map<String, String> item;
				item = new HashMap<String, String>();
				item.put("id", String.valueOf(listHistory.size()));
				item.put("title", "");
				listHistory.add(item);
			} else {
				sel = listHistory.size() - 1;
			}
		}

		// 将当前搜索的关键词前移
		for (int i = sel; i > 0; i--) {
			Map<String, String> item;
			item = new HashMap<String, String>();
			item.put("id", String.valueOf(i));
			item.put("title", listHistory.get(i - 1).get("title"));
			listHistory.set(i, item);
		}
		Map<String, String> item;
		item = new HashMap<String, String>();
		item.put("id", String.valueOf(0));
		item.put("title", search);
		listHistory.set(0, item);

		SharedPreferences sp = this.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor speditor = sp.edit();

		// Only the first listHistory.size() keys are written here.
		for (int i = 0; i < listHistory.size(); i++) {
			speditor.putString("historySearch" + (i + 1), listHistory.get(i)
					.get("title"));
		}
		speditor.apply();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_search);

		((TextView) findViewById(R.id.search_button))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View buttonView) {
						setGoToResult();
					}
				});
		TextView iv1 = (TextView) findViewById(R.id.btnTitleLabel1);
		edtSearch = (EditTextWithDel) findViewById(R.id.edtSearch);
		listView = (ListView) findViewById(R.id.listView);
		nearSearch = (TextView) findViewById(R.id.nearSearch);

		getHistory();

		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View buttonView) {
				finish();
			}
		});

		edtSearch.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int KeyEvent,
					android.view.KeyEvent even) {
				// The search fires on key release only, so one Enter press triggers it once;
				// returning false leaves the key event to the field's normal handling.
				if (KeyEvent == android.view.KeyEvent.KEYCODE_ENTER
						&& even.getAction() == android.view.KeyEvent.ACTION_UP) {
					setGoToResult();
				}
				return false;
			}
		});
		footView = LayoutInflater.from(this).inflate(
				R.layout.order_histroy_foot, null);	

		footView.findViewById(R.id.clear).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {

						MyAlertDialog.Builder builder = new MyAlertDialog.Builder(OrderSearchActivity.this);
						builder.setTitle(getString(R.string.Alert_Question));
						builder.setMessage(getString(R.string.Search_BtnClearHint));
						builder.setPositiveButton(getString(R.string.Alert_Ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										listHistory.clear();
										simpleAdapter.notifyDataSetChanged();
										nearSearch.setVisibility(View.GONE);

										SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
										SharedPreferences.Editor speditor = sp.edit();

										for (int i = 0; i < 20; i++) {
											speditor.putString("historySearch"
													+ (i + 1), "");
										}
										speditor.apply();
										// The footer is removed because nothing is left to clear.
										listView.removeFooterView(footView);
									}
								});

							builder.setNegativeButton(getString(R.string.Alert_Cancel), null);
							builder.show();
						
					}
				});

		// 绑定搜索历史记录
		simpleAdapter = new SimpleAdapter(this, listHistory,
				R.layout.order_search_histroy, new String[] { "title" },
				new int[] { R.id.title });
		listView.setAdapter(simpleAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int iPosition, long arg3) {
				// A position equal to the history size belongs to the footer row, so it is
				// ignored.
				if (iPosition < listHistory.size()) {
					String search = listHistory.get(iPosition).get("title").trim();
					if (search.length() > 0) {
						saveListHistory(search);
						Intent intent = new Intent();
						intent.setClass(OrderSearchActivity.this,
								OrderSearchResultActivity.class);
						intent.putExtra("keyInput", search);
						startActivity(intent);
						finish();
					}
				}
			}
		});

		if (listHistory.size() > 0) {
			listView.addFooterView(footView);
		}
	}



	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Submits the typed text; an empty string is not saved to history but is still passed on as
	 * "keyInput".
	 */
	void setGoToResult() {
		String search = edtSearch.getText().toString();
		if (search.length() > 0) {
			saveListHistory(search);
		}
		Intent intent = new Intent();
		intent.setClass(OrderSearchActivity.this,
				OrderSearchResultActivity.class);
		intent.putExtra("keyInput", search);
		startActivity(intent);
		finish();
	}
}
