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
    public void guestFollowGoesToLoginAndUnknownShopCloses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SellerHomeFragmentActivity.class).putExtra("id", "202");
        SellerHomeFragmentActivity shop = Robolectric.buildActivity(SellerHomeFragmentActivity.class, intent).setup().get();
        TextView title = shop.findViewById(R.id.tvTitle);
        Ui.waitFor(() -> title.getText().length() > 0);
        shop.findViewById(R.id.ivCollect).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, server.store.where("favSellers", "userId", "buyer01").length());

        SellerHomeFragmentActivity missing = Robolectric.buildActivity(SellerHomeFragmentActivity.class,
                new Intent().putExtra("id", "999")).setup().get();
        Ui.waitFor(missing::isFinishing);
        assertEquals("该店铺不存在", Ui.toastText());
    }
}
