package com.wellerix.dcsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class PaymentsTest extends AppTest {
    private static final AtomicInteger seq = new AtomicInteger((int) (System.currentTimeMillis() % 90000));
    private static final String SENT = "Payment has been sent",
        OFFLINE = "Due to poor internet connection payment couldn't be sent. Payment has been saved. You can send the payment from draft.",
        SAVED = "Payment has been saved. You can send the payment from draft.";

    /** A payment amount no other test sends. */
    private static String amount() {
        return (10000 + seq.incrementAndGet()) + ".25";
    }

    /** A payments report (ENDPOINTS AG) for today, read straight from the stand-in. */
    private static String report(String name, String idParam) throws Exception {
        String d = LocalDate.now().toString();
        try (InputStream in = new URL("http://localhost:8765/" + name + "?" + idParam + "&fromdate=" + d + "&todate=" + d).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    private static boolean has(String report, String amt) {
        return report.contains(">" + amt + "<");
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.listView1);
    }

    private static void awaitRows(Activity a, int n) {
        await(() -> list(a).getAdapter() != null && list(a).getAdapter().getCount() == n);
    }

    /** From a dashboard: Dealers, the first route, its dealers downloaded (and the distributors). */
    private static Dealers dealers(Activity dashboard, int routes) {
        click(dashboard, R.id.dealers);
        Routes r = next(dashboard, Routes.class);
        awaitRows(r, routes);
        shadowOf(list(r)).performItemClick(0);
        Dealers dl = next(r, Dealers.class);
        awaitRows(dl, 2);
        return dl;
    }

    /** The super stockist's distributors, downloaded from its Distributors tile. */
    private static void distributors(Dashboard_ss d) {
        click(d, R.id.distributors);
        awaitRows(next(d, DistributorsListofSS.class), 2);
    }

    /** Turns the network off; returns what turns it back on. */
    private static Runnable offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo on = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        return () -> shadowOf(cm).setActiveNetworkInfo(on);
    }

    private static void select(Activity a, int spinner, int pos) {
        ((Spinner) a.findViewById(spinner)).setSelection(pos);
        await(() -> true);
    }

    /** Types the amount on the open form, submits it and waits for the app's answer. */
    private static void pay(Paymentcollection p, String amt, String toast) {
        ((EditText) p.findViewById(R.id.amount)).setText(amt);
        ShadowToast.reset();
        click(p, R.id.submit);
        awaitToast(toast);
    }

    private static void menu(Activity a, int id) {
        shadowOf(a).clickMenuItem(id);
        await(() -> true);
    }

    /** The saved list's long-press Delete on a row; returns the screen then shown. */
    private static <T extends Activity> T longPressDelete(T saved, int row) {
        RoboMenuItem item = new RoboMenuItem() {
            @Override public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(list(saved), row, row);
            }
        };
        item.setTitle("Delete");
        saved.onContextItemSelected(item);
        android.content.Intent i = shadowOf(saved).getNextStartedActivity();
        @SuppressWarnings("unchecked") Class<T> cls = (Class<T>) saved.getClass();
        return i == null ? saved : start(cls, i);
    }

    @Test
    public void distributorPaysDealerPickedOnDashboardEmptyAmountRefused() throws Exception {
        Dashboard_dist d = loginAs(DIST, Dashboard_dist.class);
        dealers(d, 2);
        click(d, R.id.paymentcollection);
        Paymentcollection p = next(d, Paymentcollection.class);
        select(p, R.id.dealer, 1);
        pay(p, " ", "Please enter amount");
        String amt = amount();
        pay(p, amt, SENT);
        assertTrue(has(report("paymentsurldist", "dealerid=2"), amt));
    }

    @Test
    public void repPaysDealerFromDetailAndPaymentVisit() throws Exception {
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        Dealers dl = dealers(d, 3);
        shadowOf(list(dl)).performItemClick(1);
        DealerDetail dd = next(dl, DealerDetail.class);
        click(dd, R.id.payment);
        String amt1 = amount(), amt2 = amount();
        pay(next(dd, Paymentcollection.class), amt1, SENT);
        click(dd, R.id.visit);
        DealerVisit v = next(dd, DealerVisit.class);
        await(() -> ((Spinner) v.findViewById(R.id.purpose)).getCount() == 5);
        select(v, R.id.purpose, 2);
        pay(next(v, Paymentcollection.class), amt2, SENT);
        String r = report("paymentsurl", "dealerid=2");
        assertTrue(has(r, amt1) && has(r, amt2));
    }

    @Test
    public void repPaysDistributorFromPrimaryMenuAndDistributorVisit() throws Exception {
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        dealers(d, 3);
        click(d, R.id.paymentcollection);
        Paymentcollection p = next(d, Paymentcollection.class);
        menu(p, R.id.primary);
        String amt1 = amount(), amt2 = amount();
        pay(next(p, Paymentcollection.class), amt1, SENT);
        click(d, R.id.visit);
        DealerVisit v = next(d, DealerVisit.class);
        menu(v, R.id.primary);
        DealerVisit vd = next(v, DealerVisit.class);
        await(() -> ((Spinner) vd.findViewById(R.id.purpose)).getCount() == 5);
        select(vd, R.id.purpose, 2);
        pay(next(vd, Paymentcollection.class), amt2, SENT);
        String r = report("distpaymentsurl", "distributorid=1");
        assertTrue(has(r, amt1) && has(r, amt2));
    }

    @Test
    public void ssPaysDistributorFromPaymentCollectionTile() throws Exception {
        Dashboard_ss d = loginAs(SS, Dashboard_ss.class);
        distributors(d);
        click(d, R.id.paymentcollection);
        Paymentcollection p = next(d, Paymentcollection.class);
        select(p, R.id.dealer, 1);
        String amt = amount();
        pay(p, amt, SENT);
        assertTrue(has(report("distpaymentsurlss", "distributorid=2"), amt));
    }

    @Test
    public void savedPaymentsDeleteAndSend() throws Exception {
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        dealers(d, 3);
        Runnable online = offline();
        String deleted = amount(), kept = amount();
        click(d, R.id.paymentcollection);
        pay(next(d, Paymentcollection.class), deleted, OFFLINE);
        click(d, R.id.paymentcollection);
        Paymentcollection p = next(d, Paymentcollection.class);
        ((EditText) p.findViewById(R.id.amount)).setText(kept);
        menu(p, R.id.save);
        awaitToast(SAVED);
        menu(p, R.id.draft);
        SavedPayments s = longPressDelete(next(p, SavedPayments.class), 0);
        assertEquals(1, list(s).getAdapter().getCount());
        online.run();
        click(s, R.id.sendorder);
        await(s::isFinishing);
        String r = report("paymentsurl", "dealerid=1");
        assertTrue(has(r, kept));
        assertFalse(has(r, deleted));
        start(SavedPayments.class);
        awaitToast("There is no saved payment");
    }

    @Test
    public void ssSavedPrimaryPaymentsDeleteAndSend() throws Exception {
        Dashboard_ss d = loginAs(SS, Dashboard_ss.class);
        distributors(d);
        Runnable online = offline();
        String deleted = amount(), kept = amount();
        click(d, R.id.paymentcollection);
        pay(next(d, Paymentcollection.class), deleted, OFFLINE);
        click(d, R.id.paymentcollection);
        Paymentcollection p = next(d, Paymentcollection.class);
        pay(p, kept, OFFLINE);
        menu(p, R.id.draft);
        SavedPrimaryPayments s = longPressDelete(next(p, SavedPrimaryPayments.class), 0);
        assertEquals(1, list(s).getAdapter().getCount());
        assertEquals("1", s.compid); // read from the ss login table, sent with each payment
        online.run();
        click(s, R.id.sendorder);
        await(s::isFinishing);
        String r = report("distpaymentsurlss", "distributorid=1");
        assertTrue(has(r, kept));
        assertFalse(has(r, deleted));
    }
}
