package com.wellerix.dcsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class OrdersTest extends AppTest {
    static final String TODAY = LocalDate.now().toString();

    @Test
    public void salesRepBooksDealerOrder() {
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        catalogue(d);
        dealers(d, 0); // Central Market: Shree General Store (5% off), Lakshmi Provisions
        BookOrdernew b = order(d);
        assertEquals("118.75", add(b, 1, "4")); // Masala Chai: price list 125, less 5%
        OrderDetails od = saveAndSend(b);
        assertEquals("Amount - 475.0", text(od, R.id.amount));
        assertStored("orderdayurl?empid=1&orderdate=" + TODAY, "<amount>475</amount><productid>2</productid><qty>4</qty><dealerid>1</dealerid>");
    }

    @Test
    public void salesRepBooksPrimaryOrder() {
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        catalogue(d);
        dealers(d, 0);
        BookOrdernew p = primary(order(d));
        assertEquals("98", add(p, 0, "6")); // Green Tea to Sai Distributors: price list, no discount
        assertEquals("Amount - 588.0", text(saveAndSend(p), R.id.amount));
        assertStored("distorderdayurl?empid=1&orderdate=" + TODAY, "<amount>588</amount><productid>1</productid><qty>6</qty><distributorid>1</distributorid>");
    }

    @Test
    public void distributorBooksDealerOrderAndOwnOrder() {
        Dashboard_dist d = loginAs(DIST, Dashboard_dist.class);
        catalogue(d);
        dealers(d, 0);
        BookOrdernew b = order(d);
        assertEquals("118.75", add(b, 1, "2"));
        saveAndSend(b);
        assertStored("orderdayurldealer?dealerid=1&orderdate=" + TODAY, "<amount>237.5</amount><productid>2</productid><qty>2</qty><dealerid>1</dealerid>");
        BookOrdernew own = primary(order(d));
        add(own, 0, "3");
        saveAndSend(own);
        assertStored("orderdayurldist?distid=1&orderdate=" + TODAY, "<amount>294</amount><productid>1</productid><qty>3</qty><distributorid>1</distributorid>");
    }

    @Test
    public void dealerBooksOwnOrder() {
        Dashboard_dealer d = loginAs(DEALER, Dashboard_dealer.class);
        catalogue(d);
        BookOrdernew b = order(d);
        assertEquals("95.0", add(b, 0, "8")); // no price list: 100, less the dealer's 5%
        saveAndSend(b);
        assertStored("orderdayurldealer?dealerid=1&orderdate=" + TODAY, "<amount>760</amount><productid>1</productid><qty>8</qty><dealerid>1</dealerid>");
    }

    @Test
    public void superStockistBooksOwnOrderAndDistributorOrder() {
        Dashboard_ss d = loginAs(SS, Dashboard_ss.class);
        catalogue(d);
        click(d, R.id.distributors);
        ListView l = (ListView) next(d, DistributorsListofSS.class).findViewById(R.id.listView1);
        await(() -> l.getAdapter() != null);
        BookOrdernew b = order(d);
        add(b, 0, "9");
        saveAndSend(b);
        assertStored("orders?kind=ssown", "<empid>0</empid><dealerid>1</dealerid><distributorid>0</distributorid><ssid>1</ssid><productid>1</productid><qty>9</qty><price>98.0</price><amount>882</amount>");
        BookOrdernew p = primary(order(d));
        add(p, 1, "2");
        saveAndSend(p);
        assertStored("distorderdayurlss?distid=1&orderdate=" + TODAY, "<amount>250</amount><productid>2</productid><qty>2</qty><distributorid>1</distributorid>");
    }

    @Test
    public void orderDetailsEditThenDelete() {
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        catalogue(d);
        dealers(d, 0);
        BookOrdernew b = order(d);
        add(b, 0, "3");
        OrderDetails od = save(b);
        click(od, R.id.edit);
        BookOrdernew e = next(od, BookOrdernew.class);
        assertEquals("Qty - 3", row(e, 0, R.id.qty));
        add(e, 0, "5");
        OrderDetails again = save(e);
        assertEquals("Green Tea - 5", text(again, R.id.products));
        assertEquals("Amount - 465.5", text(again, R.id.amount));
        click(again, R.id.delete);
        yes();
        next(again, SavedOrders.class);
        awaitToast("There is no pending order");
    }

    @Test
    public void editedPrimaryOrderIsSentAsPrimary() {
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        catalogue(d);
        dealers(d, 0);
        BookOrdernew p = primary(order(d));
        add(p, 0, "2");
        OrderDetails od = save(p);
        click(od, R.id.edit);
        BookOrdernew e = next(od, BookOrdernew.class);
        add(e, 0, "7");
        assertEquals("Amount - 686.0", text(saveAndSend(e), R.id.amount));
        assertStored("distorderdayurl?empid=1&orderdate=" + TODAY, "<amount>686</amount><productid>1</productid><qty>7</qty><distributorid>1</distributorid>");
    }

    @Test
    public void savedOrdersAndSavedPrimaryOrdersSentLater() {
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        catalogue(d);
        dealers(d, 0);
        BookOrdernew b = order(d);
        add(b, 1, "6");
        save(b);
        BookOrdernew b2 = order(d);
        menu(b2, R.id.draft);
        SavedOrders so = next(b2, SavedOrders.class);
        pick(so, R.id.listView1, 0);
        assertEquals("Masala Chai - 6", text(next(so, OrderDetails.class), R.id.products));
        click(so, R.id.sendorder);
        SavedOrders after = awaitNext(so, SavedOrders.class); // the list reloads once all are sent
        assertEquals(0, ((ListView) after.findViewById(R.id.listView1)).getCount());
        assertStored("orderdayurl?empid=1&orderdate=" + TODAY, "<amount>712.5</amount><productid>2</productid><qty>6</qty><dealerid>1</dealerid>");

        BookOrdernew p = primary(order(d));
        add(p, 1, "5");
        save(p);
        BookOrdernew p2 = primary(order(d));
        menu(p2, R.id.draft);
        SavedPrimaryOrders sp = next(p2, SavedPrimaryOrders.class);
        pick(sp, R.id.listView1, 0);
        OrderDetails od = next(sp, OrderDetails.class);
        click(od, R.id.send);
        awaitNext(od, SavedPrimaryOrders.class);
        awaitToast("There is no pending order");
        assertStored("distorderdayurl?empid=1&orderdate=" + TODAY, "<amount>625</amount><productid>2</productid><qty>5</qty><distributorid>1</distributorid>");
    }

    @Test
    public void promoterBooksSale() {
        Dashboard_promoter d = loginAs(PROMOTER, Dashboard_promoter.class);
        catalogue(d);
        BookOrdernew b = order(d);
        assertEquals("100", add(b, 0, "11"));
        saveAndSend(b);
        assertStored("orders?kind=promotersale", "<empid>1</empid><dealerid>1</dealerid><distributorid>1</distributorid><ssid></ssid><productid>1</productid><qty>11</qty><price>100</price><amount>1100</amount>");
    }

    @Test
    public void promoterStartsAndEndsDay() {
        Dashboard_promoter d = loginAs(PROMOTER, Dashboard_promoter.class);
        MenuBuilder m = new MenuBuilder(d);
        d.onCreateOptionsMenu(m);
        MenuItem day = m.findItem(R.id.login);
        assertEquals("START DAY", day.getTitle().toString());
        d.onOptionsItemSelected(day);
        yes();
        await(() -> day.getTitle().toString().equals("END DAY"));
        d.onOptionsItemSelected(day);
        yes();
        await(() -> day.getTitle().toString().equals("START DAY"));
        assertStored("visits?details=START%20DAY", "<kind>promoterattendanceurl</kind><empid>1</empid><compid>1</compid>");
        assertStored("visits?details=END%20DAY", "<kind>promoterattendanceurl</kind><empid>1</empid><compid>1</compid>");
    }

    @Test
    public void bookingWithoutProductIsRefused() {
        BookOrdernew b = order(loginAs(SALESREP, Dashboard_salesrep.class));
        menu(b, R.id.save);
        awaitToast("Invalid order. Please add product and quantity.");
    }

    /** A dealer on another route brings its own distributor and discount, not the first dealer's. */
    @Test
    public void dealerOnAnotherRouteGetsItsOwnDistributorAndDiscount() {
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        catalogue(d);
        dealers(d, 0);
        dealers(d, 2); // Baner: Fresh Corner, distributor 2, 3% off
        BookOrdernew b = order(d); // opens on Central Market: Shree General Store, distributor 1, 5% off
        select(b, R.id.routes, 2);
        assertEquals("95.06", add(b, 0, "10"));
        saveAndSend(b);
        assertStored("pendingorderurldist?distid=2", "<productid>1</productid><qty>10</qty><price>95.06</price><amount>950.6</amount><status>pending</status><dealerid>5</dealerid>");
    }

    /** SavedOrders sends a promoter sale under the promoter's id, like OrderDetails does. */
    @Test
    public void savedPromoterSaleCarriesPromoter() {
        Dashboard_promoter d = loginAs(PROMOTER, Dashboard_promoter.class);
        catalogue(d);
        BookOrdernew b = order(d);
        add(b, 1, "12");
        save(b);
        BookOrdernew b2 = order(d);
        menu(b2, R.id.draft);
        SavedOrders so = next(b2, SavedOrders.class);
        click(so, R.id.sendorder);
        awaitNext(so, SavedOrders.class);
        assertStored("orders?kind=promotersale", "<empid>1</empid><dealerid>1</dealerid><distributorid>1</distributorid><ssid></ssid><productid>2</productid><qty>12</qty>");
    }

    // ---- helpers ----

    /** Products > Beverages > Tea: caches what the booking screen offers. */
    static void catalogue(Activity dash) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's SD card
        click(dash, R.id.products);
        Cat cat = next(dash, Cat.class);
        pick(cat, R.id.listView1, 0);
        Subcat sub = next(cat, Subcat.class);
        pick(sub, R.id.listView1, 0);
        Subcatproducts sp = next(sub, Subcatproducts.class);
        ListView l = (ListView) sp.findViewById(R.id.listView1);
        await(() -> l.getAdapter() != null);
    }

    /** Dealers tile > route r: caches the routes, distributors and the route's dealers. */
    static void dealers(Activity dash, int r) {
        click(dash, R.id.dealers);
        Routes routes = next(dash, Routes.class);
        pick(routes, R.id.listView1, r);
        Dealers dl = next(routes, Dealers.class);
        ListView l = (ListView) dl.findViewById(R.id.listView1);
        await(() -> l.getAdapter() != null);
    }

    static BookOrdernew order(Activity dash) {
        click(dash, R.id.order);
        return next(dash, BookOrdernew.class);
    }

    /** Taps product row pos, enters qty and saves the dialog; returns the price the dialog offered. */
    static String add(BookOrdernew b, int pos, String qty) {
        pick(b, R.id.listView, pos);
        Dialog dlg = ShadowDialog.getLatestDialog();
        String price = text(dlg.findViewById(R.id.editdesc));
        ((EditText) dlg.findViewById(R.id.edittitle)).setText(qty);
        dlg.findViewById(R.id.save).performClick();
        return price;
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
        await(() -> shadowOf(od).getNextStartedActivity() != null);
        return od;
    }

    /** Waits for the screen to start the next one (after a post), and starts it. */
    static <T extends Activity> T awaitNext(Activity from, Class<T> cls) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, cls);
    }

    /** The booking screen's "primary" menu: the same screen for a distributor's order. */
    static BookOrdernew primary(BookOrdernew b) {
        menu(b, R.id.primary);
        return next(b, BookOrdernew.class);
    }

    /** Answers Yes to the latest alert. */
    static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String row(BookOrdernew b, int pos, int id) {
        ListView l = (ListView) b.findViewById(R.id.listView);
        await(() -> l.getAdapter() != null && l.getAdapter().getCount() > pos);
        return text(l.getAdapter().getView(pos, null, l).findViewById(id));
    }

    static void menu(SherlockActivity a, int id) {
        a.onOptionsItemSelected(new ActionMenuItem(a, 0, id, 0, 0, ""));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void select(Activity a, int spinner, int pos) {
        ((Spinner) a.findViewById(spinner)).setSelection(pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pick(Activity a, int list, int pos) {
        ListView l = a.findViewById(list);
        await(() -> l.getAdapter() != null && l.getAdapter().getCount() > pos);
        l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    static String text(android.view.View v) {
        return ((TextView) v).getText().toString();
    }

    /** The stand-in's reply to a GET of the path contains the record. */
    static void assertStored(String path, String record) {
        try {
            String got = new String(new URL("http://localhost:8765/" + path).openStream().readAllBytes(), "UTF-8");
            assertTrue(got, got.contains(record));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
