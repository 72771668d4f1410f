/*
 * Lets the user pick a color and size of one product, choose a quantity, gather several picks into
 * a local buy list and post that list to the server's cart. The product data, price tiers and
 * attribute rows come from Intent extras. onCreate turns the attribute rows into a color list, a
 * size list and per-color size lists, lays out wrapping color and size buttons, then wires the
 * quantity controls and the totals bar. Which color and size are chosen is kept only in the
 * buttons' selected flags, found by ids 100+i and 1000+i. Stock lives as strings in the per-color
 * maps and in totalStock; reduceStock and addNums change both. A popup lets the user edit the list
 * and submit it, and each add plays a flying-image animation that the handler cleans up.
 */
package com.qh.qh2298;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qh.common.AppConstants;
import com.qh.urlimage.UrlImageViewHelper;
import com.qh.utils.HttpRequest;
import com.qh.utils.ListMapAdapter;
import com.qh.utils.StringUtils;
import com.qh.utils.ViewUtils;
import com.qh.widget.MyActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductBuyActivity extends MyActivity {
	
	private String productTitle="";						//产品标题	
	private String productImageUrl="";					//产品图片的Url	
	private String productId="";						//产品ID
	/**
	 * When true, onCreate trims priceList to its first tier, so buildPriceText and
	 * getPriceForCount see only that price.
	 */
	private boolean isPriceType=false;					//是否为单一报价(true:只按第一个报价计算)
	/**
	 * Each tier is a map of "min", "max" and "price" strings; an empty "max" makes the tier
	 * open-ended in getPriceForCount.
	 */
	private ArrayList priceList = null;					//产品的报价列表
	/**
	 * Each row is a map of "id", "color", "size" and "nums" strings. Rows of one color must be
	 * adjacent, because initAttributes starts a new color group whenever the color differs from
	 * the previous row.
	 */
	private ArrayList attribList = null;				//产品的属性列表
	/**
	 * Parallel to colorList. Each inner list holds maps of id, size and nums, and these are the
	 * live maps whose "nums" reduceStock and addNums rewrite.
	 */
	private List sizeListsByColor = null ;				//所有颜色的尺寸列表=>[[size],[size]]
	private List	colorList=null; 					//所有颜色的列表[color,color]
	/**
	 * Distinct sizes in first-seen order; size button i has id 1000+i and tag i.
	 */
	private List sizeList=null;							//所有尺寸列表[size,size]

	private TextView attrText;							//属性
	private Button buyButton;							//确定按钮
	
	/**
	 * Starts as the sum of "nums" over every attribute row, including rows dropped as duplicate
	 * sizes. It then falls with each add and rises when items go back to stock.
	 */
	int totalStock;										//库存总数量
	/**
	 * Kept in step with numsEdit by its TextWatcher. The +/- buttons and the add button read it.
	 */
	int selectedNums=0;									//选择的数量	
	ImageView productImage;								//产品图片
	TextView priceText;									//价格
	EditText  numsEdit;									//数量input
	TextView  numLeaveText;								//剩余库存量
	/**
	 * One map per attribute id, with id, size, color, nums and buyNum strings. The popup adapter
	 * shares this same list object, so its edits land here directly.
	 */
	List buyList = null;								//数据选择列表清单
	TextView buyNumsText;								//购买总数
	TextView allMoneyText;								//总金额视图
	RelativeLayout productLayout;						//父容器	
	/**
	 * Holds every flying image ever created; the handler only detaches the view from
	 * productLayout, and the list keeps growing.
	 */
	ArrayList flyImages;								//飞行效果图列表
	BuyListPopup  buyListPopup;

   @SuppressLint("HandlerLeak")
   Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	// Only what == 0 is handled; msg.obj must be the ImageView that finished flying.
	    	switch (msg.what) {
		        case 0:{
		        	//动画结束,移除飞行图片
		        	productLayout.removeView((View)msg.obj);
		        	break;
		        }
	    	}
	    }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_buy);
		
		//页面初始化
		MyApplication.getInstance().addActivity(this);
		setTitleText(R.string.Title_ProductBuy);
		
		//接收参数
		Intent intent=getIntent();
		this.productTitle=intent.getStringExtra("ProductTitle");
		this.productImageUrl=intent.getStringExtra("ProductImage");
		this.productId=intent.getStringExtra("productId");
		// priceList and attribList are used below without null checks, so both extras must be
		// present.
		this.priceList=(ArrayList)intent.getSerializableExtra("priceList");
		this.attribList=(ArrayList)intent.getSerializableExtra("attribList");
		this.isPriceType=intent.getBooleanExtra("isPriceType", false);
		
		//若不是分段式报价,只取最小数量区间
		if(this.isPriceType && this.priceList.size()>1){
			Map map=(Map)priceList.get(0);
			priceList.clear();
			priceList.add(map);
		}
		
		//抛物动画层
		productLayout=(RelativeLayout)findViewById(R.id.layoutProductBuy);
		flyImages=new ArrayList();
		
		//初始化产品信息
		initProductInfo();
		//初始化产品属性
		initAttributes();
		
		//初始化购买总信息
		this.buyList=new ArrayList();
		initNumsInput();
		initTotalBar();
		
		//设置确定按钮
		buyButton=(Button)findViewById(R.id.btnBuyOk); 
		buyButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Submitting needs a positive total; the button's enabled look is changed only by
				// updateBuyButton and the popup's updateMainButton.
				if (getTotalBuyNum() > 0) {
					submitCart();
				}
			}
		});	
	}
	
	/**
	 *初始化产品信息
	 */
	private void initProductInfo(){
		
		//产品图片，标题;价格
		productImage=(ImageView)findViewById(R.id.ivProduct);
		// Loads the product image from its URL into the given cache folder at the list-image
		// dimensions, with product_default as the fallback drawable.
		UrlImageViewHelper.setUrlDrawable("/2298/cache/",productImage, this.productImageUrl, 
				(int)getResources().getDimension(R.dimen.product_list_image_width),
				(int)getResources().getDimension(R.dimen.product_list_image_height),
				R.drawable.product_default, null);
		
		TextView textTitle=(TextView)findViewById(R.id.tvTitle);
		textTitle.setText(this.productTitle);
		
		priceText=(TextView)findViewById(R.id.tvPrice);
		// Shows a price range built from the tiers (see buildPriceText).
		priceText.setText(buildPriceText());
		
		//初始化attr属性
		attrText=(TextView)findViewById(R.id.tvAttr);
		// With several combinations the user is prompted to choose; with exactly one, its color
		// and size are shown at once; with none, the empty-attribute text is shown.
		if(this.attribList.size()>1)
			attrText.setText(getString(R.string.ProductBuy_AttrDefault));
		else if(this.attribList.size()==1)
			attrText.setText(String.format(getString(R.string.ProductBuy_Attr),((Map)this.attribList.get(0)).get("color"), ((Map)this.attribList.get(0)).get("size")));
		else
			attrText.setText(getString(R.string.ProductBuy_AttrNull));
	}
	
	/**
	 * 初始化产品属性:颜色与尺寸
	 */
	private void initAttributes(){
		
		this.colorList=new ArrayList();		
		sizeListsByColor=new ArrayList();
		
		//获取显示尺寸层次与颜色
		LinearLayout sizeLayout=(LinearLayout)findViewById(R.id.layoutSize);
		LinearLayout colorLayout=(LinearLayout)findViewById(R.id.layoutColor);
		
		//显示颜色,尺寸按钮(逻辑：尺码序号，颜色序号)
		String currSize="";
		sizeList=new ArrayList();
		String currColor="";
		List currSizeList=null;
		// Worked example: rows (Red,S,5), (Red,M,3), (Blue,S,2) give colorList [Red, Blue],
		// sizeList [S, M], sizeListsByColor [[S:5, M:3], [S:2]] and totalStock 10. A size button's
		// index is later used to index a color's own list, so each color's sizes must match the
		// head of sizeList in the same order.
		for(int i=0;i< this.attribList.size();i++){
			
			//过滤颜色
			if(!((String)((Map)this.attribList.get(i)).get("color")).equals(currColor)){
				currSizeList=new ArrayList();
				sizeListsByColor.add(currSizeList);		
				this.colorList.add(((String)((Map)this.attribList.get(i)).get("color")));
				currColor=((String)((Map)this.attribList.get(i)).get("color"));
			}
			
			//过滤尺码,缓存尺码
			if(!((String)((Map)this.attribList.get(i)).get("size")).equals(currSize)){
				
				String sizeItem=((String)((Map)this.attribList.get(i)).get("size"));
				boolean  isData=false;
				for(Iterator itr=sizeList.iterator();itr.hasNext();){					
				  if(sizeItem.equals((String)itr.next()))
					isData=true;
				}
				if(!isData){
					sizeList.add(((String)((Map)this.attribList.get(i)).get("size")));
					currSize=((String)((Map)this.attribList.get(i)).get("size"));
				}
			}
			
			//缓存当前颜色下的尺码明细：尺码, 产品属性ID, 库存
			Map currMap=new HashMap();
			currMap.put("id",(String)((Map)this.attribList.get(i)).get("id"));
			currMap.put("size",(String)((Map)this.attribList.get(i)).get("size"));
			currMap.put("nums",(String)((Map)this.attribList.get(i)).get("nums"));
			
			//进行尺码缓存时，过滤掉相同尺码
			boolean  isData=false;
			for(Iterator itr=currSizeList.iterator();itr.hasNext();){
				Map sizeMap=(HashMap)itr.next();
				if(((String)sizeMap.get("size")).equals((String)currMap.get("size")))
					isData=true;
			}
			if(!isData)
				currSizeList.add(currMap);
			
			// A "nums" value that is not an integer throws NumberFormatException here and aborts
			// onCreate.
			totalStock+=Integer.valueOf((String)currMap.get("nums"));
		}
		
		//添加颜色按钮(类型0)
		addAttrButtons(colorLayout,this.colorList,0);
		
		//添加尺码按钮(类型1)
		addAttrButtons(sizeLayout,this.sizeList,1);
		
		//若只有一个属性时，则直接自动选择
		if(this.attribList.size()==1){
			// The buttons were created just above, so ids 1000 (first size) and 100 (first color)
			// exist. They are selected directly, and no click listener runs.
			findViewById(1000).setSelected(true);
			findViewById(100).setSelected(true);
		}
	}
	
	/**
	 * 初始化数量选择部分
	 */
	private void initNumsInput(){
		//数量输入		
		Button desButton=(Button)findViewById(R.id.btnNumsDes);
		numsEdit=(EditText)findViewById(R.id.etNums);
		// Empty text leaves selectedNums at its previous value; text that is not numeric throws.
		// The setText calls in updateNumsView and NumsClickListener pass through here as well.
		numsEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!s.toString().equals("")){
					selectedNums=Integer.valueOf(s.toString());
						
				}
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		Button addButton=(Button)findViewById(R.id.btnNumsAdd);
		
	    // 增加点击事件侦听器
		addButton.setOnClickListener(new NumsClickListener());
		desButton.setOnClickListener(new NumsClickListener());
		
		//添加到购物车
		Button addToBuyListButton=(Button)findViewById(R.id.btnAddToBuyList);		
		addToBuyListButton.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
							
				// An add needs a color and a size (a toast explains what is missing), a positive
				// quantity, and no more than the chosen attribute's remaining stock. Otherwise
				// nothing happens.
				if(checkAttrSelected(true)){
					String color=getSelectedColor();
					HashMap sizeMap=getSelectedAttrMap();
				
					if(sizeMap!=null && selectedNums>0){
						if(selectedNums<=Integer.valueOf((String)sizeMap.get("nums"))){
							addToBuyList(color, sizeMap,selectedNums);		
							// Must run while the same color and size are still selected, because
							// reduceStock looks the attribute up again from the buttons.
							reduceStock(selectedNums);
							updateTotals(buyNumsText,allMoneyText);
							updateBuyButton();
							
							// 添加动态抛物动画
							ImageView flyImage=new ImageView(ProductBuyActivity.this);
							flyImage.setImageDrawable(productImage.getDrawable());
							// The flying copy has the product image's size and left margin and
							// sits at the top-left of productLayout, so it starts near the
							// original picture.
							RelativeLayout.LayoutParams flyLp=new RelativeLayout.LayoutParams(
									(int)getResources().getDimension(R.dimen.product_list_image_width),
									(int)getResources().getDimension(R.dimen.product_list_image_height));
							flyLp.setMargins((int)getResources().getDimension(R.dimen.detail_margin_left), 0, 0, 0);
							productLayout.addView(flyImage, flyLp);
							flyImages.add(flyImage);
							// The image just appended is the last one in flyImages.
							playAddAnimation(flyImages.size()-1);
						}
					}
				}
			}
		});
		
		//初始化数量
		numLeaveText=(TextView)findViewById(R.id.tvNumLeave);
		// Until a full color and size is chosen, the remaining count shown is the product-wide
		// stock.
		numLeaveText.setText(String.format(getString(R.string.ProductBuy_NumLeave), (totalStock+"")));
		
		//若只有一个属性组合，则直接初始化
		if(this.attribList.size()==1)
			updateNumsView();
	}
	
	/**
	 * 初始化合计信息栏
	 */
	private void initTotalBar(){
		//合计
		View layTotal=(View)findViewById(R.id.layTotal);
		buyNumsText=(TextView)findViewById(R.id.txtBuyNums);
		// Both totals start at zero; updateTotals overwrites them after the first add.
		buyNumsText.setText(String.format(getString(R.string.ProductBuy_NumsSum), "0"));
		allMoneyText=(TextView)findViewById(R.id.txtAllMoney);
		allMoneyText.setText(String.format(getString(R.string.ProductBuy_NumPrice),"00.00"));
		
		//弹出购物清单
		layTotal.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Totals are recomputed first because the popup copies the text of these two views
				// when it is built.
				updateTotals(buyNumsText, allMoneyText);
				// A new popup is built on each click; it edits the activity's buyList in place.
				buyListPopup=new BuyListPopup(ProductBuyActivity.this, buyList, buyNumsText.getText().toString(), allMoneyText.getText().toString());
				buyListPopup.showAtLocation(productLayout, Gravity.BOTTOM, 0, 0);
			}
		});	
	
	}
	
	/**
	 * 添加属性按钮
	 * @param parent 按钮父容器
	 * @param attrList 属性列表
	 * @param type 属性类型(0:颜色,1:尺码)
	 */
	private void addAttrButtons(LinearLayout parent,List attrList,int type){
		
		//计算每行容器的最大宽度：屏幕宽度- 左-右边距
		int rowMaxWidth=getResources().getDisplayMetrics().widthPixels- (int)getResources().getDimension(R.dimen.detail_margin_left)- (int)getResources().getDimension(R.dimen.detail_margin_right);
		LinearLayout rowLayout=null;
		
		//新行、开始行标识与当前行宽
		boolean isNewRow=true;
		boolean isStartRow=false;
		int currRowW=0;
						
		//遍历添加属性按钮
		for (int i = 0; i < attrList.size(); i++) {									
			if(isNewRow){
				rowLayout = new LinearLayout(ProductBuyActivity.this);
				// Every row after the first is spaced 9dp below the previous one.
				if(i>0){
					LayoutParams rowLayoutLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					rowLayoutLp.setMargins(0, ViewUtils.dip2px(ProductBuyActivity.this,9), 0, 0);					
					rowLayout.setLayoutParams(rowLayoutLp);
				}
				parent.addView(rowLayout);
						
				isNewRow=false;
				isStartRow=true;
				currRowW=0;	
			}	
			
					
			//第1、创建按钮
			View buttonView =new TextView(ProductBuyActivity.this);
				
			//行宽不为0时，自动左边距8dp
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,ViewUtils.dip2px(ProductBuyActivity.this,34));
			if(!isStartRow){
				  lp.setMargins(ViewUtils.dip2px(ProductBuyActivity.this,8), 0, 0, 0);
			}
			
			//设置button属性
			buttonView.setPadding(ViewUtils.dip2px(ProductBuyActivity.this,8), ViewUtils.dip2px(ProductBuyActivity.this,5), ViewUtils.dip2px(ProductBuyActivity.this,8), ViewUtils.dip2px(ProductBuyActivity.this,5));
			buttonView.setLayoutParams(lp);
			((TextView)buttonView).setText((String)attrList.get(i));
			((TextView)buttonView).setGravity(Gravity.CENTER);
			// The tag is the index within attrList; the click listeners read it back to find the
			// color or size index.
			buttonView.setTag(i);
			if(type == 0){
				// Colors get ids from 100 and sizes from 1000, which stay apart while there are
				// fewer than 900 colors; checkAttrSelected and the listeners rely on these ids.
				buttonView.setId(100+i);
				buttonView.setOnClickListener(new ColorClickListener());
				
			}else if(type == 1){
				buttonView.setId(1000+i);
				buttonView.setOnClickListener(new SizeClickListener());
			}
			((TextView)buttonView).setTextColor(getResources().getColor(R.color.clColor666));
			((TextView)buttonView).setTextSize(14);
			((TextView)buttonView).setMinWidth(ViewUtils.dip2px(ProductBuyActivity.this, 80));
			buttonView.setBackgroundResource(R.drawable.button_product_attr_seletor);
			
			//第2、测量按钮宽度
			buttonView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
							   MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int buttonW=buttonView.getMeasuredWidth();
							
			//第3、新建行，当前行未填充时，不能换行
			boolean isAddRow=false;
			// An empty row always takes the button, even one wider than rowMaxWidth, so the retry
			// below can never loop forever.
			if(currRowW==0){
				isAddRow=true;
				currRowW+=buttonW;
			}else{
				if((currRowW+buttonW+ViewUtils.dip2px(ProductBuyActivity.this,8))>rowMaxWidth){
					// Example with rowMaxWidth 1000, an 8dp gap of 24px and buttons 300px wide:
					// row widths go 300, 624, 948; the fourth would need 1272, so i steps back and
					// the next pass rebuilds that button at the head of a new row.
					i--;	//当前项添加到下一行，需要重新创建
					isNewRow=true;
					isAddRow=false;
				}else{
						
					isAddRow=true;
					//左边距8dp,累加宽度
					currRowW+=ViewUtils.dip2px(ProductBuyActivity.this,8);
					currRowW+=buttonW;
				}					
			}
					
			//第4、加入当前行中
			if(isAddRow)
				rowLayout.addView(buttonView);
			
			//第5、修改判断值
			isStartRow=false;
		}	
	}
	
	/**
	 * 验证属性是否被选择
	 */
	private boolean checkAttrSelected(boolean isShowMsg){
		// Size selection is checked only after a color is found, so a missing color is reported
		// first; true needs both.
		Boolean isSelectedColor=false;
		Boolean isSelectedSize=false;
						
		//验证颜色
		for(int i=0;i<colorList.size();i++){
			if(findViewById(100+i).isSelected()){
				isSelectedColor=true;
				break;
			}
		}
		
		//验证尺寸
		if(isSelectedColor){
			for(int i=0;i<sizeList.size();i++){
				if(findViewById(1000+i).isSelected()){
					isSelectedSize=true;
					break;
				}
			}
			
			if(isSelectedSize)
				return true;
			else{
				if(isShowMsg)
				  ViewUtils.showToast(ProductBuyActivity.this,getString(R.string.ProductBuy_UnSelectSize));
			}
		}else{
			if(isShowMsg)
		      ViewUtils.showToast(ProductBuyActivity.this,getString(R.string.ProductBuy_UnSelectColor));
		}
		
		return false;
	}
	
	/**
	 * 获取被选中的颜色,未选中时取第一个颜色
	 */
	final String getSelectedColor(){
		int colorIndex=0;
		for(int i=0;i<colorList.size();i++){
			if(findViewById(100+i).isSelected()){
				colorIndex=i;
				break;
			}
		}
		return (String)colorList.get(colorIndex);
	}
	
	/**
	 * 获取被选中的属性对象,未选中时取第一项
	 */
	final HashMap getSelectedAttrMap(){
		int colorIndex=0;
		//验证颜色
		for(int i=0;i<colorList.size();i++){
			if(findViewById(100+i).isSelected()){
				colorIndex=i;
				break;
			}
		}
		
		//验证尺寸
		int sizeIndex=0;
		for(int i=0;i<sizeList.size();i++){
			if(findViewById(1000+i).isSelected()){
			   sizeIndex=i;
			   break;
			}
		}
		
		List currSizeList=(List)sizeListsByColor.get(colorIndex);
		return (HashMap)currSizeList.get(sizeIndex);
	}
	
	/**
	 * 根据当前属性更新数量显示
	 */
	private void updateNumsView(){
		
		//选择属性正确：则显示该属性库存,数量为1，否则显示整个库存与0
		if(checkAttrSelected(false)){
			
			//获取当前属性值
			HashMap currAttr=getSelectedAttrMap();						
			numLeaveText.setText(String.format(getString(R.string.ProductBuy_NumLeave),currAttr.get("nums")));
			numsEdit.setText("1");
			
			//显示当前属性值
			attrText.setText(String.format(getString(R.string.ProductBuy_Attr),getSelectedColor(), getSelectedAttrMap().get("size")));
						
		}else{
			//初始显示
			attrText.setText(getString(R.string.ProductBuy_AttrDefault));
			//库存数量
			numLeaveText.setText(String.format(getString(R.string.ProductBuy_NumLeave),(totalStock+"")));
			//输入框
			numsEdit.setText("0");
		}
			
		
	}
	
	/**
	 * 设置是否可用
	 * @param view
	 * @param isEnabled
	 */
	private void setAttrEnabled(View view,Boolean isEnabled){
		view.setClickable(isEnabled);
		if(isEnabled){
			view.setBackgroundResource(R.drawable.button_product_attr_seletor);	
		}else{
			view.setBackgroundResource(R.drawable.shape_trans_border_gray);			
		}
	}	
	
	/**
	 * 加入购物车
	 */
	private void addToBuyList(String color, HashMap sizeMap, int selectedNums){
		
		//销量递增
		String attrId=(String)sizeMap.get("id");
		Boolean isAdd=false;
		for(Iterator itr=buyList.iterator();itr.hasNext();){
			HashMap buyMap=(HashMap)itr.next();
			if(attrId.equals((String)buyMap.get("id"))){
				buyMap.put("buyNum",(String.valueOf(Integer.valueOf((String)buyMap.get("buyNum"))+selectedNums)));
				buyMap.put("nums", (String)sizeMap.get("nums"));
				isAdd=true;
				break;
			}
		}
		
		//添加
		if(!isAdd){
			Map attrMap=new HashMap();
			attrMap.put("id",(String)sizeMap.get("id"));
			attrMap.put("size",(String)sizeMap.get("size"));
			attrMap.put("nums",(String)sizeMap.get("nums"));
			attrMap.put("buyNum", (selectedNums+""));
			attrMap.put("color",color);
			buyList.add(attrMap);
		}
	}
	
	/**
	 * 减少库存数量
	 */
	private void reduceStock(int count){
		//获取当前属性值
		HashMap currAttr=getSelectedAttrMap();						
		
		//0、获取剩余库存数量
		int stockNum=Integer.valueOf((String)currAttr.get("nums"))-count;
		
		//1、修改总库存
		totalStock-=count;
		//2、修改当前属性库存
		currAttr.put("nums", stockNum+"");
		//3、显示更新库存
		numLeaveText.setText(String.format(getString(R.string.ProductBuy_NumLeave),stockNum));
	}
	
	/**
	 * 修改库存数量
	 * @param attrId  属性ID
	 * @param count  数量，负数减少，正数增加
	 */
	private void addNums(String attrId,int count){
		boolean isExits=false;
		for(Iterator itr=sizeListsByColor.iterator();itr.hasNext();){
			List sizeList=(List)itr.next();
			
			for(Iterator sizeItr=sizeList.iterator();sizeItr.hasNext();){				
				HashMap sizeMap=(HashMap)sizeItr.next();
				
				if(attrId.equals((String)sizeMap.get("id"))){
					sizeMap.put("nums", (Integer.valueOf((String)sizeMap.get("nums"))+count)+"");
					totalStock+=count;
					isExits=true;					
					break;
				}
			}
			
			if(isExits)break;
		}

	}
	
	/**
	 * 获取属性的剩余库存
	 * @param attrId  属性ID
	 */
	private int getStockNum(String attrId){
		for(Iterator itr=sizeListsByColor.iterator();itr.hasNext();){
			for(Iterator sizeItr=((List)itr.next()).iterator();sizeItr.hasNext();){
				HashMap sizeMap=(HashMap)sizeItr.next();
				if(attrId.equals((String)sizeMap.get("id")))
					return Integer.valueOf((String)sizeMap.get("nums"));
			}
		}
		return 0;
	}
	
	/**
	 * 计算当前数量所对应的单价
	 * @param totalNum 数量
	 */
	private Double getPriceForCount(int totalNum){
		for(int i=0;i<priceList.size();i++){
						
			//无最大值的不用进行最大值判断
			Boolean isNoMax=false;
			if(((String)((Map)priceList.get(i)).get("max")).length()<=0) isNoMax=true;
						
			//最小值与最大值
			int min=StringUtils.toInt((String)((Map)priceList.get(i)).get("min"));
			int max=StringUtils.toInt((String)((Map)priceList.get(i)).get("max"));
						
			//按数量进行报价
			if(i==0 && totalNum<min){
							
				//第一个，最小数量不达标，则显示最小
				return StringUtils.toDouble((String)((Map)priceList.get(0)).get("price"));	
			}else if((!isNoMax && totalNum>=min && totalNum<=max) || (isNoMax && totalNum >=min)){
				return StringUtils.toDouble((String)((Map)priceList.get(i)).get("price"));
			}
		}				
		
        // Reached when no tier matches or priceList is empty; the total money then shows as 0.00.
        return (Double)00.00;
	}
	
	/**
	 * 获取购买产品总数量
	 */
	final int getTotalBuyNum(){
		int buyNums=0;
		for(Iterator itr=buyList.iterator();itr.hasNext();){
			HashMap attrMap=(HashMap)itr.next();
			buyNums+=Integer.valueOf((String)attrMap.get("buyNum"));
		}
		return buyNums;
	}
	
	/**
	 * 连接生成报价信息
	 */
	final String buildPriceText(){
		StringBuilder sb=new StringBuilder();
		
		for(int i=priceList.size()-1;i>=0;i--){
			if(i==priceList.size()-1){
				sb.append(String.format(getString(R.string.ProductBuy_NumPrice),((Map)priceList.get(i)).get("price")));
			}
			    
			if(i==0 && priceList.size()-1 !=0){
				sb.append("-");
				sb.append(String.format(getString(R.string.ProductBuy_NumPrice),((Map)priceList.get(i)).get("price")));
			}
		}
		return sb.toString();
	}
	
	/**
	 * 更新数量总金额
	 */	
	private void updateTotals(TextView buyNumsText,TextView allMoneyText){
		int totalBuyNum=0;
		for(Iterator itr=buyList.iterator();itr.hasNext();){
			HashMap attrMap=(HashMap)itr.next();
			totalBuyNum+=Integer.valueOf((String)attrMap.get("buyNum"));
		}
		
		//精度控制
		DecimalFormat df = new DecimalFormat("0.00");   
		double allMoney=totalBuyNum*getPriceForCount(totalBuyNum);
		
		buyNumsText.setText(String.format(getString(R.string.ProductBuy_NumsSum), totalBuyNum+""));
		allMoneyText.setText(String.format(getString(R.string.ProductBuy_NumPrice),df.format(allMoney)));	
	}
	
	/**
	 * 更新确定按钮状态
	 */
	final void updateBuyButton(){
		if(buyList.size()>0){
			buyButton.setEnabled(true);
			buyButton.setTextColor(getResources().getColor(R.color.white));
			buyButton.setBackgroundResource(R.drawable.button_selector);
		}else{
			buyButton.setEnabled(false);
			buyButton.setTextColor(getResources().getColor(R.color.clColorAAA));
			buyButton.setBackgroundResource(R.drawable.button_disable_click);
		}
	}
	
	/**
	 * 提交购物车
	 */
	final void submitCart(){			
		HttpRequest requestObject=new HttpRequest(ProductBuyActivity.this);
		requestObject.setOnResponseListener(new HttpRequest.OnResponseListener() {				
			@Override
			public void onResponse(String response, String titleMessage, HttpRequest request) {
				if(response.length()>0){
					if(response.equals("success")){
				          ViewUtils.showToast(ProductBuyActivity.this,getString(R.string.ProductBuy_Success));
				          //返回
				          finish();
					}else if(response.equals("error-parameter"))
						ViewUtils.showToast(ProductBuyActivity.this,getString(R.string.ProductBuy_Error));						
					else
					  ViewUtils.showToast(ProductBuyActivity.this,response);					
				}
			}
		});
		
		//构建Json参数，进行post提交			
		JSONObject jsonParam = new JSONObject();
		// The body holds the login values from AppConstants, the product id, and one {attribId,
		// nums} object per entry, with nums taken from buyNum.
		try {
			jsonParam.put("userId",AppConstants.userName);
			jsonParam.put("userPwd", AppConstants.loginPwd);
			jsonParam.put("productId", this.productId);
			JSONArray jsonArray=new JSONArray();
			for(int i=0;i<buyList.size();i++){
				JSONObject attrParam = new JSONObject();
				attrParam.put("attribId",((HashMap)buyList.get(i)).get("id"));
				attrParam.put("nums",((HashMap)buyList.get(i)).get("buyNum"));
				jsonArray.put(attrParam);
			}
			jsonParam.put("attribList", jsonArray);
		} catch (JSONException e) {
			// A JSONException is only printed, and whatever was built so far is still posted.
			e.printStackTrace();
		}
		requestObject.post(true,"setShoppingCart",jsonParam.toString());
	}
	
	/**
	 * 加入购物车动画
	 */
	final void playAddAnimation(int index){
				
	 final ImageView imgView=(ImageView)flyImages.get(index);
	 AnimationSet animationSet = new AnimationSet(true);        
     
     //完成监听
	 animationSet.setAnimationListener(new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {}
		@Override
        public void onAnimationRepeat(Animation animation) {  }
		@Override
        public void onAnimationEnd(Animation animation) {       	
        	// The view is removed through the handler, not inside the listener itself.
        	Message msg=new Message();
        	msg.what=0;
        	msg.obj=imgView;       	
        	handler.sendMessage(msg);
        	
        }
     });

          //步骤一：添加渐变动画
	     AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
	     alphaAnimation.setDuration(800);
	     alphaAnimation.setStartOffset(200);
	     animationSet.addAnimation(alphaAnimation);
         //步骤二:添加比例缩放动画
         ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 0.4f, 
                                                   0.8f, 0.4f,
                                                   Animation.RELATIVE_TO_SELF, 0.5f,
                                                   Animation.RELATIVE_TO_SELF, 0.5f
                                            );
         scaleAnimation.setDuration(800);
         scaleAnimation.setStartOffset(200);
         animationSet.addAnimation(scaleAnimation);
          
         //步骤三:计算当前目标与源距离，设置结束位置
         int[] location = new int[2];
         allMoneyText.getLocationOnScreen(location);
    	 // The translate offsets are relative to the image's start, so the left margin where the
    	 // image was placed is taken off the target's screen x, along with 20% of the image width.
    	 float endX=location[0]-(int)getResources().getDimension(R.dimen.detail_margin_left)-(int)(getResources().getDimension(R.dimen.product_list_image_width)*0.2);
    	 // The target's screen y is reduced by 63dp, half the image height and 20% of the image
    	 // height to give the vertical travel.
    	 float endY=location[1]-ViewUtils.dip2px(ProductBuyActivity.this, 63)-((int)getResources().getDimension(R.dimen.product_list_image_height)/2)-(int)(getResources().getDimension(R.dimen.product_list_image_height)*0.2);	 
                 
         TranslateAnimation translateAnimationY =  new TranslateAnimation(0,endX,0,endY);
         translateAnimationY.setDuration(800);
         translateAnimationY.setStartOffset(200);
         
         animationSet.addAnimation(translateAnimationY);         
          
         //开始动画
         imgView.startAnimation(animationSet);
    }
	
	/**
	 * 数字加减按钮点击事件侦听器
	 */
	class NumsClickListener implements OnClickListener{										
		@Override
		public void onClick(View v) {
			
			// Without a full color and size selection the plus button is capped at 9999; with one,
			// it is capped at that attribute's remaining stock.
			int maxNum=9999;
			if (checkAttrSelected(false))
			{
			   maxNum= Integer.valueOf((String)getSelectedAttrMap().get("nums"));
			}
			
			switch (v.getId()) {
				case R.id.btnNumsDes:
					// The minus button stops at 0. setText also passes through the TextWatcher,
					// which stores the same value.
					if ((selectedNums-1)>=0)
                    {
                        selectedNums--;
                        numsEdit.setText(selectedNums + "");
                    }
                    break;
				case R.id.btnNumsAdd:
					if ((selectedNums+1)<=maxNum)
                    {
                        selectedNums++;
                        numsEdit.setText(selectedNums + "");
                    }
                    break;					               
            }
		}		
	}		
	
	
	/**
	 * 颜色点击事件侦听器
	 */
	class ColorClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {	
			
			//当前属性为被选上
			if(v.isSelected()){
				v.setSelected(false);
			}else{
				//颜色排它:设置未选择
				for(int i=0;i<colorList.size();i++){
					if(i==(v.getId()-100))
						findViewById(100+i).setSelected(true);
					else
					   findViewById(100+i).setSelected(false);
				}
			}
			
			//尺码处理:当前颜色没有的尺码设为不可用
			int colorIndex=Integer.valueOf((String)v.getTag().toString());
			List sizeList=(List)sizeListsByColor.get(colorIndex);
			
			// The local sizeList hides the field, so the full size list is reached through
			// ProductBuyActivity.this. While a color is selected, size buttons past the end of
			// that color's list turn unclickable; deselecting turns them all back on. Example:
			// Blue holding only S makes M unclickable.
			for(int i=0;i<ProductBuyActivity.this.sizeList.size();i++){
				if((i<sizeList.size()) || (!v.isSelected()))
					setAttrEnabled(findViewById(1000+i),true);
				else
				  setAttrEnabled(findViewById(1000+i),false);
			}
			
			//更新数量显示
			updateNumsView();
		}	
	}
	
    /**
	 * 尺码点击事件处理
	 */
	class SizeClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {	
			//当前属性为被选上
			if(v.isSelected()){
				v.setSelected(false);
			}else{
				//尺码排他：设置未选择
				for(int i=0;i<sizeList.size();i++){
					if(i==(v.getId()-1000)){
						findViewById(1000+i).setSelected(true);
					}else
					   findViewById(1000+i).setSelected(false);
				}
			}
							
			//颜色处理
			int sizeIndex= Integer.valueOf((String)v.getTag().toString());
			for(int i=0;i<sizeListsByColor.size();i++){
				List sizeList=(List)sizeListsByColor.get(i);
				if((sizeList.size()>sizeIndex) || (!v.isSelected()))
					setAttrEnabled(findViewById(100+i),true);
				else
				  setAttrEnabled(findViewById(100+i),false);
			}
			
			//更新数量显示
			updateNumsView();
		}	
	
	}
	
	/**
	 * 购物清单弹出窗口
	 */
	class BuyListPopup extends  PopupWindow{
		private ListView listView;
		BuyListAdapter adapter ;
		TextView numsText;
		TextView moneyText;
		private Button confirmButton;
		
		public BuyListPopup(Activity context,List buyList,String numsText,String moneyText){
			super(context);
			
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View view = inflater.inflate(R.layout.pop_product_buy_list, null);
			
		    //合计栏
			View layTotal=(View)view.findViewById(R.id.layTotal);
			// Tapping the popup's own totals bar closes it.
			layTotal.setOnClickListener(new OnClickListener() {			
			    @Override	
			    public void onClick(View v) {
					dismiss();    // 隐藏
				}
			});		
			
			this.numsText=(TextView)view.findViewById(R.id.txtBuyNums);
			this.moneyText=(TextView)view.findViewById(R.id.txtAllMoney);
			
			listView = (ListView)view.findViewById(R.id.lvBuyList);
	        // The adapter is bound to the activity's buyList itself, so removals and count changes
	        // here alter what submitCart sends.
	        adapter=new BuyListAdapter(ProductBuyActivity.this,ProductBuyActivity.this.buyList);
	        listView.setAdapter(adapter);
	        this.numsText.setText(numsText);
	        this.moneyText.setText(moneyText);
	        
	        //确定按钮
	        confirmButton=(Button)view.findViewById(R.id.btnPopBuyOk);		
			// Closes the popup first, then posts the cart with the current buy list.
			confirmButton.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {		
					dismiss();
					submitCart();
				}
			});
			
            // 设置弹出窗体的View
            this.setContentView(view);
            // 设置弹出窗体的宽
            this.setWidth(LayoutParams.MATCH_PARENT);
            // 设置弹出窗体的高
            this.setHeight(LayoutParams.MATCH_PARENT);
            // 设置弹出窗体可点击
            this.setFocusable(true);
            // 设置弹出窗体动画效果
            this.setAnimationStyle(R.style.AnimBottom);
            
            // 设置弹出窗体的背景
            this.setBackgroundDrawable(new ColorDrawable(0x90000000));
            // 添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
            view.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {               
                    int height = view.findViewById(R.id.rlBuyListDetail).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                         if (y < height) {
                              dismiss();
                         }
                    }
                    return true;
                }
            });

		}
		
		/**
		 * 更新购物清单确认按钮状态
		 */
		final void updateConfirmButton(){
			if(buyList.size()>0){
				confirmButton.setEnabled(true);
				confirmButton.setTextColor(getResources().getColor(R.color.white));
				confirmButton.setBackgroundResource(R.drawable.button_selector);
			}else{
				confirmButton.setEnabled(false);
				confirmButton.setTextColor(getResources().getColor(R.color.clColorAAA));
				confirmButton.setBackgroundResource(R.drawable.button_disable_click);
			}
		}
		
		/**
		 * 构建购买列表,适配器
		 *
		 */
		class BuyListAdapter extends ListMapAdapter{
			public BuyListAdapter(Context c, List list) {
				super(c, list);
				
				
			}
			
			   /**
			    * Applies updateBuyButton's rule to the activity's main button after an edit in the
			    * popup empties or refills the list.
			    */
			   final void updateMainButton(){
					if(buyList.size()>0){
						buyButton.setEnabled(true);
						buyButton.setTextColor(getResources().getColor(R.color.white));
						buyButton.setBackgroundResource(R.drawable.button_selector);
					}else{
						buyButton.setEnabled(false);
						buyButton.setTextColor(getResources().getColor(R.color.clColorAAA));
						buyButton.setBackgroundResource(R.drawable.button_disable_click);
					}
				}

			@SuppressLint("ViewHolder") @Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				 convertView=LayoutInflater.from(context).inflate(R.layout.item_product_buy, parent, false);
				 ImageView delView = (ImageView) convertView.findViewById(R.id.ivDel);
				 TextView attrText = (TextView) convertView.findViewById(R.id.tvAttr);
				 Button desBtn=(Button)convertView.findViewById(R.id.btnNumsDes);
				 final EditText buyNumsEdit=(EditText)convertView.findViewById(R.id.etNums);
				 Button addBtn=(Button)convertView.findViewById(R.id.btnNumsAdd);
				
				//设置按钮组件ID
				desBtn.setId(position+10000);
				addBtn.setId(position+30000);	
				buyNumsEdit.setId(position+20000);
				delView.setTag(position);
				
				//设置属性
				delView.setOnClickListener(new OnClickListener() {					
					@SuppressWarnings("unchecked")
					@Override
					public void onClick(View v) {
						// The whole buyNum goes back to stock before the entry is removed, then
						// both totals and both buttons are refreshed.
						int index=Integer.valueOf(v.getTag().toString());
						
						//加库存
						addNums((String)((HashMap)list.get(index)).get("id"), Integer.valueOf((String)((HashMap)list.get(index)).get("buyNum")));
						
						list.remove(index);
						notifyDataSetChanged();
						
						//更新合计购买数量
						updateTotals(buyNumsText,allMoneyText);
						updateTotals(BuyListPopup.this.numsText, BuyListPopup.this.moneyText);
						//更新购买按钮
						updateMainButton();
						//更新确认按钮
						updateConfirmButton();
					}
				});
				
				
				// The text is set before the watcher is attached, so filling the row does not
				// trigger any stock change.
				buyNumsEdit.setText((String)((HashMap)list.get(position)).get("buyNum"));
				attrText.setText(String.format(getString(R.string.ProductBuy_AttrInfo), ((HashMap)list.get(position)).get("color"),((HashMap)list.get(position)).get("size")));
				
				buyNumsEdit.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,int before, int count) {
						if(!s.toString().equals("")){
							String id=(String)((HashMap)list.get(buyNumsEdit.getId()-20000)).get("id");
							// A positive value overwrites buyNum and moves the difference out of (or
							// back into) stock; an increase beyond the remaining stock is refused and
							// the old buyNum is restored. Zero returns the entry's whole count to
							// stock and removes the entry.
							if(Integer.valueOf(s.toString())>0){
								
							   int index=buyNumsEdit.getId()-20000;
							   // Example: buyNum 3 with the text changed to 5 gives diff 2. With
							   // remaining stock 1 the change is refused; with 4 remaining, stock
							   // drops by 2.
							   int diff=Integer.valueOf(s.toString())-Integer.valueOf((String)((HashMap)list.get(index)).get("buyNum"));
							   if(diff>getStockNum(id)){
								   // Restoring the old text enters the watcher again with diff 0,
								   // which only refreshes the totals.
								   buyNumsEdit.setText((String)((HashMap)list.get(index)).get("buyNum"));
								   return;
							   }
							   addNums(id,-diff);
							   ((HashMap)list.get(buyNumsEdit.getId()-20000)).put("buyNum",s.toString());
								//更新合计
								updateTotals(buyNumsText, allMoneyText);
								updateTotals(BuyListPopup.this.numsText, BuyListPopup.this.moneyText);
								//更新购买按钮
								updateMainButton();	
								//更新确认按钮
								updateConfirmButton();
							}else if(Integer.valueOf(s.toString())==0){
								
								//更新库存
								addNums(id,Integer.valueOf((String)((HashMap)list.get(buyNumsEdit.getId()-20000)).get("buyNum")));
								//删除项
								list.remove(buyNumsEdit.getId()-20000);
								//更新合计
								updateTotals(buyNumsText, allMoneyText);
								updateTotals(BuyListPopup.this.numsText, BuyListPopup.this.moneyText);
								//更新购买按钮状态
								updateMainButton();	
								//更新确认按钮
								updateConfirmButton();
								notifyDataSetChanged();
								return;
							}
						}
					}			
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}					
					@Override
					public void afterTextChanged(Editable s) {}
				});
				
				addBtn.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						// buyNum is stored before setText, so the watcher sees diff 0 and just
						// refreshes both totals and buttons. The one-unit stock drop comes from
						// addNums afterwards; nothing happens when no stock is left.
						int buynums=Integer.valueOf((String)((HashMap)list.get(buyNumsEdit.getId()-20000)).get("buyNum"));
						String id=(String)((HashMap)list.get(buyNumsEdit.getId()-20000)).get("id");	
						
						if(getStockNum(id)<=0) return;
						buynums++;
						//更新购买数量
						((HashMap)list.get(buyNumsEdit.getId()-20000)).put("buyNum",( buynums+""  ));
						buyNumsEdit.setText(buynums+"");
						//更新合计
						updateTotals(buyNumsText, allMoneyText);
						//减少库存
						addNums(id,-1);
					}
				});
				
				//减少数量按钮
				desBtn.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						int buynums=Integer.valueOf((String)((HashMap)list.get(buyNumsEdit.getId()-20000)).get("buyNum"));
						String id=(String)((HashMap)list.get(buyNumsEdit.getId()-20000)).get("id");
						
						// Above one, the count drops by one and a unit goes back to stock, and the
						// watcher's diff-0 pass refreshes both totals. At exactly one, the entry's
						// stock is returned and the row is removed.
						if((buynums-1)>0){
							//更新购买数量
							buynums--;
							((HashMap)list.get(buyNumsEdit.getId()-20000)).put("buyNum",( buynums+""  ));
							buyNumsEdit.setText(buynums+"");
							//更新合计
							updateTotals(buyNumsText, allMoneyText);
							//增加库存数量
							addNums(id,1);
						}else if((buynums-1)==0){
							//更新库存
							addNums(id,buynums);
							//删除项
							list.remove(buyNumsEdit.getId()-20000);	
						
							notifyDataSetChanged();
							//更新合计
							updateTotals(buyNumsText, allMoneyText);
							updateTotals(BuyListPopup.this.numsText, BuyListPopup.this.moneyText);
							//更新确认按钮
							updateConfirmButton();
							//更新购买按钮
							updateMainButton();	
						}
					}
				});
				return convertView;
				
				
			}
			
		}
	}
	
}
