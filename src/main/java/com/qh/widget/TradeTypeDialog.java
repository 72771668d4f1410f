/*
 * Shows a bottom dialog with a grid of trade types and lets the user pick one. Items are id/name
 * maps in wordList, and the adapter holds that same list, so adding to it and calling
 * notifyDataSetChanged refreshes the grid. Entries come either from the getUserTradeType request
 * or from four built-in types with ids 0 to 3. The item at the position given by tradeType is
 * highlighted, or the first item when tradeType is empty. Tapping an item passes its name and id
 * to the listener and dismisses, so setCallBack must be called before any tap.
 */
package com.qh.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qh.qh2298.R;
import com.app.utils.CommonUtils;
import com.app.utils.HandlerThread;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TradeTypeDialog extends Dialog {

	private Context context;
	private LayoutInflater inflater;
	private NoScrollGridView gridView;
	private List<Map<String, String>> wordList ;
	private TradeTypeAdapter adapter;
	private HandlerThread loader;
	private View rootView;
	private OnTradeTypeListener callBack;
	private String tradeType;
	private ImageView closeButton;
	
	public TradeTypeDialog(@NonNull Context context, String tradeType, boolean fromServer) {
		super(context, R.style.Dialog);
		this.context = context; 
		this.tradeType = tradeType;
		this.rootView = LayoutInflater.from(context).inflate(R.layout.dialog_trade_type, null);
		this.setContentView(rootView);
		
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.gravity = Gravity.BOTTOM;
		
		inflater = LayoutInflater.from(context); 
		gridView = rootView.findViewById(R.id.gridHotWord);
		
		wordList = new ArrayList<Map<String, String>>();
		adapter = new TradeTypeAdapter(wordList);
		gridView.setAdapter(adapter);
		
		closeButton = rootView.findViewById(R.id.close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// The source is chosen once, at construction; nothing reloads the list later.
		if (fromServer) {
			loadTradeTypes(true);
		} else {
			loadLocalTypes(true);
		}
	}
	
    @Override  
    protected void onStart() {  
        Animation animation = AnimationUtils.loadAnimation(getContext(),R.anim.push_bottom_in);  
        rootView.startAnimation(animation);
        super.onStart();  
    }
    
    @Override
    public void show() {
    	// context must be an Activity. Each show stretches the window to the display width.
    	Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
    	WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.width = display.getWidth();
		getWindow().setAttributes(attributes);
		super.show();
    }
	
	//加载服务器端的交易状态定义
	private void loadTradeTypes(final boolean showWaiting) {
		loader = new HandlerThread(context, true);
		loader.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusSuccess(JSONObject head) throws Exception {
				// returnData is first read as a string to test for emptiness and only then parsed
				// as an object; tradeTypeList gets the same two-step check.
				String returnData = head.getString("returnData");
				if (returnData.length() > 0) {
					JSONObject object = head.getJSONObject("returnData");
					String typeList = object.getString("tradeTypeList");
					if (typeList.length() > 0) {
						JSONArray list = object.getJSONArray("tradeTypeList");
						for (int i = 0; i < list.length(); i++) {
							JSONObject item = list.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("id", item.getString("id"));
							// Names arrive URL-encoded and are decoded as UTF-8; ids are kept as
							// received.
							map.put("name", URLDecoder.decode(item.getString("name"), "UTF-8"));
							wordList.add(map);
						}
					}
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void ProcessStatusError(int type, int errCode, String errMsg) {}
		});
		loader.request(showWaiting, "getUserTradeType", "{}");
	}
	
	//默认的交易状态
	private void loadLocalTypes(boolean showWaiting) {
		// Each id is the string of its index, so position and id agree for these four entries,
		// e.g. "0" for the first.
		String[] names = {"全部","成功","失败","处理中"};
		for (int i = 0; i < 4; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", ""+i);
			map.put("name", names[i]);
			wordList.add(map);
		}
		adapter.notifyDataSetChanged();
	}

	public void setCallBack(OnTradeTypeListener callBack) {
		this.callBack = callBack;
	}
	
	public interface OnTradeTypeListener{  
        void callBack(String typeInfo, String typeId);
    }
	
	public class TradeTypeAdapter extends BaseAdapter {
		
		private List<Map<String, String>> items;
		
		TradeTypeAdapter(List<Map<String, String>> list) {
	        this.items = list;  
	    }
		 
		@Override
		public int getCount() {
			// Reads the shared wordList, so the count follows whatever the loaders have added.
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
	        if (convertView == null) {  
	            convertView = inflater.inflate(R.layout.grid_hot_word, null, false);
	            TextView t = (TextView) convertView.findViewById(R.id.txtTitle);
	            // A new cell stores its layout-default background and text colors in the tag.
	            // Every bind restores them first, so a recycled cell that was highlighted for
	            // another position goes back to normal.
	            t.setTag(new Object[]{t.getBackground(), t.getTextColors()});
	        }

	        final TextView title = (TextView) convertView.findViewById(R.id.txtTitle);
	        title.setText(items.get(position).get("name"));
	        Object[] defaults = (Object[]) title.getTag();
	        title.setBackground((Drawable) defaults[0]);
	        title.setTextColor((ColorStateList) defaults[1]);
	        
	        //根据类型id设置当前点击项
	        if (tradeType.length() > 0) {
	        	// tradeType is parsed as an int and compared with the grid position, not with the
	        	// item id; e.g. tradeType "2" highlights the third item.
	        	if (position == CommonUtils.parseIntSafe(tradeType)) {
	        		title.setBackground(context.getResources().getDrawable(R.drawable.shape_border_orange));
	        		title.setTextColor(context.getResources().getColor(R.color.white));
				}
	        } else {
				// With no tradeType, the first item is highlighted.
				if (position == 0) {
					title.setBackground(context.getResources().getDrawable(R.drawable.shape_border_orange));
					title.setTextColor(context.getResources().getColor(R.color.white));
				}
			}
	        
	        title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reports the displayed name together with the item's id from the list, then
					// shows the tapped cell in orange and closes the dialog.
					callBack.callBack(title.getText().toString(), items.get(position).get("id"));
					title.setBackground(context.getResources().getDrawable(R.color.orange));
					dismiss();
				}
			});
	        return convertView;
		}
	}
	
}
