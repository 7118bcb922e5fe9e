/*
 * Robolectric tests of the login screen and of the dashboard each of the five modules reaches,
 * using AppTest's loginAs, fillLogin and activity helpers. checkDashboard logs in, reads the
 * action bar subtitle and the login row stored in that module's table, then clicks each tile and
 * checks the activity it starts. The other tests cover refused logins, the keep-login choice
 * across restarts of Login, logout, a server outage after a good login, and a database left at the
 * previous version.
 */
package com.wellerix.dcsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Spinner;

import java.util.function.Function;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTest {
    /** Logs in, checks the subtitle and the stored login row, then that each tile starts its screen. */
    private static void checkDashboard(int module, Class<? extends Activity> cls, String who,
            Function<DBAdapter, Cursor> table, String idcol, Object... tiles) {
        Activity d = loginAs(module, cls);
        // The subtitle holds the company name followed by the module's role in brackets.
        assertEquals("Wellerix Foods (" + who + ")",
                ((com.actionbarsherlock.app.SherlockActivity) d).getSupportActionBar().getSubtitle());
        // table picks the module's fetch method and idcol its key column; the first row must hold
        // id 1.
        Cursor c = table.apply(new DBAdapter(d).open());
        assertTrue(c.moveToFirst());
        assertEquals("1", c.getString(c.getColumnIndex(idcol)));
        // tiles alternates a view id and an expected activity class, so the loop steps by two. An
        // odd count throws, and a swapped pair fails its cast.
        for (int t = 0; t < tiles.length; t += 2) {
            click(d, (Integer) tiles[t]);
            started(d, (Class<?>) tiles[t + 1]);
        }
    }

    @Test
    public void launcherShowsLoginFormWithFiveModules() throws Exception {
        // The launcher activity is looked up from the package rather than named, so the test
        // starts whatever the manifest marks as launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.wellerix.dcsm");
        Activity a = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        for (int id : new int[] {R.id.mobileno, R.id.password, R.id.login, R.id.register, R.id.keeplogin})
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        Spinner modules = a.findViewById(R.id.module);
        // Five module choices, with position 4 being the super stockist, matching the index order
        // the tests use for the modules.
        assertEquals(5, modules.getCount());
        assertEquals("Super Stockist", modules.getItemAtPosition(4));
    }

    @Test
    public void salesRepLogsIn() {
        checkDashboard(SALESREP, Dashboard_salesrep.class, "Sales Rep", DBAdapter::fetchAllEmp, "empid",
                R.id.products, Cat.class, R.id.schemes, Schemes.class, R.id.rewards, Rewards.class,
                R.id.target, Target.class, R.id.dealers, Routes.class, R.id.allroutes, AllRoutes.class,
                R.id.teamroutes, TeamRoutes.class, R.id.order, BookOrdernew.class,
                R.id.paymentcollection, Paymentcollection.class, R.id.visit, DealerVisit.class,
                R.id.orderreport, OrderReport.class, R.id.payments, PaymentsReport.class,
                R.id.ledger, LedgerReport.class, R.id.bills, BillsReport.class,
                R.id.cancelorders, CancelOrders_salesrep.class, R.id.settings, Settings.class);
    }

    @Test
    public void distributorLogsIn() {
        checkDashboard(DIST, Dashboard_dist.class, "Distributor", DBAdapter::fetchAlldistdetail, "distributorid",
                R.id.products, Cat.class, R.id.schemes, Schemes.class, R.id.dealers, Routes.class,
                R.id.allroutes, AllRoutes.class, R.id.inventory, EditInventory_Dist_SS.class,
                R.id.order, BookOrdernew.class, R.id.pendingorder, EditOrdersStatus_Dist_SS.class,
                R.id.paymentcollection, Paymentcollection.class, R.id.payments, PaymentsReport.class,
                R.id.orderreport, OrderReport.class, R.id.ledger, LedgerReport.class, R.id.rewards, Rewards.class);
    }

    @Test
    public void dealerLogsIn() {
        checkDashboard(DEALER, Dashboard_dealer.class, "Dealer", DBAdapter::fetchAlldlrdetail, "dealerid",
                R.id.products, Cat.class, R.id.schemes, Schemes.class, R.id.order, BookOrdernew.class,
                R.id.rewards, Rewards.class, R.id.orderreport, OrderReport.class, R.id.payments, PaymentsReport.class);
    }

    @Test
    public void promoterLogsIn() {
        checkDashboard(PROMOTER, Dashboard_promoter.class, "Promoter", DBAdapter::fetchAllpromdetail, "promoterid",
                R.id.products, Cat.class, R.id.order, BookOrdernew.class);
    }

    @Test
    public void superStockistLogsIn() {
        checkDashboard(SS, Dashboard_ss.class, "Super Stockist", DBAdapter::fetchAllssdetail, "ssid",
                R.id.products, Cat.class, R.id.schemes, Schemes.class, R.id.distributors, DistributorsListofSS.class,
                R.id.inventory, EditInventory_Dist_SS.class, R.id.order, BookOrdernew.class,
                R.id.pendingorder, EditOrdersStatus_Dist_SS.class, R.id.paymentcollection, Paymentcollection.class,
                R.id.payments, PaymentsReport.class, R.id.orderreport, OrderReport.class, R.id.ledger, LedgerReport.class);
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() {
        Login login = fillLogin(DIST, USERS[DIST][0], "nope");
        click(login, R.id.login);
        awaitToast("Wrong user id or password");
        // No started activity means the refused login opened no dashboard.
        assertNull(shadowOf(login).getNextStartedActivity());

        login = fillLogin(DIST, USERS[DIST][0], "");
        click(login, R.id.login);
        awaitToast("Please enter mobile number and password");
        // An empty mobile number is refused with the same toast as an empty password.
        login = fillLogin(DIST, "", USERS[DIST][1]);
        click(login, R.id.login);
        awaitToast("Please enter mobile number and password");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void keepLoginOpensDashboardOnNextStartUnlessUnticked() {
        Login login = fillLogin(DEALER, USERS[DEALER][0], USERS[DEALER][1]);
        // Two clicks turn keep-login on and then off again, so a restarted Login must show its
        // form and start nothing.
        click(login, R.id.keeplogin);
        click(login, R.id.keeplogin);
        click(login, R.id.login);
        awaitNext(login, Dashboard_dealer.class);
        assertNull(shadowOf(start(Login.class)).getNextStartedActivity());

        Login ticked = fillLogin(DEALER, USERS[DEALER][0], USERS[DEALER][1]);
        click(ticked, R.id.keeplogin);
        click(ticked, R.id.login);
        awaitNext(ticked, Dashboard_dealer.class);
        // With keep-login ticked once, a fresh Login goes straight to the dealer dashboard.
        started(start(Login.class), Dashboard_dealer.class);
    }

    @Test
    public void logoutShowsLoginFormNextTime() {
        Login login = fillLogin(SS, USERS[SS][0], USERS[SS][1]);
        click(login, R.id.keeplogin);
        click(login, R.id.login);
        Dashboard_ss d = awaitNext(login, Dashboard_ss.class);
        click(d, R.id.logout);
        // Logout finishes the dashboard, and the next Login shows its form with the mobile number
        // still filled in.
        assertTrue(d.isFinishing());
        Login again = start(Login.class);
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(USERS[SS][0], text(again, R.id.mobileno));
    }

    /** A second login that can't reach the server is refused, though an earlier one came through. */
    @Test
    public void secondLoginWithServerDownIsRefused() {
        Login login = fillLogin(SALESREP, USERS[SALESREP][0], USERS[SALESREP][1]);
        click(login, R.id.login);
        awaitNext(login, Dashboard_salesrep.class);
        whileServerDown(() -> {
            // The same filled form is sent again, and the earlier success doesn't let it through
            // once the server can't be reached.
            click(login, R.id.login);
            awaitToast("Some Error Occured! Please Try Again");
            assertNull(shadowOf(login).getNextStartedActivity());
        });
    }

    /** A phone holding the previous database version still logs a distributor in after the upgrade. */
    @Test
    public void distributorLogsInAfterDatabaseUpgrade() {
        DBAdapter old = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        // Lowering the stored version by one makes the next open find an older database and run
        // the upgrade before the login writes its row.
        old.db.setVersion(DBAdapter.DATABASE_VERSION - 1);
        // Closing releases this connection, so loginAs opens the database afresh and sees the
        // lowered version.
        old.close();
        Dashboard_dist d = loginAs(DIST, Dashboard_dist.class);
        assertTrue(new DBAdapter(d).open().fetchAlldistdetail().moveToFirst());
    }

    @Test
    public void registerOpensContactPage() {
        Login login = start(Login.class);
        click(login, R.id.register);
        // Register starts a view intent for the contact page instead of one of this app's screens.
        Intent i = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://company.example/contact.php", i.getDataString());
    }
}
