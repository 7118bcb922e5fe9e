/*
 * Checks payment collection for each role. A test opens Paymentcollection from a dashboard, a
 * dealer detail or a visit, submits an amount and waits for the toast that answers it. It then
 * reads the day's payments report and looks for that amount. Amounts come from one shared counter,
 * so each is unique within the run and can be matched in reports that other tests also write to.
 * The saved-payment tests go offline, keep payments in drafts, delete one and send the rest later,
 * then check that only the kept amount reached the report.
 */
package com.wellerix.dcsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PaymentsTest extends AppTest {
    /**
     * Seeded from the clock modulo 90000 so runs differ. amount() increments it and adds 10000, so
     * a seed of 12345 gives 22346.25 first.
     */
    private static final AtomicInteger seq = new AtomicInteger((int) (System.currentTimeMillis() % 90000));
    /**
     * The three toasts the form answers with: sent online, saved after a failed send, and saved
     * from the menu.
     */
    private static final String SENT = "Payment has been sent",
        OFFLINE = "Due to poor internet connection payment couldn't be sent. Payment has been saved. You can send the payment from draft.",
        SAVED = "Payment has been saved. You can send the payment from draft.";

    /** A payment amount no other test sends. */
    private static String amount() {
        return (10000 + seq.incrementAndGet()) + ".25";
    }

    /** A payments report (ENDPOINTS AG) for today, read straight from the stand-in. */
    private static String report(String name, String idParam) {
        // Both dates are today, so the report covers only this day's payments.
        String d = LocalDate.now().toString();
        return http(name + "?" + idParam + "&fromdate=" + d + "&todate=" + d, null);
    }

    private static boolean has(String report, String amt) {
        // The amount must fill a whole element between > and <, so 10001.25 does not match inside
        // 110001.25.
        return report.contains(">" + amt + "<");
    }

    /** Types the amount on the open form, submits it and waits for the app's answer. */
    private static void pay(Paymentcollection p, String amt, String toast) {
        set(p, R.id.amount, amt);
        // Reset so that an earlier submit's toast is not taken as this one's answer.
        ShadowToast.reset();
        click(p, R.id.submit);
        awaitToast(toast);
    }

    @Test
    public void distributorPaysDealerPickedOnDashboardEmptyAmountRefused() {
        Dashboard_dist d = loginAs(DIST, Dashboard_dist.class);
        dealers(d, 0);
        Paymentcollection p = open(d, R.id.paymentcollection, Paymentcollection.class);
        // Position 1 in the spinner is the second dealer, whose id 2 the report query uses.
        select(p, R.id.dealer, 1);
        // A single space as the amount is refused before any send.
        pay(p, " ", "Please enter amount");
        String amt = amount();
        pay(p, amt, SENT);
        assertTrue(has(report("paymentsurldist", "dealerid=2"), amt));
    }

    @Test
    public void repPaysDealerFromDetailAndPaymentVisit() {
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        Dealers dl = dealers(d, 0);
        pick(dl, 1);
        DealerDetail dd = next(dl, DealerDetail.class);
        String amt1 = amount(), amt2 = amount();
        // A payment made from the dealer detail shows up in the sales rep's paymentsurl report.
        pay(open(dd, R.id.payment, Paymentcollection.class), amt1, SENT);
        DealerVisit v = open(dd, R.id.visit, DealerVisit.class);
        // Visit purpose 2 leads on to the payment form.
        purpose(v, 2);
        pay(next(v, Paymentcollection.class), amt2, SENT);
        String r = report("paymentsurl", "dealerid=2");
        assertTrue(has(r, amt1) && has(r, amt2));
    }

    @Test
    public void repPaysDistributorFromPrimaryMenuAndDistributorVisit() {
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        dealers(d, 0);
        Paymentcollection p = open(d, R.id.paymentcollection, Paymentcollection.class);
        // The primary menu opens a new form for a distributor payment.
        menu(p, R.id.primary);
        String amt1 = amount(), amt2 = amount();
        pay(next(p, Paymentcollection.class), amt1, SENT);
        DealerVisit v = open(d, R.id.visit, DealerVisit.class);
        menu(v, R.id.primary);
        DealerVisit vd = next(v, DealerVisit.class);
        purpose(vd, 2);
        pay(next(vd, Paymentcollection.class), amt2, SENT);
        String r = report("distpaymentsurl", "distributorid=1");
        assertTrue(has(r, amt1) && has(r, amt2));
    }

    @Test
    public void ssPaysDistributorFromPaymentCollectionTile() {
        Dashboard_ss d = loginAs(SS, Dashboard_ss.class);
        distributors(d);
        Paymentcollection p = open(d, R.id.paymentcollection, Paymentcollection.class);
        select(p, R.id.dealer, 1);
        String amt = amount();
        pay(p, amt, SENT);
        assertTrue(has(report("distpaymentsurlss", "distributorid=2"), amt));
    }

    @Test
    public void savedPaymentsDeleteAndSend() {
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        dealers(d, 0);
        // offline() returns the Runnable that later brings the server back.
        Runnable online = offline();
        String deleted = amount(), kept = amount();
        // While offline, submit keeps the payment and says so with the OFFLINE toast.
        pay(open(d, R.id.paymentcollection, Paymentcollection.class), deleted, OFFLINE);
        Paymentcollection p = open(d, R.id.paymentcollection, Paymentcollection.class);
        set(p, R.id.amount, kept);
        // Save from the menu stores the payment without trying to send it.
        menu(p, R.id.save);
        awaitToast(SAVED);
        menu(p, R.id.draft);
        // Deletes row 0, the first saved payment, leaving only the kept one.
        SavedPayments s = longDelete(next(p, SavedPayments.class), 0);
        assertEquals(1, count(s));
        online.run();
        // Even with the server back, the helper sends once while it is down, to check that a
        // failure keeps the payment.
        failedSendKeeps(s);
        click(s, R.id.sendorder);
        // The saved list closes itself once its payments are sent.
        await(s::isFinishing);
        String r = report("paymentsurl", "dealerid=1");
        assertTrue(has(r, kept));
        assertFalse(has(r, deleted));
        // Reopening the empty saved list shows the empty-list toast.
        start(SavedPayments.class);
        awaitToast("There is no saved payment");
    }

    @Test
    public void ssSavedPrimaryPaymentsDeleteAndSend() {
        Dashboard_ss d = loginAs(SS, Dashboard_ss.class);
        distributors(d);
        Runnable online = offline();
        String deleted = amount(), kept = amount();
        pay(open(d, R.id.paymentcollection, Paymentcollection.class), deleted, OFFLINE);
        Paymentcollection p = open(d, R.id.paymentcollection, Paymentcollection.class);
        // The super stockist's second payment is also submitted offline rather than saved from the
        // menu.
        pay(p, kept, OFFLINE);
        menu(p, R.id.draft);
        SavedPrimaryPayments s = longDelete(next(p, SavedPrimaryPayments.class), 0);
        assertEquals(1, count(s));
        assertEquals("1", s.compid); // read from the ss login table, sent with each payment
        online.run();
        failedSendKeeps(s);
        click(s, R.id.sendorder);
        await(s::isFinishing);
        String r = report("distpaymentsurlss", "distributorid=1");
        assertTrue(has(r, kept));
        assertFalse(has(r, deleted));
    }

    /** A send while the server is unreachable is told, and keeps the saved payments on the screen. */
    private static void failedSendKeeps(Activity saved) {
        whileServerDown(() -> {
            click(saved, R.id.sendorder);
            awaitToast("Connection Problem");
        });
        // After the failed send, the one saved payment is still listed.
        assertEquals(1, count(saved));
    }
}
