/*
 * Drives the shop screens under Robolectric against a StubServer that is started fresh for each
 * test, and checks both what the views show and what the stub's store records. Each test builds
 * its activities itself. When a click starts another screen, next() reads that start back, checks
 * the target class and hands the Intent to Robolectric.buildActivity, so a flow advances one
 * screen at a time. Loading is asynchronous, so assertions follow a Ui.waitFor on a visible result
 * such as a filled title or a row count. Some tests edit the store's tables before opening a
 * screen, so the first load already sees the changed data.
 */
package com.qh.qh2298;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qh.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The shops: a shop's home, its categories, search, profile and coupons, and customer service. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * A new server for each test. Its store holds the tables the screens read and the tests
     * inspect after a click, such as products, coupons, userFavours, favSellers and categories.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Started before any screen is built, because every screen here loads from it as soon as
        // it is created.
        server = new StubServer().start();
        Ui.checkActivities();
    }

    @After
    public void stopServer() throws Exception {
        // Pending work is settled first, while the server can still answer it. Logging out last
        // leaves no session behind for the next test.
        Ui.settle();
        server.stop();
        Ui.logOut();
    }

    /**
     * Takes the next Intent that the activity started, asserts its target class by name and
     * returns it so the caller can build that screen. getNextStartedActivity consumes the Intent,
     * so two calls in a row read two starts. If nothing was started, the null Intent fails with a
     * NullPointerException rather than an assertion message.
     */
    private static Intent next(android.app.Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Casts the view found by id to TextView. It throws a ClassCastException if the id names
     * another kind of view, and a NullPointerException if the row has no such id.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The shop coupons buyer01 claimed. */
    private int claims() {
        // Counts userFavours rows whose userId is buyer01. The store's checked exception is
        // rethrown as an AssertionError, so callers need no throws clause and a store failure
        // still fails the test.
        try {
            return server.store.where("userFavours", "userId", "buyer01").length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Opens a shop home by id and returns once the title has text, which is taken as the sign that
     * the shop details arrived. For an id the server does not know the title stays empty, so that
     * case builds the activity directly and waits for isFinishing instead.
     */
    private SellerHomeFragmentActivity openShop(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SellerHomeFragmentActivity.class).putExtra("id", id);
        SellerHomeFragmentActivity shop = Robolectric.buildActivity(SellerHomeFragmentActivity.class, intent).setup().get();
        Ui.waitFor(() -> ((TextView) shop.findViewById(R.id.tvTitle)).getText().length() > 0);
        return shop;
    }

    @Test
    public void shopHomeFromProductShowsGoodsOffersAndCollectsCoupon() throws Exception {
        // Logged in first because the coupon claim further down needs a customer.
        Ui.logIn(server, "buyer01");
        ProductDetailFragmentActivity detail = ProductDetailTest.open("1001");
        // The product detail's shop button starts the shop home, and the test builds the shop from
        // that Intent, so it opens with whatever id the detail passed.
        detail.findViewById(R.id.btnIntentSeller).performClick();
        SellerHomeFragmentActivity shop = Robolectric.buildActivity(SellerHomeFragmentActivity.class,
                next(detail, SellerHomeFragmentActivity.class)).setup().get();
        TextView title = shop.findViewById(R.id.tvTitle);
        Ui.waitFor(() -> title.getText().length() > 0);
        assertEquals("优品服饰旗舰店", title.getText().toString());
        // The expected count and years are the stub's stored data for the seller of product 1001.
        assertEquals("3", ((TextView) shop.findViewById(R.id.all_num)).getText().toString());
        assertEquals("3年", ((TextView) shop.findViewById(R.id.vipNum)).getText().toString());
        // hot goods, most sold first; new goods under the day they came, newest first
        LinearLayout hot = shop.findViewById(R.id.id_gallery);
        // The gallery gets one child per hot item. Waiting for three children means the list has
        // arrived, and the first tag, 1003, is the best seller among them.
        Ui.waitFor(() -> hot.getChildCount() == 3);
        assertEquals("1003", hot.getChildAt(0).getTag());
        // The new-goods pages fill in later inside the view pager, so each poll collects the texts
        // of the whole pager and searches them for the date header followed by the item name.
        Ui.waitFor(() -> {
            StringBuilder pages = new StringBuilder();
            AppStartTest.collectTexts(shop.findViewById(R.id.viewpager), pages);
            return pages.indexOf("[2020/04/10] [碎花连衣裙]") >= 0;
        });
        // offers: full reduction and free freight from 99
        assertEquals(View.VISIBLE, shop.findViewById(R.id.layReduceInfo).getVisibility());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.layFreightInfo).getVisibility());
        // collect the shop coupon: claimed once, one fewer left
        LinearLayout cards = shop.findViewById(R.id.ll_favourCard);
        // Tapping the first card claims it. The label switching to the claimed text shows the
        // server answered; only then must the store hold one claim, for coupon 301, and its
        // numsLeft must have dropped by one to 49.
        cards.getChildAt(0).performClick();
        Ui.waitFor(() -> text(cards.getChildAt(0), R.id.tv_state).equals("已领取"));
        assertEquals("301", server.store.where("userFavours", "userId", "buyer01").getJSONObject(0).getString("favourId"));
        assertEquals(49, server.store.where("coupons", "id", "301").getJSONObject(0).getInt("numsLeft"));
    }

    @Test
    public void shopAllGoodsSortedAndPaged() throws Exception {
        // Adds thirteen goods to shop 201 in category 11, with ids 1101 to 1113 and sales 1 to 13.
        // Together with the shop's own goods, this is more than the first page shows.
        for (int i = 1; i <= 13; i++) {
            server.store.table("products").put(new org.json.JSONObject().put("id", String.valueOf(1100 + i)).put("shopId", "201")
                    .put("name", "袜子" + i).put("price", "9.90").put("sales", i).put("addTime", "2020/03/01 10:00:00").put("categoryId", "11"));
        }
        SellerHomeFragmentActivity shop = openShop("201");
        View bySales = shop.findViewById(R.id.btnSortSale);
        // The sort button and its list share a parent two levels up. Searching from that parent
        // gets the list beside this sort bar rather than the first view with that id anywhere in
        // the activity.
        RecyclerView allGoods = ((View) bySales.getParent().getParent()).findViewById(R.id.recyclerView);
        // Sorting by sales reloads the list. The dress staying first shows that the sort placed
        // the stub's best seller above the added socks, whose sales reach at most 13.
        bySales.performClick();
        Ui.waitFor(() -> allGoods.getChildCount() > 0 && "碎花连衣裙".equals(text(allGoods.getChildAt(0), R.id.txtTitle)));
        // fourteen goods and the load-more row under them
        assertEquals(15, allGoods.getAdapter().getItemCount());
        // scrolling to the end loads the next page
        allGoods.smoothScrollBy(0, 100000);
        Ui.waitFor(() -> allGoods.getAdapter().getItemCount() == 16);
    }

    @Test
    public void followUnfollowProfileAndShare() throws Exception {
        Ui.logIn(server, "buyer01");
        SellerHomeFragmentActivity shop = openShop("201");
        // The follow icon toggles: the first tap adds a favSellers row for the customer and the
        // second tap removes it. Each change is confirmed by its own toast before the store is
        // read.
        shop.findViewById(R.id.ivCollect).performClick();
        Ui.waitFor(() -> "已收藏店铺".equals(Ui.toastText()));
        assertEquals(1, server.store.where("favSellers", "userId", "buyer01").length());
        shop.findViewById(R.id.ivCollect).performClick();
        Ui.waitFor(() -> "已取消收藏店铺".equals(Ui.toastText()));
        assertEquals(0, server.store.where("favSellers", "userId", "buyer01").length());

        // the profile page follows through SellerCollectUtil
        shop.findViewById(R.id.layProfile).performClick();
        // The profile is a web screen whose follow control writes the same server records. After
        // the unfollow above, one favSellers row appears again.
        WebActivity profile = Robolectric.buildActivity(WebActivity.class, next(shop, WebActivity.class)).setup().get();
        TextView collect = profile.findViewById(R.id.tvCollect);
        assertEquals("收藏", collect.getText().toString());
        profile.findViewById(R.id.collect).performClick();
        Ui.waitFor(() -> collect.getText().toString().equals("已收藏"));
        assertEquals(1, server.store.where("favSellers", "userId", "buyer01").length());

        // share: WeChat is not installed, QQ answers cancelled
        shop.findViewById(R.id.imgShare).performClick();
        // Each share tap opens a fresh dialog, so the latest dialog is read again every time. The
        // toast is asserted at once, with no wait.
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutWeixin).performClick();
        assertEquals("您还没有安装微信", Ui.toastText());
        shop.findViewById(R.id.imgShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutQQ).performClick();
        assertEquals("分享已取消", Ui.toastText());
    }

    @Test
    public void shopCategoriesLeadToSortedSearch() {
        // Shop 201's category screen has one top row with two subcategories. Tapping the first
        // subcategory starts the shop search, titled with the parent and sub names joined by a
        // slash.
        SellerHomeFragmentActivity shop = openShop("201");
        shop.findViewById(R.id.layCategory).performClick();
        SellerCategoryActivity categories = Robolectric.buildActivity(SellerCategoryActivity.class,
                next(shop, SellerCategoryActivity.class)).setup().get();
        ListView list = categories.findViewById(R.id.lvSellerCategory);
        Ui.waitFor(() -> list.getAdapter().getCount() == 1);
        // getView builds the row straight from the adapter, so the test does not depend on the
        // ListView having laid out its children.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("服装", text(row, R.id.tvAllCategory));
        GridView subs = row.findViewById(R.id.gvSellerCategory);
        assertEquals(2, subs.getAdapter().getCount());
        subs.getAdapter().getView(0, null, subs).findViewById(R.id.tvSubCategory).performClick();
        Intent searchIntent = next(categories, SellerSearchActivity.class);
        assertEquals("服装/男装", searchIntent.getStringExtra("title"));

        // the shop's goods in 男装, then by price high to low
        SellerSearchActivity search = Robolectric.buildActivity(SellerSearchActivity.class, searchIntent).setup().get();
        RecyclerView goods = search.findViewById(R.id.recyclerView);
        Ui.waitFor(() -> goods.getAdapter().getItemCount() == 2);
        View content = search.findViewById(R.id.layDispAll);
        // The price button is pressed twice, and after each press the test waits for the content
        // to show again. This way the second press comes only after the first sort has loaded.
        for (int i = 0; i < 2; i++) {
            search.findViewById(R.id.btnSortPrice).performClick();
            Ui.waitFor(() -> content.getVisibility() == View.VISIBLE);
        }
        Ui.waitFor(() -> goods.getChildCount() == 2 && "修身牛仔裤".equals(text(goods.getChildAt(0), R.id.txtTitle)));
    }

    @Test
    public void shopCategoryWithoutSubsKeepsTheNextRowsOwn() throws Exception {
        // a top category listed first, whose goods sit in it directly and in none of its subs
        org.json.JSONArray categories = server.store.table("categories");
        // JSONArray has no insert, so each entry is moved up one slot, starting from the end, to
        // free index 0. With three entries the moves are put(3, get(2)), then put(2, get(1)), then
        // put(1, get(0)). Working from the front instead would overwrite entries before they were
        // moved.
        for (int i = categories.length(); i > 0; i--) {
            categories.put(i, categories.get(i - 1));
        }
        categories.put(0, new org.json.JSONObject().put("id", "3").put("parentId", "0").put("name", "家居"));
        // The new top category gets one subcategory, id 31, which holds none of the shop's goods.
        // Product 2001 is moved to shop 201 and placed directly in category 3.
        categories.put(new org.json.JSONObject().put("id", "31").put("parentId", "3").put("name", "床品"));
        server.store.find("products", "2001").put("shopId", "201").put("categoryId", "3");
        SellerHomeFragmentActivity shop = openShop("201");
        shop.findViewById(R.id.layCategory).performClick();
        SellerCategoryActivity screen = Robolectric.buildActivity(SellerCategoryActivity.class,
                next(shop, SellerCategoryActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.lvSellerCategory);
        Ui.waitFor(() -> list.getAdapter().getCount() == 2);
        // The new first row hides its sub grid because none of its subs has this shop's goods. The
        // row after it must still show its own two subs rather than lose them or take on the first
        // row's state.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.gvSellerCategory).getVisibility());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("服装", text(row, R.id.tvAllCategory));
        assertEquals(2, ((GridView) row.findViewById(R.id.gvSellerCategory)).getAdapter().getCount());
    }

    @Test
    public void shopProfileAndCouponCards() throws Exception {
        Ui.logIn(server, "buyer01");
        // Built with an Intent that holds only the shop id, because this screen is opened directly
        // here rather than through the shop home.
        SellerProfileActivity profile = Robolectric.buildActivity(SellerProfileActivity.class,
                new Intent().putExtra("id", "201")).setup().get();
        TextView region = profile.findViewById(R.id.tvRegion);
        Ui.waitFor(() -> region.getText().length() > 0);
        assertEquals("安徽省 合肥市", region.getText().toString());
        assertEquals("2016/03/01", ((TextView) profile.findViewById(R.id.tvTime)).getText().toString());
        assertEquals("3", ((TextView) profile.findViewById(R.id.tvNums)).getText().toString());

        // the shop's coupons without the free-freight one: collect the one still to be had
        SellerFavourCardActivity cards = Robolectric.buildActivity(SellerFavourCardActivity.class,
                new Intent().putExtra("sellerId", "201")).setup().get();
        ListView cardList = cards.findViewById(R.id.lvFavourCard);
        Ui.waitFor(() -> cardList.getAdapter().getCount() == 2);
        // The first card's status view acts as its claim button. After the claim, the row is
        // rebuilt from the adapter to read the new status, and claims() confirms exactly one
        // record.
        cardList.getAdapter().getView(0, null, cardList).findViewById(R.id.tvStatus).performClick();
        Ui.waitFor(() -> "已领取".equals(text(cardList.getAdapter().getView(0, null, cardList), R.id.tvStatus)));
        assertEquals(1, claims());
    }

    @Test
    public void couponCardsReloadedEmptyAfterLoginLeaveNoRows() throws Exception {
        SellerFavourCardActivity cards = Robolectric.buildActivity(SellerFavourCardActivity.class,
                new Intent().putExtra("sellerId", "201")).setup().get();
        ListView cardList = cards.findViewById(R.id.lvFavourCard);
        Ui.waitFor(() -> cardList.getCount() == 2);
        // a guest's tap goes to login; after it, this shop has no coupons left
        cardList.getAdapter().getView(0, null, cardList).findViewById(R.id.tvStatus).performClick();
        Intent login = next(cards, LoginActivity.class);
        Ui.logIn(server, "buyer01");
        // After logging in, the seller coupon call is replaced by one that answers an empty
        // favourList. The reload that follows the login result therefore gets no cards.
        server.register("getSellerFavourList", (req, reply) -> reply.put("returnData",
                new org.json.JSONObject().put("favourList", new org.json.JSONArray())));
        // Handing the login result back to the screen makes it reload. The list must then drop its
        // two old rows rather than keep them.
        shadowOf(cards).receiveResult(login, android.app.Activity.RESULT_OK, null);
        Ui.waitFor(() -> cardList.getCount() == 0);
    }

    @Test
    public void olderShopHomeCollectsCouponRefusesOneNoneAreLeftOfAndListsCategories() throws Exception {
        Ui.logIn(server, "buyer01");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SellerHomeActivity.class).putExtra("id", "201");
        SellerHomeActivity shop = Robolectric.buildActivity(SellerHomeActivity.class, intent).setup().get();
        LinearLayout cards = shop.findViewById(R.id.layFavorCard);
        // Two cards load. The first can be claimed; the second is refused with the toast for a
        // coupon already claimed or used up, so only one claim is stored.
        Ui.waitFor(() -> cards.getChildCount() == 2);
        assertEquals("3", ((TextView) shop.findViewById(R.id.all_num)).getText().toString());
        cards.getChildAt(0).performClick();
        Ui.waitFor(() -> "恭喜您领取成功".equals(Ui.toastText()));
        cards.getChildAt(1).performClick();
        Ui.waitFor(() -> "您已领取过此优惠券或者优惠券已被领完了".equals(Ui.toastText()));
        assertEquals(1, claims());

        // the title bar's category icon lists this shop's categories
        shop.findViewById(R.id.imgTitleText).performClick();
        SellerCategoryActivity categories = Robolectric.buildActivity(SellerCategoryActivity.class,
                next(shop, SellerCategoryActivity.class)).setup().get();
        ListView list = categories.findViewById(R.id.lvSellerCategory);
        Ui.waitFor(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void olderShopHomeListScrollsOnlyPastTheShopHeader() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SellerHomeActivity.class).putExtra("id", "201");
        SellerHomeActivity shop = Robolectric.buildActivity(SellerHomeActivity.class, intent).setup().get();
        androidx.core.widget.NestedScrollView scroll = shop.findViewById(R.id.scrollView);
        // The goods fragment attaches later, so the test waits until the fragment's view exists
        // before looking up the list inside it.
        Ui.waitFor(() -> shop.allFoodsFragment != null && shop.allFoodsFragment.getView() != null);
        RecyclerView goods = shop.allFoodsFragment.getView().findViewById(R.id.recyclerView);
        scroll.scrollTo(0, 10);
        assertFalse(goods.getLayoutManager().canScrollVertically());
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        assertTrue(goods.getLayoutManager().canScrollVertically());
    }

    @Test
    public void olderShopHomeFilterTakesAnOverlongBatchSize() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SellerHomeActivity.class).putExtra("id", "201");
        SellerHomeActivity shop = Robolectric.buildActivity(SellerHomeActivity.class, intent).setup().get();
        Ui.waitFor(() -> shop.findViewById(R.id.btnFilter) != null);
        shop.findViewById(R.id.btnFilter).performClick();
        // The filter popup is read from the application shadow as the latest popup shown.
        android.widget.PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // more than an int holds: the popup closes, nothing crashes
        ((TextView) filter.getContentView().findViewById(R.id.edit_begin_num)).setText("99999999999");
        filter.getContentView().findViewById(R.id.tv_ok).performClick();
        assertTrue(!filter.isShowing());
    }

    @Test
    public void customerServiceFromMineAndBusinessPage() throws Exception {
        Ui.logIn(server, "buyer01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 4 is the mine tab. startTab returns that tab's activity, whose customer button opens
        // the service screen.
        android.app.Activity mine = AppStartTest.startTab(main, 4);
        mine.findViewById(R.id.btnMyCustomer).performClick();
        MyCustomerActivity service = Robolectric.buildActivity(MyCustomerActivity.class, next(mine, MyCustomerActivity.class)).setup().get();
        TextView tel = service.findViewById(R.id.txtServiceTel);
        Ui.waitFor(() -> tel.getText().length() > 0);
        assertEquals("400-800-2298", tel.getText().toString());
        assertEquals("王经理", ((TextView) service.findViewById(R.id.txtServiceName)).getText().toString());
        assertEquals("0551-62001234", ((TextView) service.findViewById(R.id.exNum)).getText().toString());
        assertEquals(View.GONE, service.findViewById(R.id.layoutService).getVisibility());
        // calling asks first
        service.findViewById(R.id.layoutServerTel).performClick();
        // Tapping the phone row only shows a dialog; the test checks nothing beyond that dialog
        // being shown.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The business page is built without extras, and only its fixed title is checked.
        BusinessActivity business = Robolectric.buildActivity(BusinessActivity.class).setup().get();
        assertEquals("商务合作", ((TextView) business.findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void guestFollowGoesToLoginAndUnknownShopCloses() throws Exception {
        // A guest opens shop 202. Following it starts login and writes no favSellers row.
        SellerHomeFragmentActivity shop = openShop("202");
        shop.findViewById(R.id.ivCollect).performClick();
        next(shop, LoginActivity.class);
        assertEquals(0, server.store.where("favSellers", "userId", "buyer01").length());

        // For an id the server does not know, the screen finishes and shows a missing-shop toast.
        // The test waits on isFinishing because the title never fills in this case.
        SellerHomeFragmentActivity missing = Robolectric.buildActivity(SellerHomeFragmentActivity.class,
                new Intent().putExtra("id", "999")).setup().get();
        Ui.waitFor(missing::isFinishing);
        assertEquals("该店铺不存在", Ui.toastText());
    }
}
