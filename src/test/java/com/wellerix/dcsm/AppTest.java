package com.wellerix.dcsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Drives the app from Login against the stand-in server in stubs/ that mvn test starts. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String[][] USERS = {
        {"9000000001", "rep123"}, {"9000000002", "dist123"}, {"9000000003", "dealer123"},
        {"9000000004", "prom123"}, {"9000000005", "ss123"}};
    static final int SALESREP = 0, DIST = 1, DEALER = 2, PROMOTER = 3, SS = 4;

    @Before
    public void sdCard() {
        // the catalogue keeps product images on the SD card and refuses to run without one
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Runs the main looper until the condition holds; background tasks run on their own threads. */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The intent of the activity that the given one has started; fails unless it is of the class. */
    static Intent started(Activity from, Class<?> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Starts the activity that the given one has started, or fails. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        return start(cls, started(from, cls));
    }

    /** Waits for the screen to start the next one (after a download or post), and starts it. */
    static <T extends Activity> T awaitNext(Activity from, Class<T> cls) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, cls);
    }

    /** Clicks the view (a tile or button) and starts the screen it opens. */
    static <T extends Activity> T open(Activity a, int id, Class<T> cls) {
        click(a, id);
        return next(a, cls);
    }

    static Login fillLogin(int module, String mobile, String password) {
        Login login = start(Login.class);
        set(login, R.id.mobileno, mobile);
        set(login, R.id.password, password);
        select(login, R.id.module, module);
        return login;
    }

    /** Logs in as the module's seed user and returns the dashboard that opens. */
    static <T extends Activity> T loginAs(int module, Class<T> dashboard) {
        Login login = fillLogin(module, USERS[module][0], USERS[module][1]);
        login.findViewById(R.id.login).performClick();
        return awaitNext(login, dashboard);
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + id, v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void menu(Activity a, int id) {
        shadowOf(a).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void set(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static void select(Activity a, int spinner, int pos) {
        ((Spinner) a.findViewById(spinner)).setSelection(pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers Yes to the latest alert. */
    static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen's list: listView1, or listView on the booking, stock and dispatch screens. */
    static ListView list(Activity a) {
        ListView l = a.findViewById(R.id.listView1);
        return l != null ? l : a.findViewById(R.id.listView);
    }

    /** Rows of the screen's list, or -1 before it is set. */
    static int count(Activity a) {
        return list(a).getAdapter() == null ? -1 : list(a).getAdapter().getCount();
    }

    /** Waits until the screen's list is set. */
    static <T extends Activity> T loaded(T a) {
        await(() -> list(a).getAdapter() != null);
        return a;
    }

    /** Waits until the screen's list has n rows. */
    static <T extends Activity> T loaded(T a, int n) {
        await(() -> count(a) == n);
        return a;
    }

    /** The text of view id in row pos of the screen's list, once it has that row. */
    static String row(Activity a, int pos, int id) {
        await(() -> count(a) > pos);
        return text(list(a).getAdapter().getView(pos, null, list(a)).findViewById(id));
    }

    /** Taps row pos of the screen's list, once it has that row. */
    static void pick(Activity a, int pos) {
        ListView l = list(a);
        await(() -> count(a) > pos);
        l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Menu refresh, then waits for the list to be set again. */
    static <T extends Activity> T refresh(T a) {
        Object before = list(loaded(a)).getAdapter();
        menu(a, R.id.menu_refresh);
        await(() -> list(a).getAdapter() != before);
        return a;
    }

    /** Long-press Delete on row pos of a saved list; returns the list that it reopens. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T longDelete(T saved, int pos) {
        saved.onContextItemSelected(new RoboMenuItem() {
            @Override public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(list(saved), pos, pos);
            }
        }.setTitle("Delete"));
        return next(saved, (Class<T>) saved.getClass());
    }

    /** Taps row pos, enters qty (and price, if not null) in its dialog and saves; returns the price it offered. */
    static String enter(Activity a, int pos, String qty, String price) {
        pick(a, pos);
        Dialog dlg = ShadowDialog.getLatestDialog();
        String offered = text(dlg.findViewById(R.id.editdesc));
        ((TextView) dlg.findViewById(R.id.edittitle)).setText(qty);
        if (price != null) ((TextView) dlg.findViewById(R.id.editdesc)).setText(price);
        dlg.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return offered;
    }

    static String enter(Activity a, int pos, String qty) {
        return enter(a, pos, qty, null);
    }

    /** Products tile > category c > subcategory s: caches them; returns the loaded product list. */
    static Subcatproducts browse(Activity dash, int c, int s) {
        return browse(open(dash, R.id.products, Cat.class), c, s);
    }

    /** The same from an open catalogue. */
    static Subcatproducts browse(Cat cat, int c, int s) {
        pick(cat, c);
        Subcat sub = next(cat, Subcat.class);
        pick(sub, s);
        return loaded(next(sub, Subcatproducts.class));
    }

    /** Dealers tile > route r: caches the routes, distributors and the route's dealers. */
    static Dealers dealers(Activity dash, int r) {
        Routes routes = open(dash, R.id.dealers, Routes.class);
        pick(routes, r);
        Dealers dl = next(routes, Dealers.class);
        await(() -> count(dl) > 0);
        return dl;
    }

    /** The super stockist's Distributors tile: caches its distributors; returns the list once it shows some. */
    static DistributorsListofSS distributors(Dashboard_ss d) {
        DistributorsListofSS l = open(d, R.id.distributors, DistributorsListofSS.class);
        await(() -> count(l) > 0);
        return l;
    }

    /** Waits for the visit purposes, then picks one: 0 "Select visit purpose", 2 payment, 4 "Stock check". */
    static void purpose(DealerVisit v, int pos) {
        await(() -> ((Spinner) v.findViewById(R.id.purpose)).getCount() == 5);
        select(v, R.id.purpose, pos);
    }

    /** Turns the network off; returns what turns it back on. */
    static Runnable offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo on = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        return () -> shadowOf(cm).setActiveNetworkInfo(on);
    }

    /** Runs the steps while the stand-in drops every request, as an unreachable server would; then brings it back. */
    static void whileServerDown(Runnable steps) {
        http("down?on=1", null);
        try {
            steps.run();
        } finally {
            http("down?on=0", null);
        }
    }

    /** The stand-in's reply to a GET of the path, or to a POST of the form body if there is one. */
    static String http(String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8765/" + path).openConnection();
            if (body != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(body.getBytes(StandardCharsets.ISO_8859_1));
            }
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The stand-in's reply to a GET of the path contains the record. */
    static void assertStored(String path, String record) {
        String got = http(path, null);
        assertTrue(got, got.contains(record));
    }
}
