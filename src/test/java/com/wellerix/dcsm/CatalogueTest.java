/*
 * Robolectric tests that drive the catalogue, scheme, reward, target and company settings screens
 * of each login module, using the login, open, pick, refresh and wait helpers inherited from
 * AppTest. Each test first fills the phone's database by browsing or downloading, then checks the
 * rows and detail fields on screen. Several tests open a screen twice, so the second pass must
 * show what the first stored. The failure tests take the phone offline or the server down after
 * caching, then compare database row counts with what was there before.
 */
package com.wellerix.dcsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;


import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Catalogue, schemes, rewards, target and company settings (issue 4). */
public class CatalogueTest extends AppTest {
    /**
     * Both DASH.get(m) and the price arrays are indexed by the module constants, so this list must
     * stay in the order SALESREP to SS that the catalogue loop walks.
     */
    static final List<Class<? extends Activity>> DASH = List.of(Dashboard_salesrep.class, Dashboard_dist.class,
            Dashboard_dealer.class, Dashboard_promoter.class, Dashboard_ss.class);

    @Test
    public void catalogueOfEachModuleWithPriceListRefreshAndDetail() {
        // Each array needs one entry per module in DASH order, since both are read with the loop
        // index m.
        String[] mrp = {"118", "118", "120", "120", "118"}, dlr = {"98", "98", "100", "100", "98"}; // price list 1, or none
        for (int m = SALESREP; m <= SS; m++) {
            Activity d = loginAs(m, DASH.get(m));
            // This category is written straight into the local table and the server doesn't send
            // it. It shows on first open because the screen reads the phone first, and the refresh
            // two lines down must drop it, leaving only the two served categories.
            new DBAdapter(d).open().cat_insert("9", "Left over", "");
            Cat cat = open(d, R.id.products, Cat.class);
            assertTrue(names(cat).contains("Left over"));
            assertEquals("[Beverages, Snacks]", names(refresh(cat)).toString());
            // Each pick starts the next level, from category to subcategory to products to detail,
            // and next() fetches the started screen. Every level is refreshed so its rows come
            // from this module's download.
            pick(cat, 0);
            Subcat sub = next(cat, Subcat.class);
            assertEquals("[Tea, Coffee]", names(refresh(sub)).toString());
            pick(sub, 0);
            Subcatproducts sp = next(sub, Subcatproducts.class);
            assertEquals("[Green Tea (SKU - GT100), Masala Chai (SKU - MC250)]", names(refresh(sp)).toString());
            pick(sp, 0);
            ProductDetail pd = next(sp, ProductDetail.class);
            assertEquals("Green Tea", text(pd, R.id.name));
            assertEquals("MRP : " + mrp[m] + "\nDealer Price: " + dlr[m], text(pd, R.id.price));
            assertEquals("Size :100 g\nColor : Green\nUnits of Packing : Box\nDescription : Whole leaf green tea from Assam gardens",
                    text(pd, R.id.desc));
            // The product image arrives in the background, so await keeps polling until the view
            // holds a bitmap of that width instead of checking once.
            await(() -> imageWidth(pd, R.id.image) == 16); // the stand-in's 32px PNG, sampled by 2, once downloaded
        }
    }

    @Test
    public void schemesOfEachModuleAndAProductsSeeSchemeButton() {
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        Schemes first = open(d, R.id.schemes, Schemes.class);
        // Schemes needs the catalogue on the phone, so with an empty database it shows this alert
        // instead of a list.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please download product catalog first", shadowOf(alert).getMessage().toString());
        // The neutral button leads to the catalogue. Idling the main looper lets the posted click
        // and the activity start run before next() looks for Cat.
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Browsing to the first category and subcategory caches the catalogue, which lets every
        // module's scheme list load after this.
        browse(next(first, Cat.class), 0, 0);
        // The promoter is skipped here; its schemes tile is checked by a separate test.
        for (int m : new int[] {SALESREP, DIST, DEALER, SS}) {
            Schemes s = open(loginAs(m, DASH.get(m)), R.id.schemes, Schemes.class);
            if (m != SALESREP) refresh(s); // cached by the first login: download with this module's URL
            assertEquals("Chai Festival On Masala Chai", names(s).get(0));
            pick(s, 0);
            SchemeDetail sd = next(s, SchemeDetail.class);
            assertEquals("Masala Chai", text(sd, R.id.name));
            assertEquals("Scheme: Chai Festival", text(sd, R.id.person));
            assertEquals("Note:Buy 10 Masala Chai, get 1 free", text(sd, R.id.status));
        }
        Subcatproducts sp = browse(loginAs(SS, Dashboard_ss.class), 0, 0);
        ListView l = list(sp); // Masala Chai's row, which shows its scheme, recycled for Green Tea, which has none
        // Row 1's view is built first and then handed back as convertView for row 0. The scheme
        // label must be hidden again, so the adapter has to set its visibility on every bind.
        View green = l.getAdapter().getView(0, l.getAdapter().getView(1, null, l), l);
        assertEquals(View.GONE, green.findViewById(R.id.scheme).getVisibility());
        pick(sp, 1);
        ProductDetail pd = next(sp, ProductDetail.class);
        assertEquals("Chai Festival", text(pd, R.id.scheme));
        // The see-scheme button opens the scheme detail straight from the product, without passing
        // through the scheme list.
        SchemeDetail sd = open(pd, R.id.seescheme, SchemeDetail.class);
        assertEquals("Scheme starts on: 01-01-2024", text(sd, R.id.no));
        assertEquals("Scheme ends on: 31-12-2030", text(sd, R.id.email));
    }

    @Test
    public void rewardsOfEachModuleAndDetail() {
        // Only these three modules open rewards here. The first login downloads them, and each
        // later one refreshes so the list is fetched with its own module's request.
        for (int m : new int[] {SALESREP, DIST, DEALER}) {
            Rewards r = open(loginAs(m, DASH.get(m)), R.id.rewards, Rewards.class);
            if (m != SALESREP) refresh(r);
            assertEquals("[Gold Dealer on Target Amount 50000, Quarter Star on Target Amount 15000]", names(r).toString());
            // Row 1 is the second reward in the list, so its detail carries the 15000 target and
            // the 1 percent discount.
            pick(r, 1);
            SchemeDetail sd = next(r, SchemeDetail.class);
            assertEquals("Quarter Star", text(sd, R.id.name));
            assertEquals("Discount Percentage: 1", text(sd, R.id.no));
            assertEquals("Target Amount: 15000", text(sd, R.id.email));
            assertEquals("End date: 2030-06-30", text(sd, R.id.status));
        }
    }

    /** Targets are downloaded though schemes are cached, and shown again from the phone by category name. */
    @Test
    public void targetOfSalesRepDownloadedThenShownFromPhone() {
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        // Caching the catalogue and loading schemes first means targets are downloaded while both
        // are already held on the phone.
        browse(d, 0, 0);
        loaded(open(d, R.id.schemes, Schemes.class));
        // The first open downloads the targets, and the second must list the same rows read back
        // from the database.
        for (int i = 0; i < 2; i++)
            assertEquals("[Beverages Quantity-500, Snacks Quantity-300]", names(open(d, R.id.target, Target.class)).toString());
    }

    @Test
    public void companySettingsWithLogoThenFromPhone() {
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        // The first pass downloads the company details and logo, and the second must show the same
        // from the phone, logo included.
        for (int i = 0; i < 2; i++) {
            Settings s = open(d, R.id.settings, Settings.class);
            // The fields fill in after a background load, so wait for the company name before
            // reading the rest.
            await(() -> text(s, R.id.company).length() > 0);
            assertEquals("Wellerix Foods", text(s, R.id.company));
            assertEquals("12 Market Road, Pune", text(s, R.id.address));
            assertEquals("02055501000", text(s, R.id.phno));
            assertEquals("Currency - INR", text(s, R.id.currency));
            assertEquals(16, imageWidth(s, R.id.logo));
        }
    }

    /** A catalogue refresh offline or with the server down reports it and keeps the cached catalogue. */
    @Test
    public void failedCatalogueRefreshKeepsCache() {
        Activity d = loginAs(SALESREP, Dashboard_salesrep.class);
        Subcatproducts sp = browse(d, 0, 0);
        Cat cat = loaded(open(d, R.id.products, Cat.class));
        DBAdapter db = new DBAdapter(d).open();
        // prods records how many product rows the browse stored, so the final check compares
        // against that count, not a fixed number.
        int prods = db.fetchColumn("subprodtable", "spid").size();
        // offline() returns a Runnable that undoes it. Running it after one refresh puts the phone
        // back online, so the failures that follow come from the server being down.
        Runnable on = offline();
        menu(cat, R.id.menu_refresh);
        on.run();
        whileServerDown(() -> {
            menu(sp, R.id.menu_refresh);
            awaitToast("Connection Problem");
            menu(cat, R.id.menu_refresh);
            // A failed catalogue refresh finishes the screen instead of showing a toast, so the
            // wait is for the activity to finish.
            await(cat::isFinishing);
        });
        // Two categories and two subcategories are what the earlier browse stored, and none of the
        // failed refreshes may clear them.
        assertEquals(2, db.fetchAllCat().getCount());
        assertEquals(2, db.fetchColumn("subcattable", "subcatid").size());
        assertEquals(prods, db.fetchColumn("subprodtable", "spid").size());
    }

    /** With the server down, schemes, rewards, target and settings report it and keep what the phone holds. */
    @Test
    public void failedDownloadsReportErrorAndKeepCache() {
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        browse(d, 0, 0);
        Schemes s = loaded(open(d, R.id.schemes, Schemes.class));
        Rewards r = loaded(open(d, R.id.rewards, Rewards.class));
        Settings st = open(d, R.id.settings, Settings.class);
        await(() -> text(st, R.id.company).length() > 0);
        DBAdapter db = new DBAdapter(d).open();
        whileServerDown(() -> {
            // With the server down, target, schemes and settings close their screens while rewards
            // reports by toast, and each wait matches how that screen reacts.
            Target t = open(d, R.id.target, Target.class);
            await(t::isFinishing);
            menu(s, R.id.menu_refresh);
            await(s::isFinishing);
            menu(r, R.id.menu_refresh);
            awaitToast("Connection Problem");
            menu(st, R.id.menu_refresh);
            await(st::isFinishing);
        });
        // These counts are what the earlier loads stored: two schemes, two rewards and one
        // settings row.
        assertEquals(2, db.fetchAllSchemes().getCount());
        assertEquals(2, db.fetchAllReward().getCount());
        assertEquals(1, db.fetchSettings().getCount());
    }

    /** A promoter's dashboard can start schemes and rewards, which have no promoter tables or URLs. */
    @Test
    public void promoterSchemesAndRewardsOpen() {
        Dashboard_promoter d = loginAs(PROMOTER, Dashboard_promoter.class);
        // A bare View carrying the schemes tile's id is enough, because the dashboard's onClick
        // chooses the screen by the view's id.
        View tile = new View(d);
        tile.setId(R.id.schemes);
        d.onClick(tile);
        next(d, Schemes.class);
        assertEquals("Please download product catalog first",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Rewards is started directly, and for a promoter its load ends in the connection-problem
        // toast.
        start(Rewards.class);
        awaitToast("Connection Problem");
    }

    /**
     * Returns the pixel width of the bitmap shown in an ImageView. It throws if the view has no
     * drawable or the drawable isn't a BitmapDrawable, so call it only once the image has loaded.
     */
    static int imageWidth(Activity a, int id) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap().getWidth();
    }

    /** Waits for the screen's list and returns the first line of each row. */
    static List<String> names(Activity a) {
        // loaded waits for the list. Passing a null convertView inflates a fresh row for each
        // index, so no two rows share a view.
        ListView l = list(loaded(a));
        List<String> r = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            r.add(text(l.getAdapter().getView(i, null, l).findViewById(R.id.name)));
        return r;
    }
}
