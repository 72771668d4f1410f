/*
 * Drives the account screens under Robolectric against a fresh StubServer for each test, and
 * checks toasts, whether screens finish, result codes, the static AppConstants login fields and
 * the rows in server.store. Robolectric starts no activity by itself, so each test builds the next
 * screen from the intent its predecessor queued, using AppStartTest.nextStarted or the shadow's
 * started-activity queue. Codes sent by SMS are read back from the store's smsCodes rows and typed
 * into the screens. The static AppConstants fields outlive a single screen, so tests reset isLogin
 * before a login meant to start from a signed-out state.
 */
package com.qh.qh2298;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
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

/** Sign-in, registration and account security, through the real screens and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Each test gets a new StubServer instance from setUp, and tearDown stops it.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // start() returns the server itself, so creating and starting it fit in one assignment.
        server = new StubServer().start();
        Ui.checkActivities();
        Ui.logOut();
    }

    @After
    public void tearDown() throws Exception {
        Ui.settle();
        server.stop();
    }

    /** Fills LoginActivity's fields and presses the login button. */
    private static Activity login(Intent intent, String user, String pwd) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled. The intent may be one captured from a launching screen, which
        // keeps its extras.
        Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.etUser)).setText(user);
        ((EditText) login.findViewById(R.id.etPwd)).setText(pwd);
        // The click only sends the request, so callers that expect a server answer have to wait
        // for it before asserting.
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void loginFromMineTabShowsTheUser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab index 4 holds the txtUserName view and the btnUserSafe entry used by these tests.
        Activity mine = AppStartTest.startTab(main, 4);
        TextView name = mine.findViewById(R.id.txtUserName);
        assertEquals("登录/注册", name.getText().toString());
        name.performClick();
        // Clicking the name while signed out queues the LoginActivity intent, which is checked and
        // then reused below so the login runs with the same extras.
        Intent intent = AppStartTest.nextStarted(mine);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        Activity login = login(intent, "buyer01", "abc123");
        Ui.waitFor(login::isFinishing);
        // The login screen reports RESULT_OK to its caller before it finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(AppConstants.isLogin);
        assertEquals("buyer01", AppConstants.userName);

        // A freshly started tab reads the signed-in state again. It shows the user's display name
        // from the server row, not the login name buyer01.
        Activity mineAgain = AppStartTest.startTab(main, 4);
        assertEquals("小买家", ((TextView) mineAgain.findViewById(R.id.txtUserName)).getText().toString());
    }

    @Test
    public void loginRefusesWrongPasswordAndEmptyFields() {
        Activity login = login(new Intent(), "buyer01", "wrong1");
        // A wrong password is rejected only after the server answers, so the test waits for that
        // toast.
        Ui.waitFor(() -> "用户名或密码错误".equals(Ui.toastText()));
        assertFalse(login.isFinishing());
        assertFalse(AppConstants.isLogin);

        // an empty field is refused on the screen: no request goes out, so no server message follows
        login = login(new Intent(), "buyer01", "");
        // Empty fields are asserted straight after the click with no wait, because the refusal
        // happens before any request is made.
        assertEquals("请输入密码", Ui.toastText());
        // A single space in the account field counts as empty, so the account is checked after
        // trimming.
        login = login(new Intent(), " ", "abc123");
        assertEquals("请输入账号", Ui.toastText());
        // Waiting, sleeping 300 ms and waiting again gives any late server reply time to arrive.
        // Since the toast is still the empty-account one afterwards, no request went out.
        Ui.waitFor(() -> true);
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        Ui.waitFor(() -> true);
        assertEquals("请输入账号", Ui.toastText());
        assertFalse(login.isFinishing());
    }

    /** The newest code that the stand-in sent to the mobile. */
    private String smsCode(String mobile) throws Exception {
        // where returns every smsCodes row for the mobile. The last one is treated as the newest.
        JSONArray codes = server.store.where("smsCodes", "mobile", mobile);
        // If no code was sent, length() - 1 is -1 and getJSONObject throws, which fails the test.
        return codes.getJSONObject(codes.length() - 1).getString("code");
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void registerFromLoginThenLogInAsTheNewUser() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // tvRegister opens RegisterActivity. That intent is captured so its result can be handed
        // back to the login screen below.
        login.findViewById(R.id.tvRegister).performClick();
        Intent intent = AppStartTest.nextStarted(login);
        Activity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        type(register, R.id.etUser, "13900000003");
        register.findViewById(R.id.btnVerify).performClick();
        Ui.waitFor(() -> "验证码已发送到您的手机，请查收".equals(Ui.toastText()));
        // The code typed in is the one the server stored for this mobile, so registration passes
        // the server's code check.
        type(register, R.id.etVefiryCode, smsCode("13900000003"));
        type(register, R.id.etPwd, "new789x");
        register.findViewById(R.id.btnRegisterLogin).performClick();
        Ui.waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertTrue(AppConstants.isLogin);
        assertEquals("13900000003", AppConstants.userName);
        // Handing RESULT_OK back to the login screen shows that it closes itself once registration
        // succeeds.
        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());

        // Clearing the static flag means the next assertTrue proves the new account can sign in
        // again with its password.
        AppConstants.isLogin = false;
        Activity again = login(new Intent(), "13900000003", "new789x");
        Ui.waitFor(again::isFinishing);
        assertTrue(AppConstants.isLogin);
    }

    @Test
    public void registerRefusesATakenPhoneAndAWrongCode() throws Exception {
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.etUser, "13800000001");
        register.findViewById(R.id.btnVerify).performClick();
        Ui.waitFor(() -> "该手机号已注册".equals(Ui.toastText()));
        // When the phone is already taken, the screen clears the account field.
        assertEquals("", ((EditText) register.findViewById(R.id.etUser)).getText().toString());
        // No smsCodes row is written, so no code was sent for the taken number.
        assertEquals(0, server.store.table("smsCodes").length());

        type(register, R.id.etUser, "13900000004");
        register.findViewById(R.id.btnVerify).performClick();
        Ui.waitFor(() -> "验证码已发送到您的手机，请查收".equals(Ui.toastText()));
        String code = smsCode("13900000004");
        // Picks a code that is sure to differ from the real one. If the server sent 000000 the
        // test types 111111, and otherwise it types 000000.
        type(register, R.id.etVefiryCode, code.equals("000000") ? "111111" : "000000");
        type(register, R.id.etPwd, "new789x");
        register.findViewById(R.id.btnRegisterLogin).performClick();
        Ui.waitFor(() -> "验证码错误".equals(Ui.toastText()));
        assertFalse(register.isFinishing());
        // findUser returns null, so the wrong code created no user.
        assertEquals(null, server.store.findUser("13900000004"));
    }

    @Test
    public void registerInTwoStepsLogsTheNewUserIn() throws Exception {
        Activity step1 = Robolectric.buildActivity(RegisterStep1Activity.class).setup().get();
        type(step1, R.id.etUser, "13900000005");
        step1.findViewById(R.id.btnVerify).performClick();
        Ui.waitFor(() -> "验证码已发送到您的手机，请查收".equals(Ui.toastText()));
        type(step1, R.id.etVefiryCode, smsCode("13900000005"));
        step1.findViewById(R.id.btnFirstStep).performClick();
        // Step one starts step two only after the server checks the code, so the test waits for
        // the queued intent.
        Ui.waitFor(() -> shadowOf(step1).peekNextStartedActivity() != null);
        // Step two is started for a result, so it is read from the for-result queue.
        Intent intent = shadowOf(step1).getNextStartedActivityForResult().intent;
        Activity step2 = Robolectric.buildActivity(RegisterStep2Activity.class, intent).setup().get();
        // The phone number reaches step two through the intent extras and is shown there already
        // filled in.
        assertEquals("13900000005", ((EditText) step2.findViewById(R.id.etUser)).getText().toString());
        type(step2, R.id.etPwd, "two789x");
        type(step2, R.id.etPwdAgain, "two789y");
        step2.findViewById(R.id.btnRegisterAndLogin).performClick();
        // The password mismatch is caught on the screen, so the toast is there straight after the
        // click.
        assertEquals("两次输入的密码不一致", Ui.toastText());
        type(step2, R.id.etPwdAgain, "two789x");
        step2.findViewById(R.id.btnRegisterAndLogin).performClick();
        Ui.waitFor(step2::isFinishing);
        assertTrue(AppConstants.isLogin);
        assertEquals("13900000005", AppConstants.userName);
        // After registering, AppConstants.loginPwd holds the same value the server stores as the
        // user's password hash, not the typed text.
        assertEquals(StubServer.passwordHash(server.store.findUser("13900000005")), AppConstants.loginPwd);
    }

    /** Logs in through LoginActivity and waits for it to finish; false when it stays open. */
    private static boolean loginWorks(String user, String pwd) {
        // Clearing the flag first means a true result can only come from this login.
        AppConstants.isLogin = false;
        Activity login = login(new Intent(), user, pwd);
        // Remembers the current latest toast, so that any later toast, such as a login error,
        // counts as an answer.
        android.widget.Toast before = org.robolectric.shadows.ShadowToast.getLatestToast();
        // The wait ends on either outcome: the screen finishes on success, or a new toast object
        // replaces the remembered one on failure.
        Ui.waitFor(() -> login.isFinishing() || org.robolectric.shadows.ShadowToast.getLatestToast() != before);
        // Success needs both the screen finishing and the static login flag being set.
        return login.isFinishing() && AppConstants.isLogin;
    }

    @Test
    public void forgottenPasswordFromLoginIsResetBySms() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvForgetPwd).performClick();
        Activity choose = Robolectric.buildActivity(ForgetLoginPwd1Activity.class, AppStartTest.nextStarted(login)).setup().get();
        // llGetPwdForMobile leads to the SMS reset screen, ForgetLoginPwd2Activity.
        choose.findViewById(R.id.llGetPwdForMobile).performClick();
        Activity reset = Robolectric.buildActivity(ForgetLoginPwd2Activity.class, AppStartTest.nextStarted(choose)).setup().get();
        type(reset, R.id.etUser, "13800000002");
        reset.findViewById(R.id.btnVerify).performClick();
        TextView hint = reset.findViewById(R.id.tvSendCaptcha);
        // The hint becomes visible only after the server answers the verify request, so the test
        // waits for it before reading its text.
        Ui.waitFor(() -> hint.getVisibility() == android.view.View.VISIBLE);
        // The mobile 13800000002 belongs to the account buyer02, and the hint names that account.
        assertEquals("将向账号 buyer02 绑定的手机发送验证码", hint.getText().toString());
        type(reset, R.id.etVefiryCode, smsCode("13800000002"));
        type(reset, R.id.etPwd, "qwe999x");
        reset.findViewById(R.id.btnQuery).performClick();
        Ui.waitFor(() -> "密码重置成功".equals(Ui.toastText()));
        // After a successful reset the screen closes itself.
        assertTrue(reset.isFinishing());

        // The old password qwe456 no longer works after the reset, and the new one does.
        assertFalse(loginWorks("buyer02", "qwe456"));
        assertTrue(loginWorks("buyer02", "qwe999x"));
    }

    @Test
    public void forgottenPasswordByUserNameOnTheNewScreenEndsAtItsBlankedKeys() throws Exception {
        // The stored hash is kept so the test can show the password did not change.
        String before = StubServer.passwordHash(server.store.findUser("buyer01"));
        Activity guide = Robolectric.buildActivity(ForgetLoginPwdGuideActivity.class).setup().get();
        guide.findViewById(R.id.llGetPwdForUser).performClick();
        Activity reset = Robolectric.buildActivity(ForgetLoginPwdNewActivity.class, AppStartTest.nextStarted(guide)).setup().get();
        type(reset, R.id.etUser, "buyer01");
        reset.findViewById(R.id.btnVerify).performClick();
        Ui.waitFor(() -> "验证码已发送到您的手机".equals(Ui.toastText()));
        // The code asked for by user name buyer01 goes to that user's mobile, 13800000001, so it
        // is read from that number's rows.
        type(reset, R.id.etVefiryCode, smsCode("13800000001"));
        type(reset, R.id.etPwd, "abc999x");
        reset.findViewById(R.id.btnQuery).performClick();
        // the code sends the new password under a blanked key, so the server finds none
        Ui.waitFor(() -> Ui.toastText() != null && Ui.toastText().startsWith("参数错误"));
        assertFalse(reset.isFinishing());
        // The hash is unchanged, so the failed request left the password as it was.
        assertEquals(before, StubServer.passwordHash(server.store.findUser("buyer01")));
    }

    @Test
    public void changedPasswordReplacesTheOldOne() {
        // ModifyPwdActivity works on the signed-in account, so the test logs in first.
        assertTrue(loginWorks("buyer01", "abc123"));
        Activity modify = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        type(modify, R.id.etEnterOldPwd, "abc124");
        type(modify, R.id.etEnterNewPwd, "abc456x");
        type(modify, R.id.etEnterNewPwdAgain, "abc456x");
        modify.findViewById(R.id.btnSubmit).performClick();
        // The wrong old password is reported right after the click, without waiting, so it is
        // checked before any request goes out.
        assertEquals("原密码错误", Ui.toastText());
        type(modify, R.id.etEnterOldPwd, "abc123");
        modify.findViewById(R.id.btnSubmit).performClick();
        Ui.waitFor(modify::isFinishing);
        // The success toast is shown by the time the screen finishes.
        assertEquals("密码修改成功", Ui.toastText());

        // Logging in again with the old password must fail once it has been replaced.
        assertFalse(loginWorks("buyer01", "abc123"));
        assertTrue(loginWorks("buyer01", "abc456x"));
    }

    @Test
    public void activateAccountWithTheBoundMobile() throws Exception {
        assertTrue(loginWorks("buyer01", "abc123"));
        // With type "1" the screen loads the account and shows the phone-verification layout, with
        // the bound mobile filled in.
        Intent intent = new Intent().putExtra("type", "1");
        Activity active = Robolectric.buildActivity(ActiveAccountActivity.class, intent).setup().get();
        Ui.waitFor(() -> active.findViewById(R.id.layVerifyPhone).getVisibility() == android.view.View.VISIBLE);
        assertEquals("13800000001", ((EditText) active.findViewById(R.id.etPhone)).getText().toString());
        active.findViewById(R.id.btnActive).performClick();
        // Pressing activate before asking for a code is refused on the screen.
        assertEquals("请先获取验证码进行激活", Ui.toastText());
        active.findViewById(R.id.btnVerifyPhone).performClick();
        Ui.waitFor(() -> "验证码已发送到您的手机，请查收".equals(Ui.toastText()));
        type(active, R.id.etVefiryPhone, smsCode("13800000001"));
        active.findViewById(R.id.btnActive).performClick();
        Ui.waitFor(active::isFinishing);
        // Activation sets the active flag on the server's user row.
        assertTrue(server.store.findUser("buyer01").getBoolean("active"));
        assertTrue(AppConstants.isLogin);
    }

    @Test
    public void selfRunSellerConfirmsABuyerAccount() throws Exception {
        // The server row is changed before logging in, so the login picks up userType "1".
        server.store.findUser("buyer02").put("userType", "1");
        assertTrue(loginWorks("buyer02", "qwe456"));
        Activity check = Robolectric.buildActivity(CheckLogerActivity.class).setup().get();
        // rlBuyer selects the buyer choice, which is reported back as pos "0".
        check.findViewById(R.id.rlBuyer).performClick();
        check.findViewById(R.id.btnNextStep).performClick();
        Ui.waitFor(check::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        assertEquals("0", shadowOf(check).getResultIntent().getStringExtra("pos"));
        // The server row changes to userType "0" as well, not only the result intent.
        assertEquals("0", server.store.findUser("buyer02").getString("userType"));
    }

    @Test
    public void weChatAndQqSignInAreNotInstalledOrCancelled() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.ivLoginWx).performClick();
        // Both toasts are asserted without waiting, so each click answers on the screen itself.
        assertEquals("您还没有安装微信", Ui.toastText());
        login.findViewById(R.id.ivLoginQQ).performClick();
        assertEquals("已取消微信登录", Ui.toastText());
        // WeChat's answer "cancelled by the user" reaches the login screen through WXEntryActivity
        com.qh.qh2298.wxapi.WXEntryActivity entry = Robolectric.buildActivity(com.qh.qh2298.wxapi.WXEntryActivity.class).setup().get();
        com.tencent.mm.sdk.modelmsg.SendAuth.Resp resp = new com.tencent.mm.sdk.modelmsg.SendAuth.Resp();
        // errCode -2 is the WeChat SDK's value for a user who cancelled.
        resp.errCode = -2;
        entry.onResp(resp);
        // WXEntryActivity closes itself after handling the response.
        assertTrue(entry.isFinishing());
        Ui.waitFor(() -> "已取消微信登录".equals(Ui.toastText()));
        assertFalse(login.isFinishing());
    }

    /** BindThirdActivity as LoginActivity opens it for a WeChat account that no user has yet. */
    private static Activity bindThird() {
        // The extras carry the third-party id used as thirdId in the thirdBinds rows, and the
        // third-party type.
        Intent intent = new Intent().putExtra("openId", "wx-union-7").putExtra("thirdType", "0");
        return Robolectric.buildActivity(BindThirdActivity.class, intent).setup().get();
    }

    @Test
    public void bindWeChatToANewPhoneRegistersIt() throws Exception {
        Activity bind = bindThird();
        type(bind, R.id.edtPhone, "13900000007");
        bind.findViewById(R.id.btnVerifyPhone).performClick();
        Ui.waitFor(() -> "验证码已发送到您的手机，请查收".equals(Ui.toastText()));
        type(bind, R.id.edtCaptcha, smsCode("13900000007"));
        bind.findViewById(R.id.btnBind).performClick();
        // the phone has no user: the stand-in says so and the screen offers to register it
        Ui.waitFor(() -> shadowOf(bind).peekNextStartedActivity() != null);
        // The register screen is started for a result, so it is read from the for-result queue.
        Intent intent = shadowOf(bind).getNextStartedActivityForResult().intent;
        assertEquals(BindRegisterActivity.class.getName(), intent.getComponent().getClassName());
        Activity register = Robolectric.buildActivity(BindRegisterActivity.class, intent).setup().get();
        type(register, R.id.etPwd, "wx789x");
        register.findViewById(R.id.btnRegisterAndLogin).performClick();
        Ui.waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        JSONArray binds = server.store.where("thirdBinds", "thirdId", "wx-union-7");
        // The bind row ties the third-party id to the newly registered phone.
        assertEquals("13900000007", binds.getJSONObject(0).getString("userId"));
        // The password chosen while binding also works for an ordinary login.
        assertTrue(loginWorks("13900000007", "wx789x"));
    }

    @Test
    public void bindWeChatToAnExistingAccountChecksItsPassword() throws Exception {
        Activity bind = bindThird();
        // checkloginway switches the screen to account-and-password mode, so edtPhone takes the
        // account name and edtCaptcha takes the password.
        bind.findViewById(R.id.checkloginway).performClick();
        type(bind, R.id.edtPhone, "buyer02");
        // A password one character off is rejected by the server, and the screen stays open.
        type(bind, R.id.edtCaptcha, "qwe457");
        bind.findViewById(R.id.btnBind).performClick();
        Ui.waitFor(() -> "用户名或密码错误".equals(Ui.toastText()));
        assertFalse(bind.isFinishing());
        type(bind, R.id.edtCaptcha, "qwe456");
        bind.findViewById(R.id.btnBind).performClick();
        Ui.waitFor(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // Binding to an existing account writes a thirdBinds row for that account.
        assertEquals("buyer02", server.store.where("thirdBinds", "thirdId", "wx-union-7").getJSONObject(0).getString("userId"));
    }

    @Test
    public void accountCenterFromMineShowsStatesAndUnbindsQq() throws Exception {
        assertTrue(loginWorks("buyer01", "abc123"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity mine = AppStartTest.startTab(main, 4);
        mine.findViewById(R.id.btnUserSafe).performClick();
        Activity center = Robolectric.buildActivity(AccountCenterActivity.class, AppStartTest.nextStarted(mine)).setup().get();
        TextView qq = center.findViewById(R.id.tvStatusQQ);
        // All three status texts come from server answers, so the test waits until each one is
        // non-empty.
        Ui.waitFor(() -> qq.getText().length() > 0 && ((TextView) center.findViewById(R.id.tvPwd)).getText().length() > 0
                && ((TextView) center.findViewById(R.id.tvStatus)).getText().length() > 0);
        assertEquals("已绑定", qq.getText().toString());
        assertEquals("未绑定", ((TextView) center.findViewById(R.id.tvStatusWecat)).getText().toString());
        assertEquals("修改", ((TextView) center.findViewById(R.id.tvPwd)).getText().toString());
        assertEquals("已认证", ((TextView) center.findViewById(R.id.tvStatus)).getText().toString());
        // The bound mobile 13800000001 is masked, keeping the first 3 and last 4 digits:
        // 138****0001.
        assertEquals("138****0001", ((TextView) center.findViewById(R.id.tvPhoneBind)).getText().toString());

        center.findViewById(R.id.layoutBindWecat).performClick();
        assertEquals("您还没有安装微信", Ui.toastText());
        center.findViewById(R.id.layoutBindQQ).performClick();
        // Unbinding QQ asks for confirmation in a dialog, and btnOk confirms it.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnOk).performClick();
        Ui.waitFor(() -> "未绑定".equals(qq.getText().toString()));
        assertEquals("解绑成功", Ui.toastText());
        // No bind rows remain for buyer01 after unbinding.
        assertEquals(0, server.store.where("thirdBinds", "userId", "buyer01").length());
    }

    @Test
    public void replaceTheBoundPhoneFromTheAccountCentre() throws Exception {
        assertTrue(loginWorks("buyer01", "abc123"));
        Activity center = Robolectric.buildActivity(AccountCenterActivity.class).setup().get();
        center.findViewById(R.id.layoutBindPhone).performClick();
        Activity old = Robolectric.buildActivity(BindAccountPhoneActivity.class, AppStartTest.nextStarted(center)).setup().get();
        // The first screen verifies the current mobile, so no number is typed and the code goes to
        // 13800000001.
        old.findViewById(R.id.btnVerifyPhone).performClick();
        Ui.waitFor(() -> "验证码已发送到您的手机，请查收".equals(Ui.toastText()));
        type(old, R.id.etVefiryPhone, smsCode("13800000001"));
        old.findViewById(R.id.btnBottom).performClick();
        Ui.waitFor(() -> shadowOf(old).peekNextStartedActivity() != null);
        // Once the old mobile passes, the same activity class is started again to bind the new
        // number.
        Activity bindNew = Robolectric.buildActivity(BindAccountPhoneActivity.class, AppStartTest.nextStarted(old)).setup().get();
        type(bindNew, R.id.etPhone, "13800000002");
        // Clearing the toasts stops the wait below from matching the identical toast left over
        // from the first screen.
        org.robolectric.shadows.ShadowToast.reset();
        bindNew.findViewById(R.id.btnVerifyPhone).performClick();
        Ui.waitFor(() -> "验证码已发送到您的手机，请查收".equals(Ui.toastText()));
        type(bindNew, R.id.etVefiryPhone, smsCode("13800000002"));
        bindNew.findViewById(R.id.btnBottom).performClick();
        // 13800000002 is already bound to buyer02, so the server refuses it.
        Ui.waitFor(() -> "该手机号已被其他帐号绑定".equals(Ui.toastText()));

        type(bindNew, R.id.etPhone, "13900000008");
        org.robolectric.shadows.ShadowToast.reset();
        bindNew.findViewById(R.id.btnVerifyPhone).performClick();
        Ui.waitFor(() -> "验证码已发送到您的手机，请查收".equals(Ui.toastText()));
        type(bindNew, R.id.etVefiryPhone, smsCode("13900000008"));
        bindNew.findViewById(R.id.btnBottom).performClick();
        Ui.waitFor(() -> "手机绑定成功".equals(Ui.toastText()));
        // Success updates both the server row and the static AppConstants.mobile.
        assertEquals("13900000008", server.store.findUser("buyer01").getString("mobile"));
        assertEquals("13900000008", AppConstants.mobile);
    }

    /**
     * Turns the JSON exceptions into an AssertionError, so callers such as the lambdas below need
     * no exception handling. A code with no row fails here because index 0 is missing.
     */
    private String scanStatus(String code) {
        try {
            return server.store.where("scanLogins", "code", code).getJSONObject(0).getString("status");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void scannedWebsiteCodeIsConfirmedOrCancelled() throws Exception {
        assertTrue(loginWorks("buyer01", "abc123"));
        // A plain Activity is enough as the host that handleDecode starts the scan screen from.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // In this URL, Ab12Cd34 is the login code looked up in scanLogins and 合肥 is the place
        // shown on the screen.
        com.qh.qh2298.util.QrcodeUtil.handleDecode(home, "http://m.2298.com/V.1/L.Ab12Cd34.合肥");
        Activity scan = Robolectric.buildActivity(SanerLoginActivity.class, AppStartTest.nextStarted(home)).setup().get();
        assertEquals("登录地点：合肥", ((TextView) scan.findViewById(R.id.tv_locail)).getText().toString());
        // Opening the screen marks the code as scanned on the server, and it has to be scanned
        // before it can be confirmed.
        Ui.waitFor(() -> "scanned".equals(scanStatus("Ab12Cd34")));
        scan.findViewById(R.id.btnBottom).performClick();
        Ui.waitFor(scan::isFinishing);
        assertEquals("登录成功", Ui.toastText());
        JSONObject row = server.store.where("scanLogins", "code", "Ab12Cd34").getJSONObject(0);
        assertEquals("confirmed", row.getString("status"));
        // Confirming ties the row to the signed-in user.
        assertEquals("buyer01", row.getString("userId"));

        // the same code again: refused and closed
        com.qh.qh2298.util.QrcodeUtil.handleDecode(home, "http://m.2298.com/V.1/L.Ab12Cd34.合肥");
        Activity again = Robolectric.buildActivity(SanerLoginActivity.class, AppStartTest.nextStarted(home)).setup().get();
        Ui.waitFor(again::isFinishing);
        // A code that has already been confirmed is refused, and the screen closes itself.
        assertEquals("二维码已失效，请刷新后重新扫描", Ui.toastText());

        // A fresh row with status "new" gives the cancel path a code it can use.
        server.store.table("scanLogins").put(new JSONObject().put("code", "Zz98Yy76").put("status", "new").put("userId", ""));
        com.qh.qh2298.util.QrcodeUtil.handleDecode(home, "http://m.2298.com/V.1/L.Zz98Yy76.合肥");
        Activity cancel = Robolectric.buildActivity(SanerLoginActivity.class, AppStartTest.nextStarted(home)).setup().get();
        Ui.waitFor(() -> "scanned".equals(scanStatus("Zz98Yy76")));
        cancel.findViewById(R.id.tv_cancel).performClick();
        Ui.waitFor(cancel::isFinishing);
        // Cancelling marks the row as cancelled instead of confirmed.
        assertEquals("cancelled", server.store.where("scanLogins", "code", "Zz98Yy76").getJSONObject(0).getString("status"));
    }

    @Test
    public void accountCancellationIsRequestedOnce() throws Exception {
        assertTrue(loginWorks("buyer01", "abc123"));
        Activity center = Robolectric.buildActivity(AccountCenterActivity.class).setup().get();
        center.findViewById(R.id.layLogout).performClick();
        Intent intent = AppStartTest.nextStarted(center);
        Activity logout = Robolectric.buildActivity(LogoutActivity.class, intent).setup().get();
        // The screen shows the display name, not the login name.
        assertEquals("当前账号：小买家", ((TextView) logout.findViewById(R.id.tvUserName)).getText().toString());
        // The buttons are decided only after the server reports the account state, so the test
        // waits for layDispAll.
        Ui.waitFor(() -> logout.findViewById(R.id.layDispAll).getVisibility() == android.view.View.VISIBLE);
        assertEquals(android.view.View.VISIBLE, logout.findViewById(R.id.btnLogout).getVisibility());
        logout.findViewById(R.id.btnLogout).performClick();
        // The request goes out only after the confirmation dialog's btnOk is pressed.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Ui.waitFor(logout::isFinishing);
        assertEquals("账号已注销", Ui.toastText());
        // The server row gets its cancellation flag set.
        assertTrue(server.store.findUser("buyer01").getBoolean("cancellation"));

        // Opening the screen again with the same intent shows layDone and hides the button, so a
        // second request cannot be made.
        Activity done = Robolectric.buildActivity(LogoutActivity.class, intent).setup().get();
        Ui.waitFor(() -> done.findViewById(R.id.layDone).getVisibility() == android.view.View.VISIBLE);
        assertEquals(android.view.View.GONE, done.findViewById(R.id.btnLogout).getVisibility());
    }

    @Test
    public void splashAsksConsentOnceAndOpensTheDocuments() {
        // This is the preferences file and key that record privacy consent. The test checks them
        // at the end.
        android.content.SharedPreferences data = org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("data", android.content.Context.MODE_PRIVATE);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        android.app.Dialog consent = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // declining ends the app (System.exit): only its button is checked here
        TextView decline = consent.findViewById(R.id.tvNegative);
        assertEquals("不同意", decline.getText().toString());
        // Only the decline button's label and listener are checked, so the test process keeps
        // running.
        assertTrue(decline.hasOnClickListeners());

        consent.findViewById(R.id.privacyAgreement).performClick();
        Activity detail = Robolectric.buildActivity(PrivacyDetailActivity.class, AppStartTest.nextStarted(splash)).setup().get();
        assertEquals("隐私政策", ((TextView) detail.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("file:///android_asset/privacy.html",
                shadowOf((android.webkit.WebView) detail.findViewById(R.id.webviewDetail)).getLastLoadedUrl());
        detail.findViewById(R.id.btnTitleText).performClick();
        // btnTitleText starts the history screen for a result.
        Intent historyIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        Activity history = Robolectric.buildActivity(PrivacyHistroyActivity.class, historyIntent).setup().get();
        assertEquals("隐私政策V2.0版", ((TextView) history.findViewById(R.id.title)).getText().toString());
        history.findViewById(R.id.txtDownload).performClick();
        assertEquals("隐私政策V2.0版已保存到下载文件夹", Ui.toastText());
        history.findViewById(R.id.btnTitleBack).performClick();
        assertTrue(history.isFinishing());
        // Handing a result back to the detail screen closes it as well.
        shadowOf(detail).receiveResult(historyIntent, Activity.RESULT_OK, null);
        assertTrue(detail.isFinishing());

        consent.findViewById(R.id.registerAgreement).performClick();
        // The second link opens the same activity class with a different asset page.
        Activity terms = Robolectric.buildActivity(PrivacyDetailActivity.class, AppStartTest.nextStarted(splash)).setup().get();
        assertEquals("file:///android_asset/register.html",
                shadowOf((android.webkit.WebView) terms.findViewById(R.id.webviewDetail)).getLastLoadedUrl());

        // still asked: reading the documents is no consent (accepting here goes on as AppStartTest shows)
        assertFalse(data.getBoolean("agreeWithPrivacyAgreement", false));
        assertTrue(consent.isShowing());
    }

    @Test
    public void privacyAgreementScreenStoresConsentOrCloses() {
        // tvPositive stores consent in the "data" preferences and closes the screen.
        Activity agree = Robolectric.buildActivity(PrivacyAgreementActivity.class).setup().get();
        agree.findViewById(R.id.tvPositive).performClick();
        assertTrue(agree.isFinishing());
        assertTrue(agree.getSharedPreferences("data", 0).getBoolean("agreeWithPrivacyAgreement", false));

        Activity decline = Robolectric.buildActivity(PrivacyAgreementActivity.class).setup().get();
        // Declining also just closes the screen. The test does not check the stored flag here.
        decline.findViewById(R.id.tvNegative).performClick();
        assertTrue(decline.isFinishing());
    }
}
