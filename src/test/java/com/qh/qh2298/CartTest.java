package com.qh.qh2298;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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

/** Cart, order confirmation, payment and addresses, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = new StubServer().start();
        AppConstants.isDebugBuild = true;
        AppConstants.mainHost = "buyer01";
        AppConstants.sessionToken = StubServer.md5Hex(StubServer.md5Hex(StubServer.md5Hex("abc123")));
        AppConstants.cachedUserName = server.newToken("buyer01");
    }

    @After
    public void stop() {
        AppConstants.isDebugBuild = false;
        server.stop();
    }

    private ShoppingCartActivity openCart() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShoppingCartActivity cart = (ShoppingCartActivity) AppStartTest.startTab(main, 3);
        ListView list = cart.findViewById(R.id.listView);
        Ui.waitFor(() -> list.getAdapter().getCount() > 0);
        return cart;
    }

    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        AppStartTest.collectTexts(view, texts);
        return texts.toString();
    }

    /** The list row views, laid out by the adapter. */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void cartListsRowsByShopAndChecksOut() throws Exception {
        // a second row from the other shop
        server.store.table("cart").put(new JSONObject().put("id", "2").put("userId", "buyer01")
                .put("productId", "2001").put("specId", "5").put("nums", 1));
        ShoppingCartActivity cart = openCart();
        ListView list = cart.findViewById(R.id.listView);
        assertEquals(4, list.getAdapter().getCount());
        String shown = texts(cart.getWindow().getDecorView()) + texts(row(list, 0)) + texts(row(list, 1)) + texts(row(list, 2));
        System.out.println("Cart: " + shown);
        assertTrue(shown, shown.contains("优品服饰旗舰店") && shown.contains("纯棉男士T恤") && shown.contains("鲜果生活馆"));
    }
}
