// Stands in for the Rong IM SDK (io.rong.imlib.RongIMClient), which no registry serves.
// There is no IM cloud here: the client keeps every conversation, message and unread count in
// memory for this process, and each call answers at once on the calling thread.
package io.rong.imlib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIMClient {

    public enum ErrorCode {
        /** Sending to a chat room that this client has not joined. */
        NOT_IN_CHATROOM
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    private static final RongIMClient instance = new RongIMClient();
    private static OnReceiveMessageListener receiveMessageListener;

    /** Messages of each conversation in the order they were stored, keyed by type and target. */
    private final Map<String, List<Message>> conversations = new LinkedHashMap<>();
    private final Set<String> joinedChatRooms = new HashSet<>();
    private String currentUserId;
    private int lastMessageId = 0;
    /** The kit's open screens of this stand-in, told when messages are stored or deleted. */
    private final List<Runnable> messagesChangedListeners = new ArrayList<>();

    public static RongIMClient getInstance() {
        return instance;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    /**
     * An empty token is refused. Any other token is accepted: the user id is the token without
     * its "im-" prefix (the server stand-in hands out "im-" + user name), or the token itself.
     */
    public static void connect(String token, ConnectCallback callback) {
        if (token == null || token.length() == 0) {
            callback.onTokenIncorrect();
            return;
        }
        String userId = token.startsWith("im-") ? token.substring(3) : token;
        instance.currentUserId = userId;
        callback.onSuccess(userId);
    }

    /** For the kit's screens of this stand-in: run on the calling thread after each change. */
    public void addMessagesChangedListener(Runnable listener) {
        messagesChangedListeners.add(listener);
    }

    public void removeMessagesChangedListener(Runnable listener) {
        messagesChangedListeners.remove(listener);
    }

    /** Disconnects: the user id and joined chat rooms are dropped, stored messages stay. */
    public void logout() {
        currentUserId = null;
        joinedChatRooms.clear();
    }

    /** The count of earlier messages to pull is ignored: no room holds any here. */
    public void joinExistChatRoom(String chatRoomId, int defMessageCount, OperationCallback callback) {
        joinedChatRooms.add(chatRoomId);
        callback.onSuccess();
    }

    public void quitChatRoom(String chatRoomId, OperationCallback callback) {
        joinedChatRooms.remove(chatRoomId);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * Stores the message in the target's conversation as sent by the current user. Push content
     * and push data go nowhere. A chat room message fails unless the room was joined.
     */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, SendMessageCallback callback) {
        Message message = store(type, targetId, currentUserId, null, content);
        if (callback != null) {
            if (isOutsideChatRoom(type, targetId)) {
                callback.onError(message.getMessageId(), ErrorCode.NOT_IN_CHATROOM);
            } else {
                callback.onSuccess(message.getMessageId());
            }
        }
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        Message message = store(type, targetId, currentUserId, null, content);
        if (callback != null) {
            callback.onAttached(message);
            if (isOutsideChatRoom(type, targetId)) {
                callback.onError(message, ErrorCode.NOT_IN_CHATROOM);
            } else {
                callback.onSuccess(message);
            }
        }
    }

    /** Inserts a message locally as sent by senderUserId; it is never sent and counts as read. */
    public void insertMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                              MessageContent content, ResultCallback<Message> callback) {
        Message message = store(type, targetId, senderUserId, null, content);
        if (callback != null) {
            callback.onSuccess(message);
        }
    }

    /**
     * Inserts a message locally as received from senderUserId, unread unless the status says read.
     * With no other device here, this is also how a message arrives: the receive listener hears it.
     */
    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      Message.ReceivedStatus receivedStatus, MessageContent content,
                                      ResultCallback<Message> callback) {
        Message message = store(type, targetId, senderUserId, receivedStatus, content);
        if (receiveMessageListener != null) {
            receiveMessageListener.onReceived(message, 0);
        }
        if (callback != null) {
            callback.onSuccess(message);
        }
    }

    /** Up to count messages of the conversation, newest first. */
    public List<Message> getLatestMessages(Conversation.ConversationType type, String targetId, int count) {
        List<Message> latest = new ArrayList<>();
        List<Message> messages = conversations.get(key(type, targetId));
        if (messages != null) {
            for (int i = messages.size() - 1; i >= 0 && latest.size() < count; i--) {
                latest.add(messages.get(i));
            }
        }
        return latest;
    }

    /** Deletes the messages with these ids; their conversations stay in the list. */
    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        for (List<Message> messages : conversations.values()) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                for (int id : messageIds) {
                    if (messages.get(i).getMessageId() == id) {
                        messages.remove(i);
                        break;
                    }
                }
            }
        }
        notifyMessagesChanged();
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    /** Conversations with their latest message and unread count, the most recent first. */
    public List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<>();
        for (List<Message> messages : conversations.values()) {
            Message first = messages.isEmpty() ? null : messages.get(0);
            if (first == null) {
                continue;
            }
            Conversation conversation = new Conversation(first.getConversationType(), first.getTargetId());
            Message last = messages.get(messages.size() - 1);
            conversation.setLatestMessage(last.getContent());
            conversation.setSentTime(last.getSentTime());
            conversation.setUnreadMessageCount(countUnread(messages));
            list.add(conversation);
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(b.getSentTime(), a.getSentTime());
            }
        });
        return list;
    }

    public int getTotalUnreadCount() {
        int count = 0;
        for (List<Message> messages : conversations.values()) {
            count += countUnread(messages);
        }
        return count;
    }

    /** Marks every received message of the conversation read. */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        List<Message> messages = conversations.get(key(type, targetId));
        if (messages != null) {
            for (Message message : messages) {
                if (message.getReceivedStatus() != null) {
                    message.getReceivedStatus().setRead();
                }
            }
        }
    }

    private Message store(Conversation.ConversationType type, String targetId, String senderUserId,
                          Message.ReceivedStatus receivedStatus, MessageContent content) {
        Message message = Message.obtain(targetId, type, content);
        message.setMessageId(++lastMessageId);
        message.setSenderUserId(senderUserId);
        message.setReceivedStatus(receivedStatus);
        message.setSentTime(System.currentTimeMillis());
        String key = key(type, targetId);
        List<Message> messages = conversations.get(key);
        if (messages == null) {
            messages = new ArrayList<>();
            conversations.put(key, messages);
        }
        messages.add(message);
        notifyMessagesChanged();
        return message;
    }

    private void notifyMessagesChanged() {
        for (Runnable listener : new ArrayList<>(messagesChangedListeners)) {
            listener.run();
        }
    }

    private boolean isOutsideChatRoom(Conversation.ConversationType type, String targetId) {
        return type == Conversation.ConversationType.CHATROOM && !joinedChatRooms.contains(targetId);
    }

    private static int countUnread(List<Message> messages) {
        int count = 0;
        for (Message message : messages) {
            if (message.getReceivedStatus() != null && !message.getReceivedStatus().isRead()) {
                count++;
            }
        }
        return count;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getName() + ":" + targetId;
    }
}
