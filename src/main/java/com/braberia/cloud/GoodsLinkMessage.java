/*
 * Carries a product card between chat clients and between processes. On the wire, encode writes
 * the six strings as one JSON object and the byte[] constructor reads it back. For Android IPC,
 * writeToParcel and the Parcel constructor, reached through CREATOR, carry the same six fields in
 * one fixed order. Only the image, title, price and quantity have getters, which
 * GoodsLinkItemProvider uses to draw the card.
 */
package com.braberia.cloud;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product card put into a private chat with the seller: the seller's id and the product's id,
 * image, title, lowest price and least quantity to buy. encode sends them as one JSON object,
 * which the byte[] constructor reads back.
 */
@MessageTag(flag = 3, value = "app:custom1")
public class GoodsLinkMessage extends MessageContent {
	private String targetId;
	private String productId;
	private String productImage;
	private String productTitle;
	private String productPrice;
	private String beginNums;

	public GoodsLinkMessage(String targetId, String productId, String productImage,
			String productTitle, String productPrice, String beginNums) {
		this.targetId = targetId;
		this.productId = productId;
		this.productImage = productImage;
		this.productTitle = productTitle;
		this.productPrice = productPrice;
		this.beginNums = beginNums;
	}

	public GoodsLinkMessage(byte[] data) {
		try {
			// new String here and getBytes in encode both use the platform default charset, UTF-8
			// on Android, so the two agree.
			JSONObject json = new JSONObject(new String(data));
			// optString gives "" for a missing key, so absent fields come back empty, not null.
			targetId = json.optString("targetId");
			productId = json.optString("productId");
			productImage = json.optString("productImage");
			productTitle = json.optString("productTitle");
			productPrice = json.optString("productPrice");
			beginNums = json.optString("beginNums");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getProductImage() {
		return productImage;
	}

	public String getProductTitle() {
		return productTitle;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public String getBeginNums() {
		return beginNums;
	}

	@Override
	public byte[] encode() {
		JSONObject json = new JSONObject();
		try {
			// put with a null value drops the key, so a null field is left out and decodes as "".
			json.put("targetId", targetId);
			json.put("productId", productId);
			json.put("productImage", productImage);
			json.put("productTitle", productTitle);
			json.put("productPrice", productPrice);
			json.put("beginNums", beginNums);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString().getBytes();
	}

	/**
	 * Reads the six values in the order writeToParcel wrote them.
	 */
	public GoodsLinkMessage(Parcel in) {
		targetId = ParcelUtils.readFromParcel(in);
		productId = ParcelUtils.readFromParcel(in);
		productImage = ParcelUtils.readFromParcel(in);
		productTitle = ParcelUtils.readFromParcel(in);
		productPrice = ParcelUtils.readFromParcel(in);
		beginNums = ParcelUtils.readFromParcel(in);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A field added here must be read at the same position in the Parcel constructor.
		ParcelUtils.writeToParcel(dest, targetId);
		ParcelUtils.writeToParcel(dest, productId);
		ParcelUtils.writeToParcel(dest, productImage);
		ParcelUtils.writeToParcel(dest, productTitle);
		ParcelUtils.writeToParcel(dest, productPrice);
		ParcelUtils.writeToParcel(dest, beginNums);
	}

	/**
	 * Parcel uses CREATOR to rebuild messages through the Parcel constructor.
	 */
	public static final Parcelable.Creator<GoodsLinkMessage> CREATOR = new Parcelable.Creator<GoodsLinkMessage>() {

		@Override
		public GoodsLinkMessage createFromParcel(Parcel source) {
			return new GoodsLinkMessage(source);
		}

		@Override
		public GoodsLinkMessage[] newArray(int size) {
			return new GoodsLinkMessage[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
