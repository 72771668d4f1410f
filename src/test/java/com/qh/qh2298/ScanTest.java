/*
 * Drives the scan flow end to end under Robolectric. A page's dsbridge navigate call with
 * ScanQrCode must start ScanerActivity. That activity is then built from the started intent and
 * given one camera preview frame that holds a QR code drawn with ZXing. Its result goes back to
 * the screen that asked. The tests check what that screen starts for a shop link, a product link
 * and a pay code, and that closing the scanner without a code starts nothing.
 */
package com.qh.qh2298;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.qh.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/** Scanning: the scanner screen reads a code through the camera; what each kind of code opens. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * A new server is started before each test and stopped after it; Ui.logIn signs users in
     * against it.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
        Ui.checkActivities();
        // the device: a back camera, and a beep it can play
        ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // With a camera registered and CAMERA granted, the scanner's camera checks pass and no
        // permission screen comes between the press and the scan.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() throws Exception {
        // Settling comes before stopping the server, so work still queued against it can finish
        // first.
        Ui.settle();
        server.stop();
        Ui.logOut();
    }

    /** The page's scan button: dsbridge.js calls navigate("ScanQrCode"); returns what it started. */
    private static Intent pressScan(Activity page, int webViewId) throws Exception {
        android.webkit.WebView web = page.findViewById(webViewId);
        Object bridge = shadowOf(web).getJavascriptInterface("_dsbridge");
        java.lang.reflect.Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, "navigate", "{\"data\":{\"arg\":\"ScanQrCode\",\"id\":\"\"}}");
        Ui.waitFor(() -> true);
        // Whichever page asks, the scan action must start ScanerActivity; this exact intent is
        // returned so the result can later be delivered against it.
        Intent ask = AppStartTest.nextStarted(page);
        assertEquals(ScanerActivity.class.getName(), ask.getComponent().getClassName());
        return ask;
    }

    /**
     * Opens the scanner as asked, holds a QR code of {@code text} before its camera, and hands the
     * scanner's answer back to the screen that asked.
     */
    private static void scan(Activity from, Intent ask, String text) throws Exception {
        ScanerActivity scanner = Robolectric.buildActivity(ScanerActivity.class, ask).setup().get();
        DecoratedBarcodeView dbv = scanner.findViewById(R.id.dbv);
        assertEquals(scanner.getString(R.string.ScanCodeHint), dbv.getStatusView().getText().toString());
        // The frame must not be sent before the camera is open and the framing rectangle is known,
        // or the decoder has no preview to read from.
        Ui.waitFor(() -> dbv.getBarcodeView().getCameraInstance().isCameraClosed() == false
                && dbv.getBarcodeView().getPreviewFramingRect() != null);
        // the preview's surface comes up
        android.view.TextureView preview = (android.view.TextureView) dbv.getBarcodeView().getChildAt(0);
        android.graphics.SurfaceTexture surface = new android.graphics.SurfaceTexture(0);
        preview.setSurfaceTexture(surface);
        // The surface listener is called by hand with the texture just set, so the barcode view
        // goes on to start its preview.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, preview.getWidth(), preview.getHeight());
        Ui.waitFor(dbv.getBarcodeView()::isPreviewActive);
        // The Camera object sits inside the camera instance's cameraManager, so it is reached with
        // two reflective reads.
        android.hardware.Camera camera = ReflectionHelpers.getField(
                ReflectionHelpers.getField(dbv.getBarcodeView().getCameraInstance(), "cameraManager"), "camera");
        // one preview frame (NV21: luminance, then neutral colour) with the code in its middle
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        // The code's side is half the shorter preview side; a 640×480 preview gives a 240×240
        // code.
        int side = Math.min(size.width, size.height) / 2;
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, side, side);
        // NV21 holds width×height luminance bytes and then half as many chroma bytes: 640×480
        // gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 0xFF);
        java.util.Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        // Centres the code: for a 640×480 preview and a 240 code, left = (640 − 240) / 2 = 200 and
        // top = (480 − 240) / 2 = 120.
        int left = (size.width - code.getWidth()) / 2;
        int top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // A set module becomes black luminance (0) at its row-major index in the white
                    // frame.
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        Thread.sleep(200); // the decoder thread asks the camera for a frame
        ((ShadowCamera) Shadow.extract(camera)).invokePreviewCallback(frame);
        // A decoded frame finishes the scanner, and its result must be RESULT_OK before it is
        // handed on.
        Ui.waitFor(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // Replays onActivityResult on the asking screen with the original request, the scanner's
        // code and its data.
        shadowOf(from).receiveResult(ask, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /**
     * Unlike pressScan's own check, this helper also returns the intent so the test can read its
     * extras.
     */
    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = AppStartTest.nextStarted(from);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void scanButtonsReadShopAndProductCodesThroughTheCamera() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity home = AppStartTest.startTab(main, 0);
        // Empties the started-intent queue, so the next read belongs to the scan.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the start screen's permission request
        }
        // The shop id 201 comes from the scanned link and must reach the seller screen as its id
        // extra.
        scan(home, pressScan(home, R.id.webView1), "https://m.mall.example/shophome201.html");
        assertEquals("201", next(home, SellerHomeFragmentActivity.class).getStringExtra("id"));

        // closed without a code: the page opens nothing
        Intent ask = pressScan(home, R.id.webView1);
        // The scanner is closed with its back button, and its result is still delivered to show
        // that it leads nowhere.
        ScanerActivity scanner = Robolectric.buildActivity(ScanerActivity.class, ask).setup().get();
        scanner.findViewById(R.id.btnScanBack).performClick();
        assertTrue(scanner.isFinishing());
        shadowOf(home).receiveResult(ask, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertNull(shadowOf(home).getNextStartedActivity());

        // A second place to scan from: WebActivity's page, whose WebView has a different id.
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", System.getProperty("qh.home.url"))).setup().get();
        scan(web, pressScan(web, R.id.webView), "https://m.mall.example/product/1001.html");
        assertEquals("1001", next(web, ProductDetailFragmentActivity.class).getStringExtra("id"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void scannedPayCodeOpensPaymentOfItsOrdersOnceLoggedIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity home = AppStartTest.startTab(main, 0);
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the start screen's permission request
        }
        // A pay code needs a login, so while logged out the test expects a prompt toast and the
        // login screen.
        scan(home, pressScan(home, R.id.webView1), "P.880123.");
        assertEquals("请先登录", Ui.toastText());
        next(home, LoginActivity.class);

        Ui.logIn(server, "buyer01");
        // An unknown pay code ends with the invalid-code toast and starts nothing.
        scan(home, pressScan(home, R.id.webView1), "P.999999.");
        Ui.waitFor(() -> "支付码无效".equals(Ui.toastText()));
        assertNull(shadowOf(home).getNextStartedActivity());

        scan(home, pressScan(home, R.id.webView1), "P.880123.");
        // The order lookup answers asynchronously, so the test waits until something is started.
        Ui.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent toPay = next(home, OrderPayNewActivity.class);
        // The payment screen receives the orders as a serializable list of string maps, and the
        // first one's id is checked.
        List<Map<String, String>> orders = (List<Map<String, String>>) toPay.getSerializableExtra("orderList");
        assertEquals("20200301001", orders.get(0).get("id"));
        OrderPayNewActivity pay = Robolectric.buildActivity(OrderPayNewActivity.class, toPay).setup().get();
        // Built from that intent, the payment screen must show the order total.
        assertEquals("￥120.00", ((TextView) pay.findViewById(R.id.moneyTatol)).getText().toString());
    }
}
