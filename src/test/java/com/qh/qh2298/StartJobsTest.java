/*
 * Tests the launch path under Robolectric: the guide, the splash with its update check, kept login
 * and launch ad, then the main tabs and the home page's web bridge. Each test starts a StubServer,
 * grants three permissions, marks the privacy agreement as accepted in the "data" preferences and
 * clears the login fields of AppConstants. The start state therefore comes only from what a test
 * puts into those preferences or into the server. The splash moves on by timers, so helpers
 * advance the main looper's clock in small steps under a 15 s wall-clock limit. The static
 * AppConstants and the preferences are where most results are checked.
 */
package com.qh.qh2298;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.braberia.cloud.RongCloudManager;
import com.qh.common.AppConstants;
import com.qh.stub.StubServer;
import com.qh.widget.DialogAdImage;
import com.qh.widget.DialogMainReduce;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The jobs of the start path: guide, splash (update, kept login, launch ad), the main tabs and the home page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class StartJobsTest {

    private StubServer server;
    /**
     * The app's "data" preferences. The splash and home screens read and write the kept login, the
     * ignored build and the launch ad here.
     */
    private SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start();
        Ui.checkActivities();
        // Granted up front, so screens that check these permissions find them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
        // commit rather than apply, so the flag is written to disk before any activity reads it.
        prefs.edit().putBoolean("agreeWithPrivacyAgreement", true).commit();
        // AppConstants fields are static and are not reset by building a new activity, so the
        // login state is cleared by hand here.
        AppConstants.isLogin = false;
        AppConstants.userName = "";
        AppConstants.loginPwd = "";
        AppConstants.token = "";
    }

    @After
    public void stopServer() throws Exception {
        Ui.settle();
        server.stop();
        Ui.logOut();
    }

    /**
     * The kept password is stored as MD5 hex applied three times; keepLogin saves it in this form.
     */
    private static String md5x3(String plain) {
        return StubServer.md5Hex(StubServer.md5Hex(StubServer.md5Hex(plain)));
    }

    /** Runs the looper and its timers until the activity starts another screen. */
    private static Intent waitStarted(Activity from) throws Exception {
        // A real-time deadline bounds the loop, because advancing only the looper's virtual clock
        // would never end if nothing is started. Each round moves the clock 200 ms and sleeps 20
        // ms of real time, so background threads such as network replies can post back to the main
        // thread.
        long deadline = System.currentTimeMillis() + 15_000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
            next = shadowOf(from).getNextStartedActivity();
        }
        // On timeout the failure names the activity that never moved on.
        assertNotNull("nothing was started from " + from.getClass().getSimpleName(), next);
        return next;
    }

    /**
     * Waits for the update dialog. The splash's progress animation loops while the dialog shows, so
     * frames are made to wait for the clock, which this advances.
     */
    private static Dialog waitUpdateDialog() throws Exception {
        // Same loop as waitStarted, with 100 ms clock steps, stopping as soon as any dialog has
        // been shown.
        long deadline = System.currentTimeMillis() + 15_000;
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertNotNull("no update dialog", ShadowDialog.getLatestDialog());
        return ShadowDialog.getLatestDialog();
    }

    private void keepLogin(String password) {
        // Saves a remembered login for buyer01 as the splash would find it after an earlier run:
        // the user name, the hashed password, the LoginOk flag and an old token, tok-old, which
        // tests expect to be replaced.
        prefs.edit().putString("UserName", "buyer01").putString("UserPwd", md5x3(password))
                .putBoolean("LoginOk", true).putString("token", "tok-old").commit();
    }

    private void storeLaunchAd() {
        // Saves a launch ad whose start and end times enclose the present. Its image and link
        // point at the stub through the qh.api.base1 system property.
        prefs.edit().putString("launchImageUrl", System.getProperty("qh.api.base1") + "/img/splash1.png")
                .putString("launchBegin", "2020/01/01 00:00:00").putString("launchEnd", "2099/12/31 23:59:59")
                .putString("launchGotoUrl", System.getProperty("qh.api.base1") + "/app/spring.html").commit();
    }

    /**
     * adType 1 is the extra the guide passes on when an ad is stored, as the guide test shows.
     */
    private static Intent adSplash() {
        return new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("adType", 1);
    }

    @Test
    public void guideOnLaterRunForwardsToSplashAtOnce() throws Exception {
        // Marks the guide as seen. The guide then inflates no pager and forwards to the splash at
        // once, carrying adType 1 because an ad is stored.
        prefs.edit().putBoolean("edit_guide_2_3_1", true).commit();
        storeLaunchAd();
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertNull(guide.findViewById(R.id.guide_viewpager));
        Intent splash = shadowOf(guide).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(1, splash.getIntExtra("adType", 0));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void splashOffersNewerBuildAndLaterGoesOn() throws Exception {
        // The stub is told to offer build 200422, which the splash presents as a new version.
        server.offeredBuild = 200422;
        // Paused before the splash is built, so its looping progress animation cannot keep the
        // looper busy.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog update = waitUpdateDialog();
        assertEquals("发现新版本 4.4.6", ((TextView) update.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("版本编号：200422", ((TextView) update.findViewById(R.id.tvBuild)).getText().toString());
        assertEquals("修复已知问题", ((TextView) update.findViewById(R.id.tvUpdateLog)).getText().toString());
        assertEquals(View.VISIBLE, update.findViewById(R.id.btnIgnore).getVisibility());
        // Two more seconds pass with the dialog open and nothing may be started, so the splash
        // must be waiting for a choice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull("the splash went on past the update dialog", shadowOf(splash).getNextStartedActivity());
        // The button that closes the dialog and lets the splash go on to main.
        update.findViewById(R.id.btnExit).performClick();
        assertFalse(update.isShowing());
        assertEquals(MainActivity.class.getName(), waitStarted(splash).getComponent().getClassName());
    }

    @Test
    public void ignoredBuildIsNotOfferedAgain() throws Exception {
        server.offeredBuild = 200422;
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Ignore stores the offered build under ignoreVer and moves on. A second splash facing the
        // same offer then shows no dialog.
        waitUpdateDialog().findViewById(R.id.btnIgnore).performClick();
        assertEquals(200422, prefs.getInt("ignoreVer", 0));
        waitStarted(splash);
        // Clears the latest-dialog record, so a null afterwards proves that the second splash
        // showed no dialog.
        ShadowDialog.reset();
        Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), waitStarted(again).getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void keptLoginIsRefreshedAndDeviceReported() throws Exception {
        // The stub accepts abc123 for buyer01, so the splash refreshes the session. It fills
        // AppConstants from the user record, takes a new token that is also saved to prefs, and
        // reports the device, which the store keeps as deviceMsg with the app version.
        keepLogin("abc123");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), waitStarted(splash).getComponent().getClassName());
        assertTrue(AppConstants.isLogin);
        assertEquals("buyer01", AppConstants.userName);
        assertEquals("小买家", AppConstants.dispName);
        assertEquals("13800000001", AppConstants.mobile);
        assertEquals("im-buyer01", AppConstants.rongToken);
        assertNotEquals("tok-old", AppConstants.token);
        assertEquals(AppConstants.token, prefs.getString("token", ""));
        JSONObject user = server.store.findUser("buyer01");
        // The device report may arrive after main has started, so the test waits for it.
        Ui.waitFor(() -> user.has("deviceMsg"));
        assertTrue(user.getString("deviceMsg").contains("\"appVersion\":\"4.4.5\""));
    }

    @Test
    public void refusedKeptLoginIsCleared() throws Exception {
        // A wrong password still reaches main, but with an error toast, the login flag off, the
        // saved password and token blanked, and no device report.
        keepLogin("wrong1");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), waitStarted(splash).getComponent().getClassName());
        assertEquals("用户名或密码错误", Ui.toastText());
        assertFalse(AppConstants.isLogin);
        assertFalse(prefs.getBoolean("LoginOk", true));
        assertEquals("", prefs.getString("UserPwd", null));
        assertEquals("", prefs.getString("token", null));
        assertFalse(server.store.findUser("buyer01").has("deviceMsg"));
    }

    @Test
    public void adCountdownRunsOutIntoMain() throws Exception {
        storeLaunchAd();
        Activity splash = Robolectric.buildActivity(SplashActivity.class, adSplash()).setup().get();
        // The ad counts down from 3 s. By the first idle the timer may already show 2, so either
        // value is accepted.
        shadowOf(Looper.getMainLooper()).idle();
        TextView timer = splash.findViewById(R.id.tv_timer);
        // seconds left, counting down from the 3 s of the ad
        String first = timer.getText().toString();
        assertTrue(first, first.equals("3 跳过") || first.equals("2 跳过"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // One more second must lower the shown number by one. For example, a first text of "3 跳过"
        // gives '3' - '0' - 1 = 2, so "2 跳过" is expected.
        assertEquals((first.charAt(0) - '0' - 1) + " 跳过", timer.getText().toString());
        Intent main = waitStarted(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // When the countdown runs out, the timer ends on 0 as main starts.
        assertEquals("0 跳过", timer.getText().toString());
    }

    @Test
    public void adSkipGoesOnBeforeCountdownEnds() throws Exception {
        keepLogin("abc123");
        storeLaunchAd();
        Activity splash = Robolectric.buildActivity(SplashActivity.class, adSplash()).setup().get();
        // the login check finishes while the ad shows; its clock does not run meanwhile
        Ui.waitFor(() -> !AppConstants.token.equals("tok-old") && AppConstants.token.length() > 0);
        assertNull(shadowOf(splash).getNextStartedActivity());
        splash.findViewById(R.id.rl_closeAd).performClick();
        // Skipping must start main within 1.5 s of clock. The timer not reading 0 proves the
        // countdown had not yet run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertNotNull("skip did not go on", main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNotEquals("0 跳过", ((TextView) splash.findViewById(R.id.tv_timer)).getText().toString());
    }

    @Test
    public void mainShowsFiveTabsAndBadgesWhenLoggedIn() throws Exception {
        Ui.logIn(server, "buyer01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabs = main.getTabHost();
        String[] titles = {"首页", "分类", "消息", "进货单", "我的"};
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], ((TextView) tabs.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tab_item_tv)).getText().toString());
        }
        // Starting tab 0 makes the badges load. The cart badge's 2 is buyer01's count in the stub.
        AppStartTest.startTab(main, 0);
        TextView cartBadge = tabs.getTabWidget().getChildTabViewAt(3).findViewById(R.id.num);
        TextView msgBadge = tabs.getTabWidget().getChildTabViewAt(2).findViewById(R.id.num);
        // Both badges fill asynchronously, so the test waits for both before checking them.
        Ui.waitFor(() -> cartBadge.getText().length() > 0 && msgBadge.getVisibility() == View.VISIBLE);
        assertEquals("2", cartBadge.getText().toString());
        assertEquals(View.VISIBLE, cartBadge.getVisibility());
        // unread messages of any kind show a dot without a number
        assertEquals("", msgBadge.getText().toString());
    }

    @Test
    public void backTwiceLeavesMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first back press only shows the hint toast. A second press, with no clock advanced
        // in between, finishes main.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.Main_BackHint), Ui.toastText());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    private static Intent opened(Intent extras) {
        // setClass aims the bare Intent at MainActivity while keeping its extras. The helper
        // returns the screen that main starts at once and fails if main started none.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                extras.setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    @Test
    public void mainExtrasOpenTheirScreens() {
        // gotoMine selects tab 4 rather than starting another screen, so it is checked through the
        // tab host instead of through opened().
        MainActivity mine = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("gotoMine", true)).setup().get();
        assertEquals(4, mine.getTabHost().getCurrentTab());
        Intent msg = opened(new Intent().putExtra("msgSystem", true));
        assertEquals(MessageFragmentActivity.class.getName(), msg.getComponent().getClassName());
        assertEquals(1, msg.getIntExtra("index", 0));
        Intent live = opened(new Intent().putExtra("roomId", "12"));
        assertEquals(LiveVideoActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("12", live.getStringExtra("id"));
        Intent web = opened(new Intent().putExtra("gotoUrlStr", "http://127.0.0.1/app/spring.html"));
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/app/spring.html", web.getStringExtra("url"));
        Intent login = opened(new Intent().putExtra("toLogin", true));
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void homeLoadsHomePageAndStoresLaunchAd() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home tab loads the URL given by qh.home.url and fetches the launch ad. It saves the
        // ad's fields to prefs for the next splash, after which hasLaunchAd reports an ad.
        Activity home = AppStartTest.startTab(main, 0);
        android.webkit.WebView web = home.findViewById(R.id.webView1);
        assertEquals(System.getProperty("qh.home.url"), shadowOf(web).getLastLoadedUrl());
        Ui.waitFor(() -> prefs.getString("launchImageUrl", "").length() > 0);
        assertEquals(System.getProperty("qh.api.base1") + "/img/splash1.png", prefs.getString("launchImageUrl", ""));
        assertEquals("2099/12/31 23:59:59", prefs.getString("launchEnd", ""));
        assertEquals(System.getProperty("qh.api.base1") + "/app/spring.html", prefs.getString("launchGotoUrl", ""));
        assertTrue(SplashActivity.hasLaunchAd(home));
    }

    @Test
    public void noLaunchAdLeavesNoneStored() throws Exception {
        // An empty splashAds table leaves no ad to fetch and store.
        server.store.db.put("splashAds", new org.json.JSONArray());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity home = AppStartTest.startTab(main, 0);
        // Nothing visible marks the end of this request, so the test sleeps in real time and then
        // calls waitFor with a condition that is true at once, before checking that nothing was
        // stored.
        Thread.sleep(500);
        Ui.waitFor(() -> true);
        assertEquals("", prefs.getString("launchImageUrl", ""));
        assertFalse(SplashActivity.hasLaunchAd(home));
    }

    /** Calls a JsApiEntity method as the page's dsbridge.js does. */
    private static String callFromPage(android.webkit.WebView web, String method, Object arg) throws Exception {
        // The page bridge is the object registered as _dsbridge. Its call method is looked up by
        // reflection, made accessible and given the method name plus a JSON string with the
        // argument under data. The looper is then idled so that work the call posted to the main
        // thread is done before the answer is returned.
        Object bridge = shadowOf(web).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        String answer = (String) call.invoke(bridge, method, new JSONObject().put("data", arg).toString());
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    @Test
    public void homeBridgeDrivesStatusBarAndPopsAd() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity home = AppStartTest.startTab(main, 0);
        android.webkit.WebView web = home.findViewById(R.id.webView1);
        assertEquals("{\"code\":0,\"data\":\"setBackgroundColor ok\"}",
                callFromPage(web, "setBackgroundColor", new JSONObject().put("rgb", "#ff0000")));
        // Light status bar off, a visible height of 600 and a scroll to 2000, which is past that
        // height. Together these should give the set colour fully opaque, the light-status-bar
        // flag set and the refresh layout disabled.
        callFromPage(web, "setStatusBarLight", new JSONObject().put("isLight", "false"));
        callFromPage(web, "setStatusBarVisibleHeight", new JSONObject().put("height", "600"));
        callFromPage(web, "scrollNotify", new JSONObject().put("top", "2000"));
        // scrolled past the banner: the title colour, fully opaque, with dark icons
        assertEquals(0xffff0000, main.getWindow().getStatusBarColor());
        assertTrue((main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        assertFalse(home.findViewById(R.id.swipe_container).isEnabled());

        // The popup argument is the ad as JSON, URL-encoded as the page sends it. The home screen
        // shows it as a DialogAdImage and stores its id under adid.
        String ad = new JSONObject().put("id", "ad7").put("imageurl", System.getProperty("qh.api.base1") + "/img/ad7.png")
                .put("url", "http://127.0.0.1/app/ad7.html").put("title", "春季大促").put("islogin", false).toString();
        callFromPage(web, "popup", URLEncoder.encode(ad, "UTF-8"));
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogAdImage);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("ad7", prefs.getString("adid", ""));
        // Tapping the image starts a web screen with the ad's url and title.
        dialog.findViewById(R.id.ivAdImage).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/app/ad7.html", page.getStringExtra("url"));
        assertEquals("春季大促", page.getStringExtra("title"));
    }

    @Test
    public void reduceDialogListsOffers() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity home = AppStartTest.startTab(main, 0);
        // The dialog takes offers as maps of text fields. A row shows the limit and the amount as
        // given, and the two dates joined by a dash.
        List<Map<String, String>> offers = new ArrayList<>();
        Map<String, String> offer = new HashMap<>();
        offer.put("timeBegin", "2020/05/01");
        offer.put("timeEnd", "2020/05/07");
        offer.put("mnyLimit", "满100元");
        offer.put("mnyFavour", "减10元");
        offers.add(offer);
        DialogMainReduce dialog = new DialogMainReduce(home, offers);
        dialog.show();
        // Idled so the dialog's RecyclerView lays out its row before the row is read.
        shadowOf(Looper.getMainLooper()).idle();
        androidx.recyclerview.widget.RecyclerView list = dialog.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("满100元", ((TextView) row.findViewById(R.id.tvFavour1)).getText().toString());
        assertEquals("减10元", ((TextView) row.findViewById(R.id.tvFavour2)).getText().toString());
        assertEquals("2020/05/01-2020/05/07", ((TextView) row.findViewById(R.id.tvTime)).getText().toString());
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void applicationInitialisesItsServices() {
        // The runner builds the application class from the manifest; RongCloudManager.getInstance
        // must return an instance once it has started.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertNotNull(RongCloudManager.getInstance());
    }
}
