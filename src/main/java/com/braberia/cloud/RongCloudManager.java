package com.braberia.cloud;

import android.content.Context;
import android.net.Uri;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

/**
 * Sets up chat for the process and answers RongIM's questions about users' names and portraits.
 * getInstance is null until init has run; init belongs in the application's onCreate.
 */
public class RongCloudManager implements RongIM.UserInfoProvider {
    private static RongCloudManager instance;
    /** The peer of the chat last opened from a shop page. */
    private ChatUserCard chatUserCard;

    private RongCloudManager() {
    }

    /**
     * Starts RongIM, opens the user cache, answers user info for RongIM (which caches the
     * answers), draws the ID check warning and the product card in chats and starts broadcasting the unread count and the
     * live rooms' chat messages.
     * Later calls do nothing.
     */
    public static void init(Context context) {
        if (instance == null) {
            RongIM.init(context);
            UserInfoCache.init(context);
            instance = new RongCloudManager();
            RongIM.setUserInfoProvider(instance, true);
            RongIM.registerMessageTemplate(new AuthWarningItemProvider());
            RongIM.registerMessageTemplate(new GoodsLinkItemProvider());
            RongMessageManager.getInstance().watchUnreadCount();
            RongMessageManager.getInstance().watchChatRoomMessages();
        }
    }

    public static RongCloudManager getInstance() {
        return instance;
    }

    public void setChatUserCard(ChatUserCard chatUserCard) {
        this.chatUserCard = chatUserCard;
    }

    /**
     * The card of the chat being opened when it is this user's, else the cached user, else null.
     */
    @Override
    public UserInfo getUserInfo(String userId) {
        if (chatUserCard != null && userId.equals(chatUserCard.getUserId())) {
            return new UserInfo(chatUserCard.getUserId(), chatUserCard.getUserName(),
                    chatUserCard.getPortraitUrl() == null ? null : Uri.parse(chatUserCard.getPortraitUrl()));
        }
        UserInfo2 userInfo = UserInfoCache.getInstance().getUserInfo(userId);
        if (userInfo == null) {
            return null;
        }
        return new UserInfo(userInfo.getUserid(), userInfo.getUsername(),
                userInfo.getPortrait() == null ? null : Uri.parse(userInfo.getPortrait()));
    }
}
