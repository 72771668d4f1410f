/*
 * Drives the app's "mine" tab and account-money screens under Robolectric against a StubServer
 * that each test starts fresh and stops afterwards. Tests build activities directly and then catch
 * the Intent each screen starts. Where a screen waits for another's result, the test hands that
 * result over with receiveResult, because separately built activities do not deliver results to
 * each other. Afterwards the tests check the widgets, toasts and the server's JSON store,
 * including pay-password hashes computed by payHash. The helpers depend on this order: log in,
 * start the screen, wait for its data, act, then inspect the next Intent or the store.
 */
package com.qh.qh2298;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.qh.common.AppConstants;
import com.qh.stub.MoneyCommands;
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
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

/** The "mine" tab, account money, withdrawals, bank cards, real-name verification, the pay password and Anhuitong. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    /**
     * Recreated for every test in startServer, so rows that a test seeds or changes never reach
     * another test.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start();
        Ui.checkActivities();
    }

    @After
    public void stopServer() throws Exception {
        // Settling comes before the server stops, so work still queued on the main looper can
        // finish its requests while the server can still answer them.
        Ui.settle();
        server.stop();
        Ui.logOut();
    }

    /** What the login screens store for a user. */
    private JSONObject logIn(String name) throws Exception {
        // The returned JSONObject is the user row the tests later read after requests, e.g. the
        // balance going from 500.00 to 400.00, so assertions on it see the server's changes.
        JSONObject user = Ui.logIn(server, name);
        AppConstants.dispName = user.getString("nickname");
        // Left empty so screens that show the avatar find no image to load.
        AppConstants.userImage = "";
        AppConstants.mobile = user.getString("mobile");
        return user;
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and its first requests have been sent.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Intent next(Activity from, Class<?> expected) {
        // getNextStartedActivity removes the Intent from the activity's queue, so a second call
        // for the same click finds nothing; waitNext only peeks while waiting for that reason.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void waitText(Activity a, int id, String expected) {
        // Retries through Ui.waitFor until the TextView shows exactly the expected string, which
        // gives asynchronous replies time to fill it in.
        Ui.waitFor(() -> text(a, id).equals(expected));
    }

    /** Clicks the first view under root that shows the text. */
    private static void clickText(View root, String text) {
        assertTrue("no view shows " + text, clickIn(root, text));
        // Idling the main looper runs anything the click posted, such as a pad redrawing its dots,
        // before the next digit is pressed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean clickIn(View view, String text) {
        // The search is depth-first in child order. A TextView whose text matches but whose
        // performClick returns false does not stop it: the caller's loop then tries the next
        // sibling.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickIn(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> row(ListView list, int position) {
        // The history adapters hold Map rows keyed by field names such as description, timeMonth,
        // type and money.
        return (Map<String, String>) list.getAdapter().getItem(position);
    }

    private static int rows(ListView list) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only non-null items are counted, so any null entries the adapter reports do not
            // inflate the expected row counts.
            n += list.getAdapter().getItem(i) != null ? 1 : 0;
        }
        return n;
    }

    @Test
    public void mineTabLeadsToLoginThenShowsUserCountsAndEntries() throws Exception {
        // Before anyone logs in, the tab shows the login/register label, and the money entry leads
        // to LoginActivity instead of the account screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity mine = AppStartTest.startTab(main, 4);
        assertEquals("登录/注册", text(mine, R.id.txtUserName));
        mine.findViewById(R.id.btnUserMoney).performClick();
        next(mine, LoginActivity.class);

        logIn("buyer01");
        // One favourite product for buyer01, which the product_num check below expects to read as
        // "1".
        server.store.table("favProducts").put(new JSONObject().put("userId", "buyer01").put("productId", "1001"));
        // beside the open refund, one closed and one finished
        server.store.table("refunds").put(new JSONObject().put("userId", "buyer01").put("status", "-1"))
                .put(new JSONObject().put("userId", "buyer01").put("status", "24"));
        server.store.table("liveRooms").put(new JSONObject().put("id", "1").put("managers", new JSONArray().put("buyer01")));
        // The tab is started again after logging in and seeding, so it reloads the user's name and
        // counts.
        mine = AppStartTest.startTab(main, 4);
        assertEquals("小买家", text(mine, R.id.txtUserName));
        // the seeded orders, one in each state
        waitText(mine, R.id.txtNumPay, "1");
        assertEquals("1", text(mine, R.id.txtNumSend));
        assertEquals("1", text(mine, R.id.txtNumReceive));
        // This stays "1" even with the two added refunds of status "-1" and "24", so the refund
        // count is expected to skip those two statuses.
        assertEquals("1", text(mine, R.id.txtNumRefund));
        Activity shown = mine;
        waitText(shown, R.id.product_num, "1");
        assertEquals("0", text(mine, R.id.seller_num));
        // The room manager entry becomes visible only once the reply shows buyer01 in a liveRooms
        // managers array, as seeded above.
        Ui.waitFor(() -> shown.findViewById(R.id.layRoomMgr).getVisibility() == View.VISIBLE);

        // entries and screens are paired by index and must keep the same length and order. Both
        // btnAllOrder and layOrderPay open OrderListActivity.
        int[] entries = {R.id.btnAllOrder, R.id.layOrderPay, R.id.btnRefund, R.id.foodCollect, R.id.mine_Trace,
                R.id.layRoomMgr, R.id.btnMyReceiveAddr, R.id.btnUserMoney, R.id.btnUserSafe};
        Class<?>[] screens = {OrderListActivity.class, OrderListActivity.class, RefundListActivity.class,
                FavoriteFragmentActivity.class, MineTraceActivity.class, LiveRoomMgrActivity.class,
                AddressSelActivity.class, AccountMoneyFragmentActivity.class, AccountCenterActivity.class};
        for (int i = 0; i < entries.length; i++) {
            mine.findViewById(entries[i]).performClick();
            next(mine, screens[i]);
        }
    }

    @Test
    public void accountMoneyShowsBalanceAndTradesFilteredByType() throws Exception {
        logIn("buyer01");
        AccountMoneyFragmentActivity account = start(AccountMoneyFragmentActivity.class, new Intent());
        Ui.waitFor(() -> account.findViewById(R.id.tvUsableMoney) != null);
        // Advances the main looper's clock three seconds, so delayed tasks the screen posts have
        // run before the balance and the popup message are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitText(account, R.id.tvUsableMoney, "500.00");
        assertEquals("提现1-3个工作日到账", text(account, R.id.popUpMessage));
        assertEquals(View.VISIBLE, account.findViewById(R.id.popUpMessage).getVisibility());

        account.findViewById(R.id.layMoneyHistory).performClick();
        UserMoneyHistoryActivity history = start(UserMoneyHistoryActivity.class, next(account, UserMoneyHistoryActivity.class));
        ListView list = history.findViewById(R.id.loadMoreListView);
        // Three trades are listed before filtering. The first is a refund to the balance, dated
        // 2020/04.
        Ui.waitFor(() -> rows(list) == 3);
        assertEquals("退款到余额", row(list, 0).get("description"));
        assertEquals("2020/04", row(list, 0).get("timeMonth"));

        history.findViewById(R.id.btnTitleLabel1).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        GridView grid = types.findViewById(R.id.gridHotWord);
        // The type chooser is a dialog whose grid has to load five types before position 1 can be
        // clicked.
        Ui.waitFor(() -> grid.getAdapter().getCount() == 5);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.txtTitle).performClick();
        // Choosing type 1 refetches the list. The wait needs both one row and the "消费" type, so
        // rows left over from the unfiltered list cannot pass it.
        Ui.waitFor(() -> rows(list) == 1 && "消费".equals(row(list, 0).get("type")));
        assertEquals("-59.00", row(list, 0).get("money"));

        // A null view and position 0 are enough to fire the list's item listener, which opens the
        // detail of the filtered trade.
        list.performItemClick(null, 0, 0);
        Activity detail = start(UserMoneyDetailActivity.class, next(history, UserMoneyDetailActivity.class));
        assertEquals("购买纯棉男士T恤", text(detail, R.id.tvCard));
    }

    /** The withdraw screen once its card, balance and pay password kind have come. */
    private static UserWithdrawActivity withdrawScreen(Intent intent) {
        UserWithdrawActivity w = start(UserWithdrawActivity.class, intent);
        // Ready means the pay-password kind field no longer holds its "-1" initial marker, the
        // bank name has arrived, and the amount field has its hint.
        Ui.waitFor(() -> !w.is6DigitPassword.equals("-1") && text(w, R.id.tvName).length() > 0
                && ((TextView) w.findViewById(R.id.moneyTatol)).getHint() != null);
        return w;
    }

    /** Asks to withdraw the amount and types the pay password on the six-digit pad. */
    private static void withdraw(UserWithdrawActivity w, String amount, String payPwd) {
        type(w, R.id.moneyTatol, amount);
        w.findViewById(R.id.btnSubmit).performClick();
        // The dialog shown after submitting is taken to be the password pad, and its digits are
        // found by the text on their keys.
        View pad = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (char c : payPwd.toCharArray()) {
            clickText(pad, String.valueOf(c));
        }
    }

    private static void waitToast(String expected) {
        Ui.waitFor(() -> expected.equals(Ui.toastText()));
    }

    @Test
    public void withdrawWithPayPasswordThenListedInWithdrawals() throws Exception {
        JSONObject user = logIn("buyer01");
        AccountMoneyFragmentActivity account = start(AccountMoneyFragmentActivity.class, new Intent());
        Ui.waitFor(() -> account.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) != null);
        Object money = account.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Reads iAuthStatus from the account fragment by reflection. The test waits until it
        // equals 1 before opening the withdraw screen.
        Ui.waitFor(() -> ReflectionHelpers.<Integer>getField(money, "iAuthStatus") == 1);
        account.findViewById(R.id.layWithdraw).performClick();
        UserWithdrawActivity w = withdrawScreen(next(account, UserWithdrawActivity.class));
        assertEquals("中国工商银行", text(w, R.id.tvName));

        type(w, R.id.moneyTatol, "600");
        w.findViewById(R.id.btnSubmit).performClick();
        // Checked right after the click with no waiting: 600 is above the 500.00 balance, so the
        // screen refuses it with a toast before any pad opens.
        assertEquals("提现金额不能大于可提现金额", Ui.toastText());

        withdraw(w, "100", "654321");
        waitToast("支付密码错误");
        // A wrong pay password must leave the balance at 500.00. Only the correct one takes 100,
        // leaving 400.00.
        assertEquals("500.00", user.getString("money"));
        withdraw(w, "100", "123456");
        waitToast("提现申请提交成功");
        assertEquals("400.00", user.getString("money"));

        account.findViewById(R.id.layWithdrawHistory).performClick();
        UserWithdrawHistoryActivity history = start(UserWithdrawHistoryActivity.class, next(account, UserWithdrawHistoryActivity.class));
        ListView list = history.findViewById(R.id.loadMoreListView);
        // Two rows: the 100.00 withdrawal just made, listed first with status "0", and one other
        // row that the server returns.
        Ui.waitFor(() -> rows(list) == 2);
        assertEquals("100.00", row(list, 0).get("money"));
        assertEquals("0", row(list, 0).get("status"));
        list.performItemClick(null, 0, 0);
        Activity detail = start(UserWithdrawDetailActivity.class, next(history, UserWithdrawDetailActivity.class));
        assertEquals("处理中", text(detail, R.id.tvStatus));
        // The bank line shows the bank name with the last four digits of the card in brackets.
        assertEquals("中国工商银行(4567)", text(detail, R.id.tvBank));
    }

    @Test
    public void bankCardAddedFromBankListThenUnbound() throws Exception {
        logIn("buyer01");
        AccountMoneyFragmentActivity account = start(AccountMoneyFragmentActivity.class, new Intent());
        Ui.waitFor(() -> account.findViewById(R.id.layMyCard) != null);
        account.findViewById(R.id.layMyCard).performClick();
        MyBankCardActivity cards = start(MyBankCardActivity.class, next(account, MyBankCardActivity.class));
        ListView list = cards.findViewById(R.id.lvBankCard1);
        // Waits for both the single existing card and the userName field read by reflection, so
        // the add screen receives the holder's name in its Intent.
        Ui.waitFor(() -> list.getAdapter().getCount() == 1 && ReflectionHelpers.getField(cards, "userName") != null);

        cards.findViewById(R.id.layAddBank).performClick();
        Intent addIntent = next(cards, AddBankCardActivity.class);
        assertEquals("王小买", addIntent.getStringExtra("userName"));
        AddBankCardActivity add = start(AddBankCardActivity.class, addIntent);
        add.findViewById(R.id.bankNameText1).performClick();
        Intent selIntent = next(add, SelectBankActivity.class);
        SelectBankActivity sel = start(SelectBankActivity.class, selIntent);
        ListView banks = sel.findViewById(R.id.listRegion);
        Ui.waitFor(() -> banks.getAdapter() != null && banks.getAdapter().getCount() == 3);
        banks.performItemClick(null, 1, 1);
        // The selected bank comes back through SelectBankActivity's result Intent, handed over by
        // hand. Position 1 is expected to be the bank shown in bankNameText1.
        shadowOf(add).receiveResult(selIntent, Activity.RESULT_OK, shadowOf(sel).getResultIntent());
        assertEquals("中国建设银行", text(add, R.id.bankNameText1));
        add.findViewById(R.id.txtCardRegion).performClick();
        // The region screen is not started here. The result it would return, a region id and
        // region text, is given straight to the add screen.
        shadowOf(add).receiveResult(next(add, SelectRegionActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("id", "3401").putExtra("region", "安徽省 合肥市"));
        type(add, R.id.bankName, "合肥政务区支行");
        type(add, R.id.bankCardNo, "6222020200001234567");
        add.findViewById(R.id.btnNextStep).performClick();
        // The first card number is refused as already bound. The second is new, so the add screen
        // finishes.
        waitToast("该银行卡已绑定");
        type(add, R.id.bankCardNo, "6217000010001234");
        add.findViewById(R.id.btnNextStep).performClick();
        Ui.waitFor(add::isFinishing);
        // Tells the card list that adding succeeded, so it reloads and shows two cards.
        shadowOf(cards).receiveResult(addIntent, Activity.RESULT_OK, null);
        Ui.waitFor(() -> list.getAdapter().getCount() == 2);

        // unbind the first card: the second becomes the default
        cards.findViewById(R.id.btnEditMenu).performClick();
        // In edit mode the first row's choose button marks that card. The later click on
        // layAddBank is the step that, as the test expects, unbinds it and closes the screen.
        list.getAdapter().getView(0, null, list).findViewById(R.id.choseButton).performClick();
        cards.findViewById(R.id.layAddBank).performClick();
        Ui.waitFor(cards::isFinishing);
        JSONArray left = server.store.where("bankCards", "userId", "buyer01");
        assertEquals(1, left.length());
        assertEquals("中国建设银行", left.getJSONObject(0).getString("bankName"));
        // With the first card gone, the store's remaining card carries default "1".
        assertEquals("1", left.getJSONObject(0).getString("default"));
    }

    /** The screen that the reply to a request started from the activity. */
    private static Intent waitNext(Activity from, Class<?> expected) {
        // Peeks rather than takes, so the Intent stays queued until next() reads and checks it
        // once the server's reply has started the screen.
        Ui.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, expected);
    }

    /** The SMS code that the stand-in sent to the mobile. */
    private String smsCode(String mobile) throws Exception {
        // Waits until exactly one SMS code row exists for the mobile and then returns its code, so
        // it must be called after the request that sends the code.
        Ui.waitFor(() -> {
            try {
                return server.store.where("smsCodes", "mobile", mobile).length() == 1;
            } catch (Exception e) {
                // The condition lambda cannot throw the store's checked exceptions, so they are
                // rethrown as AssertionError.
                throw new AssertionError(e);
            }
        });
        return server.store.where("smsCodes", "mobile", mobile).getJSONObject(0).getString("code");
    }

    private static String payHash(String plain) {
        // The plain password hashed with MD5 three times in a row, hex each time. This is the form
        // that MoneyCommands.payPwdHash is compared against.
        return StubServer.md5Hex(StubServer.md5Hex(StubServer.md5Hex(plain)));
    }

    @Test
    public void idVerificationListsTypesAndVerifiesAnIdCard() throws Exception {
        JSONObject user = logIn("buyer02");
        Activity types = start(SelectCertifTypeActivity.class, new Intent());
        ListView typeList = types.findViewById(R.id.listRegion);
        // The certificate type list has one entry. Choosing it puts its name in the result Intent
        // as typeName.
        Ui.waitFor(() -> typeList.getAdapter() != null && typeList.getAdapter().getCount() == 1);
        typeList.performItemClick(null, 0, 0);
        assertEquals("身份证", shadowOf(types).getResultIntent().getStringExtra("typeName"));

        CertifAuthActivity auth = start(CertifAuthActivity.class, new Intent());
        Ui.waitFor(() -> auth.findViewById(R.id.verfyLayout).getVisibility() == View.VISIBLE);
        type(auth, R.id.edtIdCardNo, "110101199003071234");
        type(auth, R.id.edtIdCardName, "李四");
        // Types the captcha that the shared CaptchaGenerator instance holds at this moment, so the
        // check passes without reading the image.
        type(auth, R.id.verfyCode, com.app.utils.CaptchaGenerator.getInstance().getCode());
        auth.findViewById(R.id.btnOk).performClick();
        // The two ID numbers differ only in their last digit. Under the national ID check rule the
        // weighted sum of the first 17 digits is 174, 174 mod 11 = 9, and 9 maps to the check
        // digit 3, so the number ending in 4 is refused and idAuthStatus stays "0".
        waitToast("身份证号码不正确");
        assertEquals("0", user.getString("idAuthStatus"));
        type(auth, R.id.edtIdCardNo, "110101199003071233");
        auth.findViewById(R.id.btnOk).performClick();
        // After success the screen starts itself again. The new instance shows the verified name
        // and number and hides the entry form.
        Activity again = start(CertifAuthActivity.class, waitNext(auth, CertifAuthActivity.class));
        waitText(again, R.id.tvDispName, "李四");
        assertEquals("110101199003071233", text(again, R.id.tvDispNumber));
        assertEquals(View.GONE, again.findViewById(R.id.verfyLayout).getVisibility());
    }

    @Test
    public void payPasswordChangedWithSmsCodePaysAndTheOldOneDoesNot() throws Exception {
        JSONObject user = logIn("buyer01");
        ModifyPayPwdFragmentActivity modify = start(ModifyPayPwdFragmentActivity.class, new Intent());
        modify.findViewById(R.id.btnVerifyPhone).performClick();
        // Clicking btnVerifyPhone sends a code to the logged-in user's mobile; smsCode waits for
        // it and reads it from the store.
        type(modify, R.id.etVefiryPhone, smsCode("13800000001"));
        modify.findViewById(R.id.btnBottom).performClick();
        SetPayPasswordActivity pad = start(SetPayPasswordActivity.class, waitNext(modify, SetPayPasswordActivity.class));
        View keys = pad.getWindow().getDecorView();
        for (char c : "111111".toCharArray()) {
            clickText(keys, String.valueOf(c));
        }
        // Six equal digits are refused at once on the pad.
        assertEquals("输入的密码不能为相同或者连续的数字", Ui.toastText());
        // Twelve digits: the new password once and then again to confirm it. When both match, the
        // pad finishes.
        for (char c : "258036258036".toCharArray()) {
            clickText(keys, String.valueOf(c));
        }
        Ui.waitFor(pad::isFinishing);
        assertEquals("密码重置成功", Ui.toastText());

        UserWithdrawActivity w = withdrawScreen(new Intent());
        // The old password 123456 no longer pays. The new one does, and 50 leaves 450.00 of the
        // 500.00.
        withdraw(w, "50", "123456");
        waitToast("支付密码错误");
        withdraw(w, "50", "258036");
        waitToast("提现申请提交成功");
        assertEquals("450.00", user.getString("money"));
    }

    @Test
    public void forgottenPayPasswordIsResetInTwoStepsWithSmsCode() throws Exception {
        JSONObject user = logIn("buyer01");
        ForgetPayPwdStep1Activity step1 = start(ForgetPayPwdStep1Activity.class, new Intent());
        // Waits for the masked mobile to be filled in before checking its format.
        Ui.waitFor(() -> text(step1, R.id.etPhoneNum).length() > 0);
        assertEquals("138****0001", text(step1, R.id.etPhoneNum));
        // Two digits are refused locally with a toast before any code is requested.
        type(step1, R.id.etVefiryCode, "12");
        step1.findViewById(R.id.btnFirstStep).performClick();
        assertEquals("请输入6位验证码", Ui.toastText());
        step1.findViewById(R.id.btnVerify).performClick();
        String code = smsCode("13800000001");
        // Picks a wrong code that cannot equal the real one: "000000", or "111111" if the real
        // code happens to be "000000".
        type(step1, R.id.etVefiryCode, code.equals("000000") ? "111111" : "000000");
        step1.findViewById(R.id.btnFirstStep).performClick();
        waitToast("验证码错误");
        type(step1, R.id.etVefiryCode, code);
        step1.findViewById(R.id.btnFirstStep).performClick();

        ForgetPayPwdStep2Activity step2 = start(ForgetPayPwdStep2Activity.class, waitNext(step1, ForgetPayPwdStep2Activity.class));
        type(step2, R.id.etPwd, "pay789");
        type(step2, R.id.etPwdAgain, "pay789");
        step2.findViewById(R.id.btnSecondStep).performClick();
        waitToast("密码重置成功");
        // The new password reaches the store in the same triple-MD5 form that payHash builds.
        assertEquals(payHash("pay789"), MoneyCommands.payPwdHash(user));
    }

    @Test
    public void payPasswordFirstSetThenAccountMoneyOpens() throws Exception {
        JSONObject user = logIn("buyer01");
        // An empty payPassword makes the account screen close and start the screen that sets a pay
        // password, titled for setting rather than changing.
        user.put("payPassword", "");
        AccountMoneyFragmentActivity account = start(AccountMoneyFragmentActivity.class, new Intent());
        Ui.waitFor(account::isFinishing);
        assertEquals("设置支付密码", next(account, ModifyPayPwdFragmentActivity.class).getStringExtra("titleName"));

        SetPayPwdFragmentActivity set = start(SetPayPwdFragmentActivity.class, new Intent());
        type(set, R.id.etPayPwd, "ab12cd34");
        type(set, R.id.etPayPwdAgain, "ab12cd35");
        set.findViewById(R.id.btnOk).performClick();
        // The two entries differ in their last character, so the screen refuses them before
        // sending anything.
        assertEquals("两次输入的支付密码不一致", Ui.toastText());
        type(set, R.id.etPayPwdAgain, "ab12cd34");
        set.findViewById(R.id.btnOk).performClick();
        Ui.waitFor(set::isFinishing);
        // Once it succeeds, the set screen finishes with RESULT_OK and the stored hash matches the
        // new password.
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertEquals(payHash("ab12cd34"), MoneyCommands.payPwdHash(user));
        AccountMoneyFragmentActivity again = start(AccountMoneyFragmentActivity.class, new Intent());
        Ui.waitFor(() -> again.findViewById(R.id.tvUsableMoney) != null);
        // the fragment's other host
        assertNotNull(start(SetPayPwdActivity.class, new Intent()).findViewById(R.id.etPayPwd));
    }

    @Test
    public void anhuitongBoundThenAccountMoneyShows() throws Exception {
        JSONObject user = logIn("buyer02");
        AccountMoneyFragmentActivity account = start(AccountMoneyFragmentActivity.class, new Intent());
        Ui.waitFor(() -> account.findViewById(R.id.btnBind) != null);
        // buyer02 is shown the bind button, labelled for setting a pay password, instead of the
        // balance.
        assertEquals("去设置支付密码", text(account, R.id.btnBind));
        account.findViewById(R.id.btnBind).performClick();
        Intent bindIntent = next(account, BindAnhuitongActivity.class);
        BindAnhuitongActivity bind = start(BindAnhuitongActivity.class, bindIntent);
        // The bind screen arrives with the logged-in account name already filled in.
        assertEquals("buyer02", text(bind, R.id.etUser));
        type(bind, R.id.etPayPwd, "246810");
        type(bind, R.id.etPayPwdAgain, "246810");
        bind.findViewById(R.id.btnOk).performClick();
        Ui.waitFor(bind::isFinishing);
        // Binding stores the account name in the user's anhuitong field and sets the pay password
        // in the same step.
        assertEquals("buyer02", user.getString("anhuitong"));
        assertEquals(payHash("246810"), MoneyCommands.payPwdHash(user));
        // Hands RESULT_OK back to the account screen so it reloads and shows the balance.
        shadowOf(account).receiveResult(bindIntent, Activity.RESULT_OK, null);
        Ui.waitFor(() -> account.findViewById(R.id.tvUsableMoney) != null);

        // the same step from the pay screens' two hosts
        for (Class<? extends Activity> host : java.util.Arrays.asList(UnBindAnhuitongActivity.class, UnBindAhtFragmentActivity.class)) {
            Activity unbound = start(host, new Intent());
            unbound.findViewById(R.id.btnBind).performClick();
            next(unbound, BindAnhuitongActivity.class);
        }
    }

    @Test
    public void forgetPayPwdScreenResetsItWithSmsCode() throws Exception {
        JSONObject user = logIn("buyer01");
        ForgetPayPwdActivity forget = start(ForgetPayPwdActivity.class, new Intent());
        // The form stays hidden until the user's mobile has been loaded; the masked number is
        // checked after that.
        Ui.waitFor(() -> forget.findViewById(R.id.layDisAll).getVisibility() == View.VISIBLE);
        assertEquals("138****0001", text(forget, R.id.etPhoneNum));
        forget.findViewById(R.id.btnVerify).performClick();
        type(forget, R.id.etVefiryCode, smsCode("13800000001"));
        type(forget, R.id.etPwd, "new456");
        forget.findViewById(R.id.btnQuery).performClick();
        Ui.waitFor(forget::isFinishing);
        // One screen takes the SMS code and the new password together, and finishes once the
        // stored hash matches.
        assertEquals(payHash("new456"), MoneyCommands.payPwdHash(user));
    }
}
