/*
 * Robolectric tests drive the app's message tab, message lists, shop chats, order memo dialog and
 * push receivers against a stub server started fresh before each test and stopped after it. Each
 * test logs in through the Ui helper or stays logged out. It then builds activities, clicks their
 * views, and polls with Ui.waitFor until asynchronous replies land. Finally it checks both the
 * views and the rows in the stub server's store. Chat state lives in the chat client singleton, so
 * tests read a conversation's newest message through latest() to see which link or warning
 * messages the chat screen inserted or removed.
 */
package com.qh.qh2298;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.braberia.cloud.AuthWarningMessage;
import com.braberia.cloud.ConversationActivity;
import com.braberia.cloud.ConversationListActivity;
import com.braberia.cloud.GoodsLinkMessage;
import com.braberia.cloud.RongWarningMessage;
import com.braberia.cloud.UserDatabaseManager;
import com.braberia.cloud.UserInfo2;
import com.braberia.cloud.UserInfosDao;
import com.qh.common.AppConstants;
import com.qh.stub.StubServer;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The message tab, the message list and detail, chats with shops, and push. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /**
     * A new server per test; its store holds the messages, orders and users rows that assertions
     * read back after the app has changed them.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start();
        Ui.checkActivities();
        // one application a process on a device: what an earlier test's application registered is not this one's
        ReflectionHelpers.setStaticField(ConversationActivity.class, "receiver", null);
    }

    @After
    public void stopServer() throws Exception {
        // Queued UI work is settled while the stub server still answers; logging out comes last,
        // so a test that never logs in, like the logged-out tab test, begins logged out.
        Ui.settle();
        server.stop();
        Ui.logOut();
    }

    /**
     * Returns the first stored messages row with this id, or null when there is none, which is how
     * the delete checks see a row gone; checked exceptions become AssertionError so callers fail
     * the test instead of declaring them.
     */
    private JSONObject message(String id) {
        try {
            JSONArray rows = server.store.where("messages", "id", id);
            return rows.length() > 0 ? rows.getJSONObject(0) : null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Builds the row straight from the adapter with no recycled view, so it works before the
     * ListView lays out; each call returns a fresh view, so after data changes it must be called
     * again, as the polling lambdas do.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Throws ClassCastException when the id is not a TextView and NullPointerException when the id
     * is absent from the view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void messageTabShowsChatsAndListsReadsAndDeletes() throws Exception {
        Ui.logIn(server, "buyer01");
        // a shop's reply arrives in the chat service
        RongIMClient.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, "seller202",
                "seller202", new Message.ReceivedStatus(0), TextMessage.obtain("您好，在的"), null);
        // setup() runs create, start and resume, so the tab host and its badges exist before the
        // tab is started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab index 2 is the message tab; the badge lookup below uses the same child index.
        MessageFragmentActivity tab = (MessageFragmentActivity) AppStartTest.startTab(main, 2);
        // the tab's badge counts the unread chat messages
        TextView badge = main.getTabHost().getTabWidget().getChildAt(2).findViewById(R.id.num);
        // The badge is visible only because the unread reply was inserted before MainActivity was
        // built.
        assertEquals(View.VISIBLE, badge.getVisibility());
        // the chats first: the shop's conversation with its unread count
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layConversation).getVisibility());
        // The conversation list is the first child of layConversation; this and the child indexes
        // below depend on that layout.
        ListView chats = (ListView) ((ViewGroup) tab.findViewById(R.id.layConversation)).getChildAt(0);
        View chat = row(chats, 0);
        // Child 0 is the title with the unread count in parentheses, here " (1)" for the single
        // inserted reply; child 1 is the latest message text.
        assertTrue(((TextView) ((ViewGroup) chat).getChildAt(0)).getText().toString().endsWith(" (1)"));
        assertEquals("您好，在的", ((TextView) ((ViewGroup) chat).getChildAt(1)).getText().toString());
        // opening it reads it
        chats.performItemClick(chat, 0, 0);
        // The chat is opened by an intent whose data URI carries the peer as the targetId query
        // parameter.
        assertEquals("seller202", AppStartTest.nextStarted(tab).getData().getQueryParameter("targetId"));
        // Opening the chat clears the one unread message, so the total drops from 1 to 0.
        assertEquals(0, RongIMClient.getInstance().getTotalUnreadCount());

        // the order messages: one unread, opened to its detail and read
        tab.findViewById(R.id.main_order_liner).performClick();
        ListView list = tab.findViewById(R.id.lvMessage);
        // The stub server holds one order message, so a count of 1 means the list has loaded.
        Ui.waitFor(() -> list.getAdapter().getCount() == 1);
        View first = row(list, 0);
        assertEquals("订单已发货", text(first, R.id.tvTitle));
        // A visible ivNew marks the row unread.
        assertEquals(View.VISIBLE, first.findViewById(R.id.ivNew).getVisibility());
        list.performItemClick(first, 0, 0);
        Intent detail = shadowOf(tab).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The click both starts the detail and reports the read to the server; the row is rebuilt
        // each poll until its mark turns invisible, and then store row "1" must have read set.
        Ui.waitFor(() -> row(list, 0).findViewById(R.id.ivNew).getVisibility() == View.INVISIBLE);
        assertTrue(message("1").getBoolean("read"));
        // The detail is built from the captured intent, so what it shows comes from the extras the
        // list put there.
        Activity shown = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
        assertEquals("您的订单已发货，请注意查收。", text(shown.getWindow().getDecorView(), R.id.message_content));
        assertEquals("2020/03/02 10:20:00", text(shown.getWindow().getDecorView(), R.id.message_time));

        // the notices: edit, select the one notice, delete it after asking
        tab.findViewById(R.id.main_notice_liner).performClick();
        // Both the count and the title are checked, since right after switching the adapter may
        // still hold the one order row.
        Ui.waitFor(() -> list.getAdapter().getCount() == 1 && "系统通知".equals(text(row(list, 0), R.id.tvTitle)));
        // Delete with nothing selected only shows a toast and sends nothing.
        tab.findViewById(R.id.btnDel).performClick();
        assertEquals("请先选择要删除的消息", Ui.toastText());
        // The title button turns on edit mode, which shows the bottom bar with select-all and
        // delete.
        tab.findViewById(R.id.btnTitleText).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layBottomButton).getVisibility());
        tab.findViewById(R.id.chkSelAll).performClick();
        // The delete label counts the selected rows, here the single notice.
        assertEquals("删除(1)", ((TextView) tab.findViewById(R.id.btnDel)).getText().toString());
        tab.findViewById(R.id.btnDel).performClick();
        // Deletion goes ahead only after OK in the confirmation dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Ui.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(null, message("2"));
        // An empty list shows the no-messages tip instead.
        assertEquals("暂无消息", text(tab.findViewById(R.id.layAll), R.id.tvTip));
    }

    @Test
    public void loggedOutTabLeadsToLoginThenShowsTheTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity tab = AppStartTest.startTab(main, 2);
        assertEquals("登录后查看消息", text(tab.findViewById(R.id.layAll), R.id.tvTip));
        // Logged out, the buttons that switch between chats, order messages and notices stay
        // hidden.
        assertEquals(View.GONE, tab.findViewById(R.id.layButtonList).getVisibility());
        tab.findViewById(R.id.btnNoData).performClick();
        Intent toLogin = AppStartTest.nextStarted(tab);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        Activity login = login(toLogin, "buyer01", "abc123");
        // Robolectric does not route results between separately built activities, so the login's
        // result intent is handed to the tab by hand.
        shadowOf(tab).receiveResult(toLogin, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layButtonList).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layConversation).getVisibility());
    }

    /** Fills LoginActivity's fields, presses the login button and waits until it closes. */
    private static Activity login(Intent intent, String user, String pwd) {
        // Waiting for isFinishing means the stub server accepted the credentials and the login
        // screen closed itself.
        Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.etUser)).setText(user);
        ((EditText) login.findViewById(R.id.etPwd)).setText(pwd);
        login.findViewById(R.id.btnLogin).performClick();
        Ui.waitFor(login::isFinishing);
        return login;
    }

    @Test
    public void messageListMarksReadAndDeletes() throws Exception {
        Ui.logIn(server, "buyer01");
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.loadMoreListView);
        // screen.messages is the list backing the adapter, read directly to know when the server's
        // one message has arrived.
        Ui.waitFor(() -> screen.messages.size() == 1);
        View first = row(list, 0);
        assertEquals("订单已发货", text(first, R.id.tvTitle));
        assertEquals(View.VISIBLE, first.findViewById(R.id.ivNew).getVisibility());
        // editing: the one message selected and marked read
        screen.findViewById(R.id.btnTitleEdit).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layButton).getVisibility());
        screen.findViewById(R.id.chkSelAll).performClick();
        screen.findViewById(R.id.btnReaded).performClick();
        // Each row is a map whose read flag is stored as the string "1" once the server has
        // confirmed.
        Ui.waitFor(() -> "1".equals(((java.util.Map) screen.messages.get(0)).get("read")));
        assertTrue(message("1").getBoolean("read"));
        // read now: marking again is refused on the screen
        screen.findViewById(R.id.chkSelAll).performClick();
        screen.findViewById(R.id.btnReaded).performClick();
        // With every selected message already read, the screen refuses with a toast.
        assertEquals("没有未读消息", Ui.toastText());
        screen.findViewById(R.id.btnDel).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> screen.messages.isEmpty());
        assertEquals(null, message("1"));
    }

    /** The newest message of the chat with the shop's seller. */
    private static Object latest(String targetId) {
        // Returns the content of the newest message in the private chat with this peer, or null
        // when the chat is empty.
        java.util.List<Message> messages = RongIMClient.getInstance().getLatestMessages(
                Conversation.ConversationType.PRIVATE, targetId, 1);
        return messages.isEmpty() ? null : messages.get(0).getContent();
    }

    /** The chat's text box and send button, as the conversation fragment lays them out. */
    private static void send(Activity chat, String text) {
        // Child 1 of the conversation fragment's view is the input row, whose child 0 is the text
        // box and child 1 the send button; any layout change breaks this lookup.
        ViewGroup input = (ViewGroup) ((ViewGroup) ((FragmentActivity) chat)
                .getSupportFragmentManager().findFragmentById(R.id.conversation).getView()).getChildAt(1);
        ((EditText) input.getChildAt(0)).setText(text);
        input.getChildAt(1).performClick();
    }

    @Test
    public void guestChatsWithAShopAfterLoggingIn() throws Exception {
        // The shop is opened by id "201"; its chat target is expected to be seller201.
        Intent toShop = new Intent().putExtra("id", "201");
        SellerHomeFragmentActivity shop = Robolectric.buildActivity(SellerHomeFragmentActivity.class, toShop).setup().get();
        TextView title = shop.findViewById(R.id.tvTitle);
        // A non-empty title means the shop's data has loaded, so its talk button can act.
        Ui.waitFor(() -> title.getText().length() > 0);
        // Logged out, the talk button leads to login first, not to the chat.
        shop.findViewById(R.id.layTalk).performClick();
        Intent toLogin = AppStartTest.nextStarted(shop);
        Activity login = login(toLogin, "buyer01", "abc123");
        shadowOf(shop).receiveResult(toLogin, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        // After the login result the shop starts the chat on its own, asynchronously, so the test
        // polls for the started intent.
        Ui.waitFor(() -> shadowOf(shop).peekNextStartedActivity() != null);
        Intent toChat = shadowOf(shop).getNextStartedActivity();
        assertEquals("seller201", toChat.getData().getQueryParameter("targetId"));

        ActivityController<ConversationActivity> controller =
                Robolectric.buildActivity(ConversationActivity.class, toChat).setup();
        Activity chat = controller.get();
        assertEquals("优品服饰旗舰店", text(chat.getWindow().getDecorView(), R.id.txtTitle));
        TextView status = chat.findViewById(R.id.status);
        // The peer's online status is fetched after the chat opens and shown in brackets.
        Ui.waitFor(() -> "[Android在线]".equals(status.getText().toString()));
        // buyer01 has passed the ID check: the chat gets the plain warning
        Ui.waitFor(() -> latest("seller201") instanceof RongWarningMessage);
        send(chat, "这件有货吗？");
        Message sent = RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "seller201", 1).get(0);
        assertEquals("这件有货吗？", ((TextMessage) sent.getContent()).getContent());
        assertEquals("buyer01", sent.getSenderUserId());
        // a blank text is not sent
        send(chat, "  ");
        // The newest content must be the very same object as the sent one, which proves the blank
        // text added nothing.
        assertTrue(latest("seller201") == sent.getContent());

        // the chat list shows it under the shop's name
        Activity chats = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        ListView rows = (ListView) ((FragmentActivity) chats).getSupportFragmentManager()
                .findFragmentById(R.id.conversationlist).getView();
        View row = row(rows, 0);
        // The chat list shows the shop's name as the row title and the last sent text under it.
        assertEquals("优品服饰旗舰店", ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString());
        assertEquals("这件有货吗？", ((TextView) ((ViewGroup) row).getChildAt(1)).getText().toString());
        // the shop's reply that arrives in the open chat is read there
        RongIM.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, "seller201", "seller201",
                new Message.ReceivedStatus(0), TextMessage.obtain("有的"), null);
        // A reply arriving in the chat that is open is read at once, so no unread count remains.
        assertEquals(0, RongIMClient.getInstance().getTotalUnreadCount());
        // leaving the chat takes the warnings out
        controller.pause().stop().destroy();
        for (Message m : RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "seller201", 99)) {
            assertFalse(m.getContent() instanceof RongWarningMessage);
        }
    }

    @Test
    public void productChatPutsTheGoodsLinkKeepsTheSellerAndAsksForTheIdCheck() throws Exception {
        Ui.logIn(server, "buyer02");
        // Opening product 2001 from its detail screen, whose seller is seller202.
        ProductDetailFragmentActivity detail = ProductDetailTest.open("2001");
        detail.findViewById(R.id.layServiceIm).performClick();
        Intent toChat = AppStartTest.nextStarted(detail);
        // The goods link is inserted into the chat before the chat screen is even built.
        assertTrue(latest("seller202") instanceof GoodsLinkMessage);
        // the seller's name and logo are kept in users.db
        UserInfo2 kept = UserDatabaseManager.getInstance(detail).getDaoSession()
                .getUserInfosDao().queryBuilder().where(UserInfosDao.Properties.useridProperty.eq("seller202")).unique();
        assertEquals("鲜果生活馆", kept.getUsername());

        ActivityController<ConversationActivity> controller =
                Robolectric.buildActivity(ConversationActivity.class, toChat).setup();
        Activity chat = controller.get();
        // buyer02 has not passed the ID check: the chat shows the warning that leads to it
        Ui.waitFor(() -> latest("seller202") instanceof AuthWarningMessage);
        ListView messages = (ListView) ((ViewGroup) ((FragmentActivity) chat)
                .getSupportFragmentManager().findFragmentById(R.id.conversation).getView()).getChildAt(0);
        // the product card, drawn by its provider
        View card = row(messages, 0);
        assertEquals("红富士苹果 5斤", text(card, R.id.tvTitle));
        assertEquals("¥29.9", text(card, R.id.tvPrice));
        assertEquals("1件起批", text(card, R.id.tvBeginNums));
        View warning = row(messages, messages.getAdapter().getCount() - 1).findViewById(R.id.tvWarning);
        assertEquals("为保障交易安全，请先完成实名认证", ((TextView) warning).getText().toString());
        // Tapping the warning starts the ID-check screen.
        warning.performClick();
        assertEquals(CertifAuthActivity.class.getName(), AppStartTest.nextStarted(chat).getComponent().getClassName());
        // leaving the chat takes out the goods link and the warning
        controller.pause().stop().destroy();
        assertFalse(latest("seller202") instanceof GoodsLinkMessage);
        assertFalse(latest("seller202") instanceof AuthWarningMessage);
    }

    @Test
    public void closedChatSaysWhyAndARefusedIdCheckStillWarns() throws Exception {
        Ui.logIn(server, "buyer02");
        // An empty chat token for the user makes the chat screen treat chatting as closed.
        server.store.findUser("buyer02").put("rongyuntoken", "");
        Intent toChat = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(
                "rong://com.qh.qh2298/conversation/private?targetId=seller202&title=%E9%B2%9C%E6%9E%9C"));
        ActivityController<ConversationActivity> closed =
                Robolectric.buildActivity(ConversationActivity.class, toChat).setup();
        // Both the dialog and the warning message are awaited, since the closed-chat dialog and
        // the ID-check warning arrive separately.
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && latest("seller202") instanceof AuthWarningMessage);
        Dialog why = ShadowDialog.getLatestDialog();
        assertEquals("您的聊天功能已关闭，请联系客服", text(why.getWindow().getDecorView(), R.id.tvDetail));
        why.findViewById(R.id.btnOk).performClick();
        // Pressing OK on the closed-chat dialog finishes the chat screen.
        assertTrue(closed.get().isFinishing());
        closed.pause().stop().destroy();

        // the ID check refused (the login no longer holds): its message, and the plain warning
        AppConstants.loginPwd = "wrong";
        ActivityController<ConversationActivity> refused =
                Robolectric.buildActivity(ConversationActivity.class, toChat).setup();
        Ui.waitFor(() -> latest("seller202") instanceof RongWarningMessage);
        assertEquals("请先登录", Ui.toastText());
        assertFalse(refused.get().isFinishing());
        refused.pause().stop().destroy();
    }

    @Test
    public void openedNotificationLeadsToTheOrderMessages() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CAMERA);
        // A notification-opened push broadcast, addressed with the app's package as its category.
        Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory("com.qh.qh2298")
                .putExtra("cn.jpush.android.NOTIFICATION_ID", 7);
        // logged out, the app starts again and goes on to the order messages
        app.sendBroadcast(opened);
        Ui.waitFor(() -> true);
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), relaunch.getComponent().getClassName());
        // Logged out, the broadcast restarts the app at GuideActivity with msgSystem set, so the
        // order messages open after the start.
        assertTrue(relaunch.getBooleanExtra("msgSystem", false));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("msgSystem", true)).setup().get();
        // Given msgSystem, MainActivity starts the message screen with index 1, the order
        // messages.
        assertEquals(1, AppStartTest.nextStarted(main).getIntExtra("index", 0));

        // logged in, it opens the order messages at once
        Ui.logIn(server, "buyer01");
        app.sendBroadcast(opened);
        Ui.waitFor(() -> true);
        Intent direct = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageFragmentActivity.class.getName(), direct.getComponent().getClassName());
        Activity messages = Robolectric.buildActivity(MessageFragmentActivity.class, direct).setup().get();
        ListView list = messages.findViewById(R.id.lvMessage);
        Ui.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("订单已发货", text(row(list, 0), R.id.tvTitle));
        // Opened this way, outside the tab host, the message screen shows its own back button.
        assertEquals(View.VISIBLE, messages.findViewById(R.id.btnTitleBack).getVisibility());

        // a notification that arrives rings once until its sound has played (the host plays a second of it)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED").addCategory("com.qh.qh2298")
                .putExtra("cn.jpush.android.NOTIFICATION_ID", 8).putExtra("cn.jpush.android.EXTRA", "{}"));
        Ui.waitFor(() -> true);
        // While the sound plays, jpushPlayEnd is false, so another notification does not ring
        // again.
        assertFalse(app.getSharedPreferences("data", 0).getBoolean("jpushPlayEnd", true));
        // Two seconds of main looper time pass the 1000 ms sound, so its completion sets
        // jpushPlayEnd back to true.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(app.getSharedPreferences("data", 0).getBoolean("jpushPlayEnd", false));
    }

    /** The leave-a-message dialog of an order: an empty message is not taken, cancel closes it. */
    @Test
    public void leaveAMessageTakesNoEmptyOne() throws Exception {
        Ui.logIn(server, "buyer01");
        // The memo stored before the dialog, compared at the end to show nothing was sent.
        String memoBefore = server.store.where("orders", "id", "1").getJSONObject(0).optString("memo");
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("orderId", "1")).setup().get();
        // The status text appears only once the order has loaded, so the memo button can act.
        Ui.waitFor(() -> "等待付款".equals(text(detail.getWindow().getDecorView(), R.id.txtOrderStatus)));
        detail.findViewById(R.id.appendMessage).performClick();
        Dialog memo = ShadowDialog.getLatestDialog();
        // The hint counts the characters still allowed.
        assertTrue(((EditText) memo.findViewById(R.id.edit_BuyMemo)).getHint().toString().startsWith("还可以输入"));
        memo.findViewById(R.id.tv_ok).performClick();
        // OK with an empty message leaves the dialog open and sends nothing.
        assertTrue(memo.isShowing());
        memo.findViewById(R.id.cancel).performClick();
        assertFalse(memo.isShowing());
        Ui.waitFor(() -> true);
        assertEquals(memoBefore, server.store.where("orders", "id", "1").getJSONObject(0).optString("memo"));
    }
}
