// Stands in for the Rong IM SDK (io.rong.imkit.fragment.ConversationListFragment), which no
// registry serves. It lists the conversations that the in-memory RongIMClient stand-in holds,
// with views built in code, since the SDK's own layouts are not here.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/**
 * One row a conversation, the most recent first: the peer's name (from RongIM's user info, else
 * the target id) with the unread count, and the latest text. The uri's query names the
 * conversation types to show (rong://<package>/conversationlist?private=false&system=true); the
 * value, whether a type is folded into one row, is not honoured here. Without a uri every type
 * shows. Tapping a row opens the conversation. The list is read again on each onResume.
 */
public class ConversationListFragment extends Fragment {
    private Uri uri;
    private final List<Conversation> conversations = new ArrayList<>();
    private BaseAdapter adapter;

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return conversations.size();
            }

            @Override
            public Object getItem(int position) {
                return conversations.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Context context = parent.getContext();
                LinearLayout row = (LinearLayout) convertView;
                if (row == null) {
                    row = new LinearLayout(context);
                    row.setOrientation(LinearLayout.VERTICAL);
                    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                            context.getResources().getDisplayMetrics());
                    row.setPadding(padding, padding, padding, padding);
                    TextView title = new TextView(context);
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    row.addView(title);
                    TextView content = new TextView(context);
                    content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    row.addView(content);
                }
                Conversation conversation = conversations.get(position);
                String title = titleOf(conversation);
                if (conversation.getUnreadMessageCount() > 0) {
                    title += " (" + conversation.getUnreadMessageCount() + ")";
                }
                ((TextView) row.getChildAt(0)).setText(title);
                ((TextView) row.getChildAt(1)).setText(conversation.getLatestMessage() instanceof TextMessage
                        ? ((TextMessage) conversation.getLatestMessage()).getContent() : "");
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation conversation = conversations.get(position);
                RongIM.getInstance().startConversation(getContext(), conversation.getConversationType(),
                        conversation.getTargetId(), titleOf(conversation));
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        conversations.clear();
        for (Conversation conversation : RongIMClient.getInstance().getConversationList()) {
            if (uri == null || uri.getQueryParameter(conversation.getConversationType().getName()) != null) {
                conversations.add(conversation);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private static String titleOf(Conversation conversation) {
        UserInfo userInfo = RongIM.getInstance().getUserInfo(conversation.getTargetId());
        return userInfo != null && userInfo.getName() != null ? userInfo.getName() : conversation.getTargetId();
    }
}
