/*
 * Builds an order confirmation screen from the flat "productList" extra. In that list, seller rows
 * have "type" "1" and item rows have "type" "2", and they are linked by "companyId". For each
 * seller the buyer picks a product offer, a seller offer, a shipping method and a free-shipping
 * offer, then submits the order. The maps in listProduct are the shared state. Dialogs write ids
 * and amounts into them, the update methods read them back, and displayAllProductList stores view
 * references in them. Calls run in this order: onCreate, then the address request, then
 * processReturnDataAddress, which builds the views and asks for shipping costs. The shipping reply
 * refreshes each seller's method, free shipping and the grand total.
 */
package com.qh.qh2298;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.qh.common.AppConstants;
import com.qh.qh2298.MyApplication;
import com.app.utils.CommonUtils;
import com.app.utils.GlideUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.ChooseDialog;
import com.qh.widget.MyActivity;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderConfirmActivity extends MyActivity {
	/**
	 * Request codes for picking an existing address and for adding a new one. onActivityResult
	 * handles the two codes differently.
	 */
	private static final int START_SEL_ADDRESS = 101;
	private static final int START_ADD_ADDRESS = 102;

	/**
	 * Each map is either a seller row or an item row. After the views are built, seller rows also
	 * hold TextView references under keys starting with "obj", and item rows hold
	 * "objProductPrice".
	 */
	List<Map<String, Object>> listProduct = null;
	/**
	 * Filled by processReturnDataAddress. When it is empty, tapping the address row opens the add
	 * screen; otherwise it opens the select screen.
	 */
	private List<Map<String,String>> listAddress = null;
	/**
	 * Holds one entry per seller, with its "companyId" and the raw "transitList" JSON string. It
	 * is replaced on each getTransitMoney reply and parsed on demand by getTransitListFromCompany.
	 */
	private List<Map<String,String>> listTransit = null;
	/**
	 * Bound to the loading views in onCreate and used only for the address request. Its callback
	 * forwards replies to processReturnDataAddress.
	 */
	private HandlerThread handlerSearch = null;
	private LayoutInflater inflater = null;

	private RelativeLayout layAddrReceive = null;
	private LinearLayout layCompanyList = null;
	private String sAddressId = "";
	private String sAddressName = "";
	private String sAddressTel = "";
	private String sAddressStr = "";
	/**
	 * When the chosen address reports "update" as "1", this blocks submission and shows the update
	 * hint.
	 */
	private boolean bAddrUpdate = false;
	/**
	 * Grand total written by updateTransitAndAllMoney; doSubmitOrderAction refuses to send when it
	 * is zero or negative.
	 */
	private double mnyAllOrder = 0.0;
	private String sProvinceId = "";	//因为考虑到，可能地址没有，所以这里必须预先声明，以免出现空值的错误
	/**
	 * Inflates one block per seller row and, inside it, one view per item row with the same
	 * companyId. It scans the whole list, so item rows need not sit right after their seller. Each
	 * block wires four dialogs: product offer, shipping method, free shipping and seller offer. It
	 * also sets default choices and stores view references in the seller and item maps. The update
	 * methods rely on those references, so this must run before any of them.
	 */
	@SuppressLint("SetTextI18n")
	private void displayAllProductList() {
        for (int iCompany = 0; iCompany < listProduct.size(); iCompany++) {
            if (listProduct.get(iCompany).get("type").equals("1")) {
				View companyView = inflater.inflate(R.layout.layout_order_confirm_company, null);
				LinearLayout layFavourAll = (LinearLayout) companyView.findViewById(R.id.layCompany);
				final String sCompanyId = listProduct.get(iCompany).get("companyId").toString();
                final TextView tvCompanyName = (TextView) companyView.findViewById(R.id.tvCompanyName);
				tvCompanyName.setText(listProduct.get(iCompany).get("companyName").toString());
				final TextView tvCompanyMoney = (TextView) companyView.findViewById(R.id.tvCompanyMoney);
				// Kept in the seller map so updateCurCompanyMoney can rewrite the seller total
				// later without holding views elsewhere.
				listProduct.get(iCompany).put("objCompanyMoney", tvCompanyMoney);

				// An empty product filter makes getCompanyProductsMoney add price times numsBuy
				// over every item of this seller; the result is the base of the seller total.
				listProduct.get(iCompany).put("mnyOrder", getCompanyProductsMoney(sCompanyId, ""));

				LinearLayout layAllItems = (LinearLayout) companyView.findViewById(R.id.layGoodsList);
				for (int iProduct = 0; iProduct < listProduct.size(); iProduct++) {
					if (listProduct.get(iProduct).get("type").equals("2")) {
						if (listProduct.get(iProduct).get("companyId").equals(sCompanyId)) {
							View productView = inflater.inflate(R.layout.layout_order_confirm_goods, null);
							final TextView tvNums = (TextView)productView.findViewById(R.id.txtProductNums);
							final int idxProduct = iProduct;
							final int idxCompany = iCompany;
							boolean sameProduct = false;
							// Looks for an earlier item row anywhere in the list with the same
							// productId. Example: rows [seller, A red, A blue, B] give A red and B
							// the full product header, while A blue shows only its attribute line.
							for (int iCurrent = 0; iCurrent < iProduct; iCurrent++) {
								if (listProduct.get(iCurrent).get("type").equals("2")) {
									if (listProduct.get(iCurrent).get("productId").equals(listProduct.get(iProduct).get("productId"))) {
										sameProduct = true;
										break;
									}
								}
							}
							final RelativeLayout layDetail = (RelativeLayout) productView.findViewById(R.id.layDetail);
							View viewProduct = productView.findViewById(R.id.viewProduct);
							View viewAttribute = productView.findViewById(R.id.viewAttribute);
							LinearLayout type_layout=(LinearLayout)productView.findViewById(R.id.type_layout);
							if(!sameProduct) {
								viewAttribute.setVisibility(View.GONE);
								layDetail.setVisibility(View.VISIBLE);
								type_layout.setVisibility(View.VISIBLE);
								// Hides the separator when the item comes straight after its
								// seller row, so the first product is not split from the seller
								// header.
								if(iProduct > 0 && listProduct.get(iProduct - 1).get("type").equals("1")){
									viewProduct.setVisibility(View.GONE);
								}else{
									viewProduct.setVisibility(View.VISIBLE);
								}
							} else {
								layDetail.setVisibility(View.GONE);
								type_layout.setVisibility(View.GONE);
								viewProduct.setVisibility(View.GONE);
								viewAttribute.setVisibility(View.VISIBLE);
							}
							final ImageView iPhotoStock = (ImageView) productView.findViewById(R.id.imgProduct);
							GlideUtils.loadWithDefault(this, listProduct.get(iProduct).get("image").toString(), iPhotoStock);
							final TextView tvProductName = (TextView) productView.findViewById(R.id.txtProductName);
							tvProductName.setText(listProduct.get(iProduct).get("productName").toString());
							final ImageView ivMix = (ImageView) productView.findViewById(R.id.imgMix);
							if (listProduct.get(iProduct).get("supportMix").equals("1")){
								ivMix.setVisibility(View.VISIBLE);
							}else {
								ivMix.setVisibility(View.GONE);

							}
							final ImageView limitImage = (ImageView) productView.findViewById(R.id.tvFavour333);
							if (listProduct.get(iProduct).get("limit").equals("1")){
								limitImage.setVisibility(View.VISIBLE);
							}else {
								limitImage.setVisibility(View.GONE);

							}
							// Quantity of this product summed over all its rows for this seller,
							// taken once at build time; the offer dialog compares it with
							// "beginNums".
							final int companyProducts = getCompanyProductNums(sCompanyId, listProduct.get(iProduct).get("productId").toString());

							// Offer maps carry "id", "type", "value", "postage" and "name"; the
							// dialog list is built in the same order as this list.
							final ArrayList list = (ArrayList) listProduct.get(iProduct).get("favourProduct");
							final TextView tvProductFavour = (TextView) productView.findViewById(R.id.tvProductFavour);
							if (list.size() > 0) {
								// Item 0 of the dialog is "no offer" and item k is offer k-1, so
								// the choice handler reads list.get(which-1). An entry's "select"
								// is "1" when its id equals the row's current "favourId".
								tvProductFavour.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										final List<Map<String, String>> listItmes = new ArrayList<>();
										Map<String, String> noFavour = new HashMap<>();
										noFavour.put("name", getString(R.string.OrderConfirm_NoUseFavour));
                                        noFavour.put("select", listProduct.get(idxProduct).get("favourId").toString().length() <= 0 ? "1" : "0");
                                        listItmes.add(noFavour);
										for (int iRecord = 0; iRecord < list.size(); iRecord++) {
											// Type 0 labels show "value" as an amount, with a
											// no-amount label when postage is "1" and the value is
											// 0. Other types show "value" times ten, so a value of
											// 0.9 is passed as 9.0 to formatDoubleTrimZeros.
											int type = CommonUtils.parseIntOrZero((String) ((Map) list.get(iRecord)).get("type"));
											double mnyFavour = CommonUtils.parseDoubleSafe((String)(((Map) list.get(iRecord)).get("value")));
											boolean isPostage = ((String) ((Map) list.get(iRecord)).get("postage")).equals("1");
											String strType = (type == 0) ?
													(isPostage ? (mnyFavour == 0 ? String.format(getString(R.string.ShoppingCart_FavourLimitPostage2), ((Map) list.get(iRecord)).get("name"))
													: String.format(getString(R.string.ShoppingCart_FavourLimitPostage), mnyFavour, ((Map) list.get(iRecord)).get("name")))
													: String.format(getString(R.string.ShoppingCart_FavourLimit), mnyFavour, ((Map) list.get(iRecord)).get("name"))) :
													(isPostage ? (String.format(getString(R.string.ShoppingCart_FavourMemberPostage), CommonUtils.formatDoubleTrimZeros((mnyFavour*10)), ((Map) list.get(iRecord)).get("name")))
													: (String.format(getString(R.string.ShoppingCart_FavourMember), CommonUtils.formatDoubleTrimZeros((mnyFavour*10)), ((Map) list.get(iRecord)).get("name"))));

											Map<String, String> appItem = new HashMap<>();
											appItem.put("name", strType);
                                            appItem.put("select", listProduct.get(idxProduct).get("favourId").toString().equals(((Map) list.get(iRecord)).get("id")) ? "1" : "0");
											listItmes.add(appItem);
										}
										ChooseDialog dialog = new ChooseDialog(OrderConfirmActivity.this, getString(R.string.OrderConfirm_ProductFavourTitle), listItmes, new ChooseDialog.OnItemChooseListener() {
											@Override
											public void onMyItemClick(View v, int which) {
												// "No offer" resets the price to "priceOld". A type
												// "0" offer uses "priceLimit". Any other type
												// multiplies "priceOld" by "value" and rounds to two
												// decimals with Locale.US, so 20 times 0.9 gives
												// "18.00".
												ArrayList list = (ArrayList)listProduct.get(idxProduct).get("favourProduct");
												String dnId = "";
												String postage = "0";
												String totalFavour = listProduct.get(idxProduct).get("priceOld").toString();
												tvProductFavour.setText(listItmes.get(which).get("name"));
												if(which > 0) {
													dnId = (String)((Map)list.get(which-1)).get("id");
													postage = (String)((Map)list.get(which-1)).get("postage");
													if(((String)((Map)list.get(which-1)).get("type")).equals("0")){
														totalFavour = listProduct.get(idxProduct).get("priceLimit").toString();
													}else{
														// For limited products, a quantity below "beginNums"
														// shows a toast and returns before any price or id
														// is written. The same check guards the "no offer"
														// branch below; type "0" offers skip it.
														if(listProduct.get(idxProduct).get("limit").toString().equals("1")) {
															//表示限购商品，
															if(companyProducts < CommonUtils.parseIntOrZero(listProduct.get(idxProduct).get("beginNums").toString())){
																//如果购买数量小于最低购买数量，则提示错误，
																CommonUtils.showShortToast(OrderConfirmActivity.this, String.format(getString(R.string.OrderConfirm_NoBeginNums),
																		CommonUtils.parseIntOrZero(listProduct.get(idxProduct).get("beginNums").toString())));
																return;
															}
														}
														totalFavour = String.format(Locale.US, "%.2f",CommonUtils.parseDoubleSafe(listProduct.get(idxProduct).get("priceOld").toString()) * CommonUtils.parseDoubleSafe((String)((Map)list.get(which-1)).get("value")));
													}
												}else {
													if (listProduct.get(idxProduct).get("limit").toString().equals("1")) {
														//表示限购商品，
														if (companyProducts < CommonUtils.parseIntOrZero(listProduct.get(idxProduct).get("beginNums").toString())) {
															//如果购买数量小于最低购买数量，则提示错误，
															CommonUtils.showShortToast(OrderConfirmActivity.this, String.format(getString(R.string.OrderConfirm_NoBeginNums),
																	CommonUtils.parseIntOrZero(listProduct.get(idxProduct).get("beginNums").toString())));
															return;
														}
													}
												}
												// The new price and favourId go to every item row
												// with this productId, across all sellers, because
												// rows of one product in different attributes must
												// share one offer.
												for(int iItem=0; iItem<listProduct.size(); iItem++) {
													if(listProduct.get(iItem).get("type").equals("2")) {
														if(listProduct.get(iItem).get("productId").equals(listProduct.get(idxProduct).get("productId"))) {
															listProduct.get(iItem).put("price", totalFavour);
															listProduct.get(iItem).put("favourId", dnId);
														}
													}
												}
												// Recomputes the seller subtotal, then refreshes the
												// item price, the best seller offer and the seller
												// total.
												Map<String,Object> mapAppCompany = listProduct.get(idxCompany);
												mapAppCompany.put("mnyOrder", getCompanyProductsMoney(sCompanyId, ""));
												updateProductPriceDisplay(idxProduct);
												updateCurSellerFavour(idxCompany);
                                                updateCurCompanyMoney(idxCompany);
                                                // A change in "postage" alters what
                                                // doSearchTransitAction sends (quantity "0" for
                                                // postage "1"), so shipping is fetched again.
                                                // Otherwise only the totals are recomputed.
                                                if(!listProduct.get(idxProduct).get("postage").equals(postage)) {
													listProduct.get(idxProduct).put("postage", postage);
                                                	doSearchTransitAction();
												}else{
                                                	//因为此时没有判断，在没有修改免邮的时候，无需修改；
                                                	updateTransitAndAllMoney();
                                                }
											}
										});
										dialog.show();
									}
								});
								//使用第一个type为0的优惠设置，没有时使用第一个优惠设置
								int idxFavour = 0;
								for(int iRecord=0; iRecord< list.size(); iRecord++) {
									if(((String)((Map)list.get(iRecord)).get("type")).equals("0")) {
										idxFavour = iRecord;
										break;
									}
								}
								// Builds the label for the default offer with the same rules as
								// the dialog labels.
								double mnyLimit = CommonUtils.parseDoubleSafe((String) ((Map) list.get(idxFavour)).get("value"));
								boolean isPostage = ((String) ((Map) list.get(idxFavour)).get("postage")).equals("1");
								String strType = (((String) ((Map) list.get(idxFavour)).get("type")).equals("0")) ?
										(isPostage ? (mnyLimit == 0 ? String.format(getString(R.string.ShoppingCart_FavourLimitPostage2), ((Map) list.get(idxFavour)).get("name"))
												: String.format(getString(R.string.ShoppingCart_FavourLimitPostage), mnyLimit, ((Map) list.get(idxFavour)).get("name")))
												: String.format(getString(R.string.ShoppingCart_FavourLimit), mnyLimit, ((Map) list.get(idxFavour)).get("name"))) :
										(isPostage ? (String.format(getString(R.string.ShoppingCart_FavourMemberPostage), CommonUtils.formatDoubleTrimZeros((mnyLimit*10)), ((Map) list.get(idxFavour)).get("name")))
												: (String.format(getString(R.string.ShoppingCart_FavourMember), CommonUtils.formatDoubleTrimZeros((mnyLimit*10)), ((Map) list.get(idxFavour)).get("name"))));

								// Runs only when the row has no preset favourId. The default
								// offer's postage is copied to every row of this product, and its
								// id is stored on this row. The displayed price stays as received.
								if(listProduct.get(iProduct).get("favourId").toString().length() <= 0) {
									//此时才必须进行互购的处理；
									for(int iItem=0; iItem<listProduct.size(); iItem++) {
										if(listProduct.get(iItem).get("type").equals("2")) {
											if(listProduct.get(iItem).get("productId").equals(listProduct.get(iProduct).get("productId"))) {
												listProduct.get(iItem).put("postage", ((Map) list.get(idxFavour)).get("postage"));
											}
										}
									}
									listProduct.get(iProduct).put("favourId", ((Map) list.get(idxFavour)).get("id"));
									tvProductFavour.setText(strType);
								}
							} else {
								// Products without offers hide the offer selector entirely.
								tvProductFavour.setVisibility(View.GONE);
							}
							final TextView tvColor = (TextView) productView.findViewById(R.id.tvProductColor);
							final TextView tvSize = (TextView) productView.findViewById(R.id.tvProductSize);
							// "attribVal" is split at the first colon: "Red:XL" shows "Red" and
							// "XL"; a value without a colon goes wholly into the first field.
							String attribs = listProduct.get(iProduct).get("attribVal").toString();
							int idxAtt = attribs.indexOf(":");
							if(idxAtt >= 0) {
								tvColor.setText(attribs.substring(0, idxAtt));
								tvSize.setText(attribs.substring(idxAtt+1));
							} else {
								tvColor.setText(attribs);
								tvSize.setText("");
							}
							tvNums.setText(String.format(getString(R.string.OrderConfirm_ProductNumsHint), CommonUtils.parseIntOrZero(listProduct.get(iProduct).get("numsBuy").toString())));
							final TextView txtShopPrice = (TextView) productView.findViewById(R.id.tvProductPrice);
							// Stored so updateProductPriceDisplay can rewrite this price after an
							// offer change.
							listProduct.get(iProduct).put("objProductPrice", txtShopPrice);
							txtShopPrice.setText("￥"+listProduct.get(iProduct).get("price").toString());

							layAllItems.addView(productView);
						}
					}
				}
				LinearLayout layTransitType = (LinearLayout)companyView.findViewById(R.id.layTransit);
				TextView tvTransitType = (TextView)companyView.findViewById(R.id.tvTransitType);
				// Starts blank; updateAllSellerTransitType fills it through this stored reference
				// once the shipping reply arrives.
				listProduct.get(iCompany).put("objTransitType", tvTransitType);
				tvTransitType.setText("");
				final int idxCompany = iCompany;
                final TextView tvTransitTypeItem = tvTransitType;
				layTransitType.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The options come from listTransit, which is empty until getTransitMoney
						// answers, so early taps only show the no-shipping toast.
						List<Map<String,String>> listTransitType = getTransitListFromCompany(sCompanyId);
						if(listTransitType.size() > 0) {
							List<Map<String, String>> listItmes = new ArrayList<>();
							for (int iRecord = 0; iRecord < listTransitType.size(); iRecord++) {
								Map<String, String> appItem = new HashMap<>();
								appItem.put("id", listTransitType.get(iRecord).get("id"));
								appItem.put("money", listTransitType.get(iRecord).get("money"));
								String strType = (listTransitType.get(iRecord).get("name") + String.format(getString(R.string.RMB_Money), CommonUtils.parseFloatOrZero(listTransitType.get(iRecord).get("money"))));
								appItem.put("name", strType);
                                appItem.put("select", listProduct.get(idxCompany).get("transitId").equals(listTransitType.get(iRecord).get("id")) ? "1" : "0");
								listItmes.add(appItem);
							}
							ChooseDialog dialog = new ChooseDialog(OrderConfirmActivity.this, getString(R.string.OrderConfirm_SelTransitType), listItmes, new ChooseDialog.OnItemChooseListener() {
								@Override
								public void onMyItemClick(View v, int which) {
									// listItmes was built one-to-one from listTransitType, so the
									// same index picks the name and the money. The money is stored
									// as a Double in "transitMoney".
									double mnyTansit = CommonUtils.parseFloatOrZero(listItmes.get(which).get("money"));
									listProduct.get(idxCompany).put("transitId", listItmes.get(which).get("id"));
									listProduct.get(idxCompany).put("transitMoney", mnyTansit);
									tvTransitTypeItem.setText(listTransitType.get(which).get("name") + String.format(getString(R.string.RMB_Money),mnyTansit));
                                    TextView tvSellerTransitFavour = (TextView)listProduct.get(idxCompany).get("objTransitFavour");
                                    List listTransitFavour = (List)listProduct.get(idxCompany).get("sellerFavourTransit");
									// Runs only if free shipping is currently applied (non-empty
									// freightId). It keeps the offer applied and sets the
									// displayed deduction to the newly chosen cost.
									if(listTransitFavour.size() > 0 && listProduct.get(idxCompany).get("freightId").toString().length() > 0) {
                                        String freeId = (String)((Map)listTransitFavour.get(0)).get("id");
                                        tvSellerTransitFavour.setText(String.format(getString(R.string.RMB_Money), mnyTansit));
                                        listProduct.get(idxCompany).put("freightId", freeId);
                                    }
                                    updateCurCompanyMoney(idxCompany);
                                    updateTransitAndAllMoney();
								}
							});
							dialog.show();
						}else{
                            CommonUtils.showShortToast(OrderConfirmActivity.this, getString(R.string.OrderConfirm_NoTransitHint));
                        }
					}
				});
				//添加运费的优惠信息
                LinearLayout layTransitFavour = (LinearLayout)companyView.findViewById(R.id.layTransitFavour);
                // updateAllSellerTransitFavour later reads this TextView and takes its parent as
                // the free-shipping row, so the view must stay a direct child of that
                // LinearLayout.
                TextView tvSellerTransitFavour = (TextView)companyView.findViewById(R.id.tvTransitFavour);
				listProduct.get(iCompany).put("objTransitFavour", tvSellerTransitFavour);
                // Only the first entry of "sellerFavourTransit" is ever read, here and in
                // updateAllSellerTransitFavour.
                List listTransitFavour = (List)listProduct.get(iCompany).get("sellerFavourTransit");
                layTransitFavour.setVisibility(listTransitFavour.size() > 0 ? View.VISIBLE : View.GONE);
                if(listTransitFavour.size() > 0) {
                    final int idxProduct = iCompany;
                    final TextView tvTransitFavour = tvSellerTransitFavour;
					layTransitFavour.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							List<Map<String, String>> listItmes = new ArrayList<>();
							// The dialog always holds two entries: "not used" and the first
							// free-shipping offer. The offer is marked unusable when the seller
							// subtotal is below "mnyLimit" or when the delivery province is listed
							// in "regionList"; otherwise it shows its time range.
							double companyMoney = getCompanyProductsMoney(sCompanyId, "");
							boolean bSelect = listProduct.get(idxProduct).get("freightId").toString().length() > 0;
							Map<String, String> appNouse = new HashMap<>();
							appNouse.put("name", getString(R.string.OrderConfirm_NoUseTransitFavour));
							appNouse.put("select", bSelect ? "0" : "1");
							listItmes.add(appNouse);
							String freeId = (String) ((Map) listTransitFavour.get(0)).get("id");
							Map<String, String> appMoney = new HashMap<>();
							double mnyLimit = CommonUtils.parseFloatOrZero((String) ((Map) listTransitFavour.get(0)).get("mnyLimit"));
							boolean inRegion = false;	// 输送地址是否在设置的地区之内；
							try {
								// A parse failure of "regionList" is only logged and leaves
								// inRegion false.
								JSONArray regionArray = new JSONArray((String) ((Map) listTransitFavour.get(0)).get("regionList"));
								for (int iRegion = 0; iRegion < regionArray.length(); iRegion++) {
									JSONObject record = (JSONObject) regionArray.opt(iRegion);
									if (record.get("provinceId").toString().equals(sProvinceId)) {
										inRegion = true;
										break;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The error text shows the missing amount. A subtotal of 80 against a
							// limit of 99 displays 19.0.
							if(companyMoney < mnyLimit) {
								//此时需要使用描述类型的数据
								String result = String.format(getString(R.string.OrderConfirm_TransitFavourHint),CommonUtils.parseFloatOrZero(listProduct.get(idxProduct).get("transitMoney").toString()))+getString(R.string.OrderConfirm_CanNotUseHint);
								appMoney.put("name", result);
								String mnyAdd = String.format(getString(R.string.OrderConfirm_FreigthFavourErr1), ""+CommonUtils.roundToTwoDecimals(mnyLimit - companyMoney));
								appMoney.put("error", mnyAdd);
								appMoney.put("select", "0");
							}else if(inRegion){
								//此时需要使用描述类型的数据
								String result = String.format(getString(R.string.OrderConfirm_TransitFavourHint),CommonUtils.parseFloatOrZero(listProduct.get(idxProduct).get("transitMoney").toString()))+getString(R.string.OrderConfirm_CanNotUseHint);
								appMoney.put("name", result);
								String mnyAdd = getString(R.string.OrderConfirm_FreigthFavourErr2);
								appMoney.put("error", mnyAdd);
								appMoney.put("select", "0");
							}else{
								String result = String.format(getString(R.string.OrderConfirm_TransitFavourHint),CommonUtils.parseFloatOrZero(listProduct.get(idxProduct).get("transitMoney").toString()));
								appMoney.put("name", result);
								String mnyAdd = String.format(getString(R.string.MyFavour_ListTimeHint),
										((Map) listTransitFavour.get(0)).get("timeBegin"),
										((Map) listTransitFavour.get(0)).get("timeEnd"));	//此时应该使用时间详细描述
								appMoney.put("infor", mnyAdd);	//此时应该使用时间详细描述
								appMoney.put("select", bSelect ? "1" : "0");
							}
							listItmes.add(appMoney);
							final String transitFavourId = freeId;
							ChooseDialog dialog = new ChooseDialog(OrderConfirmActivity.this, getString(R.string.OrderConfirm_TransitFavour), listItmes, new ChooseDialog.OnItemChooseListener() {
								@Override
								public void onMyItemClick(View v, int which) {
									// Choosing the offer stores its id and shows a deduction equal
									// to the whole shipping cost; updateCurCompanyMoney then
									// subtracts exactly that amount.
									if (which == 0) {
										listProduct.get(idxProduct).put("freightId", "");
										tvTransitFavour.setText(String.format(getString(R.string.RMB_Money), 0.0));
									} else {
										double mnyFree = CommonUtils.parseFloatOrZero(listProduct.get(idxProduct).get("transitMoney").toString());
										listProduct.get(idxProduct).put("freightId", transitFavourId);
										tvTransitFavour.setText(String.format(getString(R.string.RMB_Money), mnyFree));
									}
                                    updateCurCompanyMoney(idxProduct);
                                    updateTransitAndAllMoney();
								}
							});
							dialog.show();
						}
					});
                }
                LinearLayout layFavour = (LinearLayout)companyView.findViewById(R.id.layFavour);
                TextView tvSellerFavour = (TextView)companyView.findViewById(R.id.tvFavour);
				listProduct.get(iCompany).put("objSellerFavour", tvSellerFavour);
				// Seller offers carry "id", "type", "mnyFavour", "mnyLimit", "productList",
				// "timeBegin" and "timeEnd".
				List listFavour = (List)listProduct.get(iCompany).get("sellerFavourAll");
				layFavour.setVisibility(listFavour.size() > 0 ? View.VISIBLE : View.GONE);
				if(listFavour.size() > 0) {
                    final int idxProduct = iCompany;
					final TextView tvFavour = tvSellerFavour;
                    layFavour.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Usable offers are listed first and unusable ones are appended after
                            // them, so "which" indexes the merged listUseful. Entry 0 is always
                            // "no offer".
                            List<Map<String,String>> listUseful = new ArrayList<>();
							List<Map<String,String>> listNouse = new ArrayList<>();
							Map<String, String> appNouse = new HashMap<>();
							appNouse.put("name", getString(R.string.OrderConfirm_NoUseFavour));
                            // "No offer" is marked only when neither reduceId nor favourId is set
                            // on the seller row.
                            boolean bSelect = listProduct.get(idxProduct).get("reduceId").toString().length() <= 0
									&& listProduct.get(idxProduct).get("favourId").toString().length() <= 0;
							appNouse.put("select", bSelect ? "1" : "0");
							listUseful.add(appNouse);
							for(int iRecord=0; iRecord<listFavour.size(); iRecord++) {
								// When "productList" parses to a non-empty array, only the listed
								// products count toward the threshold.
								double companyMoney = getCompanyProductsMoney(sCompanyId, (String)((Map)listFavour.get(iRecord)).get("productList"));
								double mnyLimit = CommonUtils.parseFloatOrZero((String)((Map)listFavour.get(iRecord)).get("mnyLimit"));
								// The parsed "type" indexes the offer-type name array that
								// completes the label.
								String[] aFavour = getResources().getStringArray(R.array.strOrderFavourType);
								int type = CommonUtils.parseIntSafe((String)(((Map) listFavour.get(iRecord)).get("type")));
								Map<String, String> appRecord = new HashMap<>();
								appRecord.put("id", (String)(((Map) listFavour.get(iRecord)).get("id")));
								appRecord.put("type", (String)(((Map) listFavour.get(iRecord)).get("type")));
								appRecord.put("mnyFavour", (String)(((Map) listFavour.get(iRecord)).get("mnyFavour")));
								if(companyMoney < mnyLimit){
									String stItem = String.format(getString(R.string.OrderConfirm_ItemFavour), ((Map) listFavour.get(iRecord)).get("mnyFavour"), ((Map)listFavour.get(iRecord)).get("mnyLimit"), aFavour[type])+getString(R.string.OrderConfirm_CanNotUseHint);
									appRecord.put("name", stItem);
									String mnyAdd;
									// A "productList" longer than 10 characters selects the
									// product-restricted error texts: one when none of the listed
									// products add value (subtotal 0 or less), another otherwise.
									// The shortfall is mnyLimit minus subtotal, for example 50 -
									// 30 = 20.0.
									if(((String)((Map) listFavour.get(iRecord)).get("productList")).length() > 10) {
										if(companyMoney <= 0){
											mnyAdd = String.format(getString(R.string.OrderConfirm_SellerFavourErr3), ""+CommonUtils.roundToTwoDecimals(mnyLimit - companyMoney));
										}else {
											mnyAdd = String.format(getString(R.string.OrderConfirm_SellerFavourErr2), ""+CommonUtils.roundToTwoDecimals(mnyLimit - companyMoney));
										}
									}else{
										mnyAdd = String.format(getString(R.string.OrderConfirm_SellerFavourErr1), ""+CommonUtils.roundToTwoDecimals(mnyLimit - companyMoney));
									}
									appRecord.put("error", mnyAdd);
									appRecord.put("select", "0");
									listNouse.add(appRecord);
								}else{
									String stItem = String.format(getString(R.string.OrderConfirm_ItemFavour), ((Map)listFavour.get(iRecord)).get("mnyFavour"), ((Map)listFavour.get(iRecord)).get("mnyLimit"), aFavour[type]);
									appRecord.put("name", stItem);
									String mnyAdd = String.format(getString(R.string.MyFavour_ListTimeHint),
											((Map) listFavour.get(iRecord)).get("timeBegin"),
											((Map) listFavour.get(iRecord)).get("timeEnd"));	//此时应该使用时间详细描述
									appRecord.put("infor", mnyAdd);	//此时应该使用时间详细描述
									boolean sel = listProduct.get(idxProduct).get("reduceId").toString().equals(((Map) listFavour.get(iRecord)).get("id"))
											|| listProduct.get(idxProduct).get("favourId").toString().equals(((Map) listFavour.get(iRecord)).get("id"));
									appRecord.put("select", sel ? "1" : "0");
									listUseful.add(appRecord);
								}
							}
							listUseful.addAll(listNouse);
							ChooseDialog dialog = new ChooseDialog(OrderConfirmActivity.this, getString(R.string.OrderConfirm_FavourHint), listUseful, new ChooseDialog.OnItemChooseListener() {
								@Override
								public void onMyItemClick(View v, int which) {
									double mnyFree = 0.00;
									if(which == 0){
										listProduct.get(idxProduct).put("reduceId", "");
										listProduct.get(idxProduct).put("favourId", "");
									}else {
										String idFavour = listUseful.get(which).get("id");
										// Type "3" offers are stored as "reduceId" and all others
										// as "favourId"; the other key is cleared so only one
										// offer is active.
										if(listUseful.get(which).get("type").equals("3")) {
											listProduct.get(idxProduct).put("reduceId", idFavour);
											listProduct.get(idxProduct).put("favourId", "");
										}else {
											listProduct.get(idxProduct).put("reduceId", "");
											listProduct.get(idxProduct).put("favourId", idFavour);
										}
										mnyFree = CommonUtils.parseFloatOrZero(listUseful.get(which).get("mnyFavour"));
									}
									// "favour" is stored as a Double; updateCurCompanyMoney and
									// updateTransitAndAllMoney subtract it.
									listProduct.get(idxProduct).put("favour", mnyFree);
									tvFavour.setText(String.format(getString(R.string.RMB_Money), mnyFree));
                                    updateCurCompanyMoney(idxProduct);
                                    updateTransitAndAllMoney();
								}
							});
							dialog.show();
                        }
                    });
                    // Preselects the largest qualifying offer before the buyer opens the dialog.
                    updateCurSellerFavour(iCompany);
                }
				EditText edtBuyMemo = (EditText)companyView.findViewById(R.id.edtComment);
				edtBuyMemo.setTag(sCompanyId);
				edtBuyMemo.setText(listProduct.get(iCompany).get("memo").toString());
				edtBuyMemo.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					@Override
					public void afterTextChanged(Editable s) {
						// The memo is kept in the seller map so doSubmitOrderAction can send it
						// URL-encoded as "buyMemo".
						listProduct.get(idxCompany).put("memo", edtBuyMemo.getText().toString());
					}
				});
				TextView tvNums = (TextView)companyView.findViewById(R.id.textNum);
				// Shows the number of item rows and the total quantity for this seller.
				tvNums.setText("共"+getSortNum(sCompanyId)+"种"+getCompanyAllProductNums(sCompanyId)+"件");
				// Shows the first seller total; shipping is still 0 or the incoming value until
				// the shipping reply arrives.
				updateCurCompanyMoney(iCompany);
				layCompanyList.addView(companyView);
			}
        }
    }

    /**
     * Counts item rows, not distinct products, so two attribute rows of one product count as two.
     */
    private int getAllCompanyProductSort() {
		int count = 0;
		for(int iProduct=0; iProduct<listProduct.size(); iProduct++) {
			if (listProduct.get(iProduct).get("type").equals("2")) {
				count += 1;
			}
		}
		return count;
	}

	/**
	 * Runs after each shipping reply. It clears every seller's free shipping and hides the row
	 * when the shipping cost is 0. It reapplies the first offer only when the delivery province is
	 * not in "regionList" and the seller subtotal reaches "mnyLimit". Example: cost 10, subtotal
	 * 120, limit 99 and the province not listed applies the offer and shows a 10.0 deduction.
	 */
	private void updateAllSellerTransitFavour() {
		for(int iCompany=0; iCompany<listProduct.size(); iCompany++) {
			if(listProduct.get(iCompany).get("type").equals("1")) {
				TextView tvSellerTransitFavour = (TextView)listProduct.get(iCompany).get("objTransitFavour");
                // Relies on the free-shipping TextView being a direct child of its LinearLayout,
                // as set in displayAllProductList.
                LinearLayout layTransitFavour = (LinearLayout)tvSellerTransitFavour.getParent();
				listProduct.get(iCompany).put("freightId", "");
				tvSellerTransitFavour.setText(String.format(getString(R.string.RMB_Money), 0d));
				double mnyTransit = CommonUtils.parseFloatOrZero(listProduct.get(iCompany).get("transitMoney").toString());
				if(mnyTransit > 0) {
					try {
						List listTransitFavour = (List)listProduct.get(iCompany).get("sellerFavourTransit");
						layTransitFavour.setVisibility(listTransitFavour.size() > 0 ? View.VISIBLE : View.GONE);
						if(listTransitFavour.size() > 0) {
							JSONArray regionArray = new JSONArray((String) ((Map) listTransitFavour.get(0)).get("regionList"));
							boolean inRegion = false;	// 输送地址是否在设置的地区之内；
							for (int iRegion = 0; iRegion < regionArray.length(); iRegion++) {
								JSONObject record = (JSONObject) regionArray.opt(iRegion);
								if (record.get("provinceId").toString().equals(sProvinceId)) {
									inRegion = true;
									break;
								}
							}
							double mnyLimit = CommonUtils.parseFloatOrZero((String)(((Map) listTransitFavour.get(0)).get("mnyLimit")));
							double companyMoney = getCompanyProductsMoney(listProduct.get(iCompany).get("companyId").toString(), "");
							if(!inRegion && companyMoney >= mnyLimit) {
								String freeId = (String)((Map) listTransitFavour.get(0)).get("id");
								listProduct.get(iCompany).put("freightId", freeId);
								tvSellerTransitFavour.setText(String.format(getString(R.string.RMB_Money), CommonUtils.parseFloatOrZero(listProduct.get(iCompany).get("transitMoney").toString())));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					layTransitFavour.setVisibility(View.GONE);
				}
				updateCurCompanyMoney(iCompany);
			}
		}
	}

	/**
	 * Seller total equals subtotal plus shipping, minus free shipping, minus the seller offer.
	 * Free shipping equals the whole shipping cost when freightId is set and 0 otherwise. Example:
	 * 100 + 10 - 10 - 5 shows "￥95.00".
	 */
	final void updateCurCompanyMoney(int iCompany) {
		double mnyOrder = CommonUtils.parseFloatOrZero(listProduct.get(iCompany).get("mnyOrder").toString());
		double mnyTansit = CommonUtils.parseFloatOrZero(listProduct.get(iCompany).get("transitMoney").toString());
		double mnyFree = mnyTansit;
		if (!(listProduct.get(iCompany).get("freightId").toString().length() > 0)) {
			mnyFree = 0;
		}
		double mnyFavour = CommonUtils.parseFloatOrZero(listProduct.get(iCompany).get("favour").toString());	//这里的优惠使用卖家的优惠，而与运费无关
		TextView tvCompanyMoney = (TextView)listProduct.get(iCompany).get("objCompanyMoney");
		String strMoney = String.format("￥%.2f", mnyOrder + mnyTansit - mnyFree - mnyFavour);
		tvCompanyMoney.setText(strMoney);
    }

    /**
     * Copies the current address fields into the header views and shows the update hint only while
     * bAddrUpdate is true.
     */
    protected void displayAddressInfor() {
    	 TextView txtAddrName = (TextView)findViewById(R.id.txtAddrName);
    	 txtAddrName.setText(sAddressName);
    	 TextView txtAddrMobile = (TextView)findViewById(R.id.txtAddrMobile);
    	 txtAddrMobile.setText(sAddressTel);
    	 TextView txtAddrAddress = (TextView)findViewById(R.id.txtAddrAddress);
    	 txtAddrAddress.setText(sAddressStr);
    	 TextView tvUpdateHint = (TextView)findViewById(R.id.tvUpdateHint);
    	 tvUpdateHint.setVisibility(bAddrUpdate ? View.VISIBLE : View.GONE);
	}
    
    /**
     * Sends the stored credentials as "getAddrReceive" through handlerSearch; the reply goes to
     * processReturnDataAddress.
     */
    protected void doSearchAddressAction() {
    	JSONObject jDevice = new JSONObject();
		try {
			jDevice.put("userId", AppConstants.userName);
			jDevice.put("userPwd", AppConstants.loginPwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		handlerSearch.requestWithLoading(true, "getAddrReceive", jDevice.toString());
	}
	
	/**
	 * Each call uses its own HandlerThread. On success it replaces listTransit and then runs three
	 * steps in a fixed order. updateAllSellerTransitType picks the default method and sets
	 * "transitMoney". updateAllSellerTransitFavour reads that cost. updateTransitAndAllMoney sums
	 * the results. A reply with empty "returnData" only clears listTransit, and errors are
	 * ignored.
	 */
	protected void doSearchTransitAction() {
    	HandlerThread handler = new HandlerThread(this);
		handler.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusSuccess(JSONObject rootJson) throws Exception {
				listTransit.clear();
				if(rootJson.getString("returnData").length() > 0) {
					JSONObject recordRoot = rootJson.getJSONObject("returnData");
					if(recordRoot.getString("companyList").length() > 0) {
						JSONArray recordArray = recordRoot.getJSONArray("companyList");
						for (int iRecord = 0; iRecord < recordArray.length(); iRecord++) {
							JSONObject record = (JSONObject) recordArray.opt(iRecord);
							Map<String, String> appItem = new HashMap<>();
							appItem.put("companyId", record.getString("companyId"));
							appItem.put("transitList", record.getString("transitList"));
							listTransit.add(appItem);
						}
					}
					updateAllSellerTransitType();
					updateAllSellerTransitFavour();
					updateTransitAndAllMoney();
				}
			}

			@Override
			public void ProcessStatusError(int iErrCode, int errCount, String errMsg) {
			}
		});
		JSONObject jData = new JSONObject();
		try {
			jData.put("userId", AppConstants.userName);
			jData.put("userPwd", AppConstants.loginPwd);
			// The cost depends on the delivery address, so every address change calls this again.
			jData.put("addressId", sAddressId);
            JSONArray companyArray = new JSONArray();
			for(int iCompany=0; iCompany<listProduct.size(); iCompany++) {
                if (listProduct.get(iCompany).get("type").equals("1")) {
                    JSONObject companyInfor = new JSONObject();

                    companyInfor.put("companyId", listProduct.get(iCompany).get("companyId"));
                    JSONArray productArray = new JSONArray();
                    String idProduct = "";
                    int numProduct = 0;
					String postage = "";
                    for (int iProduct = 0; iProduct < listProduct.size(); iProduct++) {
                        if (listProduct.get(iCompany).get("companyId").equals(listProduct.get(iProduct).get("companyId"))) {
                            if (listProduct.get(iProduct).get("type").equals("2")) {
								if(idProduct.length() <= 0) {
									idProduct = listProduct.get(iProduct).get("productId").toString();
								}
								if(postage.length() <= 0) {
									postage = listProduct.get(iProduct).get("postage").toString();
								}
								numProduct += CommonUtils.parseIntOrZero(listProduct.get(iProduct).get("numsBuy").toString());
								// A group of rows closes at the last row, before a seller row, or
								// before an item row with another productId. Example: A(2), A(3),
								// B(1) sends A with 5 and B with 1. The group's postage comes from
								// its first row.
								if(iProduct == listProduct.size()-1 || (iProduct < listProduct.size()-1 && listProduct.get(iProduct+1).get("type").equals("1"))
										|| (iProduct < listProduct.size()-1 && listProduct.get(iProduct+1).get("type").equals("2") && !listProduct.get(iProduct+1).get("productId").equals(listProduct.get(iProduct).get("productId")))) {
									if(idProduct.length() > 0 && numProduct > 0) {
										JSONObject jItem = new JSONObject();
										jItem.put("productId", idProduct);
										if(postage.equals("1")) {
											jItem.put("productNums", "0");	//postage为1时数量传0
										}else {
											jItem.put("productNums", String.valueOf(numProduct));
										}
										productArray.put(jItem);
									}
									idProduct = "";
									numProduct = 0;
									postage = "";
								}
                            }
                        }
                    }
                    companyInfor.put("productList", productArray);
                    companyArray.put(companyInfor);
                }
            }
            jData.put("companyList", companyArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		handler.request(true, "getTransitMoney", jData.toString());
	}
	
	/**
	 * Checks run in a fixed order: pending address update, missing address (which opens the add
	 * screen), a total of 0 or less, and any seller without a transitId. Only then is
	 * "setOrderConfirm" sent. Success logs a statistics event and hands over to
	 * processReturnSubmitOrder; an error shows the server message.
	 */
	protected void doSubmitOrderAction() {
    	if (bAddrUpdate) {
			CommonUtils.showShortToast(this, getString(R.string.OrderConfirm_AddrUpdateHint));
			return;
		}
		if(sAddressId.length() <= 0) {
			CommonUtils.showShortToast(this, getString(R.string.OrderConfirm_NoAddressHint));
			Intent intent = new Intent(this, AddressEditActivity.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, START_ADD_ADDRESS);
			return;
		}
		if(mnyAllOrder <= 0) {
			CommonUtils.showShortToast(this, getString(R.string.OrderConfirm_MoneyErrHint));
			return;
		}
		//检测是否每个卖家都已选择运送方式
		boolean errTransit = false;
		for(int iCompany=0; iCompany<listProduct.size(); iCompany++) {
			if (listProduct.get(iCompany).get("type").equals("1")) {
				JSONObject jData = new JSONObject();
				if(listProduct.get(iCompany).get("transitId").toString().length() <= 0){
					errTransit = true;
					break;
				}
			}
		}
		if(errTransit){
			CommonUtils.showShortToast(this, getString(R.string.OrderConfirm_NoTransitType));
			return;
		}
		// A separate handler is used, so the submit reply does not go through the address
		// callback.
		HandlerThread handler = new HandlerThread(this, true);
		handler.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusSuccess(JSONObject jObject) throws Exception {	            
				// The event label is the channel read from the "BaiduMobAd_CHANNEL" metadata,
				// counted once per successful submission.
				StatService.onEvent(OrderConfirmActivity.this, "AddOrder", CommonUtils.readMetaData(OrderConfirmActivity.this, "BaiduMobAd_CHANNEL"), 1);
				processReturnSubmitOrder(jObject);
			}

			@Override
			public void ProcessStatusError(int iErrCode, int errCount, String errMsg) {
				CommonUtils.showLongToast(OrderConfirmActivity.this, errMsg);
			}
		});
		JSONObject jData = new JSONObject();
		try {
			jData.put("userId", AppConstants.userName);
			jData.put("userPwd", AppConstants.loginPwd);
			jData.put("addressId", sAddressId);
			
			JSONArray companyArray = new JSONArray();
			for(int iCompany=0; iCompany<listProduct.size(); iCompany++) {
	            if (listProduct.get(iCompany).get("type").equals("1")) {
	            	JSONObject companyInfor = new JSONObject();	        
					companyInfor.put("companyId", listProduct.get(iCompany).get("companyId"));
					companyInfor.put("transitId", listProduct.get(iCompany).get("transitId"));
					// The memo is URL-encoded as UTF-8. Any exception while building the payload
					// is only logged, and the request is still sent with what was built.
					companyInfor.put("buyMemo", URLEncoder.encode(listProduct.get(iCompany).get("memo").toString(), "UTF-8"));
					JSONArray productArray = new JSONArray();
					for(int iProduct=0; iProduct<listProduct.size(); iProduct++) {
	            		if(listProduct.get(iCompany).get("companyId").equals(listProduct.get(iProduct).get("companyId"))) {
	            			if(listProduct.get(iProduct).get("type").equals("2")) {
								JSONObject jItem = new JSONObject();
								jItem.put("itemId", listProduct.get(iProduct).get("itemId"));
								jItem.put("numsBuy", listProduct.get(iProduct).get("numsBuy"));
								jItem.put("favourId", listProduct.get(iProduct).get("favourId"));
	            				productArray.put(jItem);           	            			
		            		}
	            		}
	            	}
					companyInfor.put("productList", productArray);
					companyInfor.put("reduceId", listProduct.get(iCompany).get("reduceId"));
					companyInfor.put("favourId", listProduct.get(iCompany).get("favourId"));
	                companyInfor.put("freightId", listProduct.get(iCompany).get("freightId"));
					companyArray.put(companyInfor);
	            }
            }
            jData.put("companyList", companyArray);
            jData.put("channel", CommonUtils.readMetaData(OrderConfirmActivity.this, "BaiduMobAd_CHANNEL"));
            jData.put("devSerial", CommonUtils.getWifiMacAddress(OrderConfirmActivity.this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.request(true, "setOrderConfirm", jData.toString());
	}
	
	/**
	 * Sums "numsBuy" over every item row of the seller; unparsable quantities go through
	 * parseIntOrZero.
	 */
	protected int getCompanyAllProductNums(String companyId) {
		int nums = 0;
		for(int iProduct=0; iProduct<listProduct.size(); iProduct++) {
            if (listProduct.get(iProduct).get("type").equals("2") && listProduct.get(iProduct).get("companyId").equals(companyId)) {
            	nums += CommonUtils.parseIntOrZero(listProduct.get(iProduct).get("numsBuy").toString());
            }
		}
		return nums;
	}
	
	/**
	 * Same sum as getCompanyAllProductNums, restricted to one productId.
	 */
	protected int getCompanyProductNums(String companyId, String productId) {
		int nums = 0;
		for(int iProduct=0; iProduct<listProduct.size(); iProduct++) {
            if (listProduct.get(iProduct).get("type").equals("2") && listProduct.get(iProduct).get("companyId").equals(companyId)
					&& listProduct.get(iProduct).get("productId").equals(productId)) {
            	nums += CommonUtils.parseIntOrZero(listProduct.get(iProduct).get("numsBuy").toString());
            }
		}
		return nums;
	}
	
	/**
	 * Adds price times numsBuy for the seller's items. A non-empty sProduct is parsed as a JSON
	 * array of objects with "productId", and items not in it are skipped. If parsing fails or the
	 * array is empty, every item counts. Example: items A at 10 x 2 and B at 5 x 1, filtered to A
	 * only, give 20.
	 */
	protected double getCompanyProductsMoney(String companyId, String sProduct) {
		double request = 0.00;
		for(int iProduct=0; iProduct<listProduct.size(); iProduct++) {
            if (listProduct.get(iProduct).get("type").equals("2") && listProduct.get(iProduct).get("companyId").equals(companyId)) {
            	//此时检测商品是否参与打折
				boolean bMember = false;
            	if(sProduct.length() > 0) {
            		//表示这里存在需要使用会员折扣的商品情况；
					JSONArray jArray = null;
					try {
						jArray = new JSONArray(sProduct);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(jArray != null && jArray.length() > 0) {
						for (int iItem = 0; iItem < jArray.length(); iItem++) {
							JSONObject jItem = (JSONObject) jArray.opt(iItem);
							try {
								if (jItem.getString("productId").equals(listProduct.get(iProduct).get("productId"))) {
									bMember = true;
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						//不在商品列表中的商品不计算
						if(!bMember) {
							continue;
						}
					}
				}
				if(bMember){
					double mnyItem = CommonUtils.parseDoubleSafe(listProduct.get(iProduct).get("price").toString());
					int numsBuy = CommonUtils.parseIntOrZero(listProduct.get(iProduct).get("numsBuy").toString());
					request += (mnyItem * numsBuy);
				}else {
					double mnyItem = CommonUtils.parseDoubleSafe(listProduct.get(iProduct).get("price").toString());
					int numsBuy = CommonUtils.parseIntOrZero(listProduct.get(iProduct).get("numsBuy").toString());
					request += (mnyItem * numsBuy);
				}
            }
		}
		return request;
	}

	/**
	 * Returns the number of item rows for the seller; the parsed ids are collected only to count
	 * them, so repeated productIds are counted each time.
	 */
	protected int getSortNum(String sCompanyId) {
		List<Integer> idProduct = new ArrayList<>();
		for(int iProduct=0; iProduct<listProduct.size(); iProduct++) {
	        if (listProduct.get(iProduct).get("type").equals("2") && listProduct.get(iProduct).get("companyId").equals(sCompanyId)) {
	        	idProduct.add(CommonUtils.parseIntOrZero(listProduct.get(iProduct).get("productId").toString()));
	        }
		}
		return idProduct.size();
	}
	
    /**
     * Uses the first listTransit entry for the seller. It parses its "transitList" and URL-decodes
     * each "name". A parse failure keeps the options read so far, and an unknown seller gives an
     * empty list.
     */
    protected List<Map<String,String>> getTransitListFromCompany(String companyId) {
		List<Map<String,String>> request = new ArrayList<>();
		for(int iRecord=0; iRecord<listTransit.size(); iRecord++) {
			if(listTransit.get(iRecord).get("companyId").equals(companyId)) {
				try {
					JSONArray jArray = new JSONArray(listTransit.get(iRecord).get("transitList"));
					for (int iItem = 0; iItem < jArray.length(); iItem++) {
						JSONObject jItem = (JSONObject) jArray.opt(iItem);
						Map<String, String> appItem = new HashMap<>();
						appItem.put("id", jItem.getString("id"));
						appItem.put("name", URLDecoder.decode(jItem.getString("name"), "UTF-8"));
						appItem.put("money", jItem.getString("money"));
						request.add(appItem);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
		return request;
	}

    /**
     * After a pick, the address fields are replaced and shipping is fetched again for the new
     * address. "update" changes the flag only when present, and an empty id clears listAddress and
     * shows the no-address layout. After an add, the seller blocks are removed and the address
     * request repeats; processReturnDataAddress then rebuilds the blocks, so clearing first avoids
     * duplicates.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK) {
			if(requestCode == START_SEL_ADDRESS) {
				if(data != null && data.getExtras() != null) {
	                sAddressId = data.getExtras().getString("id");
					sAddressName = data.getExtras().getString("name");
					sAddressTel = data.getExtras().getString("tel");
					sAddressStr = data.getExtras().getString("addr");
					String sUpdate = data.getExtras().getString("update");
					sProvinceId = data.getExtras().getString("provinceId");
					if(sUpdate != null) {
						bAddrUpdate = sUpdate.equals("1");
					}
					if(sAddressId.length() <= 0) {
						 listAddress.clear(); 
						 RelativeLayout layAddrNo = (RelativeLayout)findViewById(R.id.layAddrNo);
					     RelativeLayout layAddrHave = (RelativeLayout)findViewById(R.id.layAddrHave);
					     ImageView imgAddrArrow = (ImageView)findViewById(R.id.arrow);
					     layAddrHave.setVisibility(View.GONE);
					     layAddrNo.setVisibility(View.VISIBLE);
					     imgAddrArrow.setVisibility(View.GONE);
					}
					displayAddressInfor();	
					doSearchTransitAction();
				}
			}
			if(requestCode == START_ADD_ADDRESS) {
				layCompanyList.removeAllViews();
				doSearchAddressAction();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Creates the lists and views and wires the address row and submit button. It ends by
	 * requesting addresses, which starts the whole build chain.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_confirm);
		MyApplication.getInstance().addActivity(this);
		setTitleMenu(null, null);
		initTitle(R.string.Title_OrderConfirm);
		listProduct = new ArrayList<>();
		listAddress = new ArrayList<>();
		listTransit = new ArrayList<>();
		inflater = LayoutInflater.from(this);
		layCompanyList = (LinearLayout)findViewById(R.id.layCompanyList);
		// The intent's list replaces the empty list created above; every later method reads the
		// maps from this list.
		listProduct=(List<Map<String,Object>>)getIntent().getSerializableExtra("productList");

		layAddrReceive = (RelativeLayout)findViewById(R.id.layAddrReceive);
		layAddrReceive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no addresses the add screen opens; otherwise the select screen opens with
				// the current id so it can mark it.
				if(listAddress.size() <= 0) {
					CommonUtils.showShortToast(OrderConfirmActivity.this, getString(R.string.OrderConfirm_NoAddressHint));
					Intent intent = new Intent(OrderConfirmActivity.this, AddressEditActivity.class);
					intent.putExtra("type", 1);
					startActivityForResult(intent, START_ADD_ADDRESS);
				}else {
					Intent intent = new Intent(OrderConfirmActivity.this, AddressSelActivity.class);
					intent.putExtra("type", 0);
					intent.putExtra("id", sAddressId);
					startActivityForResult(intent, START_SEL_ADDRESS);
				}
			}
		});
		Button btnOK = (Button) findViewById(R.id.btnOrderOk); 	
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		    	doSubmitOrderAction();
			}
        });
		
		handlerSearch = new HandlerThread(this);
		handlerSearch.bindLoadingView((FrameLayout) findViewById(R.id.layAll), (RelativeLayout) findViewById(R.id.layDispAll));
		handlerSearch.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusSuccess(JSONObject rootJson) throws Exception {
				processReturnDataAddress(rootJson);
			}

			@Override
			public void ProcessStatusError(int iErrCode, int errCount, String errMsg) {
			}
		});
		doSearchAddressAction();
	}
    
    /**
     * Parses and URL-decodes the address list; a missing "update" defaults to "0". It picks the
     * first address whose "default" is "1", or the first address otherwise. With no address it
     * shows a hint and opens the add screen. Either way it then builds the seller blocks and
     * requests shipping.
     */
    protected void processReturnDataAddress(JSONObject rootJson) throws Exception {
		if(rootJson.getString("returnData").length() > 0) {
	        JSONObject dataRoot = rootJson.getJSONObject("returnData");
	        if(dataRoot.getString("addressList").length() > 0) {   
		        JSONArray recordArray = dataRoot.getJSONArray("addressList");
		        for(int iRecord=0; iRecord<recordArray.length(); iRecord++) {
		    		JSONObject record = (JSONObject)recordArray.opt(iRecord);
		    		Map<String,String> appItem = new HashMap<>();
		    		appItem.put("id", record.getString("id"));
		    		appItem.put("name", URLDecoder.decode(record.getString("name"), "UTF-8"));
		    		appItem.put("tel", URLDecoder.decode(record.getString("mobile"), "UTF-8"));
					appItem.put("address", URLDecoder.decode(record.getString("address"), "UTF-8"));
		    		appItem.put("default", record.getString("default"));
					appItem.put("update", record.has("update") ? record.getString("update") : "0");
					appItem.put("provinceId", record.getString("provinceId"));
		    		listAddress.add(appItem);
		    	}
	        }
	    }
		RelativeLayout layAddrNo = (RelativeLayout)findViewById(R.id.layAddrNo);
		RelativeLayout layAddrHave = (RelativeLayout)findViewById(R.id.layAddrHave);
		ImageView imgAddrArrow = (ImageView)findViewById(R.id.arrow);
		if(listAddress.size() > 0) {
			//使用默认地址，没有默认地址时使用第一个
			int idxDefault = 0;
			for(int iRecord=0; iRecord<listAddress.size(); iRecord++) {
	    		if(listAddress.get(iRecord).get("default").equals("1")) {
	    			idxDefault = iRecord;
	    			break;
	    		}
	    	}
			sAddressId = listAddress.get(idxDefault).get("id");
			sAddressName = listAddress.get(idxDefault).get("name");
			sAddressTel = listAddress.get(idxDefault).get("tel");
			sAddressStr = listAddress.get(idxDefault).get("address");
			bAddrUpdate = listAddress.get(idxDefault).get("update").equals("1");
			sProvinceId = listAddress.get(idxDefault).get("provinceId");
			layAddrNo.setVisibility(View.GONE);
			layAddrHave.setVisibility(View.VISIBLE);
			imgAddrArrow.setVisibility(View.VISIBLE);
			displayAddressInfor();
		}else{
			CommonUtils.showShortToast(OrderConfirmActivity.this, getString(R.string.OrderConfirm_NoAddressHint));
			layAddrHave.setVisibility(View.GONE);
			layAddrNo.setVisibility(View.VISIBLE);
			imgAddrArrow.setVisibility(View.GONE);
			Intent intent = new Intent(this, AddressEditActivity.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, START_ADD_ADDRESS);
		}
		displayAllProductList();
		doSearchTransitAction();
		layAddrReceive.setFocusable(true);
		layAddrReceive.requestFocus();
    }

    /**
     * Collects each order's id, its "orderNo" (or the id when absent) and its money rounded with
     * Locale.US. It then finishes the activities through MyApplication and opens the payment
     * screen with that list.
     */
    protected void processReturnSubmitOrder(JSONObject rootJson) throws Exception {
		ArrayList<Map<String,String>> listOrder = new ArrayList<>();
		if(rootJson.getString("returnData").length() > 0) {
	        JSONObject recordRoot = rootJson.getJSONObject("returnData");
	        if(recordRoot.getString("orderList").length() > 0) {
				JSONArray recordArray = recordRoot.getJSONArray("orderList");
				for (int iRecord = 0; iRecord < recordArray.length(); iRecord++) {
					JSONObject itemInfor = (JSONObject) recordArray.opt(iRecord);
					Map<String, String> mapRecord = new HashMap<>();
					mapRecord.put("id", itemInfor.getString("id"));
					if (itemInfor.has("orderNo")) {
						mapRecord.put("no", itemInfor.getString("orderNo"));
					} else {
						mapRecord.put("no", itemInfor.getString("id"));
					}
					mapRecord.put("money", String.format(Locale.US, "%.2f", CommonUtils.parseDoubleSafe(itemInfor.getString("money"))));
					listOrder.add(mapRecord);
				}
			}
	    }
		MyApplication.getInstance().finishAll();
		Intent intent = new Intent(this, OrderPayNewActivity.class);
		intent.putExtra("orderList", listOrder);
		startActivity(intent);
	}

	/**
	 * For each seller, picks the cheapest shipping option and stores its id and cost. A strict
	 * comparison keeps the first of equal costs, so costs 12, 8, 8 choose the second. A seller
	 * without options gets an empty transitId and a cost of 0.
	 */
	@SuppressLint("SetTextI18n")
	protected void updateAllSellerTransitType(){
		for (int iCompany = 0; iCompany < listProduct.size(); iCompany++) {
			if (listProduct.get(iCompany).get("type").equals("1")) {
				String idCompany = listProduct.get(iCompany).get("companyId").toString();
				TextView tvTransitType = (TextView)listProduct.get(iCompany).get("objTransitType");
				List<Map<String,String>> transitList = getTransitListFromCompany(idCompany);
				double minPrice = Double.MAX_VALUE;
				int idxTransit = -1;
				String idTransit = "";
				if (transitList.size() > 0) {
					for (int iRecord = 0; iRecord < transitList.size(); iRecord++) {
						double mnyTransit = CommonUtils.parseFloatOrZero(transitList.get(iRecord).get("money"));
						if (mnyTransit < minPrice) {
							idTransit = transitList.get(iRecord).get("id");
							minPrice = mnyTransit;
							idxTransit = iRecord;
						}
					}
					if (idxTransit >= 0) {
						tvTransitType.setText(transitList.get(idxTransit).get("name") + String.format(getString(R.string.RMB_Money), CommonUtils.parseFloatOrZero(transitList.get(idxTransit).get("money"))));
					}else{
						minPrice = 0;
						tvTransitType.setText("");
					}
				}else {
					minPrice = 0;
				}
				listProduct.get(iCompany).put("transitId", idTransit);
				listProduct.get(iCompany).put("transitMoney",minPrice);
				updateCurCompanyMoney(iCompany);
			}
		}
	}

	/**
	 * Among offers whose restricted subtotal reaches "mnyLimit", keeps the one with the largest
	 * "mnyFavour". Ties keep the first, and an offer worth 0 is never chosen. Type "3" goes to
	 * "reduceId" and any other type to "favourId". With no qualifying offer both ids become empty
	 * and "favour" becomes 0.0.
	 */
	protected void updateCurSellerFavour(int idxProduct){
		List listFavour = (List)listProduct.get(idxProduct).get("sellerFavourAll");
		String sCompanyId = listProduct.get(idxProduct).get("companyId").toString();
		String type = "0";
		double mnyFavour = 0;
		String recIdFavour = "";
		for(int iRecord=0; iRecord<listFavour.size(); iRecord++) {
			double companyMoney = getCompanyProductsMoney(sCompanyId, (String)((Map)listFavour.get(iRecord)).get("productList"));
			double mnyLimit = CommonUtils.parseFloatOrZero((String)((Map)listFavour.get(iRecord)).get("mnyLimit"));
			String[] aFavour = getResources().getStringArray(R.array.strOrderFavourType);
			int tt = CommonUtils.parseIntSafe((String)(((Map) listFavour.get(iRecord)).get("type")));
			if(companyMoney >= mnyLimit){
				double mnyRecord = CommonUtils.parseFloatOrZero((String)(((Map) listFavour.get(iRecord)).get("mnyFavour")));
				if(mnyRecord > mnyFavour) {
					recIdFavour = ((String)((Map) listFavour.get(iRecord)).get("id"));
					type = ((String)((Map) listFavour.get(iRecord)).get("type"));
					mnyFavour = mnyRecord;
				}
			}
		}
		if(type.equals("3")) {
			listProduct.get(idxProduct).put("reduceId", recIdFavour);
			listProduct.get(idxProduct).put("favourId", "");
		}else{
			listProduct.get(idxProduct).put("reduceId", "");
			listProduct.get(idxProduct).put("favourId", recIdFavour);
		}
		listProduct.get(idxProduct).put("favour", mnyFavour);
		TextView tvFavour = (TextView)listProduct.get(idxProduct).get("objSellerFavour");
		tvFavour.setText(String.format(getString(R.string.RMB_Money), mnyFavour));
	}

	/**
	 * Rewrites only the stored price view of the given row from its current "price".
	 */
	@SuppressLint("SetTextI18n")
	protected void updateProductPriceDisplay(int iIndex){
		TextView tvProductPrice =  (TextView)listProduct.get(iIndex).get("objProductPrice");
		tvProductPrice.setText("￥"+listProduct.get(iIndex).get("price").toString());
	}

	/**
	 * Sums shipping, free shipping and seller offers over seller rows, and price times quantity
	 * over item rows. The grand total is goods plus shipping, minus free shipping, minus offers.
	 * Example: 200 + 15 - 10 - 20 = 185.00. "favour" is cast straight to Double, so every seller
	 * row must hold a Double under that key.
	 */
	@SuppressLint("SetTextI18n")
	protected void updateTransitAndAllMoney(){
		double mnyTransit = 0;
		double mnyBuy = 0;
		double mnyFree = 0;
		double mnyFavour = 0;
		for (int iRecord = 0; iRecord < listProduct.size(); iRecord++) {	//更新运费
			if (listProduct.get(iRecord).get("type").equals("1")) {
				mnyTransit += CommonUtils.parseFloatOrZero(listProduct.get(iRecord).get("transitMoney").toString());
				double mnyItem = CommonUtils.parseFloatOrZero(listProduct.get(iRecord).get("transitMoney").toString());
				if (!(listProduct.get(iRecord).get("freightId").toString().length() > 0)) {
					mnyItem = 0;
				}
				mnyFree += mnyItem;
				mnyFavour += ((Double) (listProduct.get(iRecord).get("favour")));
			}else{
				double mnyProduct = CommonUtils.parseDoubleSafe(listProduct.get(iRecord).get("price").toString());
				int numProduct = CommonUtils.parseIntOrZero(listProduct.get(iRecord).get("numsBuy").toString());
				mnyBuy += mnyProduct * numProduct;
			}
		}
		RelativeLayout layAllSellerFavour = (RelativeLayout)findViewById(R.id.layAllSellerFavour);
		if(mnyFavour > 0){
			layAllSellerFavour.setVisibility(View.VISIBLE);
			TextView tvSumFavour = (TextView)findViewById(R.id.tvSumFavour);
			tvSumFavour.setText("￥"+String.format("%.2f", (mnyFavour)));
		}else{
			layAllSellerFavour.setVisibility(View.GONE);
		}
		int allSortNum = 0;
		for (int iRecord = 0; iRecord < listProduct.size(); iRecord++){	//更新总计商品数量
			if(listProduct.get(iRecord).get("type").equals("2")){
				allSortNum += CommonUtils.parseIntOrZero(listProduct.get(iRecord).get("numsBuy").toString());
			}
		}
		TextView tvSortNum=(TextView)findViewById(R.id.allSortNum);
		tvSortNum.setText("共"+getAllCompanyProductSort()+"种"+ allSortNum +"件");
		TextView tvGoodsMoney = (TextView)findViewById(R.id.tvSumMoneyHint);
		tvGoodsMoney.setText(getString(R.string.OrderConfirm_MoneyAll));


		TextView tvYunJine = (TextView)findViewById(R.id.tv_yunfei);
		// The displayed shipping is the net amount after free shipping.
		tvYunJine.setText(String.format(getString(R.string.OrderConfirm_Yunfei), mnyTransit - mnyFree));
		TextView tvSumMoney = (TextView)findViewById(R.id.tvSumMoney);
		mnyAllOrder = mnyBuy + mnyTransit - mnyFree - mnyFavour;	// 还是需要减去适用的折扣信息；
		tvSumMoney.setText("￥"+String.format("%.2f", (mnyAllOrder)));
	}
}
