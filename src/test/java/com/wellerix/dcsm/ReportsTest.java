package com.wellerix.dcsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ReportsTest extends AppTest {
    static final String TODAY = LocalDate.now().toString(), YESTERDAY = LocalDate.now().minusDays(1).toString();
    static long n = System.nanoTime() % 9000;

    /** A fresh amount, unlikely to be shown by anything else. */
    private static String amt() { return (70000 + ++n) + ".25"; }

    /** Creates data on the stand-in with a plain form POST, as the booking and payment screens do. */
    private static void post(String name, String... kv) throws Exception {
        StringBuilder b = new StringBuilder("username=x");
        for (int i = 0; i < kv.length; i += 2)
            b.append('&').append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(kv[i + 1]);
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8765/" + name).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) { o.write(b.toString().getBytes(StandardCharsets.ISO_8859_1)); }
        assertEquals("success", new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** An order of one line; distributor and dealer ids as given. */
    private static String order(String name, String emp, String dist, String dealer) throws Exception {
        String a = amt();
        post(name, "emp_id", emp, "compid", "1", "branchid", "1", "distributorid", dist, "dealer_id", dealer,
                "totalprice", a, "product_id[]", "1", "qty[]", "1", "price[]", a);
        return a;
    }

    private static String pay(String name, String dealer, String dist) throws Exception {
        String a = amt();
        post(name, "empid", "1", "compid", "1", "dealerid", dealer, "distributorid", dist, "amount", a, "mode", "Cash");
        return a;
    }

    private static ListView list(Activity a) { return (ListView) a.findViewById(R.id.listView1); }

    private static int count(Activity a) {
        ListAdapter ad = list(a).getAdapter();
        return ad == null ? -1 : ad.getCount();
    }

    private static void texts(View v, StringBuilder b) {
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
    }

    /** The texts of row i of the report list. */
    private static String row(Activity a, int i) {
        StringBuilder b = new StringBuilder();
        texts(list(a).getAdapter().getView(i, null, list(a)), b);
        return b.toString();
    }

    private static int find(Activity a, String s) {
        for (int i = 0; i < count(a); i++) if (row(a, i).contains(s)) return i;
        throw new AssertionError(s + " not in the report");
    }

    /** Runs an action and waits until the report list has been (re)loaded. */
    private static void reload(Activity a, Runnable action) {
        ListAdapter old = list(a).getAdapter();
        action.run();
        await(() -> list(a).getAdapter() != old);
    }

    /** Sets the dates as the pickers would (blank = not picked) and presses Show. */
    private static void show(Activity a, String from, String to) {
        ((TextView) a.findViewById(R.id.from)).setText(from);
        ((TextView) a.findViewById(R.id.to)).setText(to);
        reload(a, () -> click(a, R.id.generate));
    }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** The rows' amounts in the given column, added up as the report does for its total. */
    private static String sum(Activity a, int id) {
        double s = 0;
        for (int i = 0; i < count(a); i++)
            s += Double.parseDouble(((TextView) list(a).getAdapter().getView(i, null, list(a)).findViewById(id)).getText().toString());
        return BigDecimal.valueOf(s).toPlainString();
    }

    private static void menu(Activity a, int id) {
        shadowOf(a).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pick(Activity a, String name) {
        Spinner s = (Spinner) a.findViewById(R.id.dealer);
        for (int i = 0; i < s.getCount(); i++) if (s.getItemAtPosition(i).equals(name)) s.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Dashboard -> Dealers -> first route's dealers, so the dealer pickers are filled. */
    private static void loadDealers(Activity d) {
        click(d, R.id.dealers);
        Routes r = next(d, Routes.class);
        await(() -> count(r) > 0);
        list(r).performItemClick(null, 0, 0);
        Dealers dl = next(r, Dealers.class);
        await(() -> count(dl) >= 2);
    }

    @Test
    public void salesRepOrderReportForDayAndRangeOpensDetailsAndShowsPrimary() throws Exception {
        String sec = order("ordersubmiturl", "1", "1", "1"), prim = order("primaryordersubmit", "1", "1", "0");
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        click(d, R.id.orderreport);
        OrderReport o = next(d, OrderReport.class);
        show(o, TODAY, "");
        assertTrue(row(o, find(o, sec)).contains("Date - " + TODAY + " (pending)"));
        show(o, YESTERDAY, TODAY);
        int i = find(o, sec);
        list(o).performItemClick(null, i, i);
        assertEquals("Amount - " + sec, text(next(o, OrderDetails.class), R.id.amount));
        menu(o, R.id.primary);
        OrderReport p = next(o, OrderReport.class);
        show(p, "", TODAY);
        find(p, prim);
        show(p, "2001-01-01", "2001-01-31");
        assertEquals(0, count(p));
        awaitToast("No record found");
    }

    @Test
    public void distributorDealerAndSuperStockistOrderReports() throws Exception {
        String own = order("primaryordersubmitdist", "0", "1", "0"), dealers = order("ordersubmiturldealer", "1", "1", "1");
        Dashboard_dist dd = loginAs(DIST, Dashboard_dist.class);
        click(dd, R.id.orderreport);
        OrderReport o = next(dd, OrderReport.class);
        show(o, TODAY, "");
        assertTrue(row(o, find(o, own)).startsWith("Sai Distributors (Order No."));
        Dashboard_dealer dl = loginAs(DEALER, Dashboard_dealer.class);
        click(dl, R.id.orderreport);
        o = next(dl, OrderReport.class);
        show(o, YESTERDAY, TODAY);
        find(o, dealers);
        Dashboard_ss s = loginAs(SS, Dashboard_ss.class);
        click(s, R.id.orderreport);
        o = next(s, OrderReport.class);
        show(o, YESTERDAY, TODAY);
        find(o, own);
    }

    @Test
    public void paymentsReportOverRangeWithTotals() throws Exception {
        String a = pay("paymentsubmiturl", "1", "1"), b = pay("paymentsubmiturldist", "1", "1");
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        loadDealers(d);
        click(d, R.id.payments);
        PaymentsReport p = next(d, PaymentsReport.class);
        pick(p, "Shree General Store");
        show(p, YESTERDAY, TODAY);
        find(p, a);
        find(p, b);
        assertEquals(sum(p, R.id.credit), text(p, R.id.credittotal));
        Dashboard_dealer dl = loginAs(DEALER, Dashboard_dealer.class);
        click(dl, R.id.payments);
        p = next(dl, PaymentsReport.class);
        show(p, TODAY, TODAY);
        find(p, b);
    }

    @Test
    public void paymentsNeedADealerAndSuperStockistSeesDistributorPaymentsThenGoesHome() throws Exception {
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        click(d, R.id.payments);
        PaymentsReport p = next(d, PaymentsReport.class);
        ((TextView) p.findViewById(R.id.from)).setText(TODAY);
        ((TextView) p.findViewById(R.id.to)).setText(TODAY);
        ShadowToast.reset();
        click(p, R.id.generate);
        awaitToast("Please select valid dealer");
        String a = pay("distpaymentsubmiturlss", "0", "2");
        Dashboard_ss s = loginAs(SS, Dashboard_ss.class);
        click(s, R.id.distributors);
        DistributorsListofSS l = next(s, DistributorsListofSS.class);
        await(() -> count(l) == 2);
        click(s, R.id.payments);
        p = next(s, PaymentsReport.class);
        pick(p, "Metro Traders");
        show(p, YESTERDAY, TODAY);
        find(p, a);
        menu(p, android.R.id.home);
        next(p, Dashboard_ss.class);
    }

    @Test
    public void salesRepLedgerOfDealerAndOfDistributor() throws Exception {
        String bill = order("ordersubmiturl", "1", "1", "1"), paid = pay("paymentsubmiturl", "1", "1");
        String dbill = order("primaryordersubmit", "1", "1", "0"), dpaid = pay("primarypaymentsubmit", "0", "1");
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        loadDealers(d);
        click(d, R.id.ledger);
        LedgerReport l = next(d, LedgerReport.class);
        pick(l, "Shree General Store");
        show(l, YESTERDAY, TODAY);
        assertTrue(row(l, find(l, bill)).startsWith("Invoice No. "));
        assertTrue(row(l, find(l, paid)).startsWith("Receipt No. "));
        assertEquals(sum(l, R.id.credit), text(l, R.id.credittotal));
        assertEquals(sum(l, R.id.debit), text(l, R.id.debittotal));
        menu(l, R.id.primary);
        l = next(l, LedgerReport.class);
        pick(l, "Sai Distributors");
        show(l, TODAY, TODAY);
        find(l, dbill);
        find(l, dpaid);
    }

    @Test
    public void distributorPaymentsAndLedgerTilesOfDistributorAndSuperStockist() throws Exception {
        String bill = order("ordersubmiturldist", "1", "1", "2"), paid = pay("paymentsubmiturldist", "2", "1");
        String dpaid = pay("distpaymentsubmiturlss", "0", "1");
        Dashboard_dist dd = loginAs(DIST, Dashboard_dist.class);
        loadDealers(dd);
        click(dd, R.id.payments);
        PaymentsReport p = next(dd, PaymentsReport.class);
        pick(p, "Lakshmi Provisions");
        show(p, YESTERDAY, TODAY);
        find(p, paid);
        click(dd, R.id.ledger);
        LedgerReport l = next(dd, LedgerReport.class);
        pick(l, "Lakshmi Provisions");
        show(l, YESTERDAY, TODAY);
        find(l, bill);
        find(l, paid);
        Dashboard_ss s = loginAs(SS, Dashboard_ss.class);
        click(s, R.id.distributors);
        DistributorsListofSS dl = next(s, DistributorsListofSS.class);
        await(() -> count(dl) > 0);
        click(s, R.id.ledger);
        l = next(s, LedgerReport.class);
        pick(l, "Sai Distributors");
        show(l, YESTERDAY, TODAY);
        find(l, dpaid);
    }

    @Test
    public void salesRepBillsOfDealerAndEmptyRange() throws Exception {
        String bill = order("ordersubmiturl", "1", "1", "1");
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        loadDealers(d);
        click(d, R.id.bills);
        BillsReport b = next(d, BillsReport.class);
        pick(b, "Shree General Store");
        show(b, YESTERDAY, TODAY);
        assertTrue(row(b, find(b, bill)).contains(TODAY));
        assertEquals(sum(b, R.id.debit), text(b, R.id.debittotal));
        show(b, "2001-01-01", "2001-01-31");
        assertEquals(0, count(b));
        awaitToast("No record found");
    }

    @Test
    public void cancelOrdersOfTheDayThenShowsThemCancelled() throws Exception {
        String a = order("ordersubmiturl", "1", "1", "1");
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        click(d, R.id.cancelorders);
        CancelOrders_salesrep c = next(d, CancelOrders_salesrep.class);
        show(c, TODAY, "");
        int i = find(c, a);
        assertTrue(row(c, i).contains("(pending)"));
        list(c).getAdapter().getView(i, null, list(c)).findViewById(R.id.toggle).performClick();
        menu(c, R.id.update);
        await(() -> row(c, i).contains("(cancelled)"));
        menu(c, android.R.id.home);
        next(c, Dashboard_salesrep.class);
    }
}
