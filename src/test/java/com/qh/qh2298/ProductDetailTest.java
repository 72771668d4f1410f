package com.qh.qh2298;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.qh.common.AppConstants;
import com.qh.qh2298.fragment.ProductDetailLimitBuyFragment;
import com.qh.qh2298.fragment.ProductDetailOrginalFragment;
import com.qh.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The product detail: what it shows, the cart, favourites, and the screens and dialogs it leads to. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
        logIn(true);
    }

    @After
    public void tearDown() {
        logIn(false);
        server.stop();
    }

    /** What the login screens store for buyer01, or the logged-out state. */
    private void logIn(boolean in) {
        AppConstants.isDebugBuild = in;
        AppConstants.mainHost = in ? "buyer01" : "";
        AppConstants.sessionToken = in ? StubServer.md5Hex(StubServer.md5Hex(StubServer.md5Hex("abc123"))) : "";
        AppConstants.cachedUserName = in ? server.newToken("buyer01") : "";
    }

    /** Opens the detail as a product list does, and waits until the reply is shown. */
    static ProductDetailFragmentActivity open(String id) {
        Intent intent = new Intent().putExtra("id", id);
        ProductDetailFragmentActivity detail = Robolectric.buildActivity(ProductDetailFragmentActivity.class, intent).setup().get();
        Ui.waitFor(() -> detail.getSupportFragmentManager().findFragmentById(R.id.layContainer) != null
                && ((LinearLayout) detail.findViewById(R.id.layReduceMain)).getChildCount() > 0);
        return detail;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsProductPriceSpecsShopCouponsOffersAndGuarantees() {
        ProductDetailFragmentActivity detail = open("1001");
        Fragment header = detail.getSupportFragmentManager().findFragmentById(R.id.layContainer);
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
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.layReduceMain)).getChildCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ivArrowReduce).getVisibility());
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.recyclerViewSafe)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.viewpager_groom)).getAdapter().getItemCount());
        Ui.waitFor(() -> text(detail, R.id.vShopCartNum).length() > 0);
        assertEquals("2", text(detail, R.id.vShopCartNum));
    }
}
