/*
 * Shows a bottom-anchored, screen-wide dialog with a title, a close button and a list of options.
 * Each option is a string map read by the adapter: "name" is the label, a non-empty "error" greys
 * the row out and blocks tapping, a non-empty "infor" adds a subtitle, and "select" equal to "1"
 * marks the row selected. Tapping an enabled row dismisses the dialog and then reports the row
 * position to the listener. The adapter keeps the caller's list, so after changing that list the
 * caller calls refresh to redraw the rows.
 */
package com.qh.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qh.qh2298.R;

import java.util.List;
import java.util.Map;

public class ChooseDialog extends Dialog {
	
	private Context context;
	private View contentView;
	private ChooseAdapter adapter;
	/**
	 * May be null, in which case row taps do nothing and only the close button dismisses.
	 */
	private OnItemChooseListener listener;
	
	private static final int MAX_VISIBLE_ITEMS = 5;
	
	public interface OnItemChooseListener {
		public void onMyItemClick(View view, int position);
	}

	public ChooseDialog(Context context, String title,
			final List<Map<String, String>> items, OnItemChooseListener listener) {
		super(context, R.style.Dialog);
		
		this.context = context;
		this.listener = listener;
		
		// The inflated root is kept so that onStart can animate it.
		contentView = LayoutInflater.from(context).inflate(R.layout.dialog_item_choose, null);
		this.setContentView(contentView);
		
		if(this.getWindow() != null) {
			this.getWindow().getAttributes().gravity = Gravity.BOTTOM;
		}
		
		((TextView)contentView.findViewById(R.id.tvTitle)).setText(title);
		
		LinearLayout layList = (LinearLayout)contentView.findViewById(R.id.layList);
		LinearLayout.LayoutParams layParams = (LinearLayout.LayoutParams)layList.getLayoutParams();
		// The list area is sized to fit at most five rows, and longer lists scroll inside it. With
		// a 48 px row height, 3 items give (48+2)*3 = 150 px and 8 items give 50*5 = 250 px. An
		// empty list gives a height of 0.
		if(items.size() < MAX_VISIBLE_ITEMS) {
			layParams.height = (context.getResources().getDimensionPixelSize(R.dimen.item_choose_height) + 2) * items.size();
		}
		else {
			layParams.height = (context.getResources().getDimensionPixelSize(R.dimen.item_choose_height) + 2) * MAX_VISIBLE_ITEMS;
		}
		
		layList.setLayoutParams(layParams);
		
		ListView listView = (ListView)contentView.findViewById(R.id.lvReduce);
		adapter = new ChooseAdapter(items);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With no listener, a tap does not even dismiss the dialog.
				if(ChooseDialog.this.listener != null) {
					// Items carrying an error message cannot be chosen
					if(items.get(position).get("error") != null && items.get(position).get("error").length() > 0) {
						return;
					} 
					
					// The dialog is dismissed before the callback runs, so the callback can safely
					// open another dialog.
					ChooseDialog.this.dismiss();
					ChooseDialog.this.listener.onMyItemClick(view, position);
				}
			}
		});
		
		TextView tvClose = (TextView)contentView.findViewById(R.id.close);
		tvClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChooseDialog.this.dismiss();
			}
		});
	}
	
	@Override
	protected void onStart() {
		// The slide-in animation restarts on every start, so it also plays when the dialog is
		// shown again after a dismiss.
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);    
        contentView.startAnimation(animation);
		
		super.onStart();
	}
	
	@Override
	public void show() {
		if(this.getWindow() != null) {
			WindowManager.LayoutParams lp= this.getWindow().getAttributes();
			// The context passed to the constructor must be an Activity, or this cast throws. The
			// window is widened to the full display width on each show.
			lp.width = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
			
			this.getWindow().setAttributes(lp);
		}
		
		super.show();
	}
	
	public void refresh() {
		adapter.notifyDataSetChanged();
	}
	
	@SuppressLint("SetTextI18n") 
	private class ChooseAdapter extends BaseAdapter {
		
		List<Map<String, String>> items;
		
		public ChooseAdapter(List<Map<String, String>> items) {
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused. Each branch below therefore resets visibility, colour and text
			// size, so that a recycled row keeps no styling from an earlier item.
			if(convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_choose, null);
			}
			
			TextView tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
			ImageView ivSelect = (ImageView)convertView.findViewById(R.id.ivSelect);
			TextView tvInfor = (TextView)convertView.findViewById(R.id.tvInfor);
			
			// Error rows show the error text in the warning colour, use a dimmed 12sp title and
			// hide the selection mark. This matches the rows the click handler refuses.
			if(items.get(position).get("error") != null && items.get(position).get("error").length() > 0) {
				tvTitle.setText(items.get(position).get("name"));
				tvInfor.setText(items.get(position).get("error"));
				tvInfor.setTextColor(context.getResources().getColor(R.color.colorWarnning));
				tvInfor.setVisibility(View.VISIBLE);
				tvTitle.setTextColor(context.getResources().getColor(R.color.clColor999));
				tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				ivSelect.setVisibility(View.GONE);
			}
			else {
				tvTitle.setText(items.get(position).get("name"));				
				// A row with subtitle text uses a 12sp title so that both lines fit. A row without
				// it uses a 14sp title only.
				if(items.get(position).get("infor") != null && items.get(position).get("infor").length() > 0) {
					tvInfor.setText(items.get(position).get("infor"));
					tvInfor.setTextColor(context.getResources().getColor(R.color.clColor76));
					tvInfor.setVisibility(View.VISIBLE);
					tvTitle.setTextColor(context.getResources().getColor(R.color.clColor333));
					tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				}
				else {
					tvInfor.setVisibility(View.GONE);
					tvTitle.setTextColor(context.getResources().getColor(R.color.clColor333));
					tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				}
				
				// Every row without an error must have a "select" value. Only "1" draws the
				// selected state.
				ivSelect.setSelected(items.get(position).get("select").equals("1"));
				ivSelect.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}
		
	}

}
