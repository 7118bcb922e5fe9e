/*
 * Robolectric tests of the stock and pending-order screens for distributors, super stockists and
 * sales reps, driven from the dashboards with the shared AppTest helpers. Tests cache catalogue
 * levels by browsing, open an inventory or pending-order screen, edit rows or toggles, and send
 * with a menu item. They then reopen the screen or query the server over http to see what was
 * stored. These screens load and send behind a progress dialog, so the local helpers wait for that
 * dialog to close before rows are read. Several tests repeat a send or refresh with the server
 * down and check that the cached rows remain.
 */
package com.wellerix.dcsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ToggleButton;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.widget.SearchView;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class InventoryTest extends AppTest {
    @Test
    public void distributorEditsAndAddsOwnStock() {
        Dashboard_dist d = loginAs(DIST, Dashboard_dist.class);
        // Browsing caches both subcategories, which the inventory screen's subcategory spinner
        // then offers.
        browse(d, 0, 0); // Beverages > Tea: Green Tea, Masala Chai (held by distributor 1)
        browse(d, 0, 1); // Beverages > Coffee: Instant Coffee (not held)
        EditInventory_Dist_SS inv = inventory(d);
        // The row text includes the quantity, so waiting for Qty-40 waits for the stock download
        // and not just for the list to appear.
        await(() -> row(inv, 0, R.id.name).equals("Green Tea (Qty-40)"));
        enter(inv, 1, "33");
        // Switching subcategory before the update checks that the Tea edit is kept and sent
        // together with the Coffee one.
        select(inv, R.id.subcategories, 1);
        enter(inv, 0, "17");
        menuWait(inv, R.id.update);

        // Reopening reads the stock again, so both quantities must have been stored, one in each
        // subcategory.
        EditInventory_Dist_SS again = inventory(d);
        assertEquals("Masala Chai (Qty-33)", row(again, 1, R.id.name));
        select(again, R.id.subcategories, 1);
        assertEquals("Instant Coffee (Qty-17)", row(again, 0, R.id.name));
    }

    @Test
    public void salesRepSearchesDistributorStockFromRouteDealers() {
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        browse(d, 1, 0); // Snacks > Biscuits: names Butter Cookies
        Dealers dealers = dealers(d, 0); // Central Market: distributor 1
        menu(dealers, R.id.inventory);
        DistributorInventory inv = next(dealers, DistributorInventory.class);
        idle();
        assertEquals("Sai Distributors", inv.getSupportActionBar().getTitle());
        // Building the menu by hand runs the screen's own setup for the search view, including its
        // suggestions adapter.
        MenuBuilder m = new MenuBuilder(inv); // the action bar's menu, as the framework builds it
        inv.onCreateOptionsMenu(m);
        SearchView search = (SearchView) m.findItem(R.id.search).getActionView();
        // Passing false sets the query without submitting it, and the suggestions adapter filters
        // on the text. The lowercase query matches Butter Cookies, so the match ignores case.
        search.setQuery("cook", false);
        ListAdapter hits = search.getSuggestionsAdapter();
        assertEquals(1, hits.getCount());
        View hit = hits.getView(0, null, new FrameLayout(inv));
        assertEquals("Butter Cookies", text(hit.findViewById(R.id.title)));
        assertEquals("Qty-60", text(hit.findViewById(R.id.qty)));
    }

    @Test
    public void superStockistViewsDistributorStockThenOwnStock() {
        Dashboard_ss d = loginAs(SS, Dashboard_ss.class);
        browse(d, 0, 1); // Beverages > Coffee: names Instant Coffee
        DistributorsListofSS list = distributors(d);
        // Finding the row by name keeps the test independent of the list's order.
        pick(list, find(list, R.id.name, "Metro Traders"));
        DistributorInventory inv = open(next(list, DealerDetail.class), R.id.inventory, DistributorInventory.class);
        idle();
        assertEquals("Qty - 15", row(inv, find(inv, R.id.name, "Instant Coffee"), R.id.qty));
        EditInventory_Dist_SS own = inventory(d);
        select(own, R.id.subcategories, 1);
        assertEquals("Instant Coffee (Qty-90)", row(own, 0, R.id.name)); // not Metro Traders' 15
    }

    @Test
    public void distributorMarksPendingOrderDelivered() {
        // Books a pending order directly over http, so the distributor starts with a known row
        // whose qty 41 and price 9.25 make its title easy to find.
        order("ordersubmiturl", "username=9000000001&password=rep123&emp_id=1&distributorid=1&ssid=1&dealer_id=2", "1", "41", "9.25");
        Dashboard_dist d = loginAs(DIST, Dashboard_dist.class);
        EditOrdersStatus_Dist_SS p = pending(d);
        int row = find(p, R.id.title, " - 41 - 9.25");
        ((ToggleButton) list(p).getAdapter().getView(row, null, list(p)).findViewById(R.id.toggle)).setChecked(true);
        menuWait(p, R.id.update);

        // After the update a new pending-order screen is started, and once it is idle the order
        // must no longer be listed.
        EditOrdersStatus_Dist_SS reopened = next(p, EditOrdersStatus_Dist_SS.class);
        idle();
        assertEquals(-1, find(reopened, R.id.title, " - 41 - 9.25"));
    }

    @Test
    public void superStockistSendsPartialDispatch() {
        // The arguments are two lines: product 1 with qty 13 at 7.5, and product 4 with qty 6 at
        // 3.
        order("submitdistorderss", "username=9000000005&password=ss123&emp_id=0&distributorid=2&ssid=1&dealer_id=0",
                "1", "13", "7.5", "4", "6", "3");
        Dashboard_ss d = loginAs(SS, Dashboard_ss.class);
        EditOrdersStatus_Dist_SS p = pending(d);
        int row = find(p, R.id.title, " - 13 - 7.5");
        // The regex keeps only the digits after Order No. in the row text, so a row naming Order
        // No.57 gives 57. This ties the report line below to this order.
        String id = row(p, row, R.id.name).replaceAll("(?s).*Order No\\.(\\d+).*", "$1");
        pick(p, row);
        PartialDispatchOrder_Dist_SS dispatch = next(p, PartialDispatchOrder_Dist_SS.class);
        // Only the first line's fields are edited before sending; the second line keeps its booked
        // values.
        enter(dispatch, 0, "10", "7");
        click(dispatch, R.id.send);
        idle();
        // Sending returns to the pending-order list.
        next(dispatch, EditOrdersStatus_Dist_SS.class);

        // The day's order report is read from the server to see what the dispatch recorded.
        String report = http("distorderdayurlss?distid=1&orderdate=" + LocalDate.now(), null);
        // The booked lines total 13 x 7.5 + 6 x 3 = 115.5, so an amount of 88 shows the edited
        // figures were sent, and the status must read dispatched.
        assertTrue(report, report.matches("(?s).*<orderid>" + id + "</orderid><orderdate>[^<]*</orderdate>"
                + "<status>dispatched</status><amount>88</amount>.*")); // 10 x 7 + 6 x 3
    }

    @Test
    public void secondUpdateSendsNoOldAdditionsAndRefreshRedraws() {
        Dashboard_dist d = loginAs(DIST, Dashboard_dist.class);
        browse(d, 1, 0); // Snacks > Biscuits: Butter Cookies (held), Salted Crackers (not held)
        EditInventory_Dist_SS inv = inventory(d);
        // Category 1 is Snacks, whose first subcategory shows Salted Crackers at row 1.
        select(inv, R.id.categories, 1);
        enter(inv, 1, "7");
        menuWait(inv, R.id.update);
        enter(inv, 1, "9");
        menuWait(inv, R.id.update); // must not send the addition of 7 again
        assertEquals("Salted Crackers (Qty-9)", row(inv, 1, R.id.name));
        // Changes the stored quantity directly over http, so the row can only show 12 if the
        // refresh reloads from the server instead of redrawing its cache.
        http("editinventoryurldist", "distid%5B%5D=1&productid%5B%5D=5&qty%5B%5D=12"); // changed elsewhere
        menuWait(inv, R.id.menu_refresh);
        assertEquals("Salted Crackers (Qty-12)", row(inv, 1, R.id.name));
    }

    @Test
    public void superStockistPendingOrdersHomeOpensOwnDashboard() {
        EditOrdersStatus_Dist_SS p = pending(loginAs(SS, Dashboard_ss.class));
        // android.R.id.home is the action bar's home button, and for a super stockist it must open
        // the super stockist dashboard.
        menuWait(p, android.R.id.home);
        next(p, Dashboard_ss.class);
    }

    @Test
    public void distributorStockSearchRowsRebindAndFailedRefreshIsReported() {
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        Dealers dealers = dealers(d, 0); // Central Market: distributor 1 holds qty 40, 25, 60
        menu(dealers, R.id.inventory);
        DistributorInventory inv = next(dealers, DistributorInventory.class);
        idle();
        MenuBuilder m = new MenuBuilder(inv);
        inv.onCreateOptionsMenu(m);
        SearchView search = (SearchView) m.findItem(R.id.search).getActionView();
        search.setQuery("o", false); // all three rows
        ListAdapter hits = search.getSuggestionsAdapter();
        FrameLayout parent = new FrameLayout(inv);
        View first = hits.getView(0, null, parent);
        hits.getView(1, null, parent);
        // Row 2's qty 60 must replace row 0's value in the reused view, so the adapter has to
        // rebind every field it shows.
        hits.getView(2, first, parent); // the first row's view, recycled for the third
        assertEquals("Qty-60", text(first.findViewById(R.id.qty)));

        whileServerDown(() -> {
            menu(inv, R.id.menu_refresh);
            awaitToast("Connection Problem");
            // The lower bound checks that the cached rows survive, not their exact number.
            menu(dealers, R.id.inventory); // the failed refresh kept the cached stock
            assertTrue(count(loaded(next(dealers, DistributorInventory.class))) >= 3);
        });
    }

    @Test
    public void ownStockFailedLoadAndUpdateAreReported() {
        Dashboard_dist d = loginAs(DIST, Dashboard_dist.class);
        browse(d, 0, 0); // Beverages > Tea
        whileServerDown(() -> {
            // This first open fails before any stock is cached, and the screen reports it with a
            // toast.
            open(d, R.id.inventory, EditInventory_Dist_SS.class);
            awaitToast("Connection Problem");
        });
        EditInventory_Dist_SS inv = inventory(d);
        await(() -> row(inv, 0, R.id.name).equals("Green Tea (Qty-40)"));
        enter(inv, 1, "33");
        whileServerDown(() -> {
            menuWait(inv, R.id.update); // fails: the cached stock must stay
            // inventory(d) opens a fresh screen each time, so the row is read from what the phone
            // holds after the failure.
            assertEquals("Green Tea (Qty-40)", row(inventory(d), 0, R.id.name));
            menuWait(inventory(d), R.id.menu_refresh); // and so must a failed refresh
            assertEquals("Green Tea (Qty-40)", row(inventory(d), 0, R.id.name));
        });
    }

    @Test
    public void pendingToggleFollowsRecycledRowAndFailedUpdateIsReported() {
        String who = "username=9000000001&password=rep123&emp_id=1&distributorid=1&ssid=1&dealer_id=2";
        order("ordersubmiturl", who, "1", "42", "9.25");
        order("ordersubmiturl", who, "2", "43", "9.25");
        EditOrdersStatus_Dist_SS p = pending(loginAs(DIST, Dashboard_dist.class));
        // a and b are the rows of the two booked orders, found by their qty and price.
        int a = find(p, R.id.title, " - 42 - 9.25"), b = find(p, R.id.title, " - 43 - 9.25");
        ListAdapter rows = list(p).getAdapter();
        View v = rows.getView(a, null, list(p));
        ToggleButton toggle = v.findViewById(R.id.toggle);
        toggle.setChecked(true);
        rows.getView(b, v, list(p)); // the row's view, recycled for an order not queued
        // The toggle follows the order, not the view: it clears when the view is bound to b and is
        // checked again when bound back to a. So the adapter tracks queued orders apart from its
        // views.
        assertFalse(toggle.isChecked());
        rows.getView(a, v, list(p));
        assertTrue(toggle.isChecked());

        whileServerDown(() -> {
            menuWait(p, R.id.update);
            // A failed update is reported with a different toast from a failed load.
            awaitToast("Try again later");
        });
    }

    // ---- helpers ----

    private static EditInventory_Dist_SS inventory(Activity dash) {
        // Waiting for the progress dialog to close lets callers read rows as soon as this returns.
        EditInventory_Dist_SS inv = open(dash, R.id.inventory, EditInventory_Dist_SS.class);
        idle();
        return inv;
    }

    private static EditOrdersStatus_Dist_SS pending(Activity dash) {
        EditOrdersStatus_Dist_SS p = open(dash, R.id.pendingorder, EditOrdersStatus_Dist_SS.class);
        idle();
        return p;
    }

    /** Menu item, then waits for the screen's work to finish. */
    private static void menuWait(Activity a, int id) {
        menu(a, id);
        idle();
    }

    /** Waits until no dialog (the screens' "Loading..." or "Please wait...") is showing. */
    private static void idle() {
        // Only the most recent dialog is checked. It counts as idle when none was ever shown
        // (null) or when it has been dismissed.
        await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The first row whose text view contains s, or -1. */
    private static int find(Activity a, int view, String s) {
        // Rows are scanned in order, so with duplicates the lowest index wins, and callers treat
        // -1 as the row being gone.
        for (int i = 0; i < count(a); i++)
            if (row(a, i, view).contains(s)) return i;
        return -1;
    }

    /** Books an order straight at the stand-in: lines are product, qty, price triples. */
    private static void order(String url, String who, String... lines) {
        // who is extended with the fields every order needs. %5B%5D is the URL encoding of [], so
        // each product, qty and price goes as an array element.
        StringBuilder b = new StringBuilder(who + "&branchid=1&compid=1&telephonic=no&note=&description=");
        // The loop steps three at a time, so lines must come in whole triples; a short last triple
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < lines.length; i += 3)
            b.append("&product_id%5B%5D=").append(lines[i]).append("&qty%5B%5D=").append(lines[i + 1])
                    .append("&price%5B%5D=").append(lines[i + 2]);
        // Any answer other than success fails the test before a screen is opened.
        assertEquals("success", http(url, b.toString()));
    }
}
