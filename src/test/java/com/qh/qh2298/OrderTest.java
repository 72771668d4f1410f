/*
 * Drives the buyer's order list, order search, order detail, closing, rating, tracking and refund
 * screens under Robolectric, against a StubServer started for each test with buyer01 logged in.
 * The static helpers are shared by the tests. They build an activity from the Intent the previous
 * screen started, unwrap list adapters, and build and lay out individual rows so their buttons can
 * be clicked. Each test then waits for toasts or widget text and checks the changed rows in the
 * server's JSON store, read by id through row. Where a screen expects a result from another, the
 * test hands it over with receiveResult.
 */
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
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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

/** The buyer's orders (list, search, detail, close, rate, tracking) and refunds. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start();
        Ui.checkActivities();
        // Every test here runs as buyer01, so the order and refund rows they read belong to that
        // user.
        Ui.logIn(server, "buyer01");
    }

    @After
    public void stopServer() throws Exception {
        Ui.settle();
        server.stop();
        Ui.logOut();
    }

    JSONObject row(String table, String id) throws Exception {
        // The first store row whose id matches. If none matches, getJSONObject(0) throws and the
        // test fails there.
        return server.store.where(table, "id", id).getJSONObject(0);
    }

    /** The Mine tab's item with the given id, clicked, and the screen it starts. */
    static <T extends Activity> T fromMine(int itemId, Class<T> screen) {
        // Tab index 4 is the mine tab. A fresh MainActivity is built on each call, so earlier
        // screens do not affect it.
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
        // ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added;
        // the wrapped adapter gives counts of orders only.
        return adapter instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The row the order list shows for an order, made by the screen's own adapter. */
    static View orderRow(ListView list, String orderId) {
        ListAdapter adapter = orders(list);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items that are not Maps, or whose id differs, are skipped. The row view is built
            // fresh by getView, not taken from the screen, so its clicks run the adapter's
            // listeners for that order.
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

    /** Waits as Ui.waitFor does, letting the clock run for the pull-to-refresh animation and the layout. */
    static void waitRunning(java.util.function.BooleanSupplier done) {
        Ui.waitFor(() -> {
            // Each poll moves the main looper's clock 100 ms forward, so animations and delayed
            // layout work can finish between checks.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    static String daysFromNow(int days) {
        // The long literal keeps the day count multiplication from overflowing int. For example,
        // -8 gives the current time minus 691,200,000 ms, formatted as yyyy/MM/dd HH:mm:ss.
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
        // Selecting the tab refetches the list, so the wait below sees only order 3.
        tabs.getTabAt(3).select();
        Ui.waitFor(() -> orders(list).getCount() == 1);

        // prolong the receipt
        toReceive = orderRow(list, "3");
        // Order 3 was sent eight days ago, which the screen accepts for prolonging. It asks for
        // confirmation in a dialog first.
        toReceive.findViewById(R.id.button1).performClick();
        clickDialogOk();
        waitToast("延长收货成功");
        assertTrue(row("orders", "3").getBoolean("prolonged"));

        // confirm receipt with the six-digit pay password
        toReceive.findViewById(R.id.button2).performClick();
        // In Java 8 and later, split("") yields one string per digit with no leading empty string.
        // The screen's public click1 to click6 methods are then called by reflection with a null
        // View.
        for (String digit : "123456".split("")) {
            screen.getClass().getMethod("click" + digit, View.class).invoke(screen, (View) null);
        }
        waitToast(screen.getString(R.string.OrderRecive_OkHint));
        // State 4 follows receipt, so the "to receive" tab, which asks for state 3, is left with
        // no orders.
        assertEquals("4", row("orders", "3").getString("state"));
        assertEquals(0, orders(list).getCount());

        // all orders again: remind the seller, delete the closed one, buy the unpaid one again
        tabs.getTabAt(0).select();
        Ui.waitFor(() -> orders(list).getCount() == 5);
        // Order 2 is waiting to be sent. Its second button reminds the seller and the store
        // records a remindTime.
        orderRow(list, "2").findViewById(R.id.button2).performClick();
        waitToast("提醒发货成功");
        assertTrue(row("orders", "2").has("remindTime"));

        orderRow(list, "5").findViewById(R.id.button2).performClick();
        clickDialogOk();
        waitToast(screen.getString(R.string.OrderList_DelOkHint));
        assertTrue(row("orders", "5").getBoolean("deleted"));
        // The deleted order is dropped from the list, taking the all-orders count from 5 to 4.
        assertEquals(4, orders(list).getCount());

        orderRow(list, "1").findViewById(R.id.repurchase).performClick();
        // Buying order 1 again is expected to leave a single cart row whose nums is "4".
        Ui.waitFor(() -> "4".equals(server.store.db.optJSONArray("cart").optJSONObject(0).optString("nums")));
        assertEquals(1, server.store.table("cart").length());
    }

    static OrderListActivity orderList() {
        return Robolectric.buildActivity(OrderListActivity.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OrderListActivity.class)).setup().get();
    }

    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent next = AppStartTest.nextStarted(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    static void layout(View view) {
        // Rows built outside a window are never laid out. Measuring at an exact 480 px width with
        // an unbounded height and then laying out creates the RecyclerView's child views so they
        // can be clicked.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 480, view.getMeasuredHeight());
    }

    @Test
    public void orderSearchFindsOrdersByKeywordAndActsOnThem() throws Exception {
        OrderListActivity list = orderList();
        // Tapping the title text opens order search.
        list.findViewById(R.id.imgTitleText).performClick();
        OrderSearchActivity search = next(list, OrderSearchActivity.class);
        ((TextView) search.findViewById(R.id.edtSearch)).setText("苹果");
        search.findViewById(R.id.search_button).performClick();
        OrderSearchResultActivity result = next(search, OrderSearchResultActivity.class);
        ListView found = result.findViewById(R.id.loadMoreListView);
        // The keyword matches one order, order 2, from the shop checked below.
        Ui.waitFor(() -> orders(found).getCount() == 1);
        View row = orderRow(found, "2");
        assertEquals("鲜果生活馆", text(row, R.id.txtCompanyName));
        row.findViewById(R.id.button2).performClick();
        waitToast("提醒发货成功");
        assertTrue(row("orders", "2").has("remindTime"));
    }

    @Test
    public void orderDetailAppendsMemoClosesAndShowsTracking() throws Exception {
        OrderListActivity list = orderList();
        ListView rows = list.findViewById(R.id.loadMoreListView);
        Ui.waitFor(() -> orders(rows).getCount() == 5);
        View toPay = orderRow(rows, "1");
        layout(toPay);
        ((androidx.recyclerview.widget.RecyclerView) toPay.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        OrderDetailActivity detail = next(list, OrderDetailActivity.class);
        Ui.waitFor(() -> "等待付款".equals(text(detail.getWindow().getDecorView(), R.id.txtOrderStatus)));
        assertEquals("安徽省合肥市蜀山区长江西路100号", text(detail.getWindow().getDecorView(), R.id.txtBuyAddress));

        // append a memo
        detail.findViewById(R.id.appendMessage).performClick();
        Dialog memo = ShadowDialog.getLatestDialog();
        ((TextView) memo.findViewById(R.id.edit_BuyMemo)).setText("下午送货");
        memo.findViewById(R.id.tv_ok).performClick();
        waitToast("添加成功");
        assertEquals("下午送货", row("orders", "1").getString("memo"));
        Ui.waitFor(() -> "下午送货".equals(text(detail.getWindow().getDecorView(), R.id.tvOrderMemo)));

        // close it with a cause
        detail.findViewById(R.id.button1).performClick();
        OrderCloseActivity close = next(detail, OrderCloseActivity.class);
        close.findViewById(R.id.btnSelectCause).performClick();
        // The cause list is a PopupWindow kept in the screen's popDispType field, read here by
        // reflection.
        android.widget.PopupWindow causes = org.robolectric.util.ReflectionHelpers.getField(close, "popDispType");
        causes.getContentView().findViewById(R.id.btnCloseCause1).performClick();
        close.findViewById(R.id.btnOk).performClick();
        clickDialogOk();
        // After the confirm dialog, the close screen finishes with RESULT_OK, order 1 moves to
        // state 5, and the chosen cause's text is stored.
        Ui.waitFor(close::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(close).getResultCode());
        assertEquals("5", row("orders", "1").getString("state"));
        assertEquals(close.getString(R.string.OrderClose_CloseCause1), row("orders", "1").getString("closeCause"));
        assertEquals(62, row("products", "1001").getJSONArray("specs").getJSONObject(0).getInt("stock")); // its stock is back

        // tracking of the order on its way
        Intent toDetail = new Intent(list, OrderDetailActivity.class).putExtra("orderId", "3");
        OrderDetailActivity sent = Robolectric.buildActivity(OrderDetailActivity.class, toDetail).setup().get();
        // Order 3 has been sent, so the detail's first button offers tracking once its data
        // arrives.
        Ui.waitFor(() -> "查看物流".equals(text(sent.getWindow().getDecorView(), R.id.button1)));
        sent.findViewById(R.id.button1).performClick();
        OrderTransitActivity transit = next(sent, OrderTransitActivity.class);
        android.widget.LinearLayout traces = transit.findViewById(R.id.layTransitList);
        // Three trace rows are expected; the first holds the arrival at the Hefei Shushan office.
        Ui.waitFor(() -> traces.getChildCount() == 3);
        assertEquals("运单编号：SF1234567890", text(transit.getWindow().getDecorView(), R.id.tvTransitNo));
        assertEquals("快件已到达合肥蜀山区营业点", text(traces.getChildAt(0), R.id.txtStatus));
    }

    @Test
    public void trackingOfAnOrderNotYetSentCopiesNothing() {
        // Order 2 has not been sent, so the screen only shows a toast and has no tracking number.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OrderTransitActivity.class).putExtra("id", "2");
        OrderTransitActivity transit = Robolectric.buildActivity(OrderTransitActivity.class, intent).setup().get();
        waitToast("订单尚未发货");
        transit.findViewById(R.id.tvTransitNoCopy).performClick();
        // With no number to copy, tapping copy must leave the clipboard empty.
        assertFalse(((android.content.ClipboardManager) transit.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
    }

    @Test
    public void orderScoreRatesADoneOrder() throws Exception {
        String products = "[{\"id\":\"2002\",\"title\":\"海南香蕉\",\"image\":\"\",\"attribVal\":\"3斤装\",\"nums\":\"2\",\"money\":\"39.80\"}]";
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OrderScoreActivity.class)
                .putExtra("orderId", "4").putExtra("productList", products);
        OrderScoreActivity score = Robolectric.buildActivity(OrderScoreActivity.class, intent).setup().get();
        // Submitting before any star is chosen is refused with a toast.
        score.findViewById(R.id.btnOk).performClick(); // no stars yet
        assertEquals(score.getString(R.string.OrderScore_NoSelScoreHint), Ui.toastText());
        // In each of the four rating rows, child 4 is clicked; the transit score of 5 asserted
        // below comes from that choice.
        for (int row : new int[]{R.id.layProduct, R.id.layService, R.id.laySend, R.id.layTransit}) {
            ((android.view.ViewGroup) score.findViewById(row)).getChildAt(4).performClick();
        }
        ((TextView) score.findViewById(R.id.edtComment)).setText("很新鲜");
        score.findViewById(R.id.btnOk).performClick();
        Ui.waitFor(score::isFinishing);
        // Rating marks the order scored, stores the four scores, and adds the text as comment row
        // 1.
        assertTrue(row("orders", "4").getBoolean("scored"));
        assertEquals(5, row("orders", "4").getJSONObject("scores").getInt("scoreTransit"));
        assertEquals("很新鲜", row("comments", "1").getString("content"));
    }

    static void chooseItem(int position) {
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.lvReduce);
        // Clicks through the list's own listener, passing a freshly built row view for the
        // position.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
    }

    /** An order to send: refund it all, see it listed and in detail, cancel it. */
    @Test
    public void refundIsAppliedListedShownAndCancelled() throws Exception {
        OrderListActivity list = orderList();
        ListView rows = list.findViewById(R.id.loadMoreListView);
        Ui.waitFor(() -> orders(rows).getCount() == 5);
        orderRow(rows, "2").findViewById(R.id.button1).performClick();
        RefundApplyActivity apply = next(list, RefundApplyActivity.class);
        // Order 2 is not sent yet, so the application opens with the refund-only type.
        Ui.waitFor(() -> "仅退款".equals(((TextView) apply.findViewById(R.id.tv_refundType)).getText().toString()));

        // choose every product
        apply.findViewById(R.id.ll_refundgoods).performClick();
        Intent toChoose = AppStartTest.nextStarted(apply);
        RefundProductChooseActivity choose = Robolectric.buildActivity(RefundProductChooseActivity.class, toChoose).setup().get();
        choose.findViewById(R.id.iv_checkbox).performClick();
        choose.findViewById(R.id.btnQuery).performClick();
        // The chosen products reach the application screen through the chooser's result Intent,
        // handed over here.
        shadowOf(apply).receiveResult(toChoose, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        TextView money = apply.findViewById(R.id.et_refundMoney);
        assertEquals("34.90", money.getText().toString()); // goods and freight

        // a reason
        apply.findViewById(R.id.ll_refundcause).performClick();
        chooseItem(0);

        // more than the most is refused before anything is sent
        money.setText("40");
        apply.findViewById(R.id.btnQuery).performClick();
        assertEquals("退款金额不能超过最大退款金额", Ui.toastText());
        assertEquals(1, server.store.table("refunds").length());
        money.setText("34.90");
        apply.findViewById(R.id.btnQuery).performClick();
        waitToast("退款申请成功");
        JSONObject refund = row("refunds", "2");
        // The new refund gets id 2, status "10" and the full 34.90.
        assertEquals("10", refund.getString("status"));
        assertEquals("34.90", refund.getString("money"));

        // the list, newest first
        RefundListActivity refunds = fromMine(R.id.btnRefund, RefundListActivity.class);
        androidx.recyclerview.widget.RecyclerView lines = refunds.findViewById(R.id.recyclerView);
        // The refund list needs the clock to run before its adapter fills, so waitRunning is used
        // here instead of Ui.waitFor.
        waitRunning(() -> lines.getAdapter().getItemCount() == 2);
        layout(lines);
        // After layout, child 0 is the newest refund, number 2, still waiting for the seller.
        assertEquals("退款编号：2", text(lines.getChildAt(0), R.id.tv_refundId));
        assertEquals("等待卖家处理", text(lines.getChildAt(0), R.id.tv_refundState));
        lines.getChildAt(0).performClick();

        // the detail, and cancel
        RefundDetailActivity detail = next(refunds, RefundDetailActivity.class);
        Button cancel = detail.findViewById(R.id.btn_01);
        Ui.waitFor(() -> "撤销申请".equals(cancel.getText().toString()));
        androidx.recyclerview.widget.RecyclerView parts = detail.findViewById(R.id.recyclerView);
        assertEquals("等待卖家处理", text(parts.getChildAt(0), R.id.tv_orderStatus));
        assertEquals("¥34.90", text(parts.getChildAt(0), R.id.tv_refundNum));
        cancel.performClick();
        // Cancelling sets the refund's status to "-1" in the store.
        waitToast(detail.getString(R.string.refund_cancel_refund_success));
        assertEquals("-1", row("refunds", "2").getString("status"));
    }

    /** A refund the seller agreed to take back: the return tracking is sent. */
    @Test
    public void refundReturnTrackingIsSent() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), RefundDetailActivity.class).putExtra("id", "1");
        RefundDetailActivity detail = Robolectric.buildActivity(RefundDetailActivity.class, intent).setup().get();
        Button send = detail.findViewById(R.id.btn_03);
        // Refund 1 has been agreed for return, so its third button offers entering tracking once
        // its data has loaded.
        Ui.waitFor(() -> "填写物流".equals(send.getText().toString()));

        // its history, newest first
        androidx.recyclerview.widget.RecyclerView parts = detail.findViewById(R.id.recyclerView);
        parts.getChildAt(0).findViewById(R.id.rl_findhistory).performClick();
        RefundHistoryActivity history = next(detail, RefundHistoryActivity.class);
        androidx.recyclerview.widget.RecyclerView entries = history.findViewById(R.id.recyclerView);
        // Two history entries; the newest, first, is the seller agreeing to the return.
        waitRunning(() -> entries.getChildCount() == 2);
        assertEquals("卖家", text(entries.getChildAt(0), R.id.tv_historywho));
        assertEquals("卖家同意了退货申请", text(entries.getChildAt(0), R.id.tv_refundStatus));

        send.performClick();
        RefundTransitActivity transit = next(detail, RefundTransitActivity.class);
        ListView shipments = transit.findViewById(R.id.lvTransit);
        View first = shipments.getAdapter().getView(0, null, shipments);
        // Clicking is repeated until a ChooseDialog shows all three couriers, because the courier
        // list arrives asynchronously and an earlier click does not show it full.
        Ui.waitFor(() -> {
            first.findViewById(R.id.layExpressName).performClick();
            return ShadowDialog.getLatestDialog() instanceof com.qh.widget.ChooseDialog
                    && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvReduce)).getAdapter().getCount() == 3;
        });
        chooseItem(0);
        ((TextView) first.findViewById(R.id.edtExpressNo)).setText("SF20261217001");
        transit.findViewById(R.id.btnQuery).performClick();
        waitToast("物流提交成功");
        JSONObject refund = row("refunds", "1");
        // Sending tracking sets status "23" and stores the courier and waybill number in the
        // refund's transit array.
        assertEquals("23", refund.getString("status"));
        assertEquals("顺丰速运", refund.getJSONArray("transit").getJSONObject(0).getString("express"));
        assertEquals("SF20261217001", refund.getJSONArray("transit").getJSONObject(0).getString("code"));
    }

    @Test
    public void receiptNeedsTheRightPayPasswordAndProlongingComesNearTheEnd() throws Exception {
        // Sent only a day ago, order 3 is still too far from its latest receipt time to be
        // prolonged.
        row("orders", "3").put("sendTime", daysFromNow(-1));
        OrderListActivity screen = orderList();
        ListView list = screen.findViewById(R.id.loadMoreListView);
        Ui.waitFor(() -> orders(list).getCount() == 5);
        View toReceive = orderRow(list, "3");

        toReceive.findViewById(R.id.button1).performClick(); // nine days before the automatic receipt
        assertEquals("距离最迟收货时间三天内才可以延长收货哦", Ui.toastText());
        // The refusal is a local toast; no request reaches the store, so the order has no
        // prolonged field.
        assertFalse(row("orders", "3").has("prolonged"));

        toReceive.findViewById(R.id.button2).performClick();
        for (String digit : "654321".split("")) {
            screen.getClass().getMethod("click" + digit, View.class).invoke(screen, (View) null);
        }
        // A wrong pay password is reported in a MyAlertDialog, and the order stays in state 3.
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.qh.widget.MyAlertDialog);
        assertEquals("支付密码错误", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvDetail));
        assertEquals("3", row("orders", "3").getString("state"));
    }

    @Test
    public void refundTypeChooserOpensTheApplicationWithThatType() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), RefundTypeActivity.class)
                .putExtra("orderId", "3").putExtra("refundType", "0");
        RefundTypeActivity type = Robolectric.buildActivity(RefundTypeActivity.class, intent).setup().get();
        type.findViewById(R.id.rl_refund_goods_money).performClick();
        RefundApplyActivity apply = next(type, RefundApplyActivity.class);
        // Picking return-and-refund starts the application with that type and the goods marked as
        // received, and the chooser finishes itself.
        assertTrue(type.isFinishing());
        assertEquals("退货退款", ((TextView) apply.findViewById(R.id.tv_refundType)).getText().toString());
        assertEquals("已收到货", ((TextView) apply.findViewById(R.id.tv_goodsType)).getText().toString());
    }
}
