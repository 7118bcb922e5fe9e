package com.wellerix.dcsm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Drives the app from Login against the stand-in server in stubs/ that mvn test starts. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String[][] USERS = {
        {"9000000001", "rep123"}, {"9000000002", "dist123"}, {"9000000003", "dealer123"},
        {"9000000004", "prom123"}, {"9000000005", "ss123"}};
    static final int SALESREP = 0, DIST = 1, DEALER = 2, PROMOTER = 3, SS = 4;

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

    /** Starts the activity that the given one has started, or fails. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", i);
        if (!i.getComponent().getClassName().equals(cls.getName())) fail("started " + i.getComponent().getClassName());
        return start(cls, i);
    }

    static Login fillLogin(int module, String mobile, String password) {
        Login login = start(Login.class);
        ((EditText) login.findViewById(R.id.mobileno)).setText(mobile);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((Spinner) login.findViewById(R.id.module)).setSelection(module);
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** Logs in as the module's seed user and returns the dashboard that opens. */
    static <T extends Activity> T loginAs(int module, Class<T> dashboard) {
        Login login = fillLogin(module, USERS[module][0], USERS[module][1]);
        login.findViewById(R.id.login).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, dashboard);
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + id, v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
