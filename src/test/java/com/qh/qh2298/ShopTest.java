package com.qh.qh2298;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qh.common.AppConstants;
import com.qh.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shops: a shop's home, its categories, search, profile and coupons, and customer service. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start();
    }

    @After
    public void stopServer() {
        server.stop();
        AppConstants.isDebugBuild = false;
        AppConstants.mainHost = "";
        AppConstants.sessionToken = "";
    }

    private void logIn() {
        AppConstants.isDebugBuild = true;
        AppConstants.mainHost = "buyer01";
        AppConstants.sessionToken = StubServer.md5Hex(StubServer.md5Hex(StubServer.md5Hex("abc123")));
        AppConstants.cachedUserName = server.newToken("buyer01");
    }

    private int rows(String table) {
        try {
            return server.store.table(table).length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void shopHomeShowsShopGoodsCouponsAndFollows() throws Exception {
        logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SellerHomeFragmentActivity.class).putExtra("id", "201");
        SellerHomeFragmentActivity shop = Robolectric.buildActivity(SellerHomeFragmentActivity.class, intent).setup().get();
        TextView title = shop.findViewById(R.id.tvTitle);
        Ui.waitFor(() -> title.getText().length() > 0);
        assertEquals("优品服饰旗舰店", title.getText().toString());
        // hot goods, most sold first
        LinearLayout hot = shop.findViewById(R.id.id_gallery);
        Ui.waitFor(() -> hot.getChildCount() == 3);
        assertEquals("1003", hot.getChildAt(0).getTag());
        // all goods (3) and new goods by the day they came
        TextView numsAll = shop.findViewById(R.id.all_num);
        assertEquals("3", numsAll.getText().toString());
        TextView numsNew = shop.findViewById(R.id.news_num);
        Ui.waitFor(() -> numsNew.getText().length() > 0);
        assertEquals("3", numsNew.getText().toString());
        // the newest first, under the day it came
        Ui.waitFor(() -> {
            StringBuilder pages = new StringBuilder();
            AppStartTest.collectTexts(shop.findViewById(R.id.viewpager), pages);
            return pages.indexOf("[2020/04/10] [碎花连衣裙]") >= 0;
        });
        // all goods by sales
        View bySales = shop.findViewById(R.id.btnSortSale);
        RecyclerView allGoods = ((View) bySales.getParent().getParent()).findViewById(R.id.recyclerView);
        bySales.performClick();
        Ui.waitFor(() -> allGoods.getChildCount() > 0
                && "碎花连衣裙".equals(((TextView) allGoods.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString()));
        // the offers: a full-reduction row, free freight from 99
        assertEquals(View.VISIBLE, shop.findViewById(R.id.layReduceInfo).getVisibility());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.layFreightInfo).getVisibility());

        // collect the shop coupon
        LinearLayout cards = shop.findViewById(R.id.ll_favourCard);
        cards.getChildAt(0).performClick();
        TextView state = cards.getChildAt(0).findViewById(R.id.tv_state);
        Ui.waitFor(() -> state.getText().toString().equals("已领取"));
        assertEquals("301", server.store.where("coupons", "userId", "buyer01").getJSONObject(0).getString("favourId"));

        // follow, then unfollow
        shop.findViewById(R.id.ivCollect).performClick();
        Ui.waitFor(() -> rows("favSellers") == 1);
        Ui.waitFor(() -> "已收藏店铺".equals(Ui.toastText()));
        shop.findViewById(R.id.ivCollect).performClick();
        Ui.waitFor(() -> "已取消收藏店铺".equals(Ui.toastText()));
        assertEquals(0, rows("favSellers"));

        // the profile page follows through SellerCollectUtil
        shop.findViewById(R.id.layProfile).performClick();
        WebActivity profile = Robolectric.buildActivity(WebActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        TextView collect = profile.findViewById(R.id.tvCollect);
        assertEquals("收藏", collect.getText().toString());
        profile.findViewById(R.id.collect).performClick();
        Ui.waitFor(() -> collect.getText().toString().equals("已收藏"));
        assertEquals(1, rows("favSellers"));

        // chat with the seller's IM account, share
        shop.findViewById(R.id.layTalk).performClick();
        Intent chat = shadowOf(shop).getNextStartedActivity();
        assertEquals("seller201", chat.getData().getQueryParameter("targetId"));
        shop.findViewById(R.id.imgShare).performClick();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.qh.widget.ShareDialog);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shopCategoriesSearchProfileAndCoupons() throws Exception {
        logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SellerHomeFragmentActivity.class).putExtra("id", "201");
        SellerHomeFragmentActivity shop = Robolectric.buildActivity(SellerHomeFragmentActivity.class, intent).setup().get();
        shop.findViewById(R.id.layCategory).performClick();
        SellerCategoryActivity categories = Robolectric.buildActivity(SellerCategoryActivity.class,
                shadowOf(shop).getNextStartedActivity()).setup().get();
        ListView list = categories.findViewById(R.id.lvSellerCategory);
        Ui.waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("服装", ((TextView) row.findViewById(R.id.tvAllCategory)).getText().toString());
        GridView subs = row.findViewById(R.id.gvSellerCategory);
        assertEquals(2, subs.getAdapter().getCount());
        subs.getAdapter().getView(0, null, subs).findViewById(R.id.tvSubCategory).performClick();
        Intent searchIntent = shadowOf(categories).getNextStartedActivity();
        assertEquals("服装/男装", searchIntent.getStringExtra("title"));

        // the shop's goods in 男装, then by price high to low
        SellerSearchActivity search = Robolectric.buildActivity(SellerSearchActivity.class, searchIntent).setup().get();
        RecyclerView goods = search.findViewById(R.id.recyclerView);
        Ui.waitFor(() -> goods.getAdapter().getItemCount() == 2);
        View content = search.findViewById(R.id.layDispAll);
        for (int i = 0; i < 2; i++) {
            search.findViewById(R.id.btnSortPrice).performClick();
            Ui.waitFor(() -> content.getVisibility() == View.VISIBLE);
        }
        Ui.waitFor(() -> goods.getChildCount() == 2
                && "修身牛仔裤".equals(((TextView) goods.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString()));

        SellerProfileActivity profile = Robolectric.buildActivity(SellerProfileActivity.class,
                new Intent().putExtra("id", "201")).setup().get();
        TextView region = profile.findViewById(R.id.tvRegion);
        Ui.waitFor(() -> region.getText().length() > 0);
        assertEquals("安徽省 合肥市", region.getText().toString());
        assertEquals("2016/03/01", ((TextView) profile.findViewById(R.id.tvTime)).getText().toString());
        assertEquals("3", ((TextView) profile.findViewById(R.id.tvNums)).getText().toString());

        // the shop's coupons: collect the one still to be had
        SellerFavourCardActivity cards = Robolectric.buildActivity(SellerFavourCardActivity.class,
                new Intent().putExtra("sellerId", "201")).setup().get();
        ListView cardList = cards.findViewById(R.id.lvFavourCard);
        Ui.waitFor(() -> cardList.getAdapter().getCount() == 2);
        cardList.getAdapter().getView(0, null, cardList).findViewById(R.id.tvStatus).performClick();
        Ui.waitFor(() -> rows("coupons") == 4);
        assertEquals("已领取", ((TextView) cardList.getAdapter().getView(0, null, cardList).findViewById(R.id.tvStatus)).getText().toString());
        assertEquals(49, server.store.where("coupons", "id", "301").getJSONObject(0).getInt("numsLeft"));
    }

    @Test
    public void customerServiceAndBusinessPage() {
        logIn();
        MyCustomerActivity service = Robolectric.buildActivity(MyCustomerActivity.class).setup().get();
        TextView tel = service.findViewById(R.id.txtServiceTel);
        Ui.waitFor(() -> tel.getText().length() > 0);
        assertEquals("400-800-2298", tel.getText().toString());
        assertEquals("王经理", ((TextView) service.findViewById(R.id.txtServiceName)).getText().toString());
        assertEquals("0551-62001234", ((TextView) service.findViewById(R.id.exNum)).getText().toString());
        assertEquals(View.GONE, service.findViewById(R.id.layoutService).getVisibility());
        // calling asks first
        service.findViewById(R.id.layoutServerTel).performClick();
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());

        BusinessActivity business = Robolectric.buildActivity(BusinessActivity.class).setup().get();
        assertEquals("商务合作", ((TextView) business.findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void olderShopHomeShowsGoodsAndCoupons() throws Exception {
        logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SellerHomeActivity.class).putExtra("id", "201");
        SellerHomeActivity shop = Robolectric.buildActivity(SellerHomeActivity.class, intent).setup().get();
        TextView title = shop.findViewById(R.id.tvTitle);
        Ui.waitFor(() -> title.getText().length() > 0);
        Ui.waitFor(() -> ((LinearLayout) shop.findViewById(R.id.layFavorCard)).getChildCount() == 2);
        assertEquals("3", ((TextView) shop.findViewById(R.id.all_num)).getText().toString());
        // a coupon still to be had is collected; the one none are left of is refused
        LinearLayout cards = shop.findViewById(R.id.layFavorCard);
        cards.getChildAt(0).performClick();
        Ui.waitFor(() -> "恭喜您领取成功".equals(Ui.toastText()));
        assertEquals("301", server.store.where("coupons", "userId", "buyer01").getJSONObject(0).getString("favourId"));
        cards.getChildAt(1).performClick();
        Ui.waitFor(() -> "您已领取过此优惠券或者优惠券已被领完了".equals(Ui.toastText()));
        assertEquals(1, server.store.where("coupons", "userId", "buyer01").length());
    }

    @Test
    public void guestFollowGoesToLoginAndUnknownShopCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SellerHomeFragmentActivity.class).putExtra("id", "202");
        SellerHomeFragmentActivity shop = Robolectric.buildActivity(SellerHomeFragmentActivity.class, intent).setup().get();
        TextView title = shop.findViewById(R.id.tvTitle);
        Ui.waitFor(() -> title.getText().length() > 0);
        shop.findViewById(R.id.ivCollect).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, rows("favSellers"));

        SellerHomeFragmentActivity missing = Robolectric.buildActivity(SellerHomeFragmentActivity.class,
                new Intent().putExtra("id", "999")).setup().get();
        Ui.waitFor(missing::isFinishing);
        assertEquals("该店铺不存在", Ui.toastText());
    }
}
