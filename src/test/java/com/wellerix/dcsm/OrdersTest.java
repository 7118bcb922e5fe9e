/*
 * Drives the order-booking screens end to end under Robolectric, one test per role or path. Each
 * test logs in and caches the catalogue and the dealer or distributor lists from a dashboard. It
 * then opens BookOrdernew, enters quantities, saves to OrderDetails and sends, and checks the
 * stored record with assertStored. The helpers order, primary, save and saveAndSend must run in
 * that order, because each one reads the activity that the step before it started. Expected
 * amounts are the quantity times the per-unit price that enter returns for the booking row.
 */
package com.wellerix.dcsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class OrdersTest extends AppTest {
    /**
     * ISO yyyy-MM-dd date of the run. The stored-order queries below key on it, so it has to match
     * the date that goes with the order when it is stored.
     */
    static final String TODAY = LocalDate.now().toString();

    @Test
    public void salesRepBooksDealerOrder() {
        // rep() caches the catalogue and the first route's dealers. Booking needs both: without a
        // cached dealer, save is refused, as bookingWithoutProductDealerOrDistributorIsRefused
        // shows.
        Dashboard_salesrep d = rep();
        BookOrdernew b = order(d);
        assertEquals("118.75", enter(b, 1, "4")); // Masala Chai: price list 125, less 5%
        OrderDetails od = saveAndSend(b);
        // The details screen prints the amount as a double, while the stored record holds it as a
        // whole number: 4 × 118.75 = 475.
        assertEquals("Amount - 475.0", text(od, R.id.amount));
        assertStored("orderdayurl?empid=1&orderdate=" + TODAY, "<amount>475</amount><productid>2</productid><qty>4</qty><dealerid>1</dealerid>");
    }

    @Test
    public void salesRepBooksPrimaryOrder() {
        Dashboard_salesrep d = rep();
        // primary() reopens the same screen for a distributor order. The stored record then
        // carries distributorid instead of dealerid and is read back through the distorderdayurl
        // query.
        BookOrdernew p = primary(order(d));
        assertEquals("98", enter(p, 0, "6")); // Green Tea to Sai Distributors: price list, no discount
        // 6 × 98 = 588, because a primary order takes the price-list price with no discount.
        assertEquals("Amount - 588.0", text(saveAndSend(p), R.id.amount));
        assertStored("distorderdayurl?empid=1&orderdate=" + TODAY, "<amount>588</amount><productid>1</productid><qty>6</qty><distributorid>1</distributorid>");
    }

    @Test
    public void distributorBooksDealerOrderAndOwnOrder() {
        // A distributor's dashboard has nothing cached until browse and dealers run, so both come
        // before the booking screen opens.
        Dashboard_dist d = loginAs(DIST, Dashboard_dist.class);
        browse(d, 0, 0); // Beverages > Tea: what the booking screen offers
        dealers(d, 0);
        BookOrdernew b = order(d);
        assertEquals("118.75", enter(b, 1, "2"));
        saveAndSend(b);
        // 2 × 118.75 = 237.5. A distributor books it, so the record is looked up by dealerid
        // rather than empid.
        assertStored("orderdayurldealer?dealerid=1&orderdate=" + TODAY, "<amount>237.5</amount><productid>2</productid><qty>2</qty><dealerid>1</dealerid>");
        BookOrdernew own = primary(order(d));
        enter(own, 0, "3");
        saveAndSend(own);
        // The distributor's own order is read back by distid: 3 × 98 = 294.
        assertStored("orderdayurldist?distid=1&orderdate=" + TODAY, "<amount>294</amount><productid>1</productid><qty>3</qty><distributorid>1</distributorid>");
    }

    @Test
    public void dealerBooksOwnOrder() {
        Dashboard_dealer d = loginAs(DEALER, Dashboard_dealer.class);
        browse(d, 0, 0);
        BookOrdernew b = order(d);
        assertEquals("95.0", enter(b, 0, "8")); // no price list: 100, less the dealer's 5%
        saveAndSend(b);
        // 8 × 95.0 = 760.
        assertStored("orderdayurldealer?dealerid=1&orderdate=" + TODAY, "<amount>760</amount><productid>1</productid><qty>8</qty><dealerid>1</dealerid>");
    }

    @Test
    public void superStockistBooksOwnOrderAndDistributorOrder() {
        Dashboard_ss d = loginAs(SS, Dashboard_ss.class);
        browse(d, 0, 0);
        // Caches the distributor list that the primary order below picks from.
        distributors(d);
        BookOrdernew b = order(d);
        enter(b, 0, "9");
        saveAndSend(b);
        // The super stockist's own order is stored as kind ssown, with empid and distributorid 0
        // and ssid 1: 9 × 98.0 = 882.
        assertStored("orders?kind=ssown", "<empid>0</empid><dealerid>1</dealerid><distributorid>0</distributorid><ssid>1</ssid><productid>1</productid><qty>9</qty><price>98.0</price><amount>882</amount>");
        BookOrdernew p = primary(order(d));
        enter(p, 1, "2");
        saveAndSend(p);
        // 2 × 125 = 250. Row 1 of the primary order is Masala Chai at its price-list price, with
        // no discount.
        assertStored("distorderdayurlss?distid=1&orderdate=" + TODAY, "<amount>250</amount><productid>2</productid><qty>2</qty><distributorid>1</distributorid>");
    }

    @Test
    public void orderDetailsEditThenDelete() {
        Dashboard_salesrep d = rep();
        BookOrdernew b = order(d);
        enter(b, 0, "3");
        // save() stops at the details screen without sending, so the order stays saved and can be
        // edited.
        OrderDetails od = save(b);
        BookOrdernew e = open(od, R.id.edit, BookOrdernew.class);
        // The edit screen reopens with the saved quantity in row 0, before it is changed.
        assertEquals("Qty - 3", row(e, 0, R.id.qty));
        enter(e, 0, "5");
        OrderDetails again = save(e);
        assertEquals("Green Tea - 5", text(again, R.id.products));
        // 5 × 93.1 = 465.5, where 93.1 is Green Tea's 98 less the dealer's 5%.
        assertEquals("Amount - 465.5", text(again, R.id.amount));
        click(again, R.id.delete);
        // yes() confirms the delete. SavedOrders then opens and, with no order left, shows the
        // empty-list toast.
        yes();
        next(again, SavedOrders.class);
        awaitToast("There is no pending order");
    }

    @Test
    public void editedPrimaryOrderIsSentAsPrimary() {
        Dashboard_salesrep d = rep();
        BookOrdernew p = primary(order(d));
        enter(p, 0, "2");
        OrderDetails od = save(p);
        BookOrdernew e = open(od, R.id.edit, BookOrdernew.class);
        enter(e, 0, "7");
        // 7 × 98 = 686. The edit keeps the order primary, so it still lands in the distributor
        // query.
        assertEquals("Amount - 686.0", text(saveAndSend(e), R.id.amount));
        assertStored("distorderdayurl?empid=1&orderdate=" + TODAY, "<amount>686</amount><productid>1</productid><qty>7</qty><distributorid>1</distributorid>");
        // This record shows that distributor 1 and super stockist 1 were kept through the edit.
        assertStored("orders?kind=primary", "<distributorid>1</distributorid><ssid>1</ssid><productid>1</productid><qty>7</qty>");
    }

    @Test
    public void savedOrdersAndSavedPrimaryOrdersSentLater() {
        Dashboard_salesrep d = rep();
        BookOrdernew b = order(d);
        enter(b, 1, "6");
        save(b);
        BookOrdernew b2 = order(d);
        // The second booking screen holds no order of its own; it is used only to reach the drafts
        // menu.
        menu(b2, R.id.draft);
        SavedOrders so = next(b2, SavedOrders.class);
        pick(so, 0);
        assertEquals("Masala Chai - 6", text(next(so, OrderDetails.class), R.id.products));
        // sendorder posts every order in the saved list.
        click(so, R.id.sendorder);
        SavedOrders after = awaitNext(so, SavedOrders.class); // the list reloads once all are sent
        // Sent orders are removed, so the reloaded list is empty.
        assertEquals(0, list(after).getCount());
        // 6 × 118.75 = 712.5.
        assertStored("orderdayurl?empid=1&orderdate=" + TODAY, "<amount>712.5</amount><productid>2</productid><qty>6</qty><dealerid>1</dealerid>");

        BookOrdernew p = primary(order(d));
        enter(p, 1, "5");
        save(p);
        BookOrdernew p2 = primary(order(d));
        menu(p2, R.id.draft);
        SavedPrimaryOrders sp = next(p2, SavedPrimaryOrders.class);
        pick(sp, 0);
        OrderDetails od = next(sp, OrderDetails.class);
        // A saved primary order is sent from its details screen, not from the list.
        click(od, R.id.send);
        awaitNext(od, SavedPrimaryOrders.class);
        awaitToast("There is no pending order");
        // 5 × 125 = 625.
        assertStored("distorderdayurl?empid=1&orderdate=" + TODAY, "<amount>625</amount><productid>2</productid><qty>5</qty><distributorid>1</distributorid>");
    }

    @Test
    public void promoterBooksSale() {
        Dashboard_promoter d = loginAs(PROMOTER, Dashboard_promoter.class);
        browse(d, 0, 0);
        BookOrdernew b = order(d);
        // A promoter books at the plain price of 100, with no discount, and the value returned has
        // no decimal part: 11 × 100 = 1100.
        assertEquals("100", enter(b, 0, "11"));
        saveAndSend(b);
        // The promoter sale is stored with an empty ssid, where the super stockist's own order
        // carries 1.
        assertStored("orders?kind=promotersale", "<empid>1</empid><dealerid>1</dealerid><distributorid>1</distributorid><ssid></ssid><productid>1</productid><qty>11</qty><price>100</price><amount>1100</amount>");
    }

    @Test
    public void promoterStartsAndEndsDay() {
        Dashboard_promoter d = loginAs(PROMOTER, Dashboard_promoter.class);
        // An ActionBarSherlock MenuBuilder lets the options menu be built and its items driven
        // without an action bar.
        MenuBuilder m = new MenuBuilder(d);
        d.onCreateOptionsMenu(m);
        MenuItem day = m.findItem(R.id.login);
        assertEquals("START DAY", day.getTitle().toString());
        d.onOptionsItemSelected(day);
        yes();
        // The title flips only after the attendance post returns, so the test polls rather than
        // asserting at once.
        await(() -> day.getTitle().toString().equals("END DAY"));
        d.onOptionsItemSelected(day);
        yes();
        await(() -> day.getTitle().toString().equals("START DAY"));
        // Both visits are stored under the promoterattendanceurl kind. The details parameter tells
        // the start from the end.
        assertStored("visits?details=START%20DAY", "<kind>promoterattendanceurl</kind><empid>1</empid><compid>1</compid>");
        assertStored("visits?details=END%20DAY", "<kind>promoterattendanceurl</kind><empid>1</empid><compid>1</compid>");
    }

    /** Nothing is saved without a product, a dealer (none downloaded) or, for a primary order, a distributor. */
    @Test
    public void bookingWithoutProductDealerOrDistributorIsRefused() {
        // Logs in and browses but never calls dealers(), so the order has no dealer to take.
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        browse(d, 0, 0);
        BookOrdernew b = order(d);
        // Saves an empty order first; the product check is expected before the dealer check.
        menu(b, R.id.save);
        awaitToast("Invalid order. Please add product and quantity.");
        enter(b, 0, "3");
        menu(b, R.id.save);
        awaitToast("Invalid order. Please select dealer.");
        // The primary screen is opened from the refused one, so a product is entered when the
        // distributor check is reached.
        BookOrdernew p = primary(b);
        enter(p, 0, "3");
        menu(p, R.id.save);
        awaitToast("Invalid order. Please select distributor.");
        // Nothing was started from p, so the refused save opened no details screen.
        assertNull(shadowOf(p).getNextStartedActivity());
    }

    /** A dealer on another route brings its own distributor and discount, not the first dealer's. */
    @Test
    public void dealerOnAnotherRouteGetsItsOwnDistributorAndDiscount() {
        Dashboard_salesrep d = rep();
        dealers(d, 2); // Baner: Fresh Corner, distributor 2, 3% off
        BookOrdernew b = order(d); // opens on Central Market: Shree General Store, distributor 1, 5% off
        // Choosing route position 2 after the screen opened on the first route swaps the dealer,
        // and with it the distributor and the discount.
        select(b, R.id.routes, 2);
        // 98 less 3% = 95.06, and 10 × 95.06 = 950.6.
        assertEquals("95.06", enter(b, 0, "10"));
        saveAndSend(b);
        // The order is pending under distributor 2 for dealer 5, so the second route's dealer is
        // the one taken.
        assertStored("pendingorderurldist?distid=2", "<productid>1</productid><qty>10</qty><price>95.06</price><amount>950.6</amount><status>pending</status><dealerid>5</dealerid>");
    }

    /** SavedOrders sends a promoter sale under the promoter's id, like OrderDetails does. */
    @Test
    public void savedPromoterSaleCarriesPromoter() {
        Dashboard_promoter d = loginAs(PROMOTER, Dashboard_promoter.class);
        browse(d, 0, 0);
        BookOrdernew b = order(d);
        enter(b, 1, "12");
        save(b);
        BookOrdernew b2 = order(d);
        menu(b2, R.id.draft);
        SavedOrders so = next(b2, SavedOrders.class);
        // The list's send posts the saved promoter sale, and the stored record must carry the
        // promoter's empid 1.
        click(so, R.id.sendorder);
        awaitNext(so, SavedOrders.class);
        assertStored("orders?kind=promotersale", "<empid>1</empid><dealerid>1</dealerid><distributorid>1</distributorid><ssid></ssid><productid>2</productid><qty>12</qty>");
    }

    /** An order sent while the server is unreachable stays saved, from the details and from the saved lists. */
    @Test
    public void ordersSentWhileServerIsDownStaySaved() {
        Dashboard_salesrep d = rep();
        BookOrdernew b = order(d);
        enter(b, 0, "4");
        // One dealer order and one primary order are saved before the server goes down.
        OrderDetails od = save(b);
        BookOrdernew p = primary(order(d));
        enter(p, 0, "2");
        save(p);
        // Tries each of the three send paths while the server is unreachable: from the details
        // screen, from the saved list and from the saved primary list.
        whileServerDown(() -> {
            failedSend(od, R.id.send);
            SavedOrders so = drafts(order(d), SavedOrders.class);
            failedSend(so, R.id.sendorder);
            SavedPrimaryOrders sp = drafts(primary(order(d)), SavedPrimaryOrders.class);
            failedSend(sp, R.id.sendorder);
        });
        // After all three failures, each kind still holds exactly its one saved order.
        assertEquals(1, count(drafts(order(d), SavedOrders.class)));
        assertEquals(1, count(drafts(primary(order(d)), SavedPrimaryOrders.class)));
    }

    /** A promoter's sale or attendance that the unreachable server never got is not taken as done. */
    @Test
    public void promoterSaleAndAttendanceFailWhileServerIsDown() {
        Dashboard_promoter d = loginAs(PROMOTER, Dashboard_promoter.class);
        browse(d, 0, 0);
        BookOrdernew b = order(d);
        enter(b, 0, "5");
        OrderDetails od = save(b);
        MenuBuilder m = new MenuBuilder(d);
        d.onCreateOptionsMenu(m);
        MenuItem day = m.findItem(R.id.login);
        whileServerDown(() -> {
            failedSend(od, R.id.send);
            SavedOrders so = drafts(order(d), SavedOrders.class);
            failedSend(so, R.id.sendorder);
            d.onOptionsItemSelected(day);
            yes();
            awaitToast("Connection Problem");
        });
        // The title stays START DAY, so a failed start is not taken as the day having begun.
        assertEquals("START DAY", day.getTitle().toString());
        assertEquals(1, count(drafts(order(d), SavedOrders.class)));
    }

    /** The promoter's dashboard and the order screen stop their location updates when destroyed. */
    @Test
    public void screensStopLocationUpdatesWhenDestroyed() {
        Dashboard_promoter d = loginAs(PROMOTER, Dashboard_promoter.class);
        // Robolectric's shadow LocationManager counts registered listeners. The count is taken
        // first because earlier screens may still hold listeners.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        int before = shadowOf(lm).getLocationUpdateListeners().size();
        // A second dashboard is built through a controller so that it can be destroyed; the one
        // from loginAs is not built that way.
        ActivityController<Dashboard_promoter> dash = Robolectric.buildActivity(Dashboard_promoter.class).setup();
        click(d, R.id.order);
        // The booking screen is built from the intent that the dashboard's order tile started, so
        // it gets the same extras.
        ActivityController<BookOrdernew> book = Robolectric.buildActivity(BookOrdernew.class, started(d, BookOrdernew.class)).setup();
        // Each of the two controlled screens adds one listener.
        assertEquals(before + 2, shadowOf(lm).getLocationUpdateListeners().size());
        // The booking screen is destroyed first, then the dashboard; after both, the count is back
        // where it started.
        book.pause().stop().destroy();
        dash.pause().stop().destroy();
        assertEquals(before, shadowOf(lm).getLocationUpdateListeners().size());
    }

    /** The unused tabbed booking screen opens. */
    @Test
    public void tabbedBookingScreenOpens() {
        loginAs(SALESREP, Dashboard_salesrep.class);
        // The support action bar carries two tabs.
        assertEquals(2, start(Tab_bookorder.class).getSupportActionBar().getTabCount());
    }

    // ---- helpers ----

    /** The booking screen's Drafts: the saved list of the given kind. */
    private static <T extends Activity> T drafts(BookOrdernew b, Class<T> cls) {
        menu(b, R.id.draft);
        // next reads the activity that the menu item started, so it must follow the menu call.
        return next(b, cls);
    }

    /** Clicks the send button and waits for the failure toast; nothing is opened, so nothing was taken as sent. */
    private static void failedSend(Activity a, int id) {
        // Reset first, so the count sees only toasts from this click.
        ShadowToast.reset();
        click(a, id);
        await(() -> ShadowToast.shownToastCount() > 0);
        // Nothing was started, so the send did not move on to a saved list the way a success does
        // in saveAndSend.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** The sales rep's dashboard, with Beverages > Tea and the Central Market dealers cached for booking. */
    static Dashboard_salesrep rep() {
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        browse(d, 0, 0);
        dealers(d, 0); // Shree General Store (5% off), Lakshmi Provisions
        return d;
    }

    /**
     * Opens a new BookOrdernew from any dashboard's order tile each time it is called.
     */
    static BookOrdernew order(Activity dash) {
        return open(dash, R.id.order, BookOrdernew.class);
    }

    /** The booking screen's Save: the order details that open. */
    static OrderDetails save(BookOrdernew b) {
        menu(b, R.id.save);
        return next(b, OrderDetails.class);
    }

    /** Save -> order details -> Send, waiting for the post to finish (it then opens the saved list). */
    static OrderDetails saveAndSend(BookOrdernew b) {
        OrderDetails od = save(b);
        click(od, R.id.send);
        // Sending finishes in the background. A started activity is taken as the sign that the
        // post is done.
        await(() -> shadowOf(od).getNextStartedActivity() != null);
        return od;
    }

    /** The booking screen's "primary" menu: the same screen for a distributor's order. */
    static BookOrdernew primary(BookOrdernew b) {
        menu(b, R.id.primary);
        // The primary screen is a new BookOrdernew started from b, so b's entries are not carried
        // over.
        return next(b, BookOrdernew.class);
    }
}
