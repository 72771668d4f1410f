// Stands in for the Rong IM SDK (io.rong.imkit.RongIM), which no registry serves.
// The kit's screens are the app's own: a conversation opens the activity that the app's manifest
// declares for rong://<package>/conversation/<type>. Messages and unread counts live in the
// in-memory RongIMClient stand-in.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    /** Answers the name and portrait of a user the kit has no cached info for. */
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    /** Told the total unread count each time it may have changed. */
    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    private static final RongIM instance = new RongIM();
    private static UserInfoProvider userInfoProvider;
    private static boolean isCacheUserInfo;
    /** The app's item providers, by the message type their ProviderTag names. */
    private static final Map<Class<?>, IContainerItemProvider.MessageProvider<?>> messageTemplates = new HashMap<>();

    private final Map<String, UserInfo> userInfoCache = new HashMap<>();
    private OnReceiveUnreadCountChangedListener unreadCountChangedListener;

    public static void init(Context context) {
        RongContext.init(context);
    }

    public static RongIM getInstance() {
        return instance;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    /** With isCacheUserInfo set, what the provider answers is kept in the kit's cache. */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        RongIM.isCacheUserInfo = isCacheUserInfo;
    }

    /** The conversation screen draws messages of the provider's tagged type with it. */
    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        messageTemplates.put(provider.getClass().getAnnotation(ProviderTag.class).messageContent(), provider);
    }

    /** The registered provider for this message type, or null: the kit then draws it itself. */
    public IContainerItemProvider.MessageProvider<?> getMessageTemplate(Class<?> messageType) {
        return messageTemplates.get(messageType);
    }

    public RongIMClient getRongIMClient() {
        return RongIMClient.getInstance();
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        userInfoCache.put(userInfo.getUserId(), userInfo);
    }

    /** The cached info of the user, else what the provider answers, else null. */
    public UserInfo getUserInfo(String userId) {
        UserInfo userInfo = userInfoCache.get(userId);
        if (userInfo == null && userInfoProvider != null) {
            userInfo = userInfoProvider.getUserInfo(userId);
            if (userInfo != null && isCacheUserInfo) {
                userInfoCache.put(userId, userInfo);
            }
        }
        return userInfo;
    }

    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener) {
        unreadCountChangedListener = listener;
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    /**
     * Opening a conversation reads it, so its unread messages are marked read first. The screen is
     * started with ACTION_VIEW on rong://<package>/conversation/<type>?targetId=..&title=..
     */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId);
        notifyUnreadCount();
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation")
                .appendPath(type.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    public void insertMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                              MessageContent content, RongIMClient.ResultCallback<Message> callback) {
        RongIMClient.getInstance().insertMessage(type, targetId, senderUserId, content, callback);
    }

    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      Message.ReceivedStatus receivedStatus, MessageContent content,
                                      RongIMClient.ResultCallback<Message> callback) {
        RongIMClient.getInstance().insertIncomingMessage(type, targetId, senderUserId, receivedStatus, content, callback);
        notifyUnreadCount();
    }

    public List<Message> getLatestMessages(Conversation.ConversationType type, String targetId, int count) {
        return RongIMClient.getInstance().getLatestMessages(type, targetId, count);
    }

    public void deleteMessages(int[] messageIds, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().deleteMessages(messageIds, callback);
        notifyUnreadCount();
    }

    private void notifyUnreadCount() {
        if (unreadCountChangedListener != null) {
            unreadCountChangedListener.onMessageIncreased(RongIMClient.getInstance().getTotalUnreadCount());
        }
    }
}
