// Stands in for the Rong IM SDK (io.rong.imkit.widget.provider.IContainerItemProvider), which no
// registry serves.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

/**
 * Makes the view of one item in a conversation.
 */
public interface IContainerItemProvider<T> {

    View newView(Context context, ViewGroup group);

    /**
     * Draws one message type: binds it, sums it up for the conversation list and handles taps.
     */
    abstract class MessageProvider<K extends MessageContent> implements IContainerItemProvider<UIMessage> {

        public abstract void bindView(View v, int position, K content, UIMessage message);

        public abstract Spannable getContentSummary(K data);

        public abstract void onItemClick(View view, int position, K content, UIMessage message);

        public abstract void onItemLongClick(View view, int position, K content, UIMessage message);
    }
}
