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

import com.qh.common.AppConstants;
import com.qh.stub.StubServer;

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
import org.robolectric.shadows.ShadowDialog;

/** The message tab, the message list and detail, chats with shops, and push. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start();
    }

    @After
    public void stopServer() throws Exception {
        Thread.sleep(300);
        Ui.waitFor(() -> true);
        server.stop();
        AppConstants.isDebugBuild = false;
        AppConstants.mainHost = "";
        AppConstants.sessionToken = "";
    }

    private void logIn(String user, String pwd) {
        AppConstants.isDebugBuild = true;
        AppConstants.mainHost = user;
        AppConstants.sessionToken = StubServer.md5Hex(StubServer.md5Hex(StubServer.md5Hex(pwd)));
        AppConstants.cachedUserName = server.newToken(user);
    }

    private JSONObject message(String id) throws Exception {
        JSONArray rows = server.store.where("messages", "id", id);
        return rows.length() > 0 ? rows.getJSONObject(0) : null;
    }

    private static View row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return row;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void messageTabShowsChatsAndListsReadsAndDeletes() throws Exception {
        logIn("buyer01", "abc123");
        // a shop's reply arrives in the chat service
        RongIMClient.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, "seller202",
                "seller202", new Message.ReceivedStatus(0), TextMessage.obtain("您好，在的"), null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MessageFragmentActivity tab = (MessageFragmentActivity) AppStartTest.startTab(main, 2);
        // the tab's badge counts the unread chat messages
        TextView badge = main.getTabHost().getTabWidget().getChildAt(2).findViewById(R.id.num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // the chats first: the shop's conversation with its unread count
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layConversation).getVisibility());
        ListView chats = (ListView) ((ViewGroup) tab.findViewById(R.id.layConversation)).getChildAt(0);
        View chat = row(chats, 0);
        assertTrue(((TextView) ((ViewGroup) chat).getChildAt(0)).getText().toString().endsWith(" (1)"));
        assertEquals("您好，在的", ((TextView) ((ViewGroup) chat).getChildAt(1)).getText().toString());

        // the order messages: one unread, opened to its detail and read
        tab.findViewById(R.id.main_order_liner).performClick();
        ListView list = tab.findViewById(R.id.lvMessage);
        Ui.waitFor(() -> list.getAdapter().getCount() == 1);
        View first = row(list, 0);
        assertEquals("订单已发货", text(first, R.id.tvTitle));
        assertEquals(View.VISIBLE, first.findViewById(R.id.ivNew).getVisibility());
        list.performItemClick(first, 0, 0);
        Intent detail = shadowOf(tab).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
        Ui.waitFor(() -> row(list, 0).findViewById(R.id.ivNew).getVisibility() == View.INVISIBLE);
        assertTrue(message("1").getBoolean("read"));
        Activity shown = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
        assertEquals("您的订单已发货，请注意查收。", text(shown.getWindow().getDecorView(), R.id.message_content));
        assertEquals("2020/03/02 10:20:00", text(shown.getWindow().getDecorView(), R.id.message_time));

        // the notices: edit, select the one notice, delete it after asking
        tab.findViewById(R.id.main_notice_liner).performClick();
        Ui.waitFor(() -> list.getAdapter().getCount() == 1 && "系统通知".equals(text(row(list, 0), R.id.tvTitle)));
        tab.findViewById(R.id.btnDel).performClick();
        assertEquals("请先选择要删除的消息", Ui.toastText());
        tab.findViewById(R.id.btnTitleText).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layBottomButton).getVisibility());
        tab.findViewById(R.id.chkSelAll).performClick();
        assertEquals("删除(1)", ((TextView) tab.findViewById(R.id.btnDel)).getText().toString());
        tab.findViewById(R.id.btnDel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Ui.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(null, message("2"));
        assertEquals("暂无消息", text(tab.findViewById(R.id.layAll), R.id.tvTip));
    }

    @Test
    public void loggedOutTabLeadsToLoginThenShowsTheTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity tab = AppStartTest.startTab(main, 2);
        assertEquals("登录后查看消息", text(tab.findViewById(R.id.layAll), R.id.tvTip));
        assertEquals(View.GONE, tab.findViewById(R.id.layButtonList).getVisibility());
        tab.findViewById(R.id.btnNoData).performClick();
        Intent toLogin = AppStartTest.nextStarted(tab);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        Activity login = login(toLogin, "buyer01", "abc123");
        shadowOf(tab).receiveResult(toLogin, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layButtonList).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layConversation).getVisibility());
    }

    /** Fills LoginActivity's fields, presses the login button and waits until it closes. */
    private static Activity login(Intent intent, String user, String pwd) {
        Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.etUser)).setText(user);
        ((EditText) login.findViewById(R.id.etPwd)).setText(pwd);
        login.findViewById(R.id.btnLogin).performClick();
        Ui.waitFor(login::isFinishing);
        return login;
    }

    @Test
    public void messageListMarksReadAndDeletes() throws Exception {
        logIn("buyer01", "abc123");
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.loadMoreListView);
        Ui.waitFor(() -> screen.messages.size() == 1);
        View first = row(list, 0);
        assertEquals("订单已发货", text(first, R.id.tvTitle));
        assertEquals(View.VISIBLE, first.findViewById(R.id.ivNew).getVisibility());
        // editing: the one message selected and marked read
        screen.findViewById(R.id.btnTitleEdit).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layButton).getVisibility());
        screen.findViewById(R.id.chkSelAll).performClick();
        screen.findViewById(R.id.btnReaded).performClick();
        Ui.waitFor(() -> "1".equals(((java.util.Map) screen.messages.get(0)).get("read")));
        assertTrue(message("1").getBoolean("read"));
        // read now: marking again is refused on the screen
        screen.findViewById(R.id.chkSelAll).performClick();
        screen.findViewById(R.id.btnReaded).performClick();
        assertEquals("没有未读消息", Ui.toastText());
        screen.findViewById(R.id.btnDel).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> screen.messages.isEmpty());
        assertEquals(null, message("1"));
    }
}
