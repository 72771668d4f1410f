/*
 * Robolectric tests of how HandlerThread routes a reply: to its StatusCallback, to a toast, or to
 * a bound error layout. recording() builds a HandlerThread on a bare Activity with a callback that
 * writes a one-line summary into the shared result. Each test polls that value with Ui.waitFor and
 * resets it to null before the next request. A fresh StubServer runs around each test.
 */
package com.qh.qh2298;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.app.utils.HandlerThread;
import com.qh.common.AppConstants;
import com.qh.stub.StubServer;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** HandlerThread: how a reply reaches the caller, against the server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class HandlerThreadTest {

    private StubServer server;
    private Activity activity;
    /**
     * A null value means no reply has arrived yet; the callback's summary replaces it.
     */
    private final AtomicReference<String> result = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
        Ui.checkActivities();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        Ui.settle();
        server.stop();
    }

    /**
     * useCallback decides whether a failed status goes to ProcessStatusError or is shown as a
     * toast. A success records "ok " plus returnData.nums, so buyer01's cart count 2 becomes "ok
     * 2"; an error records type, code and message.
     */
    private HandlerThread recording(boolean useCallback) {
        HandlerThread thread = new HandlerThread(activity, useCallback);
        thread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject json) throws Exception {
                result.set("ok " + json.getJSONObject("returnData").getString("nums"));
            }

            @Override
            public void ProcessStatusError(int errType, int errCode, String errMsg) {
                result.set("error " + errType + " " + errCode + " " + errMsg);
            }
        });
        return thread;
    }

    private static String login(String pwd) throws Exception {
        // The password is run through md5Hex three times, the form the login payload carries; a
        // wrong password still hashes, but the server answers with a failure status.
        return new JSONObject().put("userId", "buyer01").put("userPwd", StubServer.md5Hex(StubServer.md5Hex(StubServer.md5Hex(pwd)))).toString();
    }

    @Test
    public void statusOneReachesSuccessAndOtherStatusReachesErrorOrToast() throws Exception {
        recording(true).request(false, "getShoppingCartNums", login("abc123"));
        Ui.waitFor(() -> result.get() != null);
        assertEquals("ok 2", result.get());

        result.set(null);
        recording(true).request(false, "getShoppingCartNums", login("wrong"));
        Ui.waitFor(() -> result.get() != null);
        // A rejected login reaches the callback as type 2, code 2, with the server's message.
        assertEquals("error 2 2 请先登录", result.get());

        result.set(null);
        // Without the callback the same failure shows only a toast, and result stays null.
        recording(false).request(false, "getShoppingCartNums", login("wrong"));
        Ui.waitFor(() -> "请先登录".equals(Ui.toastText()));
        assertEquals(null, result.get());
    }

    @Test
    public void transportFailureShowsTheErrorLayout() throws Exception {
        // Binding port 0 picks a free port, and leaving the try block closes it again, so
        // connections to it are refused. The API base is pointed there through the qh.api.base0
        // property.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("qh.api.base0", "http://127.0.0.1:" + closed.getLocalPort() + "/api.aspx");
        }
        FrameLayout frame = new FrameLayout(activity);
        LinearLayout content = new LinearLayout(activity);
        frame.addView(content);
        activity.setContentView(frame);
        HandlerThread thread = recording(true);
        // The frame and its content are bound as the loading view. On a transport failure the
        // error layout is shown and the loading layout hidden, and the callback receives type 0,
        // code 0 with the Error_HttpErr text.
        thread.bindLoadingView(frame, content);
        thread.requestWithLoading(true, "getShoppingCartNums", login("abc123"));
        Ui.waitFor(() -> result.get() != null);
        assertEquals("error 0 0 " + activity.getString(R.string.Error_HttpErr), result.get());
        assertEquals(View.VISIBLE, frame.findViewById(R.id.layNetError).getVisibility());
        assertEquals(View.GONE, frame.findViewById(R.id.layNetLoading).getVisibility());
    }

    @Test
    public void restTokenErrorLogsOut() throws Exception {
        AppConstants.isLogin = true;
        AppConstants.token = "expired";
        // A type-2 REST request sent with an expired token gets a reply that logs the user out.
        // The login flag and the token are cleared, LoginOk in the data preferences becomes false,
        // and a dialog is shown.
        recording(true).requestWithType(false, "/api/live/manageroomlist", 2, "{}");
        Ui.waitFor(() -> !AppConstants.isLogin);
        assertEquals("", AppConstants.token);
        assertFalse(activity.getSharedPreferences("data", 0).getBoolean("LoginOk", true));
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
