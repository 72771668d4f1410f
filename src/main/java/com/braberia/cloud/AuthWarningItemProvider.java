/*
 * Renders AuthWarningMessage entries in a RongIM conversation as a centred notice with no
 * portrait, using text from an HTML string resource. Tapping the notice opens CertifAuthActivity.
 * The bind, item-click and long-click hooks do nothing, so all behaviour is set up once, when the
 * view is inflated.
 */
package com.braberia.cloud;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qh.qh2298.CertifAuthActivity;
import com.qh.qh2298.R;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * The tag ties this provider to AuthWarningMessage and turns off the portrait, progress and
 * warning indicators, so the item shows as a single centred line.
 */
@ProviderTag(messageContent = AuthWarningMessage.class, showPortrait = false, showProgress = false, showWarning = false, centerInHorizontal = true)
public class AuthWarningItemProvider extends
        IContainerItemProvider.MessageProvider<AuthWarningMessage> {
    @Override
    public View newView(final Context context, ViewGroup group) {
        View view = LayoutInflater.from(context 
        ).inflate(R.layout.layout_rong_warning, null);
        TextView warning = (TextView) view.findViewById(R.id.tvWarning);
        // Html.fromHtml lets the string resource carry markup instead of plain text.
        warning.setText(Html.fromHtml(context.getResources().getString(R.string.RongClound_AuthWarning)) );
        warning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures the Context passed to newView, and the activity is started
                // from that context.
                Intent it = new Intent(context,CertifAuthActivity.class);
                context.startActivity(it);
            }
        });
        return view;
    }

    @Override
    public Spannable getContentSummary(AuthWarningMessage authWarningMessage) {
        // Returning null gives this message type no summary text.
        return null;
    }

    @Override
    public void onItemClick(View view, int i, AuthWarningMessage authWarningMessage, UIMessage uiMessage) {

    }

    @Override
    public void bindView(View view, int i, AuthWarningMessage authWarningMessage, UIMessage uiMessage) {
        
    }

    @Override
    public void onItemLongClick(View view, int position, AuthWarningMessage content, UIMessage message) {
    	
    }
}
