package com.qh.qh2298;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qh.common.AppConstants;
import com.qh.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/** Issue 11: the buyer's orders (list, search, detail, close, rate, tracking) and refunds. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start();
        AppConstants.isDebugBuild = true;
        AppConstants.mainHost = "buyer01";
        AppConstants.sessionToken = StubServer.md5Hex(StubServer.md5Hex(StubServer.md5Hex("abc123")));
        AppConstants.cachedUserName = server.newToken("buyer01");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    JSONObject row(String table, String id) throws Exception {
        return server.store.where(table, "id", id).getJSONObject(0);
    }

    /** The Mine tab's item with the given id, clicked, and the screen it starts. */
    static <T extends Activity> T fromMine(int itemId, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity mine = AppStartTest.startTab(main, 4);
        mine.findViewById(itemId).performClick();
        Intent next = AppStartTest.nextStarted(mine);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The order list's own adapter, without the list's footer. */
    static ListAdapter orders(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The row the order list shows for an order, made by the screen's own adapter. */
    static View orderRow(ListView list, String orderId) {
        ListAdapter adapter = orders(list);
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Map && orderId.equals(((Map<?, ?>) item).get("id"))) {
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError("order " + orderId + " is not listed");
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void clickDialogOk() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.btnOk).performClick();
    }

    static void waitToast(String text) {
        Ui.waitFor(() -> text.equals(Ui.toastText()));
    }

    static String daysFromNow(int days) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA).format(new Date(System.currentTimeMillis() + days * 86400_000L));
    }

    @Test
    public void orderListShowsOrdersByStateAndActsOnThem() throws Exception {
        row("orders", "3").put("sendTime", daysFromNow(-8)); // two days before the automatic receipt
        OrderListActivity screen = fromMine(R.id.btnAllOrder, OrderListActivity.class);
        ListView list = screen.findViewById(R.id.loadMoreListView);
        Ui.waitFor(() -> orders(list).getCount() == 5);
        View toReceive = orderRow(list, "3");
        assertEquals("优品服饰旗舰店", text(toReceive, R.id.txtCompanyName));
        assertEquals("等待确认收货", text(toReceive, R.id.txtStatus));
        assertEquals("￥306.00", text(toReceive, R.id.priceSum));

        // the "to receive" tab asks for state 3 only
        com.google.android.material.tabs.TabLayout tabs = screen.findViewById(R.id.tab);
        tabs.getTabAt(3).select();
        Ui.waitFor(() -> orders(list).getCount() == 1);

        // prolong the receipt
        toReceive = orderRow(list, "3");
        toReceive.findViewById(R.id.button1).performClick();
        clickDialogOk();
        waitToast("延长收货成功");
        assertTrue(row("orders", "3").getBoolean("prolonged"));

        // confirm receipt with the six-digit pay password
        toReceive.findViewById(R.id.button2).performClick();
        for (String digit : "123456".split("")) {
            screen.getClass().getMethod("click" + digit, View.class).invoke(screen, (View) null);
        }
        waitToast(screen.getString(R.string.OrderRecive_OkHint));
        assertEquals("4", row("orders", "3").getString("state"));
        assertEquals(0, orders(list).getCount());

        // all orders again: remind the seller, delete the closed one, buy the unpaid one again
        tabs.getTabAt(0).select();
        Ui.waitFor(() -> orders(list).getCount() == 5);
        orderRow(list, "2").findViewById(R.id.button2).performClick();
        waitToast("提醒发货成功");
        assertTrue(row("orders", "2").has("remindTime"));

        orderRow(list, "5").findViewById(R.id.button2).performClick();
        clickDialogOk();
        waitToast(screen.getString(R.string.OrderList_DelOkHint));
        assertTrue(row("orders", "5").getBoolean("deleted"));
        assertEquals(4, orders(list).getCount());

        orderRow(list, "1").findViewById(R.id.repurchase).performClick();
        Ui.waitFor(() -> "4".equals(server.store.db.optJSONArray("cart").optJSONObject(0).optString("nums")));
        assertEquals(1, server.store.table("cart").length());
    }
}
