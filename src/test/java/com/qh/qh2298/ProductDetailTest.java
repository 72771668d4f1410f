/*
 * Drives the product detail screen and the screens it opens under Robolectric, against a
 * StubServer that each test starts fresh and that setUp logs buyer01 into. Tests click real views,
 * dialogs and popups, then check three kinds of result: view text and visibility, the intents the
 * activity starts or returns, and rows the server's store holds for buyer01. The open, sizeRow,
 * cartRow, text and rows helpers keep those steps short. Most screens fill from server replies
 * after they are built, so tests wait with Ui.waitFor before asserting.
 */
package com.qh.qh2298;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.qh.qh2298.fragment.ProductDetailLimitBuyFragment;
import com.qh.qh2298.fragment.ProductDetailOrginalFragment;
import com.qh.qh2298.util.DialogProductAttrSelect;
import com.qh.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The product detail: what it shows, the cart, favourites, and the screens and dialogs it leads to. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

    /**
     * A new server per test, so store rows written by one test cannot leak into another; tests
     * read its store directly to check what a click wrote.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The server must be running before logIn, which takes it as an argument.
        server = new StubServer().start();
        Ui.checkActivities();
        // All store lookups in this class filter on this same user id.
        Ui.logIn(server, "buyer01");
    }

    @After
    public void tearDown() throws Exception {
        // Steps run in the reverse order of setUp: logout and server stop come only after
        // Ui.settle returns.
        Ui.settle();
        Ui.logOut();
        server.stop();
    }

    /** Opens the detail as a product list does, and waits until the reply is shown. */
    static ProductDetailFragmentActivity open(String id) {
        // The id extra is the only input; the tests use 1001 for the full product, 1002 for one on
        // sale and 2002 for one without parameters or offers.
        Intent intent = new Intent().putExtra("id", id);
        // setup() takes the activity through create, start and resume before the fragment check
        // below.
        ProductDetailFragmentActivity detail = Robolectric.buildActivity(ProductDetailFragmentActivity.class, intent).setup().get();
        // Only the header fragment is awaited, so callers that need the offer lists or the cart
        // badge wait again for those.
        Ui.waitFor(() -> detail.getSupportFragmentManager().findFragmentById(R.id.layContainer) != null);
        return detail;
    }

    /**
     * Throws ClassCastException if the id is not a TextView, which fails the test at that point.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Same as the activity form, but it looks the view up in a shown dialog.
     */
    static String text(android.app.Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void showsProductPriceSpecsShopCouponsOffersAndGuarantees() {
        ProductDetailFragmentActivity detail = open("1001");
        // Both lists fill after the header, so they are awaited together before any count is read.
        Ui.waitFor(() -> ((LinearLayout) detail.findViewById(R.id.layReduceMain)).getChildCount() > 0
                && ((LinearLayout) detail.findViewById(R.id.layFavourList)).getChildCount() > 0);
        Fragment header = detail.getSupportFragmentManager().findFragmentById(R.id.layContainer);
        // The plain header fragment for a normal product; the sale product 1002 gets
        // ProductDetailLimitBuyFragment instead.
        assertTrue(header instanceof ProductDetailOrginalFragment);
        assertEquals("纯棉男士T恤", ((TextView) header.getView().findViewById(R.id.tvProductTitle)).getText().toString());
        assertEquals("59.00", ((TextView) header.getView().findViewById(R.id.tvPrice)).getText().toString());
        assertEquals("99.00元", text(detail, R.id.txtOtherPrice));
        assertEquals("颜色: 白色,黑色", text(detail, R.id.tvMix));
        assertEquals("优品服饰旗舰店", text(detail, R.id.tvSellerName));
        // two shop coupons as badges, the free-freight coupon on its own row, two of three offers inline
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.layFavourList)).getChildCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layFreightFavour).getVisibility());
        assertEquals("99", text(detail, R.id.tvFreightLimit));
        // Three offers exist, as the offer dialog test counts, but only two rows are inline, and
        // the arrow is shown to reach the rest.
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.layReduceMain)).getChildCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ivArrowReduce).getVisibility());
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.recyclerViewSafe)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.viewpager_groom)).getAdapter().getItemCount());
        // The badge fills later than the rest of the page, so it gets its own wait before its
        // value is compared.
        Ui.waitFor(() -> text(detail, R.id.vShopCartNum).length() > 0);
        assertEquals("2", text(detail, R.id.vShopCartNum));
    }

    /** Opens the spec dialog from the buy button and returns the row of the first colour's size at index. */
    static View sizeRow(ProductDetailFragmentActivity detail, int index) {
        // The buy button shows DialogProductAttrSelect; getLatestDialog returns the most recently
        // shown dialog, so no other dialog may be opened between the click and the lookup.
        detail.findViewById(R.id.btnProductBuy).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogProductAttrSelect);
        // The list holds the sizes of the colour tab that is selected, which is the first tab when
        // the dialog opens.
        ListView sizes = dialog.findViewById(R.id.lvSizeList);
        // getView is given a null convertView, so it builds a new row; callers click that row
        // directly, which works only because the adapter attaches its button listeners inside
        // getView.
        return sizes.getAdapter().getView(index, null, sizes);
    }

    static JSONObject cartRow(StubServer server, String product, String spec) throws Exception {
        // where returns every cart row of buyer01, in any product.
        JSONArray rows = server.store.where("cart", "userId", "buyer01");
        for (int i = 0; i < rows.length(); i++) {
            // Product and spec must both match; the first match is returned and null means no row,
            // which the refusal test asserts.
            if (rows.getJSONObject(i).getString("productId").equals(product) && rows.getJSONObject(i).getString("specId").equals(spec)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void choosesSpecAndQuantityAddsToCartOrBuysNow() throws Exception {
        ProductDetailFragmentActivity detail = open("1001");
        View row = sizeRow(detail, 0);
        assertEquals("L", ((TextView) row.findViewById(R.id.txtSizeName)).getText().toString());
        // Two clicks on + choose two white L pieces.
        row.findViewById(R.id.btnNumsAdd).performClick();
        row.findViewById(R.id.btnNumsAdd).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The total is the count times the header price: 2 × 59.00 = 118.00.
        assertEquals("￥118.00", ((TextView) dialog.findViewById(R.id.tvAllMoney)).getText().toString());
        dialog.findViewById(R.id.btnAddToBuyList).performClick();
        Ui.waitFor(() -> !dialog.isShowing());
        assertEquals("已加入进货单", Ui.toastText());
        // The assertion expects 4 after adding only two, so it relies on the store already holding
        // pieces of spec 1 for buyer01 before the test.
        assertEquals(4, cartRow(server, "1001", "1").getInt("nums"));

        // buy now puts the choice in the cart too, and goes on to the cart
        sizeRow(detail, 0);
        // The dialog is reopened through sizeRow for its click side effect; the row it returns is
        // not needed.
        android.app.Dialog again = ShadowDialog.getLatestDialog();
        ((com.google.android.material.tabs.TabLayout) again.findViewById(R.id.tl_tab)).getTabAt(1).select();
        ListView sizes = again.findViewById(R.id.lvSizeList);
        View black = sizes.getAdapter().getView(0, null, sizes);
        assertEquals("XL", ((TextView) black.findViewById(R.id.txtSizeName)).getText().toString());
        black.findViewById(R.id.btnNumsAdd).performClick();
        again.findViewById(R.id.btnBuyNow).performClick();
        // The cart screen starts only after the reply, so the next started activity is awaited
        // before it is read.
        Ui.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(ShoppingCartActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // One + click before buy now, so the spec 2 row holds exactly 1.
        assertEquals(1, cartRow(server, "1001", "2").getInt("nums"));
    }

    @Test
    public void chosenSpecStaysShownWhileAPieceIsLeft() {
        ProductDetailFragmentActivity detail = open("1001");
        View row = sizeRow(detail, 0);
        // +, +, − leaves a count of 1, and the chosen colour and size stay shown while the count
        // is above zero.
        row.findViewById(R.id.btnNumsAdd).performClick();
        row.findViewById(R.id.btnNumsAdd).performClick();
        row.findViewById(R.id.btnNumsDes).performClick();
        // one white L is still chosen
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutColor).getVisibility());
        assertEquals("白色", text(detail, R.id.color));
        assertEquals("L", text(detail, R.id.size));
    }

    @Test
    public void quantityAboveStockOrSaleLimitIsRefused() throws Exception {
        // 3 in stock: the fourth + is refused
        View row = sizeRow(open("2002"), 0);
        // Four clicks against a stock of 3: the fourth is the one the failure toast answers.
        for (int i = 0; i < 4; i++) {
            row.findViewById(R.id.btnNumsAdd).performClick();
        }
        // The count stops at the stock, 3, rather than reaching 4.
        assertEquals("3", ((TextView) row.findViewById(R.id.tvSizeNums)).getText().toString());
        assertEquals("加入进货单失败", Ui.toastText());

        // on sale at most 5 a buyer: 6 of 20 in stock are refused before any request
        ProductDetailFragmentActivity sale = open("1002");
        // A product on sale gets the limit-buy header fragment, with the sale price 99.00.
        Fragment onSale = sale.getSupportFragmentManager().findFragmentById(R.id.layContainer);
        assertTrue(onSale instanceof ProductDetailLimitBuyFragment);
        assertEquals("99.00", ((TextView) onSale.getView().findViewById(R.id.tvPrice)).getText().toString());
        row = sizeRow(sale, 0);
        // Six clicks, one over the per-buyer limit of 5.
        for (int i = 0; i < 6; i++) {
            row.findViewById(R.id.btnNumsAdd).performClick();
        }
        // The toast is read right after the click without waiting, so the refusal must happen
        // without a server round trip.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAddToBuyList).performClick();
        assertEquals("超过活动库存，请重新选择", Ui.toastText());
        // No cart row for spec 3 means the refused add stored nothing.
        assertEquals(null, cartRow(server, "1002", "3"));
    }

    @Test
    public void favouritesProductAndUndoesIt() throws Exception {
        ProductDetailFragmentActivity detail = open("1001");
        // The same button both adds and removes the favourite; each click is checked by its toast
        // and then by the store row count.
        detail.findViewById(R.id.layBottomFav).performClick();
        Ui.waitFor(() -> "收藏成功".equals(Ui.toastText()));
        assertEquals(1, server.store.where("favProducts", "userId", "buyer01").length());
        detail.findViewById(R.id.layBottomFav).performClick();
        Ui.waitFor(() -> "已取消收藏".equals(Ui.toastText()));
        assertEquals(0, server.store.where("favProducts", "userId", "buyer01").length());
    }

    @Test
    public void loggedOutFavouriteOpensLoginAndGoesOnAfterIt() throws Exception {
        // setUp left the user logged in, so the logout here is undone before the click and
        // repeated by tearDown.
        Ui.logOut();
        ProductDetailFragmentActivity detail = open("1001");
        detail.findViewById(R.id.layBottomFav).performClick();
        // With no user the click starts the login screen instead of sending a favourite request.
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(0, server.store.where("favProducts", "userId", "buyer01").length());
        // Login is done before the result is delivered, so the favourite that waits on RESULT_OK
        // goes out with buyer01 and lands in the store.
        Ui.logIn(server, "buyer01");
        shadowOf(detail).receiveResult(login, android.app.Activity.RESULT_OK, null);
        Ui.waitFor(() -> "收藏成功".equals(Ui.toastText()));
        assertEquals("1001", server.store.where("favProducts", "userId", "buyer01").getJSONObject(0).getString("productId"));
    }

    @Test
    public void picturesAndSharingFromTheDetail() {
        ProductDetailFragmentActivity detail = open("1001");
        androidx.viewpager.widget.ViewPager pager = detail.findViewById(R.id.viewpager);
        // Product 1001 has two pictures, so the pager adapter holds two pages.
        assertEquals(2, pager.getAdapter().getCount());
        // Pager children need not be in position order, so the page for position 1 is found by the
        // position tag on its image, not by child index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View image = pager.getChildAt(i).findViewById(R.id.image1);
            if (Integer.valueOf(1).equals(image.getTag(R.id.tag_glide_image_postion))) {
                image.performClick();
            }
        }
        Intent albumIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(DisplayAlbumActivity.class.getName(), albumIntent.getComponent().getClassName());
        DisplayAlbumActivity album = Robolectric.buildActivity(DisplayAlbumActivity.class, albumIntent).setup().get();
        // The album opens at item 1, the picture that was clicked.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) album.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(View.VISIBLE, album.findViewById(R.id.txtPicNo).getVisibility());

        // share from the header: WeChat is not installed, QQ answers cancelled
        Fragment header = detail.getSupportFragmentManager().findFragmentById(R.id.layContainer);
        // The share button sits in the header fragment's view, not in the activity layout.
        header.getView().findViewById(R.id.layShare).performClick();
        android.app.Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof com.qh.widget.ShareDialog);
        share.findViewById(R.id.layoutWeixin).performClick();
        assertEquals("您还没有安装微信", Ui.toastText());
        // Share is opened a second time for the QQ channel, and the latest dialog is taken again.
        header.getView().findViewById(R.id.layShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutQQ).performClick();
        assertEquals("分享已取消", Ui.toastText());
    }

    @Test
    public void titleMenuForwardsTheProductWithItsPictures() throws Exception {
        ProductDetailFragmentActivity detail = open("1001");
        detail.findViewById(R.id.layMenuMore).performClick();
        // The popup is found through the application's shadow, since it is not a dialog.
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView items = menu.getContentView().findViewById(R.id.lvMenuItem);
        // The menu list fills later; the wait expects exactly six rows.
        Ui.waitFor(() -> items.getChildCount() == 6);
        View forward = null;
        // The row is picked by its title text; if no row has that title, forward stays null and
        // the click below throws.
        for (int i = 0; i < items.getChildCount(); i++) {
            if ("转发".equals(((TextView) items.getChildAt(i).findViewById(R.id.tvMenuTitle)).getText().toString())) {
                forward = items.getChildAt(i);
            }
        }
        forward.performClick();
        // Picking an item closes the menu before the forward screen starts.
        assertFalse(menu.isShowing());
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(ProductForwardActivity.class.getName(), intent.getComponent().getClassName());
        // The picture URL is built from the qh.api.base1 system property; the same string gives
        // the saved file name further down.
        String picture = System.getProperty("qh.api.base1") + "/img/p1001.png";
        // Unchecked cast: imageList is read as a list of string maps, and its first map's image
        // key must equal the URL.
        assertEquals(picture, ((java.util.List<java.util.Map<String, String>>) intent.getSerializableExtra("imageList")).get(0).get("image"));

        // the first picture downloads from the stand-in into the phone's pictures
        ProductForwardActivity forwarding = Robolectric.buildActivity(ProductForwardActivity.class, intent).setup().get();
        // The forward text starts with the product title followed by a line break.
        assertTrue(text(forwarding, R.id.edtProductSpec).startsWith("纯棉男士T恤\n"));
        ((android.widget.GridView) forwarding.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        forwarding.findViewById(R.id.down).performClick();
        Ui.waitFor(() -> "图片已保存至/DCIM/2298/".equals(Ui.toastText()));
        // The saved name is the md5Hex of the picture URL plus .jpg, under DCIM/2298 of external
        // storage; the doubled slashes still resolve to that path.
        assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory() + "//DCIM//2298//"
                + com.app.utils.CommonUtils.md5Hex(picture) + ".jpg").exists());
    }

    /** The freight screen for one of product 1001, its region list open. */
    private static ProductTransitActivity openRegionPicker() {
        // One piece of product 1001 from seller 201, with an empty city name and an empty fee
        // list, so the screen has no region yet.
        Intent intent = new Intent().putExtra("sendAddr", "安徽省").putExtra("weight", "300").putExtra("companyId", "201")
                .putExtra("GoodId", "1001").putExtra("cityName", "").putExtra("buyNum", 1)
                .putExtra("transitList", new java.util.ArrayList<java.util.Map<String, String>>());
        ProductTransitActivity transit = Robolectric.buildActivity(ProductTransitActivity.class, intent).setup().get();
        // Clicking the address row opens the region list, which both region tests then read.
        transit.findViewById(R.id.layoutSelectAddr).performClick();
        return transit;
    }

    @Test
    public void freightToAChosenRegion() {
        ProductTransitActivity transit = openRegionPicker();
        ListView regions = transit.findViewById(R.id.listRegion);
        // The adapter is set only after the region reply, so the list is awaited before getView.
        Ui.waitFor(() -> regions.getAdapter() != null);
        // Row 1 of the province list is the one these tests use.
        View jiangsu = regions.getAdapter().getView(1, null, regions);
        assertEquals("江苏省", ((TextView) jiangsu.findViewById(R.id.tvProvince)).getText().toString());
        jiangsu.findViewById(R.id.tvProvince).performClick();
        ((LinearLayout) jiangsu.findViewById(R.id.layoutCity)).getChildAt(0).performClick();
        LinearLayout fees = transit.findViewById(R.id.layoutTransitData);
        // The fee list is awaited until it holds two rows.
        Ui.waitFor(() -> fees.getChildCount() == 2);
        assertEquals("运费：￥8.00", ((TextView) fees.getChildAt(0).findViewById(R.id.tvFee)).getText().toString());
        transit.findViewById(R.id.tvAdd).performClick();
        // tvAdd raises the count from 1 to 2, and the first fee goes from 8.00 to 10.00.
        Ui.waitFor(() -> ((TextView) fees.getChildAt(0).findViewById(R.id.tvFee)).getText().toString().equals("运费：￥10.00"));
        transit.findViewById(R.id.btnBuy).performClick();
        // btnBuy returns a result intent instead of starting a screen.
        Intent result = shadowOf(transit).getResultIntent();
        // The returned city name joins province and city with no separator.
        assertEquals("江苏省南京市", result.getStringExtra("cityName"));
        assertEquals("10.00", result.getStringExtra("money"));
        assertEquals(2, result.getIntExtra("buyNum", 0));
    }

    @Test
    public void regionListShowsAndPicksTheLastCity() throws Exception {
        // The added city shares the province's parent id, so the province lists two cities; it is
        // stored before the screen opens so the first reply includes it.
        server.store.table("regions").put(new JSONObject().put("id", "320500").put("name", "苏州市").put("parentId", "320000"));
        ProductTransitActivity transit = openRegionPicker();
        ListView regions = transit.findViewById(R.id.listRegion);
        Ui.waitFor(() -> regions.getAdapter() != null);
        View jiangsu = regions.getAdapter().getView(1, null, regions);
        jiangsu.findViewById(R.id.tvProvince).performClick();
        // 南京市 and 苏州市, the last one included
        LinearLayout cities = jiangsu.findViewById(R.id.layoutCity);
        // Two children: the seeded city and the added one, the last row included.
        assertEquals(2, cities.getChildCount());
        cities.getChildAt(1).performClick();
        // Picking the second city writes province plus city to tvAddr2.
        assertEquals("江苏省苏州市", text(transit, R.id.tvAddr2));
    }

    @Test
    public void couponProductsVideoAndCommentScreens() throws Exception {
        // Coupon 302 of seller 201, with a date range that is still open.
        Intent intent = new Intent().putExtra("favourId", "302").putExtra("sellerId", "201").putExtra("type", 1)
                .putExtra("money", "5").putExtra("timeBegin", "2020/04/01").putExtra("timeEnd", "2099/12/31");
        FavourProductActivity favour = Robolectric.buildActivity(FavourProductActivity.class, intent).setup().get();
        RecyclerView products = favour.findViewById(R.id.recyclerView);
        Ui.waitFor(() -> products.getAdapter().getItemCount() > 0);
        assertEquals(1, products.getAdapter().getItemCount());

        // The test holds on to this JSONObject, and the wait below reads views from it, so it
        // expects the store to update this same object in place.
        JSONObject room = new JSONObject().put("id", "7").put("title", "新品直播");
        server.store.table("liveRooms").put(room);
        Intent video = new Intent().putExtra("id", "7").putExtra("title", "新品直播").putExtra("url", "/video/7.mp4").putExtra("image", "");
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, video).setup().get();
        assertEquals("新品直播", text(player, R.id.tvTitle));
        // Opening the player must raise the room's views to 1.
        Ui.waitFor(() -> room.optInt("views") == 1);

        // Both comment screens are built without extras.
        GoodsCommentActivity comment = Robolectric.buildActivity(GoodsCommentActivity.class).setup().get();
        comment.findViewById(R.id.save).performClick();
        // Ui.toastText() is passed as the failure message, so a wrong toast shows its text.
        assertTrue(Ui.toastText(), Ui.toastText().startsWith("图片保存到："));
        GoodCommentActivity good = Robolectric.buildActivity(GoodCommentActivity.class).setup().get();
        assertTrue(text(good, R.id.goodComment).contains("公众号"));
    }

    /**
     * Casting to AdapterView lets the same helper count ListView and GridView rows.
     */
    static int rows(android.app.Dialog dialog, int listId) {
        return ((android.widget.AdapterView<?>) dialog.findViewById(listId)).getAdapter().getCount();
    }

    @Test
    public void detailDialogsShowSpecsGuaranteesOffersAndClaimCoupons() throws Exception {
        ProductDetailFragmentActivity detail = open("1001");
        Ui.waitFor(() -> ((LinearLayout) detail.findViewById(R.id.layReduceMain)).getChildCount() > 0
                && ((LinearLayout) detail.findViewById(R.id.layFavourList)).getChildCount() > 0);
        detail.findViewById(R.id.product_attribute).performClick();
        // Product 1001 has two parameter rows.
        assertEquals(2, rows(ShadowDialog.getLatestDialog(), R.id.listSpec));
        // a product without parameters says so, and its dialog still closes
        ProductDetailFragmentActivity plain = open("2002");
        plain.findViewById(R.id.product_attribute).performClick();
        android.app.Dialog none = ShadowDialog.getLatestDialog();
        assertEquals("暂无规格参数", ((TextView) none.findViewById(R.id.tvTip)).getText().toString());
        // The close button must dismiss the empty dialog too.
        none.findViewById(R.id.close).performClick();
        assertFalse(none.isShowing());
        detail.findViewById(R.id.service_assurance).performClick();
        RecyclerView assure = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // Two guarantee items, as on the detail page itself.
        assertEquals(2, assure.getAdapter().getItemCount());
        detail.findViewById(R.id.layReduceAll).performClick();
        // The offer dialog shows all three offers, one more than the page shows inline.
        assertEquals(3, rows(ShadowDialog.getLatestDialog(), R.id.lvReduce));
        detail.findViewById(R.id.layFreightFavour).performClick();
        // The free-freight dialog names the regions it does not cover.
        assertEquals("不包邮地区：新疆,西藏", text(ShadowDialog.getLatestDialog(), R.id.tvFreightRegion));

        // the shop's coupons without the free-freight one; claiming one stores it for the user, once
        detail.findViewById(R.id.layFavour).performClick();
        android.app.Dialog favours = ShadowDialog.getLatestDialog();
        ListView list = favours.findViewById(R.id.lvFavour);
        // Two coupons are listed, because the free-freight coupon is not in this list.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        first.findViewById(R.id.tvReceiveCard).performClick();
        // A successful claim sets status "1" on the first coupon held by the activity's product
        // data, which is what the wait reads.
        Ui.waitFor(() -> "1".equals(detail.getProductDao().getListFavour().get(0).get("status")));
        assertEquals("301", server.store.where("userFavours", "userId", "buyer01").getJSONObject(0).getString("favourId"));
        // A second claim on the same row is refused, and the store still holds one coupon for
        // buyer01.
        first.findViewById(R.id.tvReceiveCard).performClick();
        Ui.waitFor(() -> "您已领取过该优惠券".equals(Ui.toastText()));
        assertEquals(1, server.store.where("userFavours", "userId", "buyer01").length());

        // the cart's list of a product's offers
        java.util.Map<String, String> offer = new java.util.HashMap<>();
        // Offer type 0 with value 5 shows as a fixed reduction: the value formatted with two
        // decimals, 5.00, then the offer name in brackets.
        offer.put("type", "0");
        offer.put("value", "5");
        offer.put("postage", "0");
        offer.put("name", "店铺优惠");
        new com.qh.qh2298.util.DialogProductFavour(detail, "优品服饰旗舰店", java.util.Collections.singletonList(offer)).show();
        android.app.Dialog offers = ShadowDialog.getLatestDialog();
        ListView offerList = offers.findViewById(R.id.lvReduce);
        assertEquals("立减5.00元（店铺优惠）",
                ((TextView) offerList.getAdapter().getView(0, null, offerList).findViewById(R.id.tvFavour)).getText().toString());
    }

    @Test
    public void productAlbumAndSharedImageScreens() throws Exception {
        ProductDetailFragmentActivity detail = open("1001");
        // The image list is cast to Serializable to pass it as an extra, with pos 1 as the start
        // page.
        Intent albumIntent = new Intent().putExtra("pos", 1).putExtra("AlbumData", (java.io.Serializable) detail.getProductDao().getListImage());
        ProductAlbumActivity album = Robolectric.buildActivity(ProductAlbumActivity.class, albumIntent).setup().get();
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) album.findViewById(R.id.pager)).getAdapter().getCount());
        // The album starts on page 1, as pos asks.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) album.findViewById(R.id.pager)).getCurrentItem());

        // a share with a picture saved on the phone opens it full screen
        java.io.File png = java.io.File.createTempFile("share", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The last argument is the local picture path that the dialog shows.
        new com.qh.widget.ShareDialog(detail, "纯棉男士T恤", "好货", "", "https://m.shop.example/detail/1001", png.getPath()).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.ivProductPic).performClick();
        Intent show = shadowOf(detail).getNextStartedActivity();
        DisplayImageActivity image = Robolectric.buildActivity(DisplayImageActivity.class, show).setup().get();
        // A width of 40 shows the full-screen image is the bitmap written above.
        assertEquals(40, ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) image.findViewById(R.id.ivDisplay))
                .getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void detailPagesShowIntroSpecsAndRecommendations() {
        ProductDetailFragmentActivity detail = open("1001");
        // The detail tab builds its WebView on demand, so the view is awaited before its shadow is
        // read.
        detail.findViewById(R.id.tab_detail).performClick();
        Ui.waitFor(() -> detail.findViewById(R.id.webDetail) != null);
        // The intro is loaded as HTML data with a base URL; the last such load is checked for the
        // product text.
        String html = shadowOf((android.webkit.WebView) detail.findViewById(R.id.webDetail)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("精梳纯棉"));

        // Both fragments are filled from the activity's product data before they are attached.
        com.qh.qh2298.fragment.ProductDetailSpecFragment specs = new com.qh.qh2298.fragment.ProductDetailSpecFragment();
        specs.setSpecList(detail.getProductDao().getListSpec());
        com.qh.qh2298.fragment.ProductDetailRecomFragment recomm = new com.qh.qh2298.fragment.ProductDetailRecomFragment();
        recomm.setItems(detail.getProductDao().getListRecomm());
        recomm.setScrollContainer(detail.findViewById(R.id.scrollViewContainer));
        // commitNow attaches the fragment at once, so its view can be read on the next line.
        detail.getSupportFragmentManager().beginTransaction().replace(R.id.layContainer, specs).commitNow();
        LinearLayout specRows = specs.getView().findViewById(R.id.layoutSpec);
        assertEquals("纯棉", ((TextView) specRows.getChildAt(0).findViewById(R.id.tvInfo2)).getText().toString());
        detail.getSupportFragmentManager().beginTransaction().replace(R.id.layContainer, recomm).commitNow();
        android.widget.GridView grid = recomm.getView().findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        // Clicking the first recommendation opens the detail of product 1002.
        grid.performItemClick(null, 0, 0);
        assertEquals("1002", shadowOf(detail).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void productBuyScreenPutsTheChosenCountInTheCart() throws Exception {
        // One price tier from 1 piece, with no upper bound, at 19.90.
        java.util.HashMap<String, String> price = new java.util.HashMap<>();
        price.put("min", "1");
        price.put("max", "");
        price.put("price", "19.90");
        java.util.HashMap<String, String> attrib = new java.util.HashMap<>();
        attrib.put("id", "6");
        attrib.put("color", "香蕉");
        attrib.put("size", "3斤装");
        // Spec 6 has 3 in stock, enough for the 2 asked below.
        attrib.put("nums", "3");
        Intent intent = new Intent().putExtra("productId", "2002").putExtra("ProductTitle", "海南香蕉 3斤").putExtra("ProductImage", "")
                .putExtra("priceList", new java.util.ArrayList<>(java.util.Collections.singletonList(price)))
                .putExtra("attribList", new java.util.ArrayList<>(java.util.Collections.singletonList(attrib)));
        ProductBuyActivity buy = Robolectric.buildActivity(ProductBuyActivity.class, intent).setup().get();
        ((android.widget.EditText) buy.findViewById(R.id.etNums)).setText("2");
        // The add click comes before the confirm click; the test then waits for the screen to
        // finish.
        buy.findViewById(R.id.btnAddToBuyList).performClick();
        buy.findViewById(R.id.btnBuyOk).performClick();
        Ui.waitFor(buy::isFinishing);
        assertEquals("已加入进货单", Ui.toastText());
        // The cart row for spec 6 holds exactly the 2 typed in.
        assertEquals(2, cartRow(server, "2002", "6").getInt("nums"));
    }
}
