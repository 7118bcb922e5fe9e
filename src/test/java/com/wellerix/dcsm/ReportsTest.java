/*
 * Tests the report screens against data posted straight to the server. Each test creates orders or
 * payments with unique amounts through post, logs in as a role and opens a report. It then sets
 * the date fields, presses Show and finds the amount in the list rows. A row is read by building
 * its adapter view and joining the texts of its TextViews, so a match depends on what the row
 * displays. Totals are checked against the sum of a column. Further tests cover server failures,
 * cancelling orders, date pickers across rotation and a password that holds a percent sign.
 */
package com.wellerix.dcsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ReportsTest extends AppTest {
    /**
     * ISO dates used as report bounds. A range from YESTERDAY to TODAY takes in everything posted
     * by this run.
     */
    static final String TODAY = LocalDate.now().toString(), YESTERDAY = LocalDate.now().minusDays(1).toString();
    /**
     * Counter seeded from System.nanoTime() % 9000. amt() increments it before use, so n = 41
     * gives 70042.25.
     */
    static long n = System.nanoTime() % 9000;

    /** A fresh amount, unlikely to be shown by anything else. */
    private static String amt() { return (70000 + ++n) + ".25"; }

    /** Creates data on the stand-in with a plain form POST, as the booking and payment screens do. */
    private static void post(String name, String... kv) {
        // Every post starts with a username field. Keys are URL-encoded so that names like
        // product_id[] get through, while values are appended as they are.
        StringBuilder b = new StringBuilder("username=x");
        // kv holds key, value pairs, so its length must be even.
        for (int i = 0; i < kv.length; i += 2)
            b.append('&').append(URLEncoder.encode(kv[i], StandardCharsets.UTF_8)).append('=').append(kv[i + 1]);
        // Each accepted post is answered with the plain text success.
        assertEquals("success", http(name, b.toString()));
    }

    /** An order of one line; distributor and dealer ids as given, super stockist 1. */
    private static String order(String name, String emp, String dist, String dealer) {
        String a = amt();
        // A single line of product 1, quantity 1, priced at the total, so the amount appears both
        // as the price and as the total.
        post(name, "emp_id", emp, "compid", "1", "branchid", "1", "distributorid", dist, "ssid", "1", "dealer_id", dealer,
                "totalprice", a, "product_id[]", "1", "qty[]", "1", "price[]", a);
        return a;
    }

    private static String pay(String name, String dealer, String dist) {
        String a = amt();
        post(name, "empid", "1", "compid", "1", "dealerid", dealer, "distributorid", dist, "amount", a, "mode", "Cash");
        return a;
    }

    private static void texts(View v, StringBuilder b) {
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        // Walks the view tree depth first, appending each TextView's text followed by '|', so a
        // row reads like name|date|amount|.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
    }

    /** The texts of row i of the report list. */
    private static String texts(Activity a, int i) {
        StringBuilder b = new StringBuilder();
        // getView gets no view to reuse, so each call builds a fresh row from the adapter's
        // current data.
        texts(list(a).getAdapter().getView(i, null, list(a)), b);
        return b.toString();
    }

    private static int find(Activity a, String s) {
        // Returns the first row whose texts contain s. If the same amount were in two rows, the
        // first would be taken.
        for (int i = 0; i < count(a); i++) if (texts(a, i).contains(s)) return i;
        throw new AssertionError(s + " not in the report");
    }

    /** Sets the dates as the pickers would (blank = not picked), presses Show and waits for the list to be set again. */
    private static void show(Activity a, String from, String to) {
        set(a, R.id.from, from);
        set(a, R.id.to, to);
        // Show counts as done once the list holds a different adapter object from this one.
        ListAdapter old = list(a).getAdapter();
        click(a, R.id.generate);
        await(() -> list(a).getAdapter() != old);
    }

    /** The rows' amounts in the given column, added up as the report does for its total. */
    private static String sum(Activity a, int id) {
        double s = 0;
        // Adds up as doubles and prints with toPlainString, which never uses exponent notation:
        // 70001.25 + 70002.25 prints as 140003.5.
        for (int i = 0; i < count(a); i++) s += Double.parseDouble(row(a, i, id));
        return BigDecimal.valueOf(s).toPlainString();
    }

    /** Picks the dealer (or distributor) of that name in the report's spinner. */
    private static void choose(Activity a, String name) {
        Spinner s = (Spinner) a.findViewById(R.id.dealer);
        // If no item has that name, the spinner is left as it was.
        for (int i = 0; i < s.getCount(); i++) if (s.getItemAtPosition(i).equals(name)) select(a, R.id.dealer, i);
    }

    @Test
    public void salesRepOrderReportForDayAndRangeOpensDetailsAndShowsPrimary() {
        // One order to dealer 1 and one primary order with dealer 0, both dated today.
        String sec = order("ordersubmiturl", "1", "1", "1"), prim = order("primaryordersubmit", "1", "1", "0");
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        OrderReport o = open(d, R.id.orderreport, OrderReport.class);
        // Only the from date is picked; the to date stays blank.
        show(o, TODAY, "");
        // A freshly posted order is shown as pending.
        assertTrue(texts(o, find(o, sec)).contains("Date - " + TODAY + " (pending)"));
        show(o, YESTERDAY, TODAY);
        pick(o, find(o, sec));
        assertEquals("Amount - " + sec, text(next(o, OrderDetails.class), R.id.amount));
        // The primary menu opens the same report for primary orders.
        menu(o, R.id.primary);
        OrderReport p = next(o, OrderReport.class);
        // This time only the to date is picked.
        show(p, "", TODAY);
        find(p, prim);
        // A range with no data empties the list and raises the No record found toast.
        show(p, "2001-01-01", "2001-01-31");
        assertEquals(0, count(p));
        awaitToast("No record found");
    }

    @Test
    public void distributorDealerAndSuperStockistOrderReports() {
        String own = order("primaryordersubmitdist", "0", "1", "0"), dealers = order("ordersubmiturldealer", "1", "1", "1");
        Dashboard_dist dd = loginAs(DIST, Dashboard_dist.class);
        OrderReport o = open(dd, R.id.orderreport, OrderReport.class);
        show(o, TODAY, "");
        // The distributor's own order row begins with the distributor's name, followed by the
        // order number.
        assertTrue(texts(o, find(o, own)).startsWith("Sai Distributors (Order No."));
        Dashboard_dealer dl = loginAs(DEALER, Dashboard_dealer.class);
        o = open(dl, R.id.orderreport, OrderReport.class);
        show(o, YESTERDAY, TODAY);
        find(o, dealers);
        Dashboard_ss s = loginAs(SS, Dashboard_ss.class);
        o = open(s, R.id.orderreport, OrderReport.class);
        show(o, YESTERDAY, TODAY);
        find(o, own);
    }

    @Test
    public void paymentsReportOverRangeWithTotals() {
        // One payment posted through the sales rep's endpoint and one through the distributor's,
        // both for dealer 1.
        String a = pay("paymentsubmiturl", "1", "1"), b = pay("paymentsubmiturldist", "1", "1");
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        dealers(d, 0);
        PaymentsReport p = open(d, R.id.payments, PaymentsReport.class);
        choose(p, "Shree General Store");
        show(p, YESTERDAY, TODAY);
        find(p, a);
        find(p, b);
        // The credit total must equal the sum of the credit column.
        assertEquals(sum(p, R.id.credit), text(p, R.id.credittotal));
        Dashboard_dealer dl = loginAs(DEALER, Dashboard_dealer.class);
        p = open(dl, R.id.payments, PaymentsReport.class);
        // The dealer's own report shows the payment posted through the distributor's endpoint.
        show(p, TODAY, TODAY);
        find(p, b);
    }

    @Test
    public void paymentsNeedADealerAndSuperStockistSeesDistributorPaymentsThenGoesHome() {
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        PaymentsReport p = open(d, R.id.payments, PaymentsReport.class);
        set(p, R.id.from, TODAY);
        set(p, R.id.to, TODAY);
        ShadowToast.reset();
        click(p, R.id.generate);
        // No dealer was cached or picked, so Show is refused.
        awaitToast("Please select valid dealer");
        String a = pay("distpaymentsubmiturlss", "0", "2");
        Dashboard_ss s = loginAs(SS, Dashboard_ss.class);
        distributors(s);
        p = open(s, R.id.payments, PaymentsReport.class);
        choose(p, "Metro Traders");
        show(p, YESTERDAY, TODAY);
        find(p, a);
        // Home leads back to the super stockist's dashboard.
        menu(p, android.R.id.home);
        next(p, Dashboard_ss.class);
        p = start(PaymentsReport.class);
        choose(p, "Metro Traders");
        // A new report screen still offers the cached distributors and keeps the one chosen.
        assertEquals("Metro Traders", ((Spinner) p.findViewById(R.id.dealer)).getSelectedItem());
        show(p, YESTERDAY, TODAY);
        find(p, a);
    }

    @Test
    public void salesRepLedgerOfDealerAndOfDistributor() {
        String bill = order("ordersubmiturl", "1", "1", "1"), paid = pay("paymentsubmiturl", "1", "1");
        String dbill = order("primaryordersubmit", "1", "1", "0"), dpaid = pay("primarypaymentsubmit", "0", "1");
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        dealers(d, 0);
        LedgerReport l = open(d, R.id.ledger, LedgerReport.class);
        choose(l, "Shree General Store");
        show(l, YESTERDAY, TODAY);
        // In the ledger, orders appear as invoices and payments as receipts.
        assertTrue(texts(l, find(l, bill)).startsWith("Invoice No. "));
        assertTrue(texts(l, find(l, paid)).startsWith("Receipt No. "));
        assertEquals(sum(l, R.id.credit), text(l, R.id.credittotal));
        assertEquals(sum(l, R.id.debit), text(l, R.id.debittotal));
        menu(l, R.id.primary);
        l = next(l, LedgerReport.class);
        choose(l, "Sai Distributors");
        show(l, TODAY, TODAY);
        find(l, dbill);
        find(l, dpaid);
    }

    @Test
    public void distributorPaymentsAndLedgerTilesOfDistributorAndSuperStockist() {
        // The distributor's order is to dealer 2, and dealer 2 also makes the payment.
        String bill = order("ordersubmiturldist", "1", "1", "2"), paid = pay("paymentsubmiturldist", "2", "1");
        String dpaid = pay("distpaymentsubmiturlss", "0", "1");
        Dashboard_dist dd = loginAs(DIST, Dashboard_dist.class);
        dealers(dd, 0);
        PaymentsReport p = open(dd, R.id.payments, PaymentsReport.class);
        choose(p, "Lakshmi Provisions");
        show(p, YESTERDAY, TODAY);
        find(p, paid);
        LedgerReport l = open(dd, R.id.ledger, LedgerReport.class);
        choose(l, "Lakshmi Provisions");
        show(l, YESTERDAY, TODAY);
        find(l, bill);
        find(l, paid);
        Dashboard_ss s = loginAs(SS, Dashboard_ss.class);
        distributors(s);
        l = open(s, R.id.ledger, LedgerReport.class);
        choose(l, "Sai Distributors");
        show(l, YESTERDAY, TODAY);
        find(l, dpaid);
    }

    @Test
    public void salesRepBillsOfDealerAndEmptyRange() {
        String bill = order("ordersubmiturl", "1", "1", "1");
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        dealers(d, 0);
        BillsReport b = open(d, R.id.bills, BillsReport.class);
        choose(b, "Shree General Store");
        show(b, YESTERDAY, TODAY);
        assertTrue(texts(b, find(b, bill)).contains(TODAY));
        assertEquals(sum(b, R.id.debit), text(b, R.id.debittotal));
        show(b, "2001-01-01", "2001-01-31");
        assertEquals(0, count(b));
        awaitToast("No record found");
    }

    @Test
    public void cancelOrdersOfTheDayThenShowsThemCancelled() {
        String a = order("ordersubmiturl", "1", "1", "1");
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        CancelOrders_salesrep c = open(d, R.id.cancelorders, CancelOrders_salesrep.class);
        show(c, TODAY, "");
        int i = find(c, a);
        assertTrue(texts(c, i).contains("(pending)"));
        // The toggle is clicked on a row built by getView rather than one on screen, so Update
        // only sees it if the adapter keeps the choice.
        list(c).getAdapter().getView(i, null, list(c)).findViewById(R.id.toggle).performClick();
        menu(c, R.id.update);
        // Polls the rebuilt row until its status reads cancelled.
        await(() -> texts(c, i).contains("(cancelled)"));
        menu(c, android.R.id.home);
        next(c, Dashboard_salesrep.class);
    }

    /** Sets the dates and presses Show, without waiting. */
    private static void generate(Activity a, String from, String to) {
        set(a, R.id.from, from);
        set(a, R.id.to, to);
        ShadowToast.reset();
        click(a, R.id.generate);
    }

    @Test
    public void reportsTellAConnectionProblemWhenTheServerIsDown() {
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        dealers(d, 0);
        Activity[] reports = {open(d, R.id.payments, PaymentsReport.class), open(d, R.id.ledger, LedgerReport.class),
                open(d, R.id.bills, BillsReport.class), open(d, R.id.cancelorders, CancelOrders_salesrep.class)};
        OrderReport o = open(d, R.id.orderreport, OrderReport.class);
        whileServerDown(() -> {
            for (Activity a : reports) {
                // The cancel screen has no dealer spinner, so no choice is made on it.
                if (!(a instanceof CancelOrders_salesrep)) choose(a, "Shree General Store");
                generate(a, YESTERDAY, TODAY);
                awaitToast("Connection Problem");
            }
            generate(o, TODAY, "");
            // The order report shows no toast here; the test waits for it to close itself once the
            // load fails.
            await(o::isFinishing);
        });
    }

    @Test
    public void cancelTogglesFollowTheirOrderAndAFailedCancelIsTold() {
        String a = order("ordersubmiturl", "1", "1", "1"), b = order("ordersubmiturl", "1", "1", "1");
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        CancelOrders_salesrep c = open(d, R.id.cancelorders, CancelOrders_salesrep.class);
        show(c, TODAY, "");
        View v = list(c).getAdapter().getView(find(c, a), null, list(c));
        v.findViewById(R.id.toggle).performClick();
        // Row b is built reusing a's view, so its toggle must follow b's own state rather than
        // stay checked.
        v = list(c).getAdapter().getView(find(c, b), v, list(c));
        assertFalse(((ToggleButton) v.findViewById(R.id.toggle)).isChecked());
        whileServerDown(() -> {
            ShadowToast.reset();
            menu(c, R.id.update);
            awaitToast("Try again later");
        });
        show(c, TODAY, "");
        // The update failed, so a reloaded list still shows a as pending.
        assertTrue(texts(c, find(c, a)).contains("(pending)"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void datePickersSurviveRotation() throws Exception {
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        for (int tile : new int[] {R.id.orderreport, R.id.payments, R.id.ledger, R.id.bills}) {
            click(d, tile);
            // The started intent names the report class, which is rebuilt through a controller so
            // that it can be recreated.
            Intent i = shadowOf(d).getNextStartedActivity();
            ActivityController<Activity> r = Robolectric.buildActivity(
                    (Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup();
            click(r.get(), R.id.from);
            // Recreates the screen while the from-date picker is open. The picker's answer must
            // still reach the new activity's field.
            r.recreate();
            DatePickerDialog p = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months start at zero, so (2024, 0, 5) is 5 January and is shown as
            // 2024-01-05.
            p.updateDate(2024, 0, 5);
            p.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the main looper so the date callback is handled before the field is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("2024-01-05", text(r.get(), R.id.from));
        }
    }

    @Test
    public void reportsLoadForAPasswordWithAPercentSign() {
        String bill = order("ordersubmiturl", "1", "1", "1"), paid = pay("paymentsubmiturl", "1", "1");
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        dealers(d, 0);
        // The stored password now holds a literal %, which has to reach the server encoded for the
        // reports to load.
        d.getSharedPreferences("myPrefs", 0).edit().putString("password", "100%rep").commit();
        OrderReport o = open(d, R.id.orderreport, OrderReport.class);
        show(o, TODAY, "");
        find(o, bill);
        Activity[] reports = {open(d, R.id.payments, PaymentsReport.class), open(d, R.id.ledger, LedgerReport.class),
                open(d, R.id.bills, BillsReport.class)};
        for (Activity a : reports) {
            choose(a, "Shree General Store");
            show(a, YESTERDAY, TODAY);
            // Bills is checked for the order; the other reports are checked for the payment.
            find(a, a instanceof BillsReport ? bill : paid);
        }
    }
}
