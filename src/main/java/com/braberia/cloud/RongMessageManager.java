package com.braberia.cloud;

import android.content.Context;
import android.content.Intent;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandMessage;
import io.rong.message.TextMessage;

/**
 * Connects this device to the chat service and tells the screens the unread chat count by the
 * "android.intent.action.RONG_MSG_RECEIVER" broadcast, whose "numsRongMsg" extra the title bars,
 * the main tabs and the conversation screen read; hands the live rooms their chat messages.
 */
public class RongMessageManager {
    private static RongMessageManager instance;

    /**
     * Result of connect. linkRongServerIsOk gets the chat user id the token belongs to.
     */
    public interface ConnectCallback {
        void linkRongServerError(String error);

        void linkRongServerIsOk(String userId);
    }

    private RongMessageManager() {
    }

    public static RongMessageManager getInstance() {
        if (instance == null) {
            synchronized (RongMessageManager.class) {
                if (instance == null) {
                    instance = new RongMessageManager();
                }
            }
        }
        return instance;
    }

    /**
     * callback may be null when the caller only needs the connection.
     */
    public void connect(String token, final ConnectCallback callback) {
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                if (callback != null) {
                    callback.linkRongServerError("Token无效");
                }
            }

            @Override
            public void onSuccess(String userId) {
                // Whatever arrived before the connection counts at once.
                sendUnreadCount(RongIM.getInstance().getRongIMClient().getTotalUnreadCount());
                if (callback != null) {
                    callback.linkRongServerIsOk(userId);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.linkRongServerError(String.valueOf(errorCode));
                }
            }
        });
    }

    /**
     * From now on every change of the unread count is broadcast.
     */
    public void watchUnreadCount() {
        RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new RongIM.OnReceiveUnreadCountChangedListener() {
            @Override
            public void onMessageIncreased(int count) {
                sendUnreadCount(count);
            }
        });
    }

    /**
     * From now on every message that arrives in a chat room (a live room's chat) goes to the live
     * room by the "android.intent.action.LIVE_MSG_RECEIVER" broadcast: the sender's id and name,
     * the command ("" for a text line) and its data (the text).
     */
    public void watchChatRoomMessages() {
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                Context context = RongContext.getInstance();
                MessageContent content = message.getContent();
                if (context == null || message.getConversationType() != Conversation.ConversationType.CHATROOM) {
                    return false;
                }
                Intent intent = new Intent();
                intent.setAction("android.intent.action.LIVE_MSG_RECEIVER");
                UserInfo user = content.getUserInfo();
                intent.putExtra("user", user != null ? user.getUserId() : message.getSenderUserId());
                intent.putExtra("name", user != null ? user.getName() : "");
                if (content instanceof CommandMessage) {
                    intent.putExtra("command", ((CommandMessage) content).getName());
                    intent.putExtra("data", ((CommandMessage) content).getData());
                } else if (content instanceof TextMessage) {
                    intent.putExtra("command", "");
                    intent.putExtra("data", ((TextMessage) content).getContent());
                } else {
                    return false;
                }
                context.sendBroadcast(intent);
                return true;
            }
        });
    }

    /**
     * Needs the context RongIM.init kept; before that nothing is sent.
     */
    private void sendUnreadCount(int count) {
        Context context = RongContext.getInstance();
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.RONG_MSG_RECEIVER");
            intent.putExtra("numsRongMsg", count);
            context.sendBroadcast(intent);
        }
    }
}
