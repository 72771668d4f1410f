/*
 * Robolectric tests for the favourites, coupons, browsing-history and cache screens, each run
 * against a fresh StubServer whose store tables the tests read back. A test usually logs a user
 * in, then reaches a screen by clicking an entry on tab 4 of MainActivity. It takes the Intent
 * that click started and builds the target activity from it, so the screen gets the same extras
 * the app passes. Lists fill from server replies, so checks poll with Ui.waitFor instead of
 * asserting at once. Deletions pass through a dialog that confirm accepts.
 */
package com.qh.qh2298;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.utils.CommonUtils;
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

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** Favourite products and shops, coupons, browsing history and the cache. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteTest {

    /**
     * Created anew for each test; rows() and several assertions query its store directly.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start();
        Ui.checkActivities();
    }

    @After
    public void stopServer() throws Exception {
        // Pending UI work is settled while the server is still running; only then is the server
        // stopped and the user logged out.
        Ui.settle();
        server.stop();
        Ui.logOut();
    }

    /** What the login screens store for a user. */
    private void logIn(String name) throws Exception {
        JSONObject user = Ui.logIn(server, name);
        // The screens read the user's display name and mobile from these statics, so they are
        // copied from the row Ui.logIn returns.
        AppConstants.dispName = user.getString("nickname");
        AppConstants.mobile = user.getString("mobile");
    }

    /** Mine's 足迹. */
    private static MineTraceActivity openHistory() {
        // Reaches the history screen the way a user does: main activity, tab 4, then the
        // mine_Trace entry; the started Intent becomes the new activity's Intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity mine = AppStartTest.startTab(main, 4);
        mine.findViewById(R.id.mine_Trace).performClick();
        return Robolectric.buildActivity(MineTraceActivity.class, next(mine, MineTraceActivity.class)).setup().get();
    }

    private static Intent next(Activity from, Class<?> expected) {
        // Each call takes one intent off the activity's started queue, so a test that opens
        // several screens must read them in the order they were started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the favourites from the mine tab's products or shops entry. */
    private FavoriteFragmentActivity openFavourites(int entry) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity mine = AppStartTest.startTab(main, 4);
        mine.findViewById(entry).performClick();
        return Robolectric.buildActivity(FavoriteFragmentActivity.class,
                next(mine, FavoriteFragmentActivity.class)).setup().get();
    }

    /**
     * Adapter items are maps of row fields; a missing key makes get return null and toString
     * throw, so a wrong field name fails loudly. For example, field(list, 0, "id") gives "1003"
     * for the newest favourite product.
     */
    @SuppressWarnings("unchecked")
    private static String field(ListView list, int position, String name) {
        return ((Map<String, ?>) list.getAdapter().getItem(position)).get(name).toString();
    }

    private int rows(String table, String userId) {
        // Store errors are rethrown unchecked, so rows() can be called with no throws clause, as
        // it is inside the Ui.waitFor lambdas.
        try {
            return server.store.where(table, "userId", userId).length();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // The main looper is idled so that work posted by the OK click, such as the delete
        // request, starts before the test goes on; with no dialog shown, getLatestDialog is null
        // and this throws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void favouriteProductsListNewestFirstAndEditModeDeletesPicked() throws Exception {
        // buyer02 has three favourite products, listed newest first: 1003, then 1001 (the
        // T-shirt), then one more.
        logIn("buyer02");
        FavoriteFragmentActivity fav = openFavourites(R.id.foodCollect);
        ListView list = fav.findViewById(R.id.lvProduct);
        Ui.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("1003", field(list, 0, "id"));
        assertEquals("纯棉男士T恤", field(list, 1, "title"));

        // Entering edit mode shows the bottom bar that holds the delete button.
        fav.findViewById(R.id.enter).performClick();
        assertEquals(View.VISIBLE, fav.findViewById(R.id.layoutBottom).getVisibility());
        // The row is built by getView and never attached to the list, so the test depends on the
        // pick being recorded by the adapter rather than by the row.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.vPick).performClick();
        fav.findViewById(R.id.btnDel).performClick();
        confirm();
        // The server count is checked first; the second wait then covers the list reloading. After
        // 1003 is removed, 1001 becomes the newest row.
        Ui.waitFor(() -> rows("favProducts", "buyer02") == 2);
        Ui.waitFor(() -> list.getAdapter().getCount() == 2 && field(list, 0, "id").equals("1001"));
    }

    @Test
    public void favouriteShopsListAndDeleteOne() throws Exception {
        logIn("buyer02");
        FavoriteFragmentActivity fav = openFavourites(R.id.shop_Collect);
        ListView list = fav.findViewById(R.id.lvSeller);
        // The shop list's adapter can still be null before the reply arrives, unlike the product
        // list's, so it is null-checked. buyer02 follows two shops, 202 first.
        Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("202", field(list, 0, "id"));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("202", next(fav, SellerHomeFragmentActivity.class).getStringExtra("id"));
        // A long press on the same row asks to unfollow 202; after confirming, only shop 201
        // remains for buyer02.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        confirm();
        Ui.waitFor(() -> rows("favSellers", "buyer02") == 1);
        assertEquals("201", server.store.where("favSellers", "userId", "buyer02").getJSONObject(0).getString("sellerId"));
    }

    @Test
    public void couponsShowByStateAndOpenTheirShop() throws Exception {
        // buyer01 holds one usable coupon, worth 10, from shop 201; its receive link opens that
        // shop.
        logIn("buyer01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity mine = AppStartTest.startTab(main, 4);
        mine.findViewById(R.id.btnMyFavorCard).performClick();
        MyFavourActivity coupons = Robolectric.buildActivity(MyFavourActivity.class,
                next(mine, MyFavourActivity.class)).setup().get();
        ListView list = coupons.findViewById(R.id.lvFavour);
        Ui.waitFor(() -> list.getAdapter().getCount() == 1);
        View shop = list.getAdapter().getView(0, null, list);
        assertEquals("优品服饰旗舰店", ((TextView) shop.findViewById(R.id.tvSellerName)).getText().toString());
        assertEquals("10", ((TextView) shop.findViewById(R.id.tvMnyFavour)).getText().toString());
        shop.findViewById(R.id.tvReceiveCard).performClick();
        assertEquals("201", next(coupons, SellerHomeFragmentActivity.class).getStringExtra("id"));

        coupons.findViewById(R.id.tvExpired).performClick();
        // The count is already 1 before the switch to expired coupons, so the value 5 is what
        // shows that the list has reloaded.
        Ui.waitFor(() -> list.getAdapter().getCount() == 1
                && ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvMnyFavour)).getText().toString().equals("5"));
    }

    @Test
    public void couponCardListShowsUsableCouponsAndOpensTheShop() throws Exception {
        logIn("buyer01");
        // The card list is built with no Intent, and its rows open SellerHomeActivity rather than
        // the fragment variant.
        MyFavourCardFragmentActivity cards = Robolectric.buildActivity(MyFavourCardFragmentActivity.class).setup().get();
        ListView list = cards.findViewById(R.id.lvFavour);
        Ui.waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("优品服饰旗舰店", ((TextView) row.findViewById(R.id.tvFavourSellerName)).getText().toString());
        assertEquals("10", ((TextView) row.findViewById(R.id.tvValue)).getText().toString());
        list.performItemClick(row, 0, 0);
        assertEquals("201", next(cards, SellerHomeActivity.class).getStringExtra("id"));
    }

    @Test
    public void historyShowsViewedProductsNewestFirstFavouritesAndDeletes() throws Exception {
        logIn("buyer02");
        MineTraceActivity trace = openHistory();
        RecyclerView list = trace.findViewById(R.id.loadMoreListView);
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 3);
        // The RecyclerView is never laid out, so a row is created and bound by hand with view type
        // 0; position 0 is the most recently viewed product, 1001.
        RecyclerView.ViewHolder first = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(first, 0);
        assertEquals("纯棉男士T恤", ((TextView) first.itemView.findViewById(R.id.tv_tilte)).getText().toString());
        first.itemView.findViewById(R.id.iv_collect).performClick();   // 1001 was a favourite
        // 1001 was already one of buyer02's three favourites, so tapping collect removes it and
        // the count drops from 3 to 2.
        Ui.waitFor(() -> rows("favProducts", "buyer02") == 2);

        // Deleting in edit mode with nothing picked only shows a toast. Picking all and deleting
        // then clears buyer02's traces on the server, with no confirm step.
        trace.findViewById(R.id.enter).performClick();
        trace.findViewById(R.id.btnDel).performClick();
        assertEquals("请选择要删除的足迹", Ui.toastText());
        trace.findViewById(R.id.vAllPick).performClick();
        trace.findViewById(R.id.btnDel).performClick();
        Ui.waitFor(() -> rows("traces", "buyer02") == 0);
    }

    @Test
    public void historyHoldsProductsViewedLoggedOutAndLoggedIn() throws Exception {
        // a guest's view stays on the phone until the login screen uploads it
        Activity guest = Robolectric.buildActivity(ProductDetailFragmentActivity.class,
                new Intent().putExtra("id", "2001")).setup().get();
        // While nobody is logged in, the viewed product is recorded in the local file localtrace.
        // Logging in as buyer01 uploads it, giving one trace row, and empties the file.
        Ui.waitFor(() -> CommonUtils.readFile(guest, "localtrace").contains("2001"));
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.etUser)).setText("buyer01");
        ((android.widget.EditText) login.findViewById(R.id.etPwd)).setText("abc123");
        login.findViewById(R.id.btnLogin).performClick();
        Ui.waitFor(() -> rows("traces", "buyer01") == 1);
        assertEquals("", CommonUtils.readFile(guest, "localtrace"));

        // a logged-in user's views the server keeps
        for (String id : new String[] {"1001", "1002"}) {
            // Each detail screen is only set up; its own view request is what adds a trace, so 1
            // uploaded plus 2 viewed makes 3 rows.
            Robolectric.buildActivity(ProductDetailFragmentActivity.class, new Intent().putExtra("id", id)).setup();
        }
        Ui.waitFor(() -> rows("traces", "buyer01") == 3);
        RecyclerView list = openHistory().findViewById(R.id.loadMoreListView);
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void browserHistoryListsTheSavedProductsAndOpensOne() throws Exception {
        // With no hisBrower.json saved yet, the screen has nothing to list and says so in a toast.
        BrowerHistoryActivity empty = Robolectric.buildActivity(BrowerHistoryActivity.class).setup().get();
        assertEquals("暂无浏览记录", Ui.toastText());

        // The saved file holds a productList with one product whose title is stored
        // percent-encoded. A second activity reads the file on creation, and its row is expected
        // to show the plain title.
        CommonUtils.saveTextToInternalFile(empty, "hisBrower.json", new JSONObject().put("productList",
                new JSONArray().put(new JSONObject().put("id", "1002").put("title", "%E4%BC%91%E9%97%B2%E8%A3%A4")
                        .put("image", "/img/p1002.png").put("price", "89.00"))).toString());
        BrowerHistoryActivity history = Robolectric.buildActivity(BrowerHistoryActivity.class).setup().get();
        ListView list = history.findViewById(R.id.lvBrowerHistory);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("休闲裤", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
        list.performItemClick(row, 0, 0);
        assertEquals("1002", next(history, ProductDetailFragmentActivity.class).getStringExtra("id"));
    }

    @Test
    public void settingsShowCacheSizeAndClearIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity mine = AppStartTest.startTab(main, 4);
        File cached = new File(mine.getCacheDir(), "img.bin");
        // This writes 200 * 1024 = 204800 bytes. Shown in units of 1024 that is 200.00K; the
        // pattern accepts 200.00K to 299.99K, leaving room for other files in the cache.
        Files.write(cached.toPath(), new byte[200 * 1024]);
        // In the mine tab, clicking btnTitleBack is what starts MoreActivity, the screen with the
        // cache size and the clean entry.
        mine.findViewById(R.id.btnTitleBack).performClick();
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class,
                next(mine, MoreActivity.class)).setup().get();
        TextView size = more.findViewById(R.id.tvCashFileSize);
        assertTrue(size.getText().toString(), size.getText().toString().matches("2\\d\\d\\.\\d\\dK"));

        more.findViewById(R.id.layoutCleanCash).performClick();
        confirm();
        // After the confirmed clean, the file must be gone and the label must read 0K.
        Ui.waitFor(() -> !cached.exists() && size.getText().toString().equals("0K"));
    }

    @Test
    public void favouritesLoggedOutLeadToLogin() {
        // With no user logged in, opening the favourites screen goes straight to LoginActivity.
        Activity fav = Robolectric.buildActivity(FavoriteFragmentActivity.class,
                new Intent().putExtra("type", "1")).setup().get();
        next(fav, LoginActivity.class);
    }
}
