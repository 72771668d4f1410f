/*
 * Shows product browsing history saved in the local file hisBrower.json as a list, and opens the
 * product detail screen for a tapped row. loadHistory parses the file's productList into maps of
 * URL-decoded id, title, image and price. HistoryAdapter renders those maps as image, title and
 * price rows. When nothing is parsed, a toast is shown and the list is left without an adapter or
 * click handler.
 */
package com.qh.qh2298;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qh.image.ImageLoader;
import com.app.utils.CommonUtils;
import com.qh.widget.MyActivity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrowerHistoryActivity extends MyActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brower_history);
		setTitleById(R.string.Title_BrowerHistory);
		List<Map<String, String>> items = loadHistory("hisBrower.json");
		// An unreadable or malformed file and an empty productList all reach this branch, since
		// loadHistory returns an empty list for each.
		if (items.size() <= 0) {
			Toast.makeText(
				this, getString(R.string.BrowerHistory_NoData), Toast.LENGTH_SHORT)
			.show();
		} else {
			ListView lvHistory = (ListView)findViewById(R.id.lvBrowerHistory);
			HistoryAdapter adapter = new HistoryAdapter(items);
			lvHistory.setAdapter(adapter);
			
			// 注册处理事件
			lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Map<?,?> item = (Map<?,?>)parent.getItemAtPosition(position);
					Intent intent = new Intent(BrowerHistoryActivity.this, ProductDetailFragmentActivity.class);
					// The id is the URL-decoded value stored by loadHistory.
					intent.putExtra("id", item.get("id").toString());
					startActivity(intent);
				}
			});
		}
	}
	
	// 读取历史纪录
	private List<Map<String, String>> loadHistory(String strFile) {
		// Any exception while reading, parsing or decoding is only logged, so the caller gets the
		// entries parsed before the failure, possibly none.
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
    	// 读取数据解析
    	String jsonStr = CommonUtils.readFile((Context) this, strFile);
		JSONObject returnObj;
		try {
			returnObj = new JSONObject(jsonStr);
			// An entry missing any of the four fields throws, which stops parsing at that entry.
			if (returnObj.getString("productList").length() > 0) {
				JSONArray products = returnObj.getJSONArray("productList");
				for (int i = 0; i < products.length(); i++) {
					JSONObject product = (JSONObject)products.opt(i);
					Map<String, String> item = new HashMap<String, String>();
					item.put("id", URLDecoder.decode(product.getString("id"), "UTF-8"));
					item.put("title", URLDecoder.decode(product.getString("title"), "UTF-8"));
					item.put("image", URLDecoder.decode(product.getString("image"), "UTF-8"));
					item.put("price", URLDecoder.decode(product.getString("price"), "UTF-8"));
					items.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}
	
	// 浏览历史
    private class HistoryAdapter extends BaseAdapter {
    	/**
    	 * Created with the activity as context when the adapter is constructed.
    	 */
    	LayoutInflater inflater = LayoutInflater.from(BrowerHistoryActivity.this);
    	List<Map<String, String>> items;
    	
    	public HistoryAdapter(List<Map<String, String>> items) {
    		this.items = items;
    	}
    	@Override
		public int getCount() {
			return items.size();
		}
		@Override
		public Object getItem(int position) {
			return items.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, since the maps carry no numeric key.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so every view in the row is set again below to overwrite
			// data from the previous item.
			if (convertView == null) {
				// Inflated with no parent, so the root layout parameters in the row XML are not
				// applied.
				convertView = inflater.inflate(R.layout.list_brower_history, null);
			}
			ImageView imgPhoto = (ImageView)convertView.findViewById(R.id.imgPhoto);
			// 读取图片文件
			ImageLoader.loadImage(
				"/2298/cache/",
		    	imgPhoto,
		    	items.get(position).get("image"),
		    	(int)getResources().getDimension(R.dimen.product_list_image_width),
		    	(int)getResources().getDimension(R.dimen.product_list_image_height),
		    	R.drawable.product_default,
		    	null
			);
			TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
			txtTitle.setText(items.get(position).get("title"));
			String price = items.get(position).get("price");
			TextView txtPrice = (TextView)convertView.findViewById(R.id.txtPrice);
			if (price.length() > 0) {
				txtPrice.setText("\uffe5" + String.format("%.2f", Double.valueOf(CommonUtils.toDouble(price))));
			} else {
				txtPrice.setText(R.string.BrowerHistory_NoPriceHint);
			}
			return convertView;
		}
    }
}
