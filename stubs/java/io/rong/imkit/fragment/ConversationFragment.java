// Stands in for the Rong IM SDK (io.rong.imkit.fragment.ConversationFragment), which no registry
// serves. It shows the conversation that its activity's rong:// address names, as the in-memory
// RongIMClient stand-in holds it, with views built in code, since the SDK's own layouts are not
// here; an input row sends text messages.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/**
 * The messages oldest first: a type with a registered item provider is drawn by it (RongIM
 * .registerMessageTemplate), a text as "sender: text", any other type as a notice that it can't
 * be shown. Below, a text box and a send button: a text that is not blank is sent and the box is
 * cleared. The list follows every change of the stored messages while the screen is resumed, and
 * what it shows counts as read.
 */
public class ConversationFragment extends Fragment {
    private Conversation.ConversationType type;
    private String targetId;
    private final List<Message> messages = new ArrayList<>();
    private BaseAdapter adapter;
    private final Runnable messagesChanged = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri uri = getActivity().getIntent().getData();
        type = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        targetId = uri.getQueryParameter("targetId");

        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(context);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return messages.size();
            }

            @Override
            public Object getItem(int position) {
                return messages.get(position);
            }

            @Override
            public long getItemId(int position) {
                return messages.get(position).getMessageId();
            }

            @SuppressWarnings("unchecked")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                MessageContent content = messages.get(position).getContent();
                IContainerItemProvider.MessageProvider<MessageContent> provider =
                        (IContainerItemProvider.MessageProvider<MessageContent>) RongIM.getInstance()
                                .getMessageTemplate(content.getClass());
                if (provider != null) {
                    View view = provider.newView(parent.getContext(), parent);
                    // The SDK hands providers a UIMessage that wraps the message being drawn. This
                    // stub passes an empty one, so a provider here can use only the content and
                    // the position.
                    provider.bindView(view, position, content, new UIMessage());
                    return view;
                }
                TextView text = new TextView(parent.getContext());
                int padding = dp(parent.getContext(), 10);
                text.setPadding(padding, padding, padding, padding);
                if (content instanceof TextMessage) {
                    text.setText(nameOf(messages.get(position).getSenderUserId()) + ": "
                            + ((TextMessage) content).getContent());
                } else {
                    text.setText("当前版本暂不支持查看此消息");
                }
                return text;
            }
        };
        listView.setAdapter(adapter);
        // Only taps reach the provider. No long-click listener is set, so the provider's
        // onItemLongClick is never called here, unlike in the SDK, where a long press on a message
        // goes to its provider.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageContent content = messages.get(position).getContent();
                IContainerItemProvider.MessageProvider<MessageContent> provider =
                        (IContainerItemProvider.MessageProvider<MessageContent>) RongIM.getInstance()
                                .getMessageTemplate(content.getClass());
                if (provider != null) {
                    provider.onItemClick(view, position, content, new UIMessage());
                }
            }
        });

        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setOrientation(LinearLayout.HORIZONTAL);
        final EditText input = new EditText(context);
        inputRow.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (text.trim().length() > 0) {
                    RongIMClient.getInstance().sendMessage(type, targetId, TextMessage.obtain(text), null, null,
                            (RongIMClient.SendMessageCallback) null);
                    input.setText("");
                }
            }
        });
        inputRow.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(inputRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient.getInstance().addMessagesChangedListener(messagesChanged);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        RongIMClient.getInstance().removeMessagesChangedListener(messagesChanged);
    }

    private void refresh() {
        // what the open chat shows has been read
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId);
        messages.clear();
        messages.addAll(RongIMClient.getInstance().getLatestMessages(type, targetId, Integer.MAX_VALUE));
        Collections.reverse(messages);
        adapter.notifyDataSetChanged();
    }

    private static String nameOf(String userId) {
        UserInfo userInfo = userId == null ? null : RongIM.getInstance().getUserInfo(userId);
        return userInfo != null && userInfo.getName() != null ? userInfo.getName() : String.valueOf(userId);
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
