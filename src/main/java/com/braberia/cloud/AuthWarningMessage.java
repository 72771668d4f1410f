/*
 * Custom RongIM message type registered under the tag value "app:custom3" with no payload:
 * encoding yields an empty byte array and parceling writes one empty string. ConversationActivity
 * inserts it locally when the identity check is not passed, and AuthWarningItemProvider draws it.
 */
package com.braberia.cloud;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(flag = 1, value = "app:custom3")
public class AuthWarningMessage extends MessageContent {

	public AuthWarningMessage() {
	}

	/**
	 * The incoming bytes are ignored because there are no fields to restore.
	 */
	public AuthWarningMessage(byte[] data) {
	}

	@Override
	public byte[] encode() {
		String content = "";
		return content.getBytes();
	}

	public AuthWarningMessage(Parcel in) {
		// Consumes the empty string written by writeToParcel; the value is not kept.
		ParcelUtils.readFromParcel(in);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeToParcel(dest, "");

	}

	public static final Parcelable.Creator<AuthWarningMessage> CREATOR = new Parcelable.Creator<AuthWarningMessage>() {

		@Override
		public AuthWarningMessage createFromParcel(Parcel source) {
			return new AuthWarningMessage(source);
		}

		@Override
		public AuthWarningMessage[] newArray(int size) {
			return new AuthWarningMessage[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
