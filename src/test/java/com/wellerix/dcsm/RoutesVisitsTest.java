package com.wellerix.dcsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

public class RoutesVisitsTest extends AppTest {
    private static ListView list(Activity a) { return (ListView) a.findViewById(R.id.listView1); }

    private static int count(Activity a) {
        ListAdapter ad = list(a).getAdapter();
        return ad == null ? -1 : ad.getCount();
    }

    private static <T extends Activity> T loaded(T a, int n) {
        await(() -> count(a) == n);
        return a;
    }

    private static String row(Activity a, int i) {
        ListView l = list(a);
        return ((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.name)).getText().toString();
    }

    private static void clickRow(Activity a, int i) {
        list(a).performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-press Delete on a row of a saved-visits list. */
    private static void longDelete(Activity a, int i) {
        a.onContextItemSelected(new RoboMenuItem() {
            @Override public ContextMenu.ContextMenuInfo getMenuInfo() { return new AdapterView.AdapterContextMenuInfo(null, i, i); }
        }.setTitle("Delete"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void menu(Activity a, int id) {
        shadowOf(a).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void day(SherlockActivity a, int day) {
        a.getSupportActionBar().setSelectedNavigationItem(day);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void set(Activity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    private static Intent started(Activity a, Class<?> cls) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    private static void awaitDialog(String start) {
        await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && shadowOf(d).getMessage().toString().startsWith(start);
        });
    }

    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the visit purposes, then picks one: 0 "Select visit purpose", 4 "Stock check" (opens no other screen). */
    private static void purpose(DealerVisit v, String details, int pos) {
        Spinner p = (Spinner) v.findViewById(R.id.purpose);
        await(() -> p.getAdapter() != null && p.getAdapter().getCount() == 5);
        p.setSelection(pos);
        set(v, R.id.details, details);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String visits(String details) throws Exception {
        try (InputStream in = new URL("http://localhost:8765/visits?details=" + details).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void network(Activity a, NetworkInfo info) {
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /** Sales rep: dashboard -> my routes -> first route's dealers (Central Market: Shree, Lakshmi, any added). */
    private static Dealers centralMarket(Dashboard_salesrep d) {
        click(d, R.id.dealers);
        Routes r = loaded(next(d, Routes.class), 3);
        clickRow(r, 0);
        Dealers dl = next(r, Dealers.class);
        await(() -> count(dl) >= 2);
        return dl;
    }

    @Test
    public void myRoutesDayFilterDealersAndDetail() {
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        click(d, R.id.dealers);
        Routes r = loaded(next(d, Routes.class), 3);
        day(r, 2);
        assertEquals(1, count(r));
        assertEquals("Camp Area", row(r, 0));
        clickRow(r, 0);
        Dealers dl = loaded(next(r, Dealers.class), 1);
        day(dl, 3);
        assertEquals(0, count(dl));
        awaitToast("no dealer of this day");
        day(dl, 5);
        assertEquals("City Mart", row(dl, 0));
        clickRow(dl, 0);
        DealerDetail dd = next(dl, DealerDetail.class);
        assertEquals("City Mart", text(dd, R.id.name));
        menu(dd, R.id.call);
        assertEquals("tel:9000000012", shadowOf(dd).getNextStartedActivity().getDataString());
        click(dd, R.id.visit);
        Intent v = started(dd, DealerVisit.class);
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
        click(d, R.id.allroutes);
        AllRoutes a = loaded(next(d, AllRoutes.class), 5);
        assertEquals("Hadapsar", row(a, 2));
        clickRow(a, 2);
        Dealers dl = loaded(next(a, Dealers.class), 1);
        clickRow(dl, 0);
        DealerDetail dd = next(dl, DealerDetail.class);
        assertEquals("Green Basket", text(dd, R.id.name));
        assertEquals(View.GONE, dd.findViewById(R.id.visit).getVisibility());
        click(d, R.id.teamroutes);
        TeamRoutes t = next(d, TeamRoutes.class);
        menu(t, R.id.menu_refresh);
        loaded(t, 2);
        assertEquals("Kothrud", row(t, 1));
    }

    @Test
    public void newDealerRefusedThenAddedAndShownAfterRefresh() {
        Dealers dl = centralMarket(loginAs(SALESREP, Dashboard_salesrep.class));
        menu(dl, R.id.add);
        NewDealer nd = next(dl, NewDealer.class);
        set(nd, R.id.dealername, "X");
        set(nd, R.id.address, "1 Hill Road");
        click(nd, R.id.submit);
        awaitToast("Dealername or address is not valid");
        String name = "Dealer " + System.nanoTime();
        set(nd, R.id.dealername, name);
        click(nd, R.id.submit);
        awaitDialog("New Dealer has been added");
        day(dl, 1);
        int n = count(dl);
        menu(dl, R.id.menu_refresh);
        await(() -> count(dl) == n + 1);
        assertEquals(name, row(dl, n));
        clickRow(dl, n);
        assertEquals(name, text(next(dl, DealerDetail.class), R.id.name));
    }

    @Test
    public void superStockistDistributorDetailAndInventory() {
        Dashboard_ss s = loginAs(SS, Dashboard_ss.class);
        click(s, R.id.distributors);
        DistributorsListofSS l = loaded(next(s, DistributorsListofSS.class), 2);
        assertEquals("Sai Distributors", row(l, 0));
        clickRow(l, 0);
        DealerDetail dd = next(l, DealerDetail.class);
        assertEquals("Distributor Details", dd.getSupportActionBar().getTitle());
        click(dd, R.id.inventory);
        DistributorInventory inv = next(dd, DistributorInventory.class);
        await(() -> count(inv) >= 3); // other tests may add to distributor 1's stock
    }

    @Test
    public void visitsToDealerAndDistributorSentOnline() throws Exception {
        Dealers dl = centralMarket(loginAs(SALESREP, Dashboard_salesrep.class));
        clickRow(dl, 0);
        DealerDetail dd = next(dl, DealerDetail.class);
        click(dd, R.id.visit);
        DealerVisit v = next(dd, DealerVisit.class);
        String det = "dv" + System.nanoTime();
        purpose(v, det, 0);
        click(v, R.id.submit);
        awaitToast("Please select purpose");
        purpose(v, det, 4);
        click(v, R.id.submit);
        awaitDialog("Visit has been sent");
        String got = visits(det);
        assertTrue(got, got.contains("<kind>visitsubmitdealerurl</kind><empid>1</empid><compid>1</compid><dealerid>1</dealerid><distributorid>1</distributorid><purposeid>4</purposeid>"));
        menu(v, R.id.primary);
        DealerVisit dv = next(v, DealerVisit.class);
        purpose(dv, det + "d", 4);
        click(dv, R.id.submit);
        awaitDialog("Visit has been sent");
        got = visits(det + "d");
        assertTrue(got, got.contains("<kind>visitsubmitdisturl</kind><empid>1</empid><compid>1</compid><dealerid>0</dealerid><distributorid>1</distributorid>"));
    }

    @Test
    public void dealerVisitsSavedOfflineDeletedAndSentLater() throws Exception {
        Dealers dl = centralMarket(loginAs(SALESREP, Dashboard_salesrep.class));
        clickRow(dl, 0);
        DealerDetail dd = next(dl, DealerDetail.class);
        click(dd, R.id.visit);
        DealerVisit v = next(dd, DealerVisit.class);
        String a = "sa" + System.nanoTime(), b = "sb" + System.nanoTime();
        purpose(v, a, 4);
        menu(v, R.id.save);
        awaitDialog("Visit has been saved");
        yes();
        DealerVisit v2 = next(v, DealerVisit.class);
        NetworkInfo on = ((ConnectivityManager) v2.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network(v2, null);
        purpose(v2, b, 4);
        click(v2, R.id.submit);
        awaitDialog("Due to poor internet connection");
        menu(v2, R.id.draft);
        SavedVisits sv = loaded(next(v2, SavedVisits.class), 2);
        longDelete(sv, 0);
        SavedVisits sv2 = loaded(next(sv, SavedVisits.class), 1);
        network(sv2, on);
        click(sv2, R.id.sendorder);
        await(sv2::isFinishing);
        assertTrue(visits(b).contains("<dealerid>1</dealerid>"));
        assertFalse(visits(a).contains("<visit>"));
        assertEquals(0, new DBAdapter(sv2).open().fetchAllVisitdlr().getCount());
    }

    @Test
    public void savedDistributorVisitsDeletedByTapAndLongPress() throws Exception {
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        click(d, R.id.dealers);
        loaded(next(d, Routes.class), 3);
        click(d, R.id.visit);
        DealerVisit v = next(d, DealerVisit.class);
        menu(v, R.id.primary);
        v = next(v, DealerVisit.class);
        String[] det = {"ta" + System.nanoTime(), "tb" + System.nanoTime(), "tc" + System.nanoTime()};
        for (String s : det) {
            purpose(v, s, 4);
            menu(v, R.id.save);
            awaitDialog("Visit has been saved");
            yes();
            v = next(v, DealerVisit.class);
        }
        menu(v, R.id.draft);
        SavedDistVisits sv = loaded(next(v, SavedDistVisits.class), 3);
        clickRow(sv, 0);
        yes();
        sv = loaded(next(sv, SavedDistVisits.class), 2);
        longDelete(sv, 0);
        SavedDistVisits sv2 = loaded(next(sv, SavedDistVisits.class), 1);
        click(sv2, R.id.sendorder);
        await(sv2::isFinishing);
        assertFalse(visits(det[0]).contains("<visit>"));
        assertFalse(visits(det[1]).contains("<visit>"));
        assertTrue(visits(det[2]).contains("<kind>visitsubmitdisturl</kind>"));
    }

    @Test
    public void distributorRoutesRefreshKeepsOwnRowAndAllRoutes() {
        Dashboard_dist d = loginAs(DIST, Dashboard_dist.class);
        click(d, R.id.dealers);
        Routes r = loaded(next(d, Routes.class), 2);
        ListAdapter before = list(r).getAdapter();
        menu(r, R.id.menu_refresh);
        await(() -> list(r).getAdapter() != before && count(r) == 2);
        assertEquals("Sai Distributors", new DBAdapter(r).open().fetchAName("distributortable", "distributorname", "distributorid", "1").get(0));
        click(d, R.id.allroutes);
        loaded(next(d, AllRoutes.class), 5);
    }

    /** After a refresh the day filter still backs both the rows shown and the route a click opens. */
    @Test
    public void dayFilteredRoutesStayInStepAfterRefresh() {
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        Object[][] cases = {{R.id.dealers, Routes.class, "Camp Area", "2"},
            {R.id.allroutes, AllRoutes.class, "Camp Area", "2"}, {R.id.teamroutes, TeamRoutes.class, "Kothrud", "5"}};
        for (Object[] c : cases) {
            click(d, (Integer) c[0]);
            @SuppressWarnings("unchecked")
            SherlockActivity a = next(d, (Class<SherlockActivity>) c[1]);
            await(() -> count(a) > 0);
            day(a, 5);
            ListAdapter before = list(a).getAdapter();
            menu(a, R.id.menu_refresh);
            await(() -> list(a).getAdapter() != before);
            assertEquals(c[2], row(a, 0));
            clickRow(a, 0);
            assertEquals(c[3], started(a, Dealers.class).getStringExtra("routeid"));
        }
    }
}
