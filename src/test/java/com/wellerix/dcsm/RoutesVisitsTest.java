/*
 * Robolectric tests that drive the sales rep, distributor, super stockist and dealer screens
 * through routes, dealers, dealer details and visits. They check the rows each list shows, the
 * extras the next screen's intent carries, and what ends up on the server or in the local
 * DBAdapter tables. The private helpers at the top pick an action-bar day, wait for an alert by
 * the start of its message, open the first dealer's visit screen and check that GPS listening
 * stops. Names and visit details end in System.nanoTime(), so a lookup on the server matches only
 * this run's records. Each test that calls offline() later runs the Runnable it returns, and
 * server failures are confined to the block passed to whileServerDown.
 */
package com.wellerix.dcsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class RoutesVisitsTest extends AppTest {
    /**
     * Selects the day tab, then idles the main looper so the work the selection posts has run
     * before the caller counts or reads rows.
     */
    private static void day(SherlockActivity a, int day) {
        a.getSupportActionBar().setSelectedNavigationItem(day);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls until the latest AlertDialog is showing and its message starts with the given text.
     * The null check covers the time before any dialog exists, and the prefix match lets a message
     * carry more text after it.
     */
    private static void awaitDialog(String start) {
        await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && shadowOf(d).getMessage().toString().startsWith(start);
        });
    }

    /** Types the visit details and picks the purpose. */
    private static void purpose(DealerVisit v, String details, int pos) {
        set(v, R.id.details, details);
        // pos goes to the purpose(DealerVisit, int) overload; the tests pass 0 when they expect
        // the "Please select purpose" toast and 4 when the send should go through.
        purpose(v, pos);
    }

    /** Sales rep: the first route's first dealer (Shree General Store) > Visit. */
    private static DealerVisit dealerVisit() {
        // The visit screen this returns belongs to dealer 1 and distributor 1, as the stored
        // dealer visit checked in visitsToDealerAndDistributorSentOnline shows.
        Dealers dl = dealers(loginAs(SALESREP, Dashboard_salesrep.class), 0);
        pick(dl, 0);
        return open(next(dl, DealerDetail.class), R.id.visit, DealerVisit.class);
    }

    /** Destroys the screen and checks that it stops listening for GPS. */
    private static void releasesGps(ActivityController<?> c) {
        // Counts the listeners before destroying the screen and expects exactly one fewer
        // afterwards, for example 2 before and 1 after.
        LocationManager lm = (LocationManager) c.get().getSystemService(Context.LOCATION_SERVICE);
        int n = shadowOf(lm).getLocationUpdateListeners().size();
        c.pause().stop().destroy();
        assertEquals(n - 1, shadowOf(lm).getLocationUpdateListeners().size());
    }

    /**
     * Reads back the visits stored under these details; a draft that was deleted never reaches the
     * server, so its answer has no <visit> element.
     */
    private static String visits(String details) {
        return http("visits?details=" + details, null);
    }

    @Test
    public void myRoutesDayFilterDealersAndDetail() {
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        Routes r = loaded(open(d, R.id.dealers, Routes.class), 3);
        // Day 2 leaves only the Camp Area route.
        day(r, 2);
        assertEquals(1, count(r));
        assertEquals("Camp Area", row(r, 0, R.id.name));
        pick(r, 0);
        Dealers dl = loaded(next(r, Dealers.class), 1);
        // Day 3 has no dealers on this route, so the list is empty and a toast says so.
        day(dl, 3);
        assertEquals(0, count(dl));
        awaitToast("no dealer of this day");
        day(dl, 5);
        assertEquals("City Mart", row(dl, 0, R.id.name));
        pick(dl, 0);
        DealerDetail dd = next(dl, DealerDetail.class);
        assertEquals("City Mart", text(dd, R.id.name));
        assertEquals("Status: active", text(dd, R.id.status));
        menu(dd, R.id.call);
        // The Call menu starts an activity whose data is a tel: URI with the dealer's number.
        assertEquals("tel:9000000012", shadowOf(dd).getNextStartedActivity().getDataString());
        click(dd, R.id.visit);
        Intent v = started(dd, DealerVisit.class);
        // The ids travel as string extras, so they are compared as "3" and "1".
        assertEquals("3", v.getStringExtra("dealerid"));
        assertEquals("1", v.getStringExtra("distid"));
        click(dd, R.id.order);
        assertTrue(started(dd, BookOrdernew.class).getBooleanExtra("orderforadealer", false));
        click(dd, R.id.payment);
        assertEquals("City Mart", started(dd, Paymentcollection.class).getStringExtra("dealername"));
    }

    @Test
    public void allRoutesAndTeamRoutesToDealerDetail() {
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        AllRoutes a = loaded(open(d, R.id.allroutes, AllRoutes.class), 5);
        assertEquals("Hadapsar", row(a, 2, R.id.name));
        pick(a, 2);
        Dealers dl = loaded(next(a, Dealers.class), 1);
        pick(dl, 0);
        DealerDetail dd = next(dl, DealerDetail.class);
        assertEquals("Green Basket", text(dd, R.id.name));
        // Reached from All Routes, the dealer detail hides the Visit button.
        assertEquals(View.GONE, dd.findViewById(R.id.visit).getVisibility());
        TeamRoutes t = loaded(open(d, R.id.teamroutes, TeamRoutes.class), 2); // not the cached all routes
        assertEquals("Kothrud", row(t, 1, R.id.name));
        // All Routes must still show five rows after Team Routes loaded two.
        loaded(open(d, R.id.allroutes, AllRoutes.class), 5);
    }

    @Test
    public void newDealerRefusedThenAddedAndShownAfterRefresh() {
        Dealers dl = dealers(loginAs(SALESREP, Dashboard_salesrep.class), 0);
        menu(dl, R.id.add);
        NewDealer nd = next(dl, NewDealer.class);
        set(nd, R.id.dealername, "X");
        set(nd, R.id.address, "1 Hill Road");
        // The name "X" is refused with a toast, and the same form is then resubmitted with a
        // unique name.
        click(nd, R.id.submit);
        awaitToast("Dealername or address is not valid");
        String name = "Dealer " + System.nanoTime();
        set(nd, R.id.dealername, name);
        click(nd, R.id.submit);
        awaitDialog("New Dealer has been added");
        // n is the dealer count on day 1 before the refresh. The new dealer must appear as one
        // extra row at index n, so with 4 rows before it is row 4.
        day(dl, 1);
        int n = count(dl);
        menu(dl, R.id.menu_refresh);
        await(() -> count(dl) == n + 1);
        assertEquals(name, row(dl, n, R.id.name));
        pick(dl, n);
        assertEquals(name, text(next(dl, DealerDetail.class), R.id.name));
    }

    @Test
    public void superStockistDistributorDetailAndInventory() {
        Dashboard_ss s = loginAs(SS, Dashboard_ss.class);
        DistributorsListofSS l = loaded(distributors(s), 2);
        assertEquals("Sai Distributors", row(l, 0, R.id.name));
        pick(l, 0);
        DealerDetail dd = next(l, DealerDetail.class);
        // The same DealerDetail screen serves distributors and changes its action-bar title for
        // them.
        assertEquals("Distributor Details", dd.getSupportActionBar().getTitle());
        DistributorInventory inv = open(dd, R.id.inventory, DistributorInventory.class);
        await(() -> count(inv) >= 3); // other tests may add to distributor 1's stock
    }

    @Test
    public void visitsToDealerAndDistributorSentOnline() {
        DealerVisit v = dealerVisit();
        String det = "dv" + System.nanoTime();
        // Purpose position 0 counts as no purpose chosen, so the first submit is refused.
        purpose(v, det, 0);
        click(v, R.id.submit);
        awaitToast("Please select purpose");
        purpose(v, det, 4);
        click(v, R.id.submit);
        awaitDialog("Visit has been sent");
        // The dealer visit goes to the dealer submit URL with purposeid 4.
        assertStored("visits?details=" + det, "<kind>visitsubmitdealerurl</kind><empid>1</empid><compid>1</compid><dealerid>1</dealerid><distributorid>1</distributorid><purposeid>4</purposeid>");
        // The primary menu opens a distributor visit, which is stored with dealerid 0.
        menu(v, R.id.primary);
        DealerVisit dv = next(v, DealerVisit.class);
        purpose(dv, det + "d", 4);
        click(dv, R.id.submit);
        awaitDialog("Visit has been sent");
        assertStored("visits?details=" + det + "d", "<kind>visitsubmitdisturl</kind><empid>1</empid><compid>1</compid><dealerid>0</dealerid><distributorid>1</distributorid>");
    }

    @Test
    public void dealerVisitsSavedOfflineDeletedAndSentLater() {
        DealerVisit v = dealerVisit();
        String a = "sa" + System.nanoTime(), b = "sb" + System.nanoTime();
        // Visit a is saved while online and visit b is submitted while offline. The failed submit
        // keeps b as a draft, so the drafts list holds two rows.
        purpose(v, a, 4);
        menu(v, R.id.save);
        awaitDialog("Visit has been saved");
        yes();
        DealerVisit v2 = next(v, DealerVisit.class);
        Runnable online = offline();
        purpose(v2, b, 4);
        click(v2, R.id.submit);
        awaitDialog("Due to poor internet connection");
        menu(v2, R.id.draft);
        SavedVisits sv = loaded(next(v2, SavedVisits.class), 2);
        // Long-press deleting row 0 removes a: the checks below find b on the server and a
        // nowhere.
        SavedVisits sv2 = loaded(longDelete(sv, 0), 1);
        online.run();
        click(sv2, R.id.sendorder);
        await(sv2::isFinishing);
        assertStored("visits?details=" + b, "<dealerid>1</dealerid>");
        assertFalse(visits(a).contains("<visit>"));
        // After the send, no dealer visit is left in the local table.
        assertEquals(0, new DBAdapter(sv2).open().fetchAllVisitdlr().getCount());
    }

    @Test
    public void savedDistributorVisitsDeletedByTapAndLongPress() {
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        loaded(open(d, R.id.dealers, Routes.class), 3);
        DealerVisit v = open(d, R.id.visit, DealerVisit.class);
        menu(v, R.id.primary);
        v = next(v, DealerVisit.class);
        String[] det = {"ta" + System.nanoTime(), "tb" + System.nanoTime(), "tc" + System.nanoTime()};
        // Saves three distributor visits. Each save ends with a dialog whose yes opens a fresh
        // visit screen.
        for (String s : det) {
            purpose(v, s, 4);
            menu(v, R.id.save);
            awaitDialog("Visit has been saved");
            yes();
            v = next(v, DealerVisit.class);
        }
        menu(v, R.id.draft);
        SavedDistVisits sv = loaded(next(v, SavedDistVisits.class), 3);
        // A tap on row 0 followed by yes deletes one draft, a long press deletes another, and only
        // det[2] is sent.
        pick(sv, 0);
        yes();
        sv = loaded(next(sv, SavedDistVisits.class), 2);
        SavedDistVisits sv2 = loaded(longDelete(sv, 0), 1);
        click(sv2, R.id.sendorder);
        await(sv2::isFinishing);
        assertFalse(visits(det[0]).contains("<visit>"));
        assertFalse(visits(det[1]).contains("<visit>"));
        assertStored("visits?details=" + det[2], "<kind>visitsubmitdisturl</kind>");
    }

    @Test
    public void distributorRoutesRefreshKeepsOwnRowAndAllRoutes() {
        Dashboard_dist d = loginAs(DIST, Dashboard_dist.class);
        Routes r = loaded(open(d, R.id.dealers, Routes.class), 2);
        loaded(refresh(r), 2);
        // After the distributor's refresh, the local distributor table still holds its own name
        // for id 1.
        assertEquals("Sai Distributors", new DBAdapter(r).open().fetchAName("distributortable", "distributorname", "distributorid", "1").get(0));
        loaded(open(d, R.id.allroutes, AllRoutes.class), 5);
    }

    /** After a refresh the day filter still backs both the rows shown and the route a click opens. */
    @Test
    public void dayFilteredRoutesStayInStepAfterRefresh() {
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        // Each case gives the menu id, the screen class, the first route name on day 5 and the
        // routeid extra expected for that route.
        Object[][] cases = {{R.id.dealers, Routes.class, "Camp Area", "2"},
            {R.id.allroutes, AllRoutes.class, "Camp Area", "2"}, {R.id.teamroutes, TeamRoutes.class, "Kothrud", "5"}};
        for (Object[] c : cases) {
            @SuppressWarnings("unchecked")
            SherlockActivity a = open(d, (Integer) c[0], (Class<SherlockActivity>) c[1]);
            await(() -> count(a) > 0);
            day(a, 5);
            // The refresh runs with day 5 still selected. Row 0 and the routeid sent by clicking
            // it must then agree, for example Camp Area and "2" on My Routes.
            refresh(a);
            assertEquals(c[2], row(a, 0, R.id.name));
            pick(a, 0);
            assertEquals(c[3], started(a, Dealers.class).getStringExtra("routeid"));
        }
    }

    /** A send that fails keeps the visit: submitted ones are saved as drafts, saved ones stay. */
    @Test
    public void failedVisitSendsKeepTheVisits() {
        DealerVisit v = dealerVisit();
        DBAdapter db = new DBAdapter(v).open();
        purpose(v, "fv" + System.nanoTime(), 4);
        // While the server is down, a submitted dealer visit is kept as one draft, and sending it
        // from the drafts list fails without removing it.
        whileServerDown(() -> {
            click(v, R.id.submit);
            awaitDialog("Due to poor internet connection");
            menu(v, R.id.draft);
            SavedVisits sv = loaded(next(v, SavedVisits.class), 1);
            click(sv, R.id.sendorder);
            awaitToast("Connection Problem");
            assertEquals(1, db.fetchAllVisitdlr().getCount());
        });
        menu(v, R.id.primary);
        DealerVisit dv = next(v, DealerVisit.class);
        purpose(dv, "fd" + System.nanoTime(), 4);
        menu(dv, R.id.save);
        awaitDialog("Visit has been saved");
        menu(dv, R.id.draft);
        SavedDistVisits sd = loaded(next(dv, SavedDistVisits.class), 1);
        // A saved distributor visit also stays in its table after a failed send.
        whileServerDown(() -> {
            click(sd, R.id.sendorder);
            awaitToast("Connection Problem");
            assertEquals(1, db.fetchAllVisitdist().getCount());
        });
    }

    /** No purposes yet offline, a failed purpose download, and GPS released by detail and visit. */
    @Test
    public void visitPurposesOfflineAndFailedAndGpsReleased() {
        Dealers dl = dealers(loginAs(SALESREP, Dashboard_salesrep.class), 0);
        pick(dl, 0);
        // The screen is built through a controller from the started intent, so releasesGps can
        // drive its lifecycle.
        ActivityController<DealerDetail> detail = Robolectric.buildActivity(DealerDetail.class, started(dl, DealerDetail.class)).setup();
        DealerDetail dd = detail.get();
        Runnable on = offline();
        // Opened offline, the visit screen has no purposes, so a submit is refused. The visit is
        // then reopened online, which loads the purposes.
        DealerVisit v = open(dd, R.id.visit, DealerVisit.class);
        on.run();
        click(v, R.id.submit);
        awaitToast("Please select purpose");
        click(dd, R.id.visit);
        ActivityController<DealerVisit> visit = Robolectric.buildActivity(DealerVisit.class, started(dd, DealerVisit.class)).setup();
        purpose(visit.get(), 4);
        releasesGps(visit);
        // A failed purpose download toasts "Connection Problem" but keeps the five purposes cached
        // by the online open.
        whileServerDown(() -> {
            open(dd, R.id.visit, DealerVisit.class);
            awaitToast("Connection Problem");
            assertEquals(5, new DBAdapter(dd).open().fetchAllPurpose().getCount());
        });
        releasesGps(detail);
    }

    /** Offline or failed refreshes keep the cached distributors, dealers and routes. */
    @Test
    public void failedRefreshesKeepTheCache() {
        DistributorsListofSS l = loaded(distributors(loginAs(SS, Dashboard_ss.class)), 2);
        DBAdapter db = new DBAdapter(l).open();
        whileServerDown(() -> {
            menu(l, R.id.menu_refresh);
            awaitToast("Connection Problem");
        });
        // The failed super stockist refresh leaves both cached distributors.
        assertEquals(2, db.fetchAllDistributor().getCount());
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        Dealers dl = dealers(d, 0);
        // n is the number of cached dealers before the failed refresh and dealer submit; it must
        // be unchanged afterwards.
        int n = db.fetchColumn("dealertable", "dlrid").size();
        menu(dl, R.id.add);
        NewDealer nd = next(dl, NewDealer.class);
        set(nd, R.id.dealername, "Dealer " + System.nanoTime());
        set(nd, R.id.address, "1 Hill Road");
        Runnable on = offline();
        menu(dl, R.id.menu_refresh);
        on.run();
        awaitToast("Please check internet connection");
        AllRoutes a = loaded(open(d, R.id.allroutes, AllRoutes.class), 5);
        Routes r = loaded(open(d, R.id.dealers, Routes.class), 3);
        whileServerDown(() -> {
            click(nd, R.id.submit);
            awaitToast("Connection Problem");
            // While the server is down, each refresh on the dealers, all routes and routes screens
            // must finish that screen.
            for (Activity s : new Activity[] {dl, a, r}) {
                menu(s, R.id.menu_refresh);
                await(s::isFinishing);
            }
        });
        assertEquals(n, db.fetchColumn("dealertable", "dlrid").size());
        // My Routes keeps 3 cached routes and All Routes keeps 5.
        assertEquals(3, db.fetchAllRoute().getCount());
        assertEquals(5, db.fetchAllRoutefromAllRoute().getCount());
        TeamRoutes t = loaded(open(d, R.id.teamroutes, TeamRoutes.class), 2);
        whileServerDown(() -> {
            menu(t, R.id.menu_refresh);
            await(t::isFinishing);
        });
        // Team Routes reads the same table as All Routes: after it loaded two rows, the failed
        // refresh leaves those two rather than the earlier five.
        assertEquals(2, db.fetchAllRoutefromAllRoute().getCount());
    }

    /** A dealer's cached route opens its dealers, though Dealers has no login table of that module. */
    @Test
    public void dealerLoginOpensItsRouteDealers() {
        loginAs(DEALER, Dashboard_dealer.class);
        // The dealer opens Routes directly and sees its one cached route, whose Dealers screen
        // lists one dealer.
        Routes r = loaded(start(Routes.class), 1);
        pick(r, 0);
        assertEquals(1, count(next(r, Dealers.class)));
    }
}
