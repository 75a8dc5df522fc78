package com.lanmerix.easycash;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.lanmerix.easycash.models.User;
import com.lanmerix.easycash.network.TokenManager;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.utils.SessionManager;
import com.lanmerix.standin.BackendStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * Shared setup of the management screen tests: a licensed, set-up device (TokenManager's token and
 * ids from the backend stand-in, the preferences LicenseSessionHelper saves, pref_is_setup_complete)
 * with a logged-in MANAGER user held both locally and by the stand-in; database calls off the main
 * thread; bounded waits that idle the main looper.
 */
public final class ScreenTestSupport {

    public static final String MANAGER_PIN = "4321";

    public final Context ctx = RuntimeEnvironment.getApplication();
    public final BackendStandIn server;
    public final AppDatabase db;
    public User manager;
    private final ExecutorService dbThread = Executors.newSingleThreadExecutor();

    public ScreenTestSupport() throws Exception {
        server = BackendStandIn.start();
        JsonObject device = server.addDevice("lic-1", "tok");
        TokenManager.getInstance(ctx).saveTokenInfo("tok", "bearer", "2099-01-01T00:00:00Z", "lic-1",
                device.get("store_id").getAsString(), device.get("device_id").getAsString());
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString("backend_base_url", server.baseUrl())
                .putString("company_name", "Test Store")
                .putString("company_vat_number", "094259216")
                .putString("company_street", "Main 1")
                .putBoolean("pref_is_setup_complete", true)
                .commit();
        JsonObject remoteManager = new JsonObject();
        remoteManager.addProperty("name", "Manager");
        remoteManager.addProperty("pin", MANAGER_PIN);
        remoteManager.addProperty("role", "MANAGER");
        remoteManager.addProperty("is_active", true);
        server.add(BackendStandIn.USERS, remoteManager);
        db = AppDatabase.getDatabase(ctx);
    }

    /** Adds the local MANAGER user and logs them in. */
    public ScreenTestSupport loggedInManager() throws Exception {
        manager = new User("Manager", MANAGER_PIN, "MANAGER", true);
        manager.id = (int) (long) db(() -> db.userDao().insert(manager));
        SessionManager.getInstance().login(ctx, manager);
        return this;
    }

    public void stop() {
        dbThread.shutdownNow();
        server.stop();
    }

    /** Runs a database call off the main thread (Room refuses the main thread). */
    public <T> T db(Callable<T> call) throws Exception {
        return dbThread.submit(call).get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most five seconds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) break;
            Thread.sleep(10);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Starts the activity the given one started last, as the system would. */
    public static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + expected.getSimpleName() + " to be started, got " + next,
                next != null && next.getComponent() != null
                        && expected.getName().equals(next.getComponent().getClassName()));
        return Robolectric.buildActivity(expected, next).setup();
    }

    /** All texts shown under a view (laying a RecyclerView out first), for checks on list screens. */
    public static List<String> texts(View root) {
        if (root instanceof ViewGroup) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
            root.layout(root.getLeft(), root.getTop(), root.getLeft() + 1080, root.getTop() + root.getMeasuredHeight());
        }
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && ((TextView) v).getText() != null) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Picks the dropdown entry showing label, as a tap on it in the open list would. */
    public static void pick(android.widget.AutoCompleteTextView view, String label) {
        android.widget.ListAdapter adapter = view.getAdapter();
        int index = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (label.equals(String.valueOf(adapter.getItem(i)))) index = i;
        }
        assertTrue("no entry " + label, index >= 0);
        view.showDropDown();
        idle();
        view.setListSelection(index);
        view.performCompletion();
        idle();
    }

    /** The row of a list (a direct child of the list) that shows the text, or null. */
    public static View rowWithText(ViewGroup list, String text) {
        texts(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (viewWithText(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }

    /** The first view under root showing exactly the text, or null. */
    public static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = viewWithText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
