/*
 * Custom RongIM message type registered as "app:custom4". It carries no fields, encodes to an
 * empty byte array and parcels as a single empty string, like the other warning message types.
 */
package com.braberia.cloud;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * The tag value is the type name used to match received messages to this class, so it must stay
 * distinct from the custom2 and custom3 types.
 */
@MessageTag(flag = 1, value = "app:custom4")
 public class QRcodeWarningMessage extends MessageContent {

	public QRcodeWarningMessage() {
	}

	/**
	 * The received payload is not read, since there is nothing to decode.
	 */
	public QRcodeWarningMessage(byte[] data) {
	}

	@Override
	public byte[] encode() {
		String content = "";
		return content.getBytes();
	}

	public QRcodeWarningMessage(Parcel in) {
		// Consumes the empty string that writeToParcel writes and discards it.
		ParcelUtils.readFromParcel(in);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeToParcel(dest, "");

	}

	public static final Parcelable.Creator<QRcodeWarningMessage> CREATOR = new Parcelable.Creator<QRcodeWarningMessage>() {

		@Override
		public QRcodeWarningMessage createFromParcel(Parcel source) {
			return new QRcodeWarningMessage(source);
		}

		@Override
		public QRcodeWarningMessage[] newArray(int size) {
			return new QRcodeWarningMessage[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
