package com.wellerix.dcsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.widget.SearchView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class InventoryTest extends AppTest {
    @Test
    public void distributorEditsAndAddsOwnStock() {
        Dashboard_dist d = loginAs(DIST, Dashboard_dist.class);
        browse(d, 0, 0); // Beverages > Tea: Green Tea, Masala Chai (held by distributor 1)
        browse(d, 0, 1); // Beverages > Coffee: Instant Coffee (not held)
        EditInventory_Dist_SS inv = inventory(d);
        await(() -> text(inv, R.id.listView, 0, R.id.name).equals("Green Tea (Qty-40)"));
        edit(inv, R.id.listView, 1, "33", null);
        select(inv, R.id.subcategories, 1);
        edit(inv, R.id.listView, 0, "17", null);
        menu(inv, R.id.update);

        EditInventory_Dist_SS again = inventory(d);
        assertEquals("Masala Chai (Qty-33)", text(again, R.id.listView, 1, R.id.name));
        select(again, R.id.subcategories, 1);
        assertEquals("Instant Coffee (Qty-17)", text(again, R.id.listView, 0, R.id.name));
    }

    @Test
    public void salesRepSearchesDistributorStockFromRouteDealers() {
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        browse(d, 1, 0); // Snacks > Biscuits: names Butter Cookies
        click(d, R.id.dealers);
        Routes r = next(d, Routes.class);
        idle();
        r.onNavigationItemSelected(0, 0); // all days
        pick(r, R.id.listView1, find(r, R.id.listView1, R.id.name, "Central Market")); // distributor 1
        Dealers dealers = next(r, Dealers.class);
        idle();
        menu(dealers, R.id.inventory);
        DistributorInventory inv = next(dealers, DistributorInventory.class);
        idle();
        assertEquals("Sai Distributors", inv.getSupportActionBar().getTitle());
        MenuBuilder m = new MenuBuilder(inv); // the action bar's menu, as the framework builds it
        inv.onCreateOptionsMenu(m);
        SearchView search = (SearchView) m.findItem(R.id.search).getActionView();
        search.setQuery("cook", false);
        ListAdapter hits = search.getSuggestionsAdapter();
        assertEquals(1, hits.getCount());
        View hit = hits.getView(0, null, new FrameLayout(inv));
        assertEquals("Butter Cookies", ((TextView) hit.findViewById(R.id.title)).getText().toString());
        assertEquals("Qty-60", ((TextView) hit.findViewById(R.id.qty)).getText().toString());
    }

    @Test
    public void superStockistViewsDistributorStockFromDistributorDetail() {
        Dashboard_ss d = loginAs(SS, Dashboard_ss.class);
        browse(d, 0, 1); // Beverages > Coffee: names Instant Coffee
        click(d, R.id.distributors);
        DistributorsListofSS list = next(d, DistributorsListofSS.class);
        pick(list, R.id.listView1, find(list, R.id.listView1, R.id.name, "Metro Traders"));
        DealerDetail detail = next(list, DealerDetail.class);
        click(detail, R.id.inventory);
        DistributorInventory inv = next(detail, DistributorInventory.class);
        idle();
        int row = find(inv, R.id.listView1, R.id.name, "Instant Coffee");
        assertEquals("Qty - 15", text(inv, R.id.listView1, row, R.id.qty));
    }

    @Test
    public void distributorMarksPendingOrderDelivered() {
        order("ordersubmiturl", "username=9000000001&password=rep123&emp_id=1&distributorid=1&ssid=1&dealer_id=2", "1", "41", "9.25");
        Dashboard_dist d = loginAs(DIST, Dashboard_dist.class);
        click(d, R.id.pendingorder);
        EditOrdersStatus_Dist_SS p = next(d, EditOrdersStatus_Dist_SS.class);
        idle();
        int row = find(p, R.id.listView1, R.id.title, " - 41 - 9.25");
        ListView l = (ListView) p.findViewById(R.id.listView1);
        ((ToggleButton) l.getAdapter().getView(row, null, l).findViewById(R.id.toggle)).setChecked(true);
        menu(p, R.id.update);

        EditOrdersStatus_Dist_SS reopened = next(p, EditOrdersStatus_Dist_SS.class);
        idle();
        assertEquals(-1, find(reopened, R.id.listView1, R.id.title, " - 41 - 9.25"));
    }

    @Test
    public void superStockistSendsPartialDispatch() {
        order("submitdistorderss", "username=9000000005&password=ss123&emp_id=0&distributorid=2&ssid=1&dealer_id=0",
                "1", "13", "7.5", "4", "6", "3");
        Dashboard_ss d = loginAs(SS, Dashboard_ss.class);
        click(d, R.id.pendingorder);
        EditOrdersStatus_Dist_SS p = next(d, EditOrdersStatus_Dist_SS.class);
        idle();
        int row = find(p, R.id.listView1, R.id.title, " - 13 - 7.5");
        String id = text(p, R.id.listView1, row, R.id.name).replaceAll("(?s).*Order No\\.(\\d+).*", "$1");
        pick(p, R.id.listView1, row);
        PartialDispatchOrder_Dist_SS dispatch = next(p, PartialDispatchOrder_Dist_SS.class);
        edit(dispatch, R.id.listView, 0, "10", "7");
        click(dispatch, R.id.send);
        idle();
        next(dispatch, EditOrdersStatus_Dist_SS.class);

        String report = http("distorderdayurlss?distid=1&orderdate=" + LocalDate.now(), null);
        assertTrue(report, report.matches("(?s).*<orderid>" + id + "</orderid><orderdate>[^<]*</orderdate>"
                + "<status>dispatched</status><amount>88</amount>.*")); // 10 x 7 + 6 x 3
    }

    @Test
    public void secondUpdateSendsNoOldAdditionsAndRefreshRedraws() {
        Dashboard_dist d = loginAs(DIST, Dashboard_dist.class);
        browse(d, 1, 0); // Snacks > Biscuits: Butter Cookies (held), Salted Crackers (not held)
        EditInventory_Dist_SS inv = inventory(d);
        select(inv, R.id.categories, 1);
        edit(inv, R.id.listView, 1, "7", null);
        menu(inv, R.id.update);
        edit(inv, R.id.listView, 1, "9", null);
        menu(inv, R.id.update); // must not send the addition of 7 again
        assertEquals("Salted Crackers (Qty-9)", text(inv, R.id.listView, 1, R.id.name));
        http("editinventoryurldist", "distid%5B%5D=1&productid%5B%5D=5&qty%5B%5D=12"); // changed elsewhere
        menu(inv, R.id.menu_refresh);
        assertEquals("Salted Crackers (Qty-12)", text(inv, R.id.listView, 1, R.id.name));
    }

    @Test
    public void superStockistPendingOrdersHomeOpensOwnDashboard() {
        Dashboard_ss d = loginAs(SS, Dashboard_ss.class);
        click(d, R.id.pendingorder);
        EditOrdersStatus_Dist_SS p = next(d, EditOrdersStatus_Dist_SS.class);
        idle();
        menu(p, android.R.id.home);
        next(p, Dashboard_ss.class);
    }

    // ---- helpers ----

    /** Products > category c > subcategory s: caches them and the subcategory's products. */
    private static void browse(Activity dash, int c, int s) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(dash, R.id.products);
        Cat cat = next(dash, Cat.class);
        pick(cat, R.id.listView1, c);
        Subcat sub = next(cat, Subcat.class);
        pick(sub, R.id.listView1, s);
        next(sub, Subcatproducts.class);
        idle();
    }

    private static EditInventory_Dist_SS inventory(Activity dash) {
        click(dash, R.id.inventory);
        EditInventory_Dist_SS inv = next(dash, EditInventory_Dist_SS.class);
        idle();
        return inv;
    }

    /** Opens the quantity dialog of a row, fills it and saves. */
    private static void edit(Activity a, int list, int pos, String qty, String price) {
        pick(a, list, pos);
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.edittitle)).setText(qty);
        if (price != null) ((EditText) dlg.findViewById(R.id.editdesc)).setText(price);
        dlg.findViewById(R.id.save).performClick();
        idle();
    }

    private static void menu(Activity a, int id) {
        shadowOf(a).clickMenuItem(id);
        idle();
    }

    /** Waits until no dialog (the screens' "Loading..." or "Please wait...") is showing. */
    private static void idle() {
        await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void select(Activity a, int spinner, int pos) {
        ((Spinner) a.findViewById(spinner)).setSelection(pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pick(Activity a, int list, int pos) {
        ListView l = (ListView) a.findViewById(list);
        await(() -> l.getAdapter() != null && l.getAdapter().getCount() > pos);
        l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int list, int pos, int view) {
        ListView l = (ListView) a.findViewById(list);
        if (l.getAdapter() == null || l.getAdapter().getCount() <= pos) return "";
        return ((TextView) l.getAdapter().getView(pos, null, l).findViewById(view)).getText().toString();
    }

    /** The first row whose text view contains s, or -1. */
    private static int find(Activity a, int list, int view, String s) {
        ListView l = (ListView) a.findViewById(list);
        for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++)
            if (text(a, list, i, view).contains(s)) return i;
        return -1;
    }

    /** Books an order straight at the stand-in: lines are product, qty, price triples. */
    private static void order(String url, String who, String... lines) {
        StringBuilder b = new StringBuilder(who + "&branchid=1&compid=1&telephonic=no&note=&description=");
        for (int i = 0; i < lines.length; i += 3)
            b.append("&product_id%5B%5D=").append(lines[i]).append("&qty%5B%5D=").append(lines[i + 1])
                    .append("&price%5B%5D=").append(lines[i + 2]);
        assertEquals("success", http(url, b.toString()));
    }

    private static String http(String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8765/" + path).openConnection();
            if (body != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(body.getBytes("ISO-8859-1"));
            }
            return new String(c.getInputStream().readAllBytes(), "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
