/*
 * Exercises the More screen and the screens it leads to against the stub server. These cover cache
 * clearing, about, update check, push switches and hours, alarm sound, sharing, logout, feedback
 * with a picture, the web page's bridge, the article list and a generated QR code. Activities are
 * built straight from intents with start(), and what they launch is read back through next(),
 * which also asserts the target class. Stored outcomes are checked in server.store tables. Two
 * nested content providers answer media queries for the sound and feedback tests.
 */
package com.qh.qh2298;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qh.common.AppConstants;
import com.qh.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Settings (more, about, push), feedback, web pages and scanning. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * A new server is started for each test; server.store holds the rows the app writes.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start();
        Ui.checkActivities();
    }

    @After
    public void stopServer() throws Exception {
        // Work still pending is settled before the server stops, and the user is logged out so the
        // next test begins from a logged-out state.
        Ui.settle();
        server.stop();
        Ui.logOut();
    }

    /**
     * setup() takes the activity through create, start, resume and visible, as a real launch
     * would.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Pops the next started intent, failing with the screen's name when none was started, then
     * checks the intent's target class.
     */
    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void moreClearsCacheOpensAboutAndAsksLoginForPush() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab index 4 is the mine tab here; its title button is the one that starts MoreActivity.
        Activity mine = AppStartTest.startTab(main, 4);
        mine.findViewById(R.id.btnTitleBack).performClick();
        MoreActivity more = start(MoreActivity.class, next(mine, MoreActivity.class));
        // 4096 bytes go into the cache directory, so a size of 0 after clearing shows that the
        // clearing removed something.
        try (FileOutputStream out = new FileOutputStream(new File(more.getCacheDir(), "img.tmp"))) {
            out.write(new byte[4096]);
        }
        while (shadowOf(more).getNextStartedActivity() != null) {
            // the start screen's permission request
        }
        // While logged out, push settings are refused with a toast and open no screen.
        more.findViewById(R.id.laySetPush).performClick();
        assertEquals("请先进行登录", Ui.toastText());
        assertNull(shadowOf(more).getNextStartedActivity());

        more.findViewById(R.id.layoutCleanCash).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(ask);
        // Clearing only starts when the confirmation dialog's OK button is pressed; the success
        // toast is awaited because the result comes in later.
        ask.findViewById(R.id.btnOk).performClick();
        Ui.waitFor(() -> more.getString(R.string.More_ClearCache_success).equals(Ui.toastText()));
        assertEquals(0, com.app.utils.CacheManager.getCacheSize(more));

        more.findViewById(R.id.layoutAbout).performClick();
        AboutActivity about = start(AboutActivity.class, next(more, AboutActivity.class));
        // The about screen shows the version name with a leading V.
        assertEquals("V" + BuildConfig.VERSION_NAME, ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
        about.findViewById(R.id.tvPrivacyLicense).performClick();
        assertEquals("1", next(about, PrivacyDetailActivity.class).getStringExtra("type"));

        more.findViewById(R.id.ideaFeedLayout).performClick();
        next(more, FeedbackActivity.class);
        more.findViewById(R.id.goodComment).performClick();
        next(more, GoodsCommentActivity.class);

        // offeredBuild is not set in this test, so the check must end with the no-update toast.
        more.findViewById(R.id.layoutCheckVersion).performClick();
        Ui.waitFor(() -> more.getString(R.string.soft_update_no).equals(Ui.toastText()));
    }

    @Test
    public void pushSwitchesAndPeriodAreStoredAndShownAgain() throws Exception {
        Ui.logIn(server, "buyer01");
        MoreActivity more = start(MoreActivity.class, new Intent());
        more.findViewById(R.id.laySetPush).performClick();
        SetPushActivity push = start(SetPushActivity.class, next(more, SetPushActivity.class));
        ViewGroup list = push.findViewById(R.id.laySwitchList);
        // The three switch rows appear once the server's answer arrives.
        Ui.waitFor(() -> list.getChildCount() == 3);
        TextView time = push.findViewById(R.id.tvPushTime);
        assertEquals("8:00 - 22:00", time.getText().toString());
        View third = list.getChildAt(2);
        assertEquals("促销消息", ((TextView) third.findViewById(R.id.tvPushSwitch)).getText().toString());
        // The third row, 促销消息, starts off; one click must select it and store status 1 at index 2
        // of the user's switchList.
        assertFalse(third.findViewById(R.id.ivPushSwitch).isSelected());
        third.findViewById(R.id.layPushSwitch).performClick();
        Ui.waitFor(() -> list.getChildAt(2).findViewById(R.id.ivPushSwitch).isSelected());
        // The later waits read this same row object again rather than querying the store anew.
        JSONObject row = server.store.where("pushSwitch", "userId", "buyer01").getJSONObject(0);
        assertEquals("1", row.getJSONArray("switchList").getJSONObject(2).getString("status"));

        push.findViewById(R.id.layTimePeriod).performClick();
        Intent toTime = next(push, PushTimeActivity.class);
        // The push screen passes its current begin hour to the time screen.
        assertEquals("8:00", toTime.getStringExtra("beginTime"));
        PushTimeActivity period = start(PushTimeActivity.class, toTime);
        // This row on the time screen sets the whole day, which is stored as 00:00 to 24:00.
        period.findViewById(R.id.layPushSwitch).performClick();
        Ui.waitFor(() -> "00:00".equals(row.optString("timeBegin")));
        assertEquals("24:00", row.getString("timeEnd"));
        // The push screen gets a cancelled result with no data, yet its text must become 00:00 -
        // 24:00, so the new text cannot come from the result intent.
        shadowOf(push).receiveResult(toTime, Activity.RESULT_CANCELED, null);
        Ui.waitFor(() -> "00:00 - 24:00".equals(time.getText().toString()));
    }

    /**
     * Reads the user's row anew on each call. With no row yet it returns an empty object, so
     * optString gives "" and a wait keeps polling instead of throwing. Checked exceptions become
     * AssertionError, so callers need no try block.
     */
    private JSONObject pushRow() {
        try {
            org.json.JSONArray rows = server.store.where("pushSwitch", "userId", "buyer01");
            return rows.length() > 0 ? rows.getJSONObject(0) : new JSONObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Clicks an item of the latest AlertDialog's list, passing the index as both position and id.
     */
    private static void pickItem(int index) {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
    }

    @Test
    public void periodScreenStoresAPickedHourAndRefusesAnEndBeforeTheBegin() throws Exception {
        Ui.logIn(server, "buyer01");
        PushMessagePeriodActivity period = start(PushMessagePeriodActivity.class,
                new Intent().putExtra("startTime", "8:00").putExtra("endTime", "22:00"));
        TextView begin = period.findViewById(R.id.tvBeginTime);
        assertEquals("8:00", begin.getText().toString());
        period.findViewById(R.id.layBeginTime1).performClick();
        // Item 9 becomes 9:00, so the list index is the hour.
        pickItem(9);
        assertEquals("9:00", begin.getText().toString());
        // Only the begin hour changes; the stored end stays 22:00.
        Ui.waitFor(() -> "9:00".equals(pushRow().optString("timeBegin")));
        assertEquals("22:00", pushRow().getString("timeEnd"));
        assertEquals("消息显示时间设置成功", Ui.toastText());

        period.findViewById(R.id.layEndTime1).performClick();
        // An end of 3:00 comes before the 9:00 begin, so it is refused with SetPush_EndErr and the
        // shown end stays 22:00.
        pickItem(3);
        assertEquals(period.getString(R.string.SetPush_EndErr), Ui.toastText());
        assertEquals("22:00", ((TextView) period.findViewById(R.id.tvEndTime)).getText().toString());
    }

    /** The device's notification sounds: one, named 叮咚. */
    public static class Sounds extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The cursor takes the caller's projection, and row values are positional, so they line up
         * only with a four-column projection in that order. Only URIs containing internal get the
         * one sound.
         */
        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            if (uri.toString().contains("internal")) {
                cursor.addRow(new Object[] {1, "叮咚", "content://media/internal/audio/media", "叮咚"});
            }
            return cursor;
        }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void alarmSoundListsTheDeviceSoundsAndReturnsThePickedOne() {
        Robolectric.setupContentProvider(Sounds.class, "media");
        SetAlarmSoundActivity sound = start(SetAlarmSoundActivity.class, new Intent());
        android.widget.ListView list = sound.findViewById(R.id.ring_lv);
        // The adapter holds one entry more than the provider's one sound, and the sound is at
        // position 1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("叮咚", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 0);
        // The title button confirms the choice; the picked name comes back in the sound extra.
        sound.findViewById(R.id.btnTitleText).performClick();
        assertTrue(sound.isFinishing());
        assertEquals("叮咚", shadowOf(sound).getResultIntent().getStringExtra("sound"));
    }

    @Test
    public void moreSharesTheAppAndLogsOut() throws Exception {
        Ui.logIn(server, "buyer01");
        MoreActivity more = start(MoreActivity.class, new Intent());
        more.findViewById(R.id.layoutShare).performClick();
        // Sharing opens the ShareDialog, which is dismissed so the later getLatestDialog reads the
        // logout dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.qh.widget.ShareDialog);
        ShadowDialog.getLatestDialog().dismiss();

        assertEquals(View.VISIBLE, more.findViewById(R.id.btnLogout).getVisibility());
        // Logging out needs the confirmation's OK. Afterwards the login flag is off, MainActivity
        // is started with gotoMine, and More finishes.
        more.findViewById(R.id.btnLogout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertFalse(AppConstants.isLogin);
        assertTrue(next(more, MainActivity.class).getBooleanExtra("gotoMine", false));
        assertTrue(more.isFinishing());
    }

    /** A gallery: its one picture is the file it is given. */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * Set before the provider is registered; the provider returns this path as its only row.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            // Every query gets this one-column row, whatever URI or projection it asks for.
            cursor.addRow(new Object[] {path});
            return cursor;
        }
        @Override public String getType(android.net.Uri uri) { return "image/png"; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void feedbackRefusesEmptyTextAndSendsTextWithPickedPicture() throws Exception {
        FeedbackActivity feedback = start(FeedbackActivity.class, new Intent());
        // Empty text is refused with a toast, and no feedback row reaches the server.
        feedback.findViewById(R.id.commit).performClick();
        assertEquals("请填写您要反馈的数据", Ui.toastText());
        assertEquals(0, server.store.table("feedback").length());

        File picture = new File(feedback.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8×8 PNG is written, so the picked picture is a real file the screen can read.
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = picture.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        android.widget.GridView grid = feedback.findViewById(R.id.gridView);
        // The grid's first cell opens a chooser, whose item 1 is expected to start an ACTION_PICK.
        grid.getAdapter().getView(0, null, grid).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) choose).getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The returned gallery URI is answered by Gallery with the PNG's path, whatever its id.
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")));
        org.json.JSONArray uploads = server.store.table("uploads");
        // A picked picture is uploaded without a further press; the test waits for the one upload
        // row.
        Ui.waitFor(() -> uploads.length() == 1);
        Thread.sleep(300); // the reply carrying the address
        Ui.waitFor(() -> true);
        ((android.widget.EditText) feedback.findViewById(R.id.et_content)).setText("希望增加夜间模式");
        feedback.findViewById(R.id.commit).performClick();
        Ui.waitFor(feedback::isFinishing);
        JSONObject row = server.store.table("feedback").getJSONObject(0);
        assertEquals("希望增加夜间模式", row.getString("content"));
        // The feedback's image must carry the same url that the upload stored.
        assertEquals(server.store.table("uploads").getJSONObject(0).getString("url"),
                row.getJSONArray("imageList").getJSONObject(0).getString("imgUrl"));
        assertEquals("提交反馈成功", Ui.toastText());
    }

    /** What the page's dsbridge.js does: bridge.call(method, {"data": arg}). */
    private static String bridgeCall(android.webkit.WebView web, String method, String arg) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("_dsbridge");
        java.lang.reflect.Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        return (String) call.invoke(bridge, method, "{\"data\":" + arg + "}");
    }

    @Test
    public void webPageOpensRoutesAppLinksAndAnswersTheBridge() throws Exception {
        String page = System.getProperty("qh.home.url");
        WebActivity web = start(WebActivity.class, new Intent().putExtra("url", page));
        android.webkit.WebView view = web.findViewById(R.id.webView);
        // The page named by the url extra is loaded into the WebView.
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
        android.webkit.WebViewClient client = shadowOf(view).getWebViewClient();

        // The client intercepts these javascript: URLs, returning true, and opens app screens with
        // the id taken from each call.
        assertTrue(client.shouldOverrideUrlLoading(view, "javascript:GotoProductDetail('1001')"));
        assertEquals("1001", next(web, ProductDetailFragmentActivity.class).getStringExtra("id"));
        assertTrue(client.shouldOverrideUrlLoading(view, "javascript:GotoSellerHome('201')"));
        assertEquals("201", next(web, SellerHomeFragmentActivity.class).getStringExtra("id"));
        // While logged out, a page that needs the user leads to the login screen.
        assertTrue(client.shouldOverrideUrlLoading(view, "javascript:GotoWebUrlWithUser('" + page + "','会员')"));
        next(web, LoginActivity.class);

        // The bridge answers at once, but the title is set later, so the test waits for the text.
        assertTrue(bridgeCall(view, "setTitle", "{\"title\":\"春季活动\"}").contains("setTitle ok"));
        Ui.waitFor(() -> "春季活动".equals(((TextView) web.findViewById(R.id.txtTitle)).getText().toString()));
        bridgeCall(view, "navigate", "{\"arg\":\"ScanQrCode\",\"id\":\"\"}");
        Ui.waitFor(() -> true);
        assertEquals(ScanerActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void articleListPagesATypeAndOpensAnArticle() throws Exception {
        ArticleListActivity list = start(ArticleListActivity.class, new Intent());
        android.widget.ListView rows = list.findViewById(R.id.loadMoreListView);
        // The list is awaited through the toast text 2/2 that the screen shows once loaded here.
        Ui.waitFor(() -> "2/2".equals(Ui.toastText()));
        // Header views come first, so the first data row sits at index getHeaderViewsCount().
        java.util.Map<?, ?> first = (java.util.Map<?, ?>) rows.getItemAtPosition(rows.getHeaderViewsCount());
        assertEquals("新版本上线公告", first.get("title"));
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        Intent open = next(list, ArticleDetailActivity.class);
        // The row's id reaches the detail screen as the id extra, and its body is loaded as HTML
        // data.
        assertEquals("2", open.getStringExtra("id"));
        ArticleDetailActivity detail = start(ArticleDetailActivity.class, open);
        TextView title = detail.findViewById(R.id.txtArticleTitle);
        Ui.waitFor(() -> "新版本上线公告".equals(title.getText().toString()));
        assertTrue(shadowOf((android.webkit.WebView) detail.findViewById(R.id.webArticle)).getLastLoadDataWithBaseURL().data.contains("扫码登录"));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void shownCodeReadsBackToTheProduct() throws Exception {
        MoreActivity host = start(MoreActivity.class, new Intent());
        com.qh.widget.QrCodeDialog dialog = new com.qh.widget.QrCodeDialog(host, "m.mall.example/product/1001.html");
        dialog.show();
        android.graphics.Bitmap code = ((android.graphics.drawable.BitmapDrawable)
                ((android.widget.ImageView) dialog.findViewById(R.id.imgTwoCode)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String text = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertEquals("https://m.mall.example/product/1001.html", text);
        // The decoded text is routed like a scanned one, to the product screen with id 1001.
        com.qh.qh2298.util.QrcodeUtil.handleDecode(host, text);
        assertEquals("1001", next(host, ProductDetailFragmentActivity.class).getStringExtra("id"));
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void updateCheckOffersNewBuildCrashLogGoesWithFeedbackAndFilesAreShared() throws Exception {
        MoreActivity more = start(MoreActivity.class, new Intent());
        // A build number the server offers; the dialog's title must name the offered version.
        server.offeredBuild = 200500;
        boolean[] dismissed = {false};
        new com.qh.utils.CheckSoftUpdate(more).checkUpdate(() -> dismissed[0] = true);
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 4.4.6", ((TextView) update.findViewById(R.id.tvTitle)).getText().toString());
        // The exit button closes the dialog and runs the callback passed to checkUpdate.
        update.findViewById(R.id.btnExit).performClick();
        assertTrue(dismissed[0]);

        Thread crashing = new Thread(() -> { throw new IllegalStateException("测试崩溃"); });
        crashing.start();
        // The uncaught exception must be handled on its thread before feedback is built, so join
        // waits for it.
        crashing.join();
        FeedbackActivity feedback = start(FeedbackActivity.class, new Intent());
        ((android.widget.CheckBox) feedback.findViewById(R.id.chkSelCompany)).setChecked(true);
        feedback.findViewById(R.id.commit).performClick();
        Ui.waitFor(feedback::isFinishing);
        assertTrue(server.store.table("feedback").getJSONObject(0).getString("error").contains("IllegalStateException: 测试崩溃"));

        Ui.freshFileProvider();
        File shared = new File(more.getFilesDir(), "share.txt");
        try (FileOutputStream out = new FileOutputStream(shared)) {
            out.write("分享".getBytes("UTF-8"));
        }
        // The provider maps the files directory to the files path of the authority's content URI.
        android.net.Uri uri = androidx.core.content.FileProvider.getUriForFile(more, "com.qh.qh2298.provider", shared);
        assertEquals("content://com.qh.qh2298.provider/files/share.txt", uri.toString());
        try (android.database.Cursor c = more.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // Querying the URI gives the file's display name and its byte length.
            assertEquals("share.txt", c.getString(c.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)));
            assertEquals(shared.length(), c.getLong(c.getColumnIndex(android.provider.OpenableColumns.SIZE)));
        }
    }

}
