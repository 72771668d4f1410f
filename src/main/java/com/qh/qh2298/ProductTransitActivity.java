/*
 * Shows the shipping options and fees for one product, lets the user pick a destination region and
 * a quantity, and hands the chosen option back to the caller as the activity result. initUi reads
 * the starting values from the launching Intent and draws the first fee rows. Tapping the address
 * row swaps the content for a region list, which getCityList fills once. Picking a province or
 * city in MyRegionAdapter sets sSelectCityId and calls HideRegionInfo, which asks for new fees
 * through RreshTransitFee. Once a region id is set, quantity changes also trigger a fee request.
 */
package com.qh.qh2298;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.app.utils.CommonUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.BaseListAdapter;
import com.qh.widget.MyActivity;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductTransitActivity extends MyActivity {

	/**
	 * layoutData holds one inflated row per transit entry; layoutTransitType wraps it and is made
	 * visible once there are entries.
	 */
	private LinearLayout layoutTransitType,layoutData;
	private ListView lvRegion;
	private TextView tvTitle,tvAddrTo;
	private EditText etBuyNum;
	/**
	 * Each map has "name" and "money" keys. It starts as the caller's list and RreshTransitFee
	 * later refills the same object in place.
	 */
	private List<Map<String, String>> listTransit;
	private List<Map<String, String>> listProvince;
	/**
	 * Parallel to listProvince: index i holds the cities of province i, or an empty list when that
	 * province has none.
	 */
	private List<List<Map<String, String>>> listCity;
	/**
	 * Set after the first successful getCityList so later openings of the region list do not fetch
	 * it again.
	 */
	private boolean bLoadRegionData;
	/**
	 * sSelectCityId stays null until a region is chosen, and fee requests wait on it.
	 * sSelectTransitName and sSelectTransitMoney always come from the first row of the latest
	 * list.
	 */
	private String sCompanyId,sGoodId,sSelectCityId,sSelectTransitName,sSelectTransitMoney,sSelectCityName;
	private int iBuyNum;
	
	/**
	 * Reads the Intent extras, wires the quantity, address and buy controls, and draws one row per
	 * transit entry from the caller.
	 */
	@SuppressLint("InflateParams")
	private void initUi(){
		tvTitle = initTitle(R.string.Title_Transit);	
		String sSendAddr = getIntent().getStringExtra("sendAddr");
		String sWeight = getIntent().getStringExtra("weight");
		sCompanyId = getIntent().getStringExtra("companyId");
		sGoodId = getIntent().getStringExtra("GoodId");
		sSelectCityName = getIntent().getStringExtra("cityName");		
		listTransit = new ArrayList<Map<String,String>>();
		// The caller's list replaces the empty list created on the line above.
		listTransit = (List<Map<String, String>>) getIntent().getSerializableExtra("transitList");
		// With no "buyNum" extra the quantity starts at 0.
		iBuyNum = getIntent().getIntExtra("buyNum", 0);
		
		((TextView)findViewById(R.id.tvAddr1)).setText(sSendAddr);
		tvAddrTo = (TextView)findViewById(R.id.tvAddr2);		
		// The layout's default text is replaced only when the caller passes a non-empty city name.
		if(sSelectCityName != null && !sSelectCityName.equals(""))
			tvAddrTo.setText(sSelectCityName);
		findViewById(R.id.layoutSelectAddr).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				showRegionInfo();				
			}
		});
		((TextView)findViewById(R.id.tvWeightPrice)).setText(String.format(getString(R.string.ProductDetail_Transit_weight),(Double.valueOf(sWeight)/1000) + ""));
		findViewById(R.id.tvDel).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The minus button stops at zero, so it never makes the quantity negative.
				if(iBuyNum > 0){
					iBuyNum--;
					// setText fires the TextWatcher below, which parses the text again and may
					// refresh the fees.
					etBuyNum.setText(String.valueOf(iBuyNum));
				}
			}
		});
		findViewById(R.id.tvAdd).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				iBuyNum++;
				etBuyNum.setText(String.valueOf(iBuyNum));
			}
		});
		etBuyNum = (EditText)findViewById(R.id.etBuyNum);		
		etBuyNum.setText(String.valueOf(iBuyNum));
		etBuyNum.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// An empty field is ignored, so clearing the text keeps the previous iBuyNum.
				if(!etBuyNum.getText().toString().equals("")){	
					iBuyNum = CommonUtils.parseIntSafe(etBuyNum.getText().toString());
					// Fees are requested only for a positive count with a chosen region. Typing
					// "0" sets iBuyNum to 0 but sends nothing.
					if(iBuyNum > 0 && sSelectCityId != null)
						RreshTransitFee();
				}
			}
		});
		findViewById(R.id.btnBuy).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Nothing is returned until an option is selected, which happens only when at
				// least one fee row has been drawn.
				if(sSelectTransitName != null){
					Intent intent = new Intent();
					intent.putExtra("name", sSelectTransitName);
					intent.putExtra("money", sSelectTransitMoney);	
					intent.putExtra("cityName", sSelectCityName);
					// The list is cast to Serializable so it fits in the extras, and the caller
					// can pass it back later as "transitList".
					intent.putExtra("transitList", (Serializable)listTransit);
					intent.putExtra("buyNum", iBuyNum);
					setResult(RESULT_OK, intent);	
					finish();
				}	
			}
		});
		
		lvRegion = (ListView)findViewById(R.id.listRegion);
		layoutTransitType = (LinearLayout)findViewById(R.id.layoutTransitType);
		layoutData = (LinearLayout)findViewById(R.id.layoutTransitData);
		if(listTransit.size() > 0){
			layoutTransitType.setVisibility(View.VISIBLE);
			for(int i=0;i<listTransit.size();i++){
				View itemView = LayoutInflater.from(this).inflate(R.layout.item_transit_fee, null);
				// Even rows get a white background and odd rows keep the layout's own, which gives
				// a striped list.
				if(i%2 == 0)
					itemView.setBackgroundColor(getResources().getColor(R.color.white));			
				TextView tvTransit = (TextView)itemView.findViewById(R.id.tvTransit);
				TextView tvFee = (TextView)itemView.findViewById(R.id.tvFee);
				
				tvTransit.setText(listTransit.get(i).get("name"));
				// The fee text is built as HTML: the label, then the formatted price in orange.
				tvFee.setText(Html.fromHtml(getResources().getString(R.string.ProductDetail_Transit_Fee)+"<font color='#ff6633'>"+String.format(getString(R.string.ProductDetail_Shop_Price),listTransit.get(i).get("money"))+"</font>"));
				layoutData.addView(itemView);
				// The first entry becomes the selected option; this screen offers no way to pick
				// another row.
				if(i == 0){
					sSelectTransitName = listTransit.get(i).get("name");
					sSelectTransitMoney = listTransit.get(i).get("money");
				}
			}			
		}
	}
	
	/**
	 * Builds one tappable city row and appends it to sb. The row is a vertical LinearLayout
	 * holding the name and, when bDividerDepart is true, a one-pixel divider under it.
	 */
	private void DnyAddTextView(LinearLayout sb,Context context,final String sProvince,Map<String, String> mapCity,boolean bDividerDepart){	

		final LinearLayout lineInfo = new LinearLayout(context);
		LayoutParams lineLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		lineInfo.setOrientation(LinearLayout.VERTICAL);

		lineInfo.setLayoutParams(lineLayoutParams);
		// The view id is taken from the city id, so a non-numeric id makes Integer.valueOf throw.
		lineInfo.setId(Integer.valueOf(mapCity.get("id")));
		// The map is kept as the tag so the click handler can read the id and name back from the
		// view.
		lineInfo.setTag(mapCity);
		lineInfo.setBackgroundColor(getResources().getColor(R.color.clListSelectedBackground));
		lineInfo.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				@SuppressWarnings("unchecked")
				Map<String, String> mapCity = (Map<String, String>)lineInfo.getTag();
				sSelectCityId = mapCity.get("id");
				// The stored name is the province name followed directly by the city name, with no
				// separator.
				sSelectCityName = sProvince + mapCity.get("name");
				HideRegionInfo();
			}
		});

		TextView tv = new TextView(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// The margins are given in dp and converted to pixels for the current screen.
		lp.setMargins(CommonUtils.dpToPx(context, 15), CommonUtils.dpToPx(context, 8), CommonUtils.dpToPx(context, 10), CommonUtils.dpToPx(context, 8));
		tv.setLayoutParams(lp);
		tv.setText(mapCity.get("name"));
		tv.setTextColor(getResources().getColor(R.color.clColor999));
		tv.setTextSize(14f);
		lineInfo.addView(tv);
		if(bDividerDepart){
			View div = new View(context);
			div.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
			div.setBackgroundColor(getResources().getColor(R.color.clDetailSubDivider));
			lineInfo.addView(div);
		}

		sb.addView(lineInfo);
		return;
	}
	
	/**
	 * Sends getGoodsTransit with the seller, goods, quantity and region id. On success it replaces
	 * the fee list and rebuilds its rows. The error callback does nothing, so the old rows and
	 * selection stay in place.
	 */
	private void RreshTransitFee(){
		HandlerThread thread = new HandlerThread(this);
		thread.setCallback(new HandlerThread.StatusCallback(){
			@Override
			public void ProcessStatusSuccess(JSONObject body) throws Exception {
				// An empty returnData string leaves the current list and rows unchanged, and so
				// does a reply without transitList.
				if(body.getString("returnData").length() > 0){
					JSONObject jsonObject = body.getJSONObject("returnData");
					if(jsonObject.has("transitList")){
						// The list is cleared in place because this same object is what the buy
						// button returns.
						listTransit.clear();
						JSONArray array = jsonObject.getJSONArray("transitList");
						Map<String, String> transitMap;
						for(int i=0;i<array.length();i++){
							JSONObject obj = array.getJSONObject(i);
							transitMap = new HashMap<String, String>();
							// Names arrive URL-encoded and are decoded as UTF-8; money is stored
							// as received.
							transitMap.put("name", URLDecoder.decode(obj.getString("name"),"UTF-8"));
							transitMap.put("money", obj.getString("money"));
							listTransit.add(transitMap);
						}
						layoutTransitType.setVisibility(View.VISIBLE);
						// The old rows are removed first so the new list is not appended after
						// them.
						layoutData.removeAllViews();
						for(int j=0;j<listTransit.size();j++){
							View itemView = LayoutInflater.from(ProductTransitActivity.this).inflate(R.layout.item_transit_fee, null);
							if(j%2 == 0)
								itemView.setBackgroundColor(getResources().getColor(R.color.white));			
							TextView tvTransit = (TextView)itemView.findViewById(R.id.tvTransit);
							TextView tvFee = (TextView)itemView.findViewById(R.id.tvFee);
							
							tvTransit.setText(listTransit.get(j).get("name"));
							tvFee.setText(Html.fromHtml(getResources().getString(R.string.ProductDetail_Transit_Fee)+"<font color='#ff6633'>"+String.format(getString(R.string.ProductDetail_Shop_Price),listTransit.get(j).get("money"))+"</font>"));
							layoutData.addView(itemView);
							if(j == 0){
								sSelectTransitName = listTransit.get(j).get("name");
								sSelectTransitMoney = listTransit.get(j).get("money");
							}
						}
						findViewById(R.id.layoutContent).invalidate();
					}
				}
			}
			@Override
			public void ProcessStatusError(int code, int subCode, String desc) {}
		});

		JSONObject json = new JSONObject();
		try {
			json.put("sellerId", sCompanyId);
			json.put("goodsId", sGoodId);
			// The quantity is sent as a string, e.g. "3".
			json.put("goodsNums", "" + iBuyNum);	
			json.put("revAddrId", sSelectCityId);		
		} catch (JSONException e) {
			e.printStackTrace();
		}	

		thread.request(true, "getGoodsTransit", json.toString());
	}
	
	/**
	 * Fetches every province with its nested city list using an empty JSON request, builds the two
	 * parallel lists, and attaches the adapter.
	 */
	private void getCityList(){

		HandlerThread thread = new HandlerThread(this);
		thread.setCallback(new HandlerThread.StatusCallback(){
			@Override
			public void ProcessStatusSuccess(JSONObject body) throws Exception {
				if(body.getString("returnData").length() > 0){
					JSONObject jsonObject = body.getJSONObject("returnData");
					listProvince = new ArrayList<Map<String,String>>();
					listCity = new ArrayList<List<Map<String,String>>>();
					
					JSONArray arrayProvinces = jsonObject.getJSONArray("provinceList");
					for(int i=0;i<arrayProvinces.length();i++){
						JSONObject jsonProvince = arrayProvinces.getJSONObject(i);
						Map<String, String> mapProvince = new HashMap<String, String>();
						mapProvince.put("id", jsonProvince.getString("id"));
						mapProvince.put("name", jsonProvince.getString("name"));
						listProvince.add(mapProvince);

						List<Map<String,String>> listCityTmp = new ArrayList<Map<String,String>>();
						// A province without a cityList still gets an empty list, which keeps
						// listCity aligned with listProvince. The adapter then treats that
						// province as directly selectable.
						if(jsonProvince.has("cityList")){
							JSONArray arrayCitys = jsonProvince.getJSONArray("cityList");
							for(int j=0;j<arrayCitys.length();j++){
								JSONObject jsonCity = arrayCitys.getJSONObject(j);
								Map<String, String> mapCity = new HashMap<String, String>();
								mapCity.put("id", jsonCity.getString("id"));
								mapCity.put("name", jsonCity.getString("name"));
								listCityTmp.add(mapCity);
							}
						}

						listCity.add(listCityTmp);
					}

					// The flag is set only after a successful parse, so a failed load is tried
					// again the next time the list opens.
					bLoadRegionData = true;
					MyRegionAdapter adapter = new MyRegionAdapter(ProductTransitActivity.this,listProvince);
					lvRegion.setAdapter(adapter);
				}
			}
			@Override
			public void ProcessStatusError(int code, int subCode, String desc) {}
		});

		JSONObject json = new JSONObject();
		thread.request(true, "getCityList", json.toString());
	}
	
	/**
	 * Restores the main view and shows the chosen name. If a region is set it refreshes the fees,
	 * with no check on the quantity, so 0 can be sent.
	 */
	private void HideRegionInfo(){
		tvTitle.setText(getString(R.string.Title_Transit));
		tvAddrTo.setText(sSelectCityName);
		findViewById(R.id.layoutContent).setVisibility(View.VISIBLE);
		findViewById(R.id.layoutBottom).setVisibility(View.VISIBLE);
		lvRegion.setVisibility(View.GONE);
		if(sSelectCityId != null)
			RreshTransitFee();
	}
	
	/**
	 * Hides the main content and bottom bar in favour of the region list, and loads the list the
	 * first time only.
	 */
	private void showRegionInfo(){
		tvTitle.setText(getString(R.string.Title_Select_Region));
		findViewById(R.id.layoutContent).setVisibility(View.GONE);
		findViewById(R.id.layoutBottom).setVisibility(View.GONE);
		lvRegion.setVisibility(View.VISIBLE);
		if(!bLoadRegionData)
			getCityList();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_transit);
		initUi();		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while the region list is visible returns to the main view without touching the
		// selection or fetching fees. Any other back press goes to the normal activity handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && lvRegion.isShown()){
			tvTitle.setText(getString(R.string.Title_Transit));
			findViewById(R.id.layoutContent).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutBottom).setVisibility(View.VISIBLE);
			lvRegion.setVisibility(View.GONE);
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Shows one row per province. Tapping a province with cities toggles its city list; tapping
	 * one without cities selects the province itself.
	 */
	class MyRegionAdapter extends BaseListAdapter{
		
		/**
		 * Maps each position to 1 when expanded and 0 when collapsed. This is needed because
		 * getView builds every row from scratch.
		 */
		private SparseIntArray listIndex = new SparseIntArray();
		
		MyRegionAdapter(Context context, List<Map<String, String>> sourceData) {
			super(context, sourceData);
			// Every province starts collapsed.
			for(int i=0;i<sourceData.size();i++)
				listIndex.put(i, 0);
		}
		
		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call and convertView is ignored, so the expanded
			// state must come from listIndex.
			View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_select_region, null);
			TextView tvProvince = (TextView)itemView.findViewById(R.id.tvProvince);
			final LinearLayout layoutCity = (LinearLayout)itemView.findViewById(R.id.layoutCity);
			
			tvProvince.setText(listProvince.get(position).get("name"));
			tvProvince.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listCity.get(position).size() > 0){
						if(layoutCity.isShown()){
							layoutCity.setVisibility(View.GONE);
							listIndex.put(position, 0);
						}else{
							layoutCity.setVisibility(View.VISIBLE);
							layoutCity.removeAllViews();
							List<Map<String, String>> listTmp = listCity.get(position);
							
							for(int i=0;i<listTmp.size();i++){
								// Only the last city is added without a divider, so no line is
								// drawn under the final row.
								if(i == listTmp.size() - 1)
									DnyAddTextView(layoutCity, mContext,listProvince.get(position).get("name"), listTmp.get(i), false);
								else
									DnyAddTextView(layoutCity, mContext,listProvince.get(position).get("name"), listTmp.get(i), true);
							}
							
							listIndex.put(position, 1);
						}
					}else{
						sSelectCityId = listProvince.get(position).get("id");
						sSelectCityName = listProvince.get(position).get("name");
						HideRegionInfo();
					}
				}
			});
			
			// Rebuilds the city rows for provinces recorded as expanded, for example when a row
			// scrolls off and back into view.
			if(listIndex.get(position) == 1){
				layoutCity.setVisibility(View.VISIBLE);
				layoutCity.removeAllViews();
				List<Map<String, String>> listTmp = listCity.get(position);
				
				for(int i=0;i<listTmp.size();i++){
					if(i == listTmp.size() - 1)
						DnyAddTextView(layoutCity, mContext,listProvince.get(position).get("name"), listTmp.get(i), false);
					else
						DnyAddTextView(layoutCity, mContext,listProvince.get(position).get("name"), listTmp.get(i), true);
				}
				
			}
			return itemView;
		}
	}
}
