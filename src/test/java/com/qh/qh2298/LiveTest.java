/*
 * Robolectric tests for the live-room screens: the room list, a room with its chat, goods,
 * following, likes, muting, sharing and reports, followed and managed rooms, and the small
 * floating window. Screens are reached through the home tab's WebView bridge or the mine tab's
 * entries, and each started screen is taken from the application's started-activity queue by
 * next(). Chat goes through RongIMClient.getInstance(): tests read a chat room's latest messages
 * and insert incoming ones. Each action is confirmed by reading the StubServer store tables.
 * RecyclerView rows come from row(), which forces a layout, and Album serves one picture path to
 * the report screen.
 */
package com.qh.qh2298;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/** Live rooms: the choice list, followed and managed rooms, a room (chat, goods, muting, sharing), reports, the small window. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    /**
     * Replaced for every test, so store changes made by one test never carry over to the next.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start();
        Ui.checkActivities();
        // a new process: no room's chat receiver is left from an earlier test
        org.robolectric.util.ReflectionHelpers.setStaticField(LiveVideoActivity.class, "receiver", null);
        // a device has its id, which the room sends with each like
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "9f3a6c2e1b7d4a58");
    }

    @After
    public void stopServer() throws Exception {
        Ui.settle();
        server.stop();
        Ui.logOut();
    }

    private void logIn(String user) throws Exception {
        // The chat token is kept for the chat client, and the nickname becomes the display name.
        JSONObject row = Ui.logIn(server, user);
        AppConstants.rongToken = row.getString("rongyuntoken");
        AppConstants.dispName = row.getString("nickname");
    }

    private static Intent next(Class<?> screen) {
        // Reads the application's queue rather than one activity's, so starts made from dialogs,
        // popups, services or the bridge are all caught; each call consumes one start.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started, expected " + screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String text(Object from, int id) {
        // Anything that is not an Activity is cast to Dialog, so passing another type throws
        // ClassCastException.
        View view = from instanceof Activity ? ((Activity) from).findViewById(id) : ((Dialog) from).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** The home page's bridge call navigate({arg, id}), as its dsbridge.js makes it. */
    private static void navigateFromHome(String arg, String id) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity home = AppStartTest.startTab(main, 0);
        // The home WebView registers a JavaScript interface named _dsbridge; its call method is
        // looked up and invoked by reflection, with access forced in case the class is not public.
        Object bridge = shadowOf((android.webkit.WebView) home.findViewById(R.id.webView1)).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        // The payload nests arg and id under data, for example
        // {"data":{"arg":"LiveRoom","id":"201"}}. Idling the main looper afterwards lets any
        // navigation the bridge posts run before the caller looks for the started screen.
        call.invoke(bridge, "navigate", new JSONObject().put("data", new JSONObject().put("arg", arg).put("id", id)).toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView creates view holders only when laid out. Measuring and laying it out at
        // 1080 by 4000 pixels makes the first rows exist and picks up adapter changes since the
        // last call. Positions that are not laid out give a null holder, which the assertion
        // reports.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    @Test
    public void choiceListsRoomsAndOpensALiveOne() throws Exception {
        logIn("buyer01");
        navigateFromHome("Live", "");
        LiveChoiceActivity choice = Robolectric.buildActivity(LiveChoiceActivity.class, next(LiveChoiceActivity.class)).setup().get();
        RecyclerView list = choice.findViewById(R.id.lvLiveList);
        // the header (banner) and the two rooms, the live one first
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("优品服饰新品直播", ((TextView) row(list, 1).findViewById(R.id.tvTitle)).getText().toString().trim());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.layPlay).getVisibility());
        // The ended room 202 shows its duration, and a tap on it plays its recording, 202.mp4, in
        // VideoPlayerActivity, while the live room's play layer opens LiveVideoActivity for 201.
        assertEquals("时长：01:00:00", ((TextView) row(list, 2).findViewById(R.id.tvTime)).getText().toString());
        row(list, 1).findViewById(R.id.layPlay).performClick();
        assertEquals("201", next(LiveVideoActivity.class).getStringExtra("id"));
        row(list, 2).performClick();
        assertTrue(next(VideoPlayerActivity.class).getStringExtra("url").endsWith("/video/202.mp4"));
    }

    /** Enters room 201 from the home page, as a user or a visitor, and closes the first-time guide. */
    private LiveVideoActivity enterRoom() throws Exception {
        navigateFromHome("LiveRoom", "201");
        LiveVideoActivity room = Robolectric.buildActivity(LiveVideoActivity.class, next(LiveVideoActivity.class)).setup().get();
        // The first-time guide has to be closed before the room's controls are used. Nothing here
        // needs a login, so the logged-out test uses this too.
        Ui.waitFor(() -> room.findViewById(R.id.layGuide).getVisibility() == View.VISIBLE);
        room.findViewById(R.id.btnGuideClose).performClick();
        return room;
    }

    @Test
    public void roomPlaysAndChatsFollowsAndLikes() throws Exception {
        logIn("buyer01");
        LiveVideoActivity room = enterRoom();
        assertEquals("优品服饰旗舰店", text(room, R.id.tvLiveName));
        // Room 201 reports 3 goods, shows the bottom bar to a logged-in user, and publishes its id
        // in AppConstants.roomId.
        assertEquals("3", text(room, R.id.tvGoodsNums));
        assertEquals(View.VISIBLE, room.findViewById(R.id.layBottom).getVisibility());
        assertEquals("201", AppConstants.roomId);
        // the pushed product is shown, and the welcome went to the chat room
        assertEquals("修身牛仔裤", text(room, R.id.tvGoodsTitle));
        // The room's chat-room id is room201; the latest message there after entering is a
        // CommandMessage.
        io.rong.imlib.RongIMClient im = io.rong.imlib.RongIMClient.getInstance();
        assertTrue(im.getLatestMessages(io.rong.imlib.model.Conversation.ConversationType.CHATROOM, "room201", 1)
                .get(0).getContent() instanceof io.rong.message.CommandMessage);

        room.findViewById(R.id.tvTalk).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.edtInput)).setText("有M码吗");
        ((TextView) input.findViewById(R.id.edtInput)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
        assertEquals("有M码吗", ((io.rong.message.TextMessage) im.getLatestMessages(
                io.rong.imlib.model.Conversation.ConversationType.CHATROOM, "room201", 1).get(0).getContent()).getContent());
        RecyclerView talk = room.findViewById(R.id.rvTalk);
        assertEquals("有M码吗", ((TextView) row(talk, 0).findViewById(R.id.tvContent)).getText().toString());

        // the anchor's card follows the room
        room.findViewById(R.id.layRoomInfor).performClick();
        Dialog anchor = ShadowDialog.getLatestDialog();
        assertEquals("春季新款男女服饰，直播间专享价", text(anchor, R.id.tvLiveDesc));
        anchor.findViewById(R.id.btnFollow).performClick();
        Ui.waitFor(() -> text(room, R.id.btnFollow).equals("已关注"));
        // buyer01 already follows one room, so following 201 raises the count to 2.
        assertEquals(2, server.store.where("liveFollows", "userId", "buyer01").length());
        room.findViewById(R.id.btnSupport).performClick();
        // Each like is sent to the server; the label and the room's stored like count both become
        // 36.
        Ui.waitFor(() -> text(room, R.id.tvSupportNums).equals("36"));
        assertEquals(36, server.store.where("liveRooms", "id", "201").getJSONObject(0).getInt("likes"));
    }

    @Test
    public void goodsOpenAProductWithTheRoomInASmallWindow() throws Exception {
        logIn("buyer01");
        LiveVideoActivity room = enterRoom();
        // With overlay permission granted, opening a product from the goods list also starts the
        // floating window service with the room's stream.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        room.findViewById(R.id.laySelGoods).performClick();
        Dialog goods = ShadowDialog.getLatestDialog();
        RecyclerView list = goods.findViewById(R.id.lvGoodsList);
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Row 0 of the goods list is product 1001, the T-shirt; tapping its info area opens that
        // product.
        assertEquals("纯棉男士T恤", ((TextView) row(list, 0).findViewById(R.id.tvDispName)).getText().toString());
        row(list, 0).findViewById(R.id.layGoodsInfor).performClick();
        assertEquals("1001", next(ProductDetailFragmentActivity.class).getStringExtra("id"));
        Intent window = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(com.qh.qh2298.util.FloatingWindowService.class.getName(), window.getComponent().getClassName());
        assertTrue(window.getStringExtra("url").endsWith("/live/201.flv"));

        // the small window plays the room over other screens; a tap on it goes back to the room
        org.robolectric.android.controller.ServiceController<com.qh.qh2298.util.FloatingWindowService> windowController =
                Robolectric.buildService(com.qh.qh2298.util.FloatingWindowService.class, window).create().startCommand(0, 1);
        android.view.WindowManager wm = (android.view.WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.WINDOW_SERVICE);
        // The floating view is taken as the last view added to the window manager.
        java.util.List<View> views = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
        View small = views.get(views.size() - 1);
        assertNotNull(small.findViewById(R.id.videoplayer));
        // A down and an up at the same point, 10 ms apart, make a tap. It is expected to reopen
        // room 201 and have the service stop itself.
        small.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 50, 50, 0));
        small.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 50, 50, 0));
        assertEquals("201", next(LiveVideoActivity.class).getStringExtra("id"));
        assertTrue(shadowOf(windowController.get()).isStoppedBySelf());

        // the shop's coupons of the room, without the free-freight one
        room.findViewById(R.id.btnFavour).performClick();
        Dialog coupons = ShadowDialog.getLatestDialog();
        Ui.waitFor(() -> text(coupons, R.id.tvDialogTitle).equals("优惠券 2"));
    }

    @Test
    public void managerMutesAUserAndLiftsTheBan() throws Exception {
        logIn("buyer02");
        LiveVideoActivity room = enterRoom();
        // buyer02 manages room 201, so the muted-users button is shown to them.
        assertEquals(View.VISIBLE, room.findViewById(R.id.btnSilentList).getVisibility());
        // a viewer's line arrives from the chat room
        TextMessage line = TextMessage.obtain("主播好");
        line.setUserInfo(new UserInfo("buyer01", "小买家", null));
        RongIMClient.getInstance().insertIncomingMessage(Conversation.ConversationType.CHATROOM, "room201", "buyer01",
                new Message.ReceivedStatus(1), line, null);
        // Idling delivers the inserted message to the room's listener, so it appears as row 0 of
        // the talk list.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView talk = room.findViewById(R.id.rvTalk);
        row(talk, 0).findViewById(R.id.tvUser).performClick();
        Dialog mute = ShadowDialog.getLatestDialog();
        // The short mute is stored as a prohibition of type 0 for buyer01 in room 201, and the
        // dialog closes once the reply arrives.
        mute.findViewById(R.id.btnSilentShort).performClick();
        Ui.waitFor(() -> !mute.isShowing());
        JSONArray muted = server.store.where("liveProhibitions", "roomId", "201");
        assertEquals("buyer01", muted.getJSONObject(0).getString("username"));
        assertEquals(0, muted.getJSONObject(0).getInt("type"));

        room.findViewById(R.id.btnSilentList).performClick();
        Dialog silent = ShadowDialog.getLatestDialog();
        // The muted-users dialog reuses the goods list id for its list.
        RecyclerView users = silent.findViewById(R.id.lvGoodsList);
        Ui.waitFor(() -> users.getAdapter().getItemCount() == 1);
        assertEquals("小买家", ((TextView) row(users, 0).findViewById(R.id.tvDispName)).getText().toString());
        row(users, 0).findViewById(R.id.btnAction).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // Lifting the ban needs a second confirm; afterwards both the dialog's list and the store
        // are empty for room 201.
        Ui.waitFor(() -> users.getAdapter().getItemCount() == 0);
        assertEquals(0, server.store.where("liveProhibitions", "roomId", "201").length());
    }

    private static Activity mineEntry(int entry, Class<? extends Activity> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity mine = AppStartTest.startTab(main, 4);
        // The entry is not necessarily visible when the tab opens, so the helper waits for it
        // before clicking.
        Ui.waitFor(() -> mine.findViewById(entry).getVisibility() == View.VISIBLE);
        mine.findViewById(entry).performClick();
        return Robolectric.buildActivity(screen, next(screen)).setup().get();
    }

    @Test
    public void followedRoomsReplayAndUnfollow() throws Exception {
        logIn("buyer01");
        Activity dynamic = mineEntry(R.id.layLiveDynamic, LiveDynamicActivity.class);
        RecyclerView list = dynamic.findViewById(R.id.lvLiveList);
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("鲜果产地直发", ((TextView) row(list, 0).findViewById(R.id.tvTitle)).getText().toString());
        // buyer01's one followed room has ended, so its status reads 回放 and a tap plays the
        // recording of 202.
        assertEquals("回放", ((TextView) row(list, 0).findViewById(R.id.tvStatus)).getText().toString());
        // followed on 2020-04-04
        assertTrue(((TextView) row(list, 0).findViewById(R.id.tvTime)).getText().toString().startsWith("2020-04-04 "));
        row(list, 0).performClick();
        assertTrue(next(VideoPlayerActivity.class).getStringExtra("url").endsWith("/video/202.mp4"));
        // A long press and a confirm unfollow the room, leaving buyer01 with no followed rooms.
        row(list, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, server.store.where("liveFollows", "userId", "buyer01").length());
    }

    @Test
    public void managedRoomsOpenTheLiveOne() throws Exception {
        logIn("buyer02");
        Activity mgr = mineEntry(R.id.layRoomMgr, LiveRoomMgrActivity.class);
        RecyclerView list = mgr.findViewById(R.id.lvLiveList);
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // buyer02's one managed room is 201, which is live, so a tap enters it.
        assertEquals("直播间ID：201", ((TextView) row(list, 0).findViewById(R.id.tvLiveId)).getText().toString());
        row(list, 0).performClick();
        assertEquals("201", next(LiveVideoActivity.class).getStringExtra("id"));
    }

    /** The room's "more" menu: report or share. */
    private static View moreMenu(LiveVideoActivity room, int item) {
        // btnReport opens a popup menu; the item is looked up in the most recent popup's content
        // view.
        room.findViewById(R.id.btnReport).performClick();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(item);
    }

    @Test
    public void shareShowsTheRoomsQrCodeAndSendsTheCard() throws Exception {
        logIn("buyer01");
        LiveVideoActivity room = enterRoom();
        moreMenu(room, R.id.tvShare).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertEquals("ID：201", text(share, R.id.tvLiveId));
        android.graphics.Bitmap qr = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView)
                share.findViewById(R.id.ivQrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // The QR bitmap's pixels are read back and decoded with ZXing; the decoded text must be
        // the room's share link ending in its id, 201.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        com.google.zxing.Result code = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))));
        assertEquals("https://m.shop.example/live/room/201", code.getText());
        // Sharing waits until the card layout has been laid out with a width.
        Ui.waitFor(() -> share.findViewById(R.id.layLiveShareInfor).getWidth() > 0);
        Ui.freshFileProvider();
        share.findViewById(R.id.layMore).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chooser wraps the actual send intent in EXTRA_INTENT; the card image travels as its
        // EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        android.net.Uri card = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // handed on through the app's provider, which the receiving app may read
        assertEquals("content", card.getScheme());
        assertTrue(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(card).read() >= 0);
    }

    @Test
    public void loggedOutTheRoomsActionsLeadToLogin() throws Exception {
        // Logged out, the room list opens and at once starts the login screen.
        navigateFromHome("Live", "");
        Robolectric.buildActivity(LiveChoiceActivity.class, next(LiveChoiceActivity.class)).setup();
        next(LoginActivity.class);

        LiveVideoActivity room = enterRoom();
        assertEquals("登录后才能发言", text(room, R.id.tvTalk));
        // Each of the five actions must start LoginActivity; since next consumes one start per
        // click, an action that started nothing, or started something else, fails.
        for (int id : new int[]{R.id.tvTalk, R.id.btnFollow, R.id.btnReport, R.id.btnFavour, R.id.btnShopCart}) {
            room.findViewById(id).performClick();
            next(LoginActivity.class);
        }
        room.findViewById(R.id.laySelGoods).performClick();
        RecyclerView goods = ShadowDialog.getLatestDialog().findViewById(R.id.lvGoodsList);
        // The goods list loads without a login, but trying an item on still leads to login.
        Ui.waitFor(() -> goods.getAdapter().getItemCount() == 3);
        row(goods, 0).findViewById(R.id.btnTry).performClick();
        next(LoginActivity.class);
    }

    @Test
    public void reportNeedsATypeAndAPictureThenIsSent() throws Exception {
        logIn("buyer01");
        LiveVideoActivity room = enterRoom();
        moreMenu(room, R.id.tvReport).performClick();
        // The report item first asks for confirmation, and only then starts LiveReportActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        LiveReportActivity report = Robolectric.buildActivity(LiveReportActivity.class, next(LiveReportActivity.class)).setup().get();
        report.findViewById(R.id.btnCommit).performClick();
        assertEquals("请选择举报类型", Ui.toastText());

        report.findViewById(R.id.laySelType).performClick();
        android.widget.ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.lvType);
        // Type row 3 is 虚假宣传; it is stored on the server as type 4.
        types.getAdapter().getView(3, null, types).performClick();
        assertEquals("虚假宣传", text(report, R.id.tvType));
        report.findViewById(R.id.btnCommit).performClick();
        assertEquals("请上传举报截图", Ui.toastText());

        // a picture from the album is uploaded at once
        java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        // A real 40 by 30 JPEG is written so the picked file can be read and uploaded.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Album answers content URIs under the media authority; path must be set before the result
        // is delivered, since the query returns it.
        Robolectric.setupContentProvider(Album.class, "media");
        Album.path = picture.getPath();
        android.widget.GridView grid = report.findViewById(R.id.gridView);
        grid.getAdapter().getView(0, null, grid).performClick();
        // Item 1 of the picture-source dialog is the album choice, which starts an activity for
        // result; the result delivered here carries the media URI Album resolves.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://media/external/images/media/1")));
        // The grid then holds the picked picture plus the add cell. Its progress bar hides when
        // the upload finishes, leaving one upload on the server.
        assertEquals(2, grid.getAdapter().getCount());
        Ui.waitFor(() -> grid.getAdapter().getView(0, null, grid).findViewById(R.id.pbWaitting).getVisibility() == View.GONE);
        assertEquals(1, server.store.table("uploads").length());

        report.findViewById(R.id.btnCommit).performClick();
        // A complete report finishes the screen and is stored for room 201 with type 4 and one
        // image.
        Ui.waitFor(report::isFinishing);
        JSONObject sent = server.store.where("liveReports", "roomId", "201").getJSONObject(0);
        assertEquals(4, sent.getInt("type"));
        assertEquals(1, sent.getJSONArray("images").length());
        // the delete mark takes the picture off again
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.vPick).performClick();
        assertEquals(1, grid.getAdapter().getCount());
    }

    /** The device's album: a picked picture's file. */
    public static class Album extends android.content.ContentProvider {
        static String path;

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public String getType(android.net.Uri uri) {
            // Every URI is reported as a JPEG, whatever it names.
            return "image/jpeg";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void anEndedOrMissingRoomSaysSoAndCloses() throws Exception {
        logIn("buyer01");
        // Room 202 exists but is not live, and 999 does not exist; each gets its own message.
        for (String[] room : new String[][]{{"202", "主播暂时不在线，请稍后再来"}, {"999", "直播间不存在"}}) {
            LiveVideoActivity screen = Robolectric.buildActivity(LiveVideoActivity.class,
                    new Intent().putExtra("id", room[0])).setup().get();
            Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            assertEquals(room[1], text(ShadowDialog.getLatestDialog(), R.id.tvDetail));
            ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
            // Pressing OK on the message dialog closes the room screen.
            assertTrue(screen.isFinishing());
            // Resetting clears the latest dialog, so the next pass waits for its own message
            // instead of matching the previous room's.
            ShadowDialog.reset();
        }
    }
}
