// Stands in for the Rong IM SDK (io.rong.message.InformationNotificationMessage), which no
// registry serves.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A grey notice line inside a conversation. The app only tests for this type, so the stand-in
 * carries no text: it encodes as an empty JSON object and parcels nothing.
 */
@MessageTag(value = "RC:InfoNtf", flag = 1)
public class InformationNotificationMessage extends MessageContent {

    @Override
    public byte[] encode() {
        return "{}".getBytes();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
