package com.jalladex.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.jalladex.custom.ui.activity.HomePageActivity;
import com.jalladex.custom.ui.activity.LauncherActivity;
import com.jalladex.custom.ui.activity.MainActivity;
import com.jalladex.custom.ui.activity.SelectCinemaActivity;
import com.jalladex.custom.ui.activity.SelectCityActivity;
import com.jalladex.custom.ui.activity.logon.LoginActivityNew;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshListView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import apistub.CinemaApiServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would, against the cinema API stand-in on the port that the app's own
 * setting (assets/config.properties, apiServer) names. One server serves the whole test run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final CinemaApiServer server = startServer();

    private static CinemaApiServer startServer() {
        Properties config = new Properties();
        try (FileInputStream in = new FileInputStream("src/main/assets/config.properties")) {
            config.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        int port = URI.create(config.getProperty("apiServer")).getPort();
        // another test run on this machine may hold the port: wait for it
        for (long end = System.currentTimeMillis() + 600000; ; ) {
            try {
                return CinemaApiServer.start(port);
            } catch (IllegalStateException busy) {
                if (System.currentTimeMillis() > end) {
                    throw busy;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    throw busy;
                }
            }
        }
    }

    /** Runs the main looper (where Volley delivers) until the condition holds or 10 s pass. */
    protected static void waitFor(BooleanSupplier condition) {
        waitFor("timed out waiting", condition);
    }

    private static void waitFor(String failure, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail(failure);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app at LauncherActivity, waits out the splash and grants the permissions it asks for. */
    protected static LauncherActivity launch() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        String[] asked = shadowOf(launcher).getLastRequestedPermission().requestedPermissions;
        int[] granted = new int[asked.length];
        launcher.onRequestPermissionsResult(1, asked, granted);
        return launcher;
    }

    /** Opens the activity that the given one started last, as Android would. */
    protected static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
        return start(intent);
    }

    /**
     * Opens a tab of the home page. Robolectric's TabHost keeps the tabs' intents but starts no
     * activity for them, so this starts the tab's activity as Android's TabHost would.
     */
    protected static <T extends Activity> T tab(HomePageActivity home, String tag) {
        return start(shadowOf(shadowOf(home.getTabHost()).getSpecByTag(tag)).getContentAsIntent());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts a person sees on the activity's screen. */
    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts a person sees in the view (a screen's, a dialog's window). */
    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The texts a person sees on the dialog shown last. */
    protected static List<String> dialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Taps the view showing the text on the activity's screen: see tap(View, String). */
    protected static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /**
     * Waits for the text to show in the view (a screen's, a dialog's window) and taps it as a finger
     * would, as Android hands the tap on: the first view from it outward with its own click listener
     * takes it; a list's row reached first gives the list an item click. The toast shown last before
     * the tap is forgotten, so that a toast read after it is the one the tap brought.
     */
    protected static void tap(View root, String text) {
        waitFor("no view shows " + text, () -> find(root, text) != null);
        ShadowToast.reset();
        for (View v = find(root, text); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                break;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the text on the dialog shown last. */
    protected static void tapInDialog(String text) {
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** The first visible view in the root that shows the text (spaces around it, as before an icon, aside). */
    protected static View find(View root, String text) {
        List<View> found = findAll(root, text);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Every visible view in the root that shows the text (spaces around it aside). */
    protected static List<View> findAll(View root, String text) {
        List<View> found = new ArrayList<>();
        findAll(root, text, found);
        return found;
    }

    private static void findAll(View view, String text, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && text.trim().equals(((TextView) view).getText().toString().trim())) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            findAll(((ViewGroup) view).getChildAt(i), text, found);
        }
    }

    protected static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts(activity));
    }

    /**
     * Starts the stand-in before Robolectric creates the application of a run's first test: the
     * application asks the server for its start data (app/init) as it is created.
     */
    @org.junit.BeforeClass
    public static void startStandIn() {
        server.port();
    }

    private static String standInAddress;

    /**
     * Cuts the app off from the stand-in, as with no network: its requests go to a loopback port where
     * nothing listens, until offline(false). A new app start reads the setting again.
     */
    protected static void offline(boolean offline) {
        if (!offline) {
            com.jalladex.custom.application.ConfigLoader.apiServer = standInAddress;
            return;
        }
        standInAddress = com.jalladex.custom.application.ConfigLoader.apiServer;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            com.jalladex.custom.application.ConfigLoader.apiServer = "http://"
                    + java.net.InetAddress.getLoopbackAddress().getHostAddress() + ":" + socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * As waitFor, but lets the main looper's clock run as well (16 ms a turn): for what shows only after
     * a layout pass (a list's rows) or after delayed work.
     */
    protected static void waitWhileRunning(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Each test starts the app anew, but the app's event dispatcher (the support library's
     * LocalBroadcastManager) is one for the whole JVM: drop it after each test, so that the screens
     * left from one test do not receive the broadcasts of the next.
     */
    @org.junit.After
    public void dropEventDispatcher() throws ReflectiveOperationException {
        java.lang.reflect.Field instance = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Lets animations and delayed work run. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Whether the activity has started another one (permission requests aside). */
    protected static boolean started(Activity from) {
        Intent intent;
        while ((intent = shadowOf(from).peekNextStartedActivity()) != null && intent.getComponent() == null) {
            shadowOf(from).getNextStartedActivity();
        }
        return intent != null;
    }

    /** Waits for the activity to start another one and opens that. */
    protected static <T extends Activity> T opened(Activity from) {
        waitFor(() -> started(from));
        return next(from);
    }

    /**
     * Waits for the app to open a screen of the type and opens it with the app's intent. Robolectric
     * keeps one queue of started intents: what came before it (the system's permission request, a
     * prompt left from another screen) is passed over, as a person would dismiss it.
     */
    protected static <T extends Activity> T opened(Activity from, Class<T> type) {
        waitFor(() -> {
            Intent intent = shadowOf(from).peekNextStartedActivity();
            if (intent != null && (intent.getComponent() == null
                    || !intent.getComponent().getClassName().equals(type.getName()))) {
                shadowOf(from).getNextStartedActivity();
                return false;
            }
            return intent != null;
        });
        return next(from);
    }

    /** Hands the result of the finished activity back to the one that started it, as Android would. */
    protected static void returnTo(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the positive button of the message dialog on screen. */
    protected static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A first run from the app's start: 北京 and 星光影城（朝阳店）, to the home page. */
    protected static HomePageActivity home() {
        SelectCityActivity city = opened(launch());
        tap(city, "北京");
        SelectCinemaActivity cinema = opened(city);
        tap(cinema, "星光影城（朝阳店）");
        return opened(cinema);
    }

    /** The home page's first tab, once its showtimes have come. */
    protected static MainActivity showtimes(HomePageActivity home) {
        MainActivity main = tab(home, "main");
        waitFor(() -> texts(main).contains("购票"));
        return main;
    }

    /** Logs in on the login screen that the activity opens when a guest taps what needs a user. */
    protected static void login(Activity from, String mobile, String password) {
        Activity login = opened(from, LoginActivityNew.class);
        type(login, R.id.et_mobile, mobile);
        type(login, R.id.et_pwd, password);
        tap(login, "登录");
        waitFor(login::isFinishing);
    }

    /** Types the (card) password on the number keyboard on screen. */
    protected static void typePassword(String digits) {
        for (char digit : digits.toCharArray()) {
            tapInDialog(String.valueOf(digit));
        }
    }

    /** Chooses the way to pay on the payment screen, taps the pay button and confirms. */
    protected static void payWith(Activity pay, String method) {
        tap(pay, method);
        pay.findViewById(R.id.tv_pay).performClick();
        confirm();
    }

    /** Makes WeChat installed, as the app checks before it pays with WeChat Pay. */
    protected static void installWeChat(Activity activity) {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
    }

    /** Pulls the list as a finger does: from its end (scrolled there first) upward, or from its top down. */
    protected static void pull(PullToRefreshListView view, boolean up) {
        ListView list = view.getRefreshableView();
        waitWhileRunning(() -> {
            list.scrollListBy(up ? 1000 : -1000);
            return !list.canScrollVertically(up ? 1 : -1);
        });
        float x = view.getWidth() / 2f;
        float from = view.getHeight() / 2f;
        float to = up ? from - 400 : from + 400;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, to, 0));
    }

    /** The person comes back to the activity from the one it opened. */
    protected static void comeBackTo(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view with the id in the (innermost) row that shows the name. */
    protected static void tapInRow(Activity activity, String name, int id) {
        row(activity, name, v -> v.findViewById(id)).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button showing the text in the (innermost) row that shows the name. */
    protected static void tapInRow(Activity activity, String name, String button) {
        tap(row(activity, name, v -> find(v, button)), button);
    }

    /** Waits for a view showing the name and gives the innermost view around one that holds the part. */
    private static View row(Activity activity, String name, Function<View, View> part) {
        View[] row = new View[1];
        waitFor("no row shows " + name, () -> {
            int rowDepth = Integer.MAX_VALUE;
            for (View view : findAll(activity.getWindow().getDecorView(), name)) {
                int depth = 0;
                while (view != null && part.apply(view) == null) {
                    view = view.getParent() instanceof View ? (View) view.getParent() : null;
                    depth++;
                }
                if (view != null && depth < rowDepth) {
                    row[0] = view;
                    rowDepth = depth;
                }
            }
            return row[0] != null;
        });
        return row[0];
    }
}
