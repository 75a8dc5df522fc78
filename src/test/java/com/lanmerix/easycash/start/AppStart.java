/*
 * The start: runs the app in its host, Robolectric, as a user would meet it. It starts the backend
 * stand-in (stubs/com/lanmerix/standin/BackendStandIn) and points the backend_base_url preference at
 * it, launches the manifest's launcher activity from an ACTION_MAIN / CATEGORY_LAUNCHER intent, lets
 * the app's timers run (the main looper idled with the clock advancing) while its background
 * executors work, and follows every activity the app starts, printing each screen with its visible
 * texts, shown dialogs and toasts. On the login screen it types demo credentials and presses login.
 *
 * Run it from the project folder (not part of the plain `mvn test`: Surefire runs *Test classes only):
 *   mvn -o -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * StartTest uses the same steps to check where the launcher leads.
 */
package com.lanmerix.easycash.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.google.android.material.textfield.TextInputLayout;
import com.lanmerix.easycash.R;
import com.lanmerix.easycash.activities.LoginActivity;
import com.lanmerix.standin.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Real time a screen is given to leave on its own (its background work and timers) before it counts as settled. */
    static final long SETTLE_MS = 2500;
    /** Clock time the main looper advances at each poll. */
    private static final Duration TICK = Duration.ofMillis(250);

    private BackendStandIn server;

    @Before
    public void startStandIns() throws Exception {
        server = startBackend(context());
    }

    @After
    public void stopStandIns() {
        server.stop();
    }

    /** The start command's run: from a fresh install, the launcher and every screen the app goes to. */
    @Test
    public void start() throws Exception {
        PrintStream out = System.out;
        out.println("Backend stand-in at " + server.baseUrl());
        List<Activity> screens = follow(launch(), 8, out);
        Activity last = screens.get(screens.size() - 1);
        if (last instanceof LoginActivity) {
            out.println("-- typing demo credentials (demo / demo) and pressing login");
            loginWith(last, "demo", "demo");
            settle(last, SETTLE_MS, new ArrayList<>());
            out.println(describe(last));
        }
        out.println("Requests the stand-in served: " + server.requests());
    }

    // ================= the steps, shared with StartTest =================

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the backend stand-in and points the app's backend_base_url preference at it. */
    public static BackendStandIn startBackend(Context context) throws Exception {
        BackendStandIn server = BackendStandIn.start();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("backend_base_url", server.baseUrl()).commit();
        return server;
    }

    /** Launches the manifest's launcher activity as the home screen would, and shows it. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context context = context();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new IllegalStateException("No launcher activity in the manifest");
        main.setClassName(context, found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return open(main);
    }

    /**
     * Starts the intent's activity through its lifecycle as Android does: one that finishes in
     * onCreate goes straight to onDestroy, without being started, resumed or shown.
     */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
        if (controller.get().isFinishing()) return controller.destroy();
        return controller.start().postCreate(null).resume().visible();
    }

    /**
     * Lets the app run until done holds or ms of real time pass: the main looper is idled with the
     * clock advancing, so the app's posted timers fire, while its background executors and the
     * stand-in work in real time. Returns whether done came to hold.
     */
    public static boolean runUntil(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(TICK);
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }

    /**
     * Lets the app run until it starts one of its own activities (returned, its component resolved
     * from the manifest), or null after ms. Other activity intents (a permission request, an outside
     * app) are added to asked as a line each.
     */
    public static Intent settle(Activity activity, long ms, List<String> asked) throws InterruptedException {
        Intent[] found = new Intent[1];
        runUntil(() -> {
            // Robolectric hands back the latest start first: take them all, in the order started.
            List<Intent> started = new ArrayList<>();
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) started.add(0, i);
            for (Intent i : started) {
                ComponentName c = i.getComponent() != null ? i.getComponent()
                        : i.resolveActivity(activity.getPackageManager());
                if (found[0] == null && c != null && c.getPackageName().equals(activity.getPackageName())) {
                    found[0] = new Intent(i).setComponent(c);
                } else if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) {
                    asked.add("asks for permissions " + java.util.Arrays.toString(
                            i.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
                } else {
                    asked.add("starts " + i);
                }
            }
            return found[0] != null;
        }, ms);
        return found[0];
    }

    /** Settles the screen, then starts and shows the app activity it started (the old one stopped), or null. */
    public static ActivityController<? extends Activity> next(ActivityController<? extends Activity> current,
                                                             long ms) throws Exception {
        return openNext(current, settle(current.get(), ms, new ArrayList<>()));
    }

    private static ActivityController<? extends Activity> openNext(ActivityController<? extends Activity> current,
                                                                  Intent intent) throws Exception {
        if (intent == null) return null;
        if (!current.get().isDestroyed()) {
            current.pause().stop();
            if (current.get().isFinishing()) current.destroy();
        }
        return open(intent);
    }

    /** Follows the app from first through the screens it starts (at most max), printing each; returns them. */
    public static List<Activity> follow(ActivityController<? extends Activity> first, int max, PrintStream out)
            throws Exception {
        List<Activity> screens = new ArrayList<>();
        ActivityController<? extends Activity> current = first;
        while (current != null && screens.size() < max) {
            screens.add(current.get());
            List<String> asked = new ArrayList<>();
            Intent intent = settle(current.get(), SETTLE_MS, asked);
            out.println(describe(current.get()));
            for (String line : asked) out.println("   (" + line + ")");
            if (intent != null) out.println("-> starts " + intent.getComponent().getClassName().replaceAll(".*\\.", ""));
            current = openNext(current, intent);
        }
        return screens;
    }

    /** Types the credentials into the login screen's fields and presses its login button. */
    public static void loginWith(Activity login, String username, String password) {
        ((EditText) login.findViewById(R.id.et_username)).setText(username);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    private static Toast lastToast;

    /** The screen as a user sees it: its visible texts, then any shown dialog's texts and a new toast. */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder("== " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finishing)" : "") + "\n");
        if (activity.isDestroyed()) return sb.append("   (finished in onCreate, never shown)").toString();
        for (String text : visibleTexts(activity.getWindow().getDecorView())) sb.append("   ").append(text).append('\n');
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing() || dialog.getWindow() == null) continue;
            sb.append("   [dialog]");
            for (String text : visibleTexts(dialog.getWindow().getDecorView())) sb.append(" | ").append(text);
            sb.append('\n');
        }
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            sb.append("   [toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return sb.toString().trim();
    }

    /** Texts of the shown TextViews (buttons and fields included; a field's hint when it is empty) under root. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(tv.getTransformationMethod() instanceof PasswordTransformationMethod
                        ? "•".repeat(text.length()) : text.toString().trim());
            } else if (hint(tv) != null) {
                texts.add("[" + hint(tv) + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** A field's hint: its own, or the one its TextInputLayout shows for it. */
    private static CharSequence hint(TextView tv) {
        if (tv.getHint() != null && tv.getHint().length() > 0) return tv.getHint();
        for (Object p = tv.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p instanceof TextInputLayout) return ((TextInputLayout) p).getHint();
        }
        return null;
    }
}
