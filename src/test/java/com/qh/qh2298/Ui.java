package com.qh.qh2298;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.qh.common.AppConstants;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper until a reply that a request thread posted has been handled. The clock
 * moves a frame at a time, so that a paused Choreographer still draws (a drawing barrier holds
 * the queue until the next frame).
 */
final class Ui {

    private Ui() {
    }

    /** As on a device, starting an activity that no one declares fails. */
    static void checkActivities() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        // what the device itself declares: the permission dialog, the share chooser and a gallery
        String[][] screens = {
                {app.getPackageManager().getPermissionControllerPackageName(), PackageManager.ACTION_REQUEST_PERMISSIONS},
                {"android", Intent.ACTION_CHOOSER},
                {"com.android.gallery", Intent.ACTION_PICK},
        };
        for (String[] screen : screens) {
            ComponentName name = new ComponentName(screen[0], screen[1]);
            IntentFilter filter = new IntentFilter(screen[1]);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            if (Intent.ACTION_PICK.equals(screen[1])) {
                filter.addDataScheme("content");
            }
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(name);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(name, filter);
        }
    }

    /** What the login screens store for a user of the stand-in; the user's row. */
    static org.json.JSONObject logIn(com.qh.stub.StubServer server, String name) throws Exception {
        org.json.JSONObject user = server.store.findUser(name);
        AppConstants.isLogin = true;
        AppConstants.userName = name;
        AppConstants.loginPwd = com.qh.stub.StubServer.passwordHash(user);
        AppConstants.token = server.newToken(name);
        return user;
    }

    /** FileProvider keeps the folders of the first test that used it; each test has its own. */
    static void freshFileProvider() {
        org.robolectric.util.ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(
                androidx.core.content.FileProvider.class, "sCache").clear();
    }

    /** The logged-out state, as the app starts. */
    static void logOut() {
        AppConstants.isLogin = false;
        AppConstants.userName = "";
        AppConstants.loginPwd = "";
        AppConstants.token = "";
        AppConstants.dispName = "";
        AppConstants.userImage = "";
        AppConstants.mobile = "";
        AppConstants.rongToken = "";
    }

    /**
     * Lets the requests still on their way (a screen's later counts, reports) end and their replies
     * land in this test, so that none reaches the next test's fresh main looper.
     */
    static void settle() throws InterruptedException {
        boolean waited = true;
        // a reply may send the next request, so until none is left
        for (int round = 0; waited && round < 10; round++) {
            waited = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof com.app.utils.ApiRequestThread && thread.isAlive()) {
                    thread.join(30_000);
                    waited = true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The text of the newest toast, plain or the app's custom one. */
    static String toastText() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            return ((android.widget.TextView) toast.getView().findViewById(R.id.tv_toast)).getText().toString();
        }
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
