/*
 * Tests the first start under Robolectric, from the guide pages through the splash and its consent
 * dialog to MainActivity's five tabs, and provides static helpers that AccountTest also uses.
 * nextStarted pulls a queued intent, and startTab builds a tab's activity and places its window
 * inside MainActivity's tabcontent frame. collectTexts prints the visible texts, and savePng draws
 * the window into target/start.png. GraphicsMode NATIVE lets that drawing produce real pixels.
 */
package com.qh.qh2298;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.qh.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The start: launcher, guide, splash, then the five tabs of MainActivity. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start();
        Ui.checkActivities();
        Application app = RuntimeEnvironment.getApplication();
        // Granting storage permission up front keeps permission prompts from interrupting the
        // start sequence.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() throws Exception {
        Ui.settle();
        server.stop();
    }

    /**
     * Each call takes one intent off the activity's queue, so two calls in a row return two
     * different starts. The failure message names the screen that started nothing.
     */
    static Intent nextStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started from " + from.getClass().getSimpleName(), next);
        return next;
    }

    @Test
    public void launcherRunsGuideSplashAndShowsHomeTab() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // first run: the guide pages, and the last page's start button goes on
        androidx.viewpager.widget.ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        // The guide has five pages. Index 4, the last one, is shown without a scroll animation.
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(4, false);
        Ui.waitFor(() -> true);
        View start = null;
        // The ViewPager keeps neighbouring pages attached, so every child is checked and the last
        // one with a visible ivStart is used.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i).findViewById(R.id.ivStart);
            if (page.getVisibility() == View.VISIBLE) {
                start = page;
            }
        }
        start.performClick();
        Intent splashIntent = nextStarted(guide);
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());

        // frames only when the test moves the clock: the splash's progress animation repeats until it goes on
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        // the privacy agreement is asked once
        android.app.Dialog agreement = ShadowDialog.getLatestDialog();
        assertNotNull(agreement);
        agreement.findViewById(R.id.tvPositive).performClick();
        // the update check answers (no update), then the splash waits out its progress animation
        Ui.waitFor(() -> org.robolectric.util.ReflectionHelpers.<Boolean>getField(splash, "loadIsOver")
                || shadowOf(splash).peekNextStartedActivity() != null);
        // Moving the clock forward 2 seconds lets the paused animation and the splash's delay
        // finish, so MainActivity gets started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent mainIntent = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        android.widget.TabHost tabs = main.findViewById(android.R.id.tabhost);
        assertEquals(5, tabs.getTabWidget().getTabCount());
        // Tab 0 is selected first, and its activity is HomeActivity.
        assertEquals(0, tabs.getCurrentTab());
        Activity home = startTab(main, 0);
        assertTrue(home instanceof HomeActivity);
        StringBuilder texts = new StringBuilder();
        collectTexts(main.getWindow().getDecorView(), texts);
        System.out.println("Screen texts: " + texts);
        // The target directory has to exist, or FileOutputStream throws.
        savePng(main, new File("target/start.png"));
    }

    /** Starts a tab's activity inside MainActivity's tab content, as the TabHost does on a device. */
    static Activity startTab(MainActivity main, int index) {
        android.widget.TabHost tabs = main.findViewById(android.R.id.tabhost);
        // The tab specs are kept in the private tabSpecs list of the TabHost's shadow. index must
        // be within that list.
        RealTabHostShadow shadow = org.robolectric.shadow.api.Shadow.extract(tabs);
        java.util.List<android.widget.TabHost.TabSpec> specs = org.robolectric.util.ReflectionHelpers.getField(shadow, "tabSpecs");
        Intent intent = ((org.robolectric.shadows.ShadowTabHost.ShadowTabSpec) org.robolectric.shadow.api.Shadow.extract(
                specs.get(index))).getContentAsIntent();
        org.robolectric.android.controller.ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(tabClass(intent), intent);
        // Both the Activity field and the shadow's parent are set, so the tab activity sees
        // MainActivity as its parent, as it would when embedded.
        org.robolectric.util.ReflectionHelpers.setField(Activity.class, controller.get(), "mParent", main);
        shadowOf(controller.get()).setParent(main);
        // The lifecycle is driven by hand instead of through setup(), so the window is attached
        // below instead of being made visible on its own.
        controller.create().start().postCreate(null).resume();
        android.widget.FrameLayout frame = main.findViewById(android.R.id.tabcontent);
        // Removing the old views leaves only one tab's window in the frame at a time.
        frame.removeAllViews();
        frame.addView(controller.get().getWindow().getDecorView());
        // Idling the main looper runs the work the tab posted while it started, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> tabClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Walks the tree depth first and skips any view that is not VISIBLE, including its whole
     * subtree. Each non-empty text is added as "[text] ".
     */
    static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static void savePng(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        android.util.DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        // The window is measured and laid out at exactly the screen size, so getWidth and
        // getHeight are non-zero for the bitmap.
        decor.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, screen.widthPixels, screen.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
