/*
 * Collects a rating for an order: four 1 to 5 star ratings for the order as a whole, plus a good,
 * middle or bad score and a comment for each product. The product list arrives as a JSON string in
 * the "productList" extra and is parsed into listProduct, which also holds each row's score and
 * comment as the user edits them. Star taps go through clickScoreStart into the four score fields,
 * and SetStartType repaints the star images. The OK button sends everything as "setOrderScore"
 * once all four star scores are set. A successful reply returns RESULT_OK with "orderId" and
 * closes the screen.
 */
package com.qh.qh2298;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qh.common.AppConstants;
import com.app.utils.GlideUtils;
import com.app.utils.HandlerThread;
import com.app.utils.CommonUtils;
import com.qh.widget.MyActivity;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderScoreActivity extends MyActivity {

	private String sOrderId = "";
	
	/**
	 * Star counts 1 to 5 for the four order-level ratings; 0 means not yet chosen, which blocks
	 * submission.
	 */
	private int scoreProduct = 0;
	private int scoreService = 0;
	private int scoreSend = 0;
	private int scoreTransit = 0;
	
    /**
     * Holds one map per product with string values; each row's listeners update "score" and
     * "comment" in place, and submission reads them.
     */
    private List<Map<String, String>> listProduct = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_score);
		initTitle(R.string.Title_OrderScore);
		
		listProduct = new ArrayList<Map<String, String>>();
		Intent intent = getIntent();
		sOrderId = intent.getStringExtra("orderId");
		String sProduct = intent.getStringExtra("productList");
		displayProducts(sProduct);
		
		Button btnOk = (Button)findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doOrderScoreAction();
			}
		});
	}
	
	/**
	 * Repaints one star. iID picks the rating row (1 product, 2 service, 3 send, 4 transit), and
	 * every ImageView child of that row whose tag text equals iLev gets image iPic. Each ImageView
	 * child in these rows is expected to carry a tag, and iID must be 1 to 4 to index the layout
	 * table.
	 */
	private void SetStartType(int iID, int iLev, int iPic) {
		int[] layIdList = {R.id.layProduct, R.id.layService,
				R.id.laySend, R.id.layTransit};
		LinearLayout layLevel = (LinearLayout)findViewById(layIdList[iID - 1]);
		View vChild = null;
		for(int i = 0; i < layLevel.getChildCount(); i++) {
			vChild = layLevel.getChildAt(i);
			if(vChild instanceof ImageView) {
				ImageView ivStar = (ImageView)vChild;
				if (ivStar.getTag().toString().equals(String.valueOf(iLev))) {
					ivStar.setImageResource(iPic);
				}
			}
		}
	}
	
	/**
	 * Parses the product JSON into listProduct, then inflates one rating row per product and wires
	 * that row's listeners to the product's map by index.
	 */
	@SuppressLint("SetTextI18n")
	private void displayProducts(String sProduct) {
        try { 
            JSONArray productArray = new JSONArray(sProduct);
           for(int i = 0; i < productArray.length(); i++) {
        	   JSONObject productJson = (JSONObject)productArray.opt(i);  
        	   
        	   Map<String, String> productMap = new HashMap<String, String>();
        	   productMap.put("id", productJson.getString("id"));
        	   productMap.put("title", URLDecoder.decode(productJson.getString("title"), "UTF-8"));
        	   productMap.put("image", productJson.getString("image"));
        	   productMap.put("attribVal", URLDecoder.decode(productJson.getString("attribVal"), "UTF-8"));
        	   productMap.put("nums", productJson.getString("nums"));  
        	   // Money is re-formatted to two decimals; for example "12.5" is shown as "12.50".
        	   productMap.put("money", String.format("%.2f", CommonUtils.parseDoubleSafe(
        			   productJson.getString("money"))));
               // Every product starts with score "1", the value the good radio button sets, and an
               // empty comment.
               productMap.put("score", "1");
        	   productMap.put("comment", "");
        	   
        	   listProduct.add(productMap);
           }
		} catch (Exception e) {
			// A parse failure ends the loop here; products added before the failing entry stay in
			// the list and are still shown.
			e.printStackTrace();
		}
		
		LinearLayout layProductList = (LinearLayout)findViewById(R.id.layProductList);
		LayoutInflater inflater = LayoutInflater.from(OrderScoreActivity.this);
		
		RadioGroup radioGroup = null;
		for(int i=0; i< listProduct.size(); i++) {
			View scoreView = inflater.inflate(R.layout.layout_order_score, null);
			RelativeLayout layProduct = (RelativeLayout)scoreView.findViewById(R.id.layProductDisp);
			// The product id is kept on the row so the click handler can open that product's
			// detail page.
			layProduct.setTag(listProduct.get(i).get("id"));
			layProduct.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(OrderScoreActivity.this, ProductDetailFragmentActivity.class);
					intent.putExtra("id", arg0.getTag().toString());
					startActivity(intent);
				}
			});
			
			layProductList.addView(scoreView);
			
			RadioGroup rgScore = (RadioGroup)scoreView.findViewById(R.id.rgScore);
			if(i==0) {
				radioGroup = rgScore;
			}
			// The row index is stored as the tag so the shared listener code can find the
			// product's map in listProduct.
			rgScore.setTag(i);
			
			rgScore.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					int idx = Integer.parseInt(group.getTag().toString());
					// The bad, middle and good buttons map to "-1", "0" and "1".
					if(checkedId == R.id.raBad) {
						listProduct.get(idx).put("score", "-1");
					}
					if(checkedId == R.id.raMid) {
						listProduct.get(idx).put("score", "0");
					}
					if(checkedId == R.id.raGood) {
						listProduct.get(idx).put("score", "1");
					}
				}
			});
			
			final EditText edtComment = (EditText)scoreView.findViewById(R.id.edtComment);
			edtComment.setTag(i);
			edtComment.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}
				@Override
				public void afterTextChanged(Editable arg0) {
					int idx = Integer.parseInt(edtComment.getTag().toString());
					listProduct.get(idx).put("comment", edtComment.getText().toString());
				}
			});
			
			ImageView ivProduct = (ImageView)scoreView.findViewById(R.id.imgProduct);
			GlideUtils.loadWithDefault(this, listProduct.get(i).get("image"), ivProduct);
			
			((TextView)scoreView.findViewById(R.id.txtProductTitle)).setText(listProduct.get(i).get("title"));
			((TextView)scoreView.findViewById(R.id.txtProductAttrib)).setText(listProduct.get(i).get("attribVal"));
			((TextView)scoreView.findViewById(R.id.txtProductMoney)).setText("￥"+listProduct.get(i).get("money"));
			((TextView)scoreView.findViewById(R.id.txtProductNums)).setText("x"+listProduct.get(i).get("nums"));
		}
		
		// Once all rows exist, focus goes to the first row's radio group; with no products,
		// nothing is focused.
		if(radioGroup!=null) {
			radioGroup.setFocusable(true);
			radioGroup.requestFocus();
		}
	}
	
	// The tag encodes the rating row (tens digit) and the chosen star count (units digit)
	public void clickScoreStart(View v) {
		// Index 0 is the empty star, index 1 is used for ratings of 1 or 2, and index 2 for
		// ratings of 3 to 5.
		final int[] scoreList = {R.drawable.star_null, R.drawable.star_bad, R.drawable.star_good};
		
		int iIdx = Integer.parseInt(v.getTag().toString());
		// For example, tag 23 gives iGet = floor(2.3) = 2, so scoreService becomes 3.
		int iGet = (int)Math.floor((float)iIdx/10);
		if (iGet==1) {
			scoreProduct = iIdx%10;
		}
		if (iGet==2) {
			scoreService = iIdx%10;
		}
		if (iGet==3) {
			scoreSend = iIdx%10;
		}
		if (iGet==4) {
			scoreTransit = iIdx%10;
		}
		
		// Continuing tag 23: stars 21 to 23 get the good image because 3 is not below 3, and stars
		// 24 and 25 are cleared. Tag 12 would instead paint stars 11 and 12 with the bad image.
		for(int i=1; i<=(iIdx%10); i++) {
			if((iIdx%10)<3) {
				SetStartType(iGet, iGet*10+i, scoreList[1]);
			} else {
				SetStartType(iGet, iGet*10+i, scoreList[2]);
			}
		}
		for(int i=(iIdx%10)+1; i<=5; i++) {
			SetStartType(iGet, iGet*10+i, scoreList[0]);
		}
	}
	
	protected void doOrderScoreAction() {
		// A rating of 0 on any of the four rows means the user has not tapped it yet, so nothing
		// is sent.
		if (scoreProduct<=0||scoreService<=0||scoreSend<=0||scoreTransit<=0) {
			CommonUtils.showShortToast(OrderScoreActivity.this, getString(R.string.OrderScore_NoSelScoreHint));
			return;
		}
		 
		HandlerThread HandlerT = new HandlerThread(this);
		HandlerT.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusSuccess(JSONObject dataJson) {
				CommonUtils.showShortToast(OrderScoreActivity.this, getString(R.string.OrderScore_OkHint));
				
				Bundle bundle = new Bundle();
				bundle.putString("orderId", sOrderId);					
				setResult(RESULT_OK, getIntent().putExtras(bundle));
				finish();
			}
			@Override
			public void ProcessStatusError(int iStatus, int iRet, String sInfo) {
			}
		});
    	
		JSONObject dataJson = new JSONObject();
		try {
	    	dataJson.put("userId", AppConstants.userName);
	    	dataJson.put("userPwd", AppConstants.loginPwd);
	    	dataJson.put("orderId", sOrderId);
	    	dataJson.put("scoreProduct", scoreProduct);
	    	dataJson.put("scoreService", scoreService);
	    	dataJson.put("scoreSend", scoreSend);
	    	dataJson.put("scoreTransit", scoreTransit);
	    	
	    	// Product scores go out as the stored strings, and comments are URL-encoded as UTF-8,
	    	// matching the URL decoding applied to titles on the way in.
	    	JSONArray productArray = new JSONArray();
	    	for (int i=0; i<listProduct.size(); i++) {
	    		JSONObject productJson = new JSONObject();
				productJson.put("id", listProduct.get(i).get("id"));
				productJson.put("score", listProduct.get(i).get("score"));
				productJson.put("comment", URLEncoder.encode(
						listProduct.get(i).get("comment"), "UTF-8"));
				
				productArray.put(productJson);
			}
	    	dataJson.put("productList", productArray);
		} catch (Exception e) {
			// If building the payload throws, the request below is still sent with whatever fields
			// were added before the failure.
			e.printStackTrace();
		}
		HandlerT.request(true, "setOrderScore", dataJson.toString());
	}
}
