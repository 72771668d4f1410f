/*
 * Exercises the category, search, product-list, shop-list and picture-sharing screens under
 * Robolectric, each test against a new StubServer whose store tables it may seed. No user is
 * logged in. Assertions look at adapters, started intents, toasts, the clipboard, shared
 * preferences and files saved to external storage. The rows helper strips the header/footer
 * wrapper from a list's adapter, and layout measures a RecyclerView so that its view holders can
 * be read. Paging is triggered by calling the list's scroll callbacks directly.
 */
package com.qh.qh2298;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.utils.CommonUtils;
import com.qh.stub.StubServer;
import com.google.android.material.tabs.TabLayout;
import com.qh.widget.LoadMoreListView;
import com.qh.widget.ShareDialog;

import org.json.JSONObject;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Categories, search, product and shop lists, and sharing a product's pictures. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    /**
     * Created per test in startServer. One test stops it early and sets it to null, which
     * stopServer allows for.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start();
        Ui.checkActivities();
    }

    @After
    public void stopServer() throws Exception {
        Ui.settle();
        // The null check covers the test that has already stopped the server and cleared the
        // field.
        if (server != null) server.stop();
    }

    /**
     * Measures and lays out the view at exactly 1080 x 1920 pixels, so a RecyclerView creates the
     * view holders that findViewHolderForAdapterPosition returns.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    public void categoryTabListsChannelsAndOpensProductList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CategoryActivity tab = (CategoryActivity) AppStartTest.startTab(main, 1);
        RecyclerView list = tab.findViewById(R.id.lstMain);
        Ui.waitFor(() -> list.getAdapter() != null);
        // Without this layout pass, no holder would exist at position 1.
        layout(list);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("食品", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // Clicking a channel's detail area starts ProductListActivity with that channel's
        // categoryId, which is 2 for position 1.
        row.findViewById(R.id.detailLayout).performClick();
        Intent next = shadowOf(tab).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("categoryId"));
    }

    @Test
    public void searchShowsHotWordsKeepsHistoryAndOpensResults() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup hot = search.findViewById(R.id.flow_layoutHot);
        Ui.waitFor(() -> hot.getChildCount() > 0);
        assertEquals("T恤", ((TextView) hot.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.layHotWordList).getVisibility());
        // a blank search goes nowhere
        ((EditText) search.findViewById(R.id.edtSearch)).setText("  ");
        search.findViewById(R.id.search_button).performClick();
        assertNull(shadowOf(search).getNextStartedActivity());

        ((EditText) search.findViewById(R.id.edtSearch)).setText("牛仔");
        // A real key starts ProductListActivity with it as inputKey, and the search screen
        // finishes.
        search.findViewById(R.id.search_button).performClick();
        Intent results = shadowOf(search).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("牛仔", results.getStringExtra("inputKey"));
        assertTrue(search.isFinishing());

        // the next search screen shows the history, and clearing it empties it
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup history = again.findViewById(R.id.flow_layout);
        assertEquals("牛仔", ((TextView) history.getChildAt(0)).getText().toString());
        again.findViewById(R.id.btnClearHis).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertEquals(0, history.getChildCount());
        assertEquals(View.GONE, again.findViewById(R.id.layHistory).getVisibility());
        // History is kept in the data preferences under history11, and clearing leaves an empty
        // string there.
        assertEquals("", again.getSharedPreferences("data", 0).getString("history11", ""));
    }

    /** Rows of the product list's own adapter (without its footer). */
    static ListAdapter rows(ListView list) {
        // A HeaderViewListAdapter wraps the rows when the list has header or footer views.
        // Unwrapping gives the row count without the footer, and any other adapter is returned as
        // it is.
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /**
     * Builds the extras a product search starts the list with: the key as both title and inputKey,
     * an empty sellerId, the given categoryId and sort 0.
     */
    static Intent searchIntent(String key, String categoryId) {
        return new Intent().putExtra("title", key).putExtra("sellerId", "").putExtra("categoryId", categoryId)
                .putExtra("inputKey", key).putExtra("sort", 0);
    }

    @Test
    public void productResultsPageSortSwitchRowsAndOpenDetail() throws Exception {
        // sixteen socks: more than one page of 14
        for (int i = 1; i <= 16; i++) {
            // Prices are 10 + (i x 7) mod 16. Since 7 and 16 share no factor, i = 1 to 16 gives
            // each price from 10.00 to 25.00 once: i = 16 gives 10.00 and i = 9 gives 63 mod 16 =
            // 15, so 25.00.
            server.store.table("products").put(new JSONObject().put("id", String.valueOf(3000 + i))
                    .put("name", "棉袜 " + i).put("shopId", "201").put("categoryId", "11")
                    .put("price", String.format("%d.00", 10 + (i * 7) % 16)).put("sales", i).put("image", "/img/s.png"));
        }
        ProductListActivity screen = Robolectric.buildActivity(ProductListActivity.class, searchIntent("棉袜", "0")).setup().get();
        ListView list = screen.findViewById(R.id.loadMoreListView);
        Ui.waitFor(() -> rows(list).getCount() > 0);
        assertEquals(14, rows(list).getCount());
        // The toast shows loaded over total, 14/16.
        assertEquals("14/16", Ui.toastText());
        // scrolling to the end loads page 2
        LoadMoreListView more = (LoadMoreListView) list;
        // A touch scroll state, followed by a first visible item of 10 and 5 visible items
        // reaching the given total of 15, marks the end of the list and loads the next page.
        more.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        more.onScroll(list, 10, 5, 15);
        Ui.waitFor(() -> rows(list).getCount() == 16);

        // price header: ascending, then descending, from page 1 again
        screen.findViewById(R.id.btnSortPrice).performClick();
        // Sorting reloads from page 1, so there are 14 rows again, with the lowest price of 10.00
        // (i = 16) first.
        Ui.waitFor(() -> rows(list).getCount() == 14);
        assertEquals("10.00", ((Map<?, ?>) rows(list).getItem(0)).get("price"));
        screen.findViewById(R.id.btnSortPrice).performClick();
        // Descending order puts 25.00 (i = 9) first.
        Ui.waitFor(() -> "25.00".equals(((Map<?, ?>) rows(list).getItem(0)).get("price")));

        // two products a row
        screen.findViewById(R.id.showType).performClick();
        // With two products a row, the 14 products make 7 rows.
        assertEquals(7, rows(list).getCount());
        // Switched back so that item 0 is a single product whose id the detail screen receives.
        screen.findViewById(R.id.showType).performClick();

        String firstId = (String) ((Map<?, ?>) rows(list).getItem(0)).get("id");
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductDetailFragmentActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(firstId, detail.getStringExtra("id"));
    }

    @Test
    public void filterDrawerNarrowsCategoryResultsBySpecAndPrice() throws Exception {
        // A channel opens the list with only categoryId and title, and no search key.
        Intent fromChannel = new Intent().putExtra("categoryId", "1").putExtra("title", "服装");
        ProductListActivity screen = Robolectric.buildActivity(ProductListActivity.class, fromChannel).setup().get();
        ListView list = screen.findViewById(R.id.loadMoreListView);
        Ui.waitFor(() -> rows(list).getCount() == 3);
        // the default header's menu: newest first
        screen.findViewById(R.id.btnSortDefault).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layPop).getVisibility());
        screen.findViewById(R.id.tvSortNewLayout).performClick();
        Ui.waitFor(() -> "碎花连衣裙".equals(((Map<?, ?>) rows(list).getItem(0)).get("title")));

        screen.findViewById(R.id.btnFilter).performClick();
        RecyclerView groups = screen.findViewById(R.id.parentList);
        // The drawer's content is created as it animates in. Each poll therefore draws the decor
        // view onto a bitmap and advances the looper 50 ms until the group list has an adapter.
        Ui.waitFor(() -> {
            // the drawer slides in as frames are drawn
            View decor = screen.getWindow().getDecorView();
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return groups.getAdapter() != null;
        });
        layout(groups);
        View group = groups.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("规格", ((TextView) group.findViewById(R.id.tvAttribName)).getText().toString());
        group.findViewById(R.id.layFilterAttrib).performClick();
        GridView specs = group.findViewById(R.id.lvAttribute);
        assertEquals(5, specs.getAdapter().getCount());   // 全部 and four specs
        assertEquals("蓝色 30", ((Map<?, ?>) specs.getAdapter().getItem(3)).get("name"));
        // Picking spec index 3 and a minimum price of 100, then OK, leaves one product.
        specs.performItemClick(null, 3, 3);
        ((EditText) screen.findViewById(R.id.edtPriceBegin)).setText("100");
        screen.findViewById(R.id.btnOk).performClick();
        Ui.waitFor(() -> rows(list).getCount() == 1);
        assertEquals("修身牛仔裤", ((Map<?, ?>) rows(list).getItem(0)).get("title"));
    }

    @Test
    public void shopSearchInShopOpensShopResults() throws Exception {
        // Started for shop 201, the search stays within that shop, and the results screen gets the
        // shop id and the key.
        Intent fromShop = new Intent().putExtra("id", "201");
        NewSellerSearchActivity search = Robolectric.buildActivity(NewSellerSearchActivity.class, fromShop).setup().get();
        ((EditText) search.findViewById(R.id.edtSearch)).setText("T恤");
        search.findViewById(R.id.search_button).performClick();
        Intent results = shadowOf(search).getNextStartedActivity();
        assertEquals(SellerSearchActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("201", results.getStringExtra("id"));
        assertEquals("T恤", results.getStringExtra("inputKey"));
        assertTrue(search.isFinishing());
    }

    @Test
    public void shopListPagesAndSortsByTab() throws Exception {
        // Fifteen shops numbered 1 to 15, each with fans ten times its number, so shop 15 has the
        // most fans at 150.
        for (int i = 1; i <= 15; i++) {
            server.store.table("shops").put(new JSONObject().put("id", String.valueOf(300 + i)).put("name", "批发店" + i)
                    .put("logo", "/img/shop.png").put("intro", "小商品批发").put("fans", String.valueOf(i * 10)));
        }
        // a shop search as the search screen starts it
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("type", 2)).setup().get();
        ((EditText) search.findViewById(R.id.edtSearch)).setText("批发");
        search.findViewById(R.id.search_button).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(SellerListActivity.class.getName(), next.getComponent().getClassName());

        SellerListActivity shops = Robolectric.buildActivity(SellerListActivity.class, next).setup().get();
        ListView list = shops.findViewById(R.id.loadMoreListView);
        // Page one holds 14 of the 15 shops, and the scroll below brings in the fifteenth.
        Ui.waitFor(() -> rows(list).getCount() == 14);
        LoadMoreListView more = (LoadMoreListView) list;
        more.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        more.onScroll(list, 10, 5, 15);
        Ui.waitFor(() -> rows(list).getCount() == 15);
        assertEquals("批发店1", ((Map<?, ?>) rows(list).getItem(0)).get("title"));

        // 人气最高: most fans first, from page 1 again
        ((TabLayout) shops.findViewById(R.id.tab_layout)).getTabAt(2).select();
        Ui.waitFor(() -> "批发店15".equals(((Map<?, ?>) rows(list).getItem(0)).get("title")));
        assertEquals(14, rows(list).getCount());
        list.performItemClick(null, 0, 0);
        Intent home = shadowOf(shops).getNextStartedActivity();
        assertEquals(SellerHomeFragmentActivity.class.getName(), home.getComponent().getClassName());
        // The shop home receives id 315, which belongs to shop 15.
        assertEquals("315", home.getStringExtra("id"));
    }

    /**
     * Builds the imageList extra: one map per picture holding its image path and isChose set to 0,
     * so no picture starts out picked.
     */
    static ArrayList<HashMap<String, String>> pictures(String... images) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (String image : images) {
            HashMap<String, String> map = new HashMap<>();
            map.put("image", image);
            map.put("isChose", "0");
            list.add(map);
        }
        return list;
    }

    @Test
    public void goodRecommendSharesPickedPictures() throws Exception {
        Intent intent = new Intent().putExtra("title", "纯棉男士T恤").putExtra("sUrl", "https://m.shop.example/detail/1001")
                .putExtra("imageList", pictures("/img/p1001.png", "/img/p1001b.png"));
        GoodRecommend screen = Robolectric.buildActivity(GoodRecommend.class, intent).setup().get();
        GridView grid = screen.findViewById(R.id.gridView);
        Ui.waitFor(() -> grid.getChildCount() == 2);
        // nothing picked: nothing to share
        screen.findViewById(R.id.share).performClick();
        assertEquals("请先选择要分享的图片", ShadowToast.getTextOfLatestToast());

        // Picks the second picture. The always-true wait lets the pick's work run before sharing.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Ui.waitFor(() -> true);
        screen.findViewById(R.id.share).performClick();
        ClipboardManager clip = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets the title and the link joined with nothing between them, and the
        // share dialog opens.
        assertEquals("纯棉男士T恤https://m.shop.example/detail/1001", clip.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void goodRecommendSavesAPictureFurtherDownTheGrid() {
        String[] images = new String[30];
        for (int i = 0; i < images.length; i++) {
            // Thirty picture URLs under the qh.api.base1 address, so the last one lies well below
            // the first screenful.
            images[i] = System.getProperty("qh.api.base1") + "/img/g" + i + ".png";
        }
        Intent intent = new Intent().putExtra("title", "纯棉男士T恤").putExtra("sUrl", "https://m.shop.example/detail/1001")
                .putExtra("imageList", pictures(images));
        GoodRecommend screen = Robolectric.buildActivity(GoodRecommend.class, intent).setup().get();
        GridView grid = screen.findViewById(R.id.gridView);
        // Scrolls to the last picture and waits until the grid has moved off its first row.
        grid.setSelection(29);
        Ui.waitFor(() -> grid.getFirstVisiblePosition() > 0);
        grid.performItemClick(null, 29, 29);
        Ui.waitFor(() -> true);
        screen.findViewById(R.id.down).performClick();
        // The saved file is named by CommonUtils.toFileName of the URL plus .png, under DCIM/2298
        // of external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory() + "//DCIM//2298//", CommonUtils.toFileName(images[29]) + ".png").exists());
    }

    @Test
    public void productForwardDownloadsPicturesThenSharesThem() throws Exception {
        String base = System.getProperty("qh.api.base1");
        ArrayList<HashMap<String, String>> specs = new ArrayList<>();
        HashMap<String, String> spec = new HashMap<>();
        spec.put("name", "颜色");
        spec.put("value", "白色");
        specs.add(spec);
        // as the product detail's forward menu starts it
        Intent intent = new Intent().putExtra("title", "纯棉男士T恤").putExtra("sUrl", "https://m.shop.example/detail/1001")
                .putExtra("imageList", pictures(base + "/img/p1001.png", base + "/img/p1001b.png")).putExtra("specList", specs);
        ProductForwardActivity screen = Robolectric.buildActivity(ProductForwardActivity.class, intent).setup().get();
        // The text field joins the title and each spec, as name：value, on separate lines.
        assertEquals("纯棉男士T恤\n颜色：白色", ((EditText) screen.findViewById(R.id.edtProductSpec)).getText().toString());
        screen.findViewById(R.id.down).performClick();
        // With nothing picked, download is refused with a toast.
        assertEquals("请选择要下载的图片", Ui.toastText());

        GridView grid = screen.findViewById(R.id.gridView);
        grid.performItemClick(null, 0, 0);
        screen.findViewById(R.id.down).performClick();
        // Saving is awaited through its toast. The file is named by CommonUtils.md5Hex of the URL
        // plus .jpg, a different naming from GoodRecommend's.
        Ui.waitFor(() -> "图片已保存至/DCIM/2298/".equals(Ui.toastText()));
        File saved = new File(Environment.getExternalStorageDirectory() + "//DCIM//2298//"
                + CommonUtils.md5Hex(base + "/img/p1001.png") + ".jpg");
        assertTrue(saved.exists());

        screen.findViewById(R.id.share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        ClipboardManager clip = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // Sharing copies the text field's content plus a line holding the product link.
        assertEquals("纯棉男士T恤\n颜色：白色\n商品链接：https://m.shop.example/detail/1001", clip.getText().toString());
    }

    @Test
    public void categoryDataIsKeptForTheCategoryTabOffline() throws Exception {
        // a list opened for a category without a title looks its name up in the category data
        ProductListActivity screen = Robolectric.buildActivity(ProductListActivity.class,
                new Intent().putExtra("categoryId", "21")).setup().get();
        TextView input = screen.findViewById(R.id.tvSearchInput);
        // The name for category 21 is looked up and shown in the search field.
        Ui.waitFor(() -> input.getText().toString().equals("水果"));
        ListView list = screen.findViewById(R.id.loadMoreListView);
        Ui.waitFor(() -> rows(list).getCount() == 2);

        // the app keeps that reply, so the category tab shows its channels with the server gone
        server.stop();
        server = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CategoryActivity tab = (CategoryActivity) AppStartTest.startTab(main, 1);
        RecyclerView channels = tab.findViewById(R.id.lstMain);
        // Asserted at once, without waiting, since the channels must come from the kept reply.
        assertEquals(2, channels.getAdapter().getItemCount());
    }

    @Test
    public void searchWithoutMatchesShowsNoData() throws Exception {
        ProductListActivity screen = Robolectric.buildActivity(ProductListActivity.class, searchIntent("冰箱", "0")).setup().get();
        // tvTip is awaited because the no-data view appears only once the empty reply is handled.
        Ui.waitFor(() -> screen.findViewById(R.id.tvTip) != null);
        assertEquals("没有找到相关商品", ((TextView) screen.findViewById(R.id.tvTip)).getText().toString());
        // The list container is hidden while the no-data tip shows.
        assertEquals(View.GONE, screen.findViewById(R.id.refreshableView).getVisibility());
    }
}
