/*
 * Drives the cart, order confirmation, pay, recharge, address and paid-order screens under
 * Robolectric against a StubServer, whose store tables the assertions read back after each action.
 * Every test starts a new server, logs in as buyer01 and grants location and camera permissions,
 * and afterwards runs Ui.settle, logs out and stops the server, in the reverse order. The helpers
 * build on each other: openCartWithTwoShops adds a second cart row and opens the cart tab, and
 * checkOutFirstRow and confirmOrders start from it to reach the confirmation and pay screens.
 * Later tests build their screens from the intents those helpers return.
 */
package com.qh.qh2298;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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

/** Cart, order confirmation, payment and addresses, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    /**
     * Created anew for every test in start and stopped in stop. Tests seed or read its store
     * tables and register request handlers on it.
     */
    private StubServer server;

    @Before
    public void start() throws Exception {
        // Started before logging in, because Ui.logIn takes the running server as its argument.
        server = new StubServer().start();
        Ui.checkActivities();
        // Every test acts as buyer01, and the cart rows and favourites checked below carry that
        // userId.
        Ui.logIn(server, "buyer01");
        // MainActivity asks for these on a device's first start
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CAMERA);
    }

    @After
    public void stop() throws Exception {
        // The teardown order is settle, log out, then stop the server, the reverse of start.
        Ui.settle();
        Ui.logOut();
        server.stop();
    }

    /**
     * Opens the cart as tab index 3 of a set-up MainActivity. It returns only once the list
     * adapter has at least one row, so callers can read rows straight away.
     */
    private ShoppingCartActivity openCart() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShoppingCartActivity cart = (ShoppingCartActivity) AppStartTest.startTab(main, 3);
        ListView list = cart.findViewById(R.id.listView);
        Ui.waitFor(() -> list.getAdapter().getCount() > 0);
        return cart;
    }

    /**
     * Row count of a store table. The store's checked exception is rethrown as an AssertionError
     * so the helper can be called inside Ui.waitFor lambdas as well as in plain assertions.
     */
    private int size(String table) {
        try {
            return server.store.table(table).length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Joins the texts that AppStartTest.collectTexts gathers under the view, so a row or screen
     * can be checked with substring tests.
     */
    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        AppStartTest.collectTexts(view, texts);
        return texts.toString();
    }

    /** The list row views, laid out by the adapter. */
    private static View row(ListView list, int position) {
        // Passing a null convertView makes the adapter build a new view on every call, so clicks
        // go to that new view rather than to the one on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** Two rows from two shops: 1001 (white L) x2 from shop 201, 2001 x1 from shop 202. */
    private ShoppingCartActivity openCartWithTwoShops() throws Exception {
        // Only cart row id 2 is added here. Row id 1, which checkOutFirstRow reads back by id,
        // comes from the store's own data.
        server.store.table("cart").put(new JSONObject().put("id", "2").put("userId", "buyer01")
                .put("productId", "2001").put("specId", "5").put("nums", 1));
        return openCart();
    }

    /**
     * Opens the two-shop cart and checks its rows and its zero total. It then picks the T-shirt,
     * raises its quantity and presses buy, and returns the intent that starts
     * OrderConfirmActivity.
     */
    private Intent checkOutFirstRow() throws Exception {
        ShoppingCartActivity cart = openCartWithTwoShops();
        ListView list = cart.findViewById(R.id.listView);
        // shop 201, its T-shirt, shop 202, its apples
        assertEquals(4, list.getAdapter().getCount());
        // Each shop takes a header row above its product rows, which is why two products fill four
        // rows.
        String shown = texts(row(list, 0)) + texts(row(list, 1)) + texts(row(list, 2)) + texts(row(list, 3));
        assertTrue(shown, shown.contains("优品服饰旗舰店") && shown.contains("纯棉男士T恤") && shown.contains("白色 L")
                && shown.contains("鲜果生活馆") && shown.contains("红富士苹果"));
        TextView total = cart.findViewById(R.id.txtAllMoney);
        // Nothing is picked when the cart opens, so the total starts at zero.
        assertEquals("￥0.00", total.getText().toString());
        // pick the T-shirt: the total follows
        row(list, 1).findViewById(R.id.imgProductCheck).performClick();
        // The total is 2 x 59.00 = 118.00. It is asserted at once, not awaited, after the check is
        // clicked.
        assertEquals("￥118.00", total.getText().toString());
        // one more: the server keeps 3
        row(list, 1).findViewById(R.id.btnNumsAdd).performClick();
        // The new total of 3 x 59.00 = 177.00 is awaited rather than asserted at once. Afterwards
        // the store's row 1 must hold 3.
        Ui.waitFor(() -> total.getText().toString().equals("￥177.00"));
        assertEquals(3, server.store.where("cart", "id", "1").getJSONObject(0).getInt("nums"));
        // With a row picked and edit mode off, this button checks out; in edit mode the same
        // button deletes.
        cart.findViewById(R.id.btnBuyOrDel).performClick();
        Intent confirm = AppStartTest.nextStarted(cart);
        assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        return confirm;
    }

    @Test
    public void cartPicksRowsChangesQuantityAndChecksOut() throws Exception {
        Intent confirm = checkOutFirstRow();
        // productList is a serialized list of maps in which shop header entries and product
        // entries alternate, with quantities held as strings.
        java.util.List<?> products = (java.util.List<?>) confirm.getSerializableExtra("productList");
        // shop 201's header and its one picked row
        assertEquals(2, products.size());
        // Index 1 is the product under the header at index 0, and its numsBuy is the raised
        // quantity 3 as a string.
        assertEquals("3", ((java.util.Map<?, ?>) products.get(1)).get("numsBuy"));
    }

    @Test
    public void cartEditModeMovesToFavouritesAndDeletes() throws Exception {
        ShoppingCartActivity cart = openCartWithTwoShops();
        ListView list = cart.findViewById(R.id.listView);
        // The title button switches the cart into edit mode. Rows are then picked through their
        // layAttrib area instead of imgProductCheck.
        cart.findViewById(R.id.btnTitleText).performClick();
        // pick the apples, move them to the favourites: they leave the cart
        row(list, 3).findViewById(R.id.layAttrib).performClick();
        cart.findViewById(R.id.btnMoveFav).performClick();
        // Two rows remain, shop 201's header and its T-shirt. Shop 202's header leaves together
        // with its only product.
        Ui.waitFor(() -> list.getAdapter().getCount() == 2);
        JSONArray favourites = server.store.where("favProducts", "userId", "buyer01");
        // Counts buyer01's favourites for product 2001, so a duplicate entry would fail the check
        // for exactly one.
        int apples = 0;
        for (int i = 0; i < favourites.length(); i++) {
            apples += "2001".equals(favourites.getJSONObject(i).optString("productId")) ? 1 : 0;
        }
        assertEquals(1, apples);
        // Row 2 is gone from the store's cart table, not only from the list.
        assertEquals(0, server.store.where("cart", "id", "2").length());
        // pick the T-shirt and delete it, after the question
        row(list, 1).findViewById(R.id.layAttrib).performClick();
        cart.findViewById(R.id.btnBuyOrDel).performClick();
        // In edit mode the button asks first, and the delete happens only after the dialog's OK.
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btnOk).performClick();
        // The cart table ends empty: row 2 was moved and row 1 deleted.
        Ui.waitFor(() -> size("cart") == 0);
    }

    /** Picks both rows, checks out and submits with a memo for shop 201: the pay screen's intent. */
    private Intent confirmOrders() throws Exception {
        ShoppingCartActivity cart = openCartWithTwoShops();
        cart.findViewById(R.id.chkSelAll).performClick();
        cart.findViewById(R.id.btnBuyOrDel).performClick();
        OrderConfirmActivity confirm = Robolectric.buildActivity(OrderConfirmActivity.class, AppStartTest.nextStarted(cart)).setup().get();
        TextView sum = confirm.findViewById(R.id.tvSumMoney);
        // goods 2 x 59.00 + 29.90, freight 5.00 for the apples' shop
        Ui.waitFor(() -> sum.getText().toString().equals("￥152.90"));
        // The default address and express delivery appear without the user choosing them.
        String shown = texts(confirm.getWindow().getDecorView());
        assertTrue(shown, shown.contains("张三") && shown.contains("安徽省合肥市蜀山区 长江西路100号") && shown.contains("快递"));
        android.view.ViewGroup shops = confirm.findViewById(R.id.layCompanyList);
        ((TextView) shops.getChildAt(0).findViewById(R.id.edtComment)).setText("请尽快发货");
        confirm.findViewById(R.id.btnOrderOk).performClick();
        // The next started activity is awaited before nextStarted reads it, because submitting
        // does not start the pay screen at once.
        Ui.waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent pay = AppStartTest.nextStarted(confirm);
        assertEquals(OrderPayNewActivity.class.getName(), pay.getComponent().getClassName());
        return pay;
    }

    @Test
    public void confirmMakesOrdersToPayAndEmptiesTheCart() throws Exception {
        // Existing orders are counted first, so the two new orders sit at index before and before
        // + 1 in the table.
        int before = server.store.table("orders").length();
        Intent pay = confirmOrders();
        JSONArray orders = server.store.table("orders");
        // One order is made per shop, so two shops give two orders.
        assertEquals(before + 2, orders.length());
        JSONObject first = orders.getJSONObject(before);
        assertEquals("201", first.getString("shopId"));
        // Shop 201's amount is 2 x 59.00 = 118.00, with no freight added.
        assertEquals("118.00", first.getString("amount"));
        assertEquals("请尽快发货", first.getString("memo"));
        assertEquals("1", first.getString("state"));
        assertEquals(2, first.getJSONArray("products").getJSONObject(0).getInt("nums"));
        assertEquals("张三", first.getJSONObject("address").getString("name"));
        JSONObject second = orders.getJSONObject(before + 1);
        // Shop 202's amount of 34.90 is the 29.90 for the apples plus the 5.00 freight stored
        // beside it.
        assertEquals("34.90", second.getString("amount"));
        assertEquals("5.00", second.getString("freight"));
        // Submitting the orders also empties the store's cart table.
        assertEquals(0, size("cart"));
        // The pay screen receives both new orders in orderList.
        assertEquals(2, ((java.util.List<?>) pay.getSerializableExtra("orderList")).size());
    }

    @Test
    public void unpaidOrderStatusIsAskedAgainASecondLaterWithoutHoldingTheScreen() throws Exception {
        // Counts calls to the registered getOrderPayStatus handler, which on every call answers
        // that order 1 has status 0.
        java.util.concurrent.atomic.AtomicInteger asked = new java.util.concurrent.atomic.AtomicInteger();
        server.register("getOrderPayStatus", (req, reply) -> {
            asked.incrementAndGet();
            reply.put("returnData", new JSONObject().put("orderList",
                    new JSONArray().put(new JSONObject().put("id", "1").put("status", "0"))));
        });
        OrderPayNewActivity pay = Robolectric.buildActivity(OrderPayNewActivity.class, confirmOrders()).setup().get();
        // the UnionPay plug-in answers that it has paid
        shadowOf(pay).callOnActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        // the answer "not paid yet" is handled, and the screen's clock has not moved on
        long end = System.currentTimeMillis() + 2000;
        // For two seconds of wall-clock time the main looper only runs tasks that are already due,
        // with short sleeps so that replies from other threads can post back. The looper's own
        // clock is never advanced here.
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Exactly one status query has been made, so the retry waits on the looper's clock rather
        // than on real time.
        assertEquals(1, asked.get());
        // Moving the looper clock on by one second releases the scheduled second query.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Ui.waitFor(() -> asked.get() == 2);
    }

    /** Adds an address through the edit screen: recognised from pasted text, then saved. */
    private AddressEditActivity newAddressFromText(Intent add, String pasted) {
        AddressEditActivity edit = Robolectric.buildActivity(AddressEditActivity.class, add).setup().get();
        ((TextView) edit.findViewById(R.id.edtCopyText)).setText(pasted);
        edit.findViewById(R.id.btnAddrSmart).performClick();
        TextView name = edit.findViewById(R.id.edtAddrName);
        Ui.waitFor(() -> name.getText().length() > 0);
        return edit;
    }

    @Test
    public void addressesPickAddEditAndDelete() throws Exception {
        // Type 0 is the picking mode, with id 1 as the address picked before; type 1 further down
        // is the managing mode.
        Intent pick = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AddressSelActivity.class)
                .putExtra("type", 0).putExtra("id", "1");
        AddressSelActivity sel = Robolectric.buildActivity(AddressSelActivity.class, pick).setup().get();
        ListView list = sel.findViewById(R.id.lvAddrReceive);
        // the address picked before is the header
        Ui.waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("张三"));
        // add: recognised from pasted text, region included
        sel.findViewById(R.id.ll_addAddress).performClick();
        Intent add = AppStartTest.nextStarted(sel);
        // The pasted text holds a name, a mobile number, the region, the street and a postcode,
        // separated by a full-width comma and by spaces.
        AddressEditActivity edit = newAddressFromText(add, "李四，13900000002，江苏省南京市玄武区 中山路1号 210000");
        // Recognition writes province, city and district run together with no separator, unlike
        // the dash-joined value the region dialog writes.
        assertEquals("江苏省南京市玄武区", ((TextView) edit.findViewById(R.id.txtAddrRegion)).getText().toString());
        assertEquals("中山路1号", ((TextView) edit.findViewById(R.id.edtAddrStreet)).getText().toString());
        edit.findViewById(R.id.btnAddrOk).performClick();
        Ui.waitFor(edit::isFinishing);
        JSONObject added = server.store.where("addresses", "name", "李四").getJSONObject(0);
        // The saved row carries the regionId that recognition resolved, and the mobile number as
        // typed.
        assertEquals("320102", added.getString("regionId"));
        assertEquals("13900000002", added.getString("mobile"));
        // back on the list, which reloads; picking the new one hands it back
        shadowOf(sel).receiveResult(add, android.app.Activity.RESULT_OK, null);
        Ui.waitFor(() -> list.getAdapter().getCount() == 2);
        // Position 1 is the newly added address, below address 1.
        shadowOf(list).performItemClick(1);
        // The result intent hands back the picked address's id together with its text.
        assertEquals(added.getString("id"), shadowOf(sel).getResultIntent().getStringExtra("id"));
        assertTrue(shadowOf(sel).getResultIntent().getStringExtra("addr").contains("中山路1号"));

        // manage: edit the first one's street, then delete the new one
        AddressSelActivity manage = Robolectric.buildActivity(AddressSelActivity.class,
                new Intent(sel, AddressSelActivity.class).putExtra("type", 1)).setup().get();
        ListView rows = manage.findViewById(R.id.lvAddrReceive);
        Ui.waitFor(() -> rows.getAdapter().getCount() == 2);
        // Edit on row 0 starts AddressEditActivity filled with address 1.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnEdit).performClick();
        AddressEditActivity change = Robolectric.buildActivity(AddressEditActivity.class, AppStartTest.nextStarted(manage)).setup().get();
        assertEquals("张三", ((TextView) change.findViewById(R.id.edtAddrName)).getText().toString());
        ((TextView) change.findViewById(R.id.edtAddrStreet)).setText("长江西路200号");
        change.findViewById(R.id.btnAddrOk).performClick();
        Ui.waitFor(change::isFinishing);
        // The street is stored in the address field of store row id 1.
        assertEquals("长江西路200号", server.store.where("addresses", "id", "1").getJSONObject(0).getString("address"));
        // Delete on row 1 removes the address added above once the dialog's OK is clicked, leaving
        // one row in the table.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.btnDel).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Ui.waitFor(() -> size("addresses") == 1);
    }

    @Test
    public void addressWithoutNameOrPhoneIsRefusedBeforeSaving() throws Exception {
        // Type 1 opens the edit screen for a new address.
        Intent add = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AddressEditActivity.class).putExtra("type", 1);
        AddressEditActivity edit = newAddressFromText(add, "王五 13900000003 安徽省合肥市包河区 徽州大道8号 230041");
        TextView name = edit.findViewById(R.id.edtAddrName);
        TextView tel = edit.findViewById(R.id.edtAddrTel);
        // The name is cleared after recognition, so saving must stop at the name check.
        name.setText("");
        edit.findViewById(R.id.btnAddrOk).performClick();
        assertEquals(edit.getString(R.string.AddressSel_NoUserHint), Ui.toastText());
        name.setText("王五");
        // With a name present, the 7-digit phone fails the next check and gives the no-phone hint.
        tel.setText("1390000");
        edit.findViewById(R.id.btnAddrOk).performClick();
        assertEquals(edit.getString(R.string.AddressSel_NoTelHint), Ui.toastText());
        // The always-true wait lets queued work run before the store is checked.
        Ui.waitFor(() -> true);
        // Only the address already in the store remains, so neither refused save reached the
        // server.
        assertEquals(1, size("addresses"));
        assertTrue(!edit.isFinishing());
    }

    @Test
    public void regionDialogPicksProvinceCityAndRegion() {
        Intent add = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AddressEditActivity.class).putExtra("type", 1);
        AddressEditActivity edit = Robolectric.buildActivity(AddressEditActivity.class, add).setup().get();
        // The region row opens a dialog whose list starts with two provinces.
        edit.findViewById(R.id.layAddrRegion).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lvList);
        Ui.waitFor(() -> list.getAdapter().getCount() == 2);
        // provinces, then Anhui's cities, then Hefei's districts
        for (String name : new String[]{"安徽省", "合肥市", "包河区"}) {
            Ui.waitFor(() -> position(list, name) >= 0);
            shadowOf(list).performItemClick(position(list, name));
        }
        dialog.findViewById(R.id.btnSelOk).performClick();
        // The dialog writes the three picked names joined by dashes.
        assertEquals("安徽省-合肥市-包河区", ((TextView) edit.findViewById(R.id.txtAddrRegion)).getText().toString());
    }

    /**
     * Returns the index of the first adapter item, read as a map, whose name entry equals the
     * given name, or -1 when none does.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("name"))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void lianBankCardIsUnboundFromTheDeleteScreen() throws Exception {
        // The cards go in as a serializable ArrayList of HashMaps under listCard, one map per card
        // with string fields.
        java.util.ArrayList<java.util.Map<String, String>> cards = new java.util.ArrayList<>();
        java.util.HashMap<String, String> card = new java.util.HashMap<>();
        card.put("no_agree", "2020040100001");
        card.put("bank_name", "招商银行");
        card.put("card_no", "6225");
        card.put("card_type", "2");
        card.put("bind_mobile", "13800000001");
        cards.add(card);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LianBankCardDelActivity.class)
                .putExtra("listCard", cards);
        LianBankCardDelActivity del = Robolectric.buildActivity(LianBankCardDelActivity.class, intent).setup().get();
        ListView list = del.findViewById(R.id.lvBankCard);
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("招商银行"));
        // The delete control on row 0 asks first, and the dialog's OK unbinds the card.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tvCardDel).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // The row leaves the list, and the lianBankCards table ends empty.
        Ui.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, size("lianBankCards"));
    }

    @Test
    public void rechargeRefusesZeroAndOpensThePayScreen() {
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        TextView money = recharge.findViewById(R.id.edtMoney);
        // Zero is refused with the money error hint, and no screen is started.
        money.setText("0");
        recharge.findViewById(R.id.btnRecharge).performClick();
        assertEquals(recharge.getString(R.string.Recharge_MoneyErrHint), Ui.toastText());
        // An amount of 50 passes and starts OrderPayNewActivity.
        money.setText("50");
        recharge.findViewById(R.id.btnRecharge).performClick();
        Intent pay = AppStartTest.nextStarted(recharge);
        assertEquals(OrderPayNewActivity.class.getName(), pay.getComponent().getClassName());
    }

    @Test
    public void rechargeSendsItsOnlinePayWithoutAnOrderList() throws Exception {
        // A one-element array holds the captured params, because the handler lambda can only write
        // through an effectively final reference.
        JSONObject[] sent = new JSONObject[1];
        server.register("setOrderOnlinePayNew", (req, reply) -> sent[0] = req.params);
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        ((TextView) recharge.findViewById(R.id.edtMoney)).setText("50");
        recharge.findViewById(R.id.btnRecharge).performClick();
        OrderPayNewActivity pay = Robolectric.buildActivity(OrderPayNewActivity.class, AppStartTest.nextStarted(recharge)).setup().get();
        pay.findViewById(R.id.chkPayAlipay).performClick();
        pay.findViewById(R.id.btnOk).performClick();
        Ui.waitFor(() -> sent[0] != null);
        // payType is sent as a string for the option picked here.
        assertEquals("5", sent[0].getString("payType"));
        // A recharge sends orderList as an empty array rather than leaving it out.
        assertEquals(0, sent[0].getJSONArray("orderList").length());
    }

    @Test
    public void rechargeAmountStaysWhenAnEditIsRefused() {
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        android.widget.EditText money = recharge.findViewById(R.id.edtMoney);
        money.setText("12.50");
        // select "12" and type ".": a second point is refused, nothing is deleted
        money.getText().replace(0, 2, ".");
        assertEquals("12.50", money.getText().toString());
    }

    @Test
    public void paidScreenShowsThePaidOrdersAndItsAd() {
        // as the pay screen hands it on: the orders just paid; order 1 is still unpaid
        java.util.ArrayList<java.util.HashMap<String, String>> orders = new java.util.ArrayList<>();
        // Both orders 1 and 2 are handed on, but only order 2 shows because order 1 is unpaid.
        for (String id : new String[] {"1", "2"}) {
            java.util.HashMap<String, String> order = new java.util.HashMap<>();
            order.put("id", id);
            orders.add(order);
        }
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PaySuccessActivity.class)
                .putExtra("orderList", orders);
        PaySuccessActivity paid = Robolectric.buildActivity(PaySuccessActivity.class, intent).setup().get();
        TextView money = paid.findViewById(R.id.pasMoneys);
        Ui.waitFor(() -> money.getText().toString().startsWith("￥"));
        // The sum counts only the paid order.
        assertEquals("￥34.90", money.getText().toString());
        assertEquals("张三", ((TextView) paid.findViewById(R.id.txtBuyName)).getText().toString());
        // The recycler holds one row, since the unpaid order is left out.
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) paid.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // the small ad comes first; closing it shows the banner
        android.app.Dialog ad = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // The success layout stays hidden while the ad dialog is showing.
        assertEquals(View.GONE, paid.findViewById(R.id.layPayOk).getVisibility());
        android.widget.ImageView image = ad.findViewById(R.id.ivAdImage);
        Ui.waitFor(() -> image.getDrawable() != null);
        // A positive height shows that the image view was given room once the picture arrived.
        assertTrue(image.getLayoutParams().height > 0);
        ad.findViewById(R.id.btn_close).performClick();
        assertEquals(View.VISIBLE, paid.findViewById(R.id.layPayOk).getVisibility());

        // opened again, the ad picture is ready before the dialog is laid out, and still shows
        Robolectric.buildActivity(PaySuccessActivity.class, intent).setup();
        // Waits for the new screen's dialog, which must be a different one from the first.
        Ui.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != ad);
        android.widget.ImageView again = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ivAdImage);
        Ui.waitFor(() -> again.getDrawable() != null);
        assertTrue(again.getLayoutParams().height > 0);
    }
}
