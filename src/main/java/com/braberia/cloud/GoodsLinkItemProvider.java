/*
 * Draws GoodsLinkMessage in RongIM's conversation view. newView inflates the card layout, and
 * bindView fills that view from the message's getters each time a message is shown in it. The
 * ProviderTag hides the portrait, progress and warning marks for these messages.
 */
package com.braberia.cloud;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.utils.GlideUtils;
import com.qh.qh2298.R;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * Renders GoodsLinkMessage as a centered product card: picture, title, price and begin quantity.
 */
@ProviderTag(messageContent = GoodsLinkMessage.class, showPortrait = false, showProgress = false, showWarning = false, centerInHorizontal = true)
public class GoodsLinkItemProvider extends
        IContainerItemProvider.MessageProvider<GoodsLinkMessage> {
    @Override
    public View newView(final Context context, ViewGroup group) {
        return LayoutInflater.from(context).inflate(R.layout.layout_rong_goods_link, null);
    }

    @Override
    public Spannable getContentSummary(GoodsLinkMessage goodsLinkMessage) {
        // No summary text is given for this message type.
        return null;
    }

    /**
     * Taps and long presses on the card do nothing.
     */
    @Override
    public void onItemClick(View view, int i, GoodsLinkMessage goodsLinkMessage, UIMessage uiMessage) {

    }

    @Override
    public void bindView(View view, int i, GoodsLinkMessage goodsLinkMessage, UIMessage uiMessage) {
        Context context = view.getContext();
        GlideUtils.loadWithDefault(context, goodsLinkMessage.getProductImage(), (ImageView) view.findViewById(R.id.ivProduct));
        ((TextView) view.findViewById(R.id.tvTitle)).setText(goodsLinkMessage.getProductTitle());
        ((TextView) view.findViewById(R.id.tvPrice)).setText("¥" + goodsLinkMessage.getProductPrice());
        ((TextView) view.findViewById(R.id.tvBeginNums)).setText(
                context.getString(R.string.ProductDetail_Num_Least, goodsLinkMessage.getBeginNums()));
    }

    @Override
    public void onItemLongClick(View view, int position, GoodsLinkMessage content, UIMessage message) {

    }
}
