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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sign-in, registration and account security, through the real screens and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
        AppConstants.isDebugBuild = false;
        AppConstants.mainHost = "";
        AppConstants.sessionToken = "";
        AppConstants.cachedUserName = "";
        AppConstants.cachedDeviceId = "";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Fills LoginActivity's fields and presses the login button. */
    private static Activity login(Intent intent, String user, String pwd) {
        Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.etUser)).setText(user);
        ((EditText) login.findViewById(R.id.etPwd)).setText(pwd);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void loginFromMineTabShowsTheUser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity mine = AppStartTest.startTab(main, 4);
        TextView name = mine.findViewById(R.id.txtUserName);
        assertEquals("登录/注册", name.getText().toString());
        name.performClick();
        Intent intent = AppStartTest.nextStarted(mine);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        Activity login = login(intent, "buyer01", "abc123");
        Ui.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(AppConstants.isDebugBuild);
        assertEquals("buyer01", AppConstants.mainHost);

        Activity mineAgain = AppStartTest.startTab(main, 4);
        assertEquals("小买家", ((TextView) mineAgain.findViewById(R.id.txtUserName)).getText().toString());
    }

    @Test
    public void loginRefusesWrongPasswordAndEmptyFields() {
        Activity login = login(new Intent(), "buyer01", "wrong1");
        Ui.waitFor(() -> "用户名或密码错误".equals(Ui.toastText()));
        assertFalse(login.isFinishing());
        assertFalse(AppConstants.isDebugBuild);

        // an empty field is refused on the screen: no request goes out, so no server message follows
        login = login(new Intent(), "buyer01", "");
        assertEquals("请输入密码", Ui.toastText());
        login = login(new Intent(), " ", "abc123");
        assertEquals("请输入账号", Ui.toastText());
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
}
