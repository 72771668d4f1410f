/*
 * Custom RongIM message type with no payload, under the tag value "app:custom2".
 * ConversationActivity inserts it into a private chat as the general warning, both when the user
 * is authenticated and when the status check fails. Encoding gives an empty byte array, and the
 * parcel form is one empty string.
 */
package com.braberia.cloud;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(flag = 1, value = "app:custom2")
public class RongWarningMessage extends MessageContent {

    public RongWarningMessage() {
    }

    /**
     * Ignores the bytes, since there is no state to rebuild.
     */
    public RongWarningMessage(byte[] data) {
    }

    @Override
    public byte[] encode() {
        String content = "";
        return content.getBytes();
    }

    public RongWarningMessage(Parcel in) {
        // Reads back the empty string from writeToParcel and drops it.
        ParcelUtils.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, "");
    }

    /**
     * Required by Parcelable; rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<RongWarningMessage> CREATOR = new Parcelable.Creator<RongWarningMessage>() {

        @Override
        public RongWarningMessage createFromParcel(Parcel source) {
            return new RongWarningMessage(source);
        }

        @Override
        public RongWarningMessage[] newArray(int size) {
            return new RongWarningMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
